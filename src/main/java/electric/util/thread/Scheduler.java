/*
 * Runs named Runnable tasks on one background thread in repeating cycles. Each cycle sleeps for
 * the period and then, if the table is empty, waits until addTask notifies. It then runs every
 * task while holding the table's monitor. getShared lazily starts one daemon instance with a
 * 60-second period. shutdown only sets a flag, which the loop checks between cycles and between
 * tasks.
 */
package electric.util.thread;

import java.util.Enumeration;
import java.util.Hashtable;

public class Scheduler extends Thread 
{	
    /**
     * 60 * 1000 ms, so the shared scheduler wakes once a minute.
     */
    private static final long DEFAULT_CYCLE = 60 * 1000;
	private static Scheduler shared;
	
	private boolean shutdown;	
    private long period;
	private Hashtable tasks = new Hashtable();
	
	
	public Scheduler(long period)
	{
        this.period = period;
	}

	
	public void run()
	{
		while ( !shutdown )
		{
			try
			{				
                //sleep for period
                Thread.sleep( period );
                
                //wait for tasks
                synchronized(tasks)
                {
                    // Checked under the same monitor that addTask notifies on, so a task added
                    // just before this check is seen rather than missed.
                    if ( tasks.isEmpty() )
                    {
                        // After a wake-up the tasks run at once, with no further sleep for that
                        // cycle.
                        tasks.wait();
                    }
                }
                               
                //run tasks
                runTasks();
			}
			catch (Exception e) {}
		}
	}	
   
   
    private void runTasks()
    {
        // Hashtable methods lock the table itself, so while a cycle runs, addTask, removeTask and
        // any use of the table from getTasks block until every task has finished.
        synchronized(tasks)
        {
            Enumeration enumeration = tasks.elements();
            // Shutdown is checked before each task, so a cycle can stop partway through the table.
            while (enumeration.hasMoreElements() && !shutdown)
            {
                try
                {
                  ((Runnable)enumeration.nextElement()).run();
                }
                catch (Exception e) {}
            }
        }
    }
	

	public void shutdown()
	{
		// The flag is only read by the loop, so a thread that is sleeping or waiting keeps doing
		// so until it wakes.
		shutdown = true;
	}
    
    
    public long  getPeriod()
    {
        return period;
    }
    
    
    public void setPeriod( long period )
    {
        // The new period takes effect at the next sleep.
        this.period = period;
    }
	

	public void addTask( String name, Runnable runnable )
	{
		synchronized( tasks )
        {
            // A task added under an existing name replaces the earlier one.
            tasks.put( name, runnable );
        
            //notify scheduler that new task has been added
            tasks.notify();
        }
	}
	

	public void removeTask( String name )
	{
		tasks.remove( name );
	}
	

	public Hashtable getTasks()
	{
		return tasks;
	}

	
	/**
	 * Static synchronization makes concurrent first calls create and start a single shared
	 * instance.
	 */
	public synchronized static Scheduler getShared()
	{
		if ( shared != null )
		{
			return shared;
		}
		
		shared = new Scheduler( DEFAULT_CYCLE  );
		shared.setDaemon( true );
		shared.start();			
		
		return shared;		
	}	
}
