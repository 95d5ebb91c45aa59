/*
 * Caches parsed templates by path and holds attributes shared by every template. The constructor
 * registers each public Library method as an application-scope tag. getTemplate reparses a file
 * modified after its cached parse and hands out a fresh copy on each call.
 */
package electric.template;

import electric.util.io.FastReader;
import electric.util.io.FileUtil;
import electric.util.io.Streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

public class Templates {

	Hashtable attributes = new Hashtable();
	Hashtable templates = new Hashtable();
	
	public Templates(){
		scanTags( Library.class );
	}
	
	void scanTags( Class cls ){
		Method[] methods = cls.getMethods();
		
		for( int i=0; i<methods.length; i++ ){
			String name = methods[ i ].getName();
			// Every public method counts, including those inherited from Object, and overloads
			// collapse onto one "tag "+name key.
			TagDeclaration declaration = new TagDeclaration( name, cls.getName(), "application", null );
			attributes.put( "tag "+name, declaration );
		}
	}
	
	public synchronized Template getTemplate( String path ) throws IOException {
		File file = new File( path );
		
		Template template = (Template)templates.get( path );
		// A template is reparsed only when the file's modification time is later than the cached
		// template's created time. File.lastModified gives 0 for a missing file, so a cached entry
		// is then kept.
		if ( template == null || file.lastModified() > template.created ){
			template = newTemplate( file );
			if ( template == null ){
				return null;
			}
			
			templates.put( path, template );
		}
		
		// Each caller gets its own copy, so attributes set while rendering never reach the cached
		// template.
		return new Template( template );
	}
	
	Template newTemplate( File file ) throws IOException {
		InputStream stream = FileUtil.getURL( file ).openStream();
		byte[] bytes;
		try {
			bytes = Streams.readFully( stream );
		} finally {
			stream.close();
		}
		
		// new String(bytes) decodes with the platform default charset.
		return new Template( this, new FastReader( new String( bytes ) ) );
	}
	
	public Object getAttribute(Object key) {
		return attributes.get( key );
	}

	public Hashtable getAttributes() {
		return attributes;
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.put( key, value );
	}
	
	public Object removeAttribute(Object key) {
		return attributes.remove( key );
	}
	
	public void addAttributes(Hashtable table) {
		for( Enumeration e=table.keys(); e.hasMoreElements(); ){
			Object key = e.nextElement();
			setAttribute( key, table.get( key ) );
		}		
	}
	
	/**
	 * Works like Template.getObject, but one instance per class is shared by all templates;
	 * APPLICATION-scope tags use it.
	 */
	synchronized Object getObject( Class type ) throws IllegalAccessException, InstantiationException {
		Object object = getAttribute( type );
		if ( object == null ){
			setAttribute( type, object = type.newInstance() );
		}
		return object;
	}
}
