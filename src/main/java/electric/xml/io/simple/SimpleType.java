/*
 * Base for this package's text-valued types; it only passes namespace, name and Java class to
 * Type.
 */
package electric.xml.io.simple;

import electric.xml.io.Type;

/**
 * A type whose value is written as text. The built-in ones are part of XML Schema, so they
 * write no schema of their own.
 */
public abstract class SimpleType extends Type
{
  public SimpleType( String namespace, String name, Class javaClass )
  {
    super( namespace, name, javaClass );
  }
}
