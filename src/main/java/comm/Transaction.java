package comm;

import comm.msg.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import view.CharView;

/**
 * Base of every transaction with the server. IOHandler.initiate() hands a
 * transaction the streams and calls start(), which reads what the server
 * sends from `in` and writes the client's part to `out`.
 *
 * Bytes on the wire, for all transactions: numbers are big-endian as
 * DataInput/DataOutput read and write them; a string goes as its length
 * (int) then its bytes.
 */
public abstract class Transaction
{
    protected static CharView view;   // the main window, for status and dialogs

    protected DataInputStream in;
    protected DataOutputStream out;

    public static void setView(CharView v)
    {
        view = v;
    }

    public void setStreams(DataInputStream in, DataOutputStream out)
    {
        this.in = in;
        this.out = out;
    }

    public abstract void start() throws IOException;

    protected String readString() throws IOException
    {
        return Message.readString(in);
    }

    protected void writeString(String s) throws IOException
    {
        Message.writeString(out, s);
    }
}
