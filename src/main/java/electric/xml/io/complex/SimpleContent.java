/*
 * Represents a complex type whose content is a simple value plus attributes, parsed from a
 * simpleContent/extension pair. The extension's base attribute names the value type, and each
 * attribute child becomes a SchemaAttribute. The value lives in a field named value on the owning
 * complex type's Java class, reached through a FieldAccessor. writeJava emits that field and then
 * the attributes' declarations. The base type is looked up by qualified name on first use and
 * cached.
 */
package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.Accessor;
import electric.xml.io.accessors.FieldAccessor;
import electric.xml.io.accessors.IAccessible;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public final class SimpleContent extends Type
    implements ISchemaConstants, IAccessible
{    
    private ComplexType         complexType;
    private SchemaAttribute[]   attributes;
    private Type                baseType;
    private String              baseQName;
    private Accessor            accessor;
 
    public SimpleContent( ComplexType complexType, Element schemaElement )
        throws SchemaException
    {
        attributes = new SchemaAttribute[0];
        this.complexType = complexType;
        setNamespaces( complexType.getNamespaces() );
        
        readSchema( schemaElement );
        
        // Created after readSchema, and it always targets a field literally named value, matching
        // what writeJava generates.
        accessor = new FieldAccessor( this, "value" );
    }

    /**
     * Resolves baseQName through namespaces on first call and caches it; a lookup that yields null
     * is retried on the next call.
     */
    public synchronized Type getBaseType()
        throws SchemaException
    {
        if ( baseType == null )
        {
            baseType = namespaces.getTypeWithQName( baseQName ); 
        }
        
        return baseType;        
    }    
    
    public void addAttribute( SchemaAttribute attribute )
    {
        attributes = (SchemaAttribute[])ArrayUtil.addElement( attributes, attribute );
    }

    public SchemaAttribute[] getAttributes()
    {
        return attributes;
    }
    
    public void addDependencies( Vector dependencies )
        throws SchemaException
    {
        for( int i=0; i<attributes.length; i++ )
        {
            attributes[i].addDependencies( dependencies );
        }
        
        // Attribute dependencies are added first, then the base type.
        dependencies.addElement( getBaseType() );
    }
    
    public void readSchema( Element schemaElement )
        throws SchemaException
    {
        Element extension = schemaElement.getElement( "extension" );

        // Without an extension child, for example a restriction, the schema is rejected.
        if ( extension == null )
        {
            throw new SchemaException( "<simpleContent> must currently be followed by <extension>" );                
        }
        
        // get the base type
        //
        baseQName = extension.getAttributeValue( "base" );
        
        if( baseQName == null )
        {
            throw new SchemaException( "<extension> must include base attribute" );  
        }

        baseQName = extension.getQName( baseQName );
 
        // get the attributes
        //
        
        Elements children = extension.getElements();

        while ( children.hasMoreElements() )
        {
            Element child = children.next();
            
            // Every child of the extension must be an attribute; the first that is not aborts
            // parsing, and attributes added before it stay.
            if ( !child.getName().equals( "attribute" ) )
            {
                throw new SchemaException( "<extension> must currently be followed by <attribute>" );
            }
            
            addAttribute( new SchemaAttribute( this, child ) );
        }
    }   

    
    public void writeSchema( Element parentElement, boolean fullyQualifiedNames )
        throws SchemaException
    {
        Element simpleContent = parentElement.addElement( "simpleContent" );

        Element extension = simpleContent.addElement( "extension" );
        extension.setAttribute( "base", getBaseType().getName( extension ) );

        for( int i=0; i<attributes.length; i++ )
        {
            attributes[i].writeSchema( extension, fullyQualifiedNames );
        }        
    }

    public Class getJavaClass()
        throws SchemaException 
    {
        return complexType.getJavaClass();
    }

    public String getJavaName()
        throws SchemaException 
    {
        return complexType.getJavaName();
    }

    public void writeJava( PrintWriter writer )
        throws SchemaException
    {
        // Generated source declares a public field named value of the base type's Java type, e.g.
        // public String value; when the base maps to String.
        writer.println( "  public "+ getBaseType().getJavaName() +" value;" );
        
        for( int i=0; i<attributes.length; i++ )
        {
            attributes[i].writeJava( writer );
        }        
    }

    // IAccessible interface
    //

    public Class getAccessibleJavaClass()
        throws SchemaException
    {
        return complexType.getJavaClass();
    }

    public String getAccessibleJavaName()
        throws SchemaException
    {
        return complexType.getJavaName();
    }

    /**
     * Returns the cached base type, which is null until getBaseType has run.
     */
    public Type getAccessibleType()
    {
        return baseType;
    }    
 
    // object -> xml
    //
        
    public void writeObject( IWriter writer, Object object )
        throws IOException
    {
        try
        {
            Object value = accessor.get( object );
          
            // A null value writes no content, but the attributes are still written.
            if ( value != null )
            {
                writer.writeObject( value, getBaseType() );
            }

            for( int i=0; i<attributes.length; i++ )
            {
                attributes[i].writeObject( writer, object );
            }                
        }
        catch ( IOException e )
        {
            throw e;
        }    
        catch ( Exception e )
        {
            // Unlike SchemaElement, nothing is logged; non-IO exceptions are rethrown as an
            // IOException with only their text.
            throw new IOException( e.toString() );
        }    
    
    }

    // xml -> object
    //

    public void readObject( IReader reader, Value object )
        throws IOException
    {
        try
        {
            // The content is read as a Value of the base type and set first, then each attribute
            // reads into the same object.
            accessor.set( object, reader.readValue( getBaseType() ) );
            
            for( int i=0; i<attributes.length; i++ )
            {
                attributes[i].readObject( reader, object );
            }                
        }
        catch ( IOException e )
        {
            throw e;
        }    
        catch ( Exception e )
        {
            throw new IOException( e.toString() );
        }    
    }
}
