package comm;

import comm.msg.MStatus;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.Timer;

/*
** Sends a local file from the JOE terminal to the host. If the host
** gives no filespec, a JFileChooser dialog is displayed, and the
** terminal returns to the host the fully qualified filespec.
*/
public class TRecvFile extends Transaction
{
    public static final byte type = 'I';
    public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TRecvFile.java,v 1.1.2.7 2004/06/11 19:32:20 pete Exp $";

    public TRecvFile()
    {
        AppxDebug.log(AppxDebug.TYPE_T_CLASS_CREATION, "TRecvFile Created");
    }

    protected int bytesRead = 0; // Total number of bytes read/written.

    private String src;		// Source filespec.
    private int fileSize = 0;	// Size of the file to send.
    private int pctComplete = 0;// Percent complete.

    private String sizeString;	// File's size formatted

    private Timer updateTimer;


    public void start() throws IOException
    {
        byte[] buf = new byte[2048];		/* Input buffer from stream */
        int len = this.in.readInt();		/* length of the source filespec */
        FileInputStream fi = null;		/* Source file stream */


        // If the host sent a zero length string, then JOE will
        // display a JFileChooser dialog screen.
        if (len == 0)
          {
             JFileChooser chooser = new JFileChooser();
             chooser.rescanCurrentDirectory();
             // The document is unlocked only while the modal dialog is open, and locked again
             // before any data moves.
             Document.setLocked(false);
             int retVal = chooser.showDialog(Transaction.view, "Open");
             Document.setLocked(true);
             // On cancel src stays null, new File(null) throws, and the catch below sends the
             // failure status.
             if(retVal == JFileChooser.APPROVE_OPTION)
               {
                 File newfile = chooser.getSelectedFile();
                 src = newfile.toString();
               }
          }
        else
          {
            // Read the source filespec
            byte[] srcBuf = new byte[len];
            in.readFully(srcBuf);
            src = new String(srcBuf);
            src = Globals.expandAppxString(src, true);
          }
        try
          {
            File srcFile = new File(src);
            /*
            ** Get the size of the file, and calculate what to
            ** display to the user.
            */
            fileSize = new Long (srcFile.length()).intValue();
            // Integer division truncates, e.g. 2,500,000 bytes shows as "2M" and 1,500 as "1K".
            if (fileSize > 1000000)
                sizeString = new String(Integer.toString(fileSize/1000000) + "M");
            else
            if (fileSize > 1000)
                sizeString = new String(Integer.toString(fileSize/1000) + "K");
            else
                sizeString = new String(Integer.toString(fileSize));

            // The file is opened before any status is written, so a file that cannot be opened
            // yields only the failure status.
            fi = new FileInputStream(src);
            MStatus stat = new MStatus((byte) 3, true);
            // Wire order: status, file size, then length-prefixed blocks, a zero length, the path,
            // and a final status.
            stat.write(out);

            /*
            ** Send the file size to the host.
            */
            out.writeInt(fileSize);
            Transaction.view.setStatusText("send: " + src + ", 0% of " + 
                                      sizeString + " bytes sent", 0);
            Transaction.view.paint(Transaction.view.getGraphics());

            /*
            ** Copy the file to the host in blocks.
            */        
            len = fi.read(buf);

            // Start a timer that will update the UI.
            this.updateTimer = new Timer(750, new TRecvFileTimer());
            this.updateTimer.start();
            int loops = 0;
            // Progress is shown about every 5% of the file, e.g. every 5,000 bytes of 100,000;
            // blocks > 500 forces an update for large files.
            int steps = fileSize / 20;  // 5 percent
            int blocks = 0;
            while (len > 0)
              {
                out.writeInt(len); // transmit block length
                out.write(buf, 0, len); // transmit block
                bytesRead += len; // total bytes read
                len = fi.read(buf);
                // This adds the length of the block just read, which is -1 at end of file, when
                // the loop stops anyway.
                loops += len;
                blocks++;
                if (loops > steps || blocks > 500)
                {
                    // Display progress
                    try
                    {
                        pctComplete = (int) (((float) bytesRead / (float) fileSize) * (float) 100);
                        Transaction.view.setStatusText("send: " + src + ", " + pctComplete + "% of " +
                                                       sizeString + " bytes sent", pctComplete);
                        Transaction.view.paint(Transaction.view.getGraphics()); // Update client status line
                    } catch (Exception e) { System.err.println("e="+e); }
                    loops = 0;
                    blocks = 0;
                }
              }
            // The zero length tells the host no more blocks follow.
            out.writeInt(0); // end of transfer
            this.updateTimer.stop();

            Transaction.view.setStatusText("send: " + src + ", 100% of " +
                                      sizeString + " bytes sent", 100);
            Transaction.view.paint(Transaction.view.getGraphics()); // Update client status line
            fi.close(); // Close the file, finished.

            // Write the path and filename string.
            byte[] srcBytes = src.getBytes();
            out.writeInt(srcBytes.length);
            out.write(srcBytes);

            stat = new MStatus((byte) 3, true);
            stat.write(out);
          } // end of TRY
        catch(Exception e)
          {
            // The failure can come before the timer was created, hence the null check.
            if (this.updateTimer != null)
                this.updateTimer.stop();
            if (fi != null)
                try { fi.close(); } catch (IOException ce) { }
            MStatus stat = new MStatus((byte) 3, false);
            stat.write(out);
          }
    } // end of start

    /**
     * Fires every 750 ms on the Swing event thread and asks for a repaint instead of painting
     * directly.
     */
    class TRecvFileTimer implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {

            try {
                TRecvFile.this.pctComplete =
                    (int)(((float)TRecvFile.this.bytesRead / TRecvFile.this.fileSize) * 100);
                TRecvFile.view.setStatusText("send: " + 
                    TRecvFile.this.src + ", " + 
                    TRecvFile.this.pctComplete + "% of " + 
                    TRecvFile.this.sizeString + " bytes sent", TRecvFile.this.pctComplete);
                TRecvFile.view.repaint();
            } catch (Exception e) { System.err.println("e="+e); }
        }
    }

} // end of TRecvFile
