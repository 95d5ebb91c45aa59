/*
 * Represents a named WSDL port type holding an ordered list of operations. It is either parsed
 * from each operation child of a portType element or created empty and filled through
 * addOperation. getTypes collects the types the operations use and then follows each type's own
 * dependencies recursively. It returns every reachable type once. writeWSDL writes the operations
 * back in the order they were added.
 */
package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PortType implements IQNamed
{
	private WSDL        wsdl;
	private String      namespace;
	private String      name;
	/**
	 * Starts empty; addOperation replaces it with the array returned by ArrayUtil.addElement,
	 * appending at the end.
	 */
	private Operation[] operations = new Operation[ 0 ];


	public PortType( WSDL wsdl , String namespace, Element portTypeElement )
	throws SchemaException, WSDLException
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		
		this.name = portTypeElement.getAttributeValue( "name" );
		if ( name == null )
		   throw new WSDLException( "<portType> is missing name attribute" );

		 
	    Elements opElements = portTypeElement.getElements( "operation" );
	    while( opElements.hasMoreElements() )
	    {
	        addOperation( new Operation(wsdl, opElements.next()) );
	    }
	}
	

	public PortType( WSDL wsdl , String namespace, String name )
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		this.name = name;
	}
    

    public String toString()
    {
        return "PortType( " + namespace + ":" + name + " )";
    }
    
	

	public WSDL getWSDL()
	{
		return wsdl;
	}
	

	public String getNamespace()
	{
		return namespace;
	}
	

	public String getName()
	{
		return name;
	}


	public Operation[] getOperations()
	{
		return operations;
	}


    public void addOperation( Operation op )
    {
        operations = (Operation[])ArrayUtil.addElement( operations, op );
    }


	public Enumeration getTypes()
    throws SchemaException
	{
		Vector types = new Vector();
		// Each operation appends the types it uses, so the Vector may contain duplicates.
		for( int i = 0; i < operations.length; i++ )
        {
            operations[ i ].addDependencies( types );
        }

		// Each type is mapped to itself, so the table acts as a set. The returned enumeration
		// therefore holds no duplicates, but in no defined order.
		Hashtable dependencies = new Hashtable();
		for( int i = 0; i < types.size(); i++ )
		{
			addDependencies( dependencies, (Type)types.elementAt( i ) );
		}
		
		
		return dependencies.elements();
	}


	/**
	 * A depth-first walk over type dependencies. Example: if A depends on B and B on A, A is
	 * stored, then B, then A is found and the walk returns.
	 */
	private void addDependencies( Hashtable dependencies, Type type )
	throws SchemaException
	{
		//already in type list?
		if ( dependencies.get( type ) != null )
		{	return;	}
		

		// Storing the type before recursing is what ends cycles; storing it afterwards would
		// recurse forever on the A–B example.
		dependencies.put( type, type );

		Vector dependencyList = new Vector();
		type.addDependencies( dependencyList );
		for( Enumeration dependents=dependencyList.elements(); dependents.hasMoreElements(); )
		{
			addDependencies( dependencies, (Type)dependents.nextElement() );	
		}
	}


	public void writeWSDL( Element parent )
	{
		Element portTypeElement = parent.addElement( "portType" );
		portTypeElement.setAttribute( "name", name );
		for( int i = 0; i < operations.length; i++ )
		{
			operations[ i ].writeWSDL( portTypeElement );	
		}
	}
}
