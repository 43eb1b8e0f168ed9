/*
 * Starts and runs the client session. getStartedFirst reads the connection options and debug mask,
 * and start then either connects at once or opens a login dialog. connect builds the document,
 * view and IO handler through getStarted and then logs in. After a successful connect, a
 * low-priority thread runs this object's run method, which drives io.serverLoop, saves options and
 * shuts down. Connection settings are static fields shared by every instance, while doc, view and
 * io belong to each instance and are nulled when a connect fails or the session ends.
 */
package view;

import comm.IOHandler;

import debug.AppxDebug;

import doc.AppxToolkit;
import doc.Document;
import doc.Globals;

import java.util.Hashtable;

import javax.swing.JApplet;

import start.Appx;

public class AppxMain implements Runnable {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/AppxMain.java,v 1.2.2.18 2004/03/10 14:39:09 devuser Exp $";

    //-----------------------------------------------------------------||
    // global Appx Communication Params
    //-----------------------------------------------------------------||
    private static String browser = null;
    /**
     * Application, database, process and process type to start, read in getStartedFirst and passed
     * to io.connect.
     */
    private static String startAP = null;
    private static String startDB = null;
    private static String startPR = null;
    private static String startTY = null;

    /**
     * Set when hosted in an applet; null means standalone, which changes focus handling in connect
     * and shutdown in run.
     */
    protected static JApplet applet;
    /**
     * Screen size defaults; getStarted overwrites both from the screenColumns and screenRows
     * options.
     */
    protected static int cols = 80;
    protected static String host = null;
    protected static String mode = null;
    protected static String pass = null;
    protected static String path = null;
    /**
     * Zero means unset; connect replaces it with 8060.
     */
    protected static int port = 0;
    protected static int rows = 21;
    protected static String user = null;

    //-----------------------------------------------------------------||
    //
    // global parameter list
    //
    //-----------------------------------------------------------------||
    public static Hashtable params;

    /**
     * Shared parameter table; it must be assigned before either accessor runs, and as a Hashtable
     * it rejects null names or values.
     */
    public static String getParameter(String name) { return (String)params.get(name); }
    public static void putParameter(String name, String value) { params.put(name, value); }

    //-----------------------------------------------------------------||
    // program state methods helpers
    //-----------------------------------------------------------------||
    private Thread comThread;

    //-----------------------------------------------------------------||
    // main document objects
    //-----------------------------------------------------------------||
    private Document doc;
    /**
     * Thread that ran getStarted, recorded as the GUI thread.
     */
    private Thread guiThread;
    private IOHandler io;
    private UserDialog loginBox;
    /**
     * Communication thread; while it is set, connect starts no other, and run clears it only in
     * applet mode.
     */
    private Thread t;
    /**
     * Thread group of the thread that called start, used when the communication thread is created.
     */
    private ThreadGroup tGroup;
    private CharView view;

    public AppxMain() {}

    public AppxMain(JApplet app) { applet = app; }

    //-----------------------------------------------------------------||
    // Connect initiates communication between the Thin Client and
    // the Server.
    //-----------------------------------------------------------------||
    public boolean connect(UserDialog ud) {
        // Each call builds a fresh document, view and IO handler before logging in.
        getStarted();
        
        AppxToolkit.setLook(Globals.getOptionValueString("guiLook"), view);

        if (port == 0) port = 8060;

        int retCode = io.connect(host, port, user, pass, startAP, startDB, startTY, startPR, false, ud);

        // On failure, the dialog (if any) shows the translated error, and the new objects are
        // dropped so a retry starts from scratch.
        if (retCode != 0)  {
            if (ud != null) {
                ud.updateStat(io.xlateMessage(retCode));
            }
            io = null;
            view = null;
            doc = null;
            return false;
        }

        // Its minimum priority keeps the server loop from competing with the GUI thread.
        if (t == null) {
            t = new Thread(tGroup, this, "CommHandler");
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }

        view.setVisible(true);
        // Standalone, the view takes focus; inside an applet, the applet does.
        if (applet == null) {
            view.requestFocus();
            view.repaint();
        } else {
            applet.requestFocus();
            applet.repaint();
        }
        return true;
    }

    public void getStarted() {
        rows = Globals.getOptionValueInteger("screenRows");
        cols = Globals.getOptionValueInteger("screenColumns");

        doc = new Document(cols, rows);

        // Dump the installed font list
        System.err.println("================================================================================");
        System.err.println("Dump of Native OS Installed Fonts");
        System.err.println("================================================================================");
        String[] tmpFontList = Globals.getFontList();
        // Lists every installed font on standard error to help diagnose font choices.
        for (int fontIdx = 0; fontIdx < tmpFontList.length; fontIdx++) {
            System.err.println(tmpFontList[fontIdx]);
        }
        String tmpFontName = Globals.getOptionValueString("baseFontName");
        // The aliases fixed and prop map to specific font names, any other name is used as given,
        // and a missing option falls back to the fixed-width default.
        if (tmpFontName != null) {
            if (tmpFontName.equals("fixed")) {
                tmpFontName = "Courier";
            } else if (tmpFontName.equals("prop")) {
                tmpFontName = "Lucida Console";
            }
        } else {
            tmpFontName = "Courier";
        }

        view = new CharView(doc, applet, Globals.getOptionValueBoolean("embedApplet"), tmpFontName, Globals.getOptionValueString("themeName"));

        // The IO handler links the document and the view; connect logs in through it and run
        // drives its server loop.
        io = new IOHandler(doc, view, 0);

        if (Globals.getOptionValueBoolean("showDateScans")) {
            System.err.println("Enabling Date Chooser");
            doc.addForceFeature(IOHandler.FEATURE_DATE_CHOOSER);
        }

        // use high quality image scaling when requested
        if (Globals.getOptionValueString("scalingQuality").equals("high")) {
            view.setImageScaleQuality(2);
        }

        // set the tiling mode for the background image
        String basemode = Globals.getOptionValueString("baseTilingMode");
        if(basemode != null) {
            view.setBaseMode(basemode);
        }

        // set the startup splash screen. Or default to the standard
        // splash screen
        String splash = Globals.getOptionValueString("startupWallpaper");
        if(splash != null) {
            view.setSplash(splash);
        } else {
            view.setSplash(view.theme + "splash.jpg");
        }

        // set the tiling mode for the splash screen
        String smode = Globals.getOptionValueString("startupWallMode");
        if(smode != null) {
            view.setSplashMode(smode);
        }

        view.clearTiles();
        // Tiles are numbered from 1: option baseWallpaperN, otherwise theme plus tileN.jpg, added
        // until addTile returns false. If tiles 1 and 2 load but tile 3 does not, two tiles
        // remain.
        int count = 1;

        // load tiled wallpapers
        String tileName = Globals.getOptionValueString("baseWallpaper" + count);
        if(tileName == null) {
            tileName = view.theme + "tile" + count + ".jpg";
        }
        while (view.addTile(tileName)) {
            count++;
            tileName = Globals.getOptionValueString("baseWallpaper" + count);
            if(tileName == null) {
                tileName = view.theme + "tile" + count + ".jpg";
            }

        }

        view.setColorStdFg(Globals.getOptionValueString("colorStdFg"));
        view.setColorStdBg(Globals.getOptionValueString("colorStdBg"));
        view.setColorBoldFg(Globals.getOptionValueString("colorBoldFg"));
        view.setColorEditBg(Globals.getOptionValueString("colorEditBg"));
        view.setColorFrameFg(Globals.getOptionValueString("colorFrameFg"));
        view.setColorFrameBg(Globals.getOptionValueString("colorFrameBg"));
        view.setColorButtonFg(Globals.getOptionValueString("colorButtonFg"));
        view.setColorButtonBg(Globals.getOptionValueString("colorButtonBg"));
        view.setColorWindowBg(Globals.getOptionValueString("colorWindowBg"));    
        view.setColorAppletBg(Globals.getOptionValueString("colorAppletBg"));

        view.setShellCmd(Globals.getOptionValueString("commandShell"));
        view.setOptKey(Globals.getOptionValueString("mapOptionKey"));

        guiThread = Thread.currentThread();
    }

    //-----------------------------------------------------------------||
    // initialize
    //-----------------------------------------------------------------||
    public void getStartedFirst(JApplet app) {
        // Parsed like a C integer literal: a leading 0x or 0X means hex, another leading 0 means
        // octal, otherwise decimal. So 0x1F gives 31, 017 gives 15 and 17 gives 17. A bad value
        // such as 0x or 09 is reported and the mask is left unchanged.
        try {
            String tmpMask = Globals.getOptionValueString("debugMask");
            if (tmpMask != null) {
                int radix = 10;
                if (tmpMask.startsWith("0") && tmpMask.length() > 1) {
                    tmpMask = tmpMask.substring(1);
                    if (tmpMask.charAt(0) == 'x' || tmpMask.charAt(0) == 'X') {
                        tmpMask = tmpMask.substring(1);
                        radix = 16;
                    } else {
                        radix = 8;
                    }
                }
                AppxDebug.debugMask = Integer.parseInt(tmpMask, radix);
                System.err.println("debugMask="+AppxDebug.debugMask);
            }
        } catch (NumberFormatException e) {
            System.err.println("set debugMask failed: "+Globals.getOptionValueString("debugMask"));
        }

        applet = app;

        port = Globals.getOptionValueInteger("remotePort");
        host = Globals.getOptionValueString("remoteHost");
        user = Globals.getOptionValueString("remoteUser");
        pass = Globals.getOptionValueString("remotePassword");
        path = Globals.getOptionValueString("enginePath");

        // Local mode replaces the remote settings: the engine path becomes the user, the password
        // is any, the host is invoke and the port is 8060.
        if (Globals.getOptionValueString("connectMode").equals("local")) {
            user = path;
            pass = "any";
            host = "invoke";
            port = 8060;
        }

        startAP = Globals.getOptionValueString("runApplication");
        startDB = Globals.getOptionValueString("runDatabase");
        startTY = Globals.getOptionValueString("runProcessType");
        startPR = Globals.getOptionValueString("runProcess");
    }

    /**
     * Reads view once into a local, so run setting view to null on the communication thread cannot
     * slip in between the check and the call.
     */
    public String getStatusText() { CharView v = view; return v != null ? v.getStatusText() : new String(""); }

    public void run() {
        // Runs on the CommHandler thread started by connect.
        comThread = Thread.currentThread();

        io.serverLoop();

        // Options are saved only after the server loop returns.
        Globals.save(null);

        view.setVisible(false);
        AppxDebug.stopSystemLog();

        // Standalone, the JVM exits. Inside an applet, the applet is stopped and t is cleared, so
        // a later connect can start a new communication thread.
        if (applet == null) {
            view = null;
            System.exit(0);
        } else {
            view = null;
            applet.stop();
            t = null;
            Appx.connected = false;
        }
    }

    //-----------------------------------------------------------------||
    // Applet Framework Interface Methods
    //-----------------------------------------------------------------||
    public void start() {
        // Connects only when there is no IO handler or it is disconnected, so repeated starts do
        // nothing while a session is live.
        if (io == null || !io.connected()) {
            tGroup = Thread.currentThread().getThreadGroup();

            // Stored user and password skip the login dialog; if either is missing, a UserDialog
            // is opened for the configured connect mode.
            if (AppxMain.user != null && AppxMain.pass != null) {
                connect(null);
            } else {
                loginBox = new UserDialog(this, Globals.getOptionValueString("connectMode"));
            }
        }
    }
}
