package electric.util.timer;

/**
 * Called on a pool thread; Alarm discards anything thrown here.
 */
public interface IAlarmListener
{   
    /**    
     * notifies listener of an alarm
     * 
     * @param alarm the alarm that was triggered.
     */
    public void alarm( Alarm alarm );
}
