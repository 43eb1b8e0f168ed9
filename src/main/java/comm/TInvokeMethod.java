package comm;

import java.io.IOException;

/* TInvokeMethod                                                      */
/* server -> client (first start):                                    */
/*   handle   int      the object's handle (from TCreateObject)       */
/*   method   string   (int length, bytes) the public method to call  */
/*   count    int      then count tagged arguments, as in             */
/*                     TCreateObject: 'S' string, 'I' int, 'Z' boolean*/
/* client -> server (second start):                                   */
/*   error    int      0 = called, 3 = no such method, or it failed   */
/*   result   a tag byte and its value: 'N' none (nothing follows),   */
/*            'I' int, 'Z' boolean (1 byte), 'S' string (int length,  */
/*            bytes; any other result goes as its toString())         */
public class TInvokeMethod extends Transaction
{
    private int handle;
    private String methodName;
    private Object[] args = new Object[0];
    private Object returnArg;
    private int error;
    private boolean received;

    public int getHandle()
    {
        return handle;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public int getArgCount()
    {
        return args.length;
    }

    public Class getClass(int i)
    {
        return TCreateObject.argumentClass(args[i]);
    }

    public Object getArgument(int i)
    {
        return args[i];
    }

    public void setReturnArg(Object arg)
    {
        returnArg = arg;
    }

    public void setReturnError(int error)
    {
        this.error = error;
    }

    public void start() throws IOException
    {
        // Same two-step use as TCreateObject: the first start reads the call, and later ones write
        // the reply.
        if (!received) {
            handle = in.readInt();
            methodName = readString();
            args = TCreateObject.readArguments(in);
            received = true;
        } else {
            // The error is always written before the result tag, even when the call failed.
            out.writeInt(error);
            // A null result is sent as 'N' with no value after it.
            if (returnArg == null) {
                out.writeByte('N');
            } else if (returnArg instanceof Integer) {
                out.writeByte('I');
                out.writeInt(((Integer) returnArg).intValue());
            } else if (returnArg instanceof Boolean) {
                out.writeByte('Z');
                out.writeByte(((Boolean) returnArg).booleanValue() ? 1 : 0);
            } else {
                out.writeByte('S');
                writeString(returnArg.toString());
            }
        }
    }
}
