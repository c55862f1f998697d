public final class CalendarScreen {

    private static final int STATE_POST_MATCH = 6;
    private static final int STATE_TEAM_SETUP = 4;

    private static final int SCREEN_MATCH = 13;

    private Utils utils;

    public byte[] cardIds;
    public byte[] cardFlags;
    public byte cardTier;

    public short selectedIndex;
    public short activeId;
    private short awayId;
    /**
     * One bit per roster slot. swapSlots exchanges bits together with the profiles, so bit n
     * always follows whoever sits in slot n.
     */
    private short homeSlotMask;
    private short awaySlotMask;

    public int defaultRating;
    public int mode = 1;
    public int screen;
    public int playerId;

    public long seed;

    public short[] cellData;
    private int[][] colorGrid;
    private String[][] cardLabels = null;
    private String[][] cardNames2 = null;
    private String[][] menuText;
    private byte[] bitmapData;
    /**
     * Each team's array holds rows of three bytes: the two slots of a swap, then a status where 0
     * means pending, 3 means applied and -1 marks a free row.
     */
    private byte[][] grid;

    private boolean dirty;
    private boolean dirty2;
    private boolean shown;

    private Sprite clubLogo;
    private Sprite[] iconSlots;
    private Sprite badge;

    private byte animState;
    private byte[] cardLocked = null;

    private int availableHeight;
    private int baseX;
    private int borderWidth;
    private int buffer;
    private int cursorRow;
    private int cursorX;
    private int cursorY;
    private int fieldOffset;
    private int focusCol = 0;
    private int focusCol2 = -1;
    private int formationChoice;
    private int gapY;
    private int highlightRow;
    private int hitSlot;
    private int itemWidth = 7;
    private int lastCol = 0;
    private int lastSelected;
    private int moveTarget;
    private int phase = 0;
    private int returnScreen;
    private int scrollLimit;
    private int scrollOffset;
    private int selected;
    private int subsUsed;
    // Cambi in sospeso: un bit per slot, 16 bit per squadra
    private int menuIndex;
    private int menuStep;
    private int[] itemCodes;
    private int categoryIndex;
    private int dragIndex = -1;
    private int altWidth;
    private int altHeight;
    private int[] cardInfo;

    private String title = "";
    private String subtitle = "";
    private String[] headers;

    private Sprite benchPanel;
    private Sprite[] buttons2 = null;

    private boolean centered2;
    private boolean awayFlag;

    public static boolean enabled = false;
    public static boolean active;

    public static byte[][] tileData = null;

    private Game firstTeam;
    private Game opponentSide;

    private Profile[] activeUnits;
    private Profile[] awayPlayers;

    /**
     * setItems receives entries 12 and 13 as its last two arguments.
     */
    private static int[] layoutSizes = new int[] {
        180, 106, 192, 160, 120, 160, 200, 106,
        210, 212, 160, 212, 180, 240, 180, 212,
        180, 90, 96, 160, 120, 160, 160, 64,
        192, 256, 192, 192
    };

    public final boolean hasPendingSwap() {
        return (menuIndex != 0);
    }

    public final void applyPendingSwap(boolean simulate) {
        int team = 0;

        while (team < grid.length) {
            Profile[] roster = (team == 0) ? activeUnits : awayPlayers;
            Game game = (team == 0) ? firstTeam : opponentSide;

            // For team 0 the shift is zero, so the test looks at the whole mask, which includes
            // team 1's bits.
            if ((menuIndex >> (team * 0x10)) != 0) {
                int swapRow = 0;

                while (swapRow < (grid[team].length / 3)) {
                    if (grid[team][(swapRow * 3) + 2] != 0) {
                        swapRow++;
                        continue;
                    }

                    // The row is marked applied before the swap, so the next call moves on to the
                    // next pending row.
                    grid[team][(swapRow * 3) + 2] = 3;

                    // substitute must see the incoming profile before swapSlots moves it. Slot B's
                    // entry still holds that profile here.
                    if (!simulate) {
                        game.substitute(grid[team][swapRow * 3], roster[grid[team][(swapRow * 3) + 1]]);
                    }

                    swapSlots(grid[team][swapRow * 3], grid[team][(swapRow * 3) + 1], team);
                    menuIndex &= ~(1 << (grid[team][swapRow * 3] + (team * 0x10)));
                    menuIndex &= ~(1 << (grid[team][(swapRow * 3) + 1] + (team * 0x10)));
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
    public final void enterLineupScreen(boolean keepLayout) {
        if (!keepLayout) {
            initPopup(new String[] {
                Utils.labels[79], Utils.labels[62], Utils.labels[63],
                Utils.labels[80], Utils.labels[271], Utils.labels[401],
                Utils.labels[81]
            }, 120, 106, 120, 0xA0, 3, true);
        } else {
            Utils.setBox(cursorX, cursorY, 136);
        }

        mode = 3;
        // 0 is the top-level menu state of updateSwapState. The other values select a sub-view,
        // and -1 is held while a view is being built.
        scrollLimit = 0;
    }

    private void applyMatchResult(int homeGoals, int awayGoals) {
        if (!active) {
            Utils.startLoading();
        }

        moveTarget = -1;
        screen = -1;
        menuText = new String[2][];
        menuText[0] = splitCommaList(Utils.eventLogAlt);
        menuText[1] = splitCommaList(Utils.eventLog);

        for (int row = 0; row < menuText.length; row++) {
            for (int col = 0; col < menuText[row].length; col++) {
                if (menuText[row][col].length() <= 1) {
                    continue;
                }

                String tag = menuText[row][col].substring(0, 2);

                if (tag.equals("PS")) {
                    menuText[row][col] += "(" + Utils.labels[0x17C] + ")";
                } else if (tag.equals("OG")) {
                    menuText[row][col] += "(" + Utils.labels[0x17E] + ")";
                }
            }
        }

        // This is a reference, not a copy. The percentages below overwrite Utils.kickCounts in
        // place.
        itemCodes = Utils.kickCounts;
        int totalKicks = itemCodes[12] + itemCodes[13];

        if (totalKicks == 0) {
            itemCodes[12] = -1;
            itemCodes[13] = -1;
        } else {
            itemCodes[12] = (itemCodes[12] * 100) / totalKicks;
            itemCodes[13] = (itemCodes[13] * 100) / totalKicks;
        }

        // Integer division can lose up to one point, and the smaller share keeps its value while
        // the other absorbs the loss. For example, 1 and 2 kicks give 33 and 66, and 66 becomes
        // 67.
        if ((itemCodes[12] + itemCodes[13]) < 100) {
            if (itemCodes[12] < itemCodes[13]) {
                itemCodes[13] = 100 - itemCodes[12];
            } else {
                itemCodes[12] = 100 - itemCodes[13];
            }
        }

        if (selectedIndex > -1) {
            // 0 is a home win, 1 an away win and 2 a draw, decided on the counts passed in.
            int resultState;

            if (homeGoals > awayGoals) {
                resultState = 0;
            } else if (homeGoals < awayGoals) {
                resultState = 1;
            } else {
                resultState = 2;
            }

            if (activeId == playerId) {
                // cellData holds four shorts per fixture. Mask 6 on the first short is tested here
                // and in update.
                boolean homeMatch = (cellData[(selectedIndex << 2)] & 6) != 0;
                addPoints(homeMatch);
            }

            applyResult(selectedIndex, resultState, activeId, awayId, homeGoals, awayGoals);
        }

        resetTeamCaches();

        // buttons2 is used as the marker that screen resources need reloading after
        // resetTeamCaches.
        if (buttons2 == null) {
            loadImages(false);
            loadResources();
            loadEntries(false);
            clubLogo = loadBadge(categoryIndex, playerId);
        }

        simulatePeriod(dragIndex == -1);
        BaseCanvas.apply(1);
        BaseCanvas.apply(0);
        Utils.closePack();
        BaseCanvas.apply(3, 1);
        Utils.hideLoading();
        leaveMode();
    }

    private void update() {
        if (Utils.isReady()) {
            // These values are read before initGame runs and are written back after it, crossed or
            // straight depending on which side each team plays in the next phase.
            int saveHomeRound = Utils.homeTeam.roundCount;
            int saveAwayRound = Utils.awayTeam.roundCount;
            int saveHomeCached = Utils.homeTeam.packedState;
            int saveAwayCached = Utils.awayTeam.packedState;
            int saveHomeSquadValue = Utils.homeTeam.rating;
            int saveAwaySquadValue = Utils.awayTeam.rating;
            int saveHomeRemaining = Utils.homeTeam.lastCount;
            int saveAwayRemaining = Utils.awayTeam.lastCount;

            // Queued swaps are applied to the local rosters only (simulate is true), one row per
            // call, before the sides are rebuilt for the next phase.
            while (hasPendingSwap()) {
                applyPendingSwap(true);
            }

            // moveTarget is the match phase. Cases 0 and 2 start a phase with the sides swapped
            // and move on to 1 or 3. Cases 1 and 3 either open a further phase or finish the
            // match. Case 4 finishes an unswapped phase.
            switch (moveTarget) {
                case 0:
                case 2:
                    Utils.initGame((moveTarget == 0) ? 5 : 7);

                    if (screen == SCREEN_MATCH) {
                        Utils.finished = true;
                    }

                    moveTarget++;
                    firstTeam = Utils.awayTeam;
                    opponentSide = Utils.homeTeam;
                    Utils.homeTeam.rating = saveAwaySquadValue;
                    Utils.awayTeam.rating = saveHomeSquadValue;
                    Utils.homeTeam.roundCount = saveAwayRound;
                    Utils.awayTeam.roundCount = saveHomeRound;
                    Utils.homeTeam.packedState = saveAwayCached;
                    Utils.awayTeam.packedState = saveHomeCached;
                    Utils.homeTeam.lastCount = saveAwayRemaining;
                    Utils.awayTeam.lastCount = saveHomeRemaining;

                    for (int swapIndex2 = 0; swapIndex2 < Utils.homeTeam.units.length; swapIndex2++) {
                        Utils.homeTeam.units[swapIndex2].profile = awayPlayers[swapIndex2];
                        Utils.awayTeam.units[swapIndex2].profile = activeUnits[swapIndex2];
                    }

                    Utils.resetLayers();
                    swapTableHalves();
                    break;

                case 1:
                    // A further phase is played only when the counts are level and the fixture has
                    // flags in both mask 6 and mask 56.
                    if ((saveHomeRound == saveAwayRound)
                            && ((cellData[(selectedIndex << 2)] & 6) != 0)
                            && ((cellData[(selectedIndex << 2)] & 56) != 0)) {
                        moveTarget = 2;
                        Utils.initGame(6);

                        if (screen == SCREEN_MATCH) {
                            Utils.finished = true;
                        }

                        firstTeam = Utils.homeTeam;
                        opponentSide = Utils.awayTeam;
                        Utils.homeTeam.rating = saveAwaySquadValue;
                        Utils.awayTeam.rating = saveHomeSquadValue;
                        Utils.homeTeam.roundCount = saveAwayRound;
                        Utils.awayTeam.roundCount = saveHomeRound;
                        Utils.homeTeam.packedState = saveAwayCached;
                        Utils.awayTeam.packedState = saveHomeCached;
                        Utils.homeTeam.lastCount = saveAwayRemaining;
                        Utils.awayTeam.lastCount = saveHomeRemaining;

                        for (int swapIndex3 = 0; swapIndex3 < Utils.homeTeam.units.length; swapIndex3++) {
                            Utils.homeTeam.units[swapIndex3].profile = awayPlayers[swapIndex3];
                            Utils.awayTeam.units[swapIndex3].profile = activeUnits[swapIndex3];
                        }

                        Utils.resetLayers();
                        swapTableHalves();
                    } else {
                        // The counts go in away-first because the teams play on swapped sides in
                        // this phase.
                        applyMatchResult(saveAwayRound, saveHomeRound);
                    }

                    break;

                case 3:
                    if ((saveHomeRound == saveAwayRound)
                            && ((cellData[(selectedIndex << 2)] & 6) != 0)
                            && ((cellData[(selectedIndex << 2)] & 56) != 0)) {
                        Utils.initGame(2);
                        awayFlag = true;

                        if (screen == SCREEN_MATCH) {
                            Utils.finished = true;
                        }

                        Utils.homeTeam.rating = saveHomeSquadValue;
                        Utils.awayTeam.rating = saveAwaySquadValue;
                        Utils.homeTeam.roundCount = saveHomeRound;
                        Utils.awayTeam.roundCount = saveAwayRound;
                        Utils.homeTeam.packedState = saveHomeCached;
                        Utils.awayTeam.packedState = saveAwayCached;
                        Utils.homeTeam.lastCount = saveHomeRemaining;
                        Utils.awayTeam.lastCount = saveAwayRemaining;

                        for (int swapIndex4 = 0; swapIndex4 < Utils.homeTeam.units.length; swapIndex4++) {
                            Utils.homeTeam.units[swapIndex4].profile = activeUnits[swapIndex4];
                            Utils.awayTeam.units[swapIndex4].profile = awayPlayers[swapIndex4];
                        }

                        Utils.resetLayers();
                        moveTarget++;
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

            // applyMatchResult sets moveTarget to -1, so this tells a finished match apart from
            // one that continues.
            if (moveTarget == -1) {
                Utils.clearImage();
            } else {
                Utils.redraw();
            }
        }
    }

    private void updateSwapState() {
        if (scrollLimit == 0) {
            moveSelection();
            boolean startTransition = false;

            if (!Utils.consumeKeyPress(128)) {
                if (Utils.consumeKeyPress(80)) {
                    switch (menuStep) {
                        case 0: {
                            scrollLimit = -1;
                            int savedScreen = screen;
                            short teamId = (activeId == playerId) ? activeId : awayId;
                            int mirrorSide = (activeId == playerId) ? 0 : 1;

                            Utils.setBox(192, 256, 153);

                            screen = savedScreen;
                            fieldOffset = 0;

                            byte[] teamCodes = toSectionIndex(teamId);
                            byte opponentCode = teamCodes[1];
                            int packedState = firstTeam.packedState;

                            // This reduces to isSpecialMode() || opponentCode != activeId.
                            if (Utils.isSpecialMode() || (!Utils.isSpecialMode() && (opponentCode != activeId))) {
                                packedState = opponentSide.packedState;
                            }

                            // Only the low nibble of packedState selects the tile row and the
                            // rating record.
                            byte[] tiles = tileData[packedState & 0xF];
                            Profile[] roster = (teamId == activeId) ? activeUnits : awayPlayers;
                            // There is one entry per starter (slots 0-10). Suspended players get
                            // 4, and everyone else gets the high nibble of their first rating.
                            bitmapData = new byte[11];

                            for (int i = 0; i < bitmapData.length; i++) {
                                if (roster[i].suspended) {
                                    bitmapData[i] = 4;
                                } else {
                                    bitmapData[i] = (byte) (roster[i].ratings[0] >> 4);
                                }
                            }

                            setPointData(tiles, -1);

                            int benchPanelHeight = benchPanel.height + 2;
                            // Slot marcati con "<" e con ">" nell'elenco dei cambi
                            int leftMarks = 0;
                            int rightMarks = 0;

                            // A pending row marks its starters (slot < 11) as ">". Every other
                            // slot in a row with a non-zero first slot is marked "<". The labels
                            // set in scrollLimit 1 follow the same scheme.
                            if (mirrorSide > -1) {
                                for (int k = 0; k < (grid[mirrorSide].length / 3); k++) {
                                    if (grid[mirrorSide][k * 3] != 0) {
                                        for (int j = 0; j < 2; j++) {
                                            if ((grid[mirrorSide][(k * 3) + 2] == 0)
                                                    && (grid[mirrorSide][(k * 3) + j] < 11)) {
                                                rightMarks |= 1 << grid[mirrorSide][(k * 3) + j];
                                            } else {
                                                leftMarks |= 1 << grid[mirrorSide][(k * 3) + j];
                                            }
                                        }
                                    }
                                }
                            }

                            byte[] ratingColor = readRecord(packedState & 15);
                            cardLocked = new byte[roster.length];

                            String[][] data = new String[roster.length][mirrorSide > -1 ? 4 : 3];
                            for (int j = 0; j < data.length; j++) {
                                data[j][0] = roster[j].name;
                                data[j][1] = "%"
                                        + Utils.labels[0x84 + (roster[j].ratings[0] >> 4)];
                                data[j][2] = roster[j].getRating() + "";
                                if (roster[j].suspended) {
                                    data[j][3] = "#S";
                                } else if (mirrorSide > -1) {
                                    // Shift binds tighter than &, so this tests bit j.
                                    if ((leftMarks & 1 << j) != 0) {
                                        data[j][3] = "<";
                                    } else if ((rightMarks & 1 << j) != 0) {
                                        data[j][3] = ">";
                                    } else {
                                        data[j][3] = "   ";
                                    }
                                }
                                // Rows 0-10 take a colour from the rating record, rows 11-15 use
                                // 7, and rows beyond 15 get -1.
                                if (j > 15) {
                                    cardLocked[j] = -1;
                                } else if (j > 10) {
                                    cardLocked[j] = 7;
                                } else {
                                    cardLocked[j] = (byte) (3 + (ratingColor[j] >> 4));
                                }
                            }
                            // The list height is the box height less one text line, the bench
                            // panel plus 2, and margins of 2 and 5.
                            setContent(data, 182,
                                    254 - Utils.lineHeight[2] - 2
                                    - benchPanelHeight - 5, null, 0);
                            highlightRow = -1;
                            Utils.clearKeys();
                            scrollLimit = 1;
                            break;
                        }
                        case 1:
                            mode = 1;
                            setupSettings((activeId != playerId && !Utils.isSpecialMode())
                                    ? Utils.awayTeam.packedState : Utils.homeTeam.packedState);
                            scrollLimit = -1;
                            Utils.setBox(altWidth, altHeight, 0x88);
                            scrollLimit = 2;
                            break;
                        case 2:
                            mode = 1;
                            scrollLimit = -1;
                            initMenuLayout();
                            Utils.setBox(altWidth, altHeight, 0x88);
                            scrollLimit = 3;
                            break;
                        case 3:
                            mode = 1;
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
                            fValues[0] = Utils.initialized ? 0 : 1;
                            fValues[1] = Utils.active ? 0 : 1;
                            // Maps formationChoice 1, 5 and 10 to options 0, 1 and 2. scrollLimit
                            // 4 maps them back. Any other value leaves option 0 selected.
                            if (formationChoice == 1) {
                                fValues[2] = 0;
                            } else if (formationChoice == 5) {
                                fValues[2] = 1;
                            } else if (formationChoice == 10) {
                                fValues[2] = 2;
                            }
                            setItems(fLabels, fStates, fValues, null,
                                    fOptions, layoutSizes[0x0C], layoutSizes[0x0D]);
                            returnScreen = mode;
                            mode = 1;
                            scrollLimit = -1;
                            Utils.setBox(altWidth, altHeight, 0x88);
                            scrollLimit = 4;
                            break;
                        case 4:
                            scrollLimit = -1;
                            clearPopup();
                            initPopup(
                                    new String[]{Utils.labels[0x51], Utils.labels[0x10F]}, 120,
                                    106, 120, 0xA0, 3, true);
                            mode = 3;
                            scrollLimit = 5;
                            break;
                        case 5:
                            enabled = true;
                            Utils.instance.showScreen(3, 7, -1);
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
                scrollLimit = -1;
                clearPopup();
                mode = 4;
            }
        } else {
            boolean backPressed;

            if (scrollLimit == 5) {
                moveSelection();

                backPressed = false;

                if (Utils.consumeKeyPress(80)) {
                    if (menuStep == 0) {
                        backPressed = true;
                    } else {
                        Utils.startLoading();
                        clearPopup();
                        scrollLimit = -1;
                        Utils.finished = true;
                        screen = SCREEN_MATCH;
                        mode = STATE_POST_MATCH;
                    }
                }

                if (Utils.consumeKeyPress(128) || backPressed) {
                    scrollLimit = -1;
                    clearPopup();
                    enterLineupScreen(false);
                    // menuStep 4 is the entry that opened this popup, so the cursor returns to it
                    // on back.
                    menuStep = STATE_TEAM_SETUP;
                }
            } else if (scrollLimit == 1) {
                handleInput2();
                lastSelected = hitSlot;

                if (Utils.consumeKeyPress(80)) {
                    Profile[] activeMirrorPlayers = (activeId == playerId) ? activeUnits
                            : awayPlayers;
                    int mirrorSide = (activeId == playerId) ? 0 : 1;

                    // A bench slot is accepted only if that player's own slot is also 11 or more.
                    if ((hitSlot <= 10) || (activeMirrorPlayers[hitSlot].slot >= 11)) {
                        if (highlightRow == -1) {
                            highlightRow = hitSlot;
                            // The first press only marks the row. The second press picks the
                            // partner.
                            return;
                        }

                        if (highlightRow != hitSlot) {
                            // The request is refused and the mark is kept when a suspended player
                            // would move to or from the bench.
                            if ((activeMirrorPlayers[highlightRow].suspended
                                    || activeMirrorPlayers[hitSlot].suspended)
                                    && ((highlightRow >= 11) || (hitSlot >= 11))) {
                                return;
                            }

                            // Two starters swap at once in the game. Only a starter–bench exchange
                            // is queued for later.
                            if ((highlightRow < 11) && (hitSlot < 11)) {
                                if (mirrorSide == 0) {
                                    firstTeam.swapUnits(highlightRow, hitSlot);
                                } else {
                                    opponentSide.swapUnits(highlightRow, hitSlot);
                                }

                                swapSlots(highlightRow, hitSlot, mirrorSide);

                                // Rows are stored low slot first, so the starter of a queued
                                // starter–bench row sits in column 0. Remapping column 0 keeps
                                // those rows on the same players.
                                for (int k = 0; k < (grid[mirrorSide].length / 3); k++) {
                                    if (grid[mirrorSide][k * 3] == highlightRow) {
                                        grid[mirrorSide][k * 3] = (byte) hitSlot;
                                    } else if (grid[mirrorSide][k * 3] == hitSlot) {
                                        grid[mirrorSide][k * 3] = (byte) highlightRow;
                                    }
                                }
                            } else {
                                int rowExit = -1;

                                // rowExit ends up at the last free row. A row freed later in this
                                // loop is not reused, because its -1 test ran before it was freed.
                                for (int k = 0; k < (grid[mirrorSide].length / 3); k++) {
                                    if (grid[mirrorSide][k * 3] == -1) {
                                        rowExit = k;
                                    }

                                    // A slot may be in only one pending row, so any pending row
                                    // that involves either chosen slot is cancelled first.
                                    if (grid[mirrorSide][(k * 3) + 2] == 0) {
                                        if ((grid[mirrorSide][k * 3] == hitSlot)
                                                || (grid[mirrorSide][(k * 3) + 1] == hitSlot)
                                                || (grid[mirrorSide][k * 3] == highlightRow)
                                                || (grid[mirrorSide][(k * 3) + 1] == highlightRow)) {
                                            cardLabels[grid[mirrorSide][k * 3]][3] = "   ";
                                            cardLabels[grid[mirrorSide][(k * 3) + 1]][3] = "   ";
                                            grid[mirrorSide][k * 3] = -1;
                                            grid[mirrorSide][(k * 3) + 1] = -1;
                                            grid[mirrorSide][(k * 3) + 2] = -1;
                                        }
                                    }
                                }

                                if (rowExit > -1) {
                                    grid[mirrorSide][rowExit * 3] = (byte) highlightRow;
                                    grid[mirrorSide][(rowExit * 3) + 1] = (byte) hitSlot;

                                    // Keeps the lower slot in column 0, which the remapping above
                                    // relies on.
                                    if (grid[mirrorSide][rowExit * 3] > grid[mirrorSide][(rowExit * 3) + 1]) {
                                        byte first = grid[mirrorSide][rowExit * 3];
                                        grid[mirrorSide][rowExit * 3] = grid[mirrorSide][(rowExit * 3) + 1];
                                        grid[mirrorSide][(rowExit * 3) + 1] = first;
                                    }

                                    grid[mirrorSide][(rowExit * 3) + 2] = 0;
                                    // Sets bit (team * 16 + slot) for each slot, matching the bits
                                    // cleared in applyPendingSwap and clearSwapsFor.
                                    menuIndex |= 1 << ((mirrorSide << 4) + grid[mirrorSide][rowExit * 3]);
                                    menuIndex |= 1 << ((mirrorSide << 4) + grid[mirrorSide][(rowExit * 3) + 1]);
                                }

                                cardLabels[highlightRow][3] = (highlightRow < 11) ? ">" : "<";
                                cardLabels[hitSlot][3] = (hitSlot < 11) ? ">" : "<";
                            }
                        }

                        highlightRow = -1;
                    }
                } else if (Utils.consumeKeyPress(128)) {
                    clearData();
                    clearState();
                    enterLineupScreen(true);
                }
            } else if (scrollLimit == 2) {
                animateTransition();

                if (Utils.consumeKeyPress(128)) {
                    int newData = 0;

                    // Packs each value into its own nibble, so only the low 4 bits of each value
                    // count, and 8 values fill the int. For example, {2, 1, 3} gives 0x312.
                    for (int j = 0; j < cardInfo.length; j++) {
                        newData |= cardInfo[j] << (j * 4);
                    }

                    if (activeId == playerId) {
                        Utils.homeTeam.applyFormation(newData);
                    } else {
                        Utils.awayTeam.applyFormation(newData);
                    }

                    reset();
                    clearData();
                    enterLineupScreen(true);
                }
            } else if (scrollLimit == 3) {
                handleInput();

                for (int k = 0; k < cardFlags.length; k++) {
                    cardFlags[k] = (byte) cardInfo[k];
                }

                if (Utils.consumeKeyPress(128)) {
                    reset();
                    enterLineupScreen(true);
                }
            } else if (scrollLimit == 4) {
                int leftY_saved2 = cardInfo[selected];
                int oldSelect2 = selected;
                handleInput();

                // The flag is acted on only when the value changed while the cursor stayed on the
                // same row.
                if ((oldSelect2 == selected) && (leftY_saved2 != cardInfo[selected])) {
                    if (selected == 0) {
                        Utils.initialized = !Utils.initialized;
                    } else if (selected == 1) {
                        Utils.active = !Utils.active;
                    } else if (selected == 2) {
                        if (cardInfo[selected] == 0) {
                            formationChoice = 1;
                        } else if (cardInfo[selected] == 1) {
                            formationChoice = 5;
                        } else if (cardInfo[selected] == 2) {
                            formationChoice = 10;
                        }

                        Utils.setLayoutForScreen(formationChoice);
                    }
                }

                if (Utils.consumeKeyPress(128)) {
                    enterLineupScreen(true);
                    reset();
                }
            }
        }
    }

    public final Game activeTeam() {
        if (activeId == playerId) {
            // In special mode the controlled side is the opposite Game object.
            return Utils.isSpecialMode() ? Utils.awayTeam : Utils.homeTeam;
        }

        return Utils.isSpecialMode() ? Utils.homeTeam : Utils.awayTeam;
    }

    public final void clearSwapsFor(Profile player) {
        if (grid == null) {
            return;
        }

        for (int team = 0; team < grid.length; team++) {
            if ((menuIndex >> (team * 0x10)) == 0) {
                continue;
            }

            for (int swapRow = 0; swapRow < (grid[team].length / 3); swapRow++) {
                if (grid[team][(swapRow * 3) + 2] != 0) {
                    continue;
                }

                // Compares against the player's slot field, not the profile, so the row is matched
                // by position.
                if ((grid[team][swapRow * 3] != player.slot)
                        && (grid[team][(swapRow * 3) + 1] != player.slot)) {
                    continue;
                }

                menuIndex &= ~(1 << (grid[team][swapRow * 3] + (team * 0x10)));
                menuIndex &= ~(1 << (grid[team][(swapRow * 3) + 1] + (team * 0x10)));
                grid[team][swapRow * 3] = -1;
                grid[team][(swapRow * 3) + 1] = -1;
                grid[team][(swapRow * 3) + 2] = -1;
            }
        }
    }

    public final void resetTeamCaches() {
        Utils.releaseResources2();
        Utils.releaseResources();
        iconSlots = null;
    }

    private void swapSlots(int a, int b, int team) {
        Profile[] activeMirrorPlayers = (team == 0) ? activeUnits : awayPlayers;
        Profile tmp = activeMirrorPlayers[a];
        activeMirrorPlayers[a] = activeMirrorPlayers[b];
        activeMirrorPlayers[b] = tmp;
        // Scambia anche i bit dei due slot nella maschera della squadra
        short lastCol_saved = (team == 0) ? homeSlotMask : awaySlotMask;
        // Clears bits a and b, then copies old bit b into a and old bit a into b. For example,
        // mask 0101 with a = 1 and b = 2 becomes 0011.
        short subOutLabel = (short) (((lastCol_saved & ~(1 << a)) & ~(1 << b))
                | (((lastCol_saved >> b) & 1) << a) | (((lastCol_saved >> a) & 1) << b));
        if (team == 0) {
            homeSlotMask = subOutLabel;
        } else {
            awaySlotMask = subOutLabel;
        }
        if (cardLabels != null) {
            String[] tmp2 = cardLabels[a];
            cardLabels[a] = cardLabels[b];
            cardLabels[b] = tmp2;
            if (bitmapData != null) {
                // bitmapData only has starter entries, so bench indices (11 or more) are skipped.
                if (b < 11) {
                    if (activeMirrorPlayers[b].suspended) {
                        bitmapData[b] = 4;
                    } else {
                        bitmapData[b] = (byte) (activeMirrorPlayers[b].ratings[0] >> 4);
                    }
                }
                if (a < 11) {
                    if (activeMirrorPlayers[a].suspended) {
                        bitmapData[a] = 4;
                    } else {
                        bitmapData[a] = (byte) (activeMirrorPlayers[a].ratings[0] >> 4);
                    }
                }
            }
        }
    }

    /**
     * Exchanges the first and second halves in place. With an odd length the last element stays
     * where it is.
     */
    private static void swapTableHalves() {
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
        String[] strings = new String[count];

        if (count == 1) {
            if (str.length() < 1) {
                strings[0] = " ";
            } else {
                strings[0] = str;
            }

            return strings;
        }

        int id = 0;
        int offset = 0;
        comma = str.indexOf(",");

        do {
            strings[id++] = str.substring(offset, comma);
            offset = comma + 1;
            comma = str.indexOf(",", comma + 1);
        } while (comma != -1);

        strings[id] = str.substring(offset);

        for (int i = 0; i < strings.length; i++) {
            if (strings[i].length() < 1) {
                strings[i] = " ";
            }
        }

        return strings;
    }

}
