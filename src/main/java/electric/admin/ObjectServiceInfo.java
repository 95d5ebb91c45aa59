/*
 * Plain record of one object service: its URN, description, implementing class name and mode
 * string. It passes between the admin and the console.
 */
package electric.admin;

public class ObjectServiceInfo
  {
  public String urn;
  public String description;
  public String className;
  public String mode;

  /**
   * A no-argument constructor leaves every field null for callers that fill the public fields one
   * by one.
   */
  public ObjectServiceInfo()
    {
    }
  
  public ObjectServiceInfo( String urn, String description, String className, String mode )
    {
    this.urn         = urn;
    this.description = description;
    this.className   = className;
    this.mode        = mode;
    }
  
  public String toString()
    {
    return "ObjectServiceInfo( "+urn+", "+description+", "+className+", "+mode+" )";
    } 
  }
