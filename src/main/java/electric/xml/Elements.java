/*
 * Enumerates Selection-wrapped elements, as built by Parent.getElements, casting each unwrapped
 * node to Element.
 */
package electric.xml;

/**
 * An enumeration of elements.
 */
public class Elements extends Nodes
{
   public Elements( NodeList list )
   {
      super( list );
   }


   /**
    * Returns the next element, or null when there are no more.
    */
   public Element next()
   {
      return (Element)nextNode();
   }


   /**
    * Returns the first element, or null when there is none.
    */
   public Element first()
   {
      return (Element)firstNode();
   }
}
