/*
 * Holds a screen box given by begin and end row-column blocks and a bit mask of the flags below.
 * Its wire form is begin, end, then the mask as an int. When the object is built with boxWidgets
 * true, read also consumes a widget record. That record can set boxId and can force the BORDER and
 * AROUND bits. Nested regions are collected in a vector, and callers adjust flags through
 * mergeMask and removeMask.
 */
package comm.msg;

import doc.Document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MBox extends Message
{
    public static final String  what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MBox.java,v 1.1.2.3 2004/08/11 12:27:47 pete Exp $";

    public static final int BORD_REMOVED = 0x00000001;
    public static final int SCROLL = 0x00010000;
    public static final int SCROLL_REG = 0x00020000;
    public static final int SCROLL_ACT = 0x00040000;
    public static final int SCAN = 0x00080000;
    public static final int BORDER = 0x08000000;
    /**
     * This is the sign bit, so any mask with it set is a negative int.
     */
    public static final int AROUND = 0x80000000; // Box is around the border on all 4 sides.

    public MRCBlock begin;
    public MRCBlock end;
    public int mask;
    public int regionCount;
    public int currentRegion;
    public long attr;   // used internal to JOE only (0x00000001 = hidden on)
    public String label;

    // Field will be set to the box's Zedit box ID number if available.
    // Zero will indicate no Zedit box ID number is set.
    public short boxId;

    public MWidget widgetData = null;

    public Vector regions = new Vector();

    /**
     * Only the boolean constructor sets this, and it decides whether read expects a widget record
     * after the mask.
     */
    private boolean readBoxWidgets = false;

    public void addRegion(MBox region)
    {
        this.regions.addElement(region);
    }

    public long getAttributes()
    {
        return this.attr;
    }

    /**
     * Boxes built here leave readBoxWidgets false, so a later read takes no widget record.
     */
    public MBox(int beginR, int beginC, int endR, int endC, int mask,
        int regionCount, int currentRegion)
    {
        begin = new MRCBlock(beginR, beginC);
        end = new MRCBlock(endR, endC);
        this.mask = mask;
        this.regionCount = regionCount;
        this.currentRegion = currentRegion;
    }

    public boolean isBorderBox()
    {
        if ((this.mask & BORDER) == BORDER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Widget data that read may consume is not counted here.
     */
    public int length()
    {
        // mask (int) = 4 bytes, plus the lengths of this.begin and this.end.
        return begin.length() + end.length() + 4;
    }

    public void mergeMask(int newMask)
    {
        // ORing makes repeated merges of the same bits harmless.
        this.mask |= newMask;
    }

    public void read(DataInputStream in) throws IOException
    {
        begin = new MRCBlock();
        begin.read(in);
        end = new MRCBlock();
        end.read(in);
        mask = in.readInt();
        // The wire form has no region fields, so both counts restart at zero and the regions
        // vector is left as it was.
        regionCount = 0;
        currentRegion = 0;

        if (this.readBoxWidgets) {
            this.widgetData = new MWidget();
            this.widgetData.read(in);
            // A zero-length widget record means none was sent, so widgetData is dropped and boxId
            // keeps its earlier value.
            if (this.widgetData.widgetLen == 0) {
                this.widgetData = null;
            } else {
                if (this.widgetData.wBoxNumber != null) {
                    this.boxId = this.widgetData.wBoxNumber.shortValue();
                }

                // If this is not a rectangle Zedit box,
                // then mark this box as "BORDER" and "AROUND".
                if ((this.widgetData != null) &&
                    (!this.widgetData.widgetData.startsWith("@SBN="))) {

                    // For example, a mask of 0x00010000 becomes 0x88010000.
                    this.mask |= BORDER;
                    this.mask |= AROUND;
                }
            }
        }
    }

    public MBox(boolean boxWidgets)
    {
        this.readBoxWidgets = boxWidgets;
    }

    public void removeMask(int newMask)
    {
        // For example, removeMask(SCROLL) on 0x08010000 uses the filter 0xFFFEFFFF and leaves
        // 0x08000000.
        int filter = ~newMask;
        this.mask &= filter;
    }

    public void setAttributes(long att)
    {
        this.attr = att;
    }

    public String toString()
    {
        String result = "MBox(";
        // A leading space for ids below 10 keeps one-digit ids lined up with two-digit ones in the
        // log output.
        if (this.boxId < 10) {
            result += " ";
        }
        result += "" + this.boxId + ")[b=" + begin + ",e=" + end + ";"
            + Integer.toHexString(mask) + ", "
            + Document.decodeChrBitsBoxes(mask)
            + ", widgetData=" + this.widgetData + "]";
        return result;
    }

    /**
     * Only begin, end and mask are sent, so a reader built with boxWidgets true would expect a
     * widget record that this method never writes.
     */
    public void write(DataOutputStream out) throws IOException
    {
        begin.write(out);
        end.write(out);
        out.writeInt(mask);
    }

} // end of MBox
