package doc;

/**
 * Shows the Windows print setup dialog off the event thread.
 */
final class PrintSetupThread extends Thread {

    final NativeWindows nativeWindows;

    PrintSetupThread(NativeWindows nativeWindows) {
        this.nativeWindows = nativeWindows;
    }

    /**
     * Start the thread: calling run() directly shows the dialog on the caller's thread.
     */
    public void run() {
        NativeWindows.winprint_setup();
    }
}
