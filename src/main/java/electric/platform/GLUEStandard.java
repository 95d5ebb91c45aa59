/*
 * Gives Platform the standard product's name, id and version numbers, and starts that product's
 * subsystems when init is called. The startups run in a fixed sequence: logging, the registry, the
 * resource loader and the HTTP server, then SOAP and WSDL with their HTTP handlers, then mappings,
 * commands, the persistent registry, get/post, ESP templates and admin.
 */
package electric.platform;

import electric.admin.Admin;
import electric.net.getpost.GetPostHandler;
import electric.net.http.loader.HTTPResourceLoader;
import electric.net.soap.SOAP;
import electric.net.soap.http.SOAPHTTPHandler;
import electric.registry.Registry;
import electric.registry.directory.persistent.PersistentRegistry;
import electric.server.http.HTTP;
import electric.template.esp.ESPHandler;
import electric.util.command.Commands;
import electric.util.log.Log;
import electric.wsdl.WSDL;
import electric.wsdl.handler.WSDLHandler;
import electric.xml.io.Mappings;

public class GLUEStandard extends Platform {
	///////////////////////////////////////////////////////////////////
	//  implementation of the Platform class for GLUE standard
	///////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////
	// constants

	private static final String PRODUCTNAME = "GLUE standard";
	private static final int PRODUCTID = 1;
	
	private static final int MAJOR_VERSION = 2;
	private static final int MINOR_VERSION = 3;
	private static final int PATCH_VERSION = 1;
	
	////////////////////////////////////////////////////////////////
	// constructors
		
	GLUEStandard(){
		// Platform.getPlatform builds this class reflectively through newInstance, so this
		// constructor has to stay without arguments.
		super(PRODUCTNAME, PRODUCTID, MAJOR_VERSION, MINOR_VERSION, PATCH_VERSION);
	}

	
	/**
	 * performs inititalization by starting glue subsystems - do not preform any licensing here!
	 *
	 */
	protected void init() throws Throwable{
		//
		// start all of GLUE's subsystems
		//
		
		//
		// initialize electric.util
		//
    	
		Log.startup();
		// Logging is switched on for the ERROR category straight after the log subsystem starts,
		// before any other subsystem.
		Log.startLogging("ERROR");
        
        // electric.registry
        Registry.startup();
        
        HTTPResourceLoader.startup();
        
        // electric.server
        HTTP.startup();
        
		SOAP.startup();
		WSDL.startup();

		// The SOAP and WSDL HTTP handlers are started only after SOAP, WSDL and the HTTP server.
		SOAPHTTPHandler.startup();
		WSDLHandler.startup();
		
        // electric.xml.io
        Mappings.startup();
        
        // electric.util.command
        Commands.startup();
        
        // electric.registry.directory.persistent
        PersistentRegistry.startup();
        
        // electric.net.getpost
        GetPostHandler.startup();
        
        // electric.template.esp
        ESPHandler.startup();
        
        Admin.startup();
	}
}
