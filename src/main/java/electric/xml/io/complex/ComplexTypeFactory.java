/*
 * Creates ComplexType objects from one of three inputs: a Java class, a complexType schema
 * element, or a namespace and local name that map to a loadable class. Classes that have a
 * primitive counterpart get a WrapperType around the primitive's type instead. Each path returns
 * null when its input does not fit, for example the wrong element, a missing name, an unmapped
 * namespace or a class that cannot be loaded.
 */
package electric.xml.io.complex;

import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

public final class ComplexTypeFactory implements ITypeFactory, ISchemaConstants
  {
  public Type newType( Namespaces namespaces, Class javaClass )
    throws SchemaException
    {
    Class primitiveClass = Reflect.getPrimitiveClass( javaClass );  
      
    // A non-null result means the class has a primitive counterpart, so it is wrapped around that
    // primitive's registered type and not given a complex type.
    if ( primitiveClass != null )
      {
      return new WrapperType( namespaces.getTypeForJavaClass( primitiveClass ));
      }
  
    // For example, a.b.Foo gives the namespace mapped from package a.b and the local name Foo.
    String namespace = Mappings.getNamespace( Strings.getJavaPackage( javaClass.getName() ));
    String localName = Strings.getLocalJavaName( javaClass.getName() );
      
    ComplexType complexType = new ComplexType( namespaces, namespace, localName, javaClass );

    return complexType;
    }
  
  public Type newType( Namespaces namespaces, String namespace, String localName, Element root )
    throws SchemaException 
    {
    if ( !root.getName().equals( "complexType" ))  //$NON-NLS-1$
      {
      return null;
      }
    
    // A name supplied by the caller takes precedence, so an anonymous complexType without a name
    // attribute yields null.
    if ( localName == null )
      {
      localName = root.getAttributeValue( "name" );  //$NON-NLS-1$
      }
      
    if ( localName == null )
      {
      return null;
      }

    ComplexType complexType = new ComplexType( namespaces, namespace, localName, root );
    
    return complexType;
    }
  
  public Type newType( Namespaces namespaces, String namespace, String localName )
    throws SchemaException 
    {
    // The namespace must map to a package; for example, a mapping to a.b with local name Foo loads
    // class a.b.Foo and then builds its type through the class-based path.
    String javaPackage = Mappings.getPackage( namespace );
    if ( javaPackage == null )
      {
      return null;
      }
        
    try
      {
      Class javaClass = ClassLoaders.loadClass( javaPackage+"."+localName );
        
      return newType( namespaces, javaClass );
      }
    catch( ClassNotFoundException e )
      {
      // no such class, so no type
      }
    
    return null;
    }
  }
