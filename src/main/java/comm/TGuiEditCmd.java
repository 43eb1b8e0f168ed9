package comm;

import comm.msg.MGuiEditCmd;

import java.io.IOException;

/* TGuiEditCmd                                                        */
/* client -> server (after TCommand (3, 82)): MGuiEditCmd:            */
/*   selector int, subSelector int, oldRow, oldCol, newRow, newCol,   */
/*   rows, cols (6 shorts), appName string, fieldName string          */
public class TGuiEditCmd extends Transaction
{
    private MGuiEditCmd command;

    public TGuiEditCmd(MGuiEditCmd command)
    {
        this.command = command;
    }

    public void start() throws IOException
    {
        command.write(out);
    }
}
