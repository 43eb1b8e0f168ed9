package comm;

import java.io.IOException;

/* TDestroyObject                                                     */
/* server -> client:                                                  */
/*   handle   int      the object to clean up and drop                */
public class TDestroyObject extends Transaction
{
    private int handle;

    public int getHandle()
    {
        return handle;
    }

    public void start() throws IOException
    {
        handle = in.readInt();
    }
}
