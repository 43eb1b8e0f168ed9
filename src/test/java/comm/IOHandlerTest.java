package comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import comm.msg.MFld;

import doc.Document;
import doc.Globals;

import harness.Client;
import harness.StandIn;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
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
         // Binding port 0 takes a free port, and closing the socket leaves nothing listening
         // there, so the next connect is turned away by the host.
         try (ServerSocket s = new ServerSocket(0))
         {
            closed = s.getLocalPort();
         }
         rc = io.connect("localhost", closed, StandIn.USER, StandIn.PASSWORD, null, null, null, null, false, null);
         assertEquals("Connection refused by host", io.xlateMessage(rc));

         // "secret" four times is 24 characters, so the password cannot fit its field and the
         // login fails.
         rc = io.connect("localhost", server.port, StandIn.USER, "secret".repeat(4), null, null, null, null, false, null);
         assertEquals("Incorrect login information", io.xlateMessage(rc));   // longer than its 21-byte field

         assertEquals(0, io.connect("localhost", server.port, StandIn.USER, StandIn.PASSWORD, null, null, null, null, false, null));
         server.waitFor("accepted");
      }
      finally
      {
         server.stop();
      }
   }

   /**
    * A field the server sends no data for takes its text from the screen in the characterEncoding;
    * a field whose widget sets a vertical text position or a disabled icon, or only the first of its
    * offsets, is shown all the same.
    */
   @Test
   void aShowReadsTheScreenIntoTheDocument() throws Exception
   {
      Client.options(dir);
      // Written in ISO-8859-1, so the é of "Café" is a single byte on the screen.
      Files.writeString(dir.resolve("screen.txt"), "\n  Customer inquiry\n  Café\n", StandardCharsets.ISO_8859_1);
      StandIn server = StandIn.start(dir, "features 0x0FFFFFFB", "init", "attach",
         "text screen.txt", "attr 2 0 * 15", "attr 1 2 16 64", "field 3 3 1 4 1", "field 5 3 1 6 1 @SVTP=TOP",
         "field 6 3 3 10 1 @SDI=none.png@ST=Pic", "field 10 3 1 10 1 @SWT=2@ST=Off@SOFF=5", "show 0x4A 0 0 1 2");
      try
      {
         Client c = Client.connect(server);
         server.waitFor("> show");
         for (int i = 0; i < 100 && c.doc.display == null; i++)   // the show comes after the screen and attributes
            Thread.sleep(100);
         // Columns 2 through 17 of row 1, the 16 characters after the two leading spaces of the
         // file's second line.
         assertEquals("Customer inquiry", new String(c.doc.screen[1], 2, 16));
         // Masking to an unsigned long makes the comparison hold whatever sign the stored int has.
         assertEquals(64L, c.doc.attributes[1][2] & 0xFFFFFFFFL);
         for (Object f : c.doc.getFields())
         {
            // Each field gets up to 50 polls of 100 ms, 5 seconds, for its widget to exist and be
            // showing.
            for (int i = 0; i < 50 && (((MFld) f).getGuiField() == null || !((MFld) f).getGuiField().isShowing()); i++)
               Thread.sleep(100);
            assertTrue(((MFld) f).getGuiField().isShowing(), f.toString());
         }
         // The é comes back as one character, so the screen bytes were decoded and not copied as
         // they stand.
         assertEquals("Café", ((MFld) c.doc.getFields().get(0)).getData());
      }
      finally
      {
         server.stop();
      }
   }
}
