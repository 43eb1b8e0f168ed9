package comm;

import comm.msg.MStatus;

import java.io.IOException;

/* TPing                                                              */
/* server -> client: nothing after the command                        */
/* client -> server: MStatus: code 1 byte (3), ok 1 byte (1)          */
public class TPing extends Transaction
{
    public void start() throws IOException
    {
        new MStatus((byte) 3, true).write(out);
    }
}
