/*
 * Holds one parsed tag argument, whose value is read with getObject after resolve. Here resolve
 * returns the argument unchanged and isVariable is false; ConstantArgument converts fixed text
 * once, while VariableArgument builds a new converted argument on each resolve.
 */
package electric.template;

import java.io.IOException;

/**
 * An argument of a tag: its name (null when positional), the type of the parameter it is
 * passed to, and its part, the quoted text or a nested Tag.
 */
public class Argument {

	Tag tag;
	String name;
	Class type;
	Object part;

	public Argument( Tag tag, String name, Class type, Object part ){
		this.tag = tag;
		this.name = name;
		this.type = type;
		this.part = part;
	}

	/**
	 * Shallow copy of the four fields, used by subclasses.
	 */
	public Argument( Argument argument ){
		this( argument.tag, argument.name, argument.type, argument.part );
	}

	/**
	 * returns the argument with its value worked out for the template
	 */
	public Argument resolve( Template template ) throws IOException {
		return this;
	}

	/**
	 * returns the value passed to the tag's method
	 */
	public Object getObject(){
		return part;
	}

	/**
	 * returns true if the value depends on the template's values
	 */
	public boolean isVariable(){
		return false;
	}
}
