/*
 * Runs one element of a command file by its tag name: publish builds an ObjectService from the
 * class attribute, applies the optional activation and description, and registers it at path;
 * unpublish removes that path.
 */
package electric.util.command;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.service.object.ObjectService;
import electric.xml.Element;

/**
 * A Command is one element of a command file:
 * <ul>
 * <li>&lt;publish path="..." class="..." [activation="application|request"] [description="..."]/&gt;
 * publishes the class at the path as an ObjectService.</li>
 * <li>&lt;unpublish path="..."/&gt; removes the service at the path.</li>
 * </ul>
 */
public final class Command
{
   private final Element element;

   public Command( Element element )
   {
      this.element = element;
   }

   public void execute() throws RegistryException, ClassNotFoundException
   {
      String name = element.getName();

      // Tag names are matched exactly and case-sensitively; any other tag throws
      // IllegalArgumentException.
      if ( name.equals( "publish" ) )
         publish();
      else if ( name.equals( "unpublish" ) )
         Registry.unpublish( element.getAttributeValue( "path" ) );
      else
         throw new IllegalArgumentException( "unknown command " + name );
   }

   private void publish() throws RegistryException, ClassNotFoundException
   {
      ObjectService service = new ObjectService( element.getAttributeValue( "class" ) );
      String activation = element.getAttributeValue( "activation" );
      String description = element.getAttributeValue( "description" );

      // An absent attribute leaves the service's own default in place.
      if ( activation != null )
         service.setMode( activation );

      if ( description != null )
         service.setDescription( description );

      // Publishing comes last, so the service is already configured when it is registered.
      Registry.publish( element.getAttributeValue( "path" ), service );
   }
}
