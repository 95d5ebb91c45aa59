/*
 * Checks the electric.util thread helpers by outcome, each test waiting on a CountDownLatch with a
 * generous time limit instead of fixed sleeps. It covers ThreadPool's bound on workers and its
 * behaviour after failing or interrupting tasks, Scheduler running a named task repeatedly, Alarm
 * firing a set number of cycles, and Lock admitting one holder of a key at a time.
 */
package electric.util.thread;

import electric.util.timer.Alarm;
import electric.util.timer.IAlarmListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ThreadsAndTimersTest
{
    @Test
    public void poolRunsEveryTaskOnAtMostMaxThreads() throws Exception
    {
        ThreadPool pool = new ThreadPool( 2, true );
        // Six countdowns: five come from the looped tasks, since exactly one of the six throws
        // before counting, and one from the extra task below.
        final CountDownLatch done = new CountDownLatch( 6 );
        // Distinct worker threads that ran any task, the failing one included.
        final Set threads = Collections.synchronizedSet( new HashSet() );
        final AtomicBoolean failed = new AtomicBoolean();

        try
        {
            for( int i = 0; i < 6; i++ )
                pool.run( new Runnable()
                {
                    public void run()
                    {
                        threads.add( Thread.currentThread() );
                        // compareAndSet lets only the first task to get here throw.
                        if( failed.compareAndSet( false, true ))
                            throw new RuntimeException( "a failing task leaves its worker alive" );
                        done.countDown();
                    }
                } );

            // Counts down only if a worker is still available after the throw.
            pool.run( new Runnable()
            {
                public void run()
                {
                    done.countDown();
                }
            } );

            assertTrue( done.await( 10, TimeUnit.SECONDS ));
            // No more distinct threads than the pool's first constructor argument.
            assertTrue( threads.toString(), threads.size() <= 2 );
        }
        finally
        {
            pool.shutdown();
        }
    }

    @Test
    public void schedulerRunsTasksEachPeriod() throws Exception
    {
        Scheduler scheduler = new Scheduler( 20 );
        // Set before start so that a scheduler left running does not hold the JVM open.
        scheduler.setDaemon( true );
        final CountDownLatch runs = new CountDownLatch( 3 );

        try
        {
            scheduler.start();
            scheduler.addTask( "count", new Runnable()
            {
                public void run()
                {
                    runs.countDown();
                }
            } );
            // The task must have run at least three times.
            assertTrue( runs.await( 10, TimeUnit.SECONDS ));

            scheduler.removeTask( "count" );
            assertTrue( scheduler.getTasks().isEmpty() );
        }
        finally
        {
            scheduler.shutdown();
            scheduler.interrupt();
        }
    }

    @Test
    public void alarmFiresItsCycles() throws Exception
    {
        final AtomicInteger fired = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch( 3 );
        Alarm alarm = new Alarm( 10, new IAlarmListener()
        {
            public void alarm( Alarm alarm )
            {
                fired.incrementAndGet();
                done.countDown();
            }
        } );

        // The cycle count is set before the alarm starts.
        alarm.setCycles( 3 );
        alarm.start();

        assertTrue( done.await( 10, TimeUnit.SECONDS ));
        // Gives the alarm time for a fourth firing, which the next check would catch.
        Thread.sleep( 100 );
        assertEquals( 3, fired.get() );
        // a finished alarm has no cycles left, so starting it again fires none
        assertEquals( 0, alarm.getCycles() );
    }

    @Test
    public void lockLetsOneWaiterInAtATime() throws Exception
    {
        final AtomicInteger inside = new AtomicInteger();
        final AtomicInteger most = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch( 3 );
        // The test thread takes the key first, so all three threads block until it releases the
        // key 200 ms later.
        Lock held = Lock.obtain( "key" );
        for( int i = 0; i < 3; i++ )
            new Thread()
            {
                public void run()
                {
                    Lock lock = Lock.obtain( "key" );
                    // Records the largest number of threads inside at once; with one holder at a
                    // time it stays 1.
                    most.set( Math.max( most.get(), inside.incrementAndGet() ));
                    // Holds the lock for a while so that overlapping holders would show in the
                    // count.
                    try { Thread.sleep( 50 ); } catch( InterruptedException e ) {}
                    inside.decrementAndGet();
                    lock.release();
                    done.countDown();
                }
            }.start();

        Thread.sleep( 200 );
        held.release();
        assertTrue( done.await( 10, TimeUnit.SECONDS ));
        assertEquals( 1, most.get() );
    }

    @Test
    public void poolStillGrowsAfterATaskLeftItsInterruptFlag() throws Exception
    {
        ThreadPool pool = new ThreadPool( 2, true );
        final CountDownLatch first = new CountDownLatch( 1 );
        final CountDownLatch started = new CountDownLatch( 1 );
        final CountDownLatch second = new CountDownLatch( 1 );

        try
        {
            pool.run( new Runnable()
            {
                public void run()
                {
                    // Returns with the worker's interrupt flag still set.
                    Thread.currentThread().interrupt();
                    first.countDown();
                }
            } );
            assertTrue( first.await( 10, TimeUnit.SECONDS ));
            // Lets that worker go back to idle before the next task arrives.
            Thread.sleep( 200 );

            // the one idle worker takes a task that waits for the next one, so that one needs a new worker
            pool.run( new Runnable()
            {
                public void run()
                {
                    started.countDown();
                    try { second.await( 10, TimeUnit.SECONDS ); } catch( InterruptedException e ) {}
                }
            } );
            assertTrue( started.await( 10, TimeUnit.SECONDS ));
            pool.run( new Runnable()
            {
                public void run()
                {
                    second.countDown();
                }
            } );
            // Shorter than the ten seconds the blocked task waits, so the check fails before that
            // task could time out, free its worker and hide a pool that did not grow.
            assertTrue( second.await( 3, TimeUnit.SECONDS ));
        }
        finally
        {
            pool.shutdown();
        }
    }
}
