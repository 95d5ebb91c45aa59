/*
 * Carries a SOAP fault as a RemoteException: a fault code, an optional actor, an optional detail
 * element and an optional wrapped Throwable. The sending side builds one from a message or a
 * Throwable and calls getEnvelope or getBody. There addFields writes faultcode, faultstring,
 * faultactor and detail, plus an encoded copy of the cause when autoRethrow is set. The receiving
 * side rebuilds one from a Fault element, and forRethrow can return the decoded cause with the
 * fault fields copied onto it. Fields move to and from other Throwables by reflection on their
 * getSOAP and setSOAP String methods.
 */
package electric.net.soap;

import electric.util.Strings;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.Type;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * This class is used to create and describe SOAP exceptions. If a SOAPException is
 * thrown by remote service code then the client program will catch a SOAPException.
 * There are many ways to create and use SOAPExceptions. The simplest approach is to
 * throw new SOAPException( "exception message" ), this exception will be wrapped as
 * a fault message for the SOAP client. In general this is enough to convey meaning
 * to a SOAP client about the server error and its source. However a more
 * programmatic approach can be taken.<p>
 * 
 * <b>The most important field of a SOAPException is the exception code.</b> This code
 * defaults to Server when created using the single message constructor. A third
 * option for code is MustUnderstand.<p>
 *
 * The next field is the actor field. This field is used when other parties have 
 * processed the exception prior to it arriving at its final destination. This field
 * is optional but nice to set.<p>
 *
 * The next field is the detail field. This field is often used to provide an
 * application specific set of XML attributes and elements that detail some deeper
 * information about the nature of the error. If in the course of catching exceptions
 * you find that you encounter a variety of errors that can not be completely expressed
 * in the message or code field alone then this is the place to put additional info.
 * Information placed in a detail element is XML and needs to be programmatically 
 * extracted by the client, so be generous in documentation if you are going to use
 * this field.<p>
 * 
 * When a SOAPException is constructed to wrap a Throwable, the code, actor and detail
 * fields are taken from the Throwable's getSOAPCode, getSOAPActor and getSOAPDetail
 * methods where present. The code defaults to Server and the detail defaults to
 * the stack trace of the Throwable.<p>
 *
 * When created from a received fault, a wrapped exception may be located. If this
 * exception is locatable (it must either be a Throwable readable as an encoded object or be
 * an Exception that has a constructor that takes a String message) then the exception
 * will be reconstructed and made available via the getCause() method.
 */
public class
SOAPException extends RemoteException implements ISchemaConstants
{
  /*********************************************************************
   * SOAP Fault codes
   */
  public static final String CLIENT = "Client";
  public static final String SERVER = "Server";
  public static final String MUST_UNDERSTAND = "MustUnderstand";

  /**
   * Log code under which every exception built by the message, Throwable and detail constructors
   * is logged through toString.
   */
  private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

  /**
   * Held without a prefix; addFields adds "soap:" when the fault is written.
   */
  protected String code;
  protected String actor;
  protected Element detail;
  protected Throwable cause;
  /**
   * When true, addFields also encodes the cause into the fault so the receiving side can rebuild
   * it.
   */
  protected boolean autoRethrow = true;

  /*****************************************************************************
   * Construct SOAPException with the specifed fault message
   */
  public
  SOAPException( String message )
  {
    // The casts select the Element overload, so the code defaults to Server and no XML is parsed.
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
  public
  SOAPException( String message, String code )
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
  public
  SOAPException( String message, String code, String actor, String detail )
  {
    super( message );

    this.code = code;
    this.actor = actor;

    try {
      // The detail text is parsed and only its root is kept. A parse failure is printed and leaves
      // detail null, but the exception is still built and logged.
      this.detail = new Document( detail ).getRoot();
    } catch ( ParseException ex ) {
      ex.printStackTrace();
    }

    if ( Log.isLogging(EXCEPTION_EVENT) )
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
  public
  SOAPException( String message, String code, String actor, Element detail )
  {
    super( message );

    this.code = code;
    this.actor = actor;
    this.detail = detail;

    if ( Log.isLogging(EXCEPTION_EVENT) )
      Log.log( EXCEPTION_EVENT, toString() );
  }
  
  /*****************************************************************************
   * Create SOAPException that represents the java exception.
   *******************************************************************************************/
  public
  SOAPException( Throwable t )
  {
    super( t.getMessage() );
    cause = t;

    // Reflection looks for a public no-argument getSOAPCode on the Throwable, so another
    // SOAPException passes its own code through. A missing method or a failed call gives null, and
    // the code falls back to Server.
    code = getField( t, "getSOAPCode" );
    if ( code==null )
      code = SERVER;

    actor = getField( t, "getSOAPActor" );

    // Detail text from the Throwable is parsed as XML. A parse error is printed and falls through
    // to the stack-trace detail built below.
    String d = getField( t, "getSOAPDetail" );
    if ( d!=null ) {
      try {
        detail = new Document( d ).getRoot();
      } catch ( ParseException ex ) {
        ex.printStackTrace();
      }
    }

    // With no usable detail, a detail element is built whose stacktrace child holds the
    // Throwable's full printed stack trace as text.
    if ( detail==null ) {
      detail = new Element( "detail" );

      StringWriter sw = new StringWriter();
      t.printStackTrace( new PrintWriter(sw)  );

      detail.addElement( "stacktrace" ).setText( sw.toString() );
    }

    if ( Log.isLogging(EXCEPTION_EVENT) )
      Log.log( EXCEPTION_EVENT, toString() );
  }

  /*****************************************************************************************
   * Deserialize fault that was thrown by server
   *
   * @param element  element containing the SOAP fault.
   */
  public
  SOAPException( Element element )
  {
    // faultstring and faultcode are read unconditionally; their text becomes the message and the
    // code.
    super( element.getElement( "faultstring" ).getTextString() );

    String code = element.getElement( "faultcode" ).getTextString();

    // faultactor is optional, and an absent element gives a null actor.
    Element actorEl = element.getElement( "faultactor" );
    actor = actorEl==null ? null : actorEl.getTextString();

    detail = element.getElement( "detail" );
    this.code = Strings.tail( code, ':' );

    // This element is present only when the sender encoded its cause; without it, cause stays
    // null.
    Element exceptionElement = element.getElement( "http://www.themindelectric.com/", "exception" );

    if ( exceptionElement!=null ) {
      EncodedReader reader = new EncodedReader( exceptionElement );

      // Any failure here, including a class with no one-String constructor, is swallowed and
      // leaves cause null.
      try {
//try loading by className, where it names an exception
        Class causeClass = ClassLoaders.loadClass( reader.readString( "name" ) );
        if ( Throwable.class.isAssignableFrom( causeClass ) )
          cause = (Exception)causeClass.getConstructor( ONE_STRING ).newInstance( getMessage() );
      } catch ( Exception ex ) {
      }

      // The Value is seeded with the cause from the first attempt, so the decoded state can be
      // read into that instance. If decoding fails, the result of the first attempt stands.
      try {
//try reading the object where its type is an exception, into the exception loaded above where there is one
        EncodedReader objectReader = (EncodedReader)reader.getReader( "object" );
        Type type = objectReader.getType();
        if ( Throwable.class.isAssignableFrom( type.getJavaClass() ) ) {
          Value value = new Value( cause );
          type.readObject( objectReader, value );
          cause = (Throwable)value.getObject();
        }
      } catch ( Exception ex ) {
      }
    }
  }

  /**
   * Return information about this exception
   */
  public String
  toString()
  {
    return "SOAPException( "+code+": "+getMessage()+" )";
  }

  /**
   * Returns the wrapped cause, if any.
   */
  public Throwable
  getCause()
  {
    return cause;
  }

  /*****************************************************************************
   * Get the SOAP fault code
   */
  public String
  getSOAPCode()
  {
    return code;
  }

  /*****************************************************************************
   * set the SOAP fault code
   */
  public void
  setSOAPCode( String code )
  {
    this.code = code;
  }

  /**
   * The is usually the last ip address or uri the exception passed through
   */
  public String
  getSOAPActor()
  {
    return actor;
  }

  /*****************************************************************************
   * Set the actor who caused the fault to happen
   */
  public void
  setSOAPActor( String actor )
  {
    this.actor = actor;
  }

  /*****************************************************************************************
   * Retrieve the detail XML as text that was sent with this fault.
   */
  public String
  getSOAPDetail()
  {
    // Returns the detail serialized back to text, which is the form forRethrow copies onto a
    // cause.
    return detail==null ? null : detail.toString();
  }

  /*****************************************************************************************
   * Set additional detail which is unstructured XML
   */
  public void
  setSOAPDetail( String detailXML )
    throws ParseException
  {
    // Unlike the String constructor, a parse failure here reaches the caller and leaves the old
    // detail in place.
    this.detail = new Document( detailXML ).getRoot();
  }

  /**
   * Optional method for direct XML access to exception details
   */
  public void
  setSOAPDetailElement( Element element )
  {
    detail = element;
  }

  /*****************************************************************************
   * Returns detail element.
   */
  public Element
  getSOAPDetailElement()
  {
    return detail;
  }
  
  /**
   * Controls whether or not exception state is automatically encoded within the SOAP Exception
   * defaults to true
   */
  public void
  setAutoRethrow( boolean auto )
  {
    autoRethrow = auto;
  }
  
  /**
   * Indicates whether or not exception state is automatically encoded within the SOAP Exception.
   * Defaults to true.
   */
  public boolean
  getAutoRethrow()
  {
    return autoRethrow;
  }
  
  /*****************************************************************************
   * Returns fault as SOAP Envelope.  The exception is encoded with using the
   * specified encoding.
   */
  public Document
  getEnvelope( String style )
  {
    // The envelope comes from SOAPMessageDecl for the given style, and its Body receives a soap
    // Fault child filled by addFields.
    Document document = SOAPMessageDecl.newEncodedEnvelope( style );

    Element body = document.getRoot().getElement( "Body" );
    Element fault = body.addElement( "soap", "Fault" );

    addFields( fault );

    return document;
  }

  /*****************************************************************************
   * Returns the body portion of the SOAP fault message
   */
  public Document
  getBody()
  {
    Document doc = new Document();
    // Builds a standalone document whose root is the Fault itself, with no envelope, using
    // SOAPMessage's parse context.
    doc.setContext( SOAPMessage.getParseContext() );
    Element fault = doc.setRoot( "soap", "Fault" );
    addFields( fault );

    return doc;
  }

  private void
  addFields( Element fault )
  {
    // A code of Client is written as soap:Client.
    fault.addElement( "faultcode" ).setText( "soap:"+code );
    fault.addElement( "faultstring" ).setText( getMessage() );

    if ( actor!=null )
      fault.addElement( "faultactor" ).setText( actor );

    if( detail!=null )
      fault.addElement( detail );

    if ( cause!=null && autoRethrow ) {
      // The cause goes into a separate exception element holding the class name under "name" and
      // the encoded object under "object". The Element constructor reads these two parts back in
      // the same order.
      Element detail = fault.addElement();
      detail.setNamespace( "tme", "http://www.themindelectric.com/" );
      detail.setName( "tme", "exception" );
      EncodedWriter writer = new EncodedWriter( detail );
  
      try {
        writer.writeString( "name", cause.getClass().getName() );
        writer.writeObject( "object", cause );
      } catch ( Exception ex ) {
        // An encoding failure is printed, and the exception element may be left holding only the
        // parts written before the failure.
        ex.printStackTrace();
      }
    }
  }

  public Throwable
  forRethrow( Class[] classes )
  {
    // Without a decoded cause, the SOAPException itself is what should be thrown.
    if ( cause==null )
      return this;

    try {
      // The first listed class that the cause is an instance of wins. With classes {IOException,
      // Exception} and a decoded FileNotFoundException cause, IOException matches, so the cause is
      // returned after its fault fields are set.
      for ( int i=0; i<classes.length; i++ ) {
        Class cls = classes[i];
      
        if ( cls.isInstance( cause ) ) {
          // Copies the code, actor and detail text onto the cause through its setter methods; each
          // one is skipped silently when the method is missing.
          setField( cause, "setSOAPCode", getSOAPCode() );
          setField( cause, "setSOAPActor", getSOAPActor() );
          setField( cause, "setSOAPDetail", getSOAPDetail() );

          return cause;
        }
      }
    } catch ( Throwable th ) {
    }
    
    // Reached when no listed class matched or the loop threw, so the SOAPException itself is
    // returned.
    return this;
  }

  private void
  setField( Throwable throwable, String method, String value )
  {
    try {      
      // Looks for a public method with this name taking one String; any lookup or call failure is
      // swallowed.
      Method setMethod = throwable.getClass().getMethod( method, ONE_STRING );
      setMethod.invoke( throwable, value );
    } catch ( Exception ex ) {
    }
  }

  private String
  getField( Throwable throwable, String method )
  {
    try {      
      // Null parameter types select a no-argument method. A non-String result fails the cast, and
      // like any other failure it yields null.
      Method getMethod = throwable.getClass().getMethod( method, null );
      return (String)getMethod.invoke( throwable, NO_OBJECTS );
    } catch ( Exception ex ) {
    }
    
    return null;
  }

  /**
   * Parameter list for one-String lookups, used by setField and by the Element constructor's
   * constructor lookup.
   */
  private static final Class[] ONE_STRING = new Class[] { String.class };
  private static final Object[] NO_OBJECTS = new Object[0];
}
