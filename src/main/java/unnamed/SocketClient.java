/*
 * Socket transport for frames that start with a 2-byte length, which counts the header itself.
 * run() opens the connection at url, writes loginPacket and starts a SocketSender thread. It then
 * reads frames in a loop and hands each body to owner as a DataInputStream, for as long as the
 * closed flag stays false. enqueue frames outgoing data into sendQueue and notifies it, and
 * sendFrame writes one frame. closeSocket sets closed, wakes the queue and closes the streams and
 * socket; static accessors expose the flags, streams and queue to other classes in the package.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient extends NetworkBase {
   private static int bufferOffset = 0;
   private int packetLength = 0;
   private long bytesSent = 0L;
   private final Vector sendQueue = new Vector();
   private SocketConnection socket = null;
   private OutputStream output = null;
   private InputStream input = null;
   /**
    * run() reads frames only while closed is false, and start() sets it to true. stopped is false
    * only while the receive loop is running.
    */
   private boolean closed = true;
   private boolean stopped = true;
   private boolean connected = true;
   private byte[] packetBuffer;
   Runnable runnable = null;

   public SocketClient() {
      runnable = this;
   }

   public final void start() {
      this.closed = true;
      SocketReader reader = new SocketReader(this);
      new Thread(reader).start();
   }

   public final void clearQueue() {
      synchronized(this) {
         this.sendQueue.removeAllElements();
      }
   }

   public final synchronized void disconnect() {
      this.closeSocket();
   }

   public final void shutdown() {
      this.closeSocket();
      // Back at the login the next packets go through the account (HTTP) channel again.
      Network.client = this.owner.primaryChannel;
   }

   /**
    * Acts only while the connection is open, so repeated calls do nothing. Notifying sendQueue
    * wakes a thread waiting on it so that it can see the flag. Each stream is set to null only if
    * its close succeeds, and close errors are ignored.
    */
   public final void closeSocket() {
      if (!this.closed) {
         synchronized(this) {
            this.closed = true;
         }

         synchronized(this.sendQueue) {
            this.sendQueue.notify();
         }

         if (this.output != null) {
            try {
               this.output.close();
               synchronized(this) {
                  this.output = null;
               }
            } catch (Exception e) {
            }
         }

         if (this.input != null) {
            try {
               this.input.close();
               synchronized(this) {
                  this.input = null;
               }
            } catch (Exception e) {
            }
         }

         if (this.socket != null) {
            try {
               this.socket.close();
               synchronized(this) {
                  this.socket = null;
               }
            } catch (Exception e) {
            }
         }

         this.pendingData = null;
      }

   }

   public final void run() {
      try {
         this.socket = (SocketConnection)Connector.open(this.url);
         // Option 0 is SocketConnection.DELAY; setting it to 0 turns off the small-write delay, so
         // each frame goes out at once.
         this.socket.setSocketOption((byte)0, 0);
         this.output = this.socket.openOutputStream();
         this.input = this.socket.openInputStream();
         // The login packet is written before the sender thread starts, so it is the first data
         // sent.
         this.output.write(loginPacket);
         this.output.flush();
         SocketSender sender = new SocketSender(this);
         new Thread(sender).start();
      } catch (IOException e) {
         if(owner != null) {
            new StringBuffer().append("Error opening socket connection to: '").append(this.url).append("'").toString();
         }

         // After a failed connect the loop never starts and stopped stays true.
         GameManager.showNotice("网络连接异常！！", false);
         return;
      }

      this.stopped = false;

      while(!this.closed) {
         try {
            try {
               Thread.sleep(5L);
            } catch (InterruptedException e) {
               ;
            }

            bufferOffset = 0;
            byte[] header = new byte[2];
            readFully(input, header);
            bufferOffset = 0;
            // The length counts its own 2 bytes, so a header of 12 is followed by a 10-byte body.
            // A header below 2, or one above 32767 that reads as negative, gives a negative body
            // size, and the NegativeArraySizeException handler then closes the socket.
            short length = Utils.readShort(header, bufferOffset);
            bufferOffset += 2;
            this.packetLength = length;
            byte[] body = new byte[this.packetLength - 2];
            readFully(this.input, body);
            if(owner != null) {
               MainCanvas.bytesReceived += body.length;
               ByteArrayInputStream byteStream = new ByteArrayInputStream(body);
               DataInputStream dataStream = new DataInputStream(byteStream);
               owner.queueStream(dataStream);
            }
         } catch (IOException e) {
            if(owner != null) {
               new StringBuffer().append("I/O Exception: ").append(e.getMessage()).toString();
            }

            // In mode 0 the mode is switched to 1 with no notice; in any other mode a disconnect
            // notice is shown. The socket is left open and the loop reads again.
            if(GameManager.mode == 0) {
               GameManager.mode = 1;
            } else {
               GameManager.showNotice("断开连接！！", false);
            }
         } catch (NegativeArraySizeException e) {
            this.closeSocket();
            if(owner != null) {
               new StringBuffer().append("NegativeArraySizeException: ").append(e.getMessage()).toString();
            }
         } catch (NullPointerException e) {
            this.closeSocket();
            if(owner != null) {
               new StringBuffer().append("NullPointerException: ").append(e.getMessage()).toString();
            }

            if(GameManager.mode == 0) {
               GameManager.mode = 1;
            } else {
               GameManager.showNotice("无网络连接！", false);
            }
         } catch (ArrayIndexOutOfBoundsException e) {
            this.closeSocket();
            if(owner != null) {
               new StringBuffer().append("ArrayIndexOutOfBoundsException: ").append(e.getMessage()).toString();
            }

            if(GameManager.mode == 0) {
               GameManager.mode = 1;
            } else {
               GameManager.showNotice("数据传输出错！", false);
            }
         }
      }

      this.stopped = true;
   }

    /**
     * e.g. a 10-byte payload becomes a 12-byte frame whose header holds 12, which matches what
     * run() expects on the other side; notify wakes a thread waiting on sendQueue.
     */
    public final void enqueue(byte[] data) {
        int length = data.length;
        packetBuffer = new byte[length + 2];
        bufferOffset = 0;
        int totalLength = packetBuffer.length;
        Utils.writeShort(packetBuffer, bufferOffset, (short) totalLength);
        bufferOffset += 2;
        System.arraycopy(data, 0, packetBuffer, 2, length);
        synchronized (sendQueue) {
            sendQueue.addElement(packetBuffer);
            sendQueue.notify();
        }
    }

    /** Writes one frame that enqueue has prefixed with its length; SocketSender calls it. */
    final void sendFrame(byte[] data) {
        try {
            // A write failure closes the whole connection and shows a notice; bytesSent counts
            // only frames that were written and flushed.
            output.write(data);
            output.flush();
            bytesSent += data.length;
        } catch (IOException e) {
            closeSocket();
            GameManager.showNotice("消息发送出错！！", false);
        }
    }

   /**
    * Blocks until the buffer is full, and throws IOException at end of stream. A null stream
    * returns at once and leaves the rest of the buffer zero.
    */
   private static void readFully(InputStream stream, byte[] buffer) throws IOException {
      int read;
      for(int offset = 0; offset < buffer.length; offset += read) {
         if(stream == null) {
            return;
         }

         if((read = stream.read(buffer, offset, buffer.length - offset)) == -1) {
            throw new IOException("Input stream closed");
         }
      }
   }

   static boolean setConnected(SocketClient client, boolean value) {
      return client.connected = value;
   }

   static boolean isClosed(SocketClient client) {
      return client.closed;
   }

   static Vector getSendQueue(SocketClient client) {
      return client.sendQueue;
   }

   static boolean isStopped(SocketClient client) {
      return client.stopped;
   }

   static boolean isConnected(SocketClient client) {
      return client.connected;
   }

   static SocketConnection getSocket(SocketClient client) {
      return client.socket;
   }

   static InputStream getInput(SocketClient client) {
      return client.input;
   }

   static OutputStream getOutput(SocketClient client) {
      return client.output;
   }

   static boolean setClosed(SocketClient client, boolean value) {
      return client.closed = false;
   }
}
