/*
 * A plain holder of three public fields, with no behaviour of its own.
 */
package electric.directory;

/**
 * The pieces of a path: its head, the directory the head names, and the rest of the path.
 */
public class Parts
{
    public String head;
    public IDirectory directory;
    public String tail;
}
