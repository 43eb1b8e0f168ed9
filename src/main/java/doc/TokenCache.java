package doc;

import comm.IOHandler;
import comm.msg.MToken;

import debug.AppxDebug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The token lists of the session (the values of a token field's drop-down),
 * each fetched from the server once and kept.  A list is known by its
 * application, version, list id and group; a new version signature for it
 * fetches it again.  The request is IOHandler.getToken(id, group, signature),
 * where the id and the signature (8 characters each) are read as hexadecimal
 * numbers.
 * Each list fetched is also kept in a file under tokenCachePath, one value
 * a line, named by the list's key and signature, for later sessions.
 */
public class TokenCache {
  private Document document;

  private IOHandler io;

  private Hashtable lists;

  private Hashtable sigs;

  public TokenCache(IOHandler io, Document document) {
    this.document = document;
    this.io = io;
    this.lists = new Hashtable();
    this.sigs = new Hashtable();
  }

  public final Enumeration getTokenElements(String ap, String ver, String id, String sig, int group) {
    return getList(ap, ver, id, sig, group).elements();
  }

  public final Object[] getTokenElementsArray(String ap, String ver, String id, String sig, int group) {
    return getList(ap, ver, id, sig, group).toArray();
  }

  /**
   * Synchronized so that lists and sigs change together for a key.
   */
  private synchronized Vector getList(String ap, String ver, String id, String sig, int group) {
    // e.g. ap "AP", ver "1", id "0000001A", group 3 gives "AP10000001A.3".
    String key = ap + ver + id + "." + group;
    Vector list = (Vector) this.lists.get(key);
    // A kept list is used only under the same signature. A new one reloads from the file, or else
    // from the server.
    if (list != null && sig.equals(this.sigs.get(key)))
      return list;
    // The signature is part of the file name, so a list with a new signature never reads an older
    // file.
    String file = Globals.getOptionValueString("tokenCachePath") + File.separatorChar + (key + "." + sig).trim().toLowerCase();
    list = loadFromCache(file);
    if (list == null) {
      AppxDebug.log(AppxDebug.TYPE_TOKEN_SCAN_LIST, "TokenCache: fetching " + key + " sig=" + sig);
      MToken token = this.io.getToken(toInt(id), group, toInt(sig));
      // A failed fetch is not kept, so the next call asks the server again.
      if (token == null)
        return new Vector();
      list = token.elements;
      saveToCache(file, list);
    }
    this.lists.put(key, list);
    this.sigs.put(key, sig);
    return list;
  }

  private static Vector loadFromCache(String file) {
    try {
      // Any failure, such as a missing file, gives null and a server fetch. An empty file gives an
      // empty list, which is kept.
      BufferedReader br = new BufferedReader(new FileReader(file));
      Vector list = new Vector();
      for (String line = br.readLine(); line != null; line = br.readLine())
        list.addElement(line);
      br.close();
      return list;
    } catch (Exception e) {
      return null;
    }
  }

  private static void saveToCache(String file, Vector list) {
    try {
      BufferedWriter bw = new BufferedWriter(new FileWriter(file));
      for (int i = 0; i < list.size(); i++) {
        // One value per line, so a value containing a line break comes back as two.
        bw.write((String) list.elementAt(i));
        bw.newLine();
      }
      bw.close();
    } catch (Exception e) {
      System.err.println("TokenCache.saveToCache() name=" + file + ", Exception=" + e);
    }
  }

  private static int toInt(String hex) {
    try {
      // Eight hex digits can exceed int, e.g. "FFFFFFFF" becomes -1. Text that is not hex becomes
      // 0.
      return Integer.parseUnsignedInt(hex.trim(), 16);
    } catch (NumberFormatException e) {
      AppxDebug.log(AppxDebug.TYPE_TOKEN_SCAN_LIST, "TokenCache: not a hexadecimal id: '" + hex + "'");
      return 0;
    }
  }
}
