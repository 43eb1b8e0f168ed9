/*
 * Builds and shows the login window that collects either a local engine path or a remote login,
 * password, server and port, plus a choice of GUI look. The constructor prefills the fields from
 * the AppxMain statics, falling back to saved last* options, then adds Local, Remote and Options
 * tabs according to the mode and an option. LoginActionListener checks the fields of the selected
 * tab, copies them into the AppxMain statics, saves options and calls program.connect with this
 * frame. A true result closes the window; a false one leaves it open with a red status. Tab
 * changes move focus and the default button, the radio buttons switch the look, and Cancel ends
 * the process.
 */
package view;

import doc.AppxToolkit;
import doc.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/** Main Dialog Panel for User Options and Connection Dialog **/
public class UserDialog extends JFrame implements ItemListener, ActionListener, ChangeListener
{
    
    public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/UserDialog.java,v 1.1.2.19 2004/04/14 17:41:53 devuser Exp $";
    
    /**
     * Receives connect(ud) from the login listener; a true result hides and disposes this window.
     */
    protected AppxMain program;
    /**
     * Status line at the bottom of the window: blue for progress or cleared text, red for a
     * validation or connection failure.
     */
    protected JLabel msg;
    protected JPasswordField password;
    /**
     * Tabs are matched by title rather than index in the login listener and stateChanged, because
     * which of Local, Remote and Options exist depends on the mode and the showOptionsTab option.
     */
    protected JTabbedPane tPane;
    protected JTextField pathname;
    protected JTextField username;
    protected JTextField remotehost;
    protected JTextField portid;
    /**
     * Set to this in the constructor so the inner listeners can pass the frame as the file
     * chooser's parent and to connect.
     */
    protected UserDialog ud;
    
    private ButtonGroup bGroup;
    /**
     * A single constraints object reused by every addComponent call; GridBagLayout.setConstraints
     * stores a copy, so later changes do not alter components already placed.
     */
    private GridBagConstraints c;
    private GridBagLayout locLayout;
    private GridBagLayout remLayout;
    private JButton lConn;
    private JButton rConn;
    private JButton oAdv;
    private JPanel bPanel;
    private JPanel cPanel;
    private JPanel locPanel;
    private JPanel remPanel;
    private JRadioButton apxLook;
    private JRadioButton javLook;
    private JRadioButton natLook;
    private JRadioButton osxLook;
    private JRadioButton webLook;
    private JRadioButton winLook;
    /**
     * Mode after the applet override; the constructor matches local, remote or both against it.
     */
    private String connType;
    
    private String lookString = null;
    
    /**
     * Shared by all five input fields; selecting the whole text on focus lets typing replace a
     * prefilled value instead of appending to it.
     */
    private class AutoSelectFocusListener implements FocusListener
    {
        AutoSelectFocusListener()
        {
        }
        
        public void focusGained(FocusEvent evt)
        {
            // JPasswordField is also a JTextComponent, so the password field gets the same
            // select-all behaviour.
            if (evt.getComponent() instanceof JTextComponent)
            {
                final JTextComponent comp = (JTextComponent)evt.getComponent();
                
                // select all the contents if we brought any focus on entry. this is a dialog box
                // designed to be set and accepted as is. Typed characters should delete contents
                comp.selectAll();
            }
        }
        
        public void focusLost(FocusEvent evt)
        {
            return;
        }
        
    }
    
    /**
     * Fills the Local engine path from a file chooser; a cancelled or closed chooser leaves
     * pathname unchanged.
     */
    private class BrowseActionListener implements ActionListener
    {
        BrowseActionListener()
        {
        }
        
        public void actionPerformed(ActionEvent evt)
        {
            final JFileChooser chooser = new JFileChooser();
            chooser.rescanCurrentDirectory();
            
            // showDialog is modal and blocks until the user picks a file or cancels.
            final int retVal = chooser.showDialog(ud, "Select");
            
            if (retVal == JFileChooser.APPROVE_OPTION)
            {
                final File newfile = chooser.getSelectedFile();
                pathname.setText(newfile.toString());
                // Focusing the field makes the select-all listener highlight the new path, and
                // Enter there is bound to the login listener.
                pathname.requestFocus();
            }
            
        }
        
    }
    
    /**
     * Shared by both Connect buttons, the Advanced button and Enter in every field; it acts on the
     * selected tab's title, not on which component fired.
     */
    private class LoginActionListener implements ActionListener
    {
        LoginActionListener()
        {
        }
        
        public void actionPerformed(ActionEvent evt)
        {
            boolean connected;
            
            int portnum = 0;
            String title;
            
            title = tPane.getTitleAt(tPane.getSelectedIndex());
            
            // On the Options tab, any trigger only opens the editor and skips all validation and
            // connecting.
            if (title.equalsIgnoreCase("Options"))
            {
                Globals.launchEditor();
                return;
            }
            
            // Checks run in order and the first failure shows a red message, focuses that field
            // and returns; only fields on the selected tab are tested. For example, Remote with
            // both login and password empty reports only the login.
            if ((pathname.getText().length() == 0) && (title.equalsIgnoreCase("Local")))
            {
                msg.setText("APPX Engine Location required");
                msg.setForeground(Color.red);
                pathname.requestFocus();
                repaint();
                return;
            }
            
            if ((username.getText().length() == 0) && (title.equalsIgnoreCase("Remote")))
            {
                msg.setText("Login value is required");
                msg.setForeground(Color.red);
                username.requestFocus();
                repaint();
                return;
            }
            
            // getPassword returns a char array, so emptiness is tested on its length without
            // building a String.
            if ((password.getPassword().length == 0) && (title.equalsIgnoreCase("Remote")))
            {
                msg.setText("Password value is required");
                msg.setForeground(Color.red);
                password.requestFocus();
                repaint();
                return;
            }
            
            if ((remotehost.getText().length() == 0) && (title.equalsIgnoreCase("Remote")))
            {
                msg.setText("Server value is required");
                msg.setForeground(Color.red);
                remotehost.requestFocus();
                repaint();
                return;
            }
            
            // Only the Remote tab parses the port. parseInt accepts an optional sign, so empty
            // text, non-digits such as "80x", or values beyond int range are what reach the catch.
            if (title.equalsIgnoreCase("Remote"))
            {
                try
                {
                    portnum = Integer.parseInt(portid.getText());
                }
                catch (NumberFormatException e)
                {
                    msg.setText("Invalid Server Port value");
                    msg.setForeground(Color.red);
                    portid.requestFocus();
                    repaint();
                    return;
                }
            }
            
            // Local puts the engine path into AppxMain.user and fixed values into pass, host and
            // port; Remote copies the four fields, with portnum already parsed above.
            if (title.equalsIgnoreCase("Local"))
            {
                AppxMain.user = pathname.getText();
                AppxMain.pass = "none";
                AppxMain.host = "invoke";
                AppxMain.port = 8060;
            }
            else
            {
                AppxMain.user = username.getText();
                AppxMain.pass = new String(password.getPassword());
                AppxMain.host = remotehost.getText();
                AppxMain.port = portnum;
            }
            
            // must save options as we've changed some stuff
            Globals.setOptionValue("lastPath", pathname.getText());
            // All four fields are stored whichever tab is used, so the next dialog prefills both
            // tabs; lastTab lets the constructor reopen on Remote when the mode is both.
            Globals.setOptionValue("lastUser", username.getText());
            Globals.setOptionValue("lastHost", remotehost.getText());
            Globals.setOptionValue("lastPort", portid.getText());
            Globals.setOptionValue("lastTab", title);
            Globals.save(null);
            
            msg.setText("Attempting Connection...");
            msg.setForeground(Color.blue);
            paint(getGraphics()); // force immediate activity...
            
            // This runs on the event dispatch thread, so the window cannot repaint until connect
            // returns, which is why the status was painted directly just before.
            connected = program.connect(ud);
            if (connected)
            {
                System.err.println("================================================================================");
                System.err.println("Session Connected");
                System.err.println("--------------------------------------------------------------------------------");
                if (title.equals("Local"))
                {
                    // These keys are set only after a successful connect, unlike the last* options
                    // set before trying.
                    Globals.setOptionValue("enginePath", pathname.getText());
                    System.err.println("Local Engine Path = " + pathname.getText());
                }
                else
                {
                    Globals.setOptionValue("remoteUser", username.getText());
                    Globals.setOptionValue("remoteHost", remotehost.getText());
                    Globals.setOptionValue("remotePort", portid.getText());
                    System.err.println("Remote Host Name  = " + remotehost.getText());
                    System.err.println("Remote Host Port  = " + portid.getText());
                    System.err.println("Remote User Login = " + username.getText());
                }
                
                // check to see if we're supposed to clear the cache directory and do so
                if (Globals.getOptionValueBoolean("clearCache"))
                {
                    System.err.println("Clearing cachePath=" + Globals.getOptionValueString("cachePath"));
                    AppxToolkit.removeFiles(Globals.getOptionValueString("cachePath"),  // inFolder
                        true, // removeDirectories
                    true  // removeINIFiles
                    );
                }
                
                System.err.println("Client Cache Path = " + Globals.getOptionValueString("cachePath"));
                
                CharView.view.setTitle(Globals.getOptionValueString("windowTitle"));
                
                // Hides the frame, takes the password field out of it, then releases the window's
                // resources.
                UserDialog.this.setVisible(false);
                UserDialog.this.remove(password);
                UserDialog.this.dispose();
            }
            else
            {
                // Only the colour changes here; the text is whatever msg holds after connect,
                // which was handed this dialog.
                msg.setForeground(Color.red);
                repaint();
            }
            
        }
        
    }
    
    /**
     * Registered only on the Cancel button, so cancelling the login ends the whole JVM with status
     * 0.
     */
    public void actionPerformed(ActionEvent evt)
    {
        System.exit(0);
    }
    
    /**
     * Adds comp, then gives it column x and row y, 6 pixels of extra width, 2-pixel top and bottom
     * insets, horizontal fill and west anchor. The pane must use a GridBagLayout or the cast
     * throws ClassCastException.
     */
    void addComponent(JPanel pane, Component comp, int x, int y)
    {
        pane.add(comp);
        c.gridx = x;
        c.gridy = y;
        c.ipadx = 6;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        ((GridBagLayout)pane.getLayout()).setConstraints(comp, c);
    }
    
    /**
     * Wraps text in a new JLabel and places it like any other component.
     */
    void addComponent(JPanel pane, String text, int x, int y)
    {
        addComponent(pane, new JLabel(text), x, y);
    }
    
    /**
     * A ButtonGroup fires DESELECTED for the old button and SELECTED for the new one; acting only
     * on SELECTED applies the look once. The label is lowercased, so "Windows" reaches setLook as
     * "windows".
     */
    public void itemStateChanged(ItemEvent evt)
    {
        if (evt.getStateChange() == ItemEvent.SELECTED)
        {
            final String text = ((JRadioButton)evt.getSource()).getText().toLowerCase();
            if (!AppxToolkit.setLook(text, this))
            {
                updateStat("Unsupported on this platform");
            }
            else
            {
                updateStat("");
            }
        }
    }
    
    /**
     * mode is expected to be local, remote or both; an applet run is forced to remote.
     */
    public UserDialog(AppxMain program, String mode)
    {
        super("APPX Client Login");
        
        // The saved look is applied before any component is created, so the new components pick it
        // up.
        AppxToolkit.setLook(Globals.getOptionValueString("guiLook"), this);
        
        this.program = program;
        
        ud = this;
        
        // force remote login if we're running as an applet
        if (AppxMain.applet != null) mode = "remote";
        
        connType = mode;
        
        // AppxMain statics take precedence over the saved last* options; a port of 0 counts as
        // unset and falls back to lastPort.
        pathname = new JTextField(((AppxMain.path != null) ? AppxMain.path : Globals.getOptionValueString("lastPath")), 20);
        username = new JTextField(((AppxMain.user != null) ? AppxMain.user : Globals.getOptionValueString("lastUser")), 20);
        password = new JPasswordField(((AppxMain.pass != null) ? AppxMain.pass : ""), 20);
        remotehost = new JTextField(((AppxMain.host != null) ? AppxMain.host : Globals.getOptionValueString("lastHost")), 20);
        portid = new JTextField(((AppxMain.port != 0) ? Integer.toString(AppxMain.port) : Globals.getOptionValueString("lastPort")), 20);
        
        AutoSelectFocusListener autoSelectFocusListener = new AutoSelectFocusListener();
        
        pathname.addFocusListener(autoSelectFocusListener);
        username.addFocusListener(autoSelectFocusListener);
        password.addFocusListener(autoSelectFocusListener);
        remotehost.addFocusListener(autoSelectFocusListener);
        portid.addFocusListener(autoSelectFocusListener);
        
        apxLook = new JRadioButton("Appx");
        apxLook.setMnemonic('A');
        
        osxLook = new JRadioButton("Aqua");
        osxLook.setMnemonic('q');
        
        javLook = new JRadioButton("Java");
        javLook.setMnemonic('J');
        
        natLook = new JRadioButton("Native");
        natLook.setMnemonic('N');
        
        webLook = new JRadioButton("Web");
        webLook.setMnemonic('e');
        
        winLook = new JRadioButton("Windows");
        winLook.setMnemonic('W');
        
        bGroup = new ButtonGroup();
        bGroup.add(apxLook);
        bGroup.add(osxLook);
        bGroup.add(javLook);
        bGroup.add(natLook);
        bGroup.add(webLook);
        bGroup.add(winLook);
        
        final LoginActionListener logAct = new LoginActionListener();
        
        // Preselects the radio button matching the current look. This happens before the item
        // listeners are added further down, so it does not trigger itemStateChanged.
        if (AppxToolkit.isAppxLook())
        {
            apxLook.setSelected(true);
        }
        else if (AppxToolkit.isJavaLook())
        {
            javLook.setSelected(true);
        }
        else if (AppxToolkit.isNativeLook())
        {
            natLook.setSelected(true);
        }
        else if (AppxToolkit.isAquaLook())
        {
            osxLook.setSelected(true);
        }
        else if (AppxToolkit.isWebLook())
        {
            webLook.setSelected(true);
        }
        else if (AppxToolkit.isWindowsLook())
        {
            winLook.setSelected(true);
        }
        
        msg = new JLabel(" ");
        msg.setForeground(Color.blue);
        
        final JPanel cp = (JPanel)getContentPane();
        
        cp.setLayout(new BorderLayout());
        cp.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        final JButton canButton = new JButton("Cancel");
        
        canButton.setMnemonic('C');
        canButton.addActionListener(this);
        
        bPanel = new JPanel();
        bPanel.setLayout(new BorderLayout());
        bPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
        
        // String constraints are the BorderLayout region names, so Cancel sits at the right with
        // the status text filling the rest.
        bPanel.add("East", canButton);
        bPanel.add("Center", msg);
        cp.add("South", bPanel);
        
        // Main Tabbed Pane
        tPane = new UserDialogTabbedPane(this);
        // Tab switches go to stateChanged, which moves focus and the default button.
        tPane.addChangeListener(this);
        
        remPanel = new JPanel();
        locPanel = new JPanel();
        final JPanel optPanel = new JPanel();
        optPanel.setLayout(new BorderLayout());
        
        c = new GridBagConstraints();
        locLayout = new GridBagLayout();
        remLayout = new GridBagLayout();
        remPanel.setLayout(remLayout);
        locPanel.setLayout(locLayout);
        
        remPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        locPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        optPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        // Local Pane
        final JPanel lbPan = new JPanel();
        lbPan.setLayout(new FlowLayout(FlowLayout.RIGHT));
        lConn = new JButton("Connect");
        lConn.setMnemonic('o');
        // Both Connect buttons and Advanced share logAct, which decides from the selected tab what
        // to do.
        lConn.addActionListener(logAct);
        lbPan.add(lConn);
        final JPanel lPan = new JPanel();
        lPan.setLayout(new BorderLayout());
        lPan.add("North", locPanel);
        lPan.add("South", lbPan);
        
        // Remote Pane
        final JPanel rbPan = new JPanel();
        rbPan.setLayout(new FlowLayout(FlowLayout.RIGHT));
        rConn = new JButton("Connect");
        rConn.setMnemonic('o');
        rConn.addActionListener(logAct);
        rbPan.add(rConn);
        final JPanel rPan = new JPanel();
        rPan.setLayout(new BorderLayout());
        rPan.add("North", remPanel);
        rPan.add("South", rbPan);
        
        // Options Pane
        final JPanel obPan = new JPanel();
        obPan.setLayout(new FlowLayout(FlowLayout.RIGHT));
        oAdv = new JButton("Advanced...");
        oAdv.setMnemonic('a');
        oAdv.addActionListener(logAct);
        obPan.add(oAdv);
        final JPanel oPan = new JPanel();
        oPan.setLayout(new BorderLayout());
        oPan.add("North", optPanel);
        oPan.add("South", obPan);
        
        // Add Tabs
        if (mode.equalsIgnoreCase("local") || mode.equalsIgnoreCase("both"))
        {
            // Tabs are added in the order Local, Remote, Options, so their indexes depend on which
            // were added.
            tPane.addTab("Local", lPan);
        }
        if (mode.equalsIgnoreCase("remote") || mode.equalsIgnoreCase("both"))
        {
            tPane.addTab("Remote", rPan);
        }
        if (Globals.getOptionValueBoolean("showOptionsTab"))
        {
            tPane.addTab("Options", oPan);
        }
        // Index 1 is Remote only when mode is both, since Local then sits at 0. For example, mode
        // both with lastTab remote opens on Remote; any other case opens on the first tab.
        if (mode.equalsIgnoreCase("both") && (Globals.getOptionValueString("lastTab") != null) && Globals.getOptionValueString("lastTab").equalsIgnoreCase("remote"))
        {
            tPane.setSelectedIndex(1);
        }
        else
        {
            tPane.setSelectedIndex(0);
        }
        
        // Setup Local Pane
        int locRow = 0;
        
        final JButton browseButton = new JButton("Browse");
        
        browseButton.setMnemonic('b');
        browseButton.addActionListener(new BrowseActionListener());
        
        final Box browsePanel = new Box(BoxLayout.X_AXIS);
        
        browsePanel.add(Box.createHorizontalGlue());
        browsePanel.add(browseButton);
        
        // Postfix increments keep the label and its field on the same row: label and path share
        // row 0, and the browse box goes to column 1, row 1.
        addComponent(locPanel, "Local Engine", 0, locRow);
        addComponent(locPanel, pathname, 1, locRow++);
        addComponent(locPanel, browsePanel, 1, locRow++);
        
        // Setup Remote Pane
        int remRow = 0;
        
        addComponent(remPanel, "Login", 0, remRow);
        addComponent(remPanel, username, 1, remRow++);
        addComponent(remPanel, "Password", 0, remRow);
        addComponent(remPanel, password, 1, remRow++);
        // Server and port rows appear only when AppxMain did not already supply them; the row
        // counter keeps later rows packed, so with a host given the port row is row 2.
        if (AppxMain.host == null)
        {
            addComponent(remPanel, "Server", 0, remRow);
            addComponent(remPanel, remotehost, 1, remRow++);
        }
        if (AppxMain.port == 0)
        {
            portid.setText(Globals.getOptionValueString("lastPort"));
            addComponent(remPanel, "Server Port", 0, remRow);
            addComponent(remPanel, portid, 1, remRow++);
        }
        
        cPanel = new JPanel();
        // GridLayout fills row by row, giving Appx and Aqua, then Java and Native, then Web and
        // Windows.
        cPanel.setLayout(new GridLayout(3, 2));
        cPanel.setBorder(new TitledBorder("GUI Look"));
        
        cPanel.add(apxLook);
        cPanel.add(osxLook);
        cPanel.add(javLook);
        cPanel.add(natLook);
        cPanel.add(webLook);
        cPanel.add(winLook);
        
        final JPanel gPanel = new JPanel();
        gPanel.setLayout(new BorderLayout());
        gPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
        
        gPanel.add("Center", cPanel);
        optPanel.add("West", gPanel);
        
        // build GUI and pack it
        cp.add("Center", tPane);
        
        setLocation(300, 300);
        // Packing after all tabs and rows exist sizes the window to fit the largest tab.
        pack();
        
        // Enter in any field runs the same login logic as the Connect buttons.
        pathname.addActionListener(logAct);
        username.addActionListener(logAct);
        password.addActionListener(logAct);
        remotehost.addActionListener(logAct);
        portid.addActionListener(logAct);
        
        // Added after the preselection above so that only user choices change the look.
        apxLook.addItemListener(this);
        javLook.addItemListener(this);
        osxLook.addItemListener(this);
        webLook.addItemListener(this);
        winLook.addItemListener(this);
        natLook.addItemListener(this);
        
        // Display it
        setVisible(true);
        
        final String title = tPane.getTitleAt(tPane.getSelectedIndex());
        
        // Remote's Connect is the default button unless the opening tab is Local, which replaces
        // it just below.
        getRootPane().setDefaultButton(rConn);
        
        if (title.equalsIgnoreCase("local"))
        {
            // make "Connect" the default button if tab selected
            getRootPane().setDefaultButton(lConn);
            
            // Deferred with invokeLater so the focus requests run after the window is shown; the
            // last request, pathname, keeps the focus.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    lConn.requestFocus();
                    pathname.requestFocus();
                }
            });
        }
        else if (title.equalsIgnoreCase("remote"))
        {
            // give focus to "Connect" button if tab selected
            rConn.requestFocus();
            
            // An empty login gets the focus first; otherwise the password, which is not prefilled
            // from saved options.
            if (username.getText().length() == 0)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        username.requestFocus();
                    }
                });
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        password.requestFocus();
                    }
                });
            }
        }
        
    }
    
    /**
     * Applies the constructor's focus and default-button rules on each tab switch. Selecting
     * Options changes neither focus nor the default button.
     */
    public void stateChanged(ChangeEvent evt)
    {
        final String title = tPane.getTitleAt(tPane.getSelectedIndex());
        
        if (title.equalsIgnoreCase("local"))
        {
            lConn.requestFocus();
            pathname.requestFocus();
            getRootPane().setDefaultButton(lConn);
        }
        else if (title.equalsIgnoreCase("remote"))
        {
            // give focus to "Connect" button if tab selected
            rConn.requestFocus();
            if (username.getText().length() == 0)
            {
                username.requestFocus();
            }
            else
            {
                password.requestFocus();
            }
            getRootPane().setDefaultButton(rConn);
        }
    }
    
    /**
     * Paints at once so the text shows even while the event thread is busy, and resets the colour
     * to blue, clearing any earlier red.
     */
    public void updateStat(String status)
    {
        msg.setText(status);
        msg.setForeground(Color.blue);
        paint(getGraphics());
    }
    
}
