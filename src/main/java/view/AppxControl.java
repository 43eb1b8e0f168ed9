package view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * What Display and its callers need of every control placed on a box:
 * the cell bounds in character cells, the pixel location and size, the
 * value as APPX text and whether the user has changed it.
 */
public interface AppxControl
{
    public void addScanButton(boolean add);

    public boolean containsCell(int x, int y);

    public String getAppxText();

    public void setAppxText(String text);

    public boolean isTouched();

    public void setTouched(boolean touched);

    public Rectangle getCellBounds();

    public void setCellBounds(int x, int y, int width, int height);

    public Point getLocation();

    public Dimension getPreferredSize();

    public Rectangle getOffset();

    public void setOffset(Rectangle offset);

    public void setOffsetLocation(int x, int y);

    public boolean isMovable();

    public void setMovable(boolean movable);

    public void setMargin(Insets insets);

    public boolean isVisible();

    public void requestFocus();
}
