/*
 * Holds one registry account: its login name and password, the publish and admin flags, and the
 * keys of the businesses, services, bindings, tModels and assertions it owns. It also carries a
 * count limit for each of those five kinds plus a message size limit. Each key list is a String
 * array that the add and remove methods replace with whatever array ArrayUtil returns. Equality
 * depends on the name alone, and toString renders the whole object as encoded XML.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedWriter;

import java.io.IOException;

public final class User implements INamed {

   /**
    * Every count limit defaults to Integer.MAX_VALUE, so a User built without explicit limits is
    * bounded only by the int range.
    */
   private static final int DEFAULT_MAX_BUSINESSES    = Integer.MAX_VALUE;
   private static final int DEFAULT_MAX_SERVICES      = Integer.MAX_VALUE;
   private static final int DEFAULT_MAX_BINDINGS      = Integer.MAX_VALUE;
   private static final int DEFAULT_MAX_TMODELS       = Integer.MAX_VALUE;
   private static final int DEFAULT_MAX_ASSERTIONS    = Integer.MAX_VALUE;
   /**
    * 2*1024*1024 is 2,097,152, the starting value of maxMessageSize.
    */
   private static final int DEFAULT_MAX_MESSAGE_SIZE  = 2*1024*1024;
   
   public String name;
   public String password;
   public boolean publish;
   public boolean admin;
   /**
    * Key arrays start empty rather than null, so the getters, hasBusinessKey and hasAssertionKey
    * work on zero keys for a fresh User.
    */
   public String businessKeys[] = new String[0];
   public String serviceKeys[] = new String[0];
   public String bindingKeys[] = new String[0];
   public String tModelKeys[] = new String[0];
   public String assertionKeys[] = new String[0];
   public int maxBusinesses = DEFAULT_MAX_BUSINESSES;
   public int maxServices = DEFAULT_MAX_SERVICES;
   public int maxBindings = DEFAULT_MAX_BINDINGS;
   public int maxTModels = DEFAULT_MAX_TMODELS;
   public int maxAssertions = DEFAULT_MAX_ASSERTIONS;
   public int maxMessageSize = DEFAULT_MAX_MESSAGE_SIZE;


   /**
    * Leaves name and password null and every limit at its default; setters or the public fields
    * fill the User in afterwards.
    */
   public User()
   {
   }   


   public User( String name, String password )
   {
      this.name = name;
      this.password = password;
   }

   
   /**
    * Serializes this User through an EncodedWriter whose root element is named User, and returns
    * that element's text. On IOException the exception's own text is returned instead, so toString
    * never throws it.
    */
   public String toString()
   {
      try
      {
         IWriter writer = new EncodedWriter( "User" );
         writer.writeObject( this );
         return writer.getElement().toString();
      }
      catch (IOException e)
      {
         return e.toString(); 
      }
   }   
   
   
   /**
    * Two Users are equal when their names are equal; password, flags, keys and limits are not
    * compared. A non-User argument, including null, gives false.
    */
   public boolean equals( Object object )
   {
      if ( !(object instanceof User) )
         return false;
      
      User user = (User) object;
      return name.equals( user.name );
   }   
   
   
   public void setName( String name )
   {
      this.name = name;
   }
   
   
   public String getName()
   {
      return name;
   }
   

   public void setPassword( String password )
   {
      this.password = password;
   }


   public String getPassword()
   {
      return password;
   }


   public void setPublish( boolean publish )
   {
      this.publish = publish;
   }
   
   
   public boolean getPublish()
   {
      return publish;
   }   


   public void setAdmin( boolean admin )
   {
      this.admin = admin;
   }
   
   
   public boolean getAdmin()
   {
      return admin;
   }   


   public void addBusinessKey( String businessKey )
   {
      // The field is reassigned to the array ArrayUtil returns, so an array obtained earlier from
      // getBusinessKeys is not a reliable view of this addition.
      businessKeys = (String[]) ArrayUtil.addElement( businessKeys, businessKey );
   }
   
   
   public void removeBusinessKey( String businessKey )
   {
      businessKeys = (String[]) ArrayUtil.removeElement( businessKeys, businessKey );
   }

   
   /**
    * Returns the field array itself rather than a copy, so a caller that changes its elements
    * changes this User.
    */
   public String[] getBusinessKeys()
   {
      return businessKeys;
   }   
   
   
   public int getMaxBusinesses()
   {
      return maxBusinesses;
   }
   
   
   public void setMaxBusinesses( int maxBusinesses )
   {
      this.maxBusinesses = maxBusinesses;
   }


   /**
    * Delegates to ArrayUtil.contains, which takes the key first and the array second, the reverse
    * of the addElement argument order.
    */
   public boolean hasBusinessKey( String businessKey )
   {
      return ArrayUtil.contains( businessKey, businessKeys );
   }
   

   public void addServiceKey( String serviceKey )
   {
      // Same reassignment pattern as addBusinessKey, applied to serviceKeys.
      serviceKeys = (String[]) ArrayUtil.addElement( serviceKeys, serviceKey );
   }
   
   
   public void removeServiceKey( String serviceKey )
   {
      serviceKeys = (String[]) ArrayUtil.removeElement( serviceKeys, serviceKey );
   }

   
   public String[] getServiceKeys()
   {
      return serviceKeys;
   }   
   
   
   public int getMaxServices()
   {
      return maxServices;
   }
   
   
   public void setMaxServices( int maxServices )
   {
      this.maxServices = maxServices;
   }


   public void addBindingKey( String bindingKey )
   {
      bindingKeys = (String[]) ArrayUtil.addElement( bindingKeys, bindingKey );
   }
   
   
   public void removeBindingKey( String bindingKey )
   {
      bindingKeys = (String[]) ArrayUtil.removeElement( bindingKeys, bindingKey );
   }

   
   public String[] getBindingKeys()
   {
      return bindingKeys;
   }   
   
   
   public int getMaxBindings()
   {
      return maxBindings;
   }
   
   
   public void setMaxBindings( int maxBindings )
   {
      this.maxBindings = maxBindings;
   }


   public void addTModelKey( String tModelKey )
   {
      tModelKeys = (String[]) ArrayUtil.addElement( tModelKeys, tModelKey );
   }
   
   
   public void removeTModelKey( String tModelKey )
   {
      tModelKeys = (String[]) ArrayUtil.removeElement( tModelKeys, tModelKey );
   }

   
   public String[] getTModelKeys()
   {
      return tModelKeys;
   }   
   
   
   public int getMaxTModels()
   {
      return maxTModels;
   }
   
   
   public void setMaxTModels( int maxTModels )
   {
      this.maxTModels = maxTModels;
   }


   public void addAssertionKey( String assertionKey )
   {
      assertionKeys = (String[]) ArrayUtil.addElement( assertionKeys, assertionKey );
   }
   
   
   public void removeAssertionKey( String assertionKey )
   {
      assertionKeys = (String[]) ArrayUtil.removeElement( assertionKeys, assertionKey );
   }

   
   public String[] getAssertionKeys()
   {
      return assertionKeys;
   }   
   
   
   public int getMaxAssertions()
   {
      return maxAssertions;
   }
   
   
   public void setMaxAssertions( int maxAssertions )
   {
      this.maxAssertions = maxAssertions;
   }
   
   
   public boolean hasAssertionKey( String assertionKey )
   {
      // Same lookup as hasBusinessKey, run against assertionKeys.
      return ArrayUtil.contains( assertionKey, assertionKeys );
   }   
   

   public int getMaxMessageSize()
   {
      return maxMessageSize;
   }
   
   
   /**
    * Stores the value exactly as given, with no range check, so zero or negative values pass
    * through unchanged.
    */
   public void setMaxMessageSize( int maxMessageSizeInBytes )
   {
      maxMessageSize = maxMessageSizeInBytes;
   }   
}
