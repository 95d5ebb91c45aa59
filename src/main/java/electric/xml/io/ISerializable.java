/*
 * Contract for objects that handle their own XML form; read is expected to undo write, so both
 * must use the same child names.
 */
package electric.xml.io;

import java.io.IOException;

/**
 * Implemented by classes that write and read themselves. write adds the object's own element
 * to the writer; read is given a reader on that element.
 */

public interface ISerializable
{
	void write( IWriter writer )
		throws IOException;

	void read( IReader reader )
		throws IOException;
}
