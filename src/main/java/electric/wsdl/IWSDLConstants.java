package electric.wsdl;

/**
 * String keys for WSDL settings, covering endpoint, namespace, description and target namespace,
 * plus a dotted property name for the target namespace.
 */
public interface IWSDLConstants 
{
    public static final String ENDPOINT              = "endpoint";
    public static final String NAMESPACE             = "namespace";
    public static final String DESCRIPTION           = "description";
    public static final String TARGET_NAMESPACE      = "targetNamespace";
    public static final String TARGET_NAMESPACE_PROPERTY = "electric.wsdl.targetNamespace";
}
