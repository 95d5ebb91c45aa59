/*
 * Console page actions that save or delete an object service through the admin for a given server
 * URL. Both actions end by throwing a RedirectException that carries the next page's relative URL.
 * Success goes to the inspector or success page, and any failure goes to the failure page with the
 * exception text escaped for HTML and then percent-encoded.
 */
package electric.console;

import electric.admin.ObjectServiceInfo;
import electric.util.RedirectException;
import electric.util.Strings;

public class Editor
  {
  /**
   * Gives "checked" for the radio button whose value matches; a null value yields "", but match
   * must not be null.
   */
  public static String mode( String value, String match )
    {
    return match.equals( value ) ? "checked" : "";
    }
    
  public static void save( String url, String urn, String description, String className, String mode )
    throws RedirectException
    {
    try 
      {
      // URNs are made absolute, so "calc" is saved as "/calc".
      if (urn.startsWith( "/" ) == false)
        urn = "/"+urn;
      
      Console.getAdmin( url ).saveServiceInfo( new ObjectServiceInfo( urn, description, className, mode ) );
      }
    catch (Exception ex)
      {
      ex.printStackTrace();
      // The ampersand is escaped first so the entities added afterwards are not escaped a second
      // time.
      String message = "failure.esp?message=error: "+ex.toString().replace( "&", "&amp;" ).replace( "\"", "&quot;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" )+",<br>press the back button and correct the error";
      // Percent is encoded first so the %26 and %20 added next are not re-encoded; "a &amp; b"
      // becomes "a%20%26amp;%20b" and stays one message parameter.
      message = Strings.replace( Strings.replace( Strings.replace( message, "%", "%25" ), "&", "%26" ), " ", "%20" );
      throw new RedirectException( message );
      }
  
    StringBuffer buffer = new StringBuffer();
    buffer.append( "inspector.esp" );
    buffer.append( "?url="+url );
    buffer.append( "&urn="+urn );
    buffer.append( "&wsdl="+url+urn+".wsdl" );
    // The description is free text, so its %, &, # and + are encoded to keep it one parameter
    // value; % comes first to avoid double encoding.
    buffer.append( "&description="+description.replace( "%", "%25" ).replace( "&", "%26" ).replace( "#", "%23" ).replace( "+", "%2B" ) );    
    buffer.append( "&className="+className );
    buffer.append( "&mode="+mode );
    
    String newURL = buffer.toString();
    // Spaces are encoded across the whole URL, including description, class name and mode.
    newURL = Strings.replace( newURL, " ", "%20" );
    
    // Success also leaves by exception: the redirect to the inspector page is how the caller moves
    // on.
    throw new RedirectException( newURL );
    }
 
  public static void delete( String url, String urn )
    throws RedirectException
    {
    try
      {
      Console.getAdmin( url ).deleteService( urn );
      }
    catch (Exception ex)
      {
      String message = "failure.esp?message=error: "+ex.toString().replace( "&", "&amp;" ).replace( "\"", "&quot;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" )+",<br>press the back button and correct the error";
      message = Strings.replace( Strings.replace( Strings.replace( message, "%", "%25" ), "&", "%26" ), " ", "%20" );
      throw new RedirectException( message );
      }
 
    // The URL is HTML-escaped because it goes inside the double-quoted href attribute of the
    // success message.
    String href = "endpoint.esp?url="+url.replace( "&", "&amp;" ).replace( "\"", "&quot;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
    String message = "success.esp?message=service deleted OK, click <a href=\""+href+"\">here</a> to go the home page";
    // the escapes' ampersands and percents are part of the message, not new parameters
    message = Strings.replace( Strings.replace( Strings.replace( message, "%", "%25" ), "&", "%26" ), " ", "%20" );
    throw new RedirectException( message );
    }
  }
