/*
 * Writes an INI file through Client.options and reads the values back through Globals: keys set in
 * the file come from it, and keys left out give the values Globals has for unset options.
 */
package doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import harness.Client;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobalsTest
{
   @TempDir
   Path dir;

   @Test
   void readsOptionsFromTheIniFileAndDefaultsTheRest() throws Exception
   {
      Client.options(dir, "[Default:Startup]", "remoteHost = appxhost", "screenRows = 25");

      assertEquals("appxhost", Globals.getOptionValueString("remoteHost"));
      assertEquals(25, Globals.getOptionValueInteger("screenRows"));
      // Neither remotePort nor guiLook appears in the file, so 0 and "appx" are the values Globals
      // falls back to.
      assertEquals(0, Globals.getOptionValueInteger("remotePort"));
      assertEquals("appx", Globals.getOptionValueString("guiLook"));
   }
}
