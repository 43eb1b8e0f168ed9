package comm;

import comm.msg.MFld;

import java.io.IOException;
import java.util.Vector;

/* TAddField                                                          */
/* The fields of the screen; they replace the Document's field list.  */
/* server -> client:                                                  */
/*   count    int      then count MFld as comm/msg/MFld reads them:   */
/*     row, col, rows, cols, just, hi, lo, nullOk, type, special      */
/*                     10 bytes                                       */
/*     dataLen short, then dataLen bytes of data                      */
/*     when special & 2 (token): cacheId 8, cacheSig 8, group short,  */
/*                     ap 3, ver 2, filler 1 bytes                    */
/*     when FEATURE_BOX_ITM_WDGT is common: the widget (length short, */
/*                     then the widget string; 0 = none)              */
public class TAddField extends Transaction
{
    private boolean fldWidgets;
    private Vector list = new Vector();

    public TAddField(boolean fldWidgets)
    {
        this.fldWidgets = fldWidgets;
    }

    public Vector getList()
    {
        return list;
    }

    public void start() throws IOException
    {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            MFld fld = new MFld(fldWidgets);
            fld.read(in);
            list.addElement(fld);
        }
    }
}
