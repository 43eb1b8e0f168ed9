package comm;

import comm.msg.MStatus;

import debug.AppxDebug;

import doc.Globals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.Timer;

public class TSendFile extends Transaction
{
    public static final byte type = 'G';
    public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TSendFile.java,v 1.1.2.9 2004/06/11 19:32:31 pete Exp $";

    public TSendFile()
    {
        AppxDebug.log(AppxDebug.TYPE_T_CLASS_CREATION, "TSendFile Created");
    }

    private int bytesRead = 0;  // Bytes read from host.
    private String dst;		// Destination filespec.
    private int fileSize = 0;	// Size of the file to receive.
    private int pctComplete = 0;// Percent complete.
    private String sizeString;	// File's size formatted
    private Timer updateTimer;


    public void start() throws IOException
    {
        byte[] buf = new byte[2048];		/* Buffer from stream */
        // The host sends the file size before the filespec.
        this.fileSize = this.in.readInt();	/* Size of file to be dowloaded */
        int blockLen;			/* length read from stream */
        FileOutputStream fo = null;	/* Destination file stream */
        IOException writeError = null;	/* A failed write; the blocks are read on */

        /*
        ** Calculate what to display to the user.
        */
        if (this.fileSize > 1000000)
            this.sizeString = new String(Integer.toString(this.fileSize/1000000) + "M");
        else
        if (this.fileSize > 1000)
            this.sizeString = new String(Integer.toString(this.fileSize/1000) + "K");
        else
            this.sizeString = new String(Integer.toString(this.fileSize));

        // The name is read before the zero-length check; with zero nothing is read and the dialog
        // decides the name.
        int dstLen = this.in.readInt();		/* Size of Filename string */
        byte[] dstBuf = new byte[dstLen];	/* destination buffer */
        this.in.readFully(dstBuf);		/* get destination filespec */
        this.dst = new String(dstBuf);	/* convert to string */

        // If the host sent a zero length string, then JOE will
        // display a JFileChooser dialog screen.
        if (dstLen == 0)
        {
            JFileChooser chooser = new JFileChooser();
            chooser.rescanCurrentDirectory();
            int retVal = chooser.showDialog(Transaction.view, "Save");
            // If the dialog is cancelled, dst keeps the zero-length name read above.
            if(retVal == JFileChooser.APPROVE_OPTION)
            {
                File newfile = chooser.getSelectedFile();
                this.dst = newfile.toString();
            }
        }
        else
        {
            this.dst = Globals.expandAppxString(this.dst, true);
        }

        try
          {
            // Opening comes before the first status, so if the file cannot be created the host
            // gets only the failure status and no blocks are read.
            fo = new FileOutputStream(this.dst);
            MStatus stat = new MStatus((byte) 3, true);
            stat.write(out);

            /*
            ** Get next block length.
            */        
            blockLen = this.in.readInt();
            Transaction.view.setStatusText("recv: " + this.dst + ", 0% of " + 
                                      this.sizeString + " bytes read", 0);
            Transaction.view.paint(Transaction.view.getGraphics());

            // Start a timer that will update the UI.
            this.updateTimer = new Timer(750, new TSendFileTimer());
            this.updateTimer.start();
            int loops = 0;
            int steps = fileSize / 20;  // 5 percent
            int blocks = 0;
            // The host ends the transfer with a zero block length.
            while (blockLen != 0) // No more blocks to receive?
              {
                /* Read the next block of data from the stream */
                this.in.readFully(buf, 0, blockLen);
                this.bytesRead += blockLen; // total bytes read
                // After a write fails the remaining blocks are still read and discarded so the
                // stream stays in step with the host.
                if (writeError == null)
                    try { fo.write(buf, 0, blockLen); } // trimmed to block length
                    catch (IOException e) { writeError = e; }
                blockLen = this.in.readInt();
                // Adds the next block's length, so progress is counted one block ahead.
                loops += blockLen;
                blocks++;
                if (loops > steps || blocks > 500)
                {
                    // Display progress
                    try
                    {
                        pctComplete = (int) (((float) this.bytesRead / (float) this.fileSize) * (float) 100);
                        Transaction.view.setStatusText("recv: " + this.dst + ", " + pctComplete + "% of " +
                                                       this.sizeString + " bytes read", pctComplete);
                        Transaction.view.paint(Transaction.view.getGraphics()); // Update client status line
                    } catch (Exception e) { System.err.println("e="+e); }
                    loops = 0;
                    blocks = 0;
                }
              }

            this.updateTimer.stop();

            Transaction.view.setStatusText("recv: " + this.dst + ", 100% of " +
                                      this.sizeString + " bytes read", 100);
            // The file is closed before the path and final status go back to the host.
            fo.close();

            // Write out the file's path and name.
            byte[] dstBytes = this.dst.getBytes();
            out.writeInt(dstBytes.length);
            out.write(dstBytes);

            // Success is reported only if every block was written.
            stat = new MStatus((byte) 3, writeError == null);
            stat.write(out);
          }
        catch(Exception e)
          {
            if (this.updateTimer != null)
                this.updateTimer.stop();
            if (fo != null)
                try { fo.close(); } catch (IOException ce) { }
            MStatus stat = new MStatus((byte) 3, false);
            stat.write(out);
          }
    } // end of start

    /**
     * Fires every 750 ms on the Swing event thread while the blocks are being read.
     */
    class TSendFileTimer implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            try {
                TSendFile.this.pctComplete =
                    (int)(((float)TSendFile.this.bytesRead / TSendFile.this.fileSize) * 100);
                TSendFile.this.view.setStatusText("recv: " +
                    TSendFile.this.dst + ", " +
                    TSendFile.this.pctComplete + "% of " +
                    TSendFile.this.sizeString + " bytes read", TSendFile.this.pctComplete);
                TSendFile.this.view.repaint();
            } catch (Exception e) { System.err.println("e="+e); }
        }
    }

} // end of TSendFile
