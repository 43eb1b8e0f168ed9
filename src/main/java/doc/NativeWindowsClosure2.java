package doc;

/**
 * Shows the Windows print setup dialog off the event thread.
 */
final class NativeWindowsClosure2 extends Thread {

    final NativeWindows nativeWindows;

    NativeWindowsClosure2(NativeWindows nativeWindows) {
        this.nativeWindows = nativeWindows;
    }

    public void run() {
        NativeWindows.winprint_setup();
    }
}
