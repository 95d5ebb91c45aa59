/*
 * Builds and reads the UDDI error report carried in a SOAP fault's detail element. A static table,
 * filled once when the class loads, maps each error number to an error code and an explanatory
 * text. newDispositionReport turns one entry into a dispositionReport element, and getDetail wraps
 * it in the detail element that the constructors hand to SOAPException, falling back to the
 * E_other entry when no number is given or a parsed fault lacks a report. The getters read errno,
 * errCode and text back out of that report with XPath, and setVersion stamps the generic attribute
 * and namespace onto it after construction.
 */
package electric.uddi;

import electric.net.soap.SOAPException;
import electric.platform.Platform;
import electric.xml.Element;
import electric.xml.XPath;

import java.util.Hashtable;

/**
* Errors are reported through the dispositionReport structure wrapped in the SOAP detail element as shown here: 
*
*<pre class="codeFrag">
*
*&lt;detail>
*    &lt;dispositionReport operator="registry.example" generic="1.0" xml:lang="en"
*          xmlns="urn:uddi-org:api" >
*      &lt;result errno="10150">
*         &lt;errInfo errCode="E_unknownUser">
*               Error processing get_authToken.  User ID  is unknown to this Registry
*          &lt;/errInfo>
*      &lt;/result>
*    &lt;/dispositionReport>
*&lt;/detail>
*
*</pre>
*/
public class UDDIException extends SOAPException implements IUDDIConstants
{
   /**
    * Declared before the static block so the table exists when initializeExceptions fills it;
    * static initializers run in source order, and the reverse order would leave exceptions null
    * during filling.
    */
   private static final Hashtable exceptions = new Hashtable();
   static { initializeExceptions(); }

   /**
   * Creates a new UDDIException
   */
   public UDDIException( String message )
   {
      // Message-only errors get the E_other report and fault code Client, so the getters still
      // find a report to query.
      super( message, "Client", null, getDetail( E_other ) );
   }

   /**
   * Creates a new UDDIException
   */
   public UDDIException( String message, String version )
   {
      // The report must exist before setVersion runs, which is why the delegating call comes
      // first; the other version-taking constructors keep the same order.
      this( message );
      setVersion( version );
   }

   /**
   * Creates a new UDDIException
   */
   public UDDIException( int errno )
   {
      // The message is the fixed text Client Error and the specifics live in the report, e.g.
      // errno 10150 yields errCode E_unknownUser.
      super( "Client Error", "Client", null, getDetail(errno) );
   }

   /**
   * Creates a new UDDIException
   */
   public UDDIException( int errno, String version )
   {
      this( errno );
      setVersion( version );
   }

   /**
   * Creates a new UDDIException
   */
   public UDDIException( Element element )
   {
      super( element );
      // If the received fault gives no detail, or a detail without a dispositionReport child, the
      // E_other report replaces it so the getters have something to query; the null test comes
      // first so getDispositionReport never runs on a null detail.
      if ( detail == null || getDispositionReport() == null ) detail = getDetail( E_other );
   }

   /**
   * Creates a new UDDIException
   */
   public UDDIException( Element element, String version )
   {
      this( element );
      setVersion( version );
   }

   /**
   * Creates a new UDDIException
   */
   public UDDIException( Throwable cause )
   {
      // Only the cause's message is kept, and it may be null; the cause object itself is not
      // passed to the superclass here.
      super( cause.getMessage(), "Client", null,
         getDetail(E_other) );
   }

   /**
   * Creates a new UDDIException
   */
   public UDDIException( Throwable cause, String version )
   {
      this( cause );
      setVersion( version );
   }

   /**
   * returns the string representation of this exception
   */
   public String toString()
   {
      // Each part is read from the report, so errno 10150 gives UDDIException( 10150:
      // E_unknownUser, followed by the table text for that code and a closing parenthesis.
      return
         "UDDIException( "+
         getErrno()+": "+
         getErrCode()+", "+
         getErrInfo()+
         " )";
   }

   /**
   * returns a SOAP detail element that contains the dispositionReport for a specific error code
   */
   private static Element getDetail( int errno )
   {
      Element detail = new Element("detail");
      detail.addElement(newDispositionReport(errno));
      return detail;
   }

   /**
   * returns a UDDI dispositionReport element
   */
   static public Element newDispositionReport( int errno )
   {
      // The errno must be one registered by initializeExceptions, because the looked-up entry is
      // dereferenced without a check; a fresh Integer finds the stored key because Hashtable
      // matches keys with equals.
      String[] exception = (String[]) exceptions.get(new Integer(errno));

      Element dispositionReport = new Element();
      // The operator value is a fixed prefix joined to the running platform's version; the element
      // is named afterwards and given no namespace here.
      dispositionReport.setAttribute( "operator", "GLUE/"+Platform.getPlatform().getVersion() );
      dispositionReport.setName( "dispositionReport" );
      //note: namespace choosen during version validation

      Element result = dispositionReport.addElement("result");
      // The number is written as decimal text, which getErrno parses back; errCode and text come
      // from slots 0 and 1 stored by addException.
      result.setAttribute("errno",Integer.toString(errno));
      Element errInfo = result.addElement( "errInfo" );
      errInfo.setAttribute( "errCode", exception[0] );
      errInfo.setText( exception[1] );

      return dispositionReport;
   }

   /**
   * returns the dispositionReport element
   */
   public Element getDispositionReport()
   {
      // Every getter below, and setVersion, goes through this lookup on the detail held by the
      // superclass.
      return detail.getElement("dispositionReport");
   }

   /**
   * returns the error number associated with this exception.
   */
   public int getErrno()
   {
      // Parses the errno attribute back to an int, e.g. the text 10150 becomes 10150; a
      // non-numeric value in a received report makes parseInt throw NumberFormatException.
      return Integer.parseInt( getDispositionReport().getAttributeValue(new XPath("result/@errno")) );
   }

   /**
   * returns the error code associated with this exception.
   */
   public String getErrCode()
   {
      return getDispositionReport().getAttributeValue(new XPath("result/errInfo/@errCode"));
   }

   /**
   * returns the error info string associated with this exception.
   */
   public String getErrInfo()
   {
      // For reports built here this is the explanation string from the table; for a parsed fault
      // it is the sender's text.
      return getDispositionReport().getTextString(new XPath("result/errInfo"));
   }

   /**
   * returns the operator attribute of the dispositionReport element.
   */
   public String getOperator()
   {
      // For reports built here this is the prefix and platform version set in
      // newDispositionReport.
      return getDispositionReport().getAttributeValue("operator");
   }

   /**
   * sets the UDDI version for the dispositionReport, valid values are '1.0' and '2.0'
   */
   public void setVersion( String version )
   {
      Element dispositionReport = getDispositionReport();
      // An exception without a report is left unchanged.
      if ( dispositionReport == null ) return;

      dispositionReport.setAttribute( "generic", version );
      // Only an exact match with UDDI_V1 selects the version 1 namespace; any other string selects
      // the version 2 namespace, while generic stores the string as given.
      dispositionReport.setNamespace( "", version.equals(UDDI_V1) ?
         UDDI_NAMESPACE_V1 : UDDI_NAMESPACE_V2 );
   }

   /**
    * Runs once, from the static initializer. Each errno here is distinct; insertion order, such as
    * 30100 before 30000, does not matter because lookups go by key, and a repeated errno would
    * overwrite the earlier entry.
    */
   private static void initializeExceptions()
   {
      addException(0,"E_success","signifies no failure occurred. " +
         "This return code is used with the dispositionReport for reporting results from requests with no natural response document.");

      addException(1, "E_other", "wraps another exception.");

      addException(10040, "E_unrecognizedVersion", "signifies that the value of the generic " +
         "attribute passed is unsupported by the Operator Instance being queried.");

      addException(10020, "E_nameTooLong", "signifies that the partial name value passed exceeds the maximum name length designated by the policy of an implementation or Operator Site.");

      addException(10030, "E_tooManyOptions", "signifies that incompatible arguments were passed.");

      addException(10050, "E_unsupported", "signifies that the implementor does not support a feature or API.");

      addException(10060, "E_languageError", "signifies that an error was detected while processing elements " +
         "that were annotated with xml:lang qualifiers. Presently, only the description element " +
         "supports xml:lang qualifiacations.");

      addException(10110, "E_authTokenExpired", "signifies that the authentication token " +
         "information has timed out.");

      addException(10120, "E_authTokenRequired", "signifies that an invalid authentication " +
         "token was passed to an API call that requires authentication.");

      addException(10130, "E_operatorMismatch", "signifies that an attempt was made to use the " +
         "publishing API to change data that is mastered at another Operator Site. This error is " +
         "only relevant to the public Operator Sites and does not apply to other UDDI compatible registries.");

      addException(10140, "E_userMismatch", "signifies that an attempt was made to use the " +
         "publishing API to change data that is controlled by another party. In certain cases, " +
         "E_operatorMismatch takes precedence in reporting an error.");

      addException(10150, "E_unknownUser", "signifies that the user ID and password pair passed " +
         "in a get_authToken message is not known to the Operator Site or is not valid.");

      addException(10160, "E_accountLimitExceeded", "signifies that a save request exceeded the " +
         "quantity limits for a given structure type.");

      addException(10210, "E_invalidKeyPassed", "signifies that the uuid_key value passed did " +
         "not match with any known key values. The details on the invalid key will be included in " +
         "the dispositionReport structure.");

      addException(10220, "E_invalidURLPassed", "signifies that an error occurred " +
         "during processing of a save function involving accessing data from a remote URL. The " +
         "details of the HTTP Get report will be included in the dispositionReport structure.");

      addException(10310, "E_keyRetired", "signifies that a uuid_key value passed has been " +
         "removed from the registry. While the key was once valid as an accessor, and is still " +
         "possibly valid, the publisher has removed the information referenced by the uuid_key passed.");

      addException(10400, "E_busy", "signifies that the request cannot be processed at the current time.");

      addException(10500, "E_fatalError", "signifies that a serious technical error has occurred " +
         "while processing the request.");

      addException(20000, "E_invalidCategory", "signifies that the given keyValue did not " +
         "correspond to a category within the taxonomy identified by the tModelKey. Used with " +
         "categorization only.");

      addException(20100, "E_categorizationNotAllowed", "restrictions have been placed by the " +
         "on the types of information that can categorized within a specific taxonomy. The data " +
         "provided does not conform to the restrictions placed on the category used. Used with " +
         "categorization only.");

      addException(20200, "E_invalidValue", "a value that was passed in a keyValue attribute " +
         "did not pass validation. This applies to checked categorizations, identifiers and other " +
         "validated code lists. The error text will clearly indicate the key and value combination " +
         "that failed validation.");

      addException(20210, "E_valueNotAllowed", "signifies that a value did not pass validation " +
         "because of contextual issues. The value may be valid in some contexts, but not in the " +
         "context used. The error text may contain information about the contextual problem.");

      addException(20230, "E_invalidProjection", "signifies that an attempt was made to save " +
         "a businessEntity containing a service projection that does not match the " +
         "businessService being projected. The serviceKey of at least one such businessService " +
         "will be included in the dispositionReport.");

      addException(30100, "E_invalidCompletionStatus", "signifies that one of assertion status " +
         "values passed is unrecognized. The completion status that caused the problem will be " +
         "clearly indicated in the error text.");

      addException(30000, "E_assertionNotFound", "signifies that a particular publisher assertion " +
         "(consisting of two businessKey values, and a keyed reference with three components) " +
         "cannot be identified in a save or delete operation.");

      addException(30110, "E_messageTooLarge", "signifies that the message is too large. " +
         "The upper limit will be clearly indicated in the error text.");

      addException(30200, "E_transferAborted", "signifies that a custody transfer " +
         "request will not succeed.");

      addException(30210, "E_requestDenied", "a custody transfer request has " +
         "been refused.");

      addException(30220, "E_publisherCancelled", "the target publisher cancelled " +
         "the custody transfer operation.");

      addException(30230, "E_secretUnknown", "the target publisher was unable " +
         "to match the shared secret and the five (5) attempt limit was exhausted. The target operator " +
         "automatically cancelled the transfer operation.");
   }

   private static void addException( int errno, String errCode, String errInfo )
   {
      // Stores the errCode at index 0 and the explanatory text at index 1, the layout
      // newDispositionReport reads.
      exceptions.put(new Integer(errno), new String[]{errCode, errInfo});
   }
}
