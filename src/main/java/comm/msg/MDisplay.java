package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/* MDisplay                                                           */
/* The server's show, as TShow reads it:                              */
/*   mode     1 byte   0x02 redraw the screen (so does mode == 0x20), */
/*                     0x04 beep, 0x08 typeahead allowed (after a     */
/*                     redraw), 0x20 the answer's success says        */
/*                     whether a line above the footer changed,       */
/*                     0x40 keep the sent screen as the compare cache;*/
/*                     0x10 is the client's own                       */
/*   status   1 byte                                                  */
/*   option   short    the option in force                            */
/*   cursor   MRCBlock (row short, column short)                      */
/*   timeout  int      0 = none (Document.getTimeout takes 0..60000)  */
/*   count    int      number of boxes, then each box as MBox reads   */
/*            it: begin MRCBlock, end MRCBlock, mask int, and when    */
/*            the feature FEATURE_BOX_ITM_WDGT is common, its widget  */
/*            (length short, then the widget string; 0 = none)        */
/* The client's part of the show answer (write):                      */
/*   status   1 byte   1 when an option was chosen                    */
/*   option   short                                                   */
/*   cursor   MRCBlock                                                */
public class MDisplay extends Message
{
    public byte mode;
    public byte status;
    public short option;
    public MRCBlock cursor = new MRCBlock();
    public int timeout;
    public Vector boxBlock = new Vector();

    private boolean boxWidgets;

    public MDisplay(boolean boxWidgets)
    {
        this.boxWidgets = boxWidgets;
    }

    public int length()
    {
        return 1 + 2 + cursor.length();
    }

    public void read(DataInputStream in) throws IOException
    {
        mode = in.readByte();
        status = in.readByte();
        option = in.readShort();
        cursor.read(in);
        timeout = in.readInt();
        int count = in.readInt();
        boxBlock = new Vector(count);
        for (int i = 0; i < count; i++) {
            MBox box = new MBox(boxWidgets);
            box.read(in);
            boxBlock.addElement(box);
        }
    }

    public void write(DataOutputStream out) throws IOException
    {
        out.writeByte(status);
        out.writeShort(option);
        cursor.write(out);
    }
}
