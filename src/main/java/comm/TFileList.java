package comm;

import java.io.IOException;
import java.util.Vector;

/* TFileList                                                          */
/* client -> server (new TFileList(app), after TCommand (3, 29)):     */
/*   app      string   (int length, bytes) the application            */
/* The list comes back through serverLoop as command 29:              */
/* server -> client (new TFileList()):                                */
/*   count    int      then count strings, one file each              */
public class TFileList extends Transaction
{
    private String app;
    private Vector list = new Vector();

    public TFileList()
    {
    }

    public TFileList(String app)
    {
        this.app = app;
    }

    public Vector getList()
    {
        return list;
    }

    public void start() throws IOException
    {
        if (app != null) {
            writeString(app);
        } else {
            int count = in.readInt();
            for (int i = 0; i < count; i++)
                list.addElement(readString());
        }
    }
}
