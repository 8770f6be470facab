package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** A short value of a packet or slot; the first value of a packet is its command. */
public class ShortValue extends DataValue
{
    public short value;

    public ShortValue(short value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = (short) value;
    }

    public void write(DataOutputStream out) throws IOException
    {
        // The value is written as a type byte, then two big-endian bytes. setValue keeps only the
        // low 16 bits, so 70000 is stored as 4464.
        out.writeByte(TYPE_SHORT);
        out.writeShort(value);
    }
}
