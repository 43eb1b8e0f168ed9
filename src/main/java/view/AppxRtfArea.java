package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * A rich text field on a box: an RTF editor in a scroll pane. Its APPX text
 * is the RTF source; a text that is not RTF is shown as plain text. Line
 * ends are the paragraph mark (\u00b6) in the APPX text unless the server
 * takes new lines. An edit marks the field touched, so that its text goes
 * into the Document's screen before the next option is sent.
 */
public class AppxRtfArea extends JScrollPane implements AppxControl, AppxControlItem,
        KeyListener, FocusListener, DocumentListener, PropertyChangeListener
{
    private Display parent;
    private Rectangle bounds;
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;
    private boolean settingText = false;
    private int maxLen = 0;
    private JEditorPane text;
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    public AppxRtfArea(Display disp, int x, int y, int width, int height)
    {
        super();
        parent = disp;
        bounds = new Rectangle(x, y, width, height);
        text = new JEditorPane();
        text.setEditorKit(new RTFEditorKit());
        text.setBorder(null);
        ((AbstractDocument) text.getDocument()).setDocumentFilter(new MaxLenFilter());
        text.getDocument().addDocumentListener(this);
        text.addPropertyChangeListener("document", this);
        text.addKeyListener(this);
        text.addFocusListener(this);
        text.addMouseMotionListener(CharView.view);
        setViewportView(text);
        setViewportBorder(null);
        setBorder(UIManager.getBorder("TextField.border"));
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
        addMouseMotionListener(CharView.view);
    }

    /** The longest text the field takes; 0 for no limit. */
    public void setMaxLen(int len) { maxLen = len; }

    class MaxLenFilter extends DocumentFilter
    {
        public void insertString(FilterBypass fb, int offs, String str, AttributeSet a) throws BadLocationException
        {
            replace(fb, offs, 0, str, a);
        }

        public void replace(FilterBypass fb, int offs, int len, String str, AttributeSet a) throws BadLocationException
        {
            if (str != null && maxLen > 0) {
                int room = maxLen - (fb.getDocument().getLength() - len);
                if (room < str.length())
                    str = str.substring(0, Math.max(room, 0));
            }
            fb.replace(offs, len, str, a);
        }
    }

    /** The server takes new lines as they are (feature 2097152), else as paragraph marks. */
    private boolean newLines() { return parent.getView().checkForFeature(2097152); }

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
            text.getEditorKit().write(out, text.getDocument(), 0, text.getDocument().getLength());
            return out.toString("ISO-8859-1");
        } catch (Exception e) {
            System.err.println("AppxRtfArea.getText() " + e);
            return "";
        }
    }

    /** RTF source, or plain text for a text that is not RTF. */
    public void setText(String str)
    {
        settingText = true;
        try {
            javax.swing.text.Document d = text.getEditorKit().createDefaultDocument();
            if (str != null && str.startsWith("{\\rtf"))
                text.getEditorKit().read(new ByteArrayInputStream(str.getBytes("ISO-8859-1")), d, 0);
            else if (str != null)
                d.insertString(0, str, null);
            text.setDocument(d);
            text.setCaretPosition(0);
        } catch (Exception e) {
            System.err.println("AppxRtfArea.setText() " + e);
        }
        settingText = false;
    }

    public String getAppxText()
    {
        return newLines() ? getText() : getText().replace('\n', '\u00b6');
    }

    public void setAppxText(String str)
    {
        if (str == null)
            str = "";
        setText(newLines() ? str : str.replace('\u00b6', '\n'));
    }

    /** Each text set brings a new document: it gets the length limit and the listener. */
    public void propertyChange(PropertyChangeEvent e)
    {
        javax.swing.text.Document d = text.getDocument();
        if (d instanceof AbstractDocument)
            ((AbstractDocument) d).setDocumentFilter(new MaxLenFilter());
        d.addDocumentListener(this);
    }

    public void insertUpdate(DocumentEvent e) { edited(); }

    public void removeUpdate(DocumentEvent e) { edited(); }

    public void changedUpdate(DocumentEvent e) {}

    private void edited()
    {
        if (!settingText)
            setTouched(true);
    }

    //-----------------------------------------------------------------||
    // keys and focus: Enter is a new line, not an option
    //-----------------------------------------------------------------||
    public void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiersEx() == 0)
            return;
        AppxControlUtils.keyPressed(e, parent);
    }

    public void keyReleased(KeyEvent e) { AppxControlUtils.keyReleased(e, parent); }

    public void keyTyped(KeyEvent e) { AppxControlUtils.keyTyped(e, parent); }

    public void focusGained(FocusEvent e)
    {
        AppxControlUtils.focusGained(parent);
        parent.getView().currentComponent = this;
        if (!parent.isScreenLocked())
            parent.getView().putCursor(bounds.x, bounds.y);
    }

    public void focusLost(FocusEvent e)
    {
        parent.getView().currentComponent = null;
    }

    public void requestFocus() { text.requestFocus(); }

    //-----------------------------------------------------------------||
    // the text area shows the colours, font and margin
    //-----------------------------------------------------------------||
    public void setBackground(Color color)
    {
        if (text != null)
            text.setBackground(color);
        else
            super.setBackground(color);
    }

    public void setForeground(Color color)
    {
        if (text != null)
            text.setForeground(color);
        else
            super.setForeground(color);
    }

    public void setFont(Font f)
    {
        if (text != null)
            text.setFont(f);
        else
            super.setFont(f);
    }

    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        if (text != null)
            text.setEnabled(b);
    }

    public void setMargin(Insets insets)
    {
        if (insets != null)
            text.setMargin(insets);
    }

    public void setFontSize(int s) {}

    //-----------------------------------------------------------------||
    // AppxControl
    //-----------------------------------------------------------------||
    public void addScanButton(boolean add) {}

    public boolean containsCell(int x, int y) { return bounds.contains(new Point(x, y)); }

    public boolean isTouched() { return touched; }

    public void setTouched(boolean t)
    {
        if (touched != t)
            AppxControlUtils.setTouched(t);
        touched = t;
    }

    public Rectangle getCellBounds() { return bounds; }

    public void setCellBounds(int x, int y, int width, int height)
    {
        bounds = new Rectangle(x, y, width, height);
    }

    public void setCellSize(int width, int height)
    {
        bounds.width = width;
        bounds.height = height;
    }

    public Point getLocation()
    {
        return new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(bounds.width * parent.charWidth() + offset.width,
                bounds.height * parent.charHeight() + offset.height);
    }

    public Rectangle getOffset() { return offset; }

    public void setOffset(Rectangle r) { offset = (r == null) ? new Rectangle(0, 0, 0, 0) : r; }

    public void setOffsetLocation(int x, int y)
    {
        offset.x = x;
        offset.y = y;
    }

    public boolean isMovable() { return movable; }

    public void setMovable(boolean b) { movable = b; }

    //-----------------------------------------------------------------||
    // AppxControlItem: the text area is the one in the tab order
    //-----------------------------------------------------------------||
    public int getTabable() { return appxControlItemObj.getTabable(parent); }

    public void setTabable(int tab) { appxControlItemObj.setTabable(tab); }

    public void setTabable(boolean tab) { appxControlItemObj.setTabable(tab); }

    public boolean isFocusTraversable()
    {
        if (appxControlItemObj == null)    // asked while the Swing constructor runs
            return super.isFocusTraversable();
        return appxControlItemObj.isFocusTraversable(isEnabled() ? text.isFocusable() : false);
    }

    public void paintImmediately(int x, int y, int w, int h)
    {
        if (parent == null || !parent.isScreenLocked())
            super.paintImmediately(x, y, w, h);
    }
}
