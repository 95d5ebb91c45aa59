/*
 * Base for HTTP requests and responses: holds the channel, the servlet Config, the protocol
 * version and a header table, while subclasses supply the start line through the abstract
 * readHeader and writeHeader stream methods. Output follows a fixed order: flushHeader writes the
 * start line and headers once, guarded by a flag that setCommited can reset for a resend, and only
 * then does the body go to the channel's own output stream. On input the channel's stream is
 * wrapped in a ChunkedInputStream when Transfer-Encoding starts with "chunked", so callers read a
 * plain body either way.
 */
package electric.net.http;

import electric.net.channel.IChannel;
import electric.net.servlet.Config;
import electric.util.http.HTTPHeaders;
import electric.util.io.ChunkedInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;

public abstract  class HTTPOperation implements IHTTPConstants {

	// buffer size for all io routines
	protected final static int BUFFER_SIZE = 2048;

	/**
	 * CRLF line terminator kept as bytes, ready to write to a stream.
	 */
	protected final static byte[] EOL = "\r\n".getBytes();

	// channel for socket connection
	protected IChannel channel;
	
	// servlet Config corresponding to the current uri/
	// serviceRequest may need this to delegate functions to...
	protected Config config;
	
	// HTTP/1.1, etc.
	protected String version = "HTTP/1.1";

    /**
     * true once the header has been written
     */
	private boolean flushedHeader = false;
	
	// read and write headers
	private HTTPHeaders headers = new HTTPHeaders();

	// public no arg constructor
	public HTTPOperation(){}

	/**
	 * create an operation on the specified channel
	 * 
	 * @param channel open socket between client and server.
	 */
	public HTTPOperation( IChannel channel ){
		this.channel = channel;
	}

	/**
	 * return the header as a string
	 */
	public String toString(){
	    try
	    {
	        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	        // Renders the start line and headers into a memory buffer, as happens when HTTPMessage
	        // logs an outbound request; a failure returns the exception's text instead of
	        // throwing.
	        writeHeader( buffer );
	        
	        return buffer.toString();
	    }
	    catch ( Exception ex )
	    {
	        return ex.toString();
	    }
	}
	
	/**
     * return the associated channel
	 */
	public IChannel getChannel(){
		return channel;
	}

	/**
	 * set the channel to use in processing the message
	 */
	public void setChannel( IChannel channel ){
		this.channel = channel;
	}

	/**
	 * set the servlet config 
	 */
	public void setConfig( Config config ){
		this.config = config;
	}
	
	
	/**
	 * read the start line and headers from the stream
	 */
	abstract void readHeader( InputStream in ) throws IOException;

	/**
	 * read the header from the channel
	 */
	public void readHeader() throws IOException
	{
		// Subclasses parse from the channel's raw input stream, so setChannel or the channel
		// constructor must come first.
		readHeader( channel.getInputStream() );
	}

	/**
	 * read headers from stream
	 */
	public void readHeaders( InputStream in ) throws IOException
	{
		headers.readHeaders( in );
	}

	/**
	 * write the start line and headers to the stream
	 */
	abstract void writeHeader( OutputStream out ) throws IOException;

	/**
	 * write the header to the channel
	 */
	public void writeHeader() throws IOException
	{
		writeHeader( channel.getOutputStream() );
	}

	/**
	 * write headers to stream
	 */
	public void writeHeaders( OutputStream out ) throws IOException
	{
		headers.writeHeaders( out );
	}

	/**
	 * flush the request message to the channel. If no output was written to the
	 * message output stream, the underlying output stream will be empty.
	 */
	public void flush() throws IOException
	{
		// The header always goes out first, so body bytes never precede it; if no body was
		// written, only the header reaches the channel.
		flushHeader();
		getMessageOutputStream().flush();
	}

	/**
	 * wrap the request channels input stream with a special stream that will
	 * read the request message. If transfer coding is chunked, then will add
	 * wrapper to read chunked stream
	 */
	public InputStream getMessageInputStream() throws IOException
	{
		InputStream stream = channel.getInputStream();

		// if transfered chunked return a ChunkedInputStream
		String transfered = getHeader( "Transfer-Encoding" );
		// Only Transfer-Encoding decides, matched case-insensitively and by prefix, so "Chunked"
		// qualifies.
		if ( transfered != null && transfered.toLowerCase().startsWith("chunked") )
			return new ChunkedInputStream( stream );

		else
			return stream;
	}

	/**
	 * return the request channels default output stream
	 */
	public OutputStream getMessageOutputStream() throws IOException
	{
		// The channel's stream is returned unwrapped, so no chunked encoding is applied on output
		// here.
		return channel.getOutputStream();
	}
	
	/**
	 * return version HTTP/1.0 or HTTP/1.1 of this message
	 */
	public String getVersion(){
		return version;
	}

	/**
	 * set the version to HTTP/1.0 or HTTP/1.1
	 */
	public void setVersion( String version ){
		this.version = version;
	}

	//----------------------------------------------------------------------------------
	// Servlet API methods
	//----------------------------------------------------------------------------------

	/**
	 * get the content-length from the header
	 */
	public int getContentLength(){
		return getIntHeader( "Content-Length" );
	}

	/**
	 * set the content length
	 */
	public void setContentLength( int len ){
		setIntHeader( "Content-Length", len );
	}

	public String getContentType(){
		return getHeader( "Content-Type" );
	}
	
	public void setContentType( String contentType ){
		setHeader( "Content-Type", contentType );
	}
		
	public String getCharacterEncoding(){
		String contentType = getContentType();
		
		// With no Content-Type, or no charset parameter in it, the result is ISO-8859-1.
		if ( contentType == null )
			return "ISO-8859-1";
			
		int index = contentType.indexOf( "charset=" );
		if ( index == -1 )
			return "ISO-8859-1";
			
		index += "charset=".length();
		
		// expect the char set to be well formed
		StringBuffer charSet = new StringBuffer();
		// Collects up to ';' or the end, e.g. "text/xml; charset=\"utf-8\"; a=b" gives
		// "\"utf-8\"", which the quote stripping below turns into "utf-8"; spaces before ';' are
		// kept.
		while ( index < contentType.length() && contentType.charAt(index) != ';' )
			charSet.append( contentType.charAt(index++) );
		
		String encoding = charSet.toString();
		// in case it is quoted
		if ( encoding.startsWith("\"") )
			encoding = encoding.substring( 1, encoding.length()-1 );
					
		return encoding;
	}
		
	//----------------------------------------------------------------------------------
	// Header methods
	//----------------------------------------------------------------------------------

	/**
	 * removes any existing values for a header
	 */
	public void clearHeaders(){
		headers.clearHeaders();
	}

	/**
	 * get the first value of the named header
	 */
	public String getHeader( String headerName ){
		return headers.getHeader( headerName );
	}

	/**
	 * Returns an enumeration of all the values of the named header.
	 */
	public Enumeration getHeaders( String name ){
		return headers.getHeaders( name );
	}

	/**
	 * Returns a boolean indicting whether the named response header has already
	 * been set.
	 */
	public boolean containsHeader( String header ){
		return headers.containsHeader( header );
	}

	/**
	 * return an enumeration of all messages header names as Strings
	 */
	public Enumeration getHeaderNames(){
		return headers.getHeaderNames();
	}

	/**
	 * set the value for the named header
	 */
	public void setHeader( String headerName, String value ){
		headers.setHeader( headerName, value );
	}

	/**
	 * add the value for the named header
	 */
	public void addHeader( String headerName, String value ){
		headers.addHeader( headerName, value );
	}

	/**
	 * get the first int value of the named header
	 */
	public int getIntHeader( String headerName ){
		return headers.getIntHeader( headerName );
	}

	/**
	 * set the int value for the named header
	 */
	public void setIntHeader( String headerName, int value ){
		headers.setIntHeader( headerName, value );
	}

	/**
	 * add an int value for the named header
	 */
	public void addIntHeader( String headerName, int value ){
		headers.addIntHeader( headerName, value );
	}

	/**
	 * get the first long value of the named header
	 */
	public long getDateHeader( String headerName ){
		return headers.getDateHeader( headerName );
	}

	/**
	 * set a long value for the named header
	 */
	public void setDateHeader( String headerName, long value ){
		headers.setDateHeader( headerName, value );
	}

	/**
	 * add the long value for those named header
	 */
	public void addDateHeader( String headerName, long value ){
		headers.addDateHeader( headerName, value );
	}

    /**
     * flush header if it hasn't already been flush
     */
	public void flushHeader() throws IOException {
		// The flag makes repeat calls no-ops, so the header is written once even though
		// HTTPMessage's writeRequest calls this and then flush calls it again.
		if ( !flushedHeader )
		{
			writeHeader();    	
			flushedHeader = true;
		}
	}
	
    /**
     * set http commited flag
     */
    public void setCommited( boolean isCommited ){
        // Passing false lets the next flushHeader write the header again; HTTPMessage does this
        // before each resend on a new channel.
        flushedHeader = isCommited;
    }

	/**
	 * return whether the connection should be kept alive
	 */
	public boolean isKeepAlive()
	{
		// if it is HTTP/1.1 then keep alive is default, if not set Connection: Close
		// if it is HTTP/1.0 then close is default, if not set Connection: Keep-Alive
        String connection = getHeader( "Connection" );
		// Only the exact string "HTTP/1.0" uses the opt-in rule; any other version, e.g.
		// "HTTP/1.1", keeps the connection unless the header says Close, in any case.
		if ( getVersion().equals("HTTP/1.0") )
			return connection != null && connection.equalsIgnoreCase( "Keep-Alive" );
		else
			return connection == null || !connection.equalsIgnoreCase( "Close" );
	}

	/**
	 * get the list of acceptible locales
	 */
	public Enumeration getLocales()
	{
        return null;
	}

	/**
	 * set the locale
	 */
	public void setLocale( Locale locale )
	{
		// Stores the locale's toString form as the header, e.g. Locale.US gives "en_US".
		setHeader( "Accept-Language", locale.toString() );
	}

	/**
	 * get the locale
	 */
	public Locale getLocale()
	{
		return (Locale)getLocales().nextElement();
	}


}
