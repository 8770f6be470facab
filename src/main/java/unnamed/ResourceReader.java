package unnamed;

/**
 * Reader of a byte block sent by the server (map data, tile prototypes, image banks, screen
 * layouts, sprite sheets). The server sends the blocks as they are used, so read() hands the
 * block over unchanged; an empty or missing block reads as no bytes.
 */
public final class ResourceReader {
	private byte[] data;

	public ResourceReader(byte[] data) {
		// A null block is kept as an empty array, so read() never returns null.
		this.data = data == null ? new byte[0] : data;
	}

	public final byte[] read() {
		return this.data;
	}
}
