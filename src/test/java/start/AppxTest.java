/*
 * Starts the client as a separate JVM through start.Appx, with an INI file that names the scripted
 * server, its port and the login. The server's script ends the session with finish. The test then
 * checks that the client exits with status 0 and has written the process id the server sent back
 * into the same INI file, under Default:LastLogin.
 */
package start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import harness.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppxTest
{
   @TempDir
   Path dir;

   @Test
   void whenTheServerFinishesTheClientSavesItsOptionsAndExits() throws Exception
   {
      StandIn server = StandIn.start(dir, "features 0x0EFFFFFB", "init", "attach", "procid 4711", "finish");
      Process client = null;
      try
      {
         Path ini = dir.resolve("preferences.ini");
         Files.write(ini, Arrays.asList("[Default:Startup]", "remoteHost=localhost", "remotePort=" + server.port,
            "remoteUser=" + StandIn.USER, "remotePassword=" + StandIn.PASSWORD));
         String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
         // user.home is the temp dir, and the export opens java.desktop's sun.awt package to the
         // classes on the class path; the client's output goes to client.out.
         client = new ProcessBuilder(java, "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "-Duser.home=" + dir,
            "-cp", "target/classes", "start.Appx", ini.toString())
            .redirectErrorStream(true).redirectOutput(dir.resolve("client.out").toFile()).start();

         assertTrue(client.waitFor(60, TimeUnit.SECONDS), "the client did not exit");
         assertEquals(0, client.exitValue());
         server.waitFor("> finish");
         String saved = Files.readString(ini);
         // (?s) lets .* run across lines; the pattern needs the section header and then, on a
         // later line, lastPid = 4711, with any spaces before the equals sign.
         assertTrue(saved.matches("(?s).*\\[Default:LastLogin]\\R.*\\nlastPid += 4711\\R.*"), saved);
      }
      finally
      {
         if (client != null)
            client.destroy();
         server.stop();
      }
   }
}
