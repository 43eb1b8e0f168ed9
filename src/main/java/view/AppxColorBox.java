/*
 * Shows a colour field as a button painted in its colour and lets the user pick a new one.
 * setAppxText names the colour and looks it up through the view. A click opens the Swing colour
 * chooser, writes the pick back as "#RRGGBB" text and marks the control touched. Keys go to
 * AppxControlUtils with the Display, and a gained focus records the control as the view's current
 * component. Cell bounds, a pixel offset and a pad after the field decide where it sits and how
 * wide it is.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A colour field on a box: a swatch in the field's colour showing the
 * colour's name ("#RRGGBB" or a colour the CharView knows). A click opens
 * the colour chooser; the colour chosen becomes the field's text and marks
 * the field touched, so that it goes into the Document's screen before the
 * next option is sent.
 */
public class AppxColorBox extends JButton implements AppxControl, AppxControlItem,
        ActionListener, KeyListener, FocusListener
{
    private Display parent;
    private Rectangle bounds;
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;
    /**
     * Extra cells of room after the field, added only to the width.
     */
    private int pad;
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    public AppxColorBox(Display disp, int x, int y, int width, int height, boolean dbcs, int pad)
    {
        super();
        parent = disp;
        this.pad = pad;
        bounds = new Rectangle(x, y, width, height);
        setMargin(new Insets(0, 0, 0, 0));
        setOpaque(true);
        addActionListener(this);
        addKeyListener(this);
        addFocusListener(this);
        addMouseMotionListener(CharView.view);
    }

    /** The swatch shows the colour with its name in black or white, whichever reads. */
    public void setBackground(Color c)
    {
        super.setBackground(c);
        if (c != null)
            setForeground((c.getRed() * 3 + c.getGreen() * 6 + c.getBlue()) / 10 < 128 ? Color.white : Color.black);
    }

    public void actionPerformed(ActionEvent e)
    {
        Color c = JColorChooser.showDialog(this, getToolTipText() == null ? "Color" : getToolTipText(),
                getBackground());
        // A cancelled chooser returns null and leaves text, colour and the touched flag as they
        // were.
        if (c == null)
            return;
        // Or-ing in 0x1000000 forces seven hex digits, so dropping the first keeps leading zeros:
        // RGB (0, 0x12, 0xAB) becomes "10012ab", then "#0012AB".
        setText("#" + Integer.toHexString(0x1000000 | (c.getRGB() & 0xFFFFFF)).substring(1).toUpperCase());
        setBackground(c);
        setTouched(true);
    }

    //-----------------------------------------------------------------||
    // value
    //-----------------------------------------------------------------||
    public String getAppxText() { return getText(); }

    public void setAppxText(String text)
    {
        String name = (text == null) ? "" : text.trim();
        setText(name);
        // An empty name skips the lookup, and a null lookup result leaves the old background, so
        // the swatch keeps its last colour.
        Color c = (name.length() == 0) ? null : parent.getView().xlateColor(name);
        if (c != null)
            setBackground(c);
    }

    //-----------------------------------------------------------------||
    // keys and focus
    //-----------------------------------------------------------------||
    public void keyPressed(KeyEvent e) { AppxControlUtils.keyPressed(e, parent); }

    public void keyReleased(KeyEvent e) { AppxControlUtils.keyReleased(e, parent); }

    public void keyTyped(KeyEvent e) { AppxControlUtils.keyTyped(e, parent); }

    public void focusGained(FocusEvent e)
    {
        AppxControlUtils.focusGained(parent);
        parent.getView().currentComponent = this;
        if (!parent.isScreenLocked())
            parent.getView().putCursor(bounds.x, bounds.y);
    }

    public void focusLost(FocusEvent e)
    {
        parent.getView().currentComponent = null;
    }

    //-----------------------------------------------------------------||
    // AppxControl
    //-----------------------------------------------------------------||
    public void addScanButton(boolean add) {}

    public boolean containsCell(int x, int y) { return bounds.contains(new Point(x, y)); }

    public boolean isTouched() { return touched; }

    public void setTouched(boolean t)
    {
        // AppxControlUtils hears only real changes, not a repeat of the same value.
        if (touched != t)
            AppxControlUtils.setTouched(t);
        touched = t;
    }

    /**
     * Returns the live rectangle, so setCellSize changes what earlier callers hold, while
     * setCellBounds swaps in a new one.
     */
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

    /** The field's cells and the room after it (pad). */
    public Dimension getPreferredSize()
    {
        // For example, 7 cells with a pad of 2 at 8 pixels a cell and no offset give 72 pixels.
        return new Dimension((bounds.width + pad) * parent.charWidth() + offset.width,
                bounds.height * parent.charHeight() + offset.height);
    }

    public Rectangle getOffset() { return offset; }

    /**
     * Keeps the given rectangle itself, so setOffsetLocation later writes into it; null resets to
     * a zero offset.
     */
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
        return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false);
    }

    public void paintImmediately(int x, int y, int w, int h)
    {
        // parent is null until the constructor assigns it, and after that painting is skipped
        // while the Display locks its screen.
        if (parent == null || !parent.isScreenLocked())
            super.paintImmediately(x, y, w, h);
    }
}
