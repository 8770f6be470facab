package unnamed;

/**
 * Sets the HTTP channel's addresses on its first run. The server is the one in connect_b.o (else
 * GameConstants.accountServerAddress). Through CMWAP (GameManager.directAccess false) the request
 * goes to the gateway the channel was made with and names the server in X-Online-Host; other
 * access points post to the server itself.
 */
final class Initializer
{
    final void init(boolean includePrefix)
    {
        NetworkBase channel = GameManager.getInstance().primaryChannel;
        // The server address is read once per run and kept in host, whichever access point is
        // used.
        channel.host = GameManager.readServerAddress("http://", includePrefix);
        // Otherwise url keeps the gateway the channel was made with, and host only names the
        // server in X-Online-Host.
        if (GameManager.directAccess)
            channel.url = "http://" + channel.host;
    }
}
