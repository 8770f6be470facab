package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Static tables and settings of the client: key codes, colours and themes, the default font,
 * resource path prefixes and server addresses, mutable flags and the string tables.
 */
public final class GameConstants {

	/**
	 * Key codes: 0 right soft/back, 1 left soft, 2 left, 3 right, 4 up, 5 down, 6 fire, 7 and 8
	 * paging keys, 9..18 digits 0..9, 45 clear. 0..18 are also the defaults when keys.o is missing.
	 */
	public static short[] keyCodes = { -7, -6, -3, -4, -1, -2, -5, 42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -8 };

	/** Letters of the digit keys 0..9 for multi-tap text input. */
	public static String[] keypadLetters = { " 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8",
			"wxyz9" };

	/** Text colours; TextLine's "*n" markup selects entry n. */
	public static int[] colorPalette = { 0xFFFFFF, 0x000000, 0xFF3030, 0x30FF30, 0x30A0FF, 0xFF9020, 0xFFFF40,
			0xC060FF, 0x3060FF, 0xC0C0C0, 0x808080 };

	/** Panel themes, one row per scene: background, border, shadow, highlight, text, accent, button, title, select, hint. */
	public static int[][] colorThemes = {
		{ 0x1E2A3A, 0x8CA0B4, 0x0A0F14, 0xDCE6F0, 0xFFFFFF, 0xF8F8A0, 0x3C5A78, 0xFFD070, 0xF8F8A0, 0xA0A0A0 },
		{ 0x272A28, 0xB6A07D, 0x0A0F14, 0xFFE6A8, 0xFFFFFF, 0xF8F8A0, 0x4E5A54, 0xFFD070, 0xF8F8A0, 0xA0A0A0 },
		{ 0x18362E, 0x70D090, 0x0A0F14, 0xB0FFC0, 0xFFFFFF, 0xF8F8A0, 0x307560, 0xFFD070, 0xF8F8A0, 0xA0A0A0 },
		{ 0x27212E, 0xB68090, 0x0A0F14, 0xFFB8C0, 0xFFFFFF, 0xF8F8A0, 0x4E4860, 0xFFD070, 0xF8F8A0, 0xA0A0A0 },
		{ 0x21254B, 0x9A90EA, 0x0A0F14, 0xF2CFFF, 0xFFFFFF, 0xF8F8A0, 0x42519C, 0xFFD070, 0xF8F8A0, 0xA0A0A0 },
		{ 0x152E4B, 0x62B0EA, 0x0A0F14, 0x9AFDFF, 0xFFFFFF, 0xF8F8A0, 0x2A639C, 0xFFD070, 0xF8F8A0, 0xA0A0A0 },
		{ 0x1B2534, 0x7E90A2, 0x0A0F14, 0xC6CFD8, 0xFFFFFF, 0xF8F8A0, 0x36516C, 0xFFD070, 0xF8F8A0, 0xA0A0A0 } };

	/**
	 * The live theme: each field matches the colorThemes column of the same name and starts as row
	 * 0. Across the seven rows only background, border, highlight and button differ. Shadow, text,
	 * accent, title, select and hint are the same in every row, so a theme switch changes only
	 * those four.
	 */
	public static int themeBackground = 0x1E2A3A;
	public static int themeBorder = 0x8CA0B4;
	public static int themeShadow = 0x0A0F14;
	public static int themeHighlight = 0xDCE6F0;
	public static int themeText = 0xFFFFFF;
	public static int themeAccent = 0xF8F8A0;
	public static int themeButton = 0x3C5A78;
	public static int themeTitle = 0xFFD070;
	public static int themeSelect = 0xF8F8A0;
	public static int themeHint = 0xA0A0A0;

	/**
	 * Small plain system font. MapBlock places a block's name label at base - 40 - height and its
	 * marker at base - 50 - height, so a taller font lifts both.
	 */
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Jar path prefixes of the .o files, .ui layouts, .p image packs and .dat sprite sheets; entry 4
	 * names the third access point (saved as CMWAP1).
	 */
	public static String[] networkPaths = { "/", "/", "/", "/", "移动CMWAP1" };

	/** Account server "host:port" when connect_b.o gives none; the stand-in server on this machine. */
	public static String accountServerAddress = "127.0.0.1:8080";

	/** WAP gateway "host:port" the HTTP channel posts through (CMWAP); the stand-in server on this machine. */
	public static String wapGateway = "127.0.0.1:8080";

	/** Sprite sheet of cursors, shadows and badges. */
	public static String markerSpriteId = "2180000";

	/** Sprite sheet of the counter digits. */
	public static String counterSpriteId = "2050000";

	public static String clientVersion = "1.0.0";

	/** Values of client.o: screen width, tap debounce in ms, frame count. */
	public static int screenWidth = 176;
	public static int tapDebounce = 300;
	public static int frameCount = 1;

	/** Duration of one main-loop frame in ms. */
	public static int frameDuration = 50;

	/** Screen group (code / 1000) of the screen that opened the popup menu. */
	public static int menuOpenerGroup;

	/** Following the team leader (switched from the team menu). */
	public static boolean followEnabled;

	/** Hang-on state still to be sent to the server (command 1047). */
	public static boolean pendingRefresh;

	public static boolean paused;

	public static byte displayMode;
	public static byte pageCount;

	/** Battle positions (x row, y row) of slots 1..10: own side small/large screen, enemy small/large screen. */
	public static short[][] ownPositions = { {132, 116, 148, 100, 164, 106, 90, 122, 74, 138}, {165, 177, 153, 189, 141, 145, 157, 133, 169, 121} };
	/**
	 * Same shape as ownPositions: row 0 holds the x and row 1 the y of slots 1 to 10, at index
	 * slot - 1. Slot 1 of the own side is at (132, 165) on a small screen and at (180, 253) on a
	 * large one.
	 */
	public static short[][] ownPositionsLarge = { {180, 158, 201, 136, 223, 144, 122, 166, 100, 188}, {253, 272, 235, 290, 216, 223, 241, 204, 260, 186} };
	/**
	 * The enemy side sits to the left: its small-screen x values run from 12 to 102, against 74 to
	 * 164 for the own side. For example, enemy slot 3 is at (60, 50).
	 */
	public static short[][] enemyPositions = { {44, 28, 60, 12, 76, 70, 54, 86, 38, 102}, {62, 74, 50, 86, 38, 82, 94, 70, 106, 58} };
	/**
	 * Large-screen enemy slot 1 is at (59, 95). Every row of these tables holds ten entries, so
	 * place 11 runs past the end.
	 */
	public static short[][] enemyPositionsLarge = { {59, 38, 81, 16, 103, 95, 73, 117, 51, 139}, {95, 113, 76, 132, 58, 126, 144, 107, 163, 89} };

	/** Messages, notices and captions. */
	public static String[] messageTexts = {
		"欢迎来到游戏世界", "正在载入，请稍候", "", "", "", "", "名称：", "需要等级：", "", "", "", "", "", "", "", "", "", "请输入正确的数值", "",
		"", "", "按5键继续", "", "", "", "", "", "", "等级：", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "确认镶嵌吗？", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "队员位置", "", "", "", "", "", "", "", "", "", "", "", "", "帐号信息", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "提示", "该功能暂不可用", "", "自动遇敌已开启", "自动遇敌已关闭", "", "", "", "", "", "", "", "状态：", "休息",
		"出战", "跟随", "宠物详情", "", "", "", "该宠物不能跟随", "确定要放生", "", "", "", "内容不能为空", "", "", "", "确定要解散队伍吗？", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "头部", "身体", "武器", "饰品", "鞋子", "",
		"", "", "", "", "", "请输入人物名字", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "请选择物品", "", "名字", "", "", "请输入捐献金额", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "绑定",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "是否加入", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "跟随队长", "暂离状态", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "移动CMWAP", "移动CMNET", "", "", "", "",
		"", "", "", "已绑定", "未绑定", "装备后绑定", "", "", "", "", "", "", "", "有新消息，是否查看？", "", "", "", "", "请输入内容", "",
		"", "", "", "", "当前", "标记：", "秒", "", "", "", "", "", "", "", "", "", "", "", "当前不能切磋", "没有可选的目标", "", "",
		"", "确定退出游戏吗？", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "生命", "法力", "攻击", "防御", "速度", "幸运", "", "", "", "", "", "游戏帮助", "选择目标", "帮派战争",
		"", "参战", "放弃", "剩余时间：", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "只能在战斗外使用",
		"只能在战斗中使用", "只能在地图中使用", "使用：", "可直接使用", "放入快捷栏使用", "可交易", "不可交易", "", "", "", "", "", "不可出售", "部位：", "耐久：",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "元", "", "", "", "", "", "", "", "", "", "", "人物属性", "", "剩余挂机次数：", "次", "", "", "",
		"", "", "", "", "", "确定购买吗？", "", "确定出售吗？", "确定融合吗？", "请先放入两只宠物", "", "", "", "", "攻击：", "防御：", "速度：",
		"该物品不能在此使用", "你已被击倒", "目标已被击倒", "", "次自动战斗", "宠物等级过高，无法出战", "暂离", "", "宠物技能", "", "自动设置", "", "", "系统设置", "",
		"输入内容不合法", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "已参战", "", "", "", "", "", "请填写完整", "",
		"", "", "", "修改资料", "保存", "", "", "", "", "", "", "", "", "", "当前地图不能组队", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "充值卡号：", "充值卡类型", "", "", "", "", "", "", "", "请选择攻击目标", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "排行榜", "我的排名", "家族信息", "家族成员", "退出家族", "附近玩家",
		"家族管理", "解散家族", "", "安全锁已锁定，请先解锁", "", "", "头饰", "衣服", "法器", "项链", "鞋", "其它"
	};

	/** Screen titles and menu entries. */
	public static String[] mainMenuLabels = {
		"", "", "仓库", "帐号登录", "背包", "帮派公告", "拍卖", "人物信息", "选择服务器", "好友列表", "", "合成", "", "", "服务器列表", "分区选择",
		"镶嵌", "好友上限", "传送列表", "", "锻造", "", "物品", "", "宠物交易", "物品交易", "宠物管理", "聊天频道", "", "", "", "", "", "", "",
		"", "", "", "", "公告", "队员列表", "队伍信息", "队伍列表", "地图说明", "", "", "", "", "", "", "", "", "宠物列表", "宠物资料", "",
		"", "添加", "创建队伍", "自动战斗", "加入队伍", "暂离挂机", "装备", "技能", "离开队伍", "背包", "仓库页", "", "状态", "", "副本信息", "", "",
		"人物属性", "", "", "", "", "", "", "", "", "", "", "日常任务", "活动任务", "人物", "好友", "队伍", "活动", "", "", "", "帮派",
		"", "购买物品", "宠物", "", "", "", "按键设置", "", "", "", "", "", "宠物技能", "", "人物状态", "宠物繁殖", "", "", "", "", "", "",
		"", "", "", "师徒", "城市战报名", "城市战信息", "开启城市战", "关闭城市战", "", "", "", "", "", "", "", "", "", "", "", "",
		"宠物融合", "", "", "", "等级", "", "", "", "出售", "回购", "商店", "", "", "", "", "金币", "", "", "切磋", "", "价格", "",
		"", "", "", "", "", "", "", "", "", "", "宠物图鉴", "地图", "系统", "个人设置", "交易", "", "", "", "", "称号", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "帮派", "", "", "帮派成员", "", "申请加入", "", "选择人物", "", "", "", "",
		"", "密码保护", "世界地图", "留言", "普通模式", "省电模式", "流畅模式"
	};

	/** Soft-key labels and commands. */
	public static String[] menuLabels = {
		"确定", "返回", "查看", "使用", "", "", "选择", "", "", "", "", "交易状态", "私聊", "", "加为好友", "", "", "", "喂养", "", "交易",
		"", "", "交流", "", "", "召回", "", "", "", "攻击", "法术", "", "道具", "召唤", "捕捉", "防御", "自动", "逃跑", "种族", "", "",
		"", "", "", "附近玩家", "", "认输", "", "", "商店", "", "", "", "", "", "", "", "服务", "辅助", "", "", "保护中", "", "",
		"", "", "宠物排行", "", "", "", "", "", "", "", "", "", "", "传送", "", "", "", "聊天", "", "", "交友", "", "", "",
		"", "", "", "普通攻击", "使用法术", "自动捕捉", "更多", "", "PK", "", "", "", "", "", "", "", "技能", "", "选用", "", "放生", "", "",
		"购买", "物品提取", "演武场", "社交", "挂机说明", "特技", "竞技", "客服", "帮派比赛", "", "查看队员", "", "", "", "", "", "", "", "",
		"", "兑换", "注册帐号", "金额", "数量", "单价", "次数", "等级", "上限", "保护", "解散", "", "", "", "充值查询", "", "骑乘", "出战", "详情",
		"", "", "", "", "", "", "问题反馈", "", "宠技"
	};

	/** Guild menu entries and titles. */
	public static String[] guildLabels = {
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "帮派任务", "", "", "帮派公告",
		"资金管理", "帮派公告", "捐献资金", "帮派仓库"
	};

	/**
	 * Nine shop titles, at index 0 to 8.
	 */
	public static String[] shopNames = { "药品商店", "武器商店", "防具商店", "饰品商店", "宠物商店", "积分商店", "节日商店", "杂货商店", "材料商店" };

	/** Choices of the role creation screen (races 4-11, elements 0-3, sex 17/19, hair 18/20/21) and the war call's race (1-8, race + 3). */
	public static String[] raceNames = {
		"金系", "木系", "水系", "火系", "人族", "魔族", "仙族", "妖族", "龙族", "灵族", "鬼族", "神族", "", "", "", "", "", "男", "发型一",
		"女", "发型二", "发型三"
	};

	/** Item and pet properties. */
	public static String[] propertyNames = {
		"品质", "", "", "", "", "等级", "", "", "", "", "", "", "", "", "", "", "", "攻资", "防资", "体资", "法资", "速资", "成长"
	};

	/** Titles shown after the names of ranked units. */
	public static String[] rankTitles = {
		"", "", "精英", "勇士", "英雄", "传奇"
	};

	/** Guild positions (state + 8). */
	public static String[] guildRanks = {
		"", "", "", "", "", "", "", "", "", "帮主", "副帮主", "长老", "堂主", "香主", "精英", "帮众", "学徒"
	};

	/** Schools (byte 6 / 10 + 3). */
	public static String[] sectNames = {
		"", "", "", "无门派", "剑宗", "灵宗", "魔宗", "仙宗"
	};

	/** Attribute names of battle changes. */
	public static String[] attributes = {
		"力量", "体质", "敏捷", "智力", "精神", "生命", "法力", "攻击", "防御"
	};

	/** Bag labels. */
	public static String[] attributeLabels = {
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "操作"
	};

	public static String[] slotNames = { "物品栏" };

	/**
	 * Index 0 is the on text, 1 the off text.
	 */
	public static String[] switchLabels = { "已开启", "已关闭" };

	/**
	 * Same order as switchLabels: 0 on, 1 off.
	 */
	public static String[] onOffLabels = { "开", "关" };
}
