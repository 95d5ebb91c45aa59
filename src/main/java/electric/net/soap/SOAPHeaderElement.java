/*
 * Wraps one XML element from a SOAP Header and exposes its name parts, literal and encoded readers
 * and writers, its mustUnderstand attribute and an understood flag. The element is shared, so
 * writers and setMustUnderstand change it in place, while the understood flag lives only in this
 * object.
 */
package electric.net.soap;

import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

/**
 * This wrapper class gives a programmatic namespace encapsulated view of the elements in
 * the SOAP Header section of an envelope.
 */
public final class
SOAPHeaderElement
{
  private Element element;
  /**
   * Set by whoever processed the header. It is never written to the XML and stays false until set.
   */
  private boolean understood;

  public
  SOAPHeaderElement( Element element )
  {
    this.element = element;
  }

  public
  SOAPHeaderElement( String name )
  {
    element = new Element( name );
  }

  public String
  getName()
  {
    return element.getName();
  }

  public String
  getPrefix()
  {
    return element.getPrefix();
  }

  public String
  getNamespace()
  {
    return element.getNamespace();
  }

  public Element
  getElement()
  {
    return element;
  }

  public IWriter
  getLiteralWriter()
  {
    // Each call makes a fresh writer over the same element.
    return new LiteralWriter( element );
  }

  public IWriter
  getEncodedWriter()
  {
    return new EncodedWriter( element );
  }

  public IReader
  getLiteralReader()
  {
    return new LiteralReader( element );
  }

  public IReader
  getEncodedReader()
  {
    return new EncodedReader( element );
  }

  public void
  setMustUnderstand( boolean mustUnderstand )
  {
    // Always written as "1" or "0".
    element.setAttribute( "mustUnderstand", mustUnderstand ? "1" : "0" );
  }

  public boolean
  getMustUnderstand()
  {
    String value = element.getAttributeValue( "mustUnderstand" );
    // Accepts "1", or "true" in any letter case; a missing attribute, "0" or any other value gives
    // false.
    return "1".equals( value ) || "true".equalsIgnoreCase( value );
  }

  public void
  setUnderstood( boolean understood )
  {
    this.understood = understood;
  }

  public boolean
  getUnderstood()
  {
    return understood;
  }
}
