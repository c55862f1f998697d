import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.Test;

/**
 * Issues 22 and 29: the club's staff page changes a level; at Easy a league's strongest club buys
 * upgrade A from its starting money (refused again while the work is pending, also after a save and
 * a load) and a year on has the new seats; an upgrade beyond the balance is refused, and the page
 * opens without options once all three are built. The days that go by take the wages and the staff
 * costs from the balance, as the finances page shows.
 */
public class FinancesTest {

    @Test
    public void staffStadiumAndTheWeeksMoveTheMoney() throws Exception {
        // Utils.instance is null before the first start; a running career is quit through the game
        // menu first.
        if (Utils.instance != null && Utils.instance.game != null) { // the other test's career: quit it
            GameDriver.press(GameDriver.BACK);
            GameDriver.pickMenuItem(3);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitFor("the main menu", () -> Utils.instance.game == null && GameDriver.state() == 10);
        } else {
            GameDriver.toMainMenu();
        }
        CalendarScreen game = GameDriver.newCareer(0); // Easy, the top league's strongest club

        GameDriver.wheelTo(-6); // club
        GameDriver.wheelTo(38); // staff: Coaching, change level, Good
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        page(game, 39);
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);
        page(game, 38);
        // A staff contract packs the level from bit 16 and the cost in the low 16 bits: level 2 at
        // 300 is 131372.
        assertEquals(2 << 16 | 300, game.staffContracts[1]);
        assertArrayEquals(new String[] {"Coaching", "Good", "300K"}, ((String[][]) GameDriver.get(game, "tableRows"))[1]);
        GameDriver.press(GameDriver.BACK);

        assertEquals(0, game.difficultyLevel);
        assertEquals(0, game.clubId);
        int seats = buyA(game); // paid from the starting money
        int money = game.cash;
        // Kept to compare with the loaded career's value.
        int pending = (Integer) GameDriver.get(game, "pendingUpgrade");
        GameDriver.press(GameDriver.FIRE);
        dialog(game, 6); // already under way
        GameDriver.press(GameDriver.BACK);
        GameDriver.press(GameDriver.BACK);

        int weekly = 0;
        // The weekly charge is every squad wage plus the low 16 bits, the cost, of each staff
        // contract.
        for (int i = 0; i < (Byte) GameDriver.get(game, "squadSize"); i++) {
            weekly += game.playerWages[i];
        }
        for (int staff : game.staffContracts) {
            weekly += staff & 0xFFFF;
        }
        GameDriver.press(GameDriver.UP); // the main wheel
        GameDriver.wheelTo(-100); // continue: the days go by up to the first match
        GameDriver.waitFor("days gone by", () -> game.currentDay >= 7 && !Utils.busy);
        // Only whole weeks are charged: by day 10 one week's charge is off, and the test expects
        // nothing else to move the cash in these days.
        assertEquals(money - game.currentDay / 7 * weekly, game.cash);
        // wageCosts grows by whole weekly charges only.
        assertTrue(game.wageCosts > 0 && game.wageCosts % weekly == 0);
        GameDriver.wheelTo(-6);
        GameDriver.wheelTo(23); // finances
        page(game, 23);
        String[][] rows = (String[][]) GameDriver.get(game, "tableRows");
        Method format = CalendarScreen.class.getDeclaredMethod("formatMoney", int.class, int.class);
        format.setAccessible(true);
        // formatMoney with 1000 gives the finances rows' text, so the page and the fields must
        // agree exactly.
        assertEquals(format.invoke(game, game.cash, 1000), rows[0][1]);
        assertEquals(format.invoke(game, game.wageCosts, 1000), rows[2][1]);

        GameDriver.press(GameDriver.BACK); // save, leave, load: the work is still under way
        GameDriver.press(GameDriver.BACK);
        GameDriver.pickMenuItem(13);
        GameDriver.pickMenuItem(3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the main menu", () -> Utils.instance.game == null);
        GameDriver.pickMenuItem(4);
        GameDriver.pickMenuItem(12);
        GameDriver.pickSlot(0);
        GameDriver.waitFor("the loaded career", () -> Utils.instance.game != null && !Utils.busy
                && (Integer) GameDriver.get(Utils.instance.game, "screen") == 0);
        CalendarScreen loaded = Utils.instance.game;
        assertEquals(pending, GameDriver.get(loaded, "pendingUpgrade"));
        GameDriver.wheelTo(-6);
        GameDriver.wheelTo(41);
        page(loaded, 41);
        GameDriver.press(GameDriver.FIRE);
        dialog(loaded, 6);

        GameDriver.press(GameDriver.BACK); // once B is built, C alone is left, beyond the balance
        GameDriver.press(GameDriver.BACK);
        // Level 2 with no work pending puts the stadium where B is built.
        loaded.pendingUpgrade = -1;
        loaded.stadiumLevel = 2;
        GameDriver.wheelTo(41);
        page(loaded, 41);
        assertArrayEquals(new String[] {"Upgrade C"}, (String[]) GameDriver.get(loaded, "headers"));
        GameDriver.press(GameDriver.FIRE);
        dialog(loaded, 5);
        GameDriver.press(GameDriver.BACK); // once C is built: the page, with no options
        GameDriver.press(GameDriver.BACK);
        loaded.stadiumLevel = 3;
        GameDriver.wheelTo(41);
        page(loaded, 41);
        // Two frames let the page's content be built before headers and lines are read.
        GameDriver.frames(2); // showPage done
        assertEquals(null, GameDriver.get(loaded, "headers"));
        assertArrayEquals(new String[] {"Seats: " + loaded.stadiumSeats + "K"}, (String[]) GameDriver.get(loaded, "lines"));
        GameDriver.paintCareer();
        GameDriver.press(GameDriver.BACK); // the hub, where the other test may start
    }

    @Test
    public void aYearOnTheNewSeatsAreOpen() {
        CalendarScreen game = CalendarTest.newCareer(1); // Easy, the smallest league's strongest club
        GameDriver.wheelTo(-6);
        int seats = buyA(game);
        int start = game.currentDay;
        GameDriver.press(GameDriver.BACK);
        GameDriver.press(GameDriver.UP); // the main wheel: a year on (the result of each fixture)
        GameDriver.wheelTo(-100);
        // At most 300 steps; stadiumLevel turning 1 ends the loop early.
        for (int k = 0; k < 300 && game.stadiumLevel == 0; k++) {
            if ((Integer) GameDriver.get(game, "currentPage") == 9) { // the season's verdict: stay
                CalendarTest.tap(GameDriver.OK);
            } else {
                CalendarTest.step();
            }
        }
        // The work takes at least 365 days from the purchase.
        assertTrue(game.currentDay >= start + 365);
        assertEquals(1, game.stadiumLevel);
        assertEquals(-1, game.pendingUpgrade);
        while (game.helpShown) { // the news, 197 among them
            CalendarTest.tap(GameDriver.BACK);
        }
        GameDriver.wheelTo(-6);
        GameDriver.wheelTo(40); // the stadium
        page(game, 40);
        assertEquals("Seats: " + seats + "K", ((String[]) GameDriver.get(game, "lines"))[0]);
        GameDriver.press(GameDriver.BACK);
        GameDriver.wheelTo(41);
        page(game, 41);
        assertArrayEquals(new String[] {"Upgrade B", "Upgrade C"}, (String[]) GameDriver.get(game, "headers"));
        GameDriver.press(GameDriver.BACK); // the hub, where the other test may start
    }

    /** From the club's wheel: buys upgrade A (the money goes down by its price, the work starts);
     *  returns its price in millions, the seats in thousands the stadium will hold. */
    private static int buyA(CalendarScreen game) {
        GameDriver.wheelTo(41);
        page(game, 41);
        // Upgrade A's size: below 10K seats it is 10, else the next multiple of 20 above the
        // seats: 35 gives 40, 40 gives 60.
        int seats = game.stadiumSeats < 10 ? 10 : (game.stadiumSeats / 20 + 1) * 20;
        assertArrayEquals(new String[] {"Seats: " + seats + "K", "Cost: " + seats + "M"}, (String[]) GameDriver.get(game, "lines"));
        int money = game.cash;
        GameDriver.press(GameDriver.FIRE);
        dialog(game, 4); // work has started
        GameDriver.press(GameDriver.FIRE);
        page(game, 41);
        // Cash counts thousands, so a price of 40M takes 40000 off.
        assertEquals(money - seats * 1000, game.cash);
        // pendingUpgrade packs the start day from bit 19, the seats from bit 3 and 1 in the low
        // bits: day 0 with 40 seats gives 321.
        assertEquals(game.currentDay << 19 | seats << 3 | 1, GameDriver.get(game, "pendingUpgrade"));
        return seats;
    }

    private static void page(CalendarScreen game, int page) {
        GameDriver.waitFor("page " + page, () -> (Integer) GameDriver.get(game, "currentPage") == page);
    }

    private static void dialog(CalendarScreen game, int type) {
        GameDriver.waitFor("dialog " + type, () -> (Integer) GameDriver.get(game, "currentPage") == 4 && (Integer) GameDriver.get(game, "dialogId") == type);
    }
}
