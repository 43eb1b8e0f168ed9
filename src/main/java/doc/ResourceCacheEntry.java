/*
 * Holds one cached resource as a map. The "default" key maps to the value returned by the server,
 * and "WxH" keys map to scaled Images or, after a reload, to the path of their serialized copy.
 * The map is mirrored to an index file under resourceCachePath: its first line is "id,signature"
 * lowercased, and each later line is "key,value". A signature mismatch makes loadFromCache delete
 * that index and its cached files. getImageData works out a target size from the scale type,
 * reuses a stored image of that size, and otherwise scales and stores a new one.
 */
package doc;

import comm.IOHandler;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.ImageIcon;

import view.CharView;

public class ResourceCacheEntry {
  private static class SaveThread extends Thread {
    final ResourceCacheEntry owner;
    
    SaveThread(ResourceCacheEntry owner) {
      this.owner = owner;
    }
    
    public void setOpts(ImageIcon imgIcon, String imgName) {}
  }
  
  /**
   * The resource name, which must have at least three dot-separated parts or the constructor
   * throws.
   */
  private String cacheId;
  
  private String cacheSig;
  
  private String cacheName = null;
  
  private Hashtable data;
  
  private String group;
  
  private ResourceCache resCache;
  
  private String prefix;
  
  private String version;
  
  private String cache;
  
  public ResourceCacheEntry(String resName, String cachedDate, String group, ResourceCache resCache) {
    this.data = new Hashtable();
    this.resCache = resCache;
    this.cacheId = resName;
    this.cacheSig = cachedDate;
    this.group = group;
    // For example, "img.2.logo" gives prefix "img", version "2" and cache "logo", so the cache
    // file name is "img2logo". Parts after the third are ignored.
    StringTokenizer tokens = new StringTokenizer(this.cacheId, ".");
    this.prefix = (String)tokens.nextElement();
    this.version = (String)tokens.nextElement();
    this.cache = (String)tokens.nextElement();
  }
  
  private final String getCacheName() {
    if (this.cacheName == null)
      this.cacheName = (new StringBuffer("")).append(this.prefix).append(this.version).append(this.cache).toString().toLowerCase(); 
    return this.cacheName;
  }
  
  /**
   * Reads a GZIP-compressed serialized ImageIcon from "<cachePath>/<cacheName>-<dim>.dat"; any
   * failure is logged and gives null.
   */
  private final synchronized Image readImage(CharView view, String dim) {
    ImageIcon imgIcon = null;
    String imgName = (new StringBuffer(String.valueOf(Globals.getOptionValueString("resourceCachePath")))).append(File.separatorChar).append(getCacheName()).append("-").append(dim).append(".dat").toString();
    try (FileInputStream fis = new FileInputStream(imgName)) {
      ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(fis));
      imgIcon = (ImageIcon)ois.readObject();
      ois.close();
      return imgIcon.getImage();
    } catch (Exception e) {
      System.err.println((new StringBuffer("ResourceCacheEntry.readImage() key=")).append(dim).append(", Exception=").append(e).toString());
      return null;
    } 
  }
  
  /**
   * Names the file from the image's actual width and height, which matches the path saveToCache
   * writes for a "WxH" key and the one readImage opens.
   */
  private final synchronized void saveImage(Image img) {
    ImageIcon imgIcon = new ImageIcon(img);
    String imgName = (new StringBuffer(String.valueOf(Globals.getOptionValueString("resourceCachePath")))).append(File.separatorChar).append(getCacheName()).append("-").append(img.getWidth(null)).append("x").append(img.getHeight(null)).append(".dat").toString();
    try (FileOutputStream fos = new FileOutputStream(imgName)) {
      ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(fos));
      oos.writeObject(imgIcon);
      oos.close();
    } catch (Exception e) {
      System.err.println((new StringBuffer("ResourceCacheEntry.saveImage() name=")).append(imgName).append(", Exception=").append(e).toString());
    } 
  }
  
  public final String getData() {
    return (String)this.data.get("default");
  }
  
  public final Image getImageData(CharView view, float width, float height, char scaleType) {
    // A blank scale type, or '*' with factors 1 and 1, returns the unscaled image and stores
    // nothing.
    if (scaleType == ' ' || (width == 1.0D && height == 1.0D && scaleType == '*'))
      return view.loadImage((String)this.data.get("default")); 
    String imgName = (String)this.data.get("default");
    Image img = null;
    int tmpHeight = (int)height;
    int tmpWidth = (int)width;
    // '*' multiplies the natural size: 0.5 x 0.5 on a 200x100 image gives 100x50.
    if (scaleType == '*') {
      img = view.loadImage(imgName);
      if (img != null) {
        tmpWidth = (int)(width * img.getWidth(null));
        tmpHeight = (int)(height * img.getHeight(null));
      } 
    } 
    // '%' takes height*width/100 as the height and keeps the aspect ratio. Width 50 and height 80
    // on a 200x100 image give height 40, then width 40/100*200 = 80.
    if (scaleType == '%') {
      img = view.loadImage(imgName);
      if (img != null) {
        tmpHeight = (int)(height * width / 100.0F);
        tmpWidth = (int)((float)tmpHeight / img.getHeight(null) * img.getWidth(null));
      } 
    } 
    // '+' fits the image inside the box with its aspect ratio kept. A 300x100 box (ratio 3) and a
    // 200x100 image (ratio 2) give 200x100. Any other scale type uses width and height directly as
    // pixels.
    if (scaleType == '+') {
      img = view.loadImage(imgName);
      if (img != null) {
        float tmpCalcScale = width / height;
        float tmpImgScale = (float)img.getWidth(null) / img.getHeight(null);
        if (tmpCalcScale > tmpImgScale) {
          tmpWidth = (int)(height * tmpImgScale);
          tmpHeight = (int)height;
        } else if (tmpCalcScale < tmpImgScale) {
          tmpWidth = (int)width;
          tmpHeight = (int)(width / tmpImgScale);
        } else {
          tmpWidth = (int)width;
          tmpHeight = (int)height;
        } 
      } 
    } 
    // A stored value is either an Image in memory or, after loadFromCache, the path string of a
    // .dat file, which is read back and put in its place.
    Object imgScaled = this.data.get((new StringBuffer("")).append(tmpWidth).append("x").append(tmpHeight).toString());
    if (imgScaled != null) {
      if (imgScaled instanceof Image)
        return (Image)imgScaled; 
      view.setStatusText("Loading Scaled Image...");
      img = readImage(view, (new StringBuffer("")).append(tmpWidth).append("x").append(tmpHeight).toString());
      view.setStatusText("");
      if (img != null) {
        this.data.remove((new StringBuffer("")).append(tmpWidth).append("x").append(tmpHeight).toString());
        this.data.put((new StringBuffer("")).append(tmpWidth).append("x").append(tmpHeight).toString(), img);
        return img;
      } 
    } 
    // If no image could be read, it falls through to scaling from the source.
    if (img == null)
      img = view.loadImage(imgName); 
    if (img != null) {
      if (img.getHeight(null) != tmpHeight || img.getWidth(null) != tmpWidth) {
        view.setStatusText("Scaling Image...");
        img = view.scaleImage(img, tmpWidth, tmpHeight);
      } 
      // Only sources under resourceCachePath are also written to disk with the index rewritten;
      // anything else stays in memory only.
      if (imgName == null || !imgName.startsWith(Globals.getOptionValueString("resourceCachePath"))) {
        this.data.put((new StringBuffer("")).append(tmpWidth).append("x").append(tmpHeight).toString(), img);
      } else {
        saveImage(img);
        this.data.put((new StringBuffer("")).append(tmpWidth).append("x").append(tmpHeight).toString(), img);
        saveToCache();
      } 
    } 
    view.setStatusText("");
    return img;
  }
  
  public String getCacheSig() {
    return this.cacheSig;
  }
  
  public void setCacheSig(String cacheSig) {
    this.cacheSig = cacheSig;
  }
  
  /**
   * The map is cleared first, so every false return leaves it empty. False covers a missing or
   * empty index, any parse error, and a signature mismatch. The stored signature was written
   * lowercased, so it is compared against the lowercased current one.
   */
  public final boolean loadFromCache() {
    String dPath = (new StringBuffer(String.valueOf(Globals.getOptionValueString("resourceCachePath")))).append(File.separatorChar).append(getCacheName()).toString();
    boolean current = true;
    this.data = new Hashtable();
    try (BufferedReader br = new BufferedReader(new FileReader(dPath))) {
      String line = br.readLine();
      if (line == null)
        return false; 
      StringTokenizer lineTokens = new StringTokenizer(line, ",");
      String cId = (String)lineTokens.nextElement();
      String cSig = (String)lineTokens.nextElement();
      if (!cSig.equals(this.cacheSig.toLowerCase()))
        current = false; 
      while ((line = br.readLine()) != null) {
        StringTokenizer dataTokens = new StringTokenizer(line, ",");
        String key = (String)dataTokens.nextElement();
        String dat = (String)dataTokens.nextElement();
        if (key != null && dat != null)
          if (current) {
            this.data.put(key, dat);
          } else if (dat.startsWith(Globals.getOptionValueString("resourceCachePath"))) {
            (new File(dat)).delete();
          }  
      } 
      br.close();
      if (!current) {
        (new File(dPath)).delete();
        this.data = new Hashtable();
        return false;
      } 
      return true;
    } catch (Exception e) {
      return false;
    } 
  }
  
  /**
   * Asks the server for the resource, passing the cache directory with a trailing separator, and
   * stores the result as "default". A null result or an exception gives false; on success the
   * index is rewritten.
   */
  public final boolean loadFromServer(IOHandler io) {
    try {
      this.data.put("default", io.getResource(this.cacheId, this.group, (new StringBuffer(String.valueOf(Globals.getOptionValueString("resourceCachePath")))).append(File.separatorChar).toString()));
    } catch (Exception e) {
      System.err.println((new StringBuffer("doc.ResourceCacheEntry.loadFromServer() exception=")).append(e).toString());
      return false;
    } 
    if (this.data.get("default") == null)
      return false; 
    saveToCache();
    return true;
  }
  
  /**
   * Rewrites the whole index. The default entry keeps its value, and every other key is written as
   * the .dat path saveImage uses for that size. Write errors are silently dropped.
   */
  public final void saveToCache() {
    String dPath = (new StringBuffer(String.valueOf(Globals.getOptionValueString("resourceCachePath")))).append(File.separatorChar).append(getCacheName()).toString();
    try (BufferedWriter bw = new BufferedWriter(new FileWriter(dPath))) {
      bw.write((new StringBuffer(String.valueOf(this.cacheId))).append(",").append(this.cacheSig).toString().toLowerCase());
      bw.newLine();
      Enumeration dataKeys = this.data.keys();
      while (dataKeys.hasMoreElements()) {
        String key = (String)dataKeys.nextElement();
        if (key != null) {
          Object dat = this.data.get(key);
          if (dat != null) {
            if (key.equals("default")) {
              bw.write((new StringBuffer(String.valueOf(key))).append(",").append((String)dat).toString());
            } else {
              bw.write((new StringBuffer(String.valueOf(key))).append(",").append(dPath).append("-").append(key).append(".dat").toString());
            } 
            bw.newLine();
          } 
        } 
      } 
    } catch (Exception e) {}
  }
}
