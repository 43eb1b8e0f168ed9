package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/* MToken                                                             */
/* A token list, as TToken reads it:                                  */
/*   count    int      then count strings (int length, bytes), the    */
/*                     list's values in order                         */
public class MToken extends Message
{
    public Vector elements = new Vector();

    public int length()
    {
        return 4;
    }

    public void read(DataInputStream in) throws IOException
    {
        int count = in.readInt();
        elements = new Vector(count);
        for (int i = 0; i < count; i++)
            elements.addElement(readString(in));
    }
}
