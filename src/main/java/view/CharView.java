/*
 * The client's main window, built around one Document that it shares through static fields. The
 * constructor builds the window's parts: the screen panel, the toolbar, the status bar and the
 * menu bar. After each show, updater rebuilds the list of Displays from the Document's boxes and
 * fills doc.boxmap so that each screen cell maps to the Display that draws it. It then hands each
 * field to its box and rebuilds the menus and buttons. Keys, clicks, menu items and scroll bars
 * all end in doOption. A local option edits doc.screen and the cursor here; any other goes through
 * sendOption to doc.event. While Document.isLocked(), key and action events wait in typeahead
 * until processTypeaheadBuffer replays them.
 */
package view;

import comm.TKeymap;
import comm.TMenu;
import comm.msg.MBox;
import comm.msg.MBtn;
import comm.msg.MFld;
import comm.msg.MMnu;
import comm.msg.MRCBlock;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;
import doc.NativeWindows;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

/**
 * The client's main window. It draws the Document's screen after each show
 * through one Display per box, turns the user's keys, clicks and scrolls into
 * edits of the Document's screen or into options for Document.event, and
 * keeps what the screen needs: the colours, fonts and cell size, the theme's
 * images, the status line, the menus and the toolbar.
 */
public class CharView extends JFrame implements KeyListener, MouseListener,
    MouseMotionListener, ActionListener, AdjustmentListener, HyperlinkListener
{
    //-----------------------------------------------------------------||
    // the running window, its Document, and the boxes
    //-----------------------------------------------------------------||
    public static CharView view = null;
    /**
     * The constructor sets this to the same Document that it keeps in the private doc field.
     */
    public static Document document = null;
    /**
     * doUpdate sets this to the last Display, the one drawn on top. moveCursor clamps the cursor
     * to this box's cells, and putString, putCharRepeat and putCursor take their row and column
     * relative to it. mousePressed ignores clicks on any other box.
     */
    public static Display focusBox = null;
    /**
     * doUpdate always sets this to the same Display as focusBox.
     */
    public static Display topBox = null;
    public static int browserID = 0;

    //-----------------------------------------------------------------||
    // character cell and fonts
    //-----------------------------------------------------------------||
    public static int charWidth = 8;
    /**
     * The pixel size of one screen cell, 8 by 16 until setFonts measures normalFont. All
     * pixel-to-cell conversions in the mouse code divide by these values.
     */
    public static int charHeight = 16;
    /**
     * The font setFonts picks for the screen; decodeFont returns it for a null name.
     */
    public static Font normalFont;
    /**
     * The descent of normalFont, as measured by setFonts.
     */
    public int charDescent = 3;
    public Font footerFont;
    public Font footerFont2;
    public Font printerFont;
    /**
     * True when 'i' and 'W' have the same width in normalFont, as measured by setFonts.
     */
    public boolean fixedFont = true;

    //-----------------------------------------------------------------||
    // colours
    //-----------------------------------------------------------------||
    public static Color[] colorTable = {
        Color.black, new Color(0, 0, 170), new Color(0, 170, 0), new Color(0, 170, 170),
        new Color(170, 0, 0), new Color(170, 0, 170), new Color(170, 85, 0), new Color(170, 170, 170),
        new Color(85, 85, 85), new Color(85, 85, 255), new Color(85, 255, 85), new Color(85, 255, 255),
        new Color(255, 85, 85), new Color(255, 85, 255), new Color(255, 255, 85), Color.white
    };
    /**
     * Null until a setColorStdFg call gives a colour that can be read.
     */
    public Color stdFgColor = null;
    /**
     * When this is not null, doUpdate applies it as the wallpaper background of every Display.
     */
    public Color stdBgColor = null;
    public Color boldFgColor = new Color(0, 0, 128);
    public Color editBgColor = Color.white;
    public Color editBgColor2 = new Color(255, 255, 230);
    public Color scanBgColor = new Color(255, 255, 204);
    public Color buttonFgColor = Color.black;
    public Color buttonBgColor = new Color(204, 204, 204);
    public Color frameFgColor = Color.white;
    public Color frameBgColor = new Color(0, 0, 128);
    /**
     * The screen panel's background; setColorWindowBg changes this field and the panel together.
     */
    public Color windowColor = new Color(230, 230, 230);
    public Color appletBgColor = null;
    public Color ilfCommColor = new Color(0, 128, 0);
    public Color ilfLabelColor = new Color(128, 0, 128);
    public Color ilfExitColor = new Color(192, 0, 0);
    public Color ilfLitColor = new Color(0, 128, 128);
    public Color ilfVerbColor = new Color(0, 0, 192);
    public Color ilfModColor = new Color(128, 64, 0);

    //-----------------------------------------------------------------||
    // theme, wallpapers and splash
    //-----------------------------------------------------------------||
    public String theme;
    /**
     * A tile mode from tileMode: 1 tiles the image, and 2 or more place it as drawImage reads the
     * mode.
     */
    public int basemode = 1;
    /**
     * screenPane paints this over its background. doUpdate sets it to null, so a splash shows only
     * until the first show is drawn.
     */
    public Image splashImage = null;
    public Icon alphaIcon = null;
    /**
     * Used for the screen panel's preferred size only while there are no Displays.
     */
    public Insets boxInsets = new Insets(4, 4, 4, 4);
    public boolean windowsTitleBar = false;
    public boolean showImgEditorControls = true;
    public boolean paintComponents = false;

    //-----------------------------------------------------------------||
    // state
    //-----------------------------------------------------------------||
    public JApplet applet;
    public String dataBase = "";
    public Component currentComponent = null;

    /**
     * The same Document as the static document field.
     */
    private Document doc;
    /**
     * Mode 3 centres the splash, as drawImage reads it.
     */
    private int splashMode = 3;
    /**
     * The hint scaleImage passes to getScaledInstance; setImageScaleQuality replaces it.
     */
    private int imageScaleHint = Image.SCALE_DEFAULT;
    /**
     * Wallpaper images from addTile. In doUpdate, Display i gets tile i, or the last tile when
     * there are fewer tiles than boxes.
     */
    private Vector tiles = new Vector();
    /**
     * A command line split on whitespace by loadUrl, which adds the URL as one last argument.
     */
    private String shellCmd = null;
    /**
     * A key name compared, ignoring case, with KeyEvent.getKeyText of each key pressed. That key
     * starts typing an option number.
     */
    private String optKey = null;
    /**
     * Not null only while an option number is being typed: keyTyped adds the digits, Enter sends
     * the number and Escape drops it.
     */
    private StringBuffer optionEntry = null;
    /**
     * Toggled by OPT_INSERT. When set, typeChar shifts the rest of the field right before writing
     * a character.
     */
    private boolean insertMode = false;
    /**
     * While true, keyPressed and keyTyped ignore every key.
     */
    private boolean userObjectHasFocus = false;
    /**
     * True only while doUpdate runs; isRepaintLevelZeroUpdate reads it.
     */
    private boolean inUpdate = false;
    private boolean embedded = false;
    /**
     * Never null: setStatusText stores "" in place of null.
     */
    private String statusText = "";
    /**
     * The cursor column and row from the moment sendOption last sent an option.
     */
    private Point scanCursor = new Point(0, 0);
    /**
     * The extents of the field under the cursor when sendOption last ran, or null when the cursor
     * was on no field.
     */
    private Rectangle scanField = null;
    /**
     * Index 0 is the main box that covers the whole screen, followed by the other boxes in the
     * order doc.getBoxes gives them. Each index is the value that doUpdate writes into doc.boxmap
     * for the cells the box shows.
     */
    private Vector displays = new Vector();
    /**
     * A copy of doc.getFields() from the last update. In the next update each field listed here
     * first reads its value back from doc.screen.
     */
    private Vector shownFields = new Vector();
    /**
     * KeyEvents and ActionEvents held while the Document is locked; processTypeaheadBuffer replays
     * them in the order they arrived.
     */
    private Vector typeahead = new Vector();
    /**
     * Maps a class name to a Vector of controls returned by freeWidget; allocWidget takes the last
     * one before it creates a new one.
     */
    private Hashtable freeWidgets = new Hashtable();
    /**
     * Maps a class name to one instance made the first time that class is allocated. A reused
     * control takes its options from this instance.
     */
    private Hashtable protoWidgets = new Hashtable();

    // image editor: the control being moved or resized with the mouse
    private Point dragStart = null;
    private Display dragBox = null;
    /**
     * A copy of the control's cell bounds, taken when the drag starts.
     */
    private Rectangle dragCells = null;
    /**
     * True when the press landed within 6 pixels of the control's lower right corner.
     */
    private boolean dragResize = false;

    //-----------------------------------------------------------------||
    // window parts
    //-----------------------------------------------------------------||
    private JPanel screenPane;
    private CharViewToolBar toolbar;
    /**
     * The number of toolbar components that createDefaultToolbar added. buildButtons removes only
     * the components after these.
     */
    private int defaultButtons = 0;
    private JMenuBar menubar;
    private JLabel statusLabel;
    private JLabel modeLabel;
    private JLabel stateLabel;
    private JProgressBar progress;
    private JFrame palette = null;
    private JList paletteList = null;
    /**
     * '2' while the palette lists applications, '3' files and '4' fields.
     */
    private char paletteType = '2';
    /**
     * The application last double-clicked in the palette; it goes into the field-list request and
     * into each drop string.
     */
    private String paletteApp = "";
    private String paletteFile = "";

    /**
     * The order of these steps matters. The static fields and registerCharView come first, and
     * setFonts measures the cell size before anything is sized from charWidth or charHeight.
     */
    public CharView(Document doc, JApplet applet, boolean embedApplet, String fontName, String themeName)
    {
        super("APPX");
        this.doc = doc;
        this.applet = applet;
        document = doc;
        view = this;
        doc.registerCharView(this);
        // For example, a null theme name gives "themes/default/", and "blue" gives "themes/blue/".
        // alpha.gif and the toolbar images are loaded from that folder.
        theme = "themes/" + ((themeName == null) ? "default" : themeName) + "/";

        setFonts(fontName, Globals.getOptionValueInteger("initialFontSize"));
        alphaIcon = loadIcon(theme + "alpha.gif");

        // Replaces the application-wide Swing focus manager.
        FocusManager.setCurrentManager(new AppxFocusManager());

        // When there are boxes, the preferred size is the main box's size plus its offset.
        // Otherwise it is the cell grid plus boxInsets: 80 columns at 8 pixels with 4 pixels on
        // each side gives 648. The grid is three rows shorter than Document.siz.
        screenPane = new JPanel(new ViewLayout(this)) {
            public Dimension getPreferredSize() {
                if (displays.size() > 0) {
                    Display main = (Display) displays.elementAt(0);
                    Dimension d = main.getPreferredSize();
                    return new Dimension(d.width + main.getLocation().x, d.height + main.getLocation().y);
                }
                return new Dimension(Document.siz.width * charWidth + boxInsets.left + boxInsets.right,
                    (Document.siz.height - 3) * charHeight + boxInsets.top + boxInsets.bottom);
            }
            // The splash is painted after the background, so it shows over windowColor.
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (splashImage != null)
                    drawImage(g, splashImage, splashMode, getWidth(), getHeight(), this);
            }
        };
        screenPane.setBackground(windowColor);

        toolbar = new CharViewToolBar(this);
        toolbar.setFloatable(false);
        toolbar.setVisible(Globals.getOptionValueBoolean("showToolbar"));

        statusLabel = new JLabel(" ");
        modeLabel = new JLabel(" ");
        stateLabel = new JLabel(" ");
        // Stays hidden until setStatusText(text, percent) is called with a percentage below 100.
        progress = new JProgressBar(0, 100);
        progress.setStringPainted(true);
        progress.setVisible(false);
        JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        east.add(progress);
        east.add(modeLabel);
        east.add(stateLabel);
        JPanel statusBar = new JPanel(new BorderLayout());
        statusBar.add(statusLabel, BorderLayout.CENTER);
        statusBar.add(east, BorderLayout.EAST);

        JPanel cp = (JPanel) getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(toolbar, BorderLayout.NORTH);
        cp.add(screenPane, BorderLayout.CENTER);
        cp.add(statusBar, BorderLayout.SOUTH);

        menubar = new JMenuBar();
        // The menu bar is always built, and buildMenus always fills it, but it is attached to the
        // frame only when showMenubar is set.
        if (Globals.getOptionValueBoolean("showMenubar"))
            setJMenuBar(menubar);

        // In an embedded applet the same content panel and menu bar are placed in the applet.
        // setVisible then only revalidates and repaints the applet.
        embedded = (applet != null && embedApplet);
        if (embedded) {
            applet.setContentPane(cp);
            applet.setJMenuBar(getJMenuBar());
        }

        // Closing the window saves the options and then ends the process when there is no applet.
        // Inside an applet it only hides the window.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                Globals.save(null);
                if (CharView.this.applet == null)
                    System.exit(0);
                setVisible(false);
            }
        });
        setStatusState(0);
        pack();
    }

    //-----------------------------------------------------------------||
    // fonts and cell size
    //-----------------------------------------------------------------||
    private void setFonts(String fontName, int size)
    {
        // A size of zero or less falls back to 14.
        if (size <= 0)
            size = 14;
        // A requested font is used only when it matches an installed family, ignoring case;
        // otherwise the logical monospaced font is used.
        String family = Font.MONOSPACED;
        String[] installed = Globals.getFontList();
        for (int i = 0; fontName != null && installed != null && i < installed.length; i++) {
            if (installed[i].equalsIgnoreCase(fontName))
                family = installed[i];
        }
        normalFont = new Font(family, Font.PLAIN, size);
        printerFont = new Font(Font.MONOSPACED, Font.PLAIN, size);
        // The footer fonts are one and three points smaller than the screen font.
        footerFont = new Font(Font.DIALOG, Font.PLAIN, size - 1);
        footerFont2 = new Font(Font.DIALOG, Font.PLAIN, size - 3);

        FontMetrics fm = getFontMetrics(normalFont);
        // The cell width is the width of 'W', and never less than 1, so the divisions by charWidth
        // in the mouse code stay defined.
        charWidth = Math.max(1, fm.charWidth('W'));
        charDescent = fm.getDescent();
        charHeight = fm.getHeight();
        float aspect = Globals.getOptionValueFloat("screenAspect");
        // screenAspect can only make cells taller. For example, a width of 8 with an aspect of 2.5
        // gives 20, which is more than a height of 16, so charHeight becomes 20; the cast drops
        // any fraction.
        if (aspect > 0 && (int) (charWidth * aspect) > charHeight)
            charHeight = (int) (charWidth * aspect);
        fixedFont = (fm.charWidth('i') == fm.charWidth('W'));
    }

    public Font decodeFont(String name)
    {
        // Any other name goes through Font.decode, which reads the "family-STYLE-size" form.
        if (name == null)
            return normalFont;
        return Font.decode(name);
    }

    public String getLook()
    {
        // Falls back to "appx" when the option is not set.
        String look = Globals.getOptionValueString("guiLook");
        return (look == null) ? "appx" : look;
    }

    //-----------------------------------------------------------------||
    // colours
    //-----------------------------------------------------------------||

    /** A colour from an option or widget: #RRGGBB, #AARRGGBB, a java.awt.Color name or a UI default. */
    public Color xlateColor(String s)
    {
        // A blank string gives null, which colorOr treats as "keep the old colour".
        if (s == null || s.trim().length() == 0)
            return null;
        s = s.trim();
        try {
            if (s.startsWith("#")) {
                // The hex digits are parsed as a long so that eight digits fit, and the cast keeps
                // the low 32 bits. "#FF8000" (seven characters) gives an opaque colour.
                // "#80FF8000" is longer, so its top byte, 0x80, becomes the alpha.
                long v = Long.parseLong(s.substring(1), 16);
                if (s.length() > 7)
                    return new Color((int) v, true);
                return new Color((int) v);
            }
            // Otherwise the string is read as the name of a static Color field, such as "RED". A
            // failure here, or bad hex above, falls through to the next try.
            return (Color) Color.class.getField(s).get(null);
        } catch (Exception e) {
        }
        try {
            // A second try with the name in lower case, so "Red" finds Color.red.
            return (Color) Color.class.getField(s.toLowerCase()).get(null);
        } catch (Exception e) {
        }
        // The last resort is a Swing UI default by key; this gives null when no such key exists.
        return UIManager.getColor(s);
    }

    public Color getColor(String name)
    {
        // Gray stands in for a UI key with no colour.
        Color c = UIManager.getColor(name);
        return (c == null) ? Color.gray : c;
    }

    private Color colorOr(String s, Color old)
    {
        // Every setColor method goes through this, so a blank or unreadable option value leaves
        // the current colour unchanged.
        Color c = xlateColor(s);
        return (c == null) ? old : c;
    }

    public void setColorStdFg(String s) { stdFgColor = colorOr(s, stdFgColor); }
    public void setColorStdBg(String s) { stdBgColor = colorOr(s, stdBgColor); }
    public void setColorBoldFg(String s) { boldFgColor = colorOr(s, boldFgColor); }
    public void setColorEditBg(String s) { editBgColor = colorOr(s, editBgColor); }
    public void setColorFrameFg(String s) { frameFgColor = colorOr(s, frameFgColor); }
    public void setColorFrameBg(String s) { frameBgColor = colorOr(s, frameBgColor); }
    public void setColorButtonFg(String s) { buttonFgColor = colorOr(s, buttonFgColor); }
    public void setColorButtonBg(String s) { buttonBgColor = colorOr(s, buttonBgColor); }

    public void setColorWindowBg(String s)
    {
        // The panel is updated as well as the field, because the constructor copied the colour to
        // the panel only once.
        windowColor = colorOr(s, windowColor);
        screenPane.setBackground(windowColor);
    }

    public void setColorAppletBg(String s)
    {
        appletBgColor = colorOr(s, appletBgColor);
        // The applet is recoloured only when there is one and a colour has been set.
        if (applet != null && appletBgColor != null)
            applet.setBackground(appletBgColor);
    }

    //-----------------------------------------------------------------||
    // theme, wallpaper tiles and splash
    //-----------------------------------------------------------------||

    /** Tiling modes by name, as Display paints them. */
    private static int tileMode(String mode)
    {
        // Indexes 0 and 1 hold empty names, and the search starts at 2, so neither can match. Any
        // unknown name, or null, gives 1 (tile). For example, "center" gives 3 and "SE" gives 10.
        String[] names = { "", "", "expand", "center", "n", "e", "s", "w", "ne", "nw", "se", "sw" };
        for (int i = 2; i < names.length; i++)
            if (names[i].equalsIgnoreCase(mode))
                return i;
        return 1;
    }

    public void setBaseMode(String mode) { basemode = tileMode(mode); }
    public void setSplashMode(String mode) { splashMode = tileMode(mode); }
    public void setSplash(String name) { splashImage = loadImage(name); }
    public void clearTiles() { tiles.removeAllElements(); }

    /**
     * Returns false and leaves the tile list unchanged when the image cannot be loaded.
     */
    public boolean addTile(String name)
    {
        Image img = loadImage(name);
        if (img == null)
            return false;
        tiles.addElement(img);
        return true;
    }

    public void setImageScaleQuality(int quality)
    {
        // 2 or more asks for smooth scaling and anything lower for fast scaling; until this is
        // called, the default hint is used.
        imageScaleHint = (quality >= 2) ? Image.SCALE_SMOOTH : Image.SCALE_FAST;
    }

    public void setShellCmd(String cmd) { shellCmd = cmd; }
    public void setOptKey(String key) { optKey = key; }

    private static void drawImage(Graphics g, Image img, int mode, int w, int h, Component obs)
    {
        // An image whose size is not yet known reports -1, and nothing is drawn for it.
        int iw = img.getWidth(null);
        int ih = img.getHeight(null);
        if (iw <= 0 || ih <= 0)
            return;
        // Mode 1 repeats the image from the top left corner until it covers the whole area; mode 2
        // stretches it to the area's size.
        if (mode == 1) {
            for (int y = 0; y < h; y += ih)
                for (int x = 0; x < w; x += iw)
                    g.drawImage(img, x, y, obs);
        } else if (mode == 2) {
            g.drawImage(img, 0, 0, w, h, obs);
        } else {
            // The other modes pin one copy at a side or corner: 5, 8 and 10 on the right; 7, 9 and
            // 11 on the left; 4, 8 and 9 at the top; 6, 10 and 11 at the bottom; centred on any
            // axis not named. For example, mode 3 puts a 100x50 image in a 400x300 area at (150,
            // 125).
            int x = (mode == 5 || mode == 8 || mode == 10) ? w - iw : (mode == 7 || mode == 9 || mode == 11) ? 0 : (w - iw) / 2;
            int y = (mode == 4 || mode == 8 || mode == 9) ? 0 : (mode == 6 || mode == 10 || mode == 11) ? h - ih : (h - ih) / 2;
            g.drawImage(img, x, y, obs);
        }
    }

    //-----------------------------------------------------------------||
    // images and icons
    //-----------------------------------------------------------------||
    public Image loadImage(String name)
    {
        // Waits for the image, so this returns null for an image that fails to load.
        return loadImage(name, true);
    }

    /**
     * An image by name: a URL, a file, a resource on the class path or beside
     * the applet, or a resource key "name,date,group" fetched through the
     * Document's resource cache. When wait is set the image is loaded before
     * it is returned, and null is returned when it cannot be loaded.
     */
    public Image loadImage(String name, boolean wait)
    {
        if (name == null || name.trim().length() == 0)
            return null;
        name = name.trim();
        URL url = null;
        try {
            File file = new File(name);
            // A scheme with "://" after at least one character is read as a URL. Otherwise an
            // existing file is tried first.
            if (name.indexOf("://") > 0) {
                url = new URL(name);
            } else if (file.exists()) {
                url = file.toURI().toURL();
            } else if (new StringTokenizer(name, ",").countTokens() == 3 && isConnected()) {
                return doc.getImageResource(name, 1.0f, 1.0f, ' ');
            } else {
                // A class path resource is tried next, then the name relative to the applet's code
                // base. Any exception is logged and leaves url null, so the result is null.
                url = CharView.class.getResource("/" + name);
                if (url == null && applet != null)
                    url = new URL(applet.getCodeBase(), name);
            }
        } catch (Exception e) {
            AppxDebug.log("CharView.loadImage(" + name + ") " + e);
        }
        if (url == null)
            return null;
        if (!wait)
            return Toolkit.getDefaultToolkit().getImage(url);
        // ImageIcon loads the image before it returns. Any status other than COMPLETE, such as
        // errored or aborted, gives null.
        ImageIcon icon = new ImageIcon(url);
        if (icon.getImageLoadStatus() != MediaTracker.COMPLETE)
            return null;
        return icon.getImage();
    }

    /**
     * An image for a widget, scaled as its mode asks: 13 to fit a menu item,
     * 14 to fit a toolbar button, 2 (expand) to the component's size.
     */
    public Image loadImage(String name, Integer mode, Object comp)
    {
        // The image is scaled by its height and keeps its proportions. For example, a 32x24 image
        // in mode 13 becomes 21x16 (32*16/24 with integer division). A mode of 2 is skipped while
        // the component has no size yet, and any other mode returns the image unscaled.
        Image img = loadImage(name);
        if (img == null || mode == null)
            return img;
        int m = mode.intValue();
        int h = img.getHeight(null);
        if (m == 13 && h > 16)
            return scaleImage(img, img.getWidth(null) * 16 / h, 16);
        if (m == 14 && h > Globals.getToolbarIconHeight())
            return scaleImage(img, img.getWidth(null) * Globals.getToolbarIconHeight() / h, Globals.getToolbarIconHeight());
        if (m == 2 && comp instanceof Component) {
            Dimension d = ((Component) comp).getSize();
            if (d.width > 0 && d.height > 0)
                return scaleImage(img, d.width, d.height);
        }
        return img;
    }

    public Icon loadIcon(String name)
    {
        Image img = loadImage(name);
        // Null when the image cannot be loaded, so a caller can test for a missing icon.
        return (img == null) ? null : new ImageIcon(img);
    }

    public Icon loadIcon(String name, Integer mode, Object comp)
    {
        Image img = loadImage(name, mode, comp);
        return (img == null) ? null : new ImageIcon(img);
    }

    public Image scaleImage(Image img, int width, int height)
    {
        // A null image or a size of zero or less returns the image unchanged. Wrapping the result
        // in an ImageIcon waits for the scaled copy to finish loading.
        if (img == null || width <= 0 || height <= 0)
            return img;
        return new ImageIcon(img.getScaledInstance(width, height, imageScaleHint)).getImage();
    }

    public Applet getMainApplet()
    {
        return applet;
    }

    //-----------------------------------------------------------------||
    // status line
    //-----------------------------------------------------------------||
    public String getStatusText()
    {
        return statusText;
    }

    public void setStatusText(String text)
    {
        statusText = (text == null) ? "" : text;
        // An empty text is shown as one space, so the label keeps the height of a line. Setting
        // plain text always hides the progress bar.
        statusLabel.setText(statusText.length() == 0 ? " " : statusText);
        progress.setVisible(false);
    }

    /** The status text with the percentage done of a file transfer. */
    public void setStatusText(String text, int percent)
    {
        // The call above hides the progress bar; it is shown again only while the percentage is
        // below 100.
        setStatusText(text);
        progress.setValue(percent);
        progress.setVisible(percent < 100);
    }

    /** 0 ready, 1 ready with a pending mode (a '*' in the mode), 2 busy: the screen is locked. */
    public void setStatusState(int state)
    {
        // States 0 and 1 both read "Ready" and differ only in colour, green or orange. Any value
        // other than 2 counts as ready.
        stateLabel.setText(state == 2 ? "Busy" : "Ready");
        stateLabel.setForeground(state == 2 ? Color.red : (state == 1 ? new Color(192, 96, 0) : new Color(0, 128, 0)));
    }

    public void beep()
    {
        Toolkit.getDefaultToolkit().beep();
    }

    //-----------------------------------------------------------------||
    // the connection
    //-----------------------------------------------------------------||
    public boolean isConnected()
    {
        // False when there is no Document as well as when the Document is not connected.
        return doc != null && doc.isConnected();
    }

    public boolean checkForFeature(int featureMask)
    {
        return doc.checkForFeature(featureMask);
    }

    /** The session is attached: nothing typed before belongs to it. */
    public void newConnection()
    {
        // Clears what belonged to the previous session: the queued events, any option number half
        // typed, and the database name and status text.
        typeahead.removeAllElements();
        optionEntry = null;
        dataBase = "";
        setStatusText("");
    }

    public boolean isRepaintLevelZeroUpdate()
    {
        // True only inside doUpdate, and only when the repaintLevel option is 0.
        return inUpdate && Globals.getOptionValueInteger("repaintLevel") == 0;
    }

    public void setVisible(boolean b)
    {
        // When embedded, the frame itself is never shown; the applet is revalidated and repainted
        // in its place.
        if (embedded) {
            applet.validate();
            applet.repaint();
            return;
        }
        super.setVisible(b);
    }

    public void refresh()
    {
        screenPane.revalidate();
        screenPane.repaint();
    }

    public void setDefaultButton(JButton b)
    {
        // The root pane is the frame's, or the applet's when the panel is embedded. keyPressed
        // leaves an unmodified Enter to this button while it is enabled.
        JRootPane root = SwingUtilities.getRootPane(screenPane);
        if (root != null)
            root.setDefaultButton(b);
    }

    public void setUserObjectHasFocus(boolean hasFocus)
    {
        userObjectHasFocus = hasFocus;
    }

    //-----------------------------------------------------------------||
    // the boxes
    //-----------------------------------------------------------------||
    public Display lookupDisplay(int row, int col)
    {
        // Null only when there are no boxes yet. A cell outside doc.boxmap, or a map entry with no
        // matching box, falls back to the main box at index 0.
        if (displays.size() == 0)
            return null;
        if (row < 0 || col < 0 || row >= doc.boxmap.length || col >= doc.boxmap[row].length)
            return (Display) displays.elementAt(0);
        int idx = doc.boxmap[row][col];
        return (Display) displays.elementAt((idx < displays.size()) ? idx : 0);
    }

    public Point getScanCursor()
    {
        return scanCursor;
    }

    public Rectangle getScanField()
    {
        return scanField;
    }

    /** Redraws the screen from the Document after a show. */
    public void updater()
    {
        // On the event thread the screen is redrawn at once. Any other thread blocks in
        // invokeAndWait until the redraw is done, and a failure is only printed.
        if (SwingUtilities.isEventDispatchThread()) {
            doUpdate();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    doUpdate();
                }
            });
        } catch (Exception e) {
            System.err.println("CharView.updater() " + e);
            e.printStackTrace();
        }
    }

    private void doUpdate()
    {
        // inUpdate is cleared in the finally block. The typeahead and unlock steps below run even
        // when the update fails, because every Exception is caught.
        inUpdate = true;
        try {
            // Any splash is dropped with the first show.
            splashImage = null;
            dataBase = (doc.dataBase == null) ? "" : doc.dataBase;
            int rows = Document.siz.height - 3;
            int cols = Document.siz.width;
            MRCBlock cursor = doc.getCursorPos();

            // the windows: the main box is the whole screen, every other box lies on top of it
            Vector rects = new Vector();
            Vector boxes = new Vector();
            Vector scrolls = new Vector();
            rects.addElement(new Rectangle(0, 0, cols, rows));
            boxes.addElement(null);
            Enumeration e = doc.getBoxes();
            while (e.hasMoreElements()) {
                MBox box = (MBox) e.nextElement();
                // begin and end are inclusive. For example, column 10, row 5 to column 29, row 9
                // gives Rectangle(10, 5, 20, 5); it is then clipped to the screen, and a box left
                // empty is skipped.
                Rectangle r = new Rectangle(box.begin.column, box.begin.row,
                    box.end.column - box.begin.column + 1, box.end.row - box.begin.row + 1);
                r = r.intersection(new Rectangle(0, 0, cols, rows));
                if (r.isEmpty())
                    continue;
                // Boxes with the SCROLL flag become scroll bars on other boxes, never Displays of
                // their own. Boxes marked SCROLL_REG or SCROLL_ACT are skipped entirely.
                if ((box.mask & MBox.SCROLL) != 0) {
                    scrolls.addElement(box);
                } else if ((box.mask & (MBox.SCROLL_REG | MBox.SCROLL_ACT)) != 0) {
                    continue;
                } else if (r.width == cols && r.height == rows) {
                    boxes.setElementAt(box, 0);
                } else {
                    rects.addElement(r);
                    boxes.addElement(box);
                }
            }

            // reuse the boxes that stay, make the new ones
            Vector old = displays;
            Display oldMain = (old.size() > 0) ? (Display) old.elementAt(0) : null;
            displays = new Vector();
            for (int i = 0; i < rects.size(); i++) {
                Rectangle r = (Rectangle) rects.elementAt(i);
                Display d = null;
                for (int j = 0; j < old.size() && d == null; j++) {
                    Display o = (Display) old.elementAt(j);
                    if (o.getCellBounds().equals(r) && (o == oldMain) == (i == 0)) {
                        d = o;
                        old.removeElementAt(j);
                    }
                }
                if (d == null) {
                    // New boxes accept palette drops. Their AppxFocus parts stop treating Tab as
                    // focus traversal, so Tab arrives as a key.
                    d = new Display(this, r.x, r.y, r.width, r.height, i == 0);
                    new DropTarget(d, new PaletteDrop(d));
                    Component[] parts = d.getComponents();
                    for (int k = 0; k < parts.length; k++) {
                        if (parts[k] instanceof AppxFocus)
                            parts[k].setFocusTraversalKeysEnabled(false);   // Tab moves the screen's cursor
                    }
                } else {
                    // A reused box is locked and cleaned before it is filled again; unlockScreen
                    // near the end of doUpdate releases it.
                    d.lockScreen();
                    d.cleanup();
                }
                displays.addElement(d);
            }
            // Old boxes not reused are cleaned and taken off the panel.
            for (int j = 0; j < old.size(); j++) {
                Display o = (Display) old.elementAt(j);
                o.cleanup();
                screenPane.remove(o);
            }

            // which box shows each cell
            for (int i = 0; i < displays.size(); i++) {
                Rectangle r = (Rectangle) rects.elementAt(i);
                for (int y = r.y; y < r.y + r.height; y++)
                    for (int x = r.x; x < r.x + r.width; x++)
                        doc.boxmap[y][x] = (byte) i;
            }

            // The last box in the list, or the main box when there are no others, is both the
            // focus box and the top box.
            int top = displays.size() - 1;
            topBox = focusBox = (Display) displays.elementAt(top);
            // Bit 0x10 of the Document's mode turns the image editor on, and only for the top box.
            boolean editor = (doc.getMode() & 0x10) != 0;

            for (int i = 0; i < displays.size(); i++) {
                Display d = (Display) displays.elementAt(i);
                Rectangle r = (Rectangle) rects.elementAt(i);
                MBox box = (MBox) boxes.elementAt(i);
                d.setBoxId(box == null ? (short) -1 : box.boxId);
                d.setFrameWidget(box == null ? null : box.widgetData);
                d.fillBox(doc.screen, doc.attributes, r.y, r.x, r.height, r.width);
                // With tiles [a, b] and four boxes, the boxes get a, b, b and b.
                d.setTileImage(tiles.size() == 0 ? null : (Image) tiles.elementAt(Math.min(i, tiles.size() - 1)), false);
                if (stdBgColor != null)
                    d.setWallpaperBackground(stdBgColor);
                if (i == top) {
                    d.setFocusBox();
                    d.setTopBox();
                } else {
                    d.unsetFocusBox();
                    d.unsetTopBox();
                }
                d.setImageEditor(editor && i == top);
                // The scroller is cleared first. Then each SCROLL box whose top left cell maps to
                // this box becomes its scroller; when several do, the last one wins.
                d.setScroller(null, null);
                for (int s = 0; s < scrolls.size(); s++) {
                    MBox sb = (MBox) scrolls.elementAt(s);
                    if (lookupDisplay(sb.begin.row, sb.begin.column) == d)
                        d.setScroller(new Rectangle(sb.begin.column, sb.begin.row,
                            sb.end.column - sb.begin.column + 1, sb.end.row - sb.begin.row + 1), sb);
                }
                // The cursor position is made relative to the box, and it is shown only in the top
                // box.
                d.putCursor(cursor.column - r.x, cursor.row - r.y);
                d.putCursor(i == top);
                d.updater();
            }

            // the fields, each on the box that shows it; a field shown before takes its value from the screen
            Enumeration fields = doc.getFields().elements();
            while (fields.hasMoreElements()) {
                MFld fld = (MFld) fields.nextElement();
                if (shownFields.contains(fld)) {
                    fld.setRow(fld.getOriginalRow() - 1);
                    fld.setCol(fld.getOriginalCol() - 1);
                    try {
                        fld.setData(doc.screen);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        AppxDebug.log("CharView.updater() field outside the screen: " + fld);
                    }
                }
                fld.setRow(fld.getOriginalRow());
                fld.setCol(fld.getOriginalCol());
                // The field's old GUI component is dropped, and the field goes to the box that
                // shows its first cell, found with 0-based coordinates.
                fld.setGuiField(null);
                Display d = lookupDisplay(fld.getRow() - 1, fld.getCol() - 1);
                if (d != null)
                    d.addField(fld);
            }

            // A copy, so later changes to the Document's own vector do not change which fields
            // count as shown.
            shownFields = (Vector) doc.getFields().clone();
            screenPane.removeAll();
            // Each box is added at index 0, so the last box ends first among the children; Swing
            // paints index 0 last, on top of the others.
            for (int i = 0; i < displays.size(); i++) {
                Display d = (Display) displays.elementAt(i);
                screenPane.add(d, 0);
            }
            // postUpdater runs only after every box is in the panel.
            for (int i = 0; i < displays.size(); i++)
                ((Display) displays.elementAt(i)).postUpdater();

            buildMenus();
            buildButtons();
            setStatusText(doc.statusMessage == null ? "" : doc.statusMessage.trim());
            modeLabel.setText(doc.currMode == null ? " " : doc.currMode.trim());

            for (int i = 0; i < displays.size(); i++)
                ((Display) displays.elementAt(i)).unlockScreen();
            // The window only grows, never shrinks: pack runs when the preferred size is larger
            // than the current size in either direction.
            if (getPreferredSize().width > getWidth() || getPreferredSize().height > getHeight())
                pack();
            refresh();
        } catch (Exception e) {
            System.err.println("CharView.updater() " + e);
            e.printStackTrace();
        } finally {
            inUpdate = false;
        }
        // Typed-ahead events survive the show only when bit 8 of the mode is set. The screen is
        // unlocked in every case.
        if ((doc.getMode() & 8) == 0)
            typeahead.removeAllElements();
        Document.setLocked(false);
    }

    //-----------------------------------------------------------------||
    // widgets handed out to the boxes and taken back
    //-----------------------------------------------------------------||
    public Object allocWidget(String className, Display disp)
    {
        // Bounds of zero and no double-byte text.
        return allocWidget(className, disp, 0, 0, 0, 0, false);
    }

    public Object allocWidget(String className, Display disp, int x, int y, int width, int height, boolean dbcs)
    {
        AppxControlCache w = null;
        try {
            Vector free = (Vector) freeWidgets.get(className);
            // A freed control of the same class is reused, newest first, and takes its options
            // from that class's prototype.
            if (free != null && free.size() > 0) {
                w = (AppxControlCache) free.remove(free.size() - 1);
                w.updateOptions((AppxControlCache) protoWidgets.get(className));
            } else {
                // On the first allocation of a class, reflection also makes the prototype, so each
                // class has one prototype. On any failure the error is printed, and w is returned
                // as it stands, null when no instance was made.
                Class c = Class.forName(className);
                if (protoWidgets.get(className) == null)
                    protoWidgets.put(className, c.getDeclaredConstructor().newInstance());
                w = (AppxControlCache) c.getDeclaredConstructor().newInstance();
            }
            w.initControl(disp, x, y, width, height, dbcs);
        } catch (Exception e) {
            System.err.println("CharView.allocWidget(" + className + ") " + e);
            e.printStackTrace();
        }
        return w;
    }

    public void freeWidget(AppxControlCache w)
    {
        if (w == null)
            return;
        // Controls are pooled by their runtime class name, so allocWidget reuses one only when it
        // is asked for that same name. A control freed twice is listed once.
        Vector free = (Vector) freeWidgets.get(w.getClass().getName());
        if (free == null) {
            free = new Vector();
            freeWidgets.put(w.getClass().getName(), free);
        }
        if (!free.contains(w))
            free.addElement(w);
    }

    //-----------------------------------------------------------------||
    // menus and toolbar
    //-----------------------------------------------------------------||

    /** The server's pulldown menus, one per menu the Document holds for this show. */
    private void buildMenus()
    {
        // The menu bar is rebuilt from nothing on each show. A menu with no label is called
        // "Menu", and items with no widgetData are left out.
        menubar.removeAll();
        Enumeration menus = doc.getMenus();
        while (menus.hasMoreElements()) {
            TMenu tm = (TMenu) menus.nextElement();
            JMenu menu = new JMenu((tm.menu == null || tm.menu.menuLabel == null) ? "Menu" : tm.menu.menuLabel);
            Enumeration items = tm.getMenuItems();
            while (items != null && items.hasMoreElements()) {
                MMnu mnu = (MMnu) items.nextElement();
                if (mnu == null || mnu.widgetData == null)
                    continue;
                JMenuItem item = new JMenuItem();
                mnu.widgetData.updateComponent(this, item);
                // The item's action command reaches actionPerformed, which reads it as an option
                // number.
                item.addActionListener(this);
                menu.add(item);
            }
            menubar.add(menu);
        }
        menubar.revalidate();
        menubar.repaint();
    }

    /** The server's buttons for the boxes of this show, after the default toolbar. */
    private void buildButtons()
    {
        // Removes the server's buttons from the last show but keeps the default toolbar buttons in
        // front of them.
        while (toolbar.getComponentCount() > defaultButtons)
            toolbar.remove(toolbar.getComponentCount() - 1);
        Enumeration btns = doc.getButtons();
        while (btns.hasMoreElements()) {
            MBtn b = (MBtn) btns.nextElement();
            JButton btn = new JButton();
            // Buttons do not take focus, so a click leaves the keyboard focus on the screen.
            btn.setFocusable(false);
            b.widgetData.updateToolbarComponent(this, btn);
            // A button left with neither icon nor text is given the widget's label.
            if (btn.getIcon() == null && (btn.getText() == null || btn.getText().length() == 0))
                btn.setText(b.widgetData.wLabel);
            btn.addActionListener(this);
            toolbar.add(btn);
        }
        toolbar.revalidate();
        toolbar.repaint();
    }

    /** The toolbar for a server that sends none: buttons that send the common options. */
    public void createDefaultToolbar()
    {
        // The toolbar is built later on the event thread. removeAll also drops any server buttons,
        // which buildButtons adds again on the next show.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Object[][] buttons = {
                    { "End", Integer.valueOf(Document.OPT_END), "end.gif" },
                    { "Cancel", Integer.valueOf(Document.OPT_CAN), "cancel.gif" },
                    { "Enter", Integer.valueOf(Document.OPT_ENTER), "enter.gif" },
                    { "Scan", Integer.valueOf(Document.OPT_SCAN), "scan.gif" },
                    { "Help", Integer.valueOf(Document.OPT_HELP_ITM), "help.gif" },
                    { "Add", Integer.valueOf(Document.OPT_ADD_MODE), "add.gif" },
                    { "Change", Integer.valueOf(Document.OPT_CHG_MODE), "change.gif" },
                    { "Inquire", Integer.valueOf(Document.OPT_INQ_MODE), "inquire.gif" },
                    { "Delete", Integer.valueOf(Document.OPT_DEL_MODE), "delete.gif" },
                    { "Print", Integer.valueOf(Document.OPT_PRT_SCR), "print.gif" }
                };
                String style = Globals.getOptionValueString("toolbarStyle");
                toolbar.removeAll();
                for (int i = 0; i < buttons.length; i++) {
                    JButton btn = new JButton();
                    // The style "Text" gives text only, and "Both" gives an icon and text. Any
                    // other style shows the text only when the icon cannot be loaded. Icons use
                    // mode 14, so they are scaled to the toolbar icon height.
                    Icon icon = style.equalsIgnoreCase("Text") ? null
                        : loadIcon(theme + buttons[i][2], Integer.valueOf(14), btn);
                    btn.setIcon(icon);
                    if (icon == null || style.equalsIgnoreCase("Both"))
                        btn.setText((String) buttons[i][0]);
                    btn.setToolTipText((String) buttons[i][0]);
                    // The option number as decimal text, which actionPerformed parses back into
                    // the number.
                    btn.setActionCommand("" + buttons[i][1]);
                    btn.setFocusable(false);
                    btn.addActionListener(CharView.this);
                    toolbar.add(btn);
                }
                // Records how many buttons buildButtons must keep.
                defaultButtons = toolbar.getComponentCount();
                toolbar.revalidate();
                toolbar.repaint();
            }
        });
    }

    //-----------------------------------------------------------------||
    // URLs, lists and fields the server sends
    //-----------------------------------------------------------------||

    /** Opens the URL with the commandShell option, or else the desktop's browser. */
    public void loadUrl(String url)
    {
        AppxDebug.log("CharView.loadUrl(" + url + ")");
        try {
            // With commandShell set, the command runs with the URL as its last argument: "a -b"
            // runs {"a", "-b", url}. Without it, an applet opens the URL in a new browser window,
            // and otherwise the desktop browser is used when the platform supports it.
            if (shellCmd != null && shellCmd.trim().length() > 0) {
                StringTokenizer st = new StringTokenizer(shellCmd);
                String[] cmd = new String[st.countTokens() + 1];
                for (int i = 0; st.hasMoreTokens(); i++)
                    cmd[i] = st.nextToken();
                cmd[cmd.length - 1] = url;
                Runtime.getRuntime().exec(cmd);
            } else if (applet != null) {
                applet.getAppletContext().showDocument(new URL(url), "_blank");
            } else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                // Failures are reported on the status line, not by a dialog.
                setStatusText("Cannot open " + url + ": set the commandShell option");
            }
        } catch (Exception e) {
            System.err.println("CharView.loadUrl(" + url + ") " + e);
            setStatusText("Cannot open " + url);
        }
    }

    /**
     * Each list fills the same palette window; the character sets how double clicks and drags read
     * its entries.
     */
    public void loadAppList(Vector list) { showPalette('2', list); }
    public void loadFileList(Vector list) { showPalette('3', list); }
    public void loadFieldList(Vector list) { showPalette('4', list); }

    /**
     * The data palette: the application, file or field list the server sent.
     * A double click opens the next level; an entry dragged onto the screen
     * is dropped there (Display.stringDrop).
     */
    private void showPalette(final char type, final Vector list)
    {
        // The palette window and list are built once, on the event thread. Each later call only
        // changes the type and the list data and shows the window.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (palette == null) {
                    paletteList = new JList();
                    paletteList.setDragEnabled(true);
                    paletteList.setTransferHandler(new TransferHandler() {
                        public int getSourceActions(JComponent c) {
                            return COPY;
                        }
                        protected Transferable createTransferable(JComponent c) {
                            Object v = paletteList.getSelectedValue();
                            // A drag carries the selected entry as a fixed-width drop string, or
                            // nothing when no entry is selected.
                            return (v == null) ? null : new StringSelection(dropString((String) v));
                        }
                    });
                    paletteList.addMouseListener(new MouseAdapter() {
                        public void mouseClicked(MouseEvent e) {
                            Object v = paletteList.getSelectedValue();
                            if (e.getClickCount() != 2 || v == null)
                                return;
                            // A double click uses only the first word of the entry. On the
                            // application list it records the application and asks for its files.
                            // On the file list it records the file and asks for its fields with
                            // the recorded application. On the field list it does nothing.
                            String name = firstWord((String) v);
                            if (paletteType == '2') {
                                paletteApp = name;
                                doc.getFileList(name);
                            } else if (paletteType == '3') {
                                paletteFile = name;
                                doc.getFieldList(paletteApp, name);
                            }
                        }
                    });
                    palette = new JFrame("Data Palette");
                    palette.getContentPane().add(new JScrollPane(paletteList));
                    palette.setSize(300, 400);
                }
                paletteType = type;
                paletteList.setListData(list);
                palette.setVisible(true);
            }
        });
    }

    private static String firstWord(String s)
    {
        // An empty or blank string gives "".
        StringTokenizer st = new StringTokenizer(s);
        return st.hasMoreTokens() ? st.nextToken() : "";
    }

    private static String pad(String s, int len)
    {
        // Pads with spaces or cuts to exactly len characters: pad("ABCD", 3) is "ABC" and
        // pad("AB", 3) is "AB ".
        StringBuffer b = new StringBuffer(s);
        while (b.length() < len)
            b.append(' ');
        return b.toString().substring(0, len);
    }

    /** The drop string Display.stringDrop reads: type, application 3, file 8, field 22, description. */
    private String dropString(String entry)
    {
        String name = firstWord(entry);
        // The description is what follows the first word, trimmed. For example, "ABC Accounts" on
        // the application list gives " 2ABC", then 8 and 22 spaces, then "Accounts". The parts
        // fill positions 0-1, 2-4, 5-12, 13-34, and 35 onward.
        String desc = entry.trim().substring(name.length()).trim();
        if (paletteType == '2')
            return " 2" + pad(name, 3) + pad("", 8) + pad("", 22) + desc;
        if (paletteType == '3')
            return " 3" + pad(paletteApp, 3) + pad(name, 8) + pad("", 22) + desc;
        return " 4" + pad(paletteApp, 3) + pad(paletteFile, 8) + pad(name, 22) + desc;
    }

    /** Hands a palette entry dropped on a box to the box. */
    private static class PaletteDrop extends DropTargetAdapter
    {
        private final Display display;

        PaletteDrop(Display display)
        {
            this.display = display;
        }

        /**
         * Any failure, such as data that is not a string, ends the drop as failed and leaves the
         * box unchanged.
         */
        public void drop(DropTargetDropEvent e)
        {
            try {
                e.acceptDrop(DnDConstants.ACTION_COPY);
                String s = (String) e.getTransferable().getTransferData(DataFlavor.stringFlavor);
                Point p = e.getLocation();
                display.stringDrop(new Point(p.x, p.y + 2 * charHeight), s);   // stringDrop takes two rows off
                e.dropComplete(true);
            } catch (Exception ex) {
                e.dropComplete(false);
            }
        }
    }

    /** The image editor: a field dropped on the screen is added to the image. */
    public void addImageItem(int col, int row, String apField)
    {
        // The first three characters name the application, and characters 3 to 25 (at most 22)
        // name the field. The row and column are relative to the focus box and become 1-based
        // screen cells. For example, a box at column 10, row 5 with col 2 and row 3 gives row 9
        // and column 13.
        Rectangle r = (focusBox == null) ? new Rectangle() : focusBox.getCellBounds();
        String field = (apField.length() > 25) ? apField.substring(3, 25) : apField.substring(3);
        doc.addImageItem(apField.substring(0, 3), field.trim(), r.y + row + 1, r.x + col + 1);
    }

    /** The server sets a field (row and column 1-based, as in the field list). */
    public void setField(int row, int col, String value)
    {
        // The field list is 1-based, while doc.screen and lookupDisplay are 0-based.
        int r = row - 1;
        int c = col - 1;
        Display d = lookupDisplay(r, c);
        if (d == null || value == null)
            return;
        Rectangle root = d.getCellBounds();
        Rectangle fld = d.lookupFieldExtents(r, c);
        // When the cell lies in a field, the value is padded with spaces or cut to that field's
        // width. For example, "ABC" in a 10-cell field writes "ABC" and seven spaces. Off a field,
        // the value's own length is used, and writing never passes the last screen column.
        int width = (fld == null) ? value.length() : fld.width;
        for (int i = 0; i < width && c + i < Document.siz.width; i++) {
            doc.screen[r][c + i] = (byte) (i < value.length() ? value.charAt(i) : ' ');
            showCell(r, c + i);
        }
        // The control is found at a point one pixel inside the cell's top left corner, and it
        // receives the full value.
        Insets in = d.getInsets();
        AppxControl ctl = d.getSelectableObject(new Point(in.left + (c - root.x) * charWidth + 1,
            in.top + (r - root.y) * charHeight + 1));
        if (ctl != null)
            ctl.setAppxText(value);
    }

    //-----------------------------------------------------------------||
    // the keyboard
    //-----------------------------------------------------------------||

    /** The option a key sends: the server's keymap for its modifiers, else the standard keys. */
    private int keyOption(KeyEvent e)
    {
        int code = e.getKeyCode();
        // Only Shift, Ctrl and Alt count, so the same key with other modifiers uses the same
        // keymap.
        int mods = e.getModifiers() & (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
        if (doc.keymap != null) {
            TKeymap.Keymap map = (TKeymap.Keymap) doc.keymap.get(Integer.valueOf(mods));
            if (map != null) {
                Short opt = (Short) map.keys.get(Integer.valueOf(code));
                // The server's keymap wins over the standard keys. Masking with 0xFFFF turns a
                // negative short into its unsigned option number.
                if (opt != null)
                    return opt.shortValue() & 0xFFFF;
            }
        }
        // Without a keymap entry, the standard keys apply: Shift+Tab gives OPT_BACK_TAB, and any
        // key not listed gives -1, which doOption ignores.
        switch (code) {
        case KeyEvent.VK_ENTER: return Document.OPT_ENTER;
        case KeyEvent.VK_TAB: return (mods & InputEvent.SHIFT_MASK) != 0 ? Document.OPT_BACK_TAB : Document.OPT_TAB;
        case KeyEvent.VK_UP: return Document.OPT_UP;
        case KeyEvent.VK_DOWN: return Document.OPT_DOWN;
        case KeyEvent.VK_LEFT: return Document.OPT_L;
        case KeyEvent.VK_RIGHT: return Document.OPT_R;
        case KeyEvent.VK_HOME: return Document.OPT_HOME;
        case KeyEvent.VK_END: return Document.OPT_MOVE_END_ITM;
        case KeyEvent.VK_INSERT: return Document.OPT_INSERT;
        case KeyEvent.VK_BACK_SPACE: return Document.OPT_DEL_PREV_C;
        case KeyEvent.VK_DELETE: return Document.OPT_DEL_CUR_C;
        case KeyEvent.VK_PAGE_UP: return Document.OPT_SCROLL_PREV;
        case KeyEvent.VK_PAGE_DOWN: return Document.OPT_SCROLL_NXT;
        case KeyEvent.VK_ESCAPE: return Document.OPT_END;
        default: return -1;
        }
    }

    private static boolean isLocalOption(int opt)
    {
        // Local options fill the range from OPT_SYS_BASE up to but not including OPT_GUI_BASE;
        // doOption handles them on the client.
        return opt >= Document.OPT_SYS_BASE && opt < Document.OPT_GUI_BASE;
    }

    /** The editing and moving options a control does itself with its own keys. */
    private static boolean isControlOption(int opt)
    {
        // True for a local option below OPT_PRINT_SETUP that is neither in the OPT_CUT to
        // OPT_MACRO range nor Copy or Select All. keyPressed leaves such an option to the control
        // where the key arose.
        return isLocalOption(opt) && opt < Document.OPT_PRINT_SETUP && (opt < Document.OPT_CUT || opt > Document.OPT_MACRO)
            && opt != Document.OPT_COPY && opt != Document.OPT_SELECT_ALL;
    }

    /** The key goes to the screen itself, not to a control of it. */
    private boolean isScreenSource(Object src)
    {
        // The window itself, a box and an AppxFocus part all count as the screen.
        return src == this || src instanceof Display || src instanceof AppxFocus;
    }

    public void keyPressed(KeyEvent e)
    {
        // Keys are ignored while a user object has focus or after another listener has consumed
        // them.
        if (userObjectHasFocus || e.isConsumed())
            return;
        int code = e.getKeyCode();
        // The option key is matched by its key text, so an optKey of "f12" matches the key whose
        // text is "F12".
        if (optKey != null && optKey.equalsIgnoreCase(KeyEvent.getKeyText(code))) {
            optionEntry = new StringBuffer();
            setStatusText("Option: ");
            e.consume();
            return;
        }
        if (optionEntry != null && (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE)) {
            String num = optionEntry.toString();
            optionEntry = null;
            setStatusText("");
            e.consume();
            try {
                // Typing 12 and then Enter sends option 12. Enter with no digits fails to parse
                // and beeps. Escape drops the entry and sends nothing.
                if (code == KeyEvent.VK_ENTER)
                    doOption(Integer.parseInt(num));
            } catch (NumberFormatException ex) {
                beep();
            }
            return;
        }
        int opt = keyOption(e);
        // A key with no option does nothing here.
        if (opt < 0 || (isControlOption(opt) && !isScreenSource(e.getSource())))
            return;   // a control does its own editing and moving
        JRootPane root = SwingUtilities.getRootPane(screenPane);
        if (code == KeyEvent.VK_ENTER && e.getModifiers() == 0 && root != null
            && root.getDefaultButton() != null && root.getDefaultButton().isEnabled())
            return;   // the screen's default button takes Enter
        e.consume();
        // While locked, the key is held after it is consumed, and processTypeaheadBuffer looks it
        // up in the keymap again when it replays it.
        if (Document.isLocked()) {
            typeahead.addElement(e);
            return;
        }
        doOption(opt);
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
        char ch = e.getKeyChar();
        // Only printable characters, typed without Ctrl or Alt and on the screen itself, are
        // handled here; control characters and Delete (127) are skipped.
        if (userObjectHasFocus || e.isConsumed() || ch == KeyEvent.CHAR_UNDEFINED || ch < 32 || ch == 127
            || e.isControlDown() || e.isAltDown() || !isScreenSource(e.getSource()))
            return;
        e.consume();
        // During option entry, digits extend the number and any other character is swallowed.
        if (optionEntry != null) {
            if (Character.isDigit(ch)) {
                optionEntry.append(ch);
                setStatusText("Option: " + optionEntry);
            }
            return;
        }
        if (Document.isLocked()) {
            typeahead.addElement(e);
            return;
        }
        typeChar(ch);
    }

    /** Replays what was typed while the screen was locked, until it locks again. */
    public void processTypeaheadBuffer()
    {
        // Events are replayed on the event thread, and the replay stops as soon as the Document
        // locks again. For example, a queued Enter that sends an option leaves the rest waiting
        // for the next call. The replay does not go through keyPressed, so the option key and
        // option entry have no effect on replayed events.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                while (typeahead.size() > 0 && !Document.isLocked()) {
                    Object ev = typeahead.remove(0);
                    if (Globals.getOptionValueBoolean("showTypeaheadLog"))
                        AppxDebug.log("CharView.processTypeaheadBuffer() " + ev);
                    if (ev instanceof ActionEvent)
                        actionPerformed((ActionEvent) ev);
                    else if (((KeyEvent) ev).getID() == KeyEvent.KEY_TYPED)
                        typeChar(((KeyEvent) ev).getKeyChar());
                    else
                        doOption(keyOption((KeyEvent) ev));
                }
            }
        });
    }

    /** A local option edits the screen here; any other, and one the client does not carry out, goes to the server. */
    private void doOption(int opt)
    {
        // -1 from keyOption and OPT_NULL do nothing. Options outside the local range go straight
        // to the server.
        if (opt < 0 || opt == Document.OPT_NULL)
            return;
        if (!isLocalOption(opt)) {
            sendOption(opt);
            return;
        }
        // Every case works from the Document's cursor cell.
        MRCBlock cur = doc.getCursorPos();
        int r = cur.row;
        int c = cur.column;
        switch (opt) {
        case Document.OPT_TAB: moveToTab(r, c, 1); break;
        case Document.OPT_BACK_TAB: moveToTab(r, c, -1); break;
        // Home searches forward from column -1 of row 0, so the first cell checked is (0, 0)
        // itself. The next-line option does the same from the start of the next row.
        case Document.OPT_HOME: moveToTab(0, -1, 1); break;
        case Document.OPT_NXT_LINE: moveToTab(r + 1, -1, 1); break;
        case Document.OPT_UP: moveCursor(r - 1, c); break;
        case Document.OPT_DOWN: moveCursor(r + 1, c); break;
        case Document.OPT_L: moveCursor(r, c - 1); break;
        case Document.OPT_R: moveCursor(r, c + 1); break;
        case Document.OPT_INSERT: insertMode = !insertMode; break;
        case Document.OPT_MOVE_BEG_ITM: moveCursor(r, fieldStart(r, c)); break;
        case Document.OPT_MOVE_END_ITM: moveCursor(r, fieldEnd(r, c)); break;
        case Document.OPT_DEL_CUR_C: deleteChar(r, c); break;
        // Deletes the character before the cursor only when that cell is editable; the cursor
        // moves onto it first.
        case Document.OPT_DEL_PREV_C:
            if (c > 0 && isEditable(r, c - 1)) {
                moveCursor(r, c - 1);
                deleteChar(r, c - 1);
            }
            break;
        case Document.OPT_DEL_END_ITM:
            // Both erase options blank part of the field around the cursor: one from the cursor to
            // the field's end, the other from the field's start up to the cursor but not including
            // it. Neither does anything when the cursor cell is not editable.
            for (int i = c; isEditable(r, c) && i <= fieldEnd(r, c); i++)
                putChar(r, i, ' ');
            break;
        case Document.OPT_DEL_BEG_ITM:
            for (int i = fieldStart(r, c); isEditable(r, c) && i < c; i++)
                putChar(r, i, ' ');
            break;
        case Document.OPT_REDRAW_LINE:
        case Document.OPT_REDRAW_SCR: refresh(); break;
        // Asks the Document for the application list, which starts the data palette.
        case Document.OPT_DATA_PALETTE: doc.getAppList(); break;
        case Document.OPT_SESSION_PROPS: Globals.launchEditor(); break;
        case Document.OPT_CUT:
        case Document.OPT_COPY:
        case Document.OPT_PASTE:
        case Document.OPT_SELECT_ALL: editText(opt); break;
        case Document.OPT_PRINT_SETUP:   // NativeWindows' library is Windows only
            if (!System.getProperty("os.name").startsWith("Windows") || !new NativeWindows().showPrintSetupDialog())
                AppxDebug.log(AppxDebug.TYPE_KEYBOARD_EVENTS, "CharView: option " + opt + " not handled here");
            break;
        // A local option with no case here is sent to the server like any other option.
        default: sendOption(opt);
        }
    }

    /** Cut, Copy, Paste and Select All act on the text control that holds the keyboard focus. */
    private void editText(int opt)
    {
        // Uses the component that last held focus permanently; nothing happens when it is not a
        // text component.
        Component c = FocusManager.getCurrentManager().getPermanentFocusOwner();
        if (!(c instanceof JTextComponent))
            return;
        JTextComponent text = (JTextComponent) c;
        if (opt == Document.OPT_CUT)
            text.cut();
        else if (opt == Document.OPT_COPY)
            text.copy();
        else if (opt == Document.OPT_PASTE)
            text.paste();
        else
            text.selectAll();
    }

    /** Sends the option with the screen: the controls' edits first. */
    private void sendOption(int opt)
    {
        // Without a connection, the option is dropped without any message.
        if (!isConnected())
            return;
        // Every box first stores its controls' edits, so the option reaches doc.event after them.
        for (int i = 0; i < displays.size(); i++)
            AppxControlUtils.storeFields((Display) displays.elementAt(i));
        MRCBlock cur = doc.getCursorPos();
        scanCursor = new Point(cur.column, cur.row);
        Display d = lookupDisplay(cur.row, cur.column);
        scanField = (d == null) ? null : d.lookupFieldExtents(cur.row, cur.column);
        AppxDebug.log(AppxDebug.TYPE_KEYBOARD_EVENTS, "CharView.sendOption(" + opt + ") cursor=" + cur);
        // The cast keeps the low 16 bits, matching keyOption's unsigned mask.
        doc.event((short) opt);
    }

    private boolean isEditable(int r, int c)
    {
        // Cells outside the box area are never editable, so fieldStart, fieldEnd and typeChar stop
        // at the screen's edges. Inside it, a cell is editable only when all of its CHR_ED_BASE
        // bits are set.
        return r >= 0 && c >= 0 && r < Document.siz.height - 3 && c < Document.siz.width
            && (doc.attributes[r][c] & Document.CHR_ED_BASE) == Document.CHR_ED_BASE;
    }

    private int fieldStart(int r, int c)
    {
        // For editable columns 10 to 19 with the cursor at 14, fieldStart gives 10 and fieldEnd
        // gives 19. Both return c unchanged when its neighbour is not editable.
        while (c > 0 && isEditable(r, c - 1))
            c--;
        return c;
    }

    private int fieldEnd(int r, int c)
    {
        while (isEditable(r, c + 1))
            c++;
        return c;
    }

    /** A character typed on the screen goes into the Document's screen at the cursor. */
    private void typeChar(char ch)
    {
        MRCBlock cur = doc.getCursorPos();
        int r = cur.row;
        int c = cur.column;
        // A beep, and nothing written, when the cursor is not on an editable cell.
        if (!isEditable(r, c)) {
            beep();
            return;
        }
        long attr = doc.attributes[r][c];
        // Upper-case fields convert each character. Numeric fields accept only digits and the
        // characters "+-., ", and beep at anything else.
        if ((attr & Document.CHR_UCS) != 0)
            ch = Character.toUpperCase(ch);
        if ((attr & Document.CHR_NUM) != 0 && !Character.isDigit(ch) && "+-., ".indexOf(ch) < 0) {
            beep();
            return;
        }
        if (insertMode) {
            // Insert mode shifts right from the cursor, dropping the field's last character. For
            // example, "ABCD " in columns 10 to 14 with X typed at column 11 becomes "AXBCD".
            for (int i = fieldEnd(r, c); i > c; i--)
                putChar(r, i, (char) doc.screen[r][i - 1]);
        }
        putChar(r, c, ch);
        // The cursor advances within the field. At the field's last cell, autoTabOut moves it to
        // the next tab stop; without autoTabOut it stays where it is.
        if (isEditable(r, c + 1))
            moveCursor(r, c + 1);
        else if (Globals.getOptionValueBoolean("autoTabOut"))
            moveToTab(r, c, 1);
    }

    private void deleteChar(int r, int c)
    {
        if (!isEditable(r, c))
            return;
        // Shifts the rest of the field left and blanks its last cell: "ABCDE" with column 1
        // deleted becomes "ACDE ".
        int end = fieldEnd(r, c);
        for (int i = c; i < end; i++)
            putChar(r, i, (char) doc.screen[r][i + 1]);
        putChar(r, end, ' ');
    }

    private void putChar(int r, int c, char ch)
    {
        // The cast keeps only the low eight bits of the char. The cell is redrawn at once.
        doc.screen[r][c] = (byte) ch;
        showCell(r, c);
    }

    /** Shows a cell of the Document's screen in the box that shows it. */
    private void showCell(int r, int c)
    {
        // The cell is drawn in the box that doc.boxmap gives for it, at coordinates relative to
        // that box.
        Display d = lookupDisplay(r, c);
        if (d == null)
            return;
        Rectangle root = d.getCellBounds();
        d.putChar(c - root.x, r - root.y, doc.screen[r][c]);
        d.redraw(c - root.x, r - root.y, 1, 1);
    }

    private void moveCursor(int r, int c)
    {
        // Clamps to the focus box, or to the whole box area when there is none. For example, with
        // a box at (10, 5, 20, 5), row 12 becomes 9. The old and the new cell are then redrawn.
        Rectangle area = (focusBox == null) ? new Rectangle(0, 0, Document.siz.width, Document.siz.height - 3)
            : focusBox.getCellBounds();
        r = Math.max(area.y, Math.min(area.y + area.height - 1, r));
        c = Math.max(area.x, Math.min(area.x + area.width - 1, c));
        MRCBlock cur = doc.getCursorPos();
        int oldR = cur.row;
        int oldC = cur.column;
        doc.setCursorPos(r, c);
        if (focusBox != null) {
            focusBox.putCursor(c - area.x, r - area.y);
            focusBox.redraw(oldC - area.x, oldR - area.y, 1, 1);
            focusBox.redraw(c - area.x, r - area.y, 1, 1);
        }
    }

    /** Moves to the next (dir 1) or previous (dir -1) tab stop: the first cell of a tab or edit field. */
    private void moveToTab(int r, int c, int dir)
    {
        // The first pass looks for the start of a CHR_TAB run, and the second for the start of an
        // edit field, used only when no tab stop exists. The search wraps around the screen and
        // checks only cells of the focus box; when nothing is found, the cursor stays where it is.
        int rows = Document.siz.height - 3;
        int cols = Document.siz.width;
        int n = rows * cols;
        int pos = r * cols + c;
        for (int pass = 0; pass < 2; pass++) {
            long mask = (pass == 0) ? Document.CHR_TAB : Document.CHR_ED_BASE;
            for (int i = 1; i <= n; i++) {
                // The double modulo keeps backward steps positive. With 80 columns and 21 rows (n
                // = 1680), moving back from (0, 0) checks cell 1679 first, which is (20, 79).
                // Since i runs up to n, the starting cell itself is checked last.
                int p = ((pos + dir * i) % n + n) % n;
                int pr = p / cols;
                int pc = p % cols;
                if (lookupDisplay(pr, pc) != focusBox)
                    continue;
                if ((doc.attributes[pr][pc] & mask) == mask
                    && (pc == 0 || (doc.attributes[pr][pc - 1] & mask) != mask)) {
                    moveCursor(pr, pc);
                    return;
                }
            }
        }
    }

    public boolean isLogYes(byte b)
    {
        // Matches the byte against the upper-case and lower-case "yes" of the Document's language.
        // Both methods return false while no language is set.
        return doc.langId != null && (b == (byte) doc.langId.ucsYes || b == (byte) doc.langId.lcsYes);
    }

    public boolean isLogNo(byte b)
    {
        return doc.langId != null && (b == (byte) doc.langId.ucsNo || b == (byte) doc.langId.lcsNo);
    }

    /** Puts a string into the Document's screen at a cell of the focus box; returns the cells used. */
    public int putString(int col, int row, String s)
    {
        // The row and column are relative to the focus box. Writing stops at the screen's right
        // edge, not the box's. The count returned is the number of cells written: 0 for a null
        // string.
        Rectangle root = (focusBox == null) ? new Rectangle() : focusBox.getCellBounds();
        int r = root.y + row;
        int n = 0;
        for (int i = 0; s != null && i < s.length() && root.x + col + i < Document.siz.width; i++, n++)
            putChar(r, root.x + col + i, s.charAt(i));
        return n;
    }

    public void putCharRepeat(int col, int row, byte ch, int count)
    {
        // Writes count copies of the byte, stopping at the screen's right edge.
        Rectangle root = (focusBox == null) ? new Rectangle() : focusBox.getCellBounds();
        for (int i = 0; i < count && root.x + col + i < Document.siz.width; i++)
            putChar(root.y + row, root.x + col + i, (char) ch);
    }

    /** Puts the cursor on a cell of the focus box. */
    public void putCursor(int col, int row)
    {
        // The cell is relative to the focus box, and moveCursor clamps it to that box.
        Rectangle root = (focusBox == null) ? new Rectangle() : focusBox.getCellBounds();
        moveCursor(root.y + row, root.x + col);
    }

    //-----------------------------------------------------------------||
    // buttons, menus, controls, scroll bars and links
    //-----------------------------------------------------------------||

    /** A control's event, handled now or after the screen unlocks. */
    public void bufferAppxEvent(ActionEvent e)
    {
        // Goes through actionPerformed, which holds the event while the screen is locked.
        actionPerformed(e);
    }

    /** A button, menu item or control whose action command is an option. */
    public void actionPerformed(ActionEvent e)
    {
        // Held events are replayed by processTypeaheadBuffer.
        if (Document.isLocked()) {
            typeahead.addElement(e);
            return;
        }
        String cmd = e.getActionCommand();
        try {
            // The action command is read as a decimal option number. A command that is null or not
            // a number is only logged.
            doOption(Integer.parseInt(cmd.trim()));
        } catch (Exception ex) {
            AppxDebug.log(AppxDebug.TYPE_KEYBOARD_EVENTS, "CharView.actionPerformed() command is not an option: " + cmd);
        }
    }

    /** The box's scroll bar rests in the middle: a move up or down scrolls by a line or a page. */
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        // Only an AppxScrollbar counts, and only once the user has finished adjusting it.
        if (!(e.getSource() instanceof AppxScrollbar) || e.getValueIsAdjusting())
            return;
        AppxScrollbar sb = (AppxScrollbar) e.getSource();
        // With a minimum of 0, a maximum of 100 and a visible amount of 10, the middle is 45. A
        // value of 46 moves by one line, and 90 (delta 45, at least the visible amount) moves to
        // the next page.
        int mid = (sb.getMaximum() - sb.getVisibleAmount() + sb.getMinimum()) / 2;
        int delta = e.getValue() - mid;
        if (delta == 0)
            return;
        // The bar goes back to the middle before the lock check, so a move made while locked is
        // lost. The event that setValue fires has a delta of 0 and returns early.
        sb.setValue(mid);
        if (Document.isLocked())
            return;
        if (Math.abs(delta) < sb.getVisibleAmount())
            doOption(delta < 0 ? Document.OPT_SCROLL_UP : Document.OPT_SCROLL_DOWN);
        else
            doOption(delta < 0 ? Document.OPT_SCROLL_PREV : Document.OPT_SCROLL_NXT);
    }

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Only a click on a link, not a hover.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
            return;
        try {
            // A page is loaded in the pane itself only when the option is set and the link has a
            // parseable URL. Otherwise it goes to loadUrl, using the link's description when there
            // is no URL.
            if (Globals.getOptionValueBoolean("loadHyperlinksInPlace") && e.getSource() instanceof JEditorPane
                && e.getURL() != null)
                ((JEditorPane) e.getSource()).setPage(e.getURL());
            else
                loadUrl(e.getURL() != null ? e.getURL().toString() : e.getDescription());
        } catch (Exception ex) {
            System.err.println("CharView.hyperlinkUpdate() " + ex);
        }
    }

    //-----------------------------------------------------------------||
    // the mouse
    //-----------------------------------------------------------------||
    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * A click on a box puts the cursor on the cell; on a control it makes the
     * control the current one, and in the image editor starts moving it (or
     * resizing it, from its lower right corner).
     */
    public void mousePressed(MouseEvent e)
    {
        Object src = e.getSource();
        if (src instanceof Display) {
            Display d = (Display) src;
            // Only the focus box takes clicks, and none while the Document is locked.
            if (d != focusBox || Document.isLocked())
                return;
            Insets in = d.getInsets();
            Rectangle root = d.getCellBounds();
            // Pixels become cells after the insets are removed. For example, with a left inset of
            // 4 and 8-pixel cells, x = 100 gives column 12 of the box.
            int r = root.y + (e.getY() - in.top) / charHeight;
            int c = root.x + (e.getX() - in.left) / charWidth;
            // The cursor moves only onto an editable cell or a tab cell. The box takes the
            // keyboard focus either way.
            if (isEditable(r, c) || (r >= 0 && c >= 0 && r < Document.siz.height - 3 && c < Document.siz.width
                && (doc.attributes[r][c] & Document.CHR_TAB) != 0))
                moveCursor(r, c);
            d.requestFocusInWindow();
            return;
        }
        if (src instanceof Component)
            currentComponent = (Component) src;
        // In the image editor, a press on a control records the start of a drag, the box that
        // holds the control and a copy of its cell bounds.
        if (src instanceof AppxControl && focusBox != null && focusBox.isImageEditor()) {
            Component comp = (Component) src;
            dragStart = e.getLocationOnScreen();
            dragBox = (Display) SwingUtilities.getAncestorOfClass(Display.class, comp);
            dragCells = new Rectangle(((AppxControl) src).getCellBounds());
            dragResize = e.getX() > comp.getWidth() - 6 && e.getY() > comp.getHeight() - 6;
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        // Does nothing unless mousePressed started an image-editor drag.
        if (dragStart == null || !(e.getSource() instanceof Component))
            return;
        Component comp = (Component) e.getSource();
        Point p = e.getLocationOnScreen();
        // Disarming the button stops its release from firing its action.
        if (comp instanceof JButton) {   // a button dragged is moved, not clicked
            ((JButton) comp).getModel().setArmed(false);
            ((JButton) comp).getModel().setPressed(false);
        }
        // A resize grows the control from its size at the press by the distance dragged, to no
        // less than one cell. A move shifts the control's own location by that distance plus the
        // box's insets.
        if (dragResize)
            comp.setSize(Math.max(charWidth, dragCells.width * charWidth + p.x - dragStart.x),
                Math.max(charHeight, dragCells.height * charHeight + p.y - dragStart.y));
        else
            comp.setLocation(((AppxControl) comp).getLocation().x + p.x - dragStart.x + dragBox.getInsets().left,
                ((AppxControl) comp).getLocation().y + p.y - dragStart.y + dragBox.getInsets().top);
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    /** The image editor: the item moved or resized goes to the server (screen rows and columns 1-based) and keeps its new cells. */
    public void mouseReleased(MouseEvent e)
    {
        if (dragStart == null)
            return;
        Point p = e.getLocationOnScreen();
        // The distance is rounded to whole cells: 13 pixels with 8-pixel cells is 1.625, so the
        // control moves 2 columns.
        int dc = Math.round((float) (p.x - dragStart.x) / charWidth);
        int dr = Math.round((float) (p.y - dragStart.y) / charHeight);
        Rectangle root = dragBox.getCellBounds();
        // The old position is sent to the server as a 1-based screen cell: the box's origin plus
        // the control's cells in the box plus 1.
        int oldRow = root.y + dragCells.y + 1;
        int oldCol = root.x + dragCells.x + 1;
        // Cleared before anything else, so later mouse events are ignored. A drag of less than
        // half a cell in both directions only repaints, which puts the control back on its cells.
        dragStart = null;
        if (dr == 0 && dc == 0) {
            refresh();
            return;
        }
        AppxControl ctl = (AppxControl) e.getSource();
        if (dragResize) {
            // A resize keeps the control at its cells and is at least one cell each way; the
            // server gets the same old position twice, then the new height and width.
            ctl.setCellBounds(dragCells.x, dragCells.y, Math.max(1, dragCells.width + dc), Math.max(1, dragCells.height + dr));
            doc.resizeImageItem(oldRow, oldCol, oldRow, oldCol, ctl.getCellBounds().height, ctl.getCellBounds().width);
        } else {
            ctl.setCellBounds(dragCells.x + dc, dragCells.y + dr, dragCells.width, dragCells.height);
            doc.moveImageItem(oldRow, oldCol, oldRow + dr, oldCol + dc);
        }
        // The box lays its controls out again from their new cell bounds.
        dragBox.revalidate();
    }
}
