/*
 * Returns the same fixed text on every call.
 */
package doc;

public class CompileDate
{

   public static final String getCompileDate()
   {
      return "Wed Nov 10 09:59:46 EST 2004";
   }
}
