/*
 * Gives a box a reusable text field. The constructor wires the length filter, the document
 * listener and the key and focus listeners once; initControl readies the field for each placement,
 * and updateOptions copies the look of a cached field. Text set by the program goes through
 * setAppxText, which hides its changes from edit handling, while typing and deleting reach
 * AppxControlUtils.edited with the length limit. Keys and focus go to AppxControlUtils with the
 * Display and the cell bounds, and location and size come from the cells times the Display's
 * character size plus a pixel offset.
 */
package view;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

/**
 * A text field on a box. What the user types is kept to the field's length,
 * upper-cased or held to numbers as the field's cells ask, and marks the
 * field touched, so that its text goes into the Document's screen before the
 * next option is sent.
 */
public class AppxField extends JTextField implements AppxControl, AppxControlItem, AppxControlCache,
        KeyListener, FocusListener, DocumentListener
{
    private Display parent;
    /**
     * Replaced by initControl and setCellBounds; setCellSize resizes it in place.
     */
    private Rectangle bounds = new Rectangle(0, 0, 1, 1);
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;
    /**
     * True only inside setAppxText, so document events caused by the program are not treated as
     * user edits.
     */
    private boolean settingText = false;
    private AppxControlUtils.MaxLenFilter filter = new AppxControlUtils.MaxLenFilter();
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    public AppxField()
    {
        super();
        ((AbstractDocument) getDocument()).setDocumentFilter(filter);
        getDocument().addDocumentListener(this);
        addKeyListener(this);
        addFocusListener(this);
        addMouseMotionListener(CharView.view);
    }

    public void initControl(Display disp, int x, int y, int width, int height, boolean dbcs)
    {
        parent = disp;
        bounds = new Rectangle(x, y, width, height);
        // Every per-placement setting is reset, because a reused field may come back carrying a
        // previous box's state.
        offset = new Rectangle(0, 0, 0, 0);
        movable = false;
        filter.maxLen = 0;
        appxControlItemObj = new AppxControlItemObj();
        // Text is cleared before the touched flag is reset, and through setAppxText, so the
        // clearing does not count as an edit.
        setAppxText("");
        setToolTipText(null);
        setEnabled(true);
        setTouched(false);
    }

    public void updateOptions(AppxControlCache cachedOptions)
    {
        // The argument must be an AppxField, or the cast throws ClassCastException.
        AppxField op = (AppxField) cachedOptions;
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setBorder(op.getBorder());
        setMargin(op.getMargin());
        setEnabled(op.isEnabled());
        setOpaque(op.isOpaque());
        setHorizontalAlignment(op.getHorizontalAlignment());
        // setOffset keeps the cached field's rectangle itself, so both fields refer to the same
        // offset object.
        setOffset(op.getOffset());
        setMovable(op.isMovable());
    }

    /** The longest text the field takes; 0 for no limit. */
    public void setMaxLen(int len) { filter.maxLen = len; }

    //-----------------------------------------------------------------||
    // value
    //-----------------------------------------------------------------||
    public String getAppxText() { return getText(); }

    public void setAppxText(String text)
    {
        settingText = true;
        setText(text);
        // Puts the caret at the start so a long value shows from its first character.
        setCaretPosition(0);
        settingText = false;
    }

    public void insertUpdate(DocumentEvent e) { edited(); }

    public void removeUpdate(DocumentEvent e) { edited(); }

    /**
     * Attribute changes leave the text alone and are ignored.
     */
    public void changedUpdate(DocumentEvent e) {}

    private void edited()
    {
        // Only user changes reach AppxControlUtils.edited, with the limit from setMaxLen (0 when
        // none).
        if (!settingText)
            AppxControlUtils.edited(this, filter.maxLen);
    }

    //-----------------------------------------------------------------||
    // keys and focus
    //-----------------------------------------------------------------||
    public void keyPressed(KeyEvent e) { AppxControlUtils.keyPressed(e, parent); }

    public void keyReleased(KeyEvent e) { AppxControlUtils.keyReleased(e, parent); }

    /** Upper case and numbers only, as the field's first cell says. */
    public void keyTyped(KeyEvent e) { AppxControlUtils.keyTyped(e, parent, bounds); }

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
        // Only a change of state is reported to AppxControlUtils.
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
        bounds.width = width;
        bounds.height = height;
    }

    public Point getLocation()
    {
        return new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y);
    }

    public Dimension getPreferredSize()
    {
        // Example: 10 cells by 1 at 8 by 16 pixels with no offset give 80 by 16 pixels.
        return new Dimension(bounds.width * parent.charWidth() + offset.width,
                bounds.height * parent.charHeight() + offset.height);
    }

    public Rectangle getOffset() { return offset; }

    public void setOffset(Rectangle r) { offset = (r == null) ? new Rectangle(0, 0, 0, 0) : r; }

    public void setOffsetLocation(int x, int y)
    {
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
        // A disabled field or one set not tabable is skipped by focus traversal; an unset tab
        // state leaves the Swing answer as it is.
        return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false);
    }

    public void paintImmediately(int x, int y, int w, int h)
    {
        // parent is null until initControl runs, so an unplaced field paints normally; once
        // placed, painting waits while the screen is locked.
        if (parent == null || !parent.isScreenLocked())
            super.paintImmediately(x, y, w, h);
    }
}
