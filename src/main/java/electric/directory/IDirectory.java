/*
 * Extends IContainer with reads, writes and removals keyed by path, links each directory to a
 * parent so that its root can be reached, and lets entries be listed or removed by object;
 * DirectoryRegistry drives a tree of these through get, put and remove.
 */
package electric.directory;

import java.util.Enumeration;

/**
 * A directory of named entries, some of which may be subdirectories.
 */
public interface IDirectory extends IContainer
{
    public Object get( String path ) throws DirectoryException;

    public Object put( String path, Object element ) throws DirectoryException;

    public Object remove( String path ) throws DirectoryException;

    public void setParent( IDirectory parent );

    public IDirectory getRoot();

    public void delete() throws DirectoryException;

    public Enumeration keys();

    public boolean removeObject( Object object ) throws DirectoryException;
}
