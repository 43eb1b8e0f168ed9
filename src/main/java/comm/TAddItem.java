package comm;

import java.io.IOException;

/* TAddItem                                                           */
/* client -> server (after TCommand (3, 70)):                         */
/*   app      string   (int length, bytes) the field's application    */
/*   field    string   the field to add to the image                  */
/*   row      short    where                                          */
/*   column   short                                                   */
public class TAddItem extends Transaction
{
    private String ap;
    private String fld;
    private int row;
    private int col;

    public TAddItem(String ap, String fld, int row, int col)
    {
        this.ap = ap;
        this.fld = fld;
        this.row = row;
        this.col = col;
    }

    public void start() throws IOException
    {
        writeString(ap);
        writeString(fld);
        out.writeShort(row);
        out.writeShort(col);
    }
}
