package doc;

import java.io.File;

/**
 * File system and system property access that a restricted
 * (applet) environment may refuse.
 */
public class Secure
{
   /** Creates the directory and any missing parents. */
   public static void createDirs(String path)
   {
      if (path == null || path.length() == 0)
         return;
      try
      {
         new File(path).mkdirs();
      }
      catch (SecurityException e)
      {
         System.err.println("Secure.createDirs(" + path + ") exception=" + e);
      }
   }

   /** The system property, or null where it may not be read. */
   public static String getSystemProperty(String key)
   {
      try
      {
         return System.getProperty(key);
      }
      catch (SecurityException e)
      {
         return null;
      }
   }
}
