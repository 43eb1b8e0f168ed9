package comm;

import java.io.IOException;

/* TObjectEvent                                                       */
/* A local object's event, sent by the client on its own:             */
/* client -> server:                                                  */
/*   kind     1 byte   3   } the TCommand head                        */
/*   command  1 byte   67  }                                          */
/*   handle   int      the object's handle                            */
/*   code     int      its return code (e.g. the selected index)      */
public class TObjectEvent extends Transaction
{
    private int handle;
    private int error;

    public void setReturnHandle(int handle)
    {
        this.handle = handle;
    }

    public void setReturnError(int error)
    {
        this.error = error;
    }

    public void start() throws IOException
    {
        TCommand head = new TCommand(3, (byte) 67);
        head.setStreams(in, out);
        head.start();
        out.writeInt(handle);
        out.writeInt(error);
    }
}
