/*
 * An argument whose value is a nested Tag. resolve copies the tag against the template only when
 * it is variable. getObject passes the Tag itself to a Tag-typed parameter and its toString text
 * to any other.
 */
package electric.template;

import java.io.IOException;

public class TagArgument extends Argument {

	public TagArgument( Argument argument ){
		super( argument );
	}

	public Argument resolve( Template template ) throws IOException {
		Tag tag = (Tag)part;
		if ( tag.isVariable() ){
			return new TagArgument( new Argument( this.tag, name, type, new Tag( (Tag)part, template ) ) );
		} else {
			return this;
		}
	}
	
	public Object getObject(){
		return type == Tag.class ? part : part.toString();
	}
		
	public boolean isVariable(){
		return ((Tag)part).isVariable();
	}
}
