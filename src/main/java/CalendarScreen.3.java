import java.util.Calendar;
import java.util.Date;

/**
 * This holds the career state and drives every screen from update(). state chooses the top-level
 * mode, and menuScreen chooses the page inside state 8.
 */
public final class CalendarScreen {
   private GameCanvas canvas;
   public int softKeys = 1;
   private int highlight = -1;
   public int state;
   public static byte[][] sharedTables = null;
   private int matchTime;
   private String statusText = "";
   private String titleText = "";
   private int menuScroll;
   private int menuSlide;
   private int menuSlideOffset;
   private int previousMenuIndex;
   private short lastFixture;
   public short currentFixture;
   private short opponentStrength;
   private boolean busy;
   private int matchEventIndex = -1;
   private static int cellWidth = 30;
   private static int cellHeight = 40;
   private static int cellPadding = 4;
   /**
    * Eight bytes per table row, with the team id first.
    */
   public byte[] standings;
   public byte[][] squadData;
   public byte[][] fixtureData;
   private Profile[] searchResults;
   private boolean menuLocked;
   private long lastTick;
   public static boolean quickMode = false;
   private int pendingMatchEvent;
   private int viewOffset;
   private byte[][] substitutions;
   private boolean matchOver;
   private int scrollWidth;
   private char inputChar;
   public byte[] settings;
   private Sprite logo;
   private int cursorX;
   private int cursorY;
   private static byte[] dataBuffer;
   private byte skipCount;
   private boolean loaded;
   private int panelHeight = 88;
   private Sprite[] icons;
   private Sprite[] arrows;
   private Sprite[] frames;
   private Sprite pointer;
   private Sprite[] matchSprites;
   private int borderX;
   private int borderY;
   private int screenWidth;
   public byte[][] playerAttributes;
   public byte[][][] playerStats;
   private int mainMenuIndex = 0;
   private int subMenuIndex = 0;
   private int mainMenuSelection = 0;
   private int subMenuSelection = 0;
   private int[] currentMenu = null;
   private int[] parentMenu = null;
   private int[] mainMenu = null;
   private int[] titleMenu = null;
   private int[] matchMenu = null;
   private int[] resultMenu = null;
   private int[][] subMenus = null;
   private String[][] leagueTeamNames = null;
   private static int[][] leagueTeams = null;
   private Profile[] squad;
   public short[] squadValues;
   private byte squadSize;
   public byte mode;
   public boolean hasSave;
   public String managerName;
   private int leagueIndex;
   public byte difficulty;
   public int teamId;
   public short teamRating;
   public int day;
   private int seasonStartDay;
   public Calendar calendar;
   public int money;
   public int tactics;
   /**
    * Ten transfer listings of five ints each.
    */
   public int[] transferList = new int[50];
   private byte transferDays;
   public short[] playerStatus;
   /**
    * The low nibble and the high nibble are counted separately.
    */
   public byte transferCounts;
   private short[] leaguePoints;
   private short[] leagueGoals;
   private byte[] leagueTeamCounts;
   private short[][] ratingHistory;
   private short[][] teamRatings;
   private int visibleRows = 7;
   /**
    * Four shorts per fixture: flags, day, home id and away id.
    */
   public short[] fixtures;
   private static byte[] tableCache = null;
   private static byte[] imageCache = null;
   public long seed;
   private static int[] layoutSizes = {180, 106, 192, 160, 120, 160, 200, 106, 210, 212, 160, 212, 180, 240, 180, 212, 180, 90,
         96, 160, 120, 160, 160, 64, 192, 256, 192, 192};
   private int menuScreen;
   private int screenParam;
   private int previousScreen;
   private int screenMode;
   private int searchOrigin;
   private int dialogId;
   private int titleWidth;
   private int scrollStep;
   private int optionIndex;
   private String[] listItems;
   private String[] tabNames;
   private int selected;
   private int searchTeam;
   private int topRow;
   private int cursor;
   private int tab;
   private int scrollPos;
   private int viewportHeight;
   private int contentHeight;
   private int rowCount;
   private int scrollTarget;
   private byte markedRow;
   private byte[] lineupPositions;
   private int lastRow;
   private int[][] chartData;
   private MatchTeam homeSide;
   public short homeTeamId;
   private String homeName;
   private int homeTactics;
   private static int homeColor;
   private Profile[] homeLineup;
   private MatchTeam awaySide;
   private short awayTeamId;
   private String awayName;
   private int awayTactics;
   private static int awayColor;
   private Profile[] awayLineup;
   private int matchEvent;
   private String[][] matchReport;
   private int[] matchEvents;
   private int matchSpeed;
   private Calendar viewCalendar = null;
   private int viewDay;
   private int[] optionValues;
   private int[] searchCriteria;
   private int visibleRowCount;
   private int row;
   private int swapRow;
   private int panelWidth;
   private String[][] rowTexts = null;
   private byte[] eventSlots = null;
   private int popupY;
   private String inputText;
   private byte inputResult;
   private byte[][] trainingPlan;
   private int trainingWidth;
   public static boolean clockPaused;
   public Profile[] newSquad;
   public Profile[] sellList;
   private int previewWidth;
   private int previewHeight;
   private int actionMode;
   private boolean popupOpen;
   private byte freeEventSlot;
   public int eventMask;
   /**
    * Four ints per event, and -1 in the first int marks a free record.
    */
   public int[] events;
   private int currentEvent;
   public int[] assignments;
   public byte stadiumLevel;
   /**
    * -1 when no stadium purchase is pending.
    */
   private int pendingUpgrade;
   private byte tablePosition;
   private String[] messageLines;
   private int messageScrollTarget;
   private int messageScroll;
   private int messageVisibleLines;
   private int messageTopLine;
   public boolean messageVisible;
   private int shortcut;
   private int savedSoftKeys;
   private short countdown;
   private int messageWidth;
   private short marqueeOffset;
   private short marqueeStep;
   private int messageBoxWidth;
   public byte[] playerFlags;
   public int[] playerConditions;
   private int infoWidth;
   private String infoText;
   private String[] infoLines;

   // Per-frame update: handles input and state changes for the active screen.
   public final void update() {
      // While a message is shown it takes all input. The countdown, the clock and the screen state
      // machine are all held.
      if (messageVisible) {
         CalendarScreen self = this;
         int scrolled = 0;
         if (GameCanvas.wasPressed(2)) {
            // This limit keeps the last page full. When there are fewer lines than fit in the box,
            // it is negative and downward scrolling never starts.
            if (self.messageTopLine < self.messageLines.length - self.messageVisibleLines) {
               self.messageTopLine++;
               scrolled = 1;
            }
         } else if (GameCanvas.wasPressed(1) && self.messageTopLine > 0) {
            self.messageTopLine--;
            scrolled = 1;
         }
         if (scrolled != 0) {
            self.layoutMessage(false);
         }
         if (self.messageScroll != self.messageScrollTarget) {
            int step;
            // The shift binds after the subtraction, so this is half the remaining distance, and
            // it snaps when that half is under one pixel (64).
            if (Math.abs(step = self.messageScrollTarget - self.messageScroll >> 1) < 64) {
               step = self.messageScrollTarget - self.messageScroll;
            }
            self.messageScroll += step;
         }
         // The visible width excludes the border and the frame sprite on both sides, plus 4
         // pixels.
         int visibleWidth = self.messageBoxWidth - (self.borderX << 1) - (self.frames[0].width << 1) - 4;
         // scroll an over-long message back and forth
         if (GameCanvas.frameCount % 4 == 0 && self.messageWidth > visibleWidth) {
            self.marqueeOffset += self.marqueeStep;
            if (self.marqueeOffset <= -(self.messageWidth - visibleWidth >> 1) - 2) {
               self.marqueeStep = 1;
            } else if (self.marqueeOffset >= (self.messageWidth - visibleWidth >> 1) + 2) {
               self.marqueeStep = -1;
            }
         }
         // Dismissing the message drops its lines and restores the softKeys saved when it opened.
         if (GameCanvas.wasPressed(128)) {
            CalendarScreen owner = this;
            messageLines = null;
            owner.messageVisible = false;
            owner.softKeys = owner.savedSoftKeys;
            return;
         }
      } else {
         if (countdown > 0) {
            countdown--;
         }
         switch (this.state) {
            case 0:
               break;
            case 5:
               {
                  CalendarScreen self = this;
                  loadResources();
                  self.loadTexts(true);
                  self.initTables();
                  self.loadGame(true);
                  self.loadEntryTable(-1);
                  if (self.hasSave) {
                     self.prepareLeague();
                     Profile[] found = self.findPlayers(-1, self.teamId, -1, -1, -1, -1, -1, false);
                     // The squad array always has 23 slots. The players found fill the front, and
                     // squadSize records how many there are; more than 23 would make arraycopy
                     // throw.
                     self.squad = new Profile[23];
                     System.arraycopy(found, 0, self.squad, 0, found.length);
                     self.squadSize = (byte) found.length;
                     Profile[] sorted;
                     // The sort covers all 23 slots, including the null ones after squadSize.
                     sortPlayers(sorted = self.squad, 0, sorted.length - 1);
                     self.squad = sorted;
                     self.freeEventSlot = -1;
                     // Events are records of four ints, and -1 in the first int marks a free
                     // record. If none is free, the last record is chosen and will be overwritten.
                     for (int slot = 0; slot < self.events.length / 4; slot++) {
                        if (self.events[slot << 2] == -1) {
                           self.freeEventSlot = (byte) slot;
                           break;
                        }
                     }
                     if (self.freeEventSlot == -1) {
                        self.freeEventSlot = (byte) (self.events.length / 4 - 1);
                     }
                     self.currentEvent = -1;
                     // Calendar field 2 is MONTH and field 5 is DAY_OF_MONTH. On 10 January the
                     // transfer window has 14 - 10 = 4 days left.
                     if (self.calendar.get(2) == 0 && self.calendar.get(5) < 14) {
                        self.transferDays = (byte) (14 - self.calendar.get(5));
                     } else if (self.day - self.seasonStartDay < 14) {
                        self.transferDays = (byte) (14 - (self.day - self.seasonStartDay));
                     }
                     self.lastFixture = -1;
                     // This finds the last fixture whose day (short 1 of each four-short record)
                     // is before today. It stops at the first one that is not, so fixtures must be
                     // ordered by day; it stays -1 when none has passed.
                     for (short fixture = 0; fixture < self.fixtures.length >> 2 && self.fixtures[(fixture << 2) + 1] < self.day; fixture++) {
                        self.lastFixture = fixture;
                     }
                     // Standings rows are eight bytes with the team id first. If the team is
                     // absent, tablePosition keeps its earlier value.
                     for (byte position = 0; position < self.standings.length >> 3; position++) {
                        if (self.standings[position << 3] == self.teamId) {
                           self.tablePosition = position;
                           break;
                        }
                     }
                     self.prepareLineup();
                  } else {
                     self.newSquad = new Profile[23];
                     self.state = 8;
                     self.showManagerNameInput();
                  }
                  Sound.play(3, 1);
                  self.softKeys = 3;
                  GameCanvas.resetKeys();
                  return;
               }
            case 6:
               // A pending match event is handled first, and no simulation steps run in that
               // frame.
               if (pendingMatchEvent > -1) {
                  handleMatchEvent();
                  return;
               }
               if (GameCanvas.wasPressed(128)) {
                  enterLineupScreen(false);
               }
               if (System.currentTimeMillis() - lastTick >= 15000L) {
                  lastTick = System.currentTimeMillis();
               }
               // matchSpeed sets how many simulation steps run per frame.
               for (int step = 0; step < matchSpeed; step++) {
                  simulateMatchStep();
               }
               if (matchEvent != -1) {
                  GameCanvas.updateMatchView();
               }
               return;
            case 7:
               switch (GameCanvas.getMatchState()) {
                  case 9:
                     this.state = 6;
                     this.softKeys = 4;
                     return;
                  default:
                     this.softKeys = 8;
                     if (GameCanvas.wasPressed(80)) {
                        GameCanvas.setMatchState(9);
                        this.softKeys = 4;
                        return;
                     }
                     return;
               }
            case 8:
               {
                  // State 8 ticks the clock even when clockPaused is set, then returns before the
                  // general tick below.
                  tick(false);
                  CalendarScreen self = this;
                  switch (menuScreen) {
                     case 1:
                        self.swapTableHalves();
                        // Text input is accepted on 0 and restarted on -1; any other value keeps
                        // waiting.
                        if (self.inputResult == 0) {
                           self.managerName = self.inputText;
                           self.showTeamChoice();
                        } else if (self.inputResult == -1) {
                           self.showManagerNameInput();
                        }
                        GameCanvas.requestRepaint();
                        break;
                     case 2:
                        self.handleSelectorInput();
                        if (GameCanvas.wasPressed(80)) {
                           self.difficulty = (byte) self.cursor;
                           self.showPage(3);
                           break;
                        }
                        if (GameCanvas.wasPressed(128)) {
                           self.showStartOptions();
                        }
                        break;
                     case 3:
                        self.handleDialogInput();
                        if (GameCanvas.wasPressed(80)) {
                           self.confirmNewGame();
                           break;
                        }
                        if (GameCanvas.wasPressed(128)) {
                           self.showTeamChoice();
                        }
                        break;
                     case 4:
                        self.handleDialogInput();
                        // Confirm is ignored for the dialog ids listed here; those dialogs are
                        // left to the back key or to handleDialogInput.
                        if (GameCanvas.wasPressed(80) && self.dialogId != 7 && self.dialogId != 5 && self.dialogId != 15 && self.dialogId != 6 && self.dialogId != 11
                              && self.dialogId != 13 && self.dialogId != 14 && self.dialogId != 19 && self.dialogId != 18 && self.dialogId != 16
                              && self.dialogId != 0) {
                           if (self.dialogId == 9) {
                              self.addNews(5, 200, self.day, -1, -1, new String[]{self.squad[self.selected].name});
                              self.drawUnit(self.squad[self.selected], -1, 0);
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
                              self.addNews(5, 204, self.day, -1, -1,
                                    new String[]{self.sellList[self.selected].name, self.formatAmount(marketValue(self.sellList[self.selected]), 1000)});
                              self.recordTransfer(self.sellList[self.selected].ids[0], true, 0, marketValue(self.sellList[self.selected]), 1);
                              self.sellList[self.selected] = null;
                              self.refreshSellList();
                           } else if (self.dialogId == 12) {
                              self.enterMode();
                              // transferCounts holds two 4-bit counters. The low nibble counts
                              // completed purchases here, and the high nibble is the one tested
                              // against 2 at 408.
                              self.transferCounts = (byte) (self.transferCounts & 0xf0 | (self.transferCounts & 0xf) + 1);
                              // The event's third int indexes transferList, which is made of
                              // five-int records. Int 1 is the player id, int 2 and int 4 are
                              // passed along as stored, and int 0 >> 16 gives the last argument.
                              int listing = self.events[(self.currentEvent << 2) + 2];
                              self.recordTransfer(self.transferList[listing * 5 + 1], false, self.transferList[listing * 5 + 4], self.transferList[listing * 5 + 2],
                                    self.transferList[listing * 5] >> 16);
                              self.removeListing(listing);
                              self.showPage(17);
                              leaveMode();
                           } else if (self.dialogId == 1) {
                              self.showPage(17);
                           } else if (self.dialogId == 8) {
                              // The event record's third int packs three fields: bits 0-2 the
                              // league, bits 3-9 the team index within it, and bits 10 and up the
                              // squad slot. For example, 3098 = 3<<10 | 3<<3 | 2 means slot 3,
                              // team 3, league 2.
                              int teamIndex = self.events[(self.currentEvent << 2) + 2] >> 3 & 0x7f;
                              int league = self.events[(self.currentEvent << 2) + 2] & 7;
                              Profile player = self.squad[self.events[(self.currentEvent << 2) + 2] >> 10];
                              self.setPlayerStatus(player, 2);
                              // A sale is due two days ahead, but never later than the last day of
                              // the transfer window.
                              int dueDay = self.day + 2;
                              if (self.transferDays < 2) {
                                 dueDay = self.day + self.transferDays;
                              }
                              // The bid succeeds only when fewer than two are counted in the high
                              // nibble and our rating lies strictly between target - 400 and
                              // target + 800. The target is the buyer's rating plus a random
                              // offset from randomRange(150); otherwise the sale is scheduled with
                              // team -1.
                              int targetRating = self.teamRatings[league][teamIndex] + GameCanvas.randomRange(150);
                              if (self.transferCounts >> 4 < 2 && self.teamRatings[self.teamId][self.leagueIndex] > targetRating - 400
                                    && self.teamRatings[self.teamId][self.leagueIndex] < targetRating + 800) {
                                 // This turns the league-relative team index into a global one by
                                 // adding the team counts of every earlier league. With leagues of
                                 // 20 and 24 teams, team 5 of league 2 becomes 49.
                                 for (int previousLeague = 0; previousLeague < league; previousLeague++) {
                                    teamIndex += self.leagueTeamCounts[previousLeague];
                                 }
                                 self.scheduleTransfer(player, teamIndex, dueDay, self.events[(self.currentEvent << 2) + 3]);
                              } else {
                                 self.scheduleTransfer(player, -1, dueDay, self.events[(self.currentEvent << 2) + 3]);
                              }
                              self.showPage(17);
                           } else if (self.dialogId == 4) {
                              self.showPage(41);
                              self.softKeys = self.savedSoftKeys;
                              // The cost is read back from bits 3 and up of the value packed at
                              // 1321 and charged in thousands. Day 100, cost 120, level 2 packs to
                              // 52429762, and 120000 is deducted.
                              self.money -= (self.pendingUpgrade >> 3 & 0xff) * 1000;
                              GameCanvas.resetKeys();
                           } else {
                              self.showPage(0);
                              self.state = 0;
                           }
                           // Every accepted dialog restores the saved softKeys, even after a
                           // branch has set them itself.
                           self.softKeys = self.savedSoftKeys;
                           break;
                        }
                        // Dialog 15 cannot be dismissed with the back key. Dialogs 4, 5 and 6
                        // return to the upgrade page 41, and only 4 drops the pending purchase.
                        if (self.dialogId != 15 && GameCanvas.wasPressed(128)) {
                           if (self.dialogId != 4 && self.dialogId != 5 && self.dialogId != 6) {
                              if (self.dialogId == 7) {
                                 // In dialog 7 the back key leads to page 7 for screen modes 0, 2
                                 // and 3, and to page 18 otherwise.
                                 if (self.screenMode != 0 && self.screenMode != 2 && self.screenMode != 3) {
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
                           GameCanvas.resetKeys();
                        }
                        break;
                     case 5:
                        if (GameCanvas.wasPressed(80)) {
                           // leagueIndex takes the chosen tab before prepareLeague runs. The team
                           // id is the first of the four ints per team in leagueTeams.
                           self.leagueIndex = self.tab;
                           self.prepareLeague();
                           self.teamId = leagueTeams[self.leagueIndex][self.cursor << 2];
                           self.teamRating = self.teamRatings[self.leagueIndex][self.cursor];
                           self.showStartOptions();
                        } else if (GameCanvas.wasPressed(128)) {
                           self.canvas.openDialog(3, 33, 11);
                        }
                        if (self.tabNames != null) {
                           int previousTab = self.tab;
                           if (GameCanvas.wasPressed(8)) {
                              // Tabs wrap in both directions, and the rows are rebuilt only when
                              // the tab really changed.
                              self.tab = (self.tab + 1) % self.tabNames.length;
                           } else if (GameCanvas.wasPressed(4)) {
                              self.tab--;
                              if (self.tab < 0) {
                                 self.tab = self.tabNames.length - 1;
                              }
                           }
                           if (previousTab != self.tab) {
                              self.setupTabs(self.tabNames, self.leagueTeamNames[self.tab], 192, self.screenWidth / 5 << 2, self.tab, true, 0);
                           }
                        }
                        self.handleSelectorInput();
                        break;
                     case 7:
                        self.animateLabel();
                        self.handleSelectorInput();
                        if (GameCanvas.wasPressed(80)) {
                           // When the squad is full, dialog 7 is shown and softKeys are saved so
                           // the dialog can restore them.
                           if (self.squadSize < self.squad.length) {
                              if (self.screenMode != 0 && self.screenMode != 2) {
                                 if (self.screenMode == 3) {
                                    self.dialogId = 2;
                                    self.showPage(4);
                                    self.softKeys = 3;
                                 }
                                 break;
                              }
                              int listed = 0;
                              for (int entry = 0; entry < self.transferList.length / 5; entry++) {
                                 if (self.transferList[entry * 5 + 1] == self.searchResults[self.selected].ids[0]) {
                                    listed = 1;
                                    break;
                                 }
                              }
                              // For buying, a closed window (dialog 19) takes precedence over the
                              // already-listed check. An unlisted player goes to the offer page
                              // 15, and an already-listed one goes to dialog 18.
                              if (self.transferDays <= 0) {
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
                        if (GameCanvas.wasPressed(128)) {
                           if (self.screenMode == 0) {
                              self.showPage(33);
                              break;
                           }
                           if (self.screenMode == 1) {
                              self.softKeys = self.savedSoftKeys;
                              self.showPage(25);
                              break;
                           }
                           if (self.screenMode == 2) {
                              self.showPage(33);
                              break;
                           }
                           if (self.screenMode == 3) {
                              self.showPage(37);
                           }
                        }
                        break;
                     case 8:
                        self.handleInput2();
                        self.lastRow = self.row;
                        break;
                     case 9:
                        self.handleDialogInput();
                        if (GameCanvas.wasPressed(80)) {
                           int priority;
                           // Skipping ahead is allowed only when calcPriority returns 10 or 12.
                           // The calendar then jumps to the millisecond time given by
                           // nextMatchDate.
                           if ((priority = self.calcPriority()) != 12 && priority != 10) {
                              self.canvas.openDialog(3, 33, -1);
                              break;
                           }
                           self.skipCount++;
                           self.calendar.setTime(new Date(self.nextMatchDate()));
                           self.showPage(0);
                           self.state = 0;
                           break;
                        }
                        if (GameCanvas.wasPressed(128)) {}
                        break;
                     case 10:
                        self.animateLabel();
                        self.moveSelection();
                        if (GameCanvas.wasPressed(80)) {
                           self.opponentStrength = -1;
                           // When fixture flags 6 are clear, the opponent is rated by the table
                           // quarter it stands in; otherwise it gets the top rating of 4. If the
                           // opponent is missing from standings, the value stays -1.
                           if ((self.fixtures[self.currentFixture << 2] & 6) == 0) {
                              // rate the opponent by the quarter of the table it stands in
                              int quarter = self.leagueTeamNames[self.leagueIndex].length / 4;
                              for (int position = 0; position < self.standings.length >> 3; position++) {
                                 if (self.standings[position << 3] == self.fixtures[(self.currentFixture << 2) + 2]) {
                                    if (position < quarter) {
                                       self.opponentStrength = 4;
                                       break;
                                    }
                                    if (position < quarter << 1) {
                                       self.opponentStrength = 3;
                                       break;
                                    }
                                    if (position < quarter * 3) {
                                       self.opponentStrength = 2;
                                       break;
                                    }
                                    self.opponentStrength = 1;
                                    break;
                                 }
                              }
                           } else {
                              self.opponentStrength = 4;
                           }
                           if (self.actionMode == 0) {
                              self.prepareMatchData();
                              short homeId = self.fixtures[(self.currentFixture << 2) + 2];
                              short awayId = self.fixtures[(self.currentFixture << 2) + 3];
                              short strength = self.opponentStrength;
                              int flags = 0;
                              short level = strength;
                              short away = awayId;
                              short home = homeId;
                              CalendarScreen owner = self;
                              byte[] homeInfo;
                              byte homeLeague = (homeInfo = self.findTeam(home))[0];
                              short homeRating = owner.teamRatings[homeLeague][homeInfo[1]];
                              byte[] awayInfo;
                              byte awayLeague = (awayInfo = owner.findTeam(away))[0];
                              short awayRating = owner.teamRatings[awayLeague][awayInfo[1]];
                              if (home == owner.teamId) {
                                 homeRating = owner.teamRating;
                              } else if (away == owner.teamId) {
                                 awayRating = owner.teamRating;
                              }
                              int[] formations = owner.computeFormations(owner.homeTeamId, owner.awayTeamId,
                                    (owner.fixtures[owner.currentFixture << 2] & 6) != 0
                                    && (owner.fixtures[owner.currentFixture << 2] & 0x38) != 0, 0, 0);
                              int[] homeStrength = owner.lineupStrength(owner.homeLineup, owner.homeTactics & 0xf);
                              int[] awayStrength = owner.lineupStrength(owner.awayLineup, owner.awayTactics & 0xf);
                              // The ratings were already copied into homeRating and awayRating
                              // above, because from here on teamRatings and the other league
                              // tables are null. Code running during the match must not read them.
                              GameCanvas.releaseMenuImages();
                              owner.clearSprites(false);
                              CalendarScreen holder = owner;
                              owner.titleMenu = null;
                              holder.matchMenu = null;
                              holder.resultMenu = null;
                              holder.subMenus = null;
                              tableCache = null;
                              imageCache = null;
                              CalendarScreen target = owner;
                              owner.leaguePoints = null;
                              target.leagueGoals = null;
                              target.leagueTeamCounts = null;
                              target.ratingHistory = null;
                              target.teamRatings = null;
                              // The match sprites are loaded only after menus, caches and league
                              // tables have been released and garbage collected.
                              owner.matchSprites = new Sprite[6];
                              owner.matchSprites[0] = new Sprite(131091);
                              owner.matchSprites[1] = new Sprite(131092);
                              owner.matchSprites[2] = new Sprite(131094);
                              owner.matchSprites[3] = new Sprite(131093);
                              owner.matchSprites[4] = new Sprite(131086);
                              owner.matchSprites[5] = new Sprite(131100);
                              GameCanvas.collectGarbage();
                              Sound.stop(1);
                              Sound.stop(5);
                              owner.matchSpeed = 1;
                              GameCanvas.setMatchSpeed(owner.matchSpeed);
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
                              owner.matchOver = false;
                              owner.matchEvent = 0;
                              owner.pendingMatchEvent = -1;
                              // Each side gets nine substitution slots, and -1 marks an empty one.
                              owner.substitutions = new byte[2][9];
                              for (int sub = 0; sub < owner.substitutions[0].length; sub++) {
                                 owner.substitutions[0][sub] = -1;
                                 owner.substitutions[1][sub] = -1;
                              }
                              GameCanvas.resetMatch();
                              GameCanvas.loadMatchSprites();
                              GameCanvas.loadMatchAssets(4);
                              GameCanvas.homeTeam.formation = formations[0];
                              GameCanvas.awayTeam.formation = formations[1];
                              GameCanvas.homeTeam.strength = homeStrength[0] * 14;
                              GameCanvas.awayTeam.strength = awayStrength[0] * 14;
                              for (int member = 0; member < GameCanvas.homeTeam.players.length; member++) {
                                 GameCanvas.homeTeam.players[member].profile = owner.homeLineup[member];
                                 GameCanvas.homeTeam.players[member].profile.marked = false;
                                 GameCanvas.awayTeam.players[member].profile = owner.awayLineup[member];
                                 GameCanvas.awayTeam.players[member].profile.marked = false;
                              }
                              owner.homeSide = GameCanvas.homeTeam;
                              owner.awaySide = GameCanvas.awayTeam;
                              GameCanvas.homeTeam.strength = homeRating;
                              GameCanvas.awayTeam.strength = awayRating;
                              // The managed team's tactics replace whichever side it plays on.
                              if (owner.homeTeamId == owner.teamId) {
                                 owner.homeTactics = owner.tactics;
                              } else {
                                 owner.awayTactics = owner.tactics;
                              }
                              GameCanvas.homeTeam.tactics = owner.homeTactics;
                              GameCanvas.awayTeam.tactics = owner.awayTactics;
                              int kickoff = 0;
                              // The generator is reseeded and then five draws are thrown away
                              // before startMatch. Changing the number of draws shifts every later
                              // value and so every match outcome.
                              GameCanvas.seedRandom();
                              // The venue is taken from the home id, giving 0 to 8.
                              int venue = home % 9;
                              GameCanvas.random(2);
                              GameCanvas.random(2);
                              GameCanvas.random(2);
                              GameCanvas.random(2);
                              GameCanvas.random(2);
                              GameCanvas.startMatch(level, venue,
                                    (GameCanvas.random(6) == 0 ? 2 : 0) | ((owner.fixtures[owner.currentFixture << 2] & 6) != 0 ? 1 : GameCanvas.random(2)),
                                    homeLeague, home, away, kitSwitched);
                              GameCanvas.matchPaused = false;
                              GameCanvas.setMatchState(1);
                              owner.state = 7;
                              owner.matchTime = 0;
                              owner.lastTick = System.currentTimeMillis();
                              owner.matchEventIndex = -1;
                              GameCanvas.collectGarbage();
                              GameCanvas.resetKeys();
                              break;
                           }
                           // When actionMode is not 0, the fixture is resolved without playing the
                           // match.
                           self.resolveEvent(self.currentFixture);
                           self.advanceSchedule(false);
                           leaveMode();
                        }
                        break;
                     case 11:
                        self.animateLabel();
                        break;
                     case 12:
                        self.handleInput2();
                        break;
                     case 13:
                        {
                           CalendarScreen owner = self;
                           int previousTop = self.topRow;
                           if (owner.infoText != null) {
                              owner.scrollText(owner.infoWidth - 2 - (owner.borderX << 1));
                           }
                           if (GameCanvas.wasPressed(1)) {
                              if (owner.topRow > 0) {
                                 owner.topRow--;
                              }
                           } else if (GameCanvas.wasPressed(2) && owner.topRow < owner.infoLines.length - owner.visibleRowCount) {
                              owner.topRow++;
                           }
                           if (previousTop != owner.topRow) {
                              // Scroll values are in 1/64 pixels. The last row pins the view to
                              // the bottom exactly, and other rows scroll proportionally: top row
                              // 3 of 12 over a 240-pixel content gives 60 pixels, or 3840.
                              if (owner.topRow == owner.rowCount - 1) {
                                 owner.scrollTarget = (owner.contentHeight << 6) - owner.viewportHeight;
                              } else {
                                 owner.scrollTarget = GameCanvas.fixedMul(GameCanvas.fixedDiv(owner.topRow << 6, owner.rowCount << 6), owner.contentHeight << 6);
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
                        self.handleSelectorInput();
                        if (GameCanvas.wasPressed(4)) {
                           self.selectIndex(self.optionIndex, -1);
                           break;
                        }
                        if (GameCanvas.wasPressed(8)) {
                           self.selectIndex(self.optionIndex, 1);
                        }
                        break;
                     case 15:
                        self.handleOptionsInput();
                        if (GameCanvas.wasPressed(80)) {
                           self.makeOffer(self.searchResults[self.selected].ids[0], self.searchResults[self.selected].info & 0xffff, 0, self.optionValues[1],
                                 self.searchResults[self.selected].level, self.searchResults[self.selected].name, 0);
                           self.dialogId = 0;
                           self.savedSoftKeys = self.softKeys;
                           self.softKeys = 2;
                           self.showPage(4);
                           break;
                        }
                        if (GameCanvas.wasPressed(128)) {
                           self.showPage(7);
                        }
                        break;
                     case 16:
                        self.handleOptionsInput();
                        if (GameCanvas.wasPressed(80)) {
                           self.savedSoftKeys = self.softKeys;
                           self.softKeys = 2;
                           if (self.screenMode == 1) {
                              self.makeOffer(self.searchResults[0].ids[0], marketValue(self.searchResults[0]), 1, self.optionValues[1],
                                    self.transferList[self.events[(self.currentEvent << 2) + 2] * 5 + 2], self.searchResults[0].name, self.optionValues[2]);
                              self.removeListing(self.events[(self.currentEvent << 2) + 2]);
                              // The event's link to the listing is cleared so that the check at
                              // 845 sends a later confirm to dialog 14.
                              self.events[(self.currentEvent << 2) + 2] = -1;
                              self.dialogId = 1;
                              self.showPage(4);
                              break;
                           }
                           if (self.screenMode == 10) {
                              // A squad slot is passed as the negative id -(slot + 1), so slot 0
                              // becomes -1 and can never clash with a player id of 0 or above.
                              self.makeOffer(-(self.searchResults[0].slot + 1), self.squadValues[self.searchResults[0].slot], 1, self.optionValues[1], 0,
                                    self.searchResults[0].name, self.optionValues[2]);
                              self.dialogId = 3;
                              self.showPage(4);
                              self.savedSoftKeys = self.softKeys;
                              self.softKeys = 2;
                           }
                           break;
                        }
                        if (GameCanvas.wasPressed(128)) {
                           if (self.screenMode == 1) {
                              self.showPage(17);
                           } else if (self.screenMode == 10) {
                              self.showPage(36);
                           }
                           self.searchResults = null;
                        }
                        break;
                     case 17:
                        self.handleInput2();
                        if (GameCanvas.wasPressed(80)) {
                           self.enterMode();
                           // Rows list events in reverse, so row 0 is the highest event index.
                           // Selecting an event clears its bit in eventMask and its slot.
                           self.currentEvent = self.rowTexts.length - 1 - self.row;
                           self.eventMask &= ~(1 << self.currentEvent);
                           self.eventSlots[self.currentEvent] = -1;
                           self.showPage(18);
                           leaveMode();
                        }
                        break;
                     case 18:
                        self.handleDialogInput();
                        if (GameCanvas.wasPressed(128)) {
                           self.enterMode();
                           self.showPage(17);
                           leaveMode();
                           self.highlight = -1;
                           break;
                        }
                        if (GameCanvas.wasPressed(80)) {
                           self.highlight = -1;
                           // The event type is in the high 16 bits of the record's first int, and
                           // the code is in the low 16 bits.
                           int eventType = self.events[self.currentEvent << 2] >> 16;
                           int eventCode = self.events[self.currentEvent << 2] & 0xffff;
                           if (eventType == 4) {
                              // A listing whose event int was cleared to -1 at 796 can no longer
                              // be offered on.
                              if (self.transferDays > 0 && self.events[(self.currentEvent << 2) + 2] > -1) {
                                 self.screenMode = 1;
                                 self.showPage(16);
                                 break;
                              }
                              self.dialogId = 14;
                           } else if (eventType == 1) {
                              int slot = self.events[(self.currentEvent << 2) + 2] >> 10;
                              if (self.transferDays > 0) {
                                 if (self.playerStatus[slot << 2] == 1) {
                                    self.dialogId = 8;
                                 } else if (self.playerStatus[slot << 2] == 2) {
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
                              int listing = self.events[(self.currentEvent << 2) + 2];
                              // A full squad of 23 blocks the purchase before the window or the
                              // listing is checked.
                              if (self.squadSize >= 23) {
                                 self.screenMode = 4;
                                 self.dialogId = 7;
                              } else if (self.transferDays > 0 && self.transferList[listing * 5] != -1) {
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
                           if (GameCanvas.wasPressed(8)) {
                              int finalFixture = (owner.fixtures.length >> 2) - 1;
                              // Forward paging stops once the view is within 42 days of the last
                              // fixture day, counted from the season start. Backward paging stops
                              // near 14 days before the first fixture.
                              if (owner.viewDay + 42 < owner.seasonStartDay + owner.fixtures[(finalFixture << 2) + 1]) {
                                 int month;
                                 // Calendar field 1 is YEAR and field 2 is MONTH (0-11), so
                                 // December rolls over into January of the next year, and January
                                 // back into December.
                                 if ((month = owner.viewCalendar.get(2)) == 11) {
                                    owner.viewCalendar.set(1, owner.viewCalendar.get(1) + 1);
                                    owner.viewCalendar.set(2, 0);
                                 } else {
                                    owner.viewCalendar.set(2, month + 1);
                                 }
                                 owner.rebuildCalendar();
                              }
                              break;
                           }
                           if (GameCanvas.wasPressed(4) && owner.viewDay - 42 > owner.seasonStartDay + owner.fixtures[1] - 14 - 42) {
                              int month;
                              if ((month = owner.viewCalendar.get(2)) == 0) {
                                 owner.viewCalendar.set(1, owner.viewCalendar.get(1) - 1);
                                 owner.viewCalendar.set(2, 11);
                              } else {
                                 owner.viewCalendar.set(2, month - 1);
                              }
                              owner.rebuildCalendar();
                           }
                           break;
                        }
                     case 20:
                        self.handleInput2();
                        break;
                     case 21:
                     case 22:
                        // Row -1 is the tab header. It is reached from row 0 only once scrolling
                        // has settled, and from there tabs cycle through four screen modes.
                        if (self.row == 0 && GameCanvas.wasPressed(1)) {
                           if (self.scrollPos == self.scrollTarget) {
                              self.row = -1;
                           }
                           break;
                        }
                        if (self.row == -1) {
                           int changed = 0;
                           if (GameCanvas.wasPressed(2)) {
                              self.row = 0;
                           } else if (GameCanvas.wasPressed(4)) {
                              self.screenMode--;
                              if (self.screenMode < 0) {
                                 self.screenMode = 3;
                              }
                              changed = 1;
                           } else if (GameCanvas.wasPressed(8)) {
                              self.screenMode = (self.screenMode + 1) % 4;
                              changed = 1;
                           }
                           if (changed != 0) {
                              self.switchTab(self.menuScreen, self.screenMode);
                              self.row = -1;
                           }
                           self.scrollText(self.panelWidth - (self.borderX << 1) - 4 - (self.frames[0].width << 1));
                           self.scrollStep = 3;
                           if (!GameCanvas.isHeld(128) && !GameCanvas.isHeld(4096)) {
                              GameCanvas.requestRepaint();
                           }
                           break;
                        }
                        self.handleInput2();
                        break;
                     case 23:
                        self.handleInput2();
                        break;
                     case 24:
                        self.handleDialogInput();
                        break;
                     case 25:
                        if (!self.popupOpen) {
                           self.handleInput2();
                        } else {
                           self.moveSelection();
                           if (GameCanvas.wasPressed(128)) {
                              self.closePopup();
                           }
                        }
                        self.lastRow = self.row;
                        if (GameCanvas.wasPressed(80)) {
                           if (!self.popupOpen) {
                              if (self.swapRow == -1) {
                                 self.showPopup(new String[]{GameCanvas.texts[268], GameCanvas.texts[269]}, 1000, 1000, 120, self.popupY, -1,
                                       false);
                                 break;
                              }
                              // Confirming on the row already marked for swapping cancels the
                              // swap.
                              if (self.swapRow == self.row) {
                                 self.swapRow = -1;
                                 break;
                              }
                              // swap every per-player table entry of the two rows
                              byte[] attributes = self.playerAttributes[self.squad[self.row].slot];
                              self.playerAttributes[self.squad[self.row].slot] = self.playerAttributes[self.squad[self.swapRow].slot];
                              self.playerAttributes[self.squad[self.swapRow].slot] = attributes;
                              byte[][] stats = self.playerStats[self.squad[self.row].slot];
                              self.playerStats[self.squad[self.row].slot] = self.playerStats[self.squad[self.swapRow].slot];
                              self.playerStats[self.squad[self.swapRow].slot] = stats;
                              for (int field = 0; field < 4; field++) {
                                 short status = self.playerStatus[(self.row << 2) + field];
                                 self.playerStatus[(self.row << 2) + field] = self.playerStatus[(self.swapRow << 2) + field];
                                 self.playerStatus[(self.swapRow << 2) + field] = status;
                              }
                              // The first slot is saved before it is overwritten, because the
                              // first updatePlayer call gives that player the other slot.
                              byte slot = self.squad[self.row].slot;
                              self.updatePlayer(self.squad[self.row], 2, self.squad[self.swapRow].slot, null);
                              self.updatePlayer(self.squad[self.swapRow], 2, slot, null);
                              short value = self.squadValues[self.row];
                              self.squadValues[self.row] = self.squadValues[self.swapRow];
                              self.squadValues[self.swapRow] = value;
                              byte flag = self.playerFlags[self.row];
                              self.playerFlags[self.row] = self.playerFlags[self.swapRow];
                              self.playerFlags[self.swapRow] = flag;
                              int condition = self.playerConditions[self.row];
                              self.playerConditions[self.row] = self.playerConditions[self.swapRow];
                              self.playerConditions[self.swapRow] = condition;
                              Profile player = self.squad[self.row];
                              self.squad[self.row] = self.squad[self.swapRow];
                              self.squad[self.swapRow] = player;
                              // When the managed side's lineup is loaded, the entries for both
                              // swapped rows are refreshed where they fall inside it.
                              if (self.homeTeamId == self.teamId && self.homeLineup != null || self.awayTeamId == self.teamId && self.awayLineup != null) {
                                 Profile[] lineup = self.homeTeamId == self.teamId ? self.homeLineup : self.awayLineup;
                                 if (self.row < lineup.length) {
                                    lineup[self.row] = self.squad[self.row];
                                 }
                                 if (self.swapRow < lineup.length) {
                                    lineup[self.swapRow] = self.squad[self.swapRow];
                                 }
                              }
                              String[] texts = self.rowTexts[self.row];
                              self.rowTexts[self.row] = self.rowTexts[self.swapRow];
                              self.rowTexts[self.swapRow] = texts;
                              // Only the first 11 rows have a lineup position, taken from the high
                              // nibble of skills[0].
                              if (self.row < 11) {
                                 self.lineupPositions[self.row] = (byte) (self.squad[self.row].skills[0] >> 4);
                              }
                              if (self.swapRow < 11) {
                                 self.lineupPositions[self.swapRow] = (byte) (self.squad[self.swapRow].skills[0] >> 4);
                              }
                              self.swapRow = -1;
                              break;
                           }
                           if (self.actionMode == 1) {
                              self.selected = self.row;
                              self.screenMode = 1;
                              self.showPage(7);
                           } else {
                              self.swapRow = self.row;
                           }
                           self.closePopup();
                        }
                        break;
                     case 26:
                        self.handleSettingsInput();
                        break;
                     case 27:
                        self.handleOptionsInput();
                        // Settings follow the option values every frame, with no separate confirm.
                        for (int option = 0; option < self.settings.length; option++) {
                           self.settings[option] = (byte) self.optionValues[option];
                        }
                        break;
                     case 28:
                        // inputResult 0 means text was accepted and -1 means it was cancelled. The
                        // field is also 0 before input starts, so the first branch handles list
                        // browsing.
                        if (self.inputResult == 0) {
                           self.handleInput2();
                           if (GameCanvas.wasPressed(80)) {
                              self.savedSoftKeys = self.softKeys;
                              self.startTextInput(self.squad[self.row].name, GameCanvas.texts[251]);
                           }
                           break;
                        }
                        self.swapTableHalves();
                        if (self.inputResult == 0) {
                           self.updatePlayer(self.squad[self.row], 102, (byte) -1, self.inputText);
                           self.rowTexts[self.row][0] = self.squad[self.row].name;
                           self.finishRename();
                           self.softKeys = self.savedSoftKeys;
                           break;
                        }
                        if (self.inputResult == -1) {
                           self.finishRename();
                           self.softKeys = self.savedSoftKeys;
                        }
                        break;
                     case 29:
                     case 30:
                        {
                           CalendarScreen owner = self;
                           int previousTop = self.topRow;
                           if (GameCanvas.wasPressed(1)) {
                              owner.cursor--;
                              // Cursor -1 is the tab header and row 0 is never selectable. Moving
                              // up from row 1 lands on the header.
                              if (owner.cursor > -1 && owner.cursor < owner.topRow) {
                                 owner.topRow = owner.cursor;
                                 if (owner.topRow != 0) {
                                    owner.cursor = 1;
                                 }
                              }
                              if (owner.cursor < 1) {
                                 owner.cursor = -1;
                              }
                           } else if (GameCanvas.wasPressed(2)) {
                              owner.cursor++;
                              if (owner.cursor > owner.listItems.length - 1) {
                                 owner.cursor = owner.listItems.length - 1;
                              } else if (owner.cursor == 0) {
                                 owner.cursor = 1;
                              }
                              if (owner.cursor - owner.topRow >= owner.visibleRowCount) {
                                 owner.topRow++;
                              }
                           } else if (GameCanvas.wasPressed(8)) {
                              if (owner.cursor == -1) {
                                 owner.tab++;
                                 if (owner.tab > owner.tabNames.length - 1) {
                                    owner.tab = 0;
                                 }
                                 owner.setTitle(owner.tabNames[owner.tab], owner.trainingWidth);
                              } else if ((owner.trainingPlan[owner.tab][0] & 0xff) > 0
                                    && (owner.trainingPlan[owner.tab][owner.cursor] & 0xff) < 60) {
                                 owner.trainingPlan[owner.tab][0] = (byte) ((owner.trainingPlan[owner.tab][0] & 0xff) - 10);
                                 owner.trainingPlan[owner.tab][owner.cursor] = (byte) ((owner.trainingPlan[owner.tab][owner.cursor] & 0xff) + 10);
                              }
                           } else if (GameCanvas.wasPressed(4)) {
                              if (owner.cursor == -1) {
                                 owner.tab--;
                                 if (owner.tab < 0) {
                                    owner.tab = owner.tabNames.length - 1;
                                 }
                                 owner.setTitle(owner.tabNames[owner.tab], owner.trainingWidth);
                              } else if ((owner.trainingPlan[owner.tab][owner.cursor] & 0xff) > 0) {
                                 owner.trainingPlan[owner.tab][0] = (byte) ((owner.trainingPlan[owner.tab][0] & 0xff) + 10);
                                 owner.trainingPlan[owner.tab][owner.cursor] = (byte) ((owner.trainingPlan[owner.tab][owner.cursor] & 0xff) - 10);
                              }
                           }
                           if (previousTop != owner.topRow) {
                              if (owner.topRow == owner.rowCount - 1) {
                                 owner.scrollTarget = (owner.contentHeight << 6) - owner.viewportHeight;
                              } else {
                                 owner.scrollTarget = GameCanvas.fixedMul(GameCanvas.fixedDiv(owner.topRow << 6, owner.rowCount << 6), owner.contentHeight << 6);
                              }
                           }
                           if (owner.scrollPos != owner.scrollTarget) {
                              int step;
                              if (Math.abs(step = owner.scrollTarget - owner.scrollPos >> 1) < 64) {
                                 step = owner.scrollTarget - owner.scrollPos;
                              }
                              owner.scrollPos += step;
                           }
                           owner.scrollText(owner.trainingWidth);
                           break;
                        }
                     case 31:
                        self.handleSelectorInput();
                        if (GameCanvas.wasPressed(80)) {
                           // Six chart lines of eight points each, stored as x,y pairs with x
                           // equal to the point index.
                           int[][] chart = new int[6][16];
                           for (int line = 0; line < 6; line++) {
                              for (int point = 0; point < 8; point++) {
                                 chart[line][point << 1] = point;
                                 chart[line][(point << 1) + 1] = self.playerStats[self.cursor][line][point];
                              }
                           }
                           int[][] data = chart;
                           CalendarScreen owner = self;
                           self.chartData = data;
                           self.markedRow = (byte) self.cursor;
                        }
                        break;
                     case 32:
                        self.handleOptionsInput();
                        if (GameCanvas.wasPressed(80)) {
                           self.enterMode();
                           self.searchCriteria = self.optionValues;
                           // Option 0 value 0 means any, so it becomes -1, and options 0 and 1 are
                           // stored one higher than the value searched for.
                           self.searchResults = self.findPlayers(self.optionValues[0] == 0 ? -1 : self.optionValues[0] - 1, -1, self.teamId, self.optionValues[2],
                                 self.optionValues[3], self.optionValues[1] - 1, -1, false);
                           if (self.searchResults != null && self.searchResults.length > 0) {
                              self.selected = 0;
                              self.searchOrigin = 0;
                              self.showPage(33);
                           } else {
                              self.dialogId = 11;
                              self.showPage(4);
                           }
                           leaveMode();
                        }
                        break;
                     case 33:
                        self.handleInput2();
                        if (GameCanvas.wasPressed(80)) {
                           self.selected = self.row;
                           self.screenMode = 0;
                           self.showPage(7);
                           break;
                        }
                        if (GameCanvas.wasPressed(128)) {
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
                           int previousTab = self.tab;
                           if (GameCanvas.wasPressed(8)) {
                              self.tab = (self.tab + 1) % self.tabNames.length;
                           } else if (GameCanvas.wasPressed(4)) {
                              self.tab--;
                              if (self.tab < 0) {
                                 self.tab = self.tabNames.length - 1;
                              }
                           }
                           if (previousTab != self.tab) {
                              // setupTabs may change tab, so the new tab is put back afterwards.
                              int newTab = self.tab;
                              self.setupTabs(self.tabNames, self.leagueTeamNames[self.tab], layoutSizes[2], layoutSizes[3], self.tab, true, 0);
                              self.tab = newTab;
                              if (self.tab == self.leagueIndex) {
                                 for (int team = 0; team < leagueTeams[self.tab].length; team++) {
                                    if (self.teamId == leagueTeams[self.tab][team << 2]) {
                                       self.markedRow = (byte) team;
                                       break;
                                    }
                                 }
                              }
                           }
                           self.handleSelectorInput();
                           // The team's own club cannot be searched. searchTeam packs the tab
                           // above bit 16 with the row below it.
                           if (GameCanvas.wasPressed(80) && leagueTeams[self.tab][self.cursor << 2] != self.teamId) {
                              self.enterMode();
                              self.searchResults = self.findPlayers(self.tab, leagueTeams[self.tab][self.cursor << 2], self.teamId, -1, -1, -1, -1, false);
                              self.searchTeam = self.tab << 16 | self.cursor;
                              self.selected = 0;
                              self.searchOrigin = 1;
                              self.showPage(33);
                              leaveMode();
                           }
                           break;
                        }
                     case 35:
                        if (GameCanvas.wasPressed(80)) {
                           // Status 1 and 0 toggle, and a player with status 2 is left unchanged.
                           if (self.playerStatus[self.squad[self.row].slot << 2] == 1) {
                              self.setPlayerStatus(self.squad[self.row], 0);
                              self.rowTexts[self.row][1] = " ";
                           } else if (self.playerStatus[self.squad[self.row].slot << 2] != 2) {
                              self.setPlayerStatus(self.squad[self.row], 1);
                              self.rowTexts[self.row][1] = GameCanvas.texts[125];
                           }
                        }
                        self.handleInput2();
                        break;
                     case 36:
                        if (!self.popupOpen) {
                           self.handleInput2();
                           if (GameCanvas.wasPressed(80)) {
                              self.showPopup(new String[]{GameCanvas.texts[265], GameCanvas.texts[266]}, 1000, 1000, 120, self.popupY, -1, false);
                           }
                           break;
                        }
                        self.moveSelection();
                        if (GameCanvas.wasPressed(80)) {
                           self.selected = self.row;
                           if (self.actionMode == 0) {
                              // A squad of 18 or fewer gets dialog 16 instead of dialog 9, the
                              // release flow that runs at 367.
                              if (self.squadSize <= 18) {
                                 self.selected = self.row;
                                 self.dialogId = 16;
                                 self.showPage(4);
                              } else {
                                 self.selected = self.row;
                                 self.dialogId = 9;
                                 self.showPage(4);
                              }
                           } else if (self.actionMode == 1) {
                              self.screenMode = 10;
                              self.showPage(16);
                           }
                           self.closePopup();
                           break;
                        }
                        if (GameCanvas.wasPressed(128)) {
                           self.closePopup();
                        }
                        break;
                     case 37:
                        self.handleInput2();
                        if (GameCanvas.wasPressed(80)) {
                           self.selected = self.row;
                           self.screenMode = 3;
                           self.showPage(7);
                        }
                        break;
                     case 38:
                        if (!self.popupOpen) {
                           self.handleInput2();
                           if (GameCanvas.wasPressed(80)) {
                              self.showPopup(new String[]{GameCanvas.texts[264]}, 1000, 1000, 120, self.popupY, -1, false);
                           }
                           break;
                        }
                        self.moveSelection();
                        if (GameCanvas.wasPressed(80)) {
                           self.selected = self.row;
                           self.showPage(39);
                           self.closePopup();
                           break;
                        }
                        if (GameCanvas.wasPressed(128)) {
                           self.closePopup();
                        }
                        break;
                     case 39:
                        self.handleInput2();
                        if (GameCanvas.wasPressed(80)) {
                           // The assignment packs the chosen row in the high 16 bits with (row +
                           // 1) * 100 in the low bits. Row 2 gives 2<<16 | 300.
                           self.assignments[self.selected] = self.row << 16 | (self.row + 1) * 100;
                           self.showPage(38);
                           self.row = self.selected;
                           break;
                        }
                        if (GameCanvas.wasPressed(128)) {
                           self.showPage(38);
                           self.row = self.selected;
                        }
                        break;
                     case 40:
                        self.handleDialogInput();
                        break;
                     case 41:
                        self.handleDialogInput();
                        if (self.tabNames != null && self.tabNames.length > 1) {
                           if (GameCanvas.wasPressed(80)) {
                              self.savedSoftKeys = self.softKeys;
                              if (self.pendingUpgrade != -1) {
                                 self.dialogId = 6;
                                 self.showPage(4);
                                 self.softKeys = 1;
                                 break;
                              }
                              // the level is encoded in the last letter of the tab name
                              int level = 1 + self.tabNames[self.tab].charAt(self.tabNames[self.tab].length() - 1) - 65;
                              int cost = computeCost(self.stadiumLevel, level);
                              // The cost is in thousands, so a cost of 120 needs money of at least
                              // 120000.
                              if (self.money >= cost * 1000) {
                                 // This packs the purchase as day<<19 | cost<<3 | level, so the
                                 // level keeps three bits. The -1 that the back key stores at 462
                                 // means no purchase is pending.
                                 self.pendingUpgrade = self.day << 19 | cost << 3 | level;
                                 self.dialogId = 4;
                                 self.showPage(4);
                                 break;
                              }
                              self.dialogId = 5;
                              self.showPage(4);
                              self.softKeys = 1;
                              break;
                           }
                           self.handleDialogInput();
                           int previousTab = self.tab;
                           if (GameCanvas.wasPressed(4)) {
                              self.tab--;
                              if (self.tab < 0) {
                                 self.tab = self.tabNames.length - 1;
                              }
                           } else if (GameCanvas.wasPressed(8)) {
                              self.tab = (self.tab + 1) % self.tabNames.length;
                           }
                           if (previousTab != self.tab) {
                              int newTab = self.tab;
                              self.setTitle(self.tabNames[self.tab], self.titleWidth);
                              self.enterMode();
                              GameCanvas.clearPreview();
                              GameCanvas.drawUpgradePreview(1 + self.tabNames[self.tab].charAt(self.tabNames[self.tab].length() - 1) - 65,
                                    self.previewWidth - (self.borderX << 1), self.previewHeight - (self.borderY << 1));
                              new StringBuffer();
                              Object detail = null;
                              int cost = computeCost(self.stadiumLevel,
                                    1 + self.tabNames[self.tab].charAt(self.tabNames[self.tab].length() - 1) - 65);
                              StringBuffer buffer;
                              (buffer = new StringBuffer()).append(GameCanvas.texts[274]);
                              buffer.append(cost);
                              buffer.append('K');
                              buffer.append('\n');
                              buffer.append(GameCanvas.texts[275]);
                              buffer.append(self.formatAmount(cost, 1000000));
                              buffer.append('\n');
                              self.showInfo(buffer.toString(), self.tabNames, layoutSizes[1]);
                              self.tab = newTab;
                              leaveMode();
                           }
                        }
                        break;
                     default:
                        break;
                  }
                  // The back key in state 8 returns to the page that belongs to the current menu,
                  // unless the menu is locked.
                  if (GameCanvas.wasPressed(128)) {
                     if (!menuLocked) {
                        if (currentMenu == matchMenu) {
                           showPage(10);
                           this.state = 11;
                           this.softKeys = 6;
                           return;
                        }
                        if (currentMenu == resultMenu) {
                           showPage(11);
                           this.state = 12;
                           this.softKeys = 6;
                           return;
                        }
                        showPage(0);
                        this.state = 0;
                        this.softKeys = 6;
                        return;
                     }
                     return;
                  }
                  if (this.shortcut > -1 && GameCanvas.wasPressed(4096)) {
                     openShortcut(this.shortcut);
                     return;
                  }
                  return;
               }
            case 11:
            case 12:
               if (this.state != 0) {
                  animateLabel();
               }
               break;
            case 13:
               // This fast-forwards up to 60 steps and then ends the match. Steps stop once
               // matchEvent becomes -1.
               for (int step = 0; step < 60; step++) {
                  if (matchEvent != -1) {
                     simulateMatchStep();
                  }
               }
               GameCanvas.endMatch(true);
               return;
            default:
               return;
         }
         if (!clockPaused) {
            tick(false);
         }
         CalendarScreen self = this;
         menu: {
            if (menuSlide != 0) {
               // slide the sub menu in or out
               if (self.menuSlide == -1 && self.menuSlideOffset > -28) {
                  self.menuSlideOffset -= 9;
                  if (self.menuSlideOffset < -28) {
                     self.menuSlideOffset = -28;
                  }
               } else if (self.menuSlide == 1 && self.menuSlideOffset < 0) {
                  self.menuSlideOffset += 9;
                  if (self.menuSlideOffset > 0) {
                     self.menuSlideOffset = 0;
                  }
               } else {
                  self.menuSlide = 0;
               }
            } else {
               int onMainMenu = self.currentMenu == self.mainMenu ? 1 : 0;
               int offsetX = 0;
               int offsetY = 0;
               int index;
               int selection;
               if (onMainMenu != 0) {
                  index = self.mainMenuIndex;
                  selection = self.mainMenuSelection;
               } else {
                  index = self.subMenuIndex;
                  selection = self.subMenuSelection;
               }
               if (GameCanvas.wasPressed(8)) {
                  self.previousMenuIndex = index;
                  // Menus are triples of ints, with the third one the action. Wrapping to the
                  // first item pulls the scroll back by every step of 26 pixels at once.
                  if ((index = (index + 1) % (self.currentMenu.length / 3)) == 0) {
                     self.menuScroll -= (self.currentMenu.length / 3 - 1) * 26;
                  } else {
                     self.menuScroll += 26;
                  }
               } else if (GameCanvas.wasPressed(4)) {
                  self.previousMenuIndex = index;
                  if (--index < 0) {
                     index = self.currentMenu.length / 3 - 1;
                     self.menuScroll += (self.currentMenu.length / 3 - 1) * 26;
                  } else {
                     self.menuScroll -= 26;
                  }
               } else {
                  // While the menu is still scrolling, halving each frame, selection is not
                  // accepted.
                  if (self.menuScroll != 0) {
                     self.menuScroll /= 2;
                     if (self.menuScroll > 3) {
                        GameCanvas.requestRepaint();
                     }
                     break menu;
                  }
                  if (onMainMenu == 0 && GameCanvas.wasPressed(1) && self.state != 11 && self.state != 12) {
                     self.currentMenu = self.parentMenu;
                     self.menuSlide = 1;
                  } else if (GameCanvas.wasPressed(80)
                        || onMainMenu != 0 && self.currentMenu[index * 3 + 2] != -100 && self.state != 11 && self.state != 12 && GameCanvas.wasPressed(2)) {
                     selection = index;
                     if (self.currentMenu[selection * 3 + 2] > -1) {
                        int unfinished = 0;
                        if (self.currentMenu[selection * 3 + 2] == 10) {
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
                           self.showPage(self.currentMenu[selection * 3 + 2]);
                        }
                        if (self.state != 8) {
                           self.state = 8;
                        }
                        if (GameCanvas.keysPending) {
                           GameCanvas.resetKeys();
                        }
                     } else {
                        // Negative actions are either -101, which closes the match view and resets
                        // all menu positions, -100, which returns, or -n, which opens subMenus[n -
                        // 1], so -3 opens subMenus[2].
                        switch (self.currentMenu[selection * 3 + 2]) {
                           case -101:
                              self.enterMode();
                              self.homeSide = null;
                              self.homeName = null;
                              self.homeLineup = null;
                              self.awaySide = null;
                              self.awayName = null;
                              self.awayLineup = null;
                              self.matchEvent = -1;
                              self.matchReport = null;
                              self.matchEvents = null;
                              // lastFixture only moves forward when the match view closes.
                              if (self.lastFixture < self.currentFixture) {
                                 self.lastFixture = self.currentFixture;
                              }
                              self.currentFixture = -1;
                              self.restoreMenu();
                              self.showPage(0);
                              self.state = 0;
                              self.currentMenu = self.mainMenu;
                              self.mainMenuIndex = 0;
                              selection = 0;
                              index = 0;
                              self.subMenuIndex = 0;
                              self.subMenuSelection = 0;
                              leaveMode();
                              break;
                           case -100:
                              self.enterMode();
                              self.restoreMenu();
                              if (self.menuScreen != 10 && self.menuScreen != 9) {
                                 self.showPage(0);
                              } else if (self.state != 11) {
                                 self.state = 8;
                              }
                              leaveMode();
                              break;
                           default:
                              self.parentMenu = self.currentMenu;
                              self.currentMenu = self.subMenus[-self.currentMenu[selection * 3 + 2] - 1];
                              self.menuSlide = -1;
                              break;
                        }
                     }
                  }
               }
               // Moving on the main menu resets the sub menu position.
               if (onMainMenu != 0) {
                  if (index != self.mainMenuIndex) {
                     self.mainMenuIndex = index;
                     self.mainMenuSelection = selection;
                     self.subMenuIndex = 0;
                     self.subMenuSelection = 0;
                  }
               } else {
                  self.subMenuIndex = index;
                  self.subMenuSelection = selection;
               }
            }
         }
         if (this.shortcut > -1 && GameCanvas.wasPressed(4096)) {
            openShortcut(this.shortcut);
            return;
         }
      }
   }
}
