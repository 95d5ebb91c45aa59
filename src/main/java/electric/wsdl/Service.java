/*
 * Represents a WSDL service: its name, documentation and ports. The parsing constructor reads the
 * service element and lets the WSDL create each port. The other constructor takes the name from
 * the WSDL itself. getOperations collects, for a given port class, the operations of the bindings
 * of every matching port, and caches the result per class. writeWSDL emits the service, its
 * documentation and each port in insertion order.
 */
package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

import java.util.Hashtable;

public final class Service implements IQNamed
{
    private WSDL      wsdl;
    private String    namespace;
    private String    name;
   private String    documentation;
    /**
     * Grows through addPort, in the order ports are added.
     */
    private Port[] ports = new Port[0];
   /**
    * Cache from port class to Operations. An entry stays as first computed, so ports added
    * afterwards are not reflected in it.
    */
   private Hashtable portClassToOperations = new Hashtable();
    private Hashtable nameToOperations = null;
	private Hashtable methodToOperation = new Hashtable();
    

    public Service( WSDL wsdl, String namespace, Element element )
    throws SchemaException, WSDLException
    {
        this.wsdl = wsdl;
        this.namespace = namespace;
        
       this.name = element.getAttributeValue( "name" );
        if ( name == null )
            throw new WSDLException( "<service> is missing name attribute" );
        
        documentation = element.getTextString( "documentation" );
        Elements portElements = element.getElements( "port" );
        while( portElements.hasMoreElements() )
        {
            // Port creation is delegated to the WSDL, so the WSDL decides which Port class is
            // built.
            Port port = wsdl.newPort( this, portElements.next() );
            addPort( port );
        }
    }
    

    public Service( WSDL wsdl, String namespace, String description )
    {
        this.wsdl = wsdl;
        this.namespace = namespace;
        // Named after the WSDL rather than taken from a service element.
        this.name = wsdl.getName();
        this.documentation = description;
    }


    public String toString()
    {
        return "Service( " + namespace + ":" + name + " )";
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
    
    
   public String getDocumentation()
    {
       return documentation;
    }
    

    public void addPort( Port port )
    {
        ports = (Port[])ArrayUtil.addElement( ports, port );
    }
    
    
    public Port[] getPorts()
    {
        return ports;
    }


   /**
    * Synchronized so that concurrent callers build and store a single entry per port class.
    */
   public synchronized Operations getOperations( Class portClass )
    {
         Operations operations = (Operations)portClassToOperations.get( portClass );
         if ( operations != null )
         {
            return operations;
        }
        
        operations = new Operations( wsdl );

       for ( int i=0; i<ports.length; i++ )
        {   
           // Example: passing Port.class matches every port, while a Port subclass matches only
           // ports of that subclass or below.
           if ( portClass.isAssignableFrom(ports[i].getClass()) )
           {
               // For a plain Binding this adds nothing, because its getOperations returns an empty
               // array.
               operations.addOperations( ports[i].getBinding().getOperations() );
            }
        }
        
        portClassToOperations.put( portClass, operations );
        
        return operations;
    }


    public void writeWSDL( Element parent )
    {
        Element serviceElement = parent.addElement( "service" );
       serviceElement.setAttribute( "name", name );
        
       if ( documentation != null )
       {
           serviceElement.addElement( "documentation" ).setText( documentation );   
       }
        for ( int i=0; i<ports.length; i++ )
        {
            ports[i].writeWSDL( serviceElement );
        }
    }
}
