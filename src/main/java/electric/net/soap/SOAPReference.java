package electric.net.soap;

import electric.reference.IReference;
import electric.util.Context;
import electric.util.Value;
import electric.util.XURL;
import electric.wsdl.Operations;
import electric.wsdl.Service;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A SOAPReference is a reference to a SOAP service.
 */

public abstract class SOAPReference implements IReference
{
  /*
   * a set of XURL's (without paths) that are known to
   * support optimized SOAP.
   */

  private static final Hashtable optimizeableHosts = new Hashtable();

  /*
   * global switch for sending optimized soap messages.
   */
  
  private static boolean optimize = true;

  protected Operations operations;  // SOAP operations
  protected XURL endpoint;
  protected boolean optimizeable;
  protected boolean configured;

  /**
   * The first service's SOAP port operations are used if present; otherwise operations come from
   * SOAP bindings directly.
   */
  public SOAPReference( WSDL wsdl, XURL endpoint )
  {
    this.endpoint = endpoint;
    
    Enumeration services = wsdl.getServices();
    if ( services.hasMoreElements() )
    {
      Service service = (Service) services.nextElement();
      operations = service.getOperations( SOAPPort.class );
    }
    else
      operations = wsdl.getOperationsForBindingClass( SOAPBinding.class );
    
    // Set from hosts marked earlier; configured stays false until setOptimizeable is called.
    optimizeable = isOptimizeable();
  }

  /**
   * References with no WSDL leave operations null, so getWSDL returns null and invoking by method
   * throws NullPointerException.
   */
  public SOAPReference( XURL endpoint )
  {
    this.endpoint = endpoint;
    configured = true;
    optimizeable = false;
  }

  public WSDL getWSDL()
  {
    return operations == null ? null : operations.getWSDL();
  }

  public Value invoke( Method method, Object[] args, Context context ) throws Throwable
  {
    try
    {
      return invoke( (SOAPOperation) operations.getOperation( method ), args, context );
    }
    catch ( SOAPException e )
    {
      // Faults are rethrown as a type declared by the method where possible.
      throw e.forRethrow( method.getExceptionTypes() );
    }
  }

  public Value invoke( String method, Object[] args, Class[] types, Context context ) throws Throwable
  {
    return invoke( (SOAPOperation) operations.getOperation( method, types ), args, context );
  }

  public Value invoke( String method, String[] args, Context context ) throws Throwable
  {
    // Operations are matched by input count; each input string is converted using its parameter's
    // type, and an output parameter takes no string.
    SOAPOperation operation = (SOAPOperation) operations.getOperation( method, args.length );

    Object[] actuals = new Object[ operation.parameters.length ];
    for ( int i=0, j=0;i<actuals.length;i++ )
      actuals[ i ] = operation.parameters[ i ].valueOf( operation.parameters[ i ].isInput() ? args[ j++ ] : null );
    return invoke( operation, actuals, context );
  }

  private Value invoke( SOAPOperation operation, Object[] args, Context context ) throws SecurityException,  RemoteException 
  {
    // Optimization needs both the global switch and this endpoint's support.
    SOAPMessage request = new SOAPMessage( optimizeable && optimize, operation, args, context );
    SOAPMessage result = request.invoke( this );

    // A null reply, as from a one-way call, gives Value.NULL.
    return result == null ? Value.NULL : result.getResult();
  }

  /**
   * invoke this operation at the remote side of the connection
   */
   
  public abstract SOAPMessage invoke( SOAPMessage message ) throws SecurityException, RemoteException;

  /**
   * turn on/off soap message optimization.
   */

  public static void setOptimize( boolean truth )
  {
    optimize = truth;
  }
  
  public static boolean getOptimize()
  {
    return optimize;
  }
  
  public void setOptimizeable( boolean truth )
  {
    configured = true;
    optimizeable = truth;
    
    // Only true is recorded for the host; false affects this reference alone and never removes the
    // host entry.
    if ( truth )
      optimizeableHosts.put( endpoint.getHostXURL(), Boolean.TRUE );
  }
  
  public boolean isOptimizeable()
  {
    // see if this is already set
    
    return optimizeableHosts.get( endpoint.getHostXURL() ) != null;
  }
}
