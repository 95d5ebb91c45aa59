/*
 * Answers requests by streaming files found through the servlet context's real paths. A request
 * for the bare context path is redirected to the first welcome file that qualifies, a missing file
 * gives 404, and an If-Modified-Since date no older than the file gives 304. Otherwise copyFile
 * turns any Range header into [start,end,length] triples through getRanges, sets the length, type
 * and status headers, and writes each range from a RandomAccessFile that service closes
 * afterwards. init must run before service, because both path lookup and MIME types come from the
 * stored ServletContext.
 */
package electric.net.http.get;

import electric.net.http.IHTTPConstants;
import electric.util.ArrayUtil;
import electric.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class supports the HTTP GET method for returning resource files from a context's virtual file system. This class will return any GET request as long as the requested file is available. If the file is not available an HTTP 404 response is returned.
 */

public final class HTTPGetServlet extends HttpServlet implements IHTTPConstants {
    // constants

    private final static int BUFFER_SIZE = 16 * 1024;

    // fields

    private String contextPath = "";
    /**
     * Set only in init and null until then.
     */
    private ServletContext context;

    /**
     * Checked in order, so the first qualifying entry wins; addWelcomeFile appends to the end.
     */
    private String[] welcomeFiles = {
        "index.html", "index.htm"
    };

    // -------------------------------------------------

    public HTTPGetServlet() {
    }

    public HTTPGetServlet( String path ) {
        // The path is compared by length with the request URI and is prefixed to welcome-file
        // redirects.
        contextPath = path;
    }

    // -------------------------------------------------

    public void init( ServletConfig config ) throws ServletException {
        super.init(config);

        context = config.getServletContext();
    }

    public void setContextPath( String path ) {
        contextPath = path;
    }

    protected void service( HttpServletRequest request, HttpServletResponse response ) throws IOException {
        response.setHeader("Server", SERVER_TYPE);
        response.setDateHeader("Date", new Date().getTime());

        // Below, the URI counts as the context directory when it is at most one character longer
        // than contextPath: with '/docs', both '/docs' and '/docs/' qualify.
        String path = request.getPathInfo();

        // the get is for the context directory

        if ( (contextPath.length() + 1) >= request.getRequestURI().length() ) {
            // see if there is a welcome file

            for ( int index = 0; index < welcomeFiles.length; index++ ) {
                // An entry without a '.' is redirected to without any file check.
                if ( (new File(context.getRealPath(welcomeFiles[index]))).exists()
                        || (welcomeFiles[index].indexOf(".") == -1) ) {
                    response.sendRedirect(Strings.splice(contextPath, welcomeFiles[index]));

                    return;
                }
            }

            response.sendError(HttpServletResponse.SC_NOT_FOUND, "cannot find welcome file");

            return;
        }

        // the get is for a specified file in the context's virtual file system

        String resourcePath = context.getRealPath(path);
        // getRealPath maps the path info onto the file system; anything that is not a plain file,
        // such as a directory, gets 404.
        File resource = new File(resourcePath);

        if ( !resource.isFile() ) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "cannot find " + resourcePath);

            return;
        }

        // get file

        long lastModified = resource.lastModified();
        // getDateHeader returns -1 when the header is absent.
        long timestamp = request.getDateHeader("If-Modified-Since");

        // Both times are cut to whole seconds, since HTTP dates carry no milliseconds: a file
        // modified at 10999 ms with a header of 10000 ms compares 10 <= 10 and gets 304.
        if ( (timestamp != -1) && ((lastModified / 1000) <= (timestamp / 1000)) ) {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
        } else {
            String range = request.getHeader("Range");
            RandomAccessFile file = new RandomAccessFile(resource, "r");

            try {
                copyFile(file, range, response, resource.getName(), resource.lastModified());
            } finally {
                // Closed even when writing to the client fails.
                file.close();
            }
        }
    }

    // copy the specified ranges of the file to the response

    private void copyFile( RandomAccessFile file, String range, HttpServletResponse response, String name, long lastModified ) throws IOException {
        long ranges[][] = getRanges(range, file.length());
        long length = 0;

        // The content length is the sum of the range lengths, e.g. 0-99 and 200-299 give 200.
        for ( int index = 0; index < ranges.length; index++ )
            length += ranges[index][2];

        // set the last modified header

        response.setDateHeader("Last-Modified", lastModified);

        // set the response length

        response.setContentLength((int) length);

        // set the mime type

        response.setContentType(context.getMimeType(Strings.extension(name)));

        // say that ranges are supported

        response.addHeader("Accept-Ranges", "bytes");

        // set OK status, or partial content with its range when one range was asked for

        if ( (range == null) || (ranges.length != 1) ) {
            // Several ranges are sent back to back under 200 with no Content-Range, as is a
            // request without a Range header.
            response.setStatus(HttpServletResponse.SC_OK);
        } else {
            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            // For example, 'bytes=-100' on a 1000-byte file gives 'bytes 900-999/1000'.
            response.setHeader("Content-Range", "bytes " + ranges[0][0] + "-" + ranges[0][1] + "/" + file.length());
        }

        // send out the file

        final byte buffer[] = new byte[BUFFER_SIZE];
        final OutputStream stream = response.getOutputStream();

        for ( int index = 0; index < ranges.length; index++ ) {
            // move to the appropriate location in the file

            file.seek(ranges[index][0]);
            length = ranges[index][2];

            while ( length > 0 ) {
                // Reads at most one 16 KB buffer per pass, and never more than the range has left.
                final int count = file.read(buffer, 0, (int) Math.min(buffer.length, length));

                // End of file ends this range early.
                if ( count < 0 )
                    break;

                length -= count;

                stream.write(buffer, 0, count);
            }
        }
    }

    /**
     * add a welcome file to the context
     */
    public void addWelcomeFile( String welcomeFile ) {
        welcomeFiles = (String[]) ArrayUtil.addElement(welcomeFiles, welcomeFile);
    }

    /**
     * remove a welcome file from the context
     */
    public void removeWelcomeFile( String welcomeFile ) {
        welcomeFiles = (String[]) ArrayUtil.removeElement(welcomeFiles, welcomeFile);
    }

    // return an array of [start,end,length]
    // range = "bytes=" followed by "first-last", "first-" or "-last", separated by commas

    private long[][] getRanges( String range, long length ) {
        // Without a Range header the whole file is one range, e.g. a length of 1000 gives
        // [0,999,1000].
        if ( range == null )
            return new long[][]{
                new long[]{
                    0, length - 1, length
                }
            };

        // Only the text after '=' is split on commas into separate ranges.
        final StringTokenizer tokenizer = new StringTokenizer(range.substring(range.indexOf('=') + 1), ",");
        final long ranges[][] = new long[tokenizer.countTokens()][3];

        for ( int index = 0; index < ranges.length; index++ ) {
            String current = tokenizer.nextToken().trim();
            int pivot = current.indexOf('-');
            long start;
            long end;

            // A leading '-' gives a suffix: '-100' on 1000 bytes yields 900 to 999, while '500-'
            // yields 500 to 999.
            if ( pivot == 0 )  // -last
            {
                start = length - Long.parseLong(current.substring(1));
                end = length - 1;
            } else if ( pivot == (current.length() - 1) )  // first-
            {
                start = Long.parseLong(current.substring(0, current.length() - 1));
                end = length - 1;
            } else  // first-last
            {
                start = Long.parseLong(current.substring(0, pivot));
                end = Long.parseLong(current.substring(pivot + 1));
            }

            // keep the range within the file

            if ( start < 0 )
                start = 0;

            // An end past the file, as in '0-1999' on 1000 bytes, is cut to 999.
            if ( end > length - 1 )
                end = length - 1;

            ranges[index][0] = start;
            ranges[index][1] = end;
            // A reversed or empty range gets length 0 and so contributes no bytes to the response.
            ranges[index][2] = (end < start) ? 0 : (end - start) + 1;
        }

        return ranges;
    }
}
