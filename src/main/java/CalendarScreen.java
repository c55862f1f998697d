import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;


/**
 * This holds the career state and drives every screen from update(). screen chooses the top-level
 * mode, and currentPage chooses the page inside screen 8.
 */
public final class CalendarScreen {
	private Utils util;
			public int softKeys = 1;
			private int awaitingAnswer = -1;
			public int screen;
			public static byte[][] formationDots = null;

			private int statusFlags;
			private int statusColor;
			private String statusText = "";
			private String subtitle = "";
		
			private int wheelScroll;
			private int subMenuSlide;
	
			private int subMenuOffset;
			private int previousWheelIndex;
			private short lastResolvedFixture;
			public short currentFixture;
			private short opponentStanding;
			
			private boolean stopAdvancing;
			private int minutesPlayed = -1;
		
		
			private static int resultSpread = 30;
			private static int maxDrawBand = 40;
			private static int twoGoalMargin = 400;
			private static int threeGoalMargin = 100;
			private static int ownSideHandicap = 4;
			
			// Eight bytes per table row, with the team id first.
			public byte[] leagueTable;
			
			public byte[][] cupAGroups;
			public byte[][] cupBGroups;
			private Profile[] searchResults;
			private boolean menuLocked;
			private long lastBackdropChange;
			public static boolean menuFromMatch = false;
				private int matchView;
				// Pending substitutions: one bit per slot, 16 bits per team.
				private int pendingSwapMask;
				// Each team's array holds rows of three bytes: the two slots of a swap, then a
				// status where 0 means pending, 3 means applied and -1 marks a free row.
				private byte[][] pendingSwaps;
				private boolean decidedOnPenalties;
				private byte backdropIndex;
				
				private int baseY2;
				
				private char currencySymbol;
				public byte[] setPieceTakers;
					private Sprite clubLogo;
				private int unavailableCount;
				private int lastLeagueFixture;
			
				private static final int[] colorPalette = new int[] {
					9794126, 0, 13935215, 0, 15776640, 0,
					30719, 0, 18687, 0, 1048831, 0,
					12197664, 0, 14896194, 0, 14549249, 0,
					15645054, 0, 10027067, 0, 6169381, 0, 0, 0
				};
				private static final int[] accentColors = { 5779980, 6112041, 8736012 };
				private static byte[] buffer2;
				private byte seasonIndex;
				private boolean shootoutStarted;
				private int headerHeight = 88;
				private Sprite[] backdrops;
				private Sprite[] icons;
				private Sprite[] cornerSprites;
				private Sprite[] scrollSprites;
				private Sprite scrollSegment;
				private Sprite[] wheelMarkers;
				private Sprite[] arrowItems;
				private Sprite[] arrowIcons;
				private Sprite[] barIcons;
				private Sprite hScrollSegment;
				private Sprite fixtureMark;
				private Sprite[] markerSprites;
				private Sprite newsIcon;
				private Sprite answerHint;
				private Sprite[] eventIcons;
				private Sprite[] iconSlots;
				
				private int borderWidth;
				private int borderHeight;
				private int availableHeight;
				private boolean centered2;
				
				public byte[][] groupTraining;
				
				public byte[][] playerTraining;
				public byte[][][] skillHistory;
					private int mainMenuIndex = 0;
					private int subMenuIndex = 0;
					private int mainMenuChoice = 0;
					private int subMenuChoice = 0;
					private Sprite[] menuIcons = null;
					private int[] wheelMenu = null;
					private int[] parentMenu = null;
					private int[] hubMenu = null;
					private int[] bufA = null;
					private int[] menuColors = null;
					private int[] preMatchMenu = null;
					private int[] postMatchMenu = null;
					private int[][] subMenus = null;
					private String[] leagueNames = null;
					private String[][] clubNames = null;
			
					private String[][] detailRows = null;
					private String[][] entryTooltips = null;
					private byte[][] clubLevels = null;
					private static int[][] clubMeta = null;
			
			private Profile[] players;
			
			public short[] playerWages;
			private byte squadSize;
			public byte saveSlot;
			public boolean loadingSave;
			public String managerName;
			private int leagueIndex;
		
			public byte difficultyLevel;
			public int clubId;
			public short leagueTitles;
			public short cupATitles;
			public short cupBTitles;
			public short reputation;
			public byte boardTargets;
			public int currentDay;
		
			private int seasonStartDay;
			public Calendar calendar;
			public short wageCosts;
			public short playerSales;
				public short playerPurchases;
				
				public int cash;
				
			public int teamTactics;
				private static int[] playerResources = new int[] { 6, 7, 8, 9, 10, 11, 12 };
				// transferOffers: ten offers of five ints each: flags, target, offered amount,
				// asked amount, fee.
				public Hashtable cache = new Hashtable(); public int[] transferOffers = new int[50];
			
				public String[] offerNames = new String[10];
				private byte windowDaysLeft;
					public short[] transferStatus;
					// Two 4-bit counters for the current window, counted separately: the low
					// nibble counts purchases, the high nibble sales.
					public byte transferCounts;
					
					private short[] cardPosX;
					
					private short[] cardPosY;
					private byte[] leagueSizes;
					private short[][] startingOrder;
					private short[][] clubRatings;
					private byte tableZones;
					
					private int matchWeekday = 7;
					
					// Four shorts per fixture: flag bits, the day, then the home and away club ids.
					public short[] fixtureList;
					public short[] fixtureScores;
						private static byte[] cupAPool = null;
						private static byte[] cupBPool = null;
					public short cupADrawDay;
					public short cupBDrawDay;
					public long changedClubsLow;
					public long changedClubsHigh;
					// Mostly read as width/height pairs at an even index and the next odd one,
					// such as 2/3, 12/13, 14/15 and 20/21, passed together to initForm and initTable.
					private static int[] layoutSizes = new int[] { 180, 106, 192, 160, 120, 160, 200, 106, 210, 212, 160, 212, 180, 240, 180, 212, 180, 90, 96, 160, 120, 160, 160, 64, 192, 256, 192, 192 };
				private String markup;
						private int currentPage;
							private String[] pageLayouts;
									private int contentTop;
								private int[] rowWidths;
							private int rowGap;
						private int pageVariant;
					private int searchOrigin;
				
				private int dialogId;
		
				public boolean backdropFading;
				private boolean busy = false;
				private int lineHeight = Utils.lineHeight[0] + 1;
					private int textPanelWidth;
						private int textPanelHeight;
						private String[] lines = null;
						
						private boolean scrolling;
						private int textWidth;
					private int marqueeOffset;
				private int marqueeStep;
				private int marqueePause;
			private int cooldown;
		private int fixtureCursor;
	private int listPanelWidth;
	private int listPanelHeight;
private String[] items;
private String[] headers;
		private int selectedUnit;
		private int clubListSelection;
		private int topRow;
		private boolean listWraps;
	private int shownRows;
private int listCursor;
private int tabIndex;
		private int scrollPos;
		private int thumbSize;
		private int scrollTrackHeight;
		private int scrollSteps;
		private int scrollTarget;
	private int itemRowHeight;
private byte anchor;
private int titleOffset;
private int titleStep;
private int titleDelay;
private int titleTextWidth;
private int dotSize;
private int dotDiameter;
					private Sprite pitchPanel;
					private Sprite zoneHighlight;
					private Sprite windowMark;
					private int[] dotTargets;
						private int[] dotStarts;
						
						private int[] dotPositions;
					private byte[] dotRoles;
				private int pitchHighlight;
			private int glideFrame;
				private int[] sliderMarks;
				private int markLength;
				private int markDirection;
			private static int[] positionColors = new int[] {7922983, 15062306, 1220069, 15957760, 65793};
		private int[][] skillChart;
		private static int[] chartColors = new int[] {2236962, 2271778, 11149858, 2237098, 11184674, 11149994};
	private Game homeSide;
public short homeTeamId;
	// homeBookings and awayBookings: one bit per roster slot. swapSlots exchanges bits together
	// with the profiles, so bit n always follows whoever sits in slot n.
	private short homeBookings;
	private String homeName;
private int homeTactic;
private static int homeColor;
private Profile[] homeLineup;
private Game awaySide;
	private short awayId;
	private short awayBookings;
	private String awayLabel;
private int awayTactic;
	private static int awayColor;
private Profile[] awayPlayers;
private int matchPeriod;
private String[][] matchReport;
private int[] matchStats;
private int matchSpeed;
						private Calendar viewedMonth = null;
					private Calendar gridStartDate = null;
		private int gridStartDay;
// Restored when page 19 is left.
private byte arrowMask = 6;
							private byte[] dayFlags;
						
							private byte[] monthDays;
					private String[] formLabels;
				private int[] formTypes;
			private int[] formValues;
private int[] searchCriteria;
		private int[] formBounds;
				private String[][] formChoices;
	private int formRow;
	private int formWidth;
private int formHeight;
private int formTopRow;
		private int visibleCount;
				private int rowHeight;
				
				private int barHeight;
		private int keyRepeatDelay = 0;
		private int moneyStep = 65541;
		private int selectedTableRow;
		private int highlightRow;
	private int tableBodyHeight;
	private int tableWidth;
private int tableHeight;
private boolean hasHScroll;
		private int contentWidth;
		private int hOffset;
		private int hThumbWidth;
		private int hScrollTarget;
		private String[] tableTitles;
		private boolean iconMode;
			private static int[] dayColors = new int[] {
				10079606, 15646024, 14117735, 11265408, 
				15064452, 8045029, 15969374, 14079702
			};
	private String[][] tableRows = null;
		private int[] columnWidths = null;
			private byte[] rowMarks = null;
		private int rowPitch;
		
		private int selectedRowBottom;
		
		private String inputText;
		private String inputTitle;
	private byte inputState;
					private byte[][] trainingRows;
					private byte[][] originalRows;
			
					private int timeColumnX;
			private int trainingWidth;
		private int trainingHeight;
		
			public static boolean overlayShown;
			public Profile[] promotedYouth;
			public Profile[] youthPlayers;
	private int previewWidth;
	private int previewHeight;
		private String[] popupItems;
	private int maxTextW;
private int popupSelection;
	private int popupWidth;
	private int popupHeight;
			private int popupLeft;
		private int popupTop;
		private boolean popupOpen;
		private boolean boxedPopup;
		private byte messageCount;
		public int unreadMessages;
			// Four ints per message: the content id in the low 16 bits of slot 0 with the
			// default answer above it, the day in slot 1, a reference in slot 2 and an
			// amount in slot 3. -1 in the first int marks a free record.
			public int[] inboxMessages;
				// Up to four format arguments per message, in step with inboxMessages.
				public String[] messageArgs;
			private int openedMessage;
				public int[] staffContracts;
		public byte stadiumSeats;
		public byte recordCrowd;
	public byte stadiumLevel;
// -1 when no stadium purchase is pending.
public int pendingUpgrade;
private byte leaguePosition;
	public short ticketIncome;
				private String[] helpLines;
			private int helpScrollTarget;
			private int helpScrollPos;
		private int helpThumbSize;
		private int helpVisibleLines;
	private int helpTrackHeight;
	private int helpTopLine;
private int helpScrollSteps;
public boolean helpShown;
	private int helpTextId;
		private int savedSoftKeys;
	private int helpTitleId;
private short bannerCountdown;
	private String helpTitle;
private int helpTitleWidth;
	private short helpTitleOffset;
	private short helpTitleStep;
private int dialogWidth;
private int dialogHeight;
private String[] labelLines;
private String labelsTitle;
					private Sprite[] labelBadges;
				private int labelOffset;
			private boolean labelMovingLeft;
		private int labelsWidth;
private int labelsHeight;
	public byte[] contractYears;
	public int[] playerConditions;
private int statsWidth;
				private int statsHeight;
		private String statsTitle;
			private String[] statsLabels;
				private int[] statsValues;
				
public CalendarScreen(Utils util) {
	this.util = util;
	youthPlayers = new Profile[10];
	baseY2 = 300;
	backdropIndex = (byte)Utils.nextRandomAbs(4);
	backdropFading = false;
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
					// The top row shows one selector strip; any other row shows the hub strip
					// with its sub-strip under it.
					if (subMenuSlide == 0)
						drawWheel(graphics, wheelMenu, wheelMenu == hubMenu ? mainMenuIndex : subMenuIndex, 0, 0);
					else {
						drawWheel(graphics, hubMenu, mainMenuIndex, 0, subMenuOffset);
						// The third entry of the focused hub menu triple must be negative here: -1
						// picks subMenus[0], -2 picks subMenus[1]. The second strip sits 28 px
						// lower, the height of one wheel clip.
						drawWheel(graphics, subMenus[-hubMenu[mainMenuIndex * 3 + 2] - 1], subMenuIndex, 0, 28 + subMenuOffset);
					}
				}
				break;

			case 6:
			case 7:
			{
				if (matchPeriod != -1) {
					Utils.drawMap(graphics);
					if (Utils.hasPendingAction())
						Utils.drawFade(graphics, 0, 0);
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
				if (self.homeName.length() < self.awayLabel.length()) {
					longer = self.awayLabel;
				} else {
					longer = self.homeName;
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
				Utils.setDrawColor(gfx, homeColor);
				gfx.fillRect(boxW + 3 - digitW * 2, 4, digitW, 1 + innerH);
				Utils.setDrawColor(gfx, awayColor);
				gfx.fillRect(boxW + 3 - digitW * 2, 4 + (innerH + 1), digitW, innerH + 2);
				Utils.setDrawColor(gfx, 0);
				// The black column spans both rows and holds both scores, centred at boxW + 3 -
				// digitW / 2.
				gfx.fillRect(boxW + 3 - digitW, 4, digitW, bandH);
				Utils.drawString(3, gfx, self.homeName, 7, 3, 20);
				Utils.drawString(3, gfx, self.awayLabel, 7, innerH + 5 + 1 - 2, 20);
				int homeRounds = Utils.homeTeam.goalCount;
				int awayRounds = Utils.awayTeam.goalCount;
				if (self.matchPeriod == 3 || self.matchPeriod == 1) {
					// For matchPeriod 1 and 3 the two goalCount values trade rows. The upper score
					// then shows awayTeam's count, beside the homeColor swatch.
					awayRounds = Utils.homeTeam.goalCount;
					homeRounds = Utils.awayTeam.goalCount;
				}
				Utils.drawString(0, gfx, new StringBuffer().append(homeRounds).append("").toString(), boxW + 3 - (digitW >> 1), 3,
						17);
				Utils.drawString(0, gfx, new StringBuffer().append(awayRounds).append("").toString(), boxW + 3 - (digitW >> 1),
						innerH + 5 + 1 - 2, 17);
				Utils.setDrawColor(gfx, 0);
				gfx.fillRect(3, bandH + 4, Utils.getCharWidth(0, '0') * 5, Utils.lineHeight[0] + 2);
				int[] time = self.splitTime(Utils.matchClock, false);
				Utils.drawString(0, gfx,
						new StringBuffer().append(time[0] < 10 ? "0" : "").append(time[0]).append(":").append(time[1] < 10 ? "0" : "")
								.append(time[1]).toString(),
						4, bandH + 4 + 1, 20);
				if (self.statusFlags != 0) {
					int iconX = boxW + 3 + 2;
					int unusedC = 0;
					int unusedD = 0;
					Utils.setDrawColor(gfx, 0);
					iconX += 2;
					for (int idx = 0; idx < 6; ++idx) {
						// Bits 0 to 5 each show one of iconSlots[0..5], packed left to right with
						// 2 px spacing.
						if ((self.statusFlags & 1 << idx) != 0) {
							self.iconSlots[idx].draw(gfx, iconX, 6);
							iconX += self.iconSlots[idx].width + 2;
						}
					}
					if ((self.statusFlags & 1024) != 0) {
						// Status text prefixed with a direction marker: "<" selects the left arrow
						String label = self.statusText.substring(2);
						int labelW = Utils.getStringWidth(0, label);
						int rowH = 2 + Utils.lineHeight[0] + 2;
						gfx.fillRect(iconX, 4, 2 + self.arrowItems[1].width + 2 + labelW + 2, rowH);
						Utils.setDrawColor(gfx, self.statusColor);
						int iconPos = iconX + 2;
						int labelX;
						if (self.statusText.substring(0, 1).equals("<")) {
							self.arrowItems[0].draw(gfx, iconPos, 6 + (Utils.lineHeight[0] - self.arrowItems[0].height) / 2);
							labelX = iconPos + (2 + self.arrowItems[0].width);
						} else {
							self.arrowItems[1].draw(gfx, iconPos, 6 + (Utils.lineHeight[0] - self.arrowItems[1].height) / 2);
							labelX = iconPos + (2 + self.arrowItems[1].width);
						}
						Utils.drawString(0, gfx, label, labelX, 6, 20);
					} else if (self.statusText != null) {
						int textX = iconX + 2;
						int labelW = Utils.getStringWidth(0, self.statusText);
						Utils.setDrawColor(gfx, 0);
						gfx.fillRect(textX, 4, labelW + 4, Utils.lineHeight[0] + 4);
						Utils.setDrawColor(gfx, self.statusColor);
						Utils.drawString(0, gfx, self.statusText, textX + 2, 4, 20);
					}
				}
				if (self.subtitle != "") {
					Utils.setDrawColor(gfx, 0);
				}
				switch (matchView) {
				case 3:
				case 4:
					paintForm(graphics, 120 - (formWidth >> 1), 160 - (formHeight >> 1));
					break;

				case 1:
				{
					// The club named in the header is homeTeamId's when clubId matches it,
					// otherwise awayId's.
					int isOwn = clubId == this.homeTeamId ? 1 : 0;
					Graphics g = graphics;
					CalendarScreen owner = this;
					int unusedE = 0;
					short shownId;
					if (isOwn != 0)
						shownId = owner.homeTeamId;
					else
						shownId = owner.awayId;
					Utils.drawBox(g, 24, 32);
					int unusedF = 0;
					Utils.drawString(2, g, owner.clubNameOf(shownId), 120, 34, 17);
					int panelY = 34 + (Utils.lineHeight[2] + 2);
					owner.drawPitch(g, 120 - (owner.pitchPanel.width >> 1), panelY);
					int boxY = panelY + (owner.pitchPanel.height + 2);
					owner.paintMatchTable(g, 120 - (owner.tableWidth >> 1), boxY);
				}
					break;

				case 0:
				case 5:
					paintPopup(graphics);
					break;

				case 2:
				{
					int topY = 160 - (formHeight >> 1);
					// The width left beside the pitch panel and the form is split into three equal
					// gaps. With formWidth 100 and a panel 80 wide, gap is 20, the panel starts at
					// 20 and the form at 120.
					int gap = (240 - formWidth - pitchPanel.width) / 3;
					drawPitch(graphics, gap, topY);
					paintForm(graphics, 240 - gap - formWidth, topY);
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
				if (inputState == 1) {
					paintTextInput(graphics);
				} else if (popupOpen) {
					paintPopup(graphics);
				}
				break;
			}

		}

		if (helpTextId > -1) {
			Utils.setDrawColor( graphics, 6187112 );

			// Message slides in from the left as bannerCountdown approaches 100
			String message = Utils.formatText( 286, new String[] { BaseCanvas.getDisplayText() } );
			int textW = Utils.getStringWidth( 0, message );
			// Fixed point with 6 fraction bits keeps precision through the divide by 100. The
			// offset runs from -(textW - firstCharWidth + 3) at bannerCountdown 0, where only the first
			// character stays on screen, to 0 at 100 or above. For textW 60, a first char 6 wide
			// and bannerCountdown 50: (57 << 6) / 100 = 36, then 36 * 50 >> 6 = 28, so slideX is -28.
			int slideX = -( ( textW - Utils.getCharWidth( 0, BaseCanvas.getDisplayText().charAt( 0 ) ) + 3 << 6 ) / 100 * ( 100 - (bannerCountdown > 100 ? 100 : bannerCountdown ) ) >> 6 );
			graphics.fillRect( slideX, icons[0].height + 2, textW + 3, Utils.lineHeight[0] + 2 );
			graphics.fillRect( slideX + textW + 3, icons[0].height + 2 + 1, 1, Utils.lineHeight[0] );
			Utils.setDrawColor( graphics, 0 );
			graphics.fillRect( slideX, icons[0].height + 2 + Utils.lineHeight[0] + 2, textW + 3, 1 );
			graphics.fillRect( slideX + textW + 3, icons[0].height + 2+ Utils.lineHeight[0] + 1, 1, 1 );
			Utils.drawString( 0, graphics, message, slideX + 2, icons[0].height + 2 + 1, 20 );
		}

		if (awaitingAnswer == 1) {
			// When mirrored, the image sits in the bottom-right corner instead of the bottom-left.
			// Drawing it also clears bit 1 (value 2) of softKeys.
			answerHint.draw(graphics, Utils.mirrored ? 239 - answerHint.width : 1, 319 - answerHint.height);
			softKeys &= -3;
		}

		// The overlay is drawn last so it covers everything above. The centred text appears only
		// while no overlay is shown.
		if (overlayShown) {
			Graphics gfx = graphics;
			Utils.drawOverlay(graphics, 0, 0, 240, 320, 0);
			Utils.drawLoadingScreen(gfx, false);

		} else if (helpShown) {
			paintHelp( graphics );
		}
	}

	public final void setStatus(int flags, Game game, String text) {
		// Flags accumulate across calls, and only clearStatus resets them. Each call replaces the
		// statusText.
		statusFlags |= flags;
		this.statusText = text;
		// With no game the text is white; otherwise it takes the colour of the game's side.
		statusColor = game == null ? 16777215 : game.side == 0 ? homeColor : awayColor;
	}

	public final void clearStatus() {
		statusFlags = 0;
		statusText = "";
	}

	public final void drawTimeBar(Graphics graphics, int y) {
		int barH = Utils.lineHeight[2] * 3;
		Utils.setDrawColor(graphics, 680575);
		graphics.fillRect(0, y, 240, barH);
		int[] parts = splitTime(Utils.matchClock, false);
		Utils.drawString(2, graphics,
				new StringBuffer().append(parts[0] < 10 ? "0" : "").append(parts[0]).append(":").append(parts[1] < 10 ? "0" : "")
						.append(parts[1]).toString(),
				120, y + barH / 2, 3);
	}

	// Converts a tick count into {minutes, seconds, extra minutes, extra seconds} for the current period;
	// with clamp set, time past the period's end is moved into the extra fields.
	public final int[] splitTime(int tick, boolean clamp) {
		// Defaults describe a 45-minute period starting at 0 over 2350 ticks. matchPeriod 1 starts
		// at 45, while 2 and 3 use 15-minute periods over 350 ticks starting at 90 and 105.
		int scale = 2350;
		int span = 45;
		int startOffset = 0;
		if (matchPeriod == 2) {
			scale = 350;
			span = 15;
			startOffset = 90;
		} else if (matchPeriod == 1) {
			startOffset = 45;
		} else if (matchPeriod == 3) {
			scale = 350;
			span = 15;
			startOffset = 105;
		}
		int spanSeconds = span * 60;
		int[] parts = new int[4];
		// Ticks scale linearly onto the period's seconds. With matchPeriod 0, tick 2350 gives 2700
		// s, which is 45:00. With matchPeriod 2, tick 175 gives 175 * 900 / 350 = 450 s, which is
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
		int wheelHeight = (wheelMarkers[0].height << 1) + 24 + 4 + 2;
		int arrowY;
		int wheelY = ( arrowY = 320 - icons[1].height + 1 ) + y + 1 + wheelMarkers[0].height + 2;
		// One extra pixel drops the strip when two marker heights plus the 28 px strip are taller than
		// icons[1].
		if ((wheelMarkers[0].height << 1) + 24 + 4 > icons[1].height)
			wheelY++;

		int count = values.length / 3;
		arrowItems[0].draw(graphics, Utils.icons[0].width + 2, 320 - icons[1].height + (wheelHeight - arrowItems[1].height >> 1));
		arrowItems[1].draw(graphics, 240 - arrowItems[1].width - Utils.icons[0].width - 2,
				320 - icons[1].height + (wheelHeight - arrowItems[1].height >> 1));
		if (screen != 11 && screen != 12) {
			// The marker is drawn above the strip for the nav wheel, and below it for a hub menu
			// entry whose third value is not -100.
			if (wheelMenu != hubMenu)
				wheelMarkers[0].draw(graphics, 120 - (wheelMarkers[0].width >> 1), arrowY);
			else if (hubMenu[mainMenuIndex * 3 + 2] != -100)
				wheelMarkers[1].draw( graphics, 120 - ( wheelMarkers[0].width >> 1 ), arrowY + wheelHeight - wheelMarkers[1].height );
		}

		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// clipRect only narrows the clip. The saved clip is restored at the end so later drawing
		// is not cut to the strip.
		graphics.clipRect(120 - (wheelWidth >> 1), wheelY - 2 - y, wheelWidth, 28);
		int fillColor = menuColors[mainMenuIndex];
		if (values == hubMenu && wheelScroll != 0) {
			// While the strip scrolls, the fill fades from menuColors[mainMenuIndex] toward
			// menuColors[previousWheelIndex] by |wheelScroll| over their distance in pixels.
			int distance = Math.abs(26 * previousWheelIndex + 12 - (index * 26 + 12));
			fillColor = Utils.blendColor(fillColor, menuColors[previousWheelIndex], Math.abs(wheelScroll), distance);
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
			int cellIndex = slot;
			if (slot < 0)
				cellIndex += count;
			// Cells that end left of the visible strip are skipped, and the loop stops once startX
			// passes the right edge.
			if (startX + 26 > 120 - (wheelWidth >> 1))
				menuIcons[values[cellIndex * 3 + 1]].draw(graphics, startX + wheelScroll, wheelY);
		}

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

    /**
     * Sums player strength per side: summary[0] from stats[4] and summary[1] from stats[3];
     * squad needs at least as many entries as the record read for formationIndex.
     */
    private int[] lineupStrength(Profile[] squad, int formationIndex) {
        byte[] positions = readFormation(formationIndex);
        int[] summary = {0, 0};
        for (int i = 0; i < positions.length; i++) {
            // The high nibble is the slot's position; a negative byte shifts to a negative value
            // and falls to the default case, adding nothing.
            int slotPosition = positions[i] >> 4;
            int mainPosition = squad[i].stats[0] >> 4;
            int percent = 100;
            // a player out of his main position loses strength
            if (slotPosition != mainPosition) {
                if (slotPosition == (squad[i].stats[1] >> 4)) {
                    // A second-position match keeps 85%, e.g. stats[4] 80 gives 80 * 85 / 100 =
                    // 68; integer division drops fractions.
                    percent = 85;
                } else {
                    percent = 75;
                }
            }
            switch (slotPosition) {
                case  0: summary[0] += squad[i].stats[4] * percent / 100; break;
                case  1: summary[0] += squad[i].stats[4] * percent / 100; break;
                // Position 2 splits evenly, e.g. stats[4] 80 at full strength adds 40 to the first
                // total.
                case  2: summary[0] += squad[i].stats[4] * percent / 100 / 2;
                         summary[1] += squad[i].stats[3] * percent / 100 / 2;
                break;
                case  3: summary[1] += squad[i].stats[3] * percent / 100; break;
                default: break;
            }
        }
        return summary;
    }

    /**
     * Each row is 8 bytes: id, played, won, drawn, lost, goals for, goals against, points. Only
     * the first row with a matching id changes; an unknown id changes nothing.
     */
    private void recordResult(byte[] records, int homeClub, int awayClub, int homeGoals, int awayGoals) {
        byte row = 0;
        while (row < (records.length >> 3)) {
            if (records[row << 3] != homeClub) {
                ++row;
                continue;
            }
            ++records[(row << 3) + 1];
            if (homeGoals > awayGoals) {
                ++records[(row << 3) + 2];
                // A win is worth 3 points and a draw 1; byte counters wrap past 127.
                records[(row << 3) + 7] = (byte) (records[(row << 3) + 7] + 3);
            }
            else if (homeGoals < awayGoals) {
                ++records[(row << 3) + 4];
            }
            else {
                ++records[(row << 3) + 3];
                ++records[(row << 3) + 7];
            }
            records[(row << 3) + 5] = (byte) (records[(row << 3) + 5] + homeGoals);
            records[(row << 3) + 6] = (byte) (records[(row << 3) + 6] + awayGoals);
            bubbleRow(row, records);
            break;
        }

        // Rescans from row 0 because bubbleRow may have moved rows after the home update.
        for (row = 0; row < (records.length >> 3); ++row) {
            if (records[row << 3] == awayClub) {
                ++records[(row << 3) + 1];
                if (homeGoals < awayGoals) {
                    ++records[(row << 3) + 2];
                    records[(row << 3) + 7] = (byte) (records[(row << 3) + 7] + 3);
                }
                else if (homeGoals > awayGoals) {
                    ++records[(row << 3) + 4];
                }
                else {
                    ++records[(row << 3) + 3];
                    ++records[(row << 3) + 7];
                }
                records[(row << 3) + 5] = (byte) (records[(row << 3) + 5] + awayGoals);
                records[(row << 3) + 6] = (byte) (records[(row << 3) + 6] + homeGoals);
                bubbleRow(row, records);
                break;
            }
        }

    }
    /**
     * Returns {home goals, away goals}; with shootout set the result is a shoot-out whose totals never
     * tie.
     */
    private int[] rollScores(int home, int away, boolean shootout, int coinFlip, int awaymatches) {
        short homeRating = 0;
        short awayRating = 0;
        int[] scores = new  int[2];
        if (home == clubId)
            homeRating = reputation;
        else if (away == clubId)
            awayRating = reputation;
        // A match here replaces the reputation value; the break leaves only the inner loop.
        for (int league = 0; league < clubMeta.length; ++league) {
            for (int team = 0; team < (clubMeta[league].length >> 2); ++team) {
                if (home == clubMeta[league][team << 2]) {
                    homeRating = clubRatings[league][team];
                }
                if (away == clubMeta[league][team << 2]) {
                    awayRating = clubRatings[league][team];
                }
                if(homeRating != 0 && awayRating != 0) {
                    break;
                }
            }
        }
        int rollRange = homeRating + awayRating + Utils.nextRandom(500);
        int roll = Utils.nextRandomAbs(rollRange);
        // The stronger side wins if the roll falls below its stat; the rest splits in half, the
        // lower half an upset, the upper a draw. E.g. 300, 200 and 100 extra: sum 600, below 300
        // home wins, 300 to 449 away wins, else draw.
        if (homeRating > awayRating) {
            if(roll < homeRating) {
                // Each (1 + roll) / 90 term adds a goal only when 1 + roll reaches 90; Math.max
                // keeps the winner at least one ahead.
                scores[1] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
                scores[0] = scores[1] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
            }
            else if (roll - homeRating < (rollRange - homeRating) >> 1) {
                scores[0] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
                scores[1] = scores[0] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
            }
            else {
                scores[1] = scores[0] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 95;
            }
        }
        else if(roll < awayRating ) {
            scores[0] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
            scores[1] = scores[0] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
        }
        else if (roll - awayRating < (rollRange - awayRating) >> 1) {
            scores[1] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90;
            scores[0] = scores[1] + Math.max(1, Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 90);
        }
        else {
            scores[0] = scores[1] = Utils.nextRandomAbs(2) + (1 + Utils.nextRandomAbs(99)) / 90 + (1 + Utils.nextRandomAbs(99)) / 95;
        }
        if (shootout) {
            // penalty shoot-out: up to 7 rounds, stopping early after round 3 or 5 once the totals differ
            int homePenalties = 0;
            int awayPenalties = 0;
            // The loop continues while the round is not 3 or 5, or the totals are equal.
            for (int round = 0; round < 7 && ((round != 3 && round != 5) || (homePenalties <= awayPenalties && homePenalties >= awayPenalties)); ++round) {
                homePenalties += Utils.nextRandomAbs(2);
                awayPenalties += Utils.nextRandomAbs(2);
            }
            // A tie after 7 rounds is settled by one coin flip giving a single side the extra
            // goal.
            if (homePenalties == awayPenalties) {
                coinFlip = Utils.nextRandomAbs(2);
                homePenalties += coinFlip;
                awayPenalties += 1 - coinFlip;
            }
            scores[0] = homePenalties;
            scores[1] = awayPenalties;
        }
        return scores;
    }

    /**
     * Moves a row up while it beats the one above on points, then goal difference, then goals for;
     * only if it did not move up, moves it down while the row below beats it.
     */
    private void bubbleRow(byte row, byte[] table) {
        boolean bubble = false;
        byte points = table[(row << 3) + 7];
        if (row > 0) {
            byte neighbor = (byte) (row - 1);
            byte neighborPoints = table[(neighbor << 3) + 7];
            if (points > neighborPoints) {
                bubble = true;
            }
            else if (points == neighborPoints) {
                int goalDiff = table[(row << 3) + 5] - table[(row << 3) + 6];
                int neighborGoalDiff = table[(neighbor << 3) + 5] - table[(neighbor << 3) + 6];
                if (goalDiff > neighborGoalDiff) {
                    bubble = true;
                }
                else if (goalDiff == neighborGoalDiff && table[(row << 3) + 5] > table[(neighbor << 3) + 5]) {
                    bubble = true;
                }
            }
            if (bubble) {
                for (int col = 0; col < 8; ++col) {
                    byte temp = table[(row << 3) + col];
                    table[(row << 3) + col] = table[(neighbor << 3) + col];
                    table[(neighbor << 3) + col] = temp;
                }
                bubbleRow(neighbor, table);
            }
        }
        if (!bubble && row < (table.length >> 3) - 1) {
            bubble = false;
            byte neighbor = (byte) (row + 1);
            byte neighborPoints = table[(neighbor << 3) + 7];
            if (points < neighborPoints) {
                bubble = true;
            }
            else if (points == neighborPoints) {
                int goalDiff = table[(row << 3) + 5] - table[(row << 3) + 6];
                int neighborGoalDiff = table[(neighbor << 3) + 5] - table[(neighbor << 3) + 6];
                if (goalDiff < neighborGoalDiff) {
                    bubble = true;
                }
                else if (goalDiff == neighborGoalDiff && table[(row << 3) + 5] < table[(neighbor << 3) + 5]) {
                    bubble = true;
                }
            }
            if (bubble) {
                for (int i = 0; i < 8; ++i) {
                    byte temp = table[(row << 3) + i];
                    table[(row << 3) + i] = table[(neighbor << 3) + i];
                    table[(neighbor << 3) + i] = temp;
                }
                bubbleRow(neighbor, table);
            }
        }
        // Reference check: only leagueTable tracks the player's row position in leaguePosition.
        if (table == leagueTable && table[row << 3] == clubId) {
            leaguePosition = row;
        }
    }

   // Per-frame update: handles input and state changes for the active screen.
   public final void update() {
      // While a message is shown it takes all input. The countdown, the clock and the screen state
      // machine are all held.
      if (helpShown) {
         CalendarScreen self = this;
         int scrolled = 0;
         if (Utils.consumeKeyPress(2)) {
            // This limit keeps the last page full. When there are fewer lines than fit in the box,
            // it is negative and downward scrolling never starts.
            if (self.helpTopLine < self.helpLines.length - self.helpVisibleLines) {
               self.helpTopLine++;
               scrolled = 1;
            }
         } else if (Utils.consumeKeyPress(1) && self.helpTopLine > 0) {
            self.helpTopLine--;
            scrolled = 1;
         }
         if (scrolled != 0) {
            self.updateHelpScrollTarget(false);
         }
         if (self.helpScrollPos != self.helpScrollTarget) {
            int step;
            // The shift binds after the subtraction, so this is half the remaining distance, and
            // it snaps when that half is under one pixel (64).
            if (Math.abs(step = self.helpScrollTarget - self.helpScrollPos >> 1) < 64) {
               step = self.helpScrollTarget - self.helpScrollPos;
            }
            self.helpScrollPos += step;
         }
         // The visible width excludes the border and the frame sprite on both sides, plus 4
         // pixels.
         int visibleWidth = self.dialogWidth - (self.borderWidth << 1) - (self.arrowItems[0].width << 1) - 4;
         // scroll an over-long message back and forth
         if (Utils.cursorTick % 4 == 0 && self.helpTitleWidth > visibleWidth) {
            self.helpTitleOffset += self.helpTitleStep;
            if (self.helpTitleOffset <= -(self.helpTitleWidth - visibleWidth >> 1) - 2) {
               self.helpTitleStep = 1;
            } else if (self.helpTitleOffset >= (self.helpTitleWidth - visibleWidth >> 1) + 2) {
               self.helpTitleStep = -1;
            }
         }
         // Dismissing the message drops its lines and restores the soft keys saved when it opened.
         if (Utils.consumeKeyPress(128)) {
            CalendarScreen owner = this;
            helpLines = null;
            owner.helpShown = false;
            owner.softKeys = owner.savedSoftKeys;
            return;
         }
      } else {
         if (bannerCountdown > 0) {
            bannerCountdown--;
         }
         switch (this.screen) {
            case 0:
               break;
            case 5:
               {
                  CalendarScreen self = this;
                  loadLeagueTables();
                  self.loadTexts(true);
                  self.initFormationDots();
                  self.buildMenus(true);
                  self.loadCategories(-1);
                  if (self.loadingSave) {
                     self.prepareLeague();
                     Profile[] found = self.searchPlayers(-1, self.clubId, -1, -1, -1, -1, -1, false);
                     // The squad array always has 23 slots. The players found fill the front, and
                     // squadSize records how many there are; more than 23 would make arraycopy
                     // throw.
                     self.players = new Profile[23];
                     System.arraycopy(found, 0, self.players, 0, found.length);
                     self.squadSize = (byte) found.length;
                     Profile[] sorted;
                     // The sort covers all 23 slots, including the null ones after squadSize.
                     sortBySlot(sorted = self.players, 0, sorted.length - 1);
                     self.players = sorted;
                     self.messageCount = -1;
                     // Messages are records of four ints, and -1 in the first int marks a free
                     // record. If none is free, the last record is chosen and will be overwritten.
                     for (int slot = 0; slot < self.inboxMessages.length / 4; slot++) {
                        if (self.inboxMessages[slot << 2] == -1) {
                           self.messageCount = (byte) slot;
                           break;
                        }
                     }
                     if (self.messageCount == -1) {
                        self.messageCount = (byte) (self.inboxMessages.length / 4 - 1);
                     }
                     self.openedMessage = -1;
                     // Calendar field 2 is MONTH and field 5 is DAY_OF_MONTH. On 10 January the
                     // transfer window has 14 - 10 = 4 days left.
                     if (self.calendar.get(2) == 0 && self.calendar.get(5) < 14) {
                        self.windowDaysLeft = (byte) (14 - self.calendar.get(5));
                     } else if (self.currentDay - self.seasonStartDay < 14) {
                        self.windowDaysLeft = (byte) (14 - (self.currentDay - self.seasonStartDay));
                     }
                     self.lastResolvedFixture = -1;
                     // This finds the last fixture whose day (short 1 of each four-short record)
                     // is before today. It stops at the first one that is not, so fixtures must be
                     // ordered by day; it stays -1 when none has passed.
                     for (short fixture = 0; fixture < self.fixtureList.length >> 2 && self.fixtureList[(fixture << 2) + 1] < self.currentDay; fixture++) {
                        self.lastResolvedFixture = fixture;
                     }
                     // Standings rows are eight bytes with the team id first. If the team is
                     // absent, leaguePosition keeps its earlier value.
                     for (byte position = 0; position < self.leagueTable.length >> 3; position++) {
                        if (self.leagueTable[position << 3] == self.clubId) {
                           self.leaguePosition = position;
                           break;
                        }
                     }
                     self.enterCareerHub();
                  } else {
                     self.promotedYouth = new Profile[23];
                     self.screen = 8;
                     self.openNameEntry();
                  }
                  BaseCanvas.playSound(3, 1);
                  self.softKeys = 3;
                  // The loading screen that command 5 raised ends here, with the keys cleared.
                  Utils.hideLoading();
                  return;
               }
            case 6:
               // A pending match event is handled first, and no simulation steps run in that
               // frame.
               if (matchView > -1) {
                  updateMatchMenu();
                  return;
               }
               if (Utils.consumeKeyPress(128)) {
                  openMatchMenu(false);
               }
               if (System.currentTimeMillis() - lastBackdropChange >= 15000L) {
                  lastBackdropChange = System.currentTimeMillis();
               }
               // matchSpeed sets how many simulation steps run per frame.
               for (int step = 0; step < matchSpeed; step++) {
                  simulateMatchStep();
               }
               if (matchPeriod != -1) {
                  Utils.updateScene();
               }
               return;
            case 7:
               switch (Utils.updateIntro()) {
                  case 9:
                     this.screen = 6;
                     this.softKeys = 4;
                     return;
                  default:
                     this.softKeys = 8;
                     if (Utils.consumeKeyPress(80)) {
                        Utils.enterIntroStage(9);
                        this.softKeys = 4;
                        return;
                     }
                     return;
               }
            case 8:
               {
                  // Screen 8 updates the backdrop even when overlayShown is set, then returns
                  // before the general update below.
                  updateBackdrop(false);
                  CalendarScreen self = this;
                  switch (currentPage) {
                     case 1:
                        self.updateTextInput();
                        // Text input is accepted on 0 and restarted on -1; any other value keeps
                        // waiting.
                        if (self.inputState == 0) {
                           self.managerName = self.inputText;
                           self.openClubChoice();
                        } else if (self.inputState == -1) {
                           self.openNameEntry();
                        }
                        Utils.repaintCanvas();
                        break;
                     case 2:
                        self.updateList();
                        if (Utils.consumeKeyPress(80)) {
                           self.difficultyLevel = (byte) self.listCursor;
                           self.showPage(3);
                           break;
                        }
                        if (Utils.consumeKeyPress(128)) {
                           self.openDifficultyChoice();
                        }
                        break;
                     case 3:
                        self.updateTextScroll();
                        if (Utils.consumeKeyPress(80)) {
                           self.confirmNewGame();
                           break;
                        }
                        if (Utils.consumeKeyPress(128)) {
                           self.openClubChoice();
                        }
                        break;
                     case 4:
                        self.updateTextScroll();
                        // Confirm is ignored for the dialog ids listed here; those dialogs are
                        // left to the back key or to updateTextScroll.
                        if (Utils.consumeKeyPress(80) && self.dialogId != 7 && self.dialogId != 5 && self.dialogId != 15 && self.dialogId != 6 && self.dialogId != 11
                              && self.dialogId != 13 && self.dialogId != 14 && self.dialogId != 19 && self.dialogId != 18 && self.dialogId != 16
                              && self.dialogId != 0) {
                           if (self.dialogId == 9) {
                              self.postMessage(5, 200, self.currentDay, -1, -1, new String[]{self.players[self.selectedUnit].name});
                              self.drawUnit(self.players[self.selectedUnit], -1, 0);
                              self.showPage(36);
                           } else if (self.dialogId == 3) {
                              self.showPage(36);
                              self.softKeys = self.savedSoftKeys;
                           } else if (self.dialogId == 17) {
                              self.showPage(37);
                              self.softKeys = 3;
                              self.savedSoftKeys = 3;
                           } else if (self.dialogId == 2) {
                              self.dialogId = 17;
                              self.showPage(4);
                              self.savedSoftKeys = 2;
                              self.postMessage(5, 204, self.currentDay, -1, -1,
                                    new String[]{self.youthPlayers[self.selectedUnit].name, self.formatMoney(playerValue(self.youthPlayers[self.selectedUnit]), 1000)});
                              self.signPlayer(self.youthPlayers[self.selectedUnit].ids[0], true, 0, playerValue(self.youthPlayers[self.selectedUnit]), 1);
                              self.youthPlayers[self.selectedUnit] = null;
                              self.fillYouthTeam();
                           } else if (self.dialogId == 12) {
                              self.showOverlay();
                              // transferCounts holds two 4-bit counters. The low nibble counts
                              // completed purchases here, and the high nibble is the one tested
                              // against 2 in dialog 8 below.
                              self.transferCounts = (byte) (self.transferCounts & 0xf0 | (self.transferCounts & 0xf) + 1);
                              // The message's third int indexes transferOffers, which is made of
                              // five-int records. Int 1 is the player id, int 2 and int 4 are
                              // passed along as stored, and int 0 >> 16 gives the last argument.
                              int listing = self.inboxMessages[(self.openedMessage << 2) + 2];
                              self.signPlayer(self.transferOffers[listing * 5 + 1], false, self.transferOffers[listing * 5 + 4], self.transferOffers[listing * 5 + 2],
                                    self.transferOffers[listing * 5] >> 16);
                              self.clearOffer(listing);
                              self.showPage(17);
                              hideOverlay();
                           } else if (self.dialogId == 1) {
                              self.showPage(17);
                           } else if (self.dialogId == 8) {
                              // The message's third int packs three fields: bits 0-2 the
                              // league, bits 3-9 the team index within it, and bits 10 and up the
                              // squad slot. For example, 3098 = 3<<10 | 3<<3 | 2 means slot 3,
                              // team 3, league 2.
                              int teamIndex = self.inboxMessages[(self.openedMessage << 2) + 2] >> 3 & 0x7f;
                              int league = self.inboxMessages[(self.openedMessage << 2) + 2] & 7;
                              Profile player = self.players[self.inboxMessages[(self.openedMessage << 2) + 2] >> 10];
                              self.setTransferStatus(player, 2);
                              // A sale is due two days ahead, but never later than the last day of
                              // the transfer window.
                              int dueDay = self.currentDay + 2;
                              if (self.windowDaysLeft < 2) {
                                 dueDay = self.currentDay + self.windowDaysLeft;
                              }
                              // The bid succeeds only when fewer than two are counted in the high
                              // nibble and our rating lies strictly between target - 400 and
                              // target + 800. The target is the buyer's rating plus a random
                              // offset from nextRandom(150); otherwise the sale is scheduled with
                              // team -1.
                              int targetRating = self.clubRatings[league][teamIndex] + Utils.nextRandom(150);
                              if (self.transferCounts >> 4 < 2 && self.clubRatings[self.leagueIndex][self.locateClub(self.clubId)[1]] > targetRating - 400
                                    && self.clubRatings[self.leagueIndex][self.locateClub(self.clubId)[1]] < targetRating + 800) {
                                 // This turns the league-relative team index into a global one by
                                 // adding the team counts of every earlier league. With leagues of
                                 // 20 and 24 teams, team 5 of league 2 becomes 49.
                                 for (int previousLeague = 0; previousLeague < league; previousLeague++) {
                                    teamIndex += self.leagueSizes[previousLeague];
                                 }
                                 self.setTransferDeal(player, teamIndex, dueDay, self.inboxMessages[(self.openedMessage << 2) + 3]);
                              } else {
                                 self.setTransferDeal(player, -1, dueDay, self.inboxMessages[(self.openedMessage << 2) + 3]);
                              }
                              self.showPage(17);
                           } else if (self.dialogId == 4) {
                              self.showPage(41);
                              self.softKeys = self.savedSoftKeys;
                              // The cost is read back from bits 3 and up of the value packed on
                              // page 41 and charged in thousands. Day 100, cost 120, level 2 packs to
                              // 52429762, and 120000 is deducted.
                              self.cash -= (self.pendingUpgrade >> 3 & 0xff) * 1000;
                              Utils.clearKeys();
                           } else {
                              self.showPage(0);
                              self.screen = 0;
                           }
                           // Every accepted dialog restores the saved soft keys, even after a
                           // branch has set them itself.
                           self.softKeys = self.savedSoftKeys;
                           break;
                        }
                        // Dialog 15 cannot be dismissed with the back key. Dialogs 4, 5 and 6
                        // return to the upgrade page 41, and only 4 drops the pending purchase.
                        if (self.dialogId != 15 && Utils.consumeKeyPress(128)) {
                           if (self.dialogId != 4 && self.dialogId != 5 && self.dialogId != 6) {
                              if (self.dialogId == 7) {
                                 // In dialog 7 the back key leads to page 7 for pageVariant 0, 2
                                 // and 3, and to page 18 otherwise.
                                 if (self.pageVariant != 0 && self.pageVariant != 2 && self.pageVariant != 3) {
                                    self.showPage(18);
                                    break;
                                 }
                                 self.showPage(7);
                                 break;
                              }
                              if (self.dialogId != 0 && self.dialogId != 2 && self.dialogId != 18 && self.dialogId != 19 && self.dialogId != 7) {
                                 if (self.dialogId != 8 && self.dialogId != 13 && self.dialogId != 14 && self.dialogId != 12) {
                                    if (self.dialogId != 9 && self.dialogId != 16) {
                                       if (self.dialogId == 11) {
                                          self.softKeys = self.savedSoftKeys;
                                          self.showPage(32);
                                       }
                                       break;
                                    }
                                    self.softKeys = 3;
                                    self.showPage(36);
                                    break;
                                 }
                                 self.showPage(18);
                                 break;
                              }
                              self.showPage(7);
                              break;
                           }
                           self.showPage(41);
                           self.softKeys = self.savedSoftKeys;
                           if (self.dialogId == 4) {
                              self.pendingUpgrade = -1;
                           }
                           Utils.clearKeys();
                        }
                        break;
                     case 5:
                        if (Utils.consumeKeyPress(80)) {
                           // leagueIndex takes the chosen tab before prepareLeague runs. The team
                           // id is the first of the four ints per team in clubMeta.
                           self.leagueIndex = self.tabIndex;
                           self.prepareLeague();
                           self.clubId = clubMeta[self.leagueIndex][self.listCursor << 2];
                           self.reputation = self.clubRatings[self.leagueIndex][self.listCursor];
                           self.openDifficultyChoice();
                        } else if (Utils.consumeKeyPress(128)) {
                           self.util.handleCommand(3, 33, 11);
                        }
                        if (self.headers != null) {
                           int previousTab = self.tabIndex;
                           if (Utils.consumeKeyPress(8)) {
                              // Tabs wrap in both directions, and the rows are rebuilt only when
                              // the tab really changed.
                              self.tabIndex = (self.tabIndex + 1) % self.headers.length;
                           } else if (Utils.consumeKeyPress(4)) {
                              self.tabIndex--;
                              if (self.tabIndex < 0) {
                                 self.tabIndex = self.headers.length - 1;
                              }
                           }
                           if (previousTab != self.tabIndex) {
                              self.initList(self.headers, self.clubNames[self.tabIndex], 192, self.availableHeight / 5 << 2, self.tabIndex, true, 0);
                           }
                        }
                        self.updateList();
                        break;
                     case 7:
                        self.animateLabel();
                        self.updateList();
                        if (Utils.consumeKeyPress(80)) {
                           // When the squad is full, dialog 7 is shown and the soft keys are saved so
                           // the dialog can restore them.
                           if (self.squadSize < self.players.length) {
                              if (self.pageVariant != 0 && self.pageVariant != 2) {
                                 if (self.pageVariant == 3) {
                                    self.dialogId = 2;
                                    self.showPage(4);
                                    self.softKeys = 3;
                                 }
                                 break;
                              }
                              int listed = 0;
                              for (int entry = 0; entry < self.transferOffers.length / 5; entry++) {
                                 if (self.transferOffers[entry * 5 + 1] == self.searchResults[self.selectedUnit].ids[0]) {
                                    listed = 1;
                                    break;
                                 }
                              }
                              // For buying, a closed window (dialog 19) takes precedence over the
                              // already-listed check. An unlisted player goes to the offer page
                              // 15, and an already-listed one goes to dialog 18.
                              if (self.windowDaysLeft <= 0) {
                                 self.dialogId = 19;
                                 self.showPage(4);
                                 break;
                              }
                              if (listed == 0) {
                                 self.showPage(15);
                                 break;
                              }
                              self.dialogId = 18;
                              self.showPage(4);
                              break;
                           }
                           self.dialogId = 7;
                           self.savedSoftKeys = self.softKeys;
                           self.softKeys = 1;
                           self.showPage(4);
                           break;
                        }
                        if (Utils.consumeKeyPress(128)) {
                           if (self.pageVariant == 0) {
                              self.showPage(33);
                              break;
                           }
                           if (self.pageVariant == 1) {
                              self.softKeys = self.savedSoftKeys;
                              self.showPage(25);
                              break;
                           }
                           if (self.pageVariant == 2) {
                              self.showPage(33);
                              break;
                           }
                           if (self.pageVariant == 3) {
                              self.showPage(37);
                           }
                        }
                        break;
                     case 8:
                        self.updateTable();
                        self.pitchHighlight = self.selectedTableRow;
                        break;
                     case 9:
                        self.updateTextScroll();
                        if (Utils.consumeKeyPress(80)) {
                           int priority;
                           // Skipping ahead is allowed only when seasonVerdict returns 10 or 12.
                           // The calendar then jumps to the millisecond time given by
                           // buildSchedule.
                           if ((priority = self.seasonVerdict()) != 12 && priority != 10) {
                              self.util.handleCommand(3, 33, -1);
                              break;
                           }
                           self.seasonIndex++;
                           self.calendar.setTime(new Date(self.buildSchedule()));
                           // The new season's last league fixture, on whose result advanceDays
                           // posts the final position (as the new game and a load mark it).
                           for (int fixture = (self.fixtureList.length >> 2) - 1; fixture >= 0; fixture--) {
                              if ((self.fixtureList[fixture << 2] & 1) != 0) {
                                 self.lastLeagueFixture = fixture;
                                 break;
                              }
                           }
                           self.showPage(0);
                           self.screen = 0;
                           break;
                        }
                        if (Utils.consumeKeyPress(128)) {}
                        break;
                     case 10:
                        self.animateLabel();
                        self.moveSelection();
                        if (Utils.consumeKeyPress(80)) {
                           self.opponentStanding = -1;
                           // When fixture flags 6 are clear, the opponent is rated by the table
                           // quarter it stands in; otherwise it gets the top rating of 4. If the
                           // opponent is missing from leagueTable, the value stays -1.
                           if ((self.fixtureList[self.currentFixture << 2] & 6) == 0) {
                              // rate the opponent by the quarter of the table it stands in
                              int quarter = self.clubNames[self.leagueIndex].length / 4;
                              for (int position = 0; position < self.leagueTable.length >> 3; position++) {
                                 if (self.leagueTable[position << 3] == self.fixtureList[(self.currentFixture << 2) + 2]) {
                                    if (position < quarter) {
                                       self.opponentStanding = 4;
                                       break;
                                    }
                                    if (position < quarter << 1) {
                                       self.opponentStanding = 3;
                                       break;
                                    }
                                    if (position < quarter * 3) {
                                       self.opponentStanding = 2;
                                       break;
                                    }
                                    self.opponentStanding = 1;
                                    break;
                                 }
                              }
                           } else {
                              self.opponentStanding = 4;
                           }
                           if (self.popupSelection == 0) {
                              self.prepareMatchData();
                              short homeClub = self.fixtureList[(self.currentFixture << 2) + 2];
                              short awayClub = self.fixtureList[(self.currentFixture << 2) + 3];
                              short strength = self.opponentStanding;
                              int flags = 0;
                              short level = strength;
                              short away = awayClub;
                              short home = homeClub;
                              CalendarScreen owner = self;
                              byte[] homeInfo;
                              byte homeLeague = (homeInfo = self.locateClub(home))[0];
                              short homeRating = owner.clubRatings[homeLeague][homeInfo[1]];
                              byte[] awayInfo;
                              byte awayLeague = (awayInfo = owner.locateClub(away))[0];
                              short awayRating = owner.clubRatings[awayLeague][awayInfo[1]];
                              if (home == owner.clubId) {
                                 homeRating = owner.reputation;
                              } else if (away == owner.clubId) {
                                 awayRating = owner.reputation;
                              }
                              int[] scores = owner.rollScores(owner.homeTeamId, owner.awayId,
                                    (owner.fixtureList[owner.currentFixture << 2] & 6) != 0
                                    && (owner.fixtureList[owner.currentFixture << 2] & 0x38) != 0, 0, 0);
                              int[] homeOverall = owner.lineupStrength(owner.homeLineup, owner.homeTactic & 0xf);
                              int[] awayOverall = owner.lineupStrength(owner.awayPlayers, owner.awayTactic & 0xf);
                              // The ratings were already copied into homeRating and awayRating
                              // above, because from here on clubRatings and the other league
                              // tables are null. Code running during the match must not read them.
                              Utils.instance.clearMenus();
                              owner.releaseSprites(false);
                              CalendarScreen holder = owner;
                              owner.bufA = null;
                              holder.preMatchMenu = null;
                              holder.postMatchMenu = null;
                              holder.subMenus = null;
                              cupAPool = null;
                              cupBPool = null;
                              CalendarScreen target = owner;
                              owner.cardPosX = null;
                              target.cardPosY = null;
                              target.leagueSizes = null;
                              target.startingOrder = null;
                              target.clubRatings = null;
                              // The match sprites are loaded only after menus, caches and league
                              // tables have been released and garbage collected.
                              owner.iconSlots = new Sprite[6];
                              owner.iconSlots[0] = new Sprite(131091);
                              owner.iconSlots[1] = new Sprite(131092);
                              owner.iconSlots[2] = new Sprite(131094);
                              owner.iconSlots[3] = new Sprite(131093);
                              owner.iconSlots[4] = new Sprite(131086);
                              owner.iconSlots[5] = new Sprite(131100);
                              Utils.collectGarbage();
                              BaseCanvas.stopSound(1);
                              BaseCanvas.stopSound(5);
                              owner.matchSpeed = 1;
                              Utils.setCameraSpeed(owner.matchSpeed);
                              // compare kit colour distances to choose the away kit
                              int red = Math.abs((homeColor >> 16) - (awayColor >> 16));
                              int green = Math.abs((homeColor >> 8 & 0xff) - (awayColor >> 8 & 0xff));
                              int blue = Math.abs((homeColor & 0xff) - (awayColor & 0xff));
                              int currentDistance = red * red + green * green + blue * blue;
                              awayColor = teamColors(awayLeague, away, 1)[0];
                              int altRed = Math.abs((homeColor >> 16) - (awayColor >> 16));
                              int altGreen = Math.abs((homeColor >> 8 & 0xff) - (awayColor >> 8 & 0xff));
                              int altBlue = Math.abs((homeColor & 0xff) - (awayColor & 0xff));
                              int altDistance = altRed * altRed + altGreen * altGreen + altBlue * altBlue;
                              boolean kitSwitched = false;
                              // Kit 1 stays only when it lies strictly farther from the home
                              // colour than the previous away colour, and ties go to kit 0. Home
                              // 0xFF0000 against 0xEE0000 gives 289, and kit 0xFFFFFF gives
                              // 130050, so kit 1 is kept.
                              if (currentDistance >= altDistance) {
                                 awayColor = teamColors(awayLeague, away, 0)[0];
                                 kitSwitched = true;
                              }
                              owner.decidedOnPenalties = false;
                              owner.matchPeriod = 0;
                              owner.matchView = -1;
                              // Each side gets nine substitution slots, and -1 marks an empty one.
                              owner.pendingSwaps = new byte[2][9];
                              for (int sub = 0; sub < owner.pendingSwaps[0].length; sub++) {
                                 owner.pendingSwaps[0][sub] = -1;
                                 owner.pendingSwaps[1][sub] = -1;
                              }
                              Utils.resetMatch();
                              Utils.loadResources();
                              Utils.initGame(4);
                              Utils.homeTeam.expectedGoals = scores[0];
                              Utils.awayTeam.expectedGoals = scores[1];
                              Utils.homeTeam.rating = homeOverall[0] * 14;
                              Utils.awayTeam.rating = awayOverall[0] * 14;
                              for (int member = 0; member < Utils.homeTeam.units.length; member++) {
                                 Utils.homeTeam.units[member].profile = owner.homeLineup[member];
                                 Utils.homeTeam.units[member].profile.suspended = false;
                                 Utils.awayTeam.units[member].profile = owner.awayPlayers[member];
                                 Utils.awayTeam.units[member].profile.suspended = false;
                              }
                              owner.homeSide = Utils.homeTeam;
                              owner.awaySide = Utils.awayTeam;
                              Utils.homeTeam.rating = homeRating;
                              Utils.awayTeam.rating = awayRating;
                              // The managed team's tactics replace whichever side it plays on.
                              if (owner.homeTeamId == owner.clubId) {
                                 owner.homeTactic = owner.teamTactics;
                              } else {
                                 owner.awayTactic = owner.teamTactics;
                              }
                              Utils.homeTeam.packedTactics = owner.homeTactic;
                              Utils.awayTeam.packedTactics = owner.awayTactic;
                              int kickoff = 0;
                              // The teams are lined up (resetTeams) and then five draws are thrown away
                              // before initField. Changing the number of draws shifts every later
                              // value and so every match outcome.
                              Utils.resetTeams();
                              // The venue is taken from the home id, giving 0 to 8.
                              int venue = home % 9;
                              Utils.nextRandomAbs(2);
                              Utils.nextRandomAbs(2);
                              Utils.nextRandomAbs(2);
                              Utils.nextRandomAbs(2);
                              Utils.nextRandomAbs(2);
                              Utils.initField(level, venue,
                                    (Utils.nextRandomAbs(6) == 0 ? 2 : 0) | ((owner.fixtureList[owner.currentFixture << 2] & 6) != 0 ? 1 : Utils.nextRandomAbs(2)),
                                    homeLeague, home, away, kitSwitched);
                              Utils.frozen = false;
                              Utils.enterIntroStage(1);
                              owner.screen = 7;
                              owner.statusFlags = 0;
                              owner.lastBackdropChange = System.currentTimeMillis();
                              owner.minutesPlayed = -1;
                              Utils.collectGarbage();
                              Utils.clearKeys();
                              break;
                           }
                           // When popupSelection is not 0, the fixture is resolved without playing the
                           // match, with the managed team's tactics as they stand now, as the
                           // kick-off takes them (page 26 may have changed them since advanceDays).
                           if (self.homeTeamId == self.clubId) {
                              self.homeTactic = self.teamTactics;
                           } else {
                              self.awayTactic = self.teamTactics;
                           }
                           self.resolveFixture(self.currentFixture);
                           self.finishOwnFixture(false);
                           hideOverlay();
                        }
                        break;
                     case 11:
                        self.animateLabel();
                        break;
                     case 12:
                        self.updateTable();
                        break;
                     case 13:
                        {
                           CalendarScreen owner = self;
                           int previousTop = self.topRow;
                           if (owner.statsTitle != null) {
                              owner.updateTitleMarquee(owner.statsWidth - 2 - (owner.borderWidth << 1));
                           }
                           if (Utils.consumeKeyPress(1)) {
                              if (owner.topRow > 0) {
                                 owner.topRow--;
                              }
                           } else if (Utils.consumeKeyPress(2) && owner.topRow < owner.statsLabels.length - owner.visibleCount) {
                              owner.topRow++;
                           }
                           if (previousTop != owner.topRow) {
                              // Scroll values are in 1/64 pixels. The last row pins the view to
                              // the bottom exactly, and other rows scroll proportionally: top row
                              // 3 of 12 over a 240-pixel content gives 60 pixels, or 3840.
                              if (owner.topRow == owner.scrollSteps - 1) {
                                 owner.scrollTarget = (owner.scrollTrackHeight << 6) - owner.thumbSize;
                              } else {
                                 owner.scrollTarget = Utils.multiplyFixed(Utils.divideFixed(owner.topRow << 6, owner.scrollSteps << 6), owner.scrollTrackHeight << 6);
                              }
                           }
                           // Each frame covers half the remaining distance and snaps once that
                           // half is under 64, one whole pixel. A gap of 1000 moves by 500, 250,
                           // 125 and then snaps the last 125.
                           if (owner.scrollPos != owner.scrollTarget) {
                              int step;
                              if (Math.abs(step = owner.scrollTarget - owner.scrollPos >> 1) < 64) {
                                 step = owner.scrollTarget - owner.scrollPos;
                              }
                              owner.scrollPos += step;
                           }
                           break;
                        }
                     case 14:
                        self.updateList();
                        if (Utils.consumeKeyPress(4)) {
                           self.showFixtureGroup(self.fixtureCursor, -1);
                           break;
                        }
                        if (Utils.consumeKeyPress(8)) {
                           self.showFixtureGroup(self.fixtureCursor, 1);
                        }
                        break;
                     case 15:
                        self.updateForm();
                        if (Utils.consumeKeyPress(80)) {
                           self.addOffer(self.searchResults[self.selectedUnit].ids[0], self.searchResults[self.selectedUnit].price & 0xffff, 0, self.formValues[1],
                                 self.searchResults[self.selectedUnit].price, self.searchResults[self.selectedUnit].name, 0);
                           self.dialogId = 0;
                           self.savedSoftKeys = self.softKeys;
                           self.softKeys = 2;
                           self.showPage(4);
                           break;
                        }
                        if (Utils.consumeKeyPress(128)) {
                           self.showPage(7);
                        }
                        break;
                     case 16:
                        self.updateForm();
                        if (Utils.consumeKeyPress(80)) {
                           self.savedSoftKeys = self.softKeys;
                           self.softKeys = 2;
                           if (self.pageVariant == 1) {
                              self.addOffer(self.searchResults[0].ids[0], playerValue(self.searchResults[0]), 1, self.formValues[1],
                                    self.transferOffers[self.inboxMessages[(self.openedMessage << 2) + 2] * 5 + 2], self.searchResults[0].name, self.formValues[2]);
                              self.clearOffer(self.inboxMessages[(self.openedMessage << 2) + 2]);
                              // The message's link to the offer is cleared so that the check of
                              // page 18 sends a later confirm to dialog 14.
                              self.inboxMessages[(self.openedMessage << 2) + 2] = -1;
                              self.dialogId = 1;
                              self.showPage(4);
                              break;
                           }
                           if (self.pageVariant == 10) {
                              // A squad slot is passed as the negative id -(slot + 1), so slot 0
                              // becomes -1 and can never clash with a player id of 0 or above.
                              self.addOffer(-(self.searchResults[0].slot + 1), self.playerWages[self.searchResults[0].slot], 1, self.formValues[1], 0,
                                    self.searchResults[0].name, self.formValues[2]);
                              self.dialogId = 3;
                              self.showPage(4);
                              self.savedSoftKeys = self.softKeys;
                              self.softKeys = 2;
                           }
                           break;
                        }
                        if (Utils.consumeKeyPress(128)) {
                           if (self.pageVariant == 1) {
                              self.showPage(17);
                           } else if (self.pageVariant == 10) {
                              self.showPage(36);
                           }
                           self.searchResults = null;
                        }
                        break;
                     case 17:
                        self.updateTable();
                        if (Utils.consumeKeyPress(80)) {
                           self.showOverlay();
                           // Rows list messages in reverse, so row 0 is the highest message index.
                           // Selecting a message clears its bit in unreadMessages and its row mark.
                           self.openedMessage = self.tableRows.length - 1 - self.selectedTableRow;
                           self.unreadMessages &= ~(1 << self.openedMessage);
                           self.rowMarks[self.openedMessage] = -1;
                           self.showPage(18);
                           hideOverlay();
                        }
                        break;
                     case 18:
                        self.updateTextScroll();
                        if (Utils.consumeKeyPress(128)) {
                           self.showOverlay();
                           self.showPage(17);
                           hideOverlay();
                           self.awaitingAnswer = -1;
                           break;
                        }
                        if (Utils.consumeKeyPress(80)) {
                           self.awaitingAnswer = -1;
                           // The event type is in the high 16 bits of the record's first int, and
                           // the code is in the low 16 bits.
                           int eventType = self.inboxMessages[self.openedMessage << 2] >> 16;
                           int eventCode = self.inboxMessages[self.openedMessage << 2] & 0xffff;
                           if (eventType == 4) {
                              // A listing whose message int was cleared to -1 on page 16 can no longer
                              // be offered on.
                              if (self.windowDaysLeft > 0 && self.inboxMessages[(self.openedMessage << 2) + 2] > -1) {
                                 self.pageVariant = 1;
                                 self.showPage(16);
                                 break;
                              }
                              self.dialogId = 14;
                           } else if (eventType == 1) {
                              int slot = self.inboxMessages[(self.openedMessage << 2) + 2] >> 10;
                              if (self.windowDaysLeft > 0) {
                                 if (self.transferStatus[slot << 2] == 1) {
                                    self.dialogId = 8;
                                 } else if (self.transferStatus[slot << 2] == 2) {
                                    self.dialogId = 14;
                                 } else {
                                    self.dialogId = 13;
                                 }
                              } else {
                                 self.dialogId = 13;
                              }
                              self.savedSoftKeys = self.softKeys;
                           } else {
                              if (eventCode != 210) {
                                 break;
                              }
                              int listing = self.inboxMessages[(self.openedMessage << 2) + 2];
                              // A full squad of 23 blocks the purchase before the window or the
                              // listing is checked.
                              if (self.squadSize >= 23) {
                                 self.pageVariant = 4;
                                 self.dialogId = 7;
                              } else if (self.windowDaysLeft > 0 && self.transferOffers[listing * 5] != -1) {
                                 self.dialogId = 12;
                              } else {
                                 self.dialogId = 13;
                              }
                           }
                           self.showPage(4);
                        }
                        break;
                     case 19:
                        {
                           CalendarScreen owner = self;
                           if (Utils.consumeKeyPress(8)) {
                              int finalFixture = (owner.fixtureList.length >> 2) - 1;
                              // Forward paging stops once the view is within 42 days of the last
                              // fixture day, counted from the season start. Backward paging stops
                              // near 14 days before the first fixture.
                              if (owner.gridStartDay + 42 < owner.seasonStartDay + owner.fixtureList[(finalFixture << 2) + 1]) {
                                 int month;
                                 // Calendar field 1 is YEAR and field 2 is MONTH (0-11), so
                                 // December rolls over into January of the next year, and January
                                 // back into December.
                                 if ((month = owner.viewedMonth.get(2)) == 11) {
                                    owner.viewedMonth.set(1, owner.viewedMonth.get(1) + 1);
                                    owner.viewedMonth.set(2, 0);
                                 } else {
                                    owner.viewedMonth.set(2, month + 1);
                                 }
                                 owner.buildMonthGrid();
                              }
                              break;
                           }
                           if (Utils.consumeKeyPress(4) && owner.gridStartDay - 42 > owner.seasonStartDay + owner.fixtureList[1] - 14 - 42) {
                              int month;
                              if ((month = owner.viewedMonth.get(2)) == 0) {
                                 owner.viewedMonth.set(1, owner.viewedMonth.get(1) - 1);
                                 owner.viewedMonth.set(2, 11);
                              } else {
                                 owner.viewedMonth.set(2, month - 1);
                              }
                              owner.buildMonthGrid();
                           }
                           break;
                        }
                     case 20:
                        self.updateTable();
                        break;
                     case 21:
                     case 22:
                        // Row -1 is the tab header. It is reached from row 0 only once scrolling
                        // has settled, and from there tabs cycle through four screen modes.
                        if (self.selectedTableRow == 0 && Utils.consumeKeyPress(1)) {
                           if (self.scrollPos == self.scrollTarget) {
                              self.selectedTableRow = -1;
                           }
                           break;
                        }
                        if (self.selectedTableRow == -1) {
                           int changed = 0;
                           if (Utils.consumeKeyPress(2)) {
                              self.selectedTableRow = 0;
                           } else if (Utils.consumeKeyPress(4)) {
                              self.pageVariant--;
                              if (self.pageVariant < 0) {
                                 self.pageVariant = 3;
                              }
                              changed = 1;
                           } else if (Utils.consumeKeyPress(8)) {
                              self.pageVariant = (self.pageVariant + 1) % 4;
                              changed = 1;
                           }
                           if (changed != 0) {
                              self.buildCupPage(self.currentPage, self.pageVariant);
                              self.selectedTableRow = -1;
                           }
                           self.updateTitleMarquee(self.tableWidth - (self.borderWidth << 1) - 4 - (self.arrowItems[0].width << 1));
                           self.cooldown = 3;
                           if (!Utils.isKeyHeld(128) && !Utils.isKeyHeld(4096)) {
                              Utils.repaintCanvas();
                           }
                           break;
                        }
                        self.updateTable();
                        break;
                     case 23:
                        self.updateTable();
                        break;
                     case 24:
                        self.updateTextScroll();
                        break;
                     case 25:
                        if (!self.popupOpen) {
                           self.updateTable();
                        } else {
                           self.moveSelection();
                           if (Utils.consumeKeyPress(128)) {
                              self.clearPopup();
                           }
                        }
                        self.pitchHighlight = self.selectedTableRow;
                        if (Utils.consumeKeyPress(80)) {
                           if (!self.popupOpen) {
                              if (self.highlightRow == -1) {
                                 self.initPopup(new String[]{Utils.labels[268], Utils.labels[269]}, 1000, 1000, 120, self.selectedRowBottom, -1,
                                       false);
                                 break;
                              }
                              // Confirming on the row already marked for swapping cancels the
                              // swap.
                              if (self.highlightRow == self.selectedTableRow) {
                                 self.highlightRow = -1;
                                 break;
                              }
                              // swap every per-player table entry of the two rows
                              byte[] attributes = self.playerTraining[self.players[self.selectedTableRow].slot];
                              self.playerTraining[self.players[self.selectedTableRow].slot] = self.playerTraining[self.players[self.highlightRow].slot];
                              self.playerTraining[self.players[self.highlightRow].slot] = attributes;
                              byte[][] stats = self.skillHistory[self.players[self.selectedTableRow].slot];
                              self.skillHistory[self.players[self.selectedTableRow].slot] = self.skillHistory[self.players[self.highlightRow].slot];
                              self.skillHistory[self.players[self.highlightRow].slot] = stats;
                              for (int field = 0; field < 4; field++) {
                                 short status = self.transferStatus[(self.selectedTableRow << 2) + field];
                                 self.transferStatus[(self.selectedTableRow << 2) + field] = self.transferStatus[(self.highlightRow << 2) + field];
                                 self.transferStatus[(self.highlightRow << 2) + field] = status;
                              }
                              // The first slot is saved before it is overwritten, because the
                              // first saveAttribute call gives that player the other slot.
                              byte slot = self.players[self.selectedTableRow].slot;
                              self.saveAttribute(self.players[self.selectedTableRow], 2, self.players[self.highlightRow].slot, null);
                              self.saveAttribute(self.players[self.highlightRow], 2, slot, null);
                              short value = self.playerWages[self.selectedTableRow];
                              self.playerWages[self.selectedTableRow] = self.playerWages[self.highlightRow];
                              self.playerWages[self.highlightRow] = value;
                              byte flag = self.contractYears[self.selectedTableRow];
                              self.contractYears[self.selectedTableRow] = self.contractYears[self.highlightRow];
                              self.contractYears[self.highlightRow] = flag;
                              int condition = self.playerConditions[self.selectedTableRow];
                              self.playerConditions[self.selectedTableRow] = self.playerConditions[self.highlightRow];
                              self.playerConditions[self.highlightRow] = condition;
                              Profile player = self.players[self.selectedTableRow];
                              self.players[self.selectedTableRow] = self.players[self.highlightRow];
                              self.players[self.highlightRow] = player;
                              // When the managed side's lineup is loaded, the entries for both
                              // swapped rows are refreshed where they fall inside it.
                              if (self.homeTeamId == self.clubId && self.homeLineup != null || self.awayId == self.clubId && self.awayPlayers != null) {
                                 Profile[] lineup = self.homeTeamId == self.clubId ? self.homeLineup : self.awayPlayers;
                                 if (self.selectedTableRow < lineup.length) {
                                    lineup[self.selectedTableRow] = self.players[self.selectedTableRow];
                                 }
                                 if (self.highlightRow < lineup.length) {
                                    lineup[self.highlightRow] = self.players[self.highlightRow];
                                 }
                              }
                              String[] texts = self.tableRows[self.selectedTableRow];
                              self.tableRows[self.selectedTableRow] = self.tableRows[self.highlightRow];
                              self.tableRows[self.highlightRow] = texts;
                              // Only the first 11 rows have a lineup position, taken from the high
                              // nibble of stats[0].
                              if (self.selectedTableRow < 11) {
                                 self.dotRoles[self.selectedTableRow] = (byte) (self.players[self.selectedTableRow].stats[0] >> 4);
                              }
                              if (self.highlightRow < 11) {
                                 self.dotRoles[self.highlightRow] = (byte) (self.players[self.highlightRow].stats[0] >> 4);
                              }
                              self.highlightRow = -1;
                              break;
                           }
                           if (self.popupSelection == 1) {
                              self.selectedUnit = self.selectedTableRow;
                              self.pageVariant = 1;
                              self.showPage(7);
                           } else {
                              self.highlightRow = self.selectedTableRow;
                           }
                           self.clearPopup();
                        }
                        break;
                     case 26:
                        self.updateTactics();
                        break;
                     case 27:
                        self.updateForm();
                        // Settings follow the option values every frame, with no separate confirm.
                        for (int option = 0; option < self.setPieceTakers.length; option++) {
                           self.setPieceTakers[option] = (byte) self.formValues[option];
                        }
                        break;
                     case 28:
                        // inputState 0 means text was accepted and -1 means it was cancelled. The
                        // field is also 0 before input starts, so the first branch handles list
                        // browsing.
                        if (self.inputState == 0) {
                           self.updateTable();
                           if (Utils.consumeKeyPress(80)) {
                              self.savedSoftKeys = self.softKeys;
                              self.startTextInput(self.players[self.selectedTableRow].name, Utils.labels[251]);
                           }
                           break;
                        }
                        self.updateTextInput();
                        if (self.inputState == 0) {
                           self.saveAttribute(self.players[self.selectedTableRow], 102, (byte) -1, self.inputText);
                           self.tableRows[self.selectedTableRow][0] = self.players[self.selectedTableRow].name;
                           self.endTextInput();
                           self.softKeys = self.savedSoftKeys;
                           break;
                        }
                        if (self.inputState == -1) {
                           self.endTextInput();
                           self.softKeys = self.savedSoftKeys;
                        }
                        break;
                     case 29:
                     case 30:
                        {
                           CalendarScreen owner = self;
                           int previousTop = self.topRow;
                           if (Utils.consumeKeyPress(1)) {
                              owner.listCursor--;
                              // Cursor -1 is the tab header and row 0 is never selectable. Moving
                              // up from row 1 lands on the header.
                              if (owner.listCursor > -1 && owner.listCursor < owner.topRow) {
                                 owner.topRow = owner.listCursor;
                                 if (owner.topRow != 0) {
                                    owner.listCursor = 1;
                                 }
                              }
                              if (owner.listCursor < 1) {
                                 owner.listCursor = -1;
                              }
                           } else if (Utils.consumeKeyPress(2)) {
                              owner.listCursor++;
                              if (owner.listCursor > owner.items.length - 1) {
                                 owner.listCursor = owner.items.length - 1;
                              } else if (owner.listCursor == 0) {
                                 owner.listCursor = 1;
                              }
                              if (owner.listCursor - owner.topRow >= owner.visibleCount) {
                                 owner.topRow++;
                              }
                           } else if (Utils.consumeKeyPress(8)) {
                              if (owner.listCursor == -1) {
                                 owner.tabIndex++;
                                 if (owner.tabIndex > owner.headers.length - 1) {
                                    owner.tabIndex = 0;
                                 }
                                 owner.initTitleMarquee(owner.headers[owner.tabIndex], owner.trainingWidth);
                              } else if ((owner.trainingRows[owner.tabIndex][0] & 0xff) > 0
                                    && (owner.trainingRows[owner.tabIndex][owner.listCursor] & 0xff) < 60) {
                                 owner.trainingRows[owner.tabIndex][0] = (byte) ((owner.trainingRows[owner.tabIndex][0] & 0xff) - 10);
                                 owner.trainingRows[owner.tabIndex][owner.listCursor] = (byte) ((owner.trainingRows[owner.tabIndex][owner.listCursor] & 0xff) + 10);
                              }
                           } else if (Utils.consumeKeyPress(4)) {
                              if (owner.listCursor == -1) {
                                 owner.tabIndex--;
                                 if (owner.tabIndex < 0) {
                                    owner.tabIndex = owner.headers.length - 1;
                                 }
                                 owner.initTitleMarquee(owner.headers[owner.tabIndex], owner.trainingWidth);
                              } else if ((owner.trainingRows[owner.tabIndex][owner.listCursor] & 0xff) > 0) {
                                 owner.trainingRows[owner.tabIndex][0] = (byte) ((owner.trainingRows[owner.tabIndex][0] & 0xff) + 10);
                                 owner.trainingRows[owner.tabIndex][owner.listCursor] = (byte) ((owner.trainingRows[owner.tabIndex][owner.listCursor] & 0xff) - 10);
                              }
                           }
                           if (previousTop != owner.topRow) {
                              if (owner.topRow == owner.scrollSteps - 1) {
                                 owner.scrollTarget = (owner.scrollTrackHeight << 6) - owner.thumbSize;
                              } else {
                                 owner.scrollTarget = Utils.multiplyFixed(Utils.divideFixed(owner.topRow << 6, owner.scrollSteps << 6), owner.scrollTrackHeight << 6);
                              }
                           }
                           if (owner.scrollPos != owner.scrollTarget) {
                              int step;
                              if (Math.abs(step = owner.scrollTarget - owner.scrollPos >> 1) < 64) {
                                 step = owner.scrollTarget - owner.scrollPos;
                              }
                              owner.scrollPos += step;
                           }
                           owner.updateTitleMarquee(owner.trainingWidth);
                           break;
                        }
                     case 31:
                        self.updateList();
                        if (Utils.consumeKeyPress(80)) {
                           // Six chart lines of eight points each, stored as x,y pairs with x
                           // equal to the point index.
                           int[][] chart = new int[6][16];
                           for (int line = 0; line < 6; line++) {
                              for (int point = 0; point < 8; point++) {
                                 chart[line][point << 1] = point;
                                 chart[line][(point << 1) + 1] = self.skillHistory[self.listCursor][line][point];
                              }
                           }
                           CalendarScreen owner = self;
                           self.skillChart = chart;
                           self.anchor = (byte) self.listCursor;
                        }
                        break;
                     case 32:
                        self.updateForm();
                        if (Utils.consumeKeyPress(80)) {
                           self.showOverlay();
                           self.searchCriteria = self.formValues;
                           // Option 0 value 0 means any, so it becomes -1, and options 0 and 1 are
                           // stored one higher than the value searched for.
                           self.searchResults = self.searchPlayers(self.formValues[0] == 0 ? -1 : self.formValues[0] - 1, -1, self.clubId, self.formValues[2],
                                 self.formValues[3], self.formValues[1] - 1, -1, false);
                           if (self.searchResults != null && self.searchResults.length > 0) {
                              self.selectedUnit = 0;
                              self.searchOrigin = 0;
                              self.showPage(33);
                           } else {
                              self.dialogId = 11;
                              self.showPage(4);
                           }
                           hideOverlay();
                        }
                        break;
                     case 33:
                        self.updateTable();
                        if (Utils.consumeKeyPress(80)) {
                           self.selectedUnit = self.selectedTableRow;
                           self.pageVariant = 0;
                           self.showPage(7);
                           break;
                        }
                        if (Utils.consumeKeyPress(128)) {
                           if (self.searchOrigin == 0) {
                              self.showPage(32);
                           } else if (self.searchOrigin == 1) {
                              self.showPage(34);
                           }
                           self.searchResults = null;
                        }
                        break;
                     case 34:
                        {
                           int previousTab = self.tabIndex;
                           if (Utils.consumeKeyPress(8)) {
                              self.tabIndex = (self.tabIndex + 1) % self.headers.length;
                           } else if (Utils.consumeKeyPress(4)) {
                              self.tabIndex--;
                              if (self.tabIndex < 0) {
                                 self.tabIndex = self.headers.length - 1;
                              }
                           }
                           if (previousTab != self.tabIndex) {
                              // initList may change tab, so the new tab is put back afterwards.
                              int newTab = self.tabIndex;
                              self.initList(self.headers, self.clubNames[self.tabIndex], layoutSizes[2], layoutSizes[3], self.tabIndex, true, 0);
                              self.tabIndex = newTab;
                              if (self.tabIndex == self.leagueIndex) {
                                 for (int team = 0; team < clubMeta[self.tabIndex].length; team++) {
                                    if (self.clubId == clubMeta[self.tabIndex][team << 2]) {
                                       self.anchor = (byte) team;
                                       break;
                                    }
                                 }
                              }
                           }
                           self.updateList();
                           // The team's own club cannot be searched. clubListSelection packs the tab
                           // above bit 16 with the row below it.
                           if (Utils.consumeKeyPress(80) && clubMeta[self.tabIndex][self.listCursor << 2] != self.clubId) {
                              self.showOverlay();
                              self.searchResults = self.searchPlayers(self.tabIndex, clubMeta[self.tabIndex][self.listCursor << 2], self.clubId, -1, -1, -1, -1, false);
                              self.clubListSelection = self.tabIndex << 16 | self.listCursor;
                              self.selectedUnit = 0;
                              self.searchOrigin = 1;
                              self.showPage(33);
                              hideOverlay();
                           }
                           break;
                        }
                     case 35:
                        if (Utils.consumeKeyPress(80)) {
                           // Status 1 and 0 toggle, and a player with status 2 is left unchanged.
                           if (self.transferStatus[self.players[self.selectedTableRow].slot << 2] == 1) {
                              self.setTransferStatus(self.players[self.selectedTableRow], 0);
                              self.tableRows[self.selectedTableRow][1] = " ";
                           } else if (self.transferStatus[self.players[self.selectedTableRow].slot << 2] != 2) {
                              self.setTransferStatus(self.players[self.selectedTableRow], 1);
                              self.tableRows[self.selectedTableRow][1] = Utils.labels[125];
                           }
                        }
                        self.updateTable();
                        break;
                     case 36:
                        if (!self.popupOpen) {
                           self.updateTable();
                           if (Utils.consumeKeyPress(80)) {
                              self.initPopup(new String[]{Utils.labels[265], Utils.labels[266]}, 1000, 1000, 120, self.selectedRowBottom, -1, false);
                           }
                           break;
                        }
                        self.moveSelection();
                        if (Utils.consumeKeyPress(80)) {
                           self.selectedUnit = self.selectedTableRow;
                           if (self.popupSelection == 0) {
                              // A squad of 18 or fewer gets dialog 16 instead of dialog 9, the
                              // release flow handled on page 4.
                              if (self.squadSize <= 18) {
                                 self.selectedUnit = self.selectedTableRow;
                                 self.dialogId = 16;
                                 self.showPage(4);
                              } else {
                                 self.selectedUnit = self.selectedTableRow;
                                 self.dialogId = 9;
                                 self.showPage(4);
                              }
                           } else if (self.popupSelection == 1) {
                              self.pageVariant = 10;
                              self.showPage(16);
                           }
                           self.clearPopup();
                           break;
                        }
                        if (Utils.consumeKeyPress(128)) {
                           self.clearPopup();
                        }
                        break;
                     case 37:
                        self.updateTable();
                        if (Utils.consumeKeyPress(80)) {
                           self.selectedUnit = self.selectedTableRow;
                           self.pageVariant = 3;
                           self.showPage(7);
                        }
                        break;
                     case 38:
                        if (!self.popupOpen) {
                           self.updateTable();
                           if (Utils.consumeKeyPress(80)) {
                              self.initPopup(new String[]{Utils.labels[264]}, 1000, 1000, 120, self.selectedRowBottom, -1, false);
                           }
                           break;
                        }
                        self.moveSelection();
                        if (Utils.consumeKeyPress(80)) {
                           self.selectedUnit = self.selectedTableRow;
                           self.showPage(39);
                           self.clearPopup();
                           break;
                        }
                        if (Utils.consumeKeyPress(128)) {
                           self.clearPopup();
                        }
                        break;
                     case 39:
                        self.updateTable();
                        if (Utils.consumeKeyPress(80)) {
                           // The assignment packs the chosen row in the high 16 bits with (row +
                           // 1) * 100 in the low bits. Row 2 gives 2<<16 | 300.
                           self.staffContracts[self.selectedUnit] = self.selectedTableRow << 16 | (self.selectedTableRow + 1) * 100;
                           self.showPage(38);
                           self.selectedTableRow = self.selectedUnit;
                           break;
                        }
                        if (Utils.consumeKeyPress(128)) {
                           self.showPage(38);
                           self.selectedTableRow = self.selectedUnit;
                        }
                        break;
                     case 40:
                        self.updateTextScroll();
                        break;
                     case 41:
                        self.updateTextScroll();
                        // One tab is left once B is built: upgrade C is still for sale.
                        if (self.headers != null) {
                           if (Utils.consumeKeyPress(80)) {
                              self.savedSoftKeys = self.softKeys;
                              if (self.pendingUpgrade != -1) {
                                 self.dialogId = 6;
                                 self.showPage(4);
                                 self.softKeys = 1;
                                 break;
                              }
                              // the level is encoded in the last letter of the tab name
                              int level = 1 + self.headers[self.tabIndex].charAt(self.headers[self.tabIndex].length() - 1) - 65;
                              int cost = computeCost(self.stadiumSeats, level);
                              // The cost is in thousands, so a cost of 120 needs money of at least
                              // 120000.
                              if (self.cash >= cost * 1000) {
                                 // This packs the purchase as day<<19 | cost<<3 | level, so the
                                 // level keeps three bits. The -1 that the back key stores in dialog 4
                                 // means no purchase is pending.
                                 self.pendingUpgrade = self.currentDay << 19 | cost << 3 | level;
                                 self.dialogId = 4;
                                 self.showPage(4);
                                 break;
                              }
                              self.dialogId = 5;
                              self.showPage(4);
                              self.softKeys = 1;
                              break;
                           }
                           self.updateTextScroll();
                           int previousTab = self.tabIndex;
                           if (Utils.consumeKeyPress(4)) {
                              self.tabIndex--;
                              if (self.tabIndex < 0) {
                                 self.tabIndex = self.headers.length - 1;
                              }
                           } else if (Utils.consumeKeyPress(8)) {
                              self.tabIndex = (self.tabIndex + 1) % self.headers.length;
                           }
                           if (previousTab != self.tabIndex) {
                              int newTab = self.tabIndex;
                              self.initTitleMarquee(self.headers[self.tabIndex], self.textPanelWidth);
                              self.showOverlay();
                              Utils.releasePicture();
                              Utils.loadPicture(1 + self.headers[self.tabIndex].charAt(self.headers[self.tabIndex].length() - 1) - 65,
                                    self.previewWidth - (self.borderWidth << 1), self.previewHeight - (self.borderHeight << 1));
                              Object detail = null;
                              int cost = computeCost(self.stadiumSeats,
                                    1 + self.headers[self.tabIndex].charAt(self.headers[self.tabIndex].length() - 1) - 65);
                              StringBuffer panelText;
                              (panelText = new StringBuffer()).append(Utils.labels[274]);
                              panelText.append(cost);
                              panelText.append('K');
                              panelText.append('\n');
                              panelText.append(Utils.labels[275]);
                              panelText.append(self.formatMoney(cost, 1000000));
                              panelText.append('\n');
                              self.initTextPanel(panelText.toString(), self.headers, layoutSizes[1]);
                              self.tabIndex = newTab;
                              hideOverlay();
                           }
                        }
                        break;
                     default:
                        break;
                  }
                  // The back key in screen 8 returns to the page that belongs to the current menu,
                  // unless the menu is locked.
                  if (Utils.consumeKeyPress(128)) {
                     if (!menuLocked) {
                        if (wheelMenu == preMatchMenu) {
                           showPage(10);
                           this.screen = 11;
                           this.softKeys = MATCH_SOFT_KEYS;
                           return;
                        }
                        if (wheelMenu == postMatchMenu) {
                           showPage(11);
                           this.screen = 12;
                           this.softKeys = MATCH_SOFT_KEYS;
                           return;
                        }
                        showPage(0);
                        this.screen = 0;
                        this.softKeys = 6;
                        return;
                     }
                     return;
                  }
                  if (this.helpTextId > -1 && Utils.consumeKeyPress(4096)) {
                     showHelp(this.helpTextId);
                     return;
                  }
                  return;
               }
            case 11:
            case 12:
               if (this.screen != 0) {
                  animateLabel();
               }
               break;
            case 13:
               // This fast-forwards up to 60 steps and then ends the match. Steps stop once
               // matchPeriod becomes -1.
               for (int step = 0; step < 60; step++) {
                  if (matchPeriod != -1) {
                     simulateMatchStep();
                  }
               }
               Utils.updateOrbit(true);
               return;
            default:
               return;
         }
         if (!overlayShown) {
            updateBackdrop(false);
         }
         CalendarScreen self = this;
         menu: {
            if (subMenuSlide != 0) {
               // slide the sub menu in or out
               if (self.subMenuSlide == -1 && self.subMenuOffset > -28) {
                  self.subMenuOffset -= 9;
                  if (self.subMenuOffset < -28) {
                     self.subMenuOffset = -28;
                  }
               } else if (self.subMenuSlide == 1 && self.subMenuOffset < 0) {
                  self.subMenuOffset += 9;
                  if (self.subMenuOffset > 0) {
                     self.subMenuOffset = 0;
                  }
               } else {
                  self.subMenuSlide = 0;
               }
            } else {
               int onMainMenu = self.wheelMenu == self.hubMenu ? 1 : 0;
               int offsetX = 0;
               int offsetY = 0;
               int index;
               int selection;
               if (onMainMenu != 0) {
                  index = self.mainMenuIndex;
                  selection = self.mainMenuChoice;
               } else {
                  index = self.subMenuIndex;
                  selection = self.subMenuChoice;
               }
               if (Utils.consumeKeyPress(8)) {
                  self.previousWheelIndex = index;
                  // Menus are triples of ints, with the third one the action. Wrapping to the
                  // first item pulls the scroll back by every step of 26 pixels at once.
                  if ((index = (index + 1) % (self.wheelMenu.length / 3)) == 0) {
                     self.wheelScroll -= (self.wheelMenu.length / 3 - 1) * 26;
                  } else {
                     self.wheelScroll += 26;
                  }
               } else if (Utils.consumeKeyPress(4)) {
                  self.previousWheelIndex = index;
                  if (--index < 0) {
                     index = self.wheelMenu.length / 3 - 1;
                     self.wheelScroll += (self.wheelMenu.length / 3 - 1) * 26;
                  } else {
                     self.wheelScroll -= 26;
                  }
               } else {
                  // While the menu is still scrolling, halving each frame, selection is not
                  // accepted.
                  if (self.wheelScroll != 0) {
                     self.wheelScroll /= 2;
                     if (self.wheelScroll > 3) {
                        Utils.repaintCanvas();
                     }
                     break menu;
                  }
                  if (onMainMenu == 0 && Utils.consumeKeyPress(1) && self.screen != 11 && self.screen != 12) {
                     self.wheelMenu = self.parentMenu;
                     self.subMenuSlide = 1;
                  } else if (Utils.consumeKeyPress(80)
                        || onMainMenu != 0 && self.wheelMenu[index * 3 + 2] != -100 && self.screen != 11 && self.screen != 12 && Utils.consumeKeyPress(2)) {
                     selection = index;
                     if (self.wheelMenu[selection * 3 + 2] > -1) {
                        int unfinished = 0;
                        if (self.wheelMenu[selection * 3 + 2] == 10) {
                           // Action 10 is refused with dialog 15 while any of the first 16 players
                           // has a low condition nibble other than 15, or bits 10-11 set.
                           for (int member = 0; member < 16; member++) {
                              if ((self.playerConditions[member] & 0xf) != 15 || (self.playerConditions[member] >> 10 & 3) != 0) {
                                 unfinished = 1;
                                 break;
                              }
                           }
                        }
                        if (unfinished != 0) {
                           self.dialogId = 15;
                           self.showPage(4);
                        } else {
                           self.showPage(self.wheelMenu[selection * 3 + 2]);
                        }
                        if (self.screen != 8) {
                           self.screen = 8;
                        }
                        if (Utils.consumePressedKeys()) {
                           Utils.clearKeys();
                        }
                     } else {
                        // Negative actions are either -101, which closes the match view and resets
                        // all menu positions, -100, which returns, or -n, which opens subMenus[n -
                        // 1], so -3 opens subMenus[2].
                        switch (self.wheelMenu[selection * 3 + 2]) {
                           case -101:
                              self.showOverlay();
                              self.homeSide = null;
                              self.homeName = null;
                              self.homeLineup = null;
                              self.awaySide = null;
                              self.awayLabel = null;
                              self.awayPlayers = null;
                              self.matchPeriod = -1;
                              self.matchReport = null;
                              self.matchStats = null;
                              // lastResolvedFixture only moves forward when the match view closes.
                              if (self.lastResolvedFixture < self.currentFixture) {
                                 self.lastResolvedFixture = self.currentFixture;
                              }
                              self.currentFixture = -1;
                              self.advanceDays();
                              // Going on may reach the season's end: its verdict (page 9) stays.
                              if (self.currentPage != 9) {
                                 self.showPage(0);
                                 self.screen = 0;
                              }
                              self.wheelMenu = self.hubMenu;
                              self.mainMenuIndex = 0;
                              selection = 0;
                              index = 0;
                              self.subMenuIndex = 0;
                              self.subMenuChoice = 0;
                              hideOverlay();
                              break;
                           case -100:
                              self.showOverlay();
                              self.advanceDays();
                              if (self.currentPage != 10 && self.currentPage != 9) {
                                 self.showPage(0);
                              } else if (self.screen != 11) {
                                 self.screen = 8;
                              }
                              hideOverlay();
                              break;
                           default:
                              self.parentMenu = self.wheelMenu;
                              self.wheelMenu = self.subMenus[-self.wheelMenu[selection * 3 + 2] - 1];
                              self.subMenuSlide = -1;
                              break;
                        }
                     }
                  }
               }
               // Moving on the main menu resets the sub menu position.
               if (onMainMenu != 0) {
                  if (index != self.mainMenuIndex) {
                     self.mainMenuIndex = index;
                     self.mainMenuChoice = selection;
                     self.subMenuIndex = 0;
                     self.subMenuChoice = 0;
                  }
               } else {
                  self.subMenuIndex = index;
                  self.subMenuChoice = selection;
               }
            }
         }
         if (this.helpTextId > -1 && Utils.consumeKeyPress(4096)) {
            showHelp(this.helpTextId);
            return;
         }
      }
   }

    private static final int MATCH_SOFT_KEYS = 6;
    private static final int SIMULATE_ENTRY = 4;

    private static final int SCREEN_FAST_FINISH = 13;

    public final boolean hasPendingSwap() {
        return (pendingSwapMask != 0);
    }

    public final void applyPendingSwap(boolean simulate) {
        int team = 0;

        while (team < pendingSwaps.length) {
            Profile[] roster = (team == 0) ? homeLineup : awayPlayers;
            Game game = (team == 0) ? homeSide : awaySide;

            // For team 0 the shift is zero, so the test looks at the whole mask, which includes
            // team 1's bits.
            if ((pendingSwapMask >> (team * 0x10)) != 0) {
                int swapRow = 0;

                while (swapRow < (pendingSwaps[team].length / 3)) {
                    if (pendingSwaps[team][(swapRow * 3) + 2] != 0) {
                        swapRow++;
                        continue;
                    }

                    // The row is marked applied before the swap, so the next call moves on to the
                    // next pending row.
                    pendingSwaps[team][(swapRow * 3) + 2] = 3;

                    // substitute must see the incoming profile before swapSlots moves it. Slot B's
                    // entry still holds that profile here.
                    if (!simulate) {
                        game.substitute(pendingSwaps[team][swapRow * 3], roster[pendingSwaps[team][(swapRow * 3) + 1]]);
                    }

                    swapSlots(pendingSwaps[team][swapRow * 3], pendingSwaps[team][(swapRow * 3) + 1], team);
                    pendingSwapMask &= ~(1 << (pendingSwaps[team][swapRow * 3] + (team * 0x10)));
                    pendingSwapMask &= ~(1 << (pendingSwaps[team][(swapRow * 3) + 1] + (team * 0x10)));
                    // Only one swap is applied per call, so callers loop on hasPendingSwap.
                    return;
                }
            }

            team++;
        }
    }

    /**
     * When keepLayout is true the box is reopened at the saved cursor position instead of
     * rebuilding the seven-entry popup.
     */
    public final void openMatchMenu(boolean keepLayout) {
        if (!keepLayout) {
            initPopup(new String[] {
                Utils.labels[79], Utils.labels[62], Utils.labels[63],
                Utils.labels[80], Utils.labels[271], Utils.labels[401],
                Utils.labels[81]
            }, 120, 106, 120, 0xA0, 3, true);
        } else {
            Utils.setBox(popupWidth, popupHeight, 136);
        }

        softKeys = 3;
        // 0 is the top-level menu state of updateMatchMenu. The other values select a sub-view,
        // and -1 is held while a view is being built.
        matchView = 0;
    }

    private void applyMatchResult(int homeGoals, int awayGoals) {
        if (!overlayShown) {
            Utils.startLoading();
        }

        matchPeriod = -1;
        screen = -1;
        matchReport = new String[2][];
        matchReport[0] = splitCommaList(Utils.homeGoalLog);
        matchReport[1] = splitCommaList(Utils.awayGoalLog);

        for (int row = 0; row < matchReport.length; row++) {
            for (int col = 0; col < matchReport[row].length; col++) {
                if (matchReport[row][col].length() <= 1) {
                    continue;
                }

                String tag = matchReport[row][col].substring(0, 2);

                if (tag.equals("PS")) {
                    matchReport[row][col] += "(" + Utils.labels[0x17C] + ")";
                } else if (tag.equals("OG")) {
                    matchReport[row][col] += "(" + Utils.labels[0x17E] + ")";
                }
            }
        }

        // This is a reference, not a copy. The percentages below overwrite Utils.matchStats in
        // place.
        matchStats = Utils.matchStats;
        int totalKicks = matchStats[12] + matchStats[13];

        if (totalKicks == 0) {
            matchStats[12] = -1;
            matchStats[13] = -1;
        } else {
            matchStats[12] = (matchStats[12] * 100) / totalKicks;
            matchStats[13] = (matchStats[13] * 100) / totalKicks;
        }

        // Integer division can lose up to one point, and the smaller share keeps its value while
        // the other absorbs the loss. For example, 1 and 2 kicks give 33 and 66, and 66 becomes
        // 67.
        if (totalKicks != 0 && (matchStats[12] + matchStats[13]) < 100) {
            if (matchStats[12] < matchStats[13]) {
                matchStats[13] = 100 - matchStats[12];
            } else {
                matchStats[12] = 100 - matchStats[13];
            }
        }

        if (currentFixture > -1) {
            // 0 is a home win, 1 an away win and 2 a draw, decided on the counts passed in.
            int resultState;

            if (homeGoals > awayGoals) {
                resultState = 0;
            } else if (homeGoals < awayGoals) {
                resultState = 1;
            } else {
                resultState = 2;
            }

            if (homeTeamId == clubId) {
                // fixtureList holds four shorts per fixture. Mask 6 on the first short is tested here
                // and in simulateMatchStep.
                boolean homeMatch = (fixtureList[(currentFixture << 2)] & 6) != 0;
                addGateMoney(homeMatch);
            }

            applyResult(currentFixture, resultState, homeTeamId, awayId, homeGoals, awayGoals);
        }

        resetTeamCaches();

        // menuIcons is used as the marker that screen resources need reloading after
        // resetTeamCaches.
        if (menuIcons == null) {
            loadImages(false);
            loadLeagueTables();
            buildMenus(false);
            clubLogo = loadBadge(leagueIndex, clubId);
        }

        finishOwnFixture(minutesPlayed == -1);
        BaseCanvas.soundControl(1);
        BaseCanvas.soundControl(0);
        Utils.closePack();
        BaseCanvas.playSound(3, 1);
        Utils.hideLoading();
        hideOverlay();
    }

    private void simulateMatchStep() {
        if (Utils.tickMatch()) {
            // These values are read before initGame runs and are written back after it, crossed or
            // straight depending on which side each team plays in the next phase.
            int saveHomeRound = Utils.homeTeam.goalCount;
            int saveAwayRound = Utils.awayTeam.goalCount;
            int saveHomeCached = Utils.homeTeam.packedTactics;
            int saveAwayCached = Utils.awayTeam.packedTactics;
            int saveHomeSquadValue = Utils.homeTeam.rating;
            int saveAwaySquadValue = Utils.awayTeam.rating;
            int saveHomeRemaining = Utils.homeTeam.expectedGoals;
            int saveAwayRemaining = Utils.awayTeam.expectedGoals;

            // Queued swaps are applied to the local rosters only (simulate is true), one row per
            // call, before the sides are rebuilt for the next phase.
            while (hasPendingSwap()) {
                applyPendingSwap(true);
            }

            // matchPeriod cases 0 and 2 start a phase with the sides swapped
            // and move on to 1 or 3. Cases 1 and 3 either open a further phase or finish the
            // match. Case 4 finishes an unswapped phase.
            switch (matchPeriod) {
                case 0:
                case 2:
                    Utils.initGame((matchPeriod == 0) ? 5 : 7);

                    if (screen == SCREEN_FAST_FINISH) {
                        Utils.finished = true;
                    }

                    matchPeriod++;
                    homeSide = Utils.awayTeam;
                    awaySide = Utils.homeTeam;
                    Utils.homeTeam.rating = saveAwaySquadValue;
                    Utils.awayTeam.rating = saveHomeSquadValue;
                    Utils.homeTeam.goalCount = saveAwayRound;
                    Utils.awayTeam.goalCount = saveHomeRound;
                    Utils.homeTeam.packedTactics = saveAwayCached;
                    Utils.awayTeam.packedTactics = saveHomeCached;
                    Utils.homeTeam.expectedGoals = saveAwayRemaining;
                    Utils.awayTeam.expectedGoals = saveHomeRemaining;

                    for (int member = 0; member < Utils.homeTeam.units.length; member++) {
                        Utils.homeTeam.units[member].profile = awayPlayers[member];
                        Utils.awayTeam.units[member].profile = homeLineup[member];
                    }

                    Utils.resetTeams();
                    swapActorHalves();
                    break;

                case 1:
                    // A further phase is played only when the counts are level and the fixture has
                    // flags in both mask 6 and mask 56.
                    if ((saveHomeRound == saveAwayRound)
                            && ((fixtureList[(currentFixture << 2)] & 6) != 0)
                            && ((fixtureList[(currentFixture << 2)] & 56) != 0)) {
                        matchPeriod = 2;
                        Utils.initGame(6);

                        if (screen == SCREEN_FAST_FINISH) {
                            Utils.finished = true;
                        }

                        homeSide = Utils.homeTeam;
                        awaySide = Utils.awayTeam;
                        Utils.homeTeam.rating = saveAwaySquadValue;
                        Utils.awayTeam.rating = saveHomeSquadValue;
                        Utils.homeTeam.goalCount = saveAwayRound;
                        Utils.awayTeam.goalCount = saveHomeRound;
                        Utils.homeTeam.packedTactics = saveAwayCached;
                        Utils.awayTeam.packedTactics = saveHomeCached;
                        Utils.homeTeam.expectedGoals = saveAwayRemaining;
                        Utils.awayTeam.expectedGoals = saveHomeRemaining;

                        for (int member = 0; member < Utils.homeTeam.units.length; member++) {
                            Utils.homeTeam.units[member].profile = homeLineup[member];
                            Utils.awayTeam.units[member].profile = awayPlayers[member];
                        }

                        Utils.resetTeams();
                        swapActorHalves();
                    } else {
                        // The counts go in away-first because the teams play on swapped sides in
                        // this phase.
                        applyMatchResult(saveAwayRound, saveHomeRound);
                    }

                    break;

                case 3:
                    if ((saveHomeRound == saveAwayRound)
                            && ((fixtureList[(currentFixture << 2)] & 6) != 0)
                            && ((fixtureList[(currentFixture << 2)] & 56) != 0)) {
                        Utils.initGame(2);
                        shootoutStarted = true;

                        if (screen == SCREEN_FAST_FINISH) {
                            Utils.finished = true;
                        }

                        Utils.homeTeam.rating = saveHomeSquadValue;
                        Utils.awayTeam.rating = saveAwaySquadValue;
                        Utils.homeTeam.goalCount = saveHomeRound;
                        Utils.awayTeam.goalCount = saveAwayRound;
                        Utils.homeTeam.packedTactics = saveHomeCached;
                        Utils.awayTeam.packedTactics = saveAwayCached;
                        Utils.homeTeam.expectedGoals = saveHomeRemaining;
                        Utils.awayTeam.expectedGoals = saveAwayRemaining;

                        for (int member = 0; member < Utils.homeTeam.units.length; member++) {
                            Utils.homeTeam.units[member].profile = homeLineup[member];
                            Utils.awayTeam.units[member].profile = awayPlayers[member];
                        }

                        Utils.resetTeams();
                        matchPeriod++;
                    } else {
                        applyMatchResult(saveAwayRound, saveHomeRound);
                    }

                    break;

                case 4:
                    // This phase runs with the sides in their normal places, so the counts go in
                    // home-first.
                    applyMatchResult(saveHomeRound, saveAwayRound);
                    break;

                default:
                    break;
            }

            // applyMatchResult sets matchPeriod to -1, so this tells a finished match apart from
            // one that continues.
            if (matchPeriod == -1) {
                Utils.clearImage();
            } else {
                Utils.restartCountdown();
            }
        }
    }

    private void updateMatchMenu() {
        if (matchView == 0) {
            moveSelection();
            boolean startTransition = false;

            if (!Utils.consumeKeyPress(128)) {
                if (Utils.consumeKeyPress(80)) {
                    switch (popupSelection) {
                        case 0: {
                            matchView = -1;
                            int savedScreen = screen;
                            short teamId = (homeTeamId == clubId) ? homeTeamId : awayId;
                            int ownSide = (homeTeamId == clubId) ? 0 : 1;

                            Utils.setBox(192, 256, 153);

                            screen = savedScreen;
                            listCursor = 0;

                            byte[] location = locateClub(teamId);
                            byte indexInLeague = location[1];
                            int packedState = homeSide.packedTactics;

                            // This reduces to isSpecialMode() || indexInLeague != homeTeamId.
                            if (Utils.isSpecialMode() || (!Utils.isSpecialMode() && (indexInLeague != homeTeamId))) {
                                packedState = awaySide.packedTactics;
                            }

                            // Only the low nibble of packedState selects the formationDots row and the
                            // formation record.
                            byte[] tiles = formationDots[packedState & 0xF];
                            Profile[] roster = (teamId == homeTeamId) ? homeLineup : awayPlayers;
                            // There is one entry per starter (slots 0-10). Suspended players get
                            // 4, and everyone else gets the high nibble of their first rating.
                            dotRoles = new byte[11];

                            for (int i = 0; i < dotRoles.length; i++) {
                                if (roster[i].suspended) {
                                    dotRoles[i] = 4;
                                } else {
                                    dotRoles[i] = (byte) (roster[i].stats[0] >> 4);
                                }
                            }

                            setPitchDots(tiles, -1);

                            int benchPanelHeight = pitchPanel.height + 2;
                            // Slots marked with "<" and ">" in the substitution list
                            int leftMarks = 0;
                            int rightMarks = 0;

                            // A pending row marks its starters (slot < 11) as ">". Every other
                            // slot in a row with a non-zero first slot is marked "<". The labels
                            // set in matchView 1 follow the same scheme.
                            if (ownSide > -1) {
                                for (int k = 0; k < (pendingSwaps[ownSide].length / 3); k++) {
                                    if (pendingSwaps[ownSide][k * 3] != 0) {
                                        for (int j = 0; j < 2; j++) {
                                            if ((pendingSwaps[ownSide][(k * 3) + 2] == 0)
                                                    && (pendingSwaps[ownSide][(k * 3) + j] < 11)) {
                                                rightMarks |= 1 << pendingSwaps[ownSide][(k * 3) + j];
                                            } else {
                                                leftMarks |= 1 << pendingSwaps[ownSide][(k * 3) + j];
                                            }
                                        }
                                    }
                                }
                            }

                            byte[] positions = readFormation(packedState & 15);
                            rowMarks = new byte[roster.length];

                            String[][] data = new String[roster.length][ownSide > -1 ? 4 : 3];
                            for (int j = 0; j < data.length; j++) {
                                data[j][0] = roster[j].name;
                                data[j][1] = "%"
                                        + Utils.labels[0x84 + (roster[j].stats[0] >> 4)];
                                data[j][2] = roster[j].getRating() + "";
                                if (roster[j].suspended) {
                                    data[j][3] = "#S";
                                } else if (ownSide > -1) {
                                    // Shift binds tighter than &, so this tests bit j.
                                    if ((leftMarks & 1 << j) != 0) {
                                        data[j][3] = "<";
                                    } else if ((rightMarks & 1 << j) != 0) {
                                        data[j][3] = ">";
                                    } else {
                                        data[j][3] = "   ";
                                    }
                                }
                                // Rows 0-10 take a colour from the formation record, rows 11-15 use
                                // 7, and rows beyond 15 get -1.
                                if (j > 15) {
                                    rowMarks[j] = -1;
                                } else if (j > 10) {
                                    rowMarks[j] = 7;
                                } else {
                                    rowMarks[j] = (byte) (3 + (positions[j] >> 4));
                                }
                            }
                            // The list height is the box height less one text line, the bench
                            // panel plus 2, and margins of 2 and 5.
                            initTable(data, 182,
                                    254 - Utils.lineHeight[2] - 2
                                    - benchPanelHeight - 5, null, 0);
                            highlightRow = -1;
                            Utils.clearKeys();
                            matchView = 1;
                            break;
                        }
                        case 1:
                            softKeys = 1;
                            setupTactics((homeTeamId != clubId && !Utils.isSpecialMode())
                                    ? Utils.awayTeam.packedTactics : Utils.homeTeam.packedTactics);
                            matchView = -1;
                            Utils.setBox(formWidth, formHeight, 0x88);
                            matchView = 2;
                            break;
                        case 2:
                            softKeys = 1;
                            matchView = -1;
                            setupSetPieces();
                            Utils.setBox(formWidth, formHeight, 0x88);
                            matchView = 3;
                            break;
                        case 3:
                            softKeys = 1;
                            String[] fLabels = new String[3];
                            fLabels[0] = Utils.labels[0x164];
                            fLabels[1] = Utils.labels[0x165];
                            fLabels[2] = Utils.labels[0x18A];
                            int[] fStates = new int[3];
                            int[] fValues = new int[3];
                            String[][] fOptions = new String[3][2];
                            for (int j = 0; j < 2; j++) {
                                fStates[j] = 0;
                                fOptions[j][0] = Utils.labels[0x166];
                                fOptions[j][1] = Utils.labels[0x167];
                            }
                            fStates[2] = 0;
                            fOptions[2] = new String[3];
                            fOptions[2][0] = Utils.labels[0x18B];
                            fOptions[2][1] = Utils.labels[0x18C];
                            fOptions[2][2] = Utils.labels[0x18D];
                            fValues[0] = Utils.showPlayerMarker ? 0 : 1;
                            fValues[1] = Utils.showBallTrail ? 0 : 1;
                            // Maps matchSpeed 1, 5 and 10 to options 0, 1 and 2. matchView
                            // 4 maps them back. Any other value leaves option 0 selected.
                            if (matchSpeed == 1) {
                                fValues[2] = 0;
                            } else if (matchSpeed == 5) {
                                fValues[2] = 1;
                            } else if (matchSpeed == 10) {
                                fValues[2] = 2;
                            }
                            initForm(fLabels, fStates, fValues, null,
                                    fOptions, layoutSizes[0x0C], layoutSizes[0x0D]);
                            savedSoftKeys = softKeys;
                            softKeys = 1;
                            matchView = -1;
                            Utils.setBox(formWidth, formHeight, 0x88);
                            matchView = 4;
                            break;
                        case 4:
                            matchView = -1;
                            clearPopup();
                            initPopup(
                                    new String[]{Utils.labels[0x51], Utils.labels[0x10F]}, 120,
                                    106, 120, 0xA0, 3, true);
                            softKeys = 3;
                            matchView = 5;
                            break;
                        case 5:
                            menuFromMatch = true;
                            Utils.instance.handleCommand(3, 7, -1);
                            break;
                        case 6:
                            startTransition = true;
                            break;
                    }
                }
            } else {
                startTransition = true;
            }

            if (startTransition) {
                matchView = -1;
                clearPopup();
                softKeys = 4;
            }
        } else {
            boolean backPressed;

            if (matchView == 5) {
                moveSelection();

                backPressed = false;

                if (Utils.consumeKeyPress(80)) {
                    if (popupSelection == 0) {
                        backPressed = true;
                    } else {
                        Utils.startLoading();
                        clearPopup();
                        matchView = -1;
                        Utils.finished = true;
                        screen = SCREEN_FAST_FINISH;
                        softKeys = MATCH_SOFT_KEYS;
                    }
                }

                if (Utils.consumeKeyPress(128) || backPressed) {
                    matchView = -1;
                    clearPopup();
                    openMatchMenu(false);
                    // SIMULATE_ENTRY is the entry that opened this popup, so the cursor returns to it
                    // on back.
                    popupSelection = SIMULATE_ENTRY;
                }
            } else if (matchView == 1) {
                updateTable();
                pitchHighlight = selectedTableRow;

                if (Utils.consumeKeyPress(80)) {
                    Profile[] ownLineup = (homeTeamId == clubId) ? homeLineup
                            : awayPlayers;
                    int ownSide = (homeTeamId == clubId) ? 0 : 1;

                    // A bench slot is accepted only if that player's own slot is also 11 or more.
                    if ((selectedTableRow <= 10) || (ownLineup[selectedTableRow].slot >= 11)) {
                        if (highlightRow == -1) {
                            highlightRow = selectedTableRow;
                            // The first press only marks the row. The second press picks the
                            // partner.
                            return;
                        }

                        if (highlightRow != selectedTableRow) {
                            // The request is refused and the mark is kept when a suspended player
                            // would move to or from the bench.
                            if ((ownLineup[highlightRow].suspended
                                    || ownLineup[selectedTableRow].suspended)
                                    && ((highlightRow >= 11) || (selectedTableRow >= 11))) {
                                return;
                            }

                            // Two starters swap at once in the game. Only a starter–bench exchange
                            // is queued for later.
                            if ((highlightRow < 11) && (selectedTableRow < 11)) {
                                if (ownSide == 0) {
                                    homeSide.swapUnits(highlightRow, selectedTableRow);
                                } else {
                                    awaySide.swapUnits(highlightRow, selectedTableRow);
                                }

                                swapSlots(highlightRow, selectedTableRow, ownSide);

                                // Rows are stored low slot first, so the starter of a queued
                                // starter–bench row sits in column 0. Remapping column 0 keeps
                                // those rows on the same players, and the two slots' pending bits
                                // in pendingSwapMask swap with them.
                                for (int k = 0; k < (pendingSwaps[ownSide].length / 3); k++) {
                                    if (pendingSwaps[ownSide][k * 3] == highlightRow) {
                                        pendingSwaps[ownSide][k * 3] = (byte) selectedTableRow;
                                    } else if (pendingSwaps[ownSide][k * 3] == selectedTableRow) {
                                        pendingSwaps[ownSide][k * 3] = (byte) highlightRow;
                                    }
                                }
                                if ((pendingSwapMask >> ((ownSide << 4) + highlightRow) & 1) != (pendingSwapMask >> ((ownSide << 4) + selectedTableRow) & 1)) {
                                    pendingSwapMask ^= (1 << ((ownSide << 4) + highlightRow)) | (1 << ((ownSide << 4) + selectedTableRow));
                                }
                            } else {
                                int freeRow = -1;

                                // freeRow ends up at the last free row. A row freed later in this
                                // loop is not reused, because its -1 test ran before it was freed.
                                for (int k = 0; k < (pendingSwaps[ownSide].length / 3); k++) {
                                    if (pendingSwaps[ownSide][k * 3] == -1) {
                                        freeRow = k;
                                    }

                                    // A slot may be in only one pending row, so any pending row
                                    // that involves either chosen slot is cancelled first.
                                    if (pendingSwaps[ownSide][(k * 3) + 2] == 0) {
                                        if ((pendingSwaps[ownSide][k * 3] == selectedTableRow)
                                                || (pendingSwaps[ownSide][(k * 3) + 1] == selectedTableRow)
                                                || (pendingSwaps[ownSide][k * 3] == highlightRow)
                                                || (pendingSwaps[ownSide][(k * 3) + 1] == highlightRow)) {
                                            tableRows[pendingSwaps[ownSide][k * 3]][3] = "   ";
                                            tableRows[pendingSwaps[ownSide][(k * 3) + 1]][3] = "   ";
                                            pendingSwapMask &= ~(1 << ((ownSide << 4) + pendingSwaps[ownSide][k * 3]));
                                            pendingSwapMask &= ~(1 << ((ownSide << 4) + pendingSwaps[ownSide][(k * 3) + 1]));
                                            pendingSwaps[ownSide][k * 3] = -1;
                                            pendingSwaps[ownSide][(k * 3) + 1] = -1;
                                            pendingSwaps[ownSide][(k * 3) + 2] = -1;
                                        }
                                    }
                                }

                                if (freeRow > -1) {
                                    pendingSwaps[ownSide][freeRow * 3] = (byte) highlightRow;
                                    pendingSwaps[ownSide][(freeRow * 3) + 1] = (byte) selectedTableRow;

                                    // Keeps the lower slot in column 0, which the remapping above
                                    // relies on.
                                    if (pendingSwaps[ownSide][freeRow * 3] > pendingSwaps[ownSide][(freeRow * 3) + 1]) {
                                        byte first = pendingSwaps[ownSide][freeRow * 3];
                                        pendingSwaps[ownSide][freeRow * 3] = pendingSwaps[ownSide][(freeRow * 3) + 1];
                                        pendingSwaps[ownSide][(freeRow * 3) + 1] = first;
                                    }

                                    pendingSwaps[ownSide][(freeRow * 3) + 2] = 0;
                                    // Sets bit (team * 16 + slot) for each slot, matching the bits
                                    // cleared in applyPendingSwap and clearSwapsFor.
                                    pendingSwapMask |= 1 << ((ownSide << 4) + pendingSwaps[ownSide][freeRow * 3]);
                                    pendingSwapMask |= 1 << ((ownSide << 4) + pendingSwaps[ownSide][(freeRow * 3) + 1]);
                                }

                                tableRows[highlightRow][3] = (highlightRow < 11) ? ">" : "<";
                                tableRows[selectedTableRow][3] = (selectedTableRow < 11) ? ">" : "<";
                            }
                        }

                        highlightRow = -1;
                    }
                } else if (Utils.consumeKeyPress(128)) {
                    clearPitchDots();
                    clearTable();
                    openMatchMenu(true);
                }
            } else if (matchView == 2) {
                updateTactics();

                if (Utils.consumeKeyPress(128)) {
                    int packedFormation = 0;

                    // Packs each value into its own nibble, so only the low 4 bits of each value
                    // count, and 8 values fill the int. For example, {2, 1, 3} gives 0x312.
                    for (int j = 0; j < formValues.length; j++) {
                        packedFormation |= formValues[j] << (j * 4);
                    }

                    if (homeTeamId == clubId) {
                        Utils.homeTeam.applyTactics(packedFormation);
                    } else {
                        Utils.awayTeam.applyTactics(packedFormation);
                    }

                    clearForm();
                    clearPitchDots();
                    openMatchMenu(true);
                }
            } else if (matchView == 3) {
                updateForm();

                for (int k = 0; k < setPieceTakers.length; k++) {
                    setPieceTakers[k] = (byte) formValues[k];
                }

                if (Utils.consumeKeyPress(128)) {
                    clearForm();
                    openMatchMenu(true);
                }
            } else if (matchView == 4) {
                int previousValue = formValues[formRow];
                int previousSelected = formRow;
                updateForm();

                // The flag is acted on only when the value changed while the cursor stayed on the
                // same row.
                if ((previousSelected == formRow) && (previousValue != formValues[formRow])) {
                    if (formRow == 0) {
                        Utils.showPlayerMarker = !Utils.showPlayerMarker;
                    } else if (formRow == 1) {
                        Utils.showBallTrail = !Utils.showBallTrail;
                    } else if (formRow == 2) {
                        if (formValues[formRow] == 0) {
                            matchSpeed = 1;
                        } else if (formValues[formRow] == 1) {
                            matchSpeed = 5;
                        } else if (formValues[formRow] == 2) {
                            matchSpeed = 10;
                        }

                        Utils.setCameraSpeed(matchSpeed);
                    }
                }

                if (Utils.consumeKeyPress(128)) {
                    openMatchMenu(true);
                    clearForm();
                }
            }
        }
    }

    public final Game activeTeam() {
        if (homeTeamId == clubId) {
            // In special mode the controlled side is the opposite Game object.
            return Utils.isSpecialMode() ? Utils.awayTeam : Utils.homeTeam;
        }

        return Utils.isSpecialMode() ? Utils.homeTeam : Utils.awayTeam;
    }

    public final void clearSwapsFor(Profile player) {
        if (pendingSwaps == null) {
            return;
        }

        for (int team = 0; team < pendingSwaps.length; team++) {
            if ((pendingSwapMask >> (team * 0x10)) == 0) {
                continue;
            }

            for (int swapRow = 0; swapRow < (pendingSwaps[team].length / 3); swapRow++) {
                if (pendingSwaps[team][(swapRow * 3) + 2] != 0) {
                    continue;
                }

                // Compares against the player's slot field, not the profile, so the row is matched
                // by position.
                if ((pendingSwaps[team][swapRow * 3] != player.slot)
                        && (pendingSwaps[team][(swapRow * 3) + 1] != player.slot)) {
                    continue;
                }

                pendingSwapMask &= ~(1 << (pendingSwaps[team][swapRow * 3] + (team * 0x10)));
                pendingSwapMask &= ~(1 << (pendingSwaps[team][(swapRow * 3) + 1] + (team * 0x10)));
                pendingSwaps[team][swapRow * 3] = -1;
                pendingSwaps[team][(swapRow * 3) + 1] = -1;
                pendingSwaps[team][(swapRow * 3) + 2] = -1;
            }
        }
    }

    public final void resetTeamCaches() {
        Utils.releaseMatch();
        Utils.releaseField();
        iconSlots = null;
    }

    private void swapSlots(int a, int b, int team) {
        Profile[] lineup = (team == 0) ? homeLineup : awayPlayers;
        Profile player = lineup[a];
        lineup[a] = lineup[b];
        lineup[b] = player;
        // Also swaps the two slots' bits in the team's booking mask
        short oldMask = (team == 0) ? homeBookings : awayBookings;
        // Clears bits a and b, then copies old bit b into a and old bit a into b. For example,
        // mask 0101 with a = 1 and b = 2 becomes 0011.
        short newMask = (short) (((oldMask & ~(1 << a)) & ~(1 << b))
                | (((oldMask >> b) & 1) << a) | (((oldMask >> a) & 1) << b));
        if (team == 0) {
            homeBookings = newMask;
        } else {
            awayBookings = newMask;
        }
        if (tableRows != null) {
            String[] rowLabels = tableRows[a];
            tableRows[a] = tableRows[b];
            tableRows[b] = rowLabels;
            if (dotRoles != null) {
                // dotRoles only has starter entries, so bench indices (11 or more) are skipped.
                if (b < 11) {
                    if (lineup[b].suspended) {
                        dotRoles[b] = 4;
                    } else {
                        dotRoles[b] = (byte) (lineup[b].stats[0] >> 4);
                    }
                }
                if (a < 11) {
                    if (lineup[a].suspended) {
                        dotRoles[a] = 4;
                    } else {
                        dotRoles[a] = (byte) (lineup[a].stats[0] >> 4);
                    }
                }
            }
        }
    }

    /**
     * Exchanges the first and second halves in place. With an odd length the last element stays
     * where it is.
     */
    private static void swapActorHalves() {
        int half = Utils.actors.length >> 1;

        for (int i = 0; i < half; i++) {
            Unit tmpUnit = Utils.actors[i + half];
            Utils.actors[i + half] = Utils.actors[i];
            Utils.actors[i] = tmpUnit;
        }
    }

    /**
     * Never returns null or an empty entry. Empty pieces become " ", so "a,,b" gives {"a", " ",
     * "b"} and "a," gives {"a", " "}. Callers read substring(0, 2) only when the length is over 1.
     */
    private static String[] splitCommaList(String str) {
        if (str == null) {
            return new String[] {" "};
        }

        // Commas are counted first to size the array. Pieces are one more than commas.
        int comma = -1;
        int count = 0;
        comma = str.indexOf(",");

        while (comma != -1) {
            count++;
            comma = str.indexOf(",", comma + 1);
        }

        count++;
        String[] pieces = new String[count];

        if (count == 1) {
            if (str.length() < 1) {
                pieces[0] = " ";
            } else {
                pieces[0] = str;
            }

            return pieces;
        }

        int pieceIndex = 0;
        int offset = 0;
        comma = str.indexOf(",");

        do {
            pieces[pieceIndex++] = str.substring(offset, comma);
            offset = comma + 1;
            comma = str.indexOf(",", comma + 1);
        } while (comma != -1);

        pieces[pieceIndex] = str.substring(offset);

        for (int i = 0; i < pieces.length; i++) {
            if (pieces[i].length() < 1) {
                pieces[i] = " ";
            }
        }

        return pieces;
    }


    public final void releaseSprites(boolean all)
    {
        backdrops = null;
        icons = null;
        menuIcons = null;
        answerHint = null;
        wheelMarkers = null;
        fixtureMark = null;
        newsIcon = null;
        cornerSprites = null;
        zoneHighlight = null;
        windowMark = null;
        clubLogo = null;
        eventIcons = null;

        Utils.clearImage();

        Utils.unloadGlyphSet(1);

        if (all)
        {
            Utils.unloadGlyphSet(3);

            scrollSprites = null;
            scrollSegment = null;
            arrowItems = null;
            pitchPanel = null;
            arrowIcons = null;
            barIcons = null;
            hScrollSegment = null;
            markerSprites = null;
        }
    }


    public final void releaseLists()
    {
        leagueNames = null;
        clubNames = null;
        clubMeta = null;
        detailRows = null;
        entryTooltips = null;
        clubLevels = null;
    }


    private void applyTraining()
    {
        for (int playerIndex = 0; playerIndex < squadSize; playerIndex++) {
            int bonus = 0;
            byte age = players[playerIndex].stats[11];
            int youngLimit = 23;
            int oldLimit = 33;
            int peakAge = 28;
            // position 0 keeps improving for five more years
            if (players[playerIndex].stats[0] >> 4 == 0) {
                youngLimit = 28;
                oldLimit = 38;
                peakAge = 33;
            }
            if (age < youngLimit) {
                bonus += 30;
            } else if (age > oldLimit) {
                bonus -= 30;
            } else {
                bonus = 0 + (age - peakAge) * -5;
            }
            byte form;
            if ((form = players[playerIndex].stats[10]) < 50) {
                bonus -= 30;
            } else if (form > 100) {
                bonus += 30;
            } else {
                bonus += (form - 75) / 5 * 5;
            }
            // The coaching staff's level, kept above its cost (level << 16 | cost).
            switch (staffContracts[1] >> 16) {
                case 0:
                    bonus -= 15;
                    break;
                case 1:
                    bonus += 5;
                    break;
                case 2:
                    bonus += 10;
                    break;
                case 3:
                    bonus += 20;
                    break;
                default:
                    break;
            }
            for (int drill = 0; drill < playerTraining[playerIndex].length; drill++) {
                if (drill == 0) {
                    int risk = (playerTraining[playerIndex][drill] & 0xff) / 10 << 1;
                    if (Utils.nextRandomAbs(100) > risk) {
                        rollInjury(players[playerIndex], true);
                    }
                } else {
                    int chance = bonus + (playerTraining[playerIndex][drill] & 0xff) / 10 * 5;
                    if ((playerTraining[playerIndex][drill] & 0xff) == 0) {
                        chance -= 70;
                    }
                    int trainsBody = 0;
                    switch (drill - 1) {
                        case 0:
                            trainStat(players[playerIndex], chance, 5);
                            break;
                        case 1:
                            trainStat(players[playerIndex], chance, 7);
                            trainsBody = 1;
                            break;
                        case 2:
                            {
                                trainStat(players[playerIndex], chance, 8);
                                int extraChance = bonus + (playerTraining[playerIndex][drill] & 0xff) / 10 * 5;
                                trainStat(players[playerIndex], extraChance, 6);
                                trainsBody = 1;
                                break;
                            }
                        case 3:
                            {
                                trainStat(players[playerIndex], chance, 8);
                                int extraChance = bonus + (playerTraining[playerIndex][drill] & 0xff) / 10 * 5;
                                trainStat(players[playerIndex], extraChance, 7);
                                break;
                            }
                        case 4:
                            trainStat(players[playerIndex], chance, 6);
                            trainsBody = 1;
                            break;
                        case 5:
                            {
                                trainStat(players[playerIndex], chance, 8);
                                int extraChance = bonus + (playerTraining[playerIndex][drill] & 0xff) / 10 * 5;
                                trainStat(players[playerIndex], extraChance, 3);
                                break;
                            }
                        default:
                            break;
                    }
                    if (trainsBody != 0) {
                        byte position = (byte) (players[playerIndex].stats[0] >> 4);
                        int firstChance = bonus + (playerTraining[playerIndex][drill] & 0xff) / 10 * 5;
                        if (players[playerIndex].stats[3] > 75) {
                            firstChance -= (players[playerIndex].stats[3] - 75) / 5 * 10;
                        }
                        if (position != 0 && position != 1) {
                            if (position == 2) {
                                firstChance -= firstChance >> 2;
                            }
                        } else {
                            firstChance >>= 1;
                        }
                        trainStat(players[playerIndex], firstChance, 3);
                        int secondChance = bonus + (playerTraining[playerIndex][drill] & 0xff) / 10 * 5;
                        if (players[playerIndex].stats[4] > 75) {
                            secondChance -= (players[playerIndex].stats[4] - 75) / 5 * 10;
                        }
                        if (position == 3) {
                            secondChance >>= 1;
                        } else if (position == 2) {
                            secondChance -= secondChance >> 2;
                        }
                        trainStat(players[playerIndex], secondChance, 4);
                    }
                }
            }
            // keep the last eight values of stats 3..8, shifting out the oldest when full
            if (skillHistory[playerIndex][0][7] == -1) {
                for (int entry = 0; entry < skillHistory[playerIndex][0].length; entry++) {
                    if (skillHistory[playerIndex][0][entry] == -1) {
                        skillHistory[playerIndex][0][entry] = players[playerIndex].stats[3];
                        skillHistory[playerIndex][1][entry] = players[playerIndex].stats[4];
                        skillHistory[playerIndex][2][entry] = players[playerIndex].stats[5];
                        skillHistory[playerIndex][3][entry] = players[playerIndex].stats[6];
                        skillHistory[playerIndex][4][entry] = players[playerIndex].stats[7];
                        skillHistory[playerIndex][5][entry] = players[playerIndex].stats[8];
                        break;
                    }
                }
            } else {
                for (int row = 0; row < skillHistory[playerIndex].length; row++) {
                    System.arraycopy(skillHistory[playerIndex][row], 1, skillHistory[playerIndex][row], 0, skillHistory[playerIndex][row].length - 1);
                }
                skillHistory[playerIndex][0][7] = players[playerIndex].stats[3];
                skillHistory[playerIndex][1][7] = players[playerIndex].stats[4];
                skillHistory[playerIndex][2][7] = players[playerIndex].stats[5];
                skillHistory[playerIndex][3][7] = players[playerIndex].stats[6];
                skillHistory[playerIndex][4][7] = players[playerIndex].stats[7];
                skillHistory[playerIndex][5][7] = players[playerIndex].stats[8];
            }
        }
    }


    private void trainStat(Profile profile, int chance, int statIndex)
    {
        if (profile.stats[statIndex] > 60) {
            chance -= (profile.stats[statIndex] - 60) / 5 * 10;
        }
        int odds;
        if ((odds = Math.abs(chance)) > 75) {
            odds = 75;
        }
        if (Utils.nextRandomAbs(100) < odds) {
            saveAttribute(profile, statIndex, (byte) (profile.stats[statIndex] + (chance < 0 ? -1 : 1)), null);
        }
    }


    private void loadCategories(int index)
    {
        try {
            DataInputStream stream;
            int count = (stream = new DataInputStream(new ByteArrayInputStream(Utils.getResource(4)))).read();
            if (leagueNames == null) {
                leagueNames = new String[leagueSizes.length];
                clubNames = new String[leagueSizes.length][];
                detailRows = new String[leagueSizes.length][];
                entryTooltips = new String[leagueSizes.length][];
                clubLevels = new byte[leagueSizes.length][];
                clubMeta = new int[leagueSizes.length][];
            }
            byte category = -1;
            int nextStart = 0;
            // entry advances in the inner loop
            for (int entry = 0; entry < count; ) {
                if (entry % 10 == 0) {
                    refreshOverlay();
                }
                if (entry == nextStart) {
                    category++;
                    nextStart += leagueSizes[category];
                    leagueNames[category] = Utils.labels[category + 108];
                    byte sectionSize = leagueSizes[category];
                    clubNames[category] = new String[sectionSize];
                    detailRows[category] = new String[sectionSize];
                    entryTooltips[category] = new String[sectionSize];
                    clubMeta[category] = new int[sectionSize << 2];
                    clubLevels[category] = new byte[sectionSize];
                }
                byte size = leagueSizes[category];
                for (int item = 0; item < size; item++) {
                    clubNames[category][item] = stream.readUTF();
                    if (BaseCanvas.upperCase) {
                        clubNames[category][item] = clubNames[category][item].toUpperCase();
                    }
                    clubLevels[category][item] = stream.readByte();
                    stream.readInt();
                    clubMeta[category][item << 2] = entry;
                    clubMeta[category][(item << 2) + 1] = stream.readInt();
                    clubMeta[category][(item << 2) + 2] = stream.readInt();
                    clubMeta[category][(item << 2) + 3] = stream.readInt();
                    entry++;
                }
            }
            stream.close();
            return;
        } catch (Exception e) {
            return;
        }
    }


    private void openClubChoice()
    {
        menuLocked = true;
        showPage(5);
        Utils.repaintCanvas();
    }


    private void openDifficultyChoice()
    {
        menuLocked = true;
        showPage(2);
        Utils.repaintCanvas();
    }


    private void openNameEntry()
    {
        // Locked like the other new-game pages: a back press that the text entry has not taken
        // must not reach the hub's back handler, which would show a home page with no career.
        menuLocked = true;
        if (managerName == null) {
            managerName = Utils.labels[28];
        }
        showPage(1);
        Utils.repaintCanvas();
    }


    private Profile[] searchPlayers(int resourceIndex, int team, int excludedTeam, int minPrice, int maxPrice, int position, int code, boolean makeVariants)
    {
        Vector matches = new Vector<>();
        // flagged teams are looked up in every resource
        if (team != -1 && (team < 64 && (changedClubsLow & 1L << team) != 0L || team >= 64 && (changedClubsHigh & 1L << team - 64) != 0L)) {
            resourceIndex = -1;
        }
        for (int resource = 0; resource < playerResources.length; resource++) {
            if (resource == resourceIndex || resourceIndex == -1) {
                DataInputStream stream = new DataInputStream(Utils.openResource(playerResources[resource], true));
                try {
                    byte teamIndex = 0;
                    byte lastTeam = -1;
                    short total = stream.readShort();
                    for (int n = 0; n < total; n++) {
                        if (n % 10 == 0) {
                            refreshOverlay();
                        }
                        short profileCode = stream.readShort();
                        String name = stream.readUTF();
                        if (BaseCanvas.upperCase) {
                            name = name.toUpperCase();
                        }
                        Profile profile;
                        (profile = new Profile()).price = stream.readShort();
                        profile.name = name;
                        profile.stats = new byte[12];
                        profile.ids = new int[2];
                        profile.ids[0] = profileCode;
                        byte kind = stream.readByte();
                        byte profileTeam;
                        if ((profileTeam = stream.readByte()) != lastTeam) {
                            lastTeam = profileTeam;
                            teamIndex = 0;
                        } else {
                            teamIndex++;
                        }
                        profile.team = profileTeam;
                        profile.kind = kind;
                        profile.slot = teamIndex;
                        for (int stat = 0; stat < 12; stat++) {
                            profile.stats[stat] = stream.readByte();
                        }
                        // the top bit of the age byte holds the side flag
                        profile.rightSided = (profile.stats[11] >> 6 & 2) != 2;
                        profile.stats[11] = (byte) (profile.stats[11] & 0x3f);
                        applySavedChanges(profile);
                        if (makeVariants && (profileTeam == team || team == -1) && profileTeam != profile.team) {
                            Profile source = profile;
                            CalendarScreen owner = this;
                            Profile variant;
                            (variant = new Profile()).stats = new byte[source.stats.length];
                            variant.stats[11] = (byte) (19 + owner.seasonIndex);
                            variant.name = varyName(source.name);
                            variant.rightSided = Utils.nextRandomAbs(2) == 0;
                            variant.stats[7] = (byte) (source.stats[7] - 10);
                            variant.stats[3] = (byte) (source.stats[3] - 10);
                            variant.stats[4] = (byte) (source.stats[4] - 10);
                            variant.stats[6] = (byte) (source.stats[6] - 10);
                            variant.stats[8] = (byte) (source.stats[8] - 10);
                            variant.stats[5] = (byte) (source.stats[5] - 10);
                            variant.stats[0] = source.stats[0];
                            variant.stats[1] = source.stats[1];
                            profile = variant;
                            variant.team = profileTeam;
                        }
                        if ((profile.team == team || team == -1) && profile.team != excludedTeam && (profile.price & 0xffff) >= minPrice
                                && ((profile.price & 0xffff) <= maxPrice || maxPrice == -1)
                                && (profile.stats[0] >> 4 == position || profile.stats[1] >> 4 == position || position == -1)
                                && (code == -1 || profile.ids[0] == code)) {
                            matches.addElement(profile);
                            if (matches.size() >= 50) {
                                break;
                            }
                        }
                    }
                    stream.close();
                } catch (IOException e) {}
                if (matches.size() >= 50) {
                    break;
                }
            }
        }
        for (int n = 0; n < promotedYouth.length; n++) {
            Profile profile;
            if ((profile = promotedYouth[n]) != null && (profile.team == team || team == -1) && profile.team != excludedTeam && (profile.price & 0xffff) >= minPrice
                    && ((profile.price & 0xffff) <= maxPrice || maxPrice == -1)
                    && (profile.stats[0] >> 4 == position || profile.stats[1] >> 4 == position || position == -1) && (code == -1 || profile.ids[0] == code)) {
                matches.addElement(profile);
            }
        }
        Profile[] result = new Profile[matches.size()];
        matches.copyInto(result);
        return result;
    }


    // shifts the initial and swaps up to two vowels to derive a new name
    private static String varyName(String name)
    {
        StringBuffer varied = new StringBuffer();
        char initial;
        if ((initial = (char) (name.charAt(0) + 10)) > 'Z') {
            initial = (char) (65 + (90 - initial));
        }
        varied.append(initial);
        varied.append(' ');
        char[] chars;
        if (name.charAt(1) != ' ') {
            chars = name.toCharArray();
        } else {
            chars = name.substring(1).toCharArray();
        }
        char changes = '\0';
        for (int n = 0; n < chars.length; n++) {
            if (chars[n] == 'A') {
                chars[n] = 'O';
                changes++;
            } else if (chars[n] == 'a') {
                chars[n] = 'o';
                changes++;
            } else if (chars[n] == 'O') {
                chars[n] = 'A';
                changes++;
            } else if (chars[n] == 'o') {
                chars[n] = 'a';
                changes++;
            } else if (chars[n] == 'E') {
                chars[n] = 'I';
                changes++;
            } else if (chars[n] == 'e') {
                chars[n] = 'i';
                changes++;
            } else if (chars[n] == 'I') {
                chars[n] = 'E';
                changes++;
            } else if (chars[n] == 'i') {
                chars[n] = 'e';
                changes++;
            }
            if (changes == '\u0002') {
                break;
            }
        }
        varied.append(chars);
        if (changes == '\u0001') {
            varied.append('i');
        }
        return varied.toString();
    }


    private static void sortBySlot(Profile[] list, int low, int high)
    {
        int start = low;
        int end = high;
        Profile pivot = list[low];
        while (low < high) {
            for (; (list[high] == null || list[high].slot >= pivot.slot) && low < high; high--) {}
            if (low != high) {
                Profile swap = list[low];
                list[low] = list[high];
                list[high] = swap;
                low++;
            }
            for (; (list[low] == null || list[low].slot <= pivot.slot) && low < high; low++) {}
            if (low != high) {
                Profile swap = list[high];
                list[high] = list[low];
                list[low] = swap;
                high--;
            }
        }
        list[low] = pivot;
        int middle = low;
        int left = start;
        int right = end;
        if (left < middle) {
            sortBySlot(list, left, middle - 1);
        }
        if (right > middle) {
            sortBySlot(list, middle + 1, right);
        }
    }


    private static void sortInts(int[] values, int low, int high)
    {
        int start = low;
        int end = high;
        int pivot = values[low];
        while (low < high) {
            for (; values[high] >= pivot && low < high; high--) {}
            if (low != high) {
                int swap = values[low];
                values[low] = values[high];
                values[high] = swap;
                low++;
            }
            for (; values[low] <= pivot && low < high; low++) {}
            if (low != high) {
                int swap = values[high];
                values[high] = values[low];
                values[low] = swap;
                high--;
            }
        }
        values[low] = pivot;
        int middle = low;
        int left = start;
        int right = end;
        if (left < middle) {
            sortInts(values, left, middle - 1);
        }
        if (right > middle) {
            sortInts(values, middle + 1, right);
        }
    }


    private void addOffer(int target, int askedAmount, int type, int offeredAmount, int fee, String name, int role)
    {
        for (int n = 0; n < transferOffers.length / 5; n++) {
            if (transferOffers[n * 5] == -1) {
                transferOffers[n * 5] = role << 16 | type << 12 | currentDay;
                transferOffers[n * 5 + 1] = target;
                transferOffers[n * 5 + 2] = offeredAmount;
                transferOffers[n * 5 + 3] = askedAmount;
                transferOffers[n * 5 + 4] = fee;
                offerNames[n] = name;
                return;
            }
        }
    }


    private void processOffers()
    {
        for (int n = 0; n < transferOffers.length / 5; n++) {
            if (transferOffers[n * 5] != -1) {
                if ((transferOffers[n * 5] >> 12 & 0xf) != 2 || currentDay != (transferOffers[n * 5] & 0xfff) + 3) {
                    if ((transferOffers[n * 5] >> 12 & 0xf) != 1 && (transferOffers[n * 5] >> 12 & 0xf) != 0
                            || currentDay != (transferOffers[n * 5] & 0xfff) + 1) {
                        continue;
                    }
                    int acceptance = transferOffers[n * 5 + 2] * 100 / transferOffers[n * 5 + 3];
                    if ((transferCounts & 0xf) < 2 && Utils.nextRandomAbs(200) < acceptance) {
                        if ((transferOffers[n * 5] >> 12 & 0xf) != 1) {
                            postMessage(4, 214, currentDay, n, -1, new String[]{offerNames[n], formatMoney(transferOffers[n * 5 + 4], 1000)});
                            continue;
                        }
                        if (squadSize >= players.length) {
                            postMessage(2, 398, currentDay, n, -1, new String[]{offerNames[n]});
                        } else if (cash < transferOffers[n * 5 + 4]) {
                            postMessage(2, 217, currentDay, n, -1, new String[]{offerNames[n]});
                        } else {
                            if (transferOffers[n * 5 + 1] > -1) {
                                postMessage(5, 210, currentDay, n, -1, new String[]{offerNames[n]});
                                transferOffers[n * 5] = transferOffers[n * 5] & ~0xffff | 0x2000 | currentDay;
                                continue;
                            }
                            postMessage(5, 211, currentDay, n, -1, new String[]{offerNames[n]});
                            // negative targets encode a squad slot
                            int slot = -transferOffers[n * 5 + 1] - 1;
                            contractYears[slot] = (byte) (transferOffers[n * 5] >> 16);
                            playerWages[slot] = (short) transferOffers[n * 5 + 2];
                        }
                    } else if ((transferOffers[n * 5] >> 12 & 0xf) == 1) {
                        postMessage(2, 212, currentDay, n, -1, new String[]{offerNames[n]});
                    } else {
                        postMessage(2, 213, currentDay, n, -1, new String[]{offerNames[n], formatMoney(transferOffers[n * 5 + 4], 1000)});
                    }
                }
                clearOffer(n);
            }
        }
    }


    private void signPlayer(int code, boolean youth, int cost, int wage, int role)
    {
        short strengthBefore = squadStrength(players, squadSize);
        Object previous = null;
        Profile[] found;
        if (youth) {
            (found = new Profile[]{youthPlayers[-code]})[0].slot = squadSize++;
            found[0].team = clubId;
            found[0].price = (short) (found[0].getRating() * 10);
        } else {
            found = searchPlayers(-1, -1, -1, -1, -1, -1, code, false);
            saveAttribute(found[0], 0, (byte) clubId, null);
            saveAttribute(found[0], 2, squadSize++, null);
        }
        players[found[0].slot] = found[0];
        playerWages[found[0].slot] = (short) wage;
        contractYears[found[0].slot] = role == -1 ? contractYearsFor(found[0]) : (byte) role;
        cash -= cost;
        playerPurchases += cost;
        for (int n = 0; n < playerTraining[found[0].slot].length; n++) {
            playerTraining[found[0].slot][0] = 0;
            for (int drill = 1; drill < 7; drill++) {
                playerTraining[found[0].slot][drill] = 30;
            }
        }
        if (youth) {
            for (int n = 0; n < promotedYouth.length; n++) {
                if (promotedYouth[n] == null) {
                    promotedYouth[n] = found[0];
                    break;
                }
            }
        }
        reputation += (squadStrength(players, squadSize) - strengthBefore) * 5;
    }

  /**
   * Removes a unit and closes the gap in every per-unit array. reputation grows by 5 for each unit
   * of change in squadStrength between the old count and the reduced count.
   */
  private void drawUnit(Profile player, int dest, int amount) {
    short totalSize = squadStrength(players, squadSize);

    // Units with a negative id have no cache entry, so only the live field is set; otherwise
    // saveAttribute also records the state in the cache.
    if (player.ids[0] < 0) {
      player.team = dest;
    } else {
      saveAttribute(player, 0, (byte) dest, null);
    }
    players[player.slot] = null;
    // Renewals wait in transferOffers on a slot, as -(slot + 1) (a free record is -1 throughout): the
    // unit's own is dropped, and the ones of the units below move up a slot with them.
    for (int n = 0; n < transferOffers.length / 5; n++) {
      if (transferOffers[n * 5] != -1 && transferOffers[n * 5 + 1] == -player.slot - 1) {
        clearOffer(n);
      } else if (transferOffers[n * 5 + 1] < -player.slot - 1) {
        transferOffers[n * 5 + 1]++;
      }
    }
    // shift the remaining units down by one slot
    for (int i = player.slot; i < squadSize - 1; i++) {
      players[i] = players[i+1];
      players[i].slot = (byte) i;
      playerWages[i] = playerWages[i+1];
      contractYears[i] = contractYears[i+1];
      playerTraining[i] = playerTraining[i+1];
      skillHistory[i] = skillHistory[i+1];
      for (int j = 0; j < 4; j++) {
        transferStatus[(i << 2)+j] = transferStatus[((i+1) << 2)+j];
      }
    }
    // The last slot is the one freed, and its defaults are restored: wage and contract years 0,
    // training byte 0 set to 0 and bytes 1 to 6 set to 30, skill history -1, transfer status 0
    // and the other transfer fields -1.
    // After a shift it still shares its arrays with the slot before it: it gets its own first.
    int last = squadSize - 1;
    if (player.slot != last) {
      playerTraining[last] = new byte[7];
      skillHistory[last] = new byte[6][8];
    }
    playerWages[last] = 0;
    contractYears[last] = 0;
    playerTraining[last][0] = 0;
    for (int i = 1; i < 7; i++) {
      playerTraining[last][i] = 30;
    }
    for (int i = 0; i < skillHistory[last].length; i++) {
      for (int j = 0; j < skillHistory[last][i].length; j++) {
        skillHistory[last][i][j] = -1;
      }
    }
    for (int i = 0; i < 4; i++) {
      if (i == 0) {
        transferStatus[(last << 2)+i] = 0;
      } else {
        transferStatus[(last << 2)+i] = -1;
      }
    }
    cash+= amount;
    playerSales+= amount;
    squadSize--;
    reputation+= (squadStrength(players, squadSize)-totalSize)*5;
  }



  private void clearOffer(int slot) {
    transferOffers[slot * 5] = -1;
    transferOffers[slot * 5+1] = -1;
    transferOffers[slot * 5+2] = -1;
    transferOffers[slot * 5+3] = -1;
    transferOffers[slot * 5+4] = -1;
    offerNames[slot] = null;
  }


  private void setTransferDeal(Profile p, int team, int day, int fee) {
    transferStatus[(p.slot << 2)+1] = (short) team;
    transferStatus[(p.slot << 2)+2] = (short) day;
    transferStatus[(p.slot << 2)+3] = (short) fee;
  }


  /**
   * transferStatus keeps 4 shorts per player: the status, then the three values from
   * setTransferDeal. Any status other than 0, 1 or 2 leaves the status as it was.
   */
  private void setTransferStatus(Profile p, int status) {
    if (status == 1) {
      transferStatus[(p.slot << 2)] = 1;
    } else if (status == 0 || status == 0) {
      transferStatus[(p.slot << 2)] = 0;
    } else if (status == 2) {
      transferStatus[(p.slot << 2)] = 2;
    }
  }


  private void updateTransferMarket() {
    for (int i = 0; i < transferStatus.length / 4; i++) {
      // Players with status 1 get an offer only when nextRandomAbs(10) returns below 1.
      if (Utils.nextRandomAbs(10) < 1 && transferStatus[i << 2] == 1) {
        int setB = 0;
        int leagueStart = 0;
        // A result below 6 keeps the current league; otherwise the league is drawn at random.
        int buyerLeague= (Utils.nextRandomAbs(10) < 6 ? leagueIndex : Utils.nextRandomAbs(leagueSizes.length));
        // leagueStart becomes the global number of the league's first club, the sum of the sizes of
        // all earlier leagues.
        for (int j = 0; j < buyerLeague; j++) {
          leagueStart+= clubNames[j].length;
        }
        // Starting at clubId - leagueStart makes the loop below always draw at least once.
        int buyerInLeague = clubId-leagueStart;
        // pick any club of the league other than the player's own
        while (buyerInLeague+leagueStart == clubId) {
          buyerInLeague = Utils.nextRandomAbs(leagueSizes[buyerLeague]);
        }
        int buyerLevel = (clubRatings[buyerLeague][buyerInLeague]/100)+Utils.nextRandom(5);
        int buyerId = (buyerInLeague+leagueStart);
        int rating = players[i].getRating();
        // The high nibble of transferCounts counts completed transfers, so offers stop after two.
        if ((transferCounts >> 4) < 2 && rating > buyerLevel-8 && rating < buyerLevel+8) {
          // Uses the low 16 bits of the price plus a random extra of up to a tenth, e.g. 5000
          // gives 5000 + nextRandom(500).
          int offer = (players[i].price&65535)+Utils.nextRandom((players[i].price&65535)/10);
          // Key layout is squad slot from bit 10, club within the league from bit 3, and league in
          // bits 0 to 2. Example: slot 2, club 5, league 1 gives 2048 + 40 + 1 = 2089. It only decodes
          // cleanly while league < 8 and club < 128.
          postMessage(1, 215, currentDay, (i << 10)|((((buyerId-leagueStart)) << 3))|(buyerLeague), offer, new String[] {clubNameOf(buyerId), players[i].name, formatMoney(offer, 1000)});
        }
      } else if (transferStatus[(i << 2)] == 2) {
        if (transferStatus[(i << 2)+2] == currentDay) {
          if (transferStatus[(i << 2)+1] != -1) {
            postMessage(5, 198, currentDay, ((transferStatus[(i << 2)+1]) << 16)|(i), transferStatus[(i << 2)+3], new String[] {players[i].name, players[i].name, clubNameOf(transferStatus[(i << 2)+1])});
            // Adds one to the high nibble and keeps the low nibble, e.g. 0x13 becomes 0x23.
            transferCounts = (byte) ((((transferCounts >> 4)+1) << 4)|(transferCounts&15));
            drawUnit(players[i], transferStatus[(i << 2)+1], transferStatus[(i << 2)+3]);
            // drawUnit moved the next unit's entries into slot i and reset the freed last slot, so
            // slot i is looked at again.
            i--;
            continue;
          } else {
            postMessage(5, 216, currentDay, (transferStatus[(i << 2)+1] << 16)|(i), transferStatus[(i << 2)+3], new String[] {players[i].name});
          }
          transferStatus[(i << 2)] = 0;
          transferStatus[(i << 2)+1]=-1;
          transferStatus[(i << 2)+2] = -1;
          transferStatus[(i << 2)+3] = -1;
        }
      }
    }
  }
  /**
   * In the first season (seasonIndex == 0) leagueTable is built from startingOrder, which is then
   * released. In later seasons only byte 0 of each 8-byte record is kept.
   */
  private long buildSchedule () {
    if (seasonIndex == 0) {
      leagueTable = new byte[clubNames[leagueIndex].length << 3];
      for (int i = 0; i < clubNames[leagueIndex].length; i++) {
        leagueTable[i << 3] = (byte) startingOrder[leagueIndex][i];
      }
      startingOrder = null;
    } else {
      for (int i = 0; i < leagueTable.length; i++) {
        if (i % 8 == 0) {
          continue;
        }
        leagueTable[i] = 0;
      }
    }
    CalendarScreen s = this;

    s.cupAGroups = new byte[4][32];
    drawCupGroups(s.cupAGroups, cupAPool);
    s.cupBGroups = new byte[4][32];
    drawCupGroups(s.cupBGroups, cupBPool);
    Calendar date = Calendar.getInstance();
    date.set(Calendar.YEAR, 2008+s.seasonIndex);
    date.set(Calendar.MONTH, Calendar.MAY);
    date.set(Calendar.DAY_OF_MONTH, 1);
    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Setting day 26 - dow always lands on the
    // Wednesday between day 19 and day 25. A month starting on Thursday (5) gives day 21.
    date.set(Calendar.DAY_OF_MONTH, (4-date.get(Calendar.DAY_OF_WEEK)+22));

    int teamCount = s.clubNames[s.leagueIndex].length;
    int tickCount = 0;
    // This is a double round robin. With 20 entries it is 38 * 10 = 380 matches.
    int leagueMatchesLeft = ((teamCount*2)-2)*(teamCount/2);
    byte[] matchCounts = new byte[teamCount];
    int cellIndex = leagueMatchesLeft;
    // With 16-club pools each cup needs 1 + 2 + 4 fixtures plus six rounds of 8, which
    // is 55.
    cellIndex+= 55;
    cellIndex+= 55;
    s.fixtureList = new short[cellIndex << 2];
    s.fixtureScores = new short[cellIndex];
    int day = 0;
    cellIndex--;
    // With spacing 28, lastDayA = -29 allows the first A round on day 0. lastDayB = -8 holds B back
    // until day 20, or day 6 when the spacing is 14.
    int lastDayA = -29;
    int countA = 0;
    int lastDayB = -8;
    int countB = 0;
    int roundGap = 28;
    int pairsPerDay = teamCount/2;
    int passIndex = 0;
    if (teamCount < 20) {
      roundGap = 14;
      lastDayA = -15;
      lastDayB = -8;
    }
    int[] meetMasks = new int[teamCount*2];
    int pairFlip = 1;
    byte[] order = new byte[teamCount];
    int usedMask = 0;
    // random permutation of the entries
    for (int i = 0; i < order.length; i++) {
      int team = Utils.nextRandomAbs(teamCount);
      while ((usedMask & (1<<team)) == 1<<team) {
        team = Utils.nextRandomAbs(teamCount);
      }
      order[i] = (byte) team;
      usedMask = usedMask^(1<<team);
    }

    // drawCupGroups stores values with a stride of 8, so column j is read from byte j << 3.
    byte[][] groupsA = new byte[s.cupAPool.length >> 2][s.cupAPool.length >> 2];
    for (int i = 0; i < s.cupAPool.length; i++) {
      groupsA[i / 4][i % 4] = s.cupAGroups[i / 4][(i % 4) << 3];
    }
    byte[][] groupsB = new byte[s.cupBPool.length >> 2][s.cupBPool.length >> 2];
    for (int i = 0; i < s.cupBPool.length; i++) {
      groupsB[i / 4][i % 4] = s.cupBGroups[i / 4][(i % 4) << 3];
    }
    // walk backwards one day at a time, filling the schedule from its end
    while (cellIndex > 0) {
      if (day % 10 == 0) {
        refreshOverlay();
      }
      switch (date.get(Calendar.DAY_OF_WEEK)) {
        case 2:
          break;
        case 3:
          break;
        case 4:
          if (day-lastDayA >= roundGap && countA < 9) {
            if (countA == 0) {
              s.setFixture(cellIndex--, 34, day, -1, -1);
              countA++;
              lastDayA = day;
            } else if (countA == 1) {
              s.setFixture(cellIndex--, 18, day, -1, -1);
              s.setFixture(cellIndex--, 18, day, -1, -1);
              countA++;
              lastDayA = day;
            } else if (countA == 2) {
              s.setFixture(cellIndex--, 10, day, -1, -1);
              s.setFixture(cellIndex--, 10, day, -1, -1);
              s.setFixture(cellIndex--, 10, day, -1, -1);
              s.setFixture(cellIndex--, 10, day, -1, -1);
              countA++;
              lastDayA = day;
            } else if (countA >= 3) {
              if (countA == 3) {
                s.cupADrawDay = (short) day;
              }
              for (int i = 0; i < groupsA.length; i++) {
                for (int j = 0; j < groupsA[i].length; j++) {
                  // The j++ here reads the pair (j, j+1). The two values are swapped on even
                  // rounds so that the order alternates.
                  byte home = groupsA[i][j++];
                  byte away = groupsA[i][j];
                  if (countA%2 == 0) {
                    away = home;
                    home = groupsA[i][j];
                  }
                  s.setFixture(cellIndex--, (i << 13)|2, day, home, away);
                }
                permute(groupsA[i]);
              }
              countA++;
              lastDayA = day;
            }
          }
          break;
        case 5:
          if (day-lastDayB >= roundGap && countB < 9) {
            if (countB == 0) {
              s.setFixture(cellIndex--, 36, day, -1, -1);
              countB++;
              lastDayB = day;
            } else if (countB == 1) {
              s.setFixture(cellIndex--, 20, day, -1, -1);
              s.setFixture(cellIndex--, 20, day, -1, -1);
              countB++;
              lastDayB = day;
            } else if (countB == 2) {
              s.setFixture(cellIndex--, 12, day, -1, -1);
              s.setFixture(cellIndex--, 12, day, -1, -1);
              s.setFixture(cellIndex--, 12, day, -1, -1);
              s.setFixture(cellIndex--, 12, day, -1, -1);
              countB++;
              lastDayB = day;
            } else if (countB >= 3) {
              if (countB == 3) {
                s.cupBDrawDay = (short) day;
              }
              for (int i = 0; i < groupsB.length; i++) {
                for (int j = 0; j < groupsB[i].length; j++) {
                  byte home = groupsB[i][j++];
                  byte away = groupsB[i][j];
                  if (countB%2 == 0) {
                    away = home;
                    home = groupsB[i][j];
                  }
                  s.setFixture(cellIndex--, (i << 13)|4, day, home, away);
                }
                permute(groupsB[i]);
              }
              countB++;
              lastDayB = day;
            }
          }
          break;
        case 6:
          break;
        case 7:
        case 1:
          // League days fall only on the weekend day equal to matchWeekday: 7 means Saturday, 1 means
          // Sunday.
          if (s.matchWeekday == date.get(Calendar.DAY_OF_WEEK) && leagueMatchesLeft >= 1) {
            int firstPair = 0;
            int endPair = pairsPerDay;
            // With fewer than 16 entries each pairing is spread over three passes: all pairs, then
            // the first half, then the second half. order is not permuted between the last two.
            if (teamCount < 16) {
              if (passIndex == 1) {
                endPair = pairsPerDay/2;
              } else if (passIndex == 2) {
                firstPair = pairsPerDay/2;
              }
            }
            for (int i = firstPair; i < endPair; i++) {
              int homeTeam = 0;
              int awayTeam = 0;
              // Which member of each pair comes first flips every time order is permuted.
              if (pairFlip != 0) {
                homeTeam = order[i << 1];
                awayTeam = order[(i << 1)+1];
              } else {
                homeTeam = order[(i << 1)+1];
                awayTeam = order[i << 1];
              }
              // The even slot holds opponents met as first and the odd slot opponents met as
              // second. XOR clears the bit again on a repeat meeting.
              meetMasks[homeTeam << 1] ^= (1 << awayTeam);
              meetMasks[(awayTeam << 1) + 1] ^= (1 << homeTeam);
              ++matchCounts[homeTeam];
              ++matchCounts[awayTeam];
              // Bits 8 and up of the kind hold the number of pairs on this matchday. clubMeta
              // holds 4 ints per entry.
              s.setFixture(cellIndex--, ((((endPair-firstPair)) << 8)|1), day, clubMeta[s.leagueIndex][homeTeam << 2], clubMeta[s.leagueIndex][awayTeam << 2]);
              leagueMatchesLeft--;
              if (leagueMatchesLeft < 1) {
                break;
              }
            }
            int reshuffle = 1;
            if (teamCount < 16) {
              if (passIndex == 0) {
                passIndex++;
              } else if (passIndex == 1) {
                reshuffle = 0;
                passIndex++;
              } else if (passIndex == 2) {
                passIndex = 0;
              }
            }
            if (reshuffle != 0) {
              permute(order);
              pairFlip = (pairFlip == 0 ? 1:0);
            }
          }
          break;
      }

      date.setTime(new Date(date.getTime().getTime()-86400000L));

      day++;
    }
    // Moves the start 13 more days back, so the last walked day sits 14 days after start.
    date.setTime(new Date(date.getTime().getTime()-(86400000L*13)));
    s.cupBDrawDay = (short) ((day-1)-s.cupBDrawDay+14);
    s.cupADrawDay = (short) ((day-1)-s.cupADrawDay+14);
    for (int i = 0; i < s.fixtureList.length >> 2; i++) {
      s.fixtureScores[i] = -1;
      // Turns "days walked back" into days after start. Walk day d becomes (day - 1) - d + 14.
      s.fixtureList[(i << 2)+1] = (short) ((day-1)-s.fixtureList[(i << 2)+1]+14);
    }
    long start = date.getTime().getTime();
    if (seasonIndex == 0) {
      s.calendar.setTime(new Date(start));
    } else {
      // Whole days only: the division truncates any partial day.
      s.currentDay+= ((start-s.calendar.getTime().getTime())/86400000L);
      s.seasonStartDay = s.currentDay;
    }


    for (int i = 0; i < squadSize; i++) {
      if (players[i].stats[11] > 40) {
        if (difficultyLevel == 0) {
          postMessage(0, 203, s.currentDay, -1, -1, new String[] {players[i].name});
        } else {
          postMessage(0, 201, s.currentDay, -1, -1, new String[] {players[i].name});
        }
      }
    }

    s.playerConditions = new int[23];
    for (int i = 0; i < s.playerConditions.length; i++) {
      s.playerConditions[i] = 0;
      s.playerConditions[i] |= 15;
    }

    unavailableCount = 0;

    if (seasonIndex != 0) {
      for (int i = 0; i < squadSize; i++) {
        saveAttribute(players[i], 11, (byte) (players[i].stats[11]+1), null);
        if (players[i].stats[11] > 41) {
          postMessage(5, 202, s.currentDay, -1, -1, new String[] {players[i].name});
          int position = players[i].stats[0] >> 4;
          drawUnit(players[i], -1, 0);
          // drawUnit shifted the next unit into slot i, so that slot is checked again.
          i--;

          int bestYouth = -1;
          int maxPow = 0;
          int unitPower;
          if (difficultyLevel == 0) {
            for (int j = 0; j < youthPlayers.length; j++) {
              // His position adds 100, more than any rating: with no youth of it, the best youth is taken.
              if ((unitPower = youthPlayers[j].getRating() + ((youthPlayers[j].stats[0] >> 4) == position ? 100 : 0)) > maxPow) {
                maxPow = unitPower;
                bestYouth = j;
              }
            }
            signPlayer(-bestYouth, true, 0, playerValue(youthPlayers[bestYouth]), 2);
            // The youth leaves the youth list, which is refilled, as when page 37 promotes one.
            youthPlayers[bestYouth] = null;
            fillYouthTeam();
          }
        }
      }
      for (int i = 0; i < youthPlayers.length; i++) {
        youthPlayers[i].stats[11]++;
        if (youthPlayers[i].stats[11] > 18) {
          // Youth players older than 18 are dropped.
          youthPlayers[i] = null;
        }
      }
    }

    fillYouthTeam();
    setBoardTargets();
    if (difficultyLevel != 0) {
      tickContracts();
    }
    leaguePosition = 0;
    lastResolvedFixture = -1;
    currentFixture = -1;
    windowDaysLeft = 14;
    postMessage(0, 189, s.currentDay, -1, -1, null);
    transferCounts = 0;
    return start;
  }




  /**
   * Every row takes one entry from each block of 4 in entries, and across the 4 rows all 16 entries
   * are used exactly once.
   */
  private static void drawCupGroups(byte[][] table, byte[] entries) {
    int usedEntries = 0;
    for (int i = 0; i < 4; i++) {
      int usedBlocks = 0;
      for (int j = 0; j < 4; j++) {
        int block = Utils.nextRandomAbs(4);
        while ((usedBlocks & (1 << block)) != 0) {
          block = Utils.nextRandomAbs(4);
        }
        usedBlocks|= (1 << block);
        int member = Utils.nextRandomAbs(4);
        while ((usedEntries & (1 << ((block << 2)+member))) != 0) {
          member = Utils.nextRandomAbs(4);
        }
        usedEntries|= (1 << ((block << 2)+member));
        table[i][j << 3] = entries[(block << 2)+member];

      }
    }
  }




  private void setBoardTargets() {
    int position = 0;
    if (seasonIndex == 0) {
      for (int i = 0; i < leagueTable.length >> 3; i++) {
        if (leagueTable[(i << 3)] == clubId) {
          position = i;
          break;
        }
      }
    } else {
      position = leaguePosition;
    }
    int labelId = 0;
    int threshhold = clubNames[leagueIndex].length/2;
    // In the first season position is the player's row in leagueTable, or 0 if the player is
    // absent. With 20 clubs, positions 0 to 9 get boardTargets 4.
    if (position < threshhold) {
      boardTargets = 4;
      labelId = 187;
    } else {
      boardTargets = 2;
      labelId = 188;
    }
    postMessage(0, labelId, 0, -1, -1, null);
  }

  private int seasonVerdict() {
    if (seasonIndex == 9) {
      return -99;
    }
    int l = 0;
    int priority = 0;
    priority+= (leaguePosition == 0 ? 2:0);
    if ((boardTargets&4) == 4) {
      priority+= (leaguePosition <= clubNames[leagueIndex].length>>1 ? 10:-10);
    }
    if ((boardTargets&2) == 2) {
      priority+= (leaguePosition < clubNames[leagueIndex].length-(tableZones&15)-1 ? 10:-10);
    }
    return priority;
  }




  /**
   * Keeps arr[0] fixed and rotates the rest one step along odd indices up, then even indices down.
   * For length 6 the value at 1 moves to 3, then 3 to 5, 5 to 4, 4 to 2, and 2 to 1. Length must
   * be even and at least 4.
   */
  private static void permute(byte[] arr) {
    int step = 2;
    int next = 1;
    byte prev = arr[1];
    while (true) {
      if (next == 2) {
        arr[1] = prev;
        break;
      } else {
        byte hold = arr[next+step];
        arr[next+step] = prev;
        prev = hold;

      }
      next+= step;
      if (next == arr.length-1) {
        step = -1;
      } else if (next == arr.length-2) {
        step = -2;
      }
    }
  }


  /**
   * Each fixture holds 4 shorts: kind, day, home and away. Arguments are truncated to short.
   */
  private void setFixture(int index, int kind, int day, int home, int away) {
    fixtureList[index << 2] = (short) kind;
    fixtureList[(index << 2)+1] = (short) day;
    fixtureList[(index << 2)+2] = (short) home;
    fixtureList[(index << 2)+3] = (short) away;
  }


  private void applySavedChanges(Profile p) {
    // The "S" entry holds 12 bytes laid out as in saveAttribute, and the "F" entry holds the name.
    if (cache.containsKey(p.ids[0]+"S")) {
      byte[] overrides = (byte[]) cache.get(p.ids[0]+"S");
      for (int i = 0; i < overrides.length; i++) {
        // -6 marks an attribute that was never overridden
        if (overrides[i] != -6) {
          switch (i) {
            case 0:
              p.team = overrides[0];
              break;
            case 1:
              p.kind = overrides[1];
              break;
            case 2:
              p.slot = overrides[2];
              break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
              p.stats[i] = overrides[i];
              break;
            case 10:
              p.price = overrides[10];
              break;
          }
        }
      }
    }
    if (cache.containsKey(p.ids[0]+"F")) {
      p.name = (String) cache.get(p.ids[0]+"F");
    }
  }


  private void saveAttribute(Profile p, int attribute, byte value, String name) {
    byte[] overrides = null;
    // Only units with a non-negative id are cached. Attributes of 100 and above use no byte
    // record.
    if (p.ids[0] > -1 && attribute < 100) {
      if (cache.containsKey(p.ids[0]+"S")) {
        overrides = (byte[]) cache.get(p.ids[0]+"S");
      } else {
        overrides = new byte[12];
        for (int i = 0; i < overrides.length; i++) {
          overrides[i] = -6;
        }
      }
    }
    switch (attribute) {
      case 0:
        if (p.ids[0] > -1) {
          overrides[0] = value;
          if (p.team != value && value > -1) {
            // Club changes go to two 64-bit masks: values 0 to 63 go to changedClubsLow, and 64 to
            // 127 go to changedClubsHigh at bit value - 64. A move to -1 (no club) marks neither.
            if (value < 64) {
              changedClubsLow|= (1L << value);
            } else {
              changedClubsHigh|= (1L << (value-64));
            }
          }
        }
        p.team = value;
        break;
      case 1:
        p.kind = value;
        if (p.ids[0] > -1) {
          overrides[1] = value;
        }
        break;
      case 2:
        p.slot = value;
        if (p.ids[0] > -1) {
          overrides[2] = value;
        }
        break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 11:
        // Stat values outside 0 to 99 are ignored without any change.
        if (value >= 0 && value < 100) {
          p.stats[attribute] = value;
          if (p.ids[0] > -1) {
            overrides[attribute] = value;
          }
        }
        break;
      case 10:
        p.price = value;
        if (p.ids[0] > -1) {
          overrides[10] = value;
        }
        break;
      case 102:
        p.name = name;
        if (p.ids[0] > -1) {
          cache.put(p.ids[0]+"F", name);
        }
        break;
    }
    if (p.ids[0] > -1 && attribute < 100) {
      cache.put(p.ids[0]+"S", overrides);
    }
  }

    /**
     * Parses a resource laid out as a decimal count, a ':' and then that many runs of ASCII
     * letters, each ended by any other byte. Any exception is swallowed; pageLayouts may then be
     * null or hold null entries past the failure.
     */
    private void loadPageLayouts() {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Utils.getResource(131103)));
            int remaining = in.available();
            StringBuffer buf = new StringBuffer();
            char c = (char) in.read();

            // Parse count
            while (c != ':') {
                buf.append(c);
                c = (char) in.read();
            }
            int count = Integer.parseInt(buf.toString());
            remaining--;

            remaining--;

            // Parse strings
            pageLayouts = new String[count];
            for (int i = 0; i < count; i++) {
                buf = new StringBuffer();
                while (true) {
                    Utils.updateOrbit(false);

                    // Once the byte budget is spent, each remaining entry becomes an empty string.
                    if (remaining == 0) break;

                    c = (char) in.read();
                    remaining--;
                    if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) break;
                    buf.append(c);
                }
                pageLayouts[i] = buf.toString();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Levels under 40 map to 2, others to level - 40: 39 gives 2, 40 gives 0, 47 gives 7.
     */
    private static int playerValue(Profile unit) {
        if (unit.getRating() < 40) {
            return 2;
        }
        return unit.getRating() - 40;
    }

    /**
     * The page selects its markup string from pageLayouts, so loadPageLayouts must have run and page
     * must be below pageLayouts.length. A negative page still clears the entry tables but changes
     * nothing else.
     */
    private void showPage(int page) {
        releasePage();

        if (page < 0) return;

        currentPage = page;
        markup = pageLayouts[currentPage];

        // These are the default soft keys; many cases below override them.
        if (currentPage == 0) softKeys = 6;
        else softKeys = 3;

        switch (currentPage) {
            case 0: {
                String[] data = new String[5];
                data[0] = clubNameOf(clubId);

                data[1] = calendar.get(Calendar.DAY_OF_MONTH) + " " +
                        Utils.labels[96 + calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);
                Calendar newCal = Calendar.getInstance();
                short nextMatchDay = -1;
                // The search starts after lastResolvedFixture and stops at the first match with
                // the club on either side.
                for (int i = lastResolvedFixture + 1; i < fixtureList.length >> 2; i++)
                    if (fixtureList[(i << 2) + 2] == clubId || fixtureList[(i << 2) + 3] == clubId) {
                        nextMatchDay = fixtureList[(i << 2) + 1];
                        break;
                    }
                // The day difference becomes milliseconds, and the long literal keeps the product
                // in long arithmetic. With currentDay 30, seasonStartDay 10 and a fixture on day 25,
                // the date is 5 days ahead. If no later fixture involves the club, nextMatchDay
                // stays -1 and is used as is.
                newCal.setTime(new Date(calendar.getTime().getTime() + (nextMatchDay - (currentDay - seasonStartDay)) * 86400000L));
                data[2] = Utils.labels[284];
                data[3] = newCal.get(Calendar.DAY_OF_MONTH) + " " + Utils.labels[96 + newCal.get(Calendar.MONTH)] + " " + newCal.get(Calendar.YEAR);
                // leaguePosition is zero-based. Label 331 replaces it before the first round, when
                // lastResolvedFixture is -1.
                data[4] = Utils.labels[285] + (lastResolvedFixture == -1 ? Utils.labels[331] : (leaguePosition + 1) + " ");

                layoutLabels(data, 192, -1, -1, null);
                listCursor = -1;
                selectedUnit = 0;
                clubListSelection = 0;
            }
            break;
            case 1:
                startTextInput(managerName, Utils.labels[251]);
                break;
            case 2: {
                String[] options = {Utils.labels[244]};
                String[] desc = {Utils.labels[245], Utils.labels[246], Utils.labels[247]};
                initList(options, desc, layoutSizes[2], layoutSizes[3], 0, false, 0);
            }
            break;
            case 3:
                initTextPanel(Utils.labels[248 + difficultyLevel], new String[]{Utils.labels[245 + difficultyLevel]}, (availableHeight / 5) << 2);
                break;
            case 4: {
                String progressText = null;

                if (dialogId == 0) {
                    progressText = Utils.labels[342];
                    // softKeys was set to 3 above for this page, so savedSoftKeys records 3 as the
                    // soft keys to return to.
                    savedSoftKeys = softKeys;
                    softKeys = 1;
                } else if (dialogId == 1 || dialogId == 3) {
                    // The name is read before searchResults is cleared; swapping these two lines would
                    // throw.
                    progressText = Utils.formatText(344, new String[]{searchResults[0].name});
                    searchResults = null;
                    softKeys = 2;
                } else if (dialogId == 11) {
                    progressText = Utils.labels[118];
                    savedSoftKeys = softKeys;
                    softKeys = 1;
                } else if (dialogId == 15) {
                    progressText = Utils.labels[363];
                    savedSoftKeys = softKeys;
                    softKeys = 1;
                } else if (dialogId == 17) {
                    savedSoftKeys = 3;
                    softKeys = 2;
                    progressText = Utils.formatText(344, new String[]{youthPlayers[selectedUnit].name});
                } else if (dialogId == 2) {
                    softKeys = 3;
                    progressText = Utils.formatText(343, new String[]{youthPlayers[selectedUnit].name, formatMoney(playerValue(youthPlayers[selectedUnit]), 1000)});
                } else if (dialogId == 0) progressText = Utils.labels[342];
                else if (dialogId == 4) {
                    // Shift binds tighter than &, so both fields come from pendingUpgrade >> 3 and
                    // differ only in their mask: pendingUpgrade 0x1F8 gives 63 for both.
                    progressText = Utils.formatText(280, new String[]{formatMoney(pendingUpgrade >> 3 & 0xFFFF, 1000000), stadiumSeats + "000", (pendingUpgrade >> 3 & 0xFF) + "000"});
                } else if (dialogId == 5) progressText = Utils.labels[281];
                else if (dialogId == 6) progressText = Utils.labels[282];
                else if (dialogId == 12) {
                    int type = inboxMessages[(openedMessage << 2) + 2];
                    // The fee (int 4 of the offer's five ints) is shown as money; type, the offer's
                    // index, comes from slot 2 of the opened message.
                    progressText = Utils.formatText(347, new String[]{offerNames[type], formatMoney(transferOffers[type * 5 + 4], 1000)});
                } else if (dialogId == 14 || dialogId == 18) {
                    progressText = Utils.labels[349];
                    softKeys = 1;
                } else if (dialogId == 19) {
                    progressText = Utils.labels[352];
                    softKeys = 1;
                } else if (dialogId == 13) {
                    progressText = Utils.labels[348];
                    softKeys = 1;
                } else if (dialogId == 7) {
                    softKeys = 1;
                    progressText = Utils.labels[345];
                } else if (dialogId == 8) {
                    progressText = Utils.labels[346];
                } else if (dialogId == 9) {
                    progressText = Utils.formatText(364, new String[]{players[selectedUnit].name});
                } else if (dialogId == 16) {
                    progressText = Utils.labels[350];
                    softKeys = 1;
                }

                initTextPanel(progressText, null, layoutSizes[1]);
            }
            break;
            case 5: {
                // Label 1 must hold a decimal byte. Negative values are raised to 0, and a
                // non-number throws NumberFormatException.
                int index = Math.max(0, Byte.parseByte(Utils.labels[1]));
                initList(leagueNames, clubNames[index], 192, (availableHeight / 5) << 2, index, false, 0);
            }
            break;
            case 6:
                initList(null, playerNames(searchResults, searchResults.length), layoutSizes[2], layoutSizes[3], -1, false, 0);
                break;
            case 7: {
                Profile player = null;
                // pageVariant must be 0 to 3; any other value leaves player null.
                if (pageVariant == 0 || pageVariant == 2) player = searchResults[selectedUnit];
                else if (pageVariant == 1) {
                    player = players[selectedUnit];
                    savedSoftKeys = softKeys;
                    softKeys = 1;
                } else if (pageVariant == 3) {
                    player = youthPlayers[selectedUnit];
                    softKeys = 3;
                }

                layoutLabels(new String[]{player.name}, 180, -1, -1, null);
                setPitchDots((byte[]) null, player.stats[0]);
                // The list fills the row beside the pitch ('C' cell, as wide as pitchPanel) with
                // three gaps of 8.
                int infoWidth = 240 - pitchPanel.width - 24;
                String[] info = new String[17];
                info[0] = Utils.labels[116] + ": " + clubNameOf(player.team);
                info[1] = Utils.labels[115] + ": " + Utils.labels[108 + locateClub(player.team)[0]];
                // The high nibble of stats[0] selects a label from 132 on. A stats[1] of -1 stands
                // for no second entry.
                info[2] = Utils.labels[319] + ": " + Utils.labels[132 + (player.stats[0] >> 4)];
                info[3] = Utils.labels[320] + ": " + (player.stats[1] != -1 ? Utils.labels[132 + (player.stats[1] >> 4)] : Utils.labels[331]);
                info[4] = Utils.labels[317] + ": " + player.stats[11];
                info[5] = Utils.labels[321] + ":";
                info[6] = "#" + player.stats[3];
                info[7] = Utils.labels[322] + ":";
                info[8] = "#" + player.stats[4];
                info[9] = Utils.labels[324] + ":";
                info[10] = "#" + player.stats[7];
                info[11] = Utils.labels[325] + ":";
                info[12] = "#" + player.stats[8];
                info[13] = Utils.labels[326] + ":";
                info[14] = "#" + player.stats[6];
                info[15] = Utils.labels[151] + ":";
                info[16] = "#" + player.stats[5];

                initList(null, info, infoWidth, layoutSizes[19], -1, false, 0);
            }
            break;
            case 8: {
                Profile[] opponents;
                // Shows the opposing side: the away list when the club plays at home.
                if (homeTeamId == clubId) opponents = awayPlayers;
                else opponents = homeLineup;
                String[] names = playerNames(opponents, 16);
                String[] sections = positionLabels(opponents, 16);
                String[][] data = new String[names.length][2];
                for (int i = 0; i < data.length; i++) {
                    data[i][0] = names[i];
                    data[i][1] = "%" + sections[i];
                }
                String[] heading = {formatShortLabel(homeTeamId == clubId ? awayId : homeTeamId)};
                initTable(data, layoutSizes[16], availableHeight - 2 - pitchPanel.height, heading, selectedUnit);

                dotRoles = new byte[11];
                // opponents needs at least 16 entries; the first 11 also supply colors.
                for (int i = 0; i < dotRoles.length; i++) dotRoles[i] = (byte) (opponents[i].stats[0] >> 4);
                // The low nibble of the opponent's tactic picks one of 16 patterns.
                setPitchDots(formationDots[(homeTeamId == clubId ? awayTactic : homeTactic) & 15], -1);
                pitchHighlight = selectedUnit;
                softKeys = 1;
            }
            break;
            case 9: {
                int code = seasonVerdict();
                int textId;
                String[] args = new String[0];

                if (code == -99) {
                    textId = 316;
                    args = new String[]{managerName, buildSummary(), Utils.labels[2]};
                } else if (code == 12) {
                    textId = 314;
                    args = new String[]{managerName};
                } else if (code == 11) {
                    textId = 313;
                } else if (code == 10) {
                    textId = 312;
                } else {
                    textId = 315;
                    args = new String[]{clubNameOf(clubId)};
                }

                initTextPanel(Utils.formatText(textId, args), null, layoutSizes[1]);
                softKeys = 2;
            }
            break;
            case 10: {
                StringBuffer sb = new StringBuffer();
                // Flag 0x02 wins over 0x04, which wins over 0x01. With none set, the label starts
                // with a space.
                if ((fixtureList[currentFixture << 2] & 0x02) != 0) sb.append(Utils.labels[336]);
                else if ((fixtureList[currentFixture << 2] & 0x04) != 0) sb.append(Utils.labels[337]);
                else if ((fixtureList[currentFixture << 2] & 0x01) != 0) sb.append(Utils.labels[338]);
                sb.append(' ');
                sb.append(Utils.labels[77]);
                layoutLabels(new String[]{clubNameOf(fixtureList[(currentFixture << 2) + 2]), " - ", clubNameOf(fixtureList[(currentFixture << 2) + 3])}, 180, fixtureList[(currentFixture << 2) + 2], fixtureList[(currentFixture << 2) + 3], sb.toString());
                initPopup(new String[]{Utils.labels[270], Utils.labels[271]}, 200, 200, 120, 160 + (labelsHeight >> 1), 1, false);
            }
            break;
            case 11: {
                // Home goals sit in the high byte of the score and away goals in its low four
                // bits: 0x0302 shows 3 - 2.
                layoutLabels(new String[]{clubNameOf(fixtureList[(currentFixture << 2) + 2]), (fixtureScores[currentFixture] >> 8) + " - " + (fixtureScores[currentFixture] & 0xF) + (decidedOnPenalties ? " (" + Utils.labels[380] + ")" : ""), clubNameOf(fixtureList[(currentFixture << 2) + 3])}, 180, fixtureList[(currentFixture << 2) + 2], fixtureList[(currentFixture << 2) + 3], Utils.labels[332]);

                savedSoftKeys = softKeys;
                softKeys = 3;
            }
            break;
            case 12: {
                String[] homeEvents = matchReport[0];
                String[] awayEvents = matchReport[1];
                int rowCount = homeEvents != null ? homeEvents.length : 0;

                String[][] rows;
                // An empty report still gets one blank row, so the table is never empty.
                if (rowCount == 0) {
                    rows = new String[1][2];
                    rows[0][0] = " ";
                    rows[0][1] = " ";
                } else {
                    // A trailing row that is blank in both columns is dropped, unless it is the
                    // only one.
                    if (rowCount > 1 && homeEvents[rowCount - 1].equals(" ") && awayEvents[rowCount - 1].equals(" ")) rowCount--;

                    rows = new String[rowCount][2];
                    for (int i = 0; i < rows.length; i++) {
                        if (homeEvents != null && i < homeEvents.length) rows[i][0] = homeEvents[i];
                        else rows[i][0] = " ";

                        if (awayEvents != null && i < awayEvents.length) rows[i][1] = awayEvents[i];
                        else rows[i][1] = " ";
                    }
                }

                iconMode = true;
                initTable(rows, 192, (availableHeight / 5) << 2, new String[]{abbreviate(homeName) + " " + (fixtureScores[currentFixture] >> 8), (fixtureScores[currentFixture] & 0xF) + " " + abbreviate(awayLabel)}, 0);
                softKeys = 1;
            }
            break;
            case 13: {
                String[] rows = new String[7];
                for (int i = 0; i < 7; i++) {
                    rows[i] = Utils.labels[i + 371];
                }
                String matchTitle = homeName + " - " + awayLabel;
                int height = (availableHeight / 5) << 2;
                statsTitle = matchTitle;
                statsLabels = rows;
                statsValues = matchStats;
                statsWidth = 200;
                barHeight = Utils.lineHeight[0] + 1;
                rowHeight = barHeight << 1;
                topRow = 0;
                if (statsTitle != null) {
                    // Title space comes out of the height before the number of visible rows is
                    // worked out.
                    height -= Utils.lineHeight[2] + 3;
                    initTitleMarquee(statsTitle, statsWidth - 2 - (borderWidth << 1));
                }
                // rowHeight is two text lines, so each row takes double height. When all rows fit,
                // scrollSteps keeps whatever value it held before.
                visibleCount = height / rowHeight;
                if (visibleCount > statsLabels.length) {
                    visibleCount = statsLabels.length;
                } else {
                    scrollSteps = statsLabels.length - visibleCount;
                    scrollSteps++;
                }
                statsHeight = visibleCount * rowHeight + (borderHeight << 1) + 2;
                scrollTrackHeight = statsHeight - (borderHeight << 1);
                // Thumb height is kept in 1/64 units: a track of 100 over 4 steps gives 1600, that
                // is 25.
                thumbSize = (scrollTrackHeight << 6) / scrollSteps;
                scrollTarget = 0;
                scrollPos = 0;
                // The title height is added after the track is sized, so the track spans only the
                // rows.
                if (statsTitle != null) {
                    statsHeight += Utils.lineHeight[2] + 3;
                }
                softKeys = 1;
            }
            break;
            case 14: {
                showFixtureGroup(lastResolvedFixture == -1 ? 0 : lastResolvedFixture, 0);
                softKeys = 1;
            }
            break;
            case 15: {
                initForm(new String[]{Utils.labels[28], Utils.labels[339]}, new int[]{2, 4}, new int[]{0, searchResults[selectedUnit].price & 0xFFFF}, new int[]{-1, -1, -1, -1}, new String[][]{{searchResults[selectedUnit].name}, null}, 180, 212);
            }
            break;
            case 16: {
                busy = true;
                showOverlay();
                if (pageVariant == 10) {
                    searchResults = new Profile[]{players[selectedUnit]};
                } else {
                    // The opened message's slot 2 picks the offer, and its int 1 the player to find.
                    searchResults = searchPlayers(-1, -1, -1, -1, -1, -1, transferOffers[inboxMessages[(openedMessage << 2) + 2] * 5 + 1], false);
                }
                // searchResults needs at least one profile; its first supplies the name and rank.
                initForm(new String[]{Utils.labels[28], Utils.labels[123], Utils.labels[340]}, new int[]{2, 4, 6}, new int[]{0, playerValue(searchResults[0]), 2}, new int[]{-1, -1, -1, 200, 1, 5}, new String[][]{{searchResults[0].name}, null, null}, 180, 212);
                hideOverlay();
                busy = false;
            }
            break;
            case 17: {
                String[] topLabels = {"@", Utils.labels[168], Utils.labels[169]};
                String[][] table = new String[messageCount][3];
                rowMarks = new byte[messageCount];
                // Messages are listed newest first: message i lands in row off - i, and a selected
                // message maps to its row the same way.
                int off = messageCount - 1;
                Calendar day = Calendar.getInstance();
                for (int i = off; i >= 0; i--) {
                    int j = i << 2;

                    // Bit i of unreadMessages flags message i as unread.
                    table[off - i][0] = (unreadMessages & (1 << i)) == (1 << i) ? "@" : " ";
                    table[off - i][1] = messageSubject(inboxMessages[j] & 0xFFFF);
                    // The message day minus currentDay, in days, is added to the calendar date.
                    day.setTime(new Date(calendar.getTime().getTime() + (inboxMessages[j + 1] - currentDay) * 86400000L));
                    table[off - i][2] = day.get(Calendar.DAY_OF_MONTH) + " " +
                            Utils.labels[96 + day.get(Calendar.MONTH)] + " " + day.get(Calendar.YEAR);

                    if ((unreadMessages & (1 << i)) == (1 << i)) {
                        // Only unread messages get a mark, chosen by content id range. Id 217 and
                        // every unlisted id fall to -1.
                        switch (inboxMessages[j] & 0xFFFF) {
                            case 187:
                            case 188:
                            case 189:
                            case 190:
                            case 191:
                            case 192:
                            case 193:
                            case 194:
                            case 195:
                            case 196:
                            case 197:
                                rowMarks[off - i] = 0;
                                break;
                            case 198:
                            case 199:
                            case 200:
                            case 201:
                            case 202:
                            case 203:
                            case 204:
                            case 205:
                            case 206:
                            case 207:
                            case 208:
                            case 209:
                                rowMarks[off - i] = 1;
                                break;
                            case 210:
                            case 211:
                            case 212:
                            case 213:
                            case 214:
                            case 215:
                            case 216:
                            case 218:
                            case 219:
                            case 220:
                            case 345:
                            case 398:
                                rowMarks[off - i] = 2;
                                break;
                            default:
                                rowMarks[off - i] = -1;
                        }
                    } else {
                        rowMarks[off - i] = -1;
                    }
                }
                initTable(table, 210, layoutSizes[15], topLabels, openedMessage < 0 ? 0 : off - openedMessage);
                // The selection is used once and then cleared.
                openedMessage = -1;
                softKeys = 3;
            }
            break;
            case 18: {
                int count = 0;
                for (int i = 0; i < 4; i++)
                    if (messageArgs[(openedMessage << 2) + i] != null) count++;
                String[] params = null;
                if (count != 0) {
                    params = new String[count];
                    System.arraycopy(messageArgs, openedMessage << 2, params, 0, count);
                }
                int contentID = inboxMessages[openedMessage << 2] & 0xFFFF;
                // The arithmetic shift keeps the sign of the default answer stored above bit 15.
                int defaultAnswer = inboxMessages[openedMessage << 2] >> 16;
                String msg;
                if (count > 0) {
                    msg = Utils.formatText(contentID, params);
                } else {
                    msg = Utils.labels[contentID];
                }
                initTextPanel(msg, new String[]{messageSubject(contentID)}, layoutSizes[1]);
                // These messages wait for an answer; all others return to the saved soft keys.
                if (defaultAnswer == 4 || defaultAnswer == 1 || contentID == 210) {
                    awaitingAnswer = 1;
                } else {
                    savedSoftKeys = softKeys;
                    softKeys = 1;
                }
            }
            break;
            case 19: {
                setViewDate(calendar);
                softKeys = 1;
            }
            break;
            case 20: {
                String[] columnTitles = {" ", " ", Utils.labels[161], Utils.labels[162], Utils.labels[163], Utils.labels[164], Utils.labels[165], Utils.labels[166], Utils.labels[167]};
                String[][] table = new String[clubNames[leagueIndex].length][9];
                rowMarks = new byte[clubNames[leagueIndex].length];
                for (int i = 0; i < table.length; i++) {
                    table[i][0] = i + 1 + "";

                    // leagueTable holds eight bytes per club: its id, then seven figures shown in
                    // the columns that follow.
                    table[i][1] = clubNameOf(leagueTable[i << 3]);

                    for (int j = 1; j < 8; j++) {
                        String s = leagueTable[(i << 3) + j] + "";
                        // A single character gets a leading space, so one- and two-digit figures
                        // line up.
                        if (s.length() < 2) s = ' ' + s;
                        table[i][j + 1] = s;
                    }

                    // The high nibble of tableZones sizes the top band. The next band of the same
                    // size gets mark 1, and the last (tableZones & 0xF) rows get mark 2. With 0x23
                    // over 20 rows, rows 0–1 get 0, rows 2–3 get 1 and rows 17–19 get 2.
                    if (i < (tableZones >> 4)) rowMarks[i] = 0;
                    else {
                        if (i < ((tableZones >> 4) << 1)) rowMarks[i] = 1;
                        else {
                            if (i > rowMarks.length - 1 - (tableZones & 0xF)) rowMarks[i] = 2;
                            else rowMarks[i] = -1;
                        }
                    }
                }

                initTable(table, 192, layoutSizes[15], columnTitles, 0);
                softKeys = 1;
            }
            break;
            case 21:
            case 22: {
                // The page number doubles as the settings id, so 21 and 22 open different
                // settings.
                int settingsId = currentPage;
                pageVariant = 0;
                buildCupPage(settingsId, 0);
                softKeys = 1;
            }
            break;
            case 23: {
                String[][] rows = new String[5][2];
                rows[0][0] = Utils.labels[239];
                rows[0][1] = formatMoney(cash, 1000);

                rows[1][0] = Utils.labels[240];
                rows[1][1] = ticketIncome == 0 ? Utils.labels[331] : formatMoney(ticketIncome, 1000);

                rows[2][0] = Utils.labels[241];
                rows[2][1] = wageCosts == 0 ? Utils.labels[331] : formatMoney(wageCosts, 1000);

                rows[3][0] = Utils.labels[242];
                rows[3][1] = formatMoney(playerSales, 1000);

                rows[4][0] = Utils.labels[243];
                rows[4][1] = formatMoney(playerPurchases, 1000);

                rowMarks = new byte[5];
                rowMarks[0] = -1;
                rowMarks[1] = 0;
                rowMarks[2] = 2;
                rowMarks[3] = 0;
                rowMarks[4] = 2;
                initTable(rows, 192, (availableHeight / 5) << 2, new String[]{Utils.labels[238], " "}, 0);
                softKeys = 1;
            }
            break;
            case 24: {
                StringBuffer buf = new StringBuffer();
                buf.append(managerName);
                buf.append('\n');
                buf.append(Utils.labels[245 + difficultyLevel]);
                buf.append('\n');
                buf.append(clubNameOf(clubId));
                buf.append('\n');
                buf.append(Utils.labels[378]);
                buf.append('\n');
                buf.append(buildSummary());

                initTextPanel(buf.toString(), null, layoutSizes[1]);

                savedSoftKeys = softKeys;
                softKeys = 1;
            }
            break;
            case 25: {
                String[] names = playerNames(players, squadSize);
                String[] sections = positionLabels(players, squadSize);
                int colCount = 3;

                for (int i = 0; i < playerConditions.length; i++) {
                    // The fourth column appears only if some player carries one of the three
                    // status flags.
                    if ((playerConditions[i] & 0x0F) != 15 || ((playerConditions[i] >> 10) & 3) != 0 || ((playerConditions[i] >> 12) & 0x07) == 4) {
                        colCount = 4;
                        break;
                    }
                }

                int formation = teamTactics & 0x0F;
                byte[] formationRecord = readFormation(formation);

                String[][] rows = new String[names.length][colCount];
                rowMarks = new byte[names.length];
                for (int i = 0; i < rows.length; i++) {
                    rows[i][0] = names[i];
                    rows[i][1] = "%" + sections[i];
                    rows[i][2] = players[i].getRating() + "";
                    if (colCount == 4) {
                        // The first matching flag wins: low nibble not 15, then bits 10–11 set,
                        // then bits 12–14 equal to 4.
                        if ((playerConditions[i] & 0x0F) != 15) rows[i][3] = "#I";
                        else if (((playerConditions[i] >> 10) & 3) != 0) rows[i][3] = "#S";
                        else if (((playerConditions[i] >> 12) & 0x07) == 4) rows[i][3] = "#Y";
                        else rows[i][3] = " ";
                    }

                    // Rows 0–10 take 3 plus the high nibble of their pattern byte, so
                    // formationRecord needs 11 entries. Rows 11–15 get 7 and later rows get none.
                    if (i > 15) rowMarks[i] = -1;
                    else if (i > 10) rowMarks[i] = 7;
                    else rowMarks[i] = (byte) (3 + (formationRecord[i] >> 4));
                }
                String[] heading = {formatShortLabel(clubId)};
                initTable(rows, layoutSizes[16], availableHeight - 2 - pitchPanel.height, heading, selectedUnit);
                dotRoles = new byte[11];
                for (int i = 0; i < dotRoles.length; i++) dotRoles[i] = (byte) (players[i].stats[0] >> 4);
                setPitchDots(formationDots[formation], -1);
                pitchHighlight = selectedUnit;
            }
            break;
            case 26:
                setupTactics(teamTactics);
                break;
            case 27:
                setupSetPieces();
                break;
            case 28: {
                String[][] rows = new String[squadSize][2];
                for (int i = 0; i < squadSize; i++) {
                    rows[i][0] = players[i].name;
                    rows[i][1] = "%" + Utils.labels[132 + (players[i].stats[0] >> 4)];
                }
                initTable(rows, layoutSizes[2], layoutSizes[3], null, 0);
            }
            break;
            case 29: {
                setupTraining(true);
                softKeys = 1;
            }
            break;
            case 30: {
                setupTraining(false);
                softKeys = 1;
            }
            break;
            case 31: {
                int[][] positionData = new int[6][16];
                for (int i = 0; i < 6; i++)
                    for (int j = 0; j < 8; j++) {
                        // Each row alternates slot index and pattern value: [0, p0, 1, p1, ... 7,
                        // p7].
                        positionData[i][j << 1] = j;
                        positionData[i][(j << 1) + 1] = skillHistory[0][i][j];
                    }
                skillChart = positionData;
                initList(null, playerNames(players, squadSize), layoutSizes[16], layoutSizes[17], 0, false, 0);
                anchor = 0;
            }
            break;
            case 32: {
                String[] options = new String[leagueNames.length + 1];
                options[0] = Utils.labels[126];
                System.arraycopy(leagueNames, 0, options, 1, leagueNames.length);

                String[] desc = new String[5];
                desc[0] = Utils.labels[126];
                // Copies labels 132 to 135 after the leading entry.
                System.arraycopy(Utils.labels, 132, desc, 1, 4);

                String[] texts = {Utils.labels[115], Utils.labels[318], Utils.labels[122] + " " + Utils.labels[120], Utils.labels[121] + " " + Utils.labels[120]};

                String[][] data = new String[][]{options, desc, null, null};

                int[] codes = {0, 0, 4, 4};
                // Two ints per field; the two amount fields run from 1 to balance.
                int[] values = {-1, -1, -1, -1, 1, cash, 1, cash};
                initForm(texts, codes, new int[]{0, 0, 0, 0}, values, data, layoutSizes[12], layoutSizes[13]);

                // A stored selection is applied once, after initForm has run, and then dropped.
                if (searchCriteria != null) {
                    formValues = searchCriteria;
                    searchCriteria = null;
                }
            }
            break;
            case 33: {
                String[] names = playerNames(searchResults, searchResults.length);
                String[] sections = positionLabels(searchResults, searchResults.length);
                String[][] rows = new String[names.length][3];
                for (int i = 0; i < rows.length; i++) {
                    rows[i][0] = names[i];
                    rows[i][1] = "%" + sections[i];
                    rows[i][2] = searchResults[i].getRating() + "";
                }

                initTable(rows, layoutSizes[2], layoutSizes[3], null, selectedUnit);
            }
            break;
            case 34: {
                // clubListSelection keeps a league index from bit 16 up and the chosen item in its
                // low byte, with 0 meaning the club's own league: 0x00020005 gives league 2, item
                // 5.
                initList(leagueNames, clubNames[clubListSelection == 0 ? leagueIndex : clubListSelection >> 16], layoutSizes[2], layoutSizes[3], clubListSelection == 0 ? leagueIndex : clubListSelection >> 16, true, clubListSelection & 0xFF);

                if (tabIndex == leagueIndex) for (int i = 0; i < clubMeta[tabIndex].length; i++) {
                    // clubMeta keeps four ints per club with the club id first; the cursor lands
                    // on the club's own row.
                    if (clubId == clubMeta[tabIndex][i << 2]) {
                        anchor = (byte) i;
                        break;
                    }
                }
            }
            break;
            case 35: {
                String[][] rows = new String[squadSize][2];
                for (int i = 0; i < rows.length; i++) {
                    rows[i][0] = players[i].name;
                    rows[i][1] = transferStatus[players[i].slot << 2] != 0 ? Utils.labels[125] : " ";
                }
                // Row 0 carries label 125 only while initTable runs, then gets its flag-based
                // value back.
                rows[0][1] = Utils.labels[125];
                initTable(rows, layoutSizes[14], layoutSizes[15], null, 0);
                rows[0][1] = transferStatus[players[0].slot << 2] != 0 ? Utils.labels[125] : " ";
            }
            break;
            case 36: {
                String[][] rows = new String[squadSize][5];

                for (int i = 0; i < rows.length; i++) {
                    rows[i][0] = players[i].name;
                    rows[i][1] = players[i].getRating() + "";
                    // The contract end year is the current year plus the years left.
                    rows[i][2] = "" + (calendar.get(Calendar.YEAR) + contractYears[i]);
                    rows[i][3] = formatMoney(playerWages[i], 1000);
                    // The low 16 bits are read as unsigned, so all sixteen bits set gives 65535.
                    rows[i][4] = formatMoney(players[i].price & 0xFFFF, 1000);
                }
                String[] header = {Utils.labels[251], Utils.labels[252], Utils.labels[124], Utils.labels[123], Utils.labels[120]};
                initTable(rows, layoutSizes[14], layoutSizes[15], header, selectedUnit);
                selectedUnit = 0;
            }
            break;
            case 37: {
                String[][] rows = new String[youthPlayers.length][4];
                String[] sections = positionLabels(youthPlayers, youthPlayers.length);
                for (int i = 0; i < rows.length; i++) {
                    rows[i][0] = youthPlayers[i].name;
                    rows[i][1] = youthPlayers[i].stats[11] + "";
                    rows[i][2] = "%" + sections[i];
                    rows[i][3] = youthPlayers[i].getRating() + "";
                }
                String[] header = {Utils.labels[251], Utils.labels[317], Utils.labels[319], Utils.labels[252]};
                initTable(rows, 192, layoutSizes[15], header, selectedUnit);
                selectedUnit = 0;
                softKeys = 3;
            }
            break;
            case 38: {
                String[][] rows = new String[5][3];
                for (int i = 0; i < 5; i++) {
                    rows[i][0] = Utils.labels[i + 255];
                    // The high 16 bits pick a label from 260 on; the low 16 bits are the amount,
                    // in thousands like the balance it is taken from each week (payWages).
                    rows[i][1] = Utils.labels[260 + (staffContracts[i] >> 16)];
                    rows[i][2] = formatMoney(staffContracts[i] & 0xFFFF, 1000);
                }
                initTable(rows, layoutSizes[14], layoutSizes[15], new String[]{Utils.labels[253]}, 0);
            }
            break;
            case 39: {
                String[][] rows = new String[4][3];
                for (int i = 0; i < 4; i++) {
                    rows[i][0] = Utils.labels[255 + selectedUnit];
                    rows[i][1] = Utils.labels[i + 260];
                    // Amounts step by 100 thousand: 100K, 200K, 300K, 400K.
                    rows[i][2] = formatMoney((i + 1) * 100, 1000);
                }
                initTable(rows, layoutSizes[14], layoutSizes[15], new String[]{Utils.labels[254]}, 0);
            }
            break;
            case 40: {
                StringBuffer buf = new StringBuffer();
                buf.append(Utils.getText(274));
                // & 0xFF shows the byte as 0 to 255 rather than as a negative number.
                buf.append(stadiumSeats & 0xFF);
                buf.append('K');
                buf.append('\n');

                buf.append(Utils.getText(276));
                buf.append(recordCrowd & 0xFF);
                // The unit is appended only to a nonzero extra figure.
                if ((recordCrowd & 0xFF) != 0) buf.append('K');
                buf.append('\n');

                initTextPanel(buf.toString(), new String[]{Utils.labels[273]}, layoutSizes[1]);
                setupPanel(stadiumLevel, availableHeight - textPanelHeight - 6);
                savedSoftKeys = softKeys;
                softKeys = 1;
            }
            break;
            case 41: {
                String[] branches = null;
                // stadiumLevel must be 0 to 2; any other value leaves branches null.
                switch (stadiumLevel) {
                    case 0:
                        branches = new String[]{Utils.formatText(272, new String[]{"A"}), Utils.formatText(272, new String[]{"B"}), Utils.formatText(272, new String[]{"C"})};
                        break;
                    case 1:
                        branches = new String[]{Utils.formatText(272, new String[]{"B"}), Utils.formatText(272, new String[]{"C"})};
                        break;
                    case 2:
                        branches = new String[]{Utils.formatText(272, new String[]{"C"})};
                        break;
                }
                if (branches == null) {
                    initTextPanel(Utils.labels[274] + (stadiumSeats & 0xFF) + 'K', null, layoutSizes[1]);
                    setupPanel(stadiumLevel, availableHeight - textPanelHeight - 6);
                    break;
                }

                // The letter at the end of the first option becomes 1 to 3 (A to C), so label 272
                // must end with its argument: branch 1 gives B, which gives 2.
                int value = computeCost(stadiumSeats, branches[0].charAt(branches[0].length() - 1) - 'A' + 1);

                StringBuffer buf = new StringBuffer();
                buf.append(Utils.labels[274]);
                buf.append(value);
                buf.append('K');
                buf.append('\n');

                buf.append(Utils.labels[275]);
                buf.append(formatMoney(value, 1000000));

                initTextPanel(buf.toString(), branches, layoutSizes[1]);
                setupPanel(branches[0].charAt(branches[0].length() - 1) - 'A' + 1, availableHeight - textPanelHeight - 6);
            }
            break;
        }

        // Measure each 'r'-separated row of the layout string; 'c' marks spread the row out
        int totalHeight = 0;
        // Text before the first 'r' is never measured. With no 'r' at all, start is -1, so the
        // whole string becomes a single row.
        int start = markup.indexOf('r');
        int end = markup.indexOf('r', start + 1);
        if (end < 0) end = markup.length();
        // There is room for three rows only; a layout string with a fourth row would index past
        // this array.
        rowWidths = new int[3];
        int row = 0;
        String[] slots = new String[2];

        while (true) {
            rowWidths[row] = 0;
            String seg = markup.substring(start + 1, end);
            int spreadMarks = 0;
            int markPos = seg.indexOf('c');
            while (markPos != -1) {
                spreadMarks++;
                markPos = seg.indexOf('c', markPos + 1);
            }
            char[] chars = seg.toCharArray();
            int tallest = 0;
            for (int j = 0; j < chars.length; j++) {
                char code = chars[j];
                int dh = 0;
                int dw = 0;
                switch (code) {
                    case 'A':
                        dw = textPanelWidth;
                        dh = textPanelHeight;
                        break;
                    case 'B':
                    case 'J':
                    case 'T':
                    case 'Y':
                    case 'Z':
                        dw = listPanelWidth;
                        dh = listPanelHeight;
                        break;
                    case 'C':
                        dw = layoutSizes[4];
                        dh = layoutSizes[5];
                        break;
                    case 'D':
                        dw = layoutSizes[6];
                        dh = layoutSizes[7];
                        break;
                    case 'E':
                        dw = layoutSizes[8];
                        dh = layoutSizes[9];
                        break;
                    case 'F':
                        dw = layoutSizes[10];
                        dh = layoutSizes[11];
                        break;
                    case 'G':
                    case 'P':
                        dw = formWidth;
                        dh = formHeight;
                        break;
                    case 'H':
                    case 'I':
                        dw = tableWidth;
                        dh = tableHeight;
                        break;
                    case 'K':
                        dw = layoutSizes[20];
                        dh = layoutSizes[21];
                        break;
                    case 'L':
                        dw = layoutSizes[22];
                        dh = layoutSizes[23];
                        break;
                    case 'M':
                        dw = trainingWidth;
                        dh = trainingHeight;
                        break;
                    case 'N':
                        dw = previewWidth;
                        dh = previewHeight;
                        break;
                    case 'O':
                        dw = labelsWidth;
                        dh = labelsHeight;
                        break;
                    case 'Q':
                        dw = statsWidth;
                        dh = statsHeight;
                        break;
                }

                // A row is as tall as its tallest element and as wide as all its elements
                // together. Letters not listed add nothing.
                if (dh > tallest) tallest = dh;
                rowWidths[row] += dw;
            }

            // With two or more 'c' marks the row is widened by an equal share of what is left of
            // 240: width 180 with two marks gains (240 - 180) / 3 = 20.
            if (spreadMarks > 1) rowWidths[row] += (240 - rowWidths[row]) / (spreadMarks + 1);

            totalHeight += tallest;
            row++;

            if (end == markup.length()) break;
            start = end;
            end = markup.indexOf('r', start + 1);
            if (end == -1) end = markup.length();
        }

        if (slots[0] == null && slots[1] != null) slots[0] = slots[1];

        // Gaps are spread evenly over row + 1 slots: above, between and below the rows.
        // availableHeight 280, totalHeight 200 and two rows give a gap of 26.
        rowGap = (availableHeight - totalHeight) / (row + 1);
        // Continuing that example, contentTop = 140 - 100 - 26 = 14 before any title height is
        // added.
        contentTop = (availableHeight >> 1) - (totalHeight >> 1) - rowGap * (row - 1);
        // && binds tighter than ||, so the title height is skipped only when centered2 is set and
        // the page is 0, 10 or 11.
        if (!centered2 || currentPage != 0 && currentPage != 10 && currentPage != 11) contentTop += icons[0].height;

        int textId = -1;
        switch (currentPage) {
            case 0:
                textId = 287;
                helpTitleId = 288;
                break;
            case 14:
                textId = 298;
                helpTitleId = 59;
                break;
            case 17:
                textId = 289;
                helpTitleId = 54;
                break;
            case 19:
                textId = 290;
                helpTitleId = 55;
                break;
            case 20:
                textId = 291;
                helpTitleId = 56;
                break;
            case 21:
                // Pages 21 and 22 share a help text and differ only in its title.
                helpTitleId = 336;
                textId = 292;
                break;
            case 22:
                helpTitleId = 337;
                textId = 292;
                break;
            case 23:
                textId = 293;
                helpTitleId = 57;
                break;
            case 24:
                textId = 294;
                helpTitleId = 58;
                break;
            case 25:
                textId = 295;
                helpTitleId = 60;
                break;
            case 26:
                textId = 296;
                helpTitleId = 62;
                break;
            case 27:
                textId = 297;
                helpTitleId = 63;
                break;
            case 28:
                textId = 299;
                helpTitleId = 64;
                break;
            case 29:
                textId = 300;
                helpTitleId = 65;
                break;
            case 30:
                textId = 301;
                helpTitleId = 66;
                break;
            case 31:
                textId = 302;
                helpTitleId = 67;
                break;
            case 32:
                textId = 303;
                helpTitleId = 68;
                break;
            case 34:
                textId = 304;
                helpTitleId = 69;
                break;
            case 35:
                textId = 305;
                helpTitleId = 70;
                break;
            case 36:
                textId = 306;
                helpTitleId = 71;
                break;
            case 37:
                textId = 307;
                helpTitleId = 72;
                break;
            case 38:
                textId = 308;
                helpTitleId = 73;
                break;
            case 40:
                textId = 309;
                helpTitleId = 74;
                break;
            case 41:
                textId = 310;
                helpTitleId = 75;
                break;
            default:
                helpTitleId = -1;
        }
        // helpTextId stays -1 for pages with no help entry.
        helpTextId = textId;

        // 150 applies only while bannerCountdown is still zero.
        if (bannerCountdown == 0) bannerCountdown = 150;
    }

    /**
     * Three lines, one per flag set, in the label order 338, 336, 337.
     */
    private String buildSummary() {
        StringBuffer builder;
        (builder = new StringBuffer()).append(Utils.formatText(379, new String[] { Utils.labels[338] }));
        builder.append(':');
        builder.append(' ');
        builder.append(bitCount(leagueTitles));
        builder.append('\n');
        builder.append(Utils.formatText(379, new String[] { Utils.labels[336] }));
        builder.append(':');
        builder.append(' ');
        builder.append(bitCount(cupATitles));
        builder.append('\n');
        builder.append(Utils.formatText(379, new String[] { Utils.labels[337] }));
        builder.append(':');
        builder.append(' ');
        builder.append(bitCount(cupBTitles));
        builder.append('\n');
        return builder.toString();
    }

    private int fixtureGroupSize(int index) {
        int span = 1;
        // fixtureList holds four shorts per cell: flags, day, and two name ids. The flag tests run
        // in this order, so bit 1 (an explicit span in bits 8..11) wins over the fixed spans.
        if ((fixtureList[index << 2] & 1) != 0)
            span = fixtureList[index << 2] >> 8 & 0xf;
        else if ((fixtureList[index << 2] & 0x10) != 0)
            span = 2;
        else if ((fixtureList[index << 2] & 8) != 0)
            span = 4;
        else if ((fixtureList[index << 2] & 0x20) != 0)
            span = 1;
        else if ((fixtureList[index << 2] & 6) != 0)
            span = 8;
        return span;
    }

    private void showFixtureGroup(int index, int direction) {
        fixtureCursor = index;
        // The cursor sits on the last cell of a group; moving adds the next group's span or
        // subtracts the current one, wrapping at both ends.
        if (fixtureCursor > 0 || direction != 0) {
            if (direction == 1) {
                if (fixtureCursor + 1 >= fixtureList.length >> 2)
                    fixtureCursor = fixtureGroupSize(0) - 1;
                else {
                    int step = fixtureGroupSize(fixtureCursor + 1);
                    fixtureCursor += step;
                }
            } else if (direction == -1) {
                fixtureCursor -= fixtureGroupSize(fixtureCursor);
                if (fixtureCursor < 0)
                    fixtureCursor = (fixtureList.length >> 2) - 1;
            }
        } else
            fixtureCursor = fixtureGroupSize(0) - 1;
        int cell = fixtureCursor;
        int span = fixtureGroupSize(cell);
        int start;
        // First cell of the group the cursor ends on, clamped to 0.
        if ((start = cell - (span - 1)) < 0)
            start = 0;
        short day = fixtureList[(start << 2) + 1];
        String[] rows = new String[span + 1];
        Calendar cal;
        (cal = Calendar.getInstance()).setTime(new Date(calendar.getTime().getTime()
                - (currentDay - day) * 86400000L));
        // The month is zero-based, so labels 96..107 name January to December.
        rows[0] = new StringBuffer().append(cal.get(Calendar.DAY_OF_MONTH)).append(" ")
                .append(Utils.labels[96 + cal.get(Calendar.MONTH)]).append(" ").append(cal.get(Calendar.YEAR)).toString();
        // Only cells on the same day fill rows; the loop stops at the first later day, and
        // unfilled rows stay null.
        for (int k = start; k < start + span; k++) {
            if (fixtureList[(k << 2) + 1] == day) {
                StringBuffer text;
                (text = new StringBuffer()).append(formatShortLabel(fixtureList[(k << 2) + 2]));
                text.append(' ');
                // fixtureScores -1 means no result and shows a single dash; otherwise the high byte
                // and the low four bits are the two sides.
                if (fixtureScores[k] != -1) {
                    text.append(fixtureScores[k] >> 8);
                    text.append(' ');
                    text.append('-');
                    text.append(' ');
                    text.append(fixtureScores[k] & 0xf);
                } else {
                    text.append('-');
                }
                text.append(' ');
                text.append(formatShortLabel(fixtureList[(k << 2) + 3]));
                rows[k + 1 - start] = text.toString();
            } else if (fixtureList[(k << 2) + 1] > day)
                break;
        }
        int labelIndex = 338;
        // Same bit-to-label pairing as buildSummary: bit 2 gives 336, bit 4 gives 337, anything
        // else 338.
        if ((fixtureList[start << 2] & 2) != 0)
            labelIndex = 336;
        else if ((fixtureList[start << 2] & 4) != 0)
            labelIndex = 337;
        initList(new String[] { Utils.formatText(333, new String[] { Utils.labels[labelIndex] }) }, rows,
                layoutSizes[2], availableHeight / 5 << 2,
                0, true, 0);
        contentTop = (availableHeight >> 1) - (listPanelHeight >> 1);
        contentTop += icons[0].height;
    }

    private void setupSetPieces() {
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
            values[i] = setPieceTakers[i];
            // Each row has bounds -1..11 and a count of 5, and starts from setPieceTakers.
            bounds[i << 1] = -1;
            bounds[(i << 1) + 1] = 11;
        }
        initForm(rows, counts, values, bounds, null, layoutSizes[12],
                layoutSizes[13]);
        // The soft keys on entry are kept in savedSoftKeys before softKeys returns to 1.
        savedSoftKeys = softKeys;
        softKeys = 1;
    }

    private void setupTactics(int flags) {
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
        // Seven four-bit fields packed into flags; the first also picks the formation shown.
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
        initForm(rows, steps, values, bounds, new String[][] {
                names,
                null,
                null,
                null,
                null,
                null,
                null
        }, layoutSizes[20], layoutSizes[21]);
        dotRoles = new byte[11];
        // Reads the first eleven players, so players must hold at least that many.
        for (int i = 0; i < dotRoles.length; i++)
            dotRoles[i] = (byte) (players[i].stats[0] >> 4);

        setPitchDots(formationDots[flags & 0xf], -1);
        pitchHighlight = -1;
        sliderMarks = null;
        softKeys = 1;
    }

    private void updateTactics() {
        // Selection and value are read before updateForm so the row change and value change can
        // be detected afterwards.
        int previous = formRow;
        int oldInfo = formValues[formRow];
        updateForm();
        markSliderPlayers(formRow, formValues[formRow], formBounds[(formRow << 1) + 1], previous != formRow);
        if (formRow == 0 && formValues[formRow] != oldInfo) {
            teamTactics &= -16;
            teamTactics |= formValues[formRow] & 15;
            byte[] tiles = formationDots[teamTactics & 0xf];
            // A changed row 0 starts a ten-frame glide from dotStarts to dotTargets;
            // glideFrame 0 arms it.
            this.dotStarts = new int[this.dotTargets.length];
            int pairs = tiles.length >> 1;
            for (int i = 0; i < pairs; i++) {
                this.dotStarts[i << 1] = this.dotPositions[i << 1];
                this.dotStarts[(i << 1) + 1] = this.dotPositions[(i << 1) + 1];
                // Tile values are in 1/64ths of the pitch panel size; 32 on a 128-wide panel gives
                // 64.
                this.dotTargets[i << 1] = tiles[i << 1] * this.pitchPanel.width;
                this.dotTargets[i << 1] >>= 6;
                this.dotTargets[(i << 1) + 1] = tiles[(i << 1) + 1] * this.pitchPanel.height;
                this.dotTargets[(i << 1) + 1] >>= 6;
            }
            glideFrame = 0;
        } else {
            // teamTactics keeps four bits per row; the shift binds before the xor, so for row 2
            // this clears 0xF00 and stores the new value there.
            teamTactics &= (15 << (formRow << 2) ^ 0xFFFFFFFF);
            teamTactics |= formValues[formRow] << (formRow << 2);
        }
        // glideFrame -1 means no glide is running; after frame 9 the offsets snap to the targets
        // and the start copy is dropped.
        if (this.glideFrame != -1) {
            this.glideFrame++;
            if (this.glideFrame > 9) {
                this.glideFrame = -1;
                this.dotStarts = null;
            }
            for (int i = 0; i < this.dotTargets.length >> 1; i++) {
                if (this.glideFrame < 0) {
                    this.dotPositions[i << 1] = this.dotTargets[i << 1];
                    this.dotPositions[(i << 1) + 1] = this.dotTargets[(i << 1) + 1];
                } else {
                    // Linear step toward the target in 8.8 fixed point, one tenth per frame: start
                    // 0, target 50, frame 3 gives (12800/10*3)>>8 = 15.
                    this.dotPositions[i << 1] = this.dotStarts[i << 1]
                            + ((this.dotTargets[i << 1] - this.dotStarts[i << 1] << 8) / 10 *
                                    this.glideFrame >> 8);
                    this.dotPositions[(i << 1) + 1] = this.dotStarts[(i << 1) + 1]
                            + ((this.dotTargets[(i << 1) + 1] - this.dotStarts[(i << 1) + 1]
                                    << 8)
                                    / 10 * this.glideFrame >> 8);
                }
            }
        }
    }

    private void buildCupPage(int type, int kind) {
        byte[][] cards;
        short startPos;
        int flagMask;
        int titleIndex;
        // Type 21 is cup A (fixture flag bit 2); any other type is cup B (bit 4).
        if (type == 21) {
            cards = cupAGroups;
            startPos = cupADrawDay;
            flagMask = 2;
            titleIndex = 334;
        } else {
            cards = cupBGroups;
            startPos = cupBDrawDay;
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
            rowMarks = new byte[20];
            slot = 0;
            for (int row = 0; row < rows.length; row++) {
                if (row % 5 == 0) {
                    rows[row][0] = Utils.formatText(327,
                            new String[] { new StringBuffer().append(row / 5 + 1).append("").toString() });
                    rowMarks[row] = 0;
                    for (int col = 1; col < 8; col++)
                        rows[row][col] = names[col];
                    slot = 0;
                } else {
                    rowMarks[row] = -1;
                    rows[row][0] = clubNameOf(cards[row / 5][slot << 3]);
                    for (int col = 1; col < 8; col++) {
                        String text;
                        if ((text =
                                new StringBuffer().append(cards[row / 5][(slot << 3) + col]).append("").toString())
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
            rowMarks = new byte[12];
            slot = 0;
            for (int cell = startPos; cell < fixtureList.length >> 2; cell++) {
                if ((fixtureList[cell << 2] & flagMask) == flagMask
                        && (fixtureList[cell << 2] & 8) == 8) {
                    rowMarks[slot * 3] = 0;
                    rowMarks[slot * 3 + 1] = -1;
                    rowMarks[slot * 3 + 2] = -1;
                    rows[slot * 3][0] = Utils.formatText(328,
                            new String[] { new StringBuffer().append(slot + 1).append("").toString() });
                    rows[slot * 3][1] = Utils.labels[332];
                    rows[slot * 3 + 1][0] = clubNameOf(fixtureList[(cell << 2) + 2]);
                    rows[slot * 3 + 2][0] = clubNameOf(fixtureList[(cell << 2) + 3]);
                    if (fixtureScores[cell] != -1) {
                        rows[slot * 3 + 1][1] = new StringBuffer().append(fixtureScores[cell] >> 8)
                                .append("").toString();
                        rows[slot * 3 + 2][1] = new StringBuffer().append(fixtureScores[cell] & 0xf)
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
            rowMarks = new byte[6];
            slot = 0;
            for (int cell = startPos; cell < fixtureList.length >> 2; cell++) {
                if ((fixtureList[cell << 2] & flagMask) == flagMask
                        && (fixtureList[cell << 2] & 0x10) == 16) {
                    rowMarks[slot * 3] = 0;
                    rowMarks[slot * 3 + 1] = -1;
                    rowMarks[slot * 3 + 2] = -1;
                    rows[slot * 3][0] = Utils.formatText(329,
                            new String[] { new StringBuffer().append(slot + 1).append("").toString() });
                    rows[slot * 3][1] = Utils.labels[332];
                    rows[slot * 3 + 1][0] = clubNameOf(fixtureList[(cell << 2) + 2]);
                    rows[slot * 3 + 2][0] = clubNameOf(fixtureList[(cell << 2) + 3]);
                    if (fixtureScores[cell] != -1) {
                        rows[slot * 3 + 1][1] = new StringBuffer().append(fixtureScores[cell] >> 8)
                                .append("").toString();
                        rows[slot * 3 + 2][1] = new StringBuffer().append(fixtureScores[cell] & 0xf)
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
            rowMarks = new byte[3];
            // Only the first matching cell is shown; rows stay null if none matches.
            for (int cell = startPos; cell < fixtureList.length >> 2; cell++) {
                if ((fixtureList[cell << 2] & flagMask) == flagMask
                        && (fixtureList[cell << 2] & 0x20) == 32) {
                    rowMarks[0] = 0;
                    rowMarks[1] = -1;
                    rowMarks[2] = -1;
                    rows[0][0] = Utils.labels[330];
                    rows[0][1] = Utils.labels[332];
                    rows[1][0] = clubNameOf(fixtureList[(cell << 2) + 2]);
                    rows[2][0] = clubNameOf(fixtureList[(cell << 2) + 3]);
                    if (fixtureScores[cell] != -1) {
                        rows[1][1] = new StringBuffer().append(fixtureScores[cell] >> 8)
                                .append("").toString();
                        rows[2][1] = new StringBuffer().append(fixtureScores[cell] & 0xf)
                                .append("").toString();
                        break;
                    }
                    rows[1][1] = " ";
                    rows[2][1] = " ";
                    break;
                }
            }
        }
        initTable(rows, layoutSizes[14], layoutSizes[15], new String[] { Utils.labels[titleIndex] }, 0);
        rowWidths[0] = tableWidth;
        contentTop = (availableHeight >> 1) - (tableHeight >> 1);
        // The header height is added only when the screen is not centered.
        if (!centered2)
            contentTop += icons[0].height;
    }

    private static String[] playerNames(Profile[] profiles, int count) {
        String[] names = new String[count];

        for (int i = 0; i < names.length; i++)
            names[i] = profiles[i].name;

        return names;
    }

    private static String[] positionLabels(Profile[] profiles, int count) {
        String[] names = new String[count];
        for (int i = 0; i < names.length; i++)
            names[i] = Utils.labels[132 + (profiles[i].stats[0] >> 4)];

        return names;
    }

    // Releases what the page being left held.
    private void releasePage() {
        switch (currentPage) {
            // These break to the clearLabels call at the end.
            case 0:
            case 11:
                break;
            // Falls through to default and returns after resetting the header.
            case 1:
                endTextInput();
            default:
                return;
            case 2:
            case 5:
            case 14:
            case 34:
            case 35:
                clearList();
                return;
            case 3:
            case 4:
            case 9:
            case 18:
            case 24:
                lines = null;
                return;
            case 7:
                clearPitchDots();
                clearList();
                clearLabels();
                return;
            case 8:
            case 25:
                clearPitchDots();
                clearTable();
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
                clearTable();
                return;
            case 13:
                statsTitle = null;
                statsLabels = null;
                statsValues = null;
                return;
            // Falls through: 31 clears state, data and then resets; 26 clears data and resets.
            case 31:
                clearTable();
            case 26:
                clearPitchDots();
            case 15:
            case 16:
            case 27:
            case 32:
                clearForm();
                return;
            case 19:
                viewedMonth = null;
                gridStartDate = null;
                arrowMask = 6;
                return;
            case 29:
                saveTraining(true);
                return;
            case 30:
                saveTraining(false);
                return;
            case 40:
            case 41:
                Utils.releasePicture();
                return;
        }
        clearLabels();
    }

    private void paintScreen(Graphics graphics, boolean inLineup) {
        int bottom;
        // When header plus footer are taller than the background frame, the area below the header
        // is filled black first.
        if ((bottom = icons[0].height + icons[1].height) > backdrops[backdropIndex].height) {
            Utils.setDrawColor(graphics, 0);
            graphics.fillRect(0, icons[0].height, 240, bottom);
        }
        backdrops[backdropIndex].draw(graphics, 0, icons[0].height);
        if (backdropFading)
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
        if (unreadMessages != 0) {
            int blink;
            // Folds the tick into 0..7..0 so the border colour pulses back and forth; tick 26
            // gives 13, folded to 2.
            if ((blink = Utils.cursorTick >> 1 & 15) > 7)
                blink = 15 - blink;
            Utils.setDrawColor(graphics, Utils.blendColor(0, 12229120, blink, 7));
            int x = 240 - newsIcon.width - 3 + offset;
            int y = icons[0].height - newsIcon.height - 2;
            newsIcon.draw(graphics, x, y);
            graphics.drawRect(x, y, newsIcon.width - 1, newsIcon.height - 1);
        }
        if (hubMenu != null) {
            // The shift binds after the subtraction, centring the button in the header.
            int rowY = icons[0].height - menuIcons[0].height >> 1;
            if (!inLineup || wheelMenu != preMatchMenu && wheelMenu != postMatchMenu) {
                Utils.setDrawColor(graphics, menuColors[mainMenuIndex]);
                // One-pixel bars on each side plus a box one pixel taller above and below give the
                // icon a rounded frame.
                graphics.fillRect(2, rowY, 1,
                        menuIcons[0].height);
                graphics.fillRect(3, rowY - 1,
                        menuIcons[0].width,
                        menuIcons[0].height + 2);
                graphics.fillRect(
                        3 + menuIcons[0].width, rowY, 1,
                        menuIcons[0].height);
                // hubMenu holds three ints per entry; the first is a label index and the
                // second a button icon.
                menuIcons[hubMenu[mainMenuIndex * 3 + 1]].draw(graphics, 3, rowY);
                Utils.drawString(1, graphics, Utils.labels[hubMenu[mainMenuIndex * 3]],
                        3 + menuIcons[0].width + 3, 2,
                        20);
                if (inLineup && wheelMenu != hubMenu && !menuLocked) {
                    if (mainMenuIndex < subMenus.length && subMenus[mainMenuIndex] != null) {
                        Utils.drawString(0, graphics,
                                Utils.labels[subMenus[mainMenuIndex][subMenuIndex * 3]], 120,
                                320 - icons[1].height - 1, 33);
                    }
                }
            } else {
                // When the wheel menu is preMatchMenu or postMatchMenu, icon 6 is shown with label
                // 77 for preMatchMenu and 332 otherwise.
                menuIcons[6].draw(graphics, 3, rowY);
                Utils.drawString(1, graphics, Utils.labels[wheelMenu != preMatchMenu ? 332 : 77],
                        3 + menuIcons[0].width + 3, 2,
                        20);
                Utils.drawString(0, graphics, Utils.labels[wheelMenu[subMenuIndex * 3]], 120,
                        320 - icons[1].height - 1, 33);
            }
        } else if (currentPage == 5)
            Utils.drawString(1, graphics, Utils.labels[85], 3, 2, 20);
        else if (currentPage == 1)
            Utils.drawString(1, graphics, Utils.labels[86], 3, 2, 20);
        else if (currentPage == 2)
            Utils.drawString(1, graphics, Utils.labels[87], 3, 2, 20);
        else if (currentPage == 3)
            Utils.drawString(1, graphics, Utils.labels[88], 3, 2, 20);
    }

    // ---- screen layout: a text panel, lists, a chart and a month calendar on the 240 pixel
    // wide display, driven by the markup string, with keyed scrolling and a scroll thumb

	/**
	 * Draws the screen layout described by the markup string: rows start with 'r',
	 * each 'c' counts a cell, and the other letters select the widget drawn in a cell.
	 * layoutSizes is read in width/height pairs: entries 8 and 9, for example, size the calendar.
	 */
	private void drawLayout(Graphics graphics, int originX, int originY) {
		// Nothing is drawn while busy is set.
		if (busy) {
			return;
		}
		// A row is the text between one 'r' and the next 'r' or the end of the markup. row indexes
		// rowWidths, so rowWidths needs one entry per row.
		int rowStart = markup.indexOf('r');
		int rowEnd;
		if ((rowEnd = markup.indexOf('r', rowStart + 1)) < 0) {
			rowEnd = markup.length();
		}
		int rowY = contentTop;
		int row = 0;
		while (true) {
			String rowMarkup = markup.substring(rowStart + 1, rowEnd);
			int cellCount = 0;
			for (int pos = rowMarkup.indexOf('c'); pos > -1; pos = rowMarkup.indexOf('c', pos + 1)) {
				cellCount++;
			}
			char[] codes = rowMarkup.toCharArray();
			// Rows are centred on 240 pixels: a row 180 wide starts at x 30.
			int cellX = 120 - (rowWidths[row] >> 1);
			int rowHeightMax = 0;
			// cellH is not reset for letters that draw nothing. Only the row maximum is used,
			// so a repeated value is harmless.
			int cellH = 0;
			for (int k = 0; k < codes.length; k++) {
				char code = codes[k];
				int cellW = 0;
				switch (code) {
				case 'A': {
					cellW = textPanelWidth;
					cellH = textPanelHeight;
					int panelY = rowY;
					int panelW = textPanelWidth;
					int panelH = textPanelHeight;
					int innerW = panelW - (borderWidth << 1) - scrollSegment.width;
					int innerH = panelH - (borderHeight << 1);
					int clipX = graphics.getClipX();
					int clipY = graphics.getClipY();
					int clipWidth = graphics.getClipWidth();
					int clipHeight = graphics.getClipHeight();
					if (softKeys != 6) {
						if (headers != null) {
							drawWindow(graphics, cellX, panelY, panelW, panelH, headers[tabIndex], true,
									headers.length > 1, -1, scrollTrackHeight, scrollPos, thumbSize);
							// The header strip takes lineHeight[2] + 3 pixels. initTextPanel and
							// initList reserve the same amount, so change all of them together.
							panelY += Utils.lineHeight[2] + 3;
							innerH -= Utils.lineHeight[2] + 3;
						} else {
							drawWindow(graphics, cellX, panelY, panelW, panelH, null, true, false, -1,
									scrollTrackHeight, scrollPos, thumbSize);
						}
					} else {
						paintScrollBar(graphics, cellX, panelY, panelW, true);
					}
					int innerX = cellX + borderWidth;
					int innerY = panelY + borderHeight;
					Utils.setDrawColor(graphics, 6187112);
					graphics.drawRect(innerX, innerY + 1, innerW, innerH - 2);
					// Clip to the inside of the box so lines that are partly scrolled out are cut
					// at its edge. The saved clip is restored after the cell.
					graphics.clipRect(innerX, innerY + 2, innerW, innerH - 3);
					// offset of the first line while the scroll animation is running
					int lineY = -1;
					if (scrollTarget != scrollPos) {
						lineY = Utils.divideFixed(scrollTarget - scrollPos, thumbSize) * itemRowHeight >> 6;
					}
					int first = topRow;
					// A positive offset would leave a blank strip at the top, so start one line
					// earlier and one row higher.
					if (lineY > 0) {
						first--;
						lineY -= itemRowHeight;
					}
					for (int line = first; line < lines.length; line++) {
						Utils.drawString(0, graphics, lines[line], innerX + 2, innerY + lineY + 1, 20);
						if ((lineY += lineHeight) > panelH) {
							break;
						}
						Utils.setDrawColor(graphics, 6187112);
						graphics.drawLine(innerX + 1, innerY + lineY + 1, innerX + innerW, innerY + lineY + 1);
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					break;
				}
				case 'B':
				case 'T':
				case 'Y':
				case 'Z':
					cellW = listPanelWidth;
					cellH = listPanelHeight;
					drawListBox(graphics, cellX, rowY);
					break;
				case 'C':
					cellW = layoutSizes[4];
					cellH = layoutSizes[5];
					drawPitch(graphics, cellX, rowY);
					break;
				case 'D': {
					cellW = layoutSizes[6];
					cellH = layoutSizes[7];
					int chartW = layoutSizes[6];
					int chartH = layoutSizes[7];
					int clipX = graphics.getClipX();
					int clipY = graphics.getClipY();
					int clipWidth = graphics.getClipWidth();
					int clipHeight = graphics.getClipHeight();
					drawWindow(graphics, cellX, rowY, chartW, chartH, null, false, false, -1, -1, -1, -1);
					int plotX = cellX + borderWidth;
					int plotY = rowY + borderHeight;
					int plotW = chartW - (borderWidth << 1);
					int plotH = chartH - (borderHeight << 1);
					graphics.clipRect(plotX, plotY, plotW, plotH);
					Utils.setDrawColor(graphics, 16511964);
					graphics.fillRect(plotX, plotY, plotW, plotH);
					Utils.setDrawColor(graphics, 14012091);
					// plotW and plotH must be at least 8, or the step is zero and the loop never
					// ends.
					int gridStepX = plotW / 8;
					for (int gridX = 0; gridX < plotW; gridX += gridStepX) {
						graphics.drawLine(plotX + gridX, plotY, plotX + gridX, plotY + plotH);
					}
					int gridStepY = plotH / 8;
					for (int gridY = 0; gridY < plotH; gridY += gridStepY) {
						graphics.drawLine(plotX, plotY + plotH - gridY, plotX + plotW, plotY + plotH - gridY);
					}
					// A y of -1 in the first pair of the first series means no data, and a message
					// is drawn instead.
					if (skillChart[0][1] == -1) {
						Utils.drawString(3, graphics, Utils.labels[331], plotX + (plotW >> 1), plotY + (plotH >> 1), 3);
					} else {
						// chartColors has six entries, one per series.
						for (int series = 0; series < skillChart.length; series++) {
							int prevX = -1;
							int prevY = -1;
							Utils.setDrawColor(graphics, chartColors[series]);
							// points are stored as x/y pairs, a negative y ends the series
							for (int point = 0; point < skillChart[series].length >> 1
									&& skillChart[series][(point << 1) + 1] >= 0; point++) {
								// x is divided by 448 and y by 8000 to fit the plot. Screen y is
								// flipped below because the plot grows upwards.
								int valueX = skillChart[series][point << 1] << 6;
								int valueY = skillChart[series][(point << 1) + 1] << 6;
								int screenX = Utils.divideFixed(valueX, 448) * plotW >> 6;
								int screenY = Utils.divideFixed(valueY, 8000) * plotH >> 6;
								// The first point of a series draws a zero-length line to itself.
								if (prevX == -1) {
									prevX = screenX;
									prevY = screenY;
								}
								graphics.drawLine(plotX + prevX, plotY + (plotH - prevY), plotX + screenX,
										plotY + (plotH - screenY));
								prevX = screenX;
								prevY = screenY;
							}
						}
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					break;
				}
				case 'E': {
					cellW = layoutSizes[8];
					cellH = layoutSizes[9];
					int calX = cellX;
					int calY = rowY;
					int calW = layoutSizes[8];
					int calH = layoutSizes[9];
					int clipX = graphics.getClipX();
					int clipY = graphics.getClipY();
					int clipWidth = graphics.getClipWidth();
					int clipHeight = graphics.getClipHeight();
					drawWindow(graphics, calX, calY, calW, calH,
							new StringBuffer().append(Utils.labels[96 + viewedMonth.get(Calendar.MONTH)]).append(" ")
									.append(viewedMonth.get(Calendar.YEAR)).toString(),
							false, true, -1, scrollTrackHeight, scrollPos, thumbSize);
					graphics.clipRect(calX, calY, calW, calH);
					int headerH = Utils.lineHeight[2] + 1;
					int gridH = calH - (Utils.lineHeight[2] + (borderHeight << 1));
					int gridY = calY + (Utils.lineHeight[2] + borderHeight);
					calX += 2;
					calW -= 4;
					// Seven columns, with the leftover width split to both sides: calW 206 gives
					// colW 29 and a grid 203 wide offset by 1.
					int colW = calW / 7;
					int gridX = calX + (calW % colW >> 1);
					int gridW = calW - calW % colW;
					Utils.setDrawColor(graphics, 9617341);
					graphics.fillRect(gridX, gridY, gridW, gridH);
					Utils.setDrawColor(graphics, 6187112);
					graphics.drawRect(gridX, gridY, gridW, gridH);
					Utils.setDrawColor(graphics, 4620933);
					for (int day = 0; day < 7; day++) {
						if (day != 0) {
							graphics.drawLine(gridX + day * colW, gridY + 1, gridX + day * colW, gridY + gridH - 1);
						}
						Utils.drawString(0, graphics, Utils.labels[day + 89], gridX + day * colW + (colW >> 1), gridY,
								17);
					}
					int cellsH = gridH - headerH;
					int cellsTop = gridY + headerH;
					// Six week rows. The leftover height goes above the first row.
					int weekH = cellsH / 6;
					int cellsY = cellsTop + cellsH % weekH;
					int cellsUsedH = cellsH - cellsH % weekH;
					// Stop before the bottom boundary, which the outer rectangle already draws.
					for (int lineY = 0; lineY < cellsUsedH - 1; lineY += weekH) {
						graphics.drawLine(gridX + 1, cellsY + lineY, gridX + gridW - 1, cellsY + lineY);
					}
					for (int week = 0; week < 6; week++) {
						for (int day = 0; day < 7; day++) {
							int font = 0;
							// dayFlags and monthDays hold 42 entries, six weeks of seven days.
							// Fill priority is 0x80, then 0x20 with font 3, then 2. Bits 2, 4 and
							// 0x40 add a mark, a dot and an icon on top.
							if ((dayFlags[week * 7 + day] & 0x80) != 0) {
								Utils.setDrawColor(graphics, 5809323);
								graphics.fillRect(gridX + day * colW + 1, cellsY + week * weekH + 1, colW - 1,
										weekH - 1);
							} else if ((dayFlags[week * 7 + day] & 0x20) != 0) {
								Utils.setDrawColor(graphics, 3754312);
								graphics.fillRect(gridX + day * colW + 1, cellsY + week * weekH + 1, colW - 1,
										weekH - 1);
								font = 3;
							} else if ((dayFlags[week * 7 + day] & 2) != 0) {
								Utils.setDrawColor(graphics, 6202496);
								graphics.fillRect(gridX + day * colW + 1, cellsY + week * weekH + 1, colW - 1,
										weekH - 1);
							}
							if ((dayFlags[week * 7 + day] & 2) != 0) {
								fixtureMark.draw(graphics, gridX + day * colW + colW - fixtureMark.width,
										cellsY + week * weekH + weekH - fixtureMark.height);
							}
							if ((dayFlags[week * 7 + day] & 4) != 0) {
								Utils.setDrawColor(graphics, 328965);
								graphics.fillArc(gridX + day * colW + 1, cellsY + week * weekH + 1, dotSize, dotSize,
										0, 360);
								Utils.setDrawColor(graphics, dayColors[0]);
								graphics.fillArc(gridX + day * colW + 2, cellsY + week * weekH + 2, dotSize - 2,
										dotSize - 2, 0, 360);
							}
							if ((dayFlags[week * 7 + day] & 0x40) != 0) {
								windowMark.draw(graphics, gridX + day * colW + 1,
										cellsY + week * weekH + weekH - dotDiameter - 1);
							}
							Utils.drawString(font, graphics,
									new StringBuffer().append(monthDays[week * 7 + day]).append("").toString(),
									gridX + day * colW + colW - 1, cellsY + week * weekH, 24);
						}
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					break;
				}
				case 'F':
					cellW = layoutSizes[10];
					cellH = layoutSizes[11];
					drawListBox(graphics, cellX, rowY);
					break;
				case 'G':
				case 'P':
					cellW = formWidth;
					cellH = formHeight;
					paintForm(graphics, cellX, rowY);
					break;
				case 'H':
				case 'I':
					cellW = tableWidth;
					cellH = tableHeight;
					paintTable(graphics, cellX, rowY);
					break;
				case 'J':
					cellW = listPanelWidth;
					cellH = listPanelHeight;
					drawListBox(graphics, cellX, rowY);
					break;
				case 'K':
					cellW = layoutSizes[20];
					cellH = layoutSizes[21];
					paintForm(graphics, cellX, rowY);
					break;
				case 'L':
					cellW = layoutSizes[22];
					cellH = layoutSizes[23];
					paintTextInput(graphics);
					break;
				case 'M':
					cellW = trainingWidth;
					cellH = trainingHeight;
					paintTraining(graphics, cellX, rowY);
					break;
				case 'N': {
					cellW = previewWidth;
					cellH = previewHeight;
					int boxW = previewWidth;
					int boxH = previewHeight;
					int clipX = graphics.getClipX();
					int clipY = graphics.getClipY();
					int clipWidth = graphics.getClipWidth();
					int clipHeight = graphics.getClipHeight();
					drawWindow(graphics, cellX, rowY, boxW, boxH, null, false, false, -1, scrollTrackHeight,
							scrollPos, thumbSize);
					int innerX = cellX + borderWidth;
					int innerW = boxW - (borderWidth << 1);
					int innerY = rowY + borderHeight;
					int innerH = boxH - (borderHeight << 1);
					Utils.setDrawColor(graphics, 6187112);
					graphics.drawRect(innerX, innerY, innerW, innerH);
					graphics.clipRect(innerX, innerY, innerW, innerH);
					if (!overlayShown) {
						Utils.drawPicture(graphics, innerX, innerY);
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					break;
				}
				case 'O':
					cellW = labelsWidth;
					cellH = labelsHeight;
					paintLabels(graphics, cellX, rowY);
					break;
				case 'Q':
					cellW = statsWidth;
					cellH = statsHeight;
					paintStats(graphics, cellX, rowY);
					break;
				default:
					break;
				}
				if (cellH > rowHeightMax) {
					rowHeightMax = cellH;
				}
				cellX += cellW;
				// spread the cells evenly over the screen width
				if (cellW != 0 && cellCount > 1) {
					// Gaps are counted from the 'c' markers, and only letters that set a width get
					// one: 240 - 180 with two cells adds 20 after each widget.
					cellX += (240 - rowWidths[row]) / (cellCount + 1);
				}
			}
			rowY += rowHeightMax + rowGap;
			if (rowEnd == markup.length()) {
				return;
			}
			row++;
			rowStart = rowEnd;
			if ((rowEnd = markup.indexOf('r', rowStart + 1)) < 0) {
				rowEnd = markup.length();
			}
		}
	}

	private void updateTextScroll() {
		boolean moved = false;
		if (Utils.consumeKeyPress(2)) {
			if (listCursor < lines.length - 1) {
				listCursor++;
				if (listCursor >= topRow + shownRows) {
					topRow++;
					moved = true;
				}
			}
		} else if (Utils.consumeKeyPress(1) && listCursor > shownRows - 1) {
			listCursor--;
			if (topRow != 0 && listCursor - shownRows < topRow) {
				topRow--;
				moved = true;
			}
		}
		if (moved) {
			updateTextScrollTarget(false);
		}
		if (scrollPos != scrollTarget) {
			int step;
			// Halve the remaining distance each call and jump the rest once it is under 64, one
			// pixel in these 1/64 units, so the thumb lands exactly on the target: from 0 to 1000
			// it runs 500, 750, 875, 1000.
			if (Math.abs(step = scrollTarget - scrollPos >> 1) < 64) {
				step = scrollTarget - scrollPos;
			}
			scrollPos += step;
		}
		if (headers != null) {
			updateTitleMarquee(textPanelWidth);
		}
	}

	private void initTextPanel(String text, String[] headers, int height) {
		topRow = 0;
		textPanelWidth = layoutSizes[0];
		textPanelHeight = height;
		this.headers = headers;
		tabIndex = 0;
		if (this.headers != null) {
			initTitleMarquee(this.headers[tabIndex], textPanelWidth);
		}
		// The stored width becomes the text area, less the borders and the arrow sprite plus one.
		// Wrapping leaves seven more pixels on each side.
		textPanelWidth -= borderWidth << 1;
		textPanelWidth -= scrollSegment.width + 1;
		lines = Utils.wrapText(text, textPanelWidth - 7 - 7, 0);
		int textSpace = textPanelHeight - (borderHeight << 1);
		if (this.headers != null) {
			textSpace -= Utils.lineHeight[2] + 3;
		}
		if (lines.length * lineHeight > textSpace) {
			shownRows = textSpace / lineHeight;
		} else {
			shownRows = lines.length;
		}
		// The panel shrinks to whole visible lines, so short text gets a short panel.
		textPanelHeight = shownRows * lineHeight + 1 + (borderHeight << 1);
		scrollTrackHeight = textPanelHeight - (borderHeight << 1);
		if (this.headers != null) {
			textPanelHeight += Utils.lineHeight[2] + 3;
		}
		listCursor = 0;
		// scrollSteps counts the positions topRow can take: 12 lines with 5 visible allow 0
		// to 7, so 8 steps.
		scrollSteps = lines.length - shownRows;
		scrollSteps++;
		// The thumb is in 1/64 pixels: a track of 80 with 8 steps gives 640, ten pixels.
		thumbSize = (scrollTrackHeight << 6) / (scrollSteps == 0 ? 1 : scrollSteps);
		scrollTarget = 0;
		// Here listCursor tracks the bottom visible line, not a selection, so each key press
		// scrolls exactly one line.
		listCursor = shownRows - 1;
		scrollPos = 0;
		updateTextScrollTarget(true);
	}

	private void updateTextScrollTarget(boolean snap) {
		// On the last page, pin the thumb to the end of the track so rounding in the division
		// leaves no gap below it.
		if (topRow == scrollSteps - 1) {
			scrollTarget = (scrollTrackHeight << 6) - thumbSize;
		} else {
			scrollTarget = Utils.multiply(Utils.divideFixed(topRow << 6, scrollSteps << 6),
					scrollTrackHeight << 6);
		}
		if (snap) {
			scrollPos = scrollTarget;
		}
	}

	private void updateList() {
		boolean moved = false;
		int previous = listCursor;
		// A held key repeats every third call: the delay is set to 3 and the decrement below runs
		// in the same call. Down is checked first and its delay blocks up, so down wins when both
		// are held.
		if (Utils.isKeyHeld(2) && cooldown == 0 && listCursor < items.length - 1) {
			listCursor++;
			if (listCursor - topRow >= shownRows) {
				topRow++;
				moved = true;
			}
			cooldown = 3;
		}
		if (Utils.isKeyHeld(1) && cooldown == 0 && listCursor > 0) {
			listCursor--;
			if (topRow > 0 && listCursor < topRow) {
				topRow--;
				moved = true;
			}
			cooldown = 3;
		}
		if (cooldown > 0) {
			cooldown--;
		}
		if (moved) {
			updateListScrollTarget(false);
		}
		if (scrollPos != scrollTarget) {
			int step;
			// Same easing as the text panel: halve the gap, and snap once it is under one pixel
			// (64).
			if (Math.abs(step = scrollTarget - scrollPos >> 1) < 64) {
				step = scrollTarget - scrollPos;
			}
			scrollPos += step;
		}
		int maxTextWidth = listPanelWidth - 2 - scrollSegment.width - (borderWidth << 1);
		if (headers != null) {
			updateTitleMarquee(listPanelWidth);
		}
		// A new selection restarts the marquee and returns, so the offset does not move in the
		// same call.
		if (previous != listCursor) {
			textWidth = Utils.getStringWidth(0, items[listCursor]);
			if (textWidth > maxTextWidth) {
				// Three extra pixels of scroll range past the end of the text.
				textWidth += 3;
				scrolling = true;
				marqueePause = 25;
				marqueeOffset = 0;
				marqueeStep = -1;
				return;
			}
			scrolling = false;
			marqueePause = 0;
			marqueeOffset = 0;
			marqueeStep = 0;
			return;
		}
		// scroll a too long selected item back and forth, pausing at both ends
		if (scrolling) {
			if (marqueePause == 0) {
				marqueeOffset += marqueeStep;
				// The offset moves one pixel at a time, so these equality tests cannot step past
				// either end. marqueePause 1 makes that one pixel every second call. Text 133 wide
				// in a 100 slot scrolls from 0 to -33 and back, pausing 25 calls at each end.
				if (marqueeOffset != 0 && -marqueeOffset != textWidth - maxTextWidth) {
					marqueePause = 1;
					return;
				}
				marqueeStep = -marqueeStep;
				marqueePause = 25;
				return;
			}
			marqueePause--;
		}
	}

	/**
	 * Sizes the list panel and its scroll thumb, and scrolls so the preselected item is visible.
	 */
	private void initList(String[] headers, String[] items, int width, int height, int headerIndex,
			boolean wrapAround, int selectedRow) {
		this.headers = headers;
		this.items = items;
		this.listWraps = wrapAround;
		listPanelWidth = width;
		this.listPanelHeight = height;
		anchor = -1;
		itemRowHeight = Utils.lineHeight[0] + 1;
		this.tabIndex = headerIndex;
		topRow = 0;
		int listSpace = this.listPanelHeight;
		if (this.headers != null) {
			listSpace -= Utils.lineHeight[2] + 3;
			initTitleMarquee(this.headers[this.tabIndex], listPanelWidth);
		}
		int innerHeight = listSpace - (borderHeight << 1);
		int itemsHeight;
		int trackHeight;
		if ((itemsHeight = this.items.length * itemRowHeight + 1) > innerHeight) {
			shownRows = innerHeight / itemRowHeight;
			// Overflowing items cut the panel down to whole rows plus one pixel, so no partial row
			// shows.
			trackHeight = this.listPanelHeight = shownRows * itemRowHeight + 1;
			this.listPanelHeight += borderHeight << 1;
			if (this.headers != null) {
				this.listPanelHeight += Utils.lineHeight[2] + 3;
			}
		} else {
			trackHeight = itemsHeight;
			this.listPanelHeight = itemsHeight + (borderHeight << 1)
					+ (this.headers != null ? Utils.lineHeight[2] + 3 : 0);
			shownRows = this.items.length;
		}
		scrollSteps = this.items.length - shownRows;
		scrollSteps++;
		// Keeps the thumb division below from dividing by zero.
		if (scrollSteps <= 0) {
			scrollSteps = 1;
		}
		scrollTrackHeight = trackHeight - borderHeight;
		thumbSize = (scrollTrackHeight << 6) / scrollSteps;
		scrollPos = 0;
		this.listCursor = selectedRow;
		// Put a preselected item on the bottom row: item 7 with 5 visible rows gives topRow
		// 3.
		if (this.listCursor > shownRows - 1) {
			topRow = this.listCursor - (shownRows - 1);
		}
		updateListScrollTarget(true);
		cooldown = 0;
		scrolling = false;
		marqueePause = 0;
		marqueeOffset = 0;
		marqueeStep = 0;
	}

	/**
	 * Drops the list data and resets the scroll state.
	 */
	private void clearList() {
		headers = null;
		items = null;
		scrollPos = 0;
		tabIndex = 0;
		topRow = 0;
		anchor = -1;
	}

	private void updateListScrollTarget(boolean snap) {
		// On the last page, pin the thumb to the end of the track so rounding leaves no gap below
		// it.
		if (topRow == scrollSteps - 1) {
			scrollTarget = (scrollTrackHeight << 6) - thumbSize;
		} else {
			scrollTarget = Utils.multiply(Utils.divideFixed(topRow << 6, scrollSteps << 6),
					scrollTrackHeight << 6);
		}
		if (snap) {
			scrollPos = scrollTarget;
		}
	}

    // topRow: top row of list
    // listCursor: shaded row

    private void drawListBox(Graphics g, int left, int top) {
        int width = listPanelWidth;
        int height = listPanelHeight;
        // Narrows the list so the scrollbar column beside it stays clear.
        width -= 1 + (scrollSegment.width << 1);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        drawWindow(g, left, top, listPanelWidth, listPanelHeight, headers == null ? null : headers[tabIndex], true, this.listWraps, -1, scrollTrackHeight, scrollPos, thumbSize);
        g.clipRect(left, top, listPanelWidth, listPanelHeight);

        if (headers != null) {
            // Skips the label strip that drawWindow draws when a header is shown. Its height must
            // stay lineHeight[2] + 3 in both places.
            height -= Utils.lineHeight[2] + 3;
            top += Utils.lineHeight[2] + 3;
        }

        int offsetY = -1;
        if (scrollTarget != scrollPos) {
            // Sub-row scroll offset in pixels. The scroll gap, scaled to 6 fractional bits, is
            // multiplied by the row height and shifted back down. It stays -1 when no scroll is in
            // progress.
            offsetY = Utils.divideFixed(scrollTarget - scrollPos, thumbSize);
            offsetY *= itemRowHeight;
            offsetY >>= 6;
        }

        Utils.setDrawColor(g, 0x5E6868);
        top += borderHeight;
        height -= 1 + (borderHeight << 1);
        g.drawRect(left + 2, top, width - 1, height);
        g.clipRect(left + 2, top + 1, width - 1, height - 1);

        int row = topRow;

        //if we're at the top line, but offset to the previous one, roll back a line
        if (offsetY > 0) {
            row--;
            offsetY -= itemRowHeight;
        }

        // Selected rows use the first day colour when currentPage is 31, otherwise the third. The
        // focused row also blends the colour halfway toward white.
        int selectColor = (currentPage == 31 ? dayColors[0] : dayColors[2]);
        while (row < items.length) {
            int textShift = 0;

            int font = 3;
            if (anchor == row) {
                if (row == listCursor) {
                    Utils.setDrawColor(g,
                            Utils.blendColor(selectColor, 0xFFFFFF, 5, 10));
                } else {
                    Utils.setDrawColor(g, selectColor);
                }
                g.fillRect(left + 3, top + offsetY + 2, width - 1, itemRowHeight - 1);
            } else if (row == listCursor) {
                Utils.setDrawColor(g, 0x383838);
                g.fillRect(left + 3, top + offsetY + 2, width - 1, itemRowHeight - 1);
                font = 0;
                textShift = marqueeOffset;
            }

            // Items beginning with '#' carry a whole percentage and are drawn as a bar. An empty
            // item throws here, and a non-numeric value after '#' throws in parseInt.
            if ((items[row].charAt(0) == '#')) {
                //draw progress
                drawBorder(g, left + 4, top + offsetY + 1 + 1, Utils.multiply((width - 2) << 6, (Integer.parseInt(items[row].substring(1)) << 6) / 100) >> 6, itemRowHeight, 0xE5B803, 0);
            } else if (currentPage == 14) {
                //centered text
                Utils.drawString(font, g, items[row], left + (listPanelWidth >> 1), top + offsetY + 1, Graphics.HCENTER | Graphics.TOP);
            } else {
                Utils.drawString(font, g, items[row], left + 4 + textShift, top + offsetY + 1, Graphics.LEFT | Graphics.TOP);
            }

            offsetY += itemRowHeight;
            row++;
            // The row that crosses the bottom is still drawn, and the clip cuts it off. No
            // separator follows the last visible row.
            if (offsetY > height) {
                break;
            }

            Utils.setDrawColor(g, 0x5E6868);
            g.drawLine(left + 2, top + offsetY + 1, left + width, top + offsetY + 1);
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


    private void drawWindow(Graphics g, int left, int top, int width, int height, String label, boolean drawVScroll, boolean showArrows, int highlight, int trackHeight, int scrollTop, int scrollHeight) {
        int halfBorderW = borderWidth >> 1;
        int halfBorderH = borderHeight >> 1;

        Utils.setDrawColor(g, 0x8AA0A3);
        g.fillRect(left + halfBorderW, top + halfBorderH, width - (halfBorderW << 1), height - (halfBorderH << 1));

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
            // The help dialog's title has an offset of its own; other labels take the marquee
            // offset from updateTitleMarquee.
            Utils.drawString(2, g, label, left + (width >> 1) + (helpShown ? helpTitleOffset : titleOffset), top + 1, Graphics.HCENTER | Graphics.LEFT);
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
            g.fillRect(left + width - scrollSprites[0].width - 1, top, 3, trackHeight);

            Utils.setDrawColor(g, 0x000000);
            g.fillRect(left + width - scrollSprites[0].width, top, 1, trackHeight);
            // scrollTop and scrollHeight hold 6 fractional bits, so 640 means 10 pixels.
            top += scrollTop >> 6;

            scrollSprites[0].draw(g, left + width - 2 - scrollSprites[0].width, top);
            top += scrollSprites[0].height;

            int middleCount = (scrollHeight >> 6) - (scrollSprites[0].height << 1);
            // Whole scrollSegment tiles are drawn, so the thumb can overrun middleCount by up to
            // scrollSegment.height - 1 pixels.
            for (int i = 0; i < middleCount; i += scrollSegment.height) {
                scrollSegment.draw(g, left + width - 2 - scrollSegment.width, top);
                top += scrollSegment.height;
            }

            scrollSprites[1].draw(g, left + width - 2 - scrollSprites[1].width, top);
        }



    }




    /**
     * A title wider than the space between the arrows becomes a marquee. With a width of 120
     * against 100 free, the offset starts at 12, moves left first, and waits 8 ticks.
     */
    private void initTitleMarquee(String text, int width) {
        titleTextWidth = Utils.getStringWidth(2, text);
        int freeWidth = width - (arrowItems[0].width << 1) - (borderWidth << 1) - 4;
        if (titleTextWidth > freeWidth) {
            titleStep = -1;
            titleOffset = ((titleTextWidth - freeWidth) >> 1) + 2;
            titleDelay = 8;
            return;
        }
        titleOffset = 0;
    }

    /**
     * The offset moves one pixel every fourth call and bounces between plus and minus the starting
     * offset.
     */
    private void updateTitleMarquee(int width) {
        int freeWidth = width - (arrowItems[0].width << 1) - (borderWidth << 1) - 4;
        if (titleTextWidth > freeWidth) {
            if (titleDelay == 0) {
                titleOffset += titleStep;
                if (titleOffset <= -((titleTextWidth - freeWidth) >> 1) - 2) {
                    titleStep = 1;
                } else if (titleOffset >= ((titleTextWidth - freeWidth) >> 1) + 2) {
                    titleStep = -1;
                }
                titleDelay = 4;
            }
            if (titleDelay > 0) {
                titleDelay--;
            }
        }
    }


    /**
     * points holds x,y pairs scaled by 64. A value of 32 on an 80 pixel panel gives 40. Values
     * are signed bytes. With no points, region picks the highlighted zone, where -1 means none.
     */
    private void setPitchDots(byte[] points, int region) {
        if (points != null) {
            dotTargets = new int[points.length];
            dotPositions = new int[points.length];
            for (int i = 0; i < dotTargets.length >> 1; i++) {
                // scale the 6-bit fixed point coordinates to the panel size
                dotTargets[i << 1] = points[i << 1] * pitchPanel.width;
                dotTargets[i << 1] >>= 6;
                dotTargets[(i << 1) + 1] = points[(i << 1) + 1] * pitchPanel.height;
                dotTargets[(i << 1) + 1] >>= 6;
                dotPositions[i << 1] = dotTargets[i << 1];
                dotPositions[(i << 1) + 1] = dotTargets[(i << 1) + 1];
            }

            pitchHighlight = 0;
        } else {
            if (region != -1) {
                pitchHighlight = region;
            } else {
                pitchHighlight = -1;
            }
        }
        glideFrame = -1;
    }

    private void clearPitchDots() {
        dotTargets = null;
        sliderMarks = null;
        dotRoles = null;
    }


    private void drawPitch(Graphics g, int left, int top) {
        pitchPanel.draw(g, left, top);

        if (dotTargets != null) {
            for (int i = 0; i < dotTargets.length >> 1; i++) {
                int dotX = dotPositions[i << 1];
                // Y is measured upward from the panel's bottom edge.
                int dotY = pitchPanel.height - dotPositions[(i << 1) + 1];

                if (pitchHighlight == i) {
                    Utils.setDrawColor(g, 0xFFFFFF);
                } else {
                    Utils.setDrawColor(g, 0x121212);
                }

                g.fillArc(left + dotX - ((dotDiameter + 2) >> 1), top + dotY - ((dotDiameter + 2) >> 1), dotDiameter + 2, dotDiameter + 2, 0, 360);

                // dotRoles values must be 0 to 4 to index positionColors.
                Utils.setDrawColor(g, positionColors[dotRoles[i]]);
                g.fillArc(left + dotX - (dotDiameter >> 1), top + dotY - (dotDiameter >> 1), dotDiameter, dotDiameter, 0, 360);

            }
        } else if (pitchHighlight != -1) {
            // high nibble selects the row band, low nibble the column area
            int row = pitchHighlight >> 4;
            int col = pitchHighlight & 15;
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
                offsetX = (pitchPanel.width - width) >> 1;
                offsetY = (pitchPanel.height) - height;
            } else {
                height = pitchPanel.height / 3;
                if (row == 1) {
                    offsetY = (pitchPanel.height) - height;
                } else if (row == 2) {
                    offsetY = height;
                } else if (row == 3) {
                    offsetY = 0;
                }

                width = pitchPanel.width / 3;
                if (col == 0) {
                    offsetX = 0;
                } else if (col == 1) {
                    offsetX = pitchPanel.width - width;
                } else if (col == 2) {
                    offsetX = (pitchPanel.width - width) >> 1;
                } else if (col == 3) {
                    offsetX = 0;
                    width <<= 1;
                } else if (col == 4) {
                    offsetX = (pitchPanel.width - width) >> 1;
                    width <<= 1;
                } else if (col == 5) {
                    // Column 5 highlights both the left and right thirds. This draw covers the
                    // left third, and the shared draw below covers the right.
                    g.clipRect(left, top + offsetY, width, height);
                    zoneHighlight.draw(g, left, top);
                    g.setClip(oldX, oldY, oldWidth, oldHeight);
                    offsetX = pitchPanel.width - width;
                } else if (col == 6) {
                    offsetX = 0;
                    width = pitchPanel.width;
                }

            }

            g.clipRect(left + offsetX, top + offsetY, width, height);
            zoneHighlight.draw(g, left, top);
            g.setClip(oldX, oldY, oldWidth, oldHeight);
        }

        if (sliderMarks != null) {
            for (int i = 0; i < sliderMarks.length >> 1; i++) {
                int x = left + sliderMarks[i << 1];
                int y = top + sliderMarks[(i << 1) + 1];

                // markDirection 2 draws markers above and below the bar, 0 only above, and 1
                // only below.
                if (markDirection == 2) {
                    markerSprites[0].draw(g, x - (markerSprites[0].width >> 1), y);
                    y += markerSprites[0].height;
                    markerSprites[1].draw(g, x - (markerSprites[0].width >> 1), y + markLength);
                } else if (markDirection == 0) {
                    markerSprites[markDirection].draw(g, x - (markerSprites[markDirection].width >> 1), y);
                    y += markerSprites[0].height;
                }

                Utils.setDrawColor(g, 0xFFB400);
                g.drawRect(x - (((markerSprites[0].width - 5) >> 1)) + 1, y, 4, markLength);

                Utils.setDrawColor(g, 0xF6FF00);
                g.fillRect(x - (((markerSprites[0].width - 5) >> 1)) + 2, y, 3, markLength + 1);

                if (markDirection == 1) {
                    markerSprites[markDirection].draw(g, x - (markerSprites[markDirection].width >> 1), y + markLength);
                }

            }
        }


    }

    /*
     * arrowMask: 6 sets both arrow bits, so both arrows show by default.
     */


    private Profile[] orderByFormation(Profile[] allProfiles, int formation) {
        Profile[] orderedProfiles = new Profile[allProfiles.length];
        byte[] orderedProfilePriority = new byte[allProfiles.length];
        for (int i = 0; i < orderedProfilePriority.length; i++) {
            orderedProfilePriority[i] = (byte) allProfiles[i].getRating();
        }

        // Bitmask of profiles already placed. Bit i marks allProfiles[i], so the logic holds for
        // at most 32 profiles.
        int done = 0;
        byte[] positions = readFormation(formation);

        // fill the table positions from the last one, matching on the high nibble and a compatible low nibble
        for (int pos = positions.length - 1; pos >= 0; pos--) {
            byte slotCode = positions[pos];
            int slotSide = slotCode & 0xF;
            byte bestRating = -1;
            int chosen = -1;
            for (int i = 0; i < allProfiles.length; i++) {
                // Don't repeat already ordered
                if ((done & (1 << i)) == 0) {

                    // A stats[1] match only takes the slot while nothing has been chosen for it
                    // yet. Any later stats[0] match replaces it.
                    if (chosen == -1 && (allProfiles[i].stats[1] >> 4) == (slotCode >> 4)) {
                        int altSide = (allProfiles[i].stats[1] & 0xF);
                        if ((slotSide == altSide)
                                || slotSide == 6
                                || (slotSide == 0 && (altSide == 5 || altSide == 3))
                                || (slotSide == 1 && (altSide == 5 || altSide == 4))
                                || (slotSide == 2 && (altSide == 3 || altSide == 4))
                                || altSide == 6) {

                            chosen = i;
                        }
                    }

                    if ((allProfiles[i].stats[0] >> 4) == (slotCode >> 4)) {

                        int mainSide = (allProfiles[i].stats[0] & 0xF);
                        // Among compatible stats[0] matches, the highest priority wins. Priorities
                        // are cast to byte and compared against a start of -1.
                        if (orderedProfilePriority[i] > bestRating && ((slotSide == mainSide)
                                || slotSide == 6
                                || (slotSide == 0 && (mainSide == 5 || mainSide == 3))
                                || (slotSide == 1 && (mainSide == 5 || mainSide == 4))
                                || (slotSide == 2 && (mainSide == 3 || mainSide == 4))
                                || mainSide == 6)) {
                            bestRating = orderedProfilePriority[i];
                            chosen = i;
                        }
                        // With no compatible stats[0] match so far, any stats[0] match with the
                        // same high nibble takes the slot, even an incompatible one.
                        if (bestRating == -1) {
                            chosen = i;
                        }
                    }
                }

            }


            // If no profile matched the slot, chosen is still -1 and this index throws.
            orderedProfiles[pos] = allProfiles[chosen];
            done |= (1 << chosen);
        }

        // Profiles left unplaced follow the 11 table slots in their original order. At least 11
        // profiles are needed, or the table loop fails.
        int pos = 11;

        boolean finished = false;

        for (int i = 0; i < allProfiles.length; i++) {
            if ((done & (1 << i)) == 0) {
                orderedProfiles[pos] = allProfiles[i];
                if (!finished) {
                    // The first leftover whose stats[0] high nibble is 0 is swapped into slot 11,
                    // but only when it landed at slot 16 or later.
                    int code = orderedProfiles[pos].stats[0] >> 4;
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

    private static byte[] readFormation(int index) {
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
        return abbreviate(clubNameOf(index));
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
                int wordStart = space + 1;
                if (space == 1) {
                    int wordEnd = space + 4;
                    if ((wordStart <= length) && wordEnd <= length) {
                        result = city.substring(0, 1) + " " + city.substring(wordStart, wordEnd);
                    } else {
                        // Fewer than 3 letters after the space leaves only the first letter and a
                        // space.
                        result = city.substring(0, 1) + " " + city.substring(length, length);
                    }
                } else {
                    int wordEnd = space + 2;

                    if ((wordStart <= length) && wordEnd <= length) {
                        result = city.substring(0, 3) + " " + city.substring(wordStart, wordEnd);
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

	// cardSlotBytes and modeByte are not used.
	public byte[] cardSlotBytes;

	public byte modeByte;

	// moneyStep: upper 16 bits: current step, lower 16 bits: repeats left before the step changes

	private void finishOwnFixture(boolean matchPlayed) {
		// fixtureList holds four shorts per fixture (flags, day offset, home id, away id), so a
		// fixture's fields start at currentFixture*4. When the player is the home side and the
		// crowd beats recordCrowd, it becomes the new record, and the result label is chosen by
		// comparing the two score fields of fixtureScores.
		if (this.fixtureList[(this.currentFixture << 2) + 2] == this.clubId) {
			// The crowd fills a quarter of stadiumSeats per step of opponentStanding (1..4). For
			// example, opponentStanding 3 and stadiumSeats 40 give 3*100/4*40/100 = 30.
			int attendance = this.opponentStanding * 100 / 4 * this.stadiumSeats / 100;
			if (this.recordCrowd < attendance) {
				int resultLabel;
				if ((this.fixtureScores[this.currentFixture] >> 8) < (this.fixtureScores[this.currentFixture] & 0xF))
					resultLabel = 222;
				else if ((this.fixtureScores[this.currentFixture] >> 8) == (this.fixtureScores[this.currentFixture] & 0xF))
					resultLabel = 223;
				else
					resultLabel = 221;
				this.recordCrowd = ((byte) attendance);
				postMessage(6, 196, this.currentDay, -1, -1,
						new String[] { this.recordCrowd + "000",
								Utils.labels[resultLabel],
								clubNameOf(this.fixtureList[(this.currentFixture << 2) + 3]) });
			}
		}
		// Only fixtures flagged 0x20 that the player's side won pay out. Flag 0x2 is checked
		// before 0x4, so it wins when both are set.
		if ((((this.fixtureList[(this.currentFixture << 2)] & 0x20) != 0)
				&& ((this.fixtureList[(this.currentFixture << 2) + 2] == this.clubId && (this.fixtureScores[this.currentFixture] >> 8) > (this.fixtureScores[this.currentFixture] & 0xF))
						|| (this.fixtureList[(this.currentFixture << 2) + 3] == this.clubId && (this.fixtureScores[this.currentFixture] >> 8) < (this.fixtureScores[this.currentFixture] & 0xF))))) {
			int prizeLabel = -1;
			int prize = -1;
			if ((this.fixtureList[(this.currentFixture << 2)] & 0x2) != 0) {
				this.cupATitles = ((short) (this.cupATitles | 1 << this.seasonIndex));
				prizeLabel = 334;
				prize = 5000;
			} else if ((this.fixtureList[(this.currentFixture << 2)] & 0x4) != 0) {
				this.cupBTitles = ((short) (this.cupBTitles | 1 << this.seasonIndex));
				prizeLabel = 335;
				prize = 3000;
			}
			postMessage(0, 218, this.currentDay, -1, -1,
					new String[] { Utils.labels[prizeLabel],
							clubNameOf(this.clubId),
							formatMoney(prize, 1000) });
		}
		// Bits 10-11 of playerConditions are a two-step countdown per unit. -3073 is ~0xC00, which
		// clears both bits before the decremented value is written back. unavailableCount drops
		// only when a countdown reaches zero.
		for (int i = 0; i < this.squadSize; i++) {
			int countdown;
			if (((countdown = this.playerConditions[this.players[i].slot] >> 10 & 0x3) > 0)) {
				this.playerConditions[this.players[i].slot] &= -3073;
				this.playerConditions[this.players[i].slot] |= --countdown << 10;
				if (countdown == 0)
					this.unavailableCount -= 1;
			}
		}
		if (!matchPlayed) {
			int homeGoals = this.fixtureScores[this.currentFixture] >> 8 & 0xFF;
			int awayGoals = this.fixtureScores[this.currentFixture] & 0xFF;
			int[] stats;
			(stats = new int[14])[2] = (Math.max(3, homeGoals * 3) + Utils
					.nextRandom(3));
			stats[3] = (Math.max(3, awayGoals * 3) + Utils.nextRandom(3));
			stats[0] = (stats[2] + Utils.nextRandomAbs(6));
			stats[1] = (stats[3] + Utils.nextRandomAbs(6));
			if (canSpareAnother()) {
				// Indexes 8/9 become the yellow-card counts and 10/11 the rarer red-card counts
				// (about 2% per side) in the event table built below.
				stats[8] = (Utils.nextRandomAbs(2) + (Utils
						.nextRandomAbs(100) > 75 ? Utils
						.nextRandomAbs(2) : 0));

				stats[9] = (Utils.nextRandomAbs(2) + (Utils
						.nextRandomAbs(100) > 75 ? Utils
						.nextRandomAbs(2) : 0));

				stats[10] = ((Utils.nextRandomAbs(100) < 2) ? Utils
						.nextRandomAbs(3) : 0);
				stats[11] = ((Utils.nextRandomAbs(100) < 2) ? Utils
						.nextRandomAbs(3) : 0);
			}
			stats[6] = (stats[8] + stats[10] + 7 + Utils
					.nextRandomAbs(7));
			stats[7] = (stats[9] + stats[11] + 7 + Utils
					.nextRandomAbs(7));
			// Indexes 12 and 13 always sum to 100. Each goal of difference shifts 4 points towards
			// the leading side.
			stats[12] = (40 + Utils.nextRandomAbs(10) + (homeGoals - awayGoals << 2));
			stats[13] = (100 - stats[12]);

			stats[4] = Utils.nextRandomAbs(10);

			stats[5] = Utils.nextRandomAbs(10);
			int homeTeam;
			int awayTeam;
			homeTeam = this.fixtureList[(this.currentFixture << 2) + 2];
			awayTeam = this.fixtureList[(this.currentFixture << 2) + 3];
			String homeLabel = this.clubNameOf(homeTeam);
			String awayLabel = this.clubNameOf(awayTeam);

			this.awayLabel = awayLabel;
			this.homeName = homeLabel;
			String[][] blankRows;
			// On a later call the stats are accumulated rather than replaced. Indexes 12 and 13
			// are skipped so the pair keeps summing to 100. For example, minutesPlayed 45 gives a
			// divisor of (90-45)/18 = 2; from 73 on it is 1.
			if (this.matchStats != null) {
				for (int j = 0; j < this.matchStats.length; j++)
					if ((j != 12) && (j != 13))
						this.matchStats[j] += stats[j] / Math.max(1, (90 - this.minutesPlayed) / 18);
			} else
				this.matchStats = stats;
			int[] eventTotals = { 0, 0 };
			int[][] eventsLeft;
			(eventsLeft = new int[2][3])[0][0] = homeGoals;
			eventsLeft[0][1] = stats[8];
			eventsLeft[0][2] = stats[10];
			eventsLeft[1][0] = awayGoals;
			eventsLeft[1][1] = stats[9];
			eventsLeft[1][2] = stats[11];
			eventTotals[0] = (eventsLeft[0][0] + eventsLeft[0][1] + eventsLeft[0][2]);
			eventTotals[1] = (eventsLeft[1][0] + eventsLeft[1][1] + eventsLeft[1][2]);
			int eventCount;
			int minutesLeft;
			// With no goals or cards at all, each side gets one blank row so the list is never
			// empty.
			if ((eventCount = eventTotals[0] + eventTotals[1]) == 0) {
				blankRows = new String[][] { { " " },
						{ " " } };
			} else {
				// Minutes are spread over the time left: 90, or 90 - minutesPlayed once it is set.
				if (this.minutesPlayed != -1)
					minutesLeft = 90 - this.minutesPlayed;
				else
					minutesLeft = 90;
				int minute = 90 - Utils.nextRandomAbs(minutesLeft / eventCount);
				String[][] newRows;
				newRows = new String[2][eventCount];
				int[] involved;
				involved = new int[2];
				// Rows are filled from the last slot backwards while the minute only decreases, so
				// rows read in rising minute order. Each row holds an event on one side and " " on
				// the other.
				for (int row = eventCount - 1; row >= 0; row--) {
					int side = Utils.nextRandomAbs(2);
					String tag = null;
					Profile[] squad;
					// pick a side and an event kind that still have events left
					int kind;
					// This terminates because eventCount equals the total of the remaining counts,
					// so some nonzero cell always exists.
					for (kind = Utils.nextRandomAbs(3); (eventsLeft[side][kind] == 0); kind = Utils
							.nextRandomAbs(3), side = Utils.nextRandomAbs(2))
						;
					eventsLeft[side][kind] -= 1;
					squad = side == 0 ? this.homeLineup
							: this.awayPlayers;
					int playerSlot;
					// Squad slots 1..10 are drawn and slot 0 is never picked. At least one of them
					// must be available, or this loop never ends.
					for (playerSlot = 1 + Utils.nextRandomAbs(10); squad[playerSlot].suspended; playerSlot = 1 + Utils
							.nextRandomAbs(10))
						;
					if (kind == 0) {
						tag = "GS";
						// A scorer is redrawn depending on the high nibble of stats[0]. Value
						// 3 is kept on roughly 70% of draws, 2 on 50%, 1 on 30%, and any other
						// value always.
						for (int roll = Utils.nextRandomAbs(10); (((roll >= 7) && (squad[playerSlot].stats[0] >> 4 == 3))
								|| ((roll >= 5) && (squad[playerSlot].stats[0] >> 4 == 2))
								|| ((roll >= 3) && (squad[playerSlot].stats[0] >> 4 == 1))
								|| squad[playerSlot].suspended); roll = Utils
								.nextRandomAbs(10))
							playerSlot = 1 + Utils.nextRandomAbs(10);
					} else if (kind == 1) {
						// When bookPlayer(...,4) returns true, rows already written for this
						// player on this side are changed from "YC" to "YR". The name is taken
						// between the first and last space of "YC name 12'". The side's stat at
						// index 10 or 11 is also incremented.
						if (bookPlayer(squad[playerSlot], 4)) {
							for (int laterRow = newRows[side].length - 1; laterRow > row; laterRow--)
								if ((newRows[side][laterRow].length() >= 2)
										&& (newRows[side][laterRow].substring(0, 2)
												.equals("YC"))
										&& (newRows[side][laterRow]
												.substring(newRows[side][laterRow].indexOf(' ') + 1, newRows[side][laterRow]
														.lastIndexOf(' '))
												.equals(squad[playerSlot].name)))
									newRows[side][laterRow] = ("YR"
											+ newRows[side][laterRow].substring(2));
							this.matchStats[(10 + side)] += 1;
						}
						tag = "YC";
					} else if (kind == 2) {
						// A red card never goes to a player who already has an event in this batch
						// for that side.
						for (; (squad[playerSlot].suspended)
								|| ((involved[side] & 1 << playerSlot) != 0); playerSlot = 1 + Utils
								.nextRandomAbs(10))
							;
						tag = "RC";
						bookPlayer(squad[playerSlot], 8);
					}
					involved[side] |= 1 << playerSlot;

					newRows[side][row] = (tag + " " + squad[playerSlot].name + " " + minute + "'");

					newRows[((side + 1) % 2)][row] = " ";
					minute -= Utils.nextRandomAbs(minutesLeft / eventCount);
				}
				// Appending: a trailing row that is blank on both sides (the " " placeholder) is
				// dropped first, so blank rows don't pile up between batches.
				if (this.matchReport == null)
					this.matchReport = newRows;
				else {
					int oldCount = this.matchReport[0].length;
					if ((this.matchReport[0][(oldCount - 1)].length() < 2)
							&& (this.matchReport[1][(oldCount - 1)].length() < 2))
						oldCount--;
					String[][] merged = new String[2][oldCount
							+ newRows[0].length];
					for (int r = 0; r < oldCount; r++) {
						merged[0][r] = this.matchReport[0][r];
						merged[1][r] = this.matchReport[1][r];
					}
					for (int r = 0; r < newRows[0].length; r++) {
						merged[0][(oldCount + r)] = newRows[0][r];
						merged[1][(oldCount + r)] = newRows[1][r];
					}
					this.matchReport = merged;
				}
			}
			this.homeLineup = null;
			this.awayPlayers = null;
		}
		this.pendingSwaps = null;
		showPage(11);
		this.screen = 12;
		this.wheelMenu = this.postMatchMenu;
		this.softKeys = 6;
		this.subMenuIndex = 0;
		this.mainMenuIndex = 0;
		Utils.clearKeys();
	}

	private void setViewDate(Calendar date) {
		this.viewedMonth = Calendar.getInstance();
		if (date != null)
			this.viewedMonth.setTime(date.getTime());
		// Width and height in layoutSizes only ever grow here. The table is static, so the growth
		// is shared by every instance.
		int i = layoutSizes[8];
		int needed = (this.borderWidth << 1) + 4;
		// widen the grid so the seven weekday labels fit
		for (int k = 0; k < 7; k++)
			needed += Utils.getStringWidth(0, Utils.labels[(k + 89)]) + 2;
		if (i < needed)
			layoutSizes[8] = needed;
		i = (this.borderHeight << 1) + 6 + Utils.lineHeight[2] + 3;
		int oldHeight = layoutSizes[9];
		needed = i + (Math.max(Utils.lineHeight[0], this.fixtureMark.height) + 2) * 6;
		if (oldHeight < needed)
			layoutSizes[9] = needed;
		buildMonthGrid();
	}

	private void buildMonthGrid() {
		this.gridStartDate = Calendar.getInstance();
		this.gridStartDate.setTime(this.viewedMonth.getTime());
		// The grid starts on the Monday on or before the 1st of the viewed month.
		this.gridStartDate.set(Calendar.DAY_OF_MONTH, 1);
		for (; this.gridStartDate.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY; this.gridStartDate
				.setTime(new Date(this.gridStartDate.getTime().getTime()
						- 86400000L)))
			;
		// gridStartDay counts in the same day numbering as currentDay, which matches calendar.
		this.gridStartDay = ((int) (this.currentDay + (this.gridStartDate
				.getTime().getTime() - this.calendar.getTime().getTime())
				/ 86400000L));
		// 42 cells make six weeks of seven days, enough for any month starting on any weekday.
		this.dayFlags = new byte[42];
		int i;
		// Only fixtures after lastResolvedFixture are marked. The loop stops at the first fixture
		// at or past the grid's end, so it depends on fixtures being sorted by day offset.
		for (int j = this.lastResolvedFixture + 1; ((j < this.fixtureList.length >> 2) && ((i = this.seasonStartDay
				+ this.fixtureList[((j << 2) + 1)]) < this.gridStartDay + 42)); j++)
			if ((i >= this.gridStartDay) && (i < this.gridStartDay + 42)) {
				if ((this.fixtureList[(j << 2)] & 0x7) != 0)
					this.dayFlags[(i - this.gridStartDay)] = ((byte) (this.dayFlags[(i - this.gridStartDay)] | 0x2));
				if ((this.fixtureList[((j << 2) + 2)] == this.clubId)
						|| (this.fixtureList[((j << 2) + 3)] == this.clubId))
					this.dayFlags[(i - this.gridStartDay)] = ((byte) (this.dayFlags[(i - this.gridStartDay)] | 0x4));
			}
		this.monthDays = new byte[42];
		Calendar cellDate;
		(cellDate = Calendar.getInstance()).set(Calendar.MONTH, this.gridStartDate
				.get(Calendar.MONTH));
		cellDate.set(Calendar.YEAR, this.gridStartDate.get(Calendar.YEAR));
		cellDate.set(Calendar.DAY_OF_MONTH, this.gridStartDate.get(Calendar.DAY_OF_MONTH));
		for (int j = 0; j < this.monthDays.length; j++) {
			// Flag bits: 0x80 marks today, 0x20 a day outside the viewed month, 0x40 the first two
			// weeks of January or the 13 days after seasonStartDay. Bits 0x2 and 0x4 come from
			// fixtures above.
			if ((cellDate.get(Calendar.MONTH) == this.calendar.get(Calendar.MONTH))
					&& (cellDate.get(Calendar.DAY_OF_MONTH) == this.calendar.get(Calendar.DAY_OF_MONTH))
					&& (cellDate.get(Calendar.YEAR) == this.calendar.get(Calendar.YEAR)))
				this.dayFlags[j] = ((byte) (this.dayFlags[j] | 0x80));
			if (cellDate.get(Calendar.MONTH) != this.viewedMonth.get(Calendar.MONTH))
				this.dayFlags[j] = ((byte) (this.dayFlags[j] | 0x20));
			if (((cellDate.get(Calendar.MONTH) == Calendar.JANUARY) && (cellDate.get(Calendar.DAY_OF_MONTH) < 15))
					|| ((this.gridStartDay + j - this.seasonStartDay > 0) && (this.gridStartDay
							+ j - this.seasonStartDay < 14)))
				this.dayFlags[j] = ((byte) (this.dayFlags[j] | 0x40));
			this.monthDays[j] = ((byte) cellDate.get(Calendar.DAY_OF_MONTH));
			cellDate.setTime(new Date(cellDate.getTime().getTime()
					+ 86400000L));
		}
		i = (this.fixtureList.length >> 2) - 1;
		// Once the grid reaches past the last fixture, only bit 4 of arrowMask stays set. More
		// than 14 days before the first fixture leaves only bit 2. Otherwise both bits are set.
		if (this.gridStartDay + 42 > this.seasonStartDay + this.fixtureList[((i << 2) + 1)]) {
			this.arrowMask = 4;
			return;
		}
		if (this.gridStartDay - 42 < this.seasonStartDay + this.fixtureList[1] - 14 - 42) {
			this.arrowMask = 2;
			return;
		}
		this.arrowMask = 6;
	}

	private void initForm(String[] labels, int[] types,
			int[] values, int[] bounds,
			String[][] options, int width, int maxHeight) {
		this.formLabels = labels;
		this.formTypes = types;
		this.formValues = values;
		this.formBounds = bounds;
		this.formChoices = options;
		this.formRow = 0;
		this.formTopRow = 0;
		this.formWidth = width;
		this.barHeight = Utils.lineHeight[0] + 1;
		this.rowHeight = (this.barHeight << 1);
		// Each item takes two bars: the label on top and the value below. The list shows whole
		// rows only.
		this.visibleCount = (maxHeight / this.rowHeight);
		if (this.visibleCount > this.formLabels.length) {
			this.visibleCount = this.formLabels.length;
			this.scrollSteps = 1;
		} else {
			// scrollSteps is the number of distinct first-row positions. For example, 10 items with
			// 4 visible give 7.
			this.scrollSteps = (this.formLabels.length - this.visibleCount);
			this.scrollSteps += 1;
		}
		this.formHeight = (this.visibleCount * this.rowHeight
				+ (this.borderHeight << 1) + 2);
		this.scrollTrackHeight = (this.formHeight - (this.borderHeight << 1));
		// Scroll values are fixed point with 6 fractional bits.
		this.thumbSize = ((this.scrollTrackHeight << 6) / this.scrollSteps);
	}

	private void clearForm() {
		this.formLabels = null;
		this.formTypes = null;
		this.formValues = null;
		this.formBounds = null;
		this.formChoices = null;
		this.formTopRow = this.thumbSize = this.scrollPos = this.scrollSteps = this.scrollTrackHeight = this.scrollTarget = 0;
	}

	private void updateForm() {
		int oldFirstRow = this.formTopRow;
		if (this.keyRepeatDelay > 0)
			this.keyRepeatDelay -= 1;
		if (Utils.consumeKeyPress(1)) {
			this.formRow -= 1;
			if (this.formRow < 0)
				this.formRow = 0;
			if (this.formRow < this.formTopRow)
				this.formTopRow = this.formRow;
		} else if (Utils.consumeKeyPress(2)) {
			this.formRow += 1;
			if (this.formRow >= this.formTypes.length)
				this.formRow = (this.formTypes.length - 1);
			if (this.formRow - this.formTopRow >= this.visibleCount)
				this.formTopRow += 1;
		} else if (this.formTypes[this.formRow] != 2) {
			int step;
			// keyRepeatDelay makes a held key act only every other call.
			if ((Utils.isKeyHeld(8)) && (this.keyRepeatDelay == 0)) {
				// Reversing direction flips the step's sign and restarts its 5-repeat countdown.
				// For example, step -10 becomes +10.
				if (this.moneyStep >> 16 < 0)
					this.moneyStep = (-(this.moneyStep & 0xFFFF0000) | 0x5);
				this.keyRepeatDelay = 2;
				switch (this.formTypes[this.formRow]) {
				case 0:
					this.formValues[this.formRow] += 1;
					if ((this.formValues[this.formRow] >= this.formChoices[this.formRow].length))

						this.formValues[this.formRow] -= 1;
					break;
				case 1:
					this.formValues[this.formRow] += 1;
					if (this.formValues[this.formRow] > this.formBounds[(this.formRow << 1) + 1])
						this.formValues[this.formRow] -= 1;
					break;
				case 3:
				case 6:
					// An upper bound of -1 means unbounded; the value then moves by 10.
					if (this.formBounds[(this.formRow << 1) + 1] == -1) {
						this.formValues[this.formRow] += 10;
					} else {
						this.formValues[this.formRow] += 1;
						if (this.formValues[this.formRow] > this.formBounds[(this.formRow << 1) + 1])
							this.formValues[this.formRow] -= 1;
					}
					break;
				case 4:
					step = this.moneyStep >> 16;
					this.formValues[this.formRow] += step;
					// The step grows tenfold, up to 1000, each time five repeats pass while the
					// value is past the step's own digit range.
					if ((this.moneyStep & 0xFFFF) == 0) {
						if ((step == 1) && (this.formValues[this.formRow] > 9)) {
							step = 10;
						} else if ((step == 10)
								&& (this.formValues[this.formRow] > 99)) {
							step = 100;
						} else if ((step == 100)
								&& (this.formValues[this.formRow] > 999)) {
							step = 1000;
						}
						this.moneyStep = (step << 16 | 0x5);
					} else {
						this.moneyStep = (this.moneyStep & 0xFFFF0000 | (this.moneyStep & 0xFFFF) - 1);
					}
					if ((this.formBounds[(this.formRow << 1) + 1] != -1)
							&& (this.formValues[this.formRow] > this.formBounds[(this.formRow << 1) + 1]))
						this.formValues[this.formRow] = this.formBounds[(this.formRow << 1) + 1];
					break;
				case 5:
					this.formValues[this.formRow] += 1;
					if (this.formValues[this.formRow] > this.formBounds[(this.formRow << 1) + 1] - 1)
						this.formValues[this.formRow] -= 1;
					break;
				}
			} else if ((Utils.isKeyHeld(4)) && (this.keyRepeatDelay == 0)) {
				if (this.moneyStep >> 16 > 0)
					this.moneyStep = (-(this.moneyStep & 0xFFFF0000) | 0x5);
				this.keyRepeatDelay = 2;
				switch (this.formTypes[this.formRow]) {
				case 0:
					this.formValues[this.formRow] -= 1;
					if (this.formValues[this.formRow] < 0)
						this.formValues[this.formRow] += 1;
					break;
				case 1:
					this.formValues[this.formRow] -= 1;
					if (this.formValues[this.formRow] < this.formBounds[(this.formRow << 1)])
						this.formValues[this.formRow] += 1;
					break;
				case 3:
				case 6:
					if (this.formBounds[(this.formRow << 1)] == -1) {
						this.formValues[this.formRow] -= 10;
						if (this.formValues[this.formRow] < 0)
							this.formValues[this.formRow] = 0;
					} else {
						this.formValues[this.formRow] -= 1;
						if (this.formValues[this.formRow] < this.formBounds[(this.formRow << 1)])
							this.formValues[this.formRow] += 1;
					}
					break;
				case 4:
					step = this.moneyStep >> 16;
					this.formValues[this.formRow] += step;
					if ((this.moneyStep & 0xFFFF) == 0) {
						if ((step == -1) && (this.formValues[this.formRow] > 9)) {
							step = -10;
						} else if ((step == -10)
								&& (this.formValues[this.formRow] > 99)) {
							step = -100;
						} else if ((step == -100)
								&& (this.formValues[this.formRow] > 999)) {
							step = -1000;
						}
						this.moneyStep = (step << 16 | 0x5);
					} else {
						this.moneyStep = (this.moneyStep & 0xFFFF0000 | (this.moneyStep & 0xFFFF) - 1);
					}
					if (this.formValues[this.formRow] < 1)
						this.formValues[this.formRow] = 1;
					break;
				default:
					if (this.formTypes[this.formRow] != 5)
						break;
					this.formValues[this.formRow] -= 1;
					if (this.formValues[this.formRow] >= this.formBounds[(this.formRow << 1)])
						break;
					this.formValues[this.formRow] += 1;
				}
			}
		}
		// a larger step decays back towards 1 when the key is no longer repeating
		int curStep;
		// This decay also runs on calls where the key did act.
		if (Math.abs(curStep = this.moneyStep >> 16) != 1)
			if ((this.moneyStep & 0xFFFF) == 0)
				this.moneyStep = (curStep / 10 << 16 | 0x5);
			else
				this.moneyStep = (this.moneyStep & 0xFFFF0000 | (this.moneyStep & 0xFFFF) - 1);
		if (oldFirstRow != this.formTopRow) {
			// The last position pins the thumb's end to the bottom of the view, so rounding can't
			// leave a gap there.
			if (this.formTopRow == this.scrollSteps - 1) {
				this.scrollTarget = ((this.scrollTrackHeight << 6) - this.thumbSize);
			} else {
				this.scrollTarget = Utils.multiply(Utils.divideFixed(
						this.formTopRow << 6, this.scrollSteps << 6), this.scrollTrackHeight << 6);
			}
		}
		if (this.scrollPos != this.scrollTarget) {
			int move;
			// The thumb moves half the remaining distance per call and snaps once less than one
			// pixel (64) is left.
			if (Math.abs(move = this.scrollTarget - this.scrollPos >> 1) < 64)
				move = this.scrollTarget - this.scrollPos;
			this.scrollPos += move;
		}
	}

	private void paintForm(Graphics graphics, int x0, int y0) {
		Graphics g = graphics;
		int x = x0;
		int y = y0;
		int w = this.formWidth;
		int h = this.formHeight;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		if (this.screen != 6) {
			drawWindow(g, x, y, w, h, null,
					this.visibleCount < this.formTypes.length, false,
					-1, this.scrollTrackHeight, this.scrollPos, this.thumbSize);
		} else {
			paintScrollBar(g, x, y, w,
					this.visibleCount < this.formTypes.length);
		}
		g.clipRect(x, y, w, h);
		y += 2;
		// Narrow the content by the scroll bar's width only when not all items fit.
		w += (this.visibleCount < this.formTypes.length ? -this.scrollSprites[0].width
				- 2 : -1);
		Utils.setDrawColor(g, 6187112);
		g.fillRect(x + 1,
				y + this.rowHeight * (this.formRow - this.formTopRow) + 1
						+ this.barHeight, w - 1, this.rowHeight - this.barHeight);
		for (int row = 0; row < this.visibleCount; row++) {
			int rowTop = row * this.rowHeight;
			Utils.setDrawColor(g, 5941602);

			g.fillRect(x + 1, y + rowTop + 1, w - 1,
					this.barHeight);
			Utils.setDrawColor(g, 6187112);
			g.fillRect(x + 1, y + rowTop + 1, w - 1, 1);
			if (row + this.formTopRow != this.formRow)
				g.fillRect(x + 1, y + rowTop + 1 + this.barHeight,

				w - 1, 1);
			Utils.drawString(0, g,
					this.formLabels[(this.formTopRow + row)], x + (w >> 1), y
							+ rowTop + 1, 17);
			int valueY = rowTop + this.barHeight;
			int arrowDy = (this.barHeight - this.arrowIcons[0].height >> 1) + 1;
			// The left arrow shows for any value above 0. Type 5 uses -1 for "none", so there the
			// arrow shows from 0 upwards.
			if ((this.formTypes[this.formTopRow + row] != 2
					&& this.formValues[this.formTopRow + row] > 0) || (this.formTypes[this.formTopRow
					+ row] == 5 && this.formValues[this.formTopRow + row] > -1))
				this.arrowIcons[0].draw(g, x + 2, y + valueY + arrowDy);

			int rightArrow = 1;
			switch (this.formTypes[(this.formTopRow + row)]) {
			case 2:
				rightArrow = 0;
				Utils.drawString(0, g,
						this.formChoices[this.formTopRow + row][this.formValues[this.formTopRow
								+ row]], x + (w >> 1), y + valueY, 17);

				break;
			case 0:
				Utils.drawString(0, g,
						this.formChoices[this.formTopRow + row][this.formValues[this.formTopRow
								+ row]], x + (w >> 1), y + valueY, 17);

				rightArrow = this.formValues[this.formTopRow + row] < this.formChoices[(this.formTopRow + row)].length - 1 ? 1
						: 0;
				break;
			case 3:
				rightArrow = 1;
				Utils.drawString(0, g,
						this.formValues[this.formTopRow + row] + "", x + (w >> 1),
						y + valueY, 17);
				break;
			case 6:
				rightArrow = 1;
				Utils.drawString(0, g,
						this.formValues[this.formTopRow + row] + " "
								+ Utils.labels[341], x + (w >> 1), y + valueY, 17);
				break;
			case 5:
				rightArrow = this.formValues[(this.formTopRow + row)] < this.formBounds[(this.formTopRow + row << 1) + 1] - 1 ? 1
						: 0;
				Utils.drawString(
						0,
						g,
						this.formValues[this.formTopRow + row] == -1 ? Utils.labels[331]
								: this.players[this.formValues[this.formTopRow + row]].name,
						x + (w >> 1), y + valueY, 17);
				break;
			case 4:
				rightArrow = 1;

				Utils.drawString(0, g,

				formatMoney(this.formValues[this.formTopRow + row], 1000), x
						+ (w >> 1), y + valueY, 17);

				break;
			case 1:
				rightArrow = this.formValues[(this.formTopRow + row)] < this.formBounds[(this.formTopRow + row << 1) + 1] ? 1
						: 0;
				int sliderW = w - 4 - (this.arrowIcons[0].width << 1) - 2;
				int sliderX = x + 2 + this.arrowIcons[0].width + 1;
				Utils.setDrawColor(g, 3684408);
				g.fillRect(sliderX, y + valueY + arrowDy
						+ (this.arrowIcons[1].height >> 1) - 2, sliderW, 4);
				Utils.setDrawColor(g, 0);
				g.fillRect(sliderX + 1, y + valueY + arrowDy
						+ (this.arrowIcons[1].height >> 1) - 1, sliderW - 2, 2);

				int min = this.formBounds[(this.formTopRow + row << 1)] << 6;

				int range = (this.formBounds[(this.formTopRow + row << 1) + 1] << 6)
						- min;

				int offset;
				// Slider position is (value - min) / (max - min) of the bar width. For example,
				// min 0, max 10, value 5 and a 100-pixel bar give 50.
				int knobX = Utils.multiply(Utils.divideFixed(
						(offset = (this.formValues[(this.formTopRow + row)] << 6) - min),
						range), sliderW << 6) >> 6;

				this.barIcons[0].draw(g, sliderX + knobX

				- this.barIcons[0].width, y + valueY + arrowDy
						+ (this.arrowIcons[1].height >> 1)
						- (this.barIcons[0].height >> 1));

				this.barIcons[1].draw(g, sliderX + knobX, y + valueY + arrowDy
						+ (this.arrowIcons[1].height >> 1)
						- (this.barIcons[1].height >> 1));
			}

			if (rightArrow != 0)
				this.arrowIcons[1].draw(g, x + w

				- (this.arrowIcons[1].width + 2), y + valueY + arrowDy);
		}

		// The clip was narrowed to the window above and is put back for later painting.
		g.setClip(clipX, clipY, clipW, clipH);
	}

    private void updateTable() {
        int rowsScrolled = 0;
        if (Utils.isKeyHeld(2) && cooldown == 0) {
            if (iconMode) {
                // In icon mode there is no selection, and only the first visible row moves. It
                // stops when the last row reaches the bottom.
                if (topRow < tableRows.length - shownRows) {
                    topRow++;
                    rowsScrolled = 1;
                    // A move sets cooldown to 3 and the same tick lowers it to 2, so a held key
                    // moves one row every third tick.
                    cooldown = 3;
                }
            } else if (selectedTableRow < tableRows.length - 1) {
                selectedTableRow++;
                // The window follows the selection so selectedTableRow always stays within the
                // shownRows visible rows.
                if (selectedTableRow >= topRow + shownRows) {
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
            } else if (selectedTableRow > 0) {
                selectedTableRow--;
                if (topRow != 0 && selectedTableRow < topRow) {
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
            // hScrollTarget stays within [-(contentWidth - tableWidth + scrollSegment.width), 0].
            // The thumb position in the paint methods divides by this same span.
            if (hScrollTarget > -(contentWidth - tableWidth + scrollSegment.width)) {
                hScrollTarget -= 5;
                if (hScrollTarget < -(contentWidth - tableWidth + scrollSegment.width)) {
                    hScrollTarget = -(contentWidth - tableWidth + scrollSegment.width);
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
            updateTableScrollTarget(false);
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

        if (tableTitles != null && tableTitles.length == 1) {
            // The width must match the one given to initTitleMarquee in initTable for a single
            // title.
            updateTitleMarquee(tableWidth - (borderWidth << 1) - 4 - (arrowItems[0].width << 1));
        }
    }

    private void initTable(String[][] labels, int width, int height, String[] titles, int selectedRow) {
        this.tableRows = labels;
        tableWidth = width;
        tableHeight = height;
        // labels needs at least one row, and every row needs at least as many columns as the
        // first. Column widths are sized from labels[0].
        columnWidths = new int[labels[0].length];
        tableBodyHeight = tableHeight - (borderHeight << 1);
        if (titles != null) {
            tableBodyHeight -= Utils.lineHeight[2] + 3;
            // Several titles become column headers, and there must be no more of them than
            // columns. The caller's array is kept and changed in place: '@' entries become " ",
            // and the alarm sprite sets their width.
            if (titles.length > 1) {
                tableTitles = titles;

                for (int col = 0; col < tableTitles.length; ++col) {
                    int titleWidth;
                    if (tableTitles[col].charAt(0) == '@') {
                        titleWidth = newsIcon.width + 2;
                        tableTitles[col] = " ";
                    } else {
                        titleWidth = Utils.getStringWidth(0, tableTitles[col]);
                    }

                    if (titleWidth > columnWidths[col]) {
                        columnWidths[col] = titleWidth;
                    }
                }
            } else if (tableTitles == null) {
                tableTitles = titles;
                initTitleMarquee(tableTitles[0], tableWidth - (borderWidth << 1) - 4 - (arrowItems[0].width << 1));
            }
        }

        contentWidth = 0;
        highlightRow = -1;
        cooldown = 0;
        for (int col = 0; col < labels[0].length; ++col) {
            for (int row = 0; row < labels.length; ++row) {
                int cellTextWidth;
                if ((cellTextWidth = Utils.getStringWidth(0, labels[row][col])) > columnWidths[col]) {
                    columnWidths[col] = cellTextWidth;
                }
            }

            // Each column gets 6 px beyond its widest text. Cells draw text 3 px in, and
            // separators sit on the column edges.
            contentWidth += columnWidths[col] + 6;
        }

        contentWidth += 2 + scrollSegment.width + (borderWidth << 1);
        hScrollTarget = 0;
        hOffset = 0;
        marqueeOffset = 0;
        // Horizontal scrolling is needed when the columns, without the final padding, are wider
        // than the area inside the scroll bar. That bar then takes hScrollSegment.height from the
        // list.
        hasHScroll = contentWidth - 6 > tableWidth - 2 - scrollSegment.width;
        rowPitch = Utils.lineHeight[0] + 1;
        // Only a too-large index is clamped. A negative selection is kept as given.
        if (selectedRow >= tableRows.length) {
            selectedRow = tableRows.length - 1;
        }

        selectedTableRow = selectedRow;
        topRow = 0;
        tabIndex = 0;
        if (hasHScroll) {
            tableBodyHeight -= hScrollSegment.height;
        } else if (contentWidth < tableWidth && titleTextWidth <= contentWidth) {
            tableWidth = contentWidth - 6 + 2 + scrollSegment.width + (borderWidth << 1);
        }

        // When rows overflow, the list is cut to a whole number of rows and the panel shrinks by
        // the same amount. Example: tableBodyHeight 100 and rowPitch 13 give 7 rows,
        // tableBodyHeight 91, and tableHeight reduced by 9.
        if (tableRows.length * rowPitch > tableBodyHeight) {
            shownRows = tableBodyHeight / rowPitch;
            int previousHeight = tableBodyHeight;
            tableBodyHeight = shownRows * rowPitch;
            tableHeight -= previousHeight - tableBodyHeight;
        } else {
            int previousHeight = tableBodyHeight;
            // The extra pixel makes room for the bottom grid line when every row fits.
            tableBodyHeight = tableRows.length * rowPitch + 1;
            tableHeight -= previousHeight - tableBodyHeight;
            shownRows = tableRows.length;
        }

        if (selectedTableRow > shownRows - 1) {
            // A preselected row beyond the first page is placed on the last visible line.
            topRow = selectedTableRow - (shownRows - 1);
        }

        scrollSteps = tableRows.length - shownRows;
        ++scrollSteps;
        scrollTrackHeight = tableBodyHeight;
        // scrollSteps is the number of possible topRow values: rows minus visible rows plus one,
        // never below 1. thumbSize is in 1/64 px. Example: scrollTrackHeight 91, 20 rows and 7
        // visible give scrollSteps 14 and thumbSize 5824 / 14 = 416, a 6.5 px thumb.
        thumbSize = (scrollTrackHeight << 6) / scrollSteps;
        scrollPos = 0;
        updateTableScrollTarget(true);
        if (hasHScroll) {
            // The horizontal thumb is as long as the average column.
            hThumbWidth = contentWidth / tableRows[0].length;
        }

    }

    /**
     * Clearing tableTitles here lets the next initTable take a new single title.
     */
    private void clearTable() {
        iconMode = false;
        tableRows = null;
        rowMarks = null;
        tableTitles = null;
        selectedTableRow = 0;
        scrollPos = 0;
        tabIndex = 0;
        topRow = 0;
        scrollTarget = 0;
    }

    private void updateTableScrollTarget(boolean immediate) {
        // On the last page the exact bottom position is used instead of the fixed-point
        // proportion, so rounding cannot leave the thumb short of the track end.
        if (topRow == scrollSteps - 1) {
            scrollTarget = (scrollTrackHeight << 6) - thumbSize;
        } else {
            scrollTarget = Utils.multiply(Utils.divideFixed(topRow << 6, scrollSteps << 6), scrollTrackHeight << 6);
        }

        // Immediate placement skips the easing in updateTable. initTable uses it so a new list
        // does not animate in.
        if (immediate) {
            scrollPos = scrollTarget;
        }

    }

    private void paintTable(Graphics graphics, int x, int y) {
        int width = tableWidth;
        int height = tableHeight;
        int innerWidth = width - 2 - (scrollSegment.width << 1);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (tableTitles != null) {
            if (tableTitles.length > 1) {
                String[] titles = tableTitles;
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
                    graphics.clipRect(x + borderWidth + 1, panelY + 1, width - (borderWidth + 1 << 1), Utils.lineHeight[0] + 3);
                    int textX = borderWidth + 3;

                    for (int col = 0; col < titles.length; ++col) {
                        Utils.drawString(0, graphics, titles[col], x + hOffset + textX, panelY + 1, 20);
                        textX += widths[col] + 6;
                    }

                    graphics.setClip(headerClipX, headerClipY, headerClipWidth, headerClipHeight);
                    panelY += Utils.lineHeight[2] + 3;
                }

                // Vertical scroll bar built from sprites
                Utils.setDrawColor(graphics, 3684408);
                graphics.fillRect(x + width - scrollSprites[0].width - 1, panelY, 3, scrollTrackHeight);
                Utils.setDrawColor(graphics, 0);
                graphics.fillRect(x + width - scrollSprites[0].width, panelY, 1, scrollTrackHeight);
                int thumbY = panelY + (scrollPos >> 6);
                scrollSprites[0].draw(graphics, x + width - 2 - scrollSprites[0].width, thumbY);
                int segmentY = thumbY + scrollSprites[0].height;

                // The middle pieces fill the thumb length minus both end caps.
                for (int i = 0; i < (thumbSize >> 6) - (scrollSprites[0].height << 1); i += scrollSegment.height) {
                    scrollSegment.draw(graphics, x + width - 2 - scrollSegment.width, segmentY);
                    segmentY += scrollSegment.height;
                }

                scrollSprites[1].draw(graphics, x + width - 2 - scrollSprites[1].width, segmentY);
            } else {
                drawWindow(graphics, x, y, width, height, tableTitles[0], true, currentPage == 21 || currentPage == 22,
                        currentPage != 21 && currentPage != 22 || selectedTableRow != -1 ? -1 : 3684408, scrollTrackHeight, scrollPos, thumbSize);
            }

            height -= Utils.lineHeight[2] + 3;
            y += Utils.lineHeight[2] + 3;
        } else {
            drawWindow(graphics, x, y, width, height, (String) null, true, false, -1, scrollTrackHeight, scrollPos, thumbSize);
        }

        graphics.clipRect(x, y + 2, width, height);
        int rowOffset = -1;
        if (scrollTarget != scrollPos) {
            // While easing, the remaining thumb distance is turned into a fraction of a row and
            // then into pixels, so rows slide instead of jumping.
            rowOffset = Utils.divideFixed(scrollTarget - scrollPos, thumbSize) * rowPitch >> 6;
        }

        int listH = tableBodyHeight;
        int listX = x + borderWidth;
        y += 2;
        Utils.setDrawColor(graphics, 6187112);
        graphics.drawRect(listX, y, innerWidth, listH);
        graphics.clipRect(listX + 1, y + 1, innerWidth - 1, listH - 1);
        // On the last page the rows are shifted by the height left below the visible rows, lining
        // them up with the list's bottom edge.
        if (topRow != 0 && topRow == tableRows.length - shownRows) {
            rowOffset += listH - shownRows * rowPitch - 1;
        }

        int firstRow = topRow;
        // A positive offset leaves a gap at the top, so the row before topRow is drawn into it.
        if (rowOffset > 0) {
            firstRow--;
            rowOffset -= rowPitch;
        }

        int lineY = rowOffset;
        int visibleRows = tableBodyHeight / rowPitch;

        for (int i = 0; i < visibleRows; ++i) {
            Utils.setDrawColor(graphics, 6187112);
            // Only as many separators as whole rows fit are drawn, and drawing stops past the list
            // bottom.
            if ((lineY += rowPitch) > listH) {
                break;
            }

            graphics.drawLine(listX + 1, y + lineY + 1, listX + innerWidth, y + lineY + 1);
        }

        for (int row = firstRow; row < tableRows.length; ++row) {
            // A value of -1 means no day colour. Any other value indexes dayColors, so it must be
            // 0 to 7.
            if (rowMarks != null && rowMarks[row] > -1) {
                Utils.setDrawColor(graphics, dayColors[rowMarks[row]]);
                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
            }

            int textColor = 3;
            if (row == highlightRow) {
                textColor = 0;
                if (row == selectedTableRow) {
                    Utils.setDrawColor(graphics, 14918687);
                } else {
                    Utils.setDrawColor(graphics, 10975511);
                }

                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
            } else if (!iconMode && row == selectedTableRow) {
                textColor = 0;
                Utils.setDrawColor(graphics, 6187112);
                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
                selectedRowBottom = y + rowOffset + rowPitch;
            }

            int colX = 0;

            for (int col = 0; col < tableRows[row].length; ++col) {
                int cellTextWidth = Utils.getStringWidth(0, tableRows[row][col]);
                // Cells lying wholly left of the scrolled view are skipped.
                if (hOffset + colX > -cellTextWidth) {
                    if (iconMode && tableRows[row][col].length() > 2) {
                        // Two-letter prefix selects the icon drawn before the text
                        String prefix = tableRows[row][col].substring(0, 2);
                        int icon = -1;
                        int iconOffset = 0;
                        // In icon mode, any label longer than two characters must start with GS,
                        // OG, PS, RC, YC or YR. Other prefixes leave icon at -1. YR draws
                        // eventIcons[1] and then eventIcons[0] after it.
                        if (!prefix.equals("GS") && !prefix.equals("OG") && !prefix.equals("PS")) {
                            if (prefix.equals("RC")) {
                                icon = 0;
                            } else if (prefix.equals("YC")) {
                                icon = 1;
                            } else if (prefix.equals("YR")) {
                                eventIcons[1].draw(graphics, listX + 3 + hOffset + colX, y + rowOffset + 1 + (rowPitch - eventIcons[1].height >> 1));
                                iconOffset = eventIcons[1].width + 1;
                                icon = 0;
                            }
                        } else {
                            icon = 2;
                        }

                        eventIcons[icon].draw(graphics, listX + iconOffset + 3 + hOffset + colX, y + rowOffset + 1 + (rowPitch - eventIcons[icon].height >> 1));
                        int textOffset = iconOffset + (eventIcons[icon].width + 2);
                        Utils.drawString(textColor, graphics, tableRows[row][col].substring(2), textOffset + listX + 3 + hOffset + colX, y + rowOffset + 1, 20);
                    } else if (tableRows[row][col].charAt(0) == '#') {
                        // The second character must be I, S or Y. Any other leaves icon at -1.
                        int icon = -1;
                        if (tableRows[row][col].charAt(1) == 'I') {
                            icon = 3;
                        } else if (tableRows[row][col].charAt(1) == 'S') {
                            icon = 4;
                        } else if (tableRows[row][col].charAt(1) == 'Y') {
                            icon = 1;
                        }

                        eventIcons[icon].draw(graphics, listX + 3 + hOffset + colX, y + rowOffset + 1 + (rowPitch - eventIcons[icon].height >> 1));
                    } else if (tableRows[row][col].charAt(0) == '%') {
                        String label;
                        int colorIndex;
                        // The fill colour comes from matching the text against labels 132 to 134,
                        // and any other text takes positionColors[3]. The fill spans the whole
                        // padded column.
                        if ((label = tableRows[row][col].substring(1)).equals(Utils.labels[132])) {
                            colorIndex = 0;
                        } else if (label.equals(Utils.labels[133])) {
                            colorIndex = 1;
                        } else if (label.equals(Utils.labels[134])) {
                            colorIndex = 2;
                        } else {
                            colorIndex = 3;
                        }

                        Utils.setDrawColor(graphics, positionColors[colorIndex]);
                        graphics.fillRect(listX + hOffset + colX, y + rowOffset + 2, columnWidths[col] + 6, rowPitch - 1);
                        Utils.drawString(textColor, graphics, label, listX + 3 + hOffset + colX, y + rowOffset + 1, 20);
                    } else if (tableRows[row][col].charAt(0) == '@') {
                        newsIcon.draw(graphics, listX + 3 + hOffset + colX, y + rowOffset + 1 + (rowPitch - newsIcon.height + 2 >> 1));
                    } else {
                        Utils.drawString(textColor, graphics, tableRows[row][col], listX + 3 + hOffset + colX, y + rowOffset + 1, 20);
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

        for (int col = 0; col < tableRows[0].length; ++col) {
            // Edges at or left of the list's left border are not drawn, so columns scrolled off to
            // the left leave no lines.
            if (lineX > 0) {
                graphics.drawLine(listX + lineX, y + 1, listX + lineX, y + 1 + listH - 2);
            }

            lineX += columnWidths[col] + 6;
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (hasHScroll) {
            int track = innerWidth - hThumbWidth;
            y += 2;
            Utils.setDrawColor(graphics, 3684408);
            graphics.fillRect(listX + 1, y + tableBodyHeight + 1, innerWidth - 2, 3);
            Utils.setDrawColor(graphics, 0);
            graphics.fillRect(listX + 1, y + tableBodyHeight + 2, innerWidth - 2, 1);
            // Thumb position is the scrolled fraction of the span times the track. Example: with a
            // track of 100, scrolling halfway gives 50 and scrolling fully gives 100.
            int thumbX = Utils.multiply(Utils.divideFixed(-hOffset << 6, contentWidth - tableWidth + scrollSegment.width << 6), track << 6) >> 6;
            barIcons[0].draw(graphics, listX + 1 + thumbX, y + tableBodyHeight);
            int segmentX = listX + (thumbX + 1 + barIcons[0].width);

            // The thumb is a left cap, repeated middle pieces and a right cap, together about
            // hThumbWidth wide.
            for (int i = 0; i < hThumbWidth - (barIcons[0].width << 1); i += hScrollSegment.width) {
                hScrollSegment.draw(graphics, segmentX, y + tableBodyHeight);
                segmentX += hScrollSegment.width;
            }

            barIcons[1].draw(graphics, segmentX, y + tableBodyHeight);
        }

    }

    private void paintScrollBar(Graphics graphics, int x, int y, int width, boolean showBar) {
        Utils.drawBox(graphics, x, y);
        if (showBar) {
            int barTop = y + borderHeight;
            Utils.setDrawColor(graphics, 3684408);
            // The thumb is a plain rectangle thumbSize / 64 px tall, placed at scrollPos / 64.
            graphics.fillRect(x + width - 5 - 1, barTop, 3, scrollTrackHeight);
            Utils.setDrawColor(graphics, 0);
            graphics.fillRect(x + width - 5, barTop, 1, scrollTrackHeight);
            int thumbY = barTop + (scrollPos >> 6);
            Utils.setDrawColor(graphics, 16777215);
            graphics.fillRect(x + width - 5 - 1, thumbY, 3, thumbSize >> 6);
        }

    }

    private void paintMatchTable(Graphics graphics, int x, int y) {
        int width = tableWidth;
        int height = tableHeight;
        int innerWidth = width - 2 - (scrollSegment.width << 1);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        Utils.setDrawColor(graphics, 526344);
        graphics.drawRect(x, y, width, height);
        int barTop = y + borderHeight;
        Utils.setDrawColor(graphics, 3684408);
        graphics.fillRect(x + width - 5 - 1, barTop, 3, scrollTrackHeight);
        Utils.setDrawColor(graphics, 0);
        graphics.fillRect(x + width - 5, barTop, 1, scrollTrackHeight);
        int thumbY = barTop + (scrollPos >> 6);
        Utils.setDrawColor(graphics, 16777215);
        graphics.fillRect(x + width - 5 - 1, thumbY, 3, thumbSize >> 6);
        graphics.clipRect(x, y, width, height);
        int rowOffset = -1;
        if (scrollTarget != scrollPos) {
            rowOffset = Utils.divideFixed(scrollTarget - scrollPos, thumbSize) * rowPitch >> 6;
        }

        int listH = tableBodyHeight;
        int listX = x + borderWidth;
        y += 2;
        Utils.setDrawColor(graphics, 526344);
        graphics.drawRect(listX, y + 1, innerWidth, listH - 1);
        graphics.clipRect(listX + 1, y + 1, innerWidth - 1, listH - 1);
        if (topRow != 0 && topRow == tableRows.length - shownRows) {
            rowOffset += listH - shownRows * rowPitch - 1;
        }

        int firstRow = topRow;
        if (rowOffset > 0) {
            firstRow--;
            rowOffset -= rowPitch;
        }

        int lineY = rowOffset;
        // Utils.lineHeight[0] + 1 is the same value initTable stores in rowPitch.
        int visibleRows = tableBodyHeight / (Utils.lineHeight[0] + 1);

        for (int i = 0; i < visibleRows; ++i) {
            Utils.setDrawColor(graphics, 526344);
            if ((lineY += rowPitch) > listH) {
                break;
            }

            graphics.drawLine(listX + 1, y + lineY + 1, listX + innerWidth, y + lineY + 1);
        }

        for (int row = firstRow; row < tableRows.length; ++row) {
            int textColor = 0;
            if (rowMarks != null && rowMarks[row] > -1) {
                Utils.setDrawColor(graphics, dayColors[rowMarks[row]]);
                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
                textColor = 3;
            }

            if (row == highlightRow) {
                if (row == selectedTableRow) {
                    Utils.setDrawColor(graphics, 14918687);
                } else {
                    Utils.setDrawColor(graphics, 10975511);
                }

                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
                textColor = 3;
            } else if (row == selectedTableRow) {
                Utils.setDrawColor(graphics, 6187112);
                graphics.fillRect(listX + 1, y + rowOffset + 2, innerWidth, rowPitch - 1);
                selectedRowBottom = y + rowOffset + rowPitch;
                textColor = 0;
            }

            int colX = 0;

            for (int col = 0; col < tableRows[row].length; ++col) {
                int cellTextWidth = Utils.getStringWidth(0, tableRows[row][col]);
                if (hOffset + colX > -cellTextWidth) {
                    if (tableRows[row][col].charAt(0) == '%') {
                        String label;
                        int colorIndex;
                        if ((label = tableRows[row][col].substring(1)).equals(Utils.labels[132])) {
                            colorIndex = 0;
                        } else if (label.equals(Utils.labels[133])) {
                            colorIndex = 1;
                        } else if (label.equals(Utils.labels[134])) {
                            colorIndex = 2;
                        } else {
                            colorIndex = 3;
                        }

                        Utils.setDrawColor(graphics, positionColors[colorIndex]);
                        graphics.fillRect(listX + hOffset + colX, y + rowOffset + 2, columnWidths[col] + 6, rowPitch - 1);
                        Utils.drawString(textColor, graphics, label, listX + 3 + hOffset + colX, y + rowOffset + 1, 20);
                    } else if (tableRows[row][col].charAt(0) == '#' && tableRows[row][col].charAt(1) == 'S') {
                        // Only "#S" cells get a sprite in this style. Other '#' cells are drawn as
                        // text.
                        iconSlots[5].draw(graphics, listX + 3 + hOffset + colX, y + rowOffset + 1 + (rowPitch - iconSlots[5].height >> 1));
                    } else {
                        Utils.drawString(textColor, graphics, tableRows[row][col], listX + 3 + hOffset + colX, y + rowOffset + 1, 20);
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

        for (int col = 0; col < tableRows[0].length; ++col) {
            if (lineX > 0) {
                graphics.drawLine(listX + lineX, y + 1, listX + lineX, y + 1 + listH - 2);
            }

            lineX += columnWidths[col] + 6;
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (hasHScroll) {
            int track = innerWidth - hThumbWidth;
            y += 2;
            Utils.setDrawColor(graphics, 3684408);
            graphics.fillRect(listX + 1, y + tableBodyHeight + 1, innerWidth - 2, 3);
            Utils.setDrawColor(graphics, 0);
            graphics.fillRect(listX + 1, y + tableBodyHeight + 2, innerWidth - 2, 1);
            int thumbX = Utils.multiply(Utils.divideFixed(-hOffset << 6, contentWidth - tableWidth + scrollSegment.width << 6), track << 6) >> 6;
            Utils.setDrawColor(graphics, 16777215);
            graphics.fillRect(listX + 1 + thumbX, y + tableBodyHeight + 1, hThumbWidth, 3);
        }

    }

    private void startTextInput(String headline, String footnote) {
        this.inputText = headline;
        inputState = 1;
        Utils.setText(this.inputText);
        if (footnote != null) {
            this.inputTitle = footnote;
            // The footnote scrolls within layoutSizes[22] minus both borders.
            int scrollWidth = layoutSizes[22] - (borderWidth << 1);
            initTitleMarquee(this.inputTitle, scrollWidth);
        }

        softKeys = 18;
    }

    /**
     * This undoes startTextInput: inputState returns to 0 and the shared text is cleared.
     */
    private void endTextInput() {
        inputState = 0;
        inputText = null;
        inputTitle = null;
        Utils.clearText();
    }

    private void updateTextInput() {
        if (this.inputTitle != null) {
            this.updateTitleMarquee(layoutSizes[22] - (this.borderWidth << 1));
        }

        // An empty input is one with the cursor at 0 and a blank first character; it selects soft
        // keys 1, and any text soft keys 18.
        if (Utils.cursorPos == 0 && Utils.textBuffer[0] == ' ') {
            this.softKeys = 1;
        } else {
            this.softKeys = 18;
        }

        // Key 128 on an empty input cancels with inputState -1; otherwise a non-null result from
        // updateInput means the text was confirmed.
        if (Utils.cursorPos == 0 && Utils.textBuffer[0] == ' ' && Utils.consumeKeyPress(128)) {
            this.inputState = -1;
        } else {
            this.inputText = Utils.updateInput();
            if (this.inputText != null) {
                this.inputState = 0;
            }
        }

        // Clear keys so this frame's presses do not act again on the next one.
        Utils.clearKeys();
    }

    private void paintTextInput(Graphics g) {
        int w = layoutSizes[22];
        int h = Utils.lineHeight[2] + 3 + (this.borderHeight << 1) + 2 + Utils.lineHeight[0];
        // Centred on a 240x320 screen, whose centre is 120,160.
        int left = 120 - (w >> 1);
        int top = 160 - (h >> 1);
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        this.drawWindow(g, left, top, w, h, this.inputTitle, false, false, -1, this.scrollTrackHeight, this.scrollPos, this.thumbSize);
        // With an inputTitle, the title bar height is taken off the area used for the text field.
        if (this.inputTitle != null) {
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

    private void setupTraining(boolean byPosition) {
        this.trainingWidth = layoutSizes[24];
        this.trainingHeight = layoutSizes[25];
        this.tabIndex = 0;
        if (byPosition) {
            this.headers = new String[4];
            System.arraycopy(Utils.labels, 157, this.headers, 0, 4);
            // Edits write straight into groupTraining through this alias; originalRows keeps a copy
            // so saveTraining can tell which patterns changed.
            this.trainingRows = this.groupTraining;
            this.originalRows = new byte[this.trainingRows.length][this.trainingRows[0].length];

            for(int i = 0; i < this.trainingRows.length; ++i) {
                for(int j = 0; j < this.trainingRows[0].length; ++j) {
                    this.originalRows[i][j] = this.trainingRows[i][j];
                }
            }

            this.initTitleMarquee(this.headers[this.tabIndex], this.trainingWidth);
        } else {
            this.headers = new String[this.squadSize];

            for(int i = 0; i < this.headers.length; ++i) {
                // The high nibble of stats[0] picks the member's kind, and the kind selects its
                // label.
                this.headers[i] = this.players[i].name + " - " + Utils.labels[132 + (this.players[i].stats[0] >> 4)];
            }

            this.trainingRows = this.playerTraining;
        }

        this.items = new String[7];
        System.arraycopy(Utils.labels, 150, this.items, 0, 7);
        this.listCursor = -1;
        this.itemRowHeight = Utils.lineHeight[0] + 1;
        int minHeight = this.itemRowHeight * this.items.length + Utils.lineHeight[2] + 3 + (this.borderHeight << 1);
        // Width reserved on the right for the arrows and a time string as wide as "0:00".
        int slen = this.arrowIcons[0].width * 3 + 3 + Utils.getStringWidth(0, "0:00");
        this.timeColumnX = this.trainingWidth - (this.borderWidth << 1) - 2 - slen;
        // Everything fits, so the frame shrinks to the rows and there is only one scroll position.
        if (minHeight <= this.trainingHeight) {
            this.trainingHeight = minHeight;
            this.visibleCount = this.items.length;
            this.scrollSteps = 1;
        } else if (minHeight > this.trainingHeight) {
            // not all rows fit: leave room for the scroll bar
            this.timeColumnX -= this.scrollSegment.width + 2;
            // Visible rows are whatever fits below the title bar, four border heights and a
            // 2-pixel margin.
            int scrollHeight = this.trainingHeight - (Utils.lineHeight[2] + 3 + (this.borderHeight << 2) + 2);
            this.visibleCount = scrollHeight / this.itemRowHeight;
            this.topRow = 0;
            this.trainingHeight = this.itemRowHeight * this.visibleCount + Utils.lineHeight[2] + 3 + (this.borderHeight << 1);
            // The number of distinct top-row positions is items minus visible rows plus one; 7
            // items with 5 visible gives 3.
            this.scrollSteps = this.items.length - this.visibleCount;
            ++this.scrollSteps;
            this.scrollTrackHeight = scrollHeight - 2;
            // Pixels per scroll step in 1/64 fixed point; a scrollTrackHeight of 100 with 3 steps
            // gives 6400 / 3 = 2133, about 33 pixels per step.
            this.thumbSize = (this.scrollTrackHeight << 6) / this.scrollSteps;
        }
    }

    /**
     * With commitChanges false nothing is copied into playerTraining; the title and item lists are
     * dropped either way.
     */
    private void saveTraining(boolean commitChanges) {
        this.headers = null;
        this.items = null;
        if (commitChanges) {
            // One flag per pattern row, so trainingRows must have at most 4 rows here.
            boolean[] touched = new boolean[4];

            for(int i = 0; i < this.trainingRows.length; ++i) {
                touched[i] = false;

                for(int j = 0; j < this.originalRows[i].length; ++j) {
                    if (this.originalRows[i][j] != this.trainingRows[i][j]) {
                        touched[i] = true;
                        break;
                    }
                }
            }

            // copy each changed pattern to every member of that kind
            for(int i = 0; i < this.squadSize; ++i) {
                // Only kinds 0..3 are handled; a member of any other kind keeps its own card data.
                switch (this.players[i].stats[0] >> 4) {
                    case 0:
                        if (touched[0]) {
                            for(int j = 0; j < this.trainingRows[0].length; ++j) {
                                this.playerTraining[i][j] = this.trainingRows[0][j];
                            }
                        }
                        break;
                    case 1:
                        if (touched[1]) {
                            for(int j = 0; j < this.trainingRows[1].length; ++j) {
                                this.playerTraining[i][j] = this.trainingRows[1][j];
                            }
                        }
                        break;
                    case 2:
                        if (touched[2]) {
                            for(int j = 0; j < this.trainingRows[2].length; ++j) {
                                this.playerTraining[i][j] = this.trainingRows[2][j];
                            }
                        }
                        break;
                    case 3:
                        if (touched[3]) {
                            for(int j = 0; j < this.trainingRows[3].length; ++j) {
                                this.playerTraining[i][j] = this.trainingRows[3][j];
                            }
                        }
                }
            }

            this.originalRows = null;
        }

        this.trainingRows = null;
    }

    private void paintTraining(Graphics g, int left, int top) {
        int w = this.trainingWidth;
        int h = this.trainingHeight;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int color = 0;
        // With at most 5 titles the colour is taken by position, otherwise it comes from the
        // focused member's kind.
        if (this.headers.length <= positionColors.length) {
            color = positionColors[this.tabIndex];
        } else {
            color = positionColors[this.players[this.tabIndex].stats[0] >> 4];
        }

        // listCursor == -1 means no row is selected, so the plain colour is used; otherwise it
        // passes through Utils.blendColor.
        this.drawWindow(g, left, top, w, h, this.headers[this.tabIndex], this.visibleCount != this.items.length, true, this.listCursor == -1 ? color : Utils.blendColor(color, 0, 4, 10), this.scrollTrackHeight, this.scrollPos, this.thumbSize);
        h -= Utils.lineHeight[2] + 3;
        top += Utils.lineHeight[2] + 3;
        // When not all rows fit, the scroll bar takes the scrollSegment width plus 2 pixels.
        if (this.visibleCount != this.items.length) {
            w -= this.scrollSegment.width + 2;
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
            int scale = Utils.divideFixed(this.scrollTarget - this.scrollPos, this.thumbSize);
            dy = scale * this.itemRowHeight >> 6;
        }

        // While sliding downward, start one row above the top row so the row entering from above
        // is drawn.
        int i = this.topRow;
        if (i > 0 && dy > 0) {
            --i;
            dy -= this.itemRowHeight;
        }

        int y = dy + (top + 1);

        for(; i < this.items.length; ++i) {
            if (this.listCursor == i) {
                Utils.setDrawColor(g, 3684408);
                g.fillRect(left, y, w, this.itemRowHeight);
            }

            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            Utils.drawString(0, g, this.items[i], left + 1, y, 20);
            // The minute part of the same unsigned byte; 150 % 60 = 30.
            int minutes = (this.trainingRows[this.tabIndex][i] & 255) % 60;
            int dx = left + 1 + this.timeColumnX + 5;
            // Row 0 gets no arrow icons and no separator line above it.
            if (i > 0) {
                this.arrowIcons[0].draw(g, dx, y + (this.itemRowHeight - this.arrowIcons[0].height >> 1));
                dx += this.arrowIcons[0].width + 1;
            }

            // Minutes are read as an unsigned byte, so the value runs 0..255 and is shown as hours
            // and minutes; 150 gives "2:30", and a minute part below 10 gets a leading "0", so 120
            // gives "2:00".
            String time = String.valueOf((this.trainingRows[this.tabIndex][i] & 255) / 60) + ":" + (minutes < 10 ? "0" : "") + minutes;
            Utils.drawString(0, g, time, dx, y, 20);
            if (i > 0) {
                dx += 1 + Utils.getStringWidth(0, time);
                this.arrowIcons[1].draw(g, dx, y + (this.itemRowHeight - this.arrowIcons[0].height >> 1));
                Utils.setDrawColor(g, 6187112);
                g.fillRect(left, y, w, 1);
            }

            y += this.itemRowHeight;
            // Stop once the next row would start below the clipped area.
            if (y > top + h) {
                break;
            }
        }

        g.setClip(cx, cy, cw, ch);
    }

    private void showOverlay() {
        // A running backdrop fade is finished before the overlay is shown.
        if (this.backdropFading) {
            this.updateBackdrop(true);
        }

        overlayShown = true;
        Utils.repaintCanvas();
    }

    private static void hideOverlay() {
        overlayShown = false;
        // Clear keys so the press that closed the overlay does not act on the next screen.
        Utils.clearKeys();
        Utils.repaintCanvas();
    }

    private static void refreshOverlay() {
        if (overlayShown) {
            Utils.updateOrbit(true);
        }

    }

    private void fillYouthTeam() {
        String[] names = loadYouthNames(10);
        // Only empty slots are filled, so profiles that already exist are kept.
        if (this.youthPlayers == null) {
            this.youthPlayers = new Profile[10];
        }

        for(int i = 0; i < 10; ++i) {
            // Runs once per profile so the display keeps updating while the youth team is built.
            refreshOverlay();
            if (this.youthPlayers[i] == null) {
                Profile p = new Profile();
                p.name = names[i];
                p.stats = new byte[12];
                p.ids = new int[2];
                // Generated profiles get ids 0, -1 ... -9.
                p.ids[0] = -i;
                p.team = this.clubId;
                p.slot = (byte) this.leagueIndex;
                p.kind = -1;
                // High nibble is the kind and low nibble a second value; a kind-0 draw is rerolled
                // once on some draws, which makes kind 0 rarer.
                p.stats[0] = (byte)(Utils.nextRandomAbs(4) << 4 | Utils.nextRandomAbs(4));
                if (p.stats[0] >> 4 == 0 && Utils.nextRandomAbs(100) > 50) {
                    p.stats[0] = (byte)(Utils.nextRandomAbs(4) << 4 | Utils.nextRandomAbs(4));
                }

                for(int j = 3; j < 10; ++j) {
                    p.stats[j] = (byte)(30 + Utils.nextRandomAbs(40));
                }

                p.stats[10] = (byte)(50 + Utils.nextRandomAbs(49));
                p.stats[11] = (byte)(13 + Utils.nextRandomAbs(5));
                p.rightSided = Utils.nextRandomAbs(2) == 0;
                this.youthPlayers[i] = p;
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
                out.writeByte(p.team);
                out.writeByte(p.slot);
                out.writeByte(p.kind);
                out.writeShort(p.price);

                for(int i = 0; i < 12; ++i) {
                    out.writeByte(p.stats[i]);
                }

                out.writeBoolean(p.rightSided);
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

            p.team = in.readByte();
            p.slot = in.readByte();
            p.kind = in.readByte();
            p.price = in.readShort();
            p.stats = new byte[12];

            for(int i = 0; i < 12; ++i) {
                p.stats[i] = in.readByte();
            }

            p.rightSided = in.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return p;
    }

    /**
     * The resource is a count byte followed by that many UTF names; the result always has 10
     * entries, and any not reached stay null.
     */
    private static String[] loadYouthNames(int nNeeded) {
        String[] names = new String[10];
        DataInputStream in = new DataInputStream(Utils.openResource(5, true));

        try {
            int nameCount = in.read();
            int[] pick = new int[names.length];

            for(int i = 0; i < pick.length; ++i) {
                pick[i] = Utils.nextRandomAbs(nameCount);
            }

            // Sorted picks let one pass through the stream collect them in order.
            sortInts(pick, 0, pick.length - 1);
            int filled = 0;

            for(int i = 0; i < nameCount; ++i) {
                String name = in.readUTF();
                if (BaseCanvas.upperCase) {
                    name = name.toUpperCase();
                }

                // A pick equal to an earlier one is bumped to the next name, so no name is used
                // twice; picks 3,3 take names 3 and 4.
                if (pick[filled] < i) {
                    ++pick[filled];
                }

                if (i == pick[filled]) {
                    // random initial letter followed by the stored surname
                    StringBuffer sb;
                    (sb = new StringBuffer()).append((char)(65 + Utils.nextRandomAbs(25)));
                    sb.append(' ');
                    // The stored first character is replaced by the random initial and a space.
                    sb.append(name.substring(1));
                    names[filled++] = sb.toString();
                    if (filled >= names.length) {
                        break;
                    }
                }
            }

            in.close();
        } catch (IOException e) {
        }

        return names;
    }

    private void setupPanel(int id, int maxHeight) {
        this.topRow = 0;
        this.tabIndex = 0;
        this.listCursor = 0;
        this.previewWidth = layoutSizes[26];
        // Keeps a 3:2 shape; a width of 192 gives a height of 128.
        this.previewHeight = this.previewWidth / 3 << 1;
        // The height is capped by maxHeight and then by layoutSizes[27], and the width is
        // recomputed from the capped height; a maxHeight of 100 gives 150x100.
        if (this.previewHeight > maxHeight) {
            this.previewHeight = maxHeight;
            this.previewWidth = this.previewHeight / 2 * 3;
        } else if (this.previewHeight > layoutSizes[27]) {
            this.previewHeight = layoutSizes[27];
            this.previewWidth = this.previewHeight / 2 * 3;
        }

        Utils.startLoading();
        // The content area excludes the border on both sides.
        Utils.loadPicture(id, this.previewWidth - (this.borderWidth << 1), this.previewHeight - (this.borderHeight << 1));
        // The picture is loaded: the loading screen, which hides the whole page, ends here.
        Utils.hideLoading();
    }

    private void initPopup(String[] labels, int w, int h, int centerX, int top, int flags, boolean pauseMenu) {
        this.popupWidth = w;
        this.popupHeight = h;
        this.popupLeft = 120;
        this.popupTop = top;
        this.itemRowHeight = Utils.lineHeight[0] + 1;
        this.popupOpen = true;
        this.boxedPopup = pauseMenu;
        this.popupItems = labels;
        this.maxTextW = 0;

        int i;
        for(i = 0; i < this.popupItems.length; ++i) {
            int strW = Utils.getStringWidth(0, this.popupItems[i]);
            if (strW > this.maxTextW) {
                this.maxTextW = strW;
            }
        }

        // The w and h arguments are replaced by the size needed for the widest label and for all
        // rows.
        this.popupWidth = this.maxTextW + (this.borderWidth << 1) + 4 + this.scrollSegment.width;
        i = this.popupItems.length * this.itemRowHeight + 1 + (this.borderHeight << 1);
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

        this.popupSelection = 0;
        if (this.boxedPopup) {
            Utils.setBox(this.popupWidth, this.popupHeight, 136);
        }

    }

    private void clearPopup() {
        this.popupItems = null;
        this.popupOpen = false;
    }

    private void moveSelection() {
        // Key 1 moves up and key 2 moves down, both wrapping around the list.
        if (Utils.consumeKeyPress(1)) {
            --this.popupSelection;
            if (this.popupSelection < 0) {
                this.popupSelection = this.popupItems.length - 1;
            }
        } else if (Utils.consumeKeyPress(2)) {
            ++this.popupSelection;
            if (this.popupSelection > this.popupItems.length - 1) {
                this.popupSelection = 0;
            }
        }

    }

    private void paintPopup(Graphics g) {
        int left = this.popupLeft;
        int top = this.popupTop;
        int width = this.popupWidth;
        int height = this.popupHeight;
        int innerWidth = width - this.borderWidth - 1;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int halfBorderW = this.borderWidth >> 1;
        int halfBorderH = this.borderHeight >> 1;
        int textColor = 3;
        int barColor = 3684408;
        if (this.boxedPopup) {
            textColor = 0;
            barColor = 6187112;
            Utils.drawBox(g, left, top);
        } else {
            Utils.setDrawColor(g, 12434877);
            g.fillRect(left + halfBorderW, top + halfBorderH, width - (halfBorderW << 1), height - (halfBorderH << 1));
            this.cornerSprites[0].draw(g, left, top);
            this.cornerSprites[1].draw(g, left + width - this.borderWidth, top);
            this.cornerSprites[2].draw(g, left, top + height - this.borderHeight);
            this.cornerSprites[3].draw(g, left + width - this.borderWidth, top + height - this.borderHeight);
            Utils.setDrawColor(g, 16711420);
            g.fillRect(left + 2, top + 1, width - 4, 1);
            g.fillRect(left + 1, top + 2, 1, 1);
            g.fillRect(left + width - 2, top + 2, 1, 1);
            Utils.setDrawColor(g, 6187112);
            g.fillRect(left + 2, top, width - 4, 1);
            g.fillRect(left + 2, top + height - 1, width - 4, 1);
            g.fillRect(left, top + 2, 1, height - 4);
            g.fillRect(left + width - 1, top + 2, 1, height - 4);
            Utils.setDrawColor(g, 0);
            g.fillRect(left + 1, top + height, width - 2, 2);
        }

        g.clipRect(left, top, width, height);
        height -= 2;
        int rowY = 0;
        Utils.setDrawColor(g, 6187112);
        g.drawRect(left + 2, top + 4, innerWidth - 1, height - 6);
        top += 3;
        height -= 3;
        g.clipRect(left + 2, top, innerWidth - 1, height - 2);

        for(int i = 0; i < this.popupItems.length; ++i) {
            int dx = 0;
            int rowTextColor = textColor;
            if (i == this.popupSelection) {
                Utils.setDrawColor(g, barColor);
                g.fillRect(left + 3, top + 2 + rowY, innerWidth - 2, Utils.lineHeight[0] + 2 - 3);
                dx = this.marqueeOffset;
                rowTextColor = 0;
            }

            // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so labels are centred on the popup's
            // middle; the selected row is shifted by marqueeOffset.
            Utils.drawString(rowTextColor, g, this.popupItems[i], left + dx + (width >> 1), top + rowY + 1, 17);
            rowY += this.itemRowHeight;
            if (rowY > height) {
                break;
            }

            Utils.setDrawColor(g, 6187112);
            g.drawLine(left + 2, top + rowY, left + innerWidth, top + rowY);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Returns null for any card type not listed.
     */
    private static String messageSubject(int cardType) {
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
     * Each entry uses 4 ints in inboxMessages, 4 strings in messageArgs and one bit in
     * unreadMessages; messageCount is the next free slot.
     */
    private void postMessage(int eventType, int messageId, int day, int ref, int amount, String[] texts) {
        // list full: shift entries down by one, dropping the oldest
        if (this.messageCount == this.inboxMessages.length / 4) {
            for(int i = 0; i < this.inboxMessages.length / 4 - 1; ++i) {
                this.inboxMessages[i << 2] = this.inboxMessages[i + 1 << 2];
                this.inboxMessages[(i << 2) + 1] = this.inboxMessages[(i + 1 << 2) + 1];
                this.inboxMessages[(i << 2) + 2] = this.inboxMessages[(i + 1 << 2) + 2];
                this.inboxMessages[(i << 2) + 3] = this.inboxMessages[(i + 1 << 2) + 3];
                System.arraycopy(this.messageArgs, i + 1 << 2, this.messageArgs, i << 2, 4);
                // The entry's flag bit moves down with it: bit i is cleared and then takes bit
                // i+1.
                this.unreadMessages &= ~(1 << i);
                // The first empty slot found while shifting becomes the insert slot, and the shift
                // stops there.
                if (this.inboxMessages[i << 2] == -1) {
                    this.messageCount = (byte)i;
                    break;
                }

                this.unreadMessages |= (this.unreadMessages >> i + 1 & 1) << i;
            }

            // No gap was found, so the last slot is cleared and reused.
            if (this.messageCount == this.inboxMessages.length / 4) {
                this.messageCount = (byte)(this.inboxMessages.length / 4 - 1);
                this.inboxMessages[this.messageCount << 2] = -1;
                this.inboxMessages[(this.messageCount << 2) + 1] = -1;
                this.inboxMessages[(this.messageCount << 2) + 2] = -1;
                this.inboxMessages[(this.messageCount << 2) + 3] = -1;

                for(int i = 0; i < 4; ++i) {
                    this.messageArgs[(this.messageCount << 2) + i] = null;
                }
            }
        }

        // Packs both codes into one int, so messageId must fit in 16 bits and be non-negative;
        // codes 3 and 5 give 196613.
        this.inboxMessages[this.messageCount << 2] = eventType << 16 | messageId;
        this.inboxMessages[(this.messageCount << 2) + 1] = day;
        this.inboxMessages[(this.messageCount << 2) + 2] = ref;
        this.inboxMessages[(this.messageCount << 2) + 3] = amount;

        for(int i = 0; i < 4; ++i) {
            if (texts != null && i < texts.length) {
                this.messageArgs[(this.messageCount << 2) + i] = texts[i];
            } else {
                this.messageArgs[(this.messageCount << 2) + i] = null;
            }
        }

        this.unreadMessages |= 1 << this.messageCount;
        ++this.messageCount;
    }

    /**
     * Counts of 10 or more round up to the next multiple of 20 above them (10 becomes 20, 20
     * becomes 40), and each level beyond the first adds 20; a count of 35 at level 3 costs 80.
     */
    private static int computeCost(int count, int level) {
        int c = 0;
        if (count < 10) {
            if (level == 1) {
                return 10;
            }
        } else {
            c = (count / 20 + 1) * 20;
        }

        c += (level - 1) * 20;
        return c;
    }

    private void addGateMoney(boolean success) {
        // 64 stands for 1.0 in 1/64 fixed point; a failure loses 6 for every 4 full league places.
        int pts = 64;
        if (!success) {
            pts -= this.leaguePosition / 4 * 6;
        }

        // A success with stadiumSeats 2 gives 64*2*30 >> 6 = 60; a failure at leaguePosition 8
        // gives 48. ticketIncome is a short, so += narrows the sum.
        pts = pts * this.stadiumSeats * 30 >> 6;
        this.cash += pts;
        this.ticketIncome += pts;
    }

    private void payWages() {
        int wages = 0;

        for(int i = 0; i < this.squadSize; ++i) {
            // A cost of -1 means none is set, and the player's value (playerValue) is used instead.
            if (this.playerWages[i] != -1) {
                wages += this.playerWages[i];
            } else {
                wages += playerValue(this.players[i]);
            }
        }

        this.cash -= wages;
        this.wageCosts += (short)wages;

        for(int i = 0; i < this.staffContracts.length; ++i) {
            // Only the low 16 bits of each staffContracts entry count; wageCosts wraps beyond the
            // short range.
            this.cash -= this.staffContracts[i] & 0xffff;
            this.wageCosts += (short)(this.staffContracts[i] & 0xffff);
        }

    }

    private void showHelp(int textId) {
        this.helpTopLine = 0;
        if (this.backdropFading) updateBackdrop(true);
        String text = null;
        if (textId == 287) text = Utils.formatText(textId, new String[]{BaseCanvas.getDisplayText()});
        else
        if (textId == 296) text = Utils.formatText(textId, new String[]{Utils.labels[402]});
        else
        if (textId == 303) text = Utils.formatText(textId, new String[]{"50"});
        else text = Utils.labels[textId];
        this.dialogWidth = 180;
        this.helpTitle = Utils.labels[this.helpTitleId];
        this.helpTitleWidth = Utils.getStringWidth(2, this.helpTitle);
        this.dialogHeight = 214;
        this.helpLines = Utils.wrapText(text, this.dialogWidth - (this.borderWidth << 1) - (this.scrollSegment.width + 1) - 3 - 7, 0);
        int extent = (this.helpLines.length + 1) * this.lineHeight + (Utils.lineHeight[2] + 3) + (this.borderHeight << 1);
        if (extent < this.dialogHeight) this.dialogHeight = extent;
        extent = this.dialogWidth - (this.borderWidth << 1) - (this.arrowItems[0].width << 1) - 4;
        if (this.helpTitleWidth > extent) {
            // The title is wider than the space between the arrows, so it swings by half the
            // overflow plus 2. A 150 px title in 120 px gives 17.
            this.helpTitleOffset = (short) ((this.helpTitleWidth - extent >> 1) + 2);
            this.helpTitleStep = (short) -1;
        }
        else this.helpTitleOffset = (short) 0;
        this.helpTrackHeight = this.dialogHeight - (this.borderHeight << 1) - (Utils.lineHeight[2] + 3);
        if (this.lineHeight % this.helpTrackHeight != 0) this.dialogHeight -= this.lineHeight % this.helpTrackHeight;
        this.helpTrackHeight = this.dialogHeight - (this.borderHeight << 1) - (Utils.lineHeight[2] + 3);
        extent = this.dialogHeight - Utils.lineHeight[2] - 3 - (this.borderHeight << 1);
        if (this.helpLines.length * this.lineHeight > extent) this.helpVisibleLines = extent / this.lineHeight;
        else this.helpVisibleLines = this.helpLines.length;
        this.helpScrollSteps = this.helpLines.length - this.helpVisibleLines;
        // helpScrollSteps is never zero. When the text fits, helpVisibleLines is the line count,
        // so the result is 1; longer text gives at least 2. That keeps the division below valid.
        this.helpScrollSteps++;
        // Thumb size in track pixels, shifted left 6. A 100 px track over 4 positions gives 6400 /
        // 4 = 1600, which is 25 px.
        this.helpThumbSize = (this.helpTrackHeight << 6) / this.helpScrollSteps;
        this.helpScrollTarget = 0;
        this.helpScrollPos = 0;
        updateHelpScrollTarget(true);
        this.helpShown = true;
        // The previous soft keys are kept in savedSoftKeys before the dialog takes set 1.
        this.savedSoftKeys = this.softKeys;
        this.softKeys = 1;
    }
    private void updateHelpScrollTarget(boolean updatePos) {
        // On the last page the end is pinned to the track end minus one thumb, so rounding in the
        // proportional form cannot leave a gap at the bottom.
        if (this.helpTopLine == this.helpScrollSteps - 1) this.helpScrollTarget = (this.helpTrackHeight << 6) - this.helpThumbSize;
        else this.helpScrollTarget = Utils.multiply(Utils.divideFixed(this.helpTopLine << 6, this.helpScrollSteps << 6), this.helpTrackHeight << 6);
        if (updatePos) this.helpScrollPos = this.helpScrollTarget;
    }

    private void paintHelp(Graphics g) {
        int left = this.dialogWidth, top = this.dialogHeight;
        int textW = left - (this.borderWidth << 1) - this.scrollSegment.width, k = top - (this.borderHeight << 1) - (Utils.lineHeight[2] + 3);
        // Centers the dialog on the 240 by 320 display.
        left = 120 - (left >> 1);
        top = 160 - (top >> 1);
        Utils.drawOverlay(g, 0, 0, 240, 320, 0);
        // The clip is saved here and restored at the end because the text area narrows it.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        drawWindow(g, left, top, this.dialogWidth, this.dialogHeight, this.helpTitle, true, false, -1, this.helpTrackHeight, this.helpScrollPos, this.helpThumbSize);
        left += this.borderWidth;
        top += this.borderHeight;
        int maxY = this.dialogHeight - (Utils.lineHeight[2] + 3);
        top += Utils.lineHeight[2] + 3;
        Utils.setDrawColor(g, 6187112);
        g.drawRect(left, top, textW, k);
        g.clipRect(left, top, textW, k);
        int y = 0;
        if (this.helpScrollTarget != this.helpScrollPos) {
            k = this.helpScrollTarget - this.helpScrollPos;
            k = Utils.divideFixed(k, this.helpThumbSize);
            y = Utils.multiply(k, this.lineHeight << 6);
            y >>= 6;
        }
        k = this.helpTopLine;
        // While the text scrolls, drawing starts one line earlier so the line sliding in from
        // above is drawn too.
        if (y > 0) {
            k--;
            y -= this.lineHeight;
        }
        for (int line = k; line < this.helpLines.length; line++) {
            Utils.drawString(0, g, this.helpLines[line], left + 2, top + y + 1, 20);
            y += this.lineHeight;
            Utils.setDrawColor(g, 6187112);
            g.drawLine(left + 1, top + y, left + textW, top + y);
            // Stops once the next line would start below the text area.
            if (y > maxY) break;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
    /**
     * Sizes the label box in one of three layouts: a single line, the badge layout when homeTeam is
     * set, or stacked lines.
     */
    private void layoutLabels(String[] textLines, int maxWidth, int homeTeam, int awayTeam, String heading) {
        int width, line;
        this.labelLines = textLines;
        if (this.labelLines.length == 1) {
            this.labelsWidth = Utils.getStringWidth(2, this.labelLines[0]) + (this.borderWidth << 2);
            if (this.labelsWidth > maxWidth) {
                this.labelsWidth = maxWidth;
                // The label starts at one end of its swing, half the overflow plus 3 px.
                // animateLabel moves it one pixel every third tick and turns it round when the
                // offset reaches that size again.
                this.labelOffset = ((Utils.getStringWidth(2, this.labelLines[0]) - (this.labelsWidth - (this.borderWidth << 1))) >> 1) + 3;
                this.labelMovingLeft = true;
            } else this.labelOffset = 0;
            this.labelsHeight = (this.borderHeight << 1) + Utils.lineHeight[2];
        } else if (homeTeam > -1) {
            if (homeTeam > -1) {
                this.labelBadges = new Sprite[2];
                this.labelBadges[0] = loadBadge(-1, homeTeam);
                this.labelBadges[1] = loadBadge(-1, awayTeam);
            }
            // In the badge layout paintLabels reads names 0, 1 and 2, so textLines needs at least
            // three entries here.
            this.labelsHeight = (this.borderHeight << 1) + (Utils.lineHeight[2] + 2) + (this.labelBadges[0].height << 1) + (Utils.lineHeight[2] + 3);
            this.labelsWidth = 0;
            line = 0;
            while (line < this.labelLines.length) {
                width = this.labelBadges[0].width + 2 + Utils.getCharWidth(2, 'A') + Utils.getStringWidth(2, this.labelLines[line]) + (this.borderWidth << 2);
                if (width > this.labelsWidth) this.labelsWidth = width;
                line++;
            }
            this.labelsTitle = heading;
            width = Utils.getStringWidth(2, this.labelsTitle) + (this.borderWidth << 1) + 4 + (this.arrowItems[0].width << 1);
            if (width > this.labelsWidth) {
                // The box is never wider than 238 px, two less than the screen.
                if (width > 238) this.labelsWidth = 238;
                else this.labelsWidth = width;
            }
            initTitleMarquee(this.labelsTitle, this.labelsWidth - (this.borderWidth << 1) - 2);
            // The badge layout returns here so labelsTitle keeps the title; the other layouts
            // clear it below.
            return;

        } else {
            this.labelsHeight = (this.borderHeight << 1) + (Utils.lineHeight[2] + 2) * this.labelLines.length;
            this.labelsWidth = 0;
            line = 0;
            while (line < textLines.length) {
                width = Utils.getStringWidth(2, this.labelLines[line]) + (this.borderWidth << 2);
                if (width > this.labelsWidth) this.labelsWidth = width;
                line++;
            }
            if (this.labelsWidth > maxWidth) {
                this.labelsWidth = maxWidth;
                this.labelOffset = ((Utils.getStringWidth(2, this.labelLines[0]) - (this.labelsWidth - (this.borderWidth << 1))) >> 1) + 3;
                this.labelMovingLeft = true;
            } else this.labelOffset = 0;
        }
        this.labelsTitle = null;
    }

    private void animateLabel() {
        int textW;
        if (Utils.cursorTick % 3 == 0) if (this.labelLines.length == 1) {
            textW = Utils.getStringWidth(2, this.labelLines[0]);
            if (textW > this.labelsWidth - (this.borderWidth << 1)) {
                if (this.labelMovingLeft) this.labelOffset--;
                else this.labelOffset++;
                if (Math.abs(this.labelOffset) == ((textW - (this.labelsWidth - (this.borderWidth << 1))) >> 1) + 3) this.labelMovingLeft = !this.labelMovingLeft;
            }
        }
        if (this.labelsTitle != null) updateTitleMarquee(this.labelsWidth - (this.borderWidth << 1) - 2);
    }
    private void clearLabels() {
        this.labelLines = null;
        this.labelBadges = null;
        this.labelsTitle = null;
        this.labelOffset = 0;
    }
    private void paintLabels(Graphics g, int x, int y) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        drawWindow(g, x, y, this.labelsWidth, this.labelsHeight, this.labelsTitle, false, false, -1, -1, -1, -1);
        g.clipRect(x + this.borderWidth, y + this.borderHeight, this.labelsWidth - (this.borderWidth << 1), this.labelsHeight - (this.borderHeight << 1));
        // Anchor 17 is HCENTER|TOP. Below, 20 is TOP|LEFT and 24 is TOP|RIGHT.
        if (this.labelLines.length == 1) Utils.drawString(2, g, this.labelLines[0], x + (this.labelsWidth >> 1) + this.labelOffset, y + (this.labelsHeight - Utils.lineHeight[2] >> 1), 17);
        else if (this.labelBadges == null) for (int line = 0; line < this.labelLines.length; line++) Utils.drawString(2, g, this.labelLines[line], x + (this.labelsWidth >> 1), y + (this.labelsHeight - (Utils.lineHeight[2] + 2) * this.labelLines.length >> 1) + (Utils.lineHeight[2] + 2) * line, 17);
        else
        if (this.labelBadges != null) {
            y += Utils.lineHeight[2] + 3;
            int innerH = this.labelsHeight - (Utils.lineHeight[2] + 3) - this.borderHeight;
            Utils.setDrawColor(g, 6187112);
            g.drawRect(x + this.borderWidth, y, this.labelsWidth - (this.borderWidth << 1) - 1, innerH - this.borderHeight);
            x += this.borderWidth;
            int innerW = this.labelsWidth - (this.borderWidth << 1);
            y += (innerH - (this.labelBadges[0].height << 1) - Utils.lineHeight[2]) >> 1;
            int textX = 2 + this.labelBadges[0].width + ((innerW - 4 - this.labelBadges[0].width) >> 1);
            this.labelBadges[0].draw(g, x + 2, y);
            Utils.drawString(2, g, this.labelLines[0], x + textX, y + ((this.labelBadges[0].height - Utils.lineHeight[2]) >> 1), 17);
            y += this.labelBadges[0].height;
            Utils.drawString(2, g, this.labelLines[1], x + textX, y, 17);
            y += Utils.lineHeight[2];
            this.labelBadges[1].draw(g, x + 2, y);
            y += (this.labelBadges[0].height - Utils.lineHeight[2]) >> 1;
            Utils.drawString(2, g, this.labelLines[2], x + textX, y, 17);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
    private static short squadStrength(Profile[] squad, int count) {
        short sum = 0;
        // count must not exceed squad.length. The sum is held in a short and wraps past 32767.
        for (int n = 0; n < count; n++) sum += squad[n].getRating();
        return sum;
    }

    private void initContracts() {
        // The array is fixed at 23 entries, so squadSize must not exceed 23.
        this.contractYears = new byte[23];
        for (int t = 0; t < this.squadSize; t++) this.contractYears[t] = contractYearsFor(this.players[t]);
    }
    private void tickContracts() {
        for (int i = 0; i < this.squadSize; i++) {
            this.contractYears[i]--;
            if (this.contractYears[i] == 0) {
                postMessage(2, 200, this.currentDay, -1, -1, new String[]{this.players[i].name});
                drawUnit(this.players[i], -1, 0);
                // the unit at this index was removed, so look at the same index again
                i--;
                continue;
            }
            // A countdown of 1 posts a warning one day before the unit is dropped at 0.
            if (this.contractYears[i] == 1) {
                postMessage(1, 199, this.currentDay, -1, -1, new String[]{this.players[i].name});
            }
        }
    }

    private static byte contractYearsFor(Profile p) {
        byte age = p.stats[11];
        byte base;
        // The base comes from stats[11]: below 20 gives 3, 20-23 gives 4, and anything higher
        // gives 2.
        if (age < 20) base = (byte) 3;
        else if (age < 24) base = (byte) 4;
        else base = (byte) 2;
        int roll = Utils.nextRandomAbs(15);
        // roll below 5 keeps the base, 5-11 adds one, and higher adds two. A stats[11] of 21
        // therefore yields 4, 5 or 6.
        if (roll < 5) return base;
        if (roll < 12) return (byte) (base + 1);
        return (byte) (base + 2);
    }

    // bits 0-3 of a flag hold the status (15 = none), bits 4-9 its remaining duration
    private void tickAbsences() {
        for (int slot = 0; slot < this.playerConditions.length; slot++) if ((this.playerConditions[slot] & 0xf) != 15) {
            int duration = (this.playerConditions[slot] >> 4) & 0x3f;
            duration--;
            // 1008 covers bits 4-9. The old duration is cleared before the decremented value is
            // written back, and the status bits stay as they are unless the duration ran out.
            this.playerConditions[slot] &= ~1008;
            if (duration == 0) {
                // ORing 15 into the low four bits marks the status as none, whatever it was
                // before.
                this.playerConditions[slot] |= 15;
                this.unavailableCount--;
                postMessage(7, 206, this.currentDay, -1, -1, new String[]{this.players[slot].name});
            }
            else this.playerConditions[slot] |= duration << 4;
        }
    }
    public final boolean rollInjury(Profile p, boolean isHome) {
        if (p.stats[0] >> 4 == 0) return false;
        if (p.team == this.clubId && !canSpareAnother()) return false;
        int roll = Utils.nextRandomAbs(500);
        // stats[9] acts as a chance out of 500, so a zero value never activates.
        if (roll >= p.stats[9]) return false;
        boolean hasStatus = false;
        hasStatus = (this.playerConditions[p.slot] & 15) != 15;
        // Units that already hold a status, or that belong to another player, succeed without
        // getting a new status.
        if (hasStatus || p.team != this.clubId) return true;
        roll = 85 + Utils.nextRandom(100);
        int status, duration;
        if (roll < 0) {
            this.playerConditions[p.slot] &= ~15;
            this.playerConditions[p.slot] &= ~1008;
            status = 5 + Utils.nextRandomAbs(5);
            duration = 20 + Utils.nextRandomAbs(40);
        } else {
            this.playerConditions[p.slot] &= ~15;
            this.playerConditions[p.slot] &= ~1008;
            status = Utils.nextRandomAbs(5);
            duration = 2 + Utils.nextRandomAbs(9);
        }
        this.unavailableCount++;
        // The status goes into bits 0-3 and the duration into bits 4-9, the layout tickAbsences
        // reads. status must stay below 15, which means none, and duration below 64.
        this.playerConditions[p.slot] |= status;
        this.playerConditions[p.slot] |= duration << 4;
        // status selects one of the consecutive labels starting at 229.
        postMessage(7, 205, this.currentDay, -1, -1, new String[]{Utils.labels[isHome ? 226 : 227], p.name, Utils.labels[229 + status], "" + duration});
        return true;
    }
    public final boolean canSpareAnother() { 
        // True only when at least 16 units stay free after one more becomes active. With 20 units,
        // 3 active gives 16 (true) and 4 active gives 15 (false).
        return (this.squadSize - (this.unavailableCount + 1)) >= 16;
    }
    public final boolean bookPlayer(Profile p, int action) {
        if (p.stats[0] >> 4 == 0) return false;
        boolean sentOff = false;
        int messageId = -1;
        if (action == 4) {
            int pos = 0;
            if (p.team == this.homeTeamId) {
                for (pos = 0; pos < this.homeLineup.length && this.homeLineup[pos] != p; pos++);
                // Position pos selects a bit in a 16-bit mask, so only the first 16 positions are
                // tracked. A unit whose bit is already set reports true.
                sentOff = (this.homeBookings & (1 << pos)) != 0;
                this.homeBookings |= 1 << pos;
            }
            else {
                for (pos = 0; pos < this.awayPlayers.length && this.awayPlayers[pos] != p; pos++);
                sentOff = (this.awayBookings & (1 << pos)) != 0;
                this.awayBookings |= 1 << pos;
            }
            if (p.team == this.clubId) {
                // Bits 12-14 hold a counter that rises by one on each action 4. Reaching 5 resets
                // it to 0, sets bit 10 and posts message 207: a stored 4 becomes 5, then 0. If the
                // unit's bit was already set, the counter drops by 2 (not below 0, as after a first
                // yellow that made 5), bit 10 is set and message 208 is posted instead.
                int ban = 0, yellows = (this.playerConditions[p.slot] >> 12 & 7) + 1;
                this.playerConditions[p.slot] &= ~28672;
                if (sentOff) {
                    ban = 1;
                    messageId = 208;
                }
                if (ban == 1) yellows = Math.max(0, yellows - 2);
                if (yellows >= 5) {
                    yellows = 0;
                    ban = 1;
                    messageId = 207;
                }
                if (ban != 0) {
                    // As for action 8, a marked unit is not counted twice in unavailableCount.
                    if ((this.playerConditions[p.slot] >> 10 & 3) == 0) this.unavailableCount++;
                    this.playerConditions[p.slot] |= ban << 10;
                }
                this.playerConditions[p.slot] |= yellows << 12;
            }
        }
        else
        if (action == 8) {
            sentOff = true;
            if (p.team == this.clubId) {
                int banBits = this.playerConditions[p.slot] >> 10;
                // Bits 10 and 11 must both be clear, so a unit that already carries either mark is
                // not marked again and not counted twice in unavailableCount.
                if ((banBits & 3) == 0) {
                    this.playerConditions[p.slot] |= 2048;
                    this.unavailableCount++;
                    messageId = 209;
                }
            }
        }
        if (messageId != -1) {
            postMessage(7, messageId, this.currentDay, -1, -1, new String[]{p.name});
        }

        // The outcome is stored on the profile; actions other than 4 and 8 always store false.
        p.suspended = sentOff;
        return sentOff;
    }
    private void paintStats(Graphics g, int x, int y) {
        int width = this.statsWidth, height = this.statsHeight;
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        drawWindow(g, x, y, width, height, this.statsTitle,
                this.visibleCount < this.statsLabels.length, false, -1, this.scrollTrackHeight, this.scrollPos, this.thumbSize
        );
        if (this.statsTitle != null) {
            height -= (Utils.lineHeight[2] + 3);
            y += Utils.lineHeight[2] + 3;
            width -= this.scrollSprites[0].width + 2;
        }
        height -= this.borderHeight + 1;
        y++;
        int innerW = width - (this.borderWidth << 1);
        x += this.borderWidth;
        Utils.setDrawColor(g, 6187112);
        g.drawRect(x, y, innerW, height);
        g.clipRect(x, y, innerW, height);
        width = innerW - 1;
        int rowY = 0;
        int firstRow = this.topRow;
        if (this.scrollPos != this.scrollTarget) {
            rowY = this.scrollTarget - this.scrollPos;
            int fraction = Utils.divideFixed(rowY, this.thumbSize);
            rowY = ((fraction * this.rowHeight) >> 6);
            if (firstRow > 0) if (rowY > 0) {
                firstRow--;
                rowY -= this.rowHeight;
            }
        }
        // When the list is scrolled to its end, the rows shift down by the leftover height so the
        // last row meets the bottom edge.
        if (this.topRow + this.visibleCount == this.statsLabels.length) rowY += height % this.rowHeight;
        for (int row = firstRow; row < this.statsLabels.length; row++) {
            if (rowY != 0) {
                Utils.setDrawColor(g, 6187112);
                g.fillRect(x + 1, y + rowY + 1, innerW - 1, 1);
            }
            Utils.drawString(0, g, this.statsLabels[row], x + (innerW >> 1), y + rowY + 1, 17);
            rowY += this.barHeight;
            if (rowY > height) break;
            // statsValues holds two numbers per row, at row*2 and row*2+1. Each row takes two
            // barHeight bands, the label and then the bar.
            int leftValue = this.statsValues[row << 1];
            int rightValue = this.statsValues[(row << 1) + 1];
            Utils.drawString(0, g, leftValue + "", x + 2, y + rowY + 1, 20);
            Utils.drawString(0, g, rightValue + "", x + width - 1, y + rowY + 1, 24);
            // Two zero values would divide by zero, so they are treated as 5 and 5 and drawn as an
            // even split.
            if (leftValue == 0 && rightValue == 0) leftValue = rightValue = 5;
            // With barW 120 and values 3 and 1, leftW is 120*100/4 = 3000, then 3000*3/100 = 90 px.
            int barW = width - Utils.getStringWidth(0, "00000000") - 4, leftW = barW * 100 / (leftValue + rightValue);
            leftW = leftW * leftValue / 100;
            if (leftW > 0) drawBorder(g, x + (width >> 1) - (barW >> 1), y + rowY + 1, leftW, this.barHeight, 15054851, 0);
            if (barW - leftW > 0) {
                int overlap = 0;
                // The right part overlaps the left by 2 px when the left value is non-zero.
                if (leftValue != 0) overlap = 2;
                drawBorder(g, x + (width >> 1) - (barW >> 1) + leftW - overlap, y + rowY + 1, barW - leftW + overlap, this.barHeight, 16777215, 1);
            }
            rowY += this.barHeight;
            if (rowY > height) break;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    // fixtureList: four shorts per fixture: flags, day offset, home id, away id

    private void advanceDays() {
        busy = true;
        int seasonOver = 0;
        // Set when an earlier call stopped on the day of the player's fixture. This branch
        // resolves that day's other fixtures first, then opens the match screen for the player's
        // one.
        if(currentFixture != -1) {
            int playerFixture = -1;
            for(int fixture = currentFixture; fixture < fixtureList.length >> 2 && seasonStartDay + fixtureList[(fixture << 2) + 1] <= currentDay; fixture++) {
                lastResolvedFixture = (short)fixture;
                // The player's fixture is skipped here; playerFixture keeps the last one found.
                if(fixtureList[(fixture << 2) + 2] == clubId || fixtureList[(fixture << 2) + 3] == clubId) {
                    playerFixture = fixture;
                    continue;
                }
                int leagueFlag = fixtureList[fixture << 2] & 1;
                resolveFixture(fixture);
            }

            if(playerFixture > -1 && (fixtureList[(playerFixture << 2) + 2] == clubId || fixtureList[(playerFixture << 2) + 3] == clubId)) {
                currentFixture = (short)playerFixture;
                int homeTeam = fixtureList[(currentFixture << 2) + 2];
                int awayTeam = fixtureList[(currentFixture << 2) + 3];
                showOverlay();
                int homeLeague;
                Profile homeSquad[];
                if(homeTeam != clubId) {
                    byte loc[] = locateClub(homeTeam);
                    homeLeague = loc[0];
                    // clubMeta holds four values per club; the second is the tactic. Its low
                    // nibble orders the lineup.
                    homeTactic = clubMeta[homeLeague][(loc[1] << 2) + 1];
                    homeSquad = orderByFormation(searchPlayers(homeLeague, (short)homeTeam, -1, -1, -1, -1, -1, true), homeTactic & 0xf);
                } else {
                    homeLeague = leagueIndex;
                    homeSquad = players;
                    homeTactic = teamTactics;
                }
                int awayLeague;
                Profile awaySquad[];
                if(awayTeam != clubId) {
                    byte loc[] = locateClub(awayTeam);
                    awayLeague = loc[0];
                    awayTactic = clubMeta[awayLeague][(loc[1] << 2) + 1];
                    awaySquad = orderByFormation(searchPlayers(awayLeague, (short)awayTeam, -1, -1, -1, -1, -1, true), awayTactic & 0xf);
                } else {
                    awayLeague = leagueIndex;
                    awaySquad = players;
                    awayTactic = teamTactics;
                }
                homeTeamId = (short)homeTeam;
                awayId = (short)awayTeam;
                homeLineup = new Profile[16];
                awayPlayers = new Profile[16];
                // Only the first 16 of each lineup are kept, so both arrays must hold at least 16
                // entries.
                for(int slot = 0; slot < 16; slot++) {
                    homeLineup[slot] = homeSquad[slot];
                    awayPlayers[slot] = awaySquad[slot];
                }

                homeName = formatShortLabel(homeTeam);
                awayLabel = formatShortLabel(awayTeam);
                homeBookings = 0;
                awayBookings = 0;
                homeColor = teamColors(homeLeague, homeTeam, 0)[0];
                awayColor = teamColors(awayLeague, awayTeam, 0)[0];
                hideOverlay();
                screen = 11;
                showPage(10);
                wheelMenu = preMatchMenu;
                softKeys = 6;
                mainMenuIndex = 0;
                subMenuIndex = 0;
                busy = false;
                hideOverlay();
                return;
            }
        }
        stopAdvancing = false;
        outer:
        do {
            // Each pass is one day. The loop stops only once stopAdvancing is set by a player
            // fixture, the season end, the deadline or a listed event code. Those last stops come
            // after the day has moved on, so currentFixture must not keep the fixtures already
            // resolved: the next call would resolve them again in its first branch.
            currentFixture = -1;
            if(stopAdvancing) {
                break;
            }
            for(int fixture = lastResolvedFixture + 1; fixture < fixtureList.length >> 2; fixture++) {
                if(fixture % 10 == 0) {
                    refreshOverlay();
                }
                // The scan stops at the first later day, so entries are expected in day order.
                if(seasonStartDay + fixtureList[(fixture << 2) + 1] == currentDay) {
                    currentFixture = (short)fixture;
                    break;
                }
                if(seasonStartDay + fixtureList[(fixture << 2) + 1] > currentDay) {
                    break;
                }
            }

            if(currentFixture != -1) {
                int fixture;
                // If any fixture today involves the player, the loop exits without resolving the
                // rest or advancing the day. currentFixture stays on today's first fixture, so the
                // next call takes the first branch.
                for(fixture = currentFixture; fixture < fixtureList.length >> 2 && seasonStartDay + fixtureList[(fixture << 2) + 1] <= currentDay; fixture++) {
                    if(fixtureList[(fixture << 2) + 2] == clubId || fixtureList[(fixture << 2) + 3] == clubId) {
                        stopAdvancing = true;
                        break outer;
                    }
                }

                for(fixture = currentFixture; !stopAdvancing && fixture < fixtureList.length >> 2 && seasonStartDay + fixtureList[(fixture << 2) + 1] <= currentDay; fixture++) {
                    int leagueFlag = fixtureList[fixture << 2] & 1;
                    resolveFixture(fixture);
                    lastResolvedFixture = (short)fixture;
                }

            }
            if(!stopAdvancing && (currentDay == cupADrawDay || currentDay == cupBDrawDay)) {
                int cupFlag = 2;
                byte groups[][] = cupAGroups;
                // Cup A wins if both draw days coincide.
                if(currentDay != cupADrawDay) {
                    cupFlag = 4;
                    groups = cupBGroups;
                }
                for(int fixture = lastResolvedFixture; fixture < fixtureList.length >> 2; fixture++) {
                    // A match here must start a run of four consecutive entries, because fixture is
                    // advanced three times and all four are written before the break.
                    if((fixtureList[fixture << 2] & cupFlag) == cupFlag && (fixtureList[fixture << 2] & 8) == 8) {
                        // Pairs are crossed. Row 0 column 0 meets row 1 column 8, and row 0 column
                        // 8 meets row 1 column 0; rows 2 and 3 are paired the same way.
                        fixtureList[(fixture << 2) + 2] = (short)groups[0][0];
                        fixtureList[(fixture << 2) + 3] = (short)groups[1][8];
                        fixture++;
                        fixtureList[(fixture << 2) + 2] = (short)groups[0][8];
                        fixtureList[(fixture << 2) + 3] = (short)groups[1][0];
                        fixture++;
                        fixtureList[(fixture << 2) + 2] = (short)groups[2][0];
                        fixtureList[(fixture << 2) + 3] = (short)groups[3][8];
                        fixture++;
                        fixtureList[(fixture << 2) + 2] = (short)groups[2][8];
                        fixtureList[(fixture << 2) + 3] = (short)groups[3][0];
                        // Columns 0 and 8 are the sides just placed and get message 194. Columns
                        // 16 and 24 get message 195 with the player's name.
                        if(groups[0][0] == clubId || groups[0][8] == clubId || groups[1][0] == clubId || groups[1][8] == clubId || groups[2][0] == clubId || groups[2][8] == clubId || groups[3][0] == clubId || groups[3][8] == clubId)
                            postMessage(0, 194, currentDay, -1, -1, new String[] {
                                Utils.labels[cupFlag == 4 ? 335 : 334]
                            });
                        else
                        if(groups[0][16] == clubId || groups[0][24] == clubId || groups[1][16] == clubId || groups[1][24] == clubId || groups[2][16] == clubId || groups[2][24] == clubId || groups[3][16] == clubId || groups[3][24] == clubId)
                            postMessage(0, 195, currentDay, -1, -1, new String[] {
                                clubNameOf(clubId), Utils.labels[cupFlag == 4 ? 335 : 334]
                            });
                        break;
                    }
                }

            }
            // Fires once, when resolution reaches lastLeagueFixture, which is then cleared to -1.
            if(lastLeagueFixture != -1 && lastResolvedFixture >= lastLeagueFixture) {
                // The prize drops 1000 for every four league places: leaguePosition 5 gives
                // 5000 - 1*1000 = 4000.
                postMessage(3, 220, currentDay, -1, -1, new String[] {
                    clubNameOf(clubId), (leaguePosition + 1) + "", formatMoney(5000 - (leaguePosition / 4) * 1000, 1000)
                });
                if(leaguePosition == 0)
                    postMessage(3, 219, currentDay, -1, -1, new String[] {
                        clubNameOf(clubId), Utils.labels[108 + leagueIndex]
                    });
                lastLeagueFixture = -1;
            }
            // The last fixture has been resolved, so the season is over and the day is not
            // advanced.
            if(lastResolvedFixture == (fixtureList.length >> 2) - 1) {
                seasonOver = 1;
                stopAdvancing = true;
            } else {
                // One day is 86,400,000 ms. On a month change the four monthly counters reset to 0.
                int month = calendar.get(Calendar.MONTH);
                currentDay++;
                calendar.setTime(new Date(calendar.getTime().getTime() + 86400000L));
                if(month != calendar.get(Calendar.MONTH)) {
                    ticketIncome = wageCosts = playerSales = playerPurchases = 0;
                }
            }
            // Saved before tickAbsences so that only flags changed today can stop the loop.
            int oldFlags = unreadMessages;
            tickAbsences();
            if(currentDay % 14 == 0) {
                // reputation grows by 5 per point of strength gained: 100 to 103 adds 15.
                short strengthBefore = squadStrength(players, squadSize);
                applyTraining();

                reputation += (squadStrength(players, squadSize) - strengthBefore) * 5;
            }
            if(currentDay % 7 == 0)
                payWages();
            // Runs on every 35th day when Utils.nextRandomAbs(10) is below 2. The highest stats[10]
            // above -1 is chosen, and ties keep the earliest.
            if(difficultyLevel != 0 && currentDay != 0 && currentDay % 35 == 0 && Utils.nextRandomAbs(10) < 2) {
                int bestIndex = -1;
                byte bestForm = -1;
                for(int idx = 0; idx < youthPlayers.length; idx++)
                    if(youthPlayers[idx].stats[10] > bestForm) {
                        bestForm = youthPlayers[idx].stats[10];
                        bestIndex = idx;
                    }

                postMessage(0, 193, currentDay, -1, -1, new String[] {
                    youthPlayers[bestIndex].name
                });
            }
            if(windowDaysLeft > 0) {
                processOffers();
                updateTransferMarket();
                windowDaysLeft--;
                if(windowDaysLeft == 0)
                    postMessage(0, 190, currentDay, -1, -1, null);
            } else
            if(calendar.get(Calendar.MONTH) == Calendar.JANUARY && calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                windowDaysLeft = 14;
                postMessage(0, 189, currentDay, -1, -1, null);
            }
            // pendingUpgrade packs a start day in bits 19 and up, stadiumSeats in bits 3 and up
            // (cut to a byte) and stadiumLevel in bits 0-2. For example, (100 << 19) | (5 << 3) | 2
            // fires on day 465 with stadiumLevel 2 and stadiumSeats 5. It is reset to -1 so it
            // fires once.
            if(pendingUpgrade != -1 && currentDay >= (pendingUpgrade >> 19) + 365) {
                stadiumLevel = (byte)(pendingUpgrade & 7);
                stadiumSeats = (byte)(pendingUpgrade >> 3);
                stopAdvancing = true;
                pendingUpgrade = -1;
                postMessage(6, 197, currentDay, -1, -1, null);
            }
            if(!stopAdvancing && unreadMessages != 0 && unreadMessages != oldFlags) {
                // There are twenty flag bits with four inboxMessages entries each. The low 16 bits
                // of the first entry hold the code.
                for(int entry = 0; entry < 20; entry++)
                    if((unreadMessages & 1 << entry) != 0) {
                        int code = inboxMessages[entry << 2] & 0xffff;
                        if(code == 211 || code == 212 || code == 213 || code == 214 || code == 215 || code == 216 || code == 218 || code == 219 || code == 210 || code == 220) {
                            stopAdvancing = true;
                            break;
                        }
                    }

            }
        } while(true);
        busy = false;
        if(seasonOver == 1) {
            int bonus = 0;
            // cupATitles takes precedence over cupBTitles for the same seasonIndex bit.
            if((cupATitles & 1 << seasonIndex) != 0)
                bonus = 1;
            else
            if((cupBTitles & 1 << seasonIndex) != 0)
            bonus = 2;
            // Bonus 1 adds 5000 and bonus 2 adds 3000 on top of the prize, so leaguePosition 0 with
            // bonus 1 adds 10000.
            int prize = 5000 - (leaguePosition / 4) * 1000;
        if(bonus == 1)
        cash += prize + 5000;
        else
        if(bonus == 2)
        cash += prize + 3000;
        else
        cash += prize;
        // Only a season finished top of the league counts as a league title.
        if(leaguePosition == 0)
            leagueTitles|=(1 << seasonIndex);

        showPage(9);
        screen = 8;
        busy = false;
        }
        }

        /**
         * Maps a flat id to {row, offset} across the clubNames rows; with rows of 20 and 18, id 25
         * gives {1, 5}. Returns null past the end, and both parts must fit in a byte.
         */
        private byte[] locateClub(int nid) {
        int prev = 0;
            for(byte row = 0; row < clubNames.length; row++) {
                if(nid < prev + clubNames[row].length)
                    return new byte[] {
                        row, (byte)(nid - prev)
            };
            prev += clubNames[row].length;
        }
        return null;
    }

    /**
     * Uses the same flat-id mapping as locateClub. An id of -1 gives labels[331], and ids past the
     * end give null.
     */
    private String clubNameOf(int nid) {
        if(nid == -1)
            return Utils.labels[331];
            int prev = 0;
            for(int row = 0; row < clubNames.length; row++) {
                prev = prev + clubNames[row].length;
                if(nid < prev)
                    return clubNames[row][nid - (prev - clubNames[row].length)];
        }
            return null;
    }

    private void resolveFixture(int fixture) {
        if(fixture > lastResolvedFixture)
            lastResolvedFixture = (short)fixture;
        short home = fixtureList[(fixture << 2) + 2];
        short away = fixtureList[(fixture << 2) + 3];
        int score[] = null;
        if(home != clubId && away != clubId) {
            // The flag is true when one of bits 1-2 and one of bits 3-5 are both set. On the
            // player's fixture the same flag forces a decisive result.
            score = rollScores(home, away, (fixtureList[fixture << 2] & 6) != 0 && (fixtureList[fixture << 2] & 0x38) != 0, 0, 0);
        } else {
            boolean decisive = (fixtureList[fixture << 2] & 6) != 0 && (fixtureList[fixture << 2] & 0x38) != 0;
            int goals[] = { -1, -1 };
            int awayMargin = -1;
            int homeMargin = -1;
            int forceWin = decisive ? 1 : 0;
            int homeRating[] = lineupStrength(homeLineup, homeTactic & 0xf);
            int awayRating[] = lineupStrength(awayPlayers, awayTactic & 0xf);
            for(int side = 0; side < 2; side++) {
                int rating[] = side == 0 ? homeRating : awayRating;
                int tactic;
                // The low nibble shifts points between [0] and [1]. For example, 2 moves 25 from
                // [0] to [1], and 4 moves 15 the other way.
                switch((tactic = side == 0 ? homeTactic : awayTactic) & 0xf) {
                    case 1:
                        rating[0] -= 10;
                        rating[1] += 10;
                        break;

                    case 2:
                        rating[0] -= 25;
                        rating[1] += 25;
                        break;

                    case 3:
                        rating[0] += 10;
                        rating[1] -= 10;
                        break;

                    case 4:
                        rating[0] += 15;
                        rating[1] -= 15;
                        break;

                    case 5:
                        rating[0] -= 5;
                        rating[1] += 5;
                        break;

                    case 6:
                        rating[0] += 5;
                        rating[1] -= 5;
                        break;

                    case 7:
                        rating[0] -= 15;
                        rating[1] += 15;
                        break;

                    case 8:
                        rating[0] -= 20;
                        rating[1] += 20;
                        break;

                    default:
                        break;
                }
                for(int nibble = 1; nibble < 7; nibble++) {
                    // Each pass reads one slider nibble (0..10, middle 5) and moves 2*(slider-5)
                    // from [0] to [1]: a slider at 8 takes 6 from [0] and adds 6 to [1].
                    int slider = tactic >> (nibble << 2) & 0xf;
                    rating[0] += -(slider - 5) << 1;
                    rating[1] += slider - 5 << 1;
                }

            }

            homeRating[0] += Utils.nextRandomAbs(20);
            homeRating[1] += Utils.nextRandomAbs(20);
            if(clubId == home) {
                // The player's side loses ownSideHandicap (4%) of each value: 150 becomes 144.
                homeRating[0] -= (homeRating[0] * ownSideHandicap) / 100;
                homeRating[1] -= (homeRating[1] * ownSideHandicap) / 100;
            } else {
                awayRating[0] -= (awayRating[0] * ownSideHandicap) / 100;
                awayRating[1] -= (awayRating[1] * ownSideHandicap) / 100;
            }
            int spread = Utils.nextRandom(resultSpread);
            // Both margins take the same random spread, one plus and one minus; the larger
            // margin wins, and the home side when they are level (only a forced decisive result
            // gets here with a tie).
            awayMargin = awayRating[0] - homeRating[1] + spread;
            homeMargin = homeRating[0] - awayRating[1] - spread;
            int winnerTactic = -1;
            int sliderSum = 0;
            int ownTactic;
            // Sums nibbles 1 to 6 (bits 4-27) of the tactic on the player's side, whether home or
            // away.
            for(int tacticBits = ownTactic = clubId != home ? awayTactic : homeTactic, nibble = 1; nibble < 7; nibble++) {
                sliderSum += tacticBits >> (nibble << 2) & 0xf;
            }

            int drawBand;
            // The draw band narrows as the tactic nibbles sum higher. A sum of 30 gives 40*50/100
            // = 20; a sum of 60 or more gives 0, which is raised to the floor of 5.
            if((drawBand = maxDrawBand * ((100 * (60 - sliderSum)) / 60) / 100) < 5)
                drawBand = 5;
            if(forceWin != 0 || Math.abs(awayMargin - homeMargin) >= drawBand) {
                int winner = -1;
                int loserMargin = -1;
                if(awayMargin <= homeMargin) {
                    winner = 0;
                    loserMargin = awayMargin;
                    winnerTactic = homeTactic;
                } else
                if(awayMargin > homeMargin) {
                    winner = 1;
                    loserMargin = homeMargin;
                    winnerTactic = awayTactic;
                }
                int winnerGoals = Utils.nextRandomAbs(2);
                int attackSlider;
                // Nibble 3 (bits 12-15) of the winner's tactic gives a coin-flip extra goal when
                // above 6, and another when above 8.
                if((attackSlider = winnerTactic >> 12 & 0xf) > 6 && Utils.nextRandomAbs(2) == 0)
                    winnerGoals++;
                if(attackSlider > 8 && Utils.nextRandomAbs(2) == 0)
                    winnerGoals++;
                // A losing margin of 100 or less adds 3 goals, under 400
                // adds 2, and anything else adds 1.
                if(loserMargin <= threeGoalMargin)
                    winnerGoals += 3;
                else
                if(loserMargin < twoGoalMargin)
                    winnerGoals += 2;
                else
                    winnerGoals++;
                goals[winner] = winnerGoals;
                // Negative loser goals clamp to 0. Against a winner with more than 3, the loser is
                // cut again and capped at 3.
                goals[(winner + 1) % 2] = winnerGoals - (Utils.nextRandomAbs(winnerGoals) + 1);
                if(goals[(winner + 1) % 2] < 0) {
                    goals[(winner + 1) % 2] = 0;
                } else
                if(goals[winner] > 3 && goals[(winner + 1) % 2] > 0) {
                    goals[(winner + 1) % 2] -= Utils.nextRandomAbs(goals[(winner + 1) % 2]);
                    if(goals[(winner + 1) % 2] > 3)
                        goals[(winner + 1) % 2] = 3;
                }
            } else {
                // A level score: both sides get the same count.
                goals[1] = goals[0] = Utils.nextRandomAbs(1) + Utils.nextRandomAbs(4) / 3 + Utils.nextRandomAbs(4) / 3;
            }
            score = goals;
        }
        // outcome is 0 for a home win, 1 for an away win and 2 for a draw.
        int outcome = 2;
        int homeGoals = score[0];
        int awayGoals = score[1];
        if(homeGoals > awayGoals)
            outcome = 0;
        else
        if(homeGoals < awayGoals)
            outcome = 1;
        if(home == clubId || away == clubId) {
            for(int i = 0; i < 16; i++) {
                rollInjury(players[i], false);
            }
        }

        // Points are added only when the player is the home side.
        if(home == clubId)
            addGateMoney((fixtureList[fixture << 2] & 6) != 0);
        applyResult(fixture, outcome, home, away, score[0], score[1]);
    }

    private void applyResult(int fixture, int outcome, int home, int away, int homeGoals, int awayGoals) {
        // Home goals go in the high byte and away goals in the low byte, so 2-1 is stored as
        // 0x0201.
        fixtureScores[fixture] = (short)(homeGoals << 8 | awayGoals);
        // Bit 0 entries go to the league table. Bits 1 and 2 mark the two competitions, labelled by
        // texts 334 and 335.
        if((fixtureList[fixture << 2] & 1) == 1) {
            recordResult(leagueTable, home, away, homeGoals, awayGoals);
            return;
        }
        if((fixtureList[fixture << 2] & 2) == 2) {
            if((fixtureList[fixture << 2] & 0x20) == 32) {
                String homeLabel = clubNameOf(home);
                String awayLabel = clubNameOf(away);
                postMessage(0, 192, currentDay, -1, -1, new String[] {
                    outcome == 0 ? homeLabel : awayLabel, Utils.labels[334]
                });
                return;
            }
            // A 0x10 winner goes into the next 0x20 entry, and a 0x8 winner into the next 0x10
            // entry.
            if((fixtureList[fixture << 2] & 0x10) == 16) {
                int fullCount = 0;
                int nextFixture = lastResolvedFixture;
                do {
                    if(nextFixture >= fixtureList.length >> 2)
                        break;
                    if((fixtureList[nextFixture << 2] & 2) != 2 || (fixtureList[nextFixture << 2] & 0x20) != 32) {
                        nextFixture++;
                    } else {
                        // Fills the first empty (-1) slot of the next 0x20 entry of the same
                        // competition. If both slots are taken, nothing is written.
                        if(fixtureList[(nextFixture << 2) + 2] == -1)
                            fixtureList[(nextFixture << 2) + 2] = (short)(outcome == 0 ? home : away);
                        else
                        if(fixtureList[(nextFixture << 2) + 3] == -1)
                            fixtureList[(nextFixture << 2) + 3] = (short)(outcome == 0 ? home : away);
                        break;
                    }
                } while(true);
                // A draw (outcome 2) advances the away side here.
                int eliminated = outcome != 0 ? home : away;
                if(eliminated == clubId)
                    postMessage(0, 195, currentDay, -1, -1, new String[] {
                        clubNameOf(clubId), Utils.labels[334]
                    });
                if(fixtureList[(nextFixture << 2) + 2] != -1 && fixtureList[(nextFixture << 2) + 3] != -1)
                    postMessage(0, 191, currentDay, -1, -1, new String[] {
                        Utils.labels[334], Utils.labels[334], clubNameOf(fixtureList[(nextFixture << 2) + 2]), clubNameOf(fixtureList[(nextFixture << 2) + 3])
                    });
                return;
            }
            if((fixtureList[fixture << 2] & 8) == 8) {
                int fullCount = 0;
                for(int nextFixture = lastResolvedFixture; nextFixture < fixtureList.length >> 2; nextFixture++) {
                    if((fixtureList[nextFixture << 2] & 2) == 2 && (fixtureList[nextFixture << 2] & 0x10) == 16) {
                        if(fixtureList[(nextFixture << 2) + 2] == -1) {
                            fixtureList[(nextFixture << 2) + 2] = (short)(outcome == 0 ? home : away);
                            break;
                        }
                        if(fixtureList[(nextFixture << 2) + 3] == -1) {
                            fixtureList[(nextFixture << 2) + 3] = (short)(outcome == 0 ? home : away);
                            break;
                        }
                        // The search gives up after two matching entries that are already full.
                        fullCount++;
                    }
                    if(fullCount == 2)
                        break;
                }

                // The advancing side (away on a draw) gets message 194, the other side 195.
                int advancing = outcome != 0 ? away : home;
                if(advancing == clubId)
                    postMessage(0, 194, currentDay, -1, -1, new String[] {
                        Utils.labels[334]
                    });
                else
                if((outcome != 0 ? home : away) == clubId)
                    postMessage(0, 195, currentDay, -1, -1, new String[] {
                        clubNameOf(clubId), Utils.labels[334]
                    });
                return;
            }
            // The flags word shifted right by 13 picks the group row; for example, flags 0x4002
            // select cupAGroups[2].
            recordResult(cupAGroups[fixtureList[fixture << 2] >> 13], home, away, homeGoals, awayGoals);
            return;
        }
        if((fixtureList[fixture << 2] & 0x20) == 32) {
            String homeLabel = clubNameOf(home);
            String awayLabel = clubNameOf(away);
            postMessage(0, 192, currentDay, -1, -1, new String[] {
                outcome == 0 ? homeLabel : awayLabel, Utils.labels[335], (outcome == 0 ? homeGoals : awayGoals) + "", (outcome == 0 ? awayGoals : homeGoals) + ""
            });
            return;
        }
        if((fixtureList[fixture << 2] & 0x10) == 16) {
            int eliminated = 0;
            int nextFixture = lastResolvedFixture;
            do {
                if(nextFixture >= fixtureList.length >> 2)
                    break;
                if((fixtureList[nextFixture << 2] & 4) != 4 || (fixtureList[nextFixture << 2] & 0x20) != 32) {
                    nextFixture++;
                } else {
                        if(fixtureList[(nextFixture << 2) + 2] == -1)
                            fixtureList[(nextFixture << 2) + 2] = (short)(outcome == 0 ? home : away);
                        else
                        if(fixtureList[(nextFixture << 2) + 3] == -1)
                            fixtureList[(nextFixture << 2) + 3] = (short)(outcome == 0 ? home : away);
                        break;
                }
            } while(true);
            // Same rule as above: on a draw the home side is the one out.
            eliminated = outcome != 0 ? home : away;
            if(eliminated == clubId)
                postMessage(0, 195, currentDay, -1, -1, new String[] {
                    clubNameOf(clubId), Utils.labels[335]
                });
            if(fixtureList[(nextFixture << 2) + 2] != -1 && fixtureList[(nextFixture << 2) + 3] != -1)
            postMessage(0, 191, currentDay, -1, -1, new String[] {
                    Utils.labels[335], Utils.labels[335], clubNameOf(fixtureList[(nextFixture << 2) + 2]), clubNameOf(fixtureList[(nextFixture << 2) + 3])
                });
            return;
            }
            if((fixtureList[fixture << 2] & 8) == 8) {
            for(int nextFixture = lastResolvedFixture; nextFixture < fixtureList.length >> 2; nextFixture++)
            if((fixtureList[nextFixture << 2] & 4) == 4 && (fixtureList[nextFixture << 2] & 0x10) == 16) {
            if(fixtureList[(nextFixture << 2) + 2] == -1) {
                    fixtureList[(nextFixture << 2) + 2] = (short)(outcome == 0 ? home : away);
                    break;
                    }
                    if(fixtureList[(nextFixture << 2) + 3] == -1) {
                        fixtureList[(nextFixture << 2) + 3] = (short)(outcome == 0 ? home : away);
                        break;
                    }
                }

                int advancing = outcome != 0 ? away : home;
                if(advancing == clubId)
                postMessage(0, 194, currentDay, -1, -1, new String[] {
                    Utils.labels[335]
                    });
                else
                if((outcome != 0 ? home : away) == clubId)
                postMessage(0, 195, currentDay, -1, -1, new String[] {
                    clubNameOf(clubId), Utils.labels[335]
                });
                return;
                }
                recordResult(cupBGroups[fixtureList[fixture << 2] >> 13], home, away, homeGoals, awayGoals);
                }
                

    /**
     * Confirm on page 3 starts a new career. By now the wizard has set managerName (page 1),
     * leagueIndex, clubId and reputation (page 5) and difficultyLevel (page 2). This builds what a
     * saved career brings with it (see Utils.saveRecord): the squad and its per-player tables,
     * money, stadium, staff, inbox and offers, then the first season through buildSchedule, and
     * opens the home page.
     */
    private void confirmNewGame() {
        showOverlay();
        calendar = Calendar.getInstance();
        // The club's squad is read from its league's player file, as the saved path reads it.
        Profile[] found = searchPlayers(leagueIndex, clubId, -1, -1, -1, -1, -1, false);
        players = new Profile[23];
        System.arraycopy(found, 0, players, 0, found.length);
        squadSize = (byte) found.length;
        sortBySlot(players, 0, players.length - 1);
        // Per-player tables, indexed by slot, 23 entries as loadRecord sizes them. The defaults
        // are those drawUnit gives a freed slot: cost 0, drills 0 then 30 minutes each, no chart
        // history (-1), transfer type 0 with its three words -1.
        playerWages = new short[23];
        playerTraining = new byte[23][7];
        skillHistory = new byte[23][6][8];
        transferStatus = new short[92];
        for (int i = 0; i < 23; i++) {
            // The wage starts at playerValue, as signPlayer pays a promoted youth.
            if (i < squadSize) {
                playerWages[i] = (short) playerValue(players[i]);
            }
            for (int drill = 1; drill < 7; drill++) {
                playerTraining[i][drill] = 30;
            }
            for (int row = 0; row < 6; row++) {
                for (int k = 0; k < 8; k++) {
                    skillHistory[i][row][k] = -1;
                }
            }
            transferStatus[(i << 2) + 1] = -1;
            transferStatus[(i << 2) + 2] = -1;
            transferStatus[(i << 2) + 3] = -1;
        }
        // The four position-group plans of the training page start like a player's plan.
        groupTraining = new byte[4][7];
        for (int group = 0; group < 4; group++) {
            for (int drill = 1; drill < 7; drill++) {
                groupTraining[group][drill] = 30;
            }
        }
        // Contract years; buildSchedule's first countdown runs on them.
        initContracts();
        // No set-piece taker chosen (the options list shows labels[331]; Game then picks one).
        setPieceTakers = new byte[6];
        for (int i = 0; i < setPieceTakers.length; i++) {
            setPieceTakers[i] = -1;
        }
        // Staff: the five areas at level 0, which page 39 prices at 100 a week.
        staffContracts = new int[5];
        for (int i = 0; i < staffContracts.length; i++) {
            staffContracts[i] = 100;
        }
        // The club's own tactic from 4.res, as advanceDays gives the other clubs theirs.
        byte[] loc = locateClub(clubId);
        teamTactics = clubMeta[loc[0]][(loc[1] << 2) + 1];
        // Money in thousands and seats in thousands follow the club's rating (hundreds, about
        // 8500): rating 8500 gives 76.5M, 51M or 25.5M by difficulty and 34K seats, whose upgrade
        // A costs 40M. No stadium stage built, no record crowd, no purchase pending.
        cash = reputation * (3 - difficultyLevel) * 3;
        stadiumSeats = (byte) (reputation / 250);
        stadiumLevel = 0;
        recordCrowd = 0;
        pendingUpgrade = -1;
        // Inbox: 20 records of four ints, -1 marks a free one. Offers: -1 marks a free slot,
        // which saveRecord and addOffer test.
        inboxMessages = new int[80];
        for (int i = 0; i < inboxMessages.length; i++) {
            inboxMessages[i] = -1;
        }
        messageArgs = new String[80];
        unreadMessages = 0;
        messageCount = 0;
        openedMessage = -1;
        for (int i = 0; i < transferOffers.length; i++) {
            transferOffers[i] = -1;
        }
        // Season 1 (seasonIndex 0): buildSchedule sets the calendar to its start, the league table
        // from startingOrder, the cup groups, the fixtures, the youth squad, the board objective.
        seasonIndex = 0;
        currentDay = 0;
        seasonStartDay = 0;
        buildSchedule();
        // Into the career hub: the main wheel menu, the home page.
        enterCareerHub();
        hideOverlay();
    }

    /**
     * Before kick-off (page 10, "play"). A backdrop fade still running is settled, because the
     * match draws its own fades through the same Utils buffer. The managed club's side then takes
     * the first 16 of the squad as it stands: since advanceDays copied the lineups the squad may
     * have lost a released player or been reordered (page 25 patches only the two swapped rows).
     */
    private void prepareMatchData() {
        if (backdropFading) {
            updateBackdrop(true);
        }
        Profile[] lineup = homeTeamId == clubId ? homeLineup : awayPlayers;
        for (int i = 0; i < lineup.length; i++) {
            lineup[i] = players[i];
        }
    }

    /**
     * The career backdrop clock. Every 15 seconds the background (backdrops[backdropIndex])
     * changes: the picture on show is captured into Utils' fade buffer, backdropIndex moves on,
     * and while backdropFading is set paintScreen draws the captured picture over the new one
     * with the alpha that stepFade lowers each frame (25 steps). update() calls this once a
     * frame with false. With true a running fade is finished at once: Utils and CalendarScreen
     * do so before anything else uses the fade buffer (the in-game menu fade, the loading
     * overlay, the help text, the match). The 15-second period is the one the match screen keeps
     * lastBackdropChange on.
     */
    public final void updateBackdrop(boolean settle) {
        if (backdropFading) {
            if (settle || Utils.stepFade()) {
                Utils.clearImage();
                backdropFading = false;
            }
        } else if (!settle && System.currentTimeMillis() - lastBackdropChange >= 15000L) {
            lastBackdropChange = System.currentTimeMillis();
            Utils.captureImage(backdrops[backdropIndex], 25, false);
            backdropIndex = (byte) ((backdropIndex + 1) % backdrops.length);
            backdropFading = true;
        }
    }

    /**
     * A money amount given in units of scale (1, 1000 or 1000000) as text: plain below a thousand,
     * else in K or M like the stadium page's "20K" seats, with up to three decimals and no
     * trailing zeros: (850, 1000) gives "850K", (1250, 1000) "1.25M", (20, 1000000) "20M",
     * (300, 1) "300". A negative balance keeps its sign.
     */
    private String formatMoney(int amount, int scale) {
        long value = (long) amount * scale;
        StringBuffer sb = new StringBuffer();
        if (value < 0) {
            sb.append('-');
            value = -value;
        }
        long unit = 1;
        char suffix = 0;
        if (value >= 1000000L) {
            unit = 1000000L;
            suffix = 'M';
        } else if (value >= 1000L) {
            unit = 1000L;
            suffix = 'K';
        }
        sb.append(value / unit);
        // thousandths of the unit, cut (not rounded)
        int fraction = (int) (value % unit * 1000 / unit);
        if (fraction != 0) {
            String digits = String.valueOf(1000 + fraction).substring(1);
            int end = digits.length();
            while (digits.charAt(end - 1) == '0') {
                end--;
            }
            sb.append('.');
            sb.append(digits.substring(0, end));
        }
        if (suffix != 0) {
            sb.append(suffix);
        }
        return sb.toString();
    }

    // ---- loading: the career's load steps (update(), screen 5) and the tables they fill

    // Per league, from 3.res: the weekday of its matches (Calendar.DAY_OF_WEEK, 7 Saturday, 1
    // Sunday) and its table zones (promotion band size << 4 | relegated rows). prepareLeague copies
    // the career's league into matchWeekday and tableZones.
    private byte[] leagueDays;
    private byte[] leagueZones;

    /**
     * Reads 3.res, the league tables that the club list (4.res) does not hold: per league its club
     * count (leagueSizes), match day and table zones, each club's rating in hundreds (clubRatings,
     * in 4.res order), the first season's table order (startingOrder, club ids), and the two cup
     * pools of 16 club ids (cupAPool, cupBPool: four pots of four, as drawCupGroups draws them).
     * The kick-off frees these tables, so the match's end reads them again.
     */
    private void loadLeagueTables() {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Utils.getResource(3)));
            int leagues = in.read();
            leagueSizes = new byte[leagues];
            leagueDays = new byte[leagues];
            leagueZones = new byte[leagues];
            for (int league = 0; league < leagues; league++) {
                leagueSizes[league] = in.readByte();
                leagueDays[league] = in.readByte();
                leagueZones[league] = in.readByte();
            }
            clubRatings = new short[leagues][];
            for (int league = 0; league < leagues; league++) {
                clubRatings[league] = new short[leagueSizes[league]];
                for (int club = 0; club < clubRatings[league].length; club++) {
                    clubRatings[league][club] = in.readShort();
                }
            }
            startingOrder = new short[leagues][];
            for (int league = 0; league < leagues; league++) {
                startingOrder[league] = new short[leagueSizes[league]];
                for (int row = 0; row < startingOrder[league].length; row++) {
                    startingOrder[league][row] = in.readShort();
                }
            }
            cupAPool = new byte[in.read()];
            in.readFully(cupAPool);
            cupBPool = new byte[in.read()];
            in.readFully(cupBPool);
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * The texts of the career screens: with all (first load) the page layout strings of pack 2
     * entry 31, which are never freed; then the sprites and glyph sets that releaseSprites(all)
     * frees (loadImages). After a match loadImages(false) alone brings back what the kick-off
     * freed.
     */
    private void loadTexts(boolean all) {
        if (all) {
            loadPageLayouts();
        }
        loadImages(all);
    }

    /**
     * The formation dot layouts drawn on the pitch previews (tactics, squad, opponent, match
     * view): per formation (tactic nibble 0, labels 136-144, ca.bin record) eleven (x, y) pairs
     * for lineup slots 0..10, in 1/64 of the pitch panel, y up from the own goal line. The match
     * engine sizes its position tables (pack 2 entry 45) by their number.
     */
    private void initFormationDots() {
        formationDots = new byte[][] {
                { 32, 4, 8, 17, 24, 15, 40, 15, 56, 17, 8, 35, 24, 33, 40, 33, 56, 35, 24, 53, 40, 53 }, // 4-4-2
                { 32, 4, 8, 17, 24, 15, 40, 15, 56, 17, 16, 33, 32, 31, 48, 33, 12, 50, 32, 55, 52, 50 }, // 4-3-3
                { 32, 4, 16, 15, 32, 14, 48, 15, 6, 37, 20, 31, 32, 38, 44, 31, 58, 37, 24, 54, 40, 54 }, // 3-5-2
                { 32, 4, 8, 17, 24, 15, 40, 15, 56, 17, 6, 35, 19, 32, 32, 30, 45, 32, 58, 35, 32, 54 }, // 4-5-1
                { 32, 4, 6, 21, 19, 15, 32, 14, 45, 15, 58, 21, 18, 35, 32, 33, 46, 35, 24, 54, 40, 54 }, // 5-3-2
                { 32, 4, 8, 17, 24, 15, 40, 15, 56, 17, 14, 36, 32, 28, 32, 44, 50, 36, 24, 56, 40, 56 }, // 4-4-2 diamond
                { 32, 4, 16, 15, 32, 14, 48, 15, 8, 34, 24, 32, 40, 32, 56, 34, 12, 51, 32, 55, 52, 51 }, // 3-4-3
                { 32, 4, 6, 21, 19, 15, 32, 14, 45, 15, 58, 21, 8, 36, 24, 34, 40, 34, 56, 36, 32, 54 }, // 5-4-1
                { 32, 4, 8, 17, 24, 15, 40, 15, 56, 17, 24, 28, 40, 28, 10, 42, 32, 44, 54, 42, 32, 57 } // 4-2-3-1
        };
    }

    /**
     * The wheel menus, triples {label, icon in menuIcons, action}: an action >= 0 opens that page,
     * -n opens subMenus[n - 1], -100 goes on through the days, -101 leaves the match's result.
     * subMenus[i] is the sub menu of the main menu's entry i (enterCareerHub builds the main menu
     * when the career has its club). preMatchMenu is the fixture's menu (page 10, screen 11),
     * postMatchMenu the result's (page 11, screen 12). The kick-off frees all but the colours and
     * the main menu, and the match's end builds them again with all false. menuColors holds the
     * colour of each main menu entry.
     */
    private void buildMenus(boolean all) {
        if (all) {
            menuColors = new int[] { 0x2E7D32, 0x1565C0, 0xC62828, 0xEF6C00, 0x6A1B9A, 0x00838F };
        }
        subMenus = new int[][] {
                null,
                // inbox, calendar, fixtures
                { 54, 7, 17, 55, 8, 19, 59, 9, 14 },
                // league table, cup A, cup B
                { 56, 10, 20, 336, 11, 21, 337, 12, 22 },
                // squad, tactics, set pieces, rename players, training, player training, skill charts
                { 60, 13, 25, 62, 14, 26, 63, 15, 27, 64, 13, 28, 65, 16, 29, 66, 4, 30, 67, 17, 31 },
                // search, clubs, transfer list, contracts, youth
                { 68, 18, 32, 69, 19, 34, 70, 20, 35, 71, 21, 36, 72, 22, 37 },
                // finances, staff, stadium, stadium upgrade, summary
                { 57, 23, 23, 73, 1, 38, 74, 2, 40, 75, 2, 41, 58, 3, 24 }
        };
        // match (action 10: play or result only, refused while a starter is unfit), opponent,
        // squad, tactics, set pieces
        preMatchMenu = new int[] { 77, 6, 10, 53, 5, 8, 60, 13, 25, 62, 14, 26, 63, 15, 27 };
        // continue, report, statistics, league table
        postMatchMenu = new int[] { 46, 0, -101, 51, 9, 12, 52, 17, 13, 56, 10, 20 };
    }

    /**
     * The league's own settings, once the career's league is known: the weekday of its matches
     * (matchWeekday, for buildSchedule) and its table zones (tableZones). Page 5 has set
     * leagueIndex to the chosen tab. A saved career keeps only its club, so its league is found
     * from the club id, and the season (seasonIndex) and the season's first day (seasonStartDay),
     * which the record does not hold either, are found from the date and the fixtures: every season
     * ends with cup A's final, the last fixture, on the Wednesday between 19 and 25 May of 2008 +
     * seasonIndex (buildSchedule), and its day counts from the season's first day.
     */
    private void prepareLeague() {
        if (loadingSave) {
            leagueIndex = locateClub(clubId)[0];
            Calendar end = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            long left;
            // The season's final is the first one from today on.
            do {
                end.setTime(calendar.getTime());
                end.set(Calendar.YEAR, year++);
                end.set(Calendar.MONTH, Calendar.MAY);
                end.set(Calendar.DAY_OF_MONTH, 1);
                end.set(Calendar.DAY_OF_MONTH, 4 - end.get(Calendar.DAY_OF_WEEK) + 22);
                left = end.getTime().getTime() - calendar.getTime().getTime();
            } while (left < -43200000L);
            seasonIndex = (byte) (year - 1 - 2008);
            // Rounded to whole days, as a change of summer time moves the clock by an hour.
            int daysLeft = (int) ((left + (left < 0 ? -43200000L : 43200000L)) / 86400000L);
            seasonStartDay = currentDay - (fixtureList[fixtureList.length - 3] - daysLeft);
        }
        matchWeekday = leagueDays[leagueIndex];
        tableZones = leagueZones[leagueIndex];
    }

    /**
     * Into the career hub once the club and its squad are set (the saved-game path of screen 5):
     * builds the main wheel menu (it stays null while the new-game pages 1, 2, 3 and 5 show their
     * captions), unlocks it, resets the menu positions and marks the last league fixture still to
     * come, on whose result advanceDays posts the league's final position. Then the club's badge
     * and the home page.
     */
    private void enterCareerHub() {
        // continue, office, competitions, team, transfers, club
        hubMenu = new int[] { 46, 0, -100, 288, 7, -2, 50, 10, -3, 48, 13, -4, 49, 18, -5, 47, 23, -6 };
        wheelMenu = hubMenu;
        parentMenu = hubMenu;
        mainMenuIndex = 0;
        subMenuIndex = 0;
        mainMenuChoice = 0;
        subMenuChoice = 0;
        subMenuSlide = 0;
        wheelScroll = 0;
        subMenuOffset = 0;
        menuLocked = false;
        lastLeagueFixture = -1;
        for (int fixture = (fixtureList.length >> 2) - 1; fixture > lastResolvedFixture; fixture--) {
            if ((fixtureList[fixture << 2] & 1) != 0) {
                lastLeagueFixture = fixture;
                break;
            }
        }
        clubLogo = loadBadge(leagueIndex, clubId);
        showPage(0);
        screen = 0;
    }

    // ---- ui: the career's UI sprites, club lists, badges, kit colours and tactics preview

    // Palette colours of the badge template (pack 2 entry 29) that loadBadge replaces by the
    // club's home and away shirt colours.
    private static final int BADGE_FIELD = 0xE00000;
    private static final int BADGE_TRIM = 0xF0F0F0;

    /**
     * Loads what releaseSprites frees, from pack 2. Always the screen's sprites: the four
     * background frames, the header and footer tiles (icons), window corners, wheel markers
     * (wheelMarkers) and icons (menuIcons), the calendar marks (fixtureMark, windowMark), the
     * new-message icon (newsIcon), the answer hint (answerHint), the report icons (eventIcons) and
     * the pitch highlight (zoneHighlight). With all also those a match keeps: scroll bar
     * (scrollSprites, scrollSegment), arrows, slider and scroll thumb (barIcons, hScrollSegment),
     * tactics markers and the pitch (pitchPanel). The sprite sizes give the window border, the
     * height between header and footer and the dot sizes.
     */
    private void loadImages(boolean all) {
        backdrops = new Sprite[4];
        for (int i = 0; i < backdrops.length; i++) {
            backdrops[i] = new Sprite(131072 + i);
        }
        icons = new Sprite[] { new Sprite(131076), new Sprite(131077) };
        cornerSprites = new Sprite(131078).split(4);
        wheelMarkers = new Sprite(131081).split(2);
        fixtureMark = new Sprite(131087);
        newsIcon = new Sprite(131089);
        answerHint = new Sprite(131090);
        // Red card, yellow card, goal, injury, suspension (paintTable).
        eventIcons = new Sprite(131095).split(5);
        // The wheel menus index these by the second int of each triple.
        menuIcons = new Sprite(131096).split(24);
        zoneHighlight = new Sprite(131098);
        windowMark = new Sprite(131099);
        Utils.loadGlyphSet(1);
        if (all) {
            Utils.loadGlyphSet(3);
            scrollSprites = new Sprite(131079).split(2);
            scrollSegment = new Sprite(131080);
            arrowItems = new Sprite(131082).split(2);
            arrowIcons = new Sprite(131083).split(2);
            barIcons = new Sprite(131084).split(2);
            hScrollSegment = new Sprite(131085);
            markerSprites = new Sprite(131088).split(2);
            pitchPanel = new Sprite(131097);
        }
        // drawWindow draws the corners borderWidth x borderHeight; pages are laid out between
        // the header and the footer.
        borderWidth = cornerSprites[0].width;
        borderHeight = cornerSprites[0].height;
        availableHeight = 320 - icons[0].height - icons[1].height;
        // The calendar's window icon is dotDiameter high; its dot is the size of a pitch dot with
        // its outline.
        dotDiameter = windowMark.height;
        dotSize = dotDiameter + 2;
    }

    /**
     * Reloads the club lists (names, levels, meta) from 4.res when releaseLists has dropped them,
     * or always with all. loadCategories needs leagueSizes.
     */
    private void loadEntries(boolean all) {
        if (all || clubNames == null) {
            // A null leagueNames makes loadCategories allocate every list again.
            leagueNames = null;
            loadCategories(-1);
        }
    }

    /**
     * A club's badge: the badge template with its two colours replaced by the club's home and
     * away shirts. A league of -1 is looked up from the club id.
     */
    private Sprite loadBadge(int league, int teamId) {
        if (league == -1) {
            league = locateClub(teamId)[0];
        }
        int[] colors = teamColors(league, teamId, 0);
        return new Sprite(Utils.recolorPng(Utils.getResource(131101), new int[] { BADGE_FIELD, colors[0], BADGE_TRIM, colors[1] }));
    }

    /**
     * A club's kit colours 0xRRGGBB: [0] the shirt of the kit asked for (0 home, 1 away), [1] the
     * other kit's shirt. clubMeta keeps four ints per club: its id, tactic, home and away shirt.
     * A club missing from the league gives black.
     */
    private int[] teamColors(int league, int teamId, int kit) {
        int[] colors = new int[2];
        int[] meta = clubMeta[league];
        for (int i = 0; i < meta.length; i += 4) {
            if (meta[i] == teamId) {
                colors[0] = meta[i + 2 + kit] & 0xFFFFFF;
                colors[1] = meta[i + 3 - kit] & 0xFFFFFF;
                break;
            }
        }
        return colors;
    }

    /**
     * The number of bits set in a 16-bit flag word (titles won, one bit per season). Only the low
     * 16 bits count, so a short's sign extension is not counted.
     */
    private static int bitCount(int mask) {
        int count = 0;
        for (mask &= 0xFFFF; mask != 0; mask &= mask - 1) {
            count++;
        }
        return count;
    }

    /**
     * The tactics preview for the edited form row (page 26 and the match's tactics view), run
     * every frame after updateForm. Row 0, the formation, shows the dots alone. A slider row
     * marks the players it moves with a bar for drawPitch (sliderMarks, markLength,
     * markDirection): its length is the value's distance from the middle of 0..max, and it points
     * up the pitch above the middle, down below it, and both ways at the middle. The bar grows
     * again from 0 when the row changes. Rows: 1 and 4 every outfield player, 2 midfield and
     * attack, 3 the defence, 5 the midfield, 6 the players in the outer thirds.
     */
    private void markSliderPlayers(int row, int value, int max, boolean rowChanged) {
        if (row == 0) {
            sliderMarks = null;
            return;
        }
        int middle = max >> 1;
        // Up to an eighth of the pitch: 5 steps from the middle of 0..10.
        int length = Math.abs(value - middle) * (pitchPanel.height >> 3) / middle;
        if (rowChanged) {
            markLength = 0;
        } else if (markLength < length) {
            markLength = Math.min(markLength + 2, length);
        } else {
            markLength = Math.max(markLength - 2, length);
        }
        markDirection = value > middle ? 0 : value < middle ? 1 : 2;
        int[] marks = new int[dotRoles.length << 1];
        int count = 0;
        // Slot 0 is the keeper, who is never moved.
        for (int i = 1; i < dotRoles.length; i++) {
            int x = dotPositions[i << 1];
            // drawPitch measures dot y up from the bottom of the pitch.
            int y = pitchPanel.height - dotPositions[(i << 1) + 1];
            boolean moved;
            switch (row) {
                case 2:
                    moved = dotRoles[i] == 2 || dotRoles[i] == 3;
                    break;
                case 3:
                    moved = dotRoles[i] == 1;
                    break;
                case 5:
                    moved = dotRoles[i] == 2;
                    break;
                case 6:
                    moved = x < pitchPanel.width / 3 || x > pitchPanel.width * 2 / 3;
                    break;
                default:
                    moved = true;
            }
            if (!moved) {
                continue;
            }
            marks[count++] = x;
            // Up, the bar ends at the dot under its marker; down, it starts at the dot; both
            // ways, it is centred on the dot.
            if (markDirection == 0) {
                marks[count++] = y - markLength - markerSprites[0].height;
            } else if (markDirection == 1) {
                marks[count++] = y;
            } else {
                marks[count++] = y - (markLength >> 1) - markerSprites[0].height;
            }
        }
        sliderMarks = new int[count];
        System.arraycopy(marks, 0, sliderMarks, 0, count);
    }
}
