import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The phone layer under Utils: a full-screen 240x320 canvas, the key map, the text fonts, the
 * music and the platform requests.
 */
public abstract class BaseCanvas extends Canvas {

    /** System fonts: 0 small plain, 1 small bold, 2 medium bold. */
    public static final Font[] fonts = {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)
    };
    /**
     * Two entries per text set: the index into fonts, then the colour (-1 keeps the current one).
     * Set 0 is body text, 1 the page headers, 2 the menu items and titles (all white, drawn on
     * dark boxes), 3 the dark twin of set 0 (shadows, names on the light score band), which must
     * have set 0's widths.
     */
    public static final int[] fontSettings = {0, 0xFFFFFF, 1, 0xFFFFFF, 2, 0xFFFFFF, 0, 0x000000};
    /** Two entries per font: the padding below the text, then the padding above it. */
    public static final int[] fontPadding = {0, 1, 0, 1, 1, 1};
    /** One entry per text set: -1 hidden, 0 bitmap glyphs, other values system fonts. */
    public static final int[] fontKinds = {1, 1, 1, 1};
    /** Two entries per text set: the glyph font resource number and its recolour mode. */
    public static final int[] fontKeys = {0, -1, 0, -1, 0, -1, 0, -1};
    /** Two resource ids per glyph font: the atlas PNG and the metrics (none: no bitmap fonts). */
    public static final int[] resourceIndexes = {-1, -1};
    /** Bitmap glyph fonts are off: all text is drawn with the system fonts above. */
    public static boolean glyphsEnabled = false;
    /** Names in upper case, for languages whose fonts lack lower case (see platformRequest). */
    public static boolean upperCase = false;

    // The one music player; playing is its track, -1 for none.
    private static Player player;
    private static int playing = -1;
    /**
     * Set by playSound; soundControl(2) restarts a stopped player only while this is true.
     */
    private static boolean looping;
    /**
     * Set when a restart in soundControl(2) fails, and cleared only by op 0; playSound does not
     * check it.
     */
    private static boolean soundFailed;

    public BaseCanvas() {
        // The canvas takes the whole display; the game draws its own soft-key icons.
        setFullScreenMode(true);
    }

    /**
     * Utils draws everything; this is the last step of its paint and adds nothing.
     */
    public void paint(Graphics g) {
    }

    /**
     * The phone hid the canvas (a call, another application): run() parks the game in pause
     * state 4 and stops the sound.
     */
    protected void hideNotify() {
        // Only a flag is set here: the game thread acts on it, so nothing is drawn or stopped from
        // the thread that calls this.
        Utils.pauseRequested = true;
    }

    /**
     * Maps a key code to the bits the game tests: 1 up, 2 down, 4 left, 8 right, 16 fire,
     * 64 left soft key (OK), 128 right soft key or clear (back), 4096 '*' (help), 32 any other
     * digit or '#' (text entry reads those from the raw code, so they take no direction).
     * Soft keys: -6/-7 (Nokia, Sony Ericsson, MicroEmulator: F1/F2), -21/-22 (Motorola);
     * clear -8 (MicroEmulator: Backspace). The arrows and select come through getGameAction.
     */
    public final int getKeyMask(int keyCode) {
        // The soft keys and '*' are tested first: KEY_STAR is the non-negative code 42 and would
        // otherwise fall into the digit case below.
        switch (keyCode) {
            case -6:
            case -21:
                return 64;
            case -7:
            case -22:
            case -8:
                return 128;
            case KEY_STAR:
                return 4096;
            default:
                break;
        }
        // Non-negative codes are character keys and all give 32, so a digit that the phone also
        // maps to a game action never moves the cursor.
        if (keyCode >= 0) {
            return 32;
        }
        // Only negative codes get here; one with no game action gives 0, which the game ignores.
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
            default:
                return 0;
        }
    }

    /**
     * 0 starts the sound system, 1 stops all sound (pause, exit, new game; the track to resume
     * stays in Utils.musicTrack), 2 polls it: 0 while it works, -1 once playing failed.
     */
    public static synchronized int soundControl(int op) {
        switch (op) {
            case 0:
                // Only the failure flag is cleared; no player exists until playSound makes one.
                soundFailed = false;
                return 0;
            case 1:
                closePlayer();
                return 0;
            case 2:
                if (soundFailed) {
                    return -1;
                }
                // A looping track that the phone stopped is started again.
                if (player != null && looping && player.getState() == Player.PREFETCHED && Utils.soundEnabled) {
                    try {
                        player.start();
                    } catch (Throwable t) {
                        closePlayer();
                        soundFailed = true;
                        return -1;
                    }
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Plays track n from /sound<n>.mid: 0 the menus, 1 the career, 2 the career's other screens.
     * Mode 3 (the only one the game uses) loops the track; other modes play it once. The track
     * becomes Utils.musicTrack, which the pause state restarts; nothing plays while the sound
     * setting (Utils.soundEnabled) is off, and a missing file or sound device is silently skipped.
     */
    public static synchronized void playSound(int mode, int track) {
        // Recorded before the sound check, so the track to resume is remembered even while the
        // setting is off.
        if (mode == 3) {
            Utils.musicTrack = track;
        }
        if (!Utils.soundEnabled) {
            return;
        }
        // The same track already playing is left alone, so asking for it again on each screen does
        // not restart the music.
        if (player != null && playing == track && player.getState() == Player.STARTED) {
            return;
        }
        // Only one player exists at a time: the old one is stopped and closed before the next is
        // made.
        closePlayer();
        try {
            InputStream in = BaseCanvas.class.getResourceAsStream("/sound" + track + ".mid");
            if (in == null) {
                return;
            }
            player = Manager.createPlayer(in, "audio/midi");
            if (player == null) {
                return;
            }
            // Any exception from realize, prefetch or start lands in the catch, which closes the
            // half-made player.
            player.realize();
            player.prefetch();
            looping = mode == 3;
            // A loop count of -1 plays the track endlessly; 1 plays it once.
            player.setLoopCount(looping ? -1 : 1);
            player.start();
            // Set only after start succeeded, so a failed start leaves no track marked as playing.
            playing = track;
        } catch (Throwable t) {
            // no sound device, or a file the player can't read
            closePlayer();
        }
    }

    /**
     * Stops track n if it plays and forgets it as the track to resume. With the sound setting
     * off, whatever plays is stopped.
     */
    public static synchronized void stopSound(int track) {
        if (Utils.musicTrack == track) {
            Utils.musicTrack = -1;
        }
        // With the setting off, whatever plays is stopped, whichever track was asked for.
        if (playing == track || !Utils.soundEnabled) {
            closePlayer();
        }
    }

    private static void closePlayer() {
        if (player != null) {
            // Stop and close each have their own try, so a failing stop still lets close run, and
            // the fields below are always reset.
            try {
                player.stop();
            } catch (Throwable t) {
            }
            try {
                player.close();
            } catch (Throwable t) {
            }
        }
        player = null;
        playing = -1;
    }

    /**
     * 0 opens the URL s through the phone (the up-sell link; the caller then ends the game).
     * 1 applies the settings string of a language just loaded (its labels[0]): a 'U' in it
     * shows names in upper case.
     */
    public static void platformRequest(int mode, String s) {
        if (mode == 0) {
            try {
                // An exception from the request is ignored, and its boolean result is not used.
                Utils.midlet.platformRequest(s);
            } catch (Exception e) {
            }
        } else if (mode == 1) {
            // A null settings string turns upper case off.
            upperCase = s != null && s.indexOf('U') != -1;
        }
    }

    /** The keys, filled into the help page (text 22). */
    public static String getInfoText() {
        return "Arrows: move. Fire: select. Left soft key: OK. Right soft key: back. *: help on the page shown.";
    }

    /** The name of the help key (4096), filled into the help banner (286) and the hub's help (287). */
    public static String getDisplayText() {
        return "*";
    }
}
