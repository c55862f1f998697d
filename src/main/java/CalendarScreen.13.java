import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class CalendarScreen {

    private Utils util;
    public int mode = 1;
    public int screen;
    private int phase;
    private String subtitle = "";
    private int savedX;
    private int savedY;
    private int savedIndex;
    private boolean dirty;
    public byte[][] rowData;
    private boolean loaded;
    private static byte[] buffer2;
    private Sprite[] cornerSprites;
    private Sprite cursor;
    private Sprite[] arrowIcons;
    private int borderWidth;
    private int borderHeight;
    public byte[][] baseRows;
    public byte[][] cardRaw;
    private int[][] tableData = null;
    private Profile[] members;
    public short[] cardCosts;
    private byte memberCount;
    private int categoryIndex;
    public int playerId;
    private int tabIndex;
    public short importCost;
    public int alarmTime;
    public Hashtable table = new Hashtable<>();
    public int[] cardStats = new int[50];
    private int fontSize = 7;
    private static int[] layoutSizes = new int[]{180, 106, 192, 160, 120, 160, 200, 106, 210, 212, 160, 212, 180, 240, 180, 212, 180, 90, 96, 160, 120, 160, 160, 64, 192, 256, 192, 192};
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int panelStep;
    public boolean needsRebuild;
    private int scratch;
    private String[] items;
    private String[] titles;
    private int topRow;
    private int x1;
    private int focusIndex;
    private int scrollPos;
    private int scrollRange;
    private int viewHeight;
    private int selScroll;
    private int scrollTarget;
    private int rowHeight;
    private static int[] iconColors = new int[]{7922983, 15062306, 1220069, 15957760, 65793};
    private int selLength;
    private String headline;
    private String footnote;
    private byte alarmMode;
    private byte[][] patternRows;
    private byte[][] originalRows;
    private int drawX;
    private int frameW;
    private int frameH;
    public static boolean active;
    public Profile[] cityFleet;
    private int nWidth;
    private int nHeight;
    private String[] footerNames;
    private int maxTextW;
    private int menuStep;
    private int popupWidth;
    private int popupHeight;
    private int popupLeft;
    private int popupTop;
    private boolean hasSavedGame;
    private boolean isPaused;
    private byte defaultCardIndex;
    public int eventFlags;
    public int[] eventCodes;
    public String[] eventTexts;
    public int[] confidence;
    public byte difficulty2;
    private byte alertLevel;
    public short gapWidth;

    private void refreshButtons() {
        if (this.footnote != null) {
            this.updateScroll(layoutSizes[22] - (this.borderWidth << 1));
        }

        // An empty input is one with the cursor at 0 and a blank first character; it selects mode
        // 1, and any text selects mode 18.
        if (Utils.cursorPos == 0 && Utils.textBuffer[0] == ' ') {
            this.mode = 1;
        } else {
            this.mode = 18;
        }

        // Key 128 on an empty input cancels with alarmMode -1; otherwise a non-null result from
        // updateInput means the text was confirmed.
        if (Utils.cursorPos == 0 && Utils.textBuffer[0] == ' ' && Utils.consumeKeyPress(128)) {
            this.alarmMode = -1;
        } else {
            this.headline = Utils.updateInput();
            if (this.headline != null) {
                this.alarmMode = 0;
            }
        }

        // Clear keys so this frame's presses do not act again on the next one.
        Utils.clearKeys();
    }

    private void paintFrame(Graphics g) {
        int w = layoutSizes[22];
        int h = Utils.lineHeight[2] + 3 + (this.borderHeight << 1) + 2 + Utils.lineHeight[0];
        // Centred on a 240x320 screen, whose centre is 120,160.
        int left = 120 - (w >> 1);
        int top = 160 - (h >> 1);
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        this.drawWindow(g, left, top, w, h, this.footnote, false, false, -1, this.viewHeight, this.scrollPos, this.scrollRange);
        // With a footnote, the title bar height is taken off the area used for the text field.
        if (this.footnote != null) {
            h -= Utils.lineHeight[2] + 3;
            top += Utils.lineHeight[2] + 3;
        }

        // The caller's clip is saved above and restored at the end, because clipRect only narrows
        // it.
        g.clipRect(left, top, w, h);
        left += this.borderWidth;
        w -= this.borderWidth << 1;
        top += this.borderHeight;
        h -= this.borderHeight << 1;
        Utils.setDrawColor(g, 6187112);
        g.drawRect(left, top, w, h);
        Utils.drawTextField(g, left + 3, top + 1 + (h - Utils.lineHeight[0] - 2 >> 1));
        g.setClip(cx, cy, cw, ch);
    }

    private void setupRows(boolean nationOverview) {
        this.frameW = layoutSizes[24];
        this.frameH = layoutSizes[25];
        this.focusIndex = 0;
        if (nationOverview) {
            this.titles = new String[4];
            System.arraycopy(Utils.labels, 157, this.titles, 0, 4);
            // Edits write straight into baseRows through this alias; originalRows keeps a copy so
            // saveRows can tell which patterns changed.
            this.patternRows = this.baseRows;
            this.originalRows = new byte[this.patternRows.length][this.patternRows[0].length];

            for(int i = 0; i < this.patternRows.length; ++i) {
                for(int j = 0; j < this.patternRows[0].length; ++j) {
                    this.originalRows[i][j] = this.patternRows[i][j];
                }
            }

            this.initScrollText(this.titles[this.focusIndex], this.frameW);
        } else {
            this.titles = new String[this.memberCount];

            for(int i = 0; i < this.titles.length; ++i) {
                // The high nibble of genes[0] picks the member's kind, and the kind selects its
                // label.
                this.titles[i] = this.members[i].name + " - " + Utils.labels[132 + (this.members[i].genes[0] >> 4)];
            }

            this.patternRows = this.cardRaw;
        }

        this.items = new String[7];
        System.arraycopy(Utils.labels, 150, this.items, 0, 7);
        this.x1 = -1;
        this.rowHeight = Utils.lineHeight[0] + 1;
        int minHeight = this.rowHeight * this.items.length + Utils.lineHeight[2] + 3 + (this.borderHeight << 1);
        // Width reserved on the right for the arrows and a time string as wide as "0:00"; drawX is
        // where that column starts.
        int slen = this.arrowIcons[0].width * 3 + 3 + Utils.getStringWidth(0, "0:00");
        this.drawX = this.frameW - (this.borderWidth << 1) - 2 - slen;
        // Everything fits, so the frame shrinks to the rows and there is only one scroll position.
        if (minHeight < this.frameH) {
            this.frameH = minHeight;
            this.selLength = this.items.length;
            this.selScroll = 1;
        } else if (minHeight > this.frameH) {
            // not all rows fit: leave room for the scroll bar
            this.drawX -= this.cursor.width + 2;
            // Visible rows are whatever fits below the title bar, four border heights and a
            // 2-pixel margin.
            int scrollHeight = this.frameH - (Utils.lineHeight[2] + 3 + (this.borderHeight << 2) + 2);
            this.selLength = scrollHeight / this.rowHeight;
            this.topRow = 0;
            this.frameH = this.rowHeight * this.selLength + Utils.lineHeight[2] + 3 + (this.borderHeight << 1);
            // The number of distinct top-row positions is items minus visible rows plus one; 7
            // items with 5 visible gives 3.
            this.selScroll = this.items.length - this.selLength;
            ++this.selScroll;
            this.viewHeight = scrollHeight - 2;
            // Pixels per scroll step in 1/64 fixed point; a viewHeight of 100 with 3 steps gives
            // 6400 / 3 = 2133, about 33 pixels per step.
            this.scrollRange = (this.viewHeight << 6) / this.selScroll;
        }
    }

    /**
     * With commitChanges false nothing is copied into cardRaw; the title and item lists are
     * dropped either way.
     */
    private void saveRows(boolean commitChanges) {
        this.titles = null;
        this.items = null;
        if (commitChanges) {
            // One flag per pattern row, so patternRows must have at most 4 rows here.
            boolean[] touched = new boolean[4];

            for(int i = 0; i < this.patternRows.length; ++i) {
                touched[i] = false;

                for(int j = 0; j < this.originalRows[i].length; ++j) {
                    if (this.originalRows[i][j] != this.patternRows[i][j]) {
                        touched[i] = true;
                        break;
                    }
                }
            }

            // copy each changed pattern to every member of that kind
            for(int i = 0; i < this.memberCount; ++i) {
                // Only kinds 0..3 are handled; a member of any other kind keeps its own card data.
                switch (this.members[i].genes[0] >> 4) {
                    case 0:
                        if (touched[0]) {
                            for(int j = 0; j < this.patternRows[0].length; ++j) {
                                this.cardRaw[i][j] = this.patternRows[0][j];
                            }
                        }
                        break;
                    case 1:
                        if (touched[1]) {
                            for(int j = 0; j < this.patternRows[1].length; ++j) {
                                this.cardRaw[i][j] = this.patternRows[1][j];
                            }
                        }
                        break;
                    case 2:
                        if (touched[2]) {
                            for(int j = 0; j < this.patternRows[2].length; ++j) {
                                this.cardRaw[i][j] = this.patternRows[2][j];
                            }
                        }
                        break;
                    case 3:
                        if (touched[3]) {
                            for(int j = 0; j < this.patternRows[3].length; ++j) {
                                this.cardRaw[i][j] = this.patternRows[3][j];
                            }
                        }
                }
            }

            this.originalRows = null;
        }

        this.patternRows = null;
    }

    private void paintRows(Graphics g, int left, int top) {
        int w = this.frameW;
        int h = this.frameH;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int col = 0;
        // With at most 5 titles the colour is taken by position, otherwise it comes from the
        // focused member's kind.
        if (this.titles.length <= iconColors.length) {
            col = iconColors[this.focusIndex];
        } else {
            col = iconColors[this.members[this.focusIndex].genes[0] >> 4];
        }

        // x1 == -1 means no row is selected, so the plain colour is used; otherwise it passes
        // through Utils.mapRange.
        this.drawWindow(g, left, top, w, h, this.titles[this.focusIndex], this.selLength != this.items.length, true, this.x1 == -1 ? col : Utils.mapRange(col, 0, 4, 10), this.viewHeight, this.scrollPos, this.scrollRange);
        h -= Utils.lineHeight[2] + 3;
        top += Utils.lineHeight[2] + 3;
        // When not all rows fit, the scroll bar takes the cursor width plus 2 pixels.
        if (this.selLength != this.items.length) {
            w -= this.cursor.width + 2;
        }

        Utils.setDrawColor(g, 6187112);
        left += this.borderWidth;
        top += this.borderHeight;
        w -= this.borderWidth << 1;
        h -= this.borderHeight << 1;
        g.drawRect(left - 1, top, w + 1, h);
        g.clipRect(left, top, w, h);
        int dy = 0;
        if (this.scrollTarget != this.scrollPos) {
            // The remaining scroll distance in steps, still scaled by 64, is turned into a pixel
            // offset by the shift on the next line.
            int scale = Utils.divideFixed(this.scrollTarget - this.scrollPos, this.scrollRange);
            dy = scale * this.rowHeight >> 6;
        }

        // While sliding downward, start one row above the top row so the row entering from above
        // is drawn.
        int i = this.topRow;
        if (i > 0 && dy > 0) {
            --i;
            dy -= this.rowHeight;
        }

        int y = dy + (top + 1);

        for(; i < this.items.length; ++i) {
            if (this.x1 == i) {
                Utils.setDrawColor(g, 3684408);
                g.fillRect(left, y, w, this.rowHeight);
            }

            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            Utils.drawString(0, g, this.items[i], left + 1, y, 20);
            // The minute part of the same unsigned byte; 150 % 60 = 30.
            int v = (this.patternRows[this.focusIndex][i] & 255) % 60;
            int dx = left + 1 + this.drawX + 5;
            // Row 0 gets no arrow icons and no separator line above it.
            if (i > 0) {
                this.arrowIcons[0].draw(g, dx, y + (this.rowHeight - this.arrowIcons[0].height >> 1));
                dx += this.arrowIcons[0].width + 1;
            }

            // Minutes are read as an unsigned byte, so the value runs 0..255 and is shown as hours
            // and minutes; 150 gives "2:30", and 120 gives "2:0" with a "0" appended to make
            // "2:00".
            String str = String.valueOf((this.patternRows[this.focusIndex][i] & 255) / 60) + ":" + v + (v == 0 ? "0" : "");
            Utils.drawString(0, g, str, dx, y, 20);
            if (i > 0) {
                dx += 1 + Utils.getStringWidth(0, str);
                this.arrowIcons[1].draw(g, dx, y + (this.rowHeight - this.arrowIcons[0].height >> 1));
                Utils.setDrawColor(g, 6187112);
                g.fillRect(left, y, w, 1);
            }

            y += this.rowHeight;
            // Stop once the next row would start below the clipped area.
            if (y > top + h) {
                break;
            }
        }

        g.setClip(cx, cy, cw, ch);
    }

    private void enterMode() {
        // A pending rebuild is waited for before the mode is shown.
        if (this.needsRebuild) {
            this.updateWait(true);
        }

        active = true;
        Utils.repaintCanvas();
    }

    private static void leaveMode() {
        active = false;
        // Clear keys so the press that closed the mode does not act on the next screen.
        Utils.clearKeys();
        Utils.repaintCanvas();
    }

    private static void flushIfActive() {
        if (active) {
            Utils.updateOrbit(true);
        }

    }

    private void createRecords() {
        String[] name = loadRecordNames(10);
        // Only empty slots are filled, so profiles that already exist are kept.
        if (this.cityFleet == null) {
            this.cityFleet = new Profile[10];
        }

        for(int i = 0; i < 10; ++i) {
            // Runs once per profile so the display keeps updating while the fleet is built.
            flushIfActive();
            if (this.cityFleet[i] == null) {
                Profile p = new Profile();
                p.name = name[i];
                p.genes = new byte[12];
                p.ids = new int[2];
                // Generated profiles get ids 0, -1 ... -9.
                p.ids[0] = -i;
                p.owner = this.playerId;
                p.slot = this.categoryIndex;
                p.status = -1;
                // High nibble is the kind and low nibble a second value; a kind-0 draw is rerolled
                // once on some draws, which makes kind 0 rarer.
                p.genes[0] = (byte)(Utils.nextRandomAbs(4) << 4 | Utils.nextRandomAbs(4));
                if (p.genes[0] >> 4 == 0 && Utils.nextRandomAbs(100) > 50) {
                    p.genes[0] = (byte)(Utils.nextRandomAbs(4) << 4 | Utils.nextRandomAbs(4));
                }

                for(int j = 3; j < 10; ++j) {
                    p.genes[j] = (byte)(30 + Utils.nextRandomAbs(40));
                }

                p.genes[10] = (byte)(50 + Utils.nextRandomAbs(49));
                p.genes[11] = (byte)(13 + Utils.nextRandomAbs(5));
                p.flagged = Utils.nextRandomAbs(2) == 0;
                this.cityFleet[i] = p;
            }
        }

    }

    /**
     * The field order must match readRecord exactly, and ids must have length 2 because the reader
     * always reads two ints.
     */
    public static void writeRecord(DataOutputStream out, Profile p) {
        try {
            // A null profile is stored as just a false flag, and readRecord returns null for it.
            out.writeBoolean(p != null);
            if (p != null) {
                out.writeUTF(p.name);

                for(int i = 0; i < p.ids.length; ++i) {
                    out.writeInt(p.ids[i]);
                }

                // owner, slot and status are written as single bytes, so only their low 8 bits
                // survive.
                out.writeByte(p.owner);
                out.writeByte(p.slot);
                out.writeByte(p.status);
                out.writeShort(p.score);

                for(int i = 0; i < 12; ++i) {
                    out.writeByte(p.genes[i]);
                }

                out.writeBoolean(p.flagged);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static Profile readRecord(DataInputStream in) {
        Profile p = new Profile();

        try {
            if (!in.readBoolean()) {
                return null;
            }

            p.name = in.readUTF();
            p.ids = new int[2];

            for(int i = 0; i < p.ids.length; ++i) {
                p.ids[i] = in.readInt();
            }

            p.owner = in.readByte();
            p.slot = in.readByte();
            p.status = in.readByte();
            p.score = in.readShort();
            p.genes = new byte[12];

            for(int i = 0; i < 12; ++i) {
                p.genes[i] = in.readByte();
            }

            p.flagged = in.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return p;
    }

    /**
     * The resource is a count byte followed by that many UTF names; the result always has 10
     * entries, and any not reached stay null.
     */
    private static String[] loadRecordNames(int nNeeded) {
        String[] names = new String[10];
        DataInputStream in = new DataInputStream(Utils.openResource(5, true));

        try {
            int n = in.read();
            int[] pick = new int[names.length];

            for(int i = 0; i < pick.length; ++i) {
                pick[i] = Utils.nextRandomAbs(n);
            }

            // Sorted picks let one pass through the stream collect them in order.
            sortInts(pick, 0, pick.length - 1);
            int k = 0;

            for(int i = 0; i < n; ++i) {
                String name = in.readUTF();
                if (BaseCanvas.upperCase) {
                    name = name.toUpperCase();
                }

                // A pick equal to an earlier one is bumped to the next name, so no name is used
                // twice; picks 3,3 take names 3 and 4.
                if (pick[k] < i) {
                    ++pick[k];
                }

                if (i == pick[k]) {
                    // random initial letter followed by the stored surname
                    StringBuffer sb;
                    (sb = new StringBuffer()).append((char)(65 + Utils.nextRandomAbs(25)));
                    sb.append(' ');
                    // The stored first character is replaced by the random initial and a space.
                    sb.append(name.substring(1));
                    names[k++] = sb.toString();
                    if (k >= names.length) {
                        break;
                    }
                }
            }

            in.close();
        } catch (IOException e) {
        }

        return names;
    }

    private void setupPanel(int id, int offset) {
        this.topRow = 0;
        this.focusIndex = 0;
        this.x1 = 0;
        this.nWidth = layoutSizes[26];
        // Keeps a 3:2 shape; a width of 192 gives a height of 128.
        this.nHeight = this.nWidth / 3 << 1;
        // The height is capped by offset and then by layoutSizes[27], and the width is recomputed
        // from the capped height; an offset of 100 gives 150x100.
        if (this.nHeight > offset) {
            this.nHeight = offset;
            this.nWidth = this.nHeight / 2 * 3;
        } else if (this.nHeight > layoutSizes[27]) {
            this.nHeight = layoutSizes[27];
            this.nWidth = this.nHeight / 2 * 3;
        }

        Utils.startLoading();
        // The content area excludes the border on both sides.
        Utils.initialize(id, this.nWidth - (this.borderWidth << 1), this.nHeight - (this.borderHeight << 1));
    }

    private void initPopup(String[] footerNames_new, int w, int h, int centerBox, int top, int flags, boolean isPaused_new) {
        this.popupWidth = w;
        this.popupHeight = h;
        this.popupLeft = 120;
        this.popupTop = top;
        this.rowHeight = Utils.lineHeight[0] + 1;
        this.hasSavedGame = true;
        this.isPaused = isPaused_new;
        this.footerNames = footerNames_new;
        this.maxTextW = 0;

        int i;
        for(i = 0; i < this.footerNames.length; ++i) {
            int strW = Utils.getStringWidth(0, this.footerNames[i]);
            if (strW > this.maxTextW) {
                this.maxTextW = strW;
            }
        }

        // The w and h arguments are replaced by the size needed for the widest label and for all
        // rows.
        this.popupWidth = this.maxTextW + (this.borderWidth << 1) + 4 + this.cursor.width;
        i = this.footerNames.length * this.rowHeight + 1 + (this.borderHeight << 1);
        if (this.popupHeight != i) {
            this.popupHeight = i;
        }

        // Flag bit 1 centres the popup horizontally on x=120, and bit 2 centres it vertically on
        // top.
        if ((flags & 1) == 1) {
            this.popupLeft -= this.popupWidth >> 1;
        }

        if ((flags & 2) == 2) {
            this.popupTop -= this.popupHeight >> 1;
        }

        // Keep a 1-pixel margin inside 240x320; a width of 100 at left 150 moves to 139.
        if (this.popupLeft + this.popupWidth > 238) {
            this.popupLeft = 240 - this.popupWidth - 1;
        }

        if (this.popupTop + this.popupHeight > 318) {
            this.popupTop = 320 - this.popupHeight - 1;
        }

        this.menuStep = 0;
        if (this.isPaused) {
            Utils.setBox(this.popupWidth, this.popupHeight, 136);
        }

    }

    private void clearPopup() {
        this.footerNames = null;
        this.hasSavedGame = false;
    }

    private void moveSelection() {
        // Key 1 moves up and key 2 moves down, both wrapping around the list.
        if (Utils.consumeKeyPress(1)) {
            --this.menuStep;
            if (this.menuStep < 0) {
                this.menuStep = this.footerNames.length - 1;
            }
        } else if (Utils.consumeKeyPress(2)) {
            ++this.menuStep;
            if (this.menuStep > this.footerNames.length - 1) {
                this.menuStep = 0;
            }
        }

    }

    private void paintPopup(Graphics g) {
        int cx = this.popupLeft;
        int cy = this.popupTop;
        int cw = this.popupWidth;
        int ch = this.popupHeight;
        int tw = cw - this.borderWidth - 1;
        int cx0 = g.getClipX();
        int cy0 = g.getClipY();
        int cw0 = g.getClipWidth();
        int ch0 = g.getClipHeight();
        int bw = this.borderWidth >> 1;
        int bh = this.borderHeight >> 1;
        int f = 3;
        int color = 3684408;
        if (this.isPaused) {
            f = 0;
            color = 6187112;
            Utils.drawBox(g, cx, cy);
        } else {
            Utils.setDrawColor(g, 12434877);
            g.fillRect(cx + bw, cy + bh, cw - (bw << 1), ch - (bh << 1));
            this.cornerSprites[0].draw(g, cx, cy);
            this.cornerSprites[1].draw(g, cx + cw - this.borderWidth, cy);
            this.cornerSprites[2].draw(g, cx, cy + ch - this.borderHeight);
            this.cornerSprites[3].draw(g, cx + cw - this.borderWidth, cy + ch - this.borderHeight);
            Utils.setDrawColor(g, 16711420);
            g.fillRect(cx + 2, cy + 1, cw - 4, 1);
            g.fillRect(cx + 1, cy + 2, 1, 1);
            g.fillRect(cx + cw - 2, cy + 2, 1, 1);
            Utils.setDrawColor(g, 6187112);
            g.fillRect(cx + 2, cy, cw - 4, 1);
            g.fillRect(cx + 2, cy + ch - 1, cw - 4, 1);
            g.fillRect(cx, cy + 2, 1, ch - 4);
            g.fillRect(cx + cw - 1, cy + 2, 1, ch - 4);
            Utils.setDrawColor(g, 0);
            g.fillRect(cx + 1, cy + ch, cw - 2, 2);
        }

        g.clipRect(cx, cy, cw, ch);
        ch -= 2;
        int h = 0;
        Utils.setDrawColor(g, 6187112);
        g.drawRect(cx + 2, cy + 4, tw - 1, ch - 6);
        cy += 3;
        ch -= 3;
        g.clipRect(cx + 2, cy, tw - 1, ch - 2);

        for(int i = 0; i < this.footerNames.length; ++i) {
            int dx = 0;
            int f_new = f;
            if (i == this.menuStep) {
                Utils.setDrawColor(g, color);
                g.fillRect(cx + 3, cy + 2 + h, tw - 2, Utils.lineHeight[0] + 2 - 3);
                dx = this.scratch;
                f_new = 0;
            }

            // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so labels are centred on the popup's
            // middle; the selected row is shifted by scratch.
            Utils.drawString(f_new, g, this.footerNames[i], cx + dx + (cw >> 1), cy + h + 1, 17);
            h += this.rowHeight;
            if (h > ch) {
                break;
            }

            Utils.setDrawColor(g, 6187112);
            g.drawLine(cx + 2, cy + h, cx + tw, cy + h);
        }

        g.setClip(cx0, cy0, cw0, ch0);
    }

    /**
     * Returns null for any card type not listed.
     */
    private static String labelFor(int cardType) {
        String msg = null;
        switch(cardType) {
            case 185:
            case 186:
                msg = Utils.labels[171];
                break;
            case 187:
            case 188:
                msg = Utils.labels[184];
                break;
            case 189:
            case 190:
                msg = Utils.labels[172];
                break;
            case 191:
            case 192:
            case 194:
            case 195:
            case 218:
                msg = Utils.labels[173];
                break;
            case 193:
                msg = Utils.labels[175];
                break;
            case 196:
            case 197:
                msg = Utils.labels[178];
                break;
            case 198:
            case 200:
            case 210:
            case 213:
            case 214:
            case 215:
            case 216:
            case 217:
            case 345:
            case 398:
                msg = Utils.labels[179];
                break;
            case 199:
            case 204:
            case 211:
            case 212:
                msg = Utils.labels[180];
                break;
            case 201:
            case 202:
            case 203:
                msg = Utils.labels[181];
                break;
            case 205:
            case 206:
                msg = Utils.labels[174];
                break;
            case 207:
            case 208:
            case 209:
                msg = Utils.labels[182];
                break;
            case 219:
            case 220:
                msg = Utils.labels[183];
        }

        return msg;
    }

    /**
     * Each entry uses 4 ints in eventCodes, 4 strings in eventTexts and one bit in eventFlags;
     * defaultCardIndex is the next free slot.
     */
    private void addListItem(int eventCode, int subCode, int planetA, int count, int planetB, String[] nPlanets) {
        // list full: shift entries down by one, dropping the oldest
        if (this.defaultCardIndex == this.eventCodes.length / 4) {
            for(int i = 0; i < this.eventCodes.length / 4 - 1; ++i) {
                this.eventCodes[i << 2] = this.eventCodes[i + 1 << 2];
                this.eventCodes[(i << 2) + 1] = this.eventCodes[(i + 1 << 2) + 1];
                this.eventCodes[(i << 2) + 2] = this.eventCodes[(i + 1 << 2) + 2];
                this.eventCodes[(i << 2) + 3] = this.eventCodes[(i + 1 << 2) + 3];
                System.arraycopy(this.eventTexts, i + 1 << 2, this.eventTexts, i << 2, 4);
                // The entry's flag bit moves down with it: bit i is cleared and then takes bit
                // i+1.
                this.eventFlags &= ~(1 << i);
                // The first empty slot found while shifting becomes the insert slot, and the shift
                // stops there.
                if (this.eventCodes[i << 2] == -1) {
                    this.defaultCardIndex = (byte)i;
                    break;
                }

                this.eventFlags |= (this.eventFlags >> i + 1 & 1) << i;
            }

            // No gap was found, so the last slot is cleared and reused.
            if (this.defaultCardIndex == this.eventCodes.length / 4) {
                this.defaultCardIndex = (byte)(this.eventCodes.length / 4 - 1);
                this.eventCodes[this.defaultCardIndex << 2] = -1;
                this.eventCodes[(this.defaultCardIndex << 2) + 1] = -1;
                this.eventCodes[(this.defaultCardIndex << 2) + 2] = -1;
                this.eventCodes[(this.defaultCardIndex << 2) + 3] = -1;

                for(int i = 0; i < 4; ++i) {
                    this.eventTexts[(this.defaultCardIndex << 2) + i] = null;
                }
            }
        }

        // Packs both codes into one int, so subCode must fit in 16 bits and be non-negative; codes
        // 3 and 5 give 196613.
        this.eventCodes[this.defaultCardIndex << 2] = eventCode << 16 | subCode;
        this.eventCodes[(this.defaultCardIndex << 2) + 1] = planetA;
        this.eventCodes[(this.defaultCardIndex << 2) + 2] = count;
        this.eventCodes[(this.defaultCardIndex << 2) + 3] = planetB;

        for(int i = 0; i < 4; ++i) {
            if (nPlanets != null && i < nPlanets.length) {
                this.eventTexts[(this.defaultCardIndex << 2) + i] = nPlanets[i];
            } else {
                this.eventTexts[(this.defaultCardIndex << 2) + i] = null;
            }
        }

        this.eventFlags |= 1 << this.defaultCardIndex;
        ++this.defaultCardIndex;
    }

    /**
     * Counts of 10 or more round up to the next multiple of 20 above them (10 becomes 20, 20
     * becomes 40), and each bay beyond the first adds 20; a count of 35 with 3 bays costs 80.
     */
    private static int computeCost(int count, int cargoBay) {
        int c = 0;
        if (count < 10) {
            if (cargoBay == 1) {
                return 10;
            }
        } else {
            c = (count / 20 + 1) * 20;
        }

        c += (cargoBay - 1) * 20;
        return c;
    }

    private void addPoints(boolean success) {
        // 64 stands for 1.0 in 1/64 fixed point; a failure loses 6 for every 4 full alert levels.
        int pts = 64;
        if (!success) {
            pts -= this.alertLevel / 4 * 6;
        }

        // A success at difficulty 2 gives 64*2*30 >> 6 = 60; a failure at alert level 8 gives 48.
        // gapWidth is a short, so += narrows the sum.
        pts = pts * this.difficulty2 * 30 >> 6;
        this.alarmTime += pts;
        this.gapWidth += pts;
    }

    private void updateTotals() {
        int prod = 0;

        for(int i = 0; i < this.memberCount; ++i) {
            // A cost of -1 means none is set, and the member's unit rank is used instead.
            if (this.cardCosts[i] != -1) {
                prod += this.cardCosts[i];
            } else {
                prod += getUnitRank(this.members[i]);
            }
        }

        this.alarmTime -= prod;
        this.importCost += (short)prod;

        for(int i = 0; i < this.confidence.length; ++i) {
            // Only the low 16 bits of each confidence entry count; importCost wraps beyond the
            // short range.
            this.alarmTime -= this.confidence[i] & 0xffff;
            this.importCost += (short)(this.confidence[i] & 0xffff);
        }

    }
}
