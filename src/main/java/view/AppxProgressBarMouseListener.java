package view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse listener of an AppxProgressBar: a press gives it the focus.
 */
final class AppxProgressBarMouseListener extends MouseAdapter
{
    final AppxProgressBar control;

    AppxProgressBarMouseListener(AppxProgressBar control)
    {
        this.control = control;
    }

    public void mousePressed(MouseEvent e)
    {
        // Only an enabled, focusable bar that does not yet hold the focus asks for it.
        if (control.isEnabled() && control.isFocusable() && !control.hasFocus())
            control.requestFocus();
    }
}
