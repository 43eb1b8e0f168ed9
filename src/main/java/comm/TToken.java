package comm;

import comm.msg.MToken;

import java.io.IOException;

/* TToken                                                             */
/* client -> server (new TToken(id, group, signature), after          */
/* TCommand (3, 79)):                                                 */
/*   id, group, signature  3 ints  the token list asked for           */
/* server -> client, read at once (new TToken()): MToken:             */
/*   count    int      then count strings (int length, bytes)         */
public class TToken extends Transaction
{
    private int id;
    private int group;
    private int signature;
    private boolean send;
    private MToken token;

    /**
     * Receiving side: start reads an MToken into a new object each time.
     */
    public TToken()
    {
    }

    public TToken(int id, int group, int signature)
    {
        this.id = id;
        this.group = group;
        this.signature = signature;
        this.send = true;
    }

    /**
     * Null until start has run on a receiving instance.
     */
    public MToken getToken()
    {
        return token;
    }

    public void start() throws IOException
    {
        // The three ints go in this order: id, group, signature.
        if (send) {
            out.writeInt(id);
            out.writeInt(group);
            out.writeInt(signature);
        } else {
            token = new MToken();
            token.read(in);
        }
    }
}
