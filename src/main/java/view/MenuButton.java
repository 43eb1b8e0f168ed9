/*
 * Gives one JButton the cell-based placing, touched state and tab handling that Display expects of
 * its controls. A button can be reused: initControl resets it and binds it to a Display, and
 * updateOptions then copies text, icons, colours, border, option and placement from a cached
 * button. Its pixel place is its cells times the Display's character size plus a pixel offset, so
 * initControl must have set the Display before the button is laid out.
 */
package view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
 * A button on a box (a server button or one made from an option on the
 * screen): its action command is the option; a click first puts the edits of
 * the box into the screen, then its listener (the CharView) sends the option.
 */
public class MenuButton extends JButton implements AppxControl, AppxControlItem, AppxControlCache
{
    Display parent;
    private Rectangle bounds = new Rectangle(0, 0, 1, 1);
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;
    private boolean defaultButton = false;
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    public MenuButton()
    {
        super();
        setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * Clears what a previous use left behind, including a fresh offset and tab state, so a reused
     * button carries nothing from its last screen.
     */
    public void initControl(Display disp, int x, int y, int width, int height, boolean dbcs)
    {
        parent = disp;
        bounds = new Rectangle(x, y, width, height);
        offset = new Rectangle(0, 0, 0, 0);
        defaultButton = false;
        movable = false;
        appxControlItemObj = new AppxControlItemObj();
        setText("");
        setIcon(null);
        setActionCommand(null);
        setToolTipText(null);
        setMnemonic(0);
        setEnabled(true);
        setTouched(false);
    }

    public void updateOptions(AppxControlCache cachedOptions)
    {
        // The cache must hold a MenuButton; any other AppxControlCache fails this cast.
        MenuButton op = (MenuButton) cachedOptions;
        setActionCommand(op.getActionCommand());
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setIcon(op.getIcon());
        setDisabledIcon(op.getDisabledIcon());
        setRolloverIcon(op.getRolloverIcon());
        setPressedIcon(op.getPressedIcon());
        setText(op.getText());
        setBorder(op.getBorder());
        setBorderPainted(op.isBorderPainted());
        setEnabled(op.isEnabled());
        setMnemonic(op.getMnemonic());
        setDefaultButton(op.isDefaultButton());
        // setOffset keeps the cached button's rectangle itself, so both buttons then share one
        // offset until initControl gives this one a new rectangle.
        setOffset(op.getOffset());
        setMovable(op.isMovable());
    }

    /** The edits of the box go into the screen before the option is sent. */
    protected void fireActionPerformed(ActionEvent e)
    {
        // Runs before the listeners, so the CharView sends the option against a screen that
        // already holds the box's edits.
        AppxControlUtils.storeFields(parent);
        super.fireActionPerformed(e);
    }

    public boolean isDefaultButton() { return defaultButton; }

    public void setDefaultButton(boolean b) { defaultButton = b; }

    //-----------------------------------------------------------------||
    // AppxControl
    //-----------------------------------------------------------------||
    public void addScanButton(boolean add) {}

    public boolean containsCell(int x, int y) { return bounds.contains(new Point(x, y)); }

    public String getAppxText() { return getText(); }

    public void setAppxText(String text) { setText(text); }

    public boolean isTouched() { return touched; }

    public void setTouched(boolean t)
    {
        // AppxControlUtils hears only of changes, not of repeated calls with the same state.
        if (touched != t)
            AppxControlUtils.setTouched(t);
        touched = t;
    }

    public Rectangle getCellBounds() { return bounds; }

    public void setCellBounds(int x, int y, int width, int height)
    {
        bounds = new Rectangle(x, y, width, height);
    }

    /**
     * Changes the rectangle in place and keeps x and y, so anyone holding the result of
     * getCellBounds sees the new size.
     */
    public void setCellSize(int width, int height)
    {
        bounds.width = width;
        bounds.height = height;
    }

    /**
     * E.g. cells (2,3), 8 by 16 pixel characters and an offset x of 4 give the point (20,48).
     */
    public Point getLocation()
    {
        return new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(bounds.width * parent.charWidth() + offset.width,
                bounds.height * parent.charHeight() + offset.height);
    }

    public Rectangle getOffset() { return offset; }

    /**
     * Null means no offset, stored as an empty rectangle so getLocation and getPreferredSize need
     * no null test.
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
        // A disabled button is never traversable; otherwise the item object decides from its tab
        // setting, given Swing's own answer.
        return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false);
    }

    public void paintImmediately(int x, int y, int w, int h)
    {
        // With no Display yet it paints as usual; while the Display's screen is locked the
        // immediate paint is dropped.
        if (parent == null || !parent.isScreenLocked())
            super.paintImmediately(x, y, w, h);
    }
}
