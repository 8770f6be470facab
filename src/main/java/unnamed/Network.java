package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads the packets that arrive on the channels and hands each to the part of the game that
 * takes it; also the older send helpers that take plain numbers.
 *
 * Encoding (both directions, see Animation): a packet is its command as a short value, then its
 * values, each a type byte and a big-endian payload. Packets marked "+ bytes" end with raw bytes
 * (a .ui layout or a data chunk) that run to the end of the packet. Framing: to the server each
 * packet goes after a 2-byte length that counts itself (socket frames; HTTP batches them behind
 * HttpChannel's 11-byte header); from the server a socket frame or an HTTP reply body holds a
 * count byte, then each packet after such a length (GameManager.queueStream).
 *
 * Packets from the server (id: values after the command -> what takes them):
 *   1010, 2000-2027, 2100-2104 (message; the command is the message code):
 *         int id, String text, String sender, String detail, int type2, int opcode
 *         -> GameManager.handleServerMessage
 *   2405  NPC dialog: int npc, byte page, short preset, byte speaker, byte kind (1/2/3 text,
 *         100 dialog screen), String text -> WorldCanvas.onServerPacket
 *   3000  screen layout: int screen key + bytes (.ui) -> ScreenManager.pendingData, showScreen
 *   3001  data chunk: byte target (TileMap.appendData targets 0-6), byte last + bytes
 *         -> TileMap.appendData; the last chunk of target 4 (map) -> TileMap.loadMapData
 *   3002  map header: byte target + bytes -> TileMap.loadHeaderData
 *   3003  map: int group, int number, String name -> TileMap.reset (once in the world), setMapInfo
 *   3004  map ready -> HudPanel.markReady
 *   3005  own role: int id, String name, short x, short y, int sprite, int variant, then its
 *         attributes (MapActor.items: 2 id, 3 level, 4 name, 42 title, 49 idle minutes)
 *         -> GameState.player (put on the map by TileMap.refreshVisible); the world is entered
 *         with 3005, 3003, the map chunks, then 3004
 *   3006  unit seen or moved: int id, String name, short x, short y, int sprite, int variant,
 *         then its attributes (0 id, 18 name, texts at 24, 28, 38) -> GameState.getOrCreateEntry,
 *         MapUnit.moveTo
 *   3007  unit gone: int id -> GameState.removeEntry
 *   3008  map object seen: int id, int type, byte x, byte y, then its attributes (0 id, 1/2 home
 *         x/y, 3 sprite, 4 status, 6 name, 7 wander range) -> GameState.getOrCreateBlock, moveTo
 *   3009  map object gone: int id -> GameState.removeBlock
 *   3010  battle: byte count, byte size, then count actions of size values each
 *         -> screen 24 (BattleScreen).beginBattle
 *   3011  battle turn: int seconds -> BattleScreen.startTurn
 *   3020  server list: byte count, then per server int id, String name, byte state, byte lines
 *         -> slot 9 of screen 10, LoginInfo.setScreen(0)
 *   3021  role list: byte count, then per role int id, int sprite, int level, byte sex,
 *         short line, String name, byte race -> ChatPanel.petList, LoginInfo.setScreen(2)
 *   3022  game server: int ticket -> the socket channel connects to connect_b.o's address and
 *         sends 1000 (int ticket) first; game packets then go through it
 * Packets to the server are the Network2.send calls of the tree; the helpers below send their
 * first argument as the command and the others as values of their own types.
 */
public final class Network
{
    public static GameManager manager;

    /** The channel game packets go through: the HTTP channel until 3022 switches to the socket. */
    public static NetworkBase client;

    /** Set when battle actions arrive; cleared by the battle screen. */
    public static boolean pending;

    public Network(GameManager manager)
    {
        Network.manager = manager;
        client = manager.primaryChannel;
    }

    public static void readPacket(DataInputStream in) throws IOException
    {
        Network2 packet = new Network2();
        int command = Animation.read(in).getValue();
        packet.items.addElement(new Header((short) command));
        int values = command == 3000 ? 1 : command == 3001 ? 2 : command == 3002 ? 1 : -1;
        while (values-- != 0 && in.available() > 0)
            packet.items.addElement(Animation.read(in));
        byte[] data = new byte[in.available()];
        in.readFully(data);

        if (command == 1010 || command >= 2000 && command <= 2027 || command >= 2100 && command <= 2104)
        {
            GameManager.handleServerMessage((short) command, packet.getInt(1), packet.getString(2), packet.getString(3),
                    packet.getString(4), packet.getInt(5), packet.getInt(6));
            return;
        }
        GameScreen screen;
        switch (command)
        {
            case 2405:
                WorldCanvas.getInstance().onServerPacket(packet);
                break;
            case 3000:
                ScreenManager.pendingData = data;
                ScreenManager.getInstance().showScreen(packet.getInt(1));
                // A screen already open keeps its layout; the bytes are not left for another.
                ScreenManager.pendingData = null;
                break;
            case 3001:
                TileMap.appendData(data, packet.getByte(1));
                if (packet.getByte(2) != 0 && packet.getByte(1) == 4)
                    TileMap.getInstance().loadMapData();
                break;
            case 3002:
                TileMap.loadHeaderData(data, packet.getByte(1));
                break;
            case 3003:
                if (GameState.player != null)
                    TileMap.reset();
                TileMap.getInstance().setMapInfo(packet.getInt(1), packet.getInt(2), packet.getString(3));
                break;
            case 3004:
                HudPanel.markReady();
                break;
            case 3005:
                GameState.player = new UnitSlot(packet.getShort(3), packet.getShort(4), (byte) 0, packet.getInt(5), packet.getInt(6), 0,
                        packet.getInt(1), packet.getString(2));
                GameManager.roleId = packet.getInt(1);
                for (int i = 7; i < packet.items.size(); i++)
                    GameState.player.items.addElement(packet.items.elementAt(i));
                break;
            case 3006:
            {
                MapUnit unit = GameState.findEntry(packet.getInt(1));
                if (unit != null)
                    unit.moveTo(packet.getShort(3), packet.getShort(4));
                else
                {
                    unit = GameState.getOrCreateEntry(packet.getInt(1), packet.getString(2), packet.getShort(3), packet.getShort(4),
                            packet.getInt(5), packet.getInt(6), 0);
                    for (int i = 7; i < packet.items.size(); i++)
                        unit.items.addElement(packet.items.elementAt(i));
                }
                break;
            }
            case 3007:
                GameState.removeEntry(packet.getInt(1));
                break;
            case 3008:
            {
                BuildingSlot block = GameState.getOrCreateBlock(packet.getInt(1), packet.getInt(2));
                if (block.items.size() == 0)
                    for (int i = 5; i < packet.items.size(); i++)
                        block.items.addElement(packet.items.elementAt(i));
                block.moveTo(packet.getByte(3), packet.getByte(4));
                break;
            }
            case 3009:
                GameState.removeBlock(packet.getInt(1));
                break;
            case 3010:
            {
                int count = packet.getByte(1);
                int size = packet.getByte(2);
                Vector actions = new Vector();
                for (int i = 0; i < count; i++)
                    actions.addElement(Utils.subArray(size, 3 + i * size, packet));
                pending = true;
                battleScreen().beginBattle(actions);
                break;
            }
            case 3011:
                battleScreen().startTurn(packet.getInt(1));
                break;
            case 3020:
            {
                Vector rows = new Vector();
                for (int i = 0, n = packet.getByte(1); i < n; i++)
                    rows.addElement(Utils.subArray(4, 2 + i * 4, packet));
                if ((screen = ScreenManager.getInstance().findScreen(10)) == null)
                    screen = ScreenManager.getInstance().showScreen(10);
                // Slots are appended in order, so the ones before 9 are filled first.
                for (int i = 0; i < 9; i++)
                    if (screen.getSlotData(i) == null)
                        screen.setSlot(i, new IntArg(0));
                screen.setSlot(9, rows);
                LoginInfo.getInstance().setScreen((byte) 0, screen);
                break;
            }
            case 3021:
            {
                Vector roles = new Vector();
                for (int i = 0, n = packet.getByte(1); i < n; i++)
                    roles.addElement(Utils.subArray(7, 2 + i * 7, packet));
                ChatPanel.getInstance().petList = roles;
                if ((screen = ScreenManager.getInstance().findScreen(10)) == null)
                    screen = ScreenManager.getInstance().showScreen(10);
                LoginInfo.getInstance().setScreen((byte) 2, screen);
                break;
            }
            case 3022:
            {
                NetworkBase socket = manager.secondaryChannel;
                socket.url = GameManager.readServerAddress("socket://", true);
                PacketWriter hello = new PacketWriter();
                hello.writeCommand(1000);
                hello.writeInt(packet.getInt(1));
                byte[] body = hello.buffer.toByteArray();
                byte[] frame = new byte[body.length + 2];
                Utils.writeShort(frame, 0, (short) frame.length);
                System.arraycopy(body, 0, frame, 2, body.length);
                socket.loginPacket = frame;
                client = socket;
                socket.start();
                break;
            }
            default:
                break;
        }
    }

    private static BattleScreen battleScreen()
    {
        BattleScreen battle = (BattleScreen) ScreenManager.getInstance().findScreen(24);
        if (battle == null)
            battle = (BattleScreen) ScreenManager.getInstance().pushScreen(24, (byte) 3, new BattleScreen());
        return battle;
    }

    public static void request(byte type, int id, int value, short amount, byte flag)
    {
        Network2.send(type, new IntArg(id), new IntArg(value), new Header(amount), new ByteArg(flag));
    }

    public static void request(short type, int id, int value, byte flag, short a, short b, int c)
    {
        Network2.send(type, new IntArg(id), new IntArg(value), new ByteArg(flag), new Header(a), new Header(b), new IntArg(c));
    }

    public static void send(short type, int id, short x, short y, short a, short b)
    {
        Network2.send(type, new IntArg(id), new Header(x), new Header(y), new Header(a), new Header(b));
    }

    public static void send(int type, String text, String target, String sender)
    {
        Network2.send(type, new StringArg(text), new StringArg(target), new StringArg(sender));
    }

    public static void sendAction(int type, int id, short x, short y, short a)
    {
        Network2.send(type, new IntArg(id), new Header(x), new Header(y), new Header(a));
    }
}
