/*
 * Reports one publisher assertion to a given user: its completion status, the assertion's keys and
 * keyed reference, and which of the two business keys the user owns. Ownership is computed once in
 * the constructor and kept as flags, so later changes to the user's keys are not reflected. write
 * puts the assertion fields directly inside assertionStatusItem, followed by a keysOwned child
 * listing the owned keys, and read rebuilds an Assertion from that same element.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final class AssertionStatus implements ISerializable, IUDDIConstants
{

  private Assertion assertion;
  private String status;
  private boolean ownsFromKey, ownsToKey;

  public AssertionStatus()
  {
  }

  public AssertionStatus( String status, Assertion assertion, User user )
  {
    this.status = status;
    this.assertion = assertion;

    // does user own from key?
    ownsFromKey = assertion.getFromKey() != null && user.hasBusinessKey( assertion.getFromKey() );

    // does user own to key?
    ownsToKey = assertion.getToKey() != null && user.hasBusinessKey( assertion.getToKey() );
  }

  public String toString()
  {
    try
    {
      IWriter writer = new LiteralWriter( new Element( "assertionStatusItem" ) );

      write( writer );

      return writer.getElement().getElementAt( 1 ).toString();
    }
    catch (IOException e)
    {
      return e.toString();
    }
  }

  public boolean equals( Object object )
  {
    if (!(object instanceof AssertionStatus))
    {
      return false;
    }

    AssertionStatus other = (AssertionStatus)object;

    // Assertion.equals ignores user names, so only keys and keyed reference decide this part.
    if (!ArrayUtil.equals( assertion, other.assertion ))
    {
      return false;
    }
    if (!ArrayUtil.equals( status, other.status ))
    {
      return false;
    }
    if (ownsFromKey != other.ownsFromKey)
    {
      return false;
    }
    if (ownsToKey != other.ownsToKey)
    {
      return false;
    }

    return true;
  }

  public Assertion getAssertion()
  {
    return assertion;
  }

  public String getStatus()
  {
    return status;
  }

  public boolean ownsFromKey()
  {
    return ownsFromKey;
  }

  public boolean ownsToKey()
  {
    return ownsToKey;
  }

  /**
   * Accepts null, because the status filter is optional, or one of the three values
   * Assertion.getStatus can return.
   */
  public static boolean isValidStatus( String status )
  {
    // status is optional
    if (status == null)
    {
      return true;
    }

    if (status.equals( UDDI_STATUS_COMPLETE ))
    {
      return true;
    }
    if (status.equals( UDDI_STATUS_FROM_KEY_INCOMPLETE ))
    {
      return true;
    }
    if (status.equals( UDDI_STATUS_TO_KEY_INCOMPLETE ))
    {
      return true;
    }

    return false;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter status = writer.writeElement( "assertionStatusItem" );
    status.writeAttribute( "completionStatus", this.status );
    // The assertion's keys and keyed reference are written straight into the item, without a
    // publisherAssertion wrapper and without user names.
    status.writeString( "fromKey", assertion.getFromKey() );
    status.writeString( "toKey", assertion.getToKey() );
    assertion.getKeyedReference().write( status );
    // keysOwned is written even when empty, because read looks it up without a null check.
    IWriter keysOwned = status.writeElement( "keysOwned" );

    if (ownsFromKey)
    {
      keysOwned.writeString( "fromKey", assertion.getFromKey() );
    }
    if (ownsToKey)
    {
      keysOwned.writeString( "toKey", assertion.getToKey() );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    status = reader.getElement().getAttributeValue( "completionStatus" );
    // fromKey, toKey and keyedReference are children of the item itself.
    assertion = new Assertion();
    // Assertion.read also asks for fromUser and toUser, which write never puts inside an item.
    assertion.read( reader );
    Parent keysOwned = reader.readElement( "keysOwned" );
    // Only the presence of each child sets the flag; its text is not compared with the assertion's
    // keys.
    ownsFromKey = keysOwned.getElement( "fromKey" ) != null;
    ownsToKey = keysOwned.getElement( "toKey" ) != null;
  }

}
