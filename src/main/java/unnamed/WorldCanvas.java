/*
 * Runs the map scene as a singleton GameScreen: it paints the status bars, clock, status text,
 * shortcut bar and chat log, turns key and pointer input into movement and team following, and
 * answers menu picks by sending numbered requests through Messenger. handleInput runs on each
 * input call and, besides the keys, steps the player, the team members and the dispatcher.
 * paintScene draws one frame in a fixed order that ends with the widgets, the effect layer and the
 * chat panel. Menus run from openMenu or selectShortcut through showMainMenu into handleMenuItem.
 * Dialogs built by sendDialog or showPanel answer with screen-3 codes that come back through
 * onCommand into handleActionId. Most state is static and shared with Dispatcher, ChatPanel,
 * GameManager and the settings code.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.main.MyMidlet;

/**
 * 一级游戏场景类，即地图和玩家对象所在的场景。
 */
public final class WorldCanvas extends GameScreen {

	/**
	 * Chat lines shown along the bottom of the map. Created on the first appendChat call, trimmed
	 * there to chatLimit text lines, and painted by paintBase under the widgets.
	 */
	private static ItemList chatLog;
	/** 场景单例实例 */
	private static WorldCanvas instance = null;
	/**
	 * Arguments for the role dialogs answered by action codes 1 and 2. Index 0 is parsed as an int
	 * role id and index 1 is sent as the role name, so both must be set before either code
	 * arrives.
	 */
	public static String[] pendingArgs;
	public static String npcName = "";
	public static int npcId;
	private static Sprite privateIcon;
	/**
	 * Both this name and privateIcon point at one Sprite object, built once here. privateIcon is
	 * used to measure the width of the unread-chat hint, and messageIcon is drawn when mail is
	 * waiting.
	 */
	private static Sprite messageIcon = WorldCanvas.privateIcon = new Sprite(5850000);
	private static Sprite wifiIcon = new Sprite(5630000);
	/**
	 * Time of the last status-text refresh. paintScene draws the right-hand status text only while
	 * more than 400 ms have passed, and resets this after more than 800 ms, so the text blinks.
	 */
	public static long lastHudRefresh = System.currentTimeMillis();
	/**
	 * Time of the last MapUnit.viewMode toggle; paintScene flips the mode between 0 and 1 every
	 * five seconds.
	 */
	private static long lastBlinkTime = System.currentTimeMillis();
	/**
	 * Highest number of text lines the chat log may hold. appendChat copies it into the log's
	 * maxItems whenever the two differ.
	 */
	public static int chatLimit = 2;
	/**
	 * Decides how openMenu builds its popup. Values 2, 3 and 4 list only the focused actor. Any
	 * other value lists every block and entry within one tile of it. The default is 4.
	 */
	public static int listMode = 4;
	public static boolean enabledFlag = true;
	public static boolean soundFlag = true;
	public static boolean vibrateFlag = true;
	public static boolean pendingClose = false;
	public static boolean menuOpen = false;
	public static boolean actionLocked = false;
	public static byte selectState = 0;
	public static boolean autoActionPending;
	public static boolean autoBattle;
	public static boolean autoCapture = true;
	public static boolean showUnits = true;
	public static int autoTargetType;
	/**
	 * Bits read by handleMenuItem. With bit 0x1 set and bit 0x4 clear, or with bit 0x80 set, the
	 * submenu for mainMenuLabels[118] leaves out entry 121.
	 */
	public static int statusFlags = 0;
	public static int trackedScreenId; // page whose closing is reported with 1608(2,id)
	public static boolean returnToMap;
	// system settings of page 23 (read and stepped by ChatPanel, saved by Utils.saveSettings)
	public static int lineSetting;
	public static boolean musicSetting = true;
	public static int soundSetting;
	public static boolean nameSetting; // 显示名字: every NPC named (MapBlock.paint), off as actionLocked
	public static int tipSetting;
	public static int mapSetting;
	public static boolean teamSetting = true;
	public static boolean tradeSetting = true;
	public static boolean pkSetting = true;
	private Sprite statusFrame;
	private Sprite portrait;
	private Sprite shortcutCells;
	public DigitLabel leftBar = new DigitLabel(30, 8, 2, 0, 0);// 左进度条
	public DigitLabel rightBar = new DigitLabel(30, 8, 2, 0, 0);// 右进度条
	/**
	 * Cached singletons, so the per-frame update and paint calls skip the getInstance lookups.
	 */
	private Dispatcher dispatcher = Dispatcher.getInstance();
	private HudPanel effectLayer = HudPanel.getInstance();
	public static ItemList targetPanel;
	public static ItemList commandPanel;
	public static int hotkeyIndex;
	/**
	 * When set, paintScene draws the wifi icon and moves the other status text left by the icon
	 * width plus 5. It is cleared by the exit dialog and by the menuLabels[119] entry.
	 */
	public static boolean secretMode;
	/**
	 * Amount sent with the 1030 requests for action codes 43 to 45. It must be set before those
	 * dialogs return.
	 */
	public static int amount = 0;
	/**
	 * Name of the actor last picked from a popup. When handleMenuItem later gets an item equal to
	 * it, it acts on MapActor.hovered instead of matching a menu label. It is never cleared in
	 * this class.
	 */
	private static String lastAction = "";
	/**
	 * Row of GameConstants.colorThemes that advancePage applies, so it must be a valid row index.
	 */
	public static int sceneIndex = 0;
	public static int pendingTarget = -1;
	public static String subStatus = "";
	public static String statusLine = "";
	public static Sprite highlightIcon;
	public static Image overlayImage;
	/**
	 * Where onTileSelected stores the tapped tile's point; paintScene draws GameState.markerImage
	 * there.
	 */
	public static int cursorX = -1;
	private int cursorY = -1;
	public static Image splashImage = null;
	/**
	 * Clock text such as "9:05". It stays null until the first paint, and paintScene rebuilds it
	 * while it is null.
	 */
	private static String clockText = null;
	private static Sprite clockIcon = new Sprite(5801616, 19);
	public static byte phase = 1;
	/**
	 * Chooses which request the shared submenu entries send. Mode 1 is set by the menuLabels[120]
	 * submenu and mode 2 by a second submenu. The guild list of showMainMenu resets it to 0, in
	 * which state those entries send nothing.
	 */
	private static byte guildMode = 0;
	public static Image exitImage = null;
	public static int frameCounter = 0;
	/**
	 * Time of the last periodic chat trim. handleInput drops the oldest chat line and calls
	 * System.gc every 30 seconds.
	 */
	private long lastAutoSave = System.currentTimeMillis();
	/**
	 * Each entry is a record of fields joined by "@"; mergeMenuItems splits it, and field 0 acts
	 * as the key.
	 */
	public static String[] menuOverrides = null; // 菜单覆盖列表
	public static String[] menuExtras = null; // 菜单扩展列表
	/**
	 * Cleared when a kind-100 packet opens screen 6. onServerPacket ignores later packets until
	 * that screen is gone, then sets this again.
	 */
	private boolean packetEnabled = true;

	/**
	 * Lazily creates the one instance the rest of the game reaches through static calls.
	 */
	public static WorldCanvas getInstance() {
		if (instance == null) {
			instance = new WorldCanvas();
		}
		return instance;
	}

	/**
	 * Rebuilds the scene's sprites and widget state each time the scene becomes active, then
	 * returns true.
	 */
	public final boolean activate() {
		// Mode 1 puts override list 0 into the main list; nothing happens while menuOverrides is
		// null.
		mergeMenuItems(null, null, 1);
		statusFrame = new Sprite(5580000);
		shortcutCells = new Sprite(5560507);
		// 左上角的小头像
		short playerLevel;
		// The portrait sprite id comes from value 1 of the player's items. For value 12, 12 / 10
		// == 1, so the id is 109000000 + 120000 + 3030 = 109123030. Values outside 10 to 19 use
		// base 110000000 instead.
		if ((playerLevel = ((ShortValue) GameState.player.items.elementAt(1)).value) / 10 == 1) {
			portrait = new Sprite(109000000 + playerLevel * 10000 + 3030, 0);
		} else {
			portrait = new Sprite(110000000 + playerLevel * 10000 + 3030, 0);
		}
		leftBar.setPosition(0, 24);
		rightBar.setPosition(25, 21);
		super.activate();
		// Centres the shortcut bar horizontally. With a 240-pixel screen and a 180-pixel bar, x =
		// (240 - 180) / 2 = 30.
		getWidget(3005).x = (short) ((MainCanvas.screenWidth - getWidget(3005).width) / 2);
		showItem(3001);
		// The player panel loads visible (3.ui), but starts hidden. The quick panel is shown as
		// the main menu is: while no menu is open the digits, * and # run its entries
		// (runMenuAction), as the help page 110 tells a player, until the key set puts something
		// on a key (refreshSlots).
		hideWidget(3009);
		showItem(3015);
		// Container 3006 holds two labels at the first column's width: cell 0 shows the map name
		// and cell 1 the "(x,y)" position, both filled by onTileSelected and setPositionLabel.
		final ContainerWidget container = (ContainerWidget) getWidget(3006);
		container.setFlag(256, true);
		Label label;
		label = new Label("", GameConstants.colorPalette[0], 16777216);
		label.setPosition(container.getColWidth(0), 0);
		container.setCell(label, 0);
		label = new Label("", GameConstants.colorPalette[0], 16777216);
		label.setPosition(container.getColWidth(0), 0);
		container.setCell(label, 1);
		// This must follow super.activate(), which creates the widgets looked up here.
		getWidget(3001).setFlag(67108866, true);
		getWidget(3007).setFlag(67108866, true);
		getWidget(3009).setFlag(67108866, true);
		getWidget(3005).setFlag(256, true);
		// The three list panels (main menu, submenu, target panel) get the same colour scheme.
		ChatPanel.getInstance();
		ChatPanel.applyColorScheme((ListWidget) getWidget(3001), null, false);
		ChatPanel.getInstance();
		ChatPanel.applyColorScheme((ListWidget) getWidget(3007), null, false);
		ChatPanel.getInstance();
		ChatPanel.applyColorScheme((ListWidget) getWidget(3009), null, false);
		// Applies the theme colours for sceneIndex before anything is painted.
		advancePage();
		// The key labels are filled only when the key set is already loaded, since refreshSlots
		// reads nine rows.
		if (GameState.mapKeys.size() > 0) {
			refreshSlots();
		}
		// A failed image load only prints a message and keeps the old splashImage, so activation
		// goes on with the images it could load.
		try {
			splashImage = Image.createImage(GameConstants.networkPaths[0] + "2170"
					+ "000" + ".png");
		} catch (Exception e) {
			System.out.println("\u56fe\u7247\u52a0\u8f7d\u51fa\u9519");
		}
		try {
			// 初始化退出的图片
			exitImage = Image.createImage(GameConstants.networkPaths[0] + "exitImg"
					 + ".png");
		} catch (Exception e) {
			exitImage = null;
		}
		HudPanel.getInstance().loadAutoSettings();
		return true;
	}

	/**
	* 更新界面颜色配置为当前场景索引对应的主题
	*/
	public static void advancePage() {
		// Copies the ten colours of row sceneIndex into the shared theme fields, so each row of
		// colorThemes must hold at least ten values. The corner sprite is then rebuilt to match.
		GameConstants.themeBackground = GameConstants.colorThemes[sceneIndex][0];
		GameConstants.themeBorder = GameConstants.colorThemes[sceneIndex][1];
		GameConstants.themeShadow = GameConstants.colorThemes[sceneIndex][2];
		GameConstants.themeHighlight = GameConstants.colorThemes[sceneIndex][3];
		GameConstants.themeText = GameConstants.colorThemes[sceneIndex][4];
		GameConstants.themeAccent = GameConstants.colorThemes[sceneIndex][5];
		GameConstants.themeButton = GameConstants.colorThemes[sceneIndex][6];
		GameConstants.themeTitle = GameConstants.colorThemes[sceneIndex][7];
		GameConstants.themeSelect = GameConstants.colorThemes[sceneIndex][8];
		GameConstants.themeHint = GameConstants.colorThemes[sceneIndex][9];
		Utils.refreshCornerSprite();
	}

	/**
	 * Handles one input step: a key code, or a pointer position where x and y are not -1. Along
	 * the way it moves the player and team and runs the dispatcher each call. Any exception ends
	 * the call silently.
	 */
	public final void handleInput(final int key, final int code, final int x, final int y) {
		// While GameState.phase is non-zero, one of these keys or any pointer action only sends
		// request 2405 with 4 and resets the phase; the input goes no further.
		if (GameState.phase != 0
				&& (code == GameConstants.keyCodes[0] || code == GameConstants.keyCodes[4]
						|| code == GameConstants.keyCodes[5] || code == GameConstants.keyCodes[2]
						|| code == GameConstants.keyCodes[3] || x != -1 || y != -1)) {
			Messenger.prepare();
			Messenger.send(2405, new ByteArg((byte) 4));
			GameState.phase = 0;
			return;
		}
		// Arrow-style keys are remembered in GameState.lastKey only while the main menu is hidden
		// and screen 3 is on top of the stack.
		if ((code == GameConstants.keyCodes[2] || code == GameConstants.keyCodes[3]
				|| code == GameConstants.keyCodes[4] || code == GameConstants.keyCodes[5])
				&& getWidget(3001) != null && !getWidget(3001).isVisible()
				&& ScreenManager.getInstance().getTopScreenId() == 3) {
			GameState.lastKey = (short) code;
		}
		try {
			// Once ChatPanel has marked itself dirty, the next key or tap clears the mark, waits
			// 100 ms and leaves the game.
			if (ChatPanel.getInstance().dirty && (code != 0 || x != -1)) {
				try {
					ChatPanel.getInstance().dirty = false;
					Thread.sleep(100L);
					exitGame();
					return;
				} catch (InterruptedException e) {
					return;
				}
			}
			// The position label is rewritten only when updateLastPosition reports a change, which
			// keeps per-input text rebuilding low.
			if (GameState.player != null && getWidget(3006) != null && GameState.player.updateLastPosition(false)) {
				setPositionLabel((ContainerWidget) getWidget(3006));
			}
			// While the list panel 3011 is shown, any key or tap leaves the game.
			if (getWidget(3011).isVisible() && (code != 0 || x != -1)) {
				Thread.sleep(100L);
				exitGame();
				return;
			}
			// Key 6 opens the popup menu unless the shortcut bar has focus or key 14 is held. Key
			// 8 opens unread chat.
			if (getCurrentId() != 3005 && code == GameConstants.keyCodes[6]
					&& MainCanvas.currentKey != GameConstants.keyCodes[14]) {
				openMenu(0);
			} else if (code == GameConstants.keyCodes[8]) {
				if (ChatPanel.getInstance().countUnread() > 0) {
					Dispatcher.getInstance().openUnread();
				}
			} else if (code == GameConstants.keyCodes[0] && !getWidget(3001).isVisible()
					&& !getWidget(3009).isVisible()) {
				// Key 0 with both panels closed: on maps with bit 0x40000000 of mapGroup it shows
				// a two-entry popup. Elsewhere it shows the leave menu, but only when no path is
				// queued and no menu is open. menuOpen is cleared in both cases.
				if ((TileMap.getInstance().mapGroup & 0x40000000) != 0) {
					GameManager.getInstance().showMenu((MainCanvas.screenWidth >> 1) - 34,
							(MainCanvas.screenHeight >> 1) - 34, 1, 34, 0,
							new String[] {"\u6218\u573a\u4fe1\u606f", "\u53f3\u8f6f\u952e"}, 67108864, this);
				} else {
					if (Dispatcher.pathQueue == null && !menuOpen && !menuOpen) {
						Dispatcher.showLeaveMenu();
					}
					menuOpen = false;
				}
			}
			// The base class gets -1, -1 for the pointer, so taps on the map are handled only
			// further down in this method.
			super.handleInput(key, code, -1, -1);
			// Any real input locks map control while no widget has focus, and unlocks it once a
			// widget has focus and no menu is open.
			if (code != 0 || key != 0 || x != -1 || y != -1) {
				if (current == null) {
					ScreenManager.mapLocked = true;
				} else if (!menuOpen) {
					ScreenManager.mapLocked = false;
				}
			}
			final Player player = GameState.player;
			// With a close pending while a menu is open, the raw key is handed back to MainCanvas
			// so the next screen sees it.
			if (pendingClose && menuOpen) {
				MainCanvas.getInstance().keyCode = (short) key;
			}
			// With no queued path and no run in progress, a key step on a locked screen cancels
			// the idle hang-on setting. Otherwise the player's animation frame is reset when the
			// player is not idle.
			if (Dispatcher.pathQueue == null && !Player.running) {
				if (ScreenManager.mapLocked && (GameState.player.getFlags() & 0x10) == 0
						&& GameState.player.stepByKey(key)) {
					if (GameConstants.pendingRefresh) {
						GameConstants.pendingRefresh = false;
						Messenger.prepare();
						// pendingRefresh has just been cleared, so this always sends 0.
						Messenger.send(1047, new ByteArg(GameConstants.pendingRefresh ? 1 : 0));
						ScreenManager.getInstance().showNotice("\u53d6\u6d88\u539f\u5730\u6302\u673a", 3000L);
					}
				} else if (!GameState.player.isIdle(0)) {
					GameState.player.resetFrame();
					if (GameState.player.attachedPet != null
							&& GameState.player.attachedPet.getLevel() / 100000 <= 2) {
						GameState.player.attachedPet.resetFrame();
					}
				}
			}
			// Units and NPCs are updated every input call, before the team movement below reads
			// their positions.
			GameManager.getInstance();
			GameManager.updateUnits();
			GameManager.getInstance();
			GameManager.updateNpcs();
			final int pawnCount = GameState.teamMembers.size();
			// Map triggers are checked only while the player is animating, that is, walking, and
			// no run is active.
			if (player != null && !Player.running && !GameState.player.isIdle(0)) {
				TileMap.getInstance().checkTrigger(GameState.player.mapX, GameState.player.mapY);
			}
			final int teamRole = Dispatcher.getTeamRole();
			// As a team member (role 2 or 3), each listed unit walks toward its grid target, or
			// stops animating once it has arrived or has no target (-1, -1).
			if (teamRole > 1) {
				for (int i = 0; i < pawnCount; ++i) {
					MapUnit unit;
					if ((unit = GameState.findEntry(((DataValue[]) GameState.teamMembers.elementAt(i))[1].getValue())) != null
							&& (unit.getFlags() & 0x40000000) == 0) {
						if (unit.mapX == unit.gridX && unit.mapY == unit.gridY
								|| unit.gridX == -1 && unit.gridY == -1) {
							if (!unit.isIdle(0)) {
								unit.resetFrame();
							}
						} else {
							unit.moveTowards(unit.gridX, unit.gridY, false);
						}
					}
				}
				// Only while following (role 2) does the player walk to its own grid target, and on
				// arrival the view focuses on the leader's target.
				if (teamRole == 2) {
					if (player.mapX == player.gridX && player.mapY == player.gridY
							|| player.gridX == -1 && player.gridY == -1) {
						if (!player.isIdle(0)) {
							player.resetFrame();
							MapUnit leader;
							if ((leader = GameState.findEntry(GameState.teamLeader[1].getValue())) != null) {
								GameManager.getInstance();
								GameManager.removeFarUnits(leader.gridX, leader.gridY);
							}
						}
					} else {
						player.moveTowards(player.gridX, player.gridY, true);
					}
				}
			} else if (teamRole == 1 && pawnCount > 1) {
				// As leader (role 1) with company, the members form a chain. Each member walks
				// toward the one before it, starting from the player, and takes the player's
				// facing.
				MapUnit parentPawn = player;
				for (int k = 0; k < pawnCount; ++k) {
					int memberId;
					MapUnit unit;
					int flags;
					if ((memberId = ((DataValue[]) GameState.teamMembers.elementAt(k))[1].getValue()) != player.typeId
							&& (unit = GameState.findEntry(memberId)) != null
							&& ((flags = unit.getFlags()) & 0x40000000) == 0) {
						// In a two-member team where the other member has flag 0x4000 and the
						// player leads, that member instead moves only when within 3 of the
						// player's tile.
						if (pawnCount == 2 && (flags & 0x4000) != 0 && Dispatcher.isTeamLeader()) {
							unit.moveIfReachedAt(player.mapX, player.mapY, 3);
						} else {
							unit.moveByArea(parentPawn.mapX, parentPawn.mapY, player.direction, 1);
							parentPawn = unit;
						}
						unit.pendingDirection = player.direction;
					}
				}
			}
			// Auto-fight is driven only while Player.finished is set and the player is in no team.
			// handleMenuItem toggles that flag.
			if (Player.finished && teamRole == 0) {
				dispatcher.updateAutoFight();
			}
			// Team following runs for a leader only while the followEnabled switch is on and the
			// team has fewer than five entries.
			if (teamRole == 1 && GameConstants.followEnabled && GameState.teamMembers.size() < 5) {
				dispatcher.updateTeamFollow();
			}
			// Every 30 seconds the oldest chat line is dropped and garbage collection is
			// requested.
			if (System.currentTimeMillis() - lastAutoSave > 30000L) {
				lastAutoSave = System.currentTimeMillis();
				appendChat("", true);
				System.gc();
			}
			// A tap moves the player only when it is a pure pointer event, the menus are hidden
			// and no map object lies under the tapped point. There must also be no path queued, or
			// a non-empty queue with Player.ready set.
			if (code == 0 && x != -1 && y != -1 && !getWidget(3001).isVisible() && !getWidget(3007).isVisible()
					&& TileMap.getObjectAt(x + TileMap.getInstance().scrollX, y + TileMap.getInstance().scrollY) == null
					&& (Dispatcher.pathQueue == null || Dispatcher.pathQueue.size() != 0 && Player.ready)) {
				final int flags = GameState.player.getFlags();
				if (ScreenManager.mapLocked && !Player.running && (flags & 0x10) == 0) {
					final SpriteSheet cursorSprite;
					(cursorSprite = TileMap.cursorSprite).frameIndex = 0;
					cursorSprite.flags |= 1;
					TileMap.cursorScreenX = TileMap.getInstance().scrollX + x;
					TileMap.cursorScreenY = TileMap.getInstance().scrollY + y;
					// The tapped y is corrected by the step height at that spot before it is
					// turned into a tile, so taps on raised ground pick the tile drawn there.
					final int tileY = y + TileMap.getInstance().findStepHeight(x, y);
					Player.ready = true;
					final Point point = TileMap.getInstance().screenToTile(x, tileY);
					dispatcher.moveTo(TileMap.getInstance().mapNumber, point.x, point.y, false);
				}
			}
			// The dispatcher and the effect layer advance once per input call, after all movement
			// has been decided.
			dispatcher.update();
			effectLayer.update();
			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Draws the top-left status block. Values 10 and 12 are capped at their maxima 11 and 13, and
	 * frame value 14 is capped at 150. The bars are drawn first so the frame sprite and labels
	 * cover their edges.
	 */
	public final void drawFrame(final Graphics graphics) {
		final Player player;
		int health = (player = GameState.player).getItemValue(10);
		final int maxHealth = player.getItemValue(11);
		int mana = player.getItemValue(12);
		final int maxMana = player.getItemValue(13);
		short energy = player.getFrameValue(14);
		if (health > maxHealth) {
			health = maxHealth;
		}
		if (mana > maxMana) {
			mana = maxMana;
		}
		// The third bar has a fixed maximum of 150, so any larger value shows as a full bar.
		if (energy > 150) {
			energy = 150;
		}
		Utils.drawProgressBar(graphics, 25, 1, 32, 3, health, maxHealth, GameConstants.colorPalette[2], 4079166, true);
		Utils.drawProgressBar(graphics, 25, 5, 32, 3, mana, maxMana, GameConstants.colorPalette[8], 4079166, true);
		Utils.drawProgressBar(graphics, 25, 9, 32, 3, energy, 150, 16776960, 4079166, true);
		// The second pair of small bars appears only with a background set, a hud array present
		// and a non-negative first hud value. The current values are capped at their maxima just
		// as above.
		if (GameState.background != null && GameState.hud != null && GameState.hud[0] != null
				&& GameState.hud[0].getValue() >= 0) {
			int hudHealth = GameState.hud[0].getValue();
			final int hudMaxHealth = GameState.hud[1].getValue();
			int hudMana = GameState.hud[2].getValue();
			final int hudMaxMana = GameState.hud[3].getValue();
			if (hudHealth > hudMaxHealth) {
				hudHealth = hudMaxHealth;
			}
			if (hudMana > hudMaxMana) {
				hudMana = hudMaxMana;
			}
			Utils.drawProgressBar(graphics, 36, 14, 18, 4, hudHealth, hudMaxHealth, GameConstants.colorPalette[2], 4079166, true);
			Utils.drawProgressBar(graphics, 36, 18, 18, 4, hudMana, hudMaxMana, GameConstants.colorPalette[8], 4079166, true);
		}
		statusFrame.drawAt(graphics, 0, 0, 0);
		leftBar.paint(graphics, false);
		if (GameState.background != null) {
			rightBar.paint(graphics, false);
		}
		// While any signal is queued, a single marker glyph replaces the portrait.
		if (!GameState.signals.isEmpty()) {
			graphics.drawString("\u8f7d", 7, 5, 0);
			return;
		}
		portrait.drawAt(graphics, -3, -3, 0);
	}

	/**
	 * Called when a tile is chosen. It refreshes both labels of container 3006 and stores the
	 * point for the marker drawn by paintScene.
	 */
	public final void onTileSelected(final Point point) {
		final ContainerWidget container = (ContainerWidget) getWidget(3006);
		((Label) container.cells[0]).setText(TileMap.getInstance().getMapName());
		setPositionLabel(container);
		this.cursorX = point.x;
		this.cursorY = point.y;
		if (GameState.player != null) {
			final Player player = GameState.player;
			// On maps with bit 0x4000000 of mapGroup, the player's text and title take palette
			// colour 3 and viewMode is set to 2. That stops paintScene's five-second toggle.
			// Elsewhere viewMode returns to 0, so the toggle starts again.
			if ((TileMap.getInstance().mapGroup & 0x4000000) != 0) {
				player.textColor = GameConstants.colorPalette[3];
				player.titleColor = GameConstants.colorPalette[3];
				MapUnit.viewMode = 2;
				return;
			}
			player.textColor = GameConstants.colorPalette[6];
			MapActor.refreshThreat(player);
			MapUnit.viewMode = 0;
		}
	}

	/**
	 * Paints one frame: clock, blinking status text, status block, marker, route, list-panel
	 * backdrop, effects and shortcut bar, then the widgets, the effect layer and the chat panel on
	 * top. Any exception drops the rest of the frame.
	 */
	public final void paintScene(final Graphics graphics) {
		try {
			final long now = System.currentTimeMillis();
			// viewMode values 0 and 1 alternate every five seconds; 2 or more is left alone.
			if (MapUnit.viewMode < 2 && now - lastBlinkTime > 5000L) {
				lastBlinkTime = now;
				if (MapUnit.viewMode == 0) {
					MapUnit.viewMode = 1;
				} else {
					MapUnit.viewMode = 0;
				}
			}
			// 时钟文本每分钟刷新一次，按东八区时间计算
			if (now / 1000L % 60L == 0L || WorldCanvas.clockText == null) {
				// Adding 28800000 ms moves the clock eight hours ahead of UTC. For example,
				// seconds = 45296 gives 45296 / 3600 = 12 hours and 45296 % 3600 / 60 = 34
				// minutes, so the text is "12:34". Hours are not zero-padded.
				final long seconds = (now + 28800000L) / 1000L % 86400L;
				StringBuffer buffer;
				Utils.appendString(buffer = Utils.appendLong(null, seconds / 3600L), ":");
				// Fewer than 600 seconds past the hour means fewer than ten minutes, so a "0" is
				// added. For 3900 seconds the text is "1:05".
				if (seconds % 3600L < 600L) {
					Utils.appendLong(buffer, 0L);
				}
				Utils.appendLong(buffer, seconds % 3600L / 60L);
				WorldCanvas.clockText = buffer.toString();
			}
			graphics.setColor(16777215);
			// Screens wider than 180 pixels put the clock at the top centre; narrower ones put it
			// at the left, 30 pixels down.
			if (MainCanvas.screenWidth > 180)
			{
				WorldCanvas.clockIcon.drawAt(graphics, (MainCanvas.screenWidth >> 1) - 40, 0, 0);
				graphics.drawString(WorldCanvas.clockText, (MainCanvas.screenWidth >> 1) - 25, 0, 0);
			}
			else
			{
				WorldCanvas.clockIcon.drawAt(graphics, 0, 30, 0);
				graphics.drawString(WorldCanvas.clockText, 15, 30, 0);
			}
			// The status text is drawn only while more than 400 ms have passed since
			// lastHudRefresh, and the time is reset only after more than 800 ms. The text is
			// therefore hidden about 400 ms and shown about 400 ms in turn.
			if (now - WorldCanvas.lastHudRefresh > 400L) {
				final short hudTop = (short) (MainCanvas.screenHeight / 7);
				final short hudMargin = (short) (MainCanvas.screenWidth / 24);
				final int hasUnread = ChatPanel.getInstance().countUnread() > 0 ? 1 : 0;
				final int hasMail = ChatPanel.getInstance().unreadMail > 0 ? 1 : 0;
				// These widths move the hint text left so it does not overlap the private-chat
				// mark, the wifi icon (its width plus 5) or the double mark.
				final int privateWidth = hasUnread != 0 ? privateIcon.getWidth() : 0;
				final int wifiWidth = secretMode ? wifiIcon.getWidth() + 5 : 0;
				final int hintWidth = GameConstants.defaultFont.stringWidth(GameConstants.menuLabels[62]);
				int doubleWidth = 0;
				// With flag 0x4000000 on the player, a one-glyph mark is drawn left of the wifi
				// icon. Later text on that row moves a further hint width plus 2 to the left.
				if ((GameState.player.getFlags() & 0x4000000) != 0) {
					doubleWidth = hintWidth + 2;
					Utils.drawText(graphics, "\u53cc", MainCanvas.screenWidth - hintWidth - hudMargin - wifiWidth,
							hudTop + (GameConstants.defaultFont.getHeight() >> 1) + 20 + 4,
							GameConstants.defaultFont, GameConstants.colorPalette[0]);
				}
				if (!statusLine.equals("")) {
					Utils.drawText(graphics, statusLine, MainCanvas.screenWidth - hintWidth - hudMargin, hudTop + 30 + 20,
							GameConstants.defaultFont, GameConstants.colorPalette[3]);
				}
				// The second status line sits 12 pixels below the first (42 against 30), or takes
				// the first line's place when that is empty.
				if (!subStatus.equals("")) {
					int subStatusY = hudTop + 42;
					if (statusLine.equals("")) {
						subStatusY = hudTop + 30;
					}
					Utils.drawText(graphics, subStatus, MainCanvas.screenWidth - hintWidth - hudMargin, subStatusY + 20,
							GameConstants.defaultFont, GameConstants.colorPalette[4]);
				}
				if (secretMode) {
					WorldCanvas.wifiIcon.drawAt(graphics, MainCanvas.screenWidth - hudMargin - wifiIcon.getWidth(),
							hudTop + GameConstants.defaultFont.getHeight() - 3 + 20, 0);
				}
				if (hasUnread != 0) {
					Utils.drawText(graphics, "\u79c1",
							MainCanvas.screenWidth - hudMargin - WorldCanvas.privateIcon.getWidth() - wifiWidth - doubleWidth + 2,
							hudTop + (GameConstants.defaultFont.getHeight() >> 1) + 20 + 4,
							GameConstants.defaultFont, GameConstants.colorPalette[6]);
				}
				if (hasMail != 0) {
					WorldCanvas.messageIcon.drawAt(graphics, MainCanvas.screenWidth - hudMargin - messageIcon.getWidth(),
							hudTop + GameConstants.defaultFont.getHeight(), 0);
				}
				if (!GameState.hideChatHint) {
					Utils.drawText(graphics, GameConstants.menuLabels[62],
							MainCanvas.screenWidth - hintWidth - hudMargin - privateWidth - wifiWidth - doubleWidth,
							hudTop + (GameConstants.defaultFont.getHeight() >> 1) + 20 + 4,
							GameConstants.defaultFont, GameConstants.colorPalette[0]);
				}
				// Resetting only after 800 ms is what makes the text reappear for the next 400 ms
				// window.
				if (now - WorldCanvas.lastHudRefresh > 800L) {
					WorldCanvas.lastHudRefresh = now;
				}
			}
			this.drawFrame(graphics);
			// A route scale of 0 turns the route off. Otherwise world and screen sizes are divided
			// by it. With a 1200-pixel world, a 240-pixel screen and scale 4, the width passed is
			// (1200 - 480) / 4 = 180.
			final int routeScale = this.dispatcher.getRouteScale();
			if (GameState.markerImage != null) {
				graphics.drawImage(GameState.markerImage, this.cursorX, this.cursorY, 0);
			}
			if (routeScale != 0) {
				if (GameState.routePoints == null || GameState.routePoints.size() == 0) {
					GameState.routePoints = this.dispatcher.buildRoute(
							(TileMap.getInstance().worldWidth - (MainCanvas.screenWidth << 1)) / routeScale,
							(TileMap.getInstance().worldHeight - (MainCanvas.screenHeight << 1)) / routeScale,
							MainCanvas.screenWidth / routeScale, MainCanvas.screenHeight / routeScale);
				}
				// The overlay is merged into the stored route only when the player has moved, so
				// the full route is built once and then patched.
				if (GameState.player.updateLastPosition(false)) {
					Dispatcher.mergeRoute(GameState.routePoints, this.dispatcher.buildRouteOverlay(
							(TileMap.getInstance().worldWidth - (MainCanvas.screenWidth << 1)) / routeScale,
							(TileMap.getInstance().worldHeight - (MainCanvas.screenHeight << 1)) / routeScale,
							MainCanvas.screenWidth / routeScale, MainCanvas.screenHeight / routeScale));
				}
				Utils.drawRoute(graphics, GameState.routePoints, this.id / 1000);
			}
			final ItemList listPanel;
			// Backdrop for list panel 3011. It is inset by an eighth of the screen width on each
			// side and starts a quarter of the way down, and its height covers 3011 and 3012 plus
			// 10. For a 240-wide screen: x 30, width 180.
			if ((listPanel = (ItemList) getWidget(3011)).isVisible()) {
				final int panelX = MainCanvas.screenWidth >> 3;
				final int panelY = MainCanvas.screenHeight >> 2;
				final int panelWidth = MainCanvas.screenWidth - panelX * 2;
				final int panelHeight = getWidget(3011).height + getWidget(3012).height + 10;
				Utils.drawTintedPanel(graphics, panelX, panelY, panelWidth, panelHeight, GameConstants.themeBackground, 7554367);
				Utils.drawPlainFrame(graphics, panelX, panelY, panelWidth + 4, panelHeight);
				Utils.drawTintedPanel(graphics, panelX + 4, panelY + 10 + listPanel.totalHeight, panelWidth - 4,
						getWidget(3012).height - 5, GameConstants.themeBackground, 7554367);
			}
			dispatcher.paintEffects(graphics);
			// The nine shortcut cells share the bar width equally. The cell the dispatcher marks
			// as highlighted is drawn 4 pixels lower, but only while the main menu is hidden.
			final ContainerWidget bar = (ContainerWidget) getWidget(3005);
			final int cellWidth = bar.width / 9;
			final int cellY = bar.y - 7;
			final int cellX = bar.x + 6;
			int shift = 0;
			for (int i = 0; i < 9; ++i) {
				if (dispatcher.highlightedSlot == i && !getWidget(3001).isVisible()) {
					shift = 4;
				}
				shortcutCells.drawScaled(graphics, cellX + i * cellWidth, cellY + shift, i, 0);
				shift = 0;
			}
			// The highlight lasts one frame. The dispatcher must mark the slot again before each
			// paint for it to stay.
			this.dispatcher.highlightedSlot = -1;
			dispatcher.paintTop(graphics);
			// Widgets are painted after the map overlays, and the effect layer and chat panel
			// after the widgets, so those two stay on top.
			super.paintScene(graphics);
			effectLayer.paint(graphics);
			ChatPanel.getInstance();
			ChatPanel.drawPanel(graphics);
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Draws the chat log under everything else in the scene, on a striped band across the full
	 * screen width, and only when it has lines.
	 */
	protected final void paintBase(final Graphics graphics) {
		if (chatLog != null && chatLog.getItemCount() != 0) {
			Utils.drawStripes(graphics, 0, chatLog.y, MainCanvas.screenWidth, chatLog.height,
					MainCanvas.screenWidth);
			chatLog.paint(graphics, false);
		}
	}

	/**
	 * Handles a command from a widget or dialog. Every code first goes through handleActionId, and
	 * the steps below then run as well.
	 */
	public final void onCommand(final int code, final Widget widget) {
		menuOpen = false;
		final int actionId = widget.id;
		this.handleActionId(code);
		ScreenManager.getInstance();
		// Code 60 re-runs the tile-selection refresh for the last tile, and code 61 exits the
		// MIDlet.
		if (code == ScreenManager.toScreenKey(3) + 60) {
			this.onTileSelected(GameState.lastTile);
			return;
		}
		ScreenManager.getInstance();
		if (code == ScreenManager.toScreenKey(3) + 61) {
			MyMidlet.m_Midlet.exit(true);
			return;
		}
		// With the shortcut bar focused and the main menu hidden, a command picks the bar's
		// current cell and hides all panels.
		if (getWidget(3001) != null && !getWidget(3001).isVisible()
				&& this.current != null && this.current.getId() == 3005) {
			this.selectShortcut(((ContainerWidget) this.current).position[0]);
			this.hideWidget(-1);
			return;
		}
		// Widget 3002 opens the popup menu, or runs the highlighted entry of the quick panel when
		// that panel is shown.
		if (actionId == 3002) {
			final ContainerWidget container;
			if ((container = (ContainerWidget) getWidget(3015)) == null || !container.isVisible()) {
				this.openMenu(code);
				return;
			}
			this.runMenuAction(container.position[0] + 1);
			this.showItem(3015);
		} else if (actionId == 3003) {
			if (!getWidget(3001).isVisible() && !getWidget(3009).isVisible()) {
				if (Dispatcher.pathQueue != null) {
					this.dispatcher.cancelAction(true);
				}
			} else {
				final ListWidget list;
				if ((list = (ListWidget) getWidget(3007)) != null && list.isVisible()) {
					this.showItem(3007);
					this.hideWidget(3001);
				} else {
					this.hideWindow();
				}
			}
			// The map selection is cleared after either soft-key command.
			MapActor.select((MapActor) null);
		}
	}

	/**
	 * Runs quick-panel entry n (1 to 10, and 12). Each entry opens a screen or sends one request;
	 * any other n does nothing. selectShortcut turns key 11 into 12 before calling.
	 */
	private void runMenuAction(final int n) {
		switch (n) {
			case 1:
				ScreenManager.getInstance().showScreen(5);
				return;
			case 2:
				MainCanvas.setNetworkWait(true, false);
				Messenger.prepare();
				Messenger.send(1006, new ByteArg((byte) 1));
				ScreenManager.getInstance().showScreen(8);
				return;
			case 3:
				Messenger.prepare();
				Messenger.send(1608, new ShortValue((short) 2), new IntArg(180000));
				return;
			case 4:
				BattleMenu.getInstance().openCommandMenu(null, (byte) 1, 0, GameState.activePets);
				return;
			case 5:
				ScreenManager.getInstance().showScreen(45);
				this.showItem(3015);
				return;
			case 6:
				if ((GameState.player.getFlags() & 0x200000) != 0) {
					ScreenManager.getInstance().showScreen(80);
					return;
				}
				ScreenManager.getInstance().showNotice("\u9601\u4e0b\u6ca1\u6709\u52a0\u5165\u961f\u4f0d\uff01", 0L);
				return;
			case 7:
				Messenger.prepare();
				Messenger.send(1608, new ShortValue((short) 2), new IntArg(190000), new IntArg(2));
				return;
			case 8:
				Messenger.prepare();
				Messenger.send(1608, new ShortValue((short) 2), new IntArg(210000));
				MainCanvas.setNetworkWait(true, false);
				return;
			case 9:
				Messenger.prepare();
				Messenger.send(1608, new ShortValue((short) 2), new IntArg(187000));
				return;
			case 10:
				ScreenManager.getInstance().showScreen(21);
				return;
			case 12:
				Messenger.prepare();
				Messenger.send(1608, new ShortValue((short) 2), new IntArg(237000));
				break;
			default:
				break;
		}
	}

	/**
	 * Maps a dialog or menu code to its request. Most codes are screen-3 offsets from actionCode,
	 * and the banner value is sent and then cleared where it is used. The matches on offsets 52 to
	 * 56 below are checked for every code.
	 */
	private boolean handleActionId(final int code) {
		// Code 1789450000 comes from the popup screen 28. The picked row of its list 28001, or 0
		// if the screen is gone, goes to handleMenuItem with the menu text taken from GameManager.
		if (code == 1789450000) {
			final GameScreen screen = ScreenManager.getInstance().findScreen(28);
			int selection = 0;
			if (screen != null) {
				selection = ((ListWidget) screen.getWidget(28001)).getSelectedIndex();
			}
			GameManager.getInstance();
			this.handleMenuItem(GameManager.takeMenuText(0), selection);
		} else if (code == actionCode((byte) 2)) {
			final int roleId = Integer.parseInt(WorldCanvas.pendingArgs[0]);
			final String roleName = WorldCanvas.pendingArgs[1];
			Messenger.prepare();
			Messenger.send(1019, new ByteArg((byte) 11), new IntArg(roleId), new StringArg(roleName));
		} else if (code == actionCode((byte) 1)) {
			final int roleId = Integer.parseInt(WorldCanvas.pendingArgs[0]);
			final String roleName = WorldCanvas.pendingArgs[1];
			Messenger.prepare();
			Messenger.send(1019, new ByteArg((byte) 20), new IntArg(roleId), new StringArg(roleName));
		} else if (code == actionCode((byte) 57)) {
			Messenger.prepare();
			Messenger.send(1178, new ByteArg((byte) 1), new ByteArg((byte) 1),
					new ByteArg((byte) GameState.banner.getValue()));
			GameState.banner = null;
		} else if (code == actionCode((byte) 58)) {
			Messenger.prepare();
			Messenger.send(1178, new ByteArg((byte) 1), new ByteArg((byte) 0),
					new ByteArg((byte) GameState.banner.getValue()));
			GameState.banner = null;
		} else if (code == actionCode((byte) 3)) {
			Messenger.prepare();
			Messenger.send(1056, new ByteArg((byte) 2), new IntArg(GameState.targetActor.getTypeId()),
					new ByteArg(HudPanel.getInstance().tradeMode));
			this.dispatcher.cancelAction(true);
		} else if (code == actionCode((byte) 4)) {
			Messenger.prepare();
			Messenger.send(1056, new ByteArg((byte) 3), new IntArg(GameState.targetActor.getTypeId()),
					new ByteArg(HudPanel.getInstance().tradeMode));
		} else if (code != actionCode((byte) 21) && code != actionCode((byte) 22) && code != actionCode((byte) 23)
				&& code != actionCode((byte) 24)) {
			if (code == actionCode((byte) 25)) {
				Messenger.prepare();
				Messenger.send(1107, new ShortValue((short) 30), (IntArg) GameState.banner);
				GameState.banner = null;
			} else if (code == actionCode((byte) 26)) {
				Messenger.prepare();
				Messenger.send(1107, new ShortValue((short) 25), (IntArg) GameState.banner);
				GameState.banner = null;
			} else if (code == actionCode((byte) 27)) {
				Messenger.prepare();
				Messenger.send(1107, new ShortValue((short) 40), (StringArg) GameState.banner);
				GameState.banner = null;
			} else if (code == actionCode((byte) 28)) {
				Messenger.prepare();
				Messenger.send(1107, new ShortValue((short) 41), (StringArg) GameState.banner);
				GameState.banner = null;
			} else if (code == actionCode((byte) 39)) {
				GameManager.getInstance().setFlag(4096, true);
				this.dispatcher.update();
			} else if (code == actionCode((byte) 40)) {
				this.dispatcher.cancelAction(true);
			} else if (code == actionCode((byte) 46)) {
				Messenger.prepare();
				Messenger.send(1403, new ShortValue((short) 18), new IntArg(ChatPanel.getInstance().cachedRows[1].getValue()),
						(IntArg) GameState.banner, new IntArg(0),
						new IntArg(ChatPanel.getInstance().cachedRows[4].getValue()),
						new ByteArg((byte) ChatPanel.getInstance().cachedRows[5].getValue()),
						new IntArg(ChatPanel.getInstance().cachedRows[6].getValue()),
						new ByteArg((byte) ChatPanel.getInstance().cachedRows[7].getValue()),
						new ByteArg((byte) ChatPanel.getInstance().cachedRows[8].getValue()));
				ChatPanel.getInstance().cachedRows = null;
				GameState.banner = null;
			} else if (code == actionCode((byte) 47)) {
				GameState.banner = null;
			} else if (code != actionCode((byte) 5) && code != actionCode((byte) 6)) {
				if (code == actionCode((byte) 7)) {
					Messenger.prepare();
					Messenger.send(1023, new ShortValue((short) 3), GameState.banner);
					GameState.banner = null;
				} else if (code == actionCode((byte) 8)) {
					Dispatcher.refuseInvite();
				} else if (code == actionCode((byte) 10)) {
					Messenger.prepare();
					Messenger.send(1023, new ShortValue((short) 9));
					Messenger.prepare();
					Messenger.send(1023, new ShortValue((short) 11), new IntArg(GameState.player.getTypeId()));
					ScreenManager.getInstance().closeScreen(80);
				} else if (code != actionCode((byte) 11)) {
					if (code == actionCode((byte) 12)) {
						this.dispatcher.quitTeam();
					} else if (code != actionCode((byte) 13)) {
						if (code == actionCode((byte) 14)) {
							Dispatcher.confirmLeaveTeam(GameState.player.getTypeId());
						} else if (code != actionCode((byte) 15) && code != actionCode((byte) 16) && code != actionCode((byte) 17)
								&& code != actionCode((byte) 18) && code != actionCode((byte) 19)) {
							// Code 9 answers the exit dialog on screen 1, by the row picked in
							// list 1006. Row 0 ends the session and leaves the game. Row 1 shows
							// the line menu. Row 2 sends 1063 only if item 21 is non-zero,
							// otherwise it alerts. Row 3 ends the session and opens screen 248.
							if (code == actionCode((byte) 9)) {
								final GameScreen screen;
								if ((screen = ScreenManager.getInstance().findScreen(1)) != null) {
									final int choice = ((ListWidget) screen.getWidget(1006)).getSelectedIndex();
									secretMode = false;
									switch (choice) {
										case 0:
											Loader.setEnabled(false);
											Dispatcher.resetSession();
											ScreenManager.getInstance().closeScreen(1);
											Messenger.prepare();
											Messenger.send(1081, new IntArg(GameState.player.getTypeId()), new ByteArg((byte) 2));
											try {
												// The three-second pause holds the calling thread so
												// the logout request can go out before the loader is
												// closed.
												Thread.sleep(3000L);
											} catch (InterruptedException ex) {
											}
											exitGame();
											break;
										case 1:
											showLineMenu("", true, false, false);
											break;
										case 2:
											if (((ByteArg) GameState.player.items.elementAt(21)).value == 0) {
												ScreenManager.getInstance().showAlert(GameConstants.messageTexts[127], GameConstants.messageTexts[128]);
												break;
											}
											Messenger.prepare();
											Messenger.send(1063, new ByteArg((byte) 0));
											ScreenManager.getInstance().closeScreen(1);
											break;
										case 3:
											Loader.setEnabled(false);
											Dispatcher.resetSession();
											ScreenManager.getInstance().closeScreen(1);
											if (GameState.player != null) {
												Messenger.prepare();
												Messenger.send(1081, new IntArg(GameState.player.getTypeId()), new ByteArg((byte) 2));
												ScreenManager.getInstance().showScreen(248);
											}
											break;
										default:
											break;
									}
								}
							} else if (code == actionCode((byte) 29)) {
								Messenger.prepare();
								Messenger.send(1157, new ByteArg((byte) 3), new IntArg(GameState.player.getTypeId()),
										new IntArg(GameState.targetActor.getTypeId()));
							} else if (code != actionCode((byte) 30)) {
								ScreenManager.getInstance();
								if (code == ScreenManager.toScreenKey(3) + 31) {
									Messenger.prepare();
									Messenger.send(1158, new ByteArg((byte) 6), new IntArg(GameState.player.getTypeId()),
											new IntArg(SessionData.targetId));
								} else {
									ScreenManager.getInstance();
									if (code != ScreenManager.toScreenKey(3) + 32) {
										ScreenManager.getInstance();
										if (code == ScreenManager.toScreenKey(3) + 41) {
											Messenger.prepare();
											Messenger.send(1518, new ByteArg((byte) 1));
										} else {
											ScreenManager.getInstance();
											if (code == ScreenManager.toScreenKey(3) + 33) {
												Messenger.prepare();
												Messenger.send(1526, new ByteArg((byte) 4));
											} else if (code == actionCode((byte) 35)) {
												Messenger.prepare();
												Messenger.send(1049, new ByteArg((byte) 1), new ByteArg((byte) 1));
											} else if (code == actionCode((byte) 36)) {
												Messenger.prepare();
												Messenger.send(1049, new ByteArg((byte) 1), new ByteArg((byte) 0));
											} else if (code == actionCode((byte) 37)) {
												ScreenManager.getInstance().closeScreen(1);
												this.dispatcher.openTab((byte) 8);
											} else {
												ScreenManager.getInstance();
												if (code == ScreenManager.toScreenKey(3) + 43) {
													Messenger.prepare();
													Messenger.send(1030, new ByteArg((byte) 3), new IntArg(WorldCanvas.amount));
												} else {
													ScreenManager.getInstance();
													if (code == ScreenManager.toScreenKey(3) + 44) {
														Messenger.prepare();
														Messenger.send(1030, new ByteArg((byte) 4), new IntArg(WorldCanvas.amount));
													} else {
														ScreenManager.getInstance();
														if (code == ScreenManager.toScreenKey(3) + 45) {
															Messenger.prepare();
															Messenger.send(1030, new ByteArg((byte) 4), new IntArg(WorldCanvas.amount));
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// This second chain needs screen 1 open for offsets 52 and 53, since it reads that
		// screen's slot 0.
		ScreenManager.getInstance();
		if (code == ScreenManager.toScreenKey(3) + 52) {
			final IntArg slot = (IntArg) ScreenManager.getInstance().findScreen(1).getSlot(0);
			Messenger.prepare();
			Messenger.send(1170, new ShortValue((short) 0), slot, new ByteArg((byte) 1));
		} else {
			ScreenManager.getInstance();
			if (code == ScreenManager.toScreenKey(3) + 53) {
				final IntArg slot = (IntArg) ScreenManager.getInstance().findScreen(1).getSlot(0);
				Messenger.prepare();
				Messenger.send(1170, new ShortValue((short) 0), slot, new ByteArg((byte) 0));
			} else {
				ScreenManager.getInstance();
				if (code == ScreenManager.toScreenKey(3) + 55) {
					Messenger.prepare();
					Messenger.send(1176, new ByteArg((byte) 4), GameState.banner);
					GameState.banner = null;
				} else {
					ScreenManager.getInstance();
					if (code == ScreenManager.toScreenKey(3) + 56) {
						GameState.banner = null;
					}
				}
			}
		}
		return false;
	}

	// 菜单动作编号：屏幕 3 的基准键值加上偏移
	private static int actionCode(final byte offset) {
		ScreenManager.getInstance();
		return ScreenManager.toScreenKey(3) + offset;
	}

	/**
	 * Numbered commands carry key numbers offset by 27. A command that selectShortcut reports as
	 * handled opens the matching submenu.
	 */
	public final void onCommand(final int n, final ActionListener actionListener) {
		if (this.selectShortcut(n - 27)) {
			this.showMainMenu();
		}
	}

	/**
	 * Acts on the focused panel. Target-panel labels send requests about GameState.targetActor,
	 * and the quick panel runs its highlighted entry. The main list or submenu goes through
	 * selectShortcut and showMainMenu, and with no panel focused the main menu is shown.
	 */
	private void handleSelection(final int n) {
		if (this.current != null && this.current.isVisible() && this.current.id == 3009) {
			// The target panel is re-shown after most actions. The trade entry clears reshow instead,
			// so its submenu stays on top.
			boolean reshow = true;
			final String text;
			if ((text = ((ListWidget) getWidget(3009)).getSelectedItem()).equals("\u6210\u5c31")) {
				Messenger.prepare();
				Messenger.send(1609, new ShortValue((short) 1), new IntArg(GameState.targetActor.getTypeId()));
			} else if (text.equals(GameConstants.menuLabels[14])) {
				Messenger.prepare();
				Messenger.send(1019, new ByteArg((byte) 29), new IntArg(GameState.targetActor.getTypeId()),
						new StringArg(GameState.targetActor.getName()));
			} else if (text.equals(GameConstants.menuLabels[23])) {
				GameManager.getInstance();
				GameManager.sendCommand(GameState.targetActor.getTypeId(), GameState.targetActor.getName());
			} else if (text.equals(GameConstants.menuLabels[2])) {
				Messenger.prepare();
				Messenger.send(1608, new ShortValue((short) 2), new IntArg(18000), new IntArg(GameState.targetActor.getTypeId()));
			} else if (text.equals(GameConstants.menuLabels[12])) {
				final GameScreen screen = ScreenManager.getInstance().showScreen(21);
				ChatPanel.getInstance().startPrivateChat(GameState.targetActor.getName(), screen, 1);
			} else if (text.equals(GameConstants.menuLabels[97])) {
				// Lock state 1 blocks this entry with a message. A blocked target re-shows the
				// panel with a notice instead of sending 1158.
				if (Dispatcher.lockState == 1) {
					ScreenManager.getInstance().showMessage("", GameConstants.messageTexts[654], 1,
							MainCanvas.screenHeight / 3 << 1, 3000L);
					return;
				}
				if (Dispatcher.isBlocked(GameState.targetActor.getTypeId())) {
					this.showItem(3009);
					ScreenManager.getInstance().showNotice(GameConstants.messageTexts[396], 2000L);
					return;
				}
				Messenger.prepare();
				Messenger.send(1158, new ByteArg((byte) 2), new IntArg(GameState.player.getTypeId()),
						new IntArg(GameState.targetActor.getTypeId()));
			} else if (text.equals(GameConstants.mainMenuLabels[153])) {
				if (!Dispatcher.watchAllowed) {
					ScreenManager.getInstance().showAlert(GameConstants.messageTexts[395], "");
				} else {
					Messenger.prepare();
					Messenger.send(1157, new ByteArg((byte) 2), new IntArg(GameState.player.getTypeId()),
							new IntArg(GameState.targetActor.getTypeId()));
				}
			} else if (text.equals("\u7ec4\u961f")) {
				this.dispatcher.inviteToTeam(new IntArg(GameState.targetActor.getTypeId()));
			} else if (text.equals("\u62d2\u7edd\u4ea4\u6613")) {
				Messenger.prepare();
				Messenger.send(1056, new ByteArg((byte) 31));
			} else if (text.equals("\u89c2\u6218")) {
				Messenger.prepare();
				Messenger.send(1158, new ByteArg((byte) 3), new IntArg(GameState.player.getTypeId()),
						new IntArg(GameState.targetActor.getTypeId()));
			} else if (text.equals(GameConstants.menuLabels[20])) {
				final int[] menuPos = Dispatcher.computeMenuPos(this.current, this.id);
				GameManager.getInstance().showMenu(menuPos[0], menuPos[1], 1, menuPos[2], 0,
						new String[] {"\u5ba0\u7269\u4ea4\u6613", "\u7269\u54c1\u4ea4\u6613", "\u5750\u9a91\u4ea4\u6613",
								"\u5ba0\u7269\u79df\u501f", "\u5ba0\u7269\u5f52\u8fd8"}, 67108864, this);
				reshow = false;
			}
			if (reshow) {
				this.showItem(3009);
			}
			return;
		}
		// The quick panel's highlighted position is zero-based, so position 0 runs entry 1.
		if (this.current != null && this.current.isVisible() && this.current.id == 3015) {
			final ContainerWidget container;
			if ((container = (ContainerWidget) getWidget(3015)) != null && container.isVisible()) {
				this.runMenuAction(container.position[0] + 1);
				this.showItem(3015);
			}
			return;
		}
		if (this.current != null && (this.current.id == 3001 || this.current.id == 3007)) {
			if (this.selectShortcut(-1)) {
				this.showMainMenu();
				return;
			}
		} else {
			this.setWidgetVisible(3001, true);
		}
	}

	/**
	 * Turns a key (0 to 9, or -1 for the current selection) into a main-list index. Returns true
	 * when the caller should open a submenu. Returns false when the selection was handled here or
	 * passed on.
	 */
	private boolean selectShortcut(int key) {
		// While a popup menu (screen 28) is open, shortcuts are absorbed and reported as handled.
		// A closed one stays on the stack, hidden.
		if (ScreenManager.getInstance().findScreen(28) != null && ScreenManager.getInstance().findScreen(28).isVisible()) {
			return true;
		}
		// Keys 1 to 9 give indexes 0 to 8 and key 0 gives 9. Key -1 with the main list focused
		// keeps its current selection.
		int selectedIndex = ((ListWidget) this.getWidget(3001)).selectedIndex;
		if (this.current == null || this.current.id != 3001 || key != -1) {
			if (key == 0) {
				selectedIndex = 9;
			} else {
				selectedIndex = key - 1;
			}
		}
		// On the target panel, only indexes 0 to 8 exist. Index 9 is refused with false.
		if (((ListWidget) getWidget(3009)).isVisible()) {
			if (selectedIndex > 8) {
				return false;
			}
			((ListWidget) getWidget(3009)).setSelectedIndex(selectedIndex);
			return true;
		}
		if (getWidget(3001).isVisible()) {
			((ListWidget) getWidget(3001)).setSelectedIndex(selectedIndex);
		} else {
			// With no panel shown, the key goes to the dispatcher as a soft key.
			if (!getWidget(3015).isVisible()) {
				dispatcher.handleSoftKey(this, key);
				return false;
			}
			if (key == 11) {
				key = 12;
			}
			this.runMenuAction(key);
		}
		// An index whose text appears in the merged list counts as handled. With no overrides the
		// list is "1" to "9", so key 3 gives index 2, which matches "2" and returns true. Key 1
		// gives index 0, which opens screen 5. Any other index not in the list sends its item text
		// as request 1612.
		final String[] merged = mergeMenuItems(null,
				new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" }, 2);
		boolean send = true;
		for (int i = 0; i < merged.length; ++i) {
			if (merged[i].equals(Integer.toString(selectedIndex)) || selectedIndex < -1) {
				send = false;
				break;
			}
		}
		if (!send) {
			return true;
		}
		if (selectedIndex == 0) {
			ScreenManager.getInstance().showScreen(5);
		} else {
			Messenger.prepare();
			Messenger.send(1612, new ShortValue((short) 2),
					new StringArg(((ListWidget) getWidget(3001)).getSelectedItem()));
		}
		hideWindow();
		return false;
	}

	/**
	 * Mode 1 merges override list 0 into the main list, mode 2 merges override list 1 into the
	 * given array, mode 3 appends field 1 of every override entry whose key equals the given key, and mode 4
	 * returns the fields of the matching extras entry without its key. Nothing is merged unless
	 * menuOverrides is set, even in mode 4.
	 */
	private String[] mergeMenuItems(final String key, String[] items, final int mergeMode) {
		// Mode -1, or menuOverrides being null, returns items as given.
		if (mergeMode != -1 && WorldCanvas.menuOverrides != null) {
			String[] fields = null;
			ListWidget list = null;
			if (mergeMode == 2) {
				fields = Utils.split(WorldCanvas.menuOverrides[1], "@");
			} else if (mergeMode == 1) {
				items = (list = (ListWidget) getWidget(3001)).getItems();
				fields = Utils.split(WorldCanvas.menuOverrides[0], "@");
			} else if (mergeMode == 3 || mergeMode == 4) {
				final String[] entries;
				// Mode 3 searches menuOverrides and mode 4 searches menuExtras; a null list
				// returns items unchanged.
				if ((entries = mergeMode == 3 ? WorldCanvas.menuOverrides : WorldCanvas.menuExtras) == null) {
					return items;
				}
				for (int i = 0; i < entries.length; ++i) {
					final String[] entryFields;
					// In mode 3 the first matching entry keeps all its fields, key included, and
					// each later match adds its field 1. With overrides "k@X" and "k@Y" and key
					// "k", fields become ["k","X","Y"]. In mode 4 the last match wins.
					if ((entryFields = Utils.split(entries[i], "@"))[0].equals(key)) {
						if (mergeMode == 4) {
							final String[] rest = new String[entryFields.length - 1];
							for (int j = 1; j < entryFields.length; ++j) {
								rest[j - 1] = entryFields[j];
							}
							fields = rest;
						} else if (fields != null) {
							final String[] grown = new String[fields.length + 1];
							for (int k = 0; k < fields.length; ++k) {
								grown[k] = fields[k];
							}
							grown[grown.length - 1] = entryFields[1];
							fields = grown;
						} else {
							fields = entryFields;
						}
					}
				}
			}
			// With no matching fields, the given items are returned as they are, which may be null
			// in mode 4.
			final String[] merged;
			if (fields != null) {
				final int length;
				if (items != null) {
					// When merged into existing items, the first of the fields is dropped. For
					// example, ["A","B"] with ["k","X","Y"] gives ["A","B","X","Y"].
					length = items.length + fields.length - 1;
				} else {
					length = fields.length;
				}
				merged = new String[length];
				for (int l = 0; l < merged.length; ++l) {
					if (items != null && l < items.length) {
						merged[l] = items[l];
					} else if (items != null) {
						merged[l] = fields[l - items.length + 1];
					} else {
						merged[l] = fields[l];
					}
				}
			} else {
				merged = items;
			}
			// Only mode 1 writes the result back into the main list.
			if (mergeMode == 1) {
				list.setItems(merged);
			}
			return merged;
		}
		return items;
	}

	/**
	 * Opens the submenu for the main-list selection. It fills list 3007 with entries chosen by the
	 * selected label plus mode-3 overrides. From the target panel or the submenu itself it acts on
	 * the pick instead.
	 */
	private void showMainMenu() {
		if (this.current == null) {
			return;
		}
		final ListWidget mainList = (ListWidget) getWidget(3001);
		final ListWidget list = (ListWidget) getWidget(3007);
		// With the target panel focused, the pick goes to handleSelection instead of opening a
		// submenu.
		if (this.current.id == 3009) {
			this.handleSelection(0);
			return;
		}
		// With the submenu focused, its selected item runs and the panels close.
		if (this.current.id != 3001 && this.current.id == 3007) {
			if (this.current.id == 3007 || this.current.id != 3001) {
				final int selectedIndex = list.selectedIndex;
				this.handleMenuItem(list.getSelectedItem(), selectedIndex);
				this.hideWindow();
			}
			return;
		}
		list.setSelectedIndex(0);
		list.clearItems();
		String[] entries = new String[0];
		final String text = mainList.getSelectedItem();
		if (GameConstants.mainMenuLabels[85].equals(text)) {
			entries = new String[] {
					GameConstants.mainMenuLabels[7], GameConstants.menuLabels[105], GameConstants.mainMenuLabels[72],
					"\u4eba\u7269\u6210\u5c31", "\u4eba\u7269\u793c\u5305", "\u4eba\u7269\u6cd5\u5b9d", "\u9b54\u9b42",
					"\u730e\u9b54", "\u6b66\u9b42", "VIP\u7279\u6743" };
		} else if (GameConstants.mainMenuLabels[88].equals(text)) {
			entries = new String[] {
					GameConstants.mainMenuLabels[84], GameConstants.mainMenuLabels[83], GameConstants.mainMenuLabels[69],
					"\u526f\u672c\u8fdb\u5ea6", "\u526f\u672c\u5185\u5bb9", "\u73a9\u6cd5\u63a8\u8350",
					GameConstants.menuLabels[119], "\u7279\u6b8a\u73a9\u6cd5" };
		} else if (GameConstants.mainMenuLabels[95].equals(text)) {
			entries = new String[] {
					GameConstants.mainMenuLabels[52], GameConstants.mainMenuLabels[167], GameConstants.menuLabels[67],
					"\u5750\u9a91\u5217\u8868", "\u5ba0\u7269\u79df\u501f", "\u79df\u501f\u67e5\u8be2",
					"\u5750\u9a91\u67e5\u8be2" };
		} else if (GameConstants.mainMenuLabels[168].equals(text)) {
			entries = new String[] { GameConstants.menuLabels[78], GameConstants.mainMenuLabels[43], GameConstants.mainMenuLabels[205] };
		} else if (GameConstants.mainMenuLabels[169].equals(text)) {
			// Entry set for label 169 depends on the player: a name not starting with the fixed
			// prefix and frame type 41 not equal to 1 get the first set, all others the second.
			if (!GameState.player.getName().startsWith("\u6e38\u5ba2") && GameState.player.getFrameType(41) != 1) {
				entries = new String[] {
						GameConstants.mainMenuLabels[170], GameConstants.messageTexts[112], GameConstants.messageTexts[560],
						GameConstants.mainMenuLabels[204], "\u7248\u672c\u76f8\u5173", "\u5b89\u5168\u9501" };
			} else {
				entries = new String[] {
						GameConstants.menuLabels[133], GameConstants.mainMenuLabels[170], GameConstants.messageTexts[560],
						GameConstants.menuLabels[119], GameConstants.mainMenuLabels[206], "\u7cfb\u7edf\u516c\u544a",
						GameConstants.mainMenuLabels[204] };
			}
		} else if (GameConstants.menuLabels[58].equals(text)) {
			entries = new String[] {
					GameConstants.menuLabels[82], GameConstants.menuLabels[145], GameConstants.menuLabels[113],
					GameConstants.mainMenuLabels[206], "\u8bc4\u4ef7\u5ba2\u670d", GameConstants.menuLabels[156] };
		} else if (GameConstants.menuLabels[115].equals(text)) {
			entries = new String[] {
					GameConstants.mainMenuLabels[87], GameConstants.menuLabels[20], GameConstants.menuLabels[85],
					GameConstants.mainMenuLabels[118], GameConstants.mainMenuLabels[92], "\u5bb6\u65cf" };
		} else if (GameConstants.menuLabels[118].equals(text)) {
			guildMode = 0;
			entries = new String[] {
					GameConstants.menuLabels[120], "\u6b66\u795e\u575b", GameConstants.menuLabels[97],
					GameConstants.mainMenuLabels[153], "\u89c2\u6218", "\u5e2e\u6d3e\u6218\u4e89",
					"\u57ce\u5e02\u4fe1\u606f", "\u51b3\u6597\u6218\u7ee9" };
		} else if (GameConstants.menuLabels[50].equals(text)) {
			entries = new String[] {
					GameConstants.menuLabels[50], GameConstants.menuLabels[132], "\u9886\u53d6\u4ed9\u6676",
					GameConstants.shopNames[5], "\u9886\u53d6\u5de5\u8d44", "\u5176\u5b83\u5546\u5e97" };
		}
		// Overrides keyed by the selected label extend the entries. The result is stored in 3007
		// and, unless 3007 has focus, shown as a popup.
		final String[] merged = this.mergeMenuItems(text, entries, 3);
		list.setItems(merged);
		if (3007 != this.current.id) {
			final int[] menuPos = Dispatcher.computeMenuPos(this.current, this.id);
			int columns = 1;
			// More than five entries use two columns; for example, eight entries fill a 2-column
			// popup.
			if (merged.length > 5) {
				columns = 2;
			}
			GameManager.getInstance().showMenu(menuPos[0], menuPos[1], columns, menuPos[2], 0,
					merged, 67108864, this);
		}
	}

	/**
	 * Runs one picked menu item, matched by its label text. Most items send one 1608 or other
	 * request. Items that open a submenu set closePopups to false so the new popup survives the
	 * closeMenus call at the end.
	 */
	private void handleMenuItem(final String item, final int selectedIndex) {
		// Popups are 80 pixels wide, or 60 when the font's wide glyph is under 18 pixels.
		int menuWidth = 80;
		if (GameConstants.defaultFont.charWidth('\u56fd') < 18) {
			menuWidth = 60;
		}
		// closePopups false keeps open menus (popup screens 28 to 30) so a submenu can show;
		// closeWindow false keeps the main window open.
		boolean closePopups = true;
		boolean closeWindow = true;
		MapActor actor;
		// When the pick is an actor offered by openMenu's popup, found at the same index with the
		// same name, that actor becomes the hovered and target actor.
		if (GameManager.getInstance().options != null && GameManager.getInstance().options.size() != 0
				&& selectedIndex < GameManager.getInstance().options.size()
				&& (actor = (MapActor) GameManager.getInstance().options.elementAt(selectedIndex)).getName()
						.equals(item)) {
			WorldCanvas.lastAction = item;
			MapActor.hovered = actor;
			GameState.targetActor = actor;
			this.closeMenus(true, true);
		}
		// A pick equal to lastAction acts on the hovered actor. Kind 8 sends the player action,
		// and kind 64 opens the target panel or runs its selection. Other kinds do nothing.
		if (!WorldCanvas.lastAction.equals("") && WorldCanvas.lastAction.equals(item)) {
			if (MapActor.hovered.kind == 8) {
				if (item.equals("\u50a8\u5907\u91d1\u5546\u5e97")) {
					Dispatcher.getInstance();
					Dispatcher.storeOpen = true;
				}
				GameManager.getInstance().sendPlayerAction();
				this.closeMenus(true, true);
				return;
			}
			if (MapActor.hovered.kind == 64) {
				if (this.getWidget(3009).isVisible()) {
					this.handleSelection(0);
					return;
				}
				this.setWidgetVisible(3009, true);
			}
			return;
		}
		if (item.equals("\u5176\u5b83\u5546\u5e97")) {
			closePopups = false;
			GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
					new String[] { GameConstants.shopNames[0], GameConstants.shopNames[1], GameConstants.shopNames[2],
							GameConstants.shopNames[3], GameConstants.shopNames[4], GameConstants.shopNames[8] },
					67108864, this);
		} else if (GameConstants.shopNames[0].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(65030));
		} else if (GameConstants.shopNames[1].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(65031));
		} else if (GameConstants.shopNames[2].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(65032));
		} else if (GameConstants.shopNames[3].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(65033));
		} else if (GameConstants.shopNames[4].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(65034));
		} else if (GameConstants.shopNames[5].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(65035));
		} else if (GameConstants.shopNames[6].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(180004));
		} else if (GameConstants.shopNames[7].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(9098));
		} else if (GameConstants.shopNames[8].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(65036));
		} else if (item.equals("\u8fdb\u5165\u5e2e\u6d3e")) {
			Messenger.prepare();
			Messenger.send(1107, new ShortValue((short) 46));
		} else if (item.equals("\u672c\u5e2e\u4fe1\u606f")) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(52000));
		} else if (item.equals(GameConstants.guildLabels[20])) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(166000));
		} else if (item.equals(GameConstants.guildLabels[26])) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(52097));
		} else if (item.equals(GameConstants.mainMenuLabels[5])) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(181001), new IntArg(0));
		} else if (item.equals("\u5176\u4ed6\u5e2e\u6d3e")) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(179000));
		} else if ("\u57ce\u5e02\u4fe1\u606f".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(193000), new IntArg(2));
		} else if ("\u5e2e\u6d3e\u5ba3\u6218".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(193099), new IntArg(1),
					new IntArg(GameState.player.getTypeId()));
		} else if ("\u6218\u4e8b\u67e5\u770b".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(194000));
		} else if ("\u5e2e\u6d3e\u6218\u4e89".equals(item)) {
			closePopups = false;
			GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
					new String[] { "\u5e2e\u6d3e\u5ba3\u6218", "\u6218\u4e8b\u67e5\u770b" }, 67108864, this);
		} else if (GameConstants.mainMenuLabels[204].equals(item)) {
			Messenger.prepare();
			Messenger.send(1055, new ByteArg((byte) 7));
			ScreenManager.getInstance().showScreen(139);
		} else if (GameConstants.menuLabels[133].equals(item)) {
			Dispatcher.openRegister(1);
		} else if (GameConstants.menuLabels[50].equals(item)) {
			// Lock state 1 blocks this shop; otherwise it opens only when frame type 5 is at least
			// 10.
			if (Dispatcher.lockState != 1) {
				if (GameState.player.getFrameType(5) >= 10) {
					Dispatcher.currencyMode = 1;
					final GameScreen shopScreen = ScreenManager.getInstance().showScreen(7);
					this.dispatcher.attachScreen(shopScreen);
					Messenger.prepare();
					Messenger.send(1508, new ByteArg((byte) 5));
					MainCanvas.setNetworkWait(true, false);
				} else {
					ScreenManager.getInstance().showNotice(
							"\u60a8\u5fc5\u987b\u8fbe\u523010\u7ea7\u4ee5\u4e0a\u624d\u80fd\u8fdb\u5165\u4ed9\u6676\u5546\u5e97!",
							1000L);
				}
			} else {
				ScreenManager.getInstance().showMessage("", GameConstants.messageTexts[654], 1,
						MainCanvas.screenHeight / 3 << 1, 3000L);
			}
		} else if (GameConstants.menuLabels[132].equals(item)) {
			this.effectLayer.openRecharge();
		} else if (GameConstants.menuLabels[20].equals(item)) {
			closePopups = false;
			GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
					new String[] { GameConstants.mainMenuLabels[24], GameConstants.mainMenuLabels[25],
							"\u5750\u9a91\u4ea4\u6613", "\u4ea4\u6613\u5f00\u5173", "\u8d60\u9001\u8bbe\u7f6e" },
					67108864, this);
		} else if (GameConstants.menuLabels[85].equals(item)) {
			closePopups = false;
			GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
					new String[] { GameConstants.menuLabels[45], "\u4e00\u952e\u5f81\u53cb",
							"\u4e34\u65f6" + GameConstants.mainMenuLabels[86],
							"\u6b63\u5f0f" + GameConstants.mainMenuLabels[86],
							GameConstants.mainMenuLabels[17], GameConstants.menuLabels[14], "\u4ec7\u4eba",
							"\u4ea4\u53cb\u8bbe\u7f6e" },
					67108864, this);
		} else if (GameConstants.mainMenuLabels[87].equals(item)) {
			// Team entries are refused on maps with bit 0x80000 or 0x200000 of mapGroup. Otherwise
			// the submenu depends on the team state: leader, member (role above 0) or no team.
			if ((TileMap.getInstance().mapGroup & 0x80000) == 0
					&& (TileMap.getInstance().mapGroup & 0x200000) == 0) {
				if (Dispatcher.isTeamLeader()) {
					closePopups = false;
					GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
							new String[] { GameConstants.mainMenuLabels[41], GameConstants.menuLabels[122],
									GameConstants.messageTexts[99], GameConstants.messageTexts[326],
									GameConstants.mainMenuLabels[63] },
							67108864, this);
				} else if (Dispatcher.getTeamRole() > 0) {
					closePopups = false;
					GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
							new String[] { GameConstants.menuLabels[122],
									Player.running ? "\u6682\u79bb" : "\u5f52\u961f", GameConstants.mainMenuLabels[63] },
							67108864, this);
				} else {
					closePopups = false;
					GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
							new String[] { GameConstants.mainMenuLabels[57], GameConstants.mainMenuLabels[59],
									GameConstants.mainMenuLabels[58], GameConstants.mainMenuLabels[60] },
							67108864, this);
				}
			} else {
				ScreenManager.getInstance().showNotice(GameConstants.messageTexts[599], 1000L);
			}
		} else if (GameConstants.mainMenuLabels[118].equals(item)) {
			if ((statusFlags & 0x1) != 0 && (statusFlags & 0x4) == 0 || (statusFlags & 0x80) != 0) {
				GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
						new String[] { GameConstants.mainMenuLabels[119], GameConstants.mainMenuLabels[120],
								GameConstants.mainMenuLabels[122] },
						67108864, this);
			} else {
				GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
						new String[] { GameConstants.mainMenuLabels[119], GameConstants.mainMenuLabels[120],
								GameConstants.mainMenuLabels[121], GameConstants.mainMenuLabels[122] },
						67108864, this);
			}
			closePopups = false;
		} else if ("\u5bb6\u65cf".equals(item)) {
			closePopups = false;
			String[] entries = null;
			// The entries depend on the player's mode: 0 gives two, 2 gives three and 1 gives
			// five. Any other mode opens nothing, though the popups stay open.
			if (GameState.player.getMode() == 0) {
				entries = new String[] { GameConstants.messageTexts[645], GameConstants.messageTexts[646] };
			} else if (GameState.player.getMode() == 2) {
				entries = new String[] {
						GameConstants.messageTexts[647], GameConstants.messageTexts[648],
						GameConstants.messageTexts[649] };
			} else if (GameState.player.getMode() == 1) {
				entries = new String[] {
						GameConstants.messageTexts[647], GameConstants.messageTexts[648],
						GameConstants.messageTexts[650], GameConstants.messageTexts[651],
						GameConstants.messageTexts[652] };
			}
			if (entries != null) {
				GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1, entries, 67108864, this);
			}
		} else if (GameConstants.messageTexts[645].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(160000));
		} else if (GameConstants.messageTexts[646].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(160099));
		} else if (GameConstants.messageTexts[647].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(161000));
		} else if (GameConstants.messageTexts[648].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(162000));
		} else if (GameConstants.messageTexts[649].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(160097));
		} else if (GameConstants.messageTexts[650].equals(item)) {
			this.dispatcher.openList(12);
		} else if (GameConstants.messageTexts[651].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(164000));
		} else if (GameConstants.messageTexts[652].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(160098));
		} else if ("\u5750\u9a91\u5217\u8868".equals(item)) {
			BattleMenu.getInstance().openCommandMenu(null, (byte) 1, 8, GameState.mountEntries);
		} else if ("\u7279\u6b8a\u73a9\u6cd5".equals(item)) {
			closePopups = false;
			GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
					new String[] { "\u901a\u5929\u5854", "\u60ac\u8d4f\u4efb\u52a1", "\u901a\u5b9d\u795e\u7b26",
							"\u6bcf\u65e5\u798f\u5229" },
					67108864, this);
		} else if ("\u901a\u5929\u5854".equals(item)) {
			MainCanvas.setNetworkWait(true, false);
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(333000));
		} else if ("\u60ac\u8d4f\u4efb\u52a1".equals(item)) {
			if (GameState.player.getRoleLevel() >= 30) {
				Messenger.prepare();
				Messenger.send(2406, new ShortValue((short) 2));
			} else {
				ScreenManager.getInstance().showNotice("30\u7ea7\u624d\u53ef\u4ee5\u5f00\u542f\u60ac\u8d4f\u4efb\u52a1", 2000L);
			}
		} else if ("\u6bcf\u65e5\u798f\u5229".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(333099));
		} else if ("\u901a\u5b9d\u795e\u7b26".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(331000));
		} else if (GameConstants.mainMenuLabels[52].equals(item)) {
			BattleMenu.getInstance().openCommandMenu(null, (byte) 1, 0, GameState.activePets);
		} else if (GameConstants.mainMenuLabels[167].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(132000));
		} else if (GameConstants.menuLabels[67].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(129000));
		} else if ("\u5750\u9a91\u67e5\u8be2".equals(item)) {
			MainCanvas.setNetworkWait(true, false);
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(378000));
		} else if ("\u79df\u501f\u67e5\u8be2".equals(item)) {
			MainCanvas.setNetworkWait(true, false);
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(247000));
		} else if (GameConstants.mainMenuLabels[170].equals(item)) {
			Messenger.prepare();
			Messenger.send(1006, new ByteArg((byte) 14));
		} else if (GameConstants.messageTexts[560].equals(item)) {
			ScreenManager.getInstance().showScreen(23);
		} else if ("\u6d41\u91cf\u67e5\u8be2".equals(item)) {
			Dispatcher.queryTraffic();
		} else if ("\u6309\u952e\u8bbe\u7f6e".equals(item)) {
			this.dispatcher.showHelpPage((GameScreen) null, 120003);
		} else if ("\u5b89\u5168\u9501".equals(item)) {
			closePopups = false;
			GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
					new String[] { "\u52a0\u9501", "\u89e3\u9501", "\u529f\u80fd\u8bf4\u660e" }, 67108864, this);
		} else if ("\u52a0\u9501".equals(item)) {
			MainCanvas.setNetworkWait(true, false);
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(243000));
		} else if ("\u529f\u80fd\u8bf4\u660e".equals(item)) {
			MainCanvas.setNetworkWait(true, false);
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(243010));
		} else if ("\u89e3\u9501".equals(item)) {
			// Lock state 1 asks for the password in a text field of at most 11 characters; other
			// states only show a message.
			if (Dispatcher.lockState == 1) {
				final GameScreen prompt = ScreenManager.getInstance()
						.showMenu("\u8bf7\u8f93\u5165\u4e8c\u7ea7\u5bc6\u7801", "", 0, 0, true, null, null);
				final TextField field;
				(field = (TextField) prompt.getWidget(1003)).setMode(0);
				field.setMaxLength(11);
				prompt.setSlot(2, new LongValue(1000000000L));
			} else {
				String notice;
				if (Dispatcher.lockState == 0) {
					notice = "\u4f60\u8fd8\u672a\u52a0\u9501\uff01";
				} else {
					notice = "\u5f53\u524d\u5df2\u89e3\u9501\uff01";
				}
				ScreenManager.getInstance().showMessage("", notice, 1, MainCanvas.screenHeight / 3 << 1, 3000L);
			}
		} else if (GameConstants.menuLabels[119].equals(item)) {
			Messenger.prepare();
			Messenger.send(1531, new ByteArg((byte) 0));
			secretMode = false;
		} else if ("\u7248\u672c\u76f8\u5173".equals(item)) {
			closePopups = false;
			GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
					new String[] { GameConstants.mainMenuLabels[207], GameConstants.mainMenuLabels[208],
							GameConstants.mainMenuLabels[209] },
					67108864, this);
		} else if ("\u7248\u672c\u66f4\u65b0".equals(item)) {
			Messenger.prepare();
			Messenger.send(1527, new ByteArg((byte) 4), new IntArg(330), new ByteArg((byte) 1));
		} else if ("\u7cfb\u7edf\u516c\u544a".equals(item)) {
			Messenger.prepare();
			Messenger.send(1533, new ByteArg((byte) 6));
		} else if ("\u8bc4\u4ef7\u5ba2\u670d".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(386000));
		} else if (GameConstants.mainMenuLabels[206].equals(item)) {
			Dialog.show(GameConstants.messageTexts[375], 100, 0, "", this);
		} else if (GameConstants.menuLabels[78].equals(item)) {
			ScreenManager.getInstance().showScreen(45);
		} else if (GameConstants.mainMenuLabels[43].equals(item)) {
			ScreenManager.getInstance().showScreen(46);
		} else if (item.equals(GameConstants.mainMenuLabels[205])) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(210000));
			MainCanvas.setNetworkWait(true, false);
		} else if (GameConstants.menuLabels[105].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(187000));
		} else if ("PK".equals(item)) {
			this.dispatcher.openList(7);
		} else if (item.equals(GameConstants.mainMenuLabels[153])) {
			this.dispatcher.openList(8);
		} else if (GameConstants.mainMenuLabels[72].equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(180000));
		} else if (GameConstants.mainMenuLabels[7].equals(item)) {
			MainCanvas.setNetworkWait(true, false);
			Messenger.prepare();
			Messenger.send(1006, new ByteArg((byte) 1));
			ScreenManager.getInstance().showScreen(8);
		} else if (GameConstants.mainMenuLabels[107].equals(item)) {
			Messenger.prepare();
			Messenger.send(1103, new ByteArg((byte) 15));
		} else if ("\u4eba\u7269\u793c\u5305".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(284000));
		} else if ("\u73a9\u6cd5\u63a8\u8350".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(256000));
		} else if ("\u4eba\u7269\u6cd5\u5b9d".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(223098));
		} else if ("VIP\u7279\u6743".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(322000));
		} else if ("\u730e\u9b54".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(361000));
		} else if ("\u9b54\u9b42".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(360000), new IntArg(0));
		} else if ("\u6b66\u9b42".equals(item)) {
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(365099), new IntArg(0));
		} else if ("\u4eba\u7269\u6210\u5c31".equals(item)) {
			Messenger.prepare();
			Messenger.send(1609, new ShortValue((short) 1), new IntArg(GameState.player.getTypeId()));
		} else if (new StringBuffer().append("\u6b63\u5f0f").append(GameConstants.mainMenuLabels[86]).toString().equals(item)) {
			final GameScreen friendScreen = ScreenManager.getInstance().showScreen(12);
			Dispatcher.getInstance().setupFriendScreen(friendScreen, 1);
		} else if (!GameConstants.mainMenuLabels[17].equals(item) && !GameConstants.menuLabels[45].equals(item)) {
			if ("\u4e00\u952e\u5f81\u53cb".equals(item)) {
				Messenger.prepare();
				Messenger.send(1608, new ShortValue((short) 2), new IntArg(288000));
			} else if ("\u4ec7\u4eba".equals(item)) {
				Messenger.prepare();
				Messenger.send(1608, new ShortValue((short) 2), new IntArg(146), new IntArg(1));
			} else if ("\u4ea4\u53cb\u8bbe\u7f6e".equals(item)) {
				Messenger.prepare();
				Messenger.send(1006, new ByteArg((byte) 38));
			} else if (GameConstants.menuLabels[14].equals(item)) {
				final GameScreen addScreen;
				(addScreen = ScreenManager.getInstance().showScreen(12)).labels[2] = GameConstants.mainMenuLabels[56];
				((IntArg) addScreen.getSlot(0)).value = 1;
				Dispatcher.getInstance().setupFriendScreen(addScreen, 1);
			} else if (new StringBuffer().append("\u4e34\u65f6").append(GameConstants.mainMenuLabels[86]).toString().equals(item)) {
				Messenger.prepare();
				Messenger.send(1608, new ShortValue((short) 2), new IntArg(146), new IntArg(0));
			} else if (GameConstants.mainMenuLabels[57].equals(item)) {
				Dispatcher.createTeam();
			} else if (GameConstants.mainMenuLabels[58].equals(item)) {
				// With no team, this toggles Player.finished, which lets handleInput drive
				// auto-fight. It sends 15 when turned on, starting the timer, and 16 when turned
				// off.
				if (Dispatcher.getTeamRole() == 0) {
					if (Player.finished = !Player.finished) {
						ScreenManager.getInstance().showNotice(GameConstants.messageTexts[130], 2000L);
						this.dispatcher.autoStartTime = System.currentTimeMillis();
						Messenger.prepare();
						Messenger.send(1023, new ShortValue((short) 15));
					} else {
						ScreenManager.getInstance().showNotice(GameConstants.messageTexts[131], 2000L);
						Messenger.prepare();
						Messenger.send(1023, new ShortValue((short) 16));
					}
				}
			} else if (!GameConstants.mainMenuLabels[59].equals(item) && !GameConstants.menuLabels[116].equals(item)) {
				if (GameConstants.mainMenuLabels[60].equals(item)) {
					Player.busy = !Player.busy;
					ScreenManager.getInstance().showAlert(GameConstants.messageTexts[327],
							Player.busy ? GameConstants.onOffLabels[0] : GameConstants.onOffLabels[1]);
				} else if (GameConstants.mainMenuLabels[69].equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(261000));
				} else if (item.equals("\u526f\u672c\u8fdb\u5ea6")) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(98000), new IntArg(1));
				} else if (item.equals("\u526f\u672c\u5185\u5bb9")) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(98000), new IntArg(0));
				} else if (GameConstants.mainMenuLabels[83].equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(190000), new IntArg(1));
				} else if (GameConstants.mainMenuLabels[84].equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(190000), new IntArg(2));
				} else if (GameConstants.mainMenuLabels[92].equals(item)) {
					if (GameState.player.getRank() == 0) {
						Messenger.prepare();
						Messenger.send(1608, new ShortValue((short) 2), new IntArg(179000));
					} else {
						closePopups = false;
						GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
								new String[] { "\u8fdb\u5165\u5e2e\u6d3e", GameConstants.guildLabels[20],
										"\u672c\u5e2e\u4fe1\u606f", GameConstants.guildLabels[26],
										GameConstants.mainMenuLabels[5], "\u5176\u4ed6\u5e2e\u6d3e" },
								67108864, this);
					}
				} else if (GameConstants.mainMenuLabels[119].equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(183000));
				} else if (GameConstants.mainMenuLabels[120].equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(184000));
				} else if (GameConstants.mainMenuLabels[121].equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(185000), new IntArg(1));
				} else if (GameConstants.mainMenuLabels[122].equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(185000), new IntArg(0));
				} else if (GameConstants.menuLabels[114].equals(item)) {
					if (GameState.player.getFrameType(5) < 20) {
						ScreenManager.getInstance().showNotice(
								"\u9601\u4e0b\u9700\u8fbe\u523020\u7ea7\u624d\u80fd\u8fdb\u5165\u6f14\u6b66\u573a\uff01",
								1000L);
					} else {
						Messenger.prepare();
						Messenger.send(1608, new ShortValue((short) 2), new IntArg(65000),
								new IntArg(GameState.player.getTypeId()));
					}
				} else if ("\u89c2\u6218".equals(item)) {
					this.dispatcher.openList(13);
				} else if ("\u6b66\u795e\u575b".equals(item)) {
					guildMode = 2;
					closePopups = false;
					GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
							new String[] { "\u89c4\u5219\u8bf4\u660e", "\u62a5\u540d\u60c5\u51b5",
									"\u67e5\u8be2\u79ef\u5206", "\u67e5\u8be2\u914d\u5bf9", "\u5386\u53f2\u6218\u7ee9" },
							67108864, this);
				} else if (item.equals("\u89c4\u5219\u8bf4\u660e")) {
					// These shared entries look at guildMode. Mode 1 sends 1608 requests, mode 2
					// sends 1610 sub-requests, and mode 0 sends nothing.
					if (guildMode == 1) {
						Messenger.prepare();
						Messenger.send(1608, new ShortValue((short) 2), new IntArg(152021));
					} else if (guildMode == 2) {
						Messenger.prepare();
						Messenger.send(1610, new ShortValue((short) 1));
						ScreenManager.getInstance().pushScreen(9, (byte) 3, new GameScreen(0, 0, 0, -1));
					}
				} else if (item.equals("\u62a5\u540d\u60c5\u51b5")) {
					Messenger.prepare();
					Messenger.send(1610, new ShortValue((short) 2));
				} else if (item.equals("\u67e5\u8be2\u79ef\u5206")) {
					Messenger.prepare();
					Messenger.send(1610, new ShortValue((short) 3));
				} else if (item.equals("\u67e5\u8be2\u914d\u5bf9")) {
					if (guildMode == 1) {
						Messenger.prepare();
						Messenger.send(1608, new ShortValue((short) 2), new IntArg(113000),
								new IntArg(GameState.player.getTypeId()));
					} else if (guildMode == 2) {
						Messenger.prepare();
						Messenger.send(1610, new ShortValue((short) 4));
					}
				} else if (item.equals("\u5386\u53f2\u6218\u7ee9")) {
					if (guildMode == 1) {
						Messenger.prepare();
						Messenger.send(1608, new ShortValue((short) 2), new IntArg(152020));
					} else if (guildMode == 2) {
						Messenger.prepare();
						Messenger.send(1610, new ShortValue((short) 5));
					}
				} else if (GameConstants.menuLabels[82].equals(item)) {
					ScreenManager.getInstance().showScreen(21);
				} else if (GameConstants.menuLabels[145].equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(235000));
				} else if (GameConstants.menuLabels[113].equals(item)) {
					closePopups = false;
					GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
							new String[] { "\u63d0\u53d6\u7269\u54c1", "\u5168\u90e8\u63d0\u53d6",
									"\u5168\u90e8\u5220\u9664" },
							67108864, this);
				} else if (GameConstants.menuLabels[156].equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(358000));
				} else if ("\u63d0\u53d6\u7269\u54c1".equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(237000));
				} else if ("\u5168\u90e8\u63d0\u53d6".equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(301097));
				} else if ("\u5168\u90e8\u5220\u9664".equals(item)) {
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(301098));
				} else if (GameConstants.menuLabels[120].equals(item)) {
					guildMode = 1;
					closePopups = false;
					GameManager.getInstance().showMenu(0, 0, 1, menuWidth, 1,
							new String[] { "\u89c4\u5219\u8bf4\u660e", "\u67e5\u8be2\u914d\u5bf9",
									"\u5386\u53f2\u6218\u7ee9" },
							67108864, this);
				} else if ("\u51b3\u6597\u6218\u7ee9".equals(item)) {
					MainCanvas.setNetworkWait(true, false);
					Messenger.prepare();
					Messenger.send(1608, new ShortValue((short) 2), new IntArg(245020));
				} else if (GameConstants.mainMenuLabels[24].equals(item)) {
					if (Dispatcher.lockState != 1) {
						if (this.getWidget(3009).isVisible()) {
							Messenger.prepare();
							Messenger.send(1056, new ByteArg((byte) 1), new IntArg(GameState.targetActor.getTypeId()),
									new ByteArg((byte) 0));
						} else {
							this.dispatcher.openList(9);
						}
					} else {
						ScreenManager.getInstance().showMessage("", GameConstants.messageTexts[654], 1,
								MainCanvas.screenHeight / 3 << 1, 3000L);
					}
				} else if (GameConstants.mainMenuLabels[25].equals(item)) {
					if (Dispatcher.lockState != 1) {
						if (this.getWidget(3009).isVisible()) {
							Messenger.prepare();
							Messenger.send(1056, new ByteArg((byte) 1), new IntArg(GameState.targetActor.getTypeId()),
									new ByteArg((byte) 1));
						} else {
							this.dispatcher.openList(10);
						}
					} else {
						ScreenManager.getInstance().showMessage("", GameConstants.messageTexts[654], 1,
								MainCanvas.screenHeight / 3 << 1, 3000L);
					}
				} else if ("\u5750\u9a91\u4ea4\u6613".equals(item)) {
					if (Dispatcher.lockState != 1) {
						if (this.getWidget(3009).isVisible()) {
							Messenger.prepare();
							Messenger.send(1056, new ByteArg((byte) 1), new IntArg(GameState.targetActor.getTypeId()),
									new ByteArg((byte) 2));
						} else {
							this.dispatcher.openList(11);
						}
					} else {
						ScreenManager.getInstance().showMessage("", GameConstants.messageTexts[654], 1,
								MainCanvas.screenHeight / 3 << 1, 3000L);
					}
				} else if ("\u4ea4\u6613\u5f00\u5173".equals(item)) {
					Messenger.prepare();
					Messenger.send(1056, new ByteArg((byte) 31));
				} else if ("\u8d60\u9001\u8bbe\u7f6e".equals(item)) {
					Messenger.prepare();
					Messenger.send(1006, new ByteArg((byte) 37));
				} else if ("\u5ba0\u7269\u79df\u501f".equals(item)) {
					if (getInstance().getWidget(3001) != null && getInstance().getWidget(3001).isVisible()) {
						this.dispatcher.openList(15);
					} else {
						MainCanvas.setNetworkWait(true, false);
						Messenger.prepare();
						Messenger.send(1056, new ByteArg((byte) 1), new IntArg(GameState.targetActor.getTypeId()),
								new ByteArg((byte) 3));
					}
				} else if ("\u5ba0\u7269\u5f52\u8fd8".equals(item)) {
					MainCanvas.setNetworkWait(true, false);
					Messenger.prepare();
					Messenger.send(1056, new ByteArg((byte) 1), new IntArg(GameState.targetActor.getTypeId()),
							new ByteArg((byte) 4));
				} else if (GameConstants.mainMenuLabels[41].equals(item)) {
					ScreenManager.getInstance().showScreen(81);
				} else if (GameConstants.menuLabels[122].equals(item)) {
					ScreenManager.getInstance().showScreen(80);
				} else if ("\u6682\u79bb".equals(item)) {
					Messenger.prepare();
					Messenger.send(1023, new ShortValue((short) 56));
				} else if ("\u5f52\u961f".equals(item)) {
					Messenger.prepare();
					Messenger.send(1023, new ShortValue((short) 55));
				} else if (GameConstants.messageTexts[99].equals(item)) {
					this.dispatcher.openList(1);
				} else if (GameConstants.messageTexts[326].equals(item)) {
					if (Dispatcher.canToggleFollow()) {
						GameConstants.followEnabled = !GameConstants.followEnabled;
						ScreenManager.getInstance().showAlert(GameConstants.messageTexts[326],
								GameConstants.followEnabled ? GameConstants.switchLabels[0] : GameConstants.switchLabels[1]);
					}
				} else if (GameConstants.mainMenuLabels[63].equals(item)) {
					if (Dispatcher.isTeamLeader()) {
						if (Dispatcher.isLeader()) {
							this.sendDialog("", GameConstants.messageTexts[156], (byte) 12, (byte) 13);
						} else {
							this.dispatcher.quitTeam();
						}
					} else {
						this.sendDialog("", GameConstants.messageTexts[156], (byte) 14, (byte) 15);
					}
				} else if ("\u4e3b\u83dc\u5355".equals(item)) {
					this.setWidgetVisible(3001, true);
					closeWindow = false;
				} else if ("\u53f3\u8f6f\u952e".equals(item)) {
					this.dispatcher.handleSoftKey(this, 12);
				} else if ("\u6218\u573a\u4fe1\u606f".equals(item)) {
					ChatPanel.getInstance().showBattleInfo((GameScreen) null, -1);
				} else if (!item.equals("")) {
					final String[] merged;
					if ((merged = this.mergeMenuItems(item, null, 4)) != null) {
						GameManager.getInstance().showMenu(MainCanvas.screenWidth / 2 - 20, MainCanvas.screenHeight / 2 - 20,
								1, 34, 1, merged, 67108864, this);
						return;
					}
					this.showLineMenu(item, false, true, true);
				}
			} else if (Dispatcher.getTeamRole() == 0) {
				Messenger.prepare();
				Messenger.send(1023, new ShortValue((short) 50), new IntArg(GameState.player.getTypeId()));
				ScreenManager.getInstance().showScreen(82);
			}
		} else {
			this.dispatcher.openList(-1);
		}
		// closeWindow has effect only together with closePopups, since closeMenus checks it inside
		// that branch.
		this.closeMenus(closePopups, closeWindow);
	}

	/**
	 * Closes the popup screens 28, 29 and 30, then optionally the main window. Screens that are
	 * not open are passed to closeScreen as well.
	 */
	private void closeMenus(final boolean closePopups, final boolean closeWindow) {
		if (closePopups) {
			for (int i = 0; i < 3; ++i) {
				ScreenManager.getInstance().closeScreen(i + 28);
			}
			if (closeWindow) {
				this.hideWindow();
			}
		}
	}

	/**
	 * Builds names for every line except the current one. It switches to the line whose name
	 * equals label, shows the list as a menu, or sends label as text, according to the flags.
	 */
	private void showLineMenu(final String label, final boolean showList, final boolean requestText, boolean textWanted) {
		Dispatcher.getInstance();
		// A line count of -1 means no line list has arrived, so nothing is built.
		if (Dispatcher.lineCount == -1) {
			return;
		}
		final String[] numerals = {"\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u4e03", "\u516b", "\u4e5d"};
		final String[] lineNames = new String[Dispatcher.lineCount - 1];
		int n = 0;
		for (int i = 0; i < Dispatcher.lineCount; ++i) {
			if (Dispatcher.currentLine != i) {
				lineNames[n] = numerals[i] + "\u7ebf";
				if (label.equals(lineNames[n]) && !showList && !label.equals("")) {
					Messenger.prepare();
					Messenger.send(1702, new ShortValue((short) 1), new ByteArg((byte) i));
					// The role is on that line from now on (the server sends the map again).
					Dispatcher.currentLine = (byte) i;
					textWanted = false;
					break;
				}
				++n;
			}
		}
		// With showList set and no label, the list of other lines is shown as a menu instead.
		if (showList && label.equals("")) {
			GameManager.getInstance().showMenu(MainCanvas.screenWidth / 2 - 20, MainCanvas.screenHeight / 2 - 20,
					1, 34, 0, lineNames, 67108864, this);
			textWanted = false;
		}
		// The text request goes out only when no line matched and no list was shown, so a plain
		// menu item reaches the server as request 1612.
		if (!label.equals("") && requestText && textWanted) {
			Messenger.prepare();
			Messenger.send(1612, new ShortValue((short) 2), new StringArg(label));
		}
	}

	final void hideWindow() {
		// Closes the main menu and the player panel (the right soft key closes either).
		this.setWidgetState(3001, 0);
		this.hideWidget(3009);
	}

	/**
	 * Opens the actor popup for MapActor.focused, or passes to handleSelection when nothing is
	 * focused. An open panel clears the focus first, so the key then works the panel.
	 */
	public final void openMenu(final int n) {
		if (this.getWidget(3001).isVisible() || this.getWidget(3009).isVisible()) {
			MapActor.focused = null;
		}
		if (MapActor.focused == null) {
			this.handleSelection(n);
			return;
		}
		// The focused actor becomes lastAction and hovered, so picking its name later acts on it
		// in handleMenuItem. Kind 64 also makes it the target.
		String[] names = { MapActor.focused.getName(), "\u4e3b\u83dc\u5355" };
		WorldCanvas.lastAction = MapActor.focused.getName();
		if ((MapActor.hovered = MapActor.focused).kind == 64) {
			GameState.targetActor = (MapUnit) MapActor.focused;
		}
		final Vector actors = new Vector();
		// Other list modes collect every block and entry within one tile. For an actor at (5,7),
		// that covers x 4 to 6 and y 6 to 8. The actor itself is included when it is in those
		// lists, and a main-menu entry is added last.
		if (listMode != 2 && listMode != 3 && listMode != 4) {
			final int entryCount = GameState.entries.size();
			final byte mapX = MapActor.focused.mapX;
			final byte mapY = MapActor.focused.mapY;
			for (int i = 0; i < GameState.blocks.size(); ++i) {
				final MapActor block;
				if ((block = (MapActor) GameState.blocks.elementAt(i)).mapX >= mapX - 1 && block.mapX <= mapX + 1
						&& block.mapY >= mapY - 1 && block.mapY <= mapY + 1) {
					actors.addElement(block);
				}
			}
			for (int j = 0; j < entryCount; ++j) {
				final MapActor unit;
				if ((unit = (MapUnit) GameState.entries.elementAt(j)).mapX >= mapX - 1 && unit.mapX <= mapX + 1
						&& unit.mapY >= mapY - 1 && unit.mapY <= mapY + 1) {
					actors.addElement(unit);
				}
			}
			names = new String[actors.size() + 1];
			for (int k = 0; k < actors.size(); ++k) {
				names[k] = ((MapActor) actors.elementAt(k)).getName();
			}
			names[actors.size()] = "\u4e3b\u83dc\u5355";
		} else {
			actors.addElement(MapActor.focused);
		}
		// The actors go along as the popup's options, so handleMenuItem can match a pick back to
		// its actor by index and name.
		GameManager.getInstance().showMenuWithOptions((MainCanvas.screenWidth >> 1) - 34, (MainCanvas.screenHeight >> 1) - 34,
				1, 34, 0, names, 67108864, this, actors);
	}

	/**
	 * Writes the player's tile as "(x,y)", for example "(12,34)", into cell 1 of the container.
	 */
	private static void setPositionLabel(final ContainerWidget container) {
		StringBuffer buffer;
		Utils.appendLong(buffer = Utils.appendString((StringBuffer) null, "("), GameState.player.mapX);
		Utils.appendString(buffer, ",");
		Utils.appendLong(buffer, GameState.player.mapY);
		Utils.appendString(buffer, ")");
		((Label) container.cells[1]).setText(buffer.toString());
	}

	/**
	 * Reads exactly nine entries, so mapKeys must hold at least nine once non-empty.
	 */
	public final void refreshSlots() {
		if (GameState.mapKeys.size() == 0) {
			return;
		}
		final ContainerWidget container = (ContainerWidget) getWidget(3005);
		boolean set = false;
		for (int i = 0; i < 9; ++i) {
			final DataValue[] keyRow = (DataValue[]) GameState.mapKeys.elementAt(i);
			Label label;
			if ((label = (Label) container.cells[i]) == null) {
				label = new Label("", 0, 0);
				container.setCell(label, i);
			}
			// Each key's label comes from columns 0 and 3 of its row. A non-zero column 0 on any
			// row means a key is assigned.
			label.setText(Dispatcher.formatTimeLabel(keyRow[0].getValue(), keyRow[3].getValue()));
			set |= keyRow[0].getValue() != 0;
		}
		// The digits run the quick panel's entries until 按键设置 puts something on a key (the help
		// page 110: their functions can be changed in 系统 → 设置); then they use the keys.
		setWidgetState(3015, set ? 0 : 1);
	}

	public final void sendDialog(final String prefix, final String text, final byte confirmOffset, final byte cancelOffset) {
		StringBuffer buffer;
		Utils.appendString(buffer = Utils.appendString((StringBuffer) null, prefix), text);
		final ScreenManager manager = ScreenManager.getInstance();
		final String message = buffer.toString();
		ScreenManager.getInstance();
		// Confirm and cancel codes are offsets confirmOffset and cancelOffset from the screen-3
		// base, and they come back through handleActionId.
		final int confirmCode = ScreenManager.toScreenKey(3) + confirmOffset;
		ScreenManager.getInstance();
		manager.showMenu(message, "", confirmCode, ScreenManager.toScreenKey(3) + cancelOffset, false, this, null);
	}

	/**
	 * Shows a dialog whose accept and cancel codes (offsets 7 and 8) come back through
	 * handleActionId, which sends the banner or refuses the invite. lines must hold at least three
	 * entries.
	 */
	public final void showPanel(final String[] lines) {
		final ScreenManager manager = ScreenManager.getInstance();
		ScreenManager.getInstance();
		final int acceptCode = ScreenManager.toScreenKey(3) + 7;
		ScreenManager.getInstance();
		manager.showMenu("", "", acceptCode, ScreenManager.toScreenKey(3) + 8, false, this, null);
		final GameScreen screen;
		// The dialog is laid out only when slot 0 of screen 1 is false.
		if (!((BoolValue) (screen = ScreenManager.getInstance().findScreen(1)).getSlot(0)).value) {
			screen.showItem(1007);
			screen.showItem(1008);
			final ContainerWidget container = (ContainerWidget) screen.getWidget(1007);
			// The screen is first placed 18 pixels above the container and laid out, then moved so
			// its centre matches the screen's. The container moves by the same amount. With a
			// 320-pixel screen and a 120-pixel dialog, the dialog lands at y = 160 - 60 = 100.
			screen.y = (short) (container.y - 18);
			screen.layoutWidget(1007);
			final int centerY;
			final int delta = (centerY = (MainCanvas.screenHeight >> 1) - (screen.height >> 1)) - screen.y;
			screen.y = (short) centerY;
			container.y += delta;
			screen.layoutWidget(1007);
			container.clearCells();
			for (int i = 0; i < 3; ++i) {
				container.setCell(new Label(lines[i], GameConstants.colorPalette[0], 0), i);
			}
			final Label label = new Label(GameConstants.messageTexts[302] + GameConstants.mainMenuLabels[87],
					GameConstants.colorPalette[3], 0);
			((ContainerWidget) screen.getWidget(1008)).setCell(label, 0);
		}
	}

	/**
	 * Adds text to the chat log, or with dropOldest set removes the oldest line. The log is then
	 * resized and placed 22 pixels above the bottom edge.
	 */
	public final void appendChat(final String text, final boolean dropOldest) {
		// Texts longer than 512 characters are ignored entirely.
		if (text.length() > 512) {
			return;
		}
		if (WorldCanvas.chatLog == null) {
			WorldCanvas.chatLog = new ItemList(MainCanvas.screenWidth, 50, 1000, 0, -1);
		}
		// A changed chatLimit is applied before adding, so trimming below works to the current
		// limit.
		if (WorldCanvas.chatLog.maxItems != chatLimit) {
			WorldCanvas.chatLog.maxItems = chatLimit;
			WorldCanvas.chatLog.refresh();
		}
		if (!dropOldest) {
			WorldCanvas.chatLog.addItem(text, false);
			final int limit = chatLimit;
			TextLine textLine = null;
			int totalItemHeight;
			// Whole lines are removed from the front until the countBreaks total fits within the
			// limit. The last line removed is then cut with dropLines by the room left and put
			// back at the front. With a limit of 2 and totals [2,1], the first line goes, leaving
			// 1, and it returns trimmed by 1.
			while (true) {
				totalItemHeight = 0;
				for (int i = 0; i < chatLog.items.size(); i++) {
					totalItemHeight += ((TextLine) chatLog.items.elementAt(i)).countBreaks();
				}
				if (totalItemHeight <= limit) {
					break;
				}
				textLine = (TextLine) chatLog.items.elementAt(0);
				chatLog.items.removeElementAt(0);
			}
			if (limit > totalItemHeight && textLine != null) {
				textLine.dropLines(limit - totalItemHeight);
				chatLog.items.insertElementAt(textLine, 0);
			}
			WorldCanvas.chatLog.recalcHeight();
			final BattleScreen chatScreen;
			// Added text is also passed to screen 24 when that screen is open.
			if ((chatScreen = (BattleScreen) ScreenManager.getInstance().findScreen(24)) != null) {
				chatScreen.addMessage(text);
			}
		} else {
			// Dropping on an empty log does nothing except re-place it.
			if (chatLog.items.size() > 0) {
				chatLog.items.removeElementAt(0);
				chatLog.recalcHeight();
			}
		}
		final int height = WorldCanvas.chatLog.totalHeight;
		WorldCanvas.chatLog.setSize(0, height);
		WorldCanvas.chatLog.setPosition(this.x, MainCanvas.screenHeight - height - 22);
	}

	/**
	 * Handles one server packet that opens screen 6. Byte 4 is the entry id, byte 5 the kind and
	 * string 6 the text. The kind chooses the dispatcher's result mode, 0, 3, 2 or 1.
	 */
	public final void onServerPacket(final Messenger packet) {
		// Packets are accepted again as soon as screen 6 is no longer on the stack.
		if (ScreenManager.getInstance().findScreen(6) == null) {
			this.packetEnabled = true;
		}
		if (!this.packetEnabled) {
			return;
		}
		final byte entryId = packet.getByte(4);
		final byte kind = packet.getByte(5);
		final String text = packet.getString(6);
		// Screen 6 is pushed for every accepted packet, before the kind is known.
		final GameScreen screen = ScreenManager.getInstance().pushScreen(6, (byte) 1, new GameScreen(0, 0, 0, -1));
		switch (kind) {
			case 1:
				this.dispatcher.showResult(0, entryId, text);
				return;
			case 2:
				this.dispatcher.showResult(3, entryId, text);
				return;
			case 3: {
				this.dispatcher.showResult(2, entryId, text);
				final short preset;
				// For kind 3, a positive short at offset 3 is written into the first state of text
				// field 6005.
				if ((preset = packet.getShort(3)) > 0) {
					final TextField field = (TextField) screen.getWidget(6005);
					field.state[0] = preset;
					return;
				}
				break;
			}
			// Kind 100 ends the network wait, hides the panels when screen 3 exists and closes
			// screen 50. It then blocks further packets and, unless screen 6 is already visible,
			// shows the popup and screen 6.
			case 100: {
				MainCanvas.setNetworkWait(false, false);
				if (ScreenManager.getInstance().findScreen(3) != null) {
					this.hideWindow();
				}
				this.packetEnabled = false;
				this.dispatcher.showResult(1, entryId, "");
				ScreenManager.getInstance().closeScreen(50);
				if (screen.isVisible()) {
					return;
				}
				this.dispatcher.showPopup(screen);
				ScreenManager.getInstance().showScreen(6);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Closes the loader and shows the leave-game notice through GameManager.
	 */
	public static void exitGame() {
		Loader.close();
		GameManager.getInstance();
		GameManager.showNotice("\u9000\u51fa\u6e38\u620f \uff01\uff01", false);
	}

	/**
	 * Hands the url to the platform after closing the loader, then exits the MIDlet even when the
	 * request throws.
	 */
	public static void openUrl(final String url) {
		Loader.close();
		try {
			MyMidlet.m_Midlet.platformRequest(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		MyMidlet.m_Midlet.exit(true);
	}

	/** Stops the background sound before the MIDlet hands over to the platform. */
	public static void saveState() {
		Loader.close();
	}

	/** Closes the game socket before the MIDlet exits. */
	public static void shutdown() {
		GameManager.getInstance().secondaryChannel.shutdown();
	}

	/**
	 * Built only through getInstance, with the same base arguments as the other screens made here.
	 */
	public WorldCanvas() {
		super(0, 0, 0, -1);
	}
}
