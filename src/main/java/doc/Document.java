/*
 * Holds the client-side model of a character-cell screen: a byte grid of characters, a parallel
 * long grid of attribute bits, plus cache, change and box-map grids sized by a static Dimension.
 * The display and button messages are stored in public fields. update() reads footer rows into the
 * user, database, application, mode and status strings. It then filters boxes and buttons and asks
 * the registered CharView to redraw. Most other calls are forwarded to the IOHandler given to
 * registerIOHandler, which also builds the token and resource caches. That method and
 * registerCharView must run before any method that touches io, view or those caches. Extension
 * objects created and invoked by reflection live in a 1-based handle table, and server menus are
 * regrouped into per-group submenus.
 */
package doc;

import comm.IOHandler;
import comm.TCreateObject;
import comm.TDestroyObject;
import comm.TInvokeMethod;
import comm.TMenu;
import comm.TUpdateLangId;
import comm.msg.MBox;
import comm.msg.MBtn;
import comm.msg.MButton;
import comm.msg.MDisplay;
import comm.msg.MGuiEditCmd;
import comm.msg.MMenu;
import comm.msg.MMnu;
import comm.msg.MRCBlock;
import comm.msg.MToken;
import comm.msg.MWidget;

import debug.AppxDebug;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.SwingUtilities;

import view.CharView;
import view.Display;

/**
 * Several members are static (currentDocument, siz, locked, processingClipboard), so the most
 * recently constructed Document overwrites them for every instance.
 */
public final class Document
{
    public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/doc/Document.java,v 1.1.2.17 2004/08/31 13:41:34 devuser Exp $";
    //  Application Specific Control Codes and Definitions.
    /*
     *  Important options i.e. the data portion.
     */
    public static final int OPT_BASE =        0x0100;
    /**
     * Application option codes sit in the 0x0100 range and are not contiguous; for example 0x0102,
     * 0x010D and 0x010E have no name here.
     */
    public static final int OPT_SCAN=        0x0101;
    public static final int OPT_SLCT_KEY =    0x0103;
    public static final int OPT_PREV_IMG =    0x0104;
    public static final int OPT_NXT_REC  =    0x0105;
    public static final int OPT_REDSPL   =    0x0106;
    public static final int OPT_SPLIT    =    0x0107;
    public static final int OPT_END_PARAG =   0x0108;
    public static final int OPT_ADD_MODE =    0x0109;
    public static final int OPT_DEL_MODE =    0x010A;
    public static final int OPT_INQ_MODE =    0x010B;
    public static final int OPT_CHG_MODE =    0x010C;
    public static final int OPT_SET_ATR  =    0x010F;
    public static final int OPT_DIR_PROC_1 =  0x0110;
    public static final int OPT_DIR_PROC_2 =  0x0111;
    public static final int OPT_END      =    0x0112;
    public static final int OPT_HELP_ITM =    0x0114;
    public static final int OPT_PRT_SCR =     0x0115;   //  Screen Print
    public static final int OPT_CAN      =    0x0116;
    public static final int OPT_SHOW_MSG =    0x0117;
    public static final int OPT_HELP_OPT =    0x0118;
    /**
     * 0x130 has no leading zero but is the same value as 0x0130, so it stays inside the
     * application range.
     */
    public static final int OPT_ENTER    =    0x130;    //  Force ENTER
    public static final int OPT_ACK_DEL  =    0x0131;   //  Acknowledge a delete
    public static final int OPT_SCROLL_FIRST  = 0x0140;
    public static final int OPT_SCROLL_LAST   = 0x0141;
    public static final int OPT_SCROLL_PREV   = 0x0142;
    public static final int OPT_SCROLL_NXT    = 0x0143;
    public static final int OPT_SCROLL_UP     = 0x0144;
    public static final int OPT_SCROLL_DOWN   = 0x0145;
    public static final int OPT_JOIN     =    0x0149;

    /*
     *  Graphic Function Key Ranges.
     */
    public static final int OPT_PAN_BASE =    10000;
    /**
     * OPT_PAN_TOP repeats OPT_PAN_BASE, and OPT_PAN_MAX equals the last code, OPT_FIND_PATTERN, so
     * the pan range is 10000 to 10012 inclusive.
     */
    public static final int OPT_PAN_TOP =     10000;
    public static final int OPT_PAN_BOT =     10001;
    public static final int OPT_PAN_L_MARGIN =10002;
    public static final int OPT_PAN_R_MARGIN =10003;
    public static final int OPT_PAN_UP_1      =   10004;
    public static final int OPT_PAN_UP_SCR =      10005;
    public static final int OPT_PAN_DOWN_1      =   10006;
    public static final int OPT_PAN_DOWN_SCR =    10007;
    public static final int OPT_PAN_L_1          = 10008;
    public static final int OPT_PAN_L_SCR        = 10009;
    public static final int OPT_PAN_R_1          = 10010;
    public static final int OPT_PAN_R_SCR        = 10011;
    public static final int OPT_FIND_PATTERN     = 10012;
    public static final int OPT_PAN_MAX          = 10012;
    /*
     *  Non-application specific Opts for system messages etc.
     *  These must be no lower than 20000.
     */
    public static final int OPT_SYS_BASE =    20000;
    /**
     * The first system code equals OPT_SYS_BASE, keeping the whole block at or above 20000 as the
     * comment above requires. Some values are skipped, such as 20021 to 20024 and 20034 to 20039.
     */
    public static final int OPT_TAB      =    20000; //  Special Tab
    public static final int OPT_BACK_TAB =    20001; //  Special Back Tab
    public static final int OPT_UP       =    20002; //  Up Arrow
    public static final int OPT_DOWN     =    20003; //  Down Arrow
    public static final int OPT_L        =    20004; //  Left Arrow
    public static final int OPT_R        =    20005; //  Right Arrow
    public static final int OPT_INSERT   =    20006; //  Insert Toggle
    public static final int OPT_DEL_PREV_C =  20007; //  Delete prev character
    public static final int OPT_DEL_BEG_ITM = 20008;
    public static final int OPT_DEL_END_ITM = 20009;
    public static final int OPT_MOVE_BEG_ITM= 20010;
    public static final int OPT_MOVE_END_ITM= 20011;
    public static final int OPT_REDRAW_LINE = 20012;
    public static final int OPT_REDRAW_SCR  = 20013;
    public static final int OPT_DEL_CUR_C   = 20014; //  Delete current char
    public static final int OPT_CUT         = 20015; //  Cut
    public static final int OPT_PASTE       = 20016; //  Paste
    public static final int OPT_GO_ADD   =    20017; //  Go to Add mode
    public static final int OPT_GO_INQ   =    20018; //  Go to Inquiry mode
    public static final int OPT_GO_CHG   =    20019; //  Go to Change mode
    public static final int OPT_MACRO     =   20020; //  Macro
    public static final int OPT_HOME =        20025; //  Set cursor to Home item
    public static final int OPT_NXT_LINE =    20026; //  Set cursor to next line
    public static final int OPT_COPY =        20027; //  Copy
    public static final int OPT_SELECT =      20028; //  Select
    public static final int OPT_SELECT_ALL =  20029; //  Select All
    public static final int OPT_PRINT_SETUP = 20030; //  Print Setup
    public static final int OPT_ABOUT =       20031; //  About dialog
    public static final int OPT_SESSION_PROPS = 20032; //  Session Properties
    public static final int OPT_WHATS_THIS =    20033; //  What's This mode
    public static final int OPT_ARROW_TOOL =   20040; //  Arrow/Select tool
    public static final int OPT_BUTTON_TOOL =  20041; //  Button tool
    public static final int OPT_LABEL_TOOL =   20042; //  Label tool
    public static final int OPT_PICTURE_TOOL = 20043; //  Picture tool
    public static final int OPT_BOX_TOOL =     20044; //  Box tool
    public static final int OPT_LINE_TOOL =    20045; //  Line tool
    public static final int OPT_SHOW_BOUNDS =  20060; //  Show bounds mode
    public static final int OPT_DATA_PALETTE =   20061; //  Show Image Editor data palette
    public static final int OPT_OBJECT_PROPS =   20062; //  Image Editor Object properties
    public static final int OPT_WINDOW_PROPS =   20063; //  Image Editor Window properties
    public static final int OPT_ALIGN_TOP =     20064; //  Align top
    public static final int OPT_ALIGN_BOTTOM =  20065; //  Align bottom
    public static final int OPT_ALIGN_LEFT =    20066; //  Align left
    public static final int OPT_ALIGN_RIGHT =   20067; //  Align right
    public static final int OPT_SAME_SIZE_VERT = 20068;
    public static final int OPT_SAME_SIZE_HORIZ = 20069;
    public static final int OPT_NEW_GUIDE_VERT = 20070;
    public static final int OPT_NEW_GUIDE_HORIZ = 20071;
    /*
     *  Function codes for Gui operations.
     */
    public static final int OPT_GUI_BASE =   30000;
    /**
     * GUI operation codes start at OPT_GUI_BASE; the first one shares its value.
     */
    public static final int OPT_DATE_CHOOSER = 30000;
    public static final int OPT_COLOR_CHOOSER = 30001;
    public static final int OPT_FILE_CHOOSER = 30002;
    public static final int OPT_KEY_ENTRY    = 30003;
    public static final int OPT_PACK_DISPLAY = 30004;

    /**
     * 65535 is 0xFFFF, the largest unsigned 16-bit value, above every other option range.
     */
    public static final int OPT_NULL =           65535;

    /**
     * Attribute bits for one screen cell, stored per cell in attributes. Each *_BASE is a two-bit
     * mask whose low bit is the plain flag: ED_BASE 3 is 1|2, TAB_BASE 12 is 4|8, INVIS_BASE 48 is
     * 16|32 and PSEUDO_BASE 12288 is 4096|8192.
     */
    public static final long CHR_NONE =                     0;
    public static final long CHR_ED =                       1;
    public static final long CHR_ED_BASE =                  3;
    public static final long CHR_TAB =                      4;
    public static final long CHR_TAB_BASE =                 12;
    public static final long CHR_INVIS =                    16;
    public static final long CHR_INVIS_BASE =               48;
    public static final long CHR_BRIGHT =                   64;
    /**
     * CHR_BOLD and CHR_BRIGHT share bit 64, so the two names test the same bit.
     */
    public static final long CHR_BOLD =                     64;
    public static final long CHR_REVERSE =                  128;
    public static final long CHR_ULINE =                    256;
    public static final long CHR_BLINK =                    512;
    public static final long CHR_UCS =                      1024;
    public static final long CHR_NUM =                      2048;
    public static final long CHR_PSEUDO =                   4096;
    public static final long CHR_PSEUDO_BASE =              12288;
    public static final long CHR_XPND =                     16384;
    public static final long CHR_PRT_PSEUDO =               32768;
    public static final long CHR_SCROLL =                   65536;
    public static final long CHR_SCROLL_REG =               131072;
    public static final long CHR_SCROLL_ACT =               262144;
    public static final long CHR_SCANNABLE =                524288;
    public static final long CHR_PICTURE =                  1048576;
    public static final long CHR_BORD_LINEDRAW =            2097152;
    /**
     * The border bits jump from 2^21 to 2^27; bits 22 to 26 have no name in this class.
     */
    public static final long CHR_BORD_BOX =                 134217728;
    public static final long CHR_BORD_OLINE =               268435456;
    public static final long CHR_BORD_ULINE =               536870912;
    public static final long CHR_BORD_OBS =                 1073741824;
    /**
     * 2^31 exceeds the int range, so this literal needs the L suffix to stay a positive long.
     */
    public static final long CHR_BORD_AROUND =              2147483648L;

    /**
     * Four-bit colour fields: 1030792151040 is 0xF000000000 (bits 36 to 39), and the background
     * mask 64424509440 is 0xF00000000 (bits 32 to 35).
     */
    public static final long CHR_COLOR_FG =                    1030792151040L;
    public static final long CHR_COLOR_BG =                    64424509440L;

    /**
     * A single flag at bit 59; CHR_NULL_OK_NO is the flag cleared and CHR_NULL_OK_YES the flag
     * set.
     */
    public static final long CHR_NULL_OK =                     0x0800000000000000L;
    public static final long CHR_NULL_OK_NO =                  0L;
    public static final long CHR_NULL_OK_YES =                 0x0800000000000000L;

    /* Element types, kept in the top four bits of the attribute. */
    public static final long CHR_ELEM_DEFINED =            0xF000000000000000L;
    public static final long CHR_ELEM_NONE =               0L;
    public static final long CHR_ELEM_ALP_CONT =           0x1000000000000000L;
    public static final long CHR_ELEM_ALP_NCON =           0x2000000000000000L;
    public static final long CHR_ELEM_ALP_JDAT =           0x3000000000000000L;
    public static final long CHR_ELEM_ALP_GDAT =           0x4000000000000000L;
    public static final long CHR_ELEM_BIN =                0x5000000000000000L;
    public static final long CHR_ELEM_BIN_JDAT =           0x6000000000000000L;
    public static final long CHR_ELEM_BIN_GDAT =           0x7000000000000000L;
    public static final long CHR_ELEM_PD_FIXED =          -0x8000000000000000L;
    public static final long CHR_ELEM_PD_JDATE =          -0x7000000000000000L;
    public static final long CHR_ELEM_PD_GDATE =          -0x6000000000000000L;
    public static final long CHR_ELEM_LOG =               -0x5000000000000000L;
    public static final long CHR_ELEM_PD_VAR =            -0x4000000000000000L;
    public static final long CHR_ELEM_ALP_SUBS =          -0x3000000000000000L;
    public static final long CHR_ELEM_ALP_COMP =          -0x2000000000000000L;
    public static final long CHR_ELEM_UNV_DATE =          -0x1000000000000000L;



    /**
     * Short aliases for the two-bit base masks above.
     */
    public static final long TABABLE  = CHR_TAB_BASE;
    public static final long EDITABLE = CHR_ED_BASE;
    public static final long PSEUDO   = CHR_PSEUDO_BASE;
    public static final long INVISABLE= CHR_INVIS_BASE;

    /**
     * Line styles combine the line-draw bit with other cell bits. A raised line adds the bright
     * bit, an etched line adds reverse, a bevel adds the expand bit, and a soft bevel adds both
     * reverse and expand.
     */
    public static final long CHR_LINE_LOWERED =  CHR_BORD_LINEDRAW;
    public static final long CHR_LINE_RAISED  = CHR_BRIGHT | CHR_BORD_LINEDRAW;

    public static final long CHR_LINE_TYPE_LINE = CHR_BORD_LINEDRAW;
    public static final long CHR_LINE_TYPE_ETCH = CHR_BORD_LINEDRAW | CHR_REVERSE;
    public static final long CHR_LINE_TYPE_BEVEL = CHR_BORD_LINEDRAW | CHR_XPND;
    public static final long CHR_LINE_TYPE_SOFTBEVEL = CHR_REVERSE | CHR_LINE_TYPE_BEVEL;

    /*
     * Border styles.
     */
    public static final int BORDER_STYLE_NONE                    = 5;
    /**
     * Border style codes step by 10 from 10 to 90, with the none style at 5. BORDER_STYLE_MAX
     * equals the last style, the image-editor one.
     */
    public static final int BORDER_STYLE_SIMPLE_LINE             = 10;
    public static final int BORDER_STYLE_SIMPLE_LINE_WIDER       = 20;
    public static final int BORDER_STYLE_ETCHED_SUNKEN           = 30;
    public static final int BORDER_STYLE_ETCHED_RAISED           = 40;
    public static final int BORDER_STYLE_BEVEL_SUNKEN            = 50;
    public static final int BORDER_STYLE_BEVEL_RAISED            = 60;
    public static final int BORDER_STYLE_SOFT_BEVEL_SUNKEN       = 70;
    public static final int BORDER_STYLE_SOFT_BEVEL_RAISED       = 80;
    public static final int BORDER_STYLE_IMAGE_EDITOR            = 90;

    public static final int BORDER_STYLE_MAX                     = 90;

    /**
     * Clipboard content kinds: 0 when the kind is not known, 1 for text.
     */
    public static final int CLIPTYPE_UNKNOWN = 0;
    public static final int CLIPTYPE_TEXT = 1;

    /**
     * Process type codes; -1 stands for no process type.
     */
    public static final int PROCESS_TYPE_NULL =           -1;
    public static final int PROCESS_TYPE_MENU =            1;
    public static final int PROCESS_TYPE_INPUT =           2;
    public static final int PROCESS_TYPE_OUTPUT =          3;
    public static final int PROCESS_TYPE_ACTION =          4;
    public static final int PROCESS_TYPE_QUERY =           5;
    public static final int PROCESS_TYPE_SUBROUTINE =      6;
    public static final int PROCESS_TYPE_UPDATE =          7;
    public static final int PROCESS_TYPE_JOB =             8;
    public static final int PROCESS_TYPE_INQUIRY =         9;
    public static final int PROCESS_TYPE_STATUS =         10;
    public static final int PROCESS_TYPE_DISPOSITION =    11;
    public static final int PROCESS_TYPE_FILE =           12;

    /**
     * Frame class codes run from 0 to 14 with 12 unassigned, and -1 stands for no frame class.
     */
    public static final int FRAME_CLASS_NULL =                        -1;
    public static final int FRAME_CLASS_RECORD =                       0;
    public static final int FRAME_CLASS_RANGE_BEGIN =                  1;
    public static final int FRAME_CLASS_RANGE_END =                    2;
    public static final int FRAME_CLASS_PAGE_BEGIN =                   3;
    public static final int FRAME_CLASS_PAGE_END =                     4;
    public static final int FRAME_CLASS_REPORT_BEGIN =                 5;
    public static final int FRAME_CLASS_REPORT_END =                   6;
    public static final int FRAME_CLASS_SORT =                         7;
    public static final int FRAME_CLASS_SELECT_DISPLAY =               8;
    public static final int FRAME_CLASS_SELECT_HIDE =                  9;
    public static final int FRAME_CLASS_GENERATED_PAGE_HEADING =      10;
    public static final int FRAME_CLASS_GENERATED_COLUMN_HEADING =    11;
    public static final int FRAME_CLASS_GENERATED_REPORT_HEADING =    13;
    public static final int FRAME_CLASS_KEY_ENTRY =                   14;
    /**
     * Set by localInit and read by setLocked to choose the status indicator from the current mode
     * text.
     */
    private static Document currentDocument;

    /**
     * Given a default value only by the two-argument constructor; Document() leaves it null until
     * updateLangId is called.
     */
    public TUpdateLangId langId;
    public String userId;
    public String dataBase;
    public String applId;
    public String currMode;
    public String statusMessage;
    /**
     * Indexed [row][column]. localInit fills it with spaces, while cache, Schanges, boxmap and
     * attributes start at zero.
     */
    public byte[][] screen;
    public byte[][] cache;
    public byte[][] Schanges;
    public byte[][] boxmap;
    public long[][] attributes;
    /**
     * Static, so localInit in any instance resizes it for all. width is columns and height is
     * rows, footer rows included.
     */
    public static Dimension siz;
    /**
     * The current display message. This class reads and writes its cursor, boxBlock, mode,
     * timeout, status and option, so it must be set before update, event or the cursor methods
     * run.
     */
    public MDisplay display;
    public MButton button;
    public boolean finish = false;
    public Hashtable keymap;         //  Document Key Map
    /**
     * Shared by all documents; changed only through setLocked so that the status indicator stays
     * in step.
     */
    private static boolean locked = false;
    /**
     * Slot i holds the extension object with handle i + 1. A null slot is a freed handle that
     * cacheUserObject can reuse.
     */
    public Vector userObjects = new Vector();
    /**
     * A constant object that other code can synchronize on; this class never locks on it.
     */
    public static final Object syncLock = "syncLock";
    private IOHandler io;
    private CharView view;
    private Thread serverLoop;
    private String procId;
    private Vector fields = new Vector();
    /**
     * Footer column offsets found by calcFooterPointer; 0 means not yet found, and currModeP == 0
     * triggers the search in update.
     */
    private int userIdP = 0;
    private int dataBaseP = 0;
    private int applIdP = 0;
    private int currModeP = 0;
    /**
     * Set by setUserObjectHasFocus; the fireObjectEvent methods report only while it is non-null,
     * then clear it.
     */
    private AppxExtension objectWithFocus;
    private Vector boxList = new Vector();
    private Vector btnList = new Vector();
    private Vector menuList = new Vector();
    /**
     * Keyed by Integer menu type, holding the last menu of each type received without the reuse
     * flag, so that addMenu can replay it.
     */
    private Hashtable menuListSave = new Hashtable();
    private TokenCache tokenCache;
    private ResourceCache resourceCache;
    /**
     * Feature bits that checkForFeature reports as present without asking the server.
     */
    private int forceFeatureMask = 0;
    /**
     * Global indicator of whether clipboard processing is in progress.
     */
    private static boolean processingClipboard = false;
    /**
     * Written on the Swing event thread by invokeLocalMethod and read after invokeAndWait returns,
     * which waits for that write.
     */
    Object return_data;

    /**
     * Sets the static lock flag and, only when the flag actually changes and a CharView exists,
     * updates the status state. Locking gives state 2. Unlocking gives 1 if the current mode
     * contains '*' past its first character, otherwise 0. For example, mode "EM*" has '*' at index
     * 2, so the state is 1. The flag is stored even when no view exists.
     */
    public static final void setLocked(boolean state)
    {
        if(Globals.getOptionValueBoolean("showTypeaheadLog"))
            AppxDebug.log("Document.setLocked() new value=" + state);
        if(CharView.view != null && locked != state)
        {
            if(state)
                CharView.view.setStatusState(2);
            else
            {
                if(currentDocument != null
                            && currentDocument.currMode != null
                            && currentDocument.currMode.indexOf('*') > 0)
                    CharView.view.setStatusState(1);
                else
                    CharView.view.setStatusState(0);
            }
        }
        locked = state;
    }

    public static final boolean isLocked()
    {
        return locked;
    }

    /**
     * Replaces the field list of the form.
     *
     * @param fldList
     *            A Vector containing all the fields.
     */
    public void addField(Vector fldList)
    {
        fields = fldList;
    }

    /**
     * Adds bits to the forced set; bits already set stay set.
     */
    public void addForceFeature(int featureMask)
    {
        forceFeatureMask |= featureMask;
    }

    /**
     * Like the other one-line forwarders below, this needs registerIOHandler to have run first,
     * because io is null until then.
     */
    public void addImageItem(String ap, String fld, int r, int c)
    {
        io.addImageItem(ap, fld, r, c);
    }

    public void addLongData(int row, int col, byte[] value)
    {
        io.addLongData(row, col, value);
    }

    public void addLongData(int row, int col, String value)
    {
        io.addLongData(row, col, value);
    }

    /**
     * Splits a server menu into top-level entries and one submenu per group name, then appends the
     * results to menuList. A menu marked for reuse is swapped for the saved menu of the same type,
     * and it is dropped if none is saved. Any other menu replaces the saved one. All rewriting
     * below acts on the object returned by duplicate().
     */
    public void addMenu(TMenu menu)
    {
        if (menu == null)
            return;
        Integer menuType = new Integer(menu.getMenuType());
        if (menu.getMenuUse()) {
            menu = (TMenu) menuListSave.get(menuType);
            if (menu == null)
                return;
        } else {
            menuListSave.remove(menuType);
            menuListSave.put(menuType, menu);
        }
        TMenu workMenu = menu.duplicate();
        // With this option, labels and group names gain a "command:" prefix so that items can be
        // matched to submenus by command number.
        if (Globals.getOptionValueBoolean("newPulldownMenus")) {
            adjustMenuLabelsAndGroupNames(workMenu);
        }
        /* Build one submenu per group name. */
        Hashtable newMenus = new Hashtable();
        Enumeration menuItems = workMenu.getMenuItems();
        // First pass: for each item with a group name, find or create a submenu keyed by the
        // lowercased, trimmed group name, then point the item's parent at it. A new submenu takes
        // the source menu's command if it has one, otherwise "0" followed by the item's command.
        // For example, item command 7 gives "07".
        while (menuItems != null && menuItems.hasMoreElements()) {
            MMnu mnu = (MMnu) menuItems.nextElement();
            if (mnu != null
                && mnu.widgetData != null
                && mnu.widgetData.wGroupName != null) {
                TMenu newMenu =
                    (TMenu) newMenus.get(
                        mnu.widgetData.wGroupName.toLowerCase().trim());
                if (newMenu == null) {
                    newMenu = new TMenu();
                    newMenu.menu = new MMenu();
                    newMenu.menu.mnuBlock = new Vector();
                    newMenu.menu.menuLabel = mnu.widgetData.wGroupName;
                    newMenus.put(
                        mnu.widgetData.wGroupName.toLowerCase().trim(),
                        newMenu);
                    if (menu.menu.getMenuCommand() == null)
                        newMenu.menu.setMenuCommand(
                            "0" + mnu.widgetData.wCommand);
                    else
                        newMenu.menu.setMenuCommand(menu.menu.getMenuCommand());
                }
                mnu.parent = newMenu;
            }
        }
        menuItems = workMenu.getMenuItems();
        // Second pass: an item whose lowercased label equals a submenu key is the item that
        // defines that submenu, and both are linked. A null label is looked up under the empty
        // key. Each item with a parent is appended to that submenu's block.
        while (menuItems != null && menuItems.hasMoreElements()) {
            MMnu mnu = (MMnu) menuItems.nextElement();
            TMenu m;
            if (mnu.widgetData.wLabel == null)
                m = (TMenu) newMenus.get("");
            else
                m =
                    (TMenu) newMenus.get(
                        mnu.widgetData.wLabel.toLowerCase().trim());
            if (m != null) {
                m.tmenuMnu = mnu;
                mnu.definesTMenu = m;
            }
            if (mnu != null && mnu.parent != null && mnu.parent.menu != null)
                mnu.parent.menu.mnuBlock.addElement(mnu);

            // Strips the "command:" prefix added earlier, but only when the colon is within the
            // first six characters. For example, "12:File" has its colon at 2 and becomes "File".
            // Submenu keys and menuLabel were already taken from the prefixed text.
            if (Globals.getOptionValueBoolean("newPulldownMenus")) {
                if (mnu.widgetData != null
                    && mnu.widgetData.wLabel != null
                    && mnu.widgetData.wLabel.indexOf(':') >= 0) {
                    int offset = mnu.widgetData.wLabel.indexOf(':');
                    if (offset < 6)
                        mnu.widgetData.wLabel =
                            mnu.widgetData.wLabel.substring(offset + 1);
                }
                if (mnu.widgetData != null
                    && mnu.widgetData.wGroupName != null
                    && mnu.widgetData.wGroupName.indexOf(':') >= 0) {
                    int offset = mnu.widgetData.wGroupName.indexOf(':');
                    if (offset < 6)
                        mnu.widgetData.wGroupName =
                            mnu.widgetData.wGroupName.substring(offset + 1);
                }
            }
        }
        // Third pass: removes from the top-level menu every item that defines a submenu and every
        // item placed in one, leaving only ungrouped items.
        Enumeration newMenuList = newMenus.elements();
        while (newMenuList != null && newMenuList.hasMoreElements()) {
            TMenu newMenuElement = (TMenu) newMenuList.nextElement();
            if (newMenuElement.tmenuMnu != null)
                workMenu.menu.mnuBlock.removeElement(newMenuElement.tmenuMnu);
            menuItems = newMenuElement.getMenuItems();
            while (menuItems != null && menuItems.hasMoreElements()) {
                MMnu mnu = (MMnu) menuItems.nextElement();
                if (mnu != null)
                    workMenu.menu.mnuBlock.removeElement(mnu);
            }
        }
        // The top-level menu is listed only if some ungrouped item remains.
        if (workMenu.menu.mnuBlock.size() > 0)
            menuList.addElement(workMenu);
        // Collects only submenus whose command parses as an integer; a submenu with a non-numeric
        // command is never added to menuList.
        newMenuList = newMenus.elements();
        Object[] m = new Object[newMenus.size()];
        int off = 0;
        while (newMenuList != null && newMenuList.hasMoreElements()) {
            TMenu tm = (TMenu) newMenuList.nextElement();
            try {
                Integer.parseInt(tm.getMenuCommand());
                m[off++] = tm;
            } catch (Exception e) {
            }
        }
        // Sorts entries 0 to off-1 by numeric command, so "05" (5) comes before "020" (20). The
        // comparator returns 0 if parsing fails.
        Sorter.sort(m, 0, off - 1, true, new Sorter.Comparer() {
            public int compare(Object a, Object b) {
                try {
                    return Integer.parseInt(((TMenu)a).getMenuCommand())
                                        - Integer.parseInt(((TMenu)b).getMenuCommand());
                } catch(Exception e) {}

                return 0;
            }
        });
        for (int i = 0; i < off; i++)
            menuList.addElement(m[i]);
    }


    /**
     * Prefixes item labels and group names with a command number so that addMenu can pair each
     * grouped item with the submenu-defining item before it. Group names are matched exactly here,
     * without the lowercasing addMenu applies.
     */
    private void adjustMenuLabelsAndGroupNames(TMenu workMenu)
    {
        Hashtable workNames = new Hashtable();
        Enumeration menuItems = workMenu.getMenuItems();
        // First pass: creates an empty command list for each distinct group name.
        while (menuItems != null && menuItems.hasMoreElements()) {
            MMnu mnu = (MMnu) menuItems.nextElement();
            if (mnu != null
                && mnu.widgetData != null
                && mnu.widgetData.wGroupName != null) {
				
                String workMenuName = mnu.widgetData.wGroupName;
                workMenuName.intern();
                Integer workCommand = new Integer(mnu.widgetData.wCommand);
                LinkedList workList =
                    (LinkedList) workNames.get(workMenuName);
                if (workList == null) {
                    workList = new LinkedList();
                    workNames.put(workMenuName, workList);
                }
            }
        }
        /*
         * Adjust the menu labels to reflect the commands under
          * the group name.
         */
        menuItems = workMenu.getMenuItems();
        // Second pass: an item whose label equals a group name adds its command to that group's
        // list, kept ascending without duplicates, and its label becomes "command:label". For
        // example, labels "File" with commands 5 and then 3 build [5] and then [3, 5], giving
        // "5:File" and "3:File".
        while (menuItems != null && menuItems.hasMoreElements()) {
            MMnu mnu = (MMnu) menuItems.nextElement();
            if (mnu != null
                && mnu.widgetData != null
                && mnu.widgetData.wLabel != null) {
				
                String workMenuName = mnu.widgetData.wLabel;
                workMenuName.intern();
                Integer workCommand = new Integer(mnu.widgetData.wCommand);
                LinkedList workList =
                    (LinkedList) workNames.get(workMenuName);
                if (workList != null) {
                    int indexMax = workList.size();
                    int indexCur = 0;
                    int indexFnd = -1;
                    while (indexCur < indexMax && indexFnd < 0) {
                        Integer workInt = (Integer) workList.get(indexCur);
                        if (workInt.intValue() == workCommand.intValue())
                            indexFnd = indexCur;
                        else if (
                            workInt.intValue() > workCommand.intValue()) {
                            workList.add(indexCur, workCommand);
                            indexFnd = indexCur;
                        } else
                            indexCur++;
                    }
                    if (indexFnd < 0) {
                        workList.add(workCommand);
                        indexFnd = indexMax;
                    }
                    mnu.widgetData.wLabel =
                        "" + workCommand + ":" + workMenuName;
                    workCommand = null;
                }
            }
        }
        /*
         * Adjust the submenu group names to reflect the commands under
          * the group name.
         */
        menuItems = workMenu.getMenuItems();
        // Third pass: each grouped item takes the largest list entry not above its own command, or
        // the first entry if all are larger. With list [3, 5], command 4 gives "3:File", command 9
        // gives "5:File" and command 1 gives "3:File". A group with an empty list keeps its
        // unprefixed name.
        while (menuItems != null && menuItems.hasMoreElements()) {
            MMnu mnu = (MMnu) menuItems.nextElement();
            if (mnu != null
                && mnu.widgetData != null
                && mnu.widgetData.wGroupName != null) {
				
                String workMenuName = mnu.widgetData.wGroupName;
                workMenuName.intern();
                Integer workCommand = new Integer(mnu.widgetData.wCommand);
                LinkedList workList =
                    (LinkedList) workNames.get(workMenuName);
                if (workList != null) {
                    int indexMax = workList.size();
                    int indexCur = 0;
                    int indexFnd = -1;
                    while (indexCur < indexMax) {
                        Integer workInt = (Integer) workList.get(indexCur);
                        if (workInt.intValue() <= workCommand.intValue()) {
                            indexFnd = indexCur;
                        }
                        indexCur++;
                    }
                    if (indexFnd < 0 && workList.size() > 0) {
                        indexFnd = 0;
                    }
                    if (indexFnd >= 0) {
                        Integer workInt = (Integer) workList.get(indexFnd);
                        mnu.widgetData.wGroupName =
                            ""
                                + workInt.intValue()
                                + ":"
                                + workMenuName;
                    }
                }
            }
        }

    }


    /**
     * Puts the object into the first null slot, or appends it if there is none, and returns the
     * 1-based handle. For example, with [A, null, C] the object fills slot 1 and gets handle 2.
     * Handle 0 is never returned.
     */
    private int cacheUserObject(Object obj)
    {
        int index = -1;
        Object tmpObj;
        for(int i = 0; i < userObjects.size(); i++)
        {
            tmpObj = userObjects.elementAt(i);
            if(tmpObj == null)
            {
                index = i + 1;
                userObjects.setElementAt(obj, i);
                break;
            }
        }
        if(index == -1)
        {
            userObjects.addElement(obj);
            index = userObjects.size();
        }
        return index;
    }

    /**
     * Scans row height-3 for colons. The first three set the database, application and user
     * columns to two past each colon, and a pointer already non-zero is left alone. The mode
     * column is fixed at width-9, for example 71 for 80 columns, which makes currModeP non-zero
     * and stops update from calling this again.
     */
    private void calcFooterPointer()
    {
        for(int c = 0; c < siz.width; c++)
        {
            if(screen[siz.height - 3][c] == ':')
            {
                if(dataBaseP == 0)
                    dataBaseP = c + 2;
                else if(applIdP == 0)
                    applIdP = c + 2;
                else if(userIdP == 0)
                    userIdP = c + 2;
            }
        }
        currModeP = siz.width - 9;
    }

    /**
     * Forced bits answer first, but only when every requested bit is forced. With no IOHandler,
     * the request succeeds only if it has none of the bits cleared in 0x0FFFFFFB, which are value
     * 4 and the top four bits. For example, a mask of 4 gives false, and a mask of 0 always gives
     * true. Once connected, the IOHandler decides.
     */
    public boolean checkForFeature(int featureMask)
    {
        if((featureMask & forceFeatureMask) == featureMask)
            return true;
        if(io == null)
        {  //  Not connected yet
            if((featureMask & 0x0FFFFFFB) == featureMask)
                return true;
            else
                return false;
        }
        else
            return io.checkForFeature(featureMask);
    }

    /**
     * Builds an extension object named by the server message and stores it under a new handle. The
     * class is loaded without initialization and must be a subtype of AppxExtension. The
     * constructor must match the argument classes exactly, since getConstructor does not widen
     * types. Error 3 means the class is missing or unsuitable, and error 4 means no matching
     * constructor or a failed construction.
     */
    public void createLocalObject(TCreateObject obj)
    {
        int argCount = obj.getArgCount();
        Class args_class[] = new Class[argCount];
        Object args[] = new Object[argCount];
        for(int i = 0; i < argCount; i++)
        {
            args_class[i] = obj.getClass(i);
            args[i] = obj.getArgument(i);
        }
        try
        {
            String className = obj.getClassName();
            Class objectDefinition =
                Class.forName(className, false, Document.class.getClassLoader());
            if(!AppxExtension.class.isAssignableFrom(objectDefinition))
            {
                obj.setReturnError(3);
                System.out.println("Not an AppxExtension: " + className);
                return;
            }
            Constructor argsConstructor =
                objectDefinition.getConstructor(args_class);
            Object object = createObject(argsConstructor, args);
            if(object == null)
            {
                obj.setReturnError(4);
                return;
            }
            // The handle is set only after construction succeeds, so a failed attempt never takes
            // a slot.
            int handle = cacheUserObject(object);
            obj.setReturnHandle(handle);
            ((AppxExtension) object).setHandle(handle);
            ((AppxExtension) object).setDocument(this);
        }
        catch(ClassNotFoundException e)
        {
            obj.setReturnError(3);
            System.out.println(e);
        }
        catch(NoSuchMethodException e)
        {
            obj.setReturnError(4);
            System.out.println(e);
        }
    }

    /**
     * Returns null instead of throwing when newInstance fails for any of the four caught reasons.
     * An exception thrown by the constructor itself arrives wrapped in InvocationTargetException.
     */
    public static Object createObject(final Constructor constructor, final Object[] arguments)
    {
        Object object = null;
        try
        {
            object = constructor.newInstance(arguments);
        }
        catch(InstantiationException e)
        {
            System.out.println(e);
        }
        catch(IllegalAccessException e)
        {
            System.out.println(e);
        }
        catch(IllegalArgumentException e)
        {
            System.out.println(e);
        }
        catch(InvocationTargetException e)
        {
            System.out.println(e);
        }
        return object;
    }

    /**
     * A field counts as set only when every bit of the mask is present. The three-letter
     * descriptions plus a space match the four-space blank, so output columns stay aligned.
     */
    private static String decodeBit(long bits, long bitMask, String desc)
    {
        if((bits & bitMask) == bitMask)
            return desc + " ";
        else
            return "    ";
    }

    /**
     * Debug text for the scroll and border bits only: nine fields of four characters, 36 in all.
     */
    public static String decodeChrBitsBoxes(long bits)
    {
        String result = "";
        result += decodeBit(bits, CHR_SCROLL, "SCR");
        result += decodeBit(bits, CHR_SCROLL_REG, "REG");
        result += decodeBit(bits, CHR_SCROLL_ACT, "ACT");
        result += decodeBit(bits, CHR_BORD_LINEDRAW, "DRW");
        result += decodeBit(bits, CHR_BORD_BOX, "BOX");
        result += decodeBit(bits, CHR_BORD_OLINE, "BOL");
        result += decodeBit(bits, CHR_BORD_ULINE, "BUL");
        result += decodeBit(bits, CHR_BORD_OBS, "OBS");
        result += decodeBit(bits, CHR_BORD_AROUND, "ARN");
        return result;
    }

    /**
     * Debug text for the attribute bits, 28 fields of four characters. The literals 2, 8, 32 and
     * 8192 are the upper bits of the two-bit bases. EDF prints only when all four element-type
     * bits are set, because decodeBit needs the whole mask.
     */
    public static String decodeChrBitsFull(long bits)
    {
        String result = "";
        result += decodeBit(bits, 2, "E_B");
        result += decodeBit(bits, CHR_TAB, "TAB");
        result += decodeBit(bits, 8, "T_B");
        result += decodeBit(bits, CHR_INVIS, "INV");
        result += decodeBit(bits, 32, "I_B");
        result += decodeBit(bits, CHR_BOLD, "BLD");
        result += decodeBit(bits, CHR_REVERSE, "REV");
        result += decodeBit(bits, CHR_ULINE, "ULN");
        result += decodeBit(bits, CHR_BLINK, "BLN");
        result += decodeBit(bits, CHR_UCS, "UCS");
        result += decodeBit(bits, CHR_NUM, "NUM");
        result += decodeBit(bits, CHR_PSEUDO, "PSB");
        result += decodeBit(bits, 8192, "P_B");
        result += decodeBit(bits, CHR_XPND, "XPN");
        result += decodeBit(bits, CHR_PRT_PSEUDO, "PRT");
        result += decodeBit(bits, CHR_SCROLL, "SCR");
        result += decodeBit(bits, CHR_SCROLL_REG, "REG");
        result += decodeBit(bits, CHR_SCROLL_ACT, "ACT");
        result += decodeBit(bits, CHR_SCANNABLE, "SCN");
        result += decodeBit(bits, CHR_PICTURE, "PIC");
        result += decodeBit(bits, CHR_BORD_LINEDRAW, "DRW");
        result += decodeBit(bits, CHR_BORD_BOX, "BOX");
        result += decodeBit(bits, CHR_BORD_OLINE, "BOL");
        result += decodeBit(bits, CHR_BORD_ULINE, "BUL");
        result += decodeBit(bits, CHR_BORD_OBS, "OBS");
        result += decodeBit(bits, CHR_BORD_AROUND, "ARN");
        result += decodeBit(bits, CHR_NULL_OK, "NOK");
        result += decodeBit(bits, CHR_ELEM_DEFINED, "EDF");
        return result;
    }


    public void deferEdit(int row, int col, int height, int width, int op)
    {
        io.deferEdit(row, col, height, width, op);
    }

    /**
     * Clears only the given bits from the forced set, leaving the rest.
     */
    public void delForceFeature(int featureMask)
    {
        forceFeatureMask &= ~featureMask;
    }

    /**
     * The handle must name a live object. The object's cleanup runs before its slot is nulled, so
     * the handle can then be reused by cacheUserObject.
     */
    public void destroyLocalObject(TDestroyObject obj)
    {
        Object object = getUserObject(obj.getHandle());
        ((AppxExtension) object).cleanup();
        uncacheUserObject(obj.getHandle());
        object = null;
    }

    /**
     * Marks the display as answered with the given option (status 1) before sending it. The
     * no-argument form sends the display unchanged.
     */
    public void event(short opt)
    {
        display.status = 1;
        display.option = opt;
        io.sendShow();
    }

    public void event()
    {
        io.sendShow();
    }
    /*
     * Removes duplicate box references and collects the buttons
      * belonging to the remaining boxes.
     */
    private void filterBoxes()
    {
        // Button box ids are synced to existing boxes first, so the matching below compares
        // against current ids.
        MBox last = null;
        syncButtonsToBoxes();
        Enumeration boxEnum = display.boxBlock.elements();
        boxList.removeAllElements();
        btnList.removeAllElements();
        // Walks boxBlock from its end. A box with the same begin and end as the last kept box is
        // dropped, and that kept box's image-editor-frame type is cleared. Only adjacent boxes are
        // compared. Insertion at index 0 restores list order, so [A, B, B2], where B2 has B's
        // bounds, becomes [A, B2].
        for (int i = display.boxBlock.size(); i > 0; i--) {
            MBox box = (MBox) display.boxBlock.elementAt(i - 1);
            if (last != null
                && box.begin.equals(last.begin)
                && box.end.equals(last.end)) {
                if (last.widgetData.wWidgetType != null
                    && last.widgetData.wWidgetType.intValue() == MWidget.WIDGET_TYPE_IMG_EDITOR_FRAME) {
                    last.widgetData.wWidgetType = null;
                }
            } else {
                last = box;
                boxList.insertElementAt(box, 0);
                // Any kept image-editor frame sets mode bit 0x10, the same bit update sets from
                // the top-left cell.
                if (box.widgetData != null
                    && box.widgetData.wWidgetType != null
                    && box.widgetData.wWidgetType.intValue() == MWidget.WIDGET_TYPE_IMG_EDITOR_FRAME)
                    display.mode |= 0x10;
                // Find All Buttons that belong with this Box...
                if (button != null) {
                    // Collects the buttons of each kept box that have widget data; btnList is
                    // ordered from the last kept box to the first.
                    if (button.btnBlock != null) {
                        Enumeration buttons = button.btnBlock.elements();
                        while (buttons.hasMoreElements()) {
                            MBtn btn = (MBtn) buttons.nextElement();
                            if (btn.box == box.boxId && btn.widgetData != null)
                                btnList.addElement(btn);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports only while some object has focus, yet sends the given handle and code rather than
     * the focused object's, then clears the focus.
     */
    public void fireObjectEvent(int handle, int return_code)
    {
        if(objectWithFocus != null)
        {
            io.fireObjectEvent(handle, return_code);
            objectWithFocus = null;
        }
    }

    public void fireObjectEvent()
    {
        if(objectWithFocus != null)
        {
            // Sends the focused object's own handle and its selected index.
            io.fireObjectEvent(objectWithFocus.getHandle(), objectWithFocus.getSelectedIndex());
            objectWithFocus = null;
        }
    }

    public void flushMemoryCache()
    {
        // Does nothing before registerIOHandler has created the cache.
        if(resourceCache != null) {
            resourceCache.flushMemoryCache();
        }
    }

    public void formatDate(int row, int col, byte[] rawDate)
    {
        io.formatDate(row, col, rawDate);
    }

    public void getAppList()
    {
        io.getAppList();
    }

    /**
     * Clamps the row and both columns into the grid and swaps a reversed range, then returns a
     * copy of the inclusive span. With 80 columns, begin 90 and end -3 become 79 and 0, are
     * swapped, and yield all 80 cells. The result always has at least one element.
     */
    public long[] getAttributes(int l, int begin, int end)
    {
        if(l < 0)
            l = 0;
        if(l >= siz.height)
            l = siz.height - 1;
        if(begin < 0)
            begin = 0;
        if(begin >= siz.width)
            begin = siz.width - 1;
        if(end < 0)
            end = 0;
        if(end >= siz.width)
            end = siz.width - 1;
        if(end < begin)
        {
            int tmp = end;
            end = begin;
            begin = tmp;
        }
        long tmp[] = new long[end - begin + 1];
        System.arraycopy(attributes[l], begin, tmp, 0, end - begin + 1);
        return tmp;
    }

    public long[] getAttributes(int l, int begin)
    {
        return getAttributes(l, begin, siz.width - 1);
    }

    /**
     * Returns the live row array with no clamping, so writes to it change the document.
     */
    public long[] getAttributes(int l)
    {
        return attributes[l];
    }

    /**
     * Searches the unfiltered boxBlock from the end and returns the begin column of the last box
     * with that id. A missing id returns 0, which is also a valid column, and is logged to stderr.
     */
    public int getBoxCol(int idx)
    {
        for (int i = display.boxBlock.size(); i > 0; i--) {
            MBox box = (MBox) display.boxBlock.elementAt(i - 1);
            if (box.boxId == idx) {
                return box.begin.column;
            }
        }
        System.err.println("Document.getBoxCol(" + idx + ") Box Not Found in List");
        return 0;
    }

    /**
     * Reflects the boxes kept by the last filterBoxes call, which update makes.
     */
    public Enumeration getBoxes()
    {
        return boxList.elements();
    }

    public int getBoxRow(int idx)
    {
        for (int i = display.boxBlock.size(); i > 0; i--) {
            MBox box = (MBox) display.boxBlock.elementAt(i - 1);
            if (box.boxId == idx) {
                return box.begin.row;
            }
        }
        System.err.println("Document.getBoxRow(" + idx + ") Box Not Found in List");
        return 0;
    }

    /**
     * Reflects the buttons collected by the last filterBoxes call.
     */
    public Enumeration getButtons()
    {
        return btnList.elements();

    }

    public MRCBlock getCursorPos()
    {
        return display.cursor;
    }

    public void getFieldList(String app, String file)
    {
        io.getFieldList(app, file);
    }

    public Vector getFields()
    {
        return fields;
    }

    public void getFileList(String app)
    {
        io.getFileList(app);
    }

    public void getFileList()
    {
        io.getAppList();
    }

    /**
     * Needs both registerIOHandler and registerCharView, since the view is passed to the cache.
     */
    public Image getImageResource(String rawKey, float scaleWidth, float scaleHeight, char scaleType)
    {
        return resourceCache.getImageResource(view, rawKey, scaleWidth, scaleHeight, scaleType);
    }

    public IOHandler getIOHandler()
    {
        return io;
    }

    /**
     * Returns the live row, unlike the ranged form, which clamps and copies.
     */
    public byte[] getLine(int l)
    {
        return screen[l];
    }

    public byte[] getLine(int l, int begin)
    {
        return getLine(l, begin, siz.width - 1);
    }

    /**
     * Same clamping, swapping and inclusive copy as getAttributes, applied to the character grid.
     */
    public byte[] getLine(int l, int begin, int end)
    {
        if(l < 0)
            l = 0;
        if(l >= siz.height)
            l = siz.height - 1;
        if(begin < 0)
            begin = 0;
        if(begin >= siz.width)
            begin = siz.width - 1;
        if(end < 0)
            end = 0;
        if(end >= siz.width)
            end = siz.width - 1;
        if(end < begin)
        {
            int tmp = end;
            end = begin;
            begin = tmp;
        }
        byte tmp[] = new byte[end - begin + 1];
        System.arraycopy(screen[l], begin, tmp, 0, end - begin + 1);
        return tmp;
    }

    public Enumeration getMenus()
    {
        return menuList.elements();
    }

    public byte getMode()
    {
        return display.mode;
    }

    public String getProcId()
    {
        return procId;
    }

    public String getResource(String rawKey)
    {
        return resourceCache.getResource(rawKey);
    }

    public int getTimeout()
    {
        // Any value below 0 or above 60000 is reported as 0. For example, 70000 gives 0 and 60000
        // stays 60000.
        if(display.timeout < 0 || display.timeout > 60000)
            return 0;
        return display.timeout;
    }

    /**
     * Both token lookups go to the cache made by registerIOHandler.
     */
    public Object[] getTokenElementsArray(String ap, String ver, String id, String sig, int group) {
        return tokenCache.getTokenElementsArray(ap, ver, id, sig, group);
    }

    public Enumeration getTokenElements(String ap, String ver, String id, String sig, int group) {
        return tokenCache.getTokenElements(ap, ver, id, sig, group);
    }

    private Object getUserObject(int index)
    {
        // Handles are 1-based, so handle h lives in slot h - 1.
        return userObjects.elementAt(index - 1);
    }

    public Document(int width, int height)
    {
        // Adds three rows beyond the requested height for the footer lines that update reads, so
        // Document(80, 21) builds an 80 by 24 grid.
        localInit(width, height + 3);
        langId = new TUpdateLangId("   ", 'Y', 'y', 'N', 'n');
    }

    /**
     * Calls a public method on a stored extension object, looked up by exact argument classes on
     * its runtime class. The error is preset to 0 and any earlier result is cleared first.
     */
    public void invokeLocalMethod(TInvokeMethod obj)
    {
        int argCount = obj.getArgCount();
        Class args_class[] = new Class[argCount];
        final Object args[] = new Object[argCount];
        for(int i = 0; i < argCount; i++)
        {
            args_class[i] = obj.getClass(i);
            args[i] = obj.getArgument(i);
        }
        try
        {
            String methodName = obj.getMethodName();
            final Object objectDefinition = getUserObject(obj.getHandle());
            Class classDefinition = objectDefinition.getClass();
            final Method methodDefinition =
                classDefinition.getMethod(methodName, args_class);
            obj.setReturnError(0);
            return_data = null;
            try {
                // The document is unlocked while the method runs, so the status indicator updates,
                // and the previous lock state is restored afterwards.
                final boolean isDocLocked = isLocked();
                setLocked(false);
               // invokeAndWait runs the call on the Swing event thread and blocks until it
               // finishes. It throws an Error if called from that thread, so this method must run
               // elsewhere.
               SwingUtilities.invokeAndWait(new Runnable()
               {
                   public void run()
                   {
                       try {
                           return_data =
                               methodDefinition.invoke(objectDefinition, args);
                        }
                        catch(Exception ex) {
                            // An exception thrown by the invoked method sets error 3 but does not
                            // stop the lock restore below.
                            obj.setReturnError(3);
                            System.err.println("Exception1=" + ex);
                        }
                    }
                });
               setLocked(isDocLocked);
            } catch(Exception exp) {
               System.err.println("Exception2=" + exp);
            }
            // A null result, such as from a void method, leaves the message's return argument
            // unset.
            if(return_data != null)
                obj.setReturnArg(return_data);
        }
        catch(NoSuchMethodException e)
        {
            // An unknown method name or unmatched argument classes set error 3.
            obj.setReturnError(3);
            System.out.println(e);
        }
        catch(IllegalArgumentException e)
        {
            obj.setReturnError(3);
            System.out.println(e);
        }
    }



    public boolean isConnected()
    {
        // False until registerIOHandler has run.
        if(io == null)
            return false;
        else
            return io.connected();
    }

    public Document()
    {
        // Uses the sizes directly, with no extra footer rows, and leaves langId null.
        localInit(80, 24);
    }

    public void loadAppList(Vector list)
    {
        view.loadAppList(list);
    }

    public void loadFieldList(Vector list)
    {
        view.loadFieldList(list);
    }

    public void loadFileList(Vector list)
    {
        view.loadFileList(list);
    }

    public void loadToken(MToken mToken) {

    }

    public void loadUrl(String url)
    {
        view.loadUrl(url);
    }

    private void localInit(int width, int height)
    {
        // Makes this instance the one setLocked consults, and drops any handles held.
        currentDocument = this;
        userObjects.removeAllElements();
        boxmap = new byte[height][width];
        screen = new byte[height][width];
        cache = new byte[height][width];
        Schanges = new byte[height][width];
        attributes = new long[height][width];
        // Overwrites the shared size, so other documents see these dimensions too.
        Document.siz = new Dimension(width, height);
        for(int c = 0; c < width; c++)
        {
            for(int r = 0; r < height; r++)
                screen[r][c] = ' ';
        }
    }

    public Point lookupCursorPosition()
    {
        // Point uses x for the column and y for the row.
        return new Point(display.cursor.column, display.cursor.row);
    }

    public Display lookupDisplay(int row, int col)
    {
        return view.lookupDisplay(row, col);
    }

    public Display lookupDisplay(Point p)
    {
        // Swaps the point's x and y into row and column order.
        return view.lookupDisplay(p.y, p.x);
    }

    public Rectangle lookupFieldExtents(int row, int col)
    {
        // Returns null when no Display covers the cell.
        Rectangle rect = null;
        Display disp = lookupDisplay(row, col);
        if(disp != null)
            rect = disp.lookupFieldExtents(row, col);
        return rect;
    }

    public Rectangle lookupFieldExtents(Point p)
    {
        Rectangle rect = null;
        Display disp = lookupDisplay(p.y, p.x);
        if(disp != null)
            rect = disp.lookupFieldExtents(p.y, p.x);
        return rect;
    }

    public Point lookupScanCursor()
    {
        return view.getScanCursor();
    }

    public Rectangle lookupScanField()
    {
        return view.getScanField();
    }

    public String lookupScreenText(int row, int col, int len)
    {
        // Takes 1-based row and column. Row 1, column 5, length 3 reads columns 4 to 6 of row 0.
        // The range is clamped like getLine, and bytes are decoded with the platform default
        // charset.
        return new String(getLine(row - 1, col - 1, (col - 1) + len - 1));
    }

    public void moveImageItem(int oldRow, int oldCol, int newRow, int newCol)
    {
        io.moveImageItem(oldRow, oldCol, newRow, newCol);
    }

    public void newMethod(MToken token)
	{

	}

    public void registerCharView(CharView cview)
    {
        view = cview;
    }

    public void registerIOHandler(IOHandler ioh)
    {
        // Each call builds new token and resource caches bound to this handler, replacing the old
        // ones.
        io = ioh;
        tokenCache = new TokenCache(io, this);
        resourceCache = new ResourceCache(io, this);
    }

    public void resetMenus()
    {
        // Clears only the displayed menus; saved menus stay, so a later reuse request can still
        // replay them.
        menuList.removeAllElements();
    }

    public void resizeImageItem(int oldRow, int oldCol, int newRow, int newCol, int newRows, int newCols)
    {
        io.resizeImageItem(oldRow, oldCol, newRow, newCol, newRows, newCols);
    }

    public void sendGuiEditCmd(MGuiEditCmd cmd)
    {
        io.sendGuiEditCmd(cmd);
    }

    public void sendShow()
    {
        io.sendShow();
    }

    public void setCharacter(int l, int c, byte ch)
    {
        // Also moves the display cursor to the cell. No clamping is done, so the indices must be
        // inside the grid.
        setCursorPos(l, c);
        screen[l][c] = ch;
    }

    public void setCharacter(int l, int c, int ch)
    {
        // Keeps only the low 8 bits of the value.
        setCharacter(l, c, (byte) ch);
    }

    public void setCursorPos(int l, int c)
    {
        display.cursor.row = l;
        display.cursor.column = c;
    }

    public void setField(int row, int col, String value)
    {
        view.setField(row, col, value);
    }

    public void setForceFeature(int featureMask)
    {
        // Replaces the whole forced set, unlike addForceFeature and delForceFeature.
        forceFeatureMask = featureMask;
    }

    public void setProcId(String newValue)
    {
        procId = newValue;
        System.err.println("Server Process ID = " + procId);
        System.err.println("================================================================================");
    }

    public void setStatusText(String text)
    {
        view.setStatusText(text);
    }

    public void setUserObjectHasFocus(AppxExtension aex, boolean hasFocus)
    {
        // Remembers the object so that fireObjectEvent() can report its handle and selection.
        objectWithFocus = aex;
        view.setUserObjectHasFocus(hasFocus);
    }

    public void setUserObjectHasFocus(boolean hasFocus)
    {
        // Clears the remembered object, so neither fireObjectEvent method sends anything.
        objectWithFocus = null;
        view.setUserObjectHasFocus(hasFocus);
    }

    public Dimension size()
    {
        return siz;
    }

    /**
     * Reattaches each button to the first box, scanning boxBlock from its end, whose id is not
     * above the button's box id. A button with no such box gets -1. With box ids [1, 4, 9], a
     * button on box 6 moves to 4 and a button on box 0 gets -1. The index starts one past the end
     * and is skipped by the size check.
     */
    private void syncButtonsToBoxes()
    {
        if (button != null && button.btnBlock != null) {
            Enumeration buttons = button.btnBlock.elements();
            while (buttons != null && buttons.hasMoreElements()) {
                MBtn b = (MBtn) buttons.nextElement();
                boolean notFound = true;
                MBox tmpBox = null;
                int lastGoodIndex = display.boxBlock.size();
                for (int i = lastGoodIndex;
                    i >= 0 && notFound;
                    i--) {
                    if (i < display.boxBlock.size()) {
                        MBox dBox = (MBox) display.boxBlock.elementAt(i);
                        if (dBox.boxId <= b.box) {
                            b.box = dBox.boxId;
                            notFound = false;
                            lastGoodIndex = i;
                        }
                    }
                }
                if (notFound)
                    b.box = -1;
            }
        }
    }

    private void uncacheUserObject(int index)
    {
        // Nulls the slot without shrinking the Vector, so the other handles keep their slots.
        userObjects.setElementAt(null, index - 1);
    }

    public void updateLangId(TUpdateLangId lang)
    {
        langId = lang;
    }

    /**
     * Rebuilds the footer-derived strings from the grid, then filters boxes and buttons and
     * redraws.
     */
    public void update()
    {
        int beg = 0, end = siz.width - 1;
        int rowOffset = 2;

        // The first call only locates the footer columns, so currMode is not updated until the
        // next call.
        if(currModeP == 0)
            calcFooterPointer();
        else
        {
            // When the last row starts with 'K', the mode is the seven characters at currModeP.
            // Otherwise the mode is fixed and the status text is taken from the last row instead
            // of the one above it.
            if(screen[siz.height - 1][0] == 'K')
                currMode = new String(screen[siz.height - 1], currModeP, 7);
            else
            {
                currMode = "EM Cmpl";
                rowOffset = 1;
            }
        }
        // User and database are three characters each and the application six, read at the columns
        // found in row height-3. A colon that was never found leaves its pointer at 0.
        userId = new String(screen[siz.height - 3], userIdP, 3);
        dataBase = new String(screen[siz.height - 3], dataBaseP, 3);
        applId = new String(screen[siz.height - 3], applIdP, 6);
        // The start is the first non-space in the left half and the end the last non-space in the
        // right half. For example, text in columns 3 to 50 of 80 gives a 48-character message.
        for(int i = 0; i < siz.width / 2; i++)
        {
            if(screen[siz.height - rowOffset][i] != 0x20)
            {
                beg = i;
                break;
            }
        }
        for(int i = siz.width - 1; i > siz.width / 2; i--)
        {
            if(screen[siz.height - rowOffset][i] != 0x20)
            {
                end = i;
                break;
            }
        }

        if(end > beg)
            statusMessage = new String(screen[siz.height - rowOffset], beg, end - beg + 1);
        else
            statusMessage = null;
        // Mode bit 0x10 is set when exactly one of the pseudo and editable two-bit masks is fully
        // present on the top-left cell.
        if((attributes[0][0] & CHR_PSEUDO_BASE) == CHR_PSEUDO_BASE
            && (attributes[0][0] & CHR_ED_BASE) != CHR_ED_BASE
            || (attributes[0][0] & CHR_PSEUDO_BASE) != CHR_PSEUDO_BASE
            && (attributes[0][0] & CHR_ED_BASE) == CHR_ED_BASE)
            display.mode |= 0x10;
        // Filtering must come before updater so that the view reads the boxes and buttons of this
        // display.
        filterBoxes();
        view.updater();
    }

    /**
     * Denotes if the Document screen is editable <code>boolean</code>..
     */
    public boolean isImageEditorEditable() {
        // Always reports true without consulting any state.
        return true;
    }


	public static boolean isProcessingClipboard() {
		// Static, so the flag is shared by every document.
		return processingClipboard;
	}

	public static void setProcessingClipboard(boolean b) {
		// No other method in this class reads or sets the flag, so the caller is responsible for
		// clearing it.
		processingClipboard = b;
	}

}
