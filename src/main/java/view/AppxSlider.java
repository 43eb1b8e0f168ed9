/*
 * Wraps a Swing slider as a screen control placed by character cells. Its pixel location and size
 * come from the cell rectangle times the parent display's character metrics, plus a pixel offset.
 * The slider's integer value doubles as the control's text, which getText and setText convert to
 * and from a decimal string. Each value change reaches stateChanged, which marks the control
 * touched and shows the value in the status line. Once dragging ends, it also buffers an action
 * event carrying the action command.
 */
package view;

import doc.AppxToolkit;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AppxSlider extends JSlider 
  implements AppxControl, AppxControlItem, FocusListener, KeyListener, ChangeListener 
   {

  /**
   * Cell rectangle in character columns and rows, not pixels; setCellBounds replaces it, while
   * setCellLocation and setCellSize change it in place.
   */
  Rectangle bounds;
  Display parent;
  private boolean touched = false;
  private int maxLen;
  private String actionCommand;
  /**
   * Pixel adjustment added to the computed location and size; setOffset stores the caller's
   * rectangle itself, so setOffsetLocation also changes that caller's object.
   */
  private Rectangle offset = new Rectangle(0,0,0,0);
  private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();
  
  public void addScanButton(boolean b)
   {
   }
  /**
   * Takes a point in character cells; Rectangle.contains excludes the right and bottom edges, so a
   * slider at column 5 with width 10 covers columns 5 through 14.
   */
  public boolean containsCell(int x, int y)
    {
    if(bounds.contains(new Point(x,y)))
      return true;
    else
      return false;
    }
  /**
   * Makes this slider the view's current component and, unless the screen is locked, moves the
   * text cursor to its top-left cell. The black border appears only for an enabled slider whose
   * cell lies in the scroll area; focusLost restores light gray under the same test.
   */
  public void focusGained(FocusEvent e)
    {
    AppxControlUtils.focusGained(parent);
    parent.getView().currentComponent = this;
    if(parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
      { 
      setBorder(BorderFactory.createLineBorder(java.awt.Color.black));
      repaint();
      }
    if(!parent.isScreenLocked())
      {
      parent.getView().putCursor(getCellBounds().x, getCellBounds().y);
      }
    }
  public void focusLost(FocusEvent e)
    {
    parent.getView().currentComponent = null;
    if(parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
      { 
      setBorder(BorderFactory.createLineBorder(java.awt.Color.lightGray));
      repaint();
      }
    }
  public String getActionCommand()
    {
    return actionCommand;
    }
  public String getAppxText()
    {
    return getText();
    }
  public Rectangle getCellBounds()
    {
    return bounds;
    }
  /**
   * In the web look or inside the scroll area the origin moves 2 left and 3 down; with cell (5,2),
   * 8x16 characters and zero offset this gives (38,35) instead of (40,32).
   */
  public Point getLocation() 
    {
    if(AppxToolkit.isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
      return new Point((bounds.x*parent.charWidth())-2+offset.x,
	(bounds.y*parent.charHeight())+3+offset.y);
    else 
      return new Point((bounds.x*parent.charWidth())+offset.x,
	(bounds.y*parent.charHeight())+offset.y);
    }
  public Rectangle getOffset()
    {
    return offset;
    }
  public Dimension getPreferredSize() 
    {
    super.getPreferredSize();
    // Here both dimensions follow the cells, with width padded by 4; otherwise only the dimension
    // along the orientation does (width padded by 5 when horizontal), and the other keeps the
    // Swing preferred value.
    if(AppxToolkit.isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
      return new Dimension((bounds.width*parent.charWidth())+4+offset.width,
		(bounds.height*parent.charHeight())+offset.height);
    else
      {
      if(getOrientation() == JSlider.VERTICAL)
        return new Dimension(super.getPreferredSize().width, 
          (bounds.height*parent.charHeight()) + offset.height);
      else
        return new Dimension((bounds.width*parent.charWidth())+5+offset.width, 
          super.getPreferredSize().height);
      }
    }
  public int getTabable()
   {
   return appxControlItemObj.getTabable(parent);
   }
  //  kludge to determine current slider's value
  //  should somehow manipulate real value without resorting to string manipulation
  public String getText()
    {
    return (new StringBuffer("").append(getValue())).toString();
    }
  public String getValueAdjustedCommand()
    {
    return getActionCommand();
    }
  public boolean isFocusTraversable()
   {
   return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false);
   }
  public boolean isManagingFocus()
    {
    return false;
    }
  public boolean isTouched()
    {
    return touched;
    }
  public void keyPressed(KeyEvent e) 
    {
    AppxControlUtils.keyPressed(e, parent);
    } 
  public void keyReleased(KeyEvent e) 
    {
    AppxControlUtils.keyReleased(e, parent);
    } 
  public void keyTyped(KeyEvent e) 
    {
    AppxControlUtils.keyTyped(e, parent);
    } 
  public AppxSlider(Display parent, int x, int y, int width, int height)
    {
    this(parent, width);
    setCellBounds(x, y, width, height);
    }
  public AppxSlider(Display parent, int len)
    {
    // Registers itself as focus, key and change listener, so stateChanged also runs for value
    // changes made later through setText; the default cell rectangle is one row at the origin, len
    // columns wide.
    super();
    maxLen = len;
    this.parent = parent;
    //  set default bounds
    setCellBounds(0, 0, len, 1);
    addFocusListener(this);
    addKeyListener(this);
    addChangeListener(this);
    addMouseListener(new AppxSliderMouseListener(this));
    addMouseMotionListener(CharView.view);
    }
  public void setActionCommand(String cmdStr)
    {
    actionCommand = cmdStr;
    }
  public void setAppxText(String str)
    {
    setText(str);
    }
  public void setCellBounds(int bx, int by, int iWidth, int iHeight) 
    {
    bounds = new Rectangle(bx, by, iWidth, iHeight);
    }
  /**
   * Coordinates are relative to the parent display and get its cell origin added, unlike
   * setCellBounds, which stores them as given.
   */
  public void setCellLocation(int bx, int by)
    {
    if(bounds != null)
      {
      bounds.x = bx+parent.getCellBounds().x;
      bounds.y = by+parent.getCellBounds().y;
      }
    }
  public void setCellSize(int iWidth, int iHeight)
    {
    if(bounds != null)
      {
      bounds.width = iWidth;
      bounds.height = iHeight;
      }
    }
  public void setOffset(Rectangle offset)
    {
    this.offset = offset;
    }
  public void setTabable(int tab)
   {
   appxControlItemObj.setTabable(tab);
   }
  public void setTabable(boolean tab)
   {
   appxControlItemObj.setTabable(tab);
   }
  //  kludge to set current slider's value
  //  should somehow manipulate real value without resorting to string manipulation
  public void setText(String text)
    {
    // Null or empty text sets 0; other text is parsed as a float and truncated toward zero, so
    // "12.7" gives 12 and "-3.9" gives -3, while non-numeric text throws NumberFormatException.
    if(text == null || text.length() == 0)
      setValue(0);
    else
      {
      setValue(new Float(text).intValue());
      }
    }
  public void setTouched(boolean t)
    {
    if(touched != t)
      AppxControlUtils.setTouched(t);
    touched = t;
    }
  public void setValueAdjustedCommand(String cmd)
    {
    setActionCommand(cmd);
    }
  public void stateChanged(ChangeEvent e) 
    {
    // While the screen is locked a change neither marks the control touched nor produces an event.
    if(parent.isScreenLocked())
      return;

    setTouched(true);
    // During a drag only the bare number is shown; the action event is buffered once, when
    // adjusting ends, and only if an action command was set.
    if(getValueIsAdjusting())
      parent.getView().setStatusText((new StringBuffer("").append(getValue())).toString());
    else
      {
      parent.getView().setStatusText("new value = "+getValue());
      if(actionCommand != null)
        {
        ActionEvent actionEvent = new ActionEvent(this,
          ActionEvent.ACTION_PERFORMED,getActionCommand(),0);
        parent.getView().bufferAppxEvent(actionEvent);
        }
      }
    }
  public void setMargin(Insets i)
    {
    AppxControlUtils.setMargin(this,i);
    }
  public void paintImmediately(int x,int y,int w,int h)
    {
    if(!parent.isScreenLocked())
      super.paintImmediately(x,y,w,h);
    }

  private boolean movable = false;
  public boolean isMovable()
    {
    return movable;
    }
  public void setMovable(boolean m)
    {
    movable = m;
    }

  public void setOffsetLocation(int x, int y)
   {
   offset.x=x;
   offset.y=y;
   }


  }
