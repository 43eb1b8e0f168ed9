package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A raised border with rounded corners: light on the top and left, dark on
 * the bottom and right. The widget's border arc (MWidget wSetBorderArc) sets
 * the diameter of the corners.
 */
public class AppxOval3DBorder extends AbstractBorder {

    private int arc = 10;

    public void setArc(int arc) {
        this.arc = arc;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color bg = c.getBackground() != null ? c.getBackground() : Color.lightGray;
        g2.setColor(bg.darker().darker());
        g2.drawRoundRect(x + 1, y + 1, width - 2, height - 2, arc, arc);
        g2.setColor(bg.brighter());
        g2.drawRoundRect(x, y, width - 2, height - 2, arc, arc);
        g2.dispose();
    }

    public Insets getBorderInsets(Component c) {
        int pad = arc / 4 + 2;
        return new Insets(pad, pad, pad, pad);
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = insets.left = insets.bottom = insets.right = arc / 4 + 2;
        return insets;
    }
}
