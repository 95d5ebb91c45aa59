/*
 * Registers the SOAP WSDL factory under "soap" and switches SOAP reference optimization off when
 * the system property named by OPTIMIZE_PROPERTY is "no", in any letter case.
 */
package electric.net.soap;

import electric.util.Context;
import electric.wsdl.WSDL;

/**
 * Key class which kick-starts SOAP 
 */
public class
SOAP implements ISOAPConstants
{
  /** Initialize SOAP. */
  public static void
  startup()
  {
    WSDL.addFactory( "soap", new SOAPWSDLFactory() );

    //disable SOAP reference optimization
    String optimize = Context.getSystemProperty( OPTIMIZE_PROPERTY );
    if ( optimize!=null && optimize.equalsIgnoreCase( "no" ) )
      SOAPReference.setOptimize( false );
  }
}
