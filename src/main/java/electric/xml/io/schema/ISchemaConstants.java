package electric.xml.io.schema;

/**
 * Constants shared by the schema types.
 */

public interface ISchemaConstants
{
	/**
	 * The XML Schema namespaces supported, oldest first.
	 */
	String[] XSDS = new String[]{ "http://www.w3.org/1999/XMLSchema", "http://www.w3.org/2000/10/XMLSchema", "http://www.w3.org/2001/XMLSchema" };
}
