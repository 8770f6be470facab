package unnamed;

import java.util.Vector;

/**
 * Route finding on the TileMap's collision data: a breadth-first search over the eight
 * neighbouring tiles. The route holds the start tile first and the target tile last.
 */
public final class Pathfinder {
	private static Pathfinder instance;
	private static final int[] STEP_X = { 1, -1, 0, 0, 1, -1, 1, -1 };
	private static final int[] STEP_Y = { 0, 0, 1, -1, 1, -1, -1, 1 };

	public static Pathfinder getInstance() {
		if (instance == null) {
			instance = new Pathfinder();
		}
		return instance;
	}

	/** Returns the tiles from start to end, or null when end is not reached within maxSteps steps. */
	public final Vector findPath(Point start, Point end, int maxSteps) {
		TileMap map = TileMap.getInstance();
		int width = map.mapWidth;
		int height = map.mapHeight;
		// A blocked target can never be reached, so this returns before any arrays are allocated.
		if (width <= 0 || height <= 0 || map.isBlocked(end.x, end.y)) {
			return null;
		}
		int size = width * height;
		int from = start.x + start.y * width;
		int to = end.x + end.y * width;
		if (start.x < 0 || start.y < 0 || start.x >= width || start.y >= height) {
			return null;
		}
		int[] parent = new int[size];
		byte[] depth = new byte[size];
		for (int i = 0; i < size; i++) {
			parent[i] = -1;
		}
		int[] queue = new int[size];
		int head = 0;
		int tail = 0;
		queue[tail++] = from;
		// The start is its own parent, so it counts as visited and the walk back stops there. When
		// start equals end, this alone ends the search with a one-tile route.
		parent[from] = from;
		// The search stops once the target has a parent. Breadth-first order makes that a route
		// with the fewest moves, and a diagonal move counts as one.
		while (head < tail && parent[to] < 0) {
			int cell = queue[head++];
			// Tiles already maxSteps deep are not expanded, so a route has at most maxSteps moves.
			// With maxSteps 0, only start equal to end succeeds.
			if (depth[cell] >= maxSteps) {
				continue;
			}
			// Column and row come back from the index: with width 20, cell 45 is column 5, row 2.
			int cx = cell % width;
			int cy = cell / width;
			for (int d = 0; d < 8; d++) {
				int nx = cx + STEP_X[d];
				int ny = cy + STEP_Y[d];
				if (nx < 0 || ny < 0 || nx >= width || ny >= height) {
					continue;
				}
				int next = nx + ny * width;
				if (parent[next] >= 0 || map.isBlocked(nx, ny)) {
					continue;
				}
				parent[next] = cell;
				depth[next] = (byte) (depth[cell] + 1);
				queue[tail++] = next;
			}
		}
		if (parent[to] < 0) {
			return null;
		}
		Vector path = new Vector();
		// Walks parents from the target back to the start and inserts each tile at the front, so
		// the route reads start to end.
		for (int cell = to; ; cell = parent[cell]) {
			path.insertElementAt(new Point(cell % width, cell / width), 0);
			if (cell == from) {
				break;
			}
		}
		return path;
	}
}
