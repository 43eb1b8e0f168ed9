package comm;

import comm.msg.MButton;

import java.io.IOException;

/* TButton                                                            */
/* The server's buttons; they replace the Document's buttons.         */
/* server -> client:                                                  */
/*   count    int      then count buttons:                            */
/*     box    short    the box the button belongs to                  */
/*     widget length short, then the widget string (SAC= its option)  */
public class TButton extends Transaction
{
    public MButton button;

    public void start() throws IOException
    {
        button = new MButton();
        button.read(in);
    }
}
