import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Issue 25: pause (the phone pauses the MIDlet, or hides the canvas) and resume on the main menu
 * and on the career's hub, the in-game menu's resume, and quitting to the main menu, after which a
 * new career starts fresh.
 */
public class PauseTest {

    @Test
    public void pauseTheInGameMenuAndQuitting() throws Exception {
        GameDriver.start();
        // The later playing() checks expect music, so this answer must leave sound on.
        GameDriver.waitFor("the sound question", () -> "Enable sound?".equals(menu().title) && !Utils.busy);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        // ready() reads the fading flag; each step waits until it is false, so the next key lands
        // after the fade.
        GameDriver.waitFor("the title", () -> GameDriver.state() == 2 && !ready());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the main menu", () -> GameDriver.state() == 10 && !ready());
        // Kept to check that the very same menu object comes back after the pause and after
        // quitting.
        Ball main = menu();

        // the phone pauses the MIDlet on the menu: pause state, no music; a key brings both back
        MIDletAccess app = MIDletBridge.getMIDletAccess(Utils.midlet);
        app.pauseApp();
        GameDriver.waitFor("the pause state", () -> GameDriver.state() == 4);
        // -1 is no music; the waits below expect 0 on the menu and 1 in the career.
        assertEquals(-1, playing());
        app.startApp();
        resumeWithAKey();
        GameDriver.waitFor("the menu again", () -> GameDriver.state() == 10 && playing() == 0);
        assertSame(main, menu());

        CalendarScreen first = GameDriver.newCareer(0);
        GameDriver.waitFor("the career music", () -> playing() == 1);
        String hub = GameDriver.paintCareer();

        // another screen hides the canvas on the hub
        Display display = Display.getDisplay(Utils.midlet);
        // Any other displayable hides the canvas, as an incoming call would.
        display.setCurrent(new Form("call"));
        GameDriver.waitFor("the pause state", () -> GameDriver.state() == 4);
        assertEquals(-1, playing());
        display.setCurrent(Utils.instance);
        resumeWithAKey();
        GameDriver.waitFor("the hub again", () -> GameDriver.state() == 100 && playing() == 1);
        assertEquals(0, first.screen);

        // back opens the in-game menu; resume returns to the hub
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the in-game menu", () -> GameDriver.state() == 10 && !ready());
        assertEquals("Game menu[Resume, Sound, Save game, Main menu]", menu().title + Arrays.toString(menu().items));
        GameDriver.pickMenuItem(10);
        GameDriver.waitFor("the hub again", () -> GameDriver.state() == 100 && !ready());
        assertEquals(0, first.screen);

        // main menu: the quit question; back leads to the in-game menu and back again to the hub
        GameDriver.press(GameDriver.BACK);
        GameDriver.pickMenuItem(3);
        assertEquals("Quit", menu().title);
        // The question's lines are joined and runs of spaces collapsed, so only the label's words
        // count, not where they wrap.
        assertEquals(Utils.labels[383], String.join(" ", menu().items).replaceAll("\\s+", " "));
        GameDriver.press(GameDriver.BACK);
        assertEquals("Game menu", menu().title);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the hub again", () -> GameDriver.state() == 100 && !ready());
        // confirmed, it shows the main menu with the career released
        GameDriver.press(GameDriver.BACK);
        GameDriver.pickMenuItem(3);
        GameDriver.press(GameDriver.FIRE);
        // The reference compare means the original main menu object is shown again, not a rebuilt
        // one.
        GameDriver.waitFor("the main menu", () -> GameDriver.state() == 10 && !ready() && menu() == main);
        assertNull(Utils.instance.game);
        GameDriver.waitFor("the menu music", () -> playing() == 0);

        CalendarScreen second = GameDriver.newCareer(0);
        assertNotSame(first, second);
        // The fresh career draws the same hub as the first, so nothing carries over from the
        // released career.
        assertEquals(hub, GameDriver.paintCareer());
    }

    /** Presses a key in the pause state (again if MicroEmulator's late hide/show events drop it). */
    private static void resumeWithAKey() {
        // At most ten presses, stopping as soon as the state leaves 4.
        for (int i = 0; i < 10 && GameDriver.state() == 4; i++) {
            GameDriver.press('5');
        }
    }

    private static Ball menu() {
        return (Ball) GameDriver.get(Utils.class, "currentMenu");
    }

    private static boolean ready() {
        return (Boolean) GameDriver.get(Utils.instance, "fading");
    }

    private static int playing() {
        return (Integer) GameDriver.get(BaseCanvas.class, "playing");
    }
}
