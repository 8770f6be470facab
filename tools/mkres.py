#!/usr/bin/env python3
"""Writes the game's jar resources (src/main/resources) in their plainest working form:
.ui screen layouts, the SettingsReader .o files, the fallback sprite sheet and blank
placeholder images. Formats: see the readers (ScreenManager.loadScreen, Widget.loadFrom,
SettingsReader, SpriteSheet.load, Sprite.loadImage)."""
import struct, zlib, os, sys

OUT = sys.argv[1] if len(sys.argv) > 1 else 'src/main/resources'

# ---- SettingsReader (.o): count, then items of (length, values) -------------------------
def charge(v):
    if isinstance(v, str):
        return len(v.encode('utf-8')) + 2
    return 1 if -32 <= v <= 31 else 2 if -8192 <= v <= 8191 else 4 if -2**29 <= v < 2**29 else 5

def varint(v):
    if isinstance(v, str):
        b = v.encode('utf-8')
        return bytes([0xC0 | (len(b) >> 8), len(b) & 0xFF]) + b
    n = charge(v)
    if n == 1: return bytes([v & 0x3F])
    if n == 2: return bytes([0x40 | ((v >> 8) & 0x3F), v & 0xFF])
    if n == 4: return bytes([0x80 | ((v >> 24) & 0x3F)]) + (v & 0xFFFFFF).to_bytes(3, 'big')
    return bytes([0xC0]) + (v & 0xFFFFFFFF).to_bytes(4, 'big')

def o_file(items):
    out = varint(len(items))
    for vals in items:
        out += varint(sum(charge(v) for v in vals)) + b''.join(varint(v) for v in vals)
    return out

# ---- .ui layouts --------------------------------------------------------------------------
def header(x, y, w, h, links=(-1, -1, -1, -1), flags=0x08, tag=0, extra=0):
    return struct.pack('>4b4hiihB', *links, x, y, w, h, 0, extra, tag, flags)

def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b

def label(id, x, y, w, h, text='', image=0, frame=0, align=0, **kw):
    return struct.pack('>ib', id, 2) + header(x, y, w, h, **kw) + utf(text) + struct.pack('>ibbb', image, frame, align, 0)

def listw(id, x, y, w, h, items='', cells=(16, 16), **kw):
    return struct.pack('>ib', id, 4) + header(x, y, w, h, **kw) + b'\0' + utf(items) + \
        bytes([len(cells)]) + bytes(cells) + struct.pack('>i', 0)

def textfield(id, x, y, w, h, maxlen=13, mode=0, **kw):
    return struct.pack('>ib', id, 7) + header(x, y, w, h, **kw) + struct.pack('>b', maxlen) + utf('') + bytes([mode])

def itemlist(id, x, y, w, h, text='', **kw):
    return struct.pack('>ib', id, 11) + header(x, y, w, h, **kw) + utf(text)

def container(id, x, y, cols, rows, **kw):
    return struct.pack('>ib', id, 12) + header(x, y, 0, 0, **kw) + bytes([len(cols)]) + \
        b''.join(struct.pack('>h', c) for c in cols) + bytes([len(rows)]) + bytes(rows) + b'\0'

def screen(key, widgets, x=0, y=0, w=176, h=208, focus=0, left=0, right=0, style=9, tag=0):
    return struct.pack('>ib', style * 100000000 + key * 1000, 0) + header(x, y, w, h, tag=tag) + \
        struct.pack('>bbbb', focus, left, right, len(widgets)) + b''.join(widgets)

# ---- images -------------------------------------------------------------------------------
def packed_png(w, h, clear=False):
    """Sprite.loadImage's packed form of a blank 8-bit paletted image: black, or clear (its one
    palette entry transparent)."""
    def crc(t, d): return zlib.crc32(t + d) & 0xFFFFFFFF
    pal565 = b'\0\0'
    plte = b'\0\0\0'
    ihdr = struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0)
    idat = zlib.compress(b''.join(b'\0' + b'\0' * w for _ in range(h)))
    data = pal565 + idat + struct.pack('>I', crc(b'IDAT', idat))
    return struct.pack('>HHBbIIIHH', w, h, 8, 0 if clear else -1, crc(b'PLTE', plte), crc(b'tRNS', b'\0') if clear else 0, crc(b'IHDR', ihdr),
                       len(pal565), len(data)) + data

def png(w, h, clear=False):
    """A black RGB image, or a transparent RGBA one."""
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6 if clear else 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(b''.join(b'\0' + b'\0' * (4 if clear else 3) * w for _ in range(h)))) + chunk(b'IEND', b'')

def sheet(slots=32):
    """SpriteSheet body: slots empty image ids, no catalog, one empty composition, one frame."""
    body = struct.pack('<BHBBH', slots, 0, 1, 1, 1) + b'\0' * 4 * slots + b'\0' + b'\x01' + struct.pack('>i', 0) + b'\0\0'
    return struct.pack('<H', len(body) - 1) + body

# ---- what the game reads ------------------------------------------------------------------
files = {}
# The splash logo leaves room under it for its two titles (GameManager.drawSplash); the title
# background fills the screen.
IMAGES = {5890000: (120, 90), 5810000: (176, 208), 5660000: (12, 12)}   # 5660000: the cursor of the map view 46 (Utils.drawRoute)
# Clear placeholders for the HUD, digit, map and portrait images that the way from the start to
# the world and out asks for (Sprite ids; portraits 109n3030 and
# 110n3030 by race, look or level: MapActor.loadSprite, Label, WorldCanvas). An id's last four
# digits are its frame width and height (Sprite.computeFrameWidth): 32 frames across; 0000 a
# whole 16x16 image.
BLANK = (5542329, 5560507, 5570708, 5580000, 5630000, 5640000, 5671616, 5710509, 5720609, 5801616,
         5820000, 5850000, 5910909, 5961515, 5971214, 5981515, 6060000) + \
    tuple(109003030 + n * 10000 for n in range(20)) + tuple(110003030 + n * 10000 for n in range(30))
pack = b''; index = b''
for iid in sorted(set(IMAGES) | set(BLANK)):
    fw, fh = iid % 10000 // 100, iid % 100
    w, h = IMAGES.get(iid, (fw * 32 or 16, fh or 16))
    index += struct.pack('>ibh', iid, 0, len(pack)); pack += packed_png(w, h, iid not in IMAGES)
files['images.o'] = struct.pack('>h', len(index)) + index
files['0.p'] = pack
files['5810000.png'] = png(176, 208)
files['2170000.png'] = png(30, 26, True)   # the name plate that MapUnit cuts (0, 13, 30, 13) from
files['1.png'] = png(650, 10)   # world map 210: a strip of 65 cells of 10x10 (WorldMap.draw)
files['1000000.dat'] = sheet()
files['keys.o'] = o_file([[v] for v in (-7, -6, -3, -4, -1, -2, -5, 42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57)])
files['client.o'] = o_file([['client'], [176], [300], [1]])
PORT = int(os.environ.get('GAME_PORT', '8080'))
files['connect_b.o'] = o_file([[127], [0], [0], [1], [PORT]])

exec(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'screens.py'), encoding='utf-8').read())

os.makedirs(OUT, exist_ok=True)
for name, data in files.items():
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)
print(len(files), 'files written to', OUT)
