package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.DataValue;
import unnamed.ByteArg;
import unnamed.ChatPanel;
import unnamed.ShortValue;
import unnamed.IntArg;
import unnamed.Messenger;
import unnamed.PacketWriter;
import unnamed.StringArg;

/**
 * Stand-in for the game server, not the game's real server: a plain Java SE program, run apart
 * from the MIDlet (java -cp target/classes server.GameServer [port], port 8080 by default, the
 * one in connect_b.o, GameConstants.accountServerAddress and wapGateway), listening on 127.0.0.1.
 * It lets the client's network code run: it takes on one port the client's HTTP channel (POST
 * batches behind HttpChannel's header) and its game socket (length-prefixed frames), and reads and
 * writes packets with the client's own classes (DataValue values, Messenger, PacketWriter; the
 * packet table is in unnamed.Network). Accounts and roles live in memory only. It answers login,
 * registration, server list (one server of two lines), role list, a random role name, role creation
 * and deletion, entering the world (own role, map name, a generated blank map, the story and a notice
 * on a role's first entry, map ready, a guide and a shopkeeper beside the role), portals, a line
 * change and the way back to town (the map sent again), leaving (the role gone for the others), positions
 * (shown to the roles on the same map, as are its trade, team, spar and PK requests), chat (team lines to the team), each role's friends and team (requests
 * relayed, lists sent as rows), NPC talk with a one-line dialog, and page requests with the
 * page's .ui layout and a page counter of two pages, or else a generic page (PAGES: a list of rows
 * that turns its pages, answers a picked row, a form, a password gate), the
 * world map's layers, its places' names and its teleport, the bag, storage and shops (items
 * bought with silver or crystal, sold, used, stored and taken; silver stored and taken; 领取仙晶
 * and 领取工资 once each, 每日福利 once a day), the guide's pages (storage, inlay, forge, craft, pet fusion, aptitude
 * search, 月下老人), a role's values (人物属性, 查看), the account's (帐号信息), forging and inlaying an item (the pet's feather slots), the role's status
 * and points, its pets and mount (viewed, renamed, fighting, resting, ridden, released, fused, a new one from the aptitude
 * search), the server rows of
 * the main menu, recharge: the methods' tips, the SMS channels (the SMS itself goes to the SMS
 * stand-in) and cards, always refused (nothing is paid or granted), trades between two roles (the
 * trade screen on both, what each puts in, both agreeing moves the items), and battles: a monster
 * met on a step with auto fight on, PK and spar between two roles (the other player's prompt
 * relayed), watching, the 演武场 (a role waiting there meets the next one to come in, or goes back to
 * its map after a minute alone); each round is played from the units' values, and a won battle gives
 * the role experience and levels; a battle between roles tells each who won and is kept for 决斗战绩, a
 * PK's winner among the loser's 仇人; 武神坛's requests get a notice. Every other request is read and
 * left unanswered.
 */
public final class GameServer
{
    /** A role of an account: the values of a role list row and where it stands. */
    static final class Role
    {
        int id, sprite, level = 1, map = 1;
        byte sex, race;
        /** Set once the role has been in the world (its first entry brings the story). */
        boolean entered;
        short line, x = 8, y = 8;
        /** owner: the name of its account ("guest:" and the client id for a guest trial). */
        String name, owner;
        /** Items (Ware) in the bag, in the storage and in the mail (page 301); money: silver (attribute 15), crystal (17), silver in the storage. */
        Vector bag = new Vector(), storage = new Vector(), mail = new Vector();
        /** Page key -> the page of its rows shown last. */
        Hashtable pages = new Hashtable();
        /** The bound phone and mail (密码保护), the second password of the safety lock (null: no lock). */
        String phone = "", email = "", lock;
        int silver = 1000, crystal = 20, tab, stored;
        /** Reserve money (attribute 40, paid as 工资); whether 领取仙晶 and 领取工资 were taken. */
        int reserve;
        boolean claimedCrystal, claimedWage;
        /** The day (since 1970) on which 每日福利 was taken last. */
        long welfareDay = -1;
        /** The role's pets and its mount (null until it enters the world). */
        Vector pets;
        Pet mount;
        /** What the pet's three feather slots hold (the inlay page 17), "" for an empty one. */
        String[] inlays = {"", "", ""};
        /** The five attributes of the status page and the points free to add to them. */
        int[] stats = {10, 10, 10, 10, 10};
        int points = 10;
        /** The role's team, leader first (shared by its members), or null. */
        Vector team;
        /** The trade partner (screen 20 open on both), the items and the silver put in, whether this side agreed; 1056(31) switches trades off. */
        Role trader;
        Vector offer = new Vector();
        int offerSilver;
        boolean agreed, noTrade, noGift;
        /** The battle the role is in (null: none); auto fight on (1023 15), so that one step in ten meets a monster; experience. */
        Battle battle;
        boolean encounter;
        int steps;
        int exp;
        /** The role's friends (Roles); friend requests refused (交友设置, 1006(38)). */
        Vector friends = new Vector();
        boolean noFriend;
        /** The role's guild and its place there (attribute 36: 1 leader, 5 member), and whether it stands on the battlefield, since when. */
        Guild guild;
        int guildRank;
        boolean battlefield;
        long battlefieldSince;
        /** The guild whose members a role without one looks at (page 92 of kind 1, whose 申请加入 asks to join it). */
        Guild looking;
        /** The role's family, its head first (shared by its members), or null; the head it asked to join. */
        Vector family;
        Role applied;
        /** The map's keys 1-9 (按键设置): the kind of item each uses (template and name; null: nothing). */
        Ware[] keys = new Ware[9];
        /** The battle's keys 0-9 (按键设置's page 120004): the values of 3081, per key its code, the key, the name; null: nothing on them. */
        DataValue[] fightKeys;
        /** The roles it lost a PK to (仇人), and its fights with roles (决斗战绩), newest first, each row after a "_". */
        Vector enemies = new Vector();
        String duels = "";
    }

    /** A unit of a battle with the values of its 3013: a role (kind 1), a role's pet (2) or a monster (4). */
    static final class Fighter
    {
        int id, kind, side, place, level, hp, maxHp, mp, maxMp, owner;
        String name;
        /** The role that gives its orders; null for a monster, which attacks by itself. */
        Role role;
        boolean defending;
    }

    /** A battle: its units, the sockets of its roles and of its watchers, its round and the orders (1041) given for it. */
    static final class Battle
    {
        Vector fighters = new Vector(), players = new Vector(), watchers = new Vector(), playing = new Vector();
        Hashtable orders = new Hashtable();
        int round = 1;
        boolean over;
        /** A battle between roles: PK, 切磋 or 演武场 (null: a monster's); the side that fled (0: none). */
        String kind;
        int fled;
    }

    /** A pet or a mount: id, sprite, name and state (Pet attribute 7: 0 resting, 1 fighting or ridden, 3 behind). */
    static final class Pet
    {
        int id, sprite, state;
        String name;
        /** The owner of a rented pet (1056(1, id, 4) gives it back). */
        Role lender;

        Pet(int id, int sprite, String name)
        {
            this.id = id;
            this.sprite = sprite;
            this.name = name;
        }
    }

    /**
     * A guild: its leader first among the members, its funds (silver given) and tax rate (per
     * mille); its name is the founder's (the client adds 帮), its notice, the terms of its last
     * declaration, and the city whose war it signed up for (0 none).
     */
    static final class Guild
    {
        int id, funds, tax, joinLevel, city;
        String name, notice = "", terms = "";
        Vector members = new Vector();
        /** The guild it is at war with, once a declaration was accepted. */
        Guild enemy;
    }

    /** How long a war lasts on the battlefield, from a role's 参战 (the timer of page 141, 3076). */
    static final int WAR_SECONDS = 1800;

    /** The cities of the city war (page 92 of kinds 4 and 5): id n + 1 is CITIES[n]. */
    static final String[] CITIES = {"测试城"};

    static Vector guilds = new Vector();

    /** An item of a bag, a storage or a shop: the values of a 3030 row. */
    static final class Ware
    {
        int id, template, count, kind, price, crystal;
        String name;

        Ware(int id, int template, String name, int count, int kind, int price, int crystal)
        {
            this.id = id;
            this.template = template;
            this.name = name;
            this.count = count;
            this.kind = kind;
            this.price = price;
            this.crystal = crystal;
        }
    }

    /**
     * Goods of the NPC shop (silver) and of the crystal shop; a goods row's id is its template. A
     * template's last three digits are whom it serves in battle (140: a unit of one's own side).
     */
    static final Ware[] SHOP = {new Ware(100140, 100140, "金疮药", 1, 0, 50, 0), new Ware(100102, 100102, "回神丹", 1, 0, 80, 0),
            new Ware(100000101, 100000101, "布衣", 1, 1, 200, 0), new Ware(100000201, 100000201, "铁剑", 1, 1, 300, 0),
            new Ware(100000301, 100000301, "玉佩", 1, 1, 500, 0), new Ware(100203, 100203, "灵兽丹", 1, 2, 120, 0),
            new Ware(100301, 100301, "铁矿石", 1, 2, 30, 0)};
    /** Goods of the other shops (WorldCanvas' 其它商店, 1608(2, 65030 + n)): 药品, 武器, 防具, 饰品, 宠物, 积分, 材料; rows of SHOP. */
    static final int[][] SHOPS = {{0, 1}, {3}, {2}, {4}, {5}, {}, {6}};
    static int nextItem = 1;
    static final Ware[] CRYSTAL_SHOP = {new Ware(100201, 100201, "经验丹", 1, 0, 0, 10), new Ware(100202, 100202, "宠物口粮", 5, 2, 0, 5)};

    static final class Account
    {
        /** The login password and the super password of the register form (114009), which 密码保护's bindings ask for. */
        String password, superPassword;
        Vector roles = new Vector();

        Account(String password, String superPassword)
        {
            this.password = password;
            this.superPassword = superPassword;
        }
    }

    static final int MAP_SIZE = 20;

    /** Account name -> Account. */
    private final Hashtable accounts = new Hashtable();
    /** HTTP session id -> account name. */
    private final Hashtable sessions = new Hashtable();
    /** Ticket of 3022 -> Role, taken by the socket's 1000. */
    private final Hashtable tickets = new Hashtable();
    /** Game socket output -> Role in the world (absent until 1000). */
    private final Hashtable world = new Hashtable();
    /** Game sockets that have the world map's layers. */
    private final Vector mapSent = new Vector();
    private int nextId = 1;
    /** The role waiting in the 演武场 (its page 65 open), or null; when it came in. */
    private Role arena;
    private long arenaSince;

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("GameServer stand-in on 127.0.0.1:" + port);
        new GameServer().serve(server);
    }

    public void serve(ServerSocket server) throws IOException
    {
        while (true)
        {
            final Socket socket = server.accept();
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        handle(socket);
                    }
                    catch (IOException e)
                    {
                    }
                    finally
                    {
                        close(socket);
                    }
                }
            }).start();
        }
    }

    /** An HTTP request starts with a method name ("POST", "GET"); a game socket with a frame length. */
    void handle(Socket socket) throws IOException
    {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        int first = in.readUnsignedByte();
        if (first >= 'A' && first <= 'Z')
            handleHttp(in, out);
        else
            handleSocket(in, out, first << 8 | in.readUnsignedByte());
    }

    // ---- transport ----

    /** One request: [len][session][sequence][count|0xfe][packets]; the reply has [len][session][sequence][count][packets]. */
    void handleHttp(DataInputStream in, OutputStream out) throws IOException
    {
        int length = 0;
        String line;
        while ((line = readLine(in)).length() > 0)
            if (line.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(line.substring(15).trim());
        byte[] body = new byte[length];
        in.readFully(body);
        int session = 0, sequence = 0;
        Vector replies = new Vector();
        if (body.length >= 11)
        {
            DataInputStream request = new DataInputStream(new ByteArrayInputStream(body));
            request.readUnsignedShort();
            session = request.readInt();
            sequence = request.readInt();
            int count = request.readUnsignedByte();
            if (session == 0)
                session = next();
            for (int i = 0; count != 0xfe && i < count; i++)
            {
                byte[] packet = new byte[request.readUnsignedShort() - 2];
                request.readFully(packet);
                answerSafely(packet, new Integer(session), null, replies);
            }
        }
        byte[] batch = batch(replies);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(reply);
        data.writeShort(8 + batch.length);
        data.writeInt(session);
        data.writeInt(sequence + 1);
        data.write(batch);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.size()
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        reply.writeTo(out);
        out.flush();
    }

    /** Game socket: frames [len incl. itself][packet] come in; frames [len][count][len][packet]... go out. */
    void handleSocket(DataInputStream in, OutputStream out, int length) throws IOException
    {
        try
        {
            while (true)
            {
                byte[] packet = new byte[length - 2];
                in.readFully(packet);
                Vector replies = new Vector();
                answerSafely(packet, null, out, replies);
                send(out, replies);
                length = in.readUnsignedShort();
            }
        }
        finally
        {
            leaveTeam(out);
            Role role = (Role) world.remove(out);
            if (role != null)
                toOthers(out, packet(3007, new DataValue[] {new IntArg(role.id)}, null));
        }
    }

    /** A role that leaves the world (its socket closes, or 1081(role, 2)) leaves its team as with 1023(9). */
    void leaveTeam(OutputStream out)
    {
        answerSafely(packet(1023, new DataValue[] {new ShortValue((short) 9)}, null), null, out, new Vector());
    }

    /**
     * Writes the packets as one frame (the replies here stay far under the client's signed 16-bit
     * length); a map's data chunk (3001) ends its frame and the rest follow a moment later, as over
     * a phone's line, so that the client's loading bar shows while the map comes in.
     */
    static void send(OutputStream out, Vector packets) throws IOException
    {
        Vector frame = new Vector();
        for (int i = 0; i < packets.size(); i++)
        {
            byte[] packet = (byte[]) packets.elementAt(i);
            frame.addElement(packet);
            boolean chunk = (packet[1] << 8 | packet[2] & 0xff) == 3001; // after the command's type byte
            if (!chunk && i < packets.size() - 1)
                continue;
            byte[] bytes = batch(frame);
            frame.removeAllElements();
            synchronized (out)
            {
                DataOutputStream data = new DataOutputStream(out);
                data.writeShort(bytes.length + 2);
                data.write(bytes);
                data.flush();
            }
            if (chunk)
                try
                {
                    Thread.sleep(400);
                }
                catch (InterruptedException e)
                {
                }
        }
    }

    /** GameManager.queueStream's form: a count byte, then each packet after a length that counts itself. */
    static byte[] batch(Vector packets) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(packets.size());
        for (int i = 0; i < packets.size(); i++)
        {
            byte[] packet = (byte[]) packets.elementAt(i);
            data.writeShort(packet.length + 2);
            data.write(packet);
        }
        return bytes.toByteArray();
    }

    /** Sends one packet to a game socket; a failed write is left to that socket's own thread. */
    static void deliver(OutputStream out, byte[] packet)
    {
        Vector one = new Vector();
        one.addElement(packet);
        try
        {
            send(out, one);
        }
        catch (IOException e)
        {
        }
    }

    /** 3050: a request from one role to another (kind 1 friend, 3 trade, 7 team, 57 title); a trade, team, spar, PK or rent only on its map. */
    void request(int target, int kind, String text, int mode, Role from)
    {
        if ((kind == 3 || kind == 7 || kind == 29 || kind == 31 || kind == 46) && inWorld(target) != null && !sameMap(inWorld(target), from))
            return;
        to(target, packet(3050, new DataValue[] {new ByteArg(kind), new IntArg(from.id), new StringArg(from.name), new StringArg(text),
                new ByteArg(mode)}, null));
    }

    /** Sends a packet to the role with this id, when it is in the world. */
    void to(int target, byte[] packet)
    {
        for (Enumeration e = world.keys(); e.hasMoreElements();)
        {
            OutputStream out = (OutputStream) e.nextElement();
            if (((Role) world.get(out)).id == target)
                deliver(out, packet);
        }
    }

    /** 3018: rows of a client list (no title: the screen keeps its own): per role its name (or its team's size) and its id. */
    static byte[] listRows(int list, Vector roles, boolean teams)
    {
        DataValue[] values = new DataValue[2 + 5 * roles.size()];
        values[0] = new IntArg(list);
        values[1] = new StringArg("");
        for (int i = 0; i < roles.size(); i++)
        {
            Role role = (Role) roles.elementAt(i);
            DataValue[] row = {new StringArg(teams ? role.name + " " + role.team.size() + "/5" : role.name), new IntArg(0), new IntArg(role.id),
                    new IntArg(0), new IntArg(0)};
            System.arraycopy(row, 0, values, 2 + 5 * i, 5);
        }
        return packet(3018, values, null);
    }

    /** The roles in the world other than the role and its friends (添加's list, whom 开始征友 asks). */
    Vector strangers(Role role)
    {
        Vector roles = new Vector();
        for (Enumeration e = world.elements(); e.hasMoreElements();)
        {
            Role other = (Role) e.nextElement();
            if (other != role && !role.friends.contains(other))
                roles.addElement(other);
        }
        return roles;
    }

    /** A friend request to other (3050 kind 1, answered by 1019(20 | 11)), unless it is a friend already or refuses them (交友设置); whether it went. */
    boolean befriend(Role other, Role role, Vector replies)
    {
        boolean friend = role.friends.contains(other), asked = !other.noFriend && !friend;
        if (asked)
            request(other.id, 1, "请求加你为好友", 0, role);
        replies.addElement(message(2005, friend ? other.name + "已是你的好友" : other.noFriend ? other.name + "拒绝添加好友"
                : "已向" + other.name + "发出好友请求", "SYSTEM"));
        return asked;
    }

    Role inWorld(int id)
    {
        for (Enumeration e = world.elements(); e.hasMoreElements();)
        {
            Role role = (Role) e.nextElement();
            if (role.id == id)
                return role;
        }
        return null;
    }

    /** A notice on a member of a team: its name, whether it leads, its level. */
    static byte[] member(Role member)
    {
        return message(2005, member.name + (member.team.elementAt(0) == member ? "（队长）" : "") + "：" + member.level + "级", "SYSTEM");
    }

    /**
     * Option n of page 80 on a member (the leader's list starts with 装备 and 技能, Dispatcher.isVip): 状态 is what 查看 (18000)
     * shows of it, 宠物交易 and 物品交易 the player panel's trade request (1056(1, id, 0 | 1)); 装备, 技能, 背包, 仓库页 and
     * 物品 list on 查看's page its equipment and other items (the bag's kinds 1 and 2), its skill (3015), bag and storage.
     */
    void teamOption(int n, Role member, Role role, OutputStream out, Vector replies) throws IOException
    {
        if (n == 7)
            rolePage(read(packet(1608, new DataValue[] {new ShortValue((short) 2), new IntArg(18000), new IntArg(member.id)}, null)), role, replies);
        if (n == 5 || n == 6)
            tradeWith(read(packet(1056, new DataValue[] {new ByteArg(1), new IntArg(member.id), new ByteArg(n - 5)}, null)), role, out, replies);
        if (n >= 5)
            return;
        String rows = n == 1 ? "火球术" : "";
        Vector items = n == 3 ? member.storage : member.bag;
        for (int i = 0; n != 1 && i < items.size(); i++)
        {
            Ware ware = (Ware) items.elementAt(i);
            if (n == 2 || n == 3 || ware.kind == (n == 0 ? 1 : 2))
                rows += (rows.length() > 0 ? "_" : "") + ware.name + " x" + ware.count;
        }
        replies.addElement(packet(3000, new DataValue[] {new IntArg(18)}, layout(18)));
        rows(new String[] {"18", member.name + "：" + "装备_技能_背包_仓库页_物品".split("_")[n], rows.length() > 0 ? rows : "无"}, 1, role, replies);
    }

    /** 3051 to every member of the team: leader id, then each member's id and name. */
    void team(Vector team)
    {
        for (Enumeration e = world.keys(); team != null && e.hasMoreElements();)
        {
            OutputStream out = (OutputStream) e.nextElement();
            if (team.contains(world.get(out)))
                deliver(out, team((Role) world.get(out)));
        }
    }

    /** The 3051 packet of a role's team (no members when it has none). */
    static byte[] team(Role role)
    {
        Vector team = role.team == null ? new Vector() : role.team;
        DataValue[] values = new DataValue[1 + 2 * team.size()];
        values[0] = new IntArg(team.size() == 0 ? 0 : ((Role) team.elementAt(0)).id);
        for (int i = 0; i < team.size(); i++)
        {
            values[1 + 2 * i] = new IntArg(((Role) team.elementAt(i)).id);
            values[2 + 2 * i] = new StringArg(((Role) team.elementAt(i)).name);
        }
        return packet(3051, values, null);
    }

    /** Sends a packet to the other roles on the map of this socket's role (to all once it has left the world). */
    void toOthers(OutputStream from, byte[] packet)
    {
        Role role = (Role) world.get(from);
        for (Enumeration e = world.keys(); e.hasMoreElements();)
        {
            OutputStream out = (OutputStream) e.nextElement();
            if (out != from && (role == null || sameMap(role, (Role) world.get(out))))
                deliver(out, packet);
        }
    }

    /** An answer to a request of one map (trade, team, spar, PK, rent) whose asker has left the answerer's map since: the answerer is told, and nothing opens. */
    static boolean left(Role asker, Role role, Vector replies)
    {
        if (asker == null || sameMap(asker, role))
            return false;
        replies.addElement(message(2005, asker.name + "已离开本地图", "SYSTEM"));
        return true;
    }

    /** Whether two roles stand on one map (the battlefield is a map of its own). */
    static boolean sameMap(Role a, Role b)
    {
        return a.map == b.map && a.battlefield == b.battlefield;
    }

    // ---- battles ----

    /** The game socket of a role in the world, or null. */
    OutputStream socket(Role role)
    {
        for (Enumeration e = world.keys(); e.hasMoreElements();)
        {
            OutputStream out = (OutputStream) e.nextElement();
            if (world.get(out) == role)
                return out;
        }
        return null;
    }

    /** Sends these packets to each socket of the list; a failed write is left to that socket's own thread. */
    static void deliver(Vector sockets, Vector packets)
    {
        for (int i = 0; i < sockets.size(); i++)
            try
            {
                send((OutputStream) sockets.elementAt(i), packets);
            }
            catch (IOException e)
            {
            }
    }

    /** Opens a battle: the first role (side 1) against the second (side 2) or, without one, a monster of its level. */
    void fight(Role first, Role second)
    {
        Battle battle = new Battle();
        Role[] roles = {first, second};
        for (int i = 0; i < 2 && roles[i] != null; i++)
        {
            roles[i].battle = battle;
            battle.players.addElement(socket(roles[i]));
            fighter(battle, 1, roles[i].id, i + 1, roles[i].level, roles[i].name, roles[i]);
        }
        if (second == null)
            fighter(battle, 4, 800000000 + next(), 2, first.level, "野狼", null);
        for (int i = 0; i < battle.players.size(); i++)
            open(battle, (OutputStream) battle.players.elementAt(i), 0);
    }

    /** A new unit of the battle: full HP and MP, which grow with its level; a pet stands behind its role. */
    static Fighter fighter(Battle battle, int kind, int id, int side, int level, String name, Role role)
    {
        Fighter fighter = new Fighter();
        fighter.kind = kind;
        fighter.id = id;
        fighter.side = side;
        fighter.place = kind == 2 ? 8 : 3;
        fighter.level = level;
        fighter.name = name;
        fighter.role = role;
        fighter.owner = kind == 2 ? role.id : 0;
        fighter.hp = fighter.maxHp = (kind == 1 ? 50 : 30) + (kind == 1 ? 50 : kind == 2 ? 30 : 20) * level;
        fighter.mp = fighter.maxMp = 50;
        battle.fighters.addElement(fighter);
        return fighter;
    }

    static Fighter find(Battle battle, int id)
    {
        for (int i = 0; i < battle.fighters.size(); i++)
            if (((Fighter) battle.fighters.elementAt(i)).id == id)
                return (Fighter) battle.fighters.elementAt(i);
        return null;
    }

    /** 3013: kind, sprite, variant, then BattleUnit.items: 0 owner, 4 HP, 5 level, 7 side, 10 name, 12 type, 13 place, 14 id, 15 MP, 16/17 max HP/MP. */
    static byte[] unit(Fighter fighter)
    {
        DataValue[] attributes = attributes("IIIIIBIHIHSHHHIIIIBI", new int[] {0, 4, 5, 7, 10, 12, 13, 14, 15, 16, 17}, new Object[] {
                new Integer(fighter.owner), new Integer(fighter.hp), new Integer(fighter.level), new Integer(fighter.side), fighter.name,
                new Integer(fighter.kind), new Integer(fighter.place), new Integer(fighter.id), new Integer(fighter.mp), new Integer(fighter.maxHp),
                new Integer(fighter.maxMp)});
        DataValue[] values = new DataValue[3 + attributes.length];
        values[0] = new ByteArg(fighter.kind);
        values[1] = new IntArg(fighter.kind == 1 ? fighter.role.sprite : 100100);
        values[2] = new IntArg(0);
        System.arraycopy(attributes, 0, values, 3, attributes.length);
        return packet(3013, values, null);
    }

    /** The battle screen on a socket: the role's skill (3015: 火球术, 10 MP, one enemy), 3012 with the side watched (0: one's own battle), the units, the turn. */
    static void open(Battle battle, OutputStream out, int watched)
    {
        Vector packets = new Vector();
        packets.addElement(SKILLS);
        packets.addElement(packet(3012, new DataValue[] {new IntArg(watched)}, null));
        for (int i = 0; i < battle.fighters.size(); i++)
            packets.addElement(unit((Fighter) battle.fighters.elementAt(i)));
        packets.addElement(packet(3011, new DataValue[] {new IntArg(30)}, null));
        Vector one = new Vector();
        one.addElement(out);
        deliver(one, packets);
    }

    /** An order of a role's unit (1041); once every unit that takes orders has one, the round is played. A watcher's 10 ends its watching. */
    void order(Messenger p, Role role, OutputStream out)
    {
        Battle battle = role.battle;
        if (battle.watchers.contains(out))
        {
            if (intAt(p, 1) == 10 && battle.watchers.removeElement(out))
            {
                role.battle = null;
                deliver(out, packet(3014, new DataValue[0], null));
            }
            return;
        }
        Fighter actor = find(battle, intAt(p, 3));
        if (actor == null || actor.role != role || actor.hp <= 0 || battle.playing.contains(out))
            return;
        // A unit's first order of the round holds; 201 takes it back (the player plays the turn after auto).
        if (intAt(p, 1) == 201)
            battle.orders.remove(new Integer(actor.id));
        else if (battle.orders.get(new Integer(actor.id)) == null)
            battle.orders.put(new Integer(actor.id), p);
        for (int i = 0; i < battle.fighters.size(); i++)
        {
            Fighter fighter = (Fighter) battle.fighters.elementAt(i);
            if (fighter.role != null && fighter.hp > 0 && battle.orders.get(new Integer(fighter.id)) == null)
                return;
        }
        round(battle);
    }

    /** The first unit of the other side still standing, or null. */
    static Fighter foe(Battle battle, Fighter of)
    {
        for (int i = 0; i < battle.fighters.size(); i++)
        {
            Fighter fighter = (Fighter) battle.fighters.elementAt(i);
            if (fighter.side != of.side && fighter.hp > 0)
                return fighter;
        }
        return null;
    }

    /**
     * Plays a round from the orders: each unit standing acts in turn (a monster attacks). An attack
     * takes 15 + 10 * level HP, half from a unit that defends or is protected; 火球术 takes twice
     * that for 10 MP; an item gives 50 HP back; capture (the monster joins the role's pets) and flee end the monster's or the role's
     * part. 3013 of a summoned pet and the round (3010) go to the players and watchers.
     */
    void round(Battle battle)
    {
        Vector actions = new Vector(), effects = new Vector(), joined = new Vector();
        Vector acting = (Vector) battle.fighters.clone();
        for (int i = 0; i < acting.size(); i++)
        {
            Fighter fighter = (Fighter) acting.elementAt(i);
            Messenger order = (Messenger) battle.orders.get(new Integer(fighter.id));
            Fighter target = order == null ? null : find(battle, intAt(order, 5));
            if (order != null && intAt(order, 1) == 2)
                fighter.defending = true;
            else if (order != null && intAt(order, 1) == 9 && target != null)
                target.defending = true;
        }
        for (int i = 0; i < acting.size() && !battle.over; i++)
        {
            Fighter fighter = (Fighter) acting.elementAt(i);
            Messenger order = (Messenger) battle.orders.get(new Integer(fighter.id));
            int action = order == null ? 1 : intAt(order, 1);
            Fighter target = order == null ? null : find(battle, intAt(order, 5));
            if (fighter.hp <= 0 || !battle.fighters.contains(fighter))
                continue;
            if ((action <= 1 || action == 99) && (target == null || target.hp <= 0 || target.side == fighter.side))
                target = foe(battle, fighter);
            int damage = 15 + 10 * fighter.level;
            if (action == 99 && fighter.mp >= 10)
            {
                fighter.mp -= 10;
                act(battle, actions, effects, null, fighter, 0, "", 31, -10, 0, "");
                act(battle, actions, effects, fighter, target, 99, fighter.name + "施放火球术", 22, -hit(target, 2 * damage), target.hp > 0 ? 0 : 2, "");
            }
            else if (action <= 1 || action == 99)
                act(battle, actions, effects, fighter, target, 1, fighter.name + "攻击" + target.name, 22, -hit(target, damage), target.hp > 0 ? 0 : 2, "");
            else if (action == 2 || action == 9 && target != null)
                act(battle, actions, effects, fighter, action == 2 ? fighter : target, 0, fighter.name + (action == 2 ? "防御" : "保护" + target.name), 0, 0, 0,
                        action == 2 ? "防御" : "保护");
            else if (action == 4 && target != null && move(fighter.role.bag, null, find(fighter.role.bag, intAt(order, 7)), 1) == 1)
            {
                int heal = Math.min(50, target.maxHp - target.hp);
                target.hp += heal;
                act(battle, actions, effects, fighter, target, 0, fighter.name + "使用了道具", 22, heal, 0, "");
                deliver(socket(fighter.role), items(0, fighter.role.bag));
            }
            else if (action == 3 && target != null && target.kind == 4 && target.hp > 0 && fighter.role != null)
            {
                target.hp = 0;
                act(battle, actions, effects, fighter, target, 1, fighter.name + "捕捉了" + target.name, 0, 0, 2, "捕捉成功");
                deliver(socket(fighter.role), pet(fighter.role, adopt(fighter.role, 100100, target.name)));
            }
            else if (action == 7 && target == null && find(fighter.role, intAt(order, 5)) != null)
            {
                Fighter pet = fighter(battle, 2, intAt(order, 5), fighter.side, fighter.level, find(fighter.role, intAt(order, 5)).name, fighter.role);
                joined.addElement(unit(pet));
                act(battle, actions, effects, fighter, pet, 0, fighter.name + "召唤了" + pet.name, 0, 0, 0, "召唤");
            }
            else if (action == 8 && target != null && target.kind == 2 && target.role == fighter.role)
            {
                battle.fighters.removeElement(target);
                act(battle, actions, effects, fighter, target, 0, fighter.name + "召回了" + target.name, 0, 0, 2, "召回");
            }
            else if (action == 6)
            {
                battle.over = true;
                battle.fled = fighter.side;
                act(battle, actions, effects, fighter, fighter, 0, fighter.name + "逃跑了", 0, 0, 10, "逃跑");
            }
            battle.over |= foe(battle, fighter) == null;
        }
        for (int i = 0; i < acting.size(); i++)
            ((Fighter) acting.elementAt(i)).defending = false;
        Vector packets = new Vector(), sockets = new Vector();
        DataValue[] values = new DataValue[2 + actions.size() * 12 + effects.size()];
        values[0] = new ByteArg(actions.size());
        values[1] = new ByteArg(12);
        for (int i = 0; i < actions.size(); i++)
            System.arraycopy((DataValue[]) actions.elementAt(i), 0, values, 2 + 12 * i, 12);
        for (int i = 0; i < effects.size(); i++)
            values[2 + actions.size() * 12 + i] = (DataValue) effects.elementAt(i);
        for (int i = 0; i < joined.size(); i++)
            packets.addElement(joined.elementAt(i));
        packets.addElement(packet(3010, values, null));
        for (int i = 0; i < 2; i++)
            for (int k = 0; k < (i == 0 ? battle.players : battle.watchers).size(); k++)
                sockets.addElement((i == 0 ? battle.players : battle.watchers).elementAt(k));
        battle.orders.clear();
        battle.round++;
        battle.playing = (Vector) sockets.clone();
        deliver(sockets, packets);
    }

    /** Takes the damage off the unit's HP (half when it defends); returns what it took. */
    static int hit(Fighter target, int damage)
    {
        damage = Math.min(target.hp, target.defending ? damage / 2 : damage);
        target.hp -= damage;
        return damage;
    }

    /**
     * Adds an action of the round (3010: round, attacker, target, effects 0, result, 0, step 1, 0,
     * 0, key of its effect list, tip) and its effect list: one entry on the unit (id, 0, type 2 when
     * it leaves the battle, kind 22 HP / 31 MP, amount, label, 0).
     */
    static void act(Battle battle, Vector actions, Vector effects, Fighter attacker, Fighter unit, int result, String tip, int kind, int amount,
            int type, String label)
    {
        int key = actions.size() + 1;
        actions.addElement(new DataValue[] {new IntArg(battle.round), new IntArg(attacker == null ? 0 : attacker.id), new IntArg(unit.id),
                new IntArg(0), new IntArg(0), new IntArg(result), new IntArg(0), new IntArg(1), new IntArg(0), new IntArg(0), new ShortValue((short) key),
                new StringArg(tip)});
        DataValue[] entry = {new ShortValue((short) key), new IntArg(1), new IntArg(unit.id), new IntArg(0), new IntArg(type), new IntArg(kind),
                new IntArg(amount), new StringArg(label), new IntArg(0)};
        for (int i = 0; i < entry.length; i++)
            effects.addElement(entry[i]);
    }

    /**
     * After the round's playback on a socket: the next turn (3011), or the battle's end (3014). A
     * role that beat a monster gains 100 experience a monster level, and a level for each 100
     * times its level (3031 level, a notice).
     */
    void turn(Role role, OutputStream out)
    {
        Battle battle = role.battle;
        if (!battle.over)
        {
            deliver(out, packet(3011, new DataValue[] {new IntArg(30)}, null));
            return;
        }
        role.battle = null;
        deliver(out, packet(3014, new DataValue[0], null));
        // The watchers' screens report no playback (no unit of their own): they close with the battle.
        battle.watchers.removeElement(out);
        for (int i = 0; i < battle.watchers.size(); i++)
        {
            deliver((OutputStream) battle.watchers.elementAt(i), packet(3014, new DataValue[0], null));
            Role watcher = (Role) world.get(battle.watchers.elementAt(i));
            if (watcher != null)
                watcher.battle = null;
        }
        battle.watchers.removeAllElements();
        if (battle.kind != null)
            duel(battle, role, out);
        Fighter own = find(battle, role.id);
        Fighter monster = null;
        for (int i = 0; i < battle.fighters.size(); i++)
            if (((Fighter) battle.fighters.elementAt(i)).kind == 4)
                monster = (Fighter) battle.fighters.elementAt(i);
        if (own == null || monster == null || foe(battle, own) != null || foe(battle, monster) == null)
            return;
        int gained = 100 * monster.level;
        role.exp += gained;
        String text = "战斗胜利，获得经验" + gained;
        for (; role.exp >= 100 * role.level; role.level++)
            role.exp -= 100 * role.level;
        if (role.level > own.level)
        {
            text += "，升到" + role.level + "级";
            deliver(out, packet(3031, new DataValue[] {new ByteArg(5), new ByteArg(role.level)}, null));
        }
        deliver(out, message(2005, text, "SYSTEM"));
        // A team's won battle brings loot: the page 97 offers it to the team, its row's value (the tag 1171 sends) its place in the bag.
        if (role.team != null && role.team.size() > 1)
        {
            Ware loot = new Ware(nextItem++, 100301, "\u517d\u76ae", 1, 2, 10, 0);
            role.bag.addElement(loot);
            deliver(out, items(0, role.bag));
            try
            {
                deliver(out, page(97));
            }
            catch (IOException e)
            {
            }
            deliver(out, packet(3018, new DataValue[] {new IntArg(97005), new StringArg(""), new StringArg(loot.name), new IntArg(0),
                    new IntArg(role.bag.size() - 1), new IntArg(0), new IntArg(0)}, null));
        }
    }

    /**
     * The end of a battle between roles, on the socket of one of them: it is told who won (as a
     * monster's 战斗胜利), the fight goes on its 决斗战绩, and the loser of a PK gets the winner among its
     * 仇人. The side with no unit standing lost, or the side that fled.
     */
    void duel(Battle battle, Role role, OutputStream out)
    {
        Fighter own = find(battle, role.id), other = null;
        for (int i = 0; own != null && i < battle.fighters.size(); i++)
            if (((Fighter) battle.fighters.elementAt(i)).kind == 1 && ((Fighter) battle.fighters.elementAt(i)).side != own.side)
                other = (Fighter) battle.fighters.elementAt(i);
        if (other == null)
            return;
        boolean lost = battle.fled != 0 ? battle.fled == own.side : foe(battle, other) == null;
        role.duels = "_" + battle.kind + "：" + (lost ? "负于" : "胜") + other.name + role.duels;
        if (lost && battle.kind.equals("PK") && !role.enemies.contains(other.role))
            role.enemies.addElement(other.role);
        deliver(out, message(2005, lost ? "战斗失败，败给" + other.name : "战斗胜利，击败" + other.name, "SYSTEM"));
    }

    // ---- packets, in the client's encoding ----

    /** The values of a packet as Network.readPacket reads them; items[0] is the command. */
    static Messenger read(byte[] body) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        Messenger packet = new Messenger();
        while (in.available() > 0)
            packet.items.addElement(DataValue.read(in));
        return packet;
    }

    /** A packet as Messenger.send writes one: the command, the values, then raw bytes if any. */
    static byte[] packet(int command, DataValue[] values, byte[] data)
    {
        PacketWriter writer = new PacketWriter();
        writer.writeCommand(command);
        for (int i = 0; i < values.length; i++)
            writer.write(values[i]);
        if (data != null)
            writer.buffer.write(data, 0, data.length);
        return writer.buffer.toByteArray();
    }

    /** A message for GameManager.handleServerMessage: id, text, sender, detail, type2, opcode. */
    static byte[] message(int code, String text, String sender)
    {
        return packet(code, new DataValue[] {new IntArg(0), new StringArg(text), new StringArg(sender), new StringArg(""),
                new IntArg(0), new IntArg(0)}, null);
    }

    static int intAt(Messenger p, int index)
    {
        return index < p.items.size() ? p.getInt(index) : 0;
    }

    static String textAt(Messenger p, int index)
    {
        return index < p.items.size() ? p.getString(index) : "";
    }

    // ---- requests ----

    /** A packet that can't be read or answered is reported and skipped; the others still get answers. */
    void answerSafely(byte[] packet, Integer session, OutputStream out, Vector replies)
    {
        try
        {
            answer(read(packet), session, out, replies);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Answers one packet; session is the HTTP session (null on the socket), out the socket (null on HTTP). */
    synchronized void answer(Messenger p, Integer session, OutputStream out, Vector replies) throws IOException
    {
        String name = session == null ? null : (String) sessions.get(session);
        Account account = name == null ? null : (Account) accounts.get(name);
        Role role = out == null ? null : (Role) world.get(out);
        switch (intAt(p, 0))
        {
            case 1055: // 1 login (account, password, net mode), 2 guest (client id), 0 register, 3 new password; 7 binding, 10|11 bind phone|mail (value, super password)
            {
                int kind = intAt(p, 1);
                if (kind >= 7 && role != null)
                {
                    // A binding with another super password than the account's is refused, as the lock's wrong password.
                    boolean right = ((Account) accounts.get(role.owner)).superPassword.equals(textAt(p, 3));
                    if (kind == 10 && right)
                        role.phone = textAt(p, 2);
                    else if (kind == 11 && right)
                        role.email = textAt(p, 2);
                    if (kind != 7)
                        replies.addElement(message(2005, right ? "绑定成功" : "超级密码错误", "SYSTEM"));
                    replies.addElement(packet(3062, new DataValue[] {new StringArg(role.phone), new StringArg(role.email)}, null));
                    break;
                }
                String user = kind == 2 ? "guest:" + textAt(p, 2) : textAt(p, 2);
                String password = textAt(p, 3);
                Account known = (Account) accounts.get(user);
                if (kind == 0)
                {
                    if (known == null)
                        accounts.put(user, new Account(password, textAt(p, 4)));
                    replies.addElement(message(2101, known == null ? "ACCOK" : "注册失败：账号已存在", "SYSTEM"));
                }
                else if (kind == 3)
                {
                    // The sender's own account takes the new password; a guest's is first registered
                    // under the name given, its roles kept. REREG_OK makes the client keep the new login.
                    String own = role != null ? role.owner : name;
                    if (known == null && own != null && own.startsWith("guest:"))
                    {
                        accounts.put(user, known = (Account) accounts.remove(own));
                        for (int i = 0; i < known.roles.size(); i++)
                            ((Role) known.roles.elementAt(i)).owner = user;
                        own = user;
                    }
                    if (user.equals(own))
                    {
                        known.password = password;
                        known.superPassword = textAt(p, 4);
                    }
                    replies.addElement(message(2100, user.equals(own) ? "REREG_OK" : known != null ? "注册失败：账号已存在" : "账号不存在", "SYSTEM"));
                }
                else if (kind == 1 && known != null && !known.password.equals(password))
                    replies.addElement(message(2100, "密码错误", "SYSTEM"));
                else if (kind == 1 || kind == 2)
                {
                    // A new name makes its account at the first login (the stand-in has no other sign-up service).
                    if (known == null)
                        accounts.put(user, new Account(password, ""));
                    if (session != null)
                        sessions.put(session, user);
                    replies.addElement(packet(3020, new DataValue[] {new ByteArg(1), new IntArg(1), new StringArg("本机服务器"),
                            new ByteArg(0), new ByteArg(2)}, null));
                }
                break;
            }
            case 1702: // (0, server, line) enter a server line, (1, line) change line in the world
            case 1617: // (2, page's form id, n, texts) a page's form; (3, role) after a new role
                if (intAt(p, 1) == 2 && intAt(p, 2) == 243021 && role != null && textAt(p, 4).length() > 0)
                {
                    // 安全锁's form: the second password locks the role.
                    role.lock = textAt(p, 4);
                    replies.addElement(message(2005, "已加锁", "SYSTEM"));
                    replies.addElement(packet(3063, new DataValue[] {new ByteArg(1)}, null));
                }
                else if (intAt(p, 1) == 2) // an empty text is not taken (问题反馈's row: 填写问题后提交)
                    replies.addElement(message(2005, textAt(p, 4).trim().length() > 0 ? "已提交：" + textAt(p, 4) : "请填写后提交", "SYSTEM"));
                if (account != null && intAt(p, 1) == (intAt(p, 0) == 1702 ? 0 : 3))
                    replies.addElement(roleList(account));
                else if (role != null && intAt(p, 0) == 1702 && intAt(p, 1) == 1)
                {
                    // The role comes back on its map on the other line, as after a portal.
                    role.line = (short) intAt(p, 2);
                    enterMap(role, replies);
                }
                break;
            case 1083: // (0, 17 | 19) a random name for a man | a woman
                replies.addElement(packet(3025, new DataValue[] {new StringArg((intAt(p, 2) == 19 ? "云" : "风") + (100 + next() % 900))}, null));
                break;
            case 1082: // new role: name, four look pickers (race first)
                if (account == null)
                    break;
                if (account.roles.size() >= 3 || findRole(textAt(p, 1)) != null)
                    replies.addElement(message(2100, account.roles.size() >= 3 ? "人物已满" : "名字已被使用", "SYSTEM"));
                else
                {
                    Role created = new Role();
                    created.id = next();
                    created.name = textAt(p, 1);
                    created.owner = name;
                    created.race = (byte) intAt(p, 2);
                    created.sex = (byte) intAt(p, 3);
                    created.sprite = 100100 + created.race;
                    // A new role's gift waits in its mail.
                    created.mail.addElement(new Ware(nextItem++, 100140, "金疮药", 5, 0, 50, 0));
                    created.mail.addElement(new Ware(nextItem++, 100000101, "布衣", 1, 1, 200, 0));
                    account.roles.addElement(created);
                    replies.addElement(message(2101, "NEW_ROLE", "SYSTEM"));
                }
                break;
            case 1081: // (role) enter the world, (role, 1) delete, (role, 2) leave
            {
                int sub = intAt(p, 2);
                Role picked = account == null ? null : findRole(account, intAt(p, 1));
                if (picked != null && sub == 0)
                {
                    int ticket = next();
                    tickets.put(new Integer(ticket), picked);
                    replies.addElement(packet(3022, new DataValue[] {new IntArg(ticket)}, null));
                }
                else if (picked != null && sub == 1)
                {
                    account.roles.removeElement(picked);
                    replies.addElement(roleList(account));
                }
                else if (role != null && sub == 2)
                {
                    leaveTeam(out);
                    if (world.remove(out) != null)
                        toOthers(out, packet(3007, new DataValue[] {new IntArg(role.id)}, null));
                }
                break;
            }
            case 1063: // (0) back to the town (map 1)
                if (role != null)
                {
                    role.map = 1;
                    role.battlefield = false;
                    role.x = role.y = MAP_SIZE / 2;
                    enterMap(role, replies);
                }
                break;
            case 1000: // socket hello (ticket): the role enters the world
            {
                Role entering = (Role) tickets.remove(new Integer(intAt(p, 1)));
                if (entering == null)
                    break;
                // A new session: auto fight starts off (as the client's toggle does), no battle left.
                entering.encounter = false;
                entering.battle = null;
                replies.addElement(menuRows());
                replies.addElement(keys(entering));
                replies.addElement(fightKeys(entering));
                replies.addElement(SKILLS);
                replies.addElement(packet(3063, new DataValue[] {new ByteArg(entering.lock == null ? 0 : 1)}, null));
                world.put(out, entering);
                enterMap(entering, replies);
                break;
            }
            case 1005: // position: id, direction, 0, x, y, map; with auto fight on, one step in ten meets a monster
                if (role != null)
                {
                    boolean moved = role.x != intAt(p, 4) || role.y != intAt(p, 5);
                    role.x = (short) intAt(p, 4);
                    role.y = (short) intAt(p, 5);
                    toOthers(out, unit(3006, role));
                    if (moved && role.encounter && role.battle == null && ++role.steps % 10 == 0)
                        fight(role, null);
                }
                break;
            case 6: // a wandering monster picked on the map: id, x, y, 0
                if (role != null && role.battle == null)
                    fight(role, null);
                break;
            case 1158: // PK: (2, me, target) asked, (6, me, asker) agreed; (3, me, target) watch the target's battle
            case 1157: // spar: (2, me, target) asked, (3, me, asker) agreed
            {
                Role other = inWorld(intAt(p, 3));
                boolean pk = intAt(p, 0) == 1158;
                if (role == null || other == null || role.battle != null)
                    break;
                if (intAt(p, 1) == 2)
                    request(other.id, pk ? 31 : 29, pk ? "向你发起PK" : "邀请你切磋", 0, role);
                else if (pk && intAt(p, 1) == 3 && other.battle != null && !other.battle.over) // (a battle over has no round left to show)
                {
                    other.battle.watchers.addElement(out);
                    role.battle = other.battle;
                    open(other.battle, out, find(other.battle, other.id).side);
                }
                else if (intAt(p, 1) == (pk ? 6 : 3) && other.battle == null && !left(other, role, replies))
                {
                    fight(other, role);
                    role.battle.kind = pk ? "PK" : "切磋";
                }
                break;
            }
            case 1041: // battle order: action, round, actor, actor type, target, target type, skill or item, level, auto, value; (10) stop watching
                if (role != null && role.battle != null)
                    order(p, role, out);
                break;
            case 1040: // (2, ..) the round is played: the next turn, or the battle's end
                if (role != null && role.battle != null && role.battle.playing.removeElement(out))
                    turn(role, out);
                break;
            case 130: // portal: id, x, y, 0, level -> that map
                if (role != null)
                {
                    role.map = intAt(p, 5);
                    role.battlefield = false;
                    role.x = role.y = MAP_SIZE / 2;
                    enterMap(role, replies);
                }
                break;
            case 2405: // NPC: (1, npc, 0, x, y, 0, 0) talk; the guide has the options, the wolf (also listed by K6) only growls
                if (intAt(p, 1) == 1 && intAt(p, 2) / 10000 == 92)
                    dialog(0, "野狼冲你低吼。", replies);
                else if (intAt(p, 1) == 1)
                    dialog(intAt(p, 2), "你好，" + (role != null ? role.name : "") + "。这里是测试服务器。", replies);
                break;
            case 2032: // NPC dialog option: 0, 0, 0, 0, option, 101, text
                // The team title (119) is set by a leader of two to five.
                if (OPTION_PAGES[intAt(p, 5) % OPTION_PAGES.length] == 119 && (role == null || role.team == null || role.team.elementAt(0) != role
                        || role.team.size() < 2))
                    replies.addElement(message(2005, "队长才能设置队伍称谓", "SYSTEM"));
                else if (intAt(p, 5) > 0 && intAt(p, 5) < OPTION_PAGES.length && OPTION_PAGES[intAt(p, 5)] > 0)
                    replies.addElement(page(OPTION_PAGES[intAt(p, 5)]));
                if (OPTION_PAGES[intAt(p, 5) % OPTION_PAGES.length] == 105 && role != null)
                {
                    // Each pet's text and percent on the fusion page.
                    DataValue[] table = new DataValue[3 * role.pets.size()];
                    for (int i = 0; i < role.pets.size(); i++)
                    {
                        table[3 * i] = new IntArg(((Pet) role.pets.elementAt(i)).id);
                        table[3 * i + 1] = new StringArg("资质：普通");
                        table[3 * i + 2] = new IntArg(50);
                    }
                    replies.addElement(packet(3166, table, null));
                }
                else if (OPTION_PAGES[intAt(p, 5) % OPTION_PAGES.length] == 17 && role != null)
                    replies.addElement(inlays(role));
                else if (OPTION_PAGES[intAt(p, 5) % OPTION_PAGES.length] == 138 && role != null) // the search: the sprite of the pet it finds, its number
                    replies.addElement(packet(3165, new DataValue[] {new IntArg(2902), new IntArg(100100), new IntArg(role.pets.size())}, null));
                else if (OPTION_PAGES[intAt(p, 5) % OPTION_PAGES.length] == 0)
                    dialog(0, "你选择了第" + intAt(p, 5) + "项。" + textAt(p, 7), replies);
                break;
            case 1608: // (2, key*1000) opens server page key; (2, 210001, 1 teleport | 0 find the way | 2 place info, x, y) on the world map
                if (role != null && guildPage(p, role, replies))
                    break;
                if (role != null && familyPage(p, role, replies))
                    break;
                if (role != null && rolePage(p, role, replies))
                    break;
                // The layers once a game socket: the client appends what comes for a layer.
                if (intAt(p, 1) == 2 && intAt(p, 2) == 210000 && out != null && !mapSent.contains(out))
                {
                    mapSent.addElement(out);
                    worldMap(replies);
                }
                if (intAt(p, 1) == 2 && (intAt(p, 2) == 237000 || intAt(p, 2) / 1000 == 301 && intAt(p, 2) % 1000 > 4) && role != null)
                    mail(intAt(p, 2), intAt(p, 4), role, replies);
                else if (intAt(p, 1) == 2 && (intAt(p, 2) == 223098 || intAt(p, 2) == 365099 || intAt(p, 2) == 100099 || intAt(p, 2) == 123099)) // 人物法宝, 武魂, a mount's 统御, 评分: their pages
                    openPage(intAt(p, 2) / 1000, role, replies);
                else if (intAt(p, 1) == 2 && (intAt(p, 2) == 152021 || intAt(p, 2) == 152020 || intAt(p, 2) == 245020)) // 帮派比赛 rules, history; 决斗战绩
                    openPage(intAt(p, 2) / 1000, role, replies);
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 160099 && role != null) // 我的排名: by level among the roles in the world
                {
                    int rank = 1;
                    for (Enumeration e = world.elements(); e.hasMoreElements();)
                        rank += ((Role) e.nextElement()).level > role.level ? 1 : 0;
                    replies.addElement(message(2005, "我的排名：第" + rank + "名", "SYSTEM"));
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 146 && role != null) // 临时好友 (0): the other roles on the map; 仇人 (1): those it lost a PK to
                {
                    String names = "";
                    for (Enumeration e = intAt(p, 3) == 0 ? world.elements() : role.enemies.elements(); e.hasMoreElements();)
                    {
                        Role other = (Role) e.nextElement();
                        names += other == role || intAt(p, 3) == 0 && !sameMap(other, role) ? "" : (names.length() > 0 ? "_" : "") + other.name
                                + (intAt(p, 3) == 0 ? "@" + other.id : "");
                    }
                    replies.addElement(packet(3000, new DataValue[] {new IntArg(146)}, layout(146)));
                    rows(new String[] {"146", intAt(p, 3) == 0 ? "临时好友" : "仇人", names.length() > 0 ? names : "暂无"}, 1, role, replies);
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 98000) // 副本进度 (1), 副本内容 (0)
                {
                    replies.addElement(packet(3000, new DataValue[] {new IntArg(98)}, layout(98)));
                    rows(intAt(p, 3) == 1 ? new String[] {"98", "副本进度", "新手副本：未完成_精英副本：未开启"}
                            : new String[] {"98", "副本内容", "新手副本_精英副本_团队副本"}, 1, role, replies);
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 247000 && role != null) // 租借查询: the pets the role rented out or rented
                {
                    String rents = "";
                    for (Enumeration e = accounts.elements(); e.hasMoreElements();)
                        for (Enumeration r = ((Account) e.nextElement()).roles.elements(); r.hasMoreElements();)
                        {
                            Role other = (Role) r.nextElement();
                            for (int i = 0; other.pets != null && i < other.pets.size(); i++)
                            {
                                Pet pet = (Pet) other.pets.elementAt(i);
                                if (pet.lender == role || other == role && pet.lender != null)
                                    rents += "_" + pet.name + (pet.lender == role ? " 租给" + other.name : " 租自" + pet.lender.name);
                            }
                        }
                    replies.addElement(packet(3000, new DataValue[] {new IntArg(247)}, layout(247)));
                    rows(new String[] {"247", "租借查询", rents.length() > 0 ? rents.substring(1) : "暂无租借"}, 1, role, replies);
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 45000) // list 45 (传送列表) asks for its places
                    rows(pageEntry(45, role), 1, role, replies);
                else if (intAt(p, 1) == 2 && (intAt(p, 2) == 45001 || intAt(p, 2) == 45003) && role != null)
                {
                    // The place picked (row n: test map n + 1).
                    role.map = Math.min(intAt(p, 3) + 1, 2);
                    role.battlefield = false;
                    role.x = role.y = MAP_SIZE / 2;
                    enterMap(role, replies);
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 65000 && role != null && arena != null && arena != role && arena.battle == null
                        && world.contains(arena))
                {
                    // 演武场: the role waiting on its page (65, which keys don't close) meets the one coming in.
                    fight(arena, role);
                    role.battle.kind = "演武场";
                    arena = null;
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) > 0 && intAt(p, 2) % 1000 == 0)
                {
                    if (intAt(p, 2) == 65000)
                    {
                        arena = role;
                        arenaSince = System.currentTimeMillis();
                    }
                    openPage(intAt(p, 2) / 1000, role, replies);
                }
                else if (intAt(p, 1) == 2 && (intAt(p, 2) % 1000 == 3 || intAt(p, 2) % 1000 == 4) && p.items.size() <= 4)
                {
                    // 187's # and * send its label's code (0), not the page shown.
                    int turned = (intAt(p, 3) > 0 ? intAt(p, 3) : shown(role, intAt(p, 2) / 1000)) + (intAt(p, 2) % 1000 == 3 ? -1 : 1);
                    if (pageEntry(intAt(p, 2) / 1000, role) != null)
                        rows(pageEntry(intAt(p, 2) / 1000, role), turned, role, replies);
                    else // a page of its own layout: two pages
                        replies.addElement(packet(3017, new DataValue[] {new IntArg(intAt(p, 2) / 1000), new StringArg(turned + "/2")}, null));
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 301004 && role != null)
                    mail(301004, intAt(p, 4), role, replies);
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 146004 && inWorld(intAt(p, 4)) != null && role != null) // a 临时好友 (its value: the role) is asked to be a friend
                    befriend(inWorld(intAt(p, 4)), role, replies);
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 288004 && textAt(p, 8).equals("开始征友") && role != null) // 一键征友: the roles that are not its friends are asked
                {
                    int asked = 0;
                    for (Enumeration e = strangers(role).elements(); e.hasMoreElements();)
                        asked += befriend((Role) e.nextElement(), role, new Vector()) ? 1 : 0;
                    replies.addElement(message(2005, asked > 0 ? "已向" + asked + "名玩家发出好友请求" : "暂无可征的玩家", "SYSTEM"));
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) % 1000 == 4 && p.items.size() > 4)
                {
                    // A row of a generic page: its value opens that page, else a notice names it.
                    if (intAt(p, 4) > 0)
                        openPage(intAt(p, 4), role, replies);
                    else
                        replies.addElement(message(2005, "你选择了：" + textAt(p, 8), "SYSTEM"));
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 243001 && role != null && role.lock != null)
                {
                    // 解锁 with the second password.
                    boolean right = role.lock.equals(textAt(p, 3));
                    if (right)
                        role.lock = null;
                    replies.addElement(message(2005, right ? "已解锁" : "二级密码错误", "SYSTEM"));
                    if (right)
                        replies.addElement(packet(3063, new DataValue[] {new ByteArg(2)}, null));
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 243010)
                    replies.addElement(message(2005, "加锁后交易、PK须先解锁", "SYSTEM"));
                else if (intAt(p, 1) == 9 && intAt(p, 2) == 99) // the password of page 215's gate
                    replies.addElement(message(2005, textAt(p, 4).length() > 0 ? "密码验证通过" : "密码错误", "SYSTEM"));
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 81013 && role != null && role.team != null && intAt(p, 3) >= 0
                        && intAt(p, 3) < role.team.size()) // a member picked on 队伍信息 (81)
                    replies.addElement(member((Role) role.team.elementAt(intAt(p, 3))));
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 13006 && role != null)
                {
                    // 合成 (page 13) with the bag's item of the chosen row: it is used up.
                    if (intAt(p, 3) >= 0 && intAt(p, 3) < role.bag.size() && move(role.bag, null, (Ware) role.bag.elementAt(intAt(p, 3)), 1) > 0)
                    {
                        replies.addElement(message(2005, "合成成功", "SYSTEM"));
                        bag(role, replies);
                    }
                    else // a row with no item
                        replies.addElement(message(2005, "没有可合成的物品", "SYSTEM"));
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) >= 65030 && intAt(p, 2) <= 65036 && role != null)
                {
                    // The other shops open the shop page with their goods.
                    replies.addElement(page(7));
                    Vector goods = new Vector();
                    for (int i = 0; i < SHOPS[intAt(p, 2) - 65030].length; i++)
                        goods.addElement(SHOP[SHOPS[intAt(p, 2) - 65030][i]]);
                    replies.addElement(items(3, goods));
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) >= 122099 && intAt(p, 2) <= 122102)
                    replies.addElement(page(122)); // 洗点 of the role (122099), or of a pet, a mount, a guard
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 122010 && role != null)
                {
                    // (122010, 1 | 0, int row, int n): n points out of (1) or back into (0) the attribute of the row pair
                    int k = intAt(p, 4) / 2 % 5, n = Math.min(intAt(p, 5), intAt(p, 3) == 1 ? role.stats[k] : role.points);
                    role.stats[k] += intAt(p, 3) == 1 ? -n : n;
                    role.points += intAt(p, 3) == 1 ? n : -n;
                    replies.addElement(status(role));
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 122009)
                    replies.addElement(message(2005, "洗点完成", "SYSTEM"));
                else if (intAt(p, 1) == 2 && (intAt(p, 2) == 332005 || intAt(p, 2) == 332006) && role != null)
                    replies.addElement(message(2005, intAt(p, 2) == 332005 ? ATTRIBUTES[intAt(p, 3) % 5] + "："
                            + role.stats[intAt(p, 3) % 5] : new String[] {"等级：" + role.level, "生命：100", "法力：50", "攻击：" + 2 * role.stats[0],
                            "防御：" + 2 * role.stats[1]}[intAt(p, 3) % 5], "SYSTEM"));
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 210001 && intAt(p, 3) == 1 && role != null)
                {
                    // The world map's places are the test maps: the column picks the map.
                    role.map = placeMap(intAt(p, 4));
                    role.battlefield = false;
                    role.x = role.y = MAP_SIZE / 2;
                    enterMap(role, replies);
                }
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 210001 && intAt(p, 3) == 2) // place info: its name (3040)
                    replies.addElement(place(intAt(p, 4), intAt(p, 5)));
                else if (intAt(p, 1) == 2 && intAt(p, 2) == 210001 && intAt(p, 3) == 0 && role != null)
                {
                    // 寻路: to the middle of the role's map when the place is there, else to the portal (3041), made to lead to the place's map (3016).
                    int map = placeMap(intAt(p, 4)), tile = role.map == map ? MAP_SIZE / 2 : 6;
                    if (role.map != map)
                        replies.addElement(packet(3016, new DataValue[] {new ByteArg(map), new ShortValue((short) 6), new ShortValue((short) 6)}, null));
                    replies.addElement(packet(3041, new DataValue[] {new IntArg(role.map), new ShortValue((short) tile), new ShortValue((short) tile)}, null));
                }
                // The places' names come after the map's page (WorldMap.loadMap empties its labels), so that the first place shows its own.
                for (int x = 4; intAt(p, 1) == 2 && intAt(p, 2) == 210000 && x < 64; x += 8)
                    replies.addElement(place(x, 10));
                break;
            case 1009: // items: (61, byte tab) bag page, (40, int npc) storage, (10 | 11, int item, int n) store / take, (3, int item) drop,
                // (80, 0) forge materials, (81, int code, int item, byte n) forge, (71 | 145, int pet, int item, byte slot) inlay,
                // (155, int pet, short slot) take out, (73, int pet) the inlay page's rows
            case 3: // use: item, count, ..
            case 10: // store silver: npc, amount, ..
            case 11: // take silver: npc, amount, ..
            case 7: // NPC shop: npc, ..
            case 1: // buy with silver: npc, template, short amount, ..
            case 2: // sell: npc, item, short amount, ..
            case 1033: // sell a whole stack: npc, 9, 1, item
            case 1508: // crystal shop: (5) goods, (3, 1, int template, int amount, byte source) buy
                if (role != null)
                    trade(p, role, replies);
                break;
            case 1129: // (3) 训练 of the pet on screen 8
                if (role != null && intAt(p, 1) == 3)
                    replies.addElement(message(2005, "训练完成", "SYSTEM"));
                break;
            case 1130: // pet or mount: (10, int id, byte state) fight / rest / ride, (1, 0, int id) release, (15, int id, name) rename
            {
                Pet pet = role == null ? null : find(role, intAt(p, intAt(p, 1) == 1 ? 3 : 2));
                if (pet == null)
                    break;
                if (intAt(p, 1) == 10)
                    pet.state = intAt(p, 3);
                else if (intAt(p, 1) == 15)
                    pet.name = textAt(p, 3);
                else if (intAt(p, 1) != 1)
                    break;
                if (intAt(p, 1) == 1)
                {
                    boolean mount = pet == role.mount;
                    if (mount)
                        role.mount = null;
                    role.pets.removeElement(pet);
                    replies.addElement(packet(mount ? 3163 : 3034, new DataValue[] {new IntArg(pet.id)}, null));
                }
                else
                    replies.addElement(pet(role, pet));
                break;
            }
            case 1127: // (9, int pet) the pet's data, (29, 0, int value, int extra) aptitude search
                if (role != null && intAt(p, 1) == 9 && find(role, intAt(p, 2)) != null)
                {
                    Pet pet = find(role, intAt(p, 2));
                    replies.addElement(packet(3160, new DataValue[] {new IntArg(pet.id), new IntArg(pet.sprite), new IntArg(1), new IntArg(0),
                            new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(0),
                            new StringArg("名称：" + pet.name + " 等级：1 状态：" + (pet.state == 0 ? "休息" : "出战")), new StringArg("攻击：20 防御：15 速度：12"),
                            new StringArg("成长：1.0"), new StringArg("编号：" + pet.id)}, null));
                }
                else if (role != null && intAt(p, 1) == 29)
                {
                    // The search's page says the pet is being made; it joins the role's pets.
                    replies.addElement(packet(3165, new DataValue[] {new IntArg(2903)}, null));
                    replies.addElement(pet(role, adopt(role, intAt(p, 3), "灵宠" + intAt(p, 4))));
                }
                break;
            case 1006: // status: (1) the role's values, (2, short x5 added, short left) spend points; (37) gift setting; (38) friend setting; (14) 个人设置
                if (role != null && intAt(p, 1) == 37)
                    replies.addElement(message(2005, (role.noGift = !role.noGift) ? "已拒绝接受赠送" : "已允许接受赠送", "SYSTEM"));
                if (role != null && intAt(p, 1) == 38) // 交友设置
                    replies.addElement(message(2005, (role.noFriend = !role.noFriend) ? "已拒绝好友请求" : "已允许好友请求", "SYSTEM"));
                if (role != null && intAt(p, 1) == 2)
                {
                    for (int i = 0; i < 5; i++)
                        role.stats[i] += intAt(p, 2 + i);
                    role.points = intAt(p, 7);
                }
                if (role != null && (intAt(p, 1) == 1 || intAt(p, 1) == 2))
                    replies.addElement(status(role));
                if (intAt(p, 1) == 14) // 个人设置: its page
                    openPage(170, role, replies);
                break;
            case 1506: // pet fusion: (3, int a, int b) preview, (4, 0, int a, int b, 0) fuse b into a
            {
                int at = intAt(p, 1) == 3 ? 2 : 3;
                Pet a = role == null ? null : find(role, intAt(p, at)), b = role == null ? null : find(role, intAt(p, at + 1));
                // The same pet in both slots: the preview (106) or a notice says so.
                if (a != null && a == b)
                    replies.addElement(intAt(p, 1) == 3 ? packet(3164, new DataValue[] {new StringArg("不能融合同一只宠物")}, null)
                            : message(2005, "不能融合同一只宠物", "SYSTEM"));
                if (a == null || b == null || a == b || !role.pets.contains(a) || !role.pets.contains(b))
                    break;
                if (intAt(p, 1) == 3)
                    replies.addElement(packet(3164, new DataValue[] {new StringArg(a.name + " + " + b.name + "，融合后保留" + a.name)}, null));
                else if (intAt(p, 1) == 4)
                {
                    role.pets.removeElement(b);
                    replies.addElement(packet(3034, new DataValue[] {new IntArg(b.id)}, null));
                    replies.addElement(message(2005, "融合成功", "SYSTEM"));
                }
                break;
            }
            case 1609: // (1, role) achievements of a role
            {
                Role of = inWorld(intAt(p, 2));
                replies.addElement(message(2005, (of == null ? "" : of.name) + "的成就：初入江湖", "SYSTEM"));
                break;
            }
            case 1531: // (0) customer service
                replies.addElement(message(2005, "客服：请用留言或问题反馈", "SYSTEM"));
                break;
            case 2406: // bounty tasks: (2) their list (screen 159), (3, row) take one
                if (intAt(p, 1) == 2)
                {
                    replies.addElement(page(159));
                    rows(pageEntry(159, role), 1, role, replies);
                }
                else if (intAt(p, 1) == 3)
                    replies.addElement(message(2005, "已接受悬赏任务：" + pageEntry(159, role)[2].split("_")[Math.min(Math.max(intAt(p, 2), 0), 2)], "SYSTEM"));
                break;
            case 2026: // chat: "*" + channel + text (or plain world text), target, sender
                if (role != null)
                    chat(textAt(p, 1), textAt(p, 2), role);
                break;
            case 1019: // (29, int id, name) friend request, (20 | 11, int id, name) yes / no to it, (10, int id, name) 交流,
                       // (1, int page, int kind) list: 0 the friends, 1 (添加) the roles to ask, (3, int id, name) delete
            {
                Role other = inWorld(intAt(p, 2));
                if (role == null)
                    break;
                if (intAt(p, 1) == 29 && other != null)
                    befriend(other, role, replies);
                else if (intAt(p, 1) == 20 && other != null && !role.friends.contains(other))
                {
                    role.friends.addElement(other);
                    other.friends.addElement(role);
                    to(other.id, message(2005, role.name + "已成为你的好友", "SYSTEM"));
                    replies.addElement(message(2005, other.name + "已成为你的好友", "SYSTEM"));
                }
                else if (intAt(p, 1) == 11 && other != null)
                    to(other.id, message(2005, role.name + "拒绝了你的好友请求", "SYSTEM"));
                else if (intAt(p, 1) == 10 && other != null) // 交流 in the player panel: the client waits for an answer
                {
                    to(other.id, message(2005, role.name + "想与你交流", "SYSTEM"));
                    replies.addElement(message(2005, "已向" + other.name + "发出交流请求", "SYSTEM"));
                }
                else if (intAt(p, 1) == 3)
                {
                    for (int i = role.friends.size() - 1; i >= 0; i--)
                        if (((Role) role.friends.elementAt(i)).id == intAt(p, 2))
                        {
                            // The two are no longer friends, so that either may ask the other again.
                            ((Role) role.friends.elementAt(i)).friends.removeElement(role);
                            role.friends.removeElementAt(i);
                        }
                    replies.addElement(message(2005, "已删除好友" + textAt(p, 3), "SYSTEM"));
                }
                if (intAt(p, 1) == 1 || intAt(p, 1) == 3)
                    replies.addElement(listRows(12010, intAt(p, 1) == 1 && intAt(p, 3) == 1 ? strangers(role) : role.friends, false));
                break;
            }
            case 1171: // loot share (0, byte n, then per item byte tag, byte 1): each item of page 97 (its tag: its place in the bag) goes to each of the team
                for (int k = 0; role != null && role.team != null && k < intAt(p, 2) && intAt(p, 3 + 2 * k) < role.bag.size(); k++)
                {
                    Ware loot = (Ware) role.bag.elementAt(intAt(p, 3 + 2 * k));
                    for (int i = 0; i < role.team.size(); i++)
                    {
                        Role other = (Role) role.team.elementAt(i);
                        if (other == role)
                            continue;
                        other.bag.addElement(new Ware(nextItem++, loot.template, loot.name, 1, loot.kind, loot.price, 0));
                        to(other.id, items(0, other.bag));
                        to(other.id, message(2005, role.name + "与你分享了" + loot.name, "SYSTEM"));
                    }
                    replies.addElement(message(2005, "已与队友分享" + loot.name, "SYSTEM"));
                }
                break;
            case 1178: // team title: (0, prefix, count, suffix) the leader's (page 119), asked of the members (3050 kind 57); (1, 1 | 0, mode) a member's answer
                if (role != null && role.team != null && intAt(p, 1) == 0)
                {
                    for (int i = 1; i < role.team.size(); i++)
                        request(((Role) role.team.elementAt(i)).id, 57, "提议队伍称谓：" + textAt(p, 2) + textAt(p, 3) + textAt(p, 4), 0, role);
                    replies.addElement(message(2005, "已向队员提议称谓", "SYSTEM"));
                }
                else if (role != null && role.team != null)
                    to(((Role) role.team.elementAt(0)).id, message(2005, role.name + (intAt(p, 2) == 1 ? "同意了" : "拒绝了") + "队伍称谓", "SYSTEM"));
                break;
            case 1023: // (1) new team, (2, int id) team invitation, (3, int inviter) yes to it, (4, int inviter) no, (9) leave,
                       // (11, int leader) disband, (5, int id) team info, (50, int id) teams nearby, (56 | 55) away / back, (15 | 16) auto fight on | off
                if (role == null)
                    break;
                if (intAt(p, 1) == 2)
                    request(intAt(p, 2), 7, "邀请你加入队伍", 0, role);
                else if (intAt(p, 1) == 3 && left(inWorld(intAt(p, 2)), role, replies))
                    break;
                else if (intAt(p, 1) == 15 || intAt(p, 1) == 16)
                    role.encounter = intAt(p, 1) == 15;
                else if (intAt(p, 1) == 4)
                    to(intAt(p, 2), message(2005, role.name + "拒绝了你的组队邀请", "SYSTEM"));
                else if (intAt(p, 1) == 1 || intAt(p, 1) == 3 || intAt(p, 1) == 9 || intAt(p, 1) == 11)
                {
                    Vector old = role.team;
                    // The leader's leave, and its 11, end the team: every member is left without one.
                    for (int i = old == null ? -1 : old.size() - 1; i >= 0; i--)
                        if (old.elementAt(i) == role || old.elementAt(0) == role && intAt(p, 1) >= 9)
                            ((Role) old.elementAt(i)).team = null;
                    if (old != null)
                        old.removeElement(role);
                    Role leader = intAt(p, 1) == 1 ? role : intAt(p, 1) == 3 ? inWorld(intAt(p, 2)) : null;
                    if (leader != null && leader.team == null)
                        (leader.team = new Vector()).addElement(leader);
                    if (leader != null && leader != role)
                        (role.team = leader.team).addElement(role);
                    for (int i = 0; old != null && i < old.size(); i++)
                    {
                        to(((Role) old.elementAt(i)).id, team((Role) old.elementAt(i)));
                        if (((Role) old.elementAt(i)).team == null)
                            to(((Role) old.elementAt(i)).id, packet(3192, new DataValue[] {new ByteArg(0)}, null));
                    }
                    team(leader == null ? null : leader.team);
                    deliver(out, team(role));
                    deliver(out, packet(3192, new DataValue[] {new ByteArg(role.team != null && leader != role ? 1 : 0)}, null));
                }
                else if (intAt(p, 1) == 5 && inWorld(intAt(p, 2)) != null && inWorld(intAt(p, 2)).team != null)
                    replies.addElement(listRows(81013, inWorld(intAt(p, 2)).team, false));
                else if (intAt(p, 1) == 50)
                {
                    Vector leaders = new Vector();
                    for (Enumeration e = world.elements(); e.hasMoreElements();)
                    {
                        Role other = (Role) e.nextElement();
                        if (other.team != null && other.team.elementAt(0) == other && sameMap(other, role))
                            leaders.addElement(other);
                    }
                    replies.addElement(listRows(82006, leaders, true));
                }
                else if (intAt(p, 1) >= 20 && intAt(p, 1) < 30 && inWorld(intAt(p, 2)) != null) // an option of page 80 on a member
                    teamOption(intAt(p, 1) - 20 + (role.team != null && role.team.elementAt(0) == role ? 0 : 2), inWorld(intAt(p, 2)), role, out, replies);
                else if ((intAt(p, 1) == 55 || intAt(p, 1) == 56) && role.team != null)
                    replies.addElement(packet(3192, new DataValue[] {new ByteArg(intAt(p, 1) == 55 ? 1 : 0)}, null));
                break;
            case 1107: // guild: (10, int) donate, (20, text) notice, (27, int member) apply, (30 | 25, int inviter) yes / no to an invitation, (40 | 41, name) yes / no to an application, (44, ..) settings, (46) enter
            case 1604: // (27, page, rows) the guild's members (page 92)
            case 1136: // (5, page, rows) the guild list (page 92)
            case 1175: // (0, int guild, 7 int) declare war, (1, byte) accept, (4, page, rows) the wars, (7, int) tax rate
            case 1177: // city war: (1 | 3, page, rows) the cities, their wars; (2 | 4, city) its info, its war; (7, city) sign up, (8, city) confirmed
            case 1530: // (3 | 12, int war) answer the war call, (6 | 13, ..) let it pass
                if (role != null)
                    guild(p, role, replies);
                break;
            case 1403: // a pet's rent (rentPet)
                if (role != null)
                    rentPet(p, role, replies);
                break;
            case 1056: // (1, int id, byte mode) request, (2 | 3, int id, mode) yes / no, (5, int item, int n) put in, (6, id, int silver) agree, (4, id) cancel, (31) switch
                if (role != null)
                    tradeWith(p, role, out, replies);
                break;
            case 1520: // (6, item, 3, price, 0) the sale listing 51 puts the item up: it leaves the bag
                if (role != null && intAt(p, 1) == 6 && find(role.bag, intAt(p, 2)) != null)
                {
                    Ware ware = find(role.bag, intAt(p, 2));
                    move(role.bag, null, ware, ware.count);
                    replies.addElement(message(2005, ware.name + "已上架，价格" + intAt(p, 4), "SYSTEM"));
                    bag(role, replies);
                }
                break;
            case 1612: // (2, text) a row the client does not handle: 宠物技能 opens the pet values page 112; 商店's 领取仙晶 and 领取工资 are taken once; 地图's 原地挂机 is answered with 3193
                if (role != null && intAt(p, 1) == 2 && accountRow(textAt(p, 2), role, replies))
                    break;
                if (intAt(p, 1) == 2 && "宠物技能".equals(textAt(p, 2)) && role != null)
                {
                    // Each pet's attack, defence and speed (3035), as its data (3160) tells them.
                    DataValue[] values = new DataValue[4 * role.pets.size()];
                    for (int i = 0; i < values.length; i++)
                        values[i] = new IntArg(i % 4 == 0 ? ((Pet) role.pets.elementAt(i / 4)).id : new int[] {20, 15, 12}[i % 4 - 1]);
                    replies.addElement(packet(3035, values, null));
                    replies.addElement(page(112));
                }
                else if (intAt(p, 1) == 2 && "拍卖".equals(textAt(p, 2)))
                    replies.addElement(page(51));
                else if (intAt(p, 1) == 2 && "原地挂机".equals(textAt(p, 2)))
                {
                    // The role stays where it stands (3193); its next step cancels it (1047(0), the client tells the player).
                    replies.addElement(packet(3193, new DataValue[] {new ByteArg(1)}, null));
                    replies.addElement(message(2005, "开始原地挂机", "SYSTEM"));
                }
                else if (role != null && (textAt(p, 2).equals("领取仙晶") || textAt(p, 2).equals("领取工资")))
                {
                    boolean crystal = textAt(p, 2).equals("领取仙晶");
                    if (crystal ? role.claimedCrystal : role.claimedWage)
                    {
                        replies.addElement(message(2005, "已领取", "SYSTEM"));
                        break;
                    }
                    if (crystal)
                        role.crystal += 10;
                    else
                        role.reserve += 100;
                    role.claimedCrystal |= crystal;
                    role.claimedWage |= !crystal;
                    replies.addElement(crystal ? packet(3031, new DataValue[] {new ByteArg(17), new ShortValue((short) role.crystal)}, null)
                            : packet(3031, new DataValue[] {new ByteArg(40), new IntArg(role.reserve)}, null));
                    replies.addElement(message(2005, crystal ? "领取仙晶10" : "领取工资：储备金100", "SYSTEM"));
                }
                break;
            case 1523: // 按键设置: (2) the bag to pick a key's item from; (3, byte key, int item) that item's kind goes on the key
                if (role != null && intAt(p, 1) == 2)
                    replies.addElement(items(0, role.bag));
                else if (role != null && intAt(p, 1) == 3 && intAt(p, 2) >= 0 && intAt(p, 2) < 9 && find(role.bag, intAt(p, 3)) != null)
                {
                    Ware ware = find(role.bag, intAt(p, 3));
                    role.keys[intAt(p, 2)] = new Ware(0, ware.template, ware.name, 0, ware.kind, 0, 0);
                    replies.addElement(keys(role));
                }
                else if (role != null)
                    setKeys(role, p, replies);
                break;
            case 1046: // (byte key) a digit key on the map: one of the item on that key is used
            {
                Ware key = role == null || intAt(p, 1) < 0 || intAt(p, 1) >= 9 ? null : role.keys[intAt(p, 1)];
                if (key == null)
                    break;
                Ware ware = find(role.bag, key.template);
                replies.addElement(message(2005, move(role.bag, null, ware, 1) == 0 ? key.name + "已用完" : "使用了" + key.name, "SYSTEM"));
                bag(role, replies);
                break;
            }
            case 1527: // (4, 330, 1) 版本更新
                if (intAt(p, 1) == 4)
                    replies.addElement(message(2005, "当前已是最新版本", "SYSTEM"));
                break;
            case 1610: // 武神坛: (1) 规则说明 (the client opens screen 9, which nothing fills), (2) 报名情况, (3) 查询积分, (4) 查询配对, (5) 历史战绩: a notice
                if (intAt(p, 1) >= 1 && intAt(p, 1) <= 5)
                    replies.addElement(message(2005, new String[] {"武神坛暂无规则说明", "武神坛暂无报名", "你的武神坛积分：0", "武神坛暂无配对", "武神坛暂无战绩"}[intAt(p, 1) - 1],
                            "SYSTEM"));
                break;
            case 1074: // heartbeat, each second: a role alone in the 演武场 for a minute is sent back to its map (page 65 closes), told why by the entry notice (3023)
                if (role != null && role == arena && System.currentTimeMillis() - arenaSince > 60000)
                {
                    arena = null;
                    replies.addElement(packet(3023, new DataValue[] {new StringArg("演武场无人应战，请稍后再来。")}, null));
                    enterMap(role, replies);
                }
                else if (role != null && role.battlefield && System.currentTimeMillis() - role.battlefieldSince >= WAR_SECONDS * 1000L)
                {
                    // The war's time is over: the role leaves the battlefield for its map, and the guilds are at war no more (战事查看).
                    role.battlefield = false;
                    if (role.guild != null && role.guild.enemy != null && role.guild.enemy.enemy == role.guild)
                    {
                        role.guild.enemy.enemy = null;
                        role.guild.enemy = null;
                    }
                    replies.addElement(packet(3023, new DataValue[] {new StringArg("帮派战争结束。")}, null));
                    enterMap(role, replies);
                }
                break;
            case 1533: // (6) 系统公告: a notice (page 160 is 排行榜's, 1608(2, 160000))
                if (intAt(p, 1) == 6)
                    replies.addElement(message(2005, "系统公告：暂无公告", "SYSTEM"));
                break;
            case 1602: // (byte n, n int keys) texts: 1-8 the races of the new-role panel, 9-12 and 14 the tips of the recharge methods
                for (int i = 0; i < intAt(p, 1); i++)
                    if (intAt(p, 2 + i) >= 1 && intAt(p, 2 + i) <= 8)
                        replies.addElement(packet(3060, new DataValue[] {new IntArg(intAt(p, 2 + i)),
                                new StringArg(RACES[intAt(p, 2 + i) - 1] + "：种族的介绍。")}, null));
                    else if (intAt(p, 2 + i) >= 9 && intAt(p, 2 + i) - 9 < TIPS.length && TIPS[intAt(p, 2 + i) - 9] != null)
                        replies.addElement(packet(3060, new DataValue[] {new IntArg(intAt(p, 2 + i)), new StringArg(TIPS[intAt(p, 2 + i) - 9])}, null));
                break;
            case 1511: // recharge: (50) the SMS channels; (1|2|3, amount, serial, password) a card, refused: nothing is paid
                if (intAt(p, 1) == 50)
                    replies.addElement(packet(3061, new DataValue[] {new StringArg("1元"), new StringArg("发送短信CZ1到10660001，1元"),
                            new StringArg("10660001"), new StringArg("CZ1"), new StringArg("2元"), new StringArg("发送短信CZ2到10660002，2元"),
                            new StringArg("10660002"), new StringArg("CZ2")}, null));
                else
                    replies.addElement(message(2005, "充值失败：未到账", "SYSTEM"));
                break;
            default:
                break;
        }
    }

    /** 帐号信息: a page (of a key that no client screen has) of the account, its binding and lock; 版本相关's modes: the one picked. */
    static boolean accountRow(String row, Role role, Vector replies) throws IOException
    {
        if (row.equals("帐号信息"))
        {
            replies.addElement(packet(3000, new DataValue[] {new IntArg(388)}, layout(388)));
            rows(new String[] {"388", row, "帐号：" + role.owner + "_人物：" + role.name + "_手机：" + (role.phone.length() > 0 ? role.phone : "未绑定")
                    + "_邮箱：" + (role.email.length() > 0 ? role.email : "未绑定") + "_安全锁：" + (role.lock != null ? "已加锁" : "未加锁")}, 1, role, replies);
        }
        else if (row.equals("普通模式") || row.equals("省电模式") || row.equals("流畅模式"))
            replies.addElement(message(2005, "已切换为" + row, "SYSTEM"));
        else
            return false;
        return true;
    }

    /**
     * 人物属性 (180000): the role's own values; 查看 (18000, id): the other role's name, level and
     * values; 每日福利 (333099): 100 silver once a day; 月下老人 (page 145, 145001): the other roles in the world.
     */
    boolean rolePage(Messenger p, Role role, Vector replies) throws IOException
    {
        int id = intAt(p, 2);
        Role other = id == 18000 ? inWorld(intAt(p, 3)) : role;
        if (intAt(p, 1) != 2 || (id == 18000 || id == 180000) && other == null)
            return false;
        if (id == 180000 || id == 18000)
        {
            replies.addElement(packet(3000, new DataValue[] {new IntArg(id / 1000)}, layout(id / 1000)));
            String values = "";
            for (int i = 0; i < 5; i++)
                values += (i == 3 ? "_" : i > 0 ? " " : "") + ATTRIBUTES[i] + " " + other.stats[i];
            rows(new String[] {"" + id / 1000, id == 18000 ? other.name : "人物属性", "等级 " + other.level + "_" + values + "_生命 100 法力 50_攻击 "
                    + 2 * other.stats[0] + " 防御 " + 2 * other.stats[1]}, 1, role, replies);
        }
        else if (id == 333099 && role.welfareDay == System.currentTimeMillis() / 86400000L)
            replies.addElement(message(2005, "每日福利已领取", "SYSTEM"));
        else if (id == 333099)
        {
            role.welfareDay = System.currentTimeMillis() / 86400000L;
            role.silver += 100;
            replies.addElement(packet(3031, new DataValue[] {new ByteArg(15), new IntArg(role.silver)}, null));
            replies.addElement(message(2005, "领取每日福利：银两100", "SYSTEM"));
        }
        else if (id == 145001)
        {
            String names = "";
            for (Enumeration e = world.elements(); e.hasMoreElements();)
            {
                Role one = (Role) e.nextElement();
                names += one == role ? "" : (names.length() > 0 ? "、" : "") + one.name;
            }
            replies.addElement(message(2005, names.length() > 0 ? "月下老人为你牵线：" + names : "月下老人：暂无有缘人", "SYSTEM"));
        }
        else
            return false;
        return true;
    }

    /** The role's five attributes (the client's GameConstants.attributes, which the stand-in can't load). */
    static final String[] ATTRIBUTES = {"力量", "体质", "敏捷", "智力", "精神"};

    /** The races of the new-role panel, keys 1-8 of 1602 (the client's raceNames 4-11). */
    static final String[] RACES = {"人族", "魔族", "仙族", "妖族", "龙族", "灵族", "鬼族", "神族"};

    /** Texts of 1602 from key 9: the tips of the recharge methods 神州行, 银行卡, wap, 电信, (13 none), 联通. */
    static final String[] TIPS = {"请输入神州行充值卡的序列号和密码", "银行卡充值请访问官网", "wap充值将打开支付页面并退出游戏",
            "请输入电信充值卡的序列号和密码", null, "请输入联通充值卡的序列号和密码"};

    Role findRole(Account account, int id)
    {
        for (int i = 0; i < account.roles.size(); i++)
            if (((Role) account.roles.elementAt(i)).id == id)
                return (Role) account.roles.elementAt(i);
        return null;
    }

    // ---- family (社交 → 家族, 1608(2, 160000..164000): the client's menu by attribute 46) ----

    /** Attribute 46: 0 no family, 1 its head, 2 a member. */
    static int familyMode(Role role)
    {
        return role.family == null ? 0 : role.family.elementAt(0) == role ? 1 : 2;
    }

    /**
     * The family pages: 160 排行榜 (a role without a family: 创建家族 and a row per family to ask
     * to join, then the roles known by level), 161 家族信息, 162 家族成员, 164 the head's requests
     * (a row takes the role in); 160097 a member leaves, 160098 the head ends the family. False
     * when the request is another page's.
     */
    boolean familyPage(Messenger p, Role role, Vector replies) throws IOException
    {
        int id = intAt(p, 2), key = id / 1000;
        String[] entry = intAt(p, 1) == 2 ? familyEntry(key, role) : null;
        if (entry != null && id % 1000 == 0)
        {
            replies.addElement(packet(3000, new DataValue[] {new IntArg(key)}, layout(key)));
            rows(entry, 1, role, replies);
        }
        else if (entry != null && (id % 1000 == 3 || id % 1000 == 4) && p.items.size() <= 4)
            rows(entry, (intAt(p, 3) > 0 ? intAt(p, 3) : shown(role, key)) + (id % 1000 == 3 ? -1 : 1), role, replies);
        else if (id == 160004 && role.family == null && textAt(p, 8).equals("创建家族"))
        {
            Vector family = new Vector();
            family.addElement(role);
            setFamily(role, family, "你已创建" + role.name + "家族");
            rows(familyEntry(160, role), 1, role, replies);
        }
        else if (id == 160004 && role.family == null && intAt(p, 4) > 0)
        {
            Role head = inWorld(intAt(p, 4));
            if (head != null && familyMode(head) == 1)
            {
                role.applied = head;
                deliver(socketOf(head), message(2005, role.name + "申请加入家族，请在家族管理中同意", "SYSTEM"));
            }
            replies.addElement(message(2005, head != null && familyMode(head) == 1 ? "已发出申请" : "该家族族长不在线", "SYSTEM"));
        }
        else if (id == 164004 && familyMode(role) == 1 && intAt(p, 4) > 0)
        {
            Role other = inWorld(intAt(p, 4));
            if (other != null && other.applied == role && other.family == null)
                setFamily(other, role.family, "你已加入" + role.name + "家族");
            rows(familyEntry(164, role), 1, role, replies);
        }
        else if (id == 160097 && familyMode(role) == 2)
        {
            role.family.removeElement(role);
            deliver(socketOf((Role) role.family.elementAt(0)), message(2005, role.name + "退出了家族", "SYSTEM"));
            setFamily(role, null, "你已退出家族");
        }
        else if (id == 160098 && familyMode(role) == 1)
            for (int i = role.family.size() - 1; i >= 0; i--)
                setFamily((Role) role.family.elementAt(i), null, "家族已解散");
        else
            return false;
        return true;
    }

    /** The rows of a family page (key, title, rows as in PAGES), or null. */
    String[] familyEntry(int key, Role role)
    {
        String rows = "";
        if (key == 160)
        {
            Vector known = new Vector();
            for (Enumeration e = accounts.elements(); e.hasMoreElements();)
            {
                Vector roles = ((Account) e.nextElement()).roles;
                for (int i = 0; i < roles.size(); i++)
                {
                    Role other = (Role) roles.elementAt(i);
                    int at = 0;
                    while (at < known.size() && ((Role) known.elementAt(at)).level >= other.level)
                        at++;
                    known.insertElementAt(other, at);
                    if (role.family == null && familyMode(other) == 1 && world.contains(other))
                        rows += "_加入" + other.name + "家族@" + other.id;
                }
            }
            for (int i = 0; i < known.size(); i++)
                rows += "_第" + (i + 1) + "名 " + ((Role) known.elementAt(i)).name + " " + ((Role) known.elementAt(i)).level + "级";
            return new String[] {"160", "排行榜", (role.family == null ? "创建家族" : "") + (role.family == null ? rows : rows.substring(1))};
        }
        for (int i = 0; key == 162 && role.family != null && i < role.family.size(); i++)
        {
            Role member = (Role) role.family.elementAt(i);
            rows += "_" + member.name + " " + member.level + "级 " + (i == 0 ? "族长" : "族员");
        }
        if (key == 161 && role.family != null)
            return new String[] {"161", "家族信息", "名称：" + ((Role) role.family.elementAt(0)).name + "家族_族长：" + ((Role) role.family.elementAt(0)).name
                    + "_人数：" + role.family.size()};
        if (key == 162 && role.family != null)
            return new String[] {"162", "家族成员", rows.substring(1)};
        if (key == 164 && familyMode(role) == 1)
        {
            for (Enumeration e = world.elements(); e.hasMoreElements();)
            {
                Role other = (Role) e.nextElement();
                if (other.applied == role && other.family == null)
                    rows += "_同意 " + other.name + "@" + other.id;
            }
            return new String[] {"164", "家族管理", rows.length() == 0 ? "暂无申请" : rows.substring(1)};
        }
        return null;
    }

    /** A role joins a family (or leaves it: null): its attribute 46 changes and a notice tells it. */
    void setFamily(Role role, Vector family, String notice)
    {
        if (family != null && !family.contains(role))
            family.addElement(role);
        role.family = family;
        role.applied = null;
        Vector changed = new Vector();
        changed.addElement(packet(3031, new DataValue[] {new ByteArg(46), new ByteArg(familyMode(role))}, null));
        changed.addElement(message(2005, notice, "SYSTEM"));
        try
        {
            send(socketOf(role), changed);
        }
        catch (IOException e)
        {
        }
    }

    Role findRole(String name)
    {
        for (Enumeration e = accounts.elements(); e.hasMoreElements();)
        {
            Vector roles = ((Account) e.nextElement()).roles;
            for (int i = 0; i < roles.size(); i++)
                if (((Role) roles.elementAt(i)).name.equals(name))
                    return (Role) roles.elementAt(i);
        }
        return null;
    }

    /** 3021: always three rows (screen 10 has three role cells); an empty one has level 0. */
    static byte[] roleList(Account account)
    {
        Vector values = new Vector();
        values.addElement(new ByteArg(3));
        for (int i = 0; i < 3; i++)
        {
            Role role = i < account.roles.size() ? (Role) account.roles.elementAt(i) : null;
            values.addElement(new IntArg(role == null ? 0 : role.id));
            values.addElement(new IntArg(role == null ? 0 : role.sprite));
            values.addElement(new IntArg(role == null ? 0 : role.level));
            values.addElement(new ByteArg(role == null ? 0 : role.sex));
            values.addElement(new ShortValue(role == null ? 0 : role.line));
            values.addElement(new StringArg(role == null ? "" : role.name));
            values.addElement(new ByteArg(role == null ? 0 : role.race));
        }
        DataValue[] array = new DataValue[values.size()];
        values.copyInto(array);
        return packet(3021, array, null);
    }

    /**
     * Value types of the attributes (MapActor.items) that follow 3005 (own role, Player), 3006
     * (another role, MapUnit) and 3008 (map object, MapBlock), one letter an index as their
     * readers cast them: I int (getItemValue), H short (getFrameValue), B byte (getFrameType), S text.
     */
    static final String PLAYER = "IHIISBBIHIIIIIHIIHIIIBBIIIIIIIIIIIIIBIIBIBSHBIBIII";
    static final String OTHER = "IIIIIIIIIIIIIIIIIHSIIIBIIIBISBIIIIIIIIIIIIIIIIIIII";
    static final String OBJECT = "IHHIHISIIIIIIH";

    /** The attributes of the given types, 0 or "" but for the values given at their indexes. */
    static DataValue[] attributes(String types, int[] at, Object[] values)
    {
        DataValue[] list = new DataValue[types.length()];
        for (int i = 0; i < list.length; i++)
        {
            Object value = null;
            for (int k = 0; k < at.length; k++)
                if (at[k] == i)
                    value = values[k];
            int n = value instanceof Integer ? ((Integer) value).intValue() : 0;
            char type = types.charAt(i);
            list[i] = type == 'S' ? new StringArg(value instanceof String ? (String) value : "") : type == 'H' ? new ShortValue((short) n)
                    : type == 'B' ? new ByteArg(n) : new IntArg(n);
        }
        return list;
    }

    /**
     * 3005/3006: id, name, x, y, sprite, variant, then the attributes: own role 2 id, 3 look (the
     * sprite, which the bag's figure 5018 and MapActor read), 4 name, 5 level (the byte the level
     * gates read), 10-13 life/max, mana/max, 14 energy, 15 silver, 17 crystal, 36 guild rank (1
     * leader), 39 1 in a guild, 40 reserve money, 41 1 for a guest's role (its 系统 menu offers
     * 注册帐号), 46 family (1 head, 2 member), 49 idle minutes before the AFK notice; another role 0 id, 1 level, 18 name, 28 label.
     */
    static byte[] unit(int command, Role role)
    {
        DataValue[] attributes = command == 3005
                ? attributes(PLAYER, new int[] {2, 3, 4, 5, 10, 11, 12, 13, 14, 49, 15, 17, 41, 36, 39, 40, 46}, new Object[] {new Integer(role.id), new Integer(role.sprite),
                        role.name, new Integer(role.level), new Integer(100), new Integer(100), new Integer(50), new Integer(50), new Integer(100), new Integer(30),
                        new Integer(role.silver), new Integer(role.crystal), new Integer(role.owner.startsWith("guest:") ? 1 : 0), new Integer(role.guildRank),
                        new Integer(role.guild == null ? 0 : 1), new Integer(role.reserve), new Integer(familyMode(role))})
                : attributes(OTHER, new int[] {0, 1, 18, 28}, new Object[] {new Integer(role.id), new Integer(role.level), role.name, role.name});
        DataValue[] values = new DataValue[6 + attributes.length];
        values[0] = new IntArg(role.id);
        values[1] = new StringArg(role.name);
        values[2] = new ShortValue(role.x);
        values[3] = new ShortValue(role.y);
        values[4] = new IntArg(role.sprite);
        values[5] = new IntArg(0);
        System.arraycopy(attributes, 0, values, 6, attributes.length);
        return packet(command, values, null);
    }

    /** The item requests of a role in the world; money and items change here and are sent back (3030, 3031). */
    static void trade(Messenger p, Role role, Vector replies)
    {
        int command = intAt(p, 0), sub = intAt(p, 1);
        if (command == 1009 && sub == 61)
            role.tab = intAt(p, 2);
        if (command == 1009 && (sub == 40 || sub == 61 || sub == 80))
        {
            // The forge's materials are the bag's items.
            replies.addElement(sub == 40 ? items(2, role.storage) : sub == 61 ? items(1, page(role)) : items(4, role.bag));
            return;
        }
        if (command == 7 || command == 1508 && sub == 5)
        {
            Vector goods = new Vector();
            Ware[] list = command == 7 ? SHOP : CRYSTAL_SHOP;
            for (int i = 0; i < list.length; i++)
                goods.addElement(list[i]);
            replies.addElement(items(3, goods));
            return;
        }
        if (command == 1 || command == 1508)
        {
            Ware ware = find(command == 1 ? SHOP : CRYSTAL_SHOP, command == 1 ? intAt(p, 2) : intAt(p, 3));
            int amount = command == 1 ? intAt(p, 3) : intAt(p, 4);
            if (ware == null || amount <= 0)
                return;
            int cost = (command == 1 ? ware.price : ware.crystal) * amount;
            if (cost > (command == 1 ? role.silver : role.crystal))
            {
                replies.addElement(message(2005, command == 1 ? "银两不足" : "仙晶不足", "SYSTEM"));
                return;
            }
            if (command == 1)
                role.silver -= cost;
            else
                role.crystal -= cost;
            Ware mine = find(role.bag, ware.template);
            if (mine == null)
                role.bag.addElement(mine = new Ware(nextItem++, ware.template, ware.name, 0, ware.kind, ware.price == 0 ? ware.crystal : ware.price, 0));
            mine.count += amount * ware.count;
        }
        else if (command == 2 || command == 1033)
        {
            Ware mine = find(role.bag, command == 2 ? intAt(p, 2) : intAt(p, 4));
            if (mine != null)
                role.silver += mine.price * move(role.bag, null, mine, command == 2 ? intAt(p, 3) : mine.count) / 2;
        }
        else if (command == 3 || command == 1009 && sub == 3)
            move(role.bag, null, find(role.bag, intAt(p, command == 3 ? 1 : 2)), command == 3 ? intAt(p, 2) : Integer.MAX_VALUE);
        else if (command == 1009 && (sub == 10 || sub == 11))
            move(sub == 10 ? role.bag : role.storage, sub == 10 ? role.storage : role.bag, find(sub == 10 ? role.bag : role.storage, intAt(p, 2)),
                    intAt(p, 3));
        else if (command == 10 || command == 11)
        {
            // More than the bag (存钱) or the storage (取钱) holds is refused.
            if (intAt(p, 2) > (command == 10 ? role.silver : role.stored))
            {
                replies.addElement(message(2005, command == 10 ? "银两不足" : "仓库银两不足", "SYSTEM"));
                return;
            }
            int amount = intAt(p, 2);
            role.silver += command == 10 ? -amount : amount;
            role.stored += command == 10 ? amount : -amount;
            replies.addElement(message(2005, "仓库银两：" + role.stored, "SYSTEM"));
        }
        else if (command == 1009 && (sub == 81 || sub == 71 || sub == 145))
        {
            // Forging and inlaying use up the chosen item; an inlaid one fills the slot (1-3) sent.
            Ware ware = find(role.bag, intAt(p, 3));
            if (move(role.bag, null, ware, 1) == 0)
                return;
            replies.addElement(message(2005, sub == 81 ? "锻造成功" : "镶嵌成功", "SYSTEM"));
            if (sub != 81)
            {
                role.inlays[(intAt(p, 4) + 2) % 3] = ware.name;
                replies.addElement(inlays(role));
            }
            else
                replies.addElement(items(4, role.bag));   // the forge's list follows the bag
        }
        else if (command == 1009 && (sub == 155 || sub == 73))
        {
            // 摘除: the slot (155) is emptied, then the page's rows asked again (73).
            if (sub == 155)
                role.inlays[(intAt(p, 3) + 2) % 3] = "";
            else
                replies.addElement(inlays(role));
            return;
        }
        else
            return;
        bag(role, replies);
    }

    /**
     * 3018 on the inlay page's list 17003: each feather slot of the role's pet as two rows, its name
     * and what it holds (extra 1 when filled), both with the pet's id (value), which the requests send.
     */
    static byte[] inlays(Role role)
    {
        Pet pet = role.pets == null || role.pets.size() == 0 ? null : (Pet) role.pets.elementAt(0);
        DataValue[] values = new DataValue[2 + 10 * role.inlays.length];
        values[0] = new IntArg(17003);
        values[1] = new StringArg(pet == null ? "" : pet.name);
        for (int i = 0; i < 2 * role.inlays.length; i++)
        {
            String held = role.inlays[i / 2];
            DataValue[] row = {new StringArg(i % 2 == 0 ? "羽毛" + (i / 2 + 1) : held.length() > 0 ? held : "空"), new IntArg(0),
                    new IntArg(pet == null ? role.id : pet.id), new IntArg(i % 2 == 1 && held.length() > 0 ? 1 : 0), new IntArg(0)};
            System.arraycopy(row, 0, values, 2 + 5 * i, 5);
        }
        return packet(3018, values, null);
    }

    /** The role's money, bag, bag page, storage and map keys as they are now. */
    static void bag(Role role, Vector replies)
    {
        replies.addElement(packet(3031, new DataValue[] {new ByteArg(15), new IntArg(role.silver)}, null));
        replies.addElement(packet(3031, new DataValue[] {new ByteArg(17), new ShortValue((short) role.crystal)}, null));
        replies.addElement(items(0, role.bag));
        replies.addElement(items(1, page(role)));
        replies.addElement(items(2, role.storage));
        replies.addElement(keys(role));   // the counts on the map's keys
    }

    /**
     * A trade between two roles: a yes opens screen 20 on both; what each puts in goes to both as a
     * private line (the trade chat 20016), the silver that goes with an agreement to the other's
     * field 20022 (3080); when both agreed the items and the silver change hands and 3070 closes
     * both screens, as a cancel closes the other's.
     */
    void tradeWith(Messenger p, Role role, OutputStream out, Vector replies) throws IOException
    {
        int sub = intAt(p, 1);
        Role other = sub == 2 || sub == 3 ? inWorld(intAt(p, 2)) : role.trader;
        if (sub == 31)
            replies.addElement(message(2005, (role.noTrade = !role.noTrade) ? "已关闭交易" : "已打开交易", "SYSTEM"));
        else if (sub == 1 && inWorld(intAt(p, 2)) != null && inWorld(intAt(p, 2)).noTrade)
            replies.addElement(message(2005, "对方已关闭交易", "SYSTEM"));
        else if (sub == 1 && intAt(p, 3) == 3 && inWorld(intAt(p, 2)) != null)
            rent(inWorld(intAt(p, 2)), role, replies);
        else if (sub == 1 && intAt(p, 3) == 4 && inWorld(intAt(p, 2)) != null)
            giveBack(role, inWorld(intAt(p, 2)), replies);
        else if (sub == 1)
            request(intAt(p, 2), 3, "请求交易", intAt(p, 3), role);
        if (other == null)
            return;
        if (sub == 6 && intAt(p, 3) > role.silver)
        {
            replies.addElement(message(2005, "银两不足", "SYSTEM"));
            return;
        }
        // The silver that goes with the agreement shows in the other's field 20022 (3080).
        if (sub == 6)
            deliver(socketOf(other), packet(3080, new DataValue[] {new IntArg(role.offerSilver = Math.max(intAt(p, 3), 0))}, null));
        if (sub == 3)
            deliver(socketOf(other), message(2005, role.name + "拒绝了交易", "SYSTEM"));
        else if (sub == 2 && !left(other, role, replies))
        {
            role.trader = other;
            other.trader = role;
            role.offer.removeAllElements();
            other.offer.removeAllElements();
            role.agreed = other.agreed = false;
            replies.addElement(page(20));
            deliver(socketOf(other), page(20));
        }
        else if (sub == 5 && find(role.bag, intAt(p, 2)) != null)
        {
            Ware ware = find(role.bag, intAt(p, 2));
            role.offer.addElement(new Ware(ware.id, ware.template, ware.name, Math.min(intAt(p, 3), ware.count), 0, 0, 0));
            byte[] line = message(2001, "放入" + ware.name + " x" + Math.min(intAt(p, 3), ware.count), role.name);
            replies.addElement(line);
            deliver(socketOf(other), line);
            deliver(socketOf(other), items(5, role.offer));
        }
        else if (sub == 6 && !other.agreed)
        {
            role.agreed = true;
            byte[] line = message(2001, "确认交易", role.name);
            replies.addElement(line);
            deliver(socketOf(other), line);
        }
        else if (sub == 4 || sub == 6)
        {
            Vector theirs = new Vector();
            for (int i = 0; sub == 6 && i < role.offer.size(); i++)
                move(role.bag, other.bag, find(role.bag, ((Ware) role.offer.elementAt(i)).id), ((Ware) role.offer.elementAt(i)).count);
            for (int i = 0; sub == 6 && i < other.offer.size(); i++)
                move(other.bag, role.bag, find(other.bag, ((Ware) other.offer.elementAt(i)).id), ((Ware) other.offer.elementAt(i)).count);
            int silver = sub == 6 ? role.offerSilver - Math.min(other.offerSilver, other.silver) : 0;
            role.silver -= silver;
            other.silver += silver;
            role.trader = other.trader = null;
            String text = sub == 6 ? "交易成功" : role.name + "取消了交易";
            replies.addElement(packet(3070, new DataValue[0], null));
            replies.addElement(message(2005, text, "SYSTEM"));
            bag(role, replies);
            theirs.addElement(packet(3070, new DataValue[0], null));
            theirs.addElement(message(2005, text, "SYSTEM"));
            bag(other, theirs);
            send(socketOf(other), theirs);
        }
    }

    /** 宠物租借: the asker pays the owner's first pet with a 金疮药 or a 兽皮 of its bag (3077 opens list 64 on them). */
    void rent(Role owner, Role role, Vector replies)
    {
        if (owner.pets.size() == 0)
            replies.addElement(message(2005, "对方没有宠物", "SYSTEM"));
        else
            replies.addElement(terms(owner.id, 100140, 100301, ((Pet) owner.pets.elementAt(0)).id));
    }

    /** 宠物归还: a pet the one rented from the other goes back to its owner. */
    void giveBack(Role role, Role other, Vector replies) throws IOException
    {
        for (int i = 0; i < role.pets.size() + other.pets.size(); i++)
        {
            Pet pet = (Pet) (i < role.pets.size() ? role.pets.elementAt(i) : other.pets.elementAt(i - role.pets.size()));
            Role renter = i < role.pets.size() ? role : other;
            if (pet.lender == role || pet.lender == other)
            {
                renter.pets.removeElement(pet);
                pet.lender.pets.addElement(pet);
                Vector theirs = new Vector();
                (renter == role ? replies : theirs).addElement(packet(3034, new DataValue[] {new IntArg(pet.id)}, null));
                (renter == role ? theirs : replies).addElement(pet(pet.lender, pet));
                replies.addElement(message(2005, pet.name + "已归还", "SYSTEM"));
                theirs.addElement(message(2005, pet.name + "已归还", "SYSTEM"));
                pet.lender = null;
                send(socketOf(other), theirs);
                return;
            }
        }
        replies.addElement(message(2005, "没有租借的宠物", "SYSTEM"));
    }

    static byte[] terms(int other, int firstTemplate, int secondTemplate, int pet)
    {
        return packet(3077, new DataValue[] {new IntArg(0), new IntArg(other), new IntArg(firstTemplate), new IntArg(secondTemplate), new IntArg(pet),
                new IntArg(1), new IntArg(0), new IntArg(0), new IntArg(0)}, null);
    }

    /**
     * 1403: (17, owner, item, template, pet, ..) the asker's pay, put to the owner as 3050 kind 46 (its terms 3077 carry the
     * item); (18, item, asker, 0, pet, ..) the owner's yes: the item goes to the owner, the pet to the asker.
     */
    void rentPet(Messenger p, Role role, Vector replies) throws IOException
    {
        Role other = inWorld(intAt(p, intAt(p, 1) == 17 ? 2 : 3));
        Pet pet = other == null ? null : find(intAt(p, 1) == 17 ? other : role, intAt(p, 5));
        Ware ware = pet == null ? null : find((intAt(p, 1) == 17 ? role : other).bag, intAt(p, intAt(p, 1) == 17 ? 3 : 2));
        if (ware == null)
            replies.addElement(message(2005, "租借失败", "SYSTEM"));
        else if (intAt(p, 1) == 17)
        {
            to(other.id, terms(ware.id, 0, 0, pet.id));
            request(other.id, 46, "用" + ware.name + "租借你的" + pet.name + "一天", 0, role);
            replies.addElement(message(2005, "已发出租借请求", "SYSTEM"));
        }
        else if (!left(other, role, replies))
        {
            move(other.bag, role.bag, ware, 1);
            pet.lender = role;
            role.pets.removeElement(pet);
            other.pets.addElement(pet);
            replies.addElement(packet(3034, new DataValue[] {new IntArg(pet.id)}, null));
            replies.addElement(message(2005, other.name + "租借了" + pet.name, "SYSTEM"));
            bag(role, replies);
            Vector theirs = new Vector();
            theirs.addElement(pet(other, pet));
            theirs.addElement(message(2005, "租借成功：" + pet.name, "SYSTEM"));
            bag(other, theirs);
            send(socketOf(other), theirs);
        }
    }

    /**
     * Guild and war pages: 179 the guilds (a row founds one or opens its members, to apply), 52 the own
     * guild's rows (they open page 53 through 3073, 92 through 3071, 57), 194 without wars, 193 the city.
     */
    static String[] guildEntry(int key, Role role)
    {
        String rows = "";
        for (int i = 0; i < guilds.size(); i++)
        {
            Guild guild = (Guild) guilds.elementAt(i);
            if (key == 179 && role != null && guild != role.guild)
                rows += "_" + guild.name + "帮(" + guild.members.size() + "人)@" + guild.id;
        }
        Guild own = role == null ? null : role.guild;
        if (key == 179)
            return new String[] {"179", "帮派", own == null ? "创建帮派" + rows : rows.length() == 0 ? "暂无其他帮派" : rows.substring(1)};
        if (key == 194)
            return new String[] {"194", "战事查看", "暂无战事"}; // with wars 194000 opens 帮战列表 (guildPage)
        if (key == 193)
            return new String[] {"193", "城市信息", "城市列表_城市战争"};
        if (key == 52 && own != null)
            return new String[] {"52", own.name + "帮", "资金：" + own.funds + "_税率：" + own.tax + "‰_捐献资金_设置税率_帮派设置_帮派成员_帮派列表"};
        return null;
    }

    /** Whether any war was declared (战事查看 lists them on page 92 of kind 3, else page 194 reads 暂无战事). */
    static boolean wars()
    {
        for (int i = 0; i < guilds.size(); i++)
            if (listsWar((Guild) guilds.elementAt(i)))
                return true;
        return false;
    }

    /** A war is listed once, under the guild listed first. */
    static boolean listsWar(Guild guild)
    {
        return guild.enemy != null && (guild.enemy.enemy != guild || guilds.indexOf(guild) < guilds.indexOf(guild.enemy));
    }

    /** 3072: rows of page 92, one page: the members (for a leader also the players to invite; for a role without a guild those of the guild it picked), the guilds or the wars. */
    void guildRows(int kind, Role role, Vector replies)
    {
        Vector values = new Vector();
        values.addElement(new ByteArg(1));
        Guild shown = role.guild != null ? role.guild : role.looking;
        for (int i = 0; kind == 0 && shown != null && i < shown.members.size(); i++)
        {
            Role member = (Role) shown.members.elementAt(i);
            values.addElement(new IntArg(member.id));
            values.addElement(new StringArg(member.name + (member.guildRank == 1 ? " 帮主" : " 帮众")));
        }
        for (Enumeration e = world.elements(); kind == 0 && role.guildRank == 1 && e.hasMoreElements();)
        {
            Role other = (Role) e.nextElement();
            if (other.guild == null)
            {
                values.addElement(new IntArg(other.id));
                values.addElement(new StringArg("邀请 " + other.name));
            }
        }
        for (int i = 0; kind != 0 && i < guilds.size(); i++)
        {
            Guild guild = (Guild) guilds.elementAt(i);
            if (kind == 2 || listsWar(guild))
            {
                values.addElement(new IntArg(guild.id));
                values.addElement(new StringArg(kind == 2 ? guild.name + "帮 " + guild.members.size() + "人" : guild.name + "帮 对 " + guild.enemy.name + "帮"));
            }
        }
        DataValue[] array = new DataValue[values.size()];
        values.copyInto(array);
        replies.addElement(packet(3072, array, null));
    }

    /** A role joins a guild (or leaves it: null): its attributes 36 and 39 change. */
    void join(Role role, Guild guild, int rank)
    {
        if (role.guild != null)
            role.guild.members.removeElement(role);
        role.guild = guild;
        role.guildRank = guild == null ? 0 : rank;
        if (guild != null)
            guild.members.addElement(role);
        Vector changed = new Vector();
        changed.addElement(packet(3031, new DataValue[] {new ByteArg(36), new ByteArg(role.guildRank)}, null));
        changed.addElement(packet(3031, new DataValue[] {new ByteArg(39), new ByteArg(guild == null ? 0 : 1)}, null));
        changed.addElement(message(2005, guild == null ? "你已离开帮派" : "你已加入" + guild.name + "帮", "SYSTEM"));
        try
        {
            send(socketOf(role), changed);
        }
        catch (IOException e)
        {
        }
    }

    /** Rows and actions of the guild and war pages (1608); false when the request is another page's. */
    boolean guildPage(Messenger p, Role role, Vector replies) throws IOException
    {
        int id = intAt(p, 2), value = intAt(p, 4);
        String text = textAt(p, 8);
        Guild own = role.guild;
        if (intAt(p, 1) != 2)
            return false;
        if (id == 179004 && own == null && text.equals("创建帮派"))
        {
            Guild guild = new Guild();
            guild.id = next();
            guild.name = role.name;
            guilds.addElement(guild);
            join(role, guild, 1);
            rows(guildEntry(179, role), 1, role, replies);
        }
        else if (id == 179004 && own == null && guildOf(value) != null)
        {
            // A guild picked: its members on page 92 (the client's kind 1 for a role without a guild: 申请加入 / 查看).
            role.looking = guildOf(value);
            replies.addElement(packet(3071, new DataValue[] {new ByteArg(1)}, null));
        }
        else if ((id == 52004 && p.items.size() > 4 || id == 52097) && own != null) // a row (its page turn has two values)
        {
            if (id == 52097 || text.equals("捐献资金") || text.equals("设置税率"))
                replies.addElement(packet(3073, new DataValue[] {new ByteArg(text.equals("设置税率") ? 5 : 3), new IntArg(1000)}, null));
            else if (text.equals("帮派成员") || text.equals("帮派列表"))
                replies.addElement(packet(3071, new DataValue[] {new ByteArg(text.equals("帮派成员") ? 0 : 2)}, null));
            else if (text.equals("帮派设置"))
            {
                // Page 57 (3078): its one row, the level a role needs to apply, is typed in and saved by 1107(44).
                replies.addElement(page(57));
                replies.addElement(packet(3078, new DataValue[] {new ByteArg(1), new StringArg("帮派设置"), new ByteArg(-1),
                        new StringArg("入帮等级"), new StringArg(String.valueOf(own.joinLevel))}, null));
            }
        }
        else if (id == 173002 && own != null && role.guildRank == 1 && inWorld(intAt(p, 4)) != null && inWorld(intAt(p, 4)).guild == null)
        {
            request(intAt(p, 4), 25, "邀请你加入" + own.name + "帮", 0, role);
            replies.addElement(message(2005, "已发出邀请", "SYSTEM"));
        }
        else if (id == 173002)
            lookAt(intAt(p, 4), role, replies);
        else if (id == 181001 && own != null) // 帮派公告: the leader edits it on page 53 of kind 1, the members read it on kind 0
            replies.addElement(packet(3073, new DataValue[] {new ByteArg(role.guildRank == 1 ? 1 : 0), new IntArg(0),
                    new StringArg(own.notice.length() > 0 || role.guildRank == 1 ? own.notice : "暂无公告")}, null));
        else if (id == 194000 && wars())
            replies.addElement(packet(3071, new DataValue[] {new ByteArg(3)}, null)); // 帮战列表 (page 92 of kind 3), whose 查看 sends 1175(5)
        else if (id == 193004 && (text.equals("城市列表") || text.equals("城市战争")))
            replies.addElement(packet(3071, new DataValue[] {new ByteArg(text.equals("城市列表") ? 4 : 5)}, null));
        else if (id == 193099 && (own == null || role.guildRank != 1))
            replies.addElement(message(2005, "只有帮主才能宣战", "SYSTEM"));
        else if (id == 193099)
        {
            // The declaration form (134, kind 0) against the first other guild.
            for (int i = 0; i < guilds.size(); i++)
                if (guilds.elementAt(i) != own)
                {
                    replies.addElement(packet(3074, new DataValue[] {new ByteArg(0), new IntArg(((Guild) guilds.elementAt(i)).id),
                            new StringArg(((Guild) guilds.elementAt(i)).name), new StringArg("向" + ((Guild) guilds.elementAt(i)).name
                            + "帮宣战，依次填写：时数(0-24)、金额(万，至少100)、数量、单价、次数、等级、上限")}, null));
                    return true;
                }
            replies.addElement(message(2005, "没有可以宣战的帮派", "SYSTEM"));
        }
        else if (id == 141000 && role.battlefield)
        {
            openPage(141, role, replies);
            replies.addElement(packet(3076, new DataValue[] {new IntArg(WAR_SECONDS - (int) ((System.currentTimeMillis() - role.battlefieldSince) / 1000)),
                    new IntArg(own == null ? -1 : own.id)}, null));
        }
        else
            return false;
        return true;
    }

    /** Guild requests (1107, 1604, 1136, 1175) and the war call's answer (1530). */
    void guild(Messenger p, Role role, Vector replies) throws IOException
    {
        int command = intAt(p, 0), sub = intAt(p, 1);
        Guild own = role.guild;
        Role other = command == 1107 && (sub == 40 || sub == 41) ? findRole(textAt(p, 2)) : command == 1107 && (sub == 30 || sub == 25) ? inWorld(intAt(p, 2)) : null;
        if (command == 1107 && sub == 46 && own != null)
            replies.addElement(packet(3071, new DataValue[] {new ByteArg(0)}, null));
        else if (command == 1604 || command == 1136 || command == 1175 && sub == 4)
            guildRows(command == 1604 ? 0 : command == 1136 ? 2 : 3, role, replies);
        else if (command == 1107 && sub == 10 && own != null && intAt(p, 2) > 0 && intAt(p, 2) <= role.silver)
        {
            role.silver -= intAt(p, 2);
            own.funds += intAt(p, 2);
            replies.addElement(packet(3031, new DataValue[] {new ByteArg(15), new IntArg(role.silver)}, null));
            replies.addElement(message(2005, "捐献成功，帮派资金：" + own.funds, "SYSTEM"));
        }
        else if (command == 1175 && sub == 7 && own != null && role.guildRank == 1)
        {
            own.tax = intAt(p, 2);
            replies.addElement(message(2005, "税率已设为" + own.tax + "‰", "SYSTEM"));
        }
        else if (command == 1107 && sub == 44 && own != null)
        {
            own.joinLevel = role.guildRank == 1 ? intAt(p, 3) : own.joinLevel;
            replies.addElement(message(2005, role.guildRank == 1 ? "帮派设置已保存" : "只有帮主才能修改", "SYSTEM"));
        }
        else if (command == 1107 && sub == 20 && own != null && role.guildRank == 1)
        {
            own.notice = textAt(p, 2);
            replies.addElement(message(2005, "帮派公告已保存", "SYSTEM"));
        }
        else if (command == 1107 && sub == 27)
            apply(role, guildOf(intAt(p, 2)), replies);
        else if (command == 1107 && sub == 20)
            replies.addElement(message(2005, "只有帮主才能修改", "SYSTEM"));
        else if (command == 1175 && sub == 5)
            warInfo(guildOf(intAt(p, 2)), replies);
        else if (other != null && (sub == 40 || sub == 30) && (sub == 40 ? own : other.guild) != null)
            join(sub == 40 ? other : role, sub == 40 ? own : other.guild, 5);
        else if (other != null)
            deliver(socketOf(other), message(2005, role.name + (sub == 41 ? "拒绝了你的申请" : "拒绝了你的邀请"), "SYSTEM"));
        else if (command == 1175 && sub == 0 && own != null)
        {
            // The declaration goes to the other guild's leader (134, kind 2: accept the challenge).
            for (int i = 0; i < guilds.size(); i++)
            {
                Guild guild = (Guild) guilds.elementAt(i);
                if (guild.id == intAt(p, 2) && guild != own)
                {
                    // The terms as the form asked for them (134's fields 134007-134013).
                    own.terms = "时数" + intAt(p, 3) + "，金额" + intAt(p, 4) + "万";
                    for (int k = 0; k < 5; k++)
                        own.terms += "，" + new String[] {"数量", "单价", "次数", "等级", "上限"}[k] + intAt(p, 5 + k);
                    guild.enemy = own;
                    deliver(socketOf((Role) guild.members.elementAt(0)), packet(3074, new DataValue[] {new ByteArg(2), new IntArg(own.id),
                            new StringArg(own.name), new StringArg(own.name + "帮向你帮宣战：" + own.terms)}, null));
                    replies.addElement(message(2005, "宣战书已送达" + guild.name + "帮", "SYSTEM"));
                }
            }
        }
        else if (command == 1175 && sub == 1 && own != null && own.enemy != null)
        {
            // Accepted: the war call (91) goes to every member of both guilds in the world; its race counts
            // from 1, as 1602's keys do (the client reads raceNames[race + 3]; 1082 sends the picker's 0-7).
            own.enemy.enemy = own;
            for (Enumeration e = world.elements(); e.hasMoreElements();)
            {
                Role member = (Role) e.nextElement();
                if (member.guild == own || member.guild == own.enemy)
                    deliver(socketOf(member), packet(3075, new DataValue[] {new ByteArg(1), new IntArg(own.id), new StringArg(member.name),
                            new IntArg(member.race + 1), new IntArg(member.level), new StringArg(member.guild.name)}, null));
            }
        }
        else if (command == 1177)
            cityWar(sub, intAt(p, 2), role, replies);
        else if (command == 1530 && (sub == 3 || sub == 12) && own != null && own.enemy != null)
        {
            // The call answered: the role enters the battlefield (map group 0x40000000).
            role.battlefield = true;
            role.battlefieldSince = System.currentTimeMillis();
            role.x = role.y = MAP_SIZE / 2;
            enterMap(role, replies);
        }
    }

    /** The guild with this id, or the guild of the member with this id (the rows of page 92 carry either). */
    static Guild guildOf(int id)
    {
        for (int i = 0; i < guilds.size(); i++)
        {
            Guild guild = (Guild) guilds.elementAt(i);
            for (int k = 0; k < guild.members.size(); k++)
                if (guild.id == id || ((Role) guild.members.elementAt(k)).id == id)
                    return guild;
        }
        return null;
    }

    /** 申请加入 (1107(27, id)) by a role without a guild: under the guild's 入帮等级 it is told so, else the leader is asked (3050 kind 27, answered by 1107(40 | 41, name)). */
    void apply(Role role, Guild guild, Vector replies)
    {
        if (guild == null || role.guild != null)
            return;
        if (role.level < guild.joinLevel)
            replies.addElement(message(2005, "入帮等级：" + guild.joinLevel, "SYSTEM"));
        else
        {
            request(((Role) guild.members.elementAt(0)).id, 27, "申请加入" + guild.name + "帮", 0, role);
            replies.addElement(message(2005, "已发出申请", "SYSTEM"));
        }
    }

    /** A war picked on 帮战列表 (1175(5, guild), page 92 of kind 3): 帮战信息 (134 of kind 2 with no name, whose OK closes it) tells who declared on whom, the terms, and whether it was accepted. */
    static void warInfo(Guild guild, Vector replies)
    {
        if (guild == null || guild.enemy == null)
            return;
        boolean accepted = guild.enemy.enemy == guild;
        Guild from = !accepted || guild.terms.length() == 0 ? guild.enemy : guild, to = from == guild ? guild.enemy : guild;
        replies.addElement(packet(3074, new DataValue[] {new ByteArg(2), new IntArg(guild.id), new StringArg(""), new StringArg(from.name + "帮向" + to.name
                + "帮宣战：" + from.terms + (accepted ? "。已应战" : "。未应战"))}, null));
    }

    /** 查看 on page 92 (1608(2, 173002, 0, id)): a member's or a guild's rows on page 173. */
    void lookAt(int id, Role role, Vector replies) throws IOException
    {
        String rows = null;
        Role other = inWorld(id);
        if (other != null)
            rows = other.name + "_等级：" + other.level + "_帮派：" + (other.guild == null ? "无" : other.guild.name + "帮")
                    + (other.guild == null ? "" : "_职位：" + (other.guildRank == 1 ? "帮主" : "帮众"));
        for (int i = 0; i < guilds.size(); i++)
        {
            Guild guild = (Guild) guilds.elementAt(i);
            if (guild.id == id)
                rows = guild.name + "帮_帮主：" + ((Role) guild.members.elementAt(0)).name + "_人数：" + guild.members.size() + "_入帮等级：" + guild.joinLevel;
        }
        if (rows == null)
            return;
        replies.addElement(packet(3000, new DataValue[] {new IntArg(173)}, layout(173)));
        rows(new String[] {"173", "查看", rows}, 1, role, replies);
    }

    /**
     * The city war (1177): the cities with their lords (page 92 of kind 4, 1177(1)) and their
     * wars with the guilds signed up (kind 5, 1177(3)), a city's info (134 of kind 3, 1177(2))
     * and its war (kind 4, 1177(4)); 报名 (1177(7)) shows a leader the sign-up on 134 of kind 5,
     * whose OK (1177(8)) signs the guild up.
     */
    void cityWar(int sub, int city, Role role, Vector replies)
    {
        Guild own = role.guild;
        if (sub == 1 || sub == 3)
            cityRows(sub, replies);
        if (city < 1 || city > CITIES.length)
            return;
        String name = CITIES[city - 1], entrants = signedUp(city).toString().replace("[", "").replace("]", "").replace(", ", "、");
        if (sub == 2 || sub == 4)
            replies.addElement(packet(3074, new DataValue[] {new ByteArg(sub == 2 ? 3 : 4), new IntArg(city), new StringArg(name), new StringArg(sub == 2
                    ? name + "，城主：无，城市战：" + (entrants.length() == 0 ? "无人报名" : "已报名 " + entrants) : name + "的城市战，报名帮派：" + (entrants.length() == 0 ? "无" : entrants))}, null));
        else if ((sub == 7 || sub == 8) && (own == null || role.guildRank != 1))
            replies.addElement(message(2005, "只有帮主才能报名", "SYSTEM"));
        else if ((sub == 7 || sub == 8) && own.city == city)
            replies.addElement(message(2005, "你帮已报名" + name + "的城市战", "SYSTEM"));
        else if (sub == 7)
            replies.addElement(packet(3074, new DataValue[] {new ByteArg(5), new IntArg(city), new StringArg(name),
                    new StringArg("报名" + name + "的城市战：" + own.name + "帮，帮主" + role.name + "。确定后报名")}, null));
        else if (sub == 8)
        {
            own.city = city;
            replies.addElement(message(2005, own.name + "帮已报名" + name + "的城市战", "SYSTEM"));
            cityRows(3, replies); // 92's kind 5 counts them
        }
    }

    /** 3072: the rows of page 92 of kind 4 (1177(1): the cities and their lords) or 5 (1177(3): their wars). */
    static void cityRows(int sub, Vector replies)
    {
        Vector values = new Vector();
        values.addElement(new ByteArg(1));
        for (int i = 0; i < CITIES.length; i++)
        {
            values.addElement(new IntArg(i + 1));
            values.addElement(new StringArg(CITIES[i] + (sub == 1 ? " 城主：无" : " 报名" + signedUp(i + 1).size())));
        }
        DataValue[] array = new DataValue[values.size()];
        values.copyInto(array);
        replies.addElement(packet(3072, array, null));
    }

    /** The names of the guilds signed up for the war of a city. */
    static Vector signedUp(int city)
    {
        Vector names = new Vector();
        for (int i = 0; i < guilds.size(); i++)
            if (((Guild) guilds.elementAt(i)).city == city)
                names.addElement(((Guild) guilds.elementAt(i)).name + "帮");
        return names;
    }

    /** The game socket of a role in the world (a stream that goes nowhere when it left). */
    OutputStream socketOf(Role role)
    {
        for (Enumeration e = world.keys(); e.hasMoreElements();)
        {
            OutputStream out = (OutputStream) e.nextElement();
            if (world.get(out) == role)
                return out;
        }
        return new ByteArrayOutputStream();
    }

    /** The item with this id or template (item ids and templates lie in different ranges). */
    static Ware find(Object wares, int id)
    {
        Vector list = new Vector();
        if (wares instanceof Vector)
            list = (Vector) wares;
        else
            for (int i = 0; i < ((Ware[]) wares).length; i++)
                list.addElement(((Ware[]) wares)[i]);
        for (int i = 0; i < list.size(); i++)
            if (((Ware) list.elementAt(i)).id == id || ((Ware) list.elementAt(i)).template == id)
                return (Ware) list.elementAt(i);
        return null;
    }

    /** Moves up to n of the item from one list to the other (null: it is used up); returns how many moved. */
    static int move(Vector from, Vector to, Ware ware, int n)
    {
        if (ware == null || n <= 0)
            return 0;
        n = Math.min(n, ware.count);
        ware.count -= n;
        if (ware.count == 0)
            from.removeElement(ware);
        if (to != null)
        {
            Ware there = find(to, ware.id);
            if (there == null)
                to.addElement(there = new Ware(ware.id, ware.template, ware.name, 0, ware.kind, ware.price, ware.crystal));
            there.count += n;
        }
        return n;
    }

    /** The bag page of the role's tab: tab t holds the items of kind t (kinds above 2 on the first). */
    static Vector page(Role role)
    {
        Vector page = new Vector();
        for (int i = 0; i < role.bag.size(); i++)
        {
            Ware ware = (Ware) role.bag.elementAt(i);
            if ((ware.kind > 2 ? 0 : ware.kind) == role.tab)
                page.addElement(ware);
        }
        return page;
    }

    /**
     * 3033: id, sprite, then 0 id, 1 sprite, 2 owner, 3 name, 4 level, 7 state, 13 no look overlays; 3162 the mount, with
     * after its sprite the pet linked to it (the role's first pet while it is ridden, else 0).
     */
    static byte[] pet(Role role, Pet pet)
    {
        DataValue[] attributes = attributes("IIISHBIBIIHIII", new int[] {0, 1, 2, 3, 4, 7}, new Object[] {new Integer(pet.id), new Integer(pet.sprite),
                new Integer(role.id), pet.name, new Integer(1), new Integer(pet.state)});
        int at = pet == role.mount ? 3 : 2;
        DataValue[] values = new DataValue[at + attributes.length];
        values[0] = new IntArg(pet.id);
        values[1] = new IntArg(pet.sprite);
        if (at == 3)
            values[2] = new IntArg(pet.state == 1 && role.pets.size() > 0 ? ((Pet) role.pets.elementAt(0)).id : 0);
        System.arraycopy(attributes, 0, values, at, attributes.length);
        return packet(at == 3 ? 3162 : 3033, values, null);
    }

    /** A new pet (a capture, the aptitude search's) joins the role's pets. */
    static Pet adopt(Role role, int sprite, String name)
    {
        Pet pet = new Pet(role.id * 100 + 3 + role.pets.size(), sprite, name);
        role.pets.addElement(pet);
        return pet;
    }

    /** The role's pet or mount with this id, or null. */
    static Pet find(Role role, int id)
    {
        for (int i = 0; role.pets != null && i < role.pets.size(); i++)
            if (((Pet) role.pets.elementAt(i)).id == id)
                return (Pet) role.pets.elementAt(i);
        return role.mount != null && role.mount.id == id ? role.mount : null;
    }

    /**
     * 3161: the role's status values (0 sprite, 1 name, 2 level, 3-7 attributes, 8 free points,
     * 9-12 life, mana, attack, defence, 15-19 the other attribute set, 21 kind of page 332), then
     * the texts of the four tabs.
     */
    static byte[] status(Role role)
    {
        DataValue[] values = attributes("ISIHHHHHHHHHHHHHHHHHHB", new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, new Object[] {
                new Integer(role.sprite), role.name, new Integer(role.level), new Integer(role.stats[0]), new Integer(role.stats[1]),
                new Integer(role.stats[2]), new Integer(role.stats[3]), new Integer(role.stats[4]), new Integer(role.points),
                new Integer(100), new Integer(50), new Integer(2 * role.stats[0]), new Integer(2 * role.stats[1])});
        DataValue[] packet = new DataValue[values.length + 4];
        System.arraycopy(values, 0, packet, 0, values.length);
        packet[values.length] = new StringArg("名称：" + role.name + " 等级：" + role.level + " 可分配点数：" + role.points);
        packet[values.length + 1] = new StringArg("生命：100 法力：50");
        packet[values.length + 2] = new StringArg("攻击：" + 2 * role.stats[0] + " 防御：" + 2 * role.stats[1]);
        packet[values.length + 3] = new StringArg("门派：无门派");
        return packet(3161, packet, null);
    }

    /** 3030: list, then per item id, template, name, count, kind, flags (0x80: a stack, sold whole; 1: medicine, on the battle's item page), price, crystal price, bundle size, source. */
    static byte[] items(int list, Vector wares)
    {
        DataValue[] values = new DataValue[1 + 10 * wares.size()];
        values[0] = new ByteArg(list);
        for (int i = 0; i < wares.size(); i++)
        {
            Ware ware = (Ware) wares.elementAt(i);
            DataValue[] row = {new IntArg(ware.id), new IntArg(ware.template), new StringArg(ware.name), new ShortValue((short) ware.count),
                    new ByteArg(ware.kind), new ShortValue((short) (ware.kind == 0 ? 0x81 : 0x80)), new IntArg(ware.price), new IntArg(ware.crystal), new ShortValue((short) 1),
                    new ByteArg(0)};
            System.arraycopy(row, 0, values, 1 + 10 * i, 10);
        }
        return packet(3030, values, null);
    }

    /** The role's skill (3015: 火球术, 10 MP, one enemy), sent on entering (its keys are set on the map, 按键设置) and with each battle. */
    static final byte[] SKILLS = packet(3015, new DataValue[] {new ByteArg(0), new ByteArg(1), new ByteArg(13), new StringArg("火球术"), new IntArg(1001),
            new IntArg(1), new IntArg(0), new IntArg(0), new IntArg(0), new IntArg(102), new IntArg(1), new IntArg(21), new IntArg(0), new IntArg(0),
            new IntArg(0), new IntArg(0)}, null);

    /** 3081: the battle's key set, per key 0-9 its code (100: nothing), the key and the name of the command or skill on it. */
    static byte[] fightKeys(Role role)
    {
        if (role.fightKeys == null)
        {
            role.fightKeys = new DataValue[30];
            for (int i = 0; i < 10; i++)
                System.arraycopy(new DataValue[] {new IntArg(100), new IntArg(i), new StringArg("")}, 0, role.fightKeys, 3 * i, 3);
        }
        return packet(3081, role.fightKeys, null);
    }

    /** 按键设置: (4) empties the map's keys, (9) the battle's; (8, byte key, int code, String name) puts a command or skill on a battle key. */
    static void setKeys(Role role, Messenger p, Vector replies)
    {
        if (intAt(p, 1) == 4)
        {
            role.keys = new Ware[9];
            replies.addElement(keys(role));
            return;
        }
        fightKeys(role);
        if (intAt(p, 1) == 9)
            role.fightKeys = null;
        else if (intAt(p, 1) == 8 && intAt(p, 2) >= 0 && intAt(p, 2) < 10)
            System.arraycopy(new DataValue[] {new IntArg(intAt(p, 3)), new IntArg(intAt(p, 2)), new StringArg(textAt(p, 4))}, 0, role.fightKeys, 3 * intAt(p, 2), 3);
        replies.addElement(fightKeys(role));
    }

    /** 3079: the map's key set, per key 1-9 the template on it, the bag's item of that kind, its name and how many the bag holds. */
    static byte[] keys(Role role)
    {
        DataValue[] values = new DataValue[36];
        for (int i = 0; i < 9; i++)
        {
            Ware key = role.keys[i], ware = key == null ? null : find(role.bag, key.template);
            values[4 * i] = new IntArg(key == null ? 0 : key.template);
            values[4 * i + 1] = new IntArg(ware == null ? 0 : ware.id);
            values[4 * i + 2] = new StringArg(key == null ? "" : key.name);
            values[4 * i + 3] = new IntArg(ware == null ? 0 : ware.count);
        }
        return packet(3079, values, null);
    }

    /** 3008: an NPC to talk to (id, type, x, y, then 0 id, 1/2 home, 3 sprite, 4 kind 2 = talk, 6 name, 13 range). */
    static byte[] npc(int id, int x, int y, int kind, String name)
    {
        DataValue[] attributes = attributes(OBJECT, new int[] {0, 1, 2, 3, 4, 6, 13}, new Object[] {new Integer(id), new Integer(x), new Integer(y),
                new Integer(300100), new Integer(kind), name, new Integer(2)});
        DataValue[] values = new DataValue[4 + attributes.length];
        values[0] = new IntArg(id);
        values[1] = new IntArg(300100);
        values[2] = new ByteArg(x);
        values[3] = new ByteArg(y);
        System.arraycopy(attributes, 0, values, 4, attributes.length);
        return packet(3008, values, null);
    }

    /**
     * Server rows of the main menu (3024, WorldCanvas.mergeMenuItems): 0 rows added to the main
     * list (none here), 1 main rows kept local (none), then "submenu@row@.." rows added to that
     * submenu, whose handlers are in WorldCanvas.handleMenuItem.
     */
    static final String[] MENU_ROWS = {"0", "1", "系统@流量查询@按键设置@版本更新", "竞技@演武场", "宠物@宠物技能", "商店@拍卖", "地图@原地挂机"};

    /** 3024: byte n, then the n rows of MENU_ROWS (no submenus of server rows). */
    static byte[] menuRows()
    {
        DataValue[] values = new DataValue[1 + MENU_ROWS.length];
        values[0] = new ByteArg(MENU_ROWS.length);
        for (int i = 0; i < MENU_ROWS.length; i++)
            values[1 + i] = new StringArg(MENU_ROWS[i]);
        return packet(3024, values, null);
    }

    /**
     * Own role, map name, tile prototypes and map chunks, then map ready (the order Network.readPacket expects),
     * then the roles on the map; they are sent the role, and those on other maps see it leave.
     */
    void enterMap(Role role, Vector replies)
    {
        // The map closes every screen, a battle's too (TileMap.reset): the role's part in its battle ends.
        if (role.battle != null && find(role.battle, role.id) != null)
            find(role.battle, role.id).hp = 0;
        role.battle = null;
        replies.addElement(unit(3005, role));
        // The tip shown over the loading bar names the map.
        String name = role.battlefield ? "战场" : "测试地图" + role.map;
        replies.addElement(packet(3003, new DataValue[] {new IntArg(role.battlefield ? 0x40000001 : 1), new IntArg(role.map),
                new StringArg(name), new StringArg("正在进入" + name)}, null));
        replies.addElement(packet(3001, new DataValue[] {new ByteArg(3), new ByteArg(1)}, tilePrototypes()));
        replies.addElement(packet(3001, new DataValue[] {new ByteArg(4), new ByteArg(1)}, map(MAP_SIZE, MAP_SIZE)));
        // A portal to the other test map, four tiles up the screen from the map's middle.
        replies.addElement(packet(3016, new DataValue[] {new ByteArg(role.map == 1 ? 2 : 1), new ShortValue((short) 6), new ShortValue((short) 6)}, null));
        // A role's first entry: a notice and the story scroll (3023), before the map is ready.
        if (!role.entered)
            replies.addElement(packet(3023, new DataValue[] {new StringArg("欢迎来到测试服务器。"), new StringArg("很久以前，"),
                    new StringArg("天地初开，"), new StringArg("你的故事从这里开始。")}, null));
        role.entered = true;
        replies.addElement(packet(3004, new DataValue[0], null));
        // The client focuses (and names) one object within its range (2) at a time, the last sent first: the guide beside
        // the role, the shopkeeper out of its range till the role takes two steps towards it.
        replies.addElement(npc(910000 + role.map, role.x - 3, role.y, 1, "商人"));
        replies.addElement(npc(900000 + role.map, role.x + 1, role.y, 2, "向导"));
        // A wandering monster (kind 200), five tiles away: within its range of 2 it is picked, which sends 6 and meets it in battle.
        replies.addElement(npc(920000 + role.map, role.x + 5, role.y, 200, "野狼"));
        replies.addElement(items(0, role.bag));
        if (role.pets == null)
        {
            (role.pets = new Vector()).addElement(new Pet(role.id * 100 + 1, 100100, "小狐狸"));
            role.mount = new Pet(role.id * 100 + 2, 100200, "踏云马");
        }
        for (int i = 0; i < role.pets.size(); i++)
            replies.addElement(pet(role, (Pet) role.pets.elementAt(i)));
        if (role.mount != null)
            replies.addElement(pet(role, role.mount));
        for (Enumeration e = world.keys(); e.hasMoreElements();)
        {
            OutputStream out = (OutputStream) e.nextElement();
            Role other = (Role) world.get(out);
            if (other != role && sameMap(other, role))
                replies.addElement(unit(3006, other));
            if (other != role)
                deliver(out, sameMap(other, role) ? unit(3006, role) : packet(3007, new DataValue[] {new IntArg(role.id)}, null));
        }
    }

    /** Tile prototypes (Sprite.resetTiles): one frame, no pages: still, flat, 1x1, no images (blank art). */
    static byte[] tilePrototypes()
    {
        return new byte[] {0, 1, 0, 0, 0, 2, 1, 1, 0};
    }

    /**
     * Map block of TileMap.loadMapData: one tile type (prototype 0), 5 header bytes (width, height,
     * tile width 32, tile height 16 at 1..4), the tiles (all type 0), then the collision bitset (the
     * border blocked) and the flag bitset.
     */
    static byte[] map(int width, int height)
    {
        int cells = width * height, bits = (cells + 7) / 8;
        byte[] map = new byte[3 + 5 + cells + 2 * bits];
        map[0] = 1;
        map[4] = (byte) width;
        map[5] = (byte) height;
        map[6] = 32;
        map[7] = 16;
        int collision = 8 + cells;
        for (int i = 0; i < cells; i++)
            if (i % width == 0 || i % width == width - 1 || i < width || i >= cells - width)
                map[collision + (i >> 3)] |= 1 << (i & 7);
        return map;
    }

    /**
     * World map layers for WorldMap (3001 targets 5 and 6): 64 columns by 20 rows of 10 px
     * cells, all base cell 1; overlay cell 8 marks its places, here one each 8 columns on row 10.
     */
    static void worldMap(Vector replies)
    {
        byte[] base = new byte[64 * 20], overlay = new byte[64 * 20];
        for (int i = 0; i < base.length; i++)
            base[i] = 1;
        for (int x = 4; x < 64; x += 8)
            overlay[10 * 64 + x] = 8;
        replies.addElement(packet(3001, new DataValue[] {new ByteArg(5), new ByteArg(1)}, base));
        replies.addElement(packet(3001, new DataValue[] {new ByteArg(6), new ByteArg(1)}, overlay));
    }

    /** 3040: the name of the world map's place at (x, y), and what can be done there. */
    static byte[] place(int x, int y)
    {
        return packet(3040, new DataValue[] {new ShortValue((short) x), new ShortValue((short) y), new StringArg("测试地图" + placeMap(x) + "@寻路或传送前往")}, null);
    }

    /** The test map of the world map's place in column x (its places stand 8 columns apart, the first on map 1). */
    static int placeMap(int x)
    {
        return 1 + x / 8;
    }

    /** The options of an NPC's dialog; the pages of 仓库, 镶嵌, 锻造 and 合成 are pushed as the server opens them. */
    static final String[] OPTIONS = {"", "打听消息", "仓库", "镶嵌", "锻造", "合成", "宠物融合", "资质搜索", "队伍称谓", "月下老人", "离开"};
    static final int[] OPTION_PAGES = {0, 0, 4, 17, 19, 13, 105, 138, 119, 145, 0};

    /**
     * 2405: the text (kind 1), an NPC's options (kind 2, the speaker byte is the option id that
     * 2032 sends back), then the dialog screen (kind 100); npc, page, preset, speaker, kind, text.
     */
    static void dialog(int npc, String text, Vector replies)
    {
        replies.addElement(packet(2405, new DataValue[] {new IntArg(npc), new ByteArg(0), new ShortValue((short) 0), new ByteArg(0),
                new ByteArg(1), new StringArg(text)}, null));
        for (int i = 1; npc != 0 && i < OPTIONS.length; i++)
            replies.addElement(packet(2405, new DataValue[] {new IntArg(npc), new ByteArg(0), new ShortValue((short) 0), new ByteArg(i),
                    new ByteArg(2), new StringArg(OPTIONS[i])}, null));
        replies.addElement(packet(2405, new DataValue[] {new IntArg(npc), new ByteArg(0), new ShortValue((short) 0), new ByteArg(0),
                new ByteArg(100), new StringArg("")}, null));
    }

    /**
     * Pages of the server's menus: key, title, rows ("_" between; "text@key" opens page key). Each
     * gets the generic layout; a page that has no entry and no .ui of its own gets it with one row.
     * Tracked pages (closing them is reported with 1608(2, key*1000+99)) start with "+"; 358 has a
     * form, and page 215's rows are behind the password gate.
     */
    static final String[] PAGES = {"190|任务|除魔任务_护送任务_答题活动_守护神兽_门派任务_帮派任务", "261|副本信息|新手副本_精英副本_团队副本",
            "243|安全锁|输入二级密码后提交，即可加锁", "170|个人设置|交友设置_赠送设置_交易开关",
            "256|玩法推荐|每日活动_限时活动_推荐地图", "333|通天塔|挑战本层_查看排名_领取奖励",
            "331|通宝神符|兑换神符_神符说明", "235|充值查询|充值记录@215_充值说明", "215|密码验证|查看充值记录", "386|评价客服|满意_一般_不满意",
            "358|问题反馈|填写问题后提交", "+288|一键征友|开始征友_征友说明", "284|人物礼包|新手礼包_等级礼包_在线礼包", "360|魔魂|魔魂说明",
            "361|猎魔|开始猎魔_猎魔说明", "322|VIP特权|特权说明_领取特权",
            "45|传送列表|测试地图1_测试地图2", "352|宠物详情|资质：普通_成长：1.0_技能：无", "187|技能|普通攻击_重击_治疗术_火球术_冰箭术_雷击_护盾",
            "223|人物法宝|法宝说明", "365|武魂|武魂说明", "159|悬赏任务|击败山贼_寻找失物_护送商队", "152|帮派比赛|比赛规则_历史战绩",
            "113|比赛配对|暂无配对", "245|决斗战绩|暂无战绩", "100|统御|统御说明", "123|评分|评分：普通"};

    /** The entry of page key in PAGES; the mail page 301 lists the role's mail (a row's value: the item), 245 the role's fights. */
    static String[] pageEntry(int key, Role role)
    {
        if (key == 245 && role != null && role.duels.length() > 0)
            return new String[] {"245", "决斗战绩", role.duels.substring(1)};
        if (guildEntry(key, role) != null)
            return guildEntry(key, role);
        if (key == 301)
        {
            String rows = "";
            for (int i = 0; role != null && i < role.mail.size(); i++)
            {
                Ware ware = (Ware) role.mail.elementAt(i);
                rows += (i > 0 ? "_" : "") + ware.name + " x" + ware.count + "@" + ware.id;
            }
            return new String[] {"301", "邮件", rows.length() == 0 ? "没有邮件" : rows};
        }
        for (int i = 0; i < PAGES.length; i++)
            if (PAGES[i].startsWith(key + "|") || PAGES[i].startsWith("+" + key + "|"))
                return PAGES[i].split("\\|");
        return null;
    }

    /** A page: its layout (3000), its rows and its counter. */
    static void openPage(int key, Role role, Vector replies) throws IOException
    {
        String[] entry = pageEntry(key, role);
        byte[] layout = entry == null ? page(key) : null;
        if (layout != null)
        {
            replies.addElement(layout);
            // Its own layout: the client fills it; a page counter of two pages (K7/K8 ask for the other).
            replies.addElement(packet(3017, new DataValue[] {new IntArg(key), new StringArg("1/2")}, null));
            return;
        }
        replies.addElement(packet(3000, new DataValue[] {new IntArg(entry != null && entry[0].startsWith("+") ? key * 1000 + 99 : key)}, layout(key)));
        rows(entry == null ? new String[] {"" + key, "", "说明"} : entry, 1, role, replies);
        if (key == 358 || key == 243)
            replies.addElement(packet(3019, new DataValue[] {new IntArg(key * 1000 + 21), new IntArg(key * 1000 + 20)}, null));
    }

    /** 3018: five rows of the page's list (subCode 20: the row is sent back; "text@value", an @ in a text such as a mail is its own), then 3017 its counter. */
    static void rows(String[] entry, int page, Role role, Vector replies)
    {
        if (entry == null)
            return;
        int key = Integer.parseInt(entry[0].replace("+", ""));
        String[] all = entry[2].split("_");
        int pages = (all.length + 4) / 5;
        page = Math.max(1, Math.min(page, pages));
        if (role != null)
            role.pages.put(new Integer(key), new Integer(page));
        Vector values = new Vector();
        values.addElement(new IntArg(key == 45 ? 45003 : key == 159 ? 159004 : key * 1000 + 4));
        values.addElement(new StringArg(entry[1]));
        for (int i = (page - 1) * 5; i < all.length && i < page * 5; i++)
        {
            String[] row = all[i].split("@(?=\\d+$)");
            DataValue[] cell = {new StringArg(row[0]), new IntArg(20), new IntArg(row.length > 1 ? Integer.parseInt(row[1]) : 0), new IntArg(i),
                    new IntArg(key == 215 ? 1 : 0)};
            for (int k = 0; k < cell.length; k++)
                values.addElement(cell[k]);
        }
        DataValue[] array = new DataValue[values.size()];
        values.copyInto(array);
        replies.addElement(packet(3018, array, null));
        // 187 turns its pages itself (no counter: the shared paging would ask again).
        if (key != 187)
            replies.addElement(packet(3017, new DataValue[] {new IntArg(key), new StringArg(page + "/" + pages)}, null));
    }

    static int shown(Role role, int key)
    {
        Integer page = role == null ? null : (Integer) role.pages.get(new Integer(key));
        return page == null ? 1 : page.intValue();
    }

    /**
     * The mail (提取物品 237000 opens page 301): a row (301004) takes its item into the bag, K1
     * (301096) the items of the page shown, 全部提取 (301097) all of them, 全部删除 (301098) deletes them.
     */
    static void mail(int id, int item, Role role, Vector replies) throws IOException
    {
        if (id == 237000)
        {
            openPage(301, role, replies);
            return;
        }
        int taken = 0;
        for (int i = role.mail.size() - 1; i >= 0; i--)
        {
            Ware ware = (Ware) role.mail.elementAt(i);
            if (id == 301004 ? ware.id == item : id != 301096 || i / 5 + 1 == shown(role, 301))
            {
                taken++;
                move(role.mail, id == 301098 ? null : role.bag, ware, ware.count);
            }
        }
        replies.addElement(message(2005, taken == 0 ? "没有邮件" : id == 301098 ? "已删除" + taken + "封邮件" : "已提取" + taken + "件物品", "SYSTEM"));
        replies.addElement(items(0, role.bag));
        replies.addElement(items(1, page(role)));
        rows(pageEntry(301, role), shown(role, 301), role, replies);
    }

    /**
     * The generic page layout (a server page, tag -26858, as mkres.py writes layouts): the list
     * key*1000+4 (five rows of 20 px) in focus; on page 358 a text field (20) and its send label
     * (21) below it, on 187 the hidden label 187003. Title and soft keys come with the rows (3018).
     */
    public static byte[] layout(int key) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        boolean form = key == 358 || key == 243;
        int count = form ? 3 : key == 187 ? 2 : 1;
        out.writeInt(900000000 + key * 1000);
        out.writeByte(0);
        header(out, -1, -1, 0, 0, 176, 208, -26858, 0x0C);
        out.write(new byte[] {4, 0, 0, (byte) count});
        out.writeInt(key * 1000 + 4);
        out.writeByte(12);
        header(out, -1, form ? 20 : -1, 8, 28, 0, 0, 0, 0x0C);
        out.write(new byte[] {1, 0, (byte) 160, 5, 20, 20, 20, 20, 20, 0});
        if (form)
        {
            out.writeInt(key * 1000 + 20);
            out.writeByte(7);
            header(out, 4, 21, 8, 134, 160, 18, 0, 0x0C);
            out.writeByte(30);
            out.writeUTF("");
            out.writeByte(0);
            out.writeInt(key * 1000 + 21);
            out.writeByte(2);
            header(out, 20, -1, 68, 156, 40, 18, 0, 0x0C);
            out.writeUTF("提交");
            out.write(new byte[] {0, 0, 0, 0, 0, 0, 0});
        }
        if (key == 187)
        {
            // The label whose code 187's # and * send (GameScreen.handleInput), not shown.
            out.writeInt(key * 1000 + 3);
            out.writeByte(2);
            header(out, -1, -1, 8, 134, 160, 18, 0, 0);
            out.writeUTF("");
            out.write(new byte[] {0, 0, 0, 0, 0, 0, 0});
        }
        return bytes.toByteArray();
    }

    /** A widget's header: links left, right (unused), up, down, place, size, colour, extra, tag, flags (0x08 visible, 0x04 clickable). */
    static void header(DataOutputStream out, int up, int down, int x, int y, int w, int h, int tag, int flags) throws IOException
    {
        out.write(new byte[] {-1, -1, (byte) up, (byte) down});
        out.writeShort(x);
        out.writeShort(y);
        out.writeShort(w);
        out.writeShort(h);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(tag);
        out.writeByte(flags);
    }

    /** 3000: the page key and its .ui layout (class path, else src/main/resources); null when there is none. */
    static byte[] page(int key) throws IOException
    {
        InputStream in = GameServer.class.getResourceAsStream("/" + key + ".ui");
        if (in == null)
        {
            java.io.File file = new java.io.File("src/main/resources/" + key + ".ui");
            if (!file.isFile())
                return null;
            in = new java.io.FileInputStream(file);
        }
        ByteArrayOutputStream layout = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;)
            layout.write(buffer, 0, n);
        in.close();
        return packet(3000, new DataValue[] {new IntArg(key)}, layout.toByteArray());
    }

    /** Chat: the channel's code as the client reads it (ChatPanel.CODES; "*" + digit + text; 2026 for plain world text) to everyone, channel 1 to the target and sender, 4 to the team. */
    void chat(String text, String target, Role from)
    {
        int code = 2026;
        if (text.length() >= 2 && text.charAt(0) == '*' && text.charAt(1) >= '0' && text.charAt(1) < '0' + ChatPanel.CODES.length)
        {
            code = ChatPanel.CODES[text.charAt(1) - '0'];
            text = text.substring(2);
        }
        byte[] packet = message(code, text, from.name);
        for (Enumeration e = world.keys(); e.hasMoreElements();)
        {
            OutputStream out = (OutputStream) e.nextElement();
            Role role = (Role) world.get(out);
            if (code == 2004 ? from.team != null && from.team.contains(role) : code != 2001 || role == from || role.name.equals(target))
                deliver(out, packet);
        }
    }

    synchronized int next()
    {
        return nextId++;
    }

    static void close(Socket socket)
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
        }
    }

    static String readLine(InputStream in) throws IOException
    {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                line.append((char) c);
        return line.toString();
    }
}
