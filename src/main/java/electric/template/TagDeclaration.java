/*
 * Records a tag name's declaration, turning the scope text into Template's numeric scope code.
 */
package electric.template;

/**
 * Declares a tag name: the class whose methods it calls, the scope that holds the instance
 * and, optionally, the attribute that holds it.
 */
public class TagDeclaration {

	String type;
	int scope;
	String attribute;

	public TagDeclaration( String name, String type, String scope, String attribute ){
		this.type = type;
		// The scope text is converted once, when the declaration is built.
		this.scope = Template.getScope( scope );
		this.attribute = attribute;
	}
}
