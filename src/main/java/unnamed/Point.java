package unnamed;

/**
 * A pair of coordinates: tile column/row or pixel x/y.
 */
public final class Point {
	/**
	 * Fields are public and mutable, and nothing here checks their range. Pathfinder checks bounds
	 * itself.
	 */
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
