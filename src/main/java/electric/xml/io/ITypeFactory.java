package electric.xml.io;

import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Makes types on demand for Namespaces; each method returns null when the factory does not
 * handle the request.
 */

public interface ITypeFactory
{
	/**
	 * Returns a type for the given java class.
	 */
	Type newType( Namespaces namespaces, Class javaClass )
		throws SchemaException;

	/**
	 * Returns a type for the given namespace and name.
	 */
	Type newType( Namespaces namespaces, String namespace, String name )
		throws SchemaException;

	/**
	 * Returns a type for the given namespace and name described by the schema element.
	 */
	Type newType( Namespaces namespaces, String namespace, String name, Element schema )
		throws SchemaException;
}
