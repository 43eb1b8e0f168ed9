package doc;

/**
 * A local user object the server creates on the client (see
 * Document.createLocalObject).  Document gives it its handle and the
 * Document, asks it for the handle and the selected item when an object
 * event goes back to the server, and calls cleanup when it is destroyed.
 */
public interface AppxExtension
{
    public void setDocument(Document doc);

    public void setHandle(int handle);

    public int getHandle();

    public int getSelectedIndex();

    public void cleanup();
}
