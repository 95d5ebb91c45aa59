/*
 * Holds a TModel array result and whether it was truncated.
 */
package electric.uddi;

public final class TModels
{
   public TModel[] list;
   public boolean truncated;

   public TModels( TModel[] list )
   {
      this.list = list;
   }
}
