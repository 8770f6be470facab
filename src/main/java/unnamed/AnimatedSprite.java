/*
 * Reads a map sprite's layout from a byte record and draws it at the isometric screen position of
 * its map cell. A static sprite is a list of image pieces, each with a pixel offset and flip bits.
 * An animated sprite instead lists ids into Sprite.frames and picks one from the shared
 * tickCounter, following those ids until it reaches a static sprite to draw. The cell's bit in
 * TileMap.tileFlags mirrors the whole sprite horizontally.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends MapObject {
   private static short mask1 = 1;
   private static short mask2 = 2;
   private static short mask4 = 4;
   private static short mask8 = 8;
   private static short mask16 = 16;
   private static short mask32 = 32;
   private static short mask64 = 64;
   private static short mask128 = 128;
   /**
    * bitMasks[i] is 1 << i, used to test bit i of one byte in a packed flag array.
    */
   public static short[] bitMasks = new short[]{mask1, mask2, mask4, mask8, mask16, mask32, mask64, mask128};
   /**
    * Bit values in a flip byte: 1 mirrors left to right, 32 mirrors top to bottom.
    */
   private static int flipHorizontal = 1;
   private static int flipVertical = 32;
   private byte animated;
   public byte shape;
   private short[] imageIds;
   private byte[][] offsets;
   /**
    * One counter shared by all sprites, so every animated sprite picks its frame from the same
    * value; it wraps to stay in 0..125.
    */
   private static byte tickCounter = 0;

   public AnimatedSprite() {
      this.kind = 32;
      this.animated = 0;
      this.columns = 1;
      this.rows = 1;
      this.imageIds = new short[0];
      this.offsets = new byte[0][3];
   }

   /**
    * The id and offset arrays are shared by reference, so later changes to them show in both
    * sprites.
    */
   public final void copyFrom(AnimatedSprite other) {
      this.columns = other.columns;
      this.rows = other.rows;
      this.offsets = other.offsets;
      this.imageIds = other.imageIds;
      this.animated = other.animated;
      this.shape = other.shape;
   }

   public final void paint(Graphics graphics) {
      // Isometric projection: e.g. cell (3,1) with 32x16 tiles lands 16*(3-1) = 32 px right and
      // 8*(3+1+2) = 48 px down from the origin, before scrolling.
      int x = TileMap.originX + (TileMap.tileWidth >> 1) * (this.mapX - this.mapY) - TileMap.getInstance().scrollX;
      int y = TileMap.originY + (TileMap.tileHeight >> 1) * (this.mapX + this.mapY + 2) - TileMap.getInstance().scrollY;
      byte flip = 0;
      // Row-major cell index, used to find the cell's flag bit: cell 19 is bit 3 of tileFlags[2].
      int cell = this.mapX + TileMap.getInstance().mapWidth * this.mapY;
      if((TileMap.getInstance().tileFlags[cell / 8] & bitMasks[cell % 8]) != 0) {
         flip = 1;
      }

      this.draw(graphics, x, y, flip);
   }

   public static void tick() {
      ++tickCounter;
      if(tickCounter >= 126) {
         tickCounter = 0;
      }

   }

   /**
    * Record layout: animated, shape, columns, rows, piece count, then for each piece a 2-byte
    * image id, followed by three offset bytes only for static sprites. Returns the position just
    * past the record; on a truncated record the exception is printed and the position reached so
    * far is returned.
    */
   public final int readFrom(byte[] data, int offset) {
      int pos = offset;
      int count = 0;

      try {
         this.animated = (data[pos++]);
         this.shape = (data[pos++]);
         this.columns = (data[pos++]);
         this.rows = (data[pos++]);
         count = (data[pos++]);
         this.imageIds = new short[count];
         this.offsets = new byte[count][3];

         for(int index = 0; index < count; ++index) {
            this.imageIds[index] = Utils.readShort(data, pos);
            pos += 2;
            Image image = null;
            // Only ids inside the page table whose slot is still empty are loaded; a null load
            // leaves the slot empty.
            if(this.imageIds[index] < Sprite.pageImages.length && Sprite.pageImages[this.imageIds[index]] == null) {
               image = Sprite.loadImage(this.imageIds[index], false);
            }

            if(image != null) {
               Sprite.pageImages[this.imageIds[index]] = image;
            }

            if(this.animated == 0) {
               this.offsets[index][0] = data[pos++];
               this.offsets[index][1] = data[pos++];
               this.offsets[index][2] = data[pos++];
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return pos;
   }

   public final void draw(Graphics graphics, int x, int y, int flip) {
      try {
         // e.g. with 4 frames and tickCounter at 10 the frame is 10 % 4 = 2; an empty list uses 1
         // to avoid dividing by zero, and drawFrame then returns at once.
         if(this.animated != 0) {
            int frameCount;
            if((frameCount = this.imageIds.length) == 0) {
               frameCount = 1;
            }

            this.drawFrame(graphics, x, y, tickCounter % frameCount, flip);
         } else {
            this.drawFrame(graphics, x, y, 0, flip);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Walks animated sprites down through Sprite.frames, using the same frame index at each level.
    * It stops silently when the index is out of range or the slot is empty, and otherwise draws
    * every piece of the static sprite it reaches.
    */
   private void drawFrame(Graphics graphics, int x, int y, int frame, int flip) {
      AnimatedSprite sprite = this;

      // animated sprites delegate to the sprite of the current frame
      while(true) {
        if (sprite.animated == 0) {
            int count = sprite.imageIds.length;

            for (int index = 0; index < count; ++index) {
               // A piece's own flip bits are XORed with the cell's, so a piece that is already
               // mirrored is drawn unmirrored on a mirrored cell.
               int pieceFlip = flip ^ sprite.offsets[index][2];
               int dx = sprite.offsets[index][0];
               int dy = sprite.offsets[index][1];
               Image image = Sprite.pageImages[sprite.imageIds[index]];
               if ((pieceFlip & flipHorizontal) != 0) {
                  // Mirrors the offset around the anchor: a 10 px wide piece at dx 5 moves to -15,
                  // covering -15..-5 instead of 5..15.
                  dx = -dx - image.getWidth();
               }

               if ((pieceFlip & flipVertical) != 0) {
                  dy = -dy - image.getHeight();
               }

               int drawY = dy + y;
               int drawX = dx + x;
               if (pieceFlip == 0) {
                  graphics.drawImage(image, drawX, drawY, 20);
               } else {
                  byte transform = 0;
                  // 2, 1 and 3 are the MIDP Sprite transform values for mirror, mirror with 180°
                  // rotation (a vertical flip) and 180° rotation (both flips).
                  if (pieceFlip == flipHorizontal) {
                     transform = 2;
                  } else if (pieceFlip == flipVertical) {
                     transform = 1;
                  } else if (pieceFlip == (flipHorizontal | flipVertical)) {
                     transform = 3;
                  }

                  SpriteSheet.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), transform, drawX, drawY, 20);
               }
            }

            return;
         }

         if (frame >= sprite.imageIds.length) {
            return;
         }

         short frameId = sprite.imageIds[frame];
         if (Sprite.frames[frameId] == null) {
            return;
         }

         sprite = Sprite.frames[frameId];
      }
   }
}
