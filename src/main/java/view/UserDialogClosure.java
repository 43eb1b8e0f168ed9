package view;

import javax.swing.JTabbedPane;

/** The tabbed pane the login dialog builds its Local, Remote and Options pages in. */
final class UserDialogClosure extends JTabbedPane
{
    final UserDialog dialog;

    UserDialogClosure(UserDialog dialog)
    {
        this.dialog = dialog;
    }
}
