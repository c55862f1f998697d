/*
 * Runs a fixed-step loop on its own thread that drives a state machine of loading, brand images,
 * title, pause, menus and the game screen, with fades between screens queued as deferred commands.
 * Around that loop sit shared services that the rest of the program calls statically: latched key
 * input, localized text in bitmap or system fonts, a record store for settings and three save
 * slots, resource packs, and fixed-point maths with 6 fractional bits and degree tables. The match
 * part keeps the ball, both teams and a queued-action countdown in static fields. tickMatch
 * advances one tick of play, updateScene turns that state into a camera position and a depth
 * order, and drawMap paints an isometric tile pitch from it. initField reads ballPos, so initGame
 * must run before it, and state 0 must already have built the tables that the scene and ball code
 * use.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Utils extends BaseCanvas implements Runnable, CommandListener {
    private boolean isActive;
    /**
     * Polled and cleared at the start of each frame of run, so a request made between frames takes
     * effect on the next one.
     */
    public static boolean pauseRequested;
    /**
     * Loop condition of run. Setting it false, from the exit confirmation or the upsell link, ends
     * the loop, which then stops sound and destroys the MIDlet.
     */
    public static boolean running;
    public static boolean loopPaused;
    /**
     * Track restarted with playSound(3, musicTrack) when the pause screen is left; -1 means no
     * track is restarted.
     */
    public static int musicTrack = -1;
    private static boolean soundOff = false;
    /**
     * Flipped by the sound question and the sound toggle menu. initSoundMenu reads it to pick
     * labels[17] or labels[18] as the toggle's single entry.
     */
    public static boolean soundEnabled = true;
    public CalendarScreen game;
    private static Display display;
    public static Main midlet;
    public static Utils instance;
    private static Random random = new Random();
    /**
     * Frame counter, advanced once per frame that is not fading. Blinking text, arrows and the
     * text cursor test its low bits.
     */
    public static int cursorTick;
    /**
     * Time in milliseconds, truncated to int, from which state 5 measures its 2000 ms per brand
     * image.
     */
    private int splashStartTime;
    public static Sprite[] icons;
    /**
     * -1 until run starts. run sets 0 for the one-time load, and the values then used are 2 title,
     * 4 pause, 5 brand images, 10 menus and 100 game screen.
     */
    private static int appState = -1;
    private static int stateBeforePause;
    /**
     * While true, paint draws only the loading screen (pause excepted) and updateOrbit animates
     * it. hideLoading clears it.
     */
    public static boolean busy;
    /**
     * True while a fade runs. run then advances only the fade, and paint draws the fade over the
     * current screen.
     */
    private boolean fading;
    /**
     * Command run by run() when the current fade ends, with pendingArg as its argument.
     */
    private int pendingCommand;
    /**
     * Argument passed with pendingCommand. For command 1 it is the new appState; for a queued code
     * 5 it becomes the load flag.
     */
    private int pendingArg;
    /**
     * Number of the next brandN.png image to load. changeState(5) resets it to 0, and command 9
     * advances it after each attempt.
     */
    private static int brandIndex;
    private static Sprite brandImage;
    private Sprite backgroundImage;
    private String languageCode;
    private Sprite cornerIcon;
    private Sprite buttonBar[];
    private Sprite menuBackground;
    /**
     * Menu of language names shown when ms-multiLang is "1". Its selected row indexes
     * languageFiles.
     */
    private Ball languageList;
    private String languageFiles[];
    /**
     * Set from the ms-skPos property. When true, the soft-key icons swap corners.
     */
    public static boolean mirrored;
    /**
     * Loading animation: three orbitSprites circle this centre image, orbitRadius holds pixels <<
     * 6, and orbitAngle is in degrees.
     */
    private static Sprite orbitCenter;
    private static Sprite[] orbitSprites;
    /**
     * Three (x, y) pixel offsets from the screen centre, written by updateOrbit and read by
     * drawLoadingScreen.
     */
    private static int[] orbitPoints;
    private static int orbitRadius;
    private static short orbitAngle;
    private static int menuRowHeight;
    private static Ball currentMenu;
    private static Ball mainMenu;
    private static Ball soundToggleMenu;
    private static Ball exitConfirmMenu;
    private static Ball quitCareerPage;
    private static Ball soundQuestion;
    private static Ball inGameMenu;
    private static Ball resultMenu;
    private static Ball playMenu;
    private static Ball newGameMenu;
    private static Ball loadGameMenu;
    private static Ball overwriteWarning;
    /**
     * Rows on screen for the current menu: at most 3 for list menus and at most 7 for text pages.
     */
    private static int menuVisibleRows;
    private static int menuHeight;
    private static int scrollUpState;
    private static int scrollDownState;
    /**
     * firstVisibleRow and endVisibleRow form the half-open range of item rows that paint draws.
     * updateVisibleRange sets them.
     */
    private static int firstVisibleRow;
    private static int endVisibleRow;
    private static int launchCount;
    /**
     * Per save slot, the text shown in the slot lists, or "-" when the slot is empty. Record 0
     * stores all three.
     */
    private static String[] saveSlotNames;
    /**
     * Localized strings from the language file. Menus hold these same String objects, and
     * handleMenuSelect matches items against them by identity.
     */
    public static String[] labels;
    private static int resourceCount;
    private static int resourceOffset;
    private static int resourceSize;
    private static DataInputStream resourceStream;
    private static int[] resourceOffsets;
    /**
     * Every entry of the loaded pack, read in full by loadPack. getResource hands out these arrays
     * themselves, so a caller that changes one changes the cached entry.
     */
    private static byte[][] resourceCache;
    /**
     * Number of the pack held in resourceCache, or -1 for none. closePack resets it, so the next
     * packed request reloads.
     */
    private static int loadedPack = -1;
    /**
     * 360 entries indexed by whole degrees, in 6-bit fixed point with 64 as 1.0. State 0 builds
     * it, and cosine and sine read it.
     */
    private static int[] sineTable = null;
    /**
     * 180, 90 and 45 once state 0 has run; all 0 before that.
     */
    private static int halfTurn = 0;
    private static int quarterTurn = 0;
    public static int eighthTurn = 0;
    /**
     * 32 × 32 whole-degree angles. Entry y * 32 + x belongs to the ratio (y + 1) / (x + 1), and
     * atan2Angle reads it.
     */
    private static byte[] atanTable;
    /**
     * Cubic polynomial used by arcSine, in 6-bit fixed point; the constant term 100 sets
     * arcSine(64) to 100.
     */
    private static int acosCoeff3;
    private static int acosCoeff2;
    private static int acosCoeff1;
    private static int acosCoeff0;
    /**
     * (11520 << 6) / 201 = 3668, about 57.3 in 6-bit fixed point.
     */
    private static int degreesPerRadian;
    /**
     * Camera focus limits in scene units, computed in state 0 from two projected far pitch
     * corners.
     */
    private static int limitX;
    private static int limitY;
    /**
     * Three bytes per animation: frame columns per direction, direction count, and index of the
     * first frame record.
     */
    private static byte[][] animTable;
    /**
     * Six bytes per frame record. buildSprites reads bytes 0 to 3 as x, y, width and height in the
     * unit sheet.
     */
    private static byte[][] frameRects;
    private static int[] tileOffsets;
    private static int[] tileColors;
    private static int maxFrameHeight;
    /**
     * Index of each animation's first sprite in a set from buildSprites, that is, the running
     * total of columns × directions.
     */
    private static byte[] animFirstSprite;
    /**
     * Six header bytes holding an (offset, length) pair per sequence, followed by (animation,
     * frame) pairs. Unit states from 9 up read it.
     */
    private static byte[] animSequences;
    public static boolean showPlayerMarker;
    /**
     * Back-to-front drawing order of the 22 actors and the ball, which is value 22. It is kept
     * between frames and re-sorted by updateScene.
     */
    private static byte[] drawOrder;
    /**
     * Ball in scene units: X runs from -5184 to 5184 along the pitch length, Y is the height, and
     * Z runs from -3456 to 3456 across.
     */
    private static int ballSceneX;
    private static int ballSceneY;
    private static int ballSceneZ;
    /**
     * Rolling angle in degrees; each 120-degree step moves ballSpinFrame to the next of three
     * frames.
     */
    private static int spinAngle;
    private static int ballSpinFrame;
    private static int tickCounter;
    private static int animMode;
    /**
     * Camera target in scene units, set from the focus in updateScene or along the intro path by
     * advanceTravel.
     */
    private static int clampedX;
    private static int clampedZ;
    /**
     * Camera position in scene units, eased toward clampedX and clampedZ by updateCamera.
     */
    private static int scrollX;
    private static int scrollY;
    private static int startX;
    private static int startY;
    private static int endX;
    private static int endY;
    private static int travelDuration;
    private static int travelStep;
    private static int focusIndex;
    /**
     * Easing rate out of 256 per frame, set by setCameraSpeed.
     */
    private static int cameraRate;
    private static int introStage = 0;
    /**
     * Two seven-colour ramps toward grey, built in loadGameTables: index 0 starts at red, index 1
     * at green.
     */
    private static final int[][] trailColors = new int[2][];
    private static int trailColorIndex;
    public static boolean showBallTrail;
    // Recent ball positions as (x, y, z) triples, newest first
    private static final short[] trailPoints = new short[24];
    /**
     * Tail point of the trail, interpolated between the two oldest trail entries.
     */
    private static final short[] trailEnd = new short[3];
    private static int trailTick;
    /**
     * The board sprite sets run from 8 to 10, and drawMap cycles through them along the pitch
     * edges.
     */
    private static int firstBoardSet;
    private static int lastBoardSet;
    /**
     * Options passed to initField. Bit 1 selects the centred shadow in drawUnit, and bit 2 turns
     * the rain on.
     */
    public static int flags;
    /**
     * Eight (x, y) screen positions of rain streaks, all renewed on every updateRain call.
     */
    private static final short[] rainStreaks = new short[16];
    /**
     * Five (size, x, y) triples of rain splashes on the ground.
     */
    private static final int[] rainSplashes = new int[15];
    // Tile map of 38 columns by 54 rows
    private static byte[] tileMap;
    /**
     * Screen offset of the view's top-left corner, set by updateCamera.
     */
    private static int cameraX;
    private static int cameraY;
    private static Sprite[] tileSprites;
    /**
     * Sets 0 to 3 and 7 hold unit frames, 4 ball frames, 5 pitch pieces, 6 shadow and marker
     * pieces, and 8 to 10 edge boards.
     */
    private static final Sprite[][] spriteSets = new Sprite[11][];
    private static Sprite drawnSprite;
    /**
     * Pairs of (sprite index, transform) per tile value; drawMap reads a tile value and the byte
     * after it.
     */
    private static byte[] tileSpriteMap;
    /**
     * Tile values for the interior patterns of initField, in groups of four.
     */
    private static byte[] patternTiles;
    private static short[] linePoints;
    private static short[] linePointCounts;
    /**
     * Eight rectangles of four shorts each: x, y, width and height.
     */
    private static short[] pieceRects;
    private static short[] anchorDistances;
    /**
     * Ten pairs of (region in pieceRects, anchor) for the sprites of set 5.
     */
    private static byte[] pieceInfo;
    private static int[] anchorPoints;
    /**
     * Ten shorts of offsets. initField uses 0 to 7 for the anchor pieces and 8 and 9 for the ball
     * sprites, and drawMap uses 8 and 9 for the ball shadow and trail.
     */
    private static short[] sceneMetrics;
    private static Sprite pictureSprite;
    private static int pictureWidth;
    private static int pictureHeight;
    /**
     * Alternating ground tile values used outside the map. A value of 34 on either one stops
     * stepAnimation from changing it.
     */
    private static int checkerTileA;
    private static int checkerTileB;
    private static int firstColumnTile;
    private static int firstRowTile;
    private static int lastColumnTile;
    private static int lastRowTile;
    /*
     * Pairs of alternates for stepAnimation. Offsets 0, 2, 4 and 6 feed the checker with
     * lastColumnTile, then firstColumnTile, firstRowTile and lastRowTile.
     */
    private static byte[] edgeTileCycle;
    private static Unit drawnUnit;
    /**
     * Scratch outputs of worldToScreen and screenToWorld. Every projection overwrites them, so
     * read them before the next call.
     */
    private static final int[] projectedXY = new int[2];
    private static final int[] tempXY = new int[2];
    private static short[] depthKeys;
    private static int sceneTicks;
    /**
     * 2 and 3 are shootouts; 4 and 5 get longer matches and added-time caps; 5 and 7 are special
     * modes that swap log and stat sides.
     */
    public static int gameMode;
    public static boolean finished;
    /**
     * Ticks of play before full time, not counting addedTime: 350, or 2350 in modes 4 and 5.
     */
    private static int matchLength;
    /**
     * True while the queued-action countdown runs; tickMatch does no play during that time.
     */
    private static boolean playHeld;
    public static int matchClock;
    /**
     * Ticks since initGame, including held ticks. The status queue and expired() measure time with
     * it.
     */
    public static int elapsedTime;
    private static int addedTime;
    /**
     * Match phase set by setState: 4 is the shootout wait and 6 follows full time.
     */
    public static int phase;
    public static Unit goalScorer;
    /**
     * Last unit that kicked the ball. The offside test compares the next kicker with its team.
     */
    private static Unit prevKicker;
    public static boolean parried;
    public static Vec2 kickOrigin;
    private static int statusShownAt;
    /**
     * -1 when idle; otherwise the tick count since handleAction queued an action.
     */
    private static int countdown;
    private static int actionCode;
    private static int actionArg;
    private static Object actionData;
    /**
     * 0 for a plain action, 1 to apply the pending swap (action 97), and 2 for the walk-on (action
     * 98).
     */
    private static int substitutionStep;
    private static Effect effect;
    private static Unit pendingUnit;
    private static Vec2 pendingPoint;
    public static int injuryStage;
    static Unit injuredUnit;
    private static boolean fullTimeDone;
    public static Game setPieceTeam;
    /**
     * While non-zero, the match clock does not advance.
     */
    public static int subsInProgress;
    private static int fullTimeTicks;
    /**
     * Ball in pitch units of pixels << 6; the pitch spans x 1280 to 43136 and y 1280 to 22720.
     */
    public static Vec2 ballPos;
    public static Vec2 ballPrevPos;
    public static Vec2 ballVelocity;
    public static int ballHeight;
    public static int ballVerticalSpeed;
    /**
     * While true, the ball does not move in tickMatch, and canKick allows kicks without
     * Unit.isEarly.
     */
    public static boolean frozen;
    private static Vec2[] minBounds;
    private static Vec2[] endPoints;
    public static Vec2 goalCenters[];
    public static Vec2 attackDirections[];
    private static Vec2[] gridPoints;
    public static Game homeTeam;
    public static Game awayTeam;
    /**
     * Home units, then away units. drawOrder and depthKeys index it from 0 to 21.
     */
    public static Unit actors[];
    private static boolean restartPending;
    public static boolean playing;
    public static int controlled;
    private static int shootingSide;
    private static int shootoutWait;
    /**
     * Seven even stat codes, each with one counter per side in its low bit.
     */
    public static int matchStats[];
    /**
     * Comma-separated goal entries. Each goal adds an entry to both logs, an empty one on the side
     * that did not score.
     */
    public static String awayGoalLog;
    public static String homeGoalLog;
    /**
     * Queue of up to five status messages; entry 0 is the one on screen.
     */
    private static int statusCount;
    private static Game[] statusTeams;
    private static int[] statusFlags;
    private static String[] statusTexts;
    private static int[] attackSpots;
    private static int[] defenceSpots;
    private static int[] kickoffSpots;
    /**
     * Three segments; kickBall stores the latest kick path in slot 2 through setAnchors.
     */
    private static Vec2[][] goalLines = {{null, null}, {null, null}, {null, null}};
    public static int slotWidthA;
    public static int slotWidthB;
    public static int slotHeightA;
    public static int reachFactor;
    public static int cursorY;
    public static int dragX;
    public static int slotOffsetD;
    public static int slotOffsetA;
    public static int slotOffsetB;
    public static int slotOffsetC;
    private static int bounceFactor;
    public static boolean vibrate = false;
    private static boolean multiTap = true;
    private static boolean editing = false;
    /**
     * Keys 2 to 9 and #, in the same order as labels[29] to labels[37], which hold their character
     * sets.
     */
    private static final int[] keyCodes = {Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_POUND};
    public static char[] textBuffer;
    private static int textLength;
    public static int cursorPos;
    private static int charIndex;
    /**
     * Milliseconds left before a multi-tap letter is fixed; updateInput takes off 60 per call.
     */
    private static int tapTimer;
    private static int lastTapKey;
    private static String charSet;
    /**
     * Four font slots. Bitmap glyph sprites and their characters are loaded per slot by
     * loadGlyphSet.
     */
    private static Sprite[][] fontSprites = new Sprite[4][];
    private static char[][] fontChars = new char[4][];
    private static int[] fontSpacing = new int[4];
    private static int[] spaceWidth = new int[4];
    public static int lineHeight[] = new int[4];
    private static int[] baselineOffset = new int[4];
    private static int[] fadePixels;
    private static int fadeWidth;
    private static int fadeHeight;
    private static int fadeStride;
    private static int fadeStep;
    private static int fadeSteps;
    /**
     * ARGB colour of a plain fade. stepFade rewrites only its alpha.
     */
    private static int fadeColor;
    private static boolean fadeReverse;
    private static DirectGraphics directGraphics;
    private static int boxWidth;
    private static int boxHeight;
    private static int boxAlpha;

    static {
        char[] accentedChars = {'\u010d', '\u010c', '\u017e', '\u017d', '\u016f', '\u016e', '\u0159', '\u0158', '\u00e9', '\u00c9',
                '\u00e0', '\u00c0', '\u00f3', '\u00d3', '\u00e7', '\u00c7', '\u00e3', '\u00c3', '\u00e1', '\u00c1',
                '\u00fa', '\u00da', '\u00ed', '\u00cd', '\u00f1', '\u00d1', '\u00e2', '\u00c2', '\u00ea', '\u00ca',
                '\u00ee', '\u00cd', '\u00f4', '\u00d4', '\u00fb', '\u00db', '\u00f6', '\u00d6', '\u00e8', '\u00c8',
                '\u00f2', '\u00d2', '\u00fc', '\u00dc', '\u00e4', '\u00c4', '\u00f5', '\u00d5', '\u00f9', '\u00d9',
                '\u009a', '\u008a', 'C', 'C', '\u00df', '\u00df'};
        // The box size and alpha stay -1 until showMenu calls setBox.
        directGraphics = null;
        boxWidth = -1;
        boxHeight = -1;
        boxAlpha = -1;
    }

    /**
     * Makes this canvas current and starts run on a new thread. run reads midlet and instance, so
     * both are assigned before the thread starts.
     */
    public Utils(Main m) {
        midlet = m;
        instance = this;
        (display = Display.getDisplay(m)).setCurrent(this);
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * One pass per frame of at least 60 ms: pause handling, then either one fade step or the
     * current state's update, then a repaint, then a sleep for the rest of the 60 ms. Exceptions
     * inside a frame are swallowed so the loop survives. After running turns false, sound is
     * stopped and the MIDlet is destroyed.
     */
    public final void run() {
        running = true;
        // State 0 performs the one-time load on the very first frame.
        appState = 0;
        while (running) {
            long start = System.currentTimeMillis();
            try {
                // A pause request drops pending keys and calls soundControl(1). Once labels are
                // loaded it parks the current state in stateBeforePause and switches to pause state
                // 4. While already in 4 the saved state is kept.
                if (pauseRequested) {
                    pauseRequested = false;
                    clearKeys();
                    if (appState != 4) {
                        BaseCanvas.soundControl(1);
                        if (labels != null) {
                            stateBeforePause = appState;
                            appState = 4;
                        }
                    }
                }
                // While loopPaused is set nothing is updated or repainted, but the loop still paces
                // itself.
                if (!loopPaused) {
                    Utils me = this;
                    try {
                        // During a fade only the fade advances; state updates and cursorTick wait.
                        // When stepFade reports the end, the queued pendingCommand runs with
                        // pendingArg.
                        if (me.fading) {
                            // stepFade returns true once, on the call after its last step. The
                            // repaint shows that final frame before the queued command changes the
                            // screen.
                            if (stepFade()) {
                                repaintCanvas();
                                if (me.fading) {
                                    me.handleCommand(me.pendingCommand, me.pendingArg, -1);
                                }
                            }
                        } else {
                            if (me.isActive) {
                                me.isActive = BaseCanvas.soundControl(2) == 0;
                            }
                            switch (appState) {
                            case 0: {
                                Utils me2 = me;
                                // The scene tables load first, because the linePoints conversion
                                // below and initField read them.
                                loadGameTables();
                                // Converts each (x, y) pair of linePoints in place by feeding (y, -x)
                                // to worldToScreen. Running it twice would transform the data again,
                                // so it belongs to the one-time load only.
                                for (int i = 0; i < Utils.linePoints.length; i += 2) {
                                    short x = Utils.linePoints[i];
                                    short y = Utils.linePoints[i + 1];
                                    Utils.worldToScreen(y, -x, Utils.projectedXY);
                                    Utils.linePoints[i] = (short) Utils.projectedXY[0];
                                    Utils.linePoints[i + 1] = (short) Utils.projectedXY[1];
                                }
                                // Two far pitch corners are projected, shifted by screen margins
                                // and mapped back. (-3456, -5184) projects to (192, -480), and
                                // screenToWorld(168, -332) gives (-2108, -3620), so limitY is 2108
                                // and limitX 3620. The second corner raises these to 2956 and
                                // 4820.
                                Utils.worldToScreen(-3456, -5184, Utils.projectedXY);
                                Utils.screenToWorld(Utils.projectedXY[0] - 24, Utils.projectedXY[1] + 160 - 12, Utils.projectedXY);
                                Utils.limitY = -Utils.projectedXY[0];
                                Utils.limitX = -Utils.projectedXY[1];
                                Utils.worldToScreen(3456, -5184, Utils.projectedXY);
                                Utils.screenToWorld(Utils.projectedXY[0] + 24 - 120, Utils.projectedXY[1] - 12, Utils.projectedXY);
                                Utils.limitY = Math.max(Utils.limitY, Utils.projectedXY[0]);
                                Utils.limitX = Math.max(Utils.limitX, -Utils.projectedXY[1]);
                                // All angles in this class are whole degrees.
                                Utils.halfTurn = 180;
                                Utils.quarterTurn = Utils.halfTurn >> 1;
                                Utils.eighthTurn = Utils.halfTurn >> 2;
                                Utils.sineTable = new int[360];
                                // A recurrence fills entries 0 to 90. Each entry is a running sum
                                // divided by 57, and step loses that entry every time, so the
                                // values start 0, 1, 2 and bend over as step shrinks. 3648 is 64 ×
                                // 57.
                                int step = 3648;
                                int prevSum = 0;
                                for (int i = 0; i <= Utils.quarterTurn; ++i) {
                                    int val = prevSum / 57;
                                    Utils.sineTable[i] = (short) val;
                                    step -= val;
                                    prevSum += step / 57;
                                }
                                // Mirroring gives entries 91 to 180 from 89 down to 0. Entries 181
                                // to 359 are then the negatives of entries 1 to 179.
                                for (int i = 1; i <= Utils.quarterTurn; ++i) {
                                    Utils.sineTable[i + Utils.quarterTurn] = Utils.sineTable[Utils.quarterTurn - i];
                                }
                                for (int i = 1; i < Utils.halfTurn; ++i) {
                                    Utils.sineTable[i + Utils.halfTurn] = (short) (-Utils.sineTable[i]);
                                }
                                // After mirroring, the entries at 180 and 270 are pinned to 0 and
                                // -64.
                                Utils.sineTable[180] = 0;
                                Utils.sineTable[270] = -64;
                                // These coefficients give arcSine(0) = 0 and arcSine(64) = 100,
                                // tracing the polynomial with sqrtNewton(64) = 64 and
                                // sqrtNewton(0) = 0.
                                Utils.acosCoeff3 = -2;
                                Utils.acosCoeff2 = 4;
                                Utils.acosCoeff1 = 13;
                                Utils.acosCoeff0 = 100;
                                int denom = 201;
                                int numer = 11520;
                                // 3668, about 57.3 in 6-bit fixed point; it converts arcSine's
                                // fixed-point result to degrees.
                                Utils.degreesPerRadian = (numer << 6) / denom;
                                Utils.atanTable = new byte[1024];
                                int index = 0;
                                // For each ratio r = (y + 1) / (x + 1), r / sqrt(1 + r * r) gives
                                // a sine, arcSine turns it into a fixed-point angle, and
                                // degreesPerRadian turns that into whole degrees. For x = y the
                                // entry is about 45.
                                for (int y = 0; y < 32; ++y) {
                                    for (int x = 0; x < 32; ++x) {
                                        int ratio = (y + 1 << 6) / (x + 1);
                                        int sqrtVal = Utils.sqrtNewton(64 + Utils.multiplyFixed(ratio, ratio));
                                        int angle = Utils.arcSine((ratio << 6) / sqrtVal);
                                        Utils.atanTable[index] = (byte) (Utils.multiplyFixed(angle, Utils.degreesPerRadian) + 3 >> 6);
                                        ++index;
                                    }
                                }
                                // The loading animation's sprites load before busy is set, because
                                // the repaint right after already draws them.
                                Utils.orbitCenter = new Sprite(65537);
                                // orbitRadius is in pixels << 6: a 40-pixel-wide centre image
                                // gives (5 + 20) << 6 = 1600.
                                Utils.orbitRadius = (5 + (Utils.orbitCenter.width >> 1) << 6) + 0;
                                Utils.orbitSprites = new Sprite(65538).split(3);
                                Utils.orbitPoints = new int[6];
                                Utils.orbitAngle = 0;
                                Utils.busy = true;
                                repaintCanvas();
                                // System-font metrics for the four slots. loadGlyphSet later
                                // replaces them for slots that use bitmap glyphs.
                                for (int slot = 0; slot < 4; ++slot) {
                                    // fontSettings holds pairs with the font index at each even
                                    // entry. fontPadding holds per font a bottom pad then a top
                                    // pad, and both are added to the line height.
                                    int fontIndex = BaseCanvas.fontSettings[slot << 1];
                                    int padBottom = BaseCanvas.fontPadding[fontIndex << 1];
                                    int padTop = BaseCanvas.fontPadding[(fontIndex << 1) + 1];
                                    Utils.lineHeight[slot] = BaseCanvas.fonts[fontIndex].getHeight() + padTop + padBottom;
                                    Utils.baselineOffset[slot] = BaseCanvas.fonts[fontIndex].getBaselinePosition() + padTop;
                                    // spaceWidth holds the width of 'W'. Text code uses half of it
                                    // as the width of a space.
                                    Utils.spaceWidth[slot] = BaseCanvas.fonts[fontIndex].charWidth('W');
                                }
                                Utils.icons = new Sprite(getResource(65542)).split(9);
                                BaseCanvas.soundControl(0);
                                // ms-skPos "1" mirrors the soft keys. Any other value clears the
                                // flag, and a missing property keeps the default false.
                                String val = getTrimmedProperty("ms-skPos");
                                if (val != null) {
                                    Utils.mirrored = val.equals("1");
                                }
                                // Slots start as "-" so that a missing record 0 leaves all three
                                // empty.
                                saveSlotNames = new String[3];
                                for (int i = 0; i < saveSlotNames.length; ++i) {
                                    saveSlotNames[i] = "-";
                                }
                                // Record 0 loads with no game screen; a started game uses record 1
                                // + saveSlot (see command 5).
                                loadRecord(0, (CalendarScreen) null);
                                // The incremented count is stored by the next saveRecord(0).
                                launchCount++;
                                // Either shows the language list, or loads one language and shows
                                // the sound question. hideLoading then reveals that menu.
                                me2.loadMultiLang();
                                hideLoading();
                                break;
                            }
                            case 2: {
                                Utils me2 = me;
                                // Any key fades to black, and then command 4 opens the main menu
                                // and fades it in.
                                if (consumePressedKeys()) {
                                    me2.handleCommand(3, 4, -1);
                                }
                                break;
                            }
                            case 4: {
                                if (consumePressedKeys()) {
                                    // Any key leaves pause, restoring stateBeforePause and restarting
                                    // musicTrack if one is set.
                                    appState = stateBeforePause;
                                    if (musicTrack != -1) {
                                        BaseCanvas.playSound(3, musicTrack);
                                    }
                                }
                                break;
                            }
                            case 5: {
                                Utils me2 = me;
                                // The select key, or 2000 ms on the current image, fades out and
                                // then loads the next brand image with command 9.
                                if (consumeKeyPress(64) || (int) System.currentTimeMillis()
                                        - me2.splashStartTime > 2000) {
                                    me2.handleCommand(3, 9, -1);
                                    // Starting the timer 960 ms ahead gives the next image about
                                    // 2960 ms from this moment, which covers the fades in between.
                                    me2.splashStartTime = (int) System.currentTimeMillis()
                                            + 960;
                                }
                                break;
                            }
                            case 10: {
                                // consumeKeyPress clears every latched key when it matches, so at
                                // most one of the tests below acts per frame, and up wins over
                                // down.
                                Utils me2 = me;
                                int scrollDir = 0;
                                if (consumeKeyPress(1)) {
                                    // List menus wrap from the first row to the last; text pages
                                    // stop at 0.
                                    if (--currentMenu.selected < 0) {
                                        if (currentMenu.style == 2) {
                                            currentMenu.selected = 0;
                                        } else {
                                            currentMenu.selected = currentMenu.items.length - 1;
                                            scrollDir = 1;
                                        }
                                    } else {
                                        scrollDir = 1;
                                    }
                                    scrollUpState = 3;
                                } else if (consumeKeyPress(2)) {
                                    int menuLen = currentMenu.items.length;
                                    if (currentMenu.style == 2) {
                                        menuLen -= 3 + 3;
                                        if (++currentMenu.selected >= menuLen) {
                                            currentMenu.selected = menuLen - 1;
                                        } else {
                                            scrollDir = 1;
                                        }
                                    } else {
                                        if (++currentMenu.selected >= menuLen) {
                                            currentMenu.selected = 0;
                                        }
                                        scrollDir = 1;
                                    }
                                    scrollDownState = 3;
                                } else if (consumeKeyPress(16) || consumeKeyPress(64)) {
                                    // Select opens the item's submenu on its first row, or else
                                    // runs the item.
                                    if (currentMenu.submenu != null) {
                                        currentMenu.submenu.selected = 0;
                                        me2.showMenu(currentMenu.submenu);
                                    } else {
                                        me2.handleMenuSelect(currentMenu, currentMenu.selected);
                                    }
                                } else if (consumeKeyPress(128)) {
                                    // Back returns to the parent menu with this one reset to its
                                    // first row. The top-level in-game menu returns to the game
                                    // through command 8.
                                    if (currentMenu.parent != null) {
                                        currentMenu.selected = 0;
                                        me2.showMenu(currentMenu.parent);
                                    } else if (currentMenu == inGameMenu) {
                                        me2.handleCommand(3, 8, -1);
                                    }
                                }
                                // A non-zero scrollDir means selected changed, so the visible
                                // window is moved to follow it.
                                if (scrollDir != 0) {
                                    updateVisibleRange();
                                }
                                // After a move, the matching arrow stays highlighted for three
                                // frames.
                                if (scrollUpState > 0) {
                                    --scrollUpState;
                                }
                                if (scrollDownState > 0) {
                                    --scrollDownState;
                                }
                                break;
                            }
                            case 100: {
                                CalendarScreen calendarScreen = me.game;
                                // Short-circuit matters here: the back key is consumed only when
                                // helpShown is false and the screen is 0, 11 or 12. Otherwise it is
                                // left for update() to see.
                                if (calendarScreen.helpShown
                                        || calendarScreen.screen != 0
                                                && calendarScreen.screen != 11
                                                && calendarScreen.screen != 12
                                        || !consumeKeyPress(128)) {
                                    calendarScreen.update();
                                    break;
                                }
                                // A backdrop that is still fading is finished before the in-game
                                // menu takes over.
                                if (calendarScreen.backdropFading) {
                                    calendarScreen.updateBackdrop(true);
                                }
                                // Command 7 builds and shows the in-game menu once the fade has
                                // darkened the screen.
                                me.handleCommand(3, 7, -1);
                                break;
                            }
                            default:
                                break;
                            }
                            ++cursorTick;
                        }
                    } catch (Exception e) {
                        // a failing frame is skipped, the screen is still repainted
                    }
                    repaintCanvas();
                }
                // Frames are paced to 60 ms; a slower frame starts the next one at once.
                long elapsed = System.currentTimeMillis() - start;
                if (elapsed < 60L) {
                    Thread.sleep(60L - elapsed);
                }
            } catch (Exception e) {
                // keep the main loop alive
            }
        }
        // Reached only after running turns false.
        BaseCanvas.soundControl(1);
        midlet.destroyApp(true);
        ((MIDlet) midlet).notifyDestroyed();
    }

    /**
     * Sets up the new state before appState changes. State 2 loads the background and the "l"
     * image, and state 5 starts the brand images.
     */
    private void changeState(int newState) {
        switch (newState) {
        case 2: {
            brandImage = null;
            this.backgroundImage = new Sprite(65536);
            this.loadCornerIcon();
            BaseCanvas.playSound(3, 0);
            // Keys pressed during the fade are dropped so they cannot skip straight past the
            // title.
            Utils.clearKeys();
            break;
        }
        case 5: {
            brandIndex = 0;
            Utils.clearKeys();
            // Command 9 loads brand0.png at once, and the splash timer starts from this moment.
            this.handleCommand(9, -1, -1);
            this.splashStartTime = (int) System.currentTimeMillis();
            break;
        }
        }
        appState = newState;
    }

    /**
     * Prefers l_<languageCode>.png, for example l_de.png for the code de. It falls back to l.png
     * when there is no code or that file cannot be read.
     */
    private void loadCornerIcon() {
        byte[] data = null;
        if (this.languageCode != null) {
            try {
                String fileName;
                data = this.readResource(fileName = new StringBuffer().append("l_").append(this.languageCode).append(".png").toString(), false);
            } catch (Exception e) {
                // falls back to the default image below
            }
        }
        if (data == null) {
            String fileName = "l.png";
            data = this.readResource(fileName, false);
        }
        this.cornerIcon = new Sprite(data);
    }

    /**
     * Codes 0, 3, 10 and 12 start a fade, and 0 and 3 also queue pendingCommand, which run calls
     * when the fade ends. The other codes act at once and often chain: a fade-out ends in a screen
     * change, which starts a fade-in, and the end of that fade runs code 2 to stop fading.
     */
    public final void handleCommand(int code, int arg1, int arg2) {
        switch (code) {
        case 0: {
            this.fading = true;
            // arg2 == 1 fades in from black; any other value fades out to black. When the fade
            // ends, code 1 runs with pendingArg as the new state.
            this.initFade(240, 320, 0, 8, arg2 != 1);
            this.pendingCommand = 1;
            this.pendingArg = arg1;
            return;
        }
        case 1: {
            // After a fade-out the new state is faded back in; after a fade-in, the fade simply
            // stops.
            this.changeState(this.pendingArg);
            if (this.fading && this.fadeReverse) {
                this.handleCommand(3, 2, 1);
            } else {
                this.handleCommand(2, -1, -1);
            }
            return;
        }
        case 3: {
            this.fading = true;
            // Fades, then runs code arg1 with arg2 as its first argument. Target 5 always fades
            // out; other targets fade in when arg2 is 1. For example, (3, 4, -1) fades to black,
            // then code 4 shows the main menu and fades it in.
            boolean fadeOut = arg1 == 5 ? true : arg2 != 1;
            this.initFade(240, 320, 0, 8, fadeOut);
            this.pendingCommand = arg1;
            this.pendingArg = arg2;
            return;
        }
        case 2: {
            // Ends any fade and drops a captured image. Whatever was queued is forgotten.
            this.fading = false;
            this.pendingCommand = -1;
            this.pendingArg = -1;
            this.clearImage();
            return;
        }
        case 4: {
            // The title background is no longer needed once the menu shows.
            this.backgroundImage = null;
            this.showMenu(mainMenu);
            if (this.fading && this.fadeReverse) {
                this.initFade(240, 320, 0, 8, false);
                this.pendingCommand = 2;
            } else {
                this.handleCommand(2, -1, -1);
            }
            return;
        }
        case 5: {
            // Read before clearMenus(): the selected row becomes saveSlot; after overwriteWarning
            // it is the row chosen in the slot list under it. With arg1 == 1 the saved record
            // 1 + saveSlot is loaded into the new screen.
            int recordIndex = (currentMenu == overwriteWarning ? newGameMenu : currentMenu).selected;
            overwriteWarning = null;
            this.handleCommand(2, -1, -1);
            boolean loadFlag = arg1 == 1;
            // The loading screen stays up while the game screen is built. updateOrbit(false)
            // animates it only because busy is now true.
            busy = true;
            repaintCanvas();
            BaseCanvas.soundControl(1);
            updateOrbit(false);
            game = new CalendarScreen(this);
            // The selected row chosen above, 0 to 2, becomes saveSlot; record 1 + saveSlot belongs
            // to it.
            game.saveSlot = (byte) recordIndex;
            if (loadFlag) {
                game.loadingSave = true;
                System.out.println("load it");
                loadRecord(1 + game.saveSlot, game);
                System.out.println("loaded");
            }
            appState = 100;
            mainMenu.selected = 0;
            // The menu images are released because the game screen now owns the display.
            clearMenus();
            break;
        }
        case 33: {
            // Leaves the game: frees its team caches, sprites and lists, drops it, then fades in
            // on the main menu through (3, 6, 1).
            busy = true;
            repaintCanvas();
            this.game.resetTeamCaches();
            this.game.releaseSprites(true);
            this.game.releaseLists();
            this.game = null;
            this.showMenu(mainMenu);
            this.handleCommand(3, 6, 1);
            this.hideLoading();
            return;
        }
        case 7: {
            // Clearing parent lets showMenu link the sound menu to whichever menu opens it next,
            // here the in-game menu, so back returns there.
            soundToggleMenu.parent = null;
            Vector menuItems = new Vector();
            menuItems.addElement(labels[9 + 1]);
            if (soundToggleMenu != null) {
                menuItems.addElement(labels[5 + 1]);
            }
            // The save entry, labels[13], appears only on game screen 0.
            if (this.game.screen == 0) {
                menuItems.addElement(labels[12 + 1]);
            }
            menuItems.addElement(labels[2 + 1]);
            menuItems.trimToSize();
            String menuArray[] = new String[menuItems.size()];
            menuItems.copyInto(menuArray);
            // Rebuilt on every open so the entries match the current screen. quitCareerPage was
            // created before this menu existed, so its parent is linked here.
            inGameMenu = new Ball(labels[8 + 1], menuArray, 0);
            quitCareerPage.parent = inGameMenu;
            this.showMenu(inGameMenu);
            // When a fade-out led here, the menu is faded in and the fade then stopped through
            // command 2.
            if (this.fading) {
                this.initFade(240, 320, 0, 8, false);
                this.pendingCommand = 2;
            }
            return;
        }
        case 9: {
            // Loads brandN.png for the current brandIndex and advances the index. A missing image,
            // whether read as null or thrown, switches to the title state.
            boolean loadFailed = false;
            try {
                String fileName;
                byte data[] = this.readResource(fileName = new StringBuffer().append("brand").append(brandIndex).append(".png").toString(), false);
                if (data != null) {
                    brandImage = new Sprite(data);
                } else {
                    loadFailed = true;
                }
                ++brandIndex;
            } catch (Exception e) {
                loadFailed = true;
            }
            if (loadFailed) {
                this.changeState(2);
            }
            // From the second image on, the new image is faded in here; for the first, the state
            // change in progress handles the fade.
            if (brandIndex != 1) {
                this.handleCommand(3, 2, 1);
            }
            return;
        }
        case 8: {
            // Returns to the game screen. Screen 6 reopens its match menu.
            appState = 100;
            this.clearMenus();
            if (this.game.screen == 6) {
                this.game.openMatchMenu(true);
            }
            if (this.fading) {
                this.initFade(240, 320, 0, 8, false);
                this.pendingCommand = 2;
            }
            return;
        }
        case 6: {
            this.showMenu(mainMenu);
            if (this.fading && this.fadeReverse) {
                this.initFade(240, 320, 0, 8, false);
                this.pendingCommand = 2;
            } else {
                this.handleCommand(2, -1, -1);
            }
            return;
        }
        // Fades out without queuing a new command, so any command already queued runs when the
        // fade ends.
        case 10: {
            this.fading = true;
            this.initFade(240, 320, 0, 8, true);
            return;
        }
        // Fades in without queuing a new command.
        case 12: {
            this.fading = true;
            this.initFade(240, 320, 0, 8, false);
            return;
        }
        default:
            return;
        }
    }

    /**
     * Pose number 0 to 3, redrawn at random whenever the edge animation completes a cycle in
     * updateScene; intro stages 2 and 8 set it to 3.
     */
    private static int idlePose;
    /**
     * Free camera target in scene units, followed when focusIndex is 23.
     */
    private static int focusPointX;
    private static int focusPointZ;

    /**
     * Reads sceneMetrics, pieceInfo, pieceRects, animTable, patternTiles, anchorDistances, ballPos
     * and ballHeight, so all of them must be set before this is called. Tiles outside the border and
     * pattern writes stay 0 because the map is newly allocated here.
     */
    public static final void initField(int layout, int pattern, int options, int style, int firstVariant, int secondVariant, boolean secondShaded) {
        sceneTicks = 0;
        flags = options;
        tileSprites = new Sprite(131104).split(48, 13);
        tileMap = new byte[2052];
        byte[] data;
        // Sets 0 to 3 and 7 are built from one sheet with different variant and flag arguments.
        // drawMap picks 0 or 1 for actors 0 to 10 and 2 or 3 for the rest by rightSided, and
        // drawUnit switches to set 7 for controlType 1.
        Sprite firstSprite = Item.createSprite(data = getResource(131108), style, firstVariant, false, true, false);
        spriteSets[0] = buildSprites(firstSprite, 0);
        Sprite firstFlipped = Item.createSprite(data, style, firstVariant, true, true, false);
        spriteSets[1] = buildSprites(firstFlipped, 0);
        Sprite secondSprite = Item.createSprite(data, style, secondVariant, false, secondShaded, false);
        spriteSets[2] = buildSprites(secondSprite, 0);
        Sprite secondFlipped = Item.createSprite(data, style, secondVariant, true, secondShaded, false);
        spriteSets[3] = buildSprites(secondFlipped, 0);
        Sprite firstAlternate = Item.createSprite(data, style, firstVariant, false, true, true);
        spriteSets[7] = buildSprites(firstAlternate, 0);
        Sprite partsSheet = new Sprite(131109);
        // The ball frames are split using sceneMetrics[8] and sceneMetrics[9]; updateScene picks
        // one of three by ballSpinFrame.
        spriteSets[4] = partsSheet.split(sceneMetrics[8], sceneMetrics[9]);
        Sprite pieceSheet = new Sprite(131111);
        spriteSets[5] = new Sprite[10];
        int count;
        for (count = 0; count < spriteSets[5].length; count++) {
            // pieceInfo holds pairs: a region number, then an anchor. A region number r selects the
            // four shorts pieceRects[4r..4r+3] as x, y, width and height.
            int region = pieceInfo[count << 1] << 2;
            spriteSets[5][count] = new Sprite(pieceSheet, pieceRects[region], pieceRects[region + 1], pieceRects[region + 2], pieceRects[region + 3]);
            spriteSets[5][count].anchor = pieceInfo[count * 2 + 1];
        }
        for (int pass = 0; pass < 1; pass++) {
            // One pass only: count ends as the number of frames in animTable[0], at three bytes
            // per frame, replacing the 10 left by the loop above.
            count = 0 + animTable[0].length / 3;
        }
        // animFirstSprite is stored as bytes and read back with & 0xff, so offsets up to 255
        // survive. Animations of 8 × 5 and 6 × 8 sprites would start at 0 and 40.
        animFirstSprite = new byte[count];
        int index = 0;
        for (int pass = 0; pass < 1; pass++) {
            int offset = 0;
            int frames = animTable[0].length / 3;
            int frame = 0;
            while (frame < frames) {
                int base = frame * 3;
                byte frameWidth = animTable[0][base];
                byte frameHeight = animTable[0][base + 1];
                animFirstSprite[index] = (byte) offset;
                offset += frameWidth * frameHeight;
                frame++;
                index++;
            }
        }
        Sprite markerSheet = new Sprite(131110);
        // Three pieces from regions 5, 6 and 7 of pieceRects. drawMap draws piece 1 at the ball's
        // ground point, and drawUnit uses pieces 0 and 2 as unit shadows.
        spriteSets[6] = new Sprite[3];
        for (int k = 0; k < 3; k++) {
            int region = k + 5 << 2;
            spriteSets[6][k] = new Sprite(markerSheet, pieceRects[region], pieceRects[region + 1], pieceRects[region + 2], pieceRects[region + 3]);
        }
        firstBoardSet = 8;
        lastBoardSet = 10;
        int baseId = 131105;
        // Each board sheet is cut into four 26 × 26 cells in column order: (0, 0), (0, 26), (26,
        // 0) and (26, 26).
        for (int set = firstBoardSet; set <= lastBoardSet; set++) {
            Sprite sheet = new Sprite(baseId + set - 8);
            spriteSets[set] = new Sprite[4];
            for (int k = 0; k < spriteSets[set].length; k++) {
                int x = k / 2 * 26;
                int y = k % 2 * 26;
                spriteSets[set][k] = new Sprite(sheet, x, y, 26, 26);
            }
        }
        // Left and right border columns
        for (int row = 1; row < 53; row++) {
            tileMap[row * 38] = 20;
            tileMap[row * 38 + 1] = 22;
            tileMap[row * 38 + 2] = 2;
            tileMap[row * 38 + 38 - 1] = 18;
            tileMap[row * 38 + 38 - 2] = 16;
        }
        // Top and bottom border rows
        for (int col = 1; col < 37; col++) {
            tileMap[col] = 26;
            if (col > 1) {
                tileMap[col + 38] = 28;
            }
            if (col > 2 && col < 36) {
                tileMap[col + 76] = 2;
            }
            tileMap[col + 1976] = 24;
            tileMap[col + 2014] = 40;
        }
        // Corner cells are set after the border loops and overwrite them. For example, 39 is row
        // 1, column 1, and 2051 is row 53, column 37.
        try {
            tileMap[0] = 18;
            tileMap[39] = 36;
            tileMap[37] = 18;
            tileMap[74] = 30;
            tileMap[2014] = 40;
            tileMap[1977] = 32;
            tileMap[2051] = 40;
            tileMap[2012] = 38;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Layout 4 uses 18 for both checker tiles, layouts 2 and 3 mix 18 with 34, and any other
        // layout uses 34, which stepAnimation never replaces.
        if (layout == 4) {
            checkerTileA = 18;
            checkerTileB = 18;
        } else if (layout != 3 && layout != 2) {
            checkerTileA = 34;
            checkerTileB = 34;
        } else {
            checkerTileA = 18;
            checkerTileB = 34;
        }
        // Starting values of the edge tiles, replaced by edgeTileCycle entries once the animation
        // runs.
        firstColumnTile = 20;
        firstRowTile = 26;
        lastColumnTile = 18;
        lastRowTile = 40;
        // Each pattern fills the 49 × 33 interior, rows 3 to 51 and columns 3 to 35, since the
        // loops add 3 to both indices.
        switch (pattern) {
            case 0:
                for (int row = 0; row < 49; row++) {
                    for (int col = 0; col < 33; col++) {
                        if (row == 48 && col == 32) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 2;
                        } else if (row == 0 && col == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 2;
                        } else if (row == 48) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = patternTiles[12 + ((col & 2) + row & 3)];
                        } else if (col == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = patternTiles[0 + (row & 3)];
                        } else if (col == 32) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = patternTiles[8 + ((col + 1 & 2) + row & 3)];
                        } else if (row == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = patternTiles[4 + (col & 3)];
                        } else {
                            // The index stays in patternTiles[16..23]: the low two bits come from
                            // ((row & 2) + col) & 3, and odd rows add 4.
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = patternTiles[16 + ((row & 2) + col & 3) + ((row & 1) << 2)];
                        }
                    }
                }
                break;
            case 1:
            case 3:
                for (int row = 0; row < 49; row++) {
                    for (int col = 0; col < 33; col++) {
                        tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 2;
                    }
                }
                break;
            case 2:
            case 4:
                for (int row = 0; row < 49; row++) {
                    for (int col = 0; col < 33; col++) {
                        if (row == 48 && col == 32) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 2;
                        } else if (row == 0 && col == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 4;
                        } else if (row == 48) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 14;
                        } else if (col == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 8;
                        } else if (col == 32) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 10;
                        } else if (row == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 12;
                        } else {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 0;
                        }
                    }
                }
                break;
            case 5:
            case 6:
                for (int row = 0; row < 49; row++) {
                    for (int col = 0; col < 33; col++) {
                        if (row == 48 && col == 32) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 2;
                        } else if (row == 0 && col == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 4;
                        } else if (row == 48) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = (col & 2) == 0 ? (byte) 14 : (byte) 2;
                        } else if (col == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 8;
                        } else if (col == 32) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = patternTiles[8 + (col + 2 & 3)];
                        } else if (row == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = patternTiles[4 + (col + 2 & 3)];
                        } else {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = patternTiles[28 + (col & 3)];
                        }
                    }
                }
                break;
            case 7:
            case 8:
                for (int row = 0; row < 49; row++) {
                    for (int col = 0; col < 33; col++) {
                        if (row == 48 && col == 32) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 2;
                        } else if (row == 0 && col == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 2;
                        } else if (row == 48) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = (row + 1 & 2) == 0 ? (byte) 14 : (byte) 2;
                        } else if (col == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = patternTiles[0 + (row & 3)];
                        } else if (col == 32) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = patternTiles[8 + (row + 2 & 3)];
                        } else if (row == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 2;
                        } else {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = patternTiles[24 + (row & 3)];
                        }
                    }
                }
                break;
            default:
                break;
        }
        anchorPoints = new int[20];
        worldToScreen(0, -anchorDistances[0], projectedXY);
        // anchorPoints holds ten (x, y) pairs, each projected from a marker offset and then
        // shifted by sceneMetrics and piece sizes.
        anchorPoints[0] = projectedXY[0] - sceneMetrics[2];
        anchorPoints[1] = projectedXY[1] - sceneMetrics[3];
        worldToScreen(0, -anchorDistances[1], projectedXY);
        anchorPoints[2] = projectedXY[0] - sceneMetrics[0];
        anchorPoints[3] = projectedXY[1] - sceneMetrics[1];
        worldToScreen(0, -anchorDistances[2], projectedXY);
        short width3 = spriteSets[5][3].width;
        short height3 = spriteSets[5][3].height;
        short width4 = spriteSets[5][4].width;
        short height4 = spriteSets[5][4].height;
        short width2 = spriteSets[5][2].width;
        short height2 = spriteSets[5][2].height;
        int spanX = width3 + width2 - width4 - sceneMetrics[4];
        int spanY = height4 + height2 - height3 - sceneMetrics[5];
        projectedXY[0] -= spanX / 2;
        projectedXY[1] -= spanY / 2 + height3;
        anchorPoints[6] = projectedXY[0];
        anchorPoints[7] = projectedXY[1];
        anchorPoints[4] = projectedXY[0] + width3;
        anchorPoints[5] = projectedXY[1] - sceneMetrics[5];
        anchorPoints[8] = projectedXY[0] + width3 + width2 - width4 - sceneMetrics[4];
        anchorPoints[9] = projectedXY[1] + height2 - sceneMetrics[5];
        projectedXY[0] -= width4;
        projectedXY[1] += height3;
        anchorPoints[14] = projectedXY[0];
        anchorPoints[15] = projectedXY[1];
        anchorPoints[10] = projectedXY[0] - sceneMetrics[4];
        anchorPoints[11] = projectedXY[1] + height4;
        anchorPoints[12] = projectedXY[0] + width2 - sceneMetrics[4];
        anchorPoints[13] = projectedXY[1] + height4 + height2 - height3 - sceneMetrics[5];
        worldToScreen(0, -anchorDistances[4], projectedXY);
        anchorPoints[16] = projectedXY[0] - width2 / 2 - sceneMetrics[6];
        anchorPoints[17] = projectedXY[1] - height2 / 2 - sceneMetrics[7];
        worldToScreen(0, -anchorDistances[3], projectedXY);
        anchorPoints[18] = projectedXY[0] - width2 / 2 + sceneMetrics[6];
        anchorPoints[19] = projectedXY[1] - height2 / 2 + sceneMetrics[7];
        // resetTrail reads ballPos and ballHeight, so those must be valid before this point.
        resetTrail();
        showBallTrail = true;
        showPlayerMarker = true;
        setAnimMode(1);
        // Entries 0 to 21 are units and entry 22 is the ball, so drawOrder starts as the
        // identity 0..22 and depthKeys has the same 23 slots.
        drawOrder = new byte[23];
        depthKeys = new short[23];
        for (int k = 0; k < 22; k++) {
            drawOrder[k] = (byte) k;
        }
        drawOrder[22] = 22;
        // Bit 2 of flags seeds five random values into every third slot: 0, 3, 6, 9 and 12.
        if ((flags & 2) != 0) {
            int k = 0;
            int slot = 0;
            while (k < 5) {
                rainSplashes[slot] = nextRandomAbs(6);
                k++;
                slot += 3;
            }
        }
    }

    /**
     * Drops the pitch sprites so they can be collected. initField must run again before drawMap is
     * used.
     */
    public static final void releaseField() {
        tileSprites = null;
        for (int k = 0; k < 11; k++) {
            spriteSets[k] = null;
        }
        pictureSprite = null;
        drawnSprite = null;
    }

    /**
     * Mode 0 draws the trail with the red ramp and mode 1 with the green ramp.
     */
    public static final void setTrailColor(int mode) {
        if (mode != trailColorIndex) {
            trailColorIndex = mode;
        }
    }

    /**
     * Collapses the whole trail onto the ball, so no streak is drawn from an old position after
     * the ball jumps, for example in setBallPosition.
     */
    public static final void resetTrail() {
        ballSceneX = scaleCoordX(ballPos.x);
        ballSceneY = scaleCoordY(ballHeight);
        ballSceneZ = scaleCoordZ(ballPos);
        for (int k = 0; k < 24; k += 3) {
            trailPoints[k] = (short) ballSceneX;
            trailPoints[k + 1] = (short) ballSceneY;
            trailPoints[k + 2] = (short) ballSceneZ;
        }
        // Setting -1 first makes the following setTrailColor(1) always see a change, even if the
        // mode was already 1.
        trailColorIndex = -1;
        setTrailColor(1);
    }

    /**
     * Also refreshes ballSceneX, ballSceneY and ballSceneZ. The result is -100 only when
     * ballSceneX < -5369 and 100 only when ballSceneX > 5369; otherwise it is 0.
     */
    private static int edgeDirection() {
        ballSceneX = scaleCoordX(ballPos.x);
        ballSceneY = scaleCoordY(ballHeight);
        ballSceneZ = scaleCoordZ(ballPos);
        if (ballSceneX < 0) {
            if (ballSceneX - 15 + 5184 < -200) {
                return -100;
            }
        } else if (ballSceneX + 15 - 5184 > 200) {
            return 100;
        }
        return 0;
    }

    /**
     * Values 0 to 21 follow that actor, 22 follows the ball, and 23 follows the free focus point.
     */
    public static final void setFocusIndex(int index) {
        focusIndex = index;
    }

    public static final void resetFocusPoint(int x, int z) {
        focusPointX = 0;
        focusPointZ = 0;
    }

    /**
     * Stages 1, 2, 8 and 9 set a camera path. Stages 1 and 2 also snap the camera with rate 256,
     * and stage 9 hands the camera over to the ball (focus 22).
     */
    public static final void enterIntroStage(int stage) {
        switch (stage) {
            case 1:
                {
                    // Stage 1 pans from (0, 3456) to the centre of the scene.
                    startTravel(0, 3456, 0, 0, 800);
                    advanceTravel();
                    updateCamera(256);
                    break;
                }
            case 2:
                {
                    startTravel(2073, -3456, -2073, -3456, 800);
                    advanceTravel();
                    updateCamera(256);
                    idlePose = 3;
                    break;
                }
            case 8:
                startTravel(-2073, -3456, 0, 0, 800);
                idlePose = 3;
                break;
            case 9:
                {
                    startTravel(0, 0, 1, 0, 800);
                    advanceTravel();
                    updateCamera(cameraRate);
                    focusIndex = 22;
                    break;
                }
            default:
                break;
        }
        introStage = stage;
    }

    /**
     * Advances the sequence 0 -> 1 -> 2 -> 8 -> 9, moving on when advanceTravel reports it is
     * finished. Stage 9 has no case, so it stays and is returned to the caller.
     */
    public static final int updateIntro() {
        if ((flags & 2) != 0) {
            updateRain();
        }
        switch (introStage) {
            case 0:
                enterIntroStage(1);
                break;
            case 1:
                {
                    boolean arrived = advanceTravel();
                    updateCamera(cameraRate);
                    if (arrived) {
                        enterIntroStage(2);
                    }
                    break;
                }
            case 2:
                {
                    boolean arrived = advanceTravel();
                    updateCamera(cameraRate);
                    stepAnimation();
                    if (arrived) {
                        enterIntroStage(8);
                    }
                    break;
                }
            case 8:
                {
                    boolean arrived = advanceTravel();
                    updateCamera(cameraRate);
                    stepAnimation();
                    if (arrived) {
                        enterIntroStage(9);
                    }
                    break;
                }
            default:
                break;
        }
        return introStage;
    }

    /**
     * Once per match frame: converts ball and actor positions to scene units, rolls the ball, ages
     * the trail, eases the camera toward the focus, re-sorts the depth order and moves the rain.
     */
    public static final void updateScene() {
        ballSceneX = scaleCoordX(ballPos.x);
        ballSceneY = scaleCoordY(ballHeight);
        ballSceneZ = scaleCoordZ(ballPos);
        // The spin only advances while ballHeight is 0, using whichever step component has the
        // larger magnitude.
        if (ballHeight == 0) {
            int step;
            if (Math.abs(ballVelocity.x) > Math.abs(ballVelocity.y)) {
                step = ballVelocity.x;
            } else {
                step = ballVelocity.y;
            }
            // Counts the 120-degree boundaries crossed. From 110 with a step of 20 it is 130 / 120
            // - 110 / 120 = 1, so ballSpinFrame cycles through 0, 1 and 2.
            int turns = (spinAngle + step) / 120 - spinAngle / 120;
            if ((ballSpinFrame += turns) >= 3) {
                ballSpinFrame = 0;
            } else if (ballSpinFrame < 0) {
                ballSpinFrame = 2;
            }
            if ((spinAngle += step) >= 360) {
                spinAngle -= 360;
            } else if (spinAngle < 0) {
                spinAngle += 360;
            }
        }
        // The trail shifts by one triple every second frame, so its eight entries span about 16
        // frames.
        if (++trailTick >= 2) {
            trailTick = 0;
            int k = 24;
            while (--k >= 3) {
                trailPoints[k] = trailPoints[k - 3];
            }
        }
        trailPoints[0] = (short) ballSceneX;
        trailPoints[1] = (short) ballSceneY;
        trailPoints[2] = (short) ballSceneZ;
        // While trailTick is 1, trailEnd sits halfway from the oldest entry toward the next one,
        // so the tail moves every frame even though the entries shift only every second frame.
        trailEnd[0] = (short) (trailPoints[21] + trailTick * (trailPoints[18] - trailPoints[21]) / 2);
        trailEnd[1] = (short) (trailPoints[22] + trailTick * (trailPoints[19] - trailPoints[22]) / 2);
        trailEnd[2] = (short) (trailPoints[23] + trailTick * (trailPoints[20] - trailPoints[23]) / 2);
        // The depth key is minus the projected screen y, so a point higher on screen gets a larger
        // key.
        worldToScreen(ballSceneZ, -ballSceneX, projectedXY);
        depthKeys[22] = (short) -projectedXY[1];
        int sourceX = ballSceneX;
        int sourceZ = ballSceneZ;
        // focusIndex 23 follows the free focus point, 0 to 21 follow that unit, and 22 (or
        // anything higher) follows the ball.
        if (focusIndex == 23) {
            sourceX = focusPointX;
            sourceZ = focusPointZ;
        } else if (focusIndex < 22) {
            sourceX = scaleCoordX((drawnUnit = actors[focusIndex]).pos.x);
            sourceZ = scaleCoordZ(drawnUnit.pos);
        }
        // The camera focus is clamped to plus or minus limitX and limitY.
        if (sourceX < -limitX) {
            clampedX = -limitX;
        } else if (sourceX > limitX) {
            clampedX = limitX;
        } else {
            clampedX = sourceX;
        }
        if (sourceZ < -limitY) {
            clampedZ = -limitY;
        } else if (sourceZ > limitY) {
            clampedZ = limitY;
        } else {
            clampedZ = sourceZ;
        }
        // The camera eases toward the clamped focus at cameraRate.
        updateCamera(cameraRate);
        for (int k = 0; k < 22; k++) {
            // Units with behavior 13 or 14 keep their previous depth key but stay in the sort.
            if ((drawnUnit = actors[k]).behavior != 14 && drawnUnit.behavior != 13) {
                int unitX = scaleCoordX(drawnUnit.pos.x);
                int unitZ;
                worldToScreen(unitZ = scaleCoordZ(drawnUnit.pos), -unitX, projectedXY);
                depthKeys[k] = (short) -projectedXY[1];
            }
        }
        if (stepAnimation()) {
            idlePose = nextRandomAbs(4);
        }
        // Bubble sort of the draw order by depth
        int limit = 22;
        int swapped;
        do {
            swapped = 0;
            for (int k = 0; k < limit; k++) {
                byte first = drawOrder[k];
                byte second = drawOrder[k + 1];
                if (depthKeys[first] > depthKeys[second]) {
                    drawOrder[k] = second;
                    drawOrder[k + 1] = first;
                    swapped = 1;
                }
            }
            limit--;
        } while (swapped != 0);
        if ((flags & 2) != 0) {
            updateRain();
        }
        sceneTicks++;
    }

    // The drawing code below assumes a 240x320 screen in its clip tests. Anchors use the MIDP
    // Graphics bits 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP and 32 BOTTOM.
    private static void setAnimMode(int mode) {
        // Restarts the edge cycle. Modes 1 and 2 animate the edge tiles; any other value stops
        // them.
        tickCounter = 0;
        if (mode == 1) {
            animMode = 1;
        } else if (mode == 2) {
            animMode = 2;
        } else {
            animMode = 0;
        }
    }

    /**
     * Acts on every second call. Call 2 applies entry 1 of each edgeTileCycle pair, call 4 applies
     * entry 0 and resets the count, and only call 4 returns true, so a full cycle is four calls.
     */
    private static final boolean stepAnimation() {
        if (++tickCounter % 2 != 0) {
            return false;
        }
        int step = tickCounter / 2;
        if (step >= 2) {
            step = 0;
        }
        if ((animMode & 3) != 0) {
            int i = step;
            if (checkerTileA != 34) {
                checkerTileA = edgeTileCycle[0 + i];
            }
            if (checkerTileB != 34) {
                checkerTileB = edgeTileCycle[0 + i];
            }
            firstColumnTile = edgeTileCycle[2 + i];
            firstRowTile = edgeTileCycle[4 + i];
            lastColumnTile = edgeTileCycle[0 + i];
            lastRowTile = edgeTileCycle[6 + i];
        }
        if (step == 0) {
            tickCounter = 0;
            return true;
        }
        return false;
    }

    /**
     * Draws the pitch back to front: ground tiles row by row over the visible screen, then field
     * lines, edge boards, anchored pieces, actors and ball in drawOrder, the player marker and the
     * rain. The offset comes from cameraX and cameraY, set by updateCamera.
     */
    public static final void drawMap(Graphics graphics) {
        int ox = -cameraX;
        int oy = -cameraY;
        Graphics g = graphics;
        // Finds the tile under the screen's top-left corner, one tile width (48) left and half a
        // tile (25) up, in world units of 216 per tile.
        screenToWorld(-ox - 48, -oy - 25, projectedXY);
        // Negative values start one tile further back: -100 gives (-316 + 5184) / 216 = 22 rather
        // than 23.
        if (projectedXY[0] < 0) {
            projectedXY[0] -= 216;
        }
        if (projectedXY[1] < 0) {
            projectedXY[1] -= 216;
        }
        int tileRow = (projectedXY[1] + 5184) / 216;
        int tileCol = (projectedXY[0] + 3456) / 216;
        // Projects that tile's corner back to the screen to get the first draw position; 756 is
        // 3.5 tiles of 216.
        worldToScreen(tileCol * 216 - 3456 - 756, tileRow * 216 - 5184 - 756, projectedXY);
        int baseX = projectedXY[0];
        int baseY = projectedXY[1];
        int rowStartX = baseX;
        int currentTileRow = tileRow;
        int currentTileCol = tileCol;
        int rowParity = 0;
        while (true) {
            int ty = baseY - 50;
            int tx = baseX - 24;
            // only tiles overlapping the visible area are drawn
            if (ty <= cameraY + 320 && ty + 75 >= cameraY && tx <= cameraX + 240 && tx + 48 >= cameraX) {
                // Tiles alternate between checkerTileA and checkerTileB by the parity of row +
                // column. Positions outside the 38 × 54 map keep this checker, so the ground
                // continues past the map.
                int tile = ((currentTileRow + currentTileCol) & 1) == 0 ? checkerTileB : checkerTileA;
                if (currentTileCol == 0) {
                    if (currentTileRow > 0 && currentTileRow < 53) {
                        tile = firstColumnTile;
                    }
                } else if (currentTileCol == 37) {
                    if (currentTileRow > 0 && currentTileRow < 53) {
                        tile = lastColumnTile;
                    }
                } else {
                    if (currentTileRow >= 0 && currentTileRow <= 53 && currentTileCol >= 0 && currentTileCol <= 37) {
                        if (currentTileRow == 0) {
                            tile = firstRowTile;
                        } else if (currentTileRow == 53) {
                            tile = lastRowTile;
                        } else {
                            tile = tileMap[currentTileRow * 38 + currentTileCol];
                        }
                    }
                }
                // Each tile value indexes a pair in tileSpriteMap: the sprite index, then its transform.
                tileSprites[tileSpriteMap[tile]].draw(g, baseX + ox, baseY + 25 + oy, tileSpriteMap[tile + 1], 33);
            }
            // One step right along a screen row is row - 1 and column + 1 in the map, 48 pixels
            // further on.
            currentTileRow--;
            currentTileCol++;
            baseX += 48;
            // Past the right edge, the next screen row starts 12 pixels lower. Drawing ends after
            // the first row whose top lies below 320, and the overlays follow.
            if (baseX - 24 + ox > 240) {
                baseY += 12;
                if (baseY - 50 + oy <= 320) {
                    // rows alternate by half a tile
                    if (rowParity % 2 == 0) {
                        currentTileRow = tileRow + 1;
                        currentTileCol = tileCol;
                        baseX = rowStartX - 24;
                    } else {
                        currentTileRow = tileRow;
                        currentTileCol = tileCol + 1;
                        baseX = rowStartX;
                    }
                    tileRow = currentTileRow;
                    tileCol = currentTileCol;
                    rowParity++;
                    continue;
                }
                // Field lines are drawn in white from the linePoints converted in state 0.
                g.setColor(16777215);
                int pointIndex = 0;
                // linePointCounts holds a point count per polyline and linePoints the flat x,y
                // pairs. A polyline of n points draws n-1 segments, and the extra 2 skips its last
                // point, so a count of 0 still consumes one point.
                for (int i = 0; i < linePointCounts.length; i++) {
                    short count = linePointCounts[i];
                    for (int p = 1; p < count; p++) {
                        g.drawLine(linePoints[pointIndex++] + ox, linePoints[pointIndex++] + oy, linePoints[pointIndex] + ox, linePoints[pointIndex + 1] + oy);
                    }
                    pointIndex += 2;
                }
                // Boards run along one long edge, one group of two sprites per three cells, moving
                // 24 left and 12 down per cell.
                worldToScreen(-4212, -5508, projectedXY);
                int bx = projectedXY[0] + ox;
                int by = projectedXY[1] + oy;
                int boardSet = firstBoardSet;
                int j = 0;
                // One glyph pair per three cells along the 54-row edge. The group advances at j =
                // 3, 6 and so on, because -1/3 truncates to 0, and it cycles through
                // firstBoardSet..lastBoardSet. Positions right of the screen are skipped, and the
                // walk stops once it leaves the left side.
                while (j < 54) {
                    if (j / 3 != (j - 1) / 3) {
                        boardSet++;
                        if (boardSet > lastBoardSet) {
                            boardSet = firstBoardSet;
                        }
                    }
                    if (bx - 26 < 240) {
                        if (bx + 26 < 0) {
                            break;
                        }
                        if (j % 3 == 0) {
                            spriteSets[boardSet][0].draw(g, bx, by + 25, 0, 24);
                            spriteSets[boardSet][1].draw(g, bx, by + 25 + 14 - 1, 0, 36);
                        }
                    }
                    j++;
                    bx -= 24;
                    by += 12;
                }
                // Boards along the other edge move 24 right and 12 down per cell and cycle the
                // sets in the opposite direction.
                worldToScreen(-3780, -5940, projectedXY);
                bx = projectedXY[0] + ox;
                by = projectedXY[1] + oy;
                int groupIndex = lastBoardSet;
                j = 0;
                while (j < 38) {
                    if (j / 3 != (j - 1) / 3) {
                        groupIndex--;
                        if (groupIndex < firstBoardSet) {
                            groupIndex = lastBoardSet;
                        }
                    }
                    if (bx + 26 >= 0) {
                        if (bx - 26 >= 240) {
                            break;
                        }
                        if (j % 3 == 0) {
                            spriteSets[groupIndex][2].draw(g, bx, by + 25 + 14 - 1, 0, 40);
                            spriteSets[groupIndex][3].draw(g, bx, by + 25, 0, 20);
                        }
                    }
                    j++;
                    bx += 24;
                    by += 12;
                }
                // Pieces 1 to 9 go under the actors, and piece 0 is drawn after them so it covers
                // them.
                for (int a = 1; a <= 9; a++) {
                    int px = anchorPoints[a << 1] + ox;
                    int py = anchorPoints[(a << 1) + 1] + oy;
                    if (px < 240 && py < 320) {
                        drawnSprite = spriteSets[5][a];
                        if (px > -drawnSprite.width && py > -drawnSprite.height) {
                            drawnSprite.draw(g, px, py);
                        }
                    }
                }
                // drawOrder is walked from its last entry down. The value 22 marks the ball (sprite
                // set 4) at ballSceneX, ballSceneY, ballSceneZ; every other value indexes actors.
                int ui = 23;
                // Walking from the end draws the largest depth key, the point highest on screen,
                // first, so nearer figures cover farther ones.
                while (--ui >= 0) {
                    byte unit = drawOrder[ui];
                    if (unit == 22) {
                        worldToScreen(ballSceneZ, -ballSceneX, projectedXY);
                        projectedXY[0] += ox;
                        projectedXY[1] += oy;
                        // The offset is half of sceneMetrics[8], rounded up.
                        spriteSets[6][1].draw(g, projectedXY[0] - (sceneMetrics[8] + 1 >> 1), projectedXY[1], spriteSets[6][1].variant, 6);
                        if (showBallTrail) {
                            // The band spans from 3/4 to 1/4 of sceneMetrics[9] above each point.
                            // Segment seg joins trailPoints entry seg-1 to entry seg, and the last
                            // quad joins entry 6 to trailEnd. Each colour ramp needs at least seven
                            // entries.
                            int top = sceneMetrics[9] * 3 >> 2;
                            int bottom = sceneMetrics[9] >> 2;
                            for (int seg = 1; seg < 7; seg++) {
                                int entryBase = seg * 3;
                                g.setColor(trailColors[trailColorIndex][seg - 1]);
                                worldToScreen(trailPoints[entryBase + 2], -trailPoints[entryBase], tempXY);
                                tempXY[0] += ox;
                                tempXY[1] += oy;
                                int x0 = projectedXY[0];
                                int y0 = projectedXY[1] - trailPoints[entryBase - 3 + 1];
                                int x1 = tempXY[0];
                                int y1 = tempXY[1] - trailPoints[entryBase + 1];
                                fillQuad(g, x0, y0 - top, x0, y0 - bottom, x1, y1 - top, x1, y1 - bottom);
                                projectedXY[0] = tempXY[0];
                                projectedXY[1] = tempXY[1];
                            }
                            worldToScreen(trailEnd[2], -trailEnd[0], tempXY);
                            tempXY[0] += ox;
                            tempXY[1] += oy;
                            g.setColor(trailColors[trailColorIndex][6]);
                            int x0 = projectedXY[0];
                            int y0 = projectedXY[1] - trailPoints[19];
                            int x1 = tempXY[0];
                            int y1 = tempXY[1] - trailEnd[1];
                            fillQuad(g, x0, y0 - top, x0, y0 - bottom, x1, y1 - top, x1, y1 - bottom);
                        }
                        // The ball itself is drawn after its shadow and trail, using ballSpinFrame
                        // from sprite set 4.
                        drawSprite(g, 4, ballSpinFrame, ox, oy, ballSceneX, ballSceneY, ballSceneZ, 33);
                        continue;
                    }
                    drawnUnit = actors[unit];
                    // Units with behavior 13 or 14 are not drawn.
                    if (drawnUnit.behavior != 14 && drawnUnit.behavior != 13) {
                        if (unit < 11) {
                            if (!drawnUnit.profile.rightSided) {
                                drawUnit(g, 1, ox, oy);
                            } else {
                                drawUnit(g, 0, ox, oy);
                            }
                        } else if (!drawnUnit.profile.rightSided) {
                            drawUnit(g, 3, ox, oy);
                        } else {
                            drawUnit(g, 2, ox, oy);
                        }
                    }
                }
                // Piece 0 is drawn after every actor, so it appears in front of them.
                int px = anchorPoints[0] + ox;
                int py = anchorPoints[1] + oy;
                if (px < 240 && py < 320) {
                    drawnSprite = spriteSets[5][0];
                    if (px > -drawnSprite.width && py > -drawnSprite.height) {
                        drawnSprite.draw(g, px, py);
                    }
                }
                // Drawn last so it lands above everything else. This is the nearest unit of the
                // team with a lastTouch, checking the away team first, or else every actor with
                // behavior 15 or 16.
                if (showPlayerMarker) {
                    drawnUnit = null;
                    if (awayTeam.lastTouch != null) {
                        drawnUnit = awayTeam.nearestUnit;
                    } else if (homeTeam.lastTouch != null) {
                        drawnUnit = homeTeam.nearestUnit;
                    }
                    if (drawnUnit != null) {
                        drawUnit(g, (drawnUnit.game == homeTeam ? 0 : 2) + (drawnUnit.profile.rightSided ? 0 : 1), ox, oy);
                    } else {
                        for (int i = 0; i < 22; i++) {
                            drawnUnit = actors[i];
                            if (drawnUnit.behavior == 16 || drawnUnit.behavior == 15) {
                                drawUnit(g, (drawnUnit.game == homeTeam ? 0 : 2) + (drawnUnit.profile.rightSided ? 0 : 1), ox, oy);
                            }
                        }
                    }
                }
                if ((flags & 2) != 0) {
                    g.setColor(12177630);
                    int count = 0;
                    int i = 0;
                    while (count < 5) {
                        // rainSplashes holds five triples of size, x and y.
                        int size = rainSplashes[i];
                        int fx = ((rainSplashes[i + 1] + ox) % 240 + 240) % 240;
                        int fy = ((rainSplashes[i + 2] + oy) % 320 + 320) % 320;
                        g.fillRect(fx + (size >> 1), fy - size, 2, 2);
                        g.fillRect(fx - (size >> 1), fy - size, 2, 2);
                        count++;
                        i += 3;
                    }
                    for (int s = 0; s < 8; s++) {
                        g.setColor(blendColor(9022387, 11259349, s, 7));
                        short sx = rainStreaks[s << 1];
                        short sy = rainStreaks[(s << 1) + 1];
                        g.drawLine(sx, sy, sx + 12 + (s << 1) / 7, sy + 24 + (s << 2) / 7);
                    }
                }
                return;
            }
        }
    }

    /**
     * Draws the picture centred in the width × height box given to loadPicture, with (x, y) as the
     * box's top-left corner.
     */
    public static final void drawPicture(Graphics graphics, int x, int y) {
        pictureSprite.draw(graphics, x + (pictureWidth >> 1), y + (pictureHeight >> 1), 0, 3);
    }

    /**
     * Pitch x 1280 to 43136 maps to -5184 to 5184; the centre spot 22208 maps to 0.
     */
    private static final int scaleCoordX(int x) {
        return (x - 1280) * 10368 / 41856 - 5184;
    }

    /**
     * Height 600 gives 600 × 10368 / 41856 = 148, then 148 / 9 = 16.
     */
    private static int scaleCoordY(int y) {
        return y * 10368 / 41856 / 9;
    }

    /**
     * Pitch y 1280 to 22720 maps to -3456 to 3456; y 12000 maps to 0.
     */
    private static final int scaleCoordZ(Vec2 v) {
        return (v.y - 1280) * 6912 / 21440 - 3456;
    }

    /**
     * Sets a camera path from (sx, sy) to (ex, ey) and restarts advanceTravel's step count. Each
     * step covers 800 units.
     */
    private static final void startTravel(int sx, int sy, int ex, int ey, int len) {
        startX = sx;
        startY = sy;
        endX = ex;
        endY = ey;
        travelDuration = 800;
        travelStep = 0;
    }

    // Integer square root, rounded down: 25000000 gives 5000.
    static int isqrt(long value) {
        long root = 0;
        for (long bit = 1L << 62; bit > 0; bit >>= 2) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
        }
        return (int) root;
    }

    /**
     * Places the camera target travelStep × 800 units along the straight path. From (0, 3456) to
     * (0, 0) the target is at 3456, 2656, 1856, 1056 and 256 on steps 0 to 4. Step 5 passes the
     * end, snaps to it and returns true.
     */
    private static final boolean advanceTravel() {
        int dx = endX - startX;
        int dy = endY - startY;
        int len = isqrt(dx * dx + dy * dy);
        int travelled = travelStep * travelDuration;
        clampedX = startX + travelled * dx / len;
        clampedZ = startY + travelled * dy / len;
        boolean done = (dx >= 0 ? clampedX >= endX : clampedX <= endX) && (dy >= 0 ? clampedZ >= endY : clampedZ <= endY);
        travelStep++;
        if (done) {
            clampedX = endX;
            clampedZ = endY;
            return true;
        }
        return false;
    }

    /**
     * Eases the scroll position by delta / 256 of the gap per call: at rate 64 a gap of 1000
     * closes by 250, and 256 jumps straight to the target. The view is then centred on the 240 ×
     * 320 screen.
     */
    private static final void updateCamera(int delta) {
        scrollX += (clampedX - scrollX) * delta >> 8;
        scrollY += (clampedZ - scrollY) * delta >> 8;
        worldToScreen(scrollY, -scrollX, projectedXY);
        cameraX = projectedXY[0] - 120;
        cameraY = projectedXY[1] - 160;
    }

    /**
     * Draws text centred 30 pixels above drawnUnit, with a copy in font 3 one pixel down and right
     * under the font 0 text.
     */
    private static final void drawUnitLabel(Graphics graphics, String text, int x, int y) {
        int px = scaleCoordX(drawnUnit.pos.x);
        int py = scaleCoordZ(drawnUnit.pos);
        worldToScreen(py, -px, projectedXY);
        drawString(3, graphics, text, projectedXY[0] + x + 1, projectedXY[1] + y - 30 + 1, 33);
        drawString(0, graphics, text, projectedXY[0] + x, projectedXY[1] + y - 30, 33);
    }

    /**
     * For a plain animation (state below 9) returns the column count; for a sequence state, its
     * number of pairs.
     */
    public static final int getAnimLength(int state) {
        return state < 9 ? animTable[0][state * 3] : animSequences[(state - 9 << 1) + 1];
    }

    /**
     * Maps a screen offset back onto the two world axes: out0 = 4.5 × sx + 8.625 × sy and out1 =
     * 8.625 × sy - 4.5 × sx, rounded down by the shift.
     */
    private static final void screenToWorld(int worldX, int worldZ, int[] out) {
        int px = worldX * 288 + worldZ * 552;
        int py = worldZ * 552 - worldX * 288;
        out[0] = px >> 6;
        out[1] = py >> 6;
    }

    /**
     * Isometric projection. Callers pass (z, -x) in scene units; for example (0, -5184) gives
     * screen (576, -288).
     */
    private static final void worldToScreen(int x, int y, int[] out) {
        out[0] = (x - y) / 9;
        out[1] = (x + y) / 18;
    }

    /**
     * Draws drawnUnit together with its shadow. centerX and centerY receive drawMap's camera
     * offsets.
     */
    private static final void drawUnit(Graphics graphics, int spriteSet, int centerX, int centerY) {
        int x = scaleCoordX(drawnUnit.pos.x);
        int z = scaleCoordZ(drawnUnit.pos);
        // heading + 450 mod 360 equals heading + 90, turning the unit's heading into the angle
        // used for the sprite rows.
        int heading = (drawnUnit.heading + 450) % 360;
        if (drawnUnit.controlType == 1) {
            spriteSet = 7;
        }
        int animation;
        int frame;
        if (drawnUnit.state < 9) {
            animation = drawnUnit.state;
            frame = drawnUnit.frame;
        } else {
            // states from 9 on are sequences of (animation, frame) pairs
            int sequenceBase = drawnUnit.state - 9 << 1;
            byte seqLength = animSequences[sequenceBase + 1];
            int pairIndex = animSequences[sequenceBase] + (drawnUnit.frame % seqLength << 1);
            animation = animSequences[pairIndex];
            frame = animSequences[pairIndex + 1];
        }
        int meta = animation * 3;
        byte cols = animTable[0][meta];
        byte rows = animTable[0][meta + 1];
        // Picks the direction row nearest the heading, counted from row 3. With 8 rows and heading
        // 0: 90 + 45 + 22 = 157, 157 / 45 = 3, and 3 + 3 = 6.
        int dirStep = 360 / rows;
        int dir = (3 + (heading + 360 - 315 + dirStep / 2) / dirStep) % rows;
        // spriteIdx uses the row before mapping, because buildSprites made a sprite for every
        // direction.
        int firstSprite = animFirstSprite[animation + 0] & 0xff;
        int spriteIdx = firstSprite + frame % cols + dir * cols;
        boolean flipped = false;
        // Eight-way animations store five rows. Rows 4 to 6 read rows 2 to 0 flipped and row 7
        // reads row 4, as in buildSprites, so heading 0 reads row 0 flipped.
        if (rows == 8) {
            if (dir == 7) {
                dir = 4;
            } else if (dir >= 4) {
                dir = 6 - dir;
                flipped = true;
            }
        }
        byte firstFrame = animTable[0][meta + 2];
        int maskIndex = firstFrame + frame % cols + dir * cols;
        // Records in frameRects[0] are six bytes. Byte 2 serves as the width and byte 4 as the
        // horizontal offset, which is mirrored when the frame is flipped.
        byte baseWidth = frameRects[0][firstFrame * 6 + 2];
        int offsetX;
        if (flipped) {
            offsetX = (baseWidth >> 1) - frameRects[0][maskIndex * 6 + 4] - frameRects[0][maskIndex * 6 + 2];
        } else {
            offsetX = frameRects[0][maskIndex * 6 + 4] - (baseWidth >> 1);
        }
        // Bit 1 of flags centres shadow piece 2 on the feet; otherwise piece 0 starts half a frame
        // width to the left.
        if ((flags & 1) != 0) {
            drawSprite(graphics, 6, 2, centerX, centerY, x, 0, z, 3);
        } else {
            drawSprite(graphics, 6, 0, centerX - (spriteSets[spriteSet][spriteIdx].width >> 1), centerY, x, 0, z, 6);
        }
        // Anchor 36 is LEFT | BOTTOM, so the frame's bottom edge lands on the projected point.
        drawSprite(graphics, spriteSet, spriteIdx, centerX + offsetX, centerY, x, 0, z, 36);
    }

    /**
     * Projects (worldX, worldZ), lifts the point by worldY, applies the anchor bits using the
     * sprite's size, and skips the sprite when it lies wholly off the 240 × 320 screen.
     */
    private static final void drawSprite(Graphics graphics, int spriteSet, int frame, int screenX, int screenY, int worldX, int worldY, int worldZ, int anchor) {
        worldToScreen(worldZ, -worldX, projectedXY);
        screenX += projectedXY[0];
        screenY = screenY + projectedXY[1] - worldY;
        drawnSprite = spriteSets[spriteSet][frame];
        if ((anchor & 8) != 0) {
            screenX -= drawnSprite.width;
        } else if ((anchor & 1) != 0) {
            screenX -= drawnSprite.width >> 1;
        }

        if ((anchor & 32) != 0) {
            screenY -= drawnSprite.height;
        } else if ((anchor & 2) != 0) {
            screenY -= drawnSprite.height >> 1;
        }

        if (screenX < 240 && screenY < 320 && screenX > -drawnSprite.width && screenY > -drawnSprite.height) {
            drawnSprite.draw(graphics, screenX, screenY);
        }
    }

    /**
     * Cuts one sprite per frame for every animation and direction, ordered by animation, then
     * direction, then column, the same order animFirstSprite assumes. Directions that reuse
     * another row get variant 2.
     */
    private static final Sprite[] buildSprites(Sprite sprite, int slot) {
        int count = animTable[0].length / 3;
        int total = 0;

        for (int index = 0; index < count; ++index) {
            int baseIndex = index * 3;
            total += animTable[0][baseIndex] * animTable[0][baseIndex + 1];
        }

        Sprite[] sprites = new Sprite[total];
        int spriteIndex = 0;

        for (int index = 0; index < count; ++index) {
            int baseIndex = index * 3;
            byte colCount = animTable[0][baseIndex];
            byte dirs = animTable[0][baseIndex + 1];
            int first = animTable[0][baseIndex + 2] & 0xff;

            for (int dir = 0; dir < dirs; ++dir) {
                int srcDir = dir;
                boolean flipped = false;
                // the last directions of an 8-way set reuse mirrored frames
                if (dirs == 8) {
                    if (srcDir == 7) {
                        srcDir = 4;
                    } else if (srcDir >= 4) {
                        srcDir = 6 - srcDir;
                        flipped = true;
                    }
                }

                int col = 0;

                while (col < colCount) {
                    int maskIndex = 6 * (first + col + srcDir * colCount);
                    sprites[spriteIndex] = new Sprite(sprite, frameRects[0][maskIndex] & 0xff, frameRects[0][maskIndex + 1] & 0xff, frameRects[0][maskIndex + 2] & 0xff,
                            frameRects[0][maskIndex + 3] & 0xff);
                    if (flipped) {
                        sprites[spriteIndex].variant = 2;
                    }

                    maxFrameHeight = Math.max(maxFrameHeight, frameRects[0][maskIndex + 3]);
                    ++col;
                    ++spriteIndex;
                }
            }
        }

        return sprites;
    }

    /**
     * While busy, the loading screen replaces everything except the pause screen. Otherwise the
     * state's screen is painted, a running fade is drawn over it, and super.paint runs last.
     */
    public final void paint(Graphics graphics) {
        if (busy && appState != 4) {
            drawLoadingScreen(graphics, true);
            super.paint(graphics);
            return;
        }
        try {
            switch (appState) {
                case 2: {
                    Graphics gfx = graphics;
                    Utils utils = this;
                    backgroundImage.draw(gfx, 120 - (utils.backgroundImage.width >> 1), 160 - (utils.backgroundImage.height >> 1));
                    utils.cornerIcon.draw(gfx, 5, 5);
                    int textHeight = lineHeight[1];
                    if ((cursorTick & 4) != 0) {
                        drawString(2, gfx, labels[39], 120, 320 - (textHeight << 1), 17);
                    }
                    break;
                }
                case 4:
                    fillScreen(graphics, 0);
                    drawString(2, graphics, labels[39], 120, (320 - lineHeight[2]) >> 1, 17);
                    break;
                case 5: {
                    Graphics gfx = graphics;
                    fillScreen(graphics, 16777215);
                    if (brandImage != null) {
                        brandImage.draw(gfx, (240 - brandImage.width) >> 1, (320 - brandImage.height) >> 1);
                    }
                    drawSoftKeys(gfx, 8);
                    break;
                }
                case 10: {
                    Graphics gfx = graphics;
                    Utils utils = this;
                    if (menuBackground != null) {
                        utils.menuBackground.draw(gfx, 120 - (utils.menuBackground.width >> 1), 160 - (utils.menuBackground.height >> 1));
                        if (utils.cornerIcon != null) {
                            utils.cornerIcon.draw(gfx, 240 - utils.cornerIcon.width - 2, 2);
                        }
                    } else {
                        fillScreen(gfx, 4157311);
                    }
                    // The menu block is centred vertically: a 64-pixel block starts at y 128.
                    int top = (320 - menuHeight) >> 1;
                    if (currentMenu.style != 2 && currentMenu.title != null) {
                        drawBox(gfx, 120 - (boxWidth >> 1), top);
                        drawString(2, gfx, currentMenu.title, 120, top, 17);
                        top += menuRowHeight + 2;
                    }
                    // The up arrow shows whenever the selection can move up. List menus with more
                    // than one row always show both arrows, since they wrap.
                    if (currentMenu.selected > 0 || currentMenu.items.length > 1 && currentMenu.style != 2) {
                        icons[scrollUpState > 0 ? 5 : 3].draw(gfx, (240 - icons[3].width) >> 1, top);
                    }
                    int rowY = top + (icons[3].height + 2);
                    if (currentMenu.style == 2) {
                        drawBox(gfx, 120 - (boxWidth >> 1), rowY);
                    }
                    for (int row = firstVisibleRow; row < endVisibleRow; row++) {
                        if (currentMenu.style != 2) {
                            int drawLabel = 1;
                            // An item equal to labels[43] blinks: it is hidden on 5 of every 10
                            // frames.
                            if (currentMenu != utils.languageList && currentMenu.items[row].equals(labels[43]) && cursorTick % 10 < 5) {
                                drawLabel = 0;
                            }
                            if (row == currentMenu.selected) {
                                int highlight = 40447;
                                Graphics gfx2 = gfx;
                                gfx.setColor(highlight);
                                gfx.fillRoundRect(120 - (boxWidth >> 1), rowY, 192, menuRowHeight + 1, 5, 5);
                            } else {
                                drawBox(gfx, 120 - (boxWidth >> 1), rowY);
                            }
                            if (drawLabel != 0) {
                                drawString(2, gfx, currentMenu.items[row], 120, rowY, 17);
                            }
                        } else {
                            drawString(0, gfx, currentMenu.items[row], 120, rowY, 17);
                        }
                        rowY += menuRowHeight + 2;
                    }
                    int length = currentMenu.items.length;
                    if (currentMenu.style == 2) {
                        // Text menus scroll one line at a time with up to seven lines on screen,
                        // so the down arrow stays until selected reaches items.length - 7,
                        // the last full page.
                        length -= 6;
                    }
                    if (currentMenu.selected < length - 1 || currentMenu.items.length > 1 && currentMenu.style != 2) {
                        icons[scrollDownState > 0 ? 4 : 2].draw(gfx, (240 - icons[2].width) >> 1, rowY);
                    }
                    // Bit 1 shows the back icon when back leads somewhere, and bit 2 shows the
                    // select icon.
                    int softKeys = 0;
                    if (currentMenu.parent != null || currentMenu == inGameMenu) {
                        softKeys = 1;
                    }
                    if (currentMenu.alternate != null || currentMenu.style != 2 || currentMenu == overwriteWarning || currentMenu == quitCareerPage || currentMenu == null) {
                        softKeys |= 2;
                    }
                    drawSoftKeys(gfx, softKeys);
                    break;
                }
                case 100:
                    game.paint(graphics);
                    if (!CalendarScreen.overlayShown) {
                        drawSoftKeys(graphics, game.softKeys);
                        break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        if (fading) {
            drawFade(graphics, 0, 0);
        }
        super.paint(graphics);
    }

    private static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * ms-multiLang "1" shows a list read from multi.dat: an int count, then that many names, then
     * that many file names, all UTF strings. Any other value is taken as the language file name,
     * and no property loads lang.dat. Without the list, the sound question opens next.
     */
    private void loadMultiLang() {
        String value;
        if ((value = getTrimmedProperty("ms-multiLang")) != null) {
            if (value.equals("1")) {
                try {
                    String fileName = "multi.dat";
                    byte[] bytes = readResource("multi.dat", false);
                    DataInputStream stream;
                    int count;
                    String[] languageNames = new String[count = (stream = new DataInputStream(new ByteArrayInputStream(bytes))).readInt()];
                    languageFiles = new String[count];
                    for (int idx = 0; idx < count; idx++) {
                        languageNames[idx] = stream.readUTF();
                    }
                    for (int idx = 0; idx < count; idx++) {
                        languageFiles[idx] = stream.readUTF();
                    }
                    languageList = new Ball(null, languageNames, 0);
                    showMenu(languageList);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            loadLanguage(value);
        } else {
            loadLanguage("lang.dat");
        }
        Utils utils = this;
        showMenu(soundQuestion);
    }

    /**
     * Loads labels from "/" + lang, loads the bitmap fonts for slots 0 and 2 when glyphs are
     * enabled, and rebuilds every menu. languageCode becomes the first two letters of the file
     * name, so de.dat gives de, while lang.dat gives no code.
     */
    private void loadLanguage(String lang) {
        busy = true;
        repaintCanvas();
        loadTexts(new StringBuffer().append("/").append(lang).toString());
        try {
            BaseCanvas.platformRequest(1, labels[0]);
        } catch (Exception e) {
        }
        if (BaseCanvas.glyphsEnabled) {
            loadGlyphSet(0);
            loadGlyphSet(2);
        }
        initMenus();
        if (!lang.equals("lang.dat")) {
            languageCode = lang.substring(0, 2);
        } else {
            languageCode = null;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Bits 1, 4 and 16 pick icons 1, 2 or 7 for the right corner, and bits 2 and 8 pick icons 0 or
     * 6 for the left; the first set bit in each group wins. mirrored swaps the two corners.
     */
    private static void drawSoftKeys(Graphics graphics, int keys) {
        int rightX = 240 - icons[0].width - 1;
        int bottomY = 320 - icons[0].height - 1;
        if ((keys & 1) != 0) {
            icons[1].draw(graphics, mirrored ? 1 : rightX, bottomY);
        } else if ((keys & 4) != 0) {
            icons[2].draw(graphics, mirrored ? 1 : rightX, bottomY);
        } else if ((keys & 16) != 0) {
            icons[7].draw(graphics, mirrored ? 1 : rightX, bottomY);
        }
        if ((keys & 2) != 0) {
            icons[0].draw(graphics, mirrored ? rightX : 1, bottomY);
        } else if ((keys & 8) != 0) {
            icons[6].draw(graphics, mirrored ? rightX : 1, bottomY);
        }
    }

    /**
     * Animates only while busy, unless forced. It repaints at once, so loading code can call it
     * between reads to keep the spinner moving.
     */
    public static void updateOrbit(boolean force) {
        if (!busy && !force) {
            return;
        }
        // The angle advances 10 degrees per call and wraps at 360, so 350 becomes 0. The three
        // points sit 0, 25 and 50 degrees apart and fill orbitPoints as x,y pairs, which
        // drawLoadingScreen reads as entries 2i and 2i+1.
        orbitAngle = (short) ((orbitAngle + 10) % 360);
        int[] colors = orbitPoints;
        int radius = orbitRadius;
        int sinA = sine(orbitAngle);
        int radiusA = radius;
        // The >> 6 matches drawLoadingScreen, which treats orbitRadius >> 6 as the radius in pixels.
        colors[0] = multiplyFixed(radius, sinA) >> 6;
        int[] colors2 = orbitPoints;
        int radius2 = orbitRadius;
        int cosA = cosine(orbitAngle);
        int radiusB = radius2;
        colors2[1] = multiplyFixed(radius2, cosA) >> 6;
        int[] colors3 = orbitPoints;
        int radius3 = orbitRadius;
        int sinB = sine(orbitAngle + 25);
        int radiusC = radius3;
        colors3[2] = multiplyFixed(radius3, sinB) >> 6;
        int[] colors4 = orbitPoints;
        int radius4 = orbitRadius;
        int cosB = cosine(orbitAngle + 25);
        int radiusD = radius4;
        colors4[3] = multiplyFixed(radius4, cosB) >> 6;
        int[] colors5 = orbitPoints;
        int radius5 = orbitRadius;
        int sinC = sine(orbitAngle + 50);
        int radiusE = radius5;
        colors5[4] = multiplyFixed(radius5, sinC) >> 6;
        int[] colors6 = orbitPoints;
        int radius6 = orbitRadius;
        int cosC = cosine(orbitAngle + 50);
        int radiusF = radius6;
        colors6[5] = multiplyFixed(radius6, cosC) >> 6;
        repaintCanvas();
    }

    public static void startLoading() {
        busy = true;
        repaintCanvas();
    }

    /**
     * Keys pressed while loading are dropped before the screen returns.
     */
    public static void hideLoading() {
        busy = false;
        clearKeys();
        repaintCanvas();
    }

    /**
     * Places the three sprites at the centre (120, 160) plus the offsets in orbitPoints. On game
     * screen 13 the time bar is drawn below the orbit.
     */
    public static void drawLoadingScreen(Graphics graphics, boolean clearFirst) {
        if (clearFirst) {
            fillScreen(graphics, 4157311);
        }
        int halfW = orbitSprites[0].width >> 1;
        int halfH = orbitSprites[0].height >> 1;
        for (int i = 0; i < orbitSprites.length; i++) {
            orbitSprites[i].draw(graphics, 120 + orbitPoints[i << 1] - halfW, 160 + orbitPoints[(i << 1) + 1] - halfH);
        }
        orbitCenter.draw(graphics, 120 - (orbitCenter.width >> 1), 160 - (orbitCenter.height >> 1));
        if (instance.game != null && instance.game.screen == 13) {
            instance.game.drawTimeBar(graphics, 160 + (orbitRadius >> 6) + orbitSprites[0].height + 2);
        }
    }

    /**
     * Builds the fixed menus from labels, which must already be loaded. ms-upSell 1 adds an upsell
     * page with the URL text or labels[45], and 2 opens the URL directly. Any non-zero value puts
     * labels[43] at the top of the main menu.
     */
    private void initMenus() {
        String[] yesNo = {labels[26], labels[27]};
        int upSell = 0;
        String value;
        if ((value = getTrimmedProperty("ms-upSell")) != null) {
            upSell = Integer.valueOf(value);
        }
        if (upSell != 0) {
            String upSellUrl = getTrimmedProperty("ms-upSellUrl");
            // Mode 2 without a URL is turned off.
            if (upSell == 2 && upSellUrl == null) {
                upSell = 0;
            } else if (upSell == 1) {
                String desc;
                if (upSellUrl != null) {
                    desc = formatText(44, new String[]{upSellUrl});
                } else {
                    desc = labels[45];
                }
                resultMenu = createMenu(labels[43], desc, null, mainMenu);
            }
        }
        Vector list = new Vector<>();
        // initSoundMenu runs first, so soundToggleMenu is already set when the loop tests it.
        initSoundMenu();
        // The main menu entries are labels[4] to labels[8]; labels[6] is left out only when there
        // is no sound menu.
        for (int idx = 4; idx <= 8; idx++) {
            if (soundToggleMenu != null || idx != 6) {
                list.addElement(labels[idx]);
            }
        }
        if (upSell != 0) {
            list.insertElementAt(labels[43], 0);
        }
        String[] entries = new String[list.size()];
        for (int idx = 0; idx < entries.length; idx++) {
            entries[idx] = (String) list.elementAt(idx);
        }
        mainMenu = new Ball(labels[3], entries, 0);
        playMenu = new Ball(labels[4], new String[]{labels[11], labels[12]}, 1);
        String[] slotNames = new String[3];
        for (int idx = 0; idx < slotNames.length; idx++) {
            if (saveSlotNames[idx].equals("-")) {
                slotNames[idx] = labels[14];
            } else {
                slotNames[idx] = saveSlotNames[idx];
            }
        }
        newGameMenu = new Ball(playMenu.items[0], slotNames, 1);
        loadGameMenu = new Ball(playMenu.items[1], slotNames, 1);
        exitConfirmMenu = new Ball(labels[8], yesNo, 1);
        quitCareerPage = createMenu(labels[25], labels[383], inGameMenu, null);
        soundQuestion = new Ball(labels[24], yesNo, 0);
    }

    /**
     * The single entry is labels[17] while sound is on and labels[18] while it is off. Selecting
     * it flips soundEnabled and swaps the label.
     */
    private static void initSoundMenu() {
        Object placeholder = null;
        String[] items = {labels[soundEnabled ? 17 : 18]};
        soundToggleMenu = new Ball(labels[6], items, 1);
    }

    /**
     * Makes menu current and gives it a parent if its style is non-zero. It sizes the block and
     * box for the menu's style. On entering state 10 it loads the menu images, and buttonBar marks
     * them as loaded.
     */
    private void showMenu(Ball menu) {
        if (menu == null) {
            return;
        }
        if (menu.style != 0 && menu.parent == null) {
            menu.parent = currentMenu;
        }
        currentMenu = menu;
        // The exit confirmation and the sound question open on their second entry, labels[27].
        if (menu == exitConfirmMenu || currentMenu == soundQuestion) {
            currentMenu.selected = 1;
        }
        if (menu.style == 2) {
            menuRowHeight = lineHeight[0];
            Ball sizeMenu;
            // Text pages show up to 7 lines, with menuHeight = rows × (lineHeight + 2) - 2;
            // 12-pixel lines give 7 × 14 - 2 = 96.
            menuHeight = (menuVisibleRows = Math.min((sizeMenu = currentMenu).items.length, 7)) * (lineHeight[0] + 2) - 2;
            setBox(206, menuHeight + 2, 128);
        } else {
            menuRowHeight = lineHeight[2];
            Ball sizeMenu;
            menuHeight = (menuVisibleRows = Math.min((sizeMenu = currentMenu).items.length, 3)) * (menuRowHeight + 2) - 2;
            setBox(192, menuRowHeight + 1, 128);
        }
        updateVisibleRange();
        if (appState != 10) {
            appState = 10;
            if (buttonBar == null) {
                menuBackground = new Sprite(65540);
                // The corner icon is not loaded for the sound question or the language list.
                if (currentMenu != soundQuestion && currentMenu != languageList && cornerIcon == null) {
                    loadCornerIcon();
                }
                buttonBar = new Sprite(65539).split(2);
            }
        }
    }

    /**
     * Releases the menu images; the next showMenu called from another state reloads them.
     */
    final void clearMenus() {
        menuBackground = null;
        cornerIcon = null;
        buttonBar = null;
    }

    /**
     * Text pages start their window at selected. Lists keep the selection centred: with 5 items
     * and 3 rows, selected 2 shows rows 1 to 3, and selected 4 would end at 6, so the window is
     * pulled back to rows 2 to 4.
     */
    private static void updateVisibleRange() {
        if (currentMenu.style == 2) {
            Ball menu;
            // In text menus selected is the top line shown, not a highlighted row, so the
            // window always starts there.
            endVisibleRow = Math.min((firstVisibleRow = currentMenu.selected) + 7, (menu = currentMenu).items.length);
            return;
        }
        Ball menu;
        if ((endVisibleRow = (firstVisibleRow = Math.max(0, currentMenu.selected - (menuVisibleRows >> 1))) + menuVisibleRows) >= (menu = currentMenu).items.length) {
            Ball menu2;
            endVisibleRow = (menu2 = currentMenu).items.length;
            firstVisibleRow = Math.max(0, endVisibleRow - menuVisibleRows);
        }
    }

    /**
     * Items are matched by identity (==) with labels entries, so each item must be that same
     * String object. Texts built by formatText and slot names never match a label.
     */
    private void handleMenuSelect(Ball menu, int index) {
        String label = menu.items[index];
        if (menu == mainMenu) {
            if (label == labels[4]) {
                showMenu(playMenu);
            } else if (label == labels[6]) {
                showMenu(soundToggleMenu);
            } else if (label == labels[5]) {
                // labels[5] opens a text page of labels[22] filled with getInfoText. labels[7]
                // opens labels[20] filled with labels[2], the MIDlet-Version property (or "?") and
                // labels[21].
                showMenu(createMenu(labels[5], formatText(22, new String[]{BaseCanvas.getInfoText()}), menu, null));
            } else if (label == labels[7]) {
                String version;
                if ((version = getTrimmedProperty("MIDlet-Version")) == null) {
                    version = "?";
                }
                showMenu(createMenu(labels[19], formatText(20, new String[]{labels[2], version, labels[21]}), menu, null));
            } else if (label == labels[8]) {
                showMenu(exitConfirmMenu);
            }
            // This check sits outside the chain above. With no resultMenu (the upsell page) it opens ms-upSellUrl
            // and ends the run; with no URL either it does nothing.
            if (label == labels[43]) {
                if (resultMenu == null) {
                    String url;
                    if ((url = getTrimmedProperty("ms-upSellUrl")) != null) {
                        try {
                            BaseCanvas.platformRequest(0, url);
                        } catch (Exception e) {
                        }
                        running = false;
                        return;
                    }
                    return;
                }
                showMenu(resultMenu);
                return;
            }
        } else if (menu == inGameMenu) {
            if (label == labels[6]) {
                showMenu(soundToggleMenu);
                return;
            }
            if (label == labels[10]) {
                CalendarScreen.menuFromMatch = false;
                handleCommand(3, 8, -1);
                return;
            }
            if (label == labels[13]) {
                busy = true;
                repaintCanvas();
                // Saves the game to record 1 + saveSlot, names the slot after the manager and
                // club, and writes record 0 so the new name persists.
                saveRecord(1 + game.saveSlot, game);
                saveSlotNames[game.saveSlot] = new StringBuffer().append(CalendarScreen.abbreviate(game.managerName)).append(" - ").append(game.formatShortLabel(game.clubId)).toString();
                loadGameMenu.items[game.saveSlot] = saveSlotNames[game.saveSlot];
                saveRecord(0, game);
                hideLoading();
                return;
            }
            if (label == labels[3]) {
                showMenu(quitCareerPage);
                return;
            }
        } else {
            if (menu == quitCareerPage) {
                if (CalendarScreen.menuFromMatch) {
                    // Leaving from a match also stops both sound channels and drops the match's
                    // resource pack before the menu music starts.
                    BaseCanvas.stopSound(1);
                    BaseCanvas.stopSound(0);
                    closePack();
                }
                BaseCanvas.playSound(3, 0);
                CalendarScreen.menuFromMatch = false;
                handleCommand(3, 33, -1);
                return;
            }
            if (menu == playMenu) {
                if (label == labels[11]) {
                    showMenu(newGameMenu);
                    return;
                }
                if (label == labels[12]) {
                    showMenu(loadGameMenu);
                    return;
                }
            } else {
                if (menu == overwriteWarning) {
                    handleCommand(3, 5, 0);
                    playMenu.selected = 0;
                    return;
                }
                if (menu == newGameMenu) {
                    // Character 45 is '-': a saved slot reads "club - label" and an empty slot
                    // shows labels[14], so a dash means the slot already holds a save. Choosing a
                    // saved slot here opens overwriteWarning first; an empty one starts at once.
                    if (menu.items[menu.selected].indexOf(45) != -1) {
                        overwriteWarning = createMenu(menu.items[menu.selected], labels[16], menu, null);
                        showMenu(overwriteWarning);
                        return;
                    }
                    handleCommand(3, 5, 0);
                    playMenu.selected = 0;
                    return;
                }
                if (menu == newGameMenu || menu == loadGameMenu) {
                    // On loadGameMenu the test is reversed: an empty slot only shows the labels[15]
                    // message, and a saved one is started with mode 1.
                    if (menu.items[menu.selected].indexOf(45) == -1) {
                        showMenu(createMenu(labels[14], labels[15], menu, null));
                        return;
                    }
                    handleCommand(3, 5, 1);
                    playMenu.selected = 0;
                    return;
                }
                // Toggles sound and relabels the single entry with the opposite label.
                if (menu == soundToggleMenu) {
                    if (label == labels[17]) {
                        soundEnabled = false;
                        menu.setLabel(labels[18]);
                        BaseCanvas.stopSound(1);
                        return;
                    }
                    if (label == labels[18]) {
                        soundEnabled = true;
                        menu.setLabel(labels[17]);
                        // The music track depends on state: 0 with no game, 2 when the menu was
                        // opened from a match (menuFromMatch), else 1.
                        if (game == null) {
                            BaseCanvas.playSound(3, 0);
                            return;
                        }
                        if (CalendarScreen.menuFromMatch) {
                            BaseCanvas.playSound(3, 2);
                            return;
                        }
                        BaseCanvas.playSound(3, 1);
                        return;
                    }
                } else if (menu == exitConfirmMenu) {
                    if (label == labels[26]) {
                        // Ending the loop exits the application once run has finished its cleanup.
                        running = false;
                        return;
                    }
                    if (label == labels[27]) {
                        showMenu(mainMenu);
                        return;
                    }
                } else {
                    if (menu == soundQuestion) {
                        if (label == labels[26]) {
                            soundEnabled = true;
                        } else if (label == labels[27]) {
                            soundEnabled = false;
                        }
                        // The sound menu is rebuilt so its single entry matches the new soundEnabled
                        // value.
                        initSoundMenu();
                        Utils utils = this;
                        // Record 0 is written here, so the slot names and launch count are stored
                        // on first start. Command 0 then fades into the brand images (state 5).
                        saveRecord(0, null);
                        utils.handleCommand(0, 5, -1);
                        return;
                    }
                    if (menu == languageList) {
                        // Loads the chosen language, frees the list, then asks the sound question.
                        loadLanguage(languageFiles[languageList.selected]);
                        Utils utils = this;
                        languageFiles = null;
                        utils.languageList = null;
                        Utils utils1 = this;
                        showMenu(soundQuestion);
                        hideLoading();
                    }
                }
            }
        }
    }

    /**
     * A text page (style 2) with text wrapped to the 192-pixel box. parent is where back leads,
     * and a non-null alternate makes paint show the select key.
     */
    private static Ball createMenu(String title, String text, Ball parent, Ball alternate) {
        Ball menu;
        (menu = new Ball(title, wrapText(text, 192, 0), 2)).parent = parent;
        menu.alternate = alternate;
        return menu;
    }

    // Latched key input, formatting and wrapping of localized text, and the single record store
    // that holds settings and saved games.
	private static int heldKeys, pressedKeys, lastKey;

	/**
	 * Repaints and waits for paint to finish, so loading code can show progress synchronously.
	 */
	public static void repaintCanvas() {
		instance.repaint();
		instance.serviceRepaints();
	}

	/**
	 * Latches the key: the mask stays in heldKeys until release and in pressedKeys until a consume
	 * call, and lastKey keeps the raw code for text entry.
	 */
	public final void keyPressed(final int keyCode) {
		synchronized (this) {
			try {
				final int mask = getKeyMask(keyCode);
				heldKeys |= mask;
				pressedKeys |= mask;
				lastKey = keyCode;
			} catch (Exception ex) {
			}
		}
	}

	public final void keyReleased(final int keyCode) {
		synchronized (this) {
			try {
				final int mask = getKeyMask(keyCode);
				heldKeys &= ~mask;
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * True if any key was pressed since the last consume; clears them all.
	 */
	static boolean consumePressedKeys() {
		if (pressedKeys != 0) {
			pressedKeys = 0;
			return true;
		}
		return false;
	}
	public static void clearKeys() {
		lastKey = 0;
		pressedKeys = 0;
	}

	/**
	 * On a match, clears every latched press, not only the ones in mask, so each press is used
	 * once.
	 */
	public static boolean consumeKeyPress(int mask) {
		if ((pressedKeys & mask) != 0) {
			pressedKeys = 0;
			return true;
		}
		return false;
	}
	public static boolean isKeyHeld(int mask) {
		if ((heldKeys & mask) != 0) {
			return true;
		}
		return false;
	}
	/**
	 * Returns 0 to range - 1; range 6 gives 0 to 5.
	 */
	public static int nextRandomAbs(int range) {
		return Math.abs(random.nextInt() % range);
	}
	/**
	 * Keeps the sign of nextInt, so results run from -(range - 1) to range - 1.
	 */
	public static int nextRandom(int range) {
		return random.nextInt() % range;
	}

	/**
	 * Gets an application property from the JAD file or manifest.
	 * 
	 * @param name
	 *            the name of the property
	 * @return the trimmed value of the property, or null if it is not set
	 */
	private static String getTrimmedProperty(final String name) {
		final String prop = midlet.getAppProperty(name);

		if (prop != null) {
			return prop.trim();
		} else {
			return null;
		}
	}
	/**
	 * Replaces "%U" tokens in order, each part taking the first token still left: "%U v %U" with
	 * {"A", "B"} gives "A v B". Parts beyond the number of tokens change nothing.
	 */
	public static String formatText(final int textId, final String[] parts) {
		String text = new String(getText(textId));
		if (parts.length == 1) {
			text = replaceToken(text, "%U", parts[0]);
		} else {
			for (int i = 0; i < parts.length; i++) {
				text = replaceToken(text, "%U", parts[i]);
			}
		}
		return text;
	}
	private static String replaceToken(final String text, final String find, final String replace) {
		String newText = null;
		final int index = text.indexOf(find);
		if (index != -1) {
			newText = text.substring(0, index) + replace + text.substring(index + find.length());
		} else {
			newText = text;
		}
		return newText;
	}

	/**
	 * Splits text into lines no wider than maxWidth, breaking at spaces,
	 * newlines and wide characters.
	 */
	public static String[] wrapText(final String text, final int maxWidth, final int mode) {
		final Vector lines = new Vector();
		int lineStart = 0;
		final int length = text.length();
		String line = null;
		while (true) {
			int end = lineStart;
			final int newline = text.indexOf('\n', end);
			while (true) {
				final int prevEnd = end;
				final String prevLine = line;
				end = nextBreak(text, end);
				if (newline > -1 && newline < end) {
					end = newline;
				}
				line = text.substring(lineStart, end).trim();
				if (getStringWidth(0, line) > maxWidth) {
					if (prevEnd == lineStart) {
						// a single word wider than the line: cut it at the longest prefix that fits
						for (int cut = line.length() - 1; cut > 0; cut--) {
							final String part = line.substring(0, cut);
							if (getStringWidth(0, part) <= maxWidth) {
								end = prevEnd + cut;
								line = part;
								break;
							}
						}
					} else {
						end = prevEnd;
						line = prevLine;
					}
				} else if (end == newline) {
					// The newline itself is skipped, so the next line starts after it.
					end++;
				} else if (end < length) {
					// The line still fits and text remains, so the next word is tried.
					continue;
				}
				lines.addElement(line);
				lineStart = end;
				if (end < length) {
					break;
				}
				final String[] result = new String[lines.size()];
				lines.copyInto(result);
				return result;
			}
		}
	}

	/** Returns the position after the next word, or after a single wide character. */
	private static int nextBreak(final String text, int start) {
		if (isWideChar(text.charAt(start))) {
			return start + 1;
		}
		int space;
		// A space is stepped over only when it is at index 0 of the whole text, because indexOf
		// returns absolute positions.
		while ((space = text.indexOf(' ', start)) == 0) {
			start++;
		}
		int end = space;
		if (end == -1) {
			end = text.length();
		} else {
			end++;
		}
		// A wide character inside a word also ends it, so mixed text breaks just before the wide
		// character.
		for (int i = start + 1; i < end; i++) {
			if (isWideChar(text.charAt(i))) {
				return i;
			}
		}
		return end;
	}

	/** CJK and full-width characters, which may be broken between any two of them. */
	private static boolean isWideChar(final int ch) {
		// Ranges 0x2E80 to 0xABFF, 0xF900 to 0xFAFF and 0xFF00 to 0xFFDF.
		if (ch >= 11904 && ch < 44032 || ch >= 63744 && ch < 64256 || ch >= 65280 && ch < 65504) {
			return true;
		}
		return false;
	}

	/**
	 * An id past the end gives "No text: " plus the id instead of throwing.
	 */
	public static String getText(final int textId) {
		if (textId < labels.length) {
			return labels[textId];
		}
		return "No text: " + textId;
	}
	/**
	 * Format: an int count, then that many UTF strings. The spinner advances every ten strings. A
	 * failure leaves labels unchanged or partly filled.
	 */
	private static void loadTexts(final String resourcePath) {
		try {
			DataInputStream input = null;
			InputStream stream = null;
			stream = instance.getClass().getResourceAsStream(resourcePath);
			input = new DataInputStream(stream);
			labels = new String[input.readInt()];
			for (int i = 0; i < labels.length; i++) {
				if (i % 10 == 0) {
					updateOrbit(false);
				}
				labels[i] = input.readUTF();
			}
			input.close();
		} catch (Exception ex) {
		}
	}
	/**
	 * saveType 0 writes the launch count, the soundOff flag and the three slot names; 1 and up
	 * write a game. Returns false on any failure, after trying to close the store.
	 */
	public static boolean saveRecord(final int saveType, final CalendarScreen game) {
		final String recordName = "LMA2008";
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordName, true);
			final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			final DataOutputStream dataStream = new DataOutputStream(byteStream);
			if (saveType == 0) {
				dataStream.writeInt(launchCount);
				dataStream.writeBoolean(soundOff);
				for (int i = 0; i < saveSlotNames.length; i++) {
					dataStream.writeUTF(saveSlotNames[i]);
				}
			} else if (saveType >= 1) {
				// The field order and sizes here must match loadRecord step for step. The reader
				// allocates fixed lengths (setPieceTakers 6, playerConditions 23, inboxMessages and
				// messageArgs 80, cupAGroups and cupBGroups 4x32, staffContracts 5, playerWages 23,
				// transferStatus 92, contractYears 23, promotedYouth 23), so the arrays written must
				// have exactly those lengths.
				dataStream.writeLong(game.calendar.getTime().getTime());
				dataStream.writeUTF(game.managerName);
				dataStream.writeInt(game.clubId);
				dataStream.writeByte(game.difficultyLevel);
				dataStream.writeInt(game.currentDay);
				dataStream.writeInt(game.teamTactics);
				dataStream.writeByte(game.boardTargets);
				dataStream.writeShort(game.reputation);
				dataStream.writeShort(game.leagueTitles);
				dataStream.writeShort(game.cupATitles);
				dataStream.writeShort(game.cupBTitles);
				for (int i = 0; i < game.setPieceTakers.length; i++) {
					dataStream.writeByte(game.setPieceTakers[i]);
				}
				for (int i = 0; i < game.playerConditions.length; i++) {
					dataStream.writeInt(game.playerConditions[i]);
				}
				dataStream.writeInt(game.unreadMessages);
				for (int i = 0; i < game.inboxMessages.length; i++) {
					dataStream.writeInt(game.inboxMessages[i]);
				}
				for (int i = 0; i < game.messageArgs.length; i++) {
					if (game.messageArgs[i] != null) {
						dataStream.writeBoolean(true);
						dataStream.writeUTF(game.messageArgs[i]);
					} else {
						dataStream.writeBoolean(false);
					}
				}
				dataStream.writeInt(game.cash);
				dataStream.writeShort(game.ticketIncome);
				dataStream.writeShort(game.playerSales);
				dataStream.writeShort(game.playerPurchases);
				dataStream.writeShort(game.wageCosts);
				dataStream.writeByte(game.stadiumLevel);
				dataStream.writeByte(game.stadiumSeats);
				dataStream.writeByte(game.recordCrowd);
				// A stadium upgrade paid for and still being built (-1: none).
				dataStream.writeInt(game.pendingUpgrade);
				dataStream.writeByte(game.leagueTable.length);
				for (int i = 0; i < game.leagueTable.length; i++) {
					dataStream.writeByte(game.leagueTable[i]);
				}
				for (int i = 0; i < game.cupAGroups.length; i++) {
					for (int j = 0; j < game.cupAGroups[i].length; j++) {
						dataStream.writeByte(game.cupAGroups[i][j]);
						dataStream.writeByte(game.cupBGroups[i][j]);
					}
				}
				for (int i = 0; i < game.staffContracts.length; i++) {
					dataStream.writeInt(game.staffContracts[i]);
				}
				dataStream.writeShort(game.currentFixture);
				dataStream.writeShort(game.cupADrawDay);
				dataStream.writeShort(game.cupBDrawDay);
				dataStream.writeShort(game.fixtureList.length);
				for (int i = 0; i < game.fixtureList.length; i++) {
					dataStream.writeShort(game.fixtureList[i]);
				}
				// loadRecord sizes fixtureScores as fixtureList.length >> 2, so fixtureScores must
				// stay a quarter of fixtureList; for example, 40 entries need 10 scores.
				for (int i = 0; i < game.fixtureScores.length; i++) {
					dataStream.writeShort(game.fixtureScores[i]);
				}
				for (int i = 0; i < 10; i++) {
					CalendarScreen.writeRecord(dataStream, game.youthPlayers[i]);
				}
				for (int i = 0; i < game.groupTraining.length; i++) {
					for (int j = 0; j < game.groupTraining[i].length; j++) {
						dataStream.writeByte(game.groupTraining[i][j]);
					}
				}
				// This count also fits in one byte, and the reader rebuilds skillHistory as
				// [count][6][8] from it.
				dataStream.writeByte(game.playerTraining.length);
				for (int i = 0; i < game.playerTraining.length; i++) {
					for (int j = 0; j < game.playerTraining[i].length; j++) {
						dataStream.writeByte(game.playerTraining[i][j]);
					}
				}
				for (int i = 0; i < game.skillHistory.length; i++) {
					for (int j = 0; j < game.skillHistory[i].length; j++) {
						for (int k = 0; k < game.skillHistory[i][j].length; k++) {
							dataStream.writeByte(game.skillHistory[i][j][k]);
						}
					}
				}
				for (int i = 0; i < game.transferOffers.length; i++) {
					dataStream.writeInt(game.transferOffers[i]);
					// Every fifth slot that is not -1 is followed by its name; for example, index
					// 10 carries offerNames[2]. The reader keys off the value it has just read, so
					// both sides stay in step.
					if (i % 5 == 0 && game.transferOffers[i] != -1) {
						dataStream.writeUTF(game.offerNames[i / 5]);
					}
				}
				for (int i = 0; i < game.playerWages.length; i++) {
					dataStream.writeShort(game.playerWages[i]);
				}
				dataStream.writeByte(game.transferCounts);
				for (int i = 0; i < game.transferStatus.length; i++) {
					dataStream.writeShort(game.transferStatus[i]);
				}
				for (int i = 0; i < game.contractYears.length; i++) {
					dataStream.writeByte(game.contractYears[i]);
				}
				for (int i = 0; i < game.promotedYouth.length; i++) {
					CalendarScreen.writeRecord(dataStream, game.promotedYouth[i]);
				}
				dataStream.writeLong(game.changedClubsLow);
				dataStream.writeLong(game.changedClubsHigh);
				// write() stores the cache size in one byte, so at most 255 entries; loadRecord
				// reads it back with read(). Keys ending in S carry the reader's fixed 12 bytes, F
				// and L carry a string, and other keys carry only their name.
				dataStream.write(game.cache.size());
				for (final Enumeration e = game.cache.keys(); e.hasMoreElements();) {
					final String key = (String) e.nextElement();
					dataStream.writeUTF(key);
					byte[] bytes;
					switch (key.charAt(key.length() - 1)) {
					case 'S':
						bytes = (byte[]) game.cache.get(key);
						for (int i = 0; i < bytes.length; i++) {
							dataStream.writeByte(bytes[i]);
						}
						break;
					case 'F':
					case 'L':
						dataStream.writeUTF((String) game.cache.get(key));
						break;
					}
				}
			}
			final byte[] bytes = byteStream.toByteArray();
			dataStream.close();
			byteStream.close();
			// Record ids start at 1, so slot saveType lives at id saveType+1. addRecord takes the
			// next free id, so the ids of slots not yet written are first filled with empty
			// records: when the third slot (saveType 3) is the first saved, empty records take
			// ids 2 and 3 and it lands on id 4.
			while (store.getNumRecords() < saveType) {
				store.addRecord(new byte[0], 0, 0);
			}
			// setRecord replaces an existing record; addRecord appends only when this slot's id is
			// the next free one.
			if (store.getNumRecords() <= saveType) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(saveType + 1, bytes, 0, bytes.length);
			}
			store.closeRecordStore();
			return true;
		} catch (Exception ex) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
			return false;
		}
	}
	/**
	 * Reads record loadType + 1 when the store holds that many records. An empty filler record, as
	 * saveRecord leaves for unsaved slots, throws at the first read, and the catch absorbs it.
	 */
	private static void loadRecord(final int loadType, final CalendarScreen game) {
		final String recordName = "LMA2008";
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordName, true);
			// Ids run from 1 in order of saveRecord's fill, so a count above loadType means id
			// loadType + 1 exists.
			if (store.getNumRecords() > loadType) {
				final byte[] data = store.getRecord(loadType + 1);
				final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
				final DataInputStream dataStream = new DataInputStream(byteStream);
				if (loadType == 0) {
					launchCount = dataStream.readInt();
					soundOff = dataStream.readBoolean();
					// Reads into the existing array, so saveSlotNames must have the same length as
					// when it was saved.
					for (int i = 0; i < saveSlotNames.length; i++) {
						saveSlotNames[i] = dataStream.readUTF();
					}
				} else if (loadType >= 1) {
					game.calendar = Calendar.getInstance();
					game.calendar.setTime(new Date(dataStream.readLong()));
					game.managerName = dataStream.readUTF();
					game.clubId = dataStream.readInt();
					game.difficultyLevel = dataStream.readByte();
					game.currentDay = dataStream.readInt();
					game.teamTactics = dataStream.readInt();
					game.boardTargets = dataStream.readByte();
					game.reputation = dataStream.readShort();
					game.leagueTitles = dataStream.readShort();
					game.cupATitles = dataStream.readShort();
					game.cupBTitles = dataStream.readShort();
					game.setPieceTakers = new byte[6];
					for (int i = 0; i < game.setPieceTakers.length; i++) {
						game.setPieceTakers[i] = dataStream.readByte();
					}
					game.playerConditions = new int[23];
					for (int i = 0; i < game.playerConditions.length; i++) {
						game.playerConditions[i] = dataStream.readInt();
					}
					game.unreadMessages = dataStream.readInt();
					game.inboxMessages = new int[80];
					for (int i = 0; i < game.inboxMessages.length; i++) {
						game.inboxMessages[i] = dataStream.readInt();
					}
					game.messageArgs = new String[80];
					for (int i = 0; i < game.messageArgs.length; i++) {
						if (dataStream.readBoolean()) {
							game.messageArgs[i] = dataStream.readUTF();
						}
					}
					game.cash = dataStream.readInt();
					game.ticketIncome = dataStream.readShort();
					game.playerSales = dataStream.readShort();
					game.playerPurchases = dataStream.readShort();
					game.wageCosts = dataStream.readShort();
					game.stadiumLevel = dataStream.readByte();
					game.stadiumSeats = dataStream.readByte();
					game.recordCrowd = dataStream.readByte();
					game.pendingUpgrade = dataStream.readInt();
					game.leagueTable = new byte[dataStream.readByte() & 0x000000FF];
					for (int i = 0; i < game.leagueTable.length; i++) {
						game.leagueTable[i] = dataStream.readByte();
					}
					game.cupAGroups = new byte[4][32];
					game.cupBGroups = new byte[4][32];
					for (int i = 0; i < game.cupAGroups.length; i++) {
						for (int j = 0; j < game.cupAGroups[i].length; j++) {
							game.cupAGroups[i][j] = dataStream.readByte();
							game.cupBGroups[i][j] = dataStream.readByte();
						}
					}
					game.staffContracts = new int[5];
					for (int i = 0; i < game.staffContracts.length; i++) {
						game.staffContracts[i] = dataStream.readInt();
					}
					game.currentFixture = dataStream.readShort();
					game.cupADrawDay = dataStream.readShort();
					game.cupBDrawDay = dataStream.readShort();
					game.fixtureList = new short[dataStream.readShort()];
					for (int i = 0; i < game.fixtureList.length; i++) {
						if (i % 10 == 0) {
							updateOrbit(false);
						}
						game.fixtureList[i] = dataStream.readShort();
					}
					game.fixtureScores = new short[game.fixtureList.length >> 2];
					for (int i = 0; i < game.fixtureScores.length; i++) {
						game.fixtureScores[i] = dataStream.readShort();
					}
					for (int i = 0; i < 10; i++) {
						updateOrbit(false);
						game.youthPlayers[i] = CalendarScreen.readRecord(dataStream);
					}
					game.groupTraining = new byte[4][7];
					for (int i = 0; i < game.groupTraining.length; i++) {
						if (i % 10 == 0) {
							updateOrbit(false);
						}
						for (int j = 0; j < game.groupTraining[i].length; j++) {
							updateOrbit(false);
							game.groupTraining[i][j] = dataStream.readByte();
						}
					}
					game.playerTraining = new byte[dataStream.readByte()][7];
					for (int i = 0; i < game.playerTraining.length; i++) {
						if (i % 10 == 0) {
							updateOrbit(false);
						}
						for (int j = 0; j < game.playerTraining[i].length; j++) {
							game.playerTraining[i][j] = dataStream.readByte();
						}
					}
					game.skillHistory = new byte[game.playerTraining.length][6][8];
					for (int i = 0; i < game.skillHistory.length; i++) {
						if (i % 10 == 0) {
							updateOrbit(false);
						}
						for (int j = 0; j < game.skillHistory[i].length; j++) {
							for (int k = 0; k < game.skillHistory[i][j].length; k++) {
								game.skillHistory[i][j][k] = dataStream.readByte();
							}
						}
					}
					// transferOffers, offerNames and youthPlayers are not reallocated here, so those
					// arrays must already exist with the lengths used when saving.
					for (int i = 0; i < game.transferOffers.length; i++) {
						game.transferOffers[i] = dataStream.readInt();
						if (i % 5 == 0 && game.transferOffers[i] != -1) {
							game.offerNames[i / 5] = dataStream.readUTF();
						}
					}
					game.playerWages = new short[23];
					for (int i = 0; i < game.playerWages.length; i++) {
						game.playerWages[i] = dataStream.readShort();
					}
					game.transferCounts = dataStream.readByte();
					game.transferStatus = new short[92];
					for (int i = 0; i < game.transferStatus.length; i++) {
						game.transferStatus[i] = dataStream.readShort();
					}
					game.contractYears = new byte[23];
					for (int i = 0; i < game.contractYears.length; i++) {
						game.contractYears[i] = dataStream.readByte();
					}
					game.promotedYouth = new Profile[23];
					for (int i = 0; i < game.promotedYouth.length; i++) {
						game.promotedYouth[i] = CalendarScreen.readRecord(dataStream);
					}
					game.changedClubsLow = dataStream.readLong();
					game.changedClubsHigh = dataStream.readLong();
					final int size = dataStream.read();
					game.cache = new Hashtable(size);
					for (int i = 0; i < size; i++) {
						if (i % 10 == 0) {
							updateOrbit(false);
						}
						final String key = dataStream.readUTF();
						Object value;
						switch (key.charAt(key.length() - 1)) {
						case 'S':
							value = new byte[12];
							for (int j = 0; j < ((byte[]) value).length; j++) {
								((byte[]) value)[j] = dataStream.readByte();
							}
							game.cache.put(key, value);
							break;
						case 'F':
						case 'L':
							game.cache.put(key, dataStream.readUTF());
							break;
						}
					}
				}
				dataStream.close();
				byteStream.close();
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

    /**
     * Mixes each channel linearly. 0xFF0000 to 0x808080 at step 3 of 7 gives red 255 - 127 × 3 / 7
     * = 201, and green and blue 128 × 3 / 7 = 54.
     */
    public static int blendColor(int from, int to, int step, int steps) {
        if (step == 0) {
            return from;
        } else if (step >= steps) {
            return to;
        } else {
            int red = from >> 16 & 255;
            int green = from >> 8 & 255;
            int blue = from & 255;
            int redDelta = (to >> 16 & 255) - red;
            int greenDelta = (to >> 8 & 255) - green;
            int blueDelta = (to & 255) - blue;
            return red + redDelta * step / steps << 16 | green + greenDelta * step / steps << 8 | blue + blueDelta * step / steps;
        }
    }

    // The high 16 bits select a pack (0 = loose ".res" file), the low 16 bits the entry.
    public static byte[] getResource(int id) {
        // Returns null for id -1 or on any failure. Loose files skip a 4-byte header. For a packed
        // id, a different pack first replaces the whole cache, so 0x20005 loads pack 2 if needed
        // and returns its entry 5.
        if (id == -1) {
            return null;
        }
        int index = id & '\uffff';
        int pack = id >> 16 & '\uffff';
        try {
            if (pack == 0) {
                return readResource(index + ".res", true);
            }
            if (loadedPack != pack) {
                loadPack(pack);
            }
            return resourceCache[index];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a whole resource byte by byte. A missing file gives null from getResourceAsStream, and
     * so a null result through the catch.
     */
    private static byte[] readResource(String name, boolean skipHeader) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = midlet.getClass().getResourceAsStream("/" + name);
            if (skipHeader) {
                in.skip(4L);
            }

            int value;
            while ((value = in.read()) != -1) {
                out.write(value);
            }

            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the loose file for the id's low 16 bits, past its 4-byte header. The caller reads and
     * closes the stream.
     */
    public static InputStream openResource(int id, boolean unused) {
        int index = id & '\uffff';

        try {
            InputStream in = midlet.getClass().getResourceAsStream("/" + index + ".res");
            in.skip(4L);
            return in;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resetting loadedPack forces the next packed getResource to reload.
     */
    public static void closePack() {
        loadedPack = -1;
        resourceOffsets = null;
        resourceCache = null;

        try {
            if (resourceStream != null) {
                resourceStream.close();
                resourceStream = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Pack layout: a short entry count, then per entry three ints (stored in resourceOffsets, an
     * offset, a size), then the entry bytes back to back in table order.
     */
    private static void loadPack(int pack) {
        // Reads the whole pack into resourceCache at once and closes the stream. A read failure
        // leaves the entries read so far.
        if (loadedPack != -1) {
            closePack();
        }

        loadedPack = pack;
        resourceStream = new DataInputStream(midlet.getClass().getResourceAsStream("/" + pack + ".pak"));

        try {
            short count = resourceStream.readShort();
            int[] offsets = new int[count];
            int[] sizes = new int[count];
            resourceOffsets = new int[count];

            for (int entry = 0; entry < count; ++entry) {
                resourceOffsets[entry] = resourceStream.readInt();
                offsets[entry] = resourceStream.readInt();
                sizes[entry] = resourceStream.readInt();
            }

            resourceCache = new byte[count][];

            for (int entry = 0; entry < count; ++entry) {
                resourceCache[entry] = new byte[sizes[entry]];
                resourceStream.readFully(resourceCache[entry]);
            }

            resourceStream.close();
        } catch (Exception e) {
        }

    }

    /**
     * Angles are whole degrees. Negative input is lifted by repeated +360 before the modulo.
     * sineTable starts null and needs at least 360 entries before use.
     */
    public static int cosine(int angle) {
        // Returns sineTable[angle], which is 0 at 0 and about 64 at 90.
        while (angle < 0) {
            angle += 360;
        }
        return sineTable[angle % 360];
    }

    /**
     * Reads the same table as cosine, shifted by quarterTurn.
     */
    public static int sine(int angle) {
        // Returns the entry 90 degrees further on: about 64 at angle 0 and 0 at 90.
        while (angle < 0) {
            angle += 360;
        }
        return sineTable[(angle + quarterTurn) % 360];
    }

    public static int multiply(int left, int right) {
        return multiplyFixed(left, right);
    }

    // Fixed-point multiply with 6 fractional bits, split into parts to avoid overflow.
    public static int multiplyFixed(int left, int right) {
        if (left != 0 && right != 0) {
            int leftNegative = 0;
            int rightNegative = 0;
            if (left < 0) {
                leftNegative = 1;
                left = -left;
            }

            if (right < 0) {
                rightNegative = 1;
                right = -right;
            }

            int result = ((left >> 6) * (right >> 6) << 6) + (left & 63) * (right >> 6) + (left >> 6) * (right & 63)
                    + ((left & 63) * (right & 63) >> 6);
            if ((leftNegative ^ rightNegative) == 1) {
                result = -result;
            }

            return result;
        } else {
            return 0;
        }
    }

    /**
     * Computes (dividend << 6) / divisor in 64 bits, so 192 / 128 gives 96 (3.0 / 2.0 = 1.5). A
     * zero divisor returns dividend unchanged.
     */
    public static int divideFixed(int dividend, int divisor) {
        if (divisor == 0) {
            return dividend;
        }
        return (int) (((long) dividend << 6) / divisor);
    }

    /**
     * Newton's method in fixed point, starting from (value + 64) / 2 and taking 14 steps: 256
     * (4.0) goes 160, 131, 128 and stays at 128 (2.0).
     */
    private static int sqrtNewton(int value) {
        int guess = value + 64 >> 1;

        for (int step = 0; step < 14; ++step) {
            guess = guess + divideFixed(value, guess) >> 1;
        }

        return guess;
    }

    /**
     * The same method with 9 steps and a 64-bit division. A zero guess uses value instead of
     * dividing by zero.
     */
    public static int sqrtFixed(int value) {
        int guess = value + 64 >> 1;

        for (int step = 0; step < 9; ++step) {
            guess = (int) (guess + (guess == 0 ? value : ((long) value << 6) / guess)) >> 1;
        }

        return guess;
    }

    /**
     * value is a sine in 6-bit fixed point, -64 to 64, and the result is in the same scale: 0 for
     * 0 and 100 for 64. A negative input gives the negated result.
     */
    private static int arcSine(int value) {
        boolean negative = false;
        if (value < 0) {
            negative = true;
            value = -value;
        }

        int polynomial = multiplyFixed(multiplyFixed(multiplyFixed(acosCoeff3, value) + acosCoeff2, value) - acosCoeff1, value);
        int result = 100 - multiplyFixed(sqrtNewton(64 - value), polynomial + acosCoeff0);
        if (negative) {
            result = -result;
        }

        return result;
    }

    public static int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    /**
     * Returns whole degrees: 0 along +dy, 90 along -dx, 180 along -dy and 270 along +dx. Off the
     * axes, a quadrant base plus a table angle is used, indexed by each component's share of |dx|
     * + |dy| in 32nds. For dx = -10, dy = 10 both shares are 16, giving entry 16 × 32 + 16, about
     * 45.
     */
    public static int atan2Angle(int dx, int dy) {
        boolean yPositive = true;
        boolean xPositive = true;
        if (dx == 0) {
            if (dy >= 0) {
                return 0;
            }
            return 180;
        } else if (dy == 0) {
            if (dx >= 0) {
                return 270;
            }
            return 90;
        } else {
            if (dy < 0) {
                yPositive = false;
            }

            if (dx < 0) {
                xPositive = false;
            }

            int absX = Math.abs(dx);
            int absY = Math.abs(dy);
            int sum = absX + absY;
            int xIndex = (absX << 5) / sum;
            int yIndex = (absY << 5) / sum;
            if (!xPositive && yPositive) {
                return atanTable[(xIndex << 5) + yIndex];
            } else if (!xPositive) {
                return 90 + atanTable[(yIndex << 5) + xIndex];
            } else if (!yPositive) {
                return 180 + atanTable[(xIndex << 5) + yIndex];
            } else {
                return 270 + atanTable[(yIndex << 5) + xIndex];
            }
        }
    }

    // Replaces palette colours of a PNG image (pairs of old/new RGB in the map) and rewrites the PLTE chunk CRC.
    public static byte[] recolorPng(byte[] png, int[] colorMap) {
        try {
            byte[] copy = new byte[png.length];
            System.arraycopy(png, 0, copy, 0, png.length);
            // 33 is the offset just after the 8-byte signature and the 25-byte IHDR chunk; the
            // scan for the bytes "PLT" replaces it when they are found.
            int chunkStart = 33;
            int limit = copy.length - 3;
            for (int pos = 0; pos < limit; pos++) {
                if (copy[pos] == 80 && copy[pos + 1] == 76 && copy[pos + 2] == 84) {
                    chunkStart = pos - 4;
                    break;
                }
            }

            int pos = chunkStart;
            // Chunk length, read big-endian from the four bytes before the type.
            int length = (copy[pos] & 255) << 24 | (copy[pos + 1] & 255) << 16 | (copy[pos + 2] & 255) << 8 | png[pos + 3] & 255;
            pos += 4;
            // The chunk CRC covers the four type bytes and then the data, starting from all ones
            // as CRC-32 does.
            int crc = -1;
            for (int n = 0; n < 4; n++) {
                crc = crc32Step(copy[pos + n], crc);
            }
            pos += 4;

            for (int entry = pos; entry < pos + length; entry += 3) {
                int color = (copy[entry] & 255) << 16 | (copy[entry + 1] & 255) << 8 | copy[entry + 2] & 255;
                int pair = 0;
                while (pair < colorMap.length >> 1) {
                    if (color != colorMap[pair << 1]) {
                        pair++;
                        continue;
                    }
                    int replacement;
                    // A negative replacement leaves the colour unchanged but still ends the search
                    // for that entry.
                    if ((replacement = colorMap[(pair << 1) + 1]) >= 0) {
                        copy[entry] = (byte) (replacement >> 16 & 255);
                        copy[entry + 1] = (byte) (replacement >> 8 & 255);
                        copy[entry + 2] = (byte) (replacement & 255);
                    }
                    break;
                }

                crc = crc32Step(copy[entry], crc);
                crc = crc32Step(copy[entry + 1], crc);
                crc = crc32Step(copy[entry + 2], crc);
            }

            // The final CRC is inverted and written big-endian right after the palette data.
            int checksum = ~crc;
            int crcPos = chunkStart + 8 + length;
            copy[crcPos] = (byte) (checksum >> 24);
            copy[crcPos + 1] = (byte) (checksum >> 16);
            copy[crcPos + 2] = (byte) (checksum >> 8);
            copy[crcPos + 3] = (byte) checksum;
            return copy;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One byte of the reflected CRC-32 with polynomial 0xedb88320, processed bit by bit.
     */
    private static int crc32Step(byte value, int crc) {
        int result = crc ^ value & 255;

        for (int bit = 0; bit < 8; ++bit) {
            if ((result & 1) != 0) {
                result = result >>> 1 ^ 0xedb88320;
            } else {
                result >>>= 1;
            }
        }

        return result;
    }

    /**
     * Projects point onto axisX and axisY relative to origin: out = (axisX · (point - origin),
     * axisY · (point - origin)) in 6-bit fixed point.
     */
    static void toLocalFrame(int[] out, int[] point, int[] axisX, int[] axisY, int[] origin) {
        int originX = -(multiplyFixed(origin[0], axisX[0]) + multiplyFixed(origin[1], axisX[1]));
        int originY = -(multiplyFixed(origin[0], axisY[0]) + multiplyFixed(origin[1], axisY[1]));
        out[0] = multiplyFixed(axisX[0], point[0]) + multiplyFixed(axisX[1], point[1]) + originX;
        out[1] = multiplyFixed(axisY[0], point[0]) + multiplyFixed(axisY[1], point[1]) + originY;
    }

    /**
     * 100 minus arcSine of the unit vectors' dot product is the angle between facing and the
     * target, in arcSine's scale. A target straight ahead has dot 64, arcSine 100 and angle 0.
     * Returns true strictly within ±tolerance.
     */
    public static boolean isInCone(Vec2 origin, Vec2 facing, int tolerance, Vec2 target) {
        Vec2 direction = new Vec2(facing);
        Vec2 toTarget;
        (toTarget = new Vec2(target.x - origin.x, target.y - origin.y)).normalize();
        direction.normalize();
        int angle;
        if ((angle = 100 - arcSine(direction.dot(toTarget))) > -tolerance && angle < tolerance) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive at both ends: 3 to 5 gives 3, 4 or 5.
     */
    public static int randomInRange(int min, int max) {
        int range;
        if ((range = max - min + 1) == 0) {
            return min;
        }
        return nextRandomAbs(range) + min;
    }

    /**
     * Returns from plus a hundredth of the span: 0 to 1000 gives 10.
     */
    public static int randomScaled(int unused, int from, int to) {
        return from + divideFixed(to - from, 6400);
    }

    /**
     * Clamps, then scales linearly: 5 in 0..10 mapped onto 100..200 gives 150.
     */
    public static int mapRange(int value, int inMin, int inMax, int outMin, int outMax) {
        if (value < inMin) {
            value = inMin;
        } else if (value > inMax) {
            value = inMax;
        }

        return (value - inMin) * (outMax - outMin) / (inMax - inMin) + outMin;
    }

    private static final void readShorts(DataInputStream in, short[] values) throws IOException {
        for (int index = 0; index < values.length; ++index) {
            values[index] = in.readShort();
        }

    }

    /**
     * Reads the scene tables from one resource in a fixed order: animation headers and frame
     * records, pieceRects, sceneMetrics, sequence lengths and pairs, tileSpriteMap, pieceInfo,
     * patternTiles, edgeTileCycle, linePoints, linePointCounts and anchorDistances. A short read
     * leaves the later tables null.
     */
    private static final void loadGameTables() {
        byte[] data = getResource(131116);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(byteStream);

        try {
            animTable = new byte[1][];
            frameRects = new byte[1][];
            tileOffsets = new int[1];
            tileColors = new int[1];

            for (int group = 0; group < 1; group++) {
                int count = in.read();
                animTable[0] = new byte[count * 3];
                int total = 0;

                for (int entry = 0; entry < count; ++entry) {
                    int frames = in.read();
                    byte kind = in.readByte();
                    int divisor = kind;
                    // An 8-direction animation stores only five rows, so its frame count is
                    // divided by 5: 40 frames give 8 columns.
                    if (kind == 8) {
                        divisor = kind / 2 + 1;
                    }

                    animTable[0][entry * 3] = (byte) (frames / divisor);
                    animTable[0][entry * 3 + 1] = kind;
                    // Index of the animation's first frame record, kept in a byte.
                    animTable[0][entry * 3 + 2] = (byte) total;
                    total += frames;
                }

                tileOffsets[0] = 1 << in.read();
                tileColors[0] = 1 << in.read();
                frameRects[0] = new byte[total * 6];
                in.readFully(frameRects[0]);
            }

            pieceRects = new short[32];
            readShorts(in, pieceRects);
            sceneMetrics = new short[10];
            readShorts(in, sceneMetrics);
            trailColors[0] = new int[7];

            // Ramp colours for steps 0 to 6 of 7, so the grey end is never reached.
            for (int step = 0; step < 7; ++step) {
                trailColors[0][step] = blendColor(16711680, 8421504, step, 7);
            }

            trailColors[1] = new int[7];

            for (int step = 0; step < 7; ++step) {
                trailColors[1][step] = blendColor(65280, 8421504, step, 7);
            }

            // Three sequence lengths, each a count of (animation, frame) pairs.
            byte[] counts = new byte[3];
            in.readFully(counts);
            // total starts at 3 for the three header pairs, so animSequences holds 6 header bytes
            // plus 2 per pair.
            int total = 3;

            for (int index = 0; index < 3; ++index) {
                total += counts[index];
            }

            int size;
            animSequences = new byte[size = total << 1];
            // The first six bytes hold offset/count pairs for the three sections that follow.
            byte offset = 6;

            for (int index = 0; index < 3; ++index) {
                animSequences[index << 1] = offset;
                animSequences[(index << 1) + 1] = counts[index];
                offset += counts[index] << 1;
            }

            in.readFully(animSequences, 6, size - 6);
            tileSpriteMap = new byte[50];
            in.readFully(tileSpriteMap);
            pieceInfo = new byte[20];
            in.readFully(pieceInfo);
            patternTiles = new byte[32];
            in.readFully(patternTiles);
            edgeTileCycle = new byte[8];
            in.readFully(edgeTileCycle);
            linePoints = new short[46];
            readShorts(in, linePoints);
            linePointCounts = new short[6];
            readShorts(in, linePointCounts);
            anchorDistances = new short[5];
            readShorts(in, anchorDistances);
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * The picture keeps its box size for drawPicture; releasePicture drops the sprite.
     */
    public static final void loadPicture(int spriteId, int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
        pictureSprite = new Sprite(spriteId + 131112);
    }

    public static final void releasePicture() {
        pictureSprite = null;
    }

	/**
	 * Returns the fixed point screen position of a unit in its formation.
	 */
	public static Vec2 getUnitPosition(final Unit unit, final boolean kickingOff) {
		final Vec2 pos = new Vec2();

		//substitutes are given the center spot
		if (unit.slot == -1) {
			Game.setTouchlineSpot(pos);
			return pos;
		}
		if (unit.slot == 0) {
			pos.x = unit.game.side == 1 ? 1280 : 43136;
			pos.y = 12000;
			return pos;
		}

		if (kickingOff) {
			if (unit.spot == unit.game.unitAt(0)) {
				pos.x = 100;
				pos.y = 79;
			} else if (unit.spot == unit.game.unitAt(1)) {
				pos.x = 100;
				pos.y = 86;
			} else {
				// Kick-off entries start after CalendarScreen.formationDots.length*20 entries and use 16
				// per formation, with x 8 entries after y.
				final int yIndex = CalendarScreen.formationDots.length * 20 + (unit.game.formationIndex << 4) + (unit.slot - 1);
				pos.y = kickoffSpots[yIndex];
				pos.x = kickoffSpots[yIndex + 8];
			}
		} else {
			// Each formation row holds 10 y values followed by 10 x values.
			final int yIndex = unit.game.formationIndex * 20 + (unit.slot - 1);
			pos.y = kickoffSpots[yIndex];
			pos.x = kickoffSpots[yIndex + 10];
		}

		if (unit.game.side == 1) // mirror x about 100
			pos.x = 200 - pos.x;
		// Both sides then share one scale; x 100 becomes 22208, the ball's kick-off x.
		scaleAndClamp(pos);
		return pos;
	}

	/**
	 * Returns the fixed point screen position of a unit at the given depth.
	 */
	public static Vec2 getUnitPositionAt(final Unit unit, int depth, final boolean attacking) {
		// Substitutes have no region position and get null.
		if (unit.slot == -1) {
			System.out.println("ASSERT: Subsitutes don't move into regions");
			return null;
		}
		final Vec2 pos = new Vec2();
		if (unit.game.side == 1)
			depth = 11 - depth;
		// row of the depth, column of the slot, block of the formation
		final int yIndex = depth * 20 + (unit.slot - 1) + unit.game.formationIndex * 240;

		if (attacking) {
			pos.x = attackSpots[yIndex + 10];
			pos.y = attackSpots[yIndex];
		} else {
			pos.x = defenceSpots[yIndex + 10];
			pos.y = defenceSpots[yIndex];
		}
		if (unit.game.side == 1) {
			pos.x = 200 - pos.x;
			pos.y = 165 - pos.y;
		}
		// The shift by strength or tactic comes after clamping, in pitch units: strength 8 adds
		// 21.
		scaleAndClamp(pos);
		if (attacking)
			pos.x = pos.x + (unit.game.strength - 5) * 7;
		else
			pos.x += (unit.game.tactic - 5) * 7;
		return pos;
	}

	/**
	 * Maps formation coordinates (x 0 to 200, y 0 to 165) onto the pitch in pixels << 6. x 100
	 * gives 100 × 654 / 200 + 20 = 347, then 22208; y 79 gives 160 + 20 = 180, then 11520. The
	 * results are clamped to the pitch bounds.
	 */
	static void scaleAndClamp(final Vec2 pos) {
		pos.x = pos.x * 654 / 200;
		
		pos.y = pos.y * 335 / 165;
		pos.x += 20;
		pos.y += 20;
		pos.x <<= 6;
		pos.y <<= 6;
		if (pos.x < 1280)
			pos.x = 1280;
		else if (pos.x > 43136)
			pos.x = 43136;
		if (pos.y < 1280)
			pos.y = 1280;
		else if (pos.y > 22720)
			pos.y = 22720;
	}

	/**
	 * Stores copies of both points, so later changes to first or second do not move the segment.
	 */
	static void setAnchors(final int index, final Vec2 first, final Vec2 second) {
		goalLines[index][0] = new Vec2(first);
		goalLines[index][1] = new Vec2(second);
	}

	/**
	 * Computes the UI dimensions.
	 */
	public static void initLayout() {
		slotHeightA = divideFixed(128, 320);
		reachFactor = divideFixed(512, 640);
		slotWidthA = divideFixed(192, 640);
		slotWidthB = divideFixed(192, 640);
		slotOffsetA = divideFixed(1280, 640);
		slotOffsetB = divideFixed(2176, 640);
		slotOffsetC = divideFixed(1280, 640);
		slotOffsetD = divideFixed(2240, 640);
		cursorY = divideFixed(1792, 1024);
		dragX = divideFixed(1664, 1024);
		bounceFactor = divideFixed(192, 256);
	}

	/**
	 * The elapsedTime value that lies ticks from now, for later use with expired.
	 */
	static int getElapsedTimeAfter(final int ticks) {
		return elapsedTime + ticks;
	}

	/**
	 * True once duration has passed since start.
	 */
	static boolean expired(final int start, final int duration) {
		if (elapsedTime >= start + duration)
			return true;
		return false;
	}

	/**
	 * Starts editing with at most 12 characters, padded with spaces, and puts the cursor on the
	 * last character or 11. With multiTap off, the key sets labels[29] to labels[37] are joined
	 * into one charSet for up and down.
	 */
	public static void setText(final String text) {

		textBuffer = new char[12];
		if (text != null) {
			String validText = text.trim();
			if (validText.length() >= 12)
				validText = validText.substring(0, 12);
			for (int i = 0; i < validText.length(); i++)
				Utils.textBuffer[i] = validText.charAt(i);
			for (int i = validText.length(); i < Utils.textBuffer.length; i++)
				Utils.textBuffer[i] = ' ';
			Utils.textLength = validText.length();
			Utils.cursorPos = Math.min(Utils.textLength, 11);
		} else {
			Utils.textLength = 0;
			Utils.cursorPos = 0;
		}
		if (multiTap) {
			lastTapKey = 0;
			tapTimer = 0;
			charIndex = 0;
		} else {
			charSet = new String();
			// Labels 29..37 line up with keyCodes, so key i uses labels[i+29].
			for (int i = 29; i <= 37; i++) //character sets of the keys 2-9 and #
				charSet += labels[i];
			syncCharIndex();
		}
		clearKeys();
	}

	/**
	 * Ends editing; -1 marks the cursor and length as not in use.
	 */
	public static void clearText() {
		textBuffer = null;
		textLength = cursorPos = -1;
		if (multiTap) {
			lastTapKey = tapTimer = charIndex = -1;
		} else {
			charSet = null;
			charIndex = -1;
		}
	}

	/**
	 * Returns a string when enter is pressed.
	 */
	public static String updateInput() {
		int i;
		//confirm the text
		if (textBuffer[0] != ' ' && consumeKeyPress(64)) {
			String text = new String(textBuffer).trim();
			if (!multiTap)
				charSet = null;
			textBuffer = null;
			return text;
		}
		// Once a tapped letter has rested until tapTimer drops below zero (about 1000 ms), the
		// cursor steps past it.
		if (multiTap) {
			//advance the cursor
			if ((tapTimer -= 60) < 0) {
				if (cursorPos < textLength && cursorPos < 11)
					Utils.cursorPos++;
				tapTimer = 0;
			}
			if (lastKey != 0) { //if pressed
				// # cannot be the first character.
				if (Utils.lastKey == Canvas.KEY_POUND && Utils.cursorPos == 0)
					Utils.lastKey = 0; //no # at start
				else
					for (i = keyCodes.length; i-- != 0;)
						if (Utils.lastKey == keyCodes[i]) {
							// A different key, or the same key after its timer ran out, starts a
							// new character. The same key within 1000 ms cycles through its set,
							// so three quick taps of 2 pick the third character of labels[29].
							if (Utils.tapTimer <= 0 || i != Utils.lastTapKey) {
								Utils.charIndex = 0;
								if (Utils.cursorPos < Utils.textLength && Utils.cursorPos < 11)
									Utils.cursorPos++;
								if (Utils.textLength < 11)
									Utils.textLength++;
							} else {
								if (++Utils.charIndex >= labels[i + 29].length())
									Utils.charIndex = 0;
							}
							final char newChar = labels[i + 29].charAt(Utils.charIndex);
							Utils.textBuffer[Utils.cursorPos] = newChar;
							// The first letter, and any letter after a space, is uppercased.
							if (Utils.cursorPos == 0 || Utils.textBuffer[Utils.cursorPos - 1] == ' ')
								Utils.textBuffer[Utils.cursorPos] = Character.toUpperCase(Utils.textBuffer[Utils.cursorPos]);
							Utils.lastTapKey = i;
							Utils.tapTimer = 1000;
							break;
						}
				Utils.lastKey = 0;
			}
		} else {
			// Without multi-tap, up and down step through charSet, and mask 8 moves on to a new
			// position.
			boolean changed = false;
			if (consumeKeyPress(1)) {
				if (--charIndex < 0)
					charIndex = charSet.length()-1;
				changed = true;
			} else if (consumeKeyPress(2)) {
				if (charIndex == -1 || ++charIndex >= charSet.length())
					charIndex = 0;
				changed = true;
			} else if (consumeKeyPress(8) && textBuffer[cursorPos] != 0 && cursorPos < 11) {
				cursorPos++;
				textLength++;
				charIndex = 0;
				changed = true;
			}
			if (changed)
				textBuffer[cursorPos] = charSet.charAt(charIndex);
		}

		// Delete blanks the current character and steps back one place.
		if (consumeKeyPress(128) && cursorPos >= 0) { //backspace/delete
			textBuffer[cursorPos] = ' ';
			if (cursorPos > 0)
				cursorPos--;
			if (textLength > 0)
				textLength--;
			if (!multiTap)
				syncCharIndex();
		}
		return null;
	}

	/**
	 * Finds the current character in charSet so up and down continue from it; -1 when it is
	 * absent.
	 */
	private static void syncCharIndex() {
		charIndex = -1;
		final char c = textBuffer[cursorPos];
		int i = charSet.length();
		while (i-- != 0) {
			if (charSet.charAt(i) == c) {
				charIndex = i;
				break;
			}
		}
	}

	/**
	 * Draws the buffer left-aligned at (x, y) and a blinking underline under the cursor, visible
	 * on 3 of every 8 frames and as wide as spaceWidth[0].
	 */
	public static void drawTextField(final Graphics g, int x, int y) {
		if (Utils.textBuffer == null)
			return;
		final String text = new String(Utils.textBuffer);
		final int cursorXOffset = getStringWidth(0, text.substring(0, Utils.cursorPos));
		g.setColor(0xffffff);
		Utils.drawString(0, g, text, x, y, 20);
		if ((Utils.cursorTick & 7) < 3) { //blink

			g.setColor(0xffffff);
			g.fillRect(x + cursorXOffset, y + lineHeight[0], spaceWidth[0], 2);

		}
	}

	/**
	 * Loads bitmap font slot set: metrics (spacing, space width, line height, descent, glyph
	 * count), the characters as a UTF string, then a width per glyph and an (x, y) per glyph in
	 * the atlas. A slot with the same resource and colour shares its glyphs but still reads its
	 * own metrics. Colour 0 swaps two palette colours before decoding.
	 */
	public static void loadGlyphSet(final int set) {
		if (!BaseCanvas.glyphsEnabled || BaseCanvas.fontKinds[set] != 0)
			return;
		if (fontSprites[set] != null)
			return;
		try {
			final int resource = BaseCanvas.fontKeys[set << 1];
			final int overrideColor = BaseCanvas.fontKeys[(set << 1) + 1];
			for (int i = 0; i < 4; i++) { //try to find identical font
				if (fontSprites[i] != null && resource == BaseCanvas.fontKeys[i << 1] && overrideColor == BaseCanvas.fontKeys[(i << 1) + 1]) {
					fontSprites[set] = fontSprites[i];
					fontChars[set] = fontChars[i];
					break;
				}
			}
			final byte[] metrics = getResource(BaseCanvas.resourceIndexes[(resource << 1) + 1]);
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(metrics));
			fontSpacing[set] = in.readByte();
			spaceWidth[set] = in.readByte();
			lineHeight[set] = in.readByte();
			final byte descent = in.readByte();
			// baselineOffset is measured from the top: lineHeight minus descent.
			baselineOffset[set] = lineHeight[set] - descent;
			final int count = in.read();
			Sprite atlas;
			final String text = in.readUTF();
			if (fontChars[set] == null)
				fontChars[set] = text.toCharArray();
			if (fontSprites[set] == null) {
				final byte[] widths = new byte[count];
				final short[] positions = new short[count << 1];
				for (int j = 0; j < count; j++)
					widths[j] = in.readByte(); //glyph widths
				for (int j = 0; j < (count << 1); j++)
					positions[j] = in.readShort(); //glyph positions in the atlas
				final byte[] atlasPng = getResource(BaseCanvas.resourceIndexes[resource << 1]);
				if (overrideColor == -1)
					atlas = new Sprite(atlasPng);
				else {
					int[] overrideColors = null;
					switch (overrideColor) {
						case 0:
							overrideColors = new int[] { 0xfcfafc, 0x000000, 0xbcbabc, 0x676767 };
							break;
						default:
							break;
					}
					atlas = new Sprite(Utils.recolorPng(atlasPng, overrideColors));
				}
				final Sprite[] glyphs = new Sprite[count];
				for (int j = 0; j < glyphs.length; j++) {
					final byte drawWidth = widths[j]; //fetch char widths
					final short glyphX = positions[j << 1];
					final short glyphY = positions[(j << 1) + 1];
					glyphs[j] = new Sprite(atlas, glyphX, glyphY, drawWidth, lineHeight[set]);
				}
				fontSprites[set] = glyphs;
			}
			in.close();
		} catch (Exception exc) {
			// the glyph set stays unloaded
		}

	}

	public static void unloadGlyphSet(final int set) {
		if (!BaseCanvas.glyphsEnabled)
			return;
		fontSprites[set] = null;
		fontChars[set] = null;
	}

	/**
	 * Gets the glyph index of a character, and if not present it searches for a capital replacement.
	 */
	private static int findGlyphOrUpper(final int set, char c) {
		int idx = -1;
		if (BaseCanvas.glyphsEnabled && (idx = searchGlyph(set, c)) == -1) {
			char upper;
			if ((upper = Character.toUpperCase(c)) != 191) //Dont convert ¿ to upper
				c = upper;
			idx = searchGlyph(set, c);
		}
		return idx;
	}

	private static int searchGlyph(final int set, final char charToSearch) {
		if (BaseCanvas.glyphsEnabled)
			for (int i = 0; i < fontChars[set].length; i++)
				if (charToSearch == fontChars[set][i])
					return i;
		return -1;
	}

	/**
	 * Slot kind -1 uses the default font; non-zero kinds, or disabled glyphs, use the slot's
	 * system font. Kind 0 uses the glyph width plus spacing, and a missing glyph counts as half a
	 * space.
	 */
	public static int getCharWidth(final int set, final char c) {
		if (BaseCanvas.fontKinds[set] == -1)
			return Font.getDefaultFont().charWidth(c);
		if (!BaseCanvas.glyphsEnabled || BaseCanvas.fontKinds[set] != 0) {
			final Font f = BaseCanvas.fonts[BaseCanvas.fontSettings[set << 1]];
			return f.charWidth(c);
		}
		int glyph;
		if ((glyph = findGlyphOrUpper(set, c)) != -1)
			return fontSprites[set][glyph].width + fontSpacing[set];
		return spaceWidth[set] >> 1;
	}

	/**
	 * Returns the width of a string in pixels.
	 */
	public static int getStringWidth(final int set, final String s) {
		if (BaseCanvas.fontKinds[set] == -1)
			return Font.getDefaultFont().stringWidth(s);
		if (!BaseCanvas.glyphsEnabled || BaseCanvas.fontKinds[set] != 0) {
			final Font f = BaseCanvas.fonts[BaseCanvas.fontSettings[set << 1]];
			return f.stringWidth(s);
		}
		int glyph, c, stringLength, width = 0;
		final char[] strChars = s.toCharArray();
		for (stringLength = strChars.length, c = 0; c < stringLength; c++)
			if (strChars[c] != ' ' && (glyph = findGlyphOrUpper(set, strChars[c])) != -1)
				width += fontSprites[set][glyph].width + fontSpacing[set];
			else
				width += spaceWidth[set] >> 1;
		return width - fontSpacing[set];
	}

	/**
	 * Anchor bits: 1 centres and 8 right-aligns on x; 32 bottom-aligns, 64 aligns the baseline and
	 * 2 centres on y. Kind -1 draws nothing. Bitmap glyphs are drawn one by one, with a missing
	 * glyph drawn as a white box half a space wide. The system font draws from the adjusted
	 * top-left, with the slot's top padding and colour.
	 */
	public static void drawString(final int set, final Graphics g, final String string, int drawOriginX, int drawOriginY,
			final int anchor) {
		if (BaseCanvas.fontKinds[set] == -1)
			return;
		int b, stringLength;
		char ch;
		if (BaseCanvas.glyphsEnabled && BaseCanvas.fontKinds[set] == 0) {

			if (Utils.fontSprites[set] == null)
				return;
			stringLength = string.length();
			final char[] strChars = string.toCharArray();
			if ((anchor & 1) > 0)
				drawOriginX -= getStringWidth(set, string) >> 1;
			else if ((anchor & 8) > 0)
				drawOriginX -= getStringWidth(set, string);

			if ((anchor & 32) > 0)
				drawOriginY -= lineHeight[set];
			if ((anchor & 64) > 0)
				drawOriginY -= baselineOffset[set];
			else if ((anchor & 2) > 0)
				drawOriginY -= lineHeight[set] >> 1;

			for (int i = 0; i < stringLength; i++)
				if ((ch = strChars[i]) == ' ')
					drawOriginX += spaceWidth[set] >> 1;
				else if ((b = findGlyphOrUpper(set, ch)) == -1) {
					g.setColor(0xffffff);
					g.fillRect(drawOriginX + 1, drawOriginY + 1, (spaceWidth[set] >> 1) - 1, lineHeight[set] - 1);
					drawOriginX += spaceWidth[set] >> 1;
				} else {
					final Sprite glyph = fontSprites[set][b];
					glyph.draw(g, drawOriginX, drawOriginY);
					drawOriginX += glyph.width + fontSpacing[set];
				}
		} else {
			final int fontIndex = BaseCanvas.fontSettings[set << 1];
			final Font font = BaseCanvas.fonts[fontIndex];
			if ((anchor & 1) > 0)
				drawOriginX -= font.stringWidth(string) >> 1;
			else if ((anchor & 8) > 0)
				drawOriginX -= font.stringWidth(string);

			if ((anchor & 32) > 0)
				drawOriginY -= lineHeight[set];
			if ((anchor & 64) > 0)
				drawOriginY -= baselineOffset[set];
			else if ((anchor & 2) > 0)
				drawOriginY -= lineHeight[set] >> 1;

			if ((b = BaseCanvas.fontSettings[(set << 1) + 1]) != -1)
				g.setColor(b);
			g.setFont(font);
			g.drawString(string, drawOriginX, drawOriginY + BaseCanvas.fontPadding[(fontIndex << 1) + 1], 20);

		}
	}

	/**
	 * Prepares a full-screen black fade of steps steps. reverse fades out with alpha rising from
	 * 0; otherwise the fade comes in with alpha falling from opaque.
	 */
	private static void initFade(final int width, final int height, final int color, final int steps, final boolean reverse) {
		fadeWidth = 240;
		fadeHeight = 320;
		fadeColor = (reverse ? 0 : 255) << 24;
		fadeSteps = steps;
		fadeStep = 0;
		fadeReverse = reverse;
	}

	/**
	 * Fades a copy of image's pixels instead of a flat colour, in 25 steps. drawFade draws those
	 * pixels while fadePixels is set.
	 */
	public static void captureImage(final Sprite image, final int maxSize, final boolean reverse) {
		fadeWidth = image.width;
		fadeHeight = image.height;
		fadePixels = new int[fadeWidth * fadeHeight];
		image.image.getRGB(fadePixels, 0, fadeWidth, 0, 0, fadeWidth, fadeHeight);
		fadeStride = fadeWidth;
		fadeSteps = 25;
		fadeStep = 0;
		fadeReverse = reverse;

	}

	public static void clearImage() {
		fadePixels = null;
		fadeWidth = fadeHeight = fadeStride = 0;
		fadeColor = -1;
	}

	/**
	 * Alpha is 255 / steps times the step (reverse) or times the steps left. With 8 steps it
	 * climbs 0, 31 … 248 or falls 248 … 0. Returns true on the call after the last step, the ninth
	 * for 8 steps, which is 9 frames of 60 ms.
	 */
	public static boolean stepFade() {
		int alpha;
		if (Utils.fadeStep != 0 || !Utils.fadeReverse) {
			alpha = 255 / Utils.fadeSteps * (Utils.fadeReverse ? Utils.fadeStep : Utils.fadeSteps - Utils.fadeStep);
			Utils.fadeColor = (alpha << 24) | (Utils.fadeColor & 0xffffff);
			if (Utils.fadePixels != null) {
				for (int i = Utils.fadePixels.length - 1; i >= 0; i--) {
					final int rgb = Utils.fadePixels[i] & 0xffffff;
					Utils.fadePixels[i] = rgb | (alpha << 24);
				}
			}
		}
		if (Utils.fadeStep++ == Utils.fadeSteps)
			return true;
		return false;
	}

	public static void drawFade(final Graphics g, final int color, final int y) {
		// Nothing is drawn at step 0 of a reverse fade. The plain fade goes through
		// DirectGraphics, whose ARGB colour lets the fill blend over the screen.
		if (Utils.fadeStep != 0 || !Utils.fadeReverse) {
			if (Utils.fadePixels != null) {
				g.setClip(0, 0, 240, 320);
				g.drawRGB(fadePixels, 0, fadeStride, 0, y, Utils.fadeWidth, Utils.fadeHeight, true);
			} else {
				Utils.directGraphics = DirectUtils.getDirectGraphics(g);

				directGraphics.setARGBColor(Utils.fadeColor);
				g.fillRect(0, y, Utils.fadeWidth, Utils.fadeHeight);
			}
		}
	}

	/**
	 * Darkens the screen.
	 */
	public static void drawOverlay(final Graphics g, final int x, final int y, final int w, final int h, final int a) {
		g.setClip(0, 0, 240, 320);
		directGraphics = DirectUtils.getDirectGraphics(g);

		directGraphics.setARGBColor(0x88000000);

		g.fillRect(0, 0, 240, 320);
	}

	public static final void setDrawColor(final Graphics g, final int color) {
		g.setColor(color);
	}

	public static final void setBox(final int w, final int h, final int alpha) {
		boxWidth = w;
		boxHeight = h;
		boxAlpha = alpha;
	}

	/**
	 * Rounded box in black at boxAlpha; 128 gives about half coverage.
	 */
	public static final void drawBox(final Graphics g, final int x, final int y) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		directGraphics.setARGBColor(boxAlpha << 24);
		g.fillRoundRect(x, y, boxWidth, boxHeight, 5, 5);
	}

	/**
	 * Two triangles that share the edge from (x2, y2) to (x3, y3) fill the quad when 1-2 and 3-4
	 * are its opposite sides, as in the trail bands.
	 */
	private static void fillQuad(final Graphics g, final int x1, final int y1, final int x2, final int y2, final int x3,
			final int y3, final int x4, final int y4) {
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
		g.fillTriangle(x2, y2, x3, y3, x4, y4);
	}

    private static Profile pendingProfile;

    /**
     * Each splash grows from 0 to 5. When it wraps to 0 it moves to a random spot, which is why
     * initField seeds the sizes at random: the splashes restart at different times.
     */
    private static final void updateRain() {
        for (int i = 0; i < 15; i += 3) {
            int next;
            if ((next = (rainSplashes[i] + 1) % 6) == 0) {
                rainSplashes[i + 1] = nextRandomAbs(240);
                rainSplashes[i + 2] = nextRandomAbs(320);
            }
            rainSplashes[i] = next;
        }
        // All eight rain streaks get new random positions on every call.
        for (int i = 0; i < 16; i += 2) {
            rainStreaks[i] = (short) nextRandomAbs(240);
            rainStreaks[i + 1] = (short) nextRandomAbs(320);
        }
    }

    /**
     * Rates out of 256 for updateCamera: 64 closes a quarter of the gap per frame, 184 about 72%.
     */
    public static final void setCameraSpeed(int screen) {
        // Screens other than 1, 5 and 10 leave cameraRate unchanged.
        if (screen == 1) {
            cameraRate = 64;
            return;
        }
        if (screen == 5) {
            cameraRate = 138;
            return;
        }
        if (screen == 10) {
            cameraRate = 184;
        }
    }

    public static void loadResources() {
        matchStats = new int[14];
        awayGoalLog = homeGoalLog = "";
        finished = false;
        // The shorts are read in a fixed order of attackSpots, defenceSpots, kickoffSpots and then
        // the weights, and must match the resource layout; a short read throws and leaves the
        // remaining entries zero.
        byte[] bytes = getResource(131117);
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        //Setup the data reader
        DataInputStream dataStream = new DataInputStream(stream);
        try {
            // Per formation there are 240 attack and 240 defence values (12 depths × 20) and 36
            // kick-off values (20 + 16).
            attackSpots = new int[240 * CalendarScreen.formationDots.length];
            defenceSpots = new int[240 * CalendarScreen.formationDots.length];
            kickoffSpots = new int[36 * CalendarScreen.formationDots.length];
            for (int i = 0; i < attackSpots.length; i++) {
                attackSpots[i] = dataStream.readShort();
            }
            for (int i = 0; i < defenceSpots.length; i++) {
                defenceSpots[i] = dataStream.readShort();
            }
            for (int i = 0; i < kickoffSpots.length; i++) {
                kickoffSpots[i] = dataStream.readShort();
            }
            Unit.weights = new int[Unit.SPARE_COUNT * Unit.ROW_LENGTH];
            for (int i = 0; i < Unit.weights.length; i++) {
                Unit.weights[i] = dataStream.readShort();
            }
            for (int i = 0; i < Unit.SPARE_COUNT; i++) {
                int[] weightIndexes = {
                    Unit.W_BEST_LOW, Unit.W_BEST_HIGH, Unit.W_AIM_LOW, 
                    Unit.W_AIM_HIGH, Unit.W_SHORT_RANGE, Unit.W_MIN_COUNT
                };
                for (int j = 0; j < weightIndexes.length; j++) {
                    // For example, a stored 5 becomes 25 and then 1600.
                    int index = i * Unit.ROW_LENGTH + weightIndexes[j];
                    Unit.weights[index] *= Unit.weights[index];  // square, then scale by 64
                    Unit.weights[index] <<= 6;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets the clock, phases and ball for a new match, builds both goal mouths and the 8 × 5
     * grid, creates both teams and puts the ball on the centre spot. initField reads ballPos, so
     * this must run first.
     */
    public static void initGame(int mode) {
        gameMode = mode;
        matchClock = 0;
        elapsedTime = 0;
        addedTime = 0;
        phase = 0;
        countdown = -1;
        substitutionStep = 0;
        injuryStage = 0;
        ballPos = new Vec2();
        ballPrevPos = new Vec2();
        ballVelocity = new Vec2();
        ballHeight = 0;
        kickOrigin = new Vec2();
        playHeld = restartPending = playing = frozen = fullTimeDone = false;
        minBounds = new Vec2[2];
        endPoints = new Vec2[2];
        attackDirections = new Vec2[2];
        goalCenters = new Vec2[2];
        // Goal mouth 0 lies at x 674 between y 170 and 205, and goal mouth 1 at x 20. Each attack
        // direction points along x away from its goal.
        minBounds[0] = new Vec2(true, 674, 170);
        endPoints[0] = new Vec2(true, 674, 205);
        attackDirections[0] = new Vec2(-64, 0);
        minBounds[1] = new Vec2(true, 20, 170);
        endPoints[1] = new Vec2(true, 20, 205);
        attackDirections[1] = new Vec2(64, 0);
        for (int i = 0; i < 2; i++) {
            int x = minBounds[i].x + (endPoints[i].x - minBounds[i].x) / 2;
            int y = minBounds[i].y + (endPoints[i].y - minBounds[i].y) / 2;
            goalCenters[i] = new Vec2(x, y);
        }
        // 8 x 5 cell centres, shifted into fixed-point
        gridPoints = new Vec2[40];
        for (int i = 0; i < gridPoints.length; i++) {
            int col = i % 8;
            int row = i / 8;
            // Cell centres; i = 9 is column 1, row 1, giving (141, 120) << 6.
            gridPoints[i] = new Vec2(20 + col * 81 + 40 << 6, 20 + row * 67 + 33 << 6);
        }
        statusTeams = new Game[5];
        statusFlags = new int[5];
        statusTexts = new String[5];
        statusCount = 0;
        // 22208, 12000 is the centre spot.
        setBallPosition(22208, 12000);
        homeTeam = new Game(0);
        awayTeam = new Game(1);
        actors = new Unit[homeTeam.units.length + awayTeam.units.length];
        System.arraycopy(homeTeam.units, 0, actors, 0, homeTeam.units.length);
        System.arraycopy(awayTeam.units, 0, actors, homeTeam.units.length, awayTeam.units.length);
        final int initialFocus = 22;
        focusIndex = 22;
    }

    /**
     * Links the teams as opponents and gives control to home. Shootout modes 2 and 3 set up the
     * first kick; other modes set the match length and send event 102 to both teams.
     */
    public static void resetTeams() {
        homeTeam.refresh();
        awayTeam.refresh();
        int delay = 0;
        homeTeam.opponent = awayTeam;
        awayTeam.opponent = homeTeam;
        setControlled(homeTeam);
        switch (gameMode) {
            case 2:
            case 3: {
                startTurn(0);
                break;
            }
            default: {
                switch (gameMode) {
                    case 4:
                    case 5:
                        delay = 2350;
                        break;
                    default:
                        delay = 350;
                }
                matchLength = delay;
                awayTeam.handleEvent(102, 0, null);
                homeTeam.handleEvent(102, 0, null);
            }
        }
    }

    public static void releaseMatch() {
        homeTeam = awayTeam = null;
        actors = null;
        matchStats = null;
        ballPos = ballPrevPos = ballVelocity = null;
        minBounds = endPoints = attackDirections = goalCenters = null;
        gridPoints = null;
        goalScorer = prevKicker = null;
        actionData = null;
        pendingProfile = null;
        pendingUnit = null;
        pendingPoint = null;
        injuredUnit = null;
        setPieceTeam = null;
        matchStats = null;
        injuredUnit = null;
        Unit.weights = null;
        attackSpots = null;
        defenceSpots = null;
        kickoffSpots = null;
    }

    /**
     * Modes 5 and 7; they swap the sides used by the goal logs and the stat counters.
     */
    public static boolean isSpecialMode() {
        switch (gameMode) {
            case 5:
            case 7:
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds amount × 4 ticks while addedTime is under the mode's cap of 100 (mode 4) or 200 (mode
     * 5); other modes have cap 0 and add nothing. The cap is tested before adding, so 96 plus
     * addTime(5) gives 116.
     */
    public static void addTime(int amount) {
        int limit = 0;
        if (gameMode == 4) {
            limit = 100;
        } else if (gameMode == 5) {
            limit = 200;
        }
        if (addedTime < limit) {
            addedTime += amount << 2;
        }
    }

    public static boolean isRestartPending() {
        return restartPending;
    }

    public static void setRestartPending(boolean value) {
        restartPending = value;
    }

    public static boolean isStarted() {
        return playing;
    }

    public static void markStarted() {
        playing = true;
    }

    private static void startTurn(int side) {
        shootingSide = side;
        if (side == 1) {
            awayTeam.handleEvent(20, 0, null);
            homeTeam.handleEvent(21, 0, null);
            homeTeam.placePenaltySpot(ballPos);
        } else {
            homeTeam.handleEvent(20, 0, null);
            awayTeam.handleEvent(21, 0, null);
            awayTeam.placePenaltySpot(ballPos);
        }
        playing = true;
        resetTrail();
    }

    public static void recordHit(boolean scored) {
        Game team = homeTeam;
        if (shootingSide == 1) {
            team = awayTeam;
        }
        if (scored) {
            team.shootoutGoals += 1;
            team.goalCount += 1;
        } else {
            team.shootoutMisses += 1;
        }
        setState(4, (Game) null);
    }

    public static void queueStatus(int tick, Game team, String name) {
        statusTeams[statusCount] = team;
        statusFlags[statusCount] = tick;
        statusTexts[statusCount] = name;
        if (++statusCount == 1) {
            processQueue();
        }
    }

    private static void processQueue() {
        if (statusCount == 0) {
            instance.game.clearStatus();
            return;
        }
        instance.game.clearStatus();
        instance.game.setStatus(statusFlags[0] >> 8, statusTeams[0], statusTexts[0]);
        statusShownAt = elapsedTime;
    }

    public static boolean isInBounds(Vec2 point) {
        if (point.x >= 1280 && point.x < 43136 && point.y >= 1280 && point.y < 22720) {
            return true;
        }
        return false;
    }

    public static boolean hasPendingAction() {
        if (countdown == -1) {
            return false;
        }
        return true;
    }

    public static void handleAction(int action, int arg, Object data) {
        int decision;
        // After the game is finished the action runs at once instead of being queued behind a
        // fade. The steps of a substitution walk begun before (98 on, 99 done) still go the queued
        // way: 98 reads what queueMove sets after this call, and 99 lifts the hold and runs the
        // stop's held action.
        if (finished && action != 98 && action != 99) {
            while (instance.game.hasPendingSwap()) {
                instance.game.applyPendingSwap(false);
            }
            dispatchAction(action, arg, data);
            return;
        }
        // While injuryStage is 0, a substitutionStep of 1 moves on to 2 and the incoming action
        // is not stored.
        if (injuryStage == 0 && substitutionStep == 1) {
            decision = 2;
            substitutionStep = decision;
        } else if (action != 10 && action != 98) {
            if (action == 99) {
                if (instance.game.hasPendingSwap()) {
                    decision = 1;
                } else {
                    homeTeam.releaseEnteringUnits();
                    awayTeam.releaseEnteringUnits();
                    homeTeam.releaseCornerWaiters(1);
                    awayTeam.releaseCornerWaiters(1);
                    subsInProgress = 0;
                    int focus = 22;
                    focusIndex = 22;
                    decision = 0;
                }
            } else {
                actionCode = action;
                actionArg = arg;
                actionData = data;
                if (actionCode != 9 && instance.game.hasPendingSwap()) {
                    decision = 1;
                } else {
                    decision = 0;
                }
            }
            substitutionStep = decision;
        }
        countdown = 0;
        playHeld = true;
        initFade(240, 320, 0, 12, true);
    }

    public static void queueMove(Unit unit, Profile profile, Vec2 point) {
        handleAction(98, 0, null);
        pendingUnit = unit;
        pendingProfile = profile;
        pendingPoint = point;
    }

    private static Game teamFor(int index) {
        if (index == 0) {
            return homeTeam;
        }
        return awayTeam;
    }

    private static void dispatchAction(int action, int arg, Object data) {
        switch (action) {
            case 1: {
                setPieceTeam = teamFor(arg);
                ballVelocity.stop();
                awayTeam.setLastTouch((Unit) null);
                homeTeam.setLastTouch((Unit) null);
                setControlled(setPieceTeam);
                Unit unit = setPieceTeam.pickFreeKickTaker();
                setPieceTeam.handleEvent(10, 0, unit);
                setPieceTeam.opponent.handleEvent(5, 0, unit);
                int focus = 22;
                focusIndex = 22;
                break;
            }
            case 2: {
                if (arg != 0 && arg != 1) {
                    awayTeam.handleEvent(4, arg, null);
                    homeTeam.handleEvent(8, arg, null);
                } else {
                    homeTeam.handleEvent(4, arg, null);
                    awayTeam.handleEvent(8, arg, null);
                }
                addTime(5);
                setState(3, (Game) null);
                countStat(arg != 0 && arg != 1 ? awayTeam : homeTeam, 4);
                break;
            }
            case 3: {
                if (ballPos.y < 1280) {
                    setBallPosition(ballPos.x, 1280);
                } else {
                    setBallPosition(ballPos.x, 22720);
                }
                teamFor(arg).handleEvent(7, 0, null);
                teamFor(arg).opponent.handleEvent(6, 0, null);
                setState(1, (Game) null);
                break;
            }
            case 4: {
                setPieceTeam = teamFor(arg);
                Vec2 point = new Vec2();
                setPieceTeam.handleEvent(22, 0, null);
                setPieceTeam.opponent.handleEvent(23, 0, null);
                setPieceTeam.opponent.placePenaltySpot(point);
                setBallPosition(point.x, point.y);
                break;
            }
            case 5: {
                final Game layer = teamFor(arg);
                layer.takeGoalKick();
                break;
            }
            case 6: {
                ((Unit) data).sendOrder(17, 0, null);
                break;
            }
            case 7: {
                playing = true;
                phase = 0;
                setAnimMode(0);
                setControlled(((Game) data).opponent);
                setBallPosition(22208, 12000);
                int focus = 22;
                focusIndex = 22;
                awayTeam.handleEvent(102, 0, null);
                homeTeam.handleEvent(102, 0, null);
                awayTeam.handleEvent(9, 0, null);
                homeTeam.handleEvent(9, 0, null);
                break;
            }
            case 8: {
                for (int i = 1; i < 11; i++) {
                    awayTeam.units[i].sendOrder(11, 0, null);
                    homeTeam.units[i].sendOrder(11, 0, null);
                }
                injuredUnit.sendOrder(17, 0, null);
                injuryStage = 5;
                break;
            }
            case 9: {
                fullTimeDone = true;
                break;
            }
            case 97: {
                awayTeam.lastTouch = homeTeam.lastTouch = null;
                instance.game.applyPendingSwap(false);
                break;
            }
            case 98: {
                pendingUnit.setProfile(pendingProfile);
                pendingUnit.sendOrder(15, 0, pendingUnit.homePos);
                pendingUnit.setGoal(pendingPoint);
                pendingPoint = null;
                break;
            }
        }
    }

    public static boolean canKick(Unit unit) {
        if (!unit.isAtCenter()) {
            return false;
        }
        if (!frozen && !Unit.isEarly()) {
            return false;
        }
        return true;
    }

    private static boolean kickBall(Unit unit, Vec2 point, int speed, int lift) {
        if (unit != null) {
            // A teammate of the previous kicker who was flagged offside at that kick, while the ball
            // was not parried since and outside phase 3, is offside: instead of kicking, a status
            // entry is queued and action 1, a free kick, goes to the other side.
            if (prevKicker != null && !parried && phase != 3 && unit != prevKicker && unit.game == prevKicker.game && unit.game.isFlaggedOffside(unit)) {
                homeTeam.clearOffsideMask();
                awayTeam.clearOffsideMask();
                prevKicker = unit;
                queueStatus(265, unit.game, unit.profile.name);
                handleAction(1, unit.game.opponent.side, null);
                return false;
            }
            prevKicker = unit;
            homeTeam.updateOffsideMask();
            awayTeam.updateOffsideMask();
            if (unit.game == homeTeam) {
                homeTeam.lastKickUnit = unit;
                homeTeam.lastKickPos.set(unit.pos);
            }
            if (unit.game == awayTeam) {
                awayTeam.lastKickUnit = unit;
                awayTeam.lastKickPos.set(unit.pos);
            }
        } else {
            prevKicker = null;
            homeTeam.clearOffsideMask();
            awayTeam.clearOffsideMask();
        }
        final Vec2 offset;
        (offset = new Vec2(point.x, point.y)).normalize();
        offset.setLength(speed);
        offset.limit(64);
        final Vec2 anchor;
        (anchor = new Vec2(ballPos)).add(offset);
        setAnchors(2, ballPos, anchor);
        ballVerticalSpeed = lift;
        ballVelocity.set(offset);
        setControlled((Game) null);
        unit.game.setLastTouch(unit);
        parried = false;
        kickOrigin.set(ballPos);
        return true;
    }

    public static boolean tryKick(Unit unit, Vec2 point, int speed, int lift) {
        if (!canKick(unit)) {
            return false;
        }
        if (speed > 10880) {
            speed = 10880;
        }
        return kickBall(unit, point, speed, lift);
    }

    public static boolean tryParry(Unit unit, Vec2 point, int speed, int lift) {
        if (unit.isAtCenter()) {
            // Speed and lift are ignored here; a fixed 320 and 50 are used, without the canKick
            // check.
            lobBall(unit, point, 320, 50);
            frozen = false;
            parried = true;
            return true;
        }
        return false;
    }

    public static boolean tryLob(Unit unit, Vec2 point, int speed, int maxLift) {
        if (!canKick(unit)) {
            return false;
        }
        return tryLobChecked(unit, point, speed, maxLift);
    }

    public static boolean tryLobChecked(Unit unit, Vec2 point, int speed, int maxLift) {
        if (!canKick(unit)) {
            return false;
        }
        return lobBall(unit, point, speed, maxLift);
    }

    public static boolean lobBall(Unit unit, Vec2 point, int speed, int maxLift) {
        Vec2 offset;
        (offset = new Vec2(point)).subtract(ballPos);
        int dist;
        if ((dist = offset.length()) > 24960) {
            dist = 24960;
        }
        final int turnValue = eighthTurn;
        final int twelve = 12;
        final int distCopy = dist;
        final int required = divideFixed(multiplyFixed(dist, twelve), cosine(turnValue << 1));
        int lift = maxLift;
        final int speedIn = speed;
        final int limitCopy = lift;
        final int limitCopy2 = lift;
        final int limitSquared = multiplyFixed(lift, limitCopy);
        final int speedInCopy = speedIn;
        final int speedInCopy2 = speedIn;
        // only rescale when the requested speeds can reach the target
        if (required <= limitSquared + multiplyFixed(speedIn, speedInCopy)) {
            int root = sqrtFixed(required);
            int sineValue = sine(turnValue);
            speed = multiplyFixed(sineValue, root);
            int cosValue = cosine(turnValue);
            lift = multiplyFixed(cosValue, root);
        }
        // maxLift is re-applied because the split above may give more lift than the caller allowed.
        if (lift > maxLift) {
            lift = maxLift;
        }
        return kickBall(unit, offset, speed, lift);
    }

    public static boolean tryMoveTo(Unit unit, Vec2 point) {
        if (!canKick(unit)) {
            return false;
        }
        final int speed = ballVelocity.length();
        Vec2 offset;
        (offset = new Vec2(point)).subtract(ballPos);
        int dist;
        if ((dist = offset.length()) > 10880) {
            dist = 10880;
        }
        return kickBall(unit, offset, speed + divideFixed(-speed, dist * 2), 0);
    }

    public static boolean tryMoveWithin(Unit unit, Vec2 point, int speed) {
        if (speed == 0) {
            return tryMoveTo(unit, point);
        }
        // A non-zero speed is passed as maxLift, with a fixed speed of 320.
        return tryLob(unit, point, 320, speed);
    }

    public static boolean tryGroundKick(Unit unit, Vec2 point, int speed) {
        if (!canKick(unit)) {
            return false;
        }
        Vec2 offset;
        (offset = new Vec2(point)).subtract(ballPos);
        int dist;
        if ((dist = offset.length()) > 10880) {
            dist = 10880;
        }
        return kickBall(unit, offset, speed + divideFixed(-speed, dist * 2), 0);
    }

    public static void tryStep(Unit unit, Vec2 point) {
        if (!canKick(unit)) {
            return;
        }
        Vec2 offset;
        (offset = new Vec2(point)).subtract(ballPos);
        int dist;
        if ((dist = offset.length()) > 10880) {
            dist = 10880;
        }
        kickBall(unit, offset, dist / 10, 0);
    }

    public static int estimateTravelTime(Vec2 from, Vec2 to, int speed, boolean lofted) {
        int step;
        final int total = (step = divideFixed(speed, 64)) + ballVelocity.length();
        int friction = -8;
        // The lofted case decelerates at -1 instead of -8, so the same speed reaches much further.
        if (lofted) {
            friction = -1;
        }
        int cost;
        if ((cost = computeCost(from, to, total, friction)) <= 0) {
            return -1;
        }
        int root;
        int diff;
        // Solves the decelerating-motion equation d = total*t + friction*t*t/2 for t, giving t =
        // (sqrt(total*total + 2*friction*d) - total) / friction; the radicand is what computeCost
        // returns.
        return divideFixed(diff = (root = sqrtFixed(cost)) - total, friction);
    }

    public static final int computeCost(Vec2 from, Vec2 to, int speed, int friction) {
        final int distance = from.dist(to);
        final int speedCopy = speed;
        final int speedCopy2 = speed;
        final int cost;
        return cost = multiplyFixed(speed, speedCopy) + multiplyFixed(distance << 1, friction);
    }

    public static final int estimateCost(Vec2 point, int speed) {
        int time;
        if ((time = estimateTravelTime(ballPos, point, speed, true)) == -1) {
            return speed;
        }
        final int kMove = ballHeight;
        final int timeCopy = time;
        final int kMoveCopy = kMove;
        final int result;
        // ballHeight is scaled to fixed point and divided by the travel time, so a longer time
        // lowers that term while the 12 * time/2 term grows.
        return result = -((kMove << 6) / timeCopy) + multiplyFixed(12, time / 2);
    }

    // Ball physics, pitch-zone checks, match flow and the goal log.
	public static Vec2 computeTargetPoint( int ticks )
	{
		// Friction per tick: lighter while the ball is in the air
		int friction = ( ballHeight > 0 ) ? -1 : -8;

		Vec2 velocity = new Vec2( ballVelocity.x, ballVelocity.y );
		int speed = velocity.length();

		// Clamp to the ticks left before friction stops the ball
		int stopTicks = -( speed << 6 ) / friction;
		if ( ticks > stopTicks )
			ticks = stopTicks;

		int offX = multiplyFixed( ballVelocity.x, ticks );
		int offY = multiplyFixed( ballVelocity.y, ticks );

		// Position after the given ticks: p + v*t + a*t*t/2
		int scale = multiplyFixed( multiplyFixed( ticks, ticks ), friction ) / 2;
		Vec2 offset = ballVelocity.copy();
		offset.multiply( scale );

		Vec2 target = new Vec2( ballPos.x, ballPos.y );
		target.x += offX;
		target.y += offY;
		target.add( offset );
		return target;
	}

	public static void resetBallState()
	{
		ballVelocity.stop();
		ballHeight = 0;
		ballVerticalSpeed = 0;
	}

	public static void moveBallTo( Vec2 pos )
	{
		setBallPosition( pos.x, pos.y );
	}

	public static void setBallPosition( int x, int y )
	{
		ballPos.set( x, y );
		ballPrevPos.set( x, y );
		resetBallState();
		kickOrigin.set( x, y );
		resetTrail();
	}

	public static Vec2 getAttackDirection( int idx )
	{
		return attackDirections[idx];
	}

	public static Vec2 getMinBound( int idx )
	{
		return minBounds[idx];
	}

	public static Vec2 getEndPointAt( int idx )
	{
		return endPoints[idx];
	}

	public static Vec2 offsetMinBound( int idx, int px )
	{
		Vec2 pt = new Vec2( minBounds[idx] );
		pt.y += multiplyFixed( px, 64 );
		return pt;
	}

	public static Vec2 offsetEndPoint( int idx, int px )
	{
		Vec2 pt = new Vec2( endPoints[idx] );
		pt.y -= multiplyFixed( px, 64 );
		return pt;
	}

	public static Vec2 getGoalCenter( int idx )
	{
		return goalCenters[idx];
	}

	static Vec2 getGridPoint( int idx )
	{
		return gridPoints[idx];
	}

	static boolean isInCell( int idx, Vec2 point )
	{		
		final int zoneW = 81;
		final int zoneH = 67;
		int cols          = 8;
		int rows          = 5;
		int col           = idx % cols;
		int row           = idx / cols;
		int cellX         = 20 + col * zoneW;
		int cellY         = 20 + row * zoneH;
		int marginX       = 10;
		int marginY       = 8;
		if ( ( point.x >> 6 ) > ( cellX + marginX ) && ( point.x >> 6 ) < ( cellX + zoneW - marginX ) && ( point.y >> 6 ) > ( cellY + marginY ) && ( point.y >> 6 ) < ( ( cellY + ( zoneH * rows ) ) - marginY ) )
		{
			return true;
		}
		return false;
	}

	// How deep the ball is behind a goal line, in percent of the net's depth (1280): positive
	// behind the right goal, negative behind the left one, 0 in front of both.
	private static int netDepth()
	{
		if ( ballPos.x > 43136 )
			return ( ballPos.x - 43136 ) * 100 / 1280;
		if ( ballPos.x < 1280 )
			return ( ballPos.x - 1280 ) * 100 / 1280;
		return 0;
	}

	static int getMaxPos()
	{
		return 21440;
	}

	static void setState( int newState, Game team )
	{
		phase = newState;
		playing = true;
		switch ( phase )
		{
			case 1:
				ballVelocity.stop();
				break;
			case 4:
				shootoutWait = 35;
				playing = false;
				ballVelocity.stop();
				break;
			// team is read only in state 5, so other states may pass null.
			case 5:
				handleAction( 4, team.side, null );
				break;
		}
	}

	public static boolean tickMatch()
	{
		if ( hasPendingAction() )
		{
			// Countdown before the pending action fires
			if ( ++countdown == 12 )
			{
				if ( injuryStage == 5 )
				{
					injuryStage = 0;
					injuredUnit.sendOrder( 14, 0, null );
				}

				if ( injuryStage == 3 )
				{
					dispatchAction( 8, actionArg, actionData );
				}
				else if ( substitutionStep == 1 )
				{
					dispatchAction( 97, actionArg, actionData );
				}
				else if ( substitutionStep == 2 )
				{
					dispatchAction( 98, actionArg, actionData );
				}
				else
				{
					dispatchAction( actionCode, actionArg, actionData );
				}
				initFade( 240, 320, 0, 18, false );
				if ( actionCode == 9 )
				{
					return true;
				}
			}
			else if ( countdown < 12 )
			{
				stepFade();
			}
			else if ( countdown < 30 )
			{
				stepFade();
			}
			else
			{
				clearImage();
				countdown = -1;
				playHeld = false;
			}
		}
		if ( playHeld )
		{
			return false;
		}
		switch ( phase )
		{
			case 4:
				// Decide whether the shootout is over once the wait runs out
				if ( --shootoutWait <= 0 )
				{
					switch ( gameMode )
					{
						case 2:
							if ( shootingSide == 1 && awayTeam.shootoutGoals != homeTeam.shootoutGoals && ( awayTeam.shootoutGoals + awayTeam.shootoutMisses ) > 5 )
							{
								return true;
							}
							// While both sides have at most 5 in total, this ends early when one
							// side's shootoutGoals exceed 5 minus the other's shootoutMisses. For
							// example, away shootoutGoals 3 against home shootoutMisses 3 gives 3 > 2.
							if ( ( awayTeam.shootoutGoals + awayTeam.shootoutMisses ) <= 5 && ( homeTeam.shootoutGoals + homeTeam.shootoutMisses ) <= 5 )
							{
								if ( awayTeam.shootoutGoals > ( 5 - homeTeam.shootoutMisses ) )
								{
									return true;
								}
								else if ( homeTeam.shootoutGoals > ( 5 - awayTeam.shootoutMisses ) )
								{
									return true;
								}
								
							}
							startTurn( 1 - shootingSide );
							setState( 0, null );
							break;
						case 3:
							// Once either side reaches 5, the first difference in shootoutGoals decides.
							if ( ( homeTeam.shootoutGoals + homeTeam.shootoutMisses ) >= 5 || ( awayTeam.shootoutGoals + awayTeam.shootoutMisses ) >= 5 )
							{
								if ( homeTeam.shootoutGoals != awayTeam.shootoutGoals )
								{
									return true;
								}
							}
							break;
						default:
							startTurn( 1 - shootingSide );
							setState( 0, null );
							break;
					}
				}
				homeTeam.refreshUnits();
				awayTeam.refreshUnits();
				break;
			default:
				homeTeam.update();
				awayTeam.update();
				break;
		}

		if ( !frozen )
		{
			ballPrevPos.set( ballPos );
			{
				// Gravity and bounce
				if ( ballHeight > 0 || ballVerticalSpeed > 0 )
				{
					ballVerticalSpeed -= 12;
					ballHeight += ballVerticalSpeed;
					if ( ballHeight <= 0 )
					{
						// The ball bounces only if it lands falling faster than 24. Slower
						// landings settle at rest. Each landing also scales the ground velocity by
						// bounceFactor.
						if ( ballVerticalSpeed < -24 )
						{
							ballHeight = -multiplyFixed( ballHeight, 16 );
							ballVerticalSpeed = -multiplyFixed( ballVerticalSpeed, 16 );
						}
						else
						{
							ballHeight = 0;
							ballVerticalSpeed = 0;
						}
						ballVelocity.multiply( bounceFactor );
					}
				}

				// Apply friction and move the ball
				int mag = ballVelocity.length();
				if ( mag > 0 )
				{
					Vec2 scaledBall = ballVelocity.copy();
					scaledBall.setLength( ballHeight > 0 ? -1 : -8 );
					ballVelocity.add( scaledBall );
					ballPos.add( ballVelocity );
					if ( ( homeTeam.state == 11 ) || ( awayTeam.state == 11 ) )
					{						
						int steer = netDepth();
						if ( steer < 100 && steer > -100 )
							ballVelocity.x += ( steer * -16 ) / 100;
						else
						{
							ballPos.subtract( ballVelocity );
							netDepth();
							ballVelocity.set( 0, 0 );
						}

						if ( ballPos.y < minBounds[0].y )
						{
							ballPos.y = minBounds[0].y;
						}
						else if ( ballPos.y > endPoints[0].y )
						{
							ballPos.y = endPoints[0].y;
						}
					}

					if ( ballPos.y < 0 )
					{
						ballPos.y = 0;
						ballVelocity.stop();
					}
					else if ( ballPos.y > 24000 )
					{
						ballPos.y = 24000;
						ballVelocity.stop();
					}
					if ( ballPos.x < 0 )
					{
						ballPos.x = 0;
						ballVelocity.stop();
					}
					else if ( ballPos.x > 44416 )
					{
						ballPos.x = 44416;
						ballVelocity.stop();
					}
				}
			}
		}

		homeTeam.updateLock();
		awayTeam.updateLock();
		homeTeam.tryIntercept();
		awayTeam.tryIntercept();

		int matchEvent = 0;
		if ( playing )
		{
			// Goal detection via line-segment intersection
			Vec2 segmentFrom = ballPrevPos;
			Vec2 segmentTo = ballPos;
			int crossSide = 0;
			if ( ballHeight <= 600 )
			{
				Vec2 intersection = Vec2.intersect( minBounds[0], endPoints[0], segmentFrom, segmentTo );
				if ( intersection != null )
				{
					crossSide = 1;
				}
				else
				{
					intersection = Vec2.intersect( minBounds[1], endPoints[1], segmentFrom, segmentTo );
					if ( intersection != null )
					{
						crossSide = -1;
					}
				}
			}
			matchEvent = crossSide;
			if ( crossSide != 0 )
			{
				String goalCode = "GS";
				goalScorer = ( awayTeam.lastTouch != null ) ? awayTeam.lastTouch : homeTeam.lastTouch;
				if ( awayTeam.state == 22 || awayTeam.state == 20 )
				{
					goalCode = "PS";
					if ( goalScorer == null )
					{
						goalScorer = awayTeam.units[awayTeam.unitAt( 0 )];
					}
				}
				else if ( homeTeam.state == 22 || homeTeam.state == 20 )
				{
					goalCode = "PS";
					if ( goalScorer == null )
					{
						goalScorer = homeTeam.units[homeTeam.unitAt( 0 )];
					}
				}
				if ( crossSide == 1 && goalScorer.game.side == 0 )
				{
					appendEvent( 1, goalScorer, "OG" );
				}
				else if ( crossSide == -1 && goalScorer.game.side == 1 )
				{
					appendEvent( 0, goalScorer, "OG" );
				}
				else
				{
					logEvent( goalScorer, goalCode );
				}
			}
			else
			{
				// Boundary detection (return code classifies the restart type)
				int touchlineCrossed = 0;
				// Crossing a touchline (y 1280 or 22720) gives ±3, signed by which team has a
				// lastTouch.
				if ( ballPrevPos.y >= 1280 && ballPos.y < 1280 )
				{
					touchlineCrossed = 1;
				}
				else if ( ballPrevPos.y < 22720 && ballPos.y >= 22720 )
				{
					touchlineCrossed = 1;
				}
				if ( touchlineCrossed != 0 )
				{
					if ( awayTeam.lastTouch != null )
					{
						matchEvent = -3;
					}
					else
					{
						matchEvent = 3;
					}
				}
				else if ( ballPos.x < 1280 )
				{
					if ( awayTeam.lastTouch != null )
					{
						matchEvent = 2;
					}
					else
					{
						matchEvent = -4;
					}
				}
				else if ( ballPos.x > 43136 )
				{
					if ( homeTeam.lastTouch != null )
					{
						matchEvent = -2;
					}
					else
					{
						matchEvent = 4;
					}
				}
			}
		}

		// Act on event code
		switch ( matchEvent )
		{
			case 4:
			case -4:
				// The event repeats on each tick until the goal kick; the miss counts once, on the
				// tick the ball crosses the line.
				if ( ballPrevPos.x < 1280 || ballPrevPos.x > 43136 )
				{
					break;
				}
				if ( matchEvent == -4 )
				{
					countStat( homeTeam, 0 );
				}
				else
				{
					countStat( awayTeam, 0 );
				}
				break;
			case -1:
			case 1:
				setAnimMode( ( matchEvent == -1 ? !isSpecialMode() : isSpecialMode() ) ? 1 : 2 );
				break;
		}

		switch ( gameMode )
		{
			case 3:
			case 2:
			{
				switch ( matchEvent )
				{
					case -2:
					case 2:
					case -4:
					case 4:
						recordHit( false );
						break;
					case -1:
					case 1:
						recordHit( true );
						break;
				}
				return false;
			}
		}

		// Resolve event - move players, redirect play
		switch ( matchEvent )
		{
			case -4:
				addTime( 3 );
				awayTeam.handleEvent( 24, awayTeam.side, null );
				homeTeam.handleEvent( 24, awayTeam.side, null );
				phase = 0;
				break;
			case 4:
				addTime( 3 );
				awayTeam.handleEvent( 24, homeTeam.side, null );
				homeTeam.handleEvent( 24, homeTeam.side, null );
				phase = 0;
				break;
			case -3:
				handleAction( 3, homeTeam.side, null );
				break;
			case 3:
				handleAction( 3, awayTeam.side, null );
				break;
			case 1:
				playing = false;
				awayTeam.goalCount++;
				setControlled( homeTeam );
				countStat( awayTeam, 2 );
				awayTeam.handleEvent( 11, 0, null );
				homeTeam.handleEvent( 12, 0, null );
				addTime( 10 );
				break;
			case -1:
				playing = false;
				homeTeam.goalCount++;
				setControlled( awayTeam );
				countStat( homeTeam, 2 );
				homeTeam.handleEvent( 11, 0, null );
				awayTeam.handleEvent( 12, 0, null );
				break;
			case -2:
				handleAction( 2, ballPos.y < 12000 ? 2 : 3, null );
				break;
			case 2:
				handleAction( 2, ballPos.y < 12000 ? 0 : 1, null );
				break;
		}

		// matchClock counts live, unheld ticks; the end-of-match check below reads it.
		if ( playing && subsInProgress == 0 )
		{
			++matchClock;
			if ( awayTeam.lastTouch != null )
			{
				countStat( awayTeam, 12 );
			}
			if ( homeTeam.lastTouch != null )
			{
				countStat( homeTeam, 12 );
			}
		}

		// Drop the oldest entry of the status queue once it has been shown for 30 ticks
		if ( ++elapsedTime > ( statusShownAt + 30 ) && statusCount > 0 )
		{
			--statusCount;
			for ( int i = 0; i < statusCount; ++i )
			{
				statusTeams[i] = statusTeams[i + 1];
				statusFlags[i] = statusFlags[i + 1];
				statusTexts[i] = statusTexts[i + 1];
			}
			statusTexts[statusCount] = null;
			processQueue();
		}

		if ( gameMode == 2 )
		{
			return false;
		}
		else if ( phase == 6 )
		{
			if ( finished && fullTimeDone )
			{
				return true;
			}
			// Action 9 fires once, 70 ticks after the end whistle. The match returns true only
			// when finished and fullTimeDone are both set.
			if ( ++fullTimeTicks == 70 )
			{
				handleAction( 9, 0, null );
			}
			return false;
		}

		// End of the match once the clock passes the playing time
		if ( matchClock > ( matchLength + addedTime ) )
		{
			playing = false;
			queueStatus( 520, null, null );
			phase = 6;
			fullTimeTicks = 0;
			awayTeam.resetPositions();
			homeTeam.resetPositions();
		}
		return false;
	}

	public static void restartCountdown()
	{
		countdown = 12;
		playHeld = true;
	}

	public static Vec2 makeKickPoint( int variant )
	{
		Vec2 corner = new Vec2();
		switch ( variant )
		{
			case 0:
				corner.set( 1280, 1280 );
				break;
			case 1:
				corner.set( 1280, 22720 );
				break;
			case 2:
				corner.set( 43136, 1280 );
				break;
			case 3:
				corner.set( 43136, 22720 );
				break;
		}
		return corner;
	}

	static void resetLineups()
	{
		awayTeam.resetUnits();
		homeTeam.resetUnits();
	}

	public static boolean isInPitch( Vec2 pos )
	{
		if ( pos.x < 1280 || pos.x > 43136 || pos.y < 1280 || pos.y > 22720 )
		{
			return false;
		}
		return true;
	}

	// Returns -1 or 1 when the position is past a goal line between its posts, else 0
	static int sideOfBall( Vec2 pos )
	{
		if ( pos.x < 1280 )
		{
			if ( pos.y > minBounds[1].y && pos.y < endPoints[1].y )
			{
				return -1;
			}
		}
		else if ( pos.x > 43136 )
		{
			if ( pos.y > minBounds[0].y && pos.y < endPoints[0].y )
			{
				return 1;
			}
		}
		return 0;
	}

	static boolean isInRightArea( Vec2 pos )
	{
		if ( pos.y > 9184 && pos.y < 14816 )
		{
			if ( pos.x > 40960 )
			{
				return true;
			}
		}
		return false;
	}

	static boolean isInLeftArea( Vec2 pos )
	{
		if ( pos.y > 9184 && pos.y < 14816 )
		{
			if ( pos.x < 3456 )
			{
				return true;
			}
		}
		return false;
	}

	public static void setControlled( Game game )
	{
		if ( game == homeTeam )
		{
			controlled = 2;
		}
		else if ( game == awayTeam )
		{
			controlled = 1;
		}
		else
		{
			controlled = 0;
		}
	}

	public static boolean isControlled( Game game )
	{
		if ( controlled == 2 )
		{
			if ( game.side == 0 )
			{
				return true;
			}
			return false;
		}
		else if ( controlled == 1 )
		{
			if ( game.side == 1 )
			{
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	public static void logEvent( Unit scorer, String header )
	{
		int side = 0;
		if ( scorer.game.side == 1 )
		{
			side = 1;
		}
		appendEvent( side, scorer, header );
	}

	// Adds a goal entry (type, scorer and match minute) to one side's log
	private static void appendEvent( int side, Unit scorer, String header )
	{
		int[] clockParams;
		String text = header + " ";
		text += ( scorer == null ) ? "Own Goal" : scorer.profile.name;
		text += " ";
		if ( header != "PS" )
		{
			// Append time and extra time, on the match clock the score header shows
			clockParams = instance.game.splitTime( matchClock, true );

			text += ( "" + clockParams[0] ) + "'";
			if ( clockParams[2] != 0 )
			{
				text += ( "+" + clockParams[2] ) + "'";
			}
		}

		if ( isSpecialMode() )
		{
			side = 1 - side;
		}

		if ( side == 1 )
		{
			homeGoalLog += ",";
			awayGoalLog += text;
			awayGoalLog += ",";
		}
		else
		{
			awayGoalLog += ",";
			homeGoalLog += text;
			homeGoalLog += ",";
		}
	}

	public static void countStat( Game team, int stat )
	{
		int index;
		if ( team.side == 1 )
		{
			index = stat | ( isSpecialMode() ? 0 : 1 );
		}
		else
		{
			index = stat | ( isSpecialMode() ? 1 : 0 );
		}

		// stat is always even (0 to 12), so its low bit is free. OR-ing in the side bit gives one
		// counter per team, and special mode flips that bit.
		matchStats[index]++;
	}

	public static int getZoneIndex()
	{
		// Column from the x position
		int xZone = ( ballPos.x - 1280 ) >> 6;
		xZone /= 173;
		if ( xZone < 0 )
		{
			xZone = 0;
		}
		else if ( xZone > 3 )
		{
			xZone = 3;
		}
		xZone = 3 - xZone;
		// Row from the y position
		int yZone = ( ballPos.y - 1280 ) >> 6;
		yZone /= 125;
		if ( yZone < 0 )
		{
			yZone = 0;
		}
		else if ( yZone > 2 )
		{
			yZone = 2;
		}
			
		// Index 0..11; for example, column 2 and row 1 give 2*3 + 1 = 7.
		return ( xZone * 3 ) + yZone;
	}

    /**
     * First step of a match set-up (CalendarScreen, kick-off). Sets the engine constants of
     * initLayout, which nothing else calls: tickMatch scales the ball by bounceFactor on each
     * bounce, Game reads reachFactor. Drops an image captured by a career page fade, which
     * drawFade would otherwise draw during the first set piece's fade.
     */
    public static void resetMatch() {
        initLayout();
        clearImage();
    }

    /**
     * Asks the VM to free what the caller has just dropped. At kick-off CalendarScreen calls it
     * after releasing its menus, caches and league tables, before the match loads its sprites,
     * and once more when the match is set up.
     */
    public static void collectGarbage() {
        System.gc();
    }
}
