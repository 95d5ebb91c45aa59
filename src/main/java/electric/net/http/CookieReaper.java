package electric.net.http;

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
    if ( xurlToCookieHolders.isEmpty() )
      return;
      
    Vector cookiesToReap = new Vector();
    
    synchronized ( xurlToCookieHolders )
      {
      for ( Enumeration en1 = xurlToCookieHolders.keys();
            en1.hasMoreElements(); )
        {
        XURL xurl = (XURL)en1.nextElement();
        CookieHolder[] cookieHolders = (CookieHolder[])xurlToCookieHolders.get( xurl );
        
        if ( cookieHolders[0].expired() )
          cookiesToReap.addElement( xurl );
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
