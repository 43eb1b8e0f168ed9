/*
 * Carries one image editor command from the client. The constructor stores all ten values, length
 * reports the encoded size, and write sends the values in the order of the layout above, so length
 * and write must change together.
 */
package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

/* MGuiEditCmd                                                        */
/* An image editor command, as TGuiEditCmd writes it:                 */
/*   selector     int                                                 */
/*   subSelector  int                                                 */
/*   oldRow, oldCol, newRow, newCol, rows, cols   6 shorts            */
/*   appName      string   (int length, bytes)                        */
/*   fieldName    string                                              */
public class MGuiEditCmd extends Message
{
    private int selector;
    private int subSelector;
    private int oldRow;
    private int oldCol;
    private int newRow;
    private int newCol;
    private int rows;
    private int cols;
    private String appName;
    private String fieldName;

    public MGuiEditCmd(int selector, int subSelector, int oldRow, int oldCol, int newRow, int newCol,
                       int rows, int cols, String appName, String fieldName)
    {
        this.selector = selector;
        this.subSelector = subSelector;
        this.oldRow = oldRow;
        this.oldCol = oldCol;
        this.newRow = newRow;
        this.newCol = newCol;
        this.rows = rows;
        this.cols = cols;
        this.appName = appName;
        this.fieldName = fieldName;
    }

    public int length()
    {
        // This is two ints of 4 bytes each, six shorts making 12 bytes, then for each string a
        // 4-byte length plus its bytes in the platform charset, as writeString encodes them; a
        // null string counts 0. For example, appName "AB" and a null fieldName give 4+4+12+4+2+4+0
        // = 30.
        return 4 + 4 + 12 + 4 + (appName == null ? 0 : appName.getBytes().length)
            + 4 + (fieldName == null ? 0 : fieldName.getBytes().length);
    }

    public void write(DataOutputStream out) throws IOException
    {
        out.writeInt(selector);
        out.writeInt(subSelector);
        // writeShort keeps only the low 16 bits, so the six positions must fit in a short to
        // arrive unchanged.
        out.writeShort(oldRow);
        out.writeShort(oldCol);
        out.writeShort(newRow);
        out.writeShort(newCol);
        out.writeShort(rows);
        out.writeShort(cols);
        writeString(out, appName);
        writeString(out, fieldName);
    }
}
