package comm;

import java.io.IOException;

/* TInit                                                              */
/* server -> client: nothing after the command                        */
/* client -> server:                                                  */
/*   version  1 byte   the protocol version the client speaks         */
public class TInit extends Transaction
{
    public void start() throws IOException
    {
        out.writeByte(IOHandler.vers);
    }
}
