package comm;

import java.io.IOException;

/* TFeatureExch                                                       */
/* server -> client (first start):                                    */
/*   mask     int      the server's feature mask (IOHandler.FEATURE_*)*/
/* client -> server (second start):                                   */
/*   mask     int      the client's feature mask                      */
public class TFeatureExch extends Transaction
{
    private int srvMask;
    private int cliMask;
    private boolean received;

    public int getSrvMask()
    {
        return srvMask;
    }

    public void setCliMask(int mask)
    {
        cliMask = mask;
    }

    public void start() throws IOException
    {
        if (!received) {
            srvMask = in.readInt();
            received = true;
        } else {
            out.writeInt(cliMask);
        }
    }
}
