/*
 * Represents an ordered group of schema elements, the content model of a parent type. The list is
 * built either by parsing a sequence schema element or by reflecting over a Java class. Reflection
 * uses private fields through setAccessible when the platform allows it and directFieldAccess is
 * on; otherwise it uses bean properties and public fields. Schema writing, Java generation,
 * dependency collection and object reading and writing all loop over the elements in list order,
 * so insertion order is XML order. The two static flags are set from system properties once, in
 * the static initializer, and apply to every instance.
 */
package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Value;
import electric.util.reflect.BeanField;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.FieldAccessor;
import electric.xml.io.accessors.PropertyAccessor;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

public class Sequence extends Type
{
    /**
     * Both flags default to true. The setters change them for every Sequence built afterwards.
     */
    private static boolean directFieldAccess = true;
    private static boolean propertySuppression = true;

    private Type                 parentType;
    /**
     * Starts empty rather than null, so the loops below need no null check.
     */
    private SchemaElement[]      elements;
    
    static
    {
        initDirectFieldAccess();
        initPropertySuppression();
    }

    public Sequence( Type parentType )
    {
        elements = new SchemaElement[0];

        this.parentType = parentType;
        
        setNamespaces( parentType.getNamespaces() );
        setNamespace( parentType.getNamespace() );
    }

    public Sequence( Type parentType, Element element )
        throws SchemaException
    {
        elements = new SchemaElement[0];

        this.parentType = parentType;
        
        setNamespaces( parentType.getNamespaces() );
        setNamespace( parentType.getNamespace() );
    
        readSchema( element );
    }

    public void addElement( SchemaElement element )
    {
        // Appends at the end, keeping the order in which elements were declared or reflected.
        elements = (SchemaElement[])ArrayUtil.addElement( elements, element );
    }

    public SchemaElement[] getElements()
    {
        return elements;
    }

    /**
     * Chooses the reflection strategy on each call; either way the new elements are appended to
     * those already present.
     */
    public void setElements( Class javaClass )
        throws SchemaException
    {
        if ( Reflect.canSetAccessible() && getDirectFieldAccess() )
        {
            setChildTypePrivate( javaClass );
        }
        else
        {
            setChildTypePublic( javaClass );
        }
    }    
    
    private void setChildTypePrivate( Class javaClass )
        throws SchemaException
    {
        // getDeclaredFields covers only fields declared by this class, not inherited ones, so
        // superclass state does not become elements.
        Field[] fields = javaClass.getDeclaredFields();
        
        // Done once for the whole array, so FieldAccessor can read and write non-public fields.
        // Where it is refused, as for a class whose module does not open its package, the public
        // members are used, as without setAccessible.
        try
        {
            AccessibleObject.setAccessible( fields, true );
        }
        catch ( RuntimeException exception )
        {
            setChildTypePublic( javaClass );

            return;
        }

        for (int i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
                
            int modifiers = field.getModifiers();

            // Static, transient and final fields are skipped, leaving per-instance, assignable
            // state. Each kept field gets its schema type from the field's Java type and a
            // FieldAccessor by field name.
            if ( Modifier.isStatic( modifiers ) )
            {
                continue;
            }

            if( Modifier.isTransient( modifiers ) )
            {                            
                continue;
            }                        

            if( Modifier.isFinal( modifiers ) )
            {
                continue;                        
            }
                                        
            Type type = namespaces.getTypeForJavaClass( field.getType() );

            SchemaElement schemaElement = new SchemaElement( this, field.getName(), type );

            schemaElement.setAccessor( new FieldAccessor( schemaElement, field.getName() ) );
            
            addElement( schemaElement );
        }
    }

    /**
     * Bean properties are used only when the class declares no fields or propertySuppression is
     * off. Take a class with one private field count and getCount/setCount, with suppression on:
     * fields.length is 1, so properties are skipped, and the private field is then skipped too,
     * giving no elements. Property names are remembered so a public field of the same name is not
     * added twice.
     */
    private void setChildTypePublic( Class javaClass )
        throws SchemaException
    {
        Vector properties = new Vector();
        
        Field[] fields = javaClass.getDeclaredFields();
        
        if ( fields.length == 0 || !propertySuppression )
        {            
            BeanField[] beanFields = BeanField.getBeanFields( javaClass );
            
            for (int i = 0; i < beanFields.length; i++)
            {
                BeanField field = beanFields[i];
                
                properties.addElement( field.name );
                        
                Type type = namespaces.getTypeForJavaClass( field.type );
    
                SchemaElement schemaElement = new SchemaElement( this, field.name, type );
                
                schemaElement.setAccessor( new PropertyAccessor( schemaElement, schemaElement.getName(), field ) );
                
                addElement( schemaElement );
            }
        }        
        
        for (int i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
            
            // skip fields already added as properties
            if ( properties.contains( field.getName() ) )
            {
                continue;
            }

            int modifiers = field.getModifiers();
            
            if ( Modifier.isStatic( modifiers ) )
            {
                continue;
            }
            
            if( Modifier.isTransient( modifiers ) )
            {                            
                continue;
            }                        
            
            if( Modifier.isFinal( modifiers ) )
            {
                continue;                        
            }
                                        
            // Without setAccessible, only public fields can be read and written, so non-public
            // ones are skipped.
            if( !Modifier.isPublic( modifiers ) )
            {
                continue;
            }
            
            Type type = namespaces.getTypeForJavaClass( field.getType() );

            SchemaElement schemaElement = new SchemaElement( this, field.getName(), type );

            schemaElement.setAccessor( new FieldAccessor( schemaElement, field.getName() ) );
            
            addElement( schemaElement );
        }
    }        

    /**
     * properties 
     */
    
    public static void setDirectFieldAccess( boolean directAccess )
    {
        directFieldAccess = directAccess;
    }
        
    public static boolean getDirectFieldAccess()
    {
        return directFieldAccess;
    }
    
    private static void initDirectFieldAccess()
    {
        String value = Context.getSystemProperty( "electric.xml.io.directFieldAccess" );
        
        // Only false or no, in any case, disables it; an unset property or any other value keeps
        // the default true.
        if ( "false".equalsIgnoreCase( value ) || "no".equalsIgnoreCase( value ) )
        {
            setDirectFieldAccess( false );
        }
    }
        
    public static void setPropertySuppression( boolean suppressProperties )
    {
        propertySuppression = suppressProperties;
    }
        
    public static boolean getPropertySuppression()
    {
        return propertySuppression;
    }
    
    private static void initPropertySuppression()
    {
        String value = Context.getSystemProperty( "electric.xml.io.propertySuppression" );
        
        // Same rule as for directFieldAccess: only false or no, ignoring case, turns suppression
        // off.
        if ( "false".equalsIgnoreCase( value ) || "no".equalsIgnoreCase( value ) )
        {
            setPropertySuppression( false );
        }
    }

    public void addDependencies( Vector dependencies )
        throws SchemaException
    {
        for( int i=0; i<elements.length; i++ )
        {
            elements[i].addDependencies( dependencies );
        }        
    }
    
    public void writeJava( PrintWriter writer )
        throws SchemaException
    {
        for( int i=0; i<elements.length; i++ )
        {
            elements[i].writeJava( writer );
        }              
    }

    /**
     * A sequence has no class of its own, so it reports its parent type's Java class and name.
     */
    public Class getJavaClass()
        throws SchemaException
    {
        return parentType.getJavaClass();
    }

    public String getJavaName()
        throws SchemaException
    {
        return parentType.getJavaName();
    }

    /**
     * Each child must be an element declaration, which is turned into a SchemaElement with this
     * sequence as parent. The first other child aborts with a SchemaException, and elements added
     * before it stay in the list.
     */
    public void readSchema( Element sequenceElement )
        throws SchemaException
    {
        Elements children = sequenceElement.getElements();
        
        while ( children.hasMoreElements() )
        {
            Element child = children.next();

            if ( !child.getName().equals( "element" ) )
            {
                throw new SchemaException( "<sequence> currently only supports <element> children" );
            }
                
            addElement( new SchemaElement( this, child ) );
        }                
    }

    public void writeSchema( Element parentElement, boolean fullyQualifiedNames )
        throws SchemaException
    {
        // An empty sequence writes nothing, not an empty sequence element.
        if( elements.length > 0 )
        {
            Element element = parentElement.addElement( "sequence" );
                    
            for( int i=0; i<elements.length; i++ )
            {
                elements[i].writeSchema( element, fullyQualifiedNames );
            }              
        }
    }
    
    /**
     * object -> xml
     */

    public void writeObject( IWriter writer, Object object )
        throws IOException
    {
        // Each element writes its own value, fetched through its accessor from the same object, in
        // list order.
        for( int i=0; i<elements.length; i++ )
        {
            elements[i].writeObject( writer, object );
        }              
    }

    /**
     * xml -> object
     */
    
    public void readObject( IReader reader, Value object )
        throws IOException
    {
        // Each element reads into the same target Value in list order; a SchemaElement skips
        // itself when the reader already has a property of its name.
        for( int i=0; i<elements.length; i++ )
        {
            elements[i].readObject( reader, object );
        }              
    }
}
