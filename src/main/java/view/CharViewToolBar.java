/*
 * Keeps the toolbar at a fixed size by reporting its preferred size as both minimum and maximum.
 * The preferred height is raised to at least the global toolbar icon height plus 5.
 */
package view;

import doc.Globals;

import java.awt.Dimension;

import javax.swing.JToolBar;

final class CharViewToolBar
  extends JToolBar
  {
  final CharView view;
  private Dimension d;
  private int stdHeight;

  CharViewToolBar (CharView view)
    {
    this.view = view;
    }

  public Dimension getMinimumSize ()
    {
    return getPreferredSize ();
    }

  public Dimension getMaximumSize ()
    {
    return getPreferredSize ();
    }

  public Dimension getPreferredSize ()
    {
    d = super.getPreferredSize ();

    stdHeight = Globals.getToolbarIconHeight () + 5;

    if (d.height < stdHeight)
      {
      d.height = stdHeight;
      }

    return d;
    }
  }
