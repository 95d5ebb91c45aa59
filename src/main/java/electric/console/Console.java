/*
 * Builds HTML fragments and template values for a web console from the admin service of a remote
 * server. Each public method binds that admin service afresh through getAdmin and then reads one
 * list or record from it. The endpoint and service lists are written line by line into an HTML
 * builder and returned as a string.
 */
package electric.console;

import electric.admin.IAdmin;
import electric.admin.ObjectServiceInfo;
import electric.registry.Registry;
import electric.template.Template;
import electric.util.html.HTML;

public class Console
  {
  /**
   * returns the admin service of the server at url, which it publishes at /system/admin
   */
  public static IAdmin getAdmin( String url )
    throws Exception
    {
    // The admin WSDL is looked up under url at every call, so nothing from an earlier call is
    // kept.
    return (IAdmin)Registry.bind( url+"/system/admin.wsdl", IAdmin.class );
    }

  /**
   * returns the endpoints of the server at url, one a line
   */
  public static String endpoints( String url )
    throws Exception
    {
    String endpoints[] = getAdmin( url ).getEndpoints();
    HTML html = new HTML();

    for (int i=0; i<endpoints.length; i++)
      html.text( endpoints[ i ] ).newline();

    return html.asString();
    }

  /**
   * returns the object services of the server at url, one a line, each linked to its inspector page
   */
  public static String services( String url )
    throws Exception
    {
    ObjectServiceInfo infos[] = getAdmin( url ).getObjectServiceInfos();
    HTML html = new HTML();

    for (int i=0; i<infos.length; i++)
      {
      ObjectServiceInfo info = infos[ i ];
      // The link carries both the server url and the urn as query values, so the inspector page
      // can bind the same server and find the same service; the visible text is the urn.
      html.link( "inspector.esp?url="+url+"&urn="+info.urn ).text( info.urn );
      html.text( " "+info.className+", "+info.mode );

      // A service without a description gets no trailing parentheses, so a line reads like
      // "urn:foo com.acme.Foo, application".
      if (info.description != null)
        html.text( " ("+info.description+")" );

      html.newline();
      }

    return html.asString();
    }

  /**
   * sets the page values description, className and mode to those of the service urn of the server at url
   */
  public static void service( String url, String urn, Template template )
    throws Exception
    {
    ObjectServiceInfo info = getAdmin( url ).getServiceInfo( urn );
    // An unknown urn fails here, before the template is touched, so no attribute is set.
    if (info == null)
      throw new IllegalArgumentException( "no service "+urn );

    // A null description becomes an empty string, so the page always receives a value for it.
    template.setAttribute( "description", info.description == null ? "" : info.description );
    template.setAttribute( "className", info.className );
    template.setAttribute( "mode", info.mode );
    }
  }
