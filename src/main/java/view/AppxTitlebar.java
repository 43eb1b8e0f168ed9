/*
 * Builds a one-row strip in two steps: the constructor only keeps the Display, and initTitlebar
 * creates the label and the three buttons, so until it runs every text, icon, alignment,
 * visibility and button-style call is ignored. Buttons start hidden, and cleanup hides them again.
 * The setHelpable, setOKable and setCloseable calls show them for each screen. The strip always
 * sits at the Display's top-left and spans its columns, one character row high.
 */
package view;

import doc.Document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * The title bar across the top row of a box: the title text and icon, and
 * the Help, OK and Close buttons the frame's widget asks for. A button's
 * click goes to the CharView as its option (Help item, Enter, End).
 */
public class AppxTitlebar extends JPanel {

    /**
     * Set once by the constructor; its CharView receives the button clicks and the strip's keys.
     */
    private Display parent;
    private JLabel title;
    private JPanel buttons;
    private JButton helpButton;
    private JButton okButton;
    private JButton closeButton;

    public AppxTitlebar(Display disp) {
        super(new BorderLayout());
        parent = disp;
    }

    /** Builds the title label and the (hidden) buttons. */
    public void initTitlebar() {
        title = new JLabel("");
        title.setOpaque(false);
        title.setForeground(getForeground());
        title.setFont(getFont());
        add(title, BorderLayout.CENTER);

        // Must exist before genButton runs, since each button adds itself to this panel;
        // right-aligned with a one-pixel gap and no vertical gap so the buttons fit the row.
        buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 0));
        buttons.setOpaque(false);
        helpButton = genButton("?", Document.OPT_HELP_ITM);
        okButton = genButton("OK", Document.OPT_ENTER);
        closeButton = genButton("X", Document.OPT_END);
        add(buttons, BorderLayout.EAST);
        setFocusable(true);
        addKeyListener(parent.getView());   // holding the focus past the last field, it passes the keys to the screen
    }

    private JButton genButton(String text, int option) {
        JButton btn = new JButton(text);
        // The CharView listener gets the option number as the event's action command.
        btn.setActionCommand("" + option);
        btn.addActionListener(parent.getView());
        btn.setMargin(new Insets(0, 2, 0, 2));
        // Not focusable, so a click leaves the keyboard focus on the current field.
        btn.setFocusable(false);
        btn.setVisible(false);
        buttons.add(btn);
        return btn;
    }

    /** Clears the title and hides the buttons for the next screen. */
    public void cleanup() {
        setText("");
        setIcon(null);
        setHelpable(false);
        setOKable(false);
        setCloseable(false);
    }

    public Point getLocation() {
        return new Point(0, 0);
    }

    /**
     * One character row across all columns, e.g. 80 columns of 8-pixel characters give 640 pixels
     * wide by one character height.
     */
    public Dimension getPreferredSize() {
        return new Dimension(parent.getColumns() * CharView.charWidth, CharView.charHeight);
    }

    /** The OK button, when the frame shows one. */
    public JButton getOkButton() {
        // Returns null both before initTitlebar and while the button is hidden, so callers treat a
        // hidden OK as no OK.
        if (okButton != null && okButton.isVisible())
            return okButton;
        return null;
    }

    public String getText() {
        return title == null ? "" : title.getText();
    }

    public void setText(String text) {
        if (title != null)
            title.setText(text);
    }

    public Icon getIcon() {
        return title == null ? null : title.getIcon();
    }

    public void setIcon(Icon icon) {
        if (title != null)
            title.setIcon(icon);
    }

    /**
     * Swing may set the font and colours while the JPanel constructor runs, before title exists,
     * hence the null test; after that the label follows the strip.
     */
    public void setFont(Font f) {
        super.setFont(f);
        if (title != null)
            title.setFont(f);
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (title != null)
            title.setForeground(c);
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // title stands in for the buttons here: initTitlebar creates all four together, so a
        // non-null title means the buttons exist too.
        if (title != null) {
            title.setEnabled(b);
            helpButton.setEnabled(b);
            okButton.setEnabled(b);
            closeButton.setEnabled(b);
        }
    }

    public void setHorizontalAlignment(int a) {
        if (title != null)
            title.setHorizontalAlignment(a);
    }

    public void setHorizontalTextPosition(int a) {
        if (title != null)
            title.setHorizontalTextPosition(a);
    }

    public void setVerticalAlignment(int a) {
        if (title != null)
            title.setVerticalAlignment(a);
    }

    public void setVerticalTextPosition(int a) {
        if (title != null)
            title.setVerticalTextPosition(a);
    }

    public void setCloseable(boolean b) {
        if (closeButton != null)
            closeButton.setVisible(b);
    }

    public void setHelpable(boolean b) {
        if (helpButton != null)
            helpButton.setVisible(b);
    }

    public void setOKable(boolean b) {
        if (okButton != null)
            okButton.setVisible(b);
    }

    public void setButtonBorder(Border b) {
        if (title != null) {
            helpButton.setBorder(b);
            okButton.setBorder(b);
            closeButton.setBorder(b);
        }
    }

    public void setButtonBackground(Color c) {
        if (title != null) {
            helpButton.setBackground(c);
            okButton.setBackground(c);
            closeButton.setBackground(c);
        }
    }
}
