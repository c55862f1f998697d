import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public final class CalendarScreen {

	private Utils util;

	public int np = 1;

	public int screen;

	private int index;

	private String message = "";

	private short eventIndex;

	public short selectedIndex;

	private short itemHeight;

	private boolean dirty;

	private int dragIndex = -1;

	public byte[] cardSlots;

	public byte[][] cardSlots2;

	public static boolean enabled = false;

	private byte[][] grid;

	private Sprite clubLogo;

	private int activeCount;

	private static byte[] buffer2;

	private byte mode2;

	private Sprite[] icons;

	private Sprite[] scrollSprites;

	private Sprite[] arrowIcons;

	private Sprite[] barIcons;

	private Sprite badge;

	private int borderWidth;

	private int borderHeight;

	private int padding;

	private int lastCol = 0;

	private int focusCol = 0;

	private int[] activeNav = null;

	private int[] current = null;

	private Profile[] players;

	private byte unitCount;

	public byte mode;

	public int playerId;

	public short bonusFlagsA;

	public short bonusFlagsB;

	public int currentDay;

	private int startDay;

	public Calendar calendar;

	public short[] cellData;

	public short[] cellMarks;

	public long headerKey;

	private static int[] layoutSizes = { 0xb4, 0x6a, 0xc0, 0xa0, 0x78,
			0xa0, 200, 0x6a, 210, 212,
			0xa0, 0xd4, 180, 240, 180,
			0xd4, 180, 90, 0x60, 160,
			120, 160, 160, 0x40, 192,
			256, 0xc0, 0xc0 };

	private int scrollPos;

	private int scrollRange;

	private int viewHeight;

	private int pageCount;

	private int scrollTop;

	private String caption;

	private Profile[] activeUnits;

	private String awayLabel;

	private Profile[] awayPlayers;

	private String[][] menuText;

	private int[] matchStats;

	private Calendar calendar2 = null;

	private Calendar endCalendar = null;

	private int dateCursor;

	private byte arrowMask = 6;

	private byte[] dayFlags;

	private byte[] bufferB;

	private String[] itemLabels;

	private int[] itemTypes;

	private int[] cardInfo;

	private int[] heightBounds;

	private String[][] cellTexts;

	private int selected;

	private int altWidth;

	private int altHeight;

	private int slotB;

	private int visibleCount;

	private int rowHeight;

	private int barHeight;

	private int fontIndex = 0;

	// upper 16 bits: current step, lower 16 bits: repeats left before the step changes
	private int colorMask = 65541;

	public byte difficulty2;

	public byte fitness;

	public int[] unitFlags;

	private void simulatePeriod(boolean paramBoolean) {
		// cellData holds four shorts per fixture (flags, day offset, home id, away id), so a
		// fixture's fields start at selectedIndex*4. When the player is the home side and fitness
		// is below the threshold, fitness is raised to it and the result label is chosen by
		// comparing the two score fields of cellMarks.
		if (this.cellData[(this.selectedIndex << 2) + 2] == this.playerId) {
			// Threshold is a quarter of itemHeight, scaled by difficulty2 percent. For example,
			// itemHeight 80 and difficulty2 50 give 80*100/4*50/100 = 1000.
			int n = this.itemHeight * '\u0064' / 4 * this.difficulty2 / '\u0064';
			if (this.fitness < n) {
				int n2;
				if ((this.cellMarks[this.selectedIndex] >> 8) < (this.cellMarks[this.selectedIndex] & 0xF))
					n2 = 222;
				else if ((this.cellMarks[this.selectedIndex] >> 8) == (this.cellMarks[this.selectedIndex] & 0xF))
					n2 = 223;
				else
					n2 = 221;
				this.fitness = ((byte) n);
				addListItem(6, '\304', this.currentDay, -1, -1,
						new String[] { this.fitness + "000",
								Utils.labels[n2],
								getCityName(this.cellData[(this.selectedIndex << 2) + 3]) });
			}
		}
		// Only fixtures flagged 0x20 that the player's side won pay out. Flag 0x2 is checked
		// before 0x4, so it wins when both are set.
		if ((((this.cellData[(this.selectedIndex << 2)] & 0x20) != 0)
				&& ((this.cellData[(this.selectedIndex << 2) + 2] == this.playerId && (this.cellMarks[this.selectedIndex] >> 8) > (this.cellMarks[this.selectedIndex] & 0xF))
						|| (this.cellData[(this.selectedIndex << 2) + 3] == this.playerId && (this.cellMarks[this.selectedIndex] >> 8) < (this.cellMarks[this.selectedIndex] & 0xF))))) {
			int n = -1;
			int n2 = -1;
			if ((this.cellData[(this.selectedIndex << 2)] & 0x2) != 0) {
				this.bonusFlagsA = ((short) (this.bonusFlagsA | 1 << this.mode2));
				n = 334;
				n2 = 5000;
			} else if ((this.cellData[(this.selectedIndex << 2)] & 0x4) != 0) {
				this.bonusFlagsB = ((short) (this.bonusFlagsB | 1 << this.mode2));
				n = 335;
				n2 = 3000;
			}
			addListItem(0, '\332', this.currentDay, -1, -1,
					new String[] { Utils.labels[n],
							getCityName(this.playerId),
							formatMoney(n2, 1000) });
		}
		// Bits 10-11 of unitFlags are a two-step countdown per unit. -3073 is ~0xC00, which clears
		// both bits before the decremented value is written back. activeCount drops only when a
		// countdown reaches zero.
		for (int i = 0; i < this.unitCount; i++) {
			int n;
			if (((n = this.unitFlags[this.players[i].id] >> 10 & 0x3) > 0)) {
				this.unitFlags[this.players[i].id] &= -3073;
				int[] arrayOfInt = this.unitFlags;
				int k = this.players[i].id;
				arrayOfInt[k] |= --n << 10;
				if (n == 0)
					this.activeCount -= 1;
			}
		}
		if (!paramBoolean) {
			int n = this.cellMarks[this.selectedIndex] >> 8 & 0xFF;
			int n2 = this.cellMarks[this.selectedIndex] & 0xFF;
			int[] arrayOfInt;
			(arrayOfInt = new int[14])[2] = (Math.max(3, n * 3) + Utils
					.nextRandom(3));
			arrayOfInt[3] = (Math.max(3, n2 * 3) + Utils.nextRandom(3));
			arrayOfInt[0] = (arrayOfInt[2] + Utils.nextRandomAbs(6));
			arrayOfInt[1] = (arrayOfInt[3] + Utils.nextRandomAbs(6));
			if (hasFreeSlots()) {
				// Indexes 8/9 become the yellow-card counts and 10/11 the rarer red-card counts
				// (about 2% per side) in the event table built below.
				arrayOfInt[8] = (Utils.nextRandomAbs(2) + (Utils
						.nextRandomAbs(100) > 75 ? Utils
						.nextRandomAbs(2) : 0));

				arrayOfInt[9] = (Utils.nextRandomAbs(2) + (Utils
						.nextRandomAbs(100) > 75 ? Utils
						.nextRandomAbs(2) : 0));

				arrayOfInt[10] = ((Utils.nextRandomAbs(100) < 2) ? Utils
						.nextRandomAbs(3) : 0);
				arrayOfInt[11] = ((Utils.nextRandomAbs(100) < 2) ? Utils
						.nextRandomAbs(3) : 0);
			}
			arrayOfInt[6] = (arrayOfInt[8] + arrayOfInt[10] + 7 + Utils
					.nextRandomAbs(7));
			arrayOfInt[7] = (arrayOfInt[9] + arrayOfInt[11] + 7 + Utils
					.nextRandomAbs(7));
			// Indexes 12 and 13 always sum to 100. Each goal of difference shifts 4 points towards
			// the leading side.
			arrayOfInt[12] = (40 + Utils.nextRandomAbs(10) + (n - n2 << 2));
			arrayOfInt[13] = (100 - arrayOfInt[12]);

			arrayOfInt[4] = Utils.nextRandomAbs(10);

			arrayOfInt[5] = Utils.nextRandomAbs(10);
			int n3;
			int n4;
			n3 = this.cellData[(this.selectedIndex << 2) + 2];
			n4 = this.cellData[(this.selectedIndex << 2) + 3];
			String str1 = this.getCityName(n3);
			String str2 = this.getCityName(n4);

			this.awayLabel = str2;
			this.caption = str1;
			String[][] arrayOfString;
			// On a later call the stats are accumulated rather than replaced. Indexes 12 and 13
			// are skipped so the pair keeps summing to 100. For example, dragIndex 45 gives a
			// divisor of (90-45)/18 = 2.
			if (this.matchStats != null) {
				for (int j = 0; j < this.matchStats.length; j++)
					if ((j != 12) && (j != 13))
						this.matchStats[j] += arrayOfInt[0] / ((90 - this.dragIndex) / 18);
			} else
				this.matchStats = arrayOfInt;
			int[] arrayOfInt1 = { 0, 0 };
			int[][] arrayOfInt2;
			(arrayOfInt2 = new int[2][3])[0][0] = n;
			arrayOfInt2[0][1] = arrayOfInt[8];
			arrayOfInt2[0][2] = arrayOfInt[10];
			arrayOfInt2[1][0] = n2;
			arrayOfInt2[1][1] = arrayOfInt[9];
			arrayOfInt2[1][2] = arrayOfInt[11];
			arrayOfInt1[0] = (arrayOfInt2[0][0] + arrayOfInt2[0][1] + arrayOfInt2[0][2]);
			arrayOfInt1[1] = (arrayOfInt2[1][0] + arrayOfInt2[1][1] + arrayOfInt2[1][2]);
			int i1;
			int n5;
			// With no goals or cards at all, each side gets one blank row so the list is never
			// empty.
			if ((i1 = arrayOfInt1[0] + arrayOfInt1[1]) == 0) {
				arrayOfString = new String[][] { { " " },
						{ " " } };
			} else {
				// Minutes are spread over the time left: 90, or 90 minus dragIndex once it is set.
				if (this.dragIndex != -1)
					n5 = 90 - this.dragIndex;
				else
					n5 = 90;
				int n6 = 90 - Utils.nextRandomAbs(n5 / i1);
				String[][] arrayOfString1;
				arrayOfString1 = new String[2][i1];
				int[] arrayOfInt3;
				arrayOfInt3 = new int[2];
				// Rows are filled from the last slot backwards while the minute only decreases, so
				// rows read in rising minute order. Each row holds an event on one side and " " on
				// the other.
				for (int i2 = i1 - 1; i2 >= 0; i2--) {
					int i3 = Utils.nextRandomAbs(2);
					String str3 = null;
					Profile[] arrayOfProfile;
					// pick a side and an event kind that still have events left
					int i4;
					// This terminates because i1 equals the total of the remaining counts, so some
					// nonzero cell always exists.
					for (i4 = Utils.nextRandomAbs(3); (arrayOfInt2[i3][i4] == 0); i4 = Utils
							.nextRandomAbs(3), i3 = Utils.nextRandomAbs(2))
						;
					arrayOfInt2[i3][i4] -= 1;
					arrayOfProfile = i3 == 0 ? this.activeUnits
							: this.awayPlayers;
					int i5;
					// Squad slots 1..10 are drawn and slot 0 is never picked. At least one of them
					// must be available, or this loop never ends.
					for (i5 = 1 + Utils.nextRandomAbs(10); arrayOfProfile[i5].unavailable; i5 = 1 + Utils
							.nextRandomAbs(10))
						;
					if (i4 == 0) {
						str3 = "GS";
						// A scorer is redrawn depending on the high nibble of attributes[0]. Value
						// 3 is kept on roughly 70% of draws, 2 on 50%, 1 on 30%, and any other
						// value always.
						for (int i6 = Utils.nextRandomAbs(10); (((i6 >= 7) && (arrayOfProfile[i5].attributes[0] >> 4 == 3))
								|| ((i6 >= 5) && (arrayOfProfile[i5].attributes[0] >> 4 == 2))
								|| ((i6 >= 3) && (arrayOfProfile[i5].attributes[0] >> 4 == 1))
								|| arrayOfProfile[i5].unavailable); i6 = Utils
								.nextRandomAbs(10))
							i5 = 1 + Utils.nextRandomAbs(10);
					} else if (i4 == 1) {
						// When applyAction(...,4) returns true, rows already written for this
						// player on this side are changed from "YC" to "YR". The name is taken
						// between the first and last space of "YC name 12'". The side's stat at
						// index 10 or 11 is also incremented.
						if (applyAction(arrayOfProfile[i5], 4)) {
							for (int i6 = arrayOfString1[i3].length - 1; i6 > i2; i6--)
								if ((arrayOfString1[i3][i6].length() >= 2)
										&& (arrayOfString1[i3][i6].substring(0, 2)
												.equals("YC"))
										&& (arrayOfString1[i3][i6]
												.substring(arrayOfString1[i3][i6].indexOf(' ') + 1, arrayOfString1[i3][i6]
														.lastIndexOf(' '))
												.equals(arrayOfProfile[i5].name)))
									arrayOfString1[i3][i6] = ("YR"
											+ arrayOfString1[i3][i6].substring(2));
							this.matchStats[(10 + i3)] += 1;
						}
						str3 = "YC";
					} else if (i4 == 2) {
						// A red card never goes to a player who already has an event in this batch
						// for that side.
						for (; (arrayOfProfile[i5].unavailable)
								|| ((arrayOfInt3[i3] & 1 << i5) != 0); i5 = 1 + Utils
								.nextRandomAbs(10))
							;
						str3 = "RC";
						applyAction(arrayOfProfile[i5], 8);
					}
					arrayOfInt3[i3] |= 1 << i5;

					arrayOfString1[i3][i2] = (str3 + " " + arrayOfProfile[i5].name + " " + n6 + "'");

					arrayOfString1[((i3 + 1) % 2)][i2] = " ";
					n6 -= Utils.nextRandomAbs(n5 / i1);
				}
				// Appending: a trailing row that is blank on both sides (the " " placeholder) is
				// dropped first, so blank rows don't pile up between batches.
				if (this.menuText == null)
					this.menuText = arrayOfString1;
				else {
					int i2 = this.menuText[0].length;
					if ((this.menuText[0][(i2 - 1)].length() < 2)
							&& (this.menuText[1][(i2 - 1)].length() < 2))
						i2--;
					String[][] arrayOfString2 = new String[2][i2
							+ arrayOfString1[0].length];
					for (int i3 = 0; i3 < i2; i3++) {
						arrayOfString2[0][i3] = this.menuText[0][i3];
						arrayOfString2[1][i3] = this.menuText[1][i3];
					}
					for (int i3 = 0; i3 < arrayOfString1[0].length; i3++) {
						arrayOfString2[0][(i2 + i3)] = arrayOfString1[0][i3];
						arrayOfString2[1][(i2 + i3)] = arrayOfString1[1][i3];
					}
					this.menuText = arrayOfString2;
				}
			}
			this.activeUnits = null;
			this.awayPlayers = null;
		}
		this.grid = null;
		showPage(11);
		this.screen = 12;
		this.activeNav = this.current;
		this.np = 6;
		this.lastCol = 0;
		this.focusCol = 0;
		Utils.clearKeys();
	}

	private void setViewDate(Calendar paramCalendar) {
		this.calendar2 = Calendar.getInstance();
		if (paramCalendar != null)
			this.calendar2.setTime(paramCalendar.getTime());
		// Width and height in layoutSizes only ever grow here. The table is static, so the growth
		// is shared by every instance.
		int i = layoutSizes[8] - (this.borderWidth << 1) - 4;
		int j = (this.borderWidth << 1) + 4;
		// widen the grid so the seven weekday labels fit
		for (int k = 0; k < 7; k++)
			j += Utils.stringWidth(0, Utils.labels[(k + 89)]) + 2;
		if (i < j)
			layoutSizes[8] = j;
		i = (this.borderHeight << 1) + 6 + Utils.lineHeight[2] + 3;
		int k = layoutSizes[9];
		j = i + (Math.max(Utils.lineHeight[0], this.badge.height) + 2) * 6;
		if (k < j)
			layoutSizes[9] = j;
		buildMonthGrid();
	}

	private void buildMonthGrid() {
		this.endCalendar = Calendar.getInstance();
		this.endCalendar.setTime(this.calendar2.getTime());
		// Calendar field 5 is DAY_OF_MONTH and field 7 is DAY_OF_WEEK. The grid starts on the
		// Monday on or before the 1st of the viewed month.
		this.endCalendar.set(5, 1);
		for (; this.endCalendar.get(7) != 2; this.endCalendar
				.setTime(new Date(this.endCalendar.getTime().getTime()
						- 86400000L)))
			;
		// dateCursor is the grid's first cell, counted in the same day numbering as currentDay,
		// which matches calendar.
		this.dateCursor = ((int) (this.currentDay + (this.endCalendar
				.getTime().getTime() - this.calendar.getTime().getTime())
				/ 86400000L));
		// 42 cells make six weeks of seven days, enough for any month starting on any weekday.
		this.dayFlags = new byte[42];
		int i;
		// Only fixtures after eventIndex are marked. The loop stops at the first fixture at or
		// past the grid's end, so it depends on fixtures being sorted by day offset.
		for (int j = this.eventIndex + 1; ((j < this.cellData.length >> 2) && ((i = this.startDay
				+ this.cellData[((j << 2) + 1)]) < this.dateCursor + 42)); j++)
			if ((i >= this.dateCursor) && (i < this.dateCursor + 42)) {
				if ((this.cellData[(j << 2)] & 0x7) != 0)
					this.dayFlags[(i - this.dateCursor)] = ((byte) (this.dayFlags[(i - this.dateCursor)] | 0x2));
				if ((this.cellData[((j << 2) + 2)] == this.playerId)
						|| (this.cellData[((j << 2) + 3)] == this.playerId))
					this.dayFlags[(i - this.dateCursor)] = ((byte) (this.dayFlags[(i - this.dateCursor)] | 0x4));
			}
		this.bufferB = new byte[42];
		Calendar localCalendar;
		(localCalendar = Calendar.getInstance()).set(2, this.endCalendar
				.get(2));
		localCalendar.set(1, this.endCalendar.get(1));
		localCalendar.set(5, this.endCalendar.get(5));
		for (int j = 0; j < this.bufferB.length; j++) {
			// Flag bits: 0x80 marks today, 0x20 a day outside the viewed month, 0x40 the first two
			// weeks of January or the 13 days after startDay. Bits 0x2 and 0x4 come from fixtures
			// above.
			if ((localCalendar.get(2) == this.calendar.get(2))
					&& (localCalendar.get(5) == this.calendar.get(5))
					&& (localCalendar.get(1) == this.calendar.get(1)))
				this.dayFlags[j] = ((byte) (this.dayFlags[j] | 0x80));
			if (localCalendar.get(2) != this.calendar2.get(2))
				this.dayFlags[j] = ((byte) (this.dayFlags[j] | 0x20));
			if (((localCalendar.get(2) == 0) && (localCalendar.get(5) < 15))
					|| ((this.dateCursor + j - this.startDay > 0) && (this.dateCursor
							+ j - this.startDay < 14)))
				this.dayFlags[j] = ((byte) (this.dayFlags[j] | 0x40));
			this.bufferB[j] = ((byte) localCalendar.get(5));
			localCalendar.setTime(new Date(localCalendar.getTime().getTime()
					+ 86400000L));
		}
		i = (this.cellData.length >> 2) - 1;
		// Once the grid reaches past the last fixture, only bit 4 of arrowMask stays set. More
		// than 14 days before the first fixture leaves only bit 2. Otherwise both bits are set.
		if (this.dateCursor + 42 > this.startDay + this.cellData[((i << 2) + 1)]) {
			this.arrowMask = 4;
			return;
		}
		if (this.dateCursor - 42 < this.startDay + this.cellData[1] - 14 - 42) {
			this.arrowMask = 2;
			return;
		}
		this.arrowMask = 6;
	}

	private void setItems(String[] paramArrayOfString, int[] paramArrayOfInt1,
			int[] paramArrayOfInt2, int[] paramArrayOfInt3,
			String[][] paramArrayOfString2, int paramInt1, int paramInt2) {
		this.itemLabels = paramArrayOfString;
		this.itemTypes = paramArrayOfInt1;
		this.cardInfo = paramArrayOfInt2;
		this.heightBounds = paramArrayOfInt3;
		this.cellTexts = paramArrayOfString2;
		this.selected = 0;
		this.slotB = 0;
		this.altWidth = paramInt1;
		this.barHeight = Utils.lineHeight[0] + 1;
		this.rowHeight = (this.barHeight << 1);
		// Each item takes two bars: the label on top and the value below. The list shows whole
		// rows only.
		this.visibleCount = (paramInt2 / this.rowHeight);
		if (this.visibleCount > this.itemLabels.length) {
			this.visibleCount = this.itemLabels.length;
			this.pageCount = 1;
		} else {
			// pageCount is the number of distinct first-row positions. For example, 10 items with
			// 4 visible give 7.
			this.pageCount = (this.itemLabels.length - this.visibleCount);
			this.pageCount += 1;
		}
		this.altHeight = (this.visibleCount * this.rowHeight
				+ (this.borderHeight << 1) + 2);
		this.viewHeight = (this.altHeight - (this.borderHeight << 1));
		// Scroll values are fixed point with 6 fractional bits. scrollRange is the thumb length:
		// the view height divided by pageCount.
		this.scrollRange = ((this.viewHeight << 6) / this.pageCount);
	}

	private void reset() {
		this.itemLabels = null;
		this.itemTypes = null;
		this.cardInfo = null;
		this.heightBounds = null;
		this.cellTexts = null;
		this.slotB = this.scrollRange = this.scrollPos = this.pageCount = this.viewHeight = this.scrollTop = 0;
	}

	private void handleInput() {
		int n = this.slotB;
		if (this.fontIndex > 0)
			this.fontIndex -= 1;
		if (Utils.consumeKeyPress(1)) {
			this.selected -= 1;
			if (this.selected < 0)
				this.selected = 0;
			if (this.selected < this.slotB)
				this.slotB = this.selected;
		} else if (Utils.consumeKeyPress(2)) {
			this.selected += 1;
			if (this.selected >= this.itemTypes.length)
				this.selected = (this.itemTypes.length - 1);
			if (this.selected - this.slotB >= this.visibleCount)
				this.slotB += 1;
		} else if (this.itemTypes[this.selected] != 2) {
			int n2;
			// fontIndex makes a held key act only every other call.
			if ((Utils.isKeyHeld(8)) && (this.fontIndex == 0)) {
				// Reversing direction flips the step's sign and restarts its 5-repeat countdown.
				// For example, step -10 becomes +10.
				if (this.colorMask >> 16 < 0)
					this.colorMask = (-(this.colorMask & 0xFFFF0000) | 0x5);
				this.fontIndex = 2;
				switch (this.itemTypes[this.selected]) {
				case 0:
					this.cardInfo[this.selected] += 1;
					if ((this.cardInfo[this.selected] >= this.cellTexts[this.selected].length))

						this.cardInfo[this.selected] -= 1;
					break;
				case 1:
					this.cardInfo[this.selected] += 1;
					if (this.cardInfo[this.selected] > this.heightBounds[(this.selected << 1) + 1])
						this.cardInfo[this.selected] -= 1;
					break;
				case 3:
				case 6:
					// An upper bound of -1 means unbounded; the value then moves by 10.
					if (this.heightBounds[(this.selected << 1) + 1] == -1) {
						this.cardInfo[this.selected] += 10;
					} else {
						this.cardInfo[this.selected] += 1;
						if (this.cardInfo[this.selected] > this.heightBounds[(this.selected << 1) + 1])
							this.cardInfo[this.selected] -= 1;
					}
					break;
				case 4:
					n2 = this.colorMask >> 16;
					this.cardInfo[this.selected] += n2;
					// The step grows tenfold, up to 1000, each time five repeats pass while the
					// value is past the step's own digit range.
					if ((this.colorMask & 0xFFFF) == 0) {
						if ((n2 == 1) && (this.cardInfo[this.selected] > 9)) {
							n2 = 10;
						} else if ((n2 == 10)
								&& (this.cardInfo[this.selected] > 99)) {
							n2 = 100;
						} else if ((n2 == 100)
								&& (this.cardInfo[this.selected] > 999)) {
							n2 = 1000;
						}
						this.colorMask = (n2 << 16 | 0x5);
					} else {
						this.colorMask = (this.colorMask & 0xFFFF0000 | (this.colorMask & 0xFFFF) - 1);
					}
					if ((this.heightBounds[(this.selected << 1) + 1] != -1)
							&& (this.cardInfo[this.selected] > this.heightBounds[(this.selected << 1) + 1]))
						this.cardInfo[this.selected] = this.heightBounds[(this.selected << 1) + 1];
					break;
				case 5:
					this.cardInfo[this.selected] += 1;
					if (this.cardInfo[this.selected] > this.heightBounds[(this.selected << 1) + 1] - 1)
						this.cardInfo[this.selected] -= 1;
					break;
				}
			} else if ((Utils.isKeyHeld(4)) && (this.fontIndex == 0)) {
				if (this.colorMask >> 16 > 0)
					this.colorMask = (-(this.colorMask & 0xFFFF0000) | 0x5);
				this.fontIndex = 2;
				switch (this.itemTypes[this.selected]) {
				case 0:
					this.cardInfo[this.selected] -= 1;
					if (this.cardInfo[this.selected] < 0)
						this.cardInfo[this.selected] += 1;
					break;
				case 1:
					this.cardInfo[this.selected] -= 1;
					if (this.cardInfo[this.selected] < this.heightBounds[(this.selected << 1)])
						this.cardInfo[this.selected] += 1;
					break;
				case 3:
				case 6:
					if (this.heightBounds[(this.selected << 1)] == -1) {
						this.cardInfo[this.selected] -= 10;
						if (this.cardInfo[this.selected] < 0)
							this.cardInfo[this.selected] = 0;
					} else {
						this.cardInfo[this.selected] -= 1;
						if (this.cardInfo[this.selected] < this.heightBounds[(this.selected << 1)])
							this.cardInfo[this.selected] += 1;
					}
					break;
				case 4:
					n2 = this.colorMask >> 16;
					this.cardInfo[this.selected] += n2;
					if ((this.colorMask & 0xFFFF) == 0) {
						if ((n2 == -1) && (this.cardInfo[this.selected] > 9)) {
							n2 = -10;
						} else if ((n2 == -10)
								&& (this.cardInfo[this.selected] > 99)) {
							n2 = -100;
						} else if ((n2 == -100)
								&& (this.cardInfo[this.selected] > 999)) {
							n2 = -1000;
						}
						this.colorMask = (n2 << 16 | 0x5);
					} else {
						this.colorMask = (this.colorMask & 0xFFFF0000 | (this.colorMask & 0xFFFF) - 1);
					}
					if (this.cardInfo[this.selected] < 1)
						this.cardInfo[this.selected] = 1;
					break;
				default:
					if (this.itemTypes[this.selected] != 5)
						break;
					this.cardInfo[this.selected] -= 1;
					if (this.cardInfo[this.selected] >= this.heightBounds[(this.selected << 1)])
						break;
					this.cardInfo[this.selected] += 1;
				}
			}
		}
		// a larger step decays back towards 1 when the key is no longer repeating
		int n3;
		// This decay also runs on calls where the key did act.
		if (Math.abs(n3 = this.colorMask >> 16) != 1)
			if ((this.colorMask & 0xFFFF) == 0)
				this.colorMask = (n3 / 10 << 16 | 0x5);
			else
				this.colorMask = (this.colorMask & 0xFFFF0000 | (this.colorMask & 0xFFFF) - 1);
		if (n != this.slotB) {
			// The last position pins the thumb's end to the bottom of the view, so rounding can't
			// leave a gap there.
			if (this.slotB == this.pageCount - 1) {
				this.scrollTop = ((this.viewHeight << 6) - this.scrollRange);
			} else {
				this.scrollTop = Utils.multiply(Utils.divideFixed(
						this.slotB << 6, this.pageCount << 6), this.viewHeight << 6);
			}
		}
		if (this.scrollPos != this.scrollTop) {
			int i;
			// The thumb moves half the remaining distance per call and snaps once less than one
			// pixel (64) is left.
			if (Math.abs(i = this.scrollTop - this.scrollPos >> 1) < 64)
				i = this.scrollTop - this.scrollPos;
			this.scrollPos += i;
		}
	}

	private void paintList(Graphics g, int x0, int y0) {
		Graphics localGraphics = g;
		int i = x0;
		int j = y0;
		int k = this.altWidth;
		int m = this.altHeight;
		int n = localGraphics.getClipX();
		int i1 = localGraphics.getClipY();
		int i2 = localGraphics.getClipWidth();
		int i3 = localGraphics.getClipHeight();

		if (this.screen != 6) {
			drawWindow(localGraphics, i, j, k, m, null,
					this.visibleCount < this.itemTypes.length, false,
					-1, this.viewHeight, this.scrollPos, this.scrollRange);
		} else {
			paintScrollBar(localGraphics, i, j, k,
					this.visibleCount < this.itemTypes.length);
		}
		localGraphics.clipRect(i, j, k, m);
		j += 2;
		// Narrow the content by the scroll bar's width only when not all items fit.
		k += (this.visibleCount < this.itemTypes.length ? -this.scrollSprites[0].width
				- 2 : -1);
		Utils.setDrawColor(localGraphics, 6187112);
		localGraphics.fillRect(i + 1,
				j + this.rowHeight * (this.selected - this.slotB) + 1
						+ this.barHeight, k - 1, this.rowHeight - this.barHeight);
		for (int i4 = 0; i4 < this.visibleCount; i4++) {
			int rowTop = i4 * this.rowHeight;
			Utils.setDrawColor(localGraphics, 5941602);

			localGraphics.fillRect(i + 1, j + rowTop + 1, k - 1,
					this.barHeight);
			Utils.setDrawColor(localGraphics, 6187112);
			localGraphics.fillRect(i + 1, j + rowTop + 1, k - 1, 1);
			if (i4 + this.slotB != this.selected)
				localGraphics.fillRect(i + 1, j + rowTop + 1 + this.barHeight,

				k - 1, 1);
			Utils.drawString(0, localGraphics,
					this.itemLabels[(this.slotB + i4)], i + (k >> 1), j
							+ rowTop + 1, 17);
			int i6 = rowTop + this.barHeight;
			int i7 = (this.barHeight - this.arrowIcons[0].height >> 1) + 1;
			// The left arrow shows for any value above 0. Type 5 uses -1 for "none", so there the
			// arrow shows from 0 upwards.
			if ((this.itemTypes[this.slotB + i4] != 2
					&& this.cardInfo[this.slotB + i4] > 0) || (this.itemTypes[this.slotB
					+ i4] == 5 && this.cardInfo[this.slotB + i4] > -1))
				this.arrowIcons[0].draw(localGraphics, i + 2, j + i6 + i7);

			int i5 = 1;
			switch (this.itemTypes[(this.slotB + i4)]) {
			case 2:
				i5 = 0;
				Utils.drawString(0, localGraphics,
						this.cellTexts[this.slotB + i4][this.cardInfo[this.slotB
								+ i4]], i + (k >> 1), j + i6, 17);

				break;
			case 0:
				Utils.drawString(0, localGraphics,
						this.cellTexts[this.slotB + i4][this.cardInfo[this.slotB
								+ i4]], i + (k >> 1), j + i6, 17);

				i5 = this.cardInfo[this.slotB + i4] < this.cellTexts[(this.slotB + i4)].length - 1 ? 1
						: 0;
				break;
			case 3:
				i5 = 1;
				Utils.drawString(0, localGraphics,
						this.cardInfo[this.slotB + i4] + "", i + (k >> 1),
						j + i6, 17);
				break;
			case 6:
				i5 = 1;
				Utils.drawString(0, localGraphics,
						this.cardInfo[this.slotB + i4] + " "
								+ Utils.labels[341], i + (k >> 1), j + i6, 17);
				break;
			case 5:
				i5 = this.cardInfo[(this.slotB + i4)] < this.heightBounds[(this.slotB + i4 << 1) + 1] - 1 ? 1
						: 0;
				Utils.drawString(
						0,
						localGraphics,
						this.cardInfo[this.slotB + i4] == -1 ? Utils.labels[331]
								: this.players[this.cardInfo[this.slotB + i4]].name,
						i + (k >> 1), j + i6, 17);
				break;
			case 4:
				i5 = 1;

				Utils.drawString(0, localGraphics,

				formatMoney(this.cardInfo[this.slotB + i4], 1000), i
						+ (k >> 1), j + i6, 17);

				break;
			case 1:
				i5 = this.cardInfo[(this.slotB + i4)] < this.heightBounds[(this.slotB + i4 << 1) + 1] ? 1
						: 0;
				int i8 = k - 4 - (this.arrowIcons[0].width << 1) - 2;
				int i9 = i + 2 + this.arrowIcons[0].width + 1;
				Utils.setDrawColor(localGraphics, 3684408);
				localGraphics.fillRect(i9, j + i6 + i7
						+ (this.arrowIcons[1].height >> 1) - 2, i8, 4);
				Utils.setDrawColor(localGraphics, 0);
				localGraphics.fillRect(i9 + 1, j + i6 + i7
						+ (this.arrowIcons[1].height >> 1) - 1, i8 - 2, 2);

				int i10 = this.heightBounds[(this.slotB + i4 << 1)] << 6;

				int i11 = (this.heightBounds[(this.slotB + i4 << 1) + 1] << 6)
						- i10;

				int i14;
				// Slider position is (value - min) / (max - min) of the bar width. For example,
				// min 0, max 10, value 5 and a 100-pixel bar give 50.
				int i12 = Utils.multiply(Utils.divideFixed(
						(i14 = (this.cardInfo[(this.slotB + i4)] << 6) - i10),
						i11), i8 << 6) >> 6;

				this.barIcons[0].draw(localGraphics, i9 + i12

				- this.barIcons[0].width, j + i6 + i7
						+ (this.arrowIcons[1].height >> 1)
						- (this.barIcons[0].height >> 1));

				this.barIcons[1].draw(localGraphics, i9 + i12, j + i6 + i7
						+ (this.arrowIcons[1].height >> 1)
						- (this.barIcons[1].height >> 1));
			}

			if (i5 != 0)
				this.arrowIcons[1].draw(localGraphics, i + k

				- (this.arrowIcons[1].width + 2), j + i6 + i7);
		}

		// The clip was narrowed to the window above and is put back for later painting.
		localGraphics.setClip(n, i1, i2, i3);
	}

}
