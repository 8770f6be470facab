package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An object placed on the TileMap: actors and tile sprites. TileMap sorts them by depth
 * (mapX + mapY, reduced by the footprint) and paints them in that order.
 */
public abstract class MapObject {
	/** Tile column and row. */
	public byte mapX;
	/**
	 * Coordinates are bytes, so any column or row above 127 turns negative.
	 */
	public byte mapY;
	/** 1 player, 2 pet, 8/16 map block, 32 map tile, 64 unit. */
	public byte kind;
	/** Footprint in tiles. */
	public byte columns = 1;
	/**
	 * The footprint enters the depth sort, so a wide object is ordered as lying nearer the front.
	 */
	public byte rows = 1;

	public abstract void paint(Graphics g);

	/** Called for every visible object before a frame is painted. */
	public void fade(int level) {
	}
}
