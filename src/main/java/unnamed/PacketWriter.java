package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Builds the bytes of one packet with the same encoding as Messenger.send. */
public final class PacketWriter
{
    public ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private DataOutputStream out = new DataOutputStream(buffer);

    /** Writes the command; it comes first. */
    public final void writeCommand(int command)
    {
        // The command is cast to a short, so only its low 16 bits are written.
        write(new ShortValue((short) command));
    }

    public final void writeByte(int value)
    {
        // Only the low 8 bits of value are written.
        write(new ByteArg((byte) value));
    }

    public final void writeInt(int value)
    {
        write(new IntArg(value));
    }

    public final void write(DataValue value)
    {
        // An IOException is only printed. The caller is not told, and later values are still
        // written to the same buffer.
        try
        {
            value.write(out);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
