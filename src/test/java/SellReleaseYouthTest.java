import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 21, the other half: a release is refused with 18 players (dialog 16); a youth player is
 * promoted (page 37) and his slot refilled; then a player is released; own players are listed
 * (page 35), a club's bid is accepted (dialog 8) and the sale goes through two days later.
 * Issue 31: a renewal made before a player above leaves goes to the renewed player, and a sale
 * leaves the next listed player listed.
 */
public class SellReleaseYouthTest {

    @Test
    public void releasePromoteSell() {
        TransfersTest.career();
        assertEquals(18, i("squadSize"));
        TransfersTest.open(-5, 36);
        release();
        TransfersTest.dialog(16); // at least 18 players
        GameDriver.press(GameDriver.BACK);
        TransfersTest.page(36);

        // youth: the first one, on his card, promoted on his asking wage for nothing
        int money = i("cash");
        // The first youth before promotion; his slot then holds a new Profile.
        Profile youth = ((Profile[]) f("youthPlayers"))[0];
        TransfersTest.open(-5, 37);
        GameDriver.press(GameDriver.FIRE);
        TransfersTest.page(7);
        GameDriver.press(GameDriver.FIRE);
        TransfersTest.dialog(2);
        GameDriver.press(GameDriver.OK);
        TransfersTest.dialog(17);
        assertEquals(19, i("squadSize"));
        assertEquals(youth, ((Profile[]) f("players"))[18]);
        // The wage is the rating minus 40, with 2 below a rating of 40: 55 gives 15, 38 gives 2.
        assertEquals(youth.getRating() < 40 ? 2 : youth.getRating() - 40, ((short[]) f("playerWages"))[18]);
        assertEquals(money, i("cash"));
        assertNotSame(youth, ((Profile[]) f("youthPlayers"))[0]);
        assertTrue(TransfersTest.message(204, youth.name) >= 0);
        GameDriver.press(GameDriver.OK);
        TransfersTest.page(37);

        // page 35: list the first five and the youth, the last; with 19 the first can go (page 36)
        TransfersTest.open(-5, 35);
        // Each FIRE lists the row: label 125 appears in its second column.
        for (int row = 0; row < 5; row++) {
            GameDriver.press(GameDriver.FIRE);
            assertEquals(Utils.labels[125], ((String[][]) f("tableRows"))[row][1]);
            int next = row + 1;
            GameDriver.press(GameDriver.DOWN);
            GameDriver.waitFor("row " + next, () -> i("selectedTableRow") == next);
        }
        // DOWN is held rather than pressed, until the selection reaches the last row, 18.
        Utils.instance.keyPressed(GameDriver.DOWN);
        GameDriver.waitFor("the last row", () -> i("selectedTableRow") == 18);
        Utils.instance.keyReleased(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(Utils.labels[125], ((String[][]) f("tableRows"))[18][1]);
        Profile gone = ((Profile[]) f("players"))[0], renewed = ((Profile[]) f("players"))[1];
        TransfersTest.open(-5, 36);

        // a new contract for the second player: twice his wage, a year longer; signed the next day
        GameDriver.squadRow(TransfersTest.game, 1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the popup", () -> (Boolean) f("popupOpen"));
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        TransfersTest.page(16);
        GameDriver.press(GameDriver.DOWN);
        TransfersTest.hold(1, 2 * ((short[]) f("playerWages"))[1]);
        GameDriver.press(GameDriver.DOWN);
        int years = ((int[]) f("formValues"))[2];
        GameDriver.press(GameDriver.RIGHT);
        int[] terms = ((int[]) f("formValues")).clone();
        assertTrue(terms[2] > years); // a held key may step twice on a busy machine
        GameDriver.press(GameDriver.OK);
        TransfersTest.dialog(3);
        GameDriver.press(GameDriver.OK);
        TransfersTest.page(36);
        // The wage of the third player, checked later to stay with him after the slots shift.
        short wage = ((short[]) f("playerWages"))[2];

        // the same day the first player is released: the renewal follows its player up a slot
        GameDriver.squadRow(TransfersTest.game, 0);
        release();
        TransfersTest.dialog(9);
        GameDriver.press(GameDriver.OK);
        TransfersTest.page(36);
        assertEquals(18, i("squadSize"));
        assertNotSame(gone, ((Profile[]) f("players"))[0]);
        assertEquals(-1, gone.team);
        assertTrue(TransfersTest.message(200, gone.name) >= 0);
        short[] attr = (short[]) f("transferStatus");
        // Four shorts per player: status (1 listed, 2 sold), buyer, due day and one more.
        assertEquals(1, attr[17 << 2]); // the youth moved up a slot, still listed
        assertEquals(0, attr[18 << 2]); // the freed slot is not
        // The freed slot gets its own arrays, not the ones of the slot above.
        assertNotSame(((byte[][]) f("playerTraining"))[17], ((byte[][]) f("playerTraining"))[18]);
        assertNotSame(((byte[][][]) f("skillHistory"))[17], ((byte[][][]) f("skillHistory"))[18]);

        seed(24); // the answers and the clubs' bids are random: the same ones each run
        TransfersTest.nextDay();
        assertEquals(renewed, ((Profile[]) f("players"))[0]);
        assertTrue(TransfersTest.message(211, renewed.name) >= 0);
        assertEquals(terms[1], ((short[]) f("playerWages"))[0]);
        assertEquals(terms[2], ((byte[]) f("contractYears"))[0]);
        assertEquals(wage, ((short[]) f("playerWages"))[1]); // not the player below him

        // take a bid from a club whose rating makes the sale sure // the clubs' bids are random: the same ones each run
        short[][] ratings = (short[][]) f("clubRatings");
        // Ratings are indexed by league, then by the second byte that locateClub returns.
        int own = ratings[i("leagueIndex")][((byte[]) TransfersTest.call("locateClub", i("clubId")))[1]], offer = -1;
        // Only while more than two window days are left, since the sale goes through two days
        // after acceptance.
        while (offer < 0 && i("windowDaysLeft") > 2) {
            TransfersTest.nextDay();
            int[] ev = (int[]) f("inboxMessages");
            for (int slot = 0; slot < ev.length / 4; slot++) {
                // Four ints per message: the id in the low 16 bits, the day, a key and the fee;
                // 215 is a bid.
                int key = ev[slot * 4 + 2];
                if ((ev[slot * 4] & 0xffff) == 215 && ev[slot * 4 + 1] == i("currentDay")
                        && Math.abs(ratings[key & 7][key >> 3 & 0x7f] - own + 200) < 450) {
                    offer = slot;
                }
            }
        }
        assertTrue("no bid from a club rated near ours", offer >= 0);
        int key = ((int[]) f("inboxMessages"))[offer * 4 + 2], fee = ((int[]) f("inboxMessages"))[offer * 4 + 3];
        int buyer = key >> 3 & 0x7f, squad = i("squadSize");
        // The buyer's overall index adds the sizes of the earlier leagues: league 2 after sizes 20
        // and 18 adds 38.
        for (int league = 0; league < (key & 7); league++) {
            buyer += ((byte[]) f("leagueSizes"))[league];
        }
        // Bits 10 and up of the key are the player's slot.
        Profile sold = ((Profile[]) f("players"))[key >> 10];
        TransfersTest.read(offer);
        TransfersTest.dialog(8);
        GameDriver.press(GameDriver.OK);
        TransfersTest.page(17);
        attr = (short[]) f("transferStatus");
        int due = attr[(sold.slot << 2) + 2];
        assertEquals(2, attr[sold.slot << 2]);
        assertEquals(buyer, attr[(sold.slot << 2) + 1]);

        // the days up to the sale: the fee comes in, the weekly wages and staff costs go out
        int day = i("currentDay"), wages = 0, staff = 0;
        money = i("cash");
        for (int n = 0; n < squad; n++) {
            wages += ((short[]) f("playerWages"))[n];
        }
        for (int n : (int[]) f("staffContracts")) {
            staff += n & 0xffff;
        }
        int soldWage = ((short[]) f("playerWages"))[sold.slot];
        Profile next = ((Profile[]) f("players"))[sold.slot + 1];
        assertEquals(1, attr[next.slot << 2]);
        // Ends when the squad shrinks, or on the due day if it does not.
        while (i("squadSize") == squad && i("currentDay") < due) {
            TransfersTest.nextDay();
        }
        assertEquals(squad - 1, i("squadSize"));
        assertTrue(TransfersTest.message(198, sold.name) >= 0);
        assertEquals(buyer, sold.team);
        assertEquals(1, ((short[]) f("transferStatus"))[next.slot << 2]); // the player after him stays listed
        for (int d = day + 1; d <= i("currentDay"); d++) {
            // Costs fall on days divisible by 7; the sold player's wage counts only up to the due
            // day.
            money -= d % 7 != 0 ? 0 : staff + (d <= due ? wages : wages - soldWage);
        }
        // The fee comes in once, on top of the costs.
        assertEquals(money + fee, i("cash"));

        // two players next to each other sold for the same day, as two bids accepted together: both go
        Profile first = ((Profile[]) f("players"))[0], second = ((Profile[]) f("players"))[1];
        // Set directly, so that both sales fall due on the same next day.
        for (Profile p : new Profile[] {first, second}) {
            TransfersTest.call("setTransferStatus", p, 2);
            TransfersTest.call("setTransferDeal", p, buyer, i("currentDay") + 1, fee);
        }
        squad = i("squadSize");
        TransfersTest.nextDay();
        assertEquals(squad - 2, i("squadSize"));
        assertEquals(buyer, second.team);
        assertTrue(TransfersTest.message(198, second.name) >= 0);

    }

    /** Page 36: fire on the first player opens the popup; its first entry is Release. */
    private static void release() {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the popup", () -> (Boolean) f("popupOpen"));
        GameDriver.press(GameDriver.FIRE);
    }

    /**
     * Swaps the static Random by reflection.
     */
    private static void seed(long seed) {
        try {
            java.lang.reflect.Field random = Utils.class.getDeclaredField("random");
            random.setAccessible(true);
            random.set(null, new java.util.Random(seed));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object f(String name) {
        return TransfersTest.f(name);
    }

    private static int i(String name) {
        return TransfersTest.i(name);
    }
}
