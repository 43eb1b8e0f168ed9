package view;

import debug.AppxDebug;

import doc.Document;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * The focus, key, margin and change handling the controls share.
 */
public final class AppxControlUtils
{
    // number of controls holding changes the user made
    private static int touchedCount = 0;

    private AppxControlUtils()
    {
    }

    /** A control of the box took the focus: the box's own cursor is hidden. */
    public static void focusGained(Display parent)
    {
        parent.putCursor(false);
        parent.repaint();
    }

    /** Function keys are the main window's: the edits go to the screen first. */
    public static void keyPressed(KeyEvent e, Display parent)
    {
        storeFields(parent);
        parent.getView().keyPressed(e);
    }

    public static void keyReleased(KeyEvent e, Display parent)
    {
        parent.getView().keyReleased(e);
    }

    /** @return true when the typed key is left for the control to handle. */
    public static boolean keyTyped(KeyEvent e, Display parent)
    {
        return !e.isConsumed();
    }

    /** The margin is kept as an empty border inside the component's own border. */
    public static void setMargin(JComponent c, Insets insets)
    {
        Border b = c.getBorder();
        if (b instanceof CompoundBorder && ((CompoundBorder) b).getInsideBorder() instanceof EmptyBorder)
            b = ((CompoundBorder) b).getOutsideBorder();
        if (insets == null)
            c.setBorder(b);
        else
            c.setBorder(BorderFactory.createCompoundBorder(b, new EmptyBorder(insets)));
    }

    public static void setTouched(boolean touched)
    {
        touchedCount += touched ? 1 : -1;
        if (touchedCount < 0)
            touchedCount = 0;
    }

    /** Writes the text of each changed control of the box into the Document's screen. */
    public static void storeFields(Display parent)
    {
        if (touchedCount == 0 || parent == null || CharView.document == null)
            return;
        Vector controls = parent.getAllSelectableObjects();
        for (int i = 0; i < controls.size(); i++) {
            AppxControl ctl = (AppxControl) controls.elementAt(i);
            if (ctl.isTouched())
                storeText(parent, ctl);
        }
    }

    /**
     * The control's text fills its field's cells in the Document's screen,
     * row by row, padded with spaces. A control that is not on a field
     * (a widget of the box) has no place in the screen.
     */
    private static void storeText(Display parent, AppxControl ctl)
    {
        Document doc = CharView.document;
        Rectangle cell = ctl.getCellBounds();
        Rectangle root = parent.getCellBounds();
        String text = ctl.getAppxText();
        if (cell == null || text == null || cell.x < 0 || cell.x >= parent.getColumns() ||
            (parent.getAttributes(cell.x, cell.y) & Document.CHR_ELEM_DEFINED) == 0)
            return;
        AppxDebug.log(8, "AppxControlUtils.storeText() " + cell + " [" + text + "]");
        int p = 0;
        for (int r = 0; r < cell.height; r++) {
            int row = root.y + cell.y + r;
            if (row < 0 || row >= doc.screen.length)
                break;
            for (int c = 0; c < cell.width; c++, p++) {
                int col = root.x + cell.x + c;
                if (col >= 0 && col < doc.screen[row].length)
                    doc.screen[row][col] = (byte) (p < text.length() ? text.charAt(p) : ' ');
            }
        }
    }
}
