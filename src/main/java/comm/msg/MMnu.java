package comm.msg;

import comm.TMenu;

import java.io.DataInputStream;
import java.io.IOException;

/* MMnu                                                               */
/* One menu item:                                                     */
/*   widget   length short, then the widget string (0 = none); its    */
/*            ST= is the label, SGN= the group (submenu) name, SAC=   */
/*            the option sent when the item is chosen                 */
public class MMnu extends Message
{
    public MWidget widgetData;
    public TMenu parent;        // the submenu the item is put in (set by Document)
    public TMenu definesTMenu;  // the submenu this item heads (set by Document)

    public int length()
    {
        return 2;
    }

    public void read(DataInputStream in) throws IOException
    {
        widgetData = new MWidget();
        widgetData.read(in);
        if (widgetData.widgetLen == 0)
            widgetData = null;
    }
}
