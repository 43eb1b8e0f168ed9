/*
 * Sends an item's move and resize: the constructor keeps its old position, new position and new
 * size, and start() writes all six values as big-endian shorts.
 */
package comm;

import java.io.IOException;

/* TResizeItem                                                        */
/* client -> server (after TCommand (3, 77)):                         */
/*   oldRow, oldCol, newRow, newCol, rows, cols   6 shorts            */
public class TResizeItem extends Transaction
{
    private int oldRow;
    private int oldCol;
    private int newRow;
    private int newCol;
    private int rows;
    private int cols;

    public TResizeItem(int oldRow, int oldCol, int newRow, int newCol, int rows, int cols)
    {
        this.oldRow = oldRow;
        this.oldCol = oldCol;
        this.newRow = newRow;
        this.newCol = newCol;
        this.rows = rows;
        this.cols = cols;
    }

    public void start() throws IOException
    {
        out.writeShort(oldRow);
        out.writeShort(oldCol);
        out.writeShort(newRow);
        out.writeShort(newCol);
        // The size goes last, rows before cols; swapping them would send a 10-row, 40-column item
        // as 40 by 10.
        out.writeShort(rows);
        out.writeShort(cols);
    }
}
