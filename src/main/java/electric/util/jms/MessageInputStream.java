/*
 * Reads the body of a JMS BytesMessage one unsigned byte at a time, so ordinary stream code can
 * consume it; each read advances the message's own read position.
 */
package electric.util.jms;

import java.io.IOException;
import java.io.InputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;

/**
 * an input stream over the body of a BytesMessage
 */

public class MessageInputStream extends InputStream
{
    private BytesMessage message;

    public MessageInputStream( BytesMessage message )
    {
        this.message = message;
    }

    public int read() throws IOException
    {
        try
        {
            return message.readUnsignedByte();
        }
        catch ( MessageEOFException e )
        {
            // The end of the body becomes -1, the value InputStream callers expect; any other JMS
            // error becomes an IOException carrying only the error text.
            return -1;
        }
        catch ( JMSException e )
        {
            throw new IOException( e.toString() );
        }
    }
}
