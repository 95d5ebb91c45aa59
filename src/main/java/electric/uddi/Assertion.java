/*
 * Models a UDDI publisher assertion: a relation from one business key to another, qualified by a
 * keyed reference. Each side counts as asserted once a user owning that business key calls
 * assert_, which records the user's name on that side and adds the assertion's key string to the
 * User. unassert clears those names and removes that key string. getStatus and hasNoUsers derive
 * completeness from the two names, matches filters assertions for queries, and write/read move the
 * fields to and from a publisherAssertion element.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final class Assertion implements ISerializable, IUDDIConstants
{

  private String fromKey;
  private String toKey;
  private Identifier keyedReference;
  /**
   * Null means that side has not asserted; getStatus and hasNoUsers read only these two fields.
   */
  private String fromUserName, toUserName;

  public Assertion()
  {
  }

  public Assertion( Business fromBusiness, Business toBusiness, Identifier keyedReference )
  {
    this( fromBusiness.getBusinessKey(), toBusiness.getBusinessKey(), keyedReference );
  }

  public Assertion( String fromKey, String toKey, Identifier keyedReference )
  {
    this.fromKey = fromKey;
    this.toKey = toKey;
    this.keyedReference = keyedReference;
  }

  public String toString()
  {
    try
    {
      IWriter writer = new LiteralWriter( new Element( "publisherAssertion" ) );

      // Writing with user names included puts them in the text form; the element at index 1 of the
      // wrapper is returned, and an IOException becomes the returned text.
      write( writer, true );

      return writer.getElement().getElementAt( 1 ).toString();
    }
    catch (IOException e)
    {
      return e.toString();
    }
  }

  /**
   * User names are not compared, so the same relation asserted by different users is equal.
   */
  public boolean equals( Object object )
  {
    if (!(object instanceof Assertion))
    {
      return false;
    }

    Assertion other = (Assertion)object;

    if (!ArrayUtil.equals( fromKey, other.fromKey ))
    {
      return false;
    }
    if (!ArrayUtil.equals( toKey, other.toKey ))
    {
      return false;
    }
    if (!ArrayUtil.equals( keyedReference, other.keyedReference ))
    {
      return false;
    }

    return true;
  }

  public void setFromKey( String fromKey )
  {
    this.fromKey = fromKey;
  }

  public String getFromKey()
  {
    return fromKey;
  }

  public void setToKey( String toKey )
  {
    this.toKey = toKey;
  }

  public String getToKey()
  {
    return toKey;
  }

  /**
   * Given one key of this assertion return the other
   */
  
  public String getRelatedKey( String key )
  {
    // check keys
    if (key.equals( fromKey ))
    {
      // For an assertion from A to B, passing B returns A and passing any other key returns null;
      // a null argument throws NullPointerException.
      return toKey;
    }
    else
    if (key.equals( toKey ))
    {
      return fromKey;
    }
    else
    {
      return null;
    }
  }

  public Identifier getKeyedReference()
  {
    return keyedReference;
  }

  public void setKeyedReference( Identifier keyedReference )
  {
    this.keyedReference = keyedReference;
  }

  /**
   * Concatenates both keys and the keyed reference's name, value and tModel key with no separator.
   * For example, keys a and b, name n, value v and tModel t give abnvt. assert_ and unassert store
   * and remove this exact string on the User, and a null keyedReference throws here.
   */
  public String getAssertionKey()
  {
    StringBuffer buffer = new StringBuffer();

    buffer.append( fromKey );
    buffer.append( toKey );
    buffer.append( keyedReference.getName() );
    buffer.append( keyedReference.getValue() );
    buffer.append( keyedReference.getTModelKey() );

    return buffer.toString();
  }

  public void setToUserName( String toUserName )
  {
    this.toUserName = toUserName;
  }

  public String getToUserName()
  {
    return toUserName;
  }

  public void setFromUserName( String fromUserName )
  {
    this.fromUserName = fromUserName;
  }

  public String getFromUserName()
  {
    return fromUserName;
  }

  /**
   * Throws E_userMismatch unless the user owns at least one key. A user owning both keys fills
   * both names, so one call completes the assertion alone.
   */
  public void assert_( User user ) throws UDDIException
  {
    // either or both of fromKey and toKey must belong to user
    if (!user.hasBusinessKey( fromKey ) && !user.hasBusinessKey( toKey ))
    {
      throw new UDDIException( E_userMismatch );
    }

    if (user.hasBusinessKey( fromKey ))
    {
      setFromUserName( user.getName() );
    }

    if (user.hasBusinessKey( toKey ))
    {
      setToUserName( user.getName() );
    }

    // assert assertion
    user.addAssertionKey( getAssertionKey() );
  }

  /**
   * Clears only the sides whose key the user owns, so the other party's assertion survives.
   */
  public void unassert( User user ) throws UDDIException
  {
    // either or both of fromKey and toKey must belong to user
    if (!user.hasBusinessKey( fromKey ) && !user.hasBusinessKey( toKey ))
    {
      throw new UDDIException( E_userMismatch );
    }

    if (user.hasBusinessKey( fromKey ))
    {
      setFromUserName( null );
    }

    if (user.hasBusinessKey( toKey ))
    {
      setToUserName( null );
    }

    // remove key if exists
    user.removeAssertionKey( getAssertionKey() );
  }

  /**
   * The from side is checked first, so an assertion with neither name set reports from-key
   * incomplete.
   */
  public String getStatus()
  {
    if (fromUserName == null)
    {
      return UDDI_STATUS_FROM_KEY_INCOMPLETE;
    }
    else
    if (toUserName == null)
    {
      return UDDI_STATUS_TO_KEY_INCOMPLETE;
    }
    else
    {
      return UDDI_STATUS_COMPLETE;
    }
  }

  /**
   * True once every owner has unasserted.
   */
  public boolean hasNoUsers()
  {
    return (fromUserName == null && toUserName == null);
  }

  /**
   * A null status or null keyedReference matches anything. Every entry of keys must equal fromKey
   * or toKey, so an empty array matches all assertions. keys itself must not be null.
   */
  public boolean matches( String status, String[] keys, Identifier keyedReference )
  {
    // status matches?
    if (status != null && !status.equals( getStatus() ))
    {
      return false;
    }
    // fromKey or toKey matches?
    for ( int i = 0; i < keys.length; i++ )
    {
      if (!keys[i].equals( fromKey ) && !keys[i].equals( toKey ))
      {
        return false;
      }
    }
    // keyedRef matches?
    if (keyedReference != null && !keyedReference.equals( this.keyedReference ))
    {
      return false;
    }

    return true;
  }

  /**
   * The one-argument form always includes the user names.
   */
  public void write( IWriter writer ) throws IOException
  {
    write( writer, true );
  }

  /**
   * keyedReference must be set, or writing it throws NullPointerException.
   */
  public void write( IWriter writer, boolean includeUsers ) throws IOException
  {
    IWriter assertion = writer.writeElement( "publisherAssertion" );

    assertion.writeString( "fromKey", getFromKey() );
    assertion.writeString( "toKey", getToKey() );
    keyedReference.write( assertion );
    if (includeUsers && fromUserName != null)
    {
      assertion.writeString( "fromUser", fromUserName );
    }
    if (includeUsers && toUserName != null)
    {
      assertion.writeString( "toUser", toUserName );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    fromKey = reader.readString( "fromKey" );
    toKey = reader.readString( "toKey" );
    IReader keyedRef = reader.getReader( "keyedReference" );
    keyedReference = new Identifier();
    keyedReference.read( keyedRef );
    fromUserName = reader.readString( "fromUser" );
    toUserName = reader.readString( "toUser" );
  }

}
