/*
 * The shared base of the multi-row text fields: a scroll pane that frames a text component
 * supplied by the subclass. The scroll pane holds the cell geometry, offset, touched state and tab
 * state. The text component holds the text and gets the listeners, the length filter, the colours
 * and the focus. A user edit runs through the document filter and the DocumentListener to
 * edited(), which calls setTouched(true); setTouched reports to AppxControlUtils only on a change.
 * getAppxText and setAppxText convert between new lines and paragraph marks, according to a
 * feature flag the view checks. The protected settingText and filter fields let a subclass that
 * replaces the document, as AppxRtfArea does, keep the same guard and the same limit.
 */
package view;

import comm.IOHandler;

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

import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

/**
 * A text field of several rows on a box: a text component in a scroll pane,
 * the part AppxTextArea and AppxRtfArea share. Enter starts a new line.
 * Line ends are the paragraph mark (\u00b6) in the APPX text unless the
 * server takes new lines. An edit marks the field touched, so that its text
 * goes into the Document's screen before the next option is sent.
 */
public abstract class AppxScrolledText extends JScrollPane implements AppxControl, AppxControlItem,
        KeyListener, FocusListener, DocumentListener
{
    /**
     * Supplies the character size, the view for the feature check and the screen lock.
     */
    private Display parent;
    private Rectangle bounds;
    private Rectangle offset = new Rectangle(0, 0, 0, 0);
    private boolean touched = false;
    private boolean movable = false;
    /**
     * Protected, so that a subclass's own setText can also hide its document events from edited().
     */
    protected boolean settingText = false;
    /**
     * Protected, so that a subclass can put this same filter on each new document it creates.
     */
    protected AppxControlUtils.MaxLenFilter filter = new AppxControlUtils.MaxLenFilter();
    /**
     * Owns the text, the caret, the keys and the focus; the scroll pane only frames and places it.
     */
    protected JTextComponent text;
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    /**
     * The JScrollPane constructor runs before text is assigned. That is why the colour and font
     * overrides below fall back to super while text is still null.
     */
    protected AppxScrolledText(Display disp, int x, int y, int width, int height, JTextComponent textComponent)
    {
        super();
        parent = disp;
        bounds = new Rectangle(x, y, width, height);
        text = textComponent;
        // Only the scroll pane's text field border is drawn, not a second one inside it.
        text.setBorder(null);
        ((AbstractDocument) text.getDocument()).setDocumentFilter(filter);
        text.getDocument().addDocumentListener(this);
        text.addKeyListener(this);
        text.addFocusListener(this);
        // The scroll pane also passes mouse motion to the CharView view, so motion over the frame
        // and over the text both reach it.
        text.addMouseMotionListener(CharView.view);
        setViewportView(text);
        setViewportBorder(null);
        setBorder(UIManager.getBorder("TextField.border"));
        // Long lines have to wrap, or be cut off, inside the field's width.
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
        addMouseMotionListener(CharView.view);
    }

    /** The longest text the field takes; 0 for no limit. */
    public void setMaxLen(int len) { filter.maxLen = len; }

    /** The server takes new lines as they are (feature 2097152), else as paragraph marks. */
    private boolean newLines() { return parent.getView().checkForFeature(IOHandler.FEATURE_NO_END_PARAG); }

    //-----------------------------------------------------------------||
    // value
    //-----------------------------------------------------------------||
    public String getText() { return text == null ? null : text.getText(); }

    /**
     * The settingText guard keeps this text from marking the field touched.
     */
    public void setText(String str)
    {
        settingText = true;
        text.setText(str);
        text.setCaretPosition(0);
        settingText = false;
    }

    public String getAppxText()
    {
        return newLines() ? getText() : getText().replace('\n', '\u00b6');
    }

    /**
     * The reverse of getAppxText: without the feature, each paragraph mark becomes a new line in
     * the editor.
     */
    public void setAppxText(String str)
    {
        if (str == null)
            str = "";
        setText(newLines() ? str : str.replace('\u00b6', '\n'));
    }

    public void insertUpdate(DocumentEvent e) { edited(); }

    public void removeUpdate(DocumentEvent e) { edited(); }

    public void changedUpdate(DocumentEvent e) {}

    /**
     * A deletion counts as an edit as well as an insert.
     */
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
        // A plain Enter returns before AppxControlUtils sees it, so the text component inserts the
        // line break. Enter with any modifier key is still handed on.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiersEx() == 0)
            return;
        AppxControlUtils.keyPressed(e, parent);
    }

    public void keyReleased(KeyEvent e) { AppxControlUtils.keyReleased(e, parent); }

    /**
     * Unlike the password field, no cell bounds are passed here.
     */
    public void keyTyped(KeyEvent e) { AppxControlUtils.keyTyped(e, parent); }

    public void focusGained(FocusEvent e) { AppxControlUtils.focusGained(parent, this, bounds); }

    public void focusLost(FocusEvent e) { AppxControlUtils.focusLost(parent); }

    /**
     * The text component is the one with the focus listener, so the focus is sent there and not to
     * the scroll pane.
     */
    public void requestFocus() { text.requestFocus(); }

    //-----------------------------------------------------------------||
    // the text component shows the colours, font and margin
    //-----------------------------------------------------------------||
    public void setBackground(Color color)
    {
        // While the superclass constructor runs, text is still null, so the colour falls back to
        // the scroll pane.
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

    /**
     * Both parts are switched, so the scroll bar and the text agree.
     */
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        if (text != null)
            text.setEnabled(b);
    }

    /**
     * A null inset leaves the current margin unchanged.
     */
    public void setMargin(Insets insets)
    {
        if (insets != null)
            text.setMargin(insets);
    }

    /**
     * Has no effect here; a font change arrives through setFont.
     */
    public void setFontSize(int s) {}

    //-----------------------------------------------------------------||
    // AppxControl
    //-----------------------------------------------------------------||
    public void addScanButton(boolean add) {}

    public boolean containsCell(int x, int y) { return bounds.contains(new Point(x, y)); }

    public boolean isTouched() { return touched; }

    /**
     * AppxControlUtils hears only real changes: a second edit makes no further call.
     */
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

    /**
     * Changes the Rectangle that getCellBounds returns in place and keeps its column and row.
     */
    public void setCellSize(int width, int height)
    {
        bounds.width = width;
        bounds.height = height;
    }

    /**
     * Example: a column of 5 with 8-pixel characters and offset.x 0 gives x = 40.
     */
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

    /**
     * A null offset becomes an empty Rectangle, so later arithmetic never meets null.
     */
    public void setOffset(Rectangle r) { offset = (r == null) ? new Rectangle(0, 0, 0, 0) : r; }

    public void setOffsetLocation(int x, int y)
    {
        offset.x = x;
        offset.y = y;
    }

    public boolean isMovable() { return movable; }

    public void setMovable(boolean b) { movable = b; }

    //-----------------------------------------------------------------||
    // AppxControlItem: the text component is the one in the tab order
    //-----------------------------------------------------------------||
    public int getTabable() { return appxControlItemObj.getTabable(parent); }

    public void setTabable(int tab) { appxControlItemObj.setTabable(tab); }

    public void setTabable(boolean tab) { appxControlItemObj.setTabable(tab); }

    public boolean isFocusTraversable()
    {
        if (appxControlItemObj == null)    // asked while the Swing constructor runs
            return super.isFocusTraversable();
        // The text component decides whether focus is possible, since it is the one that takes the
        // focus. A disabled field passes false.
        return appxControlItemObj.isFocusTraversable(isEnabled() ? text.isFocusable() : false);
    }

    /**
     * Painting is skipped while the parent Display's screen is locked.
     */
    public void paintImmediately(int x, int y, int w, int h)
    {
        if (parent == null || !parent.isScreenLocked())
            super.paintImmediately(x, y, w, h);
    }
}
