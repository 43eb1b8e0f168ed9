package view;

import javax.swing.JEditorPane;

/**
 * The editor pane inside an AppxHtmlArea: its focus changes go to the area.
 */
final class AppxHtmlEditorPane extends JEditorPane
{
    final AppxHtmlArea area;

    AppxHtmlEditorPane(AppxHtmlArea area, String type, String text)
    {
        super(type, text);
        this.area = area;
        // The pane, not the area, takes the focus, so the area listens to it.
        addFocusListener(area);
    }

    public void paintImmediately(int x, int y, int w, int h)
    {
        // Paints are dropped while the area's box has its screen locked.
        if (area.parent == null || !area.parent.isScreenLocked())
            super.paintImmediately(x, y, w, h);
    }
}
