/*
 * Represents a complex type that maps a schema complexType to a Java class in both directions. It
 * can be built from a Java class, where the child content is worked out lazily from the class
 * hierarchy, or parsed from a complexType element, where the content comes from the schema. The
 * child type (Sequence, All, ComplexContent or SimpleContent) and the attribute list do the
 * per-member work for schema output, Java source generation, dependency collection and object
 * reading and writing. Reading creates the Java instance through a factory, but only when the
 * target Value is still empty.
 */
package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.factories.CustomFactory;
import electric.xml.io.complex.factories.DefaultFactory;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Vector;

public class ComplexType extends Type implements ISchemaConstants
  {
  /**
   * Content model; it is filled by readSchema, by setChildType, or lazily by getChildType.
   */
  private Type childType;
  private SchemaAttribute[] attributes = new SchemaAttribute[0];
  /**
   * Tells getChildType not to derive content by reflection.
   */
  private boolean resolvedChildType;
  
  private boolean isAbstract;
  /**
   * Creates the Java instance during readObject; it is a CustomFactory only when the schema names
   * one.
   */
  private IFactory factory;
  
  public ComplexType() 
    {
    factory = new DefaultFactory( this );
    }
  
  /**
   * @param namespaces
   * @param namespace
   * @param name
   * @param javaClass
   * @throws SchemaException
   */
  public ComplexType( Namespaces namespaces, String namespace, String name, Class javaClass ) 
    throws SchemaException
    {
    setNamespaces( namespaces );
    setNamespace( namespace );
    setName( name );
    
    setJavaClass( javaClass );
    
    // Keeps the class's abstract modifier, so both writeSchema and writeJava mark the type
    // abstract.
    isAbstract = Modifier.isAbstract( javaClass.getModifiers() );
      
    factory = new DefaultFactory( this );
    }
  
  /**
   * @param namespaces
   * @param namespace
   */
  public ComplexType( Namespaces namespaces, String namespace )
    {
    setNamespaces( namespaces );
    setNamespace( namespace );

    factory = new DefaultFactory( this );
    }
  
  /**
   * No factory is set here, because readSchema always assigns one.
   */
  public ComplexType( Namespaces namespaces, String namespace, String name, Element element ) 
    throws SchemaException
    {
    setNamespaces( namespaces );
    setNamespace( namespace );
    setName( name );
    
    if ( name != null )
      {
      // Default Java name derived from the namespace and local name; a class mapping attribute in
      // the schema overrides it inside readSchema.
      setJavaName( Mappings.getJavaName( namespace, name ));
      }
    
    // readSchema also resets the name from the element's name attribute, overwriting the one set
    // above.
    readSchema( element );
    }

  public String toString()
    {
    return "ComplexType( "+namespace+":"+name+" )";  //$NON-NLS-1$//$NON-NLS-2$
    }
  
  public Type getRuntimeType( Object object, Namespaces namespaces )
  	throws SchemaException 
  	{
  	// Uses the object's concrete class, so a subclass instance gets its own type and not this
  	// declared one; a null object throws here.
  	return getType( object.getClass() );
  	}
  
  /*
   * @see electric.xml.io.Type#getChildType()
   */
  public synchronized Type getChildType() 
    throws SchemaException
    {
    if ( resolvedChildType )
      {
      return childType;
      }
    
    resolvedChildType = true;
    
    // For example, class B extends A gets ComplexContent with base A, while class A, or an
    // interface whose superclass is null, gets a flat Sequence of its own elements.
    Class superclass = getJavaClass().getSuperclass();
    if ( (superclass != null) && !Object.class.equals( superclass ))
      {
      ComplexContent complexContent = new ComplexContent( this );
      childType = complexContent;

      complexContent.setBaseType( superclass );
      }
    else
      {
      Sequence sequence = new Sequence( this );
      childType = sequence;
      
      sequence.setElements( getJavaClass() );
      }

    return childType;
    }
  
  /**
   * Marks the child as resolved, so no reflection-based derivation replaces the value given here.
   */
  public void setChildType( Type childType )
    {
    this.childType = childType;
    this.resolvedChildType = true;
    }

  /**
   * @param attribute
   */
  public void addAttribute( SchemaAttribute attribute )
    {
    attributes = (SchemaAttribute[])ArrayUtil.addElement( attributes, attribute );    
    }

  /**
   * @return Returns the attributes.
   */
  public SchemaAttribute[] getAttributes()
    {
    return attributes;
    }

  public void writeJava( PrintWriter out ) 
    throws SchemaException
    {
    String fullClassName = getJavaName();

    String localName = fullClassName;
    // For example, a.b.Foo gives the line "package a.b;" and the class name Foo, and a name with
    // no package is used whole.
    String packageName = Strings.getJavaPackage( fullClassName );
    if ( packageName != null )
      {
      out.println( "package "+packageName+";\n" );  //$NON-NLS-1$
      localName = Strings.getLocalJavaName( fullClassName );
      }
    
    // declare class
    out.print( "public "+(isAbstract ? "abstract " : "")+"class "+localName );  //$NON-NLS-2$  //$NON-NLS-1$
    
    // declare base if necessary
    if ( getChildType() instanceof ComplexContent )
      {
      // Only ComplexContent contributes an extends clause, using the Java name of its base type.
      String baseClassName = ((ComplexContent)getChildType()).getBaseType().getJavaName();
      String baseClassPackage = Strings.getJavaPackage( baseClassName );
      // The base name is shortened only when it shares the generated class's package; for example,
      // a.b.Foo extending a.b.Bar prints "extends Bar", while a base c.Bar stays fully qualified.
      if ( (baseClassPackage != null) && baseClassPackage.equals( packageName ))
        {
        baseClassName = Strings.getLocalJavaName( baseClassName );
        }
      
      out.print( " extends "+baseClassName );
      }
    
    out.println( " implements java.io.Serializable" );  //$NON-NLS-1$
    out.println( "  {" );  //$NON-NLS-1$
    
    // The child and the attributes write the class members between the braces printed around them.
    if ( getChildType() != null )
      {
      getChildType().writeJava( out );
      }
    
    for( int i=0; i<attributes.length; i++ )
      {
      attributes[i].writeJava( out );
      }
    
    out.println( "  }" );  //$NON-NLS-1$
    }
  
  /*
   * add all names space resolved names used by type
   * @param list
   * @throws SchemaException
   */
  public void addDependencies( Vector list )
    throws SchemaException
    {
    // No base type is added here; ComplexContent adds its own base when it is the child.
    if ( getChildType() != null )
      {
      getChildType().addDependencies( list );
      }
    
    for( int i=0; i<attributes.length; i++ )
      {
      attributes[i].addDependencies( list );
      }
    }

  public void readSchema( Element root )
    throws SchemaException 
    {
    setName( root.getAttributeValue( "name" ));  //$NON-NLS-1$

    // Only the exact string "true" makes the type abstract; any other value, or a missing
    // attribute, leaves it concrete.
    isAbstract = "true".equals( root.getAttributeValue( "abstract" ));  //$NON-NLS-2$  //$NON-NLS-1$
    
    // A class mapping attribute in the custom namespace overrides the Java name derived in the
    // constructor.
    String javaName = root.getAttributeValue( "http://www.themindelectric.com/schema/", "class" ); //$NON-NLS-1$
    if ( javaName != null )
      {
      setJavaName( javaName );
      }
    
    // The factory is reassigned on every parse; the element constructor depends on this because it
    // sets no factory itself.
    String customFactory = root.getAttributeValue( "http://www.themindelectric.com/schema/", "factory" ); //$NON-NLS-1$
    if ( customFactory != null )
      {
      factory = new CustomFactory( this, customFactory );
      }
    else
      {
      factory = new DefaultFactory( this );
      }
    
    Elements elements = root.getElements();
    while( elements.hasMoreElements() )
      {
      Element child = elements.next();
      
      // When several content children are present, the last one becomes the child, attributes
      // accumulate, and any other element throws.
      if ( child.getName().equals( "sequence" ))  //$NON-NLS-1$
        {
        childType = new Sequence( this, child );
        }
      else if ( child.getName().equals( "all" ))  //$NON-NLS-1$
        {
        childType = new All( this, child );
        }
      else if ( child.getName().equals( "complexContent" ))  //$NON-NLS-1$
        {
        childType = new ComplexContent( this, child );
        }
      else if ( child.getName().equals( "simpleContent" ))  //$NON-NLS-1$
        {
        childType = new SimpleContent( this, child );
        }
      else if ( child.getName().equals( "attribute" ))  //$NON-NLS-1$
        {
        addAttribute( new SchemaAttribute( this, child ) );
        }
      else
        {
        throw new SchemaException( "<complexType> must currently be followed by <sequence>, <all>, <attribute>, <complexContent> or <simpleContent>" );  //$NON-NLS-1$
        }
      }
    
    // Settled even with no content children, which leaves childType null instead of deriving it
    // from the Java class.
    resolvedChildType = true;
    }

  public void writeSchema( Element parent ) 
    throws SchemaException
    {
    writeSchema( parent, false );
    }
  
  public void writeSchema( Element parent, boolean includeMappings ) 
    throws SchemaException
    {
    Element root = parent.addElement( "complexType" );  //$NON-NLS-1$
    
    if ( getName() != null )
      {
      root.setAttribute( "name", getName() );  //$NON-NLS-1$
      }
    
    if ( isAbstract )
      {
      root.setAttribute( "abstract", "true" );  //$NON-NLS-2$  //$NON-NLS-1$
      }
    
    if ( includeMappings )
      {
      // Records the Java class name on the element only when mappings are requested.
      root.setAttribute( "map:class", getJavaName() );  //$NON-NLS-1$
      }
    
    if ( getChildType() != null )
      {
      getChildType().writeSchema( root, includeMappings );
      }
    
    for ( int i=0; i<attributes.length; i++ )
      {
      attributes[i].writeSchema( root, includeMappings );
      }
    }
  
  public void writeObject( IWriter writer, Object javaObject ) 
    throws IOException
    {
    if ( getChildType() != null )
      {
      getChildType().writeObject( writer, javaObject );
      }

    for ( int i=0; i<attributes.length; i++ )
      {
      attributes[i].writeObject( writer, javaObject );
      }
    }

  public void readObject( IReader reader, Value javaValue ) 
    throws IOException
    {
    // For example, for B extends A the factory creates the B instance here, and A's readObject,
    // reached through ComplexContent, sees a non-null value and only fills in A's part.
    if ( javaValue.getObject() == null )
      {
      Object newInstance = factory.newInstance( reader );
      javaValue.setObject( newInstance );
      }
    
    if ( getChildType() != null )
      {
      getChildType().readObject( reader, javaValue );
      }
    
    for ( int i=0; i<attributes.length; i++ )
      {
      attributes[i].readObject( reader, javaValue );
      }
    }
}
