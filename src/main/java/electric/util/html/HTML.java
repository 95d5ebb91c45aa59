/*
 * Builds an HTML fragment as a tree of electric.xml elements rooted in a span. Each builder holds
 * the shared root and its own current element. Container methods add a child to current and return
 * a new builder aimed at that child; leaf methods add to current and return this.
 */
package electric.util.html;

import electric.xml.Element;
import electric.xml.Elements;

/**
 * Builds a fragment of HTML as electric.xml elements. Methods that add an element with content,
 * such as bold or link, return a builder for that element's content; the others return this
 * builder. All builders made from one HTML share its fragment.
 */
public class HTML
{
  private Element root;
  /**
   * Where this builder adds children; it stays fixed for the builder's lifetime.
   */
  private Element current;

  /**
   * Starts an empty fragment, kept inside a span element.
   */
  public HTML()
  {
    root = new Element( "span" );
    current = root;
  }

  private HTML( Element root, Element current )
  {
    this.root = root;
    this.current = current;
  }

  public HTML form( String method, String action )
  {
    Element form = current.addElement( "form" );
    form.setAttribute( "method", method );
    form.setAttribute( "action", action );
    // The returned builder writes inside the form, while this builder keeps adding after it at its
    // own level.
    return new HTML( root, form );
  }

  public HTML link( String href )
  {
    Element link = current.addElement( "a" );
    link.setAttribute( "href", href );
    return new HTML( root, link );
  }

  public HTML bold()
  {
    return new HTML( root, current.addElement( "b" ) );
  }

  /**
   * Adds text, which is escaped when written.
   */
  public HTML text( String text )
  {
    current.addText( text );
    return this;
  }

  public HTML newline()
  {
    current.addElement( "br" );
    return this;
  }

  /**
   * Adds a text input field. A max below 0 sets no maxlength.
   */
  public HTML textBox( String name, int size, int max, String value )
  {
    Element input = current.addElement( "input" );
    input.setAttribute( "type", "text" );
    input.setAttribute( "name", name );
    input.setAttribute( "size", Integer.toString( size ) );
    // For example, a max of -1 omits maxlength, while 0 sets maxlength="0".
    if ( max >= 0 )
      input.setAttribute( "maxlength", Integer.toString( max ) );
    input.setAttribute( "value", value );
    return this;
  }

  /**
   * Returns the top-level elements of the fragment.
   */
  public Elements getElements()
  {
    return root.getElements();
  }

  /**
   * Returns the whole fragment as HTML text.
   */
  public String asString()
  {
    // The result includes the span wrapper, since the root element itself is written.
    return root.toString();
  }

  public String toString()
  {
    return asString();
  }
}
