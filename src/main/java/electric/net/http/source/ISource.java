package electric.net.http.source;

import java.io.IOException;
import java.io.OutputStream;

/**
* Represents the source of a body written to a stream. e.g. an body entity
* from a file or streamed from a network. Implementors of this interface are responsible
* for traposing all the data to the underlying stream.
*/
public interface ISource
{
    /**
     * Writes the body to out. Call it a second time only when canResend() returns true.
     */
    public void write( OutputStream out )
        throws IOException;

    /**
    * Can the body be sent to a stream twice. i.e. write called more than once.
    */
    public boolean canResend();

    /**
    * Length of data in the body.
    */
    public int getLength();
}
