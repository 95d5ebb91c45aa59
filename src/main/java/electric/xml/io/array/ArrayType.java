/*
 * Describes a SOAP-encoded array type: its component type and, for each dimension, a lower bound
 * in minOccurs and an upper bound in maxOccurs, where -1 means unbounded. Built from a Java array
 * class, the component type is resolved at once. Built from schema data, it is named by qualified
 * name and looked up through the Namespaces on first need. The Java class and Java name are
 * derived from the component type and the number of dimensions, then cached. getArrayTypeQName
 * builds the arrayType text that writeSchema uses, recursing through nested array component types.
 */
package electric.xml.io.array;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public final class ArrayType extends Type implements ISchemaConstants
{
   private String     item = "i";
   /**
    * One entry per dimension. The default is a single dimension with minimum 0 and an unbounded
    * maximum.
    */
   private int[]      minOccurs = new int[]{ 0 };
   private int[]      maxOccurs = new int[]{ -1 };

   private Type       componentType;
   private String     componentQName;



   public ArrayType( AnyType arrayOf )
   {
      super( "http://schemas.xmlsoap.org/soap/encoding/", "Array", Void.class );

      this.componentType = arrayOf;
   }


   public ArrayType( Namespaces namespaces, Class arrayOf ) throws SchemaException
   {
      setNamespaces( namespaces );

      // The name follows the component's name, so a component type named "string" gives
      // "ArrayOfstring". The namespace is the one mapped from the component class's package.
      this.componentType = namespaces.getTypeForJavaClass( arrayOf.getComponentType() );
      setNamespace( Mappings.getNamespace( Strings.getJavaPackage( arrayOf.getComponentType().getName() ) ) );
      setName( "ArrayOf"+componentType.getName() );
      setJavaClass( arrayOf );
   }



   public ArrayType( Namespaces namespaces, Class arrayOf, int[] dimensions, String namespace, String name ) throws SchemaException
   {
      // maxOccurs takes the given dimensions array itself, and minOccurs gets one zero per
      // dimension. The name and namespace replace those set by the delegated constructor.
      this( namespaces, arrayOf );

      setName( name );
      setNamespace( namespace );

      this.maxOccurs = dimensions;
      this.minOccurs = new int[ dimensions.length ];
   }



   public ArrayType( Namespaces namespaces, String nsURI, String name, String componentQName, String arrayName, String minOccurs, String maxOccurs )
   {
      super( nsURI, name, null );

      setNamespaces( namespaces );

      this.componentQName = componentQName;

      // Schema attributes describe only one dimension. An absent maxOccurs, "unbounded" or "*"
      // keeps the default -1. Non-numeric text makes Integer.parseInt throw NumberFormatException.
      if ( minOccurs != null )
         this.minOccurs = new int[]{ Integer.parseInt( minOccurs ) };

      if ( (maxOccurs != null) && !maxOccurs.equals( "unbounded" ) && !maxOccurs.equals( "*" ) )
         this.maxOccurs = new int[]{ Integer.parseInt( maxOccurs ) };
   }



   public ArrayType( Namespaces namespaces, String nsURI, String name, String componentQName, int[] maxOccurs )
   {
      super( nsURI, name, null );

      setNamespaces( namespaces );

      this.componentQName = componentQName;
      this.maxOccurs = maxOccurs;
      this.minOccurs = new int[ maxOccurs.length ];
   }



   public String toString()
   {
      try
      {
         return "ArrayType( name="+namespace+":"+name+", componentType="+getComponentType()+", dimensions=["+getDimensionsAsString()+"] )";
      }
      catch ( SchemaException exception )
      {
         return "ArrayType( "+exception+" )";
      }
   }



   public boolean isStandard()
   {
      // True only when no Namespaces object has been set on this type.
      return (namespaces == null);
   }



   public void addDependencies( Vector dependencies ) throws SchemaException
   {
      dependencies.addElement( getComponentType() );
   }



   public String getComponentQName()
   {
      return componentQName;
   }



   public synchronized Type getComponentType() throws SchemaException
   {
      // The lookup by qualified name happens on first need. If it yields null, the field stays
      // null and the lookup runs again on the next call.
      if ( componentType == null )
         componentType = namespaces.getTypeWithQName( componentQName );

      return componentType;
   }



   public synchronized Class getJavaClass()
   {
      if ( javaClass == null )
         try
         {
            Class componentClass = getComponentType().getJavaClass();
            // The class depends only on the number of dimensions. If any bound is unbounded, all
            // sizes are zero, so {3,-1} over int builds an int[0][0]. Otherwise the bounds
            // themselves are used, so {3,4} builds an int[3][4]. Both give int[][]. A failure
            // leaves javaClass null, so a later call retries.
            int i = ArrayUtil.indexOf( -1, maxOccurs );
            if (i != -1)
               javaClass = Array.newInstance( componentClass, new int[maxOccurs.length] ).getClass();
            else
               javaClass = Array.newInstance( componentClass, maxOccurs ).getClass();
         }
         catch ( Exception exception )
         {
         }

      return javaClass;
   }



   public synchronized String getJavaName() throws SchemaException
   {
      if ( javaName != null )
         return javaName;

      StringBuffer buffer = new StringBuffer();
      // A component Java name "int" with two dimensions gives "int[][]", which is cached in
      // javaName.
      buffer.append( getComponentType().getJavaName() );
      for ( int i=0; i<maxOccurs.length; i++ )
         buffer.append( "[]" );
      
      return javaName = buffer.toString();
   }


   public int[] getMaxOccurs()
   {
      return maxOccurs;
   }

   

   private String getDimensionsAsString()
   {
      StringBuffer buffer = new StringBuffer();

      for ( int i=0; i<maxOccurs.length; i++ )
      {
         if ( i > 0 )
            buffer.append( "," );

         // Unbounded dimensions print as empty, so {3,-1} gives "3,".
         if ( maxOccurs[i] >= 0 )
            buffer.append( maxOccurs[i] );
      }

      return buffer.toString();
   }


  /**
   * Builds the arrayType value (component name followed by the bracketed
   * dimensions), filling the dimensions in from the given array when
   * there is one.
   */

   public String getArrayTypeQName( Object object, Element root, int[] dimension ) throws IOException
   {
      Type componentType = getComponentType();
      StringBuffer buffer = new StringBuffer();
      buffer.append( "[" );

      // The dimension array is overwritten in place, which is why callers pass a clone. Each pass
      // measures the current array and then descends into its first non-null element for the next
      // dimension. An empty array, or one whose elements are all null, ends the descent, so the
      // remaining dimensions are treated as having no object.
      for ( int i=0; i<dimension.length; i++ )
      {
         if ( i > 0 )
            buffer.append( "," );

         if ( object == null )
         {
            // Without an object, an unbounded dimension becomes 0 and so prints empty.
            if ( dimension[i] == -1 )
               dimension[i] = 0;
         }
         else
         {
           int size = Array.getLength( object );
           // A declared bound smaller than the actual length is rejected. A -1 bound accepts any
           // length.
           if ( (dimension[i] != -1) && (dimension[i] < size) )
              throw new IOException( "array too large for the dimensions specified in the wsdl." );

            if ( size == 0 )
            {
               dimension[i] = 0;
               object = null;
            }
            else
            {
               Object element = Array.get( object, 0 );
               
               for ( int j=0; (j<size) && (element == null); j++ )
                  element = Array.get( object, j );

               dimension[i] = size;
               object = element;
            }
         }

         // Zero sizes are omitted, so an empty array prints as "[]".
         if ( dimension[i] != 0 )
            buffer.append( dimension[i] );
      }

      // Nested array types put their own bracket groups first. An int[2][3] object whose inner
      // component name is "xsd:int" gives "xsd:int[3]" from the inner call, and then
      // "xsd:int[3][2]" overall.
      if ( componentType instanceof ArrayType )
         buffer.insert( 0, ((ArrayType) componentType).getArrayTypeQName( object, root, ((ArrayType) componentType).getMaxOccurs().clone() ) );
      else
         buffer.insert( 0, componentType.getName( root ) );

      buffer.append( "]" );

      return buffer.toString();
   }


   public static String getComponentQName( String arrayQName )
   {
      // Strips the last bracket group, so "xsd:int[][3]" gives "xsd:int[]".
      int index = arrayQName.lastIndexOf( '[' );
      if ( index == -1 )
         return null;
      
      return arrayQName.substring( 0, index );
   }



   public static int[] getDimensions( String arrayQName ) throws NumberFormatException, IllegalArgumentException
   {
      int startDim = arrayQName.lastIndexOf('[');
      int endDim = arrayQName.lastIndexOf(']');

      int i = startDim;
      int[] dimensions = new int[0];
      // Splits the last bracket group at commas and turns an empty entry into -1. "xsd:int[2,]"
      // gives {2,-1} and "xsd:int[]" gives {-1}. A missing '[', or a ']' placed before it, throws
      // IllegalArgumentException.
      if ( (i != -1) && (endDim >= startDim) )
      {
         while( i != endDim )
         {
            int end = arrayQName.indexOf( ',', i+1 );
            end = ( end == -1 ) ? endDim : end;
            String value = arrayQName.substring(i+1,end).trim();

            if ( value.equals("") )
               dimensions = ArrayUtil.addElement( dimensions, -1 );
            else
               dimensions = ArrayUtil.addElement( dimensions, Integer.parseInt(value) );

            i = end;
         }
      }
      else
         throw new IllegalArgumentException( "malformed arrayQName "+arrayQName );


      return dimensions;
   }




   public void writeSchema( Element types ) throws SchemaException
   {
      String soapPrefix = Namespaces.getPrefix( types, "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );
      String wsdlPrefix = Namespaces.getPrefix( types, "http://schemas.xmlsoap.org/wsdl/", "wsdl" );

      // Builds a complexType that restricts the SOAP Array type. Its attribute refers to arrayType
      // and carries the wsdl arrayType value.
      Element element = types.addElement( "complexType" );
      element.setAttribute( "name", getName() );

      Element arrayRoot = element.addElement( "complexContent" ).addElement( "restriction" );
      arrayRoot.setAttribute( "base", soapPrefix+":Array" );

      Element innerElement = arrayRoot.addElement( "attribute" );
      innerElement.setAttribute( "ref", soapPrefix+":arrayType");

      try
      {
         // Passing a null object leaves unbounded dimensions empty. The clone keeps
         // getArrayTypeQName from overwriting this type's own bounds.
         innerElement.setAttribute( wsdlPrefix, "arrayType", getArrayTypeQName( null, types, getMaxOccurs().clone() ) );
      }
      catch( IOException exception )
      {
         // The IOException is rewrapped so that writeSchema keeps its declared SchemaException.
         throw new SchemaException( "array type failed with exception: "+exception.getMessage() );
      }
   }


   public void writeType( IWriter out ) throws IOException
   {
      String soapPrefix = Namespaces.getPrefix( out.getElement(), "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );
      // Instance data is typed as the generic SOAP Array, not under this type's own name.
      out.writeType( soapPrefix+":Array" );
   }


   public void writeObject( IWriter out, Object object ) throws IOException
   {
      // Encoding is delegated to the writer, with this type passed in so the writer has the
      // component type and bounds.
      out.writeArray( this, object );
   }


   public void readObject( IReader in, Value value ) throws IOException
   {
      // Decoding is likewise delegated to the reader, with this type passed in.
      in.readArray( this, value );
   }
}
