package electric.util.interceptor;

import electric.net.soap.ISOAPInterceptor;
import electric.net.soap.SOAPHeaderElement;
import electric.net.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.io.IReader;

import java.io.IOException;

/**
 * Inits the thread context for the current thread by reading the given header from the input SOAP message
 */
public class ReceiveThreadContext implements ISOAPInterceptor
{
  private String  name;
  private boolean encoded;

public ReceiveThreadContext( String name )
  {
  this( name, true );
  }

public ReceiveThreadContext( String name, boolean encoded )
  {
  this.name    = name;
  this.encoded = encoded;
  }

public String getName()
  {
  return name;
  }

public void setName( String name )
  {
  this.name = name;
  }

public boolean getEncoded()
  {
  return encoded;
  }

public void setEncoded( boolean encoded )
  {
  this.encoded = encoded;
  }

/**
 * intecepts the given SOAP message and replaces or adds the property specified by name in the current
 * thread context property array with the value read from the header element specified by the name
 */
public void intercept( SOAPMessage message )
  {
  // A missing header sets the property to null, so a value from an earlier message on this thread
  // does not carry over.
  SOAPHeaderElement header = message.getHeader( name );    

  if ( header == null )
    Context.thread().setProperty( name, null );
  else
    {  
    // The one-argument constructor selects the encoded reader.
    IReader reader = encoded ? header.getEncodedReader() : header.getLiteralReader();
  
    try
      {  
      Object object = reader.readObject();    
      Context.thread().setProperty( name, object );
      }
    catch ( IOException e )
      {
      // A read failure is stored on the message, not thrown, and the thread property keeps its
      // previous value.
      message.setException( e );
      } 
    }    
  }
}
