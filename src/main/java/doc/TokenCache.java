package doc;

import comm.IOHandler;
import comm.msg.MToken;

import debug.AppxDebug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The token lists of the session (the values of a token field's drop-down),
 * each fetched from the server once and kept.  A list is known by its
 * application, version, list id and group; a new version signature for it
 * fetches it again.  The request is IOHandler.getToken(tt, d, s):
 * tt = the list id, d = the group, s = the signature, where the id and the
 * signature (8 characters each) are read as hexadecimal numbers.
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

  private synchronized Vector getList(String ap, String ver, String id, String sig, int group) {
    String key = ap + ver + id + "." + group;
    Vector list = (Vector) this.lists.get(key);
    if (list != null && sig.equals(this.sigs.get(key)))
      return list;
    AppxDebug.log(8, "TokenCache: fetching " + key + " sig=" + sig);
    MToken token = this.io.getToken(toInt(id), group, toInt(sig));
    if (token == null)
      return new Vector();
    this.lists.put(key, token.elements);
    this.sigs.put(key, sig);
    return token.elements;
  }

  private static int toInt(String hex) {
    try {
      return Integer.parseUnsignedInt(hex.trim(), 16);
    } catch (NumberFormatException e) {
      AppxDebug.log(8, "TokenCache: not a hexadecimal id: '" + hex + "'");
      return 0;
    }
  }
}
