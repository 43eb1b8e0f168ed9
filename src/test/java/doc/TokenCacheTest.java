/*
 * Runs two sessions of the client against one scripted server whose screen holds three token
 * fields. Each session polls the main window until the items of every AppxComboBox match the
 * expected lists, then disconnects. The server's output builds up over both sessions, and counting
 * it at the end shows two logins and how often each token list was asked for.
 */
package doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import harness.Client;
import harness.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import view.AppxComboBox;

class TokenCacheTest
{
   @TempDir
   Path dir;

   /**
    * Three token fields: two share a list (asked for once), the third has a new signature (asked again);
    * a second session takes both lists from the disk cache without asking.
    */
   @Test
   void aTokenListIsFetchedOnceAndServedFromTheCache() throws Exception
   {
      // userHome points at the temp dir, where the second session finds what the first one stored.
      Client.options(dir, "[Default:LocalPaths]", "userHome = " + dir);
      StandIn server = StandIn.start(dir, "features 0x0EFFFFFB", "init", "attach",
         "field 5 41 1 12 1 token=00000001,00000001,1,LGN,01",
         "field 7 41 1 12 1 token=00000001,00000001,1,LGN,01",
         "field 9 41 1 12 1 token=00000001,00000002,1,LGN,01",
         "show 0x4A 0 0 5 40",
         "token 1 1 1 English|German|French", "token 1 1 2 Dutch|Danish");
      try
      {
         for (int session = 1; session <= 2; session++)
         {
            Client c = Client.connect(server);
            List<String> expected = List.of("[English, German, French]", "[English, German, French]", "[Dutch, Danish]");
            List<String> lists = new ArrayList<>();
            // Polls up to 100 times, 100 ms apart, rebuilding the lists on the event thread each
            // round until they equal the expected ones in screen order.
            for (int i = 0; i < 100 && !expected.equals(lists); i++)
            {
               Thread.sleep(100);
               lists.clear();
               SwingUtilities.invokeAndWait(() -> collect(c.view.getContentPane(), lists));
            }
            assertEquals(expected, lists);
            // Waits for the second list's request before disconnecting; in session 2 the text is
            // already there from session 1, so this returns at once.
            server.waitFor("token 1 1 2 requested");
            c.io.disconnect();
         }
         String out = server.output();
         // split with limit -1 keeps trailing empty parts, so the number of pieces minus one is
         // the number of times the text occurs; for example, two logins give three pieces.
         assertEquals(2, out.split("login user demo accepted", -1).length - 1, out);
         assertEquals(1, out.split("token 1 1 1 requested", -1).length - 1, out);
         assertEquals(1, out.split("token 1 1 2 requested", -1).length - 1, out);
      }
      finally
      {
         server.stop();
      }
   }

   /**
    * Walks the tree depth first and adds each combo box's items as one string, such as "[Dutch,
    * Danish]"; a combo box's own children are not searched.
    */
   private static void collect(Container parent, List<String> lists)
   {
      for (Component child : parent.getComponents())
      {
         if (child instanceof AppxComboBox)
         {
            AppxComboBox box = (AppxComboBox) child;
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < box.getItemCount(); i++)
               items.add(box.getItemAt(i));
            lists.add(items.toString());
         }
         else if (child instanceof Container)
            collect((Container) child, lists);
      }
   }
}
