/*
 * Describes how one message of a WSDL operation travels in SOAP: a literal or encoded body, its
 * namespace, and which parts go as MIME attachments. A declaration is built from explicit values
 * or by parsing a binding's message reference. Parsing reads use, encodingStyle and namespace from
 * soap:body, or retypes a part as MIME data from its mime:content elements. The literal flag,
 * fixed in each constructor, then picks the reader, writer and envelope template, and writeWSDL
 * writes the binding back. Empty envelopes are built once per schema namespace when the class
 * loads, and each request wraps one in a new Document.
 */
package electric.net.soap;

import electric.util.ArrayUtil;
import electric.wsdl.Message;
import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.wsdl.WSDLException;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.XMLDecl;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.mime.MIMEType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.util.Hashtable;

/**
 * Message declaration.
 */
public class SOAPMessageDecl implements ISchemaConstants, ISOAPConstants {

  /**
   * Both tables are keyed by the schema namespaces in ISchemaConstants.XSDS, filled once by
   * initEnvelopes and only read afterwards.
   */
  private static final Hashtable encodedEnvelopes = new Hashtable();
  private static final Hashtable literalEnvelopes = new Hashtable();
  static { initEnvelopes(); }

  Message message;

  String use;

  String encodingStyle;

  String namespace;

  String messageType;

  boolean literal;

  public SOAPMessageDecl( Message message, String namespace, String use, String encodingStyle, String messageType ) {
    this.message = message;
    this.namespace = namespace;
    this.use = use;
    this.encodingStyle = encodingStyle;
    this.messageType = messageType;
    // The match ignores case, so "Literal" also counts as literal; any other value, null included,
    // selects encoded handling.
    literal = "literal".equalsIgnoreCase( use );
  }

  public SOAPMessageDecl( Element bindingMessageReference, Message message, String messageType ) throws WSDLException {
    this.message = message;
    this.messageType = messageType;
    parseSOAPBody( bindingMessageReference );
    // use is still null if no soap:body was found directly or inside a mime:part, and a null use
    // makes the message encoded.
    literal = "literal".equalsIgnoreCase( use );
  }

  /**
   * parseMultipart calls this again for each mime:part holding a body, so a later body overwrites
   * use, encodingStyle and namespace set by an earlier one.
   */
  private void parseSOAPBody( Element reference ) throws WSDLException {
    Element soapBody = reference.getElement( "body" );
    if ( soapBody != null ) {
      use = soapBody.getAttributeValue( "use" );
      encodingStyle = soapBody.getAttributeValue( "encodingStyle" );
      namespace = soapBody.getAttributeValue( "namespace" );
    }
    else if ( reference.getElement( "multipartRelated" ) != null ) {
      parseMultipart( reference.getElement( "multipartRelated" ) );
    }
    else if ( reference.getElement( "content" ) != null ) {
      parseMimeContents( reference.getElements( "content" ) );
    }
    // Runs after any nested parsing, so a namespace missing from every soap:body falls back to the
    // WSDL target namespace.
    if ( namespace == null ) namespace = message.getWSDL().getTargetNamespace();
  }

  private void parseMimeContents( Elements content ) throws WSDLException {
    String[] contentTypes = new String[0];
    String partName = null;
    while ( content.hasMoreElements() ) {
      Element contentE = content.next();
      String part = contentE.getAttributeValue( "part" );
      if ( partName == null ) {
        partName = part;
      }
      else if ( partName != null && !partName.equals( part ) ) {
        throw new WSDLException( "invalid wsdl. alternative mime:content elements must point to the same message part" );
      }

      String type = contentE.getAttributeValue( "type" );
      if ( type == null ) type = "*/*";

      if ( ArrayUtil.indexOf( type, contentTypes ) == -1 ) {
        contentTypes = (String[])ArrayUtil.addElement( contentTypes, type );
      }
    }
    // Without a part attribute the message's first part is used, which is only unambiguous when
    // there is a single part.
    if ( partName == null && message.getPartCount() > 1 ) {
      throw new WSDLException( "invalid wsdl. mime:content element must have part attribute when there is more than one message part available" );
    }
    Part part = partName == null ? message.getPart( 0 ) : message.getPart( partName );
    // The part is retyped to the WSDL's MIME data type so the collected content types can be
    // stored on it below.
    try { part.setType( message.getWSDL().getType( "http://mime/:data" ) ); }
    catch( SchemaException e ) {}
    ((MIMEType)part.getType()).setContentTypes( contentTypes );
  }

  private void parseMultipart( Element multipartRelated ) throws WSDLException {
    Elements parts = multipartRelated.getElements( "part" );
    while ( parts.hasMoreElements() ) {
      Parent part = (Parent)parts.next();
      if ( part.getElement( "body" ) != null ) {
        // The mime:part element itself is parsed, so its own soap:body child supplies the
        // attributes.
        parseSOAPBody( (Element)part );
      }
      else {
        Elements contents;
        if ( (contents=part.getElements( "content" ) ).hasMoreElements() ) {
          parseMimeContents( contents );
        }
      }
    }
  }

  /**
   * Only the encoded writer receives the message element; the literal writer works from the action
   * element and the namespaces alone.
   */
  public IWriter getWriter( Element action, Element message ) {
    if ( literal ) {
      return new LiteralWriter( action, this.message.getNamespaces() );
    }
    else {
      return new EncodedWriter( action, this.message.getNamespaces(), message );
    }
  }

  public IReader getReader( Element action, Element message ) {
    if ( literal ) {
      return new LiteralReader( action, this.message.getNamespaces() );
    }
    else {
      return new EncodedReader( action, this.message.getNamespaces(), message );
    }
  }

  void writeWSDL( Element root ) {
    // Operation.VOID stands for an operation side with no message, so no binding element is
    // written for it.
    if ( message == Operation.VOID ) return;
    Element messageE = root.addElement( messageType );
    messageE.setAttribute( "name", message.getName() );

    // A single MIME-typed part is enough to switch the output from a plain soap:body to
    // mime:multipartRelated.
    Part[] multiparts = new Part[0];
    for (int i=0; i<message.getPartCount(); i++) {
      if ( message.getPart( i ).getType() instanceof MIMEType ) {
        multiparts = (Part[])ArrayUtil.addElement( multiparts, message.getPart( i ) );
      }
    }
    if ( multiparts.length == 0 ) {
      writeSoapBody( messageE );
    }
    else {
      writeMultiPart( messageE, multiparts );
    }
  }

  private void writeSoapBody( Element parent ) {
    Element soapBody = parent.addElement( "soap", "body" );
    // A declaration read without a soap:body has no use, and none is written.
    if ( use != null ) {
      soapBody.setAttribute( "use", use );
    }
    if ( namespace != null ) {
      soapBody.setAttribute( "namespace", namespace );
    }
    // Unlike the case-insensitive literal check, this test is case-sensitive, so encodingStyle is
    // written only when use is exactly "encoded".
    if ( "encoded".equals( use ) ) {
      soapBody.setAttribute( "encodingStyle", encodingStyle );
    }
  }

  private void writeMultiPart( Element parent, Part[] parts ) {
    Parent multiPart = parent.addElement( "mime", "multipartRelated" );
    // The first mime:part carries the soap:body. Each MIME part then gets its own mime:part with
    // one mime:content per content type.
    writeSoapBody( multiPart.addElement( "mime", "part" ) );
    for (int i=0; i<parts.length; i++) {
      Part part = parts[ i ];
      Parent mime = multiPart.addElement( "mime", "part" );
      String[] contentTypes = ((MIMEType)part.getType()).getContentTypes();
      for (int j=0; j<contentTypes.length; j++) {
        Element content = mime.addElement( "mime", "content" );
        content.setAttribute( "part", part.getName() );
        content.setAttribute( "type", contentTypes[ j ] );
      }
    }
  }

  public Document newEnvelope() {
    // The namespaces' version is used as the schema namespace key for the envelope tables.
    return newEnvelope( message.getNamespaces().getVersion() );
  }

  public Document newEnvelope( String version ) {
    if ( literal ) {
      return newLiteralEnvelope( version );
    }
    else {
      return newEncodedEnvelope( version );
    }
  }
  /**
   * pre create a set of empty envelopes
   */
  private static void initEnvelopes() {
    for (int i=0; i<ISchemaConstants.XSDS.length; i++) {
      encodedEnvelopes.put( ISchemaConstants.XSDS[ i ], getEncodedEnvelope( ISchemaConstants.XSDS[ i ] ) );
      literalEnvelopes.put( ISchemaConstants.XSDS[ i ], getLiteralEnvelope( ISchemaConstants.XSDS[ i ] ) );
    }
  }

  /**
   * Returns an empty soap envelope for a given soap encoding.
   */
  private static Document getEncodedEnvelope( String encoding  ){
    Document document = new Document();
    document.addChild( new XMLDecl( Document.DECLARATION ) );
    Element env = document.newRoot();
    env.setNamespace( "xsi", encoding+"-instance" );
    env.setNamespace( "xsd", encoding );
    env.setNamespace( "soap", SOAP_ENVELOPE );
    env.setNamespace( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/" );
    env.setAttribute( "soap", "encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/" );
    env.setName( "soap", "Envelope" );
    env.addElement( "soap", "Body" );
    return document;
  }

  /**
   * Built like the encoded envelope but without the soapenc namespace and the soap:encodingStyle
   * attribute.
   */
  private static Document getLiteralEnvelope( String encoding  ){
    Document document = new Document();
    document.addChild( new XMLDecl( Document.DECLARATION ) );
    Element env = document.newRoot();
    env.setNamespace( "xsi", encoding+"-instance" );
    env.setNamespace( "xsd", encoding );
    env.setNamespace( "soap", SOAP_ENVELOPE );
    env.setName( "soap", "Envelope" );
    env.addElement( "soap", "Body" );
    return document;
  }

  /**
   * Returns an empty soap envelope for a given soap encoding.
   */
  public static Document newEncodedEnvelope( String encoding  ){
    if ( encoding == null ) {
      encoding = "http://www.w3.org/2001/XMLSchema";
    }
    // A null encoding defaults to the 2001 schema namespace; the lookup only matches namespaces
    // listed in XSDS.
    return new Document( (Document)encodedEnvelopes.get( encoding ) );
  }

  public static Document newLiteralEnvelope( String encoding  ){
    if ( encoding == null ) {
      encoding = "http://www.w3.org/2001/XMLSchema";
    }
    // Uses the same null default as newEncodedEnvelope, but reads the literal template table.
    return new Document( (Document)literalEnvelopes.get( encoding ) );
  }
}
