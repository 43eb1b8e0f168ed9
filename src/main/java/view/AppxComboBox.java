/*
 * Shows a field's token values in a drop-down list and feeds the user's choice back to the box as
 * APPX text. setTokenKey refills the list from CharView.document, and setAppxText selects a value,
 * adding it when it is missing. Both raise settingText so that itemStateChanged does not count
 * their own selections as user changes. The touched flag also feeds AppxControlUtils' shared
 * count, which lets storeFields write changed controls into the Document's screen before a pressed
 * key is passed on. Location and size are cell bounds times the Display's character size, plus a
 * pixel offset.
 */
package view;

import debug.AppxDebug;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * A token field as a drop-down list of the token's values, fetched through
 * the Document's token cache. A field that may be null gets a blank entry.
 */
public class AppxComboBox extends JComboBox implements AppxControl, AppxControlItem,
        KeyListener, ItemListener, FocusListener
{
    /** The drop-down list: as wide as its longest value, even when the field is narrower. */
    static class AppxComboPopup extends BasicComboPopup
    {
        final AppxComboBox owner;

        AppxComboPopup(AppxComboBox owner, JComboBox combo)
        {
            super(combo);
            this.owner = owner;
        }

        protected Rectangle computePopupBounds(int px, int py, int pw, int ph)
        {
            // The list's preferred width plus the vertical scroll bar plus 4 pixels; Math.max
            // keeps at least the field's own width, so pw 80, list 120 and bar 15 give 139.
            int w = list.getPreferredSize().width + scroller.getVerticalScrollBar().getPreferredSize().width + 4;
            return super.computePopupBounds(px, py, Math.max(pw, w), ph);
        }
    }

    /**
     * While null, keyPressed and keyReleased treat the list as closed and pass the keys on to the
     * view.
     */
    AppxComboPopup pop = null;

    private Display parent;
    private Rectangle bounds;
    /**
     * A pixel adjustment added to the cell-based location and size; setOffset never leaves it
     * null.
     */
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;
    private boolean nullOk = false;
    /**
     * Raised while the code itself changes the items or the selection, so those changes do not
     * mark the field touched.
     */
    private boolean settingText = false;
    /**
     * Extra cells added to the width for the arrow button.
     */
    private int pad;
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    public AppxComboBox(Display disp, int x, int y, int width, int height, boolean dbcs, int pad)
    {
        super();
        parent = disp;
        this.pad = pad;
        bounds = new Rectangle(x, y, width, height);
        setUI(new AppxComboBoxUI(this));
        setMaximumRowCount(10);
        addItemListener(this);
        addKeyListener(this);
        // An editable combo's keys reach its editor component, not the combo, so both need the
        // listener.
        getEditor().getEditorComponent().addKeyListener(this);
        addFocusListener(this);
        addMouseMotionListener(CharView.view);
    }

    public void setNullOk(boolean ok) { nullOk = ok; }

    /** Fills the list with the values of the token. */
    public void setTokenKey(String ap, String ver, String id, String sig, int group)
    {
        // Removing and adding items fires selection events; the guard keeps them from counting as
        // edits.
        settingText = true;
        removeAllItems();
        // A blank first entry lets the user choose no value.
        if (nullOk)
            addItem("");
        Object[] values = CharView.document.getTokenElementsArray(ap, ver, id, sig, group);
        AppxDebug.log(AppxDebug.TYPE_TOKEN_SCAN_LIST, "AppxComboBox.setTokenKey() " + ap + " " + id + " values=" + (values == null ? 0 : values.length));
        for (int i = 0; values != null && i < values.length; i++)
            addItem(values[i].toString());
        settingText = false;
    }

    //-----------------------------------------------------------------||
    // value
    //-----------------------------------------------------------------||
    public String getAppxText()
    {
        // When editable, the typed text is in the editor and may not be a list item.
        Object item = isEditable() ? getEditor().getItem() : getSelectedItem();
        return item == null ? "" : item.toString();
    }

    /** Selects the value; one that is not in the list is added to it. */
    public void setAppxText(String text)
    {
        String value = (text == null) ? "" : text.trim();
        settingText = true;
        int found = -1;
        for (int i = 0; i < getItemCount() && found < 0; i++) {
            // Comparison is on trimmed text, so " A " matches an item "A".
            if (getItemAt(i).toString().trim().equals(value))
                found = i;
        }
        // An empty value that is not found leaves found at -1, and setSelectedIndex(-1) clears the
        // selection.
        if (found < 0 && value.length() > 0) {
            insertItemAt(value, 0);
            found = 0;
        }
        setSelectedIndex(found);
        settingText = false;
    }

    public void itemStateChanged(ItemEvent e)
    {
        // A change of selection fires a DESELECTED and a SELECTED event; only the second counts.
        if (!settingText && e.getStateChange() == ItemEvent.SELECTED)
            setTouched(true);
    }

    //-----------------------------------------------------------------||
    // keys and focus: while the list is open its keys are its own
    //-----------------------------------------------------------------||
    public void keyPressed(KeyEvent e)
    {
        // While the list is open, arrows and Enter stay with it for moving through the list
        // instead of going to the view.
        if (pop == null || !pop.isVisible())
            AppxControlUtils.keyPressed(e, parent);
    }

    public void keyReleased(KeyEvent e)
    {
        if (pop == null || !pop.isVisible())
            AppxControlUtils.keyReleased(e, parent);
    }

    public void keyTyped(KeyEvent e)
    {
        // Only an editable combo marks itself touched on a typed key.
        if (AppxControlUtils.keyTyped(e, parent) && isEditable())
            setTouched(true);
    }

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
        // The shared count changes only on a real change, so each control counts once: false to
        // true adds 1 and true to false takes 1 off.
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
        // For example, cell x 10, character width 8 and offset x 2 give pixel x 82.
        return new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y);
    }

    /** The field's cells and the room after it (pad) for the arrow. */
    public Dimension getPreferredSize()
    {
        // For example, width 10, pad 2 and character width 8 give 96 pixels before the offset.
        return new Dimension((bounds.width + pad) * parent.charWidth() + offset.width,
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

    public void setMargin(Insets insets) { AppxControlUtils.setMargin(this, insets); }

    public void setFontSize(int s) {}

    //-----------------------------------------------------------------||
    // AppxControlItem
    //-----------------------------------------------------------------||
    public int getTabable() { return appxControlItemObj.getTabable(parent); }

    public void setTabable(int tab) { appxControlItemObj.setTabable(tab); }

    public void setTabable(boolean tab) { appxControlItemObj.setTabable(tab); }

    public boolean isFocusTraversable()
    {
        // Field initializers run after super(), so during JComboBox's constructor the item object
        // is still null.
        if (appxControlItemObj == null)    // asked while the Swing constructor runs
            return super.isFocusTraversable();
        return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false);
    }

    public void paintImmediately(int x, int y, int w, int h)
    {
        // While the screen is locked, immediate painting is skipped.
        if (!parent.isScreenLocked())
            super.paintImmediately(x, y, w, h);
    }
}
