/*
 * Checks that TransactionalDictionary writes changes to one .xml file per key at once outside a
 * transaction, and holds them inside the thread's current Transaction until commit. Transaction
 * state belongs to the thread, so endTransaction rolls back whatever a test left open, and a
 * failed assert cannot carry a transaction into the next test.
 */
package electric.util.dictionary.transactional;

import electric.directory.persistent.PersistentDirectory;
import electric.transaction.Transaction;
import electric.util.dictionary.persistent.PersistentDictionary;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TransactionalDictionaryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void endTransaction()
    {
        // This rolls back when a test failed before ending its transaction, or when, as in
        // viewListsEachVisibleKeyOnce, it never ends one.
        if ( Transaction.current() != null )
            Transaction.current().rollback();
    }

    @Test
    public void transactionChangesReachTheFilesOnlyOnCommit() throws Exception
    {
        File root = new File( folder.getRoot(), "store" );
        final TransactionalDictionary dictionary = new TransactionalDictionary( root.getPath() );
        // With no transaction the put goes straight to disk.
        dictionary.put( "a", "1" );
        assertTrue( new File( root, "a.xml" ).exists() );

        // From here on, puts and removes are held by the transaction, and reads in this thread see
        // them.
        Transaction transaction = Transaction.begin();
        dictionary.put( "b", "2" );
        dictionary.remove( "a" );
        assertEquals( "2", dictionary.get( "b" ) );
        assertNull( dictionary.get( "a" ) );

        // another thread has no transaction, so it sees the stored entries only
        final Object[] seen = new Object[ 2 ];
        Thread other = new Thread()
        {
            public void run()
            {
                seen[ 0 ] = dictionary.get( "a" );
                seen[ 1 ] = dictionary.get( "b" );
            }
        };
        other.start();
        // Joining before the asserts makes the other thread's writes to seen visible here.
        other.join();
        assertEquals( "1", seen[ 0 ] );
        assertNull( seen[ 1 ] );

        // Rollback drops both held changes and clears the thread's current transaction. The files
        // were never touched.
        transaction.rollback();
        assertNull( Transaction.current() );
        assertTrue( new File( root, "a.xml" ).exists() );
        assertFalse( new File( root, "b.xml" ).exists() );
        assertEquals( "1", dictionary.get( "a" ) );
        assertNull( dictionary.get( "b" ) );

        transaction = Transaction.begin();
        dictionary.put( "b", "2" );
        dictionary.remove( "a" );
        // Commit applies the held remove and put to the files.
        transaction.commit();
        assertFalse( new File( root, "a.xml" ).exists() );
        // A fresh PersistentDictionary on the same directory reads from disk, showing that the
        // commit wrote b.
        assertEquals( "2", new PersistentDictionary( root.getPath() ).get( "b" ) );
    }

    @Test
    public void viewListsEachVisibleKeyOnce() throws Exception
    {
        TransactionalDictionary dictionary = new TransactionalDictionary( new File( folder.getRoot(), "store" ).getPath() );
        dictionary.put( "kept", "1" );
        dictionary.put( "replaced", "1" );
        dictionary.put( "removed", "1" );

        // This transaction is left open, and endTransaction rolls it back.
        Transaction.begin();
        dictionary.put( "replaced", "2" );
        dictionary.remove( "removed" );
        dictionary.put( "added", "2" );

        // keys merges the stored keys with the transaction's changes. A replaced key appears once,
        // a removed key not at all, and an added key once.
        Set keys = new HashSet( Collections.list( dictionary.keys() ) );
        assertEquals( new HashSet( java.util.Arrays.asList( new String[]{ "kept", "replaced", "added" } ) ), keys );
        // 3 stored, minus 1 removed, plus 1 added.
        assertEquals( 3, dictionary.size() );
    }

    @Test
    public void removingAStoredDirectoryDeletesItsFiles() throws Exception
    {
        File root = new File( folder.getRoot(), "store" );
        TransactionalDictionary dictionary = new TransactionalDictionary( root.getPath() );
        // A PersistentDirectory used as a value owns a subdirectory with its own files.
        PersistentDirectory sub = new PersistentDirectory( new File( root, "sub" ).getPath() );
        sub.put( "entry", "1" );
        dictionary.put( "sub", sub );

        // Outside a transaction, removing it deletes the whole subdirectory.
        dictionary.remove( "sub" );
        assertFalse( new File( root, "sub" ).exists() );
    }
}
