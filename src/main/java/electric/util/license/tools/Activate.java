/*
 * Command-line tool that parses -u, -a and -e flags to save a user id and activation code for the
 * platform's product, or to show what is stored. main hands the arguments to register, and any
 * Throwable from it prints the error and the usage text and exits with -1. register needs
 * Platform.getPlatform() to be non-null. Stored info is shown by reading the license file's XML
 * and validating it with the platform codec.
 */
package electric.util.license.tools;

import electric.platform.Platform;
import electric.util.Strings;
import electric.util.license.ActivationInfo;
import electric.util.license.License;
import electric.util.license.LicensingException;
import electric.xml.Document;
import electric.xml.XPath;

import java.io.File;
import java.io.IOException;

/**
the Activate class is a main tool used to register an electric product
*/
public class Activate
{

  public static void main( String[] args )
  {
    try
    {
      // With no arguments only the usage text is printed; nothing is read or saved.
      if ( args.length == 0 )
        printUsage();
      else 
      register(args); 
    }
    catch (Throwable e)
    {
        // Argument errors thrown by register, such as a missing user id, end up here, so the user
        // sees the message followed by the usage text.
        System.out.println(e + "\n" );
        printUsage();
        System.exit(-1);
      
    }
  }

  /**
  print usage info 
  */
  private static void printUsage()
  {
    System.out.println("usage: activate <arguments>");
    System.out.println();
    System.out.println("where valid arguments are:");
    System.out.println("  -u <userid>             userid");
    System.out.println("  -a <activation code>    product activation code");
    System.out.println("  -e                      display current activation info\n");
    System.out.println("note: when new activation is performed both -u and -a are required");
  }

  /** 
  register product
  */
  protected static void register(String[] args)
  {
    String userId = null;
    String activationCode = null;

    Platform platform = Platform.getPlatform();
    if ( platform == null )
      throw new RuntimeException("unable to locate product initializer");

    String product   = platform.getProduct();
    int productId    = platform.getProductId();
   

    for (int i = 0; i < args.length; ++i)
    {
      if (args[i].length() == 1)
        throw new IllegalArgumentException("both -u and -a are required arguments");

      // Only the second character is checked, so "-abc" is handled as -a.
      switch( args[i].charAt(1) )
      {
         
      // The ++i moves past the value so the loop does not parse it as a flag.
      case 'a': activationCode = Strings.getString("a", args, ++i);
                break;
      // -e prints as soon as it is parsed, so "-e -u x -a y" shows the old info before the new
      // info is saved.
      case 'e': printRegistrationInfo(product,productId);
                break;                 
      case 'u': userId = Strings.getString("u", args, ++i);
                break;
      default: throw new IllegalArgumentException("illegal argument " + args[i].charAt(1));
      }
    }

    if ( userId == null || activationCode == null )
    {
      // If both are null they are equal and nothing is saved, so "-e" alone only displays the
      // info.
      if ( userId == activationCode )
        return;
      else if (userId == null )
        throw new IllegalStateException("cannot perform activation. missing user id");
      else if ( activationCode == null )
        throw new IllegalStateException("cannot perform activation. missing activation code");
    }

    try
    {  
       // Reached only when both the user id and the activation code were given.
       License.saveActivationInfo(userId, activationCode, product);  
 
       System.out.println("new activation information has been saved\n");
       printRegistrationInfo(product,productId);   
    }
    catch (IOException e)
    {
      System.out.println("error saving registration information");
    }
  }

  /**
  print out the registration information currently saved
  */
  private static void printRegistrationInfo(String product,int productId)
  {
    File licenseFile = License.getLicenseFile();
    
    if ( !licenseFile.exists() )
        System.out.println("missing activation information");  
    else
    {  
      ActivationInfo info = null;  

      try
      {
        // Spaces become hyphens to form the element path, for example "My Product" gives
        // "My-Product/ActivationCode".
        String xmlProduct = product.replace(' ', '-');

        Document file = new Document(licenseFile);
        String activationCode = file.getRoot().getElement(new XPath(xmlProduct + "/ActivationCode")).getTrimTextString();
        String userId  =  file.getRoot().getElement(new XPath(xmlProduct + "/UserId")).getTrimTextString();

        // If reading or validating throws, info stays null and the details block below is skipped.
        info = Platform.getPlatform().getCodec().validate(activationCode, userId, productId );
      }
      catch (Exception e)  
      {
        // exception code 1 marks expired registration info
        if ( e instanceof LicensingException && 
             ((LicensingException)e).getExceptionCode() == 1 )
          System.out.println("product registration expired");
        else
          System.out.println("invalid registration data");
      }  
  
      if ( info != null )
      {
        System.out.println("activation information for " + product + "\n");
        System.out.println("\tuser id          : " + info.getUserId());
        System.out.println("\tactivation code  : " + info.getActivationCode());
        System.out.println("\texpiration date  : " + (info.getExpDate()== null? "none" : info.getExpDate()));
        Platform.getPlatform().getCodec().printProperties(info);
      }
    }  
    // The file location is printed in every case, even when the file is missing or invalid.
    System.out.println("\nlicense file location : " + licenseFile.getAbsolutePath() );
  }
}
