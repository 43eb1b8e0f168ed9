package doc;

/**
 * Prints NativeWindows.lastPrintString with the Windows verb in
 * lastPrintCommand ("print" or "printto").
 */
final class PrintFileThread extends Thread {

    final NativeWindows nativeWindows;

    PrintFileThread(NativeWindows nativeWindows) {
        this.nativeWindows = nativeWindows;
    }

    public void run() {
        // Both static fields are read when the thread runs, not at construction.
        NativeWindows.launch_document(NativeWindows.lastPrintCommand, NativeWindows.lastPrintString);
    }
}
