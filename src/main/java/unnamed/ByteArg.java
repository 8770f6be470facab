/*
 * Holds one signed byte as a DataValue, written as a type tag followed by the byte itself.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** A byte value of a packet or slot. */
public class ByteArg extends DataValue
{
    public byte value;

    public ByteArg(int value)
    {
        // The cast keeps only the low 8 bits, so 200 is stored, and later returned, as -56.
        this.value = (byte) value;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = (byte) value;
    }

    public void write(DataOutputStream out) throws IOException
    {
        out.writeByte(TYPE_BYTE);
        out.writeByte(value);
    }
}
