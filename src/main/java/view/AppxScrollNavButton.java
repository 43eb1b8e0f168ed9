package view;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button of the scroll nav: it never takes the focus from the fields,
 * and a locked one keeps its own size.
 */
final class AppxScrollNavButton extends JButton
{
    final AppxScrollNav scrollNav;
    private boolean lockSize;

    AppxScrollNavButton(AppxScrollNav scrollNav, Icon icon, boolean lockSize)
    {
        super(icon);
        this.scrollNav = scrollNav;
        this.lockSize = lockSize;
        // A click on the nav leaves the focus, and with it the view's current component, on the
        // field.
        setFocusable(false);
    }

    public Dimension getMinimumSize()
    {
        // A locked button's minimum and maximum equal its preferred size, so a layout neither
        // shrinks nor stretches it.
        return lockSize ? getPreferredSize() : super.getMinimumSize();
    }

    public Dimension getMaximumSize()
    {
        return lockSize ? getPreferredSize() : super.getMaximumSize();
    }
}
