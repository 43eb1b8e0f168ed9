package comm;

import java.io.IOException;

/* TUpdateScreen                                                      */
/* Both ways, the same bytes:                                         */
/*   length   int      rows * columns of the attached screen          */
/*   data     length bytes, row after row; 0 = cell unchanged        */
/* server -> client after command 21; client -> server inside the     */
/* show answer, with the cells the user changed.                      */
public class TUpdateScreen extends Transaction
{
    public byte[] data;

    private boolean send;

    public TUpdateScreen()
    {
    }

    public TUpdateScreen(byte[] data)
    {
        this.data = data;
        this.send = true;
    }

    public void start() throws IOException
    {
        if (send) {
            out.writeInt(data.length);
            out.write(data);
        } else {
            data = new byte[in.readInt()];
            in.readFully(data);
        }
    }
}
