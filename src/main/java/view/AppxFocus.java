package view;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * The focus catcher of a box: an empty component that holds the focus when
 * no control of the box takes it, so the keys go to its key listener
 * (the CharView) and from there into the screen.
 */
public class AppxFocus extends JComponent
{
    private Display parent;

    public AppxFocus(Display disp)
    {
        parent = disp;
        setFocusable(true);
        setRequestFocusEnabled(true);
        setOpaque(false);
        setBounds(0, 0, 0, 0);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(0, 0);
    }

    public boolean isFocusable()
    {
        return isEnabled();
    }
}
