package view;

import javax.swing.JTabbedPane;

/** The tabbed pane the login dialog builds its Local, Remote and Options pages in. */
final class UserDialogTabbedPane extends JTabbedPane
{
    /**
     * The dialog this pane belongs to; final, so set once in the constructor.
     */
    final UserDialog dialog;

    UserDialogTabbedPane(UserDialog dialog)
    {
        this.dialog = dialog;
    }
}
