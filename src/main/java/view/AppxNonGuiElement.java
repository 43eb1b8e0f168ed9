package view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A field of a Display drawn as characters, without a GUI control, seen as
 * an AppxControl: its cells, its place in pixels and the text in its cells.
 */
public class AppxNonGuiElement implements AppxControl
{
    private Display parent;
    private Rectangle bounds;
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;

    public AppxNonGuiElement(Display disp, int x, int y, int width, int height)
    {
        parent = disp;
        bounds = new Rectangle(x, y, width, height);
    }

    public void addScanButton(boolean add) {}

    public boolean containsCell(int x, int y) { return bounds.contains(new Point(x, y)); }

    /** The characters in the field's cells, row after row. */
    public String getAppxText()
    {
        StringBuffer text = new StringBuffer();
        for (int r = 0; r < bounds.height; r++)
            text.append(parent.getString(bounds.x, bounds.y + r, bounds.width));
        return text.toString();
    }

    /** Puts the text into the field's cells of the Display, row after row. */
    public void setAppxText(String text)
    {
        int p = 0;
        for (int r = 0; r < bounds.height; r++) {
            for (int c = 0; c < bounds.width; c++, p++)
                parent.putChar(bounds.x + c, bounds.y + r,
                        (byte) (text != null && p < text.length() ? text.charAt(p) : ' '));
        }
        parent.redraw(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public boolean isTouched() { return touched; }

    public void setTouched(boolean t) { touched = t; }

    public Rectangle getCellBounds() { return bounds; }

    public void setCellBounds(int x, int y, int width, int height)
    {
        bounds = new Rectangle(x, y, width, height);
    }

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

    public void setOffset(Rectangle r) { offset = (r == null) ? new Rectangle(0, 0, 0, 0) : r; }

    public void setOffsetLocation(int x, int y)
    {
        offset.x = x;
        offset.y = y;
    }

    public boolean isMovable() { return movable; }

    public void setMovable(boolean b) { movable = b; }

    public void setMargin(Insets insets) {}

    public boolean isVisible() { return true; }

    /** The cursor goes to the field's first cell. */
    public void requestFocus()
    {
        parent.getView().putCursor(bounds.x, bounds.y);
    }
}
