/*
 * Holds one mutable int for packets and slots, and writes it in the type-byte-then-payload
 * encoding.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** An int value of a packet or slot. */
public class IntArg extends DataValue
{
    public int value;

    public IntArg(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public void write(DataOutputStream out) throws IOException
    {
        // The type byte goes first, then the four big-endian bytes of the int.
        out.writeByte(TYPE_INT);
        out.writeInt(value);
    }
}
