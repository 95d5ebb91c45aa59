/*
 * Declares what a hosted server reports: its type, its root, its URL, and a file's path under the
 * root.
 */
package electric.server;

import electric.util.XURL;

public interface IServer
{
   public String getType();
   
   public String getRoot();
   
   public String getPath( String file );
   
   public XURL getPath();
}
