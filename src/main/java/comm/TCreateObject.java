package comm;

import comm.msg.Message;

import java.io.DataInputStream;
import java.io.IOException;

/* TCreateObject                                                      */
/* server -> client (first start):                                    */
/*   class    string   (int length, bytes) the class to create; it    */
/*                     must implement doc.AppxExtension               */
/*   count    int      then count arguments for its constructor, each */
/*                     a tag byte and its value: 'S' string (int      */
/*                     length, bytes), 'I' int, 'Z' boolean (1 byte); */
/*                     they match parameters String, int, boolean     */
/* client -> server (second start):                                   */
/*   handle   int      the new object's handle (0 = none)             */
/*   error    int      0 = created, 3 = no such class (or not an      */
/*                     AppxExtension), 4 = no such constructor, or    */
/*                     it failed                                      */
public class TCreateObject extends Transaction
{
    private String className;
    /**
     * Empty until the request is read, so getArgCount is 0 before then.
     */
    private Object[] args = new Object[0];
    private int handle;
    /**
     * handle and error stay 0 unless set, so an untouched reply reads as handle 0, created.
     */
    private int error;
    private boolean received;

    public String getClassName()
    {
        return className;
    }

    public int getArgCount()
    {
        return args.length;
    }

    public Class getClass(int i)
    {
        return argumentClass(args[i]);
    }

    public Object getArgument(int i)
    {
        return args[i];
    }

    public void setReturnHandle(int handle)
    {
        this.handle = handle;
    }

    public void setReturnError(int error)
    {
        this.error = error;
    }

    public void start() throws IOException
    {
        // start is called twice: the first call reads the request, and every later call writes the
        // reply. received is what tells them apart.
        if (!received) {
            className = readString();
            args = readArguments(in);
            received = true;
        } else {
            out.writeInt(handle);
            out.writeInt(error);
        }
    }

    /* count int, then count tagged arguments ('S', 'I', 'Z') */
    static Object[] readArguments(DataInputStream in) throws IOException
    {
        // A negative count throws NegativeArraySizeException before any argument is read.
        Object[] a = new Object[in.readInt()];
        for (int i = 0; i < a.length; i++) {
            byte tag = in.readByte();
            // Any tag other than 'I' or 'Z' is read as a string, not only 'S'.
            if (tag == 'I')
                a[i] = Integer.valueOf(in.readInt());
            else if (tag == 'Z')
                a[i] = Boolean.valueOf(in.readByte() != 0);
            else
                a[i] = Message.readString(in);
        }
        return a;
    }

    /**
     * Primitive classes, so that a constructor lookup matches int and boolean parameters;
     * everything else is String.
     */
    static Class argumentClass(Object arg)
    {
        if (arg instanceof Integer)
            return int.class;
        if (arg instanceof Boolean)
            return boolean.class;
        return String.class;
    }
}
