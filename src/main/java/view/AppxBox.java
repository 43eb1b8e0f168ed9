/*
 * Places and paints a labelled box over a Display. bounds holds its place in character cells,
 * offset adds pixel adjustments, and getLocation and getPreferredSize turn the two into pixels
 * through the Display's character size. initControl resets every field so an instance can be set
 * up again for another place, and updateOptions copies look and placement from a cached box.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A box drawn around cells of a Display (a widget of type box), with its
 * label set in the top edge. The text inside stays the Display's: the box
 * fills its inside only when it is made opaque. The label is drawn on the
 * wallpaper colour of the Display behind the box, so that the edge does not
 * show through it.
 */
public class AppxBox extends JPanel implements AppxControl, AppxControlCache
{
    private Display parent;
    /**
     * In character cells: x and y are the column and row, width and height the counts.
     */
    private Rectangle bounds = new Rectangle(0, 0, 1, 1);
    /**
     * Pixels added to the cell position (x, y) and to the cell size (width, height).
     */
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;
    private String text = "";
    private Color wallpaper = null;

    public AppxBox()
    {
        super(null);
        setOpaque(false);
    }

    public void initControl(Display disp, int x, int y, int width, int height, boolean dbcs)
    {
        parent = disp;
        bounds = new Rectangle(x, y, width, height);
        offset = new Rectangle(0, 0, 0, 0);
        movable = false;
        text = "";
        wallpaper = null;
        setToolTipText(null);
        setOpaque(false);
        setBorder(BorderFactory.createEtchedBorder());
        setTouched(false);
    }

    public void updateOptions(AppxControlCache cachedOptions)
    {
        // The cache must be another AppxBox. Its offset Rectangle is taken over, not copied, so
        // later setOffsetLocation calls change both boxes.
        AppxBox op = (AppxBox) cachedOptions;
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setEnabled(op.isEnabled());
        setOffset(op.getOffset());
        setMovable(op.isMovable());
    }

    public String getText() { return text; }

    /** The box's label. */
    public void setText(String t)
    {
        text = (t == null) ? "" : t;
        repaint();
    }

    /** The colour behind the box. */
    public void setWallpaperBackground(Color c)
    {
        wallpaper = c;
    }

    protected void paintBorder(Graphics g)
    {
        super.paintBorder(g);
        if (text.length() == 0)
            return;
        FontMetrics fm = g.getFontMetrics(getFont());
        // For example, with a space 7 pixels wide and a label 50 wide, the strip covers x 7 to 71
        // and the text starts at 14, one space in from each end.
        int x = fm.charWidth(' ');
        int w = fm.stringWidth(text) + 2 * x;
        // When there is no wallpaper and the box is not opaque, no strip is filled and the etched
        // edge shows through the label.
        if (wallpaper != null || isOpaque()) {
            g.setColor(isOpaque() ? getBackground() : wallpaper);
            g.fillRect(x, 0, w, fm.getHeight());
        }
        g.setColor(getForeground());
        g.setFont(getFont());
        g.drawString(text, 2 * x, fm.getAscent());
    }

    //-----------------------------------------------------------------||
    // AppxControl
    //-----------------------------------------------------------------||
    public void addScanButton(boolean add) {}

    public boolean containsCell(int x, int y) { return bounds.contains(new Point(x, y)); }

    public String getAppxText() { return getText(); }

    public void setAppxText(String t) { setText(t); }

    public boolean isTouched() { return touched; }

    public void setTouched(boolean t)
    {
        // AppxControlUtils is told only when the state actually changes.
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
        // This changes the Rectangle in place, so holders of the one returned by getCellBounds see
        // the new size.
        bounds.width = width;
        bounds.height = height;
    }

    public Point getLocation()
    {
        // This needs parent, which initControl sets. For example, column 10, characters 8 pixels
        // wide and offset.x 3 give x = 83.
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

    public void setMargin(Insets insets) { AppxControlUtils.setMargin(this, insets); }

    public void setFontSize(int s) {}
}
