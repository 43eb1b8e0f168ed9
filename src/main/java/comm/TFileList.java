package comm;

import java.io.IOException;

/* TFileList                                                          */
/* client -> server (new TFileList(app), after TCommand (3, 29)):     */
/*   app      string   (int length, bytes) the application            */
/* The list comes back through serverLoop as command 29:              */
/* server -> client (new TFileList()):                                */
/*   count    int      then count strings, one file each              */
public class TFileList extends TAppList
{
    private String app;

    public TFileList()
    {
    }

    public TFileList(String app)
    {
        this.app = app;
    }

    public void start() throws IOException
    {
        if (app != null) {
            writeString(app);
        } else {
            super.start();
        }
    }
}
