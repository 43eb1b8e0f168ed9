/*
 * Holds one screen field decoded from a server message: its cell position and size, element type,
 * length bytes, flags, data bytes and, when the token flag is set, the token cache identity. read
 * fills these in wire order, optionally takes a trailing widget block, and then derives fieldType
 * and maxLen from the element type and flags. The GUI reads them through the getters, attaches its
 * component with setGuiField, and refreshes the data from a character grid with setData.
 * setSpecial keeps fieldType in step with the token flag when flags change later.
 */
package comm.msg;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.swing.JComponent;

public class MFld extends Message
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MFld.java,v 1.2.2.3 2004/04/29 17:18:57 devuser Exp $";

	// Elem Types (no type, contiguous, noncontiguous, date, jdate, gdate, binary, bin julian, bin greg)
	public static final int ELEM_NONE            	= 0x00; // not a valid field
	/**
	 * Element type codes as read into type; read groups them so that 0x01, 0x02, 0x0D and 0x0E
	 * become alpha, text or token, the seven date codes become date, 0x05, 0x08 and 0x0C become
	 * numeric, and 0x0B becomes logical.
	 */
	public static final int ELEM_ALP_CONTIG      	= 0x01; // contiguous alpha
	public static final int ELEM_ALP_NON_CONTIG  	= 0x02; // non-contiguous alpha
	public static final int ELEM_ALP_JUL_DATE    	= 0x03; // alphanumeric identifying a julian date
	public static final int ELEM_ALP_GREG_DATE   	= 0x04; // alphanumeric identifying a gregorian date
	public static final int ELEM_BIN             	= 0x05; // binary character data
	public static final int ELEM_BIN_JUL_DATE    	= 0x06; // binary representation of a julian date
	public static final int ELEM_BIN_GREG_DATE   	= 0x07; // binary representation of a gregorian date
	public static final int ELEM_PD_FIX          	= 0x08; // packed decimal, fixed point number
	public static final int ELEM_PD_JUL_DATE     	= 0x09; // packed decimal representation of a julian date
	public static final int ELEM_PD_GREG_DATE    	= 0x0A; // packed decimal representation of a gregorian date
	public static final int ELEM_LOG             	= 0x0B; // packed representation of a logical field
	public static final int ELEM_PD_VAR          	= 0x0C; // variable length packed decimal field
	public static final int ELEM_ALP_SUBSTR      	= 0x0D; // alpha substring
	public static final int ELEM_ALP_CMPRS       	= 0x0E;
	public static final int ELEM_UNIVERSAL_DATE  	= 0x0F;

	/**
	 * Bit flags tested against special; they combine, so 6 marks a token field that also carries
	 * the REQ_VAL bit.
	 */
	public static final byte FLD_SPEC_NONE          = 0;
	public static final byte FLD_SPEC_PICTURE       = 1;
	public static final byte FLD_SPEC_TOKEN         = 2;
	public static final byte FLD_SPEC_REQ_VAL       = 4;

	// Field Types (no type, alpha, date, numeric, logical, text, token)
	public static final int FIELD_TYPE_NONE         = 0;
	/**
	 * Category kept in fieldType, chosen by read and setSpecial rather than taken from the stream;
	 * setData(byte[][]) uses it to decide whether to read more than one grid row.
	 */
	public static final int FIELD_TYPE_ALPHA        = 10;
	public static final int FIELD_TYPE_DATE         = 20;
	public static final int FIELD_TYPE_NUMERIC      = 30;
	public static final int FIELD_TYPE_LOGIC        = 40;
	public static final int FIELD_TYPE_TEXT         = 60;
	public static final int FIELD_TYPE_TOKEN        = 70;

	// Field Justification
	public static final int AFMT_JUST_NOT			= 0x01;
	public static final int AFMT_JUST_L				= 0x02;
	public static final int AFMT_JUST_RAGGED_L		= 0x04;
	public static final int AFMT_JUST_R				= 0x08;
	public static final int AFMT_JUST_CENTER		= 0x10;
	public static final int AFMT_JUST_WRAP			= 0x80;

	private int fieldType = FIELD_TYPE_NONE;
	/**
	 * Position and size are signed bytes, so values above 127 passed to the setters wrap to
	 * negatives, and setData(byte[][]) rejects a negative row or col.
	 */
	private byte row;               // absolute row location from panel origin
	private byte col;               // absolute column location from panel origin
	private byte rows;              // number of rows spanned
	private byte cols  ;            // number of columns spanned
	private byte type;              // elementary datatype ie. alpha, logical, date
	private byte just;              // field justification
	/**
	 * For alpha element types read joins hi and lo into maxLen as an unsigned big-endian 16-bit
	 * value; the getters return the signed bytes as stored.
	 */
	private byte hi;                // high date
	private byte lo;                // low date
	private byte nullOk;            // true=OK to go unmodified (when required)
	private byte special;           // 01 = picture, 02 = token, 04 = table_verify (required)
	private short dataLen;          // length of data
	/**
	 * Null until read sees a positive length or setData runs; read clears it again for date
	 * fields.
	 */
	private byte data[];            // datastring
	private JComponent guiField;
	private long attr;         // field attributes

	private MWidget widgetData = null;

	private byte rawDate[];
	/**
	 * Zero means no explicit limit, in which case getMaxLen falls back to the cell area.
	 */
	private short maxLen = 0;

	// Widget Fields
	private boolean req_val = true; // table verification required?
	/**
	 * These token fields are filled only when the token bit is set, and their sizes fix how many
	 * bytes read consumes for each.
	 */
	private byte cacheId[] = new byte[8];     // token scan list id
	private byte cacheSig[] = new byte[8];    // version signature for token scan list id
   	private short group = 0;
   	private byte ap[] = new byte[3];
   	private byte ver[] = new byte[2];
    private byte filler;

    /**
     * Set once by the constructor; tells read whether a widget block follows the field data.
     */
    private boolean readFldWidgets = false;
    private int originalRow = 0;
    public int originalCol = 0;

    public String getAp()
    {
        return new String( ap );
    }

    public long getAttributes()
    {
        return attr;
    }

    /**
     * Joins ap, ver and cacheId into 13 bytes decoded with the platform charset; a group of 0
     * yields null.
     */
    public String getCacheName()
    {
        if ( group == 0 )
        {
            return null;
        }

	    byte cache[] = new byte[13];

	    System.arraycopy( ap, 0, cache, 0, 3 );
	    System.arraycopy( ver, 0, cache, 3, 2 );
	    System.arraycopy( cacheId, 0, cache, 5, 8 );

        return new String( cache );
    }

	/**
	 * Bounds are in character cells: x is the column, y the row, width the column count and height
	 * the row count.
	 */
	public Rectangle getCellBounds()
	{
		return new Rectangle( col, row, cols, rows );
	}

	public int getCol()
	{
		return col;
	}

	public int getCols()
	{
		return cols;
	}

	public int getDataLen()
	{
        return dataLen;
    }

    /**
     * Decodes with the characterEncoding option and, if that fails, logs to standard error and
     * uses the platform charset. Returns null when no data is held, which includes every date
     * field after read.
     */
    public String getData()
    {
        String dataString = null;

        if ( dataLen > 0 )
        {
            try
            {
                dataString = new String( data, Globals.getOptionValueString( "characterEncoding" ) );
            }
            catch ( Exception e )
            {
                System.err.println( "MFld.getData() exception=" + e );
                dataString = new String( data );
            }
        }

        return dataString;
    }

    public int getDateHi()
    {
        return hi;
    }

    public int getDateLow()
    {
        return lo;
    }

    public int getFieldType()
    {
        return fieldType;
    }

	public int getGroup()
	{
		return group;
	}

    public JComponent getGuiField()
    {
        return guiField;
    }

    public String getId()
    {
        return new String( cacheId );
    }

    public int getJustification()
    {
        return just;
    }

    /**
     * Example: a 3-row, 40-column field with no limit gives 120.
     */
    public int getMaxLen()
    {
        if ( maxLen == 0 )
        {
            return ( rows * cols );
        }

        return maxLen;
    }

    public int getOriginalCol()
    {
        return originalCol;
    }

    public int getOriginalRow()
    {
        return originalRow;
    }

    public byte[] getRawDate()
    {
        return rawDate;
    }

    public int getRow()
    {
        return row;
    }

    public int getRows()
    {
        return rows;
    }

    public String getSig()
    {
        return new String( cacheSig );
    }

    // 01 = picture
    // 02 = token
    // 04 = table_verify (required)
    public int getSpecial()
    {
        return special;
    }

    // Elementary data type (ELEM_*)
    public int getType()
    {
        return type;
    }

    public String getVer()
    {
        return new String( ver );
    }

    public MWidget getWidgetData()
    {
        return widgetData;
    }

    public int getWidgetType()
    {
        if ( ( widgetData != null ) && ( widgetData.wWidgetType != null ) )
        {
            return widgetData.wWidgetType;
        }

        return 0;
    }

    /* 0=not null, else OK to go null */
	public boolean isNullOk()
	{
		if ( nullOk == 0 )
		{
			return false;
		}

		return true;
	}

	public boolean isScannable()
	{
        // True only when every bit of Document.CHR_SCANNABLE is set in attr.
        if ( ( attr & Document.CHR_SCANNABLE ) == Document.CHR_SCANNABLE )
        {
            return true;
        }

        return false;
	}

	// 04 = table_verify(required)
	public boolean isTableValueRequired()
	{
		return req_val;
	}

	public int length()
	{
		return 8;
	}

	/**
	 * Consumes four position and size bytes, just, hi, lo, nullOk, type, special and a big-endian
	 * short length, then that many data bytes, then 24 token bytes if the token bit is set, then a
	 * widget block if requested. Reordering any read misaligns every later byte of the message.
	 */
	public void read( DataInputStream in ) throws IOException
	{
		row = in.readByte();
		col = in.readByte();
		rows = in.readByte();
		cols = in.readByte();
		just = in.readByte();

    	if ( just < 0 )
    	{
    		just = 0;
    	}

		hi = in.readByte();
		lo = in.readByte();
		nullOk = in.readByte();
		type = in.readByte();
		special = in.readByte();
		dataLen = in.readShort();

		// Keeps the first-received position, which later setRow or setCol calls do not change.
		setOriginalRow( row );
		setOriginalCol( col );

	    // A zero or negative length leaves data as it was.
	    if ( dataLen > 0 )
		{
			data = new byte[dataLen];
			in.readFully( data );
		}

		if ( ( special & FLD_SPEC_TOKEN ) == FLD_SPEC_TOKEN )
		{
			in.readFully( cacheId );
			in.readFully( cacheSig );
			group = in.readShort();

			in.readFully( ap );
			in.readFully( ver );
			filler = in.readByte();
		}

		if ( readFldWidgets == true )
		{
			widgetData = new MWidget();
			widgetData.read( in );

			// An empty widget block counts as none, so getWidgetType then returns 0.
			if ( widgetData.widgetLen == 0 )
			{
				widgetData = null;
			}
		}

		switch( type )
		{
    		case 0x01 :                 // ELEM_ALP_CONTIG
    		case 0x02 :                 // ELEM_ALP_NON_CONTIG
    		case 0x0D :                 // ELEM_ALP_SUBSTR
    		case 0x0E :                 // ELEM_ALP_CMPRS
    		    if ( ( special & FLD_SPEC_REQ_VAL ) != 0 )
    		    {
				    req_val = false;
    		    }

				// The token flag outranks the row count: a two-row field with the token bit is
				// still a token field.
				if ( ( special & FLD_SPEC_TOKEN ) != 0 )
				{
				    fieldType = FIELD_TYPE_TOKEN;
				}
				else if ( rows > 1 )
				{
				    fieldType = FIELD_TYPE_TEXT;
				}
				else
				{
				    fieldType = FIELD_TYPE_ALPHA;
				}

        		// Example: hi 0x01 and lo read as -12 (0xF4) give 1 * 256 + 244 = 500.
        		int loInt = lo;
        		int hiInt = hi;

                // Convert from signed byte to unsigned
        		if ( loInt < 0 )
        		{
        		    loInt += 256;
        		}

        		if ( hiInt < 0 )
        		{
        		    hiInt += 256;
        		}

        		maxLen = ( short ) ( hiInt * 256 + loInt );

                break;

    		case 0x03 :                 // ELEM_ALP_JUL_DATE
    		case 0x04 :                 // ELEM_ALP_GREG_DATE
    		case 0x06 :                 // ELEM_BIN_JUL_DATE
    		case 0x07 :                 // ELEM_BIN_GREG_DATE
    		case 0x09 :                 // ELEM_PD_JUL_DATE
    		case 0x0A :                 // ELEM_PD_GREG_DATE
    		case 0x0F :                 // ELEM_UNIVERSAL_DATE

				fieldType = FIELD_TYPE_DATE;

				// Only a 16-byte payload is kept as rawDate; data is cleared in every date case.
				if ( dataLen == 16 )
				{
		            rawDate = new byte[16];
		            System.arraycopy( data, 0, rawDate, 0, 16 );
				}

	            dataLen = 0;
	            data = null;
				break;

			case 0x05 : // ELEM_BIN
			case 0x08 : // ELEM_PD_FIX
			case 0x0C : // ELEM_PD_VAR

				fieldType = FIELD_TYPE_NUMERIC;

        		break;

			case 0x0B : // ELEM_LOG

				fieldType = FIELD_TYPE_LOGIC;

				break;

		    default   : // ELEM_NONE
		        break;
		}
	}

	public void setAp( byte[] newAp )
	{
		ap = newAp;
    }

    public void setAttributes( long att )
    {
        attr = att;
    }

    public void setCol( int c )
    {
		col = ( byte )c;
    }

    public void setCols( int c )
    {
		cols = ( byte )c;
    }

	/**
	 * Rebuilds the text from a grid indexed [row][column]. Logical, numeric and token fields take
	 * cols bytes of their first row only; others join one slice per row, so a 2-row, 10-column
	 * field at row 5, col 3 reads bytes 3 to 12 of rows 5 and 6, 20 bytes in all. The String
	 * constructor throws if the grid is too small.
	 */
	public void setData( byte[][] charArray )
	{
		if ( ( row >= 0 ) && ( col >= 0 ) )
		{
			String workData;
			Charset encoding = Charset.forName( Globals.getOptionValueString( "characterEncoding" ) );

			switch( fieldType )
			{
				case FIELD_TYPE_LOGIC :
				case FIELD_TYPE_NUMERIC:
				case FIELD_TYPE_TOKEN :
					workData = new String( charArray[row], col, cols, encoding );
					break;

				default :
					workData = new String( charArray[row], col, cols, encoding );

					for ( int workRow = 1; workRow < rows; workRow++ )
					{
						workData += new String( charArray[row + workRow], col, cols, encoding );
					}
			}

			setData( workData );
		}
		else
		{
			// Negative positions only log at high severity and leave data unchanged.
			AppxDebug.log( "MFld.setData(byte[][]) Field position out of range: row=" +
						   row + ", col=" + col, AppxDebug.SEVERITY_HIGH );
		}
	}

	/**
	 * dataLen is the encoded byte count, which exceeds the character count for multibyte
	 * encodings.
	 */
	public void setData( String str )
	{
		data = str.getBytes( Charset.forName( Globals.getOptionValueString( "characterEncoding" ) ) );
		dataLen = (short) data.length;
	}

	public void setGroup( short newGroup )
	{
		group = newGroup;
	}

    public void setGuiField( JComponent field )
    {
        guiField = field;
    }

    public void setMaxLen( int len )
    {
        maxLen = (short) len;
    }

	public void setOriginalCol( int newOriginalCol )
	{
		originalCol = newOriginalCol;
	}

	public void setOriginalRow( int newOriginalRow )
	{
		originalRow = newOriginalRow;
	}

    public void setRow( int r )
    {
		row = ( byte ) r;
    }

    public void setRows( int r )
    {
		rows = ( byte ) r;
    }

    /**
     * A token field losing the token bit becomes alpha with maxLen reset to 0, so getMaxLen falls
     * back to rows * cols; an alpha field gaining it becomes token. Other field types are kept,
     * and req_val is not recomputed.
     */
    public void setSpecial( byte newSpecial )
    {
        special = newSpecial;

        // If a token is not applied, but was created originally, check if we can clear the token, however...
        if ( fieldType == FIELD_TYPE_TOKEN )
        {
	        // We need to change it from FIELD_TYPE_TOKEN
			if ( ( special & FLD_SPEC_TOKEN ) == 0 )
			{
		        fieldType = FIELD_TYPE_ALPHA;

		        maxLen = 0;
	        }
        }
        else if ( fieldType == FIELD_TYPE_ALPHA )
        {
			if ( ( special & FLD_SPEC_TOKEN ) != 0 )
			{
	        	fieldType = FIELD_TYPE_TOKEN;
	        }
        }
    }

    public void setSpecial( int newSpecial )
    {
        setSpecial( (byte) newSpecial );
    }

	public void setVer( byte[] newVer )
	{
		ver = newVer;
    }

	public String toString()
	{
		return  "MFld[pos/size="    +
				row               + "," +
				col               + "/" +
				rows              + "," +
				cols              +
				", type="         +
				this.type         +
				", just="         +
				this.just         +
				", hi/lo="        +
				this.hi           + "/" +
				this.lo           +
				", nullOk="       +
				this.nullOk       +
				", special="      +
				this.special      +
				", dataLen="      +
				this.dataLen      +
				", data="         +
				this.getData()    +
				", wdgt="         +
				this.widgetData   +
				"]";
	}

	public void write( DataOutputStream out ) throws IOException
	{
	}

    /**
     * read relies on fldWidgets to know whether widget bytes follow each field.
     */
    public MFld( boolean fldWidgets )
    {
        readFldWidgets = fldWidgets;
    }
}
