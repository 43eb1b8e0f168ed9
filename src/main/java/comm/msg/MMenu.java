/*
 * Reads one menu from the stream: its label, its command, then as many items as the count says,
 * each item reading its own bytes in turn into mnuBlock.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/* MMenu                                                              */
/* A menu, as TMenu reads it:                                         */
/*   label    string   (int length, bytes)                            */
/*   command  string   the menu's command ("" = none)                 */
/*   count    int      then count MMnu                                */
public class MMenu extends Message
{
    public String menuLabel;
    public Vector mnuBlock = new Vector();

    private String menuCommand;

    public String getMenuCommand()
    {
        return menuCommand;
    }

    public void setMenuCommand(String command)
    {
        menuCommand = command;
    }

    public int length()
    {
        return 4 + 4 + 4;
    }

    public void read(DataInputStream in) throws IOException
    {
        menuLabel = readString(in);
        menuCommand = readString(in);
        // An empty command string becomes null, so callers test getMenuCommand against null for a
        // menu with no command.
        if (menuCommand.length() == 0)
            menuCommand = null;
        int count = in.readInt();
        // Each read replaces the list rather than adding to it; a negative count makes the Vector
        // constructor throw IllegalArgumentException.
        mnuBlock = new Vector(count);
        for (int i = 0; i < count; i++) {
            MMnu mnu = new MMnu();
            mnu.read(in);
            mnuBlock.addElement(mnu);
        }
    }
}
