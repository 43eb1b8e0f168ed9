package view;

/**
 * The tab state a control keeps for the AppxControlItem interface:
 * not set (the control follows its box), tabable or not tabable.
 */
public class AppxControlItemObj
{
    private int tabable = -1;   // -1 not set, 0 not tabable, 1 tabable

    public AppxControlItemObj()
    {
    }

    /** The tab state; when it has not been set, a control in the focus box is tabable. */
    public int getTabable(Display parent)
    {
        if (tabable < 0)
            return (parent != null && parent.isFocusBox()) ? 1 : 0;
        return tabable;
    }

    public void setTabable(int tab)
    {
        tabable = tab;
    }

    public void setTabable(boolean tab)
    {
        tabable = tab ? 1 : 0;
    }

    /** A control set not tabable is left out of the focus traversal. */
    public boolean isFocusTraversable(boolean traversable)
    {
        return tabable != 0 && traversable;
    }
}
