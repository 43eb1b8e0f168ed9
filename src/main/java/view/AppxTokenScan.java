/*
 * Shows a pick list of tokens in a scrolling list placed just below the current scan field of a
 * display. setDocument must run first to find the display, the field and the field's current text.
 * addListItem then fills the model and remembers the item matching that text, and showTheList
 * builds the list, sizes it and gives it focus. Losing focus, or Enter, Escape or F8, reports the
 * chosen one-based row (0 for none) to the document under this object's handle. cleanup removes
 * the pane.
 */
package view;

import debug.AppxDebug;

import doc.AppxExtension;
import doc.Document;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class AppxTokenScan  
   implements AppxExtension, FocusListener, KeyListener
  {

  public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/AppxTokenScan.java,v 1.1.2.6 2004/09/14 19:38:37 devuser Exp $";
  protected AppxTokenScan tscan = null;
  int myHandle;
  private int selectedIndex = -1;
  private DefaultListModel model;
  private Display parent;
  Document document;
  JList list;
  private JScrollPane pane;
  private Rectangle appxBounds;
  private Rectangle field;
  private String originalValue;
  private Vector items;

  public AppxTokenScan ()
    {
    tscan = this;
    model = new DefaultListModel ();
    AppxDebug.log (8, "AppxTokenScan.constructor()");
    items = new Vector ();
    }
  
  public void addListItem (String item)
    {
    items.addElement (item);
    model.addElement (item);
    // Depends on originalValue from setDocument; only the item is trimmed here, since
    // originalValue already is, and if several items match the last one wins.
    if(originalValue.equals(item.trim()))
      selectedIndex = (model.getSize()-1);
    }


  public void cleanup ()
    {
    if (list != null)
      {
      pane.removeFocusListener (this);
      pane.setVisible(false);
      parent.remove(pane);
      }
    document.setUserObjectHasFocus (false);
    }

  public void finalize ()
    {
    }
  public void focusGained (FocusEvent evt)
    {
    }
  public void focusLost (FocusEvent evt)
    {
    // JList reports -1 when nothing is selected, so the document receives 0 in that case.
    document.fireObjectEvent (myHandle, list.getSelectedIndex()+1);
    }
  public Rectangle getCellBounds ()
    {
    return appxBounds;
    }
  public int getHandle ()
    {
    return myHandle;
    }

  public Point getLocation() 
    { 
    AppxDebug.log(AppxDebug.TYPE_TOKEN_SCAN_LIST, "AppxTokenScan.getLocation() Bounds=" + appxBounds );
    Point lc = new Point((appxBounds.x*parent.charWidth())-2
      , (appxBounds.y*parent.charHeight())+2);

    AppxDebug.log(AppxDebug.TYPE_TOKEN_SCAN_LIST, "AppxTokenScan.getLocation() Bounds2=" + lc );

    return lc;
    } 

  /**
   * Takes the list's width, widened to field width plus 2 when field width plus 4 exceeds it: 10
   * columns of 8 pixels against a 70-pixel list give 82. Height is rows times character height.
   */
  public Dimension getPreferredSize() 
    { 
    Dimension dim = (list==null) ? new Dimension(0,0) : list.getPreferredSize();
    if((appxBounds.width*parent.charWidth())+4 > dim.width)
      {
      dim.width = (appxBounds.width*parent.charWidth())+2;
      }
    dim.height = parent.charHeight() * appxBounds.height;
    return dim;
    } 
  /**
   * One-based row preselected by addListItem; 0 when no item matched.
   */
  public int getSelectedIndex()
    {
    return selectedIndex + 1;
    }

  public boolean isManagingFocus()
    {
    return true;
    }

  public void itemStateChanged(ItemEvent evt)
    {
    }
  public void keyPressed(KeyEvent evt) 
    {
    }
  public void keyReleased(KeyEvent evt)
    {
    if(evt.getKeyCode() == KeyEvent.VK_ENTER 
       || evt.getKeyCode() == KeyEvent.VK_ESCAPE
       || evt.getKeyCode() == KeyEvent.VK_F8)
      document.fireObjectEvent(myHandle, list.getSelectedIndex()+1);
    } 
  public void keyTyped(KeyEvent evt) 
    {
    } 
  public void setCellBounds(int x, int y, int width, int height) 
    {
    
    appxBounds = new Rectangle(x, y, width, height);

    AppxDebug.log(AppxDebug.TYPE_TOKEN_SCAN_LIST, "AppxTokenScan.setCellBounds() Bounds=" + appxBounds );
    }

  public void setDocument (Document doc)
    {
    document = doc;
    Point cursor = document.lookupScanCursor();
    parent = document.lookupDisplay(cursor);
    field = document.lookupScanField();

    // With a field the list opens on the row below it, as wide as the field; otherwise it opens
    // below the cursor, made relative to the display, with zero width. The height of 8 lasts until
    // showTheList recomputes it.
    if(field != null)
      setCellBounds(field.x, field.y+1, field.width, 8);
    else
      setCellBounds(cursor.x-parent.getCellBounds().x, cursor.y-parent.getCellBounds().y+1, 0, 8);

    originalValue = (field == null) ? "" : document.lookupScreenText(field.y+1,field.x+1,field.width-2).trim();

    AppxDebug.log(AppxDebug.TYPE_TOKEN_SCAN_LIST, "AppxTokenScan.setDocument() Cursor=" + cursor + ", Field=" + field);
    }
  public void setHandle (int handle)
    {
    myHandle = handle;
    }
  public void showTheList ()
    {
    document.setUserObjectHasFocus (this, true);
    list = new AppxTokenScanList (this, model);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    if(selectedIndex!=-1)
     list.setSelectedIndex(selectedIndex);
    pane = new AppxTokenScanScrollPane (this, list);
    pane.setBorder(BorderFactory.createLineBorder(java.awt.Color.black));
    parent.add (pane, 0);
    // Row count follows the item count, at least 3, then clipped to the parent's height: with 24
    // rows, top row 20 and 10 items it becomes 24-20+1 = 5.
    appxBounds.height = items.size ();
    if (appxBounds.height < 3)
      {
      appxBounds.height = 3;
      }
    Rectangle parBounds = parent.getCellBounds();
    if (appxBounds.y + appxBounds.height > parBounds.height)
      {
      appxBounds.height = parBounds.height - appxBounds.y + 1;
      }
    // Fixes each row to the padded preferred width so rows are at least as wide as the field.
    list.setFixedCellWidth (getPreferredSize().width);
    list.setVisibleRowCount (appxBounds.height);
    list.addMouseListener (new AppxTokenScanMouseListener (this));
    list.addKeyListener (this);
    pane.addFocusListener (this);
    list.requestFocus ();
    document.setStatusText ("");
    parent.getView().getContentPane().setCursor(
      Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    parent.refresh();
    }
  }
