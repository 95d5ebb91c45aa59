/*
 * Maps each event name to its own bit in a long, keeps a volatile mask of the events switched on,
 * and holds the list of loggers. Callers get a code once with getCode, switch events on with
 * startLogging, and call log, which checks the mask before looking up the name and passing the
 * data to each logger. Registration and mask changes are synchronized, but isLogging reads the
 * mask without a lock.
 */
package electric.util.log;

import java.util.Hashtable;
import java.util.Vector;

/**
The Log class gives each event name, such as "HTTP" or "ERROR", its own bit,
keeps the set of events being logged and hands those events to the loggers.
*/
public final class Log
{
  private static final Hashtable nameToCode = new Hashtable();
  private static final Hashtable codeToName = new Hashtable();
  private static final Vector loggers = new Vector();
  private static volatile long logging;

  /**
  returns the code of the named event. a name seen for the first time gets the next free bit.
  @param name the event name, e.g. "ERROR"
  */
  public static synchronized long getCode(String name)
  {
    Long code = (Long) nameToCode.get(name);

    if (code == null)
    {
      // Codes are successive powers of two. The first name gets 1, the second 2 and the third 4,
      // so after starting the first two events the mask is 3 and isLogging(2) is true.
      code = new Long(1L << nameToCode.size());
      nameToCode.put(name, code);
      codeToName.put(code, name);
    }

    return code.longValue();
  }

  /**
  returns true if the event with the specified code is being logged.
  */
  public static boolean isLogging(long code)
  {
    return (logging & code) != 0;
  }

  /**
  start logging the named event.
  */
  public static synchronized void startLogging(String name)
  {
    logging |= getCode(name);
  }

  /**
  registers the default logger, which writes to System.out. calling it again does nothing.
  */
  public static synchronized void startup()
  {
    if (loggers.isEmpty())
      loggers.addElement(new WriterLogger(0));
  }

  /**
  hands the data to every logger if the event is being logged.
  @param code the event code
  @param data the data; a Throwable is written with its stack trace
  */
  public static void log(long code, Object data)
  {
    if (!isLogging(code))
      return;

    String name = (String) codeToName.get(new Long(code));

    for (int i = 0; i < loggers.size(); i++)
      ((Logger) loggers.elementAt(i)).log(name, data);
  }
}
