/*
 * Sends an item's move: the constructor keeps its old and new position, and start() writes them in
 * that order as big-endian shorts.
 */
package comm;

import java.io.IOException;

/* TMoveItem                                                          */
/* client -> server (after TCommand (3, 76)):                         */
/*   oldRow, oldCol, newRow, newCol   4 shorts                        */
public class TMoveItem extends Transaction
{
    private int oldRow;
    private int oldCol;
    private int newRow;
    private int newCol;

    public TMoveItem(int oldRow, int oldCol, int newRow, int newCol)
    {
        this.oldRow = oldRow;
        this.oldCol = oldCol;
        this.newRow = newRow;
        this.newCol = newCol;
    }

    public void start() throws IOException
    {
        // writeShort keeps only the low 16 bits, so a row of 70000 would go out as 4464.
        out.writeShort(oldRow);
        out.writeShort(oldCol);
        out.writeShort(newRow);
        out.writeShort(newCol);
    }
}
