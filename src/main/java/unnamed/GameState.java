/*
 * Keeps the game's session and map state in static fields that the rest of the program shares, and
 * offers id-keyed lookups, inserts and removals over those lists. initialize must run first,
 * because it creates the Vectors and loads the counter sprite sheets that the helpers and reset
 * rely on. reset then rebuilds the map-level lists on every call, and when asked it also clears
 * the session state. Records are matched by their mapX field, while blocks, entries and pets are
 * matched by getTypeId. Adding or removing blocks and entries also goes through
 * TileMap.removeObjectIfIdle, so the map's object set follows these lists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameState {

	public static short phase;

	public static long startTime;

	/**
	 * Set to null by reset(true), so every helper that reads the player's id needs a player
	 * assigned again first.
	 */
	public static Player player;

	public static Pet currentPet;

	public static MapActor targetActor;

	/**
	 * Items keyed by mapX; addRecord(Item) keeps at most one record per key.
	 */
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

	public static Vector petSkills;

	public static Vector sprites;

	public static Vector effects;

	public static Vector activePets;

	public static Vector storedPets;

	public static Vector skills;

	public static Vector signals;

	public static Vector tasks;

	public static Vector events;

	public static Vector timers;

	public static Vector messages;

	/**
	 * Unlike most lists, this is created at declaration and neither initialize nor reset replaces
	 * it, so its contents survive a full reset.
	 */
	public static Vector skillItemCosts = new Vector();

	public static Vector teamMembers;

	public static Vector popups;

	public static Vector waves;

	public static Vector extras;

	/**
	 * initialize makes four empty slots, clearHud writes -1 into each one, and reset(true) sets
	 * the array to null.
	 */
	public static DataValue[] hud;

	public static String title = "", headerText = "", footerText = "";

	public static Image background;
	
	public static Vector goals;
	
	public static Vector rewards;

	/**
	 * Starts true and is set back to true by reset(true); removeRecordById only looks at it when
	 * it is false.
	 */
	public static boolean firstRun = true;
	
	public static Vector obstacles;

	public static DataValue banner;

	public static DataValue[] overlays;
	public static Vector mapKeys;

	public static Vector battleKeys;

	public static SpriteSheet counter;

	public static DataValue[] teamLeader;
	/**
	 * Four sheets loaded from one resource, each set to frame 0 to 3 in turn by initialize.
	 */
	public static SpriteSheet[] counters;
	
	public static int score;
	public static short lastDirectionKey;
	public static String nameText;
	/**
	 * Created at declaration and never replaced by initialize or reset.
	 */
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

	/**
	 * Builds a new Vector holding every record for which Dispatcher.matchesFlag(record, 1) is
	 * true, in list order; records itself is left unchanged.
	 */
	public static Vector activeRecords(int flag) {
		
		
		final Vector vector = new Vector();
		int size = GameState.records.size();
		
		for (int i = 0; i < size; ++i) {
			final Item record;
			if (Dispatcher.matchesFlag(record = (Item) GameState.records
					.elementAt(i), 1)) {
				vector.addElement(record);
			}
		}
		return vector;
	}

	/**
	 * A linear scan finds any record with the same mapX. If one exists, the new record is dropped
	 * and the first one stays, so calling it twice with id 5 keeps one entry.
	 */
	public static void addRecord(Item record) {
		Item existing = null;

		for (int i = 0; i < GameState.records.size(); i++) {
			if (((Item) GameState.records.elementAt(i)).mapX == record.mapX) {
				existing = (Item) GameState.records.elementAt(i);
				break;
			}
		}
		if (existing == null) {
			GameState.records.addElement(record);
		}
	}


	/**
	 * Only the first record with mapX equal to id is removed. The loop breaks straight after
	 * removeElementAt, so the size captured before the removal never indexes past the end.
	 */
	public static void removeRecordById(int id) {
		final int size = GameState.records.size();
		boolean hadFlag = false;
		Item record;
		for (int i = 0; i < size; i++) {
			if ((record = (Item) GameState.records
					.elementAt(i)).mapX == id) {
				if (Dispatcher.matchesFlag(record, 8))
					hadFlag = true;
				GameState.records.removeElementAt(i);
				HudPanel.getInstance()
						.setTipLevel(0);
				break;
			}
		}
		if (!GameState.firstRun && hadFlag) {
			int remaining = GameState.records.size();
			for (int i = 0; i < remaining; i++) {
				record = (Item) GameState.records
						.elementAt(i);
				if (Dispatcher.matchesFlag(record, 8)) {
					GameState.firstRun = false;
					break;
				}

				GameState.firstRun = true;
			}
		}

		// This is Dispatcher's own pendingRecords list, not GameState.pendingRecords; when it is
		// null the method stops here.
		if (Dispatcher.getInstance().pendingRecords == null)
			return;
		for (int i = 0; i < Dispatcher.getInstance().pendingRecords
				.size(); i++) {
			record = (Item) Dispatcher.getInstance().pendingRecords
					.elementAt(i);
			if (record.mapX == id) {
				Dispatcher.getInstance().pendingRecords
						.removeElement(record);
				return;
			}
		}
	}

	/**
	 * Returns the first block whose getTypeId equals id, or null when none matches.
	 */
	public static MapBlock findBlock(int id) {
		int size = GameState.blocks.size();

		for (int i = 0; i < size; ++i) {
			final MapBlock block;
			if ((block = (MapBlock) GameState.blocks
					.elementAt(i)).getTypeId() == id) {
				return block;
			}
		}
		return null;
	}

	/**
	 * id is the lookup id, but a new block is built from typeId. A miss followed by a mismatched
	 * typeId adds a block that id will not find.
	 */
	public static MapBlock getOrCreateBlock(int id, int typeId) {
		MapBlock block;

		if ((block = findBlock(id)) == null) {
			block = new MapBlock(typeId);
			GameState.blocks.addElement(block);
			// New objects are passed with false; the remove paths pass true.
			TileMap.getInstance().removeObjectIfIdle(block, false);
		}
		return block;
		
	}

	/**
	 * If no block matches, nothing is changed. activeBlocks is searched only after a hit in
	 * blocks, and only its first matching block is removed.
	 */
	public static void removeBlock(int id) {

		int size = GameState.blocks.size();

		for (int i = 0; i < size; ++i) {
			final MapBlock block;
			if ((block = (MapBlock) GameState.blocks
					.elementAt(i)).getTypeId() == id) {
				// The focus is cleared before removal, so MapActor.focused never points at a block
				// that has left the list.
				if (MapActor.focused != null
						&& MapActor.focused.getTypeId() == id) {
					MapActor.focused = null;
				}
				GameState.blocks.removeElementAt(i);
				
				// size is reused for the inner list; this is harmless because the method returns
				// straight after.
				size = GameState.activeBlocks.size();
				for (int j = 0; j < size; ++j) {
					final MapBlock activeBlock;
					if ((activeBlock = (MapBlock) GameState.activeBlocks
							.elementAt(j))
							.getTypeId() == id) {
						GameState.activeBlocks.removeElementAt(j);
						TileMap.getInstance().removeObjectIfIdle(activeBlock,
								true);
						break;
					}
				}
				TileMap.getInstance().removeObjectIfIdle(block, true);
				return;
			}
		}
	}

	public static MapUnit findEntry(int id) {
		int size = GameState.entries.size();

		for (int i = 0; i < size; ++i) {
			final MapUnit unit;
			if ((unit = (MapUnit) GameState.entries
					.elementAt(i)).getTypeId() == id) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * An existing unit is returned unchanged even if name, x or y differ; only a miss builds a
	 * unit, with id as its type id and direction byte 0.
	 */
	public static MapUnit getOrCreateEntry(int id, String name, int x,
			int y, int resourceId, int spriteVariant, int unused) {

		MapUnit unit;
		if ((unit = findEntry(id)) == null) {
			unit = new MapUnit(x, y, (byte) 0, resourceId,
					spriteVariant, id, name);
			GameState.entries.addElement(unit);
			TileMap.getInstance().removeObjectIfIdle(unit, false);
		}
		return unit;
	}

	/**
	 * Removes only the first matching unit, and passes it to TileMap with true; an unknown id
	 * changes nothing.
	 */
	public static void removeEntry(int id) {

		int size = GameState.entries.size();
		
		for (int i = 0; i < size; ++i) {
			
			final MapUnit unit;
			
			if ((unit = (MapUnit) GameState.entries
					.elementAt(i)).getTypeId() == id) {
				
				GameState.entries.removeElementAt(i);
				TileMap.getInstance().removeObjectIfIdle(unit, true);
				break;
				
			}
		}
	}

	/**
	 * Id 0 returns null without a scan. The player's id returns the player's own attachedPet.
	 * Otherwise the first entry with that id supplies its pet, and null comes back when no entry
	 * matches or the entry has no pet.
	 */
	public static Pet findEntryPet(int id) {
		
		if (id == 0) {
			return null;

		} else if (id == GameState.player.getTypeId()) {
			return GameState.player.attachedPet;

		} else {

			int size = GameState.entries.size();
			
			for (int i = 0; i < size; ++i) {
				
				final MapUnit unit;
				
				if ((unit = (MapUnit) GameState.entries.elementAt(i)).getTypeId() == id) {
					
					return unit.attachedPet;
				}

			}

			return null;
		}
	}

	/**
	 * This mirrors findEntryPet. The slot is passed to TileMap with true before the reference is
	 * cleared, and only the first matching entry is affected.
	 */
	public static void clearEntryPet(int id) {
		MapUnit unit;
		if (id == 0) {
			return;
		}
		if (id == GameState.player.getTypeId()) {
			TileMap.getInstance().removeObjectIfIdle(
					GameState.player.attachedPet, true);
			GameState.player.attachedPet = null;
			return;
		} else {
			int size = GameState.entries.size();
			for (int i = 0; i < size; i++) {
				unit = (MapUnit) GameState.entries
						.elementAt(i);
				if (unit.getTypeId() == id) {
					TileMap.getInstance().removeObjectIfIdle(unit.attachedPet,
							true);
					unit.attachedPet = null;
					return;
				}
			}

			return;
		}
	}

	/**
	 * Only the first active pet whose frame type 7 equals 1 is placed at the player's cell and
	 * direction and bound to the player. If none matches, the player's slot is left as it was.
	 */
	public static void activatePlayerPet() {
		final Vector vector = GameState.activePets;
		int size = GameState.activePets.size();
		for (int i = 0; i < size; ++i) {
			final Pet pet;
			if ((pet = (Pet) vector.elementAt(i)).getFrameType(7) == 1) {

				pet.placeAt(GameState.player.mapX,
						GameState.player.mapY,
						GameState.player.direction,
						GameState.player);
				GameState.player.attachedPet = pet;
				return;

			}
			
		}
		
	}

	/**
	 * Every element must already hold a DataValue, since initialize only creates four empty slots
	 * and each one is dereferenced here.
	 */
	public static void clearHud() {
		if (GameState.hud != null) {
			int i = 0;
			for (int size = GameState.hud.length; i < size; ++i) {
				final DataValue value = GameState.hud[i];
				value.setValue(-1);
			}
		}
	}
	
	/**
	 * Unlike addRecord(Item), this adds to any given list without a duplicate check and returns
	 * the new Item to the caller.
	 */
	public static Item addRecord(int x, int y, int count,
			Vector list) {

		final Item record = new Item(x, y, count);
		list.addElement(record);

		return record;
		
	}

	/**
	 * Removes the first Item in list whose mapX equals id; an absent id leaves the list as it was.
	 */
	public static void removeRecordFrom(int id, Vector list) {

		final int size = list.size();
		Item record;
		
			for (int i = 0; i < size; ++i) {
				
				if ((record = (Item) list
						.elementAt(i)).mapX == id) {
					
					list.removeElementAt(i);
					
					return;
				}
			}
			
			return;
		
	}

	/**
	 * Same mapX match as removeRecordFrom, but returns the Item without removing it, or null.
	 */
	public static Item findRecordIn(int id, Vector list) {
		
		final int size = list.size();
		
		for (int i = 0; i < size; ++i) {
			
			final Item record;
			
			if ((record = (Item) list.elementAt(i)).mapX == id) {
				
				return record;
				
			}
			
		}
		
		return null;
		
	}

	/**
	 * Active pets take precedence over stored ones with the same id.
	 */
	public static Pet findPet(int id) {

		Pet pet;
		
		if ((pet = GameState.findActivePet(id)) == null) {
			
			pet = GameState.getPet(id);

		}
		
		return pet;
		
	}
	
	/**
	 * The size is read again on each pass; the first pet whose type id matches wins.
	 */
	public static Pet findActivePet(int id) {
		
		for (int i = 0; i < GameState.activePets.size(); ++i) {
			
			if (((Pet) GameState.activePets
					.elementAt(i)).getTypeId() == id) {
				
				return (Pet) GameState.activePets
						.elementAt(i);
				
			}
			
		}
		
		return null;
		
	}

	 public static Pet getPet(int id) {
		
		for (int i = 0; i < GameState.storedPets.size(); ++i)
		{
			if (((Pet) GameState.storedPets
					.elementAt(i)).getTypeId() == id) {
				return (Pet) GameState.storedPets
						.elementAt(i);
			}
			
		}
		
		return null;
		
	}

	/**
	 * The numbers passed to Vector are only starting capacities; the lists still grow as needed.
	 */
	public static void initialize() {

		GameState.storedPets = new Vector();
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
		GameState.skills = new Vector(7);
		GameState.signals = new Vector(7);
		GameState.activeBlocks = new Vector();

		GameState.teamMembers = new Vector(5);
		GameState.popups = new Vector(6);
		GameState.waves = new Vector(2);

		GameState.petSkills = new Vector(2);

		GameState.sprites = new Vector(2);

		GameState.effects = new Vector(2);
		GameState.activePets = new Vector();

		GameState.tasks = new Vector(2);

		GameState.events = new Vector(2);
		GameState.timers = new Vector(2);
		GameState.messages = new Vector(2);

		GameState.hud = new DataValue[4];

		GameState.goals = new Vector();
		GameState.rewards = new Vector();
		GameState.counter =  SpriteSheet.load(GameConstants.counterSpriteId,
				GameConstants.networkPaths[3], 0);
		// The shared counter sheet is set to frame 14 once, at load.
		GameState.counter.setFrame(14, 0);

		GameState.mapKeys = new Vector();
		GameState.battleKeys = new Vector();
		GameState.counters = new SpriteSheet[4];
		for (int i = 0; i < 4; i++) {

			GameState.counters[i] =  SpriteSheet.load(
					"2020000", GameConstants.networkPaths[3], 0);
			GameState.counters[i].setFrame(i, 0);
		}
		GameState.obstacles = new Vector();

	}

	/**
	 * With all false, only map-level state is rebuilt: blocks, entries, effects, petSkills, goals and
	 * visible objects. With all true, the session is also cleared, including player, score,
	 * records, pets and hud.
	 */
	public static void reset(boolean all) {

		// Loading and the dispatcher are resumed first, so the rebuild below does not start while
		// either is suspended.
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
			GameState.currentPet = null;
			// After this, player is null. findEntryPet, clearEntryPet and getCoinCount
			// dereference it, so they must not run until a player is set again.
			GameState.player = null;
			GameState.pendingRecords = new Vector(2);
			GameState.queue = new Vector(2);
			GameState.popups = new Vector(2);
			// teamMembers is emptied in place rather than replaced, so any other holder of this
			// Vector also sees it empty.
			GameState.teamMembers.removeAllElements();
			GameState.records = new Vector(2);
			GameState.teamLeader = null;
			Player.finished = false;
			Player.running = false;
			GameConstants.followEnabled = false;
			GameConstants.paused = false;
			ChatPanel.getInstance().clearAllLists();
			GameState.skills.removeAllElements();
			GameState.activePets.removeAllElements();
			GameState.storedPets.removeAllElements();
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

			
			GameState.mapKeys.removeAllElements();
			GameState.battleKeys.removeAllElements();
			HudPanel.getInstance().resetCountdown();

		}

		GameState.targetActor = null;
		// store is cleared in place, while the map lists below are replaced with new Vectors; old
		// references to those lists keep their former contents.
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
		// Flag 1 is turned off and flag 128 on, in this order, on every reset, whether or not all
		// is set.
		GameManager.getInstance().setFlag(128, true);
		GameState.messages = null;
		GameState.messages = new Vector();
		GameState.petSkills = new Vector();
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
