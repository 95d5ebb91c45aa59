package electric.directory;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents a local directory of name/value pairs. A directory implements a useful subset
 * of the java.io.File abstraction to provide access to a directory's children. A child can 
 * be an arbitrary java object or represent another subdirectory. 
 *
 */
public class Directory implements IDirectory
{
    /**
    * The dictionary that implements the storage functions.
    */
   protected Dictionary dictionary;

    /**
     * the parent of this directory.
     */
    protected IDirectory parent;

    /*
     * Creates a Directory with an empty hashtable for storage.
     */
    public Directory()
    {
        dictionary = new Hashtable();
    }

    /*
     * Creates a Directory with a pre-initialized dictionary.
     */
    public Directory( Dictionary dictionary )
    {
        this.dictionary = dictionary;
    }

    /**
    * Returns the path from this directory to the child, searching nested
    * containers. Returns null if the child is not found.
    */
    public String getPath( Object child ) throws DirectoryException
    {
        // Entries are visited in dictionary order and matched by identity (==), not equals. The
        // first hit wins, searching depth-first into nested containers.
        for( Enumeration enumeration = keys(); enumeration.hasMoreElements(); )
        {
            String key = (String)enumeration.nextElement();
            Object item = peek( key );
            if ( item == child )
                return key;
            else if( item instanceof IContainer )
            {
                String path = ((IContainer)item).getPath( child );
                // An empty path from a nested container maps to that container's own key.
                // Otherwise the paths are joined, e.g. key "a" and nested "b/c" give "a/b/c".
                if ( path != null )
                    return path.equals("") ? key : key+"/"+path;
            }
        }
        return null;
    }

    /*
     * Returns the entry identified by path. Path may be a complex name, such as
     * compute/portfolio/current/value. 
     */
    public Object get( String path ) throws DirectoryException
    {
        Parts parts = getParts( path, false );

        // No directory means the path had no slash and no special head, so it names an entry here.
        // At the root, ".." has no parent and also lands here as a literal key.
        if ( parts.directory == null )
            return getPrimitive( parts.head );

        if ( parts.tail != null )
        { 
            return parts.directory.get( parts.tail );
        }
        // "/", "." or ".." with no tail resolve to the directory itself.
        return parts.directory;
    }

    /*
     * Returns an entry from this directory. All entries from this directory are 
     * read here.
     */
    private Object getPrimitive( String name ) throws DirectoryException
    {
        try
        {
            // Any failure of the dictionary, such as a null name in a Hashtable, becomes a
            // DirectoryException carrying only its text.
            return dictionary.get( name );
        } catch ( Throwable e )
        {
            throw new DirectoryException( e.toString() );
        }
    }

    /*
     * Returns the entry stored under name in this directory without
     * resolving a path.
     */
    public Object peek( String name ) throws DirectoryException
    {
        return getPrimitive( name );
    }

    /*
     * Adds element to this directory under path. Path may create subdirectory
     * entries.
     */
    public Object put( String path, Object element ) throws DirectoryException
    {
        // Passing true creates missing intermediate directories. get and remove pass false, so a
        // missing intermediate throws instead of returning null.
        Parts parts = getParts( path, true );

        if ( parts.directory == null )
            return putPrimitive( parts.head, element );
        else if ( parts.tail != null )
        { 
            return parts.directory.put( parts.tail, element );
        } else
            throw new DirectoryException( "cannot put path " + path );
    }

    private Object putPrimitive( String name, Object element ) throws DirectoryException 
    {
        try
        {
            // Every directory stored here gets this directory as its parent, which getRoot and
            // delete rely on.
            if ( element instanceof IDirectory )
            {
                ((IDirectory)element).setParent( this );
            }
            // Returns the previous value or null. A replaced subdirectory is not deleted.
            return dictionary.put( name, element );
        } catch ( Throwable e )
        {
            throw new DirectoryException( e.toString() );
        }
    }

    /*
     * Removes the child from the directory specified under path. Path may be a
     * complex name, such as compute/portfolio/current/value.
     */
    public Object remove( String path ) throws DirectoryException
    {
        Parts parts = getParts( path, false );

        if ( parts.directory == null )
            return removePrimitive( parts.head );
        else if ( parts.tail != null )
        {  
            return parts.directory.remove( parts.tail );
        } else
            throw new DirectoryException( "cannot remove path " + path );
    }

    /*
     * Removes an element from this directory.
     */
    private Object removePrimitive( String name ) throws DirectoryException
    {
        try
        {
            // The entry is gone before delete runs, so the child's parent.removeObject(this) finds
            // nothing and returns false, which ends the recursion.
            Object old = dictionary.remove( name );
            if ( old instanceof IDirectory )
                ((IDirectory)old).delete();
            return old;
        } catch ( Throwable e )
        {
            throw new DirectoryException( e.toString() );
        }
    }
    
   
    /*
     * sets the parent directory of this subdirectory. This function must be called when
     * subdirectories are added / moved into a directory.
     */
    public void setParent( IDirectory parent ) 
    {
        this.parent = parent;
    }
 
    /*
     * returns the parent directory.
     */
    public IDirectory getParent( )
    {
        return parent;
    }

   /*
     * returns the root directory.
     */
    public IDirectory getRoot( )
    {
        // Recurses upward until a directory with no parent.
        return parent == null ? this : parent.getRoot();   
	}
   
    /*
     * Creates a new directory with the specified path. Path may be a complex name, 
     * such as compute/portfolio/current/value. However, all intermediate subdirectories 
     * are created if required.
     */
    public IDirectory newSubdirectory( String path ) throws DirectoryException
    {
        Directory newDirectory = new Directory();
        // For a nested path such as "a/b", put forwards to "a", which resets the parent to "a".
        newDirectory.setParent( this );
        put( path, newDirectory );
        return newDirectory;
    }

    /*
     * Removes this directory's entry from its parent. 
     */
    public void delete() throws DirectoryException
    {
        // A directory with no parent is not removed from anywhere.
        if ( parent != null )
            parent.removeObject( this );
    }

    /**
     * returns the number of children in this directory.
     */
    public int size()
    {
        return dictionary.size();
    }

    /*
     * Returns an Enumeration of Strings representing the entries in this directory.
     */
    public Enumeration keys()
    {
        return dictionary.keys();
    }

    /*
     * Removes the object if it is a direct child of this directory. It returns if 
     * an object was removed.
     */
    public boolean removeObject( Object object ) throws DirectoryException
    {
        // Removes only the first entry identical to object.
        for( Enumeration enumeration = keys(); enumeration.hasMoreElements(); )
        {
            String key = (String)enumeration.nextElement();
            if ( peek(key) == object )
            {
                removePrimitive( key );
                return true;
            }
        }
        return false;
    }

    /*
     * Returns simple, non directory names from a complex path. 
     * For example, 
     *   compute/portfolio/current/value -> [compute] [portfolio/current/value]
     *   /apps/insider/portfolios/current -> [/] [apps/insider/portfolios/current]
     *   ../insider/portfolios/current -> [..] [insider/portfolios/current]
     */
    protected Parts getParts( String path, boolean createSubdirectories ) throws DirectoryException
    {
        Parts parts = new Parts();
        
        // A null path throws NullPointerException here rather than DirectoryException.
        if ( path.length() == 0 )
            throw new DirectoryException("a path cannot be empty");
        
        else if ( path.startsWith("/") )
        {     
            parts.head = "/";
            parts.directory = getRoot();
            // "/" alone yields the root itself. "/a/b" yields tail "a/b".
            parts.tail = path.length() == 1 ? null : path.substring(1);
        }
        else if ( path.startsWith("..") )
        {
            // This branch is tested before "." because every ".." path also starts with ".".
            parts.head = "..";
            parts.directory = getParent();
            
            if ( path.length() > 2 && path.charAt(2) != '/' )
                throw new DirectoryException(".. must appear alone or followed by a /");
 
            // "../" yields an empty tail, which the recursive call rejects as an empty path.
            if ( path.length() > 2 )
                parts.tail = path.substring(3);
        }
        else if ( path.startsWith(".") )
        {
            parts.head = ".";
            parts.directory = this;
            
            if ( path.length() > 1 && path.charAt(1) != '/' )
                throw new DirectoryException(". must appear alone or followed by a /");
            
            if ( path.length() > 1 )
                parts.tail = path.substring(2);
        }
        else
        {
            // Only the first slash splits, e.g. "a/b/c" becomes head "a" and tail "b/c".
            int index = path.indexOf('/');
            if ( index != -1 )
            {
                parts.head = path.substring( 0, index );
                parts.directory = getSubdirectory( parts.head, createSubdirectories );
                parts.tail = path.substring( index+1 ); 
            }
            else
                parts.head = path;
        }
        
        return parts;
    }
    
    /*
     * Given a subdirectory's name, it looks in this directory to see if that 
     * directory exists. If it does, it is returned. If not and create is true,
     * it will be created.
     */
    protected IDirectory getSubdirectory( String name, boolean create ) throws DirectoryException
    {
        // name never contains a slash here, so get resolves it in this directory.
        Object object = get( name );

        if ( object instanceof IDirectory )
        {
            return (IDirectory)object;
        }
        else if ( object != null )
        {
            throw new DirectoryException( name + " is not a directory" );
        }
        else 
        {
            if ( !create )
                throw new DirectoryException( "cannot automatically create subdirectory " + name );
                
            // newSubdirectory is overridable, so subclasses create their own directory type here.
            return newSubdirectory( name );
        }
    }
}
