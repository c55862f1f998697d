/*
 * Starts a new career and opens the career's pages from the hub wheel one group after another:
 * home, inbox and a message, calendar, fixtures, league table, both cups, set pieces, finances and
 * career summary. Each page's drawn text is checked against the screen's fields, which are read
 * through GameDriver. After each page, helpAndBack checks the help overlay and goes back to the
 * sub menu. mainMenu returns to the main wheel before the next group is opened with wheelTo.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** Issue 16: the career's pages opened from the wheel, each drawn from the career's data, with help, scrolling and back. */
public class CareerPagesTest {
    /**
     * Set once by the test from GameDriver.newCareer; every helper reads it, so the helpers only
     * work after that.
     */
    private CalendarScreen game;

    private Object get(String field) {
        return GameDriver.get(game, field);
    }

    private static void assertShows(String drawn, String... texts) {
        for (String text : texts) {
            // The text must be followed by the "|" that the painted output puts after drawn
            // pieces, so a text only counts where a drawn piece ends, not as the start of a longer
            // one.
            assertTrue(text + " not in " + drawn, drawn.contains(text + "|"));
        }
    }

    /** Opens a page from the open sub menu; returns what it draws. */
    private String open(int page) {
        GameDriver.wheelTo(page);
        // Both the page number and screen 8 must be reached before painting, so the returned text
        // is that page's.
        GameDriver.waitFor("page " + page, () -> (Integer) get("currentPage") == page && game.screen == 8);
        return GameDriver.paintCareer();
    }

    /** The help key shows the page's help text over it, back closes it; back again returns from a page to the wheel. */
    private void helpAndBack(int page) {
        GameDriver.press(GameDriver.HELP);
        assertTrue(game.helpShown);
        String first = ((String[]) get("helpLines"))[0];
        // The first wrapped help line must start the label that helpTextId names, which ties the
        // overlay to this page's help.
        assertTrue(Utils.labels[(Integer) get("helpTextId")].startsWith(first));
        assertShows(GameDriver.paintCareer(), first);
        GameDriver.press(GameDriver.BACK);
        assertFalse(game.helpShown);
        assertEquals(page, get("currentPage"));
        if (page == 0) {
            return; // back on the home page opens the game menu
        }
        GameDriver.press(GameDriver.BACK);
        // The second back leaves the page; painting waits until screen 0 and page 0 show the
        // wheel.
        GameDriver.waitFor("the wheel", () -> game.screen == 0 && (Integer) get("currentPage") == 0);
        GameDriver.paintCareer();
    }

    private void mainMenu() {
        GameDriver.press(GameDriver.UP);
        // The main wheel is open once wheelMenu is the same object as hubMenu and the sub menu's
        // slide is back at 0.
        GameDriver.waitFor("the main wheel", () -> get("wheelMenu") == get("hubMenu") && (Integer) get("subMenuSlide") == 0);
    }

    @Test
    public void eachPageOpensFromTheWheelWithItsDataHelpAndBack() {
        GameDriver.toMainMenu();
        game = GameDriver.newCareer(0);
        String[] l = Utils.labels;
        // The fourth label line is the next-match text, expected on the home page and again on
        // fixtures page 14.
        String nextMatch = ((String[]) get("labelLines"))[3];
        assertShows(GameDriver.paintCareer(), nextMatch);
        helpAndBack(0);

        // Office: inbox and a message, calendar, fixtures.
        GameDriver.wheelTo(-2);
        open(17);
        String[] newest = ((String[][]) get("tableRows"))[0];
        assertShows(GameDriver.paintCareer(), newest[1], newest[2]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the message", () -> (Integer) get("currentPage") == 18);
        assertShows(GameDriver.paintCareer(), newest[1]);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the inbox", () -> (Integer) get("currentPage") == 17);
        helpAndBack(17);
        String month = l[96 + game.calendar.get(java.util.Calendar.MONTH)] + " 2007";
        assertShows(open(19), month);
        boolean matchDay = false;
        for (byte flags : (byte[]) get("dayFlags")) {
            // Bit 4 of a day's flags marks a day with the club's match; at least one must be set.
            matchDay |= (flags & 4) != 0;
        }
        assertTrue("the club's match days are marked", matchDay);
        // RIGHT shows another month, so the month heading disappears; LEFT brings it back.
        GameDriver.press(GameDriver.RIGHT);
        assertFalse(GameDriver.paintCareer().contains(month));
        GameDriver.press(GameDriver.LEFT);
        assertShows(GameDriver.paintCareer(), month);
        helpAndBack(19);
        assertShows(open(14), nextMatch);
        GameDriver.press(GameDriver.RIGHT);
        assertFalse(GameDriver.paintCareer().contains(nextMatch + "|"));
        helpAndBack(14);

        // Competitions: the league table lists the league's clubs and scrolls; the cups' four views.
        mainMenu();
        GameDriver.wheelTo(-3);
        String drawn = open(20);
        String[][] table = (String[][]) get("tableRows");
        String[] league = ((String[][]) get("clubNames"))[(Integer) get("leagueIndex")];
        assertEquals(league.length, table.length);
        for (String[] row : table) {
            assertTrue(Arrays.asList(league).contains(row[1]));
        }
        String last = table[table.length - 1][1];
        assertShows(drawn, table[0][1]);
        // The last club starts out of view; pressing DOWN length-1 times moves the selection to
        // the last row and scrolls it in.
        assertFalse(drawn.contains(last + "|"));
        GameDriver.press(GameDriver.DOWN, table.length - 1);
        assertShows(GameDriver.paintCareer(), last);
        helpAndBack(20);
        for (int cup = 21; cup <= 22; cup++) {
            String groups = open(cup);
            assertShows(groups, Utils.formatText(327, new String[] {"1"}));
            GameDriver.press(GameDriver.UP);
            GameDriver.waitFor("the view tabs", () -> (Integer) get("selectedTableRow") == -1);
            // Four RIGHT presses give pageVariant 1, 2, 3, then 0; only the fourth press, back at
            // 0, must draw exactly the opening view.
            for (int view = 1; view <= 4; view++) {
                GameDriver.press(GameDriver.RIGHT);
                assertEquals(view % 4, get("pageVariant"));
                drawn = GameDriver.paintCareer();
                assertEquals(view == 4, drawn.equals(groups));
            }
            helpAndBack(cup);
        }

        // Team: set pieces. Club: finances, career summary.
        mainMenu();
        GameDriver.wheelTo(-4);
        assertShows(open(27), l[331]);
        helpAndBack(27);
        mainMenu();
        GameDriver.wheelTo(-6);
        assertShows(open(23), l[239], l[243]);
        helpAndBack(23);
        // The summary shows the manager's name and the label 245 plus the difficulty level, so
        // label 245 at Easy (level 0).
        assertShows(open(24), game.managerName, l[245 + game.difficultyLevel]);
        helpAndBack(24);
    }
}
