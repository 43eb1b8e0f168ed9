package comm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import doc.Globals;

import harness.Client;
import harness.StandIn;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SessionSetupTest
{
   @TempDir
   Path dir;

   @Test
   void setUpGivesToolbarKeymapConstantsAndTitle() throws Exception
   {
      // The title template's $(pid) is replaced by the id the server sends.
      Client.options(dir, "[Default:Startup]", "windowTitle = APPX pid $(pid)");
      // procid 4711 is the number that should appear in the title.
      StandIn server = StandIn.start(dir, "features 0x0EFFFFFB", "init", "attach", "keymap 0 VK_F1=0x114",
         "constants server.name=stand-in", "procid 4711", "ping");
      try
      {
         Client c = Client.connect(server);
         server.waitFor("ping answer");
         SwingUtilities.invokeAndWait(() -> {});   // the default toolbar is built on the EDT

         // The toolbar is the component in the NORTH slot of the content pane's BorderLayout.
         JToolBar bar = (JToolBar) ((BorderLayout) c.view.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
         assertEquals(10, bar.getComponentCount());
         assertEquals("End", ((JButton) bar.getComponent(0)).getToolTipText());
         // Keymap 0 maps F1 to 0x114, the value the keymap line sent.
         assertEquals(Short.valueOf((short) 0x114), ((TKeymap.Keymap) c.doc.keymap.get(0)).keys.get(KeyEvent.VK_F1));
         assertEquals("stand-in", Globals.getCurrentGlobals().getServerConstants().get("server.name"));
         assertEquals("APPX pid 4711", c.view.getTitle());
      }
      finally
      {
         server.stop();
      }
   }
}
