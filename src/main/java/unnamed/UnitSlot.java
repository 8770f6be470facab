package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UnitSlot extends MapUnit
{
    public static Vector pending;
    public static boolean exitRequested = false;
    public static volatile boolean finished = false;
    public static volatile boolean hasPendingAction = false;
    public static boolean paused = false;
    public static volatile boolean stopRequested = false;
    public static boolean refreshNeeded = false;
    /**
     * Set elsewhere; cleared here once the last effect has finished.
     */
    public static boolean effectPending = false; // Screen effect still to be switched off
    public static long lastUpdateTime = 0L;

    public UnitSlot(int typeId, int level, byte skin, int entryPtr, int regionBase,
                    final int totalRegions, final int textureHash, final String entryLabel)
    {
        super(typeId, level, (byte) 0, entryPtr, regionBase, textureHash, entryLabel);
        this.renderMode = 1;
        this.textColor = GameConstants.colorPalette[6];
        this.textOffset = 0;
        this.textColor2 = GameConstants.colorPalette[3];
        this.labelOffset = 0;
    }

    protected final boolean isShown()
    {
        return WorldCanvas.showUnits;
    }

    protected final boolean canRenderDetails()
    {
        return true;
    }

    protected final void drawAllianceTag(Graphics g, int screenX, int screenY)
    {
    }

    protected final boolean isMarked(MapUnit npc)
    {
        return LoginInfo.isActive();
    }

    protected final void onAfterPaint()
    {
        // Reaching frame 17 of an effect turns the screen effect on
        for (int i = 0; i < this.effects.items.size(); i++)
        {
            SpriteSheet sheet = (SpriteSheet) this.effects.items.elementAt(i);
            int offset = sheet.seekFrame(17);
            if (offset == sheet.frameOffset)
                MainCanvas.setActive(true, false);
        }
        if (this.effects.items.size() == 0 && MainCanvas.active && effectPending)
        {
            effectPending = false;
            MainCanvas.setActive(false, false);
        }
    }

    public final int getTypeId()
    {
        return this.getInt(2);
    }

    public final String getName()
    {
        return this.getString(4);
    }

    public final short getRange()
    {
        return this.getShort(8);
    }

    public final byte getState()
    {
        return this.getByte(22);
    }

    public final byte getMode()
    {
        return this.getByte(46);
    }

    public final int getWidth()
    {
        return this.getInt(37);
    }

    public final byte getType()
    {
        return this.getByte(5);
    }

    public final int getLevel()
    {
        return this.getInt(3);
    }

    public final int getRank()
    {
        return this.getByte(39);
    }

    public final String getLabel()
    {
        return this.label = this.getString(42);
    }

    public final int getFlags()
    {
        return this.getInt(33);
    }

    /**
     * True when the byte at 5 reaches the short at 43.
     */
    public final boolean isFull()
    {
        byte count = this.getByte(5);
        if (count >= this.getShort(43))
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
        return this.getByte(44);
    }

    public final int getCount()
    {
        return this.getInt(48);
    }

    public final void setPositionClamped(int x, int y, int width, int height)
    {
        super.setPositionClamped(x, y, width, height);
        TileMap tileMap = TileMap.getInstance();
        LoginInfo.getInstance();
        // When the selected unit leaves a view four times the column count wide, this unit is
        // moved back to its grid position.
        if (!tileMap.contains(GameState.findUnit(LoginInfo.getSelectedId()), TileMap.viewCols << 2, TileMap.viewRows))
        {
            this.moveTo(this.gridX, this.gridY);
        }
    }

    public final void moveTo(int y, int itemId)
    {
        super.moveTo(y, itemId);
        // Keeps the tile map in step after each move.
        TileMap.getInstance().update(this);
    }
}
