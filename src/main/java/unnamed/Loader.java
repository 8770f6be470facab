package unnamed;

/**
 * Background sound switch: turned off before logging out, closed before the MIDlet exits or
 * hands over to the platform, paused and resumed with the map state. The jar ships no sound
 * files, so there is nothing to play; the switch only keeps its state.
 */
public final class Loader {
	private static boolean enabled = true;
	private static boolean paused;
	private static boolean closed;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	/**
	 * Pausing leaves enabled as it was, so resuming restores the earlier on or off state.
	 */
	public static void pause(boolean on) {
		paused = on;
	}

	public static void close() {
		closed = true;
		// Closing also turns the switch off.
		enabled = false;
	}
}
