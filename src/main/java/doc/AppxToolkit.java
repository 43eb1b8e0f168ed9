/*
 * Static helpers for a Swing client. setLook maps a look name to a look-and-feel class, stores the
 * lowercased name in the "guiLook" option, installs the class and then overrides several UI
 * defaults. The is*Look predicates read that stored option back. The rest of the class converts
 * icons to images, extracts a zip archive under the current directory, copies a URL's bytes to a
 * local file, and deletes directory contents through overloads that all end in the three-argument
 * File version.
 */
package doc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class AppxToolkit
{

   public static final boolean setLook(String newLook, java.awt.Component root)
   {
      boolean result = true;
      Class skinlf = null;

      String lookString = null;

      if (newLook == null)
      {
         // A null request selects the "appx" look.
         newLook = new String("appx");
      }

      // Lowercasing before storing lets the predicates below compare against lowercase literals
      // only.
      newLook = newLook.toLowerCase();
      // The name is stored before it is checked, so an unknown name such as "skin" is saved as
      // given even though Metal is what gets installed.
      Globals.setOptionValue("guiLook", newLook);

      if (newLook == "native")
      {
         lookString = UIManager.getSystemLookAndFeelClassName();
      }
      else if (newLook.equals("appx"))
      {
         lookString = new String("view.AppxLookAndFeel");
      }
      else if (newLook.equals("java"))
      {
         lookString = new String("javax.swing.plaf.metal.MetalLookAndFeel");
      }
      else if (newLook.equals("aqua"))
      {
         lookString = new String("com.apple.mrj.swing.MacLookAndFeel");
      }
      else if (newLook.equals("web"))
      {
         lookString = new String("javax.swing.plaf.metal.MetalLookAndFeel");
      }
      else if (newLook.equals("native"))
      {
         lookString = UIManager.getSystemLookAndFeelClassName();
      }
      else if (newLook.equals("windows"))
      {
         lookString = new String("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      }
      else
      {
         // Any name not matched above, including "skin", installs Metal.
         lookString = new String("javax.swing.plaf.metal.MetalLookAndFeel");
      }

      // we'll trick the windows L&F into REALLY thinking
      // it's running windows - even if it's not.
      String osVer = null;

      if ((lookString != null) && (newLook.equals("windows") || newLook.equals("appx")))
      {
         if (Globals.isWindowsOS() == false)
         {
            // The real value is kept so that it can be put back once the look has been installed.
            osVer = System.getProperty("os.version");
            System.setProperty("os.version", "4");
         }
      }

      if (lookString != null)
      {
         try
         {
            UIManager.setLookAndFeel(lookString);
            SwingUtilities.updateComponentTreeUI(root);
         }
         catch (Exception e)
         {
            result = false;
            System.err.println(new StringBuffer("LookAndFeel load error: ").append(e).toString());
            e.printStackTrace();
         }

         // The property is restored after the install attempt whether or not it threw, because
         // this step sits outside the try.
         if (osVer != null)
         {
            System.setProperty("os.version", osVer);
         }
      }

      // Every look except "skin" gets black inactive and disabled text colours. The
      // ColorUIResource type lets a later look-and-feel change replace these values.
      if (!newLook.equals("skin"))
      {
         javax.swing.plaf.ColorUIResource uiColor =
            new javax.swing.plaf.ColorUIResource(0, 0, 0);

         if (uiColor != null)
         {
            setDefault("TextField.inactiveForeground", uiColor);
            setDefault("TextPane.inactiveForeground", uiColor);
            setDefault("TextArea.inactiveForeground", uiColor);
            setDefault("PasswordField.inactiveForeground", uiColor);
            setDefault("EditorPane.inactiveForeground", uiColor);
            setDefault("textInactiveText", uiColor);
            setDefault("ComboBox.disabledForeground", uiColor);
         }
      }

      // "windows" gets its own check box icon. Every other look except "skin" and "aqua" gets the
      // Metal-style icon.
      if (newLook.equals("windows"))
      {
         setDefault("CheckBox.icon", new AppxWindowsCheckBoxIcon());
      }
      else
      {
         if ((!newLook.equals("skin") && !newLook.equals("aqua")))
         {
            setDefault("CheckBox.icon", new AppxMetalCheckBoxIcon());
         }
      }

      // Icon paths are relative to the working directory. For example, a themeName of "blue" gives
      // "themes/blue/error.gif".
      String theme = new StringBuffer("themes/").append(Globals.getOptionValueString("themeName")).append("/").toString();

      // Only dialog icons that the installed look left undefined are filled in, so a look's own
      // icons are kept.
      if (UIManager.getDefaults().get("OptionPane.errorIcon") == null)
      {
         setDefault("OptionPane.errorIcon", new javax.swing.plaf.IconUIResource(new javax.swing.ImageIcon(new StringBuffer(String.valueOf(theme)).append("error.gif").toString())));
      }

      if (UIManager.getDefaults().get("OptionPane.warningIcon") == null)
      {
         setDefault("OptionPane.warningIcon", new javax.swing.plaf.IconUIResource(new javax.swing.ImageIcon(new StringBuffer(String.valueOf(theme)).append("warning.gif").toString())));
      }

      if (UIManager.getDefaults().get("OptionPane.informationIcon") == null)
      {
         // The information icon is taken from exclaim.gif.
         setDefault("OptionPane.informationIcon", new javax.swing.plaf.IconUIResource(new javax.swing.ImageIcon(new StringBuffer(String.valueOf(theme)).append("exclaim.gif").toString())));
      }

      if (UIManager.getDefaults().get("OptionPane.questionIcon") == null)
      {
         setDefault("OptionPane.questionIcon", new javax.swing.plaf.IconUIResource(new javax.swing.ImageIcon(new StringBuffer(String.valueOf(theme)).append("question.gif").toString())));
      }

      // Packing a window resizes it to the preferred sizes of the new look.
      if (root instanceof java.awt.Window)
      {
         ((java.awt.Window) root).pack();
      }

      root.repaint();
      // The result is false only when installing the look threw. The default overrides above are
      // applied either way.
      return result;
   }

   // Replaces a UI default value
   private static final void setDefault(Object key, Object value)
   {
      // After the removal, the key maps to the new value whatever it held before.
      UIManager.getDefaults().remove(key);
      UIManager.getDefaults().put(key, value);
   }

   // Is appx?
   public static final boolean isAppxLook()
   {
      // Each predicate compares the stored option, so it reflects the lowercased requested name,
      // not which look actually loaded.
      return Globals.getOptionValueString("guiLook").equals("appx");
   }

   // Is java?
   public static final boolean isJavaLook()
   {
      return Globals.getOptionValueString("guiLook").equals("java");
   }

   // Is native?
   public static final boolean isNativeLook()
   {
      return Globals.getOptionValueString("guiLook").equals("native");
   }

   // Is aqua?
   public static final boolean isAquaLook()
   {
      return Globals.getOptionValueString("guiLook").equals("aqua");
   }

   // Is web?
   public static final boolean isWebLook()
   {
      return Globals.getOptionValueString("guiLook").equals("web");
   }

   // Is windows?
   public static final boolean isWindowsLook()
   {
      return Globals.getOptionValueString("guiLook").equals("windows");
   }

   // Icon to image
   public static final java.awt.Image iconToImage(javax.swing.Icon icon)
   {
      if (icon == null)
      {
         return null;
      }

      if (icon instanceof javax.swing.ImageIcon)
      {
         return ((javax.swing.ImageIcon) icon).getImage();
      }
      else
      {
         // Other icon types are painted into an ARGB buffer of the icon's size. BufferedImage
         // throws if the width or height is zero.
         java.awt.image.BufferedImage returnImage = new java.awt.image.BufferedImage(icon.getIconWidth(), icon.getIconHeight(), java.awt.image.BufferedImage.TYPE_INT_ARGB);
         java.awt.Graphics g = returnImage.getGraphics();

         // paintIcon needs a component argument, so a throwaway label is supplied.
         JLabel dummyLabel = new JLabel();
         icon.paintIcon(dummyLabel, g, 0, 0);
         g.dispose();
         return returnImage;
      }
   }

   // Run unzipping thingy
   public static final void runUnzip(String jarFileName)
   {
      File zipFile = new File(jarFileName);
      try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile)))
      {
         ZipEntry zipEntry = null;
         // The trailing separator keeps the prefix check below from accepting a sibling directory,
         // for example "/app2" when the base is "/app".
         String basePath = new File(".").getCanonicalPath();
         if (!basePath.endsWith(File.separator))
         {
            basePath = basePath + File.separator;
         }

         while ((zipEntry = zin.getNextEntry()) != null)
         {
            // Entry names are resolved against the current directory, so the archive is extracted
            // there.
            File unzipFile = new File(zipEntry.getName());
            // skip entries that would be written outside the current directory
            if (!unzipFile.getCanonicalPath().startsWith(basePath))
            {
               zin.closeEntry();
               continue;
            }
            System.out.println(unzipFile.getPath());
            if (zipEntry.isDirectory())
            {
               unzipFile.mkdirs();
               zin.closeEntry();
               continue;
            }
            // Parent directories are created because an archive may hold files without separate
            // directory entries.
            unzipFile.getAbsoluteFile().getParentFile().mkdirs();

            try (BufferedOutputStream zos = new BufferedOutputStream(new FileOutputStream(unzipFile)))
            {
               byte[] buf = new byte[4096];
               int n;
               // read returns -1 at the end of the current entry, not at the end of the archive.
               while ((n = zin.read(buf)) != -1)
               {
                  zos.write(buf, 0, n);
               }
            }
            zin.closeEntry();
         }
      }
      catch (IOException e)
      {
         // Any I/O error stops the extraction. Files already written stay on disk.
         System.err.println(e.toString());
      }
   }

   /**
    * Copy a URL to a local file.
    *
    * @param url  the address of the input file
    * @param localfile the destination on the local system
    */
   public static void copyURL(URL url, File localfile)
   {
      if ((url == null) || (localfile == null))
      {
         // A missing argument only prints a usage line. Nothing is copied.
         System.err.println(new StringBuffer("usage: copyURL( URL=[").append(url).append("] File=[").append(localfile).append("])").toString());
         return;
      }

      boolean copying = false;
      try
      {
         url.openConnection();
         try (InputStream is = url.openStream();
              FileOutputStream fos = new FileOutputStream(localfile))
         {
            System.out.flush();
            // The flag is set only after both streams have opened, so the catch below deletes the
            // file only if copying had begun.
            copying = true;

            int oneChar, count = 0;

            // Bytes are copied one at a time until the input reports end of stream.
            while ((oneChar = is.read()) != -1)
            {
               fos.write(oneChar);
               count++;
            }
         }
      }
      catch (MalformedURLException e)
      {
         System.err.println(e.toString());
      }
      catch (IOException e)
      {
         System.err.println(e.toString());
         if (copying)
         {
            // The try-with-resources has already closed the output stream, so the partial file can
            // be deleted here.
            localfile.delete();
         }
      }
   }

   public static void removeFiles(String directory)
   {
      File rootDir = new File(directory);
      removeFiles(rootDir);
   }

   public static void removeFiles(String directory, boolean recursive)
   {
      File rootDir = new File(directory);
      removeFiles(rootDir, recursive);
   }

   public static void removeFiles(String directory, boolean recursive, boolean removeDirs)
   {
      File rootDir = new File(directory);
      removeFiles(rootDir, recursive, removeDirs);
   }

   /**
    * Deletes only the plain files directly inside the directory. Subdirectories and the directory
    * itself are kept.
    */
   public static void removeFiles(File rootDir)
   {
      removeFiles(rootDir, false, false);
   }

   public static void removeFiles(File rootDir, boolean recursive)
   {
      // With recursive true, directories are removed as well as files.
      removeFiles(rootDir, recursive, recursive);
   }

   public static void removeFiles(File rootDir, boolean recursive, boolean removeDir)
   {
      if (!rootDir.exists())
      {
         return;
      }

      File[] nodes = rootDir.listFiles();

      // listFiles returns null when the path is not a directory or cannot be read.
      if (nodes == null)
      {
         return;
      }

      for (int i = 0; i < nodes.length; i++)
      {
         if (nodes[i].isFile())
         {
            nodes[i].delete();
         }
         else if (nodes[i].isDirectory() && recursive)
         {
            // removeDir is passed down, so when it is false, subdirectories are emptied but kept.
            removeFiles(nodes[i], recursive, removeDir);
         }
      }

      if (removeDir)
      {
         // File.delete fails on a non-empty directory. Without recursion, any remaining
         // subdirectories leave the root in place.
         rootDir.delete();
      }
   }
}
