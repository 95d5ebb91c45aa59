package electric.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A bag of named properties. A name may hold several values: addProperty appends one,
 * setProperty replaces them all, and getProperty returns the first.
 */
public class Context
{
   private static final Context application = new Context();
   private static final ThreadLocal threadContext = new ThreadLocal();

   /**
    * map name -> Vector of values
    */
   private Hashtable properties = new Hashtable();

   public Context()
   {
   }

   /**
    * Makes a context holding the properties of context, which may be null.
    */
   public Context( Context context )
   {
      addContext( context );
   }

   /**
    * Returns the context of the current thread, made on first use.
    */
   public static Context thread()
   {
      Context context = (Context) threadContext.get();

      if( context == null )
      {
         context = new Context();
         threadContext.set( context );
      }

      return context;
   }

   /**
    * Returns the context shared by the whole application.
    */
   public static Context application()
   {
      return application;
   }

   /**
    * Returns the named property of context, or null when context is null.
    */
   public static Object getProperty( Context context, String name )
   {
      return (context == null) ? null : context.getProperty( name );
   }

   /**
    * Returns the named system property, or null when it is not set or cannot be read.
    */
   public static String getSystemProperty( String name )
   {
      return getSystemProperty( name, null );
   }

   /**
    * Returns the named system property, or defaultValue when it is not set or cannot be read.
    */
   public static String getSystemProperty( String name, String defaultValue )
   {
      try
      {
         return System.getProperty( name, defaultValue );
      }
      catch( SecurityException exception )
      {
         return defaultValue;
      }
   }

   /**
    * Returns the first value of the named property, or null.
    */
   public synchronized Object getProperty( String name )
   {
      Vector values = (Vector) properties.get( name );
      return (values == null) ? null : values.firstElement();
   }

   /**
    * Makes value the only value of the named property; a null value removes it.
    */
   public synchronized void setProperty( String name, Object value )
   {
      properties.remove( name );

      if( value != null )
         addProperty( name, value );
   }

   /**
    * Adds value to the values of the named property.
    */
   public synchronized void addProperty( String name, Object value )
   {
      Vector values = (Vector) properties.get( name );

      if( values == null )
      {
         values = new Vector();
         properties.put( name, values );
      }

      values.addElement( value );
   }

   /**
    * Removes every value of the named property.
    */
   public synchronized void removeProperty( String name )
   {
      properties.remove( name );
   }

   /**
    * Returns the values of the named property in the order they were added.
    */
   public synchronized Enumeration getProperties( String name )
   {
      Vector values = (Vector) properties.get( name );
      return (values == null) ? new Vector().elements() : ((Vector) values.clone()).elements();
   }

   /**
    * Adds the values of every property of context, which may be null, after those already here.
    */
   public void addContext( Context context )
   {
      if( context == null )
         return;

      for( Enumeration names = context.properties.keys(); names.hasMoreElements(); )
      {
         String name = (String) names.nextElement();

         for( Enumeration values = context.getProperties( name ); values.hasMoreElements(); )
            addProperty( name, values.nextElement() );
      }
   }
}
