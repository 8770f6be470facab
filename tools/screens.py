# Screen layouts: every screen gets the widgets its code looks up, stacked down the screen;
# the screens of the start path get their own arrangement below.
exec(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'lookups.py'), encoding='utf-8').read())

def widget(key, n, kind, y):
    id = key * 1000 + n if n < 1000 else n
    if kind == 12: return container(id, 8, y, (160,), (18,))
    if kind == 4: return listw(id, 8, y, 160, 18, cells=(160, 18))
    if kind == 7: return textfield(id, 8, y, 160, 18)
    if kind == 11: return itemlist(id, 8, y, 160, 18)
    return label(id, 8, y, 160, 18)

def plain(key, ids):
    return screen(key, [widget(key, n, kind, 24 + i * 20) for i, (n, kind) in enumerate(ids)])

LAYOUTS = {
    109: lambda: screen(109, [container(109002, 18, 40, (10, 120, 10), (20,)),
                              label(109007, 0, 188, 176, 20)]),
}
for key, ids in LOOKUPS.items():
    files['%d.ui' % key] = LAYOUTS[key]() if key in LAYOUTS else plain(key, ids)
