package comm;

import java.io.IOException;
import java.util.Vector;

/* TAppList                                                           */
/* Asked for with TCommand (0, 28) alone; the list comes back through */
/* serverLoop as command 28:                                          */
/* server -> client:                                                  */
/*   count    int      then count strings (int length, bytes), one    */
/*                     application each                               */
public class TAppList extends Transaction
{
    private Vector list = new Vector();

    public Vector getList()
    {
        return list;
    }

    public void start() throws IOException
    {
        int count = in.readInt();
        for (int i = 0; i < count; i++)
            list.addElement(readString());
    }
}
