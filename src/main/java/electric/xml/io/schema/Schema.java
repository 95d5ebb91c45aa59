/*
 * Builds an in-memory view of one XML Schema root element. The constructor reads the root's
 * namespace URI and its targetNamespace, elementFormDefault and attributeFormDefault settings. It
 * then walks the element, complexType and simpleType children, in that order. Each element
 * declaration becomes a SchemaElement that is kept here and also registered with the shared
 * Namespaces. Each type comes from Namespaces.getTypeWithSchema and is only kept here. Callers
 * read the results through the getters once construction finishes.
 */
package electric.xml.io.schema;

import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.SchemaElement;

public final class Schema
{
  private Namespaces namespaces;
  private String version;
  private String targetNamespace;
  private boolean qualifyElements;
  private boolean qualifyAttributes;
  private SchemaElement[] schemaElements;
  private Type[] schemaTypes;

  public Schema( Namespaces namespaces, Element root )
    throws SchemaException
  {
    this.namespaces = namespaces;
    // Start empty so the add methods can grow the arrays one entry at a time.
    schemaElements = new SchemaElement[0];
    schemaTypes = new Type[0];
    version = root.getNamespace();

    targetNamespace = root.getAttributeValue("targetNamespace");

    // SchemaElements and type lookups are both given this namespace, so a schema without one is
    // rejected before any child is parsed.
    if ( targetNamespace == null )
    {
      throw new SchemaException("<schema> is missing targetNamespace attribute");
    }

    String elementFormDefault = root.getAttributeValue("elementFormDefault");
    // Only the value qualified, in any letter case, turns this on; a missing attribute or
    // unqualified leaves it false.
    qualifyElements = ( elementFormDefault != null && elementFormDefault.equalsIgnoreCase("qualified") );

    String attributeFormDefault = root.getAttributeValue("attributeFormDefault");
    qualifyAttributes = ( attributeFormDefault != null && attributeFormDefault.equalsIgnoreCase("qualified") );

    parseElements( root );
    parseComplexTypes( root );
    parseSimpleTypes( root );
  }

  private void parseElements( Element root )
    throws SchemaException
  {
    Elements elements = root.getElements("element");

    while ( elements.hasMoreElements() )
    {
      Element element = elements.next();
      addSchemaElement( new SchemaElement(namespaces,targetNamespace,element) );
    }
  }

  private void parseComplexTypes( Element root )
    throws SchemaException
  {
    Elements elements = root.getElements("complexType");

    while ( elements.hasMoreElements() )
    {
      Element element = elements.next();
      String name = element.getAttributeValue("name");
      // The name is passed as it is, so it is null when the complexType has no name attribute.
      Type type = namespaces.getTypeWithSchema( targetNamespace, name, element );
      addSchemaType( type );
    }
  }

  private void parseSimpleTypes( Element root )
    throws SchemaException
  {
    Elements elements = root.getElements("simpleType");

    while ( elements.hasMoreElements() )
    {
      Element element = elements.next();
      String name = element.getAttributeValue("name");
      Type type = namespaces.getTypeWithSchema( targetNamespace, name, element );
      addSchemaType( type );
    }
  }

  public Namespaces getNamespaces()
  {
    return namespaces;
  }

  public String getVersion()
  {
    return version;
  }

  public String getTargetNamespace()
  {
    return targetNamespace;
  }

  public boolean getQualifyElements()
  {
    return qualifyElements;
  }

  public boolean getQualifyAttributes()
  {
    return qualifyAttributes;
  }

  public SchemaElement[] getSchemaElements()
  {
    return schemaElements;
  }

  private void addSchemaElement( SchemaElement element )
  {
    // Unlike addSchemaType, this also registers the entry with the shared Namespaces.
    schemaElements = (SchemaElement[])ArrayUtil.addElement( schemaElements, element );
    //should i include type element defs into namespace processing???
    namespaces.addItem( element );
  }

  public Type[] getSchemaTypes()
  {
    return schemaTypes;
  }

  private void addSchemaType( Type type )
  {
    schemaTypes = (Type[])ArrayUtil.addElement( schemaTypes, type );
  }
}
