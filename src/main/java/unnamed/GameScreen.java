package unnamed;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameScreen extends Widget implements ActionListener{

    private Vector entries;
    private String[] currentParts;
    private int unitPrice;    public short labelOffset;    public int cachedLevel;
    public short rowSpacing = 0;
    public short columnSpacing = 0;
    public String[] labels = new String[3];
    public short barWidth;
    public int lineHeight = 18; // 行高
    public Widget current;
    private Dictionary menu;
    private Vector commandQueue;
    public String[] menuTexts;
    private static byte idleState = -1;
    private long lastClickTime;
    private GameManager inputManager = GameManager.getInstance();
    private static Image background;
    private ChatPanel buttonManager = ChatPanel.getInstance();
    public String pageInfo = null;
    private LoginInfo actionHandler = LoginInfo.getInstance();    private int pendingCount;
    public Sprite popup = null;
    private HudPanel petController = HudPanel.getInstance();


    public GameScreen(int index,int x,int y,int width){
        super(0, 0,0);
        this.menu = new Dictionary();
        this.commandQueue = new Vector();
        this.entries = new Vector();
    }
    /**
     * Replaces the entry at index when it exists, otherwise appends. An index past the end does
     * not pad: setItem(5, x) on an empty list stores x at position 0, so callers that write fixed
     * slots must fill them in ascending order.
     */
    public final void setItem(int index, Object obj){
        if (this.entries == null) {
            return;
        }
        if (index < this.entries.size()) {
            this.entries.setElementAt(obj, index);
        } else {
            this.entries.addElement(obj);
        }
    }
    /**
     * Returns null for an index past the end or a null list; a negative index is not checked and
     * throws. The cast throws ClassCastException if the stored entry is not an Animation.
     */
    public final Animation getItem(int index){
        if (this.entries == null || index >= this.entries.size()) {
            return null;
        }
        return (Animation) this.entries.elementAt(index);
    }
    /**
     * Same bounds rule as getItem but with no cast, for entries that are not Animation values.
     */
    public final Object getValueAt(int index){
        if (this.entries == null || index >= this.entries.size()) {
            return null;
        }
        return this.entries.elementAt(index);
    }

    /**
     * Argument order does not match slot order: the first argument goes to slot 2, the second to
     * slot 0 and the third to slot 1.
     */
    public final void setLabels(String str, String str2, String str3){
        this.labels[2] = str;
        this.labels[0] = str2;
        this.labels[1] = str3;
    }
    /**
     * 激活页面时执行的初始化操作
     * 根据页面代码类型进行不同的初始化
     * @return 始终返回true
     */
    public boolean activate(){
        int index;
        Label label;
        String[] texts;
        // Dropping the focused child and clearing the page first means every activation rebuilds
        // state from scratch, so a page reopened twice does not keep widgets or entries from its
        // previous showing.
        this.current = null;
        this.clearPage();
        // The page type is the thousands part of pageCode, and child ids inside each case share
        // that prefix; for example pageCode 2015 gives type 2, and that page's children run 2006,
        // 2011, 2015 and so on.
        int type = this.pageCode / 1000;
        // The header height is set to 18 before the switch; cases 21 and 47 override it
        // afterwards, so a per-page height must be set inside its case, not here.
        this.setHeaderHeight(18);
        ChatPanel.resetPanel(((Widget) this), true);
        this.actionHandler.initScreen(type, ((Widget) this));
        switch(type) {
            case 1: 
                this.actionHandler.pageFlags = ((byte) 0);
                this.showItem(1003);
                this.getChild(1006).setFlag(67108896, true);
                break;
            case 2: {
                this.setLabels(GameConstants.mainMenuLabels[3], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.showItem(2015);
                this.getChild(2022).setFlag(67108864, false);
                Label label0 = new Label("", 0, 0, 0, 0);
                label0.setFlag(67108864, false);
                ContainerWidget container = ((ContainerWidget) this.getChild(2025));
                container.addChild(label0, 0);
                Sprite icon = new Sprite(5710509, 0);
                label0.setAlign(6);
                label0.setIcon(icon);
                label0.offsetX = (container.height >> 1) - icon.getWidth();
                ((ContainerWidget) this.getChild(2025)).setFlag(16 | 4096, true);
                ((ContainerWidget) this.getChild(2026)).setFlag(65536 | 4096 | 256 | 8, true);
                int loaded = 0;
                // Newer stored login data is preferred; the older record is read only when the
                // newer one is absent.
                String[] login = Utils.getLoginField("PET_OL_Login_NEW", 1, 0);
                if(login == null) {
                    login = Utils.getLoginField("PET_OL_Login", 1, 0);
                }
                // Any failure while restoring the saved login, such as a non-numeric server field
                // or a server index outside 0..9 for lineNames, is swallowed, and loaded stays 0,
                // so the page then shows as if there were no saved login.
                try {
                    if (login != null) {
                        String[] lineNames = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "\u4e5d", "\u5341"};
                        ((TextField) this.getChild(2015)).setText(login[1]);
                        ((TextField) this.getChild(2016)).setText(login[2]);
                        // Field 5 holds the selected server as a small number; -1 means none, and
                        // other values index lineNames directly, so only 0 to 9 are displayable.
                        LoginInfo.selectedServer = ((byte) Integer.parseInt(login[5]));
                        // Records of nine or more fields keep the server name in field 7,
                        // eight-field records keep it in field 6; shorter records leave the label
                        // unchanged.
                        if(login.length >= 9) {
                            if (LoginInfo.selectedServer == -1) {
                                ((Label) this.getChild(2022)).setText("无");
                            } else {
                                ((Label) this.getChild(2022)).setText(String.valueOf(login[7]) + "  " + lineNames[LoginInfo.selectedServer] + "\u7ebf");
                            }
                        } else if (login.length == 8) {
                            if (LoginInfo.selectedServer == -1) {
                                ((Label) this.getChild(2022)).setText("无");
                            } else {
                                ((Label) this.getChild(2022)).setText(String.valueOf(login[6]) + "  " + lineNames[LoginInfo.selectedServer] + "\u7ebf");
                            }
                        }
                        // Set only after every field above parsed, so the button text below
                        // changes only for a fully restored login.
                        loaded = 1;
                        this.showItem(2006);
                    }
                }
                catch(Exception e) {
                }
                if (loaded != 0) {
                    ((Label) this.getChild(2011)).setText("换服务器");
                }
                // Slot 0 keeps the label's original text so the carrier name can be appended to it
                // without repeating when the page is reopened.
                this.setItem(0, new StringArg(((Label) this.getChild(2020)).getText()));
                String carrier = Utils.getNetSettingValue();
                // Only these two carrier values switch on debugMode and extend the label; any
                // other value, including null, shows the network setting notice instead.
                if (carrier != null && (carrier.equals("联通") || carrier.equals("电信"))) {
                    GameManager.debugMode = true;
                    ((Label) this.getChild(2020)).setText(String.valueOf(((StringArg) this.getItem(0)).getValue()) + carrier);
                }
                else {
                    this.showNotice(Utils.loadNetSetting());
                }
                this.cachedLevel = 200;
                break;
            }
            case 4: {
                this.getChild(4015).setFlag(67108896, true);
                this.setLabels(GameConstants.mainMenuLabels[2], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.actionHandler.panelItems = new Vector();
                this.buttonManager.refreshBagRows(this, 4003, 0, false);
                this.actionHandler.onOpen(this);
                break;
            }
            case 5: {
                this.setLabels(GameConstants.mainMenuLabels[4], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(5020).setFlag(67108896, true);
                this.getChild(5001).setFlag(256 | 2048, true);
                this.getChild(5002).setFlag(256 | 2048, true);
                this.getChild(5003).setFlag(256 | 2048, true);
                this.getChild(5009).setFlag(67108864, false);
                this.getChild(5012).setFlag(67108864, false);
                this.buttonManager.refreshBagRows(this, 5008, 5012, false);
                this.actionHandler.onCloseHandler(((Widget) this));
                this.showItem(5008);
                this.actionHandler.onReady(this);
                this.actionHandler.onShow(this);
                ((Label) this.getChild(5018)).setValues(GameState.player.getStatValue(3), GameState.player.getBonus(1), 1);
                break;
            }
            case 6: {
                this.setLabels(GameConstants.mainMenuLabels[5], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.openPage(6005);
                this.showItem(6006);
                this.getChild(6006).setFlag(512, true);
                this.actionHandler.trackList = new Vector(5);
                this.actionHandler.history = new Vector();
                // The scroll limit is the bottom edge of child 6006 plus a 70 pixel margin; e.g.
                // posY 100 and height 50 give 220. Other cases use the same bottom-edge pattern
                // with their own margins.
                this.cachedLevel = this.getChild(6006).posY + this.getChild(6006).height + 70;
                break;
            }
            case 7: {
                this.getChild(7029).setFlag(67108896, true);
                texts = new String[]{"1推荐", "2道具", "3材料", "4宠物"};
                if(!LoginInfo.isNewAccount()) {
                    index = 0;
                    // Relabels the four tabs 7018 to 7021, one per entry in texts, for accounts
                    // that are not new.
                    while(true) {
                        if (index >= texts.length) {
                            break;
                        }
                        ((Label) this.getChild(index + 7018)).setText(texts[index]);
                        ++index;
                    }
                }
                break;
            }
            case 8: {
                // The level list is created once and reused across activations so earlier
                // selections survive reopening the page.
                if (this.actionHandler.levelIds == null) {
                    this.actionHandler.levelIds = new short[5];
                }
                this.setLabels(GameConstants.mainMenuLabels[7], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.getChild(8010).setFlag(67108896, true);
                this.getChild(8013).setFlag(256, true);
                this.getChild(8014).setFlag(67108896, true);
                this.getChild(8008).setFlag(256, true);
                this.getChild(8016).setFlag(256, true);
                this.getChild(8033).setFlag(256, true);
                this.getChild(8021).setFlag(256, true);
                this.showItem(8001);
                if(ScreenManager.getInstance().findScreen(20) != null) {
                    this.setItemState(8008, 0);
                }
                this.cachedLevel = 300;
                break;
            }
            case 9: {
                this.setItemState(7003, 0);
                this.cachedLevel = this.getChild(9003).posY + this.getChild(9003).height + 30;
                if(ScreenManager.getInstance().findScreen(11) != null) {
                    this.setLabels(GameConstants.messageTexts[443], "", GameConstants.menuLabels[1]);
                }
                break;
            }
            case 10: {
                this.setLabels(GameConstants.mainMenuLabels[3], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.showItem(10006);
                ((ContainerWidget) this.getChild(10007)).setAlignment(1);
                this.getChild(10007).setFlag(131072 | 256 | 128, true);
                this.getChild(10016).setFlag(256 | 4, true);
                this.buildMenu();
                this.actionHandler.onMenuOpen(((byte) 0), this);
                // Writes slot 5 of entries; with the append rule of setItem it lands at the end of
                // the list if fewer than five entries exist.
                this.setItem(5, new IntArg(3));
                // Narrow screens below 200 pixels use an offset of 82, wider ones 180.
                this.petController.scrollOffset = MainCanvas.screenWidth < 200 ? 82 : 180;
                this.buttonManager.petList = new Vector();
                index = 0;
                // Builds three pet records of 18 slots each; only slots 0 to 6 are filled here and
                // the rest stay null until filled elsewhere.
                while(index < 3) {
                    Animation[] petValues = new Animation[18];
                    petValues[0] = new IntArg(0);
                    petValues[1] = new IntArg(0);
                    petValues[2] = new IntArg(0);
                    petValues[3] = new ByteArg(((byte) 0));
                    petValues[4] = new Header(((short) 1));
                    petValues[5] = new StringArg("");
                    petValues[6] = new ByteArg(((byte) 0));
                    this.buttonManager.petList.addElement(petValues);
                    ++index;
                }
                break;
            }
            case 11: {
                ((ContainerWidget) this.getChild(11001)).setSelected(LoginInfo.getServerValue(1));
                this.getChild(11002).setPosition(0, this.getChild(11001).posY + this.getChild(11001).height + 4);
                this.setLabels(GameConstants.mainMenuLabels[8], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.showItem(11001);
                this.getChild(11006).setFlag(67108864 | 128, true);
                this.actionHandler.onClick(11001, this);
                // The refresh is skipped when the click handler has already left pageState at 3.
                if(this.actionHandler.pageState != 3) {
                    this.actionHandler.onRefresh(this);
                }
                this.getChild(11003).setFlag(67108864, true);
                break;
            }
            case 12: {
                this.setLabels(GameConstants.mainMenuLabels[9], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(12010).flags |= 0x20000 | 260;
                break;
            }
            case 13: {
                this.setLabels(GameConstants.mainMenuLabels[11], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                ((ContainerWidget) this.getChild(13001)).setSelected(LoginInfo.getServerValue(1));
                LoginInfo.applyFlag(true, this);
                this.actionHandler.onAction(13001, this);
                this.actionHandler.setActive(true, this);
                break;
            }
            case 15: {
                this.setLabels(GameConstants.mainMenuLabels[14], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(15004).setFlag(4 | 131072, true);
                this.getChild(15005).setFlag(1024 | 128 | 67108864, true);
                break;
            }
            case 16: {
                ((ContainerWidget) this.getChild(16001)).setSelected(LoginInfo.getServerValue(1));
                this.setLabels(GameConstants.mainMenuLabels[15], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(16002).setFlag(256, true);
                this.actionHandler.setNotice(true, this);
                this.getChild(16004).setFlag(67108864, false);
                this.focusItem(16001);
                break;
            }
            case 17: {
                this.setLabels(GameConstants.mainMenuLabels[16], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(17003).setFlag(256 | 4 | 131072, true);
                break;
            }
            case 19: {
                this.getChild(19007).setFlag(67108896, true);
                this.getChild(19003).setFlag(67108864, false);
                this.setLabels(GameConstants.mainMenuLabels[20], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.actionHandler.onEnter(this);
                this.buttonManager.refreshBagRows(this, 19002, 19003, false);
                break;
            }
            case 20: {
                this.setItem(0, new Option(true));
                this.getChild(20030).setFlag(67108896, true);
                this.getChild(20008).setFlag(67108864, false);
                this.cachedLevel = 280;
                LoginInfo.setText(20021, "0", this);
                LoginInfo.setText(20022, "0", this);
                this.showItem(20017);
                this.setLabels("", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                // Bits 1, 4, 8 and 16 of flagValue select the item-action layout; bit 2 alone, or
                // none of these bits, falls through to the plain bag layout.
                if((this.actionHandler.flagValue & 1) != 0 || (this.actionHandler.flagValue & 4) != 0 || (this.actionHandler.flagValue & 8) != 0 || (this.actionHandler.flagValue & 16) != 0) {
                    this.setItemState(20030, 0);
                    this.setItemState(20025, 1);
                    ((Label) this.getChild(20023)).setText(new StringBuffer().append(GameConstants.attributeLabels[34]).append("：").toString());
                    LoginInfo.applyFlag(this, this.actionHandler.flagValue);
                    // Bit 8 is checked before bit 16, so when both are set the button reads as the
                    // first of the two texts.
                    if ((this.actionHandler.flagValue & 8) != 0) {
                        ((Label) this.getChild(20018)).setText("租借");
                    }
                    else if ((this.actionHandler.flagValue & 16) != 0) {
                        ((Label) this.getChild(20018)).setText("归还");
                    }
                    this.focusItem(20012);
                }
                else {
                    this.openPage(20024);
                    this.actionHandler.itemSlots = new Item[12];
                    this.buttonManager.refreshBagRows(this, 20013, 0, false);
                }
                this.getChild(20010).setPosition(this.getChild(20009).posX + this.getChild(20009).width, 0);
                // Stretches child 20010 to fill the gap between the right edge of 20009 and the
                // left edge of 20011; for example 20009 at x 10 with width 40 and 20011 at x 150
                // gives a width of 100.
                this.getChild(20010).setSize(this.getChild(20011).posX - this.getChild(20009).posX - this.getChild(20009).width, 0);
                this.actionHandler.onReturn(((Widget) this));
                break;
            }
            case 21: {
                this.setHeaderHeight(GameConstants.defaultFont.getHeight());
                this.setLabels(GameConstants.mainMenuLabels[27], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(21016).setFlag(67108864, true);
                this.getChild(21011).setFlag(256 | 512, true);
                this.getChild(21012).setFlag(512 | 256 | 4 | 131072, true);
                this.getChild(21013).setFlag(512 | 256 | 4 | 131072, true);
                this.getChild(21014).setFlag(1024 | 128, true);
                ((Label) this.getChild(21015)).setText("说");
                ((Label) this.getChild(21015)).colorIndex = GameConstants.colorPalette[9];
                this.buttonManager.rebuildTabs(this);
                this.showItem(21001);
                break;
            }
            case 22: {
                this.setLabels(GameConstants.mainMenuLabels[27], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                ChatPanel.buildTabRows(this);
                this.getChild(22011).setFlag(256 | 512, true);
                this.getChild(22012).setFlag(512 | 256 | 4 | 131072, true);
                this.getChild(22013).setFlag(512 | 256 | 4 | 131072, true);
                break;
            }
            case 23: {
                this.setLabels(GameConstants.messageTexts[560], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                ChatPanel.buildSettingsRows(this);
                this.cachedLevel = this.getChild(23004).height + this.getChild(23004).posY;
                break;
            }
            case 26: {
                this.getChild(26003).setFlag(2, true);
                break;
            }
            case 45: {
                this.setLabels(GameConstants.mainMenuLabels[18], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(45004).setFlag(67108896, true);
                this.getChild(45003).setFlag(256 | 4 | 131072, true);
                this.actionHandler.initScreen(this, 0);
                // Line height follows the list's first row so scrolling steps by one row.
                this.lineHeight = ((ContainerWidget) this.getChild(45003)).getRowHeight(0);
                break;
            }
            case 46: {
                this.setLabels(GameConstants.mainMenuLabels[43], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.actionHandler.selectPage(46);
                ((Label) this.getChild(46003)).setText(TileMap.getInstance().getMapName());
                this.actionHandler.onItemPick(this, 0);
                break;
            }
            case 47: {
                this.setLabels(GameConstants.mainMenuLabels[26], GameConstants.menuLabels[3], GameConstants.menuLabels[1]);
                this.setHeaderHeight(45);
                this.getChild(47003).setFlag(256 | 4 | 131072, true);
                this.getChild(47006).setFlag(67108864 | 128, true);
                this.actionHandler.onPick(this);
                break;
            }
            case 51: {
                this.setLabels(GameConstants.mainMenuLabels[6], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                label = new Label("", 0, 0);
                label.setIcon(new Sprite(5610000));
                ((ContainerWidget) this.getChild(51002)).addChild(label, 0);
                this.cachedLevel = this.getChild(51018).posY + this.getChild(51018).height - 20;
                break;
            }
            case 53: {
                this.setLabels(GameConstants.guildMenuLabels[23], "", GameConstants.menuLabels[1]);
                this.getChild(53003).setFlag(67108896, true);
                break;
            }
            case 57: {
                index = 57003;
                while(true) {
                    // Applies the same list flags and two-column grid to every child from 57003 to
                    // 57010 inclusive.
                    if (index > 57010) {
                        break;
                    }
                    this.getChild(index).setFlag(256 | 4 | 131072, true);
                    ((ContainerWidget) this.getChild(index)).setGrid(2, true);
                    ++index;
                }
                this.getChild(57022).setFlag(256 | 4 | 131072, true);
                ((ContainerWidget) this.getChild(57022)).setGrid(2, true);
                break;
            }
            case 58: {
                this.setLabels(GameConstants.mainMenuLabels[39], "", GameConstants.menuLabels[1]);
                break;
            }
            case 61: {
                ((Widget) this.getChild(61003)).colorIndex = GameConstants.colorPalette[6];
                break;
            }
            case 64: {
                this.setLabels(GameConstants.mainMenuLabels[171], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                break;
            }
            case 71: {
                this.getItem(0).setFrame(this.getChild(71003).posY);
                break;
            }
            case 80: {
                this.setLabels(GameConstants.mainMenuLabels[40], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.showItem(80003);
                this.getChild(80008).setFlag(1024 | 128 | 67108864, true);
                this.getChild(80003).setFlag(67108896, true);
                this.getChild(80007).setFlag(256 | 4 | 131072, true);
                if(!LoginInfo.isVip()) {
                    this.openPage(80003);
                    this.showItem(80007);
                }
                ListWidget optionList = ((ListWidget) this.getChild(80008));
                if (LoginInfo.isVip()) {
                    texts = new String[]{GameConstants.mainMenuLabels[61], GameConstants.mainMenuLabels[62], GameConstants.mainMenuLabels[64], GameConstants.mainMenuLabels[65], GameConstants.mainMenuLabels[22], GameConstants.mainMenuLabels[24], GameConstants.mainMenuLabels[25], GameConstants.mainMenuLabels[67]};
                } else {
                    texts = new String[]{GameConstants.mainMenuLabels[64], GameConstants.mainMenuLabels[65], GameConstants.mainMenuLabels[22], GameConstants.mainMenuLabels[24], GameConstants.mainMenuLabels[25], GameConstants.mainMenuLabels[67]};
                }
                LoginInfo.setOptions(optionList, texts);
                LoginInfo.openHelp(this);
                break;
            }
            case 81: {
                this.setLabels(GameConstants.mainMenuLabels[41], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(81018).setFlag(32 | 4 | 67108864, true);
                this.getChild(81013).setFlag(256 | 4 | 131072, true);
                LoginInfo.openWindow(this);
                break;
            }
            case 82: {
                this.setLabels(GameConstants.mainMenuLabels[42], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(82006).setFlag(256 | 4 | 131072, true);
                this.getChild(82007).setFlag(1024 | 128 | 67108864, true);
                break;
            }
            case 87: {
                this.getChild(87006).setFlag(4096 | 256 | 4 | 131072, true);
                this.getChild(87008).setFlag(4096 | 256 | 4 | 131072, true);
                this.runAction(this, 22);
                break;
            }
            case 91: {
                this.getChild(91005).setFlag(256, true);
                break;
            }
            case 92: {
                this.getChild(92004).setFlag(256 | 4 | 131072, true);
                ((ContainerWidget) this.getChild(92004)).setGrid(1, true);
                break;
            }
            case 93: {
                this.getChild(93006).setFlag(67108896, true);
                break;
            }
            case 97: {
                this.setLabels("战利品", "", "");
                // Slot 0 stores the activation time; slots 1 to 3 are written in order so each
                // lands at its own index under the append rule.
                this.setItem(0, new LongValue(System.currentTimeMillis()));
                this.setItem(1, new IntArg(20));
                this.setItem(2, new IntArg(1000));
                this.setItem(3, new IntArg(0));
                this.getChild(97006).setFlag(256 | 4 | 131072, true);
                this.getChild(97009).setFlag(256 | 4 | 131072, true);
                break;
            }
            case 102: {
                this.setLabels(GameConstants.mainMenuLabels[72], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                HudPanel.isBusy = false;
                break;
            }
            case 105: {
                this.setLabels(GameConstants.mainMenuLabels[135], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(105012).setFlag(2, true);
                this.getChild(105013).setFlag(2, true);
                this.showItem(105003);
                this.cachedLevel = this.getChild(105008).posY + this.getChild(105008).height + 20;
                break;
            }
            case 106: {
                this.getChild(106004).setFlag(256 | 4 | 131072, true);
                break;
            }
            case 107: {
                this.setLabels(GameConstants.messageTexts[557], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.showItem(107003);
                ((ContainerWidget) this.getChild(107003)).setAlignment(2);
                ((ContainerWidget) this.getChild(107006)).setAlignment(2);
                this.getChild(107003).setFlag(131072 | 4, true);
                this.getChild(107006).setFlag(131072 | 4, true);
                this.petController.fillAutoLists(((Widget) this));
                this.cachedLevel = ((ContainerWidget) this.getChild(107006)).posY + ((ContainerWidget) this.getChild(107006)).height + 20;
                break;
            }
            case 108: {
                this.showItem(108003);
                ((ContainerWidget) this.getChild(108008)).setFlag(256, true);
                ((ContainerWidget) this.getChild(108008)).addChild(((Label) this.getChild(108002)), 0);
                ((ContainerWidget) this.getChild(108008)).addChild(((ItemList) this.getChild(108006)), 1);
                break;
            }
            case 109: {
                // A missing PNG raises IOException here and leaves background unchanged, so the
                // packed-resource fallback below only runs while background is still null.
                try {
                    background = Image.createImage("5810000.png");
                }
                catch(IOException e) {
                }
                // fall back to the packed resource when the PNG is not bundled
                if(background == null) {
                    background = Sprite.loadImage(5810000);
                }
                ((ContainerWidget) this.getChild(109002)).setFlag(256 | 4096 | 2 | 131072, true);
                ((ContainerWidget) this.getChild(109002)).setAlignment(1);
                this.petController.buildMenu(this);
                this.petController.buildMenuItem(((Widget) this), 1);
                this.showItem(109002);
                this.openPage(109007);
                break;
            }
            case 110: {
                this.setLabels(GameConstants.messageTexts[442], "", GameConstants.menuLabels[1]);
                // An empty header text is replaced by a default before it is shown; the default is
                // stored back, so later activations see it too.
                if(GameState.headerText.equals("")) {
                    GameState.headerText = "访问官网";
                }
                ((Label) this.getChild(110001)).setText(GameState.headerText);
                this.showItem(110001);
                ((ItemList) this.getChild(110002)).addParts("*024小时客服电话：000-00000000_非触摸屏手机：_五向导航杆作为方向键_左软键和中间确认键用于确认_2、4、6、8键默认为方向键_1、3、7、9键为菜单快捷键_1-9数字键的功能可以在系统_设置菜单中修改_*键进入聊天界面");
                // The list is sized to its full text height so the scroll limit below covers every
                // line.
                this.getChild(110002).setSize(0, ((ItemList) this.getChild(110002)).getTotalHeight());
                this.cachedLevel = this.getChild(110002).posY + this.getChild(110002).height - 10;
                break;
            }
            case 112: {
                this.setLabels(GameConstants.messageTexts[555], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                ChatPanel.initSettingsPage(this);
                break;
            }
            case 114: {
                this.setLabels(GameConstants.messageTexts[588], GameConstants.messageTexts[589], GameConstants.menuLabels[1]);
                index = 0;
                while(index < 4) {
                    ((Label) this.getChild(114001 + index)).setFlag(67108864, false);
                    ++index;
                }
                this.showItem(114007);
                this.cachedLevel = ((TextField) this.getChild(114009)).posY + 20;
                break;
            }
            case 116: {
                label = new Label("跳过", GameConstants.colorPalette[5], 0);
                label.colorIndex = GameConstants.colorPalette[5];
                this.showItem(116002);
                ((ContainerWidget) this.getChild(116002)).addChild(label, 0);
                ((ContainerWidget) this.getChild(116002)).setFlag(4096 | 256 | 131072, true);
                break;
            }
            case 117: {
                this.setLabels("帮助", "", GameConstants.menuLabels[1]);
                this.getChild(117002).setFlag(8, true);
                this.cachedLevel = ((ItemList) this.getChild(117001)).getTotalHeight() + ((ItemList) this.getChild(117001)).posY + 30;
                break;
            }
            case 119: {
                this.setLabels("设置称谓", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.showItem(119002);
                texts = new String[]{"双", "三", "四", "五"};
                ((Label) this.getChild(119003)).setText(texts[GameState.particles.size() - 2]);
                break;
            }
            case 120: {
                this.setLabels(GameConstants.mainMenuLabels[99], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(120005).setFlag(4 | 131072, true);
                this.getChild(120011).setFlag(4 | 131072, true);
                this.getChild(120014).setFlag(4 | 131072, true);
                this.actionHandler.onPageCheck(this, 120003);
                break;
            }
            case 121: {
                this.getChild(121005).setFlag(4 | 131072, true);
                ((ContainerWidget) this.getChild(121004)).setAlignment(2);
                this.getChild(121004).setFlag(8, true);
                break;
            }
            case 122: {
                this.setLabels("宠物洗点", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(122008).setFlag(256, true);
                this.getChild(122010).setFlag(67108896, true);
                this.getChild(122001).setFlag(256, true);
                LoginInfo.openStatus(this);
                this.cachedLevel = this.getChild(122009).posY + this.getChild(122009).height - 10;
                break;
            }
            case 125: {
                this.setLabels(GameConstants.mainMenuLabels[108], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(125004).setFlag(256 | 4, true);
                this.getChild(125006).setFlag(256 | 4, true);
                break;
            }
            case 128: {
                this.getChild(128002).setFlag(256, true);
                break;
            }
            case 138: {
                ContainerWidget grid = ((ContainerWidget) this.getChild(138004));
                grid.setFlag(256 | 4 | 131072, true);
                grid.setGrid(1, true);
                this.cachedLevel = this.getChild(138005).posY + this.getChild(138005).height - 10;
                break;
            }
            case 139: {
                this.setLabels(GameConstants.mainMenuLabels[204], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                ChatPanel.bindAccount(this, "", "");
                index = 139003;
                // Clears flag 67108864 on every child from 139003 to 139010 inclusive.
                while(index <= 139010) {
                    this.getChild(index).setFlag(67108864, false);
                    ++index;
                }
                break;
            }
            case 141: {
                this.getChild(141006).setFlag(67108864, false);
                this.getChild(141004).setFlag(256 | 4 | 131072, true);
                this.getChild(141005).setFlag(256 | 4 | 131072, true);
                break;
            }
            case 145: {
                this.setLabels("月下老人", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.focusItem(145015);
                break;
            }
            case 151: {
                this.getChild(151008).setFlag(256 | 512, true);
                this.getChild(151009).setFlag(512 | 256 | 4 | 131072, true);
                break;
            }
            case 157: {
                this.openPage(157003);
                break;
            }
            case 158: {
                this.cachedLevel = this.getChild(158003).posY + this.getChild(158003).height + 30;
                break;
            }
            case 159: {
                this.setLabels("悬赏任务", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getChild(159005).setFlag(256 | 4 | 131072, true);
                this.getChild(159004).setFlag(256, true);
                break;
            }
            case 210: {
                WorldMap.getInstance().loadMap(this);
                break;
            }
            case 248: {
                this.setLabels("退出", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                // With no exit image loaded, a sprite is built from the packed resource; otherwise
                // the loaded image is used. Either way the icon is centred horizontally: screen
                // width 240 and image width 100 give x 70.
                if(WorldCanvas.exitImage == null) {
                    ((Label) this.getChild(248006)).setIcon(new Sprite(5820000));
                    ((Label) this.getChild(248006)).setPosition(MainCanvas.screenWidth - new Sprite(5820000).getPixelWidth() >> 1, 0);
                }
                else {
                    ((Label) this.getChild(248006)).setIcon(new Sprite(WorldCanvas.exitImage, 6044));
                    ((Label) this.getChild(248006)).setPosition(MainCanvas.screenWidth - WorldCanvas.exitImage.getWidth() >> 1, 0);
                }

                // As with headerText, an empty footer is replaced by a default that is stored
                // back.
                if(GameState.footerText.equals("")) {
                    GameState.footerText = "是否访问游戏社区";
                }

                ((ItemList) this.getChild(248005)).addParts(GameState.footerText);
                ((ItemList) this.getChild(248005)).setSize(0, ((ItemList) this.getChild(248005)).getTotalHeight());
                this.focusItem(248006);
                break;
            }
            case 332: {
                // Created once and kept across activations, like levelIds in case 8.
                if(this.actionHandler.slotList == null) {
                    this.actionHandler.slotList = new short[5];
                }

                this.setLabels(GameConstants.mainMenuLabels[7], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.getChild(332005).setFlag(67108896, true);
                this.getChild(332006).setFlag(67108896, true);
                this.getChild(332004).setFlag(256, true);
                this.getChild(332012).setFlag(256, true);
                break;
            }
            case 365: {
                this.cachedLevel = 600;
                this.labelOffset = 10;
                break;
            }
            // Page types with no case here keep only the common setup done before the switch.
            default:
                break;
        }

        return true;
    }

}
