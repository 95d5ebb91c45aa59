package electric.net.soap;

import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;

/**********************************************************************
* Exception for SOAP faults
*/


public class SOAPException extends RemoteException
  implements ISchemaConstants
{

  /*********************************************************************
   * SOAP Fault codes
   */
  public static final String CLIENT = "Client";
  public static final String SERVER = "Server";
  public static final String MUST_UNDERSTAND = "MustUnderstand";

  private static final long EXCEPTION_EVENT = Log.getCode("EXCEPTION");
  private static final Class[] ONE_STRING = new Class[] { String.class };
  private static final Object[] NO_OBJECTS = new Object[0];

  protected String code;
  protected String actor;
  protected Element detail;
  protected Throwable cause;
  protected boolean autoRethrow = true;

  /*****************************************************************************
  * Construct SOAPException with the specifed fault message
  */
  public SOAPException( String message )
  {
    this( message, SERVER, (String)null, (Element)null );
  }


  /*****************************************************************************
   * Construct SOAPException with the fault message and code.
   *
   * @param code   the SOAP fault code which should be one of the following: <br>
   * <blockquote>
   * <ul>
   * <li>Client		- signifies that the message was incorrectly formed or did not contain the appropriate information. </li>
   * <li>Server		- signifies that the message could not be processed for reasons not directly attributable to the contents of the message itself but rather to the processing of the message. For example, processing could include communicating with an upstream Service which did not respond. The message may succeed at a later point in time. </li>
   * <li>MustUnderstand	- signifies that an immediate child element of the SOAP Header element, with a mustUnderstand attribute set to 1, was not understood </li>
   * </ul>
   * </blockquote>
   *******************************************************************************************/
  public SOAPException( String message, String code )
  {
    this( message, code, (String)null, (Element)null );
  }


  /*****************************************************************************************
  * Construct fault with the specifed fault code and unparsed XML detail.
  * @param code  the SOAP fault code which should be one of the following: <br>
  * <blockquote>
  * <ul>
  * <li>Client </li>
  * <li>Server </li>
  * <li>MustUnderstand</li>
  * </ul>
  * </blockquote>
  * @param detail detail XML
  */
  public SOAPException( String message, String code, String actor, String detail )
  {
    super( message );
    this.code = code;
    this.actor = actor;

    try{
      this.detail = new Document( detail ).getRoot();
    }
    catch( ParseException e ){
      e.printStackTrace();
    }

    if ( Log.isLogging( EXCEPTION_EVENT ) )
      Log.log( EXCEPTION_EVENT, toString() );
  }

  /*****************************************************************************************
  * Construct fault with the specifed fault code details
  * @param code  the SOAP fault code which should be one of the following: <br>
  * <blockquote>
  * <ul>
  * <li>Client </li>
  * <li>Server </li>
  * <li>MustUnderstand</li>
  * </ul>
  * </blockquote>
  */
  public SOAPException( String message, String code, String actor, Element detail )
  {
    super( message );
    this.code = code;
    this.actor = actor;
    this.detail = detail;

    if ( Log.isLogging( EXCEPTION_EVENT ) )
      Log.log( EXCEPTION_EVENT, toString() );
  }

  /*****************************************************************************
   * Create SOAPException that represents the java exception.
   *******************************************************************************************/
  public SOAPException( Throwable cause )
  {
    super( cause.getMessage() );
    this.cause = cause;

    // extract information from exception if SOAPException or a subclass
    code = getField( cause, "getSOAPCode" );

    if ( code == null )
      code = SERVER;

    actor = getField( cause, "getSOAPActor" );

    String detail = getField( cause, "getSOAPDetail" );

    if ( detail != null )
    {
      try
      {
        this.detail = new Document( detail ).getRoot();
      }
      catch ( ParseException e )
      {
        e.printStackTrace();
      }
    }

    if ( this.detail == null )
    {
      this.detail = new Element( "detail" );
      StringWriter sw = new StringWriter();
      cause.printStackTrace( new PrintWriter(sw) );
      this.detail.addElement( "stacktrace" ).setText( sw.toString() );
    }

    if ( Log.isLogging( EXCEPTION_EVENT ) )
      Log.log( EXCEPTION_EVENT, toString() );
  }


  /*****************************************************************************************
   * Deserialize fault that was thrown by server
   *
   * @param faultElement  element containing the SOAP fault.
   */
  public SOAPException( Element faultElement )
  {
    super( faultElement.getElement( "faultstring" ).getTextString() );

    String faultcode = faultElement.getElement( "faultcode" ).getTextString();
    String faultstring = faultElement.getElement( "faultstring" ).getTextString();
    Element actor = faultElement.getElement( "faultactor" );
    this.actor = ( actor == null )? null : actor.getTextString();
    detail = faultElement.getElement( "detail" );

    code = Strings.tail( faultcode, ':' );

    // check for electric encoded cause exception
    Element exception = faultElement.getElement( "http://www.themindelectric.com/",
                                                 "exception" );
    if ( exception != null )
    {
      EncodedReader reader = new EncodedReader( exception );
      try
      { // try object first
        cause = (Throwable)reader.readObject( "object" );
      }
      catch ( Exception e )
      { // fall back to creating an instance of the named class with the fault message
        try
        {
          Class causeClass = ClassLoaders.loadClass( reader.readString("name") );
          Constructor con = causeClass.getConstructor( ONE_STRING );
          cause = (Exception)con.newInstance( getMessage() );
        }
        catch ( Exception e2 )
        {
        }
      }
    }
  }


  /**
  * Return information about this exception
  */
  public String toString()
  {
    return "SOAPException( " + code + ": " + getMessage() + " )";
  }


  /**
   * Gets the exception that generated this SOAPException, if any.
   */
  public Throwable getCause()
  {
    return cause;
  }


  /*****************************************************************************
   * Get the SOAP fault code
   */
  public String getSOAPCode()
  {
    return code;
  }


  /*****************************************************************************
   * set the SOAP fault code
   */
  public void setSOAPCode( String code )
  {
    this.code = code;
  }


  /*****************************************************************************
   * Returns the actor who caused the fault to happen
   */
  public String getSOAPActor()
  {
    return actor;
  }


  /*****************************************************************************
   * Set the actor who caused the fault to happen
   */
  public void setSOAPActor( String actor )
  {
    this.actor = actor;
  }


  /*****************************************************************************************
  * Retrieve the detail XML as text that was sent with this fault.
  */
  public String getSOAPDetail()
  {
    return detail == null ? null : detail.toString();
  }


  /*****************************************************************************************
  * Set additional detail which is unstructured XML
  */
  public void setSOAPDetail( String detail )
    throws ParseException
  {
    this.detail = new Document( detail ).getRoot();
  }


  /*****************************************************************************
   * Set detail element.
   */
  public void setSOAPDetailElement( Element detail )
  {
    this.detail = detail;
  }


  /*****************************************************************************
   * Returns detail element.
   */
  public Element getSOAPDetailElement()
  {
    return detail;
  }

  public void setAutoRethrow( boolean auto )
  {
    autoRethrow = auto;
  }

  public boolean getAutoRethrow()
  {
    return autoRethrow;
  }

  /*****************************************************************************
  * Returns fault as SOAP Envelope.  The exception is encoded with using the
  * specified encoding.
  */
  public Document getEnvelope( String encoding )
  {
    Document envelope = SOAPMessageDecl.newEncodedEnvelope( encoding ); // get soap envelope

    Element body = envelope.getRoot().getElement( "Body" ); // get soap body
    Element fault = body.addElement( "soap", "Fault" ); // create fault which may be inserted into body
    addFields( fault );

    return envelope;
  }

  /*****************************************************************************
   * Returns the body portion of the SOAP fault message
   */
  public Document getBody()
  {
    Document faultDoc = new Document();

    faultDoc.setContext( SOAPMessage.getParseContext() );

    Element fault = faultDoc.setRoot( "soap", "Fault" );
    addFields( fault );

    return faultDoc;
  }

  private void addFields( Element fault )
  {
    fault.addElement( "faultcode" ).setText( "soap:" + code );
    fault.addElement( "faultstring" ).setText( getMessage() );

    if ( actor != null )
      fault.addElement( "faultactor" ).setText( actor );

    if ( detail != null )
      fault.addElement( detail );

    if ( cause != null && autoRethrow ) {
      Element exception = fault.addElement();
      exception.setNamespace( "tme", "http://www.themindelectric.com/" );
      exception.setName( "tme", "exception" );
      EncodedWriter writer = new EncodedWriter( exception );
      try {
        writer.writeString( "name", cause.getClass().getName() );
        writer.writeObject( "object", cause );
      }
      catch ( Exception e ) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns the cause if it is an instance of one of the given classes,
   * copying the SOAP fault fields onto it; otherwise returns this exception.
   */
  public Throwable forRethrow( Class[] validRethrows )
  {
    if ( cause == null ) { // no cause specified, just return originating exception
      return this;
    }
    try {
      for( int i = 0; i < validRethrows.length; i++ ) {
        if ( validRethrows[i].isInstance( cause ) ) {
          setField( cause, "setSOAPCode", getSOAPCode() );
          setField( cause, "setSOAPActor", getSOAPActor() );
          setField( cause, "setSOAPDetail", getSOAPDetail() );
          return cause;
        }
      }
    } catch (Throwable t) {}
    return this;
  }

  private void setField( Throwable e, String method, String value )
  {
    try {
      e.getClass().getMethod( method, ONE_STRING ).invoke( e, value );
    }
    catch( Exception e1 ){}
  }

  private String getField( Throwable e, String method )
  {
    try {
      return (String)e.getClass().getMethod( method, null ).invoke( e, NO_OBJECTS );
    }
    catch( Exception e1 ){ return null; }
  }
}
