/*
 * Holds a UDDI address as ordered text lines plus optional useType and sortCode values. It writes
 * them to an address element, with the two values as attributes and each line as an addressLine
 * child, and read fills them back from that element.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Address implements ISerializable
{

  /**
   * Starts as an empty array so toString and write work when no lines are given; the constructor
   * keeps the caller's array itself.
   */
  private String[] lines = new String[ 0 ];
  private String useType;
  private String sortCode;

  public Address()
  {
  }
  
  public Address( String[] lines )
  {
    this.lines = lines;
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();

    buffer.append("Address( ");
    for ( int i = 0; i < lines.length; i++ )
    {
      // String.valueOf prints a null line as the text null instead of throwing.
      buffer.append(String.valueOf(lines[i]).concat(" "));
    }
    buffer.append(")");

    return buffer.toString();
  }

  public void setUseType( String useType )
  {
    this.useType = useType;
  }

  public String getUseType()
  {
    return useType;
  }

  public void setSortCode( String sortCode )
  {
    this.sortCode = sortCode;
  }

  public String getSortCode()
  {
    return sortCode;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter result = writer.writeElement( "address" );

    // Null values are not written as attributes.
    if (useType != null)
    {
      result.writeAttribute( "useType", useType );
    }
    if (sortCode != null)
    {
      result.writeAttribute( "sortCode", sortCode );
    }
    for ( int i = 0; i < lines.length; i++ )
    {
      result.writeString( "addressLine", lines[i] );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    useType = reader.readAttributeValue( "useType" );
    sortCode = reader.readAttributeValue( "sortCode" );
    lines = UDDIUtil.getTexts( reader, "addressLine" );
  }

}
