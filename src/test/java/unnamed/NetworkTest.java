package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Packets through the game's socket channel to a peer on 127.0.0.1, and back to their handler. */
@RunWith(Phone.class)
public class NetworkTest {
    @Test
    public void packetValuesCrossTheSocketBothWaysAndReachTheirHandler() throws Exception {
        Phone.waitFor(109);
        MainCanvas.getInstance().keyPressed(-5); // ends the splash: the game opens its channels
        for (int i = 0; i < 100 && Network.client == null; i++)
            Thread.sleep(100);
        // Port 0 takes any free port, bound to loopback only, with a backlog of one.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        NetworkBase socket = GameManager.getInstance().secondaryChannel;
        socket.url = "socket://127.0.0.1:" + server.getLocalPort();
        // Made the client, the channel carries what Messenger.send writes.
        Network.client = socket;
        socket.start();
        Socket peer = server.accept();
        // A read that gets nothing within 10 s fails instead of hanging the test.
        peer.setSoTimeout(10000);

        Messenger.send(1005, new IntArg(-70000), new StringArg("北门"), new ByteArg(3), new ShortValue((short) -2),
                new LongValue(5000000000L), new BoolValue(true));
        DataInputStream in = new DataInputStream(peer.getInputStream());
        int length = in.readUnsignedShort(); // counts its own two bytes
        // The length counts its own two bytes, so the body is two bytes shorter.
        byte[] body = new byte[length - 2];
        in.readFully(body);
        DataInputStream packet = new DataInputStream(new java.io.ByteArrayInputStream(body));
        // The packet id comes first, then the arguments in order; 5000000000 is past the int range
        // and needs the long.
        assertEquals(1005, DataValue.read(packet).getValue());
        assertEquals(-70000, DataValue.read(packet).getValue());
        assertEquals("北门", ((StringArg) DataValue.read(packet)).getText());
        assertEquals(3, DataValue.read(packet).getValue());
        assertEquals(-2, DataValue.read(packet).getValue());
        assertEquals(5000000000L, ((LongValue) DataValue.read(packet)).value);
        assertEquals(true, ((BoolValue) DataValue.read(packet)).value);
        // Nothing may trail the last value.
        assertEquals(0, packet.available());

        // The answer: one frame holding a count, then each packet after its length; 2005 is a
        // message that the game shows on its notice screen.
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(message);
        new ShortValue((short) 2005).write(out);
        new IntArg(1).write(out);
        new StringArg("欢迎").write(out);
        for (int i = 0; i < 3; i++)
            new StringArg("").write(out);
        new IntArg(0).write(out);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream framed = new DataOutputStream(frame);
        // Frame length: 2 for itself, 1 for the count, 2 for the packet's length, then the
        // message; a 40-byte message gives 45.
        framed.writeShort(2 + 1 + 2 + message.size());
        framed.writeByte(1);
        // Each packet's length counts its own two bytes too.
        framed.writeShort(2 + message.size());
        framed.write(message.toByteArray());
        peer.getOutputStream().write(frame.toByteArray());
        peer.getOutputStream().flush();

        // flushQueue hands received packets to their handlers; up to 100 × 100 ms are waited for
        // screen 50.
        for (int i = 0; i < 100 && ScreenManager.getInstance().getTopScreenId() != 50; i++) {
            GameManager.getInstance().flushQueue();
            Thread.sleep(100);
        }
        assertEquals(50, ScreenManager.getInstance().getTopScreenId());
        peer.close();
        server.close();
    }

    @Test
    public void theHttpChannelKeepsOneWorkerSendsABigPacketAndClosesAFailedReply() throws Exception {
        if (GameManager.getInstance().primaryChannel == null)
            Wire.begin(); // the game's channels are made as the splash ends
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // An accept that sees no request within 5 s fails the test.
        server.setSoTimeout(5000);
        HttpChannel channel = new HttpChannel();
        channel.owner = GameManager.getInstance();
        channel.url = "http://127.0.0.1:" + server.getLocalPort();
        channel.host = "127.0.0.1:" + server.getLocalPort();
        // Started again at once after a pause (as the next packet does): the paused worker ends.
        channel.start();
        Thread paused = channel.thread;
        channel.pause();
        channel.start();
        // The join is bounded at 2 s, so a worker left running fails the assert instead of
        // hanging.
        paused.join(2000);
        assertFalse(paused.isAlive());

        // A packet of 1000 bytes goes out, in a request of its own (11 bytes of header).
        channel.enqueue(new byte[1000]);
        Socket peer = server.accept();
        peer.setSoTimeout(2000);
        DataInputStream in = new DataInputStream(peer.getInputStream());
        int length = 0;
        for (String line; (line = in.readLine()).length() > 0;)
            if (line.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(line.substring(15).trim());
        // 11 bytes of header, 2 of length and the 1000-byte packet: 1013.
        assertEquals(11 + 2 + 1000, length);
        // The body is read out so that the reply follows the whole request.
        in.readFully(new byte[length]);
        // A reply whose length (0) leaves no room for its session and sequence is dropped, and its
        // connection closed.
        peer.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 12\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
        peer.getOutputStream().write(new byte[12]);
        peer.getOutputStream().flush();
        // -1: the client closed its end after the short reply.
        assertEquals(-1, in.read());
        server.accept(); // the request sent again: the worker waits for its answer as the test ends
        // Paused so its worker does not outlive the test.
        channel.pause();
        peer.close();
        server.close();
    }
}
