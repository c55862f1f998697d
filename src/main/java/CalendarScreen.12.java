import javax.microedition.lcdui.Graphics;

public final class CalendarScreen {
    private Utils util;
    public int mode = 1;
    public int screen;
    public static byte[][] tileData = null;
    private int phase;
    private String title = "";
    private boolean dirty;
    private static byte[] buffer2;
    private Sprite[] cornerSprites;
    private Sprite[] scrollSprites;
    private Sprite cursor;
    private Sprite[] arrowItems;
    private Sprite[] barIcons;
    private Sprite bannerImage;
    private Sprite alarmItem;
    private Sprite[] buttons;
    private Sprite[] iconSlots;
    private int borderWidth;
    private int borderHeight;
    private int lastCol = 0;
    private int cursorRow = 0;
    private int lastRow = 0;
    public byte cardTier;
    private static int[] layoutSizes = {
        180,
        106,
        192,
        160,
        120,
        160,
        200,
        106,
        210,
        212,
        160,
        212,
        180,
        240,
        180,
        212,
        180,
        90,
        96,
        160,
        120,
        160,
        160,
        64,
        192,
        256,
        192,
        192,
    };
    private int lastA;
    private int highlightOffset;
    private int cooldown;
    private String[] pageTitles;
    private int topRow;
    private int hourAngle;
    private int focusIndex;
    private int scrollPos;
    private int scrollRange;
    private int viewHeight;
    private int pageCount;
    private int scrollTarget;
    private int minWidth;
    private static int[] iconColors = {
        7922983,
        15062306,
        1220069,
        15957760,
        65793,
    };
    private int hitSlot;
    private int highlightRow;
    private int listHeight;
    private int barX;
    private int barY;
    private boolean hasHScroll;
    private int contentWidth;
    private int hOffset;
    private int columnWidth;
    private int hScrollTarget;
    private String[] headers;
    private boolean iconMode;
    private static int[] dayColors = {
        10079606,
        15646024,
        14117735,
        11265408,
        15064452,
        8045029,
        15969374,
        14079702,
    };
    private String[][] cardLabels = null;
    private int[] columnWidths = null;
    private byte[] cardLocked = null;
    private int rowPitch;
    private int messageY;
    private String headline;
    private String footnote;
    private byte alarmMode;

    private void tickCountdowns() {
        int rowsScrolled = 0;
        if (Utils.isKeyHeld(2) && cooldown == 0) {
            if (iconMode) {
                // In icon mode there is no selection, and only the first visible row moves. It
                // stops when the last row reaches the bottom.
                if (topRow < cardLabels.length - hourAngle) {
                    topRow++;
                    rowsScrolled = 1;
                    // A move sets cooldown to 3 and the same tick lowers it to 2, so a held key
                    // moves one row every third tick.
                    cooldown = 3;
                }
            } else if (hitSlot < cardLabels.length - 1) {
                hitSlot++;
                // The window follows the selection so hitSlot always stays within the hourAngle
                // visible rows.
                if (hitSlot >= topRow + hourAngle) {
                    topRow++;
                    rowsScrolled = 1;
                }

                cooldown = 3;
            }
        }

        if (Utils.isKeyHeld(1) && cooldown == 0) {
            if (iconMode) {
                if (topRow > 0) {
                    topRow--;
                    rowsScrolled = 1;
                    cooldown = 3;
                }
            } else if (hitSlot > 0) {
                hitSlot--;
                if (topRow != 0 && hitSlot < topRow) {
                    topRow--;
                    rowsScrolled = 1;
                }

                cooldown = 3;
            }
        }

        if (cooldown > 0) {
            cooldown--;
        }

        if (Utils.isKeyHeld(8)) {
            // hScrollTarget stays within [-(contentWidth - barX + cursor.width), 0]. The thumb
            // position in the paint methods divides by this same span.
            if (hScrollTarget > -(contentWidth - barX + cursor.width)) {
                hScrollTarget -= 5;
                if (hScrollTarget < -(contentWidth - barX + cursor.width)) {
                    hScrollTarget = -(contentWidth - barX + cursor.width);
                }
            }
        }

        if (Utils.isKeyHeld(4)) {
            if (hScrollTarget < 0) {
                hScrollTarget += 5;
                if (hScrollTarget > 0) {
                    hScrollTarget = 0;
                }
            }
        }

        if (rowsScrolled != 0) {
            recomputeScroll(false);
        }

        // Ease the vertical position (1/64 units) towards its target
        int step;
        if (scrollPos != scrollTarget) {
            // Each tick covers half the remaining distance, and once half is under one pixel (64
            // units) it jumps to the target. Example: from 0 to 640 it goes 320, 480, 560, then
            // 640.
            if (Math.abs(step = scrollTarget - scrollPos >> 1) < 64) {
                step = scrollTarget - scrollPos;
            }

            scrollPos += step;
        }

        if (hOffset != hScrollTarget) {
            // Halving a difference of 1 gives 0, so a step of one pixel keeps the offset moving
            // until it reaches the target.
            if ((step = hScrollTarget - hOffset >> 1) == 0) {
                if (hOffset < hScrollTarget) {
                    step = 1;
                } else {
                    step = -1;
                }
            }

            hOffset += step;
        }

        if (headers != null && headers.length == 1) {
            // The width must match the one given to initScrollText in setContent for a single
            // title.
            updateScroll(barX - (borderWidth << 1) - 4 - (arrowItems[0].width << 1));
        }
    }

    private void setContent(String[][] labels, int width, int height, String[] titles, int selected) {
        this.cardLabels = labels;
        barX = width;
        barY = height;
        // labels needs at least one row, and every row needs at least as many columns as the
        // first. Column widths are sized from labels[0].
        columnWidths = new int[labels[0].length];
        listHeight = barY - (borderHeight << 1);
        if (titles != null) {
            listHeight -= Utils.headers[2] + 3;
            // Several titles become column headers, and there must be no more of them than
            // columns. The caller's array is kept and changed in place: '@' entries become " ",
            // and the alarm sprite sets their width.
            if (titles.length > 1) {
                headers = titles;

                for (int col = 0; col < headers.length; ++col) {
                    int titleWidth;
                    if (headers[col].charAt(0) == '@') {
                        titleWidth = alarmItem.width + 2;
                        headers[col] = " ";
                    } else {
                        titleWidth = Utils.getStringWidth(0, headers[col]);
                    }

                    if (titleWidth > columnWidths[col]) {
                        columnWidths[col] = titleWidth;
                    }
                }
            } else if (headers == null) {
                headers = titles;
                initScrollText(headers[0], barX - (borderWidth << 1) - 4 - (arrowItems[0].width << 1));
            }
        }

        contentWidth = 0;
        highlightRow = -1;
        cooldown = 0;
        for (int col = 0; col < labels[0].length; ++col) {
            for (int row = 0; row < labels.length; ++row) {
                int textWidth;
                if ((textWidth = Utils.getStringWidth(0, labels[row][col])) > columnWidths[col]) {
                    columnWidths[col] = textWidth;
                }
            }

            // Each column gets 6 px beyond its widest text. Cells draw text 3 px in, and
            // separators sit on the column edges.
            contentWidth += columnWidths[col] + 6;
        }

        contentWidth += 2 + cursor.width + (borderWidth << 1);
        hScrollTarget = 0;
        hOffset = 0;
        highlightOffset = 0;
        // Horizontal scrolling is needed when the columns, without the final padding, are wider
        // than the area inside the scroll bar. That bar then takes bannerImage.height from the
        // list.
        hasHScroll = contentWidth - 6 > barX - 2 - cursor.width;
        rowPitch = Utils.headers[0] + 1;
        // Only a too-large index is clamped. A negative selection is kept as given.
        if (selected >= cardLabels.length) {
            selected = cardLabels.length - 1;
        }

        hitSlot = selected;
        topRow = 0;
        focusIndex = 0;
        if (hasHScroll) {
            listHeight -= bannerImage.height;
        } else if (contentWidth < barX && minWidth <= contentWidth) {
            barX = contentWidth - 6 + 2 + cursor.width + (borderWidth << 1);
        }

        // When rows overflow, the list is cut to a whole number of rows and the panel shrinks by
        // the same amount. Example: listHeight 100 and rowPitch 13 give 7 rows, listHeight 91, and
        // barY reduced by 9.
        if (cardLabels.length * rowPitch > listHeight) {
            hourAngle = listHeight / rowPitch;
            int previousHeight = listHeight;
            listHeight = hourAngle * rowPitch;
            barY -= previousHeight - listHeight;
        } else {
            int previousHeight = listHeight;
            // The extra pixel makes room for the bottom grid line when every row fits.
            listHeight = cardLabels.length * rowPitch + 1;
            barY -= previousHeight - listHeight;
            hourAngle = cardLabels.length;
        }

        if (hitSlot > hourAngle - 1) {
            // A preselected row beyond the first page is placed on the last visible line.
            topRow = hitSlot - (hourAngle - 1);
        }

        pageCount = cardLabels.length - hourAngle;
        ++pageCount;
        viewHeight = listHeight;
        // pageCount is the number of possible topRow values: rows minus visible rows plus one,
        // never below 1. scrollRange is the thumb length in 1/64 px. Example: viewHeight 91, 20
        // rows and 7 visible give pageCount 14 and scrollRange 5824 / 14 = 416, a 6.5 px thumb.
        scrollRange = (viewHeight << 6) / pageCount;
        scrollPos = 0;
        recomputeScroll(true);
        if (hasHScroll) {
            // The horizontal thumb is as long as the average column.
            columnWidth = contentWidth / cardLabels[0].length;
        }

    }

    /**
     * Clearing headers here lets the next setContent take a new single title.
     */
    private void clearState() {
        iconMode = false;
        cardLabels = null;
        cardLocked = null;
        headers = null;
        hitSlot = 0;
        scrollPos = 0;
        focusIndex = 0;
        topRow = 0;
        scrollTarget = 0;
    }

    private void recomputeScroll(boolean immediate) {
        // On the last page the exact bottom position is used instead of the fixed-point
        // proportion, so rounding cannot leave the thumb short of the track end.
        if (topRow == pageCount - 1) {
            scrollTarget = (viewHeight << 6) - scrollRange;
        } else {
            scrollTarget = Utils.multiply(Utils.divideFixed(topRow << 6, pageCount << 6), viewHeight << 6);
        }

        // Immediate placement skips the easing in tickCountdowns. setContent uses it so a new list
        // does not animate in.
        if (immediate) {
            scrollPos = scrollTarget;
        }

    }

    private void paintList2(Graphics graphics, int x, int y) {
        int width = barX;
        int height = barY;
        int innerWidth = width - 2 - (cursor.width << 1);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (headers != null) {
            if (headers.length > 1) {
                String[] titles = headers;
                int[] widths = columnWidths;
                int panelY = y;
                int halfBorderW = borderWidth >> 1;
                int halfBorderH = borderHeight >> 1;
                Utils.setDrawColor(graphics, 9085091);
                graphics.fillRect(x + halfBorderW, panelY + halfBorderH, width - (halfBorderW << 1), height - (halfBorderH << 1));
                cornerSprites[0].draw(graphics, x, panelY);
                cornerSprites[1].draw(graphics, x + width - borderWidth, panelY);
                cornerSprites[2].draw(graphics, x, panelY + height - borderHeight);
                cornerSprites[3].draw(graphics, x + width - borderWidth, panelY + height - borderHeight);
                Utils.setDrawColor(graphics, 6187112);
                graphics.fillRect(x + 2, panelY, width - 4, 1);
                graphics.fillRect(x + 2, panelY + height - 1, width - 4, 1);
                graphics.fillRect(x, panelY + 2, 1, height - 4);
                graphics.fillRect(x + width - 1, panelY + 2, 1, height - 4);
                Utils.setDrawColor(graphics, 0);
                graphics.fillRect(x + 1, panelY + height, width - 2, 1);
                if (titles != null) {
                    int headerClipX = graphics.getClipX();
                    int headerClipY = graphics.getClipY();
                    int headerClipWidth = graphics.getClipWidth();
                    int headerClipHeight = graphics.getClipHeight();
                    // The header clip is saved and restored around the titles. Titles move with
                    // hOffset so they stay over their columns.
                    graphics.clipRect(x + borderWidth + 1, panelY + 1, width - (borderWidth + 1 << 1), Utils.headers[0] + 3);
                    int textX = borderWidth + 3;

                    for (int col = 0; col < titles.length; ++col) {
                        Utils.drawString(0, graphics, titles[col], x + hOffset + textX, panelY + 1, 20);
                        textX += widths[col] + 6;
                    }

                    graphics.setClip(headerClipX, headerClipY, headerClipWidth, headerClipHeight);
                    panelY += Utils.headers[2] + 3;
                }

                // Vertical scroll bar built from sprites
                Utils.setDrawColor(graphics, 3684408);
                graphics.fillRect(x + width - scrollSprites[0].width - 1, panelY, 3, viewHeight);
                Utils.setDrawColor(graphics, 0);
                graphics.fillRect(x + width - scrollSprites[0].width, panelY, 1, viewHeight);
                int thumbY = panelY + (scrollPos >> 6);
                scrollSprites[0].draw(graphics, x + width - 2 - scrollSprites[0].width, thumbY);
                int segmentY = thumbY + scrollSprites[0].height;

                // The middle pieces fill the thumb length minus both end caps.
                for (int i = 0; i < (scrollRange >> 6) - (scrollSprites[0].height << 1); i += cursor.height) {
                    cursor.draw(graphics, x + width - 2 - cursor.width, segmentY);
                    segmentY += cursor.height;
                }

                scrollSprites[1].draw(graphics, x + width - 2 - scrollSprites[1].width, segmentY);
            } else {
                drawWindow(graphics, x, y, width, height, headers[0], true, lastA == 21 || lastA == 22,
                        lastA != 21 && lastA != 22 || hitSlot != -1 ? -1 : 3684408, viewHeight, scrollPos, scrollRange);
            }

            height -= Utils.headers[2] + 3;
            y += Utils.headers[2] + 3;
        } else {
            drawWindow(graphics, x, y, width, height, (String) null, true, false, -1, viewHeight, scrollPos, scrollRange);
        }

        graphics.clipRect(x, y + 2, width, height);
        int rowOffset = -1;
        if (scrollTarget != scrollPos) {
            // While easing, the remaining thumb distance is turned into a fraction of a row and
            // then into pixels, so rows slide instead of jumping.
            rowOffset = Utils.divideFixed(scrollTarget - scrollPos, scrollRange) * rowPitch >> 6;
        }

        int listH = listHeight;
        int listX = x + borderWidth;
        y += 2;
        Utils.setDrawColor(graphics, 6187112);
        graphics.drawRect(listX, y, innerWidth, listH);
        graphics.clipRect(listX + 1, y + 1, innerWidth - 1, listH - 1);
        // On the last page the rows are shifted by the height left below the visible rows, lining
        // them up with the list's bottom edge.
        if (topRow != 0 && topRow == cardLabels.length - hourAngle) {
            rowOffset += listH - hourAngle * rowPitch - 1;
        }

        int firstRow = topRow;
        // A positive offset leaves a gap at the top, so the row before topRow is drawn into it.
        if (rowOffset > 0) {
            firstRow--;
            rowOffset -= rowPitch;
        }

        int lineY = rowOffset;
        int visibleRows = listHeight / rowPitch;

        for (int i = 0; i < visibleRows; ++i) {
            Utils.setDrawColor(graphics, 6187112);
            // Only as many separators as whole rows fit are drawn, and drawing stops past the list
            // bottom.
            if ((lineY += rowPitch) > listH) {
                break;
            }

            graphics.drawLine(listX + 1, y + lineY + 1, listX + innerWidth, y + lineY + 1);
        }

        for (int row = firstRow; row < cardLabels.length; ++row) {
            // A value of -1 means no day colour. Any other value indexes dayColors, so it must be
            // 0 to 7.
            if (cardLocked != null && cardLocked[row] > -1) {
                Utils.setDrawColor(graphics, dayColors[cardLocked[row]]);
                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
            }

            int textColor = 3;
            if (row == highlightRow) {
                textColor = 0;
                if (row == hitSlot) {
                    Utils.setDrawColor(graphics, 14918687);
                } else {
                    Utils.setDrawColor(graphics, 10975511);
                }

                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
            } else if (!iconMode && row == hitSlot) {
                textColor = 0;
                Utils.setDrawColor(graphics, 6187112);
                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
                // messageY records the bottom edge of the selected row on screen.
                messageY = y + rowOffset + rowPitch;
            }

            int colX = 0;

            for (int col = 0; col < cardLabels[row].length; ++col) {
                int textWidth = Utils.getStringWidth(0, cardLabels[row][col]);
                // Cells lying wholly left of the scrolled view are skipped.
                if (hOffset + colX > -textWidth) {
                    if (iconMode && cardLabels[row][col].length() > 2) {
                        // Two-letter prefix selects the icon drawn before the text
                        String prefix = cardLabels[row][col].substring(0, 2);
                        int icon = -1;
                        int iconOffset = 0;
                        // In icon mode, any label longer than two characters must start with GS,
                        // OG, PS, RC, YC or YR. Other prefixes leave icon at -1. YR draws
                        // buttons[1] and then buttons[0] after it.
                        if (!prefix.equals("GS") && !prefix.equals("OG") && !prefix.equals("PS")) {
                            if (prefix.equals("RC")) {
                                icon = 0;
                            } else if (prefix.equals("YC")) {
                                icon = 1;
                            } else if (prefix.equals("YR")) {
                                buttons[1].draw(graphics, listX + 3 + hOffset + colX, y + rowOffset + 1 + (rowPitch - buttons[1].height >> 1));
                                iconOffset = buttons[1].width + 1;
                                icon = 0;
                            }
                        } else {
                            icon = 2;
                        }

                        buttons[icon].draw(graphics, listX + iconOffset + 3 + hOffset + colX, y + rowOffset + 1 + (rowPitch - buttons[icon].height >> 1));
                        int textOffset = iconOffset + (buttons[icon].width + 2);
                        Utils.drawString(textColor, graphics, cardLabels[row][col].substring(2), textOffset + listX + 3 + hOffset + colX, y + rowOffset + 1, 20);
                    } else if (cardLabels[row][col].charAt(0) == '#') {
                        // The second character must be I, S or Y. Any other leaves icon at -1.
                        int icon = -1;
                        if (cardLabels[row][col].charAt(1) == 'I') {
                            icon = 3;
                        } else if (cardLabels[row][col].charAt(1) == 'S') {
                            icon = 4;
                        } else if (cardLabels[row][col].charAt(1) == 'Y') {
                            icon = 1;
                        }

                        buttons[icon].draw(graphics, listX + 3 + hOffset + colX, y + rowOffset + 1 + (rowPitch - buttons[icon].height >> 1));
                    } else if (cardLabels[row][col].charAt(0) == '%') {
                        String label;
                        int colorIndex;
                        // The fill colour comes from matching the text against labels 132 to 134,
                        // and any other text takes iconColors[3]. The fill spans the whole padded
                        // column.
                        if ((label = cardLabels[row][col].substring(1)).equals(Utils.labels[132])) {
                            colorIndex = 0;
                        } else if (label.equals(Utils.labels[133])) {
                            colorIndex = 1;
                        } else if (label.equals(Utils.labels[134])) {
                            colorIndex = 2;
                        } else {
                            colorIndex = 3;
                        }

                        Utils.setDrawColor(graphics, iconColors[colorIndex]);
                        graphics.fillRect(listX + hOffset + colX, y + rowOffset + 2, columnWidths[col] + 6, rowPitch - 1);
                        Utils.drawString(textColor, graphics, label, listX + 3 + hOffset + colX, y + rowOffset + 1, 20);
                    } else if (cardLabels[row][col].charAt(0) == '@') {
                        alarmItem.draw(graphics, listX + 3 + hOffset + colX, y + rowOffset + 1 + (rowPitch - alarmItem.width + 2 >> 1));
                    } else {
                        Utils.drawString(textColor, graphics, cardLabels[row][col], listX + 3 + hOffset + colX, y + rowOffset + 1, 20);
                    }
                }

                colX += columnWidths[col] + 6;
            }

            if ((rowOffset += rowPitch) > listH) {
                break;
            }
        }

        Utils.setDrawColor(graphics, 6187112);
        int lineX = hOffset;

        for (int col = 0; col < cardLabels[0].length; ++col) {
            // Edges at or left of the list's left border are not drawn, so columns scrolled off to
            // the left leave no lines.
            if (lineX > 0) {
                graphics.drawLine(listX + lineX, y + 1, listX + lineX, y + 1 + listH - 2);
            }

            lineX += columnWidths[col] + 6;
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (hasHScroll) {
            int track = innerWidth - columnWidth;
            y += 2;
            Utils.setDrawColor(graphics, 3684408);
            graphics.fillRect(listX + 1, y + listHeight + 1, innerWidth - 2, 3);
            Utils.setDrawColor(graphics, 0);
            graphics.fillRect(listX + 1, y + listHeight + 2, innerWidth - 2, 1);
            // Thumb position is the scrolled fraction of the span times the track. Example: with a
            // track of 100, scrolling halfway gives 50 and scrolling fully gives 100.
            int thumbX = Utils.multiply(Utils.divideFixed(-hOffset << 6, contentWidth - barX + cursor.width << 6), track << 6) >> 6;
            barIcons[0].draw(graphics, listX + 1 + thumbX, y + listHeight);
            int segmentX = listX + (thumbX + 1 + barIcons[0].width);

            // The thumb is a left cap, repeated middle pieces and a right cap, together about
            // columnWidth wide.
            for (int i = 0; i < columnWidth - (barIcons[0].width << 1); i += bannerImage.width) {
                bannerImage.draw(graphics, segmentX, y + listHeight);
                segmentX += bannerImage.width;
            }

            barIcons[1].draw(graphics, segmentX, y + listHeight);
        }

    }

    private void paintScrollBar(Graphics graphics, int x, int y, int width, boolean showBar) {
        Utils.fillScreen(graphics, x, y);
        if (showBar) {
            int barTop = y + borderHeight;
            Utils.setDrawColor(graphics, 3684408);
            // The thumb is a plain rectangle scrollRange / 64 px tall, placed at scrollPos / 64.
            graphics.fillRect(x + width - 5 - 1, barTop, 3, viewHeight);
            Utils.setDrawColor(graphics, 0);
            graphics.fillRect(x + width - 5, barTop, 1, viewHeight);
            int thumbY = barTop + (scrollPos >> 6);
            Utils.setDrawColor(graphics, 16777215);
            graphics.fillRect(x + width - 5 - 1, thumbY, 3, scrollRange >> 6);
        }

    }

    private void paintPlain(Graphics graphics, int x, int y) {
        int width = barX;
        int height = barY;
        int innerWidth = width - 2 - (cursor.width << 1);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        Utils.setDrawColor(graphics, 526344);
        graphics.drawRect(x, y, width, height);
        int barTop = y + borderHeight;
        Utils.setDrawColor(graphics, 3684408);
        graphics.fillRect(x + width - 5 - 1, barTop, 3, viewHeight);
        Utils.setDrawColor(graphics, 0);
        graphics.fillRect(x + width - 5, barTop, 1, viewHeight);
        int thumbY = barTop + (scrollPos >> 6);
        Utils.setDrawColor(graphics, 16777215);
        graphics.fillRect(x + width - 5 - 1, thumbY, 3, scrollRange >> 6);
        graphics.clipRect(x, y, width, height);
        int rowOffset = -1;
        if (scrollTarget != scrollPos) {
            rowOffset = Utils.divideFixed(scrollTarget - scrollPos, scrollRange) * rowPitch >> 6;
        }

        int listH = listHeight;
        int listX = x + borderWidth;
        y += 2;
        Utils.setDrawColor(graphics, 526344);
        graphics.drawRect(listX, y + 1, innerWidth, listH - 1);
        graphics.clipRect(listX + 1, y + 1, innerWidth - 1, listH - 1);
        if (topRow != 0 && topRow == cardLabels.length - hourAngle) {
            rowOffset += listH - hourAngle * rowPitch - 1;
        }

        int firstRow = topRow;
        if (rowOffset > 0) {
            firstRow--;
            rowOffset -= rowPitch;
        }

        int lineY = rowOffset;
        // Utils.headers[0] + 1 is the same value setContent stores in rowPitch.
        int visibleRows = listHeight / (Utils.headers[0] + 1);

        for (int i = 0; i < visibleRows; ++i) {
            Utils.setDrawColor(graphics, 526344);
            if ((lineY += rowPitch) > listH) {
                break;
            }

            graphics.drawLine(listX + 1, y + lineY + 1, listX + innerWidth, y + lineY + 1);
        }

        int textColor = 0;

        for (int row = firstRow; row < cardLabels.length; ++row) {
            if (cardLocked != null && cardLocked[row] > -1) {
                Utils.setDrawColor(graphics, dayColors[cardLocked[row]]);
                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
                textColor = 3;
            }

            if (row == highlightRow) {
                if (row == hitSlot) {
                    Utils.setDrawColor(graphics, 14918687);
                } else {
                    Utils.setDrawColor(graphics, 10975511);
                }

                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
                textColor = 3;
            } else if (row == hitSlot) {
                Utils.setDrawColor(graphics, 6187112);
                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
                messageY = y + rowOffset + rowPitch;
                textColor = 0;
            }

            int colX = 0;

            for (int col = 0; col < cardLabels[row].length; ++col) {
                int textWidth = Utils.getStringWidth(0, cardLabels[row][col]);
                if (hOffset + colX > -textWidth) {
                    if (cardLabels[row][col].charAt(0) == '%') {
                        String label;
                        int colorIndex;
                        if ((label = cardLabels[row][col].substring(1)).equals(Utils.labels[132])) {
                            colorIndex = 0;
                        } else if (label.equals(Utils.labels[133])) {
                            colorIndex = 1;
                        } else if (label.equals(Utils.labels[134])) {
                            colorIndex = 2;
                        } else {
                            colorIndex = 3;
                        }

                        Utils.setDrawColor(graphics, iconColors[colorIndex]);
                        graphics.fillRect(listX + hOffset + colX, y + rowOffset + 2, columnWidths[col] + 6, rowPitch - 1);
                        Utils.drawString(textColor, graphics, label, listX + 3 + hOffset + colX, y + rowOffset + 1, 20);
                    } else if (cardLabels[row][col].charAt(0) == '#' && cardLabels[row][col].charAt(1) == 'S') {
                        // Only "#S" cells get a sprite in this style. Other '#' cells are drawn as
                        // text.
                        iconSlots[5].draw(graphics, listX + 3 + hOffset + colX, y + rowOffset + 1 + (rowPitch - iconSlots[5].height >> 1));
                    } else {
                        Utils.drawString(textColor, graphics, cardLabels[row][col], listX + 3 + hOffset + colX, y + rowOffset + 1, 20);
                    }
                }

                colX += columnWidths[col] + 6;
            }

            if ((rowOffset += rowPitch) > listH) {
                break;
            }
        }

        Utils.setDrawColor(graphics, 526344);
        int lineX = hOffset;

        for (int col = 0; col < cardLabels[0].length; ++col) {
            if (lineX > 0) {
                graphics.drawLine(listX + lineX, y + 1, listX + lineX, y + 1 + listH - 2);
            }

            lineX += columnWidths[col] + 6;
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (hasHScroll) {
            int track = innerWidth - columnWidth;
            y += 2;
            Utils.setDrawColor(graphics, 3684408);
            graphics.fillRect(listX + 1, y + listHeight + 1, innerWidth - 2, 3);
            Utils.setDrawColor(graphics, 0);
            graphics.fillRect(listX + 1, y + listHeight + 2, innerWidth - 2, 1);
            int thumbX = Utils.multiply(Utils.divideFixed(-hOffset << 6, contentWidth - barX + cursor.width << 6), track << 6) >> 6;
            Utils.setDrawColor(graphics, 16777215);
            graphics.fillRect(listX + 1 + thumbX, y + listHeight + 1, columnWidth, 3);
        }

    }

    private void setHeader(String headline, String footnote) {
        this.headline = headline;
        alarmMode = 1;
        Utils.setText(this.headline);
        if (footnote != null) {
            this.footnote = footnote;
            // The footnote scrolls within layoutSizes[22] minus both borders.
            int textWidth = layoutSizes[22] - (borderWidth << 1);
            initScrollText(this.footnote, textWidth);
        }

        mode = 18;
    }

    /**
     * This undoes setHeader: alarmMode returns to 0 and the shared text is cleared.
     */
    private void resetHeader() {
        alarmMode = 0;
        headline = null;
        footnote = null;
        Utils.clearText();
    }
}
