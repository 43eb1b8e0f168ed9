package comm;

import debug.AppxDebug;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implements the exchange of the Joe Constants between the client JOE
 * and the server JOE.
 */
public class TConstantsExch extends Transaction
{

    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TConstantsExch.java,v 1.4.2.1 2001/11/26 15:33:08 pete Exp $";
    public static final byte type = 'Y';

    private Hashtable clientList;
    private Hashtable serverList;

    /**
     * Get the list of Joe constants.
     */
    public Hashtable getServerList()
    {
        return this.serverList;
    }

    public void setClientList(Hashtable list)
    {
        this.clientList = list;
    }

    public void start() throws IOException
    {
        byte valueBytes[] = null;

        // Get the server's list of Joe constants.
        int count = this.in.readInt();

        // A count of zero or less reads nothing more and leaves serverList null, so
        // getServerList() can return null.
        if (count > 0) {
            this.serverList = new Hashtable(count);

            for (int loop = 0; loop < count; loop++) {
                String keyword = null;
                String value = null;
                int stringLength;

                // Get the keyword.
                stringLength = this.in.readInt();
                if (stringLength > 0) {
                    // One buffer is reused for every string and only ever grown, so it can be
                    // longer than the current string; the explicit length bounds each read and
                    // decode.
                    if ((valueBytes == null) || (valueBytes.length < stringLength)) {
                        valueBytes = new byte[stringLength];
                    }
                    in.readFully(valueBytes, 0, stringLength);
                    keyword = new String(valueBytes, 0, stringLength);
                }

                // Get the value.
                stringLength = this.in.readInt();
                if (stringLength > 0) {
                    if ((valueBytes == null) || (valueBytes.length < stringLength)) {
                        valueBytes = new byte[stringLength];
                    }
                    in.readFully(valueBytes, 0, stringLength);
                    value = new String(valueBytes, 0, stringLength);
                }

                // A pair with an empty keyword or value is still consumed from the stream but
                // dropped, since a Hashtable cannot hold null.
                if ((keyword != null) && (value != null)) {
                    this.serverList.put(keyword, value);
                }
            } // end of FOR loop
        }

        // Send the client's constants list to the server.
        if ((this.clientList != null) && (this.clientList.size() > 0)) {

            // When the client list is null or empty nothing is written, not even a zero count.
            this.pause();

            // write the client's list of Joe constants
            this.out.writeInt(this.clientList.size());
            Enumeration listEnum = this.clientList.keys();
            while (listEnum.hasMoreElements()) {
                String keyword = (String)listEnum.nextElement();
                // Keys and values must both be Strings or these casts throw.
                String value = (String)this.clientList.get(keyword);

                this.pause();

                // writeBytes sends one low-order byte per char, so the char count written here
                // equals the number of bytes that follow.
                this.out.writeInt(keyword.length());
                if (keyword.length() > 0) {

                    this.pause();

                    this.out.writeBytes(keyword);
                }

                this.pause();

                this.out.writeInt(value.length());
                if (value.length() > 0) {

                    this.pause();

                    this.out.writeBytes(value);
                }
            }

            this.pause();
        }
    }

    public TConstantsExch()
    {
        AppxDebug.log(AppxDebug.TYPE_T_CLASS_CREATION, "TConstantsExch Created");
    }

    /**
     * Pauses for the default time of 200 milliseconds.
     */
    private void pause()
    {
        // pause(long) has an empty body, so none of the pause calls currently delay anything.
        this.pause(200);
    }

    /**
     * Pause hook; currently does nothing.
     */
    private void pause(long time)
    {
    }

} // end of TConstantsExch
