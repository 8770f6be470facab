/*
 * Represents an actor on the tile map: it keeps tile and pixel positions in step, loads its sprite
 * sheet from the numeric type id, and paints its sprite, its effect animations and its name. Key
 * movement runs from stepByKey or retryMove into moveToKey, then resolveMove, which nudges the
 * pixel position and asks tryStep to turn it back into a tile before the map scrolls. Path
 * movement uses moveToTarget to store a Pathfinder path, followPath to take one point per call,
 * and moveTowards to turn that point into a key code for the same key path. Static focus, sprite
 * and flag state is shared by every actor and with Player, WorldCanvas and GameState.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MapActor extends MapObject {
    public static MapActor hovered;
    /**
     * In this code focused is assigned only by select, so all actors share a single focused
     * instance.
     */
    public static MapActor focused;

    /**
     * Loaded by the first constructor call that finds it null, with frame 1, then reused by every
     * later actor.
     */
    public static SpriteSheet shadowSprite;
    public static SpriteSheet cursorSprite;

    /**
     * Last tile remembered for change checks: updateLastPosition compares it with mapX/mapY, and
     * moveToTarget sets it to the path goal.
     */
    public byte lastMapX;
    public byte lastMapY;
    /**
     * 0 after resetFrame and 1 after playAttackFrame; isIdle reports true only for 0, and
     * loadSprite picks the frame to redraw from it.
     */
    public byte moveState;
    /**
     * Added to the frame index: frame direction when idle, frame 4 + direction in the attack pose.
     */
    public byte direction;
    /**
     * -1 means nothing is queued; resetFrame copies any other value into direction and then clears
     * it.
     */
    public byte pendingDirection;

    /**
     * Set by followPath when a step is taken and cleared by retryMove after enough repeat calls.
     */
    public boolean moving;
    /**
     * World pixel coordinates, filled from the tile by updatePixelPos and moved by a few pixels at
     * a time in resolveMove.
     */
    public int pixelX;
    public int pixelY;
    public SpriteSheet sprite;

    public int textColor;
    public int shadowColor;
    /**
     * Counts retryMove calls while moving; it is reset to 0 when the repeat limit is reached.
     */
    private byte waitCount;

    public static int defaultSpeed = 20;
    public static int monsterLimit = 20;
    /**
     * Last movement key: one of the four direction key codes or one of the combined codes 10000 to
     * 10003.
     */
    public short targetKey;
    /**
     * tryStep writes only direction 1 or 3 here, while moveTowards writes key codes narrowed to
     * byte.
     */
    public byte facing;

    /**
     * Points still to visit; followPath reads and removes element 0 on each call.
     */
    public Vector path;

    /**
     * Typed values read by index. Only getItemValue checks for null; the other readers assume the
     * list exists.
     */
    public Vector items;
    public String name;

    public int typeId;
    /**
     * Allocated in every constructor so paintEffects can always read effects.items.
     */
    public ImageStore effects;

    public int getTypeId() {
        return this.typeId;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The base returns 0; loadSprite uses it when given typeId 0, and playAttackFrame reads it
     * from GameState.player.
     */
    public int getLevel() {
        return 0;
    }

    /**
     * Hook run after the sprite and effects are drawn in paint; it does nothing here.
     */
    protected void onAfterPaint() {
    }

    public static void select(MapActor obj) {
        focused = obj;
        // Selecting a kind 8 slot whose NPC kind is 200 also sends action 6 to the server with its
        // type and tile.
        if (focused != null && focused.kind == 8 && ((MapBlock) focused).getNpcKind() == 200) {
            TileMap.getInstance();
            // The actor's pixel position is turned back into tile coordinates for the action sent
            // to the server.
            Point tile = TileMap.worldToTile(focused.pixelX, focused.pixelY);
            Network.sendAction(6, ((MapBlock) focused).getTypeId(), (short) tile.x, (short) tile.y, (short) 0);
        }
    }

    /**
     * The base range of -1 puts plain actors in the lowest colour band of refreshThreat.
     */
    public short getRange() {
        return -1;
    }

    public static void refreshThreat(MapActor obj) {
        // When either map group bit is set, the actor's current colours are left unchanged.
        if ((TileMap.getInstance().mapGroup & 0x4000000) != 0 || (TileMap.getInstance().mapGroup & 0x40000000) != 0) {
            return;
        }
        // The name colour and shadowColor follow range bands: up to 20, up to 50, up to 100, then
        // above. shadowColor is nonzero only in the top band.
        short range = obj.getRange();
        obj.shadowColor = 0;
        if (range <= (short) 20) {
            // In the lowest band, an actor with the player's own type id gets palette colour 6 and
            // any other actor gets colour 0.
            if (GameState.player.getTypeId() == obj.getTypeId())
                obj.textColor = GameConstants.colorPalette[6];
            else obj.textColor = GameConstants.colorPalette[0];
        } else if (range <= (short) 50) {
            obj.textColor = GameConstants.colorPalette[2];
        } else if (range <= (short) 100) {
            obj.textColor = GameConstants.colorPalette[7];
        } else {
            obj.textColor = 0;
            obj.shadowColor = GameConstants.colorPalette[10];
        }
    }

    /**
     * The category is typeId / 100000. For example, typeId 312345 is category 3 with model index
     * 123 and sprite id 1230000; category 3 loads sheet 1000000 and sets frame 312345 / 100 % 10
     * << 1 = 3 << 1 = 6.
     */
    public MapActor(int mapX, int mapY, byte direction, int typeId) {
        name = null;
        textColor = GameConstants.colorPalette[0];
        shadowColor = 0;
        lastMapX = 0;
        lastMapY = 0;
        path = null;
        moving = false;
        waitCount = 0;
        targetKey = 0;
        effects = new ImageStore();
        pendingDirection = -1;

        // Each actor covers a single tile.
        columns = 1;
        rows = 1;
        // Tile coordinates are narrowed to byte, so they are kept modulo 256 as signed values.
        this.mapX = (byte) mapX;
        this.mapY = (byte) mapY;
        this.direction = direction;
        // Must follow the tile assignment, because the pixel position is derived from mapX and
        // mapY.
        updatePixelPos();

        int category = typeId / 100000;
        if (category == 1 || category == 2) {
            // For categories 1 and 2 sheet 100000 is tried first and sheet 1000000 is the
            // fallback; resetFrame then shows the frame for the current direction.
            sprite = SpriteSheet.load(Integer.toString(100000), GameConstants.networkPaths[3], 1);
            if (sprite == null)
                sprite = SpriteSheet.load(Integer.toString(1000000), GameConstants.networkPaths[3], 1);
            SpriteSheet.clearUnusedImages(sprite);
            resetFrame();
        } else if (category == 4 || category == 3) {
            int spriteType = category;
            int modelIndex;
            int spriteId = (modelIndex = typeId % 100000 / 100) * 10000;
            if (spriteType == 3)
                sprite = SpriteSheet.load(Integer.toString(1000000), GameConstants.networkPaths[3], 1);
            else
                sprite = SpriteSheet.load(Integer.toString(spriteId), GameConstants.networkPaths[3], 0);
            if (sprite != null && spriteType == 3)
                sprite.setFrame(typeId / 100 % 10 << 1, 0);
        } else if (typeId != 2030000 && typeId != 6010000) {
            if (category == 7) {
                sprite = SpriteSheet.load("" + typeId, "", 2);
            } else if (category == 8) {
                sprite = GameManager.loadActorSheet(typeId, true, 0, null);
            }
        } else {
            sprite = SpriteSheet.load("" + typeId, GameConstants.networkPaths[3], 0);
            sprite.setFrame(0, 0);
        }
        if (shadowSprite == null) {
            shadowSprite = SpriteSheet.load(GameConstants.markerSpriteId, GameConstants.networkPaths[3], 0);
            shadowSprite.setFrame(1, 0);
        }
    }

    /**
     * Reloads the look of an actor that is already built. typeId 0 falls back to getLevel, and for
     * types 1 and 2 a variant of 0 is taken from the last two digits of the type id.
     */
    public final void loadSprite(int variant, int typeId) {
        if (typeId == 0)
            typeId = getLevel();
        int type = typeId / 100000;
        int overlayId;
        if (type == 1 || type == 2) {
            if (variant == 0)
                variant = typeId % 100;
            if (type == 1)
                overlayId = 109000000 + variant * 10000 + 3030;
            else
                overlayId = 110000000 + variant * 10000 + 3030;
            // A default sheet is loaded when none exists, because the overlay is applied to the
            // current sheet.
            if (sprite == null)
                sprite = SpriteSheet.load(Integer.toString(100000), GameConstants.networkPaths[3], 1);
            // The overlay id encodes the sprite variant. For example, type 1 with variant 5 gives
            // 109000000 + 50000 + 3030 = 109053030.
            sprite.loadOverlay(overlayId, 1);
            // Redraws using the new overlay while keeping the pose: the attack frame stays when
            // moveState is 1, otherwise the idle frame is shown.
            if (moveState != 1)
                resetFrame();
            else
                playAttackFrame();
        } else if (type == 4 || type == 3) {
            int spriteType = type;
            int modelIndex;
            int spriteId = (modelIndex = typeId % 100000 / 100) * 10000;
            if (spriteType == 3)
                sprite = SpriteSheet.load(Integer.toString(1000000), GameConstants.networkPaths[3], 1);
            else
                sprite = SpriteSheet.load(Integer.toString(spriteId), GameConstants.networkPaths[3], 0);
            if (sprite != null && spriteType == 3)
                sprite.setFrame(typeId / 100 % 10 << 1, 0);
        }
    }

    /**
     * Starts from frame 4 + direction. A kind 1 actor, when the player's level category is above
     * 2, uses a frame looked up from item 3; a kind 64 actor whose item 1 is above category 2 uses
     * item 1. Both lookups pass the direction after mapDirection.
     */
    public final void playAttackFrame() {
        setFrame(4 + direction);
        if (GameState.player != null && GameState.player.getLevel() / 100000 > 2 && kind == 1) {
            byte direction = mapDirection(this.direction);
            setFrame(GameManager.lookupCode(getItemValue(3), 1, direction, sprite.names, 0));
        } else if (kind == 64 && getItemValue(1) / 100000 > 2) {
            byte direction = mapDirection(this.direction);
            setFrame(GameManager.lookupCode(getItemValue(1), 1, direction, sprite.names, 0));
        }
        // The direction checks below use the field, because the local copies exist only inside the
        // branches above. When sprite flag bit 4 is set, flag 2 is set for direction 1 and cleared
        // for direction 3.
        if (sprite != null && (kind == 64 || kind == 1)) {
            if ((sprite.flags & 4) != 0) {
                if (3 == direction) {
                    sprite.setFlag(2, false);
                } else if (1 == direction) {
                    sprite.setFlag(2, true);
                }
            }
        }
        moveState = 1;
    }

    /**
     * Applies any queued direction before choosing the idle frame. A queued value below -1 is
     * clamped to direction 0.
     */
    public void resetFrame() {
        if (pendingDirection != -1) {
            direction = pendingDirection;
            pendingDirection = -1;
            if (direction < 0)
                direction = 0;
        }
        setFrame(0 + direction);
        moveState = 0;
    }

    public final void setFrame(int i) {
        if (sprite != null) sprite.setFrame(i, 0);
    }

    public final void setDirection(int i) {
        direction = (byte) i;
    }

    public final byte getDirection() {
        return direction;
    }

    /**
     * Updates the tile, then the pixel position, then passes the actor to the map with false.
     */
    public void moveTo(int mapX, int mapY) {
        this.mapX = (byte) mapX;
        this.mapY = (byte) mapY;
        updatePixelPos();
        TileMap.getInstance().removeObjectIfIdle(this, false);
    }

    /**
     * Returns true when the tile differs from the last remembered one; only a true argument stores
     * the new tile, so moveToKey passes false and only detects the change.
     */
    public final boolean updateLastPosition(boolean update) {
        if (lastMapX != mapX || lastMapY != mapY) {
            if (update) {
                lastMapX = mapX;
                lastMapY = mapY;
            }
            return true;
        }
        return false;
    }

    private void updatePixelPos() {
        TileMap.getInstance();
        Point worldPos = TileMap.tileToWorld(this.mapX, this.mapY);
        // The world coordinates are narrowed to short before they are stored in the int fields.
        pixelX = (short) worldPos.x;
        pixelY = (short) worldPos.y;
    }

    public final byte getFrameType(int index) {
        // getFrameType and getFrameValue expect matching ByteArg and ShortValue entries at that index,
        // and throw if items is null.
        if (index < items.size())
            return ((ByteArg) items.elementAt(index)).value;
        return 0;
    }

    public final short getFrameValue(int index) {
        if (index < items.size())
            return ((ShortValue) items.elementAt(index)).value;
        return 0;
    }

    /**
     * The only item reader that returns 0 when items is null as well as past the end.
     */
    public final int getItemValue(int index) {
        if (items == null || index >= items.size())
            return 0;
        return ((IntArg) items.elementAt(index)).value;
    }

    /**
     * Returns null past the end, and throws if items is null.
     */
    public final String getItemText(int index) {
        if (index < items.size())
            return ((StringArg) items.elementAt(index)).getText();
        return null;
    }

    public void paint(Graphics g) {
        int screenX = TileMap.getInstance().toScreenX(pixelX);
        // The screen Y is raised by the elevation of the actor's tile, so sprite and effects share
        // one anchor.
        int screenY = TileMap.getInstance().toScreenY(pixelY) - TileMap.getInstance().getTileElevation(mapX, mapY);
        paintSprite(g, screenX, screenY);
        paintEffects(g, screenX, screenY);
        onAfterPaint();
    }

    public void paintEffects(Graphics g, int screenX, int screenY) {
        // Each effect is drawn at the same anchor as the sprite, in the order it sits in the list.
        if (effects.items != null)
            for (int i = 0; i < effects.items.size(); i++) {
                SpriteSheet sprite = (SpriteSheet) effects.items.elementAt(i);
                sprite.drawFrame(screenX, screenY, g);
                // A finished effect is removed (the next one takes its index) and still gets one
                // more advance call.
                if (!sprite.isPlaying()) {
                    effects.items.removeElementAt(i--);
                }
                sprite.advance();
            }
    }

    public final void paintSprite(Graphics g, int screenX, int screenY) {
        if (sprite != null) sprite.drawFrame(screenX, screenY, g);
    }

    /**
     * The name is read once from getName and then cached. Centring subtracts half the width of the
     * name alone, so the text with the tag in front starts at the same x and runs further to the
     * right. The left edge used is returned.
     */
    public final int paintName(Graphics g, int screenX, int screenY, boolean hasStatus) {
        if (name == null) name = getName();
        screenX -= GameConstants.defaultFont.stringWidth(name) / 2;
        if (hasStatus) {
            int color = GameConstants.colorPalette[2];
            Utils.drawText(g, "[暂离]" + name, screenX, screenY, GameConstants.defaultFont, color);
            return screenX;
        }
        Utils.drawText(g, name, screenX, screenY, GameConstants.defaultFont, textColor);
        return screenX;
    }

    public final void advanceSprite(int i) {
        if (sprite != null) sprite.advance();
    }

    /**
     * The argument is not read; the result depends only on moveState.
     */
    public final boolean isIdle(int i) {
        boolean idle = false;
        if (moveState == 0) idle = true;
        return idle;
    }

    /**
     * Maps direction 0 to 1, 1 to 4, 2 to 2 and 3 to 3; any other value gives 0.
     */
    public static byte mapDirection(byte direction) {
        byte mappedDirection;
        switch (direction) {
            case 0:
                mappedDirection = 1;
                break;
            case 1:
                mappedDirection = 4;
                break;
            case 2:
                mappedDirection = 2;
                break;
            case 3:
                mappedDirection = 3;
                break;
            default:
                mappedDirection = 0;
                break;
        }
        return mappedDirection;
    }

    /**
     * Converts the already nudged pixel position back to a tile with an inverse of the diamond
     * layout, where w is half the tile width. For example, with a tile width of 32 (w = 16), relX
     * 40 and relY 20 give tileX = ((40 + 40) >> 1) / 16 = 2 and tileY = ((40 - 40) >> 1) / 16 = 0;
     * that result is rejected because both coordinates must be positive. On false, mapX and mapY
     * are left unchanged and the caller undoes the pixel nudge.
     */
    public boolean tryStep(byte moveDirection, boolean mainStep, int offsetX, int offsetY) {
        if (pixelX < 0 || pixelY < 0)
            return false;
        if (moveDirection == 1 || moveDirection == 3) {
            facing = moveDirection;
        }
        int relX = pixelX - TileMap.originX;
        int relY = pixelY - TileMap.originY;
        int tileX = (((relY << 1) + relX) >> 1) / (TileMap.tileWidth >> 1);
        int tileY = (((relY << 1) - relX) >> 1) / (TileMap.tileWidth >> 1);
        if (TileMap.getInstance().isBlocked(tileX, tileY)) {
            return false;
        }
        if (tileX > 0 && tileY > 0) {
            mapX = (byte) tileX;
            mapY = (byte) tileY;
            return true;
        } else {
            return false;
        }
    }

    public final boolean stepByKey(int keyCode) {
        // While Player is paused and not running, the four direction keys are remapped to the
        // diagonal codes that resolveMove understands.
        if (Player.paused && !Player.running) {
            if (keyCode == GameConstants.keyCodes[5]) {
                keyCode = 10001;
            } else if (keyCode == GameConstants.keyCodes[4]) {
                keyCode = 10002;
            } else if (keyCode == GameConstants.keyCodes[2]) {
                keyCode = 10000;
            } else if (keyCode == GameConstants.keyCodes[3]) {
                keyCode = 10003;
            }
        }
        // While the menu is open, the key passed in is replaced by the last direction key stored
        // in GameState.
        if (WorldCanvas.menuOpen)
            keyCode = GameState.lastDirectionKey;
        // A zero key with the menu closed clears the hold timer, and the method then returns false
        // without moving.
        if (!WorldCanvas.menuOpen && keyCode == 0)
            Player.lastUpdateTime = 0;
        if (keyCode == 0) {
            return false;
        }
        // A new key restarts the hold timer. Holding the same key for more than 3000 ms while
        // pendingClose is set and the menu is closed sets menuOpen.
        if (targetKey != keyCode) {
            if (!WorldCanvas.menuOpen)
                Player.lastUpdateTime = System.currentTimeMillis();
        } else if (WorldCanvas.pendingClose && Player.lastUpdateTime != 0 && !WorldCanvas.menuOpen && System.currentTimeMillis() - Player.lastUpdateTime > 3000) {
            WorldCanvas.menuOpen = true;
        }
        // Player input always moves 6 pixels across and 6 pixels vertically.
        return moveToKey(keyCode, true, true, 6, 6);
    }

    /**
     * Both branches call resolveMove with mainStep true, whatever the argument. Kind 64 always
     * notifies the map afterwards; other kinds notify it only when the tile differs from
     * lastMapX/lastMapY, which are left as they were.
     */
    private boolean moveToKey(int key, boolean viewLast, boolean mainStep, int firstDelta, int targetHeight) {
        boolean result = false;
        if (key != 0) targetKey = (short) key;
        if (kind == 64) {
            result = resolveMove(key, viewLast, true, firstDelta, targetHeight);
            TileMap.getInstance().removeObjectIfIdle(this, false);
        } else {
            result = resolveMove(key, viewLast, true, firstDelta, targetHeight);
            if (updateLastPosition(false))
                TileMap.getInstance().removeObjectIfIdle(this, false);
        }
        return result;
    }

    /**
     * keyCodes[5] moves down (+y, direction 0), [4] up (direction 2), [2] left (direction 3) and
     * [3] right (direction 1). The pixel position is nudged, tryStep accepts or rejects the new
     * tile, and on success the map scrolls by the opposite offset. On failure the nudge is undone.
     * A nonzero key that matches none of the six codes returns false.
     */
    private boolean resolveMove(int key, boolean viewLast, boolean mainStep, int firstDelta, int targetHeight) {
        byte direction = 0;
        int offsetX = 0;
        int offsetY = 0;
        if (key == GameConstants.keyCodes[5]) {
            direction = 0;
            offsetX = 0;
            offsetY = targetHeight;
            pixelY += offsetY;
            if (tryStep(direction, mainStep, offsetX, offsetY)) {
                return TileMap.getInstance().scrollBy(-offsetX, -offsetY, viewLast, mapX, mapY, direction);
            }
            pixelY -= offsetY;
            if (mainStep) {
                // A blocked vertical step is retried by first sliding sideways with the even part
                // of the horizontal step, then stepping again with half the height. The nested
                // calls pass mainStep false, so recursion stops after one level.
                if (resolveMove(GameConstants.keyCodes[2], viewLast, false, firstDelta >> 1 << 1, 0) || resolveMove(GameConstants.keyCodes[3], viewLast, false, firstDelta >> 1 << 1, 0))
                    return resolveMove(GameConstants.keyCodes[5], viewLast, false, 0, targetHeight >> 1);
            }
            return false;
        }

        // Mirrors the downward case with a negative offset; the subtraction of -targetHeight
        // restores pixelY.
        if (key == GameConstants.keyCodes[4]) {
            direction = 2;
            offsetX = 0;
            offsetY = -targetHeight;
            pixelY -= targetHeight;
            if (tryStep(direction, mainStep, offsetX, offsetY)) {
                return TileMap.getInstance().scrollBy(-offsetX, -offsetY, viewLast, mapX, mapY, direction);
            }
            pixelY -= -targetHeight;
            if (mainStep) {
                if (resolveMove(GameConstants.keyCodes[2], viewLast, false, firstDelta >> 1 << 1, 0) || resolveMove(GameConstants.keyCodes[3], viewLast, false, firstDelta >> 1 << 1, 0))
                    return resolveMove(GameConstants.keyCodes[4], viewLast, false, 0, targetHeight >> 1);
            }
            return false;
        }

        // For a blocked sideways step the retry runs the other way: up or down first with half the
        // height, then the horizontal step again with its even part.
        if (key == GameConstants.keyCodes[2]) {
            direction = 3;
            offsetX = -firstDelta;
            offsetY = 0;
            pixelX -= firstDelta;
            if (tryStep(direction, mainStep, offsetX, offsetY)) {
                return TileMap.getInstance().scrollBy(-offsetX, -offsetY, viewLast, mapX, mapY, direction);
            }
            pixelX -= -firstDelta;
            if (mainStep) {
                if (resolveMove(GameConstants.keyCodes[4], viewLast, false, 0, targetHeight >> 1) || resolveMove(GameConstants.keyCodes[5], viewLast, false, 0, targetHeight >> 1))
                    return resolveMove(GameConstants.keyCodes[2], viewLast, false, firstDelta >> 1 << 1, 0);
            }
            return false;
        }

        if (key == GameConstants.keyCodes[3]) {
            direction = 1;
            offsetX = firstDelta;
            offsetY = 0;
            pixelX += firstDelta;
            if (tryStep(direction, mainStep, offsetX, offsetY)) {
                return TileMap.getInstance().scrollBy(-offsetX, -offsetY, viewLast, mapX, mapY, direction);
            }
            pixelX -= firstDelta;
            if (mainStep) {
                if (resolveMove(GameConstants.keyCodes[4], viewLast, false, 0, targetHeight >> 1) || resolveMove(GameConstants.keyCodes[5], viewLast, false, 0, targetHeight >> 1))
                    return resolveMove(GameConstants.keyCodes[3], viewLast, false, firstDelta >> 1 << 1, 0);
            }
            return false;
        }
        // The combined codes do a horizontal step, with its own fallback since mainStep is true,
        // and then a vertical step of half the height, and they report true even if both steps are
        // blocked. For example, with firstDelta 6 and targetHeight 6, code 10000 moves left 6 and
        // then up 3; a firstDelta of 7 becomes 7 >> 1 << 1 = 6.
        if (key == 10000) {
            resolveMove(GameConstants.keyCodes[2], viewLast, true, firstDelta >> 1 << 1, 0);
            resolveMove(GameConstants.keyCodes[4], viewLast, false, 0, targetHeight >> 1);
            return true;
        } else if (key == 10001) {
            resolveMove(GameConstants.keyCodes[2], viewLast, true, firstDelta >> 1 << 1, 0);
            resolveMove(GameConstants.keyCodes[5], viewLast, false, 0, targetHeight >> 1);
            return true;
        } else if (key == 10002) {
            resolveMove(GameConstants.keyCodes[3], viewLast, true, firstDelta >> 1 << 1, 0);
            resolveMove(GameConstants.keyCodes[4], viewLast, false, 0, targetHeight >> 1);
            return true;
        } else if (key == 10003) {
            resolveMove(GameConstants.keyCodes[3], viewLast, true, firstDelta >> 1 << 1, 0);
            resolveMove(GameConstants.keyCodes[5], viewLast, false, 0, targetHeight >> 1);
            return true;
        }
        return false;
    }

    /**
     * The barrier argument is not used; this is moveByArea with a step of 1.
     */
    public final void moveByEvent(int eventMapX, int eventMapY, byte animDir, MapUnit barrier) {
        moveByArea(eventMapX, eventMapY, animDir, 1);
    }

    /**
     * When findFreeStep succeeds, the actor is placed on the clamped tile it leaves in MapUnit's
     * static fields; otherwise it is placed on the centre tile itself.
     */
    public final void moveByArea(int centerX, int centerY, short direction, int step) {
        if (MapUnit.findFreeStep(centerX, centerY, direction, step)) {
            moveTo(MapUnit.clampedX, MapUnit.clampedY);
        } else {
            moveTo(centerX, centerY);
        }
    }

    /**
     * Does nothing when no free step is found. On the found tile it only returns to the idle frame
     * if needed; elsewhere it walks one step towards the tile without teleporting.
     */
    public final void moveIfReached(int centerX, int centerY, short animDir, int step) {
        if (MapUnit.findFreeStep(centerX, centerY, animDir, step)) {
            if (mapX == MapUnit.clampedX && mapY == MapUnit.clampedY) {
                if (!isIdle(0))
                    resetFrame();
            } else {
                moveTowards(MapUnit.clampedX, MapUnit.clampedY, false);
            }
        }
    }

    /**
     * Works like moveIfReached but uses tryStepSimple with a fixed value of 3; animDir is not
     * read.
     */
    public final void moveIfReachedAt(int mapX, int mapY, int animDir) {
        if (MapUnit.tryStepSimple(mapX, mapY, 3)) {
            if (this.mapX == MapUnit.clampedX && this.mapY == MapUnit.clampedY) {
                if (!isIdle(0))
                    resetFrame();
            } else {
                moveTowards(MapUnit.clampedX, MapUnit.clampedY, false);
            }
        }
    }

    public final void moveToTarget(byte targetMapX, byte targetMapY, byte moveSpeed, boolean forceSnap) {
        if (mapX == targetMapX && mapY == targetMapY) {
            return;
        }
        // Walk along a path unless the actor has to be placed directly on the target tile
        if (forceSnap || kind == 8 || !((WorldCanvas.listMode & 2) != 0 || WorldCanvas.listMode == 4 && !WorldCanvas.enabledFlag || GameState.entries.size() > 20)) {
            // A path is built when forceSnap is set, the actor is kind 8, or none of these hold:
            // listMode bit 2 set, listMode 4 with enabledFlag off, or more than 20 entries.
            // Otherwise the else branch places the actor on the target at once.
            lastMapX = targetMapX;
            lastMapY = targetMapY;
            Point start = new Point(mapX, mapY);
            Point end = new Point(lastMapX, lastMapY);
            Pathfinder pathfinder = Pathfinder.getInstance();
            path = pathfinder.findPath(start, end, 64);
            // The first point is dropped before walking. Kind 64 actors join GameState.slots and
            // kind 8 actors join activeBlocks until followPath finds the path empty.
            if (path != null && path.size() > 0) {
                path.removeElementAt(0);
                if (kind == 64) {
                    GameState.slots.addElement(this);
                } else if (kind == 8) {
                    GameState.activeBlocks.addElement(this);
                }
                // The speed argument is queued as the next direction and takes effect at the next
                // resetFrame.
                pendingDirection = moveSpeed;
            }
        } else {
            moveTo(targetMapX, targetMapY);
            pendingDirection = moveSpeed;
            resetFrame();
            path = null;
            TileMap.getInstance().removeObjectIfIdle(this, false);
        }
    }

    /**
     * Takes one path point per call. A point equal to the current tile is consumed without moving.
     * Kind 1 actors pass true so a failed step recentres the map.
     */
    public final void followPath() {
        if (path != null) {
            // The path is not cleared here, so while it stays empty every later call repeats this
            // idle reset and list removal.
            if (path.size() <= 0) {
                if (kind == 64) {
                    resetFrame();
                    GameState.slots.removeElement(this);
                } else {
                    moveState = 0;
                    GameState.activeBlocks.removeElement(this);
                }
            } else {
                Point next = (Point) path.elementAt(0);
                if (mapX != next.x || mapY != next.y) {
                    moving = true;
                    moveTowards(next.x, next.y, kind == 1);
                }
                path.removeElementAt(0);
            }
        }
    }

    /**
     * Repeats the last movement key while moving is set, with a step of 6 pixels, or 2 for kind 8.
     * The call limit is 2 for vertical and combined keys and 4 for horizontal keys. For example, a
     * horizontal key steps on the first three calls and stops on the fourth. Any other key leaves
     * delay at 0, so the first call stops at once.
     */
    public final void retryMove(boolean flag) {
        int delay = 0;
        int maxDelay = 6;
        if (kind == 8)
            maxDelay = 2;
        if (moving) {
            if (targetKey == GameConstants.keyCodes[5] || targetKey == GameConstants.keyCodes[4])
                delay = 2;
            else if (targetKey == GameConstants.keyCodes[2] || targetKey == GameConstants.keyCodes[3])
                delay = 4;
            else if (targetKey == 10001)
                delay = 2;
            else if (targetKey == 10000)
                delay = 2;
            else if (targetKey == 10002)
                delay = 2;
            else if (targetKey == 10003)
                delay = 2;
            if (++waitCount >= delay) {
                waitCount = 0;
                moving = false;
                return;
            }
            // viewLast is false here, unlike player input, which passes true.
            moveToKey(targetKey, false, true, maxDelay, maxDelay);
        }
    }

    /**
     * Picks a key from how the target tile compares on each axis. Both coordinates larger gives
     * keyCodes[5], both smaller gives [4], and mixed signs give [2] or [3]. When one axis is equal
     * a combined code is used. If the target is the current tile the method returns with targetKey
     * left at 0.
     */
    public final void moveTowards(int targetX, int targetY, boolean facePlayer) {
        targetKey = 0;
        if (mapX < targetX && mapY < targetY) {
            targetKey = GameConstants.keyCodes[5];
        } else if (mapX > targetX && mapY > targetY) {
            targetKey = GameConstants.keyCodes[4];
        } else if (mapX > targetX && mapY < targetY) {
            targetKey = GameConstants.keyCodes[2];
            facing = (byte) GameConstants.keyCodes[2];
        } else if (mapX < targetX && mapY > targetY) {
            targetKey = GameConstants.keyCodes[3];
            facing = (byte) GameConstants.keyCodes[3];
        } else if (mapX == targetX && mapY < targetY) {
            targetKey = 10001;
            facing = (byte) GameConstants.keyCodes[2];
        } else if (mapX > targetX && mapY == targetY) {
            targetKey = 10000;
            facing = (byte) GameConstants.keyCodes[2];
        } else if (mapX == targetX && mapY > targetY) {
            targetKey = 10002;
            facing = (byte) GameConstants.keyCodes[3];
        } else if (mapX < targetX && mapY == targetY) {
            targetKey = 10003;
            facing = (byte) GameConstants.keyCodes[3];
        } else {
            return;
        }
        int stepX = 6;
        int stepY = 6;
        // Kind 8 actors move in smaller 2-pixel steps.
        if (kind == 8) {
            stepX = 2;
            stepY = 2;
        }
        // Any movement of a Player while pendingRefresh is set first clears the flag, then
        // notifies the server and shows a notice. The flag is cleared before sending, so the value
        // sent is always 0.
        if (this instanceof Player && GameConstants.pendingRefresh) {
            GameConstants.pendingRefresh = false;
            Messenger.reset();
            Messenger.send(1047, new ByteArg(GameConstants.pendingRefresh ? 1 : 0));
            ScreenManager.getInstance().showNotice("取消原地挂机", 3000L);
        }

        // When the step fails and facePlayer is set, the actor snaps to the target only while
        // Dispatcher status is 2, and the map is always centred on it. Without facePlayer the
        // actor always snaps to the target.
        if (!this.moveToKey(targetKey, facePlayer, true, stepX, stepY))
            if (facePlayer) {
                if (Dispatcher.getStatus() == 2) {
                    this.moveTo(targetX, targetY);
                }
                TileMap.getInstance().centerOn(this);
            } else {
                this.moveTo(targetX, targetY);
            }
    }
}
