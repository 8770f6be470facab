/*
 * Loads sprite data either from record-store entries or from .dat resources, caching the raw bytes
 * and frame-name tables per prefix so later sheets share them, and draws animated frames made of
 * image parts. The data starts with the image-slot count at byte 0, a 16-bit catalog count at
 * bytes 1 to 2, the composition count at byte 3, the frame count at byte 4 and, at bytes 5 to 6,
 * the distance from the composition table to the frames. A 4-byte image id per slot follows from
 * byte 7, then 5-byte catalog entries, then the compositions. setFrame selects a frame, advance
 * steps through it at most every 50 ms, and drawFrame turns the current step's composition into
 * parts and draws each through drawRegion. Slot images are fetched lazily from Sprite.imageCache,
 * and cache misses are queued on ResourceManager.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite renderer that reads composed animations from binary data files.
 * Handles loading, frame management, animation playback, image caching,
 * and level-based overlay management.
 */
public final class SpriteSheet
{
    public static Hashtable cache;           // Cached sprite data arrays
    public static Hashtable namesCache;      // Cached frame lookup tables
    public Dictionary names;              // Maps frame ids to frame indices for this sheet

    public byte[] data;              // Raw sprite data from binary file

    public Image[] images;           // Decoded sub-images
    public int[] imageIds;           // Resource IDs for each image slot

    public int frameIndex;          // Current frame index
    public int frameOffset;         // Byte offset of the current frame in data
    public byte frameStep;       // Current step within frame animation
    public byte flags;           // bit 0 = playing, bit 1 = mirrored, bit 3 = paused

    public int tickCount;          // Number of animation cycles completed
    public int playCount;

    private Image specialImage;      // Image drawn for image slot 4
    private long lastTime;           // Timestamp of last frame advance

    public SpriteSheet()
    {
        frameIndex = -1;
        frameOffset = 0;
        frameStep = 0;
        tickCount = 0;
        specialImage = null;
        lastTime = 0;
    }

    /**
     * Turns a signed byte into the range 0 to 255; for example -1 becomes 255.
     */
    private int unsignedAt(int offset)
    {
        return data[offset] < 0 ? data[offset] + 256 : data[offset];
    }

    /**
     * A little-endian 16-bit count; for example bytes 0x2C and 0x01 give 300 catalog entries of 5
     * bytes each.
     */
    private int readCount()
    {
        return unsignedAt(1) | (unsignedAt(2) << 8);
    }

    /**
     * Frames differ in length, so it walks from the first one: each frame holds one step-count
     * byte, four id bytes and two bytes per step, so a 3-step frame takes 1 + 4 + 6 = 11 bytes.
     * Requests past the last frame are clamped to it, and zero or negative values give the first
     * frame.
     */
    public final int seekFrame(int frame)
    {
        if (frame >= unsignedAt(4))
            frame = unsignedAt(4) - 1;
        int offset = (unsignedAt(0) << 2) + 7 + (readCount() * 5);
        offset += unsignedAt(5) | (unsignedAt(6) << 8);
        for (int i = frame; i > 0; i--)
        {
            int stepCount = Utils.unsignedByte(data[offset]);
            offset += 1 + (stepCount << 1) + 4;
        }
        return offset;
    }

    /**
     * bit is a mask, not a position: setFlag(1, ...) changes the playing bit and setFlag(8, ...)
     * the paused bit.
     */
    public final void setFlag(int bit, boolean value)
    {
        if (value)
            flags |= bit;
        else
            flags &= ~bit;
    }

    public final boolean isPlaying()
    {
        return (flags & 1) != 0;
    }

    /**
     * The 50 ms gate caps stepping at 20 steps per second however often this is called; the
     * playing bit is not checked here.
     */
    public final void advance()
    {
        if ((flags & 8) != 0)
            return;
        if (System.currentTimeMillis() - lastTime < 50L)
            return;
        lastTime = System.currentTimeMillis();
        int stepCount = Utils.unsignedByte(data[frameOffset]);
        frameStep++;
        if (frameStep >= stepCount)
        {
            frameStep = 0;
            // With tickCount starting at 0 the limit is 0, so playing stops after the first cycle;
            // a preset of 3000 stops it after three, since 3003 % 1000 = 3 >= 3.
            tickCount++;
            // tickCount / 1000 holds the cycle limit; 999 means endless
            if (tickCount / 1000 != 999 && tickCount % 1000 >= tickCount / 1000)
                flags = (byte)(flags & ~1);
        }
    }

    /**
     * Maps each frame's 4-byte id, read after its step-count byte, to its index as a decimal
     * string, so callers can parse the value back into a frame for setFrame.
     */
    private Dictionary buildNames()
    {
        Dictionary result = new Dictionary();
        for (int i = 0, count = unsignedAt(4); i < count; i++)
            result.put(Utils.readInt(data, seekFrame(i) + 1), Integer.toString(i));
        return result;
    }

    /**
     * frameIndex keeps the raw argument while the offset uses seekFrame's clamped frame; a step at
     * or past the frame's step count falls back to 0.
     */
    public final void setFrame(int index, int step)
    {
        frameIndex = index;
        frameOffset = seekFrame(index);
        frameStep = (byte) step;
        if (frameStep >= Utils.unsignedByte(data[frameOffset]))
            frameStep = 0;
    }

    public final void drawFrame(int x, int y, Graphics g)
    {
        // The clip is read once so that parts lying wholly outside it can be skipped.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The composition index is the second byte of the current step's two-byte pair, after the
        // count byte and four id bytes, and it is clamped to the last composition.
        int composition = Utils.unsignedByte(data[frameOffset + 1 + (frameStep << 1) + 4 + 1]);
        if (composition >= unsignedAt(3))
            composition = unsignedAt(3) - 1;
        int sheetOffset = (unsignedAt(0) << 2) + 7 + (readCount() * 5);
        // Each composition is one part-count byte plus four bytes per part, so earlier ones are
        // skipped by walking their counts.
        for (int i = composition; i > 0; i--)
        {
            int partCount = Utils.unsignedByte(data[sheetOffset]);
            sheetOffset += 1 + (partCount << 2);
        }
        sheetOffset++;
        for (int partCount = data[sheetOffset - 1]; partCount > 0; partCount--)
        {
            // Each part begins with a little-endian 16-bit word: the low 12 bits select a catalog
            // entry and the top 4 bits the transform; for example 0x2005 gives entry 5 with
            // transform 2.
            int packed = Utils.unsignedByte(data[sheetOffset++])
                       | (Utils.unsignedByte(data[sheetOffset++]) << 8);
            int catalogIndex = packed & 0xFFF;
            int transform = packed >> 12;
            // Part offsets are signed bytes, so a part can sit from -128 to 127 pixels from the
            // anchor.
            int offsetX = data[sheetOffset++];
            int offsetY = data[sheetOffset++];
            int catalogEntry = (unsignedAt(0) << 2) + 7 + (catalogIndex * 5);
            int imageSlot = Utils.unsignedByte(data[catalogEntry++]);
            if (imageSlot >= images.length)
                continue;
            // Slot 4 is drawn from specialImage instead. Other slots are fetched from the shared
            // cache on first use; a miss queues the id and skips the part until a later draw finds
            // the image.
            if (images[imageSlot] == null && imageSlot != 4)
            {
                if (imageIds[imageSlot] != 0)
                {
                    images[imageSlot] = (Image) Sprite.imageCache.get(imageIds[imageSlot]);
                    if (images[imageSlot] == null)
                        ResourceManager.getInstance().pendingImages.put(
                            imageIds[imageSlot], new Integer(imageIds[imageSlot]));
                }
                if (images[imageSlot] == null)
                    continue;
            }
            int regionX = Utils.unsignedByte(data[catalogEntry++]);
            int regionY = Utils.unsignedByte(data[catalogEntry++]);
            int regionW = Utils.unsignedByte(data[catalogEntry++]);
            int regionH = Utils.unsignedByte(data[catalogEntry]);
            int drawX = x, drawY = y;
            if ((flags & 2) != 0)
            {
                // When mirrored, transforms 4 to 7 swap width and height, so the drawn width is
                // the region height.
                int flipW;
                if (transform != 5 && transform != 6 && transform != 7 && transform != 4)
                    flipW = regionW;
                else
                    flipW = regionH;
                // The offset is negated and the part is shifted left by its width. For example, x
                // 100 with offsetX 10 and width 16 gives drawX 74.
                drawX += (-offsetX - flipW);
                drawY += offsetY;
                // Each transform is swapped with its pair (0 and 2, 1 and 3, 4 and 5, 6 and 7) so
                // mirrored parts face the other way.
                switch (transform)
                {
                    case 0: transform = 2; break;
                    case 1: transform = 3; break;
                    case 2: transform = 0; break;
                    case 3: transform = 1; break;
                    case 4: transform = 5; break;
                    case 5: transform = 4; break;
                    case 6: transform = 7; break;
                    case 7: transform = 6; break;
                    default: transform = 0; break;
                }
            }
            else
            {
                drawX += offsetX;
                drawY += offsetY;
            }
            // The edges count as overlapping, and the test uses the unrotated width and height.
            boolean visible = clipY + clipH >= drawY
                           && clipY <= drawY + regionH
                           && clipX + clipW >= drawX
                           && clipX <= drawX + regionW;
            if (!visible)
                continue;
            try
            {
                if (imageSlot == 4)
                {
                    if (specialImage != null)
                        drawRegion(g, specialImage, regionX, regionY,
                                   regionW, regionH, transform, drawX, drawY, 0x14);
                }
                else
                {
                    drawRegion(g, images[imageSlot], regionX, regionY,
                               regionW, regionH, transform, drawX, drawY, 0x14);
                }
            }
            catch (Exception e)
            {
                // After a failed draw the slot is cleared, so a later draw fetches its image
                // again.
                images[imageSlot] = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws a transformed region of an image through Nokia DirectGraphics.
     */
    public static void drawRegion(Graphics g, Image src,
                                  int srcX, int srcY, int width, int height,
                                  int transform, int destX, int destY, int anchor)
    {
        if (g == null)
            throw new NullPointerException();
        if (src == null)
            throw new NullPointerException();
        // Only these anchor combinations are accepted; 0x14, used by drawFrame, is top-left in
        // MIDP anchor terms.
        switch (anchor)
        {
            case 0:
            case 3:
            case 6:
            case 0xa:
            case 0x11:
            case 0x14:
            case 0x18:
            case 0x21:
            case 0x24:
            case 0x28:
                if (transform < 0 || transform > 7)
                    throw new IllegalArgumentException();
                // The source region must lie fully inside the image.
                if (width < 0 || height < 0 || srcX < 0 || srcY < 0
                        || srcX + width > src.getWidth()
                        || srcY + height > src.getHeight())
                    throw new IllegalArgumentException();
                int savedClipX = g.getClipX();
                int savedClipY = g.getClipY();
                int savedClipW = g.getClipWidth();
                int savedClipH = g.getClipHeight();
                boolean swapped = (4 & transform) != 0;
                // Moves dest to the region's top-left using the post-transform size; for example
                // anchor 0x28 on an unswapped 16 by 8 region shifts it by -16 in x and -8 in y.
                if (anchor != 0)
                {
                    if ((anchor & 0x20) != 0)
                        destY += swapped ? -width : -height;
                    if ((anchor & 8) != 0)
                        destX += swapped ? -height : -width;
                    if ((anchor & 1) != 0)
                        destX += swapped ? -(height / 2) : -(width / 2);
                    if ((anchor & 2) != 0)
                        destY += swapped ? -(width / 2) : -(height / 2);
                }
                // clipRect intersects with the caller's clip, so only the destination rectangle is
                // painted even though the whole image is drawn.
                if (swapped)
                    g.clipRect(destX, destY, height, width);
                else
                    g.clipRect(destX, destY, width, height);
                int adjX = 0;
                int adjY = 0;
                int rotateAngle = 0;
                // For the other transforms, adjX and adjY give where the region's corner ends up
                // inside the whole transformed image; for example, transform 3 on a 100-pixel-wide
                // image with srcX 10 and width 20 gives adjX 100 - 30 = 70.
                switch (transform)
                {
                    // With no transform, the image is drawn shifted by the region's origin so that
                    // the region lands inside the clip.
                    case 0:
                        g.drawImage(src, destX - srcX, destY - srcY, 0);
                        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
                        return;
                    case 4:
                        rotateAngle = 8192 + 270;
                        adjX = srcY;
                        adjY = srcX;
                        break;
                    case 5:
                        rotateAngle = 270;
                        adjX = src.getHeight() - (srcY + height);
                        adjY = srcX;
                        break;
                    case 6:
                        rotateAngle = 90;
                        adjX = srcY;
                        adjY = src.getWidth() - (srcX + width);
                        break;
                    case 3:
                        rotateAngle = 180;
                        adjX = src.getWidth() - (srcX + width);
                        adjY = src.getHeight() - (srcY + height);
                        break;
                    case 7:
                        rotateAngle = 8192 + 90;
                        adjX = src.getHeight() - (srcY + height);
                        adjY = src.getWidth() - (srcX + width);
                        break;
                    case 2:
                        rotateAngle = 8192;
                        adjX = src.getWidth() - (srcX + width);
                        adjY = srcY;
                        break;
                    case 1:
                        rotateAngle = 8192 + 180;
                        adjX = srcX;
                        adjY = src.getHeight() - (srcY + height);
                        break;
                    default:
                        break;
                }
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                dg.drawImage(src, destX - adjX, destY - adjY, 0, rotateAngle);
                // The saved clip is restored so that later drawing is not confined to this region.
                g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public final void loadOverlay(int levelId, int slotIndex)
    {
        // Slot 1 replaces specialImage only when the image is available, so a missing image keeps
        // the previous one.
        if (slotIndex == 1)
        {
            if (Sprite.getImage(levelId) != null)
                specialImage = Sprite.getImage(levelId);
        }
        else if (slotIndex == 0x10)
        {
            // Rebinds slot 0x15 and drops its cached image, so drawFrame fetches the new id
            // lazily.
            imageIds[0x15] = levelId;
            images[0x15] = null;
        }
        else if (slotIndex == 0x1f)
        {
            int[][] variants = {{109113030, 109123030, 109133030, 109143030},{110213030, 110223030, 110233030, 110243030}};
            // row is levelId / 100000 and col its last digit, choosing from the table when the
            // tens digit is 0; for example 200003 picks variants[1][2].
            int row = levelId / 100000;
            int col = levelId % 10;
            int resId = levelId % 100 / 10 != 0
                      ? (row == 1 ? 109153030 : 110253030)
                      : variants[row - 1][col - 1];
            if (Sprite.getImage(resId) != null)
                specialImage = Sprite.getImage(resId);
        }
    }

    public final void setLevelAndReset(int levelNum)
    {
        int levelId = 0;
        // Only levels 1 to 8 produce an id, for example level 3 gives 103000000; other levels pass
        // 0.
        if (levelNum > 0 && levelNum < 9)
            levelId = 100000000 + levelNum * 1000000;
        loadOverlay(levelId, 0xd);
    }

    public final void setLevel(int levelNum)
    {
        int levelId = 0;
        // For example, level 3 gives 103030000, which is also bound to slot 0x15 by the second
        // call.
        if (levelNum > 0 && levelNum < 9)
            levelId = 100000000 + levelNum * 1000000 + 30000;
        loadOverlay(levelId, 0xd);
        loadOverlay(levelId, 0x10);
    }

    /**
     * When clearAll is set, every slot is cleared first. Then the second-to-last slot is always bound
     * to 8090000 when there are at least two slots. The mode argument is not read.
     */
    public static void resetCache(SpriteSheet sheet, int mode, boolean clearAll)
    {
        int count = sheet.unsignedAt(0);
        if (clearAll)
        {
            for (int i = 0; i < count; i++)
            {
                sheet.images[i] = null;
                sheet.imageIds[i] = 0;
            }
        }
        if (count < 2)
            return;
        sheet.imageIds[count - 2] = 8090000;
        sheet.images[count - 2] = null;
    }

    public static void clearImages(SpriteSheet sheet)
    {
        // Only slots counted by byte 0 of the data are cleared.
        for (int i = 0, count = sheet.unsignedAt(0); i < count; i++)
        {
            sheet.images[i] = null;
            sheet.imageIds[i] = 0;
        }
    }

    /**
     * Clearing the image forces the next draw to fetch the new id.
     */
    public static void setImageId(SpriteSheet sheet, int imageId, int slot)
    {
        sheet.imageIds[slot] = imageId;
        sheet.images[slot] = null;
    }

    /**
     * Clears slot 6 and every slot above 11 except 0x11; with 20 slots that is 6, 12 to 16, 18 and
     * 19.
     */
    public static void clearUnusedImages(SpriteSheet sheet)
    {
        for (int i = 0, count = sheet.unsignedAt(0); i < count; i++)
        {
            if (i == 6 || (i > 11 && i != 0x11))
            {
                sheet.images[i] = null;
                sheet.imageIds[i] = 0;
            }
        }
    }

    /**
     * Releases the record-store buffers held in BattleScreen statics and zeroes
     * TileMap.dataOffset; it runs after every mode-2 load and on any failure.
     */
    public static void resetLoaders()
    {
        TileMap.dataOffset = 0;
        BattleScreen.dataBytes = null;
        BattleScreen.extraBytes = null;
        BattleScreen.indexBytes = null;
    }

    /**
     * prefix is both the cache key and the file stem, and suffix is prepended to build the
     * resource path. Mode 2 decodes every image at once and leaves the ids at 0; the other modes
     * store the ids so images load lazily. Only modes 1 and 2 build a names table.
     */
    public static SpriteSheet load(String prefix, String suffix, int mode)
    {
        String pngPrefix  = "png";
        String datPrefix  = "dat";
        String imgPrefix  = "img";
        try
        {
            SpriteSheet s = new SpriteSheet();
            // Both caches are created together on first use, so they always exist at the same
            // time.
            if (cache == null)
            {
                cache      = new Hashtable(2);
                namesCache = new Hashtable(2);
            }
            // A cache hit shares the data bytes and names table with earlier sheets, but each
            // sheet gets its own image arrays. names is null when the first load of this prefix
            // used mode 0.
            if (cache.containsKey(prefix))
            {
                s.data    = (byte[]) cache.get(prefix);
                s.names = (Dictionary) namesCache.get(prefix);
                int count = s.unsignedAt(0);
                s.images   = new Image[count];
                s.imageIds = new int[count];
                for (int i = 0; i < count; i++)
                {
                    if (mode == 2)
                    {
                        BattleScreen.dataBytes = RecordStore.readBytes(pngPrefix + prefix);
                        BattleScreen.indexBytes = RecordStore.readBytes(imgPrefix + prefix);
                        s.imageIds[i] = 0;
                        s.images[i]   = Sprite.loadImage(Utils.readInt(s.data, 7 + (i << 2)), true);
                    }
                    else
                    {
                        s.images[i] = null;
                        s.imageIds[i] = Utils.readInt(s.data, 7 + (i << 2));
                    }
                }
                if (mode == 2)
                    resetLoaders();
                return s;
            }
            InputStream is = null;
            byte[]      sprData = null;
            if (mode == 2)
            {
                BattleScreen.dataBytes = RecordStore.readBytes(pngPrefix + prefix);
                BattleScreen.extraBytes = RecordStore.readBytes(datPrefix + prefix);
                BattleScreen.indexBytes = RecordStore.readBytes(imgPrefix + prefix);
            }
            // With no data entry in the record store, the sheet comes from the resource files below.
            if (mode == 2 && BattleScreen.extraBytes != null)
            {
                ResourceReader reader = new ResourceReader(BattleScreen.extraBytes);
                sprData = new byte[reader.read().length - 2];
                // The first two bytes of the block read from the record-store entry are dropped.
                System.arraycopy(reader.read(), 2, sprData, 0, reader.read().length - 2);
            }
            if (mode != 2 || BattleScreen.extraBytes == null)
            {
                Object dummy = new Object();
                is   = dummy.getClass().getResourceAsStream(suffix + prefix + ".dat");
                // If the named resource is missing, the path with 1000000 as the stem is used
                // instead; if that is missing too, the null stream throws below and the load
                // returns null.
                if (is == null)
                {
                    dummy = new Object();
                    is    = dummy.getClass().getResourceAsStream(suffix + "1000000" + ".dat");
                }
                // A little-endian 16-bit length plus 1; for example bytes 0x10 and 0x00 read a
                // 17-byte body.
                int len  = (is.read() | (is.read() << 8)) + 1;
                sprData = new byte[len];
                is.read(sprData);
            }
            s.data       = sprData;
            cache.put(prefix, s.data);
            int count  = s.unsignedAt(0);
            Image[] imgArr = new Image[count];
            s.imageIds   = new int[count];
            for (int i = 0; i < count; i++)
            {
                if (mode == 2)
                {
                    imgArr[i]       = Sprite.loadImage(Utils.readInt(s.data, 7 + (i << 2)), true);
                    s.imageIds[i] = 0;
                }
                else
                {
                    s.imageIds[i] = Utils.readInt(s.data, 7 + (i << 2));
                }
            }
            s.images = imgArr;
            if (mode == 1 || mode == 2)
            {
                s.names = s.buildNames();
                namesCache.put(prefix, s.names);
            }
            if (mode != 2)
                is.close();
            else
                resetLoaders();
            return s;
        }
        catch (Exception ex)
        {
            resetLoaders();
            ex.printStackTrace();
            return null;
        }
    }
}
