/*
 * Keeps one ResourceCacheEntry in memory per resource name. On first request the entry is loaded
 * from the disk cache, or fetched from the server through the IOHandler when that fails. A later
 * request with a different signature updates the entry's signature and reloads it the same way, so
 * callers pass the current signature every time. Text lookups return the entry's stored value;
 * image lookups return a sized image from it.
 */
package doc;

import comm.IOHandler;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import view.CharView;

public class ResourceCache {
  private Document document;
  
  /**
   * Maps resource name to its ResourceCacheEntry.
   */
  private Hashtable entries;
  
  private IOHandler io;
  
  public ResourceCache(IOHandler io, Document document) {
    this.document = document;
    this.io = io;
    this.entries = new Hashtable();
  }
  
  /**
   * Reloads every entry from its disk index. This replaces each entry's in-memory map, so scaled
   * Images held in memory fall back to their .dat paths or are dropped.
   */
  public final void flushMemoryCache() {
    Enumeration caches = this.entries.elements();
    while (caches.hasMoreElements()) {
      ResourceCacheEntry entry = (ResourceCacheEntry)caches.nextElement();
      if (entry != null)
        entry.loadFromCache(); 
    } 
  }
  
  /**
   * name has the form "resName,cachedDate,group"; fewer than three comma-separated parts throws
   * NoSuchElementException.
   */
  public final Image getImageResource(CharView view, String name, float width, float height, char scaleType) {
    StringTokenizer tokens = new StringTokenizer(name, ",");
    return getImageResource(view, (String)tokens.nextElement(), (String)tokens.nextElement(), (String)tokens.nextElement(), width, height, scaleType);
  }
  
  public final Image getImageResource(CharView view, String resName, String cachedDate, String group, float width, float height, char scaleType) {
    ResourceCacheEntry resource = null;
    if (!this.entries.containsKey(resName)) {
      resource = new ResourceCacheEntry(resName, cachedDate, group, this);
      // A missing or stale disk copy falls back to the server, which also rewrites the disk index.
      if (!resource.loadFromCache())
        resource.loadFromServer(this.io); 
      this.entries.put(resName, resource);
    } else {
      resource = (ResourceCacheEntry)this.entries.get(resName);
      // An unchanged signature returns the in-memory entry without touching disk.
      if (resource != null && !resource.getCacheSig().equals(cachedDate)) {
        resource.setCacheSig(cachedDate);
        if (!resource.loadFromCache())
          resource.loadFromServer(this.io); 
      } 
    } 
    return resource.getImageData(view, width, height, scaleType);
  }
  
  public final String getResource(String name) {
    StringTokenizer tokens = new StringTokenizer(name, ",");
    return getResource((String)tokens.nextElement(), (String)tokens.nextElement(), (String)tokens.nextElement());
  }
  
  public final String getResource(String resName, String cachedDate, String group) {
    ResourceCacheEntry resource = null;
    if (!this.entries.containsKey(resName)) {
      resource = new ResourceCacheEntry(resName, cachedDate, group, this);
      if (!resource.loadFromCache())
        resource.loadFromServer(this.io); 
      this.entries.put(resName, resource);
    } else {
      resource = (ResourceCacheEntry)this.entries.get(resName);
      if (resource != null && !resource.getCacheSig().equals(cachedDate)) {
        resource.setCacheSig(cachedDate);
        if (!resource.loadFromCache())
          resource.loadFromServer(this.io); 
      } 
    } 
    return resource.getData();
  }
}
