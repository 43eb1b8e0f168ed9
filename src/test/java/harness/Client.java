package harness;

import static org.junit.jupiter.api.Assertions.assertEquals;

import comm.IOHandler;

import doc.Document;
import doc.Globals;

import java.nio.file.Files;
import java.nio.file.Path;

import view.CharView;

/**
 * A client session as view/AppxMain builds it (Document, CharView, IOHandler),
 * logged in to a stand-in server, its serverLoop running in a thread of its own.
 */
public class Client
{
   public Document doc;
   public CharView view;
   public IOHandler io;

   /**
    * Loads the options from an INI file holding the given lines, as start.Appx
    * does, the values an earlier test set cleared first.
    */
   public static void options(Path dir, String... lines) throws Exception
   {
      Globals.getCurrentGlobals();
      for (int i = 0; i < Globals.getCompleteOptionCount(); i++)
         if (Globals.getOptionTag(i).charAt(0) != '[')
            Globals.setOptionValue(Globals.getOptionTag(i), null);
      Path ini = dir.resolve("preferences.ini");
      // With no lines the file is empty and every option keeps its default.
      Files.write(ini, java.util.Arrays.asList(lines));
      Globals.setIniFile(ini.toString(), null);
   }

   public static Client connect(StandIn server) throws Exception
   {
      Client c = new Client();
      // Columns first, then rows, from the options just loaded.
      c.doc = new Document(Globals.getOptionValueInteger("screenColumns"), Globals.getOptionValueInteger("screenRows"));
      c.view = new CharView(c.doc, null, false, "Courier", Globals.getOptionValueString("themeName"));
      c.io = new IOHandler(c.doc, c.view, 0);
      // connect must return 0; serverLoop is started only after it has.
      assertEquals(0, c.io.connect("localhost", server.port, StandIn.USER, StandIn.PASSWORD,
         null, null, null, null, false, null));
      c.view.setVisible(true);
      // serverLoop blocks reading from the server, so it runs on a daemon thread that does not
      // keep the test JVM alive.
      Thread loop = new Thread(c.io::serverLoop, "CommHandler");
      loop.setDaemon(true);
      loop.start();
      return c;
   }
}
