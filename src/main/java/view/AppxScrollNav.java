/*
 * Builds a vertical strip of navigation buttons beside the scrolled area: three scroll-back
 * buttons on top, three scroll-forward buttons at the bottom and a search button filling the
 * middle. Each button carries a Document option code as its action command and reports to the
 * shared CharView. Position and height come from the cell bounds and the parent Display's
 * character size, so the panel must already be inside a Display before setCellBounds, getLocation
 * or getPreferredSize run.
 */
package view;

import doc.Document;
import doc.Globals;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Implements the scroller for the case main window
 */				
public class AppxScrollNav extends javax.swing.JPanel
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/Attic/AppxScrollNav.java,v 1.1.2.3 2004/08/12 20:10:02 devuser Exp $";

	private Rectangle bounds;
	/**
	 * Only stored and reported; setActive changes it.
	 */
	private boolean active;
	private boolean spaceSaverMode;
	
	/** Constructor must be called after the main case window is created
	 */
	public AppxScrollNav(int x, int y, int w, int h)
	{
		this();
		bounds = new Rectangle(x, y, w, h);
		active = false;
	}

	public Rectangle getCellBounds() { return bounds; }

	public java.awt.Point getLocation()
	{
		Display parent = (Display) getParent();
		// Right-aligns the strip within its cell span. With x 70, width 10, character width 8 and
		// a preferred width of 30, x is 560 + 80 − 30 + 3 = 613.
		return new java.awt.Point(bounds.x * parent.charWidth() + (bounds.width * parent.charWidth() - super.getPreferredSize().width) + 3, bounds.y * parent.charHeight() + 1);
	}

	private JButton genButton(String s, int action, boolean lockSize)
	{
		JButton btn = new AppxScrollNavButton(this, CharView.view.loadIcon(CharView.view.theme + "" + s), lockSize);
		// The numeric option code becomes the action command string, which CharView receives in
		// its action event.
		btn.setActionCommand("" + action);
		btn.addActionListener(CharView.view);
		btn.setIconTextGap(0);
		btn.setMargin(new Insets(0, 0, 0, 0));
		return btn;
	}
	
	public java.awt.Dimension getPreferredSize()
	{
		Display parent = (Display) getParent();
		// Height is the rows times the character height plus one pixel: 10 rows at 16 pixels give
		// 161.
		return new java.awt.Dimension(super.getPreferredSize().width, bounds.height * parent.charHeight() - 1 + 2);
	}	

	public AppxScrollNav()
	{
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new java.awt.GridLayout(3, 1));
		topPanel.add(genButton("scrup3.gif", Document.OPT_SCROLL_FIRST, true));
		topPanel.add(genButton("scrup2.gif", Document.OPT_SCROLL_PREV, true));
		topPanel.add(genButton("scrup1.gif", Document.OPT_SCROLL_DOWN, true));

		JPanel botPanel = new JPanel();
		botPanel.setLayout(new java.awt.GridLayout(3, 1));
		botPanel.add(genButton("scrdn1.gif", Document.OPT_SCROLL_UP, true));
		botPanel.add(genButton("scrdn2.gif", Document.OPT_SCROLL_NXT, true));
		botPanel.add(genButton("scrdn3.gif", Document.OPT_SCROLL_LAST, true));

		setLayout(new java.awt.BorderLayout());
		add(topPanel, java.awt.BorderLayout.NORTH);
		add(botPanel, java.awt.BorderLayout.SOUTH);
		add(genButton("search.gif", Document.OPT_KEY_ENTRY, false), java.awt.BorderLayout.CENTER);
	}
	
	public boolean isActive() { return active; }
	
	public boolean isManagingFocus()
	{
		return true;
	}

	/**
	 * Return true if the scroller is in space saver mode
	 * (only possible when the docking scrollbar option is on)
	 */
	public boolean isSpaceSaverMode()
	{
		Display parent = (Display) getParent();
		// Space saver mode counts only when the dockingScrollbar option is on; otherwise the
		// result is false whatever the stored flag says.
		if (!Globals.getOptionValueBoolean("dockingScrollbar")) {
			return false;
		}
		return spaceSaverMode;
	}

	public void setActive(boolean act) { active = act; }
   
	public void setCellBounds (int x, int y, int width, int height) 
	{ 
		Display parent = (Display) getParent();
		bounds = new Rectangle(x, y, width, height); 
		// Stores the bounds first, because getLocation and getPreferredSize read them, then
		// converts them to pixels inside the parent's insets.
		setBounds(getLocation().x + parent.getInsets().left, getLocation().y + parent.getInsets().top , getPreferredSize().width, getPreferredSize().height);
	}
	
	/**
	 * Specify whether or not the scroller is in space saver mode
	 */
	public void setSpaceSaverMode(boolean mode)
	{
		spaceSaverMode = mode;
	}

	public boolean isFocusTraversable() { return false; }

}
