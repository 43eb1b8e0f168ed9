package view;

import debug.AppxDebug;

import doc.Globals;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.Timer;

/**
 * Keeps the keys typed ahead while the screen is rebuilt: after
 * waitForComponent the key events are held until that component has the
 * focus (or another one takes it, or a second has passed), then they are
 * dispatched to it in order.
 */
public class AppxFocusManager extends FocusManager
{
    private static final long WAIT_LIMIT = 1000L;

    private Component waitFor = null;
    private long waitStart = 0L;
    private Vector typeahead = new Vector();

    public AppxFocusManager()
    {
        super();
    }

    /** Hold the keys until c has the focus; after the wait limit they go where the focus is. */
    public synchronized void waitForComponent(Component c)
    {
        waitFor = c;
        waitStart = System.currentTimeMillis();
        if (c != null && c.isFocusOwner())
            waitFor = null;
        Timer t = new Timer((int) WAIT_LIMIT, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                synchronized (AppxFocusManager.this) {
                    if (System.currentTimeMillis() - waitStart >= WAIT_LIMIT)
                        waitFor = null;
                }
                releaseTypeahead();
            }
        });
        t.setRepeats(false);
        t.start();
    }

    /** Move on to the component after c when c has been typed full; keys typed meanwhile go to it. */
    public void focusNextComponentTypeout(Component c)
    {
        Container root = c.getFocusCycleRootAncestor();
        FocusTraversalPolicy policy = (root == null) ? null : root.getFocusTraversalPolicy();
        Component next = (policy == null) ? null : policy.getComponentAfter(root, c);
        if (next == null) {
            focusNextComponent(c);
            return;
        }
        waitForComponent(next);
        next.requestFocus();
    }

    public boolean dispatchEvent(AWTEvent e)
    {
        if (e instanceof KeyEvent) {
            synchronized (this) {
                if (waitFor != null) {
                    if (!waitFor.isShowing() ||
                        System.currentTimeMillis() - waitStart > WAIT_LIMIT) {
                        waitFor = null;
                    } else if (!waitFor.isFocusOwner()) {
                        if (Globals.getOptionValueBoolean("showTypeaheadLog"))
                            AppxDebug.log("AppxFocusManager typeahead held: " + e);
                        typeahead.addElement(e);
                        return true;
                    } else {
                        waitFor = null;
                    }
                }
            }
            releaseTypeahead();
        }
        boolean done = super.dispatchEvent(e);
        if (e.getID() == FocusEvent.FOCUS_GAINED) {
            synchronized (this) {
                waitFor = null;
            }
            releaseTypeahead();
        }
        return done;
    }

    private void releaseTypeahead()
    {
        while (true) {
            KeyEvent k;
            synchronized (this) {
                if (waitFor != null || typeahead.isEmpty())
                    return;
                k = (KeyEvent) typeahead.remove(0);
            }
            super.dispatchEvent(k);
        }
    }
}
