package view;

import comm.msg.MBox;
import comm.msg.MFld;
import comm.msg.MWidget;

import debug.AppxDebug;

import doc.AppxToolkit;
import doc.Globals;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

public final class Display
	 extends 		 JPanel
	 implements AppxControl, MouseListener
{
	 private boolean       screenLocked    = false;
	 protected AppxScrollbar      scrollB         = null;
	 protected AppxScrollNav      scrollN         = null;
	 private MFld          firstField      = null;
	 private CharView      parent          = null;
	 private JPanel        cPane           = null;
	 private AppxFocus           catchFocus      = null;
	 private AppxControl         defaultFocus    = null;
	 public JButton        defaultButton   = null;
	 private MWidget       frameWidget     = null;
	 private AppxTitlebar        titlebar        = null;
	 private Rectangle     activeRegion    = null;
	 private Dimension     getSize         = new Dimension(0, 0);
	 private Rectangle     bound           = new Rectangle(0, 0, 0, 0);
	 private Rectangle     rootBound       = new Rectangle(0, 0, 0, 0);
	 protected Rectangle          scroller        = null;
	 private Image         tileImage       = null;
	 private Vector        pictures        = new Vector();
	 private Vector        iconButtons     = new Vector();
	 private Vector        tempPic         = new Vector();
	 private Vector        tempBtn         = new Vector();
	 private Vector        scrollReg       = new Vector();
	 private Vector        sortWdgts       = new Vector();
	 private boolean       isMainBox       = false;
	 private boolean       isTopBox        = false;
	 private boolean       isFocusBox      = false;
	 private boolean       cursor          = false;
	 private boolean       customTileSet   = false;
	 private boolean       imageEditor     = false;
	 private boolean       regionFudged    = false;
	 private boolean       scrollerSeps    = false;
	 private short         boxId           = -1;
	 private int           cursorX         = 0;
	 private int           cursorY         = 0;
	 private int           headingDepth    = 0;
	 private int           tilingMode      = 0;
	 private int					 processType		 = -1;
	 private int					 frameClass			 = -1;
	 public    long        charAttributes[][];
	 private   byte        charArray[][];
	 //------------------begin class SortComp--------------------
	 class SortComp
	 {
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
	 //--------------------end class SortComp--------------------
	 private void drawGrid(Graphics g)
	 {
			  int                 gridRow;
			  int                 gridCol;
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
				   int stepRow = (int)(getPrintRows()*(float)CharView.charHeight);
				   int stepCol = (int)(getPrintCols()*(float)CharView.charWidth);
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
			  if ((col > 0) && (charArray[row][col - 1] != ' '))
			  {
				   return 0;
			  }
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
			  if (Globals.getOptionValueBoolean("guiInterface"))
			  {
				   genButtons();
			  }
			  	if(tempBtn != null)
			  	{
				  int i;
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
				   if (defaultFocus != null && defaultFocus.isVisible() &&
							 defaultFocus instanceof AppxControlItem &&
							 defaultFocus instanceof JComponent &&
							 ((JComponent)defaultFocus).isDisplayable() &&
							 ((JComponent)defaultFocus).isFocusable() &&
							 ((JComponent)defaultFocus).isEnabled())
				   {
						catchFocus.setEnabled(false);
						FocusManager fmgr = FocusManager.getCurrentManager();
						if(fmgr instanceof AppxFocusManager)
						{
							if(Globals.getOptionValueBoolean("showTypeaheadLog"))
							{
								AppxDebug.log("Display.postUpdater() WaitForComponent() called");
							}
							((AppxFocusManager)fmgr).waitForComponent((Component)defaultFocus);
						}
						((AppxControl)defaultFocus).requestFocus();
						parent.currentComponent = (Component)defaultFocus;
				   }
				   else
				   {
						catchFocus.setEnabled(true);
						catchFocus.requestFocus();
						parent.currentComponent = (Component)catchFocus;
				   }
			  }
			  else
			  {
				   catchFocus.setEnabled(false);
			  }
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
				  	 AppxDebug.log(512, "Display.postUpdater(focusBox) Title="+titlebar.getText());
			  }
			  if(Globals.getOptionValueBoolean("showTypeaheadLog"))
				   AppxDebug.log("Display.postUpdater() Done!");
	 }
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
	 public void putString(int c, int l, byte[] s, int offset, int len, long a[])
	 {
			  if (l > bound.height)
					l = bound.height;
			  System.arraycopy(s, offset, charArray[l], c, len);
			  System.arraycopy(a, offset, charAttributes[l], c, len);
	 }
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
		  releaseButton((MenuButton)tmpBtn);
		}

	 }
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
	 public void setBounds(int x, int y, int w, int h)
	 {
			  super.setBounds(x, y, getInsets().left + getSize().width + getInsets().right,
						 getInsets().top + getSize().height + getInsets().bottom);
	 }
	 public void setBoxId(short id)
	 {
			  boxId = id;
	 }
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
	 public void setImageEditor(boolean b)
	 {
		 imageEditor = b;
		 	 				boolean imageEdit = false;
					 if (imageEdit)
					 {
							   processType = -1;
							   frameClass = -1;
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
						Rectangle      currRect = new Rectangle(
									 regBox.begin.column - bound.x,
									 regBox.begin.row - bound.y,
									 regBox.end.column - regBox.begin.column + 1,
									 regBox.end.row - regBox.begin.row + 1);
						addScrollingRegion(currRect);
						// active scroller region flag
						if((regBox.mask & 0x40000) == 0x40000)
							setScrollActive(currRect);
				   }
			  }
	 }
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
}
