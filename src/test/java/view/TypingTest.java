package view;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;
import static view.ControlsTest.*;

import doc.Document;
import doc.Globals;

import harness.Client;
import harness.StandIn;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the user types goes back to the server with the option that sends it. */
class TypingTest
{
   @TempDir
   Path dir;

   /** Dispatches the keys to c as the user's keyboard would: a String is typed, an Integer (a key code) pressed. */
   static void keys(Component c, Object... keys)
   {
      // An Integer goes out as a KEY_PRESSED with CHAR_UNDEFINED, and each char as a KEY_TYPED
      // with VK_UNDEFINED. AWT rejects a KEY_TYPED event that carries a key code.
      for (Object k : keys)
         if (k instanceof Integer)
            c.dispatchEvent(new KeyEvent(c, KEY_PRESSED, System.currentTimeMillis(), 0, (Integer) k, CHAR_UNDEFINED));
         else
            for (char ch : ((String) k).toCharArray())
               c.dispatchEvent(new KeyEvent(c, KEY_TYPED, System.currentTimeMillis(), 0, VK_UNDEFINED, ch));
   }

   /** Once the screen is unlocked, the keys go to its focus catcher, where the keyboard sends them. */
   static void typeOnScreen(Client c, Object... k) throws Exception
   {
      // Keys sent while the screen is locked would test the typeahead path, so this waits for the
      // unlock first.
      AppxFocus screen = poll(() -> Document.isLocked() ? null : find(c.view.lookupDisplay(5, 40), AppxFocus.class));
      onEdt(() -> {
         keys(screen, k);
         return null;
      });
   }

   /**
    * Typing into the text fields keeps to their cells' rules (upper case, numbers), a check box takes
    * the language's yes; the button sends its option with the changed controls' text, padded to the
    * field, a text longer than its field's cells whole as long data, and nothing of the controls left alone.
    */
   @Test
   void editsGoBackWithTheButtonsOption() throws Exception
   {
      Client.options(dir);
      // Field rows and columns in the script are 1-based: "field 6 41" is the cell at 5,40. The
      // field with data=keep (8,40) is never touched, so it must not be reported. The type-11
      // field at 9,40 becomes the check box. The @SAC=304 field at 12,40 becomes the button, with
      // option 304.
      StandIn server = serve(dir, "\n\n\n\n\n\n\n" + " ".repeat(40) + "demo\n\n" + " ".repeat(40) + "N\n\n\n" + " ".repeat(40) + "OK\n",
         "langid GER J j N n",
         "attr 5 40 10 1039", "attr 6 40 5 2063", "attr 7 40 8 15", "attr 8 40 8 15", "attr 9 40 1 15", "attr 10 40 8 15",
         "field 6 41 1 10 1", "field 7 41 1 5 1", "field 8 41 1 8 1", "field 9 41 1 8 1 data=keep",
         "field 10 41 1 1 11", "field 11 41 1 8 1 lo=20", "field 13 41 1 10 1 @SWT=1@SAC=304",
         "show 0x4A 0 0 5 40");
      try
      {
         Client c = Client.connect(server);
         Component name = at(c, 5, 40), qty = at(c, 6, 40), edit = at(c, 7, 40), remark = at(c, 10, 40);
         AppxCheckBox check = assertInstanceOf(AppxCheckBox.class, at(c, 9, 40));
         MenuButton ok = assertInstanceOf(MenuButton.class, at(c, 12, 40));
         // The box starts unselected: the screen shows N, the "no" that langid GER J j N n gives.
         assertFalse(check.isSelected());
         onEdt(() -> {
            keys(name, "abc");
            // The field at 6,40 should drop the x, because the server expects "42".
            keys(qty, "4x2");
            ((AppxField) edit).setText("al");
            ((AppxField) remark).setText("a longer remark");
            keys(check, "j");
            return null;
         });
         // The check box is expected to take "j", the language's lower-case yes, and to send it as
         // "J".
         poll(() -> check.isSelected() ? check : null);
         onEdt(() -> {
            ok.doClick();
            return null;
         });
         // Long data comes after the show answer, so once it arrives, every changed line is in the
         // output.
         server.waitFor("long data 11 41");
         String out = server.output();
         for (String s : new String[] {"option 304 (0x130)", "changed 5 40 \"ABC\"", "changed 6 40 \"42\"", "changed 7 40 \"al  \"", "changed 9 40 \"J\"",
               "changed 10 42 \"longer\"", "long data 11 41 \"a longer remark\""})
            assertTrue(out.contains(s), s + " in\n" + out);
         assertFalse(out.contains("changed 8"), out);
      }
      finally
      {
         server.stop();
      }
   }

   /**
    * Character mode: keys typed into the screen, Enter and a function key of the server's keymap send
    * their options; keys typed while the screen is locked are dropped by a show that does not allow
    * typeahead and replayed, up to the key that sends, by one that does (mode & 8).
    */
   @Test
   void keysTypedWhileLockedAreReplayedAfterAShowThatAllowsTypeahead() throws Exception
   {
      // guiInterface=false runs the client in character mode.
      Client.options(dir, "[Default:Options]", "guiInterface=false");
      StandIn server = serve(dir, "\n", "attr 5 40 10 15",
         "show 0x4A 0 0 5 40", "show 0x42 0 0 5 40", "show 0x4A 0 0 5 40");
      try
      {
         Client c = Client.connect(server);
         // Enter sends option 304 with the cursor two columns on, at 5,42.
         typeOnScreen(c, "ab", VK_ENTER, "xy");         // "xy" typed while the screen is locked
         server.waitFor("> show 0x42");
         // F1 sends option 276. The third show replays "h", and the Enter typed with it sends.
         typeOnScreen(c, "cd", VK_F1, "h", VK_ENTER);   // "h" and Enter typed while it is locked
         server.waitFor("changed 5 40 \"h\"");
         String out = server.output();
         for (String s : new String[] {"option 304 (0x130), cursor 5,42", "changed 5 40 \"ab\"", "option 276 (0x114)", "changed 5 40 \"cd\""})
            assertTrue(out.contains(s), s + " in\n" + out);
         // "xy" was dropped by the 0x42 show, so it never reaches the server.
         assertFalse(out.contains("xy"), out);
      }
      finally
      {
         server.stop();
      }
   }

   /** Filled (autoTabOut), the last field of a box hands the focus on past the fields; the keys still reach the screen from there. */
   @Test
   void keysPastTheLastFieldStillSendTheirOption() throws Exception
   {
      Client.options(dir);
      // Four characters fill the 4-cell field at 6,40, the last in the box, which hands the focus
      // on.
      StandIn server = serve(dir, "\n", "attr 5 40 4 15", "attr 6 40 4 15", "field 6 41 1 4 1", "field 7 41 1 4 1",
         "box 3 30 12 60 0 @ST=Two fields", "show 0x4A 0 0 5 40");
      try
      {
         Client c = Client.connect(server);
         Component last = at(c, 6, 40);
         onEdt(() -> {
            last.requestFocus();
            return null;
         });
         poll(() -> last.isFocusOwner() ? last : null);
         onEdt(() -> {
            keys(last, "abcd");
            return null;
         });
         // This waits until the focus has left the field and takes whatever component now holds
         // it.
         Component next = poll(() -> last.isFocusOwner() ? null : KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
         onEdt(() -> {
            keys(next, VK_F1);
            return null;
         });
         server.waitFor("option 276 (0x114)");
         assertTrue(server.output().contains("changed 6 40 \"abcd\""), server.output());
      }
      finally
      {
         server.stop();
      }
   }

   /** A field or text area selects its whole text as it gains the focus while autoSelect is on, so that typing replaces it; with the option off it does not. */
   @Test
   void textIsSelectedAsAFieldGainsTheFocusOnlyWhileAutoSelectIsOn() throws Exception
   {
      Client.options(dir);
      StandIn server = serve(dir, "\n", "attr 5 40 4 15", "attr 6 40 8 15", "attr 7 40 8 15",
         "field 6 41 1 4 1 data=demo", "field 7 41 2 8 1 data=keep", "show 0x4A 0 0 5 40");
      try
      {
         Client c = Client.connect(server);
         AppxField field = assertInstanceOf(AppxField.class, at(c, 5, 40));
         JTextComponent area = (JTextComponent) assertInstanceOf(AppxTextArea.class, at(c, 6, 40)).getTextWidget();
         poll(() -> "demo".equals(field.getSelectedText()) ? field : null);   // the show put the focus on it
         onEdt(() -> {
            area.requestFocus();
            return null;
         });
         poll(() -> "keep".equals(area.getSelectedText()) ? area : null);
         // The option is turned off in Globals directly, on the running client.
         Globals.setOptionValue("autoSelect", false);
         onEdt(() -> {
            // Setting the caret to 0 clears the selection left from before, so only a new
            // selection could fail the assertNull.
            field.setCaretPosition(0);
            field.requestFocus();
            return null;
         });
         poll(() -> field.isFocusOwner() ? field : null);
         assertNull(onEdt(field::getSelectedText));
      }
      finally
      {
         server.stop();
      }
   }
}
