package view;

import doc.Document;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The strip a main box shows in print-on-screen mode (a report page on the
 * screen): a check box for whether the page is printed. The flag is the
 * Yes/No character six cells from the right of the box's top row; ticking
 * the box writes it into the Document's screen, so it goes back to the
 * server with the next show.
 */
public class PrintOnScreenPanel extends JPanel implements ActionListener {

    private CharView view;
    private Display parent;
    private Rectangle bounds = new Rectangle(0, 0, 0, 0);
    private JCheckBox print;

    public PrintOnScreenPanel(CharView view, Display disp) {
        super(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        this.view = view;
        parent = disp;
        setOpaque(false);
        print = new JCheckBox("Print this page");
        print.setOpaque(false);
        print.addActionListener(this);
        add(print);
    }

    public boolean getPrintFlag() {
        return print.isSelected();
    }

    public void setPrintFlag(boolean flag) {
        print.setSelected(flag);
    }

    public void actionPerformed(ActionEvent evt) {
        Document doc = CharView.document;
        if (doc == null || doc.langId == null)
            return;
        byte ch = (byte) (print.isSelected() ? doc.langId.ucsYes : doc.langId.ucsNo);
        int col = parent.getColumns() - 6;
        Rectangle root = parent.getCellBounds();
        parent.putChar(col, 0, ch);
        doc.screen[root.y][root.x + col] = ch;
    }

    public void setCellBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x, y, width, height);
    }

    public Point getLocation() {
        return new Point(bounds.x * CharView.charWidth, bounds.y * CharView.charHeight);
    }

    public Dimension getPreferredSize() {
        return new Dimension(bounds.width * CharView.charWidth, bounds.height * CharView.charHeight);
    }
}
