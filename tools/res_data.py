"""The career's data files: leagues, clubs, players, youth names and formations.

Everything here is made up (generated from a fixed seed, so every run writes the same bytes):
town-like club names built from invented syllables, players named "X Surname" with invented
surnames. Layouts as the loaders read them (../../shared/maps/resources.md section 3):

3.res  league tables, read by CalendarScreen.loadLeagueTables():
       [4-byte header] u8 leagues; leagues x {u8 clubs, u8 match weekday (Calendar.DAY_OF_WEEK:
       7 Saturday, 1 Sunday), u8 table zones (promotion band << 4 | relegated rows)};
       per league, per club in 4.res order: s16 rating (hundreds, clubRatings);
       per league: clubs x s16 club id in the first table's order (startingOrder, strongest first);
       u8 16 + 16 x u8 club ids of cup A's pool, then the same for cup B (cupAPool, cupBPool: four pots
       of four, strongest first, as drawCupGroups draws one club from each pot per group).
4.res  clubs, read by loadCategories: [header] u8 count; per club in league order: UTF name,
       s8 level, s32 rating (read and dropped), s32 packed tactic (nibble 0 formation 0..8, nibbles
       1-6 sliders 0..10), s32 home shirt 0xRRGGBB, s32 away shirt 0xRRGGBB.
       A club's id is its position in this file (league 0 first).
5.res  youth surnames, read by loadYouthNames: [header] u8 n; n x UTF whose first character
       (a space here) the game replaces by a random initial and a space.
6.res..12.res  players of leagues 0..6, read by searchPlayers: [header] s16 count; per player
       s16 code (unique, from 1), UTF name, u16 price (thousands), s8 kind, s8 club id, 12 data
       bytes (Profile.stats). A club's players stand together, in lineup order: slots 0..10 fit its
       formation's 11 position codes, then a second keeper, then the reserves (18 to 21 in all).
ca.bin formations: 11 position codes per formation (slot 0 the keeper), 9 formations in the
       order of FORMATIONS (labels 136-144 name them).

The formation dot layouts (CalendarScreen.formationDots) are a table in CalendarScreen (initFormationDots),
written from the same FORMATIONS below: java_tile_data() prints it.
"""
import random
import struct

import resgen

# Position code: group << 4 | side. Groups 0 keeper, 1 defender, 2 midfielder, 3 forward; sides
# 0 left, 1 right, 2 centre, 3 left/centre, 4 right/centre, 5 left/right, 6 any.
GK, D, M, A = 0, 1, 2, 3
L, R, C, LC, RC = 0, 1, 2, 3, 4

# name, then 11 slots (code, x, y): slot 0 the keeper, then defenders, midfielders and forwards,
# each from left to right. x and y are in 1/64 of the pitch panel, y up from the own goal line.
FORMATIONS = [
    ('4-4-2', [(0x02, 32, 4),
               (0x10, 8, 17), (0x12, 24, 15), (0x12, 40, 15), (0x11, 56, 17),
               (0x20, 8, 35), (0x22, 24, 33), (0x22, 40, 33), (0x21, 56, 35),
               (0x32, 24, 53), (0x32, 40, 53)]),
    ('4-3-3', [(0x02, 32, 4),
               (0x10, 8, 17), (0x12, 24, 15), (0x12, 40, 15), (0x11, 56, 17),
               (0x23, 16, 33), (0x22, 32, 31), (0x24, 48, 33),
               (0x30, 12, 50), (0x32, 32, 55), (0x31, 52, 50)]),
    ('3-5-2', [(0x02, 32, 4),
               (0x13, 16, 15), (0x12, 32, 14), (0x14, 48, 15),
               (0x20, 6, 37), (0x22, 20, 31), (0x22, 32, 38), (0x22, 44, 31), (0x21, 58, 37),
               (0x32, 24, 54), (0x32, 40, 54)]),
    ('4-5-1', [(0x02, 32, 4),
               (0x10, 8, 17), (0x12, 24, 15), (0x12, 40, 15), (0x11, 56, 17),
               (0x20, 6, 35), (0x22, 19, 32), (0x22, 32, 30), (0x22, 45, 32), (0x21, 58, 35),
               (0x32, 32, 54)]),
    ('5-3-2', [(0x02, 32, 4),
               (0x10, 6, 21), (0x12, 19, 15), (0x12, 32, 14), (0x12, 45, 15), (0x11, 58, 21),
               (0x23, 18, 35), (0x22, 32, 33), (0x24, 46, 35),
               (0x32, 24, 54), (0x32, 40, 54)]),
    ('4-4-2 diamond', [(0x02, 32, 4),
               (0x10, 8, 17), (0x12, 24, 15), (0x12, 40, 15), (0x11, 56, 17),
               (0x20, 14, 36), (0x22, 32, 28), (0x22, 32, 44), (0x21, 50, 36),
               (0x32, 24, 56), (0x32, 40, 56)]),
    ('3-4-3', [(0x02, 32, 4),
               (0x13, 16, 15), (0x12, 32, 14), (0x14, 48, 15),
               (0x20, 8, 34), (0x22, 24, 32), (0x22, 40, 32), (0x21, 56, 34),
               (0x30, 12, 51), (0x32, 32, 55), (0x31, 52, 51)]),
    ('5-4-1', [(0x02, 32, 4),
               (0x10, 6, 21), (0x12, 19, 15), (0x12, 32, 14), (0x12, 45, 15), (0x11, 58, 21),
               (0x20, 8, 36), (0x22, 24, 34), (0x22, 40, 34), (0x21, 56, 36),
               (0x32, 32, 54)]),
    ('4-2-3-1', [(0x02, 32, 4),
               (0x10, 8, 17), (0x12, 24, 15), (0x12, 40, 15), (0x11, 56, 17),
               (0x23, 24, 28), (0x24, 40, 28), (0x20, 10, 42), (0x22, 32, 44), (0x21, 54, 42),
               (0x32, 32, 57)]),
]
# How often the clubs pick each formation.
FORMATION_WEIGHTS = [4, 3, 2, 2, 1, 1, 1, 1, 2]

# clubs, match weekday, table zones, stadium level, strength of the best and of the weakest club
LEAGUES = [
    (20, 7, 0x23, 3, 80, 64),
    (20, 7, 0x23, 3, 72, 58),
    (18, 7, 0x23, 2, 66, 52),
    (16, 7, 0x22, 2, 60, 48),
    (14, 7, 0x22, 1, 56, 44),
    (12, 7, 0x22, 1, 52, 40),
    (10, 1, 0x20, 0, 48, 36),
]

TOWN_A = ['Quill', 'Tansy', 'Marram', 'Shingle', 'Pebble', 'Dapple', 'Brindle', 'Cobble', 'Thrush',
          'Linden', 'Umber', 'Yarl', 'Fallow', 'Sedge', 'Osker', 'Wrel', 'Hobble', 'Corrow', 'Elder',
          'Garn', 'Ketter', 'Morrow', 'Nettle', 'Orrin', 'Pellow', 'Rudder', 'Sallow', 'Tarrow',
          'Vell', 'Whin', 'Bramble', 'Caddis', 'Dunnock', 'Emble', 'Fennick', 'Gossing', 'Harrow',
          'Ivel', 'Jessop', 'Kestle', 'Lunder', 'Madder', 'Nobble', 'Oxen', 'Plover', 'Quarry',
          'Rushen', 'Starling', 'Teasel', 'Wicken', 'Yarrow', 'Ambry', 'Bellow', 'Cressing', 'Dovel']
TOWN_B = ['mere', 'holt', 'combe', 'stead', 'thorpe', 'wold', 'bury', 'dale', 'bridge', 'field',
          'worth', 'haven', 'gate', 'moor', 'cliffe', 'hurst', 'brook', 'ley', 'wick', 'minster']
# Joined names that are real places.
AVOID = {'Sedgemoor'}
CLUB_SUFFIX = ['Rovers', 'Athletic', 'Town', 'City', 'United', 'Wanderers', 'Albion', 'Borough',
               'Rangers', 'Harriers', 'County', 'Swifts', '', '', '']

SURNAME_A = ['Ab', 'Bren', 'Cor', 'Dev', 'Esk', 'Fal', 'Gar', 'Hesk', 'Ith', 'Jol', 'Kes', 'Lom',
             'Mab', 'Nev', 'Orr', 'Pask', 'Quen', 'Rud', 'Sel', 'Tam', 'Ulv', 'Var', 'Wess', 'Yel',
             'Brom', 'Crad', 'Dun', 'Fenn', 'Grel', 'Hob']
SURNAME_M = ['', '', 'er', 'en', 'ing', 'el', 'an', 'le']
SURNAME_B = ['by', 'den', 'ford', 'ham', 'ley', 'lock', 'more', 'ridge', 'ston', 'well', 'wick',
             'worth', 'field', 'cott', 'thorne', 'gate', 'man', 'son']

# Shirt colours 0xRRGGBB.
COLOURS = [0xC8102E, 0x003DA5, 0xFFFFFF, 0x111111, 0xFFD100, 0x007A33, 0x6CACE4, 0x7A263A,
           0xFF8200, 0x5B2C83, 0x8A8D8F, 0x00A3AD, 0xE03C31, 0x1D4289]

SEED = 2008


def _clamp(v, lo=15, hi=99):
    return max(lo, min(hi, int(round(v))))


def _rating(stats):
    """Profile.getRating: the position's core skill twice against the mean of skills 5..8."""
    group = stats[0] >> 4
    if group <= 1:
        core = stats[4]
    elif group == 2:
        core = (stats[3] + stats[4]) >> 1
    else:
        core = stats[3]
    return (core * 2 + (stats[5] + stats[6] + stats[7] + stats[8]) // 4) // 3


class _World:
    """All leagues, clubs and players, built once from SEED."""

    def __init__(self):
        rnd = random.Random(SEED)
        self.rnd = rnd
        towns = []
        for a in TOWN_A:
            # two endings each, never joining two equal letters or 'le' to 'l'
            endings = [b for b in TOWN_B if a[-1] != b[0] and not (a[-2:] == 'le' and b[0] == 'l')
                       and b not in a.lower() and a + b not in AVOID]
            for b in rnd.sample(endings, 2):
                towns.append(a + b)
        rnd.shuffle(towns)
        surnames = sorted({a + m + b for a in SURNAME_A for m in SURNAME_M for b in SURNAME_B
                           if not (a + m)[-1] == b[0]})
        self.surnames = surnames
        self.clubs = []      # dicts, in id order
        self.leagues = []    # lists of club ids
        code = 1
        for league, (count, day, zones, level, top, bottom) in enumerate(LEAGUES):
            ids = []
            for i in range(count):
                cid = len(self.clubs)
                town = towns.pop()
                suffix = rnd.choice(CLUB_SUFFIX)
                name = town if not suffix or len(town) + len(suffix) > 17 else town + ' ' + suffix
                strength = top - (top - bottom) * i / (count - 1) + rnd.uniform(-2, 2)
                formation = rnd.choices(range(len(FORMATIONS)), FORMATION_WEIGHTS)[0]
                tactic = formation
                for nibble in range(1, 7):
                    tactic |= rnd.randint(3, 7) << (nibble * 4)
                home = rnd.choice(COLOURS)
                away = rnd.choice([c for c in COLOURS if c != home])
                club = dict(id=cid, league=league, name=name, level=level, tactic=tactic,
                            home=home, away=away, formation=formation)
                club['players'], code = self._squad(club, strength, code)
                xi = [_rating(p['stats']) for p in club['players'][:11]]
                club['rating'] = sum(xi) * 100 // len(xi) + rnd.randint(0, 99)
                self.clubs.append(club)
                ids.append(cid)
            self.leagues.append(ids)

    def _player(self, club, group, side, quality, code):
        rnd = self.rnd
        q = quality + rnd.gauss(0, 4)
        s = [0] * 12
        s[0] = group << 4 | side
        s[1] = -1
        if group != GK and rnd.random() < 0.25:
            other = {D: M, M: rnd.choice([D, A]), A: M}[group]
            s[1] = other << 4 | rnd.choice([L, R, C, LC, RC])
        if group == GK:
            s[4], s[3] = q, rnd.randint(10, 25)
        elif group == D:
            s[4], s[3] = q, q - rnd.randint(15, 30)
        elif group == M:
            s[3], s[4] = q + rnd.randint(-6, 6), q + rnd.randint(-6, 6)
        else:
            s[3], s[4] = q, q - rnd.randint(15, 30)
        s[3], s[4] = _clamp(s[3]), _clamp(s[4])
        for k in (5, 6, 7, 8):
            s[k] = _clamp(q + rnd.randint(-12, 6))
        s[9] = rnd.randint(3, 18)
        s[10] = rnd.randint(60, 95)
        age = rnd.randint(19, 36) if group == GK else rnd.randint(18, 34)
        left = rnd.random() < {L: 0.7, LC: 0.4}.get(side, 0.12)
        s[11] = age | (0x80 if left else 0)
        rating = _rating(s)
        price = max(25, (max(rating, 31) - 30) ** 3 // 12)
        if age < 23:
            price = price * 6 // 5
        elif age > 31:
            price = price * 3 // 5
        name = '%s %s' % (chr(65 + rnd.randint(0, 25)), rnd.choice(self.surnames))
        return dict(code=code, name=name, price=min(price, 60000), kind=0, team=club['id'], stats=s)

    def _squad(self, club, strength, code):
        """Eleven players in the order of the formation's slots, then the reserves."""
        rnd = self.rnd
        players = []
        for slot_code, _x, _y in FORMATIONS[club['formation']][1]:
            players.append(self._player(club, slot_code >> 4, slot_code & 15, strength + 3, code))
            code += 1
        reserves = [GK, D, D, M, M, A] + [rnd.choice([D, M, A]) for _ in range(rnd.randint(1, 4))]
        for group in reserves:
            side = C if group == GK else rnd.choice([L, R, C, C, LC, RC])
            players.append(self._player(club, group, side, strength - 4, code))
            code += 1
        return players, code


_WORLD = None


def world():
    global _WORLD
    if _WORLD is None:
        _WORLD = _World()
    return _WORLD


def league_tables(w):
    out = bytes([len(LEAGUES)])
    for (count, day, zones, _level, _top, _bottom) in LEAGUES:
        out += bytes([count, day, zones])
    for ids in w.leagues:
        out += struct.pack('>%dh' % len(ids), *[w.clubs[c]['rating'] for c in ids])
    for ids in w.leagues:
        order = sorted(ids, key=lambda c: -w.clubs[c]['rating'])
        out += struct.pack('>%dh' % len(order), *order)
    for pool in cup_pools(w):
        out += bytes([len(pool)]) + bytes(pool)
    return resgen.res(out)


def cup_pools(w):
    """Cup A: the ten best of league 0 and six of league 1; cup B: the four best of leagues 2-5.
    Each pool strongest first, so its four blocks of four are the draw's pots."""
    def best(league, n):
        return sorted(w.leagues[league], key=lambda c: -w.clubs[c]['rating'])[:n]

    def by_rating(ids):
        return sorted(ids, key=lambda c: -w.clubs[c]['rating'])
    return [by_rating(best(0, 10) + best(1, 6)),
            by_rating(best(2, 4) + best(3, 4) + best(4, 4) + best(5, 4))]


def clubs_file(w):
    out = bytes([len(w.clubs)])
    for c in w.clubs:
        out += resgen.utf(c['name'])
        out += struct.pack('>biiii', c['level'], c['rating'], c['tactic'], c['home'], c['away'])
    return resgen.res(out)


def players_file(w, league):
    records = []
    for cid in w.leagues[league]:
        for p in w.clubs[cid]['players']:
            records.append(struct.pack('>h', p['code']) + resgen.utf(p['name'])
                           + struct.pack('>Hbb', p['price'], p['kind'], p['team'])
                           + struct.pack('>12b', *[v if v < 128 else v - 256 for v in p['stats']]))
    return resgen.res(struct.pack('>h', len(records)) + b''.join(records))


def youth_file(w):
    names = random.Random(SEED + 1).sample(w.surnames, 200)
    return resgen.res(bytes([len(names)]) + b''.join(resgen.utf(' ' + n) for n in names))


def formations_file():
    return bytes(code for _name, slots in FORMATIONS for code, _x, _y in slots)


def java_tile_data():
    """The CalendarScreen.formationDots table (initFormationDots) for FORMATIONS."""
    rows = []
    for name, slots in FORMATIONS:
        rows.append('                { %s }, // %s' % (', '.join('%d, %d' % (x, y) for _c, x, y in slots), name))
    return '\n'.join(rows)


def files():
    w = world()
    out = {'3.res': league_tables(w), '4.res': clubs_file(w), '5.res': youth_file(w),
           'ca.bin': formations_file()}
    for league in range(len(LEAGUES)):
        out['%d.res' % (6 + league)] = players_file(w, league)
    return out


def pak(n):
    return {}


if __name__ == '__main__':
    print(java_tile_data())
