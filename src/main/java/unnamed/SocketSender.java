/*
 * Drains a SocketClient's send queue on its own thread. When the queue is empty it waits on the
 * queue's monitor; otherwise it takes the oldest frame under the lock and writes it after
 * releasing the lock, so enqueuing threads are not blocked during the write. The connected flag is
 * set while the loop runs.
 */
package unnamed;

import java.util.Vector;

/** Thread that writes the frames queued on a SocketClient, in order, until it closes. */
final class SocketSender implements Runnable
{
    private final SocketClient client;

    SocketSender(SocketClient client)
    {
        this.client = client;
    }

    public final void run()
    {
        Vector queue = SocketClient.getSendQueue(client);
        SocketClient.setConnected(client, true);
        while (!SocketClient.isClosed(client))
        {
            byte[] frame = null;
            synchronized (queue)
            {
                if (queue.size() == 0)
                {
                    try
                    {
                        // Releases the lock while waiting; after waking, the loop re-checks the
                        // closed flag before taking anything.
                        queue.wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                else
                {
                    frame = (byte[]) queue.elementAt(0);
                    queue.removeElementAt(0);
                }
            }
            // The client may have closed while this thread waited, in which case the frame taken
            // is dropped unsent.
            if (frame != null && !SocketClient.isClosed(client))
                client.sendFrame(frame);
        }
        SocketClient.setConnected(client, false);
    }
}
