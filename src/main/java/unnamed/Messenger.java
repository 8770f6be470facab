package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A packet: its values in order, the first being the command (a ShortValue). The static send
 * methods write a packet (command, then each value as DataValue.write gives it) and hand it to
 * the channel in use (Network.client); an instance is a packet read by Network.readPacket.
 */
public final class Messenger
{
    private static Messenger instance;

    /** The values of a received packet; items[0] is the command. */
    public Vector items = new Vector();

    /**
     * A single instance is created lazily. begin, prepare, flush, reset and clear all return it
     * and change nothing.
     */
    public static Messenger getInstance()
    {
        if (instance == null)
            instance = new Messenger();
        return instance;
    }

    public static Messenger begin()
    {
        return getInstance();
    }

    public static Messenger prepare()
    {
        return getInstance();
    }

    public static Messenger flush()
    {
        return getInstance();
    }

    public static Messenger reset()
    {
        return getInstance();
    }

    public static Messenger clear()
    {
        return getInstance();
    }

    /**
     * Every form ends in write, which puts the command first and then the values in the order
     * given.
     */
    public static void send(int command, DataValue... values)
    {
        write(command, values, null);
    }

    /**
     * The named values a, b and c go first, followed by rest in order.
     */
    public static void send(int command, DataValue a, DataValue[] rest)
    {
        write(command, new DataValue[] { a }, rest);
    }

    public static void send(int command, DataValue a, DataValue b, DataValue[] rest)
    {
        write(command, new DataValue[] { a, b }, rest);
    }

    public static void send(int command, DataValue a, DataValue b, DataValue c, DataValue[] rest)
    {
        write(command, new DataValue[] { a, b, c }, rest);
    }

    /** Sends a packet given whole: values[0] is the command. */
    public static void send(DataValue[] values)
    {
        // A one-element array sends a packet that holds only the command. An empty array throws
        // NegativeArraySizeException here.
        DataValue[] rest = new DataValue[values.length - 1];
        System.arraycopy(values, 1, rest, 0, rest.length);
        write(values[0].getValue(), rest, null);
    }

    private static void write(int command, DataValue[] values, DataValue[] rest)
    {
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // The command is cast to short, so a value above 32767 wraps to a negative number.
            new ShortValue((short) command).write(out);
            for (int i = 0; i < values.length; i++)
                values[i].write(out);
            if (rest != null)
                for (int i = 0; i < rest.length; i++)
                    rest[i].write(out);
            // The socket counts its traffic in GameManager.sendSecondary; the HTTP channel stops
            // after each reply, so it is started again for each packet.
            GameManager manager = GameManager.getInstance();
            if (Network.client == manager.secondaryChannel)
                manager.sendSecondary(buffer.toByteArray());
            else
            {
                manager.sendPrimary(buffer.toByteArray());
                // start is called after the handoff, so the HTTP channel runs with the packet
                // already queued.
                Network.client.start();
            }
        }
        catch (IOException e)
        {
            // A failed write is only printed: the packet is dropped and the caller is not told.
            e.printStackTrace();
        }
    }

    public final byte getByte(int index)
    {
        // getByte and getShort narrow getValue, so a LongValue item is first cut to its low 32
        // bits.
        return (byte) ((DataValue) items.elementAt(index)).getValue();
    }

    public final short getShort(int index)
    {
        return (short) ((DataValue) items.elementAt(index)).getValue();
    }

    /**
     * An index past the packet's last value throws ArrayIndexOutOfBoundsException, so optional
     * values need a size check first, as for 3003.
     */
    public final int getInt(int index)
    {
        return ((DataValue) items.elementAt(index)).getValue();
    }

    public final String getString(int index)
    {
        // This reads through toString, so numeric values come back as their digits too.
        return items.elementAt(index).toString();
    }
}
