/**
 * A footballer on the pitch during a match. Each Game (one team) owns eleven of them, index 0 being
 * the keeper; Utils.actors holds all 22 for drawing.
 *
 * Coordinates are 6-bit fixed point (64 = one pixel of the 654 x 335 pitch drawn from x 20, y 20):
 * the pitch lines are x 1280..43136 and y 1280..22720, the centre spot is (22208, 12000). Side 0
 * defends the right goal (Utils.getGoalCenter(0)) and attacks towards -x, side 1 the reverse.
 * Squared distances are in the unit Vec2.distSq uses: (dx*dx + dy*dy) >> 6, so d pixels squared
 * is (d*d) << 6.
 *
 * Every tick Game.update calls onTick() (the behaviour, then updateMotion() and advanceTimer()),
 * and every 21st tick of open play tickAi() lets outfield units rethink (mark, support, press,
 * patrol). Game and Utils steer a unit with sendOrder(); the order code mostly becomes
 * `behavior`. The ball is only ever moved through the Utils kick helpers (tryGroundKick,
 * tryLob, lobBall, tryParry), which set its velocity and height and make the kicker the
 * team's lastTouch.
 */
public final class Unit {

    /**
     * AI weights, SPARE_COUNT rows of ROW_LENGTH shorts, loaded by Utils.loadResources from pack 2
     * entry 45 after the formation tables. One row per position group of Profile.stats[0] >> 4 (0
     * keeper, 1 defender, 2 midfielder, 3 forward). The six columns W_BEST_LOW .. W_MIN_COUNT are
     * distances in pixels that the loader squares and shifts left by 6, so they compare directly
     * with Vec2.distSq. The other columns are plain numbers. While the table is missing the
     * built-in DEFAULT_WEIGHTS are used.
     */
    public static int[] weights;
    /**
     * One row of weights per position group, 0..3.
     */
    public static final int SPARE_COUNT = 4;
    /**
     * Entries per row; weight(row, column) reads index row * ROW_LENGTH + column.
     */
    public static final int ROW_LENGTH = 10;
    /** Shortest pass worth making. */
    public static final int W_BEST_LOW = 0;
    /** Longest pass played along the ground; longer ones are lofted. */
    public static final int W_BEST_HIGH = 1;
    /** Inside this distance from the goal mouth a carrier always shoots. */
    public static final int W_AIM_LOW = 2;
    /** Beyond this distance from the goal mouth a carrier never shoots. */
    public static final int W_AIM_HIGH = 3;
    /** Pressing distance: a defender this close to the ball goes for it (scaled by the team's strength). */
    public static final int W_SHORT_RANGE = 4;
    /**
     * Marking distance: an opponent this close marks a possible receiver; one within 0.7 of it (or
     * within it and goal side) pressures the carrier.
     */
    public static final int W_MIN_COUNT = 5;
    /** Percent chance to pass at a touch once the carrier has held the ball W_HOLD ticks (+20 when pressured). */
    private static final int W_PASS = 6;
    /** Percent chance to shoot between W_AIM_LOW and W_AIM_HIGH. */
    private static final int W_SHOOT = 7;
    /** Weight of forward progress when rating a receiver (50 = one point per pixel gained). */
    private static final int W_FORWARD = 8;
    /** Ticks the carrier dribbles before it looks for a pass. */
    private static final int W_HOLD = 9;

    /** Used while `weights` is missing: px, px, px, px, px, px, %, %, weight, ticks per row. */
    private static final short[] DEFAULT_WEIGHTS = {
        48, 260, 0, 0, 40, 28, 100, 0, 60, 4,
        32, 200, 40, 100, 72, 28, 70, 8, 70, 12,
        28, 180, 60, 150, 60, 28, 50, 25, 60, 24,
        24, 150, 80, 180, 44, 28, 30, 40, 45, 40
    };

    // Behaviour codes. Most are the order code that set them; Game tests 1, 2, 4, 5, 6, 7, 15, 16
    // and 37, the renderer skips 13 and 14 and draws 15 and 16 on top.
    private static final int B_PATROL = 1;
    private static final int B_CHASE = 2;
    private static final int B_CARRY = 3;
    private static final int B_MARK = 4;
    private static final int B_SUPPORT = 5;
    private static final int B_INTERCEPT = 6;
    private static final int B_KEEP = 7;
    private static final int B_THROW = 8;
    private static final int B_WALK = 10;
    private static final int B_HOLD = 11;
    private static final int B_SHOOTOUT = 12;
    private static final int B_HIDDEN = 13;
    private static final int B_REMOVED = 14;
    private static final int B_ENTER = 15;
    private static final int B_LEAVE = 16;
    private static final int B_DOWN = 17;
    private static final int B_FREEKICK = 18;
    private static final int B_PENALTY = 19;
    private static final int B_PENALTY_WAIT = 20;
    private static final int B_KEEPER_WALK = 21;
    private static final int B_KEEPER_HOLD = 24;
    private static final int B_KEEPER_PENALTY = 27;
    private static final int B_KICKOFF_RECEIVE = 30;
    private static final int B_KICKOFF = 31;
    private static final int B_CELEBRATE = 32;
    private static final int B_DEJECTED = 33;
    private static final int B_CORNER = 34;
    private static final int B_CORNER_DEFEND = 35;
    private static final int B_CORNER_ATTACK = 36;
    private static final int B_CORNER_WAIT = 37;
    private static final int B_STANDOFF = 39;
    private static final int B_GOALKICK = 42;
    /** Shoot-out taker after the shot, waiting for the outcome. */
    private static final int B_WATCH = 43;

    // controlType: 1 is tested by Game (set-piece taker, drawn with sprite set 7), 2 by
    // Game.nearestToCell (free for a support run), 4 keeps updateUnits off the keeper.
    private static final int CT_NONE = 0;
    private static final int CT_TAKER = 1;
    private static final int CT_FIELD = 2;
    private static final int CT_KEEPER = 4;

    // Animation states for Utils.drawUnit: below 9 an animation group of the unit sheet drawn
    // with `frame`, from 9 on a sequence of (group, frame) pairs stepped by `frame`.
    private static final int ANIM_RUN = 0;
    private static final int ANIM_STAND = 1;
    private static final int ANIM_KICK = 2;
    private static final int ANIM_TACKLE = 3;
    private static final int ANIM_WALK = 4;
    private static final int ANIM_KEEPER = 5;
    private static final int ANIM_DIVE = 6;
    private static final int ANIM_HOLD = 7;
    private static final int ANIM_DOWN = 8;
    private static final int SEQ_CELEBRATE = 9;
    private static final int SEQ_DEJECTED = 10;
    private static final int SEQ_THROW = 11;

    /** Ball at the feet: 7 px, the same radius Game.updateLock uses (3136 squared). */
    private static final int REACH = 448;
    /**
     * A keeper's reach: 11 px (7744 squared).
     */
    private static final int KEEPER_REACH = 704;
    /** Highest ball that can be played with the feet (7 px). */
    private static final int FOOT_HEIGHT = 448;
    /** Highest ball a keeper can reach (25 px). */
    private static final int HANDS_HEIGHT = 1600;
    /** isAtGoal: within about 3 px, as Game's state 100 check. */
    private static final int ARRIVE_SQ = 640;
    /** isFarFromCenter: more than 64 px from the ball ((64 * 64) << 6). */
    private static final int FAR_SQ = 262144;
    /**
     * Half the pitch length: (43136 - 1280) / 2.
     */
    private static final int HALF_PITCH = 20928;
    /**
     * 1280 + HALF_PITCH, the halfway line.
     */
    private static final int CENTRE_X = 22208;
    /**
     * Midway between the touchlines 1280 and 22720.
     */
    private static final int CENTRE_Y = 12000;
    /**
     * Ticks a substitution walk may take before the unit is put straight on its goal.
     */
    private static final int SUB_TIMEOUT = 200;
    /**
     * Ticks between a carrier's touches, through nextTouch.
     */
    private static final int TOUCH_GAP = 8;
    /** A lunge at a carrier's ball reaches 21 px ((21 * 21) << 6). */
    private static final int LUNGE_SQ = 28224;

    /** Touches of the ball by any unit; a change tells waiting units that a set piece was taken. */
    private static int kickCount;
    /** Ball velocity the last touch gave (see isEarly: one touch per tick). */
    private static int kickVX;
    private static int kickVY;
    /**
     * The unit that made the last touch, of either side; trySave uses it to tell back passes and
     * its own kicks from shots.
     */
    private static Unit lastKicker;
    /** kickCount right after the last shot: while it stands, a save is one of a shot on target. */
    private static int shotKick = -1;

    public Vec2 pos;
    public Vec2 homePos;
    public Vec2 goal;
    public Vec2 lastPos;
    public Game game;
    public Profile profile;
    /** Formation slot: 0 keeper, 1..10 outfield, -1 off the pitch (the bench). */
    public int slot;
    /** Index in game.units (compared with Game.unitAt). */
    public int spot;
    /** Index in game.units (Game.isFlaggedOffside and the set-piece code use it as one). */
    public int role;
    /** Animation state, see ANIM_* and SEQ_*. */
    public int state;
    public int behavior;
    public int controlType;
    public int frame;
    /** Degrees, as Utils.atan2Angle gives them. */
    public int heading;
    /** Kick speed (fixed point per tick). */
    public int power;
    /** Running speed (fixed point per tick). */
    public int maxTurn;
    /** Game.update stores the squared distance to the ball here. */
    public int health;
    public boolean dead;

    /**
     * This unit's own tick count, the clock of its timers: Utils.elapsedTime stands still in the
     * shoot-out modes (tickMatch returns before counting it).
     */
    private int age;
    /** age at this unit's last touch. */
    private int kickAge = -100;
    /**
     * Spread of random spots around a target, nextRandom(roam << 8 | 1): each step of roam is 256
     * (4 px). The | 1 keeps the range at least 1 when roam is 0.
     */
    private int roam;
    private Vec2 spotTarget;
    private Unit mate;
    private Unit markTarget;
    private Profile incoming;
    /**
     * kickCount when the last order came; waitTick and penaltyKeeperTick treat a change as a touch
     * since that order.
     */
    private int orderKick;
    /**
     * Mostly an age deadline (set pieces, intercept, hold); for a unit that is down, it counts
     * ticks instead.
     */
    private int timer;
    /**
     * The age at which a substitution walk is cut short.
     */
    private int lockTimer2;
    /**
     * tryTakeBall leaves the ball alone while age is below this.
     */
    private int noTouchUntil;
    /**
     * A carrier's next touch may come at this age.
     */
    private int nextTouch;
    private int carryTicks;
    /**
     * kickCount of a shot this keeper was beaten by, or already holds in a shoot-out; no further
     * save is tried on it.
     */
    private int saveBlock = -1;
    /** Restart (Utils action << 1 | side) that this injured unit holds back until it is carried off. */
    private int restart;
    /**
     * onTick resets it to maxTurn each tick; behaviours change it for that tick only.
     */
    private int moveSpeed;
    /**
     * onTick resets it to -1 each tick; behaviours set it for that tick.
     */
    private int animOverride = -1;
    /**
     * Ticks left in a one-shot animation; updateMotion keeps its state until then.
     */
    private int animHold;
    private int animTick;
    /**
     * The y the penalty keeper dives towards.
     */
    private int diveY;
    private boolean holdFlag;
    private boolean attackFlag;
    /**
     * One-shot guard of the current order (walk off, walk on, shoot-out watch, penalty dive);
     * every order clears it.
     */
    private boolean done;
    /** The last kick() was refused by Utils (not at the ball, or an offside call). */
    private boolean refused;
    /**
     * Skills stay at 50 until applyStats reads the profile.
     */
    private int shotSkill = 50;
    private int tackleSkill = 50;
    private int passSkill = 50;
    private int controlSkill = 50;
    private int keepSkill = 50;
    /**
     * Added to the shooting percentage, as (tactic - 5) * 3.
     */
    private int aggression;
    /**
     * Percent scale of the pressing distance; 100 until applyStats sets it.
     */
    private int press = 100;

    /**
     * index becomes spot, slot and role alike; index 0 is the keeper.
     */
    public Unit(Game team, int index, int formationCell, int roleCount) {
        this.game = team;
        this.spot = index;
        this.slot = index;
        this.role = index;
        this.roam = roleCount;
        this.pos = new Vec2();
        this.homePos = new Vec2();
        this.goal = new Vec2();
        this.lastPos = new Vec2();
        this.spotTarget = new Vec2();
        // Until the formation tables place it, the unit stands in its default grid cell.
        try {
            // Only cells 0..39 are looked up; a lookup that throws puts the unit on the centre
            // spot.
            if (formationCell >= 0 && formationCell < 40) {
                this.homePos.set(Utils.getGridPoint(formationCell));
            }
        } catch (Exception e) {
            this.homePos.set(CENTRE_X, CENTRE_Y);
        }
        this.pos.set(this.homePos);
        this.goal.set(this.homePos);
        this.lastPos.set(this.homePos);
        // Default speed and kick power, used until applyStats.
        this.maxTurn = 104;
        this.power = 520;
        this.moveSpeed = this.maxTurn;
        this.state = ANIM_STAND;
        // The two sides start facing opposite ways.
        this.heading = team.side == 0 ? 90 : 270;
        this.attackFlag = true;
        if (index == 0) {
            this.behavior = B_KEEP;
            this.controlType = CT_KEEPER;
        } else {
            this.behavior = B_PATROL;
            this.controlType = CT_FIELD;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Orders
    // ------------------------------------------------------------------------------------------

    /**
     * Orders from Game and Utils. target is a Unit (order 8, the throw-in partner), a Vec2
     * (orders 15, 34, 35, 36: a spot) or null; arg is an index (30, 31), a corner (35, 36) or a
     * stand-off size (39). 1 play on, 2 go for the ball, 8 throw-in, 10 walk to goal, 11 hold,
     * 12 shoot-out kick, 13 hidden (shoot-out), 14 carried off, 15 walk on, 17 down, 18 free kick,
     * 19 penalty, 20 clear the box, 21/22 keeper to goal, 24 keeper holds, 27 keeper faces a
     * penalty, 30/31 kick-off pair, 32/33 after a goal, 34-37 corner, 39 stand off, 42 goal kick.
     */
    public void sendOrder(int order, int arg, Object target) {
        // Units off the pitch take no orders until a substitution brings a player back, nor do
        // units walking off or on for one: an order then (e.g. the order 1 of a goal kick's
        // repeated event 24) would end the walk, and with it the hold on the match.
        if ((this.dead || this.slot < 0 || this.behavior == B_LEAVE || this.behavior == B_ENTER && !this.done) && order != B_ENTER) {
            return;
        }
        this.done = false;
        // A snapshot of kickCount: waiting behaviours end when it changes.
        this.orderKick = kickCount;
        // Every order drops the old timer, animation hold and partner, so nothing carries over
        // from the last order.
        this.timer = 0;
        this.animOverride = -1;
        this.animHold = 0;
        this.mate = null;
        switch (order) {
            case 1:
                this.orderPatrol();
                break;
            case 2:
                // Order 2 never sends the keeper chasing; it keeps goal instead.
                if (this.slot == 0) {
                    this.orderPatrol();
                } else {
                    this.behavior = B_CHASE;
                    this.controlType = CT_FIELD;
                    this.attackFlag = true;
                }
                break;
            case 8:
                this.behavior = B_THROW;
                this.controlType = CT_TAKER;
                if (target instanceof Unit) {
                    this.mate = (Unit) target;
                }
                break;
            case 10:
                // Walk to the goal the caller has just set (walk-on, walk-off at full time).
                this.behavior = B_WALK;
                this.controlType = CT_NONE;
                break;
            case 11:
                this.behavior = B_HOLD;
                this.controlType = CT_NONE;
                this.goal.set(this.pos);
                break;
            case 12:
                this.behavior = B_SHOOTOUT;
                this.controlType = CT_TAKER;
                break;
            case 13:
                this.behavior = B_HIDDEN;
                this.controlType = CT_NONE;
                this.goal.set(this.pos);
                break;
            case 14:
                // Carried off: hidden, and out of the side until a substitute comes on.
                this.behavior = B_REMOVED;
                this.controlType = CT_NONE;
                // With dead set and slot at -1, canAct is false: the unit takes no order but 15,
                // and is skipped as a team-mate or opponent.
                this.dead = true;
                this.slot = -1;
                this.goal.set(this.pos);
                break;
            case 15:
                // Walk on after a substitution; Utils sets the goal right after this order.
                this.behavior = B_ENTER;
                this.controlType = CT_NONE;
                if (target instanceof Vec2) {
                    this.spotTarget.set((Vec2) target);
                }
                // Without a Vec2 target, the walk heads for spotTarget as it stands (applyOrder
                // sets it to the leaving unit's formation spot).
                this.goal.set(this.spotTarget);
                // After 200 ticks the walk ends at once, with the unit put on its goal.
                this.lockTimer2 = this.age + SUB_TIMEOUT;
                break;
            case 16:
                // Anything but a Profile gives a null replacement.
                this.applyOrder(16, arg, target instanceof Profile ? (Profile) target : null);
                break;
            case 17:
                this.behavior = B_DOWN;
                this.controlType = CT_NONE;
                this.goal.set(this.pos);
                break;
            case 18: {
                // Game event 5 builds the wall from the taker's place right after this order: he
                // stands at the ball, just behind it on the side away from the goal he attacks.
                this.behavior = B_FREEKICK;
                this.controlType = CT_TAKER;
                Vec2 back = new Vec2(Utils.ballPos);
                back.subtract(Utils.getGoalCenter(1 - this.game.side));
                // 256 is 4 px: with the enemy goal straight left of the ball, the taker stands 4
                // px right of it.
                back.setLength(256);
                back.add(Utils.ballPos);
                this.pos.set(back);
                // faceToward also sets goal to pos, so the taker stays put.
                this.faceToward(Utils.ballPos);
                break;
            }
            case 19:
                this.behavior = B_PENALTY;
                this.controlType = CT_TAKER;
                break;
            case 20:
                this.behavior = B_PENALTY_WAIT;
                this.controlType = CT_NONE;
                this.placeOutsideBox();
                break;
            case 21:
                this.behavior = B_KEEPER_WALK;
                this.controlType = CT_KEEPER;
                this.homePos.set(Utils.getUnitPosition(this, false));
                this.goal.set(this.homePos);
                break;
            case 22:
                this.orderPatrol();
                break;
            case 24:
                this.behavior = B_KEEPER_HOLD;
                this.controlType = CT_KEEPER;
                this.goal.set(this.pos);
                // The keeper holds the ball 40 ticks before holdTick distributes it.
                this.timer = this.age + 40;
                break;
            case 27: {
                this.behavior = B_KEEPER_PENALTY;
                this.controlType = CT_KEEPER;
                // A new penalty may be saved, whatever happened to the last one.
                this.saveBlock = -1;
                Vec2 own = Utils.getGoalCenter(this.game.side);
                // The keeper waits on the line at the goal centre; diveY starts there too.
                this.goal.set(this.lineX(), own.y);
                this.diveY = own.y;
                break;
            }
            case 30:
                this.behavior = B_KICKOFF_RECEIVE;
                this.controlType = CT_FIELD;
                this.mate = this.unitAt(arg);
                this.goal.set(this.pos);
                break;
            case 31:
                this.behavior = B_KICKOFF;
                this.controlType = CT_TAKER;
                // An index outside the side gives no partner; the taker then plays the ball 20 px
                // along x.
                this.mate = this.unitAt(arg);
                break;
            case 32: {
                this.behavior = B_CELEBRATE;
                this.controlType = CT_NONE;
                // A spot up to nextRandom(2560) (40 px) off on each axis, kept inside the pitch
                // lines.
                int x = this.pos.x + Utils.nextRandom(2560);
                int y = this.pos.y + Utils.nextRandom(2560);
                this.goal.set(clamp(x, 1280, 43136), clamp(y, 1280, 22720));
                break;
            }
            case 33:
                this.behavior = B_DEJECTED;
                // The keeper stays CT_KEEPER, so updateUnits keeps off it.
                this.controlType = this.slot == 0 ? CT_KEEPER : CT_NONE;
                this.goal.set(this.homePos);
                break;
            case 34:
                this.behavior = B_CORNER;
                this.controlType = CT_TAKER;
                if (target instanceof Vec2) {
                    this.spotTarget.set((Vec2) target);
                }
                break;
            case 35:
                if (target instanceof Vec2) {
                    this.behavior = B_CORNER_DEFEND;
                    this.controlType = CT_NONE;
                    this.spotTarget.set((Vec2) target);
                    this.goal.set(this.spotTarget);
                } else {
                    // The keeper gets no spot: it keeps goal.
                    this.orderPatrol();
                }
                break;
            case 36:
                this.behavior = B_CORNER_ATTACK;
                this.controlType = CT_NONE;
                if (target instanceof Vec2) {
                    this.spotTarget.set((Vec2) target);
                }
                this.goal.set(this.spotTarget);
                break;
            case 37:
                this.behavior = B_CORNER_WAIT;
                this.controlType = CT_NONE;
                // Attacking shape when the ball is in the enemy half.
                this.wander(this.isBallInEnemyHalf());
                this.goal.set(this.homePos);
                break;
            case 39:
                // Set-piece stand-off: the formation spot for the ball's depth (attacking shape for
                // arg 10, the taking side), kept arg * 448 (arg * 7 px) away from the ball.
                this.behavior = B_STANDOFF;
                this.controlType = CT_NONE;
                this.wander(arg >= 10);
                this.goal.set(this.homePos);
                // Example: arg 10 keeps the unit 4480 (70 px) from the ball.
                this.keepAway(arg * 448);
                break;
            case 42:
                this.behavior = B_GOALKICK;
                this.controlType = CT_TAKER;
                break;
            default:
                break;
        }
    }

    /**
     * Order 16 is the substitution: this unit walks to the bench, where Utils.queueMove swaps in
     * `replacement`, who then walks back on (order 15). Any other code is sent as an order.
     */
    public void applyOrder(int order, int arg, Profile replacement) {
        if (order != 16) {
            this.sendOrder(order, arg, replacement);
            return;
        }
        this.incoming = replacement;
        // The substitute walks on to this unit's formation spot; queueMove gets a copy of it.
        this.spotTarget.set(this.homePos);
        this.done = false;
        this.animOverride = -1;
        this.animHold = 0;
        if (Utils.finished) {
            // A match being finished fast runs actions at once, so there is no walk: swap now and
            // release the hold that Game.substitute put on the other units.
            this.setProfile(replacement);
            this.orderPatrol();
            if (Utils.subsInProgress > 0) {
                // Never drops below 0.
                --Utils.subsInProgress;
            }
            return;
        }
        // Read before the behaviour is overwritten below.
        boolean carriedOff = this.behavior == B_REMOVED;
        this.behavior = B_LEAVE;
        this.controlType = CT_NONE;
        // Writes the bench spot into goal.
        Game.setTouchlineSpot(this.goal);
        if (carriedOff) {
            // Already off the pitch: the substitute comes on at once.
            this.pos.set(this.goal);
        }
    }

    public void setProfile(Profile player) {
        this.profile = player;
        this.dead = false;
        // Back in the side: slot and dead are restored, so canAct is true again.
        this.slot = this.spot;
        // Runs after the profile is set, since the skills come from it; a suspended profile is
        // sent off again here.
        this.applyStats();
    }

    /** Back to open play: keep goal for the keeper, hold the formation spot for the others. */
    public void orderPatrol() {
        if (this.slot == 0) {
            this.behavior = B_KEEP;
            this.controlType = CT_KEEPER;
        } else {
            this.behavior = B_PATROL;
            this.controlType = CT_FIELD;
        }
        this.attackFlag = true;
        this.mate = null;
        this.markTarget = null;
        // The goal goes back to the formation spot, and the carry count is cleared.
        this.reset();
    }

    // ------------------------------------------------------------------------------------------
    // Per-tick life
    // ------------------------------------------------------------------------------------------

    /** Open-play rethink, every 21st tick while the team attacks (true) or defends (false). */
    public void tickAi(boolean attacking) {
        // Only open-play behaviours of active outfield units are rethought; set pieces and walks
        // are left alone.
        if (this.holdFlag || this.slot <= 0 || !this.canAct() || !isOpenBehavior(this.behavior)) {
            return;
        }
        // A unit running onto a pass or into the ball's path sees it through.
        if (this.behavior == B_INTERCEPT && this.age < this.timer) {
            return;
        }
        // While a set piece or a keeper's hold is pending, units just keep the shape.
        if (ballReserved(this)) {
            this.patrol(attacking);
            return;
        }
        int ballSq = this.distSqTo(Utils.ballPos);
        if (attacking) {
            // The team's last toucher makes no support run.
            if (this.game.lastTouch != this && this.game.nearestToCell() == this) {
                // Run into the space the team's grid picks for the next pass (Game.chooseCell
                // favours cells with a clear line from the carrier and a shot on goal).
                Vec2 cell = this.game.currentCell();
                this.behavior = B_SUPPORT;
                // Spread around the cell by roam (256, 4 px, per step).
                this.spotTarget.set(cell.x + Utils.nextRandom(this.roam << 8 | 1), cell.y + Utils.nextRandom(this.roam << 8 | 1));
                this.goal.set(this.spotTarget);
                return;
            }
            // A loose ball slower than 64 (one pixel per tick) is chased by the nearest unit,
            // unless a team-mate is already going for it.
            if (this.game.getBallHolder() == null && this.game.nearestUnit == this && ballSpeed() < 64 && !this.mateOnBall()) {
                this.startChase();
                return;
            }
            this.patrol(true);
        } else {
            // Dividing first keeps the product small. With the defender default of 72 px: 331776 /
            // 100 = 3317, times press 130 = 431210, about 82 px.
            int range = weight(this.weightRow(), W_SHORT_RANGE) / 100 * this.press;
            // In defence the nearest unit always chases.
            if (this.game.nearestUnit == this || ballSq < range) {
                this.startChase();
                return;
            }
            Unit man = this.pickMark();
            if (man != null) {
                this.behavior = B_MARK;
                this.markTarget = man;
                return;
            }
            this.patrol(false);
        }
    }

    /** One tick: behaviour, movement and animation. */
    public void onTick() {
        // Hidden and carried-off units neither move nor think, but their age, the timers' clock,
        // still advances.
        if (this.behavior == B_HIDDEN || this.behavior == B_REMOVED) {
            this.advanceTimer();
            return;
        }
        // Per-tick defaults; the behaviours below change speed and animation for this tick only.
        this.moveSpeed = this.maxTurn;
        this.animOverride = -1;
        switch (this.behavior) {
            case B_PATROL:
            case B_SUPPORT:
                // The support spot is restored every tick, in case other code moved goal.
                if (this.behavior == B_SUPPORT) {
                    this.goal.set(this.spotTarget);
                }
                this.tryTakeBall();
                break;
            case B_CHASE:
                this.chaseTick();
                break;
            case B_CARRY:
                this.carryTick();
                break;
            case B_MARK:
                this.markTick();
                break;
            case B_INTERCEPT:
                this.interceptTick();
                break;
            case B_KEEP:
                this.keeperTick();
                break;
            case B_KEEPER_HOLD:
                this.holdTick();
                break;
            case B_KEEPER_PENALTY:
                this.penaltyKeeperTick();
                break;
            case B_KEEPER_WALK:
                // Walks at half speed.
                this.moveSpeed = this.maxTurn >> 1;
                if (this.isAtGoal()) {
                    this.orderPatrol();
                }
                break;
            case B_WALK:
                this.moveSpeed = this.maxTurn >> 1;
                break;
            case B_HOLD:
                break;
            case B_DOWN:
                this.animOverride = ANIM_DOWN;
                // Injured: once Utils has stopped play for it (injuryStage 5), it lies a while, then
                // the restart comes, which carries it off first.
                if (this.restart != 0 && Utils.injuryStage == 5 && !Utils.hasPendingAction() && ++this.timer > 40) {
                    // restart is action << 1 | side, so 9 runs action 4 for side 1. It is cleared
                    // so it runs only once.
                    Utils.handleAction(this.restart >> 1, this.restart & 1, null);
                    this.restart = 0;
                }
                break;
            case B_THROW:
            case B_SHOOTOUT:
            case B_FREEKICK:
            case B_PENALTY:
            case B_KICKOFF:
            case B_CORNER:
            case B_GOALKICK:
                this.takerTick();
                break;
            case B_WATCH:
                this.watchTick();
                break;
            case B_PENALTY_WAIT:
            case B_CORNER_DEFEND:
            case B_CORNER_ATTACK:
            case B_CORNER_WAIT:
            case B_STANDOFF:
            case B_KICKOFF_RECEIVE:
                this.waitTick();
                break;
            case B_CELEBRATE:
                if (this.isAtGoal()) {
                    this.animOverride = SEQ_CELEBRATE;
                }
                break;
            case B_DEJECTED:
                this.moveSpeed = this.maxTurn >> 1;
                if (this.isAtGoal()) {
                    this.animOverride = SEQ_DEJECTED;
                }
                break;
            case B_LEAVE:
                // done makes the swap happen once; arrival, or SUB_TIMEOUT ticks, ends the walk on
                // the goal spot.
                if (!this.done && (this.isAtGoal() || this.age >= this.lockTimer2)) {
                    this.done = true;
                    this.pos.set(this.goal);
                    // A copy, so later changes to spotTarget do not move the substitute's target.
                    Utils.queueMove(this, this.incoming, new Vec2(this.spotTarget));
                }
                break;
            case B_ENTER:
                if (!this.done && (this.isAtGoal() || this.age >= this.lockTimer2)) {
                    this.done = true;
                    this.pos.set(this.goal);
                    // Substitution over: Utils restores play (or runs the next pending swap).
                    Utils.handleAction(99, 0, null);
                }
                break;
            default:
                break;
        }
        this.updateMotion();
        this.advanceTimer();
    }

    /** Moves towards `goal` at this tick's speed, turns and picks the animation. */
    public void updateMotion() {
        // lastPos keeps the position from before this tick's step.
        this.lastPos.set(this.pos);
        int dx = this.goal.x - this.pos.x;
        int dy = this.goal.y - this.pos.y;
        int d = length(dx, dy);
        boolean moving = false;
        // A zero or negative speed falls back to maxTurn.
        int speed = this.moveSpeed > 0 ? this.moveSpeed : this.maxTurn;
        if (d > 0) {
            // Within one step, the unit lands exactly on the goal, with no overshoot.
            if (d <= speed) {
                this.pos.set(this.goal);
            } else {
                // The step along the direction: dx 3000, dy 4000 (d 5000) at speed 104 moves 62
                // and 83.
                this.pos.x += dx * speed / d;
                this.pos.y += dy * speed / d;
            }
            // Under 32 (half a pixel) away counts as standing, so the last small step does not
            // flip the heading or the animation.
            moving = d > 32;
        }
        if (moving) {
            this.heading = Utils.atan2Angle(dx, dy);
        } else if (this.behavior != B_HIDDEN && this.behavior != B_LEAVE && this.behavior != B_WALK) {
            this.turnTo(Utils.ballPos);
        }
        // The step is taken, but a one-shot animation keeps its state until its hold runs out.
        if (this.animHold > 0) {
            return;
        }
        int next;
        if (this.animOverride >= 0) {
            next = this.animOverride;
        } else if (moving) {
            next = this.isWalking() ? ANIM_WALK : ANIM_RUN;
        } else {
            next = this.isKeeperBehavior() ? ANIM_KEEPER : ANIM_STAND;
        }
        // frame restarts only when the state changes, so a running cycle keeps going.
        if (next != this.state) {
            this.state = next;
            this.frame = 0;
        }
    }

    /** Animation clock: steps `frame` and runs down a one-shot animation. */
    public void advanceTimer() {
        ++this.age;
        // Running frames step every 2 ticks, all others every 4.
        int delay = this.state == ANIM_RUN ? 2 : 4;
        if (++this.animTick >= delay) {
            this.animTick = 0;
            ++this.frame;
        }
        if (this.animHold > 0) {
            --this.animHold;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Positions
    // ------------------------------------------------------------------------------------------

    /** Formation spot for the ball's current depth, attacking or defending shape. */
    public void wander(boolean attacking) {
        this.wanderTo(ballDepth(), attacking);
    }

    /** Formation spot for the given depth (0 = ball at x 1280 .. 11 = ball at x 43136). */
    public void wanderTo(int depth, boolean attacking) {
        // The keeper and units on the bench keep their home spot.
        if (this.slot <= 0) {
            return;
        }
        Vec2 p = Utils.getUnitPositionAt(this, depth, attacking);
        // A null position keeps the old spot.
        if (p != null) {
            this.homePos.set(p);
        }
    }

    /** Kick-off formation: Utils reads the kick-off layout for the side that kicks off. */
    public void reset2Steer() {
        // Units on the bench (slot -1) keep their home spot.
        if (this.slot >= 0) {
            this.homePos.set(Utils.getUnitPosition(this, Utils.isControlled(this.game)));
        }
        // Stands where it is until an order moves it.
        this.goal.set(this.pos);
        this.carryTicks = 0;
        this.markTarget = null;
    }

    /** Head back to the formation spot. */
    public void reset() {
        this.goal.set(this.homePos);
        this.carryTicks = 0;
    }

    public void setDestination(Vec2 point) {
        // Game.tryIntercept: the unit best placed to cut the ball's path runs to `point`.
        if (this.holdFlag || this.slot <= 0 || !this.canAct() || !isOpenBehavior(this.behavior) || !this.openPlay() || ballReserved(this)) {
            return;
        }
        this.behavior = B_INTERCEPT;
        this.spotTarget.set(point);
        this.goal.set(point);
        // tickAi will not rethink this unit for 30 ticks.
        this.timer = this.age + 30;
    }

    public void setGoal(Vec2 point) {
        this.goal.set(point);
    }

    /** Stand where it is, facing `point` (wall members facing the ball). */
    public void faceToward(Vec2 point) {
        this.goal.set(this.pos);
        this.turnTo(point);
    }

    public void setNewState(int newState) {
        this.state = newState;
        this.frame = 0;
        this.animHold = 0;
    }

    /** Pass to `receiver` (Game.tryPass): only when the ball is at this unit's feet. */
    public void attackUnit(Unit receiver) {
        if (receiver == null || receiver == this || !this.atBall()) {
            return;
        }
        Vec2 point = new Vec2(receiver.pos);
        // passTo adds the pass error to point itself, so the receiver runs to where the ball is
        // actually aimed.
        if (this.passTo(point)) {
            receiver.expectPass(point);
            // Only a carrier goes back to the shape; other behaviours are kept.
            if (this.behavior == B_CARRY) {
                this.afterRelease();
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Flags and timers
    // ------------------------------------------------------------------------------------------

    public void clearFlags() {
        this.holdFlag = false;
        // With attackFlag off, tryTakeBall does nothing until an order, a chase or a coming pass
        // sets it again.
        this.attackFlag = false;
        this.animHold = 0;
        this.noTouchUntil = 0;
        this.carryTicks = 0;
    }

    public void clearAttackFlag() {
        this.attackFlag = false;
    }

    /** The unit ignores the ball (end of the match) until clearFlags. */
    public void setHoldFlag() {
        this.holdFlag = true;
    }

    /** Time limit of the substitution walk that follows. */
    public void setLockTimer2() {
        this.lockTimer2 = this.age + SUB_TIMEOUT;
    }

    /** Speed, kick power and decision biases from the Profile's skills and the team's tactic. */
    public void applyStats() {
        // Skills (Profile.stats[3..8], 30..99): 3 shooting, 4 tackling, 5 pace, 6 passing,
        // 7 ball control, 8 goalkeeping.
        this.shotSkill = this.skill(3);
        this.tackleSkill = this.skill(4);
        this.passSkill = this.skill(6);
        this.controlSkill = this.skill(7);
        this.keepSkill = this.skill(8);
        // A staminaFactor of 90 (or none set) keeps full speed; 45 halves it.
        int fatigue = this.game.staminaFactor > 0 ? this.game.staminaFactor : 90;
        if (this.slot == 0) {
            // The keeper's speed comes from keeping, an outfield unit's from pace (stats[5]).
            this.maxTurn = Utils.mapRange(this.keepSkill, 20, 99, 88, 124) * fatigue / 90;
        } else {
            this.maxTurn = Utils.mapRange(this.skill(5), 20, 99, 84, 128) * fatigue / 90;
        }
        this.power = Utils.mapRange(this.shotSkill, 20, 99, 440, 620);
        // tactic and strength are 0..10 sliders, 5 neutral: tactic makes carriers shoot more,
        // strength widens the pressing distance.
        this.aggression = (this.game.tactic - 5) * 3;
        this.press = Utils.mapRange(this.game.strength, 0, 10, 70, 130);
        this.moveSpeed = this.maxTurn;
        // The dead test stops order 14 from being sent twice.
        if (this.profile != null && this.profile.suspended && !this.dead) {
            // Sent off in an earlier period: each period's units are new, and stay without him.
            this.sendOrder(14, 0, null);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Queries
    // ------------------------------------------------------------------------------------------

    /**
     * On the pitch and in the side. Shoot-out spectators (hidden, behaviour 13) still count:
     * Game.findUnitIndex(order, true) picks the next taker among them and never returns when no
     * unit can act.
     */
    public boolean canAct() {
        return !this.dead && this.slot >= 0;
    }

    public int xDistToEnemyBase() {
        return Utils.abs(this.pos.x - Utils.getGoalCenter(1 - this.game.side).x);
    }

    public int xDistToOwnBase() {
        return Utils.abs(this.pos.x - Utils.getGoalCenter(this.game.side).x);
    }

    /** How good a receiver this unit is for a pass from `passer` (Game.findPassTarget). */
    public int evaluateTarget(Unit passer) {
        int row = passer.weightRow();
        // pixels gained towards the enemy goal
        int score = (passer.xDistToEnemyBase() - this.xDistToEnemyBase()) >> 6;
        // Backward pixels count double: with W_FORWARD 60, 30 px forward gives 36 and 30 px back
        // gives -72.
        score = score * weight(row, W_FORWARD) / (score < 0 ? 25 : 50);
        int distSq = passer.distSqTo(this.pos);
        // Outside the W_BEST_LOW .. W_BEST_HIGH band, the pass loses 80 (too short) or 60 (too
        // long).
        if (distSq < weight(row, W_BEST_LOW)) {
            score -= 80;
        } else if (distSq > weight(row, W_BEST_HIGH)) {
            score -= 60;
        }
        int free = this.nearestOpponentSq(this.pos);
        if (free < weight(row, W_MIN_COUNT)) {
            score -= 100;
        } else {
            // Room grows with the squared distance to the nearest opponent, capped at 40: 50 px
            // gives 160000 >> 12 = 39.
            score += Math.min(free >> 12, 40);
        }
        if (this.isOffside()) {
            // Taking 400 off all but rules out an offside receiver.
            score -= 400;
        }
        // A little random noise breaks ties between similar receivers.
        return score + Utils.nextRandomAbs(16);
    }

    /** Another active team-mate within the squared distance `rangeSq`. */
    public boolean hasAllyWithin(int rangeSq) {
        Unit[] mates = this.game.units;
        for (int i = 0; i < mates.length; i++) {
            Unit u = mates[i];
            if (u != this && u.canAct() && this.distSqTo(u.pos) < rangeSq) {
                return true;
            }
        }
        return false;
    }

    /** The ball is at this unit's feet (a keeper reaches a little further). */
    public boolean isAtCenter() {
        int reach = this.isKeeperBehavior() ? KEEPER_REACH : REACH;
        // In distSq units, 448 gives 3136 (7 px) and 704 gives 7744 (11 px).
        return this.distSqTo(Utils.ballPos) < ((reach * reach) >> 6);
    }

    public boolean isAtGoal() {
        return this.distSqTo(this.goal) <= ARRIVE_SQ;
    }

    public boolean isFarFromCenter() {
        return this.distSqTo(Utils.ballPos) > FAR_SQ;
    }

    /** Past the halfway line. */
    public boolean isFarFromOwnBase() {
        return this.xDistToOwnBase() > HALF_PITCH;
    }

    /**
     * The ball can be played with the feet: it is low enough, and nobody has touched it yet this
     * tick. The ball only moves in the physics step after the teams' update, so a touch this tick
     * shows as the ball still on its kick point (Utils.kickOrigin) with the velocity the touch gave.
     */
    public static boolean isEarly() {
        if (Utils.ballHeight > FOOT_HEIGHT) {
            return false;
        }
        Vec2 v = Utils.ballVelocity;
        // A touch that left the ball still (kickVX and kickVY both 0) cannot be seen, so the ball
        // still counts as playable.
        return (kickVX == 0 && kickVY == 0) || v.x != kickVX || v.y != kickVY || Utils.ballPos.x != Utils.kickOrigin.x || Utils.ballPos.y != Utils.kickOrigin.y;
    }

    // ------------------------------------------------------------------------------------------
    // Behaviour helpers
    // ------------------------------------------------------------------------------------------

    private void patrol(boolean attacking) {
        this.behavior = B_PATROL;
        this.markTarget = null;
        this.wander(attacking);
        int r = (this.roam << 8) | 1;
        this.goal.set(this.homePos.x + Utils.nextRandom(r), this.homePos.y + Utils.nextRandom(r));
    }

    private void startChase() {
        this.behavior = B_CHASE;
        this.controlType = CT_FIELD;
        this.attackFlag = true;
        this.markTarget = null;
    }

    private void chaseTick() {
        if (ballReserved(this)) {
            // Keeps 1920 (30 px) from a ball reserved for a set piece.
            this.keepAway(1920);
            return;
        }
        Unit holder = this.game.getBallHolder();
        if (holder != null && holder != this) {
            // A team-mate has it: back to the shape.
            this.behavior = B_PATROL;
            this.reset();
            return;
        }
        // Run to where the ball will be by the time the unit gets there.
        int ticks = length(Utils.ballPos.x - this.pos.x, Utils.ballPos.y - this.pos.y) / (this.maxTurn > 0 ? this.maxTurn : 1);
        if (ticks > 30) {
            ticks = 30;
        }
        Vec2 p = Utils.computeTargetPoint(ticks << 6);
        this.goal.set(p);
        this.tryTakeBall();
    }

    private void markTick() {
        Unit man = this.markTarget;
        if (man == null || !man.canAct()) {
            this.behavior = B_PATROL;
            this.reset();
            return;
        }
        // Goal side of the man, 20 px towards our goal.
        Vec2 own = Utils.getGoalCenter(this.game.side);
        int dx = own.x - man.pos.x;
        int dy = own.y - man.pos.y;
        int d = length(dx, dy);
        if (d > 0) {
            // 1280 is 20 px along the line from the man to the own goal.
            this.goal.set(man.pos.x + dx * 1280 / d, man.pos.y + dy * 1280 / d);
        } else {
            this.goal.set(man.pos);
        }
        // The man on the ball is pressed within W_SHORT_RANGE, which is not scaled by press here.
        if (this.game.opponent.getBallHolder() == man && this.distSqTo(man.pos) < weight(this.weightRow(), W_SHORT_RANGE)) {
            this.startChase();
        }
        this.tryTakeBall();
    }

    private void interceptTick() {
        this.goal.set(this.spotTarget);
        // Under 64, the ball moves less than a pixel per tick.
        if (ballSpeed() < 64) {
            // The ball has died short of (or past) the spot: go and get it.
            this.goal.set(Utils.ballPos);
        }
        this.tryTakeBall();
        // tryTakeBall may have switched the unit to carrying; only a unit still intercepting gives
        // up, once its time is up and it is on the spot.
        if (this.behavior == B_INTERCEPT && this.age >= this.timer && this.isAtGoal()) {
            this.behavior = B_PATROL;
            this.reset();
        }
    }

    /**
     * Takes the ball when it is at the feet and free (or wins it from an opposing carrier); just
     * short of a carrier's ball, now and then lunges at it.
     */
    private void tryTakeBall() {
        // No touch without attackFlag, under a hold, during the no-touch pause, or outside open
        // play.
        if (!this.attackFlag || this.holdFlag || this.age < this.noTouchUntil || !this.openPlay()) {
            return;
        }
        Unit rival = this.game.opponent.getBallHolder();
        boolean tackle = rival != null && rival.behavior == B_CARRY;
        if (!this.atBall()) {
            // Just short of a carrier's ball, now and then a lunge at it: a tackle that fails.
            if (tackle && this.distSqTo(Utils.ballPos) < LUNGE_SQ && Utils.nextRandomAbs(100) < 15) {
                this.missTackle(rival);
            }
            return;
        }
        Unit holder = this.game.getBallHolder();
        // Never takes the ball off a team-mate.
        if (holder != null && holder != this) {
            return;
        }
        if (tackle) {
            // A tackle: tackling against the carrier's control.
            int chance = clamp(50 + (this.tackleSkill - rival.controlSkill) / 2, 20, 85);
            if (Utils.nextRandomAbs(100) >= chance) {
                this.missTackle(rival);
                return;
            }
        }
        this.behavior = B_CARRY;
        this.controlType = CT_FIELD;
        this.carryTicks = 0;
        this.nextTouch = 0;
        this.markTarget = null;
        // The focus that a coming pass put on this unit is cleared once it has the ball.
        if (this.game.getFocus() == this) {
            this.game.setFocus((Unit) null);
        }
        if (!this.playBall(false)) {
            // The touch was refused (an offside call): give the ball up.
            this.behavior = B_PATROL;
            // Waits 4 ticks before trying again.
            this.noTouchUntil = this.age + 4;
        }
    }

    /** A failed tackle; some are fouls, more of them from poor tacklers. */
    private void missTackle(Unit rival) {
        // Waits 20 ticks before another touch.
        this.noTouchUntil = this.age + 20;
        this.playAnim(ANIM_TACKLE, 8);
        // Tackling 80 gives 120 - 40 = 80, clamped to 75. No foul is given while another action is
        // pending.
        if (Utils.nextRandomAbs(100) < clamp(120 - this.tackleSkill / 2, 15, 75) && !Utils.hasPendingAction()) {
            this.foul(rival);
        }
    }

    /**
     * A foul on the carrier: counted, now and then a card (a player sent off leaves the pitch) or
     * an injury, which Utils plays out before the restart; then a penalty in the own box, or else a
     * free kick from the spot. No card or injury comes while a side has fewer than nine outfield players
     * (Game.unitAt(8)), so none is left with fewer than the eight that a wall of five needs (Game
     * event 5).
     */
    private void foul(Unit fouled) {
        CalendarScreen career = Utils.instance.game;
        Utils.countStat(this.game, 6);
        Utils.setBallPosition(Utils.ballPos.x, Utils.ballPos.y);
        // A roll of 0 is a straight red, 1..60 a yellow, and anything above no card.
        int card = Utils.nextRandomAbs(500);
        if (card <= 60 && this.game.unitAt(8) != -1) {
            // bookPlayer is told 8 for a red and 4 for a yellow, and returns whether the player is
            // sent off.
            boolean off = card == 0 ? career.bookPlayer(this.profile, 8) : career.bookPlayer(this.profile, 4);
            // Stat 10 counts sendings-off and 8 bookings; a second yellow counts as both.
            Utils.countStat(this.game, card == 0 ? 10 : 8);
            if (off && card != 0) {
                Utils.countStat(this.game, 10);
            }
            // RC is a straight red, YR a second yellow, YC a yellow.
            Utils.logEvent(this, card == 0 ? "RC" : off ? "YR" : "YC");
            Utils.queueStatus(off ? 2048 : 1024, this.game, this.profile.name);
            if (off) {
                this.sendOrder(14, 0, null);
            }
        }
        boolean hurt = fouled.game.unitAt(8) != -1 && career.rollInjury(fouled.profile, false);
        // A foul in the fouler's own box gives a penalty (action 4); elsewhere, a free kick
        // (action 1).
        int action = this.game.isInOwnBox(Utils.ballPos) ? 4 : 1;
        // Set only for an injury; otherwise 0, so the lying-down countdown never fires it.
        fouled.restart = hurt ? action << 1 | fouled.game.side : 0;
        if (hurt) {
            Utils.injuredUnit = fouled;
            Utils.injuryStage = 3;
        }
        // The penalty comes through state 5 of the fouled side, the free kick through action 1.
        if (action == 4) {
            Utils.setState(5, fouled.game);
        } else {
            Utils.handleAction(1, fouled.game.side, null);
        }
    }

    private void carryTick() {
        if (this.game.lastTouch != this) {
            // Somebody else touched it.
            this.behavior = B_PATROL;
            this.reset();
            this.noTouchUntil = this.age + 6;
            return;
        }
        ++this.carryTicks;
        // Runs to where the ball will be, looking at most 20 ticks ahead.
        int ticks = length(Utils.ballPos.x - this.pos.x, Utils.ballPos.y - this.pos.y) / (this.maxTurn > 0 ? this.maxTurn : 1);
        if (ticks > 20) {
            ticks = 20;
        }
        this.goal.set(Utils.computeTargetPoint(ticks << 6));
        // The ball is played at most once per TOUCH_GAP ticks, and only when it is at the feet.
        if (this.age < this.nextTouch || !this.openPlay() || !this.atBall()) {
            return;
        }
        this.playBall(true);
    }

    /**
     * The carrier's decision at a touch: shoot, pass, clear or dribble on. True when the ball was
     * touched.
     */
    private boolean playBall(boolean inPossession) {
        // Whether the ball was touched is read from kickCount, since tryPass returns nothing.
        int before = kickCount;
        this.refused = false;
        int row = this.weightRow();
        Vec2 enemy = Utils.getGoalCenter(1 - this.game.side);
        int goalSq = this.distSqTo(enemy);
        // Pressured: an opponent within 0.7 times the marking distance, or within it and goal
        // side of the carrier.
        Unit rival = this.nearestOpponent(this.pos);
        int rivalSq = rival == null ? Integer.MAX_VALUE : this.distSqTo(rival.pos);
        // Halving a squared distance shortens the distance by a factor of about 0.71, the 0.7 in
        // the weight's description. Goal side means the rival is nearer his own goal line than the
        // carrier is to it.
        boolean pressured = rivalSq < weight(row, W_MIN_COUNT) >> 1 || (rivalSq < weight(row, W_MIN_COUNT) && rival.xDistToOwnBase() < this.xDistToEnemyBase());
        // Set before deciding, so whatever happens, the next touch waits TOUCH_GAP ticks.
        this.nextTouch = this.age + TOUCH_GAP;
        // Always shoots inside W_AIM_LOW, shoots by chance up to W_AIM_HIGH, and never shoots
        // beyond it. Midfield defaults: 60 px, 150 px, 25 percent.
        if (goalSq < weight(row, W_AIM_HIGH) && (goalSq < weight(row, W_AIM_LOW) || Utils.nextRandomAbs(100) < weight(row, W_SHOOT) + this.aggression)) {
            if (this.shoot(goalSq < weight(row, W_AIM_LOW), 0)) {
                this.afterRelease();
                return true;
            }
            // A refused kick ends the turn; no other kick is tried this tick.
            if (this.refused) {
                return false;
            }
        }
        // Pressed in the own half, now and then (more often in the own third): out of play.
        if (pressured && this.xDistToOwnBase() < HALF_PITCH && Utils.nextRandomAbs(100) < (this.xDistToOwnBase() < HALF_PITCH * 2 / 3 ? 50 : 25)) {
            if (this.clearOut()) {
                this.afterRelease();
                return true;
            }
            if (this.refused) {
                return false;
            }
        }
        // Under pressure: pass anywhere (or take the man on). With time on the ball: carry it,
        // and after W_HOLD ticks look for a forward pass.
        if (pressured ? Utils.nextRandomAbs(100) < weight(row, W_PASS) + 20 : this.carryTicks >= weight(row, W_HOLD) && Utils.nextRandomAbs(100) < weight(row, W_PASS)) {
            // A forward pass is tried first; under pressure, any direction after that.
            if (this.passBall(false, true) || (pressured && !this.refused && this.passBall(false, false))) {
                this.afterRelease();
                return true;
            }
            if (this.refused) {
                return false;
            }
        }
        // One touch in four.
        if (inPossession && Utils.nextRandomAbs(4) == 0) {
            // Game.tryPass: now and then a quick ball to a free team-mate ahead.
            Unit open = this.game.findOpenUnit(this, false);
            if (open != null && !open.isOffside()) {
                this.game.tryPass(open);
                if (kickCount != before) {
                    return true;
                }
                if (this.refused) {
                    return false;
                }
            }
        }
        // Only keepers and defenders (rows 0 and 1) clear the ball, and only in the own quarter.
        if (pressured && this.xDistToOwnBase() < HALF_PITCH / 2 && row <= 1) {
            if (this.clearBall()) {
                this.afterRelease();
                return true;
            }
            if (this.refused) {
                return false;
            }
        }
        this.dribble();
        return kickCount != before;
    }

    /** After a pass, shot or clearance: back to the shape, leaving the ball alone for a while. */
    private void afterRelease() {
        this.behavior = B_PATROL;
        this.reset();
        // Waits 16 ticks before playing the ball again.
        this.noTouchUntil = this.age + 16;
    }

    /** Shot at the goal mouth. `anyway` shoots even with no clear line; lift > 0 lofts it. */
    private boolean shoot(boolean anyway, int lift) {
        Vec2 spot = new Vec2();
        if (!this.game.findClearShot(this.pos, this.power, spot)) {
            if (!anyway) {
                return false;
            }
            this.game.pickShotSpot(spot, true);
        }
        // Worse shooters spread wider: skill 20 gives up to 1600 (25 px), skill 99 up to 320 (5
        // px).
        spot.y += Utils.nextRandom(Utils.mapRange(this.shotSkill, 20, 99, 1600, 320));
        // Shots go at 1.25 times kick power: 520 gives 650.
        return this.shot(spot, this.power + (this.power >> 2), lift);
    }

    /** A kick at goal, counted in the side's shots. */
    private boolean shot(Vec2 spot, int speed, int lift) {
        if (!this.kick(spot, speed, lift)) {
            return false;
        }
        // touched has already raised kickCount, so this is the shot's own count.
        shotKick = kickCount;
        Utils.countStat(this.game, 0);
        return true;
    }

    /**
     * Pass to the best receiver Game finds. `longOnly` skips receivers nearer than 60 px,
     * `forwardOnly` those no nearer the enemy goal than this unit.
     */
    private boolean passBall(boolean longOnly, boolean forwardOnly) {
        Vec2 spot = new Vec2();
        // 3840 is 60 px. Otherwise W_BEST_LOW is turned back into a length: 32 px gives 65536, and
        // shifting left by 6 then taking the root gives 2048 (32 px).
        int minRange = longOnly ? 3840 : Utils.isqrt((long) weight(this.weightRow(), W_BEST_LOW) << 6);
        Unit receiver = this.game.findPassTarget(this, spot, this.power, minRange, forwardOnly, false);
        if (receiver == null || receiver.isOffside()) {
            return false;
        }
        if (dSq(spot.x - Utils.ballPos.x, spot.y - Utils.ballPos.y) < weight(this.weightRow(), W_BEST_LOW)) {
            // The reach circle brought the spot back to the ball: aim at the receiver instead.
            spot.set(receiver.pos);
        }
        if (this.passTo(spot)) {
            receiver.expectPass(spot);
            return true;
        }
        return false;
    }

    /** Kicks the ball to `point`: along the ground when near, lofted beyond W_BEST_HIGH. */
    private boolean passTo(Vec2 point) {
        // Aim error: skill 20 gives up to 640 (10 px), skill 99 up to 64 (1 px).
        int err = Utils.mapRange(this.passSkill, 20, 99, 640, 64);
        point.x += Utils.nextRandom(err);
        point.y += Utils.nextRandom(err);
        int dx = point.x - Utils.ballPos.x;
        int dy = point.y - Utils.ballPos.y;
        if (dSq(dx, dy) > weight(this.weightRow(), W_BEST_HIGH)) {
            // Lofted, with its upward speed capped at the kick power.
            return this.kick(point, this.power, this.power);
        }
        int speed = rollSpeed(length(dx, dy));
        int limit = this.power + (this.power >> 1);
        // The rolling speed is capped at 1.5 times the power: 10000 away needs about 412, under
        // the 780 cap for power 520.
        return this.kick(point, speed < limit ? speed : limit, 0);
    }

    /** Long lofted ball up the middle of the pitch, away from the own goal. */
    private boolean clearBall() {
        int dir = this.game.side == 0 ? -1 : 1;
        // 16000 (250 px) towards the enemy goal, kept 1920 (30 px) inside the goal lines, near the
        // middle in y.
        Vec2 point = new Vec2(clamp(this.pos.x + dir * 16000, 3200, 41216), CENTRE_Y + Utils.nextRandom(6400));
        return this.kick(point, this.power, this.power);
    }

    /**
     * Pressed in the own half: put out of play, over the nearer touchline or, in the own third, now
     * and then behind the own goal.
     */
    private boolean clearOut() {
        // 50 px forward, and 2080 (32.5 px) beyond the nearer touchline.
        Vec2 point = new Vec2(this.pos.x + (this.game.side == 0 ? -3200 : 3200), Utils.ballPos.y < CENTRE_Y ? -800 : 24800);
        // In the own third, half of these go behind the own goal instead.
        if (this.xDistToOwnBase() < HALF_PITCH * 2 / 3 && Utils.nextRandomAbs(2) == 0) {
            point = this.behindOwnGoal();
        }
        return this.kick(point, this.power, this.power);
    }

    /**
     * Just behind the own goal line, 100 px wide of the post nearer the ball: a ball sent there
     * from the pitch crosses the line wide of the posts.
     */
    private Vec2 behindOwnGoal() {
        Vec2 own = Utils.getGoalCenter(this.game.side);
        int y = Utils.ballPos.y < own.y ? Utils.getMinBound(this.game.side).y - 6400 : Utils.getEndPointAt(this.game.side).y + 6400;
        // 64 (1 px) past the goal centre x, on the side away from the pitch.
        return new Vec2(own.x + (own.x > CENTRE_X ? 64 : -64), y);
    }

    /** A touch ahead, towards the enemy goal, bending away from the nearest opponents. */
    private void dribble() {
        Vec2 enemy = Utils.getGoalCenter(1 - this.game.side);
        int dx = enemy.x - this.pos.x;
        int dy = enemy.y - this.pos.y;
        int d = length(dx, dy);
        // A unit standing on the goal centre heads straight along x.
        if (d == 0) {
            dx = this.game.side == 0 ? -64 : 64;
            dy = 0;
            d = 64;
        }
        // Scaled to length 64 (one pixel).
        dx = dx * 64 / d;
        dy = dy * 64 / d;
        int bestX = dx;
        int bestY = dy;
        int bestScore = Integer.MIN_VALUE;
        for (int turn = -1; turn <= 1; turn++) {
            // straight on, or 45 degrees either way
            int cx = dx - turn * dy;
            int cy = dy + turn * dx;
            int cl = length(cx, cy);
            cx = cx * 64 / cl;
            cy = cy * 64 / cl;
            // Looks 40 px ahead.
            int px = this.pos.x + cx * 40;
            int py = this.pos.y + cy * 40;
            // Points off the pitch, or within 20 px of a touchline, are not taken.
            if (py < 2560 || py > 21440 || px < 1280 || px > 43136) {
                continue;
            }
            Vec2 ahead = new Vec2(px, py);
            int score = this.nearestOpponentSq(ahead) >> 8;
            if (turn == 0) {
                // Straight on is preferred: a turn must have clear space larger by more than 65536
                // in distSq units.
                score += 256;
            }
            if (score > bestScore) {
                bestScore = score;
                bestX = cx;
                bestY = cy;
            }
        }
        // If every point was ruled out, the ball still goes straight on.
        Vec2 point = new Vec2(Utils.ballPos.x + bestX * 40, Utils.ballPos.y + bestY * 40);
        // Control 80 at speed 104 gives 104 + 40 + 20 = 164.
        int speed = this.maxTurn + 40 + (this.controlSkill >> 2);
        this.kick(point, speed, 0);
    }

    /** A pass is coming: run onto it. */
    private void expectPass(Vec2 point) {
        // The keeper and the bench do not run onto passes.
        if (this.slot <= 0 || !this.canAct()) {
            return;
        }
        this.behavior = B_INTERCEPT;
        this.controlType = CT_FIELD;
        this.attackFlag = true;
        this.spotTarget.set(point);
        this.goal.set(point);
        // Gives 60 ticks to reach the spot.
        this.timer = this.age + 60;
        this.game.setFocus(this);
    }

    // ------------------------------------------------------------------------------------------
    // Set pieces
    // ------------------------------------------------------------------------------------------

    /** Takers: walk to the ball, settle, then take the kick. */
    private void takerTick() {
        if (this.behavior == B_THROW) {
            this.animOverride = SEQ_THROW;
        }
        if (!this.isAtCenter()) {
            this.goal.set(Utils.ballPos);
            // The timer is cleared on the way, so the settling time starts only at the ball.
            this.timer = 0;
            return;
        }
        this.goal.set(this.pos);
        if (this.timer == 0) {
            // Settles for 12 ticks before a kick-off, 25 before other set pieces.
            this.timer = this.age + (this.behavior == B_KICKOFF ? 12 : 25);
            return;
        }
        if (this.age < this.timer) {
            return;
        }
        int before = kickCount;
        int taken = this.behavior;
        switch (taken) {
            case B_THROW: {
                Vec2 point;
                if (this.mate != null && this.mate.canAct()) {
                    point = new Vec2(this.mate.pos);
                } else {
                    // With no partner, the throw goes 50 px infield.
                    point = new Vec2(this.pos.x, this.pos.y < CENTRE_Y ? this.pos.y + 3200 : this.pos.y - 3200);
                }
                // Half power, with an upward speed of up to 160.
                if (this.kick(point, this.power >> 1, 160)) {
                    if (this.mate != null) {
                        this.mate.expectPass(point);
                    }
                }
                break;
            }
            case B_SHOOTOUT:
            case B_PENALTY: {
                Vec2 spot = new Vec2();
                this.game.pickShotSpot(spot, true);
                // Penalties spread less than open-play shots: from 640 (10 px) down to 128 (2 px).
                spot.y += Utils.nextRandom(Utils.mapRange(this.shotSkill, 20, 99, 640, 128));
                // Taken at 1.5 times kick power.
                this.shot(spot, this.power + (this.power >> 1), 0);
                break;
            }
            case B_FREEKICK: {
                Vec2 enemy = Utils.getGoalCenter(1 - this.game.side);
                int row = this.weightRow();
                this.refused = false;
                // Within shooting distance, the free kick is lifted over the wall with upward
                // speed 224; otherwise a pass, else a clearance. A refusal ends the chain.
                if (this.distSqTo(enemy) < weight(row, W_AIM_HIGH) && this.shoot(true, 224)) {
                    break;
                }
                if (!this.refused && !this.passBall(false, false) && !this.refused) {
                    this.clearBall();
                }
                break;
            }
            case B_KICKOFF: {
                Vec2 point;
                if (this.mate != null && this.mate.canAct()) {
                    point = new Vec2(this.mate.pos);
                } else {
                    point = new Vec2(this.pos.x + (this.game.side == 0 ? 1280 : -1280), this.pos.y);
                }
                // Rolled so that it arrives at a speed of about 100.
                int speed = rollSpeed(length(point.x - Utils.ballPos.x, point.y - Utils.ballPos.y));
                if (this.kick(point, speed, 0) && this.mate != null) {
                    this.mate.expectPass(point);
                }
                break;
            }
            case B_CORNER: {
                Vec2 point = this.crossTarget();
                if (this.kick(point, this.power, this.power)) {
                    Unit[] mates = this.game.units;
                    for (int i = 1; i < mates.length; i++) {
                        // 409600 is 80 px: the first box attacker that close to the cross runs
                        // onto it.
                        if (mates[i].behavior == B_CORNER_ATTACK && mates[i].distSqTo(point) < 409600) {
                            mates[i].expectPass(point);
                            break;
                        }
                    }
                }
                break;
            }
            case B_GOALKICK:
                this.distribute();
                break;
            default:
                break;
        }
        if (kickCount == before) {
            // Not taken (the ball moved or another touch came first): try again shortly.
            this.timer = this.age + 4;
            return;
        }
        if (taken == B_SHOOTOUT) {
            // The shoot-out taker waits to see whether the kick missed.
            this.behavior = B_WATCH;
            this.controlType = CT_NONE;
            this.done = false;
            this.goal.set(this.pos);
            return;
        }
        this.orderPatrol();
        // Waits 16 ticks before the taker plays the ball again.
        this.noTouchUntil = this.age + 16;
        // After a kick-off or a corner, event 2 goes to the side only in states 13 and 4.
        if (taken == B_KICKOFF && this.game.state == 13) {
            this.game.handleEvent(2, 0, (Object) null);
        } else if (taken == B_CORNER && this.game.state == 4) {
            this.game.handleEvent(2, 0, (Object) null);
        } else if (taken == B_PENALTY) {
            // Nothing in Game leaves the penalty states 22/23: play goes on from here.
            this.game.handleEvent(2, 0, (Object) null);
            this.game.opponent.handleEvent(3, 0, (Object) null);
        }
    }

    /** A corner is crossed to a team-mate on a box spot, or else around the penalty spot. */
    private Vec2 crossTarget() {
        Unit[] mates = this.game.units;
        int count = 0;
        for (int i = 1; i < mates.length; i++) {
            if (mates[i].behavior == B_CORNER_ATTACK && mates[i].canAct()) {
                ++count;
            }
        }
        if (count > 0) {
            // A random pick among the eligible attackers; the second loop counts down to it.
            int pick = Utils.nextRandomAbs(count);
            for (int i = 1; i < mates.length; i++) {
                if (mates[i].behavior == B_CORNER_ATTACK && mates[i].canAct() && pick-- == 0) {
                    return new Vec2(mates[i].pos);
                }
            }
        }
        Vec2 enemy = Utils.getGoalCenter(1 - this.game.side);
        // 4480 (70 px) in front of the enemy goal, up to nextRandom(1920) (30 px) off centre.
        int x = enemy.x + (enemy.x > CENTRE_X ? -4480 : 4480);
        return new Vec2(x, enemy.y + Utils.nextRandom(1920));
    }

    /** Shoot-out taker after the shot: a shot that dies without a goal or going out is a miss. */
    private void watchTick() {
        this.goal.set(this.pos);
        // A miss is recorded once the ball is on the ground and slower than 16, at least 8 ticks
        // after the kick, and outside phase 4. done reports it only once.
        if (!this.done && Utils.phase != 4 && ballSpeed() < 16 && Utils.ballHeight == 0 && this.age > this.kickAge + 8) {
            this.done = true;
            Utils.recordHit(false);
        }
    }

    /** Units holding a set-piece spot go back to play once the ball has been touched. */
    private void waitTick() {
        if (this.behavior == B_KICKOFF_RECEIVE) {
            this.goal.set(this.pos);
        }
        // Holds until somebody touches the ball after the order.
        if (kickCount == this.orderKick) {
            return;
        }
        // The kick-off receiver, and corner attackers within 80 px, go for the ball; the rest
        // return to play.
        if (this.behavior == B_KICKOFF_RECEIVE || (this.behavior == B_CORNER_ATTACK && this.distSqTo(Utils.ballPos) < 409600)) {
            this.startChase();
        } else {
            this.orderPatrol();
        }
    }

    /** Order 20: formation spot, moved out of the penalty area the kick is taken into. */
    private void placeOutsideBox() {
        boolean taking = this.isBallInEnemyHalf();
        this.wander(taking);
        this.goal.set(this.homePos);
        // The goal the kick is taken into: the enemy's when the ball is in the enemy half.
        Vec2 line = Utils.getGoalCenter(taking ? 1 - this.game.side : this.game.side);
        // 7680 is 120 px from that goal line.
        int depth = 7680;
        if (Utils.abs(this.goal.x - line.x) < depth) {
            this.goal.x = line.x > CENTRE_X ? line.x - depth : line.x + depth;
        }
        // And at least 60 px from the ball.
        this.keepAway(3840);
    }

    /** Pushes the goal radially away from the ball to at least `dist`. */
    private void keepAway(int dist) {
        int dx = this.goal.x - Utils.ballPos.x;
        int dy = this.goal.y - Utils.ballPos.y;
        int d = length(dx, dy);
        if (d >= dist) {
            return;
        }
        // A goal lying on the ball is pushed out along x.
        if (d == 0) {
            dx = this.game.side == 0 ? 64 : -64;
            dy = 0;
            d = 64;
        }
        // Example: dist 4480, with the goal 2240 from the ball, doubles its offset from the ball.
        int x = Utils.ballPos.x + dx * dist / d;
        int y = Utils.ballPos.y + dy * dist / d;
        // The clamp to the pitch lines may leave the goal nearer than dist.
        this.goal.set(clamp(x, 1280, 43136), clamp(y, 1280, 22720));
    }

    // ------------------------------------------------------------------------------------------
    // Keeper
    // ------------------------------------------------------------------------------------------

    private void keeperTick() {
        this.attackFlag = true;
        boolean reserved = ballReserved(this);
        // A save, catch or pickup comes before any positioning.
        if (!reserved && this.trySave()) {
            return;
        }
        Vec2 own = Utils.getGoalCenter(this.game.side);
        Vec2 ball = Utils.ballPos;
        Vec2 v = Utils.ballVelocity;
        int toLine = own.x - ball.x;
        // A ball heading for the goal: get across to where it will cross the line.
        if (!reserved && v.x != 0 && (toLine > 0) == (v.x > 0) && Utils.abs(toLine) < 16000 && Utils.abs(v.x) > 48) {
            // Ticks to the line, a straight-line guess that leaves out slowing.
            int ticks = toLine / v.x;
            if (ticks < 80) {
                int y = ball.y + v.y * ticks;
                int top = Utils.getMinBound(this.game.side).y;
                int bottom = Utils.getEndPointAt(this.game.side).y;
                // Only for a ball crossing within 20 px of the posts.
                if (y > top - 1280 && y < bottom + 1280) {
                    // At most 5 px beyond the posts.
                    this.goal.set(this.lineX(), clamp(y, top - 320, bottom + 320));
                    // Gets across at 1.5 times speed.
                    this.moveSpeed = this.maxTurn + (this.maxTurn >> 1);
                    // More than 10 px to go means a dive.
                    if (Utils.abs(this.goal.y - this.pos.y) > 640) {
                        this.animOverride = ANIM_DIVE;
                    }
                    return;
                }
            }
        }
        // A loose, slow ball in the box that the keeper reaches first: come and take it.
        if (!reserved && this.openPlay() && this.game.isInOwnBox(ball) && ballSpeed() < 160 && Utils.ballHeight < HANDS_HEIGHT) {
            int mine = this.distSqTo(ball);
            Unit rival = this.nearestOpponent(ball);
            // A tie goes to the opponent: the keeper comes out only when strictly nearer.
            if (rival == null || dSq(rival.pos.x - ball.x, rival.pos.y - ball.y) > mine) {
                this.goal.set(ball);
                return;
            }
        }
        // Otherwise on the line from the goal to the ball, further out the further away it is, at
        // most a quarter of the way to the box edge spot Game gives the keeper (so it stays in
        // the goal area that Game.isFormationHeld checks).
        Vec2 edge = new Vec2();
        this.game.placeGoalkeeper(edge);
        int maxOut = Utils.abs(edge.x - own.x) >> 2;
        int dx = ball.x - own.x;
        int dy = ball.y - own.y;
        int d = length(dx, dy);
        // One sixth of the distance to the ball: 6000 away puts the keeper 1000 out, capped at
        // maxOut.
        int out = d / 6;
        if (out > maxOut) {
            out = maxOut;
        }
        int x;
        int y;
        if (d > 0) {
            x = own.x + dx * out / d;
            y = own.y + dy * out / d;
        } else {
            x = own.x;
            y = own.y;
        }
        int top = Utils.getMinBound(this.game.side).y;
        int bottom = Utils.getEndPointAt(this.game.side).y;
        // Up to 10 px beyond the posts.
        this.goal.set(clamp(x, 1280, 43136), clamp(y, top - 640, bottom + 640));
        this.moveSpeed = this.maxTurn >> 1;
    }

    /** Saves, catches or picks up a ball within reach. True when the keeper touched it. */
    private boolean trySave() {
        // No save during a no-touch pause, on a shot already beaten, out of reach, or above 25 px.
        if (this.age < this.noTouchUntil || kickCount == this.saveBlock || !this.isAtCenter() || Utils.ballHeight > HANDS_HEIGHT) {
            return false;
        }
        // The keeper does not grab back its own kick for 20 ticks.
        if (lastKicker == this && this.age - this.kickAge < 20) {
            return false;
        }
        if (!this.game.isInOwnBox(Utils.ballPos)) {
            // Outside the box the keeper plays it like anybody else: away.
            if (this.atBall() && this.clearBall()) {
                this.orderPatrol();
                return true;
            }
            return false;
        }
        int speed = ballSpeed();
        // Balls from team-mates skip the chance roll below and go straight to the catch.
        boolean fromMate = lastKicker != null && lastKicker.game == this.game;
        if (speed >= 160 && !fromMate) {
            // Example: at speed 700, the chance drops by (700 - 400) / 6 = 50, kept within 10..90.
            int chance = Utils.mapRange(this.keepSkill, 20, 99, 35, 75);
            if (speed > 400) {
                chance -= (speed - 400) / 6;
            }
            if (Utils.nextRandomAbs(100) >= clamp(chance, 10, 90)) {
                // Beaten: no second try at this shot.
                this.saveBlock = kickCount;
                this.playAnim(ANIM_DIVE, 12);
                return false;
            }
            // Counted as a save (stat 2) only when this ball is the last shot's own kick.
            if (lastKicker != null && shotKick == kickCount) {
                Utils.countStat(lastKicker.game, 2);
            }
            // Half of the shots over 640 are parried, but never in a shoot-out.
            if (speed > 640 && Utils.nextRandomAbs(2) == 0 && !this.isShootout()) {
                // Parried wide.
                Vec2 own = Utils.getGoalCenter(this.game.side);
                // 40 px out towards the pitch, and 80 px further from the goal centre.
                int away = own.x > CENTRE_X ? -2560 : 2560;
                Vec2 point = new Vec2(Utils.ballPos.x + away, Utils.ballPos.y + (Utils.ballPos.y < own.y ? -5120 : 5120));
                if (Utils.nextRandomAbs(2) == 0) {
                    // Tipped round the post.
                    point = this.behindOwnGoal();
                }
                if (Utils.tryParry(this, point, 0, 0)) {
                    this.touched();
                    this.playAnim(ANIM_DIVE, 12);
                    this.orderPatrol();
                    return true;
                }
                // A refused parry is not turned into a catch this tick.
                return false;
            }
        }
        // Catch: the ball stops in the keeper's hands (lobBall with no speed stops it and
        // makes the keeper the team's lastTouch).
        Vec2 own = Utils.getGoalCenter(this.game.side);
        // 1 px ahead of the ball, towards the pitch.
        Vec2 ahead = new Vec2(Utils.ballPos.x + (own.x > CENTRE_X ? -64 : 64), Utils.ballPos.y);
        if (!Utils.lobBall(this, ahead, 0, 0)) {
            return false;
        }
        this.touched();
        // In a shoot-out the keeper keeps the ball, blocks further saves of this kick, and does
        // not distribute.
        if (this.isShootout()) {
            this.saveBlock = kickCount;
            this.goal.set(this.pos);
            this.playAnim(ANIM_HOLD, 20);
            return true;
        }
        // Order 24 holds the ball for 40 ticks first.
        this.sendOrder(24, 0, null);
        return true;
    }

    /** Keeper with the ball in its hands: waits, then throws or kicks it out. */
    private void holdTick() {
        this.animOverride = ANIM_HOLD;
        if (!this.isAtCenter()) {
            this.goal.set(Utils.ballPos);
            return;
        }
        this.goal.set(this.pos);
        // Distributes only after the hold time, and only with the ball on the ground.
        if (this.age >= this.timer && Utils.ballHeight == 0) {
            this.distribute();
        }
    }

    /** Keeper's distribution (after a catch, or a goal kick). */
    private void distribute() {
        int before = kickCount;
        this.refused = false;
        // A pass of at least 60 px is tried first, else a clearance; a refusal stops both.
        if (!this.passBall(true, false) && !this.refused) {
            this.clearBall();
        }
        // If nothing was kicked, the behaviour stays and the kick is tried again later.
        if (kickCount != before) {
            this.orderPatrol();
        }
    }

    private void penaltyKeeperTick() {
        // Until the kick, kickCount still equals the snapshot taken with order 27.
        if (kickCount == this.orderKick) {
            // Waiting on the line for the kick.
            this.goal.set(this.lineX(), Utils.getGoalCenter(this.game.side).y);
            this.animOverride = ANIM_KEEPER;
            return;
        }
        Vec2 own = Utils.getGoalCenter(this.game.side);
        // The side is picked once per penalty.
        if (!this.done) {
            // Pick a side: read the shot with a chance that grows with keeping skill.
            this.done = true;
            Vec2 v = Utils.ballVelocity;
            int top = Utils.getMinBound(this.game.side).y;
            int bottom = Utils.getEndPointAt(this.game.side).y;
            // Reads the shot 30 to 60 percent of the time, depending on keeping skill.
            if (v.x != 0 && Utils.nextRandomAbs(100) < Utils.mapRange(this.keepSkill, 20, 99, 30, 60)) {
                // Where the ball's path crosses the goal centre's x.
                this.diveY = Utils.ballPos.y + v.y * ((own.x - Utils.ballPos.x) / v.x);
            } else {
                this.diveY = Utils.randomInRange(top, bottom);
            }
            // At most 5 px beyond the posts.
            this.diveY = clamp(this.diveY, top - 320, bottom + 320);
        }
        this.goal.set(this.lineX(), this.diveY);
        this.moveSpeed = this.maxTurn + (this.maxTurn >> 1);
        this.animOverride = ANIM_DIVE;
        if (kickCount != this.saveBlock && this.trySave()) {
            return;
        }
        // Outside a shoot-out the keeper returns to goal once the ball is dead or past the goal
        // line; in a shoot-out it stays until the next order.
        if (!this.isShootout() && (ballSpeed() < 16 || Utils.abs(Utils.ballPos.x - CENTRE_X) > Utils.abs(own.x - CENTRE_X))) {
            // The kick is over (in the net, wide or dead): back to keeping goal.
            this.orderPatrol();
        }
    }

    private int lineX() {
        int x = Utils.getGoalCenter(this.game.side).x;
        // 384 (6 px) in front of the goal centre, towards the pitch.
        return x > CENTRE_X ? x - 384 : x + 384;
    }

    private boolean isShootout() {
        return Utils.gameMode == 2 || Utils.gameMode == 3;
    }

    // ------------------------------------------------------------------------------------------
    // Small helpers
    // ------------------------------------------------------------------------------------------

    /** At the ball and allowed to play it now (Utils.canKick), and no set piece is pending. */
    private boolean atBall() {
        return this.isAtCenter() && Utils.canKick(this) && !ballReserved(this);
    }

    /**
     * Kicks the ball towards `point` at `speed`. lift 0 rolls it along the ground
     * (Utils.tryGroundKick); lift > 0 lofts it (Utils.tryLob: a 45 degree lob that lands on the
     * point when `speed` and `lift` allow, the upward speed capped at `lift`).
     */
    private boolean kick(Vec2 point, int speed, int lift) {
        // A point within 1 px of the ball is pushed 2 px in the side's attacking direction, so the
        // kick always has a direction.
        if (dSq(point.x - Utils.ballPos.x, point.y - Utils.ballPos.y) < 64) {
            point.x += this.game.side == 0 ? -128 : 128;
        }
        boolean ok;
        if (lift > 0) {
            ok = Utils.tryLob(this, point, speed, lift);
        } else {
            ok = Utils.tryGroundKick(this, point, speed);
        }
        // Kept for callers: a refusal ends their chain of tries.
        this.refused = !ok;
        if (ok) {
            // Only a kick that went through counts as a touch.
            this.touched();
            this.turnTo(point);
            this.playAnim(ANIM_KICK, 8);
        }
        return ok;
    }

    private void touched() {
        ++kickCount;
        // The velocity is read right after the kick set it, for isEarly's comparison this tick.
        kickVX = Utils.ballVelocity.x;
        kickVY = Utils.ballVelocity.y;
        lastKicker = this;
        this.kickAge = this.age;
    }

    private void playAnim(int anim, int ticks) {
        this.state = anim;
        this.frame = 0;
        this.animTick = 0;
        this.animHold = ticks;
    }

    private void turnTo(Vec2 point) {
        int dx = point.x - this.pos.x;
        int dy = point.y - this.pos.y;
        // A zero vector keeps the current heading.
        if (dx != 0 || dy != 0) {
            this.heading = Utils.atan2Angle(dx, dy);
        }
    }

    private boolean isWalking() {
        switch (this.behavior) {
            case B_WALK:
            case B_KEEPER_WALK:
            case B_DEJECTED:
                return true;
            default:
                return false;
        }
    }

    private boolean isKeeperBehavior() {
        switch (this.behavior) {
            case B_KEEP:
            case B_KEEPER_HOLD:
            case B_KEEPER_PENALTY:
            case B_GOALKICK:
                return true;
            default:
                return false;
        }
    }

    private static boolean isOpenBehavior(int b) {
        return b == B_PATROL || b == B_CHASE || b == B_MARK || b == B_SUPPORT || b == B_INTERCEPT;
    }

    /** The team's state is one of open play (attack 2/10, defence 3, throw-in 7, kick-off 13). */
    private boolean openPlay() {
        switch (this.game.state) {
            case 2:
            case 3:
            case 7:
            case 10:
            case 13:
                return true;
            default:
                return false;
        }
    }

    /** Some other unit is about to take a set piece or a keeper holds the ball. */
    private static boolean ballReserved(Unit me) {
        Unit[] all = Utils.actors;
        if (all == null) {
            return false;
        }
        // Scans all 22 units, so a set piece by either side reserves the ball.
        for (int i = 0; i < all.length; i++) {
            Unit u = all[i];
            if (u == null || u == me || u.dead) {
                continue;
            }
            switch (u.behavior) {
                case B_THROW:
                case B_SHOOTOUT:
                case B_FREEKICK:
                case B_PENALTY:
                case B_KEEPER_HOLD:
                case B_KICKOFF:
                case B_CORNER:
                case B_GOALKICK:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /** Beyond the last outfield opponent, in the opponents' half. */
    private boolean isOffside() {
        int mine = this.xDistToEnemyBase();
        // Never offside in the own half.
        if (mine >= HALF_PITCH || this.game.opponent == null) {
            return false;
        }
        Unit[] them = this.game.opponent.units;
        for (int i = 1; i < them.length; i++) {
            // Level with an opponent counts as onside.
            if (them[i].canAct() && them[i].xDistToOwnBase() <= mine) {
                return false;
            }
        }
        return true;
    }

    /** An unmarked opponent near this unit's formation spot, for pickMark. */
    private Unit pickMark() {
        if (this.game.opponent == null) {
            return null;
        }
        Unit[] them = this.game.opponent.units;
        Unit best = null;
        // 518400 is 90 px; opponents farther away are not marked.
        int bestSq = 518400;
        for (int i = 1; i < them.length; i++) {
            Unit man = them[i];
            // The carrier is left to the chase.
            if (!man.canAct() || man.behavior == B_CARRY) {
                continue;
            }
            int d = dSq(man.pos.x - this.homePos.x, man.pos.y - this.homePos.y);
            if (d >= bestSq || this.isMarkedByMate(man)) {
                continue;
            }
            bestSq = d;
            best = man;
        }
        return best;
    }

    /** A team-mate is already running onto the ball or carrying it. */
    private boolean mateOnBall() {
        Unit[] mates = this.game.units;
        // The keeper (index 0) is not counted.
        for (int i = 1; i < mates.length; i++) {
            if (mates[i] != this && (mates[i].behavior == B_INTERCEPT || mates[i].behavior == B_CARRY || mates[i].behavior == B_CHASE)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMarkedByMate(Unit man) {
        Unit[] mates = this.game.units;
        for (int i = 1; i < mates.length; i++) {
            if (mates[i] != this && mates[i].behavior == B_MARK && mates[i].markTarget == man) {
                return true;
            }
        }
        return false;
    }

    private Unit nearestOpponent(Vec2 at) {
        if (this.game.opponent == null) {
            return null;
        }
        Unit[] them = this.game.opponent.units;
        Unit best = null;
        int bestSq = Integer.MAX_VALUE;
        // The keeper counts here.
        for (int i = 0; i < them.length; i++) {
            if (them[i].canAct()) {
                int d = dSq(them[i].pos.x - at.x, them[i].pos.y - at.y);
                if (d < bestSq) {
                    bestSq = d;
                    best = them[i];
                }
            }
        }
        return best;
    }

    private int nearestOpponentSq(Vec2 at) {
        Unit man = this.nearestOpponent(at);
        if (man == null) {
            return Integer.MAX_VALUE;
        }
        return dSq(man.pos.x - at.x, man.pos.y - at.y);
    }

    private boolean isBallInEnemyHalf() {
        Vec2 enemy = Utils.getGoalCenter(1 - this.game.side);
        return Utils.abs(Utils.ballPos.x - enemy.x) < HALF_PITCH;
    }

    private Unit unitAt(int index) {
        Unit[] mates = this.game.units;
        if (index >= 0 && index < mates.length) {
            return mates[index];
        }
        return null;
    }

    private int skill(int index) {
        if (this.profile == null || this.profile.stats == null || this.profile.stats.length <= index) {
            return 50;
        }
        return this.profile.stats[index];
    }

    /** Row of `weights`: the position group of the profile, or a guess from the slot. */
    private int weightRow() {
        if (this.profile != null && this.profile.stats != null && this.profile.stats.length > 0) {
            // & 3 keeps the row in 0..3 for any byte.
            return (this.profile.stats[0] >> 4) & 3;
        }
        if (this.slot <= 0) {
            return 0;
        }
        // Slots 1..3 are defenders, 4..8 midfielders, 9 and 10 forwards.
        return this.slot <= 3 ? 1 : (this.slot <= 8 ? 2 : 3);
    }

    private static int weight(int row, int column) {
        int index = row * ROW_LENGTH + column;
        int[] table = weights;
        // The table is used only when full size and row 0's W_BEST_HIGH is nonzero; otherwise the
        // defaults apply.
        if (table != null && table.length >= SPARE_COUNT * ROW_LENGTH && table[W_BEST_HIGH] != 0) {
            return table[index];
        }
        int value = DEFAULT_WEIGHTS[index];
        if (column <= W_MIN_COUNT) {
            // the loader's treatment: pixels squared, then 6-bit fixed point
            return (value * value) << 6;
        }
        return value;
    }

    /** Ball depth 0..11 along x, the row index of Utils.getUnitPositionAt. */
    private static int ballDepth() {
        // Rows of 3488 (54.5 px): the ball on the halfway line, 22208, is depth 6.
        int depth = (Utils.ballPos.x - 1280) * 12 / 41856;
        return clamp(depth, 0, 11);
    }

    private static int ballSpeed() {
        Vec2 v = Utils.ballVelocity;
        return length(v.x, v.y);
    }

    private int distSqTo(Vec2 point) {
        return dSq(point.x - this.pos.x, point.y - this.pos.y);
    }

    /** Squared distance in Vec2.distSq's unit, computed in long so full-pitch spans don't overflow. */
    private static int dSq(int dx, int dy) {
        long sq = ((long) dx * dx + (long) dy * dy) >> 6;
        // Capped at Integer.MAX_VALUE.
        return sq > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sq;
    }

    /** Length of (dx, dy) in fixed point. */
    private static int length(int dx, int dy) {
        return Utils.isqrt((long) dx * dx + (long) dy * dy);
    }

    /**
     * Ground speed that carries the ball `dist` and still leaves about 100 at the end: the ball
     * loses 8 per tick on the ground, so v * v = 16 * dist + 100 * 100.
     */
    private static int rollSpeed(int dist) {
        // Example: 6400 (100 px) gives the root of 112400, about 335.
        return Utils.isqrt(16L * dist + 10000L);
    }

    private static int clamp(int value, int low, int high) {
        return value < low ? low : (value > high ? high : value);
    }
}
