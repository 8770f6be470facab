/*
 * Runs one data-driven screen. loadFrom reads its children, which are kept by id in widgets and,
 * while shown, in shownWidgets; that order is both the paint order and the set that focus can move
 * through. The page type is id / 1000, and activate, paintScene, handleInput and both onCommand
 * methods switch on it, handing work to the shared Dispatcher, ChatPanel, HudPanel and GameManager
 * singletons and to Messenger requests. handleInput is called for key presses, touches and idle
 * frames alike: it debounces, scrolls, moves focus and runs the soft-key hotkeys before the
 * per-type case. Widgets raise commands that come back through onCommand(int, Widget). Per-page
 * values live in the entries slot list, which activate recreates through clearPage and clearState
 * sets to null, and the focused child is held both as current and, by id, in upLink.
 */
package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import work.main.MyMidlet;

/**
 * 游戏核心屏幕（屏幕容器）<br>
 * <br>
 * 表示游戏中的一个屏幕（场景/对话框/菜单），包含输入事件分发，焦点导航，滚动偏移管理<br>
 * 及配置加载<br>
 */
public class GameScreen extends Widget implements ActionListener{

    /**
     * Per-page value slots, read through getSlot and getSlotData: DataValue objects, and on some
     * pages arrays or vectors. clearPage gives each activation a new empty list. clearState sets
     * it to null, after which writes are dropped and reads return null.
     */
    private Vector entries;
    /**
     * Entries of the menu now open, split on "_" from one menuTexts element. Each entry is a name,
     * an "@", then further "@"-separated fields. handleSelection matches a picked name against
     * these and sets this field to null once a pick is sent.
     */
    private String[] currentParts;
    /**
     * Quantity read from the input screen in group 7, kept here while the reserve prompt is open
     * so that the later purchase request can send it.
     */
    private int unitPrice;
    public short rowSpacing = 0;
    public short columnSpacing = 0;
    /**
     * Captions drawn by paintPage: index 0 is the left key, 1 the right key and 2 the title.
     * setLabels sets all three together.
     */
    public String[] labels = new String[3];
    /**
     * Menu definitions indexed by a single digit, either a subCode % 10 or an entry field % 10.
     * Each is split on "_" into entries whose name ends at the first "@".
     */
    public String[] menuTexts;
    /**
     * Static, so every screen shares it. Holds the index of the entry that opened a nested menu,
     * or -1 when there is none. handleSelection reads it on the next pick and resets it after
     * sending, and the back key of groups 28 to 30 clears it.
     */
    private static byte nestedMenuEntry = -1;
    /**
     * Time of the last accepted key or touch. handleInput compares the time against it to drop
     * repeats that arrive within GameConstants.tapDebounce.
     */
    private long lastClickTime;
    /**
     * The singleton fields are captured once at construction, and the static calls in this class
     * reach the same classes.
     */
    private GameManager gameManager = GameManager.getInstance();
    /**
     * Static, so one image serves all screens. activate loads it for type 109, and paintScene
     * draws it for groups 10 and 109 only when it is non-null.
     */
    private static Image background;
    private ChatPanel chatPanel = ChatPanel.getInstance();
    /**
     * Paging state written as "current/last", for example "3/5". turnPage and group 102 parse both
     * numbers around the first "/", and null turns paging off.
     */
    public String pageInfo = null;
    private Dispatcher actionHandler = Dispatcher.getInstance();
    public Sprite popup = null;
    private HudPanel hudPanel = HudPanel.getInstance();
	/** 子元素映射（按 id 查找） */
	private Dictionary widgets;
	/** 可绘制/选择的子元素队列 */
	private Vector shownWidgets;
	/** 当前选择的实体 */
	public Widget current;
	/** 内容垂直滚动偏移 */
	public short scrollY;
	/** 内容总高度 */
	public int contentHeight;
	/** 滚动条滑块位置 */
	public short thumbPos;
	/** 每次滚动的步长 */
	public int lineHeight = 18;
	/**
	 * Position as read by loadFrom, saved before the centering flags can move the screen.
	 */
	public short savedPosX = 0;
	public short savedPosY = 0;
	/**
	 * Screen to push when this one is cleared. clearState pushes it when it is nonzero and then
	 * resets it to 0.
	 */
	private int pendingScreenId;


    /**
     * All four arguments are unused; the position, size and id come later from loadFrom. The
     * containers are created here so that addWidget can run while loading.
     */
    public GameScreen(int index,int x,int y,int width){
        super(0, 0,0);
        this.widgets = new Dictionary();
        this.shownWidgets = new Vector();
        this.entries = new Vector();
    }
    /**
     * Replaces the entry at index when it exists, otherwise appends. An index past the end does
     * not pad: setSlot(5, x) on an empty list stores x at position 0, so callers that write fixed
     * slots must fill them in ascending order.
     */
    public final void setSlot(int index, Object obj){
        // entries is null only after clearState, so writes to a cleared screen are dropped without
        // notice.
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
     * throws. The cast throws ClassCastException if the stored entry is not an DataValue.
     */
    public final DataValue getSlot(int index){
        if (this.entries == null || index >= this.entries.size()) {
            return null;
        }
        return (DataValue) this.entries.elementAt(index);
    }
    /**
     * Same bounds rule as getSlot but with no cast, for entries that are not DataValue values.
     */
    public final Object getSlotData(int index){
        if (this.entries == null || index >= this.entries.size()) {
            return null;
        }
        return this.entries.elementAt(index);
    }

    /**
     * The argument order differs from the array order: the title goes to index 2, which paintPage
     * draws as the header, and the two key captions go to 0 and 1.
     */
    public final void setLabels(String title, String leftKey, String rightKey){
        this.labels[2] = title;
        this.labels[0] = leftKey;
        this.labels[1] = rightKey;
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
        // Focus is cleared before clearPage because selectDefault only picks the child named by
        // upLink while current is null. Without this, focus from an earlier showing would stay.
        this.current = null;
        this.clearPage();
        // The page type is the thousands part of id, and child ids inside each case share
        // that prefix; for example id 2015 gives type 2, and that page's children run 2006,
        // 2011, 2015 and so on.
        int type = this.id / 1000;
        // Every activation starts from a step of 18 pixels. Types 10 (through buildMenu), 21, 45
        // and 47 change it afterwards.
        this.setLineHeight(18);
        // The shared chat panel is reset and the Dispatcher is given the type before the
        // type-specific setup below runs.
        ChatPanel.resetPanel(this, true);
        this.actionHandler.initScreen(type, this);
        // As each needs, the cases set captions, style flags, visible children, focus and the
        // scroll limit for one page type. A type without a case keeps the defaults set above.
        switch(type) {
            case 1: 
                this.actionHandler.pageFlags = ((byte) 0);
                this.showItem(1003);
                // 67108896 is 67108864 | 32, so this call sets both bits at once.
                this.getWidget(1006).setFlag(67108896, true);
                break;
            case 2: {
                this.setLabels(GameConstants.mainMenuLabels[3], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.showItem(2015);
                this.getWidget(2022).setFlag(67108864, false);
                // A blank label is put into cell 0 of container 2025 to carry the icon sprite. It
                // is shaded and has bit 67108864 cleared.
                Label iconLabel = new Label("", 0, 0, 0, 0);
                iconLabel.setFlag(67108864, false);
                ContainerWidget container = ((ContainerWidget) this.getWidget(2025));
                container.setCell(iconLabel, 0);
                Sprite icon = new Sprite(5710509, 0);
                iconLabel.setShade(6);
                iconLabel.setAdornment(icon);
                // Centres the icon: half the container height minus the icon width. A container 40
                // high and an icon 16 wide give 20 - 16 = 4.
                iconLabel.scrollOffset = (container.height >> 1) - icon.getWidth();
                ((ContainerWidget) this.getWidget(2025)).setFlag(16 | 4096, true);
                ((ContainerWidget) this.getWidget(2026)).setFlag(65536 | 4096 | 256 | 8, true);
                int loaded = 0;
                // Reads the saved login record from the first store name and falls back to the
                // second. When both return null, the try block below does nothing and the fields
                // stay empty.
                String[] login = Utils.getLoginField("PET_OL_Login_NEW", 1, 0);
                if(login == null) {
                    login = Utils.getLoginField("PET_OL_Login", 1, 0);
                }
                // A bad field, such as a non-numeric login[5] or a line number out of range for
                // lineNames, throws into the empty catch. Fields already set keep their text, but
                // loaded stays 0 and the 2011 caption is not changed.
                try {
                    if (login != null) {
                        // Ten numeral captions indexed by the server line number, so
                        // selectedServer must be 0 to 9 whenever it is not -1.
                        String[] lineNames = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "\u4e5d", "\u5341"};
                        ((TextField) this.getWidget(2015)).setText(login[1]);
                        ((TextField) this.getWidget(2016)).setText(login[2]);
                        // Field 5 is the selected server line, stored in the shared Dispatcher. A
                        // value of -1 shows the "none" caption instead of a line.
                        Dispatcher.selectedServer = ((byte) Integer.parseInt(login[5]));
                        if(login.length >= 9) {
                            if (Dispatcher.selectedServer == -1) {
                                ((Label) this.getWidget(2022)).setText("无");
                            } else {
                                ((Label) this.getWidget(2022)).setText(String.valueOf(login[7]) + "  " + lineNames[Dispatcher.selectedServer] + "\u7ebf");
                            }
                        } else if (login.length == 8) {
                            if (Dispatcher.selectedServer == -1) {
                                ((Label) this.getWidget(2022)).setText("无");
                            } else {
                                ((Label) this.getWidget(2022)).setText(String.valueOf(login[6]) + "  " + lineNames[Dispatcher.selectedServer] + "\u7ebf");
                            }
                        }
                        // Marks that a record was applied and shows child 2006.
                        loaded = 1;
                        this.showItem(2006);
                    }
                }
                catch(Exception e) {
                }
                if (loaded != 0) {
                    ((Label) this.getWidget(2011)).setText("换服务器");
                }
                // Slot 0 keeps the untouched caption of label 2020. Later suffixes, here, in
                // showNotice and in the network menu of onCommand, are appended to this base and
                // never stacked.
                this.setSlot(0, new StringArg(((Label) this.getWidget(2020)).getText()));
                String carrier = Utils.getNetSettingValue();
                // Only these two carrier values switch on directAccess and extend the label; any
                // other value, including null, shows the network setting notice instead.
                if (carrier != null && (carrier.equals("联通") || carrier.equals("电信"))) {
                    GameManager.directAccess = true;
                    ((Label) this.getWidget(2020)).setText(((StringArg) this.getSlot(0)).getText() + carrier);
                }
                else {
                    // Any other carrier value gets the caption chosen by the result of
                    // Utils.loadNetSetting, passed to showNotice.
                    this.showNotice(Utils.loadNetSetting());
                }
                // Fixed scroll limit for this page.
                this.contentHeight = 200;
                break;
            }
            // Type 4 starts an empty panel item list before refreshBagRows fills container 4003,
            // then lets the Dispatcher finish through onOpen.
            case 4: {
                this.getWidget(4015).setFlag(67108896, true);
                this.setLabels(GameConstants.mainMenuLabels[2], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.actionHandler.panelItems = new Vector();
                this.chatPanel.refreshBagRows(this, 4003, 0, false);
                this.actionHandler.onOpen(this);
                break;
            }
            // Type 5 flags the three tab children 5001 to 5003 and fills container 5008 with its
            // paging child 5012. It then runs the Dispatcher's bag, ready and show steps in that
            // order before label 5018 gets its code from player values.
            case 5: {
                this.setLabels(GameConstants.mainMenuLabels[4], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(5020).setFlag(67108896, true);
                this.getWidget(5001).setFlag(256 | 2048, true);
                this.getWidget(5002).setFlag(256 | 2048, true);
                this.getWidget(5003).setFlag(256 | 2048, true);
                this.getWidget(5009).setFlag(67108864, false);
                this.getWidget(5012).setFlag(67108864, false);
                this.chatPanel.refreshBagRows(this, 5008, 5012, false);
                this.actionHandler.onBagOpen(this);
                this.showItem(5008);
                this.actionHandler.onReady(this);
                this.actionHandler.onShow(this);
                ((Label) this.getWidget(5018)).setCode(GameState.player.getItemValue(3), GameState.player.getFrameValue(1), 1);
                break;
            }
            // Type 6 shows and focuses text field 6005, shows list 6006 and starts new tracking
            // and history vectors in the Dispatcher.
            case 6: {
                this.setLabels(GameConstants.mainMenuLabels[5], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.setWidgetVisible(6005, true);
                this.showItem(6006);
                this.getWidget(6006).setFlag(512, true);
                this.actionHandler.trackList = new Vector(5);
                this.actionHandler.history = new Vector();
                // The scroll limit is the bottom edge of child 6006 plus a 70 pixel margin; e.g.
                // y 100 and height 50 give 220. Other cases use the same bottom-edge pattern
                // with their own margins.
                this.contentHeight = this.getWidget(6006).y + this.getWidget(6006).height + 70;
                break;
            }
            case 7: {
                this.labels[2] = GameConstants.mainMenuLabels[145];
                this.getWidget(7029).setFlag(67108896, true);
                // The four tab captions go to labels 7018 to 7021, and only when
                // Dispatcher.isGuest is false; guests keep the loaded captions.
                texts = new String[]{"1推荐", "2道具", "3材料", "4宠物"};
                if(!Dispatcher.isGuest()) {
                    index = 0;
                    while(true) {
                        if (index >= texts.length) {
                            break;
                        }
                        ((Label) this.getWidget(index + 7018)).setText(texts[index]);
                        ++index;
                    }
                }
                break;
            }
            case 8: {
                // The level id array is allocated once and kept in the Dispatcher across
                // activations, so earlier values survive reopening.
                if (this.actionHandler.levelIds == null) {
                    this.actionHandler.levelIds = new short[5];
                }
                this.setLabels(GameConstants.mainMenuLabels[7], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.getWidget(8010).setFlag(67108896, true);
                this.getWidget(8013).setFlag(256, true);
                this.getWidget(8014).setFlag(67108896, true);
                this.getWidget(8008).setFlag(256, true);
                this.getWidget(8016).setFlag(256, true);
                this.getWidget(8033).setFlag(256, true);
                this.getWidget(8021).setFlag(256, true);
                this.showItem(8001);
                // While screen 20 is open, child 8008 is hidden.
                if(ScreenManager.getInstance().findScreen(20) != null) {
                    this.setWidgetState(8008, 0);
                }
                this.contentHeight = 300;
                break;
            }
            case 9: {
                // Type 9 hides child 7003 and ends its scroll limit 30 pixels below child 9003.
                // While screen 11 is open the title changes and the left key caption is empty.
                this.setWidgetState(7003, 0);
                this.contentHeight = this.getWidget(9003).y + this.getWidget(9003).height + 30;
                if(ScreenManager.getInstance().findScreen(11) != null) {
                    this.setLabels(GameConstants.messageTexts[443], "", GameConstants.menuLabels[1]);
                }
                break;
            }
            case 10: {
                // Type 10 shows the name field 10006 and starts grid 10007 on cursor 1. buildMenu
                // then fills its cells and the first slots before the Dispatcher's onMenuOpen
                // runs.
                this.setLabels(GameConstants.mainMenuLabels[3], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.showItem(10006);
                ((ContainerWidget) this.getWidget(10007)).setCursor(1);
                this.getWidget(10007).setFlag(131072 | 256 | 128, true);
                this.getWidget(10016).setFlag(256 | 4, true);
                this.buildMenu();
                this.actionHandler.onMenuOpen(((byte) 0), this);
                // Writes slot 5 of entries; with the append rule of setSlot it lands at the end of
                // the list if fewer than five entries exist.
                this.setSlot(5, new IntArg(3));
                // Screens narrower than 200 pixels use an offset of 82, and wider ones use 180.
                this.hudPanel.scrollOffset = MainCanvas.screenWidth < 200 ? 82 : 180;
                this.chatPanel.roleList = new Vector();
                index = 0;
                // Builds three role records of 18 slots each; only slots 0 to 6 are filled here and
                // the rest stay null until filled elsewhere.
                while(index < 3) {
                    DataValue[] roleValues = new DataValue[18];
                    roleValues[0] = new IntArg(0);
                    roleValues[1] = new IntArg(0);
                    roleValues[2] = new IntArg(0);
                    roleValues[3] = new ByteArg(((byte) 0));
                    roleValues[4] = new ShortValue(((short) 1));
                    roleValues[5] = new StringArg("");
                    roleValues[6] = new ByteArg(((byte) 0));
                    this.chatPanel.roleList.addElement(roleValues);
                    ++index;
                }
                break;
            }
            case 11: {
                ((ContainerWidget) this.getWidget(11001)).setCursor(Dispatcher.getServerValue(1));
                // Child 11002 is placed 4 pixels below container 11001, whose cursor came from the
                // server value: y 30 and height 60 put 11002 at 94.
                this.getWidget(11002).setPosition(0, this.getWidget(11001).y + this.getWidget(11001).height + 4);
                this.setLabels(GameConstants.mainMenuLabels[8], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.showItem(11001);
                this.getWidget(11006).setFlag(67108864 | 128, true);
                // onClick on 11001 runs first. onRefresh follows only when that leaves pageState
                // at a value other than 3.
                this.actionHandler.onClick(11001, this);
                if(this.actionHandler.pageState != 3) {
                    this.actionHandler.onRefresh(this);
                }
                this.getWidget(11003).setFlag(67108864, true);
                break;
            }
            case 12: {
                this.setLabels(GameConstants.mainMenuLabels[9], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(12010).styleFlags |= 0x20000 | 260;
                break;
            }
            // For type 13 the cursor comes from the server value, and then pay state, action 13001
            // and active state are set in that order.
            case 13: {
                this.setLabels(GameConstants.mainMenuLabels[11], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                ((ContainerWidget) this.getWidget(13001)).setCursor(Dispatcher.getServerValue(1));
                Dispatcher.setPayState(true, this);
                this.actionHandler.onAction(13001, this);
                this.actionHandler.setActive(true, this);
                break;
            }
            case 15: {
                this.setLabels(GameConstants.mainMenuLabels[14], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(15004).setFlag(4 | 131072, true);
                this.getWidget(15005).setFlag(1024 | 128 | 67108864, true);
                break;
            }
            case 16: {
                ((ContainerWidget) this.getWidget(16001)).setCursor(Dispatcher.getServerValue(1));
                this.setLabels(GameConstants.mainMenuLabels[15], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(16002).setFlag(256, true);
                this.actionHandler.setNotice(true, this);
                this.getWidget(16004).setFlag(67108864, false);
                this.setFocus(16001);
                break;
            }
            case 17: {
                this.setLabels(GameConstants.mainMenuLabels[16], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(17003).setFlag(256 | 4 | 131072, true);
                break;
            }
            case 19: {
                this.getWidget(19007).setFlag(67108896, true);
                this.getWidget(19003).setFlag(67108864, false);
                this.setLabels(GameConstants.mainMenuLabels[20], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.actionHandler.onEnter(this);
                this.chatPanel.refreshBagRows(this, 19002, 19003, false);
                break;
            }
            case 20: {
                // Slot 0 starts as true for this page.
                this.setSlot(0, new BoolValue(true));
                this.getWidget(20030).setFlag(67108896, true);
                this.getWidget(20008).setFlag(67108864, false);
                this.contentHeight = 280;
                // Text children 20021 and 20022 start at "0".
                Dispatcher.setText(20021, "0", this);
                Dispatcher.setText(20022, "0", this);
                this.showItem(20017);
                this.setLabels("", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                // Any of bits 1, 4, 8 or 16 in the Dispatcher's flagValue selects the detail
                // layout: 20030 hidden, 20025 shown and focus on 20012, with bit 8 or 16 also
                // changing the caption of 20018. With none of these bits set, 20024 is shown and
                // focused, and 12 empty item slots are filled through refreshBagRows.
                if((this.actionHandler.flagValue & 1) != 0 || (this.actionHandler.flagValue & 4) != 0 || (this.actionHandler.flagValue & 8) != 0 || (this.actionHandler.flagValue & 16) != 0) {
                    this.setWidgetState(20030, 0);
                    this.setWidgetState(20025, 1);
                    ((Label) this.getWidget(20023)).setText(new StringBuffer().append(GameConstants.attributeLabels[34]).append("：").toString());
                    Dispatcher.applyFlag(this, this.actionHandler.flagValue);
                    if ((this.actionHandler.flagValue & 8) != 0) {
                        ((Label) this.getWidget(20018)).setText("租借");
                    }
                    else if ((this.actionHandler.flagValue & 16) != 0) {
                        ((Label) this.getWidget(20018)).setText("归还");
                    }
                    this.setFocus(20012);
                }
                else {
                    this.setWidgetVisible(20024, true);
                    this.actionHandler.itemSlots = new Item[12];
                    this.chatPanel.refreshBagRows(this, 20013, 0, false);
                }
                // Child 20010 fills the gap between 20009 and 20011. With x 10 and width 30 for
                // 20009 and x 100 for 20011, 20010 gets x 40 and width 60.
                this.getWidget(20010).setPosition(this.getWidget(20009).x + this.getWidget(20009).width, 0);
                this.getWidget(20010).setSize(this.getWidget(20011).x - this.getWidget(20009).x - this.getWidget(20009).width, 0);
                this.actionHandler.onReturn(this);
                break;
            }
            case 21: {
                // Chat pages move one font line per scroll key.
                this.setLineHeight(GameConstants.defaultFont.getHeight());
                this.setLabels(GameConstants.mainMenuLabels[27], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(21016).setFlag(67108864, true);
                this.getWidget(21011).setFlag(256 | 512, true);
                this.getWidget(21012).setFlag(512 | 256 | 4 | 131072, true);
                this.getWidget(21013).setFlag(512 | 256 | 4 | 131072, true);
                this.getWidget(21014).setFlag(1024 | 128, true);
                ((Label) this.getWidget(21015)).setText("说");
                ((Label) this.getWidget(21015)).color = GameConstants.colorPalette[9];
                this.chatPanel.showChannel(this);
                this.showItem(21001);
                break;
            }
            case 22: {
                this.setLabels(GameConstants.mainMenuLabels[27], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                ChatPanel.initTeamChat(this);
                this.getWidget(22011).setFlag(256 | 512, true);
                this.getWidget(22012).setFlag(512 | 256 | 4 | 131072, true);
                this.getWidget(22013).setFlag(512 | 256 | 4 | 131072, true);
                break;
            }
            case 23: {
                this.setLabels(GameConstants.messageTexts[560], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                // buildSettingsRows lays out the rows first, so the limit is taken from the
                // resulting bottom of child 23004.
                ChatPanel.buildSettingsRows(this);
                this.contentHeight = this.getWidget(23004).height + this.getWidget(23004).y;
                break;
            }
            case 26: {
                this.getWidget(26003).setFlag(2, true);
                break;
            }
            case 45: {
                this.setLabels(GameConstants.mainMenuLabels[18], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(45004).setFlag(67108896, true);
                this.getWidget(45003).setFlag(256 | 4 | 131072, true);
                this.actionHandler.initScreen(this, 0);
                // The scroll step equals the height of row 0 of container 45003, as laid out by
                // initScreen just before.
                this.lineHeight = ((ContainerWidget) this.getWidget(45003)).getRowHeight(0);
                break;
            }
            case 46: {
                this.setLabels(GameConstants.mainMenuLabels[43], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.actionHandler.selectPage(46);
                ((Label) this.getWidget(46003)).setText(TileMap.getInstance().getMapName());
                this.actionHandler.onItemPick(this, 0);
                break;
            }
            case 47: {
                this.setLabels(GameConstants.mainMenuLabels[26], GameConstants.menuLabels[3], GameConstants.menuLabels[1]);
                this.setLineHeight(45);
                this.getWidget(47003).setFlag(256 | 4 | 131072, true);
                this.getWidget(47006).setFlag(67108864 | 128, true);
                this.actionHandler.onPick(this);
                break;
            }
            case 51: {
                // Slot 0 starts false. onCommand for type 51 later reads it as a BoolValue to
                // choose between sending 1520 and closing.
                this.setSlot(0, new BoolValue(false));
                this.setLabels(GameConstants.mainMenuLabels[6], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                // A blank label carrying a sprite fills cell 0 of container 51002 until onCommand
                // replaces it with the picked item.
                label = new Label("", 0, 0);
                label.setAdornment(new Sprite(5610000));
                ((ContainerWidget) this.getWidget(51002)).setCell(label, 0);
                this.contentHeight = this.getWidget(51018).y + this.getWidget(51018).height - 20;
                break;
            }
            case 53: {
                this.setLabels(GameConstants.guildLabels[23], "", GameConstants.menuLabels[1]);
                this.getWidget(53003).setFlag(67108896, true);
                break;
            }
            case 57: {
                // Containers 57003 to 57010, eight in all, get the same flags and style 2, and
                // 57022 gets the same after the loop.
                index = 57003;
                while(true) {
                    if (index > 57010) {
                        break;
                    }
                    this.getWidget(index).setFlag(256 | 4 | 131072, true);
                    ((ContainerWidget) this.getWidget(index)).addStyle(2, true);
                    ++index;
                }
                this.getWidget(57022).setFlag(256 | 4 | 131072, true);
                ((ContainerWidget) this.getWidget(57022)).addStyle(2, true);
                break;
            }
            case 58: {
                this.setLabels(GameConstants.mainMenuLabels[39], "", GameConstants.menuLabels[1]);
                break;
            }
            case 61: {
                this.getWidget(61003).color = GameConstants.colorPalette[6];
                break;
            }
            case 64: {
                this.setLabels(GameConstants.mainMenuLabels[171], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                break;
            }
            case 71: {
                this.getSlot(0).setValue(this.getWidget(71003).y);
                break;
            }
            case 80: {
                this.setLabels(GameConstants.mainMenuLabels[40], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.showItem(80003);
                this.getWidget(80008).setFlag(1024 | 128 | 67108864, true);
                this.getWidget(80003).setFlag(67108896, true);
                this.getWidget(80007).setFlag(256 | 4 | 131072, true);
                // When Dispatcher.isVip is false, 80003 is shown and focused and 80007 is shown.
                // The option list then lacks the first two entries of the VIP list.
                if(!Dispatcher.isVip()) {
                    this.setWidgetVisible(80003, true);
                    this.showItem(80007);
                }
                ListWidget optionList = ((ListWidget) this.getWidget(80008));
                if (Dispatcher.isVip()) {
                    texts = new String[]{GameConstants.mainMenuLabels[61], GameConstants.mainMenuLabels[62], GameConstants.mainMenuLabels[64], GameConstants.mainMenuLabels[65], GameConstants.mainMenuLabels[22], GameConstants.mainMenuLabels[24], GameConstants.mainMenuLabels[25], GameConstants.mainMenuLabels[67]};
                } else {
                    texts = new String[]{GameConstants.mainMenuLabels[64], GameConstants.mainMenuLabels[65], GameConstants.mainMenuLabels[22], GameConstants.mainMenuLabels[24], GameConstants.mainMenuLabels[25], GameConstants.mainMenuLabels[67]};
                }
                Dispatcher.setOptions(optionList, texts);
                Dispatcher.fillTeamPage(this);
                break;
            }
            case 81: {
                this.setLabels(GameConstants.mainMenuLabels[41], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(81018).setFlag(32 | 4 | 67108864, true);
                this.getWidget(81013).setFlag(256 | 4 | 131072, true);
                Dispatcher.requestTeamInfo(this);
                break;
            }
            case 82: {
                this.setLabels(GameConstants.mainMenuLabels[42], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(82006).setFlag(256 | 4 | 131072, true);
                this.getWidget(82007).setFlag(1024 | 128 | 67108864, true);
                break;
            }
            case 87: {
                this.getWidget(87006).setFlag(4096 | 256 | 4 | 131072, true);
                this.getWidget(87008).setFlag(4096 | 256 | 4 | 131072, true);
                // processItem runs with code 22. For a cell with subCode 30 to 39 this sends
                // nothing, since only codes 5 and 6 send there.
                processItem(this, 22);
                break;
            }
            case 91: {
                this.getWidget(91005).setFlag(256, true);
                break;
            }
            case 92: {
                this.getWidget(92004).setFlag(256 | 4 | 131072, true);
                ((ContainerWidget) this.getWidget(92004)).addStyle(1, true);
                break;
            }
            case 93: {
                this.getWidget(93006).setFlag(67108896, true);
                break;
            }
            case 97: {
                this.setLabels("战利品", "", "");
                // Slot 0 is the start time, slot 1 a countdown of 20, slot 2 the next deadline in
                // milliseconds after the start, and slot 3 a flag; handleInput group 97 uses all
                // four. They are written in ascending order, so the append rule of setSlot keeps
                // each index exact.
                this.setSlot(0, new LongValue(System.currentTimeMillis()));
                this.setSlot(1, new IntArg(20));
                this.setSlot(2, new IntArg(1000));
                this.setSlot(3, new IntArg(0));
                this.getWidget(97006).setFlag(256 | 4 | 131072, true);
                this.getWidget(97009).setFlag(256 | 4 | 131072, true);
                break;
            }
            case 102: {
                this.setLabels(GameConstants.mainMenuLabels[72], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                // Entering type 102 clears HudPanel.isBusy.
                HudPanel.isBusy = false;
                break;
            }
            case 105: {
                this.setLabels(GameConstants.mainMenuLabels[135], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(105012).setFlag(2, true);
                this.getWidget(105013).setFlag(2, true);
                this.showItem(105003);
                this.contentHeight = this.getWidget(105008).y + this.getWidget(105008).height + 20;
                break;
            }
            case 106: {
                this.getWidget(106004).setFlag(256 | 4 | 131072, true);
                break;
            }
            case 107: {
                this.setLabels(GameConstants.messageTexts[557], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.showItem(107003);
                ((ContainerWidget) this.getWidget(107003)).setCursor(2);
                ((ContainerWidget) this.getWidget(107006)).setCursor(2);
                this.getWidget(107003).setFlag(131072 | 4, true);
                this.getWidget(107006).setFlag(131072 | 4, true);
                this.hudPanel.fillAutoGrids(this);
                this.contentHeight = ((ContainerWidget) this.getWidget(107006)).y + ((ContainerWidget) this.getWidget(107006)).height + 20;
                break;
            }
            case 108: {
                this.showItem(108003);
                ((ContainerWidget) this.getWidget(108008)).setFlag(256, true);
                ((ContainerWidget) this.getWidget(108008)).setCell(((Label) this.getWidget(108002)), 0);
                ((ContainerWidget) this.getWidget(108008)).setCell(((ItemList) this.getWidget(108006)), 1);
                break;
            }
            case 109: {
                // The image is first read as a bundled PNG resource. An IOException leaves
                // background unchanged, so an image from an earlier activation is kept.
                try {
                    background = Image.createImage("5810000.png");
                }
                catch(IOException e) {
                }
                // fall back to the packed resource when the PNG is not bundled
                if(background == null) {
                    background = Sprite.getImage(5810000);
                }
                ((ContainerWidget) this.getWidget(109002)).setFlag(256 | 4096 | 2 | 131072, true);
                ((ContainerWidget) this.getWidget(109002)).setCursor(1);
                // The start menu is built before row 1 is highlighted and 109002 is shown; 109007
                // is then shown and focused.
                this.hudPanel.buildStartMenu(this);
                this.hudPanel.highlightMenuRow(this, 1);
                this.showItem(109002);
                this.setWidgetVisible(109007, true);
                break;
            }
            case 110: {
                this.setLabels(GameConstants.messageTexts[442], "", GameConstants.menuLabels[1]);
                // An empty header text gets a default caption before it is written to label
                // 110001.
                if(GameState.headerText.equals("")) {
                    GameState.headerText = "访问官网";
                }
                ((Label) this.getWidget(110001)).setText(GameState.headerText);
                this.showItem(110001);
                ((ItemList) this.getWidget(110002)).addParts("*024小时客服电话：000-00000000_非触摸屏手机：_五向导航杆作为方向键_左软键和中间确认键用于确认_2、4、6、8键默认为方向键_1、3、7、9键为菜单快捷键_1-9数字键的功能可以在系统_设置菜单中修改_*键进入聊天界面");
                // The list is sized to its full text height so that the limit below covers every
                // line; the limit then ends 10 pixels above its bottom.
                this.getWidget(110002).setSize(0, ((ItemList) this.getWidget(110002)).getTotalHeight());
                this.contentHeight = this.getWidget(110002).y + this.getWidget(110002).height - 10;
                break;
            }
            case 112: {
                this.setLabels(GameConstants.messageTexts[555], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                ChatPanel.initPetSkillPage(this);
                break;
            }
            case 114: {
                this.setLabels(GameConstants.messageTexts[588], GameConstants.messageTexts[589], GameConstants.menuLabels[1]);
                index = 0;
                // Children 114001 to 114004 have bit 67108864 cleared.
                while(index < 4) {
                    ((Label) this.getWidget(114001 + index)).setFlag(67108864, false);
                    ++index;
                }
                this.showItem(114007);
                // The limit is 20 pixels below the top of field 114009.
                this.contentHeight = ((TextField) this.getWidget(114009)).y + 20;
                break;
            }
            case 116: {
                label = new Label("跳过", GameConstants.colorPalette[5], 0);
                label.color = GameConstants.colorPalette[5];
                this.showItem(116002);
                ((ContainerWidget) this.getWidget(116002)).setCell(label, 0);
                ((ContainerWidget) this.getWidget(116002)).setFlag(4096 | 256 | 131072, true);
                break;
            }
            case 117: {
                this.setLabels("帮助", "", GameConstants.menuLabels[1]);
                this.getWidget(117002).setFlag(8, true);
                this.contentHeight = ((ItemList) this.getWidget(117001)).getTotalHeight() + ((ItemList) this.getWidget(117001)).y + 30;
                break;
            }
            case 119: {
                this.setLabels("设置称谓", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.showItem(119002);
                // The caption is picked by team size: two members give index 0 and five give index
                // 3, so the team must have 2 to 5 members.
                texts = new String[]{"双", "三", "四", "五"};
                ((Label) this.getWidget(119003)).setText(texts[GameState.teamMembers.size() - 2]);
                break;
            }
            case 120: {
                this.setLabels(GameConstants.mainMenuLabels[99], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(120005).setFlag(4 | 131072, true);
                this.getWidget(120011).setFlag(4 | 131072, true);
                this.getWidget(120014).setFlag(4 | 131072, true);
                this.actionHandler.onPageCheck(this, 120003);
                break;
            }
            case 121: {
                this.getWidget(121005).setFlag(4 | 131072, true);
                ((ContainerWidget) this.getWidget(121004)).setCursor(2);
                this.getWidget(121004).setFlag(8, true);
                break;
            }
            case 122: {
                this.setLabels("宠物洗点", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(122008).setFlag(256, true);
                this.getWidget(122010).setFlag(67108896, true);
                this.getWidget(122001).setFlag(256, true);
                Dispatcher.openStatus(this);
                this.contentHeight = this.getWidget(122009).y + this.getWidget(122009).height - 10;
                break;
            }
            case 125: {
                this.setLabels(GameConstants.mainMenuLabels[108], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(125004).setFlag(256 | 4, true);
                this.getWidget(125006).setFlag(256 | 4, true);
                break;
            }
            case 128: {
                this.getWidget(128002).setFlag(256, true);
                break;
            }
            case 138: {
                ContainerWidget grid = ((ContainerWidget) this.getWidget(138004));
                grid.setFlag(256 | 4 | 131072, true);
                grid.addStyle(1, true);
                this.contentHeight = this.getWidget(138005).y + this.getWidget(138005).height - 10;
                break;
            }
            case 139: {
                this.setLabels(GameConstants.mainMenuLabels[204], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                // bindAccount gets two empty strings, and then children 139003 to 139010 have bit
                // 67108864 cleared.
                ChatPanel.bindAccount(this, "", "");
                index = 139003;
                while(index <= 139010) {
                    this.getWidget(index).setFlag(67108864, false);
                    ++index;
                }
                break;
            }
            case 141: {
                this.getWidget(141006).setFlag(67108864, false);
                this.getWidget(141004).setFlag(256 | 4 | 131072, true);
                this.getWidget(141005).setFlag(256 | 4 | 131072, true);
                break;
            }
            case 145: {
                this.setLabels("月下老人", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.setFocus(145015);
                break;
            }
            case 151: {
                this.getWidget(151008).setFlag(256 | 512, true);
                this.getWidget(151009).setFlag(512 | 256 | 4 | 131072, true);
                break;
            }
            case 157: {
                this.setWidgetVisible(157003, true);
                break;
            }
            case 158: {
                this.contentHeight = this.getWidget(158003).y + this.getWidget(158003).height + 30;
                break;
            }
            case 159: {
                this.setLabels("悬赏任务", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                this.getWidget(159005).setFlag(256 | 4 | 131072, true);
                this.getWidget(159004).setFlag(256, true);
                break;
            }
            case 210: {
                WorldMap.getInstance().loadMap(this);
                break;
            }
            case 248: {
                this.setLabels("退出", GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                // Without a preloaded exit image a sprite resource is used. Either way the label
                // is centred: width 240 and an image 40 wide give (240 - 40) >> 1 = 100, since
                // subtraction binds before the shift.
                if(WorldCanvas.exitImage == null) {
                    ((Label) this.getWidget(248006)).setAdornment(new Sprite(5820000));
                    ((Label) this.getWidget(248006)).setPosition(MainCanvas.screenWidth - new Sprite(5820000).getWidth() >> 1, 0);
                }
                else {
                    ((Label) this.getWidget(248006)).setAdornment(new Sprite(WorldCanvas.exitImage, 6044));
                    ((Label) this.getWidget(248006)).setPosition(MainCanvas.screenWidth - WorldCanvas.exitImage.getWidth() >> 1, 0);
                }

                // An empty footer text gets a default before it is split into the list, and the
                // list is then sized to its full height.
                if(GameState.footerText.equals("")) {
                    GameState.footerText = "是否访问游戏社区";
                }

                ((ItemList) this.getWidget(248005)).addParts(GameState.footerText);
                ((ItemList) this.getWidget(248005)).setSize(0, ((ItemList) this.getWidget(248005)).getTotalHeight());
                this.setFocus(248006);
                break;
            }
            case 332: {
                // As with levelIds in type 8, slotList is allocated once and then kept.
                if(this.actionHandler.slotList == null) {
                    this.actionHandler.slotList = new short[5];
                }

                this.setLabels(GameConstants.mainMenuLabels[7], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
                this.getWidget(332005).setFlag(67108896, true);
                this.getWidget(332006).setFlag(67108896, true);
                this.getWidget(332004).setFlag(256, true);
                this.getWidget(332012).setFlag(256, true);
                break;
            }
            case 365: {
                // A 600-pixel limit, with the view starting 10 pixels down. For the screen with id
                // 365000, handleScroll replaces the limit with 350 on each scroll key.
                this.contentHeight = 600;
                this.scrollY = 10;
                break;
            }
            default:
                break;
        }

        // Returns true on every path that does not throw, so callers get no failure signal from
        // the return value.
        return true;
    }



	/**
	 * Any n other than 1 or 2 falls through to the default message; only n == 1 sets
	 * GameManager.directAccess.
	 */
	public final void showNotice(int n) {
		// Each branch appends a different suffix to the base caption kept in slot 0, so slot 0
		// must hold a StringArg before this runs.
		if (n == 1) {
			GameManager.directAccess = true;
			((Label) getWidget(2020)).setText(
					(((StringArg) getSlot(0)).getText()) + GameConstants.messageTexts[352]);
			return;
		}
		if (n == 2) {
			((Label) getWidget(2020)).setText(
					(((StringArg) getSlot(0)).getText()) + GameConstants.networkPaths[4]);
			return;
		}
		((Label) getWidget(2020)).setText(
				(((StringArg) getSlot(0)).getText()) + GameConstants.messageTexts[351]);
	}

	public final void buildMenu() {
		// Twenty pixels per scroll step on the role page.
		this.lineHeight = 20;
		long now = System.currentTimeMillis();
		// A pseudo-random pick from 0 to 7 taken from the clock: a time ending in 13 ms gives 13 %
		// 8 = 5. Math.abs keeps the result non-negative.
		int randInt = (int) Math.abs(now % 8);
		setSlot(0, new IntArg(randInt));
		// The shared role id is set to 2 each time the menu is rebuilt.
		GameManager.roleId = 2;
		// Row 0 shows race name randInt + 4 (4 to 11), and rows 1 to 3 show the fixed names 0, 17
		// and 18.
		int[] raceIndexes = { randInt + 4, 0, 17, 18 };
		for (int i = 0; i < 4; i++) {
			// Each row of grid 10007 has three cells: i * 3 is the left arrow, i * 3 + 1 the name
			// and i * 3 + 2 the right arrow, so row 2 uses cells 6, 7 and 8.
			final Label raceLabel = new Label("", 0, 0);
			Label leftArrow = new Label("", 0, 0);
			Label rightArrow = new Label("", 0, 0);
			leftArrow.color = 0xffffff;
			rightArrow.color = 0xffffff;
			leftArrow.setText("<—");
			rightArrow.setText("—>");
			raceLabel.setText(GameConstants.raceNames[raceIndexes[i]]);
			raceLabel.color = GameConstants.colorPalette[4];
			((ContainerWidget) getWidget(10007)).setCell(raceLabel, (i * 3) + 1);
			((ContainerWidget) getWidget(10007)).setCell(leftArrow, i * 3);
			((ContainerWidget) getWidget(10007)).setCell(rightArrow, (i * 3) + 2);
		}
		// Both tables follow randInt: the icon is iconIds[randInt] and the code is
		// numberIds[randInt / 2]. Picks 4 and 5 therefore share code 100311 but use icons 37 and
		// 39.
		int[] iconIds = { 29, 33, 31, 35, 37, 39, 43, 41 };
		int[] numberIds = {100111, 100211, 100311, 100411};
		((Label) getWidget(10022)).setCode(numberIds[randInt / 2], 11, 2);
		((Label) getWidget(10022)).setPictureFrame(iconIds[randInt]);
		((Label) getWidget(10023))
				.setCode(310501, 0, 0);
		((TextField) getWidget(10006)).setText("");
		// With only slot 0 in the list, setSlot(2) and setSlot(3) append at positions 1 and 2, and
		// setSlot(1) then replaces position 1. The list ends as slot 0 followed by three IntArg(0)
		// values.
		setSlot(2, new IntArg(0));
		setSlot(3, new IntArg(0));
		setSlot(1, new IntArg(0));
	}

	/**
	 * Draws the standard framed page over the full screen, or within the screen's own bounds when
	 * style bit 4096 is set. Later steps paint over earlier ones, so the scroll bar, title, frame
	 * and button bar stay above the children and overlays.
	 */
	private void paintPage(Graphics g) {
		int rw = MainCanvas.screenWidth;
		int rh = MainCanvas.screenHeight;
		int rx = 0;
		int ry = 0;
		// Widget uses its own bounds instead of the full screen
		if ((this.styleFlags & 4096) != 0) {
			rw = this.width;
			rh = this.height;
			rx = this.x;
			ry = this.y;
		}
		Utils.fillClippedRect(g, rx, ry, rw, rh, GameConstants.themeBackground);
		this.drawRouteMap(g, rx, ry, rw, rh);
		this.paintChildren(g);
		this.drawOverlays(g);
		// The scroll track starts 28 pixels below the top and is 56 pixels shorter than the area;
		// the bar sits 8 pixels in from the right edge.
		Utils.drawScrollBar(g, rx + rw - 8, ry + 28, this.thumbPos, rh - 56, this.contentHeight);
		Utils.drawTitledLabel(g, this.labels[2], rx, ry, rw, getPackedOffset(this.id));
		// The frame stops 22 pixels above the bottom, and the 21-pixel button bar is filled below
		// it.
		Utils.drawPlainFrame(g, rx, ry, rw, rh - 22);
		Utils.fillClippedRect(g, rx, ry + rh - 21, rw, 21, GameConstants.themeButton);
		Utils.drawDualButtons(g, this.labels[0], this.labels[1], rx, ry, rw, rh);
		// The tip drawn is the one for this page type.
		this.hudPanel.drawTip(g, this.id / 1000, false);
		ChatPanel.getInstance();
		ChatPanel.drawOverlay(g);
	}

	/**
	 * Chooses a drawing path by page type. Pages tagged -26858 use either an inset panel for a
	 * short list of types or the framed page. Other pages pick among framed pages, plain child
	 * drawing and the custom layouts below.
	 */
	public void paintScene(Graphics g) {
		int screenId = this.id / 1000;
		if (this.tag == -26858) {
			switch (screenId) {
				case 148:
				case 203:
				case 204:
				case 217:
				case 231:
				case 238:
				case 250:
				case 266: {
					// Inset pages with this tag are sized by contentHeight rather than height.
					Utils.drawInsetPanel(g, this.x, this.y, this.width, this.contentHeight, 2,
							GameConstants.themeBackground);
					this.paintChildren(g);
					break;
				}
				default: {
					this.paintPage(g);
					ChatPanel.drawTitle(g, this);
					this.hudPanel.drawPanel(g);
				}
			}
			ChatPanel.getInstance();
			ChatPanel.drawOverlay(g);
		} else {
			switch (screenId) {
				case 1:
				case 91:
				case 93:
				case 151: {
					// The panel is raised by the packed scroll offset of this id.
					Utils.drawInsetPanel(g, this.x, this.y - getPackedOffset(this.id), this.width, this.height, 2,
							GameConstants.themeBackground);
					this.paintChildren(g);
					break;
				}
				case 2:
				case 4:
				case 5:
				case 6:
				case 7:
				case 9:
				case 11:
				case 13:
				case 15:
				case 16:
				case 17:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 45:
				case 46:
				case 51:
				case 53:
				case 57:
				case 58:
				case 64:
				case 70:
				case 78:
				case 80:
				case 81:
				case 96:
				case 105:
				case 106:
				case 107:
				case 110:
				case 111:
				case 112:
				case 114:
				case 117:
				case 119:
				case 120:
				case 121:
				case 122:
				case 125:
				case 134:
				case 138:
				case 139:
				case 145:
				case 158:
				case 159:
				case 248:
				case 320:
				case 332: {
					this.paintPage(g);
					this.hudPanel.drawPanel(g);
					break;
				}
				case 26:
				case 27: {
					// Types 26 and 27 share this case, but only 27 draws the panel.
					if (this.id / 1000 == 27) {
						Utils.drawInsetPanel(g, this.x, this.y, this.width, this.height, 2,
								GameConstants.themeBackground);
					}
					this.paintChildren(g);
					break;
				}
				case 28:
				case 29:
				case 30:
				case 61:
				case 128: {
					this.paintChildren(g);
					break;
				}
				// Type 8 repeats the framed page using the full screen height and using thumbPos
				// as the title offset, then adds a red line of text centred at the bottom.
				case 8: {
					Utils.fillClippedRect(g, this.x, this.y, this.width, MainCanvas.screenHeight, GameConstants.themeBackground);
					this.drawRouteMap(g, this.x, this.y, this.width, MainCanvas.screenHeight);
					this.paintChildren(g);
					Label label = (Label) getWidget(8018);
					// The status code is drawn only while slot 0 exists and holds 0 and label
					// 8018 is shown.
					if ((this.getSlot(0)) != null && ((this.getSlot(0)).getValue()) == 0 && label.isVisible()) {
						g.drawString("" + Widget.statusCode, label.x, label.y + label.height - this.scrollY, 0);
					}
					this.drawOverlays(g);
					Utils.drawScrollBar(g, this.x + this.width - 8, this.y + 28, this.thumbPos, MainCanvas.screenHeight - 56, this.contentHeight);
					Utils.drawTitledLabel(g, this.labels[2], this.x, this.y, this.width, this.thumbPos);
					Utils.drawPlainFrame(g, this.x, this.y, this.width, MainCanvas.screenHeight - 22);
					Utils.fillClippedRect(g, this.x, this.y + MainCanvas.screenHeight - 21, this.width, 21, GameConstants.themeButton);
					Utils.drawDualButtons(g, this.labels[0], this.labels[1], this.x, this.y, this.width, MainCanvas.screenHeight);
					g.setColor(0xff0000);
					// Centres the text at half the screen width minus half the text width: 120 -
					// 40 = 80 for 80-pixel text on a 240-pixel screen.
					g.drawString(GameConstants.messageTexts[21], (MainCanvas.screenWidth >> 1) - (g.getFont().stringWidth(GameConstants.messageTexts[21]) >> 1), MainCanvas.screenHeight - 17, 0);
					this.hudPanel.drawPanel(g);
					break;
				}
				// Type 10 draws one of three layouts: the name entry while 10006 shows, the role
				// list while 10024 shows, and otherwise a plain full-screen page with a scroll
				// bar.
				case 10: {
					if (background != null) {
						g.drawImage(background, 0, 0, 0);
					}
					Utils.fillClippedRect(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, GameConstants.themeBackground);
					if (getWidget(10006).isVisible()) {
						// The fill runs from 2 pixels above field 10006 down to the bottom of the
						// screen area.
						Utils.fillClippedRect(g, this.x, getWidget(10006).y - 2, this.width, this.y + this.height - (getWidget(10006).y - 2), GameConstants.themeBackground);
						// The clip is widened to the full width from this screen's top, so
						// children outside the frame still draw.
						g.setClip(0, this.y, MainCanvas.screenWidth, MainCanvas.screenHeight);
						this.paintChildren(g);
						Utils.drawPlainFrame(g, this.x, this.y, this.width, this.height);
					} else if (getWidget(10024).isVisible()) {
						int selected = ((ContainerWidget) getWidget(10024)).getCursor();
						if (Dispatcher.tooltip != null) {
							Dispatcher.tooltip.hide();
							ContainerWidget container = (ContainerWidget) getWidget(10024);
							// The tooltip sits over the middle of the selected column: x 10,
							// column width 60 and column 2 give 10 + 120 + 30 = 160.
							Dispatcher.tooltip.show(container.x + selected * container.getColWidth(0) + container.getColWidth(0) / 2,
									container.y + 10, g);
						}
						ItemList list = (ItemList) getWidget(10025);
						// The list box is striped one pixel wider on each side and one pixel
						// taller than the list.
						Utils.drawStripes(g, (list).x - 1, (list).y, (list).width + 2, (list).height + 1, (list).width + 2);
						g.setColor(GameConstants.themeHint);
						g.drawRect((list).x, (list).y, (list).width, (list).height);
						this.paintChildren(g);
					} else {
						Utils.fillClippedRect(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, GameConstants.themeBackground);
						this.paintChildren(g);
						Utils.drawPlainFrame(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 22);
					}
					Utils.drawTitledLabel(g, this.labels[2], 0, 0, MainCanvas.screenWidth, getPackedOffset(this.id));
					Utils.fillClippedRect(g, 0, this.y + MainCanvas.screenHeight - 21, MainCanvas.screenWidth, 21, GameConstants.themeButton);
					Utils.drawDualButtons(g, this.labels[0], this.labels[1], 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					this.hudPanel.drawLogLines(g, this);
					if (getWidget(10024).isVisible()) {
						// While the role list shows, the chain starting at child 10032 is laid out
						// again on every paint.
						this.layoutWidget(10032);
						g.setColor(0xff0000);
						g.drawString("0\u952e\u767b\u5165\u6e38\u620f", (MainCanvas.screenWidth >> 1) - (g.getFont().stringWidth(GameConstants.messageTexts[21]) >> 1), MainCanvas.screenHeight - g.getFont().getHeight() + 2, 0);
					}
					// The scroll bar is drawn only for the plain layout.
					if (!getWidget(10006).isVisible() && !getWidget(10024).isVisible()) {
						Utils.drawScrollBar(g, MainCanvas.screenWidth - 8, 28, this.thumbPos, MainCanvas.screenHeight - 56, this.contentHeight);
					}
					break;
				}
				case 47:
				case 72:
				case 82:
				case 92:
				case 97:
				case 102:
				case 141:
				case 12: {
					this.paintPage(g);
					ChatPanel.drawTitle(g, this);
					break;
				}

				case 50: {
					g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					// Style bit 1 sizes the panel to child 50001, and bit 2 sizes it to 50002 plus
					// 50003. With neither bit set, no panel is drawn.
					if ((this.styleFlags & 1) != 0) {
						Utils.drawInsetPanel(g, this.x, this.y, MainCanvas.screenWidth,
								getWidget(50001).height, 2, GameConstants.themeBackground);
					} else if ((this.styleFlags & 2) != 0) {
						Utils.drawInsetPanel(g, this.x, this.y, MainCanvas.screenWidth,
								getWidget(50002).height +
										getWidget(50003).height,
								2,
								GameConstants.themeBackground);
					}
					this.paintChildren(g);
					break;
				}
				case 87: {
					g.setClip(0, this.y, MainCanvas.screenWidth, this.height);
					Utils.saveClip(g);
					// Painting also sets HudPanel.isBusy: true while screen 87 is on top, false
					// otherwise.
					if (ScreenManager.getInstance().getTopScreenId() == 87) {
						HudPanel.isBusy = true;
					} else {
						HudPanel.isBusy = false;
					}
					Utils.drawStripes(g, this.x, this.y, this.width, this.height, this.width + 2);
					g.setColor(GameConstants.themeHint);
					g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
					this.paintChildren(g);
					break;
				}
				case 109: {
					Utils.fillClippedRect(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, GameConstants.themeBackground);
					try {
						if (background != null) {
							g.drawImage(background, 0, 0, 0);
						}
					} catch (Exception e) {
						// empty catch block
					}
					ContainerWidget container = (ContainerWidget) getWidget(109002);
					// The striped box frames column 1 of container 109002 with a 5-pixel margin: x
					// 10 and a column 0 width of 80 put its left edge at 85.
					int left = container.x + container.getColWidth(0) - 5;
					int top = container.y - 5;
					int boxW = container.getColWidth(1) + 10;
					int boxH = container.height + 10;
					Utils.drawStripes(g, left, top, boxW, boxH, boxW);
					Utils.drawPlainFrame(g, left, top, boxW, boxH);
					this.paintChildren(g);
					g.setColor(GameConstants.colorPalette[2]);
					// The client version string is drawn in the top-left corner after the
					// children.
					g.drawString("\u516c\u6d4b\uff1a" + GameConstants.clientVersion,
							5,
							10,
							0);
					break;
				}
				case 116: {
					Widget panel = getWidget(116001);
					Utils.drawStripes(g, (panel).x - 1, (panel).y, (panel).width + 2, (panel).height + 1, (panel).width + 2);
					this.paintChildren(g);
					if (this.chatPanel.storyLines != null) {
						// Offset in slot 2 drops by one pixel at most once per 50 ms, so text
						// scrolls upward at a paint-independent rate.
						if (System.currentTimeMillis() - ((LongValue) getSlot(0)).value > 50) {
							((IntArg) getSlot(2)).value--;
							((LongValue) getSlot(0)).value = System.currentTimeMillis();
						}
						// Lines are 20 pixels apart and start at the panel bottom plus the slot-2
						// offset, so a falling offset moves them up into the clipped panel.
						int top = panel.y;
						int bottom = top + panel.height;
						g.setColor(0xffffff);
						g.setClip(10, top + 5, MainCanvas.screenWidth, bottom - top - 10);
						int offset = getSlot(2).getValue();
						for (int i = 0; i < this.chatPanel.storyLines.size(); ++i) {
							g.drawString((String) this.chatPanel.storyLines.elementAt(i), this.x + 15, bottom + i * 20 + offset, 0);
						}
						// All lines have scrolled past the top of the panel
						if (bottom + this.chatPanel.storyLines.size() * 20 + offset < top) {
							this.chatPanel.endStory(this);
						}
						break;
					}
					break;
				}
				case 157: {
					// Nothing is drawn while child 157003 is hidden.
					if (!getWidget(157003).isVisible()) break;
					Utils.drawStripes(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight / 3, MainCanvas.screenWidth);
					Utils.saveClip(g);
					g.setClip(0, 5, MainCanvas.screenWidth, MainCanvas.screenHeight / 3 - 10);
					Widget cell = getWidget(157003);
					// Each paint raises the child by one pixel, so this text scrolls at the frame
					// rate, clipped to the top third of the screen.
					--cell.y;
					this.paintChildren(g);
					Utils.restoreClip(g);
					break;
				}
				case 108: {
					this.paintChildren(g);
					break;
				}
				case 210: {
					WorldMap.getInstance().draw(g);
					break;
				}
				default: {
					// Other types draw the base and the children, then the HUD panel, the HUD
					// overlay and the chat popup on top.
					this.paintBase(g);
					this.paintChildren(g);
					this.hudPanel.drawPanel(g);
					this.hudPanel.paint(g);
					ChatPanel.drawPopup(g, this);
				}
			}
		}
	}

	/**
	 * Only type 46 draws here. Its route points are built when the list is null or empty, then
	 * drawn as the outline, the filled polygons and the route line, in that order.
	 */
	private void drawRouteMap(Graphics g, int rx, int ry, int rw, int rh) {
		switch (this.id / 1000) {
			default: {
				break;
			}
			case 46: {
				if (this.actionHandler.routePoints == null || this.actionHandler.routePoints.size() == 0) {
					this.actionHandler.routePoints = this.actionHandler.buildRoute();
				}
				int startX = rx + this.actionHandler.getRouteStart().posX;
				int startY = ry + this.actionHandler.getRouteStart().posY;
				// The arrow box is 40 pixels shorter than the area.
				int boxH = rh - 40;
				int endX = this.actionHandler.getRouteEnd().posX;
				int endY = this.actionHandler.getRouteEnd().posY;
				Utils.drawArrowShape(g, startX, startY, rw, boxH, endX, endY, 6250335, 0, this.actionHandler.routePoints);
				Utils.fillPolygons(g, this.actionHandler.routeFill, 8618883);
				Utils.drawRoute(g, this.actionHandler.routeLine, this.id / 1000);
			}
		}
	}

	/**
	 * Type 125 draws two fields for children 125004 and 125006 from the Dispatcher's two values.
	 * Type 46 lets the Dispatcher paint its own overlay.
	 */
	protected void drawOverlays(Graphics g) {
		switch (this.id / 1000) {
			default: {
				break;
			}
			case 125: {
				Dispatcher.drawField(g, this, 125004, 2, this.actionHandler.valueA);
				Dispatcher.drawField(g, this, 125006, 2, this.actionHandler.valueB);
				break;
			}
			case 46: {
				this.actionHandler.paint(g);
			}
		}
	}

	// Digit keys are forwarded as values 27..36, the two soft keys as 37 and 38
	public final void forwardSelection(int key, GameScreen target) {
		// Without a listener nothing is forwarded.
		if (this.listener == null) {
			return;
		}
		// While a raw key is held, only digit keys are forwarded: the key at keyCodes[digit + 9]
		// becomes code digit + 27, so the key at keyCodes[12] gives 30. Any other held key, and
		// the key argument, are then ignored.
		if (MainCanvas.currentKey != 0) {
			for (int digit = 0; digit <= 9; ++digit) {
				if (MainCanvas.currentKey != GameConstants.keyCodes[digit + 9]) continue;
				target.onCommand(digit + 27, this.listener);
				return;
			}
			return;
		}
		// With no key held, the key argument decides: keyCodes[7] gives 37 and keyCodes[8] gives
		// 38.
		if (key == GameConstants.keyCodes[7]) {
			target.onCommand(37, this.listener);
		} else if (key == GameConstants.keyCodes[8]) {
			target.onCommand(38, this.listener);
		}
	}


    /**
     * Input entry point. keyState and keyCode are zero when nothing was pressed; touchX and touchY
     * are the touch point, with -1 meaning no touch. Many branches still run their periodic work
     * on a call where both keys are zero, so this is also called as a per-frame tick.
     */
    public void handleInput(int keyState, int keyCode, int touchX, int touchY) {
        // With GameState.phase nonzero, a key press sends request 2405 and resets the phase, and a
        // call with no key does nothing. Either way no other handling runs on this call.
        if (GameState.phase != 0) {
            if (keyState != 0 || keyCode != 0) {
                Messenger.begin();
                Messenger.send(2405, new ByteArg((byte) 4));
                GameState.phase = 0;
                return;
            }
        } else {
            // After more than 180000 ms (three minutes) since sessionResetStart was set, the session is
            // reset. A value of zero or less means the timer is not running.
            if (MainCanvas.sessionResetStart > 0L && System.currentTimeMillis() - MainCanvas.sessionResetStart > 180000L) {
                Dispatcher.resetSession();
            }
            // Drop a repeated click that arrives inside the debounce interval.
            if (keyState != 0 || touchX != -1 && touchY != -1) {
                // The threshold is GameConstants.tapDebounce read as milliseconds. A press that
                // comes too soon has its key and touch cleared here, not returned, so the rest of
                // the method still runs as an idle tick.
                if (System.currentTimeMillis() - this.lastClickTime > GameConstants.tapDebounce) {
                    this.lastClickTime = System.currentTimeMillis();
                } else {
                    keyState = 0;
                    touchX = -1;
                    touchY = -1;
                }
            }
            // Scrolling, focus movement and soft-key hotkeys run before the per-type handling, so
            // the cases below see focus already moved by this key.
            this.handleScroll(keyState);
            this.navigateFocus(keyState, keyCode);
            this.handleHotkeys(keyCode);
            int group = this.id / 1000;
            // Pages tagged -26858 get generic handling first. Back goes to advancePage, and the
            // other keys open text entry, pick a numbered row or turn the page. The per-type
            // switch still runs afterwards unless a branch returns.
            if (this.tag == -26858) {
                if (keyCode == GameConstants.keyCodes[0]) {
                    this.advancePage();
                } else {
                    // On the page with id 301000, the secondary key sends a fixed request and
                    // stops.
                    if (keyCode == GameConstants.keyCodes[1] && this.id == 301000) {
                        Messenger.begin();
                        Messenger.send(1608, new ShortValue((short) 2), new IntArg(301096));
                        return;
                    }
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyCode != GameConstants.keyCodes[2] && keyCode != GameConstants.keyCodes[3]
                                && keyCode != GameConstants.keyCodes[7] && keyCode != GameConstants.keyCodes[8]) {
                            // Digit keys other than the one at keyCodes[14] act on the focused
                            // child: a text field opens the input dialog unless flag 0x40 is set,
                            // and a container selects the row named by the digit.
                            if (MainCanvas.currentKey != GameConstants.keyCodes[14]
                                    && GameConstants.keyCodes[9] <= MainCanvas.currentKey
                                    && MainCanvas.currentKey <= GameConstants.keyCodes[18]
                                    || keyCode == GameConstants.keyCodes[7]) {
                                if (this.current == null) {
                                    return;
                                }
                                byte widgetType;
                                if ((widgetType = this.current.getKind()) == 7) {
                                    TextField textField;
                                    String tempString;
                                    if (((textField = (TextField) this.current).styleFlags & 0x10) != 0) {
                                        tempString = textField.rebuildText().toString();
                                    } else {
                                        tempString = textField.getText().toString();
                                    }
                                    if ((textField.styleFlags & 0x40) == 0) {
                                        Dialog.show("\u8bf7\u8f93\u5165", textField.getMaxLength(), textField.getMode(), tempString, this);
                                    }
                                } else if (widgetType == 12) {
                                    int nextIndex;
                                    // The digit becomes a row index by subtracting 49 below
                                    // keyCodes[14] and 50 from it upward, so the key at
                                    // keyCodes[14] takes no index. For example, currentKey 51
                                    // gives row 2.
                                    if (MainCanvas.currentKey < GameConstants.keyCodes[14]) {
                                        nextIndex = MainCanvas.currentKey - 49;
                                    } else {
                                        nextIndex = MainCanvas.currentKey - 50;
                                    }
                                    if (keyCode == GameConstants.keyCodes[7]) {
                                        nextIndex = 8;
                                    }
                                    if (nextIndex >= ((ContainerWidget) this.current).getCount() || nextIndex < 0) {
                                        return;
                                    }
                                    Label widget;
                                    // The row is chosen only if its first cell is a Label coloured
                                    // 5880912. That cell's index is the row times the column
                                    // count, so row 2 of a three-column container is cell 6.
                                    if ((widget = (Label) ((ContainerWidget) this.current).getCell(nextIndex * ((ContainerWidget) this.current).getColCount())) == null
                                            || widget.color != 5880912) {
                                        return;
                                    }
                                    ((ContainerWidget) this.current).setCursor(nextIndex * ((ContainerWidget) this.current).getColCount());
                                    this.handleSelection(0, group, -1);
                                }
                            }
                        } else {
                            // The keys at keyCodes[2], [3], [7] and [8] go to turnPage.
                            this.turnPage(keyCode, group);
                        }
                    } else {
                        // The primary and secondary keys act on the focused child. Nothing happens
                        // when no child is focused or when the key at keyCodes[14] is held.
                        if (this.current == null) {
                            return;
                        }
                        byte widgetType = this.current.getKind();
                        if (MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                            if (widgetType == 7) {
                                TextField textField;
                                String tempString;
                                if (((textField = (TextField) this.current).styleFlags & 0x10) != 0) {
                                    tempString = textField.rebuildText().toString();
                                } else {
                                    tempString = textField.getText().toString();
                                }
                                // The primary key edits text through listener. The secondary
                                // key edits through this screen, or submits directly when flag
                                // 0x40 blocks editing.
                                if (keyCode == GameConstants.keyCodes[6]) {
                                    Dialog.show("\u8bf7\u8f93\u5165", textField.getMaxLength(), textField.getMode(), tempString, this.listener);
                                } else if (keyCode == GameConstants.keyCodes[1]) {
                                    if ((textField.styleFlags & 0x40) != 0) {
                                        this.handleSelection(0, group, -1);
                                    } else {
                                        Dialog.show("\u8bf7\u8f93\u5165", textField.getMaxLength(), textField.getMode(), tempString, this);
                                    }
                                }
                            } else {
                                this.handleSelection(0, group, -1);
                            }
                        }
                    }
                }
            }
            // While the key at keyCodes[14] is held with a text field focused, the per-type
            // handling is skipped for this call.
            if (MainCanvas.currentKey == GameConstants.keyCodes[14] && this.current != null && this.current.getKind() == 7) {
                return;
            }
            // Most cases return once they have used the key. A break simply ends the method, since
            // nothing follows the switch.
            switch (group) {
                case 1:
                    // Type 1 handles keys only while slot 1 exists.
                    if (this.getSlot(1) != null) {
                        // Slot 1 holds a LongValue time; the cast fails if it holds another DataValue
                        // type. Once it is older than 30000 ms, request 1049 is sent and screen 1
                        // closes before any key is handled.
                        if (this.getSlot(1).asInt() != 0 && System.currentTimeMillis() - ((LongValue) this.getSlot(1)).value > 30000L) {
                            Messenger.begin();
                            Messenger.send(1049, new ByteArg((byte) 1), new ByteArg((byte) 1));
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
                    // A cached payment row is sent once it was refreshed more than 5000 ms ago:
                    // field 1 is the target, and fields 0 and 2 joined by a space form the body.
                    // The cache is then cleared so that it is not sent again.
                    if (this.chatPanel.cachedRows != null && this.chatPanel.lastRefresh != 0L
                            && System.currentTimeMillis() - this.chatPanel.lastRefresh > 5000L) {
                        PaymentSender promptA = new PaymentSender();
                        promptA.send(this.chatPanel.cachedRows[1].toString(),
                                this.chatPanel.cachedRows[0].toString() + " " + this.chatPanel.cachedRows[2].asInt());
                        this.chatPanel.cachedRows = null;
                    }
                    if (keyCode == GameConstants.keyCodes[6] && MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                        this.actionHandler.onConfirmAction(this);
                        return;
                    }
                    break;
                case 4:
                    // Type 4 refreshes on each key press. The primary key submits, and keys 7 and
                    // 8 scroll the Dispatcher list up and down.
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
                    // Idle calls do nothing. Any key clears the tip, the primary key first steps
                    // the page back, and onBagKey then always runs.
                    if (keyCode == 0 && keyState == 0) {
                        break;
                    }
                    this.hudPanel.setTipLevel(0);
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.changePage(-1, this);
                    }
                    this.actionHandler.onBagKey(this);
                    return;
                case 6:
                    // While text field 6005 is not focused, digit keys pick list rows. The row
                    // index uses the same 49/50 rule as above and must be below the list's item
                    // count.
                    if (this.current.id != 6005 && MainCanvas.currentKey != GameConstants.keyCodes[14]
                            && MainCanvas.currentKey >= GameConstants.keyCodes[10] && MainCanvas.currentKey <= GameConstants.keyCodes[18]) {
                        String text = ((TextField) this.getWidget(6005)).getText().toString();
                        int row;
                        if (MainCanvas.currentKey < GameConstants.keyCodes[14]) {
                            row = MainCanvas.currentKey - 49;
                        } else {
                            row = MainCanvas.currentKey - 50;
                        }
                        if (row >= ((ListWidget) this.getWidget(6006)).getItemCount()) {
                            return;
                        }
                        this.actionHandler.onTextEntry(row, text);
                        return;
                    }
                    break;
                case 7:
                    {
                        // The check here is on MainCanvas.currentKey, not keyState. onToggle is
                        // always called at the end, with chosen telling whether a panel was selected or
                        // an item chosen.
                        if (keyCode == 0 && MainCanvas.currentKey == 0) {
                            break;
                        }
                        boolean chosen = false;
                        if (ScreenManager.getInstance().findScreen(1) == null && MainCanvas.currentKey >= GameConstants.keyCodes[10]
                                && MainCanvas.currentKey <= GameConstants.keyCodes[17]) {
                            // Digit keys focus tab labels from 7018 while screen 1 is closed:
                            // currentKey 49 focuses 7018 and 52 focuses 7021.
                            this.setFocus(7018 + MainCanvas.currentKey - 49);
                            chosen = true;
                        } else if (keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1]) {
                            chosen = true;
                            this.actionHandler.onSelect(this);
                        }
                        this.actionHandler.onToggle(this, chosen);
                        return;
                    }
                case 8:
                    {
                        int focusId;
                        // A key press on list 8010 or 8014 first goes to onBack, and both soft
                        // keys then cancel.
                        if (((focusId = this.getCurrentId()) == 8010 || focusId == 8014) && Dispatcher.isKeyPressed(keyState, keyCode)) {
                            this.actionHandler.onBack(this);
                        }
                        if (keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[1]) {
                            this.actionHandler.onCancel(this);
                        }
                        // The arrow handling below runs only when keyState is keyCodes[2], [3] or
                        // [4].
                        if (keyState != GameConstants.keyCodes[2] && keyState != GameConstants.keyCodes[3] && keyState != GameConstants.keyCodes[4]) {
                            break;
                        }
                        if (focusId == 8010) {
                            if (keyCode == GameConstants.keyCodes[3]) {
                                // Moving between the paired lists shifts the selection by one and
                                // wraps over five entries: 0 in 8010 becomes 4 in 8014, and 4 in
                                // 8014 becomes 0 in 8010.
                                int selected = ((ListWidget) this.getWidget(8010)).getSelectedIndex();
                                ((ListWidget) this.getWidget(8014)).setSelectedIndex((selected + 5 - 1) % 5);
                                this.setFocus(8014);
                            }
                        } else if (focusId == 8014 && keyCode == GameConstants.keyCodes[2]) {
                            int selected = ((ListWidget) this.getWidget(8014)).getSelectedIndex();
                            ((ListWidget) this.getWidget(8010)).setSelectedIndex((selected + 1) % 5);
                            this.setFocus(8010);
                        }
                        // With focus on 8001 to 8004, the pending ids are reset, and slot 0
                        // chooses between entering the game (0) and the battle command.
                        if (8001 <= focusId && focusId <= 8004) {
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
                        Dispatcher.navigate(-1, this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[8]) {
                        Dispatcher.navigate(1, this);
                        return;
                    }
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        break;
                    }
                    this.actionHandler.onTrade(this);
                    return;
                case 10:
                    // Key codes other than back go to the HUD panel's handler, unless the key at
                    // keyCodes[14] is held, and the view is then synced.
                    if (keyCode != 0) {
                        if (keyCode != GameConstants.keyCodes[0] && MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                            this.hudPanel.handleKey(this, keyCode);
                            HudPanel.syncView(this);
                            return;
                        }
                        if (keyCode == GameConstants.keyCodes[0]) {
                            // Back while the name field shows moves to the role list with cursor
                            // 0. Otherwise back leaves for login screen 2, refills the account and
                            // password from the saved record, and stops the secondary channel.
                            if (this.getWidget(10006).isVisible()) {
                                ((ContainerWidget) this.getWidget(10024)).setCursor(0);
                                this.actionHandler.onOpen((byte) 2, this);
                                return;
                            }
                            ScreenManager.getInstance().finishScreen(10);
                            GameScreen loginScreen = ScreenManager.getInstance().showScreen(2);
                            String[] login;
                            if ((login = Utils.getLoginField("PET_OL_Login_NEW", 1, 0)) != null) {
                                ((TextField) loginScreen.getWidget(2015)).setText(login[1]);
                                ((TextField) loginScreen.getWidget(2016)).setText(login[2]);
                            }
                            this.gameManager.secondaryChannel.clearQueue();
                            this.gameManager.secondaryChannel.shutdown();
                            return;
                        }
                        break;
                    }
                    // With no key code, keyCodes[9] on list 10024 sends request 1081 for the
                    // selected role when that role's field 2 is nonzero, and waits up to 50000 ms
                    // for the reply.
                    if (MainCanvas.currentKey == GameConstants.keyCodes[9]) {
                        // Nothing is sent while screen 1 is open.
                        if (ScreenManager.getInstance().findScreen(1) != null) {
                            return;
                        }
                        if (this.getCurrentId() == 10024) {
                            int roleIndex = ((ContainerWidget) this.getWidget(10024)).getCursor();
                            if (((DataValue[]) this.chatPanel.roleList.elementAt(roleIndex))[2].asInt() != 0) {
                                Messenger.begin();
                                Messenger.send(1081, new IntArg(((DataValue[]) this.chatPanel.roleList.elementAt(roleIndex))[0].asInt()));
                                MainCanvas.setNetworkWait(true, false);
                                MainCanvas.networkTimeout = 50000L;
                            }
                        }
                        return;
                    }
                    break;
                case 11:
                    // Type 11 clears the tip on every call. For a key code, onEnterSettings runs
                    // when it is the primary key, and then one of two step handlers runs according
                    // to pendingStep.
                    this.hudPanel.setTipLevel(0);
                    if (keyCode != 0) {
                        if (keyCode == GameConstants.keyCodes[6]) {
                            this.actionHandler.onEnterSettings(this);
                        }
                        if (this.actionHandler.pendingStep == 3) {
                            this.actionHandler.onStepThree(this);
                            return;
                        }
                        this.actionHandler.onStepOther(this);
                        return;
                    }
                    break;
                case 12:
                    // Keys 2 and 7 spin by -1 and keys 3 and 8 by +1, passing slots 2 and 3 as the
                    // current values. The primary key goes to onBackKey.
                    if (keyCode != GameConstants.keyCodes[2] && keyCode != GameConstants.keyCodes[7]) {
                        if (keyCode != GameConstants.keyCodes[3] && keyCode != GameConstants.keyCodes[8]) {
                            if (keyCode == GameConstants.keyCodes[6]) {
                                this.actionHandler.onBackKey(0, this);
                                return;
                            }
                            break;
                        }
                        this.actionHandler.onSpin(this, 1, this.getSlot(2).asInt(), this.getSlot(3).asInt(), (byte) 0);
                        return;
                    }
                    this.actionHandler.onSpin(this, -1, this.getSlot(2).asInt(), this.getSlot(3).asInt(), (byte) 0);
                    return;
                case 13:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onDialogDone(this);
                    }
                    // Only a key press with a pending box and a Dispatcher that is not busy
                    // submits. parts[0] is parsed as the record id to look up, and a null parts
                    // clears the tip.
                    if (keyState != 0 && this.actionHandler.pendingBox != null && !this.actionHandler.busy) {
                        String[] parts = this.actionHandler.fetchParts(13001, this);
                        this.actionHandler.onSubmitItem(true, this);
                        Item item = null;
                        if (parts != null) {
                            item = GameState.findRecordIn(Integer.parseInt(parts[0]), GameState.records);
                        } else {
                            this.hudPanel.setTipLevel(0);
                        }
                        if (this.getCurrentId() == 13001) {
                            // The item panel opens only if the found item is the same object as
                            // one in GameState.records; a null item never matches.
                            for (int i = 0; i < GameState.records.size(); i++) {
                                if (item == (Item) GameState.records.elementAt(i)) {
                                    Dispatcher.openItemPanel(13001, this, item);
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
                        // Slot 0 is a request time; more than 5000 ms after it, the guild view is
                        // refreshed instead of keys being handled. A time of 0 or less turns the
                        // check off.
                        long requestTime;
                        if (this.getSlot(0) != null && (requestTime = ((LongValue) this.getSlot(0)).value) > 0L
                                && System.currentTimeMillis() - requestTime > 5000L) {
                            this.actionHandler.refreshGuild(true, this);
                            return;
                        }
                        if (keyState != 0) {
                            if (this.getWidget(16002) != null && this.getWidget(16002).isVisible()) {
                                this.actionHandler.refreshGuild(true, this);
                                return;
                            }
                            this.hudPanel.setTipLevel(0);
                            DataValue[] options;
                            if (this.current == this.getWidget(16001) && (options = this.actionHandler.buildOptions(this)) != null) {
                                String[] tipLines = new String[2];
                                tipLines[0] = Utils.appendString(Utils.appendString(Utils.appendString((StringBuffer) null, GameConstants.messageTexts[6]),
                                        Utils.getRankLabel(options[4].asInt())), options[3].toString()).toString();
                                StringBuffer buffer = Utils.appendString((StringBuffer) null, GameConstants.messageTexts[7]);
                                if (options[5].asInt() > GameState.player.getFrameType(5)) {
                                    Utils.appendString(buffer, "*2");
                                }
                                tipLines[1] = Utils.appendLong(buffer, options[5].asInt()).toString();
                                this.hudPanel.positionTipArea(((ContainerWidget) this.getWidget(this.current.id)).cellX(((ContainerWidget) this.getWidget(16001)).getCursor(), true),
                                        ((ContainerWidget) this.getWidget(this.current.id)).cellY(((ContainerWidget) this.getWidget(16001)).getCursor(), true), tipLines);
                                this.hudPanel.setTipLevel(1016);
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
                    // Key presses refresh grid 20013 while 20030 is focused and then tick the bag.
                    // The primary key confirms unless keyCodes[14] is held. Key 8 sends on channel
                    // 1 and trims the shared chat lines.
                    if (keyState != 0) {
                        if (this.getWidget(20030) != null && this.getCurrentId() == 20030) {
                            this.chatPanel.fillItemCells(this, 20013, 0, false);
                        }
                        this.actionHandler.onBagTick(this);
                    }
                    if (keyCode == GameConstants.keyCodes[6] && MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                        this.actionHandler.onBagConfirm(this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[8]) {
                        this.chatPanel.channel = 1;
                        this.chatPanel.sendMessage(this.chatPanel.channel);
                        this.hudPanel.chatLines = this.chatPanel.privateChat;
                        // Old chat lines are removed from the front so at most WorldCanvas.chatLimit
                        // remain. With 105 lines and a limit of 100, five are removed.
                        if (this.hudPanel.chatLines.size() > WorldCanvas.chatLimit) {
                            int excess = this.hudPanel.chatLines.size() - WorldCanvas.chatLimit;
                            for (int i = 0; i < excess; i++) {
                                this.hudPanel.chatLines.removeElementAt(0);
                            }
                        }
                        ChatPanel.refreshList(20016, ((ItemList) this.getWidget(20016)).getItemCount() + 1, this.hudPanel.chatLines, this);
                        ((TextField) this.getWidget(20014)).setText("");
                        return;
                    }
                    break;
                case 21:
                    // Every 300 ms while GameState.score is nonzero, slot 0 gets the new time and
                    // the matching highlights blink. Bits 0 to 4 address cells 0 to 4 of 21006 and
                    // bit 5 addresses cell 0 of 21007, so score 33 toggles 21006 cell 0 and 21007
                    // cell 0.
                    if (GameState.score != 0 && this.getSlot(0) != null
                            && System.currentTimeMillis() - ((LongValue) this.getSlot(0)).value > 300L) {
                        this.setSlot(0, new LongValue(System.currentTimeMillis()));
                        int rowId = 21006;
                        int position = 0;
                        int bit = 1;
                        // Toggle the highlight of every entry whose bit is set in the score mask.
                        while (position < 6) {
                            if ((bit & GameState.score) != 0) {
                                if (position == 5) {
                                    rowId = 21007;
                                }
                                Widget widget;
                                if ((widget = GameScreen.findWidget(this, rowId, position % 5)).color != GameConstants.colorPalette[3]) {
                                    widget.color = GameConstants.colorPalette[3];
                                } else {
                                    widget.color = GameConstants.colorPalette[0];
                                }
                            }
                            position++;
                            bit <<= 1;
                        }
                    }
                    if (keyCode == 0 && keyState == 0) {
                        break;
                    }
                    if (this.getCurrentId() == 21012 || this.getCurrentId() == 21013) {
                        ChatPanel.focusList(21003, this);
                        // Containers 21013 and 21012 are treated as three and two columns wide.
                        // Cursor 5 over 2 gives 2, plus 1 is 3, so flag 128 is set when the count
                        // is 3, which marks the last row.
                        int threshold = this.current.id == 21013 ? 3 : 2;
                        boolean onLastRow = ((ContainerWidget) this.current).getCursor() / threshold + 1 == ((ContainerWidget) this.current).getCount();
                        this.current.setFlag(128, onLastRow);
                    }
                    if (keyCode == GameConstants.keyCodes[6] && MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                        this.chatPanel.confirmChat(this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[8]) {
                        this.chatPanel.sendMessage(this.chatPanel.channel);
                        return;
                    }
                    break;
                case 22:
                    // Type 22 mirrors type 21 for its own children, and refreshTeamChat runs on
                    // every call, idle ones included.
                    if (keyCode != 0) {
                        if (this.getCurrentId() == 22012 || this.getCurrentId() == 22013) {
                            ChatPanel.focusList(22003, this);
                        }
                        if (keyCode == GameConstants.keyCodes[6] && MainCanvas.currentKey != GameConstants.keyCodes[14]) {
                            this.chatPanel.confirmTeamChat(this);
                        } else if (keyCode == GameConstants.keyCodes[8]) {
                            this.chatPanel.channel = 1;
                            this.chatPanel.sendMessage(this.chatPanel.channel);
                        }
                    }
                    this.chatPanel.refreshTeamChat(this);
                    if (this.getWidget(22012) != null && (this.getWidget(22012).isSelected() || this.getWidget(22013).isSelected())) {
                        int threshold = 2;
                        if (this.current.id == 22013) {
                            threshold = 3;
                        }
                        // On the last row flag 128 is set and the switch ends; off the last row it
                        // is cleared and the method returns at once.
                        if (((ContainerWidget) this.current).getCursor() / threshold + 1 == ((ContainerWidget) this.current).getCount()) {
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
                    this.chatPanel.confirmSetting(this);
                    return;
                case 26:
                case 27:
                    {
                        // For type 26, any key shows the skill detail. While screen 120 or 107
                        // carries style bit 1, the confirm keys store the selected row as the auto
                        // target and back closes type 26. Type 27 skips this and only forwards
                        // keys below.
                        if (this.id / 1000 == 26 && (keyCode != 0 || keyState != 0)) {
                            GameScreen autoScreen = ScreenManager.getInstance().findScreen(120);
                            GameScreen petScreen = ScreenManager.getInstance().findScreen(107);
                            this.hudPanel.showSkillDetail(this, BattleScreen.menuType);
                            if (autoScreen != null && (autoScreen.styleFlags & 1) != 0 || petScreen != null && (petScreen.styleFlags & 1) != 0) {
                                if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                                    if (keyCode == GameConstants.keyCodes[0]) {
                                        ScreenManager.getInstance().finishScreen(26);
                                    }
                                } else {
                                    HudPanel.getInstance().saveAutoSettings(1, (String) null);
                                    DataValue[] selectedRow;
                                    // The selected row fields used are 0 for the name, 1 and 2 for
                                    // the target values, 4 for the icon id and 8 for the target
                                    // type; only mode 0 also saves field 8.
                                    if ((selectedRow = this.hudPanel.findSelectedRow(this, BattleScreen.menuType)) == null) {
                                        return;
                                    }
                                    String name = selectedRow[0].toString();
                                    Sprite sprite = BattleMenu.createIcon(selectedRow[4].asInt());
                                    if (this.hudPanel.mode == 0) {
                                        this.hudPanel.setAutoTargets(selectedRow[1].asInt(), selectedRow[2].asInt(), 99, true);
                                        WorldCanvas.autoTargetType = selectedRow[8].asInt();
                                        // Saved settings are joined with "|": for example
                                        // "Name|3|7|12|1" in mode 0. Mode 1 omits the type, and
                                        // writes an empty entry 2 first when none exists.
                                        String setting = selectedRow[0].toString() + "|" + selectedRow[1].asInt() + "|" + selectedRow[2].asInt() + "|"
                                                + selectedRow[4].asInt() + "|" + selectedRow[8].asInt();
                                        HudPanel.getInstance().saveAutoSettings(2, setting);
                                    } else {
                                        this.hudPanel.setAutoTargets(selectedRow[1].asInt(), selectedRow[2].asInt(), 99, false);
                                        String setting = selectedRow[0].toString() + "|" + selectedRow[1].asInt() + "|" + selectedRow[2].asInt() + "|"
                                                + selectedRow[4].asInt();
                                        if (RecordStore.readString("PET_OL_AutoAttackSet", 2) == null) {
                                            HudPanel.getInstance().saveAutoSettings(2, "");
                                        }
                                        HudPanel.getInstance().saveAutoSettings(3, setting);
                                    }
                                    Label label;
                                    (label = new Label("", 0, 0)).setAdornment(sprite);
                                    label.setText(name);
                                    label.color = GameConstants.colorPalette[9];
                                    // The new label goes to cell 4 of grid 120011 or 107003 in
                                    // mode 0, and of 120014 or 107006 in mode 1, preferring screen
                                    // 120 when both are open.
                                    if (this.hudPanel.mode == 0) {
                                        if (autoScreen != null) {
                                            ((ContainerWidget) autoScreen.getWidget(120011)).setCell(label, 4);
                                        } else if (petScreen != null) {
                                            ((ContainerWidget) petScreen.getWidget(107003)).setCell(label, 4);
                                        }
                                    } else if (autoScreen != null) {
                                        ((ContainerWidget) autoScreen.getWidget(120014)).setCell(label, 4);
                                    } else if (petScreen != null) {
                                        ((ContainerWidget) petScreen.getWidget(107006)).setCell(label, 4);
                                    }
                                    if (this.hudPanel.mode == 0) {
                                        this.hudPanel.targetName = name;
                                        this.hudPanel.targetBadge = sprite;
                                    } else {
                                        this.hudPanel.secondaryName = name;
                                        this.hudPanel.secondaryBadge = sprite;
                                    }
                                    if (this.hudPanel.mode == 0) {
                                        // Mode 0 resets every auto flag except the last. Slot 1
                                        // gets the icon in cell 3 and flag 1; the others get a
                                        // "--" cell at slot * 3 and flag 0.
                                        for (int slot = 0; slot < this.hudPanel.autoFlags.length - 1; slot++) {
                                            if (slot != 1) {
                                                this.hudPanel.autoFlags[slot] = 0;
                                                Label slotLabel = new Label("--", GameConstants.colorPalette[9], 0);
                                                if (autoScreen != null) {
                                                    ((ContainerWidget) autoScreen.getWidget(120011)).setCell(slotLabel, slot * 3);
                                                } else if (petScreen != null) {
                                                    ((ContainerWidget) petScreen.getWidget(107003)).setCell(slotLabel, slot * 3);
                                                }
                                            } else {
                                                Label slotLabel;
                                                (slotLabel = new Label("", 0, 0)).setAdornment(new Sprite(5650000));
                                                this.hudPanel.autoFlags[1] = 1;
                                                if (autoScreen != null) {
                                                    ((ContainerWidget) autoScreen.getWidget(120011)).setCell(slotLabel, 3);
                                                } else if (petScreen != null) {
                                                    ((ContainerWidget) petScreen.getWidget(107003)).setCell(slotLabel, 3);
                                                }
                                                if (this.hudPanel.mode == 0) {
                                                    this.hudPanel.autoSetting[2] = 99;
                                                } else {
                                                    this.hudPanel.altAutoSetting[2] = 99;
                                                }
                                            }
                                        }
                                    } else {
                                        // Mode 1 covers all secondary flags. A flag of 1 other
                                        // than slot 1 is reset to "--"; every other slot, slot 1
                                        // included, takes the icon branch, which writes cell 3 and
                                        // sets flag 1 again.
                                        for (int slot = 0; slot < this.hudPanel.secondaryAutoFlags.length; slot++) {
                                            if (this.hudPanel.secondaryAutoFlags[slot] == 1 && slot != 1) {
                                                this.hudPanel.secondaryAutoFlags[slot] = 0;
                                                Label slotLabel = new Label("--", GameConstants.colorPalette[9], 0);
                                                if (autoScreen != null) {
                                                    ((ContainerWidget) autoScreen.getWidget(120014)).setCell(slotLabel, slot * 3);
                                                } else if (petScreen != null) {
                                                    ((ContainerWidget) petScreen.getWidget(107006)).setCell(slotLabel, slot * 3);
                                                }
                                            } else {
                                                Label slotLabel;
                                                (slotLabel = new Label("", 0, 0)).setAdornment(new Sprite(5650000));
                                                this.hudPanel.secondaryAutoFlags[1] = 1;
                                                if (autoScreen != null) {
                                                    ((ContainerWidget) autoScreen.getWidget(120014)).setCell(slotLabel, 3);
                                                } else if (petScreen != null) {
                                                    ((ContainerWidget) petScreen.getWidget(107006)).setCell(slotLabel, 3);
                                                }
                                                if (this.hudPanel.mode == 0) {
                                                    this.hudPanel.autoSetting[2] = 99;
                                                } else {
                                                    this.hudPanel.altAutoSetting[2] = 99;
                                                }
                                            }
                                        }
                                    }
                                    HudPanel.getInstance().saveAutoSettings(1, (String) null);
                                    ScreenManager.getInstance().finishScreen(26);
                                }
                            }
                        }
                        BattleScreen battleScreen = null;
                        // Any key code is also passed to battle screen 24. Pet screen 107 is
                        // passed as the target only when it is open and screen 120 is not.
                        if (keyCode != 0) {
                            battleScreen = (BattleScreen) ScreenManager.getInstance().findScreen(24);
                            GameScreen petScreen = ScreenManager.getInstance().findScreen(107);
                            GameScreen autoScreen = ScreenManager.getInstance().findScreen(120);
                            if (battleScreen != null) {
                                if (petScreen != null && autoScreen == null) {
                                    battleScreen.onKey(keyCode, battleScreen, petScreen);
                                } else {
                                    battleScreen.onKey(keyCode, battleScreen, this);
                                }
                            }
                        }
                        // Back also closes this panel on the battle screen.
                        if (keyCode == GameConstants.keyCodes[0] && battleScreen != null) {
                            battleScreen.closePanel(this.id);
                            return;
                        }
                        break;
                    }
                case 28:
                case 29:
                case 30:
                    // Confirm keys, unless keyCodes[14] is held, apply the setting. Back clears
                    // nestedMenuEntry and closes the screen.
                    if (keyCode != GameConstants.keyCodes[1] && keyCode != GameConstants.keyCodes[6] || MainCanvas.currentKey == GameConstants.keyCodes[14]) {
                        if (keyCode == GameConstants.keyCodes[0]) {
                            nestedMenuEntry = -1;
                            ScreenManager.getInstance().finishScreen(this.id / 1000);
                            return;
                        }
                        break;
                    }
                    GameManager.dispatchClose(this);
                    return;
                case 45:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        // The primary key confirms first; then any key refreshes the option list
                        // and returns.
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
                    // A touch goes to onTouch; otherwise the primary key runs onAlt. Key presses
                    // also drag.
                    if (touchX >= 0 && touchY >= 0) {
                        this.actionHandler.onTouch(touchX, touchY, this);
                    } else if (keyCode != 0 && keyCode == GameConstants.keyCodes[6]) {
                        this.actionHandler.onAlt();
                    }
                    // The overlay is rebuilt only while a data stream or pending requests exist
                    // and child 46003 is present. Its box is the screen less 40 pixels of height,
                    // built around the Dispatcher's position.
                    if (Dispatcher.dataStream == null && Dispatcher.pendingCount() <= 0 || this.getWidget(46003) == null) {
                        break;
                    }
                    Dispatcher.showOverlay(this.actionHandler.overlayText, this.actionHandler.buildOverlay(MainCanvas.screenWidth, MainCanvas.screenHeight - 40,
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
                    // Any touch replaces the key with 999 before it is passed on.
                    if (touchX != -1 || touchY != -1) {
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
                        HudPanel.handleGuildPageKey(this, keyCode);
                        return;
                    }
                    break;
                case 57:
                    if (keyState == 0 && keyCode == 0) {
                        break;
                    }
                    if (this.getSlot(1) != null && this.getSlot(1).asInt() == 1) {
                        this.setFocus(57020);
                        return;
                    }
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        break;
                    }
                    this.actionHandler.onStoreConfirm(this);
                    return;
                case 61:
                    this.hudPanel.onEnterGame(this);
                    return;
                case 64:
                    if (keyState != 0) {
                        this.chatPanel.fillItemGrid(this, this.hudPanel.rentItems, 64005, 64004, false, true);
                    }
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.hudPanel.onRentItemClick(this);
                        return;
                    }
                    break;
                case 65:
                    HudPanel.handleLadder(this);
                    return;
                case 71:
                    {
                        // Keeps the cursor of container 71003 off the first row: with three
                        // columns, cursor 1 moves to 3.
                        if (keyState == 0 && keyCode == 0 || this.getWidget(71002) == null || this.getCurrentId() != 71003) {
                            break;
                        }
                        ContainerWidget container;
                        int step = (container = (ContainerWidget) this.getWidget(71003)).getColCount();
                        if (container.getCursor() < step) {
                            container.setCursor(step);
                        }
                        return;
                    }
                case 78:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.hudPanel.onRechargeKey(this);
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
                        this.hudPanel.stepRecordPage(this, -1);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[3]) {
                        this.hudPanel.stepRecordPage(this, 1);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[6]) {
                        Dispatcher.joinTeam(this);
                        return;
                    }
                    break;
                case 87:
                    {
                        if (keyState == 0 && keyCode == 0) {
                            break;
                        }
                        if (this.getWidget(87006) == null) {
                            return;
                        }
                        int currentId = this.getCurrentId();
                        ContainerWidget memberList = (ContainerWidget) this.getWidget(87006);
                        ContainerWidget optionList;
                        int selected = (optionList = (ContainerWidget) this.getWidget(87008)).getCursor();
                        // The option list normally starts at row 1. When row 1 is selected and
                        // teamSlots[0] is 0, the first usable row is 2.
                        int minIndex = 1;
                        if (selected == 1 && this.chatPanel.teamSlots[selected - 1] == 0) {
                            minIndex = 2;
                        }
                        // keyCodes[4] in the first two rows moves focus between the member and
                        // option lists, provided the list being left has position[0] other than
                        // -1.
                        if (keyState == GameConstants.keyCodes[4]) {
                            if (currentId == 87006 && memberList.getCursor() < 2 && memberList.position[0] != -1) {
                                this.setFocus(87008);
                            } else if (currentId == 87008 && optionList.getCursor() < 2 && optionList.position[0] != -1) {
                                this.setFocus(87006);
                            }
                        }
                        if (currentId == 87008 && optionList.getCursor() < minIndex) {
                            optionList.setCursor(minIndex);
                        }
                        // Above the last two member rows, keyCodes[4] puts the cursor on row 2, or
                        // on the second-to-last row when slot 1 is 0, and keyCodes[5] puts it on
                        // row 4.
                        if (currentId == 87006 && memberList.getCursor() < memberList.getRowCount() - 2) {
                            if (keyState == GameConstants.keyCodes[4]) {
                                memberList.setCursor(2);
                                if (this.getSlot(1).asInt() == 0) {
                                    memberList.setCursor(memberList.getRowCount() - 2);
                                }
                            } else if (keyState == GameConstants.keyCodes[5]) {
                                memberList.setCursor(4);
                            }
                        }
                        if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                            if (keyCode == GameConstants.keyCodes[0]) {
                                // Back while detail 87003 shows returns to the member list: it
                                // restores the captions, hides the detail and member children,
                                // resets the scroll and takes contentHeight from
                                // chatPanel.leaderId. Otherwise back closes type 87.
                                if (this.getWidget(87003).isVisible()) {
                                    this.setLabels(GameConstants.mainMenuLabels[198], GameConstants.menuLabels[0], GameConstants.menuLabels[1]);
                                    this.hideWidget(87003);
                                    this.setWidgetState(87006, 1);
                                    ChatPanel.resetMembers(this);
                                    for (int i = 0; i < this.chatPanel.memberCount; i++) {
                                        this.hideWidget(i + 87012);
                                    }
                                    GameScreen.setScrollOffset(this, 0);
                                    this.thumbPos = 0;
                                    this.contentHeight = this.chatPanel.leaderId;
                                    break;
                                }
                                ScreenManager.getInstance().finishScreen(87);
                            }
                        } else if (currentId == 87006) {
                            int memberIndex;
                            // On the member list, the second-to-last row sends 1533 and waits, the
                            // last row sends 1527 with flag 1, and row 2 sends 1527 with type 4
                            // and value 330.
                            if ((memberIndex = memberList.getCursor()) == memberList.getRowCount() - 2) {
                                MainCanvas.setNetworkWait(true, false);
                                Messenger.begin();
                                Messenger.send(1533, new ByteArg((byte) 5));
                                break;
                            }
                            if (memberIndex == memberList.getRowCount() - 1) {
                                Messenger.begin();
                                Messenger.send(1527, new ByteArg((byte) 5), new ByteArg((byte) 1));
                                break;
                            }
                            if (memberIndex == 2) {
                                Messenger.begin();
                                Messenger.send(1527, new ByteArg((byte) 4), new IntArg(330), new ByteArg((byte) 1));
                                break;
                            }
                        } else if (currentId == 87008) {
                            // On the option list, the last row sends 88000 with 1 and the row
                            // before it with 0. Other rows from 1 send the team slot just before
                            // them, except row 1 when that slot is 0.
                            if (selected == optionList.getRowCount() - 1) {
                                Messenger.begin();
                                Messenger.send(1608, new ShortValue((short) 2), new IntArg(88000), new IntArg(1));
                                HudPanel.resumeFlag = false;
                                break;
                            }
                            if (selected == optionList.getRowCount() - 2) {
                                HudPanel.resumeFlag = false;
                                Messenger.begin();
                                Messenger.send(1608, new ShortValue((short) 2), new IntArg(88000), new IntArg(0));
                                break;
                            }
                            if (selected != 0 && (selected != 1 || this.chatPanel.teamSlots[selected - 1] != 0)) {
                                HudPanel.resumeFlag = false;
                                MainCanvas.setNetworkWait(true, false);
                                Messenger.begin();
                                Messenger.send(1608, new ShortValue((short) 2), new IntArg(88010), new IntArg(0),
                                        new IntArg(this.chatPanel.teamSlots[selected - 1]));
                            }
                            break;
                        }
                        return;
                    }
                case 88:
                    // Types 88 and 89 clear resumeFlag on each call and set it again only on back.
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
                    this.hudPanel.tickWarCall(this);
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.hudPanel.onWarAction(this);
                        return;
                    }
                    break;
                case 92:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.hudPanel.openSignup(this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[2]) {
                        this.hudPanel.scrollGuildPages(this, -1);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[3]) {
                        this.hudPanel.scrollGuildPages(this, 1);
                        return;
                    }
                    break;
                case 93:
                    if (keyState != 0) {
                        this.chatPanel.updateItemInfo(this);
                    }
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.chatPanel.confirmItem(this);
                        return;
                    }
                    break;
                case 97:
                    {
                        // Slot 2 holds how many milliseconds after the slot-0 start the next tick
                        // is due. Starting from 20 and 1000, the first tick after 1 s gives
                        // countdown 19 and moves the deadline to 2000, so the countdown reaches 0
                        // about 20 s after the start.
                        IntArg delay;
                        if ((delay = (IntArg) this.getSlot(2)) != null) {
                            if (System.currentTimeMillis() - ((LongValue) this.getSlot(0)).value > delay.value) {
                                IntArg countdown = (IntArg) this.getSlot(1);
                                countdown.value--;
                                if (countdown.value <= 0) {
                                    // When slot 3 is 1 the share choices are sent before the
                                    // screen closes; otherwise it closes without sending.
                                    if (this.getSlot(3).asInt() == 1) {
                                        ContainerWidget itemList;
                                        int count;
                                        // Two arguments per entry: the tag of the cell read at i
                                        // << 2, so every fourth cell, then a 1. A count of three
                                        // gives six arguments.
                                        DataValue[] args = new DataValue[(count = (itemList = (ContainerWidget) this.getWidget(97005)).getCount()) << 1];
                                        for (int i = 0; i < count; i++) {
                                            int tag = itemList.getCell(i << 2).tag;
                                            args[i << 1] = new ByteArg((byte) tag);
                                            args[(i << 1) + 1] = new ByteArg((byte) 1);
                                        }
                                        Messenger.begin();
                                        Messenger.send(1171, new ShortValue((short) 0), new ByteArg((byte) count), args);
                                    }
                                    ScreenManager.getInstance().finishScreen(97);
                                    return;
                                }
                                this.getSlot(2).setValue(delay.value + 1000);
                                ItemList textPanel;
                                (textPanel = (ItemList) this.getWidget(97008)).clear();
                                textPanel.addParts(new StringBuffer().append("*0\u8bf7\u5728").append(countdown.value)
                                        .append("\u79d2\u5185\u9009\u62e9\u662f\u5426\u9700\u8981\u4e0e\u961f\u53cb\u5206\u4eab\u4e0b\u5217\u7269\u54c1\uff1a")
                                        .toString());
                                textPanel.showLines(0, textPanel.getItemCount());
                                this.layoutWidget(97006);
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
                        // Slot 0 selects the mode through modes[slot0 - 1]: 1 gives 3, 2 gives 4,
                        // 3 gives 0 and 4 gives 5.
                        byte[] modes = {3, 4, 0, 5};
                        if (keyCode == GameConstants.keyCodes[0]) {
                            HudPanel.resumeFlag = true;
                            ScreenManager.getInstance().finishScreen(102);
                            break;
                        }
                        if (keyCode != GameConstants.keyCodes[3] && keyCode != GameConstants.keyCodes[2]) {
                            // The secondary key sends a config request for slot 0 value 1, asks
                            // for confirmation for 3, and otherwise requests id 102020 with the
                            // slot-0 value.
                            if (keyCode == GameConstants.keyCodes[1] && this.getSlot(0) != null) {
                                if (this.getSlot(0).asInt() == 1) {
                                    Messenger.begin();
                                    Messenger.send(1504, new ByteArg((byte) 0), new StringArg(GameManager.readClientConfig()), new IntArg(330));
                                    break;
                                }
                                if (this.getSlot(0).asInt() == 3) {
                                    ScreenManager.getInstance().showMenu("\u786e\u5b9a\u6e05\u7a7a\u6570\u636e\uff0c\u91cd\u65b0\u7edf\u8ba1\u5417\uff1f",
                                            "", ScreenManager.toScreenKey(102) + 4, -1, false, this, null);
                                    break;
                                }
                                Messenger.begin();
                                Messenger.send(1608, new ShortValue((short) 2), new IntArg(102020), this.getSlot(0));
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
                            // Category 4 reads its two values from pageInfo, so "2/7" gives 2 and
                            // 7, and a null pageInfo sends 0 and 0. Other categories take slots 1
                            // and 2.
                            if (category == 4) {
                                if (this.pageInfo != null) {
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
                    this.hudPanel.confirmFusion(this);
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
                    this.hudPanel.onToggleAuto(this, 107003, 107006);
                    return;
                case 108:
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyCode != GameConstants.keyCodes[7] && (this.current == null || this.current.getId() != 108010)) {
                            break;
                        }
                        this.setFocus(-1);
                        ScreenManager.getInstance().closeScreen(108);
                        ScreenManager.getInstance().showScreen(21);
                        return;
                    }
                    if (ScreenManager.getInstance().getTopScreenId() == 108) {
                        if (((ItemList) this.getWidget(108007)).isVisible()) {
                            this.hudPanel.pageState = 1;
                            this.hudPanel.switchPageState(this, this.hudPanel.pageState);
                            return;
                        }
                        this.hudPanel.confirmAutoBattle(this);
                        return;
                    }
                    break;
                case 109:
                    if (keyCode == 0 && keyState == 0) {
                        break;
                    }
                    this.hudPanel.handleStartMenuKey(this, keyCode);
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
                    this.chatPanel.handleKey(keyCode, this);
                    return;
                case 114:
                    if (keyCode == GameConstants.keyCodes[0]) {
                        ScreenManager.getInstance().finishScreen(114);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[6]) {
                        // Field 114006 gets mode 0 and 8 characters, 114007 mode 4 and 13, and
                        // other fields mode 4 and 10.
                        int mode = 4;
                        int maxLength = 10;
                        if (this.getCurrentId() == 114006) {
                            mode = 0;
                            maxLength = 8;
                        } else if (this.getCurrentId() == 114007) {
                            maxLength = 13;
                        }
                        Dialog.show(GameConstants.messageTexts[375], maxLength, mode, ((TextField) this.getWidget(this.getCurrentId())).getText().toString(), this.listener);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[1]) {
                        // Counts empty fields among 114007 to 114009, plus 114006 when it is
                        // shown. Any empty field stops with a notice.
                        int emptyCount = 0;
                        for (int i = 0; i < 3; i++) {
                            if (((TextField) this.getWidget(i + 114007)).getText().toString().equals("")) {
                                emptyCount++;
                            }
                        }
                        if (this.getWidget(114006).isVisible() && ((TextField) this.getWidget(114006)).getText().toString().equals("")) {
                            emptyCount++;
                        }
                        if (emptyCount != 0) {
                            ScreenManager.getInstance().showNotice(GameConstants.messageTexts[583], 0L);
                            return;
                        }
                        this.actionHandler.accountName = ((TextField) this.getWidget(114007)).getText().toString();
                        this.actionHandler.passwordText = ((TextField) this.getWidget(114008)).getText().toString();
                        // Slot 0 of 0 starts a login on the login thread unless a connection is
                        // already under way. Any other value sends request 1055 with type 3 and
                        // four field texts.
                        if (this.getSlot(0).asInt() == 0) {
                            if (Dispatcher.isConnecting()) {
                                return;
                            }
                            Utils.loadNetSetting();
                            this.actionHandler.setLoginState(false, (String) null);
                            this.actionHandler.onLogin(this);
                            this.gameManager.loginThread.start();
                        } else {
                            Messenger.begin();
                            Messenger.send(1055, new ByteArg((byte) 3), new StringArg(this.actionHandler.accountName), new StringArg(this.actionHandler.passwordText),
                                    new StringArg(((TextField) this.getWidget(114009)).getText().toString()),
                                    new StringArg(((TextField) this.getWidget(114006)).getText().toString()));
                        }
                        // On both paths the typed account and password are kept in
                        // Dispatcher.credentials and the network wait starts.
                        Dispatcher.credentials = new String[]{((TextField) this.getWidget(114007)).getText().toString(), ((TextField) this.getWidget(114008)).getText().toString()};
                        MainCanvas.setNetworkWait(true, false);
                        MainCanvas.clearPending();
                        return;
                    }
                    break;
                case 116:
                    if (keyCode != GameConstants.keyCodes[0] && keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        // Key 5 moves the story text up by 3 pixels and key 4 moves it down by 6.
                        // Back and both confirm keys skip the story.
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
                    this.chatPanel.skipStory(this);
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
                    // Focus decides the action: 119002 opens a six-character dialog, 119006 opens
                    // list 119005, and 119004 sends the title when the prefix is non-empty and
                    // passes isAllChinese after trimming. 119005 copies the chosen item into
                    // 119006.
                    if (this.current.id == 119002) {
                        Dialog.show(GameConstants.messageTexts[375], 6, 0, ((TextField) this.getWidget(this.getCurrentId())).getText().toString(), this.listener);
                        return;
                    }
                    if (this.current.id == 119006) {
                        this.setWidgetVisible(119005, true);
                        this.getWidget(119005).setFlag(67108864, true);
                        return;
                    }
                    if (this.current.id == 119004) {
                        if (!((TextField) this.getWidget(119002)).getText().toString().equals("")) {
                            if (Utils.isAllChinese(((TextField) this.getWidget(119002)).getText().toString().trim())) {
                                Messenger.begin();
                                Messenger.send(1178, new ByteArg((byte) 0), new StringArg(((TextField) this.getWidget(119002)).getText().toString()),
                                        new StringArg(((Label) this.getWidget(119003)).getText()), new StringArg(((Label) this.getWidget(119006)).getText()));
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
                        String[] items = ((ListWidget) this.getWidget(119005)).getItems();
                        ((Label) this.getWidget(119003)).setText(counts[GameState.teamMembers.size() - 2]);
                        ((Label) this.getWidget(119006)).setText(items[((ListWidget) this.getWidget(119005)).getSelectedIndex()]);
                        this.hideWidget(119005);
                        this.setFocus(119004);
                        return;
                    }
                    break;
                case 120:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.hudPanel.onEventClick(this);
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
                        // A confirm press on list 122010 toggles the auto mode, choosing 0 or 1 by
                        // the slot-0 flag.
                        if (this.getCurrentId() == 122010 && Dispatcher.isKeyPressed(keyState, keyCode)
                                && (keyState == GameConstants.keyCodes[6] || keyState == GameConstants.keyCodes[1])) {
                            if (((BoolValue) this.getSlot(0)).value) {
                                this.actionHandler.toggleAuto(this, (byte) 0, 0);
                            } else {
                                this.actionHandler.toggleAuto(this, (byte) 1, 0);
                            }
                        }
                        ListWidget pointList = (ListWidget) this.getWidget(122010);
                        if (keyCode != GameConstants.keyCodes[1] && keyCode != GameConstants.keyCodes[6]) {
                            if (keyCode != GameConstants.keyCodes[4] && keyCode != GameConstants.keyCodes[5]) {
                                if (keyCode == GameConstants.keyCodes[3] && this.getCurrentId() == 122020) {
                                    ((ContainerWidget) this.getWidget(122020)).setCursor(pointList.getSelectedIndex() / 2);
                                    return;
                                }
                                break;
                            }
                            // List rows map to grid cells two to one: row 5 gives cursor 2, and
                            // cursor 2 maps back to row 2 * 2 + 1 = 5.
                            if (this.getCurrentId() == 122010) {
                                ((ContainerWidget) this.getWidget(122020)).setCursor(pointList.getSelectedIndex() / 2);
                                return;
                            }
                            if (this.getCurrentId() == 122020) {
                                pointList.setSelectedIndex(2 * ((ContainerWidget) this.getWidget(122020)).getCursor() + 1);
                                return;
                            }
                            break;
                        }
                        if (this.getCurrentId() == 122009) {
                            this.actionHandler.onPointsConfirm(this);
                            return;
                        }
                        if (this.getCurrentId() == 122020) {
                            Dialog.show("\u8bf7\u8f93\u5165\u6279\u91cf\u70b9\u6570", 6, 2, "", this.listener);
                            return;
                        }
                        break;
                    }
                case 125:
                    {
                        if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                            break;
                        }
                        DataValue[] records;
                        // Slot 0 must be a DataValue array. The selected row is value / step
                        // and indexes into it.
                        if ((records = (DataValue[]) this.getSlotData(0)).length > 0 && this.getCurrentId() == 125006) {
                            ContainerWidget list;
                            int index = (list = (ContainerWidget) this.getWidget(125006)).getCursor() / list.getColCount();
                            Messenger.begin();
                            Messenger.send(1526, new ByteArg((byte) 12), new IntArg(records[index].asInt()));
                            ScreenManager.getInstance().showScreen(102).setLabels("\u5b66\u5386\u4fe1\u606f", "", GameConstants.menuLabels[1]);
                            return;
                        }
                        if (this.getCurrentId() == 125004) {
                            ContainerWidget list;
                            int step;
                            // A column count of 0 is treated as 1 so that the division cannot
                            // fail.
                            if ((step = (list = (ContainerWidget) this.getWidget(125004)).getColCount()) == 0) {
                                step = 1;
                            }
                            int index = list.getCursor() / step;
                            int roleId = Dispatcher.getInstance().roleId;
                            Messenger.begin();
                            Messenger.send(1608, new ShortValue((short) 2), new IntArg(223099), new IntArg(index), new IntArg(roleId));
                        }
                        break;
                    }
                case 134:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        // Slot 0 of 0 opens the input dialog in mode 2 for a focused text field;
                        // any other value goes to HudPanel.handleGuildInput.
                        if (this.getSlot(0).asInt() == 0) {
                            if (this.getWidget(this.getCurrentId()).kind == 7) {
                                TextField textField = (TextField) this.getWidget(this.getCurrentId());
                                Dialog.show(GameConstants.messageTexts[375], textField.getMaxLength(), 2, textField.getText().toString(), this);
                                return;
                            }
                            break;
                        }
                        HudPanel.handleGuildInput(this);
                        return;
                    }
                    break;
                case 138:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        HudPanel.sendAptitudeSearch(this);
                        return;
                    }
                    break;
                case 139:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        ChatPanel.openBindingDialog(this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[0]) {
                        ScreenManager.getInstance().finishScreen(139);
                        return;
                    }
                    break;
                case 141:
                    if (this.getSlot(0) != null) {
                        DataValue total;
                        long now;
                        // At most once per 1000 ms, slot 1 is stamped with the time. The remaining
                        // seconds are slot 0 minus whole seconds since the slot-2 start, and a
                        // negative result leaves the label unchanged.
                        if ((total = this.getSlot(0)).asInt() > 0
                                && (now = System.currentTimeMillis()) - ((LongValue) this.getSlot(1)).value >= 1000L) {
                            this.setSlot(1, new LongValue(now));
                            long remaining;
                            if ((remaining = total.asInt() - (now - ((LongValue) this.getSlot(2)).value) / 1000L) >= 0L) {
                                // Format the remaining seconds as hh:mm:ss.
                                StringBuffer buffer = Utils.appendString((StringBuffer) null, "\u6218\u573a\u8ba1\u65f6\uff1a");
                                // For example, 3725 s gives 1 h with 125 s left, then 2 min 5 s,
                                // shown as 01:02:05. Each part under 10 gets a leading 0.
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
                                ((Label) this.getWidget(141006)).setText(buffer.toString());
                            }
                        }
                        if (keyCode == GameConstants.keyCodes[2]) {
                            this.chatPanel.shiftPage(this, -1);
                            break;
                        }
                        if (keyCode == GameConstants.keyCodes[3]) {
                            this.chatPanel.shiftPage(this, 1);
                            break;
                        }
                        if (keyCode == GameConstants.keyCodes[1] || keyCode == GameConstants.keyCodes[6] || keyCode == GameConstants.keyCodes[0]) {
                            DataValue battleId;
                            // Any of the three close keys reports slot 6 when it is not -1 and
                            // then closes.
                            if ((battleId = this.getSlot(6)).asInt() != -1) {
                                Messenger.begin();
                                Messenger.send(1607, battleId);
                            }
                            ScreenManager.getInstance().finishScreen(141);
                        }
                        return;
                    }
                    break;
                case 145:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        ChatPanel.confirmMatchmaker(this);
                        return;
                    }
                    break;
                case 151:
                    if (keyCode == GameConstants.keyCodes[6]) {
                        this.chatPanel.confirmBoard(this);
                        return;
                    }
                    if (keyCode == GameConstants.keyCodes[8]) {
                        this.chatPanel.sendMessage(7);
                        return;
                    }
                    if (keyState != GameConstants.keyCodes[4] && keyState != GameConstants.keyCodes[5] || this.getCurrentId() != 151009) {
                        break;
                    }
                    ChatPanel.focusList(-1, this);
                    return;
                case 157:
                    // While updateWait reports false, a refresh is flagged and the call ends.
                    if (!this.chatPanel.updateWait(this)) {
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
                    // The confirm keys tick and then submit, and back closes. Every other call,
                    // idle ones included, only ticks.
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
                        // Key 7 asks for id 187003 and key 8 for 187004, each with the code of
                        // label 187003.
                        int offset = 3;
                        if (keyCode == GameConstants.keyCodes[8]) {
                            offset = 4;
                        }
                        Messenger.begin();
                        Messenger.send(1608, new ShortValue((short) 2), new IntArg(offset + 187000), new IntArg(((Label) this.getWidget(187003)).code));
                        return;
                    }
                case 210:
                    // Direction keys in keyState walk the map, back closes and confirm opens the
                    // map menu. A touch moves towards the point, and any exception from the move
                    // is swallowed.
                    if (keyState != GameConstants.keyCodes[2] && keyState != GameConstants.keyCodes[3]
                            && keyState != GameConstants.keyCodes[4] && keyState != GameConstants.keyCodes[5]) {
                        if (keyState == GameConstants.keyCodes[0]) {
                            ScreenManager.getInstance().finishScreen(210);
                            return;
                        }
                        if (keyState != GameConstants.keyCodes[6] && keyState != GameConstants.keyCodes[1]) {
                            if (touchX == -1 && touchY == -1) {
                                break;
                            }
                            try {
                                WorldMap.getInstance().moveTowards(this, touchX, touchY);
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }
                        WorldMap.getInstance().openMenu(this);
                        return;
                    }
                    WorldMap.getInstance().walk(this, keyState, -1, -1);
                    return;
                case 248:
                    if (keyCode != GameConstants.keyCodes[6] && keyCode != GameConstants.keyCodes[1]) {
                        if (keyCode == GameConstants.keyCodes[0]) {
                            ScreenManager.getInstance().finishScreen(248);
                            return;
                        }
                        break;
                    }
                    // Confirm on 248003 exits the application; on 248004 it opens the update
                    // address.
                    if (this.getCurrentId() == 248003) {
                        MyMidlet.m_Midlet.exit(true);
                        return;
                    }
                    if (this.getCurrentId() == 248004) {
                        WorldCanvas.openUrl(GameState.updateUrl);
                        return;
                    }
                    break;
                case 332:
                    {
                        int focusId;
                        // As in type 8, a key press on 332005 or 332006 first goes to onPageBack.
                        if (((focusId = this.getCurrentId()) == 332005 || focusId == 332006) && Dispatcher.isKeyPressed(keyState, keyCode)) {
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


    /**
     * Handles codes that do not come from a widget: the digit and soft-key codes from
     * forwardSelection, and the fallback of onCommand(int, Widget).
     */
    public void onCommand(int code, ActionListener screen) {
        // The screen group is taken from this screen's own code, not from the key.
        switch (this.id / 1000) {
            case 1:
                if (this.current != null && this.current.getKind() == 7) {
                    TextField input = (TextField) this.current;
                    // state[1] equal to 2 suppresses the dialog. Otherwise state[0] is the maximum
                    // length and state[1] is turned into the dialog's input flag.
                    if (input.state[1] != 2) {
                        String prompt = GameConstants.messageTexts[375];
                        Dialog.show(prompt, input.state[0], TextField.toInputFlag(input.state[1]), input.getText().toString(), this);
                    }
                    return;
                }
                break;
            case 2:
                if (this.getCurrentId() != 2015 && this.getCurrentId() != 2016) {
                    break;
                }

                String title = "请输入账号，13位以下字母或数字";
                String content = "请输入密码，6-10位数字或者字母";
                // Opens the two-field dialog for the account (up to 13 characters) and the
                // password (up to 10), prefilled from fields 2015 and 2016. The result goes back
                // to the given listener.
                Dialog.show(title, content, 13, 10, 0, 65536, ((TextField) this.getWidget(2015)).getText().toString(), ((TextField) this.getWidget(2016)).getText().toString(), screen);
                return;
            case 8:
                // Code 27 is digit 0 in forwardSelection's numbering, and it closes type 8.
                if (code == 27) {
                    ScreenManager.getInstance().finishScreen(8);
                }
                break;
            case 10:
                if (this.getCurrentId() == 10006) {
                    Dialog.show(GameConstants.messageTexts[375], 10, 0, ((TextField) this.getWidget(10006)).getText().toString(), this);
                }
                break;
            case 21:
                this.chatPanel.handleChatKey(code, this);
                break;
            case 22:
                this.chatPanel.handleKeyCode(code, this);
                break;
            case 28:
            case 29:
            case 30:
                this.gameManager.handleMenuKey(this, code);
                break;
            case 45:
                this.actionHandler.dispatchKey(this, code);
                break;
            default:
                if (this.current == null) {
                    return;
                }

                byte focusKind = this.current.getKind();
                // While the real input is pending, outside text fields, four raw keys are remapped to other key
                // codes for the canvas and then consumed.
                if (ScreenManager.realInputPending && focusKind != 7) {
                    if (MainCanvas.currentKey == GameConstants.keyCodes[11]) {
                        MainCanvas.getInstance().keyAction = MainCanvas.getInstance().keyCode = GameConstants.keyCodes[4];
                        return;
                    }

                    if (MainCanvas.currentKey == GameConstants.keyCodes[13]) {
                        MainCanvas.getInstance().keyAction = MainCanvas.getInstance().keyCode = GameConstants.keyCodes[2];
                        return;
                    }

                    if (MainCanvas.currentKey == GameConstants.keyCodes[15]) {
                        MainCanvas.getInstance().keyAction = MainCanvas.getInstance().keyCode = GameConstants.keyCodes[3];
                        return;
                    }

                    if (MainCanvas.currentKey == GameConstants.keyCodes[17]) {
                        MainCanvas.getInstance().keyAction = MainCanvas.getInstance().keyCode = GameConstants.keyCodes[5];
                    }
                }
        }

    }

    /**
     * When parentCode is the id just before this one the page closes; otherwise the parent page is
     * requested with this page's subCode. For example, id 5001 with parentCode 5000 closes type 5.
     */
    private void advancePage() {
        if (this.parentCode != this.id - 1) {
            Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(this.parentCode), new IntArg(this.subCode));
        } else {
            ScreenManager.getInstance().finishScreen(this.id / 1000);
        }

    }

    /**
     * Acts on the focused child of screen type. Labels send their value, text fields send or
     * reopen input, and containers act on the cell under the cursor by its subCode or by a picked
     * menu text. keyCode 1 marks the item-pick path. Unless a branch returns, sendEntries runs at
     * the end.
     */
    private void handleSelection(int code, int type, int keyCode) {
        String menuText = "";
        GameScreen screen = ScreenManager.getInstance().findScreen(type);
        // This code takes its lookup text from menu slot 10. A non-empty menuText switches to the
        // menu-entry branch further down.
        if (code == 1789450000) {
            GameManager.getInstance();
            menuText = GameManager.takeMenuText(10);
        }

        if (screen != null && screen.current != null) {
            byte targetKind = screen.current.getKind();
            int focusId = screen.current.getId();
            if (targetKind == 2) {
                // A kind-2 label sends its value, using its id as the request id.
                MainCanvas.setNetworkWait(true, false);
                Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(focusId), new IntArg(((Label) screen.current).value));
            } else {
                if (targetKind == 4) {
                    return;
                }

                if (targetKind == 7) {
                    TextField textField = (TextField) this.current;
                    String inputText;
                    if ((textField.styleFlags & 16) != 0) {
                        inputText = textField.rebuildText().toString();
                    } else {
                        inputText = textField.getText().toString();
                    }

                    boolean isRech = false;
                    // Field 231003, and fields whose id ends in 71 to 79 (231075 ends in 75), take
                    // a number. A value of 0 clears the field and shows a notice; other values are
                    // sent with a trailing 1.
                    if (focusId == 231003 || textField.id % 100 > 70 && textField.id % 100 < 80) {
                        isRech = true;
                    }

                    if (isRech && textField != null && !"".equals(inputText)) {
                        int rech = Integer.parseInt(inputText);
                        if (rech == 0) {
                            textField.setText("");
                            ScreenManager.getInstance().showMessage("", "请输入正确数值!", 1, MainCanvas.screenHeight / 3 << 1, 3000L);
                            return;
                        }

                        MainCanvas.setNetworkWait(true, false);
                        Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(focusId), new IntArg(rech), new IntArg(1));
                        return;
                    }

                    // Without mode bit 64, the input dialog opens again with the current text.
                    if ((textField.getMode() & 64) == 0) {
                        Dialog.show("请输入", textField.getMaxLength(), textField.getMode(), inputText, this);
                    }

                    this.sendEntries(screen);
                    return;
                }

                if (targetKind == 11 || targetKind != 12) {
                    return;
                }

                ContainerWidget container = (ContainerWidget) screen.current;
                int index = container.getCursor();
                // Row-select containers snap the cursor to the row's first cell: cursor 7 with
                // three columns gives 6.
                if ((container.styleFlags & 4) != 0) {
                    int cols = container.getColCount();
                    index = index / cols * cols;
                }

                Widget target = container.getCell(index);
                if (target == null) {
                    return;
                }

                if (menuText.equals("")) {
                    if (keyCode == 1) {
                        // On the item-pick path, subCode 100 to 199 opens menu subCode % 10 at the
                        // cursor cell of container 93005 on screen 93. Other subCodes send the
                        // target value with the picked item's mapX.
                        if (target.subCode < 200 && target.subCode >= 100) {
                            screen.currentParts = Utils.split(screen.menuTexts[target.subCode % 10], "_");
                            String[] subNames = new String[screen.currentParts.length];

                            int i;
                            for (i = 0; i < screen.currentParts.length; ++i) {
                                int separator = screen.currentParts[i].indexOf("@");
                                subNames[i] = screen.currentParts[i].substring(0, separator);
                            }

                            GameScreen anchorScreen = ScreenManager.getInstance().findScreen(93);
                            i = ((ContainerWidget) anchorScreen.getWidget(93005)).cellX(((ContainerWidget) anchorScreen.getWidget(93005)).getCursor(), true);
                            int popupY = ((ContainerWidget) anchorScreen.getWidget(93005)).cellY(((ContainerWidget) anchorScreen.getWidget(93005)).getCursor(), true);
                            GameManager.getInstance().showMenu(i, popupY, 1, 34, 0, subNames, 67108864, screen);
                        } else {
                            MainCanvas.setNetworkWait(true, false);
                            // Other subCodes send the target's value together with the id of the
                            // item picked on the item page 93.
                            Item targetItem = ChatPanel.getInstance().peekSelection();
                            Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(focusId), new IntArg(target.value), new IntArg(targetItem.mapX));
                        }
                    } else if (target.subCode < 10) {
                        showSubMenu(screen, target.subCode);
                    } else if (target.subCode < 20) {
                        ChatPanel.getInstance().openItemPage(3, screen, true, null, true);
                    } else if (target.subCode < 30) {
                        MainCanvas.setNetworkWait(true, false);
                        // Containers whose id ends in 60 to 69 first send every shown text field,
                        // sorted by id, so the inputs arrive in id order.
                        if (container.id % 100 >= 60 && container.id % 100 < 70) {
                            Vector fieldIds = sortValues(screen.collectIds());

                            // Text inputs are sent in batches of at most five.
                            int batch;
                            StringArg[] texts;
                            for (batch = 0; fieldIds.size() > 0; ++batch) {
                                // At most five fields go per message. The "% 5" branch only runs
                                // when fewer than five remain, so it equals size(). Seven fields
                                // give batches of 5 and 2, with batch 0 then 1.
                                int batchSize = fieldIds.size() >= 5 ? 5 : fieldIds.size() % 5;
                                texts = new StringArg[batchSize];

                                for (int j = 0; j < batchSize; ++j) {
                                    TextField textInput = (TextField) screen.getWidget(((IntArg) ((DataValue) fieldIds.elementAt(j))).getValue());
                                    if ((textInput.styleFlags & 16) != 0) {
                                        texts[j] = new StringArg(textInput.rebuildText().toString());
                                    } else {
                                        texts[j] = new StringArg(textInput.getText().toString());
                                    }
                                }

                                for (int j = 0; j < batchSize; ++j) {
                                    fieldIds.removeElementAt(0);
                                }

                                Messenger.getInstance().send(1608, new ShortValue((short) 9), new ByteArg((byte) batch), new ByteArg((byte) batchSize), texts);
                            }
                        }

                        if (checkPassword(screen)) {
                            Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(focusId), new IntArg(target.subCode), new IntArg(target.value), new IntArg(target.extra), new IntArg(target.parentCode), new IntArg(0), new StringArg(((Label) target).getText()), new IntArg(container.getCursor()));
                        }
                    } else if (target.subCode < 200 && target.subCode > 100) {
                        if (target.subCode / 10 == 11) {
                            ChatPanel.getInstance().openItemPage(1, screen, true, null, true);
                        } else if (target.subCode / 10 == 12) {
                            ChatPanel.getInstance().openItemPage(2, screen, true, null, true);
                        } else if (target.subCode / 10 == 13) {
                            ChatPanel.getInstance().openItemPage(4, screen, true, null, true);
                        } else if (target.subCode / 10 == 14) {
                            ChatPanel.getInstance().openItemPage(8, screen, true, null, true);
                        } else if (target.subCode / 10 == 15) {
                            ChatPanel.getInstance().openItemPage(3, screen, true, null, true);
                        }
                    } else if (target.subCode / 1000 != 0 && target.subCode % 100 != 0) {
                        // subCode 1005 opens bag page 1 at 5, and 2005 opens page 2 at 5.
                        index = target.subCode / 1000 == 1 ? 1 : 2;
                        this.chatPanel.openBagPage(index, screen, target.subCode % 100, null, 0);
                    }
                } else if (screen.currentParts != null) {
                    for (index = 0; index < screen.currentParts.length; ++index) {
                        // The picked name is compared with the text before the first "@" of each
                        // entry.
                        int separator = screen.currentParts[index].indexOf("@");
                        if (menuText.equals(screen.currentParts[index].substring(0, separator))) {
                            String[] fields = Utils.split(screen.currentParts[index], "@");
                            // An entry's third field below 10 names a nested menu by its last
                            // digit. The entry index is kept in nestedMenuEntry so the next pick can
                            // resolve it.
                            if (fields.length > 2 && Integer.parseInt(fields[2].toString()) / 10 == 0) {
                                // The entry opens a nested menu.
                                screen.currentParts = Utils.split(screen.menuTexts[Integer.parseInt(fields[2].toString()) % 10], "_");
                                String[] subNames = new String[screen.currentParts.length];

                                int i;
                                for (i = 0; i < screen.currentParts.length; ++i) {
                                    int nameEnd = screen.currentParts[i].indexOf("@");
                                    subNames[i] = screen.currentParts[i].substring(0, nameEnd);
                                }

                                nestedMenuEntry = (byte) index;
                                GameManager.getInstance().showMenu(-1, -1, 1, 34, 0, subNames, 67108864, screen);
                                break;
                            }

                            MainCanvas.setNetworkWait(true, false);
                            // The value sent as field 1 comes from the matched entry. The nested
                            // entry, if any, is read from the menu named by the target's subCode.
                            String[] menuEntries = Utils.split(screen.menuTexts[target.subCode % 10], "_");
                            String[] selection = null;
                            if (nestedMenuEntry != -1) {
                                selection = Utils.split(menuEntries[nestedMenuEntry], "@");
                            }

                            if (selection != null && selection.length > 2 && Integer.parseInt(selection[2].toString()) / 10 == 0) {
                                target.subCode = Integer.parseInt(selection[2].toString()) % 10;
                            }

                            if (target.subCode < 200 && target.subCode >= 100) {
                                Item selectedItem = null;
                                GameScreen shopPage;
                                if ((shopPage = ScreenManager.getInstance().findScreen(93)) != null) {
                                    selectedItem = this.chatPanel.fillCellRow(shopPage, this.chatPanel.selectedItems, 93005, 93004, true, ((BoolValue) shopPage.getSlot(0)).value);
                                }

                                // selectedItem stays null if screen 93 is not open, and then .id
                                // throws.
                                Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(focusId), new IntArg(target.subCode), new IntArg(selectedItem.mapX), new IntArg(target.extra), new IntArg(target.parentCode), new IntArg(Integer.parseInt(fields[1].toString())), new StringArg(((Label) target).getText()), new IntArg(container.getCursor()));
                            } else if (screen.id / 1000 == 200) {
                                // In the battle screen group (200) the "属性" entry shows the pet's
                                // status instead of sending.
                                if (menuText.equals("属性")) {
                                    BattleMenu.mode = 1;
                                    BattleMenu.getInstance().showPetStatus(target.value);
                                } else {
                                    Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(focusId), new IntArg(target.subCode), new IntArg(target.value), new IntArg(target.extra), new IntArg(target.parentCode), new IntArg(Integer.parseInt(fields[1].toString())), new StringArg(((Label) target).getText()), new IntArg(container.getCursor()));
                                }
                            } else {
                                Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(focusId), new IntArg(target.subCode), new IntArg(target.value), new IntArg(target.extra), new IntArg(target.parentCode), new IntArg(Integer.parseInt(fields[1].toString())), new StringArg(((Label) target).getText()), new IntArg(container.getCursor()));
                            }

                            if ((selection = Utils.split(screen.currentParts[index], "@")) != null && selection.length > 2) {
                                target.subCode = Integer.parseInt(selection[2].toString()) % 10;
                            }

                            // After a send the menu state is cleared and menu screens 28, 29 and
                            // 30 are all closed.
                            screen.currentParts = null;
                            nestedMenuEntry = -1;

                            for (index = 0; index < 3; ++index) {
                                ScreenManager.getInstance().finishScreen(28 + index);
                            }
                            break;
                        }
                    }
                }
            }

            this.sendEntries(screen);
        }
    }

    /**
     * Checks only container 215004. When the cell at its cursor has parentCode 1, a password
     * prompt is shown and false stops the caller's send; every other case returns true.
     */
    private static boolean checkPassword(GameScreen screen) {
        int targetId;
        if ((targetId = screen.current.getId()) == 215004) {
            ContainerWidget container = (ContainerWidget) screen.current;
            int index = container.position[0];
            if ((container.styleFlags & 4) != 0) {
                int length = container.cells.length;
                index = index / length * length;
            }

            Widget target = container.cells[index];
            if (target.parentCode == 1) {
                ScreenManager manager = ScreenManager.getInstance();
                ScreenManager.getInstance();
                int key = ScreenManager.toScreenKey(215) + 3;
                ScreenManager.getInstance();
                manager.showOptionMenu("请输入密码进行验证", "", key, ScreenManager.toScreenKey(215) + 101, true, screen, (String[]) null, 4, 11);
                return false;
            }
        }

        return true;
    }

    /**
     * Opens the menu named by index as a popup, using two columns when there are more than five
     * names. A null menuTexts or an index of -1 does nothing.
     */
    private static void showSubMenu(GameScreen screen, int index) {
        if (screen.menuTexts != null && index != -1) {
            screen.currentParts = Utils.split(screen.menuTexts[index], "_");
            String[] subNames = new String[screen.currentParts.length];
            for (int i = 0; i < screen.currentParts.length; ++i) {
                int separator = screen.currentParts[i].indexOf("@");
                subNames[i] = screen.currentParts[i].substring(0, separator);
            }

            int columns = subNames.length > 5 ? 2 : 1;
            GameManager.getInstance().showMenu(-1, -1, columns, 34, 0, subNames, 67108864, screen);
        }

    }

    // Requests the previous (-3) or next (-4) page of a paged list.
    private void turnPage(int keyCode, int screenCode) {
        // Paging runs only with pageInfo set, and then when nothing is focused, when a scrollable
        // list or container is focused, or when keys 7 or 8 are pressed outside a text field.
        if (this.pageInfo != null && (this.current == null || (this.current.getKind() == 12 || this.current.getKind() == 11) && ((this.current.styleFlags & 131072) != 0 || (this.current.styleFlags & 4) != 0) || this.current.getKind() != 7 && (keyCode == GameConstants.keyCodes[7] || keyCode == GameConstants.keyCodes[8]))) {
            if (keyCode == GameConstants.keyCodes[7]) {
                keyCode = -3;
            } else if (keyCode == GameConstants.keyCodes[8]) {
                keyCode = -4;
            }

            int first = Integer.parseInt(this.pageInfo.substring(0, this.pageInfo.indexOf("/")));
            int max = Integer.parseInt(this.pageInfo.substring(this.pageInfo.indexOf("/") + 1));
            // For example, pageInfo "3/5" and key 7 give next page 2, sent as request id group *
            // 1000 + 3 with the current page 3; key 8 sends group * 1000 + 4. The allowed range is
            // 1 to the last page.
            int next = first + (keyCode == -3 ? -1 : 1);
            if (next > 0 && next <= max) {
                Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(screenCode * 1000 - keyCode), new IntArg(first));
            } else if (next <= 0) {
                ScreenManager.getInstance().showNotice("已经是首页了", 1000L);
            } else {
                ScreenManager.getInstance().showNotice("已经是最后一页了", 1000L);
            }
        }

    }

    /**
     * Acts on the cell under the cursor of a focused container. SubCodes 30 to 39 send for codes 5
     * and 6 and return true. Other cells return false, after confirming on the ChatPanel when the
     * code is the 215 key.
     */
    private static boolean processItem(GameScreen screen, int code) {
        if (screen.current != null && screen.current.getKind() == 12) {
            HudPanel tip = HudPanel.getInstance();
            tip.setTipLevel(0);
            ContainerWidget container = (ContainerWidget) screen.current;
            int index = container.position[0];
            if ((container.styleFlags & 4) != 0) {
                int length = container.cells.length;
                index = index / length * length;
            }

            Widget button = container.cells[index];
            if (button == null) {
                return false;
            } else {
                String[] parts;
                if (!((Label) button).text.equals("") && button.subCode >= 10 && button.subCode < 30 && button.subCode >= 35) {
                    parts = Utils.split(((Label) button).text, "_");
                    tip.positionTipArea(((ContainerWidget) screen.current).cellX(((ContainerWidget) screen.getWidget(container.id)).position[0], true), ((ContainerWidget) screen.current).cellY(((ContainerWidget) screen.getWidget(container.id)).position[0], true), parts);
                    tip.setTipLevel(screen.id / 1000 + 1000);
                }

                if (button.subCode >= 30 && button.subCode < 40) {
                    if (code == 6) {
                        // Code 6 sends the cell as it is. Code 5 also sends it, first opening
                        // submenu subCode % 10 unless subCode is 35, and subCode 39 is then sent a
                        // second time.
                        Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(container.id), new IntArg(button.subCode), new IntArg(button.value), new IntArg(button.extra), new IntArg(button.parentCode));
                    } else if (code == 5) {
                        if (button.subCode == 35) {
                            Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(container.id), new IntArg(button.subCode), new IntArg(button.value), new IntArg(button.extra), new IntArg(button.parentCode));
                        } else {
                            showSubMenu(screen, button.subCode % 10);
                            Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(container.id), new IntArg(button.subCode), new IntArg(button.value), new IntArg(button.extra), new IntArg(button.parentCode));
                        }

                        if (button.subCode == 39) {
                            Messenger.getInstance().send(1608, new ShortValue((short) 2), new IntArg(container.id), new IntArg(button.subCode), new IntArg(button.value), new IntArg(button.extra), new IntArg(button.parentCode));
                        }
                    }

                    return true;
                } else {
                    ScreenManager.getInstance();
                    if (code == ScreenManager.toScreenKey(215) + 3) {
                        ChatPanel.getInstance().onConfirm((byte) 99);
                    }

                    return false;
                }
            }
        } else {
            return false;
        }
    }


	/**
	 * Dispatches command code raised by widget. The screen group is this.id / 1000, so 7004 falls in
	 * group 7, and widgetId is the id of the widget that raised the command. Groups without a case go to
	 * onCommand(int, ActionListener).
	 */
	public void onCommand(int code, Widget widget)
	{
		int group = this.id / 1000;
		int widgetId = widget.id;
		// Pages tagged -26858 handle two fixed menu codes through handleSelection and pass every
		// other code to processItem.
		if(this.tag == -26858)
		{
			if(1789450000 == code)
			{
				handleSelection(code, group, -1);
				return;
			}
			if(1930000000 == code)
			{
				handleSelection(code, group, 1);
				return;
			}
			processItem(this, code);
			return;
		}
		ScreenManager.getInstance();
		// This offset is tested before the switch, so toScreenKey(group) + 63 sends the same request
		// on every screen group, including groups whose case would otherwise ignore it.
		if(code == ScreenManager.toScreenKey(group) + 63)
		{
			Messenger.getInstance();
			Messenger.send(1608, new ShortValue((short)2), new IntArg(256000));
			return;
		}
		switch(group)
		{
		case 1:
			return;

		case 2:
		{
			ScreenManager.getInstance();
			// Codes other than the network menu pick (base + 4 or the menu code) leave this block.
			// Base + 2 first opens a browser page chosen by focus and then exits.
			networkSetup:
			{
				if(ScreenManager.toScreenKey(2) + 4 != code)
				{
					ScreenManager.getInstance();
					if(code != 1789450000)
					{
						ScreenManager.getInstance();
						if(ScreenManager.toScreenKey(2) + 2 == code)
						{
							try
							{
								if(getCurrentId() == 2010)
									MyMidlet.m_Midlet.platformRequest("http://bbs.portal.example/wap/index.php?action=register");
								else
								if(getCurrentId() == 2007)
									MyMidlet.m_Midlet.platformRequest("http://bbs.portal.example/wap/index.php?action=my");
								else
								if(getCurrentId() == 2008)
									MyMidlet.m_Midlet.platformRequest("http://wap.portal.example/account_game.php");
							}
							catch(ConnectionNotFoundException e) { }
							MyMidlet.m_Midlet.exit(true);
						}
						break networkSetup;
					}
				}
				// Both the menu-text path and the list-row path reach here. menuText stays empty and row
				// stays -1 unless the matching source sets them.
				String menuText = "";
				String captions[] = {
					GameConstants.messageTexts[351], GameConstants.messageTexts[352], GameConstants.networkPaths[4], "\u8054\u901A", "\u7535\u4FE1"
				};
				// -1 means no list row. Only the list path replaces it, and captions[row] is read only on
				// that path, so the -1 never indexes the array.
				int row = -1;
				if(code == 1789450000)
					menuText = GameManager.takeMenuText(10);
				else
				{
					GameScreen loginScreen = ScreenManager.getInstance().findScreen(1);
					row = ((ListWidget)loginScreen.getWidget(1006)).getSelectedIndex();
				}
				// directAccess is cleared first and set again only by the choices that need it:
				// list rows 1, 3 and 4, or their captions.
				GameManager.directAccess = false;
				// Save the access point chosen by menu text or by list row
				if(menuText.equals(GameConstants.messageTexts[351]) || row == 0)
				{
					Utils.saveNetSetting(0, "CMWAP");
				} else
				if(menuText.equals(GameConstants.messageTexts[352]) || row == 1)
				{
					GameManager.directAccess = true;
					Utils.saveNetSetting(1, "CMNET");
				} else
				if(menuText.equals(GameConstants.networkPaths[4]) || row == 2)
				{
					Utils.saveNetSetting(2, "CMWAP1");
				} else
				if(menuText.equals("\u8054\u901A") || row == 3)
				{
					GameManager.directAccess = true;
					Utils.saveNetSetting(1, "\u8054\u901A");
				} else
				if(menuText.equals("\u7535\u4FE1") || row == 4)
				{
					GameManager.directAccess = true;
					Utils.saveNetSetting(1, "\u7535\u4FE1");
				}
				Label networkLabel = (Label)getWidget(2020);
				String baseText = ((StringArg)getSlot(0)).stringValue();
				// A menu pick appends the picked text to the base caption. A list pick appends the
				// row's caption and closes screen 1.
				if(code == 1789450000)
					networkLabel.setText(baseText + menuText);
				else
				{
					networkLabel.setText(baseText + captions[row]);
					ScreenManager.getInstance().finishScreen(1);
				}
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(2) + 3)
			{
				// Code base + 3 removes the saved login entry named by slot 1 and refills screen 2
				// from the next record.
				DataValue loginEntry = getSlot(1);
				if(loginEntry != null)
				{
					Utils.removeLoginEntry("PET_OL_Login_NEW", 1, loginEntry.intValue());
					String login[] = Utils.getLoginField("PET_OL_Login_NEW", 1, 0);
					Dispatcher.fillLogin(ScreenManager.getInstance().findScreen(2), login);
				}
				return;
			}
			if(widgetId == 2001)
			{
				actionHandler.confirmLogin(this);
				return;
			}
			if(widgetId == 2002)
			{
				// The back child 2002 does nothing while 2099 is focused and swaps 2026 back to
				// 2025 while 2026 is focused; otherwise it returns to start screen 109.
				if(getCurrentId() == 2099)
					return;
				if(getCurrentId() == 2026)
				{
					showItem(2025);
					hideWidget(2026);
					return;
				}
				ScreenManager.getInstance().finishScreen(2);
				ScreenManager.getInstance().showScreen(109);
				return;
			}
			ScreenManager.getInstance();
			if(ScreenManager.toScreenKey(2) + 101 == code)
				showItem(2015);
			return;
		}

		case 4:
		{
			// A menu pick, or the bag item picked on the item page (93) for 存入.
			if(code == 1789450000 || code == 1930000000)
			{
				actionHandler.showStorageMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(4) + 2)
			{
				MainCanvas.setNetworkWait(true, false);
				Messenger.getInstance();
				Messenger.send(1009, new ShortValue((short)40), new IntArg(WorldCanvas.npcId));
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(4) + 1)
			{
				MainCanvas.setNetworkWait(true, false);
				String amount = Dispatcher.getInputText(ScreenManager.getInstance().findScreen(1));
				if(!amount.equals("") && Integer.parseInt(amount) > 0)
				{
					// The request code depends on which widget has the cursor: 11 for widget 4007,
					// 10 otherwise. current must be non-null here.
					if(current.id != 4007)
						Network.request((short)10,
						 WorldCanvas.npcId, Integer.parseInt(amount), (byte)0, (short)0, (short)0, 0);
					else
						Network.request((short)11,
						 WorldCanvas.npcId, Integer.parseInt(amount), (byte)0, (short)0, (short)0, 0);
				} else
					ScreenManager.getInstance().showNotice(GameConstants.messageTexts[17], 0L);
			} else
			{
				ScreenManager.getInstance();
				if(code == ScreenManager.toScreenKey(4) + 3)
				{
					String amount = Dispatcher.getInputText(ScreenManager.getInstance().findScreen(1));
					if(!amount.equals(""))
						actionHandler.applyAmount(this, null, Integer.parseInt(amount));
					return;
				}
				if(widgetId == 4004)
					actionHandler.confirmStorage(this);
				else
				if(widgetId == 4006 || widgetId == 4007)
					ScreenManager.getInstance().showOptionMenu(((Label)current).getText(), "", ScreenManager.toScreenKey(4) + 1, -1, true, this, null, 2, 8);
				else
				if(widgetId == 4005)
					ScreenManager.getInstance().finishScreen(4);
				else
				{
					ScreenManager.getInstance();
					if(code == ScreenManager.toScreenKey(4) + 22)
					{
						actionHandler.turnPage(this, actionHandler.storageItems, 4003, 0, (byte)5, (byte)7);
					} else
					if(code == 104)
					{
						actionHandler.selectedRow = -1;
						actionHandler.resetList(this, 4003, 4015, -1, true);
					}
				}
			}
			return;
		}

		case 5:
		{
			Item item = chatPanel.getSelectedItem(this, actionHandler.bagItems, 5008, 5012, true, false);
			if(code == 1930000000)
			{
				actionHandler.showItemInfo(item);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(5) + 2)
			{
				GameManager.openItemDetail(item, item.count);
				actionHandler.markItem(item.mapX);
				return;
			}
			ScreenManager.getInstance();
			// The tabs 5001-5003 fire their own command (2) and ask for their page too.
			if(code == ScreenManager.toScreenKey(5) + 1 || widgetId >= 5001 && widgetId <= 5003)
			{
				Messenger.getInstance();
				Messenger.send(1009, new ShortValue((short)61), new ByteArg(Dispatcher.getSelectedTab(this)));
				return;
			}
			if(widgetId == 5005 || code == 1789450000)
			{
				actionHandler.handleBagMenu(code, this);
				return;
			}
			if(widgetId == 5006)
			{
				// Child 5006 restores a remembered row and resets the list. With no row (-1), it
				// resets and closes types 5 and 11.
				if(actionHandler.selectedRow != -1)
				{
					ContainerWidget panel = (ContainerWidget)getWidget(5008);
					panel.setCursor(actionHandler.selectedRow);
					actionHandler.resetList(this, 5008, 5020, 5010, true);
				} else
				{
					actionHandler.resetList(this, 5008, 5020, 5010, true);
					ScreenManager.getInstance().finishScreen(5);
					ScreenManager.getInstance().finishScreen(11);
				}
			} else
			{
				ScreenManager.getInstance();
				if(code == ScreenManager.toScreenKey(5) + 22)
				{
					actionHandler.turnPage(this, actionHandler.bagItems, 5008, 5012, (byte)4, (byte)6);
				} else
				if(code == 104)
				{
					actionHandler.selectedRow = -1;
					actionHandler.resetList(this, 5008, 5020, 5010, true);
				}
			}
			return;
		}

		case 6:
		{
			int channel = -1;
			String text = ((TextField)getWidget(6005)).getText().toString();
			ListWidget list = (ListWidget)getWidget(6006);
			int row = list.getSelectedIndex();
			if(widgetId == 6003)
			{
				ScreenManager.getInstance().finishScreen(6);
				return;
			}
			if(current != null && current.id == 6005)
			{
				if(widgetId == 6003)
				{
					ScreenManager.getInstance().finishScreen(6);
					return;
				}
				Dialog.show(GameConstants.messageTexts[375], ((TextField)getWidget(6005)).getMaxLength(), 0, text, this);
				return;
			}
			// The channel id is parsed only when the index is inside channelIds. Otherwise channel
			// stays -1 and nothing is sent, though the screen still closes.
			if(widgetId == 6002 && row >= 0)
			{
				if(actionHandler.channelIds.size() > row)
					channel = Integer.parseInt((String)actionHandler.channelIds.elementAt(row));
				if(channel > 0)
				{
					MainCanvas.setNetworkWait(true, false);
					Messenger.getInstance();
					Messenger.send(2032, new ShortValue((short)0), new ShortValue((short)0), new IntArg(0), new ShortValue((short)0), new ByteArg((byte)channel), new ByteArg((byte)101), new StringArg(text));
				}
				ScreenManager.getInstance().finishScreen(6);
				return;
			}
			if(widgetId == 6003)
			{
				if(actionHandler.channelIds.size() > 0)
					channel = Integer.parseInt((String)actionHandler.channelIds.elementAt(Dispatcher.getInstance().channelIds.size() - 1));
				if(channel > 0)
				{
					MainCanvas.setNetworkWait(true, false);
					Messenger.getInstance();
					Messenger.send(2032, new ShortValue((short)0), new ShortValue((short)0), new IntArg(0), new ShortValue((short)0), new ByteArg((byte)channel), new ByteArg((byte)101), new StringArg(text));
				}
				ScreenManager.getInstance().finishScreen(6);
				return;
			}
			if(widgetId == 6006 && code == 0)
				actionHandler.sendChannelMessage(row, text);
			return;
		}

		case 7:
		{
			// 商店界面
			if(code == 1930000000)
			{
				actionHandler.showItemInfo(chatPanel.getSelectedItem(this, actionHandler.shopItems, 7004, 0, true, Dispatcher.isFiltered()));
			} else
			{
				ScreenManager.getInstance();
				if(code == ScreenManager.toScreenKey(7) + 5)
				{
					ScreenManager.getInstance().finishScreen(1);
					hudPanel.openRecharge();
				} else
				{
					ScreenManager.getInstance();
					if(code == ScreenManager.toScreenKey(7) + 2)
					{
						Item item = chatPanel.getSelectedItem(this, actionHandler.shopItems, 7004, 0, true, Dispatcher.isFiltered());

						// quantity is sent with the request, reserveAmount is the reserve-currency
						// amount and divisor divides the silver amount. They start at 1, 0 and
						// the bundle size.
						short quantity = 1;
						int reserveAmount = 0;
						int divisor = item.bundleSize;
						// Kind 3 items whose mapY is below 32768 or above 1999999999, or that
						// carry attribute 0x80, use a tenth of the price as the reserve amount
						// unless player item 21 is 1. A 0x80 item multiplies that amount by the
						// count and sends the whole count.
						if ((item.kind == 3)
								&& ((item.mapY < 32768) || (item.mapY > 1999999999) || ((item.attributes & 0x80) != 0))
								&& ((ByteArg)GameState.player.items.elementAt(21)).value != 1)
						{
							if((item.attributes & 0x80) != 0)
							{
								reserveAmount = item.price / 10 * item.count;
								quantity = item.count;
							} else
							{
								reserveAmount = item.price / 10;
							}
						} else
						{
							if ((item.attributes & 0x80) != 0)
							{
								quantity = item.count;
								divisor = 1;
							}
						}

						// Half the stack value divided by the bundle size. Price 100, count 3, divisor
						// 1 gives 100 * 3 / 2 / 1 = 150. Integer division truncates at each step,
						// and divisor must not be 0.
						int price = item.price * item.count / 2 / divisor;
						if (((ByteArg)GameState.player.items.elementAt(21)).value == 1)
						{
							if ((item.kind == 3) && ((item.mapY < 32768) || (item.mapY > 1999999999) || ((item.attributes & 0x80) != 0)))
							{
								if ((item.attributes & 0x80) != 0)
								{
									quantity = item.count;
									// With player item 21 at 1, the reserve amount is raised by 30
									// percent and rounded: price 100 gives (10 * 13 + 5) / 10 = 13
									// per unit.
									reserveAmount = ((item.price / 10) * 13 + 5) / 10 * item.count;
								}
								else
								{
									reserveAmount = ((item.price / 10) * 13 + 5) / 10;
								}
							}
							else
							{
								// Other items get 30 percent more: 150 becomes 195.
								price = price * 13 / 10;
							}
						}
						// A price that truncates to 0 or below is counted as 1.
						if(price <= 0)
							price = 1;

						// The request is sent before the local balance is credited.
						Network.request((byte)2, WorldCanvas.npcId, item.mapX, quantity, (byte)0);
						if (item != null && item.kind == 3)
						{
							Dispatcher.getInstance();
							// Kind 3 items credit item 40 when the currency mode is 0 and item 15
							// otherwise; other kinds always credit item 15.
							if (Dispatcher.currencyMode == 0)
							{
								((IntArg)GameState.player.items.elementAt(40)).value += reserveAmount;
							}
							else
							{
								((IntArg)GameState.player.items.elementAt(15)).value += price;
							}
						}
						else
						{
							((IntArg)GameState.player.items.elementAt(15)).value += price;
						}
						actionHandler.updateShop((Item)null, this);
						actionHandler.markItem(item.mapX);
					} else
					{
						ScreenManager.getInstance();
						if(code == ScreenManager.toScreenKey(7) + 1)
						{
							Item item5 = actionHandler.getShopSelection(this);
							int i8 = 0;
							// Mode 0 takes the quantity from field 1003 of screen 1. Mode 1 sells
							// the whole stack and first removes it from the sell list.
							if(Dispatcher.shopMode == 0)
							{
								GameScreen quantityScreen = ScreenManager.getInstance().findScreen(1);
								i8 = ((TextField)quantityScreen.getWidget(1003)).getIntValue();
							} else
							if(Dispatcher.shopMode == 1)
							{
								i8 = item5.count;
								actionHandler.sellItems.removeElement(item5);
								actionHandler.refreshShop(this);
							}
							if(Dispatcher.currencyMode == 0)
							{
								if(Dispatcher.shopMode == 0)
								{
									// With reservePurchase set and no fallback yet, a reserve
									// balance below price times quantity opens a prompt and sets
									// silverFallback. Confirming calls this again with the flag
									// set, which skips the check and sends the kept unitPrice.
									if(Dispatcher.reservePurchase)
									{
										Dispatcher.getInstance();
										if(!Dispatcher.silverFallback)
										{
											this.unitPrice = i8;
											ScreenManager.getInstance().finishScreen(1);
											if(((IntArg)GameState.player.items.elementAt(40)).value < item5.price * this.unitPrice)
											{
												ScreenManager menuManager = ScreenManager.getInstance();
												ScreenManager.getInstance();
												int confirmCommand = ScreenManager.toScreenKey(7) + 1;
												ScreenManager.getInstance();
												menuManager.showOptionMenu("\u50A8\u5907\u91D1\u4E0D\u8DB3\u662F\u5426\u7528\u94F6\u4E24\u8D2D\u4E70\uFF1F          ", "", confirmCommand, ScreenManager.toScreenKey(7) + 101, false, this, null, 2, 3);
												Dispatcher.getInstance();
												Dispatcher.silverFallback = true;
												return;
											}
										}
									}
									if(Dispatcher.reservePurchase)
										Network.request((byte)1, WorldCanvas.npcId, item5.mapY, (short)unitPrice, (byte)0);
									else
										Network.request((byte)1, WorldCanvas.npcId, item5.mapY, (short)i8, (byte)0);
									Dispatcher.getInstance();
									Dispatcher.silverFallback = false;
								} else
								if(Dispatcher.shopMode == 1)
								{
									Messenger.getInstance();
									Messenger.send(1033, new IntArg(WorldCanvas.npcId), new ByteArg((byte)9), new ByteArg((byte)1), new IntArg(item5.mapX));
								}
							} else
							if(Dispatcher.currencyMode == 1 || Dispatcher.currencyMode == 4)
							{
								if(Dispatcher.currencyMode == 1)
								{
									// Mode 1 compares frame value 17 with crystalPrice when that
									// is nonzero, and with price otherwise.
									int word5 = GameState.player.getFrameValue(17);
									if (word5 < item5.price && item5.crystalPrice == 0 || item5.crystalPrice != 0 && word5 < item5.crystalPrice)
									{
										ScreenManager menuManager = ScreenManager.getInstance();
										ScreenManager.getInstance();
										menuManager.showMenu("\u60A8\u7684\u4ED9\u6676\u4E0D\u8DB3\uFF0C\u662F\u5426\u8FDB\u5165\u5145\u503C\u754C\u9762", "", ScreenManager.toScreenKey(7) + 5, -1, false, this, null);
										return;
									}
								}
								Messenger.getInstance();
								Messenger.send(1508, new ByteArg((byte)3), new ByteArg((byte)1), new IntArg(item5.mapY), new IntArg(i8), new ByteArg((byte)item5.source));
							} else
							{
								// Other modes send currency type 1, or 2 for mode 3 or 3 for mode
								// 6, after checking slot 1 as the balance. Mode 5 sends 40 instead
								// and has its own shortfall notice.
								int k7 = 1;
								if(Dispatcher.currencyMode == 3)
									k7 = 2;
								else
								if(Dispatcher.currencyMode == 6)
									k7 = 3;
								int j7 = getSlot(1).intValue();
								j7 -= item5.price * i8;
								if(j7 >= 0)
								{
									if(Dispatcher.currencyMode != 5)
									{
										Messenger.getInstance();
										Messenger.send(1601, new ByteArg((byte)3), new ByteArg((byte)k7), new IntArg(item5.mapY), new ShortValue((short)i8));
									} else
									{
										Messenger.getInstance();
										Messenger.send(1601, new ByteArg((byte)3), new ByteArg((byte)40), new IntArg(item5.mapY), new ShortValue((short)i8));
									}
								} else
								if(Dispatcher.currencyMode == 5 && j7 < 0)
								{
									ScreenManager manager = ScreenManager.getInstance();
									StringBuffer smsg = new StringBuffer();
									smsg.append(GameState.currencyNames[3 * (item5.currencyType - 1)].toString());
									smsg.append("\u4E0D\u8DB3\uFF0C\u65E0\u6CD5\u8D2D\u4E70\uFF01");
									manager.showNotice(smsg.toString(), 0L);
								} else
								{
									StringBuffer msg = new StringBuffer();
									String s = Dispatcher.getCurrencyName(Dispatcher.currencyMode);
									msg.append(s).append("\u4E0D\u8DB3\uFF0C\u65E0\u6CD5\u8D2D\u4E70\uFF01");
									ScreenManager.getInstance().showNotice(msg.toString(), 0L);
									return;
								}
							}
							actionHandler.updateShop(item5, this);
						} else
						{
							ScreenManager.getInstance();
							if(code == ScreenManager.toScreenKey(7) + 103)
							{
								Item item = chatPanel.getSelectedItem(this, actionHandler.shopItems, 7004, 0, true, Dispatcher.isFiltered());
								GameManager.openItemDetail(item, item.count);
								actionHandler.markItem(item.mapX);
							} else
							if(code == 1789450000)
								actionHandler.showShopMenu(this);
							else
							if(widgetId == 7006)
							{
								ScreenManager.getInstance().finishScreen(7);
								Dispatcher.sellSelection.removeAllElements();
							} else
							{
								ScreenManager.getInstance();
								if(code == ScreenManager.toScreenKey(7) + 22)
									actionHandler.turnPage(this, actionHandler.shopItems, 7004, 0, (byte)2, (byte)4);
								else
								if(code == 104)
								{
									actionHandler.selectedRow = -1;
									actionHandler.resetList(this, 7004, 7029, -1, true);
								}
							}
						}
					}
				}
			}
			if(widgetId == 7032)
			{
				// Child 7032 switches to the compact layout: seven children are hidden, and 7002,
				// 7029, 7004 and 7033 are stacked from the old top of 7001, each at the bottom of
				// the one above.
				hideWidget(7032);
				hideWidget(7001);
				hideWidget(7003);
				hideWidget(7031);
				hideWidget(7034);
				hideWidget(7035);
				hideWidget(7033);
				getWidget(7002).setPosition(
					 getWidget(7002).x,
					 getWidget(7001).y);
				getWidget(7029).setPosition(
					 getWidget(7029).x,
					 getWidget(7002).y + getWidget(7002).height);
				getWidget(7004).setPosition(
					 getWidget(7004).x,
					 getWidget(7029).y + getWidget(7029).height);
				getWidget(7033).setPosition(
					 getWidget(7033).x,
					 getWidget(7004).y + getWidget(7004).height);
				showItem(7029);
				setSlot(2, new IntArg(3));
				// A new label 7036 is added 10 pixels to the right of 7033, linked left to it and
				// sharing its tag.
				Label label = new Label("\u81EA\u52A8\u7B5B\u9009", 100, getWidget(7033).height, 0, 0);
				label.id = 7036;
				label.leftLink = 7033;
				label.tag = getWidget(7033).tag;
				label.setPosition(
							getWidget(7033).x + getWidget(7033).width + 10, getWidget(7033).y);
				label.color = GameConstants.colorPalette[9];
				label.setVisible(true);
				label.setFlag(1 << 18, true);
				addWidget(label);
			}
			if(widgetId == 7034 && Dispatcher.shopMode != 0)
			{
				Dispatcher.shopMode = 0;
				actionHandler.currentItems = actionHandler.buyItems;
				actionHandler.refreshShop(this);
			}
			if(widgetId == 7035 && Dispatcher.shopMode != 1)
			{
				Dispatcher.shopMode = 1;
				actionHandler.currentItems = actionHandler.sellItems;
				actionHandler.refreshShop(this);
			}
			if(widgetId == 7033)
			{
				// Builds the sale summary on screen 320: one row of name and price per item, then
				// totals for the two kinds. contentHeight is set to the bottom of the totals.
				if(Dispatcher.sellSelection.size() > 0)
				{
					int reserveTotal = 0;
					int silverTotal = 0;
					ScreenManager screenManager = ScreenManager.getInstance();
					GameScreen dialog = screenManager.showScreen(320);
					ContainerWidget panel = (ContainerWidget)dialog.getWidget(320004);
					// Each item takes two cells, name then price, so three items need six rows. cell
					// advances twice per item.
					panel.resizeColumns(Dispatcher.sellSelection.size() << 1);
					int cell = 0;
					for(int i = 0; i < Dispatcher.sellSelection.size(); i++)
					{
						Item item = (Item)Dispatcher.sellSelection.elementAt(i);
						int price = Dispatcher.getSellPrice(item);
						String currency = "\u94F6\u4E24";
						// Non-category-3 items add to the silver total, and category 3 items add to
						// the reserve total.
						if(item.kind != 3)
							silverTotal += price;
						else
						{
							currency = "\u50A8\u5907\u91D1";
							reserveTotal += price;
						}
						String name;
						String priceText;
						if(item.count > 1 && item.isFlagged())
						{
							name = item.label + "X" + item.count;
							// For a flagged stack the unit price is shown: 90 for three gives 30.
							priceText = price / item.count + currency;
						} else
						{
							name = item.label + "X" + 1;
							priceText = price + currency;
						}
						((ContainerWidget)dialog.getWidget(320004)).addItem(name, -1, cell++);
						((ContainerWidget)dialog.getWidget(320004)).addItem(priceText, -1, cell++);
					}

					((ItemList)dialog.getWidget(320005)).addParts("\u5171\u8BA1\u83B7\u5F97\u94F6\u4E24\uFF1A" + silverTotal);
					((ItemList)dialog.getWidget(320005)).addParts("\u5171\u8BA1\u83B7\u5F97\u50A8\u5907\u91D1\uFF1A" + reserveTotal);
					((ItemList)dialog.getWidget(320005)).y = (short)(((ContainerWidget)dialog.getWidget(320004)).y + ((ContainerWidget)dialog.getWidget(320004)).height);
					// contentHeight is set to the bottom of the totals list, which is itself placed
					// right under the item panel.
					dialog.contentHeight = ((ItemList)dialog.getWidget(320005)).y + ((ItemList)dialog.getWidget(320005)).height;
					dialog.layoutWidget(320005);
				} else
				{
					ScreenManager.getInstance().showNotice("\u4F60\u5F53\u524D\u8FD8\u6CA1\u9009\u4E2D\u8981\u51FA\u552E\u7684\u7269\u54C1", 2000L);
				}
			}
			return;
		}

		case 8:
		{
			ContainerWidget panel = (ContainerWidget)getWidget(8021);
			int firstTag = 0;
			// firstTag is the tag of the panel's first child, or 0 when the panel is empty, and is sent
			// by several commands below.
			if(panel.getCell(0) != null)
				firstTag = panel.getCell(0).tag;
			if(code == 1789450000)
			{
				Dispatcher.showSkillOptions(this);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(8) + 1)
			{
				Messenger.getInstance();
				Messenger.send(1130, new ShortValue((short)1), new ByteArg((byte)0), new IntArg(firstTag));
				ScreenManager.getInstance().finishScreen(8);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(8) + 2)
			{
				String text = Dispatcher.getInputText(ScreenManager.getInstance().findScreen(1));
				if(text.equals(""))
				{
					ScreenManager.getInstance().showNotice(GameConstants.messageTexts[152], 1000L);
					return;
				} else
				{
					Messenger.getInstance();
					Messenger.send(1130, new ShortValue((short)15), new IntArg(firstTag), new StringArg(text));
					Messenger.getInstance();
					Messenger.send(1127, new ShortValue((short)9), new IntArg(firstTag));
					return;
				}
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(8) + 4)
			{
				Messenger.getInstance();
				Messenger.send(1129, new ShortValue((short)3));
				return;
			}
			if(widgetId == 8007)
			{
				ScreenManager.getInstance().finishScreen(8);
				return;
			}
			if(widgetId == 8030)
			{
				byte attributeSet = ((ByteArg)getSlot(3)).value;
				short freePoints = ((ShortValue)getSlot(5)).value;
				// At least 5 free points, one block, are needed.
				if(freePoints < 5)
				{
					ScreenManager.getInstance().showNotice("\u60A8\u5F53\u524D\u6CA1\u6709\u8DB3\u591F\u53EF\u5206\u914D\u7684\u70B9\u6570", 5000L);
					return;
				}
				byte sect = GameState.player.getFrameType(6);
				String sectName = GameConstants.sectNames[sect / 10 + 3];
				((ContainerWidget)getWidget(8013)).clearCells();
				// 12 points give blocks = 2 blocks with rest = 2 left over. Each block adds 3 to one
				// attribute and 1 to two others, 5 in total.
				int blocks = freePoints / 5;
				// Only the leftover below 5 stays in slot 5 after the allocation.
				int rest = freePoints % 5;
				// These sects put the bonus into the first attribute, the others into the fourth
				if(sectName.equals("\u65E0\u53CC\u57CE") || sectName.equals("\u78a7\u4e91\u5bab") || sectName.equals("\u5F71\u821E\u95E8") || sectName.equals("\u8700\u5C71\u6D3E"))
				{
					int colorIndex = 3;
					int allocation[] = { blocks * 3 + Dispatcher.getInstance().pointAllocation[0],
							blocks + Dispatcher.getInstance().pointAllocation[1], blocks + Dispatcher.getInstance().pointAllocation[2],
							Dispatcher.getInstance().pointAllocation[3], Dispatcher.getInstance().pointAllocation[4]};
					for(int i = 0; i < 5; i++)
						((ContainerWidget)getWidget(8013)).addItem("(" + allocation[i] + ")", GameConstants.colorPalette[colorIndex], i);

					for(int i = 0; i < 5; i++)
						Dispatcher.getInstance().pointAllocation[i] = (short)allocation[i];

				} else
				{
					int colorIndex = 3;
					int allocation[] = {Dispatcher.getInstance().pointAllocation[0], blocks + Dispatcher.getInstance().pointAllocation[1], blocks + Dispatcher.getInstance().pointAllocation[2], blocks * 3 + Dispatcher.getInstance().pointAllocation[3],
						Dispatcher.getInstance().pointAllocation[4]};
					for(int i = 0; i < 5; i++)
						((ContainerWidget)getWidget(8013)).addItem("(" + allocation[i] + ")", GameConstants.colorPalette[colorIndex], i);

					for(int i = 0; i < 5; i++)
						Dispatcher.getInstance().pointAllocation[i] = (short)allocation[i];

				}
				((ShortValue)getSlot(5)).value = (short)rest;
				int statBase;
				// The stats start at index 3 or 15 in statValues depending on attributeSet. Five
				// consecutive entries receive the allocation.
				if(attributeSet == 0)
					statBase = 3;
				else
					statBase = 15;
				for(int i = 0; i < 5; i++)
					((ShortValue)Player.statValues.elementAt(statBase + i)).value += Dispatcher.getInstance().pointAllocation[i];

				Dispatcher.getInstance().applyPoints(this, (short)rest);
				return;
			}
			// Child 8031 picks a request by slot 0 and, when slot 0 is 1, by slot 1: slot 1 values
			// 0, 1 and 2 give 122100, 122102 and 122101, and slot 0 of 0 gives 122099.
			if(widgetId == 8031 && ((ByteArg)getSlot(0)).value == 0)
			{
				ScreenManager.getInstance().finishScreen(8);
				Messenger.getInstance();
				Messenger.send(1608, new ShortValue((short)2), new IntArg(122099));
				return;
			}
			if(widgetId == 8031 && getSlot(1).intValue() == 0 && ((ByteArg)getSlot(0)).value == 1)
			{
				ScreenManager.getInstance().finishScreen(8);
				Messenger.getInstance();
				Messenger.send(1608, new ShortValue((short)2), new IntArg(122100));
				return;
			}
			if(widgetId == 8031 && getSlot(1).intValue() == 2 && ((ByteArg)getSlot(0)).value == 1)
			{
				ScreenManager.getInstance().finishScreen(8);
				Messenger.getInstance();
				Messenger.send(1608, new ShortValue((short)2), new IntArg(122101));
				return;
			}
			if(widgetId == 8031 && getSlot(1).intValue() == 1 && ((ByteArg)getSlot(0)).value == 1)
			{
				ScreenManager.getInstance().finishScreen(8);
				Messenger.getInstance();
				Messenger.send(1608, new ShortValue((short)2), new IntArg(122102));
				return;
			}
			if(widgetId == 8032 && ((ByteArg)getSlot(0)).value == 0)
			{
				MainCanvas.setNetworkWait(true, false);
				GameScreen pointsScreen = ScreenManager.getInstance().showScreen(332);
				// Child 8032 with slot 0 of 0 opens screen 332 with the sect byte in slot 2 and
				// replaces an existing allocation with zeros. It then requests the attributes and
				// loads them.
				byte sect = ((ByteArg)Player.statValues.elementAt(21)).value;
				pointsScreen.setSlot(2, new ByteArg(sect));
				if(actionHandler.pointAllocation != null)
					actionHandler.pointAllocation = new short[5];
				Messenger.getInstance();
				Messenger.send(1006, new ByteArg((byte)1));
				Dispatcher.loadAttributes(pointsScreen, 0, sect);
			}
			return;
		}

		case 9:
			if(widgetId == 9003)
			{
				TextLine.resetState();
				return;
			}
			if(widgetId == 9001)
			{
				// With returnScreen -2, screen 11 closes and screen 5 opens before type 9 closes.
				if(actionHandler.returnScreen == -2)
				{
					ScreenManager.getInstance().finishScreen(11);
					ScreenManager.getInstance().showScreen(5);
				}
				// The wrap counters are reset only when neither screen 21 nor screen 22 is open.
				if(ScreenManager.getInstance().findScreen(21) == null && ScreenManager.getInstance().findScreen(22) == null)
				{
					TextLine.rowWraps = 0;
					TextLine.colWraps = 0;
				}
				ScreenManager.getInstance().finishScreen(9);
			}
			return;

		case 10:
		{
			if(code == 1789450000)
			{
				actionHandler.showRoleMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(ScreenManager.toScreenKey(10) + 3 == code)
			{
				ContainerWidget roleGrid = (ContainerWidget)getWidget(10024);
				int roleIndex = roleGrid.getCursor();
				setSlot(8, new IntArg(roleIndex));
				// The role entry is looked up at the selected row, and its first element supplies
				// the id sent.
				DataValue roleValues[] = (DataValue[])chatPanel.roleList.elementAt(roleIndex);
				Messenger.getInstance();
				Messenger.send(1081, new IntArg(roleValues[0].intValue()), new ByteArg((byte)1));
				return;
			}
			ScreenManager.getInstance();
			if(ScreenManager.toScreenKey(10) + 4 == code)
			{
				chatPanel.openPanel((byte)1);
				return;
			}
			ScreenManager.getInstance();
			if(ScreenManager.toScreenKey(10) + 2 == code)
			{
				WorldCanvas.exitGame();
				return;
			}
			ScreenManager.getInstance();
			if(ScreenManager.toScreenKey(10) + 102 == code)
			{
				MyMidlet.m_Midlet.exit(true);
				return;
			}
			return;
		}

		case 11:
			if(widgetId == 11004)
			{
				actionHandler.confirmOptions(this);
				return;
			}
			if(widgetId == 11005)
			{
				if(getWidget(11006).isVisible())
				{
					hideWidget(11006);
					if(actionHandler.optionMode == 3)
					{
						showItem(11003);
						return;
					}
				} else
				{
					ScreenManager.getInstance().finishScreen(11);
				}
			}
			return;

		case 12:
			// Widget 12007, commands base + 1 and base + 2, and the fixed command all go to
			// handleFriendList. Widget 12008 closes the screen, and anything else is ignored.
			if(widgetId != 12007)
			{
				ScreenManager.getInstance();
				if(ScreenManager.toScreenKey(12) + 1 != code)
				{
					ScreenManager.getInstance();
					if(ScreenManager.toScreenKey(12) + 2 != code && 1789450000 != code)
					{
						if(widgetId == 12008)
							ScreenManager.getInstance().finishScreen(12);
						return;
					}
				}
			}
			actionHandler.handleFriendList(code, this);
			return;

		case 13:
			if(1789450000 == code)
			{
				actionHandler.showPayMenu(this);
				return;
			}
			if(widgetId == 13006)
			{
				actionHandler.confirmPay(this);
				return;
			}
			if(widgetId == 13007)
			{
				// A pending retry resets the pay state and focus and stays on the page; otherwise
				// type 13 closes.
				if(actionHandler.payRetry)
				{
					actionHandler.payRetry = false;
					Dispatcher.setPayState(true, this);
					actionHandler.focusWidget(13001, this);
					setLabels(GameConstants.mainMenuLabels[11], GameConstants.menuLabels[6], GameConstants.menuLabels[1]);
					return;
				}
				ScreenManager.getInstance().finishScreen(13);
			}
			return;

		case 15:
			if(1789450000 == code)
			{
				actionHandler.showTaskMenu(this);
				return;
			}
			if(widgetId == 15006)
			{
				actionHandler.confirmTask(this);
				return;
			}
			if(widgetId == 15007)
				ScreenManager.getInstance().finishScreen(15);
			return;

		case 16:
			if(1789450000 == code)
			{
				actionHandler.showMarketMenu(this);
				return;
			}
			if(widgetId == 16006)
			{
				// While 16004 shows, neither child 16006 nor child 16007 acts.
				if(!getWidget(16004).isVisible())
				{
					actionHandler.confirmMarket(this);
					return;
				}
			} else
			if(widgetId == 16007 && !getWidget(16004).isVisible())
			{
				ScreenManager.getInstance().finishScreen(16);
			}
			return;

		case 17:
		{
			if(code == 1930000000)
			{
				GameScreen petStats = ScreenManager.getInstance().findScreen(17);
				String prompt = GameConstants.messageTexts[54];
				// When screen 17 has slot 1 at 1, a fixed prompt replaces the default one.
				if(petStats != null && petStats.getSlot(1) != null && petStats.getSlot(1).intValue() == 1)
					prompt = "\u65B0\u7FBD\u6BDB\u5C06\u66FF\u4EE3\u539F\u6709\u6548\u679C\uFF0C\u786E\u8BA4\u9576\u5D4C\u5417\uFF1F";
				ScreenManager manager = ScreenManager.getInstance();
				ScreenManager.getInstance();
				manager.showMenu(prompt, "", ScreenManager.toScreenKey(17) + 3, -1, false, this, null);
				return;
			}
			if(code == 1789450000)
			{
				actionHandler.showInlayMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(17) + 3)
			{
				int row = ((ContainerWidget)getWidget(17003)).getCursor();
				// Each slot covers two rows, so row 4 gives slot 3. A selected item is sent with
				// command 71, or with 145 when screen 17 has slot 1 at 1.
				int slot = row / 2 + 1;
				Item item = chatPanel.getCurrentItem();
				if(item != null)
				{
					GameScreen petStats = ScreenManager.getInstance().findScreen(17);
					int command = 71;
					if(petStats != null && petStats.getSlot(1) != null && petStats.getSlot(1).intValue() == 1)
						command = 145;
					Messenger.getInstance();
					Messenger.send(1009, new ShortValue((short)command), (IntArg)getSlot(0), new IntArg(item.mapX), new ByteArg((byte)slot));
				}
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(17) + 5)
			{
				int row = ((ContainerWidget)getWidget(17003)).getCursor();
				int slot = row / 2 + 1;
				Messenger.getInstance();
				Messenger.send(1009, new ShortValue((short)155), (IntArg)getSlot(0), new ShortValue((short)slot));
				Messenger.getInstance();
				Messenger.send(1009, new ShortValue((short)73), (IntArg)getSlot(0));
				return;
			}
			if(widgetId == 17004)
			{
				actionHandler.confirmInlay(this);
				return;
			}
			if(widgetId == 17005)
				ScreenManager.getInstance().finishScreen(17);
			return;
		}

		case 19:
		{
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(19) + 2)
			{
				MainCanvas.setNetworkWait(true, false);
				GameScreen forgeScreen = ScreenManager.getInstance().findScreen(19);
				Messenger.getInstance();
				Messenger.send(1009, new ShortValue((short)81), new IntArg(((Label)forgeScreen.getWidget(19008)).code), (IntArg)getSlot(0), (ByteArg)getSlot(1));
				return;
			}
			if(1789450000 == code)
			{
				actionHandler.showForgeMenu(this);
				return;
			}
			if(widgetId == 19004)
			{
				actionHandler.confirmForge(this);
				return;
			}
			if(widgetId == 19005)
			{
				ScreenManager.getInstance().finishScreen(19);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(19) + 22)
			{
				actionHandler.turnPage(this, actionHandler.forgeItems, 19002, 19003, (byte)2, (byte)4);
			} else
			if(code == 104)
			{
				actionHandler.selectedRow = -1;
				actionHandler.resetList(this, 19002, 19007, -1, true);
			}
			return;
		}

		case 20:
		{
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(20) + 2)
			{
				Item callItem = actionHandler.getEquipSelection(this);
				actionHandler.showEquip(callItem);
				actionHandler.refreshEquip(this);
				return;
			}
			if(1789450000 == code)
			{
				actionHandler.showEquipMenu(this);
				return;
			}
			if(widgetId == 20001)
			{
				actionHandler.confirmEquip(this);
				return;
			}
			if(widgetId == 20002)
			{
				actionHandler.closeEquip(this);
				setSlot(0, new BoolValue(false));
				Messenger.getInstance();
				Messenger.send(1056, new ByteArg((byte)4), new IntArg(GameState.targetActor.getTypeId()));
				ScreenManager.getInstance().finishScreen(20);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(20) + 22)
			{
				actionHandler.turnPage(this, actionHandler.equipItems, 20013, 20012, (byte)1, (byte)3);
				return;
			}
			if(code == 104)
			{
				actionHandler.selectedRow = -1;
				actionHandler.resetList(this, 20013, 20030, 20014, true);
			}
			return;
		}

		case 21:
			// The side links are rewired on each command: while 21009 shows, 21001 and 21002 link
			// to 21009 and 21010; otherwise they link to each other.
			if(!getWidget(21009).isVisible())
			{
				getWidget(21001).rightLink = 21002;
				getWidget(21002).leftLink = 21001;
			} else
			{
				getWidget(21001).rightLink = 21009;
				getWidget(21002).leftLink = 21010;
			}
			if(1789450000 == code)
			{
				chatPanel.onChannelMenu(this);
				return;
			}
			if(widgetId == 21004)
			{
				chatPanel.openChannelMenu(this);
				return;
			}
			if(widgetId == 21005)
				chatPanel.closeChat(this);
			return;

		case 22:
			if(1789450000 == code)
			{
				chatPanel.onTeamChatMenu(this);
				return;
			}
			if(widgetId == 22004)
			{
				chatPanel.sendTeamDraft(this);
				return;
			}
			if(widgetId == 22005)
				chatPanel.closeTeamChat(this);
			return;

		case 23:
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(23) + 2)
			{
				chatPanel.openPanel((byte)2);
				return;
			}
			if(code == 1789450000)
			{
				chatPanel.onSettingsMenu(this);
				return;
			}
			// Only child 23002 acts: it closes the screen and saves all twelve display settings.
			if(widgetId != 23001 && widgetId == 23002)
			{
				ScreenManager.getInstance().finishScreen(23);
				Utils.saveSettings(WorldCanvas.lineSetting,
				 Dispatcher.chatSetting,
				 BattleUnit.effectSetting,
				 WorldCanvas.musicSetting,
				 WorldCanvas.soundSetting,
				 Player.slotSetting,
				 WorldCanvas.nameSetting, WorldCanvas.tipSetting,
				 WorldCanvas.mapSetting, WorldCanvas.teamSetting,
				 WorldCanvas.tradeSetting,
				 WorldCanvas.pkSetting);
			}
			return;

		case 26:
		case 27:
		case 106:
		case 107:
		case 108:
		case 114:
		case 116:
		case 119:
			return;

		case 28:
		case 29:
		case 30:
			return;

		case 45:
			if(widgetId == 45001)
			{
				actionHandler.confirmCard(this);
				return;
			}
			if(widgetId == 45002)
			{
				Player.paused = false;
				ScreenManager.getInstance().finishScreen(45);
			}
			return;

		case 46:
			if(widgetId == 46001)
			{
				// A connection already in progress makes 确定 (46001, walk to the view's cursor) do nothing.
				if(Dispatcher.pendingConnection != null)
					return;
				actionHandler.walkToViewCursor();
				return;
			}
			if(widgetId == 46002)
				ScreenManager.getInstance().finishScreen(46);
			return;

		case 47:
		{
			if(code == 1789450000)
			{
				BattleMenu.getInstance().handleButtonClick(this);
				return;
			}
			if(widgetId == 47001)
			{
				actionHandler.confirmTeamAction(this);
				return;
			}
			if(widgetId == 47002)
			{
				// Slot 1 of 12 clears the active request before closing, and 16 reopens the
				// command menu instead of closing.
				switch(getSlot(1).intValue())
				{
				case 12:
					chatPanel.activeRequest = null;
					break;
				case 16:
					BattleMenu.getInstance().openCommandMenu(this, (byte)1, 7, GameState.shownList);
					return;
				default:
					break;
				}
				BattleMenu.getInstance();
				BattleMenu.mode = 0;
				ScreenManager.getInstance().finishScreen(47);
				return;
			}
			// The remaining codes need a selected member, and -1 ends the command.
			int memberId = Dispatcher.getSelectedMemberId(this);
			if(memberId == -1)
				return;
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(47) + 1)
			{
				Messenger.getInstance();
				Messenger.send(1130, new ShortValue((short)1), new ByteArg((byte)0), new IntArg(memberId));
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(47) + 3)
			{
				Messenger.getInstance();
				Messenger.send(1009, new ShortValue((short)109), new IntArg(getSlot(3).intValue()), new IntArg(memberId));
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(47) + 4)
			{
				Messenger.getInstance();
				Messenger.send(1130, new ShortValue((short)36), new IntArg(memberId), getSlot(3));
				ScreenManager.getInstance().finishScreen(47);
				return;
			}
			ScreenManager.getInstance();
			if(code != ScreenManager.toScreenKey(47) + 6)
			{
				ScreenManager.getInstance();
				if(code != ScreenManager.toScreenKey(47) + 7)
				{
					ScreenManager.getInstance();
					if(code != ScreenManager.toScreenKey(47) + 8)
					{
						ScreenManager.getInstance();
						if(code == ScreenManager.toScreenKey(47) + 10)
						{
							GameScreen loginScreen = ScreenManager.getInstance().findScreen(1);
							ListWidget sideList = (ListWidget)loginScreen.getWidget(1006);
							if(loginScreen != null)
							{
								// The side chosen on screen 1's list sends position 1 or 3; other
								// captions send nothing.
								String side = sideList.getItems()[sideList.getSelectedIndex()];
								if(side.equals("\u524D\u65B9"))
								{
									Messenger.getInstance();
									Messenger.send(1130, new ShortValue((short)10), new IntArg(memberId), new ByteArg((byte)1));
								} else
								if(side.equals("\u540E\u65B9"))
								{
									Messenger.getInstance();
									Messenger.send(1130, new ShortValue((short)10), new IntArg(memberId), new ByteArg((byte)3));
								}
							}
							// Picking a member other than the HUD's resets the secondary flags to
							// 1, 0, 0 and saves the settings.
							if(HudPanel.getInstance().selectedMemberId != memberId)
							{
								HudPanel.getInstance().secondaryAutoFlags[0] = 1;
								HudPanel.getInstance().secondaryAutoFlags[1] = 0;
								HudPanel.getInstance().secondaryAutoFlags[2] = 0;
								HudPanel.getInstance().setAutoTargets(0, 0, 1, false);
								HudPanel.getInstance().saveAutoSettings(1, (String)null);
							}
							ScreenManager.getInstance().finishScreen(1);
						}
					}
				}
			}
			return;
		}

		case 51:
		{
			if(1930000000 == code)
			{
				Item item = chatPanel.getCurrentItem();
				actionHandler.setAuctionItem(item);
				// The picked item fills the name label and cell 0 of 51002, then quantity setup
				// runs and slot 3 and field 51012 are set.
				if(item != null)
				{
					Label nameLabel = (Label)getWidget(51004);
					nameLabel.setText(item.label);
					Label gameItemLabel = new Label("", 0, 0);
					gameItemLabel.setFromRecord(item);
					((ContainerWidget)getWidget(51002)).setCell(gameItemLabel, 0);
					Dispatcher.setupQuantity(this, 4, 0, 0);
					setSlot(3, new IntArg(3));
					((TextField)getWidget(51012)).setText("1");
				}
				return;
			}
			if(widgetId == 51020)
			{
				actionHandler.confirmAuction(this);
				return;
			}
			if(widgetId == 51021)
			{
				// Slot 0 true cancels through request 1520 and hides 51029; false closes type 51.
				if(((BoolValue)getSlot(0)).value)
				{
					Messenger.getInstance();
					Messenger.send(1520, new ByteArg((byte)2), new IntArg(0), new ShortValue((short)0), new ShortValue((short)0), new StringArg(""), new ByteArg((byte)1));
					setSlot(0, new BoolValue(false));
					setWidgetVisible(51029, false);
				} else
				{
					ScreenManager.getInstance().finishScreen(51);
				}
				return;
			}
			if(51002 == code)
			{
				Messenger.getInstance();
				Messenger.send(1520, new ByteArg((byte)6), new IntArg(actionHandler.auctionTarget.value), new ShortValue((short)getSlot(3).intValue()), new ShortValue((short)getSlot(5).intValue()), new ByteArg((byte)0));
			}
			return;
		}

		case 53:
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(53) + 2)
			{
				Messenger.getInstance();
				Messenger.send(1175, new ByteArg((byte)7), new IntArg(((TextField)getWidget(53006)).getIntValue()));
				MainCanvas.setNetworkWait(true, false);
				return;
			}
			if(widgetId == 53001)
			{
				HudPanel.handleGuildPageKey(this, 0);
				return;
			}
			if(widgetId == 53002)
			{
				getSlot(0);
				HudPanel.closeGuildPage();
			}
			return;

		case 57:
		{
			if(1789450000 == code)
			{
				actionHandler.showBattleMenu(this);
				return;
			}
			if(1930000000 == code)
			{
				actionHandler.showBattleInfo(this);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(57) + 1)
			{
				ContainerWidget grid = (ContainerWidget)getWidget(57004);
				int columns = grid.getColCount();
				// One value per row: a first cell tagged -1 means the number is read from the
				// row's third cell, and otherwise the tag itself is sent as a byte.
				DataValue values[] = new DataValue[grid.getRowCount()];
				for(int row = 0; row < values.length; row++)
				{
					Widget first = grid.getCell(row * columns);
					if(first.tag == -1)
					{
						Label valueLabel = (Label)grid.getCell(row * columns + 2);
						String text = valueLabel.getText();
						values[row] = new IntArg(Integer.parseInt(text));
					} else
					{
						values[row] = new ByteArg((byte)first.tag);
					}
				}
				Widget firstCell = findWidget(this, 57003, 0);
				byte firstTag = (byte)firstCell.tag;
				Messenger.getInstance();
				Messenger.send(1107, new ShortValue((short)44), new ByteArg(firstTag), values);
				MainCanvas.setNetworkWait(true, false);
				return;
			}
			if(widgetId == 57002)
				ScreenManager.getInstance().finishScreen(57);
			return;
		}

		case 58:
			if(widgetId == 58002)
				ScreenManager.getInstance().finishScreen(58);
			return;

		case 64:
			if(code == 1789450000)
			{
				hudPanel.onRentItemMenu(this);
				return;
			}
			if(widgetId == 64001)
			{
				hudPanel.onRentItemClick(this);
				return;
			}
			if(widgetId == 64002)
				ScreenManager.getInstance().finishScreen(64);
			return;

		case 70:
			return;

		case 71:
			return;

		case 72:
			return;

		case 78:
		{
			if(code == 1789450000)
			{
				hudPanel.showRechargeMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(78) + 2)
			{
				if(getCurrentId() == 78018)
				{
					// Slot 0 of 3 sends method 2 and 6 sends 3; anything else sends 1.
					int j3 = 1;
					DataValue vipLevel = getSlot(0);
					if(vipLevel.intValue() == 3)
						j3 = 2;
					else
					if(vipLevel.intValue() == 6)
						j3 = 3;
					Messenger.getInstance();
					Messenger.send(1511, new ByteArg((byte)j3), new IntArg(HudPanel.readRechargeAmount(this)), new StringArg
					(((TextField)getWidget(78013)).getText().toString()), new StringArg(((TextField)getWidget(78015)).getText().toString()));
					MainCanvas.setNetworkWait(true, false);
					return;
				}
				// The wap method (4) leaves nothing focused (HudPanel.refreshRechargeFields): its
				// confirmation is told by the method.
				if(getSlot(0).intValue() == 4)
				{
					try
					{
						MyMidlet.m_Midlet.platformRequest("http://wap.portal.example/pay");
					}
					catch(Exception exception1) { }
					WorldCanvas.saveState();
					WorldCanvas.shutdown();
					MyMidlet.m_Midlet.exit(true);
					return;
				}
			} else
			{
				ScreenManager.getInstance();
				if(code == ScreenManager.toScreenKey(78) + 3)
				{
					if(getCurrentId() == 78018)
					{
						// Slot 4 indexes the shared list entries, and fields 2 and 3 of that entry
						// are sent.
						DataValue pets[] = (DataValue[])HudPanel.listEntries.elementAt(getSlot(4).intValue());
						PaymentSender petReqMsg = new PaymentSender();
						petReqMsg.send(pets[2].toString(), pets[3].toString());
						return;
					}
				} else
				{
					if(widgetId == 78001)
					{
						hudPanel.onRechargeKey(this);
						return;
					}
					if(widgetId == 78002)
					{
						// Slot 0 of 0 closes, and 5 lays out field 78015 again first; then the
						// method is reset to 0.
						switch(getSlot(0).intValue())
						{
						case 0:
							ScreenManager.getInstance().finishScreen(78);
							return;

						case 5:
							HudPanel.layoutRechargeRow(this, getWidget(78015), 0);
							break;

						default:
							break;
						}
						hudPanel.setRechargeMethod(this, 0);
					}
				}
			}
			return;
		}

		case 80:
			if(1789450000 == code)
			{
				actionHandler.sendMemberOption(this);
				return;
			}
			actionHandler.handleTeamPage(this, widgetId, code);
			return;

		case 81:
			if(1789450000 == code)
			{
				actionHandler.sendTeamInfoOption(this);
				return;
			}
			actionHandler.handleTeamInfo(this, widgetId);
			return;

		case 82:
			if(code == 1789450000)
			{
				actionHandler.onTeamListPick(this);
				return;
			}
			actionHandler.handleTeamList(this, widgetId);
			return;

		case 87:
			return;

		case 91:
			if(widgetId == 91001)
			{
				hudPanel.onWarAction(this);
				return;
			}
			if(widgetId == 91002)
			{
				HudPanel.closeWarScreen(this, 91002);
			}
			return;

		case 92:
			if(code == 1789450000)
			{
				hudPanel.onGuildListMenu(this);
				return;
			}
			if(widgetId == 92001)
			{
				hudPanel.openSignup(this);
				return;
			}
			if(widgetId == 92002)
				ScreenManager.getInstance().finishScreen(92);
			return;

		case 93:
		{
			if(code == 1789450000)
			{
				chatPanel.onItemPageMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(93) + 1)
			{
				chatPanel.applyItemPage(this);
				return;
			}
			if(widgetId == 93001)
			{
				chatPanel.confirmItemPage(this);
				return;
			}
			if(widgetId == 93002)
			{
				ScreenManager.getInstance().finishScreen(93);
				BattleScreen bScreen = (BattleScreen)ScreenManager.getInstance().findScreen(24);
				if(bScreen != null)
					bScreen.handleInput(GameConstants.keyCodes[0], GameConstants.keyCodes[0], -1, -1);
			}
			return;
		}

		case 96:
			return;

		case 97:
			if(widgetId == 97001)
				ChatPanel.confirmSharePage(this);
			return;

		case 102:
		{
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(102) + 2)
			{
				WorldCanvas.exitGame();
				return;
			}
			if(getCurrentId() == 102003)
			{
				// The focused label's caption decides the request id, and a caption that matches
				// none sends nothing.
				Label label = (Label)getWidget(102003);
				if("\u4F7F\u7528\u6A21\u677F".equals(label.getText()))
				{
					Messenger.getInstance();
					Messenger.send(1608, new ShortValue((short)2), new IntArg(102010));
					return;
				}
				if("\u62A5\u540D\u53C2\u52A0".equals(label.getText()))
				{
					Messenger.getInstance();
					Messenger.send(1608, new ShortValue((short)2), new IntArg(102011));
					return;
				}
				if("\u53D6\u6D88\u6D3B\u52A8".equals(label.getText()))
				{
					Messenger.getInstance();
					Messenger.send(1608, new ShortValue((short)2), new IntArg(102012));
					return;
				}
			} else
			{
				if(getCurrentId() == 102003)
				{
					Messenger.getInstance();
					Messenger.send(1608, new ShortValue((short)2), new IntArg(193098));
					return;
				}
				ScreenManager.getInstance();
				if(code == ScreenManager.toScreenKey(102) + 4)
				{
					// Flow counters and both clear times are set together so later rates start
					// from the same moment.
					Utils.saveFlowData(0L, 0L, 0);
					MainCanvas.bytesSent = 0L;
					MainCanvas.bytesReceived = 0L;
					MainCanvas.trafficClearTime = System.currentTimeMillis();
					MainCanvas.sessionResetStart = System.currentTimeMillis();
					Dispatcher.resetStatistics();
				}
			}
			return;
		}

		case 105:
		{
			if(1789450000 == code)
			{
				actionHandler.showFusionSlotMenu(this);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(105) + 2)
			{
				// Only the widget 105008 cursor sends the request, using the first child tags of
				// the two panels. current must be non-null.
				if(current.id == 105008)
				{
					int firstId = ((ContainerWidget)getWidget(105003)).getCell(0).id;
					int secondId = ((ContainerWidget)getWidget(105004)).getCell(0).id;
					Messenger.getInstance();
					Messenger.send(1506, new ShortValue((short)4), new ByteArg((byte)0), new IntArg(firstId), new IntArg(secondId), new ByteArg((byte)0));
					return;
				}
			} else
			{
				ScreenManager.getInstance();
				if(code == ScreenManager.toScreenKey(105) + 3)
					chatPanel.openPanel((byte)100);
			}
			return;
		}

		case 109:
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(109) + 3)
			{
				try
				{
					MyMidlet.m_Midlet.platformRequest("http://wap.portal.example/pay");
				}
				catch(Exception exception2) { }
				MyMidlet.m_Midlet.exit(true);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(109) + 2)
			{
				WorldCanvas.exitGame();
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(109) + 4)
				WorldCanvas.openUrl(GameState.updateUrl);
			return;

		case 110:
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(110) + 2)
			{
				try
				{
					if(((Label)getWidget(110001)).getText().equals("\u8bbf\u95ee\u5b98\u7f51"))
						MyMidlet.m_Midlet.platformRequest("http://wap.portal.example");
					else
						MyMidlet.m_Midlet.platformRequest(GameState.updateUrl);
				}
				catch(Exception e) { }
				MyMidlet.m_Midlet.exit(true);
			}
			return;

		case 112:
			return;

		case 117:
			if(getCurrentId() == 117002)
				ScreenManager.getInstance().finishScreen(117);
			return;

		case 120:
			if(widgetId == 120006)
			{
				hudPanel.onEventClick(this);
				return;
			}
			if(code == 1930000000)
			{
				actionHandler.assignKey(this);
				return;
			}
			if(code == 1789450000)
			{
				actionHandler.assignFightKey(this);
				return;
			}
			if(widgetId == 120007)
				ScreenManager.getInstance().finishScreen(120);
			return;

		case 121:
			if(widgetId == 121006)
			{
				actionHandler.confirmRename(this);
				return;
			}
			if(widgetId == 121007)
				ScreenManager.getInstance().finishScreen(121);
			return;

		case 122:
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(122) + 2)
			{
				if(!actionHandler.isBusy())
				{
					actionHandler.confirmRefine(this);
					return;
				}
			} else
			if(widgetId == 122007)
				ScreenManager.getInstance().finishScreen(122);
			return;

		case 125:
			if(widgetId == 125002)
				ScreenManager.getInstance().finishScreen(125);
			return;

		case 128:
		{
			if(widgetId == 128004)
			{
				GameScreen homeScreen = ScreenManager.getInstance().findScreen(90);
				if(homeScreen != null)
				{
					int homeValue = homeScreen.getSlot(1).intValue();
					// homeValue indexes the request types 6, 8, 12, 18, 17, 18. Value 0 also sends
					// a zero byte and the NPC id, 1 only the zero byte, and other values send just
					// the slot-0 value.
					byte headerCodes[] = {6, 8, 12, 18, 17, 18};
					if(homeValue == 0)
					{
						Messenger.getInstance();
						Messenger.send(1604, new ShortValue((short)headerCodes[homeValue]), new ByteArg((byte)0), new IntArg(homeScreen.getSlot(0).intValue()), new IntArg(WorldCanvas.npcId));
					} else
					if(homeValue == 1)
					{
						Messenger.getInstance();
						Messenger.send(1604, new ShortValue((short)headerCodes[homeValue]), new ByteArg((byte)0), new IntArg(homeScreen.getSlot(0).intValue()));
					} else
					{
						Messenger.getInstance();
						Messenger.send(1604, new ShortValue((short)headerCodes[homeValue]), new IntArg(homeScreen.getSlot(0).intValue()));
					}
					chatPanel.applyHouseAction(homeScreen, homeValue, homeScreen.getSlot(2).intValue(), homeScreen.getSlot(7).intValue());
				}
				// Without screen 90, the first house request supplies the two ids; 128004 sends
				// type 5 and 128005 sends type 4.
				if(homeScreen == null)
				{
					DataValue args[] = (DataValue[])actionHandler.houseRequests.elementAt(0);
					Messenger.getInstance();
					Messenger.send(1157, new ByteArg((byte)5), new IntArg(args[0].intValue()), new IntArg(args[1].intValue()));
				}
				ScreenManager.getInstance().finishScreen(128);
			}
			if(widgetId == 128005)
			{
				GameScreen homeScreen = ScreenManager.getInstance().findScreen(90);
				if(homeScreen == null)
				{
					DataValue request[] = (DataValue[])actionHandler.houseRequests.elementAt(0);
					Messenger.getInstance();
					Messenger.send(1157, new ByteArg((byte)4), new IntArg(request[0].intValue()), new IntArg(request[1].intValue()));
				}
				ScreenManager.getInstance().finishScreen(128);
			}
			return;
		}

		case 134:
		{
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(134) + 1)
			{
				// Seven numbers come from fields 134007 to 134013.
				int[] values = new int[7];
				for(int index = 0; index < 7; index++)
					values[index] = ((TextField)getWidget(index + 134007)).getIntValue();
				Messenger.getInstance();
				Messenger.send(1175, new ByteArg((byte)0), new IntArg(((Label)getWidget(134001)).code), new IntArg(values[0]), new IntArg(values[1]),
						new IntArg(values[2]), new IntArg(values[3]), new IntArg(values[4]), new IntArg(values[5]), new IntArg(values[6]));
			} else
			{
				ScreenManager.getInstance();
				if(code == ScreenManager.toScreenKey(134) + 2)
				{
					Messenger.getInstance();
					Messenger.send(1175, new ByteArg((byte)1), new ByteArg((byte)((ListWidget)getWidget(134014)).getSelectedIndex()));
				} else
				{
					ScreenManager.getInstance();
					if(code == ScreenManager.toScreenKey(134) + 3)
					{
						Messenger.getInstance();
						Messenger.send(1175, new ByteArg((byte)1), new ByteArg((byte)1));
					} else
					{
						if(widgetId == 134001)
						{
							HudPanel.handleGuildInput(this);
							return;
						}
						if(widgetId != 134002)
							return;
						if(getSlot(0).intValue() == 1)
						{
							((ListWidget)getWidget(134014)).setSelectedIndex(2);
							HudPanel.handleGuildInput(this);
							return;
						}
					}
				}
			}
			// Reached by the three codes and by 134002 when slot 0 is not 1.
			ScreenManager.getInstance().finishScreen(134);
			return;
		}

		case 138:
			if(widgetId == 138001)
			{
				HudPanel.sendAptitudeSearch(this);
				return;
			}
			if(widgetId == 138002)
			{
				// Slot 0 of 2903 shows the caption of 138003 before closing.
				if(getSlot(0).intValue() == 2903)
					ScreenManager.getInstance().showNotice(((Label)getWidget(138003)).getText(), 1000L);
				ScreenManager.getInstance().finishScreen(138);
			}
			return;

		case 139:
		{
			if(widgetId == 139001)
			{
				ChatPanel.confirmBinding(this);
				return;
			}
			ScreenManager.getInstance();
			if(code == ScreenManager.toScreenKey(139) + 3)
			{
				GameScreen inputScreen = ScreenManager.getInstance().findScreen(1);
				if(!Utils.isAlphanumeric(Dispatcher.getInputText(inputScreen)))
				{
					ScreenManager.getInstance().showNotice("\u8D85\u7EA7\u5BC6\u7801\u683C\u5F0F\u9519\u8BEF", 1000L);
					return;
				}
				// The first caption uses type 10 and needs isLongNumber, and the second needs
				// isValidEmail. Other captions use type 11 with no second check.
				int bindType = 11;
				String boundValue = Dispatcher.getSecondInputText(inputScreen);
				String caption = ((Label)current).getText();
				if(caption.equals("\u7ED1\u5B9A\u624B\u673A"))
				{
					bindType = 10;
					if(!Utils.isLongNumber(boundValue))
					{
						ScreenManager.getInstance().showNotice("\u624B\u673A\u53F7\u7801\u683C\u5F0F\u9519\u8BEF", 1000L);
						return;
					}
				} else
				if(caption.equals("\u7ED1\u5B9A\u90AE\u7BB1") && !Utils.isValidEmail(boundValue))
				{
					ScreenManager.getInstance().showNotice("\u90AE\u7BB1\u683C\u5F0F\u9519\u8BEF", 1000L);
					return;
				}
				Messenger.getInstance();
				Messenger.send(1055, new ByteArg((byte)bindType), new StringArg(Dispatcher.getSecondInputText(inputScreen)), new StringArg(Dispatcher.getInputText(inputScreen)));
			}
			return;
		}

		case 145:
			if(widgetId == 145001)
			{
				ChatPanel.confirmMatchmakerPage(this);
				return;
			}
			if(widgetId == 145002)
				ScreenManager.getInstance().finishScreen(145);
			return;

		case 151:
			if(1789450000 == code)
			{
				chatPanel.onBoardMenu(this);
				return;
			}
			if(widgetId == 151001)
			{
				chatPanel.sendBoardDraft(this);
				return;
			}
			if(widgetId == 151002)
				ChatPanel.closeBoard(this);
			return;

		case 159:
			actionHandler.handleActivity(this, code);
			return;

		case 210:
			if(code == 1789450000)
			{
				WorldMap.getInstance().sendTeleport();
			}
			return;

		case 248:
			if(getCurrentId() == 248002)
				ScreenManager.getInstance().finishScreen(248);
			return;

		case 320:
			if(widgetId != 320007)
			{
				if(widgetId != 320006)
					return;
				// 320006 sells every selected item through screen 7 before closing, and 320007
				// closes without selling; both clear the selection.
				for(int count = 0; count < Dispatcher.sellSelection.size(); count++)
					actionHandler.sellItem((Item)Dispatcher.sellSelection.elementAt(count), ScreenManager.getInstance().findScreen(7));

			}
			ScreenManager.getInstance().finishScreen(320);
			Dispatcher.sellSelection.removeAllElements();
			return;

		default:
			onCommand(code, (ActionListener) this);
			return;
		}
	}



	public final void setCredentials(String account, String password) {
		// Both values must pass the letter and digit check after trimming, or neither field
		// changes. The untrimmed texts are stored.
		if (Utils.isAlphanumeric(account.trim()) && Utils.isAlphanumeric(password.trim())) {
			((TextField) this.getWidget(2015)).setText(account);
			((TextField) this.getWidget(2016)).setText(password);
		}
	}

	/**
	 * Dialog callback: two texts come from the two-field login dialog; a single text is checked
	 * against the focused field's input mode and then stored by validateInput.
	 */
	public void onText(String text, String secondText) {
		if (secondText != null) {
			this.setCredentials(text, secondText);
		} else if (text != null) {
			this.validateInput(text, this.current != null && this.current.getKind() == 7 ? ((TextField) this.current).getMode() : 0);
		}
	}

	/**
	 * 验证输入内容
	 * <p>根据输入模式 {@code type} 进行合法性检查：</p>
	 * <ul>
	 *   <li>0 - 不验证</li>
	 *   <li>1 - 邮箱地址验证</li>
	 *   <li>2 - 长整型数字验证</li>
	 *   <li>4 - 字母/数字/中文验证</li>
	 *   <li>65536 - 字母/数字/中文验证</li>
	 * </ul>
	 *
	 * @param input 待验证的输入字符串
	 * @param type  输入模式/类型
	 * @return {@code true} 如果符合验证规则，{@code false} 否则
	 */
	public boolean validateInput(String input, int type) {
		boolean isValid = true;
		switch (type) {
		case 0: // 不验证
			isValid = true;
			break;
		case 1: // 电子邮箱验证
			if (!Utils.isValidEmail(input)) {
				isValid = false;
			}
			break;
		case 2: // 长整型数字验证
			if (!Utils.isLongNumber(input)) {
				isValid = false;
			}
			break;
		case 4: // 字母、数字、中文验证
			if (!Utils.isAlphanumeric(input.trim())) {
				isValid = false;
			}
			break;
		case 65536: // 字母、数字、中文验证
			if (!Utils.isAlphanumeric(input.trim())) {
				isValid = false;
			}
			break;

		default:
			break;
		}
		if (!isValid) {
			ScreenManager.getInstance().showNotice(GameConstants.messageTexts[562], 1000L);
			return false;
		}
		// Pages tagged -26858 write into the child named by upLink. For focus groups 225, 226,
		// 228, 79, 72, 233 and 234 they first send the trimmed text.
		if (this.tag == -26858) {
			int focusId;
			if ((focusId = this.upLink) / 1000 == 225 || focusId / 1000 == 226 || focusId / 1000 == 228 || focusId / 1000 == 79
					|| focusId / 1000 == 72 || focusId / 1000 == 233 || focusId / 1000 == 234) {
				Messenger.reset();
				Messenger.send(1608, new ShortValue((short) 2), new IntArg(focusId), new IntArg(0), new IntArg(0), new IntArg(0),
						new IntArg(0), new IntArg(0), new StringArg(input.trim()));
			}
			if ((this.getWidget(this.upLink).styleFlags & '\u0010') != 0) {
				TextField field = (TextField) this.getWidget(this.upLink);
				field.lines.removeAllElements();
				if (input != null && !"".equals(input)) {
					String text = input;
					field.font.stringWidth(text);
					// 按宽度把文本拆成多行
					int itemWidth = field.width - field.font.stringWidth("\u56fd");
					int start = 0;
					int length = text.length();
					int end = 0;
					while (end <= length) {
						String substring = text.substring(start, end);
						if (field.font.stringWidth(substring) > itemWidth) {
							field.lines.addElement(substring);
							start = end;
							end++;
						} else {
							if (end == length) {
								field.lines.addElement(substring);
								break;
							}
							end++;
						}
					}
				}
			} else {
				((TextField) this.getWidget(this.upLink)).setText(input);
			}
		} else {
			// Other pages store the text in the upLink child when it is a text field, then act
			// according to the page type.
			if (this.getWidget(this.upLink) != null && this.getWidget(this.upLink).getKind() == 7) {
				// When slot 2 holds this value, the text for a type-7 child must also pass
				// the letter/digit check, even if the type was 0.
				if (this.getSlot(2) != null && this.getSlot(2).getValue() == 1000000000L) {
					if (!Utils.isAlphanumeric(input.trim())) {
						ScreenManager.getInstance().showNotice(GameConstants.messageTexts[562], 1000L);
						return false;
					}
				}
				((TextField) this.getWidget(this.upLink)).setText(input);
			}
			switch (id / 1000) {
			case 3: // 发送过滤后的文本
				String prefix = "";
				StringBuffer buf = null;
				// Non-empty text that does not start with "/" gets the prefix "*" plus the chat
				// target index, for example "*2". Both parts pass through the filters before
				// sending.
				if (!input.equals("") && !input.substring(0, 1).equals("/")) {
					Utils.appendLong(buf = Utils.appendString((StringBuffer) null, "*"), this.chatPanel.targetIndex);
					prefix = buf.toString();
				}
				buf = Utils.appendString(buf, input);
				Network.send(2026, this.chatPanel.applyFilter(prefix, this.chatPanel.applyAllFilters(buf.toString())),
						"", GameState.player.getName());
				break;
			// Type 122 parses the text as a number and sends type 0 when slot 0 is true, type 1
			// when it is false.
			case 122:
				if (((BoolValue) this.getSlot(0)).value) {
					this.actionHandler.dispatch(this, (byte) 0, Integer.parseInt(input));
					break;
				} else {
					this.actionHandler.dispatch(this, (byte) 1, Integer.parseInt(input));
					break;
				}
			case 21:
			case 22:
				// Rebuilds the draft from the "&"-separated pieces and the saved inserts (slot 1
				// on type 21, slot 0 on type 22). Equal counts put each insert before its piece,
				// no inserts keep the pieces alone, and other counts put each insert after its
				// piece while inserts last, so pieces a, b with insert X give "aXb".
				StringBuffer buffer = new StringBuffer();
				String[] pieces = Utils.split(input, "&");
				Vector inserts;
				if (id / 1000 == 21) {
					inserts = (Vector) this.getSlotData(1);
				} else {
					inserts = (Vector) this.getSlotData(0);
				}
				int j = 0;
				while (j < pieces.length) {
					if (inserts.size() != pieces.length && inserts.size() != 0) {
						if (j < inserts.size()) {
							Utils.appendString(buffer, pieces[j]);
							Utils.appendString(buffer, (String) inserts.elementAt(j));
						} else {
							Utils.appendString(buffer, pieces[j]);
						}
					} else if (inserts.size() == 0) {
						Utils.appendString(buffer, pieces[j]);
					} else {
						Utils.appendString(buffer, (String) inserts.elementAt(j));
						Utils.appendString(buffer, pieces[j]);
					}
					input = buffer.toString();
					j++;
				}
				this.chatPanel.draftText = input;
				this.chatPanel.showDraft(this);
				// The inserts are cleared once they are used.
				inserts.removeAllElements();
				break;
			case 53:
				// Type 53 in mode 1 keeps the text in slot 2 and refreshes the notice.
				if (this.getSlot(0).getValue() == 1) {
					this.setSlot(2, new StringArg(input));
					HudPanel.refreshGuildNotice(this);

					HudPanel.focusGuildPage(this, ((ByteArg) this.getSlot(0)).value);
				}
				break;
			case 57:
				// Type 57 with slot 0 of 100 writes the text into column 2 of the cursor row of
				// 57004.
				if (this.getSlot(0).getValue() == 100) {
					((Label) findWidget(this, 57004, 1002)).setText(input);
				}
				break;
			default:
				break;
			}
		}
		return isValid;
	}

	/**
	 * 返回 {@link IntArg} 包装的类型为 7 的子元素 id 列表
	 *
	 * @return 子元素 Id 列表
	 */
	private Vector collectIds() {
		// 创建一个临时Vector用于存储ID
		Vector ids = new Vector();
		// 遍历队列中的子元素
		for (int i = 0; i < this.shownWidgets.size(); i++) {
			Widget cell;
			// 类型为 7 的子元素，添加其ID到临时Vector中
			if ((cell = (Widget) this.shownWidgets.elementAt(i)).getKind() == 7) {
				ids.addElement(new IntArg(cell.getId()));
			}
		}
		// The ids follow shownWidgets order, which setFocus changes, so handleSelection sorts them
		// before sending.
		return ids;
	}

	/**
	 * 插入排序
	 * @param toSort 待排序的Vector，元素类型为IntValue
	 * @return 排序后的Vector，元素类型为IntValue
	 */
	private static Vector sortValues(Vector toSort) {
		if (toSort == null) {
			return null;
		}
		Vector sorted = new Vector();
		int[] values = new int[toSort.size()];
		for (int i = 0; i < toSort.size(); i++) {
			values[i] = ((IntArg) toSort.elementAt(i)).value;
		}
		// Insertion sort on the copied values, so [3, 1, 2] becomes [1, 2, 3]. The XOR swap is
		// valid because j and j - 1 are different slots.
		for (int i = 0; i < values.length; i++) {
			int j;
			for (j = i; j > 0; j--) {
				if (values[j] < values[j - 1]) {
					values[j] ^= values[j - 1];
					values[j - 1] ^= values[j];
					values[j] ^= values[j - 1];
				} else {
					break;
				}
			}
		}
		for (int i = 0; i < values.length; i++) {
			sorted.addElement(new IntArg(values[i]));
		}
		return sorted;
	}

	/**
	 * Empty, so the default paint path draws no base behind the children.
	 */
	@Override
	protected void paintBase(Graphics g) {

	}

	public void clearState() {
		// Pushes any pending screen and tells the Dispatcher this type is leaving. It then clears
		// each child and empties both child lists; entries becomes null, so slot access stays off
		// until clearPage runs.
		if (this.pendingScreenId != 0) {
			ScreenManager.getInstance().pushScreen(this.pendingScreenId, (byte) 3, null);
		}
		this.actionHandler.notify(this.id / 1000);
		this.pendingScreenId = 0;
		super.clearState();
		final int size = this.widgets.size();
		// The dictionary is walked with next() exactly size times.
		for (int i = 0; i < size; i++) {
			final Widget cell;
			(cell = (Widget) this.widgets.next()).clearState();
		}
		this.widgets.clear();
		this.shownWidgets.removeAllElements();
		this.entries = null;
		Sprite.clear();
	}

	/* 加载配置 */
	public final Widget loadFrom(final GameScreen screen, final DataInputStream dataInputStream) throws IOException {
		if (screen == null) {
			return null;
		}
		// The screen reports its commands to this object.
		screen.setListener(this);
		Widget.loadFrom(screen, dataInputStream.readInt(), dataInputStream.readByte(), dataInputStream);
		// The loaded position is saved before centering flags may overwrite x/y.
		screen.savedPosX = screen.x;
		screen.savedPosY = screen.y;
		// Style bit 0x2000 adds bit 2097152 (0x200000), which the next test turns into horizontal
		// centering.
		if ((screen.styleFlags & 0x2000) != 0x0) {
			screen.setFlag(2097152, true);
		}
		if ((screen.styleFlags & 0x200000) != 0x0 || (screen.styleFlags & 0x1000) != 0x0) {
			// Centering: with screen width 240 and a page 200 wide, x = (240-200)>>1 = 20. A
			// wider page is pinned to 0.
			screen.x = (short) ((screen.width > MainCanvas.screenWidth) ? 0
					: ((MainCanvas.screenWidth - screen.width) >> 1));
		}
		// Bit 0x800 centres on both axes, and a dimension larger than the screen is pinned to 0.
		if ((screen.styleFlags & 0x800) != 0x0) {
			screen.setPosition((screen.width > MainCanvas.screenWidth) ? 0
					: ((MainCanvas.screenWidth - screen.width) >> 1), (screen.height > MainCanvas.screenHeight) ? 0
							: ((MainCanvas.screenHeight - screen.height) >> 1));
		}
		final int focusId;
		// The next three bytes are offsets from the screen id. An offset of 0 leaves upLink
		// unchanged, but Widget.activeId is still set.
		if ((focusId = screen.id + dataInputStream.readByte()) != screen.id) {
			screen.upLink = focusId;
		}
		Widget.activeId = focusId;
		// The next two offsets give the left and right soft-key children that handleHotkeys uses.
		screen.setNeighbors(screen.id + dataInputStream.readByte(), screen.id
				+ dataInputStream.readByte());
		// Focuses the child named by upLink if it is shown.
		screen.selectDefault();
		return screen;
	}

	public final void setPendingScreenId(final int pendingScreenId) {
		this.pendingScreenId = pendingScreenId;
	}

	/* 处理滚动 */
	public final void handleScroll(final int key) {
		// Nothing scrolls without a key or while the focused child carries style bit 0x80, and
		// type 1 never scrolls.
		if (key != 0 && (this.current == null || (this.current.styleFlags & 0x80) == 0x0)) {
			final int group;
			if ((group = this.id / 1000) == 1) {
				return;
			}
			if (this.id == 365000) {
				this.contentHeight = 350;
			}
			// The view is the screen less 56 pixels, which is 264 on a 320-pixel screen, and 20
			// pixels are added to the content height.
			final int viewHeight = MainCanvas.screenHeight - 40 - 16;
			final int totalHeight = this.contentHeight + 20;
			// Thumb length = viewHeight*viewHeight/totalHeight; e.g. viewHeight=264, totalHeight=540
			// gives 129.
			final int barHeight = viewHeight * viewHeight / totalHeight;
			if (key == GameConstants.keyCodes[5]) {
				this.scrollY += this.lineHeight;
				// Scrolling down clamps to totalHeight-viewHeight. If the content is shorter than the
				// view, the step is undone.
				if (totalHeight >= viewHeight && this.scrollY + viewHeight > totalHeight) {
					this.scrollY = (short) (totalHeight - viewHeight);
				} else if (totalHeight < viewHeight) {
					this.scrollY -= this.lineHeight;
				}
			} else if (key == GameConstants.keyCodes[4]) {
				this.scrollY -= this.lineHeight;
				if (this.scrollY < 0) {
					this.scrollY = 0;
				}
			}
			// Equal heights would divide by zero below, so the thumb is pinned at 0.
			if (totalHeight == viewHeight) {
				this.thumbPos = 0;
			} else {
				// Thumb position maps scrollY across 0..totalHeight-viewHeight onto
				// 0..viewHeight-barHeight.
				this.thumbPos = (short) ((viewHeight - barHeight) * this.scrollY / (totalHeight - viewHeight));
			}
			// The offset is also recorded in the shared table when this screen is on top.
			GameScreen.setScrollOffset(this, this.scrollY);
		}
	}

	/* 设置行距 */
	private void setLineHeight(final int lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * 更新指定屏幕的滚动偏移
	 *
	 * @param group 屏幕类型ID
	 * @param offset 位置分量
	 * @param pos    位置分量
	 */
	public static void updateScroll(final int group, final int offset, final int pos) {
		// Unlike handleScroll, this adds no 20-pixel margin to the content and does not clamp
		// scrollY at 0. For example, pos 100 and offset 10 give scrollY 50.
		if (ScreenManager.getInstance().getTopScreenId() == group) {
			final GameScreen screen;
			if ((screen = ScreenManager.getInstance().findScreen(group)) == null) {
				return;
			}
			/* 1. 计算可视区域高度 */
			final int viewHeight = MainCanvas.screenHeight - 40 - 16;
			/* 2. 滑块高度按内容总高度比例缩放 */
			final int barHeight = viewHeight * viewHeight / screen.contentHeight;
			/* 3. 根据外部位置计算偏移 */
			screen.scrollY = (short) (pos + offset - 60);
			/* 4. 边界检查：防止滚动到内容底部以下 */
			if (screen.scrollY + viewHeight > screen.contentHeight && screen.contentHeight >= viewHeight) {
				screen.scrollY = (short) (screen.contentHeight - viewHeight);
			}
			/* 5. 计算滑块在滚动轨道上的位置 */
			screen.thumbPos = (short) ((viewHeight - barHeight) * screen.scrollY / (screen.contentHeight - viewHeight));
		}
	}

	/**
	 * 记录屏幕的滚动偏移（负值按 0 处理）
	 * @param screen 目标屏幕
	 * @param offset 偏移量
	 */
	public static void setScrollOffset(final GameScreen screen, int offset) {
		final int group = screen.id / 1000;
		if (offset < 0) {
			offset = 0;
		}
		if (ScreenManager.getInstance().getTopScreenId() == group) {
			// The table keeps the type with the offset: type 87 and offset 30 give 870030. Nothing
			// changes unless this type is on top.
			GameScreen.offsetTable[group] = group * 10000 + offset;
			screen.scrollY = (short) offset;
		}
	}

	/**
	 * 子元素发生变化的回调
	 *
	 * @param id   子元素类型ID
	 * @param cell 子元素 {@link Widget}
	 */
	public void onChildChanged(final int id, final Widget cell) {
	}

	/**
	 * 获取可选择子实体队列的数据
	 * @return 子实体队列
	 */
	public final Vector getShownWidgets() {
		return this.shownWidgets;
	}

	public final void onEnter() {
	}

	public final void loadState(final DataInputStream dataInputStream) {
	}

	public void onEvent(final BattleUnit unit, final int animIndex, final boolean finished) {
	}

	/**
	 * 添加子节点
	 * <p>加入 widgets，可选择时也加入 shownWidgets</p>
	 *
	 * @param cell 要添加的子节点
	 */
	public final void addWidget(final Widget cell) {
		// A second widget whose id is already present is neither stored nor given this listener.
		// shownWidgets takes any visible widget not yet in it.
		if (this.widgets.get(cell.getId()) == null) {
			this.widgets.put(cell.getId(), cell);
			cell.setListener(this);
		}
		if (cell.isVisible() && !this.shownWidgets.contains(cell)) {
			this.shownWidgets.addElement(cell);
		}
	}

	private void selectDefault() {
		// Runs only while nothing is focused, so an existing focus is kept.
		if (this.upLink != -1 && this.current == null) {
			final Widget cell;
			if ((cell = this.getWidget(this.upLink)) != null && cell.isVisible()) {
				this.current = cell;
				this.current.setSelected(true);
			}
		}
	}

	public final void paintChildren(final Graphics graphics) {
		if (this.shownWidgets == null) {
			return;
		}
		final int size = this.shownWidgets.size();
		for (int i = 0; i < size; i++) {
			final Widget cell = (Widget) this.shownWidgets.elementAt(i);
			// Children draw only while bit 0 of this screen's state is set. shownWidgets order is
			// the paint order, so the focused child, moved to the end by setFocus, draws last.
			if ((this.state & 0x1) != 0x0) {
				cell.paint(graphics, true);
			}
		}
	}

	public final Widget getWidget(final int widgetId) {
		return (Widget) this.widgets.get(widgetId);
	}

	public final int getCurrentId() {
		// upLink also holds the focused child's id, with -1 meaning none.
		return this.upLink;
	}

	/**
	 * 让指定 ID的实体处于显示状态
	 * @param typeId 目标项类型或ID
	 */
	public final void showItem(final int typeId) {
		// false means show without focusing.
		this.setWidgetVisible(typeId, false);
	}

	/**
	 * 选中指定 ID的列表实体
	 *
	 * @param typeId 目标项类型或ID
	 * @param focus  是否在选中后设为焦点
	 */
	public final void setWidgetVisible(final int typeId, final boolean focus) {
		final Widget cell;
		if ((cell = this.getWidget(typeId)) != null) {
			this.selectCell(cell, focus);
		}
	}

	public final void selectCell(final Widget cell, final boolean focus) {
		// Only registered children are shown; a widget not added through addWidget is ignored.
		if (this.widgets.get(cell.getId()) != null) {
			if (!this.shownWidgets.contains(cell)) {
				this.shownWidgets.addElement(cell);
			}
			cell.setVisible(true);
			if (focus) {
				this.setFocus(cell.getId());
			}
		}
	}

	public final void setNeighbors(final int leftId, final int rightId) {
		this.leftLink = leftId;
		this.rightLink = rightId;
	}

	public final void hideWidget(final int widgetId) {
		final Widget cell;
		if ((cell = this.getWidget(widgetId)) != null) {
			if (cell.isVisible()) {
				cell.setVisible(false);
				if (this.current != null && cell.id == this.current.id) {
					// Removing the focused child moves focus to its first linked neighbour in
					// order left, up, selected, down, if that neighbour is selectable and not
					// removed itself (setFocus would put it back on the screen). Otherwise focus
					// is cleared.
					if (this.shownWidgets.size() != 0 && this.shownWidgets.contains(this.current)) {
						Widget next = null;
						if (this.current.leftLink != -1) {
							next = this.getWidget(this.current.leftLink);
						} else if (this.current.rightLink != -1) {
							next = this.getWidget(this.current.rightLink);
						} else if (this.current.upLink != -1) {
							next = this.getWidget(this.current.upLink);
						} else if (this.current.downLink != -1) {
							next = this.getWidget(this.current.downLink);
						}
						if (next != null && next.isVisible() && this.shownWidgets.contains(next)) {
							this.setFocus(next.id);
						} else {
							this.setFocus(-1);
						}
					}
				}
			}
			// The widget leaves shownWidgets even if it was already hidden, so painting and focus
			// movement both skip it.
			this.shownWidgets.removeElement(cell);
		}
	}

	public final void setFocus(final int widgetId) {
		// -1 clears both the focus and upLink.
		if (widgetId == -1) {
			if (this.current != null) {
				this.current.setSelected(false);
			}
			this.upLink = widgetId;
			this.current = null;
			return;
		}
		final Widget cell;
		if ((cell = this.getWidget(widgetId)) != null && cell.isVisible()) {
			// Moving the child to the end makes it paint on top. An unknown or hidden id leaves
			// focus unchanged.
			this.shownWidgets.removeElement(cell);
			this.shownWidgets.addElement(cell);
			this.upLink = widgetId;
			if (this.current != null) {
				this.current.setSelected(false);
			}
			this.current = cell;
			this.current.setSelected(true);
		}
	}

	/* 处理快捷动作 */
	private void handleHotkeys(final int keyCode) {
		// Any key resets the tip timer. Key 1 triggers the left soft-key child and key 0 the right
		// one, each by sending it the primary key.
		if (keyCode != 0) {
			this.hudPanel.tipShownTime = 0L;
		}
		if (keyCode == GameConstants.keyCodes[1]) {
			final Widget cell;
			if ((cell = this.getWidget(this.leftLink)) != null && cell.isVisible()) {
				// Both branches compare rightLink against current, so the left action is also skipped
				// while the up cell has focus.
				if (this.current == null || this.rightLink != this.current.id) {
					cell.onInput(0, GameConstants.keyCodes[6], -1, -1);
				}
			}
		} else if (keyCode == GameConstants.keyCodes[0]) {
			final Widget cell;
			if ((cell = this.getWidget(this.rightLink)) != null && cell.isVisible()) {
				if (this.current == null || this.rightLink != this.current.id) {
					cell.onInput(0, GameConstants.keyCodes[6], -1, -1);
				}
			}
		}
	}

	private void navigateFocus(int keyState, int keyCode) {
		if (this.current == null || !this.current.isVisible()) {
			return;
		}
		byte currentKind = this.current.getKind();
		// Follows links in the key's direction past hidden or removed children. If the chain ends
		// at -1, the key goes to the focused child; an id with no widget stops the walk and is
		// passed to setFocus, which ignores it.
		int linkId;
		Widget cell;
		// 跳过不可选择的相邻节点 (and those hideWidget took off the screen)
		for (linkId = this.current.getLink(keyState); linkId != -1 && (cell = this.getWidget(linkId)) != null
				&& (!cell.isVisible() || !this.shownWidgets.contains(cell)); linkId = cell.getLink(keyState)) {
		}
		if (linkId == -1) {
			this.current.onInput(keyState, keyCode, -1, -1);
			return;
		}
		// A focused text field keeps the four keys at keyCodes[11], [13], [15] and [17].
		if (currentKind == 7) {
			if (MainCanvas.currentKey == GameConstants.keyCodes[11] || MainCanvas.currentKey == GameConstants.keyCodes[13]
					|| MainCanvas.currentKey == GameConstants.keyCodes[15] || MainCanvas.currentKey == GameConstants.keyCodes[17]) {
				this.current.onInput(keyState, keyCode, -1, -1);
				return;
			}
		} else if (currentKind == 12) {
			final ContainerWidget container = (ContainerWidget) this.current;
			// The container keeps the key unless the cursor is at the edge the key points to. With
			// three columns, cursor 5 (row 1, column 2) lets keyCodes[3] leave; style bit 0x20000
			// makes left and right leave from any column.
			final int row = container.position[0] / container.colWidths.length;
			// 光标仍可在容器内部移动时交给容器处理
			final boolean movesInside = !(row >= container.rowHeights.length - 1 && keyState == GameConstants.keyCodes[5])
					&& !(row <= 0 && keyState == GameConstants.keyCodes[4])
					&& ((container.styleFlags & 0x20000) == 0x0 && container.position[0] % container.colWidths.length > 0
							|| keyState != GameConstants.keyCodes[2])
					&& ((container.styleFlags & 0x20000) == 0x0 && container.position[0] % container.colWidths.length < container.colWidths.length - 1
							|| keyState != GameConstants.keyCodes[3]);
			if (movesInside) {
				this.current.onInput(keyState, keyCode, -1, -1);
				return;
			}
		}
		this.setFocus(linkId);
		// A newly focused container is announced to the listener with command 6.
		if ((currentKind = this.current.getKind()) == 12) {
			this.listener.onCommand(6, this);
		}
	}

	/**
	 * 触屏点击节点时，若点击的 id不等于当前 id，焦点会切换至点击的节点
	 * 
	 * @param last    触摸前节点
	 * @param current 触摸后节点
	 * @param x       触摸的x坐标
	 * @param y       触摸的y坐标
	 * @return 处理结果
	 */
	public final boolean handlePointerSelect(final Widget last, final Widget current, final int x, final int y) {
		final int id;
		// Touching the left soft-key child reports it as handled with no action, and touching the
		// right one acts as the back key.
		if ((id = current.getId()) == this.leftLink) {
			return true;
		}
		if (id == this.rightLink) {
			this.handleInput(GameConstants.keyCodes[0], GameConstants.keyCodes[0], -1, -1);
			return false;
		}
		// A previous child with no links at all keeps focus, and the touch is ignored.
		if (last != null && last.id != id && last.leftLink == -1 && last.rightLink == -1
				&& last.upLink == -1 && last.downLink == -1) {
			return false;
		}
		this.setFocus(id);
		if (current.getKind() == 4) {
			final ListWidget list = (ListWidget) current;
			// Scroll zones apply when the list has more rows than it shows and bit 0x20 is clear:
			// a 16-pixel arrow zone above the list (y - 10 to y + 5), another in its last 12
			// pixels, and a bar zone 12 pixels wide on its right.
			short key;
			// 点击滚动箭头或滚动条
			if ((list.styleFlags & 0x20) == 0 && list.visibleRows < list.rowCount) {
				final int arrowX = list.x + (list.width >> 1) - 8;
				if (list.cursorRow > 0
						&& Utils.isInRect(x, y, arrowX, arrowX + 16, list.y - 10, list.y + 5)) {
					key = GameConstants.keyCodes[4];
				} else if (list.cursorRow < list.rowCount - 1 && Utils.isInRect(x, y, arrowX, arrowX + 16,
						list.y + list.height - 12, list.y + list.height)) {
					key = GameConstants.keyCodes[5];
				} else {
					final int total = list.visibleRows * list.cellHeight;
					key = Utils.touchScrollDirection(x, y, list.x + list.width - 12, list.y + 4, 12,
							list.visibleRows * total / list.rowCount, total);
				}
			} else {
				key = 0;
			}
			if (key != 0) {
				current.onInput(key, key, -1, -1);
				return false;
			}
			// 点击列表中的单元格
			boolean hit = false;
			if (x != -1 && y != -1) {
				final int scroll = ListWidget.getPackedOffset(list.id);
				// Only visible cells are tested: scroll 2, three visible rows and two columns test
				// cells 4 to 9.
				final int end = (list.scrollOffset + list.visibleRows) * list.columns;
				for (int i = list.scrollOffset * list.columns; i < end; i++) {
					final int cellX = list.getCellX(i);
					final int cellY = list.getCellY(i) - scroll;
					if (Utils.isInRect(x, y, cellX, cellX + list.cellWidth, cellY, cellY + list.cellHeight)) {
						list.selectedIndex = i;
						hit = true;
						break;
					}
				}
			}
			if (hit) {
				this.handleInput(GameConstants.keyCodes[6], GameConstants.keyCodes[6], -1, -1);
			}
			return false;
		}
		if (current.getKind() == 12) {
			final ContainerWidget container = (ContainerWidget) current;
			if (x != -1 && y != -1) {
				// Tests each filled cell. Row-select containers keep the current column and change
				// only the row.
				for (int i = 0; i < container.position[1]; ++i) {
					final int col = i % container.colWidths.length;
					final int row = i / container.colWidths.length;
					final int cellTop = container.cellY(i, false);
					final int cellLeft = container.cellX(i, false);
					if (Utils.isInRect(x, y, cellLeft, cellLeft + container.colWidths[col], cellTop,
							cellTop + container.rowHeights[row])) {
						if ((container.styleFlags & 0x4) != 0x0) {
							container.position[0] = i / container.colWidths.length * container.colWidths.length
									+ container.position[0] % container.colWidths.length;
							break;
						}
						container.position[0] = i;
						break;
					}
				}
			}
			this.handleInput(GameConstants.keyCodes[6], GameConstants.keyCodes[6], -1, -1);
			return false;
		}
		if (current.getKind() == 11) {
			((ItemList) current).scrollAndLayout(0, 0, x, y);
			this.handleInput(GameConstants.keyCodes[6], GameConstants.keyCodes[6], -1, -1);
			return false;
		}
		if (current.getKind() == 7) {
			this.handleInput(GameConstants.keyCodes[6], GameConstants.keyCodes[6], -1, -1);
			return false;
		}
		if (last != null && id == last.id) {
			return true;
		}
		// For other kinds, finds a neighbour whose link points back here and replays the key that
		// would move from it to this child, then focuses this child again.
		short key = 0;
		if (current.leftLink != -1 && this.getWidget(current.leftLink) != null
				&& this.getWidget(current.leftLink).isVisible()
				&& this.getWidget(current.leftLink).rightLink == id) {
			this.setFocus(current.leftLink);
			key = GameConstants.keyCodes[3];
		} else if (current.rightLink != -1 && this.getWidget(current.rightLink).isVisible()
				&& this.getWidget(current.rightLink).leftLink == id) {
			this.setFocus(current.rightLink);
			key = GameConstants.keyCodes[2];
		} else if (current.upLink != -1 && this.getWidget(current.upLink).isVisible()
				&& this.getWidget(current.upLink).downLink == id) {
			this.setFocus(current.upLink);
			key = GameConstants.keyCodes[5];
		} else if (current.downLink != -1 && this.getWidget(current.downLink).isVisible()
				&& this.getWidget(current.downLink).upLink == id) {
			this.setFocus(current.downLink);
			key = GameConstants.keyCodes[4];
		}
		// With neither a replay key nor a touch point, nothing happens.
		if (key == 0) {
			if (x == -1 || y == -1) {
				return false;
			}
		}
		this.handleInput(key, key, x, y);
		this.setFocus(id);
		return true;
	}

	/* 子节点的快速定位 */
	public static Widget findWidget(final GameScreen screen, final int widgetId, final int index) {
		Widget cell;
		if ((cell = screen.getWidget(widgetId)).kind == 12) {
			final ContainerWidget container;
			// index >= 1000 means the column index%1000 in the cursor's row; 0..999 means a direct
			// child index; a negative value returns the container itself.
			if (index >= 1000) {
				container = (ContainerWidget) cell;
				cell = (((ContainerWidget) cell).cells[container.position[0]
						/ container.colWidths.length * container.colWidths.length + index % 1000]);
			} else if (index >= 0) {
				cell = ((ContainerWidget) cell).cells[index];
			}
		}
		return cell;
	}

	/* 屏幕父子布局 */
	public final void layoutWidget(final int widgetId) {
		// parentCode packs the next widget's id times 100 plus a gap, so 700305 names widget 7003
		// with a 5-pixel gap. A shown widget with a gap pushes the next one under it; otherwise
		// the next one takes its y. The walk stops at a missing widget or after size + 1 steps.
		Widget cell = (Widget) this.widgets.get(widgetId);
		final int size = this.widgets.size();
		for (int i = 0; i <= size; ++i) {
			final int parentCode = cell.parentCode;
			Widget below;
			if ((below = (Widget) this.widgets.get(parentCode / 100)) == null) {
				break;
			}
			if (cell.isVisible() && parentCode % 100 != 0) {
				below.setPosition(0, cell.y + cell.height + parentCode % 100);
			} else {
				below.setPosition(0, cell.y);
			}
			cell = below;
		}
		final Widget bottom;
		// The screen's own parentCode names the bottom widget, and contentHeight is that widget's
		// bottom plus the gap.
		if ((bottom = (Widget) this.widgets.get(this.parentCode / 100)) == null) {
			return;
		}
		this.contentHeight = bottom.y + bottom.height + this.parentCode % 100;
		// Widgets of type 1 also scroll to the new bottom.
		if (widgetId / 1000 == 1) {
			GameScreen.setScrollOffset(this, this.contentHeight - this.y);
		}
	}

	public final void stepFocus(final int firstId, final int spec) {
		final int base = firstId / 1000 * 1000;
		final int size = this.widgets.size();
		int divisor = 1;
		// spec/10 picks a two-digit field of the cell's tag: field k uses the divisor 10^(2k).
		for (int i = 0; i < (spec / 10 << 1); ++i) {
			divisor *= 10;
		}
		int cellId = firstId;
		for (int j = 0; j <= size; ++j) {
			final Widget cell;
			if ((cell = (Widget) this.widgets.get(cellId)) == null) {
				return;
			}
			// spec % 10 above 0 shows each child in the chain, and 0 hides it. With tag 1204, spec
			// 10 uses divisor 100 and goes next to base + 12, while spec 1 uses 1 and goes to base
			// + 4; a field of 0 ends the chain.
			if (spec % 10 > 0) {
				this.setWidgetVisible(cellId, false);
			} else {
				this.hideWidget(cellId);
			}
			final int next;
			if ((next = cell.tag / divisor % 100) <= 0) {
				return;
			}
			cellId = next + base;
		}
	}

	/**
	 * Shows or hides one child, optionally focuses it, and returns show.
	 */
	public static boolean commitSelection(final GameScreen screen, final int widgetId, final boolean focus, final boolean show) {
		if (show) {
			screen.setWidgetVisible(widgetId, false);
		} else {
			screen.hideWidget(widgetId);
		}
		if (focus) {
			screen.setFocus(widgetId);
		}
		return show;
	}




	private void sendEntries(GameScreen screen) {
		if (screen != null && screen.current != null) {
			byte focusKind = screen.current.getKind();
			int i;
			// Values are collected only when the focused child is the one
			// ScreenManager.currentScreenId names and it is a label.
			if ((i = screen.current.getId()) == ScreenManager.currentScreenId) {
				switch (focusKind) {
				case 2:
					Vector values = new Vector();
					if (screen != null && screen.current != null) {
						// Each savedData row starts with a widget id. A one-element row sends that
						// widget, or cell 0 of a container; longer rows send the listed cells.
						// Rows [7005] and [7006, 1, 2] give three values.
						for (int row = 0; row < ScreenManager.savedData.length; row++) {
							if ((i = ScreenManager.savedData[row].length) == 1) {
								values.addElement(formatValue(
										findWidget(screen,
												ScreenManager.savedData[row][0],
												0)));
							} else if (i > 1) {
								for (int j = 1; j < ScreenManager.savedData[row].length; j++) {
									values.addElement(formatValue(findWidget(screen,
											ScreenManager.savedData[row][0],
											ScreenManager.savedData[row][j])));
								}
							}
						}
					} else {
						values = null;
					}
					StringArg[] texts = new StringArg[i = values.size()];
					for (int j = 0; j < i; j++) {
						texts[j] = new StringArg(values.elementAt(j).toString());
					}
					Messenger.clear();
					// All values go in a single 1617 request, with the current screen id and their
					// count.
					Messenger.send(1617,
							new ShortValue((short) 2),
							new IntArg(ScreenManager.currentScreenId),
							new ByteArg((byte) values.size()), texts);
					break;

				}
			}
		}
	}

	// Builds the text entry for a widget, depending on its type
	private static StringBuffer formatValue(Widget widget) {
      StringBuffer sb = new StringBuffer();
      byte widgetKind;
      // Labels give text@value@label@extra@, lists give their selected index and text fields their
      // text. Other kinds give an empty buffer.
      switch (widgetKind = widget.getKind()) {
         case 2: {
            sb.append(((Label)widget).text);
            sb.append("@");
            sb.append(((Label)widget).value);
            sb.append("@");
            sb.append(((Label)widget).label);
            sb.append("@");
            sb.append(((Label)widget).extra);
            sb.append("@");
            break;
         }
         case 4: {
            ListWidget list = (ListWidget)widget;
            sb.append(list.selectedIndex);
            break;
         }
         case 7: {
            sb.append((Object) ((TextField)widget).getText());
            break;
         }
      }
      return sb;
    }

	/**
	 * Starts the value slots afresh for a new showing (clearState leaves them null) and focuses
	 * the child named by the layout header again.
	 */
	private void clearPage() {
		this.entries = new Vector();
		this.selectDefault();
	}

	/**
	 * Shows child id when state is nonzero and hides it when state is 0.
	 */
	public final void setWidgetState(int id, int state) {
		if (state != 0) {
			this.showItem(id);
		} else {
			this.hideWidget(id);
		}
	}

	/**
	 * Sets the scroll bar thumb position and the content scroll offset together.
	 */
	public final void setScroll(int bar, int offset) {
		this.thumbPos = (short) bar;
		this.scrollY = (short) offset;
	}
}
