package view;

import comm.msg.MFld;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * A field whose cells mix the user's characters with fixed ones, such as a
 * date "MM/DD/YY". Its mask has a 'C' for each cell the user types into and
 * a backslash and the character for each fixed cell. The text (fixed
 * characters included) fills the field's cells; an edit marks the field
 * touched, so that it goes into the Document's screen before the next
 * option is sent. A date field keeps its raw date and its field, and the
 * date chooser button after it.
 */
public class AppxFormatField extends JFormattedTextField implements AppxControl, AppxControlItem,
        KeyListener, FocusListener, DocumentListener
{
    private Display parent;
    private Rectangle bounds;
    /**
     * Pixel amounts added to the position and size worked out from the cells.
     */
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;
    /**
     * True while the program sets the text, so the document events that causes are not taken as
     * edits.
     */
    private boolean settingText = false;
    private String mask = null;          // one entry per cell: 'C' or the fixed character
    private String shown = "";           // the text as last set, before the user's edits
    private byte[] rawDate = null;
    private MFld fld = null;
    private AppxButton scanButton = null;
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    public AppxFormatField(Display disp, int x, int y, int width, int height, boolean dbcs)
    {
        super();
        parent = disp;
        bounds = new Rectangle(x, y, width, height);
        getDocument().addDocumentListener(this);
        addKeyListener(this);
        addFocusListener(this);
        // The view follows mouse moves over the control.
        addMouseMotionListener(CharView.view);
    }

    /** The APPX mask ("CC\/CC\/CC") as a MaskFormatter's: any character, or the quoted fixed one. */
    public void setMask(String appxMask)
    {
        StringBuffer cells = new StringBuffer();
        StringBuffer fmt = new StringBuffer();
        for (int i = 0; i < appxMask.length(); i++) {
            char ch = appxMask.charAt(i);
            // A backslash makes the next character a fixed cell; a backslash at the very end is an
            // ordinary user cell.
            if (ch == '\\' && i + 1 < appxMask.length()) {
                ch = appxMask.charAt(++i);
                cells.append(ch);
                // These characters have meaning to MaskFormatter; a quote before one makes it
                // literal.
                if ("#'ULA?*H".indexOf(ch) >= 0)
                    fmt.append('\'');
                fmt.append(ch);
            } else {
                cells.append('C');
                fmt.append('*');
            }
        }
        mask = cells.toString();
        try {
            MaskFormatter formatter = new MaskFormatter(fmt.toString());
            // Empty user cells show as spaces, the same padding setAppxText uses.
            formatter.setPlaceholderCharacter(' ');
            // The value carries the fixed characters, as setAppxText builds it and getText returns
            // it.
            formatter.setValueContainsLiteralCharacters(true);
            // Installing the formatter puts the text in again; settingText keeps that from
            // counting as an edit.
            settingText = true;
            setFormatterFactory(new DefaultFormatterFactory(formatter));
            settingText = false;
        } catch (ParseException e) {
            // The mask is already set, so setAppxText still places the fixed characters without a
            // formatter.
            System.err.println("AppxFormatField.setMask(" + appxMask + ") " + e);
        }
    }

    public void setRawDate(byte[] date) { rawDate = date; }

    public void setFld(MFld field) { fld = field; }

    /** The date chooser button after the field is shown and enabled with it. */
    public void setScanButton(AppxButton button)
    {
        scanButton = button;
        // The button takes the field's present enabled state at once.
        scanButton.setEnabled(isEnabled());
    }

    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        if (scanButton != null)
            scanButton.setEnabled(b);
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
        if (scanButton != null)
            scanButton.setVisible(b);
    }

    //-----------------------------------------------------------------||
    // value
    //-----------------------------------------------------------------||
    public String getAppxText() { return getText(); }

    /** The text cell by cell: the fixed cells keep the mask's characters. */
    public void setAppxText(String text)
    {
        // Null is an empty text: every user cell becomes a space.
        if (text == null)
            text = "";
        settingText = true;
        if (mask == null) {
            setText(text);
        } else {
            StringBuffer value = new StringBuffer();
            // The text is read cell for cell, fixed cells included: with mask "CC/CC/CC",
            // "12/31/99" stays as it is, but "123199" becomes "12/19/  ".
            for (int i = 0; i < mask.length(); i++) {
                if (mask.charAt(i) != 'C')
                    value.append(mask.charAt(i));
                else
                    value.append(i < text.length() ? text.charAt(i) : ' ');
            }
            setValue(value.toString());
        }
        setCaretPosition(0);
        // shown is taken after the formatter has set the text, so later edits are compared with
        // what it made.
        shown = getText();
        settingText = false;
    }

    public void insertUpdate(DocumentEvent e) { edited(); }

    /**
     * With a mask, a remove is followed by the insert of the new cells, and the insert makes the
     * check.
     */
    public void removeUpdate(DocumentEvent e) { if (mask == null) edited(); }

    public void changedUpdate(DocumentEvent e) {}

    /**
     * The formatter puts the text in again on each focus change, and an edit
     * of the mask replaces cells: a text that differs once inserted is an edit.
     */
    private void edited()
    {
        // A text equal to shown leaves the flag as it is; it is never cleared here.
        if (!settingText && !getText().equals(shown))
            setTouched(true);
    }

    //-----------------------------------------------------------------||
    // keys and focus
    //-----------------------------------------------------------------||
    public void keyPressed(KeyEvent e) { AppxControlUtils.keyPressed(e, parent); }

    public void keyReleased(KeyEvent e) { AppxControlUtils.keyReleased(e, parent); }

    /**
     * No upper-case or number rule is applied to typed keys here.
     */
    public void keyTyped(KeyEvent e) { AppxControlUtils.keyTyped(e, parent); }

    public void focusGained(FocusEvent e) { AppxControlUtils.focusGained(parent, this, bounds); }

    public void focusLost(FocusEvent e) { AppxControlUtils.focusLost(parent); }

    //-----------------------------------------------------------------||
    // AppxControl
    //-----------------------------------------------------------------||
    public void addScanButton(boolean add) {}

    public boolean containsCell(int x, int y) { return bounds.contains(new Point(x, y)); }

    public boolean isTouched() { return touched; }

    public void setTouched(boolean t)
    {
        // Only a change is counted, so the shared count stays equal to the touched controls.
        if (touched != t)
            AppxControlUtils.setTouched(t);
        touched = t;
    }

    public Rectangle getCellBounds() { return bounds; }

    public void setCellBounds(int x, int y, int width, int height)
    {
        bounds = new Rectangle(x, y, width, height);
    }

    public void setCellSize(int width, int height)
    {
        // The Rectangle is changed in place; callers holding getCellBounds() see the new size.
        bounds.width = width;
        bounds.height = height;
    }

    public Point getLocation()
    {
        // Cell (10, 2) with 8x16 characters and offset (3, 0) is at (83, 32).
        return new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(bounds.width * parent.charWidth() + offset.width,
                bounds.height * parent.charHeight() + offset.height);
    }

    public Rectangle getOffset() { return offset; }

    /**
     * A null offset becomes zero, so the size and position sums never meet null.
     */
    public void setOffset(Rectangle r) { offset = (r == null) ? new Rectangle(0, 0, 0, 0) : r; }

    public void setOffsetLocation(int x, int y)
    {
        // Changes the Rectangle given to setOffset itself, not a copy.
        offset.x = x;
        offset.y = y;
    }

    public boolean isMovable() { return movable; }

    public void setMovable(boolean b) { movable = b; }

    public void setFontSize(int s) {}

    //-----------------------------------------------------------------||
    // AppxControlItem
    //-----------------------------------------------------------------||
    public int getTabable() { return appxControlItemObj.getTabable(parent); }

    public void setTabable(int tab) { appxControlItemObj.setTabable(tab); }

    public void setTabable(boolean tab) { appxControlItemObj.setTabable(tab); }

    public boolean isFocusTraversable()
    {
        if (appxControlItemObj == null)    // asked while the Swing constructor runs
            return super.isFocusTraversable();
        // A disabled field is never in the tab order.
        return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false);
    }

    public void paintImmediately(int x, int y, int w, int h)
    {
        // While the screen is locked, immediate paints are dropped; ordinary repaints are still
        // queued.
        if (parent == null || !parent.isScreenLocked())
            super.paintImmediately(x, y, w, h);
    }
}
