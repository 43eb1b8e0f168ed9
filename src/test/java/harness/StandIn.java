package harness;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The stand-in APPX server of stubs/ in its own process, playing a script
 * that a test writes; what it prints is kept for the test to wait for.
 */
public class StandIn
{
   public static final String USER = "demo";
   public static final String PASSWORD = "secret";

   public final int port;
   private final Process process;
   private final StringBuffer output = new StringBuffer();

   private StandIn(Path script) throws Exception
   {
      // Binding port 0 yields a free port number; the socket is closed again so the server process
      // can bind that port.
      try (ServerSocket free = new ServerSocket(0))
      {
         port = free.getLocalPort();
      }
      // The same Java that runs the tests, so none is needed on the PATH.
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      // target/classes must hold the compiled standin.AppxServer; its error stream is merged into
      // the output the test reads.
      process = new ProcessBuilder(java, "-cp", "target/classes", "standin.AppxServer",
         String.valueOf(port), USER, PASSWORD, script.toString()).redirectErrorStream(true).start();
      // The output is drained on a daemon thread so the child never stalls on a full pipe;
      // StringBuffer because this thread appends while the test thread searches.
      Thread reader = new Thread(() -> {
         try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream())))
         {
            for (String line; (line = r.readLine()) != null; )
               output.append(line).append('\n');
         }
         catch (Exception e)
         {
         }
      });
      reader.setDaemon(true);
      reader.start();
      // The constructor returns only once the server is listening, so a test can connect at once.
      waitFor("listening on");
   }

   /** Writes the script (lines) into dir and starts the server on a free loopback port. */
   public static StandIn start(Path dir, String... lines) throws Exception
   {
      Path script = dir.resolve("session.script");
      Files.write(script, java.util.Arrays.asList(lines));
      return new StandIn(script);
   }

   /** Waits until the server has printed text; fails with its output after 20 seconds. */
   public void waitFor(String text) throws InterruptedException
   {
      // 200 checks 100 ms apart: about 20 seconds.
      for (int i = 0; i < 200; i++)
      {
         if (output.indexOf(text) >= 0)
            return;
         Thread.sleep(100);
      }
      fail("the stand-in server never printed \"" + text + "\"; it printed:\n" + output);
   }

   public String output()
   {
      return output.toString();
   }

   public void stop()
   {
      // destroy does not wait for the process to end.
      process.destroy();
   }
}
