/*
 * Text value of a packet, which is never null because null becomes "". It has no number, so
 * getValue gives 0.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** A text value of a packet or slot. */
public class StringArg extends DataValue
{
    private String text;

    public StringArg(String text)
    {
        this.text = text == null ? "" : text;
    }

    public int getValue()
    {
        return 0;
    }

    public String getText()
    {
        return text;
    }

    public String getString()
    {
        return text;
    }

    public String stringValue()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text == null ? "" : text;
    }

    public String toString()
    {
        return text;
    }

    /**
     * Writes the type byte, the UTF-8 byte length as a short, then the bytes; for example, "ab" is
     * written as TYPE_STRING, 2, 'a', 'b'.
     */
    public void write(DataOutputStream out) throws IOException
    {
        out.writeByte(TYPE_STRING);
        byte[] data = text.getBytes("UTF-8");
        out.writeShort(data.length);
        out.write(data);
    }
}
