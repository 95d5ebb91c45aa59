/*
 * Formats a Date as UTC text for writing and reads it back with its own parser, which strips the
 * zone and fraction before a fixed-pattern parse.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Maps java.util.Date to schema "dateTime". Dates are written in UTC with milliseconds, for
 * example 2002-03-04T05:06:07.089Z.
 */
public final class DateTimeType extends SimpleType implements ISchemaConstants
{
  /**
   * The GMT zone id serves as UTC.
   */
  private static final TimeZone UTC = TimeZone.getTimeZone( "GMT" );

  public DateTimeType( String namespace )
  {
    super(namespace,"dateTime",Date.class);
  }

  public boolean isStandard()
  {
    return true;
  }

  public void writeObject( IWriter writer, Object object )
    throws IOException
  {
    // SimpleDateFormat keeps mutable state, so a new one is made per call rather than shared;
    // setting the zone makes the literal Z match the printed time.
    SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
    format.setTimeZone( UTC );
    writer.writeString( format.format( (Date)object ) );
  }

  public void readObject( IReader reader, Value value )
    throws IOException
  {
    String text = reader.readString().trim();
    try
    {
      value.setObject( parse( text ) );
    }
    catch ( Exception exception )
    {
      // Any failure, including a bad fraction or a malformed offset, is reported with the
      // offending text.
      throw new IOException( "invalid dateTime " + text );
    }
  }

  /**
   * Accepts an optional fraction of a second and a zone of Z or +hh:mm/-hh:mm; a time without a
   * zone is taken as local time.
   */
  private static Date parse( String text )
    throws ParseException
  {
    TimeZone zone = UTC;
    int end = text.length();
    // A minus inside the date part lies before the T, so only a sign after the T is taken as an
    // offset.
    int sign = Math.max( text.lastIndexOf( '+' ), text.lastIndexOf( '-' ) );

    if ( text.endsWith( "Z" ) )
      end--;
    else
    if ( sign > text.indexOf( 'T' ) )
    {
      // Example: 2002-03-04T05:06:07.5+01:00 has its plus at 21, after the T at 10, so the zone is
      // GMT+01:00 and the time ends before the sign.
      zone = TimeZone.getTimeZone( "GMT" + text.substring( sign ) );
      end = sign;
    }
    else
      zone = TimeZone.getDefault();

    String time = text.substring( 0, end );
    int millis = 0;
    int dot = time.indexOf( '.' );
    // Example: .5 pads to 500 ms and .089 to 89 ms, while .12345 keeps 123.
    if ( dot != -1 )
    {
      // only the first three digits of the fraction count
      millis = Integer.parseInt( (time.substring( dot + 1 ) + "00").substring( 0, 3 ) );
      time = time.substring( 0, dot );
    }

    SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
    format.setTimeZone( zone );
    // The whole seconds are parsed in the chosen zone and the milliseconds added afterwards,
    // because the pattern has no fraction.
    return new Date( format.parse( time ).getTime() + millis );
  }
}
