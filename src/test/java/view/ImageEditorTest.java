package view;

import static org.junit.jupiter.api.Assertions.*;
import static view.ControlsTest.*;

import harness.Client;
import harness.StandIn;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The image editor worked with the mouse (java.awt.Robot) on the boxes Display and CharView build. */
class ImageEditorTest
{
   @TempDir
   Path dir;

   Robot robot;

   /** Presses the mouse at one point, moves it there in steps and lets it go at the other, as the user's hand does. */
   void drag(Point from, Point to)
   {
      robot.mouseMove(from.x, from.y);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      // Ten moves between press and release, so the component gets drag events and not one jump.
      // Integer division puts the last step exactly on to; from x 100 to 130 it passes 103, 106, …
      // 130.
      for (int i = 1; i <= 10; i++)
         robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      // The drop's events must be handled before the caller waits for what the client sent.
      robot.waitForIdle();
   }

   /** The data palette's list once it shows the entry. */
   static JList palette(String entry) throws Exception
   {
      return poll(() -> {
         for (Window w : Window.getWindows())
         {
            // Only visible windows count, and only the first JList in each. Matching on the first
            // entry tells which list the palette shows now: GLD, CUSTOMER or NAME.
            JList l = w.isVisible() ? find(w, JList.class) : null;
            if (l != null && l.getModel().getSize() > 0 && entry.equals(l.getModel().getElementAt(0)))
               return l;
         }
         return null;
      });
   }

   /** The middle of a screen cell (0-based) of the box that shows it. */
   static Point cell(Display box, int row, int col) throws Exception
   {
      return onEdt(() -> {
         Point p = box.getLocationOnScreen();
         // The column is counted from the box's first cell column, then the half cell puts the
         // point in the middle. With cell bounds x 20, col 57 and a charWidth of 8, that is 37 * 8
         // + 4 = 300 px in from the inner left edge.
         return new Point(p.x + box.getInsets().left + (col - box.getCellBounds().x) * CharView.charWidth + CharView.charWidth / 2,
            p.y + box.getInsets().top + (row - box.getCellBounds().y) * CharView.charHeight + CharView.charHeight / 2);
      });
   }

   /**
    * A field dragged from the data palette onto a cell of the editor's box is added at that cell; an item
    * of the box dragged by 2 rows and 5 columns names its cells before and after (1-based), and a resize
    * after it names where it is now with its new size; a button moved is not clicked.
    */
   @Test
   void aDroppedFieldIsAddedAtItsCellAndAnItemMovedThenResizedNamesItsCells() throws Exception
   {
      Client.options(dir);
      // The screen text puts "1) Customer" at row 5, col 30, where lookupDisplay finds the box.
      // The applist, filelist and fieldlist lines answer the palette's three requests.
      StandIn server = serve(dir, "\n\n\n\n\n" + " ".repeat(30) + "1) Customer\n", "box 3 20 12 60 0", "show 0x5A 0 0 9 30",
         "applist GLD", "filelist GLD CUSTOMER", "fieldlist GLD CUSTOMER NAME");
      try
      {
         robot = new Robot();
         robot.setAutoDelay(30);
         Client c = Client.connect(server);
         Display box = poll(() -> {
            Display d = c.view.lookupDisplay(5, 30);
            return d != null && d.isImageEditor() ? d : null;
         });
         MenuButton item = poll(() -> {
            MenuButton b = find(box, MenuButton.class);
            return b != null && b.isShowing() ? b : null;
         });
         // This starts the chain of requests: the applist answer fills the palette with GLD.
         c.doc.getAppList();
         for (String name : new String[] {"GLD", "CUSTOMER"})
         {
            JList list = palette(name);
            onEdt(() -> {   // a double click on it asks for the next list
               list.setSelectedIndex(0);
               list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
               return null;
            });
         }
         JList fields = palette("NAME");
         onEdt(() -> {
            SwingUtilities.getWindowAncestor(fields).setBounds(500, 0, 140, 150);   // beside the editor's box
            return null;
         });
         robot.waitForIdle();
         // The press is 10 px in from the list's left and halfway down its first row, on the entry
         // NAME.
         drag(onEdt(() -> new Point(fields.getLocationOnScreen().x + 10, fields.getLocationOnScreen().y + fields.getCellBounds(0, 0).height / 2)),
            cell(box, 10, 57));
         // The cell (10, 57) is 0-based; the client sends it 1-based, as 11 58.
         server.waitFor("add image item \"GLD\" \"NAME\" at 11 58");

         Rectangle at = onEdt(() -> new Rectangle(item.getCellBounds()));
         // The item's cell bounds are relative to the box. Adding the box's origin and 1 gives the
         // 1-based screen cell; for example, box y 3 and item y 2 give row 6.
         int row = box.getCellBounds().y + at.y + 1, col = box.getCellBounds().x + at.x + 1;
         // The press is on the item's own first cell (0-based), and the release is 2 rows down and
         // 5 columns right.
         drag(cell(box, row - 1, col - 1), cell(box, row + 1, col + 4));
         server.waitFor("move image item " + row + " " + col + " " + (row + 2) + " " + (col + 5));
         // This waits until the item has moved 5 columns and its component is laid out there. The
         // drag then starts 2 px inside its lower-right corner, where dragging resizes it.
         Point corner = poll(() -> item.getCellBounds().x == at.x + 5 && item.getX() == box.getInsets().left + item.getLocation().x
            ? new Point(item.getLocationOnScreen().x + item.getWidth() - 2, item.getLocationOnScreen().y + item.getHeight() - 2) : null);
         // The drag adds 3 columns and 1 row, so the width sent is at.width + 3.
         drag(corner, new Point(corner.x + 3 * CharView.charWidth, corner.y + CharView.charHeight));
         server.waitFor("resize image item " + (row + 2) + " " + (col + 5) + " " + (row + 2) + " " + (col + 5) + " 2 " + (at.width + 3));
         // A click on the moved button would have sent its option 1.
         assertFalse(server.output().contains("option 1 "), server.output());
      }
      finally
      {
         server.stop();
      }
   }
}
