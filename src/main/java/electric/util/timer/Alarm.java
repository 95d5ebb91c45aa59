package electric.util.timer;

import electric.util.thread.ThreadPool;

/**
 * Calls the listener after each delay, running on a shared pool thread for its whole life.
 */
public class Alarm implements Runnable
{
    private long milliseconds;
    private IAlarmListener listener;
    private int cycles = 1;

    
    /**
     * 
     * @param milliseconds the frequency at which the alarm goes off.
     * @param listener the object notified when the alarm is triggered.
     */
    public Alarm( long milliseconds, IAlarmListener listener )
    {
        this.milliseconds = milliseconds;
        this.listener = listener;        
    }
    

    public void start()
    {
        ThreadPool.getShared().run( this );
    }


    /**
     *  default number of cycles is 1.
     * 
     * @param cycles number of times that the alarm will go off. -1 means infinite cycles.
     */
    public void setCycles( int cycles )
    {
        this.cycles = cycles;
    }
    
    
    public int getCycles()
    {
        return cycles;
    }
    

    /**
     * A value of -1 loops forever. Otherwise, for example, 3 gives three alarms and 0 gives none.
     * Listener failures are ignored, and an interrupted sleep still uses up a cycle.
     */
    public void run()
    {
        //decrement cycle count until zero
        while ( cycles == -1 || ( cycles > 0 && --cycles >= 0 ) )
        {
            try
            {
                //wait for specified time
                Thread.sleep( milliseconds );
                
                //notify listener of alarm
                listener.alarm( this );
            }
            catch ( Throwable e )
            {
                //ignore
            }
        }        
    }
}
