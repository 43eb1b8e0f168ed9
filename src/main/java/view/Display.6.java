package view;
import comm.msg.MFld;
import comm.msg.MWidget;
import doc.Globals;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.Timer;

public final class Display extends JPanel
    implements AppxControl, MouseListener
{
    public  long [][]             charAttributes;
    private Vector                fields;
    private boolean               imageEditor;
    private boolean               isFocusBox;
    private boolean               isMainBox;
    private MWidget               workWidget;

    private boolean               screenLocked;
    private boolean               screenPainted;
    protected AppxScrollbar       scrollB;
    protected AppxScrollNav       scrollN;
    protected Timer               scrollBT;
    protected Timer               scrollNT;

    private CharView              parent;
    private JPanel                cPane;
    private AppxFocus             catchFocus;
    private PrintOnScreenPanel    posPanel;
    private MWidget               frameWidget;
    private AppxTitlebar          titlebar;
    private Rectangle             activeRegion;
    private Dimension             getSize;
    private Rectangle             offset;
    private Rectangle             bound;
    protected Rectangle           scroller;
    private Vector                iconButtons;
    private Vector                scrollReg;
    private boolean               hasTitle;
    private boolean               ilfEditor;
    private int                   tilingMode;
    private byte [][]             charArray;
    private boolean               printOnScreen;


    public Dimension getPreferredSize()
        {
        Dimension s = getSize();
        s.width += getInsets().left + getInsets().right + offset.width;
        s.height += getInsets().top + getInsets().bottom + offset.height;
        return s;
        }


    public int getRows()
    {
	return(bound.height);
    }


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
	int cellR = (p.y - getInsets().top) / CharView.charHeight;
	int cellC = (p.x - getInsets().left) / CharView.charWidth;

	if (cellR < 0 || cellC < 0 || cellR >= bound.height || cellC >= bound.width) {
	    return(null);
	}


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

	    AppxControl ctrl = new AppxNonGuiElement(this, cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
	    return(ctrl);
	}

	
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


    public Dimension getSize()
    {
	if (bound == null)
	    {
	    getSize.width = 0;
	    getSize.height = 0;
	    }
	else
	    {
	    getSize.width = bound.width * CharView.charWidth;
	    getSize.height = bound.height * CharView.charHeight;
	    }
	return getSize;
    }


    public Font getStdFont()
    {
	if (parent.fixedFont)
	    return(CharView.normalFont);
	
	return(parent.footerFont2);
    }


    public String getString(int c, int l, int width)
    {
	return(new String(charArray[l], c, width ));
    }


    public int getVertAdj()
    {
	return(-3);
    }


    public CharView getView()
    {
	return(parent);
    }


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


    public boolean isManagingFocus()
    {
	if (isIlfEditor()) {
	    return(true);
	}

	return(false);
    }


    public boolean isOptimizedDrawingEnabled()
    {
	return(false);
    }


    public boolean isPrintOnScreen()
{
	return(printOnScreen);
}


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


    public void lockScreen()
    {
	screenPainted = false;
	screenLocked = true;
    }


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


    public Display(CharView view, int x, int y, int width, int height, boolean mainBox)
    {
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
	getSize = new Dimension (0, 0);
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

	charArray = new byte[bound.height + 1][bound.width];
	charAttributes = new long[bound.height + 1][bound.width];

        workWidget = new MWidget();

	addMouseMotionListener(new ScrollbarMotionHider(this));
	addMouseListener(new ScrollbarHider(this));
    }


    // hides the space-saver scroll bar once the mouse has left its region
    class ScrollbarTimer implements ActionListener
    {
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


    static class ScrollbarHider extends MouseAdapter
    {
	final Display display;

	ScrollbarHider(Display display)
	{
	    this.display = display;
	}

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


    public Dimension maximumSize()
    {
	return(getPreferredSize());
    }

}
