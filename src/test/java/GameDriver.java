import java.lang.reflect.Field;

/**
 * Starts the game's MIDlet under MicroEmulator with no window (org.microemu.app.Headless, record
 * stores in memory, the game's classes on the system class loader so that a test sees the same
 * statics as the game) and drives it with the phone's key codes.
 */
final class GameDriver {
    /**
     * The arrow and soft keys use negative codes, so they never clash with a character key; HELP
     * is the code of '*' (42).
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7, HELP = '*';

    private GameDriver() {
    }

    /** Starts the MIDlet once per test JVM and waits until its canvas runs. */
    static void start() {
        startWith();
    }

    /** Starts the game, answers No to the sound question and passes the title: the main menu. */
    static void toMainMenu() {
        start();
        pickMenuItem(27);
        waitFor("the title", () -> state() == 2 && !Utils.busy);
        press(FIRE);
    }

    /**
     * Presses and releases a key, leaving the game loop time to see it: the key is held for two
     * frames at most, so that a list or value that repeats a held key steps once, however busy the
     * machine is.
     */
    static void press(int keyCode) {
        Utils.instance.keyPressed(keyCode);
        // The loop must see the key down before it is released, or the press can be lost; the
        // frames after release make the next press a new one.
        frames(2);
        Utils.instance.keyReleased(keyCode);
        frames(2);
    }

    /** Waits for the game loop to end the given number of frames (or for 400 ms, as in a fade). */
    static void frames(int count) {
        int start = Utils.cursorTick;
        long end = System.currentTimeMillis() + 400;
        // Subtracting ticks keeps the count right even if cursorTick wraps past Integer.MAX_VALUE.
        // The 400 ms cap means this never fails when the loop stops ticking, so a caller that
        // needs a state must waitFor it.
        while (Utils.cursorTick - start < count && System.currentTimeMillis() < end) {
            sleep(5);
        }
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                // Only Exceptions count as not yet: a field still null or of another type while
                // the game sets up. An AssertionError raised inside a condition ends the wait at
                // once.
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    /** Reads a field of the game, private ones included: target is an object or a class. */
    static Object get(Object target, String name) {
        try {
            // A Class target reads a static field. getDeclaredField finds only fields declared on
            // that exact class, not inherited ones.
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int state() {
        return (Integer) get(Utils.class, "appState");
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // This keeps the interrupt flag set; the caller goes on polling.
            Thread.currentThread().interrupt();
        }
    }

    /** Waits for the fades and the loading screen to end, then fires the entry labels[label] of
     *  the current Utils menu, moving down to it first. */
    static void pickMenuItem(int label) {
        // Only a still menu takes DOWN as one step; during a fade or loading a key can be lost.
        waitFor("a still menu", () -> state() == 10 && !(Boolean) get(Utils.instance, "fading") && !Utils.busy);
        for (int i = 0; i < 10; i++) {
            Ball menu = (Ball) get(Utils.class, "currentMenu");
            // Entries are compared by reference, so the item must be the very string held in
            // Utils.labels. At most 10 entries are tried from the current one.
            if (menu.items[menu.selected] == Utils.labels[label]) {
                press(FIRE);
                return;
            }
            press(DOWN);
        }
        throw new AssertionError("no menu entry " + Utils.labels[label]);
    }

    /** On the career's wheel menu: moves right to the entry with this action and fires it. */
    static void wheelTo(int action) {
        CalendarScreen game = (CalendarScreen) get(Utils.instance, "game");
        for (int i = 0; i < 8; i++) {
            int[] nav = (int[]) get(game, "wheelMenu");
            // Which index holds the cursor depends on whether the wheel shows the hub menu; the
            // arrays are compared by reference.
            int at = (Integer) get(game, nav == get(game, "hubMenu") ? "mainMenuIndex" : "subMenuIndex");
            // Each wheel entry takes three ints with its action third, so entry 2 has its action
            // at nav[8].
            if (nav[at * 3 + 2] == action) {
                // FIRE is pressed only once the scroll and slide have settled.
                waitFor("a still wheel", () -> (Integer) get(game, "wheelScroll") == 0 && (Integer) get(game, "subMenuSlide") == 0);
                press(FIRE);
                sleep(300);
                return;
            }
            press(RIGHT);
        }
        throw new AssertionError("no wheel entry with action " + action);
    }

    /** From the main menu: Play, New game, save slot, manager name "a", then OK through the
     *  difficulty, the club and the confirmation to the career's home page. */
    static CalendarScreen newCareer(int slot) {
        pickMenuItem(4);
        pickMenuItem(11);
        pickSlot(slot);
        return nameAndClub();
    }

    /** In a save slot list: moves to the slot and fires it. */
    static void pickSlot(int slot) {
        waitFor("the slot list", () -> !(Boolean) get(Utils.instance, "fading"));
        // The slot must be one the cursor reaches by moving down; this loop has no bound.
        while (((Ball) get(Utils.class, "currentMenu")).selected != slot) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the name entry of a new career: name "a", then OK through the difficulty, the club
     *  and the confirmation to the career's home page. */
    static CalendarScreen nameAndClub() {
        waitFor("the name entry", () -> state() == 100 && (Integer) get(get(Utils.instance, "game"), "currentPage") == 1 && !Utils.busy);
        CalendarScreen game = (CalendarScreen) get(Utils.instance, "game");
        // On a phone keypad, one press of '2' enters 'a'.
        press('2');
        for (int page : new int[] {5, 2, 3, 0}) {
            sleep(800);
            press(OK);
            waitFor("page " + page, () -> (Integer) get(game, "currentPage") == page);
        }
        waitFor("the home page", () -> (Integer) get(game, "screen") == 0 && !(Boolean) get(Utils.instance, "fading"));
        return game;
    }

    /** Paints the career screen (CalendarScreen.paint, so that what it throws reaches the test)
     *  into a 240x320 image and returns every string it drew, each followed by '|'. */
    static String paintCareer() {
        final StringBuilder drawn = new StringBuilder();
        org.microemu.device.j2se.J2SEMutableImage image = new org.microemu.device.j2se.J2SEMutableImage(240, 320);
        java.awt.Graphics2D awt = (java.awt.Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 240, 320);
        Utils.instance.game.paint(new org.microemu.device.j2se.J2SEDisplayGraphics(awt, image) {
            public void drawString(String s, int x, int y, int anchor) {
                // The '|' after each string lets a test require that a drawn string ends with the
                // given text.
                drawn.append(s).append('|');
                super.drawString(s, x, y, anchor);
            }
        });
        return drawn.toString();
    }

    /** Like start(), with MicroEmulator arguments (e.g. "--propertiesjad", file) before the MIDlet. */
    static synchronized void startWith(String... args) {
        // The emulator starts only once per JVM under this lock. Later calls ignore their
        // arguments and only wait.
        if (Utils.instance == null) {
            // Three fixed options and the MIDlet class name go around the arguments. With two
            // arguments, all has 6 entries: arguments at 3 and 4, "Main" at 5.
            String[] all = new String[args.length + 4];
            all[0] = "--usesystemclassloader";
            all[1] = "--device";
            all[2] = "org/microemu/device/default/game240.xml";
            System.arraycopy(args, 0, all, 3, args.length);
            all[all.length - 1] = "Main";
            org.microemu.app.Headless.main(all);
        }
        waitFor("the game thread", () -> Utils.instance != null && Utils.running);
    }

    /** From the career's hub: goes on (Continue, messages closed, the preview's Match) up to
     *  the own fixture, page 10. An unfit player among the first 16 (dialog 15) is first swapped
     *  with a fit reserve on the squad page (popup: Swap), as a player does. */
    static void toOwnFixture(CalendarScreen game) {
        for (int n = 0; n < 200; n++) {
            int screen = (Integer) get(game, "screen"), page = (Integer) get(game, "currentPage");
            if (screen == 8 && page == 10) {
                return;
            } else if (game.helpShown) {
                press(BACK);
            } else if (screen == 8 && page == 4 && (Integer) get(game, "dialogId") == 15) {
                press(BACK);
                while ((Integer) get(game, "subMenuIndex") != 2) {
                    press(RIGHT);
                }
                press(OK);
                waitFor("the squad", () -> (Integer) get(game, "currentPage") == 25);
                int[] flags = (int[]) get(game, "playerConditions");
                for (int row = 0, spare = 16; row < 16 && spare < ((Number) get(game, "squadSize")).intValue(); row++) {
                    // A row counts as fit only when its low 4 bits equal 15 and bits 10-11 are
                    // clear.
                    if ((flags[row] & 0xf) != 15 || (flags[row] >> 10 & 3) != 0) {
                        // This finds the next fit spare. It stops at the last index, so spare
                        // stays in range even when no spare is fit.
                        while (spare < flags.length - 1 && ((flags[spare] & 0xf) != 15 || (flags[spare] >> 10 & 3) != 0)) {
                            spare++;
                        }
                        squadRow(game, row);
                        press(OK, 2);
                        // spare++ keeps one reserve from being swapped in twice.
                        squadRow(game, spare++);
                        press(OK);
                    }
                }
                press(BACK);
                // This returns the wheel to its first entry, so the OK presses of the outer loop
                // go on.
                while ((Integer) get(game, "subMenuIndex") != 0) {
                    press(LEFT);
                }
            } else {
                press(OK);
            }
        }
        throw new AssertionError("the own fixture never came");
    }

    /** On a list page (squad, in-match substitutions): moves the cursor (selectedTableRow) to the row. */
    static void squadRow(CalendarScreen game, int row) {
        while ((Integer) get(game, "selectedTableRow") != row) {
            int from = (Integer) get(game, "selectedTableRow");
            // The key is held until the row changes, so each step moves exactly one row however
            // slow the loop is.
            Utils.instance.keyPressed(from < row ? DOWN : UP);
            waitFor("the row to move", () -> (Integer) get(game, "selectedTableRow") != from);
            Utils.instance.keyReleased(from < row ? DOWN : UP);
            sleep(70);
        }
    }
}
