/*
 * Wraps an image id for drawing and keeps a shared static image cache fed from a packed resource
 * format. getImage is the entry point: it returns a one-entry memo or a Dictionary entry, and
 * otherwise calls loadImage. loadImage finds the id in a 7-byte-record index, reads a 22-byte
 * header plus palette and image data from a resource file or from in-memory arrays, and rebuilds a
 * full PNG for Image.createImage. Frame width is derived from the image id, and type bit 2 makes
 * the draw and size methods treat the image as a strip of frames. release, clearCache, resetAll
 * and evictImage drop cache entries, while resetTiles unpacks TileMap.frameData into frames and
 * pageImages once and then releases the TileMap buffers.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * Set to 1 for a whole image and 2 for a frame strip; the image-only constructor leaves it 0.
     * Only bit 2 is ever tested.
     */
    private byte type;
    private int imageId;
    public static Image[] pageImages;
    /**
     * For framed sprites, drawAt uses this as the frame index and resets a negative value to 0.
     */
    private short offsetX;
    /**
     * Computed once at construction, so it stays 0 if no image was found then; getWidth recomputes
     * it instead of reading this.
     */
    public int frameWidth;
    public static AnimatedSprite[] frames;
    /**
     * Keyed by int image id and shared by getImage, loadImage, clearCache, release and the evict
     * methods.
     */
    public static Dictionary imageCache;
    /**
     * Read from images.o on the first file-mode load and kept afterwards.
     */
    private static byte[] indexData;
    /**
     * Decimal-string ids that getImage loaded since the list was last dropped; null when none were
     * recorded.
     */
    private static Vector cachedIds;
    /**
     * One-entry memo of the last image getImage returned, paired with lastImageId.
     */
    private static Image lastImage;
    private static int lastImageId;

    /**
     * Uses the fixed id 6044, whose hundreds give a frame width of 60 when an image exists. The
     * given image is stored only when getImage finds nothing for 6044, and frameWidth is computed
     * before that store.
     */
    public Sprite(Image image, int unused) {
        this.imageId = 6044;
        Image existing = Sprite.getImage(this.imageId);
        this.frameWidth = this.computeFrameWidth();
        if (existing == null) {
            imageCache.put(this.imageId, image);
        }
    }

    /**
     * Type 1 keeps offsetX at -1, and drawAt draws the image whole.
     */
    public Sprite(int imageId) {
        this.type = 1;
        this.imageId = imageId;
        this.offsetX = -1;
        this.frameWidth = this.computeFrameWidth();
    }

    /**
     * Type 2 marks a frame strip; the short cast wraps offsetX values outside -32768..32767.
     */
    public Sprite(int imageId, int offsetX) {
        this.type = 2;
        this.imageId = imageId;
        this.offsetX = (short)offsetX;
        this.frameWidth = this.computeFrameWidth();
    }

    public final int getImageId() {
        return this.imageId;
    }

    public final void setOffsetX(int offsetX) {
        this.offsetX = (short)offsetX;
    }

    /**
     * Framed sprites always draw frame 0 here whatever frameIndex is passed, while others draw the
     * requested frame using the cached frameWidth. A missing image draws nothing, and exceptions
     * are printed rather than thrown.
     */
    public final void drawScaled(Graphics g, int x, int y, int frameIndex, int anchor) {
        try {
            Image image = Sprite.getImage(this.imageId);
            if (image == null) {
                return;
            }
            int frameW = this.frameWidth;
            if ((this.type & 2) != 0) {
                frameIndex = 0;
            }
            Utils.drawImageFrame(g, image, x, y, frameIndex, frameW, anchor);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void drawAt(Graphics g, int x, int y, int anchor) {
        try {
            int frameIndex = 0;
            Image image = Sprite.getImage(this.imageId);
            if (image == null) {
                return;
            }
            int frameW = image.getWidth();
            if ((this.type & 2) != 0) {
                frameIndex = this.offsetX;
                frameW = this.frameWidth;
                if (frameIndex < 0) {
                    // The 0 is written back into offsetX, so later calls also draw frame 0.
                    frameIndex = this.offsetX = 0;
                }
                Utils.drawImageFrame(g, image, x, y, frameIndex, frameW, anchor);
            } else {
                Utils.drawImageRegion(g, image, frameIndex, frameIndex, image.getWidth(), image.getHeight(), anchor, x, y, 20);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Framed sprites report one frame's width, 16 for image 5151616, instead of the strip's width.
     */
    public final int getWidth() {
        Image image = Sprite.getImage(this.imageId);
        if (image == null) {
            return 0;
        }
        if ((this.type & 2) != 0) {
            return this.computeFrameWidth();
        }
        return image.getWidth();
    }

    // The frame width is encoded in the hundreds of the image id; 0 means the whole image.
    public final int computeFrameWidth() {
        int encodedWidth;
        Image image = Sprite.getImage(this.imageId);
        if (image == null) {
            return 0;
        }
        // 5151616 % 10000 = 1616 and 1616 / 100 = 16, so frames are 16 pixels wide. An id with id
        // % 10000 below 100 yields 0 and falls back to the full image width.
        encodedWidth = this.imageId % 10000 / 100;
        if (encodedWidth == 0) {
            return image.getWidth();
        }
        return encodedWidth;
    }

    public final int getHeight() {
        Image image = Sprite.getImage(this.imageId);
        if (image == null) {
            return 0;
        }
        return image.getHeight();
    }

    /**
     * A new array is built on each call, holding the 8-byte PNG file signature.
     */
    private static byte[] pngSignature() {
        return new byte[]{(byte)-119, 80, 78, 71, 13, 10, 26, 10};
    }

    /**
     * Copied verbatim at the end of every rebuilt PNG; loadImage counts its 12 bytes in the buffer
     * length.
     */
    private static byte[] pngTrailer() {
        return new byte[]{0, 0, 0, 0, 73, 69, 78, 68, (byte)-82, 66, 96, (byte)-126};
    }

    // Rebuilds a paletted PNG from the packed header, palette and image data.
    public static Image loadImage(int id, boolean fromMemory) {
        int pos;
        int dataOffset;
        // This method reads the cache but never stores into it; getImage does the storing, and
        // resetTiles keeps its pages in pageImages.
        Image cached = (Image)imageCache.get(id);
        if (cached != null) {
            return cached;
        }
        if (indexData == null) {
            indexData = Utils.loadResource("images.o", false, 2);
        }
        byte[] index = indexData;
        // In-memory mode reads the index from TileMap.headerData, or from BattleScreen.indexBytes
        // once that is released. Data likewise comes from imageData or dataBytes.
        if (fromMemory && (index = TileMap.headerData) == null) {
            index = BattleScreen.indexBytes;
        }
        // Index records are 7 bytes: a 4-byte id, a file number at pos + 4 and a 16-bit data
        // offset at pos + 5. The scan is linear and stops at the first matching id, and no match
        // returns null.
        for (pos = 0; pos < index.length && Utils.readInt(index, pos) != id; pos += 7) {
        }
        if (pos >= index.length) {
            return null;
        }
        try {
            byte[] data;
            // Header layout: width at 0, height at 2, bit depth at 4, and the transparent palette
            // index at 5 (-1 for none). CRCs of the palette, transparency and header chunks sit at
            // 6, 10 and 14, the palette byte count at 18, and the total data length at 20.
            byte[] header = new byte[22];
            InputStream stream = null;
            if (!fromMemory) {
                // File mode opens networkPaths[2] + file number + ".p" and skips to the unsigned
                // 16-bit offset, so offsets run from 0 to 65535; it then reads the header and the
                // data.
                stream = Utils.openResource(new StringBuffer().append(GameConstants.networkPaths[2]).append(index[pos + 4]).append(".p").toString());
                stream.skip(Sprite.toUnsignedShort(Utils.readShort(index, pos + 5)));
                stream.read(header);
                data = Utils.readBytes(stream, Sprite.toUnsignedShort(Utils.readShort(header, 20)));
            } else {
                byte[] src = TileMap.imageData;
                if (src == null) {
                    src = BattleScreen.dataBytes;
                }
                // Memory mode copies the header and then the data from consecutive bytes at the
                // same offset in the in-memory image buffer.
                dataOffset = Sprite.toUnsignedShort(Utils.readShort(index, pos + 5));
                System.arraycopy(src, dataOffset, header, 0, header.length);
                data = new byte[Sprite.toUnsignedShort(Sprite.toUnsignedShort(Utils.readShort(header, 20)))];
                System.arraycopy(src, dataOffset + header.length, data, 0, data.length);
            }
            // data starts with the palette, 2 bytes per entry, followed by idatSize bytes of image
            // data whose last 4 bytes are that chunk's CRC.
            int paletteSize = Sprite.toUnsignedShort(Utils.readShort(header, 18));
            byte transparentIndex = header[5];
            int idatSize = Sprite.toUnsignedShort(Utils.readShort(header, 20)) - Sprite.toUnsignedShort(Utils.readShort(header, 18));
            // The length adds the 8-byte signature, the 25-byte header chunk (4 length + 4 type +
            // 13 data + 4 CRC) and a palette chunk with 3 bytes per entry. For example,
            // paletteSize 32 means 16 entries and 8 + 48 + 4 = 60 bytes.
            int length = Sprite.pngSignature().length + 25 + (8 + paletteSize / 2 * 3 + 4);
            if (transparentIndex != -1) {
                // The transparency chunk has one byte per entry, so 16 entries add 28 bytes.
                length += 8 + paletteSize / 2 + 4;
            }
            // The image-data chunk occupies 8 bytes of length and type plus idatSize, counted as
            // (idatSize - 4) + 8 + 4 because its CRC is inside the data. The 12-byte trailer
            // follows.
            length += (idatSize - 4) + 8 + 4 + Sprite.pngTrailer().length;
            byte[] png = new byte[length];
            int imgWidth = Sprite.toUnsignedShort(Utils.readShort(header, 0));
            int imgHeight = Sprite.toUnsignedShort(Utils.readShort(header, 2));
            byte bitDepth = header[4];
            int paletteCrc = Utils.readInt(header, 6);
            int transparencyCrc = Utils.readInt(header, 10);
            int headerCrc = Utils.readInt(header, 14);
            byte[] signature = Sprite.pngSignature();
            System.arraycopy(signature, 0, png, 0, signature.length);
            int p = signature.length;
            // Header chunk: data length 13, chunk type, width, height, bit depth, colour type 3
            // (indexed palette), and zero bytes for compression, filter and interlace. The stored
            // CRC comes last.
            Utils.writeInt(png, p, 13);
            p += 4;
            Utils.writeInt(png, p, 1229472850);
            p += 4;
            Utils.writeInt(png, p, imgWidth);
            p += 4;
            Utils.writeInt(png, p, imgHeight);
            p += 4;
            png[p++] = bitDepth;
            png[p++] = 3;
            png[p++] = 0;
            png[p++] = 0;
            png[p++] = 0;
            Utils.writeInt(png, p, headerCrc);
            p += 4;
            // The palette is read from the start of data, and the returned offset is where the
            // next chunk begins.
            p = Sprite.writeRgbChunk(data, paletteSize, paletteCrc, png, p);
            if (transparentIndex != -1) {
                // paletteSize / 2 gives one alpha byte per palette entry.
                p = Sprite.writeTransparencyChunk(transparentIndex, paletteSize / 2, transparencyCrc, png, p);
            }
            // The declared length leaves out the 4 CRC bytes that end the copied data; those are
            // copied along with it.
            Utils.writeInt(png, p, idatSize - 4);
            p += 4;
            Utils.writeInt(png, p, 1229209940);
            p += 4;
            // Copies the last idatSize bytes of data, which is everything after the palette.
            System.arraycopy(data, data.length - idatSize, png, p, idatSize);
            p += idatSize;
            byte[] trailer = Sprite.pngTrailer();
            System.arraycopy(trailer, 0, png, p, trailer.length);
            Image img = Image.createImage(png, 0, png.length);
            // The stream is closed only on success. On failure the catch prints the file number
            // and returns null.
            if (!fromMemory) {
                stream.close();
            }
            return img;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(new StringBuffer().append("png:").append(index[pos + 4]).toString());
            return null;
        }
    }

    /**
     * Maps a signed 16-bit value into 0..65535, so -1 becomes 65535; non-negative ints pass
     * through unchanged.
     */
    private static int toUnsignedShort(int v) {
        if (v < 0) {
            return v + 65536;
        }
        return v;
    }

    // Writes a PLTE chunk, expanding RGB565 palette entries to RGB888.
    private static int writeRgbChunk(byte[] palette, int paletteSize, int crc, byte[] target, int targetOffset) {
        // Each 16-bit entry holds 5 bits of red, 6 of green and 5 of blue, each scaled to 0..255.
        // 0xF800 gives 255, 0, 0 and 0x07E0 gives 0, 255, 0. Integer division rounds down, so a
        // 5-bit value of 16 becomes 131.
        int p = targetOffset;
        Utils.writeInt(target, p, paletteSize / 2 * 3);
        p += 4;
        Utils.writeInt(target, p, 1347179589);
        p += 4;
        int n = paletteSize / 2;
        for (int i = 0; i < n; ++i) {
            int c = Utils.readShort(palette, i << 1);
            target[p] = (byte)((c >> 11 & 31) * 255 / 31);
            target[p + 1] = (byte)((c >> 5 & 63) * 255 / 63);
            target[p + 2] = (byte)((c & 31) * 255 / 31);
            p += 3;
        }
        Utils.writeInt(target, p, crc);
        p += 4;
        return p;
    }

    // Writes a tRNS chunk in which only the given palette entry is fully transparent.
    private static int writeTransparencyChunk(int colorIndex, int count, int crc, byte[] target, int targetOffset) {
        // Returns the offset after the chunk, or 0 without writing when colorIndex is -1. With
        // colorIndex 3 and count 5, the alpha bytes written are 255, 255, 255, 0, 255.
        if (colorIndex == -1) {
            return 0;
        }
        int p = targetOffset;
        Utils.writeInt(target, p, count);
        p += 4;
        Utils.writeInt(target, p, 1951551059);
        p += 4;
        for (int i = 0; i < count; ++i) {
            if (i == colorIndex) {
                target[p++] = 0;
                continue;
            }
            target[p++] = -1;
        }
        Utils.writeInt(target, p, crc);
        p += 4;
        return p;
    }

    /**
     * Removes only the Dictionary entry; cachedIds and getImage's one-entry memo are left as they
     * are.
     */
    public static void release(int id) {
        imageCache.remove(id);
    }

    /**
     * Forgets which ids getImage loaded without evicting them, so a later clearCache spares
     * those images.
     */
    public static void clear() {
        cachedIds = null;
    }

    /**
     * Evicts each id recorded by getImage that is above 3030000, such as 5151616, while ids up to
     * 3030000, such as 1000000, stay cached. It does nothing when no ids were recorded and drops
     * the list afterwards.
     */
    public static void clearCache() {
        if (cachedIds == null) {
            return;
        }
        int n = cachedIds.size();
        for (int i = n - 1; i >= 0; --i) {
            int id = Integer.parseInt((String)cachedIds.elementAt(i));
            if (id <= 3030000) continue;
            imageCache.remove(id);
        }
        cachedIds = null;
    }

    /**
     * Lookup order is the one-entry memo, then imageCache, then loadImage from the resource files.
     * A failed load, including one that throws, returns null and records nothing. A success is
     * cached, recorded in cachedIds as a decimal string for clearCache, and memoised.
     */
    public static Image getImage(int id) {
        if (lastImageId == id && lastImage != null) {
            return lastImage;
        }
        Image img = (Image)imageCache.get(id);
        if (img == null) {
            try {
                img = Sprite.loadImage(id, false);
            }
            catch (Exception exception) {
            }
            if (img == null) {
                return null;
            }
            try {
                if (cachedIds == null) {
                    cachedIds = new Vector();
                }
                cachedIds.addElement(Integer.toString(id));
            }
            catch (Exception exception) {
            }
            imageCache.put(id, img);
        }
        lastImage = img;
        lastImageId = id;
        return img;
    }

    /**
     * Evicts ids 1000000, 8000000 and 3020000 plus r * 10000 for r below 50. It also evicts
     * 2010000 to 2100000 except 2030000, since r = 2 is skipped. Frame caches are cleared for the
     * first 1000 names in GameState.queue.
     */
    public static void resetAll() {
        for (int r = 0; r < 1000; ++r) {
            if (r < 50) {
                int i = 1000000 + r * 10000;
                Sprite.evictImage(i);
                i = 8000000 + r * 10000;
                Sprite.evictImage(i);
                i = 3020000 + r * 10000;
                Sprite.evictImage(i);
            }
            if (r < 10 && r != 2) {
                int i = 2010000 + r * 10000;
                Sprite.evictImage(i);
            }
            if (GameState.queue.size() <= r) continue;
            String s = (String)GameState.queue.elementAt(r);
            SpriteSheet.namesCache.remove(s);
            SpriteSheet.cache.remove(s);
        }
    }

    /**
     * The SpriteSheet caches are keyed by the decimal string of the id, so id 1010000 removes the
     * key "1010000" there.
     */
    private static void evictImage(int id) {
        Sprite.imageCache.remove(id);
        SpriteSheet.namesCache.remove(Integer.toString(id));
        SpriteSheet.cache.remove(Integer.toString(id));
    }

    /**
     * Runs only once: after the first call frames is non-null, and it is empty when frameData was
     * missing. The unpacked frameData starts with the frame count and the page count, followed by
     * the frames back to back.
     */
    public static void resetTiles() {
        try {
            if (frames == null) {
                int offset = 0;
                int frameCount = 0;
                int pageCount = 0;
                if (TileMap.frameData != null) {
                    // The packed buffer is replaced by its unpacked form from ResourceReader, and
                    // the two counts come from its first four bytes.
                    ResourceReader r = new ResourceReader(TileMap.frameData);
                    byte[] unpacked = r.read();
                    TileMap.frameData = null;
                    TileMap.frameData = unpacked;
                    frameCount = Utils.readShort(unpacked, 0);
                    offset += 2;
                    pageCount = Utils.readShort(TileMap.frameData, 2);
                    offset += 2;
                }
                frames = new AnimatedSprite[frameCount];
                pageImages = new Image[pageCount];
                if (TileMap.headerData != null) {
                    // Pages below 610, or below 141 when WorldCanvas.phase is not 0, stay null.
                    // The rest load from the in-memory buffers, so this has to run before those
                    // buffers are cleared below.
                    int start = WorldCanvas.phase == 0 ? 610 : 141;
                    int page = start;
                    while (page < pageCount) {
                        Sprite.pageImages[page] = Sprite.loadImage(page, true);
                        ++page;
                    }
                }
                // Without frame data the method returns here, and the TileMap buffers are not
                // cleared.
                if (TileMap.frameData == null) return;
                int i = 0;
                while (i < frameCount) {
                    AnimatedSprite a = new AnimatedSprite();
                    // readFrom returns the offset just past the frame it read, so frames are
                    // parsed in sequence starting at byte 4.
                    offset = a.readFrom(TileMap.frameData, offset);
                    Sprite.frames[i] = a;
                    // Progress is i * 100 / frameCount, so frame 50 of 200 reports 25. It is
                    // skipped once targetProgress exceeds 98.
                    if (MainCanvas.targetProgress <= 98) {
                        MainCanvas.getInstance().setProgress(i * 100 / frameCount);
                    }
                    ++i;
                }
                // Once these are null, later in-memory loadImage calls read from the BattleScreen
                // arrays instead.
                TileMap.frameData = null;
                TileMap.imageData = null;
                TileMap.headerData = null;
                return;
            }
            return;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static {
        // lastImageId starts at 0 while lastImage is null, so getImage's memo check fails until
        // its first successful lookup.
        pageImages = null;
        imageCache = new Dictionary();
        cachedIds = null;
        lastImageId = 0;
    }
}
