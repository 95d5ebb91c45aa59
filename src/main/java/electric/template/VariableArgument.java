/*
 * Resolves $name references against a template each time and returns a new constant argument,
 * leaving this one unchanged for later resolves.
 */
package electric.template;

import java.io.IOException;

/**
 * An argument whose text holds $name references. Each resolve replaces them with the
 * template's values, a missing value by nothing, and converts the result to the parameter type.
 */
public class VariableArgument extends Argument {

	public VariableArgument( Argument argument ){
		super( argument );
	}

	public Argument resolve( Template template ) throws IOException {
		String text = (String)part;
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		
		while ( i < text.length() ){
			char c = text.charAt( i++ );
			if ( c != '$' ){
				buffer.append( c );
				continue;
			}
			
			int start = i;
			// A name is the longest run of letters, digits and underscores after the $.
			while ( i < text.length() && (Character.isLetterOrDigit( text.charAt( i ) ) || text.charAt( i ) == '_') ){
				i++;
			}
			
			// A $ not followed by a name character is copied as is, so "a$-b" stays "a$-b".
			if ( i == start ){
				buffer.append( c );
			} else {
				Object value = template.getValue( text.substring( start, i ) );
				if ( value != null ){
					buffer.append( value );
				}
			}
		}
		
		// Wrapping in ConstantArgument converts the substituted text to the parameter type.
		return new ConstantArgument( new Argument( tag, name, type, buffer.toString() ) );
	}
	
	public boolean isVariable(){
		return true;
	}
}
