public final class CalendarScreen {
    // variables workspace
    private Utils                         util;
    private int                           phase;
    private boolean                       dirty;
    // data ranking
    public byte[]                         cardIds;
    public byte[]                         cardFlags;
    // data state
    public int                            playerId;
    // data legs
    private static int[][]                cardMeta      = null;
    // variables table
    public short                          endMinute;
    private short[][]                     cardTable;
    // variables layout
    private byte                          alertLevel;
    // variables screen
    private int                           buffer;

    /**
     * Sums player strength per side: summary[0] from stats[4] and summary[1] from stats[3];
     * refreshplayersBuf needs at least as many entries as the record read for id.
     */
    private int[] getOverall(Profile[] refreshplayersBuf, int id) {
        byte[] legTeams = readRecord(id);
        int[] summary = {0, 0};
        for (int i = 0; i < legTeams.length; i++) {
            // The high nibble is the slot's position; a negative byte shifts to a negative value
            // and falls to the default case, adding nothing.
            int b1 = legTeams[i] >> 4;
            int b4 = refreshplayersBuf[i].stats[0] >> 4;
            int obj = 100;
            // a player out of his main position loses strength
            if (b1 != b4) {
                if (b1 == (refreshplayersBuf[i].stats[1] >> 4)) {
                    // A second-position match keeps 85%, e.g. stats[4] 80 gives 80 * 85 / 100 =
                    // 68; integer division drops fractions.
                    obj = 85;
                } else {
                    obj = 75;
                }
            }
            switch (b1) {
                case  0: summary[0] += refreshplayersBuf[i].stats[4] * obj / 100; break;
                case  1: summary[0] += refreshplayersBuf[i].stats[4] * obj / 100; break;
                // Position 2 splits evenly, e.g. stats[4] 80 at full strength adds 40 to the first
                // total.
                case  2: summary[0] += refreshplayersBuf[i].stats[4] * obj / 100 / 2;
                         summary[1] += refreshplayersBuf[i].stats[3] * obj / 100 / 2;
                break;
                case  3: summary[1] += refreshplayersBuf[i].stats[3] * obj / 100; break;
                default: break;
            }
        }
        return summary;
    }

    /**
     * Each row is 8 bytes: id, played, won, drawn, lost, goals for, goals against, points. Only
     * the first row with a matching id changes; an unknown id changes nothing.
     */
    private void setScore(byte[] records, int homeid, int awayid, int homegoal, int awaygoal) {
        byte b = 0;
        while (b < (records.length >> 3)) {
            if (records[b << 3] != homeid) {
                ++b;
                continue;
            }
            ++records[(b << 3) + 1];
            if (homegoal > awaygoal) {
                ++records[(b << 3) + 2];
                // A win is worth 3 points and a draw 1; byte counters wrap past 127.
                records[(b << 3) + 7] = (byte) (records[(b << 3) + 7] + 3);
            }
            else if (homegoal < awaygoal) {
                ++records[(b << 3) + 4];
            }
            else {
                ++records[(b << 3) + 3];
                ++records[(b << 3) + 7];
            }
            records[(b << 3) + 5] = (byte) (records[(b << 3) + 5] + homegoal);
            records[(b << 3) + 6] = (byte) (records[(b << 3) + 6] + awaygoal);
            bubbleRow(b, records);
            break;
        }

        // Rescans from row 0 because bubbleRow may have moved rows after the home update.
        for (b = 0; b < (records.length >> 3); ++b) {
            if (records[b << 3] == awayid) {
                ++records[(b << 3) + 1];
                if (homegoal < awaygoal) {
                    ++records[(b << 3) + 2];
                    records[(b << 3) + 7] = (byte) (records[(b << 3) + 7] + 3);
                }
                else if (homegoal > awaygoal) {
                    ++records[(b << 3) + 4];
                }
                else {
                    ++records[(b << 3) + 3];
                    ++records[(b << 3) + 7];
                }
                records[(b << 3) + 5] = (byte) (records[(b << 3) + 5] + awaygoal);
                records[(b << 3) + 6] = (byte) (records[(b << 3) + 6] + homegoal);
                bubbleRow(b, records);
                break;
            }
        }

    }
    /**
     * Returns {home goals, away goals}; with autocall the result is a shoot-out whose totals never
     * tie.
     */
    private int[] rollScores(int home, int away, boolean autocall, int homematches, int awaymatches) {
        short homestat = 0;
        short awaystat = 0;
        int[] scores = new  int[2];
        if (home == playerId)
            homestat = endMinute;
        else if (away == playerId)
            awaystat = endMinute;
        // A match here replaces the endMinute value; the break leaves only the inner loop.
        for (int b1 = 0; b1 < cardMeta.length; ++b1) {
            for (int b2 = 0; b2 < (cardMeta[b1].length >> 2); ++b2) {
                if (home == cardMeta[b1][b2 << 2]) {
                    homestat = cardTable[b1][b2];
                }
                if (away == cardMeta[b1][b2 << 2]) {
                    awaystat = cardTable[b1][b2];
                }
                if(homestat != 0 && awaystat != 0) {
                    break;
                }
            }
        }
        int statsum = homestat + awaystat + Utils.nextRandom(500);
        int totalstat = Utils.nextRandomAbs(statsum);
        // The stronger side wins if the roll falls below its stat; the rest splits in half, the
        // lower half an upset, the upper a draw. E.g. 300, 200 and 100 extra: sum 600, below 300
        // home wins, 300 to 449 away wins, else draw.
        if (homestat > awaystat) {
            if(totalstat < homestat) {
                // Each (1 + roll) / 90 term adds a goal only when 1 + roll reaches 90; Math.max
                // keeps the winner at least one ahead.
                scores[1] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
                scores[0] = scores[1] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
            }
            else if (totalstat - homestat < (statsum - homestat) >> 1) {
                scores[0] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
                scores[1] = scores[0] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
            }
            else {
                scores[1] = scores[0] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 95;
            }
        }
        else if(totalstat < awaystat ) {
            scores[0] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
            scores[1] = scores[0] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
        }
        else if (totalstat - awaystat < (statsum - awaystat) >> 1) {
            scores[1] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
            scores[0] = scores[1] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
        }
        else {
            scores[0] = scores[1] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 95;
        }
        if (autocall) {
            // penalty shoot-out: up to 7 rounds, stopping early after round 3 or 5 once the totals differ
            int b2 = 0;
            int b3 = 0;
            // The loop continues while the round is not 3 or 5, or the totals are equal.
            for (int b4 = 0; b4 < 7 && ((b4 != 3 && b4 != 5) || (b2 <= b3 && b2 >= b3)); ++b4) {
                b2 += Utils.nextRandomAbs(2);
                b3 += Utils.nextRandomAbs(2);
            }
            // A tie after 7 rounds is settled by one coin flip giving a single side the extra
            // goal.
            if (b2 == b3) {
                homematches = Utils.nextRandomAbs(2);
                b2 += homematches;
                b3 += 1 - homematches;
            }
            scores[0] = b2;
            scores[1] = b3;
        }
        return scores;
    }

    /**
     * Moves a row up while it beats the one above on points, then goal difference, then goals for;
     * only if it did not move up, moves it down while the row below beats it.
     */
    private void bubbleRow(byte pos, byte[] table) {
        boolean bubble = false;
        byte point = table[(pos << 3) + 7];
        if (pos > 0) {
            byte nregip = (byte) (pos - 1);
            byte npoint = table[(nregip << 3) + 7];
            if (point > npoint) {
                bubble = true;
            }
            else if (point == npoint) {
                int diff1 = table[(pos << 3) + 5] - table[(pos << 3) + 6];
                int diff2 = table[(nregip << 3) + 5] - table[(nregip << 3) + 6];
                if (diff1 > diff2) {
                    bubble = true;
                }
                else if (diff1 == diff2 && table[(pos << 3) + 5] > table[(nregip << 3) + 5]) {
                    bubble = true;
                }
            }
            if (bubble) {
                for (int b6 = 0; b6 < 8; ++b6) {
                    byte b7 = table[(pos << 3) + b6];
                    table[(pos << 3) + b6] = table[(nregip << 3) + b6];
                    table[(nregip << 3) + b6] = b7;
                }
                bubbleRow(nregip, table);
            }
        }
        if (!bubble && pos < (table.length >> 3) - 1) {
            bubble = false;
            byte nregip = (byte) (pos + 1);
            byte npoint = table[(nregip << 3) + 7];
            if (point < npoint) {
                bubble = true;
            }
            else if (point == npoint) {
                int diff1 = table[(pos << 3) + 5] - table[(pos << 3) + 6];
                int diff2 = table[(nregip << 3) + 5] - table[(nregip << 3) + 6];
                if (diff1 < diff2) {
                    bubble = true;
                }
                else if (diff1 == diff2 && table[(pos << 3) + 5] < table[(nregip << 3) + 5]) {
                    bubble = true;
                }
            }
            if (bubble) {
                for (int i = 0; i < 8; ++i) {
                    byte temp = table[(pos << 3) + i];
                    table[(pos << 3) + i] = table[(nregip << 3) + i];
                    table[(nregip << 3) + i] = temp;
                }
                bubbleRow(nregip, table);
            }
        }
        // Reference check: only the cardIds table tracks the player's row position in alertLevel.
        if (table == cardIds && table[pos << 3] == playerId) {
            alertLevel = pos;
        }
    }

}
