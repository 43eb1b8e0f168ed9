package view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.EditorKit;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * A rich text field on a box: an RTF editor in a scroll pane. Its APPX text
 * is the RTF source; a text that is not RTF is shown as plain text. Line
 * ends are the paragraph mark (\u00b6) in the APPX text unless the server
 * takes new lines. An edit marks the field touched, so that its text goes
 * into the Document's screen before the next option is sent.
 */
public class AppxRtfArea extends AppxScrolledText implements PropertyChangeListener
{
    public AppxRtfArea(Display disp, int x, int y, int width, int height)
    {
        // The RTF kit is in place before the base class puts the length limit and listener on the
        // editor's document.
        super(disp, x, y, width, height, rtfEditor());
        // Each setText installs a new document, which would otherwise lack the limit and the
        // listener.
        text.addPropertyChangeListener("document", this);
    }

    private static JEditorPane rtfEditor()
    {
        JEditorPane editor = new JEditorPane();
        editor.setEditorKit(new RTFEditorKit());
        return editor;
    }

    //-----------------------------------------------------------------||
    // value
    //-----------------------------------------------------------------||
    /** The RTF source of what the editor holds. */
    public String getText()
    {
        if (text == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((JEditorPane) text).getEditorKit().write(out, text.getDocument(), 0, text.getDocument().getLength());
            // ISO-8859-1 maps each byte to one char, so the source goes back to bytes unchanged in
            // setText.
            return out.toString("ISO-8859-1");
        } catch (Exception e) {
            System.err.println("AppxRtfArea.getText() " + e);
            // A failure gives an empty text, not null.
            return "";
        }
    }

    /** RTF source, or plain text for a text that is not RTF. */
    public void setText(String str)
    {
        settingText = true;
        try {
            EditorKit kit = ((JEditorPane) text).getEditorKit();
            javax.swing.text.Document d = kit.createDefaultDocument();
            // Only text starting with "{\rtf" is read as RTF; any other text, even broken RTF, is
            // not parsed.
            if (str != null && str.startsWith("{\\rtf"))
                kit.read(new ByteArrayInputStream(str.getBytes("ISO-8859-1")), d, 0);
            else if (str != null)
                d.insertString(0, str, null);
            // Setting the document fires propertyChange, which adds the filter and listener after
            // the text is in.
            text.setDocument(d);
            text.setCaretPosition(0);
        } catch (Exception e) {
            System.err.println("AppxRtfArea.setText() " + e);
            // On failure the field is left empty.
            text.setDocument(((JEditorPane) text).getEditorKit().createDefaultDocument());
        }
        settingText = false;
    }

    /** Each text set brings a new document: it gets the length limit and the listener. */
    public void propertyChange(PropertyChangeEvent e)
    {
        javax.swing.text.Document d = text.getDocument();
        if (d instanceof AbstractDocument)
            ((AbstractDocument) d).setDocumentFilter(filter);
        d.addDocumentListener(this);
    }
}
