/*
 * Shows text or a picture in character cells of a Display and can be reused. initControl clears
 * every setting for a new placement, and updateOptions copies them from a cached label, scaling
 * and tiling included. Painting falls back to JLabel's own for text, non-image icons and pictures
 * with no scaling asked for. Otherwise it draws the image inside the insets, tiled, scaled by a
 * percentage, fitted or stretched.
 */
package view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A label or a picture on a box, placed by its character cells.
 * A picture is shown disabled: its own icon is what it shows unless a
 * disabled icon has been set, and a scale type makes an image without
 * text fit the cells.
 */
public class AppxLabel extends JLabel implements AppxControl, AppxControlCache, AppxScaledResource
{
    private Display parent;
    private Rectangle bounds = new Rectangle(0, 0, 1, 1);
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;
    /**
     * True only while a disabled icon was given explicitly; getDisabledIcon relies on it to fall
     * back.
     */
    private boolean disabledIconSet = false;
    private int scaleType = 0;      // 0 as is, 1 stretched to the cells, 2 fitted keeping its shape
    private int imageScale = 0;     // percent of the image's own size, 0 when not set
    private int tilingMode = 0;     // 12 tiles the image over the cells

    public AppxLabel()
    {
        super();
    }

    public void initControl(Display disp, int x, int y, int width, int height, boolean dbcs)
    {
        parent = disp;
        bounds = new Rectangle(x, y, width, height);
        offset = new Rectangle(0, 0, 0, 0);
        scaleType = 0;
        imageScale = 0;
        tilingMode = 0;
        movable = false;
        setText("");
        setIcon(null);
        setDisabledIcon(null);
        disabledIconSet = false;
        setToolTipText(null);
        setBorder(null);
        setBackground(null);
        setForeground(null);
        setVerticalTextPosition(CENTER);
        setVerticalAlignment(CENTER);
        setTouched(false);
    }

    public void updateOptions(AppxControlCache cachedOptions)
    {
        AppxLabel op = (AppxLabel) cachedOptions;
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setIcon(op.getIcon());
        // Copied only when set on the cached label: otherwise its getDisabledIcon would hand back
        // its normal icon, and setDisabledIcon would then pin that icon as an explicit disabled
        // one.
        if (op.disabledIconSet)
            setDisabledIcon(op.getDisabledIcon());
        setText(op.getText());
        setBorder(op.getBorder());
        setEnabled(op.isEnabled());
        setOpaque(op.isOpaque());
        setHorizontalAlignment(op.getHorizontalAlignment());
        setVerticalAlignment(op.getVerticalAlignment());
        setHorizontalTextPosition(op.getHorizontalTextPosition());
        setVerticalTextPosition(op.getVerticalTextPosition());
        setScaleType(op.scaleType);
        setImageScale(op.imageScale);
        setTilingMode(op.tilingMode);
        setOffset(op.getOffset());
        setMovable(op.isMovable());
    }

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
     * JLabel has no setMargin of its own, so the control interface's margin is applied through
     * AppxControlUtils.
     */
    public void setMargin(Insets insets) { AppxControlUtils.setMargin(this, insets); }

    public void setFontSize(int s) {}

    //-----------------------------------------------------------------||
    // pictures
    //-----------------------------------------------------------------||
    public void setScaleType(int type) { scaleType = type; }

    public void setImageScale(int scale) { imageScale = scale; }

    public void setTilingMode(int mode) { tilingMode = mode; }

    public void setDisabledIcon(Icon icon)
    {
        disabledIconSet = (icon != null);
        super.setDisabledIcon(icon);
    }

    public Icon getDisabledIcon()
    {
        return disabledIconSet ? super.getDisabledIcon() : getIcon();
    }

    protected void paintComponent(Graphics g)
    {
        Icon icon = isEnabled() ? getIcon() : getDisabledIcon();
        // JLabel paints it when there is no ImageIcon, when any text is present, or when no scale
        // type, percentage or tiling is asked for.
        if (!(icon instanceof ImageIcon) || (getText() != null && getText().length() > 0) ||
            (scaleType == 0 && imageScale == 0 && tilingMode != 12)) {
            super.paintComponent(g);
            return;
        }
        // Skipping super.paintComponent also skips its background fill, so an opaque label fills
        // it here.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        Image img = ((ImageIcon) icon).getImage();
        Insets in = getInsets();
        int aw = getWidth() - in.left - in.right;
        int ah = getHeight() - in.top - in.bottom;
        int iw = icon.getIconWidth();
        int ih = icon.getIconHeight();
        // Nothing is drawn for an empty image or area, which also keeps the fitting below from
        // dividing by zero.
        if (iw <= 0 || ih <= 0 || aw <= 0 || ah <= 0)
            return;
        if (tilingMode == 12) {
            // Tiles start at the inset corner and step by the image size: a 30 by 20 image in a
            // 100 by 50 area draws 4 by 3 copies, with the last row and column reaching past the
            // area.
            for (int y = 0; y < ah; y += ih)
                for (int x = 0; x < aw; x += iw)
                    g.drawImage(img, in.left + x, in.top + y, this);
            return;
        }
        // Scale type 1, or any non-zero type other than 2, with no percentage stretches the image
        // to the whole area.
        int w = aw, h = ah;
        // A percentage wins over the scale type: at 50, a 200 by 100 image is drawn 100 by 50.
        if (imageScale > 0) {
            w = iw * imageScale / 100;
            h = ih * imageScale / 100;
        } else if (scaleType == 2) {
            // Compares aspect ratios by cross-multiplying: an area of 300 by 100 and an image of
            // 200 by 200 give 60000 > 20000, so the height fills and w = 200 * 100 / 200 = 100.
            if (aw * ih > ah * iw)
                w = iw * ah / ih;
            else
                h = ih * aw / iw;
        }
        // The result is centred: in the example above x is in.left + (300 - 100) / 2, and a
        // picture larger than the area spills evenly on both sides.
        g.drawImage(img, in.left + (aw - w) / 2, in.top + (ah - h) / 2, w, h, this);
    }

    public void paintImmediately(int x, int y, int w, int h)
    {
        // parent is null until initControl runs; after that, painting waits while the screen is
        // locked.
        if (parent == null || !parent.isScreenLocked())
            super.paintImmediately(x, y, w, h);
    }
}
