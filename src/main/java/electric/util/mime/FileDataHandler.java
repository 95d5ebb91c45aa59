package electric.util.mime;

import electric.util.Context;
import electric.util.UUID;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
FileDataHandler is a class used to pass mime content using a file.
this class is used by MIMEData.readContent() if there is not
specified IDataHandler.

@see IDataHandler
@see MIMEData
*/
public class FileDataHandler implements IDataHandler, IMIMEConstants
{

  /**
   * 16 * 1024 = 16384 bytes.
   */
  public static final int BUFFER_SIZE = 16 * 1024; //default is 16K
  private File file;
  /**
   * Opened at the end of readContent and closed by dispose.
   */
  private FileInputStream fileInputStream; 

  /**
  copies the given input stream to a file
  and opens a new input stream pointing to the contents
  of the file
  @param input the input stream to copy
  @param length the content length of the input stream
  @param contentLabel a label describing the content
  @param delimiter the delimiter ending the content when the length is -1
  @param context the Context in which the message
               must be written out to the stream
  */
  public void readContent( InputStream input, int length, String contentLabel,String delimiter,Context context )
    throws IOException
  {
    // Each call picks a new uniquely named file and replaces the file field.
    setOutputFile(context);

    FileOutputStream output = new FileOutputStream(file);
    try
    {
      // A length of -1 means the size is unknown, so copying runs up to the delimiter and the CRLF
      // that belongs to it. Otherwise exactly length bytes are copied.
      if ( length != -1)
        Streams.copy(input,output, length, getCopyBufferSize(), 
                     Log.getCode("HTTP"));   
      else
        Streams.copy(input,output,"\r\n"+delimiter, Log.getCode("HTTP"));   
    }
    catch ( IOException exception )
    {
      // A part that could not be copied leaves no file behind.
      output.close();
      file.delete();
      throw exception;
    }
    // The output is closed before the file is reopened for reading.
    output.close();

    fileInputStream = new FileInputStream(file);
  }

  /**
   * Null until readContent has completed.
   */
  public InputStream getInputStream()
  {
    return fileInputStream;
  }

  /**
  removes the content of the input stream
  @return true if content removed. false if cannot be removed
  @exception IOException if an error occurs 
  */
  public boolean dispose() throws IOException
  {
    // The stream is closed before deleting because some platforms refuse to delete an open file.
    // This must only be called after readContent.
    fileInputStream.close();
    return file.delete();  
  }

  /**
  set the file to use for output. this value is
  taken from the given context. the
  property is "dataDirectory"
  @param context the context that may contain
               a directory preference
  */
  protected void setOutputFile(Context context)
  {

    // The property, when present, must be a String or the cast fails.
    String dataDirectory = (String)context.getProperty("dataDirectory");

    if (dataDirectory == null)
      dataDirectory = "./mimedata";

    File dir = new File(dataDirectory);
    // The mkdirs result is not checked. If the directory cannot be created, opening the output
    // file fails instead.
    dir.mkdirs();

    UUID uuid = new UUID();
    // Gives a name of the form "<uuid key>.mime" inside the data directory.
    String name = uuid.getKey() + ".mime"; 
    file = new File(dir,name);
  }

  /**
  returns the number of bytes used to copy
  the content into output.
  the default implementation returns BUFFER_SIZE.
  @return the size of the copy buffer
  */
  protected int getCopyBufferSize()
  {
    return BUFFER_SIZE;
  }  

  /**
  returns the File object that contains the MIME data
  @return the file that contains mime data
  */
  public File getFile()
  {
    return file;
  }
}
