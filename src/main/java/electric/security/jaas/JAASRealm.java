/*
 * Authenticates users through the JAAS login configuration named after the realm, then answers
 * principal and role lookups from what earlier logins recorded. authenticate builds a callback
 * handler that supplies the user name, the password and any text answers registered with
 * addCallback, then runs LoginContext.login. On success it keeps the user's Subject and one
 * Principal per user name in maps. getPrincipal and getRoles read only those maps, so for a user
 * with no successful login they return null or an empty array.
 */
package electric.security.jaas;

import electric.security.BasicPrincipal;
import electric.security.IRealm;
import electric.util.ArrayUtil;
import electric.util.log.Log;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class JAASRealm implements IRealm
{
   /**
    * Log code under which login failures, callback counts, prompts and messages are logged.
    */
   public static long LOGIN_EVENT = Log.getCode( "LOGIN" );
   private String name;
   /**
    * Filled by authenticate: user name to the Principal chosen at that user's last successful
    * login.
    */
   private HashMap nameToPrincipal = new HashMap();
   /**
    * User name to the Subject that JAAS filled; the same subject is passed to the next login under
    * that name.
    */
   private HashMap nameToSubject = new HashMap();
   /**
    * Prompt text to the answer for a TextInputCallback. This map object is handed to every
    * callback handler, so entries added at any time apply to later logins.
    */
   private HashMap promptsToResponses = new HashMap();
   private Class principalClass;
   
   public JAASRealm( String name )
   {
      this.name = name;
   }
   
   public String getName()
   {
      return name;
   }

   public Principal getPrincipal( String name )
   {
      return (Principal)nameToPrincipal.get( name );
   }

   /**
    * Roles are the names of the stored subject's principals that are instances of principalClass,
    * in the set's iteration order; principals "admin" and "staff" of that class give {"admin",
    * "staff"}. With no stored subject or no principal class set, the result is empty.
    */
   public String[] getRoles( String name )
   { 
      String[] roles = new String[0];
      Subject subject = (Subject)nameToSubject.get( name );

      if ( subject == null || principalClass == null )
         return roles;
      
      Iterator principals = subject.getPrincipals( principalClass ).iterator();      
      
      while( principals.hasNext() )
      {
         Principal principal = (Principal)principals.next();
         roles = (String[]) ArrayUtil.addElement( roles, principal.getName() );
      }
      
      return roles;
   }
   
   public void addCallback( String prompt, String value )
   {
      promptsToResponses.put( prompt, value );
   }
   
   public void setPrincipalClass( Class principalClass )
   {
      this.principalClass = principalClass;
   }
   
   public boolean authenticate( String name, Object passwordObject )
   {
      try
      {
         // A stored subject is reused, so principals from an earlier login stay alongside those
         // this login adds.
         Subject subject = (Subject)nameToSubject.get( name );
         
         if ( subject == null )
            subject = new Subject();
         
         // The password object must be a String; any other type fails this cast with a
         // ClassCastException, which the LoginException handler below does not catch.
         MyCallbackHandler handler = new MyCallbackHandler( name, (String)passwordObject );
         handler.promptsToTextInput = promptsToResponses;

         // The realm name selects the entry in the JAAS login configuration; a missing entry or a
         // failed login raises LoginException, handled below.
         LoginContext context = new LoginContext( this.name, subject, handler );
         context.login();

         // The subject is recorded only once login has succeeded.
         nameToSubject.put( name, subject );
         
         Set principals = subject.getPrincipals();
         Iterator it = principals.iterator();
         Principal principal;
         
         // A principal whose name equals the user name becomes that user's principal; if none
         // matches, a BasicPrincipal for the name is stored instead.
         while( it.hasNext() )
         {
            principal = (Principal) it.next();
   
            if ( principal.getName().equals( name ) )
            {
               nameToPrincipal.put( name, principal );
               return true;
            }
         }

         nameToPrincipal.put( name, new BasicPrincipal( name ) );
         return true;
      }
      catch ( LoginException e )
      {
         // The failure is logged and reported as false; the maps keep whatever an earlier
         // successful login stored.
         Log.log( JAASRealm.LOGIN_EVENT, e );
         return false;
      }
   }
   
   /**
    * Answers the login modules' callbacks in array order: name and password come from the
    * constructor, TextInputCallback answers come from promptsToTextInput, and TextOutputCallback
    * messages are only logged. A text prompt without an answer, or any other callback type, throws
    * UnsupportedCallbackException.
    */
   class MyCallbackHandler implements CallbackHandler
   {
      private String name, password;
      /**
       * Replaced in authenticate by the realm's shared map before the handler is used.
       */
      private HashMap promptsToTextInput = new HashMap();
   
      public MyCallbackHandler ( String name, String password )
      {
         this.name = name;
         this.password = password;
      }
      
      public void handle( Callback[] callback ) throws UnsupportedCallbackException, IOException
      {
         Log.log( LOGIN_EVENT, "Number of callbacks: " + callback.length);

         for ( int i = 0; i < callback.length; i++ )
         {
            if ( callback[ i ] instanceof NameCallback )
            {
               Log.log( LOGIN_EVENT, ( (NameCallback) callback[ i ]).getPrompt() );
               ( (NameCallback) callback[ i ] ).setName( name );
            }
            else if ( callback[ i ] instanceof PasswordCallback )
            {
               Log.log( LOGIN_EVENT, ( (PasswordCallback) callback[ i ]).getPrompt() );
               ( (PasswordCallback) callback[ i ] ).setPassword( password.toCharArray() );
            }
            else if ( callback[ i ] instanceof TextOutputCallback )
            {
               Log.log( LOGIN_EVENT, ( (TextOutputCallback) callback[ i ]).getMessage() );
            }
            else if ( callback[ i ] instanceof TextInputCallback )
            {
               String prompt = ( (TextInputCallback) callback[ i ]).getPrompt();
               Log.log( LOGIN_EVENT, "Prompt was: {" + prompt + "}");
               
               // Lookup uses the exact prompt string, so addCallback keys must match the module's
               // prompt character for character.
               String input = (String) promptsToTextInput.get( prompt );
               
               if ( input == null )
                  throw new UnsupportedCallbackException( callback[ i ] );
                  
               ( (TextInputCallback) callback[ i ] ).setText( input );
            }
            else
            {
               throw new UnsupportedCallbackException( callback[ i ] );
            }
         }
      }
   }
}
