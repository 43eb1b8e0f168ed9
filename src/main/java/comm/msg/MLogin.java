package comm.msg;

import java.io.IOException;
import java.io.OutputStream;

/* MLogin                                   */
/* Client login request, made of fixed-width fields: */
/* user name, password, host, a remap flag and the startup */
/* fields (ap 3 bytes, db 3 bytes, type 10 bytes, program 240 bytes). */
/* The version byte is sent only for versions above 4. */
public class MLogin extends Message
{
	public static final byte type = 0x02;

	public static final String what_str =
		"@(#)Appx $Header: /src/cvs/joe/comm/msg/MLogin.java,v 1.1.2.2 2004/06/11 19:29:55 devuser Exp $";

	private byte host[] = new byte[31];
	private byte password[] = new byte[21];
	private byte remap;
	/**
	 * Offsets: ap 0, db 3, type 6, program 16. The last byte (altpgm) is never set here and stays
	 * 0. Total 257.
	 */
	private byte startup[] = new byte[3 + 3 + 10 + 240 + 1]; // ap(3), db(3), start(10), prog(240), altpgm(1);
	private byte user[] = new byte[21]; // user name
	private byte version;

    public MLogin( String user, String password, String startupAP, String startupDB,
                   String startupTY, String startupPR, boolean remap, int vers )
    {
    	// Uses the default charset, and the value is truncated to 21 bytes. A 21-byte value leaves
    	// no zero byte after it.
    	byte userBytes[] = user.getBytes();
    	byte passwordBytes[] = password.getBytes();
    	System.arraycopy( userBytes, 0, this.user, 0, Math.min( userBytes.length, this.user.length ) );
	    System.arraycopy( passwordBytes, 0, this.password, 0, Math.min( passwordBytes.length, this.password.length ) );

    	if ( startupAP != null )
    	{
	        // Not clamped: each startup value must fit its slot (3, 3, 10, 240 bytes). A longer
	        // value spills into the next slot or throws past the array end.
	        System.arraycopy( startupAP.getBytes(), 0, startup, 0, startupAP.length() );
        }

    	if ( startupDB != null )
    	{
	        System.arraycopy( startupDB.getBytes(), 0, startup, 3, startupDB.length() );
        }

    	if ( startupTY != null )
    	{
	        System.arraycopy( startupTY.getBytes(), 0, startup, 3 + 3, startupTY.length() );
        }

    	if ( startupPR != null )
    	{
	        System.arraycopy( startupPR.getBytes(), 0, startup, 3 + 3 + 10, startupPR.length() );
        }

        this.remap = ( remap == true ) ? (byte) 1 : (byte) 0;
        this.version = (byte) vers;
    }

	public int length()
	{
		// 21 + 21 + 31 + 1 + 257 = 331. This excludes the optional leading version byte.
		return 21 + 21 + 31 + 1 + 257;
	}

	public void write( OutputStream out ) throws IOException
	{
	    // The version byte leads only for versions above 4. Since it is a signed byte, vers 128 or
	    // more is negative and is not sent.
	    if ( version > 4 )
	    {
		    out.write( version );
	    }

	    out.write( user );
	    out.write( password );
	    out.write( host );
	    out.write( remap );
	    out.write( startup );
	}
}
