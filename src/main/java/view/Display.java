/*
 * Renders one box of a character-cell screen as a Swing panel. charArray holds one byte per cell
 * and charAttributes a long word of attribute bits per cell; paintComponent draws them in runs of
 * equal attributes, with Swing widgets built from field and widget descriptions laid over them. A
 * screen update runs in a fixed order: fillBox copies cells in, then updater resets the widget
 * lists and rebuilds the title, print-on-screen state, scroller, separators and headings. Next,
 * addField and addTokenizedButton build controls into the temporary lists and the layered queue
 * sortWdgts, and postUpdater generates option buttons, swaps the new lists in, adds queued
 * components by layer and sets focus. The nested mouse listeners and timers show and hide a
 * space-saver scroll bar or scroll nav bar around the pixel region scrollBReg, while screenLocked
 * and screenPainted gate repaint and paintImmediately.
 */
package view;
import comm.IOHandler;
import comm.msg.MBox;
import comm.msg.MFld;
import comm.msg.MWidget;
import debug.AppxDebug;
import doc.AppxToolkit;
import doc.Document;
import doc.Globals;
import doc.IlfStatement;
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public final class Display extends JPanel implements AppxControl,
    MouseListener
{
  public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/Display.java,v 1.3.2.41 2004/07/30 14:12:26 devuser Exp $";
  public static final String version = "$Revision: 1.3.2.41 $ $Date: 2004/07/30 14:12:26 $";
  /**
   * While true, both repaint overrides drop requests; lockScreen sets it, unlockScreen clears it,
   * and paintImmediately also waits for screenPainted.
   */
  private boolean screenLocked = false;
  /**
   * Set once a paint happens outside a level-zero repaint update.
   */
  private boolean screenPainted = false;

  /**
   * Only one of scrollB and scrollN is used at a time; every caller picks one by reading the
   * useScrollNavBar option at that moment.
   */
  protected AppxScrollbar scrollB = null;
  protected AppxScrollNav scrollN = null;

  protected Timer scrollBT = null; // timer for hiding scrollbar in space saver mode.
  protected Timer scrollNT = null; // timer for hiding scroll nav bar in space saver mode.

  protected Point mouseLastPosition = null; // last mouse position, checked against scrollBReg

  /**
   * Pixel rectangle around the active scroll control, grown by the control's preferred width on
   * every side in updateScroller; null when no control is active. The motion hider and the timer
   * test the pointer position against it.
   */
  protected Rectangle scrollBReg = null;

  /**
   * First field whose widget came out enabled and focus-traversable during addField; updater
   * clears it, and postUpdater falls back to its widget when no control covers the cursor.
   */
  private MFld firstField = null;

  // Parent controller.
  // my parent
  /**
   * Owning character view.
   */
  private CharView parent = null;
  /**
   * Set to this panel itself in the constructor; child components are added and removed through
   * it.
   */
  private JPanel cPane = null;
  private AppxTable appxTable = null;
  /**
   * Component that takes the keyboard focus when no widget qualifies as default focus; postUpdater
   * enables it only in that case and disables it in boxes that are not the focus box.
   */
  private AppxFocus catchFocus = null;
  /**
   * Created only for the main box, at cell row 21 spanning 80 columns; updater shows it only in
   * print-on-screen mode.
   */
  private PrintOnScreenPanel posPanel = null;
  /**
   * Control under the cursor cell found while adding fields, otherwise filled in by postUpdater
   * from firstField; it receives the focus only when it passes the checks there.
   */
  private AppxControl defaultFocus = null;

  // Button triggered by the escape key.
  // spot for a default button
  public JButton defaultButton = null; // the default button

  /**
   * Frame properties read by hasTitle and isPrinterAspect; updater may apply them to this panel
   * and then sets the field back to null, so setFrameWidget has to be called again before each
   * update.
   */
  private MWidget frameWidget = null;
  /**
   * Title bar shown above the grid; many setters of this panel (background, font, text, icon,
   * alignment) are forwarded to it rather than applied to the panel.
   */
  private AppxTitlebar titlebar = null;
  // Used to hold widget getting set up.
  private MWidget workWidget = null;
  //Current region
  // slider region, in character cells
  /** The user moves around inside this region. */
  private Rectangle activeRegion = null;
  private Point dropPoint = null;
  private Dimension oldSize = null;
  /**
   * Size of the window <code>Dimension</code>.
   */
  private Dimension size = new Dimension(0, 0);

  /**
   * Pixel offset of the box: x and y are added in getLocation, width and height are added to
   * getPreferredSize.
   */
  private Rectangle offset = new Rectangle(0, 0, 0, 0);
  // bounds of the character grid
  /** The Box, in character cells. */
  /**
   * Bounds of the character grid, in cells.
   */
  private Rectangle bound = new Rectangle(0, 0, 0, 0);
  /**
   * Cell bounds given at construction; addField subtracts its origin plus one from field
   * coordinates, so incoming field positions are one-based screen positions.
   */
  private Rectangle rootBound = new Rectangle(0, 0, 0, 0);
  // Current scrolling region.
  // region of the scrollable window, in character cells
  /** The region which is being scrolled. */
  /**
   * Area of the scroller, in cells.
   */
  protected Rectangle scroller = null;
  /**
   * Scroller rectangle from the previous updateScroller call, kept so the scroller bits can be
   * cleared from the old area when the scroller moves or disappears.
   */
  private Rectangle scrollerSave = null;
  /**
   * Scroller area in pixels, computed in updateScroller from the cell rectangle and the insets.
   */
  private Rectangle scrollerReal = null;
  private Rectangle scrollActive = null;

  /**
   * Custom image to display as backdrop or tiled wallpaper in the background.
   */
  private Image tileImage = null;

  // Components active on the screen.
  /**
   * GUI static field buffer.
   */
  private Vector fields = new Vector();
  private Vector lines = new Vector();
  private Vector tokenScans = new Vector();
  /**
   * Scan buttons created next to fields; updater removes each of them from the panel at the start
   * of an update.
   */
  private Vector scans = new Vector();
  /**
   * Separator buffer.
   */
  private Vector seps = new Vector();
  /**
   * Picture panels currently on screen; postUpdater removes them and replaces the list with
   * tempPic, which already holds any panels addField chose to reuse.
   */
  private Vector pictures = new Vector();
  /**
   * Controls built by addTokenizedButton for the current screen, once postUpdater has swapped
   * tempBtn in; the selection lookups walk this list after the fields.
   */
  private Vector iconButtons = new Vector();
  /**
   * New pictures and buttons collected during one update; updater allocates fresh lists,
   * postUpdater swaps them in and sets these to null, which is why the add methods recreate them
   * when null.
   */
  private Vector tempPic = new Vector();
  private Vector tempBtn = new Vector();
  private Vector tempLbl = new Vector();
  private Vector images = new Vector();
  private Vector picPanes = new Vector();
  // slider regions of the scroller, in character cells
  /** The scrolling regions of this box. */
  private Vector scrollReg = new Vector();

  /**
   * Components waiting to be added to the panel, each with its layer; postUpdater drains it in
   * ascending layer order.
   */
  private Vector sortWdgts = new Vector();
  // accelerator keys allocated vs free
  private String accelUsed = null; // accellerators used
  /**
   * Characters allowed as button mnemonics; create_button picks from these, skipping ones already
   * listed in accelUsed, which updater resets to an empty string.
   */
  private String accelList = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"; // currently "free" accellerators

  /**
   * We are in the main box.
   */
  private boolean isMainBox = false;
  /**
   * Set and cleared through setTopBox/unsetTopBox; only the top box gets an active scroll control
   * and the slider outline at the cursor.
   */
  private boolean isTopBox = false;
  /**
   * Set through setFocusBox; outside the focus box the cursor is not drawn and the controls built
   * by addField and addTokenizedButton are disabled.
   */
  private boolean isFocusBox = false;
  /**
   * This is the mainbox and we have a title.
   */
  private boolean hasTitle = false;
  private boolean cursor = false; // whether cursor is visible
  /**
   * Print-on-screen mode; the painted area is filled white.
   */
  private boolean printOnScreen = false;
  /**
   * In ILF editor.
   */
  private boolean ilfEditor = false;
  private boolean lastCanDrop = false;
  private boolean focusSet = false; // has this widget had focus set
  /**
   * Wallpaper color set.
   */
  private boolean wpColorSet = false;
  /**
   * User-defined wallpaper is in place.
   */
  private boolean customTileSet = false;
  /**
   * Image editor repaint.
   */
  private boolean imageEditor = false;

  /** <b>Display.getActiveRegion()</b> sets <i>regionFudged</i> to <b>true</b> when it uses <b>Display.cursorX</b> and <b>Display.cursorY</b> to
   * find the scrolling region. */
  private boolean regionFudged = false;
  /**
   * Cursor was drawn on the last paint.
   */
  private boolean cursorInitVis = false;
  // set when separators need painting in an image editor or scrolling area
  private boolean scrollerSeps = false;
  /**
   * Widget focus request; cleared after each paint.
   */
  private boolean setWdgtFocus = false;

  /**
   * When true, isPrinterAspect answers false whatever the frame settings; fillBox clears it at the
   * start of each copy.
   */
  private boolean forceNoAspect = false;
  private boolean movable = false;

  /**
   * Rows and columns per inch for the printer grid, starting from the global options and replaced
   * by setFormSize; getPrintRows and getPrintCols fall back to the options when a value is zero.
   */
  private float printRows = Globals.getOptionValueFloat("printRowsPerInch");
  private float printCols = Globals.getOptionValueFloat("printColsPerInch");

  /**
   * Box id, -1 until setBoxId is called.
   */
  private short boxId = -1;

  /**
   * Cursor cell in box coordinates; putCursor clamps the column to 0..width-1 and the row to
   * 0..height, the extra row existing in the grid arrays.
   */
  private int cursorX = 0;
  private int cursorY = 0;

  private int lastOption = 0;
  /**
   * # of rows in scroller heading.
   */
  private int headingDepth = 0;
  /**
   * Mode for tiled wallpaper.
   */
  private int tilingMode = 0;

  /**
   * Read only by isPrinterAspect, which can take new values from the frame widget each time it
   * runs.
   */
  private int processType = Document.PROCESS_TYPE_NULL;
  private int frameClass = Document.FRAME_CLASS_NULL;

  /**
   * Attribute bits of each character cell.
   */
  public long[][] charAttributes;
  /** The Box, char Array, holding the characters copied from the screen. */
  /**
   * Character array.
   */
  private byte[][] charArray;

  private boolean printerAspect = false;
	 //------------------begin class SortComp--------------------
	 class SortComp
	 {
			  /**
			   * Pairs a queued component with its layer so postUpdater can add lower layers first;
			   * components of equal layer keep their queue order.
			   */
			  JComponent comp = null;
			  int        layer = 0;
			  public SortComp(JComponent c, int l)
			  {
				   comp = c;
				   layer = l;
			  }
			  public JComponent getComponent()
			  {
				   return comp;
			  }
			  public int getLayer()
			  {
				   return layer;
			  }
	 }


    /**
     * Mouse-exit listener on the display: when the active scroll control is in space-saver mode,
     * leaving the panel starts that control's hide timer.
     */
    static class ScrollbarHider extends MouseAdapter
    {
	final Display display;

	ScrollbarHider(Display display)
	{
	    this.display = display;
	}

	/**
	 * Reads scrollN or scrollB through the display reference, so it relies on the constructor
	 * having created both controls before the listener is attached.
	 */
	public void mouseExited(MouseEvent evt)
	{
	    if (Globals.getOptionValueBoolean("useScrollNavBar") == true) {
		if (display.scrollN.isActive() == true
		    && display.scrollN.isSpaceSaverMode() == true) {
		    display.scrollNT.start();
		}
	    }
	    else {
		if (display.scrollB.isActive() == true
		    && display.scrollB.isSpaceSaverMode() == true) {
		    display.scrollBT.start();
		}
	    }
	}
    }


    /**
     * Registered on both scroll controls: entering one stops its hide timer, so the control stays
     * up while the pointer is over it.
     */
    static class ScrollbarMouseListener extends MouseAdapter
    {
	final Display display;

	ScrollbarMouseListener(Display display)
	{
	    this.display = display;
	}

	public void mouseEntered(MouseEvent evt)
	{
	    if (Globals.getOptionValueBoolean("useScrollNavBar") == true) {
		if (display.scrollN.isActive() == true
		    && display.scrollN.isSpaceSaverMode() == true) {
		    display.scrollNT.stop();
		}
	    }
	    else {
		if (display.scrollB.isActive() == true
		    && display.scrollB.isSpaceSaverMode() == true) {
		    display.scrollBT.stop();
		}
	    }
	}
    }


    // hides the space-saver scroll bar once the mouse has left its region
    class ScrollbarTimer implements ActionListener
    {
	/**
	 * Runs once, 750 ms after a hide timer starts, as both timers are one-shot; it hides the
	 * space-saver control only when the last recorded mouse position lies outside scrollBReg, then
	 * repaints so the cells under it show again.
	 */
	public void actionPerformed(ActionEvent evt)
	{
	    if (Globals.getOptionValueBoolean("useScrollNavBar") == true) {
		if (scrollN.isVisible() == true
		    && scrollN.isSpaceSaverMode() == true
		    && scrollBReg.contains(mouseLastPosition) == false) {
		    scrollN.setVisible(false);
		    repaint();
		}
	    }
	    else {
		if (scrollB.isVisible() == true
		    && scrollB.isSpaceSaverMode() == true
		    && scrollBReg.contains(mouseLastPosition) == false) {
		    scrollB.setVisible(false);
		    repaint();
		}
	    }
	}
    }

  /**
   * Motion listener on the display that keeps mouseLastPosition current and drives space-saver
   * mode: entering scrollBReg shows a hidden control and stops its timer, moving outside restarts
   * the timer, so the control disappears 750 ms after the pointer leaves the region.
   */
  static class ScrollbarMotionHider extends MouseMotionAdapter {
    final Display display;

    ScrollbarMotionHider(Display display) {
      this.display = display;
    }

    public void mouseMoved(MouseEvent evt) {
      display.mouseLastPosition = evt.getPoint();

      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (display.scrollN.isActive() &&
            display.scrollN.isSpaceSaverMode() == true) {
          if (!display.scrollN.isVisible() &&
              display.scrollBReg.contains(evt.getPoint())) {
            display.scrollN.setVisible(true);
            display.repaint();
          }

          if (display.scrollBReg != null &&
              display.scrollBReg.contains(evt.getPoint()))
            display.scrollNT.stop();
          else
            display.scrollNT.start();
        }
      }
       else {
        if (display.scrollB.isActive() &&
            display.scrollB.isSpaceSaverMode() == true) {
          if (!display.scrollB.isVisible() &&
              display.scrollBReg.contains(evt.getPoint())) {
            display.scrollB.setVisible(true);
            display.repaint();
          }

          if (display.scrollBReg != null &&
              display.scrollBReg.contains(evt.getPoint()))
            display.scrollBT.stop();
          else
            display.scrollBT.start();
        }
      }
    }
  }

  /**
   * Builds the control for one field and records the field. Coordinates are moved into box cells
   * and clamped, a widget is chosen from field type and widget type, styled from the cell
   * attributes and widget data, queued in sortWdgts, and the cells under it are blanked. Fields
   * whose attribute carries bit 0x100000 become tokenized buttons, wallpaper or picture panels
   * instead and are not added to fields. Any exception is printed and the rest of the field is
   * skipped.
   */
  public void addField(MFld fld) {
    long currAttr;
    int l,c,rows,cols,p,addr;

    try {
      // In the image editor only bit 4 is set on the field's cell, using the coordinates as given,
      // and nothing is built.
      if (imageEditor) {
        charAttributes[fld.getRow()][fld.getCol()] |= 4L;
      }
      if (isImageEditor()) return;

      // From one-based screen coordinates to zero-based box cells: a field at screen row 6 in a
      // box whose rootBound.y is 2 lands on row 3.
      fld.setRow(fld.getRow()-1-rootBound.y);
      fld.setCol (fld.getCol()-1-rootBound.x);

      //... adjust to fit screen
      if (fld.getRow()<0) fld.setRow(0);
      // Clamping keeps the field inside the grid: with bound.width 80, a field at column 75 with
      // 10 columns is cut to 5 columns.
      if (fld.getRow()>=bound.height) fld.setRow(bound.height-1);
      if (fld.getRow()+fld.getRows()>=bound.height) fld.setRows(bound.height-fld.getRow());
      if (fld.getCol()<0) fld.setCol(0);
      if (fld.getCol()>=bound.width) fld.setCol(bound.width-1);
      if (fld.getCol()+fld.getCols()>=bound.width) fld.setCols(bound.width-fld.getCol());

      l=fld.getRow();
      c=fld.getCol();
      rows=fld.getRows();
      cols=fld.getCols();
      // Field width kept as the column offset of the cell just right of the field, where scan
      // buttons are placed (c+addr).
      addr=fld.getCols();

      //... determine unprotected field size
      currAttr=charAttributes[fld.getRow()][fld.getCol()];
      MWidget wdgtData=fld.getWidgetData();
      // ... check for sorting layer
      int layer=1;
      // Layer for postUpdater's ordering; 1 unless the widget data gives one.
      if (wdgtData!=null && wdgtData.wLayer!=null) layer=wdgtData.wLayer;
      // Scans right from the first cell until a cell has both low bits (3) set or the width runs
      // out; because currAttr is read in the update step, it ends as the first such cell's
      // attribute, or as the last cell read when none has them.
      for (p=0;p<cols && (currAttr&3L)!=3L;currAttr=charAttributes[fld.getRow()][fld.getCol()+p],p++) {}

      // ... check for sepBefore/sepAfter properties
      if (scroller!=null && wdgtData!=null &&
          ((wdgtData.wSepBefore!=null && wdgtData.wSepBefore.booleanValue()) ||
           (wdgtData.wSepAfter!=null && wdgtData.wSepAfter.booleanValue()))) {
        // Recorded so postUpdater looks for heading widgets above the scroller when updater found
        // no text heading.
        scrollerSeps=true;
      }
      // ... check scroller boundaries for separator marks
      if (scroller!=null && scroller.contains(c,l) && wdgtData!=null) {
        // Separator marks go on the row just above the scroller, the row drawVerticalSeparators
        // reads; the column is the one before or after the field, and marks at or left of the
        // scroller's first column or at or past its last column are skipped.
        if (wdgtData.wSepBefore!=null && wdgtData.wSepBefore.booleanValue() && c-1>scroller.x) {
          charAttributes[scroller.y-1][c-1]|=0x10000000L;
        }
        if (wdgtData.wSepAfter!=null && wdgtData.wSepAfter.booleanValue() && c+cols<scroller.x+scroller.width-1) {
          charAttributes[scroller.y-1][c+cols]|=0x10000000L;
        }
      }

      //... if appropriate init graphic field
      if (!ilfEditor && Globals.getOptionValueBoolean("guiInterface")) {

        // Widgets are built only outside the ILF editor and only with the guiInterface option on;
        // otherwise the field stays drawn as plain cells.
        AppxControl gFld=null;  // allocated below

        fld.setAttributes(currAttr);
        if (fld.getData()==null && (currAttr&0x100000L)==0) fld.setData(charArray);

        // No widget when bits 0x30 or 0x100000 are set in currAttr; paintComponent draws such
        // cells with foreground equal to background.
        if ((fld.getAttributes()&0x30L)==0 && (currAttr&0x100000L)==0) {

          //... check for adjacent spaces to shift caret
          int pad=0;
          System.err.print("");
          // pad counts blank cells (as isCellEmpty judges them) just right of the field: up to
          // two, plus a third when field and pad still total under five columns. A 2-column field
          // followed by three blanks gets pad 3; if that third cell is taken instead, a scannable
          // token field has its FLD_SPEC_TOKEN flag toggled.
          if (isCellEmpty(fld.getRow(),fld.getCol()+fld.getCols()+pad)) {
            pad=1;
            if (isCellEmpty(fld.getRow(),fld.getCol()+fld.getCols()+pad)) {
              pad=2;
            }
          }
          if (fld.getCols()+pad<5) {
            if (isCellEmpty(fld.getRow(),fld.getCol()+fld.getCols()+pad)) {
              pad++;
            } else if (fld.isScannable() && fld.getFieldType()==MFld.FIELD_TYPE_TOKEN) {
              fld.setSpecial(fld.getSpecial()^MFld.FLD_SPEC_TOKEN);
            }
          }

          //... allocate new GUI component and initialize properties based on ftype/fwdgttype
          switch (fld.getFieldType()) {

            // Alpha fields: pictures, password fields, file choosers with a scan button and color
            // boxes; other widget types leave gFld null for the generic block below.
            case MFld.FIELD_TYPE_ALPHA:
            switch (fld.getWidgetType()) {

              // The field text is cleared so no text is loaded into the picture label later.
              case MWidget.WIDGET_TYPE_PICTURE:
              // picture
              gFld=createPicture();
              gFld.setCellBounds(fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              fld.setData("");
              break;

              case MWidget.WIDGET_TYPE_PASSWORD:
              // password field
              gFld=(AppxControl)parent.allocWidget("view.AppxPassword",this,
                  fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows(),
                  (fld.getAttributes()&0x400L)!=0);
              ((AppxPassword)gFld).setMaxLen(fld.getMaxLen());
              break;

              // Text field plus a scan button of kind 8 placed in the cell right after the field;
              // the button is queued on the same layer and disabled outside the focus box.
              case MWidget.WIDGET_TYPE_FILE_CHOOSER:
              {
                // text field with scan button
                gFld=(AppxControl)parent.allocWidget("view.AppxField",this,
                    fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows(),
                    (fld.getAttributes()&0x400L)!=0);
                ((AppxField)gFld).setMaxLen(fld.getMaxLen());
                gFld.addScanButton(true);
                AppxButton m=new AppxButton(this,c+addr,l,8);
                m.setField(gFld);
                scans.addElement(m);
                m.addActionListener(parent);
                m.addKeyListener(parent);
                if (!isFocusBox()) m.setEnabled(false);
                sortWdgts.addElement(new SortComp(m,layer));
                break;
              }

              // Inside the scroller, a color chooser on a cell without both low bits gets no color
              // box here; the generic block below decides.
              case MWidget.WIDGET_TYPE_COLOR_CHOOSER:
              if (scroller!=null &&
                  scroller.contains(fld.getCol(),fld.getRow()) &&
                  (fld.getAttributes()&3L)!=3L ) {
                break;
              }

              // color box
              gFld=new AppxColorBox(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows(),(fld.getAttributes()&0x400L)!=0,pad);

              // The trimmed field text becomes the widget's background color value.
              if (fld.getData()!=null) {
                fld.getWidgetData().wColorBg=fld.getData().trim();
              }
              break;

              default:
              break;
            }
            break;

            // Formatted date field when the widget type asks for a date chooser and the field lies
            // outside the scroller or its cell has both low bits set.
            case MFld.FIELD_TYPE_DATE:
            if (fld.getWidgetType()==MWidget.WIDGET_TYPE_DATE_CHOOSER &&
                (scroller==null || !scroller.contains(fld.getCol(),fld.getRow()) ||
                    (fld.getAttributes()&3L)==3L)) {
              // formatted date field
              gFld=new AppxFormatField(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows(),(fld.getAttributes()&0x400L)!=0);
              // Builds the input mask: a cell without both low bits contributes a backslash and
              // its literal screen character, a cell with them contributes C. For cells reading
              // 12/31/99 where only the slashes lack the bits, the mask is CC\/CC\/CC, 8 + 2 = 10
              // bytes, matching cols + formatCount.
              int formatCount=0;
              for (int i=0;i<fld.getCols();i++) {
                if ((charAttributes[fld.getRow()][fld.getCol()+i]&3L)!=3L) {
                  formatCount++;
                }
              }
              byte[] mask=new byte[fld.getCols()+formatCount];
              int ptr=0;
              for (int i=0;i<fld.getCols();i++) {
                if ((charAttributes[fld.getRow()][fld.getCol()+i]&3L)!=3L) {
                  mask[ptr++]='\\';
                  mask[ptr++]=charArray[fld.getRow()][fld.getCol()+i];
                } else {
                  mask[ptr++]='C';
                }
              }
              ((AppxFormatField)gFld).setMask(new String(mask));
              ((AppxFormatField)gFld).setRawDate(fld.getRawDate());
              ((AppxFormatField)gFld).setFld(fld);
              // A date scan button (kind 4) is added only when getDateHi exceeds 5 and the parent
              // reports the date chooser feature.
              if (fld.getDateHi()>5 && parent.checkForFeature(IOHandler.FEATURE_DATE_CHOOSER)) {
                gFld.addScanButton(true);
                AppxButton m=new AppxButton(this,c+addr,l,4);
                m.setField(gFld);
                scans.addElement(m);
                m.addActionListener(parent);
                m.addKeyListener(parent);
                ((AppxFormatField)gFld).setScanButton(m);
                if (!isFocusBox()) m.setEnabled(false);
                sortWdgts.addElement(new SortComp(m,layer));
              }
            }
            break;

            // Numeric fields become a slider or progress bar only for those widget types; other
            // numeric fields fall through to the generic block.
            case MFld.FIELD_TYPE_NUMERIC: // GUI Slider/ progress widget...
            switch (fld.getWidgetType()) {

              case MWidget.WIDGET_TYPE_SLIDER:
              gFld=new AppxSlider(this,fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              break;

              case MWidget.WIDGET_TYPE_PROGRESS_BAR:
              gFld=new AppxProgressBar(this,fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              break;

              default:
              break;
            }
            break;

            // Logic fields: raw text gets nothing here, a toggle button when asked for, otherwise
            // a check box that copies the field's null-allowed flag.
            case MFld.FIELD_TYPE_LOGIC:
            switch (fld.getWidgetType()) {

              case MWidget.WIDGET_TYPE_RAW_TEXT:
              break;

              case MWidget.WIDGET_TYPE_TOGGLE_BUTTON:
              gFld=(AppxControl)parent.allocWidget("view.AppxToggleButton",this,
                  fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows(),
                  (fld.getAttributes()&0x400L)!=0);
              break;

              default:
              gFld=(AppxControl)parent.allocWidget("view.AppxCheckBox",this,
                  fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows(),
                  (fld.getAttributes()&0x400L)!=0);
              if (!fld.isNullOk()) ((AppxCheckBox)gFld).setNullOk(false);
              else ((AppxCheckBox)gFld).setNullOk(true);
              break;
            }
            break;

            // Text fields: a label is left to the generic block; pictures, HTML and RTF editors
            // are built here and anything else becomes a text area.
            case MFld.FIELD_TYPE_TEXT:
            switch (fld.getWidgetType()) {

              case MWidget.WIDGET_TYPE_LABEL:
              break;

              case MWidget.WIDGET_TYPE_PICTURE:
              gFld=createPicture();
              gFld.setCellBounds(fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              fld.setData("");
              break;

              // The view is registered for hyperlink events from the editor pane.
              case MWidget.WIDGET_TYPE_HTML_EDITOR:
              gFld=new AppxHtmlArea(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows());
              ((AppxHtmlArea)gFld).setMaxLen(fld.getMaxLen());
              ((AppxHtmlArea)gFld).getEditorPane().addHyperlinkListener(
                  this.getView());
              break;

              case MWidget.WIDGET_TYPE_RTF_EDITOR:
              gFld=new AppxRtfArea(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows());
              ((AppxRtfArea)gFld).setMaxLen(fld.getMaxLen());
              break;

              default:
              gFld=new AppxTextArea(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows(),(fld.getAttributes()&0x400L)!=0);
              ((AppxTextArea)gFld).setMaxLen(fld.getMaxLen());
              break;
            }
            break;

            // Token fields get a combo box only when the widget type is neither label nor raw
            // text, the field lies outside the scroller or on a cell with both low bits, and field
            // plus pad is wider than 4 cells: 3 columns with pad 2 qualifies. Otherwise the
            // maximum length is set to 0.
            case MFld.FIELD_TYPE_TOKEN:
            if (fld.getWidgetType()!=MWidget.WIDGET_TYPE_LABEL && fld.getWidgetType()!=MWidget.WIDGET_TYPE_RAW_TEXT &&
                (scroller==null || !scroller.contains(fld.getCol(),fld.getRow()) ||
                    (fld.getAttributes()&3L)==3L) &&
                fld.getCols()+pad > 4) {
              gFld=new AppxComboBox(this,fld.getCol(),fld.getRow(),
                  fld.getCols(),fld.getRows(),(fld.getAttributes()&0x400L)!=0,pad);
              if (!fld.isNullOk()) ((AppxComboBox)gFld).setNullOk(false);
              else ((AppxComboBox)gFld).setNullOk(true);
              ((AppxComboBox)gFld).setTokenKey(fld.getAp(),fld.getVer(),fld.getId(),fld.getSig(),
                  fld.getGroup());
              ((AppxComboBox)gFld).setEditable(
                  fld.isTableValueRequired() && parent.checkForFeature(IOHandler.FEATURE_LONG_DATA));
            } else {
              fld.setMaxLen(0);
            }
            break;

            default:
            break;

          } // cases for init gFld

          // check if value has been entered
          if (gFld==null) {
            //... allocate all other controls
            int formatCount=0;
            // Counts cells that lack both low bits, so a formatted field is built only when some
            // cells are literal separators.
            for (int i=0;i<fld.getCols();i++) {
              if ((charAttributes[fld.getRow()][fld.getCol()+i]&3L)!=3L) {
                formatCount++;
              }
            }
            // A widget is made only if a widget type is set or the first cell has both low bits: a
            // label, a button, a formatted field with a mask built as in the date case, else a
            // plain text field.
            if (fld.getWidgetType()!=MWidget.WIDGET_TYPE_NONE || (currAttr&3L)==3L) {
              if (fld.getWidgetType()==MWidget.WIDGET_TYPE_LABEL) {
                gFld=createLabel();
                gFld.setCellBounds(fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              } else if (fld.getWidgetType()==MWidget.WIDGET_TYPE_BUTTON) {
                gFld=createButton();
                gFld.setCellBounds(fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows());
              } else if (formatCount>0 && (currAttr&3L)==3L) {
                gFld=new AppxFormatField(this,fld.getCol(),fld.getRow(),
                    fld.getCols(),fld.getRows(),(fld.getAttributes()&0x400L)!=0);
                byte[] mask=new byte[fld.getCols()+formatCount];
                int ptr=0;
                for (int i=0;i<fld.getCols();i++) {
                  if ((charAttributes[fld.getRow()][fld.getCol()+i]&3L)!=3L) {
                    mask[ptr++]='\\';
                    mask[ptr++]=charArray[fld.getRow()][fld.getCol()+i];
                  } else {
                    mask[ptr++]='C';
                  }
                }
                ((AppxFormatField)gFld).setMask(new String(mask));
              } else {
                gFld=(AppxControl)parent.allocWidget("view.AppxField",this,
                    fld.getCol(),fld.getRow(),fld.getCols(),fld.getRows(),
                    (fld.getAttributes()&0x400L)!=0);
                ((AppxField)gFld).setMaxLen(fld.getMaxLen());
              }
            }
          }

          // From here the control is tied to the field through setGuiField, which later lookups,
          // painting and cleanup read, and then styled.
          if (gFld!=null) {
            fld.setGuiField((JComponent)gFld);

            //... set colors for unprotected fields
            if ((currAttr&0xf000000000L)!=0) {
              ((JComponent)gFld).setForeground(CharView.colorTable[(int)((currAttr&0xf000000000L)>>36)-1]);
            }
            // Attribute bits 36-39 (foreground, above) and 32-35 (background) hold a one-based
            // index into CharView.colorTable, zero meaning none: a nibble of 3 picks
            // colorTable[2]. Without a background nibble the control gets the edit background,
            // except sliders, progress bars and labels.
            if ((currAttr&0xf00000000L)!=0) {
              ((JComponent)gFld).setBackground(CharView.colorTable[(int)((currAttr&0xf00000000L)>>32)-1]);
            } else if (!(gFld instanceof AppxSlider) && !(gFld instanceof AppxProgressBar) &&
                  !(gFld instanceof AppxLabel) ) {
               ((JComponent)gFld).setBackground(parent.editBgColor);
            }

            //... set justification for fields
            switch (fld.getJustification()) {
                // Ragged-left and right justification both right-align, centered centers, and
                // other values keep the control's default.
                case MFld.AFMT_JUST_RAGGED_L:
                case MFld.AFMT_JUST_R:
                  // right aligned
                  MWidget.setProp(gFld,"setHorizontalAlignment",new Class[]{int.class},new Object[]{new Integer(SwingConstants.RIGHT)});
                  break;
                case MFld.AFMT_JUST_CENTER:
                  // centered
                  MWidget.setProp(gFld,"setHorizontalAlignment",new Class[]{int.class},new Object[]{new Integer(SwingConstants.CENTER)});
                  break;
                default:
                  break;
            }
            // Controls on cells with bit 4 are marked tabbable in the widget data before that data
            // is applied below.
            if (gFld instanceof AppxControlItem && wdgtData!=null && (currAttr&4L)!=0) {
              wdgtData.wTabable=new Boolean(true);
            }
            if (gFld instanceof JTextComponent) {
              ((JTextComponent)gFld).setMargin(Globals.getDefaultEditInsets());
              ((JTextComponent)gFld).setCaretColor(parent.xlateColor(Globals.getOptionValueString("caretColor")));
            }

            //... set widget data attributes
            if (fld.getWidgetData()!=null) {
              // Widget data is applied after the defaults above, so its properties override the
              // colors, margins and alignment set so far.
              fld.getWidgetData().updateComponent(parent,gFld);
            }

            //... and disable field if input protected
            if ((fld.getAttributes()&3L)!=3L && !(gFld instanceof AppxLabel) && !(gFld instanceof MenuButton)) {
              ((JComponent)gFld).setEnabled(false);
            }

            //... don't enable field unless focusBox
            if (!isFocusBox()) ((JComponent)gFld).setEnabled(false);

            //... check for visible
            if (fld.getWidgetData()==null || fld.getWidgetData().wVisible==null ||
                fld.getWidgetData().wVisible.booleanValue()) {
              ((JComponent)gFld).setVisible(true);
            }

            //... add scan button if there is room after the field
            if (  fld.isScannable() &&
                ((charAttributes[l][c]&3L)==3L || gFld instanceof AppxFormatField) &&
                ((fld.getSpecial()&MFld.FLD_SPEC_TOKEN)==0 || parent.checkForFeature(IOHandler.FEATURE_TOKEN_SCANS)) &&
                addr+c<bound.width &&
                (charArray[l][addr+c]==' ' || (charAttributes[l][addr+c]&0x30L)!=0) &&
                (addr+c+1>=bound.width ||
                    (charArray[l][addr+c+1]==' ' || (charAttributes[l][addr+c+1]&0x30L)!=0) &&
                    (charAttributes[l][addr+c+1]&3L)!=3L) &&
                Globals.getOptionValueBoolean("showScanButtons"))
            {
              //... create scan button bullet
              ((AppxControl)fld.getGuiField()).addScanButton(true);
              // A scan button (kind 2) is added when the field is scannable, its first cell has
              // both low bits or it is a formatted field, token scans are supported when the token
              // flag is set, the cell after the field is inside the box and blank or hidden, the
              // cell after that is beyond the box or blank or hidden without both low bits, and
              // showScanButtons is on.
              AppxButton m=new AppxButton(this,c+addr,l,2);
              scans.addElement(m);

              m.addActionListener(parent);
              m.addKeyListener(parent);
              m.setField(gFld);
              if (!isFocusBox()) m.setEnabled(false);
              sortWdgts.addElement(new SortComp(m,layer));
            }

            //... now reset widget data attributes
            gFld.setTouched(false);
            // The control is queued after any scan button made for it, both on the field's layer.
            sortWdgts.addElement(new SortComp((JComponent)gFld,layer));

            //... reset default focus
            if (gFld.containsCell(cursorX,cursorY) && ((JComponent)gFld).isFocusTraversable()) {
              // Among the controls that cover the cursor cell and can take focus, the last one
              // added wins.
              defaultFocus=gFld;
            }

            // borders for fields inside the scroller
            if (scroller!=null && scroller.contains(fld.getCol(),fld.getRow()) && fld.getGuiField() instanceof AppxControlItem) {
              // Inside the scroller, protected controls get a white background and white border,
              // input controls a light gray border.
              if ((fld.getAttributes()&3L)!=3L) {
                ((JComponent)gFld).setBackground(Color.white);
                fld.getGuiField().setBorder(BorderFactory.createLineBorder(Color.white));
              } else { fld.getGuiField().setBorder(BorderFactory.createLineBorder(Color.lightGray)); }
            }
            // set uncleared colors
            if ((currAttr&0xf000000000L)!=0) {
              ((JComponent)gFld).setForeground(CharView.colorTable[(int)((currAttr&0xf000000000L)>>36)-1]);
            }
            // The attribute colors are applied again so they win over the widget data and the
            // scroller styling applied since the first pass.
            if ((currAttr&0xf00000000L)!=0) {
              ((JComponent)gFld).setBackground(CharView.colorTable[(int)((currAttr&0xf00000000L)>>32)-1]);
            }
            // load data into field, keeping leading whitespace
            if (fld.getData()!=null) {
              // Leading blanks in the text are kept and trailing ones dropped: "  ab  " trims to
              // "ab", found at index 2, so "  ab" is loaded. Text with no leading blank is trimmed
              // on both sides.
              String f = fld.getData();
              if (f.length()>0 && Character.isWhitespace(f.charAt(0))) {
                String tmp = f.trim();
                int adj = f.indexOf(tmp);
                gFld.setAppxText(f.substring(0,adj+tmp.length()));
              } else {
                gFld.setAppxText(fld.getData().trim());
              }
            }
            // clear field area
            long mask;
            // Blanks the covered cells and clears bit 0x1000, so paintComponent draws neither text
            // nor a field frame beneath the control.
            mask=~0x1000L;
            for (int zapRow = l;zapRow<l+rows&&zapRow<bound.height;zapRow++) {
              for (int zapCol = c;zapCol<c+cols&&zapCol<bound.width;zapCol++) {
                charAttributes[zapRow][zapCol]&=mask;
                charArray[zapRow][zapCol]=' ';
              }
            }
            // add special control-mouse capture listener
            if (gFld instanceof AppxControlItem) {
              ((JComponent)gFld).removeMouseListener(CharView.view);
              ((JComponent)gFld).addMouseListener(CharView.view);
            }
            // maintain first field reference
            if (firstField==null && ((JComponent)gFld).isEnabled() &&
                ((JComponent)gFld).isFocusTraversable()) {
              // Only the first enabled, focus-traversable control is kept.
              firstField=fld;
            }
          } // end init gFld code

        }
      } // end GUI init code

      // Fields with bits 0x30 set and 0x100000 clear end here: they get no field marks and are not
      // added to fields.
      if ((currAttr&0x30L)!=0 && (currAttr&0x100000L)==0) return;

      // Set char attributes
      for (int j=0;j<fld.getRows();j++) {
        // Marks each field cell in the top nibble, 0xb for logic fields and 0x1 for the rest, plus
        // bit 0x0800000000000000 when nulls are allowed; drawCursor, isCellEmpty and
        // paintComponent read these marks.
        for (int k=0;k<fld.getCols();k++) {
          if (fld.getType()==MFld.ELEM_LOG) {
            charAttributes[l+j][c+k]|=0xb000000000000000L;
          } else {
            charAttributes[l+j][c+k]|=0x1000000000000000L;
          }
          if (fld.isNullOk()) {
            charAttributes[l+j][c+k]|=0x800000000000000L;
          }
        }// end for cols
      }// end for rows

      // Special processing - allocate js button and various pictures
      if ((currAttr&0x100000L)!=0 && fld.getRows()>0 && fld.getCols()>0) {

        // Fields with bit 0x100000 and a nonzero area are special: their text decides between a
        // tokenized button, wallpaper and a picture panel.
        String data=null;

        // get row data to search for data for either widget, picture or js button
        if (fld.getData()==null) {
          // Without field text, the text is taken from the grid, row after row, and trimmed.
          data=new String(charArray[fld.getRow()],fld.getCol(),fld.getCols());
          // check if spanning row
          for (int i=1;i<fld.getRows();i++) {
            data=data+(new String(charArray[fld.getRow()+i],fld.getCol(),fld.getCols()));
          }
          fld.setData(data.trim());
        }

        // check for js button and allocate if found
        data=fld.getData();
        // Text starting with @ is a token string for a button; text starting with $ names a
        // wallpaper image, the rest of the text, loaded through the parent and marked as custom.
        if (data!=null && data.startsWith("@")) {
          addTokenizedButton(data,l,c,fld.getRows(),addr);
          return;
        } else if (data!=null && data.startsWith("$")) {
          setTileImage(parent.loadImage(data.substring(1),true),true);
          return;
        }

        // check for scrolling pictures...
        ImgPanel firstPanel=null;
        // Reuses a picture panel at the same top-left cell, searching from the newest; the found
        // one is removed from pictures so postUpdater does not discard it, and only its URL is
        // updated.
        for (int i=pictures.size()-1;i>=0 && firstPanel==null;i--) {
          firstPanel=(ImgPanel)pictures.elementAt(i);
          Rectangle cb=firstPanel.getCellBounds();
          if (c==cb.x && l==cb.y) {
            pictures.removeElementAt(i);
          } else {
            firstPanel=null;
          }
        }
        try {

          // allocate temp array if needed
          Applet ap=parent.getMainApplet();
          // tempPic is null once postUpdater has run, so it is recreated here when needed.
          if (tempPic==null) tempPic=new Vector();
           // allocate new image panel
          if (firstPanel==null) {
            // New panels are queued for adding; the last argument is bit 0x100 of the attribute.
            ImgPanel ip=new ImgPanel(ap,data,c,l,addr,fld.getRows(),(currAttr&0x100L)!=0);
            sortWdgts.addElement(new SortComp(ip,layer));
            tempPic.addElement(ip);
          }
          // use existing image if found
          else {
            tempPic.addElement(firstPanel);
            firstPanel.setURL(ap,data,(currAttr&0x100L)!=0);
          }
        } catch(Exception e) {
          System.err.println("Display.addField() ImagePanel creation failed - Null Pointer");
          e.printStackTrace();
        }
        return;
      }

      // Only ordinary fields reach this point and are recorded for painting, lookups and cleanup.
      fields.addElement(fld);

      // In GUI mode a logic field's first cell also gets bit 0x10.
      if (fld.getType()==MFld.ELEM_LOG && Globals.getOptionValueBoolean("guiInterface")) {
        charAttributes[l][c]|=0x10L;
      }

    } catch (Exception e) {
      System.err.println("Display.addField() Exception="+e);
      e.printStackTrace();
    }
  }


 /**
  * Appends a rectangle in box cells; getScrollingRegion searches these from the last added, so
  * later regions take priority where they overlap.
  */
 public void addScrollingRegion(Rectangle reg)
 {
   scrollReg.addElement(reg);
 }


 /** Build a single tokenized widget */
 public void addTokenizedButton(MWidget widget,
		                int l, int c, int rows, int cols)
 {
 	// The widget type picks the control; coordinates are clamped for grid access while the control
 	// keeps the unclamped ones, its cells are blanked except for boxes, and it is queued on its
 	// layer and collected in tempBtn for postUpdater.
 	AppxControl wdgt    = null;

          // Layer for postUpdater's ordering, 1 when the widget gives none.
          int layer = 1;
          if((widget != null) &&
             (widget.wLayer  != null))
          {
            layer = widget.wLayer;
          }


	// Unclamped position, used for the control's cell bounds; the clamped c and l only index the
	// grid.
	int c1 = c;
	int l1 =  l;

	 // Align to character ordinates.
	 c = checkBounds(c, 0, bound.width-1);
	 // The row may reach bound.height, the extra row the constructor allocates, while the column
	 // stops at width-1.
	 l = checkBounds(l, 0, bound.height );

	 if( imageEditor )
	 {
		charAttributes[l][c] |= 4L;
	 }

      // Any separator flag in the image editor or in a box with a scroller sets scrollerSeps for
      // postUpdater.
      if( (imageEditor || (scroller != null)) && (widget != null) ) {
          // check for separator flags
          if( ((widget.wSepBefore != null) && widget.wSepBefore) ||
             ((widget.wSepAfter  != null) && widget.wSepAfter    ) )
          {
                scrollerSeps = true;
          }
        }

	// In the image editor the separator marks go on row 0, which paintComponent passes to
	// drawVerticalSeparators when there is no scroller.
	if(imageEditor && (widget != null)) {
                if( (widget.wSepBefore != null) && widget.wSepBefore && ((c-1) > 0) ) {
                	charAttributes[0   ][c-1   ] |= 0x10000000L;
                }

                if( (widget.wSepAfter != null) && widget.wSepAfter && (c+cols < bound.width) ) {
                	charAttributes[0   ][c+cols] |= 0x10000000L;
                }
	}

	  // Default is a button; in the image editor with showOptionNumbers off it is raw text, and an
	  // explicit widget type overrides both.
	  int widgetType = MWidget.WIDGET_TYPE_BUTTON;
	  if(isImageEditor() && !Globals.getOptionValueBoolean("showOptionNumbers")==true)
	  {
		  widgetType = MWidget.WIDGET_TYPE_RAW_TEXT;
	  }

          if((widget != null) && (widget.wWidgetType != null))
	  {
		widgetType = widget.wWidgetType;
	  }


	switch(widgetType)
	{

	// With editor controls shown in the image editor, a border style of none becomes the editor
	// border and is painted; the other cases below repeat this.
	case MWidget.WIDGET_TYPE_BUTTON:
             		wdgt = createButton();
             		if( imageEditor && parent.showImgEditorControls && (widget.wBorder != null) && (widget.wBorder.intValue() == Document.BORDER_STYLE_NONE) ) {
                        	widget.wBorder = new Integer(Document.BORDER_STYLE_IMAGE_EDITOR);
                        	widget.wBorderPainted = new Boolean(true);
             		}
			break;

	// Labels also get the editor border when no border is given at all.
	case MWidget.WIDGET_TYPE_LABEL:
			wdgt = createLabel();
              		if( imageEditor && parent.showImgEditorControls && ((widget.wBorder == null) || (widget.wBorder != null && widget.wBorder.intValue() == Document.BORDER_STYLE_NONE)) ) {
                        	widget.wBorder = new Integer(Document.BORDER_STYLE_IMAGE_EDITOR);
             		}
			break;

	// Pictures without a disabled icon get a white, black-bordered placeholder centered on the
	// parent's alphaIcon, which Swing shows while the label is disabled, as createPicture leaves
	// it.
	case MWidget.WIDGET_TYPE_PICTURE:
			wdgt = createPicture();

                        if(widget.wIconDisabled == null)
	    		{

				((AppxLabel)wdgt).setBorder(BorderFactory.createLineBorder(Color.black));
				((AppxLabel)wdgt).setBackground(Color.white);
				((AppxLabel)wdgt).setOpaque(true);
				((AppxLabel)wdgt).setDisabledIcon(parent.alphaIcon);
				((AppxLabel)wdgt).setHorizontalAlignment(SwingConstants.CENTER);
	    		}

             		if( imageEditor && parent.showImgEditorControls && (widget.wBorder != null) && (widget.wBorder.intValue() == Document.BORDER_STYLE_NONE) ) {
                        	widget.wBorder = new Integer(Document.BORDER_STYLE_IMAGE_EDITOR);
                        	widget.wBorderPainted = new Boolean(true);
             		}
			break;

	case MWidget.WIDGET_TYPE_BOX:

			wdgt = (AppxControl)parent.allocWidget("view.AppxBox",this, c,  l, cols, rows, true);

             		if( imageEditor && parent.showImgEditorControls && (widget.wBorder != null) && (widget.wBorder.intValue() == Document.BORDER_STYLE_NONE) ) {
                        	widget.wBorder = new Integer(Document.BORDER_STYLE_IMAGE_EDITOR);
                        	widget.wBorderPainted = new Boolean(true);
             		}
			break;

	case MWidget.WIDGET_TYPE_LINE:

			wdgt = (AppxControl)parent.allocWidget("view.AppxLine", this, c, l, cols, rows, true);
			break;

	case MWidget.WIDGET_TYPE_RAW_TEXT:
			wdgt = (AppxControl)parent.allocWidget("view.AppxField",this, c,  l, cols, rows, true);
             		if( imageEditor && parent.showImgEditorControls && (widget.wBorder != null) && (widget.wBorder.intValue() == Document.BORDER_STYLE_NONE) ) {
                        	widget.wBorder = new Integer(Document.BORDER_STYLE_IMAGE_EDITOR);
                        	widget.wBorderPainted = new Boolean(true);
             		}
			break;

	case MWidget.WIDGET_TYPE_TEXT_AREA:
	case MWidget.WIDGET_TYPE_HTML_EDITOR:
	case MWidget.WIDGET_TYPE_RTF_EDITOR:
                        wdgt  = new AppxTextArea(this, c,  l, cols, rows, true);
             		if( imageEditor && parent.showImgEditorControls && (widget.wBorder != null) && (widget.wBorder.intValue() == Document.BORDER_STYLE_NONE) ) {
                        	widget.wBorder = new Integer(Document.BORDER_STYLE_IMAGE_EDITOR);
                        	widget.wBorderPainted = new Boolean(true);
             		}
			break;

	// Progress bars and sliders start at the midpoint of their range, with limits from the widget
	// when given: minimum 0 and maximum 100 give 50.
	case MWidget.WIDGET_TYPE_PROGRESS_BAR:
			wdgt  = new AppxProgressBar(this, l, c, rows, cols);
			int low  = ((AppxProgressBar)wdgt).getMinimum();
			int high = ((AppxProgressBar)wdgt).getMaximum();
                        if(widget != null)
			{
	          		if( widget.wMinValue != null) low  = widget.wMinValue;
				if( widget.wMaxValue != null) high = widget.wMaxValue;
			}
                	wdgt.setAppxText(""+(low + (high - low) / 2));
			break;

	case MWidget.WIDGET_TYPE_SLIDER:
			wdgt  = new AppxSlider(this, l, c, rows, cols);

			low   = ((AppxSlider)wdgt).getMinimum();
			high  = ((AppxSlider)wdgt).getMaximum();
                        if(widget != null)
			{
	          		if( widget.wMinValue != null) low  = widget.wMinValue;
				if( widget.wMaxValue != null) high = widget.wMaxValue;
			}
                	wdgt.setAppxText(""+(low + (high - low) / 2));


			break;

	case MWidget.WIDGET_TYPE_PASSWORD:
			wdgt = (AppxControl)parent.allocWidget("view.AppxPassword", this, c, l, cols, rows, true);
			break;


	// Chooser types build a text field with a scan button right after it, kind 8 for files, 6 for
	// colors and 4 for dates; the buttons are kept in scans and queued on the same layer.
	case MWidget.WIDGET_TYPE_FILE_CHOOSER:
			wdgt = (AppxControl)parent.allocWidget("view.AppxField", this, c, l, cols, rows, true);
                	AppxButton m = new AppxButton(this,  c + cols, l, 8);
			m.setField(wdgt);
			scans.addElement(m);
			sortWdgts.addElement(new SortComp(m, layer));
			break;

	case MWidget.WIDGET_TYPE_COLOR_CHOOSER:
			wdgt = (AppxControl)parent.allocWidget("view.AppxField", this, c, l, cols, rows, true);
                	m = new AppxButton(this,  c + cols, l, 6);
			m.setField(wdgt);
			scans.addElement(m);
			sortWdgts.addElement(new SortComp(m, layer));
			break;

	case MWidget.WIDGET_TYPE_DATE_CHOOSER:
			wdgt = (AppxControl)parent.allocWidget("view.AppxField", this, c, l, cols, rows, true);
                	m = new AppxButton(this,  c + cols, l, 4);
			m.setField(wdgt);
			scans.addElement(m);
			sortWdgts.addElement(new SortComp(m, layer));
			break;

	case MWidget.WIDGET_TYPE_CHECK_BOX:
			wdgt = (AppxControl)parent.allocWidget("view.AppxCheckBox", this, c, l,cols, rows,true);
			break;

	case MWidget.WIDGET_TYPE_TOGGLE_BUTTON:
			wdgt = (AppxControl)parent.allocWidget("view.AppxToggleButton", this, c, l, cols, rows, true);
			break;

	// List boxes become combo boxes with a pad of 2.
	case MWidget.WIDGET_TYPE_LISTBOX:
			wdgt = new AppxComboBox(this, l, c, rows, cols,
                                 false, 2);
			break;


	default:
			break;
	}


	if(wdgt != null)
	{

                wdgt.setCellBounds(c1, l1, cols, rows);

		if( widget != null)
		{
                    // Widget properties are applied to the control after it is created and placed.
                    widget.updateComponent(parent, wdgt);
		}

                // tell the AppxBox about its wallpaper
                if( wdgt instanceof AppxBox )
                {
                  ((AppxBox)wdgt).setWallpaperBackground(getBackground());
		}

	  if( widgetType != MWidget.WIDGET_TYPE_BOX )
	  {
		// Erase non-text characters in label except for the panel.
		for (int zapRow = l; zapRow < l + rows && zapRow < bound.height; zapRow++)
		{
			for (int zapCol = c; zapCol < c + cols && zapCol < bound.width; zapCol++)
			{
				charArray[zapRow][zapCol] = 32;

				// Cells under the control are blanked and bit 0x1000 is toggled off where set, so
				// the grid shows no text or field frame beneath it; boxes keep their cells.
				if ((charAttributes[zapRow][zapCol] & 0x1000L) != 0)
				{
					charAttributes[zapRow][zapCol] ^=
										  0x1000L;

				}
			}

		}
  	  } // endif not a panel


          try
          {
            // tempBtn is null once postUpdater has run, so it is recreated here.
            if( tempBtn == null)
                tempBtn = new Vector();


      	     try
             {
	          // An enabled MenuButton becomes the default button when its action command parses to
	          // Document.OPT_ENTER or it is flagged default; a non-numeric command is ignored
	          // through the caught NumberFormatException.
	          if(wdgt instanceof MenuButton)
	          {
		       if( ((MenuButton)wdgt).isEnabled() &&
            		((Integer.parseInt( ((MenuButton)wdgt).getActionCommand())) == Document.OPT_ENTER
	             || ((MenuButton)wdgt).isDefaultButton() )
             	     )
	              {
	                defaultButton = (JButton)wdgt;
	                focusSet = true;
	              }
	           }

             }
             catch (NumberFormatException nfe) { }


             sortWdgts.addElement(new SortComp((JComponent)wdgt, layer));

             if (imageEditor) {   // the editor's items are moved and resized with the mouse
               ((Component)wdgt).removeMouseListener(parent);
               ((Component)wdgt).addMouseListener(parent);
               ((Component)wdgt).removeMouseMotionListener(parent);
               ((Component)wdgt).addMouseMotionListener(parent);
             }

             ((Component)wdgt).setVisible(true);

             tempBtn.addElement(wdgt);

             // The button's mnemonic is recorded so create_button does not hand it out again.
             if (wdgt instanceof AbstractButton)
             {
                appendAccelUsed((char)((AbstractButton)wdgt).getMnemonic());
             }

             if (!isFocusBox())
             {
               ((Component)wdgt).setEnabled(false);
	     }

	  }
	  catch (Exception e)
	  {
	      System.err.println("Display.addWidget() e="+e);
	  }

        }

        // The image-editor mark is set again at the clamped cell.
        if( imageEditor )
		charAttributes[l][c] |= 4L;

    }

    /**
     * Add a button at the specified location on the form.
     * parse the String buttonData for relevant data
     */

    public void addTokenizedButton(String buttonData, int l, int c, int rows, int cols)
    {
        // The token string goes into the one shared workWidget, which is then built like any other
        // widget; each later call overwrites it.
        workWidget.setData(buttonData);
        addTokenizedButton(workWidget, l, c, rows, cols);
   }


  /**
   * Clamps value into lower..upper, the same as checkBounds.
   */
  private int adjBounds(int value, int lower, int upper)
  {
    if(value < lower) { return lower; }
    if(value > upper) { return upper; }

    return value;
  }


  /**
   * Only characters listed in accelList are recorded; others are ignored.
   */
  public void appendAccelUsed(char c)
  {
   if( accelList.indexOf(c) >= 0)
   {
     accelUsed = accelUsed + c;
   }
  }

    public int charHeight()
    {
        return CharView.charHeight;
    }


    public int charWidth()
    {
        return CharView.charWidth;
    }

    // Clamps value to the range [lower, upper].
    private int checkBounds(int value, int lower, int upper)
    {
       int ret = value;

       if (value < lower) { ret = lower; }
       if (value > upper) { ret = upper; }

       return ret;
    }

    /**
     * Clamps a column into the grid, 0..width-1; a negative value gives 0.
     */
    public int checkCellCol(int value)
    {
      return checkBounds(value, 0, bound.width-1);
    }

    /**
     * Clamps a row into 0..height-1.
     */
    public int checkCellRow(int value)
    {
      return checkBounds(value, 0, bound.height-1);
    }

    /**
     * Releases this box's controls: resets the default button, offset, scrolling regions, active
     * region and tiling mode, then removes and frees icon buttons, pending buttons and field
     * widgets. Each list is walked from its end, so removeElementAt does not shift entries still
     * to visit; a cast failure is printed and the walk goes on.
     */
    public void cleanup()
    {
      defaultButton = null;

      setOffset(new Rectangle(0,0,0,0));
      scrollReg.removeAllElements();
      activeRegion = null;
      regionFudged = false;

      if(titlebar != null)
	titlebar.cleanup();

      // Tiling returns to the parent's base mode.
      tilingMode = parent.basemode;

      wpColorSet = false;

      // kill generated icons
      if( iconButtons != null) {
      AppxControl tmpBtn = null;
      for (int i = iconButtons.size()-1; i >= 0; i--) {
                try {
                    tmpBtn = (AppxControl)iconButtons.elementAt(i);
                    if( tmpBtn != null )
                    	remove((java.awt.Component)tmpBtn);
                    iconButtons.removeElementAt(i);
                    releaseButton(tmpBtn);
                } catch (ClassCastException e)
                {
                    System.err.println("Display.cleanup() iconButtons ClassCastException obj="+tmpBtn);
                }
      }
      } // endif iconButtons != null

      // kill generated MenuButtons

      if( tempBtn != null) {
            	for (int i = tempBtn.size()-1; i >= 0; i--) {
                	try {
                             AppxControl tmpBtn = (AppxControl)tempBtn.elementAt(i);
                    	     if( tmpBtn != null )
                	    	remove((java.awt.Component)tmpBtn);
                    	     tempBtn.removeElementAt(i);
                    	     releaseButton((MenuButton)tmpBtn);
                    	} catch (ClassCastException e) {
                    		System.err.println("Display.cleanup() tempBtn ClassCastException");
                    	}
            	}
      } // endif tempBtn != null

      // remove and release field widgets

      if( fields != null ) {
            	for (int i = fields.size()-1; i >= 0; i--) {
                	try {
                    		AppxControl tmpFld = (AppxControl)((MFld)fields.elementAt(i)).getGuiField();
                    		if( tmpFld != null )
                            		remove((java.awt.Component)tmpFld);
                    		fields.removeElementAt(i);
                    		// Cached field widgets go back to the parent cache; MenuButtons are
                    		// released so their listeners are removed first.
                    		if(tmpFld instanceof AppxControlCache) {
                    			if(tmpFld instanceof MenuButton)
                    				releaseButton((MenuButton)tmpFld);
                    			else
                    				parent.freeWidget((AppxControlCache)tmpFld);
                    		}
                	} catch (ClassCastException e) {
                    		System.err.println("Display.cleanup() fields ClassCastException obj="+fields.elementAt(i));
                	}
            	}
      } // endif fields != null

      return;
    }


    /**
     * Clears the interior of a rectangle given in one-based screen cells, leaving a one-cell
     * border. With bound at (0,0,80,24), clearRegion(10,5,6,4) gives start (9,4) and end (16,9)
     * and blanks rows 5-7, columns 10-14, zeroing their attributes.
     */
    public void clearRegion(int x, int y, int width, int height)
    {
      Point start = new Point(x-1, y-1);
      Point end   = new Point(x+width,y+height);

      Point bStart = new Point(bound.x, bound.y);
      Point bEnd   = new Point(bound.x+bound.width-1, bound.y+bound.height);


      // entirely out of bounds, bail
      if( (end.x < bStart.x) || (end.y < bStart.y) ||
          (start.x > bEnd.x) || (start.y > bEnd.y) )                         return;

      // clip bounds to active region
      if(start.x < bStart.x) start.x = bStart.x;
      if(start.y < bStart.y) start.y = bStart.y;
      if( end.x > bEnd.x   ) end.x   = bEnd.x;
      if( end.y > bEnd.y   ) end.y   = bEnd.y;

      // convert to cell coords by subtracting the origin (move origin to 0,0)
      start.x -= bound.x;
      start.y -= bound.y;
      end.x   -= bound.x;
      end.y   -= bound.y;

      // "delete" all the cells within the region.
      // Note that starting at +1 and ending at -2 here leaves a one-cell no-delete border.

      for(int r = start.y+1;  r <= (end.y-2); r++) {
                // Starting at +1 and stopping at -2 is what leaves the border uncleared.
                for(int c = start.x+1;  c <= (end.x -2); c++) {

                        // spaces
                        charArray[r][c] = 32;

                        // attributes
                        charAttributes[r][c] = 0;
                }
      }

    }


    /**
     * Same clipping as clearRegion but clears the whole range inclusively:
     * clearRegionAbsolute(10,5,6,4) in a box at (0,0,80,24) clears rows 4-9 and columns 9-16.
     */
    public void clearRegionAbsolute(int x, int y, int width, int height)
    {
      Point start = new Point(x-1, y-1);
      Point end   = new Point(x+width,y+height);

      Point bStart = new Point(bound.x, bound.y);
      Point bEnd   = new Point(bound.x+bound.width-1, bound.y+bound.height);


      // entirely out of bounds, bail
      if( (end.x < bStart.x) || (end.y < bStart.y) ||
          (start.x > bEnd.x) || (start.y > bEnd.y) )                         return;

      // clip bounds to active region
      if(start.x < bStart.x) start.x = bStart.x;
      if(start.y < bStart.y) start.y = bStart.y;
      if( end.x > bEnd.x   ) end.x   = bEnd.x;
      if( end.y > bEnd.y   ) end.y   = bEnd.y;

      // convert to cell coords by subtracting the origin (move origin to 0,0)
      start.x -= bound.x;
      start.y -= bound.y;
      end.x   -= bound.x;
      end.y   -= bound.y;

      // "delete" all the cells within the region, from edge to edge
      for(int r = start.y;  r <= end.y; r++) {
                for(int c = start.x;  c <= end.x; c++) {

                        // spaces
                        charArray[r][c] = 32;

                        // attributes
                        charAttributes[r][c] = 0;
                }
      }

  }




    /**
     *  Convert a string that looks like: "02SWL" into "SWL"
     *
     */
    private String convertDropToPlainText(String drop)
    {
       // Drop strings carry a type digit at index 1: type 2 gives the 3-character app code, 3
       // gives app:file, 4 gives app:field and anything else an empty string. Types 2, 3 and 4
       // need at least 5, 13 and 35 characters.
       String combined = null;

  if( drop.charAt(1) == '2') {
        combined = new String( drop.substring(2, 5) );
  } else if( drop.charAt(1) == '3') {
        combined = new String( drop.substring(2, 5) + ":" + drop.substring(5, 13) );
  } else if( drop.charAt(1) == '4') {
        combined = new String( drop.substring(2, 5) + ":" + drop.substring(13, 35) );
  } else {
     combined = new String("");
  }

      return combined.trim();

    }
	
	/**
	 * Makes one option button by writing a token string (text, action option, tooltip, enabled
	 * state, highlight color, mnemonic) and passing it to addTokenizedButton; a null or empty
	 * label makes no button.
	 */
	private void create_button(int row, int col, int height, int width, int option, String label) {

		// no button without a label
		
		if (label == null || label.length() == 0) {
			return;
		}
		
		String tokens = new String("@SWT=1");
		boolean isOn = false;
		// Any cell in the button area with bit 0x40 switches on a highlight background color,
		// chosen by look.
		for (int c=0; !isOn && c<width; c++) {
			for (int r=0; !isOn && r<height; r++) {
				if ((charAttributes[row+r][col+c] & 0x40) != 0) {
					isOn = true;
				}
			}
		}
		
		tokens += "@ST="+label;
		tokens += "@SAC="+option;
		tokens += "@STTT=User Option "+option;
		if (isFocusBox()) {
			tokens += "@SE=T";
		} else {
			tokens += "@SE=F";
		}

		if (isOn) {
			if (AppxToolkit.isWebLook()) {
				tokens += "@SBC=#007F10";
			} else {
				tokens += "@SBC=#9BFF9E";
			}
		}

		if (isFocusBox()) {
			tokens += "@SE=T";
		} else {
			tokens += "@SE=F";
		}
		
		// The mnemonic is the first character of the upper-cased label that is
		// allowed as an accelerator and not used yet.
		
		String labelUpper = label.toUpperCase();
		char mn = ' ';
		int len = labelUpper.length();
		// The mnemonic is the first upper-cased label character allowed in accelList and not yet
		// in accelUsed: for "Save" with S taken, A is chosen; with none free it stays a space.
		for (int i=0; i<len && mn==' '; i++) {
			if (accelList.indexOf(labelUpper.charAt(i)) >= 0 && accelUsed.indexOf(labelUpper.charAt(i)) < 0) {
				mn = labelUpper.charAt(i);
			}
		}
		tokens += "@SMN="+mn;

		addTokenizedButton(tokens, row, col, height, width);
	}
	
	/**
	 * Buttons come from the parent's widget cache with the parent as action and key listener.
	 */
	private MenuButton createButton() {
		MenuButton btn = (MenuButton) parent.allocWidget("view.MenuButton", this);
		btn.addActionListener(parent);
		btn.addKeyListener(parent);
		return btn;
	}
	
	/**
	 * Transparent, left-aligned labels using the printer font in printer aspect and the footer
	 * font otherwise.
	 */
	private AppxLabel createLabel() {
		AppxLabel lbl = (AppxLabel) getView().allocWidget("view.AppxLabel", this);
		lbl.setOpaque(false);
		lbl.setHorizontalTextPosition(SwingConstants.LEFT);
		lbl.setHorizontalAlignment(SwingConstants.LEFT);
		if (isPrinterAspect()) {
			lbl.setFont(parent.printerFont);
		} else {
			lbl.setFont(parent.footerFont);
		}
		lbl.setEnabled(true);
		return lbl;
	}
	
	/**
	 * Picture labels are disabled and transparent with text below the image; scale type 2 is
	 * passed as given.
	 */
	private AppxLabel createPicture() {
		AppxLabel pic = (AppxLabel) getView().allocWidget("view.AppxLabel", this);
		pic.setScaleType(2);
		pic.setVerticalTextPosition(SwingConstants.BOTTOM);
		pic.setOpaque(false);
		pic.setEnabled(false);
		return pic;
	}

	public void doLayout() {
		// customize layout manager here if needed
		super.doLayout();
	}

	/**
	 * Border for the non-GUI mode: a black rectangle inset at top and bottom by half the top
	 * inset.
	 */
	private void drawBorder(Graphics g) {
		int x1 = 0;
		int y1 = 0;
		int x2 = getInsets().left+getSize().width+getInsets().right-1;
		int y2 = getInsets().top+getSize().height+getInsets().bottom-1;
		
		y1 = getInsets().top/2;
		y2 -= getInsets().top;
		g.setColor(Color.black);
		g.drawRect(x1, y1, x2, y2);
	}

	/**
	 * Same as drawCursor except that it first sets setWdgtFocus, so the GUI field under the cursor
	 * requests the focus while no menu is open.
	 */
	public void drawCursorAndFocus(Graphics g, boolean rootAdjust) {

		// same as drawCursor, but lets a GUI field under the cursor take the focus

		setWdgtFocus = true;

		if (!isFocusBox) {
			return;
		}

		// The first call after cursorInitVis was cleared only sets the flag and draws nothing;
		// paintComponent sets the flag itself before calling drawCursor so that call draws.
		if (!cursorInitVis) {
			cursorInitVis = true; // first call only marks the cursor as visible
			return;
		}

		// In the top box, with the cursor inside the scroller, the GUI option on, outside the ILF
		// editor and with the add-field feature, the slider outline at the cursor row replaces the
		// block cursor.
		if (Globals.getOptionValueBoolean("guiInterface") && scroller != null &&
																 scroller.contains(cursorX, cursorY) && 
																 isTopBox && 
																 !ilfEditor &&
																 parent.checkForFeature(IOHandler.FEATURE_ADD_FIELD)) 
		{
			isGuiField(cursorX, cursorY, setWdgtFocus);  // gain focus only if desired
			drawSlider(g, rootAdjust);
																										
		} else if (cursor && (parent.splashImage == null) && 
				   !isGuiField(cursorX, cursorY, setWdgtFocus)) 
		{
			int sx1 = 0; 
			int sy1 = 0;
			// rootAdjust moves the drawing into the parent's coordinates: this box's location,
			// plus one character each way for boxes other than the main box.
			if (rootAdjust) {
				sx1 += getLocation().x;
				sy1 += getLocation().y;
				if (!isMainBox) {
					sx1 += CharView.charWidth;
					sy1 += CharView.charHeight;
				}
			}
			g.setColor(Color.black);
			
			// The cursor is XOR-drawn against white on cells with bit 0x4 or 0x8 and against the
			// panel background elsewhere, so drawing it a second time restores the cells.
			if ((charAttributes[cursorY][cursorX] & 0x0C) != 0) {	
				g.setXORMode(Color.white);
			} else {
				g.setXORMode(getBackground());
			}	

			// Cells marked 0xb in the top nibble, logic fields per addField, get a small outline
			// instead of a filled block.
			if (Globals.getOptionValueBoolean("guiInterface") && 
					(charAttributes[cursorY][cursorX]&0xf000000000000000L) == 0xb000000000000000L) 
			{
				g.drawRect(cursorX*CharView.charWidth+getInsets().left-1+sx1, 
						   cursorY*CharView.charHeight+getInsets().top+2+4+sy1, 
						   CharView.charWidth+1, 
						   CharView.charHeight-2-9);
			
			} else if (ilfEditor) {
				// The ILF editor cursor starts one pixel lower and is one pixel shorter.
				g.fillRect(cursorX*CharView.charWidth+getInsets().left+sx1, 
						   cursorY*CharView.charHeight+getInsets().top+1+sy1, 
						   CharView.charWidth, 
						   CharView.charHeight-1);	
			} else {
				g.fillRect(cursorX*CharView.charWidth+getInsets().left+sx1, 
						   cursorY*CharView.charHeight+getInsets().top+sy1, 
						   CharView.charWidth, 
						   CharView.charHeight);
			}
			g.setPaintMode();
		}
	}

	/**
	 * Cursor painter without the focus side effect; the current setWdgtFocus decides whether a GUI
	 * field under the cursor takes the focus.
	 */
	public void drawCursor(Graphics g, boolean rootAdjust) {
		
		if (!isFocusBox) {
			return;
		}

		if (!cursorInitVis) {
			cursorInitVis = true; // first call only marks the cursor as visible
			return;
		}

		if (Globals.getOptionValueBoolean("guiInterface") && scroller != null &&
																 scroller.contains(cursorX, cursorY) && 
																 isTopBox && 
																 !ilfEditor &&
																 parent.checkForFeature(IOHandler.FEATURE_ADD_FIELD)) 
		{
			isGuiField(cursorX, cursorY, setWdgtFocus);  // gain focus only if desired
			drawSlider(g, rootAdjust);
																										
		} else if (cursor && (parent.splashImage == null) && 
				   !isGuiField(cursorX, cursorY, setWdgtFocus)) 
		{
			int sx1 = 0; 
			int sy1 = 0;
			if (rootAdjust) {
				sx1 += getLocation().x;
				sy1 += getLocation().y;
				if (!isMainBox) {
					sx1 += CharView.charWidth;
					sy1 += CharView.charHeight;
				}
			}
			g.setColor(Color.black);
			
			if ((charAttributes[cursorY][cursorX] & 0x0C) != 0) {	
				g.setXORMode(Color.white);
			} else {
				g.setXORMode(getBackground());
			}	

			if (Globals.getOptionValueBoolean("guiInterface") && 
					(charAttributes[cursorY][cursorX]&0xf000000000000000L) == 0xb000000000000000L) 
			{
				g.drawRect(cursorX*CharView.charWidth+getInsets().left-1+sx1, 
						   cursorY*CharView.charHeight+getInsets().top+2+4+sy1, 
						   CharView.charWidth+1, 
						   CharView.charHeight-2-9);
			
			} else if (ilfEditor) {
				g.fillRect(cursorX*CharView.charWidth+getInsets().left+sx1, 
						   cursorY*CharView.charHeight+getInsets().top+1+sy1, 
						   CharView.charWidth, 
						   CharView.charHeight-1);	
			} else {
				g.fillRect(cursorX*CharView.charWidth+getInsets().left+sx1, 
						   cursorY*CharView.charHeight+getInsets().top+sy1, 
						   CharView.charWidth, 
						   CharView.charHeight);
			}
			g.setPaintMode();
		}
	}
	
	/**
	 * Draws a field frame over w cells of row l. In GUI mode outside the scroller (bit 0x10000
	 * clear) it is a two-pixel sunken bevel; inside the scroller or without GUI it is a flat gray
	 * rectangle, with a white top line added in the ILF editor above its last two rows.
	 */
	private void drawField(Graphics g, int c, int l, int w, int h) {
		
		int x1 = c*CharView.charWidth+getInsets().left;
		int y1 = l*CharView.charHeight+getInsets().top;
		int x2 = c*CharView.charWidth+getInsets().left+w*CharView.charWidth;
		int y2 = (l+h)*CharView.charHeight+getInsets().top;
		
		if ((charAttributes[l][c]&0x10000L)==0 && Globals.getOptionValueBoolean("guiInterface")) {
			g.setColor(Color.white);
			g.drawLine(x1, y2, x2, y2);
			g.drawLine(x2, y1, x2, y2);
			x2--;
			y2--;
			g.setColor(Color.gray);
			g.drawLine(x1, y1, x1, y2);
			g.drawLine(x1, y1, x2, y1);
			x1++;
			y1++;
			g.setColor(Color.lightGray);	
			g.drawLine(x1, y2, x2, y2);
			g.drawLine(x2, y1, x2, y2);
			x2--;
			y2--;
			g.setColor(Color.black);
			g.drawLine(x1, y1, x1, y2);
			g.drawLine(x1, y1, x2, y1);
			
		} else {
			if (ilfEditor && l<bound.height-2) {
				g.setColor(Color.white);
				g.fillRect(x1, y1, x2-x1, 1);
				g.setColor(Color.gray);
				g.drawRect(x1-1, y1+1, x2-x1+1, y2-y1-2);
				
			} else {
				g.setColor(Color.gray);
				g.drawRect(x1, y1, x2-x1-1, y2-y1-1);	
			}
		}
		
		g.setColor(Color.black);
	}
	
	/**
	 * Frames a field only while its first cell still has bit 0x1000, which addField clears under
	 * any widget.
	 */
	private void drawField(Graphics g, MFld fld) {
		if ((charAttributes[fld.getRow()][fld.getCol()] & 0x1000) != 0) {
			drawField(g, fld.getCol(), fld.getRow(), fld.getCols(), fld.getRows());
		}
	}

	/**
	 * Draws the scroller frame from the top of the heading, headingDepth rows above, to three
	 * pixels below the last row; outside the ILF editor it then adds the heading bevel, vertical
	 * separators and the outlines of the scrolling regions and the active region.
	 */
	private void drawScroller(Graphics g, int c, int l, int addr, int h) {

		int x1 = c*CharView.charWidth+getInsets().left-5;
		int y1 = (l-this.headingDepth)*CharView.charHeight+getInsets().top+2-3;
		int x2 = c*CharView.charWidth+getInsets().left+addr*CharView.charWidth+4;
		int y2 = (l+h)*CharView.charHeight+getInsets().top+3;
		int y3 = l*CharView.charHeight+getInsets().top+2-1; // bottom of the heading area
		
		g.setColor(Color.white);
		g.drawLine(x1, y2, x2, y2);
		g.drawLine(x2, y1, x2, y2);
		g.setColor(Color.gray);
		g.drawLine(x1, y1, x1, y2-1);
		g.drawLine(x1, y1, x2-1, y1);
		g.setColor(Color.lightGray);
		g.drawLine(x1+1, y2-1, x2-1, y2-1);
		g.drawLine(x2-1, y1+1, x2-1, y2-1);
		g.setColor(Color.black);
		g.drawLine(x1+1, y1+1, x1+1, y2-2);
		g.drawLine(x1+1, y1+1, x2-2, y1+1);
		g.setColor(Color.white);
		g.fillRect(x1+2, y2-3, x2-x1-3, 2);
		g.setColor(Color.lightGray);
		
		if (ilfEditor) {
			return;
		}

		g.setColor(Color.white);
		g.drawLine(x1+2, y1+2, x1+2, y3);
		g.drawLine(x1+2, y1+2, x2-3, y1+2);		
		g.setColor(Color.gray);
		g.drawLine(x2-2, y1+2, x2-2, y3);  
		g.drawLine(x1+2, y3-1, x2-2, y3-1);
		
		drawVerticalSeparators(g, l, c, addr, y1, y2, y3, headingDepth);

		// Regions are outlined as inactive first; the active region is drawn last so its color
		// ends on top.
		if (scrollReg != null && !ilfEditor) {
			Enumeration regs = scrollReg.elements();
			if (regs != null) {
				while (regs.hasMoreElements()) {
					Rectangle region = (Rectangle) regs.nextElement();
					drawSlider(g, false, false, region.y-scroller.y, region.x-scroller.x, region.height, region.width);
				}
			}
		}
		
		if (activeRegion != null && !ilfEditor) {
			drawSlider(g, false, false, activeRegion.y-scroller.y, activeRegion.x-scroller.x, activeRegion.height, activeRegion.width);
		}
	}
	
	/**
	 * Raised bar for a separator rectangle, inset by 15% of a character height at the top and 35%
	 * at the bottom: with charHeight 16, y1 moves down 2 and y2 up 5. The caller's color is
	 * restored.
	 */
	private void drawSep(Graphics g, int c, int l, int addr, int h) {

		Color cl = g.getColor();
		int x1 = c*CharView.charWidth+getInsets().left-2;
		int y1 = l*CharView.charHeight+getInsets().top+2;
		int x2 = c*CharView.charWidth+getInsets().left+addr*CharView.charWidth+1;
		int y2 = (l+h)*CharView.charHeight+getInsets().top;
		y1 += (int)(CharView.charHeight*.5*.3);
		y2 -= (int)(CharView.charHeight*.5*.7);
		g.setColor(Color.lightGray);
		g.fillRect(x1, y1, x2-x1+1, y2-y1+1);
		g.setColor(Color.gray);
		g.drawLine(x1, y2, x2, y2);
		g.drawLine(x2, y1, x2, y2);
		x2--;
		y2--;
		g.setColor(Color.white);
		g.drawLine(x1, y1, x1, y2);
		g.drawLine(x1, y1, x2, y1);
		g.setColor(cl);
	}
	
	/**
	 * Outlines the scrolling region at the cursor; with no stored region there, a one-row strip
	 * across the scroller is used.
	 */
	public void drawSlider(Graphics g, boolean rootAdjust) {
		Rectangle region = getScrollingRegion(cursorX, cursorY, false);
		if (region != null) {
			drawSlider(g, rootAdjust, true, region.y-scroller.y, region.x-scroller.x, region.height, region.width);
		}
	}

	public void drawSlider(Graphics g, boolean rootAdjust, boolean active, int rowOff, int colOff, int rowSize, int colSize) {
		
		// no slider in the editor when these cells carry both low attribute bits
		
		if (ilfEditor && ((charAttributes[1][0] & 0x03)==0x03 || (charAttributes[1][15] & 0x03)==0x03)) {
			return;
		}
		
		// Offsets are relative to the scroller; the outline starts 3 pixels left of the first cell
		// and is 7 pixels wider than the region.
		if (scroller != null && colOff < scroller.width && rowOff < scroller.height) {
			int sx1 = (scroller.x+colOff)*CharView.charWidth+getInsets().left-3;
			int sy1 = (scroller.y+rowOff)*CharView.charHeight+getInsets().top+1;
			int sw = colSize*CharView.charWidth+7;
			int sh = rowSize*CharView.charHeight+2;
			
			if (!active) {
				sy1--;
				sh++;
			}
 
			if (rootAdjust) {
				sx1 += getLocation().x;
				sy1 += getLocation().y;
				if (!isMainBox) {
					sx1 += CharView.charWidth;
					sy1 += CharView.charHeight;
				}
			}
			
			// leave room for visible scroll bars
			
			if (scrollB.isVisible()) {  
				// Width is reduced by any visible scroll control so the outline stops at its left
				// edge.
				sw -= scrollB.getPreferredSize().width;
			}
			if (scrollN.isVisible()) {  
				sw -= scrollN.getPreferredSize().width;
			}
			
			int sx2 = sx1+sw-2;
			int sy2 = sy1+sh-1;
			
			// The active outline is an XOR rectangle, skipped when the cursor region is the stored
			// active region, which the inactive pass already draws in blue.
			if (active) {
				
				if (activeRegion == null || !activeRegion.contains(colOff+scroller.x, rowOff+scroller.y)) {
					g.setColor(Color.white);
					g.setXORMode(Color.red);
					g.drawRect(sx1+1, sy1+1, sw-4, sh-4);
					g.setPaintMode();
				}
				
			} else {  // inactive: light gray outline, blue if it is the active region
				
				// Red, light gray and blue are drawn on the same rectangle, so the stored active
				// region ends blue and the others light gray.
				if (activeRegion != null && activeRegion.contains(colOff+scroller.x, rowOff+scroller.y)) {
					g.setColor(Color.red);
					g.drawRect(sx1+0, sy1+1, sw-2, sh-3);
				}
				g.setColor(Color.lightGray);
				g.drawRect(sx1+0, sy1+1, sw-2, sh-3);
				
				if (activeRegion != null && activeRegion.contains(colOff+scroller.x, rowOff+scroller.y)) {
					g.setColor(Color.blue); 
					g.drawRect(sx1+0, sy1+1, sw-2, sh-3);
				}
			}
		}
	}

	/**
	 * Draws a vertical line for every cell of searchRow marked with bit 0x10000000 across the
	 * searched width; with a scroller it reads the row above, where heading and separator marks
	 * are placed, and it fills in activeRegion through getActiveRegion when none is stored.
	 */
	private void drawVerticalSeparators(Graphics g, int searchRow, int searchCol, int searchWidth, int upperY, int lowerY, int middleY, int headingDepth)
	{
		if (scroller != null)
		{
			searchRow--;
		}

		if (scroller != null && activeRegion == null)
		{
			activeRegion = getActiveRegion();
		}
		// draw in vertical separators if any
		for (int i = 0; i < searchWidth; i++)
		{
			if ((charAttributes[searchRow][searchCol + i] & 0x10000000L) == 0x10000000L)
			{
				// The line sits 4 pixels left of the boundary after the marked cell.
				int x = (searchCol + i + 1) * CharView.charWidth + getInsets().left - 4;
				int top = upperY + 2;
				int bottom = lowerY;
				// below the lowest scrolling region in this column, stop at middleY
				if (!regionFudged && activeRegion != null && scrollReg != null && scrollReg.size() > 0)
				{
					// When the active region is not a guess and regions exist, the gray line runs
					// to the bottom of the lowest region found in that column, or stops at middleY
					// when there is none.
					Rectangle lowest = getLowestRegion(searchCol + i);
					if (lowest != null && searchCol + i <= lowest.x + lowest.width)
					{
						bottom = (lowest.y + lowest.height) * CharView.charHeight + getInsets().top + 3;
					}
					else
					{
						bottom = middleY;
					}
				}

				// With two heading rows, a non-blank cell in the row above moves the top down one
				// row so the line does not cross that text.
				if (headingDepth > 1 && charArray[searchRow - 1][searchCol + i] != 32)
				{
					top += CharView.charHeight;
				}

				// Gray line plus white highlight; the white part stops at the bottom of the
				// heading.
				g.setColor(Color.gray);
				g.drawLine(x - 1, top, x - 1, bottom - 2);
				g.setColor(Color.white);
				g.drawLine(x, top, x, middleY - 2);
			}
		}
	}

	/**
	 * Drop an application field occurrence at the given cell, blanking the target area first.
	 * 
	 * @param dropCol
	 *            final x coordinate of where the application is dropped
	 * @param type
	 *            '2', '3' or '4'
	 * @return the column after the drop
	 */
	private int dropAppFieldOcc(int dropCol, int cellC, int cellR, char type, String app, String file, String field, boolean isSpecialField)
	{
		// Writes a dropped app, file or field into ILF editor columns and returns the column after
		// it. From cellC the layout is the app in 3 cells, a 22-cell slot at +4 and 3 cells at
		// +27, each blanked first: for type 4 at cellC 15 it blanks 15-17, 19-40 and 42-44, writes
		// the app at 15 and the field at 19, and puts the cursor at 42.
		int adjDropCol = dropCol - cellC;
		if (type == '2')
		{
			parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
			parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 22);
			parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
			parent.putString(cellC, cellR, app);
			cellC += 4;
			parent.putCursor(cellC, cellR);
		}
		else if (type == '3')
		{
			parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
			parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 22);
			parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
			parent.putString(cellC, cellR, app);
			cellC += 4;
			cellC += parent.putString(cellC, cellR, file);
			cellC++;
			parent.putCursor(cellC, cellR);
		}
		else if (type == '4')
		{
			// A special field dropped 27-29 columns right of the slot start is written alone at
			// +27, keeping the rest of the line.
			if (adjDropCol > 26 && adjDropCol < 30
					&& isSpecialField)
			{
				cellC += 27;
				parent.putString(cellC, cellR, field);
			}
			else
			{
				parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
				parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 22);
				parent.putCharRepeat(cellC + 4 + 23, cellR, (byte) 32, 3);
				parent.putString(cellC, cellR, app);
				cellC += 4;
				parent.putString(cellC, cellR, field);
				cellC += 23;
				parent.putCursor(cellC, cellR);
			}
		}

		return cellC;
	}

	/**
	 * Blanks the 3-cell app slot and the 8-cell file slot at +4, writes the app (and the file for
	 * types 3 and 4), and returns cellC+4 for types 2, 3 and 4 and cellC otherwise.
	 */
	private int dropAppFile(int dropCol, int cellC, int cellR, char type, String app, String file)
	{
		parent.putCharRepeat(cellC, cellR, (byte) 32, 3);
		parent.putCharRepeat(cellC + 4, cellR, (byte) 32, 8);
		if (type == '2')
		{
			parent.putString(cellC, cellR, app);
			cellC += 4;
			parent.putCursor(cellC, cellR);
		}
		else if (type == '3' || type == '4')
		{
			parent.putString(cellC, cellR, app);
			cellC += 4;
			parent.putString(cellC, cellR, file);
			parent.putCursor(cellC, cellR);
		}
		return cellC;
	}

	public void setForceNoAspect(boolean b)
	{
		forceNoAspect = b;
	}

	public boolean isForceNoAspect()
	{
		return forceNoAspect;
	}

	/** Copies a block of screen characters and attributes into this box, clipped to the screen and to the box. */
	public void fillBox(byte[][] screen, long[][] attr, int row, int col, int rows, int cols)
	{
		// Also resets scrollerSeps here and wpColorSet at the end, so separators and wallpaper
		// color are decided again for the new cells.
		setForceNoAspect(false);
		scrollerSeps = false;
		int srcRow, srcCol;
		srcRow = row;
		srcCol = col;
		int dstRow, dstCol;
		dstRow = 0;
		dstCol = 0;
		int copyRows, copyCols;
		copyRows = rows;
		copyCols = cols;
		// A negative source start shifts the destination instead: row -2 with 10 rows copies 8
		// rows from row 0 into rows 2-9.
		if (srcRow < 0)
		{
			copyRows = copyRows + srcRow;
			dstRow = dstRow - srcRow;
			srcRow = 0;
		}

		if (srcCol < 0)
		{
			copyCols = copyCols + srcCol;
			dstCol = dstCol - srcCol;
			srcCol = 0;
		}

		// Source rows stop 3 rows short of Document.siz.height and columns at its width;
		// destination rows and columns stop at the box size.
		if (srcRow + copyRows - 1 >= Document.siz.height - 3)
		{
			copyRows = Document.siz.height - 3 - srcRow;
		}

		if (srcCol + copyCols - 1 >= Document.siz.width)
		{
			copyCols = Document.siz.width - srcCol;
		}

		if (dstRow + copyRows - 1 >= bound.height)
		{
			copyRows = bound.height - dstRow;
		}

		if (dstCol + copyCols - 1 >= bound.width)
		{
			copyCols = bound.width - dstCol;
		}

		// Rows with no columns left after clipping are skipped.
		for (int i = 0; i < copyRows; i++)
		{
			if (copyCols > 0)
			{
				System.arraycopy(screen[srcRow + i], srcCol, charArray[dstRow + i], dstCol, copyCols);
				System.arraycopy(attr[srcRow + i], srcCol, charAttributes[dstRow + i], dstCol, copyCols);
			}
		}
		wpColorSet = false;
	}

	/**
	 * Pre-fills the scroller: white from the first scrolled row down, light gray for the heading
	 * band above, painted before the text.
	 */
	private void fillScroller(Graphics g, int col, int line, int cols, int rows)
	{
		int x1 = col * CharView.charWidth + getInsets().left - 5;
		int y1 = (line - headingDepth) * CharView.charHeight + getInsets().top + 2 - 3;
		int x2 = col * CharView.charWidth + getInsets().left + cols * CharView.charWidth + 4;
		int y2 = (line + rows) * CharView.charHeight + getInsets().top + 3;
		int y3 = line * CharView.charHeight + getInsets().top;
		g.setColor(Color.white);
		g.fillRect(x1, y3, x2 - x1, y2 - y3);
		g.setColor(Color.lightGray);
		g.fillRect(x1, y1, x2 - x1, y3 - y1);
	}

	/**
	 * Releases the icon buttons when the panel is collected.
	 */
	public void finalize()
	{
		removeButtons();
	}

	/**
	 * Generate buttons from option patterns on the screen, such as "1)" or "ENTER)", and blank out the matched text.
	 */
	public void genButtons()
	{
		if (Globals.getOptionValueBoolean("guiInterface") && !isPrintOnScreen())
		{
			// 384 is 0x180, bits 0x80 and 0x100, which paintComponent draws as reverse video and
			// underline; cells with these bits mark a highlighted option run.
			long buttonAttr = 384L;
			int butNo = 0;

			// The title row is skipped, and in the ILF editor the search starts below the
			// scroller.
			int start = 0;
			if (hasTitle())
			{
				start = 1;
			}
			if (isIlfEditor() && scroller != null)
			{
				start = scroller.y + scroller.height;
			}
			for (int col = 1; col < bound.width - 1; col++)
			{
				for (int row = start; row < bound.height; row++)
				{
					// Looks for an option end: ')' (41) followed by a space (32), preceded by a
					// digit or one of R, D, L, N (82, 68, 76, 78), the last letters of ENTER,
					// RETURN, CANCEL, END and SCAN.
					if (charArray[row][col] == 41 && charArray[row][col + 1] == 32
							&& (Character.isDigit((char) charArray[row][col - 1]) || charArray[row][col - 1] == 82 || charArray[row][col - 1] == 68
									|| charArray[row][col - 1] == 76 || charArray[row][col - 1] == 78))
					{
						int bOption = -1;
						int strt = col - 1;
						// Keywords must start the row or follow a space; ENTER and RETURN both map
						// to the enter option.
						if ((col == 5 && new String(charArray[row], col - 5, 5).startsWith("ENTER")) || (col > 5 && new String(charArray[row], col - 6, 6).startsWith(" ENTER")))
						{
							bOption = Document.OPT_ENTER;
						}
						else if ((col == 6 && new String(charArray[row], col - 6, 6).startsWith("RETURN")) || (col > 6 && new String(charArray[row], col - 7, 7).startsWith(" RETURN")))
						{
							bOption = Document.OPT_ENTER;
						}
						else if ((col == 6 && new String(charArray[row], col - 6, 6).startsWith("CANCEL")) || (col > 6 && new String(charArray[row], col - 7, 7).startsWith(" CANCEL")))
						{
							bOption = Document.OPT_CAN;
						}
						else if ((col == 3 && new String(charArray[row], col - 3, 3).startsWith("END")) || (col > 3 && new String(charArray[row], col - 4, 4).startsWith(" END")))
						{
							bOption = Document.OPT_END;
						}
						else if ((col == 4 && new String(charArray[row], col - 4, 4).startsWith("SCAN")) || (col > 4 && new String(charArray[row], col - 5, 5).startsWith(" SCAN")))
						{
							bOption = Document.OPT_SCAN;
						}
						else if (strt > 0 && Character.isSpaceChar((char) charArray[row][col - 2]))
						{
							// For numbers, strt moves back to take one or two digits: in "  12)
							// Save" with ')' at column 4, strt goes from 3 to 0 and the trimmed
							// text "12" parses to option 12.
							strt -= 2;
						}
						else if (strt > 0 && Character.isDigit((char) charArray[row][col - 2]))
						{
							strt -= 3;
						}

						if (bOption == -1)
						{
							if (strt < 0)
							{
								strt = 0;
							}

							// Only one digit, or two where the first may be blank, is accepted;
							// any other text leaves bOption at -1.
							String optString = new String(charArray[row], strt, col - strt).trim();
							if ((optString.length() == 1 && Character.isDigit(optString.charAt(0)))
									|| (optString.length() == 2 && (Character.isDigit(optString.charAt(0)) || Character.isSpaceChar(optString.charAt(0))) && Character.isDigit(optString.charAt(1))))
							{
								try
								{
									bOption = Integer.parseInt(new String(charArray[row], strt, col - strt).trim());
								}
								catch (Exception e)
								{
									System.err.println(new StringBuffer("view.Display.genButtons() Integer.parseInt() failed ").append(new String(charArray[row], strt, col - strt).trim()).toString());
								}
							}
						}

						// Highlighted option: the button spans the run with the same highlight
						// bits leftward from the ')', rightward up to the next option's number,
						// and vertically over blank rows with the same bits. The label is the text
						// after the ')' and the covered cells are blanked.
						if (((charAttributes[row][col] & buttonAttr) > 0L)
								&& ((charAttributes[row][col - 1] & buttonAttr) == (charAttributes[row][col] & buttonAttr)))
						{
							int bStart = col;
							int bEnd = col;
							for (; bStart > 0 && (charAttributes[row][bStart] & buttonAttr) == (charAttributes[row][col] & buttonAttr); bStart--)
							{
								;
							}
							// bEnd stops at the next ')' after the current one; stepping back to
							// the preceding blank keeps that next option's number out of this
							// button.
							for (; bEnd < bound.width - 1 && (charAttributes[row][bEnd] & buttonAttr) == (charAttributes[row][col] & buttonAttr) && (bEnd == col || charArray[row][bEnd] != 41); bEnd++)
							{
								;
							}
							if (charArray[row][bEnd] == 41)
							{
								for (; charArray[row][bEnd] != 32; bEnd--)
								{
									;
								}
							}
							int row1, row2;
							for (row1 = row; row1 > 0 && (charAttributes[row1][col] & buttonAttr) == (charAttributes[row1 - 1][col] & buttonAttr) && charArray[row1 - 1][col] == 32; row1--)
							{
								;
							}
							for (row2 = row; row2 < bound.height - 2 && (charAttributes[row2][col] & buttonAttr) == (charAttributes[row2 + 1][col] & buttonAttr) && charArray[row2 + 1][col] == 32; row2++)
							{
								;
							}
							if (bOption != -1)
							{
								String bLabel = new String(charArray[row], col + 1, bEnd - col).trim();
								create_button(row1, bStart + 1, row2 - row1 + 1, bEnd - bStart - 1, bOption, bLabel.trim());
								for (; bStart <= bEnd; bStart++)
								{
									for (int i = row1; i <= row2; i++)
									{
										charArray[i][bStart] = 32;
										charAttributes[i][bStart] = 0L;
									}
								}
							}
						}
						else if (bOption != -1)
						{
							// Plain option list: options on the same ')' column are taken from
							// consecutive rows until a row and the one after it both parse to
							// length 0, and every button gets the widest length maxLen.
							int maxLen = parse_but_len(row, col);
							int firstRow = row;
							for (; row < bound.height; row++)
							{
								int len = parse_but_len(row, col);
								if (len > maxLen)
								{
									maxLen = len;
								}
								if (len == 0 && (row == bound.height - 1 || parse_but_len(row + 1, col) == 0))
								{
									break;
								}
							}

							// Each row re-reads its option: one or two characters before the ')'
							// as a number, else a keyword with cAdj set to the keyword length;
							// unknown text is logged and gets no button.
							for (int i = firstRow; i <= row; i++)
							{
								if (charArray[i][col] == 41 && maxLen > 0)
								{
									int offset = 0;
									int option = -1;
									int cAdj = 0;
									if (col > 1)
									{
										cAdj = 2;
									}
									else
									{
										cAdj = 1;
									}
									String str;
									if (col > 1 && charArray[i][col - 2] != 32)
									{
										str = new String(charArray[i], col - 2, 2);
									}
									else
									{
										str = new String(charArray[i], col - 1, 1);
									}

									try
									{
										option = new Integer(str).intValue();
									}
									catch (NumberFormatException e)
									{
										if (col > 4 && new String(charArray[i], col - 5, 5).startsWith("ENTER"))
										{
											option = Document.OPT_ENTER;
											cAdj = 5;
										}
										else if (col > 5 && new String(charArray[i], col - 6, 6).startsWith("CANCEL"))
										{
											option = Document.OPT_CAN;
											cAdj = 6;
										}
										else if (col > 5 && new String(charArray[i], col - 6, 6).startsWith("RETURN"))
										{
											option = Document.OPT_ENTER;
											cAdj = 6;
										}
										else if (col > 2 && new String(charArray[i], col - 3, 3).startsWith("END"))
										{
											option = Document.OPT_END;
											cAdj = 3;
										}
										else if (col > 3 && new String(charArray[i], col - 4, 4).startsWith("SCAN"))
										{
											option = Document.OPT_SCAN;
											cAdj = 4;
										}
										else
										{
											System.err.println(new StringBuffer("Parsing Screen for possible buttons and found '").append(str).append(new String(charArray[i], col, maxLen)).append("' where '").append(str)
													.append("' can't be converted to a valid numeric option.").toString());
											option = -1;
										}
									}

									// offset counts blanks after ") " and len is trimmed back to
									// the last non-blank cell. For "1) Save" at column 0 followed
									// by blanks, maxLen is 7, cAdj 1, offset 0 and len 7, so the
									// button covers columns 0-7 with label "Save".
									for (int z = 2; z < maxLen && (col + z) < bound.width && charArray[i][col + z] == 32; z++)
									{
										offset++;
									}
									int len;
									for (len = maxLen; len > 0 && charArray[i][col - cAdj + len] == 32; len--)
									{
										;
									}
									len++;
									try
									{
										if (option != -1)
										{
											create_button(i, col - cAdj + offset, 1, maxLen - offset + 1, option, new String(charArray[i], col + 2 + offset, (len - (cAdj + 2) - offset)));
										}
										// Only the leading blank cells are cleared here; the
										// button blanks its own area in addTokenizedButton.
										for (len = 0; len < offset; len++)
										{
											charArray[i][col - cAdj + len] = 32;
										}
									}
									catch (Exception e)
									{
										System.err.println(new StringBuffer("Display.genButtons() exception e=").append(e).toString());
									}
								}
							}
						}
					}
				}
			}
			return;
		}
	}

	/**
	 * If no active region is known yet, takes the scrolling region at the cursor position.
	 */
	public Rectangle getActiveRegion()
	{
		// Guesses the active region from the cursor when none is stored, sets regionFudged so
		// drawVerticalSeparators does not trust it, and registers the guess when the region list
		// is empty.
		if (activeRegion == null)
		{
			regionFudged = true;
			activeRegion = getScrollingRegion(cursorX, cursorY, false);
			if (scrollReg.size() == 0)
			{
				scrollReg.addElement(activeRegion);
			}
		}

		return activeRegion;
	}

	/**
	 * Returns the controls of all fields and icon buttons. A field without a GUI control gets a new AppxNonGuiElement.
	 * 
	 * @return vector of AppxControl objects.
	 */
	public Vector getAllSelectableObjects()
	{
		Vector result = new Vector();
		for (int fi = 0; fi < fields.size(); fi++)
		{
			MFld field = (MFld) fields.elementAt(fi);
			AppxControl ctl = (AppxControl) field.getGuiField();
			if (ctl == null)
			{
				// no GUI control for this object, use an Appx Non GUI
				// control.
				Rectangle cellBounds = field.getCellBounds();
				// Fields without a widget get a fresh AppxNonGuiElement on each call, so repeated
				// calls return different objects for them.
				ctl = new AppxNonGuiElement(this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
			}
			result.addElement(ctl);
		}
		for (int bi = 0; bi < iconButtons.size(); bi++)
		{
			AppxControl control = (AppxControl) iconButtons.elementAt(bi);
			result.addElement(control);
		}
		return result;
	}

	public long getAttributes(int col, int line)
	{
		// The row is clamped up to bound.height, the extra grid row; the column is not checked.
		return charAttributes[checkBounds(line, 0, bound.height)][col];
	}

	public short getBoxId()
	{
		return boxId;
	}

	public Rectangle getCellBounds()
	{
		// Returns the rootBound object itself, so a caller that changes it changes this box.
		return rootBound;
	}

	public Point getCellLocation()
	{
		return new Point(bound.x, bound.y);
	}

	/** @return the bounds of this box. */
	public Rectangle getCurrentCellBounds()
	{
		return bound;
	}

	public byte getChar(int col, int line)
	{
		return charArray[line][col];
	}

	public int getColumns()
	{
		return bound.width;
	}

	public Point getCursorPos()
	{
		return new Point(cursorX, cursorY);
	}

	public JButton getDefaultButton()
	{
		return defaultButton;
	}

	/** With automatic window margins, the main box uses the parent's box insets and other boxes a margin of one character. */
	public Insets getInsets()
	{
		// With charWidth 8 and charHeight 16 a box other than the main box gets insets (16, 8, 16,
		// 8).
		if (!Globals.getOptionValueBoolean("autoGuiWindowMargins"))
		{
			return super.getInsets();
		}
		else if (isMainBox)
		{
			return parent.boxInsets;
		}
		return new Insets(CharView.charHeight, CharView.charWidth, CharView.charHeight, CharView.charWidth);
	}

	/**
	 * Get the box's top left point in pixels.
	 * 
	 * @return The top left point.
	 */
	public Point getLocation()
	{
		// In presentation mode the main box is centered: a pane 1000 pixels wide with a preferred
		// width of 800 adds 100 to x.
		if (isMainBox)
		{
			if (!Globals.getOptionValueBoolean("presentationMode"))
			{
				return new Point(bound.x * CharView.charWidth + offset.x, bound.y * CharView.charHeight + offset.y);
			}
			else
			{
				// center in the parent
				Dimension paneSize = getParent().getSize();
				Dimension dispSize = getPreferredSize();
				int heightAdjust = (paneSize.height - dispSize.height) / 2;
				int widthAdjust = (paneSize.width - dispSize.width) / 2;
				return new Point(bound.x * CharView.charWidth + widthAdjust + offset.x, bound.y * CharView.charHeight + heightAdjust + offset.y);
			}
		}
		else
		{
			if (!Globals.getOptionValueBoolean("autoGuiWindowMargins"))
			{
				return new Point(bound.x * CharView.charWidth + offset.x, bound.y * CharView.charHeight + offset.y);
			}
			else
			{
				// With automatic margins the location moves one cell up and left and the one-cell
				// inset moves the grid back, so cell bound.x still lands at bound.x*charWidth.
				return new Point((bound.x - 1) * CharView.charWidth + offset.x, (bound.y - 1) * CharView.charHeight + offset.y);
			}
		}
	}

	/**
	 * This gets the lowest scrolling region in the column, x, or null, if no such scroller reg exists.
	 */
	private Rectangle getLowestRegion(int x)
	{
		// Walks the scroller rows from the bottom up and returns the first registered region
		// containing column x, or null.
		Rectangle reg = null;
		int y = scroller.y + scroller.height - 1;
		while (reg == null && y >= scroller.y)
		{
			reg = getScrollingRegion(x, y, true);
			y--;
		}
		return reg;
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}


    public Dimension getPreferredSize()
        {
        // Grid pixel size plus insets plus offset extent: 80x24 cells of 8x16 pixels with one-cell
        // insets and no offset give 656x416.
        Dimension s = getSize();
        s.width += getInsets().left + getInsets().right + offset.width;
        s.height += getInsets().top + getInsets().bottom + offset.height;
        return s;
        }


    public int getRows()
    {
	return(bound.height);
    }


    /**
     * Lookup order: the stored active region, then the registered regions from the last added,
     * then null when nullOk, else a one-row strip across the scroller at row y; a scroller
     * (2,5,70,10) and y 7 give (2,7,70,1).
     */
    private Rectangle getScrollingRegion(int x, int y, boolean nullOk)
    {
	if (activeRegion != null && activeRegion.contains(x, y)) {
	    return(activeRegion);
	}

	Rectangle reg = null;

	if (scrollReg != null) {
	    for (int loop = scrollReg.size(); loop > 0; --loop) {
		reg = (Rectangle) scrollReg.elementAt(loop - 1);
		
		if (reg != null && reg.contains(x, y)) {
		    return(reg);
		}
	    }
	}

	if (nullOk) {
	    return(null);
	}
	

	if (scroller != null) {
	    reg = new Rectangle(scroller.x, y, scroller.width, 1);
	}
	

	return(reg);
    }


    public AppxControl getSelectableObject(Point p)
    {
	// Pixel point to cell: with a left inset of 8 and charWidth 8, x 90 falls in column 10.
	int cellR = (p.y - getInsets().top) / CharView.charHeight;
	int cellC = (p.x - getInsets().left) / CharView.charWidth;

	if (cellR < 0 || cellC < 0 || cellR >= bound.height || cellC >= bound.width) {
	    return(null);
	}


	// A cell still carrying bit 0x1000 is one no widget has cleared; the element returned spans
	// the contiguous run of such cells on that row, extending to column 0 when the run reaches it.
	if ((charAttributes[cellR][cellC] & 0x1000L) != 0) {
	    Rectangle cellBounds = new Rectangle();
	    cellBounds.y      = cellR;
	    cellBounds.height = 1;

	    for (int col = cellC; col >= 0; --col) {
		if ((charAttributes[cellR][col] & 0x1000L) == 0) {
		    cellBounds.x = col + 1;
		    break;
		}
	    }

	    for (int col = cellBounds.x; col < bound.width; ++col) {
		if ((charAttributes[cellR][col] & 0x1000L) != 0) {
		    ++cellBounds.width;
		}
		else {
		    break;
		}
	    }

	    return(new AppxNonGuiElement(this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height));
	}

	
	// Then fields, by widget or by cell bounds, and then icon buttons other than boxes, in list
	// order; the first hit wins.
	for (int fi=0; fi < fields.size(); ++fi) {
	    MFld field = (MFld) fields.elementAt(fi);

	    AppxControl ctl = (AppxControl) field.getGuiField();
	    if (ctl == null) {
		Rectangle cellBounds = field.getCellBounds();
		ctl = new AppxNonGuiElement(this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
	    }

	    Rectangle cBounds = new Rectangle(ctl.getLocation().x + getInsets().left,
                                              ctl.getLocation().y + getInsets().top,
					      ctl.getPreferredSize().width,
					      ctl.getPreferredSize().height);
	    
	    if ( cBounds.contains(p) ) {
		return(ctl);
	    }
	}


	for (int bi = 0; bi < iconButtons.size(); ++bi) {
	    AppxControl control = (AppxControl) iconButtons.elementAt(bi);

	    Rectangle cBounds = new Rectangle(control.getLocation().x + getInsets().left,
					      control.getLocation().y + getInsets().top,
					      control.getPreferredSize().width,
					      control.getPreferredSize().height);
	    
	    if (   (control instanceof AppxBox) == false
		   && cBounds.contains(p) ) {
		return(control);
	    }
	}


	// boxes are only picked by their border, not by their interior
	for (int bi = 0; bi < iconButtons.size(); ++bi) {
	    // Boxes are found only in a band along their edge, 10 pixels at the sides and 15 at top
	    // and bottom; a point deeper inside misses the box.
	    AppxControl control = (AppxControl) iconButtons.elementAt(bi);

	    Rectangle cBounds = new Rectangle(control.getLocation().x + getInsets().left,
					      control.getLocation().y + getInsets().top,
					      control.getPreferredSize().width,
					      control.getPreferredSize().height);
	    
	    Rectangle iBounds = new Rectangle(cBounds.x + 10,
					      cBounds.y + 15,
					      cBounds.width - 20,
					      cBounds.height - 30);

	    if (   (control instanceof AppxBox) == true
		&& cBounds.contains(p)
		&& iBounds.contains(p) == false) {
		return(control);
	    }
	}


	return(null);
    }


    /**
     * Returns the first field control or icon button whose pixel bounds equal rect exactly, else
     * null.
     */
    public AppxControl getSelectableObject( Rectangle rect )
    {
	for (int fi=0; fi < fields.size(); ++fi) {
	    MFld field = (MFld) fields.elementAt(fi);

	    AppxControl ctl = (AppxControl) field.getGuiField();
	    if (ctl == null) {
		Rectangle cellBounds = field.getCellBounds();
		ctl = new AppxNonGuiElement(this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
	    }

	    Rectangle cBounds = new Rectangle(ctl.getLocation().x + getInsets().left,
                                              ctl.getLocation().y + getInsets().top,
					      ctl.getPreferredSize().width,
					      ctl.getPreferredSize().height);
	    
	    if ( rect.equals(cBounds) ) {
		return(ctl);
	    }
	}


	for (int bi = 0; bi < iconButtons.size(); ++bi) {
	    AppxControl control = (AppxControl) iconButtons.elementAt(bi);

	    Rectangle cBounds = new Rectangle(control.getLocation().x + getInsets().left,
					      control.getLocation().y + getInsets().top,
					      control.getPreferredSize().width,
					      control.getPreferredSize().height);
	    
	    if ( rect.equals(cBounds) ) {
		return(control);
	    }
	}


	return(null);
    }


    public Vector getSelectableObjects( Rectangle lasso, boolean greedy )
    {
	Vector result = new Vector();

	for (int fi=0; fi < fields.size(); ++fi) {
	    MFld field = (MFld) fields.elementAt(fi);

	    AppxControl ctl = (AppxControl) field.getGuiField();
	    if (ctl == null) {
		Rectangle cellBounds = field.getCellBounds();
		ctl = new AppxNonGuiElement(this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
	    }

	    Rectangle cBounds = new Rectangle(ctl.getLocation().x + getInsets().left,
                                              ctl.getLocation().y + getInsets().top,
					      ctl.getPreferredSize().width,
					      ctl.getPreferredSize().height);
	    
	    // Greedy selection takes anything the lasso touches; otherwise only controls lying wholly
	    // inside it, whose intersection with the lasso equals their own bounds.
	    if ( (greedy && lasso.intersects(cBounds) == true)
		 || (lasso.intersection(cBounds).equals(cBounds) == true) ) {
		result.addElement(ctl);
	    }
	}


	for (int bi = 0; bi < iconButtons.size(); ++bi) {
	    AppxControl control = (AppxControl) iconButtons.elementAt(bi);

	    Rectangle cBounds = new Rectangle(control.getLocation().x + getInsets().left,
					      control.getLocation().y + getInsets().top,
					      control.getPreferredSize().width,
					      control.getPreferredSize().height);
	    
	    if ( (greedy && lasso.intersects(cBounds) == true)
		 || (lasso.intersection(cBounds).equals(cBounds) == true) ) {
		result.addElement(control);
	    }
	}


	return(result);
    }


    /**
     * Returns the same Dimension object on each call, recomputed from the grid: 80 columns of 8
     * pixels give 640. Callers that keep it see later values.
     */
    public Dimension getSize()
    {
	if (bound == null)
	    {
	    size.width = 0;
	    size.height = 0;
	    }
	else
	    {
	    size.width = bound.width * CharView.charWidth;
	    size.height = bound.height * CharView.charHeight;
	    }
	return size;
    }


    /**
     * Fixed-font mode uses the normal cell font, otherwise footerFont2.
     */
    public Font getStdFont()
    {
	if (parent.fixedFont)
	    return(CharView.normalFont);
	
	return(parent.footerFont2);
    }


    /**
     * Reads width bytes from row l; a range past the row end throws IndexOutOfBoundsException.
     */
    public String getString(int c, int l, int width)
    {
	return(new String(charArray[l], c, width ));
    }


    /**
     * Baseline shift in pixels applied to each text row in paintComponent.
     */
    public int getVertAdj()
    {
	return(-3);
    }


    public CharView getView()
    {
	return(parent);
    }


    /**
     * Printer aspect has no title; a frame widget with a label, icon, close, OK, docking or color
     * property gives one. Otherwise the title exists when either top corner has bit 0x80 and the
     * first cell lacks 0x100000.
     */
    public boolean hasTitle()
    {
	if (isPrinterAspect() == true) {
		return(false);
	    }

	if (frameWidget != null
	    && (frameWidget.wLabel != null
		|| frameWidget.wIconEnabled != null
		|| frameWidget.wShowClose != null
		|| frameWidget.wShowOk != null
		|| frameWidget.wDockable != null
		|| frameWidget.wColorBg != null
		|| frameWidget.wColorFg != null) ) {
	    return(true);
	}

	if (   ((getAttributes(0, 0) 
		 & 0x80L) == 0)
	    && ((getAttributes(bound.width - 1, 0)
		 & 0x80L) == 0)
	    || ((getAttributes(0, 0)
		 & 0x100000L) != 0) ) {
	    return(false);
	}

	return(true);
    }


    /**
     * A cell counts as empty only inside the box, holding a space, not having both low bits unless
     * both 0x30 bits are set too, carrying no field mark from addField and, inside the scroller,
     * not under a separator mark on the heading row.
     */
    private boolean isCellEmpty(int cellRow, int cellCol)
    {
        if (cellRow < 0 || cellCol < 0 || cellRow >= bound.height || cellCol >= bound.width) {
	    return(false);
	}

        if (charArray[cellRow][cellCol] != ' ') {
	    return(false);
	}

        if ((charAttributes[cellRow][cellCol] & 3L) == 3L
            && (charAttributes[cellRow][cellCol] & 0x30L) != 0x30L) {
            return(false);
        }

        if ((charAttributes[cellRow][cellCol] & 0xf000000000000000L) != 0) {
	    return(false);
	}

        if (   scroller != null
            && scroller.contains(cellCol, cellRow) == true) {
            if ((charAttributes[scroller.y - 1][cellCol] & 0x10000000L) == 0x10000000L) {
                return(false);
            }
        }

        return(true);
    }


    /**
     * Every box reports itself as focus box while the focus box is an image editor.
     */
    public boolean isFocusBox()
{
    if (isFocusBox || (CharView.focusBox != null && CharView.focusBox.isImageEditor())) {
        return true;
    }
    else {
        return false;
    }
}


    public boolean isFocusTraversable()
    {
	return(false);
    }


    /**
     * Finds the first field whose cell bounds contain the cell and returns true only when that
     * field has a widget. Focus is requested only when setFocus is true, no menu path is selected
     * and the widget is enabled and traversable; text areas pass the request to their inner text
     * widget.
     */
    private boolean isGuiField(int x, int y, boolean setFocus )
    {
	if (isFocusBox == false) {
	    return(false);
	}

	boolean result = false;

	for (int elem = 0; elem < fields.size(); ++elem) {
	    try {
		MFld field = (MFld) fields.elementAt(elem);

		if (field.getCellBounds().contains(x, y)) {
		    if (field.getGuiField() != null) {
			result = true;				
			MenuElement[] mn = MenuSelectionManager.defaultManager().getSelectedPath();

			// only take the focus while no menu is open
			if ( mn.length == 0 && setFocus == true ) {
			    Component comp = field.getGuiField();
			    if (comp instanceof AppxTextArea) {
				comp = ((AppxTextArea) comp).getTextWidget();
			    }
			    if (comp.isEnabled() == true && comp.isFocusTraversable() == true) {
				comp.requestFocus();
			    }
			}
		    }

		    break;
		}
	    }
	    catch (ArrayIndexOutOfBoundsException e) {}
	}

	return(result);
    }


    public boolean isIlfEditor()
    {
	return(ilfEditor);
    }


    public boolean isImageEditor()
    {
	return(imageEditor);
    }


    /**
     * The ILF editor box handles focus traversal keys itself; other boxes leave them to Swing.
     */
    public boolean isManagingFocus()
    {
	if (isIlfEditor()) {
	    return(true);
	}

	return(false);
    }


    /**
     * False tells Swing that the children may overlap, so it does not paint them on the assumption
     * that they tile.
     */
    public boolean isOptimizedDrawingEnabled()
    {
	return(false);
    }


    public boolean isPrintOnScreen()
{
	return(printOnScreen);
}


    /**
     * In print-on-screen mode the print choice is read from row 0, six cells from the right edge,
     * through the parent's isLogYes.
     */
    public boolean isPrintSelected()
{
	if (printOnScreen)
	    {
	    if (parent.isLogYes(charArray[0][bound.width - 6]))
		return(true);

	    return(false);
	    }

	return(false);
}


    public void loseFocus()
    {
	titlebar.requestFocus();
    }


    /**
     * Also clears screenPainted, so paintImmediately stays off until unlockScreen and a later
     * paint.
     */
    public void lockScreen()
    {
	screenPainted = false;
	screenLocked = true;
    }


    /**
     * Takes screen cells, subtracts the box origin, and returns the cell bounds of the last field
     * containing that cell, or null.
     */
    public Rectangle lookupFieldExtents(int row, int col)
    {
	Rectangle rect = null;
	int x = col - bound.x;
	int y = row - bound.y;

	for (int elem = 0; elem < fields.size(); ++elem) {
	    try {
		MFld field = (MFld) fields.elementAt(elem);

		if (field.getCellBounds().contains(x, y))
		    rect = field.getCellBounds();
	    }
	    catch (ArrayIndexOutOfBoundsException e) {}
	}

	return(rect);
    }


    /**
     * Empty MouseListener methods; the constructor registers the parent view as this panel's mouse
     * listener.
     */
    public void mouseClicked(MouseEvent evt)
    {
    }


    public void mouseEntered(MouseEvent evt)
    {
    }


    public void mouseExited(MouseEvent evt)
    {
    }


    public void mousePressed(MouseEvent evt)
    {

    }


    public void mouseReleased(MouseEvent evt)
    {
}


    /**
     * Starts locked, so repaint requests are dropped until unlockScreen; parent is assigned before
     * tilingMode and the listeners read it.
     */
    public Display(CharView view, int x, int y, int width, int height, boolean mainBox)
    {
	// true asks JPanel for double buffering.
	super(true);

	screenLocked = false;
	screenPainted = false;
	scrollB = null;
	scrollN = null;
	scrollBT = null;
	scrollNT = null;

	parent = null;
	catchFocus = null;
	posPanel = null;
	frameWidget = null;
	titlebar = null;
	activeRegion = null;
	size = new Dimension (0, 0);
	offset = new Rectangle (0, 0, 0, 0);
	bound = new Rectangle (0, 0, 0, 0);
	scroller = null;
	fields = new Vector();
	iconButtons = new Vector();
	scrollReg = new Vector();
	isMainBox = false;
	isFocusBox = false;
	hasTitle = false;
	printOnScreen = false;
	ilfEditor = false;
	imageEditor = false;
	tilingMode = 0;


	cPane = this;
	parent = view;
lockScreen();
	tilingMode = parent.basemode;

	isMainBox = mainBox;

	// cPane itself 
	addMouseListener(parent);
	addKeyListener(parent);
	cPane.setLayout(new ViewLayout(parent));
	setOpaque(true);

	if (isMainBox)
	{
	    // print-on-screen panel 

	    posPanel = new PrintOnScreenPanel(parent, this);
	    posPanel.setVisible(false);
	    cPane.add(posPanel);
	    // The print-on-screen panel covers cell row 21, 80 columns wide, and starts hidden.
	    posPanel.setCellBounds(0, 21, 80, 1);
	}

	// title bar panel

	titlebar = new AppxTitlebar(this);
titlebar.setVisible(false);
add(titlebar);
	titlebar.initTitlebar();
	
	// Window scroll bar 

	scrollB = new AppxScrollbar();
	scrollB.addAdjustmentListener(parent);
	scrollB.addMouseListener(new ScrollbarMouseListener(this));
	scrollB.setOpaque(true);
	scrollB.setVisible(false);
	cPane.add(scrollB);

	// Hide timers fire once, 750 ms after start; the motion and exit listeners start or stop them.
	scrollBT = new Timer(750, new ScrollbarTimer());
	scrollBT.setRepeats(false);

	scrollN = new AppxScrollNav();
	scrollN.addMouseListener(new ScrollbarMouseListener(this));
	scrollN.setOpaque(true);
	scrollN.setVisible(false);
	cPane.add(scrollN);

	scrollNT = new Timer(750, new ScrollbarTimer());
	scrollNT.setRepeats(false);

	// focus catcher
	catchFocus = new AppxFocus(this);
	cPane.add(catchFocus);
	catchFocus.addKeyListener(parent);

	setCellBounds(x, y, width, height);
	setRootCellBounds(x, y, width, height);

	// One row more than bound.height is allocated, which the clamps that allow row bound.height
	// rely on.
	charArray = new byte[bound.height + 1][bound.width];
	charAttributes = new long[bound.height + 1][bound.width];

        workWidget = new MWidget();

	// Listeners that drive the space-saver scroll controls.
	addMouseMotionListener(new ScrollbarMotionHider(this));
	addMouseListener(new ScrollbarHider(this));
    }


    /**
     * Old-style maximum size, the same as the preferred size.
     */
    public Dimension maximumSize()
    {
	return(getPreferredSize());
    }

	/**
	 * Paint this instance of the display.
	 *
	 * <p>
	 * Paints the background and wallpaper, then every run of cells sharing the
	 * same attributes with its foreground and background colors, followed by
	 * fields, separators, the scroller and the cursor.
	 * </p>
	 *
	 * @param g The device-independent Graphics Java gets the job done with.
	 */
	public void paintComponent( Graphics g ) {
		super.paintComponent( g );

		parent.paintComponents = true;

		FontMetrics ffm = getFontMetrics(parent.footerFont);
		String unc = Globals.getOptionValueString("characterEncoding");

		boolean title = false;
		boolean customColor = false;
		String ilfVerb = null;
		String ilfFlags = null;
		int vertAdj = 0;


		// Any paint that is not a level-zero repaint update marks the screen painted, which lets
		// paintImmediately through once unlocked.
		if (!parent.isRepaintLevelZeroUpdate()) {
			screenPainted = true;
		}
		 
		g.setFont( CharView.normalFont );

		// The clip is read twice: clip is turned into cells and saveClip keeps the pixel
		// rectangle.
		Rectangle clip = g.getClipBounds();
		Rectangle saveClip = g.getClipBounds();

		// Convert clip bounds to cell coordinates.

		clip.x -= getInsets().left;
		// Pixel clip to cells: with a left inset of 8 and charWidth 8, a clip at x 88 and 160 wide
		// covers columns 10-29.
		clip.y -= getInsets().top;
		clip.x /= CharView.charWidth;
		clip.y /= CharView.charHeight;
		clip.height /= CharView.charHeight;
		clip.width /= CharView.charWidth;
		clip.y = adjBounds( clip.y, 0, bound.height );
		clip.x = adjBounds( clip.x, 0, bound.width - 1 );
		clip.height = adjBounds( clip.height, 0, bound.height - clip.y + 1 );
		clip.width = adjBounds( clip.width, 0, bound.width - clip.x );

		// if bounds don't coincide with char boundaries, paint everything
		if ( clip.width * CharView.charWidth != saveClip.width
				|| clip.height * CharView.charHeight != saveClip.height ) {
			// A clip that is not a whole number of cells repaints the whole grid: 100 pixels at
			// charWidth 8 gives 12 cells, and 96 is not 100.
			clip.x = 0;
			clip.y = 0;
			clip.width =  bound.width;
			clip.height =  bound.height  + 1 ;
		}

		if ( Globals.getOptionValueBoolean("guiInterface") ) {
			// The title row is left out of the text pass when a title bar is shown.
			if ( parent.windowsTitleBar || hasTitle() ) {
				clip.y++;
				clip.height--;
			}
		}

		// Paint background color if we're web-style
		if ( AppxToolkit.isWebLook() ) {
			g.setColor( parent.windowColor );
		} else {
			g.setColor( getBackground() );
		}

		// zip looks supply their own screen background
		if ( !getView().getLook().endsWith( "zip" ) ) {
			// Looks whose name ends in "zip" skip the background fill.
			g.fillRect( saveClip.x, saveClip.y,
					saveClip.width, saveClip.height );
		}


		// Wallpaper image, unless a wallpaper color overrides it.
		if ( tileImage != null && ( !wpColorSet || customTileSet ) ) {
			// Wallpaper is drawn unless a wallpaper color was set, a custom image overriding that.
			// Mode 1 tiles, 2 stretches to the frame, 3 centers, and the others pin the image to
			// an edge middle or a corner: mode 3 with a frame 800 wide and an image 200 wide gives
			// left 300.
			int iw = tileImage.getWidth( null );
			int ih = tileImage.getHeight( null );
			int fw = getSize().width + parent.boxInsets.left + parent.boxInsets.right;
			int fh = getSize().height + parent.boxInsets.top + parent.boxInsets.bottom;
			int top = 0;
			int left = 0;
			// While connected the box's tiling mode is used, otherwise the parent's base mode.
			int tilemode = ( parent.isConnected() ) ? tilingMode
					: parent.basemode;

			// Bounding rectangle set based on tile mode preference
			switch ( tilemode ) {
			case 1:
				break;
			case 2:
				top = left = 0;
				iw = fw;
				ih = fh;
				break;
			case 3:
				top = ( fh - ih ) / 2;
				left = ( fw - iw ) / 2;
				break;
			case 4:
				top = 0;
				left = ( fw - iw ) / 2;
				break;
			case 5:
				top = ( fh - ih ) / 2;
				left = fw - iw;
				break;
			case 6:
				top = fh - ih;
				left = ( fw - iw ) / 2;
				break;
			case 7:
				top = ( fh - ih ) / 2;
				left = 0;
				break;
			case 8:
				top = 0;
				left = fw - iw;
				break;
			case 9:
				top = left = 0;
				break;
			case 10:
				top = fh - ih;
				left = fw - iw;
				break;
			case 11:
				top = fh - ih;
				left = 0;
			}

			if ( tilemode == 1 ) {
				int tw = tileImage.getWidth( null );
				int th = tileImage.getHeight( null );
				for ( int tr = 0; tr * th < getSize().height + parent.boxInsets.top + parent.boxInsets.bottom; tr++ ) {
					for ( int tc = 0; tc * tw < getSize().width + parent.boxInsets.left + parent.boxInsets.right; tc++ ) {
						g.drawImage( tileImage, tc * tw, tr * th, this );
					}
				}
			} else {
				// When connected the image is drawn at its natural size at (left, top), so the
				// stretch of mode 2 applies only when not connected.
				if ( parent.isConnected() )
					g.drawImage( tileImage, left, top, getBackground(), this );
				else
					g.drawImage( tileImage, left, top, iw, ih, getBackground(),
							this );
			}
		}

		// White box over the scroller contents, plus the heading in web look

		if ( scroller != null ) {
			// The scrolled rows start white; the web look also paints the heading band in button
			// color.
			g.setColor( Color.white );
			g.fillRect( scroller.x * CharView.charWidth + getInsets().left,
					scroller.y * CharView.charHeight + getInsets().top,
					scroller.width * CharView.charWidth, scroller.height * CharView.charHeight );

			if ( AppxToolkit.isWebLook() ) {
				g.setColor( parent.buttonBgColor );
				g.fillRect( scroller.x * CharView.charWidth + getInsets().left - 5,
						( scroller.y - headingDepth ) * CharView.charHeight
								+ getInsets().top,
								scroller.width * CharView.charWidth + 9, headingDepth * CharView.charHeight );
			}
		}

		// for the ilf editor, fill in the body
		if ( ilfEditor ) {
			// The ILF editor body between the first row and the last two rows is white.
			g.setColor( Color.white );
			g.fillRect( 0 * CharView.charWidth + getInsets().left,
					1 * CharView.charHeight + getInsets().top, bound.width * CharView.charWidth,
					( bound.height - 2 ) * CharView.charHeight );
		}

		if ( printOnScreen ) {
			Rectangle intersect = saveClip.intersection( new Rectangle(
					getInsets().left, getInsets().top, getSize().width, getSize().height ) );
			g.setColor( Color.white );
			g.fillRect( intersect.x, intersect.y, intersect.width,
					intersect.height );
		}

		// gridlines for the image editor, only if the option is set
		if ( imageEditor && Globals.getOptionValueBoolean("showGridlines") ) {
			drawGrid( g ); 
		}

		// scroller custom colors
		if ( scroller != null ) {
			// The scroller fill comes after the ILF and print-on-screen fills, so its heading band
			// and body colors lie over them.
			fillScroller( g, scroller.x, scroller.y, scroller.width,
					scroller.height );
		}

		// row loop
		for ( int l = clip.y; l < clip.height + clip.y; l++ ) {
			// column loop, stepping over each run of cells
			for ( int c = clip.x, addr; c < clip.width + clip.x; c
					+= ( addr - 1 ), c++ ) {

				// The column loop steps over each run: c += addr-1 and then c++ land on the first
				// cell after the run.
				long currAttr = 0;

				// find run of cells based on attribute match, ignoring
				// the bits masked in here
				addr = 0;
				// Runs group cells whose attributes are equal apart from bits 0xc, the top nibble
				// and 0x0800000000000000, so field marks do not split runs. In heading rows a run
				// never crosses a scroller side edge, since each cell must lie on the same side of
				// it as the first.
				currAttr = charAttributes[l][c] | 0xcL | 0xf000000000000000L
						| 0x800000000000000L;

				while ( c + addr < bound.width
						&& ( charAttributes[l][c + addr] | 0xcL
								| 0xf000000000000000L | 0x800000000000000L ) == currAttr
						&& ( scroller == null
								|| l < scroller.y - headingDepth
								|| l >= scroller.y
								|| ( c >= scroller.x
										&& c < scroller.x + scroller.width ) == 
								            ( ( c + addr >= scroller.x )
										&& ( c + addr < scroller.x
												+ scroller.width ) ) ) ) {
					// Control bytes become spaces; negative bytes, those above 127 when read
					// unsigned, are kept.
					if ( charArray[l][c + addr] < 32 && charArray[l][c + addr] >= 0) {
						charArray[l][c + addr] = ' ';
					}
					addr++;
				} // end while

				if ( l == 0 ) {
					vertAdj = getVertAdj();
				} else {
					vertAdj = 0;
				}

				vertAdj = getVertAdj();

				Color fg = null;
				Color bg = null;
				customColor = false;

				// Color nibbles as in addField: one-based colorTable indexes, zero meaning no
				// custom color.
				if ( ( currAttr & 0xf000000000L ) != 0 ) {
					fg = CharView.colorTable[ ( int ) ( ( currAttr & 0xf000000000L ) >> 36 ) - 1];
					customColor = true;
				}

				if ( ( currAttr & 0xf00000000L ) != 0 ) {
					bg = CharView.colorTable[ ( int ) ( ( currAttr & 0xf00000000L ) >> 32 ) - 1];
					customColor = true;
				}

				// fix up ILF color words

				if ( ilfEditor && l > 0 ) {
					// Rows above the last two get the edit background.
					if ( l < bound.height - 2 ) {
						bg = parent.editBgColor;
					}
					
					// flags in columns 0-4, verb in columns 6-13
					if ( ilfVerb == null || c == 0 ) {
						// Verb (columns 6-13) and flags (columns 0-4) are read once per row, at
						// its first run.
						ilfVerb = new String ( charArray[l], 6, 8 ).trim();
						ilfFlags = new String ( charArray[l], 0, 5 ).trim();
					}

					// comment lines get comment shading
					if ( ( ilfFlags.indexOf( 'C' ) >= 0 ||
							ilfFlags.indexOf( '*' ) >= 0 ) ||
							( ilfVerb.equals( "*" ) ||
							ilfVerb.equals( "**" ) ) ) {
						// Comment lines take the comment color throughout.
						fg = parent.ilfCommColor;
					} else if ( ( ilfVerb.equals( "GOSUB" ) &&
							( c == 15 || c == 19 ) ) ||
							( ilfVerb.equals( "GOTO" ) && c == 15 ) ||
							ilfVerb.equals( "LABEL" ) ) {
						fg = parent.ilfLabelColor;
					} else if ( ( ilfVerb.equals( "RETURN" ) || ilfVerb.equals( "END" ) ) &&
							c == 6 ) {
						fg = parent.ilfExitColor;
					} else {
						// literals
						if ( ( ( c == 53 ) && ( charArray[l][50] == ' ' ) ) ||
								( ( c == 19 ) && ( charArray[l][15] == ' ' ) ) ) {
							// Literal color when column 53 starts a run with column 50 blank, or
							// column 19 with column 15 blank.
							fg = parent.ilfLitColor;
							// verb column
						} else if ( c >= 6 && c <= 13 ) {
							fg = parent.ilfVerbColor;
							// modified cells
						} else if ( ( currAttr & 0x3 ) != 0 ||
								( currAttr & 0x200 ) != 0 ) {
							// Otherwise cells with low bits or bit 0x200 get the modified color.
							fg = parent.ilfModColor;
						}
					}

					// Cells with bit 0x40 get the scan background.
					if ( ( currAttr & 0x40 ) != 0 ) {
						bg = parent.scanBgColor;
					}
				} // End ILF editor prep logic

				// foreground
				if ( ( currAttr & 0xf000000000L ) == 0 ) {
					// Default palette: bit 0x40 gives the bold color outside the ILF editor, and
					// bit 0x200 gives colorTable[5], which wins when both are set.
					if ( ( currAttr & 0x40 ) != 0 && !ilfEditor )
						fg = parent.boldFgColor;

					if ( ( currAttr & 0x200 ) != 0 )
						fg = CharView.colorTable[5];
				}

				// field cells
				if ( ( ( currAttr & 0x1000 ) == 0x1000 ) ) {
					// Field cells (bit 0x1000): without both low bits the text uses the panel
					// foreground; with them and bit 0x200 it is colorTable[7] on colorTable[5].
					if ( ( currAttr & 0x3 ) != 0x3 ) {
						fg = getForeground();
					} else {
						if ( ( currAttr & 0x200 ) != 0 ) {
							fg = CharView.colorTable[7];
							bg = CharView.colorTable[5];
						}
					}
				}

				// default cell color
				if ( bg == null && ( ( currAttr & 0xf00000000L ) == 0 )
						&& ( ( currAttr & 0x1000 ) == 0x1000 )
						&& ( ( currAttr & 0x100000 ) == 0 ) ) {
					// Field cells without a color get a background by state: 0x80000 the scan
					// color, 0x10000 (inside the scroller) the second edit color, else the edit
					// color.
					if ( ( currAttr & 0x80000 ) != 0 ) {
						bg = parent.scanBgColor;
					} else if ( ( currAttr & 0x10000 ) != 0 ) {
						bg = parent.editBgColor2;
					} else {
						bg = parent.editBgColor;
					}
				}
				
				// hidden text: foreground same as background
				if ( ( ( currAttr & 0x30 ) != 0 )
						|| ( ( currAttr & 0x100000 ) != 0 ) )
					fg = bg;

				// reverse video swaps foreground and background
				if ( ( ( currAttr & 0x80 ) != 0 )
						&& ( ( currAttr & 0x100000 ) == 0 ) ) {
					// Reverse video swaps the colors, taking the panel defaults for missing ones.
					if ( fg == null )
						fg = getForeground();

					if ( bg == null )
						bg = getBackground();

					Color colorTemp = fg;
					fg = bg;
					bg = colorTemp;

					if ( ( c == 0 && l == 0 ) || isMainBox ) {
						title = true;
					}
				}

				// coloring for the scroller heading
				if ( scroller != null ) {
					// Heading cells above the scroller take button colors in the web look, else
					// bold text on the panel background.
					if ( c >= scroller.x
							&& ( c + addr >= scroller.x )
							&& c < scroller.x + scroller.width
							&& l >= scroller.y - headingDepth
							&& l < scroller.y ) {
						if ( AppxToolkit.isWebLook() ) {
							bg = parent.buttonBgColor;
							fg = parent.buttonFgColor;
						} else {
							bg = getBackground();
							fg = parent.boldFgColor;
						}
					}
				}

				// Paint the background of the run
				if ( bg != null
						&& ( ( Globals.getOptionValueBoolean("guiInterface")
								&& ( ( charAttributes[l][c] & 0xf000000000000000L ) == 0
										|| ( charAttributes[l][c]
												& 0xf000000000000000L ) == 0x1000000000000000L ) )
												|| ( !Globals.getOptionValueBoolean("guiInterface") ) ) ) {

					// In GUI mode backgrounds are painted only on cells with no field mark or the
					// 0x1 mark, so logic field cells (0xb) keep what lies below; without GUI every
					// run with a color is painted.
					g.setColor( bg );
					// Field cells fill exactly one cell row.
					if ( ( currAttr & 0x1000 ) == 0x1000
							&& ( currAttr & 0x100000 ) == 0 ) {
						g.fillRect( c * CharView.charWidth + getInsets().left, l
								* CharView.charHeight + getInsets().top, addr
								* CharView.charWidth, CharView.charHeight );
					} else {
						// In GUI mode with a title, extend the fill of
						// row 1 below the title area
						if ( l == 1 && Globals.getOptionValueBoolean("guiInterface")
								&& ( parent.windowsTitleBar || hasTitle() )
								&& ( scroller == null || scroller.y > 1 ) ) {
							// Row 1 under a title is filled from top + getVertAdj() - 1 +
							// charHeight + 2: with top inset 16 and charHeight 16 that is pixel
							// 30, two above the usual 32.
							g.fillRect( c * CharView.charWidth + getInsets().left,
									getInsets().top + getVertAdj() - 1
									+ CharView.charHeight + 2,
									addr * CharView.charWidth,
									CharView.charHeight );
						}
						
						// In GUI mode, extend the last row down, unless the
						// scroller reaches it
						if ( !ilfEditor
								&& Globals.getOptionValueBoolean("guiInterface")
								&& l == bound.height - 1
								&& ( scroller == null || scroller.y
										+ scroller.height < bound.height )
								) {

							// The last row is filled half a cell plus 2 pixels deeper, 26 pixels
							// for charHeight 16, unless the scroller reaches the bottom.
							g.fillRect( c * CharView.charWidth + getInsets().left, l
									* CharView.charHeight + getInsets().top, addr * CharView.charWidth,
									CharView.charHeight + CharView.charHeight / 2 + 2 );
						}

						// Paint all other cells using this.
						else {
							g.fillRect( c * CharView.charWidth + getInsets().left, l
									* CharView.charHeight + getInsets().top, addr * CharView.charWidth,
									CharView.charHeight );
						}
					}
				}

				// set foreground color and draw the text
				if ( ( ( currAttr & 0x30 ) == 0 )
						&& ( ( currAttr & 0x100000 ) == 0 ) ) {

					// Text is drawn only when neither the hidden bits 0x30 nor 0x100000 are set.
					if ( fg == null )
						fg = getForeground();

					g.setColor( fg );
					g.setFont( CharView.normalFont );

					// reverse-video text in GUI mode
					if ( Globals.getOptionValueBoolean("guiInterface")
							&& ( ( currAttr & 0x80 ) != 0 )
							&& ( scroller == null || !scroller.contains( c, l ) ) ) {

						// skip leading spaces
						int cTmp;
						// Reverse-video text in GUI mode outside the scroller skips leading
						// blanks; a run continuing a reverse run to its left starts at its own
						// column, otherwise one column in.
						for ( cTmp = c; charArray[l][cTmp] == ' ' 
                            && cTmp -c < addr - 1; cTmp++ );

							if ( parent.fixedFont ) {
								g.setFont( CharView.normalFont );
							} else {
								Font font2 = parent.footerFont2;
								int fLen = ffm.bytesWidth( charArray[l], c, addr );
								if ( fLen > addr * CharView.charWidth)
									font2 = parent.footerFont2;
								g.setFont( font2 );  
							}

							// a run continuing a reverse run starts at its own
							// column, otherwise one column in
							if ( c != 0 && ( charAttributes[l][c - 1] & 0x80 ) != 0 ) {
								try {
									g.drawString( new String( charArray[l], cTmp,
											addr - (cTmp - c), unc ),
											c * CharView.charWidth + getInsets().left, ( l + 1 )
											* CharView.charHeight - parent.charDescent
											+ getInsets().top + vertAdj );
								} catch ( Exception e ) {
								}
							} else {
								try {
									g.drawString( new String( charArray[l], cTmp,
											addr - (cTmp - c), unc ),
											( c + 1 ) * CharView.charWidth + getInsets().left, ( l + 1 )
											* CharView.charHeight - parent.charDescent
											+ getInsets().top + vertAdj );
								} catch ( Exception e ) {
								}
							}

							g.setFont( parent.footerFont2 );
					}

					// GUI text outside fields; no justification in
					// print-on-screen mode

					else if ( Globals.getOptionValueBoolean("guiInterface") &&
							!printOnScreen &&
							( ( ilfEditor && ( l > bound.height - 3 ) ) ||
									! ilfEditor ) &&
									! ( ( currAttr & 0x1000 ) != 0 ) ) {

						// proportional font by default, the smaller one if
						// the text doesn't fit

						Font propFont = parent.footerFont;

						// Proportional footer font by default, footerFont2 when the text is wider
						// than its cells; fixed-font mode uses the cell font.
						if ( parent.fixedFont ) {
							propFont = CharView.normalFont;
						} else {
							int fLen = ffm.bytesWidth( charArray[l], c, addr );
							if ( fLen > addr * CharView.charWidth)
								propFont = parent.footerFont2;
						}

						g.setFont( propFont );

						// A full-width run whose text has about as many spaces
						// on its left as on its right is drawn centered; other
						// words are drawn at their own column.

						int offLeft = 0;      
						int offRight = 0;
						int pt = c;      

						// only split into words if more than one char in the run
						if (  addr > 1 ) {
							// Words are split at double blanks not preceded by a period, so "Mr.
							// Smith" stays one word while "Name  City" is two.
							while ( pt < c + addr ) {
								int cSave = pt;
								// skip spaces to the left of the next word
								while ( ( pt < c + addr ) 
										&& ( charArray[l][pt] == ' ' ) ) {
									pt++;      
									offLeft++;      
								}
								int cStart = pt;      
								if ( cStart >= c + addr )
									continue;      
								// find the end of the text: a space
								// followed by another space and not
								// preceded by a period
								while ( ( pt < c + addr 
										&& pt < bound.width 
										&& ! ( charArray[l][pt] == ' ' 
											&& pt + 1 < bound.width 
											&& charArray[l][pt+1] == ' ' 
											&& pt > 0 
											&& charArray[l][pt-1] != '.' ) ) )
									pt++;
								while ( ( pt < c + addr )
										&& ( charArray[l][pt] == ' ' ) ) {
									pt++;
									offRight++;
								} 
								int cEnd = pt - 1;  
								// difference between the left and right
								// space counts
								int lCdist = offLeft - offRight;
								// Only the first word of a full-width run starting at column 0,
								// with blanks on both sides differing by at most one, is centered,
								// and not in the image editor: 33 blanks left and 34 right give
								// lCdist -1.
								if ( ( cSave == 0 ) 
										&& ( addr == bound.width ) 
										&& ( lCdist < 2 )
										&& ( lCdist > -2 ) 
										&& ( offLeft > 0 ) 
										&& ( offRight > 0 )
										&& ( ! isImageEditor() ) ) {
									FontMetrics fm = getFontMetrics( propFont );      
									int dLen = fm.bytesWidth( charArray[l],
											cStart, cEnd - cStart - offRight );      
									// Centering uses the pixel width of the word in the
									// proportional font against the cell span of the run.
									int max = ( cEnd * CharView.charWidth) 
										- ( ( cStart - offLeft ) * CharView.charWidth );      
									try {
										g.drawString( new String( charArray[l],
												cStart, cEnd - cStart + 1, unc ),
												( max - dLen ) / 2 + getInsets().left,
												( l + 1 ) * CharView.charHeight
												- parent.charDescent
												+ getInsets().top + vertAdj );      
									} catch ( Exception e ) { };      
								} 
								else {
									// Other words are drawn at their own column.
									try {
										g.drawString( new String( charArray[l],
												cStart, cEnd - cStart + 1, unc ),
												cStart * CharView.charWidth 	+ getInsets().left,
												( l + 1 ) * CharView.charHeight
												- parent.charDescent
												+ getInsets().top + vertAdj );      
									} catch ( Exception e ) { };      
								}      
							}      
						} 
						else {
							// Single-cell runs are drawn directly at their column.
							try {
								g.drawString( new String( charArray[l], c, addr, unc), 
										c * CharView.charWidth + getInsets().left, 
										( l + 1 ) * CharView.charHeight - parent.charDescent 
										+ getInsets().top + vertAdj );
							} catch ( Exception e ) { };   
						}
						g.setFont( parent.footerFont2 );
					}
					// all other text is drawn as it comes

					else {
						// Remaining text, such as field cells, print-on-screen pages and the ILF
						// editor body, is drawn as one string at the run's column in the cell
						// font.
						try {
							g.drawString( new String( charArray[l], c, addr, unc), 
									c * CharView.charWidth + getInsets().left, 
									( l + 1 ) * CharView.charHeight - parent.charDescent
									+ getInsets().top + vertAdj);
						} catch ( Exception e ) { };
					}
				} // end fg prep check

				// draw a field box for field cells
				if ( ( charAttributes[l][c] & 0x1000 ) != 0
						&& ( ( currAttr & 0x100000 ) == 0 )
						&& ( ( charAttributes[l][c] & 0xf000000000000000L ) == 0 ) ) {
					// Cells with bit 0x1000 but no top-nibble mark get their frame here;
					// registered fields without widgets are framed after the loop.
					drawField( g, c, l, addr, 1 );
				}

				// underline, except right above the scroller
				if ( ( currAttr & 0x100 ) != 0
						&& ( scroller == null
						|| ! ( l + 1 == scroller.y && c >= scroller.x 
								&& c <= scroller.x + scroller.width ) ) ) {
					// Underline at half the descent above the cell bottom, skipped on the row
					// directly above the scroller within its columns.
					g.drawLine( c * CharView.charWidth + getInsets().left, ( l + 1 ) * CharView.charHeight
							- parent.charDescent / 2 + getInsets().top + vertAdj,
							( c * CharView.charWidth + ( addr * CharView.charWidth ) - 1 )
							+ getInsets().left, ( l + 1 ) * CharView.charHeight
							- parent.charDescent / 2 + getInsets().top + vertAdj );
				}

				if ( ( currAttr & 0x80 ) != 0 ) {
					g.setColor( fg );
				}

				// The footer font is restored after each run.
				g.setFont( parent.footerFont2 ); 

			}  // End column loop
		} // End row loop

		if ( ! Globals.getOptionValueBoolean("guiInterface") ) {
			// Without GUI the panel gets the plain black border.
			drawBorder( g );
		}

		// paint fields that have no GUI component
		for ( int elem = 0; elem < fields.size(); elem++ ) {
			// Registered fields without widgets are framed after the text.
			try {
				MFld field = ( MFld ) fields.elementAt( elem );	
				if (field.getGuiField() == null  ) { 
					this.drawField( g, field );
				}
			} catch ( ArrayIndexOutOfBoundsException e ) {
				System.err.println( "exception thrown" );
			}
		} // end GUI field loop

		// Separator bars found by updater.
		for ( int elem = 0; elem < seps.size(); elem++ ) {
			try {
				Rectangle sep = ( Rectangle ) seps.elementAt( elem );
				this.drawSep( g, sep.x, sep.y, sep.width, sep.height );
			} catch ( ArrayIndexOutOfBoundsException e ) {}
		} // end GUI separator loop

		// scroller rules (or none)
		if ( scroller != null ) {
			// Scroller frame, or in the image editor vertical separators from row 0 marks down the
			// full height.
			drawScroller( g, scroller.x, scroller.y, scroller.width,
					scroller.height );
		} else if ( imageEditor ) {
			drawVerticalSeparators( g, 0, 0, bound.width, 0, getPreferredSize().height, 0, 0 );
		} 

		if ( ! imageEditor ) {
			// cursorInitVis is set first so drawCursor draws on this call; the image editor gets
			// no cursor and leaves the flag clear.
			cursorInitVis = true;
			drawCursor( g, false );
		} else {
			cursorInitVis = false;
		}

		g.setColor( getBackground() );
		// Focus requests through drawCursor happen only on the paint after updater or
		// drawCursorAndFocus set the flag.
		setWdgtFocus = false;

	}
	 //--------------------end class SortComp--------------------
	 private void drawGrid(Graphics g)
	 {
			  int                 gridRow;
			  int                 gridCol;
			  // Cell grid lines, then in printer aspect an inch grid whose step is the per-inch
			  // value times the cell size: 6 rows per inch at charHeight 16 draws a line every 96
			  // pixels.
			  g.setColor(parent.xlateColor(Globals.getOptionValueString("editorCellGridColor")));
			  for (gridRow = 0; gridRow <= bound.height; gridRow++)
			  {
				   g.drawLine(getInsets().left,
						 (getInsets().top + (gridRow * CharView.charHeight)),
						 (getInsets().left + (bound.width * CharView.charWidth)),
						 (getInsets().top + (gridRow * CharView.charHeight)));
			  }
			  for (gridCol = 0; gridCol <= bound.width; gridCol++)
			  {
				   g.drawLine((getInsets().left + (gridCol * CharView.charWidth)),
						 getInsets().top,
						 (getInsets().left + (gridCol * CharView.charWidth)),
						 (getInsets().top + (bound.height * CharView.charHeight)));
			  }
			  if (isPrinterAspect())
			  {
				   g.setColor(parent.xlateColor(Globals.getOptionValueString("editorInchGridColor")));
				   int startRow = getInsets().top;
				   int startCol = getInsets().left;
				   int maxRow = startRow + bound.height*CharView.charHeight;
				   int maxCol = startCol + bound.width*CharView.charWidth;
				   int stepRow = (int)(getPrintRows()*CharView.charHeight);
				   int stepCol = (int)(getPrintCols()*CharView.charWidth);
				   for(gridRow=startRow; gridRow <= maxRow; gridRow += stepRow)
				   {
				   		g.drawLine(startCol-4,gridRow,maxCol+4,gridRow);
				   }
				   for(gridCol=startCol; gridCol <= maxCol; gridCol += stepCol)
				   {
						g.drawLine(gridCol,startRow-4,gridCol,maxRow+4);
				   }
			  }
	 }
	 private int parse_but_len(int row, int col)
	 {
			  // Returns the number of cells from the start of an option, its number or keyword
			  // before the ')', to the end of its label where two blanks follow; 0 when the cell
			  // is not a ')', the option is not preceded by a blank, or nothing follows. "1) Save"
			  // at column 0 gives 7.
			  int                 begCol = 0;
			  int                 colSave = col;
			  if (row >= bound.height)
			  {
				   return 0;
			  }
			  if (col >= (bound.width - 2))
			  {
				   return 0;
			  }
			  if (charArray[row][col] != ')')
			  {
				   return 0;
			  }
			  if ((col > 4) && new String(charArray[row],
						col - 5, 5).startsWith("ENTER"))
			  {
				   begCol = (col - 5);
				   col    = (col - 5);
			  }
			  if ((col > 5) && new String(charArray[row],
						col - 6, 6).startsWith("CANCEL"))
			  {
				   begCol = (col - 6);
				   col    = (col - 6);
			  }
			  else if ((col > 5) && new String(charArray[row],
						col - 6, 6).startsWith("RETURN"))
			  {
				   begCol = (col - 6);
				   col    = (col - 6);
			  }
			  else if ((col > 2) && new String(charArray[row],
						col - 3, 3).startsWith("END"))
			  {
				   begCol = (col - 3);
				   col    = (col - 3);
			  }
			  else if ((col > 3) && new String(charArray[row],
						col - 4, 4).startsWith("SCAN"))
			  {
				   begCol = (col - 4);
				   col    = (col - 4);
			  }
			  else if ((col > 0) && Character.isDigit((char)charArray[row][col - 1]) &&
						(charArray[row][col + 1] == ' '))
			  {
				   // A digit before ')' followed by a blank starts the option there; a second
				   // digit or a blank before it moves the start one more cell left.
				   begCol = (col - 1);                  // index for digit
				   col--;
				   if (col > 1 &&
						(Character.isDigit((char)charArray[row][col - 1]) ||
						(charArray[row][col - 1] == ' ')))
				   {
						begCol--;
						col--;
				   }
			  }
			  // The option must start the row or follow a blank.
			  if ((col > 0) && (charArray[row][col - 1] != ' '))
			  {
				   return 0;
			  }
			  // From the ')' it skips blanks, returning 0 if it runs into the last column, then
			  // runs on to the first double blank.
			  col = colSave;
			  do
			  {
				   col++;
			  } while ((col < (bound.width - 1)) && (charArray[row][col] == ' '));
			  if (col == (bound.width - 1))
			  {
				   return 0;
			  }
			  do
			  {
				   col++;
			  } while ((col < (bound.width - 1)) &&
						((charArray[row][col] != ' ') || (charArray[row][col + 1] != ' ')));
			  return col - begCol;
	 }
	 /*
	 * Swaps in the newly built buttons and pictures, adds the queued widgets
	 * in layer order and sets the initial focus of the focus box.
	 */
	 public void postUpdater()
	 {
			  // Option patterns on the grid become buttons before the lists are swapped, so their
			  // buttons join this update.
			  if (Globals.getOptionValueBoolean("guiInterface"))
			  {
				   genButtons();
			  }
			  	if(tempBtn != null)
			  	{
				  int i;
				  // Old icon buttons are removed and MenuButtons released, then tempBtn becomes
				  // the new list and is set to null, so the next updater has to allocate again.
				  for (i = iconButtons.size()-1; i >= 0; i--)
				  {
					   AppxControl tmpBtn = (AppxControl)iconButtons.elementAt(i);
					   remove((Component)tmpBtn);
					   iconButtons.removeElementAt(i);
					   if(tmpBtn instanceof MenuButton)
						   releaseButton((MenuButton)tmpBtn);
				  }
				  iconButtons = tempBtn;
				  tempBtn = null;
			  	}
			  	// Old picture panels are hidden and removed; reused ones were already moved into
			  	// tempPic by addField.
			  	if(tempPic != null)
			  	{
				  int i;
				  for (i = pictures.size()-1; i >= 0; i--)
				  {
					   ImgPanel tmpImg = (ImgPanel)pictures.elementAt(i);
					   tmpImg.setVisible(false);
					   cPane.remove(tmpImg);
					   pictures.removeElementAt(i);
				  }
				  pictures = tempPic;
				  tempPic = null;
			  	}
			  // Each pass adds the first queued component whose layer is at most currLevel; a pass
			  // that adds nothing raises currLevel to the smallest larger layer seen. Layers 1, 3,
			  // 1 are added as the first 1, the second 1, then 3.
			  if(sortWdgts.size() > 0)
			  {
				  	int currLevel = 0;
				  	int nextLevel = 99999;
				  	boolean added = false;
					while(sortWdgts.size() > 0)
					{
						Enumeration wdgts = sortWdgts.elements();
						added = false;
						while(wdgts.hasMoreElements())
						{
							SortComp sc = (SortComp)wdgts.nextElement();
							if(sc.getLayer() <= currLevel)
							{
								cPane.add(sc.getComponent());
								sortWdgts.removeElement(sc);
								added = true;
								break;
							}
							else
							if(sc.getLayer() < nextLevel)
							{
								nextLevel = sc.getLayer();
							}
						}
						if(!added)
						{
							currLevel = nextLevel;
							nextLevel = 99999;
						}
					}
			  }
			  // Focus box only: default focus falls back to the first enabled field, the default
			  // button to the title bar's enabled OK button when none is set or it belongs to
			  // another display, and the editors get no default button.
			  if (isFocusBox)
			  {
				   if (defaultFocus == null &&
								firstField != null && firstField.getGuiField() != null)
				   {
						defaultFocus = (AppxControl)firstField.getGuiField();
				   }
				   if (defaultButton == null || (defaultButton instanceof MenuButton &&
							 ((MenuButton)defaultButton).parent != this))
				   {
						JButton         okB = titlebar.getOkButton();
						if (okB != null && okB.isEnabled())
						{
							 defaultButton = okB;
						}
				   }
				   if(isImageEditor() || isIlfEditor())
					   	defaultButton = null;
				   if (defaultButton != null)
				   {
						parent.setDefaultButton(defaultButton);
				   }
				   // The default control gets the focus only if visible, displayable, focusable,
				   // enabled and a field item; otherwise the focus catcher is enabled and focused.
				   if (defaultFocus != null && defaultFocus.isVisible() &&
							 defaultFocus instanceof AppxControlItem &&
							 defaultFocus instanceof JComponent &&
							 ((JComponent)defaultFocus).isDisplayable() &&
							 ((JComponent)defaultFocus).isFocusable() &&
							 ((JComponent)defaultFocus).isEnabled())
				   {
						catchFocus.setEnabled(false);
						FocusManager fmgr = FocusManager.getCurrentManager();
						// With the custom focus manager, waitForComponent is called with the
						// control before the focus request.
						if(fmgr instanceof AppxFocusManager)
						{
							if(Globals.getOptionValueBoolean("showTypeaheadLog"))
							{
								AppxDebug.log("Display.postUpdater() WaitForComponent() called");
							}
							((AppxFocusManager)fmgr).waitForComponent((Component)defaultFocus);
						}
						defaultFocus.requestFocus();
						parent.currentComponent = (Component)defaultFocus;
				   }
				   else
				   {
						catchFocus.setEnabled(true);
						catchFocus.requestFocus();
						parent.currentComponent = catchFocus;
				   }
			  }
			  else
			  {
				   catchFocus.setEnabled(false);
			  }
			  // Without a text heading but with separator flags, widgets lying in the one or two
			  // rows above the scroller set headingDepth to 1 or 2.
			  if (scroller != null && headingDepth == 0 && scrollerSeps)
			  {
				   if (scroller.y > 0)
				   {
						Vector                objs;
						int                   yRoot = (((scroller.y) * CharView.charHeight) + (getInsets().top));
						int                   xRoot = (((scroller.x) * CharView.charWidth) + (getInsets().left));
						Rectangle     newRect;
						newRect = new Rectangle(xRoot, yRoot - CharView.charHeight,
									 (scroller.width * CharView.charWidth), (1 * CharView.charHeight));
						objs = getSelectableObjects(newRect, false);
						if (objs.size() > 0)
						{
							 headingDepth = 1;
							 if (scroller.y > 1)
							 {
								  newRect.y -= CharView.charHeight;
								  objs = getSelectableObjects(newRect, false);
								  if (objs.size() > 0)
								  {
									   headingDepth = 2;
								  }
							 }
						}
				   }
			  }
			  if (isFocusBox)
			  {
				  	 AppxDebug.log(AppxDebug.TYPE_TOPBOX_TITLE, "Display.postUpdater(focusBox) Title="+titlebar.getText());
			  }
			  if(Globals.getOptionValueBoolean("showTypeaheadLog"))
				   AppxDebug.log("Display.postUpdater() Done!");
	 }
	 /**
	  * The row is clamped up to bound.height; the column is not checked, and an out-of-range
	  * column is printed with a stack dump instead of thrown.
	  */
	 public void putChar(int c, int l, byte ch)
	 {
				try
				{
			  		charArray[checkBounds(l, 0, bound.height)][c] = ch;
				}
				catch(Exception e)
				{
					System.err.println("Display.putChar(c="+c+", l="+l+", ch="+ch+", bounds="+getCellBounds()+") Exception="+e);
					Thread.dumpStack();
				}
	 }
	 /**
	  * Column to 0..width-1, row to 0..height.
	  */
	 public void putCursor(int c, int l)
	 {
				  c = adjBounds(c, 0, bound.width-1);
				  l = adjBounds(l, 0, bound.height);
				  cursorX = c;
				  cursorY = l;
	 }
	 public void putCursor(boolean visible)
	 {
			  cursor = visible;
	 }
	 /**
	  * Copies len bytes and attributes from offset into row l, lowered to bound.height when
	  * larger; columns are not checked.
	  */
	 public void putString(int c, int l, byte[] s, int offset, int len, long a[])
	 {
			  if (l > bound.height)
					l = bound.height;
			  System.arraycopy(s, offset, charArray[l], c, len);
			  System.arraycopy(a, offset, charAttributes[l], c, len);
	 }
	 /**
	  * Repaints the pixel area of a cell rectangle, one pixel wider on the left and right: x 10,
	  * width 5, charWidth 8 and left inset 8 give x 87 and width 42.
	  */
	 public void redraw(int x, int y, int width, int height)
	 {
			  repaint(0L,
				   (x * CharView.charWidth) + (getInsets().left) - 1,
				   ((y) * CharView.charHeight) + (getInsets().top),
				   (width * CharView.charWidth) + 2,
				   (height) * CharView.charHeight);
	 }
	 public void redraw()
	 {
			  repaint();
	 }
	 public void refresh()
	 {
			  parent.refresh();
	 }
	 /**
	  * MenuButtons drop the parent's listeners before cached controls go back to the parent cache.
	  */
	 private void releaseButton(AppxControl btn)
	 {
	 	if(btn instanceof MenuButton)
	 	{
	 		MenuButton mb = (MenuButton)btn;

	 		mb.removeActionListener(parent);
	 		mb.removeKeyListener(parent);

	 	}

	 	if(btn instanceof AppxControlCache)
	 	{
	 	 	parent.freeWidget((AppxControlCache)btn);
	 	}
	 }
	 private void removeButtons()
	 {
	 	int i;
		for (i = iconButtons.size()-1; i >= 0; i--)
		{
		  AppxControl tmpBtn = (AppxControl)iconButtons.elementAt(i);
		  remove((Component)tmpBtn);
		  iconButtons.removeElementAt(i);
		  releaseButton(tmpBtn);
		}

	 }
	 /**
	  * Both repaint overrides do nothing while the screen is locked, and requests made then are
	  * not kept.
	  */
	 public void repaint(int x, int y, int width, int height)
	 {
			  if (!screenLocked)
			  {
				   super.repaint(x, y, width, height);
			  }
	 }
	 public void repaint()
	 {
			  if (!screenLocked)
			  {
				   super.repaint();
			  }
	 }

	 public boolean scrollerContains(int x, int y)
	 {
			  if (scroller == null)
			  {
				   return false;
			  }
			  return scroller.contains(x, y);
	 }
	 /**
	  * Only the title bar takes this color; the panel's own background changes through
	  * setWallpaperBackground.
	  */
	 public void setBackground(Color c)
	 {
			  if (titlebar != null)
			  {
				   titlebar.setBackground(c);
			  }
	 }
	 public void setBorder(Border b)
	 {
			  super.setBorder(b);
	 }
	 /**
	  * Width and height arguments are ignored; the size comes from the grid plus insets.
	  */
	 public void setBounds(int x, int y, int w, int h)
	 {
			  super.setBounds(x, y, getInsets().left + getSize().width + getInsets().right,
						 getInsets().top + getSize().height + getInsets().bottom);
	 }
	 public void setBoxId(short id)
	 {
			  boxId = id;
	 }
	 /**
	  * Changes the cell bounds only; charArray and charAttributes keep the size allocated in the
	  * constructor.
	  */
	 public void setCellBounds(int x, int y, int width, int height)
	 {
			  bound.x = x;
			  bound.y = y;
			  bound.width = width;
			  bound.height = height;
	 }
	 public void setRootCellBounds(int x, int y, int width, int height)
	 {
			  rootBound.x = x;
			  rootBound.y = y;
			  rootBound.width = width;
			  rootBound.height = height;
	 }
	 public void setCellSize(int width, int height)
	 {
			  bound.width = width;
			  bound.height = height;
	 }
	 public void setCellLocation(int x, int y)
	 {
			  bound.x = x;
			  bound.y = y;
	 }
	 public void setCellBounds(Rectangle rect)
	 {
			  setCellBounds(rect.x, rect.y, rect.width, rect.height);
	 }
	 public void setCloseable(boolean b)
	 {
			  if (titlebar != null)
			  {
				   titlebar.setCloseable(b);
			  }
	 }
	 public void setFocusBox()
	 {
			  isFocusBox = true;
	 }
	 /**
	  * The font goes to the title bar; setTextFont sets the panel's own font.
	  */
	 public void setFont(Font f)
	 {
			  if (titlebar != null)
			  {
				   titlebar.setFont(f);
			  }
	 }
	 public void setFontSize(int s)
	 {
	 }
	 public void setForeground(Color c)
	 {
			  if (titlebar != null)
			  {
				   titlebar.setForeground(c);
			  }
	 }
	 public void setFrameWidget(MWidget widget)
	 {
			  frameWidget = widget;
	 }
	 public void setHelpable(boolean b)
	 {
			  if (titlebar != null)
			  {
				   titlebar.setHelpable(b);
			  }
	 }
	 public void setHorizontalAlignment(int a)
	 {
			  if (titlebar != null)
			  {
				   titlebar.setHorizontalAlignment(a);
			  }
	 }
	 public void setHorizontalTextPosition(int a)
	 {
			  if (titlebar != null)
			  {
				   titlebar.setHorizontalTextPosition(a);
			  }
	 }
	 public void setIcon(Icon icon)
	 {
			  titlebar.setIcon(icon);
	 }
	 /**
	  * After storing the flag, a box that is then in printer aspect, which needs imageEditor, gets
	  * a white wallpaper background.
	  */
	 public void setImageEditor(boolean b)
	 {
		 imageEditor = b;
		 	 				boolean imageEdit = false;
					 if (imageEdit)
					 {
							   processType = Document.PROCESS_TYPE_NULL;
							   frameClass = Document.FRAME_CLASS_NULL;
					 }
					 else if (isPrinterAspect())
					 {
							   setWallpaperBackground(Color.white);
					 }
	 }
	 public void setOKable(boolean b)
	 {
			  if (titlebar != null)
			  {
				   titlebar.setOKable(b);
			  }
	 }
	 public void setScrollActive(Rectangle active)
	 {
			  activeRegion = active;
	 }
	 /**
	  * Only the control chosen by useScrollNavBar changes, and only when it is active.
	  */
	 public void setScrollbarVisible(boolean b)
	 {
	 	if(Globals.getOptionValueBoolean("useScrollNavBar"))
	 	{
			if (scrollN != null && scrollN.isActive())
			{
		 	 	scrollN.setVisible(b);
			}
	 	}
	 	else
	 	{
			if (scrollB != null && scrollB.isActive())
			{
			  	scrollB.setVisible(b);
			}
	 	}
	 }
	 /**
	  * Sets the scroller from screen cells: moved into box cells, clamped, and dropped when
	  * narrower than 3 cells or starting on row 0, leaving no row for a heading. With bound
	  * (0,0,80,24), (5,4,70,30) becomes (5,4,70,20). Regions from the box are registered in the
	  * same cells, and one flagged SCROLL_ACT becomes active.
	  */
	 public void setScroller(Rectangle scroll, MBox box)
	 {
			  Rectangle   sc;
			  regionFudged = false;
			  activeRegion = null;
			  scrollReg.removeAllElements();
			  if (!Globals.getOptionValueBoolean("guiInterface"))
			  {
				   scroller = null;
				   return;
			  }
			  sc = null;
			  if (scroll != null)
			  {
				   sc = new Rectangle(scroll.x, scroll.y, scroll.width, scroll.height);
				   sc.x -= bound.x;
				   sc.y -= bound.y;
				   if (sc.x < 0)
				   {
						sc.x = 0;
				   }
				   if (sc.y < 0)
				   {
						sc.y = 0;
				   }
				   if ((sc.x + sc.width) > bound.width)
				   {
						sc.width = (bound.width - sc.x);
				   }
				   if ((sc.y + sc.height) > bound.height)
				   {
						sc.height = (bound.height - sc.y);
				   }
				   if ((sc.width < 3) || (sc.y < 1))
				   {
						sc = null;
				   }
			  }
			  scroller = sc;
			  if (box != null && box.regions != null)
			  {
				   Enumeration    regions = box.regions.elements();
				   while (regions.hasMoreElements())
				   {
						MBox           regBox = (MBox)regions.nextElement();
						// Region corners are inclusive: begin column 5 and end column 9 give width
						// 5.
						Rectangle      currRect = new Rectangle(
									 regBox.begin.column - bound.x,
									 regBox.begin.row - bound.y,
									 regBox.end.column - regBox.begin.column + 1,
									 regBox.end.row - regBox.begin.row + 1);
						addScrollingRegion(currRect);
						// active scroller region flag
						if((regBox.mask & MBox.SCROLL_ACT) == MBox.SCROLL_ACT)
							setScrollActive(currRect);
				   }
			  }
	 }
	 /**
	  * Changes the cell size only, not the pixel size or the grid arrays.
	  */
	 public void setSize(int width, int height)
	 {
			  bound.width = width;
			  bound.height = height;
	 }
	 public void setTextFont(Font f)
	 {
			  super.setFont(f);
	 }
	 public void setText(String text)
	 {
			  titlebar.setText(text);
	 }
	 public void setTileImage(Image img, boolean custom)
	 {
			  tileImage = img;
			  customTileSet = custom;
	 }
	 public void setTilingMode(int mode)
	 {
			  tilingMode = mode;
	 }
	 /**
	  * With useMainTitlebar the main box copies its title and icon to the main window instead of
	  * showing its own title bar.
	  */
	 public void setTitleVisible(boolean v)
	 {
			  if (titlebar != null)
			  {
				   if (Globals.getOptionValueBoolean("useMainTitlebar") && isMainBox)
				   {
						CharView.view.setTitle(titlebar.getText());
						CharView.view.setIconImage(AppxToolkit.iconToImage(titlebar.getIcon()));
				   }
				   else
				   {
						titlebar.setVisible(v);
				   }
			  }
	 }
	 public void setTopBox()
	 {
			  isTopBox = true;
	 }
	 public void setVerticalAlignment(int a)
	 {
			  if (titlebar != null)
			  {
				   titlebar.setVerticalAlignment(a);
			  }
	 }
	 public void setVerticalTextPosition(int a)
	 {
			  if (titlebar != null)
			  {
				   titlebar.setVerticalTextPosition(a);
			  }
	 }
	
    /**
     Set a color for the same purpose as {@code setTileImage(Image, boolean)}.
     */
    public void setWallpaperBackground(Color c){
        // Marks the color as set, which stops the wallpaper image from being drawn unless it is a
        // custom one.
        super.setBackground(c);
        wpColorSet = true;
    }

    public void setWallpaperImage(Image img){
        setTileImage(img, true);
    }

	/**
	 * Handles a dropped string at a pixel point: in the ILF editor the statement verb of the
	 * target row chooses which columns receive app, file and field and where the cursor goes; in
	 * the image editor the app code and the text from index 13 become a new image item. In every
	 * case the focus then goes to the focus catcher.
	 */
	public void stringDrop(Point loc, String drop){

		// The row index is two less than the pixel position gives.
		int cellR = (loc.y - getInsets().top) / CharView.charHeight -2;
		int cellC = (loc.x - getInsets().left) / CharView.charWidth;

		int dropCol = cellC;

		// Parts past the end of a short drop string stay null.
		char type = drop.charAt(1);
		String app = null;
		String file = null;
		String field = null;
		String desc = null;
		
		// drop layout: [1] type, [2,5) app, [5,13) file, [13,35) field, rest description
		try{
			app = drop.substring(2,5);
			file = drop.substring(5,13);
			field = drop.substring(13,35);
			desc = drop.substring(35);
		}
		catch(Exception e){}

		if(ilfEditor){

			String ilfVerb = new String(charArray[cellR], 6, 8).trim();
			IlfStatement stmt = new IlfStatement(ilfVerb);

			int opCode = stmt.getOpCode();
			boolean isSpecialField = false;

			// A special field: type 4, app 0LA, a blank file and a field shorter than 3 characters
			// after trimming.
			if((type == '4') && app.equals("0LA") && 
											file.trim().length() == 0 &&
											field.trim().length() < 3){
				isSpecialField = true;
			}

			// The opcode of the row's verb selects the layout; other opcodes change nothing apart
			// from the redraw.
			switch(opCode){

				// Plain text is inserted at the drop column, followed by a blank.
				case 0:
				case 1:
				case 37:
				case 42:
				case 54:
					cellC += parent.putString(cellC, cellR, 
											convertDropToPlainText(drop) + " ");
					parent.putCursor(cellC, cellR);
					break;

				// Only an app drop (type 2) is written, at column 15.
				case 2:
				case 40:
				case 44:
				case 53:
				case 58:
				case 76:
				case 87:
				case 88:
				case 89:
				case 90:
				case 91:
					if(type == '2'){
						cellC = 15;
						parent.putString(cellC, cellR, app);
						cellC = cellC + 4;
						parent.putCursor(cellC, cellR);
					}
					break;

				// Dropped right of column 46 the slot starts at 49, else at 15; after a field drop
				// the cursor goes to the first blank of columns 15, 19, 46 and 49, else 53.
				case 3:
				case 4:
				case 20:
				case 23:
				case 24:
				case 38:
				case 52:
				case 71:
				case 72:
				case 78:
					if(cellC > 46){
						cellC = 49;
					}
					else{
						cellC = 15;
					}

					cellC = dropAppFieldOcc(dropCol, cellC, cellR,
											type, app, file, field,
											isSpecialField);

					// move cursor to the first blank column
					if(type == '4'){
						if(charArray[cellR][15] == (byte)' '){
							cellC = 15;
						}
						else if(charArray[cellR][19] == (byte)' '){
							cellC = 19;
						}
						else if(charArray[cellR][46] == (byte)' '){
							cellC = 46;
						}
						else if(charArray[cellR][49] == (byte)' '){
							cellC = 49;
						}
						else{
							cellC = 53;
						}
						parent.putCursor(cellC, cellR);
					}
					break;

				// The 3 cells at column 63 are blanked; a special field dropped right of 46 goes
				// there, anything else into the slot at 15.
				case 5:
				case 9:
				case 10:
				case 11:
				case 25:
				case 27:
				case 28:
				case 41:
				case 46:
				case 48:
				case 49:
				case 50:
				case 56:
				case 81:
				case 82:
				case 92:
				case 93:
				case 94:
				case 95:
					parent.putCharRepeat(63, cellR, (byte)' ', 3);
					if((cellC > 46) && isSpecialField){
						cellC = 63;
						parent.putString(cellC, cellR, field);
						parent.putCursor(cellC, cellR);
					}
					else{
						cellC = 15;
						cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
					}
					break;

				// Unless special, "IN" goes to column 28 when it is blank and the app and file to
				// 15; fields go to the slot at 31.
				case 6:
				case 30:
					if((charArray[cellR][28] == (byte)' ')
										&& !isSpecialField){
						parent.putString(28, cellR, "IN");
					}

					if(!isSpecialField){
						cellC = 15;
						cellC = dropAppFile(dropCol, cellC, cellR, type, app, file);
					}

					if(type == '2'){
						dropAppFieldOcc(dropCol, 31, cellR, type, app, file, field, isSpecialField);
					}
					else if((type == '3') || (type == '4')){
						cellC = 31;
						cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
						if(type == '4'){
							cellC = 28;
						}
					}

					parent.putCursor(cellC, cellR);
					break;

				// Special fields go to one of four slots (15, 20, 27, 37) by drop column, and the
				// cursor moves to the next slot.
				case 7:
					if(isSpecialField){
						if(cellC < 19){
							cellC = 15;
						}
						else if(cellC < 25){
							cellC = 20;
						}
						else if(cellC < 33){
							cellC = 27;
						}
						else{
							cellC = 37;
						}

						parent.putString(cellC, cellR, field);

						if(cellC < 20){
							cellC = 20;
						}
						else if(cellC < 27){
							cellC = 27;
						}
						else{
							cellC = 37;
						}
						parent.putCursor(cellC, cellR);
					}
					break;

				// App and file at 15; a file or field drop also goes into the 22-cell slot at 57.
				case 8:
				case 59:
				case 60:
					cellC = 15;
					cellC = dropAppFile(dropCol, cellC, cellR, type, 
																app, file);
					if(type == '3'){
						cellC = 57;
						parent.putCharRepeat(cellC, cellR, (byte)' ', 22);
						cellC += parent.putString(cellC, cellR, file);
						cellC++;
					}
					else if(type == '4'){
						cellC = 57;
						parent.putCharRepeat(cellC, cellR, (byte)' ', 22);
						parent.putString(cellC, cellR, field);
						cellC = 34;
					}
					parent.putCursor(cellC, cellR);
					break;

				case 12:
					if(isSpecialField){
						if(cellC < 19){
							cellC = 15;
							parent.putString(cellC, cellR, field);
							cellC = 20;
						}
						else{
							cellC += parent.putString(cellC, cellR, field);
						}
						parent.putCursor(cellC, cellR);
					}
					break;

				case 13:
					cellC = 15;
					dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
					cellC = 56;
					parent.putCursor(cellC, cellR);
					break;

				case 14:
				case 34:
				case 45:
				case 83:
				case 104:
					// Type 4 fields of app 0LA starting with "TEMP " go to column 15; other drops
					// insert plain text.
					if((type == '4') && app.equals("0LA")
										&& field.startsWith("TEMP ")){
						cellC = 15;
						parent.putString(cellC, cellR, field);
					}
					else{
						cellC += parent.putString(cellC, cellR, 
									convertDropToPlainText(drop));
						cellC++;
					}
					parent.putCursor(cellC, cellR);

					break;

				case 15:
					cellC = 15;
					cellC = dropAppFile(dropCol, cellC, cellR, type, 
																app, file);
					if((type == '3') || (type == '4')){
						cellC = 44;
					}
					parent.putCursor(cellC, cellR);
					break;

				case 16:
				case 18:
				case 66:
				case 69:
				case 74:
					if(cellC > 46){
						cellC = 49;
					}
					else{
						cellC = 15;
					}

					cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);

					if((type == '4') && (cellC < 46)){
						cellC = 49;
						parent.putCursor(cellC, cellR);
					}
					break;

				case 21:
				case 36:
					parent.putCharRepeat(63, cellR, (byte)' ', 3);
					cellC = 15;
					cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, "", "", isSpecialField);
					break;

				case 22:
				case 51:
					cellC = 15;
					cellC = dropAppFile(dropCol, cellC, cellR, type, 
																app, file);
					if((type == '3') || (type == '4')){
						cellC = 36;
					}
					parent.putCursor(cellC, cellR);
					break;

				case 26:
				case 33:
					cellC = 15;
					cellC = dropAppFile(dropCol, cellC, cellR, type, 
																app, file);
					parent.putCursor(cellC, cellR);
					break;

				case 31:
					if(isSpecialField){
						cellC = 15;
						parent.putString(cellC, cellR, field);
						parent.putCursor(cellC, cellR);
					}
					break;

				case 39:
				case 64:
				case 67:
				case 84:
					cellC = 15;
					cellC = dropAppFile(dropCol, cellC, cellR, type, 
																app, file);
					if((type == '3') || (type == '4')){
						cellC = 44;
					}
					parent.putCursor(cellC, cellR);
					break;

				case 55:
				case 61:
				case 62:
				case 75:
					cellC = 15;
					cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
					if(type == '4'){
						cellC = 46;
						parent.putCursor(cellC, cellR);
					}
					break;

				case 57:
					if(cellC > 46 && isSpecialField){
						if(cellC > 64){
							cellC = 70;
						}
						else if(cellC > 54){
							cellC = 58;
						}
						else{
							cellC = 49;
						}
						parent.putString(cellC, cellR, field);
						parent.putCursor(cellC, cellR);
					}
					else{
						cellC = 15;
						dropAppFieldOcc(dropCol, cellC, cellR, 
											type, app, file, field, 
											isSpecialField);
						cellC = 49;
					}
					parent.putCursor(cellC, cellR);
					break;

				case 63:
				case 70:
					cellC = 15;
					cellC = dropAppFieldOcc(dropCol, cellC, cellR, 
												type, app, file, 
												field, isSpecialField);
					break;

				case 65:
					cellC = 15;
					dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
					cellC = 64;
					parent.putCursor(cellC, cellR);
					break;

				case 68:
					cellC = 15;
					cellC = dropAppFile(dropCol, cellC, cellR, type, 
																app, file);
					if(type == '3'){
						cellC = 57;
						parent.putCharRepeat(cellC, cellR, (byte)' ', 22);
						cellC += parent.putString(cellC, cellR, file);
						cellC++;
					}
					else if(type == '4'){
						cellC = 57;
						parent.putCharRepeat(cellC, cellR, (byte)' ', 22);
						parent.putString(cellC, cellR, field);
					}
					parent.putCursor(cellC, cellR);
					break;

				// Type 4 fields of app 0LA starting with "TEMP " dropped left of 46 go at 15
				// without those 5 characters; special fields go to 24, 32 or 41 by drop column;
				// others to the slot at 49.
				case 73:
				{
					int newLoc = 0;
					if(cellC < 46 && (type == '4') && app.equals("0LA")
										&& field.startsWith("TEMP ")){
						cellC = 15;
						parent.putCharRepeat(cellC, cellR, (byte)' ', 5);
						parent.putString(cellC, cellR, 
											field.substring(5));
						newLoc = 24;
					}
					else if(isSpecialField && (cellC < 30)){
						cellC = 24;
						newLoc = 32;
					}
					else if(isSpecialField && (cellC < 38)){
						cellC = 32;
						newLoc = 36;
					}
					else if(isSpecialField && (cellC < 46)){
						cellC = 41;
						newLoc = 49;
					}
					else{
						cellC = 49;
						cellC = dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
						newLoc = cellC;
					}
					
					if(isSpecialField && cellC < 46){
						parent.putCharRepeat(cellC, cellR, (byte)' ', 3);
						parent.putString(cellC, cellR, field);
					}
					cellC = newLoc;
					parent.putCursor(cellC, cellR);
					break;
				}

				case 77:
					cellC = 49;
					cellC = dropAppFieldOcc(dropCol, cellC, cellR, 
												type, app, file, field, isSpecialField);
					break;

				case 96:
					cellC = 15;
					dropAppFieldOcc(dropCol, cellC, cellR, type, app, file, field, isSpecialField);
					cellC = 51;
					parent.putCursor(cellC, cellR);
					break;

				case 97:
					if(cellC > 46){
						cellC = 49;
						cellC = dropAppFile(dropCol, cellC, cellR, 
													type, app, file);
						// move cursor to the first blank column
						if(charArray[cellR][15] == (byte)' '){
							cellC = 15;
						}
						else if(charArray[cellR][19] == (byte)' '){
							cellC = 19;
						}
						else{
							cellC = 62;
						}
					}
					else{
						cellC = 15;
						cellC = dropAppFieldOcc(dropCol, cellC, cellR, 
												type, app, file, 
												field, isSpecialField);
					}
					parent.putCursor(cellC, cellR);
					break;

				case 98:
					if(cellC < 46){
						cellC = 15;
						cellC = dropAppFile(dropCol, cellC, cellR, 
													type, app, file);
						// move cursor to the first blank column
						if(charArray[cellR][28] == (byte)' '){
							cellC = 28;
						}
						else if(charArray[cellR][49] == (byte)' '){
							cellC = 49;
						}
						else{
							cellC = 53;
						}
					}
					else{
						cellC = 49;
						cellC = dropAppFieldOcc(dropCol, cellC, cellR, 
													type, app, file, 
													field, isSpecialField);
					}
					parent.putCursor(cellC, cellR);
					break;

				case 99:
					cellC = 15;
					cellC = dropAppFile(dropCol, cellC, cellR, type, 
																app, file);
					if((type == '3') || (type == '4')){
						cellC = 28;
					}
					parent.putCursor(cellC, cellR);
					break;

				case 100:
					if(cellC < 46){
						cellC = 15;
						cellC = dropAppFile(dropCol, cellC, cellR, 
													type, app, file);
						if((type != '3') && (type != '4')){
							cellC = 19;
						}
						else{
							cellC = 49;
						}
					}
					else{
						cellC = 49;
						cellC = dropAppFieldOcc(dropCol, cellC, cellR, 
													type, app, file, 
													field, isSpecialField);
					}
					parent.putCursor(cellC, cellR);
					break;

				case 101:
				case 102:
				case 103:
					if(cellC > 46){
						cellC = 49;
					}
					else{
						cellC = 15;
					}
					cellC = dropAppFile(dropCol, cellC, cellR, 
												type, app, file);
					if((type == '3' || type == '4') && (cellC < 46)){
						cellC = 49;
						parent.putCursor(cellC, cellR);
					}
					break;

				default:
					break;

			} // switch(opCode)
			// The whole panel is repainted after the grid change.
			redraw();
		}
		else if(isImageEditor()){
			parent.addImageItem(cellC, cellR, 
									new String(new StringBuffer(
												drop.substring(2,5))
									.append(drop.substring(13))
									.toString()));
		}
		parent.requestFocus();
		catchFocus.requestFocus();
	}


    /**
     * Does not repaint by itself; the next repaint request goes through.
     */
    public void unlockScreen(){
        screenLocked = false;
    }

	public void unsetFocusBox(){
		isFocusBox = false;
	}

	public void unsetTopBox(){
		isTopBox = false;
	}
	
	/**
	 * Rebuilds the screen layout from the character grid: borders, fields,
	 * separators, headings, scroller and title bar.
	 */
	public void updater() {

		int l, c = 0;
		int lSave = 0, offSSave = 0;
		// Separators and the ILF flag are recomputed from the grid on each update.
		seps.removeAllElements();
		ilfEditor = false;
		setTextFont(parent.footerFont);
		setWdgtFocus = true;
		// Raised bevel with a title, etched border otherwise; the main box using the main title
		// bar keeps its border.
		if (!isMainBox || !Globals.getOptionValueBoolean("useMainTitlebar")) {
			if (hasTitle())
				setBorder(BorderFactory.createRaisedBevelBorder());
			else
				setBorder(BorderFactory.createEtchedBorder(Color.white, Color.gray));
		}

		titlebar.setIcon(null);

		// Focus candidates are rebuilt by the addField calls that follow.
		firstField = null;
		defaultFocus = null;

		// Field widgets are hidden, removed and returned to the cache, from the last field back.
		if (fields != null) {
			for (int i = fields.size()-1; i >= 0; i--) {
				AppxControl gFld = (AppxControl) ((MFld) fields.elementAt(i)).getGuiField();

				if (gFld != null) {
					((JComponent)gFld).setVisible(false);
					cPane.remove((JComponent)gFld);
          if (gFld instanceof AppxControlCache)
            parent.freeWidget((AppxControlCache)gFld);
        }

				fields.removeElementAt(i);

			}
		}

		accelUsed = "";

		focusSet = false;

		// Fresh lists for addField and addTokenizedButton; postUpdater swaps them in.
		tempBtn = new Vector();
		tempPic = new Vector();
		fields.removeAllElements();

		// ILF detection when no database name is set: row 0 must end with ')' and the word before
		// the '(', with two blanks in between since c1 - c2 is 3, must be one of the process type
		// names.
		if (charArray[0][bound.width-1] == ')' && parent.dataBase.trim().length() == 0) { //  if and when there is no data basename set

			// Find the process type word before the '(' in the title row
			int c1, c2, c3;
			for (c1 = bound.width - 1; c1 >= 0 && charArray[0][c1] != '('; c1--) {}
			for (c2 = c1 - 1; c2 >= 0 && charArray[0][c2] == ' '; c2--) {}
			for (c3 = c2; c3 >= 0 && charArray[0][c3] != ' '; c3--) {}
			if (c1 - c2 == 3) {
				String procType = new String(charArray[0],c3 + 1, c2 - c3);
				if (procType.equals("Menu") || procType.equals("Job") || procType.equals("Input") ||
					procType.equals("Output")|| procType.equals("Update") || procType.equals("Query") ||
					procType.equals("Inquiry") || procType.equals("Status") ||
					procType.equals("Subroutine") || procType.equals("Action") ||
					procType.equals("File")){
					// Clears bit 0x100 on the second-to-last row.
					ilfEditor = true;
					// Clear the line attribute on the second-to-last row.
					for(int cc = 0; cc < bound.width; cc++)
						charAttributes[bound.height - 2][cc] = (charAttributes[bound.height - 2][cc] & ~0x100);
				}
			}
		}

		// Print-on-screen when row 0 reads " Page " from column 1, in GUI mode with more than 8
		// columns; the panel's print flag is then kept in step with the print choice.
		printOnScreen = false;
		if (Globals.getOptionValueBoolean("guiInterface") &&
              bound.width > 8 	&&
		       charArray[0][1] == ' ' 	&& 
		      (charArray[0][2] == 'P' 	|| 
			   charArray[0][2] == 'P') 	&& 
		       charArray[0][3] == 'a' 	&& 
		       charArray[0][4] == 'g' 	&& 
		       charArray[0][5] == 'e' 	&& 
		       charArray[0][6] == ' '){
			printOnScreen = true;
			// Keep the print flag in step with the print selection
			if(isPrintSelected()){
				if(posPanel != null && !posPanel.getPrintFlag())
					posPanel.setPrintFlag(true);
			}
			else{
				if(posPanel != null && posPanel.getPrintFlag())
					posPanel.setPrintFlag(false);
			}
		} 
		if(posPanel != null) {				
			if (printOnScreen) 
				posPanel.setVisible(true);
			else
				posPanel.setVisible(false);
		}

		// Old scan buttons are removed before new fields add their own.
		for (int i=scans.size(); i > 0; i--) {
			try {
				AppxButton oldScan = (AppxButton)scans.elementAt(i - 1);
				oldScan.setVisible(false);
				remove(oldScan);
				scans.removeElementAt(i - 1);
			} catch (Exception e) {
				System.err.println("scan remove failed " + i); // Just in case
			}
		}

		// Dots at columns 44 and 48 of row 0 also mean the ILF editor, with a scroller from row 1
		// to five rows above the bottom: 24 rows give a scroller 18 rows high.
		if (charArray[0].length > 48 && charArray[0][44] == '.' && charArray[0][48] == '.') {
			ilfEditor = true;
			setScroller(new Rectangle(0, 1, bound.width, bound.height - 6), null);
		}
		// Applies the scroller, updating the 0x10000 bits and the scroll control.
		updateScroller();

		headingDepth = 0;
		boolean uline = false; // used to tell if found underline
		if (Globals.getOptionValueBoolean("guiInterface")) {
			for (l = 0; l < bound.height; l++) {
				for (c = 0; c < bound.width; c++) {
					long currAttr = 0;
					int addr = 0; // Number of charaters that map to the same attributes.
					// Group characters by attribute, ignoring bits 0x0c and 0x100
					currAttr = (charAttributes[l][c] | 12 | 256);
					// Runs group cells equal apart from bits 0xc and 0x100, replacing control
					// bytes with spaces as paintComponent does.
					while ((c + addr) < bound.width &&
							(charAttributes[l][c + addr] | 12 | 256) == currAttr) {
						// Replace control characters with spaces
						if (charArray[l][c + addr] < 32 && charArray[l][c + addr] >= 0)
							charArray[l][c + addr] = 32;
						addr++;
					}
					// No separator detection on print-on-screen, ILF editor or printer aspect screens
					if(printOnScreen 	|| 
					   ilfEditor 	|| 
					   isPrinterAspect()) {
						// No separators or headings on print-on-screen, ILF editor or
						// printer-aspect screens; the run is skipped.
						c = c + addr -1; // Worst case the outer for loop will make c++ move one char forward.
						continue;
				 	}
						
					// A horizontal line is a "==" pair or cells with bit 0x100, on cells without
					// low bits, or on any cell in the image editor.
					for (int off = c ; off < c+addr-1 ; off++) {
						// check for a HORIZONTAL line, attribute of 256 or a ======= seperator
						if ((   (charArray[l][off] == '=' &&
							charArray[l][off+1] == '=')
							|| ((charAttributes[l][off] & 256) == 256)) &&
							 // Not vertical line drawn in prints style.
							 ((charAttributes[l][off] & 3) == 0 ||
							  (isImageEditor()) )) {
							boolean scrollerFound = true;
							int l2 = l - 1;
							// With the line attribute the heading is on the same row.
							if((charAttributes[l][off] & 256) == 256) {
								// With bit 0x100 the heading text is on the same row as the line;
								// with '=' it is on the row above.
								uline = true;
								l2++;
							}
							int offS = off; // Mark possible start of scroller horizontal line
							// off advances to the last cell of the line.
							while ( (off < c+addr-1) &&
								(charArray[l][off+1]=='=' ||
							    (charAttributes[l][off+1] & 256) == 256))
								off++;
							// An '=' line not directly above the scroller, the next row lacking
							// bit 0x10000, becomes a separator bar and does not count as a
							// scroller heading.
							if (!uline && (l == (bound.height - 1) ||
							    (charAttributes[l+1][offS] & 65536) == 0)) { // not above a scroller
								// Keep it as a separator line.
								if (Globals.getOptionValueBoolean("guiInterface") &&
									((charAttributes[l][c] & 3) != 3 ||
								    (isImageEditor()))) {
									seps.addElement(new Rectangle(offS,l,off-offS+1,1));
								}
								scrollerFound = false;
							}
							// '=' characters are blanked so only the bar or frame shows.
							if (Globals.getOptionValueBoolean("guiInterface") && !uline) {
								for (int i = off - offS; i >= 0; i--)
									// Clear the char otherwise it will display the char under it.
									charArray[l][offS + i] = 32;
							}
							// Text left of a line that starts at column 0 or after a blank is a
							// heading; its last character gets the separator mark 0x10000000, and
							// a scroller heading raises headingDepth to 1, or to 2 with text in
							// the row above.
							if (l > 0 && (offS == 0 || charArray[l2][offS - 1] == 32)) {
								// Text before the line is a heading
								lSave = l; offSSave = offS;
								String heading = new String(charArray[l2], c , offS-c);
								if (offS > 0 && heading.trim().length() > 0)
									try { // Mark the last heading character.
										charAttributes[l2][offS - 1] |= 0x10000000;
									} catch(Exception e) {
										System.err.println("Exception=" + e);
									}
								if (scrollerFound && headingDepth < 1)
									headingDepth = 1; // two levels of headings available
								if (l > 1 && charArray[l2-1][offS] != 32 && // two lines of heading
									(offS == 0 || charArray[l2-1][offS-1] == 32)) {
									// Mark the last character of the upper heading line.
									if (offS > 0) charAttributes[l2 - 1][offS - 1] |= 0x10000000;
									if (scrollerFound && headingDepth < 2) // two levels of headings available
										headingDepth = 2;
								}
							}
						}
					}
					c = c + addr - 1; // skip the rest of the run
				}
			}
			// Check for a second heading line above the scroller
			if (headingDepth == 1 && scroller != null) {
				// A single-level heading becomes two when the row two above the scroller
				// (underline style) or three above ('=' style) still has text.
				if (uline && scroller.y > 2 &&
						new String(charArray[scroller.y - 2], scroller.x, scroller.width).
							trim().length() > 0)
					headingDepth = 2;
				else if (!uline && scroller.y > 3 &&
						new String(charArray[scroller.y - 3], scroller.x, scroller.width).
							trim().length() > 0)
					headingDepth = 2;
			}

			// '=' headings move down one row onto the line row so they sit directly above the
			// scroller: with scroller.y 6 and depth 2, row 4 moves to 5, row 3 to 4, and row 3 is
			// cleared.
			if (!uline && scroller != null && headingDepth > 0) {
				for (c = scroller.width - 1; c >= 0; c--) {
					// put first level heading to line immediately above scroller
					charArray[scroller.y - 1][scroller.x + c] = charArray[scroller.y - 2][scroller.x + c];
					charAttributes[scroller.y - 1][scroller.x + c] = charAttributes[scroller.y - 2][scroller.x + c];
					if (headingDepth > 1) {
						// put second level heading to line two above scroller
						charArray[scroller.y - 2][scroller.x + c] = charArray[scroller.y - 3][scroller.x + c];
						charAttributes[scroller.y - 2][scroller.x + c] = charAttributes[scroller.y - 3][scroller.x + c];
						charArray[scroller.y - 3][scroller.x + c] = 32;
						charAttributes[scroller.y - 3][scroller.x + c] = 0;
					} else { // only one level of headings
						// erase original line
						charArray[scroller.y - 2][scroller.x + c] = 32;
						charAttributes[scroller.y - 2][scroller.x + c] = 0;
					}
				}
			}

			// Title row cells with attribute 0 at the right end take the first cell's attribute,
			// so the title's colors span the width.
			if (hasTitle() && charAttributes[0][bound.width - 1 ] == 0) {
				for (c = bound.width - 1 ; c >= 0; c--)
					if (charAttributes[0][c] == 0)
						charAttributes[0][c] = charAttributes[0][0];
					else
						break;
			}
			
			// Title bar colors follow look and focus state; the text is row 0 trimmed, in a bold
			// font two points smaller than the cell font, so 14 gives 12.
			if (Globals.getOptionValueBoolean("guiInterface") && hasTitle()) {		// set title
				if(AppxToolkit.isWebLook()) {
					titlebar.setBackground(parent.frameBgColor);
					titlebar.setForeground(parent.frameFgColor);
					titlebar.setButtonBorder(BorderFactory.createLineBorder(Color.gray,2));
					titlebar.setButtonBackground(parent.windowColor);
					setBorder(BorderFactory.createLineBorder(parent.frameBgColor,4));
				} else if (isFocusBox()) { // active
					titlebar.setBackground(parent.getColor("activeCaption"));
					titlebar.setForeground(parent.getColor("activeCaptionText"));
				} else { // inactive
					titlebar.setBackground(parent.getColor("inactiveCaption"));
					titlebar.setForeground(parent.getColor("inactiveCaptionText"));
				}
				if (isFocusBox()) titlebar.setEnabled(true);
				else titlebar.setEnabled(false);

				titlebar.setText(new String(charArray[0]).trim());
				titlebar.setFont(parent.decodeFont("Helvetica-bold-" + (CharView.normalFont.getSize() - 2)));
				if (frameWidget != null)
					frameWidget.updateComponent(parent, this);

				setTitleVisible(true);
			} else {
				if (frameWidget != null)
					frameWidget.updateComponent(parent, this);

				setTitleVisible(false);
			}
		}else {
			setTitleVisible(false);
			setBorder(null);
		}

		// Frame properties apply to this update only.
		frameWidget = null;

	}
	
	// Set up the scroller within the display
	private void updateScroller() {
		int r, c;

		// When the scroller changed or is gone, bits 0x70000 are cleared over the old area;
		// out-of-range cells are skipped through the caught exception.
		if (scrollerSave != null &&
		    (scroller == null ||
		     scroller != null && !scrollerSave.equals(scroller))) {

			for (r = 0; r < scrollerSave.height; r++) {
				for (c = 0; c < scrollerSave.width; c++) {
					try {
						charAttributes[scrollerSave.y + r][scrollerSave.x + c] &= ~(0x70000);
					} catch(Exception e) { }
				}
			}
		}

		// The area is remembered for the next call.
		scrollerSave = scroller;
		if (scroller != null) {
			scrollerReal = new Rectangle(getInsets().left + scroller.x * CharView.charWidth + 0,
						   getInsets().top + scroller.y * CharView.charHeight + 0,
						   scroller.width * CharView.charWidth - 0,
						   scroller.height * CharView.charHeight - 0);
			// In the top box the scroll control is 2 columns wide at the scroller's right edge,
			// and scrollBReg grows its bounds by the control's width on each side. Space-saver
			// mode is switched on and the hide timer started, so the control hides 750 ms later
			// unless the last pointer position is inside the region.
			if(Globals.getOptionValueBoolean("useScrollNavBar")) {
				if (isTopBox) {
					scrollN.setActive(true);
					scrollN.setCellBounds(scroller.x + scroller.width - 2, scroller.y,
							      2, scroller.height);
					int expand = scrollN.getPreferredSize().width;
					scrollBReg = new Rectangle(scrollN.getLocation().x - expand,
								   scrollN.getLocation().y - expand,
									   scrollN.getPreferredSize().width + 
									   expand * 2,
								   scrollN.getPreferredSize().height + 
								   expand * 2);
					scrollN.setSpaceSaverMode(true);
					scrollN.doLayout();
					if (scrollN.isSpaceSaverMode())
						scrollNT.start();
					else
						scrollN.setVisible(true);
				} else {
					scrollN.setActive(false);
					scrollN.setVisible(false);
					scrollBReg = null;
				}
			} else  {
				if (isTopBox) {
					scrollB.setActive(true);
					scrollB.setCellBounds(scroller.x + scroller.width - 2, scroller.y,
							      2, scroller.height);
					int expand = scrollB.getPreferredSize().width;
					scrollBReg = new Rectangle(scrollB.getLocation().x - expand,
								   scrollB.getLocation().y - expand,
									   scrollB.getPreferredSize().width + 
									   expand * 2,
								   scrollB.getPreferredSize().height + 
								   expand * 2);
					scrollB.setSpaceSaverMode(true);
					scrollB.doLayout();
					if (scrollB.isSpaceSaverMode())
						scrollBT.start();
					else
						scrollB.setVisible(true);
				} else {
					scrollB.setActive(false);
					scrollB.setVisible(false);
					scrollBReg = null;
				}
			}

			// Bit 0x10000 marks scroller cells, which drawField, paintComponent, isCellEmpty and
			// updater read.
			for (r = 0; r < scroller.height; r++) {
				for (c = 0; c < scroller.width; c++) {
					try {
						charAttributes[scroller.y + r][scroller.x + c] |= 0x10000;
					} catch(Exception e) { }
				 }
			}
		} else {
			// Without a scroller the chosen control is made inactive and hidden, and the region is
			// dropped.
			if(Globals.getOptionValueBoolean("useScrollNavBar")) {
				scrollN.setActive(false);
				scrollN.setVisible(false);
				scrollBReg = null;
			} else {
				scrollB.setActive(false);
				scrollB.setVisible(false);
				scrollBReg = null;
			}
		}
	}

	////// Public interface below this line

	/**
	 * Takes a row and a column in terms of editor coordinates
	 * and returns the Point value representing the xy position.
	 *
	 * @param row the row
	 * @param col the column
	 * @param bottom_right true for the bottom right corner of the cell
	 *
  	 * @return the Point value, after translation
	 */

	public Point xlate_rc(int row, int col, boolean bottom_right) {
		// Cell corner to pixels with the offsets drawSlider uses: top-left is 3 pixels left and 1
		// down of the cell corner, bottom-right one cell plus 3 pixels right and 2 down. With
		// insets of 8 and cells of 8x16, row 2 column 5 gives (45, 41) and (59, 58).
		Point p = new Point();
		if (bottom_right) {
			p.x = (col * CharView.charWidth) + getInsets().left;
			p.y = (row * CharView.charHeight) + getInsets().top + 2;
			p.x += CharView.charWidth + 3;
			p.y += CharView.charHeight;
		} else {
			p.x = (col * CharView.charWidth) + getInsets().left - 3;
			p.y = (row * CharView.charHeight) + getInsets().top + 2 - 1;
		}
		return p;
	}
	
        /**
         * Sets the printer form size: rows and columns per inch, used
         * in Printer Aspect Mode.
         *
         * @param inches given in the form rowsxcols, for example 66x132
         */

	public void setFormSize(String inches) {
		// "66x132" sets printRows 66 and printCols 132; a missing part keeps the old value and a
		// non-number throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(inches, "x");
		if (st.hasMoreTokens())
			printRows = Float.parseFloat(st.nextToken());
		if (st.hasMoreTokens())
			printCols = Float.parseFloat(st.nextToken());
	}

	/**
	 * Sets the current process type.
	 */
	public void setProcessType(int i) {
		processType = i;
	}
	
	/**
	 * Returns the current frame class.
	 */
	public int getFrameClass(){
		return frameClass;
	}
		
        /**
         * Returns the current process type.
         */
	public int getProcessType() {
		return processType;
	}
		
        /**
         * Sets the current frame class.
         */
	public void setFrameClass(int i) {
		frameClass = i;
	}
        
        /**
	 * Determines whether this page is rendered in Printer Aspect Mode,
	 * after applying the aspect settings of the frame widget.
	 *
	 * @return true if rendered in printer aspect, false otherwise
	 */
	public boolean isPrinterAspect() {
		// Each call copies process type, frame class and form size from the frame widget, if any.
		// Printer aspect holds only in the image editor, for output processes or for inquiry
		// processes whose frame class is not key entry.
		if (isForceNoAspect())
			return false;
			
		// set aspects options for GUI frame
		if(frameWidget != null){ 
         if(frameWidget.wSetProcessType != null)
         	setProcessType(frameWidget.wSetProcessType.intValue());
         if(frameWidget.wSetFrameClass != null)
         	setFrameClass(frameWidget.wSetFrameClass.intValue());
         if(frameWidget.wSetFormSize != null)
         	setFormSize(frameWidget.wSetFormSize);
    }
				
		if (
				imageEditor 		&&
        	    (processType == Document.PROCESS_TYPE_OUTPUT 	|| 
                (processType == Document.PROCESS_TYPE_INQUIRY 	&&
                  frameClass != Document.FRAME_CLASS_KEY_ENTRY))
        )	{
				return true;
		} else
			return false;
	}

        /**
         * Returns the lines per inch value of the current form size.
         *
         * @return
         */
	public float getFormPrintRows() {
		return printRows;
	}

        /**
         * Returns the columns per inch value of the current form size.
         *
         * @return
         */

	public float getFormPrintCols() {
		return printCols;
	}

	/**
	 * This method will extract the lines per inch value from the
	 * Page Preference that this Display is currently rendering against.
	 * If the value is zero then global option will be returned
	 * for printRowsPerInch
	 *
	 * @return
	 */
	public float getPrintRows() {
		// A zero from the form size falls back to the global option.
		return printRows == 0.0f ? Globals.getOptionValueFloat("printRowsPerInch") : printRows;
	}

	/**
	 * This method will extract the columns per inch value from the
	 * Page Preference that this Display is currently rendering against.
	 * If the value is zero then global option will be returned
	 * for printColsPerInch
	 *
	 * @return
	 */
	public float getPrintCols() {
		return printCols == 0.0f ? Globals.getOptionValueFloat("printColsPerInch") : printCols;
	}

	/**
	 * This method will extract the ratio between the printCols and the
	 * printRows aspects that this page is currently being blitted against
	 *
	 * @return
	 */
	public float getPrinterAspectRatio() {
		// 10 columns and 6 rows per inch give about 1.67.
		return  getPrintCols() / getPrintRows();
	}

	/**
	 * Painting on demand happens only when unlocked and painted at least once since the lock.
	 */
	public void paintImmediately(int x, int y, int w, int h) {
		if ((!screenLocked) && (screenPainted))
			super.paintImmediately(x,y,w,h);
	}
	
	/**
	 * True until the screen is unlocked and has been painted.
	 */
	public boolean isScreenLocked() {
		if ((!screenLocked) && (screenPainted))
			return false;
		return true;
	}

	/**
	 * Sets the margin of this display.
	 */
	public void setMargin(Insets i) {
		AppxControlUtils.setMargin(this, i);
	}
	
	public Rectangle getOffset() {
		return offset;
	}

	/**
	 * Stores the given rectangle itself; setOffsetLocation changes it in place.
	 */
	public void setOffset(Rectangle o) {
		offset = o;
	}
	
	public void setOffsetLocation(int x, int y) {
		offset.x = x;
		offset.y = y;
	}

	public boolean isMovable() {
		return movable;
	}

   public void setMovable(boolean b) {
		movable = b;
   }

	/**
	 * AppxControl methods with no meaning for a whole display: no scan button, no text, never
	 * touched, no cells contained.
	 */
	public void addScanButton(boolean b) { return; }
	public boolean containsCell(int x, int y) { return false; }
	public String getAppxText() { return null; }
	public boolean isTouched() { return false; }
	public void setAppxText(String t) { return; }
	public void setTouched(boolean b) { return; } // end ScrollbarMotionHider
} // end Display
