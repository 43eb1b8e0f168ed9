package comm;

import java.io.IOException;

/* TFieldList                                                         */
/* client -> server (new TFieldList(app, file), after TCommand(3,49)):*/
/*   app      string   (int length, bytes) the application            */
/*   file     string   the file whose fields are asked for            */
/* The list comes back through serverLoop as command 49:              */
/* server -> client (new TFieldList()):                               */
/*   count    int      then count strings, one field each             */
public class TFieldList extends TAppList
{
    private String app;
    private String file;

    public TFieldList()
    {
    }

    public TFieldList(String app, String file)
    {
        this.app = app;
        this.file = file;
    }

    public void start() throws IOException
    {
        if (app != null) {
            writeString(app);
            writeString(file);
        } else {
            super.start();
        }
    }
}
