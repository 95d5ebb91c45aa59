/*
 * Declares a single callback receiving the written file and its directory.
 */
package electric.wsdl.tools;

/**
 * Told of each file a tool writes, with the directory it was written to.
 */
public interface IFileListener
{
	public void written( String file, String directory );
}
