import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 17: going on from the hub (the wheel's Continue, advanceDays) moves the date day by day,
 * resolves the other clubs' fixtures into the table, posts news, and stops at the own fixture
 * (page 10); the result only (page 10's second choice) and the result menu's Continue go on.
 */
public class CalendarTest {
    static CalendarScreen game;

    static int i(String field) {
        // Read through Number, so byte, short and int fields all come back as int.
        return ((Number) GameDriver.get(game, field)).intValue();
    }

    static Object get(String field) {
        return GameDriver.get(game, field);
    }

    /** Presses a key and waits until the game has taken it and ended that frame. */
    static void tap(int key) {
        Utils.instance.keyPressed(key);
        Utils.instance.keyReleased(key);
        // pressedKeys back at 0 shows the game has taken the key; waiting for the next cursorTick
        // as well lets that frame finish before the caller reads any field.
        GameDriver.waitFor("the key taken", () -> (Integer) GameDriver.get(Utils.class, "pressedKeys") == 0);
        int frame = Utils.cursorTick;
        GameDriver.waitFor("its frame done", () -> Utils.cursorTick != frame);
    }

    /** Title, Play, New game, the slot, a name, then the first (strongest) club of the last
     *  league's tab (LEFT wraps to it, a short season), OK through difficulty 0 to the home page. */
    static CalendarScreen newCareer(int slot) {
        GameDriver.start();
        // A career left by an earlier test is quit through the game menu's third item and a
        // confirm, ending on the main menu (state 10).
        if (Utils.instance.game != null) { // an earlier test's career: quit it
            GameDriver.press(GameDriver.BACK);
            GameDriver.pickMenuItem(3);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitFor("the main menu", () -> Utils.instance.game == null && GameDriver.state() == 10);
        } else {
            // The sound question comes only on the first start; the title must not be busy before
            // FIRE.
            GameDriver.pickMenuItem(27); // sound: No
            GameDriver.waitFor("the title", () -> GameDriver.state() == 2 && !Utils.busy);
            GameDriver.press(GameDriver.FIRE);
        }
        GameDriver.pickMenuItem(4);
        GameDriver.pickMenuItem(11);
        GameDriver.pickSlot(slot);
        GameDriver.waitFor("the name entry", () -> GameDriver.state() == 100 && !Utils.busy
                && (Integer) GameDriver.get(Utils.instance.game, "currentPage") == 1);
        game = Utils.instance.game;
        GameDriver.press('2');
        GameDriver.sleep(800);
        tap(GameDriver.OK);
        GameDriver.waitFor("the clubs", () -> i("currentPage") == 5);
        tap(GameDriver.LEFT);
        for (int page : new int[] {2, 3, 0}) {
            // Each OK is waited out to its page before the next, so no press lands on the page
            // before.
            tap(GameDriver.OK);
            GameDriver.waitFor("page " + page, () -> i("currentPage") == page);
        }
        GameDriver.waitFor("the home page", () -> i("screen") == 0 && !(Boolean) GameDriver.get(Utils.instance, "fading"));
        return game;
    }

    static boolean fit(int flags) {
        // Fit means the low four flag bits are all set and bits 10 and 11 are both clear.
        return (flags & 0xf) == 15 && (flags >> 10 & 3) == 0;
    }

    /** One step as a player takes it: Continue on the hub, Match on the preview, the result
     *  only on page 10, Continue on the result; an unfit lineup (dialog 15) is mended first. */
    static void step() {
        int screen = i("screen"), page = i("currentPage");
        // Help covers any page, so it is closed first.
        if ((Boolean) get("helpShown")) {
            tap(GameDriver.BACK);
        } else if (screen == 8 && page == 10) {
            // DOWN moves the popup to its second choice, index 1, before OK takes it.
            tap(GameDriver.DOWN);
            assertEquals("result only chosen", 1, i("popupSelection"));
            tap(GameDriver.OK);
        } else if (screen == 8 && page == 4 && i("dialogId") == 15) {
            mendLineup();
        } else {
            assertTrue("on the hub, preview or result: " + screen + "/" + page, screen == 0 || screen == 11 || screen == 12);
            tap(GameDriver.OK);
        }
    }

    /** Back to the preview, the squad page, each unfit one of the first 16 swapped with a fit
     *  reserve (same position group if there is one), back and to the wheel's Match. */
    static void mendLineup() {
        tap(GameDriver.BACK);
        while (i("subMenuIndex") != 2) {
            tap(GameDriver.RIGHT);
        }
        tap(GameDriver.OK);
        GameDriver.waitFor("the squad", () -> i("currentPage") == 25);
        int[] flags = (int[]) get("playerConditions");
        Profile[] squad = (Profile[]) get("players");
        for (int row = 0; row < 16; row++) {
            int spare = -1;
            // The loop runs only while the row is unfit. Searching from the last reserve down to
            // 16, the first fit one is taken, then replaced only by fit ones of the row's group
            // (stats[0] >> 4), so a same-group reserve wins when one exists.
            for (int r = i("squadSize") - 1; r >= 16 && !fit(flags[row]); r--) {
                if (fit(flags[r]) && (spare == -1 || squad[r].stats[0] >> 4 == squad[row].stats[0] >> 4)) {
                    spare = r;
                }
            }
            // No fit reserve: the row is left as it is.
            if (spare == -1) {
                continue;
            }
            moveTo(row);
            tap(GameDriver.OK);
            tap(GameDriver.OK);
            moveTo(spare);
            tap(GameDriver.OK);
        }
        tap(GameDriver.BACK);
        // Index 0 of the sub menu is the Match entry that the next OK takes.
        while (i("subMenuIndex") != 0) {
            tap(GameDriver.LEFT);
        }
    }

    /** Holds up or down until the squad list's row is reached (a row each third frame). */
    static void moveTo(int row) {
        // The direction is chosen once and the key held for its repeat; it is released only once
        // the row is reached.
        int key = i("selectedTableRow") < row ? GameDriver.DOWN : GameDriver.UP;
        Utils.instance.keyPressed(key);
        GameDriver.waitFor("row " + row, () -> i("selectedTableRow") == row);
        Utils.instance.keyReleased(key);
        int frame = Utils.cursorTick;
        GameDriver.waitFor("a frame", () -> Utils.cursorTick != frame);
    }

    /** Steps until the page shows (at most n steps). */
    static void stepTo(int page, int screen, int n) {
        // The bound n turns a flow that never reaches the page into a failed assertion instead of
        // an endless loop.
        for (int k = 0; k < n && !(i("currentPage") == page && i("screen") == screen); k++) {
            step();
        }
        assertEquals("page", page, i("currentPage"));
        assertEquals("screen", screen, i("screen"));
    }

    /** Inbox entries (four ints each, -1 when free). */
    static int news() {
        int n = 0;
        int[] codes = (int[]) get("inboxMessages");
        for (int k = 0; k < codes.length; k += 4) {
            // Only the first int of each four marks an entry as free.
            n += codes[k] != -1 ? 1 : 0;
        }
        return n;
    }

    static int played(byte[]... tables) {
        int n = 0;
        for (byte[] table : tables) {
            for (int row = 0; row < table.length; row += 8) {
                // Table rows are eight bytes; byte 1 is the played count.
                n += table[row + 1];
            }
        }
        return n;
    }

    /** Every resolved fixture stands once in its table: two played per league fixture in the
     *  league table, per cup group fixture in the cup groups. */
    static void assertEachFixtureCountedOnce() {
        short[] fixtures = (short[]) get("fixtureList");
        short[] scores = (short[]) get("fixtureScores");
        int league = 0, groups = 0;
        for (int f = 0; f < scores.length; f++) {
            if (scores[f] != -1) {
                league += fixtures[f << 2] & 1;
                // Bit 0 counts a league fixture; bits 1 to 5 equal to 2 or 4 count a cup group
                // fixture.
                groups += (fixtures[f << 2] & 0x3e) == 2 || (fixtures[f << 2] & 0x3e) == 4 ? 1 : 0;
            }
        }
        byte[][] cupA = (byte[][]) get("cupAGroups"), cupB = (byte[][]) get("cupBGroups");
        // Both clubs' rows count each fixture, hence twice the fixtures.
        assertEquals("league table", 2 * league, played((byte[]) get("leagueTable")));
        assertEquals("cup groups", 2 * groups, played(cupA[0], cupA[1], cupA[2], cupA[3], cupB[0], cupB[1], cupB[2], cupB[3]));
    }

    /** The date as the home page shows it. */
    static String date() {
        java.util.Calendar c = (java.util.Calendar) get("calendar");
        // Calendar.MONTH is zero-based, so the labels from 96 on are the month names in order.
        return c.get(java.util.Calendar.DAY_OF_MONTH) + " " + Utils.labels[96 + c.get(java.util.Calendar.MONTH)] + " " + c.get(java.util.Calendar.YEAR);
    }

    static String name(int club) throws Exception {
        java.lang.reflect.Method name = CalendarScreen.class.getDeclaredMethod("clubNameOf", int.class);
        name.setAccessible(true);
        return (String) name.invoke(game, club);
    }

    @Test
    public void goingOnMovesTheDateResolvesFixturesAndStopsAtTheOwnFixture() throws Exception {
        newCareer(0);
        assertTrue(GameDriver.paintCareer().contains(date()));
        int club = i("clubId"), news = news();
        long start = ((java.util.Calendar) get("calendar")).getTime().getTime();
        assertEquals(0, i("currentDay"));
        for (int match = 1; match <= 2; match++) {
            int day = i("currentDay");
            stepTo(10, 11, 10);
            short[] fixtures = (short[]) get("fixtureList");
            int own = i("currentFixture") << 2;
            assertTrue("the own fixture", fixtures[own + 2] == club || fixtures[own + 3] == club);
            // A fixture's second short is its day offset from seasonStartDay.
            assertEquals("stopped on its day", i("seasonStartDay") + fixtures[own + 1], i("currentDay"));
            assertTrue("the date moved", i("currentDay") > day);
            long date = ((java.util.Calendar) get("calendar")).getTime().getTime();
            // Rounding the day count absorbs an hour lost or gained at a daylight-saving change.
            assertEquals("the calendar follows", i("currentDay"), Math.round((date - start) / 86400000.0));
            short[] scores = (short[]) get("fixtureScores");
            for (int f = 0; f < scores.length; f++) {
                // The own fixture is skipped: on the preview it is still unplayed.
                if (i("seasonStartDay") + fixtures[(f << 2) + 1] == i("currentDay") && f << 2 != own) {
                    assertTrue("the day's other fixtures are resolved", scores[f] != -1);
                }
            }
            // More than the own club's two counts per earlier match: the other clubs' results
            // arrived too.
            assertTrue("results in the table", played((byte[]) get("leagueTable")) > 2 * (match - 1));
            assertEachFixtureCountedOnce();
            String home = name(fixtures[own + 2]), away = name(fixtures[own + 3]);
            assertTrue("the preview", GameDriver.paintCareer().contains(home + "| - |" + away + "|"));
            stepTo(11, 12, 5);
            assertEachFixtureCountedOnce();
            short score = ((short[]) get("fixtureScores"))[own >> 2];
            // The test reads the home goals from the high byte and the away goals from the low
            // four bits.
            assertTrue("the result", GameDriver.paintCareer().contains(home + "|" + (score >> 8) + " - " + (score & 15) + "|" + away));
            byte[] table = (byte[]) get("leagueTable");
            for (int row = 0; row < table.length; row += 8) {
                if (table[row] == club) {
                    assertEquals("own result in the table", match, table[row + 1]);
                }
                if (row > 0) {
                    // Byte 7 of a row is points; going down the table, points never rise.
                    assertTrue("sorted by points", table[row - 8 + 7] >= table[row + 7]);
                }
            }
        }
        assertTrue("news arrived", news() > news);
        step();
        assertEquals("the hub on the next stop", 0, i("screen"));
        assertTrue("its date", GameDriver.paintCareer().contains(date()));
        // The result only of a cup final (flags 34) between equal sides, with no random spread,
        // leaves both margins level: a decisive result must still come, the home side's.
        stepTo(10, 8, 11);
        int sel = i("currentFixture");
        ((short[]) get("fixtureList"))[sel << 2] = 34;
        for (String name : new String[] {"awayPlayers", "homeTactic", "awayTactic"}) {
            java.lang.reflect.Field field = CalendarScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            // The away side gets the home lineup and both sides the club's tactics, so the two are
            // equal.
            field.set(game, name.equals("awayPlayers") ? get("homeLineup") : (Object) game.teamTactics);
        }
        java.lang.reflect.Field padding = CalendarScreen.class.getDeclaredField("ownSideHandicap"), random = Utils.class.getDeclaredField("random");
        padding.setAccessible(true);
        random.setAccessible(true);
        java.util.Random was = (java.util.Random) random.get(null);
        Object percent = padding.get(null);
        // ownSideHandicap and the shared random are statics; the finally block restores them so
        // later tests see them unchanged even when the step fails.
        padding.set(null, 0);
        random.set(null, new java.util.Random() {
            // Only nextInt() is overridden; the other draws come from this Random's own seed.
            public int nextInt() { // draws 0 until the fixture has its result
                return ((short[]) get("fixtureScores"))[sel] == -1 ? 0 : was.nextInt();
            }
        });
        try {
            step();
        } finally {
            padding.set(null, percent);
            random.set(null, was);
        }
        short score = ((short[]) get("fixtureScores"))[sel];
        assertTrue("the home side wins: " + Integer.toHexString(score), (score >> 8) > (score & 15));
    }

    /** A bid answered the day after a cup day that the club sits out stops the days there; going
     *  on must not resolve that cup day's fixtures a second time. The bid is dated that cup day
     *  and the transfer window kept open (the game's addOffer, windowDaysLeft) to meet it at once. */
    @Test
    public void aStopForAnAnswerResolvesNoFixtureTwice() throws Exception {
        newCareer(1);
        short[] fixtures = (short[]) get("fixtureList");
        int cupDay = -1;
        // No bound: without a cup fixture the club sits out, the index runs off the array and the
        // test fails with an exception.
        for (int f = 0; cupDay == -1; f++) {
            if ((fixtures[f << 2] & 2) != 0 && fixtures[(f << 2) + 2] != i("clubId") && fixtures[(f << 2) + 3] != i("clubId")) {
                cupDay = i("seasonStartDay") + fixtures[(f << 2) + 1];
            }
        }
        java.lang.reflect.Method bid = CalendarScreen.class.getDeclaredMethod("addOffer", int.class, int.class, int.class, int.class, int.class, String.class, int.class);
        bid.setAccessible(true);
        bid.invoke(game, 5, 100, 0, 100, 100, "X", 0);
        int[] offers = (int[]) get("transferOffers");
        // The low 12 bits of the offer's first int are replaced with cupDay, dating the bid to it.
        offers[0] = offers[0] & ~0xfff | cupDay;
        java.lang.reflect.Field window = CalendarScreen.class.getDeclaredField("windowDaysLeft");
        window.setAccessible(true);
        // 127, the largest byte, keeps the window open through all the days stepped.
        window.setByte(game, (byte) 127);
        while (i("currentDay") <= cupDay) {
            step();
        }
        // The stop for the answer falls the day after the cup day.
        assertEquals("stopped for the answer", cupDay + 1, i("currentDay"));
        assertEquals(0, i("screen"));
        // Going on from that stop must leave the cup day's fixtures counted once.
        step();
        assertEachFixtureCountedOnce();
    }
}
