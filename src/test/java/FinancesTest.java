import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.Test;

/**
 * Issue 22: the club's staff page changes a level, the stadium upgrade page sells an upgrade (refused
 * without the money, refused again while one is pending, also after a save and a load), and the
 * days that go by take the wages and the staff costs from the balance, as the finances page shows.
 */
public class FinancesTest {

    @Test
    public void staffStadiumAndTheWeeksMoveTheMoney() throws Exception {
        GameDriver.toMainMenu();
        CalendarScreen game = GameDriver.newCareer(0);

        GameDriver.wheelTo(-6); // club
        GameDriver.wheelTo(38); // staff: Coaching, change level, Good
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        page(game, 39);
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);
        page(game, 38);
        assertEquals(2 << 16 | 300, game.confidence[1]);
        assertArrayEquals(new String[] {"Coaching", "Good", "300K"}, ((String[][]) GameDriver.get(game, "cardLabels"))[1]);
        GameDriver.press(GameDriver.BACK);

        GameDriver.wheelTo(41); // stadium upgrade A
        page(game, 41);
        int seats = game.difficulty2 < 10 ? 10 : (game.difficulty2 / 20 + 1) * 20;
        assertArrayEquals(new String[] {"Seats: " + seats + "K", "Cost: " + seats + "M"}, (String[]) GameDriver.get(game, "lines"));
        int money = game.alarmTime;
        assertTrue(money < seats * 1000);
        GameDriver.press(GameDriver.FIRE);
        dialog(game, 5); // not enough money
        GameDriver.press(GameDriver.BACK);
        page(game, 41);
        game.alarmTime = money += seats * 1000; // a player sold, say
        GameDriver.press(GameDriver.FIRE);
        dialog(game, 4); // work starts
        GameDriver.press(GameDriver.FIRE);
        page(game, 41);
        money -= seats * 1000;
        assertEquals(money, game.alarmTime);
        int pending = (Integer) GameDriver.get(game, "endDeadline");
        assertEquals(seats << 3 | 1, pending & 0x7FFFF);
        GameDriver.press(GameDriver.FIRE);
        dialog(game, 6); // already under way
        GameDriver.press(GameDriver.BACK);
        GameDriver.press(GameDriver.BACK);

        int weekly = 0;
        for (int i = 0; i < (Byte) GameDriver.get(game, "unitCount"); i++) {
            weekly += game.cardCosts[i];
        }
        for (int staff : game.confidence) {
            weekly += staff & 0xFFFF;
        }
        GameDriver.press(GameDriver.UP); // the main wheel
        GameDriver.wheelTo(-100); // continue: the days go by up to the first match
        GameDriver.waitFor("days gone by", () -> game.currentDay >= 7 && !Utils.busy);
        assertEquals(money - game.currentDay / 7 * weekly, game.alarmTime);
        assertTrue(game.importCost > 0 && game.importCost % weekly == 0);
        GameDriver.wheelTo(-6);
        GameDriver.wheelTo(23); // finances
        page(game, 23);
        String[][] rows = (String[][]) GameDriver.get(game, "cardLabels");
        Method format = CalendarScreen.class.getDeclaredMethod("formatMoney", int.class, int.class);
        format.setAccessible(true);
        assertEquals(format.invoke(game, game.alarmTime, 1000), rows[0][1]);
        assertEquals(format.invoke(game, game.importCost, 1000), rows[2][1]);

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
        assertEquals(pending, GameDriver.get(loaded, "endDeadline"));
        GameDriver.wheelTo(-6);
        GameDriver.wheelTo(41);
        page(loaded, 41);
        GameDriver.press(GameDriver.FIRE);
        dialog(loaded, 6);

        GameDriver.press(GameDriver.BACK); // once B is built, C alone is left and still for sale
        GameDriver.press(GameDriver.BACK);
        loaded.endDeadline = -1;
        loaded.endDay = 2;
        GameDriver.wheelTo(41);
        page(loaded, 41);
        assertArrayEquals(new String[] {"Upgrade C"}, (String[]) GameDriver.get(loaded, "headers"));
        GameDriver.press(GameDriver.FIRE);
        dialog(loaded, 5);
    }

    private static void page(CalendarScreen game, int page) {
        GameDriver.waitFor("page " + page, () -> (Integer) GameDriver.get(game, "lastA") == page);
    }

    private static void dialog(CalendarScreen game, int type) {
        GameDriver.waitFor("dialog " + type, () -> (Integer) GameDriver.get(game, "lastA") == 4 && (Integer) GameDriver.get(game, "actionType") == type);
    }
}
