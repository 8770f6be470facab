package unnamed;

/**
 * A channel to the game server (HttpChannel, SocketClient). Packets given to send are framed by
 * enqueue and sent by the channel's own thread; what arrives goes to owner.queueStream.
 */
public abstract class NetworkBase implements Runnable
{
    /** Gets the streams received; set by GameManager.initChannels. */
    public GameManager owner;

    public String url;

    /** Server address "host:port" (X-Online-Host through a WAP gateway). */
    public String host;

    public int flags;

    public int sessionId;

    public int sequence;

    public Thread thread;

    /** Bytes written first on a new socket connection, before any queued packet. */
    public byte[] loginPacket = new byte[0];

    public byte[] pendingData;

    public abstract void start();

    public abstract void clearQueue();

    public abstract void enqueue(byte[] data);

    public abstract void shutdown();

    /**
     * Only forwards to enqueue, so framing and the write to the server happen there and on the
     * channel's own thread. A subclass that overrides enqueue also changes send.
     */
    public void send(byte[] data)
    {
        enqueue(data);
    }
}
