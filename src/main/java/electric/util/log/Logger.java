/*
 * Base for log sinks. log stamps each event with the current time and either writes it at once
 * through event or, when async is above 0, queues it for a daemon thread that flushes the queue
 * every async milliseconds. log and flush both lock the logger, so a flush never interleaves with
 * new events.
 */
package electric.util.log;

import java.util.Date;
import java.util.Vector;

/**
The Logger class is the base of the loggers that Log hands events to.
With an async value above 0, events are stored and written by a daemon
thread every async milliseconds; otherwise each event is written at once.
*/
public abstract class Logger
{
  private long async;
  private Vector events = new Vector();

  /**
  @param async number of milliseconds to store events. if 0, no asynchronous operation.
  */
  public Logger(long async)
  {
    this.async = async;

    if (async > 0)
    {
      Thread thread = new Thread(new Flusher(), "Logger");
      thread.setDaemon(true);
      thread.start();
    }
  }

  /**
  log the specified event.
  @param name the name of the event, e.g. "HTTP"
  @param data the data to log, a Throwable or any other object
  @param date the time of the event
  */
  public abstract void event(String name, Object data, Date date);

  /**
  called by Log for each event this logger receives.
  */
  synchronized void log(String name, Object data)
  {
    // The date is taken here, so a queued event keeps the time it happened and not the time it is
    // flushed.
    Date date = new Date();

    if (async > 0)
      events.addElement(new Object[]{ name, data, date });
    else
      event(name, data, date);
  }

  /**
  writes and drops the stored events, oldest first.
  */
  synchronized void flush()
  {
    for (int i = 0; i < events.size(); i++)
    {
      Object[] entry = (Object[]) events.elementAt(i);
      event((String) entry[0], entry[1], (Date) entry[2]);
    }

    events.removeAllElements();
  }

  private class Flusher implements Runnable
  {
    public void run()
    {
      while (true)
      {
        // An interrupt only cuts the sleep short; the loop runs for the life of the VM.
        try { Thread.sleep(async); } catch (InterruptedException e) {}
        flush();
      }
    }
  }
}
