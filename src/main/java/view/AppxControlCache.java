package view;

/**
 * A control that CharView.allocWidget hands out again after
 * CharView.freeWidget: initControl readies a new or reused one for a box.
 */
public interface AppxControlCache
{
    public void initControl(Display disp, int x, int y, int width, int height, boolean dbcs);

    public void updateOptions(AppxControlCache cachedOptions);
}
