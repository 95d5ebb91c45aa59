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
            return -1;
        }
        catch ( JMSException e )
        {
            throw new IOException( e.toString() );
        }
    }

    public int read( byte[] buffer, int offset, int length ) throws IOException
    {
        try
        {
            if ( offset == 0 )
                return message.readBytes( buffer, length );

            byte[] bytes = new byte[ length ];
            int count = message.readBytes( bytes, length );
            if ( count > 0 )
                System.arraycopy( bytes, 0, buffer, offset, count );
            return count;
        }
        catch ( JMSException e )
        {
            throw new IOException( e.toString() );
        }
    }
}
