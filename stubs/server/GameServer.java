package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game server (not the real one): a plain Java SE program, outside the MIDlet
 * build, that lets the client's network code run on this machine. Run: java server.GameServer
 * [port] (default 8080, the port in connect_b.o). It listens on 127.0.0.1 and takes on one port
 * both the client's HTTP channel (POST batches, also through the CMWAP gateway setting) and its
 * game socket (length-prefixed frames). Packets use the client's encoding (unnamed.Animation,
 * table in unnamed.Network): the command as a short value, then values, each a type byte and a
 * big-endian payload. It keeps accounts and roles in memory and answers login, server list, role
 * list, role creation, entering the world (own role, a blank map, ready, the roles already
 * there), portals, positions (shown to the other sockets) and world chat; other requests are
 * read and left unanswered.
 */
public final class GameServer
{
    static final byte BYTE = 1, SHORT = 2, INT = 3, LONG = 4, STRING = 5, BOOL = 6;

    /** One account: its roles, each {id, sprite, level, sex, line, name, race}. */
    static final class Account
    {
        final List<Object[]> roles = new ArrayList<Object[]>();
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<Integer, String> sessions = new HashMap<Integer, String>();
    private final Map<Integer, Object[]> tickets = new HashMap<Integer, Object[]>();
    private final List<OutputStream> sockets = new ArrayList<OutputStream>();
    /** Role in the world on each game socket. */
    private final Map<OutputStream, Object[]> present = new HashMap<OutputStream, Object[]>();
    private int nextId = 1;

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new GameServer().serve(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
    }

    public void serve(ServerSocket server) throws IOException
    {
        while (true)
        {
            final Socket s = server.accept();
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        handle(s);
                    }
                    catch (IOException e)
                    {
                    }
                    finally
                    {
                        try
                        {
                            s.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }
            }).start();
        }
    }

    void handle(Socket s) throws IOException
    {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        byte[] start = new byte[2];
        in.readFully(start);
        if (start[0] == 'P' && start[1] == 'O')
            handleHttp(in, out);
        else
            handleSocket(in, out, ((start[0] & 0xff) << 8) | (start[1] & 0xff));
    }

    /** One POST: [len][session][sequence][count][packets], answered the same way. */
    void handleHttp(DataInputStream in, OutputStream out) throws IOException
    {
        int length = 0;
        String line;
        while ((line = readLine(in)).length() > 0)
            if (line.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(line.substring(15).trim());
        byte[] body = new byte[length];
        in.readFully(body);
        DataInputStream req = new DataInputStream(new java.io.ByteArrayInputStream(body));
        req.readUnsignedShort();
        int session = req.readInt();
        int sequence = req.readInt();
        int count = req.readUnsignedByte();
        if (session == 0)
            session = next();
        List<byte[]> replies = new ArrayList<byte[]>();
        for (int i = 0; count != 0xfe && i < count; i++)
        {
            byte[] packet = new byte[req.readUnsignedShort() - 2];
            req.readFully(packet);
            answer(decode(packet), session, replies);
        }
        byte[] batch = batch(replies);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(reply);
        d.writeShort(8 + batch.length);
        d.writeInt(session);
        d.writeInt(sequence + 1);
        d.write(batch);
        byte[] data = reply.toByteArray();
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + data.length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(data);
        out.flush();
    }

    /** Game socket: frames [len incl. itself][packet] in, [len][count][len][packet]... out. */
    void handleSocket(DataInputStream in, OutputStream out, int firstLength) throws IOException
    {
        synchronized (sockets)
        {
            sockets.add(out);
        }
        try
        {
            int length = firstLength;
            while (true)
            {
                byte[] packet = new byte[length - 2];
                in.readFully(packet);
                List<byte[]> replies = new ArrayList<byte[]>();
                List<Object> values = decode(packet);
                if (((Number) values.get(0)).intValue() == 1000)
                    enter(out, values, replies);
                else
                    answer(values, 0, replies);
                if (((Number) values.get(0)).intValue() == 1005)
                    moved(out, values);
                if (!replies.isEmpty())
                    sendFrame(out, batch(replies));
                length = in.readUnsignedShort();
            }
        }
        finally
        {
            Object[] role;
            synchronized (sockets)
            {
                sockets.remove(out);
                role = present.remove(out);
            }
            if (role != null)
                others(out, encode(3007, role[0]));
        }
    }

    /** Socket hello 1000 (ticket): the role enters the world: own role, map, ready, others. */
    void enter(OutputStream out, List<Object> p, List<byte[]> replies) throws IOException
    {
        Object[] role = tickets.remove(((Number) p.get(1)).intValue());
        if (role == null)
            return;
        replies.add(encode(3005, role[0], role[5], (short) 8, (short) 8, role[1], 0));
        replies.add(encode(3003, 1, 1, "\u65b0\u624b\u6751"));
        replies.add(concat(encode(3001, (byte) 4, (byte) 1), blankMap(16, 16)));
        replies.add(encode(3004));
        synchronized (sockets)
        {
            for (Object[] other : present.values())
                replies.add(encode(3006, other[0], other[5], (short) 8, (short) 8, other[1], 0));
            present.put(out, role);
        }
        others(out, encode(3006, role[0], role[5], (short) 8, (short) 8, role[1], 0));
    }

    /** Position 1005 (id, code, 0, x, y, map): the others see the role at its new place. */
    void moved(OutputStream out, List<Object> p) throws IOException
    {
        Object[] role;
        synchronized (sockets)
        {
            role = present.get(out);
        }
        if (role != null)
            others(out, encode(3006, role[0], role[5], p.get(4), p.get(5), role[1], 0));
    }

    void others(OutputStream from, byte[] packet) throws IOException
    {
        byte[] frame = batch(java.util.Collections.singletonList(packet));
        synchronized (sockets)
        {
            for (OutputStream o : sockets)
                if (o != from)
                    sendFrame(o, frame);
        }
    }

    /** Answers one packet; session is 0 on the socket. */
    void answer(List<Object> p, int session, List<byte[]> replies) throws IOException
    {
        int command = ((Number) p.get(0)).intValue();
        String account = sessions.get(session);
        switch (command)
        {
            case 1055: // login: 1 account (acc, pwd, access point), 2 guest (id), 0 register
            {
                int kind = ((Number) p.get(1)).intValue();
                String name = (String) p.get(2);
                if (kind == 0)
                {
                    boolean known = accounts.containsKey(name);
                    if (!known)
                        accounts.put(name, new Account());
                    replies.add(message(2101, known ? "\u6ce8\u518c\u5931\u8d25" : "ACCOK", "SYSTEM"));
                    break;
                }
                if (!accounts.containsKey(name))
                    accounts.put(name, new Account());
                sessions.put(session, name);
                replies.add(encode(3020, (byte) 1, 1, "\u672c\u673a", (byte) 0, (byte) 1));
                break;
            }
            case 1702: // enter server: (byte 0, int server, byte line)
            case 1617: // (3, role) after a new role
                if (account != null)
                    replies.add(roleList(accounts.get(account)));
                break;
            case 1082: // new role: name, four look bytes
                if (account != null)
                {
                    Object[] role = {next(), 0, 1, p.get(2), (short) 0, p.get(1), p.get(3)};
                    accounts.get(account).roles.add(role);
                    replies.add(message(2101, "NEW_ROLE", "SYSTEM"));
                }
                break;
            case 1081: // (role) enter the world, (role, 1) delete, (role, 2) leave
            {
                if (account == null)
                    break;
                int id = ((Number) p.get(1)).intValue();
                int sub = p.size() > 2 ? ((Number) p.get(2)).intValue() : 0;
                List<Object[]> roles = accounts.get(account).roles;
                for (int i = 0; i < roles.size(); i++)
                    if (((Integer) roles.get(i)[0]).intValue() == id)
                    {
                        if (sub == 1)
                            roles.remove(i);
                        else if (sub == 0)
                        {
                            int ticket = next();
                            tickets.put(ticket, roles.get(i));
                            replies.add(encode(3022, ticket));
                        }
                        break;
                    }
                if (sub == 1)
                    replies.add(roleList(accounts.get(account)));
                break;
            }
            case 130: // portal: (id, x, y, 0, level): the map of that level
                replies.add(encode(3003, 1, ((Number) p.get(5)).intValue(), "\u65b0\u624b\u6751"));
                replies.add(concat(encode(3001, (byte) 4, (byte) 1), blankMap(16, 16)));
                replies.add(encode(3004));
                break;
            case 2026: // world chat: text, target, sender
            {
                byte[] chat = batch(java.util.Collections.singletonList(message(2026, (String) p.get(1), (String) p.get(3))));
                synchronized (sockets)
                {
                    for (OutputStream o : sockets)
                        sendFrame(o, chat);
                }
                break;
            }
            default:
                break;
        }
    }

    byte[] roleList(Account a) throws IOException
    {
        List<Object> values = new ArrayList<Object>();
        values.add((byte) a.roles.size());
        for (Object[] role : a.roles)
            for (Object v : role)
                values.add(v);
        return encode(3021, values.toArray());
    }

    /** Message packet (GameManager.handleServerMessage): id, text, sender, detail, type2, opcode. */
    static byte[] message(int code, String text, String sender) throws IOException
    {
        return encode(code, 0, text, sender, "", 0, 0);
    }

    /** Map block of TileMap.loadMapData: one tile type, size and tile size, tiles, two bitsets. */
    static byte[] blankMap(int w, int h)
    {
        int bits = (w * h + 7) / 8;
        byte[] map = new byte[1 + 2 + 5 + w * h + 2 * bits];
        map[0] = 1;
        map[4] = (byte) w;
        map[5] = (byte) h;
        map[6] = 32;
        map[7] = 16;
        return map;
    }

    synchronized int next()
    {
        return nextId++;
    }

    static void sendFrame(OutputStream out, byte[] body) throws IOException
    {
        synchronized (out)
        {
            DataOutputStream d = new DataOutputStream(out);
            d.writeShort(body.length + 2);
            d.write(body);
            d.flush();
        }
    }

    /** GameManager.queueStream's form: a count byte, then each packet after its length. */
    static byte[] batch(List<byte[]> packets) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(packets.size());
        for (byte[] p : packets)
        {
            d.writeShort(p.length + 2);
            d.write(p);
        }
        return b.toByteArray();
    }

    static byte[] concat(byte[] a, byte[] b)
    {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public static byte[] encode(int command, Object... values) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(SHORT);
        d.writeShort(command);
        for (Object v : values)
        {
            if (v instanceof Byte)
            {
                d.writeByte(BYTE);
                d.writeByte((Byte) v);
            }
            else if (v instanceof Short)
            {
                d.writeByte(SHORT);
                d.writeShort((Short) v);
            }
            else if (v instanceof Integer)
            {
                d.writeByte(INT);
                d.writeInt((Integer) v);
            }
            else if (v instanceof Long)
            {
                d.writeByte(LONG);
                d.writeLong((Long) v);
            }
            else if (v instanceof Boolean)
            {
                d.writeByte(BOOL);
                d.writeByte(((Boolean) v).booleanValue() ? 1 : 0);
            }
            else
            {
                byte[] text = String.valueOf(v).getBytes("UTF-8");
                d.writeByte(STRING);
                d.writeShort(text.length);
                d.write(text);
            }
        }
        return b.toByteArray();
    }

    /** Values of a packet in order (command first), until the packet ends. */
    public static List<Object> decode(byte[] packet) throws IOException
    {
        DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(packet));
        List<Object> values = new ArrayList<Object>();
        while (d.available() > 0)
        {
            int type = d.readByte();
            switch (type)
            {
                case BYTE: values.add(d.readByte()); break;
                case SHORT: values.add(d.readShort()); break;
                case INT: values.add(d.readInt()); break;
                case LONG: values.add(d.readLong()); break;
                case BOOL: values.add(d.readByte() != 0); break;
                case STRING:
                {
                    byte[] text = new byte[d.readUnsignedShort()];
                    d.readFully(text);
                    values.add(new String(text, "UTF-8"));
                    break;
                }
                default:
                    throw new IOException("Unknown value type: " + type);
            }
        }
        return values;
    }

    static String readLine(InputStream in) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                sb.append((char) c);
        return sb.toString();
    }
}
