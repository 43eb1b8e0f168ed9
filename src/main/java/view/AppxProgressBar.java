/*
 * Shows a numeric value as a progress bar placed on the display's character grid. Cell bounds
 * become pixels through the display's character size plus an offset. Padding differs slightly when
 * the web look is active or the cell lies inside the scroller. Text in and out is the bar's
 * integer value, so the shared control framework can read and write it like a numeric field. Focus
 * changes update the view's current component, the border and the cursor, and key events go to
 * AppxControlUtils.
 */
package view;

import doc.AppxToolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;

public class AppxProgressBar extends JProgressBar implements AppxControl, AppxControlItem, FocusListener, KeyListener
{
	/**
	 * Position and size in character cells; both constructors set it.
	 */
	Rectangle bounds;
	Display parent;

    private boolean touched = false;
   
    /**
     * Length in cells given at construction, which also becomes the initial cell width.
     */
    private int maxLen;
   
    //-----------------------------------------------------------------||
    // constructor methods
    //-----------------------------------------------------------------||
    public AppxProgressBar (Display disp, int len) { 
        super();
        maxLen = len;

        parent = disp;

        // Starts at cell (0,0), len cells wide and one row high; the five-argument constructor
        // then replaces these bounds.
        setCellBounds(0, 0, len, 1);

        addFocusListener(this);
        addKeyListener(this);

        // Mouse presses go to a dedicated listener, while motion goes to the shared CharView,
        // which must already exist.
        addMouseListener(new AppxProgressBarMouseListener(this));

        addMouseMotionListener(CharView.view);
    }

    //-----------------------------------------------------------------||
    // function requirements
    //-----------------------------------------------------------------||
    public void focusGained(FocusEvent evt)
    {
        // The view treats this bar as its current component until focusLost clears it.
        parent.getView().currentComponent = this;
        // The black focus border applies only to enabled bars inside the scroller; focusLost
        // restores light gray under the same test.
        if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled()) {
            setBorder(BorderFactory.createLineBorder(Color.black));
            repaint();
        }

        // The cursor moves to the bar's cell unless the screen is locked.
        if (!parent.isScreenLocked())
            parent.getView().putCursor(getCellBounds().x, getCellBounds().y);
    }

    public void focusLost(FocusEvent evt) {
    
        parent.getView().currentComponent = null;
    
        if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled()) {
            setBorder(BorderFactory.createLineBorder(Color.lightGray));
            repaint();
        }
    }

    //-----------------------------------------------------------------||
    public void addScanButton(boolean scan) { }

    //-----------------------------------------------------------------||
    public boolean containsCell(int x, int y) {
        // Cell hit test: bounds (4,3,10,1) holds cells 4 to 13 on row 3.
        if (bounds.contains(new Point(x, y)))
            return true;
        return false;
    }
   
    //-----------------------------------------------------------------||
    // set offset rectangle
    //-----------------------------------------------------------------||
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    
    public Rectangle getCellBounds() { 
        return bounds; 
    }

    public Point getLocation() {
        // In the web look or inside the scroller, the bar shifts 2 pixels left and 3 down. With
        // 8x16 characters and cell (10,2), that gives (78,35) instead of (80,32).
        if (AppxToolkit.isWebLook()||parent.scrollerContains(bounds.x, bounds.y))
            return new Point(bounds.x*parent.charWidth()-2+offset.x,bounds.y*parent.charHeight()+3+offset.y);
        else
            return new Point (bounds.x*parent.charWidth()+offset.x,bounds.y*parent.charHeight()+offset.y);
    }

    public Rectangle getOffset() {
        return offset;
    }

    //-----------------------------------------------------------------||
    // accessor's
    //-----------------------------------------------------------------||
    public Dimension getPreferredSize() {
        super.getPreferredSize();
        // Padding follows the same test as getLocation. A 10-cell, one-row bar with 8x16
        // characters is 84x14 in the web look or the scroller, and 85x16 otherwise.
        if (AppxToolkit.isWebLook()||parent.scrollerContains(bounds.x, bounds.y))
            return new Dimension(bounds.width*parent.charWidth()+4+offset.width, 
                                 bounds.height*parent.charHeight()-2+offset.height);
        else
            return new Dimension(bounds.width*parent.charWidth()+5+offset.width, 
                                 bounds.height*parent.charHeight()+0+offset.height);
    }

    //-----------------------------------------------------------------||
    public int getTabable() { 
        return appxControlItemObj.getTabable(parent);
    }

    //-----------------------------------------------------------------||
    // function requirements
    //-----------------------------------------------------------------||
    public String getText() {
        // Current value as decimal text; a value of 42 gives 42.
        return new StringBuffer("").append(getValue()).toString();
    }

    //-----------------------------------------------------------------||
    public boolean isFocusTraversable() {
        // A disabled bar passes false instead of Swing's answer, and the control item object makes
        // the final decision.
        return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false); 
    }

    public boolean isManagingFocus()
    {
        return false;
    }

    //-----------------------------------------------------------------||
    // data modification
    //-----------------------------------------------------------------||
    public boolean isTouched() { return touched; }

    public void keyPressed(KeyEvent evt) {
        AppxControlUtils.keyPressed(evt, parent);
    }

    public void keyReleased(KeyEvent evt) {
        AppxControlUtils.keyReleased(evt, parent);
    }

    public void keyTyped(KeyEvent evt) {
        AppxControlUtils.keyTyped(evt, parent);
    }

    //-----------------------------------------------------------------||
    // constructor methods
    //-----------------------------------------------------------------||
    public AppxProgressBar(Display disp, int x, int y, int width, int height)
    {
        // Delegates so listeners and the border setup run, then replaces the default one-row
        // bounds with the given cells.
        this(disp, width);
        setCellBounds(x, y, width, height);
    }

    //-----------------------------------------------------------------||
    public String getAppxText() { return getText(); }

    public void setAppxText(String str) { setText(str); }

    //-----------------------------------------------------------------||
    public void setCellBounds (int x, int y, int width, int height) 
    { 
        bounds = new Rectangle(x, y, width, height); 
    }

    //-----------------------------------------------------------------||
    // SetCellLocation -- Auto Displacement of elements relative to parent
    //-----------------------------------------------------------------||
    public void setCellLocation(int x, int y) { 
        if (bounds != null) {
            // Location is relative to the parent's cell origin: a parent at (5,2) with x 3 and y 1
            // places the bar at (8,3). Size is unchanged.
            bounds.x = x+parent.getCellBounds().x;
            bounds.y = y+parent.getCellBounds().y;
        }
    }

    //-----------------------------------------------------------------||
    public void setCellSize(int width, int height) {
        if (bounds != null) {
            bounds.width = width;
            bounds.height = height;
        }
    }

    //-----------------------------------------------------------------||
    // display settings
    //-----------------------------------------------------------------||
    public void setFontSize(int s) {}

    //-----------------------------------------------------------------||
    public void setOffset(Rectangle r) {
        offset = r;
    }

    //-----------------------------------------------------------------||
    // change the tab index
    //-----------------------------------------------------------------||
    public void setTabable(int tab) {
        appxControlItemObj.setTabable(tab);
    }

    //-----------------------------------------------------------------||
    public void setTabable(boolean tab) { appxControlItemObj.setTabable(tab); }

    //-----------------------------------------------------------------||
    public void setText(String str) { 
        // Text is parsed as a float and truncated, so 42.7 sets 42. Null or empty text sets 0, and
        // non-numeric text throws NumberFormatException from the Float constructor. JProgressBar
        // keeps the value within its model's minimum and maximum.
        if(str != null && str.length() != 0)
            setValue(new Float(str).intValue());
        else
            setValue(0);
    }

    //-----------------------------------------------------------------||
    public void setTouched(boolean newTouched) {
        // The shared touched state is notified only on an actual change.
        if (touched != newTouched) AppxControlUtils.setTouched(newTouched);
        touched = newTouched;
    }

    //-----------------------------------------------------------------||
    // member object for AppxControlItem interface
    //-----------------------------------------------------------------||
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    public void setMargin(Insets insets) { AppxControlUtils.setMargin(this, insets); }

    //-----------------------------------------------------------------||
    public void paintImmediately(int x, int y, int w, int h) {
        // Immediate repaints are skipped while the display's screen is locked.
        if (parent.isScreenLocked() == false) {
            super.paintImmediately(x,y,w,h);
        }
    }

    //-----------------------------------------------------------------||
    // movable definitions
    //-----------------------------------------------------------------||
    private boolean movable = false;

    public boolean isMovable() {
        return movable;
    }
    
    public void setMovable(boolean b) {
        movable = b;
    }

    /**
     * Moves only the pixel offset and leaves its width and height as they were.
     */
    public void setOffsetLocation(int x, int y) {
        offset.x = x;
        offset.y = y;
    }

}
