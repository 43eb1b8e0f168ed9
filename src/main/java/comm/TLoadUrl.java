/*
 * Reads a URL sent by the host as a length-prefixed byte string, expands it with
 * Globals.expandAppxString, and keeps it for later retrieval through url().
 */
package comm;

import debug.AppxDebug;

import doc.Globals;

import java.io.IOException;

/**
 * Transaction type that implements ZLOADURL.
 *
 */
public class TLoadUrl extends Transaction
{
    public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TLoadUrl.java,v 1.1.2.3 2004/10/20 13:52:03 pete Exp $";
    public static final byte type = 26;

    private String url;

    public void start() throws IOException
    {
        // The length is a two-byte short that precedes the bytes, and readFully blocks until all
        // of them have arrived.
        int len = this.in.readShort();
        byte[] data = new byte[len];
        this.in.readFully(data);
        this.url = Globals.expandAppxString(new String(data), true);
    }

    /**
     * Get the URL.
     */
    public String url()
    {
        // Stays null until start has run.
        return this.url;
    }

    public TLoadUrl()
    {
        AppxDebug.log(AppxDebug.TYPE_T_CLASS_CREATION, "TLoadUrl Created");
    }

} // end of TLoadUrl
