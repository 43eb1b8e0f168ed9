/*
 * Covers three AppxToolkit helpers: switching the look and feel, unzipping an archive, and
 * removing a folder tree. Each test puts back what it changed: the look and guiLook option, or the
 * folders it made.
 */
package doc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.Client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppxToolkitTest
{
   @TempDir
   Path dir;

   /** The native look is the system's look and feel, however the caller passes its name. */
   @Test
   void theNativeLookIsTheSystemLook() throws Exception
   {
      Client.options(dir);
      LookAndFeel before = UIManager.getLookAndFeel();
      try
      {
         // Setting the appx look first makes the switch to native a real change.
         AppxToolkit.setLook("appx", new JPanel());
         AppxToolkit.setLook("native", new JPanel());
         assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
      }
      finally
      {
         // The previous look and the guiLook option are restored so other tests see neither
         // change.
         UIManager.setLookAndFeel(before);
         Globals.setOptionValue("guiLook", (String) null);
      }
   }

   /** An archive's folders are made and its entries come out byte for byte, binary ones too. */
   @Test
   void unzipMakesTheFoldersAndKeepsTheBytes() throws Exception
   {
      // Zero, 0xFF and a lone carriage return would all change under text handling, so a
      // byte-for-byte copy is shown.
      byte[] bytes = {0, 1, '\n', (byte) 0xFF, '\r', 'x'};
      Path zip = dir.resolve("lib.jar");
      try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)))
      {
         // A name ending in a slash is a folder entry with no content.
         out.putNextEntry(new ZipEntry("target/unzip-test/docs/"));
         out.putNextEntry(new ZipEntry("target/unzip-test/img/logo.bin"));
         out.write(bytes);
      }
      // The entries carry the target/unzip-test prefix, so unzipping writes beneath the working
      // directory and the checks use that path.
      Path base = Path.of("target", "unzip-test");
      try
      {
         AppxToolkit.runUnzip(zip.toString());
         assertTrue(Files.isDirectory(base.resolve("docs")));
         assertArrayEquals(bytes, Files.readAllBytes(base.resolve("img").resolve("logo.bin")));
      }
      finally
      {
         // The extracted tree is removed whether or not the checks pass.
         AppxToolkit.removeFiles(base.toString(), true);
      }
   }

   /** Removing with the folders takes empty folders too, and then the folder itself. */
   @Test
   void removeFilesTakesEmptyFolders() throws Exception
   {
      Path cache = dir.resolve("cache");
      Files.createDirectories(cache.resolve("Print"));
      Files.createDirectories(cache.resolve("Resource"));
      Files.writeString(cache.resolve("Resource").resolve("logo.png"), "x");
      // The empty Print folder must go as well as the one with a file, and then the cache folder
      // itself.
      AppxToolkit.removeFiles(cache.toString(), true, true);
      assertFalse(Files.exists(cache));
   }
}
