package electric.xml.io.schema;

import java.io.IOException;

/**
 * This exception is thrown whenever an error occurs while processing
 * an XML schema.
 */
 
public final class SchemaException extends IOException
{
	/**
	 * Constructs an exception with a descriptive message.
	 */
	public SchemaException ( String message )
	{
		// Being an IOException, it can pass through methods declared to throw IOException.
		super( message );
	}
}
