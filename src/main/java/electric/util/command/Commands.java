/*
 * Reads a command file as an XML document and runs a Command for each child element of its root,
 * in order. startup takes the file path from the electric.commands system property and does
 * nothing when it is unset.
 */
package electric.util.command;

import electric.util.Context;
import electric.xml.Document;
import electric.xml.Elements;

import java.io.File;

/**
 * Commands runs command files. A command file is an XML document whose root holds one
 * element per command, run in document order:
 * <pre>
 * &lt;commands&gt;
 *   &lt;publish path="/urn:exchange" class="examples.Exchange" activation="application" description="stock quotes"/&gt;
 *   &lt;unpublish path="/urn:old"/&gt;
 * &lt;/commands&gt;
 * </pre>
 * @see Command
 */
public final class Commands
{
   /**
    * runs the command file named by the system property electric.commands, if it is set
    */
   public static void startup()
   {
      String path = Context.getSystemProperty( "electric.commands" );

      if ( path == null ) return;    //not configured

      try
      {
         execute( path );
      }
      catch ( Exception e )
      {
         // Failures are printed, not rethrown, so startup itself never throws.
         e.printStackTrace();
      }
   }

   /**
    * runs the command file at path
    */
   public static void execute( String path ) throws Exception
   {
      execute( new Document( new File( path ) ) );
   }

   /**
    * runs the commands held by the root of the document
    */
   public static void execute( Document document ) throws Exception
   {
      // Only direct children of the root are run as commands.
      Elements elements = document.getRoot().getElements();

      // The first command that throws ends the run; commands before it stay applied.
      while ( elements.hasMoreElements() )
         new Command( elements.next() ).execute();
   }
}
