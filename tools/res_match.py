"""The match view's resources, pack 2: the render tables (entry 44), the formation positions
and AI weights (entry 45), and the images of the pitch, the players, the ball and the match icons.

Images are placeholders, one plain colour each (the player sheet has the kit key colours that
Item.createSprite recolours), of the sizes the tables cut them to. Coordinates: the pitch is x (length)
by z (width); the render tables use the scaled space of Utils.scaleCoordX/scaleCoordZ, x -5184..5184 and
z -3456..3456 (about 98.7 units per metre along, 101.6 across); the formation tables use the 200 x 165
frame of Utils.scaleAndClamp. Side 0 defends x = 200 (Utils.getUnitPosition puts its keeper at 43136)."""
import os
import re
import struct

import resgen

SRC = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'java')

# --- player animations (entry 44 head, sheet 36) ---------------------------------------------------
# Unit.state 0..8 picks a group directly (Unit's ANIM_* states), 9..11 a sequence below. (columns,
# directions): with 8 directions the sheet holds 5 rows (directions 4..6 reuse rows 2..0 mirrored,
# 7 reuses row 4). Unit steps `frame`; drawUnit takes it modulo the columns.
ANIMS = [
    (4, 8),   # 0 running
    (1, 8),   # 1 standing
    (2, 8),   # 2 kicking
    (2, 8),   # 3 sliding tackle
    (2, 8),   # 4 walking
    (1, 8),   # 5 keeper's stance
    (2, 8),   # 6 keeper diving
    (1, 8),   # 7 keeper holding the ball
    (1, 8),   # 8 lying on the ground
]
# Unit states 9, 10 and 11 (not used by Unit): (group, frame) steps.
SEQUENCES = [
    [(1, 0), (2, 1)],                   # 9 celebration
    [(3, 0), (3, 1), (3, 1), (1, 0)],   # 10 header
    [(2, 0), (2, 1), (1, 0)],           # 11 throw-in
]
FRAME_W, FRAME_H = 10, 20       # a player is about 20 screen pixels tall (1.8 m, Utils.scaleCoordY)
SHEET_COLS = 10
# Item.createSprite's key colours (Item.java): shirt, shirt shade, shorts.
SHIRT, SHIRT_SHADE, SHORTS = 0xFF00FF, 0x800080, 0x00FFFF
SKIN, SOCKS = 0xE8B888, 0x202020


def source_rows(dirs):
    return 5 if dirs == 8 else dirs


def frame_count():
    return sum(cols * source_rows(dirs) for cols, dirs in ANIMS)


def player_sheet():
    total = frame_count()
    rows = (total + SHEET_COLS - 1) // SHEET_COLS
    palette = [SKIN, SHIRT, SHIRT_SHADE, SHORTS, SOCKS]
    # every frame: head, shirt (shaded on its right side), shorts, socks
    band = []
    for y in range(FRAME_H):
        if y < 5:
            band.append([0] * FRAME_W)
        elif y < 12:
            band.append([1] * 7 + [2] * (FRAME_W - 7))
        elif y < 16:
            band.append([3] * FRAME_W)
        else:
            band.append([4] * FRAME_W)
    pixels = [band[y % FRAME_H] * SHEET_COLS for y in range(rows * FRAME_H)]
    return resgen.png(SHEET_COLS * FRAME_W, rows * FRAME_H, palette=palette, pixels=pixels)


def frame_rects():
    """Six bytes per frame, in table order: x, y, w, h, horizontal offset, unused.

    Utils.drawUnit places a frame at offset - w/2, or at w/2 - offset - w when mirrored; offset 0
    centres both on the player."""
    out = b''
    for k in range(frame_count()):
        x = (k % SHEET_COLS) * FRAME_W
        y = (k // SHEET_COLS) * FRAME_H
        out += struct.pack('>BBBBbb', x, y, FRAME_W, FRAME_H, 0, 0)
    return out


# --- pitch ----------------------------------------------------------------------------------------
# Tile sheet 32, split 48 x 13: one row of plain tiles.
TILE_COLOURS = [
    0x3CA03C,   # 0 grass
    0x33903A,   # 1 grass, darker stripe
    0x2E6E32,   # 2 surround and running track
    0x6E6E78,   # 3 stands
    0x2C2C34,   # 4 outside the stadium
    0x7C7C88,   # 5 stands, second crowd frame
]
# Tile values (even) -> (tile sprite, transform). Utils.initField and drawMap use 0-40; 6 is the
# darker stripe of the edge table, 42 the crowd's second frame.
TILE_TABLE = {
    0: 0, 2: 0, 4: 0, 6: 1, 8: 0, 10: 0, 12: 0, 14: 0,
    16: 2, 18: 3, 20: 3, 22: 2, 24: 2, 26: 3, 28: 2, 30: 2, 32: 2, 34: 4, 36: 2, 38: 2, 40: 3,
    42: 5, 44: 0, 46: 0, 48: 0,
}
L, D = 0, 6     # light and dark grass tile values
EDGE_TILES = [
    L, L, D, D,   # 0-3 left edge by row (patterns 0, 7, 8), as the row stripes 24-27
    D, D, L, L,   # 4-7 top edge (pattern 5/6 reads it two columns on: the column stripes 28-31)
    D, D, L, L,   # 8-11 right edge (pattern 7/8 reads it two rows on)
    L, L, D, D,   # 12-15 bottom edge (pattern 0)
    L, D, L, D, D, L, D, L,   # 16-23 checks (pattern 0)
    L, L, D, D,   # 24-27 stripes across the length, by row (patterns 7, 8)
    L, L, D, D,   # 28-31 stripes along the length, by column (patterns 5, 6)
]
# stepAnimation's alternates: [0..1] outer checker and right edge, [2..3] left edge, [4..5] top
# row, [6..7] bottom row; the stands shimmer between tile 3 and 5.
ANIM_TILES = [18, 42, 20, 42, 26, 42, 40, 42]

HALF_X, HALF_Z = 5184, 3456
PEN_DEPTH, PEN_HALF = 1629, 2049        # 16.5 m, 40.3 m wide
BOX_DEPTH, BOX_HALF = 543, 931          # 5.5 m, 18.3 m wide
PEN_SPOT = HALF_X - 1086                # 11 m from the goal line


def pitch_lines():
    """23 (x, z) points in 6 polylines: touch and goal lines, halfway line, the two penalty areas
    and the two goal areas. run() converts them in place at start-up (worldToScreen(z, -x))."""
    lines = [
        [(-HALF_X, -HALF_Z), (HALF_X, -HALF_Z), (HALF_X, HALF_Z), (-HALF_X, HALF_Z), (-HALF_X, -HALF_Z)],
        [(0, -HALF_Z), (0, HALF_Z)],
    ]
    for end in (-1, 1):
        for depth, half in ((PEN_DEPTH, PEN_HALF), (BOX_DEPTH, BOX_HALF)):
            x0 = end * HALF_X
            x1 = end * (HALF_X - depth)
            lines.append([(x0, -half), (x1, -half), (x1, half), (x0, half)])
    points = [c for line in lines for p in line for c in p]
    return points, [len(line) for line in lines]


# Sheet 39 (goal pieces) and the regions of entry 44: x, y, w, h. Regions 0-4 are in sheet 39,
# regions 5-7 in the marker sheet 38.
REGIONS = [
    (0, 0, 80, 3),     # 0 near goal: crossbar (drawn above the players)
    (0, 0, 80, 44),    # 1 far goal: frame and net, behind its goal line
    (0, 0, 4, 2),      # 2 centre spot (pieces 2-7 group round the centre)
    (0, 0, 4, 2),      # 3 penalty spot
    (0, 0, 4, 2),      # 4 unused
    (0, 0, 12, 4),     # 5 player shadow
    (0, 4, 6, 3),      # 6 ball shadow
    (0, 7, 14, 5),     # 7 player shadow, centred style (flags bit 0)
]
# pieces 0..9: (region, anchor)
PARTS = [(0, 20), (1, 20)] + [(2, 20)] * 6 + [(3, 20), (3, 20)]
BALL = 6
# layout values: 0-1 far goal offset, 2-3 near goal offset (from the goal-mouth centre to the
# piece's top-left), 4-5 centre pieces spacing, 6-7 penalty spot shift, 8-9 ball frame size (sheet
# 37 split).
LAYOUT = [32, 36, 40, 18, 0, 0, 0, 0, BALL, BALL]
# marker points along the length: near goal, far goal, centre, far and near penalty spots.
MARKERS = [-HALF_X, HALF_X, 0, PEN_SPOT, -PEN_SPOT]


def render_tables():
    out = struct.pack('>B', len(ANIMS))
    for cols, dirs in ANIMS:
        out += struct.pack('>Bb', cols * source_rows(dirs), dirs)
    out += struct.pack('>BB', 7, 8)    # log2 of the sheet's size, kept unused by the code
    out += frame_rects()
    out += resgen.shorts([v for r in REGIONS for v in r])
    out += resgen.shorts(LAYOUT)
    out += struct.pack('>3b', *[len(s) for s in SEQUENCES])
    for seq in SEQUENCES:
        for group, frame in seq:
            out += struct.pack('>bb', group, frame)
    table = b''
    for value in range(0, 50, 2):
        table += struct.pack('>bb', TILE_TABLE[value], 0)
    out += table
    out += b''.join(struct.pack('>bb', r, a) for r, a in PARTS)
    out += bytes(EDGE_TILES)
    out += bytes(ANIM_TILES)
    points, counts = pitch_lines()
    out += resgen.shorts(points)
    out += resgen.shorts(counts)
    out += resgen.shorts(MARKERS)
    return out


# --- formation positions (entry 45) ----------------------------------------------------------------
# The shapes come from res_data.FORMATIONS (ca.bin's order and codes, with the dot layout of the
# tactics page: x 0..64 across from the left, y 0..64 up from the own goal line); without it, from
# the ca.bin codes alone, or from DEFAULT_FORMATIONS (high nibble 0 keeper, 1 defender,
# 2 midfielder, 3 forward; low nibble side 0 L, 1 R, 2 C, 3 L/C, 4 R/C).
DEFAULT_FORMATIONS = [
    [0x02, 0x10, 0x13, 0x14, 0x11, 0x20, 0x23, 0x24, 0x21, 0x33, 0x34],   # 4-4-2
    [0x02, 0x10, 0x13, 0x14, 0x11, 0x23, 0x22, 0x24, 0x30, 0x32, 0x31],   # 4-3-3
    [0x02, 0x13, 0x12, 0x14, 0x20, 0x23, 0x22, 0x24, 0x21, 0x33, 0x34],   # 3-5-2
    [0x02, 0x10, 0x13, 0x14, 0x11, 0x20, 0x23, 0x22, 0x24, 0x21, 0x32],   # 4-5-1
    [0x02, 0x10, 0x13, 0x12, 0x14, 0x11, 0x23, 0x22, 0x24, 0x33, 0x34],   # 5-3-2
    [0x02, 0x10, 0x13, 0x14, 0x11, 0x22, 0x20, 0x21, 0x22, 0x33, 0x34],   # 4-4-2 diamond
    [0x02, 0x13, 0x12, 0x14, 0x20, 0x23, 0x24, 0x21, 0x30, 0x32, 0x31],   # 3-4-3
    [0x02, 0x10, 0x13, 0x12, 0x14, 0x11, 0x20, 0x23, 0x24, 0x21, 0x32],   # 5-4-1
    [0x02, 0x10, 0x13, 0x14, 0x11, 0x23, 0x24, 0x20, 0x22, 0x21, 0x32],   # 4-2-3-1
]
# order across the pitch: L, L/C, C, R/C, R (L/R and "any" count as centre)
SIDE_ORDER = {0: 0, 3: 1, 2: 2, 5: 2, 6: 2, 4: 3, 1: 4}
LINE_DEPTH = {1: 16, 2: 34, 3: 54}      # dot-layout y of each line when only codes are known
CENTRE_Y = 82.5


def codes_layout(codes):
    """[(x, y)] dot-layout places of slots 0..10 made from the codes: lines by group, spread
    across by side."""
    groups = {}
    for slot in range(1, 11):
        groups.setdefault(max(1, min(3, codes[slot] >> 4)), []).append(slot)
    place = [(32, 4)] * 11
    for line, slots in groups.items():
        slots.sort(key=lambda s: (SIDE_ORDER.get(codes[s] & 15, 2), s))
        n = len(slots)
        for i, slot in enumerate(slots):
            x = 32 if n == 1 else 8 + i * 48 // (n - 1)
            place[slot] = (x, LINE_DEPTH[line])
    return place


def formations():
    """Per formation (in ca.bin's order) the dot-layout places of slots 0..10."""
    ca = None
    try:
        import res_data
        ca = res_data.files().get('ca.bin')
        table = res_data.FORMATIONS
        if ca and len(table) * 11 == len(ca):
            out = []
            for f, (_name, slots) in enumerate(table):
                if [c for c, _x, _y in slots] != list(ca[f * 11:f * 11 + 11]):
                    raise ValueError('FORMATIONS differ from ca.bin')
                out.append([(x, y) for _c, x, y in slots])
            return out
    except Exception:
        pass
    if ca and len(ca) >= 11:
        return [codes_layout(list(ca[i:i + 11])) for i in range(0, len(ca) - 10, 11)]
    return [codes_layout(codes) for codes in DEFAULT_FORMATIONS]


def across(px, narrow=1.0):
    """Dot-layout x (0..64, left to right) to the match's y (0..165). Facing x = 0 (side 0's
    attack), the left hand points to +y, so the left is the larger y."""
    return CENTRE_Y + (32 - px) * 2.3 * narrow


# Side 0 defends x = 200. At kick-off the lines stand in the own half. During play the block
# follows the ball: depth d (Unit.ballDepth) is the twelfth of the pitch the ball is in, 0 at
# x = 1280 (side 0's attacking end) to 11 at x = 43136 (its own goal); getUnitPositionAt flips it
# and both axes for side 1. line_x(d) is the defensive line's x, stretch(d) how far the block reaches
# up the pitch per dot-layout unit (wider when the ball is near the opponents' goal).
KICKOFF = (198, 1.4)


def line_x(d):
    bx = 8.33 + 16.67 * d
    return min(184.0, 116 + 66 * (bx - 25) / 150.0)


def stretch(d):
    bx = 8.33 + 16.67 * d
    return 1.95 - 0.77 * (bx - 25) / 150.0


def clamp(v, lo, hi):
    return max(lo, min(hi, int(round(v))))


def depth_block(place, deeper, narrow):
    """240 shorts: per depth d 0..11, y of slots 1..10, then x of slots 1..10."""
    out = []
    for d in range(12):
        ys = [clamp(across(place[s][0], narrow), 6, 159) for s in range(1, 11)]
        xs = [clamp(line_x(d) + deeper - (place[s][1] - 15) * stretch(d), 10, 192) for s in range(1, 11)]
        out += ys + xs
    return out


def base_block(place):
    """20 shorts: kick-off places, y of slots 1..10 then x (getUnitPosition); every x in the own
    half and outside the centre circle."""
    ys = [clamp(across(place[s][0]), 6, 159) for s in range(1, 11)]
    xs = [clamp(KICKOFF[0] - place[s][1] * KICKOFF[1], 120, 192) for s in range(1, 11)]
    return ys + xs


def kickoff_block(place):
    """16 shorts: the kicking side's places, y of slots 1..8 then x; slots 9 and 10, the two
    forwards of Game.unitAt(0)/(1), stand on the centre spot instead (getUnitPosition)."""
    base = base_block(place)
    return base[:8] + base[10:18]


def unit_source():
    try:
        return open(os.path.join(SRC, 'Unit.java'), encoding='utf-8').read()
    except IOError:
        return ''


def weights():
    """Unit.weights: SPARE_COUNT rows of ROW_LENGTH shorts, the values of Unit.DEFAULT_WEIGHTS (one
    row per position group; the first six columns are pixel distances that loadResources squares into
    fixed point). Read from Unit.java so the sizes agree; empty while Unit.java is absent."""
    text = unit_source()
    consts = dict((k, int(v)) for k, v in re.findall(r'\b(SPARE_COUNT|ROW_LENGTH)\s*=\s*(\d+)\s*;', text))
    size = consts.get('SPARE_COUNT', 0) * consts.get('ROW_LENGTH', 0)
    m = re.search(r'DEFAULT_WEIGHTS\s*=\s*\{([^}]*)\}', text)
    values = [int(v) for v in re.findall(r'-?\d+', re.sub(r'//[^\n]*', '', m.group(1)))] if m else []
    if len(values) != size:
        raise ValueError('Unit.DEFAULT_WEIGHTS has %d values, SPARE_COUNT * ROW_LENGTH is %d' % (len(values), size))
    return values


def formation_data():
    a, b, c, sub = [], [], [], []
    for place in formations():
        a += depth_block(place, -6, 1.0)     # attackSpots: flag true, Unit's attacking shape
        b += depth_block(place, 6, 0.85)     # defenceSpots: flag false, defending: deeper, narrower
        c += base_block(place)
        sub += kickoff_block(place)
    return resgen.shorts(a) + resgen.shorts(b) + resgen.shorts(c + sub) + resgen.shorts(weights())


# --- images ---------------------------------------------------------------------------------------
def plain(w, h, colour):
    return resgen.png(w, h, colour)


def tile_sheet():
    w, h = 48, 13
    palette = TILE_COLOURS
    pixels = [[x // w for x in range(w * len(palette))] for _ in range(h)]
    return resgen.png(w * len(palette), h, palette=palette, pixels=pixels)


def pak(n):
    if n != 2:
        return {}
    entries = {
        # match header icons (CalendarScreen iconSlots 0-5: status bits 0-5 of setStatus)
        19: plain(12, 12, 0xF8F8F8),
        20: plain(12, 12, 0x40C040),
        21: plain(12, 12, 0xE02020),
        22: plain(12, 12, 0xF0E020),
        14: plain(12, 12, 0x2080F0),
        28: plain(12, 12, 0xF08020),
        32: tile_sheet(),
        # advertising boards along the far touchline and behind the far goal: 2 x 2 frames of 26
        33: plain(52, 52, 0xC83C3C),
        34: plain(52, 52, 0x3C5AC8),
        35: plain(52, 52, 0xE6C83C),
        36: player_sheet(),
        37: plain(BALL * 3, BALL, 0xFFFFFF),            # ball, 3 spin frames
        38: plain(14, 12, 0x1E4A22),                    # shadows (regions 5-7)
        39: plain(80, 44, 0xE6E6E6),                    # goal pieces (regions 0-4)
        # stadium previews of levels 0-3 (Utils.loadPicture, pages 40/41), inside a 192 x 128 panel
        40: plain(180, 120, 0x5A7A5A),
        41: plain(180, 120, 0x6E8C6E),
        42: plain(180, 120, 0x82A082),
        43: plain(180, 120, 0x96B496),
        44: render_tables(),
        45: formation_data(),
    }
    return entries


def files():
    return {}
