package comm;

import comm.msg.MToken;

import java.io.IOException;

/* TToken                                                             */
/* client -> server (new TToken(tt, d, s), after TCommand (3, 79)):   */
/*   tt, d, s  3 ints  the token list asked for, as IOHandler.getToken*/
/*                     is given them                                  */
/* server -> client, read at once (new TToken()): MToken:             */
/*   count    int      then count strings (int length, bytes)         */
public class TToken extends Transaction
{
    private int tt;
    private int d;
    private int s;
    private boolean send;
    private MToken token;

    public TToken()
    {
    }

    public TToken(int tt, int d, int s)
    {
        this.tt = tt;
        this.d = d;
        this.s = s;
        this.send = true;
    }

    public MToken getToken()
    {
        return token;
    }

    public void start() throws IOException
    {
        if (send) {
            out.writeInt(tt);
            out.writeInt(d);
            out.writeInt(s);
        } else {
            token = new MToken();
            token.read(in);
        }
    }
}
