package electric.util.log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;

/**
The WriterLogger class writes log data to a <i>java.io.Writer</i>.
*/
public class WriterLogger extends Logger
{
  private Writer writer;

  /**
  creates a <i>WriterLogger</i> that logs events to the specified writer.<br>
  no asynchronous operation
  @param writer the writer to log to
  */
  public WriterLogger(Writer writer)
  {
    // An async value of 0 means no events are stored.
    this(writer, 0);
  }

  /**
  creates a <i>WriterLogger</i> that logs events to <i>System.out</i>.
  @param async number of milliseconds to store events. if 0, no asynchronous operation.
  */
  public WriterLogger(long async)
  {
    // System.out is wrapped with the platform default character encoding.
    this(new OutputStreamWriter(System.out), async);
  }

  /**
  creates a <i>WriterLogger</i> that logs events to the specified writer.
  @param writer the writer to log to
  @param async number of milliseconds to store events. if 0, no asynchronous operation.
  */
  public WriterLogger(Writer writer, long async)
  {
    super(async);
    this.writer = writer;
  }

  /**
  set the writer to write events to.
  @param writer the writer to log events to
  */
  public void setWriter(Writer writer)
  {
    this.writer = writer;
  }

  /**
  gets writer to which events are written.
  @return the writer
  */
  public Writer getWriter()
  {
    return writer;
  }

  /**
  log the specified event to the specified writer.
  */
  public void event(String name, Object data, Date date)
  {
    try
    {
      StringBuffer sb = new StringBuffer();
      // Every entry starts with the event name, e.g. "LOG.HTTP: ".
      sb.append("LOG." + name + ": ");

      if (data instanceof Throwable)
      {
        // For a throwable the prefix is written first, then the stack trace to the same writer.
        writer.write(sb.toString());
        ((Throwable)data).printStackTrace(new PrintWriter(writer)); 
        writer.write("\n");
      }
      else
      {
        // Non-throwable data is written through toString, so data must not be null.
        sb.append(data.toString()).append('\n');
        writer.write(sb.toString());
      }
      // Flushing after every event makes entries appear at once even when the writer buffers.
      writer.flush();
    }
    catch (IOException e)
    {
      // failed to write log
      System.out.println("WriterLogger error: " + e);
    }
  }
}
