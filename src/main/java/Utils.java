import com.nokia.mid.ui.DirectGraphics;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Utils extends BaseCanvas implements Runnable, CommandListener {
    private boolean isActive;
    public static boolean frameFlagA;
    public static boolean running;
    public static boolean dirty;
    public static int currentScreen = -1;
    private static boolean soundOff = false;
    public static boolean active = true;
    public CalendarScreen game;
    private static Display display;
    public static Main midlet;
    public static Utils instance;
    private static Random random = new Random();
    public static int cursorTick;
    private int stateFlags;
    public static Sprite[] icons;
    /**
     * Current state, dispatched every frame by run(): 0 loads, 2 shows the image loaded by
     * changeState(2), 4 is pause, 5 is the brand splash, 10 is menu navigation and 100 is the
     * running game.
     */
    private static int currentIndex = -1;
    /**
     * State restored when pause state 4 ends.
     */
    private static int frameCount;
    public static boolean busy;
    private boolean ready;
    /**
     * Command run by run() when the current fade ends, with pendingChar as its argument.
     */
    private int frameCount2;
    private int pendingChar;
    private static int brandIndex;
    private static Sprite currentLayer;
    private Sprite backgroundImage;
    private String languageCode;
    private Sprite cornerIcon;
    private Sprite buttonBar[];
    private Sprite referee;
    private Ball humanControl;
    private String menuTexts[];
    public static boolean mirrored;
    private static Sprite ballHolder;
    private static Sprite[] orbitSprites;
    private static int[] colorTable;
    private static int orbitRadius;
    private static short lastKey2;
    private static int keyRepeat;
    private static Ball currentMenu;
    private static Ball mainMenu;
    private static Ball menuNode;
    private static Ball settingsMenu;
    private static Ball maxBound;
    private static Ball pauseMenu;
    private static Ball firstPanel;
    private static Ball resultMenu;
    private static Ball soundMenu;
    private static Ball languageMenu;
    private static Ball confirmMenu;
    private static Ball detailMenu;
    private static int menuTop;
    private static int menuCount;
    private static int scrollUpState;
    private static int scrollDownState;
    private static int menuX;
    private static int menuY;
    private static int savedVersion;
    private static String[] getTeamName;
    public static String[] labels;
    private static int resourceCount;
    private static int resourceOffset;
    private static int resourceSize;
    private static DataInputStream resourceStream;
    private static int[] resourceOffsets;
    private static byte[][] resourceCache;
    private static int cachedResource = -1;
    private static int[] angleTable2 = null;
    private static int halfTurn = 0;
    private static int quarterTurn = 0;
    public static int turn = 0;
    private static byte[] arcTable;
    private static int offsetA;
    private static int offsetB;
    private static int offsetC;
    private static int offsetD;
    private static int reciprocal;
    private static int limitX;
    private static int limitY;
    private static byte[][] tileRows;
    private static byte[][] tileMasks;
    private static int[] tileOffsets;
    private static int[] tileColors;
    private static int tileCount;
    private static byte[] pitchData;
    private static byte[] lineData;
    public static boolean initialized;
    private static byte[] shadowData;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int scrollX;
    private static int scrollY;
    private static int targetX;
    private static int targetY;
    private static int cameraX;
    private static int cameraY;
    private static int cameraSpeed;
    private static int zoom;
    private static int shakeTime;
    private static int shakeX;
    private static int shakeY;
    private static int pitchLeft;
    private static int pitchRight;
    private static int pitchTop;
    private static int pitchBottom;
    private static int frameIndex = 0;
    private static final int[][] pathPoints = new int[2][];
    private static int pathLength;
    public static boolean paused;
    private static final short[] goalPoints = new short[24];
    private static final short[] ballShadow = new short[3];
    private static int ballX;
    private static int ballY;
    private static int ballZ;
    public static int flags;
    private static final short[] netPoints = new short[16];
    private static final int[] scoreDigits = new int[15];
    private static byte[] playerFrames;
    private static int animTick;
    private static int animFrame;
    private static Sprite[] playerSprites;
    private static final Sprite[][] spriteSets = new Sprite[11][];
    private static Sprite shadowSprite;
    private static byte[] fieldLines;
    private static byte[] fieldMarks;
    private static short[] curveA;
    private static short[] curveB;
    private static short[] curveC;
    private static short[] curveD;
    private static byte[] curveTypes;
    private static int[] curveOffsets;
    private static short[] curveLengths;
    private static Sprite goalSprite;
    private static int aimX;
    private static int aimY;
    private static int aimPower;
    private static int aimAngle;
    private static int aimSpin;
    private static int aimTimer;
    private static int aimStep;
    private static int aimState;
    private static byte[] aimPath;
    private static Unit selectedUnit;
    private static final int[] projectedXY = new int[2];
    private static final int[] tempXY = new int[2];
    private static short[] trajectory;
    private static int trajectoryLength;
    public static int foulCount;
    public static boolean finished;
    private static int kickTimer;
    private static boolean kickPending;
    public static int elapsedTime;
    public static int phase;
    private static int phaseTimer;
    public static int gameMode;
    public static Unit focusUnit;
    private static Unit lastUnit;
    public static boolean dragging;
    public static Vec2 ballPoint;
    private static int touchX;
    private static int touchY;
    private static int touchStartX;
    private static int touchStartY;
    private static Object lock;
    private static int waitCount;
    private static Effect effect;
    private static Unit passTarget;
    private static Vec2 passPoint;
    public static int frozen;
    static Unit keeper;
    private static boolean keeperActive;
    public static Game homeTeam;
    public static int facing;
    private static int teamIndex;
    public static Vec2 ballPos;
    public static Vec2 ballCurrent;
    public static Vec2 ballBody;
    public static int moveCost;
    public static int playing;
    public static boolean frozen2;
    private static Vec2[] wallPoints;
    private static Vec2[] wallTargets;
    public static Vec2 markers[];
    public static Vec2 kickPoints[];
    private static Vec2[] runPoints;
    public static Game awayTeam;
    public static Game activeLayer;
    public static Unit actors[];
    private static boolean replaying;
    public static boolean soundEnabled;
    public static int controlled;
    private static int replayIndex;
    private static int replayLength;
    public static int kickCounts[];
    public static String eventLog;
    public static String eventLogAlt;
    private static int teamCount;
    private static Game[] teams;
    private static int[] teamScores;
    private static String[] playerNames;
    private static int[] leaguePoints;
    private static int[] leagueWins;
    private static int[] leagueGoals;
    private static Vec2[][] goalLines = {{null, null}, {null, null}, {null, null}};
    public static int slotWidthA;
    public static int slotWidthB;
    public static int slotHeightA;
    public static int cursorX;
    public static int cursorY;
    public static int dragX;
    public static int scrollX2;
    public static int slotOffsetA;
    public static int slotOffsetB;
    public static int slotOffsetC;
    private static int inputMode;
    public static boolean vibrate = false;
    private static boolean firstRun = true;
    private static boolean editing = false;
    private static final int[] keyCodes = {50, 51, 52, 53, 54, 55, 56, 57, 35};
    public static char[] textBuffer;
    private static int textLength;
    public static int cursorPos;
    private static int caretX;
    private static int caretY;
    private static int caretBlink;
    private static String editText;
    private static Sprite[][] fontSprites = new Sprite[4][];
    private static char[][] fontChars = new char[4][];
    private static int[] fontSpacing = new int[4];
    private static int[] spaceWidth = new int[4];
    public static int lineHeight[] = new int[4];
    private static int[] glyphDescent = new int[4];
    private static int[] fontOffsets;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int translateX;
    private static int translateY;
    private static boolean fadeReverse;
    private static DirectGraphics directGraphics;
    private static int cachedColor;
    private static int cachedWidth;
    private static int cachedHeight;

    static {
        char[] accentedChars = {'\u010d', '\u010c', '\u017e', '\u017d', '\u016f', '\u016e', '\u0159', '\u0158', '\u00e9', '\u00c9',
                '\u00e0', '\u00c0', '\u00f3', '\u00d3', '\u00e7', '\u00c7', '\u00e3', '\u00c3', '\u00e1', '\u00c1',
                '\u00fa', '\u00da', '\u00ed', '\u00cd', '\u00f1', '\u00d1', '\u00e2', '\u00c2', '\u00ea', '\u00ca',
                '\u00ee', '\u00cd', '\u00f4', '\u00d4', '\u00fb', '\u00db', '\u00f6', '\u00d6', '\u00e8', '\u00c8',
                '\u00f2', '\u00d2', '\u00fc', '\u00dc', '\u00e4', '\u00c4', '\u00f5', '\u00d5', '\u00f9', '\u00d9',
                '\u009a', '\u008a', 'C', 'C', '\u00df', '\u00df'};
        directGraphics = null;
        cachedColor = -1;
        cachedWidth = -1;
        cachedHeight = -1;
    }

    public Utils(Main m) {
        midlet = m;
        instance = this;
        (display = Display.getDisplay(m)).setCurrent(this);
        // instance and display are set before the thread starts, so run() sees them from its first
        // frame.
        Thread t = new Thread(this);
        t.start();
    }

    public final void run() {
        running = true;
        currentIndex = 0;
        while (running) {
            long start = System.currentTimeMillis();
            try {
                // A raised frameFlagA drops pending keys and calls soundControl(1). Once labels
                // are loaded it parks the current state in frameCount and switches to pause state
                // 4. While already in 4 the saved state is kept.
                if (frameFlagA) {
                    frameFlagA = false;
                    clearKeys();
                    if (currentIndex != 4) {
                        BaseCanvas.soundControl(1);
                        if (labels != null) {
                            frameCount = currentIndex;
                            currentIndex = 4;
                        }
                    }
                }
                // While dirty is set nothing is updated or repainted, but the loop still paces
                // itself.
                if (!dirty) {
                    Utils me = this;
                    try {
                        // During a fade only the fade advances; state updates and cursorTick wait.
                        // When stepFade reports the end, the queued command frameCount2 runs with
                        // pendingChar.
                        if (me.ready) {
                            if (stepFade()) {
                                repaintCanvas();
                                if (me.ready) {
                                    me.handleCommand(me.frameCount2, me.pendingChar, -1);
                                }
                            }
                        } else {
                            if (me.isActive) {
                                me.isActive = BaseCanvas.soundControl(2) == 0;
                            }
                            switch (currentIndex) {
                            case 0: {
                                Utils me2 = me;
                                loadGameTables();
                                // Converts each (x, y) pair of curveA in place by feeding (y, -x)
                                // to screenToIso. Running it twice would transform the data again,
                                // so it belongs to the one-time load only.
                                for (int i = 0; i < Utils.curveA.length; i += 2) {
                                    short x = Utils.curveA[i];
                                    short y = Utils.curveA[i + 1];
                                    Utils.screenToIso(y, -x, Utils.projectedXY);
                                    Utils.curveA[i] = (short) Utils.projectedXY[0];
                                    Utils.curveA[i + 1] = (short) Utils.projectedXY[1];
                                }
                                // Both far pitch corners are projected and shifted by fixed
                                // margins. limitY and limitX keep the larger extent of the two, so
                                // the bound covers whichever corner reaches further.
                                Utils.screenToIso(-3456, -5184, Utils.projectedXY);
                                Utils.isoToScreen(Utils.projectedXY[0] - 24, Utils.projectedXY[1] + 160 - 12, Utils.projectedXY);
                                Utils.limitY = -Utils.projectedXY[0];
                                Utils.limitX = -Utils.projectedXY[1];
                                Utils.screenToIso(3456, -5184, Utils.projectedXY);
                                Utils.isoToScreen(Utils.projectedXY[0] + 24 - 120, Utils.projectedXY[1] - 12, Utils.projectedXY);
                                Utils.limitY = Math.max(Utils.limitY, Utils.projectedXY[0]);
                                Utils.limitX = Math.max(Utils.limitX, -Utils.projectedXY[1]);
                                Utils.halfTurn = 180;
                                Utils.quarterTurn = Utils.halfTurn >> 1;
                                Utils.turn = Utils.halfTurn >> 2;
                                Utils.angleTable2 = new int[360];
                                int step = 3648;
                                int prevSum = 0;
                                // Builds indices 0..90 by a running-sum recurrence. Worked start:
                                // i=0 stores 0 and prevSum becomes 64; i=1 stores 64/57 = 1, step
                                // becomes 3647 and prevSum 127.
                                for (int i = 0; i <= Utils.quarterTurn; ++i) {
                                    int val = prevSum / 57;
                                    Utils.angleTable2[i] = (short) val;
                                    step -= val;
                                    prevSum += step / 57;
                                }
                                // Mirrors the first quadrant: index 90+i takes the value at 90-i,
                                // so 91..180 descend back to the value at 0.
                                for (int i = 1; i <= Utils.quarterTurn; ++i) {
                                    Utils.angleTable2[i + Utils.quarterTurn] = Utils.angleTable2[Utils.quarterTurn - i];
                                }
                                // Negates 1..179 into 181..359, completing the 360-entry table.
                                for (int i = 1; i < Utils.halfTurn; ++i) {
                                    Utils.angleTable2[i + Utils.halfTurn] = (short) (-Utils.angleTable2[i]);
                                }
                                // Pins the two axis entries; 270 is forced to -64 rather than left
                                // as the negated recurrence value.
                                Utils.angleTable2[180] = 0;
                                Utils.angleTable2[270] = -64;
                                Utils.offsetA = -2;
                                Utils.offsetB = 4;
                                Utils.offsetC = 13;
                                Utils.offsetD = 100;
                                int denom = 201;
                                int numer = 11520;
                                // (11520 << 6) / 201 = 737280 / 201 = 3668 after integer
                                // truncation.
                                Utils.reciprocal = (numer << 6) / denom;
                                Utils.arcTable = new byte[1024];
                                int index = 0;
                                // 32x32 lookup indexed by y*32 + x. ratio is (y+1)/(x+1) with 6
                                // fraction bits, e.g. x=0,y=0 gives 64 and x=1,y=0 gives 32. The
                                // stored value adds 3 before dropping 6 fraction bits, and the
                                // byte cast keeps only its low 8 bits.
                                for (int y = 0; y < 32; ++y) {
                                    for (int x = 0; x < 32; ++x) {
                                        int ratio = (y + 1 << 6) / (x + 1);
                                        int sqrtVal = Utils.sqrtNewton(64 + Utils.multiplyFixed(ratio, ratio));
                                        int angle = Utils.scoreFromDistance((ratio << 6) / sqrtVal);
                                        Utils.arcTable[index] = (byte) (Utils.multiplyFixed(angle, Utils.reciprocal) + 3 >> 6);
                                        ++index;
                                    }
                                }
                                Utils.ballHolder = new Sprite(65537);
                                // Precedence makes this (5 + width/2) << 6, a radius with 6
                                // fraction bits; a 16-pixel-wide sprite gives 13 << 6 = 832.
                                Utils.orbitRadius = (5 + (Utils.ballHolder.width >> 1) << 6) + 0;
                                Utils.orbitSprites = new Sprite(65538).split(3);
                                Utils.colorTable = new int[6];
                                Utils.lastKey2 = 0;
                                Utils.busy = true;
                                repaintCanvas();
                                for (int slot = 0; slot < 4; ++slot) {
                                    // fontSlots holds pairs with the font index at each even
                                    // entry. fontPadding holds per font a bottom pad then a top
                                    // pad, and both are added to the line height.
                                    int fontIndex = BaseCanvas.fontSlots[slot << 1];
                                    int padBottom = BaseCanvas.fontPadding[fontIndex << 1];
                                    int padTop = BaseCanvas.fontPadding[(fontIndex << 1) + 1];
                                    Utils.lineHeight[slot] = BaseCanvas.fonts[fontIndex].getHeight() + padTop + padBottom;
                                    Utils.glyphDescent[slot] = BaseCanvas.fonts[fontIndex].getBaselinePosition() + padTop;
                                    // The width of 'W' is stored as the slot's space width.
                                    Utils.spaceWidth[slot] = BaseCanvas.fonts[fontIndex].charWidth('W');
                                }
                                Utils.icons = new Sprite(getResource(65542)).split(9);
                                BaseCanvas.soundControl(0);
                                // mirrored changes only when the property exists: "1" sets it, any
                                // other value clears it.
                                String val = getAppProperty2("ms-skPos");
                                if (val != null) {
                                    Utils.mirrored = val.equals("1");
                                }
                                // Three "-" placeholders so the names exist before loadRecord(0)
                                // runs.
                                getTeamName = new String[3];
                                for (int i = 0; i < getTeamName.length; ++i) {
                                    getTeamName[i] = "-";
                                }
                                // Record 0 loads with no game screen; a started game uses record 1
                                // + cardTier (see command 5).
                                loadRecord(0, (CalendarScreen) null);
                                savedVersion++;
                                me2.loadMultiLang();
                                hideLoading();
                                break;
                            }
                            case 2: {
                                Utils me2 = me;
                                if (consumePressedKeys()) {
                                    // In state 2 any key fades out and then runs command 4, the
                                    // main menu.
                                    me2.handleCommand(3, 4, -1);
                                }
                                break;
                            }
                            case 4: {
                                if (consumePressedKeys()) {
                                    // Any key leaves pause, restoring the state saved in
                                    // frameCount and restarting the current screen's sound if one
                                    // is set.
                                    currentIndex = frameCount;
                                    if (currentScreen != -1) {
                                        BaseCanvas.playSound(3, currentScreen);
                                    }
                                }
                                break;
                            }
                            case 5: {
                                Utils me2 = me;
                                if (consumeKeyPress(64) || (int) System.currentTimeMillis()
                                        - me2.stateFlags > 2000) {
                                    me2.handleCommand(3, 9, -1);
                                    me2.stateFlags = (int) System.currentTimeMillis()
                                            + 960;
                                }
                                break;
                            }
                            case 10: {
                                Utils me2 = me;
                                int scrollDir = 0;
                                if (consumeKeyPress(1)) {
                                    // Up wraps to the last item, except in style 2 menus, which
                                    // stop at 0 without scrolling.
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
                                    // Highlight countdown: set to 3 and decremented at the end of
                                    // this same frame, it stays above zero through two repaints.
                                    scrollUpState = 3;
                                } else if (consumeKeyPress(2)) {
                                    int menuLen = currentMenu.items.length;
                                    if (currentMenu.style == 2) {
                                        // Style 2 menus keep their last six items out of reach of
                                        // the down key and clamp at the last reachable one instead
                                        // of wrapping.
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
                                    if (currentMenu.submenu != null) {
                                        currentMenu.submenu.selected = 0;
                                        me2.showMenu(currentMenu.submenu);
                                    } else {
                                        me2.handleMenuSelect(currentMenu, currentMenu.selected);
                                    }
                                } else if (consumeKeyPress(128)) {
                                    // Back climbs to the parent menu. At a root it acts only on
                                    // the in-game panel, which resumes the game through command 8.
                                    if (currentMenu.parent != null) {
                                        currentMenu.selected = 0;
                                        me2.showMenu(currentMenu.parent);
                                    } else if (currentMenu == firstPanel) {
                                        me2.handleCommand(3, 8, -1);
                                    }
                                }
                                if (scrollDir != 0) {
                                    updateVisibleRange();
                                }
                                if (scrollUpState > 0) {
                                    --scrollUpState;
                                }
                                if (scrollDownState > 0) {
                                    --scrollDownState;
                                }
                                break;
                            }
                            case 100: {
                                CalendarScreen calendarScreen2 = me.game;
                                // Short-circuit matters here: the back key is consumed only when
                                // not centered and on screen 0, 11 or 12. Otherwise it is left for
                                // update() to see.
                                if (calendarScreen2.centered
                                        || calendarScreen2.screen != 0
                                                && calendarScreen2.screen != 11
                                                && calendarScreen2.screen != 12
                                        || !consumeKeyPress(128)) {
                                    calendarScreen2.update();
                                    break;
                                }
                                // Back on those screens skips update() for this frame, settles a
                                // pending rebuild, then fades into the in-game menu built by
                                // command 7.
                                if (calendarScreen2.needsRebuild) {
                                    calendarScreen2.updateWait(true);
                                }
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
                // Frames are paced to at least 60 ms; a slower frame starts the next one at once.
                long elapsed = System.currentTimeMillis() - start;
                if (elapsed < 60L) {
                    Thread.sleep(60L - elapsed);
                }
            } catch (Exception e) {
                // keep the main loop alive
            }
        }
        // Reached only after running is cleared; sound is stopped before the MIDlet is destroyed.
        BaseCanvas.soundControl(1);
        midlet.destroyApp(true);
        ((MIDlet) midlet).notifyDestroyed();
    }

    /**
     * Sets up the new state before currentIndex changes. State 2 loads the background and the "l"
     * image, and state 5 starts the brand images.
     */
    private void changeState(int newState) {
        switch (newState) {
        case 2: {
            currentLayer = null;
            this.backgroundImage = new Sprite(65536);
            this.loadBackground();
            BaseCanvas.playSound(3, 0);
            Utils.clearKeys();
            break;
        }
        case 5: {
            brandIndex = 0;
            Utils.clearKeys();
            this.handleCommand(9, -1, -1);
            // Timestamp checked by state 5 in run() for the 2000 ms automatic advance.
            this.stateFlags = (int) System.currentTimeMillis();
            break;
        }
        }
        currentIndex = newState;
    }

    private void loadBackground() {
        byte[] data = null;
        // Tries "l_<languageCode>.png" first; a missing file or a read exception falls back to
        // "l.png".
        if (this.languageCode != null) {
            try {
                String key;
                data = this.readResource(key = new StringBuffer().append("l_").append(this.languageCode).append(".png").toString(), false);
            } catch (Exception e) {
                // falls back to the default image below
            }
        }
        if (data == null) {
            String key = "l.png";
            data = this.readResource(key, false);
        }
        this.cornerIcon = new Sprite(data);
    }

    /**
     * Command 3 starts a fade and queues command arg1 with argument arg2 for its end. Command 0
     * does the same for a state change through command 1. Command 2 ends any fade.
     */
    public final void handleCommand(int code, int arg1, int arg2) {
        switch (code) {
        case 0: {
            this.ready = true;
            this.initFade(240, 320, 0, 8, arg2 != 1);
            this.frameCount2 = 1;
            this.pendingChar = arg1;
            return;
        }
        case 1: {
            // After the state change a reverse fade runs back in through command 3 and ends with
            // command 2. Without one, the fade state is cleared at once.
            this.changeState(this.pendingChar);
            if (this.ready && this.fadeReverse) {
                this.handleCommand(3, 2, 1);
            } else {
                this.handleCommand(2, -1, -1);
            }
            return;
        }
        case 3: {
            this.ready = true;
            // A queued command 5 always passes true; otherwise arg2 == 1 passes false.
            boolean fadeOut = arg1 == 5 ? true : arg2 != 1;
            this.initFade(240, 320, 0, 8, fadeOut);
            this.frameCount2 = arg1;
            this.pendingChar = arg2;
            return;
        }
        case 2: {
            this.ready = false;
            this.frameCount2 = -1;
            this.pendingChar = -1;
            this.clearImage();
            return;
        }
        case 4: {
            this.backgroundImage = null;
            this.showMenu(mainMenu);
            if (this.ready && this.fadeReverse) {
                this.initFade(240, 320, 0, 8, false);
                this.frameCount2 = 2;
            } else {
                this.handleCommand(2, -1, -1);
            }
            return;
        }
        case 5: {
            detailMenu = null;
            this.handleCommand(2, -1, -1);
            // Read before clearMenus(): the selected row becomes cardTier. With arg1 == 1 the
            // saved record 1 + cardTier is loaded into the new screen.
            int recordIndex = currentMenu.selected;
            boolean loadFlag = arg1 == 1;
            busy = true;
            repaintCanvas();
            BaseCanvas.soundControl(1);
            updateOrbit(false);
            game = new CalendarScreen(this);
            game.cardTier = (byte) recordIndex;
            if (loadFlag) {
                game.hasCards = true;
                System.out.println("load it");
                loadRecord(1 + game.cardTier, game);
                System.out.println("loaded");
            }
            currentIndex = 100;
            mainMenu.selected = 0;
            clearMenus();
            break;
        }
        case 33: {
            // Releases the game's caches before dropping it, then fades back to the main menu
            // through command 6.
            busy = true;
            repaintCanvas();
            this.game.resetTeamCaches();
            this.game.clearSprites(true);
            this.game.clearEntryTables();
            this.game = null;
            this.showMenu(mainMenu);
            this.handleCommand(3, 6, 1);
            this.hideLoading();
            return;
        }
        case 7: {
            menuNode.parent = null;
            Vector menuItems = new Vector();
            // labels are read one past each listed index. Items are added conditionally, so row
            // numbers in this menu depend on which ones were included.
            menuItems.addElement(labels[9 + 1]);
            if (menuNode != null) {
                menuItems.addElement(labels[5 + 1]);
            }
            if (this.game.screen == 0) {
                menuItems.addElement(labels[12 + 1]);
            }
            menuItems.addElement(labels[2 + 1]);
            menuItems.trimToSize();
            String menuArray[] = new String[menuItems.size()];
            menuItems.copyInto(menuArray);
            firstPanel = new Ball(labels[8 + 1], menuArray, 0);
            maxBound.parent = firstPanel;
            this.showMenu(firstPanel);
            if (this.ready) {
                this.initFade(240, 320, 0, 8, false);
                this.frameCount2 = 2;
            }
            return;
        }
        case 9: {
            boolean loadFailed = false;
            try {
                String key;
                // Loads brand<N>.png for the current brandIndex. A missing image or a read error
                // switches to state 2. brandIndex advances only when the read returned without
                // throwing.
                byte data[] = this.readResource(key = new StringBuffer().append("brand").append(brandIndex).append(".png").toString(), false);
                if (data != null) {
                    currentLayer = new Sprite(data);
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
            // Every image after the first fades in through command 3, followed by command 2.
            if (brandIndex != 1) {
                this.handleCommand(3, 2, 1);
            }
            return;
        }
        case 8: {
            currentIndex = 100;
            this.clearMenus();
            // Screen 6 re-enters the lineup screen before the game resumes.
            if (this.game.screen == 6) {
                this.game.enterLineupScreen(true);
            }
            if (this.ready) {
                this.initFade(240, 320, 0, 8, false);
                this.frameCount2 = 2;
            }
            return;
        }
        case 6: {
            this.showMenu(mainMenu);
            if (this.ready && this.fadeReverse) {
                this.initFade(240, 320, 0, 8, false);
                this.frameCount2 = 2;
            } else {
                this.handleCommand(2, -1, -1);
            }
            return;
        }
        case 10: {
            this.ready = true;
            this.initFade(240, 320, 0, 8, true);
            return;
        }
        case 12: {
            this.ready = true;
            this.initFade(240, 320, 0, 8, false);
            return;
        }
        default:
            return;
        }
    }

}
