/*
 * Presents a primitive-valued type under its wrapper class (int as Integer) so a nillable value
 * can be null on the Java side. Reading, writing and type output pass through to the base type.
 * setBaseType derives the wrapper class, a type name taken from that class's name and a fixed
 * wrapper namespace. The type's schema form is produced by the SchemaElement it holds.
 */
package electric.xml.io.complex;

import electric.util.Strings;
import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class WrapperType extends Type
{
    private Type            baseType;
    private SchemaElement   schemaElement;
        
    /**
     * base type will be converted to a wrapper type (ie. int becomes Integer)
     */

    public WrapperType( Type baseType )
        throws SchemaException
    {
        setInhibit( true );
        setBaseType( baseType );
        // This form builds its own nillable SchemaElement from the namespaces, namespace and name
        // that setBaseType has just set, so that call must come first.
        schemaElement = new SchemaElement( getNamespaces(), getNamespace(), getName(), this );
        schemaElement.setNillable( true );
    }

    /**
     * base type will be converted to a wrapper type (ie. int becomes Integer)
     */    
    public WrapperType( Type baseType, SchemaElement schemaElement )
        throws SchemaException
    {
        setInhibit( true );
        setBaseType( baseType );
        this.schemaElement = schemaElement;
    }

    public String toString()
    {
        return "WrapperType( "+ baseType +" )";
    }
    
    private void setBaseType( Type baseType )
        throws SchemaException
    {
        this.baseType = baseType;
        // With the int-to-Integer mapping described above, the Java class becomes Integer and the
        // name is taken from the end of its class name after the last dot.
        Class javaClass = Reflect.getWrapperClass( baseType.getJavaClass() );

        setNamespaces( baseType.getNamespaces() );
        setNamespace( "http://www.vendor.example/wrappers/" );
        setName( Strings.tail(javaClass.getName(), '.' ) );
        setJavaClass( javaClass );                
    }

    public Type getBaseType()
    {
        return baseType;
    }
    
    public boolean isMultiReference()
    {
        return baseType.isMultiReference();
    }
    
// *** io stuff    
    
    public boolean useSchemaElement()
    {
        return true;
    }

    public SchemaElement getSchemaElement()
        throws SchemaException
    {
        return schemaElement;
    }
    
    public void writeSchema( Element element )
        throws SchemaException
    {
        // Schema output is delegated to the element, which unwraps this type and writes the base
        // type's name.
        schemaElement.writeSchema( element );
    }

    public void writeType( IWriter writer )
        throws IOException
    {
        // Type information written is the base type's, not the wrapper's.
        writer.writeType( getBaseType() );
    }        

    public void writeObject( IWriter writer, Object object )
        throws IOException
    {
        // Values go straight to the base type; the wrapper changes only the Java class and the
        // schema naming.
        baseType.writeObject( writer, object );
    }        

    public void readObject( IReader reader, Value value )
        throws IOException
    {
        baseType.readObject( reader, value );
    }
}
