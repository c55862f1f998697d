import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class CalendarScreen {
	private Utils util;
			public int mode = 1;
			private int focusIndex2 = -1;
			public int screen;
			public static byte[][] tileData = null;

			private int phase;
			private int highlightColor;
			private String title = "";
			private String subtitle = "";
		
			private int cursorX2;
			private int cursorRow2;
	
			private int baseX;
			private int baseY;
			private short eventIndex;
			public short selectedIndex;
			private short itemHeight;
			
			private boolean dirty;
			private int dragIndex = -1;
		
		
			private static int cellWidth = 30;
			private static int cellHeight = 40;
			private static int farDistance = 400;
			private static int maxLines = 100;
			private static int padding = 4;
			
			public byte[] cardIds;
			
			public byte[][] cardData;
			public byte[][] cardSlots;
			private Profile[] overlays;
			private boolean dirty2;
			private long lastFrameTime;
			public static boolean enabled = false;
				private int scrollLimit;
				private int menuIndex;
				private byte[][] grid;
				private boolean gridDirty;
				private byte animState;
				
				private int baseY2;
				
				private char currencySymbol;
				public byte[] cardFlags;
					private Sprite clubLogo;
				private int activeCount;
				private int captainIndex;
			
				private static final int[] colorPalette = new int[] {
					9794126, 0, 13935215, 0, 15776640, 0,
					30719, 0, 18687, 0, 1048831, 0,
					12197664, 0, 14896194, 0, 14549249, 0,
					15645054, 0, 10027067, 0, 6169381, 0, 0, 0
				};
				private static final int[] accentColors = { 5779980, 6112041, 8736012 };
				private static byte[] buffer2;
				private byte mode2;
				private boolean awayFlag;
				private int headerHeight = 88;
				private Sprite[] frames;
				private Sprite[] icons;
				private Sprite[] cornerSprites;
				private Sprite[] scrollSprites;
				private Sprite cursor;
				private Sprite[] bodies;
				private Sprite[] arrowItems;
				private Sprite[] arrowIcons;
				private Sprite[] barIcons;
				private Sprite bannerImage;
				private Sprite badge;
				private Sprite[] markerSprites;
				private Sprite alarmItem;
				private Sprite backgroundImage;
				private Sprite[] buttons;
				private Sprite[] iconSlots;
				
				private int borderWidth;
				private int borderHeight;
				private int availableHeight;
				private boolean centered2;
				
				public byte[][] baseRows;
				
				public byte[][] cardRaw;
				public byte[][][] cardLevels;
					private int focusCol = 0;
					private int lastCol = 0;
					private int cursorRow = 0;
					private int lastRow = 0;
					private Sprite[] buttons2 = null;
					private int[] activeNav = null;
					private int[] hourValues = null;
					private int[] activeLineup = null;
					private int[] bufA = null;
					private int[] colorValues = null;
					private int[] baseStats = null;
					private int[] current = null;
					private int[][] gridValues = null;
					private String[] categoryNames = null;
					private String[][] cardNames = null;
			
					private String[][] detailRows = null;
					private String[][] entryTooltips = null;
					private byte[][] entryLevels = null;
					private static int[][] cardMeta = null;
			
			private Profile[] players;
			
			public short[] cardCosts;
			private byte unitCount;
			public byte cardTier;
			public boolean hasCards;
			public String clubName;
			private int categoryIndex;
		
			public byte brightness;
			public int playerId;
			public short awardFlags;
			public short bonusFlagsA;
			public short bonusFlagsB;
			public short endMinute;
			public byte rules;
			public int currentDay;
		
			private int startDay;
			public Calendar calendar;
			public short importCost;
			public short exportCost;
				public short hourStep;
				
				public int alarmTime;
				
			public int defaultRating;
				private static int[] dayNumbers = new int[] { 6, 7, 8, 9, 10, 11, 12 };
				public Hashtable cache = new Hashtable(); public int[] cardStats = new int[50];
			
				public String[] eventNames = new String[10];
				private byte cursor2;
					public short[] cardAttr;
					public byte difficulty;
					
					private short[] cardPosX;
					
					private short[] cardPosY;
					private byte[] entryCounts;
					private short[][] boardA;
					private short[][] cardTable;
					private byte gridMode;
					
					private int fontSize = 7;
					
					public short[] cellData;
					public short[] cellMarks;
						private static byte[] cacheA = null;
						private static byte[] cacheB = null;
					public short posX;
					public short endPos;
					public long knownMask1;
					public long seed;
					private static int[] layoutSizes = new int[] { 180, 106, 192, 160, 120, 160, 200, 106, 210, 212, 160, 212, 180, 240, 180, 212, 180, 90, 96, 160, 120, 160, 160, 64, 192, 256, 192, 192 };
				private String markup;
						private int lastA;
							private String[] itemNames;
									private int lastB;
								private int[] dataSeries;
							private int gapY;
						private int itemWidth;
					private int gapY2;
				
				private int actionType;
		
				public boolean needsRebuild;
				private boolean busy = false;
				private int lineHeight = Utils.lineHeight[0] + 1;
					private int extraRows;
						private int contentHeight;
						private String[] lines = null;
						
						private boolean scrolling;
						private int textWidth;
					private int highlightOffset;
				private int ascent;
				private int descent;
			private int cooldown;
		private int columnWidth;
	private int panelWidth;
	private int gapSize;
private String[] items;
private String[] headers;
		private int selectedUnit;
		private int hoverKey;
		private int topRow;
		private boolean focused;
	private int hourAngle;
private int fieldOffset;
private int focusIndex;
		private int scrollPos;
		private int scrollRange;
		private int viewHeight;
		private int pageCount;
		private int scrollTarget;
	private int rowHeight2;
private byte anchor;
private int handLength;
private int handWidth;
private int hourOffset;
private int minWidth;
private int dotSize;
private int dotOffset;
					private Sprite benchPanel;
					private Sprite crestImage;
					private Sprite disabledSprite;
					private int[] barHeights;
						private int[] barWidths;
						
						private int[] barOffsets;
					private byte[] bitmapData;
				private int lastSelected;
			private int byteCount;
				private int[] gradientColors;
				private int gradientStart;
				private int gradientEnd;
			private static int[] iconColors = new int[] {7922983, 15062306, 1220069, 15957760, 65793};
		private int[][] colorGrid;
		private static int[] chartColors = new int[] {2236962, 2271778, 11149858, 2237098, 11184674, 11149994};
	private Game firstTeam;
public short activeId;
	private short activeMask;
	private String caption;
private int homeTactic;
private static int colorA;
private Profile[] activeUnits;
private Game opponentSide;
	private short awayId;
	private short awayScore;
	private String awayLabel;
private int awayTactic;
	private static int awayStrength;
private Profile[] awayPlayers;
private int moveTarget;
private String[][] menuText;
private int[] itemCodes;
private int formationChoice;
						private Calendar calendar2 = null;
					private Calendar endCalendar = null;
		private int dateCursor;
private byte arrowMask = 6;
							private byte[] dayFlags;
						
							private byte[] bufferB;
					private String[] itemLabels;
				private int[] itemTypes;
			private int[] cardInfo;
private int[] backupItems;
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
		private int colorMask = 65541;
		private int hitSlot;
		private int highlightRow;
	private int listHeight;
	private int barX;
private int barY;
private boolean hasHScroll;
		private int contentWidth;
		private int hOffset;
		private int columnWidth2;
		private int hScrollTarget;
		private String[] pageTitles;
		private boolean iconMode;
			private static int[] dayColors = new int[] {
				10079606, 15646024, 14117735, 11265408, 
				15064452, 8045029, 15969374, 14079702
			};
	private String[][] cardLabels = null;
		private int[] columnWidths = null;
			private byte[] cardLocked = null;
		private int rowPitch;
		
		private int messageY;
		
		private String headline;
		private String footnote;
	private byte alarmMode;
					private byte[][] patternRows;
					private byte[][] originalRows;
			
					private int slotO;
			private int frameW;
		private int frameH;
		
			public static boolean active;
			public Profile[] party;
			public Profile[] cityFleet;
	private int nWidth;
	private int nHeight;
		private String[] footerNames;
	private int maxTextW;
private int menuStep;
	private int cursorX;
	private int cursorY;
			private int popupLeft;
		private int popupTop;
		private boolean hasSavedGame;
		private boolean isPaused;
		private byte defaultCardIndex;
		public int eventFlags;
			public int[] eventCodes;
				public String[] eventTexts;
			private int activeSlot;
				public int[] confidence;
		public byte difficulty2;
		public byte fitness;
	public byte endDay;
private int endDeadline;
private byte alertLevel;
	public short gapWidth;
				private String[] menuNames;
			private int animEnd;
			private int animPos;
		private int animStep;
		private int pageOffset;
	private int contentHeight2;
	private int firstLine;
private int pageCount2;
public boolean centered;
	private int buffer;
		private int returnScreen;
	private int iconId;
private short cooldown2;
	private String bodyText;
private int slotAL;
	private short bobOffset;
	private short bobStep;
private int dialogWidth;
private int dialogHeight;
private String[] dayNamesShort;
private String headerTitle;
					private Sprite[] detailItems;
				private int slotAO;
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
				
public CalendarScreen(Utils util) {
	this.util = util;
	cityFleet = new Profile[10];
	baseY2 = 300;
	animState = (byte)Utils.nextRandomAbs(4);
	needsRebuild = false;
	// Screen 5 has no case in paint, so until it changes only the banner, corner image and overlay
	// steps can draw.
	screen = 5;
}
						
	

	public final void paint(Graphics graphics) {
		// Resets whatever clip earlier drawing left, covering the full 240x320 screen.
		graphics.setClip(0, 0, 240, 320);

		switch (screen) {
			case 0:
			case 11:
			case 12:
				{
					paintScreen(graphics, true);
					drawLayout(graphics, 0, 0);
					// The top row shows one selector strip; any other row shows the lineup strip
					// with its sub-strip under it.
					if (cursorRow2 == 0)
						drawWheel(graphics, activeNav, activeNav == activeLineup ? focusCol : lastCol, 0, 0);
					else {
						drawWheel(graphics, activeLineup, focusCol, 0, baseX);
						// The third entry of the focused lineup triple must be negative here: -1
						// picks gridValues[0], -2 picks gridValues[1]. The second strip sits 28 px
						// lower, the height of one wheel clip.
						drawWheel(graphics, gridValues[-activeLineup[focusCol * 3 + 2] - 1], lastCol, 0, 28 + baseX);
					}
				}
				break;

			case 6:
			case 7:
			{
				if (moveTarget != -1) {
					Utils.drawMap(graphics);
					if (Utils.hasPendingAction())
						Utils.drawBackground(graphics, 0, 0);
				}
				Graphics gfx = graphics;
				CalendarScreen self = this;
				int pad = 0;
				int innerH = Utils.lineHeight[0] - 2;
				int offsetX = 0;
				// Two text rows of innerH plus 3 px of gaps. The home swatch (1 + innerH) and the
				// away swatch (innerH + 2) together fill exactly bandH.
				int bandH = innerH * 2 + 3;
				int digitW = Utils.getCharWidth(0, '0') + 4;
				Object placeholder = null;
				String longer;
				if (self.caption.length() < self.awayLabel.length()) {
					longer = self.awayLabel;
				} else {
					longer = self.caption;
				}
				// Score header: team names on the left, their scores in two coloured cells on the right
				int boxW = Utils.getStringWidth(0, longer) + 4 + 3 + digitW * 2;
				Utils.setDrawColor(gfx, 16693782);
				gfx.fillRect(6, 4, boxW - digitW * 2 - 3, bandH);
				// Single-pixel columns stepping left and down give the name band a slanted left
				// edge.
				gfx.fillRect(5, 5, 1, bandH - 1);
				gfx.fillRect(4, 6, 1, bandH - 2);
				gfx.fillRect(3, 7, 1, bandH - 3);
				Utils.setDrawColor(gfx, colorA);
				gfx.fillRect(boxW + 3 - digitW * 2, 4, digitW, 1 + innerH);
				Utils.setDrawColor(gfx, awayStrength);
				gfx.fillRect(boxW + 3 - digitW * 2, 4 + (innerH + 1), digitW, innerH + 2);
				Utils.setDrawColor(gfx, 0);
				// The black column spans both rows and holds both scores, centred at boxW + 3 -
				// digitW / 2.
				gfx.fillRect(boxW + 3 - digitW, 4, digitW, bandH);
				Utils.drawString(3, gfx, self.caption, 7, 3, 20);
				Utils.drawString(3, gfx, self.awayLabel, 7, innerH + 5 + 1 - 2, 20);
				int homeRounds = Utils.homeTeam.roundCount;
				int awayRounds = Utils.awayTeam.roundCount;
				if (self.moveTarget == 3 || self.moveTarget == 1) {
					// For moveTarget 1 and 3 the two roundCount values trade rows. The upper score
					// then shows awayTeam's count, beside the colorA swatch.
					awayRounds = Utils.homeTeam.roundCount;
					homeRounds = Utils.awayTeam.roundCount;
				}
				Utils.drawString(0, gfx, new StringBuffer().append(homeRounds).append("").toString(), boxW + 3 - (digitW >> 1), 3,
						17);
				Utils.drawString(0, gfx, new StringBuffer().append(awayRounds).append("").toString(), boxW + 3 - (digitW >> 1),
						innerH + 5 + 1 - 2, 17);
				Utils.setDrawColor(gfx, 0);
				gfx.fillRect(3, bandH + 4, Utils.getCharWidth(0, '0') * 5, Utils.lineHeight[0] + 2);
				int[] time = self.splitTime(Utils.foulCount, false);
				Utils.drawString(0, gfx,
						new StringBuffer().append(time[0] < 10 ? "0" : "").append(time[0]).append(":").append(time[1] < 10 ? "0" : "")
								.append(time[1]).toString(),
						4, bandH + 4 + 1, 20);
				if (self.phase != 0) {
					int iconX = boxW + 3 + 2;
					int unusedC = 0;
					int unusedD = 0;
					Utils.setDrawColor(gfx, 0);
					iconX += 2;
					for (int idx = 0; idx < 6; ++idx) {
						// Bits 0 to 5 each show one of iconSlots[0..5], packed left to right with
						// 2 px spacing.
						if ((self.phase & 1 << idx) != 0) {
							self.iconSlots[idx].draw(gfx, iconX, 6);
							iconX += self.iconSlots[idx].width + 2;
						}
					}
					if ((self.phase & 1024) != 0) {
						// Status text prefixed with a direction marker: "<" selects the left arrow
						String label = self.title.substring(2);
						int labelW = Utils.getStringWidth(0, label);
						int rowH = 2 + Utils.lineHeight[0] + 2;
						gfx.fillRect(iconX, 4, 2 + self.arrowItems[1].width + 2 + labelW + 2, rowH);
						Utils.setDrawColor(gfx, self.highlightColor);
						int iconPos = iconX + 2;
						int textX2;
						if (self.title.substring(0, 1).equals("<")) {
							self.arrowItems[0].draw(gfx, iconPos, 6 + (Utils.lineHeight[0] - self.arrowItems[0].height) / 2);
							textX2 = iconPos + (2 + self.arrowItems[0].width);
						} else {
							self.arrowItems[1].draw(gfx, iconPos, 6 + (Utils.lineHeight[0] - self.arrowItems[1].height) / 2);
							textX2 = iconPos + (2 + self.arrowItems[1].width);
						}
						Utils.drawString(0, gfx, label, textX2, 6, 20);
					} else if (self.title != null) {
						int textX = iconX + 2;
						int labelW = Utils.getStringWidth(0, self.title);
						Utils.setDrawColor(gfx, 0);
						gfx.fillRect(textX, 4, labelW + 4, Utils.lineHeight[0] + 4);
						Utils.setDrawColor(gfx, self.highlightColor);
						Utils.drawString(0, gfx, self.title, textX + 2, 4, 20);
					}
				}
				if (self.subtitle != "") {
					Utils.setDrawColor(gfx, 0);
				}
				switch (scrollLimit) {
				case 3:
				case 4:
					paintList(graphics, 120 - (altWidth >> 1), 160 - (altHeight >> 1));
					break;

				case 1:
				{
					// The city named in the header is activeId's when playerId matches it,
					// otherwise awayId's.
					int isOwn = playerId == this.activeId ? 1 : 0;
					Graphics gfx2 = graphics;
					CalendarScreen self2 = this;
					int unusedE = 0;
					short shownId;
					if (isOwn != 0)
						shownId = self2.activeId;
					else
						shownId = self2.awayId;
					Utils.drawBox(gfx2, 24, 32);
					int unusedF = 0;
					Utils.drawString(2, gfx2, self2.getCityName(shownId), 120, 34, 17);
					int y2 = 34 + (Utils.lineHeight[2] + 2);
					self2.drawPoints(gfx2, 120 - (self2.benchPanel.width >> 1), y2);
					int y3 = y2 + (self2.benchPanel.height + 2);
					self2.paintPlain(gfx2, 120 - (self2.barX >> 1), y3);
				}
					break;

				case 0:
				case 5:
					paintPopup(graphics);
					break;

				case 2:
				{
					int topY = 160 - (altHeight >> 1);
					// The width left beside the points panel and list is split into three equal
					// gaps. With altWidth 100 and a panel 80 wide, gap is 20, the panel starts at
					// 20 and the list at 120.
					int gap = (240 - altWidth - benchPanel.width) / 3;
					drawPoints(graphics, gap, topY);
					paintList(graphics, 240 - gap - altWidth, topY);
				}
					break;
				}
				
				break;
			}


			case 8:
			case 13:
			{
				paintScreen(graphics, false);
				drawLayout(graphics, 0, 0);
				if (alarmMode == 1) {
					paintFrame(graphics);
				} else if (hasSavedGame) {
					paintPopup(graphics);
				}
				break;
			}

		}

		if (buffer > -1) {
			Utils.setDrawColor( graphics, 6187112 );

			// Message slides in from the left as cooldown2 approaches 100
			String message = Utils.formatText( 286, new String[] { BaseCanvas.getDisplayText() } );
			int textW = Utils.getStringWidth( 0, message );
			// Fixed point with 6 fraction bits keeps precision through the divide by 100. The
			// offset runs from -(textW - firstCharWidth + 3) at cooldown2 0, where only the first
			// character stays on screen, to 0 at 100 or above. For textW 60, a first char 6 wide
			// and cooldown2 50: (57 << 6) / 100 = 36, then 36 * 50 >> 6 = 28, so slideX is -28.
			int slideX = -( ( textW - Utils.getCharWidth( 0, BaseCanvas.getDisplayText().charAt( 0 ) ) + 3 << 6 ) / 100 * ( 100 - (cooldown2 > 100 ? 100 : cooldown2 ) ) >> 6 );
			graphics.fillRect( slideX, icons[0].height + 2, textW + 3, Utils.lineHeight[0] + 2 );
			graphics.fillRect( slideX + textW + 3, icons[0].height + 2 + 1, 1, Utils.lineHeight[0] );
			Utils.setDrawColor( graphics, 0 );
			graphics.fillRect( slideX, icons[0].height + 2 + Utils.lineHeight[0] + 2, textW + 3, 1 );
			graphics.fillRect( slideX + textW + 3, icons[0].height + 2+ Utils.lineHeight[0] + 1, 1, 1 );
			Utils.drawString( 0, graphics, message, slideX + 2, icons[0].height + 2 + 1, 20 );
		}

		if (focusIndex2 == 1) {
			// When mirrored, the image sits in the bottom-right corner instead of the bottom-left.
			// Drawing it also clears bit 1 (value 2) of mode.
			backgroundImage.draw(graphics, Utils.mirrored ? 239 - backgroundImage.width : 1, 319 - backgroundImage.height);
			mode &= -3;
		}

		// The overlay is drawn last so it covers everything above. The centred text appears only
		// while no overlay is shown.
		if (active) {
			Graphics gfx = graphics;
			Utils.drawOverlay(graphics, 0, 0, 240, 320, 0);
			Utils.drawMainScreen(gfx, false);

		} else if (centered) {
			paintText( graphics );
		}
	}

	public final void setStatus(int flags, Game game, String text) {
		// Flags accumulate across calls, and only clearStatus resets them. Each call replaces the
		// title.
		phase |= flags;
		this.title = text;
		// With no game the text is white; otherwise it takes the colour of the game's side.
		highlightColor = game == null ? 16777215 : game.side == 0 ? colorA : awayStrength;
	}

	public final void clearStatus() {
		phase = 0;
		title = "";
	}

	public final void drawTimeBar(Graphics graphics, int y) {
		int barH = Utils.lineHeight[2] * 3;
		Utils.setDrawColor(graphics, 680575);
		graphics.fillRect(0, y, 240, barH);
		int[] parts = splitTime(Utils.foulCount, false);
		Utils.drawString(2, graphics,
				new StringBuffer().append(parts[0] < 10 ? "0" : "").append(parts[0]).append(":").append(parts[1] < 10 ? "0" : "")
						.append(parts[1]).toString(),
				120, y + barH / 2, 3);
	}

	// Converts a tick count into {minutes, seconds, extra minutes, extra seconds} for the current period;
	// with clamp set, time past the period's end is moved into the extra fields.
	public final int[] splitTime(int tick, boolean clamp) {
		// Defaults describe a 45-minute period starting at 0 over 2350 ticks. moveTarget 1 starts
		// at 45, while 2 and 3 use 15-minute periods over 350 ticks starting at 90 and 105.
		int scale = 2350;
		int span = 45;
		int startOffset = 0;
		if (moveTarget == 2) {
			scale = 350;
			span = 15;
			startOffset = 90;
		} else if (moveTarget == 1) {
			startOffset = 45;
		} else if (moveTarget == 3) {
			scale = 350;
			span = 15;
			startOffset = 105;
		}
		int spanSeconds = span * 60;
		int[] parts = new int[4];
		// Ticks scale linearly onto the period's seconds. With moveTarget 0, tick 2350 gives 2700
		// s, which is 45:00. With moveTarget 2, tick 175 gives 175 * 900 / 350 = 450 s, which is
		// 7:30, shown as 97:30 after the 90 offset.
		int scaledValue = tick * spanSeconds / scale;
		parts[0] = scaledValue / 60;
		parts[1] = scaledValue - parts[0] * 60;
		parts[0] += startOffset;
		// Only whole minutes past the end trigger the clamp, so 45:57 stays as it is. At tick
		// 2500, 2872 s is 47:52, which becomes {45, 0, 2, 52}.
		if (clamp && parts[0] > span + startOffset) {
			parts[2] = parts[0] - (span + startOffset);
			parts[0] = span + startOffset;
			parts[3] = parts[1];
			parts[1] = 0;
		}
		return parts;
	}

	// Draws a horizontal selector strip; values holds triples whose second entry is the sprite index.
	private void drawWheel(Graphics graphics, int[] values, int index, int extra, int y) {
		int wheelWidth = 240 - (Utils.icons[0].width << 1) - 4 - (arrowItems[0].width << 1) - 2;
		// Cells are 26 px apart, and this puts cell index at x 108, inside the 27 px highlight
		// square at 106. For index 2, startX is 56 and slot 2 lands at 56 + 52.
		int startX = 120 - (index * 26 + 12);
		int rowHeight = (bodies[0].height << 1) + 24 + 4 + 2;
		int arrowY;
		int wheelY = ( arrowY = 320 - icons[1].height + 1 ) + y + 1 + bodies[0].height + 2;
		// One extra pixel drops the strip when two bodies plus the 28 px strip are taller than
		// icons[1].
		if ((bodies[0].height << 1) + 24 + 4 > icons[1].height)
			wheelY++;

		int count = values.length / 3;
		arrowItems[0].draw(graphics, Utils.icons[0].width + 2, 320 - icons[1].height + (rowHeight - arrowItems[1].height >> 1));
		arrowItems[1].draw(graphics, 240 - arrowItems[1].width - Utils.icons[0].width - 2,
				320 - icons[1].height + (rowHeight - arrowItems[1].height >> 1));
		if (screen != 11 && screen != 12) {
			// The marker is drawn above the strip for the nav wheel, and below it for a lineup
			// entry whose third value is not -100.
			if (activeNav != activeLineup)
				bodies[0].draw(graphics, 120 - (bodies[0].width >> 1), arrowY);
			else if (activeLineup[focusCol * 3 + 2] != -100)
				bodies[1].draw( graphics, 120 - ( bodies[0].width >> 1 ), arrowY + rowHeight - bodies[1].height );
		}

		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// clipRect only narrows the clip. The saved clip is restored at the end so later drawing
		// is not cut to the strip.
		graphics.clipRect(120 - (wheelWidth >> 1), wheelY - 2 - y, wheelWidth, 28);
		int fillColor = colorValues[focusCol];
		if (values == activeLineup && cursorX2 != 0) {
			// While the strip scrolls, the fill fades from colorValues[focusCol] toward
			// colorValues[baseY] by |cursorX2| over their distance in pixels.
			int abs = Math.abs(26 * baseY + 12 - (index * 26 + 12));
			fillColor = Utils.blendColor(fillColor, colorValues[baseY], Math.abs(cursorX2), abs);
		}

		// Pulsing border around the centre cell
		int shade;
		// cursorTick >> 1 & 7 runs 0..7. Folding the upper half gives 0,1,2,3,3,2,1,0, so the
		// border brightens and dims smoothly.
		if ((shade = Utils.cursorTick >> 1 & 7) > 3)
			shade = 7 - shade;
		// Masking with 0xFEFEFE before the shift halves each channel without bits spilling into
		// the next. The darkened colour is then pulled toward white by shade/4.
		int borderColor = Utils.blendColor((fillColor & 16711422) >> 1, 16777215, shade, 4);
		Utils.setDrawColor(graphics, fillColor);
		graphics.fillRect(106, wheelY - 2, 27, 27);
		Utils.setDrawColor(graphics, borderColor);
		graphics.drawRect(106, wheelY - 2, 27, 27);
		for (int slot = 0; slot < count && startX < 120 + (wheelWidth >> 1); startX += 26, slot++) {
			int index2 = slot;
			if (slot < 0)
				index2 += count;
			// Cells that end left of the visible strip are skipped, and the loop stops once startX
			// passes the right edge.
			if (startX + 26 > 120 - (wheelWidth >> 1))
				buttons2[values[index2 * 3 + 1]].draw(graphics, startX + cursorX2, wheelY);
		}

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

    // variables workspace: util, phase, dirty
    // data ranking: cardIds, cardFlags
    // data state: playerId
    // data legs: cardMeta
    // variables table: endMinute, cardTable
    // variables layout: alertLevel
    // variables screen: buffer

    /**
     * Sums player strength per side: summary[0] from stats[4] and summary[1] from stats[3];
     * refreshplayersBuf needs at least as many entries as the record read for id.
     */
    private int[] getOverall(Profile[] refreshplayersBuf, int id) {
        byte[] legTeams = readRecord(id);
        int[] summary = {0, 0};
        for (int i = 0; i < legTeams.length; i++) {
            // The high nibble is the slot's position; a negative byte shifts to a negative value
            // and falls to the default case, adding nothing.
            int b1 = legTeams[i] >> 4;
            int b4 = refreshplayersBuf[i].stats[0] >> 4;
            int obj = 100;
            // a player out of his main position loses strength
            if (b1 != b4) {
                if (b1 == (refreshplayersBuf[i].stats[1] >> 4)) {
                    // A second-position match keeps 85%, e.g. stats[4] 80 gives 80 * 85 / 100 =
                    // 68; integer division drops fractions.
                    obj = 85;
                } else {
                    obj = 75;
                }
            }
            switch (b1) {
                case  0: summary[0] += refreshplayersBuf[i].stats[4] * obj / 100; break;
                case  1: summary[0] += refreshplayersBuf[i].stats[4] * obj / 100; break;
                // Position 2 splits evenly, e.g. stats[4] 80 at full strength adds 40 to the first
                // total.
                case  2: summary[0] += refreshplayersBuf[i].stats[4] * obj / 100 / 2;
                         summary[1] += refreshplayersBuf[i].stats[3] * obj / 100 / 2;
                break;
                case  3: summary[1] += refreshplayersBuf[i].stats[3] * obj / 100; break;
                default: break;
            }
        }
        return summary;
    }

    /**
     * Each row is 8 bytes: id, played, won, drawn, lost, goals for, goals against, points. Only
     * the first row with a matching id changes; an unknown id changes nothing.
     */
    private void setScore(byte[] records, int homeid, int awayid, int homegoal, int awaygoal) {
        byte b = 0;
        while (b < (records.length >> 3)) {
            if (records[b << 3] != homeid) {
                ++b;
                continue;
            }
            ++records[(b << 3) + 1];
            if (homegoal > awaygoal) {
                ++records[(b << 3) + 2];
                // A win is worth 3 points and a draw 1; byte counters wrap past 127.
                records[(b << 3) + 7] = (byte) (records[(b << 3) + 7] + 3);
            }
            else if (homegoal < awaygoal) {
                ++records[(b << 3) + 4];
            }
            else {
                ++records[(b << 3) + 3];
                ++records[(b << 3) + 7];
            }
            records[(b << 3) + 5] = (byte) (records[(b << 3) + 5] + homegoal);
            records[(b << 3) + 6] = (byte) (records[(b << 3) + 6] + awaygoal);
            bubbleRow(b, records);
            break;
        }

        // Rescans from row 0 because bubbleRow may have moved rows after the home update.
        for (b = 0; b < (records.length >> 3); ++b) {
            if (records[b << 3] == awayid) {
                ++records[(b << 3) + 1];
                if (homegoal < awaygoal) {
                    ++records[(b << 3) + 2];
                    records[(b << 3) + 7] = (byte) (records[(b << 3) + 7] + 3);
                }
                else if (homegoal > awaygoal) {
                    ++records[(b << 3) + 4];
                }
                else {
                    ++records[(b << 3) + 3];
                    ++records[(b << 3) + 7];
                }
                records[(b << 3) + 5] = (byte) (records[(b << 3) + 5] + awaygoal);
                records[(b << 3) + 6] = (byte) (records[(b << 3) + 6] + homegoal);
                bubbleRow(b, records);
                break;
            }
        }

    }
    /**
     * Returns {home goals, away goals}; with autocall the result is a shoot-out whose totals never
     * tie.
     */
    private int[] rollScores(int home, int away, boolean autocall, int homematches, int awaymatches) {
        short homestat = 0;
        short awaystat = 0;
        int[] scores = new  int[2];
        if (home == playerId)
            homestat = endMinute;
        else if (away == playerId)
            awaystat = endMinute;
        // A match here replaces the endMinute value; the break leaves only the inner loop.
        for (int b1 = 0; b1 < cardMeta.length; ++b1) {
            for (int b2 = 0; b2 < (cardMeta[b1].length >> 2); ++b2) {
                if (home == cardMeta[b1][b2 << 2]) {
                    homestat = cardTable[b1][b2];
                }
                if (away == cardMeta[b1][b2 << 2]) {
                    awaystat = cardTable[b1][b2];
                }
                if(homestat != 0 && awaystat != 0) {
                    break;
                }
            }
        }
        int statsum = homestat + awaystat + Utils.nextRandom(500);
        int totalstat = Utils.nextRandomAbs(statsum);
        // The stronger side wins if the roll falls below its stat; the rest splits in half, the
        // lower half an upset, the upper a draw. E.g. 300, 200 and 100 extra: sum 600, below 300
        // home wins, 300 to 449 away wins, else draw.
        if (homestat > awaystat) {
            if(totalstat < homestat) {
                // Each (1 + roll) / 90 term adds a goal only when 1 + roll reaches 90; Math.max
                // keeps the winner at least one ahead.
                scores[1] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
                scores[0] = scores[1] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
            }
            else if (totalstat - homestat < (statsum - homestat) >> 1) {
                scores[0] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
                scores[1] = scores[0] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
            }
            else {
                scores[1] = scores[0] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 95;
            }
        }
        else if(totalstat < awaystat ) {
            scores[0] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
            scores[1] = scores[0] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
        }
        else if (totalstat - awaystat < (statsum - awaystat) >> 1) {
            scores[1] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
            scores[0] = scores[1] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
        }
        else {
            scores[0] = scores[1] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 95;
        }
        if (autocall) {
            // penalty shoot-out: up to 7 rounds, stopping early after round 3 or 5 once the totals differ
            int b2 = 0;
            int b3 = 0;
            // The loop continues while the round is not 3 or 5, or the totals are equal.
            for (int b4 = 0; b4 < 7 && ((b4 != 3 && b4 != 5) || (b2 <= b3 && b2 >= b3)); ++b4) {
                b2 += Utils.nextRandomAbs(2);
                b3 += Utils.nextRandomAbs(2);
            }
            // A tie after 7 rounds is settled by one coin flip giving a single side the extra
            // goal.
            if (b2 == b3) {
                homematches = Utils.nextRandomAbs(2);
                b2 += homematches;
                b3 += 1 - homematches;
            }
            scores[0] = b2;
            scores[1] = b3;
        }
        return scores;
    }

    /**
     * Moves a row up while it beats the one above on points, then goal difference, then goals for;
     * only if it did not move up, moves it down while the row below beats it.
     */
    private void bubbleRow(byte pos, byte[] table) {
        boolean bubble = false;
        byte point = table[(pos << 3) + 7];
        if (pos > 0) {
            byte nregip = (byte) (pos - 1);
            byte npoint = table[(nregip << 3) + 7];
            if (point > npoint) {
                bubble = true;
            }
            else if (point == npoint) {
                int diff1 = table[(pos << 3) + 5] - table[(pos << 3) + 6];
                int diff2 = table[(nregip << 3) + 5] - table[(nregip << 3) + 6];
                if (diff1 > diff2) {
                    bubble = true;
                }
                else if (diff1 == diff2 && table[(pos << 3) + 5] > table[(nregip << 3) + 5]) {
                    bubble = true;
                }
            }
            if (bubble) {
                for (int b6 = 0; b6 < 8; ++b6) {
                    byte b7 = table[(pos << 3) + b6];
                    table[(pos << 3) + b6] = table[(nregip << 3) + b6];
                    table[(nregip << 3) + b6] = b7;
                }
                bubbleRow(nregip, table);
            }
        }
        if (!bubble && pos < (table.length >> 3) - 1) {
            bubble = false;
            byte nregip = (byte) (pos + 1);
            byte npoint = table[(nregip << 3) + 7];
            if (point < npoint) {
                bubble = true;
            }
            else if (point == npoint) {
                int diff1 = table[(pos << 3) + 5] - table[(pos << 3) + 6];
                int diff2 = table[(nregip << 3) + 5] - table[(nregip << 3) + 6];
                if (diff1 < diff2) {
                    bubble = true;
                }
                else if (diff1 == diff2 && table[(pos << 3) + 5] < table[(nregip << 3) + 5]) {
                    bubble = true;
                }
            }
            if (bubble) {
                for (int i = 0; i < 8; ++i) {
                    byte temp = table[(pos << 3) + i];
                    table[(pos << 3) + i] = table[(nregip << 3) + i];
                    table[(nregip << 3) + i] = temp;
                }
                bubbleRow(nregip, table);
            }
        }
        // Reference check: only the cardIds table tracks the player's row position in alertLevel.
        if (table == cardIds && table[pos << 3] == playerId) {
            alertLevel = pos;
        }
    }
}
