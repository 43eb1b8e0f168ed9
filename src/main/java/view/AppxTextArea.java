package view;

import java.awt.Component;

import javax.swing.JTextArea;

/**
 * A text field of several rows on a box: a wrapping text area in a scroll
 * pane. Enter starts a new line. Line ends are the paragraph mark (\u00b6)
 * in the APPX text unless the server takes new lines. An edit marks the
 * field touched, so that its text goes into the Document's screen, row by
 * row over the field's cells, before the next option is sent.
 */
public class AppxTextArea extends AppxScrolledText
{
    public AppxTextArea(Display disp, int x, int y, int width, int height, boolean dbcs)
    {
        super(disp, x, y, width, height, wrappingArea());
    }

    private static JTextArea wrappingArea()
    {
        JTextArea area = new JTextArea();
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        return area;
    }

    /** The text area itself, which takes the focus and the keys. */
    public Component getTextWidget() { return text; }
}
