package electric.util;

/**
 * An object that carries a Context.
 */
public interface IContextHolder
{
   public Context getContext();

   public void setContext( Context context );
}
