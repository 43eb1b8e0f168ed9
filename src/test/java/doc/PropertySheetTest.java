/*
 * Opens the options editor on the event thread, finds its PropertySheet frame, and locates each
 * option's editor as the component after the label that carries the option's tag. It then changes
 * the values and presses a button by its text. The first test reads preferences.ini back with a
 * fresh INIFile to see what Save wrote. The second checks that OK in the no-save editor changes
 * the value held in Globals and leaves the file unchanged byte for byte.
 */
package doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import harness.Client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertySheetTest
{
   @TempDir
   Path dir;

   /** Globals keeps option values across INI files: give the next tests the defaults back. */
   @AfterEach
   void defaults()
   {
      // toolbarIconSize is reset as well because the no-save test changes it in Globals alone; a
      // null value takes each option back to its default.
      for (String tag : new String[] { "showOptionNumbers", "debugLogLevel", "debugMask", "toolbarIconSize" })
         Globals.setOptionValue(tag, (String) null);
   }

   /** A check box, a list option (kept as its index) and a text field, changed and saved. */
   @Test
   void optionsChangedInTheEditorAreInTheIniFileAfterSave() throws Exception
   {
      Client.options(dir, "[Default:Options]", "toolbarIconSize = Small");
      // The components are built and changed on the event thread, and invokeAndWait lets the save
      // finish before the file is read below.
      SwingUtilities.invokeAndWait(() -> {
         Globals.launchEditor();
         // openSheet runs in the same event-thread task as launchEditor, so the frame has to be
         // displayable as soon as launchEditor returns.
         PropertySheet sheet = openSheet();
         ((JCheckBox) editor(sheet, "showOptionNumbers")).setSelected(true);
         ((JComboBox) editor(sheet, "debugLogLevel")).setSelectedItem(debug.AppxDebug.severityText[3]);
         ((JTextField) editor(sheet, "debugMask")).setText("0x0400");
         button(sheet, "Save").doClick();
      });

      INIFile ini = new INIFile();
      ini.setIniFileName(dir.resolve("preferences.ini").toString());
      // Each option is saved under its own section: showOptionNumbers and toolbarIconSize under
      // Default:Options, the two debug options under Default:Debug, which the test never wrote.
      assertEquals("true", ini.getIniString("Default:Options", "showOptionNumbers", null));
      assertEquals("3", ini.getIniString("Default:Debug", "debugLogLevel", null));
      assertEquals("0x0400", ini.getIniString("Default:Debug", "debugMask", null));
      // toolbarIconSize was not touched in the editor; the value loaded from the file is written
      // back with the rest.
      assertEquals("Small", ini.getIniString("Default:Options", "toolbarIconSize", null));
   }

   @Test
   void theNoSaveEditorChangesTheOptionButNotTheFile() throws Exception
   {
      Client.options(dir, "[Default:Options]", "toolbarIconSize = Small");
      // The file's bytes before the editor opens, compared as text after OK.
      byte[] before = Files.readAllBytes(dir.resolve("preferences.ini"));
      SwingUtilities.invokeAndWait(() -> {
         Globals.launchEditorNoSave();
         PropertySheet sheet = openSheet();
         ((JComboBox) editor(sheet, "toolbarIconSize")).setSelectedItem("Large");
         button(sheet, "OK").doClick();
      });

      // OK puts the new value into Globals even though nothing reaches the file.
      assertEquals("Large", Globals.getOptionValueString("toolbarIconSize"));
      assertEquals(new String(before), Files.readString(dir.resolve("preferences.ini")));
   }

   private static PropertySheet openSheet()
   {
      for (Frame f : Frame.getFrames())
         if (f instanceof PropertySheet && f.isDisplayable())
            return (PropertySheet) f;
      // Reached only when no PropertySheet frame is displayable.
      throw new AssertionError("no options editor open");
   }

   /** The editor of an option: the component after the option's label. */
   private static Component editor(PropertySheet sheet, String tag)
   {
      // The label's text is the option tag itself, and the option's editor is the label's next
      // sibling in the same container.
      Component label = find(sheet.getContentPane(), c -> c instanceof JLabel && tag.equals(((JLabel) c).getText()));
      Container rows = label.getParent();
      // The loop stops one short of the end so that i + 1 is a valid index; a label that comes
      // last in its row ends in the AssertionError carrying the tag.
      for (int i = 0; i < rows.getComponentCount() - 1; i++)
         if (rows.getComponent(i) == label)
            return rows.getComponent(i + 1);
      throw new AssertionError(tag);
   }

   private static AbstractButton button(PropertySheet sheet, String text)
   {
      return (AbstractButton) find(sheet.getContentPane(), c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
   }

   /**
    * A depth-first search in component order: each child is tested before its descendants, the
    * first match wins, and null means nothing matched.
    */
   private static Component find(Container parent, java.util.function.Predicate<Component> match)
   {
      for (Component child : parent.getComponents())
      {
         if (match.test(child))
            return child;
         Component inner = child instanceof Container ? find((Container) child, match) : null;
         if (inner != null)
            return inner;
      }
      return null;
   }
}
