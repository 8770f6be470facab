package unnamed;

import java.util.Vector;

import work.main.MyMidlet;

/**
 * Screen widget that routes every key, click and touch to the handler for its screen number, taken
 * as id / 1000. One instance serves many screens, so nearly all state sits in shared singletons
 * and widget slots.
 */
public class GameScreen extends Widget implements ActionListener {
    public String pageInfo = null;
    public Sprite popup = null;
    private Dictionary menu;
    private Vector commandQueue;
    public Widget current;
    public short labelOffset;
    public int cachedLevel;
    public short barWidth;
    public String[] labels = new String[3];
    private Vector entries;
    private String[] currentParts;
    private static byte idleState = -1;
    private LoginInfo actionHandler = LoginInfo.getInstance();
    private ChatPanel buttonManager = ChatPanel.getInstance();
    private HudPanel dialogManager = HudPanel.getInstance();
    private GameManager gameManager = GameManager.getInstance();
    private long lastClickTime;

    /**
     * Input entry point. keyState and keyCode are zero when nothing was pressed; param0 and param1
     * are the touch point, with -1 meaning no touch. Many branches still run their periodic work
     * on a call where both keys are zero, so this is also called as a per-frame tick.
     */
    public void handleInput(int keyState, int keyCode, int param0, int param1) {
        // While GameState.phase is nonzero, the first real key sends message 2405 with byte 4,
        // resets the phase to 0 and swallows that key. Calls with no key do nothing here.
        if (GameState.phase != 0) {
            if (keyState != 0 || keyCode != 0) {
                Network2.begin();
                Network2.send(2405, new ByteArg((byte) 4));
                GameState.phase = 0;
                return;
            }
        } else {
            // After more than 180000 ms (three minutes) since frameTimeB was set, the session is
            // reset. A value of zero or less means the timer is not running.
            if (MainCanvas.frameTimeB > 0L && System.currentTimeMillis() - MainCanvas.frameTimeB > 180000L) {
                LoginInfo.resetSession();
            }
            // Drop a repeated click that arrives inside the debounce interval.
            if (keyState != 0 || param0 != -1 && param1 != -1) {
                // The threshold is GameConstants.maxColumns read as milliseconds. A press that
                // comes too soon has its key and touch cleared here, not returned, so the rest of
                // the method still runs as an idle tick.
                if (System.currentTimeMillis() - this.lastClickTime > GameConstants.maxColumns) {
                    this.lastClickTime = System.currentTimeMillis();
                } else {
                    keyState = 0;
                    param0 = -1;
                    param1 = -1;
                }
            }
            // These three run for every call before dispatch, including calls that were just
            // debounced to no key.
            this.resetDragState(keyState);
            this.handleMenuKey(keyState, keyCode);
            this.updateCursor(keyCode);
            // The screen number is the id divided by 1000, e.g. 301000 gives 301 and 87006 gives
            // 87. Widget ids on a screen share its thousands prefix.
            int widgetId = this.id / 1000;
            // This shared widget-level handling runs only in this input mode. It covers text
            // fields, numbered list picks and paging before the per-screen switch.
            if (this.inputMode == -26858) {
                if (keyCode == GameConstants.keyCodes[0]) {
                    this.closeCurrent();
                } else {
                    // Screen 301000 answers the secondary key with request 1608 carrying 301096,
                    // and skips all further handling.
                    if (keyCode == GameConstants.keyCodes[1] && this.id == 301000) {
                        Network2.begin();
                        Network2.send(1608, new Header((short) 2), new IntArg(301096));
                        return;
                    }
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyCode != GameConstants.keyCodes[2] && keyCode != GameConstants.keyCodes[3]
                                && keyCode != GameConstants.keyCodes[7] && keyCode != GameConstants.keyCodes[8]) {
                            // A digit key in the range keyCodes[9]..keyCodes[18], except the
                            // keyCodes[14] key, or keyCodes[7], picks something on the current
                            // widget.
                            if (MainCanvas.currentKey != GameConstants.keyCodes[14]
                                    && GameConstants.keyCodes[9] <= MainCanvas.currentKey
                                    && MainCanvas.currentKey <= GameConstants.keyCodes[18]
                                    || keyCode == GameConstants.keyCodes[7]) {
                                if (this.current == null) {
                                    return;
                                }
                                byte widgetType;
                                // Type 7 is handled as a TextField and type 12 as a
                                // ContainerWidget with Label entries; the casts depend on this.
                                if ((widgetType = this.current.getType()) == 7) {
                                    TextField textField;
                                    String tempString;
                                    // Flag 0x10 makes the field rebuild its text before it is
                                    // edited; flag 0x40 blocks the input dialog.
                                    if (((textField = (TextField) this.current).flags & 0x10) != 0) {
                                        tempString = textField.rebuildText().toString();
                                    } else {
                                        tempString = textField.getText().toString();
                                    }
                                    if ((textField.flags & 0x40) == 0) {
                                        Dialog.showInput("\u8bf7\u8f93\u5165", textField.getMaxLength(), textField.getMode(), tempString, this);
                                    }
                                } else if (widgetType == 12) {
                                    int nextIndex;
                                    // This turns the digit key into a zero-based index. Keys below
                                    // keyCodes[14] subtract 49, so '1' (49) gives 0. Keys above it
                                    // subtract 50 to close the gap that key leaves, e.g. 58 gives
                                    // 8.
                                    if (MainCanvas.currentKey < GameConstants.keyCodes[14]) {
                                        nextIndex = MainCanvas.currentKey - 49;
                                    } else {
                                        nextIndex = MainCanvas.currentKey - 50;
                                    }
                                    // keyCodes[7] always picks index 8, the ninth slot.
                                    if (keyCode == GameConstants.keyCodes[7]) {
                                        nextIndex = 8;
                                    }
                                    // An index outside the container's entry count is ignored.
                                    if (nextIndex >= ((ContainerWidget) this.current).getCount() || nextIndex < 0) {
                                        return;
                                    }
                                    Label widget;
                                    // Entries are stored step() apart, so the index is scaled by
                                    // step. Only a Label with color 5880912 can be picked; any
                                    // other color or a missing entry is ignored.
                                    if ((widget = (Label) ((ContainerWidget) this.current).getEntry(nextIndex * ((ContainerWidget) this.current).step())) == null
                                            || widget.getColor() != 5880912) {
                                        return;
                                    }
                                    ((ContainerWidget) this.current).setValue(nextIndex * ((ContainerWidget) this.current).step());
                                    this.sendResult(0, widgetId, -1);
                                }
                            }
                        } else {
                            // keyCodes[2], [3], [7] and [8] turn the page for this screen.
                            this.turnPage(keyCode, widgetId);
                        }
                    } else {
                        if (this.current == null) {
                            return;
                        }
                        byte widgetType = this.current.getType();
                        // With keyCodes[14] held, confirm keys on the current widget are ignored.
                        if (MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                            if (widgetType == 7) {
                                TextField textField;
                                String tempString;
                                if (((textField = (TextField) this.current).flags & 0x10) != 0) {
                                    tempString = textField.rebuildText().toString();
                                } else {
                                    tempString = textField.getText().toString();
                                }
                                // The primary key edits text through inputListener. The secondary
                                // key edits through this screen, or submits directly when flag
                                // 0x40 blocks editing.
                                if (keyCode == GameConstants.keyCodes[6]) {
                                    Dialog.showInput("\u8bf7\u8f93\u5165", textField.getMaxLength(), textField.getMode(), tempString, this.inputListener);
                                } else if (keyCode == GameConstants.keyCodes[1]) {
                                    if ((textField.flags & 0x40) != 0) {
                                        this.sendResult(0, widgetId, -1);
                                    } else {
                                        Dialog.showInput("\u8bf7\u8f93\u5165", textField.getMaxLength(), textField.getMode(), tempString, this);
                                    }
                                }
                            } else {
                                this.sendResult(0, widgetId, -1);
                            }
                        }
                    }
                }
            }
            // With keyCodes[14] held on a text field, every per-screen handler below is skipped.
            if (MainCanvas.currentKey == GameConstants.keyCodes[14] && this.current != null && this.current.getType() == 7) {
                return;
            }
            switch (widgetId) {
                case 1:
                    if (this.getSlot(1) != null) {
                        // Slot 1 holds a LongValue time; the cast fails if it holds another Option
                        // type. Once it is older than 30000 ms, request 1049 is sent and screen 1
                        // closes before any key is handled.
                        if (this.getSlot(1).asInt() != 0 && System.currentTimeMillis() - ((LongValue) this.getSlot(1)).value > 30000L) {
                            Network2.begin();
                            Network2.send(1049, new ByteArg((byte) 1), new ByteArg((byte) 1));
                            ScreenManager.getInstance().finishScreen(1);
                            return;
                        }
                        if (keyCode == GameConstants.keyCodes[6]) {
                            this.actionHandler.onPrimaryKey(this);
                            return;
                        }
                        if (keyCode == GameConstants.keyCodes[1]) {
                            this.actionHandler.onSecondaryKey(this);
                            return;
                        }
                        if (keyCode == GameConstants.keyCodes[0]) {
                            this.actionHandler.onTertiaryKey(this);
                            return;
                        }
                    }
                    break;
                case 2:
                    // Chat rows cached more than 5000 ms ago show once as a prompt and are then
                    // dropped. This needs cachedRows to have at least three entries.
                    if (this.buttonManager.cachedRows != null && this.buttonManager.lastRefresh != 0L
                            && System.currentTimeMillis() - this.buttonManager.lastRefresh > 5000L) {
                        PaymentSender promptA = new PaymentSender();
                        promptA.show(this.buttonManager.cachedRows[1].toString(),
                                this.buttonManager.cachedRows[0].toString() + " " + this.buttonManager.cachedRows[2].asInt());
                        this.buttonManager.cachedRows = null;
                    }
                    if (keyCode == GameConstants.keyCodes[6] && MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                        this.actionHandler.onConfirmAction(this);
                        return;
                    }
                    break;
                case 4:
                    if (keyState != 0) {
                        this.actionHandler.onRefresh(this);
                        if (keyCode == GameConstants.keyCodes[6]) {
                            this.actionHandler.onSubmit(this);
                            return;
                        }
                        if (keyCode == GameConstants.keyCodes[7]) {
                            this.actionHandler.scroll(this, -1);
                            return;
                        }
                        if (keyCode == GameConstants.keyCodes[8]) {
                            this.actionHandler.scroll(this, 1);
                            return;
                        }
                    }
                    break;
                case 5:
                    // Screen 5 ignores idle ticks. Any real input resets the tab and closes the
                    // screen; the primary key changes the page first.
                    if (keyCode == 0 && keyState == 0) {
                        break;
                    }
                    this.dialogManager.selectTab(0);
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.changePage(-1, this);
                    }
                    this.actionHandler.onClose(this);
                    return;
                case 6:
                    // Only digit keys from keyCodes[10] up, while the focus is not field 6005,
                    // pick list row (digit - 49 or - 50) and send it with the field's text.
                    // Indexes past the end of list 6006 are dropped.
                    if (this.current.id != 6005 && MainCanvas.currentKey != GameConstants.keyCodes[14]
                            && MainCanvas.currentKey >= GameConstants.keyCodes[10] && MainCanvas.currentKey <= GameConstants.keyCodes[18]) {
                        String string = ((TextField) this.findWidget(6005)).getText().toString();
                        int temp0;
                        if (MainCanvas.currentKey < GameConstants.keyCodes[14]) {
                            temp0 = MainCanvas.currentKey - 49;
                        } else {
                            temp0 = MainCanvas.currentKey - 50;
                        }
                        if (temp0 >= ((ListWidget) this.findWidget(6006)).size()) {
                            return;
                        }
                        this.actionHandler.onTextEntry(temp0, string);
                        return;
                    }
                    break;
                case 7:
                    {
                        // The check here is on MainCanvas.currentKey, not keyState. onToggle is
                        // always called at the end, with b telling whether a panel was selected or
                        // an item chosen.
                        if (keyCode == 0 && MainCanvas.currentKey == 0) {
                            break;
                        }
                        boolean b = false;
                        // Digit keys jump to panels 7018 upward, e.g. '1' (49) gives 7018. This is
                        // blocked while screen 1 is open.
                        if (ScreenManager.getInstance().findScreen(1) == null && MainCanvas.currentKey >= GameConstants.keyCodes[10]
                                && MainCanvas.currentKey <= GameConstants.keyCodes[17]) {
                            this.selectPanel(7018 + MainCanvas.currentKey - 49);
                            b = true;
                        } else if (keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1]) {
                            b = true;
                            this.actionHandler.onSelect(this);
                        }
                        this.actionHandler.onToggle(this, b);
                        return;
                    }
                case 8:
                    {
                        int widgetIdA;
                        if (((widgetIdA = this.getCurrentId()) == 8010 || widgetIdA == 8014) && LoginInfo.isKeyPressed(keyState, keyCode)) {
                            this.actionHandler.onBack(this);
                        }
                        if (keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1]) {
                            this.actionHandler.onCancel(this);
                        }
                        // Note that this compares keyState, not keyCode, against direction codes.
                        // Lists 8010 and 8014 then swap focus while carrying the selection across
                        // five rows.
                        if (keyState != GameConstants.keyCodes[2] && keyState != GameConstants.keyCodes[3] && keyState != GameConstants.keyCodes[4]) {
                            break;
                        }
                        if (widgetIdA == 8010) {
                            if (keyCode == GameConstants.keyCodes[3]) {
                                int temp0 = ((ListWidget) this.findWidget(8010)).getSelected();
                                ((ListWidget) this.findWidget(8014)).setSelected((temp0 + 5 - 1) % 5);
                                this.selectPanel(8014);
                            }
                        } else if (widgetIdA == 8014 && keyCode == GameConstants.keyCodes[2]) {
                            int temp0 = ((ListWidget) this.findWidget(8014)).getSelected();
                            ((ListWidget) this.findWidget(8010)).setSelected((temp0 + 1) % 5);
                            this.selectPanel(8010);
                        }
                        // Panels 8001..8004 start the game when slot 0 is 0, otherwise battle.
                        // pendingIds is reset to five empty ids either way.
                        if (8001 <= widgetIdA && widgetIdA <= 8004) {
                            if (this.getSlot(0).asInt() == 0) {
                                this.actionHandler.pendingIds = new short[5];
                                this.actionHandler.onEnterGame(this);
                                return;
                            }
                            this.actionHandler.pendingIds = new short[5];
                            BattleMenu.getInstance().onCommand(this);
                            return;
                        }
                        break;
                    }
                case 9:
                    if (keyCode == GameConstants.keyCodes[7]) {
                        LoginInfo.navigate(-1, this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[8]) {
                        LoginInfo.navigate(1, this);
                        return;
                    }
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        break;
                    }
                    this.actionHandler.onTrade(this);
                    return;
                case 10:
                    // On screen 10 any key except back, and except while keyCodes[14] is held,
                    // goes to the HUD panel and then resyncs the view.
                    if (keyCode != 0) {
                        if (keyCode != GameConstants.keyCodes[0] && MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                            this.dialogManager.handleKey(this, keyCode);
                            HudPanel.syncView(this);
                            return;
                        }
                        if (keyCode == GameConstants.keyCodes[0]) {
                            // Back closes sub-panel 10006 if it is open. Otherwise it leaves to
                            // the login screen, fills in the saved credentials and shuts the
                            // secondary channel.
                            if (this.findWidget(10006).isEnabled()) {
                                ((ContainerWidget) this.findWidget(10024)).setValue(0);
                                this.actionHandler.onOpen((byte) 2, this);
                                return;
                            }
                            ScreenManager.getInstance().finishScreen(10);
                            GameScreen screenA = ScreenManager.getInstance().showScreen(2);
                            String[] strings;
                            // Stored login fields are used at indexes 1 and 2, so a non-null
                            // result must hold at least three strings.
                            if ((strings = Utils.getLoginField("PET_OL_Login_NEW", 1, 0)) != null) {
                                ((TextField) screenA.findWidget(2015)).setText(strings[1]);
                                ((TextField) screenA.findWidget(2016)).setText(strings[2]);
                            }
                            this.gameManager.secondaryChannel.clearQueue();
                            this.gameManager.secondaryChannel.terminate();
                            return;
                        }
                        break;
                    }
                    // With no key code, keyCodes[9] on list 10024 sends request 1081 for the
                    // selected pet when that pet's field 2 is nonzero, and waits up to 50000 ms
                    // for the reply.
                    if (MainCanvas.currentKey == GameConstants.keyCodes[9]) {
                        if (ScreenManager.getInstance().findScreen(1) != null) {
                            return;
                        }
                        if (this.getCurrentId() == 10024) {
                            int indexB = ((ContainerWidget) this.findWidget(10024)).getValue();
                            if (((Animation[]) this.buttonManager.petList.elementAt(indexB))[2].asInt() != 0) {
                                Network2.begin();
                                Network2.send(1081, new IntArg(((Animation[]) this.buttonManager.petList.elementAt(indexB))[0].asInt()));
                                MainCanvas.setNetworkWait(true, false);
                                MainCanvas.networkTimeout = 50000L;
                            }
                        }
                        return;
                    }
                    break;
                case 11:
                    this.dialogManager.selectTab(0);
                    if (keyCode != 0) {
                        if (keyCode == GameConstants.keyCodes[6]) {
                            this.actionHandler.onEnterSettings(this);
                        }
                        // pendingStep 3 takes a different follow-up path from every other step.
                        if (this.actionHandler.pendingStep == 3) {
                            this.actionHandler.onStepThree(this);
                            return;
                        }
                        this.actionHandler.onStepOther(this);
                        return;
                    }
                    break;
                case 12:
                    if (keyCode != GameConstants.keyCodes[2] && keyCode != GameConstants.keyCodes[7]) {
                        if (keyCode != GameConstants.keyCodes[3] && keyCode != GameConstants.keyCodes[8]) {
                            if (keyCode == GameConstants.keyCodes[6]) {
                                this.actionHandler.onBackKey(0, this);
                                return;
                            }
                            break;
                        }
                        // Down keys spin forward and up keys spin back, using slots 2 and 3 as the
                        // range.
                        this.actionHandler.onSpin(this, 1, this.getSlot(2).asInt(), this.getSlot(3).asInt(), (byte) 0);
                        return;
                    }
                    this.actionHandler.onSpin(this, -1, this.getSlot(2).asInt(), this.getSlot(3).asInt(), (byte) 0);
                    return;
                case 13:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onDialogDone(this);
                    }
                    // This only runs on a real key while a box is pending and the handler is not
                    // busy. The first part must parse as an integer item id.
                    if (keyState != 0 && this.actionHandler.pendingBox != null && !this.actionHandler.busy) {
                        String[] fetchPartsA = this.actionHandler.fetchParts(13001, this);
                        this.actionHandler.onSubmitItem(true, this);
                        Item itemA = null;
                        if (fetchPartsA != null) {
                            itemA = GameState.findItemById(Integer.parseInt(fetchPartsA[0]), GameState.items);
                        } else {
                            this.dialogManager.selectTab(0);
                        }
                        if (this.getCurrentId() == 13001) {
                            // The item panel opens only if the found item is the same object as
                            // one in GameState.items; a null itemA never matches.
                            for (int i = 0; i < GameState.items.size(); i++) {
                                if (itemA == (Item) GameState.items.elementAt(i)) {
                                    LoginInfo.openItemPanel(13001, this, itemA);
                                }
                            }
                        }
                        return;
                    }
                    break;
                case 15:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onFinish(this);
                        return;
                    }
                    break;
                case 16:
                    {
                        long longA;
                        // Slot 0 holds the time of the last guild request. After 5000 ms with no
                        // reply it refreshes the guild and drops the key.
                        if (this.getSlot(0) != null && (longA = ((LongValue) this.getSlot(0)).value) > 0L
                                && System.currentTimeMillis() - longA > 5000L) {
                            this.actionHandler.refreshGuild(true, this);
                            return;
                        }
                        if (keyState != 0) {
                            if (this.findWidget(16002) != null && this.findWidget(16002).isEnabled()) {
                                this.actionHandler.refreshGuild(true, this);
                                return;
                            }
                            this.dialogManager.selectTab(0);
                            Animation[] options;
                            if (this.current == this.findWidget(16001) && (options = this.actionHandler.buildOptions(this)) != null) {
                                String[] strings1 = new String[2];
                                strings1[0] = Utils.appendString(Utils.appendString(Utils.appendString((StringBuffer) null, GameConstants.messages[6]),
                                        Utils.getRankLabel(options[4].asInt())), options[3].toString()).toString();
                                StringBuffer buffer = Utils.appendString((StringBuffer) null, GameConstants.messages[7]);
                                // An option value above the player's entry 5 is marked with the
                                // "*2" prefix.
                                if (options[5].asInt() > GameState.player.findEntry(5)) {
                                    Utils.appendString(buffer, "*2");
                                }
                                strings1[1] = Utils.appendLong(buffer, options[5].asInt()).toString();
                                this.dialogManager.setGuildLines(((ContainerWidget) this.findWidget(this.current.id)).getSelectedValue(((ContainerWidget) this.findWidget(16001)).getValue(), true),
                                        ((ContainerWidget) this.findWidget(this.current.id)).getLabelValue(((ContainerWidget) this.findWidget(16001)).getValue(), true), strings1);
                                this.dialogManager.selectTab(1016);
                            }
                            this.actionHandler.onGuildPanel(this);
                        }
                        if (keyCode == GameConstants.keyCodes[6]) {
                            this.actionHandler.onGuildClose(this);
                            return;
                        }
                        break;
                    }
                case 17:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onWarStart(this);
                        return;
                    }
                    break;
                case 19:
                    if (keyState != 0) {
                        this.actionHandler.onTick(this);
                    }
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onPageDone(this);
                        return;
                    }
                    break;
                case 20:
                    if (keyState != 0) {
                        if (this.findWidget(20030) != null && this.getCurrentId() == 20030) {
                            this.buttonManager.fillItemCells(this, 20013, 0, false);
                        }
                        this.actionHandler.onBagTick(this);
                    }
                    if (keyCode == GameConstants.keyCodes[6] && MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                        this.actionHandler.onBagConfirm(this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[8]) {
                        this.buttonManager.channel = 1;
                        this.buttonManager.sendMessage(this.buttonManager.channel);
                        this.dialogManager.chatLines = this.buttonManager.nearbyChat;
                        // Old chat lines are removed from the front so at most Settings.chatLimit
                        // remain. With 105 lines and a limit of 100, five are removed.
                        if (this.dialogManager.chatLines.size() > WorldCanvas.chatLimit) {
                            int excess = this.dialogManager.chatLines.size() - WorldCanvas.chatLimit;
                            for (int i = 0; i < excess; i++) {
                                this.dialogManager.chatLines.removeElementAt(0);
                            }
                        }
                        ChatPanel.refreshList(20016, ((ItemList) this.findWidget(20016)).getRowCount() + 1, this.dialogManager.chatLines, this);
                        ((TextField) this.findWidget(20014)).setText("");
                        return;
                    }
                    break;
                case 21:
                    // Entry highlights blink every 300 ms while GameState.score is nonzero. Slot 0
                    // keeps the time of the last toggle.
                    if (GameState.score != 0 && this.getSlot(0) != null
                            && System.currentTimeMillis() - ((LongValue) this.getSlot(0)).value > 300L) {
                        this.setEntry(0, new LongValue(System.currentTimeMillis()));
                        int widgetIdB = 21006;
                        int position = 0;
                        int temp0 = 1;
                        // Toggle the highlight of every entry whose bit is set in the score mask.
                        while (position < 6) {
                            if ((temp0 & GameState.score) != 0) {
                                // Bit 5 is the first entry of row 21007, and bits 0-4 are entries
                                // 0-4 of row 21006. position % 5 gives the column, e.g. bit 5
                                // gives row 21007 column 0.
                                if (position == 5) {
                                    widgetIdB = 21007;
                                }
                                Widget widget;
                                if ((widget = this.buildRowEntry(this, widgetIdB, position % 5)).focusState != GameConstants.positionTableA[3]) {
                                    widget.focusState = GameConstants.positionTableA[3];
                                } else {
                                    widget.focusState = GameConstants.positionTableA[0];
                                }
                            }
                            position++;
                            temp0 <<= 1;
                        }
                    }
                    if (keyCode == 0 && keyState == 0) {
                        break;
                    }
                    if (this.getCurrentId() == 21012 || this.getCurrentId() == 21013) {
                        ChatPanel.focusList(21003, this);
                        // List 21013 has three columns and 21012 has two. Flag 128 marks the
                        // cursor as being on the last row, e.g. value 4 / 2 + 1 == 3 rows.
                        int threshold = this.current.id == 21013 ? 3 : 2;
                        boolean b2 = ((ContainerWidget) this.current).getValue() / threshold + 1 == ((ContainerWidget) this.current).getCount();
                        this.current.setFlag(128, b2);
                    }
                    if (keyCode == GameConstants.keyCodes[6] && MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                        this.buttonManager.confirmChat(this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[8]) {
                        this.buttonManager.sendMessage(this.buttonManager.channel);
                        return;
                    }
                    break;
                case 22:
                    if (keyCode != 0) {
                        if (this.getCurrentId() == 22012 || this.getCurrentId() == 22013) {
                            ChatPanel.focusList(22003, this);
                        }
                        if (keyCode == GameConstants.keyCodes[6] && MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                            this.buttonManager.confirmTeamChat(this);
                        } else if (keyCode == GameConstants.keyCodes[8]) {
                            this.buttonManager.channel = 1;
                            this.buttonManager.sendMessage(this.buttonManager.channel);
                        }
                    }
                    this.buttonManager.refreshTeamTab(this);
                    // This runs on every call, idle ones included. The last-row flag is set and
                    // the method falls through; otherwise it is cleared and the method returns.
                    if (this.findWidget(22012) != null && (this.findWidget(22012).isChecked() || this.findWidget(22013).isChecked())) {
                        int threshold = 2;
                        if (this.current.id == 22013) {
                            threshold = 3;
                        }
                        if (((ContainerWidget) this.current).getValue() / threshold + 1 == ((ContainerWidget) this.current).getCount()) {
                            this.current.setFlag(128, true);
                            break;
                        }
                        this.current.setFlag(128, false);
                        return;
                    }
                    break;
                case 23:
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        break;
                    }
                    this.buttonManager.confirmInvite(this);
                    return;
                case 26:
                case 27:
                    {
                        // Only screen 26 applies a pick. It does so only while the auto screen
                        // (120) or pet screen (107) is shown with flag bit 1, and it writes into
                        // whichever of them exists, auto first.
                        if (this.id / 1000 == 26 && (keyCode != 0 || keyState != 0)) {
                            GameScreen autoScreen = ScreenManager.getInstance().findScreen(120);
                            GameScreen petScreen = ScreenManager.getInstance().findScreen(107);
                            this.dialogManager.handleKey(this, BattleScreen.menuType);
                            if (autoScreen != null && (autoScreen.flagBits & 1) != 0 || petScreen != null && (petScreen.flagBits & 1) != 0) {
                                if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                                    if (keyCode == GameConstants.keyCodes[0]) {
                                        ScreenManager.getInstance().finishScreen(26);
                                    }
                                } else {
                                    HudPanel.getInstance().saveSetting(1, (String) null);
                                    Animation[] options1;
                                    if ((options1 = this.dialogManager.findSelectedRow(this, BattleScreen.menuType)) == null) {
                                        return;
                                    }
                                    String name = options1[0].toString();
                                    Sprite sprite = BattleMenu.createDateFromCode(options1[4].asInt());
                                    // Mode 0 fills the main slot (setting 2 adds the skill field
                                    // 8). Any other mode fills the alternate slot (setting 3),
                                    // making sure setting 2 exists first.
                                    if (this.dialogManager.mode == 0) {
                                        this.dialogManager.setCounters(options1[1].asInt(), options1[2].asInt(), 99, true);
                                        WorldCanvas.autoSkill = options1[8].asInt();
                                        // The saved setting is pipe-separated: field 0|1|2|4, plus
                                        // |8 in mode 0. The parser of these settings depends on
                                        // this order.
                                        String setting = options1[0].toString() + "|" + options1[1].asInt() + "|" + options1[2].asInt() + "|"
                                                + options1[4].asInt() + "|" + options1[8].asInt();
                                        HudPanel.getInstance().saveSetting(2, setting);
                                    } else {
                                        this.dialogManager.setCounters(options1[1].asInt(), options1[2].asInt(), 99, false);
                                        String setting = options1[0].toString() + "|" + options1[1].asInt() + "|" + options1[2].asInt() + "|"
                                                + options1[4].asInt();
                                        if (RecordStore.loadValue("PET_OL_AutoAttackSet", 2) == null) {
                                            HudPanel.getInstance().saveSetting(2, "");
                                        }
                                        HudPanel.getInstance().saveSetting(3, setting);
                                    }
                                    Label label;
                                    (label = new Label("", 0, 0)).setSprite(sprite);
                                    label.setText(name);
                                    label.focusState = GameConstants.positionTableA[9];
                                    if (this.dialogManager.mode == 0) {
                                        if (autoScreen != null) {
                                            ((ContainerWidget) autoScreen.findWidget(120011)).addEntry(label, 4);
                                        } else if (petScreen != null) {
                                            ((ContainerWidget) petScreen.findWidget(107003)).addEntry(label, 4);
                                        }
                                    } else if (autoScreen != null) {
                                        ((ContainerWidget) autoScreen.findWidget(120014)).addEntry(label, 4);
                                    } else if (petScreen != null) {
                                        ((ContainerWidget) petScreen.findWidget(107006)).addEntry(label, 4);
                                    }
                                    if (this.dialogManager.mode == 0) {
                                        this.dialogManager.secondaryName = name;
                                        this.dialogManager.secondaryBadge = sprite;
                                    } else {
                                        this.dialogManager.altName = name;
                                        this.dialogManager.altBadge = sprite;
                                    }
                                    if (this.dialogManager.mode == 0) {
                                        // The loop stops one short of the array length. Slot 1
                                        // always gets the fixed sprite and counter 99; the other
                                        // slots are cleared to "--" at column index*3.
                                        for (int indexC = 0; indexC < this.dialogManager.autoFlags.length - 1; indexC++) {
                                            if (indexC != 1) {
                                                this.dialogManager.autoFlags[indexC] = 0;
                                                Label label2 = new Label("--", GameConstants.positionTableA[9], 0);
                                                if (autoScreen != null) {
                                                    ((ContainerWidget) autoScreen.findWidget(120011)).addEntry(label2, indexC * 3);
                                                } else if (petScreen != null) {
                                                    ((ContainerWidget) petScreen.findWidget(107003)).addEntry(label2, indexC * 3);
                                                }
                                            } else {
                                                Label label2;
                                                (label2 = new Label("", 0, 0)).setSprite(new Sprite(5650000));
                                                this.dialogManager.autoFlags[1] = 1;
                                                if (autoScreen != null) {
                                                    ((ContainerWidget) autoScreen.findWidget(120011)).addEntry(label2, 3);
                                                } else if (petScreen != null) {
                                                    ((ContainerWidget) petScreen.findWidget(107003)).addEntry(label2, 3);
                                                }
                                                if (this.dialogManager.mode == 0) {
                                                    this.dialogManager.autoSetting[2] = 99;
                                                } else {
                                                    this.dialogManager.altAutoSetting[2] = 99;
                                                }
                                            }
                                        }
                                    } else {
                                        // Unlike the mode-0 loop, this one walks the full array.
                                        // Any slot other than 1 that is not set to 1 takes the
                                        // else branch, which sets slot 1's sprite again.
                                        for (int indexC = 0; indexC < this.dialogManager.autoFlags2.length; indexC++) {
                                            if (this.dialogManager.autoFlags2[indexC] == 1 && indexC != 1) {
                                                this.dialogManager.autoFlags2[indexC] = 0;
                                                Label label2 = new Label("--", GameConstants.positionTableA[9], 0);
                                                if (autoScreen != null) {
                                                    ((ContainerWidget) autoScreen.findWidget(120014)).addEntry(label2, indexC * 3);
                                                } else if (petScreen != null) {
                                                    ((ContainerWidget) petScreen.findWidget(107006)).addEntry(label2, indexC * 3);
                                                }
                                            } else {
                                                Label label2;
                                                (label2 = new Label("", 0, 0)).setSprite(new Sprite(5650000));
                                                this.dialogManager.autoFlags2[1] = 1;
                                                if (autoScreen != null) {
                                                    ((ContainerWidget) autoScreen.findWidget(120014)).addEntry(label2, 3);
                                                } else if (petScreen != null) {
                                                    ((ContainerWidget) petScreen.findWidget(107006)).addEntry(label2, 3);
                                                }
                                                if (this.dialogManager.mode == 0) {
                                                    this.dialogManager.autoSetting[2] = 99;
                                                } else {
                                                    this.dialogManager.altAutoSetting[2] = 99;
                                                }
                                            }
                                        }
                                    }
                                    HudPanel.getInstance().saveSetting(1, (String) null);
                                    ScreenManager.getInstance().finishScreen(26);
                                }
                            }
                        }
                        BattleScreen screenAB2 = null;
                        // Any key is also passed to battle screen 24. The pet screen is the target
                        // only when the auto screen is absent.
                        if (keyCode != 0) {
                            screenAB2 = (BattleScreen) ScreenManager.getInstance().findScreen(24);
                            GameScreen petScreen = ScreenManager.getInstance().findScreen(107);
                            GameScreen autoScreen = ScreenManager.getInstance().findScreen(120);
                            if (screenAB2 != null) {
                                if (petScreen != null && autoScreen == null) {
                                    screenAB2.onKey(keyCode, screenAB2, petScreen);
                                } else {
                                    screenAB2.onKey(keyCode, screenAB2, this);
                                }
                            }
                        }
                        if (keyCode == GameConstants.keyCodes[0] && screenAB2 != null) {
                            screenAB2.setLabel(this.id);
                            return;
                        }
                        break;
                    }
                case 28:
                case 29:
                case 30:
                    // Confirm keys, unless keyCodes[14] is held, apply the setting. Back clears
                    // idleState and closes the screen.
                    if (keyCode != GameConstants.keyCodes[1] && keyCode != GameConstants.keyCodes[6] || MainCanvas.currentKey == GameConstants.keyCodes[14]) {
                        if (keyCode == GameConstants.keyCodes[0]) {
                            idleState = -1;
                            ScreenManager.getInstance().finishScreen(this.id / 1000);
                            return;
                        }
                        break;
                    }
                    GameManager.onSetConfirm(this);
                    return;
                case 45:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onOptionConfirm(this);
                    }
                    if (keyState == 0 && keyCode == 0) {
                        break;
                    }
                    this.actionHandler.refreshOptions(this, 0);
                    return;
                case 46:
                    if (keyState != 0) {
                        this.actionHandler.onDrag(this, keyState);
                    }
                    // A touch takes priority over the primary key. The overlay is rebuilt only
                    // while data is streaming or pending and widget 46003 exists.
                    if (param0 >= 0 && param1 >= 0) {
                        this.actionHandler.onTouch(param0, param1, this);
                    } else if (keyCode != 0 && keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onAlt();
                    }
                    if (LoginInfo.dataStream == null && LoginInfo.pendingCount() <= 0 || this.findWidget(46003) == null) {
                        break;
                    }
                    LoginInfo.showOverlay(this.actionHandler.overlayText, this.actionHandler.buildOverlay(MainCanvas.screenWidth, MainCanvas.screenHeight - 40,
                            this.actionHandler.getPosition().x, this.actionHandler.getPosition().y));
                    this.actionHandler.onOverlay(this);
                    return;
                case 47:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onSortConfirm(this);
                        return;
                    }
                    if (keyCode != GameConstants.keyCodes[2] && keyCode != GameConstants.keyCodes[7]) {
                        if (keyCode != GameConstants.keyCodes[3] && keyCode != GameConstants.keyCodes[8]) {
                            break;
                        }
                        this.actionHandler.shiftSort(this, 1);
                        return;
                    }
                    this.actionHandler.shiftSort(this, -1);
                    return;
                case 50:
                    // Any touch reaches the touch handler as key 999.
                    if (param0 != -1 || param1 != -1) {
                        keyCode = 999;
                    }
                    this.actionHandler.handleTouchKey(keyCode);
                    return;
                case 51:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onBoxConfirm(this);
                    }
                    this.actionHandler.tickBox(this);
                    return;
                case 53:
                    HudPanel.refreshStatus(this);
                    if (keyCode == GameConstants.keyCodes[6]) {
                        HudPanel.confirmStatus(this, keyCode);
                        return;
                    }
                    break;
                case 57:
                    if (keyState == 0 && keyCode == 0) {
                        break;
                    }
                    if (this.getSlot(1) != null && this.getSlot(1).asInt() == 1) {
                        this.selectPanel(57020);
                        return;
                    }
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        break;
                    }
                    this.actionHandler.onStoreConfirm(this);
                    return;
                case 61:
                    this.dialogManager.handleWorld(this);
                    return;
                case 64:
                    if (keyState != 0) {
                        this.buttonManager.fillItemGrid(this, this.dialogManager.itemFilter, 64005, 64004, false, true);
                    }
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.dialogManager.confirmRoster(this);
                        return;
                    }
                    break;
                case 65:
                    HudPanel.handleLadder(this);
                    return;
                case 71:
                    {
                        // The cursor on list 71003 is held at or after the first step, so row 0
                        // can never be selected.
                        if (keyState == 0 && keyCode == 0 || this.findWidget(71002) == null || this.getCurrentId() != 71003) {
                            break;
                        }
                        ContainerWidget container;
                        int step = (container = (ContainerWidget) this.findWidget(71003)).step();
                        if (container.getValue() < step) {
                            container.setValue(step);
                        }
                        return;
                    }
                case 78:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.dialogManager.confirmTrade(this);
                        return;
                    }
                    break;
                case 80:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onNoticeConfirm(this);
                        return;
                    }
                    break;
                case 81:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onRewardConfirm(this);
                        return;
                    }
                    break;
                case 82:
                    if (keyCode == GameConstants.keyCodes[2]) {
                        this.dialogManager.scrollList(this, -1);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[3]) {
                        this.dialogManager.scrollList(this, 1);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[6]) {
                        LoginInfo.onVipConfirm(this);
                        return;
                    }
                    break;
                case 87:
                    {
                        if (keyState == 0 && keyCode == 0) {
                            break;
                        }
                        if (this.findWidget(87006) == null) {
                            return;
                        }
                        int currentId = this.getCurrentId();
                        ContainerWidget memberList = (ContainerWidget) this.findWidget(87006);
                        ContainerWidget optionList;
                        int selected = (optionList = (ContainerWidget) this.findWidget(87008)).getValue();
                        int minIndex = 1;
                        // When option 1 has an empty team slot, the lowest allowed option is 2.
                        if (selected == 1 && this.buttonManager.teamSlots[selected - 1] == 0) {
                            minIndex = 2;
                        }
                        if (keyState == GameConstants.keyCodes[4]) {
                            if (currentId == 87006 && memberList.getValue() < 2 && memberList.cursor != -1) {
                                this.selectPanel(87008);
                            } else if (currentId == 87008 && optionList.getValue() < 2 && optionList.cursor != -1) {
                                this.selectPanel(87006);
                            }
                        }
                        if (currentId == 87008 && optionList.getValue() < minIndex) {
                            optionList.setValue(minIndex);
                        }
                        // Member rows are clamped into the action rows. A key press jumps to row
                        // 2, or to rowCount-2 when slot 1 is 0; keyCodes[5] jumps to row 4.
                        if (currentId == 87006 && memberList.getValue() < memberList.rowCount() - 2) {
                            if (keyState == GameConstants.keyCodes[4]) {
                                memberList.setValue(2);
                                if (this.getSlot(1).asInt() == 0) {
                                    memberList.setValue(memberList.rowCount() - 2);
                                }
                            } else if (keyState == GameConstants.keyCodes[5]) {
                                memberList.setValue(4);
                            }
                        }
                        if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                            if (keyCode == GameConstants.keyCodes[0]) {
                                // Back on the open detail group 87003 restores the list view
                                // instead of closing the screen.
                                if (this.findWidget(87003).isEnabled()) {
                                    this.setLabels(GameConstants.captions[198], GameConstants.softKeyLabels[0], GameConstants.softKeyLabels[1]);
                                    this.closeGroup(87003);
                                    this.setSelection(87006, 1);
                                    ChatPanel.resetMembers(this);
                                    for (int i = 0; i < this.buttonManager.memberCount; i++) {
                                        this.hideWidget(i + 87012);
                                    }
                                    resetPanel(this, 0);
                                    this.barWidth = 0;
                                    this.cachedLevel = this.buttonManager.leaderId;
                                    break;
                                }
                                ScreenManager.getInstance().finishScreen(87);
                            }
                        } else if (currentId == 87006) {
                            int memberIndex;
                            // The last two rows and row 2 of the member list are fixed actions,
                            // each with its own request.
                            if ((memberIndex = memberList.getValue()) == memberList.rowCount() - 2) {
                                MainCanvas.setNetworkWait(true, false);
                                Network2.begin();
                                Network2.send(1533, new ByteArg((byte) 5));
                                break;
                            }
                            if (memberIndex == memberList.rowCount() - 1) {
                                Network2.begin();
                                Network2.send(1527, new ByteArg((byte) 5), new ByteArg((byte) 1));
                                break;
                            }
                            if (memberIndex == 2) {
                                Network2.begin();
                                Network2.send(1527, new ByteArg((byte) 4), new IntArg(330), new ByteArg((byte) 1));
                                break;
                            }
                        } else if (currentId == 87008) {
                            if (selected == optionList.rowCount() - 1) {
                                Network2.begin();
                                Network2.send(1608, new Header((short) 2), new IntArg(88000), new IntArg(1));
                                HudPanel.resumeFlag = false;
                                break;
                            }
                            if (selected == optionList.rowCount() - 2) {
                                HudPanel.resumeFlag = false;
                                Network2.begin();
                                Network2.send(1608, new Header((short) 2), new IntArg(88000), new IntArg(0));
                                break;
                            }
                            // Options 1 and up send the team slot at selected-1. Option 1 is
                            // skipped when that slot is 0, and option 0 is never sent.
                            if (selected != 0 && (selected != 1 || this.buttonManager.teamSlots[selected - 1] != 0)) {
                                HudPanel.resumeFlag = false;
                                MainCanvas.setNetworkWait(true, false);
                                Network2.begin();
                                Network2.send(1608, new Header((short) 2), new IntArg(88010), new IntArg(0),
                                        new IntArg(this.buttonManager.teamSlots[selected - 1]));
                            }
                            break;
                        }
                        return;
                    }
                case 88:
                    HudPanel.resumeFlag = false;
                    if (keyCode == GameConstants.keyCodes[0]) {
                        HudPanel.resumeFlag = true;
                        return;
                    }
                    break;
                case 89:
                    HudPanel.resumeFlag = false;
                    if (keyCode == GameConstants.keyCodes[0]) {
                        HudPanel.resumeFlag = true;
                        return;
                    }
                    break;
                case 91:
                    this.dialogManager.tickMarket(this);
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.dialogManager.confirmMarket(this);
                        return;
                    }
                    break;
                case 92:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.dialogManager.confirmSkills(this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[2]) {
                        this.dialogManager.scrollSkills(this, -1);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[3]) {
                        this.dialogManager.scrollSkills(this, 1);
                        return;
                    }
                    break;
                case 93:
                    if (keyState != 0) {
                        this.buttonManager.tickGuide(this);
                    }
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.buttonManager.confirmGuide(this);
                        return;
                    }
                    break;
                case 97:
                    {
                        IntArg delay;
                        if ((delay = (IntArg) this.getSlot(2)) != null) {
                            // Slot 0 is the start time and slot 2 the next deadline in ms, which
                            // moves on by 1000 each tick. Slot 1 counts down the seconds.
                            if (System.currentTimeMillis() - ((LongValue) this.getSlot(0)).value > delay.value) {
                                IntArg countdown = (IntArg) this.getSlot(1);
                                countdown.value--;
                                // At zero, if slot 3 is 1, each listed item's tag is sent as a
                                // pair (tag, 1), so args holds count*2 entries. Then the screen
                                // closes.
                                if (countdown.value <= 0) {
                                    if (this.getSlot(3).asInt() == 1) {
                                        ContainerWidget itemList;
                                        int count;
                                        Animation[] args = new Animation[(count = (itemList = (ContainerWidget) this.findWidget(97005)).getCount()) << 1];
                                        for (int i = 0; i < count; i++) {
                                            // Entries are four apart, so item i is read from entry
                                            // i*4.
                                            int tag = itemList.getEntry(i << 2).tag;
                                            args[i << 1] = new ByteArg((byte) tag);
                                            args[(i << 1) + 1] = new ByteArg((byte) 1);
                                        }
                                        Network2.begin();
                                        Network2.send(1171, new Header((short) 0), new ByteArg((byte) count), args);
                                    }
                                    ScreenManager.getInstance().finishScreen(97);
                                    return;
                                }
                                this.getSlot(2).setValue(delay.value + 1000);
                                ItemList textPanel;
                                (textPanel = (ItemList) this.findWidget(97008)).clear();
                                textPanel.append(new StringBuffer().append("*0\u8bf7\u5728").append(countdown.value)
                                        .append("\u79d2\u5185\u9009\u62e9\u662f\u5426\u9700\u8981\u4e0e\u961f\u53cb\u5206\u4eab\u4e0b\u5217\u7269\u54c1\uff1a")
                                        .toString());
                                textPanel.showLines(0, textPanel.getLineCount());
                                this.refreshWidget(97006);
                            }
                            if (keyCode == GameConstants.keyCodes[6]) {
                                ChatPanel.confirmShare(this);
                                return;
                            }
                        }
                        break;
                    }
                case 102:
                    if (keyCode != 0) {
                        // modes is indexed by slot 0 minus 1, so slot 0 must be 1..4 whenever it
                        // is nonzero.
                        byte[] modes = {3, 4, 0, 5};
                        if (keyCode == GameConstants.keyCodes[0]) {
                            HudPanel.resumeFlag = true;
                            ScreenManager.getInstance().finishScreen(102);
                            break;
                        }
                        if (keyCode != GameConstants.keyCodes[3] && keyCode != GameConstants.keyCodes[2]) {
                            if (keyCode == GameConstants.keyCodes[1] && this.getSlot(0) != null) {
                                if (this.getSlot(0).asInt() == 1) {
                                    Network2.begin();
                                    Network2.send(1504, new ByteArg((byte) 0), new StringArg(GameManager.currentName()), new IntArg(330));
                                    break;
                                }
                                if (this.getSlot(0).asInt() == 3) {
                                    ScreenManager screenManager = ScreenManager.getInstance();
                                    screenManager.showConfirm("\u786e\u5b9a\u6e05\u7a7a\u6570\u636e\uff0c\u91cd\u65b0\u7edf\u8ba1\u5417\uff1f",
                                            "", ScreenManager.dialogBase(102) + 4, -1, false, this, null);
                                    break;
                                }
                                Network2.begin();
                                Network2.send(1608, new Header((short) 2), new IntArg(102020), this.getSlot(0));
                                MainCanvas.setNetworkWait(true, false);
                            }
                            return;
                        }
                        int category;
                        if ((category = this.getSlot(0).asInt()) != 0) {
                            int direction = 1;
                            if (keyCode == GameConstants.keyCodes[2]) {
                                direction = -1;
                            }
                            int first = 0;
                            int second = 0;
                            if (category == 4) {
                                if (this.pageInfo != null) {
                                    // pageInfo has the form "first/second", e.g. "3/10". It must
                                    // contain a slash, or substring throws.
                                    first = Integer.parseInt(this.pageInfo.substring(0, this.pageInfo.indexOf("/")));
                                    second = Integer.parseInt(this.pageInfo.substring(this.pageInfo.indexOf("/") + 1));
                                }
                            } else {
                                first = this.getSlot(1).asInt();
                                second = this.getSlot(2).asInt();
                            }
                            this.actionHandler.onSpin(this, direction, first, second, modes[this.getSlot(0).asInt() - 1]);
                        }
                    }
                    break;
                case 105:
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyCode == GameConstants.keyCodes[0]) {
                            ScreenManager.getInstance().finishScreen(105);
                            return;
                        }
                        break;
                    }
                    this.dialogManager.confirmGift(this);
                    return;
                case 106:
                    if (keyCode != GameConstants.keyCodes[0] && keyCode != GameConstants.keyCodes[1]) {
                        break;
                    }
                    ScreenManager.getInstance().finishScreen(106);
                    return;
                case 107:
                    if (keyCode == GameConstants.keyCodes[0]) {
                        WorldCanvas.returnToMap = true;
                        ScreenManager.getInstance().finishScreen(107);
                        return;
                    }
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        break;
                    }
                    this.dialogManager.confirmAutoSet(this, 107003, 107006);
                    return;
                case 108:
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyCode != GameConstants.keyCodes[7] && (this.current == null || this.current.getWidgetId() != 108010)) {
                            break;
                        }
                        this.selectPanel(-1);
                        ScreenManager.getInstance().closeScreen(108);
                        ScreenManager.getInstance().showScreen(21);
                        return;
                    }
                    if (ScreenManager.getInstance().getTopId() == 108) {
                        if (((ItemList) this.findWidget(108007)).isEnabled()) {
                            this.dialogManager.step = 1;
                            this.dialogManager.openStep(this, this.dialogManager.step);
                            return;
                        }
                        this.dialogManager.confirmMail(this);
                        return;
                    }
                    break;
                case 109:
                    if (keyCode == 0 && keyState == 0) {
                        break;
                    }
                    this.dialogManager.handleArena(this, keyCode);
                    return;
                case 110:
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyCode == GameConstants.keyCodes[0]) {
                            ScreenManager.getInstance().finishScreen(110);
                            return;
                        }
                        break;
                    }
                    HudPanel.confirmTitle(this);
                    return;
                case 112:
                    if (keyCode == 0 && keyState == 0) {
                        break;
                    }
                    this.buttonManager.handleKey(keyCode, this);
                    return;
                case 114:
                    if (keyCode == GameConstants.keyCodes[0]) {
                        ScreenManager.getInstance().finishScreen(114);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[6]) {
                        // Field 114006 uses mode 0 with at most 8 characters, field 114007 allows
                        // 13, and the rest allow 10 in mode 4.
                        int mode = 4;
                        int maxLength = 10;
                        if (this.getCurrentId() == 114006) {
                            mode = 0;
                            maxLength = 8;
                        } else if (this.getCurrentId() == 114007) {
                            maxLength = 13;
                        }
                        Dialog.showInput(GameConstants.messages[375], maxLength, mode, ((TextField) this.findWidget(this.getCurrentId())).getText().toString(), this.inputListener);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[1]) {
                        int emptyCount = 0;
                        // Fields 114007..114009 are always required. 114006 counts only while it
                        // is enabled.
                        for (int i = 0; i < 3; i++) {
                            if (((TextField) this.findWidget(i + 114007)).getText().toString().equals("")) {
                                emptyCount++;
                            }
                        }
                        if (this.findWidget(114006).isEnabled() && ((TextField) this.findWidget(114006)).getText().toString().equals("")) {
                            emptyCount++;
                        }
                        if (emptyCount != 0) {
                            ScreenManager.getInstance().showNotice(GameConstants.messages[583], 0L);
                            return;
                        }
                        this.actionHandler.account = ((TextField) this.findWidget(114007)).getText().toString();
                        this.actionHandler.password = ((TextField) this.findWidget(114008)).getText().toString();
                        // Slot 0 set to 0 starts a fresh login thread; a second press while
                        // connecting is ignored. Any other value sends request 1055 with all four
                        // fields.
                        if (this.getSlot(0).asInt() == 0) {
                            if (LoginInfo.isConnecting()) {
                                return;
                            }
                            Utils.prepareLogin();
                            this.actionHandler.setLoginState(false, (String) null);
                            this.actionHandler.onLogin(this);
                            this.gameManager.loginThread.start();
                        } else {
                            Network2.begin();
                            Network2.send(1055, new ByteArg((byte) 3), new StringArg(this.actionHandler.account), new StringArg(this.actionHandler.password),
                                    new StringArg(((TextField) this.findWidget(114009)).getText().toString()),
                                    new StringArg(((TextField) this.findWidget(114006)).getText().toString()));
                        }
                        LoginInfo.credentials = new String[]{((TextField) this.findWidget(114007)).getText().toString(), ((TextField) this.findWidget(114008)).getText().toString()};
                        MainCanvas.setNetworkWait(true, false);
                        MainCanvas.clearPending();
                        return;
                    }
                    break;
                case 116:
                    if (keyCode != GameConstants.keyCodes[0] && keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyState == GameConstants.keyCodes[5]) {
                            ((IntArg) this.getSlot(2)).value -= 3;
                            return;
                        }
                        if (keyState == GameConstants.keyCodes[4]) {
                            ((IntArg) this.getSlot(2)).value += 6;
                            return;
                        }
                        break;
                    }
                    this.buttonManager.confirmDraw(this);
                    return;
                case 117:
                    if (keyCode == GameConstants.keyCodes[0]) {
                        ScreenManager.getInstance().finishScreen(117);
                        return;
                    }
                    break;
                case 119:
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyCode == GameConstants.keyCodes[0]) {
                            ScreenManager.getInstance().finishScreen(119);
                            return;
                        }
                        break;
                    }
                    if (this.current.id == 119002) {
                        Dialog.showInput(GameConstants.messages[375], 6, 0, ((TextField) this.findWidget(this.getCurrentId())).getText().toString(), this.inputListener);
                        return;
                    }
                    if (this.current.id == 119006) {
                        this.showGroup(119005, true);
                        this.findWidget(119005).setFlag(67108864, true);
                        return;
                    }
                    if (this.current.id == 119004) {
                        if (!((TextField) this.findWidget(119002)).getText().toString().equals("")) {
                            // The prefix must be non-empty and, once trimmed, wholly Chinese
                            // before request 1178 is sent.
                            if (Utils.isAllChinese(((TextField) this.findWidget(119002)).getText().toString().trim())) {
                                Network2.begin();
                                Network2.send(1178, new ByteArg((byte) 0), new StringArg(((TextField) this.findWidget(119002)).getText().toString()),
                                        new StringArg(((Label) this.findWidget(119003)).getText()), new StringArg(((Label) this.findWidget(119006)).getText()));
                                ScreenManager.getInstance().finishScreen(119);
                                return;
                            }
                            ScreenManager.getInstance().showNotice("\u524d\u7f00\u5fc5\u987b\u5168\u4e2d\u6587!", 2000L);
                            return;
                        }
                        ScreenManager.getInstance().showNotice("\u8bf7\u8f93\u5165\u79f0\u53f7\u524d\u7f00", 2000L);
                        return;
                    }
                    if (this.current.id == 119005) {
                        String[] counts = {"\u53cc", "\u4e09", "\u56db", "\u4e94"};
                        String[] items = ((ListWidget) this.findWidget(119005)).getItems();
                        ((Label) this.findWidget(119003)).setText(counts[GameState.teamMembers.size() - 2]);
                        ((Label) this.findWidget(119006)).setText(items[((ListWidget) this.findWidget(119005)).getSelected()]);
                        this.closeGroup(119005);
                        this.selectPanel(119004);
                        return;
                    }
                    break;
                case 120:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.dialogManager.confirmTeam(this);
                        return;
                    }
                    break;
                case 121:
                    if (keyCode != 0 || keyState != 0) {
                        this.actionHandler.tickHelp(this);
                    }
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onHelpConfirm(this);
                        return;
                    }
                    break;
                case 122:
                    {
                        if (this.getCurrentId() == 122010 && LoginInfo.isKeyPressed(keyState, keyCode)
                                && (keyState == GameConstants.keyCodes[6] || keyState == GameConstants.keyCodes[1])) {
                            if (((Option) this.getSlot(0)).value) {
                                this.actionHandler.toggleAuto(this, (byte) 0, 0);
                            } else {
                                this.actionHandler.toggleAuto(this, (byte) 1, 0);
                            }
                        }
                        ListWidget pointList = (ListWidget) this.findWidget(122010);
                        if (keyCode != GameConstants.keyCodes[1] && keyCode != GameConstants.keyCodes[6]) {
                            if (keyCode != GameConstants.keyCodes[4] && keyCode != GameConstants.keyCodes[5]) {
                                if (keyCode == GameConstants.keyCodes[3] && this.getCurrentId() == 122020) {
                                    ((ContainerWidget) this.findWidget(122020)).setValue(pointList.getSelected() / 2);
                                    return;
                                }
                                break;
                            }
                            if (this.getCurrentId() == 122010) {
                                ((ContainerWidget) this.findWidget(122020)).setValue(pointList.getSelected() / 2);
                                return;
                            }
                            if (this.getCurrentId() == 122020) {
                                pointList.setSelected(2 * ((ContainerWidget) this.findWidget(122020)).getValue() + 1);
                                return;
                            }
                            break;
                        }
                        if (this.getCurrentId() == 122009) {
                            this.actionHandler.onPointsConfirm(this);
                            return;
                        }
                        if (this.getCurrentId() == 122020) {
                            Dialog.showInput("\u8bf7\u8f93\u5165\u6279\u91cf\u70b9\u6570", 6, 2, "", this.inputListener);
                            return;
                        }
                        break;
                    }
                case 125:
                    {
                        if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                            break;
                        }
                        Animation[] records;
                        // Queue entry 0 must be an Option array. The selected row is value / step
                        // and indexes into it.
                        if ((records = (Animation[]) this.getQueueEntry(0)).length > 0 && this.getCurrentId() == 125006) {
                            ContainerWidget list;
                            int index = (list = (ContainerWidget) this.findWidget(125006)).getValue() / list.step();
                            Network2.begin();
                            Network2.send(1526, new ByteArg((byte) 12), new IntArg(records[index].asInt()));
                            GameScreen detailScreen;
                            (detailScreen = ScreenManager.getInstance().showScreen(102)).setLabels("\u5b66\u5386\u4fe1\u606f", "", GameConstants.softKeyLabels[1]);
                            return;
                        }
                        if (this.getCurrentId() == 125004) {
                            ContainerWidget list;
                            int step;
                            // A step of zero is treated as 1 to avoid dividing by zero.
                            if ((step = (list = (ContainerWidget) this.findWidget(125004)).step()) == 0) {
                                step = 1;
                            }
                            int index = list.getValue() / step;
                            int roleId = LoginInfo.getInstance().roleId;
                            Network2.begin();
                            Network2.send(1608, new Header((short) 2), new IntArg(223099), new IntArg(index), new IntArg(roleId));
                        }
                        break;
                    }
                case 134:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        if (this.getSlot(0).asInt() == 0) {
                            if (this.findWidget(this.getCurrentId()).kind == 7) {
                                TextField textField = (TextField) this.findWidget(this.getCurrentId());
                                Dialog.showInput(GameConstants.messages[375], textField.getMaxLength(), 2, textField.getText().toString(), this);
                                return;
                            }
                            break;
                        }
                        HudPanel.confirmPassword(this);
                        return;
                    }
                    break;
                case 138:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        HudPanel.confirmExchange(this);
                        return;
                    }
                    break;
                case 139:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        ChatPanel.confirmRecord(this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[0]) {
                        ScreenManager.getInstance().finishScreen(139);
                        return;
                    }
                    break;
                case 141:
                    if (this.getSlot(0) != null) {
                        Animation total;
                        long now;
                        if ((total = this.getSlot(0)).asInt() > 0
                                && (now = System.currentTimeMillis()) - ((LongValue) this.getSlot(1)).value >= 1000L) {
                            this.setEntry(1, new LongValue(now));
                            long remaining;
                            // Seconds left are the total from slot 0 minus the whole seconds since
                            // slot 2. The label is redrawn at most once per 1000 ms (slot 1), and
                            // not once the result is negative.
                            if ((remaining = total.asInt() - (now - ((LongValue) this.getSlot(2)).value) / 1000L) >= 0L) {
                                // Format the remaining seconds as hh:mm:ss.
                                StringBuffer buffer = Utils.appendString((StringBuffer) null, "\u6218\u573a\u8ba1\u65f6\uff1a");
                                // For example, 3725 s gives 01:02:05.
                                long hours = remaining / 3600L;
                                long rest = remaining % 3600L;
                                if (hours < 10L) {
                                    Utils.appendString(buffer, "0");
                                }
                                Utils.appendLong(buffer, hours);
                                Utils.appendString(buffer, ":");
                                long minutes = rest / 60L;
                                long seconds = rest % 60L;
                                if (minutes < 10L) {
                                    Utils.appendString(buffer, "0");
                                }
                                Utils.appendLong(buffer, minutes);
                                Utils.appendString(buffer, ":");
                                if (seconds < 10L) {
                                    Utils.appendString(buffer, "0");
                                }
                                Utils.appendLong(buffer, seconds);
                                ((Label) this.findWidget(141006)).setText(buffer.toString());
                            }
                        }
                        if (keyCode == GameConstants.keyCodes[2]) {
                            this.buttonManager.shiftPage(this, -1);
                            break;
                        }
                        if (keyCode == GameConstants.keyCodes[3]) {
                            this.buttonManager.shiftPage(this, 1);
                            break;
                        }
                        if (keyCode == GameConstants.keyCodes[1] || keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[0]) {
                            Animation battleId;
                            // A battle id of -1 means none; the request is skipped but the screen
                            // still closes.
                            if ((battleId = this.getSlot(6)).asInt() != -1) {
                                Network2.begin();
                                Network2.send(1607, battleId);
                            }
                            ScreenManager.getInstance().finishScreen(141);
                        }
                        return;
                    }
                    break;
                case 145:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        ChatPanel.confirmRanking(this);
                        return;
                    }
                    break;
                case 151:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.buttonManager.confirmBoard(this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[8]) {
                        this.buttonManager.sendMessage(7);
                        return;
                    }
                    if (keyState != GameConstants.keyCodes[4] && keyState != GameConstants.keyCodes[5] || this.getCurrentId() != 151009) {
                        break;
                    }
                    ChatPanel.focusList(-1, this);
                    return;
                case 157:
                    // Until updateWait reports done, the screen asks for a redraw and ignores
                    // input.
                    if (!this.buttonManager.updateWait(this)) {
                        ScreenManager.refreshPending = true;
                        return;
                    }
                    break;
                case 158:
                    if (keyCode == GameConstants.keyCodes[0]) {
                        ScreenManager.getInstance().finishScreen(158);
                        return;
                    }
                    break;
                case 159:
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyCode == GameConstants.keyCodes[0]) {
                            ScreenManager.getInstance().finishScreen(159);
                            return;
                        }
                        this.actionHandler.tickRegister(this);
                        return;
                    }
                    this.actionHandler.tickRegister(this);
                    this.actionHandler.submitRegister(this, 0);
                    return;
                case 187:
                    {
                        if (keyCode != GameConstants.keyCodes[7] && keyCode != GameConstants.keyCodes[8]) {
                            break;
                        }
                        int offset = 3;
                        if (keyCode == GameConstants.keyCodes[8]) {
                            offset = 4;
                        }
                        Network2.begin();
                        // Key 7 sends 187003 and key 8 sends 187004, along with the label's data
                        // value.
                        Network2.send(1608, new Header((short) 2), new IntArg(offset + 187000), new IntArg(((Label) this.findWidget(187003)).dataValue));
                        return;
                    }
                case 210:
                    // Screen 210 checks keyState, not keyCode. Directions go to the map and
                    // touches to its touch handler, where any exception is dropped.
                    if (keyState != GameConstants.keyCodes[2] && keyState != GameConstants.keyCodes[3]
                            && keyState != GameConstants.keyCodes[4] && keyState != GameConstants.keyCodes[5]) {
                        if (keyState == GameConstants.keyCodes[0]) {
                            ScreenManager.getInstance().finishScreen(210);
                            return;
                        }
                        if (keyState != GameConstants.keyCodes[6] && keyState != GameConstants.keyCodes[1]) {
                            if (param0 == -1 && param1 == -1) {
                                break;
                            }
                            try {
                                WorldMap.getInstance().onTouch(this, param0, param1);
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }
                        WorldMap.getInstance().onConfirm(this);
                        return;
                    }
                    WorldMap.getInstance().onKey(this, keyState, -1, -1);
                    return;
                case 248:
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyCode == GameConstants.keyCodes[0]) {
                            ScreenManager.getInstance().finishScreen(248);
                            return;
                        }
                        break;
                    }
                    if (this.getCurrentId() == 248003) {
                        MyMidlet.m_Midlet.exit(true);
                        return;
                    }
                    if (this.getCurrentId() == 248004) {
                        WorldCanvas.openLink(GameState.updateLink);
                        return;
                    }
                    break;
                case 332:
                    {
                        int widgetIdA;
                        if (((widgetIdA = this.getCurrentId()) == 332005 || widgetIdA == 332006) && LoginInfo.isKeyPressed(keyState, keyCode)) {
                            this.actionHandler.onPageBack(this);
                        }
                        if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                            if (keyCode == GameConstants.keyCodes[0]) {
                                ScreenManager.getInstance().finishScreen(332);
                                return;
                            }
                            break;
                        }
                        this.actionHandler.onSwitchConfirm(this);
                        return;
                    }
                default:
                    break;
            }
        }
    }
}
