package view;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * The focus, key, margin and change handling the controls share.
 */
public final class AppxControlUtils
{
    // number of controls holding changes the user made
    private static int touchedCount = 0;

    /**
     * Only static members: never instantiated.
     */
    private AppxControlUtils()
    {
    }

    /** A control of the box took the focus: the box's own cursor is hidden. */
    public static void focusGained(Display parent)
    {
        // The box's cursor is hidden and repainted at once, so it never shows next to the
        // control's caret.
        parent.putCursor(false);
        parent.repaint();
    }

    /** The text control takes the focus: it is the view's current component, the cursor on its first cell, its text selected when autoSelect is on. */
    public static void focusGained(Display parent, Component c, Rectangle bounds)
    {
        focusGained(parent);
        parent.getView().currentComponent = c;
        if (!parent.isScreenLocked())
            parent.getView().putCursor(bounds.x, bounds.y);
        if (Globals.getOptionValueBoolean("autoSelect")) {
            final JTextComponent text = (c instanceof AppxScrolledText) ? ((AppxScrolledText) c).text : (JTextComponent) c;
            SwingUtilities.invokeLater(new Runnable() {   // after a formatted field has set its text again
                public void run() { text.selectAll(); }
            });
        }
    }

    public static void focusLost(Display parent)
    {
        // Clears the current component only; the box cursor hidden on focusGained is not put back
        // here.
        parent.getView().currentComponent = null;
    }

    /** Function keys are the main window's: the edits go to the screen first. */
    public static void keyPressed(KeyEvent e, Display parent)
    {
        // Order matters: the edits are written into the screen before the view acts on the key, so
        // an option it sends carries them.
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
        // A key another listener has consumed is not the control's.
        return !e.isConsumed();
    }

    /** A key typed into a text field: upper case and numbers only, as the field's first cell says. */
    public static void keyTyped(KeyEvent e, Display parent, Rectangle bounds)
    {
        if (!keyTyped(e, parent))
            return;
        char ch = e.getKeyChar();
        // Control characters and DEL pass through untouched, so Backspace, Tab and Enter keep
        // working in a number field.
        if (ch < 32 || ch == 127)
            return;
        // Only the field's first cell (bounds.x, bounds.y) is looked at; the attributes of the
        // other cells are never used.
        long attr = parent.getAttributes(bounds.x, bounds.y);
        // A number field takes digits, sign, point, comma and space; anything else beeps and is
        // consumed, so the control never inserts it.
        if ((attr & Document.CHR_NUM) != 0 && !Character.isDigit(ch) && "+-., ".indexOf(ch) < 0) {
            parent.getView().beep();
            e.consume();
        } else if ((attr & Document.CHR_UCS) != 0) {
            e.setKeyChar(Character.toUpperCase(ch));
        }
    }

    /** The margin is kept as an empty border inside the component's own border. */
    public static void setMargin(JComponent c, Insets insets)
    {
        Border b = c.getBorder();
        // An earlier margin is taken off first, so repeated calls replace it rather than nesting
        // empty borders.
        if (b instanceof CompoundBorder && ((CompoundBorder) b).getInsideBorder() instanceof EmptyBorder)
            b = ((CompoundBorder) b).getOutsideBorder();
        // Null insets remove the margin and leave the component's own border.
        if (insets == null)
            c.setBorder(b);
        else
            c.setBorder(BorderFactory.createCompoundBorder(b, new EmptyBorder(insets)));
    }

    public static void setTouched(boolean touched)
    {
        // Controls call this only when their flag changes, so the count is the number of touched
        // controls; the clamp keeps a stray clear from making it negative.
        touchedCount += touched ? 1 : -1;
        if (touchedCount < 0)
            touchedCount = 0;
    }

    /** Writes the text of each changed control of the box into the Document's screen. */
    public static void storeFields(Display parent)
    {
        // A zero count means no control has changes, and the walk over the controls is skipped.
        if (touchedCount == 0 || parent == null || CharView.document == null)
            return;
        Vector controls = parent.getAllSelectableObjects();
        for (int i = 0; i < controls.size(); i++) {
            // Every selectable object of the box must be an AppxControl, or the cast fails.
            AppxControl ctl = (AppxControl) controls.elementAt(i);
            // Touched flags are left set here; only a control's setTouched(false) clears them.
            if (ctl.isTouched())
                storeText(parent, ctl);
        }
    }

    /**
     * The control's text fills its field's cells in the Document's screen,
     * row by row, padded with spaces; a text longer than the cells goes
     * whole to the server as long data, known by the field's row and column
     * (1-based, as the server sent the field). A control that is not on a
     * field (a widget of the box) has no place in the screen.
     */
    private static void storeText(Display parent, AppxControl ctl)
    {
        Document doc = CharView.document;
        Rectangle cell = ctl.getCellBounds();
        Rectangle root = parent.getCellBounds();
        String text = ctl.getAppxText();
        // A column outside the box, or a first cell that is not a defined field, marks a widget:
        // nothing is written.
        if (cell == null || text == null || cell.x < 0 || cell.x >= parent.getColumns() ||
            (parent.getAttributes(cell.x, cell.y) & Document.CHR_ELEM_DEFINED) == 0)
            return;
        AppxDebug.log(AppxDebug.TYPE_TOKEN_SCAN_LIST, "AppxControlUtils.storeText() " + cell + " [" + text + "]");
        // p runs over the cells of all rows, so row r starts at text index r * width; columns off
        // the screen still use up text.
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
        // For example, a field at box cell (4, 0) in a box at (10, 2) goes as row 3, column 15.
        if (text.length() > p)
            doc.addLongData(root.y + cell.y + 1, root.x + cell.x + 1, text);
    }

    //-----------------------------------------------------------------||
    // text fields: the length limit and the user's edits
    //-----------------------------------------------------------------||
    /** Keeps inserted text within the field's length. */
    public static class MaxLenFilter extends DocumentFilter
    {
        int maxLen = 0;    // the longest text the field takes; 0 for no limit

        public void insertString(FilterBypass fb, int offs, String str, AttributeSet a) throws BadLocationException
        {
            // An insert is a replace of nothing, so typing and pasting meet the same limit.
            replace(fb, offs, 0, str, a);
        }

        public void replace(FilterBypass fb, int offs, int len, String str, AttributeSet a) throws BadLocationException
        {
            if (str != null && maxLen > 0) {
                // Room counts what stays after the len replaced characters go: maxLen 8, 6
                // characters, 2 replaced by "ABCDE" gives room 4, so "ABCD" goes in.
                int room = maxLen - (fb.getDocument().getLength() - len);
                // A negative room (text already longer than maxLen) inserts nothing, but the len
                // characters are still removed.
                if (room < str.length())
                    str = str.substring(0, Math.max(room, 0));
            }
            // The bypass writes without calling the filter again.
            fb.replace(offs, len, str, a);
        }
    }

    /** A user's edit: the field is touched; typed full, it moves on when autoTabOut is set. */
    public static void edited(final JTextComponent field, int maxLen)
    {
        ((AppxControl) field).setTouched(true);
        // A text set by the program, or an edit while another control has the focus, never moves
        // the focus.
        if (maxLen > 0 && field.getDocument().getLength() >= maxLen && field.hasFocus()
            && Globals.getOptionValueBoolean("autoTabOut")) {
            // The focus moves after the current edit has completed, not from inside the document
            // notification.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FocusManager fm = FocusManager.getCurrentManager();
                    // AppxFocusManager has its own step for a field typed full; any other manager
                    // moves to the next component.
                    if (fm instanceof AppxFocusManager)
                        ((AppxFocusManager) fm).focusNextComponentTypeout(field);
                    else
                        fm.focusNextComponent(field);
                }
            });
        }
    }
}
