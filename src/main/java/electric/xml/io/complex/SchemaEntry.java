/*
 * Holds the state that schema entries such as SchemaElement share: namespaces, namespace, local
 * name, and a type given either directly or as a pending type or ref qualified name. It also holds
 * the accessor that reaches the Java value and the writeNil flag. getType resolves the pending
 * name on first use and caches the result. The IAccessible methods let an accessor learn the
 * entry's type and the Java class that holds the value.
 */
package electric.xml.io.complex;

import electric.util.IQNamed;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.accessors.Accessor;
import electric.xml.io.accessors.IAccessible;
import electric.xml.io.schema.SchemaException;

import java.util.Vector;

public abstract class SchemaEntry
    implements IQNamed, IAccessible
{
    /**
     * Log event code that subclasses use when wrapping unexpected exceptions.
     */
    protected static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

    protected Namespaces        namespaces;
    protected String            namespace;
    protected String            name;
    protected String            typeQName;
    protected String            refQName;
    protected Type              type;
    /**
     * Set only by the Type constructor; getAccessibleJavaClass reads it.
     */
    protected Type              parentType;
    protected Accessor          accessor;
    protected boolean           writeNil;
    
    public SchemaEntry( Namespaces namespaces, String namespace, String name, Type type )
    {
        this.namespaces = namespaces;
        this.namespace  = namespace;
        this.name       = name;
        this.type       = type;
    }
    
    public SchemaEntry( Namespaces namespaces, String namespace )
    {
        this.namespaces = namespaces;
        this.namespace  = namespace;
    }

    public SchemaEntry( Type parentType )
    {
        this.parentType = parentType;
        namespace       = parentType.getNamespace();
        namespaces      = parentType.getNamespaces();
    }

    // properties
    //
    
    public String getNamespace()
    {
        return namespace;
    }

    public String getName()
    {
        return name;
    }

    public String getName( Element element )
    {
        return Type.getName( namespace, name, element );
    }

    /**
     * by default, this will lookup the typeQName or refQName
     */

    public synchronized Type getType()
        throws SchemaException
    {
        if ( type != null )
        {
            return type;
        }
        
        if ( typeQName != null )
        {
            type = namespaces.getTypeWithQName( typeQName );
        }
        else
        {
            if ( refQName != null )
            {
                IQNamed item = namespaces.getItem( refQName, Object.class );
                
                if ( item instanceof SchemaEntry )
                {
                    type = ((SchemaEntry) item).getType();                
                }
                else if ( item instanceof Type )
                {
                    type = (Type)item;
                }
            }
        }
        
        return type;
    }

    public abstract String getJavaName()
        throws SchemaException;

    public abstract Class getJavaClass()
        throws SchemaException;
    
    // IAccessible
    //
    
    public Type getAccessibleType() 
    {
        return type;
    }
        
    /**
     * The class that holds the value is the parent type's Java class, not this entry's own.
     */
    public Class getAccessibleJavaClass() 
        throws SchemaException 
    {
        return parentType.getJavaClass();
    }
    
    public String getAccessibleJavaName() 
        throws SchemaException 
    {
        return getJavaName();
    }
        

    /**
     * Adds only this entry's resolved type; duplicates are not filtered here.
     */
    public void addDependencies( Vector dependencies )
        throws SchemaException
    {
        dependencies.addElement( getType() );
    }    
    
    public void setAccessor( Accessor accessor )
    {
        this.accessor = accessor;
    }

    public void setWriteNil( boolean writeNil )
    {
        this.writeNil = writeNil;
    }
    
    public boolean getWriteNil()
    {
        return writeNil;
    }
}
