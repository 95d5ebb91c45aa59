/*
 * Type whose write and read do nothing, so an Async argument leaves no trace in a message and
 * readObject leaves the passed Value as it was.
 */
package electric.xml.io.async;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

/**
 * Type of the Async argument of a one-way method. The argument holds the reply transport of the
 * local end, so it is never sent and gets no schema.
 */

public class AsyncType extends Type
{
  public AsyncType()
  {
    setInhibit( true );
  }

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
  }
}
