package doc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds an INI file in memory as one flat map keyed "section.key", e.g. "Display.font".
 */
public class INIFile
{

   /* loading a profile options */
   public static final int NO_LOAD = 0; // Clear any current profile
   public static final int AUTOLOAD = 1; // auto load any current profile
   /* merge options */
   public static final int MERGE = 0; // Merge into any current profile
   public static final int CLEAR = 2; // Clear any current profile
   /**
    * A null value is stored as this marker, so the key is kept and written out. Getters treat it,
    * even when read from the file, as absent.
    */
   private static final String NULL_VALUE = "{default}";


   private Hashtable masterList;
   // unmodified filename of the ini file - or null
   private String iniFileName;

   public INIFile()
   {}

   public String getIniFileName()
   {
      return iniFileName;
   }

   public boolean setIniFileName(String iniFileName)
   {
      return setIniFileName(iniFileName, AUTOLOAD);
   }

   public boolean setIniFileName(String iniFileName, int options)
   {
      this.iniFileName = iniFileName; // store for later referral or output
      // Options are bit flags, and only the AUTOLOAD bit is tested. Loading always replaces the
      // map, never merges.
      if ((options & AUTOLOAD) == AUTOLOAD)
      {
         return loadFromDisk();
      }
      // With NO_LOAD the map starts empty and the result is false.
      masterList = new Hashtable();
      return false;
   }

   public boolean load()
   {
      return loadFromDisk();
   }

   public void save()
   {
      saveToDisk();
   }

   /* ================================================ */
   /* = I N I   G E T   M E T H O D S = */
   /* ================================================ */

   /**
    * Read a Boolean value from the given section and key.  If it isn't found, return the default passed in.
    * @param sectionname - section to use
    * @param keyname - key to check
    * @param defaultvalue - default value to return if not found or invalid format
    * @return Boolean - value found or default
    */
   public Boolean getIniBoolean(String sectionname, String keyname, Boolean defaultvalue)
   {
      Boolean result = defaultvalue;

      String data = getProfileData(sectionname, keyname);
      if (data != null)
      {
         try
         {
            // Only "true" or "false" in any case is accepted; "yes" or "1" gives the default.
            if (data.equalsIgnoreCase("true") || data.equalsIgnoreCase("false"))
            {
               result = Boolean.valueOf(data);
            }
         }
         catch (Exception e)
         {
         }
      }
      return result;
   }

   /**
    * Read an Integer value from the given section and key.  If it isn't found, return the default passed in.
    * @param sectionname - section to use
    * @param keyname - key to check
    * @param defaultvalue - default value to return if not found or invalid format
    * @return Integer - value found or default
    */
   public Integer getIniInteger(String sectionname, String keyname, Integer defaultvalue)
   {
      Integer result = defaultvalue;

      String data = getProfileData(sectionname, keyname);
      if (data != null)
      {
         try
         {
            // Only a decimal value in int range is accepted; "0x10" or an overflowing value gives
            // the default.
            result = new Integer(data);
         }
         catch (NumberFormatException e)
         {
         }
      }
      return result;
   }

   /**
    * Removes the given key from the given section.
    * @param sectionname - section to use
    * @param keyname - key to remove
    */
   public void removeKey(String sectionname, String keyname) {
      removeProfileData(sectionname, keyname);
   }

   /**
    * Read a String value from the given section and key.  If it isn't found, return the default passed in.
    * @param sectionname - section to use
    * @param keyname - key to check
    * @param defaultvalue - default value to return if not found or invalid format
    * @return String - value found or default
    */
   public String getIniString(String sectionname, String keyname, String defaultvalue)
   {
      String result = defaultvalue;

      String data = getProfileData(sectionname, keyname);
      if (data != null)
      {
         result = data;
      }

      return result;
   }

   /* ================================================ */
   /* = I N I   S E T   M E T H O D S = */
   /* ================================================ */

   /**
    * Stores a Boolean value in memory under the given section and key. To remove, set the value to null.
    * @param sectionname - section to use
    * @param keyname - key name to store
    * @param value - value to associate
    */
   public void setIniBoolean(String sectionname, String keyname, Boolean value)
   {
      setProfileData(sectionname, keyname, value==null?null:value.toString());
   }

   /**
    * Stores an Integer value in memory under the given section and key. To remove, set the value to null.
    * @param sectionname - section to use
    * @param keyname - key name to store
    * @param value - value to associate
    */
   public void setIniInteger(String sectionname, String keyname, Integer value)
   {
      setProfileData(sectionname, keyname, value==null?null:value.toString());
   }

   /**
    * Stores a String value in memory under the given section and key. To remove, set the value to null.
    * @param sectionname - section to use
    * @param keyname - key name to store
    * @param value - value to associate
    */
   public void setIniString(String sectionname, String keyname, String value)
   {
      setProfileData(sectionname, keyname, value);
   }

   /* ================================================ */
   /* = H A S H   M A P   M E T H O D S = */
   /* ================================================ */

   /**
    * Get the profile data from the stored list. If not found, return null
    * @param sectionname - section to use
    * @param keyname - key name to fetch
    * @return String - data found or null.
    */
   private String getProfileData(String sectionname, String keyname)
   {
// This throws NullPointerException when no file name has been set and nothing has been loaded,
// because the map is still null. Section "a.b" with key "c" and section "a" with key "b.c" share
// one entry.
String result = (String) masterList.get(sectionname + "." + keyname);
      if (result != null) {
         if (result.equals(NULL_VALUE)) {
            result = null;
         }
      }
      return result;
   }
   
   private void removeProfileData(String sectionname, String keyname) {
 	 masterList.remove(sectionname + "." + keyname);
   }
   
  /**
    * Sets a profile string to the map. 
    * 
    * @param sectionname - section to use
    * @param keyname - key name to save
    * @param value - value to save. If null, saves the default marker instead
    */
   private void setProfileData(String sectionname, String keyname, String value)
   {
      removeProfileData(sectionname, keyname);
      // A null value keeps the key with the marker; only removeKey deletes it.
      masterList.put(sectionname + "." + keyname, value==null?NULL_VALUE:value);
   }

   /* ===================================================== */
   /* = H A S H   M A P   I N P U T  / O U T P U T   M E T H O D S   = */
   /* ===================================================== */

   /*
    * Loads a profile from ((private)) .ini file into a Hashtable. This is
    * also handy if we need to see that data later because Hashtables also
    * support enumeration, etc
    */
   private boolean loadFromDisk()
   {
      // The map is replaced first, so a failed load leaves it empty.
      this.masterList = new Hashtable();

      if (iniFileName == null)
      {
         return false;
      }

      BufferedReader br;
      try
      {
         br = new BufferedReader(new FileReader(iniFileName));
      }
      catch (Exception e)
      {
         return false;
      }

      int bytesread = 0;
      int brace = 0, endbrace = 0, equaloffset = 0;
      String sectionname = null;
      String line = null;

      System.err.println("================================================================================");
      System.err.println("Values Loaded From Preferences.ini File");
      System.err.println("================================================================================");
      do
      {
         try
         {
            // Empty lines are skipped without ending the loop, which stops only at end of file or
            // on a read error.
            if (((line = br.readLine()) != null) && (line.length() > 0))
            {
               line = line.trim(); // get rid of blanks per line
               System.err.println("" + line);
               brace = line.indexOf("[");
               endbrace = line.indexOf("]");
               equaloffset = line.indexOf("=");
               // A header must start with "[" after trimming.
               if ((brace == 0) && (endbrace >= 0) && (endbrace > brace))
               {
                  sectionname = line.substring(brace + 1, endbrace).trim(); // set the section name, and strip blanks
               }
               else if (equaloffset > 0)
               {
                  // A key before any section header is stored under "null.", because sectionname
                  // is still null.
                  masterList.put(sectionname + "." + line.substring(0, equaloffset).trim(), line.substring(equaloffset + 1).trim());
               }
            }
         }
         catch (Exception e)
         {
            // A read error ends loading early, yet true is still returned with the entries read so
            // far.
            line = null;
         }
      }
      while (line != null);
      try
      {
         br.close();
      }
      catch (Exception e)
      {}

      return true;
   }


   // Writes the map to the ini file, sorted and grouped by section
   private void saveToDisk()
   {
      // An empty map writes nothing, so the file on disk is left unchanged.
      if ((iniFileName == null) || (masterList == null) || masterList.isEmpty())
      {
         return;
      }

      BufferedWriter bw;

      try
      {
         // FileWriter truncates the existing file; if it cannot be opened, the method returns
         // silently.
         bw = new BufferedWriter(new FileWriter(iniFileName));
      }
      catch (Exception e)
      {
         return;
      }
      String sectionname = null;
      String sectionnamework = null;
      String line = null;

      String[] index = new String[masterList.size()];
      String[] value = new String[masterList.size()];

      Enumeration in = masterList.keys();

      // longestIndex is the longest key length plus one, e.g. "Display.font" gives 12 - 7 = 5.
      int longestIndex = 0;
      int dot;
      for (int i = 0; i < masterList.size(); i++ )
      {
         index[i] = ((String) in.nextElement()).trim();
         value[i] = ((String) masterList.get(index[i])).trim();
         dot = index[i].indexOf(".");
         if ((index[i].length()-dot) > longestIndex) {
            longestIndex = index[i].length()-dot;
         }
      }
      // The header logic below needs every section's keys to be adjacent; otherwise a section
      // header is written twice.
      Sorter.sort(index, value);
      StringBuffer filler = new StringBuffer(longestIndex);
      filler.setLength(longestIndex);
      for (int i=0; i<longestIndex; i++) {
         filler.setCharAt(i, ' ');
      }
     
      try
      {
         for (int i = 0; i < masterList.size(); i++)
         {
            dot = index[i].indexOf(".");
            // The section is taken up to the first dot, so a dot in a section name moves the rest
            // into the key.
            sectionnamework = index[i].substring(0, dot);
            if ((sectionname == null) || (sectionname.compareTo(sectionnamework) != 0))
            {
               if (sectionname != null)
               {
                  // A blank line separates sections, but none comes before the first.
                  bw.write("" + System.getProperty("line.separator"));
               }
               sectionname = sectionnamework;
               bw.write("[" + sectionname + "]" + System.getProperty("line.separator"));
            }
            // The padding lines up every "=" in one column, e.g. with longestIndex 9, key "font"
            // gets 4 spaces. The marker is written literally.
            bw.write(index[i].substring(dot + 1) + filler.substring(index[i].length()-dot) + " = " + value[i] + System.getProperty("line.separator"));
         }
      }
      catch (Exception e)
      {
         // After a write error the file is still closed and may be left partial.
         System.err.println("exception=" + e);
      }
      try
      {
         bw.close();
      }
      catch (Exception e)
      {}
   }

}
