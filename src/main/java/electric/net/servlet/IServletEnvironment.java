package electric.net.servlet;

/**
* Provides services to the environment in which the servlet container runs
*/
public interface IServletEnvironment
{
	/**
	 * Context falls back to this when it has no type of its own for the extension.
	 */
	public String getMimeType( String extension );
}
