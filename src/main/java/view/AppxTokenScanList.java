package view;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * The list of token values an AppxTokenScan shows.
 */
final class AppxTokenScanList extends JList
{
    final AppxTokenScan tokenScan;

    /**
     * The list keeps the token scan it belongs to, beside the model it shows.
     */
    AppxTokenScanList(AppxTokenScan tokenScan, ListModel model)
    {
        super(model);
        this.tokenScan = tokenScan;
    }
}
