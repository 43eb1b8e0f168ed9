package view;
import comm.msg.MFld;
import comm.msg.MWidget;
import doc.Globals;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

public final class Display extends JPanel implements AppxControl,
    MouseListener
{
  public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/Display.java,v 1.3.2.41 2004/07/30 14:12:26 devuser Exp $";
  public static final String version = "$Revision: 1.3.2.41 $ $Date: 2004/07/30 14:12:26 $";
  private boolean screenLocked = false;
  private boolean screenPainted = false;

  protected AppxScrollbar scrollB = null;
  protected AppxScrollNav scrollN = null;

  protected Timer scrollBT = null; // timer for hiding scrollbar in space saver mode.
  protected Timer scrollNT = null; // timer for hiding scroll nav bar in space saver mode.

  protected Point mouseLastPosition = null; // last mouse position, checked against scrollBReg

  protected Rectangle scrollBReg = null;

  private MFld firstField = null;

  private CharView parent = null;
  private JPanel cPane = null;
  private AppxTable appxTable = null;
  private AppxFocus catchFocus = null;
  private PrintOnScreenPanel posPanel = null;
  private AppxControl defaultFocus = null;

  public JButton defaultButton = null; // the default button

  private MWidget frameWidget = null;
  private AppxTitlebar titlebar = null;
  private MWidget workWidget = null;
  private Rectangle activeRegion = null;
  private Point dropPoint = null;
  private Dimension oldSize = null;
  private Dimension getSize = new Dimension(0, 0);

  private Rectangle offset = new Rectangle(0, 0, 0, 0);
  private Rectangle bound = new Rectangle(0, 0, 0, 0);
  private Rectangle rootBound = new Rectangle(0, 0, 0, 0);
  protected Rectangle scroller = null;
  private Rectangle scrollerSave = null;
  private Rectangle scrollerReal = null;
  private Rectangle scrollActive = null;

  private Image tileImage = null;

  private Vector fields = new Vector();
  private Vector lines = new Vector();
  private Vector tokenScans = new Vector();
  private Vector scans = new Vector();
  private Vector seps = new Vector();
  private Vector pictures = new Vector();
  private Vector iconButtons = new Vector();
  private Vector tempPic = new Vector();
  private Vector tempBtn = new Vector();
  private Vector tempLbl = new Vector();
  private Vector images = new Vector();
  private Vector picPanes = new Vector();
  private Vector scrollReg = new Vector();

  private Vector sortWdgts = new Vector();
  private String accelUsed = null; // accellerators used
  private String accelList = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"; // currently "free" accellerators

  private boolean isMainBox = false;
  private boolean isTopBox = false;
  private boolean isFocusBox = false;
  private boolean hasTitle = false;
  private boolean cursor = false; // whether cursor is visible
  private boolean printOnScreen = false;
  private boolean ilfEditor = false;
  private boolean lastCanDrop = false;
  private boolean focusSet = false; // has this widget had focus set
  private boolean wpColorSet = false;
  private boolean customTileSet = false;
  private boolean imageEditor = false;

  private boolean regionFudged = false;
  private boolean cursorInitVis = false;
  private boolean scrollerSeps = false;
  private boolean setWdgtFocus = false;

  private boolean forceNoAspect = false;
  private boolean movable = false;

  private float printRows = Globals.getOptionValueFloat("printRowsPerInch");
  private float printCols = Globals.getOptionValueFloat("printColsPerInch");

  private short boxId = -1;

  private int cursorX = 0;
  private int cursorY = 0;

  private int lastOption = 0;
  private int headingDepth = 0;
  private int tilingMode = 0;

  private int processType = -1;
  private int frameClass = -1;

  public long[][] charAttributes;
  private byte[][] charArray;

  private boolean printerAspect = false;

  /**
   * Pairs a component with the layer it belongs to.
   */
  class SortComp {
    JComponent comp = null;
    int layer = 0;

    public SortComp(JComponent c, int l) {
      comp = c;
      layer = l;
    }

    public JComponent getComponent() { return (comp); }

    public int getLayer() { return (layer); }
  }

  static class ScrollbarHider extends MouseAdapter {
    final Display display;

    ScrollbarHider(Display display) {
      this.display = display;
    }

    public void mouseExited(MouseEvent evt) {
      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (display.scrollN.isActive() &&
            display.scrollN.isSpaceSaverMode() == true)
          display.scrollNT.start();
      } else {
        if (display.scrollB.isActive() &&
            display.scrollB.isSpaceSaverMode() == true)
          display.scrollBT.start();
      }
    }
  }

  static class ScrollbarMouseListener extends MouseAdapter {
    final Display display;

    ScrollbarMouseListener(Display display) {
      this.display = display;
    }

    public void mouseEntered(MouseEvent evt) {
      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (display.scrollN.isActive() &&
            display.scrollN.isSpaceSaverMode() == true)
          display.scrollNT.stop();
      } else {
        if (display.scrollB.isActive() &&
            display.scrollB.isSpaceSaverMode() == true)
          display.scrollBT.stop();
      }
    }
  } // end ScrollbarMouseListener

  /**
   * Hides the scrollbar or scroll nav bar in space saver mode once the
   * mouse is no longer over its region.
   */
  class ScrollbarTimer implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      if (Globals.getOptionValueBoolean("useScrollNavBar")) {
        if (scrollN.isVisible() && (scrollN.isSpaceSaverMode() == true) &&
         !scrollBReg.contains(mouseLastPosition) ) {
          scrollN.setVisible(false);
          repaint();
        }
      } else {
        if (scrollB.isVisible() && (scrollB.isSpaceSaverMode() == true) &&
         !scrollBReg.contains(mouseLastPosition) ) {
          scrollB.setVisible(false);
          repaint();
        }
      }
    }
  } // end ScrollbarTimer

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
  } // end ScrollbarMotionHider
} // end Display
