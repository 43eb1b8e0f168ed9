package comm;

import java.io.IOException;

/* TUpdateLangId                                                      */
/* server -> client, 7 bytes:                                         */
/*   langId   3 bytes  the language id                                */
/*   ucsYes, lcsYes, ucsNo, lcsNo   1 byte each: the upper and lower  */
/*                     case letters for yes and no                    */
public class TUpdateLangId extends Transaction
{
    public String langId;
    public char ucsYes;
    public char lcsYes;
    public char ucsNo;
    public char lcsNo;

    public TUpdateLangId()
    {
    }

    public TUpdateLangId(String langId, char ucsYes, char lcsYes, char ucsNo, char lcsNo)
    {
        this.langId = langId;
        this.ucsYes = ucsYes;
        this.lcsYes = lcsYes;
        this.ucsNo = ucsNo;
        this.lcsNo = lcsNo;
    }

    public void start() throws IOException
    {
        byte[] id = new byte[3];
        in.readFully(id);
        langId = new String(id);
        ucsYes = (char) in.readUnsignedByte();
        lcsYes = (char) in.readUnsignedByte();
        ucsNo = (char) in.readUnsignedByte();
        lcsNo = (char) in.readUnsignedByte();
    }
}
