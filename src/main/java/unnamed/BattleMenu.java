/*
 * Drives the pet list screen (screen 47) and the pet status screen (screen 8) through one shared
 * instance. openCommandMenu stores the list type in slot 1 and the subtype in slot 2, then builds
 * the option menu. fillPageEntries, fillSkillEntries and layoutAttributeList draw the current page
 * of rows, and paginate supplies the page window to each of them. handleButtonClick matches the
 * chosen menu text and either sends a Messenger request or opens a dialog. showPetStatus opens
 * screen 8 through setupBattleStatus, and onCommand later fills it from petData. The static mode
 * is written by handleButtonClick and showPetStatus and read by setupBattleStatus and onCommand.
 */
package unnamed;

import java.util.Vector;

public class BattleMenu {
        /**
         * Created on the first getInstance call and returned by every later call.
         */
        private static BattleMenu instance;
        Dispatcher dispatcher = Dispatcher.getInstance();
        public Vector skillList = null;
        private ChatPanel chatPanel = ChatPanel.getInstance();
        private HudPanel hudPanel = HudPanel.getInstance();
        /**
         * Read as 0 or 1 by setupBattleStatus and onCommand. Inside onCommand's tab switch, any
         * other value hides widget 8028.
         */
        public static byte mode;
        /**
         * Read only by onCommand. Element 1 is the portrait code, element 10 is the overlay count,
         * and the overlay pairs follow from element 11.
         */
        public Vector petData;
        /**
         * Element 0 is a ByteArg row count and each later element is a per-row Vector.
         * layoutAttributeList reads it.
         */
        public Vector pendingList = null;

        public static BattleMenu getInstance() {
                if (instance == null) {
                        instance = new BattleMenu();
                }
                return instance;
        }

        /**
         * Puts one pet into one of two paired fusion slots on screen. It then copies the other
         * slot's portrait into widget 105007 and closes screen 47. option selects which slot is
         * written.
         */
        public final void fillFusionSlot(GameScreen screen, Pet unit, byte option) {
                int portraitIndex = 105003;
                int nameIndex = 105006;
                int hpIndex = 105010;
                int mpIndex = 105014;
                int otherPortraitIndex = 105004;
                // option 1 swaps the widget set. For example, option 0 writes its portrait to
                // 105003 and copies from 105004, and option 1 writes to 105004 and copies from
                // 105003.
                if (option == 1) {
                        portraitIndex = 105004;
                        nameIndex = 105005;
                        hpIndex = 105011;
                        mpIndex = 105015;
                        otherPortraitIndex = 105003;
                }
                Label portrait = new Label("", 45, 45, 0, 0);
                // The image code is read before loadSprite runs, and setCode then draws with it.
                int imageId = unit.getItemValue(1);
                unit.loadSprite(0, 0);
                portrait.setCode(imageId, 0, 0);
                // The cell keeps the pet's type id, so code that reads the portrait later can tell
                // which pet it shows.
                portrait.id = unit.getTypeId();
                ((ContainerWidget) screen.getWidget(portraitIndex)).setCell(portrait, 0); // 添加头像
                ((Label) screen.getWidget(nameIndex)).setText(unit.getName()); // 名字
                // HP and MP texts are looked up by type id with attribute selectors 1 and 2. They
                // are skipped entirely when slot 0 of the screen holds 1, which leaves the old
                // text in place.
                if (screen.getSlot(0).getInt() != 1) {
                        ((Label) screen.getWidget(hpIndex)).setText(hudPanel.lookupAttrText(unit.getTypeId(), (byte) 1));
                        ((Label) screen.getWidget(mpIndex)).setText(hudPanel.lookupAttrText(unit.getTypeId(), (byte) 2));
                }
                // The copy happens only when the other slot already holds a portrait. When it is
                // empty, 105007 keeps whatever it had.
                if (((ContainerWidget) screen.getWidget(otherPortraitIndex)).cells[0] != null) {
                        ((ContainerWidget) screen.getWidget(105007)).setCell(((ContainerWidget) screen.getWidget(otherPortraitIndex)).cells[0], 0);
                }
                ScreenManager.getInstance().closeScreen(47);
        }

        /**
         * Finds the selected pet, reads menu text 10, and runs only the first branch whose
         * constant equals that text. If two constants held the same text, the earlier branch would
         * win. Each comparison calls equals on the constant, so a null text matches no branch and
         * the click does nothing.
         */
        public final void handleButtonClick(GameScreen screen) { // 处理按钮点击
                int listType = screen.getSlot(1).getInt();
                screen.getSlot(2);
                int petId;
                // petId is the id of the selected row. Every branch below uses it as the target pet.
                // unit is only dereferenced in the branches that show its name or image.
                Pet unit = GameState.findActivePet(petId = Dispatcher.getSelectedId(screen));
                String buttonText = GameManager.getInstance().takeMenuText(10);
                if (GameConstants.menuLabels[107].equals(buttonText)) {
                        mode = 0;
                        showPetStatus(petId);
                } else if ("骑乘".equals(buttonText)) { // 骑乘
                        Messenger.getInstance();
                        // The final byte of the 1130/10 request sets the action. It is 1 here for
                        // "骑乘", 0 for messageTexts[140] and 4 for "掠阵".
                        Messenger.send(1130, new ShortValue((short) 10), new IntArg(petId), new ByteArg((byte) 1));
                } else if (GameConstants.messageTexts[141].equals(buttonText)) {
                        String[] rowText = new String[]{"前方", "后方"};
                        // Opens a two-row choice with the dialog key toScreenKey(47) + 10. The
                        // other dialogs below use + 1 and + 4, so these offsets keep the dialogs
                        // apart.
                        ScreenManager.getInstance().showMenu("请选择出战宠在战斗中的位置", "", ScreenManager.getInstance().toScreenKey(47) + 10, -1, false, screen, rowText);
                } else if (GameConstants.messageTexts[140].equals(buttonText)) {
                        Messenger.getInstance();
                        Messenger.send(1130, new ShortValue((short) 10), new IntArg(petId), new ByteArg((byte) 0));
                        // After the request goes out, HudPanel remembers this pet as the selected
                        // member.
                        HudPanel.getInstance().selectedMemberId = petId;
                } else if (GameConstants.messageTexts[142].equals(buttonText)) {
                        ScreenManager.getInstance().showNotice(GameConstants.messageTexts[147], 1000L);
                } else if ("掠阵".equals(buttonText)) {
                        Messenger.getInstance();
                        Messenger.send(1130, new ShortValue((short) 10), new IntArg(petId), new ByteArg((byte) 4));
                } else if (GameConstants.menuLabels[149].equals(buttonText)) {
                        Messenger.getInstance();
                        Messenger.send(1608, new ShortValue((short) 2), new IntArg(352000), new IntArg(petId));
                        // Only this branch turns on the network wait after sending.
                        MainCanvas.setNetworkWait(true, false);
                } else if (GameConstants.menuLabels[3].equals(buttonText)) {
                        // unit must be non-null here because its name is read. Slot 4 is joined
                        // into the prompt by string concatenation, so its string form appears in
                        // the question.
                        ScreenManager.getInstance().showMenu("确认对" + unit.getName() + "使用" + screen.getSlot(4) + "吗？", "", ScreenManager.getInstance().toScreenKey(47) + 4, ScreenManager.getInstance().toScreenKey(47) + 102, false, screen, null);
                } else if (GameConstants.menuLabels[2].equals(buttonText)) {
                        // List type 13 ignores this option, so it never opens the status screen.
                        if (listType != 13)
                                showPetStatus(petId);
                } else if (GameConstants.mainMenuLabels[105].equals(buttonText)) {
                        GameScreen skillCmdScreen;
                        // If screen 112 is not open the method returns early, and screen 47 stays
                        // open.
                        if ((skillCmdScreen = ScreenManager.getInstance().findScreen(112)) == null)
                                return;
                        String[] targets = new String[]{GameConstants.messageTexts[544], GameConstants.messageTexts[545], GameConstants.messageTexts[546]};
                        skillCmdScreen.setSlot(0, new IntArg(petId));
                        // records is scanned as a flat list where an id is followed by three text
                        // entries. For records [7, a, b, c] and petId 7, widget 112002 gets
                        // targets[0]+a, 112003 gets targets[1]+b and 112004 gets targets[2]+c. The
                        // scan does not stop at a match, so a later matching id overwrites these
                        // labels. Three elements must follow each matching id.
                        for (int i = 0; i < ChatPanel.getInstance().records.size(); i++) {
                                if (petId == ((DataValue) ChatPanel.getInstance().records.elementAt(i)).getInt()) {
                                        for (int j = 0; j < 3; j++) {
                                                ((Label) skillCmdScreen.getWidget(j + 112002)).setText(targets[j] + ChatPanel.getInstance().records.elementAt(i + j + 1));
                                                ((Label) skillCmdScreen.getWidget(j + 112002)).setFlag(67108864, false);
                                        }
                                }
                        }

                        // This portrait is built like the one in fillFusionSlot, but with 4 as the
                        // fourth constructor argument, and it goes into cell 0 of widget 112010.
                        Label portrait = new Label("", 45, 45, 4, 0);
                        int imageId = unit.getItemValue(1);
                        unit.loadSprite(0, 0);
                        portrait.setCode(imageId, 0, 0);
                        ((ContainerWidget) skillCmdScreen.getWidget(112010)).setCell(portrait, 0);
                        ScreenManager.getInstance().closeScreen(47);
                } else if ("统御".equals(buttonText)) { // 统御
                        Messenger.getInstance();
                        Messenger.send(1608, new ShortValue((short) 2), new IntArg(100099), new IntArg(petId));
                } else if ("评分".equals(buttonText)) { // 评分
                        Messenger.getInstance();
                        Messenger.send(1608, new ShortValue((short) 2), new IntArg(123099), new IntArg(petId));
                } else if ("交还".equals(buttonText)) { // 交还
                        // The nine arguments are byte 0, then chatPanel.params[2] to params[7],
                        // then int 1 and the pet id. params must hold at least eight entries.
                        DataValue[] releaseCmdArgs;
                        (releaseCmdArgs = new DataValue[9])[0] = new ByteArg((byte) 0);
                        for (int i = 1; i < 7; i++) {
                                releaseCmdArgs[i] = chatPanel.params[i + 1];
                        }
                        releaseCmdArgs[7] = new IntArg(1);
                        releaseCmdArgs[8] = new IntArg(petId);
                        Messenger.getInstance();
                        Messenger.send(1403, new ShortValue((short) 18), releaseCmdArgs);
                        // The flag is raised only after the request has been sent.
                        Dispatcher.waitingReturn = true;
                } else if (GameConstants.menuLabels[109].equals(buttonText)) {
                        // While Dispatcher.status is 1 a message is shown instead of the dialog.
                        if (Dispatcher.status == 1) {
                                // The y position is two thirds of the screen height, so a height
                                // of 900 gives 600. The message shows for 3000 ms and the hide
                                // dialog is not opened.
                                ScreenManager.getInstance().showMessage("", GameConstants.messageTexts[654], 1, MainCanvas.screenHeight / 3 << 1, 3000L);
                                return;
                        }
                        // Passing null yields the buffer that the next appends extend. The prompt
                        // becomes messageTexts[148], then the pet name, then "？".
                        StringBuffer hideText = Utils.appendString((StringBuffer) null, GameConstants.messageTexts[148]);
                        Utils.appendString(hideText, unit.getName());
                        Utils.appendString(hideText, "？");
                        ScreenManager.getInstance().showMenu(hideText.toString(), "", ScreenManager.getInstance().toScreenKey(47) + 1, -1, false, screen, null);
                } else if ("复制".equals(buttonText)) { // 复制
                        Messenger.getInstance();
                        // This is the only 1130 request with short 64, and it carries just the pet
                        // id.
                        Messenger.send(1130, new ShortValue((short) 64), new IntArg(petId));
                } else if ("魔魂".equals(buttonText)) { // 魔魂
                        Messenger.getInstance();
                        // This 1608 request carries an extra int 1 before the pet id, which the
                        // other 1608 sends do not.
                        Messenger.send(1608, new ShortValue((short) 2), new IntArg(360000), new IntArg(1), new IntArg(petId));
                }
        }

        /**
         * Sends the 1127/9 request for the pet, then opens the status screen. When screen 47 shows
         * the mount list, mode is reset to 0 and the mount labels (op 2) are used. Otherwise op is
         * 0.
         */
        public final void showPetStatus(int petId) {
                Messenger.getInstance();
                Messenger.send(1127, new ShortValue((short) 9), new IntArg(petId));
                if (getInstance().isMountList()) {
                        mode = 0;
                        setupBattleStatus(2);
                } else {
                        setupBattleStatus(0);
                }
        }

        /**
         * op 1 and op 2 get their own tab titles and, for op 2, their own labels. Any other value
         * uses the default labels. op is stored in param 1 and read later by onCommand.
         */
        public static void setupBattleStatus(int op) {
                // Widgets 8002 and 8024 are set to their default texts on every call, so labels
                // that op 2 changes do not carry over to a later op 0 or op 1.
                GameScreen targetScreen = ScreenManager.getInstance().showScreen(8);
                ((Label) targetScreen.getWidget(8002)).setText("战斗");
                ((Label) targetScreen.getWidget(8024)).setText("天/技");
                if (op == 1) {
                        targetScreen.labels[2] = "守护兽属性";
                } else if (op == 2) {
                        targetScreen.labels[2] = "坐骑属性";
                        ((Label) targetScreen.getWidget(8002)).setText("辅主");
                        ((Label) targetScreen.getWidget(8003)).setText("统驭");
                        ((Label) targetScreen.getWidget(8024)).setText("技能");
                } else {
                        targetScreen.labels[2] = GameConstants.mainMenuLabels[53];
                }
                ((Label) targetScreen.getWidget(8004)).setText(GameConstants.messageTexts[143]);
                // Slot 0 set to 1 is the flag onCommand checks before it fills anything.
                targetScreen.getSlot(0).setInt(1);
                // op is narrowed to a byte before it is stored, so only values from -128 to 127
                // keep their value.
                targetScreen.getSlot(1).setInt((byte) op);
                // mode 0 gives widget 8008 state 1, and mode 1 gives state 0.
                targetScreen.setWidgetState(8008, 1 - mode);
        }

        /**
         * When screen is null, screen 47 is opened and used. The method writes the type and
         * subtype, then resets the list panel and its first position. Type 11 lists every pet, and
         * every other type lists unitList and builds an option menu. It returns the screen it
         * filled.
         */
        public final GameScreen openCommandMenu(GameScreen screen, byte commandType, int subtype, Vector unitList) {
                if (screen == null)
                        screen = ScreenManager.getInstance().showScreen(47);
                screen.getSlot(1).setInt(commandType);
                // For type 11, subtype is kept in param 3 instead of param 2, and the list shows all
                // pets, including GameState.storedPets.
                if (commandType != 11)
                        screen.getSlot(2).setInt(subtype);
                ChatPanel.resetPanel(screen, true);
                ((ContainerWidget) screen.getWidget(47003)).position[0] = 0;
                switch (commandType) {
                        case 11:
                                screen.getSlot(3).setInt(subtype);
                                fillUnitList(screen, true, true);
                                break;
                        default:
                                String commandName = GameConstants.mainMenuLabels[52];
                                // Subtypes 8 and 12 of type 1 both get the "坐骑列表" title. Only
                                // subtype 8 gets mount options here and counts as a mount list in
                                // isMountList.
                                if (commandType == 1 && (subtype == 8 || subtype == 12))
                                        commandName = "坐骑列表";
                                screen.setLabels(commandName, GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                                // For list types 2 and 9, fillPageEntries returns at once, so no
                                // rows are drawn, although the option menu below is still set.
                                fillPageEntries(screen, unitList);
                                // menu options depend on the list type and its sub type
                                if (screen != null) {
                                        ListWidget optionMenu = (ListWidget) screen.getWidget(47006);
                                        String[] options = new String[0];
                                        // The menu depends on the type and subtype. Type 1 gives
                                        // seven options for subtype 0, two for subtypes 4 and 5,
                                        // and six for subtype 8. Type 7 gives two options, and
                                        // type 13 with subtype 6 gives two. Every other
                                        // combination gets an empty menu.
                                        switch (screen.getSlot(1).getInt()) {
                                                case 1:
                                                        switch (screen.getSlot(2).getInt()) {
                                                                case 0:
                                                                        options = new String[]{GameConstants.menuLabels[107], GameConstants.messageTexts[140], GameConstants.menuLabels[147],
                                                                                GameConstants.menuLabels[148], GameConstants.menuLabels[109], GameConstants.menuLabels[149], "魔魂"};
                                                                        break;
                                                                case 4:
                                                                        options = new String[]{GameConstants.menuLabels[18], GameConstants.menuLabels[2]};
                                                                        break;
                                                                case 5:
                                                                        options = new String[]{GameConstants.mainMenuLabels[105], GameConstants.menuLabels[2]};
                                                                        break;
                                                                case 8:
                                                                        options = new String[]{GameConstants.menuLabels[107], GameConstants.messageTexts[140], GameConstants.menuLabels[147],
                                                                                "统御", GameConstants.menuLabels[109], GameConstants.menuLabels[149]};
                                                                        break;
                                                                default:
                                                                        break;
                                                        }
                                                        break;
                                                case 7:
                                                        options = new String[]{GameConstants.menuLabels[107], GameConstants.menuLabels[26]};
                                                        break;
                                                case 13:
                                                        switch (screen.getSlot(2).getInt()) {
                                                                case 6:
                                                                        options = new String[]{GameConstants.menuLabels[3], GameConstants.menuLabels[2]};
                                                                        break;
                                                                default:
                                                                        break;
                                                        }
                                                        break;
                                                default:
                                                        break;
                                        }
                                        // The range always spans the whole new item list, which is
                                        // 0 to 0 when the menu is empty.
                                        optionMenu.setItems(options);
                                        optionMenu.setRange(0, optionMenu.getItemCount());
                                }
                                break;
                }
                return screen;
        }

        /**
         * Builds the pet list and passes it to fillPageEntries.
         */
        public final void fillUnitList(GameScreen screen, boolean option, boolean fillAll) {
                Vector units = new Vector();
                // Without fillAll the shared GameState.activePets vector is used directly. With fillAll a
                // new vector gets activePets followed by GameState.storedPets.
                if (!fillAll) {
                        // No copy is made here, so GameState.shownList ends up referring to
                        // GameState.activePets itself.
                        units = GameState.activePets;
                } else if (fillAll) {
                        for (int i = 0; i < GameState.activePets.size(); i++)
                                units.addElement(GameState.activePets.elementAt(i));
                        for (int j = 0; j < GameState.storedPets.size(); j++)
                                units.addElement(GameState.storedPets.elementAt(j));
                }
                fillPageEntries(screen, units);
        }

        /**
         * Shows four rows per page, with a 1-based page number in slot 5. pageCount rounds up,
         * startIndex is (page-1)*4 and itemCount is at most 4. For 10 items on page 3 there are 3
         * pages, startIndex is 8 and itemCount is 2. The method returns {startIndex, itemCount}.
         */
        public final int[] paginate(GameScreen screen, int totalSize) {
                while (true) {
                        int currentPage = screen.getSlot(5).getInt();
                        int pageCount = totalSize / 4 + (totalSize % 4 == 0 ? 0 : 1);
                        int startIndex;
                        int itemCount;
                        if ((itemCount = totalSize - (startIndex = (currentPage - 1) << 2)) >= 4)
                                itemCount = 4;
                        screen.setSlot(6, new ByteArg((byte) pageCount));
                        // A page past the end (no rows and page above 1) is not accepted. The loop
                        // only leaves once slot 5 names page 1 or a page with rows, so checkRange
                        // must change slot 5. With zero items, page 1 is accepted and pageInfo
                        // reads "1/0".
                        if (itemCount > 0 || currentPage <= 1) {
                                screen.pageInfo = new StringBuffer().append(currentPage).append("/").append(pageCount).toString();
                                ContainerWidget panel = (ContainerWidget) screen.getWidget(47003);
                                // Each row uses two cells, the portrait and its caption, so the
                                // panel gets itemCount*2 of them.
                                panel.resizeColumns(itemCount << 1);
                                panel.position[0] = 0;
                                ChatPanel.resetPanel(screen, true);
                                return new int[]{startIndex, itemCount};
                        }
                        HudPanel.checkRange(screen, -1, 5, 6, 0, 0, 1);
                }
        }

        /**
         * Draws one page of Pet rows into widget 47003. List types 2 and 9 are not drawn here.
         */
        public final void fillPageEntries(GameScreen targetScreen, Vector entries) {
                if (targetScreen == null || targetScreen.getWidget(47003) == null)
                        return;
                int listType;
                if ((listType = targetScreen.getSlot(1).getInt()) == 2 || listType == 9)
                        return;
                // prepareList is told whether entries has anything. When it returns false, only
                // contentHeight is set and shownList keeps its old value.
                if (!ChatPanel.prepareList(targetScreen, 47003, entries != null && entries.size() > 0)) {
                        targetScreen.contentHeight = 100;
                        return;
                }
                GameState.shownList = entries;
                int itemCount = entries.size();

                ContainerWidget panel = (ContainerWidget) targetScreen.getWidget(47003);
                int[] pageParams = paginate(targetScreen, itemCount);
                for (int i = 0; i < pageParams[1]; i++) {
                        // Entries must be Pet objects. The index is absolute, so for page 2 the
                        // first row reads element 4.
                        Pet entry = (Pet) entries.elementAt(i + pageParams[0]);

                        Label portrait;
                        (portrait = new Label("", 45, 45, 4, 0)).id = entry.getTypeId();
                        int imageId = entry.getItemValue(1);
                        entry.loadSprite(0, 0);
                        portrait.setCode(imageId, 0, 0);
                        // The portrait goes in cell 2i and the caption in cell 2i+1, which matches
                        // the column count paginate set.
                        panel.setCell(portrait, i << 1);
                        String[] fields;
                        // A non-empty padded code adds a name-plate pair, so fields has 6 or 8
                        // elements. It is always even, as the pairing loop below needs.
                        if (!entry.getPaddedCode().equals("")) {
                                fields = new String[]{GameConstants.messageTexts[6], entry.getName(), GameConstants.messageTexts[28], Integer.toString(entry.getLevel()),
                                        GameConstants.messageTexts[139], "", "*9铭牌：", entry.getPaddedCode()};
                        } else {
                                fields = new String[]{GameConstants.messageTexts[6], entry.getName(), GameConstants.messageTexts[28], Integer.toString(entry.getLevel()),
                                        GameConstants.messageTexts[139], ""};
                        }
                        // For list type 13, HudPanel.skillSlots must line up with entries at the
                        // same absolute index. If the type ids differ, fields[5] stays empty.
                        if (listType == 13) {
                                fields[4] = "*9可用技能栏：";
                                DataValue[] skillsArr = (DataValue[]) HudPanel.getInstance().skillSlots.elementAt(i + pageParams[0]);
                                if (entry.getTypeId() == skillsArr[0].getInt())
                                        fields[5] = skillsArr[1].toString();
                        } else if (listType == 19) {
                                // List type 19 replaces the whole array, which drops any
                                // name-plate pair and leaves the value after "*9统御:" empty.
                                fields = new String[]{GameConstants.messageTexts[6], entry.getName(), GameConstants.messageTexts[28], Integer.toString(entry.getLevel()),
                                        "*9统御:", ""};
                        } else if (entry.getState() == 1 && GameState.findPet(entry.linkedId) != null) {
                                fields[5] = "骑乘";
                        } else {
                                byte state;
                                // State 3 shows the same text as state 1. State 4 has its own
                                // literal. Any other state indexes GameConstants.messageTexts from 140, so
                                // states must stay in the range those texts cover.
                                if ((state = entry.getState()) == 3)
                                        state = 1;
                                if (state == 4) {
                                        fields[5] = "掠阵";
                                } else {
                                        // State 0 gives messageTexts[140], state 2 gives
                                        // messageTexts[142], and states 1 and 3 give
                                        // messageTexts[141].
                                        fields[5] = GameConstants.messageTexts[state + 140];
                                }
                        }
                        StringBuffer displayText = Utils.appendString((StringBuffer) null, "");
                        int fieldCount = fields.length;
                        // Pairs are joined as label "*0" value, with "_" between pairs only. For
                        // example {A, x, B, y} gives "A*0x_B*0y".
                        for (int k = 0; k < fieldCount; k += 2) {
                                Utils.appendString(displayText, fields[k]);
                                Utils.appendString(displayText, "*0");
                                Utils.appendString(displayText, fields[k + 1]);
                                if (k < fieldCount - 2)
                                        Utils.appendString(displayText, "_");
                        }
                        // The caption is the column-1 width minus 16. The portrait height follows
                        // the caption height plus 8, and lineHeight keeps the value from the last
                        // row drawn.
                        ItemList container = ContainerWidget.createCaption(panel, i, (i << 1) + 1, displayText.toString(), panel.getColWidth(1) - 16, 10);
                        portrait.setSize(45, container.height + 8);
                        targetScreen.lineHeight = container.height + 10;
                }
                targetScreen.contentHeight = panel.y + panel.height - 20;
        }

        /**
         * Works like fillPageEntries, but each entry is a DataValue array rather than a Pet. There
         * is no list-type check, and the scroll offset is reset to 0 after drawing.
         */
        public final void fillSkillEntries(GameScreen targetScreen, Vector entries) {
                if (!ChatPanel.prepareList(targetScreen, 47003, entries != null && entries.size() > 0)) {
                        targetScreen.contentHeight = 100;
                        return;
                }
                GameState.shownList = entries;
                int itemCount = entries.size();

                int[] pageParams = paginate(targetScreen, itemCount);

                ContainerWidget panel = (ContainerWidget) targetScreen.getWidget(47003);
                for (int i = 0; i < pageParams[1]; i++) {
                        // The entry layout is 0 id, 1 name (a StringArg), 2 image, 3 level and 4
                        // linked pet id. The linked id is also kept in portrait.tag.
                        DataValue[] entry = (DataValue[]) entries.elementAt(i + pageParams[0]);

                        Label portrait;
                        (portrait = new Label("", 45, 45, 4, 0)).id = entry[0].getInt();
                        // The portrait's tag keeps the linked pet id, and its id keeps the entry
                        // id.
                        portrait.tag = entry[4].getInt();
                        portrait.setCode(entry[2].getInt(), 0, 0);
                        panel.setCell(portrait, i << 1);
                        String[] labels = new String[]{GameConstants.messageTexts[6], ((StringArg) entry[1]).getString(), GameConstants.messageTexts[28],
                                new StringBuffer().append("").append(entry[3].getInt()).toString(),
                                "*9统御：", "无"};
                        Pet unit;
                        // When no pet matches the linked id, the value stays "无".
                        if ((unit = GameState.findPet(entry[4].getInt())) != null)
                                labels[5] = unit.getName();
                        StringBuffer labelText = Utils.appendString((StringBuffer) null, "");
                        int labelCount = labels.length;
                        for (int j = 0; j < labelCount; j += 2) {
                                Utils.appendString(labelText, labels[j]);
                                Utils.appendString(labelText, "*0");
                                Utils.appendString(labelText, labels[j + 1]);
                                if (j < labelCount - 2)
                                        Utils.appendString(labelText, "_");
                        }
                        ItemList container = ContainerWidget.createCaption(panel, i, (i << 1) + 1, labelText.toString(), panel.getColWidth(1) - 16, 10);
                        portrait.setSize(45, container.height + 8);
                        targetScreen.lineHeight = container.height + 10;
                }
                GameScreen.setScrollOffset(targetScreen, 0);
                targetScreen.contentHeight = panel.y + panel.height - 20;

        }

        /**
         * Fills the status screen from petData and from the text rows in slot 2. Which row is
         * shown depends on the current tab id.
         */
        public final void onCommand(GameScreen screen) { // 更新主面板
                if (screen == null || petData == null)
                        return;
                // Only runs when param 0 of the screen is 1 and petData has data.
                if (petData.size() > 0 && ((ByteArg) screen.getSlot(0)).value == 1) {
                        petData.elementAt(9);
                        // petData element 10 is the number of overlay icons. Their pairs sit at
                        // 11+2i and 12+2i, so the list must hold at least 11 + 2n elements.
                        int overlayCount = ((DataValue) petData.elementAt(10)).getInt();

                        // The portrait comes from petData element 1. Each overlay i is loaded from
                        // element 11+2i together with element 12+2i.
                        Label portrait = (Label) screen.getWidget(8011);
                        portrait.setCode(((DataValue) petData.elementAt(1)).getInt(), 0, 0);
                        for (int i = 0; i < overlayCount; i++) {
                                if (((DataValue) petData.elementAt(12 + (i << 1))).getInt() == 13)
                                        petData.elementAt(11 + (i << 1));
                                portrait.picture.loadOverlay(((DataValue) petData.elementAt(11 + (i << 1))).getInt(), ((DataValue) petData.elementAt(12 + (i << 1))).getInt());
                        }

                        screen.showItem(8027);

                        // Widget 8022 is set to 1 first. It is set back to 0 when cell 0 of 8021
                        // has tag 3.
                        screen.setWidgetState(8022, 1);
                        int op = screen.getSlot(1).getInt();
                        // In mode 0, widget 8008 is enabled and 8025 is hidden unless op is 1.
                        if (mode == 0) {
                                screen.setWidgetState(8008, 1);
                                if (op != 1) {
                                        screen.hideWidget(8025);
                                }
                        }
                        if (((ContainerWidget) screen.getWidget(8021)).cells[0] != null && ((ContainerWidget) screen.getWidget(8021)).cells[0].tag == 3) {
                                screen.setWidgetState(8022, 0);
                        }
                        // rows needs four elements. rows[0] serves tabs 8001, 8010, 8009 and 8014,
                        // rows[1] serves 8002, rows[2] serves 8003 and rows[3] serves 8004.
                        DataValue[] rows = (DataValue[]) screen.getSlotData(2);
                        ItemList infoText = (ItemList) screen.getWidget(8005);
                        infoText.clear();

                        // The first tab group returns early, which skips the final reset of 8008
                        // to 0. Widget 8028 is shown when mode is 1, or when mode is 0 on the
                        // mount list, and hidden otherwise.
                        switch (screen.getCurrentId()) {
                                case 8001:
                                case 8010:
                                case 8009:
                                case 8014:
                                        if (mode != 1) {
                                                if (mode == 0) {
                                                        if (getInstance().isMountList()) {
                                                                screen.showItem(8028);
                                                        } else {
                                                                screen.hideWidget(8028);
                                                        }
                                                } else {
                                                        screen.hideWidget(8028);
                                                }
                                        } else {
                                                screen.showItem(8028);
                                        }
                                        infoText.addItemNoWrap(rows[0].toString());
                                        dispatcher.updateScreen(screen);
                                        return;
                                case 8002:
                                        infoText.addItemNoWrap(rows[1].toString());
                                        // The extra line appears only while label 8002 reads "辅主",
                                        // and setupBattleStatus sets that text only for op 2.
                                        if (((Label) screen.getWidget(8002)).text.equals("辅主"))
                                                infoText.addItemNoWrap("_括号内的数值将增加坐骑主人对应的属性值。");
                                        break;
                                case 8003:
                                        infoText.addItemNoWrap(rows[2].toString());
                                        // "统驭" is likewise set only by setupBattleStatus for op 2.
                                        if (((Label) screen.getWidget(8003)).text.equals("统驭"))
                                                infoText.addItemNoWrap("_坐骑装备与骑术驾驭度将增加坐骑统驭宠物对应的属性值。");
                                        break;
                                case 8004:
                                        infoText.addItemNoWrap(rows[3].toString());
                                        break;
                                default:
                                        break;
                        }
                        // Tabs other than the first group set 8008 to 0, refresh the screen, and
                        // then show 8028.
                        screen.setWidgetState(8008, 0);
                        dispatcher.updateScreen(screen);
                        screen.showItem(8028);
                }
        }

        /**
         * Returns true only while screen 47 is open with list type 1 and subtype 8.
         */
        public static boolean isMountList() {
                GameScreen commandMenu;
                if ((commandMenu = ScreenManager.getInstance().findScreen(47)) != null && commandMenu.getSlot(1).getInt() == 1 && commandMenu.getSlot(2).getInt() == 8)
                        return true;
                return false;
        }

        /**
         * Draws attribute rows from pendingList, and only for list types 2 and 18. Each row has a
         * portrait cell and a three-line text cell.
         */
        public final void layoutAttributeList(GameScreen screen) {
                ContainerWidget listPanel = (ContainerWidget) screen.getWidget(47003);
                byte listType;
                if (screen == null || listPanel == null || (listType = ((ByteArg) screen.getSlot(1)).value) != 2 && listType != 18)
                        return;
                listPanel.clearCells();
                // More than one element is needed because element 0 holds only the count, so a
                // list with just a count is treated as empty.
                if (!ChatPanel.prepareList(screen, 47003, pendingList != null && pendingList.size() > 1)) {
                        screen.contentHeight = 100;
                        return;
                }
                // The total is read as a byte, so at most 127 rows can be paged. pendingList must
                // hold at least total + 1 elements.
                byte totalCount = ((ByteArg) pendingList.elementAt(0)).value;
                int[] pageParams = getInstance().paginate(screen, totalCount);
                // Index 0 is the blank for an empty slot, and 1 and 2 are the minus and plus
                // signs. Indexes 3 to 5 are the markers for no change, decrease and increase,
                // chosen as colorIdx + 3.
                String[] rowLabels = new String[]{"     ", "  -  ", "  +  ", "*0", "*2", "*3"};
                for (int i = 0; i < pageParams[1]; i++) {
                        Vector entry = new Vector(5);
                        // Element 0 is the id and element 1 the image code of the row's portrait.
                        entry = (Vector) pendingList.elementAt(i + 1 + pageParams[0]);
                        ItemList row = new ItemList(listPanel.getColWidth(1) - 16, 45, 10, 0, 0);
                        Label valueLabel;
                        (valueLabel = new Label("", 0, 0)).setFlag(4, true);
                        valueLabel.setCode(((DataValue) entry.elementAt(1)).getInt(), 0, 0);
                        valueLabel.id = ((DataValue) entry.elementAt(0)).getInt();
                        listPanel.setCell(valueLabel, i << 1);
                        for (int j = 0; j < 3; j++) {
                                // Each entry holds three attribute codes at 2, 4 and 6, each
                                // followed by its change at 3, 5 and 7. In a code the last digit
                                // is a 1-based index into GameConstants.attributes and the rest is the
                                // value. 253 gives attributes[2] with value 25.
                                int rawValue = ((IntArg) entry.elementAt(2 + (j << 1))).value;
                                StringBuffer labelText = Utils.appendString((StringBuffer) null, "");
                                // A last digit of 0 means the slot is empty, and it shows the
                                // blank label instead.
                                if (rawValue % 10 > 0) {
                                        byte colorIdx = 0;
                                        int delta;
                                        // The sign of delta picks colorIdx: 2 when positive, 1
                                        // when negative, 0 when zero. Code 253 with delta -5 gives
                                        // attributes[2], then "*2", then 25, then "  -  ", then 5.
                                        if ((delta = ((IntArg) entry.elementAt(3 + (j << 1))).value) > 0)
                                                colorIdx = 2;
                                        else if (delta < 0)
                                                colorIdx = 1;
                                        Utils.appendString(labelText, GameConstants.attributes[rawValue % 10 - 1]);
                                        Utils.appendString(labelText, rowLabels[colorIdx + 3]);
                                        Utils.appendLong(labelText, rawValue / 10);
                                        if (colorIdx != 0) {
                                                Utils.appendString(labelText, rowLabels[colorIdx]);
                                                Utils.appendLong(labelText, Math.abs(delta));
                                        }
                                } else {
                                        Utils.appendString(labelText, rowLabels[0]);
                                }
                                row.addItemNoWrap(labelText.toString());
                        }
                        // The row takes the height of its three lines, and the panel row is 10
                        // taller.
                        row.setSize(0, row.totalHeight);
                        listPanel.setRowHeight(i, row.totalHeight + 10);
                        listPanel.setCell(row, (i << 1) + 1);
                        // The portrait is matched to the text height plus 8, and lineHeight keeps
                        // the last row's value.
                        valueLabel.setSize(45, row.totalHeight + 8);
                        screen.lineHeight = row.totalHeight + 10;
                }
                screen.contentHeight = listPanel.y + listPanel.height - 20;
        }

        /**
         * The first argument is iconCode / 100 * 10000 + 1616, and the second is the last two
         * digits. 1234 gives (121616, 34).
         */
        public static Sprite createIcon(int iconCode) {
                return new Sprite(iconCode / 100 * 10000 + 1616, iconCode % 100);
        }
}
