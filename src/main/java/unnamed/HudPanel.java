/*
 * Holds the shared heads-up-display state of the client and the handlers behind many numbered
 * screens. These cover a short-lived stat panel, an hh:mm:ss countdown, a hover tooltip, saved
 * auto-battle settings, the skill list, monster name colours, login and role-creation keys, the
 * start menu, guild and city-war pages, the war-call timer and the recharge screens. One instance
 * is reached through getInstance, while several fields are static and so shared by every caller.
 * Screens are GameScreen objects looked up by number, and their state lives in numbered slots that
 * initPageSlots fills when a screen opens and releasePageFields drops when it closes. Handlers
 * read those slots and widget cursors, update widgets, and often send a request with
 * Messenger.prepare followed by Messenger.send, many switching on MainCanvas.setNetworkWait first.
 * The paint-time methods paint, drawPanel, drawTip and drawLogLines do their own timing against
 * System.currentTimeMillis.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import work.main.MyMidlet;

public final class HudPanel {
    /**
     * Remaining automatic battles; switchPageState writes this count into the page-1 notice in
     * widget 108006 and into the page-2 hint in widget 108009.
     */
    public byte autoBattlesLeft;
    /**
     * Rows for the SMS recharge method (method 5). refreshRechargeTip shows column 1 of the row
     * picked by slot 4, onRechargeKey requests the list with packet 1511 while this is null, and
     * releasePageFields clears it when screen 78 closes.
     */
    public static Vector listEntries;
    /**
     * Captions for the SMS amount menu; layoutRechargeRow shows entry 0 as the default choice and
     * onRechargeKey offers the whole array as menu items.
     */
    public static String[] labelNames;
    public static DataValue[] slotArray;
    public static DataValue[] reserveSlots;
    /**
     * Name of the fixed primary auto target; when set, fillAutoGrids shows it with targetBadge in
     * cell 4 (row 1) of the primary grid in place of the row caption.
     */
    public String targetName;
    public Sprite targetBadge;
    /**
     * Auto-battle page state handed to switchPageState; confirmAutoBattle sets it to 2.
     */
    public byte pageState;
    public Vector skillSlots;
    /**
     * Vertical offset of the scrolling log text in drawLogLines. It is reset to 82 or 180 when the
     * marquee restarts, drops by one per frame, and jumps back to the band bottom once every line
     * has scrolled above the band.
     */
    public int scrollOffset = 70;
    public String pendingText;
    public String secondaryName;
    public Sprite secondaryBadge;
    /**
     * Primary auto setting as {x, y, mode}. setAutoTargets replaces the whole array; mode is 1 or
     * 2 for the row-0 and row-2 auto modes, or 99 for a saved fixed target.
     */
    public int[] autoSetting;
    /**
     * Same {x, y, mode} layout as autoSetting, for the secondary side.
     */
    public int[] altAutoSetting;
    /**
     * Battle tip lines; showBattleTip displays entry 1, and choosing primary row 0 in onToggleAuto
     * sets this to null.
     */
    public String[] battleTip;
    /**
     * Selects whose skills are listed. 0 reads the player's lists chosen by source and 1 reads
     * GameState.petSkills. onToggleAuto and onEventClick set it before buildSkillRows runs, and
     * showSkillDetail picks the resource figures by it.
     */
    public byte mode;
    public byte tradeMode;
    public short[] shortValues;
    /**
     * Flat triples of code, text and percent read by lookupAttrText; releasePageFields drops it
     * when screen 105 closes.
     */
    public DataValue[] attrTable;
    /**
     * The stat panel pair built by openPanel and painted by drawPanel. A non-null titlePanel is
     * what blocks a second openPanel until clearPanels runs.
     */
    private ItemList titlePanel;
    private ContainerWidget listPanel;
    /**
     * Time openPanel built the panel; drawPanel drops both panels once 2000 ms have passed since
     * then.
     */
    private long openTime;
    public DataValue[] rowCache;
    /**
     * Check states of the four primary grid rows (1 = checked), saved in record 1. Row 0 starts
     * checked, so the default is auto mode 1.
     */
    public int[] autoFlags = {1, 0, 0, 0};
    /**
     * Check states of the three secondary grid rows, saved after the primary flags in record 1.
     */
    public int[] secondaryAutoFlags = {1, 0, 0};
    /**
     * Start of the tooltip delay. 0 means the tip has not been drawn since it was last filled, and
     * drawTip stamps the time on its first visible frame.
     */
    public long tipShownTime;
    /**
     * 0 hides the countdown, 8 makes drawCountdown count up from countdownTotal, and any other
     * positive value counts down towards zero.
     */
    private int countdownState = 0;
    public boolean needsPrompt;
    /**
     * Seconds the countdown starts from, or the seconds added to the elapsed time in count-up
     * state 8.
     */
    public int countdownTotal;
    /**
     * Time of the last text refresh, so drawCountdown rebuilds the text at most once a second.
     */
    private long lastTickTime;
    /**
     * Reference time from which the countdown's elapsed seconds are measured.
     */
    public static long startTime;
    private ItemList countdownPanel;
    public String countdownPrefix;
    public DataValue[] currentRows;
    public static boolean isBusy;
    public static boolean petPresent = false;
    public static boolean resumeFlag;
    public int selectedMemberId;
    /**
     * Items listed on rent screen 64. initPageSlots creates the Vector when that screen opens and
     * releasePageFields sets it back to null, so fillRentItems depends on the screen having been
     * initialised first.
     */
    public Vector rentItems = null;
    public Vector buyList = null;
    public DataValue[] warCallRows = null;
    /**
     * Sources for war-call screen 91: warCallRows holds four fields for type 1, and warCallList
     * one row per entry for type 2.
     */
    public Vector warCallList = null;
    public Vector skillList = null;
    public String pendingBanner = null;
    public String notice;
    public Vector sideList;
    public Vector bagList;
    public Dispatcher dispatcher;
    public ChatPanel chatPanel;
    private Sprite savedTargetBadge = null;
    private Sprite savedSecondaryBadge = null;
    /**
     * One lazily loaded sheet per drawSprite index, so the array length is the number of valid
     * indices.
     */
    private SpriteSheet[] spriteCache = new SpriteSheet[3];
    private static HudPanel instance;
    public int unreadCount = -1;
    public Vector chatLines = new Vector();
    /**
     * Lines scrolled by drawLogLines on the login screen.
     */
    public Vector logLines = new Vector();
    /**
     * Static, so packet 1529 from onEnterGame goes out at most once per run of the application
     * rather than once per entry into the world.
     */
    public static boolean quitSent = false;
    /**
     * The one tooltip panel shared by showBattleTip, positionTipArea, showItemInfo, setTipPosition
     * and drawTip; each fill clears it first.
     */
    public ItemList tipPanel = new ItemList(100, 0, 1000, 0, 0);
    /**
     * Encodes which screen may draw the tooltip. drawTip needs a value above 1000 whose remainder
     * modulo 1000 is the screen id, for example 1007 for screen 7; setTipLevel also empties the
     * panel for values of 0 or below.
     */
    private int tipLevel;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static HudPanel getInstance() {
        if (instance == null) {
            instance = new HudPanel();
        }
        return instance;
    }

    /**
     * index selects one of three sprites and must be 0..2. The first call only loads the sprite and
     * resets it to frame 0, so nothing is drawn that frame. Later calls draw the sprite and then
     * advance it one frame.
     */
    public final void drawSprite(Graphics g, int x, int y, int index) {
        if (this.spriteCache[index] == null) {
            // The three sheet ids line up with index 0, 1 and 2. A loaded sheet is kept in
            // spriteCache, so later calls skip loading and go straight to drawing.
            String[] sheetIds = {"7484", "7486", "7487"};
            this.spriteCache[index] = SpriteSheet.load(sheetIds[index], GameConstants.networkPaths[3], 0);
            this.spriteCache[index].setFrame(0, 0);
            return;
        }
        this.spriteCache[index].drawFrame(x, y, g);
        this.spriteCache[index].advance();
    }

    /**
     * Sets the byte in column 2 of the first auto state with the given id to value. ignored and
     * ignoredFlag are not read. The method returns false whether or not a match was found.
     */
    public static boolean setFlagCheck(final int id, final int ignored, final byte value, final boolean ignoredFlag) {
        // Linear scan of GameState.autoStates. Each row's column 0 must be an IntArg and column 2
        // a ByteArg, or the casts fail, and only the first row with a matching id is changed.
        for (int itemCount = GameState.autoStates.size(), i = 0; i < itemCount; ++i) {
            final DataValue[] state;
            if (((IntArg) (state = (DataValue[]) GameState.autoStates.elementAt(i))[0]).value == id) {
                ((ByteArg) state[2]).value = value;
                return false;
            }
        }
        return false;
    }

    /**
     * Passing a null container opens screen 72. Slot 3 is set to requestKind before the switch
     * below reads it, so the request sent depends on requestKind.
     */
    public final void updateEquipSlots(GameScreen container, final int requestKind, final int unused, final DataValue[] unusedRow) {
        if (container == null) {
            // Opening screen 72 here means each request kind below works the same whether or not
            // the caller passes a screen.
            container = ScreenManager.getInstance().showScreen(72);
        }
        container.getSlot(3).setValue(requestKind);
        // Grid 72013 is the one whose first column gets widened for kinds 2842 and 2843.
        final ContainerWidget grid = (ContainerWidget) container.getWidget(72013);
        // Every other kind starts with slot 4 at 0, and that slot is sent in packet 1138 for kinds
        // 2809, 2832, 2835, 2913 and 2915.
        if (requestKind != 2842 && requestKind != 2843) {
            container.getSlot(4).setValue(0);
            if (requestKind == 2902 || requestKind == 2834 || requestKind == 2917 || requestKind == 2918) {
                container.setSlot(5, (Object) null);
            }
        } else {
            if (requestKind == 2843) {
                // swap the first and the last column
                final ContainerWidget swapGrid = (ContainerWidget) container.getWidget(72021);
                final int firstWidth = swapGrid.getColWidth(0);
                swapGrid.setColWidth(0, swapGrid.getColWidth(3));
                swapGrid.setColWidth(3, firstWidth);
            }
            // Column 0 takes column 1's width as well: widths 40 and 30 become 70 and 30, so the
            // first column spans both.
            grid.setColWidth(0, grid.getColWidth(0) + grid.getColWidth(1));
        }
        // The network wait is switched on before the switch for every kind, including kinds that
        // have no case below.
        MainCanvas.setNetworkWait(true, false);
        switch (container.getSlot(3).getValue()) {
            case 2809:
            case 2832:
            case 2835: {
                Messenger.prepare();
                // Sub-command 3 of packet 1138 carries the NPC id followed by slots 4, 0 and 2.
                Messenger.send(1138, new ShortValue((short) 3), new IntArg(WorldCanvas.npcId), container.getSlot(4), container.getSlot(0), container.getSlot(2));
                return;
            }
            case 2834:
            case 2917: {
                // 2917 ends the packet with byte 1 and 2834 with byte 0; otherwise both send the
                // same fields.
                int trailingFlag = 0;
                if (container.getSlot(3).getValue() == 2917) {
                    trailingFlag = 1;
                }
                final DataValue[] row = (DataValue[]) container.getSlotData(5);
                Messenger.prepare();
                // Columns 0 and 1 of the slot-5 row go out between the NPC id and the trailing
                // byte, so that row must hold at least two values.
                Messenger.send(1138, container.getSlot(4), container.getSlot(0), container.getSlot(2), new IntArg(WorldCanvas.npcId), row[0], row[1], new ByteArg((byte) trailingFlag));
                return;
            }
            case 2842:
            case 2843: {
                Messenger.prepare();
                final ByteArg action = new ByteArg((byte) 4);
                final ShortValue target = (ShortValue) container.getSlot(0);
                final DataValue item = container.getSlot(2);
                final int kind = container.getSlot(3).getValue();
                // Only kinds 2842 and 2843 reach this case, so 2843 sends variant 2 and 2842 sends
                // variant 1.
                int variant = 1;
                switch (kind) {
                    case 2840:
                    case 2843:
                        variant = 2;
                        break;
                    default:
                        break;
                }
                // Packet 1519 is action 4 with the slot-0 target, the slot-2 item and the variant
                // byte.
                Messenger.send(1519, action, target, item, new ByteArg((byte) variant));
                return;
            }
            // This packet is written by hand because every value of the slot-5 row is appended.
            // The row length is therefore variable, and Messenger.send's fixed argument list cannot
            // express it.
            case 2902:
            case 2918: {
                int trailingFlag = 0;
                if (container.getSlot(3).getValue() == 2918) {
                    trailingFlag = 1;
                }
                final DataValue[] row = (DataValue[]) container.getSlotData(5);
                final PacketWriter writer = new PacketWriter();
                // The packet starts with command 1138 and sub-command byte 26, then slots 0 and 2,
                // the NPC id, every value of the row, and the 0 or 1 flag.
                writer.writeCommand(1138);
                writer.writeByte(26);
                writer.write(container.getSlot(0));
                writer.write(container.getSlot(2));
                writer.writeInt(WorldCanvas.npcId);
                for (int j = 0; j < row.length; ++j) {
                    writer.write(row[j]);
                }
                writer.writeByte(trailingFlag);
                final GameManager manager = GameManager.getInstance();
                // The finished bytes go out through GameManager.sendSecondary rather than through
                // Messenger.
                manager.sendSecondary(writer.buffer.toByteArray());
                break;
            }
            case 2913:
            case 2915: {
                Messenger.prepare();
                // Same fields as the 2809 group, plus a trailing byte 1.
                Messenger.send(1138, new ShortValue((short) 3), new IntArg(WorldCanvas.npcId), container.getSlot(4), container.getSlot(0), container.getSlot(2), new ByteArg((byte) 1));
                return;
            }
            default:
                break;
        }
    }

    public final void paint(final Graphics graphics) {
        // Paints only the countdown.
        this.drawCountdown(graphics);
    }

    public final void openPanel(final DataValue[] rows, final byte kind) {
        // A panel that is already showing makes the call a no-op. A new panel appears only after
        // drawPanel's 2-second timeout or a clearPanels call.
        if (this.titlePanel == null) {
            // Stamped before either layout is built, so drawPanel can time the panel out.
            this.openTime = System.currentTimeMillis();
            if (kind == 1) {
                // Mode 1 shows six captioned stats. Each caption is paired with the row value at
                // the same position in columns. For example, the first label shows caption 431
                // followed by rows[5].
                final String[] captions = {
                    GameConstants.messageTexts[431], GameConstants.messageTexts[432], GameConstants.messageTexts[433], GameConstants.messageTexts[434], GameConstants.messageTexts[435], GameConstants.messageTexts[436]};
                final int[] columns = {5, 6, 10, 11, 3, 7};
                // The title line holds text 523, and its height is then fitted to that text.
                this.titlePanel = new ItemList(160, 20, 1000, 0, 0);
                this.titlePanel.addItemNoWrap("*0" + GameConstants.messageTexts[523]);
                this.titlePanel.setSize(0, this.titlePanel.totalHeight);
                // Placed 25 px left of the screen's centre and 7 px from the top.
                this.titlePanel.setPosition((MainCanvas.screenWidth >> 1) - 25, 7);
                this.listPanel = new ContainerWidget(MainCanvas.screenWidth - 16, 40, 0, -1);
                // Two equal columns across screenWidth − 16 and three 20 px rows; a 176 px screen
                // gives 80 px columns, so the six stats fill cells 0..5 as three rows of two.
                this.listPanel.setSizes(new int[] {
                    (MainCanvas.screenWidth - 16) / 2, (MainCanvas.screenWidth - 16) / 2}, new int[] {
                    20, 20, 20}, new int[] {
                    MainCanvas.screenWidth - 16, 60});
                // Placed directly under the title line.
                this.listPanel.setPosition((MainCanvas.screenWidth >> 1) - (MainCanvas.screenWidth - 16) / 2, 7 + this.titlePanel.height);
                this.listPanel.setFlag(256, true);
                for (int i = 0; i < 6; ++i) {
                    final Label label;
                    (label = new Label(captions[i] + Integer.toString(rows[columns[i]].getValue()), 80, 20, 0, 0)).color = GameConstants.colorPalette[3];
                    label.setFlag(67108864, false);
                    this.listPanel.setCell(label, i);
                }
                return;
            }
            // Mode 2 shows every entry except the last as a cell and puts the last entry in the
            // text line. Mode 3 keeps cellCount at 0, so no cells are filled and rows[0] becomes
            // the text line.
            if (kind == 2 || kind == 3) {
                // Modes 2 and 3 build the list first, 7 px from the top, and put the text line
                // underneath it.
                this.listPanel = new ContainerWidget(MainCanvas.screenWidth - 16, 96, 0, -1);
                int cellCount = 0;
                // Column 0 is 10 px narrower and column 1 is 10 px wider than half of the width.
                final int[] colWidths = {
                    (MainCanvas.screenWidth - 16) / 2 - 10, (MainCanvas.screenWidth - 16) / 2 + 10};
                if (kind == 2) {
                    cellCount = rows.length - 1;
                }
                this.listPanel.setSizes(colWidths, new int[] {
                    24}, new int[] {
                    MainCanvas.screenWidth - 16, 24});
                this.listPanel.setPosition(8, 7);
                this.listPanel.setFlag(256, true);
                // The cell count is rounded up to an even number, with a minimum of 2. rows.length
                // 4 gives cellCount 3 and 4 cells, while mode 3 gets 2 empty cells.
                this.listPanel.resizeColumns((cellCount <= 0) ? 2 : (cellCount + cellCount % 2));
                this.titlePanel = new ItemList(MainCanvas.screenWidth - 21, 48, 1000, 0, 0);
                // Placed 2 px under the bottom of the list, using the list's final height.
                this.titlePanel.setPosition((MainCanvas.screenWidth >> 1) - (MainCanvas.screenWidth - 16) / 2, this.listPanel.y + this.listPanel.height + 2);
                for (int j = 0; j < cellCount; ++j) {
                    final Label label;
                    (label = new Label(rows[j].toString(), 80, 20, 0, 0)).color = GameConstants.colorPalette[0];
                    label.setFlag(67108864, false);
                    this.listPanel.setCell(label, j);
                }
                // rows must hold at least cellCount + 1 entries, so an empty rows array throws
                // here.
                this.titlePanel.addItemNoWrap(rows[cellCount].toString());
                // Adds 6 px of height below the text.
                this.titlePanel.setSize(0, this.titlePanel.totalHeight + 6);
            }
        }
    }

    public final void drawPanel(final Graphics graphics) {
        // Nothing is drawn while screen 24 is on top, and the timeout below is checked only when
        // drawing happens.
        if (this.listPanel != null && ScreenManager.getInstance().getTopScreenId() != 24) {
            // One tinted backdrop, 3 px in from each screen edge, covers both panels; its height
            // is the sum of the two panel heights.
            Utils.drawTintedPanel(graphics, (MainCanvas.screenWidth >> 1) - (MainCanvas.screenWidth - 6) / 2, 5, MainCanvas.screenWidth - 6, this.listPanel.height + this.titlePanel.height, GameConstants.themeBackground, GameConstants.themeSelect);
            this.listPanel.paint(graphics, false);
            this.titlePanel.paint(graphics, false);
            // The timeout is checked after painting, so the final frame is still drawn before both
            // panels are dropped.
            if (System.currentTimeMillis() - this.openTime > 2000L) {
                this.clearPanels();
            }
        }
    }

    /**
     * Drops both panels and both row caches together, so the next openPanel builds from scratch.
     */
    public final void clearPanels() {
        this.listPanel = null;
        this.titlePanel = null;
        this.currentRows = null;
        this.rowCache = null;
    }

    public static void refreshFlag() {
        // Only list mode 4 touches the flag; any other mode leaves it as it was.
        if (WorldCanvas.listMode != 4) {
            return;
        }
        // More entries than monsterLimit disables the flag; a count equal to the limit leaves it
        // enabled.
        if (GameState.entries.size() > MapActor.monsterLimit) {
            WorldCanvas.enabledFlag = false;
            return;
        }
        WorldCanvas.enabledFlag = true;
    }

    public final void drawCountdown(final Graphics graphics) {
        // countdownPanel must exist whenever the state is positive; startCountdown creates it
        // right after setting the state.
        if (this.countdownState > 0) {
            // The text is rebuilt at most once a second, while the panel is painted on every
            // frame.
            if (System.currentTimeMillis() - this.lastTickTime >= 1000L) {
                if (this.countdownState == 8) {
                    // Count-up: countdownTotal 60 with startTime 5 s ago gives 65, printed as
                    // 00:01:05.
                    this.updateCountdownText(this.countdownTotal + (System.currentTimeMillis() - HudPanel.startTime) / 1000L);
                }
                else {
                    final long remaining;
                    // Count-down: countdownTotal 60 with startTime 70 s ago gives −10, so the text
                    // keeps its last value and is not rewritten.
                    if ((remaining = this.countdownTotal - (System.currentTimeMillis() - HudPanel.startTime) / 1000L) >= 0L) {
                        this.updateCountdownText(remaining);
                    }
                }
                this.lastTickTime = System.currentTimeMillis();
            }
            // Stripe backdrop 1 px wider than the panel on each side, drawn before the text.
            Utils.drawStripes(graphics, this.countdownPanel.x - 1, this.countdownPanel.y, this.countdownPanel.width + 2, this.countdownPanel.height + 1, this.countdownPanel.width + 2);
            this.countdownPanel.paint(graphics, false);
        }
    }

    private void updateCountdownText(final long totalSeconds) {
        if (this.countdownPanel == null) {
            return;
        }
        this.countdownPanel.clear();
        // Starts from an empty buffer, and the optional prefix comes before the time.
        final StringBuffer stringBuffer = Utils.appendString((StringBuffer) null, "");
        if (this.countdownPrefix != null) {
            Utils.appendString(stringBuffer, this.countdownPrefix);
        }
        // The cast applies to totalSeconds before the division. 3725 gives hours 1, rest 125,
        // minutes 2 and seconds 5, printed as 01:02:05; 100 hours or more print three or more hour
        // digits.
        final int hours = (int) totalSeconds / 3600;
        final long rest = totalSeconds % 3600L;
        // Each field below 10 gets a leading zero, so minutes and seconds are always two digits.
        if (hours < 10) {
            Utils.appendString(stringBuffer, "0");
        }
        Utils.appendLong(stringBuffer, hours);
        Utils.appendString(stringBuffer, ":");
        final int minutes = (int) rest / 60;
        final long seconds = rest % 60L;
        if (minutes < 10) {
            Utils.appendString(stringBuffer, "0");
        }
        Utils.appendLong(stringBuffer, minutes);
        Utils.appendString(stringBuffer, ":");
        if (seconds < 10L) {
            Utils.appendString(stringBuffer, "0");
        }
        Utils.appendLong(stringBuffer, seconds);
        this.countdownPanel.addItemNoWrap(stringBuffer.toString());
        // Adds 5 px of padding below the text.
        this.countdownPanel.setSize(0, this.countdownPanel.totalHeight + 5);
    }

    public final void startCountdown(final int countdownState) {
        // A negative argument keeps the current state and prefix and only makes sure the panel
        // exists.
        if (countdownState >= 0) {
            this.countdownState = countdownState;
            this.countdownPrefix = null;
        }
        if (this.countdownPanel == null) {
            // The width is six times one glyph's width plus 5 px. The panel sits flush right at
            // screenHeight/8 + 8, for example y 34 on a 208 px screen.
            this.countdownPanel = new ItemList(GameConstants.defaultFont.stringWidth("\u56fd") * 6 + 5, 100, 1000, 0, 0);
            this.countdownPanel.setPosition(MainCanvas.screenWidth - this.countdownPanel.width, (MainCanvas.screenHeight >> 3) + 8);
        }
    }

    public final void resetCountdown() {
        // Dropping the panel means the next startCountdown builds and positions a new one.
        this.countdownState = 0;
        this.countdownPanel = null;
        this.countdownPrefix = null;
        this.countdownTotal = 0;
    }

    /**
     * Only channel == 1 does anything, and only while screen 20 is open. The count passed on is
     * one more than the lines already in widget 20016.
     */
    public final void syncPrivateChat(final int channel) {
        final GameScreen menu;
        if (channel == 1 && (menu = ScreenManager.getInstance().findScreen(20)) != null) {
            // chatLines then refers to the same Vector object as ChatPanel's privateChat, so
            // changes made through either are seen by both.
            this.chatLines = ChatPanel.getInstance().privateChat;
            final int count = ((ItemList) menu.getWidget(20016)).items.size() + 1;
            ChatPanel.getInstance();
            ChatPanel.refreshList(20016, count, this.chatLines, menu);
        }
    }

    public static void syncView(final GameScreen container) {
        // Cursor cell of grid 10007, which has three cells per row as in handleKey.
        final int cursor = ((ContainerWidget) container.getWidget(10007)).position[0];
        if (container.getCurrentId() == 10007) {
            // Every entry is 16, so the first setPictureFrame call below gets 16 whatever slot 0
            // holds.
            final int[] frames = {16, 16, 16, 16, 16, 16, 16, 16};
            final int row;
            // Rows 0..2 redraw the picture in widget 10022 and row 3 redraws widget 10023; other
            // rows change nothing.
            if ((row = cursor / 3) == 0 || row == 1 || row == 2) {
                final int[] iconCodes;
                // Slot 2 chooses between the two four-entry icon sets, and slot 1 (0..3) picks the
                // icon within the chosen set.
                if (((IntArg) container.getSlot(2)).value == 0) {
                    iconCodes = new int[] {100411, 100414, 100413, 100412};
                }
                else {
                    iconCodes = new int[] {200421, 200424, 200423, 200422};
                }
                // A change on row 0 also resets slot 4 to 0.
                if (row == 0) {
                    ((IntArg) container.getSlot(4)).value = 0;
                }
                ((Label) container.getWidget(10022)).picture = null;
                ((Label) container.getWidget(10022)).setCode(iconCodes[((IntArg) container.getSlot(1)).value], 0, 0);
                // Slot 2 also chooses appearance variant 1 or 2.
                if (((IntArg) container.getSlot(2)).value == 0) {
                    Dispatcher.getInstance();
                    Dispatcher.applyRoleAppearance(container, 1);
                }
                else {
                    Dispatcher.getInstance();
                    Dispatcher.applyRoleAppearance(container, 2);
                }
                ((Label) container.getWidget(10022)).setPictureFrame(frames[((IntArg) container.getSlot(0)).value]);
                ((Label) container.getWidget(10022)).setPictureFrame(((IntArg) container.getSlot(0)).value + 1);
                return;
            }
            if (row == 3) {
                // Slot 3 (0..2) picks one of these three codes.
                final int[] secondIconCodes = {310501, 310701, 310601};
                ((Label) container.getWidget(10023)).picture = null;
                ((Label) container.getWidget(10023)).setCode(secondIconCodes[((IntArg) container.getSlot(3)).value], 0, 0);
            }
        }
    }

    public final void drawLogLines(final Graphics graphics, final GameScreen menu) {
        if (menu == null) {
            return;
        }
        graphics.setColor(0);
        // Text scrolls only while the name field 10006 is visible.
        if (menu.getWidget(10006).isVisible()) {
            final LongValue marqueeStart;
            // Slot 6 holds the marquee start time, and 0 means not started. The time is then
            // stamped and the offset reset to 82 on screens under 200 px wide, or 180 otherwise;
            // handleKey writes 0 there whenever row 0 changes, which restarts the scroll.
            if ((marqueeStart = (LongValue) menu.getSlot(6)).value == 0L) {
                marqueeStart.value = System.currentTimeMillis();
                this.scrollOffset = ((MainCanvas.screenWidth < 200) ? 82 : 180);
            }
            final int layout;
            // Slot 5 equal to 3 selects the compact band from 24 to 82 with text raised by 50; any
            // other value selects 44 to 168 raised by 100. initPageSlots leaves slot 5 at 3.
            final int bandTop = ((layout = ((IntArg) menu.getSlot(5)).value) == 3) ? 24 : 44;
            final int bandBottom = (layout == 3) ? 82 : 168;
            final int textOffset = (layout == 3) ? 50 : 100;
            // Clipped to a 150 px wide band between bandTop and bandBottom, shifted by the
            // screen's scroll.
            graphics.setClip(menu.x, menu.y - menu.scrollY + bandTop, 150, bandBottom - bandTop);
            for (int i = 0; i < this.logLines.size(); ++i) {
                // The advance width of one glyph is used as the step between lines.
                graphics.drawString((String) this.logLines.elementAt(i), menu.x + 10, menu.y + this.scrollOffset - textOffset + i * GameConstants.defaultFont.charWidth('\u56fd') - menu.scrollY, 0);
            }
            // The text holds still for the first 500 ms after the stamp, then rises 1 px per call.
            if (System.currentTimeMillis() - marqueeStart.value > 500L) {
                --this.scrollOffset;
            }
            // Once the whole block has passed above bandTop, measured with the font height, the
            // offset restarts at bandBottom.
            if (this.scrollOffset + this.logLines.size() * GameConstants.defaultFont.getHeight() < bandTop) {
                this.scrollOffset = bandBottom;
            }
        }
    }

    /**
     * Key handler for the login and role-creation screens. choiceRow is the grid row of widget
     * 10007, since each row has 3 cells.
     */
    public final void handleKey(final GameScreen container, final int keyCode) {
        final int[] raceIndices = {4, 5, 6, 7, 8, 9, 10, 11};
        final int[] elementIndices = {0, 1, 2, 3};
        final int[] sexIndices = {17, 19};
        final int[] hairIndices = {18, 20, 21};
        // Row of the cursor in grid 10007; it picks both the slot to change and the cell to
        // relabel at the end.
        final int choiceRow = ((ContainerWidget) container.getWidget(10007)).position[0] / 3;
        final int currentId = container.getCurrentId();
        handled: {
            if (currentId == 10016) {
                if (container.getWidget(10016).isVisible() && (keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1])) {
                    final Vector servers = (Vector) container.getSlotData(9);
                    // The server list has two cells per server, so position/2 picks the entry in
                    // the Vector kept in slot 9.
                    final DataValue[] server = (DataValue[]) servers.elementAt(((ContainerWidget) container.getWidget(10016)).position[0] / 2);
                    // Column 3 is the line count. With 1 or fewer lines the game is entered
                    // directly. Otherwise a menu with one item per line is shown. It is built from
                    // the 9 entries of numerals, so counts above 9 would run past that array.
                    if (server[3].getValue() <= 1) {
                        this.dispatcher.enterServer(container);
                        // The worker thread starts right after the server is entered.
                        GameManager.getInstance().worker.start();
                    }
                    else if (server[3].getValue() > 1) {
                        Dispatcher.getInstance();
                        // The line count is stored as a byte before the line menu opens.
                        Dispatcher.lineCount = (byte) server[3].getValue();
                        final String[] lineNames = new String[server[3].getValue()];
                        final String[] numerals = {
                            "\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u4e03", "\u516b", "\u4e5d"};
                        for (int i = 0; i < server[3].getValue(); ++i) {
                            lineNames[i] = numerals[i] + "\u7ebf";
                        }
                        // Menu type 34 lists one entry per line.
                        GameManager.getInstance().showMenu(-1, -1, 1, 34, 0, lineNames, 67108864, container);
                    }
                }
            }
            else if (container.getCurrentId() == 10006 && keyCode == GameConstants.keyCodes[6]) {
                // Confirm on the name field opens an input dialog pre-filled with the field's
                // current text.
                Dialog.show(GameConstants.messageTexts[375], 10, 0, ((TextField) container.getWidget(10006)).getText().toString(), container);
            }
            else if (keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1]) {
                // Both keyCodes[6] and keyCodes[1] act on the other focuses, but only while the
                // name field is visible.
                if (container.getWidget(10006) != null && container.getWidget(10006).isVisible()) {
                    // Applies to every focus except the role list.
                    if (container.getCurrentId() != 10024) {
                        final String text = ((TextField) container.getWidget(10006)).getText().toString();
                        // Focus 10032 sends command 1083 with byte 0 and the sexIndices entry for
                        // slot 2 (17 or 19), then moves focus back to the name field.
                        if (container.getCurrentId() == 10032) {
                            final DataValue[] command = new DataValue[3];
                            command[0] = new ShortValue((short) 1083);
                            command[1] = new ByteArg((byte) 0);
                            command[2] = new ByteArg((byte) sexIndices[container.getSlot(2).getValue()]);
                            this.dispatcher.sendCommand(command);
                            container.setFocus(10006);
                        }
                        else if (text.indexOf("+") != -1) {
                            // A name containing "+" is refused with a 2-second notice.
                            ScreenManager.getInstance().showNotice("\u540d\u5b57\u4e0d\u80fd\u542b\u52a0\u53f7", 2000L);
                        }
                        else {
                            // An empty name on the name field opens a prompt menu with keys
                            // toScreenKey(10) + 1 and + 101, then leaves the handled block.
                            if (text.equals("") && container.getCurrentId() == 10006) {
                                ScreenManager.getInstance().showMenu(GameConstants.messageTexts[188], "", ScreenManager.getInstance().toScreenKey(10) + 1, ScreenManager.getInstance().toScreenKey(10) + 101, false, container, null);
                                break handled;
                            }
                            // Only keyCodes[1] creates the role; keyCodes[6] with a non-empty name
                            // leaves the block and reaches the tail below.
                            if (keyCode == GameConstants.keyCodes[1]) {
                                this.dispatcher.createRole(container);
                                return;
                            }
                        }
                    }
                    break handled;
                }
                // Without a visible name field, the role list opens a menu for the selected role
                // slot.
                if (container.getCurrentId() == 10024) {
                    this.dispatcher.saveRoleSelection(container);
                    // position modulo 3 picks the roleList entry.
                    final int row = ((ContainerWidget) container.getWidget(10024)).position[0] % 3;
                    final String[] options;
                    // Column 2 of the role row equal to 0 gives a two-entry menu; any other value
                    // gives three entries.
                    if (((DataValue[]) this.chatPanel.roleList.elementAt(row))[2].getValue() == 0) {
                        options = new String[] {
                            "\u521b\u5efa\u4eba\u7269", GameConstants.menuLabels[1]};
                    }
                    else {
                        options = new String[] {
                            "\u767b\u5165", "\u5220\u9664\u4eba\u7269", GameConstants.menuLabels[1]};
                    }
                    GameManager.getInstance().showMenu(-1, -1, 1, 34, 0, options, 67108864, container);
                    return;
                }
            }
        }
        // Up or down on the role list also stores the new selection.
        if (container.getCurrentId() == 10024 && (keyCode == GameConstants.keyCodes[2] || keyCode == GameConstants.keyCodes[3])) {
            this.dispatcher.saveRoleSelection(container);
        }
        if (container.getCurrentId() == 10007) {
            adjusted: {
                // keyCodes[2] decrements the row's slot and keyCodes[3] increments it. Any other
                // key except keyCodes[4] and keyCodes[5] decrements on the left cell (column 0)
                // and increments on the right cell (column 2), while the middle column changes
                // nothing.
                if (keyCode != GameConstants.keyCodes[2]) {
                    if (((ContainerWidget) container.getWidget(10007)).position[0] % 3 != 0 || keyCode == GameConstants.keyCodes[4] || keyCode == GameConstants.keyCodes[5]) {
                        if (keyCode != GameConstants.keyCodes[3]) {
                            if (((ContainerWidget) container.getWidget(10007)).position[0] % 3 != 2 || keyCode == GameConstants.keyCodes[4] || keyCode == GameConstants.keyCodes[5]) {
                                break adjusted;
                            }
                        }
                        ((IntArg) container.getSlot(choiceRow)).value++;
                        switch (choiceRow) {
                            case 0: {
                                // A change on row 0 restarts the marquee and sends packet 1602
                                // with slot 0 + 1, a value from 1 to 8.
                                container.setSlot(6, new LongValue(0L));
                                if (((IntArg) container.getSlot(0)).value > 7) {
                                    container.setSlot(0, new IntArg(0));
                                }
                                Messenger.prepare();
                                Messenger.send(1602, new ByteArg((byte) 1), new IntArg(container.getSlot(0).getValue() + 1));
                                break;
                            }
                            case 1:
                                if (((IntArg) container.getSlot(1)).value > 3) {
                                    container.setSlot(1, new IntArg(0));
                                }
                                break;
                            case 2:
                                if (((IntArg) container.getSlot(2)).value > 1) {
                                    container.setSlot(2, new IntArg(0));
                                }
                                break;
                            case 3:
                                if (((IntArg) container.getSlot(3)).value > 2) {
                                    container.setSlot(3, new IntArg(0));
                                }
                                break;
                            default:
                                break;
                        }
                        break adjusted;
                    }
                }
                ((IntArg) container.getSlot(choiceRow)).value--;
                if (((IntArg) container.getSlot(choiceRow)).value < 0) {
                    if (choiceRow == 0) {
                        container.setSlot(0, new IntArg(7));
                    }
                    else if (choiceRow == 1) {
                        container.setSlot(1, new IntArg(3));
                    }
                    else if (choiceRow == 2) {
                        container.setSlot(2, new IntArg(1));
                    }
                    else if (choiceRow == 3) {
                        container.setSlot(3, new IntArg(2));
                    }
                }
                // As with the increment, a row-0 change restarts the marquee and sends 1602.
                if (choiceRow == 0) {
                    container.setSlot(6, new LongValue(0L));
                    Messenger.prepare();
                    Messenger.send(1602, new ByteArg((byte) 1), new IntArg(container.getSlot(0).getValue() + 1));
                }
            }
            // Converts the four slot indices to race-name indices. For example, slot 2 equal to 1
            // picks sexIndices[1], which is 19.
            final int[] nameIndices = {
                raceIndices[((IntArg) container.getSlot(0)).value], elementIndices[((IntArg) container.getSlot(1)).value], sexIndices[((IntArg) container.getSlot(2)).value], hairIndices[((IntArg) container.getSlot(3)).value]};
            // The chosen name is shown in colour 4 in the middle cell of the changed row.
            final Label label = new Label(GameConstants.raceNames[nameIndices[choiceRow]], GameConstants.colorPalette[4], 0);
            ((ContainerWidget) container.getWidget(10007)).setCell(label, choiceRow * 3 + 1);
        }
    }

    /**
     * Sizes tipPanel to the width of the tip (battleTip's second entry) and centres it on the
     * bottom text line. battleTip must be non-null with at least two entries.
     */
    public final void showBattleTip() {
        this.tipPanel.clear();
        // The width is measured with the "*6" prefix included, matching the text added below.
        final int stringWidth = GameConstants.defaultFont.stringWidth("*6" + getInstance().battleTip[1]);
        this.tipPanel.setSize(stringWidth, GameConstants.defaultFont.getHeight());
        // Centred horizontally on the bottom text line: a 100 px tip on a 240 px screen starts at
        // x 70.
        this.tipPanel.setPosition((MainCanvas.screenWidth >> 1) - (stringWidth >> 1), MainCanvas.screenHeight - GameConstants.defaultFont.getHeight());
        this.tipPanel.addItem("*6" + getInstance().battleTip[1], false);
    }

    public final void loadAutoSettings() {
        // Record 1 holds the flags and records 2 and 3 the saved fixed targets; a null or empty
        // record is skipped.
        final String flagsText = RecordStore.readString("PET_OL_AutoAttackSet", 1);
        final String primaryTarget = RecordStore.readString("PET_OL_AutoAttackSet", 2);
        final String secondaryTarget = RecordStore.readString("PET_OL_AutoAttackSet", 3);
        if (flagsText != null && !flagsText.equals("")) {
            final String[] flagFields;
            // Record 1 is "typeId|four primary flags|three secondary flags|capture", as
            // saveAutoSettings writes it. A record for another player type id deletes the whole
            // store and returns, so records 2 and 3 are not applied either; a malformed number
            // makes Integer.parseInt throw out of this method.
            if (Integer.parseInt((flagFields = Utils.split(flagsText, "|"))[0]) != GameState.player.getTypeId()) {
                RecordStore.deleteSetting("PET_OL_AutoAttackSet");
                return;
            }
            this.autoFlags[0] = Integer.parseInt(flagFields[1]);
            this.autoFlags[1] = Integer.parseInt(flagFields[2]);
            this.autoFlags[2] = Integer.parseInt(flagFields[3]);
            this.autoFlags[3] = Integer.parseInt(flagFields[4]);
            this.secondaryAutoFlags[0] = Integer.parseInt(flagFields[5]);
            this.secondaryAutoFlags[1] = Integer.parseInt(flagFields[6]);
            this.secondaryAutoFlags[2] = Integer.parseInt(flagFields[7]);
            // Only the exact text "false" turns auto capture off; any other text turns it on.
            if (flagFields[8].equals("false")) {
                WorldCanvas.autoCapture = false;
            }
            else {
                WorldCanvas.autoCapture = true;
            }
            // Row 0 takes priority over row 2; with neither set, autoSetting keeps whatever it
            // held before.
            if (this.autoFlags[0] == 1) {
                this.setAutoTargets(0, 0, 1, true);
            }
            else if (this.autoFlags[2] == 1) {
                this.setAutoTargets(0, 0, 2, true);
            }
            // The secondary side picks its mode the same way.
            if (this.secondaryAutoFlags[0] == 1) {
                this.setAutoTargets(0, 0, 1, false);
            }
            else if (this.secondaryAutoFlags[2] == 1) {
                this.setAutoTargets(0, 0, 2, false);
            }
        }
        // Records 2 and 3 hold "name|x|y|iconCode|targetType" for the primary and secondary fixed
        // targets. They are applied only when row 1 of the matching flag set is on, and the target
        // is then recorded with mode 99.
        if (primaryTarget != null && !primaryTarget.equals("")) {
            final String[] primaryFields = Utils.split(primaryTarget, "|");
            // The badge is kept in savedTargetBadge whether or not row 1 is on.
            this.savedTargetBadge = BattleMenu.createIcon(Integer.parseInt(primaryFields[3]));
            if (this.autoFlags[1] == 1) {
                this.targetName = primaryFields[0];
                this.targetBadge = this.savedTargetBadge;
                // Only the primary target sets WorldCanvas.autoTargetType, from field 4.
                WorldCanvas.autoTargetType = Integer.parseInt(primaryFields[4]);
                this.setAutoTargets(Integer.parseInt(primaryFields[1]), Integer.parseInt(primaryFields[2]), 99, true);
                this.autoSetting[2] = 99;
            }
        }
        if (secondaryTarget != null && !secondaryTarget.equals("")) {
            final String[] secondaryFields = Utils.split(secondaryTarget, "|");
            // The secondary badge is kept the same way; field 4 of record 3 is not read.
            this.savedSecondaryBadge = BattleMenu.createIcon(Integer.parseInt(secondaryFields[3]));
            if (this.secondaryAutoFlags[1] == 1) {
                this.secondaryName = secondaryFields[0];
                this.secondaryBadge = this.savedSecondaryBadge;
                this.setAutoTargets(Integer.parseInt(secondaryFields[1]), Integer.parseInt(secondaryFields[2]), 99, false);
            }
        }
    }

    /**
     * With recordId == 1 and no string given, record 1 is rebuilt from the current flags. For
     * example, player 123 with flags {1,0,0,0} and {1,0,0} and auto capture true gives
     * "123|1|0|0|0|1|0|0|true". Other record numbers must be given their text.
     */
    public final void saveAutoSettings(final int recordId, String string) {
        if (string == null && recordId == 1) {
            // The player type id comes first, then each primary flag followed by "|".
            for (int i = 0; i < this.autoFlags.length; ++i) {
                if (i == 0) {
                    string = GameState.player.getTypeId() + "|" + this.autoFlags[i] + "|";
                }
                else {
                    string = string + this.autoFlags[i] + "|";
                }
            }
            for (int j = 0; j < this.secondaryAutoFlags.length; ++j) {
                // The last secondary flag is followed by "|" and the auto capture boolean, with no
                // trailing separator.
                if (j < this.secondaryAutoFlags.length - 1) {
                    string = string + this.secondaryAutoFlags[j] + "|";
                }
                else {
                    string = string + this.secondaryAutoFlags[j] + "|" + WorldCanvas.autoCapture;
                }
            }
        }
        try {
            // A write failure is only printed to the console; the caller is not told.
            RecordStore.writeString("PET_OL_AutoAttackSet", recordId, string);
        }
        catch (Exception ex) {
            System.out.println("\u5199\u5165RMS\u5931\u8d25");
        }
    }

    public final void fillAutoGrids(final GameScreen container) {
        ContainerWidget primaryGrid;
        ContainerWidget secondaryGrid;
        // Screen ids in the 120 thousand range use the event-screen grids; all other screens use
        // the grids of screen 107.
        if (container.id / 1000 == 120) {
            primaryGrid = (ContainerWidget) container.getWidget(120011);
            secondaryGrid = (ContainerWidget) container.getWidget(120014);
        }
        else {
            primaryGrid = (ContainerWidget) container.getWidget(107003);
            secondaryGrid = (ContainerWidget) container.getWidget(107006);
        }
        // Content height ends 20 px above the bottom of the secondary grid.
        container.contentHeight = secondaryGrid.y + secondaryGrid.height - 20;
        // Row captions: entry r is the menu label index for row r of either grid.
        final int[] captionIds = {92, 93, 36, 94};
        // Cells 0..11 fill the primary grid (four rows of three) and 12..20 the secondary grid
        // (three rows of three); every cell starts as "--" in colour 9.
        for (int i = 0; i < 21; ++i) {
            final Label label = new Label("--", GameConstants.colorPalette[9], 0);
            if (i < 12) {
                primaryGrid.setCell(label, i);
                if (i % 3 == 1) {
                    label.setText(GameConstants.menuLabels[captionIds[i / 3]]);
                    // Cell 4 is row 1 of the primary grid, which shows the fixed target's name and
                    // badge when one is set.
                    if (this.targetName != null && i == 4) {
                        label.setAdornment(this.targetBadge);
                        label.setText(this.targetName);
                    }
                }
            }
            else {
                secondaryGrid.setCell(label, i - 12);
                if ((i - 12) % 3 == 1) {
                    label.setText(GameConstants.menuLabels[captionIds[(i - 12) / 3]]);
                    // Cell 16 is row 1 of the secondary grid.
                    if (i == 16 && this.secondaryName != null) {
                        label.setAdornment(this.secondaryBadge);
                        label.setText(this.secondaryName);
                    }
                }
            }
            // Since 12 is a multiple of 3, i % 3 is the column in both grids, so column 2 of each
            // row gets label 95 in colour 4.
            if (i % 3 == 2) {
                label.setText(GameConstants.menuLabels[95]);
                label.color = GameConstants.colorPalette[4];
            }
        }
        // One Sprite is shared by every check label placed below.
        final Sprite icon = new Sprite(5650000);
        // Each checked row has its column-0 "--" replaced by the check icon.
        for (int j = 0; j < this.autoFlags.length; ++j) {
            // Row 3 of the primary grid is checked from WorldCanvas.autoCapture rather than from
            // autoFlags[3].
            if (this.autoFlags[j] == 1 || (j == 3 && WorldCanvas.autoCapture)) {
                final Label check;
                (check = new Label("", 0, 0)).setAdornment(icon);
                primaryGrid.setCell(check, j * 3);
            }
        }
        for (int k = 0; k < this.secondaryAutoFlags.length; ++k) {
            if (this.secondaryAutoFlags[k] == 1) {
                final Label check;
                (check = new Label("", 0, 0)).setAdornment(icon);
                secondaryGrid.setCell(check, k * 3);
            }
        }
    }

    /**
     * Lists the usable rows (column 7 above 0 and not 20, column 9 equal to 0) from the list
     * chosen by mode and source. The first pass only counts rows so the arrays can be sized. This
     * filter must stay identical to the one in findSelectedRow, or the selection maps to the wrong
     * row.
     */
    public final void buildSkillRows(final GameScreen container, final int listId, final byte source, final BattleUnit unit) {
        int rowCount = 0;
        // The row count comes from the same list that both passes below read.
        if (this.mode == 0) {
            if (source == 0) {
                rowCount = GameState.skills.size();
            }
            else if (source == 1) {
                rowCount = this.sideList.size();
            }
            else if (source == 2) {
                rowCount = this.bagList.size();
            }
        }
        else {
            rowCount = GameState.petSkills.size();
        }
        // The list widget is always 26003, whatever listId says.
        final ListWidget listWidget = (ListWidget) container.getWidget(26003);
        listWidget.clearItems();
        // The first pass only counts usable rows, to size the four parallel arrays.
        int usableCount = 0;
        DataValue[] row = null;
        for (int i = 0; i < rowCount; ++i) {
            if (this.mode == 0) {
                if (source == 0) {
                    row = (DataValue[]) GameState.skills.elementAt(i);
                }
                else if (source == 1) {
                    row = (DataValue[]) this.sideList.elementAt(i);
                }
                else if (source == 2) {
                    row = (DataValue[]) this.bagList.elementAt(i);
                }
            }
            else {
                row = (DataValue[]) GameState.petSkills.elementAt(i);
            }
            if (row[7].getValue() > 0 && row[7].getValue() != 20 && row[9].getValue() == 0) {
                ++usableCount;
            }
        }
        // With no usable rows the list stays cleared and no detail is shown.
        if (usableCount <= 0) {
            return;
        }
        final String[] texts = new String[usableCount];
        final Sprite[] icons = new Sprite[usableCount];
        final int[] colors = new int[usableCount];
        final int[] extraInfos = new int[usableCount];
        int index = 0;
        boolean flagOn = false;
        // With no unit, flagOn is false, so every row with bit 0 of column 11 set gets colour 10.
        if (unit != null) {
            flagOn = unit.hasRecord(100);
        }
        for (int i = 0; i < rowCount; ++i) {
            if (this.mode == 0) {
                if (source == 0) {
                    row = (DataValue[]) GameState.skills.elementAt(i);
                }
                else if (source == 1) {
                    row = (DataValue[]) this.sideList.elementAt(i);
                }
                else if (source == 2) {
                    row = (DataValue[]) this.bagList.elementAt(i);
                }
            }
            else {
                row = (DataValue[]) GameState.petSkills.elementAt(i);
            }
            // extraInfos defaults to -1, meaning no battle key. The slot at index is written for
            // every row, but index advances only on usable rows, so the value left behind is the
            // one for the usable row.
            if (usableCount > index) {
                extraInfos[index] = -1;
            }
            if (GameState.battleKeys.size() > 0 && usableCount > index) {
                // The key code is calcBonus(column 1, 9) × 10, matched against column 0 of each
                // battle key; the position of the first match is kept.
                final int code = Dispatcher.calcBonus(row[1].getValue(), 9) * 10;
                for (int keyIndex = 0; keyIndex < GameState.battleKeys.size(); ++keyIndex) {
                    if (((DataValue[]) GameState.battleKeys.elementAt(keyIndex))[0].getValue() == code) {
                        extraInfos[index] = keyIndex;
                        break;
                    }
                }
            }
            if (row[7].getValue() > 0 && row[7].getValue() != 20 && row[9].getValue() == 0) {
                texts[index] = row[0].toString();
                colors[index] = listWidget.color;
                // Column 6 packs cost × 10 + cost type, for example 254 gives cost 25 and type 4.
                final int cost = row[6].getValue() / 10;
                final int costType = row[6].getValue() % 10;
                final int cooldown = BattleScreen.getCooldownTurnsFor(row[1].getValue());
                // Column 5 names the resource. Resource 0 checks item 12 against the cost, with
                // type 2 a flat cost and type 4 per-mille of item 13, so type 4 cost 25 with item
                // 13 at 400 needs 10.
                if (row[5].getValue() == 0) {
                    if ((costType == 2 && cost > GameState.player.getItemValue(12)) || (costType == 4 && GameState.player.getItemValue(13) * cost / 1000 > GameState.player.getItemValue(12))) {
                        colors[index] = 11053224;
                    }
                }
                else if (row[5].getValue() == 1) {
                    // Resource 1 checks item 10 in the same way, with type 4 taken as per-mille of
                    // item 11.
                    if ((costType == 4 && GameState.player.getItemValue(11) * cost / 1000 > GameState.player.getItemValue(10)) || (costType == 2 && cost > GameState.player.getItemValue(10))) {
                        colors[index] = 11053224;
                    }
                    // Skill 111081 is also dimmed while item 10 is below half of item 11.
                    if (row[1].getValue() == 111081 && GameState.player.getItemValue(10) < GameState.player.getItemValue(11) / 2) {
                        colors[index] = 11053224;
                    }
                }
                else if (row[5].getValue() == 2 && ((costType == 2 && cost > GameState.player.getFrameValue(14)) || (costType == 4 && cost * 150 / 1000 > GameState.player.getFrameValue(14)))) {
                    // Resource 2 checks frame value 14, with type 4 taken as per-mille of 150.
                    colors[index] = 11053224;
                }
                // A skill that is still cooling down is dimmed regardless of its cost.
                if (cooldown > 0) {
                    colors[index] = 11053224;
                }
                icons[index] = BattleMenu.createIcon(row[4].getValue());
                // This colour overrides the cost and cooldown colours set above.
                if ((row[11].getValue() & 0x1) != 0x0 && !flagOn) {
                    colors[index] = GameConstants.colorPalette[10];
                }
                if (extraInfos[index] != -1) {
                    // Pads with spaces until text plus icon width reaches cellWidth − 30, then
                    // appends the key position, so the number sits near the right edge.
                    while (GameConstants.defaultFont.stringWidth(texts[index]) + icons[index].getWidth() < listWidget.cellWidth - 30) {
                        texts[index] = texts[index] + " ";
                    }
                    texts[index] = texts[index] + extraInfos[index];
                }
                ++index;
            }
        }
        // The arrays reach the widget in usable-row order, the same order findSelectedRow counts
        // in.
        listWidget.setItems(texts);
        listWidget.itemColors = colors;
        listWidget.setFlag(2, true);
        listWidget.setIcons(icons);
        // The detail panel is filled for whichever item is selected once the list has changed.
        this.showSkillDetail(container, source);
    }

    public final void showSkillDetail(final GameScreen screen, final byte source) {
        final DataValue[] row;
        if ((row = this.findSelectedRow(screen, source)) != null) {
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < row[6].toString().length(); ++i) {
                final char c;
                if ((c = row[6].toString().charAt(i)) != '-') {
                    sb.append(c);
                }
            }
            // In pet mode these stay 0, so the SP line reads 0/0.
            short spValue = 0;
            int spMax = 0;
            // Widget 26005 is shown and refilled on every call.
            screen.showItem(26005);
            final ItemList detail = (ItemList) screen.getWidget(26005);
            detail.setFlag(2, true);
            detail.clear();
            final int resource = row[5].getValue();
            final int cost = row[6].getValue() / 10;
            final int costType = row[6].getValue() % 10;
            final String[] captions = {
                "\u56de\u590d\u3000  ", "\u6d88\u8017\u3000  ", "\u56de\u590d\u603b", "\u6d88\u8017\u603b"};
            final String[] resourceNames = {"MP", "HP", "SP"};
            final int mp;
            final int maxMp;
            final int hp;
            final int maxHp;
            // Mode 0 uses the player's item values; any other mode uses HUD entries 0..3 as HP,
            // max HP, MP and max MP.
            if (getInstance().mode == 0) {
                mp = GameState.player.getItemValue(12);
                maxMp = GameState.player.getItemValue(13);
                hp = GameState.player.getItemValue(10);
                maxHp = GameState.player.getItemValue(11);
                spValue = GameState.player.getFrameValue(14);
                spMax = 150;
            }
            else {
                hp = GameState.hud[0].getValue();
                maxHp = GameState.hud[1].getValue();
                mp = GameState.hud[2].getValue();
                maxMp = GameState.hud[3].getValue();
            }
            // Indexed by column 5 in the same way as resourceNames, so resource 1 shows the HP
            // line.
            final String[] currentLines = {
                "\u5f53\u524dMP   " + mp + "/" + maxMp, "\u5f53\u524dHP   " + hp + "/" + maxHp, "\u5f53\u524dSP   " + spValue + "/" + spMax};
            // Cost types 3 and 4 are shown as percentages, using cost/10. For example, 254 shows
            // "2%". Types 1 and 2 use their own caption, and any other type uses caption 1.
            if (costType != 3 && costType != 4) {
                if (costType != 1 && costType != 2) {
                    detail.addItemNoWrap(captions[1] + cost + resourceNames[resource] + "_" + currentLines[resource]);
                }
                else {
                    detail.addItemNoWrap(captions[costType - 1] + cost + resourceNames[resource] + "_" + currentLines[resource]);
                }
            }
            else {
                detail.addItemNoWrap(captions[costType - 1] + resourceNames[resource] + "\u7684" + cost / 10 + "%_" + currentLines[resource]);
            }
            final int cooldownTurns;
            // The cooldown line is added only while turns remain.
            if ((cooldownTurns = BattleScreen.getCooldownTurnsFor(row[1].getValue())) > 0) {
                detail.addItemNoWrap("\u51b7\u5374\uff1a" + cooldownTurns);
            }
            final int listWidth = screen.getWidget(26003).width;
            // Width follows list 26003, and height is the text plus 10 px.
            detail.setSize(listWidth, detail.totalHeight + 10);
        }
    }

    /**
     * primary picks the primary (true) or secondary (false) target. Each call replaces the whole
     * array, so callers must not keep old references.
     */
    public final void setAutoTargets(final int x, final int y, final int autoMode, final boolean primary) {
        if (primary) {
            this.autoSetting = new int[3];
            this.autoSetting[0] = x;
            this.autoSetting[1] = y;
            this.autoSetting[2] = autoMode;
            return;
        }
        this.altAutoSetting = new int[3];
        this.altAutoSetting[0] = x;
        this.altAutoSetting[1] = y;
        this.altAutoSetting[2] = autoMode;
    }

    /**
     * primaryId and secondaryId are the ids of the primary and secondary grids. Row 1 opens the
     * skill list, rows 0 and 2 are mutually exclusive auto modes, and row 3 toggles auto capture.
     * The settings are saved after every call.
     */
    public final void onToggleAuto(final GameScreen container, final int primaryId, final int secondaryId) {
        // Which grid has focus decides the side, and with it mode 0 or 1 for the skill list.
        if (container.current.id == primaryId) {
            this.mode = 0;
            // With neither a saved record 1 nor a setting, the primary side starts at {0, 0, 1}.
            if (RecordStore.readString("PET_OL_AutoAttackSet", 1) == null && this.autoSetting == null) {
                this.autoSetting = new int[] {0, 0, 1};
            }
            final int cursor = ((ContainerWidget) container.getWidget(primaryId)).position[0];
            // Row 1 opens the skill list on screen 26 instead of changing a flag.
            if (cursor / 3 == 1) {
                this.setTipLevel(0);
                final GameScreen skillScreen = ScreenManager.getInstance().showScreen(26);
                this.buildSkillRows(skillScreen, 26003, (byte) 0, (BattleUnit) null);
            }
            else if (cursor / 3 == 0) {
                // Row 0 sets auto mode 1 and removes the battle tip.
                this.setAutoTargets(0, 0, 1, true);
                getInstance().battleTip = null;
            }
            else if (cursor / 3 == 2) {
                this.setAutoTargets(0, 0, 2, true);
            }
            else if (cursor / 3 == 3) {
                WorldCanvas.autoCapture = !WorldCanvas.autoCapture;
            }
            for (int i = 0; i < this.autoFlags.length; ++i) {
                // Selecting row 0 or 2 clears every other set flag except row 3. Row 3 is cleared
                // whenever auto capture is off.
                if ((this.autoFlags[i] == 1 && (cursor / 3 == 0 || cursor / 3 == 2) && i != 3) || (i == 3 && !WorldCanvas.autoCapture)) {
                    this.autoFlags[i] = 0;
                    final Label label = new Label("--", GameConstants.colorPalette[9], 0);
                    ((ContainerWidget) container.getWidget(primaryId)).setCell(label, i * 3);
                }
            }
            // Selecting a row that is already on clears it in the loop above and sets it again
            // here, so row 0 or 2 stays on. Flags {1,0,0,0} with row 2 selected become {0,0,1,0},
            // and row 3's check follows auto capture.
            if ((this.autoFlags[cursor / 3] == 0 && cursor / 3 != 1 && (cursor / 3 == 0 || cursor / 3 == 2)) || (cursor / 3 == 3 && WorldCanvas.autoCapture)) {
                this.autoFlags[cursor / 3] = 1;
                final Label label;
                (label = new Label("", 0, 0)).setAdornment(new Sprite(5650000));
                ((ContainerWidget) container.getWidget(primaryId)).setCell(label, cursor / 3 * 3);
            }
        }
        else if (container.current.id == secondaryId) {
            final int cursor = ((ContainerWidget) container.getWidget(secondaryId)).position[0];
            // Same pattern for the secondary grid, which has no capture row.
            this.mode = 1;
            if (cursor / 3 == 1) {
                this.setTipLevel(0);
                final GameScreen skillScreen = ScreenManager.getInstance().showScreen(26);
                this.buildSkillRows(skillScreen, 26003, (byte) 0, (BattleUnit) null);
            }
            else if (cursor / 3 == 0) {
                this.setAutoTargets(0, 0, 1, false);
            }
            else if (cursor / 3 == 2) {
                this.setAutoTargets(0, 0, 2, false);
            }
            for (int j = 0; j < this.secondaryAutoFlags.length; ++j) {
                if (this.secondaryAutoFlags[j] == 1 && cursor / 3 != 1 && (cursor / 3 == 0 || cursor / 3 == 2)) {
                    this.secondaryAutoFlags[j] = 0;
                    final Label label = new Label("--", GameConstants.colorPalette[9], 0);
                    ((ContainerWidget) container.getWidget(secondaryId)).setCell(label, j * 3);
                }
            }
            // As on the primary side, the chosen row 0 or 2 ends up checked.
            if (this.secondaryAutoFlags[cursor / 3] == 0 && cursor / 3 != 1 && (cursor / 3 == 0 || cursor / 3 == 2)) {
                this.secondaryAutoFlags[cursor / 3] = 1;
                final Label label;
                (label = new Label("", 0, 0)).setAdornment(new Sprite(5650000));
                ((ContainerWidget) container.getWidget(secondaryId)).setCell(label, cursor / 3 * 3);
            }
        }
        // Every call saves record 1, even when neither grid had focus.
        this.saveAutoSettings(1, (String) null);
    }

    /**
     * Sets the colours and relation flags of a monster from the player's guild and the two
     * five-entry guild lists: stats 28..32 are checked first, then stats 23..27. colors holds the
     * colour indices for name and title, and -1 in colors[0] means the colours set here are kept.
     */
    public static void applyMonsterState(final MapUnit unit) {
        if (unit == null) {
            return;
        }
        // The unit's guild id is its item value 23.
        final int guildId = unit.getItemValue(23);
        // Defaults: name colour 0 and title colour 6.
        final int[] colors = {0, 6};
        final Player player = GameState.player;
        // stateFlags restarts at 0 on every call.
        unit.stateFlags = 0;
        // A unit in the player's own guild gets colours 6 and 3 when no restriction applies.
        if (guildId != 0 && guildId == player.getGuildId()) {
            if (checkRestriction(unit, player, colors, true)) {
                colors[0] = 6;
                colors[1] = 3;
            }
            else {
                unit.stateFlags &= 0x40;
            }
        }
        else if (guildId != 0 && player.getGuildId() != 0) {
            final int[] enemyGuilds = {
                player.getItemValue(23), player.getItemValue(24), player.getItemValue(25), player.getItemValue(26), player.getItemValue(27)};
            final int[] allyGuilds = {
                player.getItemValue(28), player.getItemValue(29), player.getItemValue(30), player.getItemValue(31), player.getItemValue(32)};
            int matched = 0;
            // Player items 28..32 are searched first, from the last entry back.
            for (int i = allyGuilds.length - 1; i >= 0; --i) {
                if (allyGuilds[i] == guildId) {
                    unit.stateFlags = 1;
                    matched = 1;
                    if (checkRestriction(unit, player, colors, false)) {
                        colors[0] = 0;
                        colors[1] = 3;
                    }
                    else {
                        // stateFlags is 0, 1 or 2 at each of these masks, so masking with 0x40
                        // leaves 0 in every restricted case.
                        unit.stateFlags &= 0x40;
                    }
                    break;
                }
            }
            if (matched == 0) {
                for (int j = enemyGuilds.length - 1; j >= 0; --j) {
                    if (enemyGuilds[j] == guildId) {
                        unit.stateFlags = 2;
                        matched = 1;
                        if (checkRestriction(unit, player, colors, false)) {
                            // This branch sets both colours itself and writes -1, so the shared
                            // step below does not override them.
                            unit.setNameColor(GameConstants.colorPalette[0], GameConstants.colorPalette[2]);
                            unit.setTitleColor(GameConstants.colorPalette[0], GameConstants.colorPalette[2]);
                            colors[0] = -1;
                        }
                        else {
                            unit.stateFlags &= 0x40;
                        }
                        break;
                    }
                }
                if (matched == 0) {
                    // With no list match, only the restrictions can change the default colours.
                    checkRestriction(unit, player, colors, false);
                }
            }
        }
        else {
            checkRestriction(unit, player, colors, false);
        }
        // Applies the chosen palette entries unless the enemy branch already set them.
        if (colors[0] >= 0) {
            unit.setNameColor(GameConstants.colorPalette[colors[0]], 0);
            unit.setTitleColor(GameConstants.colorPalette[colors[1]], 0);
        }
        // Threat state is refreshed after the colours and flags are final.
        MapActor.refreshThreat(unit);
    }

    /**
     * A map with flag 0x4000000, or a player in a team, fixes both colours here and returns false.
     * ownGuild picks colour 4 instead of 2 on such maps. Only when neither applies does it return
     * true, letting the caller choose colours.
     */
    private static boolean checkRestriction(final MapUnit unit, final Player player, final int[] colors, final boolean ownGuild) {
        if ((TileMap.getInstance().mapGroup & 0x4000000) != 0x0) {
            if (ownGuild) {
                colors[1] = 4;
                colors[0] = 4;
            }
            else {
                colors[1] = 2;
                colors[0] = 2;
            }
            return false;
        }
        if (player.getTeamId() > 0) {
            // Inside a team, units of another team get colour 2 and teammates colour 4.
            if (player.getTeamId() != unit.getTeamId()) {
                colors[1] = 2;
                colors[0] = 2;
            }
            else {
                colors[1] = 4;
                colors[0] = 4;
            }
            return false;
        }
        return true;
    }

    public static void refreshMonsters() {
        // Every entry of GameState.entries must be a MapUnit, or the cast fails.
        for (int itemCount = GameState.entries.size(), i = 0; i < itemCount; ++i) {
            applyMonsterState((MapUnit) GameState.entries.elementAt(i));
        }
    }

    public final void openHelpMenu() {
        final GameScreen screen;
        // Screen 92 is re-labelled only while its slot 0 is 0 or 1, which setTabState resets by
        // guild rank.
        if ((screen = ScreenManager.getInstance().findScreen(92)) != null && screen.getSlot(0).getValue() < 2) {
            setTabState(screen, 0);
        }
    }

    public static void markReady() {
        final GameScreen screen;
        if ((screen = ScreenManager.getInstance().findScreen(61)) == null) {
            return;
        }
        // onEnterGame waits for this value to reach 100.
        MainCanvas.targetProgress = 100;
    }

    public final void onEnterGame(final GameScreen container) {
        if (container == null) {
            return;
        }
        // Any exception stops the remaining steps and is discarded.
        try {
            // Nothing happens until MainCanvas.targetProgress reaches 100, which markReady sets
            // while screen 61 is open.
            if (MainCanvas.targetProgress >= 100) {
                MainCanvas.getInstance().setProgress(100);
                ScreenManager.gameStarted = true;
                // All screens except 0 are closed before the world canvas is pushed as screen 3.
                ScreenManager.getInstance().closeAllExcept(0);
                ScreenManager.getInstance().pushScreen(3, (byte) 3, WorldCanvas.getInstance());
                WorldCanvas.highlightIcon = this.dispatcher.getHighlightIcon();
                MainCanvas.needsInit = true;
                // Story lines open screen 116; otherwise packet 1529 is sent, at most once per
                // run.
                if (ChatPanel.getInstance().storyLines != null) {
                    ScreenManager.getInstance().showScreen(116).setSlot(1, new ByteArg((byte) 1));
                }
                else if (!HudPanel.quitSent) {
                    HudPanel.quitSent = true;
                    Messenger.prepare();
                    Messenger.send(1529);
                }
                // A pending notice is shown once in screen 117 and then cleared.
                if (getInstance().notice != null) {
                    final GameScreen screen = ScreenManager.getInstance().showScreen(117);
                    final ItemList panel = (ItemList) screen.getWidget(117001);
                    panel.clear();
                    panel.setFlag(8, true);
                    panel.addItemNoWrap(getInstance().notice);
                    screen.contentHeight = panel.totalHeight + 30;
                    getInstance().notice = null;
                }
                // Without player flag 0x4000, an attached pet of type 999 that has a parent pet is
                // detached.
                if ((GameState.player.getFlags() & 0x4000) == 0x0 && GameState.player.attachedPet != null && GameState.player.attachedPet.parentPet != null && GameState.player.attachedPet.getTypeId() == 999) {
                    GameState.player.attachedPet.parentPet = null;
                    GameState.player.attachedPet = null;
                }
                Messenger.prepare();
                // Packet 1303 with byte 7 is sent on each successful entry.
                Messenger.send(1303, new ByteArg((byte) 7));
                // Packet 1145 goes out only when an exit was requested and the pending count is
                // exactly 3.
                if (Player.exitRequested && Dispatcher.getPendingCount() == 3) {
                    final int level = Dispatcher.getCurrentLevel();
                    Messenger.prepare();
                    Messenger.send(1145, new ByteArg((byte) 7), new ByteArg((byte) 1), new IntArg(level));
                }
            }
        }
        catch (Exception ex) {
        }
    }

    public static void showTip(final String s) {
        final GameScreen screen;
        // Replaces the text of widget 61001 when screen 61 is open and has that widget.
        if ((screen = ScreenManager.getInstance().findScreen(61)) != null && screen.getWidget(61001) != null) {
            final ItemList panel = (ItemList) screen.getWidget(61001);
            panel.clear();
            panel.addItemNoWrap(s);
            panel.setSize(0, panel.totalHeight);
        }
    }

    /**
     * attrTable is flat triples of code, text and percent. part == 1 returns the text, and
     * part == 2 returns the value followed by "%". An unknown code or another part returns null.
     */
    public final String lookupAttrText(final int code, final byte part) {
        if (this.attrTable != null) {
            // Steps over whole triples, and the first triple with a matching code decides the
            // result.
            for (int i = 0; i < this.attrTable.length; i += 3) {
                if (code == this.attrTable[i].getValue()) {
                    if (part == 1) {
                        return this.attrTable[i + 1].toString();
                    }
                    if (part == 2) {
                        return Integer.toString(this.attrTable[i + 2].getValue()) + "%";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches code/1000 against column 1. For example, code = 52007 matches 52. The vector must be
     * non-null.
     */
    public static DataValue[] findEntryByCode(final Vector vector, final int code) {
        DataValue[] entry = null;
        for (int i = 0; i < vector.size(); ++i) {
            if ((entry = (DataValue[]) vector.elementAt(i))[1].getValue() == code / 1000) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The returned row is the one whose position among usable rows equals the list selection. It
     * uses the same filter as buildSkillRows.
     */
    public final DataValue[] findSelectedRow(final GameScreen container, final byte source) {
        Vector rows = null;
        // Mode 1 reads pet skills. Another non-zero mode reads pet skills with an active unit
        // whose kind is not 1, reads the player list chosen by source with a kind-1 unit, and
        // reads nothing with no unit.
        if (this.mode != 0 && (BattleScreen.activeUnit == null || BattleScreen.activeUnit.kind != 1 || this.mode == 1)) {
            if (this.mode == 1 || BattleScreen.activeUnit != null) {
                rows = GameState.petSkills;
            }
        }
        else if (source == 0) {
            rows = GameState.skills;
        }
        else if (source == 1) {
            rows = this.sideList;
        }
        else if (source == 2) {
            rows = this.bagList;
        }
        if (rows != null && rows.size() > 0 && (ListWidget) container.getWidget(26003) != null) {
            final int itemCount = rows.size();
            final int selected = ((ListWidget) container.getWidget(26003)).selectedIndex;
            int usableIndex = 0;
            for (int i = 0; i < itemCount; ++i) {
                final DataValue[] row;
                // Counts only rows passing the buildSkillRows filter, so selection 2 returns the
                // third usable row.
                if ((row = (DataValue[]) rows.elementAt(i))[7].getValue() > 0 && row[7].getValue() != 20 && row[9].getValue() == 0) {
                    if (selected == usableIndex) {
                        return row;
                    }
                    ++usableIndex;
                }
            }
            // A selection past the last usable row returns null.
            return null;
        }
        return null;
    }

    /**
     * Acts only while autoBattle is set and widget 108007 is disabled. Entry 108005 switches to
     * page state 2.
     */
    public final void confirmAutoBattle(final GameScreen container) {
        if (container != null && WorldCanvas.autoBattle && !container.getWidget(108007).isVisible()) {
            // Entry 108003 opens settings screen 107 and clears the pending battle command.
            if (container.current.id == 108003) {
                ScreenManager.getInstance().showScreen(107);
                BattleScreen.pendingCommand = 0;
                return;
            }
            // Entry 108004 turns auto battle off and closes screen 108. When battle screen 24 is
            // open, it also restores that screen's menu and cancels its queued orders.
            if (container.current.id == 108004) {
                WorldCanvas.autoBattle = false;
                WorldCanvas.autoActionPending = false;
                ScreenManager.getInstance().closeScreen(108);
                final BattleScreen battleScreen;
                if ((battleScreen = (BattleScreen) ScreenManager.getInstance().findScreen(24)) != null) {
                    battleScreen.showMenu();
                    battleScreen.cancelOrders();
                }
                return;
            }
            if (container.current.id == 108005) {
                this.pageState = 2;
                this.switchPageState(container, this.pageState);
                container.setWidgetState(108007, 1);
            }
        }
    }

    public final void switchPageState(final GameScreen container, final byte state) {
        switch (state) {
            case 1: {
                // Page 1 disables 108007, enables 108001 and focuses 108003.
                container.setWidgetState(108007, 0);
                container.setWidgetState(108001, 1);
                container.setFocus(108003);
                // The count notice is rewritten only while widget 108006 is visible.
                if (((ItemList) container.getWidget(108006)).isVisible()) {
                    ((ItemList) container.getWidget(108006)).clear();
                    ((ItemList) container.getWidget(108006)).addItemNoWrap("*9" + GameConstants.messageTexts[525] + "*2" + Integer.toString(this.autoBattlesLeft) + "*9" + GameConstants.messageTexts[526]);
                    return;
                }
                break;
            }
            case 2: {
                // Page 2 disables 108001, hides 108008 and enables 108007, which it empties.
                container.setWidgetState(108001, 0);
                container.hideWidget(108008);
                container.setWidgetState(108007, 1);
                ((ItemList) container.getWidget(108007)).clear();
                final ItemList hint = (ItemList) container.getWidget(108009);
                final String text = "*9\u5269 *2" + Integer.toString(this.autoBattlesLeft) + GameConstants.messageTexts[551];
                hint.clear();
                // The hint's width comes from a separate measuring string holding the same count;
                // the hint is then placed flush right at the top.
                hint.setSize(hint.font.stringWidth(" \u5269 " + Integer.toString(this.autoBattlesLeft) + " [5]\u952e\u6062\u590d "), 0);
                hint.setPosition(MainCanvas.screenWidth - hint.width, 0);
                hint.addItem(text, false);
                break;
            }
            default:
                break;
        }
    }

    public final void setTipLevel(final int tipLevel) {
        this.tipLevel = tipLevel;
        // A 1×1 panel fails drawTip's height test, so the tip disappears.
        if (tipLevel <= 0) {
            this.tipPanel.clear();
            this.tipPanel.setSize(1, 1);
        }
    }

    public final void positionTipArea(final int x, final int y, final String[] lines) {
        // Resetting the stamp restarts drawTip's 1.5-second delay.
        this.tipShownTime = 0L;
        if (lines == null) {
            this.tipPanel.clear();
            // A height of 1 hides the tip.
            this.tipPanel.setSize(0, 1);
            return;
        }
        this.tipPanel.setPosition(x, y);
        // Tips placed this way are 120 px wide.
        this.showTipLines(lines, 120);
    }

    public final void showItemInfo(final int x, final int y, final Item item) {
        this.tipShownTime = 0L;
        // The line count depends on the item's range. Ranges 100, 110 and 67 get 6 lines, 50 and
        // 51 get 1, 21 gets 2, 20 and 24 get 3, and any other range gets 1.
        int lineCount = 1;
        final GameScreen screen = ScreenManager.getInstance().findScreen(7);
        // A null item empties the tip to height 1, which drawTip treats as hidden.
        if (item == null) {
            this.tipPanel.clear();
            this.tipPanel.setSize(0, 1);
            return;
        }
        if (!Item.isInRange(100, item.mapY) && !Item.isInRange(110, item.mapY) && !Item.isInRange(67, item.mapY)) {
            if (!Item.isInRange(50, item.mapY) && !Item.isInRange(51, item.mapY)) {
                if (Item.isInRange(21, item.mapY)) {
                    lineCount = 2;
                }
                else if (Item.isInRange(20, item.mapY) || Item.isInRange(24, item.mapY)) {
                    lineCount = 3;
                }
            }
            else {
                lineCount = 1;
            }
        }
        else {
            lineCount = 6;
        }
        // One more line is added for the owner name when Dispatcher.mode is 1 and screen 7 has
        // focus on 7001.
        if (Dispatcher.mode == 1 && screen != null && screen.getCurrentId() == 7001) {
            ++lineCount;
        }
        this.tipPanel.setPosition(x, y);
        final String[] lines = new String[lineCount];
        final StringBuffer sb = new StringBuffer();
        Utils.appendString(sb, "*9" + GameConstants.propertyNames[0] + Utils.getRankLabel(item.mapY));
        Utils.appendString(sb, item.label);
        lines[0] = sb.toString();
        StringBuffer priceLine = Utils.appendString((StringBuffer) null, "*9" + GameConstants.mainMenuLabels[155] + "\uff1a");
        // A price above the player's frame type 5 gets the "*2" prefix.
        if (Item.toUnsigned(item.price) > GameState.player.getFrameType(5)) {
            priceLine = Utils.appendString(priceLine, "*2");
        }
        if (item.price != 0) {
            Utils.appendLong(priceLine, Item.toUnsigned(item.price));
            Utils.appendString(priceLine, GameConstants.mainMenuLabels[150]);
        }
        else if (Item.isInRange(100, item.mapY) || Item.isInRange(110, item.mapY) || Item.isInRange(20, item.mapY)) {
            // A free item in range 100, 110 or 20 shows text 477 instead of a number.
            Utils.appendString(priceLine, GameConstants.messageTexts[477]);
        }
        if (!Item.isInRange(100, item.mapY) && !Item.isInRange(110, item.mapY) && !Item.isInRange(67, item.mapY)) {
            if (Item.isInRange(20, item.mapY)) {
                lines[1] = priceLine.toString();
                final StringBuffer useLine = new StringBuffer();
                final String[] restrictions = {
                    GameConstants.messageTexts[464], GameConstants.messageTexts[465], GameConstants.messageTexts[466],
                    "\u53ea\u80fd\u5728\u6253\u602a\u6218\u6597\u4e2d\u4f7f\u7528",
                    "\u53ea\u80fd\u5728pk\u6218\u6597\u4e2d\u4f7f\u7528",
                    "\u53ea\u80fd\u5728\u5207\u78cb\u6218\u6597\u4e2d\u4f7f\u7528",
                    "\u53ea\u80fd\u5728\u6bd4\u6b66\u6218\u6597\u4e2d\u4f7f\u7528"};
                if (item.level / 1000 % 10 - 1 >= 0) {
                    Utils.appendString(useLine, "*9" + GameConstants.messageTexts[467] + restrictions[item.level / 1000 % 10 - 1]);
                }
                lines[2] = useLine.toString();
            }
            else if (Item.isInRange(24, item.mapY)) {
                lines[1] = "*9" + GameConstants.messageTexts[467] + GameConstants.messageTexts[468];
                // State 0 or 4 shows text 361, state 3 shows the literal, and any other state
                // shows text 360.
                if (item.state != 0 && item.state != 4) {
                    if (item.state != 3) {
                        lines[2] = "*9" + GameConstants.messageTexts[255] + "\uff1a" + GameConstants.messageTexts[360];
                    }
                    else {
                        lines[2] = "*9" + GameConstants.messageTexts[255] + "\uff1a" + "*2\u5df2\u7ed1\u5b9a";
                    }
                }
                else {
                    lines[2] = "*9" + GameConstants.messageTexts[255] + "\uff1a" + GameConstants.messageTexts[361];
                }
            }
            else if (Item.isInRange(21, item.mapY)) {
                lines[1] = "*9" + GameConstants.messageTexts[467] + GameConstants.messageTexts[469];
            }
        }
        else {
            lines[1] = priceLine.toString();
            final StringBuffer slotLine = Utils.appendString((StringBuffer) null, "*9" + GameConstants.messageTexts[478]);
            String[] partNames = {
                GameConstants.messageTexts[177], GameConstants.messageTexts[178], GameConstants.messageTexts[179], GameConstants.messageTexts[180], GameConstants.messageTexts[181], GameConstants.messageTexts[662]};
            if (Item.isInRange(64, item.mapY)) {
                partNames = new String[] {
                    GameConstants.messageTexts[657], GameConstants.messageTexts[658], GameConstants.messageTexts[659], GameConstants.messageTexts[660], GameConstants.messageTexts[661], GameConstants.messageTexts[662]};
            }
            final long code = Item.toUnsigned(item.mapY);
            int partIndex;
            // The ten-thousands digit of the unsigned code picks the part. Digit 4 maps to 5 and
            // other digits to digit − 5, so 70123 gives 2; a negative result falls back to 0.
            if ((partIndex = (code / 10000L % 10L == 4L) ? 5 : (int) (code / 10000L % 10L - 5L)) < 0 || partIndex > partNames.length) {
                partIndex = 0;
            }
            Utils.appendString(slotLine, Utils.getRankLabel(item.mapY) + partNames[partIndex]);
            lines[2] = slotLine.toString();
            final StringBuffer durabilityLine = Utils.appendString((StringBuffer) null, "*9" + GameConstants.messageTexts[479]);
            // Durability below a tenth of the maximum gets the "*2" prefix, for example 9 of 100.
            if (item.durability < item.maxDurability / 10) {
                Utils.appendString(durabilityLine, "*2");
            }
            Utils.appendString(durabilityLine, item.durability + "*9/" + item.maxDurability);
            lines[3] = durabilityLine.toString();
            final StringBuffer flagLine = Utils.appendString((StringBuffer) null, "*9" + GameConstants.menuLabels[11] + "\uff1a");
            if (item.flagged == 0) {
                Utils.appendString(flagLine, GameConstants.messageTexts[470]);
            }
            else {
                Utils.appendString(flagLine, "*3" + GameConstants.messageTexts[471]);
            }
            lines[4] = flagLine.toString();
            final StringBuffer bindLine = Utils.appendString((StringBuffer) null, "*9" + GameConstants.messageTexts[255] + "\uff1a");
            // For a bound state, grade 1 shows text 360; otherwise state 3 shows the literal and
            // other states show text 362.
            if (item.state != 0 && item.state != 4) {
                if (item.grade == 1) {
                    Utils.appendString(bindLine, "*3" + GameConstants.messageTexts[360]);
                }
                else if (item.state != 3) {
                    Utils.appendString(bindLine, "*3" + GameConstants.messageTexts[362]);
                }
                else {
                    Utils.appendString(bindLine, "*2\u5df2\u7ed1\u5b9a");
                }
            }
            else {
                Utils.appendString(bindLine, GameConstants.messageTexts[361]);
            }
            lines[5] = bindLine.toString();
        }
        if (Dispatcher.mode == 1 && screen != null && screen.getCurrentId() == 7001) {
            String owner = "";
            // Searches ownedPets from the end for the same code and reads petNames at the same
            // position; with no match the owner stays empty.
            for (int i = this.dispatcher.ownedPets.size() - 1; i >= 0; --i) {
                if (((Item) this.dispatcher.ownedPets.elementAt(i)).code == item.code) {
                    owner = (String) this.dispatcher.petNames.elementAt(i);
                    break;
                }
            }
            lines[lineCount - 1] = Utils.appendString((StringBuffer) null, "*9" + GameConstants.messageTexts[467] + owner).toString();
        }
        int stringWidth = GameConstants.defaultFont.stringWidth(lines[0]);
        for (int j = 0; j < lines.length; ++j) {
            if (lines[j].length() > 8) {
                stringWidth = 110;
                break;
            }
        }
        this.showTipLines(lines, stringWidth);
    }

    public final void setTipPosition(final int x, final int y, final int height) {
        if (this.tipPanel == null) {
            return;
        }
        this.tipPanel.x = (short) x;
        this.tipPanel.y = (short) y;
        // A tip running past the right edge flips to the left of x: x 200 with width 60 on a 240
        // px screen gives 140.
        if (this.tipPanel.x + this.tipPanel.width > MainCanvas.screenWidth) {
            this.tipPanel.x = (short) (this.tipPanel.x - this.tipPanel.width);
        }
        // The lower limit keeps 36 px free at the bottom. A tip past it moves up by its own height
        // and then down by height, so it ends above the anchor.
        if (this.tipPanel.y + this.tipPanel.height > MainCanvas.screenHeight - 36) {
            this.tipPanel.y = (short) (this.tipPanel.y - this.tipPanel.height);
            this.tipPanel.y += height;
        }
        // Both coordinates are kept at 1 or more.
        this.tipPanel.x = ((this.tipPanel.x > 0) ? this.tipPanel.x : (short) 1);
        this.tipPanel.y = ((this.tipPanel.y > 0) ? this.tipPanel.y : (short) 1);
    }

    /**
     * Draws only when tipLevel targets screen screenId and the tip has content. It shows after
     * 1.5 s on a type-12 widget with screen 28 closed, or immediately while screen 26 is open or
     * force is set.
     */
    public final void drawTip(final Graphics graphics, final int screenId, final boolean force) {
        if (this.tipLevel > 1000 && this.tipLevel % 1000 == screenId && this.tipPanel.height > 1) {
            final GameScreen screen;
            if ((screen = ScreenManager.getInstance().findScreen(screenId)) == null) {
                return;
            }
            // The delay starts on the first call that gets this far after the tip was filled.
            if (this.tipShownTime == 0L) {
                this.tipShownTime = System.currentTimeMillis();
            }
            if ((System.currentTimeMillis() - this.tipShownTime > 1500L && screen.current != null && screen.current.getKind() == 12 && ScreenManager.getInstance().findScreen(28) == null) || ScreenManager.getInstance().findScreen(26) != null || force) {
                // Draws a stripe backdrop and a border in themeHint, then the text.
                Utils.drawStripes(graphics, this.tipPanel.x - 1, this.tipPanel.y, this.tipPanel.width + 2, this.tipPanel.height + 1, this.tipPanel.width + 2);
                graphics.setColor(GameConstants.themeHint);
                graphics.drawRect(this.tipPanel.x - 1, this.tipPanel.y, this.tipPanel.width + 2, this.tipPanel.height + 2);
                this.tipPanel.paint(graphics, false);
            }
        }
    }

    private void showTipLines(final String[] lines, final int width) {
        this.tipPanel.clear();
        // The width is set before the lines are added, so the text is laid out within it.
        this.tipPanel.setSize(width, 1);
        if (lines == null) {
            return;
        }
        for (int length = lines.length, i = 0; i < length; ++i) {
            this.tipPanel.addItem(lines[i], false);
        }
        // Height is fitted to the text, then the width is set to the value getMaxHeight returns.
        this.tipPanel.setSize(0, this.tipPanel.totalHeight);
        final int contentSize = this.tipPanel.getMaxHeight();
        this.tipPanel.setSize(contentSize, 0);
        // Re-applies the edge rules at the current position, with no anchor height.
        this.setTipPosition(this.tipPanel.x, this.tipPanel.y, 0);
    }

    public final void update() {
        // The prompt waits until screen 3 is on top; it is then shown once and the request
        // cleared.
        if (this.needsPrompt) {
            final GameScreen screen = ScreenManager.getInstance().findScreen(3);
            if (ScreenManager.getInstance().getTopScreenId() == 3) {
                this.needsPrompt = false;
                ScreenManager.getInstance().showMenu(GameConstants.messageTexts[370], "", ScreenManager.getInstance().toScreenKey(3) + 41, ScreenManager.getInstance().toScreenKey(3) + 42, false, screen, null);
            }
        }
    }

    public static boolean containsValue(final DataValue[] values, final int value) {
        if (values == null) {
            return false;
        }
        // A null array returns false, and so does an empty one.
        for (int i = values.length - 1; i >= 0; --i) {
            if (value == values[i].getValue()) {
                return true;
            }
        }
        return false;
    }

    // also copies the old login record to the new record name
    private static boolean hasNoSavedLogin() {
        String[] login;
        // The new record is read first. Only when it has no login is the old record read and its
        // records 1 and 2 copied, and a failed copy is ignored.
        if ((login = Utils.getLoginField("PET_OL_Login_NEW", 1, 0)) == null) {
            login = Utils.getLoginField("PET_OL_Login", 1, 0);
            try {
                RecordStore.writeString("PET_OL_Login_NEW", 1, RecordStore.readString("PET_OL_Login", 1));
                RecordStore.writeString("PET_OL_Login_NEW", 2, RecordStore.readString("PET_OL_Login", 2));
            }
            catch (Exception ex) {
            }
        }
        // Returns true only when neither record yields a login field.
        if (login != null) {
            return false;
        }
        return true;
    }

    public final void buildStartMenu(final GameScreen container) {
        final boolean guestMode = hasNoSavedLogin();
        final ContainerWidget grid = (ContainerWidget) container.getWidget(109002);
        // Only the length of actions is used here: 7 rows normally and 8 in guest mode.
        int[] actions = {0, 8, 1, 6, 9, 4, 5};
        // 7 rows × 3 cells = 21, or 8 × 3 = 24 with the guest row; handleStartMenuKey tells the
        // two modes apart by this count.
        grid.resizeColumns(21);
        if (guestMode) {
            grid.resizeColumns(24);
            actions = new int[] {7, 0, 8, 1, 6, 9, 4, 5};
        }
        String[] rowNames = {
            "\u5f00\u59cb\u6e38\u620f", "\u7248\u672c\u66f4\u65b0", "\u8d26\u53f7\u5145\u503c", "\u5feb\u901f\u6ce8\u518c", "\u6e38\u620f\u793e\u533a", "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
        if (guestMode) {
            rowNames = new String[] {
                "\u6e38\u5ba2\u8bd5\u73a9", "\u5f00\u59cb\u6e38\u620f", "\u7248\u672c\u66f4\u65b0", "\u8d26\u53f7\u5145\u503c", "\u5feb\u901f\u6ce8\u518c", "\u6e38\u620f\u793e\u533a", "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
        }
        for (int i = 0; i < actions.length; ++i) {
            final Label label;
            (label = new Label("", 0, 0, 0, 0)).setText(rowNames[i]);
            label.color = GameConstants.colorPalette[10];
            // Each name goes in the middle cell of its row, in colour 10.
            grid.setCell(label, i * 3 + 1);
        }
    }

    /**
     * Recolours the row at cell in colour 0. cell must be a middle cell, so cell/3 gives its row.
     */
    public final void highlightMenuRow(final GameScreen container, final int cell) {
        final boolean guestMode = hasNoSavedLogin();
        final ContainerWidget grid = (ContainerWidget) container.getWidget(109002);
        final int[] actions = {0, 8, 1, 6, 9, 4, 5};
        if (guestMode) {
            final int[] guestActions = {7, 0, 8, 1, 6, 9, 4, 5};
        }
        String[] rowNames = {
            "\u5f00\u59cb\u6e38\u620f", "\u7248\u672c\u66f4\u65b0", "\u8d26\u53f7\u5145\u503c", "\u5feb\u901f\u6ce8\u518c", "\u6e38\u620f\u793e\u533a", "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
        if (guestMode) {
            rowNames = new String[] {
                "\u6e38\u5ba2\u8bd5\u73a9", "\u5f00\u59cb\u6e38\u620f", "\u7248\u672c\u66f4\u65b0", "\u8d26\u53f7\u5145\u503c", "\u5feb\u901f\u6ce8\u518c", "\u6e38\u620f\u793e\u533a", "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
        }
        // cell/3 is the row, so cell 4 shows the second name.
        final Label label;
        (label = new Label("", 0, 0, 0, 0)).setText(rowNames[cell / 3]);
        label.color = GameConstants.colorPalette[0];
        grid.setCell(label, cell);
    }

    public final void handleStartMenuKey(final GameScreen container, final int keyCode) {
        final int cell = ((ContainerWidget) container.getWidget(109002)).position[0];
        // Any key other than the two confirm keys either exits (keyCodes[0]) or rebuilds the menu
        // and highlights the cursor row.
        if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
            if (keyCode == GameConstants.keyCodes[0]) {
                MyMidlet.m_Midlet.exit(true);
                return;
            }
            this.buildStartMenu(container);
            this.highlightMenuRow(container, cell);
        }
        else {
            // The rows as shown (24 cells with 游客试玩): a login saved since they were built
            // changes them only on the next move.
            final boolean guestMode = ((ContainerWidget) container.getWidget(109002)).getCount() == 24;
            // Without the guest row, action is row + 1, so row 0 starts the game as action 1. With
            // the guest row, row 0 is action 0 (guest login) and the other rows map to the same
            // actions, so row 2 is action 3 without it and action 2 with it.
            int action = cell / 3 + 1;
            if (guestMode) {
                action = cell / 3;
            }
            if (action == 0) {
                if (guestMode) {
                    this.dispatcher.startGuestLogin();
                    return;
                }
                ScreenManager.getInstance().closeScreen(109);
                ScreenManager.getInstance().showScreen(2);
            }
            else if (action == 1) {
                // Action 1 closes the start menu and opens screen 2.
                ScreenManager.getInstance().closeScreen(109);
                ScreenManager.getInstance().showScreen(2);
            }
            else if (action == 3) {
                // Action 3 opens a prompt keyed toScreenKey(109) + 3.
                ScreenManager.getInstance().showMenu(GameConstants.messageTexts[400], "", ScreenManager.getInstance().toScreenKey(109) + 3, -1, false, container, null);
            }
            else if (action == 7) {
                // Action 7 opens the address held in GameState.title.
                WorldCanvas.openUrl(GameState.title);
            }
            else if (action == 4) {
                Dispatcher.openRegister(0);
            }
            else if (action == 6) {
                ScreenManager.getInstance().showScreen(110);
            }
            else {
                // Action 5 opens a prompt keyed toScreenKey(109) + 4; any other unmatched action
                // does nothing.
                if (action != 2) {
                    if (action == 5) {
                        ScreenManager.getInstance().showMenu(GameConstants.messageTexts[400], "", ScreenManager.getInstance().toScreenKey(109) + 4, -1, false, container, null);
                    }
                    return;
                }
                // Action 2 reloads the network setting, clears the wait state and checks for an
                // update.
                Utils.loadNetSetting();
                this.dispatcher.setWait(false, (String) null);
                this.dispatcher.checkUpdate();
            }
        }
    }

    public static void openTaskMenu() {
        final GameScreen screen = ScreenManager.getInstance().findScreen(1);
        if (screen != null) {
            final ListWidget listWidget = (ListWidget) screen.getWidget(1006);
            final String[] rows = listWidget.getItems();
            // Only the one literal entry of list 1006 triggers the midlet update; screen 1 is
            // closed in every case.
            if (rows[listWidget.selectedIndex].equals("\u81ea\u52a8\u66f4\u65b0")) {
                MyMidlet.m_Midlet.update();
            }
        }
        ScreenManager.getInstance().closeScreen(1);
    }

    public static void openDialog(final GameScreen container, final int kind) {
        final ContainerWidget panel = (ContainerWidget) container.getWidget(71003);
        // Subtraction binds before the shift, so the panel is centred: 240 and 200 give x 20.
        panel.setPosition(MainCanvas.screenWidth - panel.width >> 1, MainCanvas.screenHeight - panel.height >> 1);
        // Slot 0 keeps the panel's y.
        container.getSlot(0).setValue(panel.y);
        // These kinds hide widget 71007 and set the caption: 537 for 2835, and 535 for 2832 and
        // 2915.
        if (kind == 2835 || kind == 2832 || kind == 2915) {
            int captionIndex = 537;
            if (kind == 2832 || kind == 2915) {
                captionIndex = 535;
            }
            ((Label) container.getWidget(71006)).setText(GameConstants.messageTexts[captionIndex]);
            container.hideWidget(71007);
        }
    }

    public static void confirmTitle(final GameScreen container) {
        if (container != null && container.getWidget(110001) != null) {
            // Only focus 110001 opens the prompt, keyed toScreenKey(110) + 2 and + 102.
            if (container.getCurrentId() == 110001) {
                ScreenManager.getInstance().showMenu("", GameConstants.messageTexts[400], ScreenManager.getInstance().toScreenKey(110) + 2, ScreenManager.getInstance().toScreenKey(110) + 102, false, container, null);
            }
        }
    }

    public static void setTitleText(final String s, final GameScreen container) {
        final ItemList panel;
        (panel = (ItemList) container.getWidget(102001)).clear();
        if (s != null) {
            // Each "_"-separated part becomes its own line; a null string leaves the panel empty.
            final String[] split = Utils.split(s, "_");
            for (int i = 0; i < split.length; ++i) {
                panel.addItemNoWrap(split[i]);
            }
        }
        // Leaves 40 px of room below the text.
        container.contentHeight = ((ItemList) container.getWidget(102001)).totalHeight + 40;
    }

    /**
     * Opening from 105003 passes true as the third argument to fillUnitList.
     */
    public static void openPetPicker(final GameScreen container) {
        final GameScreen screen;
        (screen = ScreenManager.getInstance().showScreen(47)).setLabels(GameConstants.mainMenuLabels[52], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
        // Slot 1 of screen 47 is set to 1 before the list is filled.
        screen.setSlot(1, new ByteArg((byte) 1));
        boolean fromGuardSlot = false;
        if (container.getCurrentId() == 105003) {
            fromGuardSlot = true;
        }
        BattleMenu.getInstance().fillUnitList(screen, true, fromGuardSlot);
    }

    public final void confirmFusion(final GameScreen container) {
        final int currentId = container.getCurrentId();
        // Focus 105003 or 105004 handles a pet slot, while 105007 and 105008 act on the result.
        if (currentId != 105003 && currentId != 105004) {
            if (currentId == 105007) {
                // With a result in 105007, packet 1506 sub 3 sends the first cell ids of both
                // slots; screen 106 then opens and the network wait starts.
                if (((ContainerWidget) container.getWidget(105007)).cells[0] != null) {
                    final int first = ((ContainerWidget) container.getWidget(105003)).cells[0].id;
                    final int second = ((ContainerWidget) container.getWidget(105004)).cells[0].id;
                    Messenger.prepare();
                    Messenger.send(1506, new ShortValue((short) 3), new IntArg(first), new IntArg(second));
                    ScreenManager.getInstance().showScreen(106);
                    MainCanvas.setNetworkWait(true, false);
                    return;
                }
            }
            else if (currentId == 105008) {
                // 105008 asks for confirmation when there is a result and otherwise shows text
                // 539.
                if (((ContainerWidget) container.getWidget(105007)).cells[0] != null) {
                    ScreenManager.getInstance().showMenu("", GameConstants.messageTexts[538], ScreenManager.getInstance().toScreenKey(105) + 2, ScreenManager.getInstance().toScreenKey(105) + 101, false, container, null);
                    return;
                }
                ScreenManager.getInstance().showNotice(GameConstants.messageTexts[539], 0L);
            }
            return;
        }
        // 105003 refuses while slot 0 is 1, with a 1-second notice.
        if (currentId == 105003 && container.getSlot(0).getValue() == 1) {
            ScreenManager.getInstance().showNotice("\u8be5\u4f4d\u7f6e\u53ea\u80fd\u653e\u5165\u5e2e\u6d3e\u5b88\u62a4\u517d\uff01", 1000L);
            return;
        }
        final ContainerWidget grid = (ContainerWidget) container.getWidget(container.getCurrentId());
        // An empty slot opens the picker, and a filled one offers two actions in menu 68.
        if (grid.cells[0] == null) {
            openPetPicker(container);
            return;
        }
        GameManager.getInstance().showMenu(-1, -1, 1, 68, 0, new String[] {
            GameConstants.menuLabels[2], GameConstants.menuLabels[141]}, 67108864, container);
    }

    public final void sendRecordPanel(final byte b, final byte b2) {
        final GameScreen screen = ScreenManager.getInstance().showScreen(82);
        Messenger.prepare();
        // Requests the page in slot 1 with GameConstants.pageCount rows.
        Messenger.send(1136, new ByteArg((byte) 1), (ByteArg) screen.getSlot(1), new ByteArg(GameConstants.pageCount));
        // Kind 6 has no label case in updateRecordPage, so it only steps the page label.
        screen.setSlot(0, new ByteArg((byte) 6));
        this.updateRecordPage(screen);
    }

    public final void updateRecordPage(final GameScreen screen) {
        if (screen != null) {
            // The first switch sets the title and labels for kinds 1, 2, 3, 4, 5 and 7.
            switch (screen.getSlot(0).getValue()) {
                case 1:
                    screen.labels[2] = GameConstants.mainMenuLabels[94];
                    screen.hideWidget(82008);
                    ((Label) screen.getWidget(82002)).setText(GameConstants.slotNames[0]);
                    ((Label) screen.getWidget(82003)).setText(GameConstants.messageTexts[212]);
                    break;
                case 2:
                case 3:
                case 7:
                    screen.labels[2] = "\u5468\u56f4\u5e2e\u6d3e";
                    // Kinds 2, 3 and 7 set flag 131328 on list 82006 and disable 82003.
                    screen.getWidget(82006).setFlag(131328, true);
                    ((Label) screen.getWidget(82002)).setText(GameConstants.mainMenuLabels[145]);
                    screen.setWidgetState(82003, 0);
                    break;
                case 4:
                    screen.labels[2] = GameConstants.mainMenuLabels[143];
                    screen.hideWidget(82008);
                    ((Label) screen.getWidget(82002)).setText(GameConstants.slotNames[0]);
                    ((Label) screen.getWidget(82003)).setText(GameConstants.messageTexts[212]);
                    break;
                case 5:
                    screen.labels[2] = GameConstants.mainMenuLabels[144];
                    screen.hideWidget(82008);
                    ((Label) screen.getWidget(82002)).setText(GameConstants.slotNames[0]);
                    ((Label) screen.getWidget(82003)).setText(GameConstants.messageTexts[212]);
                    break;
                default:
                    break;
            }
        }
        if (screen != null) {
            switch (screen.getSlot(0).getValue()) {
                case 1: {
                    final ListWidget list = (ListWidget) screen.getWidget(82007);
                    final String[] rows = list.getItems();
                    final String[] entries;
                    // Rank 0 appends one entry after the existing ones; any other rank drops the
                    // first entry. With L as label 94, [A, B, C] becomes [A, B, C, L] or [B, C,
                    // L].
                    if (GameState.player.getGuildRank() == 0) {
                        entries = new String[rows.length + 1];
                        System.arraycopy(rows, 0, entries, 0, rows.length);
                    }
                    else {
                        entries = new String[rows.length];
                        System.arraycopy(rows, 1, entries, 0, rows.length - 1);
                    }
                    entries[entries.length - 1] = GameConstants.mainMenuLabels[94];
                    final int contentSize = list.getContentHeight();
                    // The height grows by one cell, measured before the new items are set.
                    list.setSize(0, contentSize + list.cellHeight);
                    list.setItems(entries);
                    break;
                }
                default:
                    break;
            }
        }
        // Step 0 refreshes the page label without a request, because checkRange returns false for
        // step 0.
        this.stepRecordPage(screen, 0);
    }

    public final void stepRecordPage(final GameScreen screen, final int step) {
        if (screen != null && screen.getWidget(82006) != null) {
            final int kind;
            // Only kinds 1, 2, 3, 6, 7 and 8 have pages.
            if ((kind = screen.getSlot(0).getValue()) != 8 && kind != 1 && kind != 2 && kind != 3 && kind != 6 && kind != 7) {
                return;
            }
            // Slot 1 is the page and slot 2 the total, starting at 1; widget id 0 is passed for
            // both arrows.
            final boolean changed = checkRange(screen, step, 1, 2, 0, 0, 1);
            updateRecordLabels(screen, screen.getSlot(1).getValue(), screen.getSlot(2).getValue());
            if (changed) {
                // Kinds 1, 6 and 8 request the new page, while 2, 3 and 7 only update the label.
                switch (kind) {
                    case 1:
                    case 6: {
                        Messenger.prepare();
                        Messenger.send(1136, new ByteArg((byte) 1), (ByteArg) screen.getSlot(1), new ByteArg(GameConstants.pageCount));
                        return;
                    }
                    case 8: {
                        Messenger.prepare();
                        // Kind 8 uses packet 1700 with display mode, page size and page.
                        Messenger.send(1700, new ByteArg(GameConstants.displayMode), new ShortValue((short) GameConstants.pageCount), new ShortValue((short) screen.getSlot(1).getValue()));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    public static void updateRecordLabels(final GameScreen container, final int page, final int total) {
        if (total <= 0) {
            return;
        }
        // Page 2 of 5 gives "2/5"; a total of 0 or less leaves pageInfo as it was.
        final StringBuffer sb = Utils.appendLong((StringBuffer) null, page);
        Utils.appendString(sb, "/");
        Utils.appendLong(sb, total);
        container.pageInfo = sb.toString();
    }

    /**
     * Moves slot valueSlot by step within [min, value of slot maxSlot]. For example, page 1 with
     * min 1 and step -1 stays at 1 and returns false. Widgets lowWidget and highWidget are
     * highlighted when the new value sits at an end. It returns true only when the value changed.
     */
    public static boolean checkRange(final GameScreen container, final int step, final int valueSlot, final int maxSlot, final int lowWidget, final int highWidget, final int min) {
        final int max = container.getSlot(maxSlot).getValue();
        int next;
        if ((next = container.getSlot(valueSlot).getValue() + step) < min || next > max) {
            // An out-of-range move reverts: page 5 of 5 with step 1 becomes 6 and then 5 again.
            next -= step;
        }
        // Arrow colours change only when lowWidget exists, and highWidget must then exist too.
        if (container.getWidget(lowWidget) != null) {
            container.getWidget(lowWidget).color = GameConstants.colorPalette[4];
            container.getWidget(highWidget).color = GameConstants.colorPalette[4];
            if (next == min) {
                container.getWidget(lowWidget).color = GameConstants.colorPalette[10];
            }
            if (next == max) {
                container.getWidget(highWidget).color = GameConstants.colorPalette[10];
            }
        }
        // Step 0 never changes the value; a negative step at min or a positive step at max also
        // returns false.
        if (step != 0 && (step >= 0 || container.getSlot(valueSlot).getValue() != min) && (step <= 0 || container.getSlot(valueSlot).getValue() != max)) {
            container.getSlot(valueSlot).setValue(next);
            return true;
        }
        return false;
    }

    /**
     * Removes each grid row whose first cell's value equals value. Slot 6 keeps per-cell text joined
     * by "_@", and it is rebuilt without the removed row so indices stay aligned. Removing the
     * last row hides the grid.
     */
    public static void removeRowsByValue(final GameScreen container, final int value) {
        if (container == null) {
            return;
        }
        final ContainerWidget grid = (ContainerWidget) container.getWidget(54007);
        // position[1] is the current cell count, and the loop visits the first cell of each row.
        int count = grid.position[1];
        final int columns = grid.colWidths.length;
        for (int i = 0; i < count; i += columns) {
            final Widget widget;
            if ((widget = GameScreen.findWidget(container, 54007, i)) != null && widget.value == value) {
                final String text = container.getSlot(6).toString();
                int index = i;
                final ContainerWidget rowGrid = (ContainerWidget) container.getWidget(54007);
                if (index < 0) {
                    index = rowGrid.position[0];
                }
                final int rowLength = rowGrid.colWidths.length;
                // Row of the cell: cell 6 in a 3-column grid is row 2.
                final int removedRow = index / rowLength;
                final int total = rowGrid.position[1];
                final int remaining = total - rowLength;
                String joined;
                // Removing the only row empties and hides the grid and sets slot 6 to "".
                if (remaining <= 0) {
                    rowGrid.clearCells();
                    container.hideWidget(54007);
                    joined = "";
                }
                else {
                    String[] texts = null;
                    if (text != null && !text.equals("")) {
                        texts = Utils.split(text, "_@");
                    }
                    final Widget[] cells = new Widget[remaining];
                    final byte[] flags = new byte[remaining];
                    final StringBuffer sb = Utils.appendString((StringBuffer) null, "");
                    int kept = 0;
                    for (int j = 0; j < total; ++j) {
                        if (j / rowLength != removedRow) {
                            cells[kept] = rowGrid.cells[j];
                            // Cells beyond the flag array get flag -1.
                            flags[kept] = ((j < rowGrid.cellFlags.length) ? rowGrid.cellFlags[j] : (byte) -1);
                            if (texts != null) {
                                // texts must have an entry for every cell being kept.
                                Utils.appendString(sb, texts[j]);
                                Utils.appendString(sb, "_@");
                            }
                            ++kept;
                        }
                    }
                    rowGrid.resizeColumns(remaining);
                    // A cursor past the new end moves to the last row in the same column:
                    // remaining 6 with 3 columns and cursor 7 becomes 4.
                    if (rowGrid.position[0] >= remaining) {
                        rowGrid.position[0] = remaining - rowLength + rowGrid.position[0] % rowLength;
                    }
                    for (int k = 0; k < remaining; ++k) {
                        rowGrid.setCell(cells[k], k);
                        rowGrid.setFlag(k, flags[k]);
                    }
                    joined = sb.toString();
                }
                ((StringArg) container.getSlot(6)).setText(joined);
                // The count shrinks by one row and i steps back, so the row that moved into this
                // position is checked next.
                count -= columns;
                i -= columns;
            }
        }
    }

    /**
     * Cases 1 and 2 fall through into default on purpose, so they also show widget 53004. Slot 0
     * is the page kind pageKind, slot 1 the limit (the highest tax rate on page 5).
     */
    public final void showGuildPage(final byte pageKind, final int limit) {
        final GameScreen screen = ScreenManager.getInstance().showScreen(53);
        // Slot 0 is set before being read back into kind.
        screen.setSlot(0, new ByteArg(pageKind));
        screen.setSlot(1, new IntArg(limit));
        final byte kind = ((ByteArg) screen.getSlot(0)).value;
        screen.showItem(53005);
        switch (kind) {
            case 1: {
                screen.setLabels(GameConstants.guildLabels[24], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                final byte rank;
                // Ranks 1..4 and 6 also see list 53003.
                if (((rank = GameState.player.getGuildRank()) > 0 && rank <= 4) || rank == 6) {
                    screen.setWidgetVisible(53003, true);
                }
            }
            case 2:
                screen.setLabels(GameConstants.guildLabels[25], "", GameConstants.menuLabels[1]);
            default: {
                screen.showItem(53004);
                break;
            }
            // Kind 3 shows an empty input and a "*4" caption line built from text 217.
            case 3: {
                screen.setLabels(GameConstants.guildLabels[26], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                screen.setWidgetVisible(53006, true);
                ((TextField) screen.getWidget(53006)).setText("");
                final StringBuffer sb = Utils.appendString((StringBuffer) null, "*4");
                Utils.appendString(sb, GameConstants.messageTexts[217]);
                Utils.appendString(sb, "\uff1a");
                ((ItemList) screen.getWidget(53005)).addItem(sb.toString(), false);
                break;
            }
            case 4: {
                screen.setLabels(GameConstants.guildLabels[27], "", GameConstants.menuLabels[1]);
                screen.showItem(53007);
                screen.showItem(53008);
                break;
            }
            // Kind 5 shows the empty rate input.
            case 5: {
                screen.setLabels("\u8bbe\u7f6e\u7a0e\u7387", GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                screen.setWidgetVisible(53006, true);
                ((TextField) screen.getWidget(53006)).setText("");
                break;
            }
        }
        // Only kinds 0 and 1 refill the notice text.
        refreshGuildNotice(screen);
        // Kind 4 focuses 53007; every other kind focuses 53003.
        focusGuildPage(screen, ((ByteArg) screen.getSlot(0)).value);
    }

    public static void refreshGuildNotice(final GameScreen screen) {
        if (screen == null) {
            return;
        }
        if (screen.getSlot(0).getValue() == 0 || screen.getSlot(0).getValue() == 1) {
            final ItemList panel;
            (panel = (ItemList) screen.getWidget(53005)).clear();
            // Shows the slot 2 text, indented by six spaces.
            panel.addItem("      " + ((StringArg) screen.getSlot(2)).toString(), false);
            panel.setSize(0, panel.totalHeight);
        }
    }

    public static void focusGuildPage(final GameScreen container, final int phase) {
        int focusId;
        if (phase == 4) {
            focusId = 53007;
        }
        else {
            focusId = 53003;
        }
        container.setFocus(focusId);
    }

    public static void handleGuildPageKey(final GameScreen container, final int keyCode) {
        if (container == null) {
            return;
        }
        final byte kind = ((ByteArg) container.getSlot(0)).value;
        final int currentId = container.getCurrentId();
        switch (kind) {
            case 1: {
                if (currentId == 53003) {
                    // Kind 1 on list 53003: entry 0 opens an edit dialog for the notice in slot 2,
                    // and entry 1 sends it with packet 1107 sub 20.
                    switch (((ListWidget) container.getWidget(53003)).selectedIndex) {
                        case 0:
                            Dialog.show(GameConstants.messageTexts[375], 50, 0, ((StringArg) container.getSlot(2)).toString(), container.listener);
                            return;
                        case 1: {
                            Messenger.prepare();
                            Messenger.send(1107, new ShortValue((short) 20), (StringArg) container.getSlot(2));
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                break;
            }
            case 3: {
                // keyCodes[14] is ignored on kinds 3 and 5.
                if (MainCanvas.currentKey == GameConstants.keyCodes[14]) {
                    return;
                }
                // Confirm on field 53006 opens an input dialog; any other key submits the amount.
                if (container.getCurrentId() == 53006 && keyCode == GameConstants.keyCodes[6]) {
                    Dialog.show("\u8bf7\u8f93\u5165\u91d1\u94b1", 9, 2, ((TextField) container.getWidget(53006)).getText().toString(), container);
                    return;
                }
                final int amount;
                // An amount of 0 or below raises an alert; a valid amount goes out as 1107 sub 10
                // and the field is cleared.
                if ((amount = ((TextField) container.getWidget(53006)).getIntValue()) <= 0) {
                    ScreenManager.getInstance().showAlert(GameConstants.messageTexts[217] + "\uff01", "");
                    return;
                }
                Messenger.prepare();
                Messenger.send(1107, new ShortValue((short) 10), new IntArg(amount));
                ((TextField) container.getWidget(53006)).setText("");
                return;
            }
            case 5: {
                if (MainCanvas.currentKey == GameConstants.keyCodes[14]) {
                    return;
                }
                if (container.getCurrentId() == 53006) {
                    if (keyCode == GameConstants.keyCodes[6]) {
                        Dialog.show("\u65b0\u7a0e\u7387(\u5355\u4f4d:\u5343\u5206\u4e4b\u4e00)\uff1a", 4, 2, ((TextField) container.getWidget(53006)).getText().toString(), container);
                        return;
                    }
                    final int rate;
                    // The rate is in thousandths, so 125 is shown as 12.5%; a negative rate raises
                    // an alert.
                    if ((rate = ((TextField) container.getWidget(53006)).getIntValue()) < 0) {
                        ScreenManager.getInstance().showAlert("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u7a0e\u7387\uff01", "");
                        return;
                    }
                    final StringBuffer sb = Utils.appendString((StringBuffer) null, "\u4f60\u786e\u5b9a\u8981\u8bbe\u7f6e\u65b0\u7684\u7a0e\u7387\u4e3a*2");
                    Utils.appendLong(sb, rate / 10);
                    Utils.appendString(sb, ".");
                    Utils.appendLong(sb, rate % 10);
                    Utils.appendString(sb, "%*0\u5417");
                    // The confirmation menu uses key toScreenKey(53) + 2.
                    ScreenManager.getInstance().showMenu(sb.toString(), "", ScreenManager.getInstance().toScreenKey(53) + 2, -1, false, container, null);
                }
                break;
            }
            default:
                break;
        }
    }

    public static void closeGuildPage() {
        ScreenManager.getInstance().closeScreen(53);
    }

    public static void refreshStatus(final GameScreen container) {
        if (container != null && container.getWidget(53006) != null) {
            final int kind;
            if ((kind = container.getSlot(0).getValue()) != 3 && kind != 5) {
                return;
            }
            final int intValue = ((TextField) container.getWidget(53006)).getIntValue();
            int limit;
            // Kind 3 caps the amount at player items 15 plus 16, so 80 + 20 = 100 turns 150 into
            // "100"; kind 5 caps at the slot 1 limit.
            if (kind == 3) {
                limit = ((IntArg) GameState.player.items.elementAt(15)).value + ((IntArg) GameState.player.items.elementAt(16)).value;
            }
            else {
                limit = container.getSlot(1).getValue();
            }
            if (intValue > limit) {
                ((TextField) container.getWidget(53006)).setText(Integer.toString(limit));
            }
        }
    }

    public final void openCityMenu(GameScreen container, final int kind) {
        if (container == null) {
            container = ScreenManager.getInstance().showScreen(92);
        }
        setTabState(container, kind);
        // Kinds 2, 4 and 5 shift the columns of both grids left by one.
        if (kind == 2 || kind == 4 || kind == 5) {
            centerLayout((ContainerWidget) container.getWidget(92003));
            centerLayout((ContainerWidget) container.getWidget(92004));
        }
        // The first page is requested straight away.
        requestGuildPage(container);
    }

    private static void centerLayout(final ContainerWidget grid) {
        // Column 0 is dropped and half its width added to each of columns 1 and 2, which move into
        // positions 0 and 1: widths 20, 60, 80 become 70, 90, 0.
        final int half = grid.getColWidth(0) / 2;
        final int[] widths = {grid.getColWidth(1) + half, grid.getColWidth(2) + half, 0};
        for (int i = 0; i < 3; ++i) {
            grid.setColWidth(i, widths[i]);
        }
    }

    private static void setTabState(final GameScreen screen, final int kind) {
        int value = 0;
        switch (kind) {
            case 0:
            case 1: {
                int leftLabel = 2;
                // Guild rank 0 turns kind 0 or 1 into slot value 1 with left label 0; other ranks
                // keep slot value 0 with left label 2.
                if (GameState.player.getGuildRank() == 0) {
                    leftLabel = 0;
                    value = 1;
                }
                screen.setLabels(GameConstants.mainMenuLabels[194], GameConstants.menuLabels[leftLabel], GameConstants.menuLabels[1]);
                break;
            }
            case 2:
                value = kind;
                screen.setLabels("\u5e2e\u6d3e\u5217\u8868", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                break;
            case 3:
            case 4: {
                value = kind;
                String title;
                if (kind == 4) {
                    title = "\u57ce\u5e02\u5217\u8868";
                }
                else {
                    title = "\u5e2e\u6218\u5217\u8868";
                }
                screen.setLabels(title, GameConstants.menuLabels[2], GameConstants.menuLabels[1]);
                break;
            }
            case 5:
                value = kind;
                screen.setLabels("\u57ce\u5e02\u6218\u4e89", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                break;
            default:
                break;
        }
        // Kinds outside 0..5 leave slot 0 at 0.
        screen.getSlot(0).setValue(value);
    }

    public final void selectTab(final int pageCount) {
        final GameScreen screen;
        if ((screen = ScreenManager.getInstance().findScreen(92)) != null) {
            // Slot 1 takes the given page total, and the label uses slot 2 as the current page.
            screen.getSlot(1).setValue(pageCount);
            updateRecordLabels(screen, screen.getSlot(2).getValue(), pageCount);
        }
    }

    public final void openSignup(final GameScreen container) {
        if (container != null && container.getWidget(92004) != null) {
            if (container.getCurrentId() == 92004) {
                // The action depends on the tab in slot 0 and uses the guild entry returned by
                // findWidget(container, 92004, 1000); tab 2 does nothing.
                switch (container.getSlot(0).getValue()) {
                    case 0: {
                        Messenger.prepare();
                        // Tab 0 sends packet 1608 sub 2 with 173002, 0 and the entry's value.
                        Messenger.send(1608, new ShortValue((short) 2), new IntArg(173002), new IntArg(0), new IntArg(GameScreen.findWidget(container, 92004, 1000).value));
                        return;
                    }
                    case 1:
                        GameManager.getInstance().showMenu(-1, -1, 1, 72, 0, new String[] {
                            GameConstants.mainMenuLabels[196], GameConstants.menuLabels[2]}, 67108864, container);
                        return;
                    case 3: {
                        Messenger.prepare();
                        // Tab 3 sends 1175 sub 5 and waits for the reply.
                        Messenger.send(1175, new ByteArg((byte) 5), new IntArg(GameScreen.findWidget(container, 92004, 1000).value));
                        MainCanvas.setNetworkWait(true, false);
                        return;
                    }
                    case 4:
                        // Tab 4 opens war form 3 with action 2.
                        this.signupAction(container, 3, (short) 2);
                        return;
                    case 5:
                        GameManager.getInstance().showMenu(-1, -1, 1, 72, 0, new String[] {
                            "\u62a5\u540d", GameConstants.menuLabels[2]}, 67108864, container);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void signupAction(final GameScreen screen, final int formKind, final short action) {
        Messenger.prepare();
        Messenger.send(1177, new ShortValue(action), new IntArg(GameScreen.findWidget(screen, 92004, 1000).value));
        // Form 134 opens right after the request is sent, and the wait is switched on after it.
        this.openWarForm(null, formKind, 0);
        MainCanvas.setNetworkWait(true, false);
    }

    public final void onGuildListMenu(final GameScreen screen) {
        GameManager.getInstance();
        // The chosen menu text is compared against the labels that openSignup offered.
        final String choice = GameManager.takeMenuText(10);
        final Widget cell = GameScreen.findWidget(screen, 92004, 1000);
        // Label 196 sends packet 1107 sub 27.
        if (choice.equals(GameConstants.mainMenuLabels[196])) {
            Messenger.prepare();
            Messenger.send(1107, new ShortValue((short) 27), new IntArg(cell.value));
            return;
        }
        if (choice.equals(GameConstants.menuLabels[2])) {
            // Label 2 on tab 5 opens war form 4 with action 4; on other tabs it sends the same
            // 1608 request as openSignup tab 0.
            if (screen.getSlot(0).getValue() == 5) {
                this.signupAction(screen, 4, (short) 4);
                return;
            }
            Messenger.prepare();
            Messenger.send(1608, new ShortValue((short) 2), new IntArg(173002), new IntArg(0), new IntArg(cell.value));
            return;
        }
        // The sign-up literal offered by openSignup tab 5 sends 1177 sub 7 and waits.
        if (!choice.equals("\u5ba3\u6218") && choice.equals("\u62a5\u540d")) {
            Messenger.prepare();
            Messenger.send(1177, new ShortValue((short) 7), new IntArg(GameScreen.findWidget(screen, 92004, 1000).value));
            MainCanvas.setNetworkWait(true, false);
        }
    }

    public final void scrollGuildPages(final GameScreen container, final int step) {
        if (container != null && container.getWidget(92004) != null) {
            // Slot 2 is the page and slot 1 the total, with min 1; only a real change sends a
            // request.
            if (checkRange(container, step, 2, 1, 0, 0, 1)) {
                requestGuildPage(container);
            }
        }
    }

    private static void requestGuildPage(final GameScreen container) {
        // The wait is switched on before the switch, for every tab.
        MainCanvas.setNetworkWait(true, false);
        switch (container.getSlot(0).getValue()) {
            case 0:
            case 1: {
                Messenger.prepare();
                // Each tab sends its own request with slot 2 as the page and slot 3 as the page
                // size, which initPageSlots sets to the cell count of grid 92004.
                Messenger.send(1604, new ShortValue((short) 27), container.getSlot(2), container.getSlot(3));
                return;
            }
            case 2: {
                Messenger.prepare();
                Messenger.send(1136, new ByteArg((byte) 5), container.getSlot(2), container.getSlot(3));
                return;
            }
            case 3: {
                Messenger.prepare();
                Messenger.send(1175, new ByteArg((byte) 4), container.getSlot(2), container.getSlot(3));
                return;
            }
            case 4: {
                Messenger.prepare();
                Messenger.send(1177, new ShortValue((short) 1), container.getSlot(2), container.getSlot(3));
                return;
            }
            case 5: {
                Messenger.prepare();
                Messenger.send(1177, new ShortValue((short) 3), container.getSlot(2), container.getSlot(3));
                break;
            }
            default:
                break;
        }
    }

    public final void openWarForm(final GameScreen container, final int kind, final int targetId) {
        final GameScreen screen;
        (screen = ScreenManager.getInstance().showScreen(134)).getSlot(0).setValue(kind);
        // From the top: the group's offset stays from the last form scrolled to its fields, over the title.
        GameScreen.setScrollOffset(screen, 0);
        String title = "";
        switch (kind) {
            case 1:
            case 5: {
                if (kind == 5) {
                    title = "\u57ce\u5e02\u6218\u4e89";
                    screen.getSlot(2).setValue(targetId);
                }
                else {
                    title = "\u5e94\u6218\u63d0\u793a";
                }
                // Kinds 1 and 5 hide fields 134004..134013 and show list 134014; kind 5 also
                // stores targetId in slot 2 for handleGuildInput to send.
                for (int i = 134004; i < 134014; ++i) {
                    screen.hideWidget(i);
                }
                screen.setWidgetVisible(134014, true);
                screen.getWidget(134014).setFlag(67108896, true);
                break;
            }
            case 2:
            case 3:
            case 4: {
                if (kind == 3) {
                    title = "\u57ce\u5e02\u4fe1\u606f";
                }
                else if (kind == 4) {
                    title = "\u57ce\u5e02\u6218\u4e89";
                }
                else {
                    title = "\u5e2e\u6218\u4fe1\u606f";
                }
                // Kinds 2..4 hide every field including the list and clear focus; kind 0 keeps
                // every field.
                for (int j = 134004; j <= 134014; ++j) {
                    screen.hideWidget(j);
                }
                screen.setFocus(-1);
                break;
            }
            default:
                break;
        }
        screen.setLabels(title, GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
        // Layout runs after the title and visibility are set.
        layoutGuildPanel(screen, kind);
    }

    /**
     * The unnamed layout (kind == 0) shifts widgets 134004..134013 down by the growth of the text
     * panel before it is resized. contentHeight is taken from the last widget.
     */
    public static void layoutGuildPanel(final GameScreen container, final int kind) {
        final ItemList text = (ItemList) container.getWidget(134003);
        int widgetId;
        // Picks the widget whose bottom sets the content height: the list for kinds 1 and 5, the
        // text for 2..4, and the last field otherwise.
        switch (kind) {
            case 1:
            case 5:
                widgetId = 134014;
                break;
            case 2:
            case 3:
            case 4:
                widgetId = 134003;
                break;
            default:
                container.getWidget(134004).setFlag(262144, false);
                widgetId = 134013;
                break;
        }
        if (kind == 0) {
            // The shift is taken before the resize: text content 80 in a 40 px box moves each
            // field down 40.
            final int shift = text.totalHeight - text.height;
            for (int i = 134004; i < 134014; ++i) {
                container.getWidget(i).y += shift;
            }
        }
        text.setSize(0, text.totalHeight);
        final Widget widget = container.getWidget(widgetId);
        if (kind == 1 || kind == 5) {
            // The list is placed directly under the text.
            widget.setPosition(0, text.y + text.height);
        }
        // Content ends 10 px above the bottom of that widget.
        container.contentHeight = widget.y + widget.height - 10;
    }

    public static void handleGuildInput(final GameScreen container) {
        switch (container.getSlot(0).getValue()) {
            case 0: {
                // Kind 0 checks fields 134007..134013. Field 0 must be 0..24, no field may be
                // negative (each error names menu label 133 + i), and field 1 must be at least
                // 100.
                for (int i = 0; i < 7; ++i) {
                    final int value = ((TextField) container.getWidget(i + 134007)).getIntValue();
                    if (i == 0 && (value < 0 || value > 24)) {
                        ScreenManager.getInstance().showNotice("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u65f6\u6570\uff01", 1000L);
                        return;
                    }
                    if (value < 0) {
                        ScreenManager.getInstance().showNotice("\u8bf7\u8f93\u5165\u6b63\u786e\u7684" + GameConstants.menuLabels[i + 133], 1000L);
                        return;
                    }
                    if (i == 1 && value < 100) {
                        ScreenManager.getInstance().showNotice("\u5e2e\u6d3e\u5ba3\u6218\u6700\u5c0f\u8d4c\u91d1\u4e3a100\u4e07\uff01", 1000L);
                        return;
                    }
                }
                // The confirmation names the guild in slot 1 and uses key toScreenKey(134) + 1.
                final StringBuffer sb = Utils.appendString((StringBuffer) null, "*0\u4f60\u786e\u5b9a\u5411*2");
                Utils.appendString(sb, container.getSlot(1).toString());
                Utils.appendString(sb, "*0\u5e2e\u53d1\u9001\u5ba3\u6218\u4e66\u5417?");
                ScreenManager.getInstance().showMenu(sb.toString(), "", ScreenManager.getInstance().toScreenKey(134) + 1, -1, false, container, null);
                return;
            }
            case 1:
                // Kind 1 confirms the selected list entry with key + 2.
                if (container.getCurrentId() == 134014) {
                    ScreenManager.getInstance().showMenu("\u4f60\u662f\u5426\u786e\u5b9a*2" + ((ListWidget) container.getWidget(134014)).getSelectedItem() + " *0?", "", ScreenManager.getInstance().toScreenKey(134) + 2, -1, false, container, null);
                    return;
                }
                break;
            case 2:
                // Kind 2 confirms when slot 1 holds a guild name, otherwise it closes the form.
                if (!container.getSlot(1).toString().equals("")) {
                    ScreenManager.getInstance().showMenu("\u4f60\u662f\u5426\u786e\u5b9a\u63a5\u53d7*2" + container.getSlot(1).toString() + "*0\u5e2e\u7684\u6311\u6218?", "", ScreenManager.getInstance().toScreenKey(134) + 3, -1, false, container, null);
                    return;
                }
                ScreenManager.getInstance().closeScreen(134);
                return;
            case 5: {
                Messenger.prepare();
                // Kind 5 sends the target id from slot 2 with 1177 sub 8 and closes the form.
                Messenger.send(1177, new ShortValue((short) 8), container.getSlot(2));
                ScreenManager.getInstance().closeScreen(134);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears the bits in clear from statusFlags and then sets the bits in set. For example, flags
     * 1011 with clear = 0011 and set = 0001 give 1001.
     */
    public static int combineBits(final int set, final int clear) {
        return (~clear & WorldCanvas.statusFlags) | set;
    }

    public final void fillRentItems(final GameScreen screen) {
        if (screen == null) {
            return;
        }
        ((ContainerWidget) screen.getWidget(64005)).resizeColumns(Dispatcher.getItemCount(1));
        final int firstType = screen.getSlot(0).getValue();
        final int secondType = screen.getSlot(1).getValue();
        // With either type set, matching records are collected: first-type items go to the front
        // and second-type items to the end, so records [A first, B second, C first] give [C, A,
        // B].
        if (firstType != 0 || secondType != 0) {
            ((ContainerWidget) screen.getWidget(64005)).clearCells();
            final int size;
            if ((size = GameState.records.size()) > 0) {
                for (int i = 0; i < size; ++i) {
                    final Item item;
                    if ((item = (Item) GameState.records.elementAt(i)) != null) {
                        if (item.mapY == firstType) {
                            this.rentItems.insertElementAt(item, 0);
                        }
                        else if (item.mapY == secondType) {
                            this.rentItems.addElement(item);
                        }
                    }
                }
                // Places one label per collected item, in list order.
                for (int itemCount = this.rentItems.size(), j = 0; j < itemCount; ++j) {
                    final Item item = (Item) this.rentItems.elementAt(j);
                    final Label label;
                    (label = new Label("", 0, 0)).setFromRecord(item);
                    ((ContainerWidget) screen.getWidget(64005)).setCell(label, j);
                }
            }
        }
        this.chatPanel.fillCellRow(screen, this.rentItems, 64005, 64004, false, true);
        // Height is the grid plus widget 64003 plus 54 px.
        screen.setSize(0, screen.getWidget(64005).height + screen.getWidget(64003).height + 54);
        // A screen that fits is centred vertically, and a taller one starts at the top.
        if (screen.height < MainCanvas.screenHeight) {
            screen.y = (short) (MainCanvas.screenHeight - screen.height >> 1);
        }
        else {
            screen.y = 0;
        }
        // 64003 and 64004 sit 26 px below the top of the screen, and the grid sits directly under
        // 64003.
        screen.getWidget(64003).setPosition(0, screen.y + 26);
        screen.getWidget(64004).setPosition(0, screen.y + 26);
        screen.getWidget(64005).setPosition(0, screen.getWidget(64003).y + screen.getWidget(64003).height);
        screen.contentHeight = screen.height - 56;
    }

    public final void onRentItemClick(final GameScreen screen) {
        if (screen != null && screen.getWidget(64005) != null) {
            if (screen.getCurrentId() == 64005) {
                // The selected item is non-null only when the cursor is on an item, and only then
                // does the menu open.
                if (this.chatPanel.fillCellRow(screen, this.rentItems, 64005, 64004, true, true) != null) {
                    final String[] options = {GameConstants.menuLabels[2], GameConstants.menuLabels[112]};
                    GameManager.getInstance().showMenu(-1, -1, 1, 40, 0, options, 67108864, screen);
                }
            }
        }
    }

    public final void onRentItemMenu(final GameScreen screen) {
        GameManager.getInstance();
        final String choice = GameManager.takeMenuText(10);
        final Item selected = this.chatPanel.fillCellRow(screen, this.rentItems, 64005, 64004, true, true);
        // Label 2 sends 1032 with the item's mapX.
        if (choice.equals(GameConstants.menuLabels[2])) {
            Messenger.prepare();
            Messenger.send(1032, new ByteArg((byte) 1), new IntArg(selected.mapX));
            return;
        }
        if (choice.equals(GameConstants.menuLabels[112])) {
            Messenger.prepare();
            // Label 112 combines cachedRows columns 1 and 4..8 with the item's mapX and mapY, so
            // cachedRows must be set by then.
            Messenger.send(1403, new ShortValue((short) 17), new IntArg(this.chatPanel.cachedRows[1].getValue()), new IntArg(selected.mapX), new IntArg(selected.mapY), new IntArg(this.chatPanel.cachedRows[4].getValue()), new ByteArg((byte) this.chatPanel.cachedRows[5].getValue()), new IntArg(this.chatPanel.cachedRows[6].getValue()), new ByteArg((byte) this.chatPanel.cachedRows[7].getValue()), new ByteArg((byte) this.chatPanel.cachedRows[8].getValue()));
            // After sending, the cached rows are dropped and screen 64 closes.
            this.chatPanel.cachedRows = null;
            ScreenManager.getInstance().closeScreen(64);
        }
    }

    public static void openCharacterPage(final GameScreen screen, final int unused) {
        // -1 in slot 1 lets the first handleLadder call update at once.
        screen.setSlot(1, new LongValue(-1L));
        final String text = GameConstants.messageTexts[381] + GameConstants.mainMenuLabels[176];
        final String caption = GameConstants.mainMenuLabels[176];
        ((Label) screen.getWidget(65008)).setText(text);
        ((Label) screen.getWidget(65008)).color = GameConstants.colorPalette[0];
        ((Label) screen.getWidget(65009)).setText(caption);
        ((Label) screen.getWidget(65009)).color = GameConstants.colorPalette[9];
    }

    public static void handleLadder(final GameScreen screen) {
        // A mark of -1 stops the counter.
        if (screen != null && screen.getWidget(65008) != null && ((Label) screen.getWidget(65008)).mark != -1) {
            final long last = ((LongValue) screen.getSlot(1)).value;
            // Once a second the mark goes up by one and the text is rebuilt as text 382, the mark,
            // and text 383.
            if (System.currentTimeMillis() - last > 1000L) {
                screen.setSlot(1, new LongValue(System.currentTimeMillis()));
                ((Label) screen.getWidget(65008)).mark++;
                final StringBuffer sb = Utils.appendString((StringBuffer) null, GameConstants.messageTexts[382]);
                Utils.appendLong(sb, ((Label) screen.getWidget(65008)).mark);
                Utils.appendString(sb, GameConstants.messageTexts[383]);
                ((Label) screen.getWidget(65008)).setText(sb.toString());
            }
        }
    }

    /**
     * type == 1 shows the four fields of warCallRows, and type == 2 shows two cells per
     * warCallList entry. The 30-second countdown starts only when one of those sources is set.
     */
    public final void openWarTimer(final int type, final int warId) {
        final GameScreen screen;
        (screen = ScreenManager.getInstance().showScreen(91)).setSlot(2, new IntArg(type));
        screen.setSlot(3, new IntArg(warId));
        ((Label) screen.getWidget(91003)).setText(GameConstants.messageTexts[444]);
        ((Label) screen.getWidget(91004)).setText(GameConstants.messageTexts[445]);
        ((Label) screen.getWidget(91001)).setText(GameConstants.messageTexts[446]);
        ((Label) screen.getWidget(91002)).setText(GameConstants.messageTexts[447]);
        if (this.warCallRows != null || this.warCallList != null) {
            final String[] captions = {
                GameConstants.messageTexts[214], GameConstants.menuLabels[39], GameConstants.mainMenuLabels[139], GameConstants.mainMenuLabels[191]};
            final ContainerWidget grid = (ContainerWidget) screen.getWidget(91005);
            if (type == 1) {
                for (int i = 0; i < 4; ++i) {
                    final StringBuffer sb = Utils.appendString((StringBuffer) null, captions[i]);
                    if (i != 1) {
                        Utils.appendString(sb, this.warCallRows[i].toString());
                    }
                    else {
                        // Field 1 is a race value shown through raceNames with an offset of 3, so
                        // 1 shows raceNames[4].
                        final int race = this.warCallRows[1].getValue();
                        Utils.appendString(sb, GameConstants.raceNames[race + 3]);
                    }
                    final Label label;
                    (label = new Label(sb.toString(), grid.getColWidth(0), 0, 0, 0)).color = GameConstants.colorPalette[0];
                    grid.setCell(label, i);
                }
            }
            else if (type == 2) {
                final String[] listCaptions = {GameConstants.messageTexts[214], GameConstants.mainMenuLabels[139]};
                // Two cells per entry: entry j fills cells 2j and 2j + 1.
                grid.resizeColumns(2 * this.warCallList.size());
                for (int j = 0; j < this.warCallList.size(); ++j) {
                    final DataValue[] entry = (DataValue[]) this.warCallList.elementAt(j);
                    final StringBuffer sb = Utils.appendString((StringBuffer) null, listCaptions[0]);
                    Utils.appendString(sb, entry[1].toString());
                    final Label firstLabel;
                    (firstLabel = new Label(sb.toString(), 0, 0)).color = GameConstants.colorPalette[0];
                    grid.setCell(firstLabel, j * 2);
                    final StringBuffer secondText = Utils.appendString((StringBuffer) null, listCaptions[1]);
                    Utils.appendString(secondText, entry[2].toString());
                    final Label secondLabel = new Label(secondText.toString(), 0, 0);
                    grid.setCell(secondLabel, j * 2 + 1);
                    secondLabel.color = GameConstants.colorPalette[0];
                }
            }
            // Starts the 30-second count and stamps slot 0, which lets tickWarCall begin.
            updateWarCountdown(screen, 30, System.currentTimeMillis());
            screen.setSlot(0, new LongValue(System.currentTimeMillis()));
            screen.setSlot(1, new IntArg(30));
            final StringBuffer sb = Utils.appendString((StringBuffer) null, GameConstants.messageTexts[448]);
            Utils.appendLong(sb, screen.getSlot(1).getValue());
            Utils.appendString(sb, GameConstants.messageTexts[383]);
            ((Label) screen.getWidget(91004)).setText(sb.toString());
        }
    }

    public final void tickWarCall(final GameScreen screen) {
        if (screen != null && screen.getSlot(0) != null && screen.getWidget(91004) != null) {
            final long lastTick;
            // Slot 0 is -1 after an answer, which stops the timer; otherwise it ticks once a
            // second.
            if ((lastTick = ((LongValue) screen.getSlot(0)).value) > 0L && System.currentTimeMillis() - lastTick > 1000L) {
                final int secondsLeft = screen.getSlot(1).getValue();
                final int type = screen.getSlot(2).getValue();
                // Type 1 closes itself at zero with cause 0, which sends action 6; type 2 stays
                // open at zero.
                if (secondsLeft == 0 && type != 2) {
                    closeWarScreen(screen, 0);
                    return;
                }
                updateWarCountdown(screen, secondsLeft - 1, System.currentTimeMillis());
            }
        }
    }

    private static void updateWarCountdown(final GameScreen screen, int time, final long now) {
        // A negative count is shown as 0.
        if (time < 0) {
            time = 0;
        }
        screen.setSlot(1, new IntArg(time));
        screen.setSlot(0, new LongValue(now));
        // Only entry 4, text 448, is used as the caption.
        final StringBuffer sb = Utils.appendString((StringBuffer) null, (new String[] {
            GameConstants.messageTexts[214], GameConstants.menuLabels[39], GameConstants.mainMenuLabels[139], GameConstants.mainMenuLabels[191], GameConstants.messageTexts[448]})[4]);
        Utils.appendLong(sb, screen.getSlot(1).getValue());
        Utils.appendString(sb, GameConstants.messageTexts[383]);
        ((Label) screen.getWidget(91004)).setText(sb.toString());
    }

    public final void onWarAction(final GameScreen screen) {
        final int type = screen.getSlot(2).getValue();
        // A value of -1 in slot 0 marks the answer as sent, which stops tickWarCall and prevents
        // resending.
        if (((LongValue) screen.getSlot(0)).value > 0L || type == 2) {
            // Type 1 answers with 3 and other types with 12.
            final int answer = (type == 1) ? 3 : 12;
            Messenger.prepare();
            Messenger.send(1530, new ByteArg((byte) answer), new IntArg(screen.getSlot(3).getValue()));
            screen.getSlot(0).setValue(-1);
            ((Label) screen.getWidget(91004)).setText(GameConstants.messageTexts[577]);
            // Answering type 1 while team members are pending leaves the team and empties the
            // member list.
            if (Dispatcher.getPendingCount() > 0 && type == 1) {
                Dispatcher.leaveTeam(GameState.player.getTypeId());
                GameState.teamMembers.removeAllElements();
            }
        }
    }

    /**
     * Auto-close (cause == 0) on type 1 sends action 6. A manual close on type 2 sends action 13.
     */
    public static void closeWarScreen(final GameScreen screen, final int cause) {
        final int value = screen.getSlot(2).getValue();
        if (cause == 0 && value == 1) {
            Messenger.prepare();
            Messenger.send(1530, new ByteArg((byte) 6), new IntArg(screen.getSlot(3).getValue()));
        }
        else if (value == 2 && cause != 0) {
            Messenger.prepare();
            Messenger.send(1530, new ByteArg((byte) 13), new IntArg(screen.getSlot(3).getValue()));
        }
        ScreenManager.getInstance().closeScreen(91);
    }

    public static void onWarClose(final GameScreen screen) {
        if (screen == null) {
            return;
        }
        // Only an unanswered call sends action 6, and without a war id.
        if (((LongValue) screen.getSlot(0)).value > 0L) {
            Messenger.prepare();
            Messenger.send(1530, new ByteArg((byte) 6));
        }
        ScreenManager.getInstance().closeScreen(91);
    }

    public final void onEventClick(final GameScreen screen) {
        final int currentId;
        // Focus 120001, 120003 and 120004 goes to the dispatcher, and 120001 first clears the
        // pending command.
        if ((currentId = screen.getCurrentId()) != 120003 && currentId != 120004 && currentId != 120001) {
            if (currentId == 120002) {
                // On 120002, slot 0 records the tab: 120003 sends 1523 sub 4 and 120004 sends sub
                // 9.
                switch (screen.getSlot(0).getValue()) {
                    case 120003: {
                        Messenger.prepare();
                        Messenger.send(1523, new ByteArg((byte) 4));
                        return;
                    }
                    case 120004: {
                        Messenger.prepare();
                        Messenger.send(1523, new ByteArg((byte) 9));
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            if (currentId == 120005) {
                int kind = 0;
                // Four cells per row.
                int row = ((ContainerWidget) screen.getWidget(120005)).position[0] / 4;
                // On tab 120003 the list is requested again with 1523 sub 2 and kind 1. Otherwise
                // rows from 5 on skip one, so row 5 opens page 6.
                if (screen.getSlot(0).getValue() == 120003) {
                    Messenger.prepare();
                    Messenger.send(1523, new ByteArg((byte) 2));
                    MainCanvas.setNetworkWait(true, false);
                    kind = 1;
                }
                else if (row >= 5) {
                    row++;
                }
                this.dispatcher.showEventPage(null, kind, row);
                return;
            }
            if (currentId == 120011) {
                // Cell 5 of the primary grid opens the skill list in mode 0; any other cell goes
                // to onToggleAuto.
                if (((ContainerWidget) screen.getWidget(120011)).position[0] != 5) {
                    this.onToggleAuto(screen, 120011, 120014);
                    return;
                }
                this.mode = 0;
                this.setTipLevel(0);
                final GameScreen skillScreen = ScreenManager.getInstance().showScreen(26);
                this.buildSkillRows(skillScreen, 26003, (byte) 0, (BattleUnit) null);
            }
            else if (screen.getCurrentId() == 120014) {
                // Row 1 of the secondary grid opens the skill list in mode 1.
                if (((ContainerWidget) screen.getWidget(120014)).position[0] / 3 == 1) {
                    this.mode = 1;
                    this.setTipLevel(0);
                    final GameScreen skillScreen = ScreenManager.getInstance().showScreen(26);
                    this.buildSkillRows(skillScreen, 26003, (byte) 0, (BattleUnit) null);
                    return;
                }
                this.onToggleAuto(screen, 120011, 120014);
            }
            return;
        }
        if (currentId == 120001) {
            BattleScreen.pendingCommand = 0;
        }
        this.dispatcher.handleEventClick(screen, currentId);
    }

    public final void openRecharge() {
        Messenger.prepare();
        // Two 1602 requests are sent before the screen is built.
        Messenger.send(1602, new ByteArg((byte) 4), new IntArg(9), new IntArg(10), new IntArg(11), new IntArg(12));
        Messenger.prepare();
        Messenger.send(1602, new ByteArg((byte) 1), new IntArg(14));
        final GameScreen screen;
        (screen = ScreenManager.getInstance().showScreen(78)).getWidget(78004).setFlag(544, true);
        // Slot 0 the method (0 = the list), 4 the amount or SMS channel row, the others the methods' tips.
        for (int i = 0; i < 7; i++) {
            if (screen.getSlot(i) == null) {
                // Slots 0 and 4 hold numbers and the rest hold text; only missing slots are
                // created.
                screen.setSlot(i, i == 0 || i == 4 ? (DataValue) new IntArg(0) : new StringArg(""));
            }
        }
        final ListWidget list = (ListWidget) screen.getWidget(78004);
        final String[] rows = {
            "\u795e\u5dde\u884c\u5361\u5145\u503c(\u63a8\u8350)", "\u8054\u901a\u5361\u5145\u503c(\u63a8\u8350)", "\u7535\u4fe1\u5361\u5145\u503c(\u63a8\u8350)", "\u77ed\u4fe1\u5145\u503c", "wap\u5145\u503c", "\u94f6\u884c\u5361\u5145\u503c(\u63a8\u8350)"};
        // The list is sized to six rows before the items are set, then fitted to its content.
        list.setSize(0, list.cellHeight * rows.length);
        list.setItems(rows);
        list.setSize(0, list.getContentHeight());
        screen.getWidget(78010).setFlag(67108864, false);
        screen.getWidget(78017).setFlag(67108864, false);
        final Label label;
        (label = (Label) screen.getWidget(78011)).setFlag(67108864, false);
        label.color = GameConstants.colorPalette[3];
        // Widget 78011 shows the player's name in colour 3.
        label.setText(GameState.player.getName());
        this.refreshRechargeFields(screen);
        refreshRechargeTip(screen);
    }

    public final void setRechargeMethod(final GameScreen container, final int n) {
        if (container != null && container.getSlot(0) != null) {
            container.getSlot(0).setValue(n);
            // The panel is reset before the fields for the new method are laid out.
            ChatPanel.resetPanel(container, true);
            this.refreshRechargeFields(container);
            refreshRechargeTip(container);
        }
    }

    private void refreshRechargeFields(final GameScreen at) {
        if (at != null && at.getSlot(0) != null) {
            String setTitle = "\u8d26\u53f7\u5145\u503c";
            // Default y of tip panel 78019 when a method sets no other.
            int y = 30;
            switch (at.getSlot(0).getValue()) {
                case 0:
                    // Method 0 shows the method list and caption 78010 and hides 78011..78018; the
                    // tip goes under the list.
                    at.setWidgetVisible(78004, true);
                    at.showItem(78010);
                    for (int i = 0; i < 8; ++i) {
                        at.hideWidget(i + 78011);
                    }
                    y = at.getWidget(78004).y + at.getWidget(78004).height + 4;
                    ((Label) at.getWidget(78010)).setText(GameConstants.messageTexts[617] + "\uff1a");
                    break;
                case 1:
                case 3:
                case 6: {
                    String text;
                    String text2;
                    // Methods 1, 3 and 6 differ only in the title and the two field captions.
                    if (at.getSlot(0).getValue() == 3) {
                        setTitle = "\u8054\u901a\u5361\u5145\u503c";
                        text = "\u8bf7\u8f93\u5165\u8054\u901a\u5361\u5e8f\u5217\u53f7:";
                        text2 = "\u8bf7\u8f93\u5165\u8054\u901a\u5361\u5bc6\u7801:";
                    }
                    else if (at.getSlot(0).getValue() == 1) {
                        setTitle = "\u795e\u5dde\u884c\u5361\u5145\u503c";
                        text = "\u8bf7\u8f93\u5165\u795e\u5dde\u884c\u5361\u5e8f\u5217\u53f7:";
                        text2 = "\u8bf7\u8f93\u5165\u795e\u5dde\u884c\u5361\u5bc6\u7801:";
                    }
                    else {
                        setTitle = "\u7535\u4fe1\u5361\u5145\u503c";
                        text = "\u8bf7\u8f93\u5165\u7535\u4fe1\u5361\u5e8f\u5217\u53f7:";
                        text2 = "\u8bf7\u8f93\u5165\u7535\u4fe1\u5361\u5bc6\u7801:";
                    }
                    ((Label) at.getWidget(78012)).setText(text);
                    ((Label) at.getWidget(78014)).setText(text2);
                    at.hideWidget(78004);
                    // Shows 78010..78018 and focuses the first input field 78013; the tip goes
                    // under confirm button 78018.
                    for (int j = 0; j < 9; ++j) {
                        at.showItem(j + 78010);
                    }
                    at.setFocus(78013);
                    y = at.getWidget(78018).y + at.getWidget(78018).height + 4;
                    ((Label) at.getWidget(78010)).setText(GameConstants.messageTexts[616]);
                    break;
                }
                case 2:
                case 4:
                    if (at.getSlot(0).getValue() == 2) {
                        setTitle = "\u94f6\u884c\u5361\u5145\u503c";
                    }
                    else {
                        setTitle = "wap\u5145\u503c";
                    }
                    // Methods 2 and 4 hide every field and leave the tip at y 30.
                    at.setFocus(-1);
                    at.hideWidget(78004);
                    for (int k = 0; k < 8; ++k) {
                        at.hideWidget(k + 78010);
                    }
                    break;
                case 5:
                    // Method 5 enables 78011 and disables the list.
                    at.setWidgetState(78011, 1);
                    at.setWidgetState(78004, 0);
                    // The amount and confirm rows, hidden by the list (method 0), show again.
                    for (int k = 78016; k <= 78018; ++k) {
                        at.showItem(k);
                    }
                    // The amount rows are laid out below 78011, and their bottom becomes the tip's
                    // y.
                    y = layoutRechargeRow(at, at.getWidget(78011), 5);
                    ((Label) at.getWidget(78010)).setText(GameConstants.messageTexts[616]);
                    break;
                default:
                    break;
            }
            at.setLabels(setTitle, GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
            at.getWidget(78019).setPosition(0, y);
        }
    }

    public static int layoutRechargeRow(final GameScreen at, final Widget g, final int n) {
        final Label label = (Label) at.getWidget(78016);
        final Label label2 = (Label) at.getWidget(78017);
        // The caption goes 4 px under g.
        label.setPosition(0, g.y + g.height + 4);
        // n 5 resets the SMS row index in slot 4 and shows labelNames[0]; any other n shows the 50
        // face value.
        if (n == 5) {
            at.getSlot(4).setValue(0);
            label.setText("\u9009\u62e9\u5145\u503c\u91d1\u989d");
            label2.setText(labelNames[0]);
        }
        else {
            label.setText("\u9009\u62e9\u5361\u9762\u989d");
            label2.setText(50 + GameConstants.messageTexts[512]);
        }
        label2.setPosition(0, label.y);
        final Widget confirm = at.getWidget(78018);
        confirm.setPosition(0, label.y + label.height + 4);
        // Returns the y 4 px below the confirm button, where the caller places the tip.
        return confirm.y + confirm.height + 4;
    }

    public static int readRechargeAmount(final GameScreen at) {
        if (at == null || at.getWidget(78017) == null) {
            return 0;
        }
        final String text = ((Label) at.getWidget(78017)).text;
        int n = 0;
        // Only the exact texts offered in the face-value menu match: "50" plus text 512 gives 50,
        // and anything else gives 0.
        if (!text.equals("") && !text.equals(0 + GameConstants.messageTexts[512])) {
            if (text.equals(10 + GameConstants.messageTexts[512])) {
                n = 10;
            }
            else if (text.equals(20 + GameConstants.messageTexts[512])) {
                n = 20;
            }
            else if (text.equals(30 + GameConstants.messageTexts[512])) {
                n = 30;
            }
            else if (text.equals(50 + GameConstants.messageTexts[512])) {
                n = 50;
            }
            else if (text.equals(100 + GameConstants.messageTexts[512])) {
                n = 100;
            }
            else if (text.equals(500 + GameConstants.messageTexts[512])) {
                n = 500;
            }
            else if (text.equals(300 + GameConstants.messageTexts[512])) {
                n = 300;
            }
        }
        return n;
    }

    public final void showRechargeMenu(final GameScreen at) {
        if (at != null && at.getWidget(78017) != null) {
            // For SMS, the menu value is stored in slot 4 and the tip refreshed from that row.
            if (at.getSlot(0).getValue() == 5) {
                final DataValue amountSlot = at.getSlot(4);
                GameManager.getInstance();
                amountSlot.setValue(GameManager.takeMenuValue(0));
                refreshRechargeTip(at);
            }
            GameManager.getInstance();
            final String text = GameManager.takeMenuText(10);
            // The chosen text replaces the amount label only while 78016 has focus.
            if (at.getCurrentId() == 78016) {
                ((Label) at.getWidget(78017)).setText(text);
            }
        }
    }

    public static void refreshRechargeTip(final GameScreen at) {
        if (at != null && at.getSlot(0) != null) {
            final ItemList p2;
            (p2 = (ItemList) at.getWidget(78019)).clear();
            String text = "*0\u8bf7\u9009\u62e9\u9002\u5408\u60a8\u7684\u5145\u503c\u65b9\u5f0f";
            // The tip comes from slot 1 for method 1, slot 2 for 2, slot 6 for 3, slot 3 for 4 and
            // slot 5 for 6. Method 5 uses column 1 of the listEntries row in slot 4, and method 0
            // a fixed prompt.
            switch (at.getSlot(0).getValue()) {
                case 1:
                    text = at.getSlot(1).toString();
                    break;
                case 2:
                    text = at.getSlot(2).toString();
                    break;
                case 3:
                    text = at.getSlot(6).toString();
                    break;
                case 4:
                    text = at.getSlot(3).toString();
                    break;
                case 5:
                    text = ((DataValue[]) listEntries.elementAt(at.getSlot(4).getValue()))[1].toString();
                    break;
                case 6:
                    text = at.getSlot(5).toString();
                    break;
                default:
                    break;
            }
            p2.addItemNoWrap(text);
            p2.setSize(0, p2.totalHeight);
            // Content ends 10 px above the tip's bottom.
            at.contentHeight = p2.y + p2.height - 10;
        }
    }

    public final void onRechargeKey(final GameScreen el) {
        final int currentId = el.getCurrentId();
        handled: switch (el.getSlot(0).getValue()) {
            case 0:
                if (currentId == 78004) {
                    // List rows map to methods 1, 3, 6, 5, 4 and 2, in that order.
                    switch (((ListWidget) el.getWidget(78004)).selectedIndex) {
                        case 0:
                            this.setRechargeMethod(el, 1);
                            break handled;
                        case 1:
                            this.setRechargeMethod(el, 3);
                            break handled;
                        case 2:
                            this.setRechargeMethod(el, 6);
                            break handled;
                        case 3:
                            // With no SMS list yet, the list is requested with 1511 sub 50 and the
                            // method stays 0 for now.
                            if (listEntries == null) {
                                Messenger.prepare();
                                Messenger.send(1511, new ByteArg((byte) 50));
                                MainCanvas.setNetworkWait(true, false);
                                break handled;
                            }
                            this.setRechargeMethod(el, 5);
                            break;
                        case 4:
                            this.setRechargeMethod(el, 4);
                            break handled;
                        case 5:
                            this.setRechargeMethod(el, 2);
                            break handled;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 1:
            case 3:
            case 6: {
                if (currentId != 78013 && currentId != 78015) {
                    if (currentId == 78018) {
                        String error = null;
                        final String account;
                        // All three checks run and later ones overwrite earlier messages, so an
                        // empty account with an invalid amount shows only the amount message.
                        if ((account = ((TextField) el.getWidget(78013)).getText().toString()) == null || account.equals("")) {
                            error = "\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01";
                        }
                        final String password;
                        if ((password = ((TextField) el.getWidget(78015)).getText().toString()) == null || password.equals("")) {
                            error = "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01";
                        }
                        final int rechargeAmount;
                        if ((rechargeAmount = readRechargeAmount(el)) <= 0) {
                            error = "\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a\uff01";
                        }
                        if (error != null) {
                            ScreenManager.getInstance().showNotice(error, 1000L);
                            break;
                        }
                        // The summary shows the name, card type and face value and is confirmed
                        // with keys toScreenKey(78) + 2 and + 102.
                        final StringBuffer sb2 = Utils.appendString((StringBuffer) null, GameConstants.messageTexts[616]);
                        Utils.appendString(sb2, GameState.player.getName());
                        Utils.appendString(sb2, "_\u5145\u503c\u7c7b\u578b\uff1a");
                        if (el.getSlot(0).getValue() == 1) {
                            Utils.appendString(sb2, "\u795e\u5dde\u884c\u5145\u503c\u5361");
                        }
                        else if (el.getSlot(0).getValue() == 3) {
                            Utils.appendString(sb2, "\u8054\u901a\u5145\u503c\u5361");
                        }
                        else if (el.getSlot(0).getValue() == 6) {
                            Utils.appendString(sb2, "\u7535\u4fe1\u5145\u503c\u5361");
                        }
                        Utils.appendString(sb2, "_\u5145\u503c\u5361\u9762\u989d\uff1a");
                        Utils.appendLong(sb2, rechargeAmount);
                        Utils.appendString(sb2, "\u5143_*2\u9009\u62e9\u5361\u9762\u989d\u8981\u548c\u8d2d\u4e70\u7684\u5361\u91d1\u989d\u4e00\u81f4\uff0c\u5426\u5219\u5bfc\u81f4\u5361\u4f5c\u5e9f\u6216\u5145\u503c\u5931\u8d25\uff0c\u60a8\u786e\u5b9a\u5145\u503c\uff1f");
                        ScreenManager.getInstance().showMenu(sb2.toString(), "", ScreenManager.getInstance().toScreenKey(78) + 2, ScreenManager.getInstance().toScreenKey(78) + 102, false, el, null);
                        return;
                    }
                    if (currentId == 78016) {
                        final Label label2 = (Label) el.getWidget(78016);
                        // Seven face values are offered next to the amount caption.
                        GameManager.getInstance().showMenu(label2.x + 40, label2.y + 15 - Widget.getPackedOffset(78017), 1, 40, 0, new String[] {
                            10 + GameConstants.messageTexts[512], 20 + GameConstants.messageTexts[512], 30 + GameConstants.messageTexts[512], 50 + GameConstants.messageTexts[512], 100 + GameConstants.messageTexts[512], 300 + GameConstants.messageTexts[512], 500 + GameConstants.messageTexts[512]}, 67108864, el);
                        return;
                    }
                    break;
                }
                // On the two input fields, keyCodes[14] is ignored and other keys open an input
                // dialog.
                if (MainCanvas.currentKey == GameConstants.keyCodes[14]) {
                    return;
                }
                // The field's state[0] is passed as the dialog's second argument.
                Dialog.show(GameConstants.messageTexts[375], ((TextField) el.getWidget(currentId)).state[0], 2, ((TextField) el.getWidget(currentId)).getText().toString(), el);
                return;
            }
            case 2:
                // Method 2 returns to the list on any key.
                this.setRechargeMethod(el, 0);
                return;
            case 4: {
                // Method 4 asks for confirmation with key + 2.
                ScreenManager.getInstance().showMenu("", GameConstants.messageTexts[400], ScreenManager.getInstance().toScreenKey(78) + 2, -1, false, el, null);
                return;
            }
            case 5:
                if (currentId == 78016) {
                    final Label label = (Label) el.getWidget(78016);
                    // The SMS amounts offered are the entries of labelNames.
                    GameManager.getInstance().showMenu(label.x + 40, label.y + 15 - Widget.getPackedOffset(78017), 1, 40, 0, labelNames, 67108864, el);
                    return;
                }
                if (currentId == 78018) {
                    // The SMS summary shows the chosen amount text and uses key + 3.
                    final StringBuffer sb = Utils.appendString((StringBuffer) null, GameConstants.messageTexts[616]);
                    Utils.appendString(sb, GameState.player.getName());
                    Utils.appendString(sb, "_\u5145\u503c\u7c7b\u578b\uff1a\u77ed\u4fe1\u5145\u503c_*2\u5145\u503c\u91d1\u989d\uff1a");
                    Utils.appendString(sb, ((Label) el.getWidget(78017)).text);
                    Utils.appendString(sb, "\uff0c\u662f\u5426\u786e\u5b9a\uff1f");
                    ScreenManager.getInstance().showMenu(sb.toString(), "", ScreenManager.getInstance().toScreenKey(78) + 3, -1, false, el, null);
                }
                break;
            default:
                break;
        }
    }

    public static void openAptitudeSearch(final GameScreen container, final int kind) {
        container.getSlot(0).setValue(kind);
        // Kinds 2902 and 2918 fill the search grid, while 2903 only recolours the grid, disables
        // 138003 and shows a notice.
        if (kind != 2902 && kind != 2918) {
            if (kind == 2903) {
                container.getWidget(138004).color = 13800504;
                container.setWidgetState(138003, 0);
                ScreenManager.getInstance().showNotice("\u5ba0\u7269\u751f\u6210\u4e2d...", 2000L);
            }
            return;
        }
        final int[] propertyIndices = {17, 19, 18, 20, 21, 22, 5};
        final ContainerWidget grid = (ContainerWidget) container.getWidget(138004);
        // Seven property captions go in the even cells 0, 2, … 12, in colour 9.
        for (int i = propertyIndices.length - 1; i >= 0; --i) {
            grid.setCell(new Label(GameConstants.propertyNames[propertyIndices[i]], GameConstants.colorPalette[9], 0), i << 1);
        }
        container.setLabels("\u8d44\u8d28\u641c\u7d22", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
    }

    public static void sendAptitudeSearch(final GameScreen screen) {
        // Only confirm widget 138005 sends, and the request carries value and extra of cell 0 of
        // grid 138004.
        if (screen.getCurrentId() == 138005) {
            MainCanvas.setNetworkWait(true, false);
            final Widget widget = GameScreen.findWidget(screen, 138004, 0);
            Messenger.prepare();
            Messenger.send(1127, new ShortValue((short) 29), new ByteArg((byte) 0), new IntArg(widget.value), new IntArg(widget.extra));
        }
    }

    public static void showLabel(final GameScreen screen, final int anchorId, final int labelId, final int n3, final int n4, final String text) {
        // An existing label is only moved under the anchor, with its text unchanged.
        if (screen.getWidget(labelId) != null) {
            screen.getWidget(labelId).setPosition(screen.getWidget(anchorId).x, screen.getWidget(anchorId).y + screen.getWidget(anchorId).height + 1);
            return;
        }
        final Label label;
        (label = new Label(text, GameConstants.colorPalette[9], 0)).setSize(screen.getWidget(anchorId).width, screen.getWidget(anchorId).height);
        label.setPosition(screen.getWidget(anchorId).x, screen.getWidget(anchorId).y + screen.getWidget(anchorId).height + 1);
        // The new label takes labelId as its id and stores anchorId in value.
        label.id = labelId;
        label.value = anchorId;
        label.setVisible(true);
        label.setFlag(262144, true);
        screen.addWidget(label);
    }

    /**
     * Sets the default slots when screen screenId opens. For screen 10, slot 5 always ends at 3,
     * whatever the screen width.
     */
    public final void initPageSlots(final int screenId, final GameScreen container) {
        switch (screenId) {
            case 10:
                // Slots 0..3 are the four choice indices that handleKey changes and syncView
                // shows. Slot 6 is the marquee start, and slot 5 the band layout read by
                // drawLogLines.
                container.setSlot(0, new IntArg(0));
                container.setSlot(1, new IntArg(0));
                container.setSlot(2, new IntArg(0));
                container.setSlot(3, new IntArg(0));
                container.setSlot(4, new IntArg(0));
                if (MainCanvas.screenWidth == 176) {
                    container.setSlot(5, new IntArg(3));
                }
                else if (MainCanvas.screenWidth >= 240) {
                    container.setSlot(5, new IntArg(6));
                }
                container.setSlot(5, new IntArg(6));
                container.setSlot(6, new LongValue(0L));
                container.setSlot(7, new ByteArg((byte) 0));
                container.setSlot(8, new IntArg(0));
                container.getSlot(5).setValue(3);
                return;
            case 13:
                // Screen 13 gets a new rowLimit Vector with capacity 5.
                this.dispatcher.rowLimit = new Vector(5);
                container.setSlot(0, new IntArg(0));
                container.setSlot(1, new IntArg(0));
                return;
            case 20:
                container.setSlot(1, new IntArg(0));
                return;
            case 53:
                container.setSlot(0, new ByteArg((byte) 0));
                container.setSlot(1, new IntArg(0));
                container.setSlot(2, new StringArg(""));
                return;
            case 64:
                container.setSlot(0, new IntArg(0));
                container.setSlot(1, new IntArg(0));
                // Creates the list that fillRentItems fills.
                this.rentItems = new Vector(5);
                return;
            case 65:
                container.setSlot(0, new ByteArg((byte) 0));
                // -1 lets handleLadder's first time check pass at once.
                container.setSlot(1, new LongValue(-1L));
                return;
            case 78:
                container.setSlot(0, new ByteArg((byte) 0));
                container.setSlot(1, new StringArg(""));
                container.setSlot(2, new StringArg(""));
                container.setSlot(3, new StringArg(""));
                container.setSlot(4, new IntArg(0));
                container.setSlot(5, new StringArg(""));
                container.setSlot(6, new StringArg(""));
                return;
            case 82: {
                container.setSlot(0, new ByteArg((byte) 0));
                container.setSlot(1, new ByteArg((byte) 1));
                container.setSlot(2, new ByteArg((byte) 1));
                container.setSlot(3, new StringArg(""));
                container.setSlot(4, new IntArg(0));
                container.setSlot(5, new StringArg(""));
                // The page size sent with requests 1136 and 1700 is the cell count of grid 82006.
                GameConstants.pageCount = (byte) ((ContainerWidget) container.getWidget(82006)).cells.length;
                return;
            }
            case 91:
                // -1 keeps tickWarCall idle until openWarTimer stamps a time.
                container.setSlot(0, new LongValue(-1L));
                container.setSlot(1, new IntArg(0));
                container.setSlot(2, new IntArg(0));
                container.setSlot(3, new IntArg(0));
                return;
            case 92: {
                container.setSlot(0, new ByteArg((byte) 0));
                container.setSlot(1, new ByteArg((byte) 1));
                container.setSlot(2, new ByteArg((byte) 1));
                // Slot 3 is the page size that requestGuildPage sends.
                container.setSlot(3, new ByteArg((byte) ((ContainerWidget) container.getWidget(92004)).cells.length));
                return;
            }
            case 96:
                container.setSlot(0, new IntArg(0));
                return;
            case 105:
                container.setSlot(0, new ByteArg((byte) 0));
                return;
            case 106:
                container.setSlot(0, new IntArg(0));
                return;
            case 109:
                return;
            case 134:
                container.setSlot(0, new ByteArg((byte) 0));
                container.setSlot(1, new StringArg(""));
                container.setSlot(2, new IntArg(0));
                break;
            case 138:
                container.setSlot(0, new ShortValue((short) 0));
                return;
            default:
                break;
        }
    }

    public final void releasePageFields(final int screenId) {
        switch (screenId) {
            case 20: {
                final GameScreen screen;
                // When slot 0 of screen 20 is true, the trade is closed and 1056 sub 4 is sent
                // with the target actor's id; the pending dispatcher fields are cleared either
                // way.
                if (((BoolValue) (screen = ScreenManager.getInstance().findScreen(20)).getSlot(0)).value) {
                    this.dispatcher.closeTrade(screen);
                    Messenger.prepare();
                    Messenger.send(1056, new ByteArg((byte) 4), new IntArg(GameState.targetActor.getTypeId()));
                }
                this.dispatcher.pendingChat = null;
                this.dispatcher.pendingMenu = null;
                this.dispatcher.pendingTarget = null;
                this.dispatcher.pendingIndex = 0;
                return;
            }
            case 53:
                return;
            case 64:
                this.rentItems = null;
                return;
            case 65:
                this.buyList = null;
                return;
            case 78:
                // Dropping the SMS rows makes the next SMS selection request them again.
                listEntries = null;
                labelNames = null;
                return;
            case 91:
                // Only warCallRows is dropped; warCallList is left as it is.
                this.warCallRows = null;
                return;
            case 96:
                this.skillList = null;
                return;
            case 105:
                this.attrTable = null;
                return;
            case 210: {
                final WorldMap worldMap;
                // The world map's lists and images are dropped and WorldMap.instance is set to
                // null.
                if ((worldMap = WorldMap.getInstance()).mapPoints != null) {
                    worldMap.mapPoints.removeAllElements();
                }
                worldMap.mapPoints = null;
                worldMap.baseTiles = null;
                worldMap.overlayTiles = null;
                worldMap.mapTileImage = null;
                worldMap.tileLabels = null;
                worldMap.targetTile = null;
                WorldMap.instance = null;
                break;
            }
            default:
                break;
        }
    }
}
