/*
 * Keeps every client setting in one static table, where each row holds a section, a tag, behaviour
 * flags, a data type, an optional pick list, the current value, a default, an alternate tag, an
 * old value and a description. reset() builds a tag-to-row index and an empty per-row cache, and
 * every static getter and setter depends on that index, so reset() (directly or through
 * getCurrentGlobals) must run before any tag lookup. Getters fall back to the default, convert to
 * the requested type and, for string reads, cache a token-expanded copy; setters parse into the
 * row's type, clear that row's cache entry and set its save flag. One shared Globals instance
 * links the table to a preferences file: setIniFile resets and loads every row from
 * "profile:section" keys, and save writes flagged rows back through the same INIFile. The rest are
 * quote-parsing helpers, a case-insensitive single replace, a timestamp formatter and small
 * platform checks.
 */
package doc;

import debug.AppxDebug;

import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import view.CharView;

public class Globals {

	/**
	 * Values used for the connectMode option; its default is written as the literal "both" in its
	 * row, which equals CONNECT_MODE_BOTH.
	 */
	public static final String CONNECT_MODE_BOTH = "both";
	public static final String CONNECT_MODE_LOCAL = "local";
	public static final String CONNECT_MODE_REMOTE = "remote";
	/**
	 * 4+2+2+2+2+2+2 pattern letters give 16 characters, but SimpleDateFormat prints milliseconds
	 * with at least two digits, so 123 ms yields "123" and the text can reach 17 characters; now()
	 * cuts it back to 16, keeping "12".
	 */
	public static final String DATE_FORMAT_APPX_RAW = "yyyyMMddHHmmssSS";
	/**
	 * Allowed values for scalingQuality; its row defaults to SCALING_QUALITY_HIGH.
	 */
	public static final String SCALING_QUALITY_HIGH = "high";
	public static final String SCALING_QUALITY_LOW = "low";

	/**
	 * Joined onto getClientUserHome() by getIniFileDefault() when no explicit preferences path was
	 * set.
	 */
	private static final String DEFAULT_INI_FILENAME = "preferences.ini";
	/**
	 * Profile used by loadFromIniFile when neither the caller nor the file's "Default:" section
	 * supplies a profileName.
	 */
	private static final String DEFAULT_PROFILE_NAME = "Default";

	/**
	 * Column indexes into each row of the options table; every row literal lists its cells in
	 * exactly this order, so inserting a column means updating all rows and these constants
	 * together.
	 */
	private static final int OPTION_SECTION = 0;
	private static final int OPTION_TAG = 1;
	/**
	 * Rows whose HIDDEN cell is TRUE are counted and mapped only while showExperimental reads
	 * true; EDIT_AT_RUNTIME decides editability while connected (see getOptionEditable).
	 */
	private static final int OPTION_HIDDEN = 2;
	private static final int OPTION_EDIT_AT_RUNTIME = 3;
	/**
	 * Non-forced setters copy AUTOSAVE into FORCESAVE, and saveToIniFile writes a value only for
	 * rows whose FORCESAVE is TRUE, so AUTOSAVE decides whether ordinary changes persist.
	 */
	private static final int OPTION_AUTOSAVE = 4;
	private static final int OPTION_FORCESAVE = 5;
	/**
	 * EXPANDSTRING rows are passed through expandAppxString when a cached string read fills their
	 * slot; CREATEDIRS rows then have that expanded text handed to Secure.createDirs.
	 */
	private static final int OPTION_EXPANDSTRING = 6;
	private static final int OPTION_CREATEDIRS = 7;
	/**
	 * DATATYPE holds one of String/Boolean/Integer/Float and is compared by reference with the
	 * Class fields at the end of the class; DATALIST is a String[] pick list or null, used by the
	 * list-aware getters and setters for Integer rows.
	 */
	private static final int OPTION_DATATYPE = 8;
	private static final int OPTION_DATALIST = 9;
	/**
	 * VALUE null means unset and readers then fall back to DEFAULT; OLD_VAL is what
	 * setOptionOldValue restores when given null, and it is null in every row here.
	 */
	private static final int OPTION_VALUE = 10;
	private static final int OPTION_DEFAULT = 11;
	private static final int OPTION_OLD_TAG = 12;
	private static final int OPTION_OLD_VAL = 13;
	private static final int OPTION_DESC = 14;

	/**
	 * Pick list for baseTilingMode; entry 0 is the empty string.
	 */
	private static final String[] tileModeList = {
			"", "expand", "center", "ne", "nw", "se", "sw", "n", "s", "e", "w"
	};	
	/**
	 * Pick lists for toolbarIconSize and toolbarStyle; both rows are String-typed, so the chosen
	 * text itself is stored, and getToolbarIconHeight matches this text case-insensitively.
	 */
	private static final String[] iconSizeList = {
			"Small", "Medium", "Large"
	};	
	private static final String[] iconStyleList = {
			"Icons", "Text", "Both"
	};	
	
	/**
	 * Static initializers run in textual order, and the options literal below reads these two
	 * arrays as DATALIST cells; declaring them after options would leave those cells null.
	 */
	private static final String[] fontList = getSystemFontNames();
	private static final String[] encodingList = getEncodingList();
	
	/**
	 * Shared instance holding the ini path and file object; created by reset(), lazily through
	 * getCurrentGlobals(), or replaced by setCurrentGlobals().
	 */
	private static Globals currentGlobals;
	/**
	 * Maps each tag to its Integer row index in options. It is null until reset() runs, and every
	 * tag-based getter and setter dereferences it without a check. Section header rows such as
	 * "[Startup]" are indexed too.
	 */
	private static Hashtable optionPointers;
	/**
	 * Parallel to options by row index: each slot holds the last cached string read of that row,
	 * already expanded where the row asks for it. A null slot means the next cached read
	 * recomputes; setters clear only their own slot, so rows whose text was expanded from a
	 * changed row keep their old text until resetExpandedCache() runs.
	 */
	private static String[] expandedCache;

	/**
	 * The table is static and mutable, and reset() rebuilds only the index and cache, so stored
	 * VALUE and FORCESAVE cells survive resets and are shared by every Globals instance. Row order
	 * fixes the indexes returned by getOptionMapping. Each section starts with a header row whose
	 * tag is "[Section]"; saveToIniFile skips these, but they are counted like other rows. Path
	 * defaults refer to other rows with $(tag) tokens, which expandAppxString resolves.
	 */
	private static Object[][] options = {
		
		// [Experimental]		
		{ "Experimental", "[Experimental]", Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "" },
		{ "Experimental", "forceWidgetMovable", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Force all widgets to be movable" },
		{ "Experimental", "convertMultiLine", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "convert Multi-line labels to HTML?" },
		{ "Experimental", "showTypeaheadLog", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Log typeahead messages?" },
		{ "Experimental", "showExperimental", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Show hidden experimental options?" },
		{ "Experimental", "cacheImagesInMemory", Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "Cache all resource images in memory?" },
		{ "Experimental", "mainWindowScrollPane", Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Use a scrollpane for the main display and stop auto-zooming" },
		{ "Experimental", "autoFillMainWindow", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "If using a scrollpane, fill extra space with main window BG color" },
		{ "Experimental", "autoGuiWindowMargins", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "turn on auto-gui window margins" },
		{ "Experimental", "hideMenuBorder", Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "hide the border line between the menubar and the toolbar" },
		{ "Experimental", "addToolbarBorder", Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Add a border to the toolbar window" },
		{ "Experimental", "toolbarBorderRaised", Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "draw the toolbar border as a raised border" },
		{ "Experimental", "useMainTitlebar", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Use the main window titlebar instead of a MDI type titlebar" },
		{ "Experimental", "useScrollNavBar", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Use a NavBar for scrollers instead of a ScrollBar" },
		{ "Experimental", "presentationMode", Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Hide frame, stretch to fill screen, and center" },
		{ "Experimental", "presentationFg", Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, "#FFFFFF", null, null, "Background color to fill around client window" },
		{ "Experimental", "presentationBg", Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, "#000000", null, null, "Background color to fill around client window" },
		{ "Experimental", "timeoutMultiplier", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Float.class, null, null, new Float(1.0f), null, null, "Timout multiplier applied to server timeout value" },
		{ "Experimental", "characterEncoding", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, encodingList, null, "8859_1", null, null, "Character Set Encoding " },
		{ "Experimental", "clearCache", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "clear .appx cache directory" },
		{ "Experimental", "newPulldownMenus", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "New pulldown menu grouping code to allow same node name in more than one place." },
		{ "Experimental", "loadHyperlinksInPlace", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Launch hyperlinks into the html viewer widget." },
		
		// [Options]
		{ "Options", "[Options]", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "" },
		{ "Options", "guiInterface", Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "Turn the GUI Interface On or Off" },
		{ "Options", "showOptionNumbers", Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Show numeric option numbers of buttons" },
		{ "Options", "autoTabOut", Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "Tab to next field after current field is filled" },
		{ "Options", "autoSelect", Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "Select text as a field gains focus" },
		{ "Options", "dockingScrollbar", Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "Hide scrollbar unless the mouse is near the scrollbar location" },
		{ "Options", "showGridlines", Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Show gridlines in the Image Editor" },
		{ "Options", "toolbarIconSize", Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, iconSizeList, null, "Medium", null, null, "Toolbar Icon Size" },
		{ "Options", "toolbarStyle", Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, iconStyleList, null, "Icons", null, null, "Toolbar Button Style" },
		{ "Options", "editorForceSize", Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Force design widgets to not truncate content" },
		{ "Options", "hideStaticClientMenus", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Hide the client autoGui static pulldown menus" },
		
		// [OutputEdit]
		{ "OutputEdit", "[OutputEdit]", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "" },
		{ "OutputEdit", "printRowsPerInch", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Float.class, null, null, new Float(6.0), null, null, "printable rows per inch for PDf design" },
		{ "OutputEdit", "printColsPerInch", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Float.class, null, null, new Float(10.0), null, null, "printable columns per inch for PDF design" },
		{ "OutputEdit", "editorCellGridColor", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, "#CCCCFF", null, null, "Grid line color for the character cell grid" },
		{ "OutputEdit", "editorInchGridColor", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, "#FFCCCC", null, null, "Grid line color for the form inches grid" },
		
		// [UIDefaults]
		{ "UIDefaults", "[UIDefaults]", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "" },
		{ "UIDefaults", "editInsetTop", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(0), null, null, "Top insets for data entry widgets" },
		{ "UIDefaults", "editInsetLeft", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(1), null, null, "Left insets for data entry widgets" },
		{ "UIDefaults", "editInsetBottom", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(0), null, null, "Bottom insets for data entry widgets" },
		{ "UIDefaults", "editInsetRight", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(0), null, null, "Right insets for data entry widgets" },
		{ "UIDefaults", "caretColor", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, "#000000", null, null, "Caret color for data entry widgets" },
		{ "UIDefaults", "showMessageDialogs", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Show MESSAGE text in a popup dialog" },
		{ "UIDefaults", "showWarningDialogs", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Show WARNING text in a popup dialog" },
		{ "UIDefaults", "showErrorDialogs", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Show ERROR text in a popup dialog" },

		// [Performance]
		{ "Performance", "[Performance]", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "" },
		{ "Performance", "repaintLevel", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(1), null, null, "Screen repaint optimization level" },
		{ "Performance", "scalingQuality", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, SCALING_QUALITY_HIGH, "scaling", null, "Determine how images are scaled" },
		{ "Performance", "tcpNoDelay", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "TCP_NODELAY setting" },

		// [LocalPaths]
		{ "LocalPaths", "[LocalPaths]", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "" },
		{ "LocalPaths", "userHome", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, String.class, null, null, getSysProp("user.home"), null, null, "Local user home directory" },
		{ "LocalPaths", "clientHome", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, String.class, null, null, getSysProp("user.dir"), null, null, "Appx Client home directory" },
		{ "LocalPaths", "userClientRoot", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, String.class, null, null, "$(userHome)" + File.separatorChar + ".appx", null, null, "Appx Client root directory for all local files or a user" },
		{ "LocalPaths", "cacheRoot", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, String.class, null, null, "$(userClientRoot)" + File.separatorChar + "cache", null, null, "Cache path root directory for all client cache files" },
		{ "LocalPaths", "cachePath", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, String.class, null, null, "$(cacheRoot)" + File.separatorChar + "$(host)" + File.separatorChar + "$(port)", null, null, "Cache path directory for the current session" },
		{ "LocalPaths", "tokenCachePath", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, String.class, null, null, "$(cachePath)" + File.separatorChar + "Token", null, null, "Token cache path directory for the current session" },
		{ "LocalPaths", "resourceCachePath", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, String.class, null, null, "$(cachePath)" + File.separatorChar + "Resource", null, null, "Resource cache path directory for the current session" },
		{ "LocalPaths", "printCachePath", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, String.class, null, null, "$(cachePath)" + File.separatorChar + "Print", null, null, "Print cache path directory for the current session" },
		{ "LocalPaths", "dataCachePath", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, String.class, null, null, "$(cachePath)" + File.separatorChar + "Data", null, null, "Data cache path directory for the current session" },
		{ "LocalPaths", "themeHome", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, "$(clientHome)" + File.separatorChar + "themes", null, null, "Root theme directory to use in locating all themes" },
		{ "LocalPaths", "themeDir", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, "$(clientHome)" + File.separatorChar + "themes" + File.separatorChar + "$(themeName)", null, null, "Theme directory currently in use" },
		
		// [Startup]
		{ "Startup", "[Startup]", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "" },
		{ "Startup", "netcardLockupFix", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Workaround for flaky notebook netcard, limit constants exchanged on startup" },
		{ "Startup", "autoFontScaling", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "Can font size auto adjust as window resizes" },
		{ "Startup", "baseFontName", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, fontList, null, "Courier", "font", null, "Base font to use on screens" },
		{ "Startup", "initialFontSize", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(14), null, null, "Base font size to use on startup" },
		{ "Startup", "baseTilingMode", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, tileModeList, null, null, "bmode", null, "Base wallpaper tiling mode" },
		{ "Startup", "baseWallpaper1", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, null, "tile1", null, "Base wallpaper for level 1 windows" },
		{ "Startup", "baseWallpaper2", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, null, "tile2", null, "Base wallpaper for level 2 windows" },
		{ "Startup", "baseWallpaper3", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, null, "tile3", null, "Base wallpaper for level 3 windows" },
		{ "Startup", "baseWallpaper4", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, null, "tile4", null, "Base wallpaper for level 4 windows" },
		{ "Startup", "baseWallpaper5", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, null, "tile5", null, "Base wallpaper for level 5 windows" },
		{ "Startup", "colorAppletBg", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "appletBg", null, "Applet Background Color" },
		{ "Startup", "colorBoldFg", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "boldFg", null, "Bold Foreground Color" },
		{ "Startup", "colorButtonBg", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "buttonBg", null, "Button Background Color" },
		{ "Startup", "colorButtonFg", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "buttonFg", null, "Button Foreground Color" },
		{ "Startup", "colorEditBg", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "editBg", null, "Edit Background Color" },
		{ "Startup", "colorFrameBg", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "frameBg", null, "Frame Background Color" },
		{ "Startup", "colorFrameFg", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "frameFg", null, "Frame Foreground Color" },
		{ "Startup", "colorStdBg", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "bg", null, "Standard Background Color" },
		{ "Startup", "colorStdFg", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "fg", null, "Standard Foreground Color" },
		{ "Startup", "colorWindowBg", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "windowBg", null, "Window Background Color" },
		{ "Startup", "guiLook", Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, "appx", "look", null, "LookAndFeel Java theme to use" },
		{ "Startup", "showOptionsTab", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "Show the Login Options tab?" },
		{ "Startup", "commandShell", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, null, "shell", null, "OS Command Shell for launching files" },
		{ "Startup", "connectMode", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, "both", "mode", null, "Preset the connection type" },
		{ "Startup", "embedApplet", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, "embed", Boolean.TRUE, "Should the applet run embedded" },
		{ "Startup", "enginePath", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, null, "pathname", null, "Engine pathname for Local execution" },
		{ "Startup", "mapOptionKey", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "optkey", null, "Key to use for the Option key" },
		{ "Startup", "profileName", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, null, null, null, "Name of profile to use from INI file" },
		{ "Startup", "remoteHost", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "host", null, "Remote login hostname" },
		{ "Startup", "remotePassword", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "password", null, "Remote login password" },
		{ "Startup", "remotePort", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(0), "port", null, "Remote connection Appx server port" },
		{ "Startup", "remoteUser", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "user", null, "Remote login user id" },
		{ "Startup", "runApplication", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "application", null, "Application to run on startup" },
		{ "Startup", "runDatabase", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "database", null, "Database to run on startup" },
		{ "Startup", "runProcess", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "process", null, "Process to run on startup" },
		{ "Startup", "runProcessType", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "ptype", null, "Process Type to run on startup" },
		{ "Startup", "screenRows", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(21), "rows", null, "Screen grid cell rows" },
		{ "Startup", "screenColumns", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(80), "cols", null, "Screen grid cell columns" },
		{ "Startup", "screenAspect", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Float.class, null, null, new Float(2.625), null, null, "Screen cell width multiplier to get height" },
		{ "Startup", "showDateScans", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, "datescan", Boolean.TRUE, "Show scan buttons on date fields" },
		{ "Startup", "showMenubar", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "Show Menubar on client window" },
		{ "Startup", "showToolbar", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "Show Toolbar on client window" },
		{ "Startup", "showScanButtons", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.TRUE, null, null, "Show Scan Buttons on client window" },
		{ "Startup", "startupWallMode", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "smode", null, "Wallpaper tiling mode for startup wallpaper" },
		{ "Startup", "startupWallpaper", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, null, "splash", null, "Wallpaper to load into the window in start" },
		{ "Startup", "themeName", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, "default", "theme", null, "Name of theme directory to use" },
		{ "Startup", "widgetFontAdjust", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(0), null, null, "Font scaling adjustment for widgets" },
		{ "Startup", "windowTitle", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, "APPX - $(HOST):$(PORT)", "title", null, "Text to show in the window title" },
		{ "Startup", "mergeBoxes", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.class, null, null, Boolean.FALSE, null, null, "Merge boxes that touch top and two sides of screen" },
		
		// [Debug]
		{ "Debug", "[Debug]", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "" },
		{ "Debug", "debugMask", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, "debug", null, "Set feature mask for debugging" },
		{ "Debug", "debugNotifyLevel", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, AppxDebug.severityText, null, new Integer(AppxDebug.DEFAULT_NOTIFY_LEVEL), null, null, "Set debug level for popup dialogs" },
		{ "Debug", "debugLogLevel", Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, AppxDebug.severityText, null, new Integer(AppxDebug.DEFAULT_LOG_LEVEL), null, null, "Set debug level for logging to the logfile" },
		{ "Debug", "memoryCheckTimer", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(15), null, null, "Seconds between About Dialog memory checks" },
		
		// [LastLogin]
		{ "LastLogin", "[LastLogin]", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "" },
		{ "LastLogin", "lastHost", Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "Remote login hostname" },
		{ "LastLogin", "lastPort", Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Integer.class, null, null, new Integer(8060), null, null, "Remote connection Appx server port" },
		{ "LastLogin", "lastUser", Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "Remote login user id" },
		{ "LastLogin", "lastPath", Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, String.class, null, null, null, null, null, "Engine pathname for Local execution" },
		{ "LastLogin", "lastTab", Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "Engine pathname for Local execution" },
		{ "LastLogin", "lastPid", Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, String.class, null, null, null, null, null, "Last server side process id" }
	};
	
	/**
	 * Shared generator behind rndByte().
	 */
	private static final Random random = new Random();

	/**
	 * Built from the four editInset options on first call to getDefaultEditInsets and reused
	 * afterwards; reset() clears it, while setting those options does not.
	 */
	private static Insets defaultEditInsets;

	/**
	 * Created by loadFromIniFile; saveToIniFile writes through it, so a load must have happened on
	 * this instance before save() is called.
	 */
	private INIFile ini;
	/**
	 * When null, getIniFile() falls back to preferences.ini under the client user home.
	 */
	private String iniFile;
	/**
	 * Result of INIFile.setIniFileName during the last load; when false, saveToIniFile visits
	 * every non-header row, not just flagged ones.
	 */
	private boolean iniFileLoaded = false;
	/**
	 * Held for callers through the getter and setter only; nothing else in this class reads it.
	 */
	private Hashtable serverConstants;
	
	/**
	 * Collects the names of Charset.availableCharsets() into an array sized from the map, in the
	 * map's key order; it becomes the pick list of the String-typed characterEncoding row.
	 */
	private static final String[] getEncodingList(){
		Map map = Charset.availableCharsets();
		Iterator it = map.keySet().iterator();
		String[] result = new String[map.size()];
		int counter = 0;
		
		while(it.hasNext())
			result[counter++] = (String) it.next();

		return result;
	}
	
	/**
	 * Font family names of the local graphics environment, read once at class initialization to
	 * serve as baseFontName's pick list.
	 */
	private static final String[] getSystemFontNames() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		return ge.getAvailableFontFamilyNames();
	}

	/**
	 * Maps toolbarIconSize text to a pixel height ignoring case, for example "LARGE" gives 32; a
	 * null value or any unlisted text falls through to 24, the same as "Medium".
	 */
	public static final int getToolbarIconHeight(){
		if(Globals.getOptionValueString("toolbarIconSize") != null){
			String iSize = Globals.getOptionValueString("toolbarIconSize");
			if( iSize.equalsIgnoreCase("Small") ) 
				return 16;
			else if( iSize.equalsIgnoreCase("Medium") ) 
				return 24;
			else if( iSize.equalsIgnoreCase("Large") ) 
				return 32;
		}
		
		return 24;
	}
	/**
	 * Left-pads rndByte() with zeros to three digits: 7 becomes "007", 42 becomes "042", 127 stays
	 * "127".
	 */
	public static final String rndByteString(){
		String result = "" + rndByte();
		while(result.length() < 3){
			result = "0" + result;
		}
		return result;
	}
	/**
	 * nextInt(128) yields 0 through 127 inclusive.
	 */
	public static final int rndByte(){
		return random.nextInt(128) ;
	}
		
	/**
	 * Resolves $(...) tokens in a string. Short aliases are rewritten to real tags first so the
	 * tag loop below can resolve them; replace() matches case-insensitively and rewrites only the
	 * first match, so $(HOST) is caught by the $(host) alias, but a token written twice keeps its
	 * second copy.
	 */
	public static final String expandAppxString(String tokenizedString, boolean adjustSlashes) {
		
		// null passes through, and text without "$(" is returned before any option lookup, which
		// keeps ordinary values cheap to read.
		if (tokenizedString == null) return null;
		if (tokenizedString.indexOf("$(") < 0) return tokenizedString;
		
		tokenizedString = Globals.replace(tokenizedString,"$(host)","$(remoteHost)");
		tokenizedString = Globals.replace(tokenizedString,"$(user)","$(remoteUser)");
		tokenizedString = Globals.replace(tokenizedString,"$(pathname)","$(enginePath)");
		tokenizedString = Globals.replace(tokenizedString,"$(pid)","$(lastPid)");
		tokenizedString = Globals.replace(tokenizedString,"$(port)","$(remotePort)");
		
		// Runs after the alias step, so when the last login tab was "Local" both $(host) and
		// $(remoteHost) become "localhost", and session paths such as cachePath are built under a
		// localhost directory.
		if (Globals.getOptionValueString("lastTab") != null && Globals.getOptionValueString("lastTab").equals("Local")) {
		    tokenizedString = Globals.replace(tokenizedString,"$(remoteHost)","localhost"); 
		}
		
		// $(now) becomes the 16-character timestamp from now(); $(rndByte) becomes three digits
		// such as "042".
		if (tokenizedString.indexOf("$(now)") >= 0) {
			tokenizedString = Globals.replace(tokenizedString,"$(now)",Globals.now(Globals.DATE_FORMAT_APPX_RAW));
		}
		if (tokenizedString.indexOf("$(rndByte)") >= 0) {
			tokenizedString = Globals.replace(tokenizedString,"$(rndByte)",""+Globals.rndByteString());
		}
		
		// Walks every row in table order and substitutes each tag present with that option's
		// cached string read, which is itself expanded, so tokens nest. Example: cachePath's
		// default "$(cacheRoot)/$(host)/$(port)" becomes
		// "$(cacheRoot)/$(remoteHost)/$(remotePort)"; reading cacheRoot expands
		// "$(userClientRoot)/cache", which expands "$(userHome)/.appx". A null value is
		// substituted as an empty string.
		for (int i=0; i<options.length; i++) {
			if (tokenizedString.indexOf("$("+options[i][OPTION_TAG]+")") >= 0) {
				tokenizedString = Globals.replace(tokenizedString,"$("+options[i][OPTION_TAG]+")",Globals.getOptionValueString((String) options[i][OPTION_TAG]));
			}
		}
		// Normalises every slash to the platform separator, after substitution so that inserted
		// values are converted too.
		if (adjustSlashes) {
			if (File.separatorChar == '/')
				tokenizedString = tokenizedString.replace('\\','/');
			else
				tokenizedString = tokenizedString.replace('/','\\');
		}
		return tokenizedString;
	}

	/**
	 * Before reset() has built the index this reads user.home directly; afterwards it uses the
	 * userHome option, whose cached read also passes the path to Secure.createDirs. Either way
	 * ".appx" is appended, e.g. "/home/u" becomes "/home/u/.appx".
	 */
	public static final String getClientUserHome() {
		if (optionPointers == null)
			return getSysProp("user.home") + 
				File.separatorChar + ".appx";
		else
			return Globals.getOptionValueString("userHome") + 
				File.separatorChar + ".appx";
	}

	/**
	 * Lazily runs reset(), which creates the instance and also builds the tag index and cache that
	 * the static accessors need.
	 */
	public static Globals getCurrentGlobals() {
		if (currentGlobals == null) {
			reset();
		}
		return currentGlobals;
	}
	/**
	 * Returns the explicitly set path of the current instance, otherwise the default path.
	 */
	public static final String getIniFile() {
		return getCurrentGlobals().iniFile==null ? getIniFileDefault() : getCurrentGlobals().iniFile;
	}
	/**
	 * Yields "<client user home>/preferences.ini" with the platform separator.
	 */
	private static final String getIniFileDefault() {
		return ""+getClientUserHome() + File.separatorChar + DEFAULT_INI_FILENAME;
	}
	/**
	 * Index-based accessors take a raw row number with no range check; an out-of-range index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final boolean getOptionAutoSave(int index) {
		return ((Boolean) options[index][OPTION_AUTOSAVE]).booleanValue();
	}
	/**
	 * Returns the row indexes visible for a section (null means all sections) in table order,
	 * using the same filter as getOptionCount so the array is filled exactly. Every Experimental
	 * row, header included, is hidden, so with showExperimental false
	 * getOptionMapping("Experimental") counts zero and returns null, and Startup maps one row
	 * fewer because mergeBoxes is hidden.
	 */
	public static final int[] getOptionMapping(String section) {
		int cnt = getOptionCount(section);
		if (cnt <= 0) return null;
		int[] result = new int[cnt];
		int idx = 0;
		for (int i=0; i<options.length; i++) {
			if ( (section == null || options[i][OPTION_SECTION].equals(section)) &&
				( ((Boolean) options[i][OPTION_HIDDEN]).booleanValue() == false ||
				  getOptionValueBoolean("showExperimental") == true)
			) result[idx++] = i;
		}
		return result;
	}
	/**
	 * Counts every row, hidden and header rows included, unlike getOptionCount().
	 */
	public static final int getCompleteOptionCount() {
		return options.length;
	}
	public static final int getOptionCount() {
		return getOptionCount(null);
	}
	/**
	 * Counts rows in the section (or all when null) that are not hidden, or all of them while
	 * showExperimental is true; needs the tag index, since it reads showExperimental once per row.
	 */
	public static final int getOptionCount(String section) {
		int cnt=0;
		for (int i=0; i<options.length; i++) {
			if ( (section == null || options[i][OPTION_SECTION].equals(section)) &&
				( ((Boolean) options[i][OPTION_HIDDEN]).booleanValue() == false ||
				  getOptionValueBoolean("showExperimental") == true)
			) cnt++;
		}
		return cnt;
	}
	public static final Object getOptionDataType(int index) {
		return options[index][OPTION_DATATYPE];
	}
	/**
	 * Returns the row's String[] pick list, or null when the row has none.
	 */
	public static final Object getOptionDataList(int index) {
		return options[index][OPTION_DATALIST];
	}
	/**
	 * Looks the tag up and formats its default; an unknown tag prints a message and stack trace
	 * and returns null.
	 */
	public static final String getOptionDefaultValueString(String tag) {
	
		Integer ptr = (Integer) optionPointers.get(tag);
		if (ptr != null) {
			return getOptionDefaultValueString(ptr.intValue());
		} else {
			System.err.println("Globals.getOptionDefaultValueString() failed.  Unknown Option Tag="+tag);
			Thread.dumpStack();
			return null;
		}
	}
	public static final String getOptionDescription(int index) {
		return (String) options[index][OPTION_DESC];
	}
	/**
	 * While CharView.view exists and reports isConnected(), only rows whose EDIT_AT_RUNTIME cell
	 * is TRUE are editable; otherwise every row is.
	 */
	public static final boolean getOptionEditable(int idx) {
	
        if ((CharView.view != null) && CharView.view.isConnected()) {
	        if (((Boolean) options[idx][OPTION_EDIT_AT_RUNTIME]).booleanValue()) 
	    		return true;
	    	else
	    		return false;
        } else
    		return true;
	}
	/**
	 * Unknown tags print a message and stack trace and count as not editable.
	 */
	public static final boolean getOptionEditable(String tag) {
	
		Integer ptr = (Integer) optionPointers.get(tag);
		if (ptr != null) {
			return getOptionEditable(ptr.intValue());
		} else {
			System.err.println("Globals.getOptionEditable() failed.  Unknown Option Tag="+tag);
			Thread.dumpStack();
			return false;
		}
	}
	/**
	 * Default as display text: String rows return the text, Integer rows index their pick list, so
	 * debugNotifyLevel's default becomes AppxDebug.severityText at DEFAULT_NOTIFY_LEVEL. Float and
	 * Boolean rows return null, and a missing list or out-of-range index is caught, reported and
	 * also gives null.
	 */
	public static final String getOptionDefaultValueListString(int idx) {
		Object ol = options[idx][OPTION_DEFAULT];
		String result = null;
		if (ol == null) return null;
		try {
			if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
				result = (String) ol;
			} else
			if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
				String[] list = (String[]) options[idx][OPTION_DATALIST];
				result = (list[((Integer) ol).intValue()]);
			}
		} catch (Exception exc) {
			System.err.println("Globals.getOptionDefaultValueString() failed.  Exception="+exc);
		}
		return result;
	}
	/**
	 * Formats the default in the same way getOptionValueString formats values (Float 6.0 gives
	 * "6.0", Boolean gives "true"/"false"), which lets saveToIniFile detect a value equal to its
	 * default by plain string comparison.
	 */
	public static final String getOptionDefaultValueString(int idx) {
		Object ol = options[idx][OPTION_DEFAULT];
		String result = null;
		if (ol == null) return null;
		try {
			if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
				result = (String) ol;
			} else
			if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
				result = ((Integer) ol).toString();
			} else
			if (options[idx][OPTION_DATATYPE] == Globals.floatClass) {
				result = ((Float) ol).toString();
			} else
			if (options[idx][OPTION_DATATYPE] == Globals.booleanClass) {
				result = ((Boolean) ol).booleanValue() ? "true" : "false" ;
			}
		} catch (Exception exc) {
			System.err.println("Globals.getOptionDefaultValueString() failed.  Exception="+exc);
		}
		return result;
	}
	public static final boolean getOptionForceSave(int index) {
		return ((Boolean) options[index][OPTION_FORCESAVE]).booleanValue();
	}
	public static final String getOptionOldTag(int index) {
		return (String) options[index][OPTION_OLD_TAG];
	}
	public static final String getOptionSection(int index) {
		return (String) options[index][OPTION_SECTION];
	}
	public static final String getOptionTag(int index) {
		return (String) options[index][OPTION_TAG];
	}
	/**
	 * Raw VALUE cell with no default fallback, no conversion and no cache; null when unset or when
	 * the tag is unknown.
	 */
	public static final Object getOptionValue(String tag) {
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		Object result = null;
		if (ptr != null) {
			idx = ptr.intValue();
			result = options[idx][OPTION_VALUE];
		} else {
			System.err.println("Globals.getOptionValue() failed.  Unknown Option Tag="+tag);
			Thread.dumpStack();
		}
		return result;
	}
	/**
	 * Falls back to the default, then converts: String rows read true only for "true" in any case,
	 * Integer rows for nonzero, Float rows truncate with intValue() first so 0.5 reads false,
	 * Boolean rows unbox. A null reaching a non-String branch throws inside the try, is reported,
	 * and leaves false.
	 */
	public static final boolean getOptionValueBoolean(String tag) {
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		boolean result = false;
		if (ptr != null) {
			idx = ptr.intValue();
			Object ol = options[idx][OPTION_VALUE];
			if (ol == null) ol = options[idx][OPTION_DEFAULT];
			try {
				if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
					result = (new Boolean((String) ol)).booleanValue();
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
					result = ((Integer) ol).intValue() == 0 ? false : true;
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.floatClass) {
					result = ((Float) ol).intValue() == 0.0f ? false : true;
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.booleanClass) {
					result = (Boolean) ol;
				}
			} catch (Exception exc) {
				System.err.println("Globals.getOptionValueBoolean() failed.  Exception="+exc);
			}
		} else {
			System.err.println("Globals.getOptionValueBoolean() failed.  Unknown Option Tag="+tag);
			Thread.dumpStack();
		}
		return result;
	}
	/**
	 * String rows parse with Float.parseFloat, so unparsable text is reported and yields 0.0;
	 * Boolean rows give 1 or 0.
	 */
	public static final float getOptionValueFloat(String tag) {
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		float result = 0.0f;
		if (ptr != null) {
			idx = ptr.intValue();
			Object ol = options[idx][OPTION_VALUE];
			if (ol == null) ol = options[idx][OPTION_DEFAULT];
			try {
				if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
					result = Float.parseFloat((String) ol);
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
					result = ((Integer) ol).intValue();
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.floatClass) {
					result = ((Float) ol).floatValue();
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.booleanClass) {
					result = ((Boolean) ol).booleanValue() ? 1 : 0;
				}
			} catch (Exception exc) {
				System.err.println("Globals.getOptionValueFloat() failed.  Exception="+exc);
			}
		} else {
			System.err.println("Globals.getOptionValueFloat() failed.  Unknown Option Tag="+tag);
			Thread.dumpStack();
		}
		return result;
	}
	/**
	 * Float rows truncate, so screenAspect's default 2.625 reads 2; String rows that fail
	 * Integer.parseInt are reported and yield 0.
	 */
	public static final int getOptionValueInteger(String tag) {
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		int result = 0;
		if (ptr != null) {
			idx = ptr.intValue();
			Object ol = options[idx][OPTION_VALUE];
			if (ol == null) ol = options[idx][OPTION_DEFAULT];
			try {
				if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
					result = Integer.parseInt((String) ol);
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
					result = ((Integer) ol).intValue();
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.floatClass) {
					result = ((Float) ol).intValue();
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.booleanClass) {
					result = ((Boolean) ol).booleanValue() ? 1 : 0;
				}
			} catch (Exception exc) {
				System.err.println("Globals.getOptionValueInteger() failed.  Exception="+exc);
			}
		} else {
			System.err.println("Globals.getOptionValueInteger() failed.  Unknown Option Tag="+tag);
			Thread.dumpStack();
		}
		return result;
	}
	/**
	 * Convenience overloads: default fallback on and expanded cache on.
	 */
	public static final String getOptionValueString(String tag) {
		return getOptionValueString(tag, true);
	}
	public static final String getOptionValueString(String tag, boolean useDefault) {
		return getOptionValueString(tag,useDefault,true);
	}
	/**
	 * Like getOptionValueString, except Integer rows are shown as their pick-list entry: a
	 * debugLogLevel value of 2 reads as AppxDebug.severityText[2]. Float and Boolean rows produce
	 * null, and that null is stored in the cache. The cache slot is shared with
	 * getOptionValueString, so whichever of the two fills it first decides the text both return
	 * until the slot is cleared.
	 */
	public static final String getOptionValueListString(String tag, boolean useDefault, boolean useExpandedCache){
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		String result = null;
		if (ptr != null) {
			idx = ptr.intValue();
			// Recomputes when nothing is cached or the caller bypasses the cache.
			if (expandedCache[idx] == null || !useExpandedCache) {
				Object ol = options[idx][OPTION_VALUE];
				if (ol == null && useDefault) ol = options[idx][OPTION_DEFAULT];
				// Returning here skips the cache store, so an unset row with no default keeps a
				// null slot and is recomputed on every read.
				if (ol == null) return null;
				try {
					if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
						result = (String) ol;
					} else
					if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
						String[] list = (String[]) options[idx][OPTION_DATALIST];
						result = (list[((Integer) ol).intValue()]);
					}
				} catch (Exception exc) {
					System.err.println("Globals.getOptionValueListString() failed.  Exception="+exc);
				}
				// Expansion and directory creation happen only on a cache fill; a read with
				// useExpandedCache false returns the stored text with its tokens intact.
				if (useExpandedCache) {
					if (options[idx][OPTION_EXPANDSTRING] == Boolean.TRUE)
						expandedCache[idx] = expandAppxString(result,false);
					else
						expandedCache[idx] = result;
					if (options[idx][OPTION_CREATEDIRS] == Boolean.TRUE)
						Secure.createDirs(expandedCache[idx]);
				}
			}
			if (useExpandedCache) {
				result = expandedCache[idx];
			}
		} else {
			System.err.println("Globals.getOptionValueListString() failed.  Unknown Option Tag="+tag);
			Thread.dumpStack();
		}
		return result;
	}
	/**
	 * Main string reader. With the cache on, it converts the value (or default) to text, expands
	 * tokens on EXPANDSTRING rows, stores the result and, for CREATEDIRS rows, hands it to
	 * Secure.createDirs, so directories are requested once per cache fill. With the cache off it
	 * returns the raw converted text, which is how loadFromIniFile and saveToIniFile keep values
	 * like "$(userClientRoot)/cache" unexpanded.
	 */
	public static final String getOptionValueString(String tag, boolean useDefault, boolean useExpandedCache) {
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		String result = null;
		if (ptr != null) {
			idx = ptr.intValue();
			if (expandedCache[idx] == null || !useExpandedCache) {
				Object ol = options[idx][OPTION_VALUE];
				if (ol == null && useDefault) ol = options[idx][OPTION_DEFAULT];
				// Early return bypasses the cache, so an unset row with no default is never cached
				// and is re-read each time.
				if (ol == null) return null;
				try {
					if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
						result = (String) ol;
					} else
					if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
						// Integer, Float and Boolean values use their toString, e.g. Float 1.0
						// gives "1.0" and Boolean gives "true"; a row of any other type leaves
						// result null and caches that null.
						result = ((Integer) ol).toString();
					} else
					if (options[idx][OPTION_DATATYPE] == Globals.floatClass) {
						result = ((Float) ol).toString();
					} else
					if (options[idx][OPTION_DATATYPE] == Globals.booleanClass) {
						result = ((Boolean) ol).toString();
					}
				} catch (Exception exc) {
					System.err.println("Globals.getOptionValueString() failed.  Exception="+exc);
				}
				// When the cache is bypassed the slot is left untouched, so a raw read never
				// replaces an expanded cached value.
				if (useExpandedCache) {
					if (options[idx][OPTION_EXPANDSTRING] == Boolean.TRUE)
						expandedCache[idx] = expandAppxString(result,false);
					else
						expandedCache[idx] = result;
					if (options[idx][OPTION_CREATEDIRS] == Boolean.TRUE)
						Secure.createDirs(expandedCache[idx]);
				}
			}
			if (useExpandedCache) {
				result = expandedCache[idx];
			}
		} else {
			System.err.println("Globals.getOptionValueString() failed.  Unknown Option Tag="+tag);
			Thread.dumpStack();
		}
		return result;
	}
	/**
	 * Runs during static initialization, because the userHome and clientHome rows call it for
	 * their defaults.
	 */
	private static final String getSysProp(String key) {
		return Secure.getSystemProperty(key);
	}
	/**
	 * Besides Character.isISOControl (0 to 31 and 127 to 159), code points 33 through 40, '!'
	 * through '(', also count; space (32) does not.
	 */
	public static boolean isISOControl(char c) {
		if (Character.isISOControl(c))
			return true;
		else if (
			((c > 32) && (c <= 40))
		)
			return true;
		else
			return false;
			
	}
	/**
	 * Case-sensitive substring test on the os.name system property.
	 */
	public static boolean isWindowsOS() {
		if (System.getProperty("os.name").indexOf("Windows") != -1)
			return true;
		else
			return false;
	}
	/**
	 * Each launcher only constructs a PropertySheet: this one passes true and no section, the
	 * NoSave variants pass false and an optional section name.
	 */
	public static final void launchEditor() {
		new PropertySheet(true,null);
	}
	public static final void launchEditorNoSave() {
		launchEditorNoSave(null);
	}
	public static final void launchEditorNoSave(String section) {
		new PropertySheet(false,section);
	}
	/**
	 * Uses the raw pattern when format is null. The result is always cut to its first 16
	 * characters, so a format that yields fewer than 16 throws StringIndexOutOfBoundsException.
	 */
	public static final String now(String format) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf;
		if (format == null)
			sdf = new SimpleDateFormat(DATE_FORMAT_APPX_RAW);
		else
			sdf = new SimpleDateFormat(format);
			
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(cal.getTime()).substring(0,16);
	}
	/**
	 * Replaces only the first occurrence, matching case-insensitively: replace("x $(HOST) y",
	 * "$(host)", "$(remoteHost)") gives "x $(remoteHost) y". A null target or search string
	 * returns the target unchanged, and a null replacement deletes the match.
	 */
	public static final String replace(String searchTarget, String searchString, String newString) {
		if (searchTarget == null || searchString == null) return searchTarget;

		String leftPart;
		String rightPart;
		String replacement;
		int index;
		
		index = searchTarget.toLowerCase().indexOf(searchString.toLowerCase());
		if (index < 0) return searchTarget;
		leftPart = (index > 0) ? searchTarget.substring(0,index) : "";
		replacement = (newString != null) ? newString : "";
		// When the match ends exactly at the end of the target, the right part is empty instead of
		// calling substring at the end index.
		rightPart = (index + searchString.length() < searchTarget.length()) ? searchTarget.substring(index + searchString.length()) : "";
		
		return ""+leftPart+""+replacement+""+rightPart; 
	}
	/**
	 * Fresh array sized to the table; every cached read then recomputes and re-expands.
	 */
	public static final void resetExpandedCache() {
		expandedCache = new String[options.length];
	}
	/**
	 * Creates a new instance and clears the insets cache, then indexes every tag and empties the
	 * expansion cache; the VALUE and FORCESAVE cells in options are left as they were.
	 */
	public static final void reset() {
		defaultEditInsets = null;
		currentGlobals = new Globals();
		optionPointers = new Hashtable ();
		for (int i=0; i<options.length; i++) {
		  // Put replaces any earlier entry, so if two rows shared a tag, lookups would reach only
		  // the later row.
		  optionPointers.put(options[i][OPTION_TAG], new Integer(i));
		}
		resetExpandedCache();
	}
	/**
	 * Delegates to the current instance, whose ini object exists only after setIniFile has loaded;
	 * saving on an instance that never loaded fails when ini is first used.
	 */
	public static final void save(String profileName) {
	
		getCurrentGlobals().saveToIniFile(profileName,false);
	}
	public static final void save(String profileName, boolean forceUpdate) {
	
		getCurrentGlobals().saveToIniFile(profileName,forceUpdate);
	}
	/**
	 * Swaps the instance only; the shared option table, index and cache stay as they are.
	 */
	public static void setCurrentGlobals(Globals currentGlobals) {
		Globals.currentGlobals = currentGlobals;
	}
	/**
	 * Order matters: reset() rebuilds the index and cache, the path is then set on the new
	 * instance, and only then are values read, so getIniFile() inside the load sees the new path.
	 */
	public static final void setIniFile(String iniFile, String profileName) {
		
		reset();
		getCurrentGlobals();  // force object construction
		currentGlobals.iniFile = iniFile;
		currentGlobals.loadFromIniFile(profileName);
	}
	/**
	 * With a null value it copies OLD_VAL into VALUE, which clears the option for every row here;
	 * otherwise it parses like setOptionValue but keeps an empty string as "" for String rows and
	 * leaves FORCESAVE unchanged. A parse failure is reported and keeps the previous value.
	 */
	public static final void setOptionOldValue(String tag, String value) {
	
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		if (ptr != null) {
			idx = ptr.intValue();
			// Clearing the slot makes the next cached read pick up the new value.
			expandedCache[idx] = null;
			if (value == null) {
				options[idx][OPTION_VALUE] = options[idx][OPTION_OLD_VAL];
			} else {
				try {
					if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
						options[idx][OPTION_VALUE] = value;
					} else
					if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
						options[idx][OPTION_VALUE] = new Integer(value);
					} else
					if (options[idx][OPTION_DATATYPE] == Globals.floatClass) {
						options[idx][OPTION_VALUE] = new Float(value);
					} else
					if (options[idx][OPTION_DATATYPE] == Globals.booleanClass) {
						options[idx][OPTION_VALUE] = new Boolean(value);
					}
				} catch (Exception exc) {
					System.err.println("Globals.setOptionOldValue() failed.  Exception="+exc);
				}
			}
		} else {
			System.err.println("Globals.setOptionOldValue() failed.  Unknown Option Tag="+tag);
			Thread.dumpStack();
		}
	}
	/**
	 * Non-forced overloads copy the row's AUTOSAVE flag into FORCESAVE, so a plain set on a
	 * non-autosave row clears a save request left by an earlier forced set.
	 */
	public static final void setOptionValue(String tag, boolean value) {
		setOptionValue(tag,value,false);
	}
	/**
	 * Converts the boolean to the row type: String "true"/"false", Integer and Float 1 or 0,
	 * Boolean as is. An unknown tag prints a message but no stack trace, unlike the getters.
	 */
	public static final void setOptionValue(String tag, boolean value, boolean force) {
	
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		if (ptr != null) {
			idx = ptr.intValue();
			expandedCache[idx] = null;
			if (force)
				options[idx][OPTION_FORCESAVE] = Boolean.TRUE;
			else
				options[idx][OPTION_FORCESAVE] = options[idx][OPTION_AUTOSAVE];
			try {
				if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
					options[idx][OPTION_VALUE] = ""+value;
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
					options[idx][OPTION_VALUE] = new Integer(value ? 1 : 0);
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.floatClass) {
					options[idx][OPTION_VALUE] = new Float(value ? 1 : 0);
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.booleanClass) {
					options[idx][OPTION_VALUE] = new Boolean(value);
				}
			} catch (Exception exc) {
				System.err.println("Globals.setOptionValue() failed.  Exception="+exc);
			}
		} else {
			System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag="+tag);
		}
	}
	public static final void setOptionValue(String tag, float value) {
		setOptionValue(tag,value,false);
	}
	/**
	 * Integer rows receive (int) value, so 2.9f is stored as 2; Boolean rows store value != 0.
	 */
	public static final void setOptionValue(String tag, float value, boolean force) {
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		if (ptr != null) {
			idx = ptr.intValue();
			expandedCache[idx] = null;
			if (force)
				options[idx][OPTION_FORCESAVE] = Boolean.TRUE;
			else
				options[idx][OPTION_FORCESAVE] = options[idx][OPTION_AUTOSAVE];
			try {
				if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
					options[idx][OPTION_VALUE] = ""+value;
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
					options[idx][OPTION_VALUE] = new Integer((int) value);
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.floatClass) {
					options[idx][OPTION_VALUE] = new Float(value);
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.booleanClass) {
					options[idx][OPTION_VALUE] = new Boolean(value != 0.0f);
				}
			} catch (Exception exc) {
				System.err.println("Globals.setOptionValue() failed.  Exception="+exc);
			}
		} else {
			System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag="+tag);
		}
	}
	public static final void setOptionValue(String tag, int value) {
		setOptionValue(tag, value, false);
	}
	/**
	 * String rows store the decimal text, Float rows the widened value, Boolean rows value != 0.
	 */
	public static final void setOptionValue(String tag, int value, boolean force) {
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		if (ptr != null) {
			idx = ptr.intValue();
			expandedCache[idx] = null;
			if (force)
				options[idx][OPTION_FORCESAVE] = Boolean.TRUE;
			else
				options[idx][OPTION_FORCESAVE] = options[idx][OPTION_AUTOSAVE];
			try {
				if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
					options[idx][OPTION_VALUE] = ""+value;
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
					options[idx][OPTION_VALUE] = new Integer(value);
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.floatClass) {
					options[idx][OPTION_VALUE] = new Float(value);
				} else
				if (options[idx][OPTION_DATATYPE] == Globals.booleanClass) {
					options[idx][OPTION_VALUE] = new Boolean(value != 0);
				}
			} catch (Exception exc) {
				System.err.println("Globals.setOptionValue() failed.  Exception="+exc);
			}
		} else {
			System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag="+tag);
		}
	}
	public static final void setOptionValue(String tag, String value) {
		setOptionValue(tag, value, false);
	}
	/**
	 * Null or empty text clears the value back to the default. For Integer rows the text must
	 * equal a pick-list entry exactly (case-sensitive) and its index is stored; with no match, the
	 * previous VALUE is kept. Float and Boolean rows only get their cache and save flag updated.
	 */
	public static final void setOptionListValue(String tag, String value, boolean force){
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		if (ptr != null) {
			idx = ptr.intValue();
			expandedCache[idx] = null;
			if (force)
				options[idx][OPTION_FORCESAVE] = Boolean.TRUE;
			else
				options[idx][OPTION_FORCESAVE] = options[idx][OPTION_AUTOSAVE];
			if (value == null || value.length() == 0) {
				options[idx][OPTION_VALUE] = null;
			} else {
				try {
					if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
						options[idx][OPTION_VALUE] = value;
					} else
					if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
						String[] list = (String[]) options[idx][OPTION_DATALIST];
						for(int i=0; i<list.length; i++){
							if(list[i].equals(value)){
								options[idx][OPTION_VALUE] = new Integer(i);
								break;
							}
						}
					}
				} catch (Exception exc) {
					System.err.println("Globals.setOptionListValue() failed.  Exception="+exc);
				}
			}
		} else {
			System.err.println("Globals.setOptionListValue() failed.  Unknown Option Tag="+tag);
		}

	}
	/**
	 * Null or empty text clears the value so readers fall back to the default. Integer and Float
	 * rows parse the text; a parse failure is reported and keeps the previous VALUE. Boolean rows
	 * become true only for "true" in any case, so "yes" stores false.
	 */
	public static final void setOptionValue(String tag, String value, boolean force) {
		int idx;
		Integer ptr = (Integer) optionPointers.get(tag);
		if (ptr != null) {
			idx = ptr.intValue();
			expandedCache[idx] = null;
			if (force)
				options[idx][OPTION_FORCESAVE] = Boolean.TRUE;
			else
				options[idx][OPTION_FORCESAVE] = options[idx][OPTION_AUTOSAVE];
			if (value == null || value.length() == 0) {
				options[idx][OPTION_VALUE] = null;
			} else {
				try {
					if (options[idx][OPTION_DATATYPE] == Globals.stringClass) {
						options[idx][OPTION_VALUE] = value;
					} else
					if (options[idx][OPTION_DATATYPE] == Globals.integerClass) {
						options[idx][OPTION_VALUE] = new Integer(value);
					} else
					if (options[idx][OPTION_DATATYPE] == Globals.floatClass) {
						options[idx][OPTION_VALUE] = new Float(value);
					} else
					if (options[idx][OPTION_DATATYPE] == Globals.booleanClass) {
						options[idx][OPTION_VALUE] = new Boolean(value);
					}
				} catch (Exception exc) {
					System.err.println("Globals.setOptionValue() failed.  Exception="+exc);
				}
			}
		} else {
			System.err.println("Globals.setOptionValue() failed.  Unknown Option Tag="+tag);
		}
	};
	
	public Hashtable getServerConstants() {
		return serverConstants;
	}
	/**
	 * Load all global options for a profile from the preferences file.
	 *
	 * @param profileName Profile to load; when null the profile name stored in the file is used
	 */
	private final void loadFromIniFile(String profileName) {
		int i; String keyword; String datavalue; String section; String profile; int optionCount;

		// A fresh INIFile on each load; the boolean returned for the path is kept as iniFileLoaded
		// and later decides how saveToIniFile chooses rows.
		ini = new INIFile();
		iniFileLoaded = ini.setIniFileName(getIniFile());
		// Without an explicit profile, the name comes from the profileName key under "Default:",
		// falling back to "Default".
		if (profileName == null) {
			profileName = ini.getIniString("Default:","profileName",DEFAULT_PROFILE_NAME);
		}
		// Each row is addressed as "<profile>:<section>", e.g. "Default:Startup", with the tag as
		// key.
		profile = ""+profileName+":";
		optionCount = options.length;
		for (i=0; i<optionCount; i++) {
			section = ""+profile+getOptionSection(i);
			keyword = getOptionTag(i);
			// Passes the option's raw current value as the third argument, with no default
			// fallback and no expansion, so token text such as "$(cachePath)" round-trips
			// unchanged.
			datavalue = ini.getIniString(section,keyword,getOptionValueString(keyword,false,false));
			// Goes through the non-forced String setter, so each row's save flag is reset to its
			// AUTOSAVE cell and empty text becomes an unset value.
			setOptionValue(keyword,datavalue);
		}
	}
	/**
	 * Use this method to save all changes to the global options to
	 * the currently configured preferences file.
	 */
	private final void saveToIniFile(String profileName, boolean forceUpdate) {
		int i; String keyword; String datavalue; String section; String profile; int optionCount;
		// Unlike the load, a null profile here always means "Default:" and does not consult the
		// name stored in the file.
		if (profileName == null) {
			profile = "Default:";
		} else {
			profile = ""+profileName+":";
		}
		optionCount = options.length;
		for (i=0; i<optionCount; i++) {
			// Only rows flagged for saving are visited, unless the file did not load, in which
			// case every row is.
			if (getOptionForceSave(i) || !iniFileLoaded) {
				section = ""+profile+getOptionSection(i);
				keyword = getOptionTag(i);
				// Header rows like "[Options]" name sections, not keys, and are never written.
				if (keyword.charAt(0) == '[')
					continue;
				datavalue = null;
				// Flagged rows write their raw text, but text equal to the default string or empty
				// becomes null; for example screenRows set to 21 produces "21", which matches the
				// default "21", so null is passed. Unflagged rows visited because the file did not
				// load are passed null as well.
				if (getOptionForceSave(i)) {
					datavalue = getOptionValueString(keyword,false,false);
					if (datavalue != null && datavalue.equals(getOptionDefaultValueString(keyword)))
						datavalue = null;	
					if (datavalue != null && datavalue.length() == 0)
						datavalue = null;	
				}
				ini.setIniString(section,keyword,datavalue);
		  	}
		}
		// Persists once after all rows have been passed to the INIFile.
		ini.save();
	}

	public void setServerConstants(Hashtable serverConstants) {
		this.serverConstants = serverConstants;
	}

	/**
	 * Counts the tokens first, sizes the array, then repeats the same scan to fill it. Tokens keep
	 * their quotes: a "b c" 'd' (with the double and single quotes as typed) yields three tokens,
	 * the middle one still quoted. Null or blank input returns null rather than an empty array.
	 */
	public static final String[] parseQuotedStrings(String sourceString) {
		String workString;
		String workToken;
		int count;
		String[] result;
	
		count = countQuotedStrings(sourceString);
		if (count == 0) {
			return null;
		}
		workString = sourceString.trim();
		result = new String[count];
		count = 0;
		while ((workToken = parseFirstQuotedString(workString)) != null) {
			result[count] = workToken;
			count++;
			// Cutting by the token's length is valid because the token is a prefix of the already
			// trimmed string.
			workString = workString.substring(workToken.length()).trim();
		}
		return result;
	}	
	/**
	 * Same scan as parseQuotedStrings without storing tokens; null or blank input gives 0.
	 */
	public static final int countQuotedStrings(String sourceString) {
		String workString;
		String workToken;
		int count;
	
		if (sourceString == null) {
			return 0;
		}
		workString = sourceString.trim();
		if (workString.length() < 1) {
			return 0;
		}
		count = 0;
		while ((workToken = parseFirstQuotedString(workString)) != null) {
			count++;
			workString = workString.substring(workToken.length()).trim();
		}
		return count;
	}	
	/**
	 * Scans the trimmed input until whitespace outside quotes. A quote character opens a run that
	 * only the same character closes, so a single quote inside double quotes is ordinary text.
	 * Quotes stay in the token, text on either side of a quoted run joins it, and an unclosed
	 * quote runs to the end of the string.
	 */
	public static final String parseFirstQuotedString(String sourceString) {
		String workString;
		int length;
		int idx;
		char quote;
		char currChar;
		
		if (
			sourceString == null || 
			sourceString.trim().length() < 1 
		) return null;
		
		workString = sourceString.trim();
		length = workString.length();	
		quote = 0;
		for (idx=0; idx<length; idx++) {
			currChar = workString.charAt(idx);
			if (Character.isWhitespace(currChar) && quote == 0) 
				break;
			if (currChar == '\'' || currChar == '"') 
				if (quote == 0) {
					quote = currChar;
				} else if (currChar == quote) {
					quote = 0;
				}
		}
		return workString.substring(0,idx);
		
	}

	/**
	 * Removes one matching outer pair of single or double quotes; a lone quote character or
	 * mismatched ends such as "x' are returned unchanged.
	 */
	public static final String stripQuotesFromString(String sourceString) {
		if (sourceString == null)
			return null;
		else if (
			sourceString.length() >= 2 && (
			(sourceString.startsWith("'") && sourceString.endsWith("'"))
			||
			(sourceString.startsWith("\"") && sourceString.endsWith("\"")))
		)
			return sourceString.substring(1, sourceString.length() - 1);
		else
			return sourceString;
	}
	
	/**
	 * After removing the outer pair, deletes every remaining double quote and then every single
	 * quote, so a double-quoted it's becomes its.
	 */
	public static final String stripAllQuotesFromString(String sourceString) {
		String resultString;
		int position;
		String part1;
		String part2;
		
		resultString = stripQuotesFromString(sourceString);
		if (resultString == null)
			return null;
			
		position = resultString.indexOf("\"");
		while (position >= 0) {
			part1 = resultString.substring(0, position);
			part2 = resultString.substring(position + 1);
			resultString = part1 + part2;
			position = resultString.indexOf("\"");
		};
	
		position = resultString.indexOf("'");
		while (position >= 0) {
			part1 = resultString.substring(0, position);
			part2 = resultString.substring(position + 1);
			resultString = part1 + part2;
			position = resultString.indexOf("'");
		};
		
		return resultString;
	}	
	/**
	 * Built once from the four editInset options in Insets order top, left, bottom, right, which
	 * with the table defaults gives 0, 1, 0, 0; later changes to those options are not seen until
	 * reset() clears the cached object.
	 */
	public static final Insets getDefaultEditInsets() {
		if (defaultEditInsets == null) {
			defaultEditInsets = new Insets(
				getOptionValueInteger("editInsetTop"),
				getOptionValueInteger("editInsetLeft"),
				getOptionValueInteger("editInsetBottom"),
				getOptionValueInteger("editInsetRight")
			);
		}
		return defaultEditInsets;
	}

	/**
	 * Returns the same array that serves as baseFontName's pick list, so changes by callers affect
	 * both.
	 */
	public static String[] getFontList() {
		return fontList;
	}

	/**
	 * Matched with == against each row's DATATYPE cell in every conversion branch; a row whose
	 * type is none of these four matches no branch, so getters return their zero, false or null
	 * result and setters leave VALUE alone.
	 */
	static Class stringClass = String.class;
	static Class booleanClass = Boolean.class;
	static Class floatClass = Float.class;
	static Class integerClass = Integer.class;

}
