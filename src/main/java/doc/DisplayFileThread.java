package doc;

import java.io.File;

/**
 * Opens NativeWindows.lastDisplayString with its Windows application,
 * then removes the file when the caller asked for it.
 */
final class DisplayFileThread extends Thread {

    final NativeWindows nativeWindows;

    DisplayFileThread(NativeWindows nativeWindows) {
        this.nativeWindows = nativeWindows;
    }

    public void run() {
        // The static field is read when the thread runs, not when it is created.
        String file = NativeWindows.lastDisplayString;
        NativeWindows.launch_document("open", file);
        // Quotes are stripped before deleting, since the launch string may carry them.
        if (NativeWindows.lastRemove)
            new File(Globals.stripQuotesFromString(file)).delete();
    }
}
