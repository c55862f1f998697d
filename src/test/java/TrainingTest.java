import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

/**
 * Issue 20: a heavy plan for the defenders (page 29), a light one (all rest) for an older player
 * in middling form (page 30), two weeks on: the plans stay, skills move as plan, form and age
 * give, and the chart (page 31) shows the new values.
 */
public class TrainingTest {
    static CalendarScreen game;

    static Object get(String field) {
        return GameDriver.get(game, field);
    }

    static void keys(int key, int times) {
        GameDriver.press(key, times);
    }

    @Test
    public void plansStaySkillsMoveAndTheChartFollows() {
        GameDriver.toMainMenu();
        game = GameDriver.newCareer(0);
        Profile[] players = (Profile[]) get("players");
        int count = ((Number) get("squadSize")).intValue();
        // Age at or past 28 and form under 80 give no positive bonus: nothing can rise.
        int light = -1;
        // Scans from the last player down and keeps the first whose high nibble of stats[0] is
        // above 1, with age stats[11] at least 28 and form stats[10] under 80.
        for (int i = count - 1; i >= 0 && light < 0; i--) {
            byte[] s = players[i].stats;
            light = (s[0] >> 4) > 1 && s[11] >= 28 && s[10] < 80 ? i : -1;
        }
        assertTrue(light >= 0);
        // No injury chance (stats[9]): a starter hurt on the way would refuse the match (dialog 15).
        for (Profile p : players) {
            if (p != null) {
                // Applies to every player, not only the light one.
                p.stats[9] = 0;
            }
        }
        byte[][] before = new byte[count][];
        for (int i = 0; i < count; i++) {
            // Copies are needed because the stats arrays change in place during the weeks.
            before[i] = players[i].stats.clone();
        }

        // Defenders: Technique and Running 0:00, Sprints and Weights 1:00.
        GameDriver.wheelTo(-4);
        GameDriver.wheelTo(29);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.DOWN);
        keys(GameDriver.LEFT, 3);
        GameDriver.press(GameDriver.DOWN);
        keys(GameDriver.RIGHT, 3);
        keys(GameDriver.DOWN, 3);
        keys(GameDriver.LEFT, 3);
        keys(GameDriver.UP, 2);
        keys(GameDriver.RIGHT, 3);
        // Index 0 is rest. Totals stay at 3:00: the default 0+6*30=180, and heavy
        // 0+0+60+60+30+0+30=180.
        byte[] heavy = {0, 0, 60, 60, 30, 0, 30};
        assertArrayEquals(heavy, ((byte[][]) get("groupTraining"))[1]);
        assertTrue(GameDriver.paintCareer().contains("|1:00|"));

        // The light player: every drill to 0:00, 3:00 of rest.
        GameDriver.press(GameDriver.BACK);
        GameDriver.wheelTo(30);
        // Assumes page 30 lists the players in squad order.
        keys(GameDriver.RIGHT, light);
        for (int row = 1; row < 7; row++) {
            GameDriver.press(GameDriver.DOWN);
            keys(GameDriver.LEFT, 3);
        }
        // The cast is needed because 180 exceeds the byte range; the byte holds -76. Rest absorbs
        // the six drills' 6*30 = 180.
        byte[] rest = {(byte) 180, 0, 0, 0, 0, 0, 0};
        byte[][] plans = (byte[][]) get("playerTraining");
        assertArrayEquals(rest, plans[light]);
        assertTrue(GameDriver.paintCareer().contains("|3:00|"));

        // Two weeks on; at the fixture, a slider changed from the preview counts for the result.
        GameDriver.press(GameDriver.BACK);
        GameDriver.press(GameDriver.UP);
        byte[][][] chart = (byte[][][]) get("skillHistory");
        boolean simulated = false;
        // At most 40 rounds. It stops once a match was simulated and the chart's first entry is no
        // longer -1 (empty).
        for (int i = 0; i < 40 && !(simulated && chart[0][0][0] != -1); i++) {
            if (game.screen == 11) {
                GameDriver.wheelTo(26);
                int old = (Integer) get("teamTactics");
                GameDriver.press(GameDriver.DOWN);
                // Mentality is bits 4 to 7. It goes up below 10 and down otherwise, so the value
                // always changes and the wait below ends.
                GameDriver.press((old >> 4 & 15) < 10 ? GameDriver.RIGHT : GameDriver.LEFT);
                GameDriver.waitFor("Mentality", () -> (Integer) get("teamTactics") != old);
                int tactic = (Integer) get("teamTactics");
                GameDriver.press(GameDriver.BACK);
                GameDriver.wheelTo(10);
                GameDriver.waitFor("play or simulate", () -> (Boolean) get("popupOpen"));
                GameDriver.press(GameDriver.DOWN);
                GameDriver.waitFor("simulate", () -> (Integer) get("popupSelection") == 1);
                GameDriver.press(GameDriver.FIRE);
                GameDriver.waitFor("the result", () -> game.screen == 12);
                boolean home = ((Number) get("homeTeamId")).intValue() == ((Number) get("clubId")).intValue();
                assertEquals(tactic, get(home ? "homeTactic" : "awayTactic"));
                simulated = true;
            } else if (game.screen == 8) {
                GameDriver.press(GameDriver.BACK);
            } else {
                GameDriver.wheelTo(game.screen == 12 ? -101 : -100);
                GameDriver.sleep(500);
            }
        }
        assertTrue(simulated && chart[0][0][0] != -1);

        for (int i = 0; i < count; i++) {
            // Defenders have high nibble 1 in stats[0]. Everyone else keeps the default: no rest,
            // 0:30 of each drill.
            byte[] plan = i == light ? rest : (players[i].stats[0] >> 4) == 1 ? heavy : new byte[] {0, 30, 30, 30, 30, 30, 30};
            assertArrayEquals("plan of " + i, plan, plans[i]);
            // History holds 8 weeks. The last filled column is the newest.
            int last = 7;
            while (chart[i][0][last] == -1) {
                last--;
            }
            for (int skill = 3; skill <= 8; skill++) {
                // Chart rows 0 to 5 hold skills 3 to 8.
                assertEquals(players[i].stats[skill], chart[i][skill - 3][last]);
                if (i == light) {
                    assertTrue("skill " + skill + " rose", players[i].stats[skill] <= before[i][skill]);
                }
            }
        }
        assertArrayEquals(heavy, ((byte[][]) get("groupTraining"))[1]);
        boolean moved = false;
        for (int i = 0; i < count; i++) {
            moved |= (players[i].stats[0] >> 4) == 1 && !Arrays.equals(before[i], players[i].stats);
        }
        assertTrue("no defender's skill moved", moved);

        // The chart page: the light player's six lines end at his skills.
        if (game.screen == 8) {
            GameDriver.press(GameDriver.BACK);
        }
        GameDriver.wheelTo(game.screen == 12 ? -101 : -100);
        GameDriver.waitFor("the home page", () -> game.screen == 0);
        GameDriver.wheelTo(-4);
        GameDriver.wheelTo(31);
        keys(GameDriver.DOWN, light);
        GameDriver.press(GameDriver.FIRE);
        int who = light;
        // Needed because light is reassigned in its loop and so cannot be used in the lambda.
        GameDriver.waitFor("his chart", () -> (Byte) get("anchor") == who);
        int[][] lines = (int[][]) get("skillChart");
        for (int skill = 3; skill <= 8; skill++) {
            // The chart's second point of each line is history column 0.
            assertEquals(chart[light][skill - 3][0], lines[skill - 3][1]);
        }
        // An exception while painting the chart fails the test.
        GameDriver.paintCareer();
    }
}
