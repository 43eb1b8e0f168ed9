package view;

import doc.Globals;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JScrollBar;

/**
 * The vertical scroll bar at the right edge of a box's scrolling area.
 * Display places it on the scroller's cells and hands its adjustments to
 * the CharView. Its value starts in the middle, so that it can be moved
 * either way.
 */
public class AppxScrollbar extends JScrollBar {

    private Rectangle bounds = new Rectangle(0, 0, 0, 0);
    private boolean active = false;
    private boolean spaceSaverMode = false;

    public AppxScrollbar() {
        super(JScrollBar.VERTICAL, 50, 10, 0, 110);
    }

    public boolean isActive() { return active; }

    public void setActive(boolean act) { active = act; }

    /** Right-aligned within its cells. */
    public Point getLocation() {
        return new Point(bounds.x * CharView.charWidth
                + (bounds.width * CharView.charWidth - getPreferredSize().width) + 3,
                bounds.y * CharView.charHeight + 1);
    }

    public Dimension getPreferredSize() {
        return new Dimension(super.getPreferredSize().width,
                bounds.height * CharView.charHeight - 1);
    }

    public void setCellBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x, y, width, height);
    }

    /**
     * True if the scroll bar is in space saver mode: shown only while the
     * mouse is near it (possible only with the docking scrollbar option).
     */
    public boolean isSpaceSaverMode() {
        if (!Globals.getOptionValueBoolean("dockingScrollbar"))
            return false;
        return spaceSaverMode;
    }

    public void setSpaceSaverMode(boolean mode) { spaceSaverMode = mode; }

    public boolean isFocusTraversable() { return false; }
}
