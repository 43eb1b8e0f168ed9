package standin;

import comm.IOHandler;
import comm.msg.MBox;
import comm.msg.MFld;
import comm.msg.MStatus;
import comm.msg.Message;

import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * A stand-in for the APPX server, which cannot be had here. It holds no APPX
 * logic: it plays a script, sending the transactions the script names in the
 * bytes the client's comm/T*.java and comm/msg/M*.java read, and prints what
 * the client sends back, one line each ("> line" = a script line played).
 *
 * Remote mode:  java -cp target/classes standin.AppxServer PORT USER PASSWORD SCRIPT
 *   listens on 127.0.0.1:PORT; a login (MLogin) with that user and password
 *   is accepted, any other is refused and its connection closed. After each
 *   session it waits for the next connection and plays the script again.
 * Local mode:   java -cp target/classes standin.AppxServer -x=HOST:PORT SCRIPT
 *   (the client's enginePath runs this through stubs/appx-engine): connects
 *   to the client, sends the MStatus it reads, then plays the script.
 *
 * The script: one command per line; blank lines and lines starting with '#'
 * are skipped; file names are taken beside the script. Numbers may be
 * decimal or 0x-hex. A WIDGET is the rest of the line from its first '@',
 * sent as it is (e.g. @SWT=1@ST=OK@SAC=304); it goes only when the feature
 * FEATURE_BOX_ITM_WDGT (0x10000) is common. Rows and columns of the screen,
 * boxes, cursor and attributes are 0-based; field rows/columns are as MFld
 * carries them (1-based: the client subtracts 1).
 *
 *   features MASK            68: the server's feature mask; prints the client's
 *   init                     10: prints the client's version
 *   attach                   17: prints the client's rows x columns (needed by text/attr)
 *   keymap ID KEY=OPT ...    19: KEY a key code or a KeyEvent name (VK_F1); after
 *                            the 4th keymap id a command byte 4 follows, which the client drops
 *   constants KEY=VALUE ...  89: prints the client's constants
 *   procid TEXT              69
 *   text FILE                21: the file's lines are the screen's rows, padded with spaces
 *   attr ROW COL COUNT VALUE 22: COUNT cells (row after row, * = to the end) get VALUE,
 *                            the others stay unchanged (-1)
 *   xattr ROW COL COUNT VALUE  27: the same for the high 32 bits of the attributes
 *   field ROW COL ROWS COLS TYPE [just=N hi=N lo=N nullok=N special=N data=TEXT
 *         token=ID,SIG,GROUP,AP,VER] [WIDGET]   a field for the next addfield or show
 *                            (TYPE: the element type, 1 alpha, 11 logical; token= sets special 2)
 *   addfield                 72: the fields given since the last addfield or show
 *   box R1 C1 R2 C2 MASK [WIDGET]   a box for the next show
 *   show MODE STATUS OPTION ROW COL [TIMEOUT]   72 if fields are waiting, then 12 with
 *                            the boxes; then reads and prints what the client sends
 *                            (and answers its requests) until the show answer comes
 *   ping                     25: prints the client's status
 *   url TEXT                 26
 *   setfield ROW COL TEXT    85 (ROW, COL 1-based, as for fields)
 *   langid ID UY LY UN LN    74: e.g. langid ENG Y y N n
 *   button BOX WIDGET        a button for the next buttons line
 *   buttons                  75: the buttons given since
 *   item WIDGET              a menu item for the next menu line
 *   menu TYPE LABEL [COMMAND]  81: a new menu with the items given since
 *   menu TYPE again          81: show again the menu of this type
 *   sendfile FILE [CLIENTPATH]   71: FILE to the client (no CLIENTPATH: its file chooser)
 *   recvfile SAVEAS [CLIENTPATH] 73: a file from the client, saved as SAVEAS
 *   clipboard TEXT           87: the client's clipboard gets TEXT
 *   readclipboard            88: prints the client's clipboard
 *   arg S TEXT | arg I N | arg Z 0/1   an argument for the next create or invoke
 *   create CLASS             64: prints the handle and error
 *   invoke HANDLE METHOD     65: prints the error and result (HANDLE: a number, or
 *                            last = the handle the last create got)
 *   destroy HANDLE           66
 *   finish                   14: ends the session
 * Answers to the client's requests, taken from anywhere in the script:
 *   token TT D S V1|V2|...   the values for a token request (3,79) for tt, d, s: a token
 *                            field's ID, GROUP and SIG, ID and SIG read as hex (none: an empty list)
 *   resource CACHE KEY FILE  a resource request (3,83): FILE's name and bytes (none: "")
 *   date ROW COL TEXT        a format date request (3,84) at ROW,COL: answered by setfield
 *   applist NAME ...         the request for the applications (0,28): sent as 28
 *   filelist APP NAME ...    the request for APP's files (3,29): sent as 29
 *   fieldlist APP FILE NAME ...  the request for FILE's fields (3,49): sent as 49
 * Other requests (gui edit commands, image items, defer edit, object events)
 * are printed. At the end of the script it reads and prints what the client
 * sends until the client closes.
 */
public class AppxServer
{
    private static final List ANSWER_LINES = Arrays.asList("token", "resource", "date", "applist", "filelist", "fieldlist");
    private static final List WIDGET_LINES = Arrays.asList("field", "box", "button", "item");

    private File script;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private int srvMask, cliMask, rows, cols, lastHandle;
    private boolean finished;
    private Set keymapIds = new HashSet();
    private Map answers = new HashMap();
    private List fields = new ArrayList(), boxes = new ArrayList(), buttons = new ArrayList(),
                 items = new ArrayList(), args = new ArrayList();

    public static void main(String[] args) throws Exception
    {
        if (args.length == 2 && args[0].startsWith("-x=")) {
            String hp = args[0].substring(3);
            int i = hp.lastIndexOf(':');
            AppxServer srv = new AppxServer(args[1], new Socket(hp.substring(0, i), Integer.parseInt(hp.substring(i + 1))));
            new MStatus((byte) 3, true).write(srv.out);
            srv.play();
        } else if (args.length == 4) {
            ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getLoopbackAddress());
            say("listening on 127.0.0.1:" + args[0]);
            while (true) {
                AppxServer srv = new AppxServer(args[3], ss.accept());
                say("connection from " + srv.socket.getRemoteSocketAddress());
                try {
                    if (srv.login(args[1], args[2]))
                        srv.play();
                } catch (IOException e) {
                    say("connection: " + e);
                }
                srv.socket.close();
            }
        } else {
            System.err.println("usage: AppxServer PORT USER PASSWORD SCRIPT   (remote mode)\n"
                + "       AppxServer -x=HOST:PORT SCRIPT           (local mode)");
            System.exit(2);
        }
    }

    private AppxServer(String script, Socket socket) throws IOException
    {
        this.script = new File(script).getAbsoluteFile();
        this.socket = socket;
        socket.setTcpNoDelay(true);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    private static void say(String s)
    {
        System.out.println(s);
    }

    /* MLogin: user 21, password 21, host 31, remap 1, startup 257 (ap 3, db 3, type 10, program 240, 1) */
    private boolean login(String user, String password) throws IOException
    {
        byte[] b = new byte[331];
        in.readFully(b);
        boolean ok = text(b, 0, 21).equals(user) && text(b, 21, 21).equals(password);
        say("login user " + text(b, 0, 21) + (ok ? " accepted" : " refused") + ", startup "
            + text(b, 74, 3) + "/" + text(b, 77, 3) + "/" + text(b, 80, 10) + "/" + text(b, 90, 240) + ", remap " + b[73]);
        out.writeByte(ok ? 1 : 0);
        out.writeByte(1);
        out.writeByte(4);
        out.flush();
        return ok;
    }

    private void play() throws IOException
    {
        List lines = Files.readAllLines(script.toPath(), StandardCharsets.ISO_8859_1);
        int n = 0;
        try {
            for (n = 0; n < lines.size(); n++)
                answer((String) lines.get(n));
            for (n = 0; n < lines.size() && !finished; n++) {
                String line = ((String) lines.get(n)).trim();
                if (line.length() == 0 || line.startsWith("#") || ANSWER_LINES.contains(words(line)[0]))
                    continue;
                say("> " + line);
                run(line, words(line));
                out.flush();
            }
            if (!finished) {
                say("end of script: reading what the client sends until it closes");
                readClient(false);
            }
        } catch (EOFException | java.net.SocketException e) {
            say("the client closed the connection");
        } catch (IOException | RuntimeException e) {
            say(script.getName() + " line " + (n + 1) + ": " + e);
        }
        socket.close();
    }

    /* The answer lines, kept by the request they answer. */
    private void answer(String line)
    {
        String[] t = words(line);
        switch (t[0]) {
        case "token":
            answers.put("token " + num(t[1]) + " " + num(t[2]) + " " + num(t[3]),
                rest(line, 4).length() == 0 ? new ArrayList() : Arrays.asList(rest(line, 4).split("\\|")));
            break;
        case "resource":
            answers.put("resource " + t[1] + " " + t[2], Arrays.asList(t[3]));
            break;
        case "date":
            answers.put("date " + num(t[1]) + " " + num(t[2]), Arrays.asList(rest(line, 3)));
            break;
        case "applist":
        case "filelist":
        case "fieldlist":
            int k = t[0].equals("applist") ? 1 : t[0].equals("filelist") ? 2 : 3;
            answers.put(String.join(" ", Arrays.copyOf(t, k)), Arrays.asList(t).subList(k, t.length));
            break;
        }
    }

    private void run(String line, String[] t) throws IOException
    {
        switch (t[0]) {
        case "features":
            cmd(68);
            out.writeInt(srvMask = num(t[1]));
            out.flush();
            cliMask = in.readInt();
            say("client features 0x" + Integer.toHexString(cliMask) + ", common 0x" + Integer.toHexString(srvMask & cliMask));
            break;
        case "init":
            cmd(10);
            out.flush();
            say("client version " + in.readByte());
            break;
        case "attach":
            cmd(17);
            out.flush();
            rows = in.readShort();
            cols = in.readShort();
            say("client screen " + rows + " rows x " + cols + " columns");
            break;
        case "keymap":
            cmd(19);
            out.writeInt(num(t[1]));
            out.writeInt(t.length - 2);
            for (int i = 2; i < t.length; i++) {
                String[] kv = t[i].split("=", 2);
                out.writeInt(kv[0].startsWith("VK_") ? keyCode(kv[0]) : num(kv[0]));
                out.writeShort(num(kv[1]));
            }
            keymapIds.add(Integer.valueOf(num(t[1])));
            if (keymapIds.size() > 3)
                cmd(4);
            break;
        case "constants":
            cmd(89);
            out.writeInt(t.length - 1);
            for (int i = 1; i < t.length; i++) {
                String[] kv = t[i].split("=", 2);
                str(kv[0]);
                str(kv.length > 1 ? kv[1] : "");
            }
            out.flush();
            StringBuilder sb = new StringBuilder("client constants:");
            for (int i = in.readInt(); i > 0; i--)
                sb.append(" ").append(read()).append("=").append(quote(read()));
            say(sb.toString());
            break;
        case "procid":
            cmd(69);
            str(rest(line, 1));
            break;
        case "text":
            byte[] scr = new byte[screenSize()];
            Arrays.fill(scr, (byte) ' ');
            List rowText = Files.readAllLines(file(t[1]).toPath(), StandardCharsets.ISO_8859_1);
            for (int r = 0; r < rows && r < rowText.size(); r++) {
                byte[] b = ((String) rowText.get(r)).getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(b, 0, scr, r * cols, Math.min(b.length, cols));
            }
            cmd(21);
            out.writeInt(scr.length);
            out.write(scr);
            break;
        case "attr":
        case "xattr":
            int[] attr = new int[screenSize()];
            Arrays.fill(attr, -1);
            int from = num(t[1]) * cols + num(t[2]);
            int to = t[3].equals("*") ? attr.length : Math.min(attr.length, from + num(t[3]));
            Arrays.fill(attr, from, to, num(t[4]));
            cmd(t[0].equals("attr") ? 22 : 27);
            out.writeInt(attr.length);
            for (int i = 0; i < attr.length; i++)
                out.writeInt(attr[i]);
            break;
        case "field":
            fields.add(line);
            break;
        case "addfield":
            sendFields();
            break;
        case "box":
            boxes.add(line);
            break;
        case "show":
            if (!fields.isEmpty())
                sendFields();
            cmd(12);
            out.writeByte(num(t[1]));
            out.writeByte(num(t[2]));
            out.writeShort(num(t[3]));
            out.writeShort(num(t[4]));
            out.writeShort(num(t[5]));
            out.writeInt(t.length > 6 ? num(t[6]) : 0);
            out.writeInt(boxes.size());
            for (int i = 0; i < boxes.size(); i++) {
                String[] b = words((String) boxes.get(i));
                new MBox(num(b[1]), num(b[2]), num(b[3]), num(b[4]), num(b[5]), 0, 0).write(out);
                widget((String) boxes.get(i));
            }
            boxes.clear();
            readClient(true);
            break;
        case "ping":
            cmd(25);
            out.flush();
            MStatus st = status();
            say("ping answer: code " + st.code + ", ok " + st.ok);
            break;
        case "url":
            cmd(26);
            byte[] url = rest(line, 1).getBytes(StandardCharsets.ISO_8859_1);
            out.writeShort(url.length);
            out.write(url);
            break;
        case "setfield":
            cmd(85);
            out.writeShort(num(t[1]));
            out.writeShort(num(t[2]));
            str(rest(line, 3));
            break;
        case "langid":
            cmd(74);
            out.write(pad(t[1], 3));
            for (int i = 2; i < 6; i++)
                out.writeByte(t[i].charAt(0));
            break;
        case "button":
            buttons.add(line);
            break;
        case "buttons":
            cmd(75);
            out.writeInt(buttons.size());
            for (int i = 0; i < buttons.size(); i++) {
                out.writeShort(num(words((String) buttons.get(i))[1]));
                wdg((String) buttons.get(i));
            }
            buttons.clear();
            break;
        case "item":
            items.add(line);
            break;
        case "menu":
            cmd(81);
            out.writeByte(num(t[1]));
            out.writeByte(t[2].equals("again") ? 1 : 0);
            if (!t[2].equals("again")) {
                str(t[2]);
                str(t.length > 3 ? t[3] : "");
                out.writeInt(items.size());
                for (int i = 0; i < items.size(); i++)
                    wdg((String) items.get(i));
                items.clear();
            }
            break;
        case "sendfile":
            sendFile(file(t[1]), rest(line, 2));
            break;
        case "recvfile":
            recvFile(file(t[1]), rest(line, 2));
            break;
        case "clipboard":
            cmd(87);
            str(rest(line, 1));
            break;
        case "readclipboard":
            cmd(88);
            out.flush();
            say("clipboard " + quote(read()));
            break;
        case "arg":
            args.add(line);
            break;
        case "create":
            cmd(64);
            str(t[1]);
            sendArgs();
            out.flush();
            lastHandle = in.readInt();
            say("create " + t[1] + ": handle " + lastHandle + ", error " + in.readInt());
            break;
        case "invoke":
            cmd(65);
            out.writeInt(t[1].equals("last") ? lastHandle : num(t[1]));
            str(t[2]);
            sendArgs();
            out.flush();
            int err = in.readInt();
            byte tag = in.readByte();
            String result = tag == 'I' ? "I " + in.readInt() : tag == 'Z' ? "Z " + in.readByte()
                : tag == 'S' ? "S " + quote(read()) : String.valueOf((char) tag);
            say("invoke " + t[2] + ": error " + err + ", result " + result);
            break;
        case "destroy":
            cmd(66);
            out.writeInt(t[1].equals("last") ? lastHandle : num(t[1]));
            break;
        case "finish":
            cmd(14);
            out.flush();
            finished = true;
            say("session finished");
            break;
        default:
            throw new IllegalArgumentException("unknown command " + t[0]);
        }
    }

    /* 72: count, then each field as MFld.read reads it */
    private void sendFields() throws IOException
    {
        cmd(72);
        out.writeInt(fields.size());
        for (int i = 0; i < fields.size(); i++) {
            String line = (String) fields.get(i);
            String[] t = words(line);
            Map o = new HashMap();
            for (int k = 6; k < t.length; k++)
                o.put(t[k].substring(0, t[k].indexOf('=')), t[k].substring(t[k].indexOf('=') + 1));
            String token = (String) o.get("token");
            int special = num((String) o.getOrDefault("special", "0")) | (token != null ? MFld.FLD_SPEC_TOKEN : 0);
            out.writeByte(num(t[1]));
            out.writeByte(num(t[2]));
            out.writeByte(num(t[3]));
            out.writeByte(num(t[4]));
            out.writeByte(num((String) o.getOrDefault("just", "0")));
            out.writeByte(num((String) o.getOrDefault("hi", "0")));
            out.writeByte(num((String) o.getOrDefault("lo", "0")));
            out.writeByte(num((String) o.getOrDefault("nullok", "0")));
            out.writeByte(num(t[5]));
            out.writeByte(special);
            byte[] data = ((String) o.getOrDefault("data", "")).getBytes(StandardCharsets.ISO_8859_1);
            out.writeShort(data.length);
            out.write(data);
            if ((special & MFld.FLD_SPEC_TOKEN) != 0) {
                String[] k = (token == null ? "" : token).split(",", -1);
                out.write(pad(k[0], 8));
                out.write(pad(k[1], 8));
                out.writeShort(num(k[2]));
                out.write(pad(k[3], 3));
                out.write(pad(k[4], 2));
                out.writeByte(0);
            }
            widget(line);
        }
        fields.clear();
    }

    /* count, then each argument as a tag ('S', 'I', 'Z') and its value */
    private void sendArgs() throws IOException
    {
        out.writeInt(args.size());
        for (int i = 0; i < args.size(); i++) {
            String line = (String) args.get(i);
            String[] t = words(line);
            out.writeByte(t[1].charAt(0));
            if (t[1].equals("I"))
                out.writeInt(num(t[2]));
            else if (t[1].equals("Z"))
                out.writeByte(t[2].equals("1") || t[2].equals("true") ? 1 : 0);
            else
                str(rest(line, 2));
        }
        args.clear();
    }

    /* 71: size, client file name, then after the client's status blocks of at most 2048 bytes and 0 */
    private void sendFile(File f, String clientPath) throws IOException
    {
        byte[] data = Files.readAllBytes(f.toPath());
        cmd(71);
        out.writeInt(data.length);
        str(clientPath);
        out.flush();
        if (!status().ok) {
            say("sendfile: the client cannot write the file");
            return;
        }
        for (int i = 0; i < data.length; i += 2048) {
            out.writeInt(Math.min(2048, data.length - i));
            out.write(data, i, Math.min(2048, data.length - i));
        }
        out.writeInt(0);
        out.flush();
        String path = read();
        say("sendfile: the client wrote " + path + ", " + data.length + " bytes, ok " + status().ok);
    }

    /* 73: client file name; the client's status, size, blocks up to 0, its path and status */
    private void recvFile(File f, String clientPath) throws IOException
    {
        cmd(73);
        str(clientPath);
        out.flush();
        if (!status().ok) {
            say("recvfile: the client cannot read the file");
            return;
        }
        int size = in.readInt();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int n = in.readInt(); n != 0; n = in.readInt()) {
            byte[] b = new byte[n];
            in.readFully(b);
            data.write(b);
        }
        String path = read();
        boolean ok = status().ok;
        Files.write(f.toPath(), data.toByteArray());
        say("recvfile: " + path + " from the client, " + data.size() + " bytes (size sent " + size
            + "), ok " + ok + ", saved as " + f);
    }

    /* What the client sends on its own: its show answer, long data and its requests. */
    private void readClient(boolean untilAnswer) throws IOException
    {
        boolean waitLongData = false;
        while (true) {
            out.flush();
            int kind, command;
            try {
                kind = in.readByte();
                command = in.readByte();
            } catch (EOFException e) {
                if (untilAnswer)
                    throw e;
                say("the client closed the connection");
                return;
            }
            switch (kind + "," + command) {
            case "2,12":
                byte[] scr = new byte[in.readInt()];
                in.readFully(scr);
                int status = in.readByte(), option = in.readShort() & 0xFFFF;
                int row = in.readShort(), col = in.readShort(), success = in.readByte();
                say("show answer: status " + status + ", option " + option + " (0x" + Integer.toHexString(option)
                    + "), cursor " + row + "," + col + ", success " + success);
                int w = cols > 0 ? cols : scr.length;
                for (int i = 0; i < scr.length; i++) {
                    if (scr[i] == 0)
                        continue;
                    int j = i + 1;
                    while (j < scr.length && scr[j] != 0 && j % w != 0)
                        j++;
                    say("  changed " + i / w + " " + i % w + " " + quote(new String(scr, i, j - i, StandardCharsets.ISO_8859_1)));
                    i = j - 1;
                }
                if (untilAnswer && (srvMask & cliMask & IOHandler.FEATURE_LONG_DATA) == 0)
                    return;
                waitLongData = untilAnswer;
                break;
            case "2,86":
                int count = in.readInt();
                say("long data: " + count + " item(s)");
                for (int i = 0; i < count; i++) {
                    int r = in.readShort(), c = in.readShort();
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    say("  long data " + r + " " + c + " " + quote(new String(b, StandardCharsets.ISO_8859_1)));
                }
                if (waitLongData)
                    return;
                break;
            case "0,28":
                list(28, "applist");
                break;
            case "3,29":
                list(29, "filelist " + read());
                break;
            case "3,49":
                list(49, "fieldlist " + read() + " " + read());
                break;
            case "3,79":
                String key = "token " + in.readInt() + " " + in.readInt() + " " + in.readInt();
                List values = (List) answers.get(key);
                say(key + " requested, answered " + (values == null ? "with an empty list (none in the script)" : values));
                values = values == null ? new ArrayList() : values;
                out.writeInt(values.size());
                for (int i = 0; i < values.size(); i++)
                    str((String) values.get(i));
                break;
            case "3,83":
                key = "resource " + read() + " " + read();
                List name = (List) answers.get(key);
                File f = name == null ? null : file((String) name.get(0));
                say(key + " requested, answered " + (f == null ? "\"\" (none in the script)" : "with " + f));
                byte[] data = f == null ? new byte[0] : Files.readAllBytes(f.toPath());
                str(f == null ? "" : f.getName());
                out.writeInt(data.length);
                out.write(data);
                break;
            case "3,84":
                row = in.readShort();
                col = in.readShort();
                byte[] raw = new byte[in.readInt()];
                in.readFully(raw);
                List date = (List) answers.get("date " + row + " " + col);
                say("format date " + row + " " + col + " " + quote(new String(raw, StandardCharsets.ISO_8859_1))
                    + (date == null ? " requested (no answer in the script)" : " requested, answered by setfield " + quote((String) date.get(0))));
                if (date != null) {
                    cmd(85);
                    out.writeShort(row);
                    out.writeShort(col);
                    str((String) date.get(0));
                }
                break;
            case "3,82":
                say("gui edit command " + in.readInt() + " " + in.readInt() + ", rows/cols " + shorts(6)
                    + ", app " + quote(read()) + ", field " + quote(read()));
                break;
            case "3,70":
                say("add image item " + quote(read()) + " " + quote(read()) + " at " + shorts(2));
                break;
            case "3,76":
                say("move image item " + shorts(4));
                break;
            case "3,77":
                say("resize image item " + shorts(6));
                break;
            case "3,78":
                say("defer edit at " + shorts(2) + ", " + in.readInt() + " " + in.readInt() + " " + in.readInt());
                break;
            case "3,67":
                say("object event: handle " + in.readInt() + ", code " + in.readInt());
                break;
            default:
                throw new IOException("unknown message from the client: " + kind + "," + command);
            }
        }
    }

    private void list(int command, String key) throws IOException
    {
        List values = (List) answers.get(key);
        say(key + " requested" + (values == null ? " (no answer in the script)" : ", answered " + values));
        if (values == null)
            return;
        cmd(command);
        out.writeInt(values.size());
        for (int i = 0; i < values.size(); i++)
            str((String) values.get(i));
    }

    private void cmd(int command) throws IOException
    {
        out.writeByte(command);
    }

    private void str(String s) throws IOException
    {
        Message.writeString(out, s);
    }

    private String read() throws IOException
    {
        return Message.readString(in);
    }

    private MStatus status() throws IOException
    {
        MStatus st = new MStatus();
        st.read(in);
        return st;
    }

    /* the widget of a script line (from its first '@'), when the client reads widgets */
    private void widget(String line) throws IOException
    {
        if ((srvMask & cliMask & IOHandler.FEATURE_BOX_ITM_WDGT) != 0)
            wdg(line);
    }

    /* a widget: short length, then the text (0 = none) */
    private void wdg(String line) throws IOException
    {
        byte[] b = line.indexOf('@') < 0 ? new byte[0] : line.substring(line.indexOf('@')).getBytes(StandardCharsets.ISO_8859_1);
        out.writeShort(b.length);
        out.write(b);
    }

    private String shorts(int n) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(i == 0 ? "" : " ").append(in.readShort());
        return sb.toString();
    }

    private int screenSize()
    {
        if (rows * cols == 0)
            throw new IllegalStateException("the screen size is not known: attach first");
        return rows * cols;
    }

    private File file(String name)
    {
        File f = new File(name);
        return f.isAbsolute() ? f : new File(script.getParentFile(), name);
    }

    /* the words of a line (of a field, box, button or item line: before its widget) */
    private static String[] words(String line)
    {
        String[] t = line.trim().split("\\s+");
        int at = line.indexOf('@');
        return at < 0 || !WIDGET_LINES.contains(t[0]) ? t : line.substring(0, at).trim().split("\\s+");
    }

    /* the text of a line after its first n words */
    private static String rest(String line, int n)
    {
        String[] p = line.trim().split("\\s+", n + 1);
        return p.length > n ? p[n] : "";
    }

    private static int num(String s)
    {
        return Long.decode(s).intValue();
    }

    private static int keyCode(String name)
    {
        try {
            return KeyEvent.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no key " + name);
        }
    }

    private static byte[] pad(String s, int n)
    {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) ' ');
        byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(t, 0, b, 0, Math.min(n, t.length));
        return b;
    }

    /* a NUL-padded fixed-width text */
    private static String text(byte[] b, int off, int len)
    {
        int end = off;
        while (end < off + len && b[end] != 0)
            end++;
        return new String(b, off, end - off, StandardCharsets.ISO_8859_1).trim();
    }

    private static String quote(String s)
    {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray())
            sb.append(c < ' ' || c > '~' && c < 0xA0 ? String.format("\\x%02x", (int) c) : String.valueOf(c));
        return sb.append('"').toString();
    }
}
