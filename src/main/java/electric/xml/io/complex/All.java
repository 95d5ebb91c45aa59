package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * An xsd:all. Like a sequence, but the elements may come in any order; each is read by its name.
 */
public class All extends Type
{
    private Type                 parentType;
    private SchemaElement[]      elements;

    public All( ComplexType parentType, Element element )
        throws SchemaException
    {
        elements = new SchemaElement[0];

        this.parentType = parentType;

        setNamespaces( parentType.getNamespaces() );
        setNamespace( parentType.getNamespace() );

        readSchema( element );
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
     * An all is part of its parent type, so the Java class and name are the parent's.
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

    public void readSchema( Element allElement )
        throws SchemaException
    {
        Elements children = allElement.getElements();

        while ( children.hasMoreElements() )
        {
            Element child = children.next();

            if ( !child.getName().equals( "element" ) )
            {
                throw new SchemaException( "<all> currently only supports <element> children" );
            }

            elements = (SchemaElement[])ArrayUtil.addElement( elements, new SchemaElement( this, child ) );
        }
    }

    public void writeSchema( Element parentElement, boolean fullyQualifiedNames )
        throws SchemaException
    {
        Element element = parentElement.addElement( "all" );

        for( int i=0; i<elements.length; i++ )
        {
            elements[i].writeSchema( element, fullyQualifiedNames );
        }
    }

    /**
     * object -> xml
     */

    public void writeObject( IWriter writer, Object object )
        throws IOException
    {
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
        for( int i=0; i<elements.length; i++ )
        {
            elements[i].readObject( reader, object );
        }
    }
}
