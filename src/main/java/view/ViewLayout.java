package view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

/**
 * Places each child of a Display (and each box on the CharView's screen) at
 * the pixel location and size it works out from its character cells (its own
 * getLocation() and getPreferredSize()), inside the container's insets. A child that does not work out its own
 * location keeps the one it has and only gets its preferred size. Hidden
 * children are left alone until they are shown.
 */
public class ViewLayout implements LayoutManager {

    private CharView view;

    public ViewLayout(CharView view) {
        this.view = view;
    }

    public void addLayoutComponent(String name, Component comp) {}

    public void removeLayoutComponent(Component comp) {}

    /** The extent of the children placed where they say, plus the insets. */
    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        int w = 0;
        int h = 0;
        int count = parent.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component comp = parent.getComponent(i);
            if (!comp.isVisible() || !placesItself(comp))
                continue;
            Point p = comp.getLocation();
            Dimension d = comp.getPreferredSize();
            w = Math.max(w, p.x + d.width);
            h = Math.max(h, p.y + d.height);
        }
        return new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    private static boolean placesItself(Component comp) {
        try {
            return comp.getClass().getMethod("getLocation").getDeclaringClass() != Component.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int count = parent.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component comp = parent.getComponent(i);
            if (!comp.isVisible())
                continue;
            Dimension d = comp.getPreferredSize();
            if (placesItself(comp)) {
                Point p = comp.getLocation();
                comp.setBounds(p.x + insets.left, p.y + insets.top, d.width, d.height);
            } else {
                comp.setSize(d);
            }
        }
    }
}
