package comm;

import doc.ClipboardHandler;

import java.io.IOException;

/* TWriteClipboard                                                    */
/* server -> client:                                                  */
/*   text     string   (int length, bytes) put on the client's        */
/*                     clipboard                                      */
public class TWriteClipboard extends Transaction
{
    public void start() throws IOException
    {
        ClipboardHandler.setClipboardContents(readString());
    }
}
