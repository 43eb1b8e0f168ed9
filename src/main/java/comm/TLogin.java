package comm;

import comm.msg.MLogin;

import java.io.IOException;

import view.UserDialog;

/* TLogin                                                             */
/* client -> server: MLogin (user 21, password 21, host 31, remap 1,  */
/*                   startup 257 bytes; see comm/msg/MLogin)          */
/* server -> client:                                                  */
/*   loginOK   1 byte  1 = user and password accepted, 0 = refused    */
/*   serverOK  1 byte  1 = the server can run the session             */
/*   version   1 byte  the server's protocol version                  */
public class TLogin extends Transaction
{
    public boolean loginOK;
    public boolean serverOK;
    public int remote_version;

    private MLogin login;
    private UserDialog ud;

    public TLogin(String user, String password, String ap, String db, String ty, String pr,
                  boolean remap, int vers, UserDialog ud)
    {
        this.login = new MLogin(user, password, ap, db, ty, pr, remap, vers);
        this.ud = ud;
    }

    public void start() throws IOException
    {
        status("Sending login...");
        login.write(out);
        status("Waiting for the server...");
        loginOK = in.readByte() != 0;
        serverOK = in.readByte() != 0;
        remote_version = in.readByte();
        if (loginOK && serverOK)
            status("Login accepted");
    }

    private void status(String text)
    {
        if (ud != null)
            ud.updateStat(text);
    }
}
