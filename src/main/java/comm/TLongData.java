package comm;

import java.io.IOException;
import java.util.Vector;

/* TLongData                                                          */
/* client -> server (after TCommand (2, 86), following a show answer):*/
/*   count    int      then count entries:                            */
/*     row    short    the field's position                           */
/*     column short                                                   */
/*     data   int length, then the bytes of the field's long value    */
public class TLongData extends Transaction
{
    private Vector rows = new Vector();
    private Vector cols = new Vector();
    private Vector values = new Vector();

    public void add(int r, int c, String data)
    {
        add(r, c, data.getBytes());
    }

    /** The field's long value; a field given again keeps only its last value. */
    public void add(int r, int c, byte[] data)
    {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.elementAt(i).equals(r) && cols.elementAt(i).equals(c)) {
                values.setElementAt(data, i);
                return;
            }
        }
        rows.addElement(Integer.valueOf(r));
        cols.addElement(Integer.valueOf(c));
        values.addElement(data);
    }

    public void start() throws IOException
    {
        out.writeInt(values.size());
        for (int i = 0; i < values.size(); i++) {
            byte[] data = (byte[]) values.elementAt(i);
            out.writeShort(((Integer) rows.elementAt(i)).intValue());
            out.writeShort(((Integer) cols.elementAt(i)).intValue());
            out.writeInt(data.length);
            out.write(data);
        }
    }
}
