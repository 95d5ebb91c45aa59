/*
 * Parses one "<% ... %>" tag, binds it by reflection to a public method chosen by argument count,
 * and calls that method when the template is rendered. The constructor reads an optional '@'
 * directive marker, an optional class.method name and a list of quoted arguments, each of which
 * may be a nested tag. It then wraps each argument as constant, variable or tag. At render time
 * each argument is resolved against the template and the target object is found from the scope.
 * Methods that take a trailing Template receive it and write output themselves; any other method
 * has its non-null result written.
 */
package electric.template;

import electric.util.ArrayUtil;
import electric.util.Lex;
import electric.util.Strings;
import electric.util.classloader.ClassLoaders;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Tag {

	String name;
	boolean directive;
	boolean extended;
	Method method;
	int scope;
	String attribute;
	Argument[] arguments;
	boolean variable;
	Template template;
		
	public Tag( Lex lex, Template template ) throws IOException {
		this.template = template;
		
		lex.readChar( '<' );
		lex.readChar( '%' );
		
		// A '@' marks a directive, which Template runs once while parsing instead of keeping it
		// for rendering.
		directive = lex.peek() == '@';
		if ( directive ){
			lex.read();
		}
		
		lex.skipWhitespace();
		int first = lex.peek();	
		String function;
		// A tag that opens with a quote has no function name, so <% "hi" %> echoes hi.
		if ( first == '\'' || first == '"' ){
			function = null;
		} else {
			function = lex.readToken();
		}
		
		lex.skipWhitespace();
		arguments = new Argument[ 0 ];
		
		// Arguments bind to parameters by position only; a name given as name='value' is stored
		// but never used to reorder them.
		while ( lex.peek() != '%' ){
			first = lex.peek();
			String name = null;
			if ( first != '\'' && first != '"' ){
				name = lex.readToken();
				lex.readChar( '=' );
			}
			
			char quote = (char)lex.read();			
			if ( quote != '"' && quote != '\'' ){
				throw new IOException( "missing quote at start of argument" );
			}
			
			Object value;
			// A value that starts with "<%" is parsed as a nested tag, and the same closing quote
			// must still follow it.
			if ( lex.peekString( "<%" ) ){
				value = new Tag( lex, template );
			} else {
				value = lex.readToPattern( Character.toString( quote ), 16 );
			}
			
			Argument argument = new Argument( this, name, null, value ); 
			arguments = (Argument[])ArrayUtil.addElement( arguments, argument );

			lex.readChar( quote );
			lex.skipWhitespace();
		}
		
		lex.readChar( '%' );
		lex.readChar( '>' );
		
		if ( function == null ){
			method = Library.echo;
			scope = Template.APPLICATION;
		} else {
			try {
				resolve( function, arguments.length );
			} catch ( Throwable t ){
				t.printStackTrace();
				throw new IOException( t.toString() );
			}
		}
		
		// findMethod picked a method whose counted parameters equal arguments.length, so
		// classes[i] exists for each argument of a resolved name.
		Class[] classes = method.getParameterTypes();
		
		extended = classes.length > 0 && classes[ classes.length - 1 ] == Template.class;
		
		for( int i=0; i<arguments.length; i++ ){
			Argument argument = arguments[ i ];		
			argument.type = classes[ i ];
			
			// A string with no '$' is constant. One with '$' becomes a VariableArgument, and any
			// variable argument marks the whole tag variable.
			if ( argument.part instanceof Tag ){
				arguments[ i ] = new TagArgument( argument );
			} else
			if ( ((String)argument.part).indexOf( '$' ) == -1 ){
				arguments[ i ] = new ConstantArgument( argument );
			} else {
				arguments[ i ] = new VariableArgument( argument );
			}
			
			variable = variable || arguments[ i ].isVariable();
		}
	}
	
	/**
	 * Builds a per-render copy, with each argument resolved against the given template's values.
	 */
	public Tag( Tag tag, Template template ) throws IOException {
		this.template = template;
		name = tag.name;
		directive = tag.directive;
		extended = tag.extended;
		method = tag.method;
		scope = tag.scope;
	
		arguments = new Argument[ tag.arguments.length ];
		variable = false;
		for( int i=0; i<arguments.length; i++ ){
			arguments[ i ] = tag.arguments[ i ].resolve( template );
		}
	}
	
	String text = "tag text";
	
	public String toString(){
		return text;
	}
	
	/**
	 * A failure inside the tag method is unwrapped from InvocationTargetException, so an
	 * IOException it throws passes through unchanged. Other failures are printed and rethrown as
	 * an IOException carrying their toString text.
	 */
	void process( Template template ) throws IOException {
		try {
			try {
				execute( template );
			} catch ( InvocationTargetException e ){
				throw e.getTargetException();
			}
		} catch ( IOException e ){
			throw e;
		} catch ( Throwable t ){
			t.printStackTrace();
			throw new IOException( t.toString() );
		}
		
	}
	
	void execute( Template template ) throws Exception {
	
		// An extended method gets the template as an extra last argument and its return value is
		// ignored.
		if ( extended ){
			Object[] array = new Object[ arguments.length + 1 ];
			for( int i=0; i<arguments.length; i++ ){
				array[ i ] = arguments[ i ].resolve( template ).getObject();
			}
			array[ array.length - 1 ] = template;
			
			method.invoke( getObject( template ), array );
		} else {		
			Object[] array = new Object[ arguments.length ];
			for( int i=0; i<arguments.length; i++ ){
				array[ i ] = arguments[ i ].resolve( template ).getObject();
			}
	
			Object result = method.invoke( getObject( template ), array );
			
			if ( result != null ){
				template.write( result.toString() );
			}
		}
	}
	
	public boolean isVariable(){
		return variable;
	}
	
	/**
	 * The class part is everything before the last dot. For example,
	 * "electric.template.Library.set" gives the class electric.template.Library and the method
	 * set. A name with no dot is used whole as the class name.
	 */
	void resolve( String name, int length ) throws NoSuchMethodException {
		// the class name may itself hold dots, so the method follows the last one
		String type = name.lastIndexOf( '.' ) == -1 ? name : name.substring( 0, name.lastIndexOf( '.' ) );
		String methodName = Strings.tail( name, '.' );
		
		// findMethod returns null only when the class fails to load. A loaded class that lacks a
		// matching method throws, so the declaration fallback is not tried.
		this.method = findMethod( type, methodName, length );
		scope = Template.PAGE;
		
		if ( this.method == null ){
			// A bare name such as set fails to load as a class and falls back here to the
			// declaration under "tag set". getValue searches parameters, then page attributes,
			// then the Templates attributes.
			TagDeclaration declaration = (TagDeclaration)template.getValue( "tag "+type );
			if ( declaration != null ){
				this.method = findMethod( declaration.type, methodName, length );
				scope = declaration.scope;
				attribute = declaration.attribute;
			}
		}
		
		if ( this.method == null ){
			throw new NoSuchMethodException( name );
		}
	}
	
	Method findMethod( String clsname, String methodName, int length ) throws NoSuchMethodException {
		Class cls = null;
		
		try {
			cls = ClassLoaders.loadClass( clsname );
		} catch ( ClassNotFoundException e ){
			return null;
		}
		
		Method[] candidates = cls.getMethods();
		Method matches = null;
		for( int i=0; i<candidates.length; i++ ){
			if ( candidates[ i ].getName().equals( methodName ) ){
				Class[] classes = candidates[ i ].getParameterTypes();
				// a trailing Template parameter is supplied implicitly and not counted
				int count = classes.length > 0 && classes[ classes.length - 1 ] == Template.class ? classes.length - 1 : classes.length;
				if ( count == length ){
					// Overloads are told apart only by count, so two with the same counted length
					// fail even if their parameter types differ.
					if ( matches == null ){
						matches = candidates[ i ];
					} else {
						throw new NoSuchMethodException( "method ambiguity "+methodName );
					}
				}
			}
		}

		if ( matches == null ){
			throw new NoSuchMethodException( "no method "+methodName );
		}
		
		return matches;
	}
	
	/**
	 * Static methods need no target. REQUEST makes a new instance on every call. PAGE reuses one
	 * instance per template (or the named attribute), and APPLICATION shares one across all
	 * templates. SESSION and unknown scopes give null.
	 */
	Object getObject( Template template ) throws IOException {
		if ( Modifier.isStatic( method.getModifiers() ) ){
			return null;
		}
		
		Class cls = method.getDeclaringClass();
		
		try {
			switch ( scope ){
				case Template.REQUEST:
					return getObject( cls );
				
				case Template.PAGE:		
					return attribute == null ? template.getObject( cls ) : template.getAttribute( attribute );
				
				case Template.SESSION:
					return null;
				
				case Template.APPLICATION:		
					return attribute == null ? template.templates.getObject( cls ) : template.templates.getAttribute( attribute );
					
			}
		} catch ( Exception e ){
			throw new IOException( e.toString() );
		}
		
		return null;
	}
	
	Object getObject( Class type ) throws IllegalAccessException, InstantiationException {
		return type.newInstance();
	}
}
