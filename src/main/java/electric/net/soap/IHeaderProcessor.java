/*
 * Writes a header through an IWriter and reads one through an IReader, each with a Context.
 */
package electric.net.soap;

import electric.util.Context;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

public interface IHeaderProcessor
{
    public void writeHeader( IWriter w, Context context );
    
    public boolean readHeader( IReader r, Context context );
}
