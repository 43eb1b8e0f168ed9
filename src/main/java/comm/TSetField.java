package comm;

import java.io.IOException;

/* TSetField                                                          */
/* server -> client:                                                  */
/*   row      short    the field's position                           */
/*   column   short                                                   */
/*   value    string   (int length, bytes) its new value              */
public class TSetField extends Transaction
{
    private int row;
    private int col;
    private String value;

    public int getRow()
    {
        return row;
    }

    public int getCol()
    {
        return col;
    }

    public String getValue()
    {
        return value;
    }

    public void start() throws IOException
    {
        row = in.readShort();
        col = in.readShort();
        value = readString();
    }
}
