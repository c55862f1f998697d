import static org.junit.Assert.*;

import java.lang.reflect.Method;
import org.junit.Test;

/**
 * Issue 19: a player swaps two rows of the squad, looks at the new starter's card, renames him,
 * changes the formation and two sliders, picks him as a set-piece taker, looks at the opponent's
 * lineup before the match and plays it: the order, name, shape and taker reach the match.
 */
public class SquadTest {
    static CalendarScreen game;

    static Object get(String field) {
        return GameDriver.get(game, field);
    }

    /** From a page or the wheel: back to the main (or fixture) strip, then group and page. */
    static void open(int group, int page) {
        // Screen 8 shows a page; back first returns to the strip.
        if (game.screen == 8) {
            GameDriver.press(GameDriver.BACK);
        }
        // On screen 0 with a wheel other than the hub's, UP returns to the hub's wheel.
        if (game.screen == 0 && get("wheelMenu") != get("hubMenu")) {
            GameDriver.press(GameDriver.UP);
        }
        // Group 0 means the page is on the current wheel.
        if (group != 0) {
            GameDriver.wheelTo(group);
        }
        GameDriver.wheelTo(page);
        GameDriver.waitFor("page " + page, () -> (Integer) get("currentPage") == page && game.screen == 8);
    }

    @Test
    public void squadNameTacticsAndTakerGoIntoTheMatch() throws Exception {
        GameDriver.toMainMenu();
        game = GameDriver.newCareer(0);
        Profile[] players = (Profile[]) get("players");
        // No injury chance (stats[9]): a starter hurt on the way would refuse the match (dialog 15).
        for (Profile p : players) {
            if (p != null) {
                p.stats[9] = 0;
            }
        }
        Profile starter = players[1], reserve = players[12];

        // Squad: Swap on row 1, then fire on row 12.
        open(-4, 25);
        GameDriver.press(GameDriver.DOWN);
        // FIRE opens the popup, FIRE again picks Swap, then row 12 takes the other end.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN, 11);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the swap", () -> players[1] == reserve);
        assertSame(starter, players[12]);
        assertEquals(1, reserve.slot);
        // The old starter is now drawn in the list.
        assertTrue(GameDriver.paintCareer().contains("|" + starter.name + "|"));

        // His card (Details), with his own values.
        GameDriver.press(GameDriver.UP, 11);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the card", () -> (Integer) get("currentPage") == 7);
        String card = GameDriver.paintCareer();
        // stats[11] is shown after label 317; the position label is 132 plus the high nibble of
        // stats[0].
        assertTrue(card, card.contains(reserve.name) && card.contains(Utils.labels[317] + ": " + reserve.stats[11])
                && card.contains(Utils.labels[319] + ": " + Utils.labels[132 + (reserve.stats[0] >> 4)]));
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the squad again", () -> (Integer) get("currentPage") == 25);

        // Rename him "Jmm" (keys 5, 6, pause, 6).
        open(-4, 28);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // One Back more than the name's length, so the whole name goes.
        GameDriver.press(GameDriver.BACK, reserve.name.length() + 1);
        GameDriver.press('5');
        GameDriver.press('6');
        // The waits end each letter, so the second '6' starts a new one instead of cycling.
        GameDriver.sleep(1200);
        GameDriver.press('6');
        GameDriver.sleep(1200);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the new name", () -> "Jmm".equals(reserve.name));
        assertTrue(GameDriver.paintCareer().contains("|Jmm|"));

        // Tactics: next formation, the dots glide to its layout; Mentality and Strength one step.
        open(-4, 26);
        int before = (Integer) get("teamTactics");
        // The formation is the low 4 bits, 0-8; step up unless already at 8.
        int formation = (before & 15) < 8 ? (before & 15) + 1 : (before & 15) - 1;
        GameDriver.press(formation > (before & 15) ? GameDriver.RIGHT : GameDriver.LEFT);
        GameDriver.waitFor("the glide's end", () -> (Integer) get("glideFrame") == -1);
        // Dots are in 64ths of the panel: a dot at 32 on a 176-wide panel sits at 88.
        byte[] dots = CalendarScreen.formationDots[formation];
        int[] shown = (int[]) get("dotPositions");
        Sprite pitch = (Sprite) get("pitchPanel");
        for (int i = 0; i < 11; i++) {
            assertEquals(dots[i * 2] * pitch.width >> 6, shown[i * 2]);
            assertEquals(dots[i * 2 + 1] * pitch.height >> 6, shown[i * 2 + 1]);
        }
        // Mentality is bits 4-7 and strength bits 16-19; the mask keeps every other bit outside
        // these and the formation.
        int mentality = before >> 4 & 15, strength = before >> 16 & 15;
        GameDriver.press(GameDriver.DOWN);
        // Mentality goes up unless at 10, strength down unless at 0.
        GameDriver.press(mentality < 10 ? GameDriver.RIGHT : GameDriver.LEFT);
        GameDriver.press(GameDriver.DOWN, 3);
        GameDriver.press(strength > 0 ? GameDriver.LEFT : GameDriver.RIGHT);
        int tactic = (before & 0xfff0ff00) | formation | (mentality < 10 ? mentality + 1 : mentality - 1) << 4
                | (strength > 0 ? strength - 1 : strength + 1) << 16;
        GameDriver.waitFor("the packed tactic", () -> (Integer) get("teamTactics") == tactic);

        // Set pieces: free kicks (left) taken by row 1, the renamed player.
        open(-4, 27);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT, 2);
        // Index 1 is free kicks (left); two RIGHTs set its taker to row 1.
        GameDriver.waitFor("the taker", () -> ((byte[]) get("setPieceTakers"))[1] == 1);
        assertTrue(GameDriver.paintCareer().contains("|Jmm|"));

        // Go on to the first fixture and look at the opponent's lineup.
        GameDriver.press(GameDriver.BACK);
        GameDriver.press(GameDriver.UP);
        // Up to 20 rounds of going on, leaving any open page first.
        for (int i = 0; i < 20 && game.screen != 11; i++) {
            if (game.screen == 8) {
                GameDriver.press(GameDriver.BACK);
            }
            GameDriver.wheelTo(-100);
        }
        GameDriver.waitFor("the fixture preview", () -> game.screen == 11);
        // Compared as ints, whatever numeric type the two fields hold.
        boolean home = ((Number) get("homeTeamId")).intValue() == ((Number) get("clubId")).intValue();
        GameDriver.wheelTo(8);
        GameDriver.waitFor("the opponent", () -> (Integer) get("currentPage") == 8);
        // The opponent is the away side when the managed club is at home.
        Profile[] opponents = (Profile[]) get(home ? "awayPlayers" : "homeLineup");
        String lineup = GameDriver.paintCareer();
        assertTrue(lineup, lineup.contains("|" + opponents[0].name + "|"));
        // The table row matches the list entry, shown here for the 16th player.
        assertEquals(opponents[15].name, ((String[][]) get("tableRows"))[15][0]);

        // Play: the managed side takes the tactic and the squad order, names included.
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the preview", () -> game.screen == 11);
        GameDriver.wheelTo(10);
        GameDriver.press(GameDriver.FIRE);
        // Either screen can follow kick-off; the match itself is screen 6.
        GameDriver.waitFor("the kick-off", () -> game.screen == 7 || game.screen == 6);
        Game own = home ? Utils.homeTeam : Utils.awayTeam;
        assertEquals(tactic, own.packedTactics);
        // The units follow the squad order, swapped and renamed players included.
        for (int i = 0; i < own.units.length; i++) {
            assertSame(players[i], own.units[i].profile);
        }
        assertEquals(formation, own.formationIndex);

        // In the match menu (back), Set pieces: free kicks (left) now to row 2; Game's taker follows.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the match", () -> game.screen == 6);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitFor("the match menu", () -> (Integer) get("matchView") == 0);
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the set pieces", () -> (Integer) get("matchView") == 3);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.waitFor("the new taker", () -> ((byte[]) get("setPieceTakers"))[1] == 2);
        Method taker = Game.class.getDeclaredMethod("findSetPieceTaker", int.class);
        taker.setAccessible(true);
        // Asking the running Game for the left free-kick taker gives row 2's player.
        assertSame(players[2], ((Unit) taker.invoke(own, 1)).profile);
    }
}
