package comm;

import java.io.IOException;

/* TDeferEdit                                                         */
/* client -> server (after TCommand (3, 78)):                         */
/*   row      short    the item's position                            */
/*   column   short                                                   */
/*   data     int      } the three numbers the editor passes          */
/*   ch       int      } (Document.deferEdit: height, width, op)      */
/*   spcDcte  int      }                                              */
public class TDeferEdit extends Transaction
{
    private int row;
    private int col;
    private int data;
    private int ch;
    private int spcDcte;

    public TDeferEdit(int row, int col, int data, int ch, int spcDcte)
    {
        this.row = row;
        this.col = col;
        this.data = data;
        this.ch = ch;
        this.spcDcte = spcDcte;
    }

    public void start() throws IOException
    {
        out.writeShort(row);
        out.writeShort(col);
        out.writeInt(data);
        out.writeInt(ch);
        out.writeInt(spcDcte);
    }
}
