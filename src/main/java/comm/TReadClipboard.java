package comm;

import doc.ClipboardHandler;

import java.io.IOException;

/* TReadClipboard                                                     */
/* server -> client: nothing after the command                        */
/* client -> server:                                                  */
/*   text     string   (int length, bytes) the client's clipboard     */
/*                     text (length 0 = empty or not text)            */
public class TReadClipboard extends Transaction
{
    public void start() throws IOException
    {
        writeString(ClipboardHandler.getClipboardContents());
    }
}
