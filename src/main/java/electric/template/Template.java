/*
 * A parsed template: parts holds literal text and Tag objects in document order. The Reader
 * constructor parses and runs directives at once; the copy constructor makes a render instance
 * that shares parts but has its own attribute table. process writes text directly and lets each
 * tag write through write.
 */
package electric.template;

import electric.util.ArrayUtil;
import electric.util.Lex;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

public class Template {

	/**
	 * These values index scopes, so getScope("page") returns PAGE.
	 */
	final static int REQUEST = 0;
	final static int PAGE = 1;
	final static int SESSION = 2;
	final static int APPLICATION = 3;
	
	static final String[] scopes = new String[]{ "request", "page", "session", "application" };
	
	long created;
	Templates templates;
	Hashtable attributes = new Hashtable();
	Hashtable parameters = new Hashtable();
	Object[] parts;
	Writer writer;
	
	public Template( Templates templates, Reader reader ) throws IOException {
		created = System.currentTimeMillis();
		this.templates = templates;
		
		parts = new Object[ 0 ];
		
		Lex lex = new Lex( reader, "' <\n\t%=", 1 );
		
		for (;;){
			// Each pass adds the text before the next "<%", possibly empty, so parts always starts
			// with a String.
			String text = lex.readToPattern( "<%", 8 );
			parts = ArrayUtil.addElement( parts, text );
			
			if ( lex.eof() ){
				break;
			}
			
			Tag tag = new Tag( lex, this );
			// Directives run once, against this parse-time template. A <%@ tag ... %> declaration
			// therefore lands in these attributes, which copies inherit.
			if ( tag.directive ){
				tag.process( this );
			} else {
				parts = ArrayUtil.addElement( parts, tag );
			}
		}
		
		reader.close();
	}
	
	public Template( Template template ){
		templates = template.templates;
		// The clone is shallow, so copies share attribute values such as instances made earlier by
		// getObject. The parts array itself is shared, not copied.
		attributes = (Hashtable)template.attributes.clone();
		parts = template.parts;
	}
	
	public String asString() throws IOException {
		StringWriter writer = new StringWriter();
		process( writer );
		return writer.toString();
	}
	
	public void process( Writer writer ) throws IOException {
		// Tag methods reach the output only through write, which depends on the writer set here.
		this.writer = writer;
		
		for( int i=0; i<parts.length; i++ ){
			if ( parts[ i ] instanceof String ){
				writer.write( (String)parts[ i ] );
			} else {
				((Tag)parts[ i ]).process( this );
			}
		}
	}
	
	public void write( String string ) throws IOException {
		writer.write( string );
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
	 * Only PAGE and APPLICATION change anything; REQUEST, SESSION and -1 are ignored.
	 */
	public void setAttribute( Object key, Object value, int scope ) {
		switch ( scope ){
			case Template.PAGE:
				setAttribute( key, value );
			break;
			
			case Template.APPLICATION:
				templates.setAttribute( key, value );
			break;
		}
	}
	
	public void removeAttribute( Object key, int scope ) {
		switch ( scope ){
			case Template.PAGE:
				removeAttribute( key );
			break;
			
			case Template.APPLICATION:
				templates.removeAttribute( key );
			break;
		}
	}
	
	//parameters
	
	public Object getParameter(Object key) {
		return parameters.get( key );
	}
	
	public Object setParameter(Object key, Object value) {
		return parameters.put( key, value );
	}
	
	public Hashtable getParameters() {
		return parameters;
	}

	public void setParameters(Hashtable hashtable) {
		parameters = hashtable;
	}

	//value
	
	public Object getValue( Object key ){
		Object value = getParameter( key );
		if ( value != null ){
			return value;
		}
		
		value = getAttribute( key );
		if ( value != null ){
			return value;
		}
		
		value = templates.getAttribute( key );
		
		return value;
	}
	
	/**
	 * Keyed by the Class object, so each type gets one lazily created instance per template;
	 * synchronized so two tags cannot create it twice.
	 */
	synchronized Object getObject( Class type ) throws IllegalAccessException, InstantiationException {
		Object object = getAttribute( type );
		if ( object == null ){
			setAttribute( type, object = type.newInstance() );
		}
		return object;
	}
	
	/**
	 * The match ignores case and returns the index into scopes, or -1 when the name is not one of
	 * them.
	 */
	public static int getScope( String text ){
		text = text.toLowerCase();
		for( int i=0; i<scopes.length; i++ ){
			if ( scopes[ i ].equals( text ) ){
				return i;
			}
		}
		
		return -1;
	}
}
