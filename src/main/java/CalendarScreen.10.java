import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

public final class CalendarScreen {

    private Utils util;
    public int screen;
    public static byte[][] tileData = null;
    private int phase;

    private String title = "";
    private String subtitle = "";

    private boolean dirty;

    public byte[] cardFlags;
    private Sprite[] cornerSprites;
    private Sprite[] scrollSprites;
    private Sprite cursor;
    private Sprite[] arrowItems;
    private Sprite[] markerSprites;

    private int borderWidth;
    private int borderHeight;

    public byte cardTier;
    public String clubName;
    public Calendar calendar;

    private int lastA;
    private int highlightOffset;

    private int panelWidth;
    private int gapSize;

    private String[] items;
    private String[] headers;

    private int topRow; // top row of list
    private boolean focused;
    private int fieldOffset; // shaded row
    private int focusIndex;
    private int scrollPos;
    private int scrollRange;
    private int viewHeight;
    private int scrollTarget;
    private int rowHeight2;
    private byte anchor;

    private int gradientStart;
    private int gradientEnd;

    private int[] gradientColors;

    private static int[] iconColors = {
            0x78E527, 0xE5D522, 0x129DE5, 0xF37F00, 0x010101
    };

    private void drawListBox(Graphics g, int left, int top) {
        int width = panelWidth;
        int height = gapSize;
        // Narrows the list so the scrollbar column beside it stays clear.
        width -= 1 + (cursor.width << 1);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        drawWindow(g, left, top, panelWidth, gapSize, headers == null ? null : headers[focusIndex], true, this.focused, -1, viewHeight, scrollPos, scrollRange);
        g.clipRect(left, top, panelWidth, gapSize);

        if (headers != null) {
            // Skips the label strip that drawWindow draws when a header is shown. Its height must
            // stay lineHeight[2] + 3 in both places.
            height -= Utils.lineHeight[2] + 3;
            top += Utils.lineHeight[2] + 3;
        }

        int spixels = -1;
        if (scrollTarget != scrollPos) {
            // Sub-row scroll offset in pixels. The scroll gap, scaled to 6 fractional bits, is
            // multiplied by the row height and shifted back down. It stays -1 when no scroll is in
            // progress.
            spixels = Utils.divideFixed(scrollTarget - scrollPos, scrollRange);
            spixels *= rowHeight2;
            spixels >>= 6;
        }

        Utils.setDrawColor(g, 0x5E6868);
        top += borderHeight;
        height -= 1 + (borderHeight << 1);
        g.drawRect(left + 2, top, width - 1, height);
        g.clipRect(left + 2, top + 1, width - 1, height - 1);

        int row = topRow;

        //if we're at the top line, but offset to the previous one, roll back a line
        if (spixels > 0) {
            row--;
            spixels -= rowHeight2;
        }

        // Selected rows use the first day colour when lastA is 31, otherwise the third. The
        // focused row also blends the colour halfway toward white.
        int selectColor = (lastA == 31 ? dayColors[0] : dayColors[2]);
        while (row < items.length) {
            int xoff = 0;

            int fontA = 3;
            if (anchor == row) {
                if (row == fieldOffset) {
                    Utils.setDrawColor(g,
                            Utils.blendColor(selectColor, 0xFFFFFF, 5, 10));
                } else {
                    Utils.setDrawColor(g, selectColor);
                }
                g.fillRect(left + 3, top + spixels + 2, width - 1, rowHeight2 - 1);
            } else if (row == fieldOffset) {
                Utils.setDrawColor(g, 0x383838);
                g.fillRect(left + 3, top + spixels + 2, width - 1, rowHeight2 - 1);
                fontA = 0;
                xoff = highlightOffset;
            }

            // Items beginning with '#' carry a whole percentage and are drawn as a bar. An empty
            // item throws here, and a non-numeric value after '#' throws in parseInt.
            if ((items[row].charAt(0) == '#')) {
                //draw progress
                drawBorder(g, left + 4, top + spixels + 1 + 1, Utils.multiply((width - 2) << 6, (Integer.parseInt(items[row].substring(1)) << 6) / 100) >> 6, rowHeight2, 0xE5B803, 0);
            } else if (lastA == 14) {
                //centered text
                Utils.drawString(fontA, g, items[row], left + (panelWidth >> 1), top + spixels + 1, Graphics.HCENTER | Graphics.TOP);
            } else {
                Utils.drawString(fontA, g, items[row], left + 4 + xoff, top + spixels + 1, Graphics.LEFT | Graphics.TOP);
            }

            spixels += rowHeight2;
            row++;
            // The row that crosses the bottom is still drawn, and the clip cuts it off. No
            // separator follows the last visible row.
            if (spixels > height) {
                break;
            }

            Utils.setDrawColor(g, 0x5E6868);
            g.drawLine(left + 2, top + spixels + 1, left + width, top + spixels + 1);
        }

        // Restores the caller's clip, which the two clipRect calls narrowed.
        g.setClip(clipX, clipY, clipWidth, clipHeight);


    }


    private static void drawBorder(Graphics g, int left, int top, int width, int height, int color, int shadowStart) {
        Utils.setDrawColor(g, color);
        g.fillRect(left + 1, top, width - 2, 1); // top
        // The body is 6 pixels shorter than height. A shadowStart of 0 also draws the lower left
        // corner pixel.
        g.fillRect(left + shadowStart, top + 1, width - shadowStart, height - 3 - 3); // body
        g.fillRect(left + 1, top + height - 3 - 2, width - 2, 1); // bottom

        Utils.setDrawColor(g, 0x000000);
        if (shadowStart == 0) {
            g.fillRect(left, top + height - 3 - 2, 1, 1);
        }

        g.fillRect(left + width - 1, top + height - 3 - 2, 1, 1);
        g.fillRect(left + 1, top + height - 3 - 1, width - 2, 1); // bottom

    }


    private void drawWindow(Graphics g, int left, int top, int width, int height, String label, boolean drawVScroll, boolean showArrows, int highlight, int viewHeight, int scrollTop, int scrollHeight) {
        int h2 = borderWidth >> 1;
        int v2 = borderHeight >> 1;

        Utils.setDrawColor(g, 0x8AA0A3);
        g.fillRect(left + h2, top + v2, width - (h2 << 1), height - (v2 << 1));

        this.cornerSprites[0].draw(g, left, top);
        this.cornerSprites[1].draw(g, left + width - borderWidth, top);
        this.cornerSprites[2].draw(g, left, top + height - borderHeight);
        this.cornerSprites[3].draw(g, left + width - borderWidth, top + height - borderHeight);

        Utils.setDrawColor(g, 0x5E6868);
        g.fillRect(left + 2, top, width - 4, 1);
        g.fillRect(left + 2, top + height - 1, width - 4, 1);
        g.fillRect(left, top + 2, 1, height - 4);
        g.fillRect(left + width - 1, top + 2, 1, height - 4);

        Utils.setDrawColor(g, 0x000000);
        g.fillRect(left + 1, top + height, width - 2, 1);


        if (label != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            if (highlight != -1) {
                Utils.setDrawColor(g, highlight);
                g.fillRect(left + borderWidth + 1 + arrowItems[0].width + 1, top + 1, width - ((borderWidth + 1) << 1) - (arrowItems[1].width << 1) - 2, Utils.lineHeight[2] + 3);

            }
            g.clipRect(left + borderWidth + 1 + arrowItems[0].width + 1, top + 1, width - ((borderWidth + 1) << 1) - (arrowItems[1].width << 1) - 2, Utils.lineHeight[2] + 3);
            // The label is offset by bobOffset when centered is set, otherwise by the marquee
            // offset from updateScroll.
            Utils.drawString(2, g, label, left + (width >> 1) + (centered ? (int) bobOffset : handLength), top + 1, Graphics.HCENTER | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            if (showArrows) {
                // arrowMask bit 4 shows the left arrow and bit 2 the right.
                if ((arrowMask & 4) != 0) {
                    arrowItems[0].draw(g, left + borderWidth + 1, top + borderHeight + 1);
                }
                if ((arrowMask & 2) != 0) {
                    arrowItems[1].draw(g, left + width - (borderWidth + 1) - arrowItems[1].width, top + borderHeight + 1);
                }
            }

            top += Utils.lineHeight[2] + 3;
        }


        if (drawVScroll) {
            top += borderHeight;
            Utils.setDrawColor(g, 0x383838);
            g.fillRect(left + width - scrollSprites[0].width - 1, top, 3, viewHeight);

            Utils.setDrawColor(g, 0x000000);
            g.fillRect(left + width - scrollSprites[0].width, top, 1, viewHeight);
            // scrollTop and scrollHeight hold 6 fractional bits, so 640 means 10 pixels.
            top += scrollTop >> 6;

            scrollSprites[0].draw(g, left + width - 2 - scrollSprites[0].width, top);
            top += scrollSprites[0].height;

            int middleCount = (scrollHeight >> 6) - (scrollSprites[0].height << 1);
            // Whole cursor tiles are drawn, so the thumb can overrun middleCount by up to
            // cursor.height - 1 pixels.
            for (int i = 0; i < middleCount; i += cursor.height) {
                cursor.draw(g, left + width - 2 - cursor.width, top);
                top += cursor.height;
            }

            scrollSprites[1].draw(g, left + width - 2 - scrollSprites[1].width, top);
        }



    }



    private int minWidth;
    private int handLength;
    private int handWidth;
    private short bobOffset;
    private int buffer;
    private int hourOffset;

    /**
     * A title wider than the space between the arrows becomes a marquee. With a width of 120
     * against 100 free, the offset starts at 12, moves left first, and waits 8 ticks.
     */
    private void initScrollText(String title, int width) {
        minWidth = Utils.getStringWidth(2, title);
        int gradientCount = width - (arrowItems[0].width << 1) - (borderWidth << 1) - 4;
        if (minWidth > gradientCount) {
            handWidth = -1;
            handLength = ((minWidth - gradientCount) >> 1) + 2;
            hourOffset = 8;
            return;
        }
        handLength = 0;
    }

    /**
     * The offset moves one pixel every fourth call and bounces between plus and minus the starting
     * offset.
     */
    private void updateScroll(int width) {
        int gradientCount = width - (arrowItems[0].width << 1) - (borderWidth << 1) - 4;
        if (minWidth > gradientCount) {
            if (hourOffset == 0) {
                handLength += handWidth;
                if (handLength <= -((minWidth - gradientCount) >> 1) - 2) {
                    handWidth = 1;
                } else if (handLength >= ((minWidth - gradientCount) >> 1) + 2) {
                    handWidth = -1;
                }
                hourOffset = 4;
            }
            if (hourOffset > 0) {
                hourOffset--;
            }
        }
    }

    private Sprite benchPanel;
    private Sprite crestImage;


    private int[] barHeights;
    private int[] barOffsets;
    private byte[] bitmapData;
    private int lastSelected;
    private int byteCount;

    /**
     * bitmapData holds x,y pairs scaled by 64. A value of 32 on an 80 pixel panel gives 40. Values
     * are signed bytes. With no data, lastData picks the crest region, where -1 means none.
     */
    private void setPointData(byte[] bitmapData, int lastData) {
        if (bitmapData != null) {
            barHeights = new int[bitmapData.length];
            barOffsets = new int[bitmapData.length];
            for (int i = 0; i < barHeights.length >> 1; i++) {
                // scale the 6-bit fixed point coordinates to the panel size
                barHeights[i << 1] = bitmapData[i << 1] * benchPanel.width;
                barHeights[i << 1] >>= 6;
                barHeights[(i << 1) + 1] = bitmapData[(i << 1) + 1] * benchPanel.height;
                barHeights[(i << 1) + 1] >>= 6;
                barOffsets[i << 1] = barHeights[i << 1];
                barOffsets[(i << 1) + 1] = barHeights[(i << 1) + 1];
            }

            lastSelected = 0;
        } else {
            if (lastData != -1) {
                lastSelected = lastData;
            } else {
                lastSelected = -1;
            }
        }
        byteCount = -1;
    }

    private void clearData() {
        barHeights = null;
        gradientColors = null;
        bitmapData = null;
    }

    private static int[] dayColors = {
            0x99CD76, 0xEEBD48, 0xD76B67, 0xABE580, 0xE5DD84, 0x7AC1E5, 0xF3AC5E, 0xD6D6D6
    };

    private int dotOffset;

    private void drawPoints(Graphics g, int left, int top) {
        benchPanel.draw(g, left, top);

        if (barHeights != null) {
            for (int i = 0; i < barHeights.length >> 1; i++) {
                int dotX = barOffsets[i << 1];
                // Y is measured upward from the panel's bottom edge.
                int dotY = benchPanel.height - barOffsets[(i << 1) + 1];

                if (lastSelected == i) {
                    Utils.setDrawColor(g, 0xFFFFFF);
                } else {
                    Utils.setDrawColor(g, 0x121212);
                }

                g.fillArc(left + dotX - ((dotOffset + 2) >> 1), top + dotY - ((dotOffset + 2) >> 1), dotOffset + 2, dotOffset + 2, 0, 360);

                // bitmapData values must be 0 to 4 to index iconColors.
                Utils.setDrawColor(g, iconColors[bitmapData[i]]);
                g.fillArc(left + dotX - (dotOffset >> 1), top + dotY - (dotOffset >> 1), dotOffset, dotOffset, 0, 360);

            }
        } else if (lastSelected != -1) {
            // high nibble selects the row band, low nibble the column area
            int row = lastSelected >> 4;
            int col = lastSelected & 15;
            int height = -1;
            int width = -1;
            int offsetX = -1;
            int offsetY = -1;
            int oldX = g.getClipX();
            int oldY = g.getClipY();
            int oldWidth = g.getClipWidth();
            int oldHeight = g.getClipHeight();


            // Row 0 is a fixed 15x7 area centred on the bottom edge. Rows 1, 2 and 3 are the
            // bottom, middle and top thirds.
            if (row == 0) {
                width = 15;
                height = 7;
                offsetX = (benchPanel.width - width) >> 1;
                offsetY = (benchPanel.height) - height;
            } else {
                height = benchPanel.height / 3;
                if (row == 1) {
                    offsetY = (benchPanel.height) - height;
                } else if (row == 2) {
                    offsetY = height;
                } else if (row == 3) {
                    offsetY = 0;
                }

                width = benchPanel.width / 3;
                if (col == 0) {
                    offsetX = 0;
                } else if (col == 1) {
                    offsetX = benchPanel.width - width;
                } else if (col == 2) {
                    offsetX = (benchPanel.width - width) >> 1;
                } else if (col == 3) {
                    offsetX = 0;
                    width <<= 1;
                } else if (col == 4) {
                    offsetX = (benchPanel.width - width) >> 1;
                    width <<= 1;
                } else if (col == 5) {
                    // Column 5 highlights both the left and right thirds. This draw covers the
                    // left third, and the shared draw below covers the right.
                    g.clipRect(left, top + offsetY, width, height);
                    crestImage.draw(g, left, top);
                    g.setClip(oldX, oldY, oldWidth, oldHeight);
                    offsetX = benchPanel.width - width;
                } else if (col == 6) {
                    offsetX = 0;
                    width = benchPanel.width;
                }

            }

            g.clipRect(left + offsetX, top + offsetY, width, height);
            crestImage.draw(g, left, top);
            g.setClip(oldX, oldY, oldWidth, oldHeight);
        }

        if (gradientColors != null) {
            for (int i = 0; i < gradientColors.length >> 1; i++) {
                int x = left + gradientColors[i << 1];
                int y = top + gradientColors[(i << 1) + 1];

                // gradientEnd 2 draws markers above and below the bar, 0 only above, and 1 only
                // below. gradientStart is the bar height.
                if (gradientEnd == 2) {
                    markerSprites[0].draw(g, x - (markerSprites[0].width >> 1), y);
                    y += markerSprites[0].height;
                    markerSprites[1].draw(g, x - (markerSprites[0].width >> 1), y + gradientStart);
                } else if (gradientEnd == 0) {
                    markerSprites[gradientEnd].draw(g, x - (markerSprites[gradientEnd].width >> 1), y);
                    y += markerSprites[0].height;
                }

                Utils.setDrawColor(g, 0xFFB400);
                g.drawRect(x - (((markerSprites[0].width - 5) >> 1)) + 1, y, 4, gradientStart);

                Utils.setDrawColor(g, 0xF6FF00);
                g.fillRect(x - (((markerSprites[0].width - 5) >> 1)) + 2, y, 3, gradientStart + 1);

                if (gradientEnd == 1) {
                    markerSprites[gradientEnd].draw(g, x - (markerSprites[gradientEnd].width >> 1), y + gradientStart);
                }

            }
        }


    }

    /**
     * 6 sets both arrow bits, so both arrows show by default.
     */
    private byte arrowMask = 6;

    public boolean centered;


    private Profile[] orderByTable(Profile[] allProfiles, int index) {
        Profile[] orderedProfiles = new Profile[allProfiles.length];
        byte[] orderedProfilePriority = new byte[allProfiles.length];
        for (int i = 0; i < orderedProfilePriority.length; i++) {
            orderedProfilePriority[i] = (byte) allProfiles[i].priority();
        }

        // Bitmask of profiles already placed. Bit i marks allProfiles[i], so the logic holds for
        // at most 32 profiles.
        int done = 0;
        byte[] positions = readRecord(index);

        // fill the table positions from the last one, matching on the high nibble and a compatible low nibble
        for (int pos = positions.length - 1; pos >= 0; pos--) {
            byte id = positions[pos];
            int part1 = id & 0xF;
            byte target = -1;
            int selected = -1;
            for (int i = 0; i < allProfiles.length; i++) {
                // Don't repeat already ordered
                if ((done & (1 << i)) == 0) {

                    // A codes[1] match only takes the slot while nothing has been chosen for it
                    // yet. Any later codes[0] match replaces it.
                    if (selected == -1 && (allProfiles[i].codes[1] >> 4) == (id >> 4)) {
                        int part2 = (allProfiles[i].codes[1] & 0xF);
                        if ((part1 == part2)
                                || part1 == 6
                                || (part1 == 0 && (part2 == 5 || part2 == 3))
                                || (part1 == 1 && (part2 == 5 || part2 == 4))
                                || (part1 == 2 && (part2 == 3 || part2 == 4))
                                || part2 == 6) {

                            selected = i;
                        }
                    }

                    if ((allProfiles[i].codes[0] >> 4) == (id >> 4)) {

                        int part0 = (allProfiles[i].codes[0] & 0xF);
                        // Among compatible codes[0] matches, the highest priority wins. Priorities
                        // are cast to byte and compared against a start of -1.
                        if (orderedProfilePriority[i] > target && ((part1 == part0)
                                || part1 == 6
                                || (part1 == 0 && (part0 == 5 || part0 == 3))
                                || (part1 == 1 && (part0 == 5 || part0 == 4))
                                || (part1 == 2 && (part0 == 3 || part0 == 4))
                                || part0 == 6)) {
                            target = orderedProfilePriority[i];
                            selected = i;
                        }
                        // With no compatible codes[0] match so far, any codes[0] match with the
                        // same high nibble takes the slot, even an incompatible one.
                        if (target == -1) {
                            selected = i;
                        }
                    }
                }

            }


            // If no profile matched the slot, selected is still -1 and this index throws.
            orderedProfiles[pos] = allProfiles[selected];
            done |= (1 << selected);
        }

        // Profiles left unplaced follow the 11 table slots in their original order. At least 11
        // profiles are needed, or the table loop fails.
        int pos = 11;

        boolean finished = false;

        for (int i = 0; i < allProfiles.length; i++) {
            if ((done & (1 << i)) == 0) {
                orderedProfiles[pos] = allProfiles[i];
                if (!finished) {
                    // The first leftover whose codes[0] high nibble is 0 is swapped into slot 11,
                    // but only when it landed at slot 16 or later.
                    int code = orderedProfiles[pos].codes[0] >> 4;
                    if (code == 0) {
                        if (pos >= 16) {
                            Profile s = orderedProfiles[11];
                            orderedProfiles[11] = orderedProfiles[pos];
                            orderedProfiles[pos] = s;
                        }

                        finished = true;
                    }


                }
                pos++;
            }
        }

        return orderedProfiles;

    }

    private static byte[] readRecord(int index) {
        DataInputStream dis = new DataInputStream(Utils.midlet.getClass().getResourceAsStream("/ca.bin"));
        byte[] positions = null;
        try {
            // Records are 11 bytes each, so record 3 starts at byte 33. Any exception is
            // swallowed. The result is null if the stream or skip fails, and trailing zeros if a
            // read fails partway.
            dis.skip(index * 11);
            positions = new byte[11];
            for (int i = 0; i < positions.length; i++) {
                positions[i] = dis.readByte();
            }
            dis.close();
        } catch (Exception e) {
        }
        return positions;
    }

    public final String formatShortLabel(int index) {
        return abbreviate(getCityName(index));
    }


    /**
     * Names of 3 characters or fewer are kept as they are. A name without a space keeps its first
     * 3 characters. When the space is at index 1, the result is the first letter, a space and the
     * next 3 letters, so "X Yzabc" gives "X Yza". Otherwise it is the first 3 characters, a space
     * and the first letter after the space, so "New York" gives "New Y".
     */
    public static String abbreviate(String city) {
        String result = "";
        int length = city.length();
        if (length <= 3) {
            result = city;
        } else {
            int space = city.indexOf(" ");
            if (space > -1) {
                int offset0 = space + 1;
                if (space == 1) {
                    int offset1 = space + 4;
                    if ((offset0 <= length) && offset1 <= length) {
                        result = city.substring(0, 1) + " " + city.substring(offset0, offset1);
                    } else {
                        // Fewer than 3 letters after the space leaves only the first letter and a
                        // space.
                        result = city.substring(0, 1) + " " + city.substring(length, length);
                    }
                } else {
                    int offset1 = space + 2;

                    if ((offset0 <= length) && offset1 <= length) {
                        result = city.substring(0, 3) + " " + city.substring(offset0, offset1);
                    } else {
                        result = city.substring(0, 3) + " " + city.substring(length, length);
                    }
                }
            } else {
                result = city.substring(0, 3);
            }
        }
        return result;
    }

}
