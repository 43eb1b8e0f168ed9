package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

/* MBtn                                                               */
/* One server button:                                                 */
/*   box      short    the box it belongs to (the box's SBN number)   */
/*   widget   length short, then the widget string (0 = none)         */
public class MBtn extends Message
{
    public int box;
    public MWidget widgetData;

    public int length()
    {
        return 2 + 2;
    }

    public void read(DataInputStream in) throws IOException
    {
        box = in.readShort();
        widgetData = new MWidget();
        widgetData.read(in);
        if (widgetData.widgetLen == 0)
            widgetData = null;
    }
}
