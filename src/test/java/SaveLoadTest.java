import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;

/**
 * Issue 24: a career saved from the in-game menu, the game left for the main menu and the career
 * loaded from Play, Load game goes on where it was saved; an empty slot says so; a new career in a
 * used slot warns first and then takes that slot. The record store is in memory, so all of this
 * runs in one JVM. The first career takes the second slot, so the slots are not written in order.
 */
public class SaveLoadTest {

    @Test
    public void aSavedCareerLoadsWhereItWasAndAUsedSlotWarns() {
        GameDriver.toMainMenu();
        // Slot 1 is the second of the three slots.
        CalendarScreen game = GameDriver.newCareer(1);
        assertEquals(1, game.saveSlot);
        GameDriver.wheelTo(-100); // continue: the days go by up to the first stop
        GameDriver.waitFor("days gone by", () -> game.currentDay > 0 && !Utils.busy);

        GameDriver.press(GameDriver.BACK);
        GameDriver.pickMenuItem(13); // Save game
        String[] names = (String[]) GameDriver.get(Utils.class, "saveSlotNames");
        // Built the way the slot name is expected to be: the abbreviated manager name, " - ", the
        // club's short label.
        String name = CalendarScreen.abbreviate(game.managerName) + " - " + game.formatShortLabel(game.clubId);
        // "-" marks an empty slot in the stored names.
        assertArrayEquals(new String[] {"-", name, "-"}, names);
        // Taken right after saving, to compare with the career once it is loaded.
        String saved = snapshot(game);

        GameDriver.pickMenuItem(3); // Main menu, then yes to the quit question
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the main menu", () -> menu() == GameDriver.get(Utils.class, "mainMenu") && Utils.instance.game == null);
        GameDriver.pickMenuItem(4);
        GameDriver.pickMenuItem(12); // Load game
        // On the Load menu an empty slot shows label 14 instead of "-".
        assertArrayEquals(new String[] {Utils.labels[14], name, Utils.labels[14]}, menu().items);
        GameDriver.pickMenuItem(14); // the empty first slot
        // A reference compare: the title must be the label string itself.
        GameDriver.waitFor("the empty slot message", () -> menu().title == Utils.labels[14]);
        // Spaces are removed on both sides because the message is split across menu lines.
        assertEquals(Utils.labels[15].replace(" ", ""), String.join("", menu().items).replace(" ", ""));
        GameDriver.press(GameDriver.BACK);
        GameDriver.pickSlot(1);
        // A different CalendarScreen object, on screen 0 and not busy, is the loaded career.
        GameDriver.waitFor("the loaded career", () -> Utils.instance.game != null && Utils.instance.game != game
                && (Integer) GameDriver.get(Utils.instance.game, "screen") == 0 && !Utils.busy);
        CalendarScreen loaded = Utils.instance.game;
        assertEquals(saved, snapshot(loaded));
        int day = loaded.currentDay;
        GameDriver.wheelTo(-100);
        // Either days pass or page 10 is reached; both show the loaded career going on.
        GameDriver.waitFor("the career going on", () -> loaded.currentDay > day || (Integer) GameDriver.get(loaded, "currentPage") == 10);

        GameDriver.press(GameDriver.BACK);
        GameDriver.pickMenuItem(3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the main menu", () -> menu() == GameDriver.get(Utils.class, "mainMenu") && Utils.instance.game == null);
        GameDriver.pickMenuItem(4);
        GameDriver.pickMenuItem(11); // New game
        GameDriver.pickSlot(1);
        // The warning's title is the used slot's name.
        GameDriver.waitFor("the warning", () -> name.equals(menu().title));
        assertTrue(String.join("", menu().items).replace(" ", "").equals(Utils.labels[16].replace(" ", "")));
        GameDriver.press(GameDriver.FIRE);
        CalendarScreen second = GameDriver.nameAndClub();
        assertNotSame(loaded, second);
        assertEquals(1, second.saveSlot);
    }

    private static Ball menu() {
        return (Ball) GameDriver.get(Utils.class, "currentMenu");
    }

    /** What the player sees of a career: date, club, money, squad, table, results and inbox. */
    private static String snapshot(CalendarScreen game) {
        // Calendar time, the named fields, each player (a null entry prints as "null"), then
        // deepToString so nested arrays compare by content.
        StringBuilder s = new StringBuilder(((Calendar) GameDriver.get(game, "calendar")).getTime().toString());
        for (String field : new String[] {"currentDay", "managerName", "clubId", "cash", "wageCosts", "squadSize"}) {
            s.append(' ').append(field).append('=').append(GameDriver.get(game, field));
        }
        for (Profile p : (Profile[]) GameDriver.get(game, "players")) {
            s.append(',').append(p == null ? null : p.name + " " + Arrays.toString(p.stats));
        }
        return s.append(Arrays.deepToString(new Object[] {GameDriver.get(game, "leagueTable"), GameDriver.get(game, "fixtureScores"),
                GameDriver.get(game, "inboxMessages"), GameDriver.get(game, "messageArgs"), GameDriver.get(game, "staffContracts"),
                GameDriver.get(game, "playerWages")})).toString();
    }
}
