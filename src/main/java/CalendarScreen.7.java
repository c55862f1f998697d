import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

public final class CalendarScreen {
    private Utils engine;
    public int mode = 1;
    private int answerState = -1;
    public int state;
    public static byte[][] squadPatterns = null;
    private int index;
    private String caption = "";
    private String subCaption = "";
    private int step;
    private short currentRound;
    public short selectedMatch;
    private boolean dirty;
    private static int tabWidth = 4;
    public byte[] leagueTable;
    public byte[][] tableData;
    private Profile[] mcell;
    public static boolean initialized = false;
    private int pageOffset;
    private boolean extendedResult;
    private int cellWidth;
    public byte[] record;
    private Sprite background;
    private static byte[] resourceData;
    private Sprite[] sprites;
    private int paddingX;
    private int paddingY;
    private int availableHeight;
    private boolean centered;
    public byte[][][] squadPatternData;
    private int[][] cellValues = null;
    private String[] labels = null;
    private String[][] cardNames = null;
    private static int[][] skillIndex = null;
    private Profile[] snapCell;
    public short[] salaries;
    private byte snapCount;
    public byte stage;
    public String the_club;
    private int leagueIndex;
    public byte difficulty;
    public int clubId;
    public int currentDay;
    private int dayOffset;
    public Calendar calendar;
    public short bonusAmount;
    public short incomeAmount;
    public short costAmount;
    public int balance;
    public int tactic;
    /**
     * Five ints per skill type, so 50 slots hold the ten types named in skillNames.
     */
    public int[] skills = new int[50];
    public String[] skillNames = new String[10];
    public short[] rosterFlags;
    private byte tableZones;
    private int visibleRows = 7;
    /**
     * Four shorts per match: flag bits in slot 0, the day in slot 1, home and away club ids in
     * slots 2 and 3.
     */
    public short[] fixtures;
    public short[] scores;
    /**
     * Mostly read as width/height pairs at an even index and the next odd one, such as 2 and 3 or
     * 14 and 15.
     */
    private static int[] game_sizes = {180, 106, 192, 160, 120, 160, 200, 106, 210, 212, 160, 212, 180, 240, 180, 212,
            180, 90, 96, 160, 120, 160, 160, 64, 192, 256, 192, 192};
    private String layout;
    private int currentPage;
    private String[] items;
    private int contentTop;
    private int[] rowWidths;
    private int rowGap;
    private int listSource;
    private int operation;
    private boolean building = false;
    private int contentWidth;
    private int contentHeight;
    private int listWidth;
    private int listHeight;
    private String[] lines;
    private int selectedOuter;
    private int marketSelection;
    private int scrollOffset;
    private int highlightRow;
    private int viewedLeague;
    private int scrollPos;
    private int thumbHeight;
    private int trackHeight;
    private int scrollSteps;
    private int thumbPos;
    private byte cursor;
    private Sprite logo;
    private byte[] colors;
    private int oldFocus;
    private int[][] grid;
    public short homeTeam;
    private String homeName;
    private int homeTactic;
    private Profile[] homePlayers;
    private short awayTeam;
    private String awayName;
    private int awayTactic;
    private Profile[] awayPlayers;
    private String[][] menuText;
    private int[] techLevels;
    private int[] selection;
    private int[] pendingSelection;
    private int panelWidth;
    private int panelHeight;
    private int visibleLines;
    private int linePitch;
    private int lineHeight;
    private int pointsWidth;
    private int pointsHeight;
    private boolean showReport;
    private byte[] rowMarks = null;
    private int popupWidth;
    private int popupHeight;
    public Profile[] mcell2;
    private int tableWidth;
    private int tableHeight;
    private byte messageCount;
    public int unreadMask;
    /**
     * Four ints per message: the content id in the low 16 bits of slot 0 with the default answer
     * above it, the day in slot 1, and a skill type in slot 2.
     */
    public int[] messages;
    /**
     * Up to four format arguments per message, in step with messages.
     */
    public String[] messageArgs;
    private int selectedMessage;
    public int[] tournamentInfo;
    public byte capacity;
    public byte extraCapacity;
    public byte branch;
    private int pendingOffer;
    private byte leaguePosition;
    public short loanAmount;
    private int buffer;
    private int nextScreen;
    private int iconId;
    private short borderWidth;
    private int optionsWidth;
    private int optionsHeight;
    public byte[] contractYears;
    public int[] snapData;
    private int scrollTableWidth;
    private int scrollTableHeight;
    private String scrollTitle;
    private String[] scrollRows;
    private int[] scrollValues;

    /**
     * Parses a resource laid out as a decimal count, a ':' and then that many runs of ASCII
     * letters, each ended by any other byte. Any exception is swallowed; items may then be null or
     * hold null entries past the failure.
     */
    private void loadStrings() {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Utils.getResource(131103)));
            int remaining = in.available();
            StringBuffer buf = new StringBuffer();
            char c = (char) in.read();

            // Parse count
            while (c != ':') {
                buf.append(c);
                c = (char) in.read();
            }
            int count = Integer.parseInt(buf.toString());
            remaining--;

            remaining--;

            // Parse strings
            items = new String[count];
            for (int i = 0; i < count; i++) {
                buf = new StringBuffer();
                while (true) {
                    Utils.updateOrbit(false);

                    // Once the byte budget is spent, each remaining entry becomes an empty string.
                    if (remaining == 0) break;

                    c = (char) in.read();
                    remaining--;
                    if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) break;
                    buf.append(c);
                }
                items[i] = buf.toString();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Levels under 40 map to 2, others to level - 40: 39 gives 2, 40 gives 0, 47 gives 7.
     */
    private static int getUnitRank(Profile unit) {
        if (unit.getLevel() < 40) {
            return 2;
        }
        return unit.getLevel() - 40;
    }

    /**
     * The page selects its layout string from items, so loadStrings must have run and page must be
     * below items.length. A negative page still clears the entry tables but changes nothing else.
     */
    private void showPage(int page) {
        clearEntryTables();

        if (page < 0) return;

        currentPage = page;
        layout = items[currentPage];

        // This is the default mode; many cases below override it.
        if (currentPage == 0) mode = 6;
        else mode = 3;

        switch (currentPage) {
            case 0: {
                String[] data = new String[5];
                data[0] = getCityName(clubId);

                data[1] = calendar.get(Calendar.DAY_OF_MONTH) + " " +
                        Utils.labels[96 + calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);
                Calendar newCal = Calendar.getInstance();
                short nextMatchDay = -1;
                // The search starts after currentRound and stops at the first match with the club
                // on either side.
                for (int i = currentRound + 1; i < fixtures.length >> 2; i++)
                    if (fixtures[(i << 2) + 2] == clubId || fixtures[(i << 2) + 3] == clubId) {
                        nextMatchDay = fixtures[(i << 2) + 1];
                        break;
                    }
                // The day difference becomes milliseconds, and the long literal keeps the product
                // in long arithmetic. With currentDay 30, dayOffset 10 and a fixture on day 25,
                // the date is 5 days ahead. If no later fixture involves the club, nextMatchDay
                // stays -1 and is used as is.
                newCal.setTime(new Date(calendar.getTime().getTime() + (nextMatchDay - (currentDay - dayOffset)) * 86400000L));
                data[2] = Utils.labels[284];
                data[3] = newCal.get(Calendar.DAY_OF_MONTH) + " " + Utils.labels[96 + newCal.get(Calendar.MONTH)] + " " + newCal.get(Calendar.YEAR);
                // leaguePosition is zero-based. Label 331 replaces it before the first round, when
                // currentRound is -1.
                data[4] = Utils.labels[285] + (currentRound == -1 ? Utils.labels[331] : (leaguePosition + 1) + " ");

                layoutLabels(data, 192, -1, -1, null);
                highlightRow = -1;
                selectedOuter = 0;
                marketSelection = 0;
            }
            break;
            case 1:
                setHeader(the_club, Utils.labels[251]);
                break;
            case 2: {
                String[] options = {Utils.labels[244]};
                String[] desc = {Utils.labels[245], Utils.labels[246], Utils.labels[247]};
                setItems(options, desc, game_sizes[2], game_sizes[3], 0, false, 0);
            }
            break;
            case 3:
                initLayout(Utils.labels[248 + difficulty], new String[]{Utils.labels[245 + difficulty]}, (availableHeight / 5) << 2);
                break;
            case 4: {
                String progressText = null;

                if (operation == 0) {
                    progressText = Utils.labels[342];
                    // mode was set to 3 above for this page, so nextScreen records 3 as the mode
                    // to return to.
                    nextScreen = mode;
                    mode = 1;
                } else if (operation == 1 || operation == 3) {
                    // The name is read before mcell is cleared; swapping these two lines would
                    // throw.
                    progressText = Utils.formatText(344, new String[]{mcell[0].name});
                    mcell = null;
                    mode = 2;
                } else if (operation == 11) {
                    progressText = Utils.labels[118];
                    nextScreen = mode;
                    mode = 1;
                } else if (operation == 15) {
                    progressText = Utils.labels[363];
                    nextScreen = mode;
                    mode = 1;
                } else if (operation == 17) {
                    nextScreen = 3;
                    mode = 2;
                    progressText = Utils.formatText(344, new String[]{mcell2[selectedOuter].name});
                } else if (operation == 2) {
                    mode = 3;
                    progressText = Utils.formatText(343, new String[]{mcell2[selectedOuter].name, formatMoney(getUnitRank(mcell2[selectedOuter]), 1000)});
                } else if (operation == 0) progressText = Utils.labels[342];
                else if (operation == 4) {
                    // Shift binds tighter than &, so both fields come from pendingOffer >> 3 and
                    // differ only in their mask: pendingOffer 0x1F8 gives 63 for both.
                    progressText = Utils.formatText(280, new String[]{formatMoney(pendingOffer >> 3 & 0xFFFF, 1000000), capacity + "000", (pendingOffer >> 3 & 0xFF) + "000"});
                } else if (operation == 5) progressText = Utils.labels[281];
                else if (operation == 6) progressText = Utils.labels[282];
                else if (operation == 12) {
                    int type = messages[(selectedMessage << 2) + 2];
                    // Slot 4 of the type's five skill ints is shown as money; the type comes from
                    // slot 2 of the selected message.
                    progressText = Utils.formatText(347, new String[]{skillNames[type], formatMoney(skills[type * 5 + 4], 1000)});
                } else if (operation == 14 || operation == 18) {
                    progressText = Utils.labels[349];
                    mode = 1;
                } else if (operation == 19) {
                    progressText = Utils.labels[352];
                    mode = 1;
                } else if (operation == 13) {
                    progressText = Utils.labels[348];
                    mode = 1;
                } else if (operation == 7) {
                    mode = 1;
                    progressText = Utils.labels[345];
                } else if (operation == 8) {
                    progressText = Utils.labels[346];
                } else if (operation == 9) {
                    progressText = Utils.formatText(364, new String[]{snapCell[selectedOuter].name});
                } else if (operation == 16) {
                    progressText = Utils.labels[350];
                    mode = 1;
                }

                initLayout(progressText, null, game_sizes[1]);
            }
            break;
            case 5: {
                // Label 1 must hold a decimal byte. Negative values are raised to 0, and a
                // non-number throws NumberFormatException.
                int index = Math.max(0, Byte.parseByte(Utils.labels[1]));
                setItems(labels, cardNames[index], 192, (availableHeight / 5) << 2, index, false, 0);
            }
            break;
            case 6:
                setItems(null, getUnitNames(mcell, mcell.length), game_sizes[2], game_sizes[3], -1, false, 0);
                break;
            case 7: {
                Profile player = null;
                // listSource must be 0 to 3; any other value leaves player null.
                if (listSource == 0 || listSource == 2) player = mcell[selectedOuter];
                else if (listSource == 1) {
                    player = snapCell[selectedOuter];
                    nextScreen = mode;
                    mode = 1;
                } else if (listSource == 3) {
                    player = mcell2[selectedOuter];
                    mode = 3;
                }

                layoutLabels(new String[]{player.name}, 180, -1, -1, null);
                setPointData((byte[]) null, (int) player.data[0]);
                int infoHeight = 240 - logo.height - 24;
                String[] info = new String[17];
                info[0] = Utils.labels[116] + ": " + getCityName(player.rosterId);
                info[1] = Utils.labels[115] + ": " + Utils.labels[108 + toSectionIndex(player.rosterId)[0]];
                // The high nibble of data[0] selects a label from 132 on. A data[1] of -1 stands
                // for no second entry.
                info[2] = Utils.labels[319] + ": " + Utils.labels[132 + (player.data[0] >> 4)];
                info[3] = Utils.labels[320] + ": " + (player.data[1] != -1 ? Utils.labels[132 + (player.data[1] >> 4)] : Utils.labels[331]);
                info[4] = Utils.labels[317] + ": " + player.data[11];
                info[5] = Utils.labels[321] + ":";
                info[6] = "#" + player.data[3];
                info[7] = Utils.labels[322] + ":";
                info[8] = "#" + player.data[4];
                info[9] = Utils.labels[324] + ":";
                info[10] = "#" + player.data[7];
                info[11] = Utils.labels[325] + ":";
                info[12] = "#" + player.data[8];
                info[13] = Utils.labels[326] + ":";
                info[14] = "#" + player.data[6];
                info[15] = Utils.labels[151] + ":";
                info[16] = "#" + player.data[5];

                setItems(null, info, infoHeight, game_sizes[19], -1, false, 0);
            }
            break;
            case 8: {
                Profile[] players;
                // Shows the opposing side: the away list when the club plays at home.
                if (homeTeam == clubId) players = awayPlayers;
                else players = homePlayers;
                String[] names = getUnitNames(players, 16);
                String[] sections = typeLabels(players, 16);
                String[][] data = new String[names.length][2];
                for (int i = 0; i < data.length; i++) {
                    data[i][0] = names[i];
                    data[i][1] = "%" + sections[i];
                }
                String[] lab = {formatShortLabel(homeTeam == clubId ? (int) awayTeam : (int) homeTeam)};
                setContent(data, game_sizes[16], availableHeight - 2 - logo.titleHeight, lab, selectedOuter);

                colors = new byte[11];
                // players needs at least 16 entries; the first 11 also supply colors.
                for (int i = 0; i < colors.length; i++) colors[i] = (byte) (players[i].data[0] >> 4);
                // The low nibble of the opponent's tactic picks one of 16 patterns.
                setPointData(squadPatterns[(homeTeam == clubId ? awayTactic : homeTactic) & 15], -1);
                oldFocus = selectedOuter;
                mode = 1;
            }
            break;
            case 9: {
                int code = calcPriority();
                int textId;
                String[] par = new String[0];

                if (code == -99) {
                    textId = 316;
                    par = new String[]{the_club, buildSummary(), Utils.labels[2]};
                } else if (code == 12) {
                    textId = 314;
                    par = new String[]{the_club};
                } else if (code == 11) {
                    textId = 313;
                } else if (code == 10) {
                    textId = 312;
                } else {
                    textId = 315;
                    par = new String[]{getCityName(clubId)};
                }

                initLayout(Utils.formatText(textId, par), null, game_sizes[1]);
                mode = 2;
            }
            break;
            case 10: {
                StringBuffer sb = new StringBuffer();
                // Flag 0x02 wins over 0x04, which wins over 0x01. With none set, the label starts
                // with a space.
                if ((fixtures[selectedMatch << 2] & 0x02) != 0) sb.append(Utils.labels[336]);
                else if ((fixtures[selectedMatch << 2] & 0x04) != 0) sb.append(Utils.labels[337]);
                else if ((fixtures[selectedMatch << 2] & 0x01) != 0) sb.append(Utils.labels[338]);
                sb.append(' ');
                sb.append(Utils.labels[77]);
                layoutLabels(new String[]{getCityName(fixtures[(selectedMatch << 2) + 2]), " - ", getCityName(fixtures[(selectedMatch << 2) + 3])}, 180, fixtures[(selectedMatch << 2) + 2], fixtures[(selectedMatch << 2) + 3], sb.toString());
                initPopup(new String[]{Utils.labels[270], Utils.labels[271]}, 200, 200, 120, 160 + (optionsHeight >> 1), 1, false);
            }
            break;
            case 11: {
                // Home goals sit in the high byte of the score and away goals in its low four
                // bits: 0x0302 shows 3 - 2.
                layoutLabels(new String[]{getCityName(fixtures[(selectedMatch << 2) + 2]), (scores[selectedMatch] >> 8) + " - " + (scores[selectedMatch] & 0xF) + (extendedResult ? " (" + Utils.labels[380] + ")" : ""), getCityName(fixtures[(selectedMatch << 2) + 3])}, 180, fixtures[(selectedMatch << 2) + 2], fixtures[(selectedMatch << 2) + 3], Utils.labels[332]);

                nextScreen = mode;
                mode = 3;
            }
            break;
            case 12: {
                String[] headers = menuText[0];
                String[] subHeaders = menuText[1];
                int len = headers != null ? headers.length : 0;

                String[][] rows;
                // An empty report still gets one blank row, so the table is never empty.
                if (len == 0) {
                    rows = new String[1][2];
                    rows[0][0] = " ";
                    rows[0][1] = " ";
                } else {
                    // A trailing row that is blank in both columns is dropped, unless it is the
                    // only one.
                    if (len > 1 && headers[len - 1].equals(" ") && subHeaders[len - 1].equals(" ")) len--;

                    rows = new String[len][2];
                    for (int i = 0; i < rows.length; i++) {
                        if (headers != null && i < headers.length) rows[i][0] = headers[i];
                        else rows[i][0] = " ";

                        if (subHeaders != null && i < subHeaders.length) rows[i][1] = subHeaders[i];
                        else rows[i][1] = " ";
                    }
                }

                showReport = true;
                setContent(rows, 192, (availableHeight / 5) << 2, new String[]{abbreviate(homeName) + " " + (scores[selectedMatch] >> 8), (scores[selectedMatch] & 0xF) + " " + abbreviate(awayName)}, 0);
                mode = 1;
            }
            break;
            case 13: {
                String[] rows = new String[7];
                for (int i = 0; i < 7; i++) {
                    rows[i] = Utils.labels[i + 371];
                }
                String title = homeName + " - " + awayName;
                int height = (availableHeight / 5) << 2;
                scrollTitle = title;
                scrollRows = rows;
                scrollValues = techLevels;
                scrollTableWidth = 200;
                lineHeight = Utils.fontHeights[0] + 1;
                linePitch = lineHeight << 1;
                scrollOffset = 0;
                if (scrollTitle != null) {
                    // Title space comes out of the height before the number of visible rows is
                    // worked out.
                    height -= Utils.fontHeights[2] + 3;
                    wrapTitle(scrollTitle, scrollTableWidth - 2 - (paddingX << 1));
                }
                // linePitch is two text lines, so each row takes double height. When all rows fit,
                // scrollSteps keeps whatever value it held before.
                visibleLines = height / linePitch;
                if (visibleLines > scrollRows.length) {
                    visibleLines = scrollRows.length;
                } else {
                    scrollSteps = scrollRows.length - visibleLines;
                    scrollSteps++;
                }
                scrollTableHeight = visibleLines * linePitch + (paddingY << 1) + 2;
                trackHeight = scrollTableHeight - (paddingY << 1);
                // Thumb height is kept in 1/64 units: a track of 100 over 4 steps gives 1600, that
                // is 25.
                thumbHeight = (trackHeight << 6) / scrollSteps;
                thumbPos = 0;
                scrollPos = 0;
                // The title height is added after the track is sized, so the track spans only the
                // rows.
                if (scrollTitle != null) {
                    scrollTableHeight += Utils.fontHeights[2] + 3;
                }
                mode = 1;
            }
            break;
            case 14: {
                openSection(currentRound == -1 ? 0 : (int) currentRound, 0);
                mode = 1;
            }
            break;
            case 15: {
                initForm(new String[]{Utils.labels[28], Utils.labels[339]}, new int[]{2, 4}, new int[]{0, mcell[selectedOuter].value & 0xFFFF}, new int[]{-1, -1, -1, -1}, new String[][]{{mcell[selectedOuter].name}, null}, 180, 212);
            }
            break;
            case 16: {
                building = true;
                modeOn();
                if (listSource == 10) {
                    mcell = new Profile[]{snapCell[selectedOuter]};
                } else {
                    // The skill type of the selected message picks the search value.
                    mcell = findMonsters(-1, -1, -1, -1, -1, -1, skills[messages[(selectedMessage << 2) + 2] * 5 + 1], false);
                }
                // mcell must hold at least one profile; mcell[0] supplies the name and rank.
                initForm(new String[]{Utils.labels[28], Utils.labels[123], Utils.labels[340]}, new int[]{2, 4, 6}, new int[]{0, getUnitRank(mcell[0]), 2}, new int[]{-1, -1, -1, 200, 1, 5}, new String[][]{{mcell[0].name}, null, null}, 180, 212);
                modeOff();
                building = false;
            }
            break;
            case 17: {
                String[] topLabels = {"@", Utils.labels[168], Utils.labels[169]};
                String[][] table = new String[messageCount][3];
                rowMarks = new byte[messageCount];
                // Messages are listed newest first: message i lands in row off - i, and a selected
                // message maps to its row the same way.
                int off = messageCount - 1;
                Calendar day = Calendar.getInstance();
                for (int i = off; i >= 0; i--) {
                    int j = i << 2;

                    // Bit i of unreadMask flags message i as unread.
                    table[off - i][0] = (unreadMask & (1 << i)) == (1 << i) ? "@" : " ";
                    table[off - i][1] = labelFor(messages[j] & 0xFFFF);
                    // The message day minus currentDay, in days, is added to the calendar date.
                    day.setTime(new Date(calendar.getTime().getTime() + (messages[j + 1] - currentDay) * 86400000L));
                    table[off - i][2] = day.get(Calendar.DAY_OF_MONTH) + " " +
                            Utils.labels[96 + day.get(Calendar.MONTH)] + " " + day.get(Calendar.YEAR);

                    if ((unreadMask & (1 << i)) == (1 << i)) {
                        // Only unread messages get a mark, chosen by content id range. Id 217 and
                        // every unlisted id fall to -1.
                        switch (messages[j] & 0xFFFF) {
                            case 187:
                            case 188:
                            case 189:
                            case 190:
                            case 191:
                            case 192:
                            case 193:
                            case 194:
                            case 195:
                            case 196:
                            case 197:
                                rowMarks[off - i] = 0;
                                break;
                            case 198:
                            case 199:
                            case 200:
                            case 201:
                            case 202:
                            case 203:
                            case 204:
                            case 205:
                            case 206:
                            case 207:
                            case 208:
                            case 209:
                                rowMarks[off - i] = 1;
                                break;
                            case 210:
                            case 211:
                            case 212:
                            case 213:
                            case 214:
                            case 215:
                            case 216:
                            case 218:
                            case 219:
                            case 220:
                            case 345:
                            case 398:
                                rowMarks[off - i] = 2;
                                break;
                            default:
                                rowMarks[off - i] = -1;
                        }
                    } else {
                        rowMarks[off - i] = -1;
                    }
                }
                setContent(table, 210, game_sizes[15], topLabels, selectedMessage < 0 ? 0 : off - selectedMessage);
                // The selection is used once and then cleared.
                selectedMessage = -1;
                mode = 3;
            }
            break;
            case 18: {
                int count = 0;
                for (int i = 0; i < 4; i++)
                    if (messageArgs[(selectedMessage << 2) + i] != null) count++;
                String[] params = null;
                if (count != 0) {
                    params = new String[count];
                    System.arraycopy(messageArgs, selectedMessage << 2, params, 0, count);
                }
                int contentID = messages[selectedMessage << 2] & 0xFFFF;
                // The arithmetic shift keeps the sign of the default answer stored above bit 15.
                int defaultAnswer = messages[selectedMessage << 2] >> 16;
                String msg;
                if (count > 0) {
                    msg = Utils.formatText(contentID, params);
                } else {
                    msg = Utils.labels[contentID];
                }
                initLayout(msg, new String[]{labelFor(contentID)}, game_sizes[1]);
                // These messages wait for an answer; all others return to the saved mode.
                if (defaultAnswer == 4 || defaultAnswer == 1 || contentID == 210) {
                    answerState = 1;
                } else {
                    nextScreen = mode;
                    mode = 1;
                }
            }
            break;
            case 19: {
                setViewDate(calendar);
                mode = 1;
            }
            break;
            case 20: {
                String[] labCats = {" ", " ", Utils.labels[161], Utils.labels[162], Utils.labels[163], Utils.labels[164], Utils.labels[165], Utils.labels[166], Utils.labels[167]};
                String[][] table = new String[cardNames[leagueIndex].length][9];
                rowMarks = new byte[cardNames[leagueIndex].length];
                for (int i = 0; i < table.length; i++) {
                    table[i][0] = i + 1 + "";

                    // leagueTable holds eight bytes per club: its id, then seven figures shown in
                    // the columns that follow.
                    table[i][1] = getCityName(leagueTable[i << 3]);

                    for (int j = 1; j < 8; j++) {
                        String s = new String(leagueTable[(i << 3) + j] + "");
                        // A single character gets a leading space, so one- and two-digit figures
                        // line up.
                        if (s.length() < 2) s = ' ' + s;
                        table[i][j + 1] = s;
                    }

                    // The high nibble of tableZones sizes the top band. The next band of the same
                    // size gets mark 1, and the last (tableZones & 0xF) rows get mark 2. With 0x23
                    // over 20 rows, rows 0–1 get 0, rows 2–3 get 1 and rows 17–19 get 2.
                    if (i < (tableZones >> 4)) rowMarks[i] = 0;
                    else {
                        if (i < ((tableZones >> 4) << 1)) rowMarks[i] = 1;
                        else {
                            if (i > rowMarks.length - 1 - (tableZones & 0xF)) rowMarks[i] = 2;
                            else rowMarks[i] = -1;
                        }
                    }
                }

                setContent(table, 192, game_sizes[15], labCats, 0);
                mode = 1;
            }
            break;
            case 21:
            case 22: {
                // The page number doubles as the settings id, so 21 and 22 open different
                // settings.
                int paramID = currentPage;
                listSource = 0;
                setupSettings(paramID, 0);
                mode = 1;
            }
            break;
            case 23: {
                String[][] rows = new String[5][2];
                rows[0][0] = Utils.labels[239];
                rows[0][1] = formatMoney(balance, 1000);

                rows[1][0] = Utils.labels[240];
                rows[1][1] = loanAmount == 0 ? Utils.labels[331] : formatMoney(loanAmount, 1000);

                rows[2][0] = Utils.labels[241];
                rows[2][1] = bonusAmount == 0 ? Utils.labels[331] : formatMoney(bonusAmount, 1000);

                rows[3][0] = Utils.labels[242];
                rows[3][1] = formatMoney(incomeAmount, 1000);

                rows[4][0] = Utils.labels[243];
                rows[4][1] = formatMoney(costAmount, 1000);

                rowMarks = new byte[5];
                rowMarks[0] = -1;
                rowMarks[1] = 0;
                rowMarks[2] = 2;
                rowMarks[3] = 0;
                rowMarks[4] = 2;
                setContent(rows, 192, (availableHeight / 5) << 2, new String[]{Utils.labels[238], " "}, 0);
                mode = 1;
            }
            break;
            case 24: {
                StringBuffer buf = new StringBuffer();
                buf.append(the_club);
                buf.append('\n');
                buf.append(Utils.labels[245 + difficulty]);
                buf.append('\n');
                buf.append(getCityName(clubId));
                buf.append('\n');
                buf.append(Utils.labels[378]);
                buf.append('\n');
                buf.append(buildSummary());

                initLayout(buf.toString(), null, game_sizes[1]);

                nextScreen = mode;
                mode = 1;
            }
            break;
            case 25: {
                String[] names = getUnitNames(snapCell, snapCount);
                String[] sections = typeLabels(snapCell, snapCount);
                int colCount = 3;

                for (int i = 0; i < snapData.length; i++) {
                    // The fourth column appears only if some player carries one of the three
                    // status flags.
                    if ((snapData[i] & 0x0F) != 15 || ((snapData[i] >> 10) & 3) != 0 || ((snapData[i] >> 12) & 0x07) == 4) {
                        colCount = 4;
                        break;
                    }
                }

                int sIdx = tactic & 0x0F;
                byte[] sData = readRecord(sIdx);

                String[][] rows = new String[names.length][colCount];
                rowMarks = new byte[names.length];
                for (int i = 0; i < rows.length; i++) {
                    rows[i][0] = names[i];
                    rows[i][1] = "%" + sections[i];
                    rows[i][2] = snapCell[i].getLevel() + "";
                    if (colCount == 4) {
                        // The first matching flag wins: low nibble not 15, then bits 10–11 set,
                        // then bits 12–14 equal to 4.
                        if ((snapData[i] & 0x0F) != 15) rows[i][3] = "#I";
                        else if (((snapData[i] >> 10) & 3) != 0) rows[i][3] = "#S";
                        else if (((snapData[i] >> 12) & 0x07) == 4) rows[i][3] = "#Y";
                        else rows[i][3] = " ";
                    }

                    // Rows 0–10 take 3 plus the high nibble of their pattern byte, so sData needs
                    // 11 entries. Rows 11–15 get 7 and later rows get none.
                    if (i > 15) rowMarks[i] = -1;
                    else if (i > 10) rowMarks[i] = 7;
                    else rowMarks[i] = (byte) (3 + (sData[i] >> 4));
                }
                String[] lab = {formatShortLabel(clubId)};
                setContent(rows, game_sizes[16], availableHeight - 2 - logo.titleHeight, lab, selectedOuter);
                colors = new byte[11];
                for (int i = 0; i < colors.length; i++) colors[i] = (byte) (snapCell[i].data[0] >> 4);
                setPointData(squadPatterns[sIdx], -1);
                oldFocus = selectedOuter;
            }
            break;
            case 26:
                setupTactic(tactic);
                break;
            case 27:
                initMenuLayout();
                break;
            case 28: {
                String[][] rows = new String[snapCount][2];
                for (int i = 0; i < snapCount; i++) {
                    rows[i][0] = snapCell[i].name;
                    rows[i][1] = "%" + Utils.labels[132 + (snapCell[i].data[0] >> 4)];
                }
                setContent(rows, game_sizes[2], game_sizes[3], null, 0);
            }
            break;
            case 29: {
                setupRows(true);
                mode = 1;
            }
            break;
            case 30: {
                setupRows(false);
                mode = 1;
            }
            break;
            case 31: {
                int[][] positionData = new int[6][16];
                for (int i = 0; i < 6; i++)
                    for (int j = 0; j < 8; j++) {
                        // Each row alternates slot index and pattern value: [0, p0, 1, p1, ... 7,
                        // p7].
                        positionData[i][j << 1] = j;
                        positionData[i][(j << 1) + 1] = squadPatternData[0][i][j];
                    }
                grid = positionData;
                setItems(null, getUnitNames(snapCell, snapCount), game_sizes[16], game_sizes[17], 0, false, 0);
                cursor = 0;
            }
            break;
            case 32: {
                String[] options = new String[labels.length + 1];
                options[0] = Utils.labels[126];
                System.arraycopy(labels, 0, options, 1, labels.length);

                String[] desc = new String[5];
                desc[0] = Utils.labels[126];
                // Copies labels 132 to 135 after the leading entry.
                System.arraycopy(Utils.labels, 132, desc, 1, 4);

                String[] texts = {Utils.labels[115], Utils.labels[318], Utils.labels[122] + " " + Utils.labels[120], Utils.labels[121] + " " + Utils.labels[120]};

                String[][] data = new String[][]{options, desc, null, null};

                int[] codes = {0, 0, 4, 4};
                // Two ints per field; the two amount fields run from 1 to balance.
                int[] values = {-1, -1, -1, -1, 1, balance, 1, balance};
                initForm(texts, codes, new int[]{0, 0, 0, 0}, values, data, game_sizes[12], game_sizes[13]);

                // A stored selection is applied once, after initForm has run, and then dropped.
                if (pendingSelection != null) {
                    selection = pendingSelection;
                    pendingSelection = null;
                }
            }
            break;
            case 33: {
                String[] names = getUnitNames(mcell, mcell.length);
                String[] sections = typeLabels(mcell, mcell.length);
                String[][] rows = new String[names.length][3];
                for (int i = 0; i < rows.length; i++) {
                    rows[i][0] = names[i];
                    rows[i][1] = "%" + sections[i];
                    rows[i][2] = mcell[i].getLevel() + "";
                }

                setContent(rows, game_sizes[2], game_sizes[3], null, selectedOuter);
            }
            break;
            case 34: {
                // marketSelection keeps a league index from bit 16 up and the chosen item in its
                // low byte, with 0 meaning the club's own league: 0x00020005 gives league 2, item
                // 5.
                setItems(labels, cardNames[marketSelection == 0 ? leagueIndex : marketSelection >> 16], game_sizes[2], game_sizes[3], marketSelection == 0 ? leagueIndex : marketSelection >> 16, true, marketSelection & 0xFF);

                if (viewedLeague == leagueIndex) for (int i = 0; i < skillIndex[viewedLeague].length; i++) {
                    // skillIndex keeps four ints per club with the club id first; the cursor lands
                    // on the club's own row.
                    if (clubId == skillIndex[viewedLeague][i << 2]) {
                        cursor = (byte) i;
                        break;
                    }
                }
            }
            break;
            case 35: {
                String[][] rows = new String[snapCount][2];
                for (int i = 0; i < rows.length; i++) {
                    rows[i][0] = snapCell[i].name;
                    rows[i][1] = rosterFlags[snapCell[i].squadIndex << 2] != 0 ? Utils.labels[125] : " ";
                }
                // Row 0 carries label 125 only while setContent runs, then gets its flag-based
                // value back.
                rows[0][1] = Utils.labels[125];
                setContent(rows, game_sizes[14], game_sizes[15], null, 0);
                rows[0][1] = rosterFlags[snapCell[0].squadIndex << 2] != 0 ? Utils.labels[125] : " ";
            }
            break;
            case 36: {
                String[][] rows = new String[snapCount][5];

                for (int i = 0; i < rows.length; i++) {
                    rows[i][0] = snapCell[i].name;
                    rows[i][1] = snapCell[i].getLevel() + "";
                    // The contract end year is the current year plus the years left.
                    rows[i][2] = "" + (calendar.get(Calendar.YEAR) + contractYears[i]);
                    rows[i][3] = formatMoney(salaries[i], 1000);
                    // The low 16 bits are read as unsigned, so all sixteen bits set gives 65535.
                    rows[i][4] = formatMoney(snapCell[i].value & 0xFFFF, 1000);
                }
                String[] header = {Utils.labels[251], Utils.labels[252], Utils.labels[124], Utils.labels[123], Utils.labels[120]};
                setContent(rows, game_sizes[14], game_sizes[15], header, selectedOuter);
                selectedOuter = 0;
            }
            break;
            case 37: {
                String[][] rows = new String[mcell2.length][4];
                String[] sections = typeLabels(mcell2, mcell2.length);
                for (int i = 0; i < rows.length; i++) {
                    rows[i][0] = mcell2[i].name;
                    rows[i][1] = mcell2[i].data[11] + "";
                    rows[i][2] = "%" + sections[i];
                    rows[i][3] = mcell2[i].getLevel() + "";
                }
                String[] header = {Utils.labels[251], Utils.labels[317], Utils.labels[319], Utils.labels[252]};
                setContent(rows, 192, game_sizes[15], header, selectedOuter);
                selectedOuter = 0;
                mode = 3;
            }
            break;
            case 38: {
                String[][] rows = new String[5][3];
                for (int i = 0; i < 5; i++) {
                    rows[i][0] = Utils.labels[i + 255];
                    // The high 16 bits pick a label from 260 on; the low 16 bits are the amount.
                    rows[i][1] = Utils.labels[260 + (tournamentInfo[i] >> 16)];
                    rows[i][2] = formatMoney(tournamentInfo[i] & 0xFFFF, 1);
                }
                setContent(rows, game_sizes[14], game_sizes[15], new String[]{Utils.labels[253]}, 0);
            }
            break;
            case 39: {
                String[][] rows = new String[4][3];
                for (int i = 0; i < 4; i++) {
                    rows[i][0] = Utils.labels[255 + selectedOuter];
                    rows[i][1] = Utils.labels[i + 260];
                    // Amounts step by 100: 100, 200, 300, 400.
                    rows[i][2] = formatMoney((i + 1) * 100, 1);
                }
                setContent(rows, game_sizes[14], game_sizes[15], new String[]{Utils.labels[254]}, 0);
            }
            break;
            case 40: {
                StringBuffer buf = new StringBuffer();
                buf.append(Utils.getText(274));
                // & 0xFF shows the byte as 0 to 255 rather than as a negative number.
                buf.append(capacity & 0xFF);
                buf.append('K');
                buf.append('\n');

                buf.append(Utils.getText(276));
                buf.append(extraCapacity & 0xFF);
                // The unit is appended only to a nonzero extra figure.
                if ((extraCapacity & 0xFF) != 0) buf.append('K');
                buf.append('\n');

                initLayout(buf.toString(), new String[]{Utils.labels[273]}, game_sizes[1]);
                setupPanel(branch, availableHeight - contentHeight - 6);
                nextScreen = mode;
                mode = 1;
            }
            break;
            case 41: {
                String[] branches = null;
                // branch must be 0 to 2; any other value leaves branches null.
                switch (branch) {
                    case 0:
                        branches = new String[]{Utils.formatText(272, new String[]{"A"}), Utils.formatText(272, new String[]{"B"}), Utils.formatText(272, new String[]{"C"})};
                        break;
                    case 1:
                        branches = new String[]{Utils.formatText(272, new String[]{"B"}), Utils.formatText(272, new String[]{"C"})};
                        break;
                    case 2:
                        branches = new String[]{Utils.formatText(272, new String[]{"C"})};
                        break;
                }

                // The letter at the end of the first option becomes 1 to 3 (A to C), so label 272
                // must end with its argument: branch 1 gives B, which gives 2.
                int value = computeCost(capacity, branches[0].charAt(branches[0].length() - 1) - 'A' + 1);

                StringBuffer buf = new StringBuffer();
                buf.append(Utils.labels[274]);
                buf.append(value);
                buf.append('K');
                buf.append('\n');

                buf.append(Utils.labels[275]);
                buf.append(formatMoney(value, 1000000));

                initLayout(buf.toString(), branches, game_sizes[1]);
                setupPanel(branches[0].charAt(branches[0].length() - 1) - 'A' + 1, availableHeight - contentHeight - 6);
            }
            break;
        }

        // Measure each 'r'-separated row of the layout string; 'c' marks spread the row out
        int total = 0;
        // Text before the first 'r' is never measured. With no 'r' at all, start is -1, so the
        // whole string becomes a single row.
        int start = layout.indexOf('r');
        int end = layout.indexOf('r', start + 1);
        if (end < 0) end = layout.length();
        // There is room for three rows only; a layout string with a fourth row would index past
        // this array.
        rowWidths = new int[3];
        int row = 0;
        String[] slots = new String[2];

        while (true) {
            rowWidths[row] = 0;
            String seg = layout.substring(start + 1, end);
            int sc = 0;
            int ndx = seg.indexOf('c');
            while (ndx != -1) {
                sc++;
                ndx = seg.indexOf('c', ndx + 1);
            }
            char[] chars = seg.toCharArray();
            int h = 0;
            for (int j = 0; j < chars.length; j++) {
                char code = chars[j];
                int dh = 0;
                int dw = 0;
                switch (code) {
                    case 'A':
                        dw = contentWidth;
                        dh = contentHeight;
                        break;
                    case 'B':
                    case 'J':
                    case 'T':
                    case 'Y':
                    case 'Z':
                        dw = listWidth;
                        dh = listHeight;
                        break;
                    case 'C':
                        dw = game_sizes[4];
                        dh = game_sizes[5];
                        break;
                    case 'D':
                        dw = game_sizes[6];
                        dh = game_sizes[7];
                        break;
                    case 'E':
                        dw = game_sizes[8];
                        dh = game_sizes[9];
                        break;
                    case 'F':
                        dw = game_sizes[10];
                        dh = game_sizes[11];
                        break;
                    case 'G':
                    case 'P':
                        dw = panelWidth;
                        dh = panelHeight;
                        break;
                    case 'H':
                    case 'I':
                        dw = pointsWidth;
                        dh = pointsHeight;
                        break;
                    case 'K':
                        dw = game_sizes[20];
                        dh = game_sizes[21];
                        break;
                    case 'L':
                        dw = game_sizes[22];
                        dh = game_sizes[23];
                        break;
                    case 'M':
                        dw = popupWidth;
                        dh = popupHeight;
                        break;
                    case 'N':
                        dw = tableWidth;
                        dh = tableHeight;
                        break;
                    case 'O':
                        dw = optionsWidth;
                        dh = optionsHeight;
                        break;
                    case 'Q':
                        dw = scrollTableWidth;
                        dh = scrollTableHeight;
                        break;
                }

                // A row is as tall as its tallest element and as wide as all its elements
                // together. Letters not listed add nothing.
                if (dh > h) h = dh;
                rowWidths[row] += dw;
            }

            // With two or more 'c' marks the row is widened by an equal share of what is left of
            // 240: width 180 with two marks gains (240 - 180) / 3 = 20.
            if (sc > 1) rowWidths[row] += (240 - rowWidths[row]) / (sc + 1);

            total += h;
            row++;

            if (end == layout.length()) break;
            start = end;
            end = layout.indexOf('r', start + 1);
            if (end == -1) end = layout.length();
        }

        if (slots[0] == null && slots[1] != null) slots[0] = slots[1];

        // Gaps are spread evenly over row + 1 slots: above, between and below the rows.
        // availableHeight 280, total 200 and two rows give a gap of 26.
        rowGap = (availableHeight - total) / (row + 1);
        // Continuing that example, contentTop = 140 - 100 - 26 = 14 before any title height is
        // added.
        contentTop = (availableHeight >> 1) - (total >> 1) - rowGap * (row - 1);
        // && binds tighter than ||, so the title height is skipped only when centered is set and
        // the page is 0, 10 or 11.
        if (!centered || currentPage != 0 && currentPage != 10 && currentPage != 11) contentTop += sprites[0].titleHeight;

        int textId = -1;
        switch (currentPage) {
            case 0:
                textId = 287;
                iconId = 288;
                break;
            case 14:
                textId = 298;
                iconId = 59;
                break;
            case 17:
                textId = 289;
                iconId = 54;
                break;
            case 19:
                textId = 290;
                iconId = 55;
                break;
            case 20:
                textId = 291;
                iconId = 56;
                break;
            case 21:
                // Pages 21 and 22 share a title and differ only in their icon.
                iconId = 336;
                textId = 292;
                break;
            case 22:
                iconId = 337;
                textId = 292;
                break;
            case 23:
                textId = 293;
                iconId = 57;
                break;
            case 24:
                textId = 294;
                iconId = 58;
                break;
            case 25:
                textId = 295;
                iconId = 60;
                break;
            case 26:
                textId = 296;
                iconId = 62;
                break;
            case 27:
                textId = 297;
                iconId = 63;
                break;
            case 28:
                textId = 299;
                iconId = 64;
                break;
            case 29:
                textId = 300;
                iconId = 65;
                break;
            case 30:
                textId = 301;
                iconId = 66;
                break;
            case 31:
                textId = 302;
                iconId = 67;
                break;
            case 32:
                textId = 303;
                iconId = 68;
                break;
            case 34:
                textId = 304;
                iconId = 69;
                break;
            case 35:
                textId = 305;
                iconId = 70;
                break;
            case 36:
                textId = 306;
                iconId = 71;
                break;
            case 37:
                textId = 307;
                iconId = 72;
                break;
            case 38:
                textId = 308;
                iconId = 73;
                break;
            case 40:
                textId = 309;
                iconId = 74;
                break;
            case 41:
                textId = 310;
                iconId = 75;
                break;
            default:
                iconId = -1;
        }
        // buffer stays -1 for pages with no title entry.
        buffer = textId;

        // 150 applies only while borderWidth is still zero.
        if (borderWidth == 0) borderWidth = 150;
    }
}
