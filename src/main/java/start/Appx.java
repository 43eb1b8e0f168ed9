package start;

import debug.AppxDebug;

import doc.Globals;

import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import view.AppxMain;
import view.CharView;

/**
 * The start of the client: as an applet in a page, or as the desktop
 * program through main().
 */
public class Appx extends JApplet
{
    /** A session has been started from this applet and has not finished. */
    public static boolean connected = false;

    private AppxMain main;

    /** The options from the INI file, then the page's parameters under their old names. */
    public void init()
    {
        Globals.setIniFile(Globals.getIniFile(), null);
        String browser = System.getProperty("browser");
        if (browser != null && browser.indexOf("Netscape") >= 0)
            CharView.browserID = 1;
        AppxMain.params = new Hashtable();
        for (int i = 0; i < Globals.getCompleteOptionCount(); i++) {
            String oldTag = Globals.getOptionOldTag(i);
            String value = (oldTag == null) ? null : getParameter(oldTag);
            if (value != null) {
                AppxMain.putParameter(oldTag, value);
                Globals.setOptionValue(Globals.getOptionTag(i), value);
            }
        }
        main = new AppxMain(this);
        main.getStartedFirst(this);
    }

    public void start()
    {
        if (!connected) {
            connected = true;
            main.start();
        }
    }

    /** The desktop client: java start.Appx [INI file]. */
    public static void main(String[] args)
    {
        Globals.setIniFile((args.length > 0) ? args[0] : Globals.getIniFile(), null);
        Globals.getOptionValueString("userClientRoot");   // makes the client's directory, for the log
        AppxDebug.startSystemLog();
        final AppxMain main = new AppxMain();
        main.getStartedFirst(null);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                main.start();
            }
        });
    }
}
