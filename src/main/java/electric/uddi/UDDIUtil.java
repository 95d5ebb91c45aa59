package electric.uddi;

import electric.net.soap.ISOAPConstants;
import electric.net.soap.SOAPMessage;
import electric.platform.Platform;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XMLDecl;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.lang.reflect.Array;

/**
* Provides a list of utility methods that are used by UDDI transactions.
*/
public final class UDDIUtil implements IUDDIConstants, ISOAPConstants
{
   /**
    * Runs once when the class is first used, so the platform is started before any method here
    * runs.
    */
   static
   {
      Platform.startup();
   }

   /**
   * Wraps the message with a SOAP Envelope
   */
   public static Document wrap( IWriter writer, 
			        String operator,
			        String version )
   {
      // The generic attribute, the default namespace and the operator are set on the body element
      // before wrapping. Any version other than "1.0" selects the version 2 namespace.
      writer.writeAttribute( "generic", version );
      writer.writeNamespace( "", version.equals(UDDI_V1) ? 
         UDDI_NAMESPACE_V1 : UDDI_NAMESPACE_V2);

      // The operator attribute is omitted when operator is null.
      if ( operator != null )
      {
         writer.writeAttribute( "operator", operator );
      }

      Document doc = new Document();
      doc.addChild( new XMLDecl(Document.DECLARATION) );
      
      Element root = doc.newRoot();
      // The Envelope is placed in the SOAP 1.1 envelope namespace as the default namespace.
      root.setNamespace( "", "http://schemas.xmlsoap.org/soap/envelope/" );
      root.setName("Envelope");
      root.addElement( "Body" ).addElement( writer.getElement() );

      return doc;
   }

   /**
   * return a SOAP message body containing Element
   */
   public static Element unwrap( SOAPMessage message )
   {
      return message.getEnvelope().getRoot().getElement("Body").getElementAt(1);
   }

   /**
   * writes a list of ISerializable objects into the writer
   */
   public static void writeList( IWriter writer, String wrapper, ISerializable[] list )
      throws IOException
   {
      writeList( writer.writeElement(wrapper), list );
   }

   /**
   * writes a list of ISerializable objects into the writer
   */
   public static void writeList( IWriter writer, ISerializable[] list )
      throws IOException
   {
      for (int i=0; i<list.length; i++)
      {
         list[i].write( writer );
      }
   }

   /**
   * writes a list of String objects into the writer
   */
   public static void writeStringList( IWriter writer, String name, String[] list )
   {
      for (int i=0; i<list.length; i++)
      {
         writer.writeString( name, list[i] );
      }
   }

   /**
   * returns an array of ISerializable objects
   */
   public static Object readList( IReader reader, Class c )
   {
      // A missing wrapper element gives an empty array of type c, so callers can still cast the
      // result to Binding[] or Category[].
      if (reader == null) return Array.newInstance(c, 0);
      else return readList( reader.getReaders(), c );
   }

   /**
   * returns an array of ISerializable objects
   */
   public static Object readList( IReader[] readers, Class c )
   {
      // c must be an ISerializable class with a public no-argument constructor. On any failure the
      // stack trace is printed and null is returned, not a partial array.
      Object array = Array.newInstance(c, readers.length);

      try 
      {
         for ( int i=0; i<readers.length; i++ )
         {
            ISerializable object = (ISerializable) c.newInstance();
            object.read(readers[i]);
            Array.set( array, i, object );
         }
      }
      catch ( Exception e )
      {
         e.printStackTrace();
         return null;
      }

      return array;
   }

   /**
   * returns the text of each child element with the given name
   */
   public static String[] getTexts( IReader reader, String name )
   {
      // The array is sized to the matching children, and each slot gets one element's text in
      // document order.
      Elements elements = reader.getElement().getElements( name );
      String[] array = new String[elements.size()];

      for ( int i=0; i<array.length; i++ )
      {
	 array[i] = elements.next().getTextString();
      }

      return array;
   }

   /**
   * validates the version number
   */
   public static void checkVersion( String version, String expected )
      throws UDDIException
   {
      // A version that differs from the expected one, or a null version, fails. A mismatch is
      // reported as errno 10050, E_unsupported.
      if ( !version.equals(expected) )
         throw new UDDIException( E_unsupported );
   }
}
