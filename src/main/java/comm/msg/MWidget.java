/*
 * Reads a widget description as a length-prefixed byte string, splits it on '@' into subfields
 * tagged by short prefixes, and applies the result to a Swing component. read() or setData() fills
 * the raw string and then calls parseData(), which sets one nullable field per subfield and fills
 * in defaults such as the layer, movability and form size. updateComponent() then pushes every
 * non-null field onto the target by calling setters by name through setProp, with getBorder
 * building any border. A null field means "not specified" and leaves the component's property
 * alone; merge() overlays the non-null fields of another widget onto this one. updateComponent
 * rewrites some fields as it runs, so applying the same instance twice may not repeat the first
 * result.
 */
package comm.msg;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.JTextComponent;

import view.AppxBox;
import view.AppxOval3DBorder;
import view.AppxScaledResource;
import view.AppxTextArea;
import view.CharView;
import view.Display;
import view.ImageEditorBorder;
import view.MenuButton;

/**
 * Message subtype whose public fields are the decoded widget properties. All of them start as null
 * and are filled only by parseData, merge or updateComponent.
 */
public class MWidget extends Message {

	static public final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/msg/MWidget.java,v 1.3.2.30 2004/09/10 14:11:12 devuser Exp $";

	/* Data derived from the widget string */
	public Integer wLayer = null;

	/**
	 * Text from the ST= subfield. When the convertMultiLine option is on, parseData may rewrite it
	 * as HTML.
	 */
	public String wLabel = null;
	/**
	 * Text from SST=. It is shown instead of wLabel only on toolbar items, and only when the
	 * toolbarStyle option is not "Icons".
	 */
	public String wShortLabel = null;
	public String wTooltip = null;
	public String wGroupName = null;
	/**
	 * First character after SMN=, passed to setMnemonic on anything other than a toolbar item.
	 */
	public Character wShortcut = null;
	/**
	 * Action command string from SAC=, applied with setActionCommand.
	 */
	public String wCommand = null;
	public String wCommandGotFocus = null;
	public String wCommandLostFocus = null;
	/**
	 * Command from SVAC=, handed to the component's setValueAdjustedCommand.
	 */
	public String wCommandValueAdjusted = null;

	/**
	 * Each Boolean here is tri-state: null means not given. parseData sets FALSE only when the
	 * first value character is 'F', and TRUE for any other character.
	 */
	public Boolean wEnabled = null;
	/**
	 * The three usage flags are always set together from the SWU= bitmask.
	 */
	public Boolean wUsageMenu = null;
	public Boolean wUsageToolbar = null;
	public Boolean wUsagePopup = null;
	public Boolean wSepBefore = null;
	public Boolean wSepAfter = null;
	public Boolean wRolloverEnabled = null;
	/**
	 * parseData does not set this field; an SBP= value starting with 'F' selects BORDER_STYLE_NONE
	 * in wBorder instead. This value arrives only through merge.
	 */
	public Boolean wBorderPainted = null;
	public Boolean wContentAreaFilled = null;
	public Boolean wSelected = null;
	public Boolean wFocusPainted = null;
	/**
	 * For Display components this drives setTitleVisible rather than setVisible, and
	 * updateComponent supplies a default when it is null.
	 */
	public Boolean wVisible = null;
	public Boolean wRequiresSelection = null;
	public Boolean wInvert = null;
	public Boolean wPaintTicks = null;
	public Boolean wPaintTickLabels = null;
	public Boolean wSnapToTicks = null;
	
	public Boolean wShowHelp = null;
	public Boolean wShowClose = null;
	public Boolean wShowOk = null;
	public Boolean wShowMax = null;
	public Boolean wShowMin = null;
	public Boolean wMovable = null;
	public Boolean wResizable = null;
	public Boolean wDockable = null;
	public Boolean wDefaultButton = null;
	public Boolean wTabable = null;

	/**
	 * Colour strings stay untranslated until updateComponent runs, where cv.xlateColor converts
	 * them. A colour it cannot translate is skipped silently.
	 */
	public String wColorFg = null;
	public String wColorBg = null;
	/**
	 * Besides its own setter, a non-null disabled foreground also makes getBorder derive every
	 * bevel and etch colour from it.
	 */
	public String wColorFgDisabled = null;
	public String wColorBgDisabled = null;
	public String wColorFgRollover = null;
	public String wColorBgRollover = null;
	public String wColorBgWallpaper = null;
	public String wColorBorder = null;

	/**
	 * Range and tick values from SMIN=, SMAX=, SMATS= and SMITS=, passed straight to setMinimum,
	 * setMaximum and the tick-spacing setters.
	 */
	public Integer wMinValue = null;
	public Integer wMaxValue = null;
	public Integer wTickMajor = null;
	public Integer wTickMinor = null;
	/**
	 * Tiling mode from STM=. It is passed to setTilingMode and to icon and image loading, and
	 * updateComponent turns 1 into 12 for components other than Display.
	 */
	public Integer wTilingMode = null;
	/**
	 * A Document.BORDER_STYLE_* code. When it is null, getBorder infers it from the component's
	 * current border and stores the result here.
	 */
	public Integer wBorder = null;
	/**
	 * One of the WIDGET_TYPE_* codes from SWT=. It picks the default layer, and it marks file
	 * choosers and pictures for special handling.
	 */
	public Integer wWidgetType = null;
	/**
	 * Margins from SM= as percentages of the character cell height (top and bottom) or width (left
	 * and right).
	 */
	public Integer wMarginT = null;
	public Integer wMarginB = null;
	public Integer wMarginL = null;
	public Integer wMarginR = null;
	/**
	 * Cell position from SL=, 1-based; Display.setCellLocation receives each value minus one.
	 */
	public Integer wPositionX = null;
	public Integer wPositionY = null;
	/**
	 * Cell size from SSZ=, applied only when both width and height are present.
	 */
	public Integer wSizeW = null;
	public Integer wSizeH = null;
	/**
	 * Offsets from SOFF=, signed after parseData folds byte values above 127, and scaled as
	 * percentages of the character cell.
	 */
	public Integer wOffsetX = null;
	public Integer wOffsetY = null;
	public Integer wOffsetW = null;
	public Integer wOffsetH = null;
	public Integer wTabGroup = null;
	public Integer wBoxNumber = null;
	/**
	 * Sub-group identifier from STSG=, kept as a string rather than parsed as a number.
	 */
	public String wTabSubGroupId = null;

	/**
	 * Icon resource names, resolved by the loadIcon helpers at the moment updateComponent applies
	 * them.
	 */
	public String wIconEnabled = null;
	public String wIconDisabled = null;
	public String wIconPressed = null;
	public String wIconSelected = null;
	public String wIconRollover = null;
	public String wIconRolloverSelected = null;
	public String wIconWallpaper = null;

	/**
	 * Alignment and text-position values are names of SwingConstants fields such as "CENTER",
	 * which convInt resolves by reflection.
	 */
	public String wSetHorizTextPos = null;
	public String wSetVertTextPos = null;
	public String wSetHorizAlign = null;
	public String wSetVertAlign = null;
	public String wOrientation = null;
	/**
	 * Font spec of the form name-style-size that parseData builds from SF= and cv.decodeFont
	 * reads. updateComponent may rewrite its family part.
	 */
	public String wFont = null;
	/**
	 * Form size string from SFS=. It defaults to "0.0x0.0" for image editor frames when no value
	 * is given.
	 */
	public String wSetFormSize = null;
	/**
	 * Process type and frame class numbers from SPRT= and SFRC=, passed unchanged to
	 * setProcessType and setFrameClass.
	 */
	public Integer wSetProcessType = null;
	public Integer wSetFrameClass = null;
	/**
	 * A percentage taken from presetFontSizes through the SIS= index, for example SIS=18 gives
	 * 150.
	 */
	public Integer wSetImageScale = null;
	public Float wSetStrokeWeight = null;
	/**
	 * Border arc taken from presetFontSizes through the SBA= index. It is applied only when the
	 * component's border is an AppxOval3DBorder.
	 */
	public Integer wSetBorderArc = null;

	public Boolean wSetAntiAlias = null;
	
	/* widgetString tokenize modes */
	static final public int TOKENIZE_WIDGET_TYPE_BUTTON						= 1;
	static final public int TOKENIZE_WIDGET_TYPE_MENU						= 2;
	static final public int TOKENIZE_WIDGET_TYPE_MENUHDR					= 3;
	static final public int TOKENIZE_WIDGET_TYPE_BOX						= 4;
	static final public int TOKENIZE_WIDGET_TYPE_ITM						= 5;
	
	/* WIDGET_TYPE_xxx - widget types */
	static final public int WIDGET_TYPE_NONE 								= 0;
	/**
	 * Codes carried in the SWT= subfield. The layer default in parseData groups them: controls go
	 * to layer 1, label, picture and line to layer 2, and box to layer 3.
	 */
	static final public int WIDGET_TYPE_BUTTON 								= 1;
	static final public int WIDGET_TYPE_LABEL 								= 2;
	static final public int WIDGET_TYPE_PICTURE 							= 3;
	static final public int WIDGET_TYPE_BOX 								= 4;
	static final public int WIDGET_TYPE_LINE	 							= 5;
	
	static final public int WIDGET_TYPE_RAW_TEXT 							= 20;
	static final public int WIDGET_TYPE_SPINNER 							= 30;
	static final public int WIDGET_TYPE_SLIDER 								= 31;
	static final public int WIDGET_TYPE_RADIO_DIAL							= 32;
	static final public int WIDGET_TYPE_PROGRESS_BAR 						= 33;	
	static final public int WIDGET_TYPE_CHECK_BOX 							= 40;
	static final public int WIDGET_TYPE_RADIO_BUTTON 						= 41;
	static final public int WIDGET_TYPE_LISTBOX 							= 42;
	static final public int WIDGET_TYPE_TOGGLE_BUTTON						= 43;

	static final public int WIDGET_TYPE_PASSWORD							= 50;
	static final public int WIDGET_TYPE_FILE_CHOOSER						= 51;
	static final public int WIDGET_TYPE_COLOR_CHOOSER						= 52;

	static final public int WIDGET_TYPE_TEXT_AREA							= 59;
	static final public int WIDGET_TYPE_HTML_EDITOR							= 60;
	static final public int WIDGET_TYPE_RTF_EDITOR							= 61;

	static final public int WIDGET_TYPE_BUTTON_GROUP						= 70;

	static final public int WIDGET_TYPE_DATE_CHOOSER						= 80;
	
	/**
	 * Frame types. parseData gives WIDGET_TYPE_IMG_EDITOR_FRAME a default form size.
	 */
	static final public int WIDGET_TYPE_IMG_EDITOR_FRAME					= 200;
	static final public int WIDGET_TYPE_ILF_EDITOR_FRAME					= 201;
	static final public int WIDGET_TYPE_PRT_ON_SCR_FRAME					= 202;

	/* Identifiers for WIDGET_USAGExxx */
	static final public int WIDGET_USAGE_MENU								= 1;
	/**
	 * Bits of the SWU= mask. For example, SWU=5 sets wUsageMenu and wUsagePopup true and
	 * wUsageToolbar false.
	 */
	static final public int WIDGET_USAGE_TOOLBAR							= 2;
	static final public int WIDGET_USAGE_POPUP								= 4;

	/* Identifiers for WIDGET_SEPxxx */
	static final public int WIDGET_SEP_BEFORE								= 1;
	/**
	 * Bits of the SSU= mask. SSU=3 sets both separator flags, while a clear bit leaves its flag as
	 * it was.
	 */
	static final public int WIDGET_SEP_AFTER								= 2;

	/* Raw widget data string and its length */
	public int widgetLen = 0;
	/**
	 * Raw subfield string. After read(), widgetLen is the byte count from the prefix; after
	 * setData() it is the character count of the string.
	 */
	public String widgetData = null;

	/* Size in bytes of the length prefix read by the read() method */
	private int bytesInCount = 0;
	
	/* Font sizes are represented in widget messages as an index
	 * into this array - each entry is a percentage of the normal joeTerm font size.
	 */
	private int[] presetFontSizes = { 100,    //  0 = same as joeTerm font size
						               25,    //  1 = 25%
									  33,    //  2 = 33%
									  50,    //  3 = 50%
									  66,    //  4 = 66%
									  75,    //  5 = 75%
									  80,    //  6 = 80%
									  85,    //  7 = 85%
									  90,    //  8 = 90%
									  95,    //  9 = 95%
									 100,    // 10 = 100%
									 105,    // 11 = 105%
									 110,    // 12 = 110%
									 115,    // 13 = 115%
									 120,    // 14 = 120%
									 125,    // 15 = 125%
									 130,    // 16 = 130%
									 140,    // 17 = 140%
									 150,    // 18 = 150%
									 175,    // 19 = 175%
									 200,    // 20 = 200%
									 300,    // 21 = 300%
								     400,    // 22 = 400%
									 500,    // 23 = 500%
									 600,    // 24 = 600%
									 700,    // 25 = 700%
									 800,    // 26 = 800%
									 900,    // 27 = 900%
									1000     // 28 = 1000%
	};
	

	/**
	 * Applies a colour setter named m only when xlateColor returns a colour, so an unknown colour
	 * string leaves the component unchanged. A missing setter is only logged by setProp.
	 */
	private void applyColor(CharView cv, Object c, String m, String s) {
		Color clr = cv.xlateColor(s);
		if (clr != null) {
			setProp(c,m,new Class[] {Color.class},new Object[] {clr});
		}
	}

	
	

	/**
	 * Resolves a constant name such as "LEFT" to the int value of the public static SwingConstants
	 * field with that name. The field is static, so o does not change the result. An unknown name
	 * is logged and gives null. The setProp call that receives it then fails inside invoke and is
	 * logged as well.
	 */
	private Integer convInt(Object o, String n) {
		Integer i = null;
		try {
			i = new Integer(SwingConstants.class.getField(n).getInt(o));

		} catch (Exception e) {
			System.err.println("MWidget.convInt() e=" + e);
			System.err.println("o=" + o.getClass());
			System.err.println("n=" + n);
		}
		return i;
	}


	/** 
	 * getBorder() -	Return a Border for the specified widget
	 * @param cv
	 * @param cc
	 * @return
	 */
	public Border getBorder(CharView cv, Component cc) {
		// Works in two stages. First, when no style was given, it infers one from the component's
		// existing border and caches it in wBorder, so later calls skip the inference. Second, it
		// picks the colours and builds the border. It returns null if no style is known, for
		// example a non-JComponent with no style, or for a style code the switch does not list.
		Border bdr = null;
		/* See if we need to decide what type of border based on the look and feel */
		if ((wBorder == null) && (cc instanceof JComponent)) {
			// The component's current border class decides the style, so the look-and-feel default
			// is kept when the widget string names none.
			Border b = ((JComponent)cc).getBorder();
			if (b != null) {
				if (b instanceof EmptyBorder)
					wBorder = new Integer(Document.BORDER_STYLE_NONE);
				else if (b instanceof LineBorder) {
					// A line border of thickness 1 maps to SIMPLE_LINE; any other thickness maps
					// to the 2-pixel SIMPLE_LINE_WIDER.
					if (((LineBorder)b).getThickness()==1)
						wBorder = new Integer(Document.BORDER_STYLE_SIMPLE_LINE);
					else
						wBorder = new Integer(Document.BORDER_STYLE_SIMPLE_LINE_WIDER);
				} else if (b instanceof EtchedBorder) {
					if (((EtchedBorder)b).getEtchType()==EtchedBorder.LOWERED)
						wBorder = new Integer(Document.BORDER_STYLE_ETCHED_SUNKEN);
					else
						wBorder = new Integer(Document.BORDER_STYLE_ETCHED_RAISED);
				} else if (b instanceof BevelBorder) {	
					if (((BevelBorder)b).getBevelType()==BevelBorder.LOWERED) 
						wBorder = new Integer(Document.BORDER_STYLE_BEVEL_SUNKEN);
					else
						wBorder = new Integer(Document.BORDER_STYLE_BEVEL_RAISED);
				} else if (b instanceof SoftBevelBorder) {	
					if (((SoftBevelBorder)b).getBevelType()==BevelBorder.LOWERED) 
						wBorder = new Integer(Document.BORDER_STYLE_SOFT_BEVEL_SUNKEN);
					else
						wBorder = new Integer(Document.BORDER_STYLE_SOFT_BEVEL_RAISED);
				} else if (cv.getLook().equalsIgnoreCase("windows")) {
					if (cc instanceof MenuButton || cc instanceof Display)
						wBorder = new Integer(Document.BORDER_STYLE_BEVEL_RAISED);
					else
						wBorder = new Integer(Document.BORDER_STYLE_BEVEL_SUNKEN);
				} else
					wBorder = new Integer(Document.BORDER_STYLE_ETCHED_SUNKEN);
			}
		}
		// Default palette: tl is line colour, s is inner highlight, tr is outer highlight, lh is
		// inner shadow, bo is outer shadow. The branches below replace it with colours derived
		// from a base colour.
		if (wBorder != null) {
			Color tl = Color.darkGray;
			Color s = Color.lightGray;
			Color tr = Color.white;
			Color lh = Color.gray;;
			Color bo = Color.darkGray;
			// A Display with a disabled foreground colour derives the whole palette from that
			// colour, using Color.brighter and darker, each of which scales by a factor of 0.7.
			if (cc instanceof Display && wColorFgDisabled !=null) {
				Color c = cv.xlateColor(wColorFgDisabled);
				if (c != null) {
					tl = c;
					s = tl;
					tr = s.brighter();
					lh = tl.darker();
					bo = lh.darker();
				}
			} else if (wColorFgDisabled != null) {
				Color c = cv.xlateColor(wColorFgDisabled);
				if (c != null) {
					bo = tl = c;
					s = tl;
					tr = s.brighter();
					lh = tl.darker();
					bo = lh.darker();
				}
			} else if (cc != null && cc.getBackground() != null) {
				s = cc.getBackground();
				tr = s.brighter();
				lh = cc.getBackground().darker();
				bo = lh.darker();
				bo = bo.darker();

			}
			// Every style except NONE and IMAGE_EDITOR uses the palette chosen above. Style codes
			// not listed here leave bdr null.
			switch( wBorder.intValue()) {
			case Document.BORDER_STYLE_NONE:
				bdr = BorderFactory.createEmptyBorder();
				break;
			case Document.BORDER_STYLE_SIMPLE_LINE:
				bdr = BorderFactory.createLineBorder(tl);
				break;
			case Document.BORDER_STYLE_SIMPLE_LINE_WIDER:
				bdr = BorderFactory.createLineBorder(tl,2);
				break;
			case Document.BORDER_STYLE_ETCHED_SUNKEN:
				// The sunken etch uses highlight tr and shadow lh; the raised etch swaps the two.
				bdr = BorderFactory.createEtchedBorder(tr,lh);
				break;
			case Document.BORDER_STYLE_ETCHED_RAISED:
				bdr = BorderFactory.createEtchedBorder(lh,tr);
				break;
			case Document.BORDER_STYLE_BEVEL_SUNKEN:
				// Arguments are outer highlight, inner highlight, outer shadow and inner shadow.
				// The sunken form puts the brighter colour outside, and the raised form puts it
				// inside.
				bdr = BorderFactory.createBevelBorder(BevelBorder.LOWERED,tr,s,bo,lh);
				break;
			case Document.BORDER_STYLE_BEVEL_RAISED:
				bdr = BorderFactory.createBevelBorder(BevelBorder.RAISED,s,tr,bo,lh);
				break;
			case Document.BORDER_STYLE_SOFT_BEVEL_SUNKEN:
				bdr = new SoftBevelBorder(BevelBorder.LOWERED,tr,s,bo,lh);
				break;
			case Document.BORDER_STYLE_SOFT_BEVEL_RAISED:
				bdr = new SoftBevelBorder(BevelBorder.RAISED,s,tr,bo,lh);
				break;
			case Document.BORDER_STYLE_IMAGE_EDITOR:
				// The image editor border takes none of the computed colours.
				bdr = new ImageEditorBorder();
				break;
			}
		}
		return bdr;
	}

	/** 
	 * MWidget() -	Create a string counted widget for later I/O
	 */
	public MWidget(int c) {
		// c is the width of the length prefix that read() consumes: 2 reads a short, 4 an int, and
		// any other value a single byte.
		bytesInCount = c;
	}
	

	/** 
	 * length() -	Return the message length
	 * @return 2
	 */
	public int length() {
		// Returns 2 whatever bytesInCount is.
		return 2;
	}

	/**
	 * Menus and menu items pass mode 13, and plain JButtons (not MenuButton) and toggle buttons
	 * pass 14, in place of i. All other components pass i unchanged, which is the tiling mode or
	 * null. The JMenu and JMenuItem test comes first, so it wins for any class that matches both
	 * tests.
	 */
	private Icon loadIcon(String n, Integer i, Object c, CharView cv) {
		return ((c instanceof JMenu) || (c instanceof JMenuItem)) ?
			cv.loadIcon(n,new Integer(13),c) :
			((c instanceof JButton && !(c instanceof MenuButton)) || (c instanceof JToggleButton)) ?
				cv.loadIcon(n, new Integer(14),c) :
				cv.loadIcon(n,i,c);
	}
	private Icon loadIcon(String n, CharView cv) {
		return cv.loadIcon(n);
	}

	/**
	 * Passes the tiling mode and the component through to cv so the wallpaper image can be
	 * prepared for them.
	 */
	private Image loadImage(String n,Integer i, Object c, CharView cv) {
		return cv.loadImage(n,i,c);
	}

	private Image loadImage(String n, CharView cv) {
		return cv.loadImage(n);
	}
	
	/**
	 * Overlays this widget with every non-null property of wdgt. A null in wdgt never clears a
	 * value here, so merging {wLabel="A"} into {wLabel="B", wEnabled=TRUE} gives wLabel "A" with
	 * wEnabled still TRUE. The raw widgetData and widgetLen are not copied.
	 */
	public void merge(MWidget wdgt) {
		if (wdgt.wLayer != null)
			wLayer = wdgt.wLayer;
		if (wdgt.wLabel != null)
			wLabel = wdgt.wLabel;
		if (wdgt.wShortLabel != null)
			wShortLabel = wdgt.wShortLabel;
		if (wdgt.wTooltip != null)
			wTooltip = wdgt.wTooltip;
		if (wdgt.wGroupName != null)
			wGroupName = wdgt.wGroupName;
		if (wdgt.wShortcut != null)
			wShortcut = wdgt.wShortcut;
		if (wdgt.wCommand != null)
			wCommand = wdgt.wCommand;
		if (wdgt.wCommandGotFocus != null)
			wCommandGotFocus = wdgt.wCommandGotFocus;
		if (wdgt.wCommandLostFocus != null)
			wCommandLostFocus = wdgt.wCommandLostFocus;
		if (wdgt.wCommandValueAdjusted != null)
			wCommandValueAdjusted = wdgt.wCommandValueAdjusted;
		if (wdgt.wEnabled != null)
			wEnabled = wdgt.wEnabled;
		if (wdgt.wSetAntiAlias != null)
			wSetAntiAlias = wdgt.wSetAntiAlias;
		if (wdgt.wUsageMenu != null)
			wUsageMenu = wdgt.wUsageMenu;
		if (wdgt.wUsageToolbar != null)
			wUsageToolbar = wdgt.wUsageToolbar;
		if (wdgt.wUsagePopup != null)
			wUsagePopup = wdgt.wUsagePopup;
		if (wdgt.wSepBefore != null)
			wSepBefore = wdgt.wSepBefore;
		if (wdgt.wSepAfter != null)
			wSepAfter = wdgt.wSepAfter;
		if (wdgt.wRolloverEnabled != null)
			wRolloverEnabled = wdgt.wRolloverEnabled;
		if (wdgt.wBorderPainted != null)
			wBorderPainted = wdgt.wBorderPainted;
		if (wdgt.wContentAreaFilled != null)
			wContentAreaFilled = wdgt.wContentAreaFilled;
		if (wdgt.wSelected != null)
			wSelected = wdgt.wSelected;
		if (wdgt.wFocusPainted != null)
			wFocusPainted = wdgt.wFocusPainted;
		if (wdgt.wVisible != null)
			wVisible = wdgt.wVisible;
		if (wdgt.wRequiresSelection != null)
			wRequiresSelection = wdgt.wRequiresSelection;
		if (wdgt.wInvert != null)
			wInvert = wdgt.wInvert;
		if (wdgt.wPaintTicks != null)
			wPaintTicks = wdgt.wPaintTicks;
		if (wdgt.wPaintTickLabels != null)
			wPaintTickLabels = wdgt.wPaintTickLabels;
		if (wdgt.wSnapToTicks != null)
			wSnapToTicks = wdgt.wSnapToTicks;
		if (wdgt.wShowClose != null)
			wShowClose = wdgt.wShowClose;
		if (wdgt.wShowHelp != null)
			wShowHelp = wdgt.wShowHelp;
		if (wdgt.wShowOk != null)
			wShowOk = wdgt.wShowOk;
		if (wdgt.wShowMax != null)
			wShowMax = wdgt.wShowMax;
		if (wdgt.wShowMin != null)
			wShowMin = wdgt.wShowMin;
		if (wdgt.wMovable != null)
			wMovable = wdgt.wMovable;
		if (wdgt.wResizable != null)
			wResizable = wdgt.wResizable;
		if (wdgt.wDockable != null)
			wDockable = wdgt.wDockable;
		if (wdgt.wDefaultButton != null)
			wDefaultButton = wdgt.wDefaultButton;
		if (wdgt.wTabable != null)
			wTabable = wdgt.wTabable;

		if (wdgt.wColorFg != null)
			wColorFg = wdgt.wColorFg;
		if (wdgt.wColorBg != null)
			wColorBg = wdgt.wColorBg;
		if (wdgt.wColorFgDisabled != null)
			wColorFgDisabled = wdgt.wColorFgDisabled;
		if (wdgt.wColorBgDisabled != null)
			wColorBgDisabled = wdgt.wColorBgDisabled;
		if (wdgt.wColorFgRollover != null)
			wColorFgRollover = wdgt.wColorFgRollover;
		if (wdgt.wColorBgRollover != null)
			wColorBgRollover = wdgt.wColorBgRollover;
		if (wdgt.wColorBgWallpaper != null)
			wColorBgWallpaper = wdgt.wColorBgWallpaper;

		if (wdgt.wMinValue != null)
			wMinValue = wdgt.wMinValue;
		if (wdgt.wMaxValue != null)
			wMaxValue = wdgt.wMaxValue;
		if (wdgt.wTickMajor != null)
			wTickMajor = wdgt.wTickMajor;
		if (wdgt.wTickMinor != null)
			wTickMinor = wdgt.wTickMinor;
		if (wdgt.wTilingMode != null)
			wTilingMode = wdgt.wTilingMode;
		if (wdgt.wBorder != null)
			wBorder = wdgt.wBorder;
		if (wdgt.wWidgetType != null)
			wWidgetType = wdgt.wWidgetType;
		if (wdgt.wMarginT != null)
			wMarginT = wdgt.wMarginT;
		if (wdgt.wMarginB != null)
			wMarginB = wdgt.wMarginB;
		if (wdgt.wMarginL != null)
			wMarginL = wdgt.wMarginL;
		if (wdgt.wMarginR != null)
			wMarginR = wdgt.wMarginR;
		if (wdgt.wPositionX != null)
			wPositionX = wdgt.wPositionX;
		if (wdgt.wPositionY != null)
			wPositionY = wdgt.wPositionY;
		if (wdgt.wSizeW != null)
			wSizeW = wdgt.wSizeW;
		if (wdgt.wSizeH != null)
			wSizeH = wdgt.wSizeH;
		if (wdgt.wOffsetX != null)
			wOffsetX = wdgt.wOffsetX;
		if (wdgt.wOffsetY != null)
			wOffsetY = wdgt.wOffsetY;
		if (wdgt.wOffsetW != null)
			wOffsetW = wdgt.wOffsetW;
		if (wdgt.wOffsetH != null)
			wOffsetH = wdgt.wOffsetH;
		if (wdgt.wTabGroup != null)
			wTabGroup = wdgt.wTabGroup;
		if (wdgt.wTabSubGroupId != null)
			wTabSubGroupId = wdgt.wTabSubGroupId;

		if (wdgt.wIconEnabled != null)
			wIconEnabled = wdgt.wIconEnabled;
		if (wdgt.wIconDisabled != null)
			wIconDisabled = wdgt.wIconDisabled;
		if (wdgt.wIconPressed != null)
			wIconPressed = wdgt.wIconPressed;
		if (wdgt.wIconSelected != null)
			wIconSelected = wdgt.wIconSelected;
		if (wdgt.wIconRollover != null)
			wIconRollover = wdgt.wIconRollover;
		if (wdgt.wIconRolloverSelected != null)
			wIconRolloverSelected = wdgt.wIconRolloverSelected;
		if (wdgt.wIconWallpaper != null)
			wIconWallpaper = wdgt.wIconWallpaper;

		if (wdgt.wSetHorizTextPos != null)	
			wSetHorizTextPos = wdgt.wSetHorizTextPos;
		if (wdgt.wSetVertTextPos != null)	
			wSetVertTextPos = wdgt.wSetVertTextPos;
		if (wdgt.wSetHorizAlign != null)	
			wSetHorizAlign = wdgt.wSetHorizAlign;
		if (wdgt.wSetVertAlign != null)	
			wSetVertAlign = wdgt.wSetVertAlign;
		if (wdgt.wOrientation != null)	
			wOrientation = wdgt.wOrientation;
		if (wdgt.wFont != null)	
			wFont = wdgt.wFont;
		if (wdgt.wSetFormSize != null)
			wSetFormSize = wdgt.wSetFormSize;
		if (wdgt.wSetFrameClass != null)
			wSetFrameClass = wdgt.wSetFrameClass;
		if (wdgt.wSetImageScale != null)
			wSetImageScale = wdgt.wSetImageScale;
		if (wdgt.wSetProcessType != null)
			wSetProcessType = wdgt.wSetProcessType;
		if (wdgt.wBoxNumber != null)
			wBoxNumber = wdgt.wBoxNumber;
		if (wdgt.wSetBorderArc != null)
			wSetBorderArc = wdgt.wSetBorderArc;
	}
	
	
	/**
	 * parseData() - parse out subfields within widgetData String
	 */
	private void parseData() {
		// Splits widgetData on '@'; StringTokenizer drops empty tokens. Each prefix ends in '=',
		// so none is a leading part of another and the test order does not change which branch
		// matches. A repeated subfield overwrites the earlier one, and an unknown token is
		// ignored. A non-numeric value in an integer subfield throws NumberFormatException out of
		// parseData. The defaulting after the loop runs even when widgetLen is zero or negative.
		if (widgetLen>0) {
			String s;
			StringTokenizer st = new StringTokenizer(widgetData,"@");
			while (st.hasMoreTokens()) {
				s = st.nextToken();
				// ST= is checked on its own, and the else-if chain starts again at SST=; a ST=
				// token matches nothing in that chain.
				if (s.startsWith("ST="))
					wLabel = s.substring(3);
					
				if (s.startsWith("SST="))
					wShortLabel = s.substring(4);
				
				else if (s.startsWith("SLN="))
					wLayer = new Integer(s.substring(4));
				
				else if (s.startsWith("SGN="))
					wGroupName = s.substring(4);

				else if (s.startsWith("SO="))
					wOrientation = s.substring(3);
										
				else if (s.startsWith("SAC="))
					wCommand = s.substring(4);
					
				else if (s.startsWith("SGFC="))
					wCommandGotFocus = s.substring(5);
					
				else if (s.startsWith("SLFC="))
					wCommandLostFocus = s.substring(5);
					
				else if (s.startsWith("SVAC="))
					wCommandValueAdjusted = s.substring(5);
					
				else if (s.startsWith("SWT="))
					wWidgetType = new Integer(s.substring(4));
					
				else if (s.startsWith("STG="))
					wTabGroup = new Integer(s.substring(4));
					
				else if (s.startsWith("STSG="))
					wTabSubGroupId = s.substring(5);
					
				else if (s.startsWith("STM="))
					wTilingMode = new Integer(s.substring(4));
					
				else if (s.startsWith("SMAX="))
					wMaxValue = new Integer(s.substring(5));
					
				else if (s.startsWith("SMIN="))
					wMinValue = new Integer(s.substring(5));
					
				else if (s.startsWith("SMATS="))
					wTickMajor = new Integer(s.substring(6));
					
				else if (s.startsWith("SMITS="))
					wTickMinor = new Integer(s.substring(6));
					
				else if (s.startsWith("STTT="))
					wTooltip = s.substring(5);
					
				else if (s.startsWith("SB="))
					wBorder = new Integer(s.substring(3));

				else if (s.startsWith("SBA=")) {
					// The value is an index into presetFontSizes. An index of 29 or more is reset
					// to 0, and index 0 or a negative index is only logged. For example, SBA=15
					// gives an arc of 125.
					int bArc = Integer.parseInt(s.substring(4));
					if( bArc >=  presetFontSizes.length) bArc = 0;
		    	    if(bArc > 0) wSetBorderArc = new Integer(presetFontSizes[bArc]);
					else
						System.err.println("MWidget.parseData() Invalid Widget Border Arc = " +s.substring(4) + "for widget = " + widgetData);
				}
							
				else if (s.startsWith("SFC="))
					wColorFg = s.substring(4);
					
				else if (s.startsWith("SBC="))
					wColorBg = s.substring(4);
					
				else if (s.startsWith("SEFC="))
					wColorFg = s.substring(5);
					
				else if (s.startsWith("SEBC="))
					wColorBg = s.substring(5);
					
				else if (s.startsWith("SDFC="))
					wColorFgDisabled = s.substring(5);
					
				else if (s.startsWith("SDBC="))
					wColorBgDisabled = s.substring(5);
					
				else if (s.startsWith("SRFC="))
					wColorFgRollover = s.substring(5);
					
				else if (s.startsWith("SRBC="))
					wColorBgRollover = s.substring(5);
					
				else if (s.startsWith("SWBC="))
					wColorBgWallpaper = s.substring(5);
					
				else if (s.startsWith("SMN="))
					wShortcut = new Character(s.charAt(4));
					
				else if (s.startsWith("SE=")) {
					// An SE= token with no value character throws StringIndexOutOfBoundsException.
					// The same holds for every one-letter flag below.
					if (s.charAt(3) == 'F')
						wEnabled = Boolean.FALSE;
					else
						wEnabled = Boolean.TRUE;
				} else if (s.startsWith("SAA=")) {
					if (s.charAt(4) == 'F')
						wSetAntiAlias = Boolean.FALSE;
					else
						wSetAntiAlias = Boolean.TRUE;
				} else if (s.startsWith("SRE=")) {
					if (s.charAt(4) == 'F')
						wRolloverEnabled = Boolean.FALSE;
					else
						wRolloverEnabled = Boolean.TRUE;
				} else if (s.startsWith("SBP=")) {
					// Only 'F' has an effect, forcing BORDER_STYLE_NONE; any other value leaves
					// wBorder as it was.
					if (s.charAt(4) == 'F')
						wBorder = new Integer(Document.BORDER_STYLE_NONE);
				} else if (s.startsWith("SCAF=")) {
					if (s.charAt(5) == 'F')
						wContentAreaFilled = Boolean.FALSE;
					else
						wContentAreaFilled = Boolean.TRUE;
				} else if (s.startsWith("SS=")) {
					if (s.charAt(3) == 'F')
						wSelected = Boolean.FALSE;
					else
						wSelected = Boolean.TRUE;
				} else if (s.startsWith("SFP=")) {
					if (s.charAt(4) == 'F')
						wFocusPainted = Boolean.FALSE;
					else
						wFocusPainted = Boolean.TRUE;
				} else if (s.startsWith("SV=")) {
					if (s.charAt(3) == 'F')
						wVisible = Boolean.FALSE;
					else
						wVisible = Boolean.TRUE;
				} else if (s.startsWith("SRQS=")) {
					if (s.charAt(5) == 'F')
						wRequiresSelection = Boolean.FALSE;
					else
						wRequiresSelection = Boolean.TRUE;
				} else if (s.startsWith("SINV=")) {
					if (s.charAt(5) == 'F')
						wInvert = Boolean.FALSE;
					else
						wInvert = Boolean.TRUE;
				} else if (s.startsWith("SPT=")) {
					if (s.charAt(4) == 'F')
						wPaintTicks = Boolean.FALSE;
					else
						wPaintTicks = Boolean.TRUE;
				} else if (s.startsWith("SPTL=")) {
					if (s.charAt(5) == 'F')
						wPaintTickLabels = Boolean.FALSE;
					else
						wPaintTickLabels = Boolean.TRUE;
				} else if (s.startsWith("SSTT=")) {
					if (s.charAt(5) == 'F')
						wSnapToTicks = Boolean.FALSE;
					else
						wSnapToTicks = Boolean.TRUE;
				} else if (s.startsWith("SHCL=")) {
					if (s.charAt(5) == 'F')
						wShowClose = Boolean.FALSE;
					else
						wShowClose = Boolean.TRUE;
				} else if (s.startsWith("SHHL=")) {
					if (s.charAt(5) == 'F')
						wShowHelp = Boolean.FALSE;
					else
						wShowHelp = Boolean.TRUE;
				} else if (s.startsWith("SHOK=")) {
					if (s.charAt(5) == 'F')
						wShowOk = Boolean.FALSE;
					else
						wShowOk = Boolean.TRUE;
				} else if (s.startsWith("SHMA=")) {
					if (s.charAt(5) == 'F')
						wShowMax = Boolean.FALSE;
					else
						wShowMax = Boolean.TRUE;
				} else if (s.startsWith("SHMI=")) {
					if (s.charAt(5) == 'F')
						wShowMin = Boolean.FALSE;
					else
						wShowMin = Boolean.TRUE;
				} else if (s.startsWith("SMV=")) {
					if (s.charAt(4) == 'F')
						wMovable = Boolean.FALSE;
					else
						wMovable = Boolean.TRUE;
				} else if (s.startsWith("SRS=")) {
					if (s.charAt(4) == 'F')
						wResizable = Boolean.FALSE;
					else
						wResizable = Boolean.TRUE;
				} else if (s.startsWith("SDK=")) {
					if (s.charAt(4) == 'F')
						wDockable = Boolean.FALSE;
					else
						wDockable = Boolean.TRUE;
				} else if (s.startsWith("SDB=")) {
					if (s.charAt(4) == 'F')
						wDefaultButton = Boolean.FALSE;
					else
						wDefaultButton = Boolean.TRUE;
				} else if (s.startsWith("SIT=")) {
					if (s.charAt(4) == 'F')
						wTabable = Boolean.FALSE;
					else
						wTabable = Boolean.TRUE;
				} else if (s.startsWith("SWU=")) {
					// All three usage flags are rewritten from the mask. For example, SWU=6 gives
					// menu false, toolbar true and popup true.
					int m = Integer.parseInt(s.substring(4));
					wUsageMenu = new Boolean((m & WIDGET_USAGE_MENU) == WIDGET_USAGE_MENU);
						
					wUsageToolbar = new Boolean((m & WIDGET_USAGE_TOOLBAR) == WIDGET_USAGE_TOOLBAR);
						
					wUsagePopup = new Boolean((m & WIDGET_USAGE_POPUP) == WIDGET_USAGE_POPUP);
						
				} else if (s.startsWith("SSU=")) {
					// Bits only ever set the separator flags to TRUE, so a clear bit keeps any
					// value set earlier or merged in.
					int m = Integer.parseInt(s.substring(4));
					if ((m & WIDGET_SEP_BEFORE) == WIDGET_SEP_BEFORE)
						wSepBefore = Boolean.TRUE;
						
					if ((m & WIDGET_SEP_AFTER) == WIDGET_SEP_AFTER)
						wSepAfter = Boolean.TRUE;

				} else if (s.startsWith("SF=")) {
					// Expects "name,style,size". For example, SF=Dialog,Bold+Italic,14 becomes
					// style "bolditalic" and size index 14, which is 120%. With a 12-point normal
					// font that gives (int)(1.2*12) = 14, plus the widgetFontAdjust option, so
					// with adjust 0 wFont is "Dialog-bolditalic-14". A missing part or a negative
					// index is caught and logged, and wFont keeps its earlier value.
					StringTokenizer st2 = new StringTokenizer(s.substring(3),",");
					try {
						String fName = st2.nextToken();
						String fStyle = st2.nextToken().toLowerCase();
						int fSize =Integer.parseInt(st2.nextToken());
						if (fStyle.equals("bold+italic") || fStyle.equals("bold + italic"))
							fStyle = "bolditalic";
						fName = fName.concat("-".concat(fStyle));
						if( fSize >=  presetFontSizes.length) fSize = 0;
		    	        fSize = presetFontSizes[fSize];
		    	        fSize = (int)(fSize*0.01*CharView.normalFont.getSize()) + Globals.getOptionValueInteger("widgetFontAdjust");
						fName = fName.concat("-").concat(String.valueOf(fSize));
						wFont = fName;
					} catch (Exception e) {
						System.err.println ("MWidget - bad setFont " + e + "," + s);
					}
				} else if (s.startsWith("SL=")) {
					// The x and y values are read in order; a missing y leaves wPositionY
					// unchanged.
					StringTokenizer st2 = new StringTokenizer(s.substring(3),",");
					if (st2.hasMoreTokens())
						wPositionX = new Integer(st2.nextToken());
					if (st2.hasMoreTokens())
						wPositionY = new Integer(st2.nextToken());
						
				} else if (s.startsWith("SSZ=")) {
					StringTokenizer st2 = new StringTokenizer(s.substring(4),",");
					if (st2.hasMoreTokens())
						wSizeW = new Integer(st2.nextToken());
					if (st2.hasMoreTokens())
						wSizeH = new Integer(st2.nextToken());
						
				} else if (s.startsWith("SM=")) {
					// The wire order is top, left, bottom, right, which differs from the order the
					// fields are declared in.
					StringTokenizer st2 = new StringTokenizer(s.substring(3),",");
					if (st2.hasMoreTokens())
						wMarginT = new Integer(st2.nextToken());
					if (st2.hasMoreTokens())
						wMarginL = new Integer(st2.nextToken());
					if (st2.hasMoreTokens())
						wMarginB = new Integer(st2.nextToken());
					if (st2.hasMoreTokens())
						wMarginR = new Integer(st2.nextToken());
						
				} else if (s.startsWith("SOFF=")) {
					// The wire order is Y, X, W, H. Each value arrives as an unsigned byte and is
					// folded to signed below, so SOFF=250,10 gives wOffsetY -6 and wOffsetX 10.
					StringTokenizer st2 = new StringTokenizer(s.substring(5),",");
					if (st2.hasMoreTokens())
						wOffsetY = new Integer(st2.nextToken());
					if (st2.hasMoreTokens())
						wOffsetX = new Integer(st2.nextToken());
					if (st2.hasMoreTokens())
						wOffsetW = new Integer(st2.nextToken());
					if (st2.hasMoreTokens())
						wOffsetH = new Integer(st2.nextToken());
					
					/* Adjust for negative values encoded as unsigned bytes */
					if( wOffsetY != null && wOffsetY.intValue() > 127) wOffsetY = new Integer(wOffsetY.intValue()-256);
					if( wOffsetX != null && wOffsetX.intValue() > 127) wOffsetX = new Integer(wOffsetX.intValue()-256);
					if( wOffsetW != null && wOffsetW.intValue() > 127) wOffsetW = new Integer(wOffsetW.intValue()-256);
					if( wOffsetH != null && wOffsetH.intValue() > 127) wOffsetH = new Integer(wOffsetH.intValue()-256);
					
				} else if (s.startsWith("SI=")) {
					wIconEnabled = new String(s.substring(3));
				
				} else if (s.startsWith("SDI=")) {
					wIconDisabled = new String(s.substring(4));
					
				} else if (s.startsWith("SRI=")) {
					wIconRollover = new String(s.substring(4));
					
				} else if (s.startsWith("SSI=")) {
					wIconSelected = new String(s.substring(4));
					
				} else if (s.startsWith("SPI=")) {
					wIconPressed = new String(s.substring(4));
					
				} else if (s.startsWith("SRSI=")) {
					wIconRolloverSelected = new String(s.substring(5));
					
				} else if (s.startsWith("SWI=")) {
					wIconWallpaper = new String(s.substring(4));
					
				} else if (s.startsWith("SHTP=")) {
					wSetHorizTextPos = s.substring(5);
					
				} else if (s.startsWith("SVTP=")) {
					wSetVertTextPos = s.substring(5);
					
				} else if (s.startsWith("SHA=")) {
					wSetHorizAlign = s.substring(4);
					
				} else if (s.startsWith("SVA=")) {
					wSetVertAlign = s.substring(4);
					
	        	} else if (s.startsWith("SBN=")) {
	        		wBoxNumber = new Integer(s.substring(4));
					
	        	} else if (s.startsWith("SPRT=")) {
	        		wSetProcessType = new Integer(s.substring(5));
					
	        	} else if (s.startsWith("SFRC=")) {
	        		wSetFrameClass = new Integer(s.substring(5));
					
	        	} else if (s.startsWith("SIS=")) {
	        		// Same index rule as SBA=: 0, negative or out-of-range indexes are logged and
	        		// leave wSetImageScale unset, and SIS=20 gives 200.
	        		int iSize = Integer.parseInt(s.substring(4));
					if( iSize >=  presetFontSizes.length) iSize = 0;
					if( iSize > 0) wSetImageScale = new Integer(presetFontSizes[iSize]);
					else
						System.err.println("MWidget.parseData() Invalid Widget Image Scale = " +s.substring(4) + "for widget = " + widgetData);

				} else if (s.startsWith("SFS="))
	        		wSetFormSize = s.substring(4);
	        }
		}
		

		/* do some other processing */
        if(Globals.getOptionValueBoolean("convertMultiLine")) {
        	// Runs after the whole string has been read, so an SHA= token anywhere in it already
        	// affects the alignment. Only the label is aligned; the tooltip is wrapped without
        	// alignment.
        	wLabel = convertToHtml(wLabel,true);
        	wTooltip = convertToHtml(wTooltip,false);
        }
        
        // Image editor frames need a form size, so "0.0x0.0" is used when SFS= was absent.
        if ((wWidgetType != null) && (wWidgetType.intValue() == WIDGET_TYPE_IMG_EDITOR_FRAME)) {
        	if(wSetFormSize == null) wSetFormSize = "0.0x0.0";
        }

        // The forceWidgetMovable option only fills in a missing value; an explicit SMV=F still
        // wins.
        if(wMovable==null && Globals.getOptionValueBoolean("forceWidgetMovable")) wMovable = Boolean.TRUE;
        
        // An explicit SLN= is kept. Otherwise boxes go to layer 3, labels, pictures and lines to
        // layer 2, and everything else, including unknown or missing types, to layer 1.
        if (wLayer == null) {
			if (wWidgetType == null)
				wLayer = new Integer(1);
			else {
				switch (wWidgetType.intValue()) {
				case WIDGET_TYPE_BUTTON:
				case WIDGET_TYPE_SPINNER:
				case WIDGET_TYPE_SLIDER:
				case WIDGET_TYPE_PROGRESS_BAR:
				case WIDGET_TYPE_CHECK_BOX:
				case WIDGET_TYPE_RADIO_BUTTON:
				case WIDGET_TYPE_LISTBOX:
				case WIDGET_TYPE_TOGGLE_BUTTON:
				case WIDGET_TYPE_RAW_TEXT:
				case WIDGET_TYPE_RTF_EDITOR:
				case WIDGET_TYPE_HTML_EDITOR:
				case WIDGET_TYPE_DATE_CHOOSER:
				case WIDGET_TYPE_BUTTON_GROUP:
				case WIDGET_TYPE_FILE_CHOOSER:
				case WIDGET_TYPE_COLOR_CHOOSER:
				case WIDGET_TYPE_PASSWORD:
				case WIDGET_TYPE_TEXT_AREA:
					wLayer = new Integer(1);
					break;
				case WIDGET_TYPE_BOX:
					wLayer = new Integer(3);
					break;
				case WIDGET_TYPE_LABEL:
				case WIDGET_TYPE_PICTURE:
				case WIDGET_TYPE_LINE:
					wLayer = new Integer(2);
					break;
				default:
				case WIDGET_TYPE_NONE:
					wLayer = new Integer(1);
					break;
				}
			}
		}
	}
	


	/** 
	 * read() -	Read a widget from the input stream
	 * @param in
	 */
	public void read(DataInputStream in) throws IOException {
		// The prefix is read signed, so a one-byte prefix covers lengths 0..127 and a two-byte
		// prefix 0..32767. A larger value comes out negative, no body is read, and widgetData
		// keeps its previous value.
		if (bytesInCount==2) 
			widgetLen = in.readShort();
		else if(bytesInCount==4)
			widgetLen = in.readInt();
		else
			widgetLen = in.readByte();

		if (widgetLen>0) {
			byte wData[] = new byte[widgetLen];
			in.readFully(wData);
			// The bytes are decoded with the platform default charset.
			widgetData = new String(wData);
		}
		// The raw string is logged before parsing, so it is visible even when parseData throws on
		// a bad number.
		AppxDebug.log(AppxDebug.TYPE_RAW_WIDGET_DATA,"WidgetData=["+widgetData+"]",AppxDebug.SEVERITY_FYI);

		/* Parse subfields within widgetData String */
		parseData();
	}
	
	/**
	 * Clears every parsed property back to "not specified" but keeps widgetData and widgetLen.
	 * read() does not call it, so fields from an earlier read persist unless the new string
	 * overwrites them.
	 */
	private void resetData() {
		/* Data derived from the widget string */
		wLayer = null;

		wLabel = null;
		wShortLabel = null;
		wTooltip = null;
		wGroupName = null;
		wShortcut = null;
		wCommand = null;
		wCommandGotFocus = null;
		wCommandLostFocus = null;
		wCommandValueAdjusted = null;

		wEnabled = null;

		wSetAntiAlias = null;
		wUsageMenu = null;
		wUsageToolbar = null;
		wUsagePopup = null;
		wSepBefore = null;
		wSepAfter = null;
		wRolloverEnabled = null;
		wBorderPainted = null;
		wContentAreaFilled = null;
		wSelected = null;
		wFocusPainted = null;
		wVisible = null;
		wRequiresSelection = null;
		wInvert = null;
		wPaintTicks = null;
		wPaintTickLabels = null;
		wSnapToTicks = null;
		
		wShowClose = null;
		wShowHelp = null;
		wShowOk = null;
		wShowMax = null;
		wShowMin = null;
		
		wMovable = null;
		wResizable = null;
		wDockable = null;
		wDefaultButton = null;
		wTabable = null;

		wColorFg = null;
		wColorBg = null;
		wColorFgDisabled = null;
		wColorBgDisabled = null;
		wColorFgRollover = null;
		wColorBgRollover = null;
		wColorBgWallpaper = null;

		wMinValue = null;
		wMaxValue = null;
		wTickMajor = null;
		wTickMinor = null;

		wTilingMode = null;
		wBorder = null;
		wWidgetType = null;

		wMarginT = null;
		wMarginB = null;
		wMarginL = null;
		wMarginR = null;
		wPositionX = null;
		wPositionY = null;
		wSizeW = null;
		wSizeH = null;
		wOffsetX = null;
		wOffsetY = null;
		wOffsetW = null;
		wOffsetH = null;
		wTabGroup = null;
		wTabSubGroupId = null;

		wIconEnabled = null;
		wIconDisabled = null;
		wIconPressed = null;
		wIconSelected = null;
		wIconRollover = null;
		wIconRolloverSelected = null;
		wIconWallpaper = null;

		wSetHorizTextPos = null;
		wSetVertTextPos = null;
		wSetHorizAlign = null;
		wSetVertAlign = null;
		wOrientation = null;
		wFont = null;
		wBoxNumber = null;
		wSetProcessType = null;
		wSetFrameClass = null;
		wSetFormSize = null;
		wSetImageScale = null;
		wSetBorderArc = null;
	}
	
	/** 
	 * setData() -	Set the widget data string yourself
	 * @param s
	 */
	public void setData(String s) {
		// A null argument throws NullPointerException at length(). widgetLen becomes the character
		// count, not a byte count.
		widgetData = s;
		widgetLen = s.length();
		resetData();
		parseData();
	}

	/** 
	 * setProp() -	Calls a method passing on parameters
	 * @param o
	 * @param n
	 * @param p
	 * @param a
	 */
	static public void setProp(Object o, String n, Class[] p, Object[] a) {
		// Looks up a public method, inherited ones included, whose parameter types exactly match
		// p; invoke unboxes Boolean and Integer arguments for primitive parameters. Any failure,
		// whether no such method or an exception thrown by the setter, is printed and swallowed.
		// This lets one widget apply harmlessly to components that lack some setters.
		try {
			Method m = o.getClass().getMethod(n,p);
			m.invoke(o, a);
		} catch (Exception e) {
			System.err.println("MWidget.setProp() e=" + e);
			System.err.println("o=" + o.getClass());
			System.err.println("n=" + n);
			System.err.println("a=" + a[0]);
		}
	}

	/** 
	 * getProp() -	Calls a method passing on parameters and returns its result
	 * @param o
	 * @param n
	 * @param p
	 * @param a
	 */
	static public Object getProp(Object o, String n, Class[] p, Object[] a) {
		// A null p finds the no-argument method. The result is null when the method returns void
		// or null, and also when the lookup or call fails; a failure is only printed.
		Object r = null;
		try {
			Method m = o.getClass().getMethod(n,p);
			r = m.invoke(o, a);
		} catch (Exception e) {
			System.err.println("MWidget.getProp() e=" + e);
			System.err.println("o=" + o.getClass());
			System.err.println("n=" + n);
			System.err.println("a=" + (a == null ? null : a[0]));
		}
		return r;
	}


	
	/** 
	 * toString() -	return the widget data
	 * @return
	 */
	public String toString() {
		// Returns the raw subfield string, or null if nothing was ever read or set.
		return (widgetData);
	}


	/** 
	 * updateComponent() -	Update the widgets value/display text
	 * @param cv
	 * @param c
	 * @param filter	0 - normal, 2 - toolbar item
	 */
	public void updateComponent(CharView cv, Object c,int filter) {
		/* Handle particular fonts for non-swing components */
		
		if (wFont != null && wFont.startsWith("helvetica")) {
			// updateComponent applies each non-null property in a fixed order, several later steps
			// depending on earlier ones. A filter of 2 marks a toolbar item, which skips text,
			// mnemonic and alignment and gates icons on the toolbarStyle option. For a lowercase
			// "helvetica" font, the first 9 characters are replaced with the printer font family
			// or the component's current family. For example, "helvetica-bold-14" on a Dialog-font
			// component becomes "Dialog-bold-14". In the second case c must be a JComponent.
			if( CharView.topBox.isPrinterAspect() && !(c instanceof AppxBox))
				wFont = cv.printerFont.getFamily().concat(wFont.substring(9));
			else
				wFont = ((JComponent)c).getFont().getFamily().concat(wFont.substring(9));
		}
			
		// "SanSerif-" has 9 characters, but cutting at 8 keeps the dash, so "SanSerif-plain-12"
		// becomes "Helvetica-plain-12".
		if (wFont != null && wFont.startsWith("SanSerif-"))
			wFont= "Helvetica".concat(wFont.substring(8));
		
		/* Make Display visible automatically */
		if (c instanceof Display && wVisible == null) {
			// A Display with no label and no OK, close or help button is given a hidden title bar
			// unless SV= said otherwise.
			if (wLabel == null && wShowOk == null && wShowClose == null && wShowHelp == null)
				wVisible = new Boolean(false);
			else
				wVisible = new Boolean(true);
		}

		/* Text areas get a default top margin */
		if (c instanceof AppxTextArea && wMarginT==null) {
			// The value 10 is a percentage of the character height, converted together with the
			// other margins further down.
			wMarginT = new Integer(10);
		}
		
		/* Opaque used to fill an un-bordered Box */
		if ((wContentAreaFilled != null) && (!(c instanceof AppxBox) || wColorBg != null))
			setProp(c,"setOpaque", new Class[] { boolean.class }, new Object[] { wContentAreaFilled });

		// getBorder may return null here, which then goes to setBorder as well.
		if (wBorder != null || wColorFgDisabled != null)
			setProp(c,"setBorder", new Class[] {Border.class},new Object[] { getBorder(cv,(Component)c) });
		// This must follow the setBorder call above, because it tests the border just installed.
		if (wSetBorderArc != null &&(c instanceof JComponent) && 
				((JComponent)c).getBorder() instanceof AppxOval3DBorder)
			setProp(((JComponent)c).getBorder(), "setArc", new Class[] { Integer.TYPE }, new Object[] { wSetBorderArc });

		
		// File choosers take the label as their dialog title. Toolbar items skip it, so the short
		// label or icon governs there.
		if (wLabel != null) {
			if (wWidgetType !=null && wWidgetType.intValue() == WIDGET_TYPE_FILE_CHOOSER)
				setProp(c,"setDialogTitle",new Class[] {String.class},new Object[] {wLabel});
			else if (filter != 2) 
				setProp(c,"setText",new Class[] {String.class},new Object[] {wLabel});
		}
			
		if (wShortLabel != null  && filter == 2 &&
				!Globals.getOptionValueString("toolbarStyle").equalsIgnoreCase("Icons"))
			setProp(c,"setText", new Class[] {String.class}, new Object[] { wShortLabel });

			
		if (wBorderPainted != null)
			setProp(c,"setBorderPainted", new Class[]{ boolean.class }, new Object[] { wBorderPainted });
			
		// Without a font spec, components other than menus, menu items and plain JButtons are
		// given the normal font size; MenuButton is included despite being a button. Components
		// lacking setFontSize only produce a logged failure.
		if (wFont != null)
			setProp(c,"setFont", new Class[] {Font.class}, new Object[] { cv.decodeFont(wFont) });
		else if (!(c instanceof JMenu || c instanceof JMenuItem || c instanceof JButton) || c instanceof MenuButton)
			setProp(c,"setFontSize",new Class[] {int.class},new Object[] {new Integer(CharView.normalFont.getSize())});
			
		if (wColorFg != null)
			applyColor(cv,c,"setForeground",wColorFg);
		if (wColorBg != null)
			applyColor(cv,c,"setBackground",wColorBg);
		if (wColorBgDisabled != null)
			applyColor(cv,c,"setDisabledBackground",wColorBgDisabled);
		if (wColorFgRollover != null)
			applyColor(cv,c,"setRolloverForeground",wColorFgRollover);
		if (wColorBgRollover != null)
			applyColor(cv,c,"setRolloverBackground",wColorBgRollover);
		if (wColorBgWallpaper != null)
			applyColor(cv,c,"setWallpaperBackground",wColorBgWallpaper);
			
		if (wEnabled != null)
			setProp(c,"setEnabled", new Class[] { boolean.class }, new Object[] { wEnabled });
			
		if (wSetAntiAlias != null)
			setProp(c,"setAntiAlias",new Class[] { boolean.class }, new Object[] { wSetAntiAlias });
		
		//assign max value if defined for spinners & sliders
		if (wMaxValue != null)
			setProp(c,"setMaximum", new Class[] { int.class }, new Object[] { wMaxValue });

		//assign min value if defined for spinners & sliders
		if (wMinValue != null)
			setProp(c,"setMinimum", new Class[] { int.class }, new Object[] { wMinValue });
		
		//assign Major tick spacing if defined for sliders
		if (wTickMajor != null)
			setProp(c,"setMajorTickSpacing", new Class[] { int.class }, new Object[] { wTickMajor });

		//assign Minor tick spacing if defined for sliders
		if (wTickMinor != null)
			setProp(c,"setMinorTickSpacing", new Class[] { int.class }, new Object[] { wTickMinor });



		// The replaced mode is written back into wTilingMode, so the icon and wallpaper loading
		// below sees 12 as well.
		if (wTilingMode != null) {
			/* Non-Display components use tiling mode 12 in place of 1 */
			if (wTilingMode.intValue() == 1 && !(c instanceof Display))
				wTilingMode = new Integer(12);
			setProp(c,"setTilingMode",new Class[] { int.class }, new Object[] { wTilingMode });

			// Modes 2 and 12 force centred text positions. The alignment block later in this
			// method applies them, but only when filter is not 2.
			if (!(c instanceof Display) && (wTilingMode.intValue() == 2 ||
					wTilingMode.intValue() == 12)) {
				wSetHorizTextPos = "CENTER";
				wSetVertTextPos = "CENTER";
			}
		}

		// An empty tooltip is skipped, so it cannot clear a tooltip already on the component.
		if (wTooltip != null && wTooltip.length()>0)
			setProp(c,"setToolTipText", new Class[] {String.class},new Object[] {wTooltip});

		//assign widget group
		if (wGroupName != null && !(c instanceof JButton || c instanceof JMenuItem))
			setProp(c,"setGroupName",new Class[] {String.class},new Object[] { wGroupName });

		if (wCommand != null)
			setProp(c,"setActionCommand", new Class[] { String.class },new Object[] { wCommand });
			
		if (wCommandGotFocus != null)
			setProp(c,"setGotFocusCommand", new Class[] { String.class },new Object[] { wCommandGotFocus });
			
		if (wCommandLostFocus != null)
			setProp(c,"setLostFocusCommand", new Class[] { String.class },new Object[] { wCommandLostFocus });
			
		if (wCommandValueAdjusted != null)
			setProp(c,"setValueAdjustedCommand", new Class[] { String.class },new Object[] { wCommandValueAdjusted });
		
		if ((wSizeW != null) && (wSizeH != null))
			setProp(c,"setCellSize", new Class[] { int.class, int.class }, new Object[] {wSizeW,wSizeH});

		// Converts 1-based cell coordinates to 0-based, so SL=5,3 places the Display at cell 4,2.
		if (wPositionX != null && wPositionY != null && (c instanceof Display))
			((Display)c).setCellLocation(wPositionX.intValue() -1, wPositionY.intValue()-1);
					
		// Text components start from left 1 and top 10, then given values override. Each value is
		// scaled by integer division: with charHeight 16 and charWidth 8, top 10 gives 10*16/100 =
		// 1 pixel and left 1 gives 0.
		if (wMarginT != null || wMarginB != null || wMarginL != null || wMarginR != null) {
			int T = 0;
			int B = 0;
			int L = 0;
			int R = 0;
			if (c instanceof JTextComponent) {
				L = 1;
				T = 10;
			}
			if (wMarginT != null)
				T = wMarginT;
			if (wMarginL != null)	
				L = wMarginL;
			if (wMarginB != null)	
				B = wMarginB;
			if (wMarginR != null)	
				R = wMarginR;
			/* Margins are percentages of the character cell size */
			T = T * CharView.charHeight / 100;
			B = B * CharView.charHeight / 100;
			L = L * CharView.charWidth / 100;
			R = R * CharView.charWidth / 100;			

			setProp(c,"setMargin", new Class[] {Insets.class}, new Object[] {new Insets(T,L,B,R)});
		}

		// Offsets scale like margins but may be negative, and division truncates toward zero. With
		// charWidth 8, an X of -6 gives -48/100 = 0 and an X of -50 gives -4.
		if (wOffsetX != null || wOffsetY != null || wOffsetW != null || wOffsetH != null) {
			int X = 0;
			int Y = 0;
			int W = 0;
			int H = 0;
			if (wOffsetX != null)
				X = wOffsetX.intValue() * CharView.charWidth / 100;
			if (wOffsetY != null)
				Y = wOffsetY.intValue() * CharView.charHeight / 100;
			if (wOffsetW != null)
				W = wOffsetW.intValue() * CharView.charWidth / 100;
			if (wOffsetH != null)
				H = wOffsetH.intValue() * CharView.charHeight / 100;

			setProp(c,"setOffset", new Class[] {Rectangle.class}, new Object[] { new Rectangle(X,Y,W,H)});
		}
			
			
		// Toolbar items skip the mnemonic.
		if (wShortcut != null && filter != 2) //menu item shortcut
			setProp(c,"setMnemonic", new Class[] { char.class }, new Object[] { wShortcut });
		
		// The value is a SwingConstants name such as "VERTICAL"; an unknown name gives null, and
		// the setter call fails and is logged.
		if (wOrientation != null)
			setProp(c,"setOrientation", new Class[] { int.class }, new Object[] { convInt(c,wOrientation) });
			
		// Only components implementing AppxScaledResource receive the scale.
		if (wSetImageScale != null && (c  instanceof AppxScaledResource))
			setProp(c,"setImageScale", new Class[] { int.class }, new Object[] { wSetImageScale });
			
		// A Display loads its icon with no tiling mode. A toolbar item gets the icon unless
		// toolbarStyle is "Text", and other components always get it with the current tiling mode.
		if (wIconEnabled != null) {
			if (c instanceof Display)
				setProp(c,"setIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconEnabled,null,c,cv) });
			else if (filter == 2  && 
					!Globals.getOptionValueString("toolbarStyle").equalsIgnoreCase("Text"))
				setProp(c,"setIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconEnabled,wTilingMode,c,cv) });
			else if (filter != 2)
				setProp(c,"setIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconEnabled,wTilingMode,c,cv) });
		}
			
		// For picture widgets the disabled icon is installed as the main icon. Because this runs
		// after the enabled icon, it replaces it.
		if (wIconDisabled != null) {
			if (wWidgetType != null && wWidgetType.intValue() == WIDGET_TYPE_PICTURE)
				setProp(c,"setIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconDisabled,wTilingMode,c,cv) });
			else if (filter == 2  && 
					!Globals.getOptionValueString("toolbarStyle").equalsIgnoreCase("Text"))
				setProp(c,"setDisabledIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconDisabled,wTilingMode,c,cv) });
			else if (filter != 2)
				setProp(c,"setDisabledIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconDisabled,wTilingMode,c,cv) });
		}
			
		// This and the rollover, pressed and rollover-enabled steps below share one rule: apply
		// unless the component is a toolbar item and toolbarStyle is "Text".
		if (wIconSelected != null) {
			if (filter == 2  && 
					!Globals.getOptionValueString("toolbarStyle").equalsIgnoreCase("Text"))
				setProp(c,"setSelectedIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconSelected,wTilingMode,c,cv) });
			else if (filter != 2)
				setProp(c,"setSelectedIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconSelected,wTilingMode,c,cv) });

		}
			
		if (wIconRollover != null) {
			if (filter == 2  && 
					!Globals.getOptionValueString("toolbarStyle").equalsIgnoreCase("Text"))
				setProp(c,"setRolloverIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconRollover,wTilingMode,c,cv) });
			else if (filter != 2)	
				setProp(c,"setRolloverIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconRollover,wTilingMode,c,cv) });
				
		}
			
		if (wIconRolloverSelected != null) {
			if (filter == 2  && 
					!Globals.getOptionValueString("toolbarStyle").equalsIgnoreCase("Text"))
				setProp(c,"setRolloverSelectedIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconRolloverSelected,wTilingMode,c,cv) });
			else if (filter != 2)		
				setProp(c,"setRolloverSelectedIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconRolloverSelected,wTilingMode,c,cv) });
		}
			
		/* The wallpaper image is passed on together with the wTilingMode */
		if (wIconWallpaper != null) 
			setProp(c,"setWallpaperImage", new Class[] {Image.class}, new Object[] { loadImage(wIconWallpaper,wTilingMode,c,cv) });
			
		// Pressed icons follow the same toolbar rule as the selected icon above.
		if (wIconPressed != null) {
			if (filter == 2  && 
					!Globals.getOptionValueString("toolbarStyle").equalsIgnoreCase("Text"))
				setProp(c,"setPressedIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconPressed,wTilingMode,c,cv) });
			else if (filter != 2)		
				setProp(c,"setPressedIcon", new Class[] {Icon.class}, new Object[] { loadIcon(wIconPressed,wTilingMode,c,cv) });
		}
			
		// Both branches make the same call, so rollover is enabled or disabled everywhere except
		// on toolbar items with the "Text" style.
		if (wRolloverEnabled != null) {
			if (filter == 2  && 
					!Globals.getOptionValueString("toolbarStyle").equalsIgnoreCase("Text"))
				setProp(c,"setRolloverEnabled", new Class[] { boolean.class }, new Object[] { wRolloverEnabled });
			else if (filter != 2)
				setProp(c,"setRolloverEnabled", new Class[] { boolean.class }, new Object[] { wRolloverEnabled });
		}
			
		// Toolbar items keep their own alignment; only other components take alignment and text
		// position from the widget.
		if (filter != 2) {
			if (wSetHorizAlign != null)
				setProp(c,"setHorizontalAlignment", new Class[] { int.class }, new Object[] { convInt(c,wSetHorizAlign) });
			if (wSetVertAlign != null)
				setProp(c,"setVerticalAlignment", new Class[] { int.class }, new Object[] { convInt(c,wSetVertAlign) });
			
			if (wSetHorizTextPos != null)
				setProp(c,"setHorizontalTextPosition", new Class[] { int.class }, new Object[] { convInt(c,wSetHorizTextPos) });
	
			if (wSetVertTextPos != null) {
				/* A label with both an icon and a font gets a zero IconTextGap */
				if (c instanceof Component) {
					// getProp with null parameter types calls the no-argument getters. A component
					// without getIcon yields null, and the gap stays as it was.
					Font fnt = (Font)getProp(c, "getFont",null,null);
					Icon icn = (Icon)getProp(c, "getIcon",null,null);
					if (fnt != null && icn != null && (c instanceof JLabel))
						setProp(c, "setIconTextGap", new Class[] {int.class}, new Object[] { new Integer(0)});
				}					
				setProp(c,"setVerticalTextPosition", new Class[] { int.class }, new Object[] { convInt(c,wSetVertTextPos) });
			}
		}
			
		if (wSelected != null)
			setProp(c,"setSelected", new Class[] { boolean.class }, new Object[] { wSelected });

		if (wFocusPainted != null)
			setProp(c,"setFocusPainted", new Class[] { boolean.class }, new Object[] { wFocusPainted });
			
		// Display routes visibility to its title bar, so the Display itself stays shown.
		if (wVisible != null) {
			if (c instanceof Display) 
				setProp(c,"setTitleVisible", new Class[] { boolean.class }, new Object[] { wVisible });
			else
				setProp(c,"setVisible", new Class[] { boolean.class }, new Object[] { wVisible });
		}

		if (wRequiresSelection != null)
			setProp(c,"setSelectionRequired", new Class[] { boolean.class }, new Object[] { wRequiresSelection });

		if (wInvert != null)
			setProp(c,"setInverted", new Class[] { boolean.class }, new Object[] { wInvert });
			
		if (wPaintTicks != null)
			setProp(c,"setPaintTicks", new Class[] { boolean.class }, new Object[] { wPaintTicks });
			
		if (wPaintTickLabels != null)
			setProp(c,"setPaintLabels", new Class[] { boolean.class }, new Object[] { wPaintTickLabels });
			
		if (wSnapToTicks != null)
			setProp(c,"setSnapToTicks", new Class[] { boolean.class }, new Object[] { wSnapToTicks });

		// These map the window-button flags onto frame-style setters; components without them only
		// log a failure.
		if (wShowMin != null)
			setProp(c,"setIconifiable", new Class[] { boolean.class }, new Object[] { wShowMin });
		if (wShowMax != null)
			setProp(c,"setMaximizable", new Class[] { boolean.class }, new Object[] { wShowMax });
		if (wShowClose != null)
			setProp(c,"setCloseable", new Class[] { boolean.class }, new Object[] { wShowClose });
		if (wShowHelp != null)
			setProp(c,"setHelpable", new Class[] { boolean.class }, new Object[] { wShowHelp });
		if (wShowOk != null)
			setProp(c,"setOKable", new Class[] { boolean.class }, new Object[] { wShowOk });

		if (wResizable != null)
			setProp(c,"setResizable", new Class[] { boolean.class }, new Object[] { wResizable });
		
		if (wMovable != null)
			setProp(c,"setMovable", new Class[] { boolean.class }, new Object[] { wMovable });

		if (wDockable != null)
			setProp(c,"setDockable", new Class[] { boolean.class }, new Object[] { wDockable });

		// Default-button status is offered only to AbstractButton subclasses.
		if (wDefaultButton != null && c instanceof AbstractButton)
			setProp(c,"setDefaultButton", new Class[] { boolean.class }, new Object[] { wDefaultButton });

		if (wTabable != null)
			setProp(c,"setTabable", new Class[] { boolean.class }, new Object[] { wTabable });
			
		if (wSetProcessType != null)
			setProp(c,"setProcessType", new Class[] {int.class },new Object[] {wSetProcessType});
				
		if (wSetFrameClass != null)
			setProp(c,"setFrameClass", new Class[] {int.class },new Object[] {wSetFrameClass});
	
		// Applied last, after every other property has been set.
		if (wSetFormSize != null)
			setProp(c,"setFormSize",new Class[] {String.class},new Object[] {wSetFormSize});
	}
	
	/** 
	 * updateComponent() -	Update the widgets value/display text
	 * @param cv
	 * @param c
	 */
	public void updateComponent(CharView cv, Object c) {
		// Filter 0 applies the full non-toolbar path.
		updateComponent(cv,c,0);
	}

	public void updateToolbarComponent(CharView cv, Object c) {
		// Filter 2 applies the toolbar rules for labels, mnemonics, icons and alignment.
		updateComponent(cv,c,2);
	}
	/**
	 * MWidget() -		Create a String counted widget for later I/O
	 */
	public MWidget() {
		// Defaults to a two-byte length prefix.
		this(2);
	}

	/**
	 * convertToHtml() -- Wrap a String in HTML tags
	 * @param text
	 * @param align
	 * @return	wrapped String
	 */
	private String convertToHtml(String text, boolean align) {
		int idx;
		boolean htmlAdded = false;
		boolean leftAlign = true;
		String result = text;
		if(result != null) {
			if(result.length() > 0) {
				if(result.indexOf('\u00B6') >= 0) {
					if( !result.toLowerCase().startsWith("<html>")) {
						htmlAdded = true;
						if( align && wSetHorizAlign != null && wSetHorizAlign.equals("CENTER")) {
							leftAlign = false;
							result = "<html><p align=center>" + result;
						}
						else if( align && wSetHorizAlign != null && (wSetHorizAlign.equals("RIGHT") || 
								wSetHorizAlign.equals("TRAILING"))) {
							leftAlign = false;
							result = "<html><p align=right>" + result;
						}
						else
							result = "<html>" + result;
					}
					else {
						if( align && wSetHorizAlign != null && wSetHorizAlign.equals("CENTER")) {
							leftAlign = false;
							// The existing "<html>" prefix is 6 characters long, and its original
							// case is kept. The alignment paragraph is inserted right after it, so
							// "<HTML>A¶B" with RIGHT becomes "<HTML><p align=right>A<br>B".
							result = result.substring(0,6) + "<p align=center>"+result.substring(6);
						}
						else if( align && wSetHorizAlign != null && (wSetHorizAlign.equals("RIGHT") || 
								wSetHorizAlign.equals("TRAILING"))) {
							leftAlign = false;
							result = result.substring(0,6) + "<p align=right>"+result.substring(6);
						}
					}
					idx = result.indexOf('\u00B6');
					// Markers are replaced one at a time from the left until indexOf finds none.
					while(idx >= 0) {
						if(idx < result.length()) 
							result = result.substring(0,idx)+"<br>"+result.substring(idx+1);
						else 
							result = result.substring(0,idx)+"<br>";
						idx = result.indexOf('\u00B6');
					}
					
					/* Aligned HTML text that was wrapped here ends with a non-breaking space */
					if( align && htmlAdded && ! leftAlign)
					{
						// Only text wrapped here with center or right alignment gets the trailing
						// non-breaking space, and it is not added after a final <br> or an
						// existing &nbsp;.
						if( !result.endsWith("<br>"))
						{
							if( !result.endsWith("&nbsp;"))
								result = result + "&nbsp;";
						}
					}
				}
			}
		}
		return result;
	}
}
