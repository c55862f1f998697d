import javax.microedition.lcdui.Graphics;

public final class CalendarScreen {
    private Utils utils;
    public int mode = 1;
    private int focusIndex = -1;
    public int screen;
    public static byte[][] tileData = null;
    private int selection;
    private String statusText = "";
    private int itemCount;
    public short selectedIndex;
    private boolean pending;
    public byte[] cardIds;
    public byte[][] cardSlots;
    private boolean loaded;
    public static boolean enabled = false;
    private int activeCount;
    private static byte[] buffer;
    private Sprite[] sprites;
    private Sprite[] scrollSprites;
    private Sprite cursor;
    private Sprite[] arrowItems;
    private int borderWidth;
    private int borderHeight;
    private Profile[] players;
    private byte unitCount;
    public byte activeTab;
    public int playerId;
    public int currentDay;
    public String[] eventNames = new String[10];
    private short[][] boardA;
    public long knownMask1;
    private int scrollValue;
    public boolean waiting;
    private int lineHeight = Utils.lineHeight[0] + 1;
    private int offsetX;
    private int offsetY;
    private int spacing;
    private String[] buildingOptions;
    private int topRow;
    private int scrollPos;
    private int scrollRange;
    private int viewHeight;
    private int scrollTarget;
    private int rowHeight2;
    public short activeId;
    private short activeMask;
    private Profile[] activeUnits;
    private short awayScore;
    private Profile[] awayPlayers;
    private int visibleCount;
    private int rowHeight;
    private int barHeight;
    private String[] menuNames;
    private int animEnd;
    private int animPos;
    private int animStep;
    private int pageOffset;
    private int contentHeight2;
    private int firstLine;
    private int pageCount2;
    public boolean centered;
    private int returnScreen;
    private int titleId;
    private String bodyText;
    private int titleWidth;
    private short bobOffset;
    private short bobStep;
    private int dialogWidth;
    private int dialogHeight;
    private String[] dayNamesShort;
    private String headerTitle;
    private Sprite[] detailItems;
    private int labelOffset;
    private boolean isAnimating;
    private int blockWidth;
    private int blockHeight;
    public byte[] cardTiers;
    public int[] unitFlags;
    private int footerY;
    private int listHeight2;
    private String footerText;
    private String[] extraLabels;
    private int[] extraValues;

    private void prepareText(int a) {
        this.firstLine = 0;
        if (this.waiting) updateWait(true);
        String s = null;
        if (a == 287) s = Utils.formatText(a, new String[]{BaseCanvas.getDisplayText()});
        else
        if (a == 296) s = Utils.formatText(a, new String[]{Utils.labels[402]});
        else
        if (a == 303) s = Utils.formatText(a, new String[]{"50"});
        else s = Utils.labels[a];
        this.dialogWidth = 180;
        this.bodyText = Utils.labels[this.titleId];
        this.titleWidth = Utils.getStringWidth(2, this.bodyText);
        this.dialogHeight = 214;
        this.menuNames = Utils.wrapText(s, this.dialogWidth - (this.borderWidth << 1) - (this.cursor.width + 1) - 3 - 7, 0);
        int g = (this.menuNames.length + 1) * this.lineHeight + (Utils.lineHeight[2] + 3) + (this.borderHeight << 1);
        if (g < this.dialogHeight) this.dialogHeight = g;
        g = this.dialogWidth - (this.borderWidth << 1) - (this.arrowItems[0].width << 1) - 4;
        if (this.titleWidth > g) {
            // The title is wider than the space between the arrows, so it swings by half the
            // overflow plus 2. A 150 px title in 120 px gives 17.
            this.bobOffset = (short) ((this.titleWidth - g >> 1) + 2);
            this.bobStep = (short) -1;
        }
        else this.bobOffset = (short) 0;
        this.contentHeight2 = this.dialogHeight - (this.borderHeight << 1) - (Utils.lineHeight[2] + 3);
        if (this.lineHeight % this.contentHeight2 != 0) this.dialogHeight -= this.lineHeight % this.contentHeight2;
        this.contentHeight2 = this.dialogHeight - (this.borderHeight << 1) - (Utils.lineHeight[2] + 3);
        g = this.dialogHeight - Utils.lineHeight[2] - 3 - (this.borderHeight << 1);
        if (this.menuNames.length * this.lineHeight > g) this.pageOffset = g / this.lineHeight;
        else this.pageOffset = this.menuNames.length;
        this.pageCount2 = this.menuNames.length - this.pageOffset;
        // pageCount2 is never zero. Text that fits gives a pageOffset equal to the line count, so
        // the result is 1; longer text gives at least 2. That keeps the division below valid.
        this.pageCount2++;
        // Thumb size in track pixels, shifted left 6. A 100 px track over 4 positions gives 6400 /
        // 4 = 1600, which is 25 px.
        this.animStep = (this.contentHeight2 << 6) / this.pageCount2;
        this.animEnd = 0;
        this.animPos = 0;
        advanceAnim(true);
        this.centered = true;
        // The previous mode is kept in returnScreen before the dialog takes mode 1.
        this.returnScreen = this.mode;
        this.mode = 1;
    }
    private void advanceAnim(boolean updatePos) {
        // On the last page the end is pinned to the track end minus one thumb, so rounding in the
        // proportional form cannot leave a gap at the bottom.
        if (this.firstLine == this.pageCount2 - 1) this.animEnd = (this.contentHeight2 << 6) - this.animStep;
        else this.animEnd = Utils.multiply(Utils.divideFixed(this.firstLine << 6, this.pageCount2 << 6), this.contentHeight2 << 6);
        if (updatePos) this.animPos = this.animEnd;
    }

    private void paintText(Graphics g) {
        int h = this.dialogWidth, i = this.dialogHeight;
        int j = h - (this.borderWidth << 1) - this.cursor.width, k = i - (this.borderHeight << 1) - (Utils.lineHeight[2] + 3);
        // Centers the dialog on the 240 by 320 display.
        h = 120 - (h >> 1);
        i = 160 - (i >> 1);
        Utils.drawOverlay(g, 0, 0, 240, 320, 0);
        // The clip is saved here and restored at the end because the text area narrows it.
        int a = g.getClipX(), b = g.getClipY(), c = g.getClipWidth(), d = g.getClipHeight();
        drawWindow(g, h, i, this.dialogWidth, this.dialogHeight, this.bodyText, true, false, -1, this.contentHeight2, this.animPos, this.animStep);
        h += this.borderWidth;
        i += this.borderHeight;
        int e = this.dialogHeight - (Utils.lineHeight[2] + 3);
        i += Utils.lineHeight[2] + 3;
        Utils.setDrawColor(g, 6187112);
        g.drawRect(h, i, j, k);
        g.clipRect(h, i, j, k);
        int y = 0;
        if (this.animEnd != this.animPos) {
            k = this.animEnd - this.animPos;
            k = Utils.divideFixed(k, this.animStep);
            y = Utils.multiply(k, this.lineHeight << 6);
            y >>= 6;
        }
        k = this.firstLine;
        // While the text scrolls, drawing starts one line earlier so the line sliding in from
        // above is drawn too.
        if (y > 0) {
            k--;
            y -= this.rowHeight2;
        }
        for (int l = k; l < this.menuNames.length; l++) {
            Utils.drawString(0, g, this.menuNames[l], h + 2, i + y + 1, 20);
            y += this.lineHeight;
            Utils.setDrawColor(g, 6187112);
            g.drawLine(h + 1, i + y, h + j, i + y);
            // Stops once the next line would start below the text area.
            if (y > e) break;
        }
        g.setClip(a, b, c, d);
    }
    /**
     * Sizes the label box in one of three layouts: a single line, the badge layout when labelA is
     * set, or stacked lines.
     */
    private void layoutLabels(String[] dayNames, int maxWidth, int labelA, int labelB, String title) {
        int a, b;
        this.dayNamesShort = dayNames;
        if (this.dayNamesShort.length == 1) {
            this.blockWidth = Utils.getStringWidth(2, this.dayNamesShort[0]) + (this.borderWidth << 2);
            if (this.blockWidth > maxWidth) {
                this.blockWidth = maxWidth;
                // The label starts at one end of its swing, half the overflow plus 3 px.
                // animateLabel moves it one pixel every third tick and turns it round when the
                // offset reaches that size again.
                this.labelOffset = ((Utils.getStringWidth(2, this.dayNamesShort[0]) - (this.blockWidth - (this.borderWidth << 1))) >> 1) + 3;
                this.isAnimating = true;
            } else this.labelOffset = 0;
            this.blockHeight = (this.borderHeight << 1) + Utils.lineHeight[2];
        } else if (labelA > -1) {
            if (labelA > -1) {
                this.detailItems = new Sprite[2];
                this.detailItems[0] = loadBadge(-1, labelA);
                this.detailItems[1] = loadBadge(-1, labelB);
            }
            // In the badge layout paintLabels reads names 0, 1 and 2, so dayNames needs at least
            // three entries here.
            this.blockHeight = (this.borderHeight << 1) + (Utils.lineHeight[2] + 2) + (this.detailItems[0].height << 1) + (Utils.lineHeight[2] + 3);
            this.blockWidth = 0;
            b = 0;
            while (b < this.dayNamesShort.length) {
                a = this.detailItems[0].width + 2 + Utils.getCharWidth(2, 'A') + Utils.getStringWidth(2, this.dayNamesShort[b]) + (this.borderWidth << 2);
                if (a > this.blockWidth) this.blockWidth = a;
                b++;
            }
            this.headerTitle = title;
            a = Utils.getStringWidth(2, this.headerTitle) + (this.borderWidth << 1) + 4 + (this.arrowItems[0].width << 1);
            if (a > this.blockWidth) {
                // The box is never wider than 238 px, two less than the screen.
                if (a > 238) this.blockWidth = 238;
                else this.blockWidth = a;
            }
            initScrollText(this.headerTitle, this.blockWidth - (this.borderWidth << 1) - 2);
            // The badge layout returns here so headerTitle keeps the title; the other layouts
            // clear it below.
            return;

        } else {
            this.blockHeight = (this.borderHeight << 1) + (Utils.lineHeight[2] + 2) * this.dayNamesShort.length;
            this.blockWidth = 0;
            b = 0;
            while (b < dayNames.length) {
                a = Utils.getStringWidth(2, this.dayNamesShort[b]) + (this.borderWidth << 2);
                if (a > this.blockWidth) this.blockWidth = a;
                b++;
            }
            if (this.blockWidth > maxWidth) {
                this.blockWidth = maxWidth;
                this.labelOffset = ((Utils.getStringWidth(2, this.dayNamesShort[0]) - (this.blockWidth - (this.borderWidth << 1))) >> 1) + 3;
                this.isAnimating = true;
            } else this.labelOffset = 0;
        }
        this.headerTitle = null;
    }

    private void animateLabel() {
        int b;
        if (Utils.cursorTick % 3 == 0) if (this.dayNamesShort.length == 1) {
            b = Utils.getStringWidth(2, this.dayNamesShort[0]);
            if (b > this.blockWidth - (this.borderWidth << 1)) {
                if (this.isAnimating) this.labelOffset--;
                else this.labelOffset++;
                if (Math.abs(this.labelOffset) == ((b - (this.blockWidth - (this.borderWidth << 1))) >> 1) + 3) this.isAnimating = !this.isAnimating;
            }
        }
        if (this.headerTitle != null) updateScroll(this.blockWidth - (this.borderWidth << 1) - 2);
    }
    private void clearLabels() {
        this.dayNamesShort = null;
        this.detailItems = null;
        this.headerTitle = null;
        this.labelOffset = 0;
    }
    private void paintLabels(Graphics g, int a, int b) {
        int l = g.getClipX(), m = g.getClipY(), n = g.getClipWidth(), o = g.getClipHeight();
        drawWindow(g, a, b, this.blockWidth, this.blockHeight, this.headerTitle, false, false, -1, -1, -1, -1);
        g.clipRect(a + this.borderWidth, b + this.borderHeight, this.blockWidth - (this.borderWidth << 1), this.blockHeight - (this.borderHeight << 1));
        // Anchor 17 is HCENTER|TOP. Below, 20 is TOP|LEFT and 24 is TOP|RIGHT.
        if (this.dayNamesShort.length == 1) Utils.drawString(2, g, this.dayNamesShort[0], a + (this.blockWidth >> 1) + this.labelOffset, b + (this.blockHeight - Utils.lineHeight[2] >> 1), 17);
        else if (this.detailItems == null) for (int c = 0; c < this.dayNamesShort.length; c++) Utils.drawString(2, g, this.dayNamesShort[c], a + (this.blockWidth >> 1), b + (this.blockHeight - (Utils.lineHeight[2] + 2) * this.dayNamesShort.length >> 1) + (Utils.lineHeight[2] + 2) * c, 17);
        else
        if (this.detailItems != null) {
            b += Utils.lineHeight[2] + 3;
            int d = this.blockHeight - (Utils.lineHeight[2] + 3) - this.borderHeight;
            Utils.setDrawColor(g, 6187112);
            g.drawRect(a + this.borderWidth, b, this.blockWidth - (this.borderWidth << 1) - 1, d - this.borderHeight);
            a += this.borderWidth;
            int e = this.blockWidth - (this.borderWidth << 1);
            b += (d - (this.detailItems[0].height << 1) - Utils.lineHeight[2]) >> 1;
            int f = 2 + this.detailItems[0].width + ((e - 4 - this.detailItems[0].width) >> 1);
            this.detailItems[0].paint(g, a + 2, b);
            Utils.drawString(2, g, this.dayNamesShort[0], a + f, b + ((this.detailItems[0].height - Utils.lineHeight[2]) >> 1), 17);
            b += this.detailItems[0].height;
            Utils.drawString(2, g, this.dayNamesShort[1], a + f, b, 17);
            b += Utils.lineHeight[2];
            this.detailItems[1].paint(g, a + 2, b);
            b += (this.detailItems[0].height - Utils.lineHeight[2]) >> 1;
            Utils.drawString(2, g, this.dayNamesShort[2], a + f, b, 17);
        }
        g.setClip(l, m, n, o);
    }
    private static short sumUnitSizes(Profile[] ap, int sz) {
        short sum = 0;
        // sz must not exceed ap.length. The sum is held in a short and wraps past 32767.
        for (int n = 0; n < sz; n++) sum += ap[n].size();
        return sum;
    }

    private void initCardTiers() {
        // The array is fixed at 23 entries, so unitCount must not exceed 23.
        this.cardTiers = new byte[23];
        for (int t = 0; t < this.unitCount; t++) this.cardTiers[t] = countdownFor(this.players[t]);
    }
    private void tickCountdowns() {
        for (int i = 0; i < this.unitCount; i++) {
            this.cardTiers[i]--;
            if (this.cardTiers[i] == 0) {
                addListItem(2, 200, this.currentDay, -1, -1, new String[]{this.players[i].name});
                drawUnit(this.players[i], -1, 0);
                // the unit at this index was removed, so look at the same index again
                i--;
                continue;
            }
            // A countdown of 1 posts a warning one day before the unit is dropped at 0.
            if (this.cardTiers[i] == 1) {
                addListItem(1, 199, this.currentDay, -1, -1, new String[]{this.players[i].name});
            }
        }
    }

    private static byte countdownFor(Profile p) {
        byte slot = p.stats[11];
        byte base;
        // The base comes from stats[11]: below 20 gives 3, 20-23 gives 4, and anything higher
        // gives 2.
        if (slot < 20) base = (byte) 3;
        else if (slot < 24) base = (byte) 4;
        else base = (byte) 2;
        int r = Utils.nextRandomAbs(15);
        // r below 5 keeps the base, 5-11 adds one, and higher adds two. A stats[11] of 21
        // therefore yields 4, 5 or 6.
        if (r < 5) return base;
        if (r < 12) return (byte) (base + 1);
        return (byte) (base + 2);
    }

    // bits 0-3 of a flag hold the status (15 = none), bits 4-9 its remaining duration
    private void tickFlags() {
        for (int f = 0; f < this.unitFlags.length; f++) if ((this.unitFlags[f] & 0xf) != 15) {
            int t = (this.unitFlags[f] >> 4) & 0x3f;
            t--;
            // 1008 covers bits 4-9. The old duration is cleared before the decremented value is
            // written back, and the status bits stay as they are unless the duration ran out.
            this.unitFlags[f] &= ~1008;
            if (t == 0) {
                // ORing 15 into the low four bits marks the status as none, whatever it was
                // before.
                this.unitFlags[f] |= 15;
                this.activeCount--;
                addListItem(7, 206, this.currentDay, -1, -1, new String[]{this.players[f].name});
            }
            else this.unitFlags[f] |= t << 4;
        }
    }
    public final boolean tryActivate(Profile p, boolean isHome) {
        if (p.stats[0] >> 4 == 0) return false;
        if (p.owner == this.playerId && !hasFreeSlots()) return false;
        int r = Utils.nextRandomAbs(500);
        // stats[9] acts as a chance out of 500, so a zero value never activates.
        if (r >= p.stats[9]) return false;
        boolean f = false;
        f = (this.unitFlags[p.slot] & 15) != 15;
        // Units that already hold a status, or that belong to another player, succeed without
        // getting a new status.
        if (f || p.owner != this.playerId) return true;
        r = 85 + Utils.nextRandom(100);
        int a, t;
        if (r < 0) {
            this.unitFlags[p.slot] &= ~15;
            this.unitFlags[p.slot] &= ~1008;
            a = 5 + Utils.nextRandomAbs(5);
            t = 20 + Utils.nextRandomAbs(40);
        } else {
            this.unitFlags[p.slot] &= ~15;
            this.unitFlags[p.slot] &= ~1008;
            a = Utils.nextRandomAbs(5);
            t = 2 + Utils.nextRandomAbs(9);
        }
        this.activeCount++;
        // The status goes into bits 0-3 and the duration into bits 4-9, the layout tickFlags
        // reads. a must stay below 15, which means none, and t below 64.
        this.unitFlags[p.slot] |= a;
        this.unitFlags[p.slot] |= t << 4;
        // a selects one of the consecutive labels starting at 229.
        addListItem(7, 205, this.currentDay, -1, -1, new String[]{Utils.labels[isHome ? 226 : 227], p.name, Utils.labels[229 + a], "" + t});
        return true;
    }
    public final boolean hasFreeSlots() { 
        // True only when at least 16 units stay free after one more becomes active. With 20 units,
        // 3 active gives 16 (true) and 4 active gives 15 (false).
        return (this.unitCount - (this.activeCount + 1)) >= 16;
    }
    public final boolean applyAction(Profile p, int a) {
        if (p.stats[0] >> 4 == 0) return false;
        boolean h = false;
        int t = -1;
        if (a == 4) {
            int k = 0;
            if (p.owner == this.activeId) {
                for (k = 0; k < this.activeUnits.length && this.activeUnits[k] != p; k++);
                // Position k selects a bit in a 16-bit mask, so only the first 16 positions are
                // tracked. A unit whose bit is already set reports true.
                h = (this.activeMask & (1 << k)) != 0;
                this.activeMask |= 1 << k;
            }
            else {
                for (k = 0; k < this.awayPlayers.length && this.awayPlayers[k] != p; k++);
                h = (this.awayScore & (1 << k)) != 0;
                this.awayScore |= 1 << k;
            }
            if (p.owner == this.playerId) {
                // Bits 12-14 hold a counter that rises by one on each action 4. Reaching 5 resets
                // it to 0, sets bit 10 and posts message 207: a stored 4 becomes 5, then 0. If the
                // unit's bit was already set, the counter drops by 2, bit 10 is set and message
                // 208 is posted instead.
                int e = 0, d = (this.unitFlags[p.slot] >> 12 & 7) + 1;
                this.unitFlags[p.slot] &= ~28672;
                if (h) {
                    e = 1;
                    t = 208;
                }
                if (e == 1) d -= 2;
                if (d >= 5) {
                    d = 0;
                    e = 1;
                    t = 207;
                }
                if (e != 0) {
                    this.unitFlags[p.slot] |= e << 10;
                    this.activeCount++;
                }
                this.unitFlags[p.slot] |= d << 12;
            }
        }
        else
        if (a == 8) {
            h = true;
            if (p.owner == this.playerId) {
                int e = this.unitFlags[p.slot] >> 10;
                // Bits 10 and 11 must both be clear, so a unit that already carries either mark is
                // not marked again and not counted twice in activeCount.
                if ((e & 3) == 0) {
                    this.unitFlags[p.slot] |= 2048;
                    this.activeCount++;
                    t = 209;
                }
            }
        }
        if (t != -1) {
            addListItem(7, t, this.currentDay, -1, -1, new String[]{p.name});
        }

        // The outcome is stored on the profile; actions other than 4 and 8 always store false.
        p.flagged = h;
        return h;
    }
    private void paintList3(Graphics g, int a, int b) {
        int c = this.footerY, d = this.listHeight2;
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        drawWindow(g, a, b, c, d, this.footerText,
                this.visibleCount < this.extraLabels.length, false, -1, this.viewHeight, this.scrollPos, this.scrollRange
        );
        if (this.footerText != null) {
            d -= (Utils.lineHeight[2] + 3);
            b += Utils.lineHeight[2] + 3;
            c -= this.scrollSprites[0].width + 2;
        }
        d -= this.borderHeight + 1;
        b++;
        int n = c - (this.borderWidth << 1);
        a += this.borderWidth;
        Utils.setDrawColor(g, 6187112);
        g.drawRect(a, b, n, d);
        g.clipRect(a, b, n, d);
        c = n - 1;
        int o = 0;
        int p = this.topRow;
        if (this.scrollPos != this.scrollTarget) {
            o = this.scrollTarget - this.scrollPos;
            int q = Utils.divideFixed(o, this.scrollRange);
            o = ((q * this.rowHeight) >> 6);
            if (p > 0) if (o > 0) {
                p--;
                o -= this.rowHeight;
            }
        }
        // When the list is scrolled to its end, the rows shift down by the leftover height so the
        // last row meets the bottom edge.
        if (this.topRow + this.visibleCount == this.extraLabels.length) o += d % this.rowHeight;
        for (int k = p; k < this.extraLabels.length; k++) {
            if (o != 0) {
                Utils.setDrawColor(g, 6187112);
                g.fillRect(a + 1, b + o + 1, n - 1, 1);
            }
            Utils.drawString(0, g, this.extraLabels[k], a + (n >> 1), b + o + 1, 17);
            o += this.barHeight;
            if (o > d) break;
            // extraValues holds two numbers per row, at k*2 and k*2+1. Each row takes two
            // barHeight bands, the label and then the bar.
            int h = this.extraValues[k << 1];
            int q = this.extraValues[(k << 1) + 1];
            Utils.drawString(0, g, h + "", a + 2, b + o + 1, 20);
            Utils.drawString(0, g, q + "", a + c - 1, b + o + 1, 24);
            // Two zero values would divide by zero, so they are treated as 5 and 5 and drawn as an
            // even split.
            if (h == 0 && q == 0) h = q = 5;
            // t is the bar width and z the left part. With t at 120 and values 3 and 1, 120*100/4
            // = 3000, then 3000*3/100 = 90 px.
            int t = c - Utils.getStringWidth(0, "00000000") - 4, z = t * 100 / (h + q);
            z = z * h / 100;
            if (z > 0) drawBorder(g, a + (c >> 1) - (t >> 1), b + o + 1, z, this.barHeight, 15054851, 0);
            if (t - z > 0) {
                int j = 0;
                // The right part overlaps the left by 2 px when the left value is non-zero.
                if (h != 0) j = 2;
                drawBorder(g, a + (c >> 1) - (t >> 1) + z - j, b + o + 1, t - z + j, this.barHeight, 16777215, 1);
            }
            o += this.barHeight;
            if (o > d) break;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
