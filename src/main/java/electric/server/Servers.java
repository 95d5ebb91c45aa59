/*
 * Keeps each registered server twice: in a Hashtable keyed by url for exact lookup and in a Vector
 * in registration order for scanning. addServer keeps the two in step under the class lock.
 * getLocalPath uses getServerForPath to pick the server with the longest matching URL prefix,
 * strips that prefix from the URL's file and asks the server to map the rest.
 */
package electric.server;

import electric.util.XURL;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Servers keeps the servers that run in this JVM, so that a URL served here can be
 * mapped to a path of the local registry.
 */
public final class Servers
{
   private static final Hashtable urlToServer = new Hashtable();
   private static final Vector    servers     = new Vector();

   /**
    * adds the server under its url, replacing any server added under the same url
    */
   public static synchronized void addServer( String url, IServer server )
   {
      IServer old = (IServer) urlToServer.put( url, server );

      // The replaced server leaves the scan list, and the new one goes to the end of it.
      if ( old != null )
         servers.removeElement( old );

      servers.addElement( server );
   }

   public static synchronized IServer[] getServers()
   {
      IServer[] array = new IServer[ servers.size() ];
      servers.copyInto( array );
      return array;
   }

   /**
    * returns the server added under the url, or null
    */
   public static IServer getServer( String url )
   {
      return (IServer) urlToServer.get( url );
   }

   /**
    * returns the server of this JVM whose URL is the longest prefix of the given one, or null
    */
   public static IServer getServerForPath( XURL xurl )
   {
      IServer[] all = getServers();
      IServer found = null;
      int length = -1;

      for ( int i=0; i<all.length; i++ )
      {
         String prefix = getPrefix( all[ i ], xurl );

         // A strict comparison means that of two equally long prefixes the earlier server wins. A
         // server at the root has prefix "" of length 0, which still beats the starting value of
         // -1.
         if ( prefix != null && prefix.length() > length )
         {
            found = all[ i ];
            length = prefix.length();
         }
      }

      return found;
   }

   /**
    * returns the registry path for a URL of this JVM, or null if no server here has it in its
    * registry. For a server at http://host:8004/soap with root "/", the URL
    * http://host:8004/soap/urn:foo gives "/urn:foo".
    */
   public static String getLocalPath( XURL xurl )
   {
      IServer server = getServerForPath( xurl );

      if ( server == null || server.getRoot() == null )
         return null;

      String file = xurl.getFile() == null ? "" : xurl.getFile();
      // getPrefix cannot return null here, because the server was chosen for having a prefix for
      // this URL.
      file = file.substring( getPrefix( server, xurl ).length() );

      return server.getPath( file.startsWith( "/" ) ? file.substring( 1 ) : file );
   }

   /**
    * returns the file part of the server's URL, without a trailing '/', if the URL lies under
    * it, else null
    */
   private static String getPrefix( IServer server, XURL xurl )
   {
      XURL path = server.getPath();

      if ( xurl.getProtocol() == null )
         return null;

      // Only protocol, host and port are compared here; the file parts are checked below.
      XURL host1 = new XURL( path.getProtocol(), path.getHost(), path.getPort(), null, null );
      XURL host2 = new XURL( xurl.getProtocol(), xurl.getHost(), xurl.getPort(), null, null );

      if ( !host1.equals( host2 ) )
         return null;

      String prefix = path.getFile() == null ? "" : path.getFile();
      String file = xurl.getFile() == null ? "" : xurl.getFile();

      // A trailing slash is dropped so that "/soap/" and "/soap" match alike, and a server at "/"
      // gets the prefix "".
      if ( prefix.endsWith( "/" ) )
         prefix = prefix.substring( 0, prefix.length() - 1 );

      // Requiring a '/' after the prefix stops "/soapx" from matching "/soap", while "/soap" and
      // "/soap/a" both match; the empty prefix matches every path that starts with '/' and the
      // empty file.
      if ( file.equals( prefix ) || file.startsWith( prefix + "/" ) )
         return prefix;

      return null;
   }
}
