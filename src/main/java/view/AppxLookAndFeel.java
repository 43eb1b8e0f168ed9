package view;

import javax.swing.plaf.metal.MetalLookAndFeel;

/** The "appx" look (doc/AppxToolkit.setLook loads it by name): the Metal look under the APPX name. */
public class AppxLookAndFeel extends MetalLookAndFeel
{
    public String getName()
    {
        return "Appx";
    }

    public String getID()
    {
        return "Appx";
    }

    public String getDescription()
    {
        return "The APPX client look and feel";
    }
}
