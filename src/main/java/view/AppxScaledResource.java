package view;

/**
 * A control showing an image that the widget's image scale (MWidget
 * wSetImageScale) applies to.
 */
public interface AppxScaledResource {

    public void setImageScale(int scale);
}
