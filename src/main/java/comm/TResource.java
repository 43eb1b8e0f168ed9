package comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/* TResource                                                          */
/* client -> server (after TCommand (3, 83)):                         */
/*   cache    string   (int length, bytes) the resource's cache id    */
/*   key      string   its key (group)                                */
/* server -> client, read at once:                                    */
/*   name     string   the file name to keep it under ("" = no such   */
/*                     resource)                                      */
/*   length   int      then length bytes: the resource's content      */
/* The client writes the content to the cache directory it was given, */
/* under the name's last part, and hands on that file's path.         */
public class TResource extends Transaction
{
    private String cache;
    private String key;
    private String dir;
    private String resource;

    public TResource(String cache, String key, String dir)
    {
        this.cache = cache;
        this.key = key;
        this.dir = dir;
    }

    public String getResource()
    {
        return resource;
    }

    public void start() throws IOException
    {
        writeString(cache);
        writeString(key);
        String name = readString();
        // The length and content are read even when the name is empty, so the stream stays in step
        // for the next transaction.
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        if (name.length() == 0)
            return;
        // Only the name's last part is kept, e.g. "a/b/c.png" becomes dir + "c.png". dir is joined
        // as is, so it must end with a separator.
        String path = dir + new File(name).getName();
        try (FileOutputStream fo = new FileOutputStream(path)) {
            fo.write(data);
            resource = path;
        } catch (IOException e) {
            System.err.println("TResource: cannot write " + path + ": " + e);
        }
    }
}
