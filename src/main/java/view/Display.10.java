package view;
import comm.msg.MFld;
import comm.msg.MWidget;

import doc.AppxToolkit;
import doc.Globals;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

@SuppressWarnings("deprecation")
final public class Display extends JPanel implements AppxControl, MouseListener {
	private boolean screenLocked = false;
	private boolean screenPainted = false;
	
	protected AppxScrollbar scrollB = null;
	protected AppxScrollNav scrollN = null;
	protected Timer scrollBT = null;
	protected Timer scrollNT = null;
	protected Rectangle scrollBReg = null;

	private MFld firstField = null;
	private CharView parent = null;
	private JPanel cPane = null;
	private PrintOnScreenPanel posPanel = null;
	private AppxControl defaultFocus = null;
	private MWidget frameWidget = null;
	private AppxTitlebar titlebar = null;
	private Rectangle offset = new Rectangle(0,0,0,0);
	private Rectangle bound = new Rectangle(0,0,0,0);
	protected Rectangle scroller = null;
	private Rectangle scrollerSave = null;
	private Rectangle scrollerReal = null;

	private Vector fields = new Vector();
	private Vector scans = new Vector();
	private Vector seps = new Vector();
	private Vector tempPic = new Vector();
	private Vector tempBtn = new Vector();
	private String accelUsed = null;

	private boolean isMainBox = false;
	private boolean isTopBox = false;
	private boolean isFocusBox = false;
	private boolean hasTitle = false;
	private boolean printOnScreen = false;
	private boolean ilfEditor = false;
	private boolean focusSet = false;
	private boolean imageEditor = false;
	private boolean setWdgtFocus = false;
	private boolean movable = false;

	private float printRows = Globals.getOptionValueFloat("printRowsPerInch");
	private float printCols = Globals.getOptionValueFloat("printColsPerInch"); 

	private int headingDepth = 0;
	private int processType = -1;
	private int frameClass = -1;
	
	public long charAttributes[][] = null;
	private byte charArray[][] = null;
	
	/**
	 * Rebuilds the screen layout from the character grid: borders, fields,
	 * separators, headings, scroller and title bar.
	 */
	public void updater() {

		int l, c = 0;
		int lSave = 0, offSSave = 0;
		seps.removeAllElements();
		ilfEditor = false;
		setTextFont(parent.footerFont);
		setWdgtFocus = true;
		if (!isMainBox || !Globals.getOptionValueBoolean("useMainTitlebar")) {
			if (hasTitle())
				setBorder(BorderFactory.createRaisedBevelBorder());
			else
				setBorder(BorderFactory.createEtchedBorder(Color.white, Color.gray));
		}

		titlebar.setIcon(null);

		firstField = null;
		defaultFocus = null;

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

		tempBtn = new Vector();
		tempPic = new Vector();
		fields.removeAllElements();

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
					ilfEditor = true;
					// Clear the line attribute on the second-to-last row.
					for(int cc = 0; cc < bound.width; cc++)
						charAttributes[bound.height - 2][cc] = (charAttributes[bound.height - 2][cc] & ~0x100);
				}
			}
		}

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
				if(!posPanel.getPrintFlag())
					posPanel.setPrintFlag(true);
			}
			else{
				if(posPanel.getPrintFlag())
					posPanel.setPrintFlag(false);
			}
		} 
		if(posPanel != null) {				
			if (printOnScreen) 
				posPanel.setVisible(true);
			else
				posPanel.setVisible(false);
		}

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

		if (charArray[0].length > 48 && charArray[0][44] == '.' && charArray[0][48] == '.') {
			ilfEditor = true;
			setScroller(new Rectangle(0, 1, bound.width, bound.height - 6), null);
		}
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
						c = c + addr -1; // Worst case the outer for loop will make c++ move one char forward.
						continue;
				 	}
						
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
								uline = true;
								l2++;
							}
							int offS = off; // Mark possible start of scroller horizontal line
							while ( (off < c+addr-1) &&
								(charArray[l][off+1]=='=' ||
							    (charAttributes[l][off+1] & 256) == 256))
								off++;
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
							if (Globals.getOptionValueBoolean("guiInterface") && !uline) {
								for (int i = off - offS; i >= 0; i--)
									// Clear the char otherwise it will display the char under it.
									charArray[l][offS + i] = 32;
							}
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
				if (uline && scroller.y > 2 &&
						new String(charArray[scroller.y - 2], scroller.x, scroller.width).
							trim().length() > 0)
					headingDepth = 2;
				else if (!uline && scroller.y > 3 &&
						new String(charArray[scroller.y - 3], scroller.x, scroller.width).
							trim().length() > 0)
					headingDepth = 2;
			}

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

			if (hasTitle() && charAttributes[0][bound.width - 1 ] == 0) {
				for (c = bound.width - 1 ; c >= 0; c--)
					if (charAttributes[0][c] == 0)
						charAttributes[0][c] = charAttributes[0][0];
					else
						break;
			}
			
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

		frameWidget = null;

	}
	
	// Set up the scroller within the display
	private void updateScroller() {
		int r, c;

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

		scrollerSave = scroller;
		if (scroller != null) {
			scrollerReal = new Rectangle(getInsets().left + scroller.x * CharView.charWidth + 0,
						   getInsets().top + scroller.y * CharView.charHeight + 0,
						   scroller.width * CharView.charWidth - 0,
						   scroller.height * CharView.charHeight - 0);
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

			for (r = 0; r < scroller.height; r++) {
				for (c = 0; c < scroller.width; c++) {
					try {
						charAttributes[scroller.y + r][scroller.x + c] |= 0x10000;
					} catch(Exception e) { }
				 }
			}
		} else {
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
        	    (processType == 3 	|| 
                (processType == 9 	&&
                  frameClass != 14))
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
		return  getPrintCols() / getPrintRows();
	}

	public void paintImmediately(int x, int y, int w, int h) {
		if ((!screenLocked) && (screenPainted))
			super.paintImmediately(x,y,w,h);
	}
	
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

	public void addScanButton(boolean b) { return; }
	public boolean containsCell(int x, int y) { return false; }
	public String getAppxText() { return null; }
	public boolean isTouched() { return false; }
	public void setAppxText(String t) { return; }
	public void setTouched(boolean b) { return; }
}
