/*
 * Tests the login dialog of the desktop client, started through start.Appx.main on an INI file
 * written to the temporary directory. One test checks that the dialog shows the file's host and
 * user and that its look buttons switch the look and the guiLook option. The other checks the
 * dialog's message for a refused login and for a port with no listener. Each test finds the
 * visible dialog by polling the frames, and its finally block closes it so the system log stops
 * and the window is disposed.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import debug.AppxDebug;

import doc.Globals;

import harness.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserDialogTest
{
   @TempDir
   Path dir;

   /**
    * Starts the desktop client (start.Appx) on an INI file of these options (in [Default:Startup]) and
    * returns its login dialog. Globals keeps the values of options an INI file leaves out, so the
    * options that would skip the dialog are named.
    */
   private UserDialog start(String... options) throws Exception
   {
      Path file = dir.resolve("preferences.ini");
      // The file is rewritten on each call before the caller's lines are appended, so no options
      // from an earlier test's file remain in it.
      Files.write(file, Arrays.asList("[Default:Startup]", "connectMode = remote", "remotePassword ="));
      Files.write(file, Arrays.asList(options), StandardOpenOption.APPEND);
      start.Appx.main(new String[] { file.toString() });
      return ControlsTest.poll(() -> {   // on the EDT, once it has built the dialog
         for (Frame f : Frame.getFrames())
            if (f instanceof UserDialog && f.isVisible())
               return (UserDialog) f;
         return null;
      });
   }

   private void close(UserDialog d) throws Exception
   {
      AppxDebug.stopSystemLog();
      if (d != null)
         SwingUtilities.invokeAndWait(d::dispose);
   }

   /**
    * A depth-first search of the component tree that returns the first button whose text matches
    * exactly, or null if none does.
    */
   private static AbstractButton button(Container c, String text)
   {
      for (Component k : c.getComponents())
      {
         if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
            return (AbstractButton) k;
         AbstractButton b = (k instanceof Container) ? button((Container) k, text) : null;
         if (b != null)
            return b;
      }
      return null;
   }

   @Test
   void startOpensTheLoginDialogWithTheIniOptionsAndTheLookChosenThere() throws Exception
   {
      UserDialog d = start("remoteHost = appxhost", "remoteUser = demo");
      try
      {
         assertEquals("demo", d.username.getText());
         assertEquals("appxhost", d.remotehost.getText());
         assertEquals(AppxLookAndFeel.class, UIManager.getLookAndFeel().getClass());

         // The click runs on the EDT through invokeAndWait, so the look and the option are already
         // set when the asserts below run.
         SwingUtilities.invokeAndWait(() -> button(d, "Java").doClick());
         assertEquals(MetalLookAndFeel.class, UIManager.getLookAndFeel().getClass());
         assertEquals("java", Globals.getOptionValueString("guiLook"));
      }
      finally
      {
         SwingUtilities.invokeAndWait(() -> button(d, "Appx").doClick());   // the default look for the other tests
         close(d);
      }
   }

   @Test
   void connectShowsWhyTheLoginFailed() throws Exception
   {
      StandIn server = StandIn.start(dir, "ping");
      // d is declared outside the try so finally can close it even if start throws; ud is an
      // effectively final copy that the lambdas can capture.
      UserDialog d = null;
      try
      {
         UserDialog ud = d = start("remoteHost = localhost", "remotePort = " + server.port, "remoteUser = " + StandIn.USER);
         SwingUtilities.invokeAndWait(() -> {
            ud.password.setText("wrong");
            button(ud, "Connect").doClick();
         });
         assertEquals("Incorrect login information", ud.msg.getText());
         server.waitFor("refused");

         int closed;
         // Binding port 0 gets a free port, and the try closes that socket right away, so a
         // connect to that port is refused.
         try (ServerSocket s = new ServerSocket(0))
         {
            closed = s.getLocalPort();
         }
         SwingUtilities.invokeAndWait(() -> {
            ud.portid.setText("" + closed);
            button(ud, "Connect").doClick();
         });
         assertEquals("Connection refused by host", ud.msg.getText());
         assertTrue(ud.isVisible());
      }
      finally
      {
         close(d);
         server.stop();
      }
   }
}
