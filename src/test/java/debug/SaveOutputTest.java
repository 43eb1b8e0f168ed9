/*
 * Checks that the system log copies traces into appxlog.txt in the client's home only while it
 * runs, and only for the types the debug mask lets through.
 */
package debug;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import doc.Globals;

import harness.Client;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveOutputTest
{
   @TempDir
   Path dir;

   @Test
   void theSystemLogCopiesTracesIntoAppxlogUntilStopped() throws Exception
   {
      Client.options(dir);
      Globals.getOptionValueString("userClientRoot");   // makes the client's directory, as start.Appx does
      AppxDebug.debugCaptureSystem = true;
      // Only console logging is let through, so the server request trace below must be left out.
      AppxDebug.debugMask = AppxDebug.TYPE_CONSOLE_LOGGING;
      try
      {
         AppxDebug.startSystemLog();
         AppxDebug.log(AppxDebug.TYPE_CONSOLE_LOGGING, "traced while logging");
         AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "masked out");
      }
      finally
      {
         // Stopping in finally keeps the capture from outliving the test.
         AppxDebug.stopSystemLog();
      }
      // Printed after the stop, so it must not reach the log.
      System.err.println("after the stop");

      String log = Files.readString(Path.of(Globals.getClientUserHome(), "appxlog.txt"));
      assertTrue(log.contains("Java Client Session Log"));
      assertTrue(log.contains("traced while logging"));
      assertFalse(log.contains("masked out"));
      assertFalse(log.contains("after the stop"));
   }
}
