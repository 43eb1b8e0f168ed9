package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/* MButton                                                            */
/* The server's buttons, as TButton reads them:                       */
/*   count    int      then count MBtn (box short, widget)            */
public class MButton extends Message
{
    public Vector btnBlock = new Vector();

    public int length()
    {
        return 4;
    }

    public void read(DataInputStream in) throws IOException
    {
        int count = in.readInt();
        btnBlock = new Vector(count);
        for (int i = 0; i < count; i++) {
            MBtn btn = new MBtn();
            btn.read(in);
            btnBlock.addElement(btn);
        }
    }
}
