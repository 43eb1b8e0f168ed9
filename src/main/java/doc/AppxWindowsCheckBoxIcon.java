/*
 * Paints a 13 by 13 check box for an AbstractButton from its ButtonModel: a white or light grey
 * face, a two-pixel sunken edge and, when selected, a check mark.
 */
package doc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

/**
 * The check box icon AppxToolkit.setLook installs for the "windows" look:
 * a sunken white box with a check mark when selected.
 */
public class AppxWindowsCheckBoxIcon implements Icon, UIResource, Serializable
{
   private static final int SIZE = 13;

   public void paintIcon(Component c, Graphics g, int x, int y)
   {
      // The component must be an AbstractButton, or this cast throws ClassCastException.
      ButtonModel model = ((AbstractButton) c).getModel();
      g.setColor(model.isEnabled() && !model.isPressed() ? Color.white : Color.lightGray);
      // The face covers the inner 9 by 9 pixels, inside the two lines of edge on each side.
      g.fillRect(x + 2, y + 2, SIZE - 4, SIZE - 4);
      g.setColor(Color.gray);
      g.drawLine(x, y, x + SIZE - 2, y);
      g.drawLine(x, y, x, y + SIZE - 2);
      g.setColor(Color.darkGray);
      g.drawLine(x + 1, y + 1, x + SIZE - 3, y + 1);
      g.drawLine(x + 1, y + 1, x + 1, y + SIZE - 3);
      g.setColor(Color.white);
      g.drawLine(x, y + SIZE - 1, x + SIZE - 1, y + SIZE - 1);
      g.drawLine(x + SIZE - 1, y, x + SIZE - 1, y + SIZE - 1);
      if (model.isSelected())
      {
         g.setColor(model.isEnabled() ? Color.black : Color.gray);
         // Drawing the two strokes three times, one pixel lower each time, makes the mark three
         // pixels thick: down from (3,5) to (5,7), then up to (9,3), relative to x and y.
         for (int i = 0; i < 3; i++)
         {
            g.drawLine(x + 3, y + 5 + i, x + 5, y + 7 + i);
            g.drawLine(x + 5, y + 7 + i, x + 9, y + 3 + i);
         }
      }
   }

   public int getIconWidth()
   {
      return SIZE;
   }

   public int getIconHeight()
   {
      return SIZE;
   }
}
