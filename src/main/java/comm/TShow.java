package comm;

import comm.msg.MButton;
import comm.msg.MDisplay;

import java.io.IOException;

/* TShow                                                              */
/* server -> client (first start): MDisplay: mode 1 byte, status      */
/*   1 byte, option short, cursor (row short, column short), timeout  */
/*   int, box count int, the boxes (see comm/msg/MDisplay)            */
/* The client answers when the user sends the screen (IOHandler.      */
/* sendShow): TCommand (2, 12), TUpdateScreen with the changed cells, */
/* then this show's answer (second start):                            */
/*   status   1 byte   1 = an option was chosen                       */
/*   option   short    the option                                     */
/*   cursor   row short, column short                                 */
/*   success  1 byte   1 = the user changed the screen (see mode 0x20)*/
public class TShow extends Transaction
{
    public MDisplay display;
    public boolean success;

    private boolean received;

    /* The buttons come with TButton and stay with the Document; a show  */
    /* does not carry them.                                              */
    public TShow(boolean boxWidgets, MButton button)
    {
        display = new MDisplay(boxWidgets);
    }

    public void start() throws IOException
    {
        if (!received) {
            display.read(in);
            received = true;
        } else {
            display.write(out);
            out.writeByte(success ? 1 : 0);
        }
    }
}
