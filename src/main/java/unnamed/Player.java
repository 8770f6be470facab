/*
 * Models the player's unit on the map: a MapUnit of kind 1 whose getters read fixed slots of the
 * inherited item and frame tables. Static flags and vectors hold state shared with the rest of the
 * game loop. Every move recentres the tile map on this unit, and clamped positioning snaps it back
 * to its grid cell once the selected entry leaves the widened view. After each paint it watches
 * its effects to switch the network-wait screen state on, and switches it off again once effects
 * are gone and effectPending is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Player extends MapUnit
{
    public static Vector pending;
    /** The role's status values (3161, screen 8): 3-7 and 15-19 its attributes, 21 the kind of page 332. */
    public static Vector statValues = new Vector();
    public static boolean exitRequested = false;
    /**
     * These volatile flags let a write made on one thread be seen by others without locking.
     */
    public static volatile boolean finished = false;
    public static volatile boolean hasPendingAction = false;
    public static boolean paused = false;
    public static volatile boolean stopRequested = false;
    public static boolean refreshNeeded = false;
    public static boolean effectPending = false; // Screen effect still to be switched off
    public static long lastUpdateTime = 0L;
    public static boolean running = false;
    public static boolean ready = false;
    public static boolean busy = false;
    public static boolean slotSetting = false;
    public byte race;
    private boolean locked;

    /**
     * The superclass always gets direction 0; the direction argument and the argument named unused
     * are not read here.
     */
    public Player(int x, int y, byte direction, int resourceId, int spriteVariant,
                    final int unused, final int typeId, final String name)
    {
        super(x, y, (byte) 0, resourceId, spriteVariant, typeId, name);
        this.kind = 1;
        this.textColor = GameConstants.colorPalette[6];
        this.shadowColor = 0;
        this.titleColor = GameConstants.colorPalette[3];
        this.titleShadowColor = 0;
    }

    /**
     * Visibility follows one global switch, so every player is shown or hidden together.
     */
    protected final boolean isShown()
    {
        return WorldCanvas.showUnits;
    }

    protected final boolean canRenderDetails()
    {
        return true;
    }

    /**
     * The empty override means players never draw an alliance tag.
     */
    protected final void drawAllianceTag(Graphics g, int screenX, int screenY)
    {
    }

    /**
     * The unit argument is ignored; every unit counts as marked exactly while the Dispatcher is
     * active.
     */
    protected final boolean isMarked(MapUnit unit)
    {
        return Dispatcher.isActive();
    }

    protected final void onAfterPaint()
    {
        // Reaching frame 17 of an effect turns the screen effect on
        for (int i = 0; i < this.effects.items.size(); i++)
        {
            SpriteSheet sheet = (SpriteSheet) this.effects.items.elementAt(i);
            int offset = sheet.seekFrame(17);
            if (offset == sheet.frameOffset)
                MainCanvas.setNetworkWait(true, false);
        }
        // The flag is cleared before switching off, so the wait state is turned off only once per
        // pending effect.
        if (this.effects.items.size() == 0 && MainCanvas.networkWaiting && effectPending)
        {
            effectPending = false;
            MainCanvas.setNetworkWait(false, false);
        }
    }

    public final int getTypeId()
    {
        return this.getItemValue(2);
    }

    public final String getName()
    {
        return this.getItemText(4);
    }

    public final short getRange()
    {
        return this.getFrameValue(8);
    }

    public final byte getState()
    {
        return this.getFrameType(22);
    }

    public final byte getMode()
    {
        return this.getFrameType(46);
    }

    public final int getWidth()
    {
        return this.getItemValue(37);
    }

    public final byte getRoleLevel()
    {
        return this.getFrameType(5);
    }

    public final int getLevel()
    {
        return this.getItemValue(3);
    }

    public final int getRank()
    {
        return this.getFrameType(39);
    }

    public final String getLabel()
    {
        // Each call also stores the text in the inherited label field.
        return this.label = this.getItemText(42);
    }

    public final int getFlags()
    {
        return this.getItemValue(33);
    }

    /**
     * True when frame type 5, the value getRoleLevel returns, reaches frame value 43; for example
     * 20 against a limit of 20 gives true.
     */
    public final boolean isFull()
    {
        byte count = this.getFrameType(5);
        if (count >= this.getFrameValue(43))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final byte getSize()
    {
        return this.getFrameType(44);
    }

    public final int getCount()
    {
        return this.getItemValue(48);
    }

    public final int getPartnerId()
    {
        return this.getItemValue(34);
    }

    public final int getGuildId()
    {
        return this.getItemValue(35);
    }

    public final byte getGuildRank()
    {
        return this.getFrameType(36);
    }

    public final int getTeamId()
    {
        return this.getItemValue(38);
    }

    public final int getLives()
    {
        return this.getItemValue(45);
    }

    public final void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * Stores the inverse, so setActive(false) has the same effect as setLocked(true).
     */
    public final void setActive(boolean active)
    {
        this.locked = !active;
    }

    public final void setPositionClamped(int x, int y, int key, int step)
    {
        // The superclass clamp runs first, so the visibility check below sees the updated
        // position.
        super.setPositionClamped(x, y, key, step);
        TileMap tileMap = TileMap.getInstance();
        Dispatcher.getInstance();
        // When the selected unit leaves the view widened by four tiles, this unit is
        // moved back to its grid position.
        if (!tileMap.isVisible(GameState.findEntry(Dispatcher.getSelectedId()), TileMap.tileWidth << 2, TileMap.tileHeight))
        {
            this.moveTo(this.gridX, this.gridY);
        }
    }

    /**
     * The superclass move runs before centerOn, so the camera centres on the new cell rather than
     * the old one.
     */
    public final void moveTo(int mapX, int mapY)
    {
        super.moveTo(mapX, mapY);
        TileMap.getInstance().centerOn(this);
    }
}
