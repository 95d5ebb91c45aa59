package electric.util.mime;

import electric.util.Context;

import java.io.IOException;
import java.io.InputStream;

/**
an IDataHandler stores the content of a MIME part as MIMEData reads it,
and gives it back as a new input stream.

@see FileDataHandler
@see MIMEData
*/
public interface IDataHandler
{
  /**
  reads the content from input, either length bytes or, when the length is -1, up to the delimiter.
  */
  void readContent( InputStream input, int length, String contentLabel, String delimiter, Context context )
    throws IOException;

  /**
  returns a new stream over the content read by readContent.
  */
  InputStream getInputStream() throws IOException;

  /**
  removes the stored content.
  @return true if content removed
  */
  boolean dispose() throws IOException;
}
