/*
 * Creates Restriction types for simple schema types from three kinds of input: a Java class, a
 * schema element, or a namespace and a name. Each newType returns null when its input is not one
 * it handles; the only error is a named simpleType element that has no restriction child. The
 * namespace-and-name form turns a mapped namespace back into a Java class name, and when that
 * class implements IEnumeration it hands off to the class form.
 */
package electric.xml.io.simple;

import electric.util.IEnumeration;
import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

public final class SimpleTypeFactory implements ITypeFactory, ISchemaConstants
{

  public Type newType( Namespaces namespaces, Class javaClass )
    throws SchemaException
  {
    Type result = null;
    if ( IEnumeration.class.isAssignableFrom( javaClass ) )
    {
      //enumeration
      String namespace = Mappings.getNamespace(Strings.getJavaPackage(javaClass.getName()));
      String name = Strings.getLocalJavaName(javaClass.getName());
      result = new Restriction( namespaces, namespace, name, javaClass );
    }
    return result;
  }

  public Type newType( Namespaces namespaces, String namespace, String name, Element element )
    throws SchemaException
  {
    Type result = null;

    if ( !element.getName().equals("simpleType") )
    {
      // only handle simple types
      return null;
    }

    if ( name == null )
    {
      // An explicit name argument wins; the element's own name attribute is only the fallback.
      name = element.getAttributeValue("name");
    }

    if ( name == null )
    {
      //name is required
      return null;
    }

    Element restriction = element.getElement("restriction");

    if ( restriction != null )
    {
      //restriction
      result = new Restriction( namespaces, namespace, name, element );
    }
    else
    {
      throw new SchemaException("<simpleType> currently only supports <restriction>");
    }

    return result;
  }

  public Type newType( Namespaces namespaces, String namespace, String name )
    throws SchemaException
  {
    Type result = null;

    //grab possible class name
    if ( namespace.startsWith(Mappings.getNamespacePrefix()) )
    {
      // The package is the namespace minus the mapping prefix and minus its final character. So
      // the prefix followed by com.x/, with the name Color, gives package com.x and class
      // com.x.Color.
      String packageName = namespace.substring( Mappings.getNamespacePrefix().length(), namespace.length() - 1 );
      String className = packageName + "." + name;

      try
      {
        // If the class cannot be loaded, or is not an IEnumeration, the result stays null.
        Class javaClass = ClassLoaders.loadClass( className );
        if ( IEnumeration.class.isAssignableFrom( javaClass ) )
        {
          //enumeration
          result = newType( namespaces, javaClass );
        }
      }
      catch ( ClassNotFoundException cnfe )
      {
      }
    }
    return result;
  }
}
