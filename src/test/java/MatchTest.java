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
    static CalendarScreen game;

    static int i(String field) {
        return ((Number) GameDriver.get(game, field)).intValue();
    }

    /** Moves the in-match popup's cursor to the entry and fires it. */
    static void popup(int entry) {
        while (i("menuStep") != entry) {
            GameDriver.press(i("menuStep") < entry ? GameDriver.DOWN : GameDriver.UP);
        }
        GameDriver.press(GameDriver.FIRE);
    }

    static byte[] tableRow(int club) {
        byte[] table = (byte[]) GameDriver.get(game, "cardIds");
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
        long end = System.currentTimeMillis() + 180000;
        while (!(i("screen") == 12 && i("lastA") == 11 && !Utils.busy)) {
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
        int club = i("playerId");
        byte[] before = tableRow(club);
        String page10 = GameDriver.paintCareer();
        assertTrue(page10, page10.contains(Utils.labels[270] + "|") && page10.contains(Utils.labels[271] + "|"));

        GameDriver.press(GameDriver.FIRE); // play
        GameDriver.waitFor("the kick-off wait", () -> i("screen") == 7);
        assertTrue("clock and score header", GameDriver.paintCareer().contains("00:00|"));
        GameDriver.waitFor("the live match", () -> i("screen") == 6 && Utils.foulCount > 20);
        boolean home = i("activeId") == club;
        Game mine = home ? Utils.homeTeam : Utils.awayTeam;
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
        GameDriver.waitFor("the menu", () -> i("scrollLimit") == 0);
        popup(0); // substitutions: starter 9 off, reserve 12 on
        Profile[] squad = (Profile[]) GameDriver.get(game, home ? "activeUnits" : "awayPlayers");
        Profile sub = squad[12];
        GameDriver.squadRow(game, 9);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.squadRow(game, 12);
        GameDriver.press(GameDriver.FIRE);
        byte[] queue = ((byte[][]) GameDriver.get(game, "grid"))[home ? 0 : 1];
        assertArrayEquals(new byte[] {9, 12, 0}, java.util.Arrays.copyOfRange(queue, 6, 9));
        GameDriver.press(GameDriver.BACK);
        int tactic = mine.packedState;
        popup(1); // tactics: the second slider one step
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.BACK);
        assertTrue("tactic changed", mine.packedState != tactic);
        popup(3); // options: match speed 10
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.RIGHT, 2);
        assertEquals(10, i("formationChoice"));
        GameDriver.press(GameDriver.BACK);
        popup(6); // resume
        GameDriver.waitFor("play resumed", () -> i("mode") == 4 && i("scrollLimit") == -1);
        long end = System.currentTimeMillis() + 60000;
        while (!onPitch(sub)) {
            assertTrue("the substitute comes on at a stop", System.currentTimeMillis() < end && i("moveTarget") != -1);
            GameDriver.sleep(100);
        }

        // Finishing fast at once: the substitute mostly still walks on (the steps 98/99 of his
        // walk must still end the hold on the match).
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the menu", () -> i("scrollLimit") == 0);
        popup(4); // finish fast
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the fast finish", () -> i("screen") == 13 || i("screen") == 12);
        toResult(new java.util.HashSet<>());

        short score = ((short[]) GameDriver.get(game, "cellMarks"))[i("selectedIndex")];
        int[] goals = new int[2];
        String[][] log = (String[][]) GameDriver.get(game, "menuText");
        for (int side = 0; side < 2; side++) {
            for (String entry : log[side]) {
                if (entry.matches("(GS|PS|OG) .*")) {
                    goals[side]++;
                    boolean own = false;
                    for (Profile p : (Profile[]) GameDriver.get(game, side == 0 ? "activeUnits" : "awayPlayers")) {
                        own |= entry.startsWith("GS " + p.name + " ");
                    }
                    assertTrue(entry + " scored for its side", own || !entry.startsWith("GS"));
                }
            }
        }
        assertEquals("home goals from the log", goals[0], score >> 8);
        assertEquals("away goals from the log", goals[1], score & 0xf);
        assertTrue(GameDriver.paintCareer().contains((score >> 8) + " - " + (score & 0xf)));
        int[] stats = (int[]) GameDriver.get(game, "itemCodes");
        assertTrue("both sides had the ball", stats[12] > 0 && stats[13] > 0 && stats[12] + stats[13] == 100);
        byte[] after = tableRow(club);
        int gf = home ? score >> 8 : score & 0xf, ga = home ? score & 0xf : score >> 8;
        assertEquals("played", before[1] + 1, after[1]);
        assertEquals("goals for", before[5] + gf, after[5]);
        assertEquals("goals against", before[6] + ga, after[6]);
        assertEquals("points", before[7] + (gf > ga ? 3 : gf == ga ? 1 : 0), after[7]);

        GameDriver.wheelTo(12); // the report
        GameDriver.waitFor("page 12", () -> i("lastA") == 12);
        String report = GameDriver.paintCareer();
        for (String[] side : log) {
            for (String entry : side) {
                assertTrue(entry + " in " + report, entry.length() < 2 || report.contains(entry.substring(3)));
            }
        }
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("page 11", () -> i("lastA") == 11);
        GameDriver.wheelTo(13); // the statistics
        GameDriver.waitFor("page 13", () -> i("lastA") == 13);
        String page13 = GameDriver.paintCareer();
        assertTrue(page13, page13.contains(Utils.labels[371] + "|"));
        GameDriver.press(GameDriver.DOWN, 6);
        page13 = GameDriver.paintCareer();
        assertTrue(page13, page13.contains(Utils.labels[377] + "|") && page13.contains(stats[12] + "|") && page13.contains(stats[13] + "|"));
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("page 11", () -> i("lastA") == 11);
        while (i("lastCol") != 0) {
            GameDriver.press(GameDriver.LEFT); // back to going on
        }
    }

    /**
     * A live match at Fast speed: fouls are counted, set pieces other than goal kicks are taken
     * (a throw-in, corner, free kick or penalty: their takers' behaviours), and each side's shots
     * include its shots on target. Issue 34: first, a free kick set at a stop just outside the away
     * side's box, 9,000 units out from its goal, has its wall of four or five between the ball
     * and that goal.
     */
    @Test
    public void aLiveMatchHasFoulsSetPiecesAndShots() {
        toOwnFixture();
        GameDriver.press(GameDriver.FIRE); // play
        GameDriver.waitFor("the ball in play", () -> i("screen") == 6 && Utils.foulCount > 20 && !Utils.hasPendingAction());
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the menu", () -> i("scrollLimit") == 0);
        Vec2 goal = Utils.getKickPoint(Utils.awayTeam.side);
        Utils.setBallPosition(goal.x + (goal.x < 22208 ? 9000 : -9000), goal.y);
        Utils.handleAction(1, 0, null); // a home free kick, as Unit's foul sets it
        popup(6);
        GameDriver.waitFor("the taker", () -> java.util.Arrays.stream(Utils.homeTeam.units).anyMatch(u -> u.behavior == 18));
        Vec2 ball = new Vec2(Utils.ballPos);
        long wall = java.util.Arrays.stream(Utils.awayTeam.units)
                .filter(u -> u.pos.dist(ball) < 2500 && u.pos.dist(goal) < ball.dist(goal)).count();
        assertTrue("the wall between the ball and the goal: " + wall, wall >= 4);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the menu", () -> i("scrollLimit") == 0);
        popup(3); // options: match speed 10
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.RIGHT, 2);
        GameDriver.press(GameDriver.BACK);
        popup(6); // resume
        java.util.Set<Integer> taken = new java.util.HashSet<>();
        toResult(taken);
        int[] stats = (int[]) GameDriver.get(game, "itemCodes");
        assertTrue("fouls", stats[6] + stats[7] > 0);
        taken.retainAll(java.util.Arrays.asList(8, 34, 18, 19));
        assertTrue("a set piece other than a goal kick", !taken.isEmpty());
        assertTrue("home shots include those on target", stats[0] >= stats[2]);
        assertTrue("away shots include those on target", stats[1] >= stats[3]);
    }
}
