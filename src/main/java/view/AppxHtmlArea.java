package view;

import comm.IOHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class AppxHtmlArea extends JScrollPane implements AppxControl, AppxControlItem, FocusListener {

    //-----------------------------------------------------------------||
    // cell details
    //-----------------------------------------------------------------||
    private Rectangle bounds;
    /**
     * Display that supplies character size, screen-lock state and the view; most methods
     * dereference it, so it must be set before any layout or text call.
     */
    Display parent;
    private int maxSize;

    /**
     * Editor pane created in the constructor; it is null only before that point, which
     * setBackground and setForeground check for.
     */
    private JEditorPane text;

    private boolean touched = false;
    //-----------------------------------------------------------------||
    // offset of the image within the cell in pixels
    //-----------------------------------------------------------------||
    private Rectangle offset = new Rectangle(0, 0, 0, 0);

    //-----------------------------------------------------------------||
    // Functional methods
    //-----------------------------------------------------------------||
    public void actionPerformed(ActionEvent evt) {
    }

    public void addScanButton(boolean add) {}

    /**
     * Hit test in character cells, not pixels: bounds (10,2,5,1) holds cells 10 to 14 on row 2.
     */
    public boolean containsCell(int x, int y) {
        if (bounds.contains(new Point(x, y))) {
            return true;
        }
        return false;
    }

    public JEditorPane getEditorPane() { return text; }

    public void focusGained(FocusEvent e) { AppxControlUtils.focusGained(parent); }

    public void focusLost(FocusEvent e) {}

    public String getAppxText() { return getText(); }

    public Rectangle getCellBounds() {  return bounds; }

    /**
     * Pixel location is the cell position times the character size, plus the offset; with bounds.x
     * 10, character width 8 and offset.x 2, x is 82.
     */
    public Point getLocation() {
        return new Point(bounds.x * parent.charWidth() + offset.x,
                bounds.y * parent.charHeight() + offset.y);
    }

    //-----------------------------------------------------------------||
    // accessor's
    //-----------------------------------------------------------------||
    public Rectangle getOffset() { return offset; }

    /**
     * Width gets 5 pixels beyond the cells and offset.width; height is the rows times the
     * character height plus offset.height.
     */
    public Dimension getPreferredSize() {
        return new Dimension(bounds.width * parent.charWidth() + 5 + offset.width,
                bounds.height * parent.charHeight() + offset.height);
    }

    public int getTabable() { return appxControlItemObj.getTabable(parent); }

    //-----------------------------------------------------------------||
    // function requirements
    //-----------------------------------------------------------------||
    public String getText() {
        if (text == null) return null;

        // Without FEATURE_NO_END_PARAG each newline turns back into ¶, so text read here matches
        // the conversion setText applies.
        if (parent.getView().checkForFeature(IOHandler.FEATURE_NO_END_PARAG)) {
            return text.getText();
        } else {
            return text.getText().replace('\n', '\u00b6');
        }
    }

    /**
     * Keyboard focus traversal always skips this area, and requestFocus below does nothing either.
     */
    public boolean isFocusTraversable() {
        return false;
    }

    //-----------------------------------------------------------------||
    // data modification
    //-----------------------------------------------------------------||
    public boolean isTouched() { return touched; }

    public void keyPressed(KeyEvent evt) {}

    public void keyReleased(KeyEvent evt) {}

    public void keyTyped(KeyEvent evt) {}

    //-----------------------------------------------------------------||
    // constructor methods
    //-----------------------------------------------------------------||
    public AppxHtmlArea(Display disp, int x, int y, int width, int height) {
        // Height and width become the rows and cols of the delegated constructor; the two-argument
        // constructor leaves bounds null, so callers using it must call setCellBounds before
        // layout.
        this(disp, height, width);
        setCellBounds(x, y, width, height);
    }

    public AppxHtmlArea (Display disp, int rows, int cols) { 
        super();

        // HTML content type with empty initial text; setEditable(false) makes it display-only.
        text = new AppxHtmlEditorPane(this, "text/html", "");
        text.setBorder(null);
        text.setEditable(false);

        setViewportView(text);
        setViewportBorder(null);

        // Uses the look-and-feel text field border so the area matches other input fields.
        setBorder(UIManager.getBorder("TextField.border"));

        parent = disp;

        // Capacity in characters, rows times columns; setMaxLen can replace it.
        maxSize = rows * cols;

        // Presses and drags on the scroll pane go to the shared CharView, which must already exist
        // when this area is built.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { 
                CharView.view.mousePressed(e); 
            }
        });

        addMouseMotionListener(CharView.view);
    }

    public void requestFocus() {}

    public void setAppxText(String str) { setText(str); }

    public void setBackground(Color color) {
        // Colors go to the editor pane, which fills the visible area; if the pane does not exist
        // yet, the scroll pane itself takes the color.
        if (text != null)
            text.setBackground(color);
        else
            super.setBackground(color);
    }

    //-----------------------------------------------------------------||
    // display settings
    //-----------------------------------------------------------------||
    public void setCellBounds (int x, int y, int width, int height) {
        bounds = new Rectangle(x, y, width, height);
    }

    /**
     * Changes only the size and keeps the cell origin; bounds must already be set.
     */
    public void setCellSize(int w, int h) {
        bounds.width = w;
        bounds.height = h;
    }

    public void setFont(Font f) {}

    public void setFontSize(int s) {}

    public void setForeground(Color color) {
        if (text != null)
            text.setForeground(color);
        else
            super.setForeground(color);
    }

    public void setMaxLen(int max) { maxSize = max; }

    //-----------------------------------------------------------------||
    // set offset rectangle
    //-----------------------------------------------------------------||
    public void setOffset(Rectangle r) { offset = r; }

    public void setTabable(int tab) {
        appxControlItemObj.setTabable(tab);
    }

    public void setTabable(boolean tab) { 
        appxControlItemObj.setTabable(tab);
    }

    public void setText(String txt) {
        if (txt != null) {
            if (txt.startsWith("http://")) {
                try {
                    text.setPage(txt);
                } catch (Exception e) {
                    System.err.println("HTML Exception = "+e);
                }
            } else {
                // Null input is ignored. Otherwise ¶ becomes a newline unless FEATURE_NO_END_PARAG
                // is set, mirroring getText.
                if (parent.getView().checkForFeature(IOHandler.FEATURE_NO_END_PARAG)) {
                    text.setText(txt);
                } else {
                    text.setText(txt.replace('\u00b6', '\n'));
                }
            }
        }
    }

    public void setTouched(boolean newTouched) {
        // The shared touched state is notified only when the flag actually changes, so repeated
        // calls with the same value stay silent.
        if (touched != newTouched) 
            AppxControlUtils.setTouched(newTouched);

        touched = newTouched;
    }

    //-----------------------------------------------------------------||
    // propagate changes
    //-----------------------------------------------------------------||
    public void updateOptions(AppxControl options) {
        // The source must be another AppxHtmlArea, or the cast throws ClassCastException. Text is
        // copied through getText and setText, so the ¶ conversion is applied in both directions.
        AppxHtmlArea op = (AppxHtmlArea) options;
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setText(op.getText());       
        setBorder(op.getBorder());
        setEnabled(op.isEnabled());
    }

    public void setMargin(Insets insets) { AppxControlUtils.setMargin(this, insets); }

    //-----------------------------------------------------------------||
    // member object for AppxControlItem interface
    //-----------------------------------------------------------------||
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    public void paintImmediately(int x, int y, int w, int h) {
        // Immediate painting is dropped while the display's screen is locked.
        if (parent.isScreenLocked() == false) super.paintImmediately(x, y, w, h);
    }

    //-----------------------------------------------------------------||
    // movable definitions
    //-----------------------------------------------------------------||
    private boolean movable = false;

    public boolean isMovable() { return movable; }

    public void setMovable(boolean b) { movable = b; }

    /**
     * Moves only the pixel offset; its width and height are unchanged.
     */
    public void setOffsetLocation(int x, int y) {
        offset.x = x;
        offset.y = y;
    }
}
