/*
 * Shows one isometric tile map on a scrolling full-screen buffer and keeps the map's actors in
 * depth order on top of it. appendData assembles downloaded chunks into static buffers, and
 * loadMapData then decodes rawMapData into tile bytes, tile types, collision bits and tile flags,
 * and sets the static tile size and origin. tileToWorld, worldToTile and their screen-relative
 * forms share that origin with drawTiles, which paintLayer calls to repaint strips of the buffer.
 * paint draws the buffer, then focus, cursor and overlay sprites, then visibleObjects.
 * refreshVisible and removeObject keep visibleObjects sorted, and checkTrigger and getObjectAt
 * react to positions and taps.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Most geometry is static (tile size, origin, tileData), so every instance and every static helper
 * reads the map last loaded by loadMapData.
 */
public final class TileMap extends ScrollView {
    /**
     * Bit 0 lets paint run and is set by centerOn and refreshView. Bit 1 is set by refreshView and
     * cleared by clearRedrawFlag. loadMapData clears both.
     */
    private byte dirtyFlags;
    /**
     * Level picked by the last checkTrigger scan. It is 0 when no trigger was hit, and only values
     * above 0 send a request.
     */
    private static byte targetLevel;
    public byte mapWidth;
    public byte mapHeight;
    public static byte tileWidth;
    public static byte tileHeight;
    public static int originX;
    public static int originY;
    public byte tileX;
    public byte tileY;
    /**
     * One byte per cell, at index row * mapWidth + col. A negative value marks an empty cell, and
     * any other value indexes tileTypes.
     */
    private static byte[] tileData;
    /**
     * Maps a tile byte to an index into Sprite.frames.
     */
    private short[] tileTypes;
    /**
     * One bit per cell, read as byte index / 8 and mask AnimatedSprite.bitMasks[index % 8]. A set
     * bit blocks the cell.
     */
    private byte[] collisionBits;
    /**
     * One bit per cell, using the same indexing as collisionBits. drawTiles passes it to the
     * sprite as 1 or 0 when drawing a flat tile.
     */
    public byte[] tileFlags;
    /**
     * Depth-sorted sprites made by drawTiles for non-flat tiles, at most one per cell.
     * refreshVisible copies them into visibleObjects.
     */
    private Vector placedObjects;
    public Vector visibleObjects;
    /**
     * Sprites taken out of placedObjects when they leave the screen. drawTiles reuses them before
     * allocating new ones.
     */
    private Vector objectPool;
    public int scrollX;
    public int scrollY;
    public int mapNumber;
    public int mapGroup;
    private String mapName = "";
    public static Vector triggerList = null;
    /**
     * Write position for appendData, shared by all targets.
     */
    public static int dataOffset;
    public static byte[] imageData;
    public static byte[] frameData;
    public static byte[] headerData;
    /**
     * Full map resource filled by appendData target 4. Both loaders set it to null after decoding.
     */
    private static byte[] rawMapData;
    private static TileMap instance;
    public static SpriteSheet cursorSprite;
    public static int cursorScreenX = 0;
    public static int cursorScreenY = 0;

    public static TileMap getInstance() {
        if (instance == null) {
            instance = new TileMap();
        }
        return instance;
    }

    /**
     * The map view covers the whole screen. triggerList and cursorSprite are static and built only
     * when still null, so they outlive resetInstance, while the three vectors are new for each
     * instance.
     */
    public TileMap() {
        super(MainCanvas.screenWidth, MainCanvas.screenHeight, 0, 0);
        this.visibleObjects = new Vector<MapObject>(5);
        this.placedObjects = new Vector<MapObject>(5);
        this.objectPool = new Vector<MapObject>(5);
        MapUnit.loadIcons();
        if (TileMap.triggerList == null) {
            TileMap.triggerList = new Vector<DataValue[]>(5);
        }
        if (TileMap.cursorSprite == null) {
            TileMap.cursorSprite = SpriteSheet.load("2170000", GameConstants.networkPaths[3], 0);
            TileMap.cursorSprite.setFrame(1, 0);
        }
    }

    private void drawTiles(final Graphics graphics, final int offsetX, final int offsetY, final int areaX, final int areaY, final int areaWidth, final int areaHeight) {
        // All limits are widened past the requested area so that diamonds and tall sprites
        // overlapping its edge are still visited. The top and bottom padding uses half the tile
        // width, not the height.
        final int halfTileWidth = TileMap.tileWidth >> 1;
        final int baseX = TileMap.originX - this.scrollX + offsetX;
        final int halfTileHeight = TileMap.tileHeight >> 1;
        // Anchors sit one tileHeight lower than tileToPixel gives, shifted by the buffer offset.
        final int baseY = TileMap.originY - this.scrollY + TileMap.tileHeight + offsetY;
        final int top = areaY - halfTileWidth;
        final int bottom = areaY + areaHeight + (halfTileWidth << 1);
        final int left = areaX - (TileMap.tileWidth << 1);
        final int right = areaX + areaWidth + (TileMap.tileWidth << 1);
        // In the diamond projection, column grows toward the lower right and row toward the lower
        // left. The column range therefore comes from the top-left and bottom-right corners, and
        // the row range from the top-right and bottom-left corners.
        final Point topLeft = this.screenToTile(left - offsetX, top - offsetY);
        final Point topRight = this.screenToTile(right - offsetX, top - offsetY);
        final Point bottomLeft = this.screenToTile(left - offsetX, bottom - offsetY);
        final Point bottomRight = this.screenToTile(right - offsetX, bottom - offsetY);
        final int minCol = Math.max(topLeft.x, 0);
        final int maxCol = Math.min(bottomRight.x + 1, this.mapWidth);
        final int minRow = Math.max(topRight.y, 0);
        final int maxRow = Math.min(bottomLeft.y + 1, this.mapHeight);
        for (int row = minRow; row < maxRow; ++row) {
            for (int col = minCol; col < maxCol; ++col) {
                final int index = row * this.mapWidth + col;
                // Running past the end of tileData stops the whole draw, not just this cell.
                if (TileMap.tileData == null || TileMap.tileData.length <= index) {
                    return;
                }
                final byte tileType;
                if ((tileType = TileMap.tileData[index]) < 0) {
                    continue;
                }
                // Example: halfTileWidth 32, halfTileHeight 16, col 3, row 1 gives sx = baseX + 64
                // and sy = baseY + 64.
                final int sx = halfTileWidth * (col - row) + baseX;
                final int sy = halfTileHeight * (col + row) + baseY;
                // An anchor may lie up to 60 pixels below the padded bottom and still be drawn.
                if (sx <= left || sx >= right || sy <= top || sy - 60 >= bottom) {
                    continue;
                }
                try {
                    if (this.tileTypes == null || this.tileTypes.length <= tileType) {
                        return;
                    }
                    AnimatedSprite sprite;
                    // Bit 1 of shape picks how a tile is drawn. Flat tiles are painted into the
                    // buffer straight away. All other tiles become depth-sorted placed objects, so
                    // actors can pass behind them.
                    if (((sprite = Sprite.frames[this.tileTypes[tileType]]).shape & 0x2) != 0x0) {
                        // sprite.shape bits 2-7 hold the tile's elevation in pixels, the same
                        // field getTileElevation returns.
                        if (sx > areaX - sprite.columns * halfTileWidth && sx < areaX + areaWidth + sprite.rows * halfTileWidth && sy - (sprite.shape >> 2 & 0x3F) < bottom) {
                            // The tileFlags bit for this cell becomes the last argument of draw.
                            int flagged = 0;
                            if ((this.tileFlags[index >> 3] & AnimatedSprite.bitMasks[index % 8]) != 0x0) {
                                flagged = 1;
                            }
                            sprite.draw(graphics, sx, sy, flagged);
                        }
                    }
                    else {
                        boolean cellFree = true;
                        // drawTiles runs again for each repainted strip, so an existing object on
                        // the same cell is kept and no duplicate is added.
                        for (int k = this.placedObjects.size() - 1; k >= 0; --k) {
                            final AnimatedSprite object;
                            if ((object = (AnimatedSprite) this.placedObjects.elementAt(k)).mapX == col && object.mapY == row) {
                                cellFree = false;
                                break;
                            }
                        }
                        if (cellFree) {
                            AnimatedSprite object;
                            // Pooled sprites are reused first. copyFrom then overwrites the
                            // sprite's appearance, and the cell coordinates are set again.
                            if (this.objectPool.size() > 0) {
                                object = (AnimatedSprite) this.objectPool.elementAt(0);
                                this.objectPool.removeElementAt(0);
                            }
                            else {
                                object = new AnimatedSprite();
                            }
                            object.copyFrom(sprite);
                            object.mapX = (byte)col;
                            object.mapY = (byte)row;
                            insertSorted(this.placedObjects, object);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Cells outside the map, and every cell before collision data is loaded, count as blocked.
     * Example: mapWidth 20, x 5, y 2 gives index 45, which is byte 5 and mask bitMasks[5].
     */
    public final boolean isBlocked(int x, int y) {
        boolean blocked = true;
        if (y >= this.mapHeight || x >= this.mapWidth || x < 0 || y < 0) {
            return true;
        }
        if (this.collisionBits == null) {
            return true;
        }
        final int index;
        if (((this.collisionBits[(index = x + this.mapWidth * y) / 8] & AnimatedSprite.bitMasks[index % 8])) == 0x0) {
            blocked = false;
        }
        return blocked;
    }

    public final void setMapInfo(final int group, final int number, final String name) {
        this.mapGroup = group;
        this.mapNumber = number;
        this.mapName = name;
    }

    /**
     * Positive dx and dy lower the scroll values, and the buffer is shifted by the same negated
     * amounts. The method returns true whether or not apply is set. needsInit makes
     * removeObjectIfIdle skip until it is cleared elsewhere.
     */
    public final boolean scrollBy(final int dx, final int dy, final boolean apply, final int newTileX, final int newTileY, final int flags) {
        if (apply) {
            this.scrollX -= dx;
            this.scrollY -= dy;
            this.tileX = (byte)newTileX;
            this.tileY = (byte)newTileY;
            super.scroll(-dx, -dy, false, flags);
            MainCanvas.needsInit = true;
        }
        return true;
    }

    // Appends a received chunk to the buffer selected by target.
    public static void appendData(final byte[] data, final int target) {
        // Example for one target: the first 100-byte chunk into an empty buffer resets dataOffset
        // to 0 and stores the chunk as is, leaving dataOffset at 100. A next 50-byte chunk builds
        // a 150-byte array, copies the old 100 bytes, writes the chunk at 100, and leaves
        // dataOffset at 150. dataOffset restarts only when the chosen buffer is null.
        final byte[] current;
        byte[] combined;
        if (target == 0) {
            current = TileMap.imageData;
        }
        else if (target == 1) {
            current = BattleScreen.extraBytes;
        }
        else if (target == 2) {
            current = BattleScreen.dataBytes;
        }
        else if (target == 3) {
            current = TileMap.frameData;
        }
        else if (target == 4) {
            current = TileMap.rawMapData;
        }
        else if (target == 5) {
            current = WorldMap.getInstance().baseTiles;
        }
        else if (target == 6) {
            current = WorldMap.getInstance().overlayTiles;
        }
        else {
            current = null;
        }
        // If dataOffset is already at or past the enlarged length, the loaders are reset, and
        // neither the buffer nor dataOffset changes.
        if (current != null) {
            combined = new byte[current.length + data.length];
            if (TileMap.dataOffset >= combined.length) {
                SpriteSheet.resetLoaders();
                return;
            }
            System.arraycopy(current, 0, combined, 0, current.length);
            System.arraycopy(data, 0, combined, TileMap.dataOffset, data.length);
        }
        else {
            // Targets outside 0..6 also land here: dataOffset restarts, but the chunk is not
            // stored anywhere.
            TileMap.dataOffset = 0;
            combined = data;
        }
        TileMap.dataOffset += data.length;
        if (target == 0) {
            TileMap.imageData = combined;
        }
        else if (target == 1) {
            BattleScreen.extraBytes = combined;
        }
        else if (target == 2) {
            BattleScreen.dataBytes = combined;
        }
        else if (target == 3) {
            TileMap.frameData = combined;
        }
        else if (target == 4) {
            TileMap.rawMapData = combined;
        }
        else if (target == 5) {
            WorldMap.getInstance().baseTiles = combined;
        }
        else if (target == 6) {
            WorldMap.getInstance().overlayTiles = combined;
        }
    }

    /**
     * Layout read: one unsigned count byte, count shorts of tile types, five header bytes,
     * mapWidth * mapHeight tile bytes, then two bit arrays of ceil(cells / 8) bytes each for
     * collision and flags. Any exception is printed and leaves the state as far as it got.
     */
    public final void loadMapData() {
        try {
            final byte[] bytes = new ResourceReader(TileMap.rawMapData).read();
            int pos = 0;
            final int count = Utils.unsignedByte(bytes[0]);
            ++pos;
            final short[] types = new short[count];
            // After the n-th short, pos moves to 2n + 1, which is the next short. Example: count 3
            // reads shorts at 1, 3 and 5, and the header starts at 7.
            for (int n = 1; n <= count; ++n) {
                types[n - 1] = Utils.readShort(bytes, pos);
                pos = n * 2 + 1;
            }
            final byte[] header = new byte[5];
            for (int i = 0; i < header.length; ++i) {
                header[i] = bytes[pos];
                ++pos;
            }
            // header[0] is read but not used.
            final byte widthValue = header[1];
            final byte heightValue = header[2];
            final byte tileWidthValue = header[3];
            final byte tileHeightValue = header[4];
            // All old map state and the object vectors are cleared before the new sizes are set,
            // so nothing drawn from the previous map survives.
            this.dirtyFlags = 0;
            TileMap.tileData = null;
            this.tileTypes = null;
            this.collisionBits = null;
            this.tileFlags = null;
            this.placedObjects.removeAllElements();
            this.visibleObjects.removeAllElements();
            this.objectPool.removeAllElements();
            this.mapWidth = widthValue;
            this.mapHeight = heightValue;
            TileMap.tileWidth = tileWidthValue;
            TileMap.tileHeight = tileHeightValue;
            // originX places the leftmost column one screen width plus half a tile right of world
            // x 0. The world size adds one screen of margin on each side. Example: 20x10 tiles of
            // 64x32 on a 240x320 screen give originX 560, originY 320, worldWidth 1440 and
            // worldHeight 1120.
            TileMap.originX = this.mapHeight * TileMap.tileWidth / 2 + MainCanvas.screenWidth;
            TileMap.originY = MainCanvas.screenHeight;
            this.worldWidth = (this.mapWidth + this.mapHeight) * (TileMap.tileWidth >> 1) + (MainCanvas.screenWidth << 1);
            this.worldHeight = (this.mapWidth + this.mapHeight) * (TileMap.tileHeight >> 1) + (MainCanvas.screenHeight << 1);
            Dispatcher.getInstance().setStage(3);
            Dispatcher.getInstance().clearCache();
            final byte cols = header[1];
            final byte rows = header[2];
            this.tileTypes = types;
            MainCanvas.targetProgress = 0;
            // The sprite caches are dropped so that tile sprites are loaded again for the new map.
            Sprite.frames = null;
            Sprite.pageImages = null;
            Sprite.resetTiles();
            final byte[] tileData;
            TileMap.tileData = (tileData = new byte[cols * rows]);
            int col;
            int row;
            int idx;
            // idx advances once per byte, so the nested loops simply copy cols * rows bytes in
            // file order.
            for (col = 0, idx = 0; col < cols; ++col) {
                for (row = 0; row < rows; ++row) {
                    tileData[idx] = bytes[pos];
                    ++pos;
                    ++idx;
                }
            }
            this.collisionBits = new byte[(cols * rows + 7) / 8];
            for (int i = 0; i < this.collisionBits.length; ++i) {
                this.collisionBits[i] = bytes[pos];
                ++pos;
            }
            this.tileFlags = new byte[(cols * rows + 7) / 8];
            for (int i = 0; i < this.tileFlags.length; ++i) {
                this.tileFlags[i] = bytes[pos];
                ++pos;
            }
            TileMap.rawMapData = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs mapWidth and mapHeight from an earlier loadMapData on the same layout, and a fresh
     * rawMapData, because both loaders set it to null when done.
     */
    public final void loadCollisionData() {
        try {
            final byte[] bytes = new ResourceReader(TileMap.rawMapData).read();
            // Skips the count byte and its shorts, then the header and tile bytes, to reach the
            // collision bits.
            int pos = Utils.unsignedByte(bytes[0]) * 2 + 1;
            // skip the five header bytes
            pos += 5;
            pos += this.mapWidth * this.mapHeight;
            this.collisionBits = new byte[(this.mapWidth * this.mapHeight + 7) / 8];
            for (int n = 0; n < this.collisionBits.length; ++n) {
                this.collisionBits[n] = bytes[pos];
                ++pos;
            }
            TileMap.rawMapData = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first two bytes of the read resource are dropped before decoding. Target 1 fills
     * headerData, and any other target fills BattleScreen.indexBytes.
     */
    public static void loadHeaderData(final byte[] data, final int target) {
        final byte[] bytes = new ResourceReader(data).read();
        final byte[] payload = new byte[bytes.length - 2];
        System.arraycopy(bytes, 2, payload, 0, bytes.length - 2);
        if (target == 1) {
            TileMap.headerData = Utils.readXoredBytes(null, false, 0, payload);
        }
        else {
            BattleScreen.indexBytes = Utils.readXoredBytes(null, false, 0, payload);
        }
    }

    /**
     * Same projection as tileToWorld, minus the scroll, which gives a point on screen.
     */
    public final Point tileToPixel(final int col, final int row) {
        final int px = (TileMap.tileWidth >> 1) * (col - row) + TileMap.originX - this.scrollX;
        final int py = (TileMap.tileHeight >> 1) * (col + row) + TileMap.originY - this.scrollY;
        return new Point(px, py);
    }

    public final int toScreenX(final int worldX) {
        return worldX - this.scrollX;
    }

    public final int toScreenY(final int worldY) {
        return worldY - this.scrollY;
    }

    /**
     * Returns the elevation in pixels (shape bits 2-7) of the tile at (x,y). Empty cells, unknown
     * types, and any exception such as an out-of-range index all return 0.
     */
    public final int getTileElevation(final int x, final int y) {
        // Lookup chain: tile byte, then tileTypes entry, then Sprite.frames sprite, then shape
        // bits 2-7, so results range from 0 to 63.
        AnimatedSprite sprite = null;
        try {
            if (TileMap.tileData[y * this.mapWidth + x] == -1) {
                return 0;
            }
            if (TileMap.tileData != null && y * this.mapWidth + x < TileMap.tileData.length) {
                if (this.tileTypes != null && TileMap.tileData[y * this.mapWidth + x] < this.tileTypes.length) {
                    if (Sprite.frames != null && this.tileTypes[TileMap.tileData[y * this.mapWidth + x]] < Sprite.frames.length) {
                        sprite = Sprite.frames[this.tileTypes[TileMap.tileData[y * this.mapWidth + x]]];
                    }
                    else {
                        return 0;
                    }
                }
                else {
                    return 0;
                }
            }
            else {
                return 0;
            }
            return sprite.shape >> 2 & 0x3F;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public static Point tileToWorld(final int col, final int row) {
        final int x = (TileMap.tileWidth >> 1) * (col - row) + TileMap.originX;
        final int y = (TileMap.tileHeight >> 1) * (col + row) + TileMap.originY;
        return new Point(x, y);
    }

    // Inverse of the isometric projection used by tileToWorld.
    public static Point worldToTile(final int x, final int y) {
        // Solves the projection for col and row. Example with 64x32 tiles: dx 64 and dy 64 give
        // col = (64*32 + 64*16) / 512 >> 1 = 3 and row = (2048 - 1024) / 512 >> 1 = 1, which gives
        // back tile (3,1).
        final int halfWidth = TileMap.tileWidth >> 1;
        final int halfHeight = TileMap.tileHeight >> 1;
        final int col = ((y - TileMap.originY) * halfWidth + (x - TileMap.originX) * halfHeight) / (halfWidth * halfHeight) >> 1;
        final int row = ((y - TileMap.originY) * halfWidth - (x - TileMap.originX) * halfHeight) / (halfWidth * halfHeight) >> 1;
        return new Point(col, row);
    }

    public final Point screenToTile(final int x, final int y) {
        return worldToTile(x + this.scrollX, y + this.scrollY);
    }

    public final void centerOn(final MapActor actor) {
        // Scroll is the tile's world point minus half the screen, truncated to 16 bits. Example:
        // tile (3,1), 64-pixel tiles, originX 560 and screenWidth 240 give scrollX 504.
        this.scrollX = (short)((TileMap.tileWidth >> 1) * (actor.mapX - actor.mapY) + TileMap.originX - (MainCanvas.screenWidth >> 1));
        this.scrollY = (short)((TileMap.tileHeight >> 1) * (actor.mapX + actor.mapY) + TileMap.originY - (MainCanvas.screenHeight >> 1));
        this.tileX = actor.mapX;
        this.tileY = actor.mapY;
        // The final moveTo argument is true only when the actor's type id matches the player's.
        final boolean sameType = actor.getTypeId() == GameState.player.getTypeId();
        super.moveTo(this.scrollX, this.scrollY, 0, sameType);
        MainCanvas.needsInit = true;
        // Without bit 0, paint draws nothing.
        this.dirtyFlags |= 0x1;
    }

    public final boolean isVisible(final MapObject object, final int marginX, final int marginY) {
        if (object == null) {
            return false;
        }
        // The test uses the object's tile, not its pixel position. A tile-sized box at the
        // projected corner must overlap the screen widened by the margins.
        final int x = (TileMap.tileWidth >> 1) * (object.mapX - object.mapY) + TileMap.originX - this.scrollX;
        final int y = (TileMap.tileHeight >> 1) * (object.mapX + object.mapY) + TileMap.originY - this.scrollY;
        final int right = x + TileMap.tileWidth;
        final int bottom = y + TileMap.tileHeight;
        return right > -marginX && x < MainCanvas.screenWidth + marginX && bottom > -marginY && y < MainCanvas.screenHeight + marginY;
    }

    /**
     * Tears down the current map session: it closes UI, stops the player, clears the player's grid
     * position and the triggers, shows screen 61 and resets GameState.
     */
    public static void reset() {
        if (Dialog.current != null) {
            Dialog.current.setVisible(false);
        }
        ScreenManager.getInstance().closeAllExcept(0);
        // A walk (寻路, a tap) ends with its map, as the player stops.
        Dispatcher.getInstance().cancelAction(true);
        GameState.player.resetFrame();
        GameState.player.gridX = -1;
        GameState.player.gridY = -1;
        MainCanvas.targetProgress = 0;
        ScreenManager.getInstance().showScreen(61);
        TileMap.triggerList.removeAllElements();
        GameState.reset(false);
        TileMap.targetLevel = 0;
    }

    /**
     * Each trigger holds a ByteArg level at [0] and a tile x and y at [1] and [2]. The scan runs
     * from the end of the list and stops at the first trigger within 3 tiles on both axes. Only
     * one within 1 tile sets targetLevel. Example: player (10,10) with a trigger at (11,9) sets
     * the level, while a trigger at (13,10) stops the scan with level 0.
     */
    public final void checkTrigger(final short x, final short y) {
        if (GameManager.getInstance().hasFlag(16384)) {
            return;
        }
        TileMap.targetLevel = 0;
        for (int size = TileMap.triggerList.size(), idx = size - 1; idx >= 0; --idx) {
            final DataValue[] trigger;
            if ((trigger = (DataValue[]) TileMap.triggerList.elementAt(idx)) != null) {
                if (x + 1 >= trigger[1].getValue() && x - 1 <= trigger[1].getValue() && y + 1 >= trigger[2].getValue() && y - 1 <= trigger[2].getValue()) {
                    TileMap.targetLevel = ((ByteArg)trigger[0]).value;
                    break;
                }
                if (x + 3 >= trigger[1].getValue() && x - 3 <= trigger[1].getValue() && y + 3 >= trigger[2].getValue() && y - 3 <= trigger[2].getValue()) {
                    break;
                }
            }
        }
        // A hit locks the player and deactivates the dispatcher before sending request 130 with
        // the player id, position and level.
        if (TileMap.targetLevel > 0) {
            GameState.player.resetFrame();
            GameState.player.setLocked(true);
            Dispatcher.getInstance().setActive(false);
            Network.send((short)130, GameState.player.getTypeId(), x, y, (short)0, (short)TileMap.targetLevel);
            GameManager.getInstance().setFlag(16384, false);
        }
    }

    /**
     * Chebyshev distance in tiles. Example: (5,5) and (7,4) are 2 apart, so a range of 2 passes.
     */
    private static boolean isWithinTileRange(final MapActor a, final MapActor b, final int range) {
        if (Math.max(Math.abs(a.mapX - b.mapX), Math.abs(a.mapY - b.mapY)) > range) {
            return false;
        }
        return true;
    }

    /**
     * Compares the larger pixel gap on either axis with a limit of 5.
     */
    private static boolean isWithinFixedRange(final MapActor a, final MapActor b, final int range) {
        if (Math.max(Math.abs(a.pixelY - b.pixelY), Math.abs(a.pixelX - b.pixelX)) > 5) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds visibleObjects from the tile sprites, then re-places blocks, entries, messages,
     * waves and the player through removeObject. Each of these is inserted in depth order only if
     * it is on screen. The focused actor is checked first so that selection follows the new
     * distances.
     */
    public final void refreshVisible() {
        final int size = this.placedObjects.size();
        this.visibleObjects.removeAllElements();
        for (int idx = 0; idx < size; ++idx) {
            this.visibleObjects.addElement(this.placedObjects.elementAt(idx));
        }
        updateSelection();
        for (int k = GameState.blocks.size() - 1; k >= 0; --k) {
            this.removeObject((MapActor) GameState.blocks.elementAt(k), false, false);
        }
        HudPanel.getInstance();
        HudPanel.refreshFlag();
        for (int k = GameState.entries.size() - 1; k >= 0; --k) {
            this.removeObject((MapActor) GameState.entries.elementAt(k), false, false);
        }
        for (int k = GameState.messages.size() - 1; k >= 0; --k) {
            this.removeObject((MapActor) GameState.messages.elementAt(k), false, false);
        }
        for (int k = GameState.waves.size() - 1; k >= 0; --k) {
            this.removeObject((MapActor) GameState.waves.elementAt(k), false, false);
        }
        if (GameState.player == null) {
            return;
        }
        this.removeObject(GameState.player, false, false);
    }

    /**
     * Kind 8 uses a tile range taken from frame value 13, and other kinds use the pixel test. The
     * focus is cleared when the actor is out of range or its type id is excluded.
     */
    private static void updateSelection() {
        if (MapActor.focused != null) {
            boolean result;
            if (MapActor.focused.kind == 8) {
                final short frameValue = MapActor.focused.getFrameValue(13);
                result = isWithinTileRange(MapActor.focused, GameState.player, frameValue);
            }
            else {
                result = isWithinFixedRange(MapActor.focused, GameState.player, 5);
            }
            if (!result || Dispatcher.isExcluded(MapActor.focused.getTypeId())) {
                MapActor.select((MapActor)null);
            }
        }
    }
    
    /**
     * Takes the actor out of visibleObjects and re-inserts it in depth order when it is still on
     * screen. Linked units and pets are repositioned along with it. When the actor is off screen
     * or force is set, it is not re-inserted. Kind 2 then loops to its parent pet instead of
     * recursing.
     */
    public final void removeObject(MapActor actor, boolean force, boolean cascade) {
        // The loop stands in for the tail call in the kind-2 branch, which repeats the whole
        // procedure with the parent pet and force set.
        while (true) {
            // Only the actor with the focused type id and non-null items re-checks the selection.
            if (MapActor.focused != null && actor.items != null && MapActor.focused.getTypeId() == actor.getTypeId()) {
                updateSelection();
            }
            // The actor is always removed first. It is added back only on the path that ends at
            // insertSorted, so off-screen actors drop out of the paint list.
            this.visibleObjects.removeElement(actor);
            if (force || !this.isVisible(actor, 0, 0)) {
                Pet attached = null;
                if (actor != null) {
                    switch (actor.kind) {
                        case 1:
                        case 64:
                            attached = ((MapUnit)actor).attachedPet;
                            if (attached != null) {
                                attached.placeAt(actor.mapX, actor.mapY, actor.direction, (MapUnit)actor);
                                this.removeObject(attached, true, true);
                            }
                            break;
                        case 2:
                            attached = ((Pet)actor).parentPet;
                            if (attached != null) {
                                attached.moveByArea(actor.mapX, actor.mapY, actor.direction, 2);
                                cascade = true;
                                force = true;
                                actor = attached;
                                continue;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            Pet attached = null;
            switch (actor.kind) {
                case 64:
                    if (WorldCanvas.listMode == 3) {
                        // With list mode 3, a kind-64 actor stays out of visibleObjects.
                        return;
                    }
                    // The first kind-64 actor within 5 pixels of the player takes the focus when
                    // none is held and its type is not excluded.
                    if (MapActor.focused == null && isWithinFixedRange(actor, GameState.player, 5) && !Dispatcher.isExcluded(actor.getTypeId())) {
                        MapActor.select(actor);
                    }
                // Kind 64 falls through to the kind-1 handling of its attached pet.
                case 1:
                    // A locked pet is neither moved nor re-placed.
                    if ((attached = ((MapUnit)actor).attachedPet) != null && !attached.getLocked()) {
                        int step = 2;
                        if (actor.kind == 64) {
                            step = 3;
                            cascade = true;
                        }
                        // The type id 999 picks placement step 2 or 3. Any other pet uses step 1.
                        if (attached.getTypeId() != 999) {
                            step = 1;
                        }
                        attached.moveByArea(actor.mapX, actor.mapY, actor.direction, step);
                        this.removeObject(attached, false, cascade);
                        break;
                    }
                    break;
                case 2:
                    if ((attached = ((Pet)actor).parentPet) != null) {
                        // Step 1 by default, and 2 when cascade is set or the dispatcher is
                        // following.
                        int step = 1;
                        if (cascade) {
                            step = 2;
                        }
                        if (Dispatcher.isFollowing()) {
                            step = 2;
                        }
                        attached.moveByArea(actor.mapX, actor.mapY, actor.direction, step);
                        this.removeObject(attached, false, cascade);
                        break;
                    }
                    break;
                case 8:
                    // A kind-8 actor gains focus when nothing, or a kind-64 actor, holds it and it
                    // is within frame value 13 tiles of the player.
                    final short frameValue = actor.getFrameValue(13);
                    if (MapActor.focused == null || MapActor.focused.kind == 64) {
                        if (isWithinTileRange(actor, GameState.player, frameValue)) {
                            MapActor.select(actor);
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
            }
            insertSorted(this.visibleObjects, actor);
            return;
        }
    }
    
    /**
     * Skipped while needsInit is set, which scrollBy and centerOn set.
     */
    public final void removeObjectIfIdle(final MapActor actor, final boolean force) {
        if (MainCanvas.needsInit) {
            return;
        }
        this.removeObject(actor, force, false);
    }
    
    /**
     * Tests the six tiles straight below the point's tile on screen, farthest first. It returns
     * the elevation of the first open, raised tile whose top, lifted by that elevation, covers the
     * point. Example: a tile with elevation 16 where point y + 16 projects back into it returns
     * 16. It returns 0 when none match.
     */
    public final int findStepHeight(final int x, final int y) {
        final Point corner = this.screenToTile(x, y);
        for (int step = 6; step > 0; --step) {
            final int tx = corner.x + step;
            final int ty = corner.y + step;
            if (!this.isBlocked(tx, ty)) {
                final int elevation;
                if ((elevation = this.getTileElevation(tx, ty)) == 0) {
                    continue;
                }
                final Point check;
                if ((check = this.screenToTile(x, y + elevation)).x != tx) {
                    continue;
                }
                if (check.y == ty) {
                    return elevation;
                }
            }
        }
        return 0;
    }

    /**
     * A hit box is 32 pixels wide and runs from 35 above to 5 below the actor's pixel position,
     * lifted by its tile elevation. Blocks are tested before entries, each list from its end.
     */
    public static MapActor getObjectAt(final int x, final int y) {
        for (int k = GameState.blocks.size() - 1; k >= 0; --k) {
            final MapActor actor = (MapActor) GameState.blocks.elementAt(k);
            final int elevation = TileMap.getInstance().getTileElevation(actor.mapX, actor.mapY);
            if (Utils.isInRect(x, y, actor.pixelX - 16, actor.pixelX + 16, actor.pixelY - 35 - elevation, actor.pixelY + 5 - elevation)) {
                int status;
                // NPC kinds 300 and 0 do not take a tap, and the search moves on to the next
                // block.
                if ((status = ((MapBlock)actor).getNpcKind()) == 300) {
                    continue;
                }
                if (status == 0) {
                    continue;
                }
                // A block within 6 tiles is selected, and menu 0 opens unless its kind is 200. A
                // farther block shows a notice and ends the search with null.
                if (isWithinTileRange(actor, GameState.player, 6)) {
                    MapActor.select(actor);
                    if (status != 200) {
                        WorldCanvas.getInstance().openMenu(0);
                    }
                    return actor;
                }
                ScreenManager.getInstance().showNotice("\u8ddd\u79bb\u592a\u8fdc", 1000L);
                return null;
            }
        }
        if (WorldCanvas.listMode != 3) {
            for (int k = GameState.entries.size() - 1; k >= 0; --k) {
                final MapActor actor = (MapActor) GameState.entries.elementAt(k);
                final int elevation = TileMap.getInstance().getTileElevation(actor.mapX, actor.mapY);
                // Entries with type ids from 999990000 to 999999999 are not selectable.
                if (Utils.isInRect(x, y, actor.pixelX - 16, actor.pixelX + 16, actor.pixelY - 35 - elevation, actor.pixelY + 5 - elevation) && (actor.getTypeId() < 999990000 || actor.getTypeId() > 999999999)) {
                    MapActor.select(actor);
                    WorldCanvas.getInstance().openMenu(0);
                    return actor;
                }
            }
        }
        return null;
    }

    protected final void paintLayer(final Graphics g, final int mask, final int posX, final int posY, final int areaWidth, final int areaHeight, final int offsetX, final int offsetY, final int direction, final boolean forceAll, final int width, final int height, final int destX, final int destY) {
        // Strip origin converted from world to buffer coordinates.
        final int relX = posX - this.scrollX;
        final int relY = posY - this.scrollY;
        // For mask 1, tile sprites more than one tile off screen move to the pool and leave both
        // lists. With forceAll, the list is simply cleared, and nothing goes to the pool.
        if (mask == 1) {
            if (forceAll) {
                this.placedObjects.removeAllElements();
            }
            else {
                for (int k = this.placedObjects.size() - 1; k >= 0; --k) {
                    final AnimatedSprite sprite = (AnimatedSprite) this.placedObjects.elementAt(k);
                    if (!this.isVisible(sprite, TileMap.tileWidth, TileMap.tileHeight)) {
                        if (!this.objectPool.contains(sprite)) {
                            this.objectPool.addElement(sprite);
                        }
                        this.placedObjects.removeElementAt(k);
                        TileMap.getInstance().visibleObjects.removeElement(sprite);
                    }
                }
            }
        }
        // A full repaint clears the whole area, then redraws the tiles.
        if (forceAll) {
            g.setClip(offsetX + relX, offsetY + relY, areaWidth, areaHeight);
            g.fillRect(offsetX + relX, offsetY + relY, areaWidth, areaHeight);
            this.drawTiles(g, offsetX, offsetY, offsetX + relX, offsetY + relY, areaWidth, areaHeight);
            return;
        }
        // Directions 1 and 3 redraw a column strip width wide, and 0 and 2 a row strip height
        // tall. Directions 3 and 2 start the strip at destX + width or destY + height and pass the
        // negated size. Directions 1 and 3 test mask bits, 0 and 2 compare the whole mask, and any
        // other combination returns without drawing.
        if (direction == 1) {
            if ((mask & 0x2) != 0x0) {
                g.setClip(destX, destY, width, areaHeight);
                g.fillRect(destX, destY, width, areaHeight);
                this.drawTiles(g, offsetX, offsetY, destX, destY, width, areaHeight);
                return;
            }
            if ((mask & 0x8) != 0x0) {
                g.setClip(destX, 0, width, areaHeight);
                g.fillRect(destX, 0, width, areaHeight);
                this.drawTiles(g, offsetX, offsetY, destX, 0, width, areaHeight);
                return;
            }
        }
        else if (direction == 3) {
            if ((mask & 0x1) != 0x0) {
                g.setClip(destX + width, destY, -width, areaHeight);
                g.fillRect(destX + width, destY, -width, areaHeight);
                this.drawTiles(g, offsetX, offsetY, destX + width, destY, -width, areaHeight);
                return;
            }
            if ((mask & 0x4) != 0x0) {
                g.setClip(destX + width, 0, -width, areaHeight);
                g.fillRect(destX + width, 0, -width, areaHeight);
                this.drawTiles(g, offsetX, offsetY, destX + width, 0, -width, areaHeight);
                return;
            }
        }
        else if (direction == 0) {
            if (mask == 4) {
                g.setClip(destX, destY, areaWidth, height);
                g.fillRect(destX, destY, areaWidth, height);
                this.drawTiles(g, offsetX, offsetY, destX, destY, areaWidth, height);
                return;
            }
            if (mask == 8) {
                g.setClip(0, destY, areaWidth, height);
                g.fillRect(0, destY, areaWidth, height);
                this.drawTiles(g, offsetX, offsetY, 0, destY, areaWidth, height);
                return;
            }
        }
        else if (direction == 2) {
            if (mask == 1) {
                g.setClip(destX, destY + height, areaWidth, -height);
                g.fillRect(destX, destY + height, areaWidth, -height);
                this.drawTiles(g, offsetX, offsetY, destX, destY + height, areaWidth, -height);
                return;
            }
            if (mask == 2) {
                g.setClip(0, destY + height, areaWidth, -height);
                g.fillRect(0, destY + height, areaWidth, -height);
                this.drawTiles(g, offsetX, offsetY, 0, destY + height, areaWidth, -height);
                return;
            }
        }
    }
    
    public final void paint(final Graphics graphics) {
        // Nothing is drawn until centerOn or refreshView has set bit 0.
        if ((this.dirtyFlags & 0x1) == 0x0) {
            return;
        }
        AnimatedSprite.tick();
        Utils.saveClip(graphics);
        // With no visible objects, the buffer itself is not drawn.
        if (this.visibleObjects == null || this.visibleObjects.size() == 0) {
            return;
        }
        super.drawBuffer(graphics, 0, 0);
        Utils.resetClip(graphics);
        // Flag 0x80 hides the focus marker, the overlays and every object except kind 32.
        final boolean hideFlag = (GameManager.getInstance().getFlags() & 0x80) != 0x0;
        if (!hideFlag) {
            MapActor focusedActor;
            if ((focusedActor = MapActor.focused) != null) {
                final int x = focusedActor.pixelX - TileMap.getInstance().scrollX;
                // The focus marker is raised by the tile elevation so that it sits under actors on
                // raised tiles.
                final int y = focusedActor.pixelY - TileMap.getInstance().scrollY - TileMap.getInstance().getTileElevation(focusedActor.mapX, focusedActor.mapY);
                MapActor.shadowSprite.drawFrame(x, y, graphics);
                MapActor.shadowSprite.advance();
            }
        }
        if (TileMap.cursorSprite.isPlaying()) {
            // The cursor position is stored in world coordinates and only shifted by the scroll
            // here.
            TileMap.cursorSprite.drawFrame(TileMap.cursorScreenX - this.scrollX, TileMap.cursorScreenY - this.scrollY, graphics);
            TileMap.cursorSprite.advance();
        }
        if (!hideFlag) {
            for (int index = 0; index < GameState.entries.size(); ++index) {
                final MapUnit unit;
                final int flags = (unit = (MapUnit) GameState.entries.elementAt(index)).getFlags();
                if (unit.overlaySprite != null && (flags & 0x800) != 0x0) {
                    final int x = unit.pixelX - this.scrollX;
                    // The net offset is 15 minus the font height. Example: with a 16-pixel font,
                    // the overlay is drawn 1 pixel above the unit's raised position.
                    final int y = unit.pixelY - this.scrollY - this.getTileElevation(unit.mapX, unit.mapY) - 40 - GameConstants.defaultFont.getHeight();
                    unit.overlaySprite.drawFrame(x, y + 55, graphics);
                    unit.overlaySprite.advance();
                }
            }
            final int playerFlags = GameState.player.getFlags();
            if (GameState.player.overlaySprite != null && (playerFlags & 0x800) != 0x0) {
                final int px = GameState.player.pixelX - this.scrollX;
                final int py = GameState.player.pixelY - this.scrollY - this.getTileElevation(GameState.player.mapX, GameState.player.mapY) - 40 - GameConstants.defaultFont.getHeight();
                GameState.player.overlaySprite.drawFrame(px, py + 55, graphics);
                GameState.player.overlaySprite.advance();
            }
        }
        if (this.visibleObjects == null || this.visibleObjects.size() == 0) {
            return;
        }
        for (int size = this.visibleObjects.size(), i = 0; i < size; ++i) {
            // Painting an object can shrink the list, so the index is checked against the current
            // size before each read.
            if (i > this.visibleObjects.size() - 1) {
                return;
            }
            MapObject object;
            if ((object = (MapObject) this.visibleObjects.elementAt(i)) == null) {
                continue;
            }
            if (hideFlag && object.kind != 32) {
                continue;
            }
            object.paint(graphics);
        }
    }

    public final void fadeAll(final int value) {
        // Every visible object receives fade(100).
        for (int size = this.visibleObjects.size(), i = 0; i < size; ++i) {
            ((MapObject) this.visibleObjects.elementAt(i)).fade(100);
        }
    }

    // Keeps the vector ordered by isometric depth.
    private static void insertSorted(final Vector vector, final MapObject object) {
        // Depth keys are col + row - rows and col + row - columns. The object goes before the
        // first element that is deeper on either key, so elements with equal keys keep their
        // order. Example: key 4 into keys [3, 5] is inserted at index 1.
        final byte col = object.mapX;
        final byte row = object.mapY;
        int idx = 0;
        final int size = vector.size();
        for (idx = 0; idx < size; ++idx) {
            final MapObject other = (MapObject) vector.elementAt(idx);
            if (col + row - object.rows < other.mapX + other.mapY - other.rows || col + row - object.columns < other.mapX + other.mapY - other.columns) {
                vector.insertElementAt(object, idx);
                break;
            }
        }
        if (idx >= size) {
            vector.addElement(object);
        }
    }

    /**
     * The next getInstance builds a new map with empty vectors.
     */
    public static void resetInstance() {
        TileMap.instance = null;
    }

    public final int getMapNumber() {
        return this.mapNumber;
    }

    public final String getMapName() {
        return this.mapName;
    }

    public final void refreshView() {
        // Re-syncs the buffer to the current scroll and fills it with stripes, setting both dirty
        // bits.
        super.moveTo(this.scrollX, this.scrollY, 0, true);
        this.dirtyFlags |= 0x1;
        Utils.drawStripes(this.buffer, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, MainCanvas.screenWidth);
        this.dirtyFlags |= 0x2;
    }

    public final void clearRedrawFlag() {
        // Re-syncs the buffer using the player's direction and clears bit 1 only.
        super.moveTo(this.scrollX, this.scrollY, GameState.player.getDirection(), true);
        this.dirtyFlags &= 0xFFFFFFFD;
    }
}
