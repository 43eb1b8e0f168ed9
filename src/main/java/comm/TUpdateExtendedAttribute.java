package comm;

import java.io.IOException;

/* TUpdateExtendedAttribute                                           */
/* server -> client:                                                  */
/*   count    int      rows * columns of the attached screen          */
/*   data     count ints, row after row: the high 32 bits of each     */
/*            cell's attribute (colours, element type); -1 = unchanged*/
public class TUpdateExtendedAttribute extends Transaction
{
    public int[] data;

    public void start() throws IOException
    {
        data = new int[in.readInt()];
        for (int i = 0; i < data.length; i++)
            data[i] = in.readInt();
    }
}
