/*
 * Starts the game with a temporary JAD's properties, answers the sound question, then works
 * through the main menu's entries in a fixed order on one running MIDlet. It checks each text
 * page's title and text, the help page's scrolling, the sound toggle's label and music, and the
 * Exit confirmation, whose Yes ends the MIDlet. The JAD only takes effect if this call is the one
 * that starts the game, because startWith starts it once per JVM. After each BACK, assertSame
 * checks that Utils.currentMenu is the same Ball object as before.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import org.junit.Test;

/**
 * Issue 14: the main menu's up-sell page, help, sound, about and exit, with the MIDlet properties
 * of a JAD (MIDlet-Version, ms-upSell with its link).
 */
public class MainMenuTest {

    @Test
    public void eachItemOfTheMainMenu() throws Exception {
        File jad = File.createTempFile("menu", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            // The version and the up-sell flag and link reappear later in the About page and the
            // More games page.
            w.write("MIDlet-Version: 1.2.3\nms-upSell: 1\nms-upSellUrl: http://example.com/games\n");
        }
        GameDriver.startWith("--propertiesjad", jad.getPath());
        GameDriver.waitFor("the sound question", () -> "Enable sound?".equals(menu().title) && !Utils.busy);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the title", () -> GameDriver.state() == 2 && !ready());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the main menu", () -> GameDriver.state() == 10 && !ready());
        Ball main = menu();
        assertEquals("[More games, Play, Help, Sound, About, Exit]", Arrays.toString(main.items));

        GameDriver.pickMenuItem(43);
        assertPage("More games", "Find more games at http://example.com/games");
        GameDriver.press(GameDriver.BACK);
        assertSame(main, menu());

        GameDriver.pickMenuItem(5);
        assertPage("Help", BaseCanvas.getInfoText());
        Ball help = menu();
        assertTrue("help needs more lines than fit: " + help.items.length, help.items.length > 7);
        GameDriver.press(GameDriver.DOWN, help.items.length);
        // The view holds 7 lines and selected is the top line, so pressing DOWN once per line
        // stops at length minus 7. For example, 20 lines stop at 13, and one UP then gives 12.
        assertEquals("the last 7 lines", help.items.length - 7, help.selected);
        GameDriver.press(GameDriver.UP);
        assertEquals(help.items.length - 8, help.selected);
        GameDriver.press(GameDriver.BACK);
        assertSame(main, menu());

        GameDriver.pickMenuItem(6);
        Ball sound = menu();
        assertSame(Utils.labels[17], sound.items[0]);
        GameDriver.press(GameDriver.FIRE);
        assertFalse(Utils.soundEnabled);
        assertSame(Utils.labels[18], sound.items[0]);
        // While sound is off, BaseCanvas.playing is -1. Once sound is back on, the menu music (0)
        // may start a little later, so the test waits for it.
        assertEquals(-1, GameDriver.get(BaseCanvas.class, "playing"));
        GameDriver.press(GameDriver.FIRE);
        assertTrue(Utils.soundEnabled);
        assertSame(Utils.labels[17], sound.items[0]);
        GameDriver.waitFor("the menu music again", () -> (Integer) GameDriver.get(BaseCanvas.class, "playing") == 0);
        GameDriver.press(GameDriver.BACK);
        assertSame(main, menu());

        GameDriver.pickMenuItem(7);
        assertPage("About", "Touchline Manager Version 1.2.3 " + Utils.labels[21]);
        GameDriver.press(GameDriver.BACK);

        GameDriver.pickMenuItem(8);
        // The confirmation opens on No (index 1), so FIRE goes back to the menu, while UP then
        // FIRE picks Yes.
        assertEquals("Exit[Yes, No] on 1", menu().title + Arrays.toString(menu().items) + " on " + menu().selected);
        GameDriver.press(GameDriver.FIRE);
        assertSame(main, menu());
        GameDriver.pickMenuItem(8);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the MIDlet to end", () -> !Utils.running
                && org.microemu.MIDletBridge.getCurrentMIDlet() != Utils.midlet);
    }

    /** The current menu is a text page with this title whose lines hold this text. */
    private static void assertPage(String title, String text) {
        Ball page = menu();
        assertEquals(2, page.style);
        assertEquals(title, page.title);
        // Joining the lines and collapsing whitespace lets text that wraps across lines still
        // match as one string.
        String shown = String.join(" ", page.items).replaceAll("\\s+", " ");
        assertTrue(shown, shown.contains(text));
    }

    private static Ball menu() {
        return (Ball) GameDriver.get(Utils.class, "currentMenu");
    }

    /**
     * Returns the fading flag, so !ready() in the waits means that no fade is running.
     */
    private static boolean ready() {
        return (Boolean) GameDriver.get(Utils.instance, "fading");
    }
}
