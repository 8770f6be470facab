/*
 * Reads a resource as a count of items, where each item holds tagged values: integers in a
 * variable-length encoding and UTF-8 strings. The constructor reads the item count. hasNext starts
 * the next item once the current one is used up, by reading that item's byte length. readLine and
 * readNumber then return values while bytes remain. decodeInt and readLine subtract the bytes each
 * value used from remaining, and that subtraction is what moves the reader on to the next item.
 */
package unnamed;

import java.io.InputStream;

public final class SettingsReader {
   private InputStream input;
   private int totalLength;
   private int itemIndex;
   private int remaining;

   public SettingsReader(String name) {
      this.input = Utils.openResource(name);

      // Any read failure leaves totalLength at 0, so hasNext returns false from the start.
      try {
         int first = this.input.read();
         this.totalLength = this.decodeInt((byte) first);
         this.remaining = 0;
         this.itemIndex = 0;
      } catch (Exception e) {
      }

   }

   public final boolean hasNext() {
      if (this.itemIndex >= this.totalLength) {
         return false;
      } else {
         // The new item's byte length replaces whatever decodeInt subtracted while reading it. The
         // method returns true even if that read fails.
         if (this.remaining <= 0) {
            ++this.itemIndex;

            try {
               this.remaining = this.decodeInt((byte) this.input.read());
            } catch (Exception e) {
            }
         }

         return true;
      }
   }

   public final Object readLine() {
      if (this.remaining <= 0) {
         return null;
      } else {
         try {
            byte lead;
            // A lead byte with both top bits set marks a string. Its 14-bit length comes from the
            // low 6 bits and the next byte, and it costs length + 2 bytes.
            if (((lead = (byte) this.input.read()) & 192) == 192) {
               short length = (short) ((lead & 63) << 8 | this.input.read());
               this.remaining -= length + 2;
               return Utils.readUtf8String(this.input, length);
            } else {
               return new Integer(this.decodeInt(lead));
            }
         } catch (Exception e) {
            return null;
         }
      }
   }

   private int decodeInt(byte lead) {
      int result = 0;

      try {
         // The top two bits choose 0, 1, 3 or 4 extra bytes. With bit 5 set, the upper bits are
         // filled with ones to make a negative value. Lead 0x45 followed by 0x10 gives 5 << 8 | 16
         // = 1296.
         int sizeBits = lead & 192;
         int bits;
         // bit 5 marks a negative value
         if ((bits = lead & 32) == 0) {
            bits = lead & 63;
         } else {
            bits = lead | 192;
         }

         if (sizeBits == 0) {
            result = (byte) bits;
         } else if (sizeBits == 64) {
            result = bits << 8;
            result = (short) (result | (byte) this.input.read() & 255);
         } else if (sizeBits == 128) {
            result = bits;

            for (int i = 0; i < 3; ++i) {
               result <<= 8;
               result |= (byte) this.input.read() & 255;
            }
         } else if (sizeBits == 192) {
            result = bits;

            for (int i = 0; i < 4; ++i) {
               result <<= 8;
               result |= (byte) this.input.read() & 255;
            }
         }
      } catch (Exception e) {
      }

      // The cost is worked out again from the value, not from the bytes actually read: -32..31
      // costs 1, -8192..8191 costs 2, and ±2^29 costs 4.
      this.remaining -= result <= 31 && result >= -32 ? 1 : (result <= 8191 && result >= -8192 ? 2 :
            (
                  result <= 536870911 && result >= -536870912 ? 4 :
                        (result <= Integer.MAX_VALUE && result >= Integer.MIN_VALUE ? 5 : 0)));
      return result;
   }

   public final int readNumber() {
      // Returns -1 once the item is used up; a failed read gives 0.
      if (this.remaining <= 0) {
         return -1;
      } else {
         int result = 0;

         try {
            result = this.decodeInt((byte) this.input.read());
         } catch (Exception e) {
         }

         return result;
      }
   }
}
