/*
 * Each test writes a screen text and a server script, connects a Client and waits for the control
 * that the main window shows on a given cell. Its type and state are then checked on the event
 * thread. Lookups go through onEdt, so every Swing read runs on that thread, and through poll,
 * which retries until a value appears, because the session runs in its own thread and fills the
 * window some time later. Some tests go on to click, type or press keys and then wait for what the
 * server prints in answer.
 */
package view;

import static org.junit.jupiter.api.Assertions.*;

import harness.Client;
import harness.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The controls Display makes from the fields and widgets the server sends. */
class ControlsTest
{
   @TempDir
   Path dir;

   /** The stand-in plays the session's set-up, the screen's text (rows) and the script's lines. */
   static StandIn serve(Path dir, String rows, String... lines) throws Exception
   {
      // Every test's screen is named s.txt, the file that serve's text line loads; each test has
      // its own temp dir.
      Files.writeString(dir.resolve("s.txt"), rows);
      // The set-up lines come first, so every script opens the same session before the test's own
      // lines.
      return StandIn.start(dir, Stream.concat(Stream.of("features 0x0FFFFFFB", "init", "attach", "keymap 0 VK_F1=0x114",
         "text s.txt", "attr 0 0 * 0"), Stream.of(lines)).toArray(String[]::new));
   }

   static <T> T onEdt(Supplier<T> s) throws Exception
   {
      // AtomicReference carries the value out of the event thread; invokeAndWait returns only
      // after the supplier has run, so the value is set when it is read.
      AtomicReference<T> r = new AtomicReference<>();
      SwingUtilities.invokeAndWait(() -> r.set(s.get()));
      return r.get();
   }

   static <T> T poll(Supplier<T> s) throws Exception
   {
      // Sleeps 100 ms after each try, for up to 100 tries (about 10 seconds); fail throws, and its
      // return value is there only for the type.
      for (int i = 0; i < 100; i++, Thread.sleep(100))
      {
         T t = onEdt(s);
         if (t != null)
            return t;
      }
      return fail("not shown");
   }

   /** The control the main window shows on a screen cell (0-based), once it is there. */
   static Component at(Client c, int row, int col) throws Exception
   {
      return poll(() -> {
         // lookupDisplay can give null before the screen is shown; the empty array then skips the
         // loop, null comes back, and poll tries again.
         Display d = c.view.lookupDisplay(row, col);
         // Cell bounds are relative to the Display, so the cell is shifted by the Display's origin
         // first: with a Display at column 40, row 5, cell (7, 40) is tested as (0, 2).
         for (Component k : d == null ? new Component[0] : d.getComponents())
            if (k instanceof AppxControl && k.isVisible() && ((AppxControl) k).getCellBounds() != null && ((AppxControl) k)
               .getCellBounds().contains(col - d.getCellBounds().x, row - d.getCellBounds().y))
               return k;
         return null;
      });
   }

   static <T> T find(Component c, Class<T> type)
   {
      // c itself is tested before its children, and the first child subtree that holds a match
      // supplies the result.
      if (type.isInstance(c))
         return type.cast(c);
      for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0])
         if (find(k, type) != null)
            return find(k, type);
      return null;
   }

   @Test
   void aFormShowsItsPictureLabelFieldComboBoxCheckBoxAndButton() throws Exception
   {
      // Copied into the temp dir, where the script's resource line names it.
      Files.copy(Paths.get("stubs/scripts/logo.png"), dir.resolve("logo.png"));
      Client.options(dir);
      // Five newlines put "User name" on row 5 at column 20; field rows and columns in the script
      // are each one more than the 0-based cells passed to at, so field 6 21 is cell (5, 20).
      StandIn server = serve(dir, "\n\n\n\n\n" + " ".repeat(20) + "User name\n\n\n\n\n\n\n" + " ".repeat(40) + "Sign in\n",
         "attr 5 40 20 15", "attr 7 40 12 15", "attr 9 40 18 15",
         "field 3 3 4 10 1 @SWT=3@SI=LGN.01.LOGO,1,LOGO",
         "field 6 21 1 10 1 @SWT=2",
         "field 6 41 1 20 1 data=demo",
         "field 8 41 1 12 1 nullok=1 data=German token=00000001,00000001,1,LGN,01",
         "field 10 41 1 18 11 data=Y @ST=Remember",
         "field 13 41 1 10 1 @SWT=1@SAC=304",
         "show 0x4A 0 0 5 40",
         "token 1 1 1 English|German|French", "resource LGN.01.LOGO LOGO logo.png");
      try
      {
         Client c = Client.connect(server);
         // assertInstanceOf returns the control already cast, so its icon can be read on the same
         // line.
         Icon logo = assertInstanceOf(AppxLabel.class, at(c, 2, 2)).getIcon();   // logo.png, from the server or its cache
         // The size is compared as "WxH" text, so a missing icon fails the assertion with null and
         // raises no exception.
         assertEquals("48x48", logo == null ? null : logo.getIconWidth() + "x" + logo.getIconHeight());
         assertEquals("User name", assertInstanceOf(AppxLabel.class, at(c, 5, 20)).getText().trim());
         assertEquals("demo", assertInstanceOf(AppxField.class, at(c, 5, 40)).getText());
         AppxComboBox combo = assertInstanceOf(AppxComboBox.class, at(c, 7, 40));
         assertEquals(4, combo.getItemCount());   // a blank (null ok) and the token's values
         assertEquals("French", combo.getItemAt(3));
         // The field's data value, German, is the item the combo box has selected.
         assertEquals("German", combo.getSelectedItem());
         AppxCheckBox check = assertInstanceOf(AppxCheckBox.class, at(c, 9, 40));
         assertTrue(check.isSelected());
         assertEquals("Remember", check.getText());
         assertEquals("Sign in", assertInstanceOf(MenuButton.class, at(c, 12, 40)).getText().trim());
      }
      finally
      {
         server.stop();
      }
   }

   @Test
   void widgetTypesMakeHtmlAreaProgressBarSliderAndToggleButton() throws Exception
   {
      Client.options(dir);
      StandIn server = serve(dir, "\n",
         "field 3 3 4 30 1 data=<b>Hello</b> @SWT=60",
         "field 8 3 1 20 8 data=40 @SWT=33",
         "field 10 3 1 20 8 data=70 @SWT=31",
         "field 12 3 1 10 11 data=Y @SWT=43@ST=Bold",
         "show 0x4A 0 0 2 2");
      try
      {
         Client c = Client.connect(server);
         // The editor pane holds a whole HTML document; the pattern checks only the bold markup
         // after <body>, across lines.
         assertTrue(assertInstanceOf(AppxHtmlArea.class, at(c, 2, 2)).getEditorPane().getText().matches("(?s).*<body>\\s*<b>Hello</b>.*"));
         // data=40 becomes the bar's value, and data=70 below becomes the slider's; field row 8 is
         // cell row 7.
         assertEquals(40, assertInstanceOf(AppxProgressBar.class, at(c, 7, 2)).getValue());
         assertEquals(70, assertInstanceOf(AppxSlider.class, at(c, 9, 2)).getValue());
         assertTrue(assertInstanceOf(AppxToggleButton.class, at(c, 11, 2)).isSelected());
      }
      finally
      {
         server.stop();
      }
   }

   /** The scroll nav of a scrolling region sends its option; the token scan the server then opens answers with the item chosen. */
   @Test
   void scrollNavSendsItsOptionAndATokenScanAnswersWithTheItem() throws Exception
   {
      Client.options(dir, "[Default:Experimental]", "useScrollNavBar=true", "[Default:Options]", "dockingScrollbar=false");
      // "German" on row 5 at column 40 is the field's text, which the token scan's list later has
      // selected.
      StandIn server = serve(dir, "\n\n\n\n\n" + " ".repeat(40) + "German\n",
         "attr 5 40 12 15", "field 6 41 1 12 1", "box 10 0 15 79 0x10000",
         "show 0x4A 0 0 5 40",
         "create view.AppxTokenScan",
         "arg S English", "invoke last addListItem", "arg S German", "invoke last addListItem",
         "invoke last showTheList");
      try
      {
         Client c = Client.connect(server);
         // The nav is used only once it is both active and visible, not as soon as it has been
         // created.
         AppxScrollNav nav = poll(() -> {
            AppxScrollNav n = find(c.view.lookupDisplay(0, 0), AppxScrollNav.class);
            return n != null && n.isActive() && n.isVisible() ? n : null;
         });
         onEdt(() -> {
            // Component 1 of the nav holds its lower buttons; the one whose action command is
            // "323" is clicked, and the server prints the option in decimal and hex.
            for (Component b : ((Container) nav.getComponent(1)).getComponents())   // its lower buttons
               if ("323".equals(((AbstractButton) b).getActionCommand()))
                  ((AbstractButton) b).doClick();
            return null;
         });
         server.waitFor("option 323 (0x143)");
         server.waitFor("invoke showTheList");
         JList list = poll(() -> find(c.view.lookupDisplay(5, 40), JList.class));
         // English and German were added in that order, so index 1 is German, the text already on
         // the field's cell.
         assertEquals(1, onEdt(list::getSelectedIndex), "the field's value is chosen");
         onEdt(() -> {
            // A released Enter key on the list answers the scan, and the server then prints code
            // 2.
            list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            return null;
         });
         server.waitFor("code 2");
      }
      finally
      {
         server.stop();
      }
   }

   /** A box whose title row reads like a print page header (" Page ") still shows its controls. */
   @Test
   void aBoxTitledLikeAPrintPageShowsItsField() throws Exception
   {
      Client.options(dir);
      // Puts "- Page 1 ---" on row 3 from column 14, where the script's box line begins, so the
      // box's title reads " Page ".
      StandIn server = serve(dir, "\n\n\n" + " ".repeat(14) + "- Page 1 ---\n",
         "attr 5 25 10 15", "field 6 26 1 10 1 data=demo", "box 3 14 15 65 0", "show 0x4A 0 0 5 25");
      try
      {
         assertEquals("demo", assertInstanceOf(AppxField.class, at(Client.connect(server), 5, 25)).getText());
      }
      finally
      {
         server.stop();
      }
   }

   /** A token scan the server opens while the cursor is on no field opens its list under the cursor. */
   @Test
   void aTokenScanOpenedOffAnyFieldShowsItsListUnderTheCursor() throws Exception
   {
      Client.options(dir);
      StandIn server = serve(dir, "\n", "show 0x4A 0 0 10 10",
         "create view.AppxTokenScan", "arg S English", "invoke last addListItem", "invoke last showTheList");
      try
      {
         Client c = Client.connect(server);
         // Presses F1, the key that serve's keymap line names; the test then waits for the server
         // to report showTheList with error 0.
         TypingTest.typeOnScreen(c, KeyEvent.VK_F1);
         server.waitFor("invoke showTheList: error 0");
         JList list = poll(() -> find(c.view.lookupDisplay(10, 10), JList.class));
         // The list's grandparent's y divided by charHeight gives its screen row: with the cursor
         // at row 10, set by the show line, the list starts on row 11, one row below it.
         assertEquals(11, onEdt(() -> list.getParent().getParent().getY() / CharView.charHeight));
      }
      finally
      {
         server.stop();
      }
   }
}
