/*
 * Tees standard output and error into one log file. start saves the current streams, opens the
 * file and installs two wrappers; each write goes to the shared static file first, then to the
 * saved stream; stop puts the saved streams back and closes the file.
 */
package debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies everything written to System.out and System.err into a log file
 * as well, from start() until stop().
 */
public class SaveOutput extends PrintStream
{
    private static PrintStream oldOut;
    private static PrintStream oldErr;
    private static OutputStream logfile;

    private SaveOutput( PrintStream ps )
    {
        super( ps );
    }

    public static void start( String f ) throws IOException
    {
        // Closing any earlier log first means the streams saved next are the real ones, not
        // wrappers left by an earlier start.
        stop();
        oldOut = System.out;
        oldErr = System.err;
        logfile = new FileOutputStream( f );
        System.setOut( new SaveOutput( oldOut ) );
        System.setErr( new SaveOutput( oldErr ) );
    }

    public static void stop()
    {
        if ( logfile == null )
        {
            return;
        }
        System.setOut( oldOut );
        System.setErr( oldErr );
        try
        {
            logfile.close();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        logfile = null;
    }

    public void write( int b )
    {
        try
        {
            if ( logfile != null ) logfile.write( b );
        }
        catch ( IOException e )
        {
            // A failed log write only sets this stream's error flag, so the text still reaches the
            // console below.
            setError();
        }
        super.write( b );
    }

    public void write( byte buf[], int off, int len )
    {
        try
        {
            if ( logfile != null ) logfile.write( buf, off, len );
        }
        catch ( IOException e )
        {
            setError();
        }
        super.write( buf, off, len );
    }
}
