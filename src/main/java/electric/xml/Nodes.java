/*
 * Enumerates a NodeList of Selection wrappers and returns the node each one holds through getNode.
 * The cursor current starts at the first entry and moves on with each nextNode, and reset moves it
 * back to the start. firstNode and size ignore the cursor, so they give the same answer at any
 * point in the enumeration.
 */
package electric.xml;

import java.util.Enumeration;

/**
 * An enumeration over a NodeList of Selection nodes, returning the nodes they
 * hold.
 */
public class Nodes implements Enumeration
{
   private NodeList list;
   private Node current;


   public Nodes( NodeList list )
   {
      this.list = list;
      this.current = list.first;
   }


   public boolean hasMoreElements()
   {
      return current != null;
   }


   public Object nextElement()
   {
      return nextNode();
   }


   /**
    * Returns the next node, or null when there are no more.
    */
   public Node nextNode()
   {
      if (current == null)
         return null;

      Node node = current;
      // Moving on before returning keeps hasMoreElements in step: it turns false right after the
      // last node is taken.
      current = current.next;
      return node.getNode();
   }


   /**
    * Returns the first node, or null when there is none.
    */
   Node firstNode()
   {
      return list.first == null ? null : list.first.getNode();
   }


   /**
    * Returns the number of nodes.
    */
   public int size()
   {
      return list.size();
   }


   /**
    * Starts the enumeration again from the first node.
    */
   public void reset()
   {
      current = list.first;
   }
}
