package electric.util.interceptor;

import electric.net.soap.ISOAPInterceptor;
import electric.net.soap.SOAPHeaderElement;
import electric.net.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * add the value of the thread context property specified by name as a header element to the SOAP message. 
 */
public class SendThreadContext implements ISOAPInterceptor
{
  private String  name;
  private boolean encoded;

public SendThreadContext( String name )
  {
  this( name, true );
  }

public SendThreadContext( String name, boolean encoded )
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
 * add the value of the thread context property specified by name as a header element to the given SOAP message.
 * If the given name doesn't exist, write a null value for the property
 */
public void intercept( SOAPMessage message )
  {
  // An unset property gives null, which is still written as a header.
  Object object = Context.thread().getProperty( name );    

  SOAPHeaderElement header = new SOAPHeaderElement( name );  
  // The one-argument constructor selects the encoded writer.
  IWriter writer = encoded ? header.getEncodedWriter() : header.getLiteralWriter();    
  
  try
    {
    writer.writeObject( object );
    }
  catch ( IOException e )
    {
    //store exception in message
    message.setException( e );      
    }    
    
  // The header is added even when writing failed and the exception was stored on the message.
  message.addHeader( header );
  }
}
