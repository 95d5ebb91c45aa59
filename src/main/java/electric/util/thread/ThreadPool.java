/*
 * Keeps a FIFO queue of Runnables and up to a fixed number of worker threads that take tasks from
 * it. run(task) enqueues under the Vector's monitor. First, if no worker is idle and a slot is
 * free, it starts a new worker. Workers wait on that same monitor and count themselves in waiting
 * while blocked. The monitor therefore guards total, waiting, threads and the queue together.
 * shutdown sets stop and interrupts every started worker.
 */
package electric.util.thread;

import java.util.Vector;

public final class ThreadPool implements Runnable
{
    private static final int DEFAULT_MAX_THREADS = 10;
    /**
     * Shared pool of up to 10 daemon workers, created when the class loads.
     */
    private static final ThreadPool SHARED = new ThreadPool( DEFAULT_MAX_THREADS, true );

    private boolean  stop;
    private boolean  daemons;
    /**
     * Number of workers started so far; it is also the index of the next free slot in threads.
     */
    private int      total;
    /**
     * Workers currently blocked waiting for a task; run(task) starts a thread only when this is
     * zero.
     */
    private int      waiting;
    private Vector   tasks = new Vector();
    private Thread[] threads;
    
    
    public ThreadPool( int max, boolean daemons )
    {
        threads      = new Thread[ max ];
        this.daemons = daemons;
    }

    
    public int getMaxThreads()
    {
        return threads.length;
    }
    
    
    public void setMaxThreads( int max )
    {
        synchronized( tasks )
        {
            // The references to started workers are copied into the first slots, so total still
            // indexes the next free slot.
            Thread[] copy = new Thread[ max ];
            System.arraycopy( threads, 0, copy, 0, threads.length );
            threads = copy;
        }
    }

    
    public void run( Runnable task )
    {
        synchronized( tasks )
        {
            //grow number of threads?
            if ( !stop && (waiting == 0) && (total < threads.length) )
            {
                //spawn new thread and add to list
                Thread runner = new Thread( this );
                runner.setDaemon( daemons );
                threads[ total++ ] = runner;
                runner.start();
            }
            
            //add task to queue and notify runnable threads
            tasks.addElement( task );
            // notify wakes one waiting worker. If none is waiting, the task stays queued until a
            // worker finishes its current task and loops back.
            tasks.notify();
        }
    }
    
    
    public void run()
    {
        while ( !stop )
        {
            try
            {
                Object task = null;
                
                //wait for next task
                synchronized( tasks )
                {
                    // Counted before waiting, so a concurrent run(task) sees an idle worker and
                    // does not start another thread.
                    ++waiting;
                    
                    try
                    {
                        //no tasks?
                        while ( tasks.isEmpty() )
                        {
                            //wait for task to be added
                            tasks.wait();
                        }
                    }
                    finally
                    {
                        // Also when an interrupt ends the wait, so the worker is not counted twice.
                        --waiting;
                    }
                    
                    //get next available task
                    task = tasks.elementAt( 0 );
                    // Taking index 0 keeps tasks in submission order.
                    tasks.removeElementAt( 0 );
                }
                    
                //complete task    
                ((Runnable)task).run();
            }
            catch ( Exception e )
            {}
        }            
    }
    
    
    public void shutdown()
    {
        stop = true;
        synchronized( tasks )
        {
            for ( int i=0; i<threads.length; i++ )
            {
                if ( threads[i] != null )
                {
                    threads[i].interrupt();
                }
            }
        }
    }
    
 
    public static ThreadPool getShared()
    {
        // Always the same instance, built at class initialisation.
        return SHARED;
    }
}
