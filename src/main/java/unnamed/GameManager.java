package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Central game controller. Owns the two network channels, queues inbound
 * packet streams for decoding, opens popup menus and notices, and draws the
 * splash screen.
 */
public final class GameManager implements ActionListener
{
    /**
     * Bit flags, read through {@link #hasFlag(int)} and updated through
     * {@link #setFlag(int, boolean)}.
     */
    private int flags = 4;
    public static boolean directAccess = false;
    public static boolean paused = false;
    public static boolean batchedLoad = true;
    public static byte mode = 0;
    public NetworkBase primaryChannel = null;
    /** Secondary network channel used for general socket traffic. */
    public NetworkBase secondaryChannel = null;
    public boolean pending;
    /**
     * Started after Dispatcher.enterServer / onLogin have queued their requests; the channels send
     * them on their own threads. A Worker may be started again on every later login.
     */
    public Thread worker = new Worker();
    public Thread loginThread = new Worker();
    /**
     * Set by {@link #markRequest()}, cleared by {@link #sendPendingRequest()}.
     */
    private boolean requestActive = false;
    public static long lastTickMillis;
    /** Pending DataInputStream queue waiting to be decoded by {@link #flushQueue()}. */
    private Vector pendingStreams;
    private static GameManager instance;
    /**
     * Options attached to the most recent menu opened through
     * {@link #showMenuWithOptions}.
     */
    public Vector options;
    /** Role id sent with role-related requests. */
    public static int roleId;
    public int timeoutMillis = 1500;
    /**
     * True while the splash animation is still to be shown. MainCanvas.run spins on it until a key
     * or the splash's last frame (other threads) clears it, so each turn of its loop reads it anew.
     */
    public static volatile boolean running = true;
    private static int fadeStep = -10;
    private static Sprite splashAnim = null;
    private static int tileWidth = -1;
    private static int tileHeight = -1;
    private static int splashX = -1;
    private static int splashY = -1;
    private static int fontHeight = -1;
    private static int titleX = -1;
    private static int titleY = -1;
    private static int subtitleX = -1;
    private static Image[] splashFrames = null;
    public int shortestActionTime;
    public final void reset()
    {
        // The TileMap instance is fetched before it is reset.
        TileMap.getInstance();
        pending = false;
        TileMap.resetInstance();
    }

    public static GameManager getInstance()
    {
        if (instance == null)
            instance = new GameManager();
        return instance;
    }

    public GameManager()
    {
        // The client config is read before anything else, so the GameConstants values it sets
        // exist before the channels are created.
        readClientConfig();
        pendingStreams = new Vector();
    }

    /**
     * Returns the raw flag word.
     */
    public final int getFlags()
    {
        return flags;
    }

    /**
     * Tests whether any bit in {@code bit} is currently set.
     */
    public final boolean hasFlag(int bit)
    {
        return (bit & flags) != 0;
    }

    /**
     * Updates a flag bit. Pass {@code true} to clear, {@code false} to set.
     */
    public final void setFlag(int bit, boolean clear)
    {
        // The flag sense is inverted: true clears the bits and false sets them.
        if (clear)
            flags &= ~bit;
        else
            flags |= bit;
    }

    /**
     * Creates the network channels (HTTP + raw socket), wires this manager in
     * as their owner and starts the packet handler. Always returns true.
     */
    public final boolean initChannels()
    {
        primaryChannel = new HttpChannel();
        primaryChannel.owner = this;
        secondaryChannel = new SocketClient();
        secondaryChannel.owner = this;
        new Network(this);
        return true;
    }

    /**
     * Sends a payload over the HTTP/primary channel. Exceptions are swallowed
     * so that a single transport failure does not block the gameloop.
     */
    public final void sendPrimary(byte[] data)
    {
        if (primaryChannel == null)
            return;
        try
        {
            primaryChannel.send(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends a payload over the secondary/socket channel.
     */
    public final void sendSecondary(byte[] data)
    {
        if (secondaryChannel == null)
            return;
        try
        {
            // The sent byte count is added to MainCanvas.bytesSent before sending, so it is
            // counted even if the send then fails.
            if (data != null)
                MainCanvas.bytesSent += data.length;
            secondaryChannel.send(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues a buffered inbound stream for later packet decoding. When
     * batched mode is on, unwraps a length-prefixed framing on the fly.
     */
    public final void queueStream(DataInputStream stream)
            throws IOException
    {
        // In batched mode one stream carries several packets. A count byte comes first, then each
        // packet as a 2-byte length followed by its body. If read() returns -1 at end of stream,
        // no packets are queued.
        if (batchedLoad)
        {
            int count = stream.read();
            for (int i = 0; i < count; i++)
            {
                // two-byte big-endian length that includes the length field itself
                int length = stream.readUnsignedShort();
                // The length counts its own 2 bytes, so a length of 10 gives an 8-byte body.
                // Values below 2 would make a negative array size.
                if (length < 2)
                    throw new IOException("Invalid packet length: " + length);
                byte[] packet = new byte[length - 2];
                HttpChannel.readFully(stream, packet);
                pendingStreams.addElement(HttpChannel.toDataInput(packet));
            }
            return;
        }
        // In unbatched mode the stream itself is queued, and flushQueue closes it later.
        pendingStreams.addElement(stream);
    }

    /**
     * Decodes every queued stream, processing each in order. Returns false if
     * the queue was empty.
     */
    public final boolean flushQueue()
    {
        try
        {
            boolean result = true;
            if (pendingStreams.size() <= 0)
            {
                result = false;
            }
            else
            {
                // Streams are decoded in arrival order and each is closed after decoding. If an
                // exception is thrown, the flush stops and the remaining streams stay queued for
                // the next call.
                while (pendingStreams.size() != 0)
                {
                    if (pendingStreams.elementAt(0) != null)
                    {
                        DataInputStream stream = (DataInputStream) pendingStreams.elementAt(0);
                        pendingStreams.removeElementAt(0);
                        Network.readPacket(stream);
                        stream.close();
                    }
                }
            }
            return result;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
    }

    /** Handles a click on the hovered map object of type 8: records it in
     *  {@link WorldCanvas} and sends the request matching its kind. Returns
     *  false when no such object is hovered. */
    public final boolean sendPlayerAction()
    {
        boolean result = false;
        // Only type 8 objects are handled here, and the cast to MapBlock relies on that.
        if (MapActor.hovered != null && MapActor.hovered.kind == 8)
        {
            WorldCanvas.getInstance();
            WorldCanvas.npcName = MapActor.hovered.getName();
            WorldCanvas.npcId = MapActor.hovered.getTypeId();
            MapBlock slot;
            int kind;
            kind = (slot = (MapBlock) MapActor.hovered).getNpcKind();
            MainCanvas.setNetworkWait(true, false);
            switch (kind)
            {
                default:
                    result = true;
                    break;
                case 1:
                    GameScreen screen = ScreenManager.getInstance().showScreen(7);
                    Dispatcher.getInstance().applyScreen(screen);
                    // Kind 1 opens screen 7 before the request is sent.
                    Network.request((byte) 7, WorldCanvas.npcId, 0, (short) 0, (byte) 0);
                    result = true;
                    break;
                case 2:
                case 3:
                case 9:
                case 10:
                case 38:
                case 200:
                case 201:
                    Messenger.begin();
                    Messenger.send(2405, new ByteArg((byte) 1), new IntArg(slot.getTypeId()), new IntArg(0), new ShortValue(slot.mapX), new ShortValue(slot.mapY),
                            new ShortValue((short) 0), new ShortValue((short) 0));
                    result = true;
                    break;
            }
        }
        return result;
    }

    public final boolean handleInput(String text, int code)
    {
        return false;
    }

    /**
     * Lets wandering NPCs (kinds 200 and 201) walk to a random free tile
     * within their range around their home position, then ticks the active
     * blocks.
     */
    public static void updateNpcs()
    {
        MapBlock slot;
        for (int i = GameState.blocks.size() - 1; i >= 0; i--)
        {
            int range;
            if ((slot = (MapBlock) GameState.blocks.elementAt(i)) != null && (slot.getNpcKind() == 200 || slot.getNpcKind() == 201)
                    && !TileMap.getInstance().isBlocked(slot.mapX, slot.mapY)
                    && (range = slot.getItemValue(7)) != 0
                    && (slot.path == null || slot.path.size() == 0 && Utils.randomInt(20) == 0))
            {
                byte homeX = (byte) slot.getFrameValue(1);
                byte homeY = (byte) slot.getFrameValue(2);
                // Candidates are offset from the current position but must stay within range of
                // home, so the walk never leaves the home area.
                int targetX = slot.mapX + Utils.randomInt(range << 1) - range;
                int targetY = slot.mapY + Utils.randomInt(range << 1) - range;
                int tries = 0;
                while (Math.abs(homeY - targetY) > range || Math.abs(homeX - targetX) > range || TileMap.getInstance().isBlocked(targetX, targetY))
                {
                    targetX = slot.mapX + Utils.randomInt(range << 1) - range;
                    targetY = slot.mapY + Utils.randomInt(range << 1) - range;
                    // After 10 rejected candidates the unit heads straight home, so the loop
                    // always terminates.
                    if (++tries >= 10)
                    {
                        targetX = homeX;
                        targetY = homeY;
                        break;
                    }
                }
                slot.moveToTarget((byte) targetX, (byte) targetY, (byte) -1, false);
            }
        }
        for (int i = 0; i < GameState.activeBlocks.size(); i++)
        {
            if ((slot = (MapBlock) GameState.activeBlocks.elementAt(i)) != null)
            {
                if (slot.moving)
                    slot.retryMove(false);
                else
                    slot.followPath();
            }
        }
    }

    /**
     * Ticks every unit in the {@code slots} pool, retrying pending moves.
     */
    public static void updateUnits()
    {
        for (int i = 0; i < GameState.slots.size(); i++)
        {
            MapUnit unit;
            if ((unit = (MapUnit) GameState.slots.elementAt(i)) != null)
            {
                if (unit.moving)
                    unit.retryMove(false);
                else
                    unit.followPath();
            }
        }
    }

    /**
     * Sends a use request for {@code count} of the given item.
     */
    public static void sendItemUse(Item item, int count)
    {
        MainCanvas.setNetworkWait(true, false);
        Network.request((short) 3, item.mapX, count, (byte) -2, (short) 0, (short) 0, 0);
    }

    /**
     * Shows the detail of the item (HudPanel's item tip: name, price, use) on the shop (7) or the
     * bag (5), whichever is open; it goes with the next key.
     */
    public static void openItemDetail(Item item, int count)
    {
        HudPanel.getInstance().showItemInfo(MainCanvas.screenWidth / 2 - 60, 90, item);
        HudPanel.getInstance().setTipLevel(ScreenManager.getInstance().findScreen(7) != null ? 1007 : 1005);
    }

    /**
     * Marks that a request is outstanding.
     */
    public final void markRequest()
    {
        requestActive = true;
    }

    /**
     * Sends the player's status packet and, when needed, a position update,
     * then trims far-away units and clears the request mark.
     */
    public final void sendPendingRequest()
    {
        Player player;
        if ((player = GameState.player) != null)
        {
            PacketWriter packet;
            (packet = new PacketWriter()).writeCommand(1074);
            packet.writeByte(HttpChannel.statusByte);
            sendSecondary(packet.buffer.toByteArray());
            // A position update is sent when the player has a command and Player is not running,
            // or when a refresh is pending and flag 128 is clear.
            if (player.updateLastPosition(true) && !Player.running || GameConstants.pendingRefresh && !hasFlag(128))
            {
                Messenger.begin();
                Messenger.send(1005, new IntArg(player.getTypeId()), new ByteArg(player.direction), new ByteArg((byte) 0), new ShortValue(player.mapX),
                        new ShortValue(player.mapY), new IntArg(TileMap.getInstance().getMapNumber()));
                removeFarUnits(player.mapX, player.mapY);
            }
        }
        requestActive = false;
    }

    /**
     * Removes units that are farther than 18 tiles (30 for units with flag
     * 0x4000) from the given position.
     */
    public static void removeFarUnits(int x, int y)
    {
        int size = GameState.entries.size();
        for (int i = 0; i < size; i++)
        {
            MapUnit unit;
            // Units with flag 0x4000 are kept at up to 30 tiles away; all other units are kept
            // only up to 18.
            int special = (unit = (MapUnit) GameState.entries.elementAt(i)).getFlags() & 0x4000;
            int limit = special != 0 ? 30 : 18;
            if (Math.abs(x - unit.mapX) > limit || Math.abs(y - unit.mapY) > limit)
            {
                GameState.entries.removeElementAt(i);
                TileMap.getInstance().removeObjectIfIdle(unit, true);
                // Stepping the index and size back after a removal keeps the next element from
                // being skipped.
                i--;
                size--;
            }
        }
    }

    /**
     * Fan-out for inbound server messages. Routes by command code to chat,
     * notices and the login/registration flow.
     */
    public static void handleServerMessage(short code, int id, String text, String sender, String detail, int displayType, int opcode)
    {
        MainCanvas.setNetworkWait(false, false);
        switch (code)
        {
            case 1010:
            case 2000:
            case 2001:
            case 2003:
            case 2004:
            case 2006:
            case 2009:
            case 2010:
            case 2021:
            case 2022:
            case 2026:
                ChatPanel.getInstance().addChatMessage(sender, 0, text, code, detail, opcode);
                break;
            case 2011:
                GameState.goals.addElement(new StringBuffer().append("[GM]\uff1a").append(text).toString());
                ChatPanel.getInstance().addChatMessage(sender, 0, text, code, detail, opcode);
                break;
            case 2005:
            case 2018:
            case 2104:
                ScreenManager.getInstance().showMessage("", text, 1, MainCanvas.screenHeight / 3 << 1, 3000L);
                break;
            case 2027:
                HudPanel.getInstance().openPanel(new DataValue[]
                        { new StringArg(text) }, (byte) 3);
            break;
            case 2100:
                // A successful re-registration saves the login record, fills the login fields and
                // returns without showing the server text. Fields 3, 6 and 7 of the stored record
                // are required, and field 8 is used only when present.
                if (text.equals("REREG_OK"))
                {
                    String[] record = Utils.getLoginField("PET_OL_Login_NEW", 1, 0);
                    int accType = 0;
                    String sID = "";
                    String sGuid = "";
                    if (record != null)
                    {
                        accType = Integer.parseInt(record[3]);
                        sID = record[6];
                        sGuid = record[7];
                    }
                    int activityMode = Utils.loadNetSetting();
                    String grant = " ";
                    if (record != null && record.length >= 9)
                    {
                        grant = record[8];
                    }

                    Utils.saveLogin(Dispatcher.getInstance().accountName, Dispatcher.getInstance().passwordText, accType, activityMode, Dispatcher.loginType, 2, sID, sGuid, grant);
                    GameScreen loginScreen = ScreenManager.getInstance().findScreen(2);
                    if (loginScreen != null)
                    {
                        ((TextField) loginScreen.getWidget(2015)).setText(Dispatcher.getInstance().accountName);
                        ((TextField) loginScreen.getWidget(2016)).setText(Dispatcher.getInstance().passwordText);
                    }
                    showNotice("\u5bc6\u7801\u4fee\u6539\u6210\u529f", false);//"password changed"
                    return;
                }
                ScreenManager.getInstance().showMessage("", text, 1, MainCanvas.screenHeight / 3 << 1, 3000L);
                break;
            case 2101:
                GameScreen roleScreen = null;
                // A new role is confirmed only when the sender is "SYSTEM" and the text is
                // "NEW_ROLE".
                if (sender.compareTo("SYSTEM") == 0 && text.compareTo("NEW_ROLE") == 0)
                {
                    ScreenManager.getInstance().finishScreen(61);
                    if ((roleScreen = ScreenManager.getInstance().findScreen(10)) != null)
                    {
                        Dispatcher.getInstance().setScreen((byte) 2, roleScreen);
                    }
                    DataValue[] values = new DataValue[3];
                    values[0] = new ShortValue((short) 1617);
                    values[1] = new ShortValue((short) 3);
                    values[2] = new ShortValue((short) roleId);
                    Messenger.begin();
                    Messenger.send(values);
                }
                else if (!text.startsWith("\u6ce8\u518c\u5931\u8d25") && !text.equals("ACCOK"))
                {
                    showNotice("\u8fde\u63a5\u5931\u8d25\uff01\uff01", false);//"connect failure"
                }
                if (text.compareTo("ACCOK") == 0)
                {
                    ScreenManager.getInstance().showNotice("\u6ce8\u518c\u6210\u529f", 3000L);//"registered"
                    Utils.saveLogin(Dispatcher.pendingLogin[0], Dispatcher.pendingLogin[1], 0, -1, -1, 2, "  ", "  ", "  ");
                    Dispatcher.pendingLogin = null;
                    break;
                }
                else if (text.compareTo("PASSWDOK") == 0)
                {
                    ScreenManager.getInstance().showNotice("\u5bc6\u7801\u4fee\u6539\u6210\u529f", 3000L);//"password changed"
                    break;
                }
                else
                {
                    // Any text other than the known replies is shown as a notice, the pending
                    // login is dropped and request 1080 is sent.
                    if (text.compareTo("NEW_ROLE") != 0)
                    {
                        ScreenManager.getInstance().showNotice(text, 0L);
                        Dispatcher.pendingLogin = null;
                        DataValue[] values;
                        values = new DataValue[5];
                        values[0] = new ShortValue((short) 1080);
                        values[1] = new ShortValue((short) roleId);
                        values[2] = new ShortValue((short) 0);
                        values[3] = new ShortValue((short) 0);
                        values[4] = new ShortValue((short) 0);
                        Messenger.begin();
                        Messenger.send(values);
                        break;
                    }
                    ChatPanel.getInstance();
                    ChatPanel.resetPanel(roleScreen, true);
                    break;
                }
            case 2023:
                if (displayType == 50)
                {
                    ScreenManager.getInstance().showNotice(text, 1000L);
                }
                else
                {
                    ScreenManager.getInstance().showMessage("", text, 1, MainCanvas.screenHeight / 3 << 1, 3000L);
                }
                break;

            case 2024:
            case 2025:
                GameState.goals.addElement(text);
                break;
            default:
                break;
        }
    }

    /**
     * Drops the connection, returns to the login screen and shows the given
     * message, either as a menu dialog or as a timed notice.
     */
    public static void showNotice(String message, boolean withMenu)
    {
        GameScreen login = null;
        MainCanvas.targetProgress = 100;
        ScreenManager.getInstance().finishScreen(3);
        if (Dialog.current != null)
        {
            Dialog.current.setVisible(false);
        }
        ScreenManager.getInstance().closeAllExcept(0);
        HudPanel.quitSent = false;
        MainCanvas.setNetworkWait(false, false);
        GameState.signals.removeAllElements();
        // Queued socket traffic is cleared before shutdown, so nothing stale is sent after
        // returning to login.
        GameManager.getInstance().secondaryChannel.clearQueue();
        GameManager.getInstance().secondaryChannel.shutdown();
        login = ScreenManager.getInstance().pushScreen(2, (byte) 2, new GameScreen(0, 0, 0, -1));
        String[] menustuff = new String[3];
        menustuff[0] = GameConstants.messageTexts[351];
        menustuff[1] = GameConstants.messageTexts[352];
        menustuff[2] = GameConstants.networkPaths[4];
        if (withMenu)
        {
            ScreenManager screenManager = ScreenManager.getInstance();
            int okCode = ScreenManager.toScreenKey(2) + 4;
            screenManager.showMenu(message, "", okCode, ScreenManager.toScreenKey(2) + 101, false, login, menustuff);
        }
        else
        {
            ScreenManager.getInstance().showMessage("", message, 1, MainCanvas.screenHeight / 2, 3000L);
        }
        // Game state is reset after the login screen and message are set up, and the manager is
        // reset last.
        GameState.reset(true);
        GameManager.getInstance().reset();
    }

    /**
     * Sends a text command (request 1019, type 10) for the given id.
     */
    public static void sendCommand(int id, String text)
    {
        MainCanvas.setNetworkWait(true, false);
        Messenger.begin();
        Messenger.send(1019, new ByteArg((byte) 10), new IntArg(id), new StringArg(text));
    }

    public final void showMenuWithOptions(int x, int y, int columns, int width, int parentId, String[] items, int menuFlags, GameScreen targetScreen, Vector menuOptions)
    {
        showMenu(x, y, 1, 34, 0, items, 67108864, targetScreen);
        options = menuOptions;
    }

    /**
     * Opens the list menu in screen slot {@code 28 + parentId}, widening the
     * columns to fit the items and placing it next to the parent menu, at
     * (x, y), or at the parent screen's current widget, kept on screen.
     */
    public final void showMenu(int x, int y, int columns, int width, int parentId, String[] items, int flags, GameScreen parentScreen)
    {
        options = new Vector();
        // Each item gets 20 px of padding. The width is widened until the widest item fits.
        for (int i = 0; i < items.length; i++)
            if (width - 20 < parentScreen.font.stringWidth(items[i]))
                width = parentScreen.font.stringWidth(items[i]) + 20;
        int rowHeight = parentScreen.font.getHeight() + 4;
        int menuX = 0;
        int menuY = 0;
        // The opener's screen id is saved here so dispatchClose can send the result back to it.
        GameConstants.menuOpenerGroup = parentScreen.getId() / 1000;
        if (parentId > 0)
        {
            GameScreen parentMenu;
            // A submenu opens to the right of its parent menu in slot 28 + parentId - 1, 25 px
            // past the parent list's width.
            menuX = ((ListWidget) ((parentMenu = ScreenManager.getInstance().findScreen(parentId + 28 - 1)).current)).getCellX(-1) + 25;
            menuY = ((ListWidget) parentMenu.current).getCellY(-1);
        }
        else if (x != -1 && y != -1)
        {
            menuX = x;
            menuY = y;
        }
        else if (parentScreen.current != null)
        {
            ContainerWidget container = (ContainerWidget) parentScreen.current;
            menuX = container.cellX(container.position[0], true);
            menuY = container.cellY(container.position[0], true);
        }
        GameScreen menuScreen;
        // Menus live in slots 28, 29 and 30, one slot per nesting level.
        if ((menuScreen = ScreenManager.getInstance().showScreen(parentId + 28)) == null)
            return;
        // The nesting level is added into the thousands of the screen code.
        menuScreen.id += parentId * 1000;
        // Rows are rounded up, so 7 items in 2 columns give 4 rows.
        int rows = items.length / columns;
        if (items.length % columns > 0)
            rows++;
        ListWidget list;
        (list = (ListWidget) menuScreen.getWidget(28001)).setFlag(flags | 0x2, true);
        list.width = columns * width + 10;
        list.height = rows * rowHeight + 12;
        list.setCellSize(width, rowHeight);
        list.setItems(items);
        // A closed menu stays on the stack, hidden, and is reused: it starts again on its first row.
        list.setSelectedIndex(0);
        ChatPanel.getInstance();
        ChatPanel.applyColorScheme(list, null, true);
        // If the menu overflows the right edge it flips to the left of the anchor. If that would
        // go off the left edge, it is centred instead.
        if (menuX + list.width > MainCanvas.screenWidth && (menuX -= list.width) < 0)
            menuX = (MainCanvas.screenWidth >> 1) - (list.width >> 1);
        // A 20 px band is kept free at the bottom. The menu is shifted up by its overflow, and is
        // centred if that would go above the top.
        if (menuY + list.height > MainCanvas.screenHeight - 20 && (menuY -= menuY + list.height - (MainCanvas.screenHeight - 20)) < 0)
            menuY = (MainCanvas.screenHeight >> 1) - (list.height >> 1);
        // y is forced to at least 1 so that 0 never ends up as the position.
        if (menuY == 0)
            menuY = 1;
        list.setVisible(true);
        list.setPosition(menuX, menuY);
        menuScreen.setWidgetVisible(28001, true);
    }

    public final void onText(String text, String unused)
    {
    }

    /**
     * Reads text from one of the most-recent stacked menu slots, optionally
     * closing all slots. Scans from slot 2 down to slot 0 for the first open
     * menu and returns the text of its list.
     */
    public static String takeMenuText(int consume)
    {
        GameScreen menu = null;
        // Scans slots 30, 29 and 28 and uses the deepest open (shown; closed ones stay hidden) menu.
        // If none is open, the result is an empty string.
        for (int i = 2; i >= 0 && ((menu = ScreenManager.getInstance().findScreen(i + 28)) == null || !menu.isVisible()); i--)
        {
        }
        String result = "";
        if (menu != null && menu.isVisible())
        {
            result = ((ListWidget) menu.getWidget(28001)).getSelectedItem();
        }
        if (consume >= 10)
        {
            for (int i = 0; i < 3; i++)
                ScreenManager.getInstance().finishScreen(i + 28); // close slots 28..30
        }
        return result;
    }

    /**
     * Reads the selected index back from menu slot {@code consume % 10};
     * values of 10 or more also close all menu slots.
     */
    public static int takeMenuValue(int consume)
    {
        // consume % 10 selects the slot, so 12 reads slot 30. Any value of 10 or more also closes
        // all three slots.
        GameScreen menu = ScreenManager.getInstance().findScreen(28 + consume % 10);
        int result = -1;
        if (menu != null)
        {
            result = ((ListWidget) menu.getWidget(28001)).selectedIndex;
        }
        if (consume >= 10)
        {
            for (int i = 0; i < 3; i++)
                ScreenManager.getInstance().finishScreen(i + 28);
        }
        return result;
    }

    /**
     * Routes a key event into the menu shown by {@code view}; number keys
     * pick an entry and close the menu. No-op when {@code view} is null.
     */
    public final void handleMenuKey(GameScreen view, int keyCode)
    {
        if (view == null)
            return;
        ListWidget menuList = (ListWidget) view.getWidget(28001);
        int index = -1;
        // Key 27 selects entry 10, keys 28..31 select 1..4, keys 33..38 select 5..10, and key 32
        // only closes the menu. setIndex gets the 1-based index minus one, so key 28 selects row
        // 0.
        if (keyCode == 27)
            index = 10;
        else if (keyCode > 32 && keyCode <= 38)
            index = keyCode - 27 - 1;
        else if (keyCode > 27 && keyCode < 32)
            index = keyCode - 27;
        else if (keyCode == 32)
            dispatchClose(view);
        if (index != -1
            && menuList.itemCount >= index)
        {
            menuList.setSelectedIndex(index - 1);
            dispatchClose(view);
        }
    }

    /**
     * Passes the closed menu to the screen that opened it, or just closes
     * the menu when that screen is gone.
     */
    public static void dispatchClose(GameScreen parent)
    {
        GameScreen target = null;
        // menuOpenerGroup holds the code/1000 of the screen that opened the menu, as set in showMenu.
        // Screen 3 is handled as the WorldCanvas.
        if ((target = ScreenManager.getInstance().findScreen(GameConstants.menuOpenerGroup)) != null
                && parent.listener != null)
        {
            if (GameConstants.menuOpenerGroup == 3)
            {
                WorldCanvas world = (WorldCanvas) target;
                world.onCommand(1789450000, (Widget) parent);
            }
            else
            {
                target.onCommand(1789450000, (Widget) parent);
            }
        }
        else
            ScreenManager.getInstance().finishScreen(parent.id / 1000);
    }

    /**
     * Routes a pointer press to the topmost clickable widget under it.
     * Returns true when a widget took the press.
     */
    public static boolean handleClick(GameScreen screen, int x, int y)
    {
        boolean result = false;
        Vector comparts;
        // Parts are tested from last to first, so the one added last wins when parts overlap.
        int i = (comparts = screen.getShownWidgets()).size();
        for (i = i - 1; i >= 0; i--)
        {
            Widget comPart;
            // The widget's y is adjusted by its computed offset before the hit test.
            int shift = Widget.getPackedOffset((comPart = (Widget) comparts.elementAt(i)).id);
            if ((0x40000 & comPart.styleFlags) != 0
                    && Utils.isInRect(x, y, comPart.x, comPart.x
                    + comPart.width, comPart.y - shift, comPart.y - shift
                    + comPart.height))
            {
                if (screen.handlePointerSelect(screen.current, comPart, x, y))
                {
                    screen.handleInput(GameConstants.keyCodes[1], GameConstants.keyCodes[1], -1, -1);
                }
                // A hit returns true whether or not the widget handled the event.
                return true;
            }
        }
        // If nothing was hit on screen 108 while component 108007 is active, the press is passed
        // on as key 6.
        if (screen.id / 1000 == 108)
        {
            if (screen.getWidget(108007).isVisible())
            {
                screen.handleInput(0, GameConstants.keyCodes[6], -1, -1);
            }
        }
        return result;
    }

    public final void onEvent(BattleUnit entity, int type, boolean flag)
    {
    }

    /**
     * Returns true when more than 1500 ms have passed since
     * {@code startMillis}; the duration argument is not used.
     */
    public static boolean isExpired(long startMillis, long durationMillis)
    {
        // The 1500 ms limit is fixed and does not depend on durationMillis.
        return System.currentTimeMillis() - startMillis > 1500L;
    }

    public final void onCommand(int type, Widget widget)
    {
    }

    /**
     * Looks up a table value keyed by category, two-digit type and sub-type,
     * falling back to type "01" and then to fixed defaults for activity
     * modes 10 and 11.
     */
    public static int lookupCode(int category, int type, int subType, Dictionary levelTable, int activityMode)
    {
        String typeDigits = "";
        // type is zero-padded to two digits, so 3 becomes "03".
        if (type < 10)
            typeDigits = new StringBuffer().append(typeDigits).append("0").append(type).toString();
        else
            typeDigits = new StringBuffer().append(typeDigits).append(type).toString();
        StringBuffer buffer;
        // Every category of 299999 or below collapses to 100000. Types 3 and 4 use 100400 instead.
        if (category / 100000 <= 2)
        {
            category = 100000;
            if (type == 3 || type == 4)
                category += 400;
        }
        Utils.appendString(buffer = Utils.appendLong((StringBuffer) null, category), typeDigits);
        Utils.appendLong(buffer, subType);
        // The key is built by concatenating the parts. For example, category 100400, type "03" and
        // subType 5 give 100400035.
        int key = Integer.parseInt(buffer.toString());
        if (levelTable != null && levelTable.get(key) != null)
            return Integer.parseInt((String) levelTable.get(key));
        String fallbackType = "01";
        int fallbackKey = 0;
        // When activityMode is 1 the fallback key stays 0.
        if (activityMode != 1)
        {
            Utils.appendString(buffer = Utils.appendLong((StringBuffer) null, category), fallbackType);
            Utils.appendLong(buffer, subType);
            fallbackKey = Integer.parseInt(buffer.toString());
        }
        if (levelTable != null && levelTable.get(fallbackKey) != null)
            return Integer.parseInt((String) levelTable.get(fallbackKey));
        else if (activityMode == 10)
            return 3;
        else if (activityMode == 11)
            return 2;
        return 0;
    }

    /**
     * Builds the server address from the numbers stored in "connect_b.o"
     * (four address parts and a port). When {@code includePrefix} is true the
     * result starts with {@code prefix}. Falls back to
     * {@link GameConstants#accountServerAddress} when the resource gives
     * nothing.
     */
    public static String readServerAddress(String prefix, boolean includePrefix)
    {
        String serverAddr = "";
        try
        {
            SettingsReader reader = new SettingsReader(new StringBuffer().append(GameConstants.networkPaths[0]).append("connect_b.o").toString());
            int part = 0;
            while (reader.hasNext())
            {
                // Numbers 1 to 3 are followed by "." and number 4 by ":", so five values n1..n5
                // give "n1.n2.n3.n4:n5".
                serverAddr = new StringBuffer().append(serverAddr).append(Integer.toString(reader.readNumber())).toString();
                if (part == 3)
                    serverAddr = new StringBuffer().append(serverAddr).append(":").toString();
                else if (part < 3)
                    serverAddr = new StringBuffer().append(serverAddr).append(".").toString();
                part++;
            }
        }
        catch (Exception ex)
        {
        }
        if (!serverAddr.equals(""))
        {
            if (includePrefix)
                return new StringBuffer().append(prefix).append(serverAddr).toString();
            return serverAddr;
        }
        if (includePrefix)
            return new StringBuffer().append("http://").append(GameConstants.accountServerAddress).toString();
        else
            return GameConstants.accountServerAddress;
    }

    /**
     * Reads the "client.o" resource: the first entry is returned as text, the
     * next three numbers go to {@link GameConstants}.
     */
    public static String readClientConfig()
    {
        String firstEntry = "";
        int i = 0;
        try
        {
            SettingsReader reader = new SettingsReader(new StringBuffer().append(GameConstants.networkPaths[0]).append("client.o")
                    .toString());
            while (reader.hasNext())
            {
                // The first entry is read as text and entries 2 to 4 as numbers. Any further
                // entries are read past without storing them.
                if (++i == 1)
                    firstEntry = new StringBuffer().append(firstEntry).append(reader.readLine()).toString();
                else if (i == 2)
                    GameConstants.screenWidth = reader.readNumber();
                else if (i == 3)
                    GameConstants.tapDebounce = reader.readNumber();
                else if (i == 4)
                {
                    GameConstants.frameCount = reader.readNumber();
                }
                else
                    reader.readLine();
            }
        }
        catch (Exception ex)
        {
        }
        return firstEntry;
    }

    /**
     * Gives the actor the default sprite sheet, optionally at the given
     * level, and resets its frame.
     */
    public static void setDefaultSheet(MapActor actor, int level)
    {
        SpriteSheet sheet;
        if (actor == null)
        {
            return;
        }
        else
        {
            actor.sprite = SpriteSheet.load(Integer.toString(100000), GameConstants.networkPaths[3], 1);
            sheet = actor.sprite;
            actor.getLevel();
            actor.getLevel();
            SpriteSheet.clearUnusedImages(sheet);
            if (level != 0)
                actor.sprite.setLevel(level);
            actor.resetFrame();
        }
    }

    /**
     * Loads the "8040000" sprite sheet (falling back to "8030000" for an
     * actor) and, for an actor, copies its image ids 1 to 8 into it. Returns
     * null when there is nothing to load or the actor was reset to the
     * default sheet.
     */
    public static SpriteSheet loadActorSheet(int type, boolean refresh, int variant, MapActor actor)
    {
        if (type == 0 && actor == null)
        {
            return null;
        }
        // With an actor and refresh set, the actor only gets the default sheet and null is
        // returned.
        if (actor != null && refresh)
        {
            setDefaultSheet(actor, 0);
            return null;
        }
        SpriteSheet sheet = SpriteSheet.load("8040000", GameConstants.networkPaths[3], 0);
        SpriteSheet previous = actor != null ? actor.sprite : null;
        if (actor != null)
        {
            if (sheet == null)
            {
                sheet = SpriteSheet.load("8030000", GameConstants.networkPaths[3], 0);
            }
            actor.sprite = sheet;
            actor.sprite.setFlag(4, true);
            SpriteSheet current = actor.sprite;
            actor.getLevel();
            actor.getLevel();
            SpriteSheet.clearUnusedImages(current);
            SpriteSheet.resetCache(sheet, 8090000, false);
            actor.resetFrame();
        }
        else if (refresh)
        {
            SpriteSheet.resetCache(sheet, 8090000, true);
        }
        else
        {
            sheet.setFlag(4, true);
            SpriteSheet.clearUnusedImages(sheet);
            SpriteSheet.resetCache(sheet, 8090000, false);
            sheet.setFrame(0, 0);
        }
        if (sheet == null && actor != null)
            sheet = SpriteSheet.load("8030000", GameConstants.networkPaths[3], 0);
        byte[] slots = {1, 2, 3, 4, 5, 6, 7, 8};
        if (actor != null)
        {
            // Image ids 1 to 8 are copied from the actor's previous sheet into the loaded sheet.
            for (int i = 0; i < slots.length; i++)
            {
                if (previous != null)
                    sheet.imageIds[slots[i]] = previous.imageIds[slots[i]];
            }
        }
        return sheet;
    }

    /**
     * Draws one frame of the splash animation (logo reveal, title texts,
     * fade into screen 109) and waits 65 ms. Frees the splash once it is done.
     */
    public static void drawSplash(Graphics g)
    {
        // Once fadeStep reaches 200, or running is cleared elsewhere, every further call only
        // frees the splash resources again and draws nothing.
        if (fadeStep >= 200 || !running)
        {
            clearSplash();
            return;
        }
        try
        {
            // All splash geometry is computed once on the first drawn frame from the sprite and
            // the current font. clearSplash resets it so it is rebuilt if the splash runs again.
            if (splashAnim == null)
            {
                splashAnim = new Sprite(5890000);
                // The logo is handled as a 3x3 grid, so each cover tile is one third of the sprite
                // in each dimension.
                tileWidth = splashAnim.getWidth() / 3;
                tileHeight = splashAnim.getHeight() / 3;
                splashX = (MainCanvas.screenWidth >> 1) - (splashAnim.getWidth() >> 1);
                splashY = (MainCanvas.screenHeight >> 1) - (splashAnim.getHeight() >> 1) - 20;
                splashFrames = new Image[10];
                for (int i = 0; i < 10; i++)
                    splashFrames[i] = Utils.createTintedImage(tileWidth, tileHeight, i + 1, 0);
                fontHeight = g.getFont().getHeight();
                titleX = (MainCanvas.screenWidth >> 1) - (g.getFont().stringWidth(GameConstants.messageTexts[0]) >> 1);
                titleY = splashY + splashAnim.getHeight() + 5;
                subtitleX = (MainCanvas.screenWidth >> 1) - (g.getFont().stringWidth(GameConstants.messageTexts[1]) >> 1);
            }
            // The step is advanced before drawing, and each call sleeps 65 ms. Starting from -10,
            // steps -9..-1 paint black, 0..64 reveal the logo, 65 draws nothing, 66..94 type the
            // title, 95..129 type the subtitle, 130..169 tile a tint over the screen, and 170..199
            // fade into screen 109.
            fadeStep++;
            if (fadeStep < 0)
            {
                g.setColor(0);
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            }
            else if (fadeStep >= 0 && fadeStep < 65)
            {
                splashAnim.drawAt(g, splashX, splashY, 0);
                for (int i = 0; i < 9; i++)
                {
                    // Tile i is covered only while fadeStep / 6 <= 9 - i. Tile 8 uncovers first,
                    // at step 6, and tile 0 stays covered until step 60.
                    if ((fadeStep / 6) <= 9 - i)
                    {
                        // The frame index falls by one every 3 steps, and higher tiles start
                        // further along. For tile 8 at step 0 the value is 9; at step 9 it is 6.
                        int frame = 9 + 2 * (8 - i) - fadeStep / 3;
                        if (frame < 0)
                            frame = 0;
                        if (frame > 9)
                            frame = 9;
                        if (frame == 9)
                            frame = 9;
                        else
                            frame -= (9 - frame) * 5 / 3;
                        // Tile i sits at column (8-i)%3 and row (8-i)/3 of the logo's 3x3 grid.
                        g.drawImage(splashFrames[frame], splashX + (8 - i) % 3 * tileWidth, splashY + (8 - i) / 3 * tileHeight, 0);
                    }
                }
            }
            else if (fadeStep != 65)
            {
                if (fadeStep >= 66 && fadeStep < 95)
                {
                    g.setColor(255, 255, 255);
                    // The title shows one more character every 2 steps, capped at its full length.
                    // At step 76 it shows 5 characters.
                    g.drawString(GameConstants.messageTexts[0].substring(0, (fadeStep - 66) / 2 > GameConstants.messageTexts[0].length() ? GameConstants.messageTexts[0].length() : (fadeStep - 66) / 2), titleX, titleY, 0);
                }
                else if (fadeStep >= 95 && fadeStep < 130)
                {
                    g.setColor(255, 255, 255);
                    // The subtitle shows one more character every 3 steps and is drawn one font
                    // line below the title.
                    g.drawString(GameConstants.messageTexts[1].substring(0, (fadeStep - 95) / 3 > GameConstants.messageTexts[1].length() ? GameConstants.messageTexts[1].length() : (fadeStep - 95) / 3), subtitleX, titleY + fontHeight, 0);
                }
                else
                {
                    int frame = 0;
                    if (fadeStep >= 130 && fadeStep < 170)
                    {
                        // (fadeStep-130)/14 only reaches 0..2 in this range, so the cap at 9 never
                        // applies here.
                        frame = (fadeStep - 130) / 14;
                        if (frame > 9)
                            frame = 9;
                    }
                    else if (fadeStep >= 170 && fadeStep < 200)
                    {
                        GameScreen scene;
                        scene = ScreenManager.getInstance().findScreen(109);
                        // Screen 109 must already exist at this point, because its scene is
                        // painted under the fading tiles.
                        scene.paintScene(g);
                        // The tint frame runs down from 9 toward 0 at one step per 2 calls, and is
                        // clamped at 0 from step 188.
                        frame = 9 - (fadeStep - 170) / 2;
                        if (frame < 0)
                            frame = 0;
                    }
                    for (int tileX = 0; tileX < MainCanvas.screenWidth; tileX += tileWidth)
                    {
                        for (int tileY = 0; tileY < MainCanvas.screenHeight; tileY += tileHeight)
                        {
                            // clearSplash can null the frames between calls, and this check stops
                            // the tiling loop when that happens.
                            if (splashFrames == null)
                                return;
                            g.drawImage(splashFrames[frame], tileX, tileY, 0);
                        }
                    }
                }
            }
            Thread.sleep(65L);
        }
        catch (InterruptedException ex)
        {
        }
    }

    /**
     * Returns true when less than {@code diff} milliseconds have passed since
     * {@code stamp}.
     */
    public static boolean isWithin(long stamp, long diff)
    {
        boolean result;
        // This condition is never true, so diff is always used as given.
        if (1500L <= 5L)
            diff = 5L;
        result = System.currentTimeMillis() - stamp < diff;
        return result;
    }

    public static void clearSplash()
    {
        fadeStep = -10;
        splashFrames = null;
        splashAnim = null;
        running = false;
        // The sprite resource is released and the splash marked finished, so later drawSplash
        // calls return at once.
        Sprite.release(5890000);
        System.gc();
    }

    /** Thread whose start() may be called repeatedly: each call runs it on a fresh thread. */
    private static final class Worker extends Thread
    {
        public synchronized void start()
        {
            new Thread(this).start();
        }
    }
}
