/*
 * Checks sessions and attributes of HTTPContext. Sessions from two separate contexts must expire
 * when every SessionReaper held by the shared Scheduler is run by hand. Setting null on a session,
 * context or request attribute must leave no value behind.
 */
package electric.net.http;

import electric.net.http.session.HTTPSession;
import electric.session.SessionReaper;
import electric.util.thread.Scheduler;

import java.util.Enumeration;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Sessions of HTTP contexts.
 */
public class HTTPContextTest
{
    @Test
    public void theReapersExpireTheSessionsOfEveryContext() throws Exception
    {
        HTTPContext first = new HTTPContext( null );
        HTTPContext second = new HTTPContext( null );
        HTTPSession one = first.newSession();
        HTTPSession two = second.newSession();
        // An interval of 0 and the 20 ms sleep leave both sessions already expired before the
        // reapers run.
        one.setMaxInactiveInterval( 0 );
        two.setMaxInactiveInterval( 0 );
        Thread.sleep( 20 );

        // what the shared scheduler does each cycle
        for( Enumeration tasks = Scheduler.getShared().getTasks().elements(); tasks.hasMoreElements(); )
        {
            Object task = tasks.nextElement();
            // Other tasks on the shared scheduler are skipped. The reapers run directly on this
            // thread, so the test never waits for a scheduled cycle.
            if( task instanceof SessionReaper )
                ((SessionReaper)task).run();
        }

        // Each context must answer null for its own expired session's id.
        assertNull( first.getSession( one.getId() ) );
        assertNull( second.getSession( two.getId() ) );
    }

    @Test
    public void settingAnAttributeToNullRemovesIt() throws Exception
    {
        HTTPContext context = new HTTPContext( null );
        HTTPSession session = context.newSession();
        HTTPRequest request = new HTTPRequest();
        session.setAttribute( "a", "x" );
        context.setAttribute( "a", "x" );
        request.setAttribute( "a", "x" );
        session.setAttribute( "a", null );
        context.setAttribute( "a", null );
        request.setAttribute( "a", null );
        assertNull( session.getAttribute( "a" ) );
        assertNull( context.getAttribute( "a" ) );
        assertNull( request.getAttribute( "a" ) );
    }
}
