/*
 * Plays a career on to the season's verdict page and checks that the message shown matches the
 * club's league place and the board's target. It then prepares the squad for the season's turn:
 * one outfield player and the keeper become 41, and every youth is moved to that outfielder's
 * position with raised skills. After the verdict is passed, it checks the new season: an empty
 * table, unplayed fixtures, the calendar moved forward, players a year older, and the two
 * 41-year-olds replaced from the youth list. All reads of game state go through CalendarTest's
 * helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Issue 23: after the season's last fixture the verdict (page 9) judges the table; a manager who
 * stays gets the next season: a fresh table, fixtures and cups, the calendar at its start, the
 * squad and the youth a year older, players over 41 retired and replaced from the youth (issue
 * 30: a keeper too when no youth is a keeper).
 */
public class SeasonEndTest {
    static int i(String field) {
        return CalendarTest.i(field);
    }

    static Object get(String field) {
        return CalendarTest.get(field);
    }

    @Test
    public void theVerdictFollowsTheTableAndTheNextSeasonStarts() throws Exception {
        // the strongest club of the smallest league: a short season, and a board that keeps it
        CalendarScreen game = CalendarTest.newCareer(0);
        // The screen seen before each step is kept, so after the loop it holds the screen that led
        // to the verdict; the 150-step cap ends a run that never gets there.
        int from = -1;
        for (int k = 0; k < 150 && i("currentPage") != 9; k++) {
            from = i("screen");
            CalendarTest.step();
        }
        assertEquals("the verdict", 9, i("currentPage"));
        assertEquals("shown on going on from the last result", 12, from);
        byte[] table = (byte[]) get("leagueTable");
        // Each table row takes 8 bytes and starts with a club id, so a 64-byte table has 8 rows;
        // pos is the club's 0-based place.
        int rows = table.length >> 3, club = i("clubId"), pos = 0;
        while (table[pos << 3] != club) {
            pos++;
        }
        assertEquals("the club's place", pos, i("leaguePosition"));
        java.lang.reflect.Method name = CalendarScreen.class.getDeclaredMethod("clubNameOf", int.class);
        name.setAccessible(true);
        // With board target 4 the club must finish in the top half (8 rows: pos up to 4);
        // otherwise it must finish above the bottom zone (8 rows, low nibble 2: pos below 5).
        boolean kept = i("boardTargets") == 4 ? pos <= rows >> 1 : pos < rows - (i("tableZones") & 15) - 1;
        String verdict = kept ? Utils.formatText(pos == 0 ? 314 : 312, new String[] {game.managerName})
                : Utils.formatText(315, new String[] {(String) name.invoke(game, club)});
        // Only the first 18 characters of the verdict are searched for in the painted page.
        assertTrue(verdict, GameDriver.paintCareer().contains(verdict.substring(0, 18)));
        assertTrue("a board that keeps the strongest club", kept);

        // The clone keeps the old order after the game reorders its array, while still sharing the
        // same Profile objects, so the edits below reach the game.
        Profile[] squad = ((Profile[]) get("players")).clone();
        int count = i("squadSize");
        Profile old = squad[count - 1];
        old.stats[11] = 41; // the oldest: over 41 once the year turns
        Profile keeper = squad[0];
        // The position is the high nibble of stats[0], and 0 is the keeper.
        assertTrue("a keeper first, not last", keeper.stats[0] >> 4 == 0 && old.stats[0] >> 4 != 0);
        keeper.stats[11] = 41; // and the keeper, with no keeper among the youth
        byte[] ages = new byte[count];
        for (int k = 0; k < count; k++) {
            ages[k] = squad[k].stats[11];
        }
        List<Profile> youth = Arrays.asList(((Profile[]) get("youthPlayers")).clone());
        byte[] youthAges = new byte[youth.size()];
        int best = 0;
        for (int k = 0; k < youthAges.length; k++) {
            // The high nibble is set to the old player's position and the low nibble is kept, so
            // no youth remains a keeper.
            youth.get(k).stats[0] = (byte) (old.stats[0] & 0xf0 | youth.get(k).stats[0] & 15); // all of his position
            for (int j = 3; j < 9; j++) {
                youth.get(k).stats[j] += 40; // above any youth made to refill the list (30-69)
            }
            best = Math.max(best, youth.get(k).getRating());
            youthAges[k] = youth.get(k).stats[11];
        }
        long end = ((java.util.Calendar) get("calendar")).getTime().getTime();
        CalendarTest.tap(GameDriver.OK);

        assertEquals("the home page of the new season", 0, i("currentPage"));
        assertEquals(1, i("seasonIndex"));
        table = (byte[]) get("leagueTable");
        assertEquals(rows << 3, table.length);
        for (int k = 0; k < table.length; k++) {
            // In each 8-byte row, only the first byte, the club id, is set; all the other bytes
            // are zero.
            assertTrue("a fresh table", k % 8 == 0 ? table[k] != -1 : table[k] == 0);
        }
        short[] fixtures = (short[]) get("fixtureList");
        short[] scores = (short[]) get("fixtureScores");
        int league = 0, last = -1;
        for (int f = 0; f < scores.length; f++) {
            assertEquals("no result yet", -1, scores[f]);
            // Each fixture takes four shorts, and bit 0 of the first marks a league match; 8 clubs
            // give 8 × 7 = 56.
            if ((fixtures[f << 2] & 1) != 0) {
                league++;
                last = f;
            }
        }
        assertEquals("a double round robin", rows * (rows - 1), league);
        assertEquals(-1, i("lastResolvedFixture"));
        assertEquals("the league's end is marked", last, i("lastLeagueFixture"));
        CalendarTest.assertEachFixtureCountedOnce();
        assertEquals("at the season's start", i("seasonStartDay"), i("currentDay"));
        assertTrue("the calendar moved on", ((java.util.Calendar) get("calendar")).getTime().getTime() > end);

        Profile[] now = (Profile[]) get("players");
        List<Profile> squadNow = Arrays.asList(now).subList(0, i("squadSize"));
        assertEquals("the squad keeps its size", count, squadNow.size());
        assertFalse("retired", squadNow.contains(old));
        assertFalse("retired", squadNow.contains(keeper));
        assertTrue("the best youth replaces the keeper", youth.contains(now[count - 2]) && now[count - 2].getRating() == best);
        for (int k = 0; k < count - 1; k++) {
            // Ages are read from the old-order clone, so the keeper at index 0 is checked too,
            // even though he is gone from the squad.
            assertEquals("a year older", ages[k] + 1, squad[k].stats[11]);
        }
        Profile promoted = now[count - 1];
        assertTrue("a youth replaces him", youth.contains(promoted));
        assertEquals("in his position", old.stats[0] >> 4, promoted.stats[0] >> 4);
        List<Profile> youthNow = Arrays.asList((Profile[]) get("youthPlayers"));
        assertFalse("and leaves the youth list", youthNow.contains(promoted));
        // Only youth still on the list have aged; the promoted ones are left out.
        for (int k = 0; k < youthAges.length; k++) {
            if (youthNow.contains(youth.get(k))) {
                assertEquals("the youth a year older", youthAges[k] + 1, youth.get(k).stats[11]);
            }
        }
    }
}
