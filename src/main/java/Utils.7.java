import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

public final class Utils extends BaseCanvas implements Runnable, CommandListener {

    private boolean isActive;
    public static boolean running;
    public static boolean dirty;
    private static boolean initialized2 = false;

    public static boolean showHud = true;
    private static Display display;
    public static Main midlet;
    public static Utils instance;

    private static int frameCount;
    public static boolean busy;

    private boolean ready;

    private int frameCount2;

    private Sprite backgroundImage;
    private Sprite[] buttonBar;
    private Ball humanControl;
    private static Sprite[] orbitSprites;
    private static int[] colorTable;
    private static short lastKey2;

    private static Ball menuNode;
    private static Ball maxBound;
    private static Ball difficultyMenu;
    private static Ball firstSubMenu;
    private static Ball gameOverNode;
    private static Ball detailMenu;
    public static String[] labels;

    public static int turn = 0;
    private static int[] gridBuf;
    private static byte[] drawOrder;
    private static int focusIndex;
    private static int layoutHeight;
    private static final short[] starPoints = new short[16];
    private static final int[] colorTable2 = new int[15];
    private static int[] anchorPoints;
    public static int gameMode;
    public static boolean finished;
    private static int delayMs;
    private static boolean fieldInitialized;
    public static int foulCount;
    public static int elapsedTime;
    private static int limitB;
    public static int phase;
    public static Unit focusUnit;
    private static Unit hoverUnit;
    public static boolean dragging;
    public static Vec2 ballPoint;
    private static int baseTick;
    private static int countdown;
    private static int actionCode;
    private static int actionArg;
    private static Object actionData;
    private static int halfCode;
    private static Profile target;
    private static Unit pendingUnit;
    private static Vec2 pendingPoint;
    public static int period;
    static Unit activeUnit;
    private static boolean frozen2;
    public static Game activeLayer;
    public static int scrollX2;
    public static Vec2 ballPos;
    public static Vec2 ballCurrent;
    public static Vec2 ballBody;
    public static int moveCost;
    public static int facing;
    public static boolean frozen;
    private static Vec2[] minBounds;
    private static Vec2[] endPoints;
    public static Vec2[] kickPoints;
    public static Vec2[] markers;
    private static Vec2[] gridPoints;
    public static Game homeTeam;
    public static Game awayTeam;
    public static Unit[] actors;
    private static boolean busy2;
    public static boolean playing;
    private static int homeTurn;
    public static int[] kickCounts;
    public static String eventLog;
    public static String eventLogAlt;
    private static int logSize;
    private static Game[] logPlayers;
    private static int[] logTicks;
    private static String[] logNames;
    private static int[] regionXs;
    private static int[] regionYs;
    private static int[] regionSizes;

    private static final void initWobble() {
        for (int i = 0; i < 15; i += 3) {
            int next;
            // Each of the five triples is a counter cycling 0 to 5 plus a position; a new random
            // position is drawn only when the counter wraps to 0.
            if ((next = (colorTable2[i] + 1) % 6) == 0) {
                colorTable2[i + 1] = nextRandomAbs(240);
                colorTable2[i + 2] = nextRandomAbs(320);
            }
            colorTable2[i] = next;
        }
        // All eight star points are redrawn on every call.
        for (int i = 0; i < 16; i += 2) {
            starPoints[i] = (short) nextRandomAbs(240);
            starPoints[i + 1] = (short) nextRandomAbs(320);
        }
    }

    public static final void setLayoutForScreen(int screen) {
        // Screens other than 1, 5 and 10 leave layoutHeight unchanged.
        if (screen == 1) {
            layoutHeight = 64;
            return;
        }
        if (screen == 5) {
            layoutHeight = 138;
            return;
        }
        if (screen == 10) {
            layoutHeight = 184;
        }
    }

    public static void loadResources() {
        kickCounts = new int[14];
        eventLog = eventLogAlt = "";
        finished = false;
        // The shorts are read in a fixed order of regionXs, regionYs, regionSizes and then the
        // weights, and must match the resource layout; a short read throws and leaves the
        // remaining entries zero.
        byte[] bytes = getResource(131117);
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        //Setup the data reader
        DataInputStream dataStream = new DataInputStream(stream);
        try {
            regionXs = new int[240 * CalendarScreen.tileData.length];
            regionYs = new int[240 * CalendarScreen.tileData.length];
            regionSizes = new int[36 * CalendarScreen.tileData.length];
            for (int i = 0; i < regionXs.length; i++) {
                regionXs[i] = dataStream.readShort();
            }
            for (int i = 0; i < regionYs.length; i++) {
                regionYs[i] = dataStream.readShort();
            }
            for (int i = 0; i < regionSizes.length; i++) {
                regionSizes[i] = dataStream.readShort();
            }
            Unit.weights = new int[Unit.SPARE_COUNT * Unit.ROW_LENGTH];
            for (int i = 0; i < Unit.weights.length; i++) {
                Unit.weights[i] = dataStream.readShort();
            }
            for (int i = 0; i < Unit.SPARE_COUNT; i++) {
                int[] weightIndexes = {
                    Unit.W_BEST_LOW, Unit.W_BEST_HIGH, Unit.W_AIM_LOW, 
                    Unit.W_AIM_HIGH, Unit.W_SHORT_RANGE, Unit.W_MIN_COUNT
                };
                for (int j = 0; j < weightIndexes.length; j++) {
                    int index = i * Unit.ROW_LENGTH + weightIndexes[j];
                    // For example, 5 becomes 25 and then 1600; the sign of the stored value is
                    // lost.
                    Unit.weights[index] *= Unit.weights[index];  // square, then scale by 64
                    Unit.weights[index] <<= 6;
                }
            }
        } catch (Exception e) {
        }
    }

    public static void initGame(int mode) {
        gameMode = mode;
        foulCount = 0;
        elapsedTime = 0;
        limitB = 0;
        phase = 0;
        countdown = -1;
        halfCode = 0;
        period = 0;
        ballPos = new Vec2();
        ballCurrent = new Vec2();
        ballBody = new Vec2();
        moveCost = 0;
        ballPoint = new Vec2();
        fieldInitialized = busy2 = playing = frozen = frozen2 = false;
        minBounds = new Vec2[2];
        endPoints = new Vec2[2];
        markers = new Vec2[2];
        kickPoints = new Vec2[2];
        minBounds[0] = new Vec2(true, 674, 170);
        endPoints[0] = new Vec2(true, 674, 205);
        markers[0] = new Vec2(-64, 0);
        minBounds[1] = new Vec2(true, 20, 170);
        endPoints[1] = new Vec2(true, 20, 205);
        markers[1] = new Vec2(64, 0);
        for (int i = 0; i < 2; i++) {
            // Integer halving of the difference, so a span of 35 adds 17.
            int x = minBounds[i].x + (endPoints[i].x - minBounds[i].x) / 2;
            int y = minBounds[i].y + (endPoints[i].y - minBounds[i].y) / 2;
            kickPoints[i] = new Vec2(x, y);
        }
        // 8 x 5 cell centres, shifted into fixed-point
        gridPoints = new Vec2[40];
        for (int i = 0; i < gridPoints.length; i++) {
            int col = i % 8;
            int row = i / 8;
            // The shift binds after the additions, so cell (0, 0) gives (60 << 6, 53 << 6) =
            // (3840, 3392); cells are 81 wide and 67 high.
            gridPoints[i] = new Vec2(20 + col * 81 + 40 << 6, 20 + row * 67 + 33 << 6);
        }
        logPlayers = new Game[5];
        logTicks = new int[5];
        logNames = new String[5];
        logSize = 0;
        // 22208 is 347 << 6 and 12000 is 187.5 << 6, the midpoint of the rectangle isInBounds
        // accepts.
        setBounds(22208, 12000);
        homeTeam = new Game(0);
        awayTeam = new Game(1);
        // Home units come first, so an index below homeTeam.units.length always belongs to the
        // home side.
        actors = new Unit[homeTeam.units.length + awayTeam.units.length];
        System.arraycopy(homeTeam.units, 0, actors, 0, homeTeam.units.length);
        System.arraycopy(awayTeam.units, 0, actors, homeTeam.units.length, awayTeam.units.length);
        final int initialFocus = 22;
        focusIndex = 22;
    }

    public static void resetLayers() {
        homeTeam.refresh();
        awayTeam.refresh();
        int n = 0;
        // Each team needs its opponent set before events are sent, since later steps reach the
        // other side through it.
        homeTeam.opponent = awayTeam;
        awayTeam.opponent = homeTeam;
        setControlled(homeTeam);
        switch (gameMode) {
            case 2:
            case 3: {
                startTurn(0);
                break;
            }
            default: {
                switch (gameMode) {
                    case 4:
                    case 5:
                        // Modes 4 and 5 wait 2350 before starting, all other non-turn modes wait
                        // 350.
                        n = 2350;
                        break;
                    default:
                        n = 350;
                }
                delayMs = n;
                awayTeam.handleEvent(102, 0, (Object) null);
                homeTeam.handleEvent(102, 0, (Object) null);
            }
        }
    }

    public static void releaseResources2() {
        homeTeam = awayTeam = null;
        actors = null;
        kickCounts = null;
        ballPos = ballCurrent = ballBody = null;
        minBounds = endPoints = markers = kickPoints = null;
        gridPoints = null;
        focusUnit = hoverUnit = null;
        actionData = null;
        target = null;
        pendingUnit = null;
        pendingPoint = null;
        activeUnit = null;
        activeLayer = null;
        kickCounts = null;
        activeUnit = null;
        Unit.weights = null;
        regionXs = null;
        regionYs = null;
        regionSizes = null;
    }

    public static boolean isSpecialMode() {
        switch (gameMode) {
            case 5:
            case 7:
                return true;
            default:
                return false;
        }
    }

    public static void addTime(int amount) {
        int limit = 0;
        if (gameMode == 4) {
            limit = 100;
        } else if (gameMode == 5) {
            limit = 200;
        }
        // The check comes before the add, so the total can pass the limit by one step: 96 plus 5
        // << 2 gives 116 against 100. Modes other than 4 and 5 have a limit of 0 and never grow.
        if (limitB < limit) {
            limitB += amount << 2;
        }
    }

    public static boolean isBusy() {
        return busy2;
    }

    public static void setBusy(boolean value) {
        busy2 = value;
    }

    public static boolean isStarted() {
        return playing;
    }

    public static void markStarted() {
        playing = true;
    }

    private static void startTurn(int side) {
        homeTurn = side;
        if (side == 1) {
            awayTeam.handleEvent(20, 0, (Object) null);
            homeTeam.handleEvent(21, 0, (Object) null);
            homeTeam.placeDefender(ballPos);
        } else {
            homeTeam.handleEvent(20, 0, (Object) null);
            awayTeam.handleEvent(21, 0, (Object) null);
            awayTeam.placeDefender(ballPos);
        }
        playing = true;
        resetPosition();
    }

    public static void recordHit(boolean sideB) {
        Game team = homeTeam;
        // Credit goes to the side whose turn startTurn last set.
        if (homeTurn == 1) {
            team = awayTeam;
        }
        if (sideB) {
            team.offsetA += 1;
            team.roundCount += 1;
        } else {
            team.offsetB += 1;
        }
        setState(4, (Game) null);
    }

    public static void enqueueLayer(int tick, Game player, String name) {
        logPlayers[logSize] = player;
        logTicks[logSize] = tick;
        logNames[logSize] = name;
        // Only the first entry starts processing; later ones wait in the five-slot arrays, which
        // must not be filled past five.
        if (++logSize == 1) {
            processQueue();
        }
    }

    private static void processQueue() {
        if (logSize == 0) {
            instance.game.refresh();
            return;
        }
        instance.game.refresh();
        // The tick is shifted down by 8, so 265 passes on as 1.
        instance.game.enqueueLayer(logTicks[0] >> 8, logPlayers[0], logNames[0]);
        // Marks when the shown entry started, measured against elapsedTime.
        baseTick = elapsedTime;
    }

    public static boolean isInBounds(Vec2 point) {
        // 1280 is 20 << 6, 43136 is 674 << 6 and 22720 is 355 << 6; the low edges are inclusive,
        // the high edges exclusive.
        if (point.x >= 1280 && point.x < 43136 && point.y >= 1280 && point.y < 22720) {
            return true;
        }
        return false;
    }

    public static boolean hasPendingAction() {
        if (countdown == -1) {
            return false;
        }
        return true;
    }

    public static void handleAction(int action, int arg, Object data) {
        int n;
        // After the game is finished the action runs at once instead of being queued behind a
        // fade.
        if (finished) {
            while (instance.game.nearestToBall()) {
                instance.game.setPaused(false);
            }
            dispatchAction(action, arg, data);
            return;
        }
        // At period 0, a halfCode of 1 moves on to 2 and the incoming action is not stored.
        if (period == 0 && halfCode == 1) {
            n = 2;
            halfCode = n;
        } else if (action != 10 && action != 98) {
            if (action == 99) {
                if (instance.game.nearestToBall()) {
                    n = 1;
                } else {
                    homeTeam.resetFreeKicks();
                    awayTeam.resetFreeKicks();
                    homeTeam.resetByType(1);
                    awayTeam.opponent.resetByType(1);
                    scrollX2 = 0;
                    int focus = 22;
                    focusIndex = 22;
                    n = 0;
                }
            } else {
                actionCode = action;
                actionArg = arg;
                actionData = data;
                if (actionCode != 9 && instance.game.nearestToBall()) {
                    n = 1;
                } else {
                    n = 0;
                }
            }
            halfCode = n;
        }
        // A countdown of 0, not -1, is what hasPendingAction reports as pending.
        countdown = 0;
        fieldInitialized = true;
        initFade(240, 320, 0, 12, true);
    }

    public static void queueMove(Unit unit, Profile profile, Vec2 point) {
        // The pending fields are set after handleAction returns, and action 98 reads them.
        handleAction(98, 0, null);
        pendingUnit = unit;
        target = profile;
        pendingPoint = point;
    }

    private static Game layerFor(int index) {
        if (index == 0) {
            return homeTeam;
        }
        return awayTeam;
    }

    private static void dispatchAction(int action, int arg, Object data) {
        switch (action) {
            case 1: {
                activeLayer = layerFor(arg);
                ballBody.clear();
                awayTeam.setTarget((Unit) null);
                homeTeam.setTarget((Unit) null);
                setControlled(activeLayer);
                Unit unit = activeLayer.pickActiveUnit();
                activeLayer.handleEvent(10, 0, (Object) unit);
                activeLayer.opponent.handleEvent(5, 0, (Object) unit);
                int focus = 22;
                focusIndex = 22;
                break;
            }
            case 2: {
                // Only args 0 and 1 make the home team receive event 4; every other value gives it
                // to the away team.
                if (arg != 0 && arg != 1) {
                    awayTeam.handleEvent(4, arg, (Object) null);
                    homeTeam.handleEvent(8, arg, (Object) null);
                } else {
                    homeTeam.handleEvent(4, arg, (Object) null);
                    awayTeam.handleEvent(8, arg, (Object) null);
                }
                addTime(5);
                setState(3, (Game) null);
                recordKick(homeTeam, 4);
                break;
            }
            case 3: {
                // A ball above the top edge is placed on y = 1280, any other on the bottom edge at
                // 22720.
                if (ballPos.y < 1280) {
                    setBounds(ballPos.x, 1280);
                } else {
                    setBounds(ballPos.x, 22720);
                }
                layerFor(arg).handleEvent(7, 0, (Object) null);
                layerFor(arg).opponent.handleEvent(6, 0, (Object) null);
                setState(1, (Game) null);
                break;
            }
            case 4: {
                activeLayer = layerFor(arg);
                Vec2 point = new Vec2();
                activeLayer.handleEvent(22, 0, (Object) null);
                activeLayer.opponent.handleEvent(23, 0, (Object) null);
                activeLayer.opponent.placeDefender(point);
                setBounds(point.x, point.y);
                break;
            }
            case 5: {
                final Game layer = layerFor(arg);
                layer.kickoff();
                break;
            }
            case 6: {
                ((Unit) data).sendOrder(17, 0, null);
                break;
            }
            case 7: {
                playing = true;
                phase = 0;
                setAnimMode(0);
                setControlled(((Game) data).opponent);
                setBounds(22208, 12000);
                int focus = 22;
                focusIndex = 22;
                awayTeam.handleEvent(102, 0, (Object) null);
                homeTeam.handleEvent(102, 0, (Object) null);
                awayTeam.handleEvent(9, 0, (Object) null);
                homeTeam.handleEvent(9, 0, (Object) null);
                break;
            }
            case 8: {
                // Index 0 of each team is skipped, and both teams need at least 11 units.
                for (int i = 1; i < 11; i++) {
                    awayTeam.units[i].sendOrder(11, 0, null);
                    homeTeam.units[i].sendOrder(11, 0, null);
                }
                activeUnit.sendOrder(17, 0, null);
                period = 5;
                break;
            }
            case 9: {
                frozen2 = true;
                break;
            }
            case 97: {
                awayTeam.target = homeTeam.target = null;
                instance.game.setPaused(false);
                break;
            }
            case 98: {
                pendingUnit.setProfile(target);
                pendingUnit.sendOrder(15, 0, pendingUnit.homePos);
                pendingUnit.setGoal(pendingPoint);
                pendingPoint = null;
                break;
            }
        }
    }

    public static boolean canMove(Unit unit) {
        if (!unit.isAtCenter()) {
            return false;
        }
        // Besides being at its centre, a unit may move only while frozen or while Unit.isEarly()
        // holds.
        if (!frozen && !Unit.isEarly()) {
            return false;
        }
        return true;
    }

    private static boolean moveUnit(Unit unit, Vec2 point, int speed, int dir) {
        if (unit != null) {
            // Picking another visible unit of the hovered unit's own team, while not dragging and
            // outside phase 3, switches control to it and hands action 1 to the other side instead
            // of moving.
            if (hoverUnit != null && !dragging && phase != 3 && unit != hoverUnit && unit.game == hoverUnit.game && unit.game.isVisibleTo(unit)) {
                homeTeam.clearVisible();
                awayTeam.clearVisible();
                hoverUnit = unit;
                enqueueLayer(265, unit.game, unit.profile.label);
                handleAction(1, unit.game.opponent.side, null);
                return false;
            }
            hoverUnit = unit;
            homeTeam.updateVisible();
            awayTeam.updateVisible();
            if (unit.game == homeTeam) {
                homeTeam.fallbackUnit = unit;
                homeTeam.homePoint.set(unit.pos);
            }
            if (unit.game == awayTeam) {
                awayTeam.fallbackUnit = unit;
                awayTeam.homePoint.set(unit.pos);
            }
        } else {
            hoverUnit = null;
            homeTeam.clearVisible();
            awayTeam.clearVisible();
        }
        final Vec2 offset;
        (offset = new Vec2(point.x, point.y)).normalize();
        offset.setLength(speed);
        offset.limit(64);
        final Vec2 anchor;
        (anchor = new Vec2(ballPos)).add(offset);
        setAnchors(2, ballPos, anchor);
        facing = dir;
        ballBody.set(offset);
        setControlled((Game) null);
        unit.game.setTarget(unit);
        dragging = false;
        ballPoint.set(ballPos);
        return true;
    }

    public static boolean tryMove(Unit unit, Vec2 point, int speed, int dir) {
        if (!canMove(unit)) {
            return false;
        }
        // 10880 is 170 << 6.
        if (speed > 10880) {
            speed = 10880;
        }
        return moveUnit(unit, point, speed, dir);
    }

    public static boolean tryAttack(Unit unit, Vec2 point, int speed, int dir) {
        if (unit.isAtCenter()) {
            // Speed and dir are ignored here; a fixed 320 and 50 are used, without the canMove
            // check.
            tryDirectMove(unit, point, 320, 50);
            frozen = false;
            dragging = true;
            return true;
        }
        return false;
    }

    public static boolean tryPath(Unit unit, Vec2 point, int speed, int limit) {
        if (!canMove(unit)) {
            return false;
        }
        return tryPathChecked(unit, point, speed, limit);
    }

    public static boolean tryPathChecked(Unit unit, Vec2 point, int speed, int limit) {
        if (!canMove(unit)) {
            return false;
        }
        return tryDirectMove(unit, point, speed, limit);
    }

    public static boolean tryDirectMove(Unit unit, Vec2 point, int speed, int limit) {
        Vec2 offset;
        (offset = new Vec2(point)).subtract(ballPos);
        int dist;
        // 24960 is 390 << 6, so targets further away are treated as 390 units off.
        if ((dist = offset.length()) > 24960) {
            dist = 24960;
        }
        final int turnValue = turn;
        final int twelve = 12;
        final int distCopy = dist;
        final int required = divideFixed(multiplyFixed(dist, twelve), cosine(turnValue << 1));
        int speedOut = limit;
        final int speedIn = speed;
        final int limitCopy = speedOut;
        final int limitCopy2 = speedOut;
        final int limitSquared = multiplyFixed(speedOut, limitCopy);
        final int speedInCopy = speedIn;
        final int speedInCopy2 = speedIn;
        // only rescale when the requested speeds can reach the target
        if (required <= limitSquared + multiplyFixed(speedIn, speedInCopy)) {
            int root = sqrtFixed(required);
            int sineValue = sine(turnValue);
            speed = multiplyFixed(sineValue, root);
            int cosValue = cosine(turnValue);
            speedOut = multiplyFixed(cosValue, root);
        }
        // The limit is re-applied because the split above may give more than the caller allowed.
        if (speedOut > limit) {
            speedOut = limit;
        }
        return moveUnit(unit, offset, speed, speedOut);
    }

    public static boolean tryMoveTo(Unit unit, Vec2 point) {
        if (!canMove(unit)) {
            return false;
        }
        final int speed = ballBody.length();
        Vec2 offset;
        (offset = new Vec2(point)).subtract(ballPos);
        int dist;
        if ((dist = offset.length()) > 10880) {
            dist = 10880;
        }
        // Speed is reduced by speed / (2 * dist) in fixed point, so nearer targets take a larger
        // cut.
        return moveUnit(unit, offset, speed + divideFixed(-speed, dist * 2), 0);
    }

    public static boolean tryMoveWithin(Unit unit, Vec2 point, int speed) {
        if (speed == 0) {
            return tryMoveTo(unit, point);
        }
        // A non-zero speed is used as the limit, with a fixed speed of 320.
        return tryPath(unit, point, 320, speed);
    }

    public static boolean tryMoveDistance(Unit unit, Vec2 point, int speed) {
        if (!canMove(unit)) {
            return false;
        }
        Vec2 offset;
        (offset = new Vec2(point)).subtract(ballPos);
        int dist;
        if ((dist = offset.length()) > 10880) {
            dist = 10880;
        }
        return moveUnit(unit, offset, speed + divideFixed(-speed, dist * 2), 0);
    }

    public static void tryStep(Unit unit, Vec2 point) {
        if (!canMove(unit)) {
            return;
        }
        Vec2 offset;
        (offset = new Vec2(point)).subtract(ballPos);
        int dist;
        if ((dist = offset.length()) > 10880) {
            dist = 10880;
        }
        // One tenth of the capped distance, so the furthest step is 10880 / 10 = 1088.
        moveUnit(unit, offset, dist / 10, 0);
    }

    public static int estimateDistance(Vec2 from, Vec2 to, int speed, boolean fast) {
        int step;
        final int total = (step = divideFixed(speed, 64)) + ballBody.length();
        int penalty = -8;
        // The fast case decelerates at -1 instead of -8, so the same speed reaches much further.
        if (fast) {
            penalty = -1;
        }
        int cost;
        // A radicand of zero or below means the speed dies out before the distance is covered,
        // reported as -1.
        if ((cost = computeCost(from, to, total, penalty)) <= 0) {
            return -1;
        }
        int root;
        int diff;
        // Solves the decelerating-motion equation d = total*t + penalty*t*t/2 for t, giving t =
        // (sqrt(total*total + 2*penalty*d) - total) / penalty; the radicand is what computeCost
        // returns.
        return divideFixed(diff = (root = sqrtFixed(cost)) - total, penalty);
    }

    public static final int computeCost(Vec2 from, Vec2 to, int speed, int weight) {
        final int distance = from.distanceTo(to);
        final int speedCopy = speed;
        final int speedCopy2 = speed;
        final int cost;
        return cost = multiplyFixed(speed, speedCopy) + multiplyFixed(distance << 1, weight);
    }

    public static final int estimateCost(Vec2 point, int speed) {
        int time;
        if ((time = estimateDistance(ballPos, point, speed, true)) == -1) {
            // An unreachable point returns the requested speed unchanged rather than a cost.
            return speed;
        }
        final int kMove = moveCost;
        final int timeCopy = time;
        final int kMoveCopy = kMove;
        final int result;
        // moveCost is scaled to fixed point and divided by the travel time, so a longer time
        // lowers that term while the 12 * time/2 term grows.
        return result = -((kMove << 6) / timeCopy) + multiplyFixed(12, time / 2);
    }
}
