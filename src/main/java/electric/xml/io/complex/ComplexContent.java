/*
 * Models the schema content form where a complex type extends a base type with its own particle
 * and attributes. It is filled in one of two ways: readSchema parses an extension element, or
 * ComplexType.getChildType creates it for a Java subclass and calls setBaseType with the
 * superclass. The base type is held as a qualified name and looked up in the namespaces registry
 * on first use. Writing and reading always handle the base type first, then this level's particle,
 * then its attributes, all against the same Java object.
 */
package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public final class ComplexContent extends Type implements ISchemaConstants
  {    
  /**
   * Owner that supplies the namespaces, Java class and Java name.
   */
  private ComplexType complexType;
  /**
   * Particle for this level only; it stays null when a parsed extension has no sequence.
   */
  private Type childType;
  private SchemaAttribute[] attributes = new SchemaAttribute[0];
  /**
   * Once true, getChildType returns childType unchanged, even when it is null.
   */
  private boolean resolvedChildType;
  
  /**
   * Cached base type; it is resolved lazily from baseQName unless setBaseType filled it first.
   */
  private Type baseType;
  private String baseQName;
  
  public ComplexContent( ComplexType complexType, Element root )
    throws SchemaException
    {
    // Runs the shared setup first so the owner and namespaces are in place before the extension is
    // parsed.
    this( complexType );
    readSchema( root );
    }
  
  public ComplexContent( ComplexType complexType )
    throws SchemaException
    {
    this.complexType = complexType;
    
    // Shares the owner's namespaces so that base names resolve in the same registry the owner
    // uses.
    setNamespaces( complexType.getNamespaces() );
    }
  
  /*
   * @see electric.xml.io.Type#getChildType()
   */
  public synchronized Type getChildType() 
    throws SchemaException
    {
    // The method is synchronized and guarded by this flag, so the sequence is built at most once.
    if ( resolvedChildType )
      {
      return childType;
      }
    
    // The flag and field are set before setElements runs, so if setElements throws, later calls
    // return the partly built sequence instead of retrying.
    resolvedChildType = true;
    
    Sequence sequence = new Sequence( this );
    childType = sequence;
    
    // The elements come from the owner's Java class, because this object has no class of its own.
    sequence.setElements( getJavaClass() );

    return childType;
    }

  public void addAttribute( SchemaAttribute attribute )
    {
    // Attributes keep the order in which they were added, and that order is used for schema
    // output, code generation, writing and reading.
    attributes = (SchemaAttribute[])ArrayUtil.addElement( attributes, attribute );    
    }

  public SchemaAttribute[] getAttributes()
    {
    // Returns the field itself, so changes a caller makes to the array show up here.
    return attributes;
    }
    
  public synchronized Type getBaseType()
    throws SchemaException
    {
    // A lookup that finds nothing leaves the field null, so the lookup is tried again on the next
    // call.
    if ( baseType == null )
      {
      baseType = namespaces.getTypeWithQName( baseQName );
      }
      
    return baseType;
    }
  
  public void setBaseType( Class javaClass ) 
    throws SchemaException
    {
    // Resolves by Java class instead of by name, which is the path used when the content comes
    // from a Java superclass and not from a schema.
    baseType = complexType.getNamespaces().getTypeForJavaClass( javaClass );  
    }
  
  /*
   * @see electric.xml.io.Type#addDependencies(java.util.Vector)
   */
  public void addDependencies( Vector dependencies )
    throws SchemaException
    {
    // The first call creates or caches the child, and the second call reuses it.
    if ( getChildType() != null )
      {
      getChildType().addDependencies( dependencies );
      }

    for( int i=0; i<attributes.length; i++ )
      {
      attributes[i].addDependencies( dependencies );
      }

    // The base type is added after the child and attribute dependencies, and it can be null if the
    // base name did not resolve.
    dependencies.addElement( getBaseType() );
    }

  /**
   * @param root
   * @throws SchemaException
   */
  public void readSchema( Element root ) 
    throws SchemaException
    {
    // Only the extension form is accepted, so a complexContent without an extension child is
    // rejected.
    Element extension = root.getElement( "extension" );
    
    if ( extension == null )
      {
      throw new SchemaException( "<complexContent> must currently be followed by <extension>" );
      }
    
    baseQName = extension.getAttributeValue( "base" );

    if ( baseQName == null )
      {
      throw new SchemaException( "<extension> must include base attribute" );
      }

    // Turns the prefixed base value into the qualified form that getTypeWithQName expects later.
    baseQName = extension.getQName( baseQName );

    Elements elements = extension.getElements();
    while( elements.hasMoreElements() )
      {
      Element child = elements.next();
      
      // A later sequence replaces an earlier one, and any other child element, annotations
      // included, throws.
      if ( child.getName().equals( "sequence" ) )
        {
        childType = new Sequence( this, child );
        }
      else if ( child.getName().equals( "attribute" ) )
        {
        addAttribute( new SchemaAttribute( this, child ) );
        }
      else
        {
        throw new SchemaException( "<extension> must currently be followed by <sequence> or <attribute>" );
        }
      }
    
    // Marks the particle as settled even when there was no sequence, so getChildType never builds
    // one from the Java class for parsed content.
    resolvedChildType = true;
    }
  
  public void writeSchema( Element parent, boolean includeMappings ) 
    throws SchemaException
    {
    Element complexContentElement = parent.addElement( "complexContent" );
    
    Element extension = complexContentElement.addElement( "extension" );
    // getName is asked relative to the extension element, so the base name is written in a form
    // that element can resolve.
    extension.setAttribute( "base", getBaseType().getName( extension ));
    
    if ( getChildType() != null )
      {
      getChildType().writeSchema( extension, includeMappings );
      }

    for( int i=0; i<attributes.length; i++ )
      {
      attributes[i].writeSchema( extension, includeMappings );
      }
    }
  
  /*
   * @see electric.xml.io.Type#getJavaClass()
   */
  public Class getJavaClass()
    throws SchemaException
    {
    return complexType.getJavaClass();
    }

  /*
   * @see electric.xml.io.Type#getJavaName()
   */
  public String getJavaName()
    throws SchemaException
    {
    return complexType.getJavaName();
    }

  public void writeJava( PrintWriter writer )
    throws SchemaException
    {
    if ( getChildType() != null )
      {
      getChildType().writeJava( writer );
      }
    
    for( int i=0; i<attributes.length; i++ )
      {
      attributes[i].writeJava( writer );
      }
    }
  
  public void writeObject( IWriter writer, Object javaObject ) 
    throws IOException
    {
    // The base content comes first, and readObject keeps the same order so that reading consumes
    // what writing produced.
    getBaseType().writeObject( writer, javaObject );

    if ( getChildType() != null )
      {
      getChildType().writeObject( writer, javaObject );
      }
    
    for( int i=0; i<attributes.length; i++ )
      {
      attributes[i].writeObject( writer, javaObject );
      }
    }
  
  public void readObject( IReader reader, Value javaObject )
    throws IOException
    {
    // Passes the same Value along, so a base ComplexType finds the object already created and only
    // fills in its own part.
    getBaseType().readObject( reader, javaObject );
    
    if ( getChildType() != null )
      {
      getChildType().readObject( reader, javaObject );
      }
    
    for( int i=0; i<attributes.length; i++ )
      {
      attributes[i].readObject( reader, javaObject );
      }
    }
  }
