package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

/**
 * What a test does to the running game, as a player and a server would: presses the phone's keys,
 * hands the game packets as its channels do, records the packets it sends, and starts the
 * game-server stand-in on the address in connect_b.o.
 */
final class Wire {
    /** Raw key codes of the phone, in keys.o's order (see GameConstants.keyCodes). */
    static final int BACK = 0, LEFT_SOFT = 1, LEFT = 2, RIGHT = 3, UP = 4, DOWN = 5, OK = 6, STAR = 7, POUND = 8;

    private static boolean serving;

    /** Ends the splash if it is still up, so that the game loop runs. */
    static void begin() throws InterruptedException {
        Phone.waitFor(109);
        if (GameManager.running) {
            MainCanvas.getInstance().keyPressed(GameConstants.keyCodes[OK]);
            MainCanvas.getInstance().keyReleased(GameConstants.keyCodes[OK]);
            for (int i = 0; i < 100 && Network.client == null; i++)
                Thread.sleep(50);
            frames(4);
        }
    }

    /** Presses and releases the key with this index (BACK..POUND, or 9 + digit). */
    static void press(int index) throws InterruptedException {
        MainCanvas.getInstance().keyPressed(GameConstants.keyCodes[index]);
        frames(2);
        MainCanvas.getInstance().keyReleased(GameConstants.keyCodes[index]);
        frames(2);
    }

    static void digit(int d) throws InterruptedException {
        press(9 + d);
    }

    /** Waits for n turns of the game loop. */
    static void frames(int n) throws InterruptedException {
        Thread.sleep(n * (GameConstants.maxRows + 10));
    }

    /** Hands the game one packet from the server, framed as its channels frame them. */
    static void receive(int command, Animation[] values, byte[] tail) throws IOException, InterruptedException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(packet);
        new Header((short) command).write(out);
        for (int i = 0; i < values.length; i++)
            values[i].write(out);
        if (tail != null)
            out.write(tail);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream framed = new DataOutputStream(frame);
        framed.writeByte(1);
        framed.writeShort(packet.size() + 2);
        framed.write(packet.toByteArray());
        GameManager.getInstance().queueStream(new DataInputStream(new ByteArrayInputStream(frame.toByteArray())));
        frames(3);
    }

    static void receive(int command, Animation[] values) throws IOException, InterruptedException {
        receive(command, values, null);
    }

    /** Starts the game-server stand-in on 127.0.0.1:8080, once for the JVM. */
    static synchronized void serve() throws IOException, InterruptedException {
        if (!serving) {
            serving = true;
            ServerSocket bound = null;
            // Another test run may hold the port for a while: wait for it.
            for (int i = 0; bound == null; i++) {
                try {
                    bound = new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.1"));
                } catch (IOException e) {
                    if (i == 600)
                        throw e;
                    Thread.sleep(100);
                }
            }
            final ServerSocket socket = bound;
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        new server.GameServer().serve(socket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * From now on, the packets the game sends are kept here instead of going out: both channels
     * are replaced by one that records.
     */
    static Recorder record() {
        Recorder recorder = new Recorder();
        GameManager manager = GameManager.getInstance();
        manager.primaryChannel = recorder;
        manager.secondaryChannel = recorder;
        recorder.owner = manager;
        Network.client = recorder;
        return recorder;
    }

    static final class Recorder extends NetworkBase {
        final Vector sent = new Vector();

        public void start() {
        }

        public void run() {
        }

        public void clearQueue() {
        }

        public void shutdown() {
        }

        public void enqueue(byte[] data) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                Network2 packet = new Network2();
                while (in.available() > 0)
                    packet.items.addElement(Animation.read(in));
                sent.addElement(packet);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        /** The last packet sent with this command, or null. */
        Network2 last(int command) {
            for (int i = sent.size() - 1; i >= 0; i--) {
                Network2 packet = (Network2) sent.elementAt(i);
                if (((Animation) packet.items.elementAt(0)).getValue() == command)
                    return packet;
            }
            return null;
        }
    }
}
