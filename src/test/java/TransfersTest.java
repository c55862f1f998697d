import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 21: in the transfer window of a new career, search forwards in a price range (pages 32,
 * 33), bid for one (pages 7, 15), offer him a contract once his club accepts (inbox, page 16) and
 * complete the signing (dialog 12): squad, wage and money change by the amounts shown. A second
 * bid for the same player is refused (dialog 18); a bid beyond the balance ends in "cannot afford".
 */
public class TransfersTest {
    static CalendarScreen game;

    @Test
    public void searchBidAndSign() {
        career();
        int ownId = i("clubId"), money = i("cash"), squad = i("squadSize");

        open(-5, 32);
        GameDriver.press(GameDriver.RIGHT); // league: our own (the first)
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT, 4); // position: ATT
        GameDriver.press(GameDriver.DOWN);
        hold(2, 1000);
        GameDriver.press(GameDriver.DOWN);
        hold(3, 6000);
        // Copied so the checks use the bounds as entered.
        int[] form = ((int[]) f("formValues")).clone();
        GameDriver.press(GameDriver.OK);
        page(33);
        Profile[] found = (Profile[]) f("searchResults");
        assertTrue(found.length > 1);
        for (Profile p : found) {
            // Code 3 (ATT) may sit in either position byte's high nibble.
            assertTrue(p.name, p.stats[0] >> 4 == 3 || p.stats[1] >> 4 == 3);
            // The value is the low 16 bits of price.
            assertTrue(p.name, (p.price & 0xffff) >= form[2] && (p.price & 0xffff) <= form[3] && p.team != ownId);
            // Entry 0 of locateClub is 0 only for our own league.
            assertEquals(0, ((byte[]) call("locateClub", p.team))[0]);
        }
        assertEquals(found[0].name, ((String[][]) f("tableRows"))[0][0]);

        // twice his value is sure to be accepted; a second bid for him is refused (dialog 18)
        Profile a = found[0], b = found[1];
        GameDriver.press(GameDriver.FIRE);
        page(7);
        int feeA = bid(a, 2 * (a.price & 0xffff));
        GameDriver.press(GameDriver.BACK);
        page(7);
        GameDriver.press(GameDriver.FIRE);
        dialog(18);
        GameDriver.press(GameDriver.BACK);
        page(7);
        GameDriver.press(GameDriver.BACK);
        page(33);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        page(7);
        // At least one over the balance, and at least twice his value, so his club accepts but the
        // fee cannot be paid.
        bid(b, Math.max(money + 1, 2 * (b.price & 0xffff)));

        nextDay(); // both clubs accept (news 214): offer each player twice his asking wage
        int wageA = contract(message(214, a.name), a);
        contract(message(214, b.name), b);
        nextDay(); // a accepts (210); b's fee is beyond the balance (217)
        assertTrue(message(217, b.name) >= 0);
        read(message(210, a.name));
        dialog(12);
        // Collapses whitespace the same way text() does.
        assertEquals(Utils.formatText(347, new String[] {a.name, money(feeA)}).replaceAll("\\s+", " "), text());
        GameDriver.press(GameDriver.OK);
        page(17);
        Profile[] players = (Profile[]) f("players");
        assertEquals(squad + 1, i("squadSize"));
        // The signing is appended at the old squad size.
        assertEquals(a.ids[0], players[squad].ids[0]);
        assertEquals(ownId, players[squad].team);
        assertEquals(wageA, ((short[]) f("playerWages"))[squad]);
        assertEquals(2, ((byte[]) f("contractYears"))[squad]); // the contract's years, as offered
        assertEquals(money - feeA, i("cash"));
        for (int n : (int[]) f("transferOffers")) {
            assertEquals(-1, n); // no offer left
        }

        // his old club, browsed (pages 34, 33), lists him no more; in its matches a variant plays
        open(-5, 34);
        while (i("listCursor") != ((byte[]) call("locateClub", a.team))[1]) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        page(33);
        Profile[] squadA = (Profile[]) f("searchResults");
        assertTrue(squadA.length > 10);
        for (Profile p : squadA) {
            // The browse no longer lists him, yet searchPlayers with true below still gives one
            // more player, and his slot shows varyName of his name.
            assertTrue(p.team == a.team && p.ids[0] != a.ids[0]);
        }
        Profile[] lineup = (Profile[]) call("searchPlayers", 0, a.team, -1, -1, -1, -1, -1, true);
        assertEquals(squadA.length + 1, lineup.length);
        assertEquals(call("varyName", a.name), lineup[a.slot].name);
    }

    /** A new career (slot 0, the first club) on its home page. */
    static void career() {
        GameDriver.toMainMenu();
        game = GameDriver.newCareer(0);
    }

    /** On a player's card (page 7): bids at least this fee on page 15; returns the fee offered. */
    static int bid(Profile p, int fee) {
        GameDriver.press(GameDriver.FIRE);
        page(15);
        // The bid form starts at his value.
        assertEquals(p.price & 0xffff, ((int[]) f("formValues"))[1]);
        GameDriver.press(GameDriver.DOWN);
        hold(1, fee);
        // Read back because holding can overshoot the target.
        fee = ((int[]) f("formValues"))[1];
        GameDriver.press(GameDriver.OK);
        dialog(0);
        return fee;
    }

    /** Reads the news (his club accepts a bid for a player of this value) and offers the player
     *  twice his asking wage (page 16). */
    static int contract(int slot, Profile p) {
        // The news quotes his value, not the fee bid.
        String news = Utils.formatText(214, new String[] {p.name, money(p.price & 0xffff)});
        assertEquals(news.replaceAll("\\s+", " "), read(slot));
        page(16);
        GameDriver.press(GameDriver.DOWN);
        hold(1, 2 * ((int[]) f("formValues"))[1]);
        int wage = ((int[]) f("formValues"))[1];
        GameDriver.press(GameDriver.OK);
        dialog(1);
        GameDriver.press(GameDriver.OK);
        page(17);
        return wage;
    }

    /** The inbox slot of the news with this text and first name, -1 if none. */
    static int message(int code, String name) {
        int[] ev = (int[]) f("inboxMessages");
        String[] texts = (String[]) f("messageArgs");
        // Four ints and four strings per slot. The low 16 bits of the first int are the code, and
        // the first string is the name.
        for (int slot = 0; slot < ev.length / 4; slot++) {
            if ((ev[slot * 4] & 0xffff) == code && name.equals(texts[slot * 4])) {
                return slot;
            }
        }
        return -1;
    }

    /** In the inbox (page 17), selects the news in this slot, shows it (page 18) and answers OK;
     *  returns the text shown. */
    static String read(int slot) {
        assertTrue(slot >= 0);
        if (i("currentPage") != 17) {
            open(-2, 17);
        }
        // The table lists slots in reverse. With 5 messages, slot 0 is row 4.
        int row = i("messageCount") - 1 - slot;
        while (i("selectedTableRow") != row) {
            GameDriver.press(i("selectedTableRow") < row ? GameDriver.DOWN : GameDriver.UP);
        }
        GameDriver.press(GameDriver.FIRE);
        page(18);
        String text = text();
        GameDriver.press(GameDriver.OK);
        return text;
    }

    /** Continue on the main wheel: the days run until news or a match stops them. */
    static void nextDay() {
        int day = i("currentDay");
        open(-100, -1);
        GameDriver.waitFor("the next day", () -> i("currentDay") > day && !(Boolean) f("busy"));
    }

    /** Back to the hub's main wheel, then its entry with this action and the sub menu's page. */
    static void open(int main, int page) {
        for (int k = 0; k < 6 && i("screen") != 0; k++) {
            GameDriver.press(GameDriver.BACK);
        }
        // Compares identity. Each UP waits until the slide ends.
        for (int k = 0; k < 3 && f("wheelMenu") != f("hubMenu"); k++) {
            GameDriver.press(GameDriver.UP);
            GameDriver.waitFor("the main wheel", () -> i("subMenuSlide") == 0);
        }
        assertSame(f("hubMenu"), f("wheelMenu"));
        GameDriver.wheelTo(main);
        // A negative page (nextDay passes -1) opens only the main entry.
        if (page >= 0) {
            GameDriver.wheelTo(page);
            page(page);
        }
    }

    /** Holds right on a number field of the form until it reaches the value. */
    static void hold(int field, int atLeast) {
        // Holding lets the field repeat. It can pass atLeast, so callers read the value back.
        Utils.instance.keyPressed(GameDriver.RIGHT);
        GameDriver.waitFor("value " + atLeast, () -> ((int[]) f("formValues"))[field] >= atLeast);
        Utils.instance.keyReleased(GameDriver.RIGHT);
        GameDriver.sleep(150);
    }

    /** Waits for the page, and a frame more: showPage sets currentPage before it fills the page. */
    static void page(int page) {
        GameDriver.waitFor("page " + page, () -> i("currentPage") == page && !(Boolean) f("busy"));
        GameDriver.sleep(150);
    }

    static void dialog(int id) {
        // Dialogs are shown as page 4.
        GameDriver.waitFor("dialog " + id, () -> i("currentPage") == 4 && i("dialogId") == id);
        GameDriver.sleep(150);
    }

    /** The text of the dialog or news shown, its wrapped lines joined. */
    static String text() {
        return String.join(" ", (String[]) f("lines")).replaceAll("\\s+", " ").trim();
    }

    static String money(int thousands) {
        return (String) call("formatMoney", thousands, 1000);
    }

    /** Calls CalendarScreen's method of this name (one of that name) on the career. */
    static Object call(String name, Object... args) {
        try {
            // The first method of that name is used. Wrong arguments throw
            // IllegalArgumentException unwrapped.
            for (java.lang.reflect.Method m : CalendarScreen.class.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m.invoke(game, args);
                }
            }
            throw new AssertionError(name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object f(String name) {
        return GameDriver.get(game, name);
    }

    static int i(String name) {
        // Number, so byte, short and int fields all work.
        return ((Number) f(name)).intValue();
    }
}
