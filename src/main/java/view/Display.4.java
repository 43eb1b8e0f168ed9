package view;
import comm.msg.MFld;

import doc.AppxToolkit;
import doc.Globals;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class Display extends JPanel implements AppxControl, MouseListener {
	
	protected AppxScrollbar scrollB = null;
	protected AppxScrollNav scrollN = null;
	
	private CharView parent = null;
	private Rectangle activeRegion = null;  // slider region, in character cells
	private Dimension getSize = new Dimension(0,0);
	private Rectangle bound = new Rectangle(0,0,0,0); 
	protected Rectangle scroller = null;  // region of the scrollable window, in character cells
	private Vector scrollReg = new Vector();  // slider regions of the scroller, in character cells
	
	private String accelUsed = null;
	private String accelList = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private boolean isMainBox = false;
	private boolean isTopBox = false;
	private boolean isFocusBox = false;
	private boolean cursor = false;
	private boolean ilfEditor = false;
	private boolean cursorInitVis = false;
	private boolean setWdgtFocus = false;
	private int cursorX = 0;
	private int cursorY = 0;
	private int headingDepth = 0;
	
	public long[][] charAttributes;
	
	private void create_button(int row, int col, int height, int width, int option, String label) {

		// no button without a label
		
		if (label == null || label.length() == 0) {
			return;
		}
		
		String tokens = new String("@SWT=1");
		boolean isOn = false;
		for (int c=0; !isOn && c<width; c++) {
			for (int r=0; !isOn && r<height; r++) {
				if ((charAttributes[row+r][col+c] & (long) 0x40) != 0) {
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
		for (int i=0; i<len && mn==' '; i++) {
			if (accelList.indexOf(labelUpper.charAt(i)) >= 0 && accelUsed.indexOf(labelUpper.charAt(i)) < 0) {
				mn = labelUpper.charAt(i);
			}
		}
		tokens += "@SMN="+mn;

		addTokenizedButton(tokens, row, col, height, width);
	}
	
	private MenuButton createButton() {
		MenuButton btn = (MenuButton) parent.allocWidget("view.MenuButton", this);
		btn.addActionListener(parent);
		btn.addKeyListener(parent);
		return btn;
	}
	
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

	public void drawCursor2(Graphics g, boolean rootAdjust) {

		// same as drawCursor, but lets a GUI field under the cursor take the focus

		setWdgtFocus = true;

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
																 parent.checkForFeature(128)) 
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
			
			if ((charAttributes[cursorY][cursorX] & (long) 0x0C) != 0) {	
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
																 parent.checkForFeature(128)) 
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
			
			if ((charAttributes[cursorY][cursorX] & (long) 0x0C) != 0) {	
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
	
	private void drawField(Graphics g, MFld fld) {
		if ((charAttributes[fld.getRow()][fld.getCol()] & (long) 0x1000) != 0) {
			drawField(g, fld.getCol(), fld.getRow(), fld.getCols(), fld.getRows());
		}
	}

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
	
	public void drawSlider(Graphics g, boolean rootAdjust) {
		Rectangle region = getScrollingRegion(cursorX, cursorY, false);
		if (region != null) {
			drawSlider(g, rootAdjust, true, region.y-scroller.y, region.x-scroller.x, region.height, region.width);
		}
	}

	public void drawSlider(Graphics g, boolean rootAdjust, boolean active, int rowOff, int colOff, int rowSize, int colSize) {
		
		// no slider in the editor when these cells carry both low attribute bits
		
		if (ilfEditor && ((charAttributes[1][0] & (long) 0x03)==0x03 || (charAttributes[1][15] & (long) 0x03)==0x03)) {
			return;
		}
		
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
				sw -= scrollB.getPreferredSize().width;
			}
			if (scrollN.isVisible()) {  
				sw -= scrollN.getPreferredSize().width;
			}
			
			int sx2 = sx1+sw-2;
			int sy2 = sy1+sh-1;
			
			if (active) {
				
				if (activeRegion == null || !activeRegion.contains(colOff+scroller.x, rowOff+scroller.y)) {
					g.setColor(Color.white);
					g.setXORMode(Color.red);
					g.drawRect(sx1+1, sy1+1, sw-4, sh-4);
					g.setPaintMode();
				}
				
			} else {  // inactive: light gray outline, blue if it is the active region
				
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

}
