package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A value carried in a packet or kept in a screen slot. In a packet each value is written as a
 * type byte (TYPE_*) followed by its payload, big-endian, the same way in both directions:
 * byte 1 byte, short 2 bytes, int 4 bytes, long 8 bytes, boolean 1 byte (0/1), string an
 * unsigned 2-byte length and that many UTF-8 bytes.
 */
public abstract class DataValue
{
    public static final byte TYPE_BYTE = 1;
    public static final byte TYPE_SHORT = 2;
    public static final byte TYPE_INT = 3;
    public static final byte TYPE_LONG = 4;
    public static final byte TYPE_STRING = 5;
    public static final byte TYPE_BOOL = 6;

    /**
     * Every value reads as an int; this is the value that getInt, asInt, intValue and toString
     * return.
     */
    public abstract int getValue();

    /**
     * Does nothing here, so a set is kept only by a subclass that overrides it; onSpin relies on
     * that to step slot 1 in place.
     */
    public void setValue(int value)
    {
    }

    /**
     * getInt, asInt and intValue are final aliases of getValue, so a subclass changes all three by
     * overriding getValue alone.
     */
    public final int getInt()
    {
        return getValue();
    }

    public final int asInt()
    {
        return getValue();
    }

    public final int intValue()
    {
        return getValue();
    }

    public final void setInt(int value)
    {
        setValue(value);
    }

    public String toString()
    {
        return String.valueOf(getValue());
    }

    /** Writes the type byte and the payload. */
    public abstract void write(DataOutputStream out) throws IOException;

    /** Reads one value written by {@link #write}. */
    public static DataValue read(DataInputStream in) throws IOException
    {
        // The type byte picks the payload reader. An unknown type throws after its byte is
        // consumed, so the rest of that packet cannot be read in step.
        byte type = in.readByte();
        switch (type)
        {
            case TYPE_BYTE:
                return new ByteArg(in.readByte());
            case TYPE_SHORT:
                return new ShortValue(in.readShort());
            case TYPE_INT:
                return new IntArg(in.readInt());
            case TYPE_LONG:
                return new LongValue(in.readLong());
            case TYPE_STRING:
                return new StringArg(HttpChannel.readString(in));
            case TYPE_BOOL:
                // Any nonzero byte reads as true, although write sends only 0 or 1.
                return new BoolValue(in.readByte() != 0);
            default:
                throw new IOException("Unknown value type: " + type);
        }
    }
}
