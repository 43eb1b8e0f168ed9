package comm;

import debug.AppxDebug;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The socket's output stream, counting (and logging) every byte written
 * through AppxDebug; used when AppxDebug.debugCountBytes is set.
 */
public class AppxOutputStream extends FilterOutputStream
{
    public AppxOutputStream(OutputStream out)
    {
        super(out);
    }

    public void write(int b) throws IOException
    {
        out.write(b);
        AppxDebug.logOutByte((byte) b);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        out.write(b, off, len);
        for (int i = 0; i < len; i++)
            AppxDebug.logOutByte(b[off + i]);
    }
}
