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

    /**
     * Set before the bind is tried, so serve() tries to bind the port at most once per JVM.
     */
    private static boolean serving;

    /** Ends the splash if it is still up, so that the game loop runs. */
    static void begin() throws InterruptedException {
        Phone.waitFor(109);
        if (GameManager.running) {
            MainCanvas.getInstance().keyPressed(GameConstants.keyCodes[OK]);
            MainCanvas.getInstance().keyReleased(GameConstants.keyCodes[OK]);
            // Up to 20 s (400 x 50 ms) for the client to be set; after that the method goes on
            // anyway.
            for (int i = 0; i < 400 && Network.client == null; i++)
                Thread.sleep(50);
            frames(4);
            // Waits out the debounce, so the first press that follows is not dropped.
            Thread.sleep(GameConstants.tapDebounce);
        }
    }

    /**
     * Presses and releases the key with this index (BACK..POUND, or 9 + digit), once the game loop
     * has taken it. A key pressed while the loop handles input is cleared unseen at the end of that
     * turn, so it is pressed while the loop sleeps between turns (slow turns on a loaded machine
     * make that window wide), and released once taken (until then its inputState stays 1).
     */
    static void press(int index) throws InterruptedException {
        // TIMED_WAITING means the loop sleeps between turns; up to 200 x 2 ms are waited for that
        // window.
        for (int i = 0; i < 200 && MainCanvas.thread != null && MainCanvas.thread.getState() != Thread.State.TIMED_WAITING; i++)
            Thread.sleep(2);
        MainCanvas.getInstance().keyPressed(GameConstants.keyCodes[index]);
        frames(2);
        // inputState 1 means pressed but not yet taken; up to 500 x 20 ms = 10 s.
        for (int i = 0; i < 500 && pending(); i++)
            Thread.sleep(20);
        MainCanvas.getInstance().keyReleased(GameConstants.keyCodes[index]);
        // Screens drop a key that follows the last one within GameConstants.tapDebounce ms (a turn more, as it may have been taken just now).
        Thread.sleep(GameConstants.tapDebounce + GameConstants.frameDuration);
    }

    private static boolean pending() {
        try {
            // inputState is private, so it is read by reflection; if the field cannot be read the
            // test fails with an AssertionError.
            java.lang.reflect.Field state = MainCanvas.class.getDeclaredField("inputState");
            state.setAccessible(true);
            return state.getByte(MainCanvas.getInstance()) == 1;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void digit(int d) throws InterruptedException {
        // Digit keys follow the nine named keys: digit 0 is index 9, digit 8 is 17.
        press(9 + d);
    }

    /** Types the texts into the phone's input box the game has open (Dialog) and presses its OK. */
    static void type(String first, String second) throws Exception {
        javax.microedition.lcdui.Displayable view = null;
        // Up to 5 s (100 x 50 ms) for the game's input view to become the current Displayable.
        for (int i = 0; i < 100 && !((view = javax.microedition.lcdui.Display.getDisplay(work.main.MyMidlet.m_Midlet).getCurrent()) instanceof javax.microedition.lcdui.Screen); i++)
            Thread.sleep(50);
        // A TextBox takes only the first text; otherwise the view is a Form whose first two items
        // are TextFields, and second goes into the second.
        if (view instanceof javax.microedition.lcdui.TextBox)
            ((javax.microedition.lcdui.TextBox) view).setString(first);
        else {
            ((javax.microedition.lcdui.TextField) ((javax.microedition.lcdui.Form) view).get(0)).setString(first);
            ((javax.microedition.lcdui.TextField) ((javax.microedition.lcdui.Form) view).get(1)).setString(second);
        }
        // The dialog's OK command is private; commandAction with it runs what the phone's OK
        // would.
        java.lang.reflect.Field ok = Dialog.class.getDeclaredField("ok");
        ok.setAccessible(true);
        Dialog.current.commandAction((javax.microedition.lcdui.Command) ok.get(Dialog.current), view);
        frames(3);
    }

    /**
     * Puts the player (id 7, "hero", level 20, tile 8,8) on a blank 20x20 map with the packets the
     * server sends on entering the world, records from then on, and waits for the map screen 3.
     */
    static Recorder enter() throws Exception {
        begin();
        Recorder recorder = record();
        world();
        return recorder;
    }

    /** The packets of enter() that put the player on the map, once the game waits for them. */
    static void world() throws Exception {
        map();
        receive(3004, new DataValue[0]);
        Phone.waitFor(3);
    }

    /** The packets of world() before the map is ready (3004). */
    static void map() throws Exception {
        // Each type letter gives one attribute's wire type; the index list places the values, e.g.
        // the id 7 at attribute 2 and the name at attribute 4, an S.
        receive(3005, unit("IHIISBBIHIIIIIHIIHIIIBBIIIIIIIIIIIIIBIIBIBSHBIBIII", 7, "hero", 8, 8, new int[] {2, 3, 4, 5, 10, 11, 49},
                new Object[] {new Integer(7), new Integer(20), "hero", new Integer(20), new Integer(100), new Integer(100), new Integer(30)}));
        receive(3003, new DataValue[] {new IntArg(1), new IntArg(1), new StringArg("m1")});
        receive(3001, new DataValue[] {new ByteArg(3), new ByteArg(1)}, new byte[] {0, 1, 0, 0, 0, 2, 1, 1, 0});
        // 8 header bytes, 400 for the 20 x 20 tiles, then 2 x 50 more, all left at 0.
        byte[] map = new byte[8 + 400 + 2 * 50];
        map[0] = 1;
        // Bytes 4 and 5 hold the 20 x 20 size.
        map[4] = map[5] = 20;
        map[6] = 32;
        map[7] = 16;
        receive(3001, new DataValue[] {new ByteArg(4), new ByteArg(1)}, map);
    }

    /** On the map: opens the main menu, moves its cursor to this row and takes it, then the submenu's row (sub may be null). */
    static void menu(String row, String sub) throws Exception {
        // When 3001 is the current widget the main menu already has focus, and OK would take a row
        // instead of opening the menu.
        if (WorldCanvas.getInstance().getCurrentId() != 3001)
            press(OK);
        take((ListWidget) WorldCanvas.getInstance().getWidget(3001), row);
        if (sub != null)
            take((ListWidget) shown(28).getWidget(28001), sub);
    }

    /** Waits up to 10 s for the screen with this key to be open and shown (popups stay in the stack once closed). */
    static GameScreen shown(int key) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            GameScreen screen = ScreenManager.getInstance().findScreen(key);
            // findScreen alone is not enough: closed popups stay in the stack, so visibility
            // decides.
            if (screen != null && screen.isVisible())
                return screen;
            Thread.sleep(100);
        }
        throw new AssertionError("screen " + key + " not shown");
    }

    /** Moves a list's cursor to the row with this text and presses OK. */
    static void take(ListWidget list, String row) throws Exception {
        String[] rows = list.getItems();
        // With duplicate texts the last matching row is selected.
        for (int i = 0; i < rows.length; i++)
            if (rows[i].equals(row))
                list.setSelectedIndex(i);
        // A row not found leaves the cursor where it was; this check fails the test before OK
        // takes the wrong row.
        if (!row.equals(list.getSelectedItem()))
            throw new AssertionError(row + " not in " + java.util.Arrays.asList(rows));
        press(OK);
    }

    /** Another player (3006: MapUnit attributes 0 id, 1 level, 18 name) at a tile. */
    static void other(int id, String name, int x, int y) throws Exception {
        receive(3006, unit("IIIIIIIIIIIIIIIIIHSIIIBIIIBISBIIIIIIIIIIIIIIIIIIII", id, name, x, y, new int[] {0, 1, 18, 28},
                new Object[] {new Integer(id), new Integer(20), name, name}));
    }

    /** Values of 3005/3006: id, name, x, y, sprite, variant, then attributes typed I/H/B/S, 0 or "" unless given. */
    static DataValue[] unit(String types, int id, String name, int x, int y, int[] at, Object[] values) {
        // Six fixed values come first, so attribute i goes to 6 + i.
        DataValue[] list = new DataValue[6 + types.length()];
        list[0] = new IntArg(id);
        list[1] = new StringArg(name);
        list[2] = new ShortValue((short) x);
        list[3] = new ShortValue((short) y);
        list[4] = new IntArg(100100);
        list[5] = new IntArg(0);
        for (int i = 0; i < types.length(); i++) {
            Object v = null;
            // An index given twice in at takes the last value given for it.
            for (int k = 0; k < at.length; k++)
                if (at[k] == i)
                    v = values[k];
            // Anything not an Integer, a String included, gives 0 on an I, H or B slot; the short
            // cast keeps only the low 16 bits.
            int n = v instanceof Integer ? ((Integer) v).intValue() : 0;
            char t = types.charAt(i);
            list[6 + i] = t == 'S' ? new StringArg(v instanceof String ? (String) v : "") : t == 'H' ? new ShortValue((short) n)
                    : t == 'B' ? new ByteArg(n) : new IntArg(n);
        }
        return list;
    }

    /** Waits for n turns of the game loop. */
    static void frames(int n) throws InterruptedException {
        // Ten extra ms per turn for a turn running late: 3 turns wait 3 x (frameDuration + 10) ms.
        Thread.sleep(n * (GameConstants.frameDuration + 10));
    }

    /** Hands the game one packet from the server, framed as its channels frame them. */
    static void receive(int command, DataValue[] values, byte[] tail) throws IOException, InterruptedException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(packet);
        new ShortValue((short) command).write(out);
        for (int i = 0; i < values.length; i++)
            values[i].write(out);
        if (tail != null)
            out.write(tail);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream framed = new DataOutputStream(frame);
        // The frame: byte 1, a short length counting the packet plus the two length bytes, then
        // the packet; a 4-byte packet gets length 6.
        framed.writeByte(1);
        framed.writeShort(packet.size() + 2);
        framed.write(packet.toByteArray());
        // Queued as if read from a channel; the three turns after it give the loop time to handle
        // the packet.
        GameManager.getInstance().queueStream(new DataInputStream(new ByteArrayInputStream(frame.toByteArray())));
        frames(3);
    }

    static void receive(int command, DataValue[] values) throws IOException, InterruptedException {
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
            // A daemon, so its accept loop does not keep the JVM alive after the tests.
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
        // Setting Network.client here also ends begin()'s wait for a client.
        Network.client = recorder;
        return recorder;
    }

    static final class Recorder extends NetworkBase {
        final Vector sent = new Vector();

        /**
         * These calls do nothing: a recorder has no thread, socket or queue of its own.
         */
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
                Messenger packet = new Messenger();
                // Each sent packet is decoded value by value until its bytes run out.
                while (in.available() > 0)
                    packet.items.addElement(DataValue.read(in));
                sent.addElement(packet);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        /** The last packet sent with this command, or null. */
        Messenger last(int command) {
            // Searched from the newest, so a later packet with the same command hides the earlier
            // ones.
            for (int i = sent.size() - 1; i >= 0; i--) {
                Messenger packet = (Messenger) sent.elementAt(i);
                // Value 0 of every packet is its command.
                if (((DataValue) packet.items.elementAt(0)).getValue() == command)
                    return packet;
            }
            return null;
        }
    }
}
