package view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse listener of an AppxSlider: a press gives it the focus.
 */
final class AppxSliderMouseListener extends MouseAdapter
{
    final AppxSlider control;

    AppxSliderMouseListener(AppxSlider control)
    {
        this.control = control;
    }

    public void mousePressed(MouseEvent e)
    {
        // A press on a disabled or unfocusable slider, or on one that already has the focus,
        // leaves the focus where it is.
        if (control.isEnabled() && control.isFocusable() && !control.hasFocus())
            control.requestFocus();
    }
}
