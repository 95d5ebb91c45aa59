/*
 * Contract for turning one path string into the map documents it holds.
 */
package electric.xml.io.mapping;

import electric.xml.Document;
import electric.xml.ParseException;

import java.io.IOException;

public interface ILoader
{
  public Document[] loadMappings( String urlSpec )
    throws ParseException, IOException;
}
