package comm;

import java.io.IOException;

/* TProcId                                                            */
/* server -> client:                                                  */
/*   pid      string   (int length, bytes) the server's process id    */
public class TProcId extends Transaction
{
    private String pid;

    public String pid()
    {
        return pid;
    }

    public void start() throws IOException
    {
        pid = readString();
    }
}
