package doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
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
      Path ini = dir.resolve("preferences.ini");
      Files.writeString(ini, "[Default:Startup]\nremoteHost = appxhost\nscreenRows = 25\n");

      Globals.setIniFile(ini.toString(), null);

      assertEquals("appxhost", Globals.getOptionValueString("remoteHost"));
      assertEquals(25, Globals.getOptionValueInteger("screenRows"));
      assertEquals(0, Globals.getOptionValueInteger("remotePort"));
      assertEquals("appx", Globals.getOptionValueString("guiLook"));
   }
}
