"""The text table, the title and menu images, the page layouts and the career's UI sprites.

files(): lang.dat (the text table: int count, then the labels as writeUTF), multi.dat (the
language menu: one language), l.png (the title logo), brand0.png (the splash) and sound0-2.mid
(the music tracks: short silent placeholders).
pak(1): entries 0-6, the title and menu images. pak(2): entry 31, the page layout strings, and the
UI sprites that CalendarScreen.loadImages and loadBadge read (entries 0-13, 15-18, 23-27, 29).

Each label is written for the place the code reads it (see the comments); an index that nothing
reads is an empty string. Images are placeholders: one plain colour each, of the size the code
cuts them to (the badge template has two colours, which loadBadge replaces by a club's shirts)."""
import struct

import resgen

# ---------------------------------------------------------------------------------------------
# lang.dat

COUNT = 403  # labels[402] is the highest index the code reads

L = {}

# Utils: start-up, main menu, in-game menu, save slots.
L[0] = ''                         # BaseCanvas.platformRequest(1, labels[0]): the language's settings ('U' = upper case)
L[1] = '0'                        # Byte.parseByte: the league tab the club choice opens on
L[2] = 'Touchline Manager'        # game title (About, career end text 316)
L[3] = 'Main menu'                # main menu title; in-game menu item that leads to the quit question
L[4] = 'Play'                     # main menu; title of the New game / Load game menu
L[5] = 'Help'
L[6] = 'Sound'
L[7] = 'About'
L[8] = 'Exit'                     # main menu item; title of the Yes/No exit question
L[9] = 'Game menu'                # in-game menu title
L[10] = 'Resume'
L[11] = 'New game'                # also the title of the slot list for a new career
L[12] = 'Load game'               # also the title of the slot list to load
L[13] = 'Save game'
L[14] = 'Empty slot'              # an empty save slot (must not contain '-': a dash marks a used slot)
L[15] = 'There is no saved career in this slot.'
L[16] = 'This slot holds a saved career. A new career here will replace it.'
L[17] = 'Sound: on'
L[18] = 'Sound: off'
L[19] = 'About'
L[20] = '%U\nVersion %U\n%U'      # {title, MIDlet-Version, labels[21]}
L[21] = 'All clubs, players and places in this game are made up. Graphics and sounds are placeholders.'
L[22] = ('Run a football club season after season: choose the lineup and the tactics, train the '
         'squad, buy and sell players, look after the money and play the matches.\n%U')   # {BaseCanvas.getInfoText(): the keys}
L[24] = 'Enable sound?'           # start-up question (Yes / No)
L[25] = 'Quit'                    # title of the quit question, text 383
L[26] = 'Yes'
L[27] = 'No'
L[28] = 'Name'                    # default manager name; caption of the player row of the offer forms
# Multi-tap characters of keys 2-9 and # (the text entry cycles through them).
L[29] = 'abc2'
L[30] = 'def3'
L[31] = 'ghi4'
L[32] = 'jkl5'
L[33] = 'mno6'
L[34] = 'pqrs7'
L[35] = 'tuv8'
L[36] = 'wxyz9'
L[37] = " .-'01"
L[39] = 'Press any key'
L[43] = 'More games'              # upsell menu item (ms-upSell)
L[44] = 'Find more games at %U'
L[45] = "More games are waiting in your phone's games menu."

# Names free for the wheel menu tables (the triples {label, icon, action} that buildMenus builds):
# the continue action and the groups that open a second strip. Blank them if the tables do not use them.
L[46] = 'Continue'
L[47] = 'Club'
L[48] = 'Team'
L[49] = 'Transfers'
L[50] = 'Competitions'
L[51] = 'Report'                  # post-match wheel (postMatchMenu): page 12, scorers and cards
L[52] = 'Statistics'              # post-match wheel: page 13
L[53] = 'Opponent'                # pre-match wheel (preMatchMenu): page 8, the other side's squad

# Page names (help title labels[helpTitleId] of each page; the match popup uses 62 and 63).
L[54] = 'Inbox'                   # page 17
L[55] = 'Calendar'                # page 19
L[56] = 'League table'            # page 20
L[57] = 'Finances'                # page 23
L[58] = 'Career'                  # page 24
L[59] = 'Fixtures'                # page 14
L[60] = 'Squad'                   # page 25
L[62] = 'Tactics'                 # page 26
L[63] = 'Set pieces'              # page 27
L[64] = 'Rename players'          # page 28
L[65] = 'Training'                # page 29
L[66] = 'Player training'         # page 30
L[67] = 'Progress'                # page 31
L[68] = 'Player search'           # page 32
L[69] = 'Clubs'                   # page 34
L[70] = 'Transfer list'           # page 35
L[71] = 'Contracts'               # page 36
L[72] = 'Youth team'              # page 37
L[73] = 'Staff'                   # page 38
L[74] = 'Stadium'                 # page 40
L[75] = 'Stadium upgrade'         # page 41
L[77] = 'Match'                   # page 10 caption "<competition> Match"; header of the lineup strip
L[79] = 'Substitutions'           # in-match popup
L[80] = 'Options'
L[81] = 'Resume'
L[85] = 'Choose your club'        # header of page 5
L[86] = 'Your name'               # header of page 1
L[87] = 'Choose difficulty'       # header of page 2
L[88] = 'Start your career'       # header of page 3

# Weekdays (calendar columns, Monday first) and months.
for i, day in enumerate(['Mon', 'Tue', 'Wed', 'Thu', 'Fri', 'Sat', 'Sun']):
    L[89 + i] = day
for i, month in enumerate(['January', 'February', 'March', 'April', 'May', 'June', 'July',
                           'August', 'September', 'October', 'November', 'December']):
    L[96 + i] = month

# League names, labels[108 + league].
for i, league in enumerate(['Grand League', 'Northland League', 'Southland League', 'Eastland League',
                            'Westland League', 'Islands League', 'Highland League']):
    L[108 + i] = league

L[115] = 'League'
L[116] = 'Club'
L[118] = 'No player matches your search.'   # dialog 11
L[120] = 'Value'
L[121] = 'Max.'                   # search form: "Max. Value"
L[122] = 'Min.'
L[123] = 'Wage'
L[124] = 'Until'                  # contracts: the year the contract ends
L[125] = 'Listed'                 # transfer list mark
L[126] = 'Any'

# Positions (high nibble of the position byte); 132-134 must differ (list colouring).
L[132] = 'GK'
L[133] = 'DEF'
L[134] = 'MID'
L[135] = 'ATT'

# Formations 0-8 (tactic nibble 0): the names of the shapes that res_data.FORMATIONS gives ca.bin and
# formationDots, in the same order.
for i, name in enumerate(['4-4-2', '4-3-3', '3-5-2', '4-5-1', '5-3-2', '4-4-2 diamond', '3-4-3', '5-4-1',
                          '4-2-3-1']):
    L[136 + i] = name

# Tactics sliders, nibbles 1, 2, 3, 5, 6 (nibble 4 is labels[325]); 0-10, higher is bolder.
L[145] = 'Mentality'
L[146] = 'Pressing'
L[147] = 'Defensive line'
L[148] = 'Work rate'
L[149] = 'Width'

# Training rows: row 0 is rest (the injury risk), the others train skills (151 is also the name of
# skill 5 on the player card).
L[150] = 'Rest'
L[151] = 'Technique'
L[152] = 'Sprints'
L[153] = 'Weights'
L[154] = 'Circuits'
L[155] = 'Running'
L[156] = 'Shooting'
L[157] = 'Goalkeepers'            # training tabs
L[158] = 'Defenders'
L[159] = 'Midfielders'
L[160] = 'Attackers'

# League table columns.
for i, col in enumerate(['P', 'W', 'D', 'L', 'F', 'A', 'Pts']):
    L[161 + i] = col
L[168] = 'Subject'                # inbox columns
L[169] = 'Date'

# Inbox categories (messageSubject).
L[171] = 'News'
L[172] = 'Transfer window'
L[173] = 'Cups'
L[174] = 'Medical'
L[175] = 'Youth team'
L[178] = 'Stadium'
L[179] = 'Transfers'
L[180] = 'Contracts'
L[181] = 'Retirement'
L[182] = 'Discipline'
L[183] = 'League'
L[184] = 'Board'

# Inbox messages (postMessage; the arguments fill the %U in order).
L[187] = 'The board expects a finish in the top half of the table this season.'
L[188] = 'The board expects the club to stay clear of the bottom places this season.'
L[189] = 'The transfer window is open for 14 days. You can now buy and sell players.'
L[190] = 'The transfer window has closed.'
L[191] = '%U: the %U final will be %U against %U.'                  # {cup, cup, club, club}
L[192] = '%U won the %U.'                                          # {club, cup[, goals, goals]}
L[193] = 'Your youth coach says %U is the best prospect in the youth team.'
L[194] = 'Your club is through to the next round of the %U.'
L[195] = '%U are out of the %U.'                                   # {club, cup}
L[196] = 'A record crowd of %U saw the %U against %U.'             # {attendance, 221-223, club}
L[197] = 'The work on the stadium is finished. The new seats are open.'
L[198] = '%U has been sold. The fee is in the bank, and %U now plays for %U.'  # {player, player, club}
L[199] = '%U has one season left on his contract. Renew it or he will leave.'
L[200] = '%U has left the club: his contract has ended.'
L[201] = '%U is over 40 and will retire at the end of the season. Look for a replacement.'
L[202] = '%U has retired.'
L[203] = ('%U is over 40 and will retire at the end of the season. The best youth player in '
          'his position will take his place.')
L[204] = '%U has been promoted from the youth team on a wage of %U.'
L[205] = '%U %U has a %U and will be out for %U days.'            # {226/227, player, injury, days}
L[206] = '%U has recovered and is fit to play.'
L[207] = '%U has collected five yellow cards and is suspended for the next match.'
L[208] = '%U was sent off for a second yellow card and is suspended for the next match.'
L[209] = '%U was shown a red card and is suspended.'
L[210] = '%U has accepted your contract offer. Confirm to complete the transfer.'
L[211] = '%U has signed a new contract.'
L[212] = '%U has turned down your contract offer.'
L[213] = "%U's club has turned down your bid for a player valued at %U."   # {player, his value}
L[214] = "%U's club has accepted your bid for a player valued at %U. Now offer him a contract."  # fee: dialog 12
L[215] = '%U want to sign %U and offer %U. Do you accept?'          # {club, player, fee}
L[216] = 'The transfer of %U has fallen through.'
L[217] = 'You cannot afford the transfer of %U.'
L[218] = '%U won! %U receive prize money of %U.'                    # {cup, club, money}
L[219] = '%U are the champions of the %U!'                          # {club, league}
L[220] = '%U finished the league in position %U and receive %U in prize money.'
L[221] = 'win'
L[222] = 'defeat'
L[223] = 'draw'
L[226] = 'In training,'
L[227] = 'In a match,'
# Injuries labels[229 + a], a = 0..9 (5-9 are the long ones). 238 is also the finance header, which
# the finance page shows every time; the tenth injury name gives way to it.
for i, injury in enumerate(['sprained ankle', 'pulled hamstring', 'bruised knee', 'strained groin',
                            'back spasm', 'broken foot', 'torn knee ligament', 'broken ankle',
                            'broken leg']):
    L[229 + i] = injury
L[238] = 'Finances'
L[239] = 'Balance'
L[240] = 'Ticket sales'           # ticketIncome: match-day income this month
L[241] = 'Wages and staff'        # wageCosts
L[242] = 'Player sales'           # playerSales
L[243] = 'Player purchases'       # playerPurchases
L[244] = 'Difficulty'
L[245] = 'Easy'
L[246] = 'Normal'
L[247] = 'Hard'
L[248] = ('Contracts never run out, and retiring players are replaced from the youth team. '
          'A good way to learn the game.\nPress OK to start.')
L[249] = ('Contracts run out and must be renewed, and you replace retiring players yourself.'
          '\nPress OK to start.')
L[250] = ('The full challenge: contracts run out, retiring players must be replaced, and the board '
          'judges every season.\nPress OK to start.')
L[251] = 'Name'
L[252] = 'Rating'
L[253] = 'Staff'
L[254] = 'Choose a level'
L[255] = 'Scouting'
L[256] = 'Coaching'               # staffContracts[1]: the training bonus
L[257] = 'Medical'
L[258] = 'Youth academy'
L[259] = 'Marketing'
L[260] = 'None'                   # staff levels 0-3
L[261] = 'Basic'
L[262] = 'Good'
L[263] = 'Excellent'
L[264] = 'Change level'
L[265] = 'Release'
L[266] = 'New contract'
L[268] = 'Swap'
L[269] = 'Details'
L[270] = 'Play match'
L[271] = 'Simulate'               # page 10 (result only) and the match popup (finish fast)
L[272] = 'Upgrade %U'             # must end with its argument (A, B or C)
L[273] = 'Stadium'
L[274] = 'Seats: '
L[275] = 'Cost: '
L[276] = 'Record crowd: '         # page 40: recordCrowd, the best home crowd (finishOwnFixture, news 196)
L[280] = 'Work has started for %U. The stadium holds %U seats and will hold %U when the work ends in a year.'  # {cost, seats now, seats after}
L[281] = 'You do not have enough money for this upgrade.'
L[282] = 'Work on the stadium is already under way.'
L[284] = 'Next match:'
L[285] = 'League position: '
L[286] = '%U Help'                # the banner {help key}

# Page help texts (showHelp; the title is the page name).
L[287] = ('Welcome to your office. The wheel at the bottom opens the pages of the club: left and '
          'right turn it, fire opens the page shown, and up and down change its row. '
          'Press %U on any page to read its help.')
L[288] = 'Office'
L[289] = 'Your messages, newest first; new ones are marked. Open one to read it. Some ask for an answer: press OK to give it.'
L[290] = ('The days of the month: match days are marked, and so are the days of the transfer window. '
          'Left and right change the month.')
L[291] = ('The league table: played, won, drawn, lost, goals for and against, and points. The places '
          'at the top and at the bottom are coloured.')
L[292] = 'The groups, quarter-finals, semi-finals and final of the cup. Left and right change the view.'
L[293] = "Your balance and this month's income and costs. The monthly figures start again on the first of each month."
L[294] = 'Your career so far: your club, the difficulty and the trophies you have won.'
L[295] = ('Your squad in lineup order: the first eleven start and the next five are substitutes. '
          'Select a player to swap him with another or to see his details.')
L[296] = ('Choose the formation on the first row, then set each slider from 0 to 10 (%U). '
          'The pitch shows the players each setting moves.')
L[297] = 'Choose your captain and the players who take corners, free kicks and penalties.'
L[298] = 'The fixtures and results, day by day. Left and right move to the next or the previous match day.'
L[299] = 'Select a player and type his new name with the keypad.'
L[300] = ('Plan the week of each position group: left and right change the group, and each row sets '
          'the time spent on one kind of work. More rest means fewer injuries.')
L[301] = 'Plan the week of one player: each row sets the time spent on one kind of work.'
L[302] = 'How the skills of each player have moved over the last weeks. Select a player to see his chart.'
L[303] = 'Search the other clubs for players by league, position and value. At most %U players are listed.'
L[304] = 'The clubs of each league. Left and right change the league; select a club to see its players.'
L[305] = 'Put players on the transfer list or take them off it. Other clubs may then bid for them.'
L[306] = ('The contracts of your players: rating, the year the contract ends, wage and value. '
          'Select a player to renew his contract or to release him.')
L[307] = 'The young players of your youth team. Select one to see his details and to promote him.'
L[308] = 'Each staff area has a level and a weekly cost; better staff cost more. Select an area to change its level.'
L[309] = 'The capacity of your stadium and its record crowd.'
L[310] = 'Choose an upgrade with left and right. Each adds seats for a price, and the work takes a year.'

# End of season (page 9, seasonVerdict).
L[312] = 'The board is pleased: you met the target of the season. You stay in charge next season.'
L[313] = 'The board is satisfied with the season. You stay in charge next season.'
L[314] = 'Champions! Congratulations, %U: the board is delighted and wants you to stay.'
L[315] = 'The board of %U is not happy with this season. You have been sacked.'
L[316] = '%U, your career as a manager is over. Your trophies:\n%U\nThank you for playing %U!'

# Player card, search form.
L[317] = 'Age'
L[318] = 'Position'
L[319] = 'Position'
L[320] = '2nd position'
L[321] = 'Attack'                 # skill data[3]
L[322] = 'Defence'                # data[4]
L[324] = 'Speed'                  # data[7]
L[325] = 'Strength'               # data[8]; also the tactics slider of nibble 4
L[326] = 'Stamina'                # data[6]

# Cups and fixtures.
L[327] = 'Group %U'
L[328] = 'Quarter-final %U'
L[329] = 'Semi-final %U'
L[330] = 'Final'
L[331] = '-'                      # nothing / no club
L[332] = 'Result'
L[333] = '%U fixtures'
L[334] = 'Fed Cup'                # short names of cup A and cup B
L[335] = 'Trophy'
L[336] = 'Federation Cup'         # full names of cup A, cup B and the league
L[337] = 'Challenge Trophy'
L[338] = 'League'

# Offer forms and dialogs (page 4).
L[339] = 'Fee offered'
L[340] = 'Contract'
L[341] = 'years'
L[342] = 'Your offer has been sent. The answer comes in a few days.'
L[343] = 'Promote %U to the first team? His wage will be %U.'
L[344] = '%U has been offered a contract.'
L[345] = 'Your squad is full. Release a player first.'
L[346] = 'Accept this offer? The player leaves the club within two days.'
L[347] = 'Complete the signing of %U for a fee of %U?'
L[348] = 'This deal can no longer go ahead.'
L[349] = 'An offer for this player is already under way.'
L[350] = 'You need at least 18 players. You cannot release anyone now.'
L[352] = 'The transfer window is closed. You can sign players only while it is open.'
L[353] = 'Formation'

# Match options.
L[356] = 'Player marker'
L[357] = 'Ball trail'
L[358] = 'On'
L[359] = 'Off'
L[363] = 'Some of your first 16 players are injured or suspended. Change your lineup first.'
L[364] = 'Release %U? His contract ends today.'
L[365] = 'Captain'
L[366] = 'Free kicks (%U)'
L[367] = 'Corners (%U)'
L[368] = 'Penalties'
L[369] = 'left'
L[370] = 'right'
# Match statistics (pairs home/away in matchStats).
for i, stat in enumerate(['Shots', 'Shots on target', 'Corners', 'Fouls', 'Yellow cards', 'Red cards',
                          'Possession %']):
    L[371 + i] = stat
L[378] = 'Trophies:'
L[379] = '%U titles'
L[380] = 'pen.'                   # penalty goals; result after penalties
L[382] = 'o.g.'                   # own goal
L[383] = 'Leave this career and go back to the main menu? Anything not saved will be lost.'
L[394] = 'Match speed'
L[395] = 'Normal'
L[396] = 'Fast'
L[397] = 'Very fast'
L[398] = 'Your squad is full, so the transfer of %U cannot go ahead.'
L[401] = 'Game menu'              # in-match popup: opens the in-game menu
L[402] = '5 is balanced'          # argument of help text 296


def labels():
    table = [''] * COUNT
    for index, text in L.items():
        table[index] = text
    return table


def lang_dat():
    table = labels()
    return struct.pack('>i', len(table)) + b''.join(resgen.utf(text) for text in table)


def multi_dat():
    return struct.pack('>i', 1) + resgen.utf('English') + resgen.utf('lang.dat')


# ---------------------------------------------------------------------------------------------
# Page layouts (pack 2 entry 31): per page the widgets showPage fills; 'r' starts a row, 'c'
# spreads a row's cells. A text panel, B list, C pitch, D chart, E calendar, G/P form,
# H table, K tactics form, L text entry, M training rows, N stadium view, O title box, Q statistics.

PAGES = [
    'rO',        # 0 office: club, date, next match, league position
    'rL',        # 1 manager name entry
    'rB',        # 2 difficulty list
    'rA',        # 3 difficulty text
    'rA',        # 4 dialog text
    'rB',        # 5 clubs of a league
    'rB',        # 6 names
    'rOrcCcB',   # 7 player card: name, pitch, details
    'rHrC',      # 8 opponent lineup and pitch
    'rA',        # 9 season verdict
    'rO',        # 10 fixture preview (badges)
    'rO',        # 11 result
    'rH',        # 12 match report
    'rQ',        # 13 match statistics
    'rB',        # 14 fixtures of a day
    'rG',        # 15 bid form
    'rG',        # 16 contract form
    'rH',        # 17 inbox
    'rA',        # 18 message
    'rE',        # 19 calendar
    'rH',        # 20 league table
    'rH',        # 21 cup A
    'rH',        # 22 cup B
    'rH',        # 23 finances
    'rA',        # 24 career
    'rHrC',      # 25 squad and pitch
    'rcCcK',     # 26 tactics: pitch and form
    'rG',        # 27 set pieces
    'rH',        # 28 rename: players (the name entry frame is drawn by screen 8 while typing)
    'rM',        # 29 training per group
    'rM',        # 30 training per player
    'rDrB',      # 31 progress chart and players
    'rP',        # 32 search form
    'rH',        # 33 search results
    'rB',        # 34 clubs by league
    'rH',        # 35 transfer list
    'rH',        # 36 contracts
    'rH',        # 37 youth team
    'rH',        # 38 staff
    'rH',        # 39 staff levels
    'rArN',      # 40 stadium
    'rArN',      # 41 stadium upgrade
]


def layouts():
    return ('%d:' % len(PAGES) + ''.join(page + ',' for page in PAGES)).encode('ascii')


# ---------------------------------------------------------------------------------------------
# Images.

def strip(frames, width, height, colour):
    """A horizontal strip of equal frames (Sprite.split(n))."""
    return resgen.png(frames * width, height, colour)


def badge_template():
    """20x20 badge in the two colours loadBadge replaces (BADGE_FIELD and BADGE_TRIM): a field
    with a band of trim across the middle."""
    pixels = [[1 if 8 <= y < 12 else 0 for x in range(20)] for y in range(20)]
    return resgen.png(20, 20, palette=[0xE00000, 0xF0F0F0], pixels=pixels)


def silent_midi():
    """A short silent MIDI file (format 0, one track: a tempo, then one beat of rest before the
    end): the music tracks BaseCanvas.playSound loads as /sound<n>.mid."""
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x60\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


def files():
    return {
        'sound0.mid': silent_midi(),                   # music: 0 the menus, 1 the career,
        'sound1.mid': silent_midi(),                   # 2 the career's other screens
        'sound2.mid': silent_midi(),
        'lang.dat': lang_dat(),
        'multi.dat': multi_dat(),
        'l.png': resgen.png(100, 40, 0xF0C020),        # title logo (drawn at 5,5 and top right in menus)
        'brand0.png': resgen.png(160, 80, 0x204080),   # splash, centred on white
    }


def pak(n):
    if n == 1:
        return {
            0: resgen.png(240, 320, 0x1E5A28),         # title background, centred
            1: resgen.png(16, 16, 0xF0F0F0),           # loading ball
            2: strip(3, 8, 8, 0xF0C020),               # loading orbit, split(3)
            3: strip(2, 192, 20, 0x3070B0),            # menu button bar, split(2)
            4: resgen.png(240, 320, 0x123C1C),         # menu background, centred
            6: strip(9, 16, 16, 0xE0E0E0),             # soft keys and menu arrows, split(9)
        }
    if n == 2:
        return {
            # CalendarScreen.loadImages
            0: resgen.png(240, 251, 0x2A6A34),         # backdrops[0..3]: page backgrounds between
            1: resgen.png(240, 251, 0x2E5E3A),         # header (28) and footer (41)
            2: resgen.png(240, 251, 0x26603E),
            3: resgen.png(240, 251, 0x325A30),
            4: resgen.png(240, 28, 0x16305A),          # icons[0]: header
            5: resgen.png(240, 41, 0x16305A),          # icons[1]: footer with the wheel
            6: strip(4, 4, 4, 0x8AA0A3),               # cornerSprites: window corners (border 4x4)
            7: strip(2, 5, 3, 0xD0D0D0),               # scrollSprites: scroll thumb ends
            8: resgen.png(5, 2, 0xB0B0B0),             # scrollSegment: scroll thumb middle (scroll bar width)
            9: strip(2, 9, 5, 0xFFD000),               # wheelMarkers: above and below the wheel
            10: strip(2, 7, 9, 0xFFFFFF),              # arrowItems: left and right arrows
            11: strip(2, 5, 7, 0xFFFFFF),              # arrowIcons: value arrows of the forms
            12: strip(2, 3, 5, 0xFFD000),              # barIcons: slider knob / scroll thumb ends
            13: resgen.png(2, 5, 0xD0D0D0),            # hScrollSegment: horizontal scroll thumb middle
            15: resgen.png(7, 7, 0xF0F0F0),            # fixtureMark: calendar match-day mark
            16: strip(2, 7, 4, 0xFFB400),              # markerSprites: tactics markers
            17: resgen.png(11, 8, 0xFFFFFF),           # newsIcon: new message
            18: resgen.png(32, 16, 0x40A040),          # answerHint: bottom left
            23: strip(5, 7, 9, 0xE04040),              # eventIcons: red, yellow, goal, injury, ban
            24: strip(24, 24, 24, 0x5080C0),           # menuIcons: wheel icons
            25: resgen.png(120, 160, 0x2F8F3F),        # pitchPanel: the pitch (layout cell 'C')
            26: resgen.png(120, 160, 0x70C070),        # zoneHighlight: the pitch with a zone lit
            27: resgen.png(7, 6, 0x40C0F0),            # windowMark: transfer window day
            29: badge_template(),                      # loadBadge template
            31: layouts(),                             # page layouts
        }
    return {}
