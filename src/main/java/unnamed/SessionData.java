package unnamed;

/**
 * Session state kept apart from the screens.
 */
public final class SessionData {
	/** Id of the actor the player has picked as target. */
	public static int targetId;
}
