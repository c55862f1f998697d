import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Static state and drawing for the map view. Clip tests assume a 240x320 screen. Anchors use the
 * MIDP Graphics bits 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP and 32 BOTTOM.
 */
public final class Utils extends BaseCanvas implements Runnable, CommandListener {

    public static boolean running;
    private static Sprite currentLayer;
    private static Ball firstPanel;
    private static Ball difficultyMenu;
    private static Ball detailMenu;
    private static int[] angleTable;
    private static byte[][] byteGroups;
    private static byte[][] spriteData;
    private static int[] gridBuf;
    private static int[] spriteRows;
    private static int maxSpriteSize;
    private static byte[] dataBytes;
    private static byte[] dataBuffer;
    public static boolean initialized;
    private static byte[] drawOrder;
    private static int camX;
    private static int camY;
    private static int camZ;
    private static int effectFrame;
    private static int tickCounter;
    private static int animMode;
    private static int clampedX;
    private static int clampedZ;
    private static int scrollX;
    private static int scrollY;
    private static int startX;
    private static int startY;
    private static int endX;
    private static int endY;
    private static int travelDuration;
    private static int travelStep;
    private static final int[][] colorRamps = new int[2][];
    private static int modeIndex;
    public static boolean active;
    /**
     * Eight entries of three shorts (x, height, z). drawMap reads entries 0 to 6.
     */
    private static final short[] history = new short[24];
    private static final short[] interp = new short[3];
    private static int groupStart;
    private static int groupEnd;
    public static int flags;
    private static final short[] starPoints = new short[16];
    private static final int[] colorTable2 = new int[15];
    private static byte[] tileMap;
    private static int cameraX;
    private static int cameraY;
    private static Sprite[] backgroundTiles;
    private static final Sprite[][] glyphSets = new Sprite[11][];
    private static Sprite currentSprite;
    private static byte[] rawData;
    private static short[] curveA;
    private static short[] curveB;
    private static int[] anchorPoints;
    private static short[] curveE;
    private static Sprite backgroundSprite;
    private static int screenWidth;
    private static int screenHeight;
    private static int boardLimitX;
    private static int boardLimitY;
    private static int cellWidth;
    private static int cellHeight;
    private static int startRow;
    private static int endRow;
    /**
     * Pairs of alternates for stepAnimation. Offsets 0, 2, 4 and 6 feed the checker with startRow,
     * then cellWidth, cellHeight and endRow.
     */
    private static byte[] colorIndexes;
    private static Actor currentActor;
    private static final int[] projectedXY = new int[2];
    private static final int[] tempScreenPos = new int[2];
    public static Team homeTeam;
    public static Team awayTeam;
    public static Actor[] actors;

    /**
     * Resets the tick count so a new mode begins a full cycle. Values other than 1 or 2 stop the
     * swapping.
     */
    private static void setAnimMode(int v) {
        tickCounter = 0;
        if (v == 1) {
            animMode = 1;
        } else if (v == 2) {
            animMode = 2;
        } else {
            animMode = 0;
        }
    }

    /**
     * Acts only on every second call and returns true once per four calls. Counts 2 and 4 give
     * steps 1 and 0, and step 0 resets the counter. A checker value of 34 is never replaced.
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
            if (boardLimitX != 34) {
                boardLimitX = colorIndexes[0 + i];
            }
            if (boardLimitY != 34) {
                boardLimitY = colorIndexes[0 + i];
            }
            cellWidth = colorIndexes[2 + i];
            cellHeight = colorIndexes[4 + i];
            startRow = colorIndexes[0 + i];
            endRow = colorIndexes[6 + i];
        }
        if (step == 0) {
            tickCounter = 0;
            return true;
        }
        return false;
    }

    public static final void drawMap(Graphics graphics) {
        int ox = -cameraX;
        int oy = -cameraY;
        Graphics g = graphics;
        isoToScreen(-ox - 48, -oy - 25, projectedXY);
        // A negative coordinate is moved back one 216-unit tile, so the division below starts one
        // tile earlier than truncation alone would.
        if (projectedXY[0] < 0) {
            projectedXY[0] -= 216;
        }
        if (projectedXY[1] < 0) {
            projectedXY[1] -= 216;
        }
        // 5184 is 24 and 3456 is 16 tiles of 216, shifting the origin by whole tiles. The 756
        // below is three and a half tiles.
        int tileRow = (projectedXY[1] + 5184) / 216;
        int tileCol = (projectedXY[0] + 3456) / 216;
        screenToIso(tileCol * 216 - 3456 - 756, tileRow * 216 - 5184 - 756, projectedXY);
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
                // Off-board cells keep the checker pattern. Columns 0 and 37 and rows 0 and 53 are
                // edges, with corners excepted. Interior cells come from tileMap with a row stride
                // of 38.
                int tile = ((currentTileRow + currentTileCol) & 1) == 0 ? boardLimitY : boardLimitX;
                if (currentTileCol == 0) {
                    if (currentTileRow > 0 && currentTileRow < 53) {
                        tile = cellWidth;
                    }
                } else if (currentTileCol == 37) {
                    if (currentTileRow > 0 && currentTileRow < 53) {
                        tile = startRow;
                    }
                } else {
                    if (currentTileRow >= 0 && currentTileRow <= 53 && currentTileCol >= 0 && currentTileCol <= 37) {
                        if (currentTileRow == 0) {
                            tile = cellHeight;
                        } else if (currentTileRow == 53) {
                            tile = endRow;
                        } else {
                            tile = tileMap[currentTileRow * 38 + currentTileCol];
                        }
                    }
                }
                // Each tile value indexes a pair in rawData: the sprite index, then its transform.
                backgroundTiles[rawData[tile]].draw(g, baseX + ox, baseY + 25 + oy, rawData[tile + 1], 33);
            }
            // Within a screen row the walk moves one cell diagonally, 48 pixels right per tile.
            currentTileRow--;
            currentTileCol++;
            baseX += 48;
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
                g.setColor(16777215);
                int pointIndex = 0;
                // curveB holds a point count per polyline and curveA the flat x,y pairs. A
                // polyline of n points draws n-1 segments, and the extra 2 skips its last point,
                // so a count of 0 still consumes one point.
                for (int i = 0; i < curveB.length; i++) {
                    short count = curveB[i];
                    for (int p = 1; p < count; p++) {
                        g.drawLine(curveA[pointIndex++] + ox, curveA[pointIndex++] + oy, curveA[pointIndex] + ox, curveA[pointIndex + 1] + oy);
                    }
                    pointIndex += 2;
                }
                screenToIso(-4212, -5508, projectedXY);
                int bx = projectedXY[0] + ox;
                int by = projectedXY[1] + oy;
                int k = groupStart;
                int j = 0;
                // One glyph pair per three cells along the 54-row edge. The group advances at j =
                // 3, 6 and so on, because -1/3 truncates to 0, and it cycles through
                // groupStart..groupEnd. Positions right of the screen are skipped, and the walk
                // stops once it leaves the left side.
                while (j < 54) {
                    if (j / 3 != (j - 1) / 3) {
                        k++;
                        if (k > groupEnd) {
                            k = groupStart;
                        }
                    }
                    if (bx - 26 < 240) {
                        if (bx + 26 < 0) {
                            break;
                        }
                        if (j % 3 == 0) {
                            glyphSets[k][0].draw(g, bx, by + 25, 0, 24);
                            glyphSets[k][1].draw(g, bx, by + 25 + 14 - 1, 0, 36);
                        }
                    }
                    j++;
                    bx -= 24;
                    by += 12;
                }
                screenToIso(-3780, -5940, projectedXY);
                bx = projectedXY[0] + ox;
                by = projectedXY[1] + oy;
                int groupIndex = groupEnd;
                j = 0;
                // This edge runs the other way, so groups cycle downward and the walk stops at the
                // right side.
                while (j < 38) {
                    if (j / 3 != (j - 1) / 3) {
                        groupIndex--;
                        if (groupIndex < groupStart) {
                            groupIndex = groupEnd;
                        }
                    }
                    if (bx + 26 >= 0) {
                        if (bx - 26 >= 240) {
                            break;
                        }
                        if (j % 3 == 0) {
                            glyphSets[groupIndex][2].draw(g, bx, by + 25 + 14 - 1, 0, 40);
                            glyphSets[groupIndex][3].draw(g, bx, by + 25, 0, 20);
                        }
                    }
                    j++;
                    bx += 24;
                    by += 12;
                }
                // Anchors 1 to 9 go beneath the units; anchor 0 is drawn after them.
                for (int a = 1; a <= 9; a++) {
                    int px = anchorPoints[a << 1] + ox;
                    int py = anchorPoints[(a << 1) + 1] + oy;
                    if (px < 240 && py < 320) {
                        currentSprite = glyphSets[5][a];
                        if (px > -currentSprite.width && py > -currentSprite.height) {
                            currentSprite.draw(g, px, py);
                        }
                    }
                }
                // drawOrder is walked from its last entry down. The value 22 marks the node-4
                // sprite at camX, camY, camZ; every other value indexes actors.
                int ui = 23;
                while (--ui >= 0) {
                    byte unit = drawOrder[ui];
                    if (unit == 22) {
                        screenToIso(camZ, -camX, projectedXY);
                        projectedXY[0] += ox;
                        projectedXY[1] += oy;
                        // The offset is half of curveE[8], rounded up.
                        glyphSets[6][1].draw(g, projectedXY[0] - (curveE[8] + 1 >> 1), projectedXY[1], glyphSets[6][1].variant, 6);
                        if (active) {
                            // The band spans from 3/4 to 1/4 of curveE[9] above each point.
                            // Segment seg joins history entry seg-1 to entry seg, and the last
                            // quad joins entry 6 to interp. Each colour ramp needs at least seven
                            // entries.
                            int top = curveE[9] * 3 >> 2;
                            int bottom = curveE[9] >> 2;
                            for (int seg = 1; seg < 7; seg++) {
                                int hi = seg * 3;
                                g.setColor(colorRamps[modeIndex][seg - 1]);
                                screenToIso(history[hi + 2], -history[hi], tempScreenPos);
                                tempScreenPos[0] += ox;
                                tempScreenPos[1] += oy;
                                int x0 = projectedXY[0];
                                int y0 = projectedXY[1] - history[hi - 3 + 1];
                                int x1 = tempScreenPos[0];
                                int y1 = tempScreenPos[1] - history[hi + 1];
                                fillQuad(g, x0, y0 - top, x0, y0 - bottom, x1, y1 - top, x1, y1 - bottom);
                                projectedXY[0] = tempScreenPos[0];
                                projectedXY[1] = tempScreenPos[1];
                            }
                            screenToIso(interp[2], -interp[0], tempScreenPos);
                            tempScreenPos[0] += ox;
                            tempScreenPos[1] += oy;
                            g.setColor(colorRamps[modeIndex][6]);
                            int x0 = projectedXY[0];
                            int y0 = projectedXY[1] - history[19];
                            int x1 = tempScreenPos[0];
                            int y1 = tempScreenPos[1] - interp[1];
                            fillQuad(g, x0, y0 - top, x0, y0 - bottom, x1, y1 - top, x1, y1 - bottom);
                        }
                        drawSprite(g, 4, effectFrame, ox, oy, camX, camY, camZ, 33);
                        continue;
                    }
                    currentActor = actors[unit];
                    // Behaviors 13 and 14 are skipped. Actors 0 to 10 use sets 0 and 1, the rest
                    // use 2 and 3, chosen by facing.
                    if (currentActor.behavior != 14 && currentActor.behavior != 13) {
                        if (unit < 11) {
                            if (currentActor.profile.facingLeft) {
                                drawUnit(g, 1, ox, oy);
                            } else {
                                drawUnit(g, 0, ox, oy);
                            }
                        } else if (currentActor.profile.facingLeft) {
                            drawUnit(g, 3, ox, oy);
                        } else {
                            drawUnit(g, 2, ox, oy);
                        }
                    }
                }
                int px = anchorPoints[0] + ox;
                int py = anchorPoints[1] + oy;
                if (px < 240 && py < 320) {
                    currentSprite = glyphSets[5][0];
                    if (px > -currentSprite.width && py > -currentSprite.height) {
                        currentSprite.draw(g, px, py);
                    }
                }
                // Drawn last so it lands above everything else. This is the nearest unit of the
                // team with a target, checking the away team first, or else every actor with
                // behavior 15 or 16.
                if (initialized) {
                    currentActor = null;
                    if (awayTeam.target != null) {
                        currentActor = awayTeam.nearestUnit;
                    } else if (homeTeam.target != null) {
                        currentActor = homeTeam.nearestUnit;
                    }
                    if (currentActor != null) {
                        drawUnit(g, currentActor.profile.spriteIndex, ox, oy);
                    } else {
                        for (int i = 0; i < 22; i++) {
                            currentActor = actors[i];
                            if (currentActor.behavior == 16 || currentActor.behavior == 15) {
                                drawUnit(g, currentActor.profile.spriteIndex, ox, oy);
                            }
                        }
                    }
                }
                if ((flags & 2) != 0) {
                    g.setColor(12177630);
                    int count = 0;
                    int i = 0;
                    while (count < 5) {
                        // colorTable2 holds five triples of size, x and y.
                        int size = colorTable2[i];
                        // The double modulo keeps wrapped positions non-negative: -10 becomes 230.
                        int fx = ((colorTable2[i + 1] + ox) % 240 + 240) % 240;
                        int fy = ((colorTable2[i + 2] + oy) % 320 + 320) % 320;
                        g.fillRect(fx + (size >> 1), fy - size, 2, 2);
                        g.fillRect(fx - (size >> 1), fy - size, 2, 2);
                        count++;
                        i += 3;
                    }
                    for (int s = 0; s < 8; s++) {
                        g.setColor(blendColor(9022387, 11259349, s, 7));
                        short sx = starPoints[s << 1];
                        short sy = starPoints[(s << 1) + 1];
                        g.drawLine(sx, sy, sx + 12 + (s << 1) / 7, sy + 24 + (s << 2) / 7);
                    }
                }
                return;
            }
        }
    }

    public static final void drawBackground(Graphics graphics, int x, int y) {
        backgroundSprite.draw(graphics, x + (screenWidth >> 1), y + (screenHeight >> 1), 0, 3);
    }

    private static final int scaleCoordX(int x) {
        // Maps [1280, 43136] onto [-5184, 5184], the same span drawMap uses for rows.
        return (x - 1280) * 10368 / 41856 - 5184;
    }

    private static int scaleCoordY(int y) {
        return y * 10368 / 41856 / 9;
    }

    /**
     * Reads v.y and maps [1280, 22720] onto [-3456, 3456], the column span in drawMap.
     */
    private static final int scaleUnitX(Vec2 v) {
        return (v.y - 1280) * 6912 / 21440 - 3456;
    }

    private static final void startTravel(int sx, int sy, int ex, int ey, int len) {
        startX = sx;
        startY = sy;
        endX = ex;
        endY = ey;
        travelDuration = 800;
        travelStep = 0;
    }

    /**
     * Moves 800 units per step along a straight line. Start and end must differ: equal points give
     * len 0, and the division throws ArithmeticException. From (0,0) to (3000,4000), len is 5000,
     * so travelStep 1 gives (480,640). At travelStep 7 both axes overshoot and the position snaps
     * to the end.
     */
    private static final boolean advanceTravel() {
        int dx = endX - startX;
        int dy = endY - startY;
        int len = isqrt(dx * dx + dy * dy);
        int t = travelStep * travelDuration;
        clampedX = startX + t * dx / len;
        clampedZ = startY + t * dy / len;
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
     * Closes delta/256 of the gap per call; from 0 toward 1000 with delta 64 gives 250.
     * Subtracting 120 and 160 centres the 240x320 view.
     */
    private static final void updateCamera(int delta) {
        scrollX += (clampedX - scrollX) * delta >> 8;
        scrollY += (clampedZ - scrollY) * delta >> 8;
        screenToIso(scrollY, -scrollX, projectedXY);
        cameraX = projectedXY[0] - 120;
        cameraY = projectedXY[1] - 160;
    }

    private static final void drawUnitLabel(Graphics graphics, String text, int x, int y) {
        int px = scaleCoordX(currentActor.pos.x);
        int py = scaleUnitX(currentActor.pos);
        screenToIso(py, -px, projectedXY);
        // A shadow copy in font 3 goes one pixel down-right first, then the text in font 0, both
        // lifted 30 pixels.
        drawString(3, graphics, text, projectedXY[0] + x + 1, projectedXY[1] + y - 30 + 1, 33);
        drawString(0, graphics, text, projectedXY[0] + x, projectedXY[1] + y - 30, 33);
    }

    public static final int getUnitSize(int typeIdx) {
        // Below 9 this is the animation's column count; from 9 on it is the frame sequence length.
        return typeIdx < 9 ? byteGroups[0][typeIdx * 3] : dataBuffer[(typeIdx - 9 << 1) + 1];
    }

    /**
     * Scales by 4.5 and 8.625 through the 64 divisor, so (64, 0) gives (288, -288). The shifts
     * floor negative values.
     */
    private static final void isoToScreen(int worldX, int worldZ, int[] out) {
        int px = worldX * 288 + worldZ * 552;
        int py = worldZ * 552 - worldX * 288;
        out[0] = px >> 6;
        out[1] = py >> 6;
    }

    /**
     * Projects world (z, -x) onto the screen at 2:1, so (90, 0) gives (10, 5). Division truncates
     * toward zero, so (-95, 0) gives (-10, -5).
     */
    private static final void screenToIso(int x, int y, int[] out) {
        out[0] = (x - y) / 9;
        out[1] = (x + y) / 18;
    }

    private static final void drawUnit(Graphics graphics, int teamIdx, int centerX, int centerY) {
        int x = scaleCoordX(currentActor.pos.x);
        int z = scaleUnitX(currentActor.pos);
        // Adds 90 degrees, landing in 0..359 for any heading of -450 or more.
        int heading = (currentActor.heading + 450) % 360;
        if (currentActor.controlType == 1) {
            teamIdx = 7;
        }
        int hashedBase;
        int frame;
        if (currentActor.state < 9) {
            hashedBase = currentActor.state;
            frame = currentActor.frame;
        } else {
            // states from 9 on are sequences of (animation, frame) pairs
            int fi = currentActor.state - 9 << 1;
            byte seqLength = dataBuffer[fi + 1];
            int rs = dataBuffer[fi] + (currentActor.frame % seqLength << 1);
            hashedBase = dataBuffer[rs];
            frame = dataBuffer[rs + 1];
        }
        int meta = hashedBase * 3;
        byte cols = byteGroups[0][meta];
        byte rows = byteGroups[0][meta + 1];
        int dirStep = 360 / rows;
        // Centres each direction on its step. With 8 rows (45 degrees), a rotated heading of 90
        // gives (3 + 157 / 45) % 8 = 6.
        int dir = (3 + (heading + 360 - 315 + dirStep / 2) / dirStep) % rows;
        int firstSprite = dataBytes[hashedBase + 0] & 0xff;
        // Taken before dir is folded, because buildSprites stores every direction, mirrored ones
        // included. The folded dir below only selects frame data.
        int spriteIdx = firstSprite + frame % cols + dir * cols;
        boolean flipped = false;
        // Directions 4 to 6 reuse source rows 2 to 0 mirrored, and 7 reuses row 4.
        if (rows == 8) {
            if (dir == 7) {
                dir = 4;
            } else if (dir >= 4) {
                dir = 6 - dir;
                flipped = true;
            }
        }
        byte firstFrame = byteGroups[0][meta + 2];
        int ss = firstFrame + frame % cols + dir * cols;
        // Records in spriteData[0] are six bytes. Byte 2 serves as the width and byte 4 as the
        // horizontal offset, which is mirrored when the frame is flipped.
        byte baseWidth = spriteData[0][firstFrame * 6 + 2];
        int offsetX;
        if (flipped) {
            offsetX = baseWidth - spriteData[0][ss * 6 + 4] - spriteData[0][ss * 6 + 2];
        } else {
            offsetX = spriteData[0][ss * 6 + 4] - (baseWidth >> 1);
        }
        // Flag bit 1 switches the shadow to frame 2 centred on the unit. Otherwise frame 0 is
        // shifted left by half the unit sprite's width.
        if ((flags & 1) != 0) {
            drawSprite(graphics, 6, 2, centerX, centerY, x, 0, z, 3);
        } else {
            drawSprite(graphics, 6, 0, centerX - (glyphSets[teamIdx][spriteIdx].width >> 1), centerY, x, 0, z, 6);
        }
        drawSprite(graphics, teamIdx, spriteIdx, centerX + offsetX, centerY, x, 0, z, 36);
    }

    /**
     * worldY lifts the sprite up the screen. Sprites wholly off the 240x320 screen are skipped.
     */
    private static final void drawSprite(Graphics graphics, int node, int frame, int screenX, int screenY, int worldX, int worldY, int worldZ, int anchor) {
        screenToIso(worldZ, -worldX, projectedXY);
        screenX += projectedXY[0];
        screenY = screenY + projectedXY[1] - worldY;
        currentSprite = glyphSets[node][frame];
        if ((anchor & 8) != 0) {
            screenX -= currentSprite.width;
        } else if ((anchor & 1) != 0) {
            screenX -= currentSprite.width >> 1;
        }

        if ((anchor & 32) != 0) {
            screenY -= currentSprite.height;
        } else if ((anchor & 2) != 0) {
            screenY -= currentSprite.height >> 1;
        }

        if (screenX < 240 && screenY < 320 && screenX > -currentSprite.width && screenY > -currentSprite.height) {
            currentSprite.draw(graphics, screenX, screenY);
        }
    }

    /**
     * The first pass sizes the array exactly. Sprites then follow group by group, at dir * cols +
     * col within each group.
     */
    private static final Sprite[] buildSprites(Sprite sprite, int slot) {
        int count = byteGroups[0].length / 3;
        int total = 0;

        for (int index = 0; index < count; ++index) {
            int baseIndex = index * 3;
            total += byteGroups[0][baseIndex] * byteGroups[0][baseIndex + 1];
        }

        Sprite[] sprites = new Sprite[total];
        int spriteIndex = 0;

        for (int index = 0; index < count; ++index) {
            int baseIndex = index * 3;
            byte colCount = byteGroups[0][baseIndex];
            byte dirs = byteGroups[0][baseIndex + 1];
            int first = byteGroups[0][baseIndex + 2] & 0xff;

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
                    int si = 6 * (first + col + srcDir * colCount);
                    sprites[spriteIndex] = new Sprite(sprite, spriteData[0][si] & 0xff, spriteData[0][si + 1] & 0xff, spriteData[0][si + 2] & 0xff,
                            spriteData[0][si + 3] & 0xff);
                    if (flipped) {
                        // Mirrored directions are marked with variant 2.
                        sprites[spriteIndex].variant = 2;
                    }

                    maxSpriteSize = Math.max(maxSpriteSize, spriteData[0][si + 3]);
                    ++col;
                    ++spriteIndex;
                }
            }
        }

        return sprites;
    }
}
