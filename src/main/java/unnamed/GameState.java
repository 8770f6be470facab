package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameState {

	public static short phase;

	public static long startTime;

	public static UnitSlot player;

	public static GameLevel currentLevel;

	public static MapActor targetActor;

	public static Vector records;

	public static Vector pendingRecords;

	public static Dictionary store;

	public static Vector blocks;

	public static Vector groups;

	public static Vector entries;

	public static Vector slots;

	public static Vector activeBlocks;

	public static Vector queue;

	public static Vector pending;

	public static Vector tokens;

	public static Vector sprites;

	public static Vector effects;

	public static Vector activeLevels;

	public static Vector levels;

	public static Vector actions;

	public static Vector signals;

	public static Vector tasks;

	public static Vector events;

	public static Vector timers;

	public static Vector messages;

	public static Vector dropped = new Vector();

	public static Vector particles;

	public static Vector popups;

	public static Vector waves;

	public static Vector extras;

	public static DataValue[] hud;

	public static String title = "", headerText = "", footerText = "";

	public static Image background;
	
	public static Vector goals;
	
	public static Vector rewards;

	public static boolean firstRun = true;
	
	public static Vector obstacles;

	public static DataValue banner;

	public static DataValue[] overlays;
	public static Vector cards;

	public static Vector scores;

	public static SpriteSheet counter;

	public static DataValue[] buttons;
	public static SpriteSheet[] counters;
	
	public static int score;
	public static short lives;
	public static String nameText;
	public static Vector autoStates = new Vector();
	public static Vector shownList;
	public static Vector routePoints;
	public static Vector mountEntries = new Vector();
	public static Image markerImage;
	public static Point lastTile;
	public static short lastKey;
	public static boolean hideChatHint;
	public static DataValue[] currencyNames;
	public static String updateUrl = "";

	public static Vector activeRecords(int param) {
		
		
		final Vector vector = new Vector();
		int size = GameState.records.size();
		
		for (int i = 0; i < size; ++i) {
			final Item key;
			if (Dispatcher.matchesFlag(key = (Item) GameState.records
					.elementAt(i), 1)) {
				vector.addElement(key);
			}
		}
		return vector;
	}

	/**
	 * Records are unique by id. A second item with an existing id is ignored, not replaced.
	 */
	public static void addRecord(Item key) {
		Item value = null;

		for (int i = 0; i < GameState.records.size(); i++) {
			if (((Item) GameState.records.elementAt(i)).mapX == key.mapX) {
				value = (Item) GameState.records.elementAt(i);
				break;
			}
		}
		if (value == null) {
			GameState.records.addElement(key);
		}
	}


	public static void removeRecordById(int key) {
		final int size = GameState.records.size();
		boolean hadFlag = false;
		Item value;
		for (int i = 0; i < size; i++) {
			if ((value = (Item) GameState.records
					.elementAt(i)).mapX == key) {
				if (Dispatcher.matchesFlag(value, 8))
					hadFlag = true;
				// Removal is followed by a break, so only the first record with this id goes, and
				// the cached size is never read past the removal.
				GameState.records.removeElementAt(i);
				HudPanel.getInstance()
						.resetCooldown(0);
				break;
			}
		}
		// When a record with flag 8 is removed, firstRun becomes false if any remaining record
		// still has flag 8, and true otherwise. If no records remain, the loop does not run and
		// firstRun is left unchanged.
		if (!GameState.firstRun && hadFlag) {
			int sizer = GameState.records.size();
			for (int i = 0; i < sizer; i++) {
				value = (Item) GameState.records
						.elementAt(i);
				if (Dispatcher.matchesFlag(value, 8)) {
					GameState.firstRun = false;
					break;
				}

				GameState.firstRun = true;
			}
		}

		// The pending list may be null. Otherwise only its first entry with a matching id is
		// removed.
		if (Dispatcher.getInstance().pendingRecords == null)
			return;
		for (int i = 0; i < Dispatcher.getInstance().pendingRecords
				.size(); i++) {
			value = (Item) Dispatcher.getInstance().pendingRecords
					.elementAt(i);
			if (value.mapX == key) {
				Dispatcher.getInstance().pendingRecords
						.removeElement(value);
				return;
			}
		}
	}

	public static BuildingSlot findBlock(int key) {
		int size = GameState.blocks.size();

		for (int i = 0; i < size; ++i) {
			final BuildingSlot key2;
			if ((key2 = (BuildingSlot) GameState.blocks
					.elementAt(i)).getTypeId() == key) {
				return key2;
			}
		}
		return null;
	}

	/**
	 * key1 is the lookup id, but a new block is built from key2. A miss followed by a mismatched
	 * key2 adds a block that key1 will not find.
	 */
	public static BuildingSlot getOrCreateBlock(int key1, int key2) {
		BuildingSlot value;

		if ((value = findBlock(key1)) == null) {
			value = new BuildingSlot(key2);
			GameState.blocks.addElement(value);
			TileMap.getInstance().removeObjectIfIdle(value, false);
		}
		return value;
		
	}

	/**
	 * Removing a block also clears the focus if it points at this id, and drops the first matching
	 * entry in activeBlocks. Both objects are passed to TileMap with true, while creation passes
	 * false.
	 */
	public static void removeBlock(int key) {

		int size = GameState.blocks.size();

		for (int i = 0; i < size; ++i) {
			final BuildingSlot key2;
			if ((key2 = (BuildingSlot) GameState.blocks
					.elementAt(i)).getTypeId() == key) {
				if (MapActor.focused != null
						&& MapActor.focused.getTypeId() == key) {
					MapActor.focused = null;
				}
				GameState.blocks.removeElementAt(i);
				final int key3 = key;
				
				size = GameState.activeBlocks.size();
				for (int j = 0; j < size; ++j) {
					final BuildingSlot value2;
					if ((value2 = (BuildingSlot) GameState.activeBlocks
							.elementAt(j))
							.getTypeId() == key3) {
						GameState.activeBlocks.removeElementAt(j);
						TileMap.getInstance().removeObjectIfIdle(value2,
								true);
						break;
					}
				}
				TileMap.getInstance().removeObjectIfIdle(key2, true);
				return;
			}
		}
	}

	public static MapUnit findEntry(int key) {
		int size = GameState.entries.size();

		for (int i = 0; i < size; ++i) {
			final MapUnit key2;
			if ((key2 = (MapUnit) GameState.entries
					.elementAt(i)).getTypeId() == key) {
				return key2;
			}
		}
		return null;
	}

	public static MapUnit getOrCreateEntry(int key1, String key2, int key3,
			int key4, int key5, int key6, int key7) {

		MapUnit value;
		if ((value = findEntry(key1)) == null) {
			value = new MapUnit(key3, key4, (byte) 0, key5,
					key6, key1, key2);
			GameState.entries.addElement(value);
			TileMap.getInstance().removeObjectIfIdle(value, false);
		}
		return value;
	}

	public static void removeEntry(int key) {

		int size = GameState.entries.size();
		
		for (int i = 0; i < size; ++i) {
			
			final MapUnit key2;
			
			if ((key2 = (MapUnit) GameState.entries
					.elementAt(i)).getTypeId() == key) {
				
				GameState.entries.removeElementAt(i);
				TileMap.getInstance().removeObjectIfIdle(key2, true);
				break;
				
			}
		}
	}

	/**
	 * Id 0 always yields null. The player's id is answered from the player slot without scanning
	 * the entries.
	 */
	public static GameLevel findEntryLevel(int key) {
		
		if (key == 0) {
			return null;

		} else if (key == GameState.player.getTypeId()) {
			return GameState.player.attachedTask;

		} else {

			int size = GameState.entries.size();
			
			final int key2 = key;
			
			for (int i = 0; i < size; ++i) {
				
				final MapUnit key3;
				
				if ((key3 = (MapUnit) GameState.entries.elementAt(i)).getTypeId() == key2) {
					
					return key3.attachedTask;
				}

			}

			return null;
		}
	}

	/**
	 * This mirrors findEntryLevel. The slot is passed to TileMap with true before the reference is
	 * cleared, and only the first matching entry is affected.
	 */
	public static void clearEntryLevel(int key) {
		MapUnit value;
		if (key == 0) {
			return;
		}
		if (key == GameState.player.getTypeId()) {
			TileMap.getInstance().removeObjectIfIdle(
					GameState.player.attachedTask, true);
			GameState.player.attachedTask = null;
			return;
		} else {
			int size = GameState.entries.size();
			for (int i = 0; i < size; i++) {
				value = (MapUnit) GameState.entries
						.elementAt(i);
				if (value.getTypeId() == key) {
					TileMap.getInstance().removeObjectIfIdle(value.attachedTask,
							true);
					value.attachedTask = null;
					return;
				}
			}

			return;
		}
	}

	/**
	 * Only the first active level whose frame type 7 equals 1 is placed at the player's cell and
	 * direction and bound to the player. If none matches, the player's slot is left as it was.
	 */
	public static void activatePlayerLevel() {
		final Vector vector = GameState.activeLevels;
		int size = GameState.activeLevels.size();
		for (int i = 0; i < size; ++i) {
			final GameLevel key;
			if ((key = (GameLevel) vector.elementAt(i)).getFrameType(7) == 1) {

				key.placeAt(GameState.player.mapX,
						GameState.player.mapY,
						GameState.player.direction,
						GameState.player);
				GameState.player.attachedTask = key;
				return;

			}
			
		}
		
	}

	public static void stopAnimations() {
		// hud is null after a full reset, so the check is needed before any use until it is
		// reallocated.
		if (GameState.hud != null) {
			int i = 0;
			for (int size = GameState.hud.length; i < size; ++i) {
				final DataValue animation = GameState.hud[i];
				animation.setValue(-1);
			}
		}
	}
	
	/**
	 * The item is always appended, with no duplicate check, unlike addRecord(Item).
	 */
	public static Item addRecord(int key1, int key2, int key3,
			Vector key4) {

		final Item value = new Item(key1, key2, key3);
		key4.addElement(value);

		return value;
		
	}

	/**
	 * Only the first item with the id is removed. The return right after removal keeps the loop
	 * from indexing past the shrunk vector.
	 */
	public static void removeRecordFrom(int key1, Vector key2) {

		final int size = key2.size();
		Item p;
		
			for (int i = 0; i < size; ++i) {
				
				if ((p = (Item) key2
						.elementAt(i)).mapX == key1) {
					
					key2.removeElementAt(i);
					
					return;
				}
			}
			
			return;
		
	}

	public static Item findRecordIn(int key1, Vector key2) {
		
		final int size = key2.size();
		
		for (int i = 0; i < size; ++i) {
			
			final Item p;
			
			if ((p = (Item) key2.elementAt(i)).mapX == key1) {
				
				return p;
				
			}
			
		}
		
		return null;
		
	}

	/**
	 * Active levels take precedence over stored ones with the same id.
	 */
	public static GameLevel findPet(int key) {

		GameLevel value;
		
		if ((value = GameState.findActiveLevel(key)) == null) {
			
			value = GameState.getPet(key);

		}
		
		return value;
		
	}
	
	public static GameLevel findActiveLevel(int key) {
		
		for (int i = 0; i < GameState.activeLevels.size(); ++i) {
			
			if (((GameLevel) GameState.activeLevels
					.elementAt(i)).getTypeId() == key) {
				
				return (GameLevel) GameState.activeLevels
						.elementAt(i);
				
			}
			
		}
		
		return null;
		
	}

	 public static GameLevel getPet(int key) {
		
		for (int i = 0; i < GameState.levels.size(); ++i)
		{
			if (((GameLevel) GameState.levels
					.elementAt(i)).getTypeId() == key) {
				return (GameLevel) GameState.levels
						.elementAt(i);
			}
			
		}
		
		return null;
		
	}

	/**
	 * Must run before any finder or reset here, since they dereference these vectors and store
	 * without null checks.
	 */
	public static void initialize() {

		GameState.levels = new Vector();
		GameState.pendingRecords = new Vector(2);
		GameState.records = new Vector(2);
		GameState.blocks = new Vector(2);
		GameState.entries = new Vector(2);
		GameState.store = new Dictionary();
		GameState.groups = new Vector();
		GameState.slots = new Vector(2);
		GameState.queue = new Vector(2);
		GameState.pending = new Vector(2);
		new Vector(5);
		GameState.actions = new Vector(7);
		GameState.signals = new Vector(7);
		GameState.activeBlocks = new Vector();

		GameState.particles = new Vector(5);
		GameState.popups = new Vector(6);
		GameState.waves = new Vector(2);

		GameState.tokens = new Vector(2);

		GameState.sprites = new Vector(2);

		GameState.effects = new Vector(2);
		GameState.activeLevels = new Vector();

		GameState.tasks = new Vector(2);

		GameState.events = new Vector(2);
		GameState.timers = new Vector(2);
		GameState.messages = new Vector(2);

		GameState.hud = new DataValue[4];

		GameState.goals = new Vector();
		GameState.rewards = new Vector();
		GameState.counter =  SpriteSheet.load(GameConstants.counterSpriteId,
				GameConstants.networkPaths[3], 0);
		GameState.counter.setFrame(14, 0);

		GameState.cards = new Vector();
		GameState.scores = new Vector();
		GameState.counters = new SpriteSheet[4];
		// Each of the four counters loads the same sheet but is fixed to its own frame index 0 to
		// 3.
		for (int i = 0; i < 4; i++) {

			GameState.counters[i] =  SpriteSheet.load(
					"2020000", GameConstants.networkPaths[3], 0);
			GameState.counters[i].setFrame(i, 0);
		}
		GameState.obstacles = new Vector();

	}

	/**
	 * With all false, only map-level state is rebuilt: blocks, entries, effects, tokens, goals and
	 * visible objects. With all true, the session is also cleared, including player, score,
	 * records, levels and hud.
	 */
	public static void reset(boolean all) {

		Loader.pause(false);
		Dispatcher.getInstance().setSuspended(false);

		if (all) {
			GameState.score = 0;
			HudPanel.getInstance().pendingBanner = null;
			HudPanel.getInstance().autoSetting = null;
			HudPanel.getInstance().altAutoSetting = null;
			HudPanel.getInstance().targetName = null;
			HudPanel.getInstance().targetBadge = null;
			HudPanel.getInstance().secondaryName = null;
			HudPanel.getInstance().secondaryBadge = null;
			HudPanel.isBusy = false;
			ChatPanel.getInstance().lastSendTime = 0;
			ChatPanel.getInstance().modeFlag = 0;
			HudPanel.getInstance().targetBadge = null;
			WorldCanvas.enabledFlag = true;
			GameState.rewards = new Vector(1);
			GameState.currentLevel = null;
			// After this, player is null. findEntryLevel, clearEntryLevel and getCoinCount
			// dereference it, so they must not run until a player is set again.
			GameState.player = null;
			GameState.pendingRecords = new Vector(2);
			GameState.queue = new Vector(2);
			GameState.popups = new Vector(2);
			GameState.particles.removeAllElements();
			GameState.records = new Vector(2);
			GameState.buttons = null;
			UnitSlot.finished = false;
			UnitSlot.running = false;
			GameConstants.followEnabled = false;
			GameConstants.paused = false;
			ChatPanel.getInstance().clearAllLists();
			GameState.actions.removeAllElements();
			GameState.activeLevels.removeAllElements();
			GameState.levels.removeAllElements();
			GameState.tasks.removeAllElements();
			GameState.events.removeAllElements();

			WorldCanvas.cursorX = 0;
			GameState.banner = null;
			GameState.timers.removeAllElements();
			GameState.hud = null;
			Dispatcher.getInstance().rewards = null;
			GameManager.getInstance().setFlag(-1,
					true);
			GameState.firstRun = true;

			
			GameState.cards.removeAllElements();
			GameState.scores.removeAllElements();
			HudPanel.getInstance().resetCountdown();

		}

		GameState.targetActor = null;
		GameState.store.clear();
		GameState.blocks = null;
		GameState.blocks = new Vector();
		GameState.groups = new Vector();
		GameState.entries = new Vector();
		GameState.slots = new Vector();
		GameState.activeBlocks = new Vector();
		GameState.sprites = new Vector();
		GameState.effects = new Vector();
		GameConstants.pendingRefresh = false;
		GameManager.getInstance().setFlag(1, false);
		GameManager.getInstance().setFlag(128, true);
		GameState.messages = null;
		GameState.messages = new Vector();
		GameState.tokens = new Vector();
		GameState.waves = new Vector();
		GameState.obstacles = new Vector();
		TileMap.getInstance().visibleObjects = null;
		TileMap.getInstance().visibleObjects = new Vector();

		GameState.goals = new Vector();
		GameState.background = null;
		Sprite.resetAll();

	}


	public GameState()
	{
	}
}
