/*
 * Represents a map object whose type id picks how it is drawn. Ids in category 5 (typeId / 100000)
 * become kind 16 and draw a single frame from the shared Sprite.frames table. All other ids draw
 * as ordinary actor sprites with a name label, a build progress bar, a status mark and effects.
 * Data comes from the item and frame tables inherited from MapActor: refresh repositions the block
 * from frame values 1 and 2, and onAfterPaint asks GameState to remove it once frame value 4 is
 * zero and no effects remain.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapBlock extends MapActor
{
    public static int selectedId = -1;
    private int blinkPhase = 0;     // Toggles between 0 and 1 on every paint
    /**
     * Selects the mark drawn above the block in paint; values 1 to 8 give a palette colour and a ?
     * or ! glyph, and any other value draws no mark.
     */
    public byte iconType;

    public MapBlock(int typeId)
    {
        super(0, 0, (byte) 0, typeId);
        this.items = new Vector(10);
        this.kind = 8;
        this.textColor = GameConstants.colorPalette[3];
        this.shadowColor = 0;
        // For example, typeId 512340 gives category 5 and subType 12340 / 10 = 1234, which indexes
        // Sprite.frames to copy that entry's grid size.
        int category = typeId / 100000;
        if (category == 5)
        {
            this.kind = 16;
            int subType = typeId % 100000 / 10;
            this.columns = Sprite.frames[subType].columns;
            this.rows = Sprite.frames[subType].rows;
        }
    }

    public final int getNpcKind()
    { // Getter: value at index 4
        return getFrameValue(4);
    }

    public final void paint(Graphics g)
    {
        // The base Y subtracts the tile's elevation, so a block on a raised tile is drawn higher
        // by that amount.
        int sx = TileMap.getInstance().toScreenX(this.pixelX);
        // screen Y of the tile base
        int syBase = TileMap.getInstance().toScreenY(this.pixelY) - TileMap.getInstance().getTileElevation(this.mapX, this.mapY);
        // The label's top sits 40 pixels plus one font height above the base line.
        int labelY = syBase - 40 - GameConstants.defaultFont.getHeight();
        // Kind 16 blocks use the same /10 indexing as the constructor, with the last digit of item
        // value 3 as the frame, and return before labels, bars, marks and effects.
        if (this.kind == 16)
        {
            int spriteId = this.getItemValue(3);
            Sprite.frames[spriteId % 100000 / 10].draw(g, sx, syBase, spriteId % 10);
            return;
        }
        super.paintSprite(g, sx, syBase);
        // Stays true until a label is drawn, so a focused block with the name setting on is not
        // labelled twice.
        boolean nameUndrawn = true;
        // The label shows when this slot is the selected one, or when 显示名字 (page 23) is on.
        if (MapActor.focused != null && MapActor.focused.getTypeId() == this.getItemValue(0))
        {
            super.paintName(g, sx, labelY, false);
            nameUndrawn = false;
        }
        if (nameUndrawn && WorldCanvas.nameSetting)
            super.paintName(g, sx, labelY, false);
        // The bar is drawn only while item value 12 is positive; item values 11 and 12 are passed
        // as its amounts, in a 20 by 4 pixel box starting 11 pixels left of sx.
        int buildProgress = this.getItemValue(12);
        if (buildProgress > 0)
            Utils.drawProgressBar(g, sx - 11, syBase - 42, 20, 4,
                    this.getItemValue(11), this.getItemValue(12), GameConstants.colorPalette[2], 0x3E3E3E, true);
        // An index into GameConstants.colorPalette, not a colour value.
        int iconColor = 0;
        String iconText = null;
        switch (iconType)
        {
            case 1:
                iconColor = 0;
                iconText = "？";
                break;
            case 2:
                iconColor = 4;
                iconText = "！";
                break;
            case 3:
                iconColor = 6;
                iconText = "！";
                break;
            case 4:
                iconColor = 6;
                iconText = "？";
                break;
            case 5:
                iconColor = 3;
                iconText = "！";
                break;
            case 6:
                iconColor = 3;
                iconText = "？";
                break;
            case 7:
                iconColor = 4;
                iconText = "？";
                break;
            case 8:
                iconColor = 0;
                iconText = "！";
                break;
            default:
                break;
        }
        if (iconText != null)
        {
            int iconX = sx - 5;
            // The mark is placed 15 pixels above the label line, offset 5 pixels left so the glyph
            // sits roughly centred on sx.
            int iconY = syBase - 35 - GameConstants.defaultFont.getHeight() - 15;
            g.setColor(GameConstants.colorPalette[iconColor]);
            g.drawString(iconText, iconX, iconY, 0);
        }
        if (blinkPhase > 0)
        {
            blinkPhase = 0;
        }
        else
        {
            blinkPhase = 1;
        }
        // The extra HUD sprite appears only for icon types 2 to 7 and while the player's level is
        // below 10.
        if (iconType > 1 && iconType < 8 && GameState.player.getRoleLevel() < 10)
            HudPanel.getInstance().drawSprite(g, sx, syBase, 0);
        // Effects are drawn last so they cover the sprite, mark and HUD sprite.
        paintEffects(g, sx, syBase);
    }

    public final void applyChoice()
    {
        // Choice animations are looked up by frame id getItemValue(3) * 1000 + 11; for example item 7
        // uses 7011. The method does nothing when the sheet has no names table.
        int choiceIndex = this.getItemValue(3) * 1000 + 11;
        if (this.sprite == null || this.sprite.names == null
                || this.sprite.names.get(choiceIndex) == null)
        {
            return;
        }
        // The table entry is parsed as a decimal frame number; a non-numeric entry would throw
        // NumberFormatException.
        this.setFrame(Integer.parseInt((String) this.sprite.names.get(choiceIndex)));
    }

    /**
     * Moves to the cell in frame values 1 and 2, then, unless item value 3 is in category 3, takes
     * its last two digits as the frame; for example 412507 gives frame 7.
     */
    public final void refresh()
    {
        int spriteId = this.getItemValue(3);
        this.moveTo(this.getFrameValue(1), this.getFrameValue(2));
        int category = spriteId / 100000;
        if (category != 3)
            this.setFrame(spriteId % 100);
    }

    protected final void onAfterPaint()
    {
        // Item value 0, the type id, is the key GameState removes the block by.
        short value = this.getFrameValue(4);
        if (value == 0 && this.effects.items.size() == 0)
            GameState.removeBlock(this.getItemValue(0));
    }

    /**
     * paint compares this same value with the focused actor's type id.
     */
    public final int getTypeId()
    {
        return this.getItemValue(0);
    }

    public final String getName()
    {
        return this.getItemText(6);
    }

    public final boolean tryStep(byte dir, boolean mainStep, int offsetX, int offsetY)
    {
        byte oldDir = this.direction;
        byte newDir = MapActor.mapDirection(dir);
        // The facing and walk animation change only on a main step that actually changes the
        // direction.
        if (oldDir != newDir && mainStep)
        {
            this.direction = MapActor.mapDirection(dir);
            // The new walk frame is looked up from item value 3, action 1 and the new facing in
            // the sprite's names table, so the sprite must already be loaded.
            this.setFrame(GameManager.lookupCode(this.getItemValue(3), 1, this.direction,
                    this.sprite.names, 0));
            this.moveState = 1;
        }
        return super.tryStep(dir, mainStep, offsetX, offsetY);
    }
}
