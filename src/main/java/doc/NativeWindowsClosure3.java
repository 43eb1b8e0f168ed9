package doc;

/**
 * Prints NativeWindows.lastPrintString with the Windows verb in
 * lastPrintCommand ("print" or "printto").
 */
final class NativeWindowsClosure3 extends Thread {

    final NativeWindows nativeWindows;

    NativeWindowsClosure3(NativeWindows nativeWindows) {
        this.nativeWindows = nativeWindows;
    }

    public void run() {
        NativeWindows.launch_document(NativeWindows.lastPrintCommand, NativeWindows.lastPrintString);
    }
}
