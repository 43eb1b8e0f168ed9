package view;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * A picture field of a Display: the image the field's text names (a URL,
 * a file, a resource or a resource key, as CharView.loadImage takes it),
 * over the field's cells. An underlined field stretches the image over its
 * cells; otherwise the image is fitted in keeping its shape.
 */
public class ImgPanel extends JPanel {

    private Rectangle bounds;
    private Image image = null;
    private String url = null;
    private boolean stretch = false;

    public ImgPanel(Applet ap, String data, int x, int y, int width, int height, boolean stretch) {
        super(null);
        setOpaque(false);
        bounds = new Rectangle(x, y, width, height);
        setURL(ap, data, stretch);
    }

    /** Shows the image named by data, loading it only when the name changed. */
    public void setURL(Applet ap, String data, boolean stretch) {
        this.stretch = stretch;
        if (data != null && !data.equals(url)) {
            url = data;
            image = (CharView.view == null) ? null : CharView.view.loadImage(data);
        }
        setVisible(true);
        repaint();
    }

    public Rectangle getCellBounds() {
        return bounds;
    }

    public Point getLocation() {
        return new Point(bounds.x * CharView.charWidth, bounds.y * CharView.charHeight);
    }

    public Dimension getPreferredSize() {
        return new Dimension(bounds.width * CharView.charWidth, bounds.height * CharView.charHeight);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null)
            return;
        int aw = getWidth();
        int ah = getHeight();
        int iw = image.getWidth(this);
        int ih = image.getHeight(this);
        if (iw <= 0 || ih <= 0 || aw <= 0 || ah <= 0)
            return;
        if (stretch) {
            g.drawImage(image, 0, 0, aw, ah, this);
            return;
        }
        int w = aw;
        int h = ah;
        if (aw * ih > ah * iw)
            w = iw * ah / ih;
        else
            h = ih * aw / iw;
        g.drawImage(image, (aw - w) / 2, (ah - h) / 2, w, h, this);
    }
}
