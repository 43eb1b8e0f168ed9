package comm;

import java.io.IOException;
import java.util.Hashtable;

/* TKeymap                                                            */
/* server -> client:                                                  */
/*   id       int      the keymap's id: the modifiers its keys are    */
/*                     pressed with (java.awt.event.InputEvent masks: */
/*                     0 none, 1 shift, 2 ctrl, 8 alt)                */
/*   count    int      then count entries:                            */
/*     key    int      the key code (java.awt.event.KeyEvent VK_...)  */
/*     option short    the option the key sends                       */
public class TKeymap extends Transaction
{
    public Keymap map;

    /** One keymap: key code (Integer) -> option (Short). */
    public static class Keymap
    {
        public Integer id;
        public Hashtable keys = new Hashtable();
    }

    public void start() throws IOException
    {
        map = new Keymap();
        map.id = Integer.valueOf(in.readInt());
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            int key = in.readInt();
            map.keys.put(Integer.valueOf(key), Short.valueOf(in.readShort()));
        }
    }
}
