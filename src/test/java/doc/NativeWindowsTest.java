package doc;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class NativeWindowsTest
{
   /** Where the Windows library cannot be loaded the services answer false, and a PDF with no program for it is no crash. */
   @Test
   void withoutTheLibraryTheServicesFail()
   {
      // Construction must succeed even without the library; only the services fail.
      NativeWindows windows = new NativeWindows();
      assertFalse(windows.showPrintSetupDialog());
      assertDoesNotThrow(() -> windows.launchDocument("open", "report.pdf", false));
   }
}
