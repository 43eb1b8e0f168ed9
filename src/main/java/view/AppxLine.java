/*
 * Draws a one-pixel line across the cells it occupies on a Display and can be reused from a cache.
 * initControl clears placement, colour and tooltip; updateOptions copies the tooltip, enabled
 * state, offset and movability from a cached line. The direction comes from the cell bounds and
 * the end points from the component's pixel size. setForeground decides between a plain coloured
 * line and a gray line with a white one beside it.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A line across cells of a Display (a widget of type line): across the
 * middle of its cells, horizontal when they are wider than high, else
 * vertical; etched unless a foreground colour is set.
 */
public class AppxLine extends JComponent implements AppxControl, AppxControlCache
{
    private Display parent;
    private Rectangle bounds = new Rectangle(0, 0, 1, 1);
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;
    /**
     * Null means no colour was set, which paints the etched gray and white pair.
     */
    private Color lineColor = null;

    public AppxLine()
    {
        super();
        // Not opaque, so whatever lies under the line's cells stays visible around it.
        setOpaque(false);
    }

    public void initControl(Display disp, int x, int y, int width, int height, boolean dbcs)
    {
        parent = disp;
        bounds = new Rectangle(x, y, width, height);
        offset = new Rectangle(0, 0, 0, 0);
        movable = false;
        lineColor = null;
        setToolTipText(null);
        setTouched(false);
    }

    public void updateOptions(AppxControlCache cachedOptions)
    {
        AppxLine op = (AppxLine) cachedOptions;
        setToolTipText(op.getToolTipText());
        setEnabled(op.isEnabled());
        setOffset(op.getOffset());
        setMovable(op.isMovable());
    }

    public void setForeground(Color c)
    {
        super.setForeground(c);
        lineColor = c;
    }

    protected void paintComponent(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        // Square cell bounds count as horizontal.
        boolean horizontal = bounds.width >= bounds.height;
        // Example: a horizontal line of 80 by 16 pixels draws gray from (0, 8) to (79, 8) and,
        // when etched, white from (0, 9) to (79, 9).
        int x = horizontal ? 0 : w / 2;
        int y = horizontal ? h / 2 : 0;
        int x2 = horizontal ? w - 1 : x;
        int y2 = horizontal ? y : h - 1;
        g.setColor(lineColor != null ? lineColor : Color.gray);
        g.drawLine(x, y, x2, y2);
        if (lineColor == null) {
            g.setColor(Color.white);
            if (horizontal)
                g.drawLine(x, y + 1, x2, y2 + 1);
            else
                g.drawLine(x + 1, y, x2 + 1, y2);
        }
    }

    //-----------------------------------------------------------------||
    // AppxControl
    //-----------------------------------------------------------------||
    public void addScanButton(boolean add) {}

    public boolean containsCell(int x, int y) { return bounds.contains(new Point(x, y)); }

    /**
     * A line has no value to send, so it gives null rather than an empty string.
     */
    public String getAppxText() { return null; }

    public void setAppxText(String t) {}

    public boolean isTouched() { return touched; }

    public void setTouched(boolean t)
    {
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

    /**
     * Margins have no meaning for a line; the method exists only for the control interface.
     */
    public void setMargin(Insets insets) {}

    public void setFontSize(int s) {}
}
