import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

public final class Utils extends BaseCanvas implements Runnable, CommandListener
{
    public static boolean running;
    public static boolean dirty;
    private static Display display;
    public static Utils instance;
    private static Random random = new Random();
    public static int cursorTick;
    public static Sprite[] icons;
    private static int frameCount;
    private static Sprite currentLayer;
    private Sprite cornerIcon;
    private Sprite referee;
    private static int[] colorTable;
    private static Ball menuNode;
    private static Ball segmentB;
    private static Ball firstPanel;
    private static Ball difficultyMenu;
    private static Ball detailMenu;
    private static int[] lookupTable;
    private static int focusLimitX;
    private static int focusLimitZ;
    private static byte[][] frameDims;
    private static int[] offsetTable;
    private static byte[] frameOffsets;
    public static boolean sceneVisible;
    private static byte[] drawOrder;
    private static int targetX;
    private static int targetY;
    private static int targetZ;
    private static int spinAngle;
    private static int spinFrame;
    private static int idlePose;
    private static int focusX;
    private static int focusZ;
    private static int focusPointX;
    private static int focusPointZ;
    private static int focusIndex;
    private static int zoomLevel;
    private static int introStage = 0;
    private static int viewMode;
    public static boolean sceneReady;
    // Recent target positions as (x, y, z) triples, newest first
    private static final short[] trail = new short[24];
    private static final short[] trailTail = new short[3];
    private static int trailTick;
    private static int animFirst;
    private static int animLast;
    public static int options;
    private static final int[] randomSlots = new int[15];
    // Tile map of 38 columns by 54 rows
    private static byte[] tileMap;
    private static Sprite[] tileSprites;
    private static final Sprite[][] spriteSets = new Sprite[11][];
    private static Sprite overlaySprite;
    private static byte[] edgeTiles;
    private static short[] regions;
    private static short[] markerOffsets;
    private static byte[] partInfo;
    private static int[] anchorPoints;
    private static short[] layoutValues;
    private static Sprite highlightSprite;
    private static int goalTileLeft;
    private static int goalTileRight;
    private static int sideTile;
    private static int topTile;
    private static int cornerTile;
    private static int bottomTile;
    private static Unit currentUnit;
    private static final int[] projected = new int[2];
    private static short[] depthKeys;
    private static int frameTicks;
    public static Vec2 targetCell;
    public static Vec2 targetStep;
    public static int targetLevel;
    public static Unit[] units;

    /**
     * Reads layoutValues, partInfo, regions, frameDims, edgeTiles, markerOffsets, targetCell and
     * targetLevel, so all of them must be set before this is called. Tiles outside the border and
     * pattern writes stay 0 because the map is newly allocated here.
     */
    public static final void initField(int layout, int pattern, int flags, int style, int firstVariant, int secondVariant, boolean secondShaded) {
        frameTicks = 0;
        options = flags;
        tileSprites = new Sprite(131104).split(48, 13);
        tileMap = new byte[2052];
        byte[] data;
        // The resource bytes are read once and reused for all five variants of the first and
        // second sprite sets.
        Sprite firstSprite = Item.createSprite(data = getResource(131108), style, firstVariant, false, true, false);
        spriteSets[0] = splitFrames(firstSprite, 0);
        Sprite firstFlipped = Item.createSprite(data, style, firstVariant, true, true, false);
        spriteSets[1] = splitFrames(firstFlipped, 0);
        Sprite secondSprite = Item.createSprite(data, style, secondVariant, false, secondShaded, false);
        spriteSets[2] = splitFrames(secondSprite, 0);
        Sprite secondFlipped = Item.createSprite(data, style, secondVariant, true, secondShaded, false);
        spriteSets[3] = splitFrames(secondFlipped, 0);
        Sprite firstAlternate = Item.createSprite(data, style, firstVariant, false, true, true);
        spriteSets[7] = splitFrames(firstAlternate, 0);
        Sprite partsSheet = new Sprite(131109);
        spriteSets[4] = partsSheet.split(layoutValues[8], layoutValues[9]);
        Sprite pieceSheet = new Sprite(131111);
        spriteSets[5] = new Sprite[10];
        int count;
        for (count = 0; count < spriteSets[5].length; count++) {
            // partInfo holds pairs: a region number, then an anchor. A region number r selects the
            // four shorts regions[4r..4r+3] as x, y, width and height.
            int region = partInfo[count << 1] << 2;
            spriteSets[5][count] = new Sprite(pieceSheet, regions[region], regions[region + 1], regions[region + 2], regions[region + 3]);
            spriteSets[5][count].anchor = partInfo[count * 2 + 1];
        }
        for (int pass = 0; pass < 1; pass++) {
            // One pass only: count ends as the number of frames in frameDims[0], at three bytes
            // per frame, replacing the 10 left by the loop above.
            count = 0 + frameDims[0].length / 3;
        }
        frameOffsets = new byte[count];
        int index = 0;
        for (int pass = 0; pass < 1; pass++) {
            int offset = 0;
            int frames = frameDims[0].length / 3;
            int frame = 0;
            while (frame < frames) {
                int base = frame * 3;
                byte frameWidth = frameDims[0][base];
                byte frameHeight = frameDims[0][base + 1];
                // Each frame's offset is the sum of width times height of the frames before it.
                // For example, frames of 2x3 and 4x1 get offsets 0 and 6. The third byte of each
                // record is not read here.
                frameOffsets[index] = (byte) offset;
                offset += frameWidth * frameHeight;
                frame++;
                index++;
            }
        }
        Sprite markerSheet = new Sprite(131110);
        spriteSets[6] = new Sprite[3];
        for (int k = 0; k < 3; k++) {
            // Shift binds looser than addition, so this is (k + 5) * 4: markers use regions 5, 6
            // and 7, starting at 20, 24 and 28.
            int region = k + 5 << 2;
            spriteSets[6][k] = new Sprite(markerSheet, regions[region], regions[region + 1], regions[region + 2], regions[region + 3]);
        }
        animFirst = 8;
        animLast = 10;
        int baseId = 131105;
        for (int set = animFirst; set <= animLast; set++) {
            // Sets 8, 9 and 10 load resources 131105, 131106 and 131107.
            Sprite sheet = new Sprite(baseId + set - 8);
            spriteSets[set] = new Sprite[4];
            for (int k = 0; k < spriteSets[set].length; k++) {
                // Frames come from a 2x2 grid of 26-pixel cells, taken column by column: k = 1 is
                // (0, 26) and k = 2 is (26, 0).
                int x = k / 2 * 26;
                int y = k % 2 * 26;
                spriteSets[set][k] = new Sprite(sheet, x, y, 26, 26);
            }
        }
        // Left and right border columns
        for (int row = 1; row < 53; row++) {
            // Row r starts at r * 38. Columns 0, 1 and 2 form the left border and columns 37 and
            // 36 the right, for rows 1 to 52.
            tileMap[row * 38] = 20;
            tileMap[row * 38 + 1] = 22;
            tileMap[row * 38 + 2] = 2;
            tileMap[row * 38 + 38 - 1] = 18;
            tileMap[row * 38 + 38 - 2] = 16;
        }
        // Top and bottom border rows
        for (int col = 1; col < 37; col++) {
            // Offsets 38 and 76 reach rows 1 and 2. 1976 and 2014 are rows 52 and 53 (52 * 38 and
            // 53 * 38).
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
        try {
            // Corner cells as row * 38 + col: 39 is (1,1), 37 is (0,37), 74 is (1,36), 1977 is
            // (52,1), 2012 is (52,36) and 2051 is the last cell (53,37).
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
        // Layout 4 uses tile 18 for both goals, layouts 2 and 3 use 18 on the left and 34 on the
        // right, and every other layout uses 34 for both.
        if (layout == 4) {
            goalTileLeft = 18;
            goalTileRight = 18;
        } else if (layout != 3 && layout != 2) {
            goalTileLeft = 34;
            goalTileRight = 34;
        } else {
            goalTileLeft = 18;
            goalTileRight = 34;
        }
        sideTile = 20;
        topTile = 26;
        cornerTile = 18;
        bottomTile = 40;
        // Every pattern fills a 49-row by 33-column interior at map cell (row + 3, col + 3). A
        // pattern not listed leaves the interior at 0.
        switch (pattern) {
            case 0:
                for (int row = 0; row < 49; row++) {
                    for (int col = 0; col < 33; col++) {
                        if (row == 48 && col == 32) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 2;
                        } else if (row == 0 && col == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 2;
                        } else if (row == 48) {
                            // Addition binds tighter than &, so this index is ((col & 2) + row) &
                            // 3. Here row is 48, so col 2 gives 12 + 2.
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = edgeTiles[12 + ((col & 2) + row & 3)];
                        } else if (col == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = edgeTiles[0 + (row & 3)];
                        } else if (col == 32) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = edgeTiles[8 + ((col + 1 & 2) + row & 3)];
                        } else if (row == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = edgeTiles[4 + (col & 3)];
                        } else {
                            // The index stays in edgeTiles[16..23]: the low two bits come from
                            // ((row & 2) + col) & 3, and odd rows add 4.
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = edgeTiles[16 + ((row & 2) + col & 3) + ((row & 1) << 2)];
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
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = edgeTiles[8 + (col + 2 & 3)];
                        } else if (row == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = edgeTiles[4 + (col + 2 & 3)];
                        } else {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = edgeTiles[28 + (col & 3)];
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
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = edgeTiles[0 + (row & 3)];
                        } else if (col == 32) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = edgeTiles[8 + (row + 2 & 3)];
                        } else if (row == 0) {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = 2;
                        } else {
                            tileMap[(row + 2 + 1) * 38 + col + 2 + 1] = edgeTiles[24 + (row & 3)];
                        }
                    }
                }
                break;
            default:
                break;
        }
        anchorPoints = new int[20];
        screenToIso(0, -markerOffsets[0], projected);
        // anchorPoints holds ten (x, y) pairs, each projected from a marker offset and then
        // shifted by layoutValues and piece sizes.
        anchorPoints[0] = projected[0] - layoutValues[2];
        anchorPoints[1] = projected[1] - layoutValues[3];
        screenToIso(0, -markerOffsets[1], projected);
        anchorPoints[2] = projected[0] - layoutValues[0];
        anchorPoints[3] = projected[1] - layoutValues[1];
        screenToIso(0, -markerOffsets[2], projected);
        short width3 = spriteSets[5][3].width;
        short height3 = spriteSets[5][3].height;
        short width4 = spriteSets[5][4].width;
        short height4 = spriteSets[5][4].height;
        short width2 = spriteSets[5][2].width;
        short height2 = spriteSets[5][2].height;
        // spanX and spanY are the total width and height of pieces 2, 3 and 4 placed together.
        // Halving them centres that group on the projected marker point.
        int spanX = width3 + width2 - width4 - layoutValues[4];
        int spanY = height4 + height2 - height3 - layoutValues[5];
        projected[0] -= spanX / 2;
        projected[1] -= spanY / 2 + height3;
        anchorPoints[6] = projected[0];
        anchorPoints[7] = projected[1];
        anchorPoints[4] = projected[0] + width3;
        anchorPoints[5] = projected[1] - layoutValues[5];
        anchorPoints[8] = projected[0] + width3 + width2 - width4 - layoutValues[4];
        anchorPoints[9] = projected[1] + height2 - layoutValues[5];
        projected[0] -= width4;
        projected[1] += height3;
        anchorPoints[14] = projected[0];
        anchorPoints[15] = projected[1];
        anchorPoints[10] = projected[0] - layoutValues[4];
        anchorPoints[11] = projected[1] + height4;
        anchorPoints[12] = projected[0] + width2 - layoutValues[4];
        anchorPoints[13] = projected[1] + height4 + height2 - height3 - layoutValues[5];
        screenToIso(0, -markerOffsets[4], projected);
        anchorPoints[16] = projected[0] - width2 / 2 - layoutValues[6];
        anchorPoints[17] = projected[1] - height2 / 2 - layoutValues[7];
        screenToIso(0, -markerOffsets[3], projected);
        anchorPoints[18] = projected[0] - width2 / 2 + layoutValues[6];
        anchorPoints[19] = projected[1] - height2 / 2 + layoutValues[7];
        // resetTrail reads targetCell and targetLevel, so those must be valid before this point.
        resetTrail();
        sceneReady = true;
        sceneVisible = true;
        setAnimation(1);
        // Entries 0 to 21 are units and entry 22 is the target, so drawOrder starts as the
        // identity 0..22 and depthKeys has the same 23 slots.
        drawOrder = new byte[23];
        depthKeys = new short[23];
        for (int k = 0; k < 22; k++) {
            drawOrder[k] = (byte) k;
        }
        drawOrder[22] = 22;
        // Bit 2 of options seeds five random values into every third slot: 0, 3, 6, 9 and 12.
        if ((options & 2) != 0) {
            int k = 0;
            int slot = 0;
            while (k < 5) {
                randomSlots[slot] = randomInt(6);
                k++;
                slot += 3;
            }
        }
    }

    /**
     * Only sprite references are dropped. tileMap, anchorPoints and the draw arrays stay allocated
     * until the next initField.
     */
    public static final void releaseField() {
        tileSprites = null;
        for (int k = 0; k < 11; k++) {
            spriteSets[k] = null;
        }
        highlightSprite = null;
        overlaySprite = null;
    }

    public static final void setViewMode(int mode) {
        if (mode != viewMode) {
            viewMode = mode;
        }
    }

    public static final void resetTrail() {
        targetX = cellToX(targetCell.x);
        targetY = levelToY(targetLevel);
        targetZ = cellToZ(targetCell);
        for (int k = 0; k < 24; k += 3) {
            trail[k] = (short) targetX;
            trail[k + 1] = (short) targetY;
            trail[k + 2] = (short) targetZ;
        }
        // Setting -1 first makes the following setViewMode(1) always see a change, even if the
        // mode was already 1.
        viewMode = -1;
        setViewMode(1);
    }

    /**
     * Also refreshes targetX, targetY and targetZ. The result is -100 only when targetX < -5369
     * and 100 only when targetX > 5369; otherwise it is 0.
     */
    private static int edgeDirection() {
        targetX = cellToX(targetCell.x);
        targetY = levelToY(targetLevel);
        targetZ = cellToZ(targetCell);
        if (targetX < 0) {
            if (targetX - 15 + 5184 < -200) {
                return -100;
            }
        } else if (targetX + 15 - 5184 > 200) {
            return 100;
        }
        return 0;
    }

    public static final void setFocusIndex(int index) {
        focusIndex = index;
    }

    public static final void resetFocusPoint(int x, int z) {
        focusPointX = 0;
        focusPointZ = 0;
    }

    /**
     * Stages 1, 2 and 9 take one travel step and update the view at once, so they are placed
     * correctly on their first frame. Stage 8 only starts its travel.
     */
    public static final void enterIntroStage(int stage) {
        switch (stage) {
            case 1:
                {
                    startTravel(0, 3456, 0, 0, 800);
                    stepTravel();
                    updateView(256);
                    break;
                }
            case 2:
                {
                    startTravel(2073, -3456, -2073, -3456, 800);
                    stepTravel();
                    updateView(256);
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
                    stepTravel();
                    updateView(zoomLevel);
                    focusIndex = 22;
                    break;
                }
            default:
                break;
        }
        introStage = stage;
    }

    /**
     * Advances the sequence 0 -> 1 -> 2 -> 8 -> 9, moving on when stepTravel reports it is
     * finished. Stage 9 has no case, so it stays and is returned to the caller.
     */
    public static final int updateIntro() {
        if ((options & 2) != 0) {
            updateRandomEffects();
        }
        switch (introStage) {
            case 0:
                enterIntroStage(1);
                break;
            case 1:
                {
                    boolean finished = stepTravel();
                    updateView(zoomLevel);
                    if (finished) {
                        enterIntroStage(2);
                    }
                    break;
                }
            case 2:
                {
                    boolean finished = stepTravel();
                    updateView(zoomLevel);
                    stepAnimation();
                    if (finished) {
                        enterIntroStage(8);
                    }
                    break;
                }
            case 8:
                {
                    boolean finished = stepTravel();
                    updateView(zoomLevel);
                    stepAnimation();
                    if (finished) {
                        enterIntroStage(9);
                    }
                    break;
                }
            default:
                break;
        }
        return introStage;
    }

    public static final void updateScene() {
        targetX = cellToX(targetCell.x);
        targetY = levelToY(targetLevel);
        targetZ = cellToZ(targetCell);
        // The spin only advances while targetLevel is 0, using whichever step component has the
        // larger magnitude.
        if (targetLevel == 0) {
            int step;
            if (Math.abs(targetStep.x) > Math.abs(targetStep.y)) {
                step = targetStep.x;
            } else {
                step = targetStep.y;
            }
            // Counts the 120-degree boundaries crossed. From 110 with a step of 20 it is 130 / 120
            // - 110 / 120 = 1, so spinFrame cycles through 0, 1 and 2.
            int turns = (spinAngle + step) / 120 - spinAngle / 120;
            if ((spinFrame += turns) >= 3) {
                spinFrame = 0;
            } else if (spinFrame < 0) {
                spinFrame = 2;
            }
            // A single wrap keeps the angle in 0..359 only while the step magnitude is below 360.
            if ((spinAngle += step) >= 360) {
                spinAngle -= 360;
            } else if (spinAngle < 0) {
                spinAngle += 360;
            }
        }
        // The history shifts one triple toward the end every second call. Slot 0 is overwritten
        // with the current position on every call.
        if (++trailTick >= 2) {
            trailTick = 0;
            int k = 24;
            while (--k >= 3) {
                trail[k] = trail[k - 3];
            }
        }
        trail[0] = (short) targetX;
        trail[1] = (short) targetY;
        trail[2] = (short) targetZ;
        // Interpolates from the oldest triple (21..23) toward the next (18..20) by trailTick / 2.
        // With values 10 and 30 and trailTick 1, the result is 10 + 20 / 2 = 20.
        trailTail[0] = (short) (trail[21] + trailTick * (trail[18] - trail[21]) / 2);
        trailTail[1] = (short) (trail[22] + trailTick * (trail[19] - trail[22]) / 2);
        trailTail[2] = (short) (trail[23] + trailTick * (trail[20] - trail[23]) / 2);
        screenToIso(targetZ, -targetX, projected);
        // Depth is the negated projected y. Sorting is ascending, so the smallest key is drawn
        // first.
        depthKeys[22] = (short) -projected[1];
        int sourceX = targetX;
        int sourceZ = targetZ;
        // focusIndex 23 follows the free focus point, 0 to 21 follow that unit, and 22 (or
        // anything higher) follows the target.
        if (focusIndex == 23) {
            sourceX = focusPointX;
            sourceZ = focusPointZ;
        } else if (focusIndex < 22) {
            sourceX = cellToX((currentUnit = units[focusIndex]).position.x);
            sourceZ = cellToZ(currentUnit.position);
        }
        // The camera focus is clamped to plus or minus focusLimitX and focusLimitZ.
        if (sourceX < -focusLimitX) {
            focusX = -focusLimitX;
        } else if (sourceX > focusLimitX) {
            focusX = focusLimitX;
        } else {
            focusX = sourceX;
        }
        if (sourceZ < -focusLimitZ) {
            focusZ = -focusLimitZ;
        } else if (sourceZ > focusLimitZ) {
            focusZ = focusLimitZ;
        } else {
            focusZ = sourceZ;
        }
        updateView(zoomLevel);
        for (int k = 0; k < 22; k++) {
            // Units in state 13 or 14 keep their previous depth key but stay in the sort.
            if ((currentUnit = units[k]).state != 14 && currentUnit.state != 13) {
                int unitX = cellToX(currentUnit.position.x);
                int unitZ;
                screenToIso(unitZ = cellToZ(currentUnit.position), -unitX, projected);
                depthKeys[k] = (short) -projected[1];
            }
        }
        if (stepAnimation()) {
            idlePose = randomInt(4);
        }
        // Bubble sort of the draw order by depth
        int limit = 22;
        int swapped;
        do {
            swapped = 0;
            // k + 1 reaches index 22, so all 23 entries take part. After each pass the last
            // compared entry is in place, so limit shrinks by one.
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
        if ((options & 2) != 0) {
            updateRandomEffects();
        }
        frameTicks++;
    }
}
