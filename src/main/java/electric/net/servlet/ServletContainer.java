/*
 * Routes incoming requests to servlet contexts by path prefix and manages each context's
 * lifecycle. Contexts live in an array kept sorted by the shared comparator, and getContext
 * returns the first whose path is a prefix of the request path on a segment boundary; service and
 * removeContext both depend on that lookup. Adding a context gives it this container and its path
 * before starting it, and replacing or removing one shuts the old one down.
 */
package electric.net.servlet;

import electric.util.ArrayUtil;
import electric.util.BubbleSort;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/*****************************************************************************
 * A servlet container manages a set of servlet contexts. Each context is
 * mounted on a path; adding a context starts it up and removing or replacing
 * it shuts it down.<p>
 */
public final class ServletContainer{

  /**
   * Shared by all containers; the order it produces decides which context wins when several paths
   * match.
   */
  private static final ContextComparator contextComparator = new ContextComparator(); // compare contexts

  private IServletEnvironment environment;
  /**
   * Starts empty and is replaced by a new array on every append or removal.
   */
  private Context[] contexts;

  /*****************************************************************************
   * Construct a ServletContainer with the specifed environment.
   */
  public ServletContainer( IServletEnvironment environment ){
    contexts = new Context[0];
    this.environment = environment;
  }

  /**************************************************************************
   * Returns the container's environment
   */
  public IServletEnvironment getEnvironment(){
    return environment;
  }


  /**************************************************************************
   * Called by a service to process an incoming servlet request.
   *
   * @return the servlet context that selected to handle the servlet request.
   */
  public Context service( String path, ServletRequest request, ServletResponse response )
      throws IOException, ServletException{

    Context context = getContext( path ); // get owning context

    // No matching context means the response is left untouched and the caller receives null.
    if ( context == null )
      return null;

    context.service( path, request, response ); // let context handle servlet request
    // Flushed so buffered output is sent once the context finishes, before the context is
    // returned.
    response.flushBuffer();

    return context;
  }

  /**************************************************************************
   * Adds a servlet context to serve the specified path.
   */
  public void addContext( String path, Context context )
      throws ServletException{
    context.setContainer( this );
    context.setPath( path );

    // replace context provider with same path
    for( int i = 0; i < contexts.length; i++ ){
      if ( contexts[ i ].getPath().equals( path ) ){
        // Same path: the old context is shut down and the new one takes its slot before starting,
        // with no re-sort.
        contexts[ i ].shutdown();
        contexts[ i ] = context;
        context.startup();
        return;
      }
    }

    contexts = (Context[]) ArrayUtil.addElement( contexts, context );
    // Sorted before startup, so if startup throws, the new context is already registered.
    BubbleSort.sort( contexts, contextComparator );
    context.startup();
  }

  /**************************************************************************
   * Remove the context that is providing services for the specified context path
   */
  public void removeContext( String path ){
    // The lookup uses the prefix rule, so removeContext("/soap/x") removes the context mounted at
    // "/soap".
    Context context = getContext( path ); // get servlet target
    if ( context == null )
      return;

    contexts = (Context[]) ArrayUtil.removeElement( contexts, context ); // remove from set of contexts
    context.shutdown();
  }

  /**************************************************************************
   * Returns the context that is handling the specifed path.
   *
   * @return null if no such context can be found.
   */
  public Context getContext( String path ){
    for( int i = 0; i < contexts.length; i++ ){
      Context context = contexts[ i ];
      if ( path.startsWith( context.getPath() ) ){
        int len = context.getPath().length();
        // Root "/" (length 1) matches every path; otherwise the match must end exactly or at a
        // '/': "/soap" matches "/soap" and "/soap/x" but not "/soapy".
        if ( (len == 1) || (path.length() == len) || path.charAt( len ) == '/')
          return context;
      }
    }
    return null; // no context available to handle the request
  }


  /**************************************************************************
   * Shutsdown the container
   */
  public void shutdown(){
    // The array is left unchanged, so contexts remain registered after shutdown.
    for( int i=0; i<contexts.length; i++ ){
      contexts[i].shutdown();
    }
  }


}
