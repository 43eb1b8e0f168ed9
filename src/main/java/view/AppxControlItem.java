package view;

/**
 * A control that takes part in tabbing: its tab state is kept in an
 * AppxControlItemObj.
 */
public interface AppxControlItem
{
    public int getTabable();

    public void setTabable(int tab);

    public void setTabable(boolean tab);

    public boolean isFocusTraversable();
}
