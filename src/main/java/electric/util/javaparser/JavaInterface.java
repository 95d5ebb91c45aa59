/*
 * Builds a description of a public Java interface (package, imports, leading comment, name,
 * super-interface names and method signatures with their doc comments), either by reflection on a
 * Class or by parsing its source text with Lex. The static getInterface finds the interface's
 * .java file as a classpath resource, parses it and caches the result per Class in a shared
 * Hashtable. A sentinel is cached when source is missing or will not parse, so later calls return
 * null without retrying. Parsing runs top-down: header tokens first, then newJavaMethod and
 * readType turn each member into a JavaMethod, while newJavaComment splits raw comment text into
 * body text and tags.
 */
package electric.util.javaparser;

import electric.util.ArrayUtil;
import electric.util.Lex;
import electric.util.Strings;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.reflect.JavaComment;
import electric.util.reflect.JavaMethod;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;

public final class JavaInterface
{
   
   private static final long ERROR_EVENT = Log.getCode("ERROR");
   private static final long SOURCE_EVENT = Log.getCode("SOURCE");
   /**
    * Maps each Class to its parsed JavaInterface or to NO_INTERFACE; it is only read and written
    * inside the synchronized getInterface.
    */
   private static final Hashtable classToJavaInterface = new Hashtable();
   /**
    * Marks a class whose source was already tried and failed; getInterface turns it into null and
    * never hands it out.
    */
   private static final JavaInterface NO_INTERFACE = new JavaInterface();
   
   private String packageName;
   private String[] imports = new String[0];
   private JavaComment comment;
   private String interfaceName;
   private String[] extendsNames = new String[0];
   private JavaMethod[] methods = new JavaMethod[0];
   
   public JavaInterface()
   {
      
   }
   
   /**
    * Reflection yields no comments or imports, so comment stays null and imports stays empty;
    * getDeclaredMethods leaves out inherited methods.
    */
   public JavaInterface( Class container )
   {
      String fullName = container.getName();      
      // null for a class in no package
      packageName = Strings.getJavaPackage(fullName);
      interfaceName = Strings.tail(fullName,'.');
         
      Class[] superInterfaces = container.getInterfaces();
      for ( int i=0; i<superInterfaces.length; i++ )
         extendsNames = (String[])ArrayUtil.addElement(extendsNames,superInterfaces[i].getName());
         
      Method[] javaMethods = container.getDeclaredMethods();
      for ( int i=0; i<javaMethods.length; i++ )
         methods = (JavaMethod[])ArrayUtil.addElement(methods,new JavaMethod(javaMethods[i]));
   }
   
   public JavaInterface( String source ) throws IOException
   {
      Lex lex = new Lex(source,"{},;",129);
      String token = lex.readToken();
      if ( token.equals("package") )
      {
         packageName = lex.readToken();
         lex.readToken(";");         
         // Clearing here keeps comments seen before this point from being attached to the
         // interface declaration.
         lex.clearComment();
         token = lex.readToken();
      }

      // parse imports as they may have javadoc comments

      while ( token.equals("import") )
      {
         imports = (String[])ArrayUtil.addElement(imports,lex.readToken());
         lex.readToken(";");
         lex.clearComment();
         token = lex.readToken();
      }
      
      // comment refers to class or interface as a whole
      
      comment = newJavaComment(lex.getComment());
      // Only a declaration starting with public is accepted; the IOException is caught in
      // getInterface and cached as no interface.
      if ( !token.equals("public") )
         throw new IOException("keyword public expected");
      lex.readToken("interface");
      interfaceName = lex.readToken();
      token = lex.readToken();
      // For "extends A, B {" the loop adds A, sees ",", adds B, then stops on "{".
      if ( token.equals("extends") )
      {
         do
         {
            extendsNames = (String[])ArrayUtil.addElement(extendsNames,lex.readToken());
            
            token = lex.readToken();
         }
         while ( token.equals(",") );
      }
      if ( !token.equals("{") )
         throw new IOException("expected {");

      lex.clearComment();
      token = lex.readToken();
      // A null token means the input ended without a closing brace; each pass consumes one member
      // through its semicolon.
      while ( token != null && !token.equals("}") )
      {
         String method = lex.readToPattern(";",6);
         
         // method may refer to initialised variable
         // ignore if so
         
         if ( method.indexOf('=') == -1 )
         {
            JavaMethod javaMethod = newJavaMethod(token+method,lex.getComment());
            methods = (JavaMethod[])ArrayUtil.addElement(methods,javaMethod);
         }
         lex.clearComment();
         token = lex.readToken();
      }
   } 
   
   private JavaMethod newJavaMethod( String line, String comment ) throws IOException
   {
      // For "public String get(int[] ids, final String k) throws IOException, X;" this gives
      // result String, name get, parameter types int[] and String, names ids and k, and exceptions
      // IOException and X.
      Lex lex = new Lex(line,"(),;[]",1);
      String token = lex.readToken();
      while ( token.equals("public") || token.equals("static") || token.equals("final") || token.equals("abstract") )
         token = lex.readToken();
      String resultType = readType(lex,token);
          
      String name = lex.readToken();
      String[] parameters = new String[0];
      String[] parameterNames = new String[0];
      lex.readToken("(");
      token = lex.readToken();
      while ( !token.equals(")") )
      {
         parameters = (String[])ArrayUtil.addElement(parameters,readType(lex,token));
         parameterNames = (String[])ArrayUtil.addElement(parameterNames,lex.readToken());
         token = lex.readToken();
         if ( token.equals(",") )
            token = lex.readToken();
      }
      
      String[] exceptions = new String[0];
      token = lex.readToken();
      // After the closing parenthesis only ";" or a throws clause is valid; anything else throws
      // IOException.
      if ( !token.equals(";") )
      {
         if ( token.equals("throws") )
         {         
            token = lex.readToken();
            while ( !token.equals(";") )
            {
               exceptions = (String[])ArrayUtil.addElement(exceptions,token);
               token = lex.readToken();
               if ( token.equals(",") )
                  token = lex.readToken();
            }
         }
         else
            throw new IOException("expected ; or throws");
      }
      
      JavaComment javaComment = newJavaComment(comment);
      return new JavaMethod(name,parameters,parameterNames,resultType,exceptions,javaComment);
   }
   
   private String readType( Lex lex, String token ) throws IOException
   {
      // Skipping final lets "final String k" yield the type String.
      if ( token.equals("final") )  // allow final parameters
         token = lex.readToken();
      StringBuffer buf = new StringBuffer();
      buf.append(token);
      lex.skipWhitespace();
      int c = lex.peek();
      // Each following "[ ]" pair adds "[]", so "int [ ] [ ]" becomes "int[][]".
      while ( c == '[' )
      {
         lex.read();
         lex.readToken("]");
         buf.append("[]");

         lex.skipWhitespace();
         c = lex.peek();
      }
      return buf.toString();
   }
   
   private JavaComment newJavaComment( String str ) throws IOException
   {
   	JavaComment comment = new JavaComment();
   	
   	// An empty comment returns a JavaComment with original left unset.
   	if ( str.length() == 0 )
   		return comment;

      comment.original = str;
   	
   	StringTokenizer tokenizer = new StringTokenizer(str,"\n");
   	StringBuffer text = new StringBuffer();
   	String tagName = null;
   	while ( tokenizer.hasMoreElements() )
   	{
   		String token = tokenizer.nextToken().trim();
   		if ( token.startsWith("//") )
   		{
   			String comment_line = token.substring(2).trim();
   			add(comment_line,text);
   		}
   		else if ( token.startsWith("*")  && !token.startsWith("*/") )
   		{
   			int at = token.indexOf('@',1);
   			// The '@' must be the first non-space after the star, so "* mail a@b" stays plain
   			// text.
   			if ( at != -1 && token.substring(1,at).trim().length() == 0 )
   			{
   				// Text gathered so far is stored under the previous tag, or as the main text when
   				// tagName is null.
   				flush(comment,text,tagName);
   				text = new StringBuffer();
   				Lex lex = new Lex(token.substring(at+1));
   				tagName = lex.readToken();
   				// param, throws and exception tags keep their first argument in the key, e.g.
   				// "@param id the key" is stored as "param id" with text "the key".
   				if ( tagName.equals("param") )
   					tagName += " " + lex.readToken();
   				else if ( tagName.equals("throws") || tagName.equals("exception") )
   				{
   					String arg = lex.readToken();
   					tagName += " " + arg;
   				}

   				// The rest of the tag's line starts the tag text; following star lines keep adding
   				// to it until the next tag.
   				append(lex.readToPattern("\n",10).trim(),text);
   			}
   			else
   				append(token.substring(1).trim(),text);
   		}
   		else
   			append(token,text);
   	}
   	// Stores whatever is pending for the last tag or for the body.
   	flush(comment,text,tagName);
   	return comment;
   }
   
   /**
    * Joins fragments with a single space and drops empty ones, so a multi-line comment becomes one
    * line.
    */
   private void add( String str, StringBuffer val )
	{
		if ( str.length() == 0 )
			return;
			
		if ( val.length() > 0 )
			val.append(' ');
		val.append(str);
	}
	
	private void append( String comment_line, StringBuffer val )
	{
		if ( comment_line.startsWith("/**") )
			comment_line = comment_line.substring(3).trim();
		else if ( comment_line.startsWith("/*") )
			comment_line = comment_line.substring(2).trim();
		
		if ( comment_line.endsWith("*/") )
			comment_line = comment_line.substring(0,comment_line.length()-2).trim();
		add(comment_line,val);
	}
	
	private void flush( JavaComment comment, StringBuffer val, String tagName )
	{
		// Empty text stores nothing; the tags table is created only when a first tag is stored, so
		// tags stays null for a comment without tags.
		if ( val.length() > 0 )
		{
			if ( tagName != null )
			{
				if ( comment.tags == null )
					comment.tags = new Hashtable();
				// A repeated key such as a second return tag replaces the earlier text.
				comment.tags.put(tagName,val.toString());	
			}
			else
				comment.text = val.toString();
		}
	}
    
  
   public JavaMethod[] getMethods()
   {
      return methods;
   }
   
   public String getInterfaceName()
   {
      return interfaceName;
   }
   
   public JavaComment getComment()
   {
      return comment;
   }
   
   /**
    * Linear scan that returns the first JavaMethod whose matches accepts the method, or null.
    */
   public JavaMethod getMethod( Method method )
   {
      for ( int i=0; i<methods.length; i++ )
         if ( methods[i].matches(method) )
            return methods[i];
      return null;
   }
      
   /**
    * Synchronized so the cache lookup, parse and insert happen once per class even with concurrent
    * callers.
    */
   public static synchronized JavaInterface getInterface( Class clas )
   {
      JavaInterface javaInterface = (JavaInterface)classToJavaInterface.get(clas);
      if ( javaInterface != null )
         return javaInterface == NO_INTERFACE ? null : javaInterface;

      String source = getSource(clas);
      if ( source == null )
      {
         if ( Log.isLogging(SOURCE_EVENT) )
            Log.log(SOURCE_EVENT,"could not find source for "+clas.getName());
      }      
      else
      {
         try
         {
            javaInterface = new JavaInterface(source);
         }
         catch ( Exception e )
         {
            if ( Log.isLogging(ERROR_EVENT) )
               Log.log(ERROR_EVENT, "error parsing source of "+clas.getName()+" - "+e.toString());
         }
      }
      
      // Caching the sentinel makes later calls for the same class return null at once.
      if ( javaInterface == null )
      {
         javaInterface = NO_INTERFACE;
         classToJavaInterface.put(clas,javaInterface);
         return null;
      }

      classToJavaInterface.put(clas,javaInterface);
      return javaInterface;
   }

   private static String getSource( Class clas )
   {
      try
      {
         // The leading slash makes the path absolute, e.g. class a.b.Foo becomes "/a/b/Foo.java".
         InputStream in = clas.getResourceAsStream("/"+clas.getName().replace('.','/')+".java");
         if ( in == null )
            return null;
         byte[] src = Streams.readFully(in);
         in.close();
         // Bytes are decoded with the platform default charset.
         return new String(src);
      }
      catch ( Exception e )
      {
         // Any read failure is printed and treated like missing source.
         e.printStackTrace();
         return null;
      }
   }   
}
