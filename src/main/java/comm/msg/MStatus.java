package comm.msg;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/* MStatus                                                            */
/* A status, 2 bytes:                                                 */
/*   code    1 byte   the status kind (the transactions send 3)       */
/*   ok      1 byte   1 = success, 0 = failure                        */
/* Sent by the client inside TSendFile/TRecvFile and as the answer to */
/* a ping; sent by a local engine first thing after it connects.      */
public class MStatus extends Message
{
    public byte code;
    public boolean ok;

    public MStatus()
    {
    }

    public MStatus(byte code, boolean ok)
    {
        this.code = code;
        this.ok = ok;
    }

    public int length()
    {
        return 2;
    }

    public void read(InputStream in) throws IOException
    {
        int c = in.read();
        int o = in.read();
        if (c < 0 || o < 0)
            throw new EOFException("MStatus");
        code = (byte) c;
        ok = (o != 0);
    }

    public void write(DataOutputStream out) throws IOException
    {
        out.writeByte(code);
        out.writeByte(ok ? 1 : 0);
    }
}
