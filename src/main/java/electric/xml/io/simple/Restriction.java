/*
 * Represents a schema simpleType restriction in both directions. It is built either from a Java
 * enumeration class, whose static constants of its own type give the values, or from a schema
 * element, whose enumeration children give the values and whose base is resolved later by QName.
 * The values array drives every choice: when it is empty the type acts as its base type for class,
 * writing and reading; otherwise objects are written by toString and read back through the class's
 * static valueOf. writeSchema and writeEnumeration emit the schema and Java forms of the same
 * values, with getConstantName and getLiteral turning each value into an identifier and a literal.
 */
package electric.xml.io.simple;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * A simpleType that restricts a base type to an enumeration of values. Its Java class is an
 * enumeration class such as writeEnumeration generates: one public static final constant per
 * value, toString() giving the value's text, getValue() giving the value in the base type and
 * a static valueOf(String) returning the constant for a text. A restriction without
 * enumeration values stands for its base type.
 */
public final class Restriction extends SimpleType implements ISchemaConstants
{
  /**
   * Names a constant may not take: the Java keywords and literals, and the names the generated
   * class uses itself.
   */
  private static final String RESERVED = " _ value values text abstract assert boolean break byte case catch char class const continue default do double else enum extends false final finally float for goto if implements import instanceof int interface long native new null package private protected public return short static strictfp super switch synchronized this throw throws transient true try void volatile while ";

  /**
   * Set directly by the class constructor; after the schema constructor it stays null until
   * getBaseType resolves baseQName.
   */
  private Type     baseType;
  private String   baseQName;
  /**
   * Starts empty and grows one element per value; duplicates are kept here, and only
   * writeEnumeration drops them.
   */
  private String[] values = new String[0];

  /**
   * Built from an enumeration class; the values are the texts of its constants.
   */
  public Restriction( Namespaces namespaces, String namespace, String name, Class enumClass )
    throws SchemaException
  {
    super( namespace, name, enumClass );
    setNamespaces( namespaces );

    // A class without a no-argument getValue is treated as enumerating strings.
    Class baseClass = String.class;
    try
    {
      baseClass = enumClass.getMethod( "getValue", new Class[ 0 ] ).getReturnType();
    }
    catch ( NoSuchMethodException exception )
    {
    }

    // The base type comes from the namespaces' mapping for the Java class, which is String when
    // getValue is absent.
    baseType = namespaces.getTypeForJavaClass( baseClass );

    Field[] fields = enumClass.getFields();
    for ( int i = 0; i < fields.length; i++ )
    {
      // Only static fields typed as the class itself count as constants, so any other static field
      // is skipped.
      if ( Modifier.isStatic( fields[ i ].getModifiers() ) && fields[ i ].getType() == enumClass )
      {
        try
        {
          // A static field is read with a null target; the constant's toString gives its text, and
          // a null constant gives the text "null".
          values = (String[])ArrayUtil.addElement( values, String.valueOf( fields[ i ].get( null ) ) );
        }
        catch ( IllegalAccessException exception )
        {
          throw new SchemaException( exception.toString() );
        }
      }
    }
  }

  /**
   * Built from a simpleType element holding a restriction.
   */
  public Restriction( Namespaces namespaces, String namespace, String name, Element simpleType )
    throws SchemaException
  {
    super( namespace, name, null );
    setNamespaces( namespaces );
    readSchema( simpleType );
  }

  /**
   * Enumeration values are shared constants, so they are always written inline.
   */
  public boolean isMultiReference()
  {
    return false;
  }

  public synchronized Type getBaseType()
    throws SchemaException
  {
    // The base is looked up on first use, and the lock keeps two callers from resolving it at the
    // same time.
    if ( baseType == null )
      baseType = namespaces.getTypeWithQName( baseQName );

    return baseType;
  }

  public synchronized Class getJavaClass()
    throws SchemaException
  {
    // With no values the restriction has no class of its own and reports whatever class its base
    // type maps to.
    if ( values.length == 0 )
      return getBaseType().getJavaClass();

    return super.getJavaClass();
  }

  public void readSchema( Element simpleType )
    throws SchemaException
  {
    String javaName = simpleType.getAttributeValue( "http://www.themindelectric.com/schema/", "class" );
    // An explicit class attribute names the Java class; otherwise the name is derived from the
    // namespace and the type name.
    setJavaName( javaName != null ? javaName : Mappings.getJavaName( namespace, name ) );

    Element restriction = simpleType.getElement( "restriction" );
    // The base attribute is a prefixed name resolved against the restriction element; the type
    // itself is only looked up later, in getBaseType.
    baseQName = restriction.getQName( restriction.getAttributeValue( "base" ) );

    Elements enumerations = restriction.getElements( "enumeration" );
    while ( enumerations.hasMoreElements() )
      values = (String[])ArrayUtil.addElement( values, enumerations.next().getAttributeValue( "value" ) );

    // without values this is only its base type, which needs no class of its own
    if ( values.length == 0 )
      setInhibit( true );
  }

  public void writeSchema( Element parent )
    throws SchemaException
  {
    writeSchema( parent, false );
  }

  public void writeSchema( Element parent, boolean includeMappings )
    throws SchemaException
  {
    Element simpleType = parent.addElement( "simpleType" );
    simpleType.setAttribute( "name", getName() );

    // The Java class name is recorded as a map:class attribute only when mappings are asked for.
    if ( includeMappings )
      simpleType.setAttribute( "map:class", getJavaName() );

    Element restriction = simpleType.addElement( "restriction" );
    // The base type's name is written relative to the restriction element.
    restriction.setAttribute( "base", getBaseType().getName( restriction ) );

    for ( int i = 0; i < values.length; i++ )
      restriction.addElement( "enumeration" ).setAttribute( "value", values[ i ] );
  }

  public void writeJava( PrintWriter writer )
    throws SchemaException
  {
    String javaName = getJavaName();
    // The generated class holds its values as the base type's class; writeEnumeration falls back
    // to String when that class is not primitive.
    writeEnumeration( writer, Strings.getLocalJavaName( javaName ), Strings.getJavaPackage( javaName ), getBaseType().getJavaClass(), values );
  }

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    // Without values the base type writes the object; with values the constant's toString is the
    // text, which in a generated class is its value.
    if ( values.length == 0 )
      getBaseType().writeObject( writer, object );
    else
      writer.writeString( object.toString() );
  }

  /**
   * Without the enumeration class at hand, the text itself is the value.
   */
  public void readObject( IReader reader, Value value )
    throws IOException
  {
    if ( values.length == 0 )
    {
      getBaseType().readObject( reader, value );
      return;
    }

    String text = reader.readString();
    Class enumClass = getJavaClass();
    if ( enumClass == null )
    {
      value.setObject( text );
      return;
    }

    try
    {
      // Calls the class's static valueOf(String) reflectively; in a generated class the text "red"
      // returns the constant whose toString is "red", and unknown text throws an exception that
      // arrives wrapped and is reported as an IOException. The text is not trimmed, so " red" does
      // not match.
      value.setObject( enumClass.getMethod( "valueOf", new Class[]{ String.class } ).invoke( null, new Object[]{ text } ) );
    }
    catch ( Exception exception )
    {
      throw new IOException( "could not read " + text + " as " + enumClass.getName() + ": " + exception );
    }
  }

  /**
   * Writes the source of an enumeration class with the given values, which are given as text
   * and held as baseClass: String or a primitive class. A value gives a constant of the same
   * name where it is a Java identifier; other characters, and any beyond ASCII, become '_'. Repeated values are left
   * out.
   */
  public static void writeEnumeration( PrintWriter writer, String className, String packageName, Class baseClass, String[] values )
  {
    // Only primitive classes keep their own literal form; wrappers and every other class are
    // written as strings, so Integer becomes String.
    if ( baseClass == null || !baseClass.isPrimitive() )
      baseClass = String.class;

    String base = baseClass == String.class ? "String" : baseClass.getName();

    if ( packageName != null )
      writer.println( "package " + packageName + ";\n" );

    writer.println( "public final class " + className + " implements electric.util.IEnumeration" );
    writer.println( "  {" );

    Vector written = new Vector();
    Vector constants = new Vector();

    for ( int i = 0; i < values.length; i++ )
    {
      // Duplicate values produce one constant, and the first occurrence wins.
      if ( written.contains( values[ i ] ) )
        continue;

      written.addElement( values[ i ] );
      String constant = getConstantName( values[ i ] );
      // Different values can map to the same name, e.g. "a-b" and "a.b" both give a_b; each clash
      // appends an underscore, so the second becomes a_b_.
      while ( constants.contains( constant ) )
        constant += "_";

      constants.addElement( constant );
      writer.println( "  public static final " + className + " " + constant + " = new " + className + "( " + getLiteral( values[ i ], baseClass ) + " );" );
    }

    writer.println();
    writer.println( "  private final " + base + " value;" );
    writer.println();
    writer.println( "  private " + className + "( " + base + " value )" );
    writer.println( "    {" );
    writer.println( "    this.value = value;" );
    writer.println( "    }" );
    writer.println();
    writer.println( "  public " + base + " getValue()" );
    writer.println( "    {" );
    writer.println( "    return value;" );
    writer.println( "    }" );
    writer.println();
    writer.println( "  public String toString()" );
    writer.println( "    {" );
    writer.println( "    return String.valueOf( value );" );
    writer.println( "    }" );
    writer.println();
    writer.println( "  public static " + className + " valueOf( String text )" );
    writer.println( "    {" );
    // The generated valueOf lists the constants in declaration order and returns the first whose
    // toString equals the text.
    writer.print( "    " + className + "[] values = {" );

    for ( int i = 0; i < constants.size(); i++ )
      writer.print( (i > 0 ? ", " : " ") + constants.elementAt( i ) );

    writer.println( " };" );
    writer.println( "    for ( int i = 0; i < values.length; i++ )" );
    writer.println( "      if ( values[ i ].toString().equals( text ) )" );
    writer.println( "        return values[ i ];" );
    writer.println();
    // Unknown text makes the generated valueOf throw, which readObject turns into an IOException.
    writer.println( "    throw new IllegalArgumentException( \"" + className + " has no value \" + text );" );
    writer.println( "    }" );
    writer.println( "  }" );
  }

  private static String getConstantName( String value )
  {
    StringBuffer buffer = new StringBuffer();
    for ( int i = 0; i < value.length(); i++ )
    {
      char c = value.charAt( i );
      // Any character that is not an ASCII identifier character becomes '_', e.g. "new york" gives
      // new_york, and "é" gives "_", which the reserved check below then turns into "__".
      buffer.append( c < 128 && Character.isJavaIdentifierPart( c ) ? c : '_' );
    }

    String constant = buffer.toString();
    // A '_' is prefixed when the name is empty, starts with a character that cannot start an
    // identifier, or is reserved: "" gives _, "1st" gives _1st, "class" gives _class, and "value"
    // gives _value.
    if ( constant.length() == 0 || !Character.isJavaIdentifierStart( constant.charAt( 0 ) ) || RESERVED.indexOf( " " + constant + " " ) != -1 )
      constant = "_" + constant;

    return constant;
  }

  /**
   * The Java literal for a value of the given class, e.g. "red" for String red, 5L for long 5.
   */
  private static String getLiteral( String value, Class baseClass )
  {
    // Strings are quoted and escaped. A char is quoted with a quote or backslash escaped. long,
    // float and double get the L, F and D suffixes. byte and short get a cast, since an int
    // literal cannot be passed to a byte or short constructor parameter. int and boolean values
    // are used as written.
    if ( baseClass == String.class )
    {
      StringBuffer buffer = new StringBuffer( "\"" );
      for ( int i = 0; i < value.length(); i++ )
      {
        char c = value.charAt( i );
        // Quotes and backslashes are escaped, and control characters become three-digit octal
        // escapes: tab (9) gives 01000|9, printed as 1011, which becomes 011 once the first digit
        // is dropped. Characters above '~' become four-digit Unicode escapes, so 0x10000|0xE9
        // prints as 100e9 and leaves 00e9 after backslash-u.
        if ( c == '"' || c == '\\' )
          buffer.append( '\\' ).append( c );
        else
        if ( c < ' ' )
          buffer.append( '\\' ).append( Integer.toOctalString( 01000 | c ).substring( 1 ) );
        else
        if ( c > '~' )
          buffer.append( "\\u" ).append( Integer.toHexString( 0x10000 | c ).substring( 1 ) );
        else
          buffer.append( c );
      }

      return buffer.append( '"' ).toString();
    }
    else
    if ( baseClass == char.class )
      return "'" + (value.equals( "'" ) || value.equals( "\\" ) ? "\\" + value : value) + "'";
    else
    if ( baseClass == long.class )
      return value + "L";
    else
    if ( baseClass == float.class )
      return value + "F";
    else
    if ( baseClass == double.class )
      return value + "D";
    else
    if ( baseClass == byte.class || baseClass == short.class )
      return "(" + baseClass.getName() + ")" + value;
    else
      return value;
  }
}
