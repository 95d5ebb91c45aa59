/*
 * Holds the static methods that templates call as tags. The echo method is looked up once, when
 * the class loads, and nameless tags call it. set and remove store or drop a template attribute in
 * the page or application scope. tag records a TagDeclaration so that later tags using a short
 * name bind to a chosen class.
 */
package electric.template;

import java.lang.reflect.Method;

public class Library {

	// invoked by tags that have no name and only output their quoted argument
	static Method echo;
	
	static {
		try {
			echo = Library.class.getMethod( "echo", new Class[]{ String.class } );
		} catch ( Exception e ){
			e.printStackTrace();
		}
	}

	public static String echo( String text ){
		return text;
	}
	
	/**
	 * The scope defaults to "page", so the value lands in this template's own attributes.
	 */
	public static void set( String name, String value, Template template ){
		set( name, value, "page", template );
	}
	
	/**
	 * getScope gives -1 for an unknown name, and Template.setAttribute with a scope stores nothing
	 * for any scope other than page or application.
	 */
	public static void set( String name, String value, String scope, Template template ){
		template.setAttribute( name, value, Template.getScope( scope ) );
	}
	
	public static void remove( String name, Template template ){
		remove( name, "page", template );
	}
	
	public static void remove( String name, String scope, Template template ){
		template.removeAttribute( name, Template.getScope( scope ) );
	}
	
	public static void tag( String name, String type, String scope, Template template ){
		tag( name, type, scope, null, template );
	}
	
	/**
	 * The "tag "+name key is the one Tag.resolve looks up through getValue when the class part of
	 * a tag name cannot be loaded.
	 */
	public static void tag( String name, String type, String scope, String attribute, Template template ){
		TagDeclaration declaration = new TagDeclaration( name, type, scope, attribute );
		template.setAttribute( "tag "+name, declaration );
	}
}
