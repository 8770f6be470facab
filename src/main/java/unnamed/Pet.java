/*
 * A map actor whose id, owner, name and stats are read from its items list and frame values.
 * create builds a placeholder pet from four fixed items, and resetFrame chooses its frame from
 * item 1. moveTo drags a linked parentPet along unless that pet is locked. tryStep folds facing
 * into two directions and picks the walk frame. paint and getCoinCount compare item 2 with
 * GameState.player, so they need a player to be set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Pet extends MapActor
{

	/**
	 * When true, a child pet moving does not drag this pet along; moveTo checks it on the parent.
	 */
	private boolean locked;

	/**
	 * Divisor that turns stored coin values into whole counts.
	 */
	public static short SCALE_FACTOR = 10000;

	public static Sprite starIcon;

	/**
	 * Pet that moveTo pulls to this pet's cell with moveByArea mode 3.
	 */
	public Pet parentPet;

	public int linkedId;

	/**
	 * Starts at cell 0,0 with kind 2, room for 30 items, and the first palette colour for its
	 * name.
	 */
	public Pet(int typeId, int resourceId)
	{
		super(0,0, (byte)0,resourceId);
		
		this.locked=false;
		this.parentPet=null;
		this.linkedId=0;
		this.tier=0;
		this.typeId = typeId;
		this.items = new Vector(30);
		this.kind = 2;
		this.textColor = GameConstants.colorPalette[0];
		this.shadowColor = 0;

	}

	public void moveTo(int mapX, int mapY) {
		super.moveTo(mapX, mapY);
		if(parentPet != null && !parentPet.locked) {
		  this.parentPet.moveByArea(this.mapX, this.mapY, this.direction, 3);
		}
	  }

	public byte tier;

	public int getTypeId()
	{
		return getItemValue(0);
	}

	public String getName()
	{
		return getItemText(3);
	}

	public int getTimeLimit()
	{
		return getItemValue(12);
	}

	public int getCoinCount()
	{
		// Integer division by SCALE_FACTOR drops the remainder: 25000 gives 2. The player's own
		// pet uses the bonus value instead of item 4.
		if (getItemValue(2) == GameState.player.getTypeId())

			return (getBonus() / SCALE_FACTOR);

		return (getItemValue(4) / SCALE_FACTOR);
	}

	public int getBonus()
	{
		return getItemValue(9);
	}

	public int getLevel()
	{
		return getFrameValue(4);
	}

	public void paint(Graphics g)
	{
		int screenX = TileMap.getInstance().toScreenX(this.pixelX);
		int screenY = TileMap.getInstance().toScreenY(this.pixelY)
				- TileMap.getInstance().getTileElevation(this.mapX,
						this.mapY);
		// The name line sits 40 pixels plus one font height above the sprite anchor.
		int nameY = screenY - 40 - GameConstants.defaultFont.getHeight();
		if (WorldCanvas.listMode == 4 && WorldCanvas.enabledFlag
				|| WorldCanvas.listMode < 2) {
			super.paintSprite(g, screenX, screenY);
		} else if (getItemValue(2) == GameState.player.getTypeId()) {
			super.paintSprite(g, screenX, screenY);
		}

		// In odd list modes, names and badges are drawn only for pets whose item 2 matches the
		// player.
		if ((WorldCanvas.listMode & 1) != 0
				&& getItemValue(2) != GameState.player.getTypeId()) {
			return;
		}

		int badgeX = super.paintName(g, screenX, nameY, false) - 16;
		int count;
		// The star's offset is capped at 9: 25 coins give 25/2 = 12, so 9 is used. The count text
		// moves left 16 pixels for two-digit counts and 8 otherwise.
		if ((count = this.getCoinCount()) > 1 && starIcon != null) {
			starIcon.setOffsetX(count / 2 > 9 ? 9 : count / 2);
			starIcon.drawAt(g, badgeX, nameY, 0);

			Utils.drawText(g, Integer.toString(count),
					badgeX - (count > 9 ? 16 : 8), nameY,
					GameConstants.defaultFont, GameConstants.colorPalette[6] );
		}

	}

	public int getOwnerId()
	{
		return getItemValue(2);
	}
	
	/**
	 * Left-pads item 8 with zeros to five characters, so 42 gives "00042"; a zero value gives an
	 * empty string, and longer numbers are left as they are.
	 */
	public String getPaddedCode() {
	    int code;
	    if ((code = getItemValue(8)) == 0) {
	      return "";
	    } else {
	      String padded;
	      for(padded = (new StringBuffer()).append("").append(code).toString(); padded.length() < 5; padded = (new StringBuffer()).append("0").append(padded).toString()) {
	        ;
	      }

	      return padded;
	    }
	  }

	public byte getDifficulty()
	{
		return getFrameType(5);
	}

	public byte getState()
	{
		return getFrameType(7);
	}

	public short getSpeed()
	{
		return this.getFrameValue(4);
	}

	public short getMaxSpeed()
	{
		return getFrameValue(10);
	}
	
	/**
	 * The row and column become the map cell, and the facing comes from mapDirection(1).
	 */
	public static Pet create(int param, byte col, byte row, byte paramb)
	{
		// The new pet holds four items in fixed order: 999, 310601, 0 and an empty name.
		// resetFrame then runs against these.
		final Pet pet = new Pet(0, 310601);
		pet.mapX = col;
		pet.mapY = row;
		pet.direction = MapActor.mapDirection((byte) 1);
		pet.items.addElement(new IntArg(999));
		pet.items.addElement(new IntArg(310601));
		pet.items.addElement(new IntArg(0));
		pet.items.addElement(new StringArg(""));
		pet.resetFrame();
		return pet;

	}

	public void placeAt(int col, int row, short direction, MapUnit unit)
	{
		// Moves with moveByArea mode 1, while parent dragging in moveTo uses mode 3.
		moveByArea(col, row, direction, 1);

	}
	
	public void resetFrame() {
	    // Item 1 values whose quotient by 100000 exceeds 2 skip the reset: 310601 gives 3 and is
	    // skipped, while 250000 gives 2 and runs.
	    if(this.getItemValue(1) / 100000 > 2) {
	    } else {
	      super.resetFrame();
	      this.setFrame(GameManager.lookupCode(this.getItemValue(1), 1, this.direction, this.sprite.names, 0));
	    }
	  }

	public void setLocked(boolean locked)
	{
		this.locked=locked;
	}

	public boolean getLocked() {
	    return this.locked;
	  }
	
	public boolean tryStep(byte direction, boolean mainStep, int x,
	      int y) {
	    // Facing is updated and recorded either on a main step that changes the direction, or when
	    // idle. The base step runs in every case.
	    if (this.direction != MapActor.mapDirection(direction) && mainStep || this.isIdle(0))
	    {
	      this.direction = MapActor.mapDirection(direction);
	      // Directions 3 and 4 fold onto 2 and 1, so only two facings reach the frame formula.
	      if(this.direction == 3) {
	        this.direction = 2;
	      } else if(this.direction == 4) {
	        this.direction = 1;
	      }

	      // The frame is twice the hundreds digit of item 1 plus direction minus one: for 310601,
	      // 3106 % 10 = 6, and facing 2 gives 12 + 1 = 13.
	      this.setFrame(((this.getItemValue(1) / 100 % 10 << 1) + (this.direction - 1)));
	      this.moveState = 1;
	    }

	    return super.tryStep(direction, mainStep, x, y);
	  }
}
