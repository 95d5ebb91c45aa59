/*
 * Acts as an ITypeFactory for ISerializable classes. It builds a SerializeType either from a Java
 * class or from a namespace and name, by mapping the namespace back to a Java package and loading
 * the class. A class that is not ISerializable, an unmapped namespace or an unloadable class gives
 * null.
 */
package electric.xml.io.serialize;

import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.io.ISerializable;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

/**
 * Makes a SerializeType for each class that implements ISerializable, and for arrays of such a
 * class (named "ArrayOf" + class name).
 */

public final class SerializeTypeFactory implements ITypeFactory
{
  public Type newType( Namespaces namespaces, Class javaClass )
    throws SchemaException
  {
    Class objectClass = javaClass.isArray() ? javaClass.getComponentType() : javaClass;
    // For an array the component class decides, so Foo[] qualifies when Foo implements
    // ISerializable.
    if ( !ISerializable.class.isAssignableFrom( objectClass ) )
      return null;

    // The namespace is the one Mappings gives for the class's package, so an array shares its
    // component's namespace.
    String namespace = Mappings.getNamespace( Strings.getJavaPackage( objectClass.getName() ) );
    String name = Strings.getLocalJavaName( objectClass.getName() );
    // The type keeps the array class itself as its Java class, which SerializeType checks when
    // reading.
    return new SerializeType( namespaces, namespace, javaClass.isArray() ? "ArrayOf"+name : name, javaClass );
  }

  public Type newType( Namespaces namespaces, String namespace, String name )
    throws SchemaException
  {
    String javaPackage = Mappings.getPackage( namespace );
    if ( javaPackage == null )
      return null;

    try
    {
      // The schema name is used directly as the simple class name in the mapped package, and the
      // loaded class must still pass the ISerializable check.
      return newType( namespaces, ClassLoaders.loadClass( javaPackage+"."+name ) );
    }
    catch ( ClassNotFoundException exception )
    {
      // no such class, so no type
    }

    return null;
  }

  /**
   * Serialized classes have no schema, so none is recognised.
   */

  public Type newType( Namespaces namespaces, String namespace, String name, Element schema )
    throws SchemaException
  {
    return null;
  }
}
