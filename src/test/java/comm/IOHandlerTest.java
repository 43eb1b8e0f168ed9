package comm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import doc.Document;
import doc.Globals;

import harness.Client;
import harness.StandIn;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import view.CharView;

class IOHandlerTest
{
   @TempDir
   Path dir;

   @Test
   void loginIsAcceptedRefusedOrFindsNobody() throws Exception
   {
      Client.options(dir);
      StandIn server = StandIn.start(dir, "ping");
      try
      {
         Document doc = new Document(80, 24);
         IOHandler io = new IOHandler(doc, new CharView(doc, null, false, "Courier", "default"), 0);
         int rc = io.connect("localhost", server.port, StandIn.USER, "wrong", null, null, null, null, false, null);
         assertEquals("Incorrect login information", io.xlateMessage(rc));
         server.waitFor("refused");

         int closed;
         try (ServerSocket s = new ServerSocket(0))
         {
            closed = s.getLocalPort();
         }
         rc = io.connect("localhost", closed, StandIn.USER, StandIn.PASSWORD, null, null, null, null, false, null);
         assertEquals("Connection refused by host", io.xlateMessage(rc));

         assertEquals(0, io.connect("localhost", server.port, StandIn.USER, StandIn.PASSWORD, null, null, null, null, false, null));
         server.waitFor("accepted");
      }
      finally
      {
         server.stop();
      }
   }

   @Test
   void aShowReadsTheScreenIntoTheDocument() throws Exception
   {
      Client.options(dir);
      Files.writeString(dir.resolve("screen.txt"), "\n  Customer inquiry\n");
      StandIn server = StandIn.start(dir, "features 0x0FFFFFFB", "init", "attach",
         "text screen.txt", "attr 1 2 16 64", "show 0x4A 0 0 1 2");
      try
      {
         Client c = Client.connect(server);
         server.waitFor("> show");
         for (int i = 0; i < 100 && c.doc.display == null; i++)   // the show comes after the screen and attributes
            Thread.sleep(100);
         assertEquals("Customer inquiry", new String(c.doc.screen[1], 2, 16));
         assertEquals(64L, c.doc.attributes[1][2] & 0xFFFFFFFFL);
      }
      finally
      {
         server.stop();
      }
   }
}
