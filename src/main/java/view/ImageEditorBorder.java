package view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;

/**
 * The border the image editor gives a control that has none of its own
 * (border style 90): a dashed outline showing where the control lies.
 */
public class ImageEditorBorder extends AbstractBorder {

    private static final Stroke DASH = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 1.0f, new float[] { 2.0f, 2.0f }, 0.0f);

    public ImageEditorBorder() {
        super();
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.gray);
        g2.setStroke(DASH);
        g2.drawRect(x, y, width - 1, height - 1);
        g2.dispose();
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(1, 1, 1, 1);
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = insets.left = insets.bottom = insets.right = 1;
        return insets;
    }
}
