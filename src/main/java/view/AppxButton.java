/*
 * Places a small button at a cell position of a Display and turns a click into the action command
 * picked from its type in the constructor. On a click it puts the cursor on the field linked by
 * setField, stores the box's fields, and only then lets the listeners act. Painting is held back
 * while the Display's screen is locked.
 */
package view;

import doc.Document;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
 * The small button after a field: 2 scans the field, 4 chooses a date,
 * 6 a colour, 8 a file. A click puts the cursor in its field and the edits
 * into the screen; its listener (the CharView) sends the option.
 */
public class AppxButton extends JButton
{
    private Display parent;
    private Rectangle bounds;
    private AppxControl field = null;

    public AppxButton(Display disp, int x, int y, int type)
    {
        super("...");
        parent = disp;
        // Two cells wide and one high; at 8 by 16 pixel cells, a button at cell (10, 3) sits at
        // (80, 48) and is 16 by 16.
        bounds = new Rectangle(x, y, 2, 1);
        // Type 2 and any value not listed fall to the default and make a scan button.
        switch (type) {
            case 4:
                setActionCommand("" + Document.OPT_DATE_CHOOSER);
                setToolTipText("Date");
                break;
            case 6:
                setActionCommand("" + Document.OPT_COLOR_CHOOSER);
                setToolTipText("Color");
                break;
            case 8:
                setActionCommand("" + Document.OPT_FILE_CHOOSER);
                setToolTipText("File");
                break;
            default:
                setActionCommand("" + Document.OPT_SCAN);
                setToolTipText("Scan");
                break;
        }
        setMargin(new Insets(0, 0, 0, 0));
        setFocusable(false);
    }

    public void setField(AppxControl fld)
    {
        field = fld;
    }

    protected void fireActionPerformed(ActionEvent e)
    {
        // The cursor moves and the fields are stored before the listeners run, so the option they
        // send finds this field current and the edits already in the screen.
        if (field != null && field.getCellBounds() != null)
            parent.getView().putCursor(field.getCellBounds().x, field.getCellBounds().y);
        AppxControlUtils.storeFields(parent);
        super.fireActionPerformed(e);
    }

    public Point getLocation()
    {
        return new Point(bounds.x * parent.charWidth(), bounds.y * parent.charHeight());
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(bounds.width * parent.charWidth(), bounds.height * parent.charHeight());
    }

    public void paintImmediately(int x, int y, int w, int h)
    {
        if (!parent.isScreenLocked())
            super.paintImmediately(x, y, w, h);
    }
}
