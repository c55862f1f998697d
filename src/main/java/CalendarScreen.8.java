import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public final class CalendarScreen {
    private Utils host;
    public int mode = 1;
    public int screen;
    public static byte[][] tileData = null;
    private int phase;
    private String title = "";
    private String subtitle = "";
    private int cursorRow2;
    private boolean dirty;
    public byte[][] cardData;
    public byte[][] cardSlots;
    private boolean dirty2;
    private int scrollLimit;
    private int menuIndex;
    private byte animState;
    private int baseY2;
    private char currencySymbol;
    public byte[] cardFlags;

    private Sprite clubLogo;
    private int headerHeight = 88;
    private Sprite[] frames;
    private Sprite[] icons;
    private Sprite alarmItem;
    private int borderWidth;
    private int availableHeight;

    private boolean centered2;
    private int focusCol = 0;
    private int lastCol = 0;
    private int cursorRow = 0;
    private int lastRow = 0;
    private Sprite[] buttons2 = null;
    private int[] activeNav = null;
    private int[] activeLineup = null;
    private int[] colorValues = null;
    private int[] baseStats = null;
    private int[] current = null;
    private int[][] gridValues = null;
    private int column;
    private String[][] cardNames = null;
    private Profile[] players;
    public short[] rowData;

    public String clubName;
    public short awardFlags;
    public short bonusFlagsA;
    public short bonusFlagsB;
    public int currentDay;
    public Calendar calendar;
    public int defaultRating;
    public short[] cellData;
    public short[] cellMarks;
    public short posX;
    public short endPos;

    /**
     * Read in pairs by index, such as 12/13, 14/15 and 20/21, passed together to setItems and
     * setContent.
     */
    private static int[] layoutSizes = { 180, 106, 192, 160, 120, 160, 200, 106, 210, 212, 160, 212, 180, 240, 180, 212,
            180, 90, 96, 160, 120, 160, 160, 64, 192, 256, 192, 192 };
    private int lastA;
    private int lastB;
    private int[] dataSeries;
    private int gapY;

    public boolean needsRebuild;

    private int lineHeight = Utils.lineHeight[0] + 1;

    private String[] lines = null;
    private int columnWidth;
    private int gapSize;
    private Sprite benchPanel;

    private int[] barHeights;
    private int[] barWidths;
    private int[] barOffsets;

    private byte[] bitmapData;
    private int lastSelected;
    private int byteCount;

    private int[] gradientColors;
    private Calendar calendar2 = null;
    private Calendar endCalendar = null;
    /**
     * Value restored when leaving screen 19.
     */
    private byte arrowMask = 6;
    private int[] cardInfo;
    private int[] heightBounds;
    private int selected;
    private int barX;
    private int barY;
    private byte[] cardLocked = null;
    public int eventFlags;
    private int savedState;
    private String footerText;
    private String[] extraLabels;
    private int[] extraValues;

    /**
     * Three lines, one per flag set, in the label order 338, 336, 337.
     */
    private String buildSummary() {
        StringBuffer builder;
        (builder = new StringBuffer()).append(Utils.formatText(379, new String[] { Utils.labels[338] }));
        builder.append(':');
        builder.append(' ');
        builder.append(bitCount(awardFlags));
        builder.append('\n');
        builder.append(Utils.formatText(379, new String[] { Utils.labels[336] }));
        builder.append(':');
        builder.append(' ');
        builder.append(bitCount(bonusFlagsA));
        builder.append('\n');
        builder.append(Utils.formatText(379, new String[] { Utils.labels[337] }));
        builder.append(':');
        builder.append(' ');
        builder.append(bitCount(bonusFlagsB));
        builder.append('\n');
        return builder.toString();
    }

    private int getCellSpan(int index) {
        int span = 1;
        // cellData holds four shorts per cell: flags, day, and two name ids. The flag tests run in
        // this order, so bit 1 (an explicit span in bits 8..11) wins over the fixed spans.
        if ((cellData[index << 2] & 1) != 0)
            span = cellData[index << 2] >> 8 & 0xf;
        else if ((cellData[index << 2] & 0x10) != 0)
            span = 2;
        else if ((cellData[index << 2] & 8) != 0)
            span = 4;
        else if ((cellData[index << 2] & 0x20) != 0)
            span = 1;
        else if ((cellData[index << 2] & 6) != 0)
            span = 8;
        return span;
    }

    private void selectIndex(int index, int direction) {
        columnWidth = index;
        // The cursor sits on the last cell of a group; moving adds the next group's span or
        // subtracts the current one, wrapping at both ends.
        if (columnWidth > 0) {
            if (direction == 1) {
                if (columnWidth + 1 >= cellData.length >> 2)
                    columnWidth = getCellSpan(0) - 1;
                else {
                    int step = getCellSpan(columnWidth + 1);
                    columnWidth += step;
                }
            } else if (direction == -1) {
                columnWidth -= getCellSpan(columnWidth);
                if (columnWidth < 0)
                    columnWidth = (cellData.length >> 2) - 1;
            }
        } else
            columnWidth = getCellSpan(0) - 1;
        int cell = columnWidth;
        int span = getCellSpan(cell);
        int start;
        // First cell of the group the cursor ends on, clamped to 0.
        if ((start = cell - (span - 1)) < 0)
            start = 0;
        short day = cellData[(start << 2) + 1];
        String[] rows = new String[span + 1];
        Calendar cal;
        (cal = Calendar.getInstance()).setTime(new Date(calendar.getTime().getTime()
                - (currentDay - day) * 86400000L));
        // Calendar fields 5, 2 and 1 are day of month, zero-based month (labels 96..107) and year.
        rows[0] = new StringBuffer().append(cal.get(5)).append(" ")
                .append(Utils.labels[96 + cal.get(2)]).append(" ").append(cal.get(1)).toString();
        // Only cells on the same day fill rows; the loop stops at the first later day, and
        // unfilled rows stay null.
        for (int k = start; k < start + span; k++) {
            if (cellData[(k << 2) + 1] == day) {
                StringBuffer text;
                (text = new StringBuffer()).append(formatShortLabel(cellData[(k << 2) + 2]));
                text.append(' ');
                // cellMarks -1 means no result and shows a single dash; otherwise the high byte
                // and the low four bits are the two sides.
                if (cellMarks[k] != -1) {
                    text.append(cellMarks[k] >> 8);
                    text.append(' ');
                    text.append('-');
                    text.append(' ');
                    text.append(cellMarks[k] & 0xf);
                } else {
                    text.append('-');
                }
                text.append(' ');
                text.append(formatShortLabel(cellData[(k << 2) + 3]));
                rows[k + 1 - start] = text.toString();
            } else if (cellData[(k << 2) + 1] > day)
                break;
        }
        int labelIndex = 338;
        // Same bit-to-label pairing as buildSummary: bit 2 gives 336, bit 4 gives 337, anything
        // else 338.
        if ((cellData[start << 2] & 2) != 0)
            labelIndex = 336;
        else if ((cellData[start << 2] & 4) != 0)
            labelIndex = 337;
        setItems(new String[] { Utils.formatText(333, new String[] { Utils.labels[labelIndex] }) }, rows,
                layoutSizes[2], availableHeight / 5 << 2,
                0, true, 0);
        lastB = (availableHeight >> 1) - (gapSize >> 1);
        lastB += icons[0].height;
    }

    private void initMenuLayout() {
        String[] rows = {
                Utils.labels[365],
                Utils.formatText(366, new String[] { Utils.labels[369] }),
                Utils.formatText(366, new String[] { Utils.labels[370] }),
                Utils.formatText(367, new String[] { Utils.labels[369] }),
                Utils.formatText(367, new String[] { Utils.labels[370] }),
                Utils.labels[368]
        };
        int[] counts = new int[6];
        int[] values = new int[6];
        int[] bounds = new int[12];
        for (int i = 0; i < 6; i++) {
            counts[i] = 5;
            values[i] = cardFlags[i];
            // Each of the six rows uses bounds -1..11 with a count of 5, starting from cardFlags.
            bounds[i << 1] = -1;
            bounds[(i << 1) + 1] = 11;
        }
        setItems(rows, counts, values, bounds, null, layoutSizes[12],
                layoutSizes[13]);
        // The mode on entry is kept in column before mode returns to 1.
        column = mode;
        mode = 1;
    }

    private void setupSettings(int flags) {
        String[] rows = {
                Utils.labels[353],
                Utils.labels[145],
                Utils.labels[146],
                Utils.labels[147],
                Utils.labels[325],
                Utils.labels[148],
                Utils.labels[149]
        };
        int[] steps = {
                0,
                1,
                1,
                1,
                1,
                1,
                1
        };
        // Seven four-bit fields packed into flags; the first also picks the tileData entry shown.
        int[] values = {
                flags & 0xf,
                flags >> 4 & 0xf,
                flags >> 8 & 0xf,
                flags >> 12 & 0xf,
                flags >> 16 & 0xf,
                flags >> 20 & 0xf,
                flags >> 24 & 0xf
        };
        // Read as min/max pairs: the first row is a name choice with no numeric range, the others
        // run 0..10.
        int[] bounds = {
                -1,
                -1,
                0,
                10,
                0,
                10,
                0,
                10,
                0,
                10,
                0,
                10,
                0,
                10
        };
        String[] names;
        (names = new String[9])[0] = Utils.labels[136];
        names[1] = Utils.labels[137];
        names[2] = Utils.labels[138];
        names[3] = Utils.labels[139];
        names[4] = Utils.labels[140];
        names[5] = Utils.labels[141];
        names[6] = Utils.labels[142];
        names[7] = Utils.labels[143];
        names[8] = Utils.labels[144];
        setItems(rows, steps, values, bounds, new String[][] {
                names,
                null,
                null,
                null,
                null,
                null,
                null
        }, layoutSizes[20], layoutSizes[21]);
        bitmapData = new byte[11];
        // Reads the first eleven players, so players must hold at least that many.
        for (int i = 0; i < bitmapData.length; i++)
            bitmapData[i] = (byte) (players[i].attributes[0] >> 4);

        setPointData(tileData[flags & 0xf], -1);
        lastSelected = -1;
        gradientColors = null;
        mode = 1;
    }

    private void animateTransition() {
        // Selection and value are read before handleInput so the row change and value change can
        // be detected afterwards.
        int previous = selected;
        int oldInfo = cardInfo[selected];
        handleInput();
        buildLayout(selected, cardInfo[selected], heightBounds[(selected << 1) + 1], previous != selected);
        if (selected == 0 && cardInfo[selected] != oldInfo) {
            defaultRating &= -16;
            defaultRating |= cardInfo[selected] & 15;
            byte[] tiles = tileData[defaultRating & 0xf];
            // A changed row 0 starts a ten-frame glide: barWidths keeps the start positions,
            // barHeights the targets, and byteCount 0 arms it.
            this.barWidths = new int[this.barHeights.length];
            int pairs = tiles.length >> 1;
            for (int i = 0; i < pairs; i++) {
                this.barWidths[i << 1] = this.barOffsets[i << 1];
                this.barWidths[(i << 1) + 1] = this.barOffsets[(i << 1) + 1];
                // Tile values are in 1/64ths of the bench panel size; 32 on a 128-wide panel gives
                // 64.
                this.barHeights[i << 1] = tiles[i << 1] * this.benchPanel.width;
                this.barHeights[i << 1] >>= 6;
                this.barHeights[(i << 1) + 1] = tiles[(i << 1) + 1] * this.benchPanel.height;
                this.barHeights[(i << 1) + 1] >>= 6;
            }
            byteCount = 0;
        } else {
            // defaultRating keeps four bits per row; the shift binds before the xor, so for row 2
            // this clears 0xF00 and stores the new value there.
            defaultRating &= (15 << (selected << 2) ^ 0xFFFFFFFF);
            defaultRating |= cardInfo[selected] << (selected << 2);
        }
        // byteCount -1 means no glide is running; after frame 9 the offsets snap to the targets
        // and the start copy is dropped.
        if (this.byteCount != -1) {
            this.byteCount++;
            if (this.byteCount > 9) {
                this.byteCount = -1;
                this.barWidths = null;
            }
            for (int i = 0; i < this.barHeights.length >> 1; i++) {
                if (this.byteCount < 0) {
                    this.barOffsets[i << 1] = this.barHeights[i << 1];
                    this.barOffsets[(i << 1) + 1] = this.barHeights[(i << 1) + 1];
                } else {
                    // Linear step toward the target in 8.8 fixed point, one tenth per frame: start
                    // 0, target 50, frame 3 gives (12800/10*3)>>8 = 15.
                    this.barOffsets[i << 1] = this.barWidths[i << 1]
                            + ((this.barHeights[i << 1] - this.barWidths[i << 1] << 8) / 10 *
                                    this.byteCount >> 8);
                    this.barOffsets[(i << 1) + 1] = this.barWidths[(i << 1) + 1]
                            + ((this.barHeights[(i << 1) + 1] - this.barWidths[(i << 1) + 1]
                                    << 8)
                                    / 10 * this.byteCount >> 8);
                }
            }
        }
    }

    private void buildPanelRows(int type, int kind) {
        byte[][] cards;
        short startPos;
        int flagMask;
        int titleIndex;
        // Type 21 reads cardData from posX with flag bit 2; any other type reads cardSlots from
        // endPos with bit 4.
        if (type == 21) {
            cards = cardData;
            startPos = posX;
            flagMask = 2;
            titleIndex = 334;
        } else {
            cards = cardSlots;
            startPos = endPos;
            flagMask = 4;
            titleIndex = 335;
        }
        String[][] rows = null;
        String[] names;
        int slot;
        if (kind == 0) {
            (names = new String[8])[0] = " ";
            names[1] = Utils.labels[161];
            names[2] = Utils.labels[162];
            names[3] = Utils.labels[163];
            names[4] = Utils.labels[164];
            names[5] = Utils.labels[165];
            names[6] = Utils.labels[166];
            names[7] = Utils.labels[167];
            // Four groups of five rows: a numbered header row (lock 0) and four card rows (lock
            // -1). Each card uses 8 bytes: a city id and seven numbers, padded to two characters.
            rows = new String[20][8];
            cardLocked = new byte[20];
            slot = 0;
            for (int row = 0; row < rows.length; row++) {
                if (row % 5 == 0) {
                    rows[row][0] = Utils.formatText(327,
                            new String[] { new StringBuffer().append(row / 5 + 1).append("").toString() });
                    cardLocked[row] = 0;
                    for (int col = 1; col < 8; col++)
                        rows[row][col] = names[col];
                    slot = 0;
                } else {
                    cardLocked[row] = -1;
                    rows[row][0] = getCityName(cards[row / 5][slot << 3]);
                    for (int col = 1; col < 8; col++) {
                        String text;
                        if ((text = new String(
                                new StringBuffer().append(cards[row / 5][(slot << 3) + col]).append("").toString()))
                                .length() < 2) {
                            text = new StringBuffer().append(" ").append(text).toString();
                        }
                        rows[row][col] = text;
                    }
                    slot++;
                }
            }
        } else if (kind == 1) {
            rows = new String[12][2];
            cardLocked = new byte[12];
            slot = 0;
            for (int cell = startPos; cell < cellData.length >> 2; cell++) {
                if ((cellData[cell << 2] & flagMask) == flagMask
                        && (cellData[cell << 2] & 8) == 8) {
                    cardLocked[slot * 3] = 0;
                    cardLocked[slot * 3 + 1] = -1;
                    cardLocked[slot * 3 + 2] = -1;
                    rows[slot * 3][0] = Utils.formatText(328,
                            new String[] { new StringBuffer().append(slot + 1).append("").toString() });
                    rows[slot * 3][1] = Utils.labels[332];
                    rows[slot * 3 + 1][0] = getCityName(cellData[(cell << 2) + 2]);
                    rows[slot * 3 + 2][0] = getCityName(cellData[(cell << 2) + 3]);
                    if (cellMarks[cell] != -1) {
                        rows[slot * 3 + 1][1] = new StringBuffer().append(cellMarks[cell] >> 8)
                                .append("").toString();
                        rows[slot * 3 + 2][1] = new StringBuffer().append(cellMarks[cell] & 0xf)
                                .append("").toString();
                    } else {
                        rows[slot * 3 + 1][1] = " ";
                        rows[slot * 3 + 2][1] = " ";
                    }
                    slot++;
                }
                if (slot == 4)
                    break;
            }
        } else if (kind == 2) {
            rows = new String[6][2];
            cardLocked = new byte[6];
            slot = 0;
            for (int cell = startPos; cell < cellData.length >> 2; cell++) {
                if ((cellData[cell << 2] & flagMask) == flagMask
                        && (cellData[cell << 2] & 0x10) == 16) {
                    cardLocked[slot * 3] = 0;
                    cardLocked[slot * 3 + 1] = -1;
                    cardLocked[slot * 3 + 2] = -1;
                    rows[slot * 3][0] = Utils.formatText(329,
                            new String[] { new StringBuffer().append(slot + 1).append("").toString() });
                    rows[slot * 3][1] = Utils.labels[332];
                    rows[slot * 3 + 1][0] = getCityName(cellData[(cell << 2) + 2]);
                    rows[slot * 3 + 2][0] = getCityName(cellData[(cell << 2) + 3]);
                    if (cellMarks[cell] != -1) {
                        rows[slot * 3 + 1][1] = new StringBuffer().append(cellMarks[cell] >> 8)
                                .append("").toString();
                        rows[slot * 3 + 2][1] = new StringBuffer().append(cellMarks[cell] & 0xf)
                                .append("").toString();
                    } else {
                        rows[slot * 3 + 1][1] = " ";
                        rows[slot * 3 + 2][1] = " ";
                    }
                    slot++;
                }
                if (slot == 2)
                    break;
            }
        } else if (kind == 3) {
            rows = new String[3][2];
            cardLocked = new byte[3];
            // Only the first matching cell is shown; rows stay null if none matches.
            for (int cell = startPos; cell < cellData.length >> 2; cell++) {
                if ((cellData[cell << 2] & flagMask) == flagMask
                        && (cellData[cell << 2] & 0x20) == 32) {
                    cardLocked[0] = 0;
                    cardLocked[1] = -1;
                    cardLocked[2] = -1;
                    rows[0][0] = Utils.labels[330];
                    rows[0][1] = Utils.labels[332];
                    rows[1][0] = getCityName(cellData[(cell << 2) + 2]);
                    rows[2][0] = getCityName(cellData[(cell << 2) + 3]);
                    if (cellMarks[cell] != -1) {
                        rows[1][1] = new StringBuffer().append(cellMarks[cell] >> 8)
                                .append("").toString();
                        rows[2][1] = new StringBuffer().append(cellMarks[cell] & 0xf)
                                .append("").toString();
                        break;
                    }
                    rows[1][1] = " ";
                    rows[2][1] = " ";
                    break;
                }
            }
        }
        setContent(rows, layoutSizes[14], layoutSizes[15], new String[] { Utils.labels[titleIndex] }, 0);
        dataSeries[0] = barX;
        int barYValue = barY;
        lastB = (availableHeight >> 1) - (barYValue >> 1);
        // The header height is added only when the screen is not centered.
        if (!centered2)
            lastB += icons[0].height;
    }

    private static String[] getUnitNames(Profile[] profiles, int count) {
        String[] names = new String[count];

        for (int i = 0; i < names.length; i++)
            names[i] = profiles[i].name;

        return names;
    }

    private static String[] typeLabels(Profile[] profiles, int count) {
        String[] names = new String[count];
        for (int i = 0; i < names.length; i++)
            names[i] = Utils.labels[132 + (profiles[i].attributes[0] >> 4)];

        return names;
    }

    // Releases what the screen being left (lastA) held.
    private void handleState() {
        switch (lastA) {
            // These break to the clearLabels call at the end.
            case 0:
            case 11:
                break;
            // Falls through to default and returns after resetting the header.
            case 1:
                resetHeader();
            default:
                return;
            case 2:
            case 5:
            case 14:
            case 34:
            case 35:
                reset2();
                return;
            case 3:
            case 4:
            case 9:
            case 18:
            case 24:
                lines = null;
                return;
            case 7:
                clearData();
                reset2();
                clearLabels();
                return;
            case 8:
            case 25:
                clearData();
                clearState();
                return;
            // Breaks so the labels are cleared as well.
            case 10:
                clearPopup();
                break;
            case 12:
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
            case 28:
            case 33:
            case 36:
            case 37:
            case 38:
            case 39:
                clearState();
                return;
            case 13:
                footerText = null;
                extraLabels = null;
                extraValues = null;
                return;
            // Falls through: 31 clears state, data and then resets; 26 clears data and resets.
            case 31:
                clearState();
            case 26:
                clearData();
            case 15:
            case 16:
            case 27:
            case 32:
                reset();
                return;
            case 19:
                calendar2 = null;
                endCalendar = null;
                arrowMask = 6;
                return;
            case 29:
                saveRows(true);
                return;
            case 30:
                saveRows(false);
                return;
            case 40:
            case 41:
                Utils.release();
                return;
        }
        clearLabels();
    }

    private void paintScreen(Graphics graphics, boolean inLineup) {
        int bottom;
        // When header plus footer are taller than the background frame, the area below the header
        // is filled black first.
        if ((bottom = icons[0].height + icons[1].height) > frames[animState].height) {
            Utils.setDrawColor(graphics, 0);
            graphics.fillRect(0, icons[0].height, 240, bottom);
        }
        frames[animState].draw(graphics, 0, icons[0].height);
        if (needsRebuild)
            Utils.drawFade(graphics, 0, icons[0].height);
        for (int x = 0; x < 240; x += icons[0].width) {
            icons[0].draw(graphics, x, 0);
            // The footer is skipped on centered screens except screens 0, 11 and 12.
            if (!centered2 || screen == 0 || screen == 11 || screen == 12)
                icons[1].draw(graphics, x,
                        320 - icons[1].height);
        }
        int offset = -2;
        if (clubLogo != null) {
            clubLogo.draw(graphics, 240 - clubLogo.width - 3, 2);
            // Moves the alarm icon left of the club logo with a 2-pixel gap.
            offset = -2 - (clubLogo.width + 2);
        }
        if (eventFlags != 0) {
            int blink;
            // Folds the tick into 0..7..0 so the border colour pulses back and forth; tick 26
            // gives 13, folded to 2.
            if ((blink = Utils.cursorTick >> 1 & 15) > 7)
                blink = 15 - blink;
            Utils.setDrawColor(graphics, Utils.blendColor(0, 12229120, blink, 7));
            int x = 240 - alarmItem.width - 3 + offset;
            int y = icons[0].height - alarmItem.height - 2;
            alarmItem.draw(graphics, x, y);
            graphics.drawRect(x, y, alarmItem.width - 1, alarmItem.height - 1);
        }
        if (activeLineup != null) {
            // The shift binds after the subtraction, centring the button in the header.
            int rowY = icons[0].height - buttons2[0].height >> 1;
            if (!inLineup || activeNav != baseStats && activeNav != current) {
                Utils.setDrawColor(graphics, colorValues[focusCol]);
                // One-pixel bars on each side plus a box one pixel taller above and below give the
                // icon a rounded frame.
                graphics.fillRect(2, rowY, 1,
                        buttons2[0].height);
                graphics.fillRect(3, rowY - 1,
                        buttons2[0].width,
                        buttons2[0].height + 2);
                graphics.fillRect(
                        3 + buttons2[0].width, rowY, 1,
                        buttons2[0].height);
                // activeLineup holds three ints per entry; the first is a label index and the
                // second a button icon.
                buttons2[activeLineup[focusCol * 3 + 1]].draw(graphics, 3, rowY);
                Utils.drawString(1, graphics, Utils.labels[activeLineup[focusCol * 3]],
                        3 + buttons2[0].width + 3, 2,
                        20);
                if (inLineup && activeNav != activeLineup && !dirty2) {
                    if (focusCol < gridValues.length && gridValues[focusCol] != null) {
                        Utils.drawString(0, graphics,
                                Utils.labels[gridValues[focusCol][lastCol * 3]], 120,
                                320 - icons[1].height - 1, 33);
                    }
                }
            } else {
                // When the lineup navigation is baseStats or current, icon 6 is shown with label
                // 77 for baseStats and 332 otherwise.
                buttons2[6].draw(graphics, 3, rowY);
                Utils.drawString(1, graphics, Utils.labels[activeNav != baseStats ? 332 : 77],
                        3 + buttons2[0].width + 3, 2,
                        20);
                Utils.drawString(0, graphics, Utils.labels[activeNav[lastCol * 3]], 120,
                        320 - icons[1].height - 1, 33);
            }
        } else if (lastA == 5)
            Utils.drawString(1, graphics, Utils.labels[85], 3, 2, 20);
        else if (lastA == 1)
            Utils.drawString(1, graphics, Utils.labels[86], 3, 2, 20);
        else if (lastA == 2)
            Utils.drawString(1, graphics, Utils.labels[87], 3, 2, 20);
        else if (lastA == 3)
            Utils.drawString(1, graphics, Utils.labels[88], 3, 2, 20);
    }
}
