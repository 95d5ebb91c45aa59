/*
 * Narrows Nodes to attributes, so first() returns the first node typed as an Attribute.
 */
package electric.xml;

/**
 * An enumeration of attributes.
 */
public class Attributes extends Nodes
{
   public Attributes( NodeList list )
   {
      super( list );
   }


   /**
    * Returns the first attribute, or null when there is none.
    */
   public Attribute first()
   {
      return (Attribute)firstNode();
   }
}
