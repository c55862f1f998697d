import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 18 (with the play side of 8 and 12): at the own fixture (page 10: play or result only)
 * the player plays: the kick-off wait (screen 7), the live match (screen 6) where both teams
 * move, the in-match menu (a substitution queued and brought on at the next stop, a tactic
 * change, the speed), then finishing fast (screen 13). The result (page 11) gives the score of
 * the goal log, the report (page 12) its scorers, the statistics (page 13) the possession, and
 * the league table counts the result. Issue 28: a live match has fouls, set pieces and shots.
 */
public class MatchTest {
    /**
     * The career is shared by the tests of this class. Whichever runs first starts it, and each
     * later one goes on to the next own fixture.
     */
    static CalendarScreen game;

    static int i(String field) {
        // Reading through Number works for byte, short and int fields alike.
        return ((Number) GameDriver.get(game, field)).intValue();
    }

    /** Moves the in-match popup's cursor to the entry and fires it. */
    static void popup(int entry) {
        while (i("popupSelection") != entry) {
            GameDriver.press(i("popupSelection") < entry ? GameDriver.DOWN : GameDriver.UP);
        }
        GameDriver.press(GameDriver.FIRE);
    }

    static byte[] tableRow(int club) {
        byte[] table = (byte[]) GameDriver.get(game, "leagueTable");
        // Each table row is 8 bytes with the club in byte 0, so the club in row 2 holds bytes
        // 16-23. The checks below read played at 1, goals at 5 and 6, points at 7.
        for (int row = 0; row < table.length; row += 8) {
            if (table[row] == club) {
                return java.util.Arrays.copyOfRange(table, row, row + 8);
            }
        }
        throw new AssertionError("club " + club + " not in the table");
    }

    static boolean onPitch(Profile player) {
        Unit[] units = Utils.actors;
        return units != null && java.util.Arrays.stream(units).anyMatch(u -> u.profile == player);
    }

    /**
     * Draws the unit at the centre spot (the middle of the screen, x 120) as the match view does,
     * facing the heading, and returns the left and right edges of its sprite.
     */
    static int[] spriteEdges(Unit unit, int heading) throws Exception {
        int[] edges = new int[2];
        org.microemu.device.j2se.J2SEMutableImage image = new org.microemu.device.j2se.J2SEMutableImage(240, 320);
        javax.microedition.lcdui.Graphics g = new org.microemu.device.j2se.J2SEDisplayGraphics(
                (java.awt.Graphics2D) image.getImage().getGraphics(), image) {
            // This records where the sprite would land instead of drawing it.
            public void drawRegion(javax.microedition.lcdui.Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
                edges[0] = dx;
                edges[1] = dx + w;
            }
        };
        Vec2 was = new Vec2(unit.pos);
        int wasHeading = unit.heading;
        java.lang.reflect.Field selected = Utils.class.getDeclaredField("drawnUnit");
        selected.setAccessible(true);
        java.lang.reflect.Method draw = Utils.class.getDeclaredMethod("drawUnit", javax.microedition.lcdui.Graphics.class, int.class, int.class, int.class);
        draw.setAccessible(true);
        unit.pos.set(22208, 12000);
        unit.heading = heading;
        selected.set(null, unit);
        // drawUnit is private and takes the unit from drawnUnit, which is set just above.
        draw.invoke(null, g, 0, 120, 160);
        // The position and heading are restored so the match goes on unchanged.
        unit.pos.set(was);
        unit.heading = wasHeading;
        return edges;
    }

    /** The career of this test class, started by the first test, on to its next own fixture. */
    static void toOwnFixture() {
        if (game == null) {
            GameDriver.toMainMenu();
            game = GameDriver.newCareer(0);
        }
        GameDriver.toOwnFixture(game);
    }

    /** Waits for the result page after the match, adding the behaviours seen on the pitch. */
    static void toResult(java.util.Set<Integer> behaviours) {
        // The match has 180 s to reach the result; the 5 ms sleep samples behaviours often.
        long end = System.currentTimeMillis() + 180000;
        while (!(i("screen") == 12 && i("currentPage") == 11 && !Utils.busy)) {
            assertTrue("the result comes", System.currentTimeMillis() < end);
            Unit[] units = Utils.actors;
            for (int k = 0; units != null && k < units.length; k++) {
                behaviours.add(units[k].behavior);
            }
            GameDriver.sleep(5);
        }
    }

    @Test
    public void aPlayedMatchScoresFromItsGoalLogAndCountsInTheTable() {
        toOwnFixture();
        int club = i("clubId");
        byte[] before = tableRow(club);
        String page10 = GameDriver.paintCareer();
        assertTrue(page10, page10.contains(Utils.labels[270] + "|") && page10.contains(Utils.labels[271] + "|"));

        GameDriver.press(GameDriver.FIRE); // play
        GameDriver.waitFor("the kick-off wait", () -> i("screen") == 7);
        assertTrue("clock and score header", GameDriver.paintCareer().contains("00:00|"));
        GameDriver.waitFor("the live match", () -> i("screen") == 6 && Utils.matchClock > 20);
        boolean home = i("homeTeamId") == club;
        Game mine = home ? Utils.homeTeam : Utils.awayTeam;
        // The clone keeps the same Unit objects to compare, even if actors is replaced.
        Unit[] all = Utils.actors.clone();
        int[] xs = new int[all.length];
        for (int k = 0; k < all.length; k++) {
            xs[k] = all[k].pos.x;
        }
        int ball = Utils.ballPos.x;
        GameDriver.sleep(1500);
        int moved = 0;
        for (int k = 0; k < all.length; k++) {
            moved += xs[k] != all[k].pos.x ? 1 : 0;
        }
        assertTrue("players run: " + moved, moved > 10);
        assertTrue("the ball moves", ball != Utils.ballPos.x);

        GameDriver.press(GameDriver.BACK); // the in-match menu
        GameDriver.waitFor("the menu", () -> i("matchView") == 0);
        popup(0); // substitutions: starter 9 off, reserve 12 on
        Profile[] squad = (Profile[]) GameDriver.get(game, home ? "homeLineup" : "awayPlayers");
        Profile sub = squad[12];
        GameDriver.squadRow(game, 9);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.squadRow(game, 12);
        GameDriver.press(GameDriver.FIRE);
        // The array is held by reference, so the check after the swaps below reads it again.
        byte[] queue = ((byte[][]) GameDriver.get(game, "pendingSwaps"))[home ? 0 : 1];
        // Bytes 6-8 hold the player going off, the one coming on, then 0.
        assertArrayEquals(new byte[] {9, 12, 0}, java.util.Arrays.copyOfRange(queue, 6, 9));
        // Starters 9 and 5 swap at once, the queued change following its player; then a change of
        // mind for him (reserve 13, then 12 again): only slots 5 and 12 stay pending.
        for (int[] pair : new int[][] {{9, 5}, {5, 13}, {5, 12}}) {
            GameDriver.squadRow(game, pair[0]);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.squadRow(game, pair[1]);
            GameDriver.press(GameDriver.FIRE);
        }
        assertArrayEquals(new byte[] {5, 12, 0}, java.util.Arrays.copyOfRange(queue, 6, 9));
        // Here + binds before <<, so the shift is 0 or 16 plus the slot. The home bits are 0-15
        // and the away bits 16-31: slots 5 and 12 give 0x1020 at home and 0x10200000 away.
        assertEquals("pending slots", (1 << (home ? 0 : 16) + 5) | (1 << (home ? 0 : 16) + 12), i("pendingSwapMask"));
        GameDriver.press(GameDriver.BACK);
        int tactic = mine.packedTactics;
        popup(1); // tactics: the second slider one step
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.BACK);
        assertTrue("tactic changed", mine.packedTactics != tactic);
        popup(3); // options: match speed 10
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.RIGHT, 2);
        assertEquals(10, i("matchSpeed"));
        GameDriver.press(GameDriver.BACK);
        popup(6); // resume
        GameDriver.waitFor("play resumed", () -> i("softKeys") == 4 && i("matchView") == -1);
        long end = System.currentTimeMillis() + 60000;
        while (!onPitch(sub)) {
            // This fails if the match ends (matchPeriod -1) before the substitute appears.
            assertTrue("the substitute comes on at a stop", System.currentTimeMillis() < end && i("matchPeriod") != -1);
            GameDriver.sleep(100);
        }

        // Finishing fast at once: the substitute mostly still walks on (the steps 98/99 of his
        // walk must still end the hold on the match).
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the menu", () -> i("matchView") == 0);
        popup(4); // finish fast
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the fast finish", () -> i("screen") == 13 || i("screen") == 12);
        toResult(new java.util.HashSet<>());

        // The home goals sit in the high byte and the away goals in the low 4 bits: 0x0302 is 3-2.
        short score = ((short[]) GameDriver.get(game, "fixtureScores"))[i("currentFixture")];
        int[] goals = new int[2];
        String[][] log = (String[][]) GameDriver.get(game, "matchReport");
        for (int side = 0; side < 2; side++) {
            for (String entry : log[side]) {
                // Only these three prefixes are goals; the side's own-player check below applies
                // to GS alone.
                if (entry.matches("(GS|PS|OG) .*")) {
                    goals[side]++;
                    boolean own = false;
                    for (Profile p : (Profile[]) GameDriver.get(game, side == 0 ? "homeLineup" : "awayPlayers")) {
                        own |= entry.startsWith("GS " + p.name + " ");
                    }
                    assertTrue(entry + " scored for its side", own || !entry.startsWith("GS"));
                }
            }
        }
        assertEquals("home goals from the log", goals[0], score >> 8);
        assertEquals("away goals from the log", goals[1], score & 0xf);
        assertTrue(GameDriver.paintCareer().contains((score >> 8) + " - " + (score & 0xf)));
        int[] stats = (int[]) GameDriver.get(game, "matchStats");
        // The possession shares add up to 100.
        assertTrue("both sides had the ball", stats[12] > 0 && stats[13] > 0 && stats[12] + stats[13] == 100);
        byte[] after = tableRow(club);
        int gf = home ? score >> 8 : score & 0xf, ga = home ? score & 0xf : score >> 8;
        assertEquals("played", before[1] + 1, after[1]);
        assertEquals("goals for", before[5] + gf, after[5]);
        assertEquals("goals against", before[6] + ga, after[6]);
        // Three points for a win and one for a draw.
        assertEquals("points", before[7] + (gf > ga ? 3 : gf == ga ? 1 : 0), after[7]);

        GameDriver.wheelTo(12); // the report
        GameDriver.waitFor("page 12", () -> i("currentPage") == 12);
        String report = GameDriver.paintCareer();
        for (String[] side : log) {
            for (String entry : side) {
                // Entries shorter than 2 are skipped; otherwise the text after the 3-character
                // prefix must have been drawn.
                assertTrue(entry + " in " + report, entry.length() < 2 || report.contains(entry.substring(3)));
            }
        }
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("page 11", () -> i("currentPage") == 11);
        GameDriver.wheelTo(13); // the statistics
        GameDriver.waitFor("page 13", () -> i("currentPage") == 13);
        String page13 = GameDriver.paintCareer();
        assertTrue(page13, page13.contains(Utils.labels[371] + "|"));
        GameDriver.press(GameDriver.DOWN, 6);
        page13 = GameDriver.paintCareer();
        assertTrue(page13, page13.contains(Utils.labels[377] + "|") && page13.contains(stats[12] + "|") && page13.contains(stats[13] + "|"));
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("page 11", () -> i("currentPage") == 11);
        while (i("subMenuIndex") != 0) {
            GameDriver.press(GameDriver.LEFT); // back to going on
        }
    }

    /**
     * A cup final level after 90 minutes goes to extra time with each side's own players; every
     * period is cut short by moving its clock past the end.
     */
    @Test
    public void aLevelCupFinalGoesToExtraTime() {
        toOwnFixture();
        ((short[]) GameDriver.get(game, "fixtureList"))[i("currentFixture") << 2] = 0x22;
        GameDriver.press(GameDriver.FIRE); // play
        for (int next : new int[] {1, 2, 3, -1}) {
            GameDriver.waitFor("the period before " + next, () -> {
                int now = i("matchPeriod");
                if (now != next) {
                    // 1 << 20 (1,048,576) lies past any period's end. It is set again on every
                    // poll until the period changes.
                    Utils.matchClock = 1 << 20;
                    if (now < 2) {
                        // Before period 2 the scores are level so that 90 minutes lead to extra
                        // time; afterwards home leads by one so that 120 do not.
                        Utils.awayTeam.goalCount = Utils.homeTeam.goalCount; // level after 90 minutes
                    } else {
                        Utils.homeTeam.goalCount = Utils.awayTeam.goalCount + 1; // and not after 120
                    }
                }
                return now == next;
            });
            Profile[] home = (Profile[]) GameDriver.get(game, "homeLineup");
            // This checks only once the period before 2 has ended, on the first 11 units.
            for (int k = 0; next == 2 && k < 11; k++) {
                assertTrue("the home side's players at home in extra time", Utils.homeTeam.units[k].profile == home[k]);
            }
        }
        toResult(new java.util.HashSet<>());
    }

    /**
     * A live match at Fast speed: fouls are counted, set pieces other than goal kicks are taken
     * (a throw-in, corner, free kick or penalty: their takers' behaviours), and each side's shots
     * include its shots on target. Issue 34: first, a free kick set at a stop just outside the away
     * side's box, 9,000 units out from its goal, has its wall of four or five between the ball
     * and that goal.
     */
    @Test
    public void aLiveMatchHasFoulsSetPiecesAndShots() throws Exception {
        toOwnFixture();
        GameDriver.press(GameDriver.FIRE); // play
        GameDriver.waitFor("the ball in play", () -> i("screen") == 6 && Utils.matchClock > 20 && !Utils.hasPendingAction());
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the menu", () -> i("matchView") == 0);
        Unit marker = java.util.Arrays.stream(Utils.awayTeam.units).filter(Unit::canAct).findFirst().get();
        // The line runs from 2,000 above to 2,000 below the marker, so it passes through him.
        assertTrue("an opponent on a pass's line blocks it", !Utils.homeTeam.isPathClear(
                new Vec2(marker.pos.x, marker.pos.y - 2000), new Vec2(marker.pos.x, marker.pos.y + 2000), null, 1000));
        // Pausing keeps the loop from moving units while they are drawn; the sleep lets the
        // current frame end.
        Utils.loopPaused = true; // the game loop stands still while the test draws
        GameDriver.sleep(100);
        assertEquals("a runner facing left is drawn as the mirror of one facing right",
                240, spriteEdges(marker, 180)[0] + spriteEdges(marker, 270)[1]);
        Utils.loopPaused = false;
        Vec2 goal = Utils.getGoalCenter(Utils.awayTeam.side);
        // The ball is placed 9,000 units from the goal towards the middle, on whichever side of x
        // 22208 the goal lies.
        Utils.setBallPosition(goal.x + (goal.x < 22208 ? 9000 : -9000), goal.y);
        Utils.handleAction(1, 0, null); // a home free kick, as Unit's foul sets it
        popup(6);
        GameDriver.waitFor("the taker", () -> java.util.Arrays.stream(Utils.homeTeam.units).anyMatch(u -> u.behavior == 18));
        Vec2 ball = new Vec2(Utils.ballPos);
        long wall = java.util.Arrays.stream(Utils.awayTeam.units)
                .filter(u -> u.pos.dist(ball) < 2500 && u.pos.dist(goal) < ball.dist(goal)).count();
        assertTrue("the wall between the ball and the goal: " + wall, wall >= 4);
        for (Game team : new Game[] {Utils.homeTeam, Utils.awayTeam}) {
            Vec2 own = Utils.getGoalCenter(team.side);
            // in points from the own goal into the pitch.
            int in = own.x < 22208 ? 1 : -1;
            assertTrue("a foul 5,000 in is in the box", team.isInOwnBox(new Vec2(own.x + in * 5000, own.y)));
            assertTrue("one 7,000 in is not, at either end", !team.isInOwnBox(new Vec2(own.x + in * 7000, own.y)));
        }
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the menu", () -> i("matchView") == 0);
        popup(3); // options: match speed 10
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.RIGHT, 2);
        GameDriver.press(GameDriver.BACK);
        popup(6); // resume
        java.util.Set<Integer> taken = new java.util.HashSet<>();
        toResult(taken);
        int[] stats = (int[]) GameDriver.get(game, "matchStats");
        assertTrue("fouls", stats[6] + stats[7] > 0);
        taken.retainAll(java.util.Arrays.asList(8, 34, 18, 19));
        assertTrue("a set piece other than a goal kick", !taken.isEmpty());
        assertTrue("home shots include those on target", stats[0] >= stats[2]);
        assertTrue("away shots include those on target", stats[1] >= stats[3]);

        // A player on four yellows booked twice in one match (as Unit's foul books him): sent
        // off, and his yellow count starts again at 0.
        boolean home = i("homeTeamId") == i("clubId");
        int booked = i(home ? "homeBookings" : "awayBookings");
        Profile[] squad = (Profile[]) GameDriver.get(game, home ? "homeLineup" : "awayPlayers");
        int[] flags = game.playerConditions;
        int k = 1;
        // This takes the first lineup player from index 1 whose bookings bit is clear, whose
        // stats[0] is at least 16, and whose flags from bit 10 up are clear.
        while ((booked >> k & 1) != 0 || squad[k].stats[0] >> 4 == 0 || flags[squad[k].slot] >> 10 != 0) {
            k++;
        }
        // Bits 12-14 are set to 4: flags 0x000F become 0x400F.
        flags[squad[k].slot] = flags[squad[k].slot] & ~0x7000 | 4 << 12;
        int out = i("unavailableCount");
        game.bookPlayer(squad[k], 4);
        assertTrue("the second yellow", game.bookPlayer(squad[k], 4));
        // A result of 1 means only bit 10 is left above the low bits, so bits 12-14 are back to 0:
        // 0x040F >> 10 is 1.
        assertEquals("sent off, no yellows left", 1, flags[squad[k].slot] >> 10);
        assertEquals("one more player out", out + 1, i("unavailableCount"));
    }
}
