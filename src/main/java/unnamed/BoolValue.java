/*
 * Holds one boolean as a DataValue, exchanged as an int (1 or 0) and written as a type tag
 * followed by one byte.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** A boolean value of a packet or slot. */
public class BoolValue extends DataValue
{
    public boolean value;

    public BoolValue(boolean value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value ? 1 : 0;
    }

    public void setValue(int value)
    {
        // Any nonzero value, such as 2 or -1, counts as true.
        this.value = value != 0;
    }

    public void write(DataOutputStream out) throws IOException
    {
        out.writeByte(TYPE_BOOL);
        out.writeByte(value ? 1 : 0);
    }
}
