/*
 * Holds a mutable long, such as a time or an amount of money, and writes it as a type byte
 * followed by eight big-endian bytes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** A long value of a packet or slot (times, money). */
public class LongValue extends DataValue
{
    public long value;

    public LongValue(long value)
    {
        this.value = value;
    }

    public int getValue()
    {
        // Keeps only the low 32 bits, so 4294967297 gives 1.
        return (int) value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public String toString()
    {
        return String.valueOf(value);
    }

    public void write(DataOutputStream out) throws IOException
    {
        out.writeByte(TYPE_LONG);
        out.writeLong(value);
    }
}
