# Screen layouts (<key>.ui, read by ScreenManager.loadScreen): every screen gets the widgets its
# code looks up (lookups.py); LAYOUTS arranges the screens of the jobs for a 176x208 phone.
# Conventions, from the readers:
# - header flag 0x08 makes a widget visible = selectable: only those are queued for painting,
#   can take the focus and receive the soft keys; 0 leaves it for the code to show later.
# - links (left, right, up, down) are the low part n of key*1000+n; any link also makes the
#   widget clickable (style 0x40000).
# - the screen header names the default focus and the widgets that get the left / right soft
#   key (they receive OK, so they are Labels; widgets the commands compare, e.g. 2001/2002).
# - screens painted by paintPage draw a title bar (top ~24 px) and the soft-key strip
#   (bottom 21 px) themselves: content goes in the band TOP..BOT.
exec(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'lookups.py'), encoding='utf-8').read())

W, H, TOP, BOT, X, CW = 176, 208, 26, 186, 8, 160

def L(n, x, y, w, h, text='', **o): return (n, 2, x, y, w, h, dict(o, text=text))
def T(n, x, y, w, h, maxlen=13, mode=0, **o): return (n, 7, x, y, w, h, dict(o, maxlen=maxlen, mode=mode))
def I(n, x, y, w, h, text='', **o): return (n, 11, x, y, w, h, dict(o, text=text))
def LW(n, x, y, w, rows, cell=(0, 18), **o):
    cw, ch = cell[0] or w, cell[1]
    return (n, 4, x, y, w, rows * ch, dict(o, cells=(cw, ch)))
def C(n, x, y, cols, rows, **o): return (n, 12, x, y, sum(cols), sum(rows), dict(o, cols=cols, rows=rows))

def flow(*rows, y=TOP, gap=2):
    """Places rows of items (built with x = y = None) left to right from X, rows top down."""
    out = []
    for row in rows:
        x = X
        for n, kind, _, _, w, h, o in row:
            out.append((n, kind, x, y, w, h, o)); x += w + gap
        y += max(it[5] for it in row) + gap
    return out

def ui(key, items, chain=(), row=(), links=None, focus=0, soft=(0, 0), rect=(0, 0, W, H), style=9, tag=0):
    """items: L/T/I/LW/C tuples (o: hide=True loads it unselectable, flags=...); chain: lists of
    n linked down/up in order; row: lists linked right/left; links: {n: (l, r, u, d)} extra."""
    ln = {}
    def link(a, b, fwd, back):
        ln.setdefault(a, [-1] * 4)[fwd] = b
        ln.setdefault(b, [-1] * 4)[back] = a
    for c in chain:
        for a, b in zip(c, c[1:]): link(a, b, 3, 2)
    for r in row:
        for a, b in zip(r, r[1:]): link(a, b, 1, 0)
    for n, l in (links or {}).items():
        cur = ln.setdefault(n, [-1] * 4)
        for i, v in enumerate(l):
            if v != -1: cur[i] = v
    have = set(it[0] for it in items)
    # soft-key targets that are not widgets of their own: empty zero-size labels
    items = list(items) + [L(n, 0, 0, 0, 0) for n in soft if n and n not in have]
    out = []
    for n, kind, x, y, w, h, o in items:
        id = key * 1000 + n
        fl = o.get('flags', 0 if o.get('hide') else 0x08)
        if n == focus and n not in ln: fl |= 0x04   # clickable, as linked widgets are
        kw = dict(links=tuple(ln.get(n, (-1,) * 4)), flags=fl)
        if kind == 2: out.append(label(id, x, y, w, h, text=o['text'], image=o.get('image', 0), align=o.get('align', 0), **kw))
        elif kind == 4: out.append(listw(id, x, y, w, h, items=o.get('items', ''), cells=o['cells'], **kw))
        elif kind == 7: out.append(textfield(id, x, y, w, h, maxlen=o['maxlen'], mode=o['mode'], **kw))
        elif kind == 11: out.append(itemlist(id, x, y, w, h, text=o['text'], **kw))
        else: out.append(container(id, x, y, o['cols'], o['rows'], **kw))
    x, y, w, h = rect
    return screen(key, out, x, y, w, h, focus=focus, left=soft[0], right=soft[1], style=style,
                  tag=-26858 if key in TAGGED else tag)

# ---- every other screen: its lookups stacked in the content band, the widgets that take keys
# (lists, fields, containers and the ids the code compares with the focus) chained top to bottom.
SOFT = {  # (left, right) soft-key widgets that the command handlers compare (0 = none)
    9: (1, 0), 11: (4, 5), 12: (7, 8), 13: (6, 7), 15: (6, 7), 16: (6, 7), 17: (4, 5), 19: (4, 5),
    47: (1, 2), 51: (20, 21), 53: (1, 2), 57: (0, 2), 58: (0, 2), 64: (1, 2), 91: (1, 2), 92: (1, 2),
    80: (1, 2), 81: (1, 2), 82: (4, 5), 93: (1, 2), 97: (1, 0), 121: (6, 7), 122: (0, 7), 125: (0, 2), 128: (4, 5), 134: (1, 2), 138: (1, 2),
    145: (1, 2), 151: (1, 2),
}
FOCUS = {  # ids the code compares with the focused widget (getCurrentId / current.id)
    13: [1], 16: [1], 53: [3, 6], 57: [20], 64: [5], 71: [3], 80: [3], 87: [6, 8], 92: [4],
    105: [3, 8], 119: [2, 4, 5, 6], 122: [9, 10, 20], 125: [4, 6], 134: [14], 138: [5], 145: [15],
    151: [9], 157: [3], 332: [5, 6],
}
# sizes the code relies on: item grids hold one page of Dispatcher.turnPage (cols x rows cells),
# the other containers the rows their handlers index: (column widths, row heights)
def cells(n, px): return (px,) * n
GEOM = {
    19002: (cells(4, 40), cells(2, 40)), 64005: (cells(5, 32), (32,)),
    93005: (cells(5, 32), cells(2, 32)), 51002: ((40,), (40,)), 112010: ((40,), (40,)),
    105003: ((40,), (40,)), 105004: ((40,), (40,)), 105007: ((40,), (40,)), 47003: ((50, CW - 50), cells(3, 40)),
    57022: ((60, 100), (16,)), 138004: ((80, 80), cells(7, 18)), 71003: ((80, 80), cells(4, 18)),
    125004: ((80, 80), cells(3, 18)), 125006: ((80, 80), cells(3, 18)),
    **{57000 + n: ((60, 100), (16,)) for n in range(3, 11)}, 57004: ((70, 10, 80), (16,)),  # caption, blank, value (1107(44) reads column 2)
    **{i: ((CW,), cells(6, 20)) for i in (11001, 12010, 13001, 15004, 16001, 81013, 121004, 159004)},
    **{i: ((CW,), cells(4, 18)) for i in (17003, 82006, 92003, 92004, 91005, 72013, 72021, 122020)},
    97005: ((CW,), (18,)),  # one loot item: the share reads its cells four apart
    87006: ((CW,), cells(3, 18)), 87008: ((CW,), cells(3, 18)),
}
# pages painted only in the server-driven (tag -26858) mode of GameScreen.paintScene
TAGGED = {148, 203, 204, 217, 231, 238, 250, 266}
SIZE = {2: 16, 7: 16, 11: 36}   # heights of single widgets
TEXT = {122009: '\u786e\u5b9a', 138005: '\u641c\u7d22', 57020: '\u4fdd\u5b58',
        53003: '\u4fee\u6539\u516c\u544a_\u4fdd\u5b58\u516c\u544a'}   # buttons of plain layouts that show a text: 122009 confirms the reset, 138005 searches, 57020 saves the guild's settings; the rows of lists: 53003, the leader's notice (row 0 edits it, row 1 sends it: HudPanel.handleGuildPageKey)
HIDE = {87003, 102003, 80008, 47006, *range(57005, 57011), 57022, 53003}   # shown later by its screen (the handler tests it); 102003 (compared with the focus) only on server layouts of 102, so that the traffic page (kind 3) gets its commands; 47006 only holds the pet list's commands, which its left soft key offers as a menu; 57005-57010 and 57022, rows the guild settings 57 never fills, would take the cursor between its rows and 保存; 53003 only for a leader's notice (kind 1)
NUMERIC = {53006, 51012, *range(134007, 134014)}   # fields read with getIntValue (layout mode 8: numbers)

def plain(key, ids):
    items, keys, y, pair = [], [], TOP, None
    for n, kind in ids:
        i = key * 1000 + n; o = {'hide': i in HIDE}
        if i in NUMERIC: o['mode'] = 8
        if kind in (2, 7) and n not in FOCUS.get(key, ()):   # plain labels / fields two to a row
            mk = L if kind == 2 else T
            if pair is not None: items.append(mk(n, X + 81, pair, 79, 16, **o)); y, pair = pair + 18, None
            else: items.append(mk(n, X, y, 79, 16, **o)); pair = y
            if kind == 7: keys.append(n)
            continue
        if pair is not None: y, pair = pair + 18, None
        if kind == 12:
            cols, rows = GEOM.get(i, ((CW,), (18, 18)))
            it = C(n, X + (CW - sum(cols)) // 2, y, cols, rows, **o)
        elif kind == 4: it = LW(n, X, y, CW, 3, items=TEXT.get(i, ''), **o)
        elif kind == 7: it = T(n, X, y, CW, SIZE[kind], **o)
        elif kind == 11: it = I(n, X, y, CW, SIZE[kind], **o)
        else: it = L(n, X, y, CW, SIZE[kind], TEXT.get(i, ''), **o)
        items.append(it); y += it[5] + 2
        if kind in (4, 7, 12) or n in FOCUS.get(key, ()): keys.append(n)
    return ui(key, items, chain=[keys], focus=keys[0] if keys else 0, soft=SOFT.get(key, (0, 0)))

B = BOT - 18   # y of a button row just above the soft-key strip
MAIN_MENU = '\u80cc\u5305_\u4eba\u7269_\u5ba0\u7269_\u793e\u4ea4_\u6d3b\u52a8_\u7ade\u6280_\u5546\u5e97_\u5730\u56fe_\u670d\u52a1_\u7cfb\u7edf'
# the player panel 3009: the names handleSelection compares, digits pick the first nine (WorldCanvas.selectShortcut)
PLAYER_MENU = '\u67e5\u770b_\u79c1\u804a_\u4ea4\u6d41_\u52a0\u4e3a\u597d\u53cb_\u7ec4\u961f_\u4ea4\u6613_PK_\u5207\u78cb_\u6210\u5c31_\u89c2\u6218'

N = None
LAYOUTS = {
    # start menu: 8 rows of 3 cells (items in the middle column, HudPanel.buildMenu), focused from
    # the start; no 109007 (nothing else uses it), so activate's setWidgetVisible(109007, true) finds
    # no widget to show and focus, and the first arrow key already moves the menu
    109: lambda: ui(109, [C(2, 8, 36, (10, 140, 10), (20,))], focus=2),
    # loading tip above the progress bar (MainCanvas paints the bar in the lower half)
    61: lambda: ui(61, [L(3, X, 20, CW, 18, '\u5c0f\u63d0\u793a'), I(1, X, 40, CW, 56)]),
    # notice: 80 px band centred on the screen (style 7), one line (style 1) or title + text (2)
    50: lambda: ui(50, [L(1, 0, 64, W, 40), L(2, 0, 64, W, 20), L(3, 0, 84, W, 24)],
                   rect=(0, 64, W, 80), style=7),
    # dialog / menu: text (lines split at "_", Dispatcher.setText), input field (1004: a second
    # one, hidden), option list; 1007/1008 the team prompt (WorldCanvas.showPanel)
    1: lambda: ui(1, [I(2, 16, 38, 144, 100), T(3, 18, 60, 140, 18, 16), LW(6, 18, 82, 140, 5), T(4, 18, 82, 140, 18, 16, hide=True),
                      C(7, 18, 60, (140,), (18, 18, 18), hide=True), C(8, 18, 116, (140,), (18,), hide=True)],
                  chain=[[3, 6]], focus=6, rect=(8, 30, 160, 150), style=7),
    # popup list (28, and 29/30 through 28.ui): GameManager.showMenu places and sizes it
    28: lambda: ui(28, [LW(1, 0, 0, 34, 1, (34, 18))], focus=1),
    # log in: server button, account / password, access point, saved-login delete, more-links
    # panel 2025 (2026 is its second page); 2001 login, 2002 back
    2: lambda: ui(2, [L(22, X, TOP, CW, 18), L(11, 48, TOP + 20, 80, 18, '\u9009\u62e9\u670d\u52a1\u5668'),
                      L(40, X, 72, 36, 18, '\u8d26\u53f7'), T(15, 48, 72, 120, 18, 13),
                      L(41, X, 94, 36, 18, '\u5bc6\u7801'), T(16, 48, 94, 120, 18, 10, 2),
                      L(20, X, 118, CW, 18, '\u63a5\u5165\u70b9\uff1a'),
                      L(6, 48, 140, 80, 18, '\u5220\u9664\u8bb0\u5f55', hide=True),
                      C(25, X, 162, (CW,), (18,)), C(26, X, 162, (CW,), (18,), hide=True)],
                  chain=[[11, 15, 16, 20, 6, 25]], focus=15, soft=(1, 2)),
    # register / change password: captions 114001-114004 beside fields 114006-114009
    114: lambda: ui(114, [L(1, X, 100, 56, 18, '\u63a8\u8350\u4eba'), T(6, 68, 100, 100, 18, 8, 4),
                          L(2, X, 34, 56, 18, '\u8d26\u53f7'), T(7, 68, 34, 100, 18, 13, 4),
                          L(3, X, 56, 56, 18, '\u5bc6\u7801'), T(8, 68, 56, 100, 18, 10, 2),
                          L(4, X, 78, 56, 18, '\u8d85\u7ea7\u5bc6\u7801'), T(9, 68, 78, 100, 18, 10, 2)],
                    chain=[[7, 8, 9, 6]], focus=7),
    # server list (10016, 2 cells a server), new role (name 10006, button 10032, look pickers
    # 10007 in rows of arrow/name/arrow, previews 10022/10023) below the race text band
    # (HudPanel.drawLogLines, y 24..82), role list (3 roles side by side, 10025 their details)
    10: lambda: ui(10, [C(16, X, TOP, (110, 50), (20,) * 7),
                        T(6, X, 86, 110, 18, 10, hide=True), L(32, 124, 86, 44, 18, '\u968f\u673a', hide=True),
                        C(7, X, 108, (22, 76, 22), (18,) * 4, hide=True),
                        L(22, 134, 110, 34, 34, hide=True), L(23, 134, 146, 34, 34, hide=True),
                        C(24, 11, 30, (51, 51, 51), (70,), hide=True), I(25, 11, 106, 153, 70, hide=True)],
                    chain=[[32, 7], [6, 7]], row=[[6, 32]], focus=16),
    # help: link label 110001 (K6 visits it), the help text below
    110: lambda: ui(110, [L(1, X, TOP + 2, CW, 18), I(2, X, TOP + 24, CW, 20)], focus=1),
    # story scroll: lines rise inside panel 116001; 116002 holds the "skip" label
    116: lambda: ui(116, [L(1, X, 40, CW, 120), C(2, 128, 166, (40,), (20,))]),
    # notice text with a close button
    117: lambda: ui(117, [I(1, X, TOP + 2, CW, 130), L(2, 68, B, 40, 18, '\u5173\u95ed')], focus=2),
    # NPC dialog: the words 6004 (for Dispatcher.showResult), options 6006 (digits pick), input
    # field 6005; 6002/6003 soft keys
    6: lambda: ui(6, [I(4, X, TOP, CW, 66), LW(6, X, 96, CW, 4), T(5, X, 170, CW, 16, 20)], chain=[[6, 5]], focus=6, soft=(2, 3)),
    # card list 45003 under its hint 45004
    45: lambda: ui(45, [L(4, X, TOP, CW, 18), C(3, X, TOP + 20, (CW,), (20,) * 7)], focus=3, soft=(1, 2)),
    # local map: map name on top, the route is painted by the screen
    46: lambda: ui(46, [L(3, X, TOP, CW, 18)], soft=(1, 2)),
    # world map (WorldMap paints and takes keys) and exit screen
    210: lambda: ui(210, []),
    248: lambda: ui(248, [L(6, 68, 30, 40, 40), I(5, X, 80, CW, 40),
                          L(3, 20, 130, 60, 18, '\u9000\u51fa\u6e38\u620f'), L(4, 96, 130, 60, 18, '\u8bbf\u95ee\u793e\u533a')],
                    chain=[[6, 3]], row=[[3, 4]], links={4: (-1, -1, 6, -1)}, focus=6, soft=(0, 2)),
    # the world (WorldCanvas loads 3.ui): main menu 3001 holds its rows (row 0 opens the bag,
    # WorldCanvas.showMainMenu matches the others with GameConstants.mainMenuLabels/menuLabels),
    # 3007 its submenus, 3009 player actions, 3005 nine shortcut cells at the bottom, 3006 map name + position,
    # 3015 the quick panel, a keypad of 12 (1-9, *, 0, #: WorldCanvas.runMenuAction 1-12, none for 0) at the right,
    # 3011/3012 the prompt box. Whatever the loader makes visible is painted from the start, so
    # only the main menu is (activate shows it; the player panel 3009 loads visible too, and activate
    # hides it; it shows the quick panel); the others are shown by
    # showItem and driven by the digit keys (WorldCanvas.selectShortcut). No default focus: with
    # nothing focused the arrow keys walk (WorldCanvas.handleInput locks the screen manager).
    3: lambda: ui(3, [LW(1, 40, 50, 96, 5, (48, 18), items=MAIN_MENU, flags=0x0C), LW(7, 90, 52, 76, 6, (76, 18), hide=True),
                      LW(9, 50, 52, 76, 6, (76, 18), items=PLAYER_MENU),
                      C(5, 7, 190, (18,) * 9, (16,)), C(6, 40, 2, (90, 46), (16,)),
                      C(15, 136, 134, (12,) * 3, (12,) * 4),
                      I(11, 26, 58, 124, 40, hide=True), L(12, 26, 100, 124, 20, hide=True)],
                  soft=(2, 3)),
    # battle: command menu 24002 (right), second menu 24001 (focusable; showMenu hides it), info 24003, log 24004, status 24020
    24: lambda: ui(24, [LW(2, 120, 40, 50, 6, (50, 18)), LW(1, 66, 40, 50, 6, (50, 18)),
                        I(3, 4, 4, 112, 36), I(4, 0, 170, W, 36), I(20, 100, 40, 70, 40, hide=True),
                        L(9, 4, 150, 60, 18)], focus=2),
    26: lambda: ui(26, [LW(3, X, 30, 90, 6, (90, 18)), I(5, 102, 30, 66, 60)], focus=3),
    27: lambda: ui(27, [C(1, X, 40, (40, 120), (56,))], focus=1, rect=(0, 30, W, 150)),
    # 按键设置: the tabs of its pages (Dispatcher.onPageCheck) 自动 120001 (the auto-battle settings, 3x4 and 3x3 grids,
    # HudPanel.fillAutoGrids), 地图 120003 (the map's keys 1-9) and 战斗 120004 (the battle's keys 0-4, 6-9), and 恢复默认 120002
    # of the key pages; the keys on 120005, a row each (HudPanel.onEventClick: 4 cells a row): key, picture, name, count
    120: lambda: ui(120, [L(1, X, TOP, 34, 18, '\u81ea\u52a8'), L(3, X + 36, TOP, 34, 18, '\u5730\u56fe'), L(4, X + 72, TOP, 34, 18, '\u6218\u6597'),
                          L(2, X + 108, TOP, 52, 18, '\u6062\u590d\u9ed8\u8ba4'),
                          C(11, X, 46, (20, 90, 50), (18,) * 4), C(14, X, 122, (20, 90, 50), (18,) * 3), C(5, X, 46, (20, 20, 80, 40), (18,) * 9)],
                    row=[[1, 3, 4, 2]], chain=[[3, 11, 14, 5]], links={n: (-1, -1, -1, 11) for n in (1, 4, 2)}, focus=3, soft=(6, 7)),
    107: lambda: ui(107, [C(3, X, TOP + 4, (20, 90, 50), (18,) * 4), C(6, X, TOP + 84, (20, 90, 50), (18,) * 3)],
                    chain=[[3, 6]], focus=3),
    # auto battle: 108003 auto skills (107), 108004 back to hand play, 108005 fold to the 108009 strip
    108: lambda: ui(108, [L(1, X, 30, CW, 18), L(2, 0, 0, 80, 18), L(3, X, 150, 52, 18, '\u8bbe\u7f6e'), I(6, 0, 0, 80, 36),
                          L(4, X + 54, 150, 52, 18, '\u624b\u52a8'), L(5, X + 108, 150, 52, 18, '\u9690\u85cf'),
                          I(7, X, 60, CW, 36, hide=True), C(8, X, 100, (80, 80), (40,)), I(9, X, 60, CW, 36)],
                    row=[[3, 4, 5]], focus=3, soft=(4, 5)),
    # character status: tabs 8001-8004, the attribute lists 8010 | allocation 8013 | 8014 (five
    # rows each; left/right swaps between the lists), buttons add points 8030 / reset 8031 /
    # details 8032; the rest below (the page scrolls to 300)
    8: lambda: ui(8, flow([L(1, N, N, 38, 18, '\u57fa\u672c'), L(2, N, N, 38, 18, '\u6218\u6597'), L(3, N, N, 38, 18, '\u6210\u957f'),
                           L(4, N, N, 38, 18, '\u8be6\u60c5')],
                          [L(11, N, N, 79, 16), L(18, N, N, 79, 16)],
                          [LW(10, N, N, 60, 5, (60, 16)), C(13, N, N, (36,), cells(5, 16)), LW(14, N, N, 58, 5, (58, 16))],
                          [L(30, N, N, 52, 18, '\u52a0\u70b9'), L(31, N, N, 52, 18, '\u6d17\u70b9'), L(32, N, N, 52, 18, '\u5c5e\u6027')],
                          [I(5, N, N, CW, 36)], [L(8, N, N, 79, 16), L(16, N, N, 79, 16)], [C(21, N, N, (CW,), (18,))],
                          [L(22, N, N, 79, 16), L(24, N, N, 79, 16)], [L(25, N, N, 79, 16), L(27, N, N, 79, 16)],
                          [L(28, N, N, 79, 16), L(33, N, N, 79, 16)]),
                  row=[[1, 2, 3, 4], [10, 14], [30, 31, 32]], chain=[[1, 10, 30]],
                  links={14: (-1, -1, 1, 32), 31: (-1, -1, 10, -1), 32: (-1, -1, 14, -1)}, focus=10, soft=(0, 7)),
    # account binding: phone / mail rows; the focused button's text picks the kind (onCommand 139)
    139: lambda: ui(139, flow([L(3, N, N, 60, 16, '\u624b\u673a\uff1a'), L(4, N, N, 98, 16)],
                              [L(5, N, N, 60, 16, '\u90ae\u7bb1\uff1a'), L(6, N, N, 98, 16)], [L(9, N, N, CW, 16)],
                              [L(7, N, N, 70, 18, '\u7ed1\u5b9a\u624b\u673a'), L(8, N, N, 70, 18, '\u7ed1\u5b9a\u90ae\u7bb1')],
                              [L(10, N, N, CW, 16)]),
                    row=[[7, 8]], focus=7, soft=(1, 0)),
    # recharge: method list 78004 under the header 78010; card mode shows name 78011, captions
    # 78012/78014 over serial 78013 / password 78015, amount 78016/78017 and confirm 78018
    # (HudPanel.refreshRechargeFields / layoutRechargeRow move them); tip 78019 goes below; the
    # amount button 78016 (onRechargeKey opens the amounts on it) shows the card's default 50元 in 78017;
    # hiding the list for the SMS method hands the focus down to 78011 (setFocus of hideWidget)
    78: lambda: ui(78, [L(10, X, TOP, CW, 16), LW(4, X, 44, CW, 6), L(11, X, 44, CW, 16), L(12, X, 62, CW, 16),
                        T(13, X, 80, CW, 16, 20, 8), L(14, X, 98, CW, 16), T(15, X, 116, CW, 16, 20, 8),
                        L(16, X, 134, 90, 16, '\u9009\u62e9\u5361\u9762\u989d'), L(17, 100, 134, 68, 16, '50\u5143'),
                        L(18, 58, 152, 60, 18, '\u786e\u5b9a'), I(19, X, 172, CW, 14)],
                   chain=[[4, 11, 16, 18], [13, 15, 16]], focus=4, soft=(1, 2)),
    # storage 4 / bag 5: item grids of one page (7x5, 6x4), tabs 5001-5003, item name 5012, the role's figure 5018 (Label.setCode mode 1)
    # (4006/4007 deposit / withdraw money: the amount request is 11 on 4007, else 10)
    4: lambda: ui(4, flow([C(3, N, N, cells(7, 22), cells(5, 22))], [L(15, N, N, CW, 18)],
                          [L(6, N, N, 60, 18, '\u5b58\u94b1'), L(7, N, N, 60, 18, '\u53d6\u94b1')], y=TOP + 4),
                  chain=[[3, 6]], row=[[6, 7]], links={7: (-1, -1, 3, -1)}, focus=3, soft=(4, 5)),
    5: lambda: ui(5, flow([L(1, N, N, 50, 18, '\u4e00'), L(2, N, N, 50, 18, '\u4e8c'), L(3, N, N, 50, 18, '\u4e09')],
                          [C(8, N, N, cells(6, 26), cells(4, 26))], [L(12, N, N, 100, 16), L(18, N, N, 58, 16)],
                          [L(20, N, N, 78, 16), L(9, N, N, 80, 16)]) + [L(10, X, 60, CW, 60, hide=True)],
                  row=[[1, 2, 3]], chain=[[1, 8], [2, 8], [3, 8]], links={8: (-1, -1, 1, -1)}, focus=8, soft=(5, 6)),
    # shop: tabs 7018-7021 (digits), buy / sell / filter / batch-sell buttons, header lines, the
    # item grid of one page (4x2); 7006 back
    7: lambda: ui(7, flow([L(18, N, N, 38, 18, '1'), L(19, N, N, 38, 18, '2'), L(20, N, N, 38, 18, '3'), L(21, N, N, 38, 18, '4')],
                          [L(34, N, N, 38, 18, '\u8d2d\u4e70'), L(35, N, N, 38, 18, '\u51fa\u552e'), L(32, N, N, 38, 18, '\u7b5b\u9009'),
                           L(33, N, N, 38, 18, '\u6279\u91cf')],
                          [L(1, N, N, 79, 16), L(2, N, N, 79, 16)], [L(3, N, N, 79, 16), L(31, N, N, 79, 16)], [L(29, N, N, CW, 16)],
                          [C(4, N, N, cells(4, 32), cells(2, 32))]),
                  row=[[18, 19, 20, 21], [34, 35, 32, 33]], chain=[[18, 34, 4]],
                  links={19: (-1, -1, -1, 34), 20: (-1, -1, -1, 34), 21: (-1, -1, -1, 34), 35: (-1, -1, -1, 4),
                         32: (-1, -1, -1, 4), 33: (-1, -1, -1, 4)}, focus=4, soft=(0, 6)),
    # batch sale summary: name / price rows, totals below
    320: lambda: ui(320, flow([C(4, N, N, (100, 60), (18,))], [I(5, N, N, CW, 36)]), focus=4, soft=(6, 7)),
    # trade: its title line 20008 (activate shows it; the title bar is left empty), 20009 | 20010 (stretched
    # between) | 20011 on one row, the offer grid 20013 (3 slots) and 20012 the name of its item under the
    # cursor (Dispatcher.onBagTick); 20030 背包 (with the focus there the grid shows the bag: GameScreen's keys
    # of 20), 20024 对方 (the grid shows what the other put in); a plain trade starts on 20024 (activate), up from
    # it is the grid; the silver one puts in is typed into 20021 (a number field under the buttons, sent with 确定),
    # the other's shows in 20022
    20: lambda: ui(20, flow([L(8, N, N, CW, 16, '\u4ea4\u6613')], [L(9, N, N, 40, 16), L(10, N, N, 76, 16), L(11, N, N, 40, 16)],
                            [L(12, N, N, 79, 16), L(17, N, N, 79, 16)], [C(13, N, N, cells(3, 40), (40,))],
                            [L(18, N, N, 52, 18), L(30, N, N, 52, 18, '\u80cc\u5305'), L(24, N, N, 52, 18, '\u5bf9\u65b9')],
                            [T(21, N, N, 79, 16, 9, 8), L(22, N, N, 79, 16)], [L(23, N, N, 79, 16), L(25, N, N, 79, 16)],
                            [I(16, N, N, CW, 40)], [T(14, N, N, CW, 18, 30, hide=True)]),
                   row=[[18, 30, 24]], chain=[[12, 13, 30, 21, 14]], links={24: (-1, -1, 13, 21)}, focus=13, soft=(1, 2)),
    # guild lists: the rows 92004 take the focus (92003, the header row, holds none)
    92: lambda: ui(92, flow([C(3, N, N, (CW,), cells(4, 18), hide=True)], [C(4, N, N, (CW,), cells(4, 18))]), chain=[[4]], focus=4, soft=(1, 2)),
    # chat: channel tabs 21006/21007 (5 a row, UP from 21001; 确定 opens the channel menu on them), buttons 21001 | 21009 21010 | 21002, the lines,
    # the phrase grids 21012 (2 columns) / 21013 (3), "say" 21015 and the draft 21014
    21: lambda: ui(21, flow([C(6, N, N, cells(5, 32), (16,))], [C(7, N, N, cells(5, 32), (16,))],
                            [L(1, N, N, 38, 18), L(9, N, N, 38, 18, hide=True), L(10, N, N, 38, 18, hide=True), L(2, N, N, 38, 18)],
                            [I(3, N, N, CW, 64)], [L(15, N, N, 20, 16), L(14, N, N, 108, 16), L(16, N, N, 28, 16)],
                            [L(11, N, N, CW, 16)]) +
                       [C(12, X, 98, (80, 80), cells(3, 18), hide=True), C(13, X, 98, cells(3, 53), cells(3, 18), hide=True)],
                   row=[[1, 9, 10, 2]], chain=[[12, 1], [13, 1], [6, 7, 1]], links={2: (-1, -1, 7, -1)}, focus=1, soft=(4, 5)),
    22: lambda: ui(22, flow([I(3, N, N, CW, 100)], [L(11, N, N, CW, 16)]) +
                       [C(12, X, 40, (80, 80), cells(3, 18), hide=True), C(13, X, 40, cells(3, 53), cells(3, 18), hide=True)],
                   chain=[[12, 11], [13, 11]], focus=11, soft=(4, 5)),
    # team title (a server page): prefix 119002, the member count 119003 (双..五), the suffix 119006 picked
    # from the list 119005 (OK on 119006 focuses it, so it loads selectable; a pick hides it), 确定 119004 sends them (1178)
    119: lambda: ui(119, flow([T(2, N, N, 64, 16, 6), L(3, N, N, 20, 16), L(6, N, N, 64, 16, '\u5144\u5f1f')], [L(4, N, N, 60, 18, '\u786e\u5b9a')])
                    + [LW(5, X, 70, CW, 4, items='\u5144\u5f1f_\u59d0\u59b9_\u4fa0\u5ba2_\u82f1\u96c4')],
                    row=[[2, 6]], chain=[[6, 5], [2, 4]], focus=2),
    # settings: 12 rows of caption / value (ChatPanel.buildSettingsRows)
    23: lambda: ui(23, flow([C(4, N, N, (100, 60), cells(12, 18))]), focus=4, soft=(1, 2)),
}
for key, ids in LOOKUPS.items():
    files['%d.ui' % key] = LAYOUTS[key]() if key in LAYOUTS else plain(key, ids)
