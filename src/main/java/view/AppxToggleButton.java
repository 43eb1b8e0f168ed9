/*
 * Provides a check-box-like toggle button placed by character cells, whose text form is the
 * language's yes or no character. getAppxText reports the selection that way, and setAppxText
 * selects only when the text starts with the yes character. The button is built with the
 * no-argument constructor and then initControl, which supplies the parent display that layout,
 * painting and event code read. Typing the yes or no key sets the state and moves focus on. Every
 * item state change marks the control touched and buffers an action event when an action command
 * is present, and updateOptions copies appearance and state from a cached twin.
 */
package view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.FocusManager;
import javax.swing.JToggleButton;

public class AppxToggleButton extends JToggleButton implements AppxControl
       , AppxControlCache, AppxControlItem, KeyListener, ItemListener, FocusListener
  {
  public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/AppxToggleButton.java,v 1.1.2.5 2004/04/26 20:41:31 devuser Exp $";
  private Display parent;
  private Rectangle offset = new Rectangle(0,0,0,0);
  private Rectangle bounds;
  private boolean touched = false;
  private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

  public void addScanButton(boolean b)
   {
   }

  /**
   * Coordinates are character cells; the right and bottom edges count as outside.
   */
  public boolean containsCell(int x, int y)
    {
    if(bounds.contains(new Point(x,y)))
      return true;
    else
      return false;
    }
  public void focusGained(FocusEvent e) 
    {
    AppxControlUtils.focusGained(parent);
    }
  public void focusLost(FocusEvent e) 
    {
    }
  public String getAppxText()
    {
    if(isSelected()) 
      return (new StringBuffer("")).append(CharView.document.langId.ucsYes).toString();
    else
      return (new StringBuffer("")).append(CharView.document.langId.ucsNo).toString();
    }
  public Rectangle getCellBounds()
    {
    return bounds;
    }
  /**
   * An iconless 1x1 cell is drawn as a small box pushed down by the character descent plus 3
   * pixels inside the scroll area or 2 elsewhere; every other case uses the plain cell origin plus
   * offset.
   */
  public Point getLocation()
    {
    if(getIcon() == null && bounds.width == 1 && bounds.height == 1)
      {
      if(parent.scrollerContains(bounds.x, bounds.y))
	{
	return new Point((bounds.x*parent.charWidth())+offset.x, 
	  (bounds.y*parent.charHeight())+parent.getView().charDescent+offset.y+3);
	}
      else
	{
	return new Point((bounds.x*parent.charWidth())+offset.x, 
	  (bounds.y*parent.charHeight())+parent.getView().charDescent+offset.y+2);
	}
      }
    else
      return new Point((bounds.x*parent.charWidth())+offset.x, (bounds.y*parent.charHeight())+offset.y);
    }
  public Rectangle getOffset()
    {
    return offset;
    }
  /**
   * Three cases: an iconless 1x1 cell gets a fixed 13x13 box, a 1x1 cell with an icon gets the
   * Swing size, and larger cells scale by character metrics, so 3x1 cells with 8x16 characters and
   * zero offset give 24x16.
   */
  public Dimension getPreferredSize() 
    {
    if(getIcon() == null && bounds.width == 1 && bounds.height == 1)
      {
      return new Dimension(13, 13);
      }
    else
      {
      if(bounds.width == 1 && bounds.height == 1)
	{
	return super.getPreferredSize();
	}
      else
	{
	return new Dimension((bounds.width*parent.charWidth())+offset.width,
	  (bounds.height*parent.charHeight())+offset.height);
	}
      }
    }
  public int getTabable()
   {
   return appxControlItemObj.getTabable(parent);
   }

  /**
   * Sets the parent and resets cell rectangle, offset and touched flag; must run before anything
   * that reads parent or bounds, such as painting or layout.
   */
  public void initControl(Display disp, int x, int y, int width, int height, boolean dbcs)
    {
    parent = disp;
    bounds = new Rectangle(x, y, width, height);
    offset = new Rectangle(0,0,0,0);
    setTouched(false);
    }

  public boolean isFocusTraversable()
   {
   return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false);
   }

  public boolean isTouched()
    {
    return touched;
    }
  /**
   * Runs for both selection and deselection, so the buffered event does not tell which; a null or
   * empty action command sends nothing.
   */
  public void itemStateChanged(ItemEvent e) 
    { 
    setTouched(true);
    if(getActionCommand() != null && getActionCommand().length() > 0)
      {
      ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, 
        getActionCommand(), 0);
      parent.getView().bufferAppxEvent(actionEvent);
      }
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
    // Acts only when the shared key handler returns true. The key char is narrowed to a byte,
    // keeping its low 8 bits, before the yes/no test. Yes or no sets the state, notifies change
    // listeners and advances focus, using the typeout variant when the custom focus manager is
    // installed. Space toggles through doClick and leaves focus in place, and every handled key is
    // consumed.
    if(AppxControlUtils.keyTyped(e, parent))
      {
      FocusManager focusManager = FocusManager.getCurrentManager();
      if(parent.getView().isLogYes((byte) e.getKeyChar()))
	{
	setSelected(true);
	fireStateChanged();
	if(focusManager instanceof AppxFocusManager)
	  ((AppxFocusManager) focusManager).focusNextComponentTypeout(this);
	else
	  focusManager.focusNextComponent(this);
	}
      else if(parent.getView().isLogNo((byte) e.getKeyChar()))
	{
	setSelected(false);
	fireStateChanged();
	if(focusManager instanceof AppxFocusManager)
	  ((AppxFocusManager) focusManager).focusNextComponentTypeout(this);
	else
	  focusManager.focusNextComponent(this);
	}
      else if(e.getKeyChar() == ' ')
	{
	doClick();
	}
      e.consume();
      }
    } 
  public AppxToggleButton(Display parent, int x, int y, int width, int height)
    {
    }
  public void setAppxText(String text)
    {
    // Null, empty or any text whose first character is not exactly the yes character deselects.
    if(text == null || text.length() <= 0 || text.charAt(0) != CharView.document.langId.ucsYes)
      setSelected(false);
    else
      setSelected(true);
    }
  public void setCellBounds(int bx, int by, int iw, int ih) 
    {
    bounds = new Rectangle(bx, by, iw, ih);
    }

  public void setMargin(Insets ins)
    {
    // Applies the margin only when none exists yet or the new insets differ, so equal insets leave
    // the current margin object in place.
    if(getMargin() != null && !getMargin().equals(ins))
      super.setMargin(ins);
    else if(getMargin() == null)
      super.setMargin(ins);
    }

  /**
   * Writes into the existing offset rectangle, so setOffset(Rectangle) copies the values rather
   * than sharing the object; null resets all four to zero.
   */
  public void setOffset(int x, int y, int width, int height)
    {
      offset.x=x; offset.y=y;
      offset.width=width; offset.height=height;
    }

  public void setOffset(java.awt.Rectangle offset)
    {
    if(offset==null)
      setOffset(0,0,0,0);
    else
      setOffset((int)offset.getX(), (int)offset.getY(), (int)offset.getWidth(), (int)offset.getHeight());
    }

  public void setTabable(int tab)
   {
   appxControlItemObj.setTabable(tab);
   }

  public void setTabable(boolean tab)
   {
   appxControlItemObj.setTabable(tab);
   }

  public void setTouched(boolean t)
    {
    if(touched != t)
      AppxControlUtils.setTouched(t);
    touched = t;
    }

  public void updateOptions(AppxControlCache cachedOptions)
    {
    // The cache must be an AppxToggleButton, or this cast throws ClassCastException; margin goes
    // through the overriding setMargin, and the offset is copied by value.
    AppxToggleButton op = (AppxToggleButton) cachedOptions; 
    setActionCommand(op.getActionCommand());
    setToolTipText(op.getToolTipText());
    setBackground(op.getBackground());
    setForeground(op.getForeground());
    setFont(op.getFont());
    setRolloverEnabled(op.isRolloverEnabled());
    setRolloverIcon(op.getRolloverIcon());
    setDisabledIcon(op.getDisabledIcon());
    setRolloverSelectedIcon(op.getRolloverSelectedIcon());
    setPressedIcon(op.getPressedIcon());
    setSelectedIcon(op.getSelectedIcon());
    setIcon(op.getIcon());
    setText(op.getText());
    setSelected(op.isSelected());
    setBorder(op.getBorder());
    setBorderPainted(op.isBorderPainted());
    setFocusPainted(op.isFocusPainted());
    setEnabled(op.isEnabled());
    setOpaque(op.isOpaque());
    setHorizontalAlignment(op.getHorizontalAlignment());
    setVerticalAlignment(op.getVerticalAlignment());
    setHorizontalTextPosition(op.getHorizontalTextPosition());
    setVerticalTextPosition(op.getVerticalTextPosition());
    setMnemonic(op.getMnemonic());
    setMargin(op.getMargin());
    setOffset(op.getOffset());
    setMovable(op.isMovable());
    }

  public AppxToggleButton()
    {
    super();
    // Listens to its own key, item and focus events; parent stays null until initControl.
    addKeyListener(this);
    addItemListener(this);
    addFocusListener(this);
    addMouseListener(new AppxToggleButtonMouseListener(this));
    addMouseMotionListener(CharView.view);
    }

  public void paintImmediately(int x,int y,int w,int h)
    {
    if(!parent.isScreenLocked())
      super.paintImmediately(x,y,w,h);
    }

  private boolean movable = false;

  public boolean isMovable()
    { return movable; }

  public void setMovable(boolean val)
    { movable=val; }
    
  public void setOffsetLocation(int x, int y)
   { 
   offset.x=x;
   offset.y=y;
   }

  }
