package doc;

import javax.swing.plaf.metal.MetalCheckBoxIcon;

/**
 * The check box icon AppxToolkit.setLook installs for the metal
 * and the other non-Windows looks.
 */
public class AppxMetalCheckBoxIcon extends MetalCheckBoxIcon
{
}
