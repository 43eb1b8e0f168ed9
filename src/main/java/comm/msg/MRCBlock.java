/*
 * Holds one zero-based row and column; read and write use two shorts each, and equals and hashCode
 * let positions serve as hashtable keys.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/* MRCBlock                                                           */
/* A screen position, 4 bytes:                                        */
/*   row     short    0-based                                         */
/*   column  short    0-based                                         */
public class MRCBlock extends Message
{
    public int row;
    public int column;

    public MRCBlock()
    {
    }

    public MRCBlock(int row, int column)
    {
        this.row = row;
        this.column = column;
    }

    public int length()
    {
        return 4;
    }

    public void read(DataInputStream in) throws IOException
    {
        // readShort sign-extends, so a value above 32767 written as a short comes back negative,
        // for example 40000 reads as -25536.
        row = in.readShort();
        column = in.readShort();
    }

    public void write(DataOutputStream out) throws IOException
    {
        out.writeShort(row);
        out.writeShort(column);
    }

    public boolean equals(Object o)
    {
        return (o instanceof MRCBlock) && ((MRCBlock) o).row == row && ((MRCBlock) o).column == column;
    }

    public int hashCode()
    {
        // Equal positions give equal hashes; for example (2, 5) gives 2*1000+5 = 2005.
        return row * 1000 + column;
    }

    public String toString()
    {
        return "(" + row + "," + column + ")";
    }
}
