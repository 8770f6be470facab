package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads the packets that arrive on the channels and hands each to the part of the game that
 * takes it; also the older send helpers that take plain numbers.
 *
 * Encoding (both directions, see DataValue): a packet is its command as a short value, then its
 * values, each a type byte and a big-endian payload. Packets marked "+ bytes" end with raw bytes
 * (a .ui layout or a data chunk) that run to the end of the packet. Framing: to the server each
 * packet goes after a 2-byte length that counts itself (socket frames; HTTP batches them behind
 * HttpChannel's 11-byte header); from the server a socket frame or an HTTP reply body holds a
 * count byte, then each packet after such a length (GameManager.queueStream).
 *
 * Packets from the server (id: values after the command -> what takes them):
 *   1010, 2000-2027, 2100-2104 (message; the command is the message code):
 *         int id, String text, String sender, String detail, int displayType, int opcode
 *         -> GameManager.handleServerMessage
 *   2405  NPC dialog: int npc, byte page, short preset, byte speaker, byte kind (1/2/3 text,
 *         100 dialog screen), String text -> WorldCanvas.onServerPacket
 *   3000  screen layout: int screen key (or the page's id, key * 1000 + n, when closing the page is
 *         to be reported: WorldCanvas.trackedScreenId) + bytes (.ui) -> ScreenManager.pendingData,
 *         showScreen; K0 closes a server page (parentCode id - 1, GameScreen.advancePage)
 *   3001  data chunk: byte target (TileMap.appendData targets 0-6), byte last + bytes
 *         -> TileMap.appendData; the last chunk of target 4 (map) -> TileMap.loadMapData
 *   3002  map header: byte target + bytes -> TileMap.loadHeaderData
 *   3003  map: int group, int number, String name, String tip (optional) -> TileMap.reset (once in
 *         the world), setMapInfo; the tip -> HudPanel.pendingBanner, shown on the tip screen 61
 *         over the loading bar (MainCanvas.paint) of this and later maps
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
 *   3010  battle round: byte count, byte size, then count actions of size (12 or more) values
 *         each: 0 round, 1 attacker id, 2 target id, 3 attacker effect, 4 target effect,
 *         5 result, 7 step, 10 key of its effect list, 11 String tip; then, to the end, the
 *         effect lists: short key, int entries, then per entry int unit id, value, type, kind,
 *         amount, String label, flag -> BattleScreen.queueAction, then playActions (played
 *         back; 1040 reports the end of playback)
 *   3011  battle turn: int seconds -> BattleScreen.startTurn
 *   3012  battle opens: int side watched (0 in one's own battle) -> screen 24, its slot 0
 *   3013  battle unit: byte kind (1 role, 2 pet, 4 monster), int sprite, int variant, then its
 *         attributes (BattleUnit.items: 0 owner, 4 HP, 5 level, 7 side, 10 name, 11 rage,
 *         12 type, 13 place 1-10, 14 id, 15 MP, 16/17 max HP/MP, 18 capture flag; short at
 *         7, 9, 11-13, byte at 5 and 18, String at 10, int elsewhere) -> GameState.store,
 *         BattleScreen.refreshBattle
 *   3014  battle over -> BattleScreen.resetBattle(true)
 *   3015  skills: byte list (0 own -> GameState.skills, 1 the pet's -> GameState.petSkills, 2 item
 *         costs -> GameState.skillItemCosts), byte count, byte size, then count rows of size values:
 *         a skill is 0 String name, 1 id, 2 level, 4 icon, 5 paid from (0 MP, 1 HP, 2 rage),
 *         6 cost * 10 + type (2 flat, 4 per mille), 7 kind (listed if above 0 and not 20),
 *         8 target type, 9 0 (listed), 11 flags, 12 value sent with it; a cost is 0 skill id
 *         * 1000, 1 item id, 2 String item name, 3 count (BattleScreen.checkSkillChoice)
 *   3016  portal of the map (after 3003): byte map it leads to, short x, short y
 *         -> TileMap.triggerList (TileMap.checkTrigger sends 130 beside it)
 *   3017  page counter of a server page (after its 3000): int screen key, String "current/total"
 *         -> GameScreen.pageInfo (K7/K8 turn the page: 1608(2, key*1000+3|4, current))
 *   3018  rows of a server page: int container id, String title, then per row String text, int
 *         subCode (GameScreen.handleSelection: 20-29 sends the row), int value (also the cell's
 *         tag, which the loot share 97 sends back), int extra, int parentCode (1: the password
 *         gate 215) -> the page's title and soft keys, its container
 *   3019  form of a server page: int id of the label that sends it, then the ids of its fields
 *         -> ScreenManager.currentScreenId, savedData (GameScreen.sendEntries sends 1617)
 *   3020  server list: byte count, then per server int id, String name, byte state, byte lines
 *         -> slot 9 of screen 10, Dispatcher.setScreen(0)
 *   3021  role list: byte count, then per role int id, int sprite, int level, byte sex,
 *         short line, String name, byte race -> ChatPanel.roleList, Dispatcher.setScreen(2)
 *   3022  game server: int ticket -> the socket channel connects to connect_b.o's address and
 *         sends 1000 (int ticket) first; game packets then go through it
 *   3023  entry texts (before 3004): String notice ("" none), then the story lines (String
 *         each) -> HudPanel.notice (screen 117), ChatPanel.storyLines (story scroll 116)
 *   3024  server menu rows (before 3004): byte n, n Strings -> WorldCanvas.menuOverrides (0 "k@row@.."
 *         rows added to the main menu, 1 "k@n@.." main rows kept local, then "submenu@row"), then
 *         Strings "row@a@b.." -> WorldCanvas.menuExtras (the submenu of a server row)
 *   3025  random name (the answer to 1083 of the role panel's "随机"): String name -> name field
 *         10006 of screen 10
 *   3030  items: byte list (0 bag -> GameState.records, 1 bag page of screen 5 -> Dispatcher.
 *         bagItems, 2 storage of screen 4 -> Dispatcher.storageItems, 3 goods of the shop 7 ->
 *         Dispatcher.buyItems, 4 materials of screen 19 -> Dispatcher.forgeItems, 5 what the other put
 *         in the trade 20 -> Dispatcher.equipItems, shown on its grid), then per item
 *         int id, int template, String name, short count, byte kind, short flags, int price,
 *         int crystal price, short bundle size, byte source (Item mapX, mapY, label, count,
 *         kind, attributes, price, crystalPrice, bundleSize, source; the template is also the
 *         typeCode whose last three digits say whom it serves in battle; flag 1: listed on the
 *         battle's item page); ends the wait, the open screen redraws
 *   3031  own attribute: byte index, then its value -> GameState.player.items (e.g. 15 silver,
 *         17 crystal, 40 reserve money)
 *   3033  own pet: int id, int sprite, then its attributes (Pet.items: 0 id, 1 sprite,
 *         2 owner, 3 name, 4 short level (Pet.getLevel), 5 grade, 7 state: 0 resting, 1 fighting, 3 behind, 4 掠阵,
 *         8 nameplate, 10 max speed, 13 count of look overlays, then their id and slot pairs)
 *         -> GameState.activePets (the pet with that id is
 *         replaced); the pet list 47 on show is refilled
 *   3034  own pet gone: int id -> out of GameState.activePets; the fusion page 105 closes
 *   3035  pets' values of 宠物技能 (before its page 112): per pet int id, attack, defence, speed
 *         -> ChatPanel.records (BattleMenu fills 112002-112004 for the pet picked from list 47)
 *   3040  place of the world map: short x, short y, String "name@text.." -> WorldMap.tileLabels
 *         (shown when the cursor is on it)
 *   3041  path target of 寻路: int map, short x, short y -> the world map and its menu close, the role walks
 *         there (Dispatcher.moveTo)
 *   3060  a text asked for with 1602 (byte count, int keys): int key, String text -> keys 1-8:
 *         the race picked on the new-role panel (HudPanel.logLines, its scrolling band); 9, 10,
 *         11, 12, 14: the tips of the recharge methods 神州行, 银行卡, wap, 电信, 联通 (screen 78's
 *         slots 1, 2, 3, 5, 6, HudPanel.refreshRechargeTip)
 *   3061  SMS channels (the answer to 1511(50)): per channel String amount, String tip, String
 *         number, String message -> HudPanel.listEntries (the rows) and labelNames (the amounts);
 *         the open recharge screen 78 shows its SMS method (5)
 *   3160  pet data (after 1127(9, id)): the pet's panel values (BattleMenu.petData: 0 id,
 *         1 sprite, 10 count of look overlays, then their id and slot pairs), then 4 Strings, the
 *         texts of tabs 8001-8004 -> Dispatcher.showStatus, screen 8 (BattleMenu.onCommand)
 *   3161  role status (after 1006(1)): the role's values (Player.statValues: 0 sprite, 1 name,
 *         2 level, 3-7 short attributes, 8 short free points, 9-12 short life, mana, attack,
 *         defence, 15-19 short attributes of the other set, 21 byte kind of page 332), then the 4
 *         tab texts -> Dispatcher.showStatus, screens 8, 332 and 122
 *   3162  own mount: int id, int sprite, int the pet linked to it (Pet.linkedId: ridden, its
 *         row reads 骑乘), then its attributes as 3033 -> GameState.mountEntries; 3163 own mount gone: int id
 *   3164  pet fusion preview (after 1506(3, a, b)): String text -> screen 106
 *   3165  aptitude search page: int state (2902 / 2918 search, 2903 the pet is made) -> screen
 *         138, HudPanel.openAptitudeSearch; a search then has int value, int extra, which its first
 *         row keeps for 1127(29, 0, value, extra)
 *   3166  pets on the fusion page 105: per pet int id, String text, int percent
 *         -> HudPanel.attrTable (BattleMenu.fillFusionSlot)
 *   3062  account binding (the answer to 1055(7|10|11)): String phone, String mail -> the binding
 *         page 139 (ChatPanel.bindAccount)
 *   3063  safety lock: byte state (0 none, 1 locked, 2 unlocked) -> Dispatcher.lockState
 *   3050  request from another player: byte kind, int id, String name, String text, byte mode
 *         -> the prompt whose answers WorldCanvas.handleActionId sends: kind 1 friend (1/2:
 *         1019(20|11, id, name)), 3 trade (3/4: 1056(2|3, id, mode = HudPanel.tradeMode)),
 *         7 team (the team panel, 7/8: 1023(3|4, id)), 25 guild invitation (25/26: 1107(30|25,
 *         id)), 27 (27/28: 1107(40|41, name)), 29 spar (29: 1157(3, me, id)), 31 PK (31:
 *         1158(6, me, SessionData.targetId)), 57 title (57/58: 1178(1, 1|0, mode)); the sender
 *         is SessionData.targetId, and GameState.targetActor when it is on the map (a trade or
 *         spar asked by one who is not is not shown)
 *   3051  own team: int leader id, then per member int id, String name -> GameState.teamLeader
 *         (1 leader) and GameState.teamMembers (rows: 0 name, 1 id); no members: no team
 *   3070  trade over (done, or cancelled by the other) -> the trade screen 20 closes without
 *         sending its cancel 1056(4) (its slot 0 cleared); a trade opens with 3000 key 20
 *   3080  the silver the other put in the trade with its agreement (1056(6, id, silver), typed
 *         into its field 20021): int silver -> 20022 of the trade screen 20
 *   3192  team state: byte following (1) or away (0) -> Player.running
 *   3193  原地挂机 (the answer to its server row, 1612(2, text)): byte on -> GameConstants.
 *         pendingRefresh (the role's place goes out each second; a step cancels it with 1047(0))
 *   3071  guild lists: byte kind (0/1 members, 2 guilds, 3 wars, 4 cities, 5 city war)
 *         -> HudPanel.openCityMenu (page 92, which asks for its rows: 1604(27)/1136(5)/1175(4)/1177)
 *   3072  rows of page 92: byte pages, then per row int id, String text -> the cells of 92004
 *         (a cell's value is the id its actions send)
 *   3073  guild funds page: byte kind (1 funds, 2 records, 3 donate, 4 store, 5 tax rate), int
 *         limit, String text (kinds 0 and 1 show it, 53003 edits it and sends 1107(20, text))
 *         -> HudPanel.showGuildPage (page 53)
 *   3077  a pet's rent: 9 ints (1 the other role, 2 and 3 the templates of the items to pay
 *         with, 4 the pet, 5 days, 6-8 terms) -> ChatPanel.cachedRows, which 1403(17) from
 *         list 64 (the bag's items of the two templates, opened when there are) and 1403(18)
 *         from the prompt 3050 kind 46 send back
 *   3078  guild settings page 57: byte kind (57003's tag, sent first by 1107(44)), String its
 *         title, then per row byte tag (-1: a number typed in), String caption, String value
 *         -> the rows of 57004 (caption, blank, value)
 *   3074  war form: byte kind (0 declare, 1/5 answer, 2 accept a challenge, 3/4 a city's info
 *         and war), int guild or city id, String name, String text -> HudPanel.openWarForm
 *         (page 134; the name in its slot 1, the id in 134001's code, which the declaration
 *         1175(0, ..) sends, and in slot 2, which kind 5's 1177(8, ..) sends; the text in 134003,
 *         over the form's fields)
 *   3075  war call: byte type (1 or 2), int war id, then name, int race (1-8, the key 1602 asks
 *         its text with: raceNames[race + 3]), int level, guild
 *         -> HudPanel.warCallRows, HudPanel.openWarTimer (page 91)
 *   3076  battlefield timer: int seconds left, int battle id -> slots of page 141 (its timer
 *         and the id that 1607 sends)
 *   3079  the map's key set (按键设置; sent on entering, and the answer to 1523(3, key, item)): per key
 *         1-9 int template (0: nothing on it), int item, String name, int count -> GameState.mapKeys
 *         (the shortcut cells 3005, the digit keys' 1046(key - 1); once it is there 2, 4, 6 and 8 walk while
 *         nothing is on them, Dispatcher.checkState), the key rows 120005 of screen 120
 *   3081  the battle's key set (按键设置's page 120004; sent on entering, and the answer to 1523(8, key, code,
 *         name) and 1523(9)): per key 0-9 int code (100: nothing, 20-26 a command of the battle's menu, else
 *         a skill: code % 90000000 / 10), int the key, String the command or skill -> GameState.battleKeys (the
 *         digits in battle, BattleScreen.onCommand; the key of a skill's row in the skill list 26), the rows
 *         of 120005 on page 120004
 * Packets to the server are the Messenger.send calls of the tree; the helpers below send their
 * first argument as the command and the others as values of their own types.
 */
public final class Network
{
    /**
     * Set by the constructor. The static handlers use it, so a Network must exist before any
     * packet is read.
     */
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
        Messenger packet = new Messenger();
        // The command is itself a typed value; only its int value is used, whatever the type byte
        // was.
        int command = DataValue.read(in).getValue();
        packet.items.addElement(new ShortValue((short) command));
        // This is how many typed values come before the raw bytes: 3000 has its key, 3001 its
        // target and last flag, 3002 its target. -1 never counts down to zero, so every other
        // packet reads typed values until the stream runs out.
        int values = command == 3000 ? 1 : command == 3001 ? 2 : command == 3002 ? 1 : -1;
        // The available() check stops a short packet early instead of blocking on a value that
        // never arrives.
        while (values-- != 0 && in.available() > 0)
            packet.items.addElement(DataValue.read(in));
        // Whatever is left is the raw tail. It is empty for packets that read typed values to the
        // end.
        byte[] data = new byte[in.available()];
        in.readFully(data);

        // All six values are required. A shorter message packet throws from getInt before the
        // handler runs.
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
                // Keys of 1000 and above are page ids, and the screen is the key / 1000: 7003
                // opens screen 7 and is remembered as the tracked page.
                screen = ScreenManager.getInstance().showScreen(packet.getInt(1) >= 1000 ? packet.getInt(1) / 1000 : packet.getInt(1));
                if (packet.getInt(1) >= 1000)
                    WorldCanvas.trackedScreenId = packet.getInt(1);
                if (screen != null)
                    screen.parentCode = screen.id - 1;
                // A shop the server opens (其它商店) sells for silver, as an NPC's.
                if (packet.getInt(1) == 7 && screen != null)
                    Dispatcher.getInstance().applyScreen(screen);
                // A screen already open keeps its layout; the bytes are not left for another.
                ScreenManager.pendingData = null;
                break;
            case 3001:
                TileMap.appendData(data, packet.getByte(1));
                // The map is built only after the last chunk of target 4. Chunks of other targets
                // only accumulate.
                if (packet.getByte(2) != 0 && packet.getByte(1) == 4)
                    TileMap.getInstance().loadMapData();
                break;
            case 3002:
                TileMap.loadHeaderData(data, packet.getByte(1));
                break;
            case 3003:
                // The tip is optional. Without a fifth value, the banner set by an earlier map
                // stays.
                if (packet.items.size() > 4)
                    HudPanel.getInstance().pendingBanner = packet.getString(4);
                if (GameState.player != null)
                    TileMap.reset();
                TileMap.getInstance().setMapInfo(packet.getInt(1), packet.getInt(2), packet.getString(3));
                break;
            case 3004:
                // The role came before the map's sizes: its pixel place is set again on them, and
                // portals (TileMap.checkTrigger) work again on the new map.
                if (GameState.player != null)
                    GameState.player.moveTo(GameState.player.mapX, GameState.player.mapY);
                manager.setFlag(16384, true);
                HudPanel.markReady();
                break;
            case 3005:
                // Values 1 to 6 are fixed, and from value 7 on they become the role's items, so
                // item k is packet value k + 7. For example, level (item 3) is packet value 10.
                GameState.player = new Player(packet.getShort(3), packet.getShort(4), (byte) 0, packet.getInt(5), packet.getInt(6), 0,
                        packet.getInt(1), packet.getString(2));
                GameManager.roleId = packet.getInt(1);
                for (int i = 7; i < packet.items.size(); i++)
                    GameState.player.items.addElement(packet.items.elementAt(i));
                break;
            case 3006:
            {
                // A unit already known only moves. The attributes in this packet are then ignored
                // until the unit is removed by 3007 and sent again.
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
                MapBlock block = GameState.getOrCreateBlock(packet.getInt(1), packet.getInt(2));
                // Attributes are copied only into a new block, where block item k is packet value
                // k + 5. A repeated 3008 only moves the block.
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
                // Action i spans values 3 + i * size up to 2 + (i + 1) * size. With count 2 and
                // size 12, the effect lists start at value 27.
                int size = packet.getByte(2);
                Vector actions = new Vector();
                for (int i = 0; i < count; i++)
                    actions.addElement(Utils.subArray(size, 3 + i * size, packet));
                BattleScreen battle = battleScreen();
                // Each list is a short key, an int n, then 7 values per entry, so the next key
                // lies 2 + 7n values further on. The part handed over starts at n, so it holds 1 +
                // 7n values.
                for (int i = 3 + count * size; i < packet.items.size(); i += 2 + 7 * packet.getInt(i + 1))
                    battle.queueAction(packet.getShort(i), Utils.subArray(1 + 7 * packet.getInt(i + 1), i + 1, packet));
                // The flag is set before playback starts, so the battle screen sees it from its
                // first frame.
                pending = true;
                battle.playActions(actions);
                break;
            }
            case 3011:
                battleScreen().startTurn(packet.getInt(1));
                break;
            case 3012:
                battleScreen().setSlot(0, new IntArg(packet.getInt(1)));
                break;
            case 3013:
            {
                // The constructor takes the id from value 18 and the name from value 14. Every
                // value from 4 on also goes into items, so unit item k is packet value k + 4 (14
                // id, 10 name).
                BattleUnit unit = new BattleUnit(0, 0, (byte) 0, packet.getInt(2), packet.getInt(3), packet.getByte(1), 0,
                        packet.getInt(18), packet.getString(14));
                for (int i = 4; i < packet.items.size(); i++)
                    unit.items.addElement(packet.items.elementAt(i));
                // Units are kept by their id, the same key refreshBattle is given.
                GameState.store.put(unit.getTypeId(), unit);
                battleScreen().refreshBattle(unit.getTypeId());
                break;
            }
            case 3014:
                // Only a battle screen that is still open gets reset. The map redraw below runs
                // either way.
                if ((screen = ScreenManager.getInstance().findScreen(24)) != null)
                    ((BattleScreen) screen).resetBattle(true);
                // The map's view, wiped for the battle (refreshView), is drawn again around the role.
                TileMap.getInstance().clearRedrawFlag();
                break;
            case 3015:
            {
                int list = packet.getByte(1);
                // Any list byte other than 0 and 1 fills the item costs.
                Vector rows = list == 0 ? GameState.skills : list == 1 ? GameState.petSkills : GameState.skillItemCosts;
                rows.removeAllElements();
                // Value 2 is the row count and value 3 the row size, so row i starts at 4 + i *
                // size.
                for (int i = 0, size = packet.getByte(3); i < packet.getByte(2); i++)
                    rows.addElement(Utils.subArray(size, 4 + i * size, packet));
                break;
            }
            case 3016:
                // Three values each (map, x, y), starting at value 1. This case only ever adds
                // portals.
                TileMap.triggerList.addElement(Utils.subArray(3, 1, packet));
                break;
            case 3017:
                if ((screen = ScreenManager.getInstance().findScreen(packet.getInt(1))) != null)
                    screen.pageInfo = packet.getString(2);
                break;
            case 3018:
            {
                // Rows go only to a container widget whose id is the packet's id, on screen id /
                // 1000. For example, 12010 is widget 12010 of screen 12.
                if ((screen = ScreenManager.getInstance().findScreen(packet.getInt(1) / 1000)) == null
                        || !(screen.getWidget(packet.getInt(1)) instanceof ContainerWidget))
                    break;
                // An empty title keeps the screen's own (the lists of client screens: friends 12010, team 81013 and 82006).
                if (packet.getString(2).length() > 0)
                    screen.setLabels(packet.getString(2), GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                ContainerWidget rows = (ContainerWidget) screen.getWidget(packet.getInt(1));
                // There are five values per row after the id and the title. Values left over past
                // the last whole row are ignored, and an empty list still keeps one column.
                int n = (packet.items.size() - 3) / 5;
                rows.resizeColumns(Math.max(n, 1));
                rows.setCursor(0);
                for (int i = 0; i < n; i++)
                {
                    // The colour GameScreen.handleInput lets the digit keys pick.
                    Label row = new Label(packet.getString(3 + 5 * i), 5880912, 0);
                    row.subCode = packet.getInt(4 + 5 * i);
                    // The value doubles as the tag that the loot share 97 sends back.
                    row.value = row.tag = packet.getInt(5 + 5 * i);
                    row.extra = packet.getInt(6 + 5 * i);
                    row.parentCode = packet.getInt(7 + 5 * i);
                    rows.setCell(row, i);
                }
                // A list arriving ends the wait that its request started.
                MainCanvas.setNetworkWait(false, false);
                break;
            }
            case 3019:
                ScreenManager.currentScreenId = packet.getInt(1);
                // Each field id is stored in its own one-element array. Value 1, the sending
                // label's id, is kept separately.
                ScreenManager.savedData = new int[packet.items.size() - 2][];
                for (int i = 2; i < packet.items.size(); i++)
                    ScreenManager.savedData[i - 2] = new int[] {packet.getInt(i)};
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
                Dispatcher.getInstance().setScreen((byte) 0, screen);
                break;
            }
            case 3021:
            {
                Vector roles = new Vector();
                for (int i = 0, n = packet.getByte(1); i < n; i++)
                    roles.addElement(Utils.subArray(7, 2 + i * 7, packet));
                if ((screen = ScreenManager.getInstance().findScreen(10)) == null)
                    screen = ScreenManager.getInstance().showScreen(10);
                // After showing: screen 10 starts with empty role rows.
                ChatPanel.getInstance().roleList = roles;
                Dispatcher.getInstance().setScreen((byte) 2, screen);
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
                // The length counts its own two bytes: a body of n bytes gives a length of n + 2.
                Utils.writeShort(frame, 0, (short) frame.length);
                System.arraycopy(body, 0, frame, 2, body.length);
                socket.loginPacket = frame;
                // client switches before the socket starts, so every later send goes through the
                // socket, with the hello sent first.
                client = socket;
                socket.start();
                break;
            }
            case 3024:
            {
                int n = packet.getByte(1);
                WorldCanvas.menuOverrides = new String[n];
                // The first n Strings are overrides and the rest are extras. An n larger than the
                // number of Strings makes this size negative and throws.
                WorldCanvas.menuExtras = new String[packet.items.size() - 2 - n];
                for (int i = 0; i < packet.items.size() - 2; i++)
                {
                    if (i < n)
                        WorldCanvas.menuOverrides[i] = packet.getString(i + 2);
                    else
                        WorldCanvas.menuExtras[i - n] = packet.getString(i + 2);
                }
                break;
            }
            case 3023:
            {
                // An empty notice is stored as null, and so is an empty list of story lines.
                HudPanel.getInstance().notice = packet.getString(1).length() == 0 ? null : packet.getString(1);
                Vector lines = new Vector();
                for (int i = 2; i < packet.items.size(); i++)
                    lines.addElement(packet.getString(i));
                ChatPanel.getInstance().storyLines = lines.size() == 0 ? null : lines;
                break;
            }
            case 3025:
                Dispatcher.setText(10006, packet.getString(1), ScreenManager.getInstance().findScreen(10));
                break;
            case 3030:
            {
                Dispatcher info = Dispatcher.getInstance();
                int list = packet.getByte(1);
                // List 4, and any value not named here, goes to forgeItems.
                Vector items = list == 0 ? GameState.records : list == 1 ? info.bagItems : list == 2 ? info.storageItems
                        : list == 3 ? info.buyItems : list == 5 ? info.equipItems : info.forgeItems;
                items.removeAllElements();
                // Ten values per item. A partial item at the end is dropped.
                for (int i = 2; i + 10 <= packet.items.size(); i += 10)
                {
                    Item item = new Item(packet.getInt(i), packet.getInt(i + 1), packet.getShort(i + 3));
                    item.label = packet.getString(i + 2);
                    item.kind = packet.getByte(i + 4);
                    item.attributes = packet.getShort(i + 5);
                    // The battle's target rules read the type code (the template, as HudPanel reads it).
                    item.typeCode = item.mapY;
                    item.price = packet.getInt(i + 6);
                    item.crystalPrice = packet.getInt(i + 7);
                    item.bundleSize = packet.getShort(i + 8);
                    item.source = packet.getByte(i + 9);
                    items.addElement(item);
                }
                MainCanvas.setNetworkWait(false, false);
                // The bag (0) is also the shop's sell list.
                int[] grids = {7004, 5008, 4003, 7004, 19002, 20013};
                if ((screen = ScreenManager.getInstance().findScreen(grids[list] / 1000)) != null)
                {
                    if (list == 0 || list == 3)
                        info.refreshShop(screen);
                    else if (list == 5)
                        info.refreshEquip(screen);
                    else
                        info.chatPanel.fillItemGrid(screen, items, grids[list], list == 1 ? 5012 : list == 2 ? 4015 : list == 4 ? 19003 : 0, false, true);
                }
                break;
            }
            case 3031:
                // Replaces one item in place. setElementAt does not grow the vector, so the index
                // must already exist in the role's items.
                GameState.player.items.setElementAt(packet.items.elementAt(2), packet.getByte(1));
                break;
            case 3033:
            case 3034:
            case 3162:
            case 3163:
            {
                // Commands below 3100 concern pets and the others mounts. 3034 and 3163 only
                // remove; 3033 and 3162 replace in place or append.
                Vector pets = command < 3100 ? GameState.activePets : GameState.mountEntries;
                Pet pet = null;
                for (int i = 0; i < pets.size(); i++)
                    if (((Pet) pets.elementAt(i)).getTypeId() == packet.getInt(1))
                        pet = (Pet) pets.elementAt(i);
                // The old position is kept so that a replaced pet stays where it was in the list.
                int at = pet == null ? pets.size() : pets.indexOf(pet);
                if (pet != null)
                    pets.removeElement(pet);
                if (command == 3033 || command == 3162)
                {
                    pet = new Pet(packet.getInt(1), packet.getInt(2));
                    if (command == 3162)
                        pet.linkedId = packet.getInt(3);
                    // Mounts carry one more fixed value, the linked pet, so their items start at
                    // value 4.
                    for (int i = command == 3162 ? 4 : 3; i < packet.items.size(); i++)
                        pet.items.addElement(packet.items.elementAt(i));
                    pets.insertElementAt(pet, at);
                }
                // The list is refilled only while screen 47 shows this very list.
                if ((screen = ScreenManager.getInstance().findScreen(47)) != null && GameState.shownList == pets)
                    BattleMenu.getInstance().fillPageEntries(screen, pets);
                // A fusion (1506(4)) takes the second pet: its page 105 closes.
                if (command == 3034)
                    ScreenManager.getInstance().finishScreen(105);
                MainCanvas.setNetworkWait(false, false);
                break;
            }
            case 3035:
                ChatPanel.getInstance().records = new Vector();
                for (int i = 1; i < packet.items.size(); i++)
                    ChatPanel.getInstance().records.addElement(packet.items.elementAt(i));
                break;
            case 3060:
            {
                if (packet.getInt(1) >= 1 && packet.getInt(1) <= 8)
                {
                    Vector text = new Vector();
                    text.addElement(packet.getString(2));
                    // Wrapped to a width of 140.
                    HudPanel.getInstance().logLines = Utils.wrapText(text, 140, 0);
                }
                // Keys 9 to 14 go to slots 1, 2, 3, 5, none and 6. Key 13 gives 0 and sets
                // nothing, and key 12 fills slot 5.
                int slot = packet.getInt(1) < 9 || packet.getInt(1) > 14 ? 0 : new int[] {1, 2, 3, 5, 0, 6}[packet.getInt(1) - 9];
                if (slot > 0 && (screen = ScreenManager.getInstance().findScreen(78)) != null)
                    screen.setSlot(slot, new StringArg(packet.getString(2)));
                break;
            }
            case 3061:
                HudPanel.listEntries = new Vector();
                // Four Strings per channel; the first, the amount, also serves as the channel's
                // label.
                HudPanel.labelNames = new String[(packet.items.size() - 1) / 4];
                for (int i = 0; i < HudPanel.labelNames.length; i++)
                {
                    HudPanel.listEntries.addElement(Utils.subArray(4, 1 + i * 4, packet));
                    HudPanel.labelNames[i] = packet.getString(1 + i * 4);
                }
                MainCanvas.setNetworkWait(false, false);
                if ((screen = ScreenManager.getInstance().findScreen(78)) != null)
                    HudPanel.getInstance().setRechargeMethod(screen, 5);
                break;
            case 3040:
            {
                WorldMap map = WorldMap.getInstance();
                // Ignored until the world map has its label list.
                if (map.tileLabels == null)
                    break;
                // Stored as "x_y_text".
                map.tileLabels.addElement(packet.getShort(1) + "_" + packet.getShort(2) + "_" + packet.getString(3));
                if (map.targetTile != null && map.targetTile[0] == packet.getShort(1) && map.targetTile[1] == packet.getShort(2))
                    map.showTileInfo();
                break;
            }
            case 3041:
                // The world map and its menu (寻路 / 传送) close.
                ScreenManager.getInstance().finishScreen(28);
                ScreenManager.getInstance().finishScreen(210);
                Dispatcher.getInstance().moveTo(packet.getInt(1), packet.getShort(2), packet.getShort(3), false);
                break;
            case 3160:
            case 3161:
            {
                Vector list = new Vector();
                DataValue[] tabs = new DataValue[4];
                // The last four values are the tab texts, and everything between the command and
                // them belongs to the panel. With 10 values after the command, 1 to 6 go to the
                // list and 7 to 10 to the tabs.
                for (int i = 1, n = packet.items.size() - 4; i < packet.items.size(); i++)
                    if (i < n)
                        list.addElement(packet.items.elementAt(i));
                    else
                        tabs[i - n] = (DataValue) packet.items.elementAt(i);
                if (command == 3160)
                    BattleMenu.getInstance().petData = list;
                else
                    Player.statValues = list;
                // 3161 - command gives 1 for pet data (3160) and 0 for role status.
                Dispatcher.getInstance().showStatus(3161 - command, tabs);
                MainCanvas.setNetworkWait(false, false);
                break;
            }
            case 3164:
                if ((screen = ScreenManager.getInstance().findScreen(106)) != null)
                    ((ItemList) screen.getWidget(106004)).addItemNoWrap(packet.getString(1));
                MainCanvas.setNetworkWait(false, false);
                break;
            case 3166:
                HudPanel.getInstance().attrTable = Utils.subArray(packet.items.size() - 1, 1, packet);
                break;
            case 3165:
                if ((screen = ScreenManager.getInstance().findScreen(138)) == null)
                    screen = ScreenManager.getInstance().showScreen(138);
                HudPanel.openAptitudeSearch(screen, packet.getInt(1));
                // Value and extra are set only when the packet carries them.
                if (packet.items.size() > 3)
                {
                    GameScreen.findWidget(screen, 138004, 0).value = packet.getInt(2);
                    GameScreen.findWidget(screen, 138004, 0).extra = packet.getInt(3);
                }
                MainCanvas.setNetworkWait(false, false);
                break;
            case 3062:
                if ((screen = ScreenManager.getInstance().findScreen(139)) != null)
                    ChatPanel.bindAccount(screen, packet.getString(1), packet.getString(2));
                break;
            case 3063:
                Dispatcher.lockState = packet.getByte(1);
                break;
            case 3050:
            {
                int kind = packet.getByte(1);
                if ((kind == 3 || kind == 29) && GameState.findEntry(packet.getInt(2)) == null)
                    break; // a trade or spar is answered to the asker on the map (GameState.targetActor)
                WorldCanvas.pendingArgs = new String[] {String.valueOf(packet.getInt(2)), packet.getString(3)};
                SessionData.targetId = packet.getInt(2);
                // Kind 27 keeps the name, 57 the mode byte, and every other kind the sender's id:
                // the value the prompt's answer sends.
                GameState.banner = kind == 27 ? (DataValue) new StringArg(packet.getString(3))
                        : kind == 57 ? (DataValue) new ByteArg(packet.getByte(5)) : new IntArg(packet.getInt(2));
                if (GameState.findEntry(packet.getInt(2)) != null)
                    GameState.targetActor = GameState.findEntry(packet.getInt(2));
                // Value 5 is read for every kind, so each 3050 must carry it.
                HudPanel.getInstance().tradeMode = packet.getByte(5);
                if (kind == 7)
                    WorldCanvas.getInstance().showPanel(new String[] {packet.getString(3), packet.getString(4), ""});
                else
                    WorldCanvas.getInstance().sendDialog(packet.getString(3), packet.getString(4), (byte) kind, (byte) (kind + 1));
                break;
            }
            case 3051:
                GameState.teamMembers.removeAllElements();
                // Pairs of id and name start at value 2, and each row keeps the name first and the
                // id second. A lone value at the end is skipped.
                for (int i = 2; i + 1 < packet.items.size(); i += 2)
                    GameState.teamMembers.addElement(new DataValue[] {(DataValue) packet.items.elementAt(i + 1), (DataValue) packet.items.elementAt(i)});
                // The leader row holds only the id, at index 1. With no members, no leader is
                // kept.
                GameState.teamLeader = GameState.teamMembers.size() == 0 ? null : new DataValue[] {null, (DataValue) packet.items.elementAt(1)};
                break;
            case 3071:
                HudPanel.getInstance().openCityMenu(ScreenManager.getInstance().findScreen(92), packet.getByte(1));
                break;
            case 3072:
                if ((screen = ScreenManager.getInstance().findScreen(92)) != null)
                {
                    ContainerWidget rows = (ContainerWidget) screen.getWidget(92004);
                    // Two values per row (id, then text), starting at value 2, after the page
                    // count.
                    int n = (packet.items.size() - 2) / 2;
                    rows.resizeColumns(Math.max(n, 1));
                    rows.setCursor(0);
                    for (int i = 0; i < n; i++)
                    {
                        Label row = new Label(packet.getString(3 + 2 * i), 5880912, 0);
                        row.value = packet.getInt(2 + 2 * i);
                        rows.setCell(row, i);
                    }
                    // Slot 1 keeps the page count.
                    screen.getSlot(1).setValue(packet.getByte(1));
                    HudPanel.updateRecordLabels(screen, screen.getSlot(2).getValue(), packet.getByte(1));
                }
                MainCanvas.setNetworkWait(false, false);
                break;
            case 3073:
                // A page of another kind: the hidden page 53 (its back key only hides it) keeps the last kind's rows.
                ScreenManager.getInstance().finishScreen(53);
                ScreenManager.getInstance().showScreen(53).setSlot(2, new StringArg(packet.items.size() > 3 ? packet.getString(3) : ""));
                HudPanel.getInstance().showGuildPage(packet.getByte(1), packet.getInt(2));
                break;
            case 3077:
                // The terms of a pet's rent (1403 sends them back); two item templates to pay with
                // open list 64 on the bag's items of those templates.
                ChatPanel.getInstance().cachedRows = Utils.subArray(9, 1, packet);
                // List 64 opens only when the first template is not zero.
                if (packet.getInt(3) != 0)
                {
                    screen = ScreenManager.getInstance().showScreen(64);
                    screen.setSlot(0, new IntArg(packet.getInt(3)));
                    screen.setSlot(1, new IntArg(packet.getInt(4)));
                    HudPanel.getInstance().rentItems = new Vector();
                    HudPanel.getInstance().fillRentItems(screen);
                }
                MainCanvas.setNetworkWait(false, false);
                break;
            case 3078:
            {
                screen = ScreenManager.getInstance().showScreen(57);
                screen.setSlot(0, new IntArg(100));
                screen.setSlot(1, new IntArg(0));
                screen.setLabels(packet.getString(2), "", GameConstants.menuLabels[1]);
                Label kindRow = new Label(packet.getString(2), 5880912, 0);
                kindRow.tag = packet.getByte(1);
                ((ContainerWidget) screen.getWidget(57003)).setCell(kindRow, 0);
                ContainerWidget rows = (ContainerWidget) screen.getWidget(57004);
                // Three values per row (tag, caption, value). The container gets three cells per
                // row, with a blank one in the middle.
                int n = (packet.items.size() - 3) / 3;
                rows.resizeColumns(Math.max(n, 1) * 3);
                for (int i = 0; i < n; i++)
                {
                    Label caption = new Label(packet.getString(4 + 3 * i), 5880912, 0);
                    caption.tag = packet.getByte(3 + 3 * i);
                    rows.setCell(caption, 3 * i);
                    rows.setCell(new Label("", 5880912, 0), 3 * i + 1);
                    rows.setCell(new Label(packet.getString(5 + 3 * i), 5880912, 0), 3 * i + 2);
                }
                break;
            }
            case 3074:
                // The text goes in before the form is laid out, which moves the fields below it; a
                // page 134 kept hidden (closeScreen) or opened by the request holds no text of its own.
                ScreenManager.getInstance().finishScreen(134);
                screen = ScreenManager.getInstance().showScreen(134);
                if (packet.items.size() > 4)
                    ((ItemList) screen.getWidget(134003)).addItem(packet.getString(4), false);
                HudPanel.getInstance().openWarForm(null, packet.getByte(1), packet.getInt(2));
                screen.setSlot(1, new StringArg(packet.getString(3)));
                ((Label) screen.getWidget(134001)).code = packet.getInt(2);
                break;
            case 3075:
                // Four values starting at value 3: name, race, level and guild.
                HudPanel.getInstance().warCallRows = Utils.subArray(4, 3, packet);
                HudPanel.getInstance().openWarTimer(packet.getByte(1), packet.getInt(2));
                break;
            case 3076:
                if ((screen = ScreenManager.getInstance().findScreen(141)) != null)
                {
                    // Slot 2 takes the arrival time so the countdown runs from now. Slot 6 holds
                    // the battle id that 1607 sends.
                    DataValue[] slots = {new IntArg(packet.getInt(1)), new LongValue(0L), new LongValue(System.currentTimeMillis()), new IntArg(0),
                            new IntArg(0), new IntArg(0), new IntArg(packet.getInt(2))};
                    for (int i = 0; i < slots.length; i++)
                        screen.setSlot(i, slots[i]);
                }
                break;
            case 3079:
                GameState.mapKeys.removeAllElements();
                // Four values per key after the command; a partial group at the end is dropped.
                Utils.splitIntoGroups((packet.items.size() - 1) / 4, 4, 1, packet.items, GameState.mapKeys);
                if (ScreenManager.getInstance().findScreen(3) != null)
                    WorldCanvas.getInstance().refreshSlots();
                if ((screen = ScreenManager.getInstance().findScreen(120)) != null)
                    Dispatcher.getInstance().fillKeyRows(screen);
                break;
            case 3081:
                GameState.battleKeys.removeAllElements();
                // Three values per key after the command.
                Utils.splitIntoGroups((packet.items.size() - 1) / 3, 3, 1, packet.items, GameState.battleKeys);
                if ((screen = ScreenManager.getInstance().findScreen(120)) != null)
                    Dispatcher.getInstance().fillKeyRows(screen);
                break;
            case 3070:
                if ((screen = ScreenManager.getInstance().findScreen(20)) != null)
                {
                    // Slot 0 is set to false first, so finishing the screen does not send its
                    // cancel 1056(4).
                    screen.setSlot(0, new BoolValue(false));
                    ScreenManager.getInstance().finishScreen(20);
                }
                break;
            case 3080:
                Dispatcher.setText(20022, String.valueOf(packet.getInt(1)), ScreenManager.getInstance().findScreen(20));
                break;
            case 3192:
                // Any value other than zero means following.
                Player.running = packet.getByte(1) != 0;
                break;
            case 3193:
                GameConstants.pendingRefresh = packet.getByte(1) != 0;
                break;
            default:
                break;
        }
    }

    private static BattleScreen battleScreen()
    {
        BattleScreen battle = (BattleScreen) ScreenManager.getInstance().findScreen(24);
        if (battle == null)
        {
            // The battle takes the top while it runs: the menus and pages open on the map close, and
            // the map's own main menu and player panel hide as for an NPC's dialog (BattleScreen.
            // resetBattle shows every screen left once it ends); the map's actors hide behind it
            // (flag 128, which resetBattle clears).
            ScreenManager.getInstance().closeAllExcept(0);
            GameManager.getInstance().setFlag(128, false);
            WorldCanvas.getInstance().hideWindow();
            battle = (BattleScreen) ScreenManager.getInstance().pushScreen(24, (byte) 3, new BattleScreen());
            // Its command lists show once a turn fills them (showMenu): a watcher has none.
            battle.hideWidget(24001);
            battle.hideWidget(24002);
        }
        return battle;
    }

    /**
     * A byte command only reaches 127. The helpers below take larger commands.
     */
    public static void request(byte command, int id, int value, short amount, byte flag)
    {
        Messenger.send(command, new IntArg(id), new IntArg(value), new ShortValue(amount), new ByteArg(flag));
    }

    /**
     * Values go out in parameter order: id, value, flag, a, b, c.
     */
    public static void request(short command, int id, int value, byte flag, short a, short b, int c)
    {
        Messenger.send(command, new IntArg(id), new IntArg(value), new ByteArg(flag), new ShortValue(a), new ShortValue(b), new IntArg(c));
    }

    public static void send(short command, int id, short x, short y, short a, short b)
    {
        Messenger.send(command, new IntArg(id), new ShortValue(x), new ShortValue(y), new ShortValue(a), new ShortValue(b));
    }

    public static void send(int command, String text, String target, String sender)
    {
        Messenger.send(command, new StringArg(text), new StringArg(target), new StringArg(sender));
    }

    public static void sendAction(int command, int id, short x, short y, short a)
    {
        Messenger.send(command, new IntArg(id), new ShortValue(x), new ShortValue(y), new ShortValue(a));
    }
}
