package comm;

import java.io.IOException;

/* TFormatDate                                                        */
/* client -> server (after TCommand (3, 84)):                         */
/*   row      short    the date field's position                      */
/*   column   short                                                   */
/*   date     int length, then the raw date bytes to format           */
/* The formatted value comes back later, e.g. as a TSetField.         */
public class TFormatDate extends Transaction
{
    private int row;
    private int col;
    private byte[] data;

    public TFormatDate(int row, int col, byte[] data)
    {
        this.row = row;
        this.col = col;
        this.data = data;
    }

    public void start() throws IOException
    {
        out.writeShort(row);
        out.writeShort(col);
        out.writeInt(data.length);
        out.write(data);
    }
}
