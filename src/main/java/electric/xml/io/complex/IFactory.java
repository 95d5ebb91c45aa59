/*
 * Declares the hook that creates a complex type's Java object from the reader during reading.
 */
package electric.xml.io.complex;

import electric.xml.io.IReader;

import java.io.IOException;

/**
 * Creates the java instance of a complex type while it is being read.
 */

public interface IFactory {

    Object newInstance( IReader reader ) throws IOException;
}
