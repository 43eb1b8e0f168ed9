package comm;

import java.io.IOException;
import java.util.Vector;

/* TFieldList                                                         */
/* client -> server (new TFieldList(app, file), after TCommand(3,49)):*/
/*   app      string   (int length, bytes) the application            */
/*   file     string   the file whose fields are asked for            */
/* The list comes back through serverLoop as command 49:              */
/* server -> client (new TFieldList()):                               */
/*   count    int      then count strings, one field each             */
public class TFieldList extends Transaction
{
    private String app;
    private String file;
    private Vector list = new Vector();

    public TFieldList()
    {
    }

    public TFieldList(String app, String file)
    {
        this.app = app;
        this.file = file;
    }

    public Vector getList()
    {
        return list;
    }

    public void start() throws IOException
    {
        if (app != null) {
            writeString(app);
            writeString(file);
        } else {
            int count = in.readInt();
            for (int i = 0; i < count; i++)
                list.addElement(readString());
        }
    }
}
