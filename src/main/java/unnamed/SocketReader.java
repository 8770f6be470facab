package unnamed;

/** Thread body of a SocketClient connection: opens it and reads frames until it closes. */
final class SocketReader implements Runnable
{
    private final SocketClient client;

    SocketReader(SocketClient client)
    {
        this.client = client;
    }

    public final void run()
    {
        // A read loop still running from an earlier connection ends first.
        while (!SocketClient.isStopped(client))
        {
            try
            {
                Thread.sleep(50L);
            }
            catch (InterruptedException e)
            {
            }
        }
        // This is cleared before client.run(), so the new connection does not start out marked
        // closed.
        SocketClient.setClosed(client, false);
        client.run();
    }
}
