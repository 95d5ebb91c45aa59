package electric.xml.io.array;

import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.serialize.SerializeType;

import java.lang.reflect.Array;

/**
 * This class is capable of producing ArrayType objects for both schema instances and java
 * types.
 */

public final class ArrayTypeFactory implements ITypeFactory,ISchemaConstants 
{
  /**
   * Both paths are relative to a complexType element; they are compiled once and shared by every
   * call.
   */
  private static final XPath restrictionXPath = new XPath( "complexContent/restriction" );
  private static final XPath elementXPath = new XPath( "sequence/element" );

  /**
   * creates ArrayType object for java class
   */

  public Type newType( Namespaces namespaces, Class javaClass )
    throws SchemaException
  {
    // Non-array classes are declined by returning null.
    if (!javaClass.isArray()) {
      return null;
    }
    
    // no ArrayType when the component type is a SerializeType
    
    Type type = namespaces.getTypeForJavaClass( javaClass.getComponentType() );
    // Arrays whose component maps to a SerializeType get no ArrayType, so this factory declines
    // them too.
    if (type instanceof SerializeType) {
      return null;
    }
    
    return new ArrayType( namespaces, javaClass );
  }


  /**
   * creates ArrayType object from schema instance type element
   */

  public Type newType( Namespaces  namespaces,
                       String      namespace,
                       String      localName,
                       Element     element )
  {
    Element                     child = element;
    String                      name = child.getAttributeValue( "name" );
    Elements                    elements;
    Element                     attribute = null;
    String                      componentQName;
    String                      elementName = null;
    String                      minOccurs = null;
    String                      maxOccurs = null;

    // Anonymous types are declined; the name is needed both for matching and for the created
    // ArrayType.
    if (name == null) {
      return null; // only accept named types
    }

    // When complexContent/restriction is present, the base, attribute and sequence checks below
    // all read the restriction instead of the type element.
    Element restriction = child.getElement( restrictionXPath );
    if (restriction != null) {
      child = restriction;
    }

    // Any one test accepts: a SOAP Array base, a name such as "ArrayOfstring", or a name holding
    // '[' such as "string[]".
    if (!hasArrayBase( child ) &&  // accept if array base is defined
        !name.startsWith( "ArrayOf" ) && // accept if name pattern matches
        (name.indexOf( '[' ) == -1))
    {
      return null;
    }

    // check for SOAP array schema

    if ((elements = child.getElements( "attribute" ) ).size() > 0) {
      while (elements.hasMoreElements()) {
        attribute = elements.next();
        // getQName resolves the prefix into the "namespaceURI:localName" form, which is the form
        // compared here.
        if (attribute.getQName( attribute.getAttributeValue( "ref" )).equals( "http://schemas.xmlsoap.org/soap/encoding/:arrayType" )) {
          break;
        }
        else {
          attribute = null;
        }
      }

      // Attributes exist but none refers to soapenc:arrayType, so the type is declined.
      if (attribute == null) {
        return null;
      }

      String arrayType = attribute.getAttributeValue( "arrayType" );

      if (arrayType != null) {
        int[] dimensions = ArrayType.getDimensions( arrayType );
        // The component prefix is resolved against the namespaces in scope at the attribute
        // element.
        componentQName = attribute.getQName( ArrayType.getComponentQName( arrayType ));
        return new ArrayType( namespaces, namespace, name, componentQName, dimensions );
      }
      else {
        return null;
      }
    }

    // read sequence of element

    Element itemElement = child.getElement( elementXPath );

    if (itemElement != null) {
      elementName = itemElement.getAttributeValue( "name" );
      componentQName = itemElement.getAttributeValue( "type" );
      minOccurs = itemElement.getAttributeValue( "minOccurs" );
      maxOccurs = itemElement.getAttributeValue( "maxOccurs" );

      if (componentQName != null) {
        componentQName = itemElement.getQName( componentQName );
      }
    }
    else {
      componentQName = null;
    }

    // A missing sequence/element or a missing type attribute falls back to anyType in the
    // namespace from namespaces.getVersion().
    if (componentQName == null) { // array of anyType
      componentQName = namespaces.getVersion()+":anyType";
    }

    return new ArrayType( namespaces, namespace, name, componentQName, elementName, minOccurs, maxOccurs );
  }


  // look for schema defn like:
  //
  // <complexType name='NameArray'>
  //   <complexContent>
  //     <restriction base='SOAP-ENC:Array'>
  //     <attribute>...
  // etc

  private boolean hasArrayBase( Element element )
  {
    String base = element.getAttributeValue( "base" );
    if (base == null) {
      return false;
    }
    // Both the SOAP encoding namespace and the WSDL SOAP namespace count as an array base.
    base = element.getQName( base );
    return (base.equals( "http://schemas.xmlsoap.org/soap/encoding/:Array" ) || base.equals( "http://schemas.xmlsoap.org/wsdl/soap/:Array" ));
  }


  /**
   * Parses a type name and produces an ArrayType object for it.
   * a type name has the following format:
   *   ArrayOf<type QName>
   *   or
   *   <type QName>[ranks]
   *
   * @param namespaces
   * @param namespace namespace for containing type
   * @param name name of type
   */

  public Type newType( Namespaces namespaces, String namespace, String name )
    throws SchemaException
  {
    // "ArrayOf" names are handled here only inside namespaces under the Mappings prefix; other
    // such names fall through to the '[' test, else null.
    if (name.startsWith("ArrayOf") && namespace.startsWith( Mappings.getNamespacePrefix() )) {
      // determine component class
      String classname = name.substring( "ArrayOf".length() );
      Type componentType;
      try {
        componentType = namespaces.getTypeWithName( namespace, classname );
      }
      catch (SchemaException exception) {
        // a schema type such as string is not in the namespace of its java package, which names
        // its array (ArrayOfstring in the java.lang namespace), so it is sought in the schema's
        componentType = namespaces.getTypeWithName( namespaces.getVersion(), classname );
      }
      Class componentClass = componentType.getJavaClass();
      // A zero-length array is built only to get the array Class for the component.
      Object instance      = Array.newInstance( componentClass, 0 );
      Class  javaClass     = instance.getClass();

      return new ArrayType( namespaces, javaClass );
    }
    else if (name.indexOf( '[' ) != -1) {
      int[] dimensions     = ArrayType.getDimensions( name );
      String qname         = ArrayType.getComponentQName( name );
      Type type            = namespaces.getTypeWithName( namespace, qname );
      int[] actualSize     = dimensions;

      // Array.newInstance rejects a negative size, so if any dimension is -1 every size becomes 0.
      // For {-1, 3} that gives {0, 0}, still a two-level array class. The original dimensions
      // still go to ArrayType.
      if (ArrayUtil.indexOf( -1, dimensions ) != -1) {
        actualSize         = new int[dimensions.length];
      }

      Object instance      = Array.newInstance( type.getJavaClass(), actualSize );
      Class  javaClass     = instance.getClass();

      return new ArrayType( namespaces, javaClass, dimensions, namespace, name );
    }

    return null;
  }
}
