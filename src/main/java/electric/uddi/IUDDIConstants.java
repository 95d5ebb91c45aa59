/*
 * Collects the fixed values the UDDI classes share: protocol version strings and their XML
 * namespaces, row and name limits, assertion completion-status strings, the name, description and
 * uuid key of each built-in tModel, and numeric error codes, each paired with an explanatory text.
 * Interface fields are implicitly public, static and final, so a class can implement the interface
 * to use the names unqualified, or reach them through the interface name. Every value is a
 * compile-time constant, which Java inlines into the classes that read it, so changing one needs
 * those classes recompiled.
 */
package electric.uddi;

/**
 * A class that implements this interface inherits every constant into its own namespace, where a
 * field of the same name declared in that class hides the inherited one.
 */
public interface IUDDIConstants {

	/*
	 * UDDI version #1
	 */
	String UDDI_V1 = "1.0";

	/**
	 * The XML namespace associated with the UDDI version #1
	 */
	String UDDI_NAMESPACE_V1 = "urn:uddi-org:api";

	/**
	 * UDDI version #2
	 */
    String UDDI_V2 = "2.0";

	/**
	 * The XML namespace associated with the UDDI version #2
	 */
	String UDDI_NAMESPACE_V2 = "urn:uddi-org:api_v2";



	/**
	 * the maximum rows to be returned in a response
	 */
	int UDDI_MAX_ROWS = Integer.MAX_VALUE;

	/**
	 * the maximum results that will be returned from the operator
	 */
	int UDDI_OPERATOR_MAX_ROWS = Integer.MAX_VALUE;

	/**
	 * the maximum name entries that will be kept with an entry and match during
	 * find
	 */
	int UDDI_MAX_NAMES = 5;

    /**
     * UDDI_MAX_NAMES above bounds how many names an entry keeps, while this bounds the length of
     * each single name.
     */
    int UDDI_MAX_NAME_LENGTH = 255;


	String DEFAULT_SITE_OPERATOR = "uddi.GLUE";

	/**
	 * The value is two double-quote characters, not an empty Java string; the quotes themselves
	 * are the content, so a SOAP action written from it appears as a quoted empty action.
	 */
	String UDDI_SOAP_ACTION = "\"\"";

	// possible completion status values
	String UDDI_STATUS_COMPLETE = "status:complete";
	/**
	 * The two incomplete statuses differ only in which key, toKey or fromKey, they mark; all three
	 * values start with status: and are distinct whole strings.
	 */
	String UDDI_STATUS_TO_KEY_INCOMPLETE = "status:toKey_incomplete";
	String UDDI_STATUS_FROM_KEY_INCOMPLETE = "status:fromKey_incomplete";


	/*
	 *  UDDI special taxonomy keys
	 */

	// type tModel
	String UDDI_TYPE_TAXONOMY_NAME = "uddi-org:types";
	/**
	 * Each built-in tModel is given by three constants sharing a prefix: NAME in prefix:name form,
	 * DESCRIPTION for display, and UUID as its key, written with a uuid: prefix and upper-case hex
	 * digits. The same layout repeats for every tModel below.
	 */
	String UDDI_TYPE_TAXONOMY_NAME_DESCRIPTION = "UDDI Type Taxonomy";
	/**
	 * Keys here are upper case; Identifier.equals lowercases both tModel keys before comparing
	 * them, so a lower-case copy of one of these keys still matches it there.
	 */
	String UDDI_TYPE_TAXONOMY_NAME_UUID = "uuid:C1ACF26D-9672-4404-9D70-39B756E62AB4";

	// tModel for peek API - inquire - version 1
	String UDDI_INQUIRY_API_NAME = "uddi-org:inquiry";
	/**
	 * Each API tModel pair has two distinct keys, so a version 1 key never equals its version 2
	 * counterpart; code that picks a key by version has to choose the constant by its _V2 suffix.
	 */
	String UDDI_INQUIRY_API_DESCRIPTION = "UDDI Inquiry API - Core Specification";
	String UDDI_INQUIRY_API_UUID = "uuid:4CD7E4BC-648B-426D-9936-443EAAC8AE23";

	// tModel for peek API - inquire - version 2
	String UDDI_INQUIRY_API_NAME_V2 = "uddi-org:inquiry_v2";
	String UDDI_INQUIRY_API_DESCRIPTION_V2 = "UDDI Inquiry API V2.0 - Core Specification";
	String UDDI_INQUIRY_API_UUID_V2 = "uuid:AC104DCC-D623-452F-88A7-F8ACD94D9B2B";

	// tModel for peek API - publish - version 1
	String UDDI_PUBLISH_API_NAME = "uddi-org:publication";
	String UDDI_PUBLISH_API_DESCRIPTION = "UDDI Publication API - Core Specification";
	String UDDI_PUBLISH_API_UUID = "uuid:64C756D1-3374-4E00-AE83-EE12E38FAE63";

	// tModel for peek API - publish - version 2
	String UDDI_PUBLISH_API_NAME_V2 = "uddi-org:publication_v2";
	String UDDI_PUBLISH_API_DESCRIPTION_V2 = "UDDI Publication API V2.0 - Core Specification";
	String UDDI_PUBLISH_API_UUID_V2 = "uuid:A2F36B65-2D66-4088-ABC7-914D0E05EB9E";

	// tModel for peek API - taxonomy - version 1
	String UDDI_TAXONOMY_API_NAME = "uddi-org:taxonomy";
	String UDDI_TAXONOMY_API_DESCRIPTION = "UDDI Taxonomy API";
	String UDDI_TAXONOMY_API_UUID = "uuid:3FB66FB7-5FC3-462F-A351-C140D9BD8304";

	// tModel for peek API - taxonomy - version 2
	String UDDI_TAXONOMY_API_NAME_V2 = "uddi-org:taxonomy_v2";
	/**
	 * Unlike the other v2 descriptions, this one names the validate_values operation rather than
	 * an API title, so descriptions cannot be derived from names by a pattern.
	 */
	String UDDI_TAXONOMY_API_DESCRIPTION_V2 = "UDDI validate_values API";
	String UDDI_TAXONOMY_API_UUID_V2 = "uuid:1E3E9CBC-F8CE-41AB-8F99-88326BAD324A";


	// tModel for NAICS
	String	UDDI_NAICS_NAME = "ntis-gov-naics:1997";
	/**
	 * An Identifier whose tModelKey holds one of these category-system UUIDs is written by
	 * Identifier.write as a keyedReference carrying that key in its tModelKey attribute, alongside
	 * keyName and keyValue.
	 */
	String	UDDI_NAICS_DESCRIPTION = "Business Taxonomy: NAISC (1997 Release)";
	String	UDDI_NAICS_UUID = "uuid:C0B9FE13-179F-413D-8A5B-5004DB8E5BB2";

	// tModel for UNSPSC
	String	UDDI_UNSPSC_NAME = "unspsc-org:3-1";
	String	UDDI_UNSPSC_DESCRIPTION = "Product Taxonomy: UNSPSC (Version 3.1)";
	String	UDDI_UNSPSC_UUID = "uuid:DB77450D-9FA8-45D4-A7BC-04411D14E384";

	// tModel for ISO3166 country codes
	String	UDDI_ISO3166_NAME = "uddi-org:iso-ch:3166:1999";
	String	UDDI_ISO3166_DESCRIPTION = "UDDI Geographic Taxonomy";
	String	UDDI_ISO3166_UUID = "uuid:61668105-B6B6-425C-914B-409FB252C36D";

	/*
	 *  unknown taxonomy
	 */


	// miscellaneous taxonomy
	String	UDDI_MISC_TAXONOMY_NAME = "uddi-org:misc-taxonomy";
	String	UDDI_MISC_TAXONOMY_DESCRIPTION = "Other Taxonomy";
	String	UDDI_MISC_TAXONOMY_UUID = "uuid:A035A07C-F362-44DD-8F95-E2B134BF43B4";


	/*
	 *  UDDI special identifier keys
	 */

	// used in relationships
	String	UDDI_BUS_ENTITY_NAME = "uddi-org:owningBusiness";
	/**
	 * owningBusiness points from categorized data to the businessEntity that owns it; the
	 * relationships tModel that follows describes how two businessEntities relate to each other.
	 */
	String	UDDI_BUS_ENTITY_DESCRIPTION = "A pointer to a businessEntity that owns the categorized data";
	String	UDDI_BUS_ENTITY_UUID = "uuid:4064C064-6D14-4F35-8953-9652106476A9";
	String	UDDI_BUS_REL_NAME = "uddi-org:relationships";
	String	UDDI_BUS_REL_DESCRIPTION = "UDDI businessEntity relationship descriptions";
	String	UDDI_BUS_REL_UUID = "uuid:807A2C6A-EE22-470D-ADC7-E0424A337C03";

	// used in root business entity
	String	UDDI_OPERATORS_NAME = "uddi-org:operators";
	String	UDDI_OPERATORS_DESCRIPTION = "Identifier system for identifying operators of a registry";
	String	UDDI_OPERATORS_UUID = "uuid:327A56F0-3299-4461-BC23-5CD513E95C55";	

	// used in business entities
	String	UDDI_DUNS_NAME = "dnb-com:D-U-N-S";
	/**
	 * Two identifier systems for business entities follow; their UUIDs go in an Identifier's
	 * tModelKey, while the identifier number itself goes in its value.
	 */
	String	UDDI_DUNS_DESCRIPTION = "Dun & Bradstreet D-U-N-S(r) Number";
	String	UDDI_DUNS_UUID = "uuid:8609C81E-EE1F-4D5A-B202-3EB13AD01823";
	String	UDDI_THOMAS_REGISTER_NAME = "thomasregister-com:supplierID";
	String	UDDI_THOMAS_REGISTER_DESCRIPTION = "Thomas Registry Suppliers";
	String	UDDI_THOMAS_REGISTER_UUID = "uuid:B1B1BAF5-2329-43E6-AE13-BA8E97195039";

	
	/*
	 *  UDDI special transport keys
	 */
	String	UDDI_SMTP_NAME = "uddi-org:smtp";
	/**
	 * Transport tModels, one triple each for smtp, fax, ftp, telephone, http and a web home page,
	 * using the same NAME, DESCRIPTION and UUID layout as the taxonomy tModels.
	 */
	String	UDDI_SMTP_DESCRIPTION = "E-mail based web service";
	String	UDDI_SMTP_UUID = "uuid:93335D49-3EFB-48A0-ACEA-EA102B60DDC6";
	String	UDDI_FAX_NAME = "uddi-org:fax";
	String	UDDI_FAX_DESCRIPTION = "Fax based web service";
	String	UDDI_FAX_UUID = "uuid:1A2B00BE-6E2C-42F5-875B-56F32686E0E7";
	String	UDDI_FTP_NAME = "uddi-org:ftp";
	String	UDDI_FTP_DESCRIPTION = "File transfer protocol (ftp) based web service";
	String	UDDI_FTP_UUID = "uuid:5FCF5CD0-629A-4C50-8B16-F94E9CF2A674";
	String	UDDI_TELEPHONE_NAME = "uddi-org:telephone";
	String	UDDI_TELEPHONE_DESCRIPTION = "Telephone based web service";
	String	UDDI_TELEPHONE_UUID = "uuid:38E12427-5536-4260-A6F9-B5B530E63A07";
	String	UDDI_HTTP_NAME = "uddi-org:http";
	String	UDDI_HTTP_DESCRIPTION = "HTTP based web service";
	String	UDDI_HTTP_UUID = "uuid:68DE9E80-AD09-469D-8A37-088422BFBC36";
	String	UDDI_HOMEPAGE_NAME = "uddi-org:homepage";
	String	UDDI_HOMEPAGE_DESCRIPTION = "HTTP Web Home Page URL";
	String	UDDI_HOMEPAGE_UUID = "uuid:4CEC1CEF-1F68-4B23-8CB7-8BAA763AEB89";

	


	/*
	 * UDDI error codes
	 */

	// signifies that an unknown error occurred
	int E_other 				= 1;
	/**
	 * Each int code has a String partner named by appending _TEXT that holds the message for that
	 * code; nothing here ties the two together, so adding a code means adding both.
	 */
	String E_other_TEXT			= "wraps another exception.";
	/**
	 * Codes are not listed in numeric order. Apart from E_success at 0 and E_other at 1, they are
	 * five-digit values banded by leading digit: 10xxx for request, token, user and key problems,
	 * 20xxx for category, value and projection checks, and 30xxx for assertions, message size and
	 * custody transfer. All thirty codes are distinct, so each code maps back to one name.
	 */
	int E_assertionNotFound		= 30000;
	String E_assertionNotFound_TEXT		= "signifies that a particular publisher assertion (consisting of two businessKey values, and a keyed reference with three components) cannot be identified in a save or delete operation.";
	/**
	 * 10110 to 10160 form a run in steps of ten spread across the list: token expired, token
	 * required, operator mismatch, user mismatch, unknown user, account limit.
	 */
	int E_authTokenExpired		= 10110;
	String E_authTokenExpired_TEXT		= "signifies that the authentication token information has timed out.";
	int E_authTokenRequired		= 10120;
	String E_authTokenRequired_TEXT		= "signifies that an invalid authentication token was passed to an API call that requires authentication.";
	int E_accountLimitExceeded	= 10160;
	String E_accountLimitExceeded_TEXT	= "signifies that a save request exceeded the quantity limits for a given structure type.";
	int E_busy					= 10400;
	String E_busy_TEXT					= "signifies that the request cannot be processed at the current time.";
	int E_categorizationNotAllowed	= 20100;
	String E_categorizationNotAllowed_TEXT	= "restrictions have been placed by the on the types of information that can categorized within a specific taxonomy. The data provided does not conform to the restrictions placed on the category used. Used with categorization only.";
	int E_fatalError			= 10500;
	String E_fatalError_TEXT			= "signifies that a serious technical error has occurred while processing the request.";
	int E_invalidKeyPassed		= 10210;
	String E_invalidKeyPassed_TEXT		= "signifies that the uuid_key value passed did not match with any known key values. The details on the invalid key will be included in the dispositionReport structure.";
	int E_invalidProjection		= 20230;
	String E_invalidProjection_TEXT	= "signifies that an attempt was made to save a businessEntity containing a service projection that does not match the businessService being projected. The serviceKey of at least one such businessService will be included in the dispositionReport.";
	int E_invalidCategory	= 20000;
	String E_invalidCategory_TEXT		= "signifies that the given keyValue did not correspond to a category within the taxonomy identified by the tModelKey. Used with categorization only.";
	/**
	 * A status string other than UDDI_STATUS_COMPLETE and the two incomplete values near the top
	 * is the case this code describes.
	 */
	int E_invalidCompletionStatus	= 30100;
	String E_invalidCompletionStatus_TEXT= "signifies that one of assertion status values passed is unrecognized. The completion status that caused the problem will be clearly indicated in the error text.";
	int E_invalidURLPassed		= 10220;
	String E_invalidURLPassed_TEXT		= "signifies that an error occurred during processing of a save function involving accessing data from a remote URL. The details of the HTTP Get report will be included in the dispositionReport structure.";
	int E_invalidValue			= 20200;
	String E_invalidValue_TEXT			= "a value that was passed in a keyValue attribute did not pass validation. This applies to checked categorizations, identifiers and other validated code lists. The error text will clearly indicate the key and value combination that failed validation.";
	int E_keyRetired			= 10310;
	String E_keyRetired_TEXT			= "signifies that a uuid_key value passed has been removed from the registry. While the key was once valid as an accessor, and is still possibly valid, the publisher has removed the information referenced by the uuid_key passed.";
	int E_languageError			= 10060;
	String E_languageError_TEXT		= "signifies that an error was detected while processing elements that were annotated with xml:lang qualifiers. Presently, only the description element supports xml:lang qualifiacations.";
	int E_messageTooLarge		= 30110;
	String E_messageTooLarge_TEXT		= "signifies that the message is too large. The upper limit will be clearly indicated in the error text.";
	/**
	 * Pairs with UDDI_MAX_NAME_LENGTH: a name of 256 characters is one over that limit of 255.
	 */
	int E_nameTooLong			= 10020;
	String E_nameTooLong_TEXT			= "signifies that the partial name value passed exceeds the maximum name length designated by the policy of an implementation or Operator Site.";
	int E_operatorMismatch		= 10130;
	String E_operatorMismatch_TEXT		= "signifies that an attempt was made to use the publishing API to change data that is mastered at another Operator Site. This error is only relevant to the public Operator Sites and does not apply to other UDDI compatible registries.";
	int E_publisherCancelled	= 30220;
	String E_publisherCancelled_TEXT	= "the target publisher cancelled the custody transfer operation.";
	int E_requestDenied			= 30210;
	String E_requestDenied_TEXT		= "a custody transfer request has been refused.";
	int E_secretUnknown			= 30230;
	String E_secretUnknown_TEXT		= "the target publisher was unable to match the shared secret and the five (5) attempt limit was exhausted. The target operator automatically cancelled the transfer operation.";
	/**
	 * E_success is 0 and every other code is at least 1, so testing code != 0 separates success
	 * from all the failures listed here.
	 */
	int E_success				= 0;
	String E_success_TEXT				= "signifies no failure occurred. This return code is used with the dispositionReport for reporting results from requests with no natural response document.";
	int E_tooManyOptions		= 10030;
	String E_tooManyOptions_TEXT		= "signifies that incompatible arguments were passed.";
	/**
	 * The custody transfer codes run 30200, 30210, 30220, 30230: aborted, request denied,
	 * publisher cancelled, secret unknown.
	 */
	int E_transferAborted		= 30200;
	String E_transferAborted_TEXT		= "signifies that a custody transfer request will not succeed.";
	int E_unrecognizedVersion	= 10040;
	String E_unrecognizedVersion_TEXT	= "signifies that the value of the generic attribute passed is unsupported by the Operator Instance being queried.";
	int E_unknownUser			= 10150;
	String E_unknownUser_TEXT			= "signifies that the user ID and password pair passed in a get_authToken message is not known to the Operator Site or is not valid.";
	int E_unsupported			= 10050;
	String E_unsupported_TEXT			= "signifies that the implementor does not support a feature or API.";
	int E_userMismatch			= 10140;
	String E_userMismatch_TEXT			= "signifies that an attempt was made to use the publishing API to change data that is controlled by another party. In certain cases, E_operatorMismatch takes precedence in reporting an error.";
	int E_valueNotAllowed		= 20210;
	String E_valueNotAllowed_TEXT		= "signifies that a value did not pass validation because of contextual issues. The value may be valid in some contexts, but not in the context used. The error text may contain information about the contextual problem.";
}
