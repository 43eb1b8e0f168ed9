/*
 * Fills an INIFile in memory without reading any file, saves it, and reads it back through a
 * second INIFile, which takes its values when its file name is set. The second test saves and
 * loads once more, then looks through the process's open descriptors to see that neither call
 * leaves the INI file open.
 */
package doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class INIFileTest
{
   @TempDir
   Path dir;

   @Test
   void saveAndLoadRoundTrip() throws Exception
   {
      String name = new File(dir.toFile(), "Preferences.ini").getPath();
      INIFile ini = new INIFile();
      // NO_LOAD keeps the object from reading the new file in the temp dir, so the values set
      // below are its only content.
      ini.setIniFileName(name, INIFile.NO_LOAD);
      ini.setIniString("Session", "remoteHost", "localhost");
      ini.setIniInteger("Session", "remotePort", 8060);
      ini.setIniString("Session", "windowTitle", "APPX [Live]");
      ini.setIniBoolean("Display", "guiInterface", Boolean.TRUE);
      // A null value is stored for themeName, and the reloaded file then answers with the caller's
      // default, "dflt".
      ini.setIniString("Display", "themeName", null);
      ini.save();

      List<String> lines = Files.readAllLines(Path.of(name));
      assertEquals("[Display]", lines.get(0));
      assertEquals("[Session]", lines.get(4));

      INIFile back = new INIFile();
      back.setIniFileName(name);
      assertEquals("localhost", back.getIniString("Session", "remoteHost", "x"));
      assertEquals(8060, back.getIniInteger("Session", "remotePort", 0));
      // The square brackets inside the value survive the round trip and are not taken for a
      // section header.
      assertEquals("APPX [Live]", back.getIniString("Session", "windowTitle", "x"));
      assertEquals(Boolean.TRUE, back.getIniBoolean("Display", "guiInterface", Boolean.FALSE));
      assertEquals("dflt", back.getIniString("Display", "themeName", "dflt"));
   }

   /** A save and a load leave no handle open on the file. */
   @Test
   void saveAndLoadCloseTheFile() throws Exception
   {
      File file = new File(dir.toFile(), "Preferences.ini");
      INIFile ini = new INIFile();
      ini.setIniFileName(file.getPath(), INIFile.NO_LOAD);
      ini.setIniString("Session", "remoteHost", "localhost");
      ini.save();
      ini.load();
      // Lists the JVM's open descriptors through the Linux /proc/self/fd directory, resolves each
      // link, and compares it with the INI file's canonical path, so this check depends on that
      // filesystem.
      for (File fd : new File("/proc/self/fd").listFiles())
         assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
   }
}
