package electric.console;

import electric.admin.IAdmin;
import electric.registry.Registry;

public class Console
  {
  /**
   * returns the admin service of the server at url, which it publishes at /system/admin
   */
  public static IAdmin getAdmin( String url )
    throws Exception
    {
    return (IAdmin)Registry.bind( url+"/system/admin", IAdmin.class );
    }
  }
