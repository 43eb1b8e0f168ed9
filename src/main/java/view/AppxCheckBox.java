/*
 * A check box that shows a logic field as the language's Yes or No letter, or as a blank null when
 * the field allows one. Display sets it up through initControl, which resets every per-field
 * state, and updateOptions copies settings from a cached control of the same class. Values pass
 * through setAppxText and getAppxText, and the settingText flag keeps those code-driven changes
 * from counting as user edits in itemStateChanged. Bounds are in character cells, turned into
 * pixels by the parent's character size plus a pixel offset.
 */
package view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.FocusManager;
import javax.swing.JCheckBox;

/**
 * A logic field as a check box: the Yes or No of the language in use,
 * or blank while a field that may be null has not been set.
 */
public class AppxCheckBox extends JCheckBox implements AppxControl, AppxControlItem, AppxControlCache,
        KeyListener, ItemListener, FocusListener
{
    private Display parent;
    private Rectangle bounds = new Rectangle(0, 0, 1, 1);
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;
    private boolean nullOk = false;
    /**
     * True while a blank value is shown; any user change clears it.
     */
    private boolean isNull = false;
    /**
     * True only while the code itself changes the selection, so itemStateChanged ignores the item
     * event this fires.
     */
    private boolean settingText = false;
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    public AppxCheckBox()
    {
        super();
        setMargin(new Insets(0, 0, 0, 0));
        setBorderPainted(false);
        addKeyListener(this);
        addItemListener(this);
        addFocusListener(this);
        addMouseMotionListener(CharView.view);
    }

    public void initControl(Display disp, int x, int y, int width, int height, boolean dbcs)
    {
        parent = disp;
        bounds = new Rectangle(x, y, width, height);
        offset = new Rectangle(0, 0, 0, 0);
        movable = false;
        nullOk = false;
        isNull = false;
        appxControlItemObj = new AppxControlItemObj();
        // setSelected fires itemStateChanged, so the flag keeps this reset from marking the box
        // touched or buffering an event.
        settingText = true;
        setSelected(false);
        settingText = false;
        setText("");
        setActionCommand("");
        setToolTipText(null);
        setTouched(false);
    }

    public void updateOptions(AppxControlCache cachedOptions)
    {
        // The cache must be an AppxCheckBox; any other AppxControlCache throws ClassCastException
        // here.
        AppxCheckBox op = (AppxCheckBox) cachedOptions;
        setActionCommand(op.getActionCommand());
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setText(op.getText());
        setEnabled(op.isEnabled());
        setOpaque(op.isOpaque());
        setNullOk(op.nullOk);
        setOffset(op.getOffset());
        setMovable(op.isMovable());
    }

    public void setNullOk(boolean ok) { nullOk = ok; }

    //-----------------------------------------------------------------||
    // value
    //-----------------------------------------------------------------||
    private char yes() { return CharView.document.langId.ucsYes; }

    private char no() { return CharView.document.langId.ucsNo; }

    public String getAppxText()
    {
        // A single blank is returned while null, so the field goes back unset rather than as No.
        if (isNull)
            return " ";
        return String.valueOf(isSelected() ? yes() : no());
    }

    public void setAppxText(String text)
    {
        settingText = true;
        // Blank means null only when nullOk is set; for example " " with nullOk false leaves
        // isNull false and the box unselected, so getAppxText returns the No letter.
        isNull = nullOk && (text == null || text.trim().length() == 0);
        // Only the first character counts, compared in upper case with ucsYes; with ucsYes 'Y',
        // "y" and "yes" select the box, while null and "" clear it.
        setSelected(text != null && text.length() > 0 && Character.toUpperCase(text.charAt(0)) == yes());
        settingText = false;
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (settingText)
            return;
        isNull = false;
        setTouched(true);
        // Only a box with a non-empty action command buffers an event for the view.
        if (getActionCommand() != null && getActionCommand().length() > 0) {
            parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                    getActionCommand(), 0));
        }
    }

    //-----------------------------------------------------------------||
    // keys and focus
    //-----------------------------------------------------------------||
    public void keyPressed(KeyEvent e) { AppxControlUtils.keyPressed(e, parent); }

    public void keyReleased(KeyEvent e) { AppxControlUtils.keyReleased(e, parent); }

    public void keyTyped(KeyEvent e)
    {
        if (!AppxControlUtils.keyTyped(e, parent))
            return;
        // The key character is cut to its low byte before the view tests it against the Yes and No
        // letters.
        boolean yes = parent.getView().isLogYes((byte) e.getKeyChar());
        if (yes || parent.getView().isLogNo((byte) e.getKeyChar())) {
            // When the box already holds the wanted state, setSelected fires no item event, so
            // itemStateChanged is called directly to clear the null state and mark the box
            // touched.
            if (isSelected() != yes)
                setSelected(yes);
            else
                itemStateChanged(null);
            // After a Yes or No key, focus moves to the next control, through the typeout variant
            // when AppxFocusManager is installed.
            FocusManager focusManager = FocusManager.getCurrentManager();
            if (focusManager instanceof AppxFocusManager)
                ((AppxFocusManager) focusManager).focusNextComponentTypeout(this);
            else
                focusManager.focusNextComponent(this);
            // Consumed so the letter goes no further once it has set the value.
            e.consume();
        }
    }

    public void focusGained(FocusEvent e)
    {
        AppxControlUtils.focusGained(parent);
        parent.getView().currentComponent = this;
        // While the screen is locked, the cursor is left where it is.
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
        // AppxControlUtils.setTouched is called only when the state actually changes.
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

    /** A lone box without a label sits in its cell like the toggle button's. */
    public Point getLocation()
    {
        // A 1x1 box with no label sits lower by the view's charDescent plus 2 pixels, and
        // getPreferredSize gives it a fixed 13x13 pixels.
        if (bounds.width == 1 && bounds.height == 1 && (getText() == null || getText().length() == 0))
            return new Point(bounds.x * parent.charWidth() + offset.x,
                    bounds.y * parent.charHeight() + parent.getView().charDescent + offset.y + 2);
        return new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y);
    }

    public Dimension getPreferredSize()
    {
        if (bounds.width == 1 && bounds.height == 1 && (getText() == null || getText().length() == 0))
            return new Dimension(13, 13);
        // For example, 5x1 cells with 8x16 pixel characters and a zero offset give 40x16 pixels.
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
        // The JCheckBox constructor can call this before the field initializers run, when
        // appxControlItemObj is still null.
        if (appxControlItemObj == null)    // asked while the Swing constructor runs
            return super.isFocusTraversable();
        // A disabled box passes false, so the item object gets no traversal from Swing.
        return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false);
    }

    public void paintImmediately(int x, int y, int w, int h)
    {
        // Painting is skipped while the parent's screen is locked; before initControl sets a
        // parent, it paints as usual.
        if (parent == null || !parent.isScreenLocked())
            super.paintImmediately(x, y, w, h);
    }
}
