/*
 * Collects constants shared by the SOAP classes: a log event code, the optimize property name,
 * SOAP namespace URIs and property-name keys.
 */
package electric.net.soap;

import electric.util.log.Log;

public interface ISOAPConstants
{
	/**
	 * Evaluated once, when the interface is initialized, from the code Log.getCode returns for
	 * "SOAP".
	 */
	long SOAP_EVENT = Log.getCode( "SOAP" );

        public static final String OPTIMIZE_PROPERTY = "electric.soap.optimize";

	public static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String SOAP_HTTP_TRANSPORT = "http://schemas.xmlsoap.org/soap/http";
	public static final String SOAP_BINDING = "http://schemas.xmlsoap.org/wsdl/soap/";

        // property names
        public static final String SOAP_REQUEST = "soapRequest";
        public static final String SEND_RESPONSE = "sendResponse";
        public static final String SEND_REQUEST = "sendRequest";
        public static final String RECEIVE_RESPONSE = "receiveResponse";
        public static final String RECEIVE_REQUEST = "receiveRequest";
        public static final String SOAP_ACTION = "soapAction";
        public static final String XML_ENCODING = "xmlEncoding";


}
