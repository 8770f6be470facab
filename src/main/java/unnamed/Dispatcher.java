package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The logic singleton behind the screens: log in, server and role choice, walking and the
 * mini map, team, shop, bag, storage, trade and the other pages. Screens keep it as
 * actionHandler / dispatcher; MainCanvas wires gameManager, chatPanel and hudPanel.
 *
 * Requests chosen here (ids and layouts the tree does not show; the server stand-in answers them):
 *   1055(byte 1, account, password, byte netMode) login   1055(byte 2, clientId) guest trial login
 *   1055(byte 0, account, password, mail, id) register      (1055(3, ..) changes the password)
 *   1702(byte 0, int server, byte line) enter a line         (1702(1, line) changes line in game)
 *   1082(name, byte look0..look3) new role                   (1081(role) enters, 1081(role, 1) deletes)
 *   1009(short 61, byte tab) bag page, 1009(40, int npc) storage, 1009(80, 0) forge list, 1009(3, int item) drop,
 *   1009(10 | 11, int item, int n) store / take
 *   1006(byte 2, short x5 added, short left) spend points    1006(byte tab) status page
 *   1023(short 1) new team, (2, int id) invite, (4, inviter) refuse, (5, int id) team info,
 *   (20 + option, int member) team page option               (1023(9) + 1023(11, id) leave, as in the tree)
 *   1019(byte 1, int kind) friend list   1046(byte cell) use shortcut cell (key cell + 1)   1523(byte 3, byte key,
 *   int item) puts the item's kind on a key (按键设置, after the tree's 1523(2)), 1523(byte 8, byte key, int code, String name)
 *   a command or skill on a battle key (its page 120004)   1056(byte 5, int item, int n)
 *   trade offer, 1056(byte 6, int target) trade agreed   2406(short 3, int row) bounty task   1608(short 2, int widget, int value) action of a
 *   page sent by the server, like the tree's own page requests; 1608(2, 243001, password) unlocks
 *   the security lock (lockState 1)
 * Replies come back through the packets Network reads (3020 servers, 3021 roles, 3022 game server)
 * and the server messages GameManager handles (2100/2101).
 */
public class Dispatcher
{
	/**
	 * Created on the first getInstance call and then shared by every screen.
	 */
	private static Dispatcher instance;

	public GameManager gameManager;
	public ChatPanel chatPanel;
	public HudPanel hudPanel;

	// ---- login state ----
	public static byte selectedServer = -1;
	public static byte lineCount = -1;
	public static byte currentLine = 0;
	public static byte loginType = -1;
	public static String[] pendingLogin;
	public static String[] credentials;
	public static boolean guest;
	public static int lockState;
	public static int status;
	public static boolean waitingReturn;
	public static int mode;
	public static Object dataStream;
	public static Object pendingConnection;
	private static boolean connecting;
	public String accountName = "";
	public String passwordText = "";
	public int roleId;
	public int serverId;
	public int stage;

	public static Dispatcher getInstance()
	{
		if (instance == null)
			instance = new Dispatcher();
		return instance;
	}

	// ---- notices and menus (screens 50 and 1) ----

	/** Fills the notice screen 50: style 1 one text (50001), style 2 title 50002 and text 50003. */
	public final void setMessage(String title, String message, int style, long duration, GameScreen screen)
	{
		if (screen == null)
			return;
		// Only the two low bits of styleFlags are replaced: flags 0b1101 with style 2 become
		// 0b1110.
		screen.styleFlags = screen.styleFlags & ~3 | style;
		if (style == 2)
		{
			setText(50002, title, screen);
			setText(50003, message, screen);
		}
		else
			setText(50001, message, screen);
		// Slot 0 is the start time and slot 1 the duration; handleTouchKey reads both to decide
		// when the notice may close.
		screen.setSlot(0, new LongValue(System.currentTimeMillis()));
		screen.setSlot(1, new LongValue(duration));
	}

	/** Moves the notice's box to panelY, and its texts (50001-50003) with it. */
	public static void setPanel(int panelY, GameScreen screen)
	{
		if (screen == null)
			return;
		// Texts 50001 to 50003 move by the same step as the box: from y 100 to panelY 60, each
		// moves 40 px up. All three must exist on the screen.
		for (int id = 50001; id <= 50003; id++)
			screen.getWidget(id).y += panelY - screen.y;
		screen.y = (short) panelY;
	}

	/** Key or touch on the notice: closes it on any key, or once its time is over. */
	public final void handleTouchKey(int keyCode)
	{
		GameScreen screen = ScreenManager.getInstance().findScreen(50);
		if (screen == null)
			return;
		// A missing slot, or one of another type, reads as 0. With duration 0 only a key closes
		// the notice.
		long shown = screen.getSlot(0) instanceof LongValue ? ((LongValue) screen.getSlot(0)).value : 0L;
		long duration = screen.getSlot(1) instanceof LongValue ? ((LongValue) screen.getSlot(1)).value : 0L;
		// keyCode 0 is the timed check. Shown at 1000 with duration 3000, the notice closes once
		// the clock passes 4000.
		if (keyCode != 0 || duration > 0L && System.currentTimeMillis() - shown > duration)
			ScreenManager.getInstance().finishScreen(50);
	}

	/**
	 * Fills the dialog screen 1: text 1002, optional input field 1003, option list 1006. The
	 * listener gets okCode on the left soft key or OK, cancelCode (when not -1) on the right one.
	 */
	public final void setMenu(String text, String title, int okCode, int cancelCode, boolean hasField, ActionListener listener, GameScreen screen, String[] options)
	{
		if (screen == null)
			return;
		screen.listener = listener;
		// Slot 2 holds the OK code and slot 3 the cancel code, which answerMenu reads; slots 0 and
		// 1 start cleared.
		screen.setSlot(0, new BoolValue(false));
		screen.setSlot(1, new LongValue(0L));
		screen.setSlot(2, new IntArg(okCode));
		screen.setSlot(3, new IntArg(cancelCode));
		// The right label stays empty when there is neither a cancel code nor an option list,
		// since that key would answer nothing.
		screen.setLabels(title == null ? "" : title, GameConstants.menuLabels[0], cancelCode == -1 && options == null ? "" : GameConstants.menuLabels[1]);
		// A question passed as the second text ("", "确定退出游戏吗？") is the dialog's text too.
		setText(1002, "".equals(text) ? title : text, screen);
		// The field 1003 and the list 1006 are optional in a dialog layout, so each is touched
		// only when present.
		if (screen.getWidget(1003) != null)
			show(screen, 1003, hasField);
		if (screen.getWidget(1006) != null)
		{
			if (options != null)
				((ListWidget) screen.getWidget(1006)).setItems(options);
			show(screen, 1006, options != null);
		}
		// The input field takes the focus before the list when both are shown.
		if (hasField)
			screen.setFocus(1003);
		else if (options != null)
			screen.setFocus(1006);
	}

	private static final int UPDATE_MENU = -109;

	private static void answerMenu(GameScreen screen, int slot)
	{
		// A missing slot reads as -1, the same as "no code", and then no listener is called.
		int code = screen.getSlot(slot) == null ? -1 : screen.getSlot(slot).asInt();
		ActionListener listener = screen.listener;
		// The update menu has no listener: row 0 opens the task menu and any other row the update
		// page.
		if (code == UPDATE_MENU)
		{
			if (((ListWidget) screen.getWidget(1006)).getSelectedIndex() == 0)
				HudPanel.openTaskMenu();
			else
				WorldCanvas.openUrl(GameState.updateUrl);
		}
		else if (listener == null && lockState == 1 && screen.getWidget(1003) != null && screen.getWidget(1003).isVisible())
		{
			// The second password of "解锁" (the prompt has no listener).
			Messenger.prepare();
			Messenger.send(1608, new ShortValue((short) 2), new IntArg(243001), new StringArg(getInputText(screen)));
		}
		else if (code != -1 && listener != null)
		{
			// The listener gets the visible list, else the field. With neither, it gets the screen
			// itself.
			Widget source = screen.getWidget(1006) != null && screen.getWidget(1006).isVisible() ? screen.getWidget(1006) : screen.getWidget(1003);
			listener.onCommand(code, source == null ? screen : source);
		}
		// Closes screen 1 only if it is still this dialog. A listener that opened a new dialog
		// keeps that one open.
		if (ScreenManager.getInstance().findScreen(1) == screen)
			ScreenManager.getInstance().finishScreen(1);
	}

	/** OK on the dialog: edits its text field when that has the focus, else answers. */
	public final void onPrimaryKey(GameScreen screen)
	{
		// With the text field focused, OK opens its editor (command 2) and does not answer the
		// dialog.
		if (screen.current instanceof TextField)
			screen.onCommand(2, (ActionListener) screen);
		else
			answerMenu(screen, 2);
	}

	/**
	 * The secondary key answers with the OK code (slot 2), like OK on the list.
	 */
	public final void onSecondaryKey(GameScreen screen)
	{
		answerMenu(screen, 2);
	}

	public final void onTertiaryKey(GameScreen screen)
	{
		// The tertiary key answers with the cancel code (slot 3).
		answerMenu(screen, 3);
	}

	/** Text of the input field of a dialog screen (1003). */
	public static String getInputText(GameScreen screen)
	{
		if (screen == null || screen.getWidget(1003) == null)
			return "";
		return ((TextField) screen.getWidget(1003)).getText().toString();
	}

	/** Second input of a two-field dialog (1004). */
	public static String getSecondInputText(GameScreen screen)
	{
		if (screen == null || screen.getWidget(1004) == null)
			return "";
		return ((TextField) screen.getWidget(1004)).getText().toString();
	}

	public static void setText(int id, String text, GameScreen screen)
	{
		// Only Label, TextField and ItemList take a text; other widgets and missing ids are left
		// alone, and a null text is written as "".
		Widget w = screen == null ? null : screen.getWidget(id);
		if (w instanceof Label)
			((Label) w).setText(text == null ? "" : text);
		else if (w instanceof TextField)
			((TextField) w).setText(text == null ? "" : text);
		else if (w instanceof ItemList)
		{
			((ItemList) w).clear();
			((ItemList) w).addParts(text == null ? "" : text);
		}
	}

	public static void setOptions(ListWidget list, String[] texts)
	{
		if (list != null && texts != null)
			list.setItems(texts);
	}

	/** Shows or hides a widget of a screen: visible (focusable, tested by the paint code) and queued for painting, or neither. */
	private static void show(GameScreen screen, int id, boolean on)
	{
		// To show, the widget is made visible before it is queued for painting. To hide, it leaves
		// the queue first and then turns invisible.
		if (on)
		{
			screen.getWidget(id).setVisible(true);
			screen.showItem(id);
		}
		else
		{
			screen.hideWidget(id);
			screen.getWidget(id).setVisible(false);
		}
	}

	// ---- log in, server, line and role (screens 2, 10, 109, 114) ----

	/** A login went out and the wait for its answer is on (any server message ends it). */
	public static boolean isConnecting()
	{
		// Both flags must be set: ending the network wait elsewhere also ends isConnecting, even
		// while connecting is still true.
		return connecting && MainCanvas.networkWaiting;
	}

	public final void setLoginState(boolean active, String text)
	{
		connecting = active;
		// The notice shows for 3 s, and only when a text is given.
		if (text != null)
			ScreenManager.getInstance().showNotice(text, 3000L);
	}

	public final void setWait(boolean active, String text)
	{
		setLoginState(active, text);
		MainCanvas.setNetworkWait(active, false);
	}

	/** Opens the account channel and sends the login of the given kind (1 account, 2 guest). */
	private void login(int kind, String first, String second)
	{
		// The saved access point, as screen 2 takes it: the channel's first run picks its address by it.
		Utils.loadNetSetting();
		setLoginState(true, null);
		MainCanvas.setNetworkWait(true, false);
		GameManager gm = GameManager.getInstance();
		// The channels are built once, and the primary one is started on every login.
		if (gm.primaryChannel == null)
			gm.initChannels();
		gm.primaryChannel.start();
		Messenger.prepare();
		// A guest sends its client id only. An account login also sends the access-point setting
		// as a byte.
		if (kind == 2)
			Messenger.send(1055, new ByteArg((byte) 2), new StringArg(first));
		else
			Messenger.send(1055, new ByteArg((byte) 1), new StringArg(first), new StringArg(second), new ByteArg((byte) Utils.loadNetSetting()));
	}

	/** Login button (2001) of screen 2: account 2015 and password 2016. */
	public final void confirmLogin(GameScreen screen)
	{
		String acc = ((TextField) screen.getWidget(2015)).getText().toString().trim();
		String pwd = ((TextField) screen.getWidget(2016)).getText().toString().trim();
		// Both texts are trimmed; an empty account or password only shows a notice and sends
		// nothing.
		if (acc.length() == 0 || pwd.length() == 0)
		{
			ScreenManager.getInstance().showNotice("\u8bf7\u8f93\u5165\u8d26\u53f7\u548c\u5bc6\u7801", 2000L);
			return;
		}
		// Tested after the check of the texts, so a second press during the wait is dropped
		// silently.
		if (isConnecting())
			return;
		guest = false;
		accountName = acc;
		passwordText = pwd;
		login(1, acc, pwd);
	}

	/** "游客试玩" of the start menu: a trial login under this phone's client id. */
	public final void startGuestLogin()
	{
		if (isConnecting())
			return;
		// A phone with no stored client id logs in as a guest with an empty id.
		String id = RecordStore.readString("strRMS_ClientCheckID", 1);
		if (id == null)
			id = "";
		guest = true;
		accountName = id;
		passwordText = "";
		login(2, id, null);
	}

	/** Fills the login form of screen 2 from a stored login record (null clears it). */
	public static void fillLogin(GameScreen screen, String[] login)
	{
		if (screen == null)
			return;
		// A record of fewer than 3 parts clears the form and leaves no server chosen (-1).
		if (login == null || login.length < 3)
		{
			setText(2015, "", screen);
			setText(2016, "", screen);
			setText(2022, "\u65e0", screen);
			selectedServer = -1;
			return;
		}
		setText(2015, login[1], screen);
		setText(2016, login[2], screen);
		try
		{
			// A record of 3 to 5 parts fails here on index 5 and falls to the catch with the
			// server at -1, after account and password are already filled in.
			selectedServer = (byte) Integer.parseInt(login[5].trim());
			// With 9 or more parts the name is part 7, with exactly 8 it is part 6, otherwise it
			// is empty.
			String name = login.length >= 9 ? login[7] : login.length == 8 ? login[6] : "";
			// A negative server shows the "none" text instead of a name and line.
			setText(2022, selectedServer < 0 ? "\u65e0" : name + "  " + lineName(selectedServer), screen);
		}
		catch (Exception e)
		{
			selectedServer = -1;
		}
	}

	private static String lineName(int line)
	{
		String names = "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341";
		return names.substring(line, line + 1) + "\u7ebf";
	}

	/** Server list entry of screen 10 (slot 9 rows: id, name, state, lines). */
	private DataValue[] selectedServerRow(GameScreen screen)
	{
		Vector rows = (Vector) screen.getSlotData(9);
		if (rows == null || rows.size() == 0)
			return null;
		// Each server takes two cells, so cell 5 is row 2.
		int index = ((ContainerWidget) screen.getWidget(10016)).position[0] / 2;
		// An index past the list is clamped to the last row.
		return (DataValue[]) rows.elementAt(Math.min(index, rows.size() - 1));
	}

	/** Enters the chosen server on currentLine and keeps the login record. */
	public final void enterServer(GameScreen screen)
	{
		DataValue[] row = selectedServerRow(screen);
		if (row == null)
			return;
		// row[3] is the server's line count. With one line or none, the line is forced to 0.
		if (row[3].getValue() <= 1)
			currentLine = 0;
		serverId = row[0].getValue();
		// Both selectedServer and loginType take the line number, not the server id.
		selectedServer = currentLine;
		loginType = currentLine;
		// Guest logins are never saved to the login record.
		if (!guest)
			Utils.saveLogin(accountName, passwordText, 0, Utils.loadNetSetting(), currentLine, 2, String.valueOf(serverId), row[1].toString(), " ");
		Messenger.prepare();
		Messenger.send(1702, new ByteArg((byte) 0), new IntArg(serverId), new ByteArg(currentLine));
		MainCanvas.setNetworkWait(true, false);
	}

	/** Shows one panel of screen 10 (0 server list, 1 new role, 2 role list) with its rows. */
	public final void onMenuOpen(byte panel, GameScreen screen)
	{
		// Slots 0..4 the look pickers, 5 the text band, 6 its start time, 7 the body set, 8 the role row.
		for (int i = 0; i < 9; i++)
		{
			// Only empty slots get defaults, so picks survive a switch between panels. Slot 5
			// starts at 3, slot 6 is a LongValue, the rest are 0.
			if (screen.getSlotData(i) == null)
				screen.setSlot(i, i == 6 ? new LongValue(0L) : new IntArg(i == 5 ? 3 : 0));
		}
		int[][] panels = {{10016}, {10006, 10032, 10007, 10022, 10023}, {10024, 10025}};
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < panels[i].length; j++)
			{
				if (screen.getWidget(panels[i][j]) != null)
					show(screen, panels[i][j], i == panel);
			}
		}
		// Panel 1 has no list. Servers come from slot 9, roles from chatPanel.roleList.
		ContainerWidget list = panel == 1 ? null : (ContainerWidget) screen.getWidget(panels[panel][0]);
		Vector rows = panel == 0 ? (Vector) screen.getSlotData(9) : chatPanel.roleList;
		if (list != null && rows != null && rows.size() > 0)
		{
			// Servers take two cells (name, then a free one), roles one each (a free role offers creation).
			list.resizeColumns(panel == 0 ? rows.size() << 1 : 3);
			// Roles are capped at the three cells that panel 2 has; every server row is listed.
			for (int i = 0; i < rows.size() && (panel == 0 || i < 3); i++)
			{
				DataValue[] row = (DataValue[]) rows.elementAt(i);
				// A role row of level 0 (row[2]) is a free slot and is labelled for creation;
				// otherwise it shows the name, row[5].
				list.addItem(panel == 0 ? row[1].toString() : row[2].getValue() == 0 ? "\u521b\u5efa\u4eba\u7269" : row[5].toString(), -1, panel == 0 ? i << 1 : i);
				if (panel == 0)
					list.addItem("", -1, (i << 1) + 1);
			}
			if (panel == 2)
				saveRoleSelection(screen);
		}
		// The first widget of the chosen panel takes the focus.
		if (screen.getWidget(panels[panel][0]) != null)
			screen.setFocus(panels[panel][0]);
	}

	public final void onOpen(byte panel, GameScreen screen)
	{
		onMenuOpen(panel, screen);
	}

	public final void setScreen(byte panel, GameScreen screen)
	{
		// Clears the login wait before the panel shows, since a panel coming from the server is
		// the answer to that wait.
		connecting = false;
		MainCanvas.setNetworkWait(false, false);
		onMenuOpen(panel, screen);
	}

	/** Keeps the role under the cursor of the role list 10024. */
	public final void saveRoleSelection(GameScreen screen)
	{
		Vector roles = chatPanel.roleList;
		if (roles == null || roles.size() == 0)
			return;
		// The cursor is taken modulo the three role cells.
		int row = ((ContainerWidget) screen.getWidget(10024)).position[0] % 3;
		// A cursor on a cell beyond the received roles keeps the previous role.
		if (row < roles.size())
		{
			DataValue[] role = (DataValue[]) roles.elementAt(row);
			roleId = role[0].getValue();
			GameManager.roleId = roleId;
			screen.setSlot(8, new IntArg(row));
			// Name and level of a taken row above the cell and in the details 10025.
			if (tooltip == null)
				tooltip = new Tip();
			// A free row shows no text; a taken one shows its name and level.
			tooltip.text = role[2].getValue() == 0 ? "" : role[5] + " " + role[2] + "\u7ea7";
			setText(10025, tooltip.text, screen);
		}
	}

	/** Creates a role from name 10006 and the four look pickers (slots 0..3). */
	public final void createRole(GameScreen screen)
	{
		String name = ((TextField) screen.getWidget(10006)).getText().toString().trim();
		if (name.length() == 0)
			return;
		Messenger.prepare();
		// Each look picker value is cut to a byte for 1082.
		Messenger.send(1082, new StringArg(name), new ByteArg((byte) screen.getSlot(0).getValue()), new ByteArg((byte) screen.getSlot(1).getValue()),
				new ByteArg((byte) screen.getSlot(2).getValue()), new ByteArg((byte) screen.getSlot(3).getValue()));
		MainCanvas.setNetworkWait(true, false);
	}

	/** Menu results of screen 10: a line ("N线"), "登入", "删除人物" or "创建人物". */
	public final void showRoleMenu(GameScreen screen)
	{
		String text = GameManager.takeMenuText(10);
		// A line item is two characters ending in the line character.
		if (text.endsWith("\u7ebf") && text.length() == 2)
		{
			// The first character's place in the nine-character string is the zero-based line.
			currentLine = (byte) "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d".indexOf(text.charAt(0));
			enterServer(screen);
			// The worker starts after 1702 has been queued.
			GameManager.getInstance().worker.start();
		}
		else if (text.equals("\u767b\u5165"))
		{
			saveRoleSelection(screen);
			Messenger.prepare();
			Messenger.send(1081, new IntArg(roleId));
			MainCanvas.setNetworkWait(true, false);
			// Entering the world may take up to 50 s before the wait gives up.
			MainCanvas.networkTimeout = 50000L;
		}
		else if (text.equals("\u5220\u9664\u4eba\u7269"))
			ScreenManager.getInstance().showMenu("\u786e\u5b9a\u5220\u9664\u8be5\u4eba\u7269\u5417\uff1f", "", ScreenManager.toScreenKey(10) + 3, -1, false, screen, null);
		else if (text.equals("\u521b\u5efa\u4eba\u7269"))
		{
			// A new role starts with no name; the race shown asks for its text (as the picker does).
			setText(10006, "", screen);
			// Shows panel 1 after the name is cleared, so the new role's form opens empty.
			onMenuOpen((byte) 1, screen);
			screen.setSlot(6, new LongValue(0L));
			Messenger.prepare();
			// The picker in slot 0 is zero-based, and the request sends it plus 1.
			Messenger.send(1602, new ByteArg((byte) 1), new IntArg(screen.getSlot(0).getValue() + 1));
		}
	}

	/** The register form 114: slot 0 = 0 registers ("快速注册" of the start menu), 1 sends the guest's new account and password (the world's 注册帐号). */
	public static void openRegister(int kind)
	{
		GameScreen screen = ScreenManager.getInstance().showScreen(114);
		if (screen != null)
			screen.setSlot(0, new IntArg(kind));
	}

	/** Register of screen 114: queues the register request for the login thread. */
	public final void onLogin(GameScreen screen)
	{
		// Account and password are the ones kept from the last login or guest start, not read from
		// this form; 114009 and 114006 are sent after them.
		pendingLogin = new String[] {accountName, passwordText};
		setLoginState(true, null);
		GameManager gm = GameManager.getInstance();
		// The register request needs the channels to exist; they are built here if missing.
		if (gm.primaryChannel == null)
			gm.initChannels();
		Messenger.prepare();
		Messenger.send(1055, new ByteArg((byte) 0), new StringArg(accountName), new StringArg(passwordText),
				new StringArg(((TextField) screen.getWidget(114009)).getText().toString()),
				new StringArg(((TextField) screen.getWidget(114006)).getText().toString()));
	}

	/** Drops the session state when the player leaves the world, or once three minutes after the traffic count was cleared (sessionResetStart); the lock state is the server's (3063). */
	public static void resetSession()
	{
		// lockState and status are left as they are; only walk, login and page state is dropped.
		MainCanvas.sessionResetStart = 0L;
		pathQueue = null;
		connecting = false;
		pendingLogin = null;
		sellSelection.removeAllElements();
		Dispatcher info = getInstance();
		info.pendingRecords = null;
		info.rewards = null;
		info.routeTarget = null;
		GameManager.paused = false;
	}

	/** "确定" (46001) on the map view 46: the player walks to the place under the view's cursor. */
	public final void walkToViewCursor()
	{
		ScreenManager.getInstance().finishScreen(46);
		// The view cursor becomes world pixels: x 110 minus the view's 10, times scale 14, gives
		// 1400, then a tile.
		Point tile = TileMap.worldToTile((viewCursor.x - VIEW.posX) * viewScale(), (viewCursor.y - VIEW.posY) * viewScale());
		moveTo(TileMap.getInstance().mapNumber, tile.x, tile.y, false);
	}

	public static boolean isGuest()
	{
		return guest;
	}

	/** "版本更新": asks for the automatic update or the update page. */
	public final void checkUpdate()
	{
		ScreenManager.getInstance().showMenu("", "", UPDATE_MENU, -1, false, null, new String[] {"\u81ea\u52a8\u66f4\u65b0", "\u624b\u52a8\u66f4\u65b0"});
	}

	// ---- walking, auto path, team (screen 3) ----

	/** Tiles still to walk to (Point), null when the player is not walking on a route. */
	public static Vector pathQueue;
	public Point routeTarget;
	public long autoStartTime;
	public int highlightedSlot = -1;
	public static boolean storeOpen;
	public static boolean watchAllowed = true;

	/** Walks the player to a tile of the current map (a tap on the map). */
	public final void moveTo(int map, int x, int y, boolean snap)
	{
		Player player = GameState.player;
		// A target on another map is ignored.
		if (player == null || map != TileMap.getInstance().mapNumber)
			return;
		routeTarget = new Point(x, y);
		pathQueue = new Vector();
		pathQueue.addElement(routeTarget);
		byte sentX = player.lastMapX, sentY = player.lastMapY;
		player.moveToTarget((byte) x, (byte) y, player.direction, snap);
		// moveToTarget takes the target for the last position, which for the player is the one last
		// sent (1005) and shown (WorldCanvas.setPositionLabel): it stays, so that each tile walked is.
		player.lastMapX = sentX;
		player.lastMapY = sentY;
		// The walk ends on the path's last tile (the target, or the nearest one the path reaches); without a path, where it is.
		routeTarget = player.path != null && player.path.size() > 0 ? (Point) player.path.lastElement() : new Point(player.mapX, player.mapY);
	}

	/**
	 * Per frame, during a walk of moveTo: the player steps on along its path, as
	 * GameManager.updateUnits moves the other units; the walk ends with its last step.
	 */
	public final void update()
	{
		// The deferred unit list of openList is shown here once and then dropped.
		if (listUnits != null)
		{
			GameManager.getInstance().showMenuWithOptions(0, 0, 1, 34, 1, listNames, 67108864, WorldCanvas.getInstance(), listUnits);
			listUnits = null;
		}
		Player player = GameState.player;
		if (pathQueue == null || player == null)
			return;
		// A move still under way is retried; otherwise the next path step starts.
		if (player.moving)
			player.retryMove(false);
		else
			player.followPath();
		// The walk goes on while the player moves or has path steps left.
		if (player.moving || player.path != null && player.path.size() > 0)
			return;
		// A step's moves can end short of its tile (followPath takes the next one all the same): the role steps on until it stands there.
		if (player.mapX != routeTarget.x || player.mapY != routeTarget.y)
		{
			player.moveTowards(routeTarget.x, routeTarget.y, false);
			return;
		}
		// Arrived, or no way on: the walk ends.
		pathQueue = null;
		routeTarget = null;
		// Player.ready is cleared with the end of every walk, arrived or stopped.
		Player.ready = false;
	}

	public final void cancelAction(boolean stop)
	{
		pathQueue = null;
		routeTarget = null;
		Player.ready = false;
		// Only with stop does the player also drop its own path; otherwise it finishes the steps
		// it already has.
		if (stop && GameState.player != null)
		{
			GameState.player.path = null;
			GameState.player.resetFrame();
		}
	}

	/** Right soft key on the map: the leave menu; WorldCanvas's command 3009 goes back to login on row 0, changes line on 1, goes home on 2, quits through page 248 on 3. */
	public static void showLeaveMenu()
	{
		ScreenManager.getInstance().showMenu("", "", ScreenManager.toScreenKey(3) + 9, -1, false, WorldCanvas.getInstance(),
				new String[] {"\u8fd4\u56de\u767b\u5f55", "\u5207\u6362\u7ebf\u8def", "\u56de\u57ce", "\u9000\u51fa\u6e38\u620f"});
	}

	/** A digit on the map: 12 is the right soft key, keys 1..9 use what the key set (3079) put on them: shortcut cell n - 1 (1046(n - 1)). */
	public final void handleSoftKey(WorldCanvas canvas, int n)
	{
		if (n == 12)
		{
			showLeaveMenu();
			return;
		}
		// Keys 1 to 9 only. A key whose entry kind ([0]) is 0 holds nothing and sends nothing.
		if (n < 1 || n > 9 || n <= GameState.mapKeys.size() && ((DataValue[]) GameState.mapKeys.elementAt(n - 1))[0].getValue() == 0)
			return;
		// The cell is zero-based: key 1 uses cell 0.
		highlightedSlot = n - 1;
		Messenger.prepare();
		Messenger.send(1046, new ByteArg((byte) (n - 1)));
	}

	/** Auto fight outside a team: every 3 s an idle player takes a short walk to meet monsters. */
	public final void updateAutoFight()
	{
		Player player = GameState.player;
		// No more than one walk every 3 s, never during a route, and only while the player is
		// idle.
		if (player == null || pathQueue != null || System.currentTimeMillis() - autoStartTime < 3000L || !player.isIdle(0))
			return;
		// The time is taken before the walk, so a failed move still waits 3 s.
		autoStartTime = System.currentTimeMillis();
		// The target is the player's tile moved by randomInt(7) - 3 on each axis.
		moveTo(TileMap.getInstance().mapNumber, player.mapX + Utils.randomInt(7) - 3, player.mapY + Utils.randomInt(7) - 3, false);
	}

	/** Leader with follow on: members left far behind are placed beside the leader. */
	public final void updateTeamFollow()
	{
		Player player = GameState.player;
		for (int i = 0; i < GameState.teamMembers.size(); i++)
		{
			MapUnit unit = GameState.findEntry(((DataValue[]) GameState.teamMembers.elementAt(i))[1].getValue());
			// A member more than 8 tiles away on either axis is moved onto the leader's tile; the
			// player is never moved.
			if (unit != null && unit != player && (Math.abs(unit.mapX - player.mapX) > 8 || Math.abs(unit.mapY - player.mapY) > 8))
				unit.moveTo(player.mapX, player.mapY);
		}
	}

	/** Team role: 0 none, 1 leader, 2 member following, 3 member away. */
	public static int getTeamRole()
	{
		if (GameState.teamMembers == null || GameState.teamMembers.size() == 0 || GameState.player == null)
			return 0;
		// The player leads when teamLeader[1] holds the player's id; a short or null entry means
		// not leader.
		if (GameState.teamLeader != null && GameState.teamLeader.length > 1 && GameState.teamLeader[1] != null
				&& GameState.teamLeader[1].getValue() == GameState.player.getTypeId())
			return 1;
		// A member counts as following (2) while Player.running is set, otherwise as away (3).
		return Player.running ? 2 : 3;
	}

	public static int getStatus()
	{
		return getTeamRole();
	}

	public static boolean isTeamLeader()
	{
		return getTeamRole() == 1;
	}

	public static boolean isLeader()
	{
		// Leader with at least one other member.
		return getTeamRole() == 1 && GameState.teamMembers.size() > 1;
	}

	public static boolean canToggleFollow()
	{
		return getTeamRole() == 1;
	}

	public static int getPendingCount()
	{
		return getTeamRole();
	}

	public static int getPendingCount(int role)
	{
		// The member count is given only when the team role matches; otherwise 0.
		return getTeamRole() == role ? GameState.teamMembers.size() : 0;
	}

	public static int getPlayerCount()
	{
		return getTeamRole();
	}

	public static void createTeam()
	{
		Messenger.prepare();
		Messenger.send(1023, new ShortValue((short) 1));
	}

	public final void inviteToTeam(IntArg target)
	{
		Messenger.prepare();
		Messenger.send(1023, new ShortValue((short) 2), target);
	}

	/** No to a team invitation: the cancel code 3008 of the invite prompt (its OK, 3007, sends 1023(3, inviter)). */
	public static void refuseInvite()
	{
		// Without a pending inviter in banner nothing is sent.
		if (GameState.banner == null)
			return;
		Messenger.prepare();
		Messenger.send(1023, new ShortValue((short) 4), GameState.banner);
		// Cleared once refused, so a second refuse sends nothing.
		GameState.banner = null;
	}

	public final void quitTeam()
	{
		leaveTeam(GameState.player.getTypeId());
	}

	public static void leaveTeam(int id)
	{
		Messenger.prepare();
		// Two requests, 9 then 11 with the id, each after its own prepare.
		Messenger.send(1023, new ShortValue((short) 9));
		Messenger.prepare();
		Messenger.send(1023, new ShortValue((short) 11), new IntArg(id));
		ScreenManager.getInstance().closeScreen(80);
	}

	/** A member's confirmed 离开队伍 (WorldCanvas code 14): the member leaves as the leader does. */
	public static void confirmLeaveTeam(int id)
	{
		leaveTeam(id);
	}

	public static boolean isBlocked(int id)
	{
		// No player, the player itself, or a team mate.
		return GameState.player == null || id == GameState.player.getTypeId() || inTeam(id);
	}

	/** Position and width of a popup menu beside the focused widget. */
	public static int[] computeMenuPos(Widget current, int screenId)
	{
		int width = 34;
		// With no focus the menu is centred: on 240 x 320 it starts at (86, 126).
		if (current == null)
			return new int[] {(MainCanvas.screenWidth >> 1) - width, (MainCanvas.screenHeight >> 1) - width, width};
		int x = current.x + current.width;
		// If there is no room right of the widget for twice the width, the menu goes left, never
		// past 0: x 200, width 20 gives 132 on a 240 screen.
		if (x + (width << 1) > MainCanvas.screenWidth)
			x = Math.max(0, current.x - (width << 1));
		return new int[] {x, current.y, width};
	}

	// ---- mini map (screen 3) and map view (screen 46) ----

	public Vector routePoints;
	public Vector routeFill;
	public Vector routeLine;
	public DataValue valueA = new IntArg(0);
	public DataValue valueB = new IntArg(0);

	/** Scale of the corner mini map, 0 when switched off (setting 3). */
	public final int getRouteScale()
	{
		// The low two bits of mapSetting pick the scale; 3 means 0, the map is off.
		int[] scales = {16, 12, 8, 0};
		return scales[WorldCanvas.mapSetting & 3];
	}

	/** Mini map of w x h in the top right corner: [0] the view box corner, then the units. */
	public final Vector buildRoute(int w, int h, int viewW, int viewH)
	{
		Vector route = new Vector();
		// The box is drawn w wide with a 4 px margin from the right edge.
		int x0 = MainCanvas.screenWidth - w - 4;
		route.addElement(new Point(x0, 4));
		// Element 0 is the box corner; mergeRoute keeps it and replaces the rest.
		mergeRoute(route, buildRouteOverlay(w, h, viewW, viewH));
		return route;
	}

	/** The unit marks of the mini map: player 0, team 2, others 3. */
	public final Vector buildRouteOverlay(int w, int h, int viewW, int viewH)
	{
		return marks(getRouteScale(), MainCanvas.screenWidth - w - 4, 4, w, h);
	}

	/** Marks of the player and the units around at 1/scale, placed from (x0, y0) in w x h. */
	private static Vector marks(int scale, int x0, int y0, int w, int h)
	{
		Vector marks = new Vector();
		// Scale 0 (map off) or no player gives an empty list, never a division by zero.
		if (scale == 0 || GameState.player == null)
			return marks;
		// Index -1 is the player, then every entry around.
		for (int i = -1; i < GameState.entries.size(); i++)
		{
			MapActor unit = i < 0 ? GameState.player : (MapActor) GameState.entries.elementAt(i);
			// 0 the player, 2 a found team mate, 3 anyone else.
			byte kind = (byte) (i < 0 ? 0 : GameState.findEntry(unit.getTypeId()) != null && inTeam(unit.getTypeId()) ? 2 : 3);
			// Each mark is kind, name, x, y. Positions are pixel / scale capped at the box: pixelX
			// 800 at scale 16 gives 50, or w if w is smaller.
			marks.addElement(new DataValue[] {new ByteArg(kind), new StringArg(unit.getName() == null ? "" : unit.getName()),
					new IntArg(x0 + Math.min(w, unit.pixelX / scale)), new IntArg(y0 + Math.min(h, unit.pixelY / scale))});
		}
		return marks;
	}

	private static boolean inTeam(int id)
	{
		for (int i = 0; i < GameState.teamMembers.size(); i++)
		{
			if (((DataValue[]) GameState.teamMembers.elementAt(i))[1].getValue() == id)
				return true;
		}
		return false;
	}

	/** Replaces the unit marks of a route, keeping its first element. */
	public static void mergeRoute(Vector route, Vector marks)
	{
		if (route == null || marks == null)
			return;
		// Drops every element but the first.
		while (route.size() > 1)
			route.removeElementAt(1);
		for (int i = 0; i < marks.size(); i++)
			route.addElement(marks.elementAt(i));
	}

	/** View box of the map view 46: the four corners of the visible part, scaled. */
	public final Vector buildRoute()
	{
		Vector box = new Vector();
		int scale = viewScale();
		int x = TileMap.getInstance().scrollX / scale;
		int y = TileMap.getInstance().scrollY / scale;
		int w = MainCanvas.screenWidth / scale;
		int h = MainCanvas.screenHeight / scale;
		// Corner order: top left, bottom right, bottom left, top right.
		box.addElement(new Point(x, y));
		box.addElement(new Point(x + w, y + h));
		box.addElement(new Point(x, y + h));
		box.addElement(new Point(x + w, y));
		// Marks fit a box 20 px narrower and 60 px lower than the screen, placed from VIEW.
		routeLine = marks(scale, VIEW.posX, VIEW.posY, MainCanvas.screenWidth - 20, MainCanvas.screenHeight - 60);
		// The first point is where Utils.drawRoute draws the view's cursor (image 5660000).
		routeLine.insertElementAt(viewCursor, 0);
		return box;
	}

	/** World pixels per pixel of the map view. */
	private static int viewScale()
	{
		// Both divisors are at least 1: worldWidth 3200 on a 240 screen gives 3200 / 220 = 14.
		return Math.max(1, TileMap.getInstance().worldWidth / Math.max(1, MainCanvas.screenWidth - 20));
	}

	/** A corner of the map view. */
	public static final class Anchor
	{
		public int posX;
		public int posY;

		Anchor(int x, int y)
		{
			posX = x;
			posY = y;
		}
	}

	private static final Anchor VIEW = new Anchor(10, 30);
	private static final Anchor ORIGIN = new Anchor(0, 0);

	/** Where the map drawing starts inside the view box. */
	public final Anchor getRouteStart()
	{
		return VIEW;
	}

	/** The map point drawn at the start corner. */
	public final Anchor getRouteEnd()
	{
		return ORIGIN;
	}

	/** Map view 46 opened: a fresh view box. */
	public final void selectPage(int page)
	{
		// routePoints stays null until onItemPick builds the box.
		routePoints = null;
		routeFill = new Vector();
	}

	public final void onItemPick(GameScreen screen, int index)
	{
		// Rebuilds the box from the current scroll, and routeLine with it.
		routePoints = buildRoute();
	}

	public final void paint(Graphics g)
	{
		Utils.drawRoute(g, routeLine, 46);
	}

	public static void drawField(Graphics g, GameScreen screen, int id, int style, DataValue value)
	{
		Widget w = screen.getWidget(id);
		if (w != null && value != null)
		{
			// style indexes GameConstants.colorPalette.
			g.setColor(GameConstants.colorPalette[style]);
			g.drawString(value.toString(), w.x + 2, w.y + 2, 0);
		}
	}

	public final void paintEffects(Graphics g)
	{
		if (Player.finished)
		{
			g.setColor(0xffff00);
			g.drawString("\u81ea\u52a8\u6218\u6597", 2, MainCanvas.screenHeight - 40, 0);
		}
	}

	public final void paintTop(Graphics g)
	{
		if (lockState == 1)
		{
			g.setColor(0xff0000);
			g.drawString("\u9501", MainCanvas.screenWidth - 12, 2, 0);
		}
	}

	// ---- bag (5, its grid 5008 lists bagItems), storage (4, grid 4003 lists storageItems), shop (7), forge (19), equipment (20) ----

	public Vector storageItems = new Vector();
	public Vector bagItems = new Vector();
	public Vector shopItems = new Vector();
	public Vector forgeItems = new Vector();
	public Vector equipItems = new Vector();
	public Vector buyItems = new Vector();
	public Vector sellItems = new Vector();
	public Vector currentItems = buyItems;
	public Vector panelItems = new Vector();
	public static Vector sellSelection = new Vector();
	/** The marked cells of an item grid blink while items are chosen for a batch sale. */
	public static Vector items = sellSelection;
	public int selectedRow = -1;
	public int markedItem;
	public int page;
	public Item[] itemSlots;
	public static int shopMode;
	public static int currencyMode;
	public static boolean reservePurchase;
	public static boolean silverFallback;
	public static boolean chatSetting = true;

	private static int selectedIndex(GameScreen screen, int listId)
	{
		Widget w = screen.getWidget(listId);
		return w instanceof ContainerWidget ? ((ContainerWidget) w).getCursor() : w instanceof ListWidget ? ((ListWidget) w).getSelectedIndex()
				: w instanceof ItemList ? ((ItemList) w).scrollPos : -1;
	}

	private static Item itemAt(Vector items, int index)
	{
		return items == null || index < 0 || index >= items.size() ? null : (Item) items.elementAt(index);
	}

	/** Next page of an item grid; rows x cols items a page, wrapping to the first page. */
	public final void turnPage(GameScreen screen, Vector items, int listId, int labelId, byte rows, byte cols)
	{
		// At least one item per page even for a 0 x 0 grid.
		int perPage = Math.max(1, rows * cols);
		// With 8 per page and 20 items, pages go 0, 1, 2 and back to 0, since 3 * 8 reaches 20.
		page = (page + 1) * perPage >= items.size() ? 0 : page + 1;
		selectedRow = -1;
		chatPanel.fillItemGrid(screen, items, listId, labelId, false, true);
	}

	/** Rebuilds an item grid with no row selected and hides its detail widget. */
	public final void resetList(GameScreen screen, int listId, int labelId, int detailId, boolean showInfo)
	{
		// Tells the grid whether a row is chosen.
		chatPanel.refreshBagRows(screen, listId, labelId, selectedRow != -1);
		if (detailId != -1 && screen.getWidget(detailId) != null)
			screen.hideWidget(detailId);
	}

	public final void markItem(int id)
	{
		markedItem = id;
	}

	/** A short description of an item as a notice. */
	public final void showItemInfo(Item item)
	{
		if (item != null)
			ScreenManager.getInstance().showMessage(item.label, item.label + " X" + item.count, 2, (MainCanvas.screenHeight >> 1) - 40, 3000L);
	}

	public static byte getSelectedTab(GameScreen screen)
	{
		// Tabs 5001 to 5003 are 0 to 2; without a focused tab, tab 0 is asked for.
		for (int i = 0; i < 3; i++)
		{
			if (screen.current != null && screen.getWidget(5001 + i) == screen.current)
				return (byte) i;
		}
		return 0;
	}

	/** Bag page (5) opened: first page, nothing chosen; onReady asks for its items. */
	public final void onBagOpen(Widget screen)
	{
		page = 0;
		selectedRow = -1;
	}

	public final void onReady(GameScreen screen)
	{
		Messenger.prepare();
		Messenger.send(1009, new ShortValue((short) 61), new ByteArg(getSelectedTab(screen)));
	}

	public final void onShow(GameScreen screen)
	{
		chatPanel.fillItemGrid(screen, bagItems, 5008, 5012, false, true);
	}

	/** Menu of the bag (5): use, drop, detail. */
	public final void handleBagMenu(int code, GameScreen screen)
	{
		Item item = chatPanel.getSelectedItem(screen, bagItems, 5008, 5012, true, false);
		if (item == null)
			return;
		// Any other code opens the menu; with this one the pick is read back from menu 10.
		if (code != 1789450000)
		{
			GameManager.getInstance().showMenu(-1, -1, 1, 34, 0, new String[] {"\u4f7f\u7528", "\u4e22\u5f03", "\u8be6\u7ec6"}, 67108864, screen);
			return;
		}
		String text = GameManager.takeMenuText(10);
		if (text.equals("\u4f7f\u7528"))
			GameManager.sendItemUse(item, 1);
		else if (text.equals("\u4e22\u5f03"))
		{
			Messenger.prepare();
			// item.mapX is what every item request of this class sends for the item.
			Messenger.send(1009, new ShortValue((short) 3), new IntArg(item.mapX));
		}
		else
			screen.onCommand(ScreenManager.toScreenKey(5) + 2, screen.current);
	}

	/** Storage (4) opened: ask for the stored items. */
	public final void onOpen(GameScreen screen)
	{
		page = 0;
		Messenger.prepare();
		Messenger.send(1009, new ShortValue((short) 40), new IntArg(WorldCanvas.npcId));
	}

	/** Storage menu: 存入 picks a bag item on the item page (93) first, 取出 takes the stored item under the cursor; then the amount. */
	public final void showStorageMenu(GameScreen screen)
	{
		String text = GameManager.takeMenuText(10);
		if (text.equals("\u5b58\u5165"))
		{
			// bagOp stays set through the item page, so the amount step knows whether it stores or
			// takes.
			bagOp = 10;
			chatPanel.openBagPage(1, screen, 0, null, 0);
			return;
		}
		// A text other than the take option keeps the previous operation.
		bagOp = text.equals("\u53d6\u51fa") ? 11 : bagOp;
		ScreenManager.getInstance().showOptionMenu(bagOp == 11 ? "\u53d6\u51fa" : "\u5b58\u5165", "", ScreenManager.toScreenKey(4) + 3, -1, true, screen, null, 2, 4);
	}

	private int bagOp = 10;

	/** Store (10) or take (11) the amount typed in for the selected storage item. */
	public final void applyAmount(GameScreen screen, Item item, int amount)
	{
		// Without a given item: the item picked in the bag when storing, the storage row under the
		// cursor when taking.
		if (item == null)
			item = bagOp == 10 ? chatPanel.getCurrentItem() : itemAt(storageItems, selectedIndex(screen, 4003));
		if (item == null || amount <= 0)
			return;
		Messenger.prepare();
		// The amount is capped at the item's count: 50 for a stack of 12 sends 12.
		Messenger.send(1009, new ShortValue((short) bagOp), new IntArg(item.mapX), new IntArg(Math.min(amount, item.count)));
	}

	/** Left soft key of the storage: 存入 / 取出, on the item grid where showMenu places them (a tapped or focused button opens none). */
	public final void confirmStorage(GameScreen screen)
	{
		// Opens the menu only with the grid focused.
		if (screen.current instanceof ContainerWidget)
			GameManager.getInstance().showMenu(-1, -1, 1, 34, 0, new String[] {"\u5b58\u5165", "\u53d6\u51fa"}, 67108864, screen);
	}

	public final void onSubmit(GameScreen screen)
	{
		// The key has already fired the focused widget's own command (Widget.onInput).
	}

	public final void onRefresh(GameScreen screen)
	{
		if (screen.getWidget(4003) != null)
			selectedRow = selectedIndex(screen, 4003);
		chatPanel.fillItemGrid(screen, storageItems, 4003, 4015, true, true);
	}

	public final void scroll(GameScreen screen, int step)
	{
		// The page never goes below 0; no upper bound is checked here.
		page = Math.max(0, page + step);
		chatPanel.refreshBagRows(screen, 4003, 0, false);
	}

	public static boolean isFiltered()
	{
		GameScreen shop = ScreenManager.getInstance().findScreen(7);
		// The shop counts as filtered when its slot 2 holds 3.
		return shop != null && shop.getSlot(2) != null && shop.getSlot(2).getValue() == 3;
	}

	/** The 仙晶 shop (7) opens from the world menu: its buy list comes from the server, the sell list is the bag. */
	public final void attachScreen(GameScreen screen)
	{
		page = 0;
		selectedRow = -1;
		buyItems.removeAllElements();
		// sellItems is GameState.records itself, so removing a sold item also removes it from the
		// records.
		sellItems = GameState.records;
		currentItems = buyItems;
		// currentItems and shopItems both point at buyItems until a tab changes them.
		shopItems = buyItems;
		shopMode = 0;
		reservePurchase = false;
		silverFallback = false;
	}

	/** An NPC shop (7) opens: silver, or reserve money when "储备金商店" was chosen (storeOpen). */
	public final void applyScreen(GameScreen screen)
	{
		attachScreen(screen);
		shopMode = 0;
		currencyMode = 0;
		// The reserve-shop choice applies to this one opening only.
		reservePurchase = storeOpen;
		storeOpen = false;
	}

	public final Item getShopSelection(GameScreen screen)
	{
		return chatPanel.getSelectedItem(screen, currentItems, 7004, 0, true, isFiltered());
	}

	public final void refreshShop(GameScreen screen)
	{
		shopItems = currentItems;
		selectedRow = -1;
		chatPanel.fillItemGrid(screen, currentItems, 7004, 7029, false, true);
		showShopMoney(screen);
	}

	/** The shop's header: the role's silver (7001), crystal (7002), reserve money (7003), and the price of the item under the cursor (7031). */
	public final void showShopMoney(GameScreen screen)
	{
		setText(7001, "\u94f6\u4e24\uff1a" + GameState.player.getItemValue(15), screen);
		setText(7002, "\u4ed9\u6676\uff1a" + GameState.player.getFrameValue(17), screen);
		setText(7003, "\u50a8\u5907\u91d1\uff1a" + GameState.player.getItemValue(40), screen);
		Item item = chatPanel.getSelectedItem(screen, currentItems, 7004, 7029, true, true);
		// Sell mode shows getSellPrice in the first currency. Buy mode shows crystalPrice in
		// currency 1 when it is nonzero, else price.
		setText(7031, item == null ? "" : "\u4ef7\u683c\uff1a" + (shopMode == 1 ? getSellPrice(item) : currencyMode == 1 && item.crystalPrice != 0
				? item.crystalPrice : item.price) + getCurrencyName(shopMode == 1 ? 0 : currencyMode), screen);
	}

	/** After a buy or sell: the sold item leaves the sell list and the grid is redrawn. */
	public final void updateShop(Item item, GameScreen screen)
	{
		// Only sell mode drops the item from the list.
		if (item != null && shopMode == 1)
			sellItems.removeElement(item);
		refreshShop(screen);
	}

	/**
	 * What selling the item brings, reckoned as the shop's own sale (command 7 + 2) does: reserve
	 * money for a reserve item (kind 3 with a type below 32768 or above 1999999999, or stacked),
	 * else silver; both raised by 13/10 while attribute 21 is 1.
	 */
	public static int getSellPrice(Item item)
	{
		// Bit 0x80 marks a stacked item.
		boolean stacked = (item.attributes & 0x80) != 0;
		// Player item 21 must be a ByteArg; 1 raises every sale price by 13/10.
		boolean raised = ((ByteArg) GameState.player.items.elementAt(21)).value == 1;
		// Reserve items are kind 3 with mapY outside 32768 to 1999999999, or stacked.
		if (item.kind == 3 && (item.mapY < 32768 || item.mapY > 1999999999 || stacked))
		{
			// Reserve: price 1000 gives 100, raised (100 * 13 + 5) / 10 = 130.
			int reserve = raised ? (item.price / 10 * 13 + 5) / 10 : item.price / 10;
			// Stacked reserve items pay per piece times count.
			return stacked ? reserve * item.count : reserve;
		}
		// Silver: price 100, count 6, bundle 3 gives 600 / 2 / 3 = 100, raised 130. A stacked item
		// is not divided by its bundle.
		int price = item.price * item.count / 2 / (stacked ? 1 : item.bundleSize);
		if (raised)
			price = price * 13 / 10;
		// A sale never pays less than 1.
		return price <= 0 ? 1 : price;
	}

	public static String getCurrencyName(int mode)
	{
		String[] names = {"\u94f6\u4e24", "\u4ed9\u6676", "\u50a8\u5907\u91d1", "\u8363\u8a89", "\u4ed9\u6676", "\u79ef\u5206", "\u529f\u52cb"};
		// An unknown mode falls back to the first currency.
		return mode >= 0 && mode < names.length ? names[mode] : names[0];
	}

	/** OK on the shop list: the actions of the selected item, on the item grid where showMenu places them (OK on a button or tab opens none). */
	public final void onSelect(GameScreen screen)
	{
		// Only with the grid focused and an item under the cursor.
		if (!(screen.current instanceof ContainerWidget) || getShopSelection(screen) == null)
			return;
		String[] options = shopMode == 1 ? new String[] {"\u51fa\u552e", "\u9009\u4e2d", "\u8be6\u7ec6"} : new String[] {"\u8d2d\u4e70", "\u8be6\u7ec6"};
		GameManager.getInstance().showMenu(-1, -1, 1, 34, 0, options, 67108864, screen);
	}

	public final void onToggle(GameScreen screen, boolean picked)
	{
		// Focus on 7021 sets mode 1; nothing here sets it back.
		mode = screen.getCurrentId() == 7021 ? 1 : mode;
		if (!picked)
			selectedRow = selectedIndex(screen, 7004);
		// As on the bag (5), a key puts away the item's detail.
		HudPanel.getInstance().setTipLevel(0);
		showShopMoney(screen);
	}

	/** Shop item menu: buy asks the amount, sell sells the stack, pick marks it for a batch sale. */
	public final void showShopMenu(GameScreen screen)
	{
		String text = GameManager.takeMenuText(10);
		Item item = getShopSelection(screen);
		if (item == null)
			return;
		if (text.equals("\u8be6\u7ec6"))
			screen.onCommand(ScreenManager.toScreenKey(7) + 103, screen.current);
		else if (text.equals("\u9009\u4e2d"))
		{
			// A second pick of the same item unmarks it.
			if (sellSelection.contains(item))
				sellSelection.removeElement(item);
			else
				sellSelection.addElement(item);
		}
		else if (text.equals("\u51fa\u552e"))
			screen.onCommand(ScreenManager.toScreenKey(7) + 2, screen.current);
		else
			ScreenManager.getInstance().showOptionMenu(text, "", ScreenManager.toScreenKey(7) + 1, -1, true, screen, null, 2, 3);
	}

	/** Sells one item of a batch sale (screen 320). */
	public final void sellItem(Item item, GameScreen shop)
	{
		if (item == null)
			return;
		// A stacked item goes as a whole, another one by one (as the shop's own sale).
		Network.request((byte) 2, WorldCanvas.npcId, item.mapX, (short) ((item.attributes & 0x80) != 0 ? item.count : 1), (byte) 0);
		// Reserve items (kind 3) pay reserve money in currency mode 0, the rest silver.
		((IntArg) GameState.player.items.elementAt(item.kind == 3 && currencyMode == 0 ? 40 : 15)).value += getSellPrice(item);
		// The money is added locally at once; the list and the grid follow.
		sellItems.removeElement(item);
		if (shop != null)
			refreshShop(shop);
	}

	/** Forge page (19): its materials. */
	public final void onEnter(GameScreen screen)
	{
		page = 0;
		Messenger.prepare();
		Messenger.send(1009, new ShortValue((short) 80), new ByteArg((byte) 0));
	}

	public final void showForgeMenu(GameScreen screen)
	{
		showItemInfo(itemAt(forgeItems, selectedIndex(screen, 19002)));
	}

	public final void confirmForge(GameScreen screen)
	{
		if (itemAt(forgeItems, selectedIndex(screen, 19002)) == null)
		{
			ScreenManager.getInstance().showNotice("\u8bf7\u9009\u62e9\u7269\u54c1", 1000L);
			return;
		}
		// The forge request (19 + 2) sends the chosen material (slot 0) and its count (slot 1).
		screen.setSlot(0, new IntArg(itemAt(forgeItems, selectedIndex(screen, 19002)).mapX));
		// The count is always 1.
		screen.setSlot(1, new ByteArg((byte) 1));
		ScreenManager.getInstance().showMenu("\u786e\u8ba4\u953b\u9020\u5417\uff1f", "", ScreenManager.toScreenKey(19) + 2, -1, false, screen, null);
	}

	public final void onTick(GameScreen screen)
	{
		selectedRow = selectedIndex(screen, 19002);
	}

	public final void onPageDone(GameScreen screen)
	{
		// The key has already fired the focused widget's own command (Widget.onInput).
	}

	/** Equipment / give page (20). */
	public final Item getEquipSelection(GameScreen screen)
	{
		return itemAt(equipItems, selectedIndex(screen, 20013));
	}

	public final void showEquip(Item item)
	{
		showItemInfo(item);
	}

	/** The trade page's grid 20013 lists what the other put in (3030 list 5), till the focus is on 背包 20030 again. */
	public final void refreshEquip(GameScreen screen)
	{
		equipShown = true;
		chatPanel.fillItemGrid(screen, equipItems, 20013, 20012, false, true);
	}

	public boolean equipShown;

	/** Menu of a bag item on the trade page (20): put it in (offered to the other at once) or its detail. */
	public final void showEquipMenu(GameScreen screen)
	{
		Item item = itemAt(GameState.records, selectedIndex(screen, 20013));
		if (item == null)
			return;
		String text = GameManager.takeMenuText(10);
		if (text.equals("\u8be6\u7ec6"))
			showItemInfo(item);
		else if (text.length() > 0 && itemSlots != null)
		{
			// Nothing happens without an open offer (itemSlots null) or when all slots are full.
			for (int i = 0; i < itemSlots.length; i++)
			{
				// An item already offered is not offered twice.
				if (itemSlots[i] == item)
					return;
				// The first empty slot takes the item, and only that one is sent.
				if (itemSlots[i] == null)
				{
					itemSlots[i] = item;
					Messenger.prepare();
					Messenger.send(1056, new ByteArg((byte) 5), new IntArg(item.mapX), new IntArg(item.count));
					break;
				}
			}
		}
	}

	/** Trade (20) confirmed: agrees to the trade of the items put in and of the silver typed into 20021 (-1: none). */
	public final void confirmEquip(GameScreen screen)
	{
		Messenger.prepare();
		// The other is GameState.targetActor; the silver is the number in 20021.
		Messenger.send(1056, new ByteArg((byte) 6), new IntArg(GameState.targetActor.getTypeId()),
				new IntArg(((TextField) screen.getWidget(20021)).getIntValue()));
	}

	/** Trade cancelled: the offer is dropped (the screen closes it). */
	public final void closeEquip(GameScreen screen)
	{
		itemSlots = null;
	}

	/** A trade page (20) opens on the bag, the other's items not yet put in. */
	public final void onReturn(Widget screen)
	{
		page = 0;
		equipShown = false;
		equipItems.removeAllElements();
	}

	/**
	 * A key on the trade page (20): the item under the cursor, named on 20012 (the label turnPage and refreshEquip give the grid 20013),
	 * of the bag or, with the focus on 20024 (对方) or after the other put one in, of the other's items.
	 */
	public final void onBagTick(GameScreen screen)
	{
		selectedRow = selectedIndex(screen, 20013);
		// Focus on the bag button 20030 goes back to listing the bag.
		equipShown &= screen.getCurrentId() != 20030;
		// Focus on 20024 switches the grid to the other's items.
		if (screen.getCurrentId() == 20024)
			refreshEquip(screen);
		chatPanel.fillCellRow(screen, equipShown ? equipItems : GameState.records, 20013, 20012, true, true);
	}

	/** OK on a bag item of the trade page (20): its menu, answered by showEquipMenu; on one of the other's items, its detail. */
	public final void onBagConfirm(GameScreen screen)
	{
		if (screen.getCurrentId() == 20013 && equipShown && getEquipSelection(screen) != null)
			screen.onCommand(ScreenManager.toScreenKey(20) + 2, screen.current);
		else if (screen.getCurrentId() == 20013 && itemAt(GameState.records, selectedIndex(screen, 20013)) != null)
			GameManager.getInstance().showMenu(-1, -1, 1, 34, 0, new String[] {"\u653e\u5165", "\u8be6\u7ec6"}, 67108864, screen);
	}

	/** The item flags of an item list (bit 8 = can be rented). */
	public static boolean matchesFlag(Item item, int flag)
	{
		// Any of the given bits set counts; a null item never matches.
		return item != null && (item.attributes & flag) != 0;
	}

	/** Equipment page layout of the flagged modes: the price line shows. */
	public static void applyFlag(GameScreen screen, int flags)
	{
		if (screen.getWidget(20025) != null)
			show(screen, 20025, (flags & 6) != 0);
	}

	public int flagValue;

	// ---- pages shown by the server; their actions go out as 1608(2, widget, value) ----

	public Vector trackList = new Vector(5);
	public Vector history = new Vector();
	public Vector channelIds = new Vector();
	public Vector pendingRecords;
	public Vector rewards;
	public Vector houseRequests = new Vector();
	public Vector ownedPets = new Vector();
	public Vector petNames = new Vector();
	public Vector rowLimit = new Vector(5);
	public short[] pointAllocation = new short[5];
	public short[] pendingIds = new short[5];
	public short[] levelIds;
	public short[] slotList;
	public byte pageFlags;
	public int pageState;
	public int pendingStep;
	public int optionMode;
	public int returnScreen = -1;
	public boolean payRetry;
	public boolean busy;
	public Object pendingBox;
	public Object pendingChat;
	public Object pendingMenu;
	public Object pendingTarget;
	public int pendingIndex;
	public IntArg auctionTarget = new IntArg(0);
	public String overlayText = "";
	private boolean overlayChanged;
	public static Tip tooltip;

	/** The hint drawn above the chosen role of the role list (name and level). */
	public static final class Tip
	{
		public String text = "";

		public void show(int x, int y, Graphics g)
		{
			g.setColor(0xffffff);
			g.drawString(text, x, y, Graphics.HCENTER | Graphics.BOTTOM);
		}

		public void hide()
		{
		}
	}

	private static void pageAction(int widgetId, int value)
	{
		Messenger.prepare();
		Messenger.send(1608, new ShortValue((short) 2), new IntArg(widgetId), new IntArg(value));
	}

	/** Sends the focused widget of a server page with the selection of the page's list. */
	private static void pageAction(GameScreen screen)
	{
		// The value is the selection of the focused widget itself; a widget that is no list sends
		// -1.
		if (screen.current != null)
			pageAction(screen.current.id, selectedIndex(screen, screen.current.id));
	}

	/** Every screen: per page state starts empty, and the screen's own slots get their defaults (HudPanel). */
	public final void initScreen(int type, Widget screen)
	{
		hudPanel.initPageSlots(type, (GameScreen) screen);
		busy = false;
		pageState = 0;
		// Bag, storage and shop (4, 5, 7) keep their row across openings.
		if (type != 4 && type != 5 && type != 7)
			selectedRow = -1;
		if (type == 8)
		{
			// Status 8: 0 the role (0) or a pet (1), 1 the pet's kind of tabs, 2 the texts of the
			// tabs, 3 the role's attribute set, 5 its free points.
			GameScreen status = (GameScreen) screen;
			StringArg none = new StringArg("");
			status.setSlot(0, new ByteArg(0));
			status.setSlot(1, new ByteArg(0));
			// The four tab texts share one empty StringArg until 3160 or 3161 replaces the array.
			status.setSlot(2, new DataValue[] {none, none, none, none});
			status.setSlot(3, new ByteArg(0));
			status.setSlot(4, new IntArg(0));
			status.setSlot(5, new ShortValue((short) 0));
		}
		// 138: the state of the aptitude search page; 105: 1 when the fusion page takes only guild guards.
		if (type == 138 || type == 105)
			((GameScreen) screen).setSlot(0, new IntArg(0));
		if (type == 122)
			((GameScreen) screen).setSlot(0, new BoolValue(false));
		if (type == 116)
		{
			// Story scroll: 0 time of the last step, 1 its mode, 2 the offset of the rising lines.
			((GameScreen) screen).setSlot(0, new LongValue(System.currentTimeMillis()));
			((GameScreen) screen).setSlot(1, new ByteArg((byte) 0));
			((GameScreen) screen).setSlot(2, new IntArg(0));
		}
		// Friends (12): 0 its kind (1 adds), 1 the page, 2 and 3 the page bounds; the list of teams
		// (82): 0 its kind (none of the paged kinds of HudPanel.stepRecordPage), 1 page, 2 pages.
		for (int i = 0; type == 12 && i < 4 || type == 82 && i < 3; i++)
			((GameScreen) screen).setSlot(i, type == 12 ? new IntArg(i == 0 ? 0 : 1) : new ByteArg((byte) (i == 0 ? 0 : 1)));
	}

	/** List 45 (传送列表): asks the server for its rows (3018 fills 45003). */
	public final void initScreen(GameScreen screen, int index)
	{
		page = index;
		pageAction(screen.id, index);
	}

	public final void notify(int type)
	{
		// Closing shop 7 drops the batch sale, status 8 the unsent points, trade 20 the offer.
		if (type == 7)
		{
			sellSelection.removeAllElements();
			storeOpen = false;
		}
		else if (type == 8)
			pointAllocation = new short[5];
		else if (type == 20)
			itemSlots = null;
	}

	/** Row the lists 11001, 13001 and 16001 open on: the first. */
	public static int getServerValue(int index)
	{
		return 0;
	}

	public static boolean isKeyPressed(int keyState, int keyCode)
	{
		// True when either state or code is nonzero.
		return keyState != 0 || keyCode != 0;
	}

	public static boolean isVip()
	{
		return isTeamLeader();
	}

	/** The player is in a team (its name carries the team mark). */
	public static boolean isActive()
	{
		return getTeamRole() > 0;
	}

	public static int getSelectedId()
	{
		return GameState.teamLeader != null && GameState.teamLeader.length > 1 && GameState.teamLeader[1] != null ? GameState.teamLeader[1].getValue() : -1;
	}

	/** The pet under the cursor of a pet list (47003 or 8021). */
	public static int getSelectedId(GameScreen screen)
	{
		return getSelectedMemberId(screen);
	}

	public static int getSelectedMemberId(GameScreen screen)
	{
		Widget w = screen.getWidget(47003);
		if (!(w instanceof ContainerWidget))
			return -1;
		// A row is the portrait (its id is the pet's) and then its text.
		ContainerWidget list = (ContainerWidget) w;
		// The cursor is rounded down to its row's first cell: cursor 7 with 2 columns gives 6, the
		// portrait.
		int index = list.getCursor() - list.getCursor() % list.getColCount();
		if (index < 0 || index >= list.cells.length || list.cells[index] == null)
			return -1;
		return list.cells[index].id;
	}

	/** Team mates are not focused by the automatic target choice. */
	public static boolean isExcluded(int typeId)
	{
		return inTeam(typeId);
	}

	public static boolean isFollowing()
	{
		return getTeamRole() == 2;
	}

	/**
	 * With the key set on the map (GameState.mapKeys, 3079), digits 4, 6, 2 and 8 walk: 12 left, 13 right, 14 up, 15 down,
	 * while 按键设置 put nothing on them (the help page 110: they are the direction keys by default, and the digits'
	 * functions can be changed); a digit that walks is taken, so that it runs no shortcut (selectShortcut) too.
	 */
	public final int checkState(int pressedKey, int keyCode)
	{
		// Digit codes 52, 54, 50, 56 are keys 4, 6, 2, 8.
		int state = pressedKey == 52 ? 12 : pressedKey == 54 ? 13 : pressedKey == 50 ? 14 : pressedKey == 56 ? 15 : 0;
		// Key code 49 is key 1, so key 4 reads entry 3 of mapKeys; an entry with kind 0 holds
		// nothing and the key walks.
		if (state == 0 || ((DataValue[]) GameState.mapKeys.elementAt(pressedKey - 49))[0].getValue() != 0)
			return 0;
		// The digit is consumed, so it does not also run a shortcut.
		MainCanvas.currentKey = 0;
		return state;
	}

	public final void clearCache()
	{
		GameState.routePoints = null;
		routePoints = null;
	}

	public final void clearData()
	{
		pendingRecords = null;
		rewards = null;
	}

	public final void setStage(int value)
	{
		stage = value;
	}

	public final void setSuspended(boolean suspended)
	{
		GameManager.paused = suspended;
	}

	public final void setActive(boolean active)
	{
		busy = !active;
	}

	public final void setActive(boolean active, GameScreen screen)
	{
		busy = !active;
		pageState = active ? 1 : 0;
	}

	/** In battle, as updateTeamFollow on the map: the leader's team keeps close. */
	public final void requestMore()
	{
		updateTeamFollow();
	}

	public final void openUnread()
	{
		GameScreen screen = ScreenManager.getInstance().showScreen(21);
		if (screen != null)
			chatPanel.startPrivateChat(chatPanel.targetName, screen, 1);
	}

	/** The trade page closes: its offer goes. */
	public final void closeTrade(GameScreen screen)
	{
		pendingChat = null;
		itemSlots = null;
	}

	/** Sends a packet given as its values (the first one is the request id). */
	public final void sendCommand(DataValue[] values)
	{
		Messenger.prepare();
		Messenger.send(values);
	}

	/** Lays out the text under the lists again (gone once a command closed the screen). */
	public final void updateScreen(GameScreen screen)
	{
		if (screen.getWidget(screen.id == 332000 ? 332004 : 8005) != null)
			screen.layoutWidget(screen.id == 332000 ? 332004 : 8005);
	}

	public final void applyPoints(GameScreen screen, short points)
	{
		Messenger.prepare();
		Messenger.send(1006, new ByteArg((byte) 2), new ShortValue(pointAllocation[0]), new ShortValue(pointAllocation[1]), new ShortValue(pointAllocation[2]),
				new ShortValue(pointAllocation[3]), new ShortValue(pointAllocation[4]), new ShortValue(points));
		// Cleared after sending, so the next points start from zero.
		pointAllocation = new short[5];
	}

	public static void loadAttributes(GameScreen screen, int index, byte sect)
	{
		if (screen != null)
			screen.setSlot(index, new ByteArg(sect));
	}

	/** The pick of the pet's menu on screen 8 (onCancel): 改名 asks for the name, 放生 and 训练 ask to confirm. */
	public static void showSkillOptions(GameScreen screen)
	{
		String text = GameManager.takeMenuText(10);
		Widget pet = ((ContainerWidget) screen.getWidget(8021)).getCell(0);
		Pet unit = pet == null ? null : GameState.findPet(pet.tag);
		if (PET_MENU[0].equals(text))
			ScreenManager.getInstance().showMenu(GameConstants.messageTexts[6], "", ScreenManager.toScreenKey(8) + 2, -1, true, screen, null);
		else if (PET_MENU[1].equals(text) && unit != null)
			ScreenManager.getInstance().showMenu(GameConstants.messageTexts[148] + unit.getName() + "\uff1f", "", ScreenManager.toScreenKey(8) + 1, -1, false, screen, null);
		else if (PET_MENU[2].equals(text) && unit != null)
			ScreenManager.getInstance().showMenu("\u786e\u5b9a\u8981\u8bad\u7ec3" + unit.getName() + "\uff1f", "", ScreenManager.toScreenKey(8) + 4, -1, false, screen, null);
	}

	private static final String[] PET_MENU = {"\u6539\u540d", GameConstants.menuLabels[109], "\u8bad\u7ec3"};

	/** The values of 3160 (a pet) or 3161 (the role) on the screens open: 8, and for the role 332 and 122. */
	public final void showStatus(int pet, DataValue[] tabs)
	{
		GameScreen screen = ScreenManager.getInstance().findScreen(8);
		// Screen 8 is updated only when its slot 0 (0 role, 1 pet) matches this data.
		if (screen != null && screen.getSlot(0).asInt() == pet)
		{
			screen.setSlot(2, tabs);
			// Pet data takes another path and stops here; 332 and 122 show the role only.
			if (pet == 1)
			{
				Label id = new Label("", 0, 0);
				id.tag = ((DataValue) BattleMenu.getInstance().petData.elementAt(0)).getInt();
				((ContainerWidget) screen.getWidget(8021)).setCell(id, 0);
				// 属性 (8032) acts for the role only; 加点 and 洗点 have their pet branches.
				screen.hideWidget(8032);
				BattleMenu.getInstance().onCommand(screen);
				return;
			}
			((Label) screen.getWidget(8011)).setCode(stat(0), 0, 0);
			screen.setSlot(5, Player.statValues.elementAt(8));
			statusLists(screen, 8010, 8014);
			onEnterGame(screen);
		}
		// Pet data never reaches the role pages.
		if (pet == 1)
			return;
		if ((screen = ScreenManager.getInstance().findScreen(332)) != null)
		{
			statusLists(screen, 332005, 332006);
			((ItemList) screen.getWidget(332004)).clear();
			((ItemList) screen.getWidget(332004)).addItemNoWrap(tabs[0].toString());
			updateScreen(screen);
		}
		if ((screen = ScreenManager.getInstance().findScreen(122)) != null)
		{
			// Two rows an attribute (122020 keeps the row of the pair): its name, then its value.
			String[] rows = new String[10];
			// Attributes are stat 3 to 7; row 2i holds the name, 2i+1 the value.
			for (int i = 0; i < 5; i++)
			{
				rows[2 * i] = GameConstants.attributes[i];
				rows[2 * i + 1] = String.valueOf(stat(3 + i));
			}
			((ListWidget) screen.getWidget(122010)).setItems(rows);
			setText(122008, "\u53ef\u5206\u914d\u70b9\u6570\uff1a" + stat(8), screen);
		}
	}

	private static int stat(int index)
	{
		return ((DataValue) Player.statValues.elementAt(index)).getInt();
	}

	/** The role's five attributes in one list, level, life, mana, attack and defence in the other. */
	private static void statusLists(GameScreen screen, int first, int second)
	{
		String[] attributes = new String[5], others = new String[5];
		for (int i = 0; i < 5; i++)
		{
			attributes[i] = GameConstants.attributes[i] + " " + stat(3 + i);
			// Row 0 is propertyNames[5] with stat 2; row i after that is attributes[4 + i] with
			// stat 8 + i, so row 1 is attributes[5] with stat 9.
			others[i] = (i == 0 ? GameConstants.propertyNames[5] : GameConstants.attributes[4 + i]) + " " + stat(i == 0 ? 2 : 8 + i);
		}
		((ListWidget) screen.getWidget(first)).setItems(attributes);
		((ListWidget) screen.getWidget(second)).setItems(others);
	}

	// status page (8)

	public final void onBack(GameScreen screen)
	{
		updateScreen(screen);
	}

	/** OK or the left soft key: on a pet's data its menu (showSkillOptions); the role's buttons fire their own commands. */
	public final void onCancel(GameScreen screen)
	{
		// A tap on 洗点 or 属性 closes the page (its slots with it) before its key comes here.
		if (screen.getSlot(0) != null && screen.getSlot(0).asInt() == 1 && ((ContainerWidget) screen.getWidget(8021)).getCell(0) != null)
			GameManager.getInstance().showMenu(40, 60, 1, 34, 0, PET_MENU, 67108864, screen);
	}

	/** The role's status: the text of the tab in focus (of the first one elsewhere) under the tabs, as BattleMenu.onCommand for a pet. */
	public final void onEnterGame(GameScreen screen)
	{
		DataValue[] tabs = (DataValue[]) screen.getSlotData(2);
		// Focus on 8003 gives tab 2. Only 1 to 3 count; any other focus shows tab 0.
		int tab = screen.getCurrentId() - 8001;
		ItemList text = (ItemList) screen.getWidget(8005);
		text.clear();
		text.addItemNoWrap(tabs[tab > 0 && tab < 4 ? tab : 0].toString());
		updateScreen(screen);
	}

	public static void openStatus(GameScreen screen)
	{
		Messenger.prepare();
		Messenger.send(1006, new ByteArg((byte) 1));
	}

	// pages 9, 11 .. 17

	public static void navigate(int step, GameScreen screen)
	{
		// One step scrolls half a screen.
		GameScreen.setScrollOffset(screen, screen.scrollY + step * (MainCanvas.screenHeight >> 1));
	}

	/** OK / left soft key on page 9 act as its widget 9001 (the focused widget has fired itself already). */
	public final void onTrade(GameScreen screen)
	{
		if (screen.getWidget(9001) != null && screen.current != screen.getWidget(9001))
			screen.onCommand(2, screen.getWidget(9001));
	}

	public final void onClick(int id, GameScreen screen)
	{
		// 3 marks an empty selection, 0 a row under the cursor.
		pageState = selectedIndex(screen, id) < 0 ? 3 : 0;
	}

	public final void onEnterSettings(GameScreen screen)
	{
		// The key has already fired the focused widget's own command (Widget.onInput).
	}

	public final void onStepThree(GameScreen screen)
	{
		pendingStep = 0;
		screen.showItem(11003);
	}

	public final void onStepOther(GameScreen screen)
	{
		pendingStep = selectedIndex(screen, 11001) < 0 ? 0 : pendingStep;
	}

	public final void confirmOptions(GameScreen screen)
	{
		optionMode = selectedIndex(screen, 11001);
		pageAction(11004, optionMode);
	}

	/**
	 * Friend list 12: OK on a friend opens 私聊 / 删除好友; 私聊 opens the private chat with the friend,
	 * 删除好友 asks the server with 1019(3, id, name). On 添加 (slot 0 kind 1) OK on a role asks it to
	 * be a friend, 1019(29, id, name) as the player panel's 加为好友.
	 */
	public final void handleFriendList(int code, GameScreen screen)
	{
		int id = rowId(screen, 12010);
		String name = id == -1 ? "" : ((Label) ((ContainerWidget) screen.getWidget(12010)).getCell(selectedIndex(screen, 12010))).getText();
		int[] at = computeMenuPos(screen.current, 12);
		// In add mode OK sends the request at once without a menu.
		if (screen.getSlot(0).asInt() == 1 && id != -1)
		{
			Messenger.prepare();
			Messenger.send(1019, new ByteArg((byte) 29), new IntArg(id), new StringArg(name));
		}
		else if (code != 1789450000 && id != -1)
			gameManager.showMenu(at[0], at[1], 1, at[2], 0, new String[] {GameConstants.menuLabels[12], "\u5220\u9664\u597d\u53cb"}, 67108864, screen);
		else if (id != -1 && GameConstants.menuLabels[12].equals(GameManager.takeMenuText(10)))
			chatPanel.startPrivateChat(name, ScreenManager.getInstance().showScreen(21), 1);
		else if (id != -1)
		{
			Messenger.prepare();
			Messenger.send(1019, new ByteArg((byte) 3), new IntArg(id), new StringArg(name));
		}
	}

	/** Asks for the rows of list 12010: 1019(1, page, slot 0's kind: 0 the friends, 1 the roles to add). */
	public final void setupFriendScreen(GameScreen screen, int page)
	{
		Messenger.prepare();
		// Slot 0 is sent as it is, as the list's kind.
		Messenger.send(1019, new ByteArg((byte) 1), new IntArg(page), screen.getSlot(0));
	}

	public final void onBackKey(int key, GameScreen screen)
	{
		// The key has already fired the focused widget's own command (Widget.onInput).
	}

	/** Steps a number between the bounds held in slots 2 and 3 (slot 1 holds it). */
	public final void onSpin(GameScreen screen, int step, int min, int max, byte mode)
	{
		DataValue value = screen.getSlot(1);
		if (value == null)
			return;
		// The value wraps: from 10 in 1 to 10, +1 gives 1; from 1, -1 gives 10.
		int v = value.getValue() + step;
		value.setValue(v < min ? max : v > max ? min : v);
	}

	/** Page 13 opens: its list holds the bag's items (handleInput shows the one under the cursor). */
	public final void onAction(int id, GameScreen screen)
	{
		pendingBox = screen.getWidget(id);
		chatPanel.fillItemGrid(screen, GameState.records, id, 0, false, false);
	}

	public final void onDialogDone(GameScreen screen)
	{
		// The key has already fired the focused widget's own command (Widget.onInput).
	}

	/** The "id|count" parts of the selected cell of a list (page 13's bag items). */
	public final String[] fetchParts(int id, GameScreen screen)
	{
		Item item = itemAt(GameState.records, selectedIndex(screen, id));
		// The id first, then the count.
		return item == null ? null : new String[] {String.valueOf(item.mapX), String.valueOf(item.count)};
	}

	/** No reply is awaited for an item picked on page 13, so the page stays free. */
	public final void onSubmitItem(boolean picked, GameScreen screen)
	{
		// A pick frees the page; no pick keeps it busy.
		busy = !picked;
	}

	public static void openItemPanel(int id, GameScreen screen, Item item)
	{
		getInstance().showItemInfo(item);
	}

	public final void showPayMenu(GameScreen screen)
	{
		pageAction(13001, GameManager.takeMenuValue(10));
	}

	public final void confirmPay(GameScreen screen)
	{
		payRetry = true;
		pageAction(13006, selectedIndex(screen, 13001));
	}

	public static void setPayState(boolean on, GameScreen screen)
	{
		if (screen.getWidget(13001) != null)
			show(screen, 13001, on);
	}

	public final void focusWidget(int id, GameScreen screen)
	{
		screen.setFocus(id);
	}

	public final void onFinish(GameScreen screen)
	{
		// The key has already fired the focused widget's own command (Widget.onInput).
	}

	public final void showTaskMenu(GameScreen screen)
	{
		pageAction(15004, GameManager.takeMenuValue(10));
	}

	public final void confirmTask(GameScreen screen)
	{
		pageAction(15006, selectedIndex(screen, 15004));
	}

	public final void refreshGuild(boolean force, GameScreen screen)
	{
		// Slot 0 is the time of a request still unanswered; this one needs no reply.
		screen.setSlot(0, new LongValue(0L));
		pageAction(16001, force ? 1 : 0);
	}

	/** The record under the cursor of list 16001 (values id, name, ..., rank 4, price 5). */
	public final DataValue[] buildOptions(GameScreen screen)
	{
		Object rows = screen.getSlotData(1);
		int index = selectedIndex(screen, 16001);
		return !(rows instanceof Vector) || index < 0 || index >= ((Vector) rows).size() ? null : (DataValue[]) ((Vector) rows).elementAt(index);
	}

	public final void onGuildPanel(GameScreen screen)
	{
		pageState = selectedIndex(screen, 16001);
	}

	public final void onGuildClose(GameScreen screen)
	{
		// The key has already fired the focused widget's own command (Widget.onInput).
	}

	public final void setNotice(boolean on, GameScreen screen)
	{
		if (screen.getWidget(16004) != null)
			show(screen, 16004, !on);
	}

	public final void showMarketMenu(GameScreen screen)
	{
		pageAction(16001, GameManager.takeMenuValue(10));
	}

	public final void confirmMarket(GameScreen screen)
	{
		pageAction(16006, selectedIndex(screen, 16001));
	}

	public final void onWarStart(GameScreen screen)
	{
		// The key has already fired the focused widget's own command (Widget.onInput).
	}

	/** The inlay page's menu on a filled slot: 镶嵌 picks the new item, 摘除 asks and takes the old one out (17 + 5). */
	public final void showInlayMenu(GameScreen screen)
	{
		if (GameManager.takeMenuText(10).equals("\u6458\u9664"))
			ScreenManager.getInstance().showMenu("\u786e\u8ba4\u6458\u9664\u5417\uff1f", "", ScreenManager.toScreenKey(17) + 5, -1, false, screen, null);
		else
			chatPanel.openItemPage(0, screen, true, null, true);
	}

	/**
	 * Left soft key of the inlay page (17): its rows (17003) come in pairs, a slot's name and what
	 * it holds, both with the owner's id (value) that the requests send (slot 0); the second row's
	 * extra is 1 when the slot is filled, which makes the inlay a replacing one (slot 1). The item to
	 * inlay is picked on the item page (93), whose pick (1930000000) asks to confirm.
	 */
	public final void confirmInlay(GameScreen screen)
	{
		ContainerWidget rows = (ContainerWidget) screen.getWidget(17003);
		// The cursor goes to the pair's second row: 4 or 5 gives 5.
		int at = rows.getCursor() / 2 * 2 + 1;
		// A cursor past the cells does nothing.
		Widget held = at < rows.cells.length ? rows.getCell(at) : null;
		if (held == null)
			return;
		// Slot 0 takes the owner's id, slot 1 whether the slot is filled.
		screen.setSlot(0, new IntArg(held.value));
		screen.setSlot(1, new IntArg(held.extra));
		// A filled slot asks whether to replace or remove; an empty one goes to the item page at
		// once.
		if (held.extra == 1)
			GameManager.getInstance().showMenu(-1, -1, 1, 34, 0, new String[] {"\u9576\u5d4c", "\u6458\u9664"}, 67108864, screen);
		else
			chatPanel.openItemPage(0, screen, true, null, true);
	}

	/** The id of the row under the cursor of a list that 3018 filled (the row's value), or -1. */
	private static int rowId(GameScreen screen, int listId)
	{
		// -1 with nothing selected or an empty cell.
		Widget cell = selectedIndex(screen, listId) < 0 ? null : ((ContainerWidget) screen.getWidget(listId)).getCell(selectedIndex(screen, listId));
		return cell == null ? -1 : cell.value;
	}

	// local map view (46) and list 45

	private Point viewCursor = new Point(MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1);

	public final Point getPosition()
	{
		return viewCursor;
	}

	public final void onDrag(GameScreen screen, int key)
	{
		// 4 px a key press, with no bounds.
		if (key == GameConstants.keyCodes[2])
			viewCursor.x -= 4;
		else if (key == GameConstants.keyCodes[3])
			viewCursor.x += 4;
		else if (key == GameConstants.keyCodes[4])
			viewCursor.y -= 4;
		else if (key == GameConstants.keyCodes[5])
			viewCursor.y += 4;
	}

	public final void onTouch(int x, int y, GameScreen screen)
	{
		viewCursor.x = x;
		viewCursor.y = y;
	}

	public final void onAlt()
	{
		overlayText = "";
	}

	public static int pendingCount()
	{
		Dispatcher info = getInstance();
		// Element 0 of routeLine is the view cursor, so the marks are size - 1; none before the
		// first build.
		return info.routeLine == null ? 0 : info.routeLine.size() - 1;
	}

	/** Names of the marks of the map view within 8 px of (x, y). */
	public final Vector buildOverlay(int w, int h, int x, int y)
	{
		Vector names = new Vector();
		// Starts at 1 to skip the cursor point.
		for (int i = 1; routeLine != null && i < routeLine.size(); i++)
		{
			DataValue[] mark = (DataValue[]) routeLine.elementAt(i);
			// Both axes must be under 8 px apart.
			if (Math.abs(mark[2].getValue() - x) < 8 && Math.abs(mark[3].getValue() - y) < 8)
				names.addElement(mark[1].toString());
		}
		return names;
	}

	/** The names under the view cursor replace the previous ones; the notice shows when they change. */
	public static void showOverlay(String previous, Vector names)
	{
		// The names are joined with single spaces.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.size(); i++)
			sb.append(i == 0 ? "" : " ").append(names.elementAt(i));
		getInstance().overlayText = sb.toString();
		// The notice shows only when the text differs from the previous one.
		getInstance().overlayChanged = !sb.toString().equals(previous);
	}

	public final void onOverlay(GameScreen screen)
	{
		// An empty text never shows a notice.
		if (overlayChanged && overlayText.length() > 0)
			ScreenManager.getInstance().showNotice(overlayText, 1500L);
	}

	public final void dispatchKey(GameScreen screen, int code)
	{
		refreshOptions(screen, code);
	}

	public final void onOptionConfirm(GameScreen screen)
	{
		pageAction(screen);
	}

	public final void refreshOptions(GameScreen screen, int code)
	{
		selectedRow = selectedIndex(screen, 45003);
	}

	// pets (47), sale (51), guild pages (53, 57)

	/** Pet list (47) opened: its slots (1 list type, 2 sub type, 3 value, 4 item) start at 0, the page (5) at 1. */
	public final void onPick(GameScreen screen)
	{
		selectedRow = -1;
		// Only empty slots are set, so reopening keeps the page and type.
		for (int i = 0; i < 6; i++)
			if (screen.getSlotData(i) == null)
				screen.setSlot(i, new IntArg(i == 5 ? 1 : 0));
	}

	/** OK on a pet of list 47 opened from the fusion page 105 puts it in the slot in focus there. */
	public final void onSortConfirm(GameScreen screen)
	{
		GameScreen fusion = ScreenManager.getInstance().findScreen(105);
		Pet pet = GameState.findPet(getSelectedMemberId(screen));
		// Focus on 105004 fills the second slot, anything else the first.
		if (fusion != null && pet != null)
			BattleMenu.getInstance().fillFusionSlot(fusion, pet, (byte) (fusion.getCurrentId() == 105004 ? 1 : 0));
	}

	public final void shiftSort(GameScreen screen, int step)
	{
		ContainerWidget list = (ContainerWidget) screen.getWidget(47003);
		// The cursor never goes below 0.
		if (list != null)
			list.setCursor(Math.max(0, list.getCursor() + step));
	}

	public final void confirmTeamAction(GameScreen screen)
	{
		// A list without commands (the fusion's pick, 105): 确定 takes the row as OK does.
		String[] commands = ((ListWidget) screen.getWidget(47006)).getItems();
		if (commands == null)
			onSortConfirm(screen);
		else if (getSelectedMemberId(screen) != -1)
			GameManager.getInstance().showMenu(-1, -1, 1, 34, 0, commands, 67108864, screen);
	}

	public final void setAuctionItem(Item item)
	{
		// 0 means no item; confirmAuction then does nothing.
		auctionTarget.value = item == null ? 0 : item.mapX;
	}

	/** Slots of the sale page 51: 1 amount, 2 price (slot 0, an edit pending, is set when the page opens; slot 3 by the caller). */
	public static void setupQuantity(GameScreen screen, int count, int amount, int price)
	{
		screen.setSlot(1, new IntArg(amount));
		screen.setSlot(2, new IntArg(price));
	}

	/** Lists the item: amount 51012, price in slot 5, then command 51002 sends 1520(6, ..). */
	public final void confirmAuction(GameScreen screen)
	{
		// Without an item nothing is listed.
		if (auctionTarget.value == 0)
			return;
		int amount = ((TextField) screen.getWidget(51012)).getIntValue();
		if (amount <= 0)
			return;
		// Slots 4 and 5 both take the amount.
		screen.setSlot(4, new IntArg(amount));
		screen.setSlot(5, new IntArg(amount));
		screen.onCommand(51002, screen.getWidget(51002));
	}

	/** Page 51: OK on the item cell 51002 opens the bag's items (93), whose pick comes back as 1930000000. */
	public final void onBoxConfirm(GameScreen screen)
	{
		if (screen.getCurrentId() == 51002)
			ChatPanel.getInstance().openItemPage(0, screen, false, null, true);
	}

	public final void tickBox(GameScreen screen)
	{
		busy = false;
	}

	/** Page 57: 57020 (保存) sends the rows (57001); a row of 57004 tagged -1 takes a number typed in. */
	public final void onStoreConfirm(GameScreen screen)
	{
		// A row of 57004 tagged -1 asks for at most three characters in mode 2, MIDP NUMERIC.
		if (screen.getCurrentId() == 57020)
			screen.onCommand(ScreenManager.toScreenKey(57) + 1, screen.getWidget(57020));
		else if (screen.getCurrentId() == 57004 && GameScreen.findWidget(screen, 57004, 1000).tag == -1)
			Dialog.show(((Label) GameScreen.findWidget(screen, 57004, 1000)).getText(), 3, 2,
					((Label) GameScreen.findWidget(screen, 57004, 1002)).getText(), screen);
	}

	public final void showBattleMenu(GameScreen screen)
	{
		pageAction(57003, GameManager.takeMenuValue(10));
	}

	public final void showBattleInfo(GameScreen screen)
	{
		pageAction(57004, GameManager.takeMenuValue(10));
	}

	// team pages (80 team, 81 team info, 82 players nearby)

	private static int memberId(int index)
	{
		if (index < 0 || index >= GameState.teamMembers.size())
			return -1;
		// -1 outside the team list.
		return ((DataValue[]) GameState.teamMembers.elementAt(index))[1].getValue();
	}

	/** Page 80: each member's name is a link ("*(name)id|name+"), so that the cursor shows and steps on the rows. */
	public static void fillTeamPage(GameScreen screen)
	{
		ItemList list = (ItemList) screen.getWidget(80003);
		list.clear();
		// The line state is reset before the team's lines are built.
		TextLine.resetState();
		for (int i = 0; i < GameState.teamMembers.size(); i++)
		{
			String name = ((StringArg) ((DataValue[]) GameState.teamMembers.elementAt(i))[0]).getText();
			// Name "A" with id 7 gives "*(A)7|A+".
			list.addItem("*(" + name + ")" + memberId(i) + "|" + name + "+", true);
		}
		list.showLines(0, GameState.teamMembers.size());
	}

	public final void sendMemberOption(GameScreen screen)
	{
		int option = GameManager.takeMenuValue(10);
		int member = memberId(selectedIndex(screen, 80003));
		// A negative option means no pick.
		if (option < 0 || member == -1)
			return;
		Messenger.prepare();
		// Option 0 sends 20, option 1 sends 21.
		Messenger.send(1023, new ShortValue((short) (20 + option)), new IntArg(member));
	}

	/** Page 80: OK or the left soft key on a member opens the options of 80008; the right soft key closes it. */
	public final void handleTeamPage(GameScreen screen, int widgetId, int code)
	{
		int[] at = computeMenuPos(screen.current, 80);
		if (widgetId == 80002)
			ScreenManager.getInstance().finishScreen(80);
		else if (widgetId == 80008 || code == 2 && screen.current != null && screen.current.id == 80003)
			GameManager.getInstance().showMenu(at[0], at[1], 1, at[2], 0, ((ListWidget) screen.getWidget(80008)).getItems(), 67108864, screen);
	}

	public static void requestTeamInfo(GameScreen screen)
	{
		Messenger.prepare();
		Messenger.send(1023, new ShortValue((short) 5), new IntArg(GameState.player.getTypeId()));
	}

	public final void sendTeamInfoOption(GameScreen screen)
	{
		pageAction(81013, GameManager.takeMenuValue(10));
	}

	public final void handleTeamInfo(GameScreen screen, int widgetId)
	{
		if (widgetId == 81002)
			ScreenManager.getInstance().finishScreen(81);
		else if (widgetId == 81013)
			pageAction(81013, selectedIndex(screen, 81013));
	}

	/** Teams nearby (82, the answer to 1023(50)): join the one under the cursor, as a yes to its invitation. */
	public static void joinTeam(GameScreen screen)
	{
		int id = rowId(screen, 82006);
		if (id == -1)
			return;
		Messenger.prepare();
		Messenger.send(1023, new ShortValue((short) 3), new IntArg(id));
		ScreenManager.getInstance().finishScreen(82);
	}

	public final void onTeamListPick(GameScreen screen)
	{
		joinTeam(screen);
	}

	public final void handleTeamList(GameScreen screen, int widgetId)
	{
		if (widgetId == 82005)
			ScreenManager.getInstance().finishScreen(82);
		else if (widgetId == 82004)
			joinTeam(screen);
	}

	public final void onNoticeConfirm(GameScreen screen)
	{
		// The key has already fired the focused widget's own command (Widget.onInput).
	}

	public final void onRewardConfirm(GameScreen screen)
	{
		// The key has already fired the focused widget's own command (Widget.onInput).
	}

	// the remaining pages

	/**
	 * OK on the login form (2): a text field opens the account / password input, 2011 ("选择服务器")
	 * logs in for the server list, 2020 the access points, 2006 deletes the kept login (entry 0,
	 * the one shown); other widgets fire themselves.
	 */
	public final void onConfirmAction(GameScreen screen)
	{
		if (screen.current instanceof TextField)
			screen.onCommand(2, (ActionListener) screen);
		else if (screen.getCurrentId() == 2011)
			confirmLogin(screen);
		else if (screen.getCurrentId() == 2020)
			gameManager.showMenu(screen.current.x, screen.current.y + screen.current.height, 1, 34, 0, new String[] {GameConstants.messageTexts[351], GameConstants.messageTexts[352],
					GameConstants.networkPaths[4], "\u8054\u901a", "\u7535\u4fe1"}, 67108864, screen);
		else if (screen.getCurrentId() == 2006)
		{
			// Slot 1 = 0 picks entry 0 for the delete confirmation.
			screen.setSlot(1, new IntArg(0));
			ScreenManager.getInstance().showMenu("\u786e\u5b9a\u5220\u9664\u8be5\u8bb0\u5f55\u5417\uff1f", "", ScreenManager.toScreenKey(2) + 3, -1, false, screen, null);
		}
	}

	public final void changePage(int step, GameScreen screen)
	{
		page = Math.max(0, page + step);
	}

	/** A key on the bag (5): the info line follows the cursor. */
	public final void onBagKey(GameScreen screen)
	{
		chatPanel.fillItemGrid(screen, bagItems, 5008, 5012, true, true);
	}

	/** A digit on the NPC dialog (6): the option n with the typed text. */
	public final void onTextEntry(int index, String text)
	{
		GameScreen screen = ScreenManager.getInstance().findScreen(6);
		if (screen == null)
			return;
		((ListWidget) screen.getWidget(6006)).setSelectedIndex(index);
		screen.onCommand(0, screen.getWidget(6006));
	}

	/** The option of the NPC dialog list with the typed text, as its OK widget (6002) sends it. */
	public final void sendChannelMessage(int index, String text)
	{
		// Ids are kept as strings; an index past the list gives -1.
		int id = index >= 0 && index < channelIds.size() ? Integer.parseInt((String) channelIds.elementAt(index)) : -1;
		// Only a positive id sends; the dialog closes either way.
		if (id > 0)
		{
			MainCanvas.setNetworkWait(true, false);
			Messenger.prepare();
			Messenger.send(2032, new ShortValue((short) 0), new ShortValue((short) 0), new IntArg(0), new ShortValue((short) 0),
					new ByteArg((byte) id), new ByteArg((byte) 101), new StringArg(text));
		}
		ScreenManager.getInstance().finishScreen(6);
	}

	/**
	 * A part of the NPC dialog (6) from the server: 0 its text (6004, under the NPC's name), 3 an option (id, label)
	 * of list 6006, 2 a text that asks for input (field 6005), 1 the dialog is complete.
	 */
	public final void showResult(int kind, byte id, String text)
	{
		GameScreen screen = ScreenManager.getInstance().findScreen(6);
		if (screen == null)
			return;
		if (kind == 3)
		{
			// channelIds and trackList grow together, so index i of the list is option i.
			if (trackList.size() == 0)
				channelIds.removeAllElements();
			// The id is kept in decimal, and sendChannelMessage parses it back.
			channelIds.addElement(String.valueOf(id));
			trackList.addElement(text);
			String[] rows = new String[trackList.size()];
			trackList.copyInto(rows);
			((ListWidget) screen.getWidget(6006)).setItems(rows);
			return;
		}
		// Kinds 0 and 2 replace the text; kind 1 keeps it.
		if (kind != 1)
		{
			history.addElement(text);
			ItemList words = (ItemList) screen.getWidget(6004);
			words.clear();
			words.addParts(text);
			// A new text is read from its top, whatever the view showed before.
			screen.setScroll(0, 0);
			GameScreen.setScrollOffset(screen, 0);
			screen.setLabels(WorldCanvas.npcName, GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
		}
		// Kind 2 also shows the input field 6005.
		if (kind == 2)
			show(screen, 6005, true);
	}

	public final void showPopup(GameScreen screen)
	{
		if (screen != null && screen.getWidget(6006) != null)
			screen.setFocus(6006);
	}

	/** Lists the units around the player for an action: -1 all, 1 (队员位置) the team's members, others players only. */
	public final void openList(int action)
	{
		Vector units = new Vector();
		for (int i = 0; i < GameState.entries.size(); i++)
		{
			MapUnit unit = (MapUnit) GameState.entries.elementAt(i);
			// -1 takes every unit; other actions take units of kind 64 only, and action 1 only
			// team mates.
			if (action == -1 || unit.kind == 64 && (action != 1 || inTeam(unit.getTypeId())))
				units.addElement(unit);
		}
		if (units.size() == 0)
		{
			ScreenManager.getInstance().showNotice("\u9644\u8fd1\u6ca1\u6709\u73a9\u5bb6", 1000L);
			return;
		}
		String[] names = new String[units.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((MapUnit) units.elementAt(i)).getName();
		pendingIndex = action;
		// Shown by the next update(): the menu pick that asked for it closes the menus after this.
		listNames = names;
		listUnits = units;
	}

	private String[] listNames;
	private Vector listUnits;

	public final void openTab(byte tab)
	{
		MainCanvas.setNetworkWait(true, false);
		Messenger.prepare();
		Messenger.send(1006, new ByteArg(tab));
	}

	public final void showHelpPage(GameScreen screen, int listId)
	{
		// The screen is the list id / 1000: 120004 opens screen 120.
		GameScreen page = ScreenManager.getInstance().showScreen(listId / 1000);
		if (page != null)
			onPageCheck(page, listId);
	}

	/**
	 * Screen 120 opens on its page listId (slot 0, which HudPanel.onEventClick reads; its tabs 120001, 120003 and 120004
	 * switch it), its grids filled: the auto fight's settings (120011, 120014) or the keys of the map or of the battle
	 * (120005, with 恢复默认 120002).
	 */
	public final void onPageCheck(GameScreen screen, int listId)
	{
		screen.setSlot(0, new IntArg(listId));
		HudPanel.getInstance().fillAutoGrids(screen);
		fillKeyRows(screen);
		int[] ids = {120011, 120014, 120005, 120002};
		// The first two widgets are on for 120001 only, the last two for the other pages.
		for (int i = 0; i < ids.length; i++)
			screen.setWidgetState(ids[i], (listId == 120001) == (i < 2) ? 1 : 0);
	}

	/**
	 * The rows of 120005: on page 120004 the battle's keys 0-4 and 6-9 (5 opens the auto page: HudPanel.onEventClick
	 * skips it), the key and the command or skill on it (GameState.battleKeys); else the map's keys 1-9, the key, the
	 * item's picture, its name and count (GameState.mapKeys).
	 */
	public final void fillKeyRows(GameScreen screen)
	{
		boolean fight = screen.getSlot(0).getValue() == 120004;
		Vector set = fight ? GameState.battleKeys : GameState.mapKeys;
		ContainerWidget rows = (ContainerWidget) screen.getWidget(120005);
		for (int i = 0; i < 9; i++)
		{
			// On the battle page row i from 5 shows key i + 1, so key 5 is skipped.
			int n = fight && i >= 5 ? i + 1 : i;
			DataValue[] key = n < set.size() ? (DataValue[]) set.elementAt(n) : null;
			// An empty battle key holds 100, an empty map key 0.
			boolean on = key != null && key[0].getValue() != (fight ? 100 : 0);
			Label picture = new Label("", 0, 0);
			if (on && !fight)
				picture.setFromRecord(new Item(key[1].getValue(), key[0].getValue(), key[3].getValue()));
			// Four cells a row: key, picture, name, number. Map rows are numbered from 1.
			rows.setCell(new Label(String.valueOf(fight ? n : i + 1), GameConstants.colorPalette[0], 0), 4 * i);
			rows.setCell(picture, 4 * i + 1);
			rows.setCell(new Label(on ? key[2].toString() : "--", GameConstants.colorPalette[on ? 0 : 9], 0), 4 * i + 2);
			rows.setCell(new Label(formatTimeLabel(on && !fight ? 1 : 0, key == null || fight ? 0 : key[3].getValue()), GameConstants.colorPalette[0], 0), 4 * i + 3);
		}
		// The page scrolls down to the bottom of the grid.
		screen.contentHeight = rows.y + rows.height;
	}

	/** The commands of the battle's menu that a battle key can hold, its codes 20-26 (BattleScreen.onCommand runs them by name). */
	private static final int[] FIGHT_COMMANDS = {30, 31, 33, 34, 35, 36, 38};

	/** The key row of 120005 whose item the bag's pick page (93) chooses. */
	private int keyRow;

	/** "流量查询": the bytes sent and received (102, kind 3: the left soft key offers to clear them). */
	public static void queryTraffic()
	{
		GameScreen screen = ScreenManager.getInstance().showScreen(102);
		if (screen != null && screen.getWidget(102001) != null)
		{
			screen.setSlot(0, new IntArg(3));
			screen.setLabels("\u6d41\u91cf\u67e5\u8be2", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
			ItemList list = (ItemList) screen.getWidget(102001);
			// Whole kilobytes, rounded down: 5000 bytes shows 4K.
			list.addParts("\u53d1\u9001\uff1a" + MainCanvas.bytesSent / 1024 + "K");
			list.addParts("\u63a5\u6536\uff1a" + MainCanvas.bytesReceived / 1024 + "K");
		}
	}

	public static void resetStatistics()
	{
		MainCanvas.bytesSent = 0L;
		MainCanvas.bytesReceived = 0L;
		ScreenManager.getInstance().finishScreen(102);
	}

	/** Text of a shortcut cell (3005): its number (count or seconds) when the cell holds something. */
	public static String formatTimeLabel(int content, int number)
	{
		// No text for an empty cell or a number of 0 or less.
		return content == 0 || number <= 0 ? "" : String.valueOf(number);
	}

	/**
	 * The menu of a filled slot of the fusion page 105 (HudPanel.confirmFusion): 查看 shows the pet's
	 * values as the pet list's 查看 does; 解散 empties the slot, its texts (BattleMenu.fillFusionSlot)
	 * and the pair's preview cell 105007.
	 */
	public final void showFusionSlotMenu(GameScreen screen)
	{
		int option = GameManager.takeMenuValue(10), slot = screen.getCurrentId();
		ContainerWidget grid = (ContainerWidget) screen.getWidget(slot);
		// Option 0 needs a filled slot; option 1 empties it either way.
		if (option == 0 && grid.cells[0] != null)
			BattleMenu.getInstance().showPetStatus(grid.cells[0].id);
		else if (option == 1)
		{
			grid.setCell(null, 0);
			((ContainerWidget) screen.getWidget(105007)).setCell(null, 0);
			// Each slot has its own three texts.
			int[] texts = slot == 105003 ? new int[] {105006, 105010, 105014} : new int[] {105005, 105011, 105015};
			for (int i = 0; i < texts.length; i++)
				((Label) screen.getWidget(texts[i])).setText("");
		}
	}

	public final void tickHelp(GameScreen screen)
	{
		pageState = selectedIndex(screen, 121004);
	}

	public final void onHelpConfirm(GameScreen screen)
	{
		// The key has already fired the focused widget's own command (Widget.onInput).
	}

	public final void confirmRename(GameScreen screen)
	{
		pageAction(121006, selectedIndex(screen, 121004));
	}

	public final boolean isBusy()
	{
		return busy;
	}

	public final void confirmRefine(GameScreen screen)
	{
		busy = true;
		pageAction(122009, selectedIndex(screen, 122010));
	}

	/** Batch points of list 122010 (0 add, 1 take) by the amount typed. */
	public final void dispatch(GameScreen screen, byte sub, int amount)
	{
		Messenger.prepare();
		Messenger.send(1608, new ShortValue((short) 2), new IntArg(122010), new IntArg(sub), new IntArg(selectedIndex(screen, 122010)), new IntArg(amount));
	}

	public final void toggleAuto(GameScreen screen, byte sub, int amount)
	{
		screen.setSlot(0, new BoolValue(sub != 0));
		dispatch(screen, sub, 1);
	}

	public final void onPointsConfirm(GameScreen screen)
	{
		pageAction(122009, 0);
	}

	public final void onPageBack(GameScreen screen)
	{
		updateScreen(screen);
	}

	public final void onSwitchConfirm(GameScreen screen)
	{
		pageAction(screen);
	}

	/** Notice page 117 read. */
	public final void tickRegister(GameScreen screen)
	{
		pageFlags = 1;
	}

	public final void submitRegister(GameScreen screen, int kind)
	{
		ScreenManager.getInstance().finishScreen(117);
	}

	/** Bounty tasks (159): takes the task under the cursor. */
	public final void handleActivity(GameScreen screen, int code)
	{
		int row = selectedIndex(screen, 159004);
		if (row < 0)
			return;
		Messenger.prepare();
		Messenger.send(2406, new ShortValue((short) 3), new IntArg(row));
	}

	// HudPanel helpers

	/**
	 * The digit before a skill's id (below 1000000) in a battle key's code: calcBonus(id, 9) * 10 is the code that
	 * BattleScreen.onCommand reads as the skill (code % 90000000 / 10), and its row in the skill list 26 shows its key.
	 */
	public static int calcBonus(int value, int divisor)
	{
		// With divisor 9, id 1234 gives 9001234; times 10 gives 90012340, and 90012340 % 90000000
		// / 10 gives 1234 back.
		return divisor * 1000000 + value;
	}

	public static int getCurrentLevel()
	{
		return GameState.player == null ? 0 : GameState.player.getFrameType(5);
	}

	/** The cells of list 64 (kind 1), which lists the bag's items: one row at least. */
	public static int getItemCount(int kind)
	{
		// Never 0, so the list always has a row.
		return Math.max(GameState.records.size(), 1);
	}

	public final Sprite getHighlightIcon()
	{
		if (WorldCanvas.highlightIcon == null)
			WorldCanvas.highlightIcon = new Sprite(5720609);
		return WorldCanvas.highlightIcon;
	}

	/** The tabs of screen 120 open their pages. */
	public final void handleEventClick(GameScreen screen, int widgetId)
	{
		onPageCheck(screen, widgetId);
	}

	/**
	 * OK on key row value of 120005: for a map key (kind 1; 1523(2) asked for the bag) the bag's items to pick the key's
	 * item from, for a battle key (kind 0) a menu of the battle's commands and the role's skills (as the skill list 26
	 * lists them).
	 */
	public final void showEventPage(GameScreen screen, int kind, int value)
	{
		// keyRow stays set until the pick comes back to assignKey or assignFightKey.
		keyRow = value;
		if (kind == 1)
		{
			chatPanel.openItemPage(0, ScreenManager.getInstance().findScreen(120), true, null, true);
			return;
		}
		Vector names = new Vector();
		for (int i = 0; i < FIGHT_COMMANDS.length; i++)
			names.addElement(GameConstants.menuLabels[FIGHT_COMMANDS[i]]);
		for (int i = 0; i < GameState.skills.size(); i++)
		{
			DataValue[] skill = (DataValue[]) GameState.skills.elementAt(i);
			// Skills with [7] above 0 but not 20, and [9] 0.
			if (skill[7].getValue() > 0 && skill[7].getValue() != 20 && skill[9].getValue() == 0)
				names.addElement(skill[0].toString());
		}
		String[] items = new String[names.size()];
		names.copyInto(items);
		GameManager.getInstance().showMenu(-1, -1, 1, 60, 0, items, 67108864, ScreenManager.getInstance().findScreen(120));
	}

	/**
	 * The command or skill picked for battle key keyRow goes on it (1523(8, key, code, name)): a command 20-26, a skill
	 * the code whose key its row in the skill list 26 shows (HudPanel.buildSkillRows); the battle's key set comes back (3081).
	 */
	public final void assignFightKey(GameScreen screen)
	{
		String name = GameManager.takeMenuText(10);
		// 100 when nothing matches, which fillKeyRows shows as an empty battle key.
		int code = 100;
		for (int i = 0; i < FIGHT_COMMANDS.length; i++)
			if (GameConstants.menuLabels[FIGHT_COMMANDS[i]].equals(name))
				code = 20 + i;
		// A skill with a command's name wins, since skills are checked last.
		for (int i = 0; i < GameState.skills.size(); i++)
			if (((DataValue[]) GameState.skills.elementAt(i))[0].toString().equals(name))
				code = calcBonus(((DataValue[]) GameState.skills.elementAt(i))[1].getValue(), 9) * 10;
		Messenger.prepare();
		// The key row is sent as a byte.
		Messenger.send(1523, new ByteArg((byte) 8), new ByteArg((byte) keyRow), new IntArg(code), new StringArg(name));
	}

	/** The item picked for a key goes on it (1523(3, key row, item)); the key set comes back (3079). */
	public final void assignKey(GameScreen screen)
	{
		Item item = chatPanel.takeSelection();
		if (item == null)
			return;
		Messenger.prepare();
		Messenger.send(1523, new ByteArg((byte) 3), new ByteArg((byte) keyRow), new IntArg(item.mapX));
	}

	/** The body set (1 or 2) of the role preview, kept in slot 7 of screen 10. */
	public static void applyRoleAppearance(GameScreen screen, int set)
	{
		screen.setSlot(7, new IntArg(set));
	}

	/** Card list (45): use the card under the cursor. */
	public final void confirmCard(GameScreen screen)
	{
		int index = selectedIndex(screen, 45003);
		// Nothing is used without a row under the cursor.
		if (index < 0)
			return;
		pageAction(45001, index);
		ScreenManager.getInstance().finishScreen(45);
	}
}
