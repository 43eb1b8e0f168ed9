package comm;

import debug.AppxDebug;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The socket's input stream, counting (and logging) every byte read
 * through AppxDebug; used when AppxDebug.debugCountBytes is set.
 */
public class AppxInputStream extends FilterInputStream
{
    public AppxInputStream(InputStream in)
    {
        super(in);
    }

    public int read() throws IOException
    {
        int b = super.read();
        if (b >= 0)
            AppxDebug.logInByte((byte) b);
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        int n = super.read(b, off, len);
        for (int i = 0; i < n; i++)
            AppxDebug.logInByte(b[off + i]);
        return n;
    }
}
