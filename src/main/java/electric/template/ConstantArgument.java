/*
 * Fixes an argument's value by converting its text at construction.
 */
package electric.template;

import electric.util.reflect.Reflect;

import java.io.IOException;

/**
 * An argument whose text is fixed; it is converted to the parameter type once.
 */
public class ConstantArgument extends Argument {

	public ConstantArgument( Argument argument ) throws IOException {
		super( argument );
		// part must still be a String when this runs.
		part = Reflect.valueOf( (String)part, type );
	}
}
