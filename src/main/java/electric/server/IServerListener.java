/*
 * Pair of notifications for a server being added or removed.
 */
package electric.server;

public interface IServerListener 
{
   public void addServer( IServer server );
   
   public void removeServer( IServer server );
}
