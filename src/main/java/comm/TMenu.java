package comm;

import comm.msg.MMenu;
import comm.msg.MMnu;
import comm.msg.MWidget;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/* TMenu                                                              */
/* server -> client:                                                  */
/*   type     1 byte   the menu's type (one menu of each type is kept)*/
/*   use      1 byte   1 = show again the menu of this type sent      */
/*                     before: nothing follows; 0 = a new menu:       */
/*   label    string   (int length, bytes)                            */
/*   command  string   the menu's command ("" = none)                 */
/*   count    int      then count items, each its widget: length      */
/*                     short, then the widget string (ST= label,      */
/*                     SGN= submenu name, SAC= option)                */
public class TMenu extends Transaction
{
    public MMenu menu;
    public MMnu tmenuMnu;   // the item that heads this submenu (set by Document)

    private int menuType;
    private boolean menuUse;

    public TMenu duplicate()
    {
        TMenu copy = new TMenu();
        copy.menuType = menuType;
        copy.menuUse = menuUse;
        if (menu != null) {
            copy.menu = new MMenu();
            copy.menu.menuLabel = menu.menuLabel;
            copy.menu.setMenuCommand(menu.getMenuCommand());
            copy.menu.mnuBlock = new Vector();
            Enumeration items = menu.mnuBlock.elements();
            while (items.hasMoreElements()) {
                MMnu item = (MMnu) items.nextElement();
                MMnu itemCopy = new MMnu();
                if (item.widgetData != null) {
                    itemCopy.widgetData = new MWidget();
                    itemCopy.widgetData.setData(item.widgetData.widgetData);
                }
                copy.menu.mnuBlock.addElement(itemCopy);
            }
        }
        return copy;
    }

    public String getMenuCommand()
    {
        return (menu == null) ? null : menu.getMenuCommand();
    }

    public Enumeration getMenuItems()
    {
        return (menu == null || menu.mnuBlock == null) ? null : menu.mnuBlock.elements();
    }

    public int getMenuType()
    {
        return menuType;
    }

    public boolean getMenuUse()
    {
        return menuUse;
    }

    public void start() throws IOException
    {
        menuType = in.readUnsignedByte();
        menuUse = in.readByte() != 0;
        if (!menuUse) {
            menu = new MMenu();
            menu.read(in);
        }
    }
}
