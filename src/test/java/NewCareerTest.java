import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import org.junit.Test;

/** Issue 15: a new career from the main menu, through the name, club and difficulty pages, to the home page. */
public class NewCareerTest {
    private CalendarScreen game;

    /**
     * The career's current page number, read by field name through GameDriver.get.
     */
    private int page() {
        return (Integer) GameDriver.get(game, "currentPage");
    }

    /** Presses a key and waits for the page it leads to; returns what that page draws. */
    private String to(int page, int... keys) {
        for (int key : keys) {
            GameDriver.press(key);
        }
        GameDriver.waitFor("page " + page, () -> page() == page);
        return GameDriver.paintCareer();
    }

    /**
     * trim drops the spaces and zero chars around the typed text, so an unused buffer reads as "".
     */
    private static String name() {
        return new String((char[]) GameDriver.get(Utils.class, "textBuffer")).trim();
    }

    /** Back deletes the character under the cursor, which starts on the free cell after the name. */
    private static void clearName() {
        // At most 12 presses, stopping early once the name is gone; the assert below fails if 12
        // were not enough.
        for (int i = 0; i < 12 && !name().isEmpty(); i++) {
            GameDriver.press(GameDriver.BACK);
        }
        assertEquals("", name());
    }

    private void assertShows(String drawn, String... texts) {
        for (String text : texts) {
            // Each drawn string ends with "|", so a text that is only the start of a longer drawn
            // string does not match.
            assertTrue(text + " not in " + drawn, drawn.contains(text + "|"));
        }
    }

    @Test
    public void typedNameEachDifficultyAndClubOfSecondLeagueReachTheHomePage() {
        String[] l;
        GameDriver.toMainMenu();
        GameDriver.pickMenuItem(4);
        GameDriver.pickMenuItem(11);
        GameDriver.pickMenuItem(14); // slot 1, empty: starts at once
        GameDriver.waitFor("the name page", () -> Utils.instance.game != null && !Utils.busy);
        game = Utils.instance.game;
        l = Utils.labels;
        assertEquals(1, page());
        // The name field is drawn as the default name followed by eight spaces.
        assertShows(GameDriver.paintCareer(), l[86], l[251], l[28] + "        ");
        // An empty name is not taken; back on it brings the last name back.
        clearName();
        GameDriver.press(GameDriver.OK);
        assertEquals(1, page());
        for (int i = 0; i < 3 && name().isEmpty(); i++) {
            GameDriver.press(GameDriver.BACK); // a press during the page's repaint is lost
        }
        assertEquals(l[28], name());
        clearName();
        // Multi-tap: two presses of 2, three of 6, then two of 2 spell "Bob", as the assert below
        // expects.
        GameDriver.press('2', 2);
        GameDriver.press('6', 3);
        GameDriver.press('2', 2);
        String[][] clubs = (String[][]) GameDriver.get(game, "clubNames");
        assertShows(to(5, GameDriver.OK), l[85], l[108], clubs[0][0]);
        assertEquals("Bob", game.managerName);
        // Each difficulty's description, back to the club choice between tries.
        for (int level = 0; level < 3; level++) {
            if (level > 0) {
                to(5, GameDriver.BACK);
            }
            GameDriver.press(GameDriver.RIGHT);
            assertShows(GameDriver.paintCareer(), l[109], clubs[1][0]);
            assertShows(to(2, GameDriver.DOWN, GameDriver.FIRE), l[87], l[245], l[246], l[247]);
            // No presses for level 0, so the first description is checked without moving.
            GameDriver.press(GameDriver.DOWN, level);
            assertShows(to(3, GameDriver.FIRE), l[88], l[245 + level]);
        }
        to(0, GameDriver.FIRE);
        GameDriver.waitFor("the home screen", () -> game.screen == 0);
        // The loop ends on level 2, so that choice is the one kept.
        assertEquals(2, game.difficultyLevel);
        // The home page: the club, the season's first day, the next match, the league position.
        Calendar day = game.calendar;
        assertEquals(0, game.currentDay);
        assertEquals(0, GameDriver.get(game, "seasonStartDay"));
        assertEquals(2007, day.get(Calendar.YEAR));
        assertTrue(day.get(Calendar.MONTH) >= Calendar.AUGUST);
        assertShows(GameDriver.paintCareer(), l[46], clubs[1][1],
                day.get(Calendar.DAY_OF_MONTH) + " " + l[96 + day.get(Calendar.MONTH)] + " 2007", l[284], l[285] + l[331]);
        // The name is shown on the career summary, with the club and the difficulty.
        GameDriver.wheelTo(-6);
        GameDriver.wheelTo(24);
        assertShows(to(24), "Bob", l[247], clubs[1][1]);
        to(0, GameDriver.BACK);
    }
}
