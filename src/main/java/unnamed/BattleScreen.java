/*
 * Runs a turn-based battle screen. It sorts the units in GameState.store into allies and enemies
 * by comparing each unit's side value with playerSide. The player picks a command from list
 * widgets and a target with a ten-slot cursor, and each choice goes to the server as a command
 * 1041 packet. startTurn opens a turn and starts a one-second countdown that handleInput ticks
 * down; in auto mode handleInput sends the automatic choice itself. The server's reply arrives
 * through queueAction (effect lists per key) and playActions (the ordered action list).
 * processActions plays that list back a step at a time from handleInput, updates HP, MP and rage
 * through the static apply helpers, and reports the end with command 1040. Static fields such as
 * activeUnit, playerSide and saveAllowed carry state between these paths and the helper screens.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends GameScreen {
    /**
     * Screen phase. 2 means a command menu is up and 3 means a target is being chosen; handleInput
     * runs the countdown only in these two. playActions sets -1 and processActions sets 5 while
     * playback runs.
     */
    private byte state;
    private Item selectedItem;
    /**
     * Skill row from GameState.skills or GameState.signals. Field 1 is the skill id, 2 its level,
     * 8 the target type read by selectTargets, 11 holds a flag bit tested by checkSkillChoice, and
     * 12 is sent as the packet's last value.
     */
    private DataValue[] selectedSkill;
    /**
     * Skill picked from a battle shortcut key: [0] is the skill id and [1] the level copied from
     * the matching skill row. It is sent and cleared when a target is confirmed in state 17.
     */
    private int[] pendingSkill;
    /**
     * Set by rebuildUnits to the unit whose item 14 equals the player's type id; most HUD text and
     * the auto-command path read from it.
     */
    private BattleUnit mainUnit;
    public BattleUnit petUnit;
    /**
     * Unit under the target cursor, whose details updateInfoPanel shows; it is also the target
     * sent by every confirm.
     */
    private BattleUnit selectedUnit;
    /**
     * Target remembered from the last automatic send. handleInput uses it to pick a new enemy once
     * that target is no longer ready.
     */
    private BattleUnit pendingUnit;
    /**
     * Raised by selectTargets when a pet-targeted choice has no pet; callers then leave the state
     * unchanged.
     */
    private boolean selectionBlocked = false;
    /**
     * Unit whose command is being chosen. It is static so getCooldownTurnsFor and the summon-list
     * key handler can read it, and it is null while the turn waits on the server or during
     * playback.
     */
    public static BattleUnit activeUnit;
    private long lastCountdownTime;
    /**
     * Seconds left in the turn. handleInput lowers it once per second, and at 1 or below the turn
     * is resolved automatically.
     */
    private int countdown;
    /**
     * Time the info panel was last filled; handleInput hides widget 24003 more than 6000 ms after
     * it.
     */
    private long infoPanelTime;
    /**
     * Time the battle log last changed; after 30000 ms handleInput calls addMessage("") to drop
     * old lines.
     */
    private long lastMessageTime;
    /**
     * Server actions still to be played, each a DataValue row: [0] round, [1] attacker id, [2]
     * target id, [3]/[4] attacker and target effects, [5] result, [7] step count, [10] effect key,
     * [11] tip text.
     */
    private Vector actionQueue = null;
    /**
     * Effect lists keyed by action field 10, filled by queueAction and read by processActions;
     * cleared with actionQueue when playback ends.
     */
    private Dictionary effectMap = null;
    /**
     * Own-side and opposing units, each kept sorted by screen y through insertSorted so that units
     * lower on screen come later.
     */
    private Vector allies;
    private Vector enemies;
    /**
     * Sprite that drawFrame draws over selectedUnit. It points at either targetCursor, whose image
     * selectTargets and the command handlers swap, or at defaultCursor.
     */
    private SpriteSheet cursorSprite;
    private SpriteSheet targetCursor;
    private SpriteSheet defaultCursor;
    /**
     * Round number taken from the last played action. Every outgoing packet carries it cast to a
     * byte, so only its low 8 bits are sent.
     */
    private int roundIndex = -1;
    /**
     * Notice shown by onEvent when the target of the main unit's last attack finishes;
     * sendBattleAction resets it to the empty string.
     */
    public String hitMessage = "";
    private int lastTargetId;
    private int lastAttackerId;
    /**
     * Set by a confirm key or a tap. When the target checks pass, handleInput sends the action for
     * activeUnit's state, then clears the flag and ends or hands over the turn.
     */
    private boolean confirmPending;
    /**
     * Time the last playback step started. processActions uses it to space steps 300 ms apart and
     * follow-up steps of one action 800 ms apart.
     */
    private long lastActionTime;
    /**
     * True once this side has sent its choices and is waiting on the server. It freezes the
     * countdown, blocks a second auto action and makes paintBase show the waiting text.
     */
    private boolean waiting;
    /**
     * Set when a turn has been handed to petUnit, or when a kind 2 unit gets the menu. It stops a
     * second hand-off and makes onCommand refuse the labels at indexes 34, 35 and 38.
     */
    private boolean forcedCommand;
    /**
     * Page of the skill screen: 0 from menu label 31, 1 from label 117 and 2 from label 158. It is
     * passed to buildSkillRows and findSelectedRow.
     */
    public static byte menuType;
    /**
     * Time base drawBubble checks; once more than 2000 ms have passed, every bubble is cleared.
     */
    public static long lastBubbleTime;
    public static int playerSide = 0;
    /**
     * Only ever reset to -1 here, in resetBattle.
     */
    public static byte pendingCommand = -1;
    /**
     * Set true by each startTurn. Flee, summon, capture, the escape label and some auto settings
     * clear it for the rest of the turn.
     */
    public static boolean saveAllowed = true;
    /**
     * Speech text keyed by unit type id, drawn by drawFrame above the matching unit.
     */
    public static Dictionary bubbleMap = null;
    public static byte[] dataBytes;
    public static byte[] indexBytes;
    public static byte[] extraBytes;
    private HudPanel hud = HudPanel.getInstance();
    /**
     * Item code used by the last item command from a non-pet unit; a pet's item command resets it
     * to 0.
     */
    public static int lastItemId = 0;
    /**
     * True while an action's first playback step is still to run. processActions then waits for
     * the affected units to stop before it starts.
     */
    private static boolean firstStep = true;
    /**
     * Copy of the lines in log widget 24004, oldest first, so addMessage can rebuild the log after
     * dropping lines.
     */
    private Vector messageQueue = new Vector();
    /**
     * Index of the first pet shown in the two-row summon list.
     */
    private int scrollOffset = 0;
    /**
     * Row of the summon list the highlight sits on, 0 or 1. The list scrolls only when a key
     * pushes past either end.
     */
    private int scrollIndex = 0;

    public BattleScreen() {
        super(0, 0, 0, -1);
        allies = new Vector();
        enemies = new Vector();
        new Sprite(5700000);
        // Default cursor on frame 2. It is shown for positive target types outside the special
        // ranges, and after every send.
        defaultCursor = SpriteSheet.load(GameConstants.markerSpriteId, GameConstants.networkPaths[3], 0);
        defaultCursor.setFrame(2, 0);
        // Target cursor; selectTargets and the command handlers later give it image 2190000,
        // 2200000 or 2210000 to match the choice.
        targetCursor = SpriteSheet.load("2190000", GameConstants.networkPaths[3], 0);
        targetCursor.setFrame(0, 0);
        cursorSprite = defaultCursor;
        bubbleMap = new Dictionary();
    }

    public final boolean activate() {
        // Sets flag 2 on the info panel (24003) and the HP/MP status panel (24020) before the base
        // screen activates.
        this.getWidget(24003).setFlag(2, true);
        this.getWidget(24020).setFlag(2, true);
        return super.activate();
    }

    public final void refreshBattle(int unitId) {
        // The view is refreshed before the units are rebuilt. An id of -1 flips the rows of every
        // enemy of kind 1 or 2, any other id only that unit's row.
        TileMap.getInstance().refreshView();
        this.rebuildUnits(unitId);
    }

    private void bindUnit(byte side, BattleUnit unit) {
        // Side 5 marks enemies and side 6 own units, as rebuildUnits passes them.
        unit.setListener(this);
        unit.setSide(side);
        // Item 4 is the HP that applyHealing keeps, so a unit with HP above 0 gets action 13, the
        // same action a revive gives.
        if (unit.getItemValue(4) > 0) {
            unit.setAction((byte) 13);
        }
    }

    private static boolean isReady(BattleUnit unit) {
        // A null unit counts as not ready, so callers can pass empty Vector slots safely.
        return unit != null ? unit.ready : false;
    }

    public final void startTurn(int turnSeconds) {
        // Clears bit 1 of screen 3's state before the turn opens.
        ScreenManager.getInstance().findScreen(3).state &= ~1;
        GameScreen autoScreen = ScreenManager.getInstance().findScreen(108);
        this.forcedCommand = false;
        activeUnit = this.mainUnit;
        // A non-empty signal list ends auto mode and closes the auto screen (108), since that
        // turn's command comes from the signal menu.
        if (!GameState.signals.isEmpty()) {
            if (autoScreen != null) {
                ScreenManager.getInstance().finishScreen(108);
                autoScreen = null;
            }

            WorldCanvas.autoBattle = false;
            WorldCanvas.autoActionPending = false;
        }

        this.countdown = turnSeconds;
        // The battle tip is dropped only when no automatic play is set up; otherwise it stays on
        // screen.
        if (!WorldCanvas.autoBattle && this.hud.autoSetting == null) {
            this.hud.battleTip = null;
        }

        saveAllowed = true;
        // Refreshes the rounds-left text on the auto screen: widget 108009 is the right-aligned
        // key panel and 108006 the optional status line.
        if (autoScreen != null) {
            ItemList keyPanel = (ItemList) autoScreen.getWidget(108009);
            String text = "*9\u5269 *2" + Integer.toString(this.hud.autoBattlesLeft) + GameConstants.messageTexts[551];
            keyPanel.clear();
            // The width comes from a fixed template with the number in it. The panel is sized
            // before its text is added, so it can be right-aligned by setPosition.
            keyPanel.setSize(keyPanel.font.stringWidth(" \u5269 " + Integer.toString(this.hud.autoBattlesLeft) + " [5]\u952e\u6062\u590d "), 0);
            keyPanel.setPosition(MainCanvas.screenWidth - keyPanel.width, 0);
            keyPanel.addItem(text, false);
            if (((ItemList) autoScreen.getWidget(108006)).isVisible()) {
                ((ItemList) autoScreen.getWidget(108006)).clear();
                ((ItemList) autoScreen.getWidget(108006)).addParts("*9" + GameConstants.messageTexts[525] + "*2"
                        + Integer.toString(this.hud.autoBattlesLeft) + "*9" + GameConstants.messageTexts[526]);
            }

            // handleInput lowers autoBattlesLeft once per automatic turn. Once it falls below 0,
            // the counter returns to 99, the orders are cancelled and auto mode ends.
            if (this.hud.autoBattlesLeft < 0) {
                this.hud.autoBattlesLeft = 99;
                this.cancelOrders();
                WorldCanvas.autoBattle = false;
                WorldCanvas.autoActionPending = false;
                ScreenManager.getInstance().finishScreen(108);
            }

            autoScreen.setFocus(108003);
        }

        // Auto mode skips straight to state 2, where handleInput runs the countdown and the
        // automatic action, which autoActionPending lets out once this turn.
        if (WorldCanvas.autoBattle) {
            this.state = 2;
            WorldCanvas.autoActionPending = true;
        }

        // selectUnit keeps an existing selectedUnit and only clears highlights; the active unit
        // becomes the selection only when nothing is selected.
        this.selectUnit(activeUnit);
        this.lastCountdownTime = System.currentTimeMillis();
        // showMenu may move activeUnit on to petUnit and, outside auto mode, sets state 2.
        this.showMenu();
        this.waiting = false;
    }

    private void hideMenus() {
        // Hides the main command list (24002), the sub-list (24001) and the status panel (24020).
        this.hideWidget(24002);
        this.hideWidget(24001);
        this.hideWidget(24020);
    }

    private void resetKeys() {
        // Refills the auto-round counter with 99; it is called whenever auto mode is switched on.
        this.hud.autoBattlesLeft = 99;
    }

    /**
     * Sends command 201 with the round index, once for the main unit and, if there is one, again
     * for petUnit.
     */
    public final void cancelOrders() {
        // Item 14 is the id the server uses for a unit, the same one sendBattleAction writes as
        // the actor id.
        int unitId = this.mainUnit.getItemValue(14);
        Messenger.getInstance().send(1041, new IntArg(201), new ByteArg((byte) this.roundIndex), new IntArg(unitId));
        if (this.petUnit != null) {
            int petId = this.petUnit.getItemValue(14);
            Messenger.getInstance().send(1041, new IntArg(201), new ByteArg((byte) this.roundIndex), new IntArg(petId));
        }
    }

    private void setSelected(BattleUnit unit) {
        // unit must not be null. Unlike selectUnit, this clears no other highlight and always
        // replaces the selection.
        this.selectedUnit = unit;
        this.selectedUnit.setActive(true);
        this.updateInfoPanel();
    }

    /**
     * Picks ready units by frame type 18 mod 100. With flagged true it keeps those equal to 2,
     * with false all others; for example 102 counts as flagged and 103 does not.
     */
    private Vector filterUnits(Vector units, boolean flagged) {
        Vector result = new Vector();

        for (int i = 0; i < units.size(); ++i) {
            BattleUnit unit = (BattleUnit) units.elementAt(i);
            if (isReady(unit)) {
                if (flagged && unit.getFrameType(18) % 100 == 2) {
                    result.addElement(unit);
                } else if (!flagged && unit.getFrameType(18) % 100 != 2) {
                    result.addElement(unit);
                }
            }
        }

        return result;
    }

    private void selectUnit(BattleUnit unit) {
        // Every highlight on both sides is cleared before the selection is updated.
        this.clearSelections();
        if (unit == null) {
            this.selectedUnit = null;
        } else if (this.selectedUnit == null) {
            this.selectedUnit = unit;
            unit.setActive(true);
        }

        this.updateInfoPanel();
    }

    /**
     * False as soon as any stored unit still has followers, the targets applySkillEffect adds and
     * removeChildren clears. True means no attack animation is pending.
     */
    private static boolean noPendingMoves() {
        // The store is walked with count() and next(), so it is read from its own cursor rather
        // than by index.
        int count = GameState.store.count();

        for (int i = 0; i < count; ++i) {
            BattleUnit unit = (BattleUnit) GameState.store.next();
            if (unit.followers.size() > 0) {
                return false;
            }
        }

        return true;
    }

    private static void resetUnitFlags(Vector units) {
        for (int i = 0; i < units.size(); ++i) {
            BattleUnit unit = (BattleUnit) units.elementAt(i);
            unit.setActive(false);
        }
    }

    /**
     * Maps the last digit of a position to a cursor slot. Slots 0-4 hold positions 5, 4, 2, 1, 3
     * and slots 5-9 hold 10, 9, 7, 6, 8. So position 7 gives slot 7 and position 10 (digit 0)
     * gives slot 5; a step of 5 moves between the rows.
     */
    private static int toSlotIndex(int position) {
        int digit = position % 10;
        int[] order = new int[]{5, 4, 2, 1, 3, 0, 9, 7, 6, 8};

        for (int slot = 0; slot < 10; ++slot) {
            if (digit == order[slot]) {
                return slot;
            }
        }

        // The table covers every digit, so only a negative position, whose remainder is negative,
        // ends up in slot 0 here.
        return 0;
    }

    private void moveCursor(int keyCode, Vector units) {
        int slot = 0;
        boolean backwards = false;
        // With no selection, or with no key and no held key, the search starts from slot 0.
        if (this.selectedUnit != null && (keyCode != 0 || MainCanvas.currentKey != 0)) {
            slot = toSlotIndex(this.selectedUnit.getFrameValue(13));
        }

        // Arrow codes pair up: keyCodes 2/13 step right, 3/15 left, 4/11 add a row of 5 and 5/17
        // take one away. Any other key ends the method without moving.
        if (keyCode == GameConstants.keyCodes[2] || MainCanvas.currentKey == GameConstants.keyCodes[13]) {
            ++slot;
        } else if (keyCode == GameConstants.keyCodes[3] || MainCanvas.currentKey == GameConstants.keyCodes[15]) {
            --slot;
            backwards = true;
        } else if (keyCode == GameConstants.keyCodes[4] || MainCanvas.currentKey == GameConstants.keyCodes[11]) {
            slot += 5;
        } else if (keyCode == GameConstants.keyCodes[5] || MainCanvas.currentKey == GameConstants.keyCodes[17]) {
            slot -= 5;
            backwards = true;
        } else {
            return;
        }

        // items of this kind may cross over to the other side when the cursor leaves the row
        if (this.selectedUnit != null && this.selectedItem != null && activeUnit.getState() == 8
                && !Item.isInRange(59, this.selectedItem.mapY) && this.selectedItem.typeCode / 100 == 22
                && (slot > 9 || slot < 0)) {
            if (this.selectedUnit.getFrameValue(7) != playerSide) {
                units = this.allies;
            } else if (this.selectedUnit.getFrameValue(7) == playerSide) {
                units = this.enemies;
            }
        }

        // Negative slots wrap, and slot % 10 wraps overflow. From slot 2 a -5 gives -3, then 7;
        // from slot 8 a +5 gives 13, then 3.
        if (slot < 0) {
            slot += 10;
        }

        int target = slot % 10;
        // When the current skill or item fixes its own target set, selectTargets has already done
        // the selection, and returning true stops the free cursor.
        if (this.selectTargets(backwards, target)) {
            return;
        }

        BattleUnit unit;
        // findTarget returns an index into units, falling back to 0 when nothing fits.
        if ((unit = (BattleUnit) units.elementAt(this.findTarget(backwards, target, units))) == null) {
            return;
        }

        this.selectedUnit = unit;
        unit.setActive(true);
        this.updateInfoPanel();
    }

    /**
     * Returns the index in units of the unit at the given cursor slot. When no unit sits there,
     * the slot moves one step in the direction of travel, wrapping between 0 and 9, and the search
     * repeats. It returns 0 when the list is empty, holds a null, or has no ready unit.
     */
    private int findTarget(boolean backwards, int slot, Vector units) {
        while (units != null) {
            int size;
            if ((size = units.size()) <= 0) {
                return 0;
            }

            boolean anyActive = false;
            for (int i = 0; i < size; ++i) {
                BattleUnit unit;
                // A null entry ends the search with index 0.
                if ((unit = (BattleUnit) units.elementAt(i)) == null) {
                    return 0;
                }

                if (isReady(unit)) {
                    anyActive = true;
                    break;
                }
            }

            if (!anyActive) {
                return 0;
            }

            // In auto mode with autoCapture set, a flagged enemy (attr 18 mod 100 equals 2) is
            // picked ahead of any slot order.
            if (HudPanel.getInstance().autoSetting != null) {
                for (int i = 0; i < size; ++i) {
                    BattleUnit unit = (BattleUnit) units.elementAt(i);
                    if (WorldCanvas.autoBattle && WorldCanvas.autoCapture && unit.getFrameType(18) % 100 == 2) {
                        return i;
                    }
                }
            }

            for (int i = 0; i < size; ++i) {
                BattleUnit unit;
                // A unit's slot comes from its position through toSlotIndex; for example position
                // 3 is slot 4.
                int unitSlot = toSlotIndex((unit = (BattleUnit) units.elementAt(i)).getFrameValue(13));
                // Skills whose field 7 is 4, and items whose targetType is 0 or 4, take any unit
                // in the slot, even one that is not ready.
                if ((this.selectedSkill != null && this.selectedSkill[7].getValue() == 4
                        || this.selectedItem != null && (this.selectedItem.targetType == 4 || this.selectedItem.targetType == 0))
                        && slot == unitSlot) {
                    return i;
                }

                // Only kind 4 units are checked for readiness; units of any other kind match their
                // slot whether ready or not.
                if (unit.kind != 4) {
                    if (slot == unitSlot) {
                        return i;
                    }
                } else {
                    // A kind 4 unit that is not ready is stepped over: the search starts again one
                    // slot further on, in the same direction.
                    if (!isReady(unit) && slot == unitSlot) {
                        if (!backwards) {
                            slot = (slot + 1) % 10;
                        } else if (--slot < 0) {
                            slot = 9;
                        }

                        return this.findTarget(backwards, slot, units);
                    }

                    if (slot == unitSlot) {
                        return i;
                    }
                }
            }

            // Nothing in this slot, so the loop tries the next one. It wraps 9 to 0 going forward
            // and 0 to 9 going backwards.
            if (!backwards) {
                slot = (slot + 1) % 10;
            } else if (--slot < 0) {
                slot = 9;
            }
        }

        return 0;
    }

    private void clearSelections() {
        resetUnitFlags(this.enemies);
        resetUnitFlags(this.allies);
    }

    /**
     * Looks up field 8 of the skill with this id in GameState.skills. This is the same value
     * selectTargets treats as the target type. The result is 0 when the id is not found.
     */
    private static int getSkillTargetType(int skillId) {
        for (int i = 0; i < GameState.skills.size(); ++i) {
            DataValue[] skill = (DataValue[]) GameState.skills.elementAt(i);
            // Skill rows hold the id in field 1; the first row with that id is used.
            if (skillId == skill[1].getValue()) {
                return skill[8].getValue();
            }
        }

        return 0;
    }

    private static String[] buildCommandNames() {
        // Returns null when there are no signals; callers test for this before matching names.
        if (GameState.signals.isEmpty()) {
            return null;
        }

        int size;
        // The two fixed labels come after the signal names, at size and size + 1. handleCommand
        // compares with the same literals.
        String[] names = new String[(size = GameState.signals.size()) + 2];

        for (int i = 0; i < size; ++i) {
            // Field 0 of each signal row is its menu name.
            names[i] = ((DataValue[]) GameState.signals.elementAt(i))[0].toString();
        }

        names[size] = "\u9003\u8dd1";
        names[size + 1] = "\u804a\u5929";
        return names;
    }

    /**
     * Sets up the targets for the current skill or item and reports whether the choice is already
     * fixed. True means no cursor move is needed (types 0-3); false leaves the cursor free. Any
     * exception, for example from elementAt on an empty side, gives false.
     */
    private boolean selectTargets(boolean backwards, int slot) {
        this.selectionBlocked = false;
        int targetType = -1;
        // All highlights are cleared first, so each case highlights only its own target set.
        this.clearSelections();

        try {
            // Later sources override earlier ones: skill field 8 or the auto target type, then a
            // pending shortcut skill, then a range-59 item. An item chosen alongside a shortcut
            // skill decides the type.
            if (this.selectedSkill != null) {
                targetType = this.selectedSkill[8].getValue();
            } else if (WorldCanvas.autoBattle && (this.hud.autoSetting != null && this.hud.autoSetting[2] == 99
                    || this.hud.altAutoSetting != null && this.hud.altAutoSetting[2] == 99)) {
                targetType = WorldCanvas.autoTargetType;
            }

            if (this.pendingSkill != null) {
                targetType = getSkillTargetType(this.pendingSkill[0]);
            }

            if (this.selectedItem != null && Item.isInRange(59, this.selectedItem.mapY)) {
                targetType = this.selectedItem.skillType;
            }

            // Types 11-19 and 32-36 give the target cursor image 2210000, types 21-31 image
            // 2190000, other positive types the default cursor; 0 and negative types keep the
            // current one.
            if (targetType > 10 && targetType < 20 || targetType > 31 && targetType < 37) {
                SpriteSheet.setImageId(this.targetCursor, 2210000, 0);
                this.cursorSprite = this.targetCursor;
            } else if (targetType > 20 && targetType < 32) {
                SpriteSheet.setImageId(this.targetCursor, 2190000, 0);
                this.cursorSprite = this.targetCursor;
            } else if (targetType > 0) {
                this.cursorSprite = this.defaultCursor;
            }

            switch (targetType) {
                case 0:
                    // Type 0 aims at the main unit without highlighting it.
                    this.selectedUnit = this.mainUnit;
                    this.updateInfoPanel();
                    return true;
                // Type 1 targets petUnit. Without one, selectionBlocked is raised so
                // callers skip the state change, and true still stops the cursor.
                case 1:
                    if (this.petUnit != null) {
                        this.selectedUnit = this.petUnit;
                        this.selectedUnit.setActive(true);
                        this.updateInfoPanel();
                        return true;
                    }

                    this.selectionBlocked = true;
                    ScreenManager.getInstance().showNotice(GameConstants.messageTexts[625], 2000L);
                    return true;
                case 2: {
                    // Types 2 and 3 highlight the whole chosen side, with the cursor on the slot
                    // findTarget picks.
                    int index = this.findTarget(backwards, slot, this.allies);
                    this.selectedUnit = (BattleUnit) this.allies.elementAt(index);

                    for (int i = 0; i < this.allies.size(); ++i) {
                        BattleUnit unit = (BattleUnit) this.allies.elementAt(i);
                        unit.setActive(true);
                    }

                    this.selectedUnit.setActive(true);
                    this.updateInfoPanel();
                    return true;
                }
                case 3: {
                    int index = this.findTarget(backwards, slot, this.enemies);
                    this.selectedUnit = (BattleUnit) this.enemies.elementAt(index);

                    for (int i = 0; i < this.enemies.size(); ++i) {
                        BattleUnit unit = (BattleUnit) this.enemies.elementAt(i);
                        unit.setActive(true);
                    }

                    this.selectedUnit.setActive(true);
                    this.updateInfoPanel();
                    return true;
                }
                case 11:
                case 12:
                case 13:
                case 14:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36: {
                    // These types take one own-side unit, which the free cursor may then move.
                    int index = this.findTarget(backwards, slot, this.allies);
                    this.selectedUnit = (BattleUnit) this.allies.elementAt(index);
                    this.updateInfoPanel();
                    return false;
                }
                case 21:
                case 24:
                case 25:
                case 26: {
                    // These types take one enemy, which the free cursor may then move.
                    int index = this.findTarget(backwards, slot, this.enemies);
                    this.selectedUnit = (BattleUnit) this.enemies.elementAt(index);
                    this.updateInfoPanel();
                    return false;
                }
                case 22: {
                    int index = this.findTarget(backwards, slot, this.enemies);
                    this.selectedUnit = (BattleUnit) this.enemies.elementAt(index);
                    // Type 22 highlights the whole row of the chosen enemy. Positions 1-5 form the
                    // front row and 6-10 the back, so a target at position 3 lights up every enemy
                    // at positions 1 to 5.
                    boolean frontRow = false;
                    if (this.selectedUnit.getFrameValue(13) < 6) {
                        frontRow = true;
                    }

                    for (int i = 0; i < this.enemies.size(); ++i) {
                        BattleUnit unit;
                        if ((unit = (BattleUnit) this.enemies.elementAt(i)).getFrameValue(13) < 6 && frontRow
                                || unit.getFrameValue(13) >= 6 && !frontRow) {
                            unit.setActive(true);
                        }
                    }

                    this.updateInfoPanel();
                    return false;
                }
                case 23: {
                    int index = this.findTarget(backwards, slot, this.enemies);
                    BattleUnit target;
                    (target = (BattleUnit) this.enemies.elementAt(index)).setActive(true);
                    this.selectedUnit = target;
                    int position;
                    int pairedPosition;
                    // Type 23 also highlights the enemy in the same column of the other row.
                    // Position 8 pairs with 3, and position 2 with 7.
                    if ((position = this.selectedUnit.getFrameValue(13)) > 5) {
                        pairedPosition = position - 5;
                    } else {
                        position += 5;
                        pairedPosition = position;
                    }

                    this.updateInfoPanel();

                    for (int i = 0; i < this.enemies.size(); ++i) {
                        BattleUnit unit;
                        // Only the first enemy found at the paired position is highlighted.
                        if ((unit = (BattleUnit) this.enemies.elementAt(i)).getFrameValue(13) == pairedPosition) {
                            unit.setActive(true);
                            return false;
                        }
                    }

                    return false;
                }
                case 31: {
                    int index = this.findTarget(backwards, slot, this.enemies);
                    // Type 31 takes a single enemy; handleInput later refuses it when the target
                    // is kind 1.
                    this.selectedUnit = (BattleUnit) this.enemies.elementAt(index);
                    this.updateInfoPanel();
                    break;
                }
                default:
                    return false;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Selects and highlights the first ready unit of the given side and reports whether one was
     * found. With none, selectedUnit stays null.
     */
    private boolean selectFirstActive(Vector units) {
        this.selectedUnit = null;
        this.clearSelections();

        for (int i = 0; i < units.size(); ++i) {
            BattleUnit unit = (BattleUnit) units.elementAt(i);
            if (isReady(unit)) {
                this.selectedUnit = unit;
                unit.setActive(true);
                this.updateInfoPanel();
                return true;
            }
        }

        return false;
    }

    public final void resetBattle(boolean fullReset) {
        // Every reset drops the chosen item and skill. A full reset also ends the battle's helper
        // screens and HUD state.
        this.selectedItem = null;
        this.selectedSkill = null;
        if (fullReset) {
            pendingCommand = -1;
            ScreenManager.getInstance().setSuspended(false);
            ScreenManager.getInstance().finishScreen(24);
            ScreenManager.getInstance().finishScreen(108);
            ScreenManager.getInstance().finishScreen(107);
            ScreenManager.getInstance().finishScreen(26);
            // The full reset closes the battle, auto, 107 and skill screens and sets GameManager
            // flag 128.
            GameManager.getInstance().setFlag(128, true);
            // Reopening currentRows clears rowCache, so only one of the two saved panels is
            // reopened.
            if (this.hud.currentRows != null) {
                this.hud.openPanel(this.hud.currentRows, (byte) 1);
                this.hud.rowCache = null;
            }

            if (this.hud.rowCache != null) {
                this.hud.openPanel(this.hud.rowCache, (byte) 2);
            }

            Dispatcher.getInstance().clearData();
            int size = GameState.activePets.size();

            // Each pet's tier returns to 0. The summon list refuses pets with tier 1, so this lets
            // every pet be summoned again.
            for (int i = 0; i < size; ++i) {
                Pet pet = (Pet) GameState.activePets.elementAt(i);
                pet.tier = 0;
            }
        }

        // The summon (27) and 93 screens close on every reset; the skill screen (26) closes only
        // outside auto mode.
        ScreenManager.getInstance().finishScreen(93);
        ScreenManager.getInstance().finishScreen(27);
        if (!WorldCanvas.autoBattle) {
            ScreenManager.getInstance().finishScreen(26);
        }

        if (Network.pending) {
            Network.pending = false;
        }

        // Ends with a three-short message (1617, 5, role id) sent through Messenger.
        DataValue[] fields = new DataValue[3];
        fields[0] = new ShortValue((short) 1617);
        fields[1] = new ShortValue((short) 5);
        fields[2] = new ShortValue((short) GameManager.roleId);
        Messenger.getInstance().send(fields);
    }

    public final void handleInput(int action, int keyCode, int pointerX, int pointerY) {
        // With a single player, following enabled and fewer than 5 team members, the Dispatcher is
        // asked for more.
        if (Dispatcher.getPlayerCount() == 1 && GameConstants.followEnabled && GameState.teamMembers.size() < 5) {
            Dispatcher.getInstance().requestMore();
        }

        // A tap picks the first unit whose box, from 16 px left to 16 px right and from 35 px
        // above to 5 px below its anchor, holds the point. A unit anchored at (100, 150) is hit
        // anywhere in x 84-116, y 115-155.
        if (pointerX > 0 && !this.getWidget(24001).isVisible()) {
            int count = GameState.store.count();

            for (int i = 0; i < count; ++i) {
                BattleUnit unit;
                short[] position = getUnitPosition(unit = (BattleUnit) GameState.store.next(), false);
                if (Utils.isInRect(pointerX, pointerY, position[0] - 16, position[0] + 16, position[1] - 35, position[1] + 5)) {
                    this.selectedUnit = unit;
                    unit.setActive(true);
                    this.updateInfoPanel();
                    break;
                }
            }

            // With the command list hidden and this screen on top, a tap also confirms the tapped
            // target.
            if (!this.getWidget(24002).isVisible() && ScreenManager.getInstance().getTopScreenId() == 24) {
                this.confirmPending = true;
            }
        }

        // keyCodes[1] is turned into keyCodes[6], so both confirm the same way below; keyCodes[7]
        // opens screen 21.
        if (keyCode == GameConstants.keyCodes[1]) {
            keyCode = GameConstants.keyCodes[6];
        } else if (keyCode == GameConstants.keyCodes[7]) {
            ScreenManager.getInstance().showScreen(21);
        }

        // When slot 0 is set, keyCodes[0] also sends command 1041 with the value 10.
        if (this.getSlot(0).getValue() != 0 && keyCode == GameConstants.keyCodes[0]) {
            Messenger.getInstance().send(1041, new IntArg(10));
        }

        if (this.getWidget(24009).isVisible() && this.getWidget(24009).isVisible() && this.getSlot(0).getValue() != 0
                && (keyCode == GameConstants.keyCodes[1] || keyCode == GameConstants.keyCodes[6])) {
            ScreenManager.getInstance().showScreen(21);
        }

        if (this.state == 2 || this.state == 3) {
            // The countdown runs in states 2 and 3 only, once per whole second. It stops while
            // waiting, but the time stamp still moves on.
            if (System.currentTimeMillis() - this.lastCountdownTime >= 1000L) {
                this.lastCountdownTime = System.currentTimeMillis();
                if (!this.waiting) {
                    --this.countdown;
                }

                // At one second left the turn resolves itself. With signals, the first signal is
                // sent as skill command 99 at the current selection; without them, auto mode
                // starts.
                if (this.countdown <= 1) {
                    if (!GameState.signals.isEmpty()) {
                        if (ScreenManager.getInstance().findScreen(108) != null) {
                            ScreenManager.getInstance().finishScreen(108);
                        }

                        WorldCanvas.autoBattle = false;
                        WorldCanvas.autoActionPending = false;
                        this.selectedSkill = (DataValue[]) GameState.signals.elementAt(0);
                        this.sendBattleAction(99, activeUnit, this.selectedUnit, this.selectedSkill[1].getValue(),
                                this.selectedSkill[2].getValue(), this.selectedSkill[12].getValue());
                        this.selectedSkill = null;
                    } else {
                        WorldCanvas.autoBattle = true;
                        WorldCanvas.autoActionPending = true;
                        this.resetKeys();
                        if (ScreenManager.getInstance().findScreen(26) != null) {
                            ScreenManager.getInstance().finishScreen(26);
                        }
                    }
                }
            }

            // Auto action runs once per turn, guarded by waiting. The main unit acts with command
            // 0; petUnit acts with its own auto setting, or autoActionPending is cleared when there
            // is none.
            if (WorldCanvas.autoBattle && !this.waiting) {
                this.hideMenus();
                this.waiting = true;
                // Each automatic turn takes one of the rounds left (剩余挂机次数); below 0 startTurn ends auto mode.
                --this.hud.autoBattlesLeft;
                // Flagged enemies are the ones autoCapture aims at; one of them is picked at
                // random.
                Vector flagged = this.filterUnits(this.enemies, true);
                if (WorldCanvas.autoCapture && flagged.size() != 0) {
                    this.selectedUnit = (BattleUnit) flagged.elementAt(Math.abs(Utils.randomInt(flagged.size())));
                } else if (this.selectedUnit == null || this.selectedUnit.getFrameValue(7) == playerSide) {
                    // The turn starts on the actor itself: the automatic action aims at an enemy.
                    this.selectFirstActive(this.enemies);
                }

                // Lets the auto skill's target type shift or widen the selection before the send.
                this.selectTargets(true, 0);
                // Once the main action has gone out and the remembered target is no longer ready,
                // the ready enemy with the lowest type id becomes both the selection and
                // activeUnit.
                if (!WorldCanvas.autoActionPending && this.pendingUnit != null && !isReady(this.pendingUnit)) {
                    int lowestId = 0;

                    for (int i = 0; i < this.enemies.size(); ++i) {
                        BattleUnit unit = (BattleUnit) this.enemies.elementAt(i);
                        this.clearSelections();
                        if (isReady(unit)) {
                            if (lowestId == 0) {
                                lowestId = unit.getTypeId();
                                this.selectedUnit = unit;
                                activeUnit = unit;
                            } else if (lowestId > unit.getTypeId()) {
                                lowestId = unit.getTypeId();
                                this.selectedUnit = unit;
                                activeUnit = unit;
                            }
                        }
                    }
                }

                // This needs a selection; the enemy search above leaves it null only when no enemy
                // is ready.
                this.selectedUnit.setActive(true);
                // Command 0 is only a trigger here: in auto mode sendBattleAction sends the main
                // unit's auto setting instead.
                this.sendBattleAction(0, this.mainUnit, this.selectedUnit, 0, 0, 0);
                if (this.petUnit != null) {
                    this.sendBattleAction(this.hud.altAutoSetting[2], this.petUnit, this.selectedUnit,
                            this.hud.altAutoSetting[0], this.hud.altAutoSetting[1], 0);
                } else {
                    WorldCanvas.autoActionPending = false;
                }
            }
        }

        // keyCodes[0] in the sub-list goes back to the main command menu.
        if (this.getWidget(24001).isVisible() && keyCode == GameConstants.keyCodes[0]) {
            this.showMenu();
            this.selectedItem = null;
            return;
        }

        if (this.state == 3) {
            if (this.selectedUnit != null) {
                // The cursor moves within the side of the current selection. A unit whose value 7
                // differs from playerSide is an enemy.
                if (this.selectedUnit.getFrameValue(7) != playerSide) {
                    this.moveCursor(keyCode, this.enemies);
                } else {
                    this.moveCursor(keyCode, this.allies);
                }
            }

            // keyCodes[0] while choosing a target drops the choice and opens the menu again for
            // the same unit.
            if (!this.confirmPending && keyCode == GameConstants.keyCodes[0]) {
                this.setActiveUnit(activeUnit);
            }

            // A confirm needs a selection; a tap may already have set confirmPending.
            if (this.selectedUnit != null && (keyCode == GameConstants.keyCodes[1] || keyCode == GameConstants.keyCodes[6])) {
                this.confirmPending = true;
            }

            // The command sent depends on the state the command handler gave activeUnit: 8 is an
            // item (command 4), 6 a capture (3), 17 a skill (99), 16 an attack (1) and 20 command
            // 9.
            if (this.confirmPending) {
                if (activeUnit != null && activeUnit.getState() == 8) {
                    if (this.selectedItem != null) {
                        boolean usable = false;
                        // Items outside range 59 must pass a target check first. Range-59 items
                        // were already aimed by selectTargets and go out without it.
                        if (!Item.isInRange(59, this.selectedItem.mapY)) {
                            if (this.selectedUnit != null) {
                                byte kind = 0;
                                short side = 0;
                                int unitId = 0;
                                boolean valid;
                                check: {
                                    if (this.selectedItem == null) {
                                        valid = false;
                                    } else {
                                        if (this.selectedUnit != null) {
                                            kind = this.selectedUnit.kind;
                                            side = this.selectedUnit.getFrameValue(7);
                                            unitId = this.selectedUnit.getTypeId();
                                        }

                                        // The last three digits of typeCode state who may receive
                                        // the item. For example 1120 gives 120, an own-side unit
                                        // of kind 1; 240 means any enemy and 250 any kind 4 unit.
                                        switch (this.selectedItem.typeCode % 1000) {
                                            case 110:
                                                if (unitId == this.mainUnit.getTypeId()) {
                                                    valid = true;
                                                    break check;
                                                }
                                                break;
                                            case 120:
                                                if (side == playerSide && kind == 1) {
                                                    valid = true;
                                                    break check;
                                                }
                                                break;
                                            case 130:
                                                if (side == playerSide && kind == 2) {
                                                    valid = true;
                                                    break check;
                                                }
                                                break;
                                            case 140:
                                                if (side == playerSide) {
                                                    valid = true;
                                                    break check;
                                                }
                                                break;
                                            case 220:
                                                if (side != playerSide && kind == 1) {
                                                    valid = true;
                                                    break check;
                                                }
                                                break;
                                            case 230:
                                                if (side != playerSide && kind == 2) {
                                                    valid = true;
                                                    break check;
                                                }
                                                break;
                                            case 240:
                                                if (side != playerSide) {
                                                    valid = true;
                                                    break check;
                                                }
                                                break;
                                            case 250:
                                                if (kind == 4) {
                                                    valid = true;
                                                    break check;
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                        // No typeCode rule matched. Range-66 items still work on
                                        // kind 4 units; anything else shows a notice and is
                                        // refused.
                                        if (Item.isInRange(66, this.selectedItem.mapY)) {
                                            if (kind == 4) {
                                                valid = true;
                                            } else {
                                                ScreenManager.getInstance().showNotice("\u8be5\u7269\u54c1\u53ea\u80fd\u5bf9\u56fa\u5b9a\u602a\u7269\u4f7f\u7528", 0L);
                                                valid = false;
                                            }
                                        } else {
                                            ScreenManager.getInstance().showNotice(GameConstants.messageTexts[547], 0L);
                                            valid = false;
                                        }
                                    }
                                }

                                // A refused target clears the confirm and leaves the state
                                // unchanged, so the player can pick another.
                                if (!valid) {
                                    this.confirmPending = false;
                                    return;
                                }

                                usable = true;
                            }
                        } else {
                            usable = true;
                        }

                        if (usable) {
                            if (activeUnit.kind != 2) {
                                lastItemId = this.selectedItem.mapX;
                            } else {
                                lastItemId = 0;
                            }

                            this.sendBattleAction(4, activeUnit, this.selectedUnit, this.selectedItem.mapX, 0, 0);
                            this.selectedItem = null;
                            this.cursorSprite = this.defaultCursor;
                        }
                    }
                } else if (activeUnit != null && activeUnit.getState() == 6) {
                    // Only kind 4 units whose frame type 18 is at most 99 can be captured; any
                    // other target shows a notice and stays unsent.
                    if (this.selectedUnit.getFrameType(18) > 99 || this.selectedUnit.kind != 4) {
                        this.confirmPending = false;
                        ScreenManager.getInstance().showNotice("\u8be5\u76ee\u6807\u65e0\u6cd5\u6355\u6349\uff01", 3000L);
                        return;
                    }

                    this.sendBattleAction(3, activeUnit, this.selectedUnit, 0, 0, 0);
                    this.selectedSkill = null;
                } else if (activeUnit != null && activeUnit.getState() == 17) {
                    // A shortcut skill is sent before a menu skill. Both are refused with a notice
                    // when their target type is 31 and the target is kind 1.
                    if (this.pendingSkill != null) {
                        if (getSkillTargetType(this.pendingSkill[0]) == 31 && this.selectedUnit.kind == 1) {
                            ScreenManager.getInstance().showNotice(GameConstants.messageTexts[547], 0L);
                            this.confirmPending = false;
                            return;
                        }

                        this.sendBattleAction(99, activeUnit, this.selectedUnit, this.pendingSkill[0], this.pendingSkill[1], 0);
                        this.pendingSkill = null;
                    }

                    if (this.selectedSkill != null) {
                        if (this.selectedSkill[8].getValue() == 31 && this.selectedUnit.kind == 1) {
                            ScreenManager.getInstance().showNotice(GameConstants.messageTexts[547], 0L);
                            this.confirmPending = false;
                            return;
                        }

                        this.sendBattleAction(99, activeUnit, this.selectedUnit, this.selectedSkill[1].getValue(),
                                this.selectedSkill[2].getValue(), this.selectedSkill[12].getValue());
                        this.selectedSkill = null;
                    }
                } else if (activeUnit != null && activeUnit.getState() == 16) {
                    this.sendBattleAction(1, activeUnit, this.selectedUnit, 0, 0, 0);
                } else if (activeUnit != null && activeUnit.getState() == 20) {
                    this.sendBattleAction(9, activeUnit, this.selectedUnit, 0, 0, 0);
                }

                // After any send every highlight is cleared; the next turn sets them again.
                this.clearSelections();
            }
        }

        try {
            // Playback runs on every input tick. An exception is printed and ignored, so one bad
            // action cannot stop the loop.
            this.processActions();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pointer values of -1 keep the base screen from handling the tap handled above.
        super.handleInput(action, keyCode, -1, -1);
        this.tickUnits();
        // After a confirm, the turn moves from the main unit to petUnit when one exists.
        // Otherwise the active unit is cleared until the server replies.
        if (this.confirmPending) {
            this.confirmPending = false;
            this.finishTurn();
            if (this.petUnit != null && (activeUnit == null || activeUnit.kind != 2)) {
                if (activeUnit != null && activeUnit.kind == 1 && this.petUnit != null) {
                    this.setActiveUnit(this.petUnit);
                }
            } else {
                if (activeUnit != null) {
                    activeUnit.setState((byte) -1);
                }

                this.selectUnit((BattleUnit) null);
                activeUnit = null;
            }
        }

        Widget infoPanel;
        // The unit info panel hides itself 6000 ms after updateInfoPanel last filled it.
        if ((infoPanel = this.getWidget(24003)) != null && System.currentTimeMillis() - this.infoPanelTime > 6000L && infoPanel.isVisible()) {
            this.hideWidget(24003);
        }

        // Every 30 s, with lines in the log, an empty message drops the oldest lines.
        if (System.currentTimeMillis() - this.lastMessageTime > 30000L && this.messageQueue.size() > 0) {
            this.addMessage("");
            this.lastMessageTime = System.currentTimeMillis();
        }
    }

    private void setActiveUnit(BattleUnit unit) {
        // Any choice half made for the previous unit is dropped before the menu opens for the new
        // one.
        this.selectedSkill = null;
        this.selectedItem = null;
        activeUnit = unit;
        this.selectUnit(activeUnit);
        this.showMenu();
    }

    private void processActions() {
        // Plays the queued server actions. Most calls return early while timers or animations run,
        // and a later call picks up the same first action again.
        if (this.actionQueue != null && this.actionQueue.size() > 0) {
            // Playback takes away the active unit, the menus and the selection.
            activeUnit = null;
            this.hideMenus();
            this.selectUnit((BattleUnit) null);

            try {
                do {
                    if (0 >= this.actionQueue.size()) {
                        return;
                    }

                    DataValue[] action = (DataValue[]) this.actionQueue.elementAt(0);
                    this.roundIndex = action[0].getValue();
                    int attackerId = action[1].getValue();
                    int targetId = action[2].getValue();
                    // The attacker may be null when its id is not in the store. Such actions skip
                    // the pacing checks and all attacker animation.
                    BattleUnit attacker = (BattleUnit) GameState.store.get(attackerId);
                    GameState.store.get(targetId);
                    int result = action[5].getValue();
                    byte step = (byte) action[7].getValue();
                    int attackerEffect = action[3].getValue();
                    int targetEffect = action[4].getValue();
                    short effectKey = (short) action[10].getValue();
                    short effectCount = 0;
                    DataValue[] effects = null;
                    if (this.effectMap != null) {
                        effects = (DataValue[]) this.effectMap.get(effectKey);
                    }

                    if (effects != null) {
                        effectCount = (short) effects[0].getValue();
                    }

                    // These gates run only when an action starts, not for its later steps. They
                    // space starts 300 ms apart unless the attacker's frame 12 is 4, wait for
                    // canAct, and wait up to 1500 ms for a moving attacker before stopping it.
                    if (attacker == null || attacker.waitingCount <= 0 || step <= 1) {
                        if (attacker != null) {
                            short unitType = attacker.getFrameValue(12);
                            if (System.currentTimeMillis() - this.lastActionTime < 300L && unitType != 4) {
                                return;
                            }
                        }

                        if (attacker != null) {
                            if (!attacker.canAct) {
                                return;
                            }

                            if (!attacker.isMoving() || attacker.lastUpdateTime <= 0L) {
                                attacker.lastUpdateTime = System.currentTimeMillis();
                            }

                            if (attacker.isMoving()) {
                                if (GameManager.getInstance().isWithin(attacker.lastUpdateTime, 1500L)) {
                                    return;
                                }

                                attacker.setMoving(false);
                            }
                        }

                        // An action with no effects is dropped at once. When it was the last one
                        // and no follower animation remains, command 1040 reports the round as
                        // done and the queues are cleared.
                        if (effectCount == 0) {
                            this.actionQueue.removeElement(action);
                            if (attacker != null) {
                                attacker.setMoving(false);
                            }

                            if (this.actionQueue.size() <= 0 && noPendingMoves()) {
                                Messenger.getInstance().send(1040, new ByteArg((byte) 2), new IntArg(GameManager.getInstance().timeoutMillis),
                                        new ByteArg((byte) 0), new IntArg(GameManager.getInstance().shortestActionTime),
                                        new IntArg(this.roundIndex), new IntArg(0), new IntArg(0));
                                HudPanel.getInstance().battleTip = null;
                                this.actionQueue = null;
                                this.effectMap = null;
                            }

                            return;
                        }

                        // Starting a multi-step action: field 7 gives the step count, stored in
                        // waitingCount, and firstStep marks the opening step.
                        if (attacker != null) {
                            firstStep = true;
                            attacker.countdown = 0;
                            attacker.waitingCount = action[7].getValue();
                        }
                    }

                    if (firstStep) {
                        if (attacker != null) {
                            // Effect entries are 7 fields long after the leading count: unit id,
                            // value, effect type, kind, amount, label, flag. Entry 1 holds indexes
                            // 8 to 14.
                            for (int i = 0; i < effectCount; ++i) {
                                int unitId = effects[1 + i * 7].getValue();
                                BattleUnit unit;
                                if ((unit = (BattleUnit) GameState.store.get(unitId)) != null) {
                                    // A unit idle for more than 1500 ms is marked not busy. A unit
                                    // still moving holds the whole step back until a later call.
                                    if (GameManager.getInstance().isExpired(unit.lastUpdateTime, 1500L)) {
                                        unit.setBusy(false);
                                    }

                                    if (unit.isMoving()) {
                                        return;
                                    }
                                }
                            }

                            attacker.setMoving(true);
                            this.lastActionTime = System.currentTimeMillis();
                        }
                    } else {
                        // Later steps of the same action wait 800 ms and run with result 0, so
                        // only the opening step applies the attacker's result handling.
                        if (System.currentTimeMillis() - this.lastActionTime < 800L) {
                            return;
                        }

                        result = 0;
                    }

                    this.lastActionTime = System.currentTimeMillis();
                    firstStep = false;
                    if (attacker != null) {
                        attacker.lastUpdateTime = System.currentTimeMillis();
                    }

                    // Each step shows action field 11 as the battle tip.
                    String tip = action[11].toString();
                    this.hud.battleTip = new String[2];
                    this.hud.battleTip[0] = "";
                    this.hud.battleTip[1] = tip;
                    this.hud.showBattleTip();

                    for (int i = 0; i < effectCount; ++i) {
                        int unitId = effects[1 + i * 7].getValue();
                        int value = effects[2 + i * 7].getValue();
                        int effectType = effects[3 + i * 7].getValue();
                        int kind = effects[4 + i * 7].getValue();
                        int amount = effects[5 + i * 7].getValue();
                        String label = effects[6 + i * 7].toString();
                        int flag = effects[7 + i * 7].getValue();
                        BattleUnit unit;
                        if ((unit = (BattleUnit) GameState.store.get(unitId)) != null) {
                            // Effect types 2 and 10 mark the unit as leaving; applyHealing then
                            // lets its HP reach 0.
                            if (2 == effectType || 10 == effectType) {
                                unit.quitting = true;
                                unit.effectActive = true;
                                // One's own pet that leaves (recalled or beaten) is not summoned again in this battle.
                                if (unit.kind == 2 && GameState.findActivePet(unitId) != null) {
                                    GameState.findActivePet(unitId).tier = 1;
                                }
                            }

                            // Flag 1 starts the unit's countdown at this step's count, unless it
                            // is already running.
                            if (flag == 1 && unit.countdown <= 0) {
                                unit.countdown = step;
                            }

                            try {
                                unit.addAction(kind, value, amount, label, effectType, value);
                            } catch (Exception e) {
                            }

                            unit.lastUpdateTime = System.currentTimeMillis();
                            unit.setMoving(true);
                            unit.setState((byte) -1);
                            // The effect kind picks the stat change: 33 rage, 22 HP with a shown
                            // number, 23 max HP, 31 MP, 32 max MP, 7 revive with HP, and 1 an
                            // attack on this unit.
                            if (kind == 33) {
                                addRage(unit, amount);
                            } else if (kind == 22) {
                                unit.showValue(amount);
                                applyHealing(unit, 0, amount);
                            } else if (kind == 23) {
                                applyHealing(unit, amount, 0);
                            } else if (kind == 31) {
                                // Only MP gains and zero show a number; losses change the bar
                                // silently.
                                if (amount >= 0) {
                                    unit.showValue(amount);
                                }

                                applyMpChange(unit, 0, amount);
                            } else if (attacker != null && kind == 32) {
                                applyMpChange(unit, amount, 0);
                            } else if (kind == 7) {
                                unit.ready = true;
                                unit.quitting = false;
                                applyHealing(unit, 0, amount);
                                unit.setAction((byte) 13);
                                if (attacker != null) {
                                    attacker.setState((byte) 1);
                                }
                                applySkillEffect(0, attackerEffect, targetEffect, attacker, unit, targetId);
                            } else if (attacker != null && kind == 1) {
                                this.lastAttackerId = attacker.getTypeId();
                                this.lastTargetId = targetId;
                                attacker.setState((byte) 6);
                                applySkillEffect(1, 0, targetEffect, attacker, unit, targetId);
                            }

                            // Result handling runs when no attacker is known, or on the step equal
                            // to the attacker's waitingCount.
                            if (attacker == null || attacker.waitingCount == step) {
                                // Results: 1 is a melee run, 4 stops both units, 6 shows one of
                                // two notices when the main unit is hit, and 99 plays a skill.
                                // Others not listed give action 4 when an HP change left 0 HP; 0,
                                // 7, 8 and 9 leave the unit standing and waiting.
                                if (attacker != null && result == 1) {
                                    attacker.setState((byte) 0);
                                    applySkillEffect(1, attackerEffect, targetEffect, attacker, (BattleUnit) GameState.store.get(unitId), targetId);
                                } else if (attacker != null && result == 4) {
                                    attacker.setMoving(false);
                                    unit.setMoving(false);
                                    unit.effectActive = true;
                                } else if (result == 6) {
                                    if (this.mainUnit != null) {
                                        if (this.mainUnit.getTypeId() == unitId && amount == 1) {
                                            ScreenManager.getInstance().showNotice(GameConstants.messageTexts[548], 2000L);
                                        } else if (this.mainUnit.getTypeId() == unitId) {
                                            unit.setAction((byte) 4);
                                            ScreenManager.getInstance().showNotice(GameConstants.messageTexts[549], 2000L);
                                        }
                                    }
                                } else if (attacker != null && result == 99) {
                                    attacker.setState((byte) 1);
                                    applySkillEffect(flag, attackerEffect, targetEffect, attacker, (BattleUnit) GameState.store.get(unitId), targetId);
                                } else if (result != 9 && result != 7 && result != 8 && result != 99 && result != 0) {
                                    if (unit.barValues[0] <= 0 && kind == 22) {
                                        unit.setAction((byte) 4);
                                    }
                                } else {
                                    unit.setMoving(false);
                                    unit.effectActive = true;
                                    unit.waiting = true;
                                }
                            }

                            this.state = 5;
                        }
                    }

                    // The action leaves the queue once applied. The loop goes on only while
                    // actions or follower animations remain, and it mostly exits early through the
                    // timing checks.
                    this.actionQueue.removeElement(action);
                } while (this.actionQueue.size() > 0 || !noPendingMoves());

                // Reached only when the queue is empty and nothing moves; this report uses fixed
                // 1500 ms values rather than GameManager's timings.
                Messenger.getInstance().send(1040, new ByteArg((byte) 2), new IntArg(1500), new ByteArg((byte) 0), new IntArg(1500),
                        new IntArg(this.roundIndex), new IntArg(0), new IntArg(0));
                HudPanel.getInstance().battleTip = null;
                this.actionQueue = null;
                this.effectMap = null;
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Fallback: an empty, still-present queue with the main unit idle for over 1200 ms is
        // reported done.
        if (this.actionQueue != null && this.actionQueue.size() <= 0 && this.mainUnit != null
                && System.currentTimeMillis() - this.mainUnit.lastUpdateTime > 1200L) {
            Messenger.getInstance().send(1040, new ByteArg((byte) 2), new IntArg(GameManager.getInstance().timeoutMillis),
                    new ByteArg((byte) 0), new IntArg(GameManager.getInstance().shortestActionTime), new IntArg(this.roundIndex),
                    new IntArg(0), new IntArg(0));
            HudPanel.getInstance().battleTip = null;
            this.actionQueue = null;
            this.effectMap = null;
        }
    }

    private void tickUnits() {
        int enemyCount = this.enemies.size();
        int allyCount;
        // Walks both sides in one loop up to the longer length, updating enemy i then ally i.
        int count = (allyCount = this.allies.size()) > enemyCount ? allyCount : enemyCount;

        for (int i = 0; i < count; ++i) {
            BattleUnit enemy;
            if (i < enemyCount && (enemy = (BattleUnit) this.enemies.elementAt(i)) != null) {
                enemy.updateLogic();
            }

            BattleUnit ally;
            if (i < allyCount && (ally = (BattleUnit) this.allies.elementAt(i)) != null) {
                ally.updateLogic();
            }
        }
    }

    /**
     * Enemies are drawn before allies, so allies paint over them. Within a side, insertSorted's y
     * order draws lower units last.
     */
    private void drawFrame(Graphics g) {
        int enemyCount = this.enemies.size();

        for (int i = 0; i < enemyCount; ++i) {
            BattleUnit unit;
            if ((unit = (BattleUnit) this.enemies.elementAt(i)) != null) {
                if (bubbleMap != null && bubbleMap.size() != 0) {
                    int bubbleCount = bubbleMap.size();

                    for (int j = 0; j < bubbleCount; ++j) {
                        // A bubble is drawn only for the unit whose id equals the map's first key.
                        if (unit.getTypeId() == bubbleMap.firstKey()) {
                            String text = String.valueOf(bubbleMap.get(unit.getTypeId()));
                            short[] position = getUnitPosition(unit, false);
                            drawBubble(g, position[0] + 10, position[1] - 45, text);
                        }
                    }
                }

                short[] position;
                if ((position = getUnitPosition(unit, false)) != null) {
                    // A highlighted, ready unit gets the cursor animation under its body; drawing
                    // errors are ignored per unit so the rest of the frame still draws.
                    if (unit.isActive() && isReady(unit)) {
                        try {
                            BattleUnit.cursorSprite.drawFrame(getUnitPosition(unit, false)[0], getUnitPosition(unit, false)[1], g);
                        } catch (Exception e) {
                        }

                        try {
                            BattleUnit.cursorSprite.advance();
                        } catch (Exception e) {
                        }
                    }

                    try {
                        unit.drawUnit(g, unit.getName(), position[0], position[1]);
                    } catch (Exception e) {
                    }
                }
            }
        }

        int allyCount = this.allies.size();

        for (int i = 0; i < allyCount; ++i) {
            BattleUnit unit;
            if ((unit = (BattleUnit) this.allies.elementAt(i)) != null) {
                if (bubbleMap != null && bubbleMap.size() != 0) {
                    int bubbleCount = bubbleMap.size();

                    for (int j = 0; j < bubbleCount; ++j) {
                        if (unit.getTypeId() == bubbleMap.firstKey()) {
                            String text = String.valueOf(bubbleMap.get(unit.getTypeId()));
                            short[] position = getUnitPosition(unit, false);
                            drawBubble(g, position[0] + 10, position[1] - 45, text);
                        }
                    }
                }

                short[] position;
                if ((position = getUnitPosition(unit, false)) != null) {
                    // Status bit 0x800 adds an overlay drawn before the unit itself.
                    if ((unit.statusFlags & 0x800) != 0) {
                        unit.drawOverlay(g, position[0], position[1]);
                    }

                    if (unit.isActive() && isReady(unit)) {
                        try {
                            BattleUnit.cursorSprite.drawFrame(getUnitPosition(unit, false)[0], getUnitPosition(unit, false)[1], g);
                        } catch (Exception e) {
                        }

                        try {
                            BattleUnit.cursorSprite.advance();
                        } catch (Exception e) {
                        }
                    }

                    try {
                        unit.drawUnit(g, unit.getName(), position[0], position[1]);
                    } catch (Exception e) {
                    }
                }
            }
        }

        short[] position;
        // The screen cursor sits 30 px above the selected unit, with its name centred at the
        // anchor in white (0xFFFFFF).
        if (this.selectedUnit != null && (position = getUnitPosition(this.selectedUnit, false)) != null) {
            this.cursorSprite.drawFrame(position[0], position[1] - 30, g);
            this.cursorSprite.advance();
            Utils.drawShadowText(g, this.selectedUnit.getName(),
                    position[0] - GameConstants.defaultFont.stringWidth(this.selectedUnit.getName()) / 2, position[1],
                    GameConstants.defaultFont, 16777215, 0);
        }
    }

    public final void paintScene(Graphics g) {
        try {
            // The battle tip gets a striped band on the bottom 24 px before the tip panel paints
            // over it.
            if (HudPanel.getInstance().battleTip != null) {
                Utils.drawStripes(g, 0, MainCanvas.screenHeight - 24, MainCanvas.screenWidth,
                        GameConstants.defaultFont.getHeight() + 2, MainCanvas.screenWidth);
                HudPanel.getInstance().tipPanel.paint(g, false);
            }

            // The log's height sets the striped band drawn behind the log at the bottom of the
            // screen.
            int logHeight = ((ItemList) this.getWidget(24004)).totalHeight;
            if (this.selectedUnit != null && System.currentTimeMillis() - this.infoPanelTime <= 6000L) {
                this.showItem(24003);
            }

            // This condition holds exactly when nothing is selected, in which case the info panel
            // is hidden.
            if ((MainCanvas.screenWidth > 220 || this.selectedUnit == null) && this.selectedUnit == null) {
                this.hideWidget(24003);
            }

            Utils.drawStripes(g, 0, MainCanvas.screenHeight - logHeight, MainCanvas.screenWidth, logHeight, MainCanvas.screenWidth);
            super.paintScene(g);
            // While the auto screen exists, its status line is rebuilt on every paint with the
            // current rounds-left count.
            if (ScreenManager.getInstance().findScreen(108) != null) {
                GameScreen autoScreen = ScreenManager.getInstance().findScreen(108);
                GameScreen chatScreen = ScreenManager.getInstance().findScreen(21);
                ((ItemList) autoScreen.getWidget(108006)).clear();
                ((ItemList) autoScreen.getWidget(108006)).addParts(GameConstants.messageTexts[525] + "*2"
                        + Integer.toString(this.hud.autoBattlesLeft) + "*0" + GameConstants.messageTexts[526]);
                if (WorldCanvas.autoBattle) {
                    if (autoScreen.getWidget(108007).isVisible() && GameState.signals.isEmpty()) {
                        Utils.drawStripes(g, autoScreen.getWidget(108009).x - 1, autoScreen.getWidget(108009).y,
                                autoScreen.getWidget(108009).width + 2, autoScreen.getWidget(108009).height + 1,
                                autoScreen.getWidget(108009).width + 2);
                        if (chatScreen != null && this.getSlot(0).getValue() == 0) {
                            chatScreen.showItem(108);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    protected final void paintBase(Graphics g) {
        try {
            this.drawFrame(g);
            this.drawOverlays(g);
            WorldCanvas.getInstance().drawFrame(g);
            // While waiting, the waiting text replaces the countdown at the top right.
            if (this.waiting) {
                g.drawString("\u7b49\u5f85\u4e2d", this.width - GameConstants.defaultFont.stringWidth("\u7b49\u5f85\u4e2d"), 10, 0);
                return;
            }

            int x = MainCanvas.screenWidth - 65;
            // The countdown shows 65 px from the right edge only in the two choosing states.
            if (this.state == 2 || this.state == 3) {
                g.drawString(Integer.toString(this.countdown), x, 10, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the effect sprites and attack animation for one target of an action. type 1 enables
     * the effect sprites; targetId names the main target, the only one that moves the attacker.
     */
    private static void applySkillEffect(int type, int attackerEffect, int targetEffect, BattleUnit attacker, BattleUnit target, int targetId) {
        if (attacker == null || target == null) {
            return;
        }

        // Effect codes above 100 name a sprite and a frame. Target effect 12345 gives sprite
        // "120000", frame 345.
        if (targetEffect > 100 && type == 1) {
            int spriteId = targetEffect / 1000 * 10000;
            target.addSpriteTo(attacker.getTypeId(), Integer.toString(spriteId), targetEffect % 1000, false, target.skillEffects);
            target.effectActive = true;
            target.waiting = true;
        }

        if (attackerEffect > 100 && type == 1) {
            // The attacker's code carries one more digit: 123456 gives sprite "120000" and frame
            // 123456 / 10 % 1000, which is 345.
            int spriteId = attackerEffect / 10000 * 10000;
            attacker.addSpriteTo(target.getTypeId(), Integer.toString(spriteId), attackerEffect / 10 % 1000, false, attacker.skillEffects);
            attacker.effectActive = true;
        }

        // State 0 with an attacker effect other than 2 is a melee hit: the attacker runs from its
        // own spot to the target's attack point, for 2 hits.
        if (attacker.getState() == 0 && attackerEffect != 2) {
            if (targetId == target.getTypeId()) {
                attacker.setTarget(target);
                attacker.moveTo(getUnitPosition(attacker, false)[0], getUnitPosition(attacker, false)[1],
                        getUnitPosition(target, true)[0], getUnitPosition(target, true)[1]);
                attacker.setAction((byte) 1);
                attacker.maxHits = 2;
            }
        } else if (attacker.getState() == 1 || attacker.getState() == 6) {
            // In states 1 and 6, every target joins the attacker's followers, which keeps
            // noPendingMoves false until removeChildren runs. The last digit of the attacker
            // effect picks the animation: 0 gives action 27, 1 action 6, 2 a run with action 5,
            // others action 12.
            int mode = attackerEffect % 10;
            attacker.followers.addElement(target);
            if (mode == 0 && targetId == target.getTypeId()) {
                attacker.setAction((byte) 27);
                attacker.maxHits = 6;
            } else if (mode == 1 && targetId == target.getTypeId()) {
                attacker.setAction((byte) 6);
                attacker.maxHits = 6;
            } else if (mode == 2 && targetId == target.getTypeId()) {
                attacker.moveTo(getUnitPosition(attacker, false)[0], getUnitPosition(attacker, false)[1],
                        getUnitPosition(target, true)[0], getUnitPosition(target, true)[1]);
                attacker.setAction((byte) 5);
                attacker.maxHits = 2;
            } else if (targetId == target.getTypeId()) {
                attacker.setAction((byte) 12);
                attacker.maxHits = 2;
            }

            // Attackers whose item 1 divided by 100000 exceeds 2, such as 300000, get a single
            // hit.
            if (attacker.getItemValue(1) / 100000 > 2) {
                attacker.maxHits = 1;
            }
        }
    }

    /**
     * Returns the screen anchor of a unit from its side and position (1-10), taken from the small
     * or the large table by screen width. attackPoint shifts it 18 px across and 15 px down or up
     * toward the other side. A (0, 0) entry gives null.
     */
    public static short[] getUnitPosition(BattleUnit unit, boolean attackPoint) {
        short[] position = new short[2];
        // Position 1 maps to table index 0; positions outside 1-10 fall outside the tables.
        int index = unit.getFrameValue(13) - 1;
        if (unit.getFrameValue(7) == playerSide) {
            if (MainCanvas.screenWidth >= 220) {
                position[0] = GameConstants.ownPositionsLarge[0][index];
                position[1] = GameConstants.ownPositionsLarge[1][index];
            } else {
                position[0] = GameConstants.ownPositions[0][index];
                position[1] = GameConstants.ownPositions[1][index];
            }

            if (attackPoint) {
                position[0] -= 18;
                position[1] -= 15;
            }
        } else if (unit.getFrameValue(7) != playerSide) {
            if (MainCanvas.screenWidth >= 220) {
                position[0] = GameConstants.enemyPositionsLarge[0][index];
                position[1] = GameConstants.enemyPositionsLarge[1][index];
            } else {
                position[0] = GameConstants.enemyPositions[0][index];
                position[1] = GameConstants.enemyPositions[1][index];
            }

            if (attackPoint) {
                position[0] += 18;
                position[1] += 15;
            }
        }

        // A table entry of (0, 0) marks an unused spot, so callers receive null and skip drawing.
        if (position[0] == 0 && position[1] == 0) {
            position = null;
        }

        return position;
    }

    /**
     * Inserts a unit before the first one lower on screen, measured in the small-screen y tables
     * whatever the screen size. Units with equal y keep arrival order because the new one goes
     * after them.
     */
    private static void insertSorted(Vector units, BattleUnit unit, boolean ownSide) {
        short slot = unit.getFrameValue(13);

        for (int i = 0; i < units.size(); ++i) {
            MapActor other = (MapActor) units.elementAt(i);
            short otherSlot = other.getFrameValue(13);
            if (ownSide) {
                if (GameConstants.ownPositions[1][otherSlot - 1] > GameConstants.ownPositions[1][slot - 1]) {
                    units.insertElementAt(unit, i);
                    return;
                }
            } else if (GameConstants.enemyPositions[1][otherSlot - 1] > GameConstants.enemyPositions[1][slot - 1]) {
                units.insertElementAt(unit, i);
                return;
            }
        }

        units.addElement(unit);
    }

    public final void onEvent(BattleUnit unit, int flags, boolean reset) {
        try {
            // reset clears a unit's animation state after it finishes. A unit marked as leaving
            // also stops being ready.
            if (reset) {
                unit.setMoving(false);
                unit.skillEffects.removeAllElements();
                unit.canAct = true;
                unit.waitingCount = 0;
                unit.countdown = 0;
                if (unit.quitting) {
                    unit.ready = false;
                }
            }

            // Flag 8 and flag 1 both end the follower animation, giving followers action 9 or 4,
            // and do nothing further.
            if ((flags & 8) != 0) {
                if (!reset) {
                    removeChildren(unit, (byte) 9);
                }

                return;
            }

            if ((flags & 1) != 0) {
                if (!reset) {
                    removeChildren(unit, (byte) 4);
                }

                return;
            }

            // The hit notice shows once when the main unit's last target reports, since
            // lastAttackerId is cleared.
            if (!this.hitMessage.equals("") && unit.getTypeId() == this.lastTargetId && this.lastAttackerId == this.mainUnit.getTypeId()) {
                this.lastAttackerId = 0;
                ScreenManager.getInstance().showNotice(this.hitMessage, 2000L);
            }

            // Without flag 2 only flag 0x200 can end the round. Either way the round counts as
            // done only when the queue is present, empty and no follower animation remains.
            if ((flags & 2) == 0) {
                if ((flags & 0x200) != 0 && this.actionQueue != null && noPendingMoves() && this.actionQueue.size() == 0) {
                    this.actionQueue = null;
                    this.effectMap = null;
                    HudPanel.getInstance().battleTip = null;
                    Messenger.getInstance().send(1040, new ByteArg((byte) 2), new IntArg(GameManager.getInstance().timeoutMillis),
                            new ByteArg((byte) 0), new IntArg(GameManager.getInstance().shortestActionTime), new IntArg(this.roundIndex),
                            new IntArg(0), new IntArg(0));
                }

                return;
            }

            if (this.actionQueue == null || !noPendingMoves() || this.actionQueue.size() != 0) {
                return;
            }

            this.actionQueue = null;
            this.effectMap = null;
            HudPanel.getInstance().battleTip = null;
            Messenger.getInstance().send(1040, new ByteArg((byte) 2), new IntArg(GameManager.getInstance().timeoutMillis),
                    new ByteArg((byte) 0), new IntArg(GameManager.getInstance().shortestActionTime), new IntArg(this.roundIndex),
                    new IntArg(0), new IntArg(0));
        } catch (Exception e) {
        }
    }

    public final void setAllSelectable(boolean select) {
        int count = GameState.store.count();

        for (int i = 0; i < count; ++i) {
            BattleUnit unit = (BattleUnit) GameState.store.next();
            // Own-side units get a badge on frame 15 and every other unit loses it; false clears
            // badges everywhere.
            if (select && unit.getFrameValue(7) == playerSide) {
                unit.hasBadge = true;
                unit.setBadgeFrame(15);
                this.cursorSprite = this.defaultCursor;
            } else {
                unit.hasBadge = false;
            }
        }
    }

    /**
     * Rebuilds both sides from the store. The player's side becomes playerSide unless slot 0 forces a
     * side. Without either, nothing is built.
     */
    public final void rebuildUnits(int unitIdFilter) {
        this.enemies.removeAllElements();
        this.allies.removeAllElements();
        GameState.store.count();
        BattleUnit player;
        if ((player = (BattleUnit) GameState.store.get(GameState.player.getTypeId())) != null) {
            // The player's side comes from its own stored unit. Item 19 is filled with that side
            // when it is still 0.
            playerSide = player.getFrameValue(7);
            if (player.getItemValue(19) == 0) {
                ((IntArg) player.items.elementAt(19)).value = playerSide;
            }
        }

        int forcedSide = this.getSlot(0).getValue();
        // The rebuild stops when neither the player's unit nor slot 0 gives a side, leaving both
        // lists empty.
        if (playerSide == 0 && forcedSide == 0) {
            return;
        }

        if (forcedSide != 0) {
            playerSide = forcedSide;
        }

        int count = GameState.store.count();

        for (int i = 0; i < count; ++i) {
            BattleUnit unit;
            short unitType = (unit = (BattleUnit) GameState.store.next()).getFrameValue(12);
            // Each unit goes to enemies or allies by its side value and is bound to side 5 or 6 to
            // match.
            if (unit.getFrameValue(7) != playerSide) {
                short slot = ((ShortValue) unit.items.elementAt(13)).value;
                if ((unit.kind == 1 || unit.kind == 2) && (unitIdFilter == unit.getTypeId() || unitIdFilter == -1)) {
                    // swap front and back row
                    if (slot <= 5) {
                        ((ShortValue) unit.items.elementAt(13)).value += 5;
                    } else {
                        ((ShortValue) unit.items.elementAt(13)).value -= 5;
                    }
                }

                insertSorted(this.enemies, unit, false);
                this.bindUnit((byte) 5, unit);
            } else if (unit.getFrameValue(7) == playerSide) {
                this.bindUnit((byte) 6, unit);
                insertSorted(this.allies, unit, true);
            }

            // Units of type 1 and 2 are matched to the player: its own unit becomes mainUnit and a
            // type-2 unit owned by the player becomes petUnit. Others take flags from their map
            // entry.
            if (unitType == 1 || unitType == 2) {
                if (unit.getItemValue(14) == GameState.player.getTypeId()) {
                    this.mainUnit = unit;
                    unit.setStatus(GameState.player.getFlags(), GameState.player);
                } else if (unitType == 2 && unit.getItemValue(0) == GameState.player.getTypeId()) {
                    this.petUnit = unit;
                }

                MapUnit entry;
                if (unit.getItemValue(14) != GameState.player.getTypeId() && (entry = GameState.findEntry(unit.getTypeId())) != null) {
                    unit.setStatus(entry.getFlags(), entry);
                }
            }

            // Zero deltas only clamp HP, MP and rage and refresh the bars.
            applyHealing(unit, 0, 0);
            applyMpChange(unit, 0, 0);
            addRage(unit, 0);

            // Any kind 1 unit among the enemies sorted so far sets petPresent; nothing here resets
            // it.
            for (int j = 0; j < this.enemies.size(); ++j) {
                if (((BattleUnit) this.enemies.elementAt(j)).kind == 1) {
                    HudPanel.petPresent = true;
                }
            }
        }

        this.updateInfoPanel();
    }

    public static void addRage(BattleUnit unit, int delta) {
        int rage;
        // Rage is capped at 150 but not floored: 140 plus 30 stores 150, while a loss may go below
        // 0.
        if ((rage = delta + unit.getFrameValue(11)) > 150) {
            rage = 150;
        }

        unit.items.setElementAt(new ShortValue((short) rage), 11);
        unit.updateBars(150, rage, 256);
    }

    public static void applyHealing(BattleUnit unit, int maxDelta, int hpDelta) {
        // maxDelta raises or lowers the max HP stored in item 16. unit.maxValue only ever grows,
        // tracking the largest max seen.
        int maxHp = maxDelta + unit.getItemValue(16);
        if (unit.maxValue < maxHp) {
            unit.maxValue = maxHp;
        }

        int hp = hpDelta + unit.getItemValue(4);
        if (maxHp <= 0) {
            maxHp = 1;
        }

        if (hp > maxHp) {
            hp = maxHp;
        }

        // A unit not leaving keeps at least 1 HP; a leaving one may reach 0. HP 10 with a change
        // of -25 gives 1, or 0 when leaving.
        if (!unit.quitting && hp <= 0) {
            hp = 1;
        }

        if (unit.quitting && hp < 0) {
            hp = 0;
        }

        unit.setStat(4, hp);
        unit.setStat(16, maxHp);
        unit.updateBars(maxHp, hp, 1);
    }

    public static void applyMpChange(BattleUnit unit, int maxDelta, int mpDelta) {
        // MP is capped at the new max before that max is floored to 1. MP has no lower bound, and
        // a max of 0 is stored as 1.
        int maxMp = maxDelta + unit.getItemValue(17);
        int mp;
        if ((mp = mpDelta + unit.getItemValue(15)) > maxMp) {
            mp = maxMp;
        }

        if (maxMp <= 0) {
            maxMp = 1;
        }

        unit.setStat(15, mp);
        unit.setStat(17, maxMp);
        unit.updateBars(maxMp, mp, 16);
    }

    /**
     * Sends a battle command. Outside auto mode, and in auto mode for commands other than 1, 2, 3
     * and 99, the packet is sent as given. In auto mode, the main unit and petUnit send
     * their auto setting instead, only while autoActionPending is set.
     */
    private void sendBattleAction(int action, BattleUnit actor, BattleUnit target, int skillOrItem, int level, int value) {
        // Ids come from item 14 and types from frame 12; a null actor or target sends 0 for both.
        int actorId = 0;
        int targetId = 0;
        short actorType = 0;
        short targetType = 0;
        if (actor != null) {
            actorId = actor.getItemValue(14);
            actorType = actor.getFrameValue(12);
        }

        if (target != null) {
            targetId = target.getItemValue(14);
            targetType = target.getFrameValue(12);
        }

        // With under 2 s left, the auto screen is opened when it is not yet open (and slot 0 is
        // clear and no signals exist), then switched to page state 2.
        if (this.countdown < 2) {
            GameScreen autoScreen;
            if ((autoScreen = ScreenManager.getInstance().findScreen(108)) == null && this.getSlot(0).getValue() == 0
                    && GameState.signals.isEmpty()) {
                autoScreen = ScreenManager.getInstance().showScreen(108);
                ScreenManager.getInstance().raiseDialog();
            }

            HudPanel.getInstance().switchPageState(autoScreen, (byte) 2);
        }

        this.cursorSprite = this.defaultCursor;
        this.hitMessage = "";
        // The whole condition is true exactly when auto mode is off, because its first clause also
        // requires auto mode off. So manual play sends the given command directly.
        if (1 != action && 99 != action && !WorldCanvas.autoBattle && 2 != action && 3 != action || !WorldCanvas.autoBattle) {
            Messenger.getInstance();
            // Packet order: command 1041, action, round byte, actor id, actor type, target id,
            // target type, skill or item, level, a zero byte, value.
            PacketWriter packet = new PacketWriter();
            packet.writeCommand(1041);
            packet.write(new IntArg(action));
            packet.write(new ByteArg((byte) this.roundIndex));
            packet.write(new IntArg(actorId));
            packet.write(new IntArg(actorType));
            packet.write(new IntArg(targetId));
            packet.write(new IntArg(targetType));
            packet.write(new IntArg(skillOrItem));
            packet.write(new IntArg(level));
            packet.write(new ByteArg((byte) 0));
            packet.write(new IntArg(value));
            Network.client.send(packet.buffer.toByteArray());
            return;
        }

        // In auto mode the auto screen (108) is brought up, or given the current page state,
        // alongside chat screen 21 as it stands.
        GameScreen autoScreen = ScreenManager.getInstance().findScreen(108);
        GameScreen chatScreen = ScreenManager.getInstance().findScreen(21);
        if (autoScreen == null && chatScreen == null && this.getSlot(0).getValue() == 0) {
            ScreenManager.getInstance().showScreen(108);
        } else if (chatScreen != null && autoScreen == null && this.getSlot(0).getValue() == 0) {
            GameScreen shown = ScreenManager.getInstance().showScreen(108);
            this.hud.switchPageState(shown, this.hud.pageState);
            ScreenManager.getInstance().showScreen(21);
        } else if (ScreenManager.getInstance().getTopScreenId() == 24) {
            this.hud.switchPageState(autoScreen, this.hud.pageState);
        }

        // Missing auto settings are created with the defaults (0, 0, 1): true for the main unit,
        // false for the pet.
        if (this.hud.autoSetting == null) {
            this.hud.setAutoTargets(0, 0, 1, true);
        }

        if (this.hud.altAutoSetting == null) {
            this.hud.setAutoTargets(0, 0, 1, false);
        }

        // Auto play with any main command other than 99 or 2 clears saveAllowed.
        if (this.hud.autoSetting[2] != 99 && this.hud.autoSetting[2] != 2) {
            saveAllowed = false;
        }

        BattleUnit randomEnemy = null;
        Vector candidates;
        // A random target is drawn from the ready enemies that are not flagged for capture.
        if ((candidates = this.filterUnits(this.enemies, false)).size() != 0) {
            randomEnemy = (BattleUnit) candidates.elementAt(Math.abs(Utils.randomInt(candidates.size())));
        }

        if (actor == this.mainUnit) {
            // With autoCapture on, more type-1 pending entries than active records, and a flagged
            // enemy selected, the main unit sends capture (command 3) at it with auto setting
            // fields 0 and 1.
            int pendingCount = Dispatcher.getPendingCount(1);
            Vector records = GameState.activeRecords(1);
            if (WorldCanvas.autoCapture && pendingCount > records.size() && this.selectedUnit != null
                    && this.selectedUnit.getFrameType(18) % 100 == 2) {
                this.setSelected(this.selectedUnit);
                if (WorldCanvas.autoActionPending) {
                    Messenger.getInstance().send(1041, new IntArg(3), new ByteArg((byte) this.roundIndex), new IntArg(actorId),
                            new IntArg(actorType), new IntArg(this.selectedUnit.getItemValue(14)), new IntArg(targetType),
                            new IntArg(this.hud.autoSetting[0]), new IntArg(this.hud.autoSetting[1]), new ByteArg((byte) 1));
                    return;
                }
            } else {
                // Otherwise a flagged selection is swapped for the random enemy, so the automatic
                // attack leaves capture targets alone.
                if (randomEnemy != null && this.selectedUnit != null && this.selectedUnit.getFrameType(18) % 100 == 2) {
                    targetId = randomEnemy.getItemValue(14);
                    this.setSelected(randomEnemy);
                }

                if (WorldCanvas.autoActionPending) {
                    // The original target is kept so handleInput can replace it once it stops
                    // being ready.
                    this.pendingUnit = target;
                    Messenger.getInstance().send(1041, new IntArg(this.hud.autoSetting[2]), new ByteArg((byte) this.roundIndex),
                            new IntArg(actorId), new IntArg(actorType), new IntArg(targetId), new IntArg(targetType),
                            new IntArg(this.hud.autoSetting[0]), new IntArg(this.hud.autoSetting[1]), new ByteArg((byte) 1));
                }
            }

            return;
        }

        if (actor == this.petUnit) {
            if (randomEnemy != null && this.selectedUnit != null && this.selectedUnit.getFrameType(18) % 100 == 2) {
                targetId = randomEnemy.getItemValue(14);
                this.setSelected(randomEnemy);
            }

            // The pet's automatic command uses altAutoSetting and clears autoActionPending, so it
            // runs once per turn.
            if (WorldCanvas.autoActionPending) {
                this.pendingUnit = target;
                Messenger.getInstance().send(1041, new IntArg(this.hud.altAutoSetting[2]), new ByteArg((byte) this.roundIndex),
                        new IntArg(actorId), new IntArg(actorType), new IntArg(targetId), new IntArg(targetType),
                        new IntArg(this.hud.altAutoSetting[0]), new IntArg(this.hud.altAutoSetting[1]), new ByteArg((byte) 1));
                WorldCanvas.autoActionPending = false;
            }
        }
    }

    private static void removeChildren(BattleUnit unit, byte action) {
        int size = unit.followers.size();

        // Each follower is fetched again from the store by id. Followers from another group that
        // are not in action 3 or 19 take the given action.
        for (int i = 0; i < size; ++i) {
            BattleUnit follower = (BattleUnit) unit.followers.elementAt(i);
            BattleUnit stored;
            if ((stored = (BattleUnit) GameState.store.get(follower.getTypeId())).groupId != unit.groupId
                    && stored.getAction() != 3 && stored.getAction() != 19) {
                stored.setAction(action);
            }

            stored.effectActive = true;
            stored.waiting = true;

            // The five bar values are reset from the status values, so bars catch up to the stats
            // applied in playback.
            for (int j = 0; j < 5; ++j) {
                stored.barValues[j] = stored.statusValues[j];
            }
        }

        // Emptying the list lets noPendingMoves return true once no other unit has followers.
        unit.followers.removeAllElements();
    }

    /**
     * The turn waits for the server unless petUnit is ready and the unit acting now is not
     * kind 2, since then petUnit still has to choose.
     */
    private void finishTurn() {
        if (this.petUnit != null && isReady(this.petUnit)) {
            if (activeUnit != null && activeUnit.kind == 2) {
                this.waiting = true;
            }
        } else {
            this.waiting = true;
        }
    }

    private void handleCommand(String command) {
        String[] commandNames = buildCommandNames();

        try {
            // Without a given command, the selected row of the sub-list wins when it is visible,
            // otherwise the main list's row.
            if (command == null) {
                command = ((ListWidget) this.getWidget(24002)).getSelectedItem();
                if (this.getWidget(24001).isVisible()) {
                    command = ((ListWidget) this.getWidget(24001)).getSelectedItem();
                }
            }

            // Outside a signal menu for a kind 1 unit, only the first two characters are compared,
            // and labels in GameConstants.menuLabels are matched the same way.
            if (GameState.signals.isEmpty() || activeUnit.kind != 1) {
                command = command.substring(0, 2);
            }

            this.hideMenus();
            if (command == null) {
                return;
            }

            // Label 30 starts a normal attack: state 16 on the actor, an enemy selected and target
            // choice in state 3.
            if (command.equals(GameConstants.menuLabels[30])) {
                // Unless the turn was handed to the pet, or the actor is kind 2, this choice
                // clears saveAllowed.
                if (!this.forcedCommand && activeUnit.kind != 2) {
                    saveAllowed = false;
                }

                if (!WorldCanvas.autoBattle) {
                    this.selectFirstActive(this.enemies);
                    if (activeUnit != null) {
                        activeUnit.setState((byte) 16);
                    }

                    this.state = 3;
                    SpriteSheet.setImageId(this.targetCursor, 2190000, 0);
                    this.cursorSprite = this.targetCursor;
                }

                return;
            }

            // In a signal menu, a match selects that skill. checkSkillChoice returning true means the
            // skill was refused, and the menu is shown again.
            if (commandNames != null && !GameState.signals.isEmpty() && activeUnit.kind == 1) {
                for (int i = 0; i < GameState.signals.size(); ++i) {
                    if (command.equals(commandNames[i])) {
                        this.selectedSkill = (DataValue[]) GameState.signals.elementAt(i);
                        if (this.checkSkillChoice(this)) {
                            this.setWidgetVisible(24002, true);
                            this.state = 2;
                            return;
                        }
                    } else if (command.equals("\u9003\u8dd1")) {
                        // This fixed label sends command 6 for the actor, ends its part of the
                        // turn and hands over to petUnit once.
                        saveAllowed = false;
                        HudPanel.getInstance().battleTip = null;
                        if (!WorldCanvas.autoBattle && activeUnit != null) {
                            activeUnit.setActive(false);
                            this.sendBattleAction(6, activeUnit, (BattleUnit) null, 0, 0, 0);
                            this.finishTurn();
                            if (!this.forcedCommand && this.petUnit != null && activeUnit.kind != 2) {
                                this.forcedCommand = true;
                                this.setActiveUnit(this.petUnit);
                            }
                        }
                        break;
                    } else if (command.equals("\u804a\u5929")) {
                        ScreenManager.getInstance().showScreen(21);
                        break;
                    }
                }

                // After the signal loop the screen goes to target choice, even after one of the
                // fixed labels.
                this.state = 3;
                return;
            }

            if (!command.equals(GameConstants.menuLabels[117]) && !command.equals(GameConstants.menuLabels[158])) {
                // Label 31 opens the skill screen (26) on page 0. HUD mode 0 is for kind 1 actors
                // and 1 for others.
                if (command.equals(GameConstants.menuLabels[31])) {
                    HudPanel.getInstance().mode = -1;
                    if (!WorldCanvas.autoBattle) {
                        this.selectFirstActive(this.enemies);
                        GameScreen skillScreen = ScreenManager.getInstance().showScreen(26);
                        menuType = 0;
                        if (activeUnit != null && activeUnit.kind == 1) {
                            HudPanel.getInstance().mode = 0;
                        } else {
                            HudPanel.getInstance().mode = 1;
                        }

                        HudPanel.getInstance().buildSkillRows(skillScreen, 26003, menuType, this.mainUnit);
                        this.state = 3;
                    }

                    return;
                }

                if (command.equals(GameConstants.menuLabels[82])) {
                    ScreenManager.getInstance().showScreen(21);
                    return;
                }

                // Label 33 opens the item page on the own side; the chosen item returns through
                // onCommand(int, Widget).
                if (command.equals(GameConstants.menuLabels[33])) {
                    if (!WorldCanvas.autoBattle) {
                        this.selectFirstActive(this.allies);
                        ChatPanel.getInstance().openItemPage(1, this, false, null, true);
                        this.state = 3;
                    }

                    return;
                }

                // Label 34 opens the summon list (27); onKey handles the choice.
                if (command.equals(GameConstants.menuLabels[34])) {
                    saveAllowed = false;
                    if (!WorldCanvas.autoBattle) {
                        this.showSummonList(ScreenManager.getInstance().showScreen(27));
                    }

                    return;
                }

                // Label 35 starts a capture: state 6, an enemy selected, target cursor image
                // 2200000.
                if (command.equals(GameConstants.menuLabels[35])) {
                    saveAllowed = false;
                    if (!WorldCanvas.autoBattle) {
                        activeUnit.setState((byte) 6);
                        this.selectFirstActive(this.enemies);
                        this.state = 3;
                        SpriteSheet.setImageId(this.targetCursor, 2200000, 0);
                        this.cursorSprite = this.targetCursor;
                    }

                    return;
                }

                // Label 36 sends command 2 with no target and passes the turn on like the other
                // direct commands.
                if (command.equals(GameConstants.menuLabels[36])) {
                    if (!WorldCanvas.autoBattle) {
                        activeUnit.setActive(false);
                        this.sendBattleAction(2, activeUnit, (BattleUnit) null, 0, 0, 0);
                        this.finishTurn();
                        if (!this.forcedCommand && this.petUnit != null && activeUnit.kind != 2) {
                            this.forcedCommand = true;
                            this.setActiveUnit(this.petUnit);
                        }
                    }

                    return;
                }

                // Label 140 puts the actor in state 20 with an own-side unit selected; a confirm
                // then sends command 9.
                if (command.equals(GameConstants.menuLabels[140])) {
                    if (!WorldCanvas.autoBattle) {
                        this.selectFirstActive(this.allies);
                        if (activeUnit != null) {
                            activeUnit.setState((byte) 20);
                        }

                        this.state = 3;
                    }

                    return;
                }

                // Label 37 turns auto mode on and refills the round counter, but only when slot 0
                // is clear.
                if (command.equals(GameConstants.menuLabels[37])) {
                    if (!WorldCanvas.autoBattle && this.getSlot(0).getValue() == 0) {
                        ScreenManager.getInstance().showScreen(108);
                        this.resetKeys();
                        WorldCanvas.autoBattle = true;
                        WorldCanvas.autoActionPending = true;
                    }

                    return;
                }

                // Label 38 sends command 6 like the fixed label above and passes the turn on.
                if (command.equals(GameConstants.menuLabels[38])) {
                    saveAllowed = false;
                    HudPanel.getInstance().battleTip = null;
                    if (!WorldCanvas.autoBattle && activeUnit != null) {
                        activeUnit.setActive(false);
                        this.sendBattleAction(6, activeUnit, (BattleUnit) null, 0, 0, 0);
                        this.finishTurn();
                        if (!this.forcedCommand && this.petUnit != null && activeUnit.kind != 2) {
                            this.forcedCommand = true;
                            this.setActiveUnit(this.petUnit);
                        }

                        return;
                    }
                }

                return;
            }

            // Labels 117 and 158 open the skill screen on pages 1 and 2.
            HudPanel.getInstance().mode = -1;
            GameScreen skillScreen = ScreenManager.getInstance().showScreen(26);
            menuType = command.equals(GameConstants.menuLabels[117]) ? (byte) 1 : (byte) 2;
            if (activeUnit != null && activeUnit.kind == 1) {
                HudPanel.getInstance().mode = 0;
            } else {
                HudPanel.getInstance().mode = 1;
            }

            HudPanel.getInstance().buildSkillRows(skillScreen, 26003, menuType, this.mainUnit);
            this.state = 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onCommand(int commandId, ActionListener source) {
        try {
            // Shortcut ids start at 27, so slot = commandId - 27 indexes GameState.battleKeys.
            // Slot 5 in auto mode brings back the auto screen's first page, and is ignored
            // otherwise.
            int slot = commandId - 27;
            if (WorldCanvas.autoBattle && slot == 5) {
                GameScreen autoScreen;
                if ((autoScreen = ScreenManager.getInstance().findScreen(108)) != null) {
                    autoScreen.setWidgetState(108007, 0);
                    this.hud.pageState = 1;
                    this.hud.switchPageState(autoScreen, this.hud.pageState);
                }

                return;
            }

            if (slot == 5) {
                return;
            }

            DataValue[] entry;
            int code;
            // Code 100 marks an empty key.
            if ((code = (entry = (DataValue[]) GameState.battleKeys.elementAt(slot))[0].getValue()) == 100) {
                return;
            }

            // Codes outside 20-26 are skills: code % 90000000 / 10 is the skill id, so 90123450
            // gives 12345. The last matching skill row sets selectedSkill and the level.
            if (code < 20 || code > 26) {
                this.pendingSkill = new int[2];
                this.pendingSkill[0] = code % 90000000 / 10;

                for (int i = 0; i < GameState.skills.size(); ++i) {
                    DataValue[] skill;
                    if ((skill = (DataValue[]) GameState.skills.elementAt(i))[1].getValue() == this.pendingSkill[0]) {
                        this.selectedSkill = skill;
                        this.pendingSkill[1] = skill[2].getValue();
                    }
                }

                // Unless the skill needs a missing pet, the menus close and target choice starts
                // in skill state 17.
                this.selectTargets(true, 0);
                if (!this.selectionBlocked) {
                    this.hideMenus();
                    activeUnit.setState((byte) 17);
                    this.state = 3;
                }

                return;
            }

            // Codes 20-26 run the menu command named in entry field 2, except that a handed-over
            // turn refuses labels 34, 35 and 38 with an alert.
            String label = ((StringArg) entry[2]).getText();
            if (!this.forcedCommand || !label.equals(GameConstants.menuLabels[34]) && !label.equals(GameConstants.menuLabels[35])
                    && !label.equals(GameConstants.menuLabels[38])) {
                this.handleCommand(label);
                return;
            }

            ScreenManager.getInstance().showAlert("", "\u5ba0\u7269\u4e0d\u80fd\u4f7f\u7528\u8be5\u6280\u80fd");
        } catch (Exception e) {
            System.out.println("battleScreen error:" + e);
        }
    }

    public final void onCommand(int resultId, Widget source) {
        try {
            // Result 1930000000 carries an item chosen on the item page and puts the actor into
            // item state 8.
            if (1930000000 == resultId) {
                this.selectedItem = ChatPanel.getInstance().takeSelection();
                if (this.selectedItem != null) {
                    activeUnit.setState((byte) 8);
                    SpriteSheet.setImageId(this.targetCursor, 2200000, 0);
                    this.cursorSprite = this.targetCursor;
                    // Range-59 items aim through selectTargets. When that fixes the target, a
                    // simulated confirm key sends the item at once.
                    if (Item.isInRange(59, this.selectedItem.mapY)) {
                        boolean confirm = this.selectTargets(true, 0);
                        if (!this.selectionBlocked) {
                            if (this.selectedUnit != null) {
                                this.selectedUnit.setActive(true);
                            }

                            if (confirm) {
                                this.handleInput(GameConstants.keyCodes[6], GameConstants.keyCodes[6], -1, -1);
                                return;
                            }
                        }

                        return;
                    }
                }

                return;
            }

            // In the menu state, result 0 or 19876543 runs the selected command, except one fixed
            // label, which opens the sub-list 24001 outside auto mode.
            if (this.state == 2 && (resultId == 0 || resultId == 19876543)) {
                String text = ((ListWidget) this.getWidget(24002)).getSelectedItem();
                if (!this.getWidget(24001).isVisible() && text.equals("\u8f85\u52a9")) {
                    if (!WorldCanvas.autoBattle) {
                        this.setWidgetVisible(24001, true);
                    }
                } else {
                    this.handleCommand((String) null);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void clearState() {
        // Clears the stored units and the sprite cache after the base state.
        super.clearState();
        GameState.store.clear();
        Sprite.clearCache();
    }

    public final boolean onKey(String label, int action) {
        // Never consumes a labelled key, so the caller's default handling runs.
        return false;
    }

    /**
     * Merges a new effect list into the one already kept for effectKey. The count fields are
     * added and the entries are appended. With slot 0 set, the new list replaces the old one.
     * Merging changes the existing count object in place.
     */
    public final void queueAction(int effectKey, DataValue[] newEffects) {
        if (this.effectMap == null) {
            this.effectMap = new Dictionary();
        }

        DataValue[] existing;
        DataValue[] merged;
        // Merging needs an existing list and slot 0 clear. An 8-entry list (count 1) merged with a
        // 15-entry one (count 2) gives 22 entries with count 3.
        if ((existing = (DataValue[]) this.effectMap.get(effectKey)) != null && this.getSlot(0).getValue() == 0) {
            int existingLength = existing.length;
            int total = existingLength + newEffects.length - 1;
            merged = new DataValue[total];

            // the first field of each list holds the entry count; the merged list sums them
            for (int i = 0; i < total; ++i) {
                if (i < existingLength) {
                    merged[i] = existing[i];
                } else {
                    // Index 0 of the new list is its count, so copying starts at newEffects[1].
                    merged[i] = newEffects[i - existingLength + 1];
                    if (i == existingLength) {
                        merged[0].setValue(merged[0].getValue() + newEffects[0].getValue());
                    }
                }
            }
        } else {
            merged = newEffects;
        }

        this.effectMap.put(effectKey, merged);
    }

    /**
     * Starts playback of the server's action list. BattleUnit.frameInterval and GameManager.shortestActionTime restart at 1500. An
     * empty list reports that playback is done right away.
     */
    public final void playActions(Vector actions) {
        // State -1 stops the countdown and target input. The reset clears half-made choices and
        // closes the battle's helper screens.
        this.state = -1;
        this.actionQueue = actions;
        this.resetBattle(false);
        this.setAllSelectable(false);
        BattleUnit.frameInterval = 1500;
        GameManager.getInstance().shortestActionTime = 1500;
        // An empty list sends the done report (command 1040) at once, since processActions only
        // reports after playing something.
        if (this.actionQueue.size() <= 0) {
            HudPanel.getInstance().battleTip = null;
            Messenger.getInstance().send(1040, new ByteArg((byte) 2), new IntArg(GameManager.getInstance().timeoutMillis),
                    new ByteArg((byte) 0), new IntArg(GameManager.getInstance().shortestActionTime), new IntArg(this.roundIndex),
                    new IntArg(0), new IntArg(0));
        }

        this.waiting = false;
    }

    /**
     * Fills and shows the command menu for the active unit. A unit with status 232 is skipped; the
     * menu moves to petUnit when it lacks that status. Kind 2 units get the short pet list.
     * The others get a list that depends on their skills and items, plus the HP/MP/rage panel.
     */
    public final void showMenu() {
        if (activeUnit == null) {
            return;
        }

        // Record 232 makes a unit skip the menu: a kind 2 unit or a missing or also-skipped pet
        // ends here; otherwise the pet takes over.
        if (activeUnit.hasRecord(232)) {
            if (activeUnit.kind == 2) {
                return;
            }

            if (this.petUnit == null || this.petUnit.hasRecord(232)) {
                return;
            }

            activeUnit = this.petUnit;
        }

        byte kind = activeUnit.kind;
        // The sub-list 24001 always holds menu labels 35, 34, 33 and 38.
        int[] petCommands = new int[]{35, 34, 33, 38};
        ((ListWidget) this.getWidget(24002)).clearItems();
        int rowHeight = ((ListWidget) this.getWidget(24001)).cellHeight;
        int[] commands;
        if (kind == 2) {
            commands = new int[]{30, 31, 36, 140, 47};
            this.forcedCommand = true;
        } else {
            // The skill pages in the main list depend on the HUD lists: label 117 needs a
            // non-empty sideList and label 158 a present bagList.
            if (this.hud.sideList != null && this.hud.sideList.size() != 0 && this.hud.bagList.size() == 0) {
                commands = new int[]{30, 31, 117, 37, 36, 59, 82};
            } else if (this.hud.sideList != null && this.hud.sideList.size() == 0 && this.hud.bagList != null) {
                commands = new int[]{30, 31, 158, 37, 36, 59, 82};
            } else if (this.hud.sideList != null && this.hud.sideList.size() != 0 && this.hud.bagList != null) {
                commands = new int[]{30, 31, 117, 158, 37, 36, 59, 82};
            } else {
                commands = new int[]{30, 31, 37, 36, 59, 82};
            }

            ItemList statusPanel = (ItemList) this.getWidget(24020);
            statusPanel.clear();
            short rage;
            // Rage under 0 shows as 0. The status text uses *3 colour marks and _ as the line
            // break between HP, MP and rage.
            if ((rage = this.mainUnit.getFrameValue(11)) <= 0) {
                rage = 0;
            }

            StringBuffer buffer = Utils.appendString((StringBuffer) null, "*3");
            Utils.appendString(buffer, " HP:");
            Utils.appendLong(buffer, this.mainUnit.getItemValue(4));
            Utils.appendString(buffer, "/");
            Utils.appendLong(buffer, this.mainUnit.getItemValue(16));
            Utils.appendString(buffer, "_*3MP:");
            Utils.appendLong(buffer, this.mainUnit.getItemValue(15));
            Utils.appendString(buffer, "/");
            Utils.appendLong(buffer, this.mainUnit.getItemValue(17));
            Utils.appendString(buffer, "_*3\u6012\u6c14:");
            Utils.appendString(buffer, String.valueOf(rage));
            statusPanel.addParts(buffer.toString());
            statusPanel.setSize(0, statusPanel.totalHeight);
            // The status panel sits 10 px from the right edge, level with the command list.
            statusPanel.setPosition(MainCanvas.screenWidth - statusPanel.width - 10, this.getWidget(24002).y);
        }

        // The list is rowHeight per entry plus 12 px tall.
        this.getWidget(24002).setSize(0, rowHeight * commands.length + 12);
        String[] labels = new String[commands.length];
        String[] petLabels = new String[petCommands.length];
        int index = 0;

        // Every command list here has at least 5 entries, so the same loop also fills all 4
        // sub-list labels.
        for (int i = 0; i < commands.length; ++i) {
            labels[i] = GameConstants.menuLabels[commands[index++]];
            if (i < petCommands.length) {
                petLabels[i] = GameConstants.menuLabels[petCommands[i]];
            }
        }

        ListWidget petMenu = (ListWidget) this.getWidget(24001);
        petMenu.setFlag(67108864, true);
        petMenu.setItems(petLabels);
        ListWidget mainMenu = (ListWidget) this.getWidget(24002);
        mainMenu.setFlag(67108864, true);
        // A kind 1 actor with signals gets the signal names plus the two fixed labels instead of
        // the normal list.
        if (!GameState.signals.isEmpty() && kind != 2 && activeUnit.kind == 1) {
            String[] names = buildCommandNames();
            this.getWidget(24002).setSize(0, rowHeight * names.length + 12);
            mainMenu.setItems(names);
        } else {
            mainMenu.setItems(labels);
        }

        this.hideMenus();
        // Only manual play shows the menus and enters state 2; in auto mode they stay hidden.
        if (!WorldCanvas.autoBattle) {
            this.state = 2;
            if (activeUnit.kind == 1) {
                this.setWidgetVisible(24020, true);
            }

            this.setWidgetVisible(24002, true);
        }
    }

    private void updateInfoPanel() {
        ItemList panel = (ItemList) this.getWidget(24003);
        panel.clear();
        // The panel lists name, level (frame type 5), HP as item 4 over item 16, and the history
        // text. Each fill restarts its 6 s timer.
        if (this.selectedUnit != null) {
            this.selectedUnit.setActive(true);
            this.infoPanelTime = System.currentTimeMillis();
            StringBuffer buffer = Utils.appendString((StringBuffer) null, "*3");
            Utils.appendString(buffer, this.selectedUnit.getName());
            Utils.appendString(buffer, " Lv ");
            Utils.appendLong(buffer, this.selectedUnit.getFrameType(5));
            Utils.appendString(buffer, " HP:");
            Utils.appendLong(buffer, this.selectedUnit.getItemValue(4));
            Utils.appendString(buffer, "/");
            Utils.appendLong(buffer, this.selectedUnit.getItemValue(16));
            Utils.appendString(buffer, "  " + this.selectedUnit.buildHistoryText());
            panel.addItem(buffer.toString(), false);
            panel.setSize(0, panel.totalHeight + 10);
            // The panel is anchored to the bottom of the screen.
            panel.setPosition(0, MainCanvas.screenHeight - panel.height);
        }
    }

    public final void addMessage(String text) {
        if (this.getWidget(24004) == null) {
            return;
        }

        boolean trimming = true;
        // A non-empty line is added. When the log was empty, trimming is skipped and the log just
        // resizes.
        if (!text.equals("")) {
            if (this.messageQueue.size() == 0) {
                trimming = false;
                this.lastMessageTime = System.currentTimeMillis();
            }

            this.messageQueue.addElement(text);
            ((ItemList) this.getWidget(24004)).addItem(text, false);
        }

        while (true) {
            // Each pass fits the log widget to its text and pins it to the bottom edge.
            int height = ((ItemList) this.getWidget(24004)).totalHeight;
            this.getWidget(24004).setSize(0, ((ItemList) this.getWidget(24004)).totalHeight);
            this.getWidget(24004).setPosition(this.x, MainCanvas.screenHeight - height);
            // Trimming stops once the log is at most two lines tall or empty. The empty timer
            // message drops the oldest line first, because text then holds the last rebuilt line.
            if (!trimming || !text.equals("") && height <= 2 * TextLine.getLineHeight() || this.messageQueue.size() <= 0) {
                return;
            }

            // Drops the oldest line and rebuilds the widget from messageQueue. With three one-line
            // messages, one pass leaves two.
            this.messageQueue.removeElementAt(0);
            this.lastMessageTime = System.currentTimeMillis();
            ((ItemList) this.getWidget(24004)).clear();

            for (int i = 0; i < this.messageQueue.size(); ++i) {
                text = (String) this.messageQueue.elementAt(i);
                ((ItemList) this.getWidget(24004)).addItem(text, false);
            }
        }
    }

    public static int getCooldownTurnsFor(int skillId) {
        if (activeUnit == null) {
            return 0;
        }

        // History is a flat list of 6-string records. Field 1 divided by 1000 is a skill id, field
        // 4 the record type, and type 37 keeps the turns left in field 2.
        int size = activeUnit.history.size();

        for (int i = 0; i < size; i += 6) {
            String effectId = (String) activeUnit.history.elementAt(i + 1);
            String effectType = (String) activeUnit.history.elementAt(i + 4);
            // For example effect "12034" matches skill 12; the turns in that record's field 2 are
            // returned.
            if (Integer.parseInt(effectId) / 1000 == skillId && Integer.parseInt(effectType) == 37) {
                return Integer.parseInt((String) activeUnit.history.elementAt(i + 2));
            }
        }

        return 0;
    }

    private boolean checkSkillChoice(GameScreen screen) {
        // The skill comes from the skill screen, unless a signal was already chosen in the signal
        // menu.
        if (GameState.signals.isEmpty() || screen.id / 1000 == 26) {
            this.selectedSkill = HudPanel.getInstance().findSelectedRow(screen, menuType);
        }

        // Skills whose field 11 has bit 1 set need the main unit to hold record 100; otherwise
        // nothing happens and false is returned.
        if (this.selectedSkill != null && ((this.selectedSkill[11].getValue() & 1) == 0 || this.mainUnit.hasRecord(100))) {
            // Skills still cooling down are refused with a notice that shows the turns left; true
            // tells the caller to show the menu again.
            if (getCooldownTurnsFor(this.selectedSkill[1].getValue()) > 0) {
                ScreenManager.getInstance().showNotice("\u8be5\u6280\u80fd\u9700\u5728" + getCooldownTurnsFor(this.selectedSkill[1].getValue())
                        + "\u56de\u5408\u540e\u624d\u80fd\u4f7f\u7528\uff01", 0L);
                return true;
            }

            // Cost rows: [0] / 1000 is the skill id, [1] the item id, [2] its name and [3] the
            // count needed. A skill lacking any listed item is refused with a notice.
            if (GameState.skillItemCosts != null) {
                int i = 0;
                while (i < GameState.skillItemCosts.size()) {
                    DataValue[] cost = (DataValue[]) GameState.skillItemCosts.elementAt(i);
                    if (this.selectedSkill[1].getValue() != cost[0].getValue() / 1000) {
                        ++i;
                        continue;
                    }

                    if (ChatPanel.getInstance().findItemById(cost[1].getValue()) != null) {
                        if (ChatPanel.getInstance().countItemsById(cost[1].getValue()) >= cost[3].getValue()) {
                            ++i;
                            continue;
                        }
                    }

                    ScreenManager.getInstance().showNotice("\u8be5\u6280\u80fd\u9700\u8981\u6d88\u8017*2" + cost[2].toString() + "X"
                            + cost[3].getValue() + "*0\u4e2a", 0L);
                    return true;
                }
            }

            // When the skill is allowed, targets are set, the actor enters skill state 17 and the
            // skill screen closes. A fixed target is confirmed at once with a simulated confirm
            // key.
            boolean confirm = this.selectTargets(true, 0);
            if (this.selectionBlocked) {
                return false;
            }

            activeUnit.setState((byte) 17);
            if (this.selectedUnit != null) {
                this.selectedUnit.setActive(true);
            }

            ScreenManager.getInstance().finishScreen(26);
            if (confirm) {
                this.handleInput(GameConstants.keyCodes[6], GameConstants.keyCodes[6], -1, -1);
            }

            return false;
        }

        return false;
    }

    private void showSummonList(GameScreen screen) {
        int size = GameState.activePets.size();
        // A single pet always starts at the top of the list.
        if (1 == size) {
            this.scrollOffset = 0;
        }

        ContainerWidget list = (ContainerWidget) screen.getWidget(27001);
        list.clearCells();
        list.setFlag(131076, true);
        // With no pets the list stays empty and nothing holds focus.
        if (size <= 0) {
            screen.setFocus(-1);
            return;
        }

        screen.setFocus(27001);
        list.resizeColumns(4);
        int row = 0;

        // At most two pets per page, from scrollOffset. Each row fills two cells, the icon at row
        // * 2 and the text at row * 2 + 1, which onKey reverses with position / 2.
        for (int index = this.scrollOffset; index < this.scrollOffset + 2; ++index) {
            if (index >= size) {
                return;
            }

            Pet pet = (Pet) GameState.activePets.elementAt(index);
            ItemList info = new ItemList(list.width - 40, 50, 10, 0, 0);
            info.clear();
            StringBuffer nameLine = Utils.appendString((StringBuffer) null, "");
            Utils.appendString(nameLine, GameConstants.messageTexts[6]);
            Utils.appendString(nameLine, "*0");
            Utils.appendString(nameLine, pet.getName());
            info.addItem(nameLine.toString(), false);
            StringBuffer codeLine = Utils.appendString((StringBuffer) null, GameConstants.messageTexts[28]);
            Utils.appendString(codeLine, "*0");
            Utils.appendString(codeLine, pet.getPaddedCode());
            info.addItem(codeLine.toString(), false);
            StringBuffer typeLine = Utils.appendString((StringBuffer) null, GameConstants.messageTexts[139]);
            Utils.appendString(typeLine, "*0");
            byte difficulty;
            // Difficulty 4 gets its own label, 3 is shown like 1, and the rest index messageTexts
            // from 140.
            if ((difficulty = pet.getDifficulty()) == 4) {
                Utils.appendString(typeLine, "\u63a0\u9635");
            } else {
                if (difficulty == 3) {
                    difficulty = 1;
                }

                Utils.appendString(typeLine, GameConstants.messageTexts[difficulty + 140]);
            }

            info.addItem(typeLine.toString(), false);
            info.setSize(0, info.totalHeight);
            list.setRowHeight(index, info.totalHeight);
            list.setCell(info, row * 2 + 1);
            Label icon = new Label("", 0, 0, 4, 0);
            icon.setCode(pet.getItemValue(1), 0, 0);
            icon.setSize(40, info.totalHeight - 2);
            list.setCell(icon, row * 2);
            screen.setSize(0, list.height + 40);
            ++row;
        }
    }

    private static void drawBubble(Graphics g, int x, int y, String text) {
        if (!"".equals(text) && text != null) {
            // More than 2000 ms after lastBubbleTime every bubble is dropped, though the current
            // one still draws this frame.
            if (System.currentTimeMillis() - lastBubbleTime > 2000L) {
                lastBubbleTime = 0L;
                bubbleMap.clear();
            }

            int charsPerLine = 0;
            // Characters per line: 6 up to 176 px wide, 8 up to 240, 9 above.
            if (MainCanvas.screenWidth <= 176) {
                charsPerLine = 6;
            } else if (MainCanvas.screenWidth > 176 && MainCanvas.screenWidth <= 240) {
                charsPerLine = 8;
            } else if (MainCanvas.screenWidth > 240) {
                charsPerLine = 9;
            }

            // The first call only measures the height; the text is drawn last, over the box.
            int height = drawWrappedText(g, text, charsPerLine, false, x, y);
            // overflow is how far the box, one wide character per slot plus 6 px, runs past the
            // right edge.
            int overflow = GameConstants.defaultFont.stringWidth("\u66fe") * charsPerLine + 6 + x - MainCanvas.screenWidth;
            int top;
            // A box that would start above the screen is moved down; one running off the right
            // edge is moved left.
            if ((top = y - height) < 0) {
                y += Math.abs(top);
            }

            if (overflow > 0) {
                x -= overflow;
            } else {
                overflow = 0;
            }

            g.drawRoundRect(x, y - height, GameConstants.defaultFont.stringWidth("\u66fe") * charsPerLine + 6, height, 20, 20);
            g.setColor(16777215);
            g.fillRoundRect(x, y - height, GameConstants.defaultFont.stringWidth("\u54e5") * charsPerLine + 6, height, 20, 20);
            g.fillTriangle(x + 5, y, x + 30, y, x + overflow - 10, y + 15);
            drawWrappedText(g, text, charsPerLine, true, x, y - height);
        }
    }

    /**
     * Returns the height of text wrapped at maxCharsPerLine: lines times font height plus 5.
     * Thirteen characters at 6 per line give (13 + 5) / 6 = 3 lines. It draws only when draw is
     * true.
     */
    private static int drawWrappedText(Graphics g, String text, int maxCharsPerLine, boolean draw, int x, int y) {
        int lines = 0;
        g.setColor(1);
        if (text != null && !"".equals(text)) {
            lines = (text.length() + maxCharsPerLine - 1) / maxCharsPerLine;
            // Text narrower than a full line of wide characters is drawn in one piece at (x + 5, y
            // + 5), although the height still counts the computed lines.
            if (GameConstants.defaultFont.stringWidth(text) >= GameConstants.defaultFont.stringWidth("\u66fe") * maxCharsPerLine) {
                if (draw) {
                    for (int line = 1; line <= lines; ++line) {
                        // The last line holds the length % max remaining characters. Thirteen at 6
                        // per line draw 0-6, 6-12, then 12-13.
                        if (text.length() % maxCharsPerLine > 0 && line == lines) {
                            g.drawString(text.substring((lines - 1) * maxCharsPerLine, (lines - 1) * maxCharsPerLine + text.length() % maxCharsPerLine),
                                    x + 2, y + 5 + (lines - 1) * GameConstants.defaultFont.getHeight(), 0);
                        } else if (line != lines || text.length() % maxCharsPerLine == 0) {
                            g.drawString(text.substring((line - 1) * maxCharsPerLine, line * maxCharsPerLine),
                                    x + 2, y + 5 + (line - 1) * GameConstants.defaultFont.getHeight(), 0);
                        }
                    }
                }
            } else if (text.length() % maxCharsPerLine >= 0 && draw) {
                g.drawString(text, x + 5, y + 5, 0);
            }
        }

        return lines * GameConstants.defaultFont.getHeight() + 5;
    }

    public final void closePanel(int screenId) {
        this.scrollOffset = 0;
        // Widget ids are screen number times 1000 plus an index, so 27001 closes screen 27; the
        // command menu then reopens.
        ScreenManager.getInstance().finishScreen(screenId / 1000);
        this.showMenu();
    }

    public final void onKey(int keyCode, BattleScreen owner, GameScreen panel) {
        try {
            switch (panel.id / 1000) {
                case 26:
                    // On the skill screen, a confirm key checks the choice and keyCodes[0] closes
                    // it.
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyCode == GameConstants.keyCodes[0]) {
                            ScreenManager.getInstance().finishScreen(26);
                        }

                        return;
                    }

                    owner.checkSkillChoice(panel);
                    break;
                case 27:
                    // On the summon list, keyCodes[4] and [5] scroll and a confirm picks the
                    // highlighted pet.
                    if (keyCode != GameConstants.keyCodes[4] && keyCode != GameConstants.keyCodes[5]) {
                        if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                            return;
                        }

                        ContainerWidget list = (ContainerWidget) panel.getWidget(27001);
                        // The focused cell index halved, plus the page start, gives the pet index.
                        int index = list.position[0] / 2 + owner.scrollOffset;
                        if (GameState.activePets.size() > index) {
                            Pet pet;
                            if ((pet = (Pet) GameState.activePets.elementAt(index)) != null) {
                                // Tier 1 marks a pet that left this battle, so it cannot be
                                // summoned again.
                                if (pet.tier == 1) {
                                    ScreenManager.getInstance().showNotice("\u6bcf\u53ea\u5ba0\u7269\u53ea\u5141\u8bb8\u6210\u529f\u53ec\u5524\u4e00\u6b21,\u8be5\u5ba0\u7269\u65e0\u6cd5\u518d\u6b21\u53ec\u5524", 1000L);
                                    return;
                                }

                                // Command 8 is sent when the pet is already out, 7 for a new one.
                                int command = 7;
                                if (owner.petUnit != null && pet.getTypeId() == owner.petUnit.getTypeId()) {
                                    command = 8;
                                } else {
                                    // A new pet whose item 4 exceeds the main unit's item 5 by
                                    // more than 6 is refused: with 30, a 37 is refused and a 36
                                    // allowed. Pets with item 5 equal to 2 are refused too.
                                    if (((ShortValue) pet.items.elementAt(4)).value > ((ByteArg) owner.mainUnit.items.elementAt(5)).value + 6) {
                                        ScreenManager.getInstance().showNotice(GameConstants.messageTexts[552], 1000L);
                                        return;
                                    }

                                    if (((ByteArg) pet.items.elementAt(5)).value == 2) {
                                        ScreenManager.getInstance().showNotice(GameConstants.messageTexts[147], 1000L);
                                        return;
                                    }
                                }

                                saveAllowed = false;
                                // The summon packet uses the actor's type id, not item 14, and the
                                // main unit's frame 12 as the actor type.
                                Messenger.getInstance().send(1041, new IntArg(command), new ByteArg((byte) owner.roundIndex),
                                        new IntArg(activeUnit.getTypeId()), new IntArg(owner.mainUnit.getFrameValue(12)),
                                        new IntArg(pet.getTypeId()), new IntArg(0), new IntArg(0), new IntArg(0));
                            }

                            // After a send, or when the index is past the end, the list closes and
                            // the turn passes on once to petUnit.
                            owner.scrollOffset = 0;
                            ScreenManager.getInstance().finishScreen(27);
                            owner.finishTurn();
                            if (!owner.forcedCommand && owner.petUnit != null && activeUnit.kind != 2) {
                                owner.forcedCommand = true;
                                owner.setActiveUnit(owner.petUnit);
                            }
                        }

                        break;
                    }

                    int size = GameState.activePets.size();
                    // Moving down from row 1, or up from row 0, shifts the page by one. Offsets
                    // stay between 0 and size - 2, so with 5 pets the last page starts at pet 3.
                    if (keyCode == GameConstants.keyCodes[5]) {
                        if (this.scrollIndex == 1) {
                            ++this.scrollOffset;
                        }

                        ++this.scrollIndex;
                        if (this.scrollOffset >= size - 2) {
                            this.scrollOffset = size - 2;
                        }

                        if (this.scrollIndex > 1) {
                            this.scrollIndex = 1;
                        }
                    } else {
                        if (this.scrollIndex == 0) {
                            --this.scrollOffset;
                        }

                        --this.scrollIndex;
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }

                        if (this.scrollIndex < 0) {
                            this.scrollIndex = 0;
                        }
                    }

                    if (size > 0) {
                        this.showSummonList(panel);
                    }

                    break;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }
}
