package view;

import comm.msg.MFld;
import comm.msg.MWidget;
import doc.Globals;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class Display extends JPanel implements AppxControl, MouseListener
{

  // Parent controller.
  private CharView       parent          = null;

  // Button triggered by the escape key.
  public JButton         defaultButton     = null;

  private AppxTitlebar     titlebar     = null;

  // Used to hold widget getting set up.
  private MWidget       workWidget     = null;

//Current region
  private Rectangle activeRegion = null;

// bounds of the character grid
  private Rectangle bound = new Rectangle(0, 0, 0, 0);

  // Current scrolling region.
  protected Rectangle scroller = null;

  // Components active on the screen.
  private Vector     fields = new Vector();
  private Vector     scans = new Vector();
  private Vector     iconButtons = new Vector();
  private Vector       tempBtn = new Vector();
  private Vector     scrollReg = new Vector();
  private Vector     sortWdgts = new Vector();

  // accelerator keys allocated vs free
  private String   accelUsed = null;
  private String  accelList = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  private boolean isFocusBox = false;
  private boolean focusSet = false;

  private boolean wpColorSet   = false;

  private boolean   imageEditor        = false;
  private boolean   regionFudged       = false;

  // set when separators need painting in an image editor or scrolling area
  private boolean   scrollerSeps       = false;

  private int tilingMode = 0;

  public  long charAttributes[][];

  private byte charArray[][];

  class SortComp
  {
    JComponent comp  = null;
    int layer        = 0;

    public SortComp(JComponent c, int l)
    {
      comp  = c;
      layer = l;
    }
    public JComponent getComponent() { return comp;  }
    public int        getLayer()     { return layer; }
  }


 public void addScrollingRegion(Rectangle reg)
 {
   scrollReg.addElement(reg);
 }


 /** Build a single tokenized widget */
 public void addTokenizedButton(MWidget widget,
		                int l, int c, int rows, int cols)
 {
 	AppxControl wdgt    = null;

          int layer = 1;
          if((widget != null) &&
             (widget.wLayer  != null))
          {
            layer = widget.wLayer;
          }


	int c1 = c;
	int l1 =  l;

	 // Align to character ordinates.
	 c = checkBounds(c, 0, bound.width-1);
	 l = checkBounds(l, 0, bound.height );

	 if( imageEditor )
	 {
		charAttributes[l][c] |= 4L;
	 }

      if( (imageEditor || (scroller != null)) && (widget != null) ) {
          // check for separator flags
          if( ((widget.wSepBefore != null) && widget.wSepBefore) ||
             ((widget.wSepAfter  != null) && widget.wSepAfter    ) )
          {
                scrollerSeps = true;
          }
        }

	if(imageEditor && (widget != null)) {
                if( (widget.wSepBefore != null) && widget.wSepBefore && ((c-1) > 0) ) {
                	charAttributes[0   ][c-1   ] |= 0x10000000L;
                }

                if( (widget.wSepAfter != null) && widget.wSepAfter && (c+cols < bound.width) ) {
                	charAttributes[0   ][c+cols] |= 0x10000000L;
                }
	}

	  int widgetType = 1;
	  if(isImageEditor() && !Globals.getOptionValueBoolean("showOptionNumbers")==true)
	  {
		  widgetType = 20;
	  }

          if((widget != null) && (widget.wWidgetType != null))
	  {
		widgetType = widget.wWidgetType;
	  }


	switch(widgetType)
	{

	case 1:
             		wdgt = createButton();
             		if( imageEditor && parent.showImgEditorControls && (widget.wBorder != null) && (widget.wBorder.intValue() == 5) ) {
                        	widget.wBorder = new Integer(90);
                        	widget.wBorderPainted = new Boolean(true);
             		}
			break;

	case 2:
			wdgt = createLabel();
              		if( imageEditor && parent.showImgEditorControls && ((widget.wBorder == null) || (widget.wBorder != null && widget.wBorder.intValue() == 5)) ) {
                        	widget.wBorder = new Integer(90);
             		}
			break;

	case 3:
			wdgt = createPicture();

                        if(widget.wIconDisabled == null)
	    		{

				((AppxLabel)wdgt).setBorder(BorderFactory.createLineBorder(Color.black));
				((AppxLabel)wdgt).setBackground(Color.white);
				((AppxLabel)wdgt).setOpaque(true);
				((AppxLabel)wdgt).setDisabledIcon(parent.alphaIcon);
				((AppxLabel)wdgt).setHorizontalAlignment(SwingConstants.CENTER);
	    		}

             		if( imageEditor && parent.showImgEditorControls && (widget.wBorder != null) && (widget.wBorder.intValue() == 5) ) {
                        	widget.wBorder = new Integer(90);
                        	widget.wBorderPainted = new Boolean(true);
             		}
			break;

	case 4:

			wdgt = (AppxControl)parent.allocWidget("view.AppxBox",this, c,  l, cols, rows, true);

             		if( imageEditor && parent.showImgEditorControls && (widget.wBorder != null) && (widget.wBorder.intValue() == 5) ) {
                        	widget.wBorder = new Integer(90);
                        	widget.wBorderPainted = new Boolean(true);
             		}
			break;

	case 5:

			wdgt = (AppxControl)parent.allocWidget("view.AppxLine", this, c, l, cols, rows, true);
			break;

	case 20:
			wdgt = (AppxControl)parent.allocWidget("view.AppxField",this, c,  l, cols, rows, true);
             		if( imageEditor && parent.showImgEditorControls && (widget.wBorder != null) && (widget.wBorder.intValue() == 5) ) {
                        	widget.wBorder = new Integer(90);
                        	widget.wBorderPainted = new Boolean(true);
             		}
			break;

	case 59:
	case 60:
	case 61:
                        wdgt  = new AppxTextArea(this, c,  l, cols, rows, true);
             		if( imageEditor && parent.showImgEditorControls && (widget.wBorder != null) && (widget.wBorder.intValue() == 5) ) {
                        	widget.wBorder = new Integer(90);
                        	widget.wBorderPainted = new Boolean(true);
             		}
			break;

	case 33:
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

	case 31:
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

	case 50:
			wdgt = (AppxControl)parent.allocWidget("view.AppxPassword", this, c, l, cols, rows, true);
			break;


	case 51:
			wdgt = (AppxControl)parent.allocWidget("view.AppxField", this, c, l, cols, rows, true);
                	AppxButton m = new AppxButton(this,  c + cols, l, 8);
			m.setField(wdgt);
			scans.addElement(m);
			sortWdgts.addElement(new SortComp((JComponent)m, layer));
			break;

	case 52:
			wdgt = (AppxControl)parent.allocWidget("view.AppxField", this, c, l, cols, rows, true);
                	m = new AppxButton(this,  c + cols, l, 6);
			m.setField(wdgt);
			scans.addElement(m);
			sortWdgts.addElement(new SortComp((JComponent)m, layer));
			break;

	case 80:
			wdgt = (AppxControl)parent.allocWidget("view.AppxField", this, c, l, cols, rows, true);
                	m = new AppxButton(this,  c + cols, l, 4);
			m.setField(wdgt);
			scans.addElement(m);
			sortWdgts.addElement(new SortComp((JComponent)m, layer));
			break;

	case 40:
			wdgt = (AppxControl)parent.allocWidget("view.AppxCheckBox", this, c, l,cols, rows,true);
			break;

	case 43:
			wdgt = (AppxControl)parent.allocWidget("view.AppxToggleButton", this, c, l, cols, rows, true);
			break;

	case 42:
			wdgt = (AppxControl)new AppxComboBox(this, l, c, rows, cols,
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
                    widget.updateComponent(parent, wdgt);
		}

                // tell the AppxBox about its wallpaper
                if( wdgt instanceof AppxBox )
                {
                  ((AppxBox)wdgt).setWallpaperBackground(getBackground());
		}

	  if( widgetType != 4 )
	  {
		// Erase non-text characters in label except for the panel.
		for (int zapRow = l; zapRow < l + rows && zapRow < bound.height; zapRow++)
		{
			for (int zapCol = c; zapCol < c + cols && zapCol < bound.width; zapCol++)
			{
				charArray[zapRow][zapCol] = 32;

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
            if( tempBtn == null)
                tempBtn = new Vector();


      	     try
             {
	          if(wdgt instanceof MenuButton)
	          {
		       if( ((MenuButton)wdgt).isEnabled() &&
            		((Integer.parseInt( ((MenuButton)wdgt).getActionCommand())) == 304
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

             ((Component)wdgt).setVisible(true);

             tempBtn.addElement(wdgt);

             if (wdgt instanceof AbstractButton)
             {
                AbstractButton ab = (AbstractButton)wdgt;
                appendAccelUsed((char)ab.getMnemonic());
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

        if( imageEditor )
		charAttributes[l][c] |= 4L;

    }

    /**
     * Add a button at the specified location on the form.
     * parse the String buttonData for relevant data
     */

    public void addTokenizedButton(String buttonData, int l, int c, int rows, int cols)
    {
        workWidget.setData(buttonData);
        addTokenizedButton(workWidget, l, c, rows, cols);
   }


  private int adjBounds(int value, int lower, int upper)
  {
    if(value < lower) { return lower; }
    if(value > upper) { return upper; }

    return value;
  }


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

    public int checkCellCol(int value)
    {
      return checkBounds(value, 0, bound.width-1);
    }

    public int checkCellRow(int value)
    {
      return checkBounds(value, 0, bound.height-1);
    }

    public void cleanup()
    {
      defaultButton = null;

      setOffset(new Rectangle(0,0,0,0));
      scrollReg.removeAllElements();
      activeRegion = null;
      regionFudged = false;

      if(titlebar != null)
	titlebar.cleanup();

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
                             AppxControl tmpTmp = (AppxControl)tempBtn.elementAt(i);
                    	     if( tmpTmp != null )
                	    	remove((java.awt.Component)tmpTmp);
                    	     tempBtn.removeElementAt(i);
                    	     MenuButton tmpMenu =  (MenuButton)tmpTmp;
                    	     releaseButton(tmpMenu);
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
                for(int c = start.x+1;  c <= (end.x -2); c++) {

                        // spaces
                        charArray[r][c] = 32;

                        // attributes
                        charAttributes[r][c] = 0;
                }
      }

    }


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


}
