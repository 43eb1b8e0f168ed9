/*
 * Starts AppxMain from options written by Client.options in three ways: as the main program, as an
 * applet started twice, and in local mode with a shell script that launches the stubs engine. The
 * first two call getStartedFirst and then start on the event thread, and they watch the scripted
 * server's output and the static state that AppxMain and Appx leave. The local test takes the
 * host, port, user and password that AppxMain exposes after getStartedFirst and connects its own
 * IOHandler with them.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import comm.IOHandler;

import doc.Document;

import harness.Client;
import harness.StandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import start.Appx;

class AppxMainTest
{
   @TempDir
   Path dir;

   @Test
   void withUserAndPasswordSetItConnectsAtOnceAndShowsTheMainWindow() throws Exception
   {
      StandIn server = StandIn.start(dir, "features 0x0EFFFFFB", "init", "attach");
      // AppxMain.run calls System.exit(0) when serverLoop ends, which would end the test JVM:
      // the script has no finish and leaves the server reading, and the server is stopped
      // only when the JVM ends, from a shutdown hook, not in a finally.
      Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
      // With remoteUser and remotePassword in the file, start goes straight to the connection,
      // with no login dialog shown first.
      Client.options(dir, "[Default:Startup]", "connectMode = remote", "remoteHost = localhost", "remotePort = " + server.port,
         "remoteUser = " + StandIn.USER, "remotePassword = " + StandIn.PASSWORD);
      AppxMain main = new AppxMain();
      main.getStartedFirst(null);
      SwingUtilities.invokeAndWait(main::start);
      // "end of script" means the server has played every line, the login included, before the
      // window is checked.
      server.waitFor("end of script");
      assertTrue(CharView.view.isVisible());
      assertTrue(CharView.view.isConnected());
   }

   /** In a page, the applet's start() after its session has ended logs in again, and the new session's server loop runs. */
   @Test
   void anAppletStartedAgainAfterItsSessionEndedRunsTheNewSession() throws Exception
   {
      // A script of init and finish only: each session ends as soon as it starts, so the second
      // start has to log in again.
      StandIn server = StandIn.start(dir, "init", "finish");
      Client.options(dir, "[Default:Startup]", "connectMode = remote", "remoteHost = localhost", "remotePort = " + server.port,
         "remoteUser = " + StandIn.USER, "remotePassword = " + StandIn.PASSWORD);
      try
      {
         AppxMain main = new AppxMain(new JApplet());
         main.getStartedFirst(AppxMain.applet);
         for (int session = 1; session <= 2; session++)
         {
            // Set before each start; the poll below waits for it to be false again once the
            // session is over.
            Appx.connected = true;   // as start.Appx.start does
            SwingUtilities.invokeAndWait(main::start);
            final int count = session;
            // Needs more than session occurrences of "session finished" (in round 2, three pieces
            // from split) and Appx.connected false; returning main rather than null ends the poll,
            // which fails after about 10 seconds.
            ControlsTest.poll(() -> server.output().split("session finished", -1).length > count && !Appx.connected ? main : null);
         }
      }
      finally
      {
         Appx.connected = false;
         server.stop();
      }
   }

   @Test
   void localModeStartsTheEngineAndTakesItsConnection() throws Exception
   {
      // The screen the engine's script sends: the leading newline puts "Local engine" on row 1,
      // starting at column 2.
      Files.writeString(dir.resolve("screen.txt"), "\n  Local engine\n");
      Files.write(dir.resolve("session.script"), Arrays.asList("attach", "text screen.txt", "show 0x4A 0 0 1 2"));
      Path engine = dir.resolve("engine");
      // A wrapper script passes the session script and a log path to stubs/appx-engine through
      // environment variables and hands on its own arguments.
      Files.writeString(engine, "#!/bin/sh\nAPPX_SCRIPT=" + dir.resolve("session.script") + " APPX_LOG=" + dir.resolve("engine.log")
         + " exec " + Path.of("stubs/appx-engine").toAbsolutePath() + " \"$@\"\n");
      engine.toFile().setExecutable(true);
      Client.options(dir, "[Default:Startup]", "connectMode = local", "enginePath = " + engine);
      // In local mode getStartedFirst starts the engine and fills AppxMain.host, port, user and
      // pass, which the connect below uses.
      new AppxMain().getStartedFirst(null);

      Document doc = new Document(80, 24);
      IOHandler io = new IOHandler(doc, new CharView(doc, null, false, "Courier", "default"), 0);
      assertEquals(0, io.connect(AppxMain.host, AppxMain.port, AppxMain.user, AppxMain.pass, null, null, null, null, false, null));
      try
      {
         Thread loop = new Thread(io::serverLoop);
         loop.setDaemon(true);
         loop.start();
         // Waits up to 10 seconds for 'L' to reach row 1, column 2.
         for (int i = 0; i < 100 && doc.screen[1][2] != 'L'; i++)
            Thread.sleep(100);
         // Reads the 12 characters of the line from column 2 of row 1.
         assertEquals("Local engine", new String(doc.screen[1], 2, 12));
      }
      finally
      {
         io.disconnect();
      }
   }
}
