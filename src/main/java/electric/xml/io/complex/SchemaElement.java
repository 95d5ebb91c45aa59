/*
 * Models one XML Schema element declaration. It parses minOccurs, maxOccurs, nillable and the
 * element's type from a schema element and writes the declaration back out. It also moves values
 * between Java objects and XML through an accessor. Types are resolved lazily: getType defers to
 * the inherited typeQName/refQName lookup, then wraps a standard primitive type in a WrapperType
 * when the element is nillable. getJavaName and getJavaClass cache a result derived from that
 * type, in array form when maxOccurs exceeds 1. readSchema must run, or setAccessor be called,
 * before writeObject, readObject or writeJava, since they all go through the accessor.
 */
package electric.xml.io.complex;

import electric.util.Value;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.XPath;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.StringType;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;

public final class SchemaElement extends SchemaEntry
{
    /**
     * Occurrence bounds start at 1, the XML Schema default, so an element with no minOccurs or
     * maxOccurs attribute is a single required value; readSchema stores unbounded as
     * Integer.MAX_VALUE.
     */
    private int         minOccurs = 1;
    private int         maxOccurs = 1;
    private boolean     nillable;
    /**
     * Filled on the first call to getJavaName and getJavaClass and never cleared, so changing
     * maxOccurs or the type afterwards does not change them.
     */
    private String      javaName;
    private Class       javaClass;

    public SchemaElement( Namespaces namespaces, String namespace, String name, Type type )
    {
        super( namespaces, namespace, name, type );
    }
    
    /**
     * xml -> object
     */

    public SchemaElement( Namespaces namespaces, String namespace, Element element )
        throws SchemaException
    {
        super( namespaces, namespace );
        
        readSchema( element );
    }

    /**
     * member element
     */

    public SchemaElement( Type parentType, Element element )
        throws SchemaException
    {
        super( parentType );
        
        readSchema( element );
    }
    
    /**
     * local type
     */

    public SchemaElement( Type parentType, String name, Type type )
    {
        super( parentType );
        
        this.name = name;
        this.type = type;
        // Nillability here comes from the type rather than from a schema attribute: only
        // multi-reference types and strings may be written as nil.
        nillable = type.isMultiReference() || type instanceof StringType;
    }
 
    /**
     * classes
     * 
     */
    
    public SchemaElement( String name, Type type )
    {
        super( type.getNamespaces(), type.getNamespace() );
        
        this.name = name;
        this.type = type;
        nillable = type.isMultiReference() || type instanceof StringType;
    }
    
    public String toString()
    {
        return "SchemaElement( " + name + " )";
    }

    public boolean getNillable()
    {
        return nillable;
    }
    
    public void setNillable( boolean nillable )
    {
        this.nillable = nillable;
    }
    
    public int getMinOccurs()
    {
        return minOccurs;
    }

    public void setMinOccurs( int minOccurs )
    {
        this.minOccurs = minOccurs;
    }

    public int getMaxOccurs()
    {
        return maxOccurs;
    }
    
    public void setMaxOccurs( int maxOccurs )
    {
        this.maxOccurs = maxOccurs;
    }

    /**
     * Returns the cached type, or else resolves it through SchemaEntry.getType. Only when the
     * element is nillable and the type is standard with a primitive Java class is it replaced by a
     * WrapperType, so the Java side can hold null. For example, a nillable element of a standard
     * int type ends up typed as the Integer wrapper. The wrapper is what stays cached in the
     * field.
     */
    public synchronized Type getType()
        throws SchemaException
    {
        if ( type != null )
        {
            return type;
        }
        
        // this will lookup the type or ref QName
        //
        super.getType();
        
        if ( type.isStandard() )
        {
            if( nillable && type.getJavaClass().isPrimitive() )
            {                                                             
                type = new WrapperType( type, this );
            }
        }                                                           
    
        return type;
    }
    
    public synchronized String getJavaName()
        throws SchemaException
    {
        if ( javaName != null )
        {
            return javaName;
        }
        
        // Any maxOccurs above 1, including unbounded, gives an array name; a type whose Java name
        // is Foo yields Foo[].
        if ( maxOccurs > 1 )
        {
            javaName = getType().getJavaName()+ "[]";            
        }
        else
        {
            javaName = getType().getJavaName();            
        }
        
        return javaName;
    }

    public synchronized Class getJavaClass()
        throws SchemaException
    {
        if ( javaClass != null )
        {
            return javaClass;
        }
        
        javaClass = getType().getJavaClass();

        // The array class is obtained by creating a zero-length array of the component class and
        // taking its class, e.g. String becomes String[]. A null component class stays null, which
        // readObject turns into an IOException.
        if ( maxOccurs > 1 && javaClass != null )
        {
            javaClass = Array.newInstance( javaClass, 0 ).getClass();            
        }
        
        return javaClass;
    }
    
    public void writeJava( PrintWriter writer )                                         
        throws SchemaException                                                                        
    {                         
        // Delegates entirely to the accessor, so the accessor must already be set.
        accessor.writeJava( writer );
    }


    // read/write schema
    //

    public void readSchema( Element element )
        throws SchemaException
    {
        name = element.getAttributeValue( "name" );
        
        String minOccursValue = element.getAttributeValue( "minOccurs" );
        
        if ( minOccursValue != null )
        {
            // Integer.parseInt throws NumberFormatException on non-numeric text, and nothing here
            // catches it.
            minOccurs = Integer.parseInt( minOccursValue );
        }

        String maxOccursValue = element.getAttributeValue( "maxOccurs" );
        
        if ( maxOccursValue != null ) 
        {
            // The literal unbounded maps to Integer.MAX_VALUE, which writeSchema turns back into
            // unbounded.
            if ( maxOccursValue.equals( "unbounded" ) )
            {
                maxOccurs = Integer.MAX_VALUE;
            }
            else
            {
                maxOccurs = Integer.parseInt( maxOccursValue );                
            }
        }
        
        String nillableValue = element.getAttributeValue( "nillable" );

        // Only the lexical forms 1 and true set nillable; an absent attribute, 0, false or any
        // other text leaves it false.
        nillable = "1".equals( nillableValue ) || "true".equals( nillableValue );

        //  get/create the type
        //
        
        setType( element );
        
        // The accessor is created last because it takes the name read above to locate the value.
        accessor = new UnboundAccessor( this, name, element );
    }
    
    /**
     * Picks the type source in priority order: a type attribute, then a ref attribute, both turned
     * into qualified names and resolved later by getType. Otherwise a childless element gets the
     * Object type, and one with a complexType child gets an anonymous ComplexType built
     * immediately. Any other shape is rejected with a SchemaException.
     */
    private void setType( Element element )
        throws SchemaException
    {
        typeQName = element.getAttributeValue( "type" );
        
        if( typeQName != null )
        {
            typeQName = element.getQName( typeQName );
        }
        else
        {
            refQName = element.getAttributeValue( "ref" );
            
            if ( refQName != null )
            {
                refQName = element.getQName( refQName );
            }
            else
            {
                if ( !element.hasChildren() )
                {
                    type = namespaces.getTypeForJavaClass( Object.class );
                }
                else
                {
                    Element complexTypeElement = element.getElement( "complexType" );

                    if ( complexTypeElement != null )
                    {
                        type = new ComplexType( namespaces, namespace, null, complexTypeElement );
                    }
                    else
                    {
                        throw new SchemaException( "<element> currently must have type attribute, ref attribute or anonymous complex type" );
                    }
                }
            }
        }        
    }

    public void writeSchema( Element parentElement )
        throws SchemaException
    {
        writeSchema( parentElement, false );
    }
    
    public void writeSchema( Element parentElement, boolean fullyQualifiedNames )
        throws SchemaException
    {
        // Calls getType first, which may resolve and wrap the type as a side effect.
        Element element = parentElement.addElement( "element" );
        element.setAttribute( "name", name );
        
        Type type = getType();
        
        // Occurrence and nillable attributes are written only for a named type. minOccurs 1 and
        // maxOccurs 1 are omitted as defaults, e.g. maxOccurs 5 writes "5" and Integer.MAX_VALUE
        // writes unbounded.
        if ( type.getName() != null )
        {
            if ( minOccurs != 1 ) 
            {   
                element.setAttribute( "minOccurs", Integer.toString( minOccurs ) );
            }
    
            if ( maxOccurs == Integer.MAX_VALUE )
            {
                element.setAttribute( "maxOccurs", "unbounded" );
            }
            else if ( maxOccurs != 1 )
            {
                element.setAttribute( "maxOccurs", Integer.toString( maxOccurs ) );
            }

            if ( nillable )
            {
                element.setAttribute( "nillable", "true" );            
            }
        }
        
        // Accessor annotations are added only when fullyQualifiedNames is requested and an
        // accessor exists.
        if ( fullyQualifiedNames && accessor != null )
        {
            accessor.annotateSchema( element );
        }

        // A WrapperType is unwrapped so the schema names the base type rather than the wrapper;
        // the nillable attribute written above carries the nullability.
        if ( type instanceof WrapperType )
        {
            type = ((WrapperType)type).getBaseType();
        }
        
        // A named type is referenced by a type attribute, using a name relative to this element;
        // an anonymous type is written inline as a child.
        if ( type.getName() != null )
        {
            element.setAttribute( "type", type.getName( element ) );    
        }
        else
        {
            type.writeSchema( element );
        }
    }
    
    public void appendSchema( Element parentElement, boolean fullyQualifiedNames )
        throws SchemaException
    {
        // Reuses a schema child whose targetNamespace equals this element's namespace, so repeated
        // calls for one namespace share one schema element. A new one is created only when none
        // matches.
        Element schemaElement = parentElement.getElement( new XPath( "schema[@targetNamespace='" + getNamespace() + "']") );
        
        if ( schemaElement == null )
        {
            schemaElement = parentElement.addElement();
            
            // The new schema element takes the namespaces' version as its default namespace and
            // this element's namespace as its target.
            schemaElement.setNamespace( "", namespaces.getVersion() );
            schemaElement.setAttribute( "targetNamespace", getNamespace() );          
            schemaElement.setName( "schema" );
        }
        
        writeSchema( schemaElement, fullyQualifiedNames );
    }

    /**
     * object -> xml
     */

    public void writeObject( IWriter writer, Object object )
        throws IOException
    {
        try
        {
            Object value = accessor.get( object );
            
            // A null value writes nothing unless writeNil is set; then it is one nil element, also
            // where maxOccurs is above 1.
            if ( value == null )
            {
                if ( !writeNil )
                {
                    return;
                }
            }
             
            // A single-valued element, or a null to be written as nil, goes out as one element.
            // Otherwise the value is read as an array and each item becomes a sibling element with
            // the same name, so a three-item array yields three elements.
            if ( maxOccurs == 1 || value == null ) 
            {
                writer.writeObject( name, value, getType() );
            }
            else
            {
                int length = Array.getLength(value);
                Type type = getType();
                
                for( int i=0; i<length; i++ )
                {
                    Object item = Array.get( value, i );
                    
                    writer.writeObject( name, item, type );
                }            
            }
        }
        catch ( IOException e )
        {
            // IOExceptions pass through unchanged. Any other exception is logged when EXCEPTION
            // logging is on, then rethrown as an IOException carrying only its text.
            throw e;
        }    
        catch ( Exception e )
        {
            if ( Log.isLogging( EXCEPTION_EVENT ))
            {
                Log.log( EXCEPTION_EVENT, e );
            }
            throw new IOException( e.toString() );
        }    
    }


    /**
     * xml -> object
     */
    
    public void readObject( IReader reader, Value object )
        throws IOException
    {
        // skip if the reader already has a property with this name
        //
        if ( reader.getProperty( name ) != null )
        {
            return;            
        }

        try
        {   
            // With maxOccurs 1 the value is set only when a child of that name exists, so a
            // missing element leaves the target untouched.
            if ( maxOccurs == 1 )
            {
                IReader childReader = reader.getReader( name );
                
                if ( childReader != null )
                {
                    accessor.set( object, childReader.readValue( getType() ) );
                }

            }
            else
            {
                // Because maxOccurs exceeds 1, getJavaClass gives the array class here. Its
                // component type builds an array sized to the number of matching child readers.
                Class arrayClass = getJavaClass();
                        
                if ( arrayClass == null )
                {
                    throw new IOException( getType().getQName() + " has no mapping to a java class" );                            
                }
                
                IReader[] readers = reader.getReaders( name );
                
                Object array = Array.newInstance( arrayClass.getComponentType(), readers.length );
                
                Type type = getType();
                
                for ( int i=0; i<readers.length; i++ )
                {
                    // Items are read with readObject, while the single case uses readValue. The
                    // finished array is wrapped in a Value before it is handed to the accessor.
                    Object value = readers[i].readObject( type );                    
                    Array.set( array, i, value );
                }

                accessor.set( object, new Value( array ) );
            }                    
        }
        catch ( IOException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            if ( Log.isLogging( EXCEPTION_EVENT ))
            {
                Log.log( EXCEPTION_EVENT, e );
            }
            throw new IOException( e.toString() );
        }
    }
}
