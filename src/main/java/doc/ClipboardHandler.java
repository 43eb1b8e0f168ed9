/*
 * Moves text to and from a clipboard. It uses the system clipboard when the security manager
 * allows it, and otherwise a private clipboard kept in the current AppContext. A lazily created
 * shared handler does the work. The static setter queues its write on the event thread, while the
 * static getter blocks until the event thread has read the clipboard. Both pass text through the
 * static tmpData field.
 */
package doc;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.SwingUtilities;

import sun.awt.AppContext;

import view.CharView;

public class ClipboardHandler
{

   static class ClipboardObserver implements ClipboardOwner
   {

      public void lostOwnership(Clipboard clipboard, Transferable contents)
      {}
   }

   private static ClipboardOwner defaultClipboardOwner = new ClipboardObserver();
   private static Object SandboxClipboardKey = new Object();
   /**
    * Once a permission check fails, this stays false and later calls skip the check.
    */
   private boolean canAccessSystemClipboard = true;
   private static String tmpData;

   public ClipboardHandler() {
      canAccessSystemClipboard();
   }

   private boolean canAccessSystemClipboard()
   {
      if (canAccessSystemClipboard == true) {
         SecurityManager sm = System.getSecurityManager();
         if (sm != null) {
            try {
               sm.checkPermission(new java.awt.AWTPermission("accessClipboard"));

               return true;
            }
            catch (SecurityException se) {
               canAccessSystemClipboard = false;

               return false;
            }
         }
         else {
            // With no security manager installed, the system clipboard is always used.
            return true;
         }
      }
      else {
         return false;
      }
   }

   private Clipboard getClipboard()
   {
      if (canAccessSystemClipboard()) {
         return getToolkit().getSystemClipboard();
      }
      else {
         // The private clipboard is created on first use and shared by everything in the same
         // AppContext.
         Clipboard clipboard = (Clipboard) AppContext.getAppContext().get(SandboxClipboardKey);
         if (clipboard == null) {
            clipboard = new Clipboard("Sandboxed Text Component Clipboard");
            AppContext.getAppContext().put(SandboxClipboardKey, clipboard);
         }

         return clipboard;
      }
   }

   private String getContents()
   {
      String dstData = null;
      Clipboard clipboard;
      if ((clipboard = getClipboard()) != null) {

         Transferable content = clipboard.getContents(this);
         if (content != null) {

            try {
               // Content that is not a string, or any failure to read it, leaves the result null.
               dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
            }
            catch (Exception e) {}
         }
      }

      return dstData;
   }

   private java.awt.Toolkit getToolkit()
   {
      // CharView.view must already be set before any clipboard access.
      return CharView.view.getToolkit();
   }

   private void setContents(String srcData)
   {
      Clipboard clipboard;
      // Null text is ignored and leaves the clipboard unchanged.
      if ((srcData != null) && ((clipboard = getClipboard()) != null)) {
         StringSelection contents = new StringSelection(srcData);

         clipboard.setContents(contents, defaultClipboardOwner);
      }
   }

   private static ClipboardHandler currentHandler;

   public static ClipboardHandler getCurrentClipboardHandler()
   {
      if (currentHandler == null) {
         currentHandler = new ClipboardHandler();
      }

      return currentHandler;
   }

   public static final void setClipboardContents(String data)
   {
      // The runnable reads tmpData only when it runs, so if a later call replaces it first, that
      // newer text is what gets written.
      tmpData = data;
      Document.setLocked(false);

      try {
         SwingUtilities.invokeLater(new Runnable()
         {

            public void run()
            {
               String d = tmpData;
               getCurrentClipboardHandler();
               currentHandler.setContents(d);
            }

         });
      }
      catch (Exception e) {}
   }
   public static final String getClipboardContents()
   {
      String result = null;
      Document.setProcessingClipboard(true);
      getCurrentClipboardHandler();
      try {
         SwingUtilities.invokeAndWait(new Runnable()   // after a write still waiting there
         {
            public void run()
            {
               tmpData = currentHandler.getContents();
            }
         });
         // tmpData now holds the text the event thread just read.
         result = tmpData;
      }
      catch (Exception e) {}
      // The processing flag is cleared whether or not the read succeeded.
      Document.setProcessingClipboard(false);
      return result;
   }
}
