package view;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The scroll pane that puts an AppxTokenScan's list on its box: the box
 * lays it out where the token scan says.
 */
final class AppxTokenScanScrollPane extends JScrollPane
{
    final AppxTokenScan tokenScan;

    AppxTokenScanScrollPane(AppxTokenScan tokenScan, JList list)
    {
        super(list);
        this.tokenScan = tokenScan;
    }

    /**
     * Location and preferred size come from the token scan, not from the pane, so the box lays the
     * pane out on the token scan's cells.
     */
    public Point getLocation()
    {
        return tokenScan.getLocation();
    }

    public Dimension getPreferredSize()
    {
        return tokenScan.getPreferredSize();
    }
}
