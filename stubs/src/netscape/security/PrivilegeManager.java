package netscape.security;

/**
 * Stand-in for the browser Java plug-in's netscape.security.PrivilegeManager,
 * which JDK 17 does not have. Outside a browser there is no privilege to ask
 * for, so a request is granted as it is made.
 */
public class PrivilegeManager
{
    public static void enablePrivilege(String target)
    {
    }
}
