/*
 * Runs the client side of a byte-stream protocol with a server over a single socket and mirrors
 * server-driven screen, attribute, menu and object state into a shared Document. connect() opens
 * the socket and logs in, then run() enters serverLoop(), which reads one TCommand at a time and
 * dispatches on its code to a Transaction subclass that reads or writes the body. The public
 * request methods (field lists, tokens, image-item edits, sendShow) write through the same
 * initiate() path and the same stream pair. Features are negotiated once: the server's mask is
 * ANDed with the client's, and later calls are gated on that common mask.
 */
package comm;

import comm.msg.MGuiEditCmd;
import comm.msg.MStatus;
import comm.msg.MToken;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import netscape.security.PrivilegeManager;

import view.CharView;
import view.UserDialog;

/**
 *
 * The thread that runs the protocol with the server
 **/

public class IOHandler implements Runnable {
static public final String what_str=
	"@(#)Appx $Header: /src/cvs/joe/comm/IOHandler.java,v 1.2.2.21 2004/10/19 14:24:45 devuser Exp $"; 
   /**
    * Created by connect(), closed and nulled by disconnect(); the streams below all wrap this
    * socket.
    */
   private java.net.Socket socket;
   private Document doc;
   public  view.CharView view;
   private InputStream in;
   private OutputStream out;
   private DataInputStream inStr;
   private DataOutputStream outStr;
   /**
    * Copy of doc.screen taken when each Show arrives, used by sendShow() as the baseline for the
    * diff it sends back.
    */
   private byte[][] localCache;
   /**
    * Reused buffer for the flattened screen diff, sized height*width once in serverLoop().
    */
   private byte[] answer;
   private byte serverVersion;
   private int srvFeatureMask=0;			// feature mask FROM SERVER

													// every feature except FEATURE_LOAD_KEYMAP_FROM_SERVER
   private int cliFeatureMask=				// Running GUI client
			FEATURE_RUNNING_GUI_CLIENT			|
			FEATURE_PASS_PROC_ID_ON_INIT		|	// Server passes process id
			FEATURE_RUN_VIA_RT_LOAD				|	// Interpreter Runs from TLoad
			FEATURE_DATA_PALETTE_SUPPORT		|	// Supplies data palette suppor
			FEATURE_DOWNLOAD_FILE				|	// Supports file download
			FEATURE_UPLOAD_FILE					|	// Supports file uplodad
			FEATURE_ADD_FIELD					|	// Supports adding a extra field
			FEATURE_GET_LANG_BLK				|	// Supports getting language block
			FEATURE_BUTTONS						|	// Support Push Buttons
			FEATURE_CLI_PRINT					|	// Supports Client printing
			FEATURE_REL41P1_SELECT				|	// Release 4.1 point 1 "select" on changes
			FEATURE_REL41P2_TOKENS				|	// Release 4.1 point 2 "tokens"
			FEATURE_FILTER_BOXES			|	// new filtered file and field boxes
			FEATURE_DATE_CHOOSER			|	// Date Chooser support
			FEATURE_AUTO_MENUS				|	// menus come automatically from database
			FEATURE_BOX_ITM_WDGT			|	// box item work get focus properly
			FEATURE_GUI_EDIT_CMD			|	// GUI edit use gui editor
			FEATURE_LONG_DATA				|	// long data support
			FEATURE_TOKEN_SCANS				|	// Allows tokens to scan data after flush
			FEATURE_JOE2_GUI_CLIENT				|	// Set if this is the JOE2 client
			FEATURE_NO_END_PARAG				|	// Client handles no end paragraph
			FEATURE_CLIENT_CLIPBOARD			|	// Support Client side clipboard protocol
			FEATURE_CONSTANTS_EXCH				|	// Constants Exchange protocol support
			FEATURE_SERVER_TOOLBARS				|	// Support server drive toolbars
			FEATURE_CLIENT_PATH_EXPANSION			|	// Support client side path expansion
			FEATURE_ALPHA_CHANNEL_COLORS		|	// Use the new four bytes colors
			FEATURE_LONG_TOKENS			|	// tokens and menu items with long parameters
			0;
   /**
    * Zero until the feature-exchange command, so before then checkForFeature() is false for every
    * non-zero feature. After it, this holds srvFeatureMask & cliFeatureMask, where the client mask
    * is the ORed list above (every listed bit except FEATURE_LOAD_KEYMAP_FROM_SERVER).
    */
   private int comFeatureMask=	0;			// features common to server and client
   /**
    * Long-data cells queued by addLongData(); sendShow() sends them and resets this to null, so
    * each Show reply carries only cells added since the last one.
    */
   private TLongData longData=null;
   /**
    * Static, so the protocol version is shared by every instance; each constructor overwrites it
    * and connect() may lower it.
    */
   protected static int vers;
   /**
    * The last TShow read by serverLoop(); sendShow() reuses this object to send its reply, so a
    * Show must have been received first.
    */
   public TShow  show;
   public static String module = new String("comm.IOHandler");
   public static final int  E_IO_ERROR = 1;
   public static final int  E_CONNECTION_REFUSED = 2;
   public static final int  E_LOGIN_INCORRECT = 3;
   public static final int  E_SERVER_ERROR = 4;
   public static final int  E_HOSTNAME_ERROR = 5;

   public static final int DEFAULT_FEATURE_MASK=0x0FFFFFFB;
   public static final int MAX_FEATURE_MASK=0x0FFFFFFB;
   public static final int MIN_FEATURE_MASK=0x2472;		// minimum
   public static final int FEATURE_RUNNING_GUI_CLIENT=0x0001;		// Running GUI client
   public static final int FEATURE_PASS_PROC_ID_ON_INIT=0x0002;		// Server passes process id
   public static final int FEATURE_LOAD_KEYMAP_FROM_SERVER=0x0004;		// Server loads keymap info
   public static final int FEATURE_RUN_VIA_RT_LOAD=0x0008;		// Interpreter Runs from TLoad
   public static final int FEATURE_DATA_PALETTE_SUPPORT=0x0010;		// Supports data palette suppor
   public static final int FEATURE_DOWNLOAD_FILE=0x0020;	// Supports file downloads
   public static final int FEATURE_UPLOAD_FILE=0x0040;		// Supports file uploads
   public static final int FEATURE_ADD_FIELD=0x0080;		// Supports adding a extra field
   public static final int FEATURE_GET_LANG_BLK=0x0100;		// Supports getting language block
   public static final int FEATURE_BUTTONS=0x0200;		// Supports Push buttons
   public static final int FEATURE_CLI_PRINT=0x0400;		// Supports Client Printing
   public static final int FEATURE_REL41P1_SELECT=0x0800;		// Release 4.1 point 1 "select" on changes
   public static final int FEATURE_REL41P2_TOKENS=0x1000;		// Release 4.1 point 2 "Tokens"
   public static final int FEATURE_FILTER_BOXES=0x2000;		
   public static final int FEATURE_DATE_CHOOSER=0x4000;		
   public static final int FEATURE_AUTO_MENUS=0x8000;			// menus come automatically from database
   public static final int FEATURE_BOX_ITM_WDGT=0x10000;		// box item work get focus properly
   public static final int FEATURE_GUI_EDIT_CMD=0x20000;		// gui editor in joe
   public static final int FEATURE_LONG_DATA=0x40000;		// long data support
   public static final int FEATURE_TOKEN_SCANS=0x80000;		// Allows tokens to scan data after flush
   public static final int FEATURE_JOE2_GUI_CLIENT=0x00100000;		// Set if this is the JOE2 client
   public static final int FEATURE_NO_END_PARAG=0x00200000;		// Client handles no end paragraph marks
   public static final int FEATURE_CLIENT_CLIPBOARD=0x00400000;		// Support Client side clipboard protocol
   public static final int FEATURE_CONSTANTS_EXCH=0x00800000;		// Constants Exchange protocol support
   public static final int FEATURE_SERVER_TOOLBARS=0x01000000;		// Support server drive toolbars
   public static final int FEATURE_CLIENT_PATH_EXPANSION=0x02000000;		// Support client side path expansion
   public static final int FEATURE_ALPHA_CHANNEL_COLORS=0x04000000;		// Use the new four bytes colors
   public static final int FEATURE_LONG_TOKENS=0x08000000;		// long tokens and menu items with params

   public static final char COM_END_PARAG_DFLT = (char)182;	// do not change this value!
   public static final int VERSION=4;
   /**
    * Indexed by error code minus one, so code 1 maps to entry 0 and code 5 to entry 4.
    */
   private static final String[] errorMessage =
	{	"Network I/O error",                      //1
		"Connection refused by host",             //2
		"Incorrect login information",            //3
		"Network server error",                   //4
		"Unknown Host error"};                    //5

	/**
	 * Sends a command header with sub-code 70, then the item body; I/O errors are only logged, so
	 * the caller gets no failure signal.
	 */
	public void addImageItem(String ap, String fld, int r, int c) {
		TAddItem      tran = new TAddItem(ap, fld, r, c);
		try {
			initiate(new TCommand(3, (byte) 70));
			initiate(tran);
		} catch (java.io.IOException ioe) {
			System.err.println("comm.IOHandler.addImageItem() IOException = " + ioe);
		}
	}


    /**
     * Creates the buffer on first use; entries accumulate until the next sendShow() sends and
     * drops them.
     */
    public void addLongData(int r, int c, byte[] data) {
	if (longData == null) {
	    longData = new TLongData();
	}
	longData.add(r, c, data);
    }

    public void addLongData(int r, int c, String data) {
	if (longData == null) {
	    longData = new TLongData();
	}
	longData.add(r, c, data);
    }

    /**
     * True only when every bit of feature is in the common mask, so a multi-bit argument needs all
     * its bits. A zero argument always returns true because x & 0 == 0.
     */
    public boolean checkForFeature(int feature) {
	if((comFeatureMask &feature)==feature)
		return(true);
	return(false);
        }

    /**
     * Requires both an open input stream and a non-zero version; disconnect() nulls the stream, so
     * this turns false after a disconnect.
     */
    public boolean connected() {
	if(in != null && IOHandler.vers != 0)
		return(true);
	return(false);			/* return Not Connected	*/
	}

   
    /**
     * Returns 0 on success or one of the E_ codes, which xlateMessage() turns into text. With
     * hostname "invoke", userName is run as a local command line and the socket comes from that
     * process calling back; that path reads one MStatus and skips the login entirely.
     */
    public int connect(String hostname, int port, String userName, String password,
				String AP, String DB, String TY, String PR, boolean remapUpperKeys, view.UserDialog ud) {
	// Browser privilege requests are attempted only for browser id 1, and any failure is printed
	// and ignored so the connection still proceeds.
	if (CharView.browserID  == 1) {
	    try {
		Class.forName("netscape.security.PrivilegeManager");
		netscape.security.PrivilegeManager.enablePrivilege("TerminalEmulator");
		netscape.security.PrivilegeManager.enablePrivilege("DatabaseAccess");
	    } catch (Exception e) {
		System.err.println("oops e="+e);
	    }
	}

	// Clamps the requested version to the range 2..4; for example a stored 0 or 7 becomes VERSION
	// (4).
	if(vers<2 || vers>4)
		vers=VERSION;

		// Connect to host
	if (hostname.equals("invoke")) {		/*	this is a special loop back that will invoke application locally	*/
	    try {
		// Port 0 lets the OS pick a free port, and the chosen port is passed to the child as
		// "-x=localhost:<port>"; the listener is closed after the single accept.
		java.net.ServerSocket server=new java.net.ServerSocket(0,5);
		Runtime.getRuntime().exec(userName +
			" -x=localhost:" + server.getLocalPort());
		socket = server.accept();
		server.close();
		socket.setTcpNoDelay(Globals.getOptionValueBoolean("tcpNoDelay"));
		System.err.println("IOHandler.connect() socket.setTcpNoDelay("+socket.getTcpNoDelay()+")");
		// With byte counting enabled, the raw socket streams are wrapped before the Data streams,
		// so all traffic passes through the counting wrappers.
		if (AppxDebug.debugCountBytes) {
		    in = new AppxInputStream(socket.getInputStream());
		    out = new AppxOutputStream(socket.getOutputStream());
		    inStr = new DataInputStream(in);
		    outStr = new DataOutputStream(out);
		} else {
		    in = socket.getInputStream();
		    out = socket.getOutputStream();
		    inStr = new DataInputStream(in);
		    outStr = new DataOutputStream(out);
		}
		MStatus stat = new MStatus();
		stat.read(in);
	    } catch (java.io.IOException e0) {
		Thread thisThr = Thread.currentThread();
		System.err.println(thisThr + " " + module + ".connect(): Unknown Host");
		e0.printStackTrace();
		return( this.E_CONNECTION_REFUSED);		    
	    }
	} else {					/*	normal socket connection to the host			*/
	try {
		socket = new java.net.Socket(hostname, port);
		socket.setTcpNoDelay(Globals.getOptionValueBoolean("tcpNoDelay"));
		System.err.println("IOHandler.connect() socket.setTcpNoDelay("+socket.getTcpNoDelay()+")");
		if (AppxDebug.debugCountBytes) {
		    in = new AppxInputStream(socket.getInputStream());
		    out = new AppxOutputStream(socket.getOutputStream());
		    inStr = new DataInputStream(in);
		    outStr = new DataOutputStream(out);
		} else {
		    in = socket.getInputStream();
		    out = socket.getOutputStream();
		    inStr = new DataInputStream(in);
		    outStr = new DataOutputStream(out);
		}
	} catch (java.net.UnknownHostException e1) {
		Thread thisThr = Thread.currentThread();
		System.err.println(thisThr + " " + module + ".connect(): Unknown Host");
		return( this.E_HOSTNAME_ERROR); 
	} catch (java.io.IOException e0) {
		Thread thisThr = Thread.currentThread();
		System.err.println(thisThr + " " + module + ".connect(): Connection Error");
		e0.printStackTrace();
		return( this.E_CONNECTION_REFUSED);		    
	}
	    try {
		// Login runs synchronously on the calling thread before serverLoop() starts, using the
		// same streams.
		TLogin tran= (TLogin)this.initiate(new TLogin(userName, password, AP, DB, TY, PR, remapUpperKeys, vers, ud));
		if(!tran.loginOK) return( this.E_LOGIN_INCORRECT);
		if(!tran.serverOK) return( this.E_SERVER_ERROR ); 
		// Negotiates down to the lower of the two versions; for example a client at 4 and a server
		// reporting 3 leaves vers at 3 for all later traffic.
		if(tran.remote_version<vers)
			vers=tran.remote_version;
	    }catch (java.io.IOException e) {
		e.printStackTrace();
		return( this.E_IO_ERROR );
	    }
	}
	return( 0 );
    }

    /**
     * Sends a command header with sub-code 78, then the deferred-edit body; errors are logged
     * only.
     */
    public void deferEdit(int row, int col, int data, int ch, int spcDcte) {
	TDeferEdit      tran = new TDeferEdit(row, col, data, ch, spcDcte);
	try {
		initiate(new TCommand(3, (byte) 78));
		initiate(tran);
	} catch (java.io.IOException ioe) {
		System.err.println("comm.IOHandler.deferEdit() IOException = "+ioe);
	}
    }

	  /**
	  *
	  * Closes the streams and the socket to the server
	  *
	  **/

	public void disconnect() throws IOException
	{
	  // Must only be called while connected; it dereferences in, out and socket without null
	  // checks. Nulling them afterwards is what makes connected() report false.
	  in.close();
	  out.close();
	  socket.close();

	  in=null;
	  out=null;
	  socket=null;
	}

	/**
	 * Sends the handle and return code with no command header first, unlike the other request
	 * methods.
	 */
	public void fireObjectEvent(int h, int rc) {
		TObjectEvent evt = new TObjectEvent();
		evt.setReturnHandle(h);
		evt.setReturnError(rc);
		try {
			initiate(evt);
		} catch (java.io.IOException ioe) {
			System.err.println("comm.IOHandler.filreObjectEvent() IOException = "+ioe);
		}
	}




    /**
     * Sends sub-code 84, then the row, column and raw date bytes.
     */
    public void formatDate(int r, int c, byte[] data) {
	TFormatDate tran = new TFormatDate(r,c,data);
	try {
		initiate(new TCommand(3, (byte) 84));
		initiate(tran);
	} catch (java.io.IOException ioe) {
	    System.err.println("IOHandler.formatDate(): IOException "+ioe);
	}
    }

	   /**
	    *
	    *  Sends a request for the list of applications on the server
	   **/

	public void getAppList() {
	// Sends only a header (class 0, code 28) with no body. serverLoop()'s case 28 is the branch
	// that reads a TAppList and loads it into the document.
	try {
		initiate(new TCommand(0, (byte) 28));
	} catch (java.io.IOException ioe) {
		System.err.println("sendAppListReq(): IOException "+ioe);
	}

	}

	public int getCliFeatureMask() {
		return(cliFeatureMask);
	}
	public int getComFeatureMask() {
		return(comFeatureMask);
	}



    /**
     * The header code 49 matches serverLoop()'s field-list case, which loads whatever list is read
     * into the document.
     */
    public void getFieldList(String app, String file) {
	try {
		initiate(new TCommand(3, (byte) 49));
		initiate(new TFieldList(app, file));
	} catch (java.io.IOException ioe) {
		System.err.println("sendFieldListReq(): IOException "+ioe);
	}
    }

	   /**
	    *
	    *  Sends a request for the list of files of an application on the server
	   **/

	public void getFileList(String app) {
	// The header code 29 matches serverLoop()'s file-list case.
	try {
		initiate(new TCommand(3, (byte) 29));
		initiate( new TFileList(app));
	} catch (java.io.IOException ioe) {
		System.err.println("sendFileListReq(): IOException "+ioe);
	}

	}

    /**
     * The same TResource object sends the request and then supplies the result; null means an I/O
     * error occurred, not a missing resource.
     */
    public String getResource(String cache, String key, String url) {
	TResource res = new TResource(cache, key, url);
	try {
		initiate(new TCommand(3, (byte) 83));
		initiate(res);
		return(res.getResource());
	} catch (java.io.IOException ioe) {
		System.err.println("sendResourceReq(): IOException "+ioe);
		return(null);
	}
    }


	public int getSrvFeatureMask() {
		return(srvFeatureMask);
	}

	/**
	 * Writes the request and then reads the reply on the calling thread with a fresh, empty
	 * TToken. It returns null if either step fails.
	 */
	public MToken getToken(int id, int group, int signature) {
		TToken tran=new TToken(id,group,signature);
		try {
			initiate(new TCommand(3, (byte) 79));
			initiate(tran);
			tran=new TToken();
			initiate(tran);
			return(tran.getToken());
		} catch (java.io.IOException ioe) {
			System.err.println("sendTokenReq(): IOException "+ioe);
			return(null);
		}
	}

    /**
     * Each transaction is bound to the shared stream pair right before it runs, so the same object
     * can be run twice to read and then reply. Returning the argument lets callers cast the result
     * back to its concrete type.
     */
    public Transaction initiate(Transaction tran) throws java.io.IOException {
	tran.setStreams(inStr,outStr);
	tran.start();
	return(tran);
    }

    /**
     * Registers with the document and sets the static view on Transaction, so the last IOHandler
     * built decides which view every transaction uses.
     */
    public IOHandler(Document d,view.CharView v, int version) {
	this.doc = d;
	this.view = v;
	vers=version;
	this.doc.registerIOHandler(this);
	Transaction.setView(v);
    }

    public IOHandler(Document d,view.CharView v) {
	this(d,v,VERSION);
    }

    /**
     * Sends sub-code 76, then the old and new positions of the item.
     */
    public void moveImageItem(int oldRow, int oldCol, int newRow, int newCol) {
	TMoveItem      tran = new TMoveItem(oldRow, oldCol, newRow, newCol);
	try {
		initiate(new TCommand(3, (byte) 76));
		initiate(tran);
	} catch (java.io.IOException ioe) {
		System.err.println("comm.IOHandler.moveImageItem() IOException = "+ioe);
	}
    }

    /**
     * Sends sub-code 77, then the old and new position plus height and width.
     */
    public void resizeImageItem(int or, int oc, int nr, int nc, int h, int w) {
	TResizeItem      tran = new TResizeItem(or, oc, nr, nc, h, w);
	try {
		initiate(new TCommand(3, (byte) 77));
		initiate(tran);
	} catch (java.io.IOException ioe) {
		System.err.println("comm.IOHandler.resizeImageItem() IOException = "+ioe);
	}
	

    }

    /**
     * Thread entry point; it returns only once serverLoop() has finished, either through the
     * finish command or an I/O error.
     */
    public void run() {
	serverLoop();
    }

    public void sendGuiEditCmd(
		int commandSelector, int commandSubSelector, int pOldRow, int pOldCol, int pNewRow, int pNewCol,
		int sRows, int sCols, String pAppName, String pFieldName) {
	MGuiEditCmd		 cmd;

	cmd = new MGuiEditCmd(commandSelector, commandSubSelector, pOldRow, pOldCol, pNewRow, pNewCol,
				sRows, sCols, pAppName, pFieldName);
	sendGuiEditCmd(cmd);
    }

    /**
     * Dropped silently when the server did not agree to FEATURE_GUI_EDIT_CMD during feature
     * exchange.
     */
    public void sendGuiEditCmd(MGuiEditCmd command) {
	TGuiEditCmd		 tran;

	if(checkForFeature(this.FEATURE_GUI_EDIT_CMD)==true) {
		tran = new TGuiEditCmd(command);
		try {
			initiate(new TCommand(3, (byte) 82));
			initiate(tran);
		} catch (java.io.IOException ioe) {
			System.err.println("comm.IOHandler.sendGuiEditCmd() IOException = "+ioe);
		}
	}

    }

	/**
	 * Builds a flattened diff of doc.screen against localCache, the copy taken when the last Show
	 * arrived. Unchanged cells are sent as 0 and changed cells as their current byte; for example,
	 * with width 80, cell (2,5) goes at index 165.
	 */
	public void sendShow() {
		doc.setLocked(true);
		// With display mode bit 0x20 set, success becomes true only if some cell above the last
		// three rows differs from doc.cache; on a 24-row screen only rows 0 to 20 are checked.
		// Without the bit, success is always true.
		if((doc.display.mode & 0x20)!=0)
		{
		  show.success=false;
		  for(int r=0;r<doc.siz.height;++r)
			for(int c=0;c<doc.siz.width;++c) {
				if(doc.screen[r][c]==localCache[r][c])
					answer[r*doc.siz.width+c]=0;
				else
					answer[r*doc.siz.width+c] = doc.screen[r][c];
				if(show.success==false && r<doc.siz.height-3 && doc.screen[r][c]!=doc.cache[r][c]) show.success=true;
			}
		 }
		else {
			show.success=true;
			for(int r=0;r<doc.siz.height;++r)
			for(int c=0;c<doc.siz.width;++c) {
				if(doc.screen[r][c]==localCache[r][c])
					answer[r*doc.siz.width+c]=0;
				else
					answer[r*doc.siz.width+c] = doc.screen[r][c];
			}
		}	


		try {
			// Order matters: the header, the screen diff, then the Show reply, all as one
			// exchange.
			initiate(new TCommand(2, (byte) 12));
			initiate(new TUpdateScreen(answer));
    			initiate(show);
		} catch (java.io.IOException ioe) {
			System.err.println("sendShow(): IOException "+ioe);
		}
		// Mode bit 0x40 makes the current screen the new doc.cache baseline for the next success
		// test.
		if((doc.display.mode & 0x40)!=0) {
			for(int r=0;r<doc.siz.height;++r) {
				System.arraycopy(doc.screen[r],0,doc.cache[r],0,doc.siz.width);
			}
		}
	// When long data was agreed, a long-data block follows every Show reply, and an empty one is
	// sent if nothing was queued.
	if(checkForFeature(this.FEATURE_LONG_DATA)==true) {

		try {
			initiate(new TCommand(2, (byte) 86));

				if (longData == null) {	
					longData = new TLongData();	
				}
				initiate(longData); 
				// Cleared only after a successful send; on an I/O error the queued cells stay for
				// the next Show.
				longData=null;
		} catch (java.io.IOException ioe) {
			System.err.println("sendShow(): IOException "+ioe);
		}
	}
		doc.resetMenus();
	}

    /**
     * Buffers are sized from doc.siz once, so the document size must be fixed before this runs.
     * The document is locked as each command is read, and only some branches unlock it, leaving
     * the lock held across consecutive commands.
     */
    public  void serverLoop() {
	boolean finished = false;
	localCache = new byte[doc.siz.height][doc.siz.width];
	answer = new byte[doc.siz.height*doc.siz.width];

	do {
	    try {
			TCommand command = (TCommand) initiate(new TCommand());
			doc.setLocked(true);
				switch (command.command) {
					// Codes 4 and 79 are read and ignored.
					case 4:
					case 79:
						break;
					case 10:
						view.setStatusText("Negotiating GUI Interface options...");
						view.repaint();
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T Init");
						initiate(new TInit());
						break;
					case 14:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T Finish");
						doc.finish = true;
						// Closes the socket and streams here, so the loop must end right after;
						// finished stops the do-while.
						disconnect();
						finished = true;
						break;
					case 17:
						view.setStatusText("Attaching GUI interface to server session...");
						view.repaint();
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T Attach");
						initiate(new TAttach(doc.siz));
						view.newConnection();
						break;
					case 25:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T Ping");
						initiate(new TPing());
						// A ping reply is one of the points that releases the document lock.
						doc.setLocked(false);
						break;
					case TLoadUrl.type:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T LoadUrl");
						TLoadUrl loadUrl = new TLoadUrl();

						initiate(loadUrl);

						doc.loadUrl(loadUrl.url());
						break;
					case 28:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T AppList");
						view.setStatusText("Downloading App List...");
						view.repaint();
						TAppList appList = new TAppList();

						initiate(appList);
						doc.loadAppList(appList.getList());
						view.setStatusText("");
						view.repaint();
						doc.setLocked(false);
						break;
					case 64:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T CreateObject");
						TCreateObject objectSpecs = new TCreateObject();
						// The same object is run twice: first to read the create request, then,
						// after the document has built the local object, to send the result back.
						initiate(objectSpecs);
						doc.createLocalObject(objectSpecs);
						initiate(objectSpecs);
						doc.setLocked(false);
						break;
					case 65:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T InvokeMethod");
						TInvokeMethod methodSpecs = new TInvokeMethod();
						// Read the call, invoke it locally, then reply with the same object
						// carrying the result.
						initiate(methodSpecs);
						doc.invokeLocalMethod(methodSpecs);
						initiate(methodSpecs);
						doc.setLocked(false);
						break;
					case 66:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T DestroyObject");
						TDestroyObject objectSpecsD = new TDestroyObject();
						initiate(objectSpecsD);
						doc.destroyLocalObject(objectSpecsD);
						doc.setLocked(false);
						break;
					case 68:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T Feature Exchange");
						TFeatureExch featureTran = new TFeatureExch();
						// The first run reads the server's mask and the second sends the client's.
						// For example, a server mask of 0x2472 ANDed with the client mask gives
						// 0x2472, which lacks FEATURE_SERVER_TOOLBARS, so the default toolbar is
						// built.
						initiate(featureTran);
						srvFeatureMask = featureTran.getSrvMask();
						comFeatureMask = srvFeatureMask & cliFeatureMask;
						featureTran.setCliMask(cliFeatureMask);
						initiate(featureTran);
						if(!checkForFeature(FEATURE_SERVER_TOOLBARS))
							view.createDefaultToolbar();
						break;
					case 29:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T FileList");
						view.setStatusText("Downloading File List...");
						view.repaint();
						TFileList fileList = new TFileList();
	
						initiate(fileList);
						doc.loadFileList(fileList.getList());
						view.setStatusText("");
						view.repaint();
						doc.setLocked(false);
						break;
					case 49:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T FieldList");
						view.setStatusText("Downloading Field List...");
						view.repaint();
						TFieldList fieldList = new TFieldList();

						initiate(fieldList);
						doc.loadFieldList(fieldList.getList());
						view.setStatusText("");
						view.repaint();
						doc.setLocked(false);
						break;
				    case 69:
					AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T ProcId");
					TProcId procId = new TProcId();
					initiate(procId);
					// The process id is stored in the document and as the lastPid option; the
					// expanded-option cache is reset so values built from lastPid, such as the
					// window title read next, pick up the new id.
					doc.setProcId(procId.pid());
					Globals.setOptionValue("lastPid",procId.pid());
					Globals.resetExpandedCache();		// lastPid option has changed so reset cache
					view.setTitle(Globals.getOptionValueString("windowTitle"));
					break;
					case TSendFile.type:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T SendFile");
						view.setStatusText("Downloading File...");
						view.repaint();
						TSendFile sendFile = new TSendFile();
						initiate(sendFile);
						view.setStatusText("");
				        view.paint(view.getGraphics());
						doc.setLocked(false);
						break;
					case 72:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T AddField");
						// The box-item widget flag tells the transaction which body layout to
						// expect.
						TAddField addField = new TAddField(checkForFeature(this.FEATURE_BOX_ITM_WDGT));
						initiate(addField);
						doc.addField(addField.getList());
						break;
					case TRecvFile.type:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T RecvFile");
						view.setStatusText("uploading File...");
						view.repaint();
						TRecvFile recvFile = new TRecvFile();
						initiate(recvFile);
						view.setStatusText("");
				        view.paint(view.getGraphics());
						doc.setLocked(false);
						break;
					case 74:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T UpdateLangId");
						TUpdateLangId lang = (TUpdateLangId) initiate(new TUpdateLangId());

						doc.updateLangId(lang);
						break;
					case 75:
						TButton button = (TButton) initiate(new TButton());
						doc.button = button.button;
						break;
					case 81:
						TMenu menu = (TMenu) initiate(new TMenu());
						doc.addMenu(menu);
						break;
					case 85:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T SetField");
						TSetField setField = new TSetField();
						initiate(setField);
						// The update to the document and view is handed to the Swing event thread,
						// and the lock is released there, not in this loop, so later commands can
						// run before the field is set.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								IOHandler.this.doc.setField(setField.getRow(), setField.getCol(), setField.getValue());
								Document.setLocked(false);
								IOHandler.this.view.repaint();
							}
						});
						break;
					case 87:
						view.setStatusText("Loading clipboard from server...");
						view.repaint();
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T WriteClipboard");
						initiate(new TWriteClipboard());
						break;
					case 88:
						view.setStatusText("Sending clipboard to server...");
						view.repaint();
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T ReadClipboard");
						initiate(new TReadClipboard());
						break;
					case TConstantsExch.type:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T Constants Exchange");
						TConstantsExch constantsTran = new TConstantsExch();
						Hashtable clientConstants = null;
						// With the netcardLockupFix option on, only the separators, OS name and
						// version and client version are sent; otherwise user, architecture,
						// directory and home entries are added as well.
						if (Globals.getOptionValueBoolean("netcardLockupFix")) {
							clientConstants = new Hashtable(6);
						} else {
							clientConstants = new Hashtable(14);
							clientConstants.put("sun.cpu.endian", System.getProperty("sun.cpu.endian"));
							clientConstants.put("user.name", System.getProperty("user.name"));
							clientConstants.put("user.language", System.getProperty("user.language"));
							clientConstants.put("os.arch", System.getProperty("os.arch"));
							clientConstants.put("user.dir", System.getProperty("user.dir"));
							clientConstants.put("java.io.tmpdir", System.getProperty("java.io.tmpdir"));
							clientConstants.put("user.home", Globals.getOptionValueString("userHome"));
							clientConstants.put("clientHome", Globals.getOptionValueString("clientHome"));
						}
						clientConstants.put("file.separator", System.getProperty("file.separator"));
						clientConstants.put("line.separator", System.getProperty("line.separator"));
						clientConstants.put("path.separator", System.getProperty("path.separator"));
						clientConstants.put("os.name", System.getProperty("os.name"));
						clientConstants.put("os.version", System.getProperty("os.version"));
						clientConstants.put("client.version", "4.2.5");
						constantsTran.setClientList(clientConstants);
						initiate(constantsTran);
						// Server constants go to the current Globals, replacing whatever the
						// exchange returned last time.
						Globals.getCurrentGlobals().setServerConstants(constantsTran.getServerList());
						break;
					case 19:
    						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T Keymap");
						view.setStatusText("Loading Initialization data from server...");
						view.repaint();
						if(doc.keymap==null)
							doc.keymap=new Hashtable();
						TKeymap tk = (TKeymap) initiate(new TKeymap());
						// Keymaps are stored by id, so a repeated id replaces the earlier map
						// rather than adding one.
						doc.keymap.put(tk.map.id,tk.map);
						// Once the table holds more than three keymaps, each further keymap is
						// followed by reading one extra command and discarding it without
						// dispatching.
						if(doc.keymap.size()>3)					/* more than three keymaps loaded:	*/
							initiate(new TCommand());	/* read and drop the next command */
						break;
					case 12:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T Show");
						// Stored in the show field because sendShow() later replies with this same
						// object.
						show = (TShow) initiate(new TShow(checkForFeature(FEATURE_BOX_ITM_WDGT),doc.button));
						if((show.display.mode& 4)!= 0)		// beep requested
							view.beep();
						doc.display = show.display;
						// Snapshot of the screen before this Show's update; sendShow() diffs
						// against it to send only the cells changed since this point.
						for(int r=0;r<doc.siz.height;++r) {
							System.arraycopy(doc.screen[r],0,localCache[r],0,doc.siz.width);
						}
						// A document update runs when mode bit 2 is set or the mode is exactly 32,
						// under syncLock. Typeahead (bit 8) is processed only inside that branch,
						// after unlocking.
						if((doc.display.mode & 2) != 0 || doc.display.mode == 32) {
							synchronized (doc.syncLock) {
							    doc.update();
							}
							if((doc.display.mode & 8)!= 0) {		// typeahead allowed
								doc.setLocked(false);
								view.processTypeaheadBuffer();
							}
						}
						break;

					case 21:
          					AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T UpdateScreen");
						TUpdateScreen scr = (TUpdateScreen) initiate(new TUpdateScreen());
						for(int r=0;r<doc.siz.height;++r)
						{  
							try {
								// Each row of the flat buffer is copied into Schanges; a length
								// mismatch is logged with the sizes and a byte dump, and the loop
								// goes on with the next row.
								System.arraycopy(scr.data,r*doc.siz.width,doc.Schanges[r],0,doc.siz.width);
							} catch (Exception e) {
									System.err.println("IOHandler.serverLoop() arraycopy() exception: "+e);
									System.err.println("-->System.arraycopy(scr.data, r * Document.siz.width, doc.Schanges[r], 0, Document.siz.width);");
									System.err.println("-->  scr.data.length="+scr.data.length+", r="+r+", Document.siz.width="+doc.siz.width+", doc.Schanges[r].length="+doc.Schanges[r].length);
									AppxDebug.logBytes(scr.data);
									Thread.dumpStack();
							}
							// A zero byte means no change, so only non-zero bytes overwrite the
							// screen.
							for(int c=0;c<doc.siz.width;++c)
							{  
								if(scr.data[r*doc.siz.width+c] != 0) 
								  doc.screen[r][c] = scr.data[r*doc.siz.width+c]; 
							}
						}
						break;
					case 22:
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T UpdateAttribute");
						TUpdateAttribute attr = (TUpdateAttribute) initiate(new TUpdateAttribute());
						
						for(int r=0;r<doc.siz.height;++r)
						  for(int c=0;c<doc.siz.width;++c)
						  {  
							// A value of -1 leaves a cell alone. Otherwise, since & binds tighter
							// than |, the high 32 bits are kept and the low 32 replaced, and
							// masking the new value stops a negative value's sign extension from
							// reaching the high half.
							if(attr.data[r*doc.siz.width+c] != -1)
						    { doc.attributes[r][c] = doc.attributes[r][c] & 0xFFFFFFFF00000000l | (long)attr.data[r*doc.siz.width+c] & 0xFFFFFFFFl;
						    }
						  }
						// Bit 0x100 is cleared across the whole row height-4 after every basic
						// attribute update, whatever values were received for it.
						for(int c=0;c<doc.siz.width;++c)
						  doc.attributes[ doc.siz.height-4][c] &= ~0x100L;
					        break;

					case 27:
        					AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** T UpdateAttribute");
					        TUpdateExtendedAttribute attrX = (TUpdateExtendedAttribute) initiate(new TUpdateExtendedAttribute());

						for(int r=0;r<doc.siz.height;++r)
						  for(int c=0;c<doc.siz.width;++c)
						  {  
							// Mirror of the basic case: -1 skips the cell, and otherwise the low
							// 32 bits are kept and the value shifted into the high 32.
							if(attrX.data[r*doc.siz.width+c] != -1)
						    { doc.attributes[r][c] = doc.attributes[r][c] & 0x00000000FFFFFFFFl | ((long)attrX.data[r*doc.siz.width+c] << 32 & 0xFFFFFFFF00000000l);
						    }
						  }
					
						break;

					default:
						// Unknown codes are only logged; no body is read, so any bytes that follow
						// would be read as the next command.
						AppxDebug.log(AppxDebug.TYPE_SERVER_REQUEST, "** Unknown command: " + command.command);
				}
	    } catch (java.io.IOException e) {
		// Any I/O error ends the session: the document is marked finished and the socket is
		// closed, with close errors ignored.
		System.err.println("IOHandler.serverLoop(): " + e);
		doc.finish = true;
		finished = true;
		try { socket.close(); } catch (Exception ce) { }
	    }
	} while(!finished);
    }

    /**
     * These setters replace the masks outright; setting the common mask bypasses the AND done
     * during feature exchange.
     */
    public void setCliFeatureMask(int mask) {
	cliFeatureMask=mask;
	}
    public void setComFeatureMask(int mask) {
	comFeatureMask=mask;
	}
    public void setSrvFeatureMask(int mask) {
	srvFeatureMask=mask;
	}


    /**
     * rc must be between 1 and 5; 0 or anything above 5 throws ArrayIndexOutOfBoundsException. The
     * success value 0 from connect() has no message.
     */
    public String xlateMessage(int rc) {
	return( errorMessage[rc-1] );
    }


}
