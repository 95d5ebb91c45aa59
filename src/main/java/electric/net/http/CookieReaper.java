/*
 * Removes expired cookies from the shared server-to-cookies table each time it runs. Expired
 * holders are dropped from each array while the table is locked. Servers left with no cookies are
 * collected and removed afterwards.
 */
package electric.net.http;

import electric.util.ArrayUtil;
import electric.util.XURL;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class CookieReaper implements Runnable
  {
  //
  // contains xurl mapped to array of cookies
  //
  Hashtable xurlToCookieHolders;
  
  public CookieReaper( Hashtable xurlToCookieHolders )
    {
    this.xurlToCookieHolders = xurlToCookieHolders;
    }
    
  public void run()
    {
    // Returns early, without locking, when no server has cookies.
    if ( xurlToCookieHolders.isEmpty() )
      return;
      
    Vector cookiesToReap = new Vector();
    
    synchronized ( xurlToCookieHolders )
      {
      for ( Enumeration en1 = xurlToCookieHolders.keys();
            en1.hasMoreElements(); )
        {
        XURL xurl = (XURL)en1.nextElement();
        // Walking the array from the end keeps lower indexes valid after each removal, and the
        // shortened array has to be put back into the table.
        CookieHolder[] cookieHolders = (CookieHolder[])xurlToCookieHolders.get( xurl );
        
        //
        // drop each expired cookie, and the xurl once none is left
        //
        for ( int i = cookieHolders.length - 1; i >= 0; i-- )
          if ( cookieHolders[i].expired() )
            cookieHolders = (CookieHolder[])ArrayUtil.removeElementAt( cookieHolders, i );
        
        // Empty entries are only collected here, and are removed after the enumeration over the
        // keys has finished.
        if ( cookieHolders.length == 0 )
          cookiesToReap.addElement( xurl );
        else
          xurlToCookieHolders.put( xurl, cookieHolders );
        }
      }
    
    //
    // now actually remove cookies
    //
    for ( Enumeration en2 = cookiesToReap.elements();
          en2.hasMoreElements(); )
      {
      XURL xurl = (XURL)en2.nextElement();
      xurlToCookieHolders.remove( xurl );
      }
    }
  }
