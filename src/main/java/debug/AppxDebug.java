/*
 * Static diagnostics for the client: log filters text messages by a type bit mask and by severity
 * thresholds from Globals options, printing them to standard error with the current thread and
 * optionally showing a dialog on the Swing event thread. The logIn, logOut and logByte methods
 * track whether bytes are being read or written in the shared reading and writing flags, print a
 * header when the direction changes and keep byte counts, while printByte records nothing. Every
 * log or stack call first closes any byte run through flushBytes. startSystemLog can redirect
 * output to a file through SaveOutput and dumps JVM properties and screen details; stopSystemLog
 * ends that capture.
 */
package debug;

import doc.CompileDate;
import doc.Globals;

import java.awt.Toolkit;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import view.CharView;

public abstract class AppxDebug
{
    public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/debug/AppxDebug.java,v 1.3.2.17 2004/11/10 14:34:11 devuser Exp $";

    /**
     * Each type is a single bit so types can be combined in debugMask; a message passes only if
     * all its bits are in the mask, and TYPE_NONE always passes.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_T_CLASS_CREATION = 1;
    public static final int TYPE_SERVER_REQUEST = 2;
    public static final int TYPE_FIRE_OBJECT_EVENT = 4;
    public static final int TYPE_TOKEN_SCAN_LIST = 8;
    public static final int TYPE_GET_FILE_LIST = 16;
    public static final int TYPE_GET_FIELD_LIST = 32;
    public static final int TYPE_BITS_SEND = 64;
    public static final int TYPE_BITS_RECV = 128;
    public static final int TYPE_KEYBOARD_EVENTS = 256;
    public static final int TYPE_TOPBOX_TITLE = 512;
    public static final int TYPE_CONSOLE_LOGGING = 1024;
    public static final int TYPE_KEYBOARD_EVENTS_STACK = 2048;
    public static final int TYPE_RAW_WIDGET_DATA = 4096;
    public static final int TYPE_RAW_EVENT_DATA = 8192;

    /**
     * Severities index severityText and severityType, so callers must stay within 0 to 6.
     */
    public static final int SEVERITY_ALL = 0;
    public static final int SEVERITY_FYI = 1;
    public static final int SEVERITY_LOW = 2;
    public static final int SEVERITY_MEDIUM = 3;
    public static final int SEVERITY_HIGH = 4;
    public static final int SEVERITY_CRITICAL = 5;
    public static final int SEVERITY_NONE = 6;

    public static final int DEFAULT_NOTIFY_LEVEL = SEVERITY_NONE;
    public static final int DEFAULT_LOG_LEVEL = SEVERITY_ALL;

    public static final String severityText[] =
        { "ALL", "FYI", "LOW", "MEDIUM", "HIGH", "CRITIAL", "NONE" };

    /**
     * Dialog icon per severity; -1 is JOptionPane.PLAIN_MESSAGE, used for ALL.
     */
    private static final int severityType[] = { -1, JOptionPane.INFORMATION_MESSAGE,
                                                    JOptionPane.WARNING_MESSAGE,
                                                    JOptionPane.WARNING_MESSAGE,
                                                    JOptionPane.ERROR_MESSAGE,
                                                    JOptionPane.ERROR_MESSAGE,
                                                    JOptionPane.ERROR_MESSAGE,
                                              };

    public static final boolean debugBytes = false;
    public static final boolean debugEnabled = true;

    /**
     * Mutable at run time; the default admits only TYPE_CONSOLE_LOGGING and TYPE_NONE messages.
     */
    public static int debugMask = TYPE_CONSOLE_LOGGING; // 0x0400

    /**
     * Incremented together with the totals by the logIn and logOut methods; nothing in this class
     * resets either.
     */
    public static int bytesRead = 0;
    public static int bytesWritten = 0;
    public static boolean debugCaptureSystem = true;
    public static boolean debugCountBytes = false;
    public static int totalBytesRead = 0;
    public static int totalBytesWritten = 0;
    /**
     * Direction of the current byte run, shared by every logging method; each method clears one
     * before setting the other, so at most one is true.
     */
    private static boolean reading = false;
    private static boolean writing = false;
    /**
     * Describe the hex dump line in progress: printLine empties the 16-byte buffer, and flushBytes
     * resets the running offset and totalBytes.
     */
    private static int totalBytes = 0;
    private static int bytePtr = 0;
    private static int offset = 0;
    private static byte bytes[] = new byte[16];

    public static void log( String text )
    {
        log( TYPE_NONE, text, SEVERITY_ALL );
    }

    public static void log( String text, int severity )
    {
        log( TYPE_NONE, text, severity );
    }

    public static void log( int type, String text )
    {
        log( type, text, SEVERITY_ALL );
    }

    public static void log( int type, String text, int severity )
    {
        // Ends any byte run so its summary prints before this message, and clears both flags so
        // the next byte gets a fresh header.
        if ( reading || writing )
        {
            flushBytes();
        }

        reading = false;
        writing = false;

        // Example with mask 0x0400: type 1024 passes since 1024 & 1024 == 1024, while type 2 gives
        // 0 and is dropped. The printed line and the dialog each fire when their own option
        // threshold is at or below severity.
        if ( ( type & debugMask ) == type )
        {
            if (Globals.getOptionValueInteger("debugLogLevel") <= severity )
            {
                println( Thread.currentThread() + ": " + severityText[severity] +
                         " - " + text );
            }

            // Show message in modal box
            if (Globals.getOptionValueInteger("debugNotifyLevel") <= severity )
            {
                try
                {
                    // Queued on the Swing event thread, so log returns without waiting for the
                    // user.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            JOptionPane.showMessageDialog( CharView.view,
                                                            text,
                                                            "Debug - " + severityText[severity],
                                                            severityType[severity] );
                        }
                    });
                }
                catch( Exception e )
                {
                }
            }
        }
    }

    /**
     * Works like logOutByte but with its own header and without touching the counters.
     */
    public static void logByte( byte b )
    {
        if ( reading )
        {
            flushBytes();
            reading = false;
        }

        if ( writing == false )
        {
            println( "***** Logging Bytes >>>>>" );
            writing = true;
        }

        printByte( b );
    }

    public static void logBytes( byte b[] )
    {
        logBytes( b, 0, b.length );
    }

    public static void logBytes( byte b[], int off, int len )
    {
        for ( int i = 0; i < len; i++ )
        {
            logByte( b[off + i] );
        }
    }

    /**
     * Switching from writing flushes that run first; the header prints once per run.
     */
    public static void logInByte( byte b )
    {
        if ( writing )
        {
            flushBytes();
            writing = false;
        }

        if ( reading == false )
        {
            println( "***** Reading Bytes <<<<<" );
            reading = true;
        }

        printByte( b );

        bytesRead++;
        totalBytesRead++;
    }

    public static void logInBytes( byte b[] )
    {
        logInBytes( b, 0, b.length );
    }

    public static void logInBytes( byte b[], int off, int len )
    {
        for ( int i = 0; i < len; i++ )
        {
            logInByte( b[off + i] );
        }
    }

    /**
     * Counts four bytes per int.
     */
    public static void logInInt( int b )
    {
        if ( writing )
        {
            flushBytes();
            writing = false;
        }

        if ( reading == false )
        {
            println( "***** Reading Bytes <<<<<" );
            reading = true;
        }

        printInt( b );

        bytesRead += 4;
        totalBytesRead += 4;
    }

    public static void logOutByte( byte b )
    {
        if ( reading )
        {
            flushBytes();
            reading = false;
        }

        if ( writing == false )
        {
            println( "***** Writing Bytes >>>>>" );
            writing = true;
        }

        printByte( b );

        bytesWritten++;
        totalBytesWritten++;
    }

    public static void logOutBytes( byte b[] )
    {
        logOutBytes( b, 0, b.length );
    }

    public static void logOutBytes( byte b[], int off, int len )
    {
        for ( int i = 0; i < len; i++ )
        {
            logOutByte( b[off + i] );
        }
    }

    public static void logOutInt( int b )
    {
        if ( reading )
        {
            flushBytes();
            reading = false;
        }

        if ( writing == false )
        {
            println( "***** Writing Bytes >>>>>" );
            writing = true;
        }

        printInt( b );

        bytesWritten += 4;
        totalBytesWritten += 4;
    }

    private static void print( String str )
    {
        System.err.print( str );
    }

    // Byte dumping is disabled
    private static void printByte( byte b )
    {
    }

    /**
     * Splits most significant byte first, so 0x01020304 goes out as 01, 02, 03, 04.
     */
    private static void printInt( int b )
    {
        printByte( (byte) (b >> 24) );
        printByte( (byte) (b >> 16) );
        printByte( (byte) (b >> 8) );
        printByte( (byte) b );
    }

    /**
     * Formats one line: an 8-digit hex offset, 16 two-digit hex columns with .. for unused slots,
     * and a text column between bars with ~ for control or unused bytes; then it empties the
     * buffer and advances offset by 16.
     */
    private static void printLine()
    {
        String offsetString = Integer.toHexString( offset );

        while ( offsetString.length() < 8 )
        {
            offsetString = "0" + offsetString;
        }

        print( offsetString + ": " );

        for ( int i = 0; i < 16; i++ )
        {
            String str = "..";

            if ( i < bytePtr )
            {
                // toHexString sign-extends negative bytes, so -128 gives ffffff80 and the last two
                // digits 80 are kept, while 5 gives 5 and is padded to 05.
                str = Integer.toHexString( bytes[i] );

                if ( str.length() < 2 )
                {
                    str = "0" + str;
                }

                if ( str.length() > 2 )
                {
                    str = str.substring (str.length () - 2);
                }
            }

            print( str + " " );
        }

        print( "|" );

        for ( int i = 0; i < 16; i++ )
        {
            if ( i < bytePtr )
            {
                if ( Globals.isISOControl( (char) bytes[i] ) )
                {
                    print( "~" );
                }
                else
                {
                    print( new String( bytes, i, 1 ) );
                }
            }
            else
            {
                print( "~" );
            }
        }

        println( "|" );

        bytePtr = 0;
        offset += 16;
    }

    private static void println( String str )
    {
        System.err.println( str );
    }

    /**
     * Dumps the current thread's stack to standard error when all bits of type are in debugMask,
     * after closing any byte run as log does.
     */
    public static void stack( int type )
    {
        if ( reading || writing )
        {
            flushBytes();
        }

        reading = false;
        writing = false;

        if ( ( type & debugMask ) == type )
        {
            Thread.dumpStack();
        }
    }

    /**
     * A redirection failure is only reported, and the banner then goes to the existing standard
     * error.
     */
    public static void startSystemLog()
    {
        if ( debugCaptureSystem )
        {
            try
            {
                SaveOutput.start( Globals.getClientUserHome() + "/appxlog.txt" );
            }
            catch( Exception e )
            {
                System.err.println( "exception=" + e );
            }
        }

        System.err.println( "================================================================================" );
        System.err.println( "Java Client Session Log" );
        System.err.println( "--------------------------------------------------------------------------------" );
        System.err.println( " Client Version  = 4.2.5" );
        System.err.println( " Client Compiled = " + CompileDate.getCompileDate() );
        System.err.println( "Session Started  = " + new Date() );
        System.err.println( "================================================================================" );
        System.err.println( "================================================================================" );
        System.err.println( "Dump of Client Environment Properties" );
        System.err.println( "================================================================================" );

        Hashtable h = System.getProperties();
        String key;
        String val;
        String filler = "                                                                                ";
        Enumeration e = h.keys();

        while( e.hasMoreElements() )
        {
            key = (String) e.nextElement();
            val = (String) h.get( key );

            // Pads keys shorter than 35 characters so values line up; longer keys print unchanged.
            if ( key.length() < 35 )
            {
                key = key + filler.substring( 0, 35 - key.length() );
            }

            System.err.println( key + " = " + val );
        }

        System.err.println( "================================================================================" );
        System.err.println( "Client Workstation Specifications" );
        System.err.println( "================================================================================" );
        System.err.println( "Screen Geometry   = " + Toolkit.getDefaultToolkit().getScreenSize() );
        System.err.println( "Screen Resolution = " + Toolkit.getDefaultToolkit().getScreenResolution() );
        System.err.println( "Cursor Size       = " + Toolkit.getDefaultToolkit().getBestCursorSize( 50, 50 ) );
        System.err.println( "Cursor Colors     = " + Toolkit.getDefaultToolkit().getMaximumCursorColors() );
    }

    /**
     * Uses the same flag as startSystemLog, so capture is stopped only when start would have begun
     * it.
     */
    public static void stopSystemLog()
    {
        if ( debugCaptureSystem )
        {
            SaveOutput.stop();
        }
    }

    /**
     * Logs at TYPE_NONE and SEVERITY_ALL, so it passes any mask and prints only while the log
     * level option is 0 or lower.
     */
    public static void trap( String s )
    {
        log( s );
    }

    /**
     * Prints any partial line and the run summary, then resets totalBytes and offset so the next
     * run's dump starts at offset 0.
     */
    private static void flushBytes()
    {
        if ( bytePtr > 0 )
        {
            printLine();
        }

        println( "[[ bytes logged = " + totalBytes + " ]]" );

        totalBytes = 0;
        offset = 0;
    }
}
