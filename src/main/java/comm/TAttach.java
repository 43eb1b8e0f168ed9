package comm;

import java.awt.Dimension;
import java.io.IOException;

/* TAttach                                                            */
/* server -> client: nothing after the command                        */
/* client -> server:                                                  */
/*   rows     short    the client's screen rows (footer included)     */
/*   columns  short    its columns; screen and attribute updates hold */
/*                     rows * columns cells                           */
public class TAttach extends Transaction
{
    private Dimension size;

    public TAttach(Dimension size)
    {
        this.size = size;
    }

    public void start() throws IOException
    {
        out.writeShort(size.height);
        out.writeShort(size.width);
    }
}
