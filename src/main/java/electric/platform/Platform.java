package electric.platform;

import electric.util.Context;
import electric.util.classloader.ClassLoaders;
import electric.util.license.ActivationInfo;
import electric.util.license.ICodec;
import electric.util.license.License;
import electric.util.license.LicensingException;
import electric.util.reflect.Reflect;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

/**
 * the platform is the main entry point of GLUE and will be responsible
 * for configuring and initializing each of GLUE's subystems
 */

public abstract class Platform{
    
    ////////////////////////////////////////////////////////
    // constants
    
    private static final String copyright = "(c) 2001-2002 The Mind Electric";
    
    ////////////////////////////////////////////////////////
    // variables
    
    private static boolean started = false;
    
   	private static final SimpleDateFormat dateFormat = new SimpleDateFormat
    ("dd MMM yyyy");

    
	private static Platform platform;
	/**
	 * Classes are tried in this order. Without the electric.platform property, the first class
	 * that loads and instantiates is used.
	 */
	private static final String[] platformClasses = 	{
															"electric.platform.GLUEProfessional",
															"electric.platform.GLUEStandard",
                                                            "electric.platform.GLUEEmbedded",
                                                            "electric.platform.GAIA"
														};
    protected ActivationInfo actInfo;

	////////////////////////////////////////////////////////
    // instance variables

    private int majorVersion;
    private int minorVersion;
    private int patchVersion;
	private int productId;
	private String product;

    ////////////////////////////////////////////////////////
    // constructors

	Platform(String product, int productId, int majVer, int minVer, int patchVer){
		this.product = product;
		majorVersion = majVer;
		minorVersion = minVer;
		patchVersion = patchVer;
		this.productId = productId; 
	}

	/**
	 * performs inititalization by starting glue subsystems
	 */
	abstract void init() throws Throwable;
	
	/**
	 * the codec provides the mechanism for validating the activation key string.
	 * returns null by default.
	 */
	public ICodec getCodec(){
		return null;
	}
	
	//////////////////////////////////////////////////////
    // static methods
	/**
	 * getPlatform provides a method for initializing and testing the platform
	 */
	public static final synchronized Platform getPlatform(){
		// Once the field is set, later calls return it without reading the property again.
		if (platform != null){
			return platform;
		}
		String product = Context.getSystemProperty("electric.platform");
		for (int i=0; i<platformClasses.length; i++){
			try{
				Class clazz = ClassLoaders.loadClass(platformClasses[i]);
				// A class that fails to load or instantiate is skipped silently.
				platform = (Platform)clazz.newInstance();
				if (product == null){
					return platform;
				} else {
					//something in the electric.platform property
					String productName = platform.getProduct();
					// Product names are matched against the property ignoring case.
					if (productName.equalsIgnoreCase(product)){
						return platform;
					}
				}
			} catch (Exception e){
				//ignore
			}
		}
		return null;
	}
	
	/**
	 * isStarted returns true if startup has already been performed
	 */
	public static boolean isStarted(){
		return started;
	}

	/**
	 * startup() is the main entry point into GLUE and should be called once. it
	 * initializes all of GLUE's sub-systems
	 *
	 * if classes are used without the platform, the results may be unpredictable.
	 */
	public static synchronized void startup(){
		if (started){
			return;
		}
		// The flag is set before init runs, so a startup that failed or threw is never retried by
		// a later call.
		started = true;
		Platform platform = getPlatform();
		if (platform == null){
			throw new RuntimeException("unable to find platform intiializer. check CLASSPATH");
		}
		// Licensing failures propagate as a RuntimeException. Any other Throwable is only printed,
		// and startup then returns normally.
		try {
			platform.init();
		} catch (LicensingException e){
			throw new RuntimeException(e.toString());
		} catch (Throwable e){
			System.out.println("error starting up "+platform.getProduct());
			e.printStackTrace();
		}
	}

	////////////////////////////////////////////////////////
	// instance methods
	
	public String getProduct(){
		return product;
	}
	public int getMajorVersion(){
		return majorVersion;
	}
	public int getMinorVersion(){
		return minorVersion;
	}
	public int getPatchVersion(){
		return patchVersion;
	}
	public int getProductId(){
		return productId;
	}
	
	public String getVersion(){
		// For example, 2, 3, 0 gives "2.3", and 2, 3, 1 gives "2.3.1".
		return ""+majorVersion+"."+minorVersion+(patchVersion>0?("."+patchVersion):"");
	}
	
	public static String getCopyright(){
		return copyright;
	}
	public String getDescription() {		

		StringBuffer buffer = new StringBuffer();
		buffer.append(product ).append( ' ');
		buffer.append(majorVersion).append('.').append(minorVersion);
		if (patchVersion > 0){
			buffer.append('.').append(patchVersion);			
		}
		buffer.append(' ').append(copyright);

		if (actInfo != null) {
			String expDate = actInfo.getExpDate();
			if (expDate != null) {
			
				buffer.append("\nevaluation expires on ");
				buffer.append(expDate);
			}

			// Expects actInfo to carry the connectionLimit property that Codec.validate sets. A
			// value of -1 means unlimited and adds no line.
			Integer connectionLimit = (Integer )actInfo.getProperty("connectionLimit");
			if (connectionLimit.intValue() != -1) {
				buffer.append("\nproduct is limited to ");
				buffer.append(connectionLimit.intValue());
				buffer.append(" concurrent connections");
			}
		}
		return buffer.toString();
	}
	
	void checkLicense(ICodec codec) throws Exception{				
		actInfo = License.checkLicense(codec, getProduct(),getProductId());
	}


	/**
	 * Calls the static no-argument enable() on the named class. A missing class is ignored, and
	 * other failures are printed but never thrown.
	 */
	void enableFeature(String className){		
		try{
			Class clazz = ClassLoaders.loadClass(className);
			Method method = Reflect.getMethod(clazz, "enable", 0);
			method.invoke( null );
		} catch ( ClassNotFoundException e){
			//ignore
		} catch (NoClassDefFoundError e){
			//ignore
		} catch (Exception e){
			//all other errors result in error printout
			e.printStackTrace();
		}
	}


	/**
	 * revalidates the current activation info and checks the caller's stack
	 * position to decide whether functionality is enabled
	 */
	public static boolean enable(){
		// The stored code is validated again on every call, so a code that has expired since
		// startup now makes this return false.
		ActivationInfo info = getPlatform().actInfo;
		if (info == null){
			return false;
		}
		Platform platform = getPlatform();
		ICodec codec = platform.getCodec();
		if (codec == null){
			return false;
		}
		try{
			codec.validate(info.getActivationCode(),info.getUserId(), platform.getProductId());
		} catch (Throwable t){
			return false;
		}
		//false if electric.platform.Platform is not on the stack, true if
		//electric.util.command.Command is not on the stack, otherwise
		//true only if Platform is nearer than Command
		int platformPos = Reflect.getStackTracePos("electric.platform.Platform");
		int commandPos = Reflect.getStackTracePos("electric.util.command.Command");
		if (platformPos == -1){
			return false;
		} else if (commandPos == -1){
			return true;
		}
		//if got this far, should have a valid codec and callers stack position in array
		return platformPos < commandPos;
	}

}
