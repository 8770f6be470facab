/*
 * Static helpers shared by the game's screens. They save and restore the clip and draw text,
 * frames, panels, bars, scroll bars and map routes on a MIDP Graphics; they check, split and wrap
 * strings; they pack big-endian bytes; they load resources with a per-byte XOR of 0xF; and they
 * persist login, network, settings and cached UI/menu data through RecordStore as delimited
 * strings. All state is static: one saved clip rectangle, a lazily built stripe image and corner
 * sprite, the digit sprite, a Random, and the drag origin used by touch scrolling. saveLogin and
 * saveNetSetting write records that getLoginField, getLoginNames, removeLoginEntry, loadNetSetting
 * and getNetSettingValue parse back, so the '&', '|' and '_' separators must match on both sides.
 * drawFramedBox draws corners only after refreshCornerSprite has created the corner sprite.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Utils {
    /**
     * Set once, when the class is loaded, by the static initializer.
     */
    public static long startTime;
    /**
     * Read once at class load from the default font, so it does not follow any later font change.
     */
    public static int fontHeight;
    /**
     * Holds a single saved clip rectangle as shorts. Each saveClip overwrites it, so save/restore
     * pairs cannot nest, and coordinates outside the short range wrap when cast.
     */
    private static short clipX;
    private static short clipY;
    private static short clipWidth;
    private static short clipHeight;
    /**
     * Cached stripe tile. drawStripes rebuilds it only when it is missing or narrower than the
     * requested stripe width.
     */
    private static Image stripeImage;
    /**
     * Chooses between stripe drawing and a plain black fill in drawStripes; the static initializer
     * sets it to true.
     */
    private static boolean useStripes;
    private static Random random;
    /**
     * drawNumber picks a digit frame on this sprite with setOffsetX before each draw.
     */
    public static Sprite digitSprite;
    /**
     * Last touch y seen by touchScrollDirection in drag mode. 0 means no origin is recorded, so
     * the next touch only stores its y.
     */
    public static int dragOrigin;
    public static boolean dragMode;
    /**
     * Stays null until refreshCornerSprite runs. While it is null, drawFramedBox skips the corners
     * because the exception inside it is swallowed.
     */
    private static Sprite cornerSprite;

    /**
     * Records the current clip so that restoreClip can put it back; drawStripes brackets its own
     * setClip with this pair.
     */
    public static void saveClip(Graphics g) {
        Utils.clipX = (short) g.getClipX();
        Utils.clipY = (short) g.getClipY();
        Utils.clipWidth = (short) g.getClipWidth();
        Utils.clipHeight = (short) g.getClipHeight();
    }

    /**
     * Opens the clip to the whole screen. This does not bring back the rectangle that saveClip
     * stored.
     */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public static void restoreClip(Graphics g) {
        g.setClip(Utils.clipX, Utils.clipY, Utils.clipWidth, Utils.clipHeight);
    }

    /**
     * Frames sit side by side in one strip at full image height, so frame 2 with frameWidth 16 is
     * read from source x 32. Anchor 20 is TOP|LEFT.
     */
    public static void drawImageFrame(Graphics g, Image img, int x, int y, int frame, int frameWidth, int transform) {
        SpriteSheet.drawRegion(g, img, frame * frameWidth, 0, frameWidth, img.getHeight(), transform, x, y, 20);
    }

    /**
     * Anchor 20 is Graphics.TOP|Graphics.LEFT, so (x, y) is the image's top-left corner.
     */
    private static void drawImageAt(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, 20);
    }

    /**
     * Accepts only space, 0-9, A-Z and a-z. An empty string returns true, and a null string fails
     * inside the try and returns false.
     */
    public static boolean isAlphanumeric(final String s) {
        try {
            for (int i = 0, length = s.length(); i < length; i++) {
                final char c = s.charAt(i);
                if (c != 32 && (c < 48 || c > 57) && (c < 65 || c > 90)) {
                    if ((c < 97 || c > 122)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Returns false as soon as any character lies in 1..254. Characters 0, 255 and everything
     * above pass, and an empty string returns true.
     */
    public static boolean isAllChinese(final String text) {
        for (int len = text.length(), i = 0; i < len; ++i) {
            if (text.charAt(i) > '\0' && text.charAt(i) < '\u00ff') {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidEmail(final String s) {
        try {
            final int index = s.indexOf("@");
            // '@' must be present and must not be the first character; only its first occurrence
            // is used, so a second '@' ends up in the domain and is rejected there.
            if (index == 0 || index == -1) {
                return false;
            }
            if (!isAlphanumeric(s.substring(0, index))) {
                return false;
            }
            String domain = null;
            // Only the suffixes ".com" and ".cn" are accepted. If the '@' lies inside the suffix,
            // substring throws and the catch returns false.
            if (s.endsWith(".com")) {
                domain = s.substring(index + 1, s.length() - 4);
            } else if (s.endsWith(".cn")) {
                domain = s.substring(index + 1, s.length() - 3);
            } else {
                return false;
            }
            return !domain.equals("") && isAlphanumeric(domain);
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Reads a length-prefixed block: `length` header bytes (1, 2 or 4) are decoded big-endian as
     * the payload size, then that many single bytes follow, each XORed with 0xF when xorFlag is
     * set. With no stream, the given data itself is copied (and XORed). Returns null on any
     * failure.
     */
    public static byte[] readXoredBytes(InputStream in, boolean xorFlag, int length, byte[] data) {
        if (in == null && data == null) {
            return null;
        }
        try {
            // The header is read only when the caller passes no data. A single read may return
            // fewer bytes, and the missing ones stay 0.
            if (data == null) {
                data = new byte[length];
                try {
                    in.read(data);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // Un-XORs the header in place. When the caller supplied data together with a stream,
            // the caller's array is changed.
            if (xorFlag && in != null) {
                for (int j = 0; j < data.length; ++j) {
                    data[j] ^= 0xF;
                }
            }
            byte[] value = null;
            int valueLen = 0;
            if (in != null) {
                // A header size other than 1, 2 or 4 leaves valueLen at 0 and yields an empty
                // array. A 1- or 2-byte header is signed, so a negative size throws and ends in
                // the catch, which returns null.
                if (data.length == 1) {
                    valueLen = data[0];
                } else if (data.length == 2) {
                    valueLen = readShort(data, 0);
                } else if (data.length == 4) {
                    valueLen = readInt(data, 0);
                }
                value = new byte[valueLen];
                int i = 0;
                while (i < valueLen) {
                    value[i] = (byte) in.read();
                    if (xorFlag) {
                        value[i] ^= 0xF;
                    }
                    ++i;
                }
                // The stream is closed here, so the caller cannot read anything more from it.
                in.close();
            } else if (data != null) {
                value = new byte[valueLen = data.length];
                int k = 0;
                while (k < valueLen) {
                    value[k] = data[k];
                    if (xorFlag) {
                        value[k] ^= 0xF;
                    }
                    ++k;
                }
            }
            return value;
        } catch (final Exception e) {
            e.printStackTrace();
            try {
                if (in != null) {
                    in.close();
                }
            } catch (final IOException ignored) {
            }
            return null;
        }
    }

    /**
     * Resolves the path against Object's class, so the path is expected to be absolute from the
     * resource root. A missing resource yields null.
     */
    public static InputStream openResource(String path) {
        try {
            return new Object().getClass().getResourceAsStream(path);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The file name is appended to the first entry of GameConstants.networkPaths. A missing
     * resource passes null on to readXoredBytes, which then returns null.
     */
    public static byte[] loadResource(String filename, boolean xorFlag, int length) {
        final String path = new StringBuffer().append(GameConstants.networkPaths[0]).append(filename).toString();
        try {
            return readXoredBytes(openResource(path), xorFlag, length, null);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses one read call, so a short read leaves trailing zero bytes in the returned array of
     * exactly `length` bytes.
     */
    public static byte[] readBytes(InputStream in, int length) {
        try {
            byte[] b = new byte[length];
            in.read(b, 0, length);
            return b;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One leading separator is dropped and a trailing separator adds no empty piece, but adjacent
     * separators inside still give empty pieces: split("|a||b|", "|") returns {"a", "", "b"}. An
     * empty input returns {""}.
     */
    public static String[] split(final String s, final String pattern) {
        if (s.equals("")) {
            return new String[]{s};
        }
        final Vector result = new Vector<String>();
        String marker = s;
        final int patternLength = pattern.length();
        // Strips at most one leading separator before scanning.
        if (marker.length() >= patternLength && marker.substring(0, patternLength).equals(pattern)) {
            marker = marker.substring(patternLength, marker.length());
        }
        int index;
        while ((index = marker.indexOf(pattern)) != -1) {
            result.addElement(marker.substring(0, index));
            marker = marker.substring(index + pattern.length(), marker.length());
        }
        // An empty leftover, for example after a trailing separator, is not added.
        if (marker.length() != 0) {
            result.addElement(marker);
        }
        final int count = result.size();
        final String[] strings = new String[count];
        for (int i = 0; i < count; ++i) {
            strings[i] = (String) result.elementAt(i);
        }
        result.removeAllElements();
        return strings;
    }

    /**
     * Skips text whose top is above -20 or below the screen bottom. Anchor 0 places the text's
     * top-left at (x, y).
     */
    public static void drawText(Graphics g, String text, int x, int y, Font font, int color) {
        if (y < -20 || y > MainCanvas.screenHeight) {
            return;
        }
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    /**
     * The shadow is drawn first, one pixel right and down, so the main text covers it.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y, Font font, int color, int shadowColor) {
        if (y < -20 || y > MainCanvas.screenHeight) {
            return;
        }
        g.setFont(font);
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y + 1, 0);
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    /**
     * Fills the area with 5-pixel-high tinted stripes inside a temporary clip, then restores the
     * caller's clip through the saved-clip fields.
     */
    public static void drawStripes(Graphics g, int x, int y, int width, int height, int stripeWidth) {
        if (Utils.useStripes) {
            saveClip(g);
            g.setClip(x, y, width, height);
            // The tile is rebuilt only when it is too narrow, so once a wide stripe has been
            // requested, later narrower calls reuse the wide tile.
            if (Utils.stripeImage == null || Utils.stripeImage.getWidth() < stripeWidth) {
                Utils.stripeImage = createTintedImage(stripeWidth, 5, 7, 1310795);
            }
            int j = 0;
            // One tile row every 5 pixels until the height is covered; the clip trims the last
            // row.
            while (j < height) {
                try {
                    SpriteSheet.drawRegion(g, Utils.stripeImage, 0, 0, width, Utils.stripeImage.getHeight(), 0, x, y + j, 20);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                j += 5;
            }
            restoreClip(g);
        } else {
            g.setColor(0);
            g.fillRect(x, y, width, height);
        }
    }

    /**
     * Builds a solid width x height image with per-pixel alpha. Alpha is given in tenths, clamped
     * to 0..10, and rgb -1 keeps full white.
     */
    public static final Image createTintedImage(final int width, final int height, int alpha, final int rgb) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 10) {
            alpha = 10;
        }
        final int[] rgbData = new int[width * height];
        // Scales tenths to 0..255: alpha 7 gives 7 * 255 / 10 = 178 in the top byte, over white
        // RGB.
        int argb = alpha * 255 / 10 << 24 | 0xFFFFFF;
        if (rgb != -1) {
            // ANDing with 0xFF000000|rgb keeps the computed alpha and replaces the white channels
            // with rgb.
            argb &= (0xFF000000 | rgb);
        }
        for (int i = 0; i < rgbData.length; ++i) {
            rgbData[i] = -1;
            rgbData[i] &= argb;
        }
        return Image.createRGBImage(rgbData, width, height, true);
    }

    /**
     * A length of zero or less returns "" without touching the stream. The bytes come from one
     * read call and are decoded as UTF-8; any failure returns null.
     */
    public static String readUtf8String(InputStream in, int length) {
        if (length <= 0) {
            return "";
        }
        String value = null;
        try {
            byte[] b = new byte[length];
            in.read(b, 0, length);
            value = new String(b, "UTF-8");
        } catch (final Exception e) {
            e.printStackTrace();
            value = null;
        }
        return value;
    }

    /**
     * Big-endian: 0x01020304 is stored as bytes 1, 2, 3, 4 starting at offset.
     */
    public static void writeInt(final byte[] buffer, final int offset, final int value) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16 & 0xFF);
        buffer[offset + 2] = (byte) (value >> 8 & 0xFF);
        buffer[offset + 3] = (byte) value;
    }

    /**
     * Reverses writeInt. Masking each byte with 0xFF stops sign extension from corrupting the
     * higher bytes.
     */
    public static int readInt(final byte[] buffer, final int offset) {
        return (buffer[offset] & 0xFF) << 24 | (buffer[offset + 1] & 0xFF) << 16 | (buffer[offset + 2] & 0xFF) << 8 | (buffer[offset + 3] & 0xFF);
    }

    /**
     * Big-endian and signed: bytes 0xFF, 0xFE give -2. Use unsignedShort for the 0..65535 reading.
     */
    public static short readShort(final byte[] buffer, final int offset) {
        return (short) (((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF));
    }

    /**
     * Writes the high byte first, matching readShort.
     */
    public static void writeShort(final byte[] buffer, final int offset, final short value) {
        buffer[offset] = (byte) (value >> 8 & 0xFF);
        buffer[offset + 1] = (byte) value;
    }

    /**
     * Left soft-key zone: x in 0..45 within the bottom 20 pixels, with the edges excluded by
     * isInRect.
     */
    public static boolean isInLeftSoftKey(final int x, final int y) {
        return isInRect(x, y, 0, 45, MainCanvas.screenHeight - 20, MainCanvas.screenHeight);
    }

    public static boolean isInRightSoftKey(final int x, final int y) {
        return isInRect(x, y, MainCanvas.screenWidth - 45, MainCanvas.screenWidth, MainCanvas.screenHeight - 20, MainCanvas.screenHeight);
    }

    /**
     * Covers the strip between the left soft key and the left edge of the centered pageInfo text.
     * It is never hit when the screen has no page info.
     */
    public static boolean isInLeftButton(final GameScreen screen, final int x, final int y) {
        if (screen.pageInfo != null) {
            return isInRect(x, y, 45, (MainCanvas.screenWidth >> 1) - (GameConstants.defaultFont.stringWidth(screen.pageInfo) >> 1), MainCanvas.screenHeight - 20, MainCanvas.screenHeight);
        }
        return false;
    }

    public static boolean isInRightButton(final GameScreen screen, final int x, final int y) {
        if (screen.pageInfo != null) {
            return isInRect(x, y, (MainCanvas.screenWidth >> 1) + (GameConstants.defaultFont.stringWidth(screen.pageInfo) >> 1), MainCanvas.screenWidth - 45, MainCanvas.screenHeight - 20, MainCanvas.screenHeight);
        }
        return false;
    }

    /**
     * All four bounds are exclusive, so a touch exactly on an edge is outside.
     */
    public static boolean isInRect(final int px, final int py, final int x1, final int x2, final int y1, final int y2) {
        if (px <= x1 || px >= x2 || py <= y1 || py >= y2) {
            return false;
        }
        return true;
    }

    public static void drawRectOutline(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.drawRect(x, y, width, height);
    }

    public static void drawPlainFrame(Graphics g, int x, int y, int width, int height) {
        drawFramedBox(g, x, y, width, height, false);
    }

    public static void drawFilledRect(final Graphics g, final int x, final int y, final int width, final int height) {
        g.fillRect(x, y, width, height);
    }

    public static void drawImageRegion(final Graphics g, final Image image, final int xSrc, final int ySrc, final int width, final int height, final int transform, final int xDest, final int yDest, final int anchor) {
        try {
            SpriteSheet.drawRegion(g, image, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The shift pair clears the sign bit, so the result lies in 0..max-1. max must be positive; 0
     * throws ArithmeticException.
     */
    public static int randomInt(int max) {
        return ((Utils.random.nextInt() << 1) >>> 1) % max;
    }

    // Stores the new entry first, followed by up to four older entries of other users.
    public static void saveLogin(String userName, String password, int accountType, int netMode, int serverLine, int entryId, String serverId, String serverName, String grant) {
        // Any failure, including a malformed stored entry, is swallowed, and then nothing is
        // written.
        try {
            // Empty server fields are stored as two spaces, so that readers always find text in
            // those fields.
            if (serverName == null || serverName.equals("")) {
                serverName = "  ";
            }
            if (serverId == null || serverId.equals("")) {
                serverId = "  ";
            }
            // Field order is id|user|password|accountType|netMode|line|serverId|serverName|grant.
            // Readers use index 1 as the user name.
            String entry = new StringBuffer().append(entryId).append("|").append(userName).append("|").append(password).append("|").append(accountType)
                    .append("|").append(netMode).append("|").append(serverLine).append("|").append(serverId).append("|").append(serverName)
                    .append("|").append(grant).toString();
            String stored;
            String[] entries;
            // Records are separated by '&'. An older record with the same user name is dropped, so
            // each user appears once and the new entry comes first.
            if ((stored = RecordStore.readString("PET_OL_Login_NEW", 1)) != null && !"".equals(stored) && (entries = split(stored, "&")) != null) {
                int length = entries.length;
                int count = 1;
                for (int i = 0; i < length; i++) {
                    String other = entries[i];
                    String[] parts = split(other, "|");
                    if (parts != null && !parts[1].equals(userName)) {
                        // count starts at 1 for the new entry, so at most five entries are kept.
                        if (count >= 5) {
                            break;
                        }
                        entry = new StringBuffer().append(entry).append("&").append(other).toString();
                        count++;
                    }
                }
            }
            // Rewrites record 1 of the login store with the rebuilt list.
            RecordStore.writeString("PET_OL_Login_NEW", 1, entry);
        } catch (final Exception e) {
        }
    }

    /**
     * Draws a framed bar centered on centerX. The style chooses a cap/fill image pair, the fill
     * tiles are repeated up to the filled width, and a mirrored cap closes the bar.
     */
    public static void drawPercentBar(Graphics g, int centerX, int y, int percent, int hint, int flags, int style) {
        Sprite.getImage(6070000);
        Image cap = Sprite.getImage(6090000);
        Image fill = Sprite.getImage(6110000);
        Image frame = Sprite.getImage(6130000);
        // Vertical centering uses the cap loaded before the style switch, so the style does not
        // change barY.
        int barY = y + (frame.getHeight() - cap.getHeight() >> 1);
        // Styles 0, 1 and 2 choose cap and fill images; any other style keeps the defaults loaded
        // above.
        switch (style) {
            case 0:
                cap = Sprite.getImage(6070000);
                fill = Sprite.getImage(6080000);
                break;
            case 1:
                cap = Sprite.getImage(6090000);
                fill = Sprite.getImage(6100000);
                break;
            case 2:
                cap = Sprite.getImage(6110000);
                fill = Sprite.getImage(6120000);
                break;
            default:
                break;
        }
        // The frame is centered on centerX, and the caps sit 3 pixels inside its left and right
        // edges.
        int frameX = centerX - (frame.getWidth() >> 1);
        int capX = frameX + 3;
        drawImageAt(g, frame, frameX, y);
        drawImageAt(g, cap, capX, barY);
        int fillX = capX + cap.getWidth();
        int fillWidth = fill.getWidth();
        // Unfilled width in pixels: a frame 106 wide at 40 percent gives (106 - 6) * 60 / 100 =
        // 60.
        int emptyWidth = (frame.getWidth() - 6) * (100 - percent) / 100;
        int endX = frameX + frame.getWidth() - cap.getWidth() - 3;
        // Whole fill tiles only; a partial tile is never drawn, so the fill snaps down to a
        // multiple of the tile width.
        for (; fillX + fillWidth <= endX - emptyWidth; fillX += fillWidth) {
            drawImageAt(g, fill, fillX, barY);
        }
        // Once the loop has ended, its exit condition holds, so the closing cap is drawn right
        // after the last whole tile.
        if (fillX + fillWidth > endX - emptyWidth) {
            // mirrored cap closes the filled part
            SpriteSheet.drawRegion(g, cap, 0, 0, cap.getWidth(), cap.getHeight(), 2, fillX, barY, 0);
        }
    }

    /**
     * Stored as "mode_host". loadNetSetting and getNetSettingValue split on '_'.
     */
    public static void saveNetSetting(int mode, String host) {
        try {
            RecordStore.writeString("PET_OL_NetSet_NEW", 1, new StringBuffer().append("").append(mode).append("_").append(host).toString());
        } catch (final Exception e) {
        }
    }

    /**
     * Writes only when no record with this name exists yet, so the first save wins and later calls
     * do not overwrite it.
     */
    public static void saveMenuData(int menuId, String[] data) {
        try {
            final String storeName = new StringBuffer().append("mu_").append(menuId).toString();
            byte[] savedData = RecordStore.readBytes(storeName);
            if (savedData == null) {
                RecordStore.writeStrings(storeName, data);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Twelve '|'-separated fields in this parameter order, with the booleans written as "true" or
     * "false".
     */
    public static void saveSettings(int lineSetting, boolean chatSetting, boolean effectSetting, boolean musicSetting, int soundSetting, boolean slotSetting, boolean nameSetting, int tipSetting, int mapSetting, boolean teamSetting, boolean tradeSetting, boolean pkSetting) {
        try {
            RecordStore.writeString("PET_OL_SystemSet", 1, new StringBuffer().append(lineSetting).append("|").append(chatSetting).append("|").append(effectSetting).append("|").append(musicSetting).append("|").append(soundSetting).append("|").append(slotSetting).append("|").append(nameSetting).append("|").append(tipSetting).append("|").append(mapSetting).append("|").append(teamSetting).append("|").append(tradeSetting).append("|").append(pkSetting).toString());
        } catch (final Exception e) {
        }
    }

    /**
     * Three '|'-separated numbers: loading, total, num.
     */
    public static void saveFlowData(long loading, long total, int num) {
        try {
            RecordStore.writeString("PET_OL_FlowData", 1, new StringBuffer().append(loading).append("|").append(total).append("|").append(num).toString());
        } catch (final Exception e) {
        }
    }

    /**
     * Maps a signed byte value to 0..255, so -1 becomes 255.
     */
    public static int unsignedByte(int val) {
        if (val < 0) {
            return val + 256;
        }
        return val;
    }

    /**
     * Maps a signed short value to 0..65535, so -2 becomes 65534.
     */
    public static int unsignedShort(int val) {
        if (val < 0) {
            return val + 65536;
        }
        return val;
    }


    /**
     * A string longer than 19 characters is checked in two pieces (the first 18 characters and the
     * rest). Such a string passes when both pieces parse, even if the whole value would not fit in
     * a long.
     */
    public static boolean isLongNumber(final String value) {
        try {
            if (value.length() > 19) {
                Long.parseLong(value.substring(0, 18));
                Long.parseLong(value.substring(18, value.length()));
            } else {
                Long.parseLong(value);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fills the background, then a foreground bar proportional to val/maxVal, and draws a black
     * border one pixel larger than the fill.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int width, int height, int val, int maxVal, int forecolor, int bgcolor, boolean border) {
        g.setColor(bgcolor);
        g.fillRect(x + 1, y + 1, width, height - 1);

        // A maxVal of 0 becomes 1, which avoids division by zero.
        if (maxVal == 0) {
            maxVal = 1;
        }

        // For example, width 100, val 30 and maxVal 120 give a 25-pixel bar. A val above maxVal
        // draws past the width.
        int barWidth = width * val / maxVal;

        g.setColor(forecolor);
        g.fillRect(x + 1, y + 1, barWidth, height - 1);

        g.setColor(0);
        g.drawRect(x, y, width + 1, height);
    }

    /**
     * Shows only the last two digits, with y as the bottom edge. 123 draws "23" with the ones
     * digit 5 pixels to the right, and 7 draws a single digit at x.
     */
    public static void drawNumber(Graphics g, int x, int y, int value) {
        int tens = value % 100 / 10;
        int ones = value % 10;

        if (tens > 0) {
            Utils.digitSprite.setOffsetX(tens);
            Utils.digitSprite.drawAt(g, x, y - Utils.digitSprite.getHeight(), 0);
            Utils.digitSprite.setOffsetX(ones);
            Utils.digitSprite.drawAt(g, x + 5, y - Utils.digitSprite.getHeight(), 0);
        } else {
            Utils.digitSprite.setOffsetX(ones);
            Utils.digitSprite.drawAt(g, x, y - Utils.digitSprite.getHeight(), 0);
        }
    }

    /**
     * Returns "*" followed by a digit chosen from the fifth decimal digit of the unsigned value.
     * This applies only when Item.isInRange accepts the value for 100, 110 or 67; otherwise the
     * result is "*0".
     */
    public static String getRankLabel(int rankValue) {
        // 1090000 / 10000 = 109, and 109 % 10 = 9, which maps to "*5". A digit of 8 or 4 maps to
        // "*7", 7 to "*4", 6 to "*3", and anything else to "*0".
        long rankDigit = Item.toUnsigned(rankValue) / 10000L % 10L;
        String label = "*";
        String result;

        if (Item.isInRange(100, rankValue) || Item.isInRange(110, rankValue) || Item.isInRange(67, rankValue)) {
            if (rankDigit == 9L) {
                result = new StringBuffer().append(label).append("5").toString();
            } else if (rankDigit == 8L || rankDigit == 4L) {
                result = new StringBuffer().append(label).append("7").toString();
            } else if (rankDigit == 7L) {
                result = new StringBuffer().append(label).append("4").toString();
            } else if (rankDigit == 6L) {
                result = new StringBuffer().append(label).append("3").toString();
            } else {
                result = new StringBuffer().append(label).append("0").toString();
            }
        } else {
            result = new StringBuffer().append(label).append("0").toString();
        }

        return result;
    }

    /**
     * Same digit-to-index mapping as getRankLabel, but it returns a palette color: digit 9 gives
     * colorPalette[5], and the default case gives colorPalette[0].
     */
    public static int getRankColor(long rankValue) {
        long rankDigit = rankValue;

        // Values 0..9 are used directly as the digit. Larger values take the fifth decimal digit,
        // and the range checks use the value cast to int.
        if (rankValue > 9L) {
            rankDigit = rankValue / 10000L % 10L;
        }

        int result;

        if (Item.isInRange(100, (int) rankValue) || Item.isInRange(110, (int) rankValue) || Item.isInRange(67, (int) rankValue)) {
            if (rankDigit == 9L) {
                result = GameConstants.colorPalette[5];
            } else if (rankDigit == 8L || rankDigit == 4L) {
                result = GameConstants.colorPalette[7];
            } else if (rankDigit == 7L) {
                result = GameConstants.colorPalette[4];
            } else if (rankDigit == 6L) {
                result = GameConstants.colorPalette[3];
            } else {
                result = GameConstants.colorPalette[0];
            }
        } else {
            result = GameConstants.colorPalette[0];
        }

        return result;
    }

    /**
     * Creates a buffer when given null, so callers must keep the returned reference rather than
     * the one they passed.
     */
    public static StringBuffer appendString(StringBuffer buffer, String str) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }

        buffer.append(str);
        return buffer;
    }

    /**
     * Same null rule as appendString.
     */
    public static StringBuffer appendLong(StringBuffer buffer, long value) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }

        buffer.append(value);
        return buffer;
    }

    /**
     * Draws the label between 【 and 】, centered in boxWidth and raised by yOffset. Null or empty
     * labels draw nothing.
     */
    public static void drawTitledLabel(Graphics g, String label, int xPosition, int yPosition, int boxWidth, int yOffset) {
        if (label == null || label.equals("")) {
            return;
        }

        // In scene 6 a decorative sprite is added 15 pixels in from each top corner of the screen.
        if (WorldCanvas.sceneIndex == 6) {
            Sprite icon = new Sprite(5920000);
            int iconWidth = icon.frameWidth;
            icon.drawAt(g, 15, 0, 0);
            icon.drawAt(g, MainCanvas.screenWidth - 15 - iconWidth, 0, 0);
        }

        StringBuffer sb = null;
        sb = appendString(sb, "\u3010");
        sb = appendString(sb, label);
        sb = appendString(sb, "\u3011");

        int textWidth = GameConstants.defaultFont.stringWidth(sb.toString());
        // White text with a black shadow. Centering uses the width of the bracketed string, so the
        // brackets count toward it.
        drawShadowText(g, sb.toString(), xPosition + (boxWidth - textWidth) / 2, yPosition + 5 - yOffset, GameConstants.defaultFont, 16777215, 0);
    }

    /**
     * Two 45x20 framed buttons on the bottom edge of the box, one left-aligned and one
     * right-aligned. An empty or null label hides its button.
     */
    public static void drawDualButtons(Graphics g, String leftLabel, String rightLabel, int xPosition, int yPosition, int boxWidth, int boxHeight) {
        int buttonHeight = 20;
        int buttonWidth = 45;
        int y = yPosition + boxHeight - buttonHeight;
        // Centers the font height inside the 20-pixel button and adds 1 pixel.
        int textY = y + (buttonHeight - GameConstants.defaultFont.getHeight()) / 2 + 1;

        if (leftLabel != null && !leftLabel.equals("")) {
            drawFramedBox(g, xPosition, y, buttonWidth, buttonHeight, true);
            drawShadowText(g, leftLabel, xPosition + (buttonWidth - GameConstants.defaultFont.stringWidth(leftLabel)) / 2, textY, GameConstants.defaultFont, 16777215, 0);
        }

        if (rightLabel != null && !rightLabel.equals("")) {
            int rightX = xPosition + boxWidth - buttonWidth;
            drawFramedBox(g, rightX, y, buttonWidth, buttonHeight, true);
            drawShadowText(g, rightLabel, rightX + (buttonWidth - GameConstants.defaultFont.stringWidth(rightLabel)) / 2, textY, GameConstants.defaultFont, 16777215, 0);
        }
    }

    /**
     * The outline width is width - 1, matching drawFramedBox's outer rectangle.
     */
    public static void drawTintedPanel(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor) {
        drawInsetPanel(g, x, y, width, height, 0, fillColor);
        drawRectOutline(g, x, y, width - 1, height, borderColor);
    }

    /**
     * Afterwards the clip is the full screen, not the caller's previous clip.
     */
    public static void fillClippedRect(Graphics g, int x, int y, int width, int height, int color) {
        g.setClip(x, y, width, height);
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Applies Layout.style before filling and then opens the clip to the full screen.
     */
    public static void fillStyled(Graphics g, int x, int y, int width, int height, int color) {
        g.setClip(x, y, width, height);
        Painter.applyStyle(g, Layout.style);
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Draws nothing when the content fits. The track is black with grey lines, and the thumb
     * length is proportional to visible/content.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int offset, int visibleHeight, int contentHeight) {
        if (visibleHeight >= contentHeight) {
            return;
        }
        // For example, visible 100 and content 400 give a 25-pixel thumb.
        int thumbHeight = visibleHeight * visibleHeight / contentHeight;
        g.setClip(x, y, 4, visibleHeight);
        g.setColor(0);
        g.fillRect(x, y, 4, visibleHeight);
        g.setColor(128, 128, 128);
        g.drawLine(x + 1, y, x + 1, y + visibleHeight);
        g.drawLine(x + 2, y, x + 2, y + visibleHeight);
        g.setColor(16774532);
        // offset is used directly as the thumb's pixel position inside the track, so callers pass
        // a value that is already scaled.
        g.drawLine(x + 1, y + offset, x + 1, y + offset + thumbHeight);
        g.drawLine(x + 2, y + offset, x + 2, y + offset + thumbHeight);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    // Returns the scroll key for a touch inside the area, or 0 when there is nothing to scroll.
    public static short touchScrollDirection(int x, int y, int areaX, int areaY, int areaWidth, int areaHeight, int contentHeight) {
        // Short content never scrolls, whatever the touch position.
        if (areaHeight >= contentHeight) {
            return 0;
        }
        if (x >= areaX && x <= areaX + areaWidth) {
            if (y >= areaY && y <= areaY + areaHeight) {
                // Drag mode compares each touch with the previous one: upward motion returns
                // keyCodes[5], downward motion returns keyCodes[4], and no motion returns 0.
                if (dragMode) {
                    // dragOrigin 0 means no origin. This method never resets it to 0, so callers
                    // must clear it when a drag ends.
                    if (Utils.dragOrigin == 0) {
                        Utils.dragOrigin = y;
                        return 0;
                    }
                    if (y - Utils.dragOrigin < 0) {
                        Utils.dragOrigin = y;
                        return GameConstants.keyCodes[5];
                    }
                    if (y - Utils.dragOrigin > 0) {
                        Utils.dragOrigin = y;
                        return GameConstants.keyCodes[4];
                    }
                    Utils.dragOrigin = y;
                } else {
                    // Tap mode ignores the bottom 35 pixels of the screen, where the soft-key band
                    // lies.
                    if (y > MainCanvas.screenHeight - 35) {
                        return 0;
                    }
                    // A tap below the area's midline returns keyCodes[5] and a tap above it
                    // returns keyCodes[4]; a tap exactly on the midline returns 0.
                    if (y > areaY + areaHeight / 2) {
                        return GameConstants.keyCodes[5];
                    }
                    if (y < areaY + areaHeight / 2) {
                        return GameConstants.keyCodes[4];
                    }
                }
                return 0;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Flags 2 and 4 both add a plain frame. Other flag values give only the styled fill.
     */
    public static void drawInsetPanel(Graphics g, int x, int y, int width, int height, int flags, int color) {
        fillStyled(g, x, y, width, height, color);
        g.setClip(x, y, width, height);
        if ((flags & 2) != 0) {
            drawFramedBox(g, x, y, width, height, false);
        } else if ((flags & 4) != 0) {
            drawFramedBox(g, x, y, width, height, false);
        }
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // Reapplies Layout.style after the frame, so later drawing uses the same style as the
        // fill.
        Painter.applyStyle(g, Layout.style);
    }

    /**
     * Creates the corner sprite on first use with the current scene index as its offset, and
     * afterwards only updates that offset. drawFramedBox needs this to have run once.
     */
    public static void refreshCornerSprite() {
        if (cornerSprite == null) {
            cornerSprite = new Sprite(5671616, WorldCanvas.sceneIndex);
            return;
        }
        cornerSprite.setOffsetX(WorldCanvas.sceneIndex);
    }

    /**
     * The inner panel is inset by 1 pixel. The top and left edges use lightColor and the bottom
     * and right edges use darkColor, which gives a raised look.
     */
    public static void drawBevelBox(Graphics g, int x, int y, int width, int height, int fillColor, int lightColor, int darkColor) {
        drawInsetPanel(g, x + 1, y + 1, width - 2, height - 2, 0, fillColor);
        g.setColor(lightColor);
        g.drawLine(x, y, x + width - 2, y);
        g.drawLine(x, y + 1, x, y + height - 2);
        g.setColor(darkColor);
        g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
        g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
    }

    /**
     * Three nested rounded rectangles: an outer outline in midColor, an inner outline in
     * darkColor, and a fill in lightColor. The corner radius shrinks toward the inside.
     */
    public static void drawRoundedBox(Graphics g, int x, int y, int width, int height, int darkColor, int midColor, int lightColor) {
        int radius = 6;
        int innerRadius = 3;
        int outerWidth = width;
        int outerHeight = height - 1;
        int innerWidth = width - 2;
        int innerHeight = height - 3;
        int innerX = x + 1;
        int innerY = y + 2;
        int fillX = x + 2;
        int fillY = y + 3;
        int fillWidth = width - 3;
        int fillHeight = height - 4;
        int wrapRadius = 1;

        g.setColor(midColor);
        g.drawRoundRect(x, y + 1, outerWidth, outerHeight, radius, radius);
        g.setColor(darkColor);
        g.drawRoundRect(innerX, innerY, innerWidth, innerHeight, innerRadius, innerRadius);
        g.setColor(lightColor);
        g.fillRoundRect(fillX, fillY, fillWidth, fillHeight, wrapRadius, wrapRadius);
    }

    /**
     * Four nested outlines, each inset by 1 pixel, alternate the theme colors. The corner sprite
     * is then placed at all four corners with different transform codes.
     */
    public static void drawFramedBox(Graphics g, int x, int y, int width, int height, boolean drawBackground) {
        if (drawBackground) {
            g.setColor(GameConstants.themeButton);
            g.fillRect(x, y, width - 1, height);
        }

        drawRectOutline(g, x, y, width - 1, height, GameConstants.themeBorder);
        drawRectOutline(g, x + 1, y + 1, width - 3, height - 2, GameConstants.themeShadow);
        drawRectOutline(g, x + 2, y + 2, width - 5, height - 4, GameConstants.themeHighlight);
        drawRectOutline(g, x + 3, y + 3, width - 7, height - 6, GameConstants.themeBorder);

        // If cornerSprite is still null, the exception is swallowed and only the outlines appear.
        try {
            int cornerX = x + width - cornerSprite.getWidth();
            int cornerY = y + height - cornerSprite.getHeight() + 1;
            cornerSprite.drawAt(g, x, y, 0);
            cornerSprite.drawAt(g, cornerX, y, 5);
            cornerSprite.drawAt(g, x, cornerY, 6);
            cornerSprite.drawAt(g, cornerX, cornerY, 3);
        } catch (Exception e) {
        }

    }

    /**
     * Moves four points from path into the clip box and fills them as two triangles in grey, with
     * black edges from each top point to both bottom points. path needs at least four Point
     * elements if it is not empty.
     */
    public static void drawArrowShape(Graphics g, int startX, int startY, int width, int height,
                               int arrowX, int arrowY, int arrowWidth, int frame, Vector path) {
        if (path == null || path.size() == 0) {
            return;
        }

        Point topLeft = (Point) path.elementAt(0);
        Point topRight = (Point) path.elementAt(1);
        Point bottomLeft = (Point) path.elementAt(2);
        Point bottomRight = (Point) path.elementAt(3);

        // Shifts by startX - arrowX and startY - arrowY, so the point (arrowX, arrowY) lands at
        // (startX, startY).
        Point shiftedTopLeft = new Point(topLeft.x - arrowX + startX, topLeft.y - arrowY + startY);
        Point shiftedTopRight = new Point(topRight.x - arrowX + startX, topRight.y - arrowY + startY);
        Point shiftedBottomLeft = new Point(bottomLeft.x - arrowX + startX, bottomLeft.y - arrowY + startY);
        Point shiftedBottomRight = new Point(bottomRight.x - arrowX + startX, bottomRight.y - arrowY + startY);

        // The clip is one pixel larger on each side so that the outline lines are not cut. It is
        // reset to the full screen at the end.
        g.setClip(startX - 1, startY - 1, width + 2, height + 2);
        g.setColor(6250335);

        g.fillTriangle(shiftedTopLeft.x, shiftedTopLeft.y, shiftedTopRight.x, shiftedTopRight.y, shiftedBottomLeft.x, shiftedBottomLeft.y);
        g.fillTriangle(shiftedTopLeft.x, shiftedTopLeft.y, shiftedTopRight.x, shiftedTopRight.y, shiftedBottomRight.x, shiftedBottomRight.y);

        g.setColor(0);
        g.drawLine(shiftedTopLeft.x, shiftedTopLeft.y, shiftedBottomLeft.x, shiftedBottomLeft.y);
        g.drawLine(shiftedTopLeft.x, shiftedTopLeft.y, shiftedBottomRight.x, shiftedBottomRight.y);
        g.drawLine(shiftedTopRight.x, shiftedTopRight.y, shiftedBottomLeft.x, shiftedBottomLeft.y);
        g.drawLine(shiftedTopRight.x, shiftedTopRight.y, shiftedBottomRight.x, shiftedBottomRight.y);

        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public static void drawRoute(Graphics g, Vector route, int pathId) {
        if (route == null || route.size() == 0) {
            return;
        }

        int segmentCount = route.size();
        int markerSize = 2;

        if (segmentCount > 1) {
            g.setFont(GameConstants.defaultFont);
            // Walks the segments from last to index 1. Element 0 is a Point and is used only for
            // the pathId 46 marker.
            for (int i = segmentCount - 1; i > 0; i--) {
                DataValue[] segment = (DataValue[]) route.elementAt(i);
                ByteArg flag = (ByteArg) segment[0];
                int color = 0;

                // Each segment is [flag, label, x, y]. Flags 0, 2 and 3 choose a color; any other
                // flag leaves 0.
                switch (flag.value) {
                    case 0: color = 65280; break;
                    case 2: color = 16645888; break;
                    case 3: color = 14942463; break;
                }

                g.setColor(color);
                StringArg point = (StringArg) segment[1];

                // pathId 3 draws a 2x2 dot centered on the point. Other ids draw the label
                // centered above the point and then the highlight icon.
                if (pathId == 3) {
                    int x = segment[2].getValue() - markerSize / 2;
                    int y = segment[3].getValue() - markerSize / 2;
                    g.fillRect(x, y, markerSize, markerSize);
                } else {
                    // Creates the shared highlight icon on WorldCanvas the first time it is
                    // needed.
                    if (WorldCanvas.highlightIcon == null) {
                        WorldCanvas.highlightIcon = new Sprite(5720609);
                    }
                    g.drawString(point.getText(), segment[2].getValue() - (GameConstants.defaultFont.stringWidth(point.getText()) >> 1), segment[3].getValue() - GameConstants.defaultFont.getHeight(), 0);
                    WorldCanvas.highlightIcon.drawScaled(g, segment[2].getValue(), segment[3].getValue(), flag.value, 0);
                }
            }
        }

        // pathId 46 draws an overlay image centered 6 pixels up and left of the route's start
        // Point, loading the image once.
        if (pathId == 46) {
            Point start = (Point) route.elementAt(0);
            if (WorldCanvas.overlayImage == null) {
                WorldCanvas.overlayImage = Sprite.getImage(5660000);
            }
            drawImageAt(g, WorldCanvas.overlayImage, start.x - 6, start.y - 6);
        }

    }

    /**
     * Each path is filled as a triangle strip in one color: points j, j+1 and j+2 form a triangle,
     * so n points give n - 2 triangles.
     */
    public static void fillPolygons(Graphics g, Vector paths, int mode) {
        if (paths == null || paths.size() == 0) {
            return;
        }

        int pathCount = paths.size();
        g.setColor(8618883);

        for (int i = 0; i < pathCount; i++) {
            Vector path = (Vector) paths.elementAt(i);

            // Paths with fewer than three points draw nothing.
            for (int j = 0; j < path.size() - 2; j++) {
                Point p1 = (Point) path.elementAt(j);
                Point p2 = (Point) path.elementAt(j + 1);
                Point p3 = (Point) path.elementAt(j + 2);
                g.fillTriangle(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
            }
        }

    }

    /**
     * Bitwise integer square root: returns floor(sqrt(value)), and 0 for negative input.
     */
    public static long integerSqrt(long value) {
        long result = 0L;
        // Starts at 1L << 62, the largest power of four in a long, and shifts down two bits each
        // round.
        long bit = 4611686018427387904L;

        while (bit > 0L) {
            if (value >= result + bit) {
                value -= result + bit;
                result = (result >> 1) + bit;
            } else {
                result >>= 1;
            }

            bit >>= 2;
        }

        // Trace for 10: at bit 4, value 6 and result 4; at bit 1, 6 >= 5, so value 1 and result 3;
        // the loop ends and returns 3.
        return result;
    }

    /**
     * Copies count items from the Messenger's vector, starting at start. Indices past the end
     * throw from Vector.elementAt.
     */
    public static DataValue[] subArray(int count, int start, Messenger source) {
        DataValue[] newArray = new DataValue[count];

        for (int i = 0; i < count; i++) {
            newArray[i] = (DataValue) source.items.elementAt(i + start);
        }

        return newArray;
    }

    /**
     * Same copy as above, taken from a plain Vector.
     */
    public static DataValue[] subArray(int count, int start, Vector source) {
        DataValue[] newArray = new DataValue[count];

        for (int i = 0; i < count; i++) {
            newArray[i] = (DataValue) source.elementAt(i + start);
        }

        return newArray;
    }

    /**
     * Appends totalCount consecutive groups of maxCount items. Total 3, max 4 and start 1 give
     * items 1-4, 5-8 and 9-12.
     */
    public static void splitIntoGroups(int totalCount, int maxCount, int startIndex, Vector source, Vector target) {
        for (int i = 0; i < totalCount; i++) {
            target.addElement(subArray(maxCount, startIndex + i * maxCount, source));
        }

    }

    /**
     * Shortens by character count only: "abcdef" becomes "abc...", strings of three characters or
     * fewer are kept, and null becomes "".
     */
    public static String truncateText(String text, int buttonWidth, int padding) {
        String result = text;

        if (text != null) {
            if (text.length() > 3) {
                result = new StringBuffer().append(text.substring(0, 3)).append("...").toString();
            } else {
                result = text;
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Joins all lines, splits on '_' into words, and breaks each word into pieces that fit
     * maxWidth in the default font.
     */
    public static Vector wrapText(Vector lines, int maxWidth, int padding) {
        Vector words = new Vector();
        Vector wrapped = new Vector();
        String merged = "";

        for (int i = 0; i < lines.size(); ++i) {
            merged = new StringBuffer().append(merged).append((String) lines.elementAt(i)).toString();
        }

        // Because '_' separates words, each word always starts on a new output line.
        String[] tokens = split(merged, "_");
        for (int j = 0; j < tokens.length; ++j) {
            words.addElement(tokens[j]);
        }

        for (int k = 0; k < words.size(); ++k) {
            String remainder = (String) words.elementAt(k);
            // If maxWidth is narrower than one reference glyph, no words are added and the result
            // is empty.
            if (maxWidth >= GameConstants.defaultFont.stringWidth("\u56fd")) {
                for (int l = 0; l < remainder.length(); ++l) {
                    // Measures growing prefixes. When a prefix reaches maxWidth, the text up to
                    // the previous character becomes one line.
                    if (GameConstants.defaultFont.stringWidth(remainder.substring(0, l)) >= maxWidth) {
                        // A first character as wide as maxWidth takes a line of its own.
                        int cut = l > 1 ? l - 1 : 1;
                        wrapped.addElement(remainder.substring(0, cut));
                        remainder = remainder.substring(cut, remainder.length());
                        // Setting l to 0 restarts the measurement on the remaining text; the loop
                        // increment makes the next prefix one character long.
                        l = 0;
                    }
                }

                // Whatever is left after the last break is added as the final line.
                wrapped.addElement(remainder);
            }
        }

        return wrapped;
    }

    /**
     * Draws the text in black on a white off-screen image and scans its pixels for the first and
     * last non-white ones.
     */
    public static int measureGlyphHeight(Font font, String text) {
        int width = font.stringWidth(text);
        int height = font.getHeight();
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(16777215);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.setFont(font);
        g.drawString(text, 0, 0, 0);
        int[] data = new int[width * height];
        image.getRGB(data, 0, width, 0, 0, width, height);
        int length = data.length;
        int startY = 0;
        int endY = length - 1;

        // A pixel counts as blank only when it reads back as opaque white (-1). startY is the
        // first inked pixel index, scanning from the top-left.
        while (startY < length && data[startY] == -1) {
            ++startY;
        }

        // Scans back from the last pixel to the last inked one. An all-white image ends with endY
        // at 0.
        while (endY > 0 && endY < length && data[endY] == -1) {
            --endY;
        }

        System.gc();
        // Returns (length - endY) / width - startY / width. For width 10 and height 12, ink at
        // indices 23 and 95 gives 25 / 10 - 23 / 10 = 0; an all-white image gives 0.
        return (length - endY) / width - startY / width;
    }

    /**
     * Returns the '|' fields of one '&'-separated entry, or null when the store is empty. The int
     * parameter named split is not used.
     */
    public static String[] getLoginField(String storeName, int split, int index) {
        String config = RecordStore.readString(storeName, 1);
        if (config == null || "".equals(config)) {
            return null;
        }

        String[] segments = split(config, "&");
        // An index out of range falls back to the first entry instead of failing.
        if (index >= segments.length || index < 0) {
            index = 0;
        }
        return split(segments[index], "|");
    }

    /**
     * Rebuilds the '&' list without the entry at indexToRemove; an out-of-range index keeps every
     * entry. Failures are swallowed.
     */
    public static void removeLoginEntry(String storeName, int unused, int indexToRemove) {
        try {
            String config = RecordStore.readString(storeName, 1);
            if (config == null) {
                return;
            }

            String[] segments = split(config, "&");
            String result = "";

            for (int i = 0; i < segments.length; i++) {
                if (i == indexToRemove) {
                    continue;
                }
                StringBuffer sb = new StringBuffer();
                sb.append(result).append(segments[i]).append("&");
                result = sb.toString();
            }

            // Drops the trailing '&'. Removing the only entry writes "".
            if (!"".equals(result)) {
                result = result.substring(0, result.length() - 1);
            }

            RecordStore.writeString(storeName, 1, result);
        } catch (Exception e) {
        }
    }

    /**
     * Returns field 1 (the user name) of each entry. It falls back to the older store only when
     * the new one is null, and returns null for the whole list if any entry is malformed.
     */
    public static String[] getLoginNames() {
        String config = RecordStore.readString("PET_OL_Login_NEW", 1);

        if (config == null) {
            // Fallback to legacy key if needed
            config = RecordStore.readString("PET_OL_Login", 1);
        }

        try {
            if (config == null) {
                return null;
            }

            String[] segments = split(config, "&");
            String[] names = new String[segments.length];

            for (int i = 0; i < names.length; i++) {
                String[] parts = split(segments[i], "|");
                names[i] = parts[1];
            }

            return names;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the mode before the first '_' and sets GameManager.directAccess for mode 1; this
     * method never sets it to false. A non-numeric mode throws NumberFormatException to the
     * caller.
     */
    public static int loadNetSetting() {
        int mode = 0;
        String config = RecordStore.readString("PET_OL_NetSet_NEW", 1);

        if (config == null) {
            config = RecordStore.readString("PET_OL_NetSet", 1);
        }

        if (config != null) {
            String[] parts = split(config, "_");
            mode = Integer.parseInt(parts[0]);
        }

        if (mode == 1) {
            GameManager.directAccess = true;
        }

        return mode;
    }

    /**
     * Returns the text between the first and second '_' of the newer store only, with no fallback
     * to the older store. It returns null when nothing follows the mode.
     */
    public static String getNetSettingValue() {
        String host = null;
        String config = RecordStore.readString("PET_OL_NetSet_NEW", 1);

        if (config != null) {
            String[] parts = split(config, "_");
            if (parts.length > 1) {
                host = parts[1];
            }
        }

        return host;
    }

    /**
     * First write wins: an existing "ui_<id>" record is never replaced.
     */
    public static void saveUiData(int id, byte[] data) {
        try {
            String storeName = new StringBuffer().append("ui_").append(id).toString();
            byte[] savedData = RecordStore.readBytes(storeName);
            if (savedData == null) {
                RecordStore.writeBytes(storeName, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads the record that saveUiData wrote under "ui_<id>".
     */
    public static byte[] loadUiData(int id) {
        String storeName = new StringBuffer().append("ui_").append(id).toString();
        return RecordStore.readBytes(storeName);
    }

    /**
     * Reads the strings that saveMenuData wrote under "mu_<id>".
     */
    public static String[] loadMenuData(int id) {
        String storeName = new StringBuffer().append("mu_").append(id).toString();
        return RecordStore.readStrings(storeName);
    }

    static {
        Utils.startTime = System.currentTimeMillis();
        // Needs GameConstants.defaultFont to be ready when Utils is first used.
        Utils.fontHeight = GameConstants.defaultFont.getHeight();
        Utils.stripeImage = null;
        // Stripes are on by default, so drawStripes draws tinted rows rather than black.
        Utils.useStripes = true;
        Utils.random = new Random();
        Utils.digitSprite = new Sprite(5560507, 0);
        Utils.dragOrigin = 0;
        Utils.dragMode = false;
        Utils.cornerSprite = null;
    }
}
