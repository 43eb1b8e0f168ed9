package comm;

import debug.AppxDebug;

import java.io.IOException;

/* TCommand                                                           */
/* The head of every transaction.                                     */
/* server -> client (new TCommand()):                                 */
/*   command  1 byte   the transaction that follows (serverLoop's     */
/*                     cases: 10 init, 12 show, 14 finish, ...)       */
/* client -> server (new TCommand(kind, command)):                    */
/*   kind     1 byte   0 = a request with nothing after it,           */
/*                     2 = the client's answer to a show follows,     */
/*                     3 = a request with its data follows            */
/*   command  1 byte   the transaction that follows                   */
public class TCommand extends Transaction
{
    public byte command;

    private int kind;
    private boolean send;

    /**
     * Sends nothing: send stays false, so start reads the command byte the server chose.
     */
    public TCommand()
    {
    }

    public TCommand(int kind, byte command)
    {
        this.kind = kind;
        this.command = command;
        this.send = true;
    }

    public void start() throws IOException
    {
        // Only the two-argument constructor sets send. kind goes first, then command, one byte
        // each; writeByte keeps only the low 8 bits of kind.
        if (send) {
            AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "TCommand send kind=" + kind + " command=" + command);
            out.writeByte(kind);
            out.writeByte(command);
        } else {
            command = in.readByte();
        }
    }
}
