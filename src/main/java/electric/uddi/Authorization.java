/*
 * Wraps a UDDI authInfo token string, comparing and hashing by its text and writing it as a single
 * authInfo element.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Authorization implements ISerializable
{

  private String token;

  public Authorization()
  {
  }
  
  public Authorization( String token )
  {
    this.token = token;
  }
  
  public String toString()
  {
    return "Authorization( "+token+" )";
  }
  
  public boolean equals( Object object )
  {
    // Both equals and hashCode dereference token, so a default-constructed instance needs setToken
    // or read before it is compared or used as a hash key.
    return object instanceof Authorization && ((Authorization)object).token.equals( token );
  }
  
  public int hashCode()
  {
    return token.hashCode();
  }
  
  public void setToken( String token )
  {
    this.token = token;
  }
  
  public String getToken()
  {
    return token;
  }
  
  public void write( IWriter writer ) throws IOException
  {
    writer.writeString( "authInfo", token );
  }
  
  public void read( IReader reader ) throws IOException
  {
    token = reader.readString();
  }
  
}
