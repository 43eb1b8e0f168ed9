package comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import doc.AppxExtension;
import doc.Document;
import doc.Globals;

import harness.Client;
import harness.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import view.AppxField;

/** What the server asks of the client and what the client asks of it, through serverLoop. */
class ServicesTest
{
   @TempDir
   Path dir;
   StandIn server;
   Client c;
   /**
    * The show atShow last acted on, so the next atShow waits for a newer one.
    */
   TShow seen;

   /** The stand-in plays the session set-up, then the script; a client logs in with options as AppxMain sets them. */
   void session(String... script) throws Exception
   {
      // Every script begins with these set-up lines; the list is mutable so the test's own lines
      // can be appended.
      List<String> lines = new ArrayList<>(List.of("features 0x0FFFFFFB", "init", "attach"));
      lines.addAll(List.of(script));
      server = StandIn.start(dir, lines.toArray(new String[0]));
      Client.options(dir, "[Default:Startup]", "remoteHost = localhost", "remotePort = " + server.port,
         "commandShell = " + dir.resolve("open.sh"), "[Default:LocalPaths]", "userHome = " + dir);
      connect();
   }

   void connect() throws Exception
   {
      c = Client.connect(server);
      // The URL test depends on this, since the shell command comes from the options just written.
      c.view.setShellCmd(Globals.getOptionValueString("commandShell"));   // as AppxMain.getStarted does
   }

   @AfterEach
   void stop() throws Exception
   {
      if (server != null)
         server.stop();
      // Disposing every window on the EDT keeps frames such as the data palette from leaking into
      // the next test.
      SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
   }

   static void until(BooleanSupplier done) throws InterruptedException
   {
      // Polls up to 100 times at 100 ms, about 10 seconds; the last check asserts, so a timeout
      // fails with "timed out".
      for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
         Thread.sleep(100);
      assertTrue(done.getAsBoolean(), "timed out");
   }

   /** Waits until the server's next show is on the screen, then does on the EDT what the user does there. */
   void atShow(Runnable user) throws Exception
   {
      // A show counts only when it differs from the last one handled and the Document is not
      // locked.
      until(() -> c.io.show != null && c.io.show != seen && !Document.isLocked());
      seen = c.io.show;
      SwingUtilities.invokeAndWait(user);
   }

   static Component find(Container in, Predicate<Component> p)
   {
      // A JMenu keeps its items in its popup, which getComponents does not return, so menus are
      // searched through getMenuComponents.
      for (Component k : in instanceof JMenu ? ((JMenu) in).getMenuComponents() : in.getComponents())
      {
         // Depth first: a matching component is returned, otherwise its children are searched, and
         // the first match in order wins.
         Component f = p.test(k) ? k : k instanceof Container ? find((Container) k, p) : null;
         if (f != null)
            return f;
      }
      return null;
   }

   /** The button or menu item with this text or action command (the option it sends). */
   static AbstractButton button(Container in, String text)
   {
      // Matching the action command too lets a button be found by the option it sends, as "301"
      // finds the Go button later.
      return (AbstractButton) find(in, k -> k instanceof AbstractButton
         && (text.equals(((AbstractButton) k).getText()) || text.equals(((AbstractButton) k).getActionCommand())));
   }

   @Test
   void serverButtonsAndMenusSendTheirOptions() throws Exception
   {
      // Two shows: the first carries the Go button, the second comes after the Reports menu is
      // sent again, so its Report item is clicked there.
      session("item @ST=Report@SAC=300", "menu 1 Reports", "button 1 @ST=Go@SAC=301", "buttons",
         "box 0 0 20 79 0 @SBN=1", "show 0x4A 0 0 0 0", "menu 1 again", "box 0 0 20 79 0 @SBN=1", "show 0x4A 0 0 1 1");
      atShow(() -> button(c.view.getContentPane(), "Go").doClick());
      server.waitFor("option 301");
      atShow(() -> button(c.view.getJMenuBar(), "Report").doClick());
      server.waitFor("option 300");
   }

   @Test
   void pingIsAnswered() throws Exception
   {
      session("ping");
      server.waitFor("ping answer: code 3, ok true");
   }

   @Test
   void aUrlIsOpenedWithTheCommandShell() throws Exception
   {
      // The script writes its first argument into a file named opened beside itself, so the test
      // can see what the client passed.
      Path shell = Files.writeString(dir.resolve("open.sh"), "#!/bin/sh\necho \"$1\" > \"$(dirname \"$0\")/opened\"\n");
      shell.toFile().setExecutable(true);
      session("show 0x4A 0 0 0 0", "url http://example.com/page?id=7");
      // Enter answers the show; the url line follows the show in the script.
      atShow(() -> c.doc.event((short) Document.OPT_ENTER));
      // The shell runs apart from the client, so the test polls until the file has content.
      until(() -> dir.resolve("opened").toFile().length() > 0);
      assertEquals("http://example.com/page?id=7\n", Files.readString(dir.resolve("opened")));
   }

   @Test
   void aFileIsDownloadedToTheClientPath() throws Exception
   {
      byte[] data = new byte[5000];
      // i * 7 cast to a byte gives a varied pattern; for i = 37 that is 259, which wraps to 3.
      for (int i = 0; i < data.length; i++)
         data[i] = (byte) (i * 7);
      Files.write(dir.resolve("report.bin"), data);
      // The second argument is an absolute path on the client's side where the file is to be
      // written.
      session("sendfile report.bin " + dir.resolve("got.bin"));
      server.waitFor("5000 bytes, ok true");
      assertTrue(Arrays.equals(data, Files.readAllBytes(dir.resolve("got.bin"))));
   }

   @Test
   void aClientFileIsUploaded() throws Exception
   {
      Files.writeString(dir.resolve("notes.txt"), "x".repeat(3000) + "end");
      session("recvfile saved.txt " + dir.resolve("notes.txt"));
      // "x" 3000 times plus "end" is 3003 bytes, the count the client sent and the one received.
      server.waitFor("3003 bytes (size sent 3003), ok true");
      assertEquals("x".repeat(3000) + "end", Files.readString(dir.resolve("saved.txt")));
   }

   /**
    * Copy and Paste buttons copy the selected text of the field the user was in into the one the user
    * is in then, through the clipboard; an option the client does not carry out (Go to Add mode, keyed
    * there) goes to the server.
    */
   @Test
   void copyAndPasteButtonsUseTheClipboardAndOtherClientOptionsGoToTheServer() throws Exception
   {
      // F5 is mapped to 20017, an option the client does not handle; Copy and Paste are buttons
      // with their own options.
      session("keymap 0 VK_F5=20017", "attr 5 30 8 15", "attr 6 30 8 15", "field 6 31 1 8 1 data=hello", "field 7 31 1 8 1",
         "button 1 @ST=Copy@SAC=20027", "button 1 @ST=Paste@SAC=20016", "buttons",
         "box 0 0 20 79 0 @SBN=1", "show 0x4A 0 0 5 30");
      atShow(() -> {});
      // The source field is the one showing "hello"; the target is any other AppxField.
      JTextComponent from = (JTextComponent) find(c.view.getContentPane(), k -> k instanceof AppxField && "hello".equals(((AppxField) k).getText()));
      JTextComponent to = (JTextComponent) find(c.view.getContentPane(), k -> k instanceof AppxField && k != from);
      SwingUtilities.invokeAndWait(from::requestFocus);
      until(() -> "hello".equals(from.getSelectedText()));   // autoSelect
      // Copy runs while the source still has focus, and only then does focus move to the target.
      SwingUtilities.invokeAndWait(() -> {
         button(c.view.getContentPane(), "Copy").doClick();
         to.requestFocus();
      });
      until(to::isFocusOwner);
      SwingUtilities.invokeAndWait(() -> button(c.view.getContentPane(), "Paste").doClick());
      // Paste lands in the field that has focus, so the target must own focus before the click.
      until(() -> "hello".equals(to.getText()));
      // A raw F5 key press on the target goes through the keymap to option 20017.
      SwingUtilities.invokeAndWait(() -> to.dispatchEvent(new KeyEvent(to, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F5,
         KeyEvent.CHAR_UNDEFINED)));
      server.waitFor("option 20017");
      // The pasted text reaches the server as a changed field along with the option.
      server.waitFor("changed 6 30 \"hello\"");
   }

   @Test
   void fileErrorsAnswerNotOkAndTheSessionGoesOn() throws Exception
   {
      Files.writeString(dir.resolve("a.txt"), "a");
      // One write into a folder that does not exist, one into /dev/full, which accepts the open
      // but fails the writes, and one read of a missing file.
      session("sendfile a.txt " + dir.resolve("no/such/dir/a.txt"), "sendfile a.txt /dev/full",
         "recvfile b.txt " + dir.resolve("missing.txt"), "ping");
      server.waitFor("sendfile: the client cannot write the file");
      server.waitFor("sendfile: the client wrote /dev/full, 1 bytes, ok false");   // a full disk: the blocks are read to the end
      server.waitFor("recvfile: the client cannot read the file");
      // A ping answered after all three errors shows that the session goes on.
      server.waitFor("ping answer: code 3, ok true");
   }

   /** A read right after a write returns the written text, which the clipboard keeps; a later read returns what the user copied. */
   @Test
   void theServerWritesAndReadsTheClipboard() throws Exception
   {
      // The first read follows the write at once; the second comes after the show, when the user
      // has copied something.
      session("clipboard from the server", "readclipboard", "show 0x4A 0 0 0 0", "readclipboard");
      server.waitFor("clipboard \"from the server\"");
      until(() -> "from the server".equals(clipboard()));
      atShow(() -> {
         // The user's copy is set before Enter answers the show, so the second read finds it.
         Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("from the client"), null);
         c.doc.event((short) Document.OPT_ENTER);
      });
      server.waitFor("clipboard \"from the client\"");
   }

   /** The system clipboard's text, read on the EDT as the client's own clipboard work is (two threads at once deadlock in X11). */
   static String clipboard()
   {
      // A one-element array lets the EDT task hand back its result; any failure leaves it null,
      // which until takes as not yet.
      String[] text = new String[1];
      try
      {
         SwingUtilities.invokeAndWait(() -> {
            try
            {
               text[0] = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            }
            catch (Exception e)
            {
            }
         });
      }
      catch (Exception e)
      {
      }
      return text[0];
   }

   /** A local object for the server to create: Document makes only doc.AppxExtension objects. */
   public static class Echo implements AppxExtension
   {
      /**
       * Volatile, because cleanup is called by the client while the test thread reads the flag.
       */
      static volatile boolean cleaned;
      String text;
      int handle;
      public Echo(String text) { this.text = text; }
      /**
       * With text "ab", n = 2 and upper true, this returns "ABAB".
       */
      public String repeat(int n, boolean upper) { return upper ? text.repeat(n).toUpperCase() : text.repeat(n); }
      public int length() { return text.length(); }
      public boolean isEmpty() { return text.isEmpty(); }
      public void clear() { text = ""; }
      public void setDocument(Document doc) { }
      public void setHandle(int handle) { this.handle = handle; }
      public int getHandle() { return handle; }
      public int getSelectedIndex() { return 0; }
      public void cleanup() { cleaned = true; }
   }

   @Test
   void aLocalObjectIsCreatedInvokedAndDestroyed() throws Exception
   {
      Echo.cleaned = false;
      // The S argument goes to the constructor; I 2 and Z 1 are repeat's n and upper; the ping
      // after destroy marks when the destroy has been handled.
      session("arg S ab", "create comm.ServicesTest$Echo", "arg I 2", "arg Z 1", "invoke last repeat", "destroy last", "ping");
      server.waitFor("create comm.ServicesTest$Echo: handle 1, error 0");
      server.waitFor("invoke repeat: error 0, result S \"ABAB\"");
      server.waitFor("ping answer");
      assertTrue(Echo.cleaned);
   }

   @Test
   void invokeResultTagsAndObjectErrors() throws Exception
   {
      session("arg S abc", "create comm.ServicesTest$Echo", "invoke last length", "invoke last isEmpty",
         "invoke last clear", "invoke last isEmpty", "invoke last nosuch", "create java.lang.StringBuilder",
         "arg I 5", "create comm.ServicesTest$Echo");
      // A void method answers N; isEmpty gives Z 0 before clear and Z 1 after; an unknown method
      // gives error 3, as does a class that is not an AppxExtension; Echo with an int argument,
      // for which it has no constructor, gives error 4.
      for (String s : List.of("invoke length: error 0, result I 3", "invoke isEmpty: error 0, result Z 0",
         "invoke clear: error 0, result N", "invoke isEmpty: error 0, result Z 1", "invoke nosuch: error 3, result N",
         "create java.lang.StringBuilder: handle 0, error 3", "create comm.ServicesTest$Echo: handle 0, error 4"))
         server.waitFor(s);
   }

   @Test
   void applicationFileAndFieldListsReachThePalette() throws Exception
   {
      session("applist GLD PAY", "filelist GLD CUSTOMER INVOICE", "fieldlist GLD CUSTOMER NAME CITY");
      server.waitFor("end of script");
      c.doc.getAppList();
      for (String list : List.of("[GLD, PAY]", "[CUSTOMER, INVOICE]", "[NAME, CITY]"))
      {
         // The model's entries, read in order, must print as the expected list.
         until(() -> palette() != null && list.equals(IntStream.range(0, palette().getModel().getSize())
            .mapToObj(palette().getModel()::getElementAt).toList().toString()));
         SwingUtilities.invokeAndWait(() -> {   // a double click on the first entry asks for the next list
            palette().setSelectedIndex(0);
            palette().dispatchEvent(new MouseEvent(palette(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
         });
      }
   }

   /** The list of CharView's data palette, where the server's lists are shown. */
   static JList<?> palette()
   {
      for (Window w : Window.getWindows())
         if (w.isVisible() && w instanceof JFrame && "Data Palette".equals(((JFrame) w).getTitle()))
            return (JList<?>) find(w, k -> k instanceof JList);
      return null;
   }

   @Test
   void aFieldIsAddedAndSetAndTheLanguageChanges() throws Exception
   {
      // The field is added before the show; setfield comes after it, so its text can only arrive
      // once Enter answers the show.
      session("field 3 5 1 10 1", "addfield", "langid FRA O o N n", "show 0x4A 0 0 0 0", "setfield 3 5 World");
      atShow(() -> {
         // A field at x = column 4, y = row 2, 10 wide and 1 high.
         assertEquals(new Rectangle(4, 2, 10, 1), c.doc.lookupFieldExtents(2, 4));
         // The language id followed by the upper and lower case Yes and No letters the langid line
         // sent.
         assertEquals("FRA Oo Nn", c.doc.langId.langId + " " + c.doc.langId.ucsYes + c.doc.langId.lcsYes
            + " " + c.doc.langId.ucsNo + c.doc.langId.lcsNo);
         c.doc.event((short) Document.OPT_ENTER);
      });
      // The five characters from column 4 of row 2 must become "World".
      until(() -> new String(c.doc.screen[2], 4, 5).equals("World"));
   }

   @Test
   void aResourceIsFetchedOnceAndThenServedFromTheDiskCache() throws Exception
   {
      // An 8 by 8 PNG for the resource line to serve.
      ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("logo.png").toFile());
      session("resource logo.v1.img grp logo.png", "button 1 @ST=Go@SI=logo.v1.img,sig1,grp@SAC=301", "buttons",
         "box 0 0 20 79 0 @SBN=1", "show 0x4A 0 0 0 0");
      atShow(() -> assertNotNull(button(c.view.getContentPane(), "301").getIcon()));
      // The resource is stored in the disk cache under the host and port of the session.
      assertTrue(Files.exists(dir.resolve(".appx/cache/localhost/" + server.port + "/Resource/logo.png")));
      c.io.disconnect();
      connect();   // a new session: a new Document with its own ResourceCache
      atShow(() -> assertNotNull(button(c.view.getContentPane(), "301").getIcon()));
      // Split with -1 keeps trailing pieces, so the count of pieces minus one is the number of
      // requests; one request gives two pieces.
      assertEquals(1, server.output().split("resource logo.v1.img grp requested", -1).length - 1);
   }

   @Test
   void imageEditorRequestsReachTheServer() throws Exception
   {
      // An empty script: only the set-up lines, so the calls below are the whole conversation.
      session();
      server.waitFor("end of script");
      c.io.addImageItem("GLD", "CUSTOMER NAME", 3, 4);
      c.io.moveImageItem(1, 2, 3, 4);
      c.io.resizeImageItem(1, 2, 3, 4, 5, 6);
      c.io.sendGuiEditCmd(7, 8, 1, 2, 3, 4, 5, 6, "GLD", "NAME");
      c.io.deferEdit(5, 6, 1, 2, 3);
      c.io.formatDate(7, 8, "20240131".getBytes());
      for (String s : List.of("add image item \"GLD\" \"CUSTOMER NAME\" at 3 4", "move image item 1 2 3 4",
         "resize image item 1 2 3 4 5 6", "gui edit command 7 8, rows/cols 1 2 3 4 5 6, app \"GLD\", field \"NAME\"",
         "defer edit at 5 6, 1 2 3", "format date 7 8 \"20240131\""))
         server.waitFor(s);
   }
}
