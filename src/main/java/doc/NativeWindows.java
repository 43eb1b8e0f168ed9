/*
 * Connects document display, printing and command execution to Windows through a native library
 * that loadWinprintdll loads on first use. The outcome is remembered in winprintdllStatus, and
 * every public method checks it before calling a native function. readRegistryString looks up the
 * shell command registered for a file extension. launchDocument and submitPrintRequest use that
 * lookup to decide whether a PDF goes to a separate program or through the native launch and print
 * calls. For display, print setup and PDF printing, the static last* fields are filled in first,
 * and then a helper thread is started with this instance.
 */
package doc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

import view.CharView;

/**
 * Windows specific file I/O functions, allows use
 * of built-in Windows application association and
 * print spooling services.
 */
public
class NativeWindows
        implements Native {
    private static final String libraryName = "NativeWindows425";
    /**
     * Windows predefined registry root key handles, passed as rootKey to read_registry_string.
     */
    private static final int HKEY_CLASSES_ROOT = 0x80000000;
    private static final int HKEY_CURRENT_CONFIG = 0x80000005;
    private static final int HKEY_CURRENT_USER = 0x80000001;
    private static final int HKEY_DYN_DATA = 0x80000006;
    private static final int HKEY_LOCAL_MACHINE = 0x80000002;
    private static final int HKEY_PERFORMANCE_DATA = 0x80000004;
    private static final int HKEY_USERS = 0x80000003;
    /**
     * Load state of the native library: 0 means not yet tried, 1 means loaded, 2 means tried and
     * failed. It is set to 2 before the attempt, so a failed load is never retried.
     */
    private static int winprintdllStatus = 0;
    /**
     * Hand-off values for the helper threads started by displayFile and submitPrintRequest. They
     * are static, so they are shared by every instance and overwritten by the next request.
     */
    protected static String lastConfigString;
    protected static String lastDisplayString;
    protected static String lastPrintCommand;
    protected static String lastPrintFilename;
    protected static String lastPrintString;
    protected static boolean lastRemove;

    protected static native String get_printer_name();

    protected static native boolean launch_document(String verb, String filename);

    protected static native String read_registry_string(int rootKey, String path, String key);

    protected static native boolean shellexec(String[] exec_args);

    protected static native boolean winprint(String[] args);

    protected static native boolean winprint_setup();

    /**
     * With nativeApi false, the command runs through Runtime.exec, optionally waits for the
     * process, then pauses 5 seconds and returns true; an exec failure is printed and returns
     * false. With nativeApi true, the command goes to the native shellexec, prefixed with "/W "
     * when waiting; this returns true once the library is loaded, whatever shellexec reports.
     */
    private static final boolean executeCommand(String execString, boolean wait, boolean nativeApi) {
        if (!nativeApi) {
            Runtime rt = Runtime.getRuntime();
            try {
                Process pr = rt.exec(execString);
                if (wait && pr != null)
                    try {
                        pr.waitFor();
                    } catch (Exception e) {
                        System.err.println("");
                    }
                // This 5-second pause happens on every successful exec, even after waitFor, so the
                // caller is always held at least that long.
                Thread.sleep(5000L);
                return true;
            } catch (Exception e) {
                System.err.println(e.toString());
            }
        } else if (loadWinprintdll()) {
            String[] args = new String[1];
            args[0] = execString;
            if (wait)
                args[0] = new StringBuffer("/W ").append(execString).toString();
            shellexec(args);
            return true;
        }
        return false;
    }

    /**
     * Does two registry reads under HKEY_CLASSES_ROOT. The first maps the extension to a file
     * type; the second reads "<filetype>\shell\<command>\command". For example, ".pdf" with
     * "print" first reads ".pdf", then reads the print command under the type name it returned.
     * Returns null if either read fails or the library is not loaded.
     */
    private static final String getWindowsCommandForExtension(String extension, String command) {
        String filetype = null;
        String windowsCmd = null;
        String result = null;
        // A leading dot is added when missing, so "pdf" and ".pdf" give the same lookup. An empty
        // extension throws here.
        if (extension.charAt(0) == '.') {
            filetype = readRegistryString(HKEY_CLASSES_ROOT, extension, "");
        } else {
            filetype = readRegistryString(HKEY_CLASSES_ROOT, new StringBuffer(".").append(extension).toString(), "");
        }
        if (filetype != null) {
            windowsCmd = readRegistryString(HKEY_CLASSES_ROOT, new StringBuffer("").append(filetype)
                    .append("\\shell\\").append(command)
                    .append("\\command").toString(), "");
            if (windowsCmd != null)
                result = windowsCmd;
        }
        return result;
    }

    private static final String getWindowsPrinterName() {
        if (loadWinprintdll())
            return get_printer_name();
        return null;
    }

    private static final boolean isWinprintdllLoaded() {
        return loadWinprintdll();
    }

    /**
     * Parses key=value lines into a table, trimming both sides. Lines without '=' or starting with
     * '=' are ignored, and a repeated key keeps its last value. Returns null for a null name or
     * when the file cannot be opened; a read error ends the loop early and returns what was read
     * so far.
     */
    private static final Hashtable loadConfigFile(String configFile) {
        Hashtable masterList = new Hashtable();
        if (configFile == null)
            return null;
        String filename = Globals.stripQuotesFromString(configFile);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(filename));
        } catch (Exception e) {
            System.err.println(new StringBuffer("doc.LocalPrint.loadConfigFile(failed 1) exception=").append(e).toString());
            return null;
        }
        String sectionname = null;
        String line = null;
        int equaloffset = 0;
        do {
            try {
                line = br.readLine();
                if (line != null && line.length() > 0) {
                    line = line.trim();
                    equaloffset = line.indexOf("=");
                    if (equaloffset > 0)
                        masterList.put(line.substring(0, equaloffset).trim(),
                                line.substring(equaloffset + 1).trim());
                }
            } catch (Exception e) {
                line = null;
            }
        } while (line != null);
        try {
            br.close();
        } catch (Exception e) {
            System.err.println(new StringBuffer("LocalPrint.loadConfigFile() config file close() failed, exception=").append(e).toString());
        }
        return masterList;
    }

    /**
     * With a CharView applet present, the DLL is copied from the applet's class resources into
     * userClientRoot if it is not already there, then loaded by absolute path. Otherwise
     * System.loadLibrary searches the library path.
     */
    private static final boolean loadWinprintdll() {
        if (winprintdllStatus == 0) {
            winprintdllStatus = 2;
            if (CharView.view != null &&
                    CharView.view.applet != null) {
                File dllFile = new File(new StringBuffer(String.valueOf(Globals.getOptionValueString("userClientRoot"))).append(File.separator).append("NativeWindows425").append(".dll").toString());
                if (!dllFile.exists())
                    AppxToolkit.copyURL(CharView.view.applet.getClass().getResource("/NativeWindows425.dll"), dllFile);
                try {
                    System.err.println("load");
                    System.load(dllFile.getAbsolutePath());
                    winprintdllStatus = 1;
                } catch (Exception | UnsatisfiedLinkError e) {
                    System.err.println(new StringBuffer("NativeWindows.loadWinprintdll(1) failed to load DLL. exception=").append(e).toString());
                }
            } else {
                try {
                    System.err.println("loadLibrary");
                    System.loadLibrary("NativeWindows425");
                    winprintdllStatus = 1;
                } catch (Exception | UnsatisfiedLinkError e) {
                    System.err.println(new StringBuffer("NativeWindows.loadWinprintdll(2) failed to load DLL. exception=").append(e).toString());
                }
            }
        }
        if (winprintdllStatus == 1)
            return true;
        return false;
    }

    /**
     * The native call signals failure with a string beginning "**ERROR**", which is logged and
     * turned into null. Null is also returned when the library is not loaded.
     */
    private static final String readRegistryString(int hkey, String section, String key) {
        String result = null;
        if (loadWinprintdll()) {
            result = read_registry_string(hkey, section, key);
            if (result.startsWith("**ERROR**")) {
                System.err.println(new StringBuffer("doc.LocalPrint.readRegistryString() ").append(result).toString());
                result = null;
            }
        }
        return result;
    }

    /**
     * Stores the display request in the static fields and hands it to a DisplayFileThread. It
     * joins that thread only when wait is set. Returns true once the thread is started, not when
     * display succeeds.
     */
    public boolean displayFile(String displayString, boolean wait, boolean remove) {
        if (loadWinprintdll()) {
            lastDisplayString = displayString;
            lastRemove = remove;
            Thread initThread = new DisplayFileThread(this);
            initThread.start();
            if (wait)
                try {
                    initThread.join();
                } catch (Exception e) {
                    System.err.println(new StringBuffer("NativeWindows.displayFile() initThread exception=").append(e).toString());
                }
            return true;
        }
        return false;
    }

    public boolean executeCommand(String execString, boolean wait) {
        return executeCommand(execString, wait, true);
    }

    /**
     * Only for a PDF whose registered command names a program containing "acro" is a direct
     * command built. Its switches depend on the verb: open adds "/n", print adds "/h /p", printto
     * adds "/t". That command runs through Runtime.exec with the file appended. Every other case
     * goes to native launch_document, with "/w " prepended when waiting, and returns true.
     */
    public boolean launchDocument(String verb, String launchString, boolean wait) {
        String workString = launchString;
        String pdfCommand = null;
        // A null verb becomes a placeholder string so the equals checks below cannot throw; it
        // matches none of them.
        if (verb == null)
            verb = "**NULL**";
        // On NT-family systems the quotes around the target are removed before it is used.
        if (System.getProperty("os.name").indexOf("NT") != -1)
            workString = Globals.stripQuotesFromString(workString);
        if (Globals.stripQuotesFromString(workString.toLowerCase()).indexOf(".pdf") >= 0) {
            pdfCommand = getWindowsCommandForExtension(".pdf", verb);
            pdfCommand = Globals.parseFirstQuotedString(pdfCommand);
            if (pdfCommand == null || pdfCommand.toLowerCase().indexOf("acro") < 0) {
                pdfCommand = null;
            } else {
                pdfCommand = Globals.parseFirstQuotedString(pdfCommand);
                if (verb.equals("open")) {
                    pdfCommand = new StringBuffer(String.valueOf(pdfCommand)).append(" /n ").toString();
                } else if (verb.equals("print")) {
                    pdfCommand = new StringBuffer(String.valueOf(pdfCommand)).append(" /h /p ").toString();
                } else if (verb.equals("printto")) {
                    pdfCommand = new StringBuffer(String.valueOf(pdfCommand)).append(" /t ").toString();
                } else {
                    // An unrecognised verb drops back to the native launch path below.
                    pdfCommand = null;
                }
            }
        }
        if (pdfCommand == null) {
            if (wait)
                workString = new StringBuffer("/w ").append(workString).toString();
            if (loadWinprintdll())
                launch_document(verb, workString);
        } else {
            return executeCommand(new StringBuffer(String.valueOf(pdfCommand)).append(" ").append(workString).toString(), wait, false);
        }
        return true;
    }

    public boolean showPrintSetupDialog() {
        if (loadWinprintdll()) {
            (new PrintSetupThread(this)).start();
            return true;
        }
        return false;
    }

    /**
     * "-disposition=scratch " is prepended and the whole string is split into arguments. With no
     * ".pdf" argument, everything goes to native winprint. Otherwise the PDF is printed on a
     * PrintFileThread. Returns true whenever the library is loaded.
     */
    public boolean submitPrintRequest(String submitString) {
        if (loadWinprintdll()) {
            String[] args = Globals.parseQuotedStrings(new StringBuffer("-disposition=scratch ")
                    .append(submitString).toString());
            int pdfIndex = -1;
            int cfgIndex = -1;
            // The scan stops once both a ".pdf" and a ".cfg" argument have been seen; until then,
            // a later match replaces the earlier index.
            for (int idx = 0; idx < args.length && (pdfIndex == -1 || cfgIndex == -1); idx++) {
                if (args[idx].toLowerCase().indexOf(".pdf") >= 0)
                    pdfIndex = idx;
                if (args[idx].toLowerCase().indexOf(".cfg") >= 0)
                    cfgIndex = idx;
            }
            if (pdfIndex == -1) {
                winprint(args);
            } else {
                lastPrintString = args[pdfIndex];
                lastPrintCommand = "print";
                if (cfgIndex == -1) {
                    lastConfigString = null;
                } else {
                    // Everything after the first 8 characters of the config argument is used as
                    // the config file path.
                    lastConfigString = args[cfgIndex].substring(8);
                }
                lastPrintFilename = lastPrintString;
                String winPrintCommand = getWindowsCommandForExtension(".pdf", "printto");
                // A printer is chosen only when a .pdf printto command is registered and a config
                // file was given. The config's -printer_id wins; if it is missing or empty, the
                // native default printer name is used. Either name is appended in quotes and the
                // verb switches to "printto".
                if (winPrintCommand != null && lastConfigString != null) {
                    Hashtable config = loadConfigFile(lastConfigString);
                    if (config == null || config.get("-printer_id") == null
                            || ((String) config.get("-printer_id")).length() <= 0) {
                        String userPrinter = getWindowsPrinterName();
                        if (userPrinter != null && userPrinter.length() > 0) {
                            lastPrintString = new StringBuffer(String.valueOf(lastPrintString)).append(" \"")
                                    .append(userPrinter).append("\"").toString();
                            lastPrintCommand = "printto";
                        }
                    } else {
                        lastPrintString = new StringBuffer(String.valueOf(lastPrintString)).append(" \"")
                                .append((String) config.get("-printer_id")).append("\"").toString();
                        lastPrintCommand = "printto";
                    }
                }
                // The config file is deleted after it has been read and before the print thread
                // starts.
                if (lastConfigString != null)
                    (new File(Globals.stripQuotesFromString(lastConfigString))).delete();
                (new PrintFileThread(this)).start();
            }
            return true;
        }
        return false;
    }
}
