package doc;

import java.util.Hashtable;

/**
 * One statement line of the ILF editor, known by its verb (columns 6-13).
 * Its op code tells view/Display.stringDrop where a dropped application,
 * file or field goes on the line: the codes below are the layouts that
 * stringDrop's cases fill.  A verb not in the table (blank, comments,
 * verbs without operands) is 0: the drop goes in as plain text.
 */
public class IlfStatement
{
    private static final Hashtable opCodes = new Hashtable();

    static
    {
        // plain text: a label name
        opCodes.put("LABEL", new Integer(42));
        opCodes.put("GOTO", new Integer(54));
        // application of a process or label
        opCodes.put("GOSUB", new Integer(2));
        opCodes.put("INPUT", new Integer(40));
        opCodes.put("JOB", new Integer(44));
        opCodes.put("MENU", new Integer(53));
        opCodes.put("OUTPUT", new Integer(58));
        opCodes.put("QUERY", new Integer(76));
        opCodes.put("STATUS", new Integer(87));
        opCodes.put("SUBR", new Integer(88));
        opCodes.put("UPDATE", new Integer(89));
        opCodes.put("INQUIRY", new Integer(90));
        // two fields, either side: the cursor goes to the first blank slot
        opCodes.put("MOVE", new Integer(3));
        opCodes.put("APPEND", new Integer(4));
        opCodes.put("CNV BIN", new Integer(71));
        opCodes.put("CNV TEXT", new Integer(72));
        // two fields, either side: the cursor goes to the second field
        opCodes.put("ADD", new Integer(16));
        opCodes.put("SUBTRACT", new Integer(18));
        opCodes.put("MULT", new Integer(66));
        opCodes.put("DIV", new Integer(69));
        // field, then the operator at column 46
        opCodes.put("IF", new Integer(55));
        opCodes.put("AND", new Integer(61));
        opCodes.put("OR", new Integer(62));
        opCodes.put("COMPUTE", new Integer(75));
        // one field
        opCodes.put("BLANK", new Integer(5));
        opCodes.put("DEC", new Integer(9));
        opCodes.put("INC", new Integer(10));
        opCodes.put("DEFAULT", new Integer(11));
        opCodes.put("PASS", new Integer(25));
        opCodes.put("RECEIVE", new Integer(27));
        // loop index fields
        opCodes.put("BEG LOOP", new Integer(7));
        opCodes.put("END LOOP", new Integer(12));
        // file, then a key field at column 57
        opCodes.put("READ", new Integer(8));
        opCodes.put("READNEXT", new Integer(59));
        opCodes.put("BEG READ", new Integer(60));
        opCodes.put("BEG AT", new Integer(68));
        // file
        opCodes.put("WRITE", new Integer(15));
        opCodes.put("REWRITE", new Integer(39));
        opCodes.put("DELETE", new Integer(64));
        opCodes.put("CREATE", new Integer(67));
        opCodes.put("OPEN", new Integer(22));
        opCodes.put("CLOSE", new Integer(26));
        opCodes.put("END AT", new Integer(33));
    }

    private int opCode;

    public IlfStatement(String verb)
    {
        Integer code = null;
        if (verb != null)
            code = (Integer) opCodes.get(verb.trim().toUpperCase());
        opCode = (code == null) ? 0 : code.intValue();
    }

    public int getOpCode()
    {
        return opCode;
    }
}
