package view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse listener of an AppxTokenScan's list: a click picks the value
 * and tells the server which one.
 */
final class AppxTokenScanMouseListener extends MouseAdapter
{
    final AppxTokenScan tokenScan;

    AppxTokenScanMouseListener(AppxTokenScan tokenScan)
    {
        this.tokenScan = tokenScan;
    }

    public void mouseClicked(MouseEvent e)
    {
        // locationToIndex gives -1 for an empty list, so a click on an empty list is ignored like
        // a double click.
        int index = tokenScan.list.locationToIndex(e.getPoint());
        if (e.getClickCount() != 1 || index < 0)
            return;
        tokenScan.list.setSelectedIndex(index);
        // fireObjectEvent takes a 1-based value: a click on the first row sends 1.
        tokenScan.document.fireObjectEvent(tokenScan.myHandle, index + 1);
    }
}
