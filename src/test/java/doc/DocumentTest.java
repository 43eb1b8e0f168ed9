package doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import harness.Client;
import harness.StandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentTest
{
   @TempDir
   Path dir;

   /** Submenus come out in the numeric order of their commands (9, 10, 100: not as text, not by name); a click sends the item's option. */
   @Test
   void serverMenusAreSortedByCommandAndAClickSendsTheOption() throws Exception
   {
      Client.options(dir);
      // The commands arrive as 100, 9, 10, 101 under three menu names.
      StandIn server = StandIn.start(dir, "features 0x0EFFFFFB", "init", "attach",
         "item @ST=Ship@SGN=Reports@SAC=100", "item @ST=Enter@SGN=Orders@SAC=9",
         "item @ST=List@SGN=Customers@SAC=10", "item @ST=Print@SGN=Reports@SAC=101",
         "menu 1 Main", "show 0x4A 0 0 5 40");
      try
      {
         Client c = Client.connect(server);
         JMenuBar bar = c.view.getJMenuBar();
         List<String> names = new ArrayList<>();
         // Reads the menu names on the EDT every 100 ms until three menus exist, for about 10
         // seconds at most.
         for (int i = 0; i < 100 && names.size() < 3; i++)
         {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
               names.clear();
               for (int m = 0; m < bar.getMenuCount(); m++)
                  names.add(bar.getMenu(m).getText());
            });
         }
         // By command the order is 9, 10, 100; as text it would be 10, 100, 9; by name it would be
         // Customers, Orders, Reports.
         assertEquals(List.of("Orders", "Customers", "Reports"), names);
         // Menu 2 is Reports, and item 1 is Print (101), after Ship (100).
         SwingUtilities.invokeAndWait(() -> bar.getMenu(2).getItem(1).doClick());
         // The trailing space keeps a longer option such as 1010 from matching.
         server.waitFor("option 101 ");
      }
      finally
      {
         server.stop();
      }
   }

   /** A local object's constructor or method that throws: error 4 and no handle, error 3, and the session goes on. */
   @Test
   void aLocalObjectThatThrowsAnswersWithAnError() throws Exception
   {
      Client.options(dir);
      // Repeat(-1) throws, so the create gives error 4; Repeat(1) succeeds, and then times(-1)
      // throws, giving error 3.
      StandIn server = StandIn.start(dir, "features 0x0EFFFFFB", "init", "attach", "arg I -1",
         "create doc.DocumentTest$Repeat", "arg I 1", "create doc.DocumentTest$Repeat", "arg I -1", "invoke last times", "ping");
      try
      {
         Client.connect(server);
         server.waitFor("create doc.DocumentTest$Repeat: handle 0, error 4");
         server.waitFor("invoke times: error 3, result N");
         server.waitFor("ping answer");
      }
      finally
      {
         server.stop();
      }
   }

   /** A local object for the server to create; a negative count makes its constructor and its method throw. */
   public static class Repeat implements AppxExtension
   {
      String text;
      /**
       * String.repeat throws IllegalArgumentException for a negative count.
       */
      public Repeat(int n) { text = "ab".repeat(n); }
      public String times(int n) { return text.repeat(n); }
      public void setDocument(Document doc) { }
      public void setHandle(int handle) { }
      public int getHandle() { return 0; }
      public int getSelectedIndex() { return 0; }
      public void cleanup() { }
   }

   /** A download path from the server: $(pid) is the process id of serverLoop 69, $(userClientRoot) expands through $(userHome), '\' becomes '/'. */
   @Test
   void aDownloadGoesToTheExpandedClientPath() throws Exception
   {
      // userHome points at the temp dir, so $(userClientRoot) expands beneath it.
      Client.options(dir, "[Default:LocalPaths]", "userHome = " + dir);
      Files.writeString(dir.resolve("report.txt"), "monthly totals");
      StandIn server = StandIn.start(dir, "features 0x0EFFFFFB", "init", "attach", "procid 4711",
         "sendfile report.txt $(userClientRoot)\\dl-$(pid).txt");
      try
      {
         Client.connect(server);
         // userClientRoot is userHome/.appx here, and pid 4711 gives dl-4711.txt.
         Path expected = dir.resolve(".appx").resolve("dl-4711.txt");
         server.waitFor("sendfile: the client wrote " + expected);
         assertEquals("monthly totals", Files.readString(expected));
      }
      finally
      {
         server.stop();
         // The option and the expansion cache are cleared, so later tests do not expand paths into
         // this temp dir.
         Globals.setOptionValue("userHome", (String) null);
         Globals.resetExpandedCache();
      }
   }
}
