package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the messages the transactions read and write: a message reads
 * itself from a DataInputStream, writes itself to a DataOutputStream and
 * tells its length in bytes.
 *
 * A string on the wire is its length (int) then its bytes.
 */
public abstract class Message
{
    public abstract int length();

    /** Reads a string: its length (int) then its bytes ("" when the length is 0). */
    public static String readString(DataInputStream in) throws IOException
    {
        int len = in.readInt();
        byte[] b = new byte[Math.max(len, 0)];
        in.readFully(b);
        return new String(b);
    }

    /** Writes a string: its length (int) then its bytes; null goes as length 0. */
    public static void writeString(DataOutputStream out, String s) throws IOException
    {
        byte[] b = (s == null) ? new byte[0] : s.getBytes();
        out.writeInt(b.length);
        out.write(b);
    }
}
