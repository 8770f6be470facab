/*
 * Carries game traffic to a server as HTTP POST requests through a WAP gateway on its own thread,
 * and passes each reply body to the owner as a DataInputStream. Callers enqueue length-prefixed
 * packets into a queue shared by all instances. Once start has set flag 0x2, the run loop packs
 * queued packets into a request with an 11-byte header (length, session id, sequence, packet
 * count), or sends a header-only poll when flag 0x1 is set and nothing is queued. sendRequest
 * posts the request, takes the session id and sequence from the reply and hands on the body. pause
 * and shutdown end the loop, so start must be called again before anything more is sent.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpChannel extends NetworkBase
{
    /**
     * Static, so the Initializer runs once per process, on the first run of any channel, not once
     * per instance.
     */
    private static boolean firstRun = true;

    public static byte statusByte;

    private short packetLength;

    private int cursor;

    /**
     * Static: every instance drains the same queue, and clearQueue on one empties it for all.
     */
    private static Vector pendingPackets = new Vector();

    private HttpConnection connection = null;

    private InputStream inputStream = null;

    private OutputStream outputStream = null;

    /**
     * Stays non-null only when sendRequest throws, because the exception skips the reset after it;
     * the next pass then sends the same bytes again instead of building a new batch.
     */
    private byte[] pendingRequest;



    public HttpChannel()
    {
        url = "http://" + GameConstants.wapGateway;



        // Flag 0x4 starts set, so isIdle is true before anything has been sent.
        flags = 0x4;
    }



    public final void start()
    {
        // With pending cleared, sendRequest reads the next reply body instead of skipping it.
        GameManager.getInstance().pending = false;

        flags |= 0x02;

        // Flag 0x8 is cleared only when a new thread is made; shutdown sets it and nulls the
        // thread, so the next start begins a fresh run loop, and a loop whose thread is no longer
        // this one ends.
        if (thread == null)
        {
            MainCanvas.keyFlags |= 0x04;
            flags &= 0xFFFFFFF7;
            thread = new Thread(this);
            thread.start();
        }
    }



    // Antepone 2 bytes con la longitud total del paket
    public final void enqueue(byte[] b)
    {
        byte packet[] = new byte[2 + b.length];
        System.arraycopy(b, 0, packet, 2, b.length);
        // The length counts the two prefix bytes as well: a 10-byte message becomes a 12-byte
        // packet that starts with 12.
        Utils.writeShort(packet, 0, (short)packet.length);

        pendingPackets.addElement(packet);
    }



    public final boolean isIdle()
    {
        // Flag 0x4 is cleared when a batch is built and set again once its bytes are written, so
        // idle means nothing is queued and the last request has gone out.
        if (pendingPackets.size() == 0 && (flags & 0x4) != 0)
            return true;
        else
            return false;
    }



    public final void run()
    {
        if (firstRun)
        {
            firstRun = false;

            new Initializer().init(false);
        }

        // Runs until shutdown sets flag 0x8 or a later start has made another thread; requests are
        // only sent while flag 0x2 is set, which start sets and pause clears.
        while ((flags & 0x8) == 0 && thread == Thread.currentThread())
            try
            {
                if ((flags & 0x2) != 0)
                {
                    owner.markRequest();

                    if (pendingRequest != null)
                    {
                        sendRequest(pendingRequest);
                    }
                    else
                    {
                        flags &= 0xFFFFFFFB;

                        if (pendingPackets.size() > 0)
                        {
                            int offset = 0;
                            // The buffer is at least 1000 bytes and one byte larger than the head
                            // packet, so the head always fits. Example: with 600, 300 and 200
                            // bytes queued, 600 and then 900 pass, 1100 reaches 1000 and stops the
                            // loop, so two packets (900 bytes) go and the 200-byte one waits.
                            byte batch[] = new byte[Math.max(1000, ((byte[])pendingPackets.elementAt(0)).length + 1)];
                            int count;
                            // Packets are taken in queue order and the loop stops at the first one
                            // that would bring the batch to 1000 bytes or more (a first packet that
                            // size goes alone); that one and the rest stay queued for the next
                            // pass, and count ends as the number actually copied.
                            for (count = 0; pendingPackets.size() > 0; count++)
                            {
                                byte packet[] = (byte[])pendingPackets.elementAt(0);

                                if (offset + packet.length >= batch.length)
                                    break;

                                System.arraycopy(packet, 0, batch, offset, packet.length);
                                offset += packet.length;
                                pendingPackets.removeElementAt(0);
                            }

                            if (offset > 0)
                            {
                                pendingRequest = new byte[11 + offset];
                                cursor = 0;

                                // The length field leaves out its own two bytes: 4 for the session
                                // id, 4 for the sequence, 1 for the count, plus offset. A 900-byte
                                // batch gives 909 in a 911-byte request.
                                writeShort(9 + offset, pendingRequest);
                                writeInt(sessionId, pendingRequest);
                                writeInt(sequence, pendingRequest);
                                writeByte(count, pendingRequest);

                                System.arraycopy(batch, 0, pendingRequest, 11, offset);

                                sendRequest(pendingRequest);
                            }
                        }
                        else if ((flags & 0x1) != 0)
                        {
                            // With flag 0x1 set and an empty queue, a bare 11-byte header still
                            // goes out on each pass, with length 0 and 0xfe in the count byte.
                            pendingRequest = new byte[11];
                            cursor = 0;

                            writeShort(0, pendingRequest);
                            writeInt(sessionId, pendingRequest);
                            writeInt(sequence, pendingRequest);
                            writeByte(0xfe, pendingRequest); // peticion sin paketes

                            sendRequest(pendingRequest);
                        }
                    }

                    pendingRequest = null;
                }

                // Waiting on this monitor spaces passes about 100 ms apart and releases the lock
                // that shutdown and clearQueue take.
                synchronized (this)
                {
                    wait(100L);
                }

                Thread.yield();
            }
            catch (Exception exception)
            {
                // Any failure, including a thrown send, is only printed; the loop keeps running
                // until it is stopped.
                exception.printStackTrace();
            }
    }



    private void sendRequest(byte[] payload)
        throws Exception
    {
        long startTime;

        do
        {
            // What a failed attempt left open is closed before the next one.
            closeStreams();
            // The fields are nulled even if a close failed, so each attempt opens a new
            // connection.
            connection = null;
            inputStream = null;
            outputStream = null;
            startTime = 0L;

            flags &= 0xFFFFFFEF;
            flags &= 0xFFFFFFDF;
            flags &= 0xFFFFFFBF;
            // Mode 3 is Connector.READ_WRITE and true asks for timeout exceptions; the request
            // goes to the gateway URL, and X-Online-Host names the host the request is meant for.
            connection = (HttpConnection)Connector.open(url, 3, true);

            connection.setRequestProperty("X-Online-Host", host);
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Length", String.valueOf(payload.length));

            outputStream = connection.openOutputStream();
            outputStream.write(payload);

            // Set as soon as the body is written, before the reply is read.
            flags |= 0x4;

            startTime = Utils.startTime;

            int responseCode = connection.getResponseCode();

            // A response code of 0 sets flag 0x40, which makes the do-while repeat the whole
            // request.
            if (responseCode == 0)
                flags |= 0x40;
            else
            //Si el response code es igual a 200 hay que colocarse con el contenido
            if (responseCode == 200 && connection != null)
            {
                if ((MainCanvas.keyFlags & 4) != 0)
                    MainCanvas.keyFlags &= -5;

                String contentType;
                if ((contentType = connection.getHeaderField("Content-Type")) != null && (
                contentType.startsWith("text/vnd.wap.wml")
                || contentType.startsWith("application/vnd.wap.wmlc")))
                {
                    // A WML reply is not game data; flag 0x40 sends the request again.
                    flags |= 0x40;
                }
                else
                if (GameManager.getInstance().pending && isIdle())
                {
                    // If a reset is pending and nothing is queued, the reply is dropped: the loop
                    // stops, session id and sequence go back to 0 and the game manager resets. If
                    // a reset is pending but packets remain, the reply is neither read nor acted
                    // on.
                    pause();
                    sessionId = sequence = 0;
                    clearQueue();
                    GameManager.getInstance().reset();
                }
                else
                if (!GameManager.getInstance().pending)
                {
                    inputStream = connection.openInputStream();

                    // Longitud del paket
                    cursor = 0;
                    byte lengthBytes[] = new byte[2];
                    readFully(inputStream, lengthBytes);
                    // The reply header mirrors the request: a 2-byte length that does not count
                    // itself, then a 4-byte session id and a 4-byte sequence. Each is read into
                    // its own array with cursor set back to 0.
                    short length = Utils.readShort(lengthBytes, cursor);
                    cursor += 2;
                    packetLength = length;

                    // sessionId
                    cursor = 0;
                    byte sessionBytes[] = new byte[4];
                    readFully(inputStream, sessionBytes);
                    int id;
                    // A session id is taken only while none is held, and a zero in the reply
                    // changes nothing; the sequence is replaced by any non-zero value.
                    if ((id = readInt(sessionBytes)) != 0 && sessionId == 0)
                        sessionId = id;

                    // sequence
                    cursor = 0;
                    byte sequenceBytes[] = new byte[4];
                    readFully(inputStream, sequenceBytes);
                    int seq;
                    if ((seq = readInt(sequenceBytes)) != 0)
                        sequence = seq;

                    startTime = Utils.startTime;

                    // Resto del paket sin sessionId ni sequence
                    if (packetLength < 4 + 4)
                        throw new IOException("Invalid packet length");

                    // The body is the header length minus the 8 bytes of id and sequence: a length
                    // of 20 gives a 12-byte body. packetLength is a short, so a length above 32767
                    // reads as negative and fails the check above.
                    byte body[] = new byte[packetLength - 4 - 4];
                    readFully(inputStream, body);

                    if (owner != null)
                    {
                        // Unless flag 0x1 keeps the channel polling, one reply stops the loop, so
                        // start must be called before the next send.
                        if ((flags & 0x1) == 0)
                            pause();

                        MainCanvas.bytesReceived += body.length;

                        owner.queueStream(toDataInput(body));
                    }

                    // A reply that leaves both session id and sequence at 0 stops the channel and
                    // drops whatever is still queued.
                    if (sessionId == 0 && sequence == 0)
                    {
                        pause();
                        clearQueue();
                    }
                }
            }
            else
            {
                // Any other status sets flag 0x10, clears the network wait and shows a notice;
                // flag 0x40 is not set, so the request is not repeated.
                flags |= 0x10;
                MainCanvas.setNetworkWait(false, false);
                GameManager.showNotice("\u7F51\u7EDC\u8FDE\u63A5\u8D85\u65F6\uff01\uff01", true);
            }

            //Cerrando las comunicaciones de red
            closeStreams();

        } while ((flags & 0x40) != 0 || (flags & 0x20) != 0 && Utils.startTime - startTime > 20000L);
    }



    /**
     * Closes reader, writer and connection in that order and nulls each one; an IOException is
     * swallowed, so callers see no failure.
     */
    private void closeStreams()
    {
        try
        {
            if (inputStream != null)
            {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null)
            {
                outputStream.close();
                outputStream = null;
            }

            if (connection != null)
            {
                connection.close();
                connection = null;
            }
        }
        catch (IOException ex)
        {
            ;
        }
    }



    public static DataInputStream toDataInput(byte[] data)
    {
        return new DataInputStream(new ByteArrayInputStream(data));
    }



    /**
     * Reads at cursor and moves it forward by 4; each field has its own 4-byte array, so callers
     * set cursor to 0 first.
     */
    private int readInt(byte[] buffer)
    {
        int i = Utils.readInt(buffer, cursor);
        cursor += 4;
        return i;
    }



    /**
     * Clearing flag 0x2 and shutting down ends the run loop; queued packets stay queued until
     * start is called.
     */
    public final void pause()
    {
        flags &= 0xFFFFFFFD;
        shutdown();
    }



    public final void clearQueue()
    {
        synchronized (this)
        {
            pendingPackets.removeAllElements();
        }
    }



    /**
     * May run on a thread other than the loop's; the loop checks flag 0x8 and its thread on each
     * pass and ends when either no longer lets it run.
     */
    public final synchronized void shutdown()
    {
        flags |= 0x8;
        closeStreams();
        thread = null;
    }



    /**
     * The write helpers share cursor: each writes at cursor and moves it past the value, so cursor
     * is set to 0 before a header is built, and the order of the calls is the order on the wire.
     */
    private void writeInt(int value, byte[] buffer)
    {
        Utils.writeInt(buffer, cursor, value);
        cursor += 4;
    }



    private void writeShort(int value, byte[] buffer)
    {
        Utils.writeShort(buffer, cursor, (short)value);
        cursor += 2;
    }



    private void writeByte(int value, byte[] buffer)
    {
        buffer[cursor++] = (byte)value;
    }



    /**
     * Reads a string stored as an unsigned 2-byte length followed by that many UTF-8 bytes; a zero
     * length or a read error gives "".
     */
    public static String readString(DataInputStream stream)
    {
        try
        {
            byte data[];

            if ((data = readBytes(stream)) == null)
            {
                return "";
            }

            return new String(data, "UTF-8");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return "";
    }



    /**
     * A length of 0 returns null rather than an empty array, and any IOException also gives null
     * after it is printed.
     */
    private static byte[] readBytes(DataInputStream stream)
    {
        try
        {
            int length;

            if ((length = stream.readUnsignedShort()) <= 0)
                return null;

            byte data[];

            data = new byte[length];

            stream.readFully(data, 0, data.length);

            return data;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * read may return fewer bytes than asked for, so the loop keeps reading until the array is
     * full; end of stream before that throws.
     */
    public static void readFully(InputStream in, byte[] b) throws IOException {
		int offset = 0;
		while (offset < b.length) {
			int read = in.read(b, offset, b.length - offset);
			if (read == -1) {
				throw new IOException("Input stream closed");
			}
			offset += read;
		}
	}

}
