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

  CharViewToolBar (CharView view_1)
    {
    view = view_1;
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
