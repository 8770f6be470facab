package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Second logic singleton: chat channels and sending, the item page (93) and the item grids of the
 * bag pages, the chat/board/settings/loot screens, and values cached from server packets for later
 * requests (cachedRows, params, records, roleList, teamSlots, storyLines).
 * <p>Ids chosen here (the tree shows none):
 * <ul>
 * <li>chat goes out like the world text of GameScreen.validateInput: Network.send(2026,
 *     "*" + channel + text, target, own name); replies arrive with the channel's code in CODES
 *     (2026 counts as channel 0, 1010/2011 as system); channel 1 is private chat.</li>
 * <li>1930000000: result the item page (93) hands its listener, as BattleScreen and GameScreen
 *     expect.</li>
 * <li>generic page actions use 1608(2, widgetId[, value]) like the other server pages; the
 *     password of page 215 goes as 1608(9, 99, 1, [password]).</li>
 * </ul>
 */
public final class ChatPanel {

    private static ChatPanel instance;
    /**
     * Channel names for the chat menu; index = channel, reply code CODES[index], the chat codes of
     * GameManager.handleServerMessage (2002, 2005 and 2007 are none of them: 附近 has 2009, 喇叭
     * 2010; other codes are system).
     */
    private static final String[] CHANNELS = {"世界", "私聊", "系统", "帮派", "队伍", "附近", "家族", "喇叭"};
    public static final int[] CODES = {2000, 2001, 2002, 2003, 2004, 2009, 2006, 2010};
    private static final int TEAM = 4;
    /**
     * This caps each channel: addChatMessage drops the oldest lines once a channel holds more than
     * 50.
     */
    private static final int MAX_LINES = 50;
    private static final int PICK_RESULT = 1930000000;

    public Dispatcher dispatcher;
    public HudPanel hudPanel;
    /** Values of a pending server request kept for the answer (rent 1403, pay prompt). */
    public DataValue[] cachedRows;
    public DataValue[] params;
    public DataValue[] activeRequest;
    public long lastRefresh;
    public int channel;
    public int targetIndex;
    public String draftText;
    public String targetName = "";
    /** Lines of the private channel (1), shown in the trade chat 20016. */
    public Vector privateChat;
    /** Story lines scrolled by screen 116. */
    public Vector storyLines;
    /** Role rows of screen 10 (DataValue[18] each). */
    public Vector roleList = new Vector();
    /** Flat pet value list: id followed by three values. */
    public Vector records = new Vector();
    /** Items shown on the item page 93. */
    public Vector selectedItems = new Vector();
    public int[] teamSlots = new int[5];
    public int memberCount;
    public int leaderId;
    public boolean dirty;
    public int lastSendTime;
    public int modeFlag;
    public int unreadMail;

    /**
     * This holds one Vector per channel, indexed like CHANNELS. The constructor fills every slot,
     * so no entry is null.
     */
    private Vector[] lines = new Vector[CHANNELS.length];
    private int unread;
    private int shownCount;
    private String lastLine;
    private long lastLineTime;
    private ActionListener itemListener;
    private boolean closeOnPick;
    private Item picked;

    public static ChatPanel getInstance() {
        if (instance == null) {
            instance = new ChatPanel();
        }
        return instance;
    }

    private ChatPanel() {
        this.clearAllLists();
    }

    // ---------------------------------------------------------------- chat

    public final void clearAllLists() {
        for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = new Vector();
        }
        // clearAllLists makes new vectors, so privateChat must point at the new channel-1 list.
        // Otherwise it would keep the old one.
        this.privateChat = this.lines[1];
        this.unread = 0;
        this.unreadMail = 0;
        this.lastLine = null;
        this.storyLines = null;
    }

    private static int channelOf(int code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == code) {
                return i;
            }
        }
        // 2026 counts as the world channel. Any other unknown code falls into the system channel
        // (2).
        return code == 2026 ? 0 : 2;
    }

    /** Stores an incoming chat line in its channel, the map chat log and the open chat pages. */
    public final void addChatMessage(String sender, int flag, String text, short code, String detail, int opcode) {
        int ch = channelOf(code);
        // With no sender the text is stored as it stands, without the channel tag or the name.
        String line = sender == null || sender.length() == 0 ? text
                : new StringBuffer().append('[').append(CHANNELS[ch]).append(']').append(sender).append("：").append(text).toString();
        Vector v = this.lines[ch];
        v.addElement(line);
        // Only the newest 50 lines of the channel stay. The oldest goes first.
        while (v.size() > MAX_LINES) {
            v.removeElementAt(0);
        }
        // Only private lines from someone other than the player set the reply target, count as
        // unread and feed the overlay. The player's own echo is excluded.
        if (ch == 1 && sender != null && sender.length() > 0 && (GameState.player == null || !sender.equals(GameState.player.getName()))) {
            this.targetName = sender;
            // A line is not counted as unread while page 21 is on top showing the private channel.
            if (ScreenManager.getInstance().getTopScreenId() != 21 || this.channel != 1) {
                this.unread++;
            }
            this.lastLine = line;
            this.lastLineTime = System.currentTimeMillis();
        }
        WorldCanvas.getInstance().appendChat(line, false);
        if (this.hudPanel != null) {
            this.hudPanel.syncPrivateChat(ch);
        }
        GameScreen s;
        // Page 21 is redrawn only when it shows the channel the line arrived on.
        if ((s = ScreenManager.getInstance().findScreen(21)) != null && ch == this.channel) {
            this.showChannel(s);
        }
        // The team page redraws only when the team line count has changed.
        if ((s = ScreenManager.getInstance().findScreen(22)) != null) {
            this.refreshTeamChat(s);
        }
    }

    public final int countUnread() {
        return this.unread;
    }

    /** Keeps the prefix as it is and strips the colour codes ("*" + digit) from the body. */
    public final String applyFilter(String prefix, String body) {
        return prefix + this.applyAllFilters(body);
    }

    public final String applyAllFilters(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            // A "*" and the digit after it are both skipped, so "*3hi" becomes "hi". A lone
            // trailing "*", or "*" followed by a non-digit, is kept.
            if (c == '*' && i + 1 < n && Character.isDigit(text.charAt(i + 1))) {
                i++;
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Sends the draft (or the focused text field of the top screen) on the channel. */
    public final void sendMessage(int ch) {
        String text = this.draftText;
        if (text == null || text.length() == 0) {
            // When there is no draft, the text comes from the focused TextField of the top screen,
            // or else from its field 20014.
            GameScreen top = ScreenManager.getInstance().findScreen(ScreenManager.getInstance().getTopScreenId());
            Widget field = top == null ? null : top.current instanceof TextField ? top.current : top.getWidget(20014);
            if (field instanceof TextField) {
                text = ((TextField) field).getText().toString();
            }
        }
        // Empty or whitespace-only text sends nothing, and the draft stays as it is.
        if (text == null || text.trim().length() == 0) {
            return;
        }
        // The team chat page 22 talks to the team (its K8 sets channel 1 first).
        ch = ScreenManager.getInstance().getTopScreenId() == 22 ? TEAM : ch;
        this.channel = ch;
        this.targetIndex = ch;
        // Text starting with "/" goes out without the channel prefix. Otherwise the prefix "*" +
        // channel (e.g. "*4" for team) is added, and only the body is stripped of colour codes.
        String prefix = text.startsWith("/") ? "" : "*" + ch;
        // The reply target goes along only on the private channel (1).
        Network.send(2026, this.applyFilter(prefix, text), ch == 1 ? this.targetName : "", GameState.player.getName());
        // This is whole seconds, truncated to int.
        this.lastSendTime = (int) (System.currentTimeMillis() / 1000L);
        this.draftText = null;
        this.showDraft(ScreenManager.getInstance().findScreen(ScreenManager.getInstance().getTopScreenId()));
    }

    /** The draft in the "说" field 21014 of page 21, or in the line 22011 of the team chat 22. */
    public final void showDraft(GameScreen s) {
        Widget w = s == null ? null : s.getWidget(s.id / 1000 == 21 ? 21014 : 22011);
        if (w instanceof Label) {
            ((Label) w).setText(this.draftText == null ? "" : this.draftText);
        }
    }

    public final void startPrivateChat(String name, GameScreen screen, int ch) {
        this.targetName = name == null ? "" : name;
        this.channel = ch;
        this.draftText = null;
        if (screen != null) {
            this.showChannel(screen);
        }
    }

    /** Shows the lines of the current channel in the chat list 21003 and marks them read. */
    public final void showChannel(GameScreen s) {
        // Page 21 keeps its blink time in slot 0 and the picked pieces of the text in slot 1.
        if (s.getSlotData(1) == null) {
            s.setSlot(0, new LongValue(0L));
            s.setSlot(1, new Vector());
        }
        if (this.channel == 1) {
            // Showing the private channel marks its lines read.
            this.unread = 0;
        }
        // The title reads "私聊：" plus the target when a private target is set. Otherwise it is the
        // channel name.
        s.setLabels(this.channel == 1 && this.targetName.length() > 0 ? CHANNELS[1] + "：" + this.targetName : CHANNELS[this.channel], s.labels[0], s.labels[1]);
        fillList(s, 21003, this.lines[this.channel]);
    }

    /** Team chat page 22 shows the team channel. */
    public static void initTeamChat(GameScreen s) {
        // A count of -1 forces the first refresh to fill the list, even when the team channel is
        // still empty.
        getInstance().shownCount = -1;
        s.setSlot(0, new Vector());
        getInstance().refreshTeamChat(s);
    }

    public final void refreshTeamChat(GameScreen s) {
        Vector v = this.lines[TEAM];
        // Only the line count is compared, and the list is rebuilt when it differs from the last
        // shown count.
        if (this.shownCount != v.size()) {
            this.shownCount = v.size();
            fillList(s, 22003, v);
        }
    }

    private static void fillList(GameScreen s, int id, Vector v) {
        Widget w = s.getWidget(id);
        if (w instanceof ItemList) {
            ((ItemList) w).clear();
            // A count of 1 gives start index 0, so every line of v is added.
            refreshList(id, 1, v, s);
        }
    }

    /** Adds to list {@code id} the lines from index count-1 on (all of them if it does not fit). */
    public static void refreshList(int id, int count, Vector v, GameScreen s) {
        Widget w;
        if (s == null || v == null || !((w = s.getWidget(id)) instanceof ItemList)) {
            return;
        }
        ItemList list = (ItemList) w;
        int start = count - 1;
        // A start below 0 or past the end clears the list and re-adds everything. For example,
        // count 0 gives start -1, which means a full refill.
        if (start < 0 || start > v.size()) {
            list.clear();
            start = 0;
        }
        for (int i = start; i < v.size(); i++) {
            list.addItem((String) v.elementAt(i), false);
        }
    }

    /** Makes the key "up" leave the focused grid for list {@code id} (-1: no link). */
    public static void focusList(int id, GameScreen s) {
        if (s.current != null) {
            // Only the focused widget gets the link. With nothing focused, nothing changes.
            s.current.upLink = id;
        }
    }

    /**
     * K6 on the chat page: a picked grid cell is kept in the page's piece list, an "&" marks its
     * place in the draft (the text input joins them back); else the text input opens.
     */
    public final void confirmChat(GameScreen s) {
        if (s.current instanceof ContainerWidget) {
            Widget cell = ((ContainerWidget) s.current).getCell(((ContainerWidget) s.current).getCursor());
            // Page 21 keeps its pieces in slot 1, because slot 0 holds its blink time. Other pages
            // use slot 0.
            Object pieces = s.getSlotData(s.id / 1000 == 21 ? 1 : 0);
            if (cell instanceof Label && pieces instanceof Vector) {
                ((Vector) pieces).addElement(((Label) cell).getText());
                // Each picked cell adds exactly one "&", so the placeholders match the pieces in
                // order.
                this.draftText = (this.draftText == null ? "" : this.draftText) + "&";
            }
            return;
        }
        Dialog.show(GameConstants.messageTexts[375], 60, 0, this.draftText == null ? "" : this.draftText, s);
    }

    public final void confirmTeamChat(GameScreen s) {
        this.channel = TEAM;
        this.confirmChat(s);
    }

    /** Forwarded keys of page 21: digits 0..7 pick the channel, K7 (37) opens the channel menu. */
    public final void handleChatKey(int code, GameScreen s) {
        // Codes 27 to 34 pick channels 0 to 7. Code 31, the team channel, opens page 22 instead.
        if (code >= 27 && code < 27 + CHANNELS.length) {
            this.pickChannel(code - 27, s);
        } else if (code == 37) {
            this.openChannelMenu(s);
        }
    }

    /** Forwarded keys of page 22: K7 (37) opens the text input. */
    public final void handleKeyCode(int code, GameScreen s) {
        if (code == 37) {
            this.confirmTeamChat(s);
        }
    }

    /** Left soft key of page 21: the channel menu, on the focused tab row or grid where showMenu places it. */
    public final void openChannelMenu(GameScreen s) {
        if (s.current instanceof ContainerWidget) {
            GameManager.getInstance().showMenu(-1, -1, 1, 34, 0, CHANNELS, 67108864, s);
        }
    }

    /** Channel picked from the menu. */
    public final void onChannelMenu(GameScreen s) {
        GameManager.getInstance();
        // Menu text that matches no channel name leaves the channel unchanged.
        String picked = GameManager.takeMenuText(10);
        for (int i = 0; i < CHANNELS.length; i++) {
            if (CHANNELS[i].equals(picked)) {
                this.pickChannel(i, s);
                return;
            }
        }
    }

    /** A channel of page 21; the team channel has its own page, 22. */
    private void pickChannel(int ch, GameScreen s) {
        // The team channel is not set here. Page 22 opens and page 21 keeps its channel.
        if (ch == TEAM) {
            ScreenManager.getInstance().showScreen(22);
            return;
        }
        this.channel = ch;
        this.showChannel(s);
    }

    public final void closeChat(GameScreen s) {
        ScreenManager.getInstance().finishScreen(21);
    }

    /** Left soft key of page 22 sends the team draft; a menu pick does the same. */
    public final void sendTeamDraft(GameScreen s) {
        this.sendMessage(TEAM);
    }

    public final void onTeamChatMenu(GameScreen s) {
        this.sendMessage(TEAM);
    }

    public final void closeTeamChat(GameScreen s) {
        ScreenManager.getInstance().finishScreen(22);
    }

    /** Board page 151 (channel 7): K6 and a menu pick open the text input; its left soft key sends. */
    public final void confirmBoard(GameScreen s) {
        // The board talks on channel 7 (喇叭), whose reply code is 2010.
        this.channel = 7;
        this.confirmChat(s);
    }

    public final void onBoardMenu(GameScreen s) {
        this.confirmBoard(s);
    }

    public final void sendBoardDraft(GameScreen s) {
        this.sendMessage(7);
    }

    public static void closeBoard(GameScreen s) {
        ScreenManager.getInstance().finishScreen(151);
    }

    // ---------------------------------------------------------------- items

    private static Vector filterItems(Vector src, int type) {
        Vector v = new Vector();
        if (src != null) {
            for (int i = 0; i < src.size(); i++) {
                Item it = (Item) src.elementAt(i);
                // Type 0 means no filter, so every item is copied.
                if (type == 0 || Dispatcher.matchesFlag(it, type)) {
                    v.addElement(it);
                }
            }
        }
        return v;
    }

    /**
     * Opens the item page 93 on the bag items matching {@code type} (or on {@code items}); the
     * pick is reported to {@code listener} as 1930000000.
     */
    public final void openItemPage(int type, ActionListener listener, boolean showInfo, Vector items, boolean close) {
        this.itemListener = listener;
        this.closeOnPick = close;
        // The old pick is dropped so that takeSelection cannot return an item from an earlier
        // page.
        this.picked = null;
        // A given list is shown as it is, without applying type. Otherwise the bag is filtered.
        this.selectedItems = items != null ? items : filterItems(GameState.records, type);
        GameScreen s = ScreenManager.getInstance().showScreen(93);
        if (s != null) {
            // Slot 0 records whether this page names the item under the cursor.
            s.setSlot(0, new BoolValue(showInfo));
            this.fillCellRow(s, this.selectedItems, 93005, 93004, false, showInfo);
        }
    }

    /** Item page on the bag (1) or else the bag page 5's list (bagItems), filtered by {@code type}, cursor on {@code cursor}. */
    public final void openBagPage(int which, GameScreen s, int type, Vector items, int cursor) {
        Vector src = items != null ? items : which == 1 ? GameState.records : this.dispatcher.bagItems;
        // The list is filtered here and then passed in as items, so openItemPage does not filter
        // it again. The calling screen becomes the listener, and the page closes on a pick.
        this.openItemPage(type, s, true, filterItems(src, type), true);
        GameScreen page = ScreenManager.getInstance().findScreen(93);
        Widget grid;
        // The cursor is set after the grid has been filled, because filling rebuilds the cells.
        if (page != null && (grid = page.getWidget(93005)) instanceof ContainerWidget) {
            ((ContainerWidget) grid).setCursor(cursor);
        }
    }

    private void pick(GameScreen s) {
        Item it = this.fillCellRow(s, this.selectedItems, 93005, 93004, true, false);
        // An empty cell, or a cursor outside the list, picks nothing and the listener is not
        // called.
        if (it == null) {
            return;
        }
        // picked is set before the listener runs, so the listener can read it with takeSelection.
        this.picked = it;
        if (this.itemListener != null) {
            this.itemListener.onCommand(PICK_RESULT, s);
        }
        // The page closes only when asked to, and only if it is still open, since the listener may
        // already have closed it.
        if (this.closeOnPick && ScreenManager.getInstance().findScreen(93) != null) {
            ScreenManager.getInstance().finishScreen(93);
        }
    }

    public final Item takeSelection() {
        Item it = this.picked;
        // takeSelection clears the pick. peekSelection and getCurrentItem leave it in place.
        this.picked = null;
        return it;
    }

    public final Item peekSelection() {
        return this.picked;
    }

    public final Item getCurrentItem() {
        return this.picked;
    }

    /** Item page keys: the info line follows the cursor; K6, left soft key and menu picks choose. */
    public final void updateItemInfo(GameScreen s) {
        this.fillCellRow(s, this.selectedItems, 93005, 93004, true, true);
    }

    public final void confirmItem(GameScreen s) {
        this.pick(s);
    }

    public final void confirmItemPage(GameScreen s) {
        this.pick(s);
    }

    public final void onItemPageMenu(GameScreen s) {
        this.pick(s);
    }

    public final void applyItemPage(GameScreen s) {
        this.pick(s);
    }

    /**
     * Grid {@code gridId} of {@code s} over {@code items}: with {@code select} false the cells are
     * rebuilt; the item under the cursor is returned and, with {@code showInfo}, named in
     * {@code infoId}.
     */
    public final Item fillCellRow(GameScreen s, Vector items, int gridId, int infoId, boolean select, boolean showInfo) {
        Widget w;
        if (s == null || items == null || !((w = s.getWidget(gridId)) instanceof ContainerWidget)) {
            return null;
        }
        ContainerWidget grid = (ContainerWidget) w;
        if (!select) {
            // The grid is emptied first, so cells from a longer previous list do not remain.
            grid.clearCells();
            for (int i = 0; i < items.size(); i++) {
                Label label = new Label("", 0, 0);
                label.setFromRecord((Item) items.elementAt(i));
                grid.setCell(label, i);
            }
        }
        int idx = grid.getCursor();
        // A cursor of -1, or one beyond the items, yields null and an empty info line.
        Item it = idx >= 0 && idx < items.size() ? (Item) items.elementAt(idx) : null;
        // Stacks show their count, e.g. "label x3". A single item shows only its label.
        if (showInfo && infoId != 0 && (w = s.getWidget(infoId)) instanceof Label) {
            ((Label) w).setText(it == null ? "" : it.count > 1 ? it.label + " x" + it.count : it.label);
        }
        return it;
    }

    public final Item getSelectedItem(GameScreen s, Vector items, int gridId, int infoId, boolean select, boolean showInfo) {
        return this.fillCellRow(s, items, gridId, infoId, select, showInfo);
    }

    public final void fillItemGrid(GameScreen s, Vector items, int gridId, int infoId, boolean select, boolean showInfo) {
        this.fillCellRow(s, items, gridId, infoId, select, showInfo);
    }

    private Vector bagOf(GameScreen s) {
        // The screen family (id/1000) chooses the list: 4 uses storage, 5 uses the bag page, and
        // anything else uses GameState.records.
        switch (s.id / 1000) {
            case 4:
                return this.dispatcher.storageItems;
            case 5:
                return this.dispatcher.bagItems;
            default:
                return GameState.records;
        }
    }

    public final void refreshBagRows(GameScreen s, int gridId, int infoId, boolean select) {
        this.fillCellRow(s, this.bagOf(s), gridId, infoId, select, true);
    }

    public final void fillItemCells(GameScreen s, int gridId, int infoId, boolean select) {
        this.refreshBagRows(s, gridId, infoId, select);
    }

    public final Item findItemById(int typeId) {
        for (int i = 0; i < GameState.records.size(); i++) {
            Item it = (Item) GameState.records.elementAt(i);
            // Items are matched by mapY, and the first stack found is returned.
            if (it.mapY == typeId) {
                return it;
            }
        }
        return null;
    }

    public final int countItemsById(int typeId) {
        int n = 0;
        for (int i = 0; i < GameState.records.size(); i++) {
            Item it = (Item) GameState.records.elementAt(i);
            if (it.mapY == typeId) {
                // Counts are summed over every matching stack. When none match, the result is 0.
                n += it.count;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- pages

    /** Resets the scroll of a screen; {@code store} also resets its saved offset. */
    public static void resetPanel(Widget w, boolean store) {
        if (w instanceof GameScreen) {
            GameScreen s = (GameScreen) w;
            s.thumbPos = 0;
            if (store) {
                // The saved offset is reset only with store. thumbPos and scrollY are reset either
                // way.
                GameScreen.setScrollOffset(s, 0);
            }
            s.scrollY = 0;
        }
    }

    /** Returns false (list hidden, not painted) when there is nothing to show, else clears the list and shows it. */
    public static boolean prepareList(GameScreen s, int id, boolean hasEntries) {
        Widget w = s.getWidget(id);
        if (w instanceof ContainerWidget) {
            ((ContainerWidget) w).clearCells();
            if (!hasEntries)
                s.hideWidget(id);
            // A list without entries is both hidden and made invisible, so it is not painted.
            w.setVisible(hasEntries);
            if (hasEntries)
                s.showItem(id);
        }
        return hasEntries;
    }

    /** Story page 116: skipping or reaching the end closes it and sends 1529 once. */
    public final void skipStory(GameScreen s) {
        this.storyLines = null;
        ScreenManager.getInstance().finishScreen(116);
        // quitSent keeps 1529 to a single send, even when both skip and end reach here.
        if (!HudPanel.quitSent) {
            HudPanel.quitSent = true;
            Messenger.prepare();
            Messenger.send(1529);
        }
    }

    public final void endStory(GameScreen s) {
        this.skipStory(s);
    }

    /** Loot share 97: share everything now, through the page's own countdown. */
    public static void confirmShare(GameScreen s) {
        s.getSlot(3).setValue(1);
        s.getSlot(1).setValue(1);
        s.getSlot(2).setValue(0);
    }

    public static void confirmSharePage(GameScreen s) {
        confirmShare(s);
    }

    /** Team page 87: member rows back to the list view. */
    public static void resetMembers(GameScreen s) {
        Widget w = s.getWidget(87006);
        if (w != null) {
            w.setVisible(true);
        }
    }

    /** Page 141: up/down scroll the content. */
    public final void shiftPage(GameScreen s, int dir) {
        int offset = s.scrollY + dir * s.lineHeight;
        // The content moves by one lineHeight per step, and the offset is capped at contentHeight.
        GameScreen.setScrollOffset(s, offset > s.contentHeight ? s.contentHeight : offset);
    }

    /** Page 157 waits until its scrolling text has left the view. */
    public final boolean updateWait(GameScreen s) {
        Widget w = s.getWidget(157003);
        if (w == null || !w.isVisible()) {
            return true;
        }
        // While the text's bottom edge is still below the top of the view, keep waiting. Once it
        // has left, it is hidden and the wait ends.
        if (w.y + w.height > 0) {
            return false;
        }
        w.setVisible(false);
        return true;
    }

    public final void showBattleInfo(GameScreen s, int battleId) {
        Messenger.prepare();
        // The layout is 2, the widget id 141000, then the battle id, as with the other page
        // actions.
        Messenger.send(1608, new ShortValue((short) 2), new IntArg(141000), new IntArg(battleId));
    }

    /** Page 145: K6 and the left soft key act on the page. */
    public static void confirmMatchmaker(GameScreen s) {
        Messenger.prepare();
        Messenger.send(1608, new ShortValue((short) 2), new IntArg(145001));
    }

    public static void confirmMatchmakerPage(GameScreen s) {
        confirmMatchmaker(s);
    }

    /** Password of page 215. */
    public final void onConfirm(byte batch) {
        GameScreen dialog = ScreenManager.getInstance().findScreen(1);
        if (dialog == null) {
            return;
        }
        // The text is read before page 1 is finished.
        String text = Dispatcher.getInputText(dialog);
        ScreenManager.getInstance().finishScreen(1);
        Messenger.prepare();
        // The layout is 9, then the batch, then 1, then the password as a single-element string
        // array.
        Messenger.send(1608, new ShortValue((short) 9), new ByteArg(batch), new ByteArg((byte) 1), new StringArg[] {new StringArg(text)});
    }

    /** Answer sent for the house request of page 90; the page closes. */
    public final void applyHouseAction(GameScreen s, int action, int owner, int house) {
        ScreenManager.getInstance().finishScreen(90);
    }

    public final void openPanel(byte kind) {
        // Nothing opens when no request is pending.
        if (this.activeRequest != null) {
            this.hudPanel.openPanel(this.activeRequest, kind);
        }
    }

    /** Binding page 139: current phone and mail kept in slots 0 and 1, and shown beside 手机： / 邮箱：. */
    public static void bindAccount(GameScreen s, String phone, String mail) {
        s.setSlot(0, new StringArg(phone));
        s.setSlot(1, new StringArg(mail));
        Dispatcher.setText(139004, phone, s);
        Dispatcher.setText(139006, mail, s);
    }

    /**
     * K6 / left soft key on 139: super password (1003) and the new value (1004) for the focused row,
     * each under its caption (what the command's format notices call them): the dialog's text over
     * the first, the row 1008 moved between the two over the second.
     */
    public static void openBindingDialog(GameScreen s) {
        GameScreen dialog;
        if (s.current instanceof Label && (dialog = ScreenManager.getInstance().showOptionMenu("\u8d85\u7ea7\u5bc6\u7801\uff1a", ((Label) s.current).getText(),
                ScreenManager.toScreenKey(139) + 3, ScreenManager.toScreenKey(139) + 101, true, s, null, 0, 0)) != null) {
            Widget second = dialog.getWidget(1004);
            ContainerWidget caption = (ContainerWidget) dialog.getWidget(1008);
            // The caption row takes the old place of field 1004, and 1004 moves down by the
            // caption's height. The row then sits between the two fields.
            caption.setPosition(0, second.y);
            second.setPosition(0, second.y + caption.height);
            dialog.showItem(1008);
            // With a cursor of -1, no cell of the caption row is highlighted.
            caption.setCursor(-1);
            // The text of the focused row decides whether the caption asks for a phone number or a
            // mail address.
            caption.setCell(new Label("\u7ed1\u5b9a\u624b\u673a".equals(((Label) s.current).getText()) ? "\u624b\u673a\u53f7\u7801\uff1a" : "\u90ae\u7bb1\uff1a",
                    GameConstants.colorPalette[0], 0), 0);
            second.setVisible(true);
            dialog.showItem(1004);
            // Up and down links tie 1003 and 1004 together, so keys move between the two fields.
            dialog.getWidget(1003).downLink = 1004;
            second.upLink = 1003;
        }
    }

    public static void confirmBinding(GameScreen s) {
        openBindingDialog(s);
    }

    // ---------------------------------------------------------------- settings

    /** Reads the 12 system settings saved by page 23. */
    public static void loadSettings() {
        // The settings are read from record 1 of the store "PET_OL_SystemSet".
        String saved = RecordStore.readString("PET_OL_SystemSet", 1);
        if (saved == null) {
            return;
        }
        String[] f = Utils.split(saved, "|");
        // With fewer than 12 fields, nothing is changed.
        if (f.length < 12) {
            return;
        }
        // A bad number stops reading at that field. Earlier settings keep their new values, and
        // later ones keep their old values.
        try {
            WorldCanvas.lineSetting = Integer.parseInt(f[0]);
            // Any text other than "true" reads as false.
            Dispatcher.chatSetting = "true".equals(f[1]);
            BattleUnit.effectSetting = "true".equals(f[2]);
            WorldCanvas.musicSetting = "true".equals(f[3]);
            WorldCanvas.soundSetting = Integer.parseInt(f[4]);
            Player.slotSetting = "true".equals(f[5]);
            WorldCanvas.nameSetting = "true".equals(f[6]);
            WorldCanvas.tipSetting = Integer.parseInt(f[7]);
            WorldCanvas.mapSetting = Integer.parseInt(f[8]);
            WorldCanvas.teamSetting = "true".equals(f[9]);
            WorldCanvas.tradeSetting = "true".equals(f[10]);
            WorldCanvas.pkSetting = "true".equals(f[11]);
        } catch (Exception e) {
        }
    }

    private static String settingText(int i) {
        switch (i) {
            case 0: return String.valueOf(WorldCanvas.lineSetting);
            case 1: return onOff(Dispatcher.chatSetting);
            case 2: return onOff(BattleUnit.effectSetting);
            case 3: return onOff(WorldCanvas.musicSetting);
            case 4: return String.valueOf(WorldCanvas.soundSetting);
            case 5: return onOff(Player.slotSetting);
            case 6: return onOff(WorldCanvas.nameSetting);
            case 7: return String.valueOf(WorldCanvas.tipSetting);
            case 8: return String.valueOf(WorldCanvas.mapSetting);
            case 9: return onOff(WorldCanvas.teamSetting);
            case 10: return onOff(WorldCanvas.tradeSetting);
            default: return onOff(WorldCanvas.pkSetting);
        }
    }

    private static String onOff(boolean b) {
        return b ? "开" : "关";
    }

    /** Steps setting {@code i}: flags flip, numbers run 0..3. */
    private static void stepSetting(int i) {
        switch (i) {
            // Numeric settings step 0, 1, 2, 3 and then back to 0.
            case 0: WorldCanvas.lineSetting = (WorldCanvas.lineSetting + 1) % 4; break;
            case 1: Dispatcher.chatSetting = !Dispatcher.chatSetting; break;
            case 2: BattleUnit.effectSetting = !BattleUnit.effectSetting; break;
            case 3: WorldCanvas.musicSetting = !WorldCanvas.musicSetting; break;
            case 4: WorldCanvas.soundSetting = (WorldCanvas.soundSetting + 1) % 4; break;
            case 5: Player.slotSetting = !Player.slotSetting; break;
            case 6: WorldCanvas.nameSetting = !WorldCanvas.nameSetting; break;
            case 7: WorldCanvas.tipSetting = (WorldCanvas.tipSetting + 1) % 4; break;
            case 8: WorldCanvas.mapSetting = (WorldCanvas.mapSetting + 1) % 4; break;
            case 9: WorldCanvas.teamSetting = !WorldCanvas.teamSetting; break;
            case 10: WorldCanvas.tradeSetting = !WorldCanvas.tradeSetting; break;
            // Index 11 and any other index not listed flip the PK setting.
            default: WorldCanvas.pkSetting = !WorldCanvas.pkSetting; break;
        }
    }

    /** Captions of the 12 settings, in the order of Utils.saveSettings (named after their fields). */
    private static final String[] SETTING_NAMES = {"线路", "聊天", "战斗特效", "音乐", "音效", "快捷栏", "显示名字", "提示", "小地图",
            "组队", "交易", "PK"};

    /** Settings page 23: row i of grid 23004 holds caption and value of setting i (two cells). */
    public static void buildSettingsRows(GameScreen s) {
        Widget w = s.getWidget(23004);
        if (!(w instanceof ContainerWidget)) {
            return;
        }
        ContainerWidget grid = (ContainerWidget) w;
        // Setting i uses cells 2i and 2i+1, e.g. setting 3 uses cells 6 and 7. Rows stop once the
        // grid has no room for both cells.
        for (int i = 0; i < 12 && (i << 1) + 1 < grid.getCount(); i++) {
            grid.setCell(new Label(SETTING_NAMES[i], GameConstants.colorPalette[0], 0), i << 1);
            grid.setCell(new Label(settingText(i), GameConstants.colorPalette[3], 0), (i << 1) + 1);
        }
    }

    /** K6 / left soft key on page 23 step the setting of the focused row. */
    public final void confirmSetting(GameScreen s) {
        Widget w = s.getWidget(23004);
        if (w instanceof ContainerWidget) {
            // Either cell of a row steps the same setting: cursor 4 or 5 both give setting 2.
            stepSetting(((ContainerWidget) w).getCursor() >> 1);
            buildSettingsRows(s);
        }
    }

    public final void onSettingsMenu(GameScreen s) {
        this.confirmSetting(s);
    }

    /** Pet info page 112: the value labels stay hidden until the pet's values arrive. */
    public static void initPetSkillPage(GameScreen s) {
        for (int id = 112002; id <= 112004; id++) {
            Widget w = s.getWidget(id);
            if (w != null) {
                w.setFlag(67108864, true);
            }
        }
    }

    /** Page 112: back closes it; OK picks a pet from list 47 (kind 1, 5), whose 宠物技能 fills the page (BattleMenu). */
    public final void handleKey(int keyCode, GameScreen s) {
        // keyCodes[0] goes back. keyCodes[6] and keyCodes[1] both open the pet list.
        if (keyCode == GameConstants.keyCodes[0]) {
            ScreenManager.getInstance().finishScreen(112);
        } else if (keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1]) {
            BattleMenu.getInstance().openCommandMenu(null, (byte) 1, 5, GameState.activePets);
        }
    }

    // ---------------------------------------------------------------- drawing

    /** Newest private message from another player for 3 s at the top of the screen. */
    public static void drawOverlay(Graphics g) {
        ChatPanel p = getInstance();
        // The overlay shows only for 3000 ms after the last private line.
        if (p.lastLine == null || System.currentTimeMillis() - p.lastLineTime > 3000L) {
            return;
        }
        // The clip is reset to the whole screen so that an earlier clip cannot cut the bar.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // The bar is one font line plus 2 px high, and the text starts 1 px down.
        int h = GameConstants.defaultFont.getHeight() + 2;
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, h);
        Utils.drawText(g, p.lastLine, 2, 1, GameConstants.defaultFont, GameConstants.colorPalette[0]);
    }

    public static void drawPanel(Graphics g) {
        drawOverlay(g);
    }

    /** Page info ("2/5") at the right end of the title bar. */
    public static void drawTitle(Graphics g, GameScreen s) {
        if (s.pageInfo != null) {
            g.setColor(GameConstants.colorPalette[0]);
            // The page info is anchored top-right, 6 px in from the screen's right edge and 4 px
            // below its top.
            g.drawString(s.pageInfo, s.x + s.width - 6, s.y + 4, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public static void drawOverlayIfIdle(Graphics g, boolean busy) {
        if (!busy) {
            drawOverlay(g);
        }
    }

    /** The screen's popup sprite at the bottom centre. */
    public static void drawPopup(Graphics g, GameScreen s) {
        if (s.popup != null) {
            // The sprite is anchored bottom-centre, 24 px above the bottom of the screen.
            s.popup.drawAt(g, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 24, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /** Icons for a list; a reused popup list also drops the colours of its previous items. */
    public static void applyColorScheme(ListWidget list, Sprite[] icons, boolean resetColors) {
        if (icons != null) {
            // With null icons, the list keeps the icons it already has.
            list.setIcons(icons);
        }
        if (resetColors) {
            list.setItemColors(null);
        }
    }

    /** Drops the effect sprites of a unit whose pair flag is set. */
    public static void clearEffectSprites(MapUnit u) {
        u.overlaySprite = null;
        u.sideSprite = null;
    }
}
