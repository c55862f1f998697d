import java.util.Calendar;
import java.util.Date;

public final class Career {
    private Util util;
    public int mode = 1;
    public int screen;
    private int phase;
    private int baseX;
    private short eventIndex;
    public short selectedIndex;
    private boolean dirty;
    private static int cellWidth = 30;
    private static int cellHeight = 40;
    private static int farDistance = 400;
    private static int maxLines = 100;
    private static int padding = 4;
    public byte[] cardIds;
    public byte[][] cardData;
    public byte[][] cardSlots;
    public static boolean enabled = false;
    private Logo clubLogo;
    private int captainIndex;
    private static byte[] buffer2;
    private byte mode2;
    private int focusCol = 0;
    private int lastCol = 0;
    private int[] activeNav = null;
    private int[] baseStats = null;
    private String[][] cardNames = null;
    private static int[][] cardMeta = null;
    private Player[] players;
    private byte unitCount;
    public byte cardTier;
    public String clubName;
    private int categoryIndex;
    public byte brightness;
    public int playerId;
    public short awardFlags;
    public short bonusFlagsA;
    public short bonusFlagsB;
    public short endMinute;
    public int currentDay;
    private int startDay;
    public Calendar calendar;
    public short importCost;
    public short exportCost;
    public short hourStep;
    public int alarmTime;
    public int defaultRating;
    public String[] eventNames = new String[10];
    private byte cursor2;
    private int fontSize = 7;
    // four shorts per fixture: flags, day offset, home id, away id
    public short[] cellData;
    public short[] cellMarks;
    public short posX;
    public short endPos;
    private int lastA;
    private int gapY2;
    private boolean busy = false;
    private int textWidth;
    public short activeId;
    private short activeMask;
    private String caption;
    private int homeTactic;
    private static int colorA;
    private Player[] activeUnits;
    private short awayId;
    private short awayScore;
    private String awayLabel;
    private int awayTactic;
    private static int awayStrength;
    private Player[] awayPlayers;
    public Player[] cityFleet;
    public int eventFlags;
    public int[] eventCodes;
    public byte difficulty2;
    public byte endDay;
    private int endDeadline;
    private byte alertLevel;
    public short gapWidth;
    private int buffer;

    private void playMatch() {
        busy = true;
        int i1 = 0;
        // Set when an earlier call stopped on the day of the player's fixture. This branch
        // resolves that day's other fixtures first, then opens the match screen for the player's
        // one.
        if(selectedIndex != -1) {
            int j2 = -1;
            for(int l2 = selectedIndex; l2 < cellData.length >> 2 && startDay + cellData[(l2 << 2) + 1] <= currentDay; l2++) {
                eventIndex = (short)l2;
                // The player's fixture is skipped here; j2 keeps the last one found.
                if(cellData[(l2 << 2) + 2] == playerId || cellData[(l2 << 2) + 3] == playerId) {
                    j2 = l2;
                    continue;
                }
                int j3 = cellData[l2 << 2] & 1;
                resolveEvent(l2);
            }

            if(j2 > -1 && (cellData[(j2 << 2) + 2] == playerId || cellData[(j2 << 2) + 3] == playerId)) {
                selectedIndex = (short)j2;
                int l3 = cellData[(selectedIndex << 2) + 2];
                int j4 = cellData[(selectedIndex << 2) + 3];
                enterMode();
                int i5;
                Player ak[];
                if(l3 != playerId) {
                    byte loc[] = locateCard(l3);
                    i5 = loc[0];
                    // cardMeta holds four values per card, and offset*4+1 is the tactic. Its low
                    // nibble orders the lineup.
                    homeTactic = cardMeta[i5][(loc[1] << 2) + 1];
                    ak = orderByTable(findMonsters(i5, (short)l3, -1, -1, -1, -1, -1, true), homeTactic & 0xf);
                } else {
                    i5 = categoryIndex;
                    ak = players;
                    homeTactic = defaultRating;
                }
                int j5;
                Player ak1[];
                if(j4 != playerId) {
                    byte loc[] = locateCard(j4);
                    j5 = loc[0];
                    awayTactic = cardMeta[j5][(loc[1] << 2) + 1];
                    ak1 = orderByTable(findMonsters(j5, (short)j4, -1, -1, -1, -1, -1, true), awayTactic & 0xf);
                } else {
                    j5 = categoryIndex;
                    ak1 = players;
                    awayTactic = defaultRating;
                }
                activeId = (short)l3;
                awayId = (short)j4;
                activeUnits = new Player[16];
                awayPlayers = new Player[16];
                // Only the first 16 of each lineup are kept, so both arrays must hold at least 16
                // entries.
                for(int l5 = 0; l5 < 16; l5++) {
                    activeUnits[l5] = ak[l5];
                    awayPlayers[l5] = ak1[l5];
                }

                caption = formatShortLabel(l3);
                awayLabel = formatShortLabel(j4);
                activeMask = 0;
                awayScore = 0;
                colorA = getColors(i5, l3, 0)[0];
                awayStrength = getColors(j5, j4, 0)[0];
                leaveMode();
                screen = 11;
                showPage(10);
                activeNav = baseStats;
                mode = 6;
                focusCol = 0;
                lastCol = 0;
                busy = false;
                leaveMode();
                return;
            }
        }
        dirty = false;
        outer:
        do {
            // Each pass is one day. The loop stops only once dirty is set by a player fixture, the
            // season end, the deadline or a listed event code.
            if(dirty) {
                break;
            }
            selectedIndex = -1;
            for(int i3 = eventIndex + 1; i3 < cellData.length >> 2; i3++) {
                if(i3 % 10 == 0) {
                    flushIfActive();
                }
                // The scan stops at the first later day, so entries are expected in day order.
                if(startDay + cellData[(i3 << 2) + 1] == currentDay) {
                    selectedIndex = (short)i3;
                    break;
                }
                if(startDay + cellData[(i3 << 2) + 1] > currentDay) {
                    break;
                }
            }

            if(selectedIndex != -1) {
                int i4;
                // If any fixture today involves the player, the loop exits without resolving the
                // rest or advancing the day. selectedIndex stays on today's first fixture, so the
                // next call takes the first branch.
                for(i4 = selectedIndex; i4 < cellData.length >> 2 && startDay + cellData[(i4 << 2) + 1] <= currentDay; i4++) {
                    if(cellData[(i4 << 2) + 2] == playerId || cellData[(i4 << 2) + 3] == playerId) {
                        dirty = true;
                        break outer;
                    }
                }

                for(i4 = selectedIndex; !dirty && i4 < cellData.length >> 2 && startDay + cellData[(i4 << 2) + 1] <= currentDay; i4++) {
                    int j4 = cellData[i4 << 2] & 1;
                    resolveEvent(i4);
                    eventIndex = (short)i4;
                }

            }
            if(!dirty && (currentDay == posX || currentDay == endPos)) {
                int k4 = 2;
                byte bbyte[][] = cardData;
                // posX wins if both days coincide. Flag 2 pairs with cardData, and flag 4 pairs
                // with cardSlots.
                if(currentDay != posX) {
                    k4 = 4;
                    bbyte = cardSlots;
                }
                for(int i5 = eventIndex; i5 < cellData.length >> 2; i5++) {
                    // A match here must start a run of four consecutive entries, because i5 is
                    // advanced three times and all four are written before the break.
                    if((cellData[i5 << 2] & k4) == k4 && (cellData[i5 << 2] & 8) == 8) {
                        // Pairs are crossed. Row 0 column 0 meets row 1 column 8, and row 0 column
                        // 8 meets row 1 column 0; rows 2 and 3 are paired the same way.
                        cellData[(i5 << 2) + 2] = (short)bbyte[0][0];
                        cellData[(i5 << 2) + 3] = (short)bbyte[1][8];
                        i5++;
                        cellData[(i5 << 2) + 2] = (short)bbyte[0][8];
                        cellData[(i5 << 2) + 3] = (short)bbyte[1][0];
                        i5++;
                        cellData[(i5 << 2) + 2] = (short)bbyte[2][0];
                        cellData[(i5 << 2) + 3] = (short)bbyte[3][8];
                        i5++;
                        cellData[(i5 << 2) + 2] = (short)bbyte[2][8];
                        cellData[(i5 << 2) + 3] = (short)bbyte[3][0];
                        // Columns 0 and 8 are the sides just placed and get message 194. Columns
                        // 16 and 24 get message 195 with the player's name.
                        if(bbyte[0][0] == playerId || bbyte[0][8] == playerId || bbyte[1][0] == playerId || bbyte[1][8] == playerId || bbyte[2][0] == playerId || bbyte[2][8] == playerId || bbyte[3][0] == playerId || bbyte[3][8] == playerId)
                            addListItem(0, 194, currentDay, -1, -1, new String[] {
                                Util.texts[k4 == 4 ? 335 : 334]
                            });
                        else
                        if(bbyte[0][16] == playerId || bbyte[0][24] == playerId || bbyte[1][16] == playerId || bbyte[1][24] == playerId || bbyte[2][16] == playerId || bbyte[2][24] == playerId || bbyte[3][16] == playerId || bbyte[3][24] == playerId)
                            addListItem(0, 195, currentDay, -1, -1, new String[] {
                                cardNameAt(playerId), Util.texts[k4 == 4 ? 335 : 334]
                            });
                        break;
                    }
                }

            }
            // Fires once, when resolution reaches captainIndex; the index is then cleared to -1.
            if(captainIndex != -1 && eventIndex >= captainIndex) {
                int k2 = playerId;
                // The prize drops 1000 for every four alert levels: level 5 gives 5000 - 1*1000 =
                // 4000.
                addListItem(3, 220, currentDay, -1, -1, new String[] {
                    cardNameAt(k2), (alertLevel + 1) + "", formatMoney(5000 - (alertLevel / 4) * 1000, 1000)
                });
                if(alertLevel == 0)
                    addListItem(3, 219, currentDay, -1, -1, new String[] {
                        cardNameAt(k2), Util.texts[108 + categoryIndex]
                    });
                captainIndex = -1;
            }
            // The last fixture has been resolved, so the season is over and the day is not
            // advanced.
            if(eventIndex == (cellData.length >> 2) - 1) {
                i1 = 1;
                dirty = true;
            } else {
                // Field 2 is Calendar.MONTH, and one day is 86,400,000 ms. On a month change the
                // four monthly counters reset to 0.
                int l = calendar.get(2);
                currentDay++;
                calendar.setTime(new Date(calendar.getTime().getTime() + 86400000L));
                if(l != calendar.get(2)) {
                    gapWidth = importCost = exportCost = hourStep = 0;
                }
            }
            // Saved before tickFlags so that only flags changed today can stop the loop.
            int i = eventFlags;
            tickFlags();
            if(currentDay % 14 == 0) {
                // endMinute grows by 5 per unit of size gained; for example, 100 to 103 adds 15.
                short word1 = sumUnitSizes(players, unitCount);
                applyGrowth();

                endMinute += (sumUnitSizes(players, unitCount) - word1) * 5;
            }
            if(currentDay % 7 == 0)
                updateTotals();
            // Runs on every 35th day when Util.random(10) is below 2. The highest attributes[10]
            // above -1 is chosen, and ties keep the earliest.
            if(brightness != 0 && currentDay != 0 && currentDay % 35 == 0 && Util.random(10) < 2) {
                int k1 = -1;
                byte byte0 = -1;
                for(int j1 = 0; j1 < cityFleet.length; j1++)
                    if(cityFleet[j1].attributes[10] > byte0) {
                        byte0 = cityFleet[j1].attributes[10];
                        k1 = j1;
                    }

                addListItem(0, 193, currentDay, -1, -1, new String[] {
                    cityFleet[k1].name
                });
            }
            if(cursor2 > 0) {
                processEvents();
                updateCreatures();
                cursor2--;
                if(cursor2 == 0)
                    addListItem(0, 190, currentDay, -1, -1, null);
            } else
            if(calendar.get(2) == 0 && calendar.get(5) == 1) {
                cursor2 = 14;
                addListItem(0, 189, currentDay, -1, -1, null);
            }
            // endDeadline packs a start day in bits 19 and up, difficulty2 in bits 3 and up (cut
            // to a byte) and endDay in bits 0-2. For example, (100 << 19) | (5 << 3) | 2 fires on
            // day 465 with endDay 2 and difficulty2 5. It is reset to -1 so it fires once.
            if(endDeadline != -1 && currentDay >= (endDeadline >> 19) + 365) {
                endDay = (byte)(endDeadline & 7);
                difficulty2 = (byte)(endDeadline >> 3);
                dirty = true;
                endDeadline = -1;
                addListItem(6, 197, currentDay, -1, -1, null);
            }
            if(!dirty && eventFlags != 0 && eventFlags != i) {
                // There are twenty flag bits with four eventCodes entries each. The low 16 bits of
                // the first entry hold the code.
                for(int l1 = 0; l1 < 20; l1++)
                    if((eventFlags & 1 << l1) != 0) {
                        int i2 = eventCodes[l1 << 2] & 0xffff;
                        if(i2 == 211 || i2 == 212 || i2 == 213 || i2 == 214 || i2 == 215 || i2 == 216 || i2 == 218 || i2 == 219 || i2 == 210 || i2 == 220) {
                            dirty = true;
                            break;
                        }
                    }

            }
        } while(true);
        busy = false;
        if(i1 == 1) {
            int bonus = 0;
            // bonusFlagsA takes precedence over bonusFlagsB for the same mode2 bit.
            if((bonusFlagsA & 1 << mode2) != 0)
                bonus = 1;
            else
            if((bonusFlagsB & 1 << mode2) != 0)
            bonus = 2;
            int type = bonus;
            // Type 1 adds 5000 and type 2 adds 3000 on top of the prize, so alert level 0 with
            // type 1 adds 10000.
            int prize = 5000 - (alertLevel / 4) * 1000;
        if(type == 1)
        alarmTime += prize + 5000;
        else
        if(type == 2)
        alarmTime += prize + 3000;
        else
        alarmTime += prize;
        // Only a season finished at alert level 0 sets the mode2 bit in awardFlags.
        if(alertLevel == 0)
            awardFlags|=(1 << mode2);

        showPage(9);
        screen = 8;
        busy = false;
        }
        }

        /**
         * Maps a flat id to {row, offset} across the cardNames rows; with rows of 20 and 18, id 25
         * gives {1, 5}. Returns null past the end, and both parts must fit in a byte.
         */
        private byte[] locateCard(int nid) {
        int prev = 0;
            for(byte b = 0; b < cardNames.length; b++) {
                if(nid < prev + cardNames[b].length)
                    return new byte[] {
                        b, (byte)(nid - prev)
            };
            prev += cardNames[b].length;
        }
        return null;
    }

    /**
     * Uses the same flat-id mapping as locateCard. An id of -1 gives texts[331], and ids past the
     * end give null.
     */
    private String cardNameAt(int nid) {
        if(nid == -1)
            return Util.texts[331];
            int prev = 0;
            for(int loc = 0; loc < cardNames.length; loc++) {
                prev = prev + cardNames[loc].length;
                if(nid < prev)
                    return cardNames[loc][nid - (prev - cardNames[loc].length)];
        }
            return null;
    }

    private void resolveEvent(int idx) {
        if(idx > eventIndex)
            eventIndex = (short)idx;
        short h = cellData[(idx << 2) + 2];
        short a = cellData[(idx << 2) + 3];
        int sc[] = null;
        if(h != playerId && a != playerId) {
            // The flag is true when one of bits 1-2 and one of bits 3-5 are both set. On the
            // player's fixture the same flag forces a decisive result.
            sc = computeOutcome(h, a, (cellData[idx << 2] & 6) != 0 && (cellData[idx << 2] & 0x38) != 0, 0, 0);
        } else {
            boolean fav = (cellData[idx << 2] & 6) != 0 && (cellData[idx << 2] & 0x38) != 0;
            int goals[] = { -1, -1 };
            int k = -1;
            int l = -1;
            int i1 = fav ? 1 : 0;
            Player ak[] = activeUnits;
            Player ak1[] = awayPlayers;
            int ai[] = statsFor(ak, homeTactic & 0xf);
            int ai1[] = statsFor(ak1, awayTactic & 0xf);
            for(int i2 = 0; i2 < 2; i2++) {
                int ai2[] = i2 == 0 ? ai : ai1;
                int j1;
                // The low nibble shifts points between [0] and [1]. For example, 2 moves 25 from
                // [0] to [1], and 4 moves 15 the other way.
                switch((j1 = i2 == 0 ? homeTactic : awayTactic) & 0xf) {
                    case 1: // '\001'
                        ai2[0] -= 10;
                        ai2[1] += 10;
                        break;

                    case 2: // '\002'
                        ai2[0] -= 25;
                        ai2[1] += 25;
                        break;

                    case 3: // '\003'
                        ai2[0] += 10;
                        ai2[1] -= 10;
                        break;

                    case 4: // '\004'
                        ai2[0] += 15;
                        ai2[1] -= 15;
                        break;

                    case 5: // '\005'
                        ai2[0] -= 5;
                        ai2[1] += 5;
                        break;

                    case 6: // '\006'
                        ai2[0] += 5;
                        ai2[1] -= 5;
                        break;

                    case 7: // '\007'
                        ai2[0] -= 15;
                        ai2[1] += 15;
                        break;

                    case 8: // '\b'
                        ai2[0] -= 20;
                        ai2[1] += 20;
                        break;

                    default:
                        break;
                }
                for(int k3 = 1; k3 < 7; k3++) {
                    // i2 & 4 is 0 for both sides, so every pass reads the low tactic nibble. Six
                    // passes move 2*(5-n) each way; for example, nibble 2 adds 36 to [0] and takes
                    // 36 from [1].
                    int i3 = j1 >> (i2 & 4) & 0xf;
                    ai2[0] += -(i3 - 5) << 1;
                    ai2[1] += i3 - 5 << 1;
                }

            }

            ai[0] += Util.random(20);
            ai[1] += Util.random(20);
            if(playerId == h) {
                // The player's side loses padding (4) percent of both values, so 150 becomes 144.
                ai[0] -= (ai[0] * padding) / 100;
                ai[1] -= (ai[1] * padding) / 100;
            } else {
                ai1[0] -= (ai1[0] * padding) / 100;
                ai1[1] -= (ai1[1] * padding) / 100;
            }
            int j2 = Util.randomSpread(cellWidth);
            // k is the away margin and l the home margin after a shared random spread; the larger
            // margin wins.
            k = ai1[0] - ai[1] + j2;
            l = ai[0] - ai1[1] - j2;
            int k2 = -1;
            int l1 = 0;
            int k1;
            // Sums nibbles 1 to 6 (bits 4-27) of the tactic on the player's side, whether home or
            // away.
            for(int j3 = k1 = playerId != h ? awayTactic : homeTactic, l2 = 1; l2 < 7; l2++) {
                l1 += j3 >> (l2 << 2) & 0xf;
            }

            int l3;
            // The draw band narrows as the tactic nibbles sum higher. A sum of 30 gives 40*50/100
            // = 20; a sum of 60 or more gives 0, which is raised to the floor of 5.
            if((l3 = cellHeight * ((100 * (60 - l1)) / 60) / 100) < 5)
                l3 = 5;
            if(i1 != 0 || Math.abs(k - l) >= l3) {
                int i4 = -1;
                int j4 = -1;
                if(k < l) {
                    i4 = 0;
                    j4 = k;
                    k2 = homeTactic;
                } else
                if(k > l) {
                    i4 = 1;
                    j4 = l;
                    k2 = awayTactic;
                }
                int l4 = Util.random(2);
                int i5;
                // Nibble 3 (bits 12-15) of the winner's tactic gives a coin-flip extra goal when
                // above 6, and another when above 8.
                if((i5 = k2 >> 12 & 0xf) > 6 && Util.random(2) == 0)
                    l4++;
                if(i5 > 8 && Util.random(2) == 0)
                    l4++;
                // j4 is the losing side's margin. A margin of 100 or less adds 3 goals, under 400
                // adds 2, and anything else adds 1.
                if(j4 <= maxLines)
                    l4 += 3;
                else
                if(j4 < farDistance)
                    l4 += 2;
                else
                    l4++;
                goals[i4] = l4;
                // Negative loser goals clamp to 0. Against a winner with more than 3, the loser is
                // cut again and capped at 3.
                goals[(i4 + 1) % 2] = l4 - (Util.random(l4) + 1);
                if(goals[(i4 + 1) % 2] < 0) {
                    goals[(i4 + 1) % 2] = 0;
                } else
                if(goals[i4] > 3 && goals[(i4 + 1) % 2] > 0) {
                    goals[(i4 + 1) % 2] -= Util.random(goals[(i4 + 1) % 2]);
                    if(goals[(i4 + 1) % 2] > 3)
                        goals[(i4 + 1) % 2] = 3;
                }
            } else {
                // A level score: both sides get the same count.
                goals[1] = goals[0] = Util.random(1) + Util.random(4) / 3 + Util.random(4) / 3;
            }
            sc = goals;
        }
        // tg is 0 for a home win, 1 for an away win and 2 for a draw.
        int tg = 2;
        int gA = sc[0];
        int gB = sc[1];
        if(gA > gB)
            tg = 0;
        else
        if(gA < gB)
            tg = 1;
        if(h == playerId || a == playerId) {
            for(int j_ = 0; j_ < 16; j_++) {
                tryActivate(players[j_], false);
            }
        }

        // Points are added only when the player is the home side.
        if(h == playerId)
            addPoints((cellData[idx << 2] & 6) != 0);
        applyResult(idx, tg, h, a, sc[0], sc[1]);
    }

    private void applyResult(int idx, int tg, int h, int a, int gA, int gB) {
        // Home goals go in the high byte and away goals in the low byte, so 2-1 is stored as
        // 0x0201.
        cellMarks[idx] = (short)(gA << 8 | gB);
        // Bit 0 entries use the cardIds table. Bits 1 and 2 mark the two competitions, labelled by
        // texts 334 and 335.
        if((cellData[idx << 2] & 1) == 1) {
            applyCardRule(cardIds, h, a, gA, gB);
            return;
        }
        if((cellData[idx << 2] & 2) == 2) {
            if((cellData[idx << 2] & 0x20) == 32) {
                String s = cardNameAt(h);
                String s1 = cardNameAt(a);
                addListItem(0, 192, currentDay, -1, -1, new String[] {
                    tg == 0 ? s : s1, Util.texts[334]
                });
                return;
            }
            // A 0x10 winner goes into the next 0x20 entry, and a 0x8 winner into the next 0x10
            // entry.
            if((cellData[idx << 2] & 0x10) == 16) {
                int h_ = 0;
                int ii = eventIndex;
                do {
                    if(ii >= cellData.length >> 2)
                        break;
                    if((cellData[ii << 2] & 2) != 2 || (cellData[ii << 2] & 0x20) != 32) {
                        ii++;
                    } else {
                        // Fills the first empty (-1) slot of the next 0x20 entry of the same
                        // competition. If both slots are taken, nothing is written.
                        if(cellData[(ii << 2) + 2] == -1)
                            cellData[(ii << 2) + 2] = (short)(tg == 0 ? h : a);
                        else
                        if(cellData[(ii << 2) + 3] == -1)
                            cellData[(ii << 2) + 3] = (short)(tg == 0 ? h : a);
                        break;
                    }
                } while(true);
                // A draw (tg 2) advances the away side here, so b_ is always the side that does
                // not advance.
                int b_ = tg != 0 ? h : a;
                if(b_ == playerId)
                    addListItem(0, 195, currentDay, -1, -1, new String[] {
                        cardNameAt(playerId), Util.texts[334]
                    });
                if(cellData[(ii << 2) + 2] != -1 && cellData[(ii << 2) + 3] != -1)
                    addListItem(0, 191, currentDay, -1, -1, new String[] {
                        Util.texts[334], Util.texts[334], cardNameAt(cellData[(ii << 2) + 2]), cardNameAt(cellData[(ii << 2) + 3])
                    });
                return;
            }
            if((cellData[idx << 2] & 8) == 8) {
                int h_ = 0;
                for(int ii = eventIndex; ii < cellData.length >> 2; ii++) {
                    if((cellData[ii << 2] & 2) == 2 && (cellData[ii << 2] & 0x10) == 16) {
                        if(cellData[(ii << 2) + 2] == -1) {
                            cellData[(ii << 2) + 2] = (short)(tg == 0 ? h : a);
                            break;
                        }
                        if(cellData[(ii << 2) + 3] == -1) {
                            cellData[(ii << 2) + 3] = (short)(tg == 0 ? h : a);
                            break;
                        }
                        // h_ counts matching entries that are already full; the search gives up
                        // after two of them.
                        h_++;
                    }
                    if(h_ == 2)
                        break;
                }

                // a_ is the side that advances (away on a draw); it gets message 194, and the
                // other side gets 195.
                int a_ = tg != 0 ? a : h;
                if(a_ == playerId)
                    addListItem(0, 194, currentDay, -1, -1, new String[] {
                        Util.texts[334]
                    });
                else
                if((tg != 0 ? h : a) == playerId)
                    addListItem(0, 195, currentDay, -1, -1, new String[] {
                        cardNameAt(playerId), Util.texts[334]
                    });
                return;
            }
            // The flags word shifted right by 13 picks the group row; for example, flags 0x4002
            // select cardData[2].
            applyCardRule(cardData[cellData[idx << 2] >> 13], h, a, gA, gB);
            return;
        }
        if((cellData[idx << 2] & 0x20) == 32) {
            String s = cardNameAt(h);
            String s1 = cardNameAt(a);
            addListItem(0, 192, currentDay, -1, -1, new String[] {
                tg == 0 ? s : s1, Util.texts[335], (tg == 0 ? gA : gB) + "", (tg == 0 ? gB : gA) + ""
            });
            return;
        }
        if((cellData[idx << 2] & 0x10) == 16) {
            int d_ = 0;
            int ii = eventIndex;
            do {
                if(ii >= cellData.length >> 2)
                    break;
                if((cellData[ii << 2] & 4) != 4 || (cellData[ii << 2] & 0x20) != 32) {
                    ii++;
                } else {
                        if(cellData[(ii << 2) + 2] == -1)
                            cellData[(ii << 2) + 2] = (short)(tg == 0 ? h : a);
                        else
                        if(cellData[(ii << 2) + 3] == -1)
                            cellData[(ii << 2) + 3] = (short)(tg == 0 ? h : a);
                        break;
                }
            } while(true);
            // Same rule as above: on a draw the home side is the one out.
            d_ = tg != 0 ? h : a;
            if(d_ == playerId)
                addListItem(0, 195, currentDay, -1, -1, new String[] {
                    cardNameAt(playerId), Util.texts[335]
                });
            if(cellData[(ii << 2) + 2] != -1 && cellData[(ii << 2) + 3] != -1)
            addListItem(0, 191, currentDay, -1, -1, new String[] {
                    Util.texts[335], Util.texts[335], cardNameAt(cellData[(ii << 2) + 2]), cardNameAt(cellData[(ii << 2) + 3])
                });
            return;
            }
            if((cellData[idx << 2] & 8) == 8) {
            for(int ii = eventIndex; ii < cellData.length >> 2; ii++)
            if((cellData[ii << 2] & 4) == 4 && (cellData[ii << 2] & 0x10) == 16) {
            if(cellData[(ii << 2) + 2] == -1) {
                    cellData[(ii << 2) + 2] = (short)(tg == 0 ? h : a);
                    break;
                    }
                    if(cellData[(ii << 2) + 3] == -1) {
                        cellData[(ii << 2) + 3] = (short)(tg == 0 ? h : a);
                        break;
                    }
                }

                int c_ = tg != 0 ? a : h;
                if(c_ == playerId)
                addListItem(0, 194, currentDay, -1, -1, new String[] {
                    Util.texts[335]
                    });
                else
                if((tg != 0 ? h : a) == playerId)
                addListItem(0, 195, currentDay, -1, -1, new String[] {
                    cardNameAt(playerId), Util.texts[335]
                });
                return;
                }
                applyCardRule(cardSlots[cellData[idx << 2] >> 13], h, a, gA, gB);
                }
                }
