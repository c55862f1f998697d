/**
 * Runs one side of eleven units against the paired instance held in opponent, which must be linked
 * before update, handleEvent or any path or pass test runs. Each update tick finds the outfield
 * unit nearest the ball, advances a state machine keyed on state, ticks the units and sends a unit
 * after the ball when every active one is idle. handleEvent runs an exit step for the current
 * state, sets up orders and positions for the new event, then records the event as state and arg
 * as stepCount. The pass, shot and cell helpers read the opponent's units to judge clear lines.
 * Possession is tracked through lastTouch and two flags that setLastTouch sets and updateLock
 * clears; phase and delay are static and shared by both instances.
 */
public final class Game {
   /**
    * Slot index is also the role given to each Unit at creation; units[0] is handled apart, and
    * most loops run over slots 1 to 10 only.
    */
   Unit[] units;
   /**
    * Either 0 or 1: it picks a row of formationTable and indexes attackDirections and goalCenters,
    * and the grid, box and corner tests mirror on it.
    */
   int side;
   int goalCount;
   int expectedGoals;
   int shootoutGoals;
   int shootoutMisses;
   /**
    * Kept so that refresh can decode the same word again.
    */
   int packedTactics;
   /**
    * Set to the event number at the end of handleEvent; update dispatches on it every tick.
    */
   public int state;
   /**
    * Holds the arg of the last handled event; state 9 counts ticks up in it and state 24 compares
    * it with side.
    */
   private int stepCount;
   public int rating;
   public Game opponent;
   public Unit lastTouch;
   /**
    * Both flags are set true only by setLastTouch; getBallHolder and getLockedLastTouch return
    * lastTouch only while the matching flag is still true.
    */
   private boolean lastTouchOnBall;
   private boolean lastTouchLocked;
   private int lockUntil;
   public Unit kickoffReceiver;
   private Unit focusUnit;
   private int focusTime;
   public Unit nearestUnit;
   public Unit lastKickUnit;
   public Vec2 lastKickPos;
   public int minDist;
   /**
    * Thirty candidate positions built once by buildCells; cellScores keeps the scores of the last
    * chooseCell pass and bestCell its winner, or -1 before any pass.
    */
   private Vec2[] gridCells;
   private int[] cellScores;
   private int bestCell;
   private int cellCount;
   /**
    * Time mark of the last rescoring; chooseCell reuses bestCell until Utils.expired reports 20
    * has passed since it.
    */
   private int rollTimer;
   /**
    * Shared by states 11, 12 and 24, each of which sets its own start value on entry.
    */
   private int cooldown;
   private int tickCounter;
   int strength;
   int tactic;
   private int stamina;
   int formationIndex;
   int staminaFactor;
   /**
    * Static, so both instances read and write the same phase and delay, and each instance's update
    * call decrements delay.
    */
   private static int phase;
   private static int delay;
   private static int[][] formationTable;
   /**
    * Passed as the fourth Unit constructor argument, read by slot index for the eleven units.
    */
   private static int[] roleCounts = new int[]{1, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 4, 4, 4};
   /**
    * Reused by findPassTarget for the two tangent points and overwritten for every candidate
    * receiver.
    */
   private Vec2 scratchA = new Vec2();
   private Vec2 scratchB = new Vec2();
   private int pathLength = 3;
   /**
    * Field initialisers run in textual order, so pathLength is already 3 when this array is sized.
    */
   private Vec2[] pathPoints = new Vec2[this.pathLength];
   private static int[] cornerAttackSpots;
   private static int[] cornerDefendSpots;

   static {
      // One row per side, read by slot index in createUnits.
      formationTable = new int[2][];
      formationTable[0] = new int[]{23, 6, 22, 38, 13, 29, 4, 20, 36, 33, 39, 33, 33, 33};
      formationTable[1] = new int[]{16, 1, 17, 33, 10, 26, 3, 19, 35, 32, 38, 32, 32, 32};
      // Both spot tables are read in (y, x) pairs by order index in handleEvent events 4 and 8.
      cornerAttackSpots = new int[]{85, 10, 70, 5, 95, 20, 78, 22, 110, 25, 50, 25, 78, 15, 65, 5, 100, 10, 95, 25, 125, 25, 50, 25, 70, 20, 65, 5, 78, 10, 95, 22, 110, 25, 40, 25};
      cornerDefendSpots = new int[]{100, 7, 110, 2, 90, 17, 107, 15, 110, 20, 50, 20, 107, 12, 120, 2, 85, 7, 90, 15, 125, 20, 50, 20, 110, 17, 120, 2, 107, 7, 90, 15, 110, 20, 40, 20};
   }

   /**
    * side is assigned first because createUnits and buildCells both read it. Resetting the static
    * phase here also affects the other instance. opponent stays null until linked from outside.
    */
   Game(int side) {
      this.side = side;
      this.goalCount = 0;
      this.shootoutGoals = 0;
      this.offsideMask = 0;
      phase = -1;
      this.rating = 8500;
      this.opponent = null;
      this.kickoffReceiver = null;
      this.setFocus((Unit)null);
      this.lastTouch = null;
      this.nearestUnit = null;
      this.lastTouchOnBall = false;
      this.lastTouchLocked = true;
      this.minDist = 0;
      this.lastKickUnit = null;
      this.lastKickPos = new Vec2();
      this.createUnits();
      this.bestCell = -1;
      this.buildCells(13, 6);
      this.rollTimer = Utils.getElapsedTimeAfter(20);
      this.strength = 5;
      this.tactic = 5;
      this.stamina = 5;
      this.formationIndex = 0;
   }

   /**
    * applyTactics runs first so the decoded tactic fields are current when each unit's applyStats
    * runs.
    */
   final void refresh() {
      this.applyTactics(this.packedTactics);

      for(int index = 0; index < 11; ++index) {
         this.units[index].applyStats();
      }

   }

   final void applyTactics(int packed) {
      // Each field is 4 bits: formationIndex in bits 0–3, tactic in 8–11, strength in 16–19 and
      // stamina in 20–23. Other bits are ignored. For example, 0x00530107 gives formationIndex 7,
      // tactic 1, strength 3 and stamina 5.
      this.packedTactics = packed;
      this.formationIndex = this.packedTactics & 15;
      this.tactic = this.packedTactics >> 8 & 15;
      this.strength = this.packedTactics >> 16 & 15;
      this.stamina = this.packedTactics >> 20 & 15;
      this.staminaFactor = Utils.mapRange(this.stamina, 0, 10, 70, 95);
   }

   /**
    * Bit i stands for units[i]; set by updateOffsideMask and zeroed by clearOffsideMask.
    */
   private int offsideMask;

   // The grid is always 5 columns by 6 rows; the arguments are not used.
   private void buildCells(int columns, int rows) {
      this.cellCount = 30;
      this.gridCells = new Vec2[this.cellCount];
      this.cellScores = new int[this.cellCount];
      int cell = 0;

      for(int column = 0; column < 5; ++column) {
         for(int row = 0; row < 6; ++row) {
            this.gridCells[cell] = new Vec2();
            // Shift binds after the addition, so column 0, row 0 gives 75 << 6 = 4800 for both x
            // and y on side 0.
            this.gridCells[cell].y = 75 + row * 44 << 6;
            if (this.side == 0) {
               this.gridCells[cell].x = 75 + column * 45 << 6;
            } else {
               // Side 1 counts columns down from 619, so column 0 gets 619 << 6 = 39616, mirroring
               // side 0 across the pitch.
               this.gridCells[cell].x = 619 - column * 45 << 6;
            }

            ++cell;
         }
      }

   }

   /**
    * Scores all 30 cells at most once per 20-unit window and returns the best; between rescorings
    * the cached winner is returned.
    */
   final Vec2 chooseCell() {
      int bestScore = Integer.MIN_VALUE;
      if (!Utils.expired(this.rollTimer, 20) && this.bestCell != -1) {
         // This path returns a fresh copy, while a rescoring returns the shared gridCells entry
         // itself, so a caller that moves the result moves the grid cell.
         return new Vec2(this.gridCells[this.bestCell].x, this.gridCells[this.bestCell].y);
      } else {
         this.rollTimer = Utils.getElapsedTimeAfter(20);
         this.bestCell = -1;

         for(int cell = 0; cell < this.cellCount; ++cell) {
            // Every cell starts at 64. A cell that lastTouch can pass to gets 256 more, and one
            // with a clear shot also gets 256.
            this.cellScores[cell] = 64;
            if (this.lastTouch != null && this.isPathClear(this.lastTouch.pos, this.gridCells[cell], null, this.lastTouch.power)) {
               this.cellScores[cell] += 256;
            }

            // The Vec2 passed here only receives the picked shot spot and is discarded; with no
            // lastTouch a power of 384 is assumed.
            if (this.findClearShot(this.gridCells[cell], this.lastTouch == null ? 384 : this.lastTouch.power, new Vec2(0, 0))) {
               this.cellScores[cell] += 256;
            }

            if (this.kickoffReceiver != null) {
               Vec2 offset;
               (offset = new Vec2(this.gridCells[cell])).subtract(this.kickoffReceiver.pos);
               // distance is how far the cell's gap to the receiver differs from 12800, so the
               // bonus is largest for cells exactly 12800 away and vanishes at 0 or 25600 away.
               int distance = Utils.abs(12800 - this.kickoffReceiver.pos.dist(this.gridCells[cell]));
               // Only cells on the positive-cross side of the attack direction, as seen from
               // kickoffReceiver, earn this bonus.
               if (Utils.getAttackDirection(this.side).cross(offset) > 0 && distance < 12800) {
                  this.cellScores[cell] += Utils.multiply(128, Utils.divideFixed(12800 - distance, 12800));
               }
            }

            // The comparison is strict, so on equal scores the lowest-numbered cell keeps the win.
            if (this.cellScores[cell] > bestScore) {
               bestScore = this.cellScores[cell];
               this.bestCell = cell;
            }
         }

         return this.gridCells[this.bestCell];
      }
   }

   /**
    * Scores the grid only when no cell has been chosen yet.
    */
   final Vec2 currentCell() {
      return this.bestCell != -1 ? this.gridCells[this.bestCell] : this.chooseCell();
   }

   /**
    * The home test flips while Utils.isSpecialMode is true.
    */
   final boolean isHomeTeam() {
      boolean home = this == Utils.homeTeam;
      if (Utils.isSpecialMode()) {
         home = !home;
      }

      return home;
   }

   /**
    * Compares the screen's clubId with homeTeamId, inverting the result for the away instance.
    */
   final boolean isManagedTeam() {
      CalendarScreen screen = Utils.instance.game;
      if (this.isHomeTeam()) {
         return screen.clubId == screen.homeTeamId;
      } else {
         return screen.clubId != screen.homeTeamId;
      }
   }

   /**
    * Picks the outfield unit with controlType 2, other than lastTouch, nearest the current cell by
    * squared distance; null when none qualifies.
    */
   final Unit nearestToCell() {
      int bestDist = Integer.MAX_VALUE;
      Unit best = null;

      for(int index = 1; index < 11; ++index) {
         int distance;
         if (this.units[index].canAct() && this.units[index].controlType == 2 && this.units[index] != this.lastTouch && (distance = this.units[index].pos.distSq(this.currentCell())) < bestDist) {
            bestDist = distance;
            best = this.units[index];
         }
      }

      return best;
   }

   /**
    * Returns the outfield unit with the highest evaluateTarget score that can be reached, storing
    * its receiving spot in result. result is left untouched when null is returned.
    */
   final Unit findPassTarget(Unit passer, Vec2 result, int power, int minRange, boolean forwardOnly, boolean ignoreOpponents) {
      // Squared so it can be compared with distSq below.
      int minRangeSq = Utils.multiply(minRange, minRange);
      int bestScore = -100000;
      Unit best = null;

      for(int index = 1; index < 11; ++index) {
         int score;
         // A candidate must be active, not the passer, farther than minRange, nearer the enemy
         // base when forwardOnly is set, and must beat the best score found so far.
         if (this.units[index].canAct() && this.units[index] != passer && passer.pos.distSq(this.units[index].pos) > minRangeSq && (!forwardOnly || this.units[index].xDistToEnemyBase() < passer.xDistToEnemyBase()) && (score = this.units[index].evaluateTarget(passer)) > bestScore) {
            Vec2 spot = new Vec2();
            Unit receiver = this.units[index];
            boolean found;
            int time;
            // A negative travel time means the ball cannot reach the receiver at this power, so
            // the candidate is dropped.
            if ((time = Utils.estimateTravelTime(Utils.ballPos, receiver.pos, power, ignoreOpponents)) < 0) {
               found = false;
            } else {
               // How far the receiver can move while the ball travels, scaled by its maxTurn and
               // Utils.reachFactor.
               int radius = Utils.multiply(Utils.multiply(time, receiver.maxTurn), Utils.reachFactor);
               int count = 3;
               this.pathPoints[0] = receiver.pos;
               Vec2 from = receiver.pos;
               Vec2 to = Utils.ballPos;
               Vec2 delta = new Vec2(to.x - from.x, to.y - from.y);
               int distance = delta.length();
               int radiusSq = Utils.multiply(radius, radius);
               boolean tangents;
               if (distance <= radiusSq) {
                  tangents = false;
               } else {
                  // the two points of the receiver's reach circle that are tangent to the line from the ball
                  int root = Utils.sqrtFixed(Utils.abs(distance - radiusSq));
                  int scale = Utils.divideFixed(radius, distance);
                  this.scratchA.x = from.x + Utils.multiply(scale, Utils.multiply(radius, delta.x) - Utils.multiply(root, delta.y));
                  this.scratchA.y = from.y + Utils.multiply(scale, Utils.multiply(radius, delta.y) + Utils.multiply(root, delta.x));
                  this.scratchB.x = from.x + Utils.multiply(scale, Utils.multiply(radius, delta.x) + Utils.multiply(root, delta.y));
                  this.scratchB.y = from.y + Utils.multiply(scale, Utils.multiply(radius, delta.y) - Utils.multiply(root, delta.x));
                  tangents = true;
               }

               if (tangents) {
                  this.pathPoints[1] = this.scratchA;
                  this.pathPoints[2] = this.scratchB;
               } else {
                  // With no tangent points only the receiver's current position is tried.
                  count = 1;
               }

               int bestDx = Integer.MAX_VALUE;
               found = false;

               for(int point = 0; point < count; ++point) {
                  int dx;
                  // Of the reachable, in-bounds and clear points, the one whose x is nearest the
                  // opponent's getGoalCenter wins.
                  if ((dx = Utils.abs(this.pathPoints[point].x - Utils.getGoalCenter(this.opponent.side).x)) < bestDx && Utils.isInBounds(this.pathPoints[point]) && (ignoreOpponents || this.isPathClear(Utils.ballPos, this.pathPoints[point], receiver, power))) {
                     bestDx = dx;
                     // The coordinates are copied because scratchA and scratchB are overwritten
                     // for the next candidate.
                     spot.set(this.pathPoints[point].x, this.pathPoints[point].y);
                     found = true;
                  }
               }
            }

            // bestScore moves only when a spot was found, so a high-scoring but unreachable unit
            // does not block lower scorers.
            if (found) {
               bestScore = score;
               best = this.units[index];
               result.set(spot);
            }
         }
      }

      return best;
   }

   /**
    * Returns the first unit in slot order, not the best, that is over 327 away, ahead of the
    * passer and has no ally within 78400; the second argument is not read.
    */
   final Unit findOpenUnit(Unit passer, boolean unused) {
      for(int index = 1; index < 11; ++index) {
         if (this.units[index].canAct() && passer.pos.dist(this.units[index].pos) > 327 && this.units[index].xDistToEnemyBase() < passer.xDistToEnemyBase() && !this.units[index].hasAllyWithin(78400)) {
            return this.units[index];
         }
      }

      return null;
   }

   /**
    * True unless some active opponent unit could cut off a ball sent from from to to; the first
    * such unit ends the scan with false.
    */
   final boolean isPathClear(Vec2 from, Vec2 to, Unit receiver, int power) {
      for(int index = 0; index < 11; ++index) {
         Unit enemy;
         if ((enemy = this.opponent.units[index]).canAct()) {
            Vec2 direction = new Vec2(to.x - from.x, to.y - from.y).normalize();
            Vec2 relative = new Vec2();
            // enemy position in a frame along the path, with its origin at from
            int[] local = new int[2];
            Utils.toLocalFrame(local, new int[]{enemy.pos.x, enemy.pos.y}, new int[]{direction.x, direction.y}, new int[]{-direction.y, direction.x}, new int[]{from.x, from.y});
            relative.set(local[0], local[1]);
            boolean clear;
            // Opponents behind from in the path's frame never block.
            if (relative.x >= 0) {
               // For an opponent beyond the target: with no receiver it never blocks, and with one
               // it blocks when it is at least as close to the target as the receiver.
               if (from.distSq(to) < from.distSq(enemy.pos)) {
                  if (receiver == null) {
                     clear = true;
                  } else if (to.distSq(enemy.pos) <= to.distSq(receiver.pos)) {
                     clear = false;
                  } else {
                     clear = true;
                  }
               } else {
                  // For an opponent between the ends, the ball's time to reach its point along the
                  // path sets how far it can move sideways, and it blocks when its offset is
                  // within that reach.
                  Vec2 ahead = new Vec2(relative.x, 0);
                  int time = Utils.estimateTravelTime(new Vec2(0, 0), ahead, power, false);
                  int reach = Utils.multiply(enemy.maxTurn, time);
                  // Fixed margin added to the sideways reach.
                  reach += 960;
                  clear = Utils.abs(relative.y) >= reach;
               }
            } else {
               clear = true;
            }

            if (!clear) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Picks a point on the opponent's goal line in spot, starting from its goal center and choosing
    * y by a roll.
    */
   final void pickShotSpot(Vec2 spot, boolean nearOnly) {
      spot.set(Utils.getGoalCenter(this.opponent.side));
      // Edges are inset 64 from the bounds reported by getMinBound and getEndPointAt.
      int top = Utils.getMinBound(this.opponent.side).y + 64;
      int bottom = Utils.getEndPointAt(this.opponent.side).y - 64;
      int keeperY = this.opponent.units[0].pos.y;
      int roll;
      // With nearOnly the roll stops at 700, so the last branch, at 850 and above, is never
      // reached.
      if (nearOnly) {
         roll = Utils.randomInRange(0, 700);
      } else {
         roll = Utils.randomInRange(0, 1000);
      }

      if (roll < 350) {
         // Below 350 the spot lies between top and a thirty-second of the gap to the keeper; from
         // 350 to 699 it mirrors this at the bottom edge.
         spot.y = top + Utils.randomInRange(0, (keeperY - top) / 32);
      } else if (roll < 700) {
         spot.y = bottom - Utils.randomInRange(0, (bottom - keeperY) / 32);
      } else if (roll < 850) {
         // From 700 to 849 y lies beyond top, as far past it as the keeper is inside it; 850 and
         // above does the same past bottom.
         spot.y = Utils.randomInRange(top * 2 - keeperY, top);
      } else {
         spot.y = Utils.randomInRange(keeperY, bottom * 2 - keeperY);
      }

      // rating starts at 8500, so with a roll bounded by 1000 this override applies for a default
      // rating, putting y on the edge across 12000 from the keeper.
      if (this.shouldPress() || this.rating > Utils.randomInRange(0, 1000)) {
         if (keeperY > 12000) {
            spot.y = top;
         } else {
            spot.y = bottom;
         }
      }

   }

   /**
    * Makes up to five shot picks from from and returns true at the first whose computeCost is
    * positive and whose path isPathClear passes; after five failures it returns false with spot
    * holding the last rejected pick.
    */
   final boolean findClearShot(Vec2 from, int power, Vec2 spot) {
      int tries = 5;
      int cost;

      do {
         if (tries-- == 0) {
            return false;
         }

         // The fourth computeCost argument is -1 while ballHeight is positive and -8 otherwise.
         this.pickShotSpot(spot, false);
      } while ((cost = Utils.computeCost(from, spot, Utils.divideFixed(power, 64), Utils.ballHeight > 0 ? -1 : -8)) <= 0 && cost < 250 || !this.isPathClear(from, spot, null, power));

      return true;
   }

   /**
    * Units with controlType 1 or 4 keep their current orders; every other unit, keeper included,
    * is told to patrol.
    */
   final void updateUnits() {
      for(int index = 0; index < 11; ++index) {
         if (this.units[index].controlType != 4 && this.units[index].controlType != 1) {
            this.units[index].orderPatrol();
         }
      }

   }

   /**
    * Slot index, side and roleCounts together fix each unit's formation entry, so side must
    * already be 0 or 1.
    */
   private void createUnits() {
      this.units = new Unit[11];

      for(int index = 0; index < 11; ++index) {
         this.units[index] = new Unit(this, index, formationTable[this.side][index], roleCounts[index]);
      }

   }

   /**
    * Resets active units in behavior 1 or 7 that are not controlType 1, and sets state 0 on those
    * not at their goal.
    */
   private void resetRoles() {
      for(int index = 0; index < 11; ++index) {
         Unit unit;
         if ((unit = this.units[index]).canAct() && unit.controlType != 1 && (unit.behavior == 1 || unit.behavior == 7)) {
            unit.reset();
            if (!unit.isAtGoal()) {
               unit.setNewState(0);
            }
         }
      }

   }

   /**
    * Side 0 tests the right area and side 1 the left.
    */
   final boolean isOnOwnSide(Vec2 point) {
      if (this.side == 0) {
         if (!Utils.isInRightArea(point)) {
            return false;
         }
      } else if (!Utils.isInLeftArea(point)) {
         return false;
      }

      return true;
   }

   /**
    * Holds when units[0] is on its own side and every active outfield unit is within 640 of its
    * homePos.
    */
   private boolean isFormationHeld() {
      if (!this.isOnOwnSide(this.units[0].pos)) {
         return false;
      } else {
         for(int index = 1; index < 11; ++index) {
            if (this.units[index].canAct() && this.units[index].homePos.dist(this.units[index].pos) > 640) {
               return false;
            }
         }

         return true;
      }
   }

   final void tryPass(Unit receiver) {
      // A roll of 0..1000 at or below 100 gives about a 10% chance. lastTouch must be set.
      if (Utils.randomInRange(0, 1000) <= 100) {
         if (this.isPathClear(this.lastTouch.pos, receiver.pos, receiver, this.lastTouch.power) && this.lastTouch.controlType != 1) {
            this.lastTouch.attackUnit(receiver);
         }
      }
   }

   /**
    * True when any active opponent unit's distSq to point is below Utils.multiply(4480, 4480); the
    * second argument is not read.
    */
   public final boolean isMarked(Vec2 point, int unused) {
      int rangeSq = Utils.multiply(4480, 4480);

      for(int index = 0; index < 11; ++index) {
         Unit enemy;
         if ((enemy = this.opponent.units[index]).canAct() && point.distSq(enemy.pos) < rangeSq) {
            return true;
         }
      }

      return false;
   }

   public final boolean isFlaggedOffside(Unit unit) {
      // The bit is tested by unit.role, but updateOffsideMask sets it by array index, so this
      // answers correctly only while a unit's role equals its slot in units.
      return (this.offsideMask & 1 << unit.role) != 0;
   }

   public final void clearOffsideMask() {
      this.offsideMask = 0;
   }

   /**
    * Flags each active outfield unit that is nearer the enemy base than both the rearmost opponent
    * outfield unit and the ball's x gap to this side's goal center.
    */
   public final void updateOffsideMask() {
      int opponentDist = this.minOpponentDistance();
      int ballDist = Utils.abs(Utils.ballPos.x - Utils.getGoalCenter(this.side).x);
      this.offsideMask = 0;

      for(int index = 1; index < 11; ++index) {
         int distance;
         // For example, only slot 7 qualifying gives a mask of 1 << 7 = 128; slot 0 is never
         // flagged.
         if (this.units[index].canAct() && (distance = this.units[index].xDistToEnemyBase()) < opponentDist && distance < ballDist) {
            this.offsideMask |= 1 << index;
         }
      }

   }

   /**
    * Passing null still sets both flags and clears the opponent's lastTouch, leaving no unit in
    * touch on either side.
    */
   final void setLastTouch(Unit unit) {
      this.lastTouch = unit;
      this.lastTouchOnBall = true;
      this.lastTouchLocked = true;
      // Only one team holds a lastTouch at a time.
      this.opponent.lastTouch = null;
      // Only a touch by a unit whose controlType is not 1 ends a pending restart.
      if (Utils.isRestartPending() && unit != null && unit.controlType != 1) {
         Utils.setRestartPending(false);
      }

   }

   /**
    * Cleared indirectly once updateLock sees the ball move away from lastTouch.
    */
   final Unit getBallHolder() {
      return this.lastTouchOnBall ? this.lastTouch : null;
   }

   /**
    * Becomes null once updateLock sees the lock time pass.
    */
   final Unit getLockedLastTouch() {
      return this.lastTouchLocked ? this.lastTouch : null;
   }

   /**
    * The time is recorded so update can release the focus unit after 80 units.
    */
   public final void setFocus(Unit unit) {
      this.focusUnit = unit;
      this.focusTime = Utils.elapsedTime;
   }

   /**
    * Besides clearing this side's focus, lastTouch and kickoffReceiver, every opponent unit in
    * behavior 2, 4, 5 or 6 is sent order 1.
    */
   public final void resetUnits() {
      this.setFocus((Unit)null);
      this.lastTouch = null;
      this.kickoffReceiver = null;

      for(int index = 0; index < 11; ++index) {
         Unit enemy;
         switch((enemy = this.opponent.units[index]).behavior) {
         case 2:
         case 4:
         case 5:
         case 6:
            enemy.sendOrder(1, 0, null);
            break;
         default:
            break;
         }
      }

   }

   public final Unit getFocus() {
      return this.focusUnit;
   }

   /**
    * This is not the lastTouchOnBall field. It only checks lastTouch for null, while the field is
    * also cleared by updateLock once the ball moves away.
    */
   final boolean hasPossession() {
      return this.lastTouch != null;
   }

   /**
    * Three steps: an exit action for the current state, the setup for event, then state and
    * stepCount take event and arg. data is read as a Unit by events 5 and 10.
    */
   final void handleEvent(int event, int arg, Object data) {
      // Exit actions: leaving state 1 calls markStarted, leaving 2 drops kickoffReceiver, leaving
      // 9 sends order 1 to every outfield unit.
      switch(this.state) {
      case 1:
         Utils.markStarted();
         break;
      case 2:
         this.kickoffReceiver = null;
         break;
      case 9:
         for(int index = 1; index < 11; ++index) {
            this.units[index].sendOrder(1, 0, null);
         }
         break;
      default:
         break;
      }

      switch(event) {
      // Clears possession and the kickoff receiver, flags a restart, and sends units back to
      // patrol; the keeper is ordered separately and so patrols whatever its controlType.
      case 1:
         this.setLastTouch((Unit)null);
         this.kickoffReceiver = null;
         Utils.setRestartPending(true);
         this.nearestUnit = null;
         this.updateUnits();
         this.units[0].orderPatrol();
         break;
      // Both run updateStance and resetRoles; only event 2 makes the units wander with the flag
      // set.
      case 2:
      case 3:
         this.updateStance(event);
         this.resetRoles();
         break;
      // Moves the ball to the kick point for arg, parks all outfield units with order 37, then
      // sends a taker and three or four placed units.
      case 4: {
         Utils.setRestartPending(true);
         Vec2 corner;
         Utils.moveBallTo(corner = Utils.makeKickPoint(arg));

         for(int index = 1; index < 11; ++index) {
            this.units[index].sendOrder(37, 0, null);
         }

         Unit taker;
         // Without a named set-piece taker, the highest-numbered active outfield slot takes it.
         if ((taker = this.findSetPieceTaker(this.isBallOnLeft() ? 3 : 4)) == null) {
            taker = this.units[this.findUnitIndex(0, false)];
         }

         taker.sendOrder(34, 0, corner);
         // Three or four units are placed, depending on strength.
         int count = Utils.mapRange(this.strength, 0, 10, 3, 4);

         for(int order = 0; order < count; ++order) {
            int unitIndex;
            // A unit whose slot equals the taker's role is skipped, so fewer units may be placed.
            if ((unitIndex = this.findUnitIndex(order, false)) != taker.role) {
               Unit unit = this.units[unitIndex];
               Vec2 spot = new Vec2();
               // The tables hold (y, x) pairs in a 200 by 165 frame that applyMirror flips before
               // scaleAndClamp. For example, the first pair is y 85, x 10, which becomes x
               // 190, y 80 with arg 3.
               spot.x = cornerAttackSpots[(order << 1) + 1];
               spot.y = cornerAttackSpots[order << 1];
               applyMirror(spot, arg);
               Utils.scaleAndClamp(spot);
               unit.sendOrder(36, arg, spot);
            }
         }

         Utils.setControlled(this);
         this.updateOffsideMask();
         break;
      }
      // Sends outfield units order 39 and, when the ball is near this side's goal, builds a wall
      // in front of the unit passed as data.
      case 5:
         for(int index = 1; index < 11; ++index) {
            this.units[index].sendOrder(39, 5, null);
         }

         if (this.isBallNearOwnGoal()) {
            int wallSize = 0;
            int zone = Utils.getZoneIndex();
            // Side 1 mirrors the zone number; zones beyond 5 get no wall.
            if (this.side == 1) {
               zone = 11 - zone;
            }

            switch(zone) {
            case 0:
               wallSize = 3;
               break;
            case 1:
               wallSize = 5;
               break;
            case 2:
               wallSize = 3;
               break;
            case 3:
               wallSize = 2;
               break;
            case 4:
               wallSize = 4;
               break;
            case 5:
               wallSize = 2;
               break;
            default:
               break;
            }

            Vec2 direction = new Vec2();
            Vec2 center = new Vec2();
            direction.set(Utils.getGoalCenter(this.side));
            direction.subtract(((Unit)data).pos);
            direction.normalize();
            Vec2 across = new Vec2(-direction.y, direction.x);
            // The wall's center is 1920 from the data unit toward this side's goal center.
            center.set(direction);
            center.setLength(1920);
            center.add(((Unit)data).pos);
            // Units are spread 192 apart across that line; for a wall of 3 the offsets are -192, 0
            // and 192.
            int offset = -((wallSize - 1) * 192) / 2;
            Vec2 spot = new Vec2();

            for(int order = 0; order < wallSize; ++order) {
               Unit unit = this.units[this.findUnitIndex(order + 3, false)];
               spot.set(across);
               spot.setLength(offset);
               spot.add(center);
               offset += 192;
               // A spot outside the pitch leaves that unit where it was, but it still turns to the
               // ball.
               if (Utils.isInPitch(spot)) {
                  unit.pos.set(spot);
               }

               unit.faceToward(Utils.ballPos);
            }
         }

         this.updateOffsideMask();
         break;
      // The active outfield unit nearest the ball is moved onto it and stepped back 2560 along the
      // attack direction.
      case 6: {
         for(int index = 1; index < 11; ++index) {
            this.units[index].sendOrder(39, 5, null);
         }

         Unit taker;
         (taker = this.findUnitExcept(Utils.ballPos.x, Utils.ballPos.y, null)).pos.set(Utils.ballPos);
         taker.pos.x -= Utils.multiply(Utils.attackDirections[this.side].x, 2560);
         // This moves the taker 1280 toward the y = 12000 line, on top of the step back along
         // attackDirections.
         taker.pos.y += 1280 * (taker.pos.y < 12000 ? 1 : -1);
         this.updateOffsideMask();
         break;
      }
      // Places the second-nearest outfield unit near the ball and orders the nearest to it; this
      // case returns, so state and stepCount keep their previous values.
      case 7: {
         Utils.setRestartPending(true);
         Utils.setControlled(this);

         for(int index = 1; index < 11; ++index) {
            this.units[index].sendOrder(39, 10, null);
         }

         this.nearestUnit = this.findUnitExcept(Utils.ballPos.x, Utils.ballPos.y, null);
         Unit partner;
         (partner = this.findUnitExcept(Utils.ballPos.x, Utils.ballPos.y, this.nearestUnit)).pos.set(Utils.ballPos);
         partner.pos.x -= Utils.multiply(Utils.attackDirections[this.side].x, 2560);
         partner.pos.y += 2560 * (partner.pos.y < 12000 ? 1 : -1);
         this.nearestUnit.sendOrder(8, 0, partner);
         this.updateOffsideMask();
         return;
      }
      // Parks outfield units with order 37 and places four, taken in ascending slot order, at the
      // mirrored defending spots; the keeper gets order 35.
      case 8:
         for(int index = 1; index < 11; ++index) {
            this.units[index].sendOrder(37, 0, null);
         }

         for(int order = 0; order < 4; ++order) {
            Unit unit = this.units[this.findActiveUnit(order)];
            Vec2 spot = new Vec2();
            spot.x = cornerDefendSpots[(order << 1) + 1];
            spot.y = cornerDefendSpots[order << 1];
            applyMirror(spot, arg);
            Utils.scaleAndClamp(spot);
            unit.sendOrder(35, arg, spot);
         }

         this.units[0].sendOrder(35, 0, null);
         this.updateOffsideMask();
         break;
      // Every outfield unit gets order 11; update then counts ticks in stepCount before leaving
      // state 9.
      case 9:
         for(int index = 1; index < 11; ++index) {
            this.units[index].sendOrder(11, 0, null);
         }

         this.stepCount = 0;
         break;
      // The nested handleEvent(2) runs the current state's exit step and the event 2 setup and
      // sets state 2; this call then overwrites state with 10 and stepCount with arg.
      case 10: {
         Utils.setRestartPending(true);
         Utils.setControlled(this);
         this.handleEvent(2, 0, null);
         Unit taker = (Unit)data;

         for(int index = 1; index < 11; ++index) {
            if (this.units[index] != taker) {
               this.units[index].sendOrder(39, 10, null);
            }
         }

         taker.sendOrder(18, 0, null);
         this.updateOffsideMask();
         break;
      }
      // update counts this down and calls handleAction when it reaches 0, 60 ticks after entry.
      case 11:
         this.cooldown = 60;

         for(int index = 1; index < 11; ++index) {
            this.units[index].sendOrder(32, 0, null);
         }
         break;
      // update only counts this down; state 12 has no shown exit on it.
      case 12:
         this.cooldown = 20;

         for(int index = 0; index < 11; ++index) {
            this.units[index].sendOrder(33, 0, null);
         }
         break;
      // The highest-numbered active outfield slot becomes first and the next one second; each is
      // told the other's slot index in its order.
      case 13: {
         this.updateStance(event);
         this.resetRoles();
         int first = this.findUnitIndex(0, false);
         int second = this.findUnitIndex(1, false);
         this.kickoffReceiver = this.units[second];
         this.units[second].sendOrder(30, first, null);
         this.units[first].sendOrder(31, second, null);
         this.updateOffsideMask();
         break;
      }
      case 20: {
         // Example: with shootoutGoals + shootoutMisses = 13, order starts at -3 and is lifted to 8.
         // findUnitIndex with repeat set then wraps any order past the active count.
         int order = 10 - (this.shootoutGoals + this.shootoutMisses);

         while(order < 0) {
            order += 11;
         }

         // The taker rotates through the active outfield units as shootout kicks are counted.
         int takerIndex = this.findUnitIndex(order, true);
         this.units[takerIndex].sendOrder(12, 0, null);

         for(int index = 0; index < 11; ++index) {
            if (index != takerIndex) {
               this.units[index].sendOrder(13, 0, null);
            }
         }
         break;
      }
      case 21:
         this.units[0].sendOrder(27, 0, null);

         for(int index = 1; index < 11; ++index) {
            this.units[index].sendOrder(13, 0, null);
         }
         break;
      // A named taker for set piece 5 is used if present; the keeper gets order 22 and state 1,
      // and every other unit gets order 20.
      case 22: {
         Utils.setRestartPending(true);
         int takerIndex;
         Unit taker;
         if ((taker = this.findSetPieceTaker(5)) != null) {
            takerIndex = taker.role;
         } else {
            // pick the active unit with the highest fourth stat
            int bestIndex = 1;
            byte bestStat = 0;

            for(int index = 1; index < 11; ++index) {
               byte stat;
               // Ties keep the lower slot, and if no active unit's stat is above 0 slot 1 is used.
               if (this.units[index].canAct() && (stat = this.units[index].profile.stats[3]) > bestStat) {
                  bestIndex = index;
                  bestStat = stat;
               }
            }

            takerIndex = bestIndex;
         }

         this.units[takerIndex].sendOrder(19, 0, null);
         this.units[0].sendOrder(22, 0, null);
         this.units[0].setNewState(1);

         for(int index = 1; index < 11; ++index) {
            if (index != takerIndex) {
               this.units[index].sendOrder(20, 0, null);
            }
         }
         break;
      }
      case 23:
         this.units[0].sendOrder(27, 0, null);

         for(int index = 1; index < 11; ++index) {
            this.units[index].sendOrder(20, 0, null);
         }
         break;
      // Units are reset only on entry from another state, so repeating event 24 keeps the running
      // cooldown count.
      case 24:
         if (this.state != 24) {
            this.cooldown = 0;

            for(int index = 1; index < 11; ++index) {
               this.units[index].sendOrder(1, 0, null);
            }

            this.units[0].sendOrder(1, 0, null);
         }

         this.updateOffsideMask();
         break;
      // Lines all eleven units up at one start column and sends each to its own goal point. For
      // side 0 slot 0 starts at (22848, 22720) for (24448, 5140), and each next slot starts 320
      // and aims 1600 further in y.
      case 100: {
         Vec2 goal = new Vec2();
         Vec2 start = new Vec2();
         goal.x = 22208;
         goal.y = 5140;
         start.x = 22208;
         start.y = 22720;
         goal.x += 2240 * (this.side == 1 ? -1 : 1);
         start.x += 640 * (this.side == 1 ? -1 : 1);

         for(int index = 0; index < 11; ++index) {
            this.units[index].pos.set(start);
            this.units[index].setGoal(goal);
            this.units[index].sendOrder(10, 0, null);
            goal.y += 1600;
            start.y += 320;
         }
         break;
      }
      // update waits in state 101 until the formation is held and then raises event 1.
      case 101:
         this.units[0].sendOrder(21, 0, null);

         for(int index = 1; index < 11; ++index) {
            if (this.units[index].canAct()) {
               this.units[index].reset2Steer();
               this.units[index].reset();
               this.units[index].sendOrder(10, 0, null);
            }
         }
         break;
      // Snaps every active unit to homePos with goal set there too; update then raises event 1 on
      // a random tick.
      case 102:
         for(int index = 0; index < 11; ++index) {
            if (this.units[index].canAct()) {
               this.units[index].reset2Steer();
               this.units[index].clearFlags();
               this.units[index].goal.set(this.units[index].homePos);
               this.units[index].pos.set(this.units[index].homePos);
               this.units[index].setNewState(1);
            }
         }
         break;
      default:
         break;
      }

      // Recorded last, so the nested call in event 10 is overwritten by this one.
      this.state = event;
      this.stepCount = arg;
   }

   final int unitAt(int order) {
      return this.findUnitIndex(order, false);
   }

   /**
    * Counts active outfield units from slot 10 down and returns the slot at position order. For
    * example, with 10 and 8 active and 9 not, order 0 gives 10 and order 1 gives 8. With repeat
    * the count carries on through further passes, so order wraps; without it -1 means fewer active
    * units.
    */
   private int findUnitIndex(int order, boolean repeat) {
      int count = 0;

      do {
         for(int index = 10; index > 0; --index) {
            if (this.units[index].canAct()) {
               if (order == count) {
                  return index;
               }

               ++count;
            }
         }
      } while(repeat);

      return -1;
   }

   /**
    * Same count as findUnitIndex but from slot 1 upward and without wrapping.
    */
   private int findActiveUnit(int order) {
      int count = 0;

      for(int index = 1; index < 11; ++index) {
         if (this.units[index].canAct()) {
            if (order == count) {
               return index;
            }

            ++count;
         }
      }

      return -1;
   }

   /**
    * Returns null at once for the side that is not activeTeam.
    */
   private Unit findSetPieceTaker(int setPiece) {
      if (Utils.instance.game.activeTeam() != this) {
         return null;
      } else {
         // This matches profile.slot against the taker slot for the active team only, and the
         // keeper can match.
         byte takerSlot = Utils.instance.game.setPieceTakers[setPiece];

         for(int index = 0; index < 11; ++index) {
            if (this.units[index].canAct() && takerSlot == this.units[index].profile.slot) {
               return this.units[index];
            }
         }

         return null;
      }
   }

   /**
    * Compares the ball's squared distance to this side's goal center with 1440000.
    */
   public final boolean isBallNearOwnGoal() {
      return Utils.ballPos.distSq(Utils.getGoalCenter(this.side)) < 1440000;
   }

   /**
    * The y test is mirrored by which half of x the goal center lies in, so the same ball position
    * answers differently for the two sides.
    */
   private boolean isBallOnLeft() {
      if (Utils.getGoalCenter(this.side).x < 22208) {
         return Utils.ballPos.y < 12000;
      } else {
         return Utils.ballPos.y > 12000;
      }
   }

   /**
    * Falls back to the lowest-numbered active outfield slot when no named taker is found.
    */
   final Unit pickFreeKickTaker() {
      Unit unit;
      if ((unit = this.findSetPieceTaker(this.isBallOnLeft() ? 1 : 2)) == null) {
         unit = this.units[this.findActiveUnit(0)];
      }

      return unit;
   }

   /**
    * Once per tick for this side; while the shared delay is above zero the whole tick is skipped.
    */
   final void update() {
      if (delay > 0) {
         --delay;
         return;
      }

      // delay starts at 0, so the first call sets it to -1 and runs the phase action once; phase 1
      // puts the ball at the keeper and gives it order 24.
      if (delay == 0) {
         delay = -1;
         switch(phase) {
         case 1:
            Utils.setBallPosition(this.units[0].pos.x, this.units[0].pos.y);
            this.units[0].sendOrder(24, 0, null);
            break;
         default:
            break;
         }
      }

      // Reset each tick; if no outfield unit is active, nearestUnit keeps its previous value.
      this.minDist = Integer.MAX_VALUE;

      for(int index = 1; index < 11; ++index) {
         Unit unit;
         if ((unit = this.units[index]).canAct()) {
            int distance = unit.pos.distSq(Utils.ballPos);
            // Each active unit's health field receives its squared distance to the ball.
            unit.health = distance;
            if (distance < this.minDist) {
               this.minDist = distance;
               this.nearestUnit = unit;
            }
         }
      }

      switch(this.state) {
      // Both sides must hold formation before either enters state 9.
      case 1:
         if (this.isFormationHeld() && this.opponent.isFormationHeld()) {
            this.handleEvent(9, 0, null);
            this.opponent.handleEvent(9, 0, null);
         }
         break;
      // Losing possession switches to state 3 at once; otherwise the target cell is refreshed and
      // the unit AI ticked.
      case 2:
      case 10:
         if (!this.hasPossession()) {
            this.handleEvent(3, 0, null);
            break;
         }

         this.chooseCell();
         this.tickUnits(2);
         break;
      // Regaining possession switches to state 2, but this tick still runs with mode 3.
      case 3:
         if (this.hasPossession()) {
            this.handleEvent(2, 0, null);
         }

         this.tickUnits(3);
         break;
      // Units near the center are only moved here, and the return skips the unit ticks, the idle
      // check and the focus timeout while state 5 lasts.
      case 5:
         for(int index = 1; index < 11; ++index) {
            Unit unit;
            if ((unit = this.units[index]).canAct() && !unit.isFarFromCenter()) {
               unit.clearAttackFlag();
               unit.updateMotion();
            }
         }

         if (Utils.controlled == 0) {
            this.handleEvent(3, 0, null);
         }

         return;
      // Once no side is controlled, units are released and Utils.phase, not this class's static
      // phase, is zeroed.
      case 6:
      case 8:
         if (Utils.controlled == 0) {
            for(int index = 1; index < 11; ++index) {
               this.units[index].sendOrder(1, 0, null);
            }

            this.handleEvent(3, 0, null);
            Utils.phase = 0;
         }
         break;
      case 7:
         this.handleEvent(2, 0, null);
         break;
      // With stepCount starting at arg, the change happens on the tick that brings it to 10, then
      // to 3 if no side is controlled or to 13 for the controlled side.
      case 9:
         if (++this.stepCount >= 10) {
            if (Utils.controlled == 0) {
               this.handleEvent(3, 0, null);
            } else if (Utils.isControlled(this)) {
               this.handleEvent(13, 0, null);
            }
         }
         break;
      // The handleAction call fires on the tick cooldown drops to 0.
      case 11:
         if (--this.cooldown == 0) {
            Utils.handleAction(7, this.side, this);
         } else if (this.cooldown == 20) {
         }
         break;
      case 12:
         --this.cooldown;
         break;
      // The side whose number was passed as arg counts off-pitch ticks; the other side waits for
      // the restart flag to clear and then goes to state 3.
      case 24:
         if (this.side == this.stepCount) {
            // cooldown was zeroed on entering state 24, so this fires once, on the tenth tick on
            // which isInPitch is false.
            if (!Utils.isInPitch(Utils.ballPos) && ++this.cooldown == 10) {
               Utils.handleAction(5, this.side, null);
            }
            break;
         }

         if (!Utils.isRestartPending()) {
            this.handleEvent(3, 0, null);
         }
         break;
      // Moves on to 101 once every active unit is within 640 squared distance of its goal.
      case 100: {
         boolean arrived = true;

         for(int index = 0; index < 11; ++index) {
            if (this.units[index].canAct() && this.units[index].pos.distSq(this.units[index].goal) > 640) {
               arrived = false;
               break;
            }
         }

         if (arrived) {
            this.handleEvent(101, 0, null);
         }
         break;
      }
      case 101:
         if (this.isFormationHeld()) {
            this.handleEvent(1, 0, null);
            this.units[0].sendOrder(22, 0, null);
         }
         break;
      // About 2 in 100 ticks end the wait.
      case 102:
         if (Utils.randomInRange(0, 100) < 2) {
            this.handleEvent(1, 0, null);
         }
         break;
      default:
         break;
      }

      // substitute increments subsInProgress. While it is nonzero, only units in behavior 15 or 16
      // are ticked and every other unit is held.
      if (Utils.subsInProgress != 0) {
         for(int index = 0; index < 11; ++index) {
            Unit unit;
            if ((unit = this.units[index]).behavior == 15 || unit.behavior == 16) {
               unit.onTick();
            }
         }
      } else {
         for(int index = 0; index < 11; ++index) {
            this.units[index].onTick();
         }
      }

      boolean inPlay;
      // Only these states count as live play for the idle check below.
      switch(this.state) {
      case 2:
      case 3:
      case 4:
      case 7:
      case 10:
      case 13:
         inPlay = true;
         break;
      default:
         inPlay = false;
         break;
      }

      if (inPlay) {
         // when every active unit is idle, send one of them after the ball
         boolean allIdle = true;

         for(int index = 1; index < 11; ++index) {
            Unit unit = this.units[index];
            if (unit.canAct() && unit.behavior != 1) {
               allIdle = false;
               break;
            }
         }

         if (allIdle) {
            // With no nearestUnit recorded, a random outfield slot is sent instead, active or not.
            if (this.nearestUnit == null) {
               int index = Utils.randomInRange(1, 10);
               this.units[index].sendOrder(2, 0, null);
            } else {
               this.nearestUnit.sendOrder(2, 0, null);
            }
         }
      }

      // A focus unit set more than 80 units ago gets order 2 and the focus is cleared.
      if (Utils.elapsedTime > this.focusTime + 80 && this.focusUnit != null) {
         this.focusUnit.sendOrder(2, 0, null);
         this.setFocus((Unit)null);
      }

   }

   final void refreshUnits() {
      for(int index = 0; index < 11; ++index) {
         this.units[index].advanceTimer();
      }

   }

   final Unit findUnit(int x, int y) {
      return this.findUnitExcept(x, y, null);
   }

   final Unit findUnitExcept(int x, int y, Unit excluded) {
      return this.findUnitAbove(x, y, 0, excluded);
   }

   /**
    * Returns the active outfield unit nearest (x, y) whose squared distance is strictly above
    * minDistSq, skipping excluded; null when none qualifies.
    */
   final Unit findUnitAbove(int x, int y, int minDistSq, Unit excluded) {
      Unit best = null;
      int bestDist = Integer.MAX_VALUE;

      for(int index = 1; index < 11; ++index) {
         Unit unit;
         if ((unit = this.units[index]).canAct() && unit != excluded) {
            int dy = y - unit.pos.y;
            int dx = x - unit.pos.x;
            int distance = Utils.multiply(dx, dx) + Utils.multiply(dy, dy);
            if (distance > minDistSq && distance < bestDist) {
               bestDist = distance;
               best = unit;
            }
         }
      }

      return best;
   }

   /**
    * Gives updateLock 40 time units before it clears lastTouchLocked.
    */
   final void setLockTimer() {
      this.lockUntil = Utils.elapsedTime + 40;
   }

   final void updateLock() {
      if (this.lastTouch != null) {
         // Once updateLock clears lastTouchOnBall or lastTouchLocked, only setLastTouch sets them again.
         if (Utils.ballPos.distSq(this.lastTouch.pos) > 3136) {
            this.lastTouchOnBall = false;
         }

         if (Utils.elapsedTime > this.lockUntil) {
            this.lastTouchLocked = false;
         }
      }

   }

   /**
    * Sends at most one outfield unit, not the ball holder, toward the ball's path since its
    * previous position.
    */
   final void tryIntercept() {
      // Interception is tried only while ballHeight is at most 201.
      if (Utils.ballHeight <= 201) {
         int bestDist = Integer.MAX_VALUE;
         Unit ignored = this.getBallHolder();
         Unit best = null;
         Vec2 bestSpot = null;

         for(int index = 1; index < 11; ++index) {
            Unit unit;
            if ((unit = this.units[index]).canAct() && unit != ignored) {
               boolean found = false;
               Vec2 spot = null;
               Vec2 start = Utils.ballPrevPos;
               Vec2 end = Utils.ballPos;
               Vec2 point = unit.pos;
               // distance from the unit to the ball's path, or -1 if it lies outside the segment
               int lineDist;
               int segmentSq;
               if ((segmentSq = start.distSq(end)) == 0) {
                  lineDist = -1;
               } else {
                  // along is the unit's projection onto the ball's path, from 0 at ballPrevPos to
                  // 64 at ballPos. A unit that projects outside that range gets lineDist -1.
                  int along = Utils.divideFixed(Utils.multiply(point.x - start.x, end.x - start.x) + Utils.multiply(point.y - start.y, end.y - start.y), segmentSq);
                  if (along >= 0 && along <= 64) {
                     int segmentLength;
                     if ((segmentLength = start.dist(end)) == 0) {
                        lineDist = -1;
                     } else {
                        int signed = Utils.divideFixed(Utils.multiply(end.x - start.x, start.y - point.y) - Utils.multiply(start.x - point.x, end.y - start.y), segmentLength);
                        lineDist = signed < 0 ? -signed : signed;
                     }
                  } else {
                     lineDist = -1;
                  }
               }

               // A unit counts when its gap to the path is above 64 and below 640.
               if (lineDist > 64 && lineDist < 640) {
                  found = true;
                  spot = unit.pos;
               }

               Vec2 crossing;
               int crossingDist;
               // The unit's last move crossing the ball's path also counts, if the crossing lies
               // more than 64 and less than 6400 (squared) from ballPrevPos.
               if ((crossing = Vec2.intersect(Utils.ballPrevPos, Utils.ballPos, unit.pos, unit.lastPos)) != null && (crossingDist = crossing.distSq(Utils.ballPrevPos)) > 64 && crossingDist < 6400) {
                  found = true;
                  spot = crossing;
               }

               // A unit found only through its crossing has lineDist -1 and so beats every unit
               // found by distance.
               if (found && lineDist < bestDist) {
                  bestDist = lineDist;
                  bestSpot = new Vec2(spot);
                  best = unit;
               }
            }
         }

         if (bestSpot != null) {
            best.setDestination(bestSpot);
         }

      }
   }

   /**
    * Switches to state 2 first, then places the ball, keeper and both sides' outfield units.
    */
   final void takeGoalKick() {
      this.handleEvent(2, 0, null);
      int column = this.side == 0 ? 640 : 54;
      // Side 0 gives centerY 12000 + 2816 = 14816 with the ball at x 40960; side 1 gives 9184 with
      // x 3456.
      int centerY = 12000 + ((this.side == 0 ? 88 : -88) << 6) / 2;
      Utils.setBallPosition(column << 6, centerY);
      this.units[0].pos.set(Utils.goalCenters[this.side].x, centerY);
      this.units[0].sendOrder(42, 0, null);

      for(int index = 1; index < 11; ++index) {
         // Only units whose slot is not -1 are moved back to homePos after their wander order.
         if (this.units[index].slot != -1) {
            this.units[index].sendOrder(1, 0, null);
            this.units[index].wanderTo(this.side == 1 ? 1 : 10, false);
            this.units[index].pos.set(this.units[index].homePos);
         }

         if (this.opponent.units[index].slot != -1) {
            this.opponent.units[index].sendOrder(1, 0, null);
            this.opponent.units[index].wanderTo(this.side == 1 ? 1 : 10, false);
            this.opponent.units[index].pos.set(this.opponent.units[index].homePos);
         }
      }

   }

   /**
    * Releases units in behavior 37, the number sent to waiting units in events 4 and 8; type is
    * not read.
    */
   final void releaseCornerWaiters(int type) {
      for(int index = 0; index < 11; ++index) {
         Unit unit;
         if ((unit = this.units[index]).behavior == 37) {
            unit.sendOrder(1, 0, null);
         }
      }

   }

   /**
    * The counter runs to 21 before it resets, so the unit AI runs once every 21 calls.
    */
   private void tickUnits(int mode) {
      if (++this.tickCounter > 20) {
         this.tickCounter = 0;

         for(int index = 1; index < 11; ++index) {
            this.units[index].tickAi(mode == 2);
         }
      }

   }

   /**
    * Events 2 and 13 make active outfield units wander with the flag set; any other mode clears
    * it.
    */
   private void updateStance(int mode) {
      for(int index = 1; index < 11; ++index) {
         Unit unit;
         if ((unit = this.units[index]).canAct()) {
            unit.wander(mode == 2 || mode == 13);
         }
      }

   }

   /**
    * Only profile and the dead flag change places; position, behavior and role stay with each
    * slot.
    */
   public final void swapUnits(int first, int second) {
      Profile profile = this.units[first].profile;
      this.units[first].profile = this.units[second].profile;
      this.units[second].profile = profile;
      boolean dead = this.units[first].dead;
      this.units[first].dead = this.units[second].dead;
      this.units[second].dead = dead;
   }

   /**
    * The outgoing unit gets order 16 carrying the replacement profile, and every other slot gets
    * order 11.
    */
   public final void substitute(int slot, Profile replacement) {
      Utils.queueStatus(262154, null, "< " + this.units[slot].profile.name);
      // Other units stay frozen by update until subsInProgress is zero again.
      ++Utils.subsInProgress;
      this.units[slot].setLockTimer2();
      this.units[slot].applyOrder(16, 0, replacement);

      for(int index = 0; index < 11; ++index) {
         if (slot != index) {
            this.units[index].sendOrder(11, 0, null);
         }
      }

   }

   /**
    * Slot 0 is not checked.
    */
   public final void releaseEnteringUnits() {
      for(int index = 1; index < 11; ++index) {
         Unit unit;
         if ((unit = this.units[index]).behavior == 15) {
            unit.sendOrder(1, 0, null);
         }
      }

   }

   public static void setTouchlineSpot(Vec2 point) {
      point.x = 22208;
      point.y = 22720;
   }

   /**
    * Mode 1 flips y within 165, mode 2 flips x within 200, mode 3 flips both; other modes leave
    * the point unchanged.
    */
   private static void applyMirror(Vec2 point, int mode) {
      switch(mode) {
      case 1:
         point.y = 165 - point.y;
         break;
      case 2:
         point.x = 200 - point.x;
         break;
      case 3:
         point.x = 200 - point.x;
         point.y = 165 - point.y;
      }

   }

   /**
    * Every unit gets the hold flag and a goal of (22208, 44416) with order 10, then the focus
    * point and index are reset.
    */
   public final void resetPositions() {
      Vec2 goal = new Vec2();
      setTouchlineSpot(goal);
      goal.y = 44416;

      for(int index = 0; index < 11; ++index) {
         this.units[index].clearFlags();
         this.units[index].setHoldFlag();
         this.units[index].setGoal(goal);
         this.units[index].sendOrder(10, 0, null);
      }

      Utils.resetFocusPoint(0, 0);
      Utils.setFocusIndex(23);
   }

   /**
    * Always false while this side has lastTouch.
    */
   final boolean isFrontUnitOffside() {
      if (this.lastTouch != null) {
         return false;
      } else {
         Unit closest;
         // This needs an active outfield unit, because findFrontUnit returns null otherwise.
         if (!(closest = this.findFrontUnit()).isFarFromOwnBase()) {
            return false;
         } else {
            return closest.xDistToEnemyBase() < this.minOpponentDistance();
         }
      }
   }

   /**
    * Returns the active outfield unit nearest the enemy base, or null when none is active.
    */
   final Unit findFrontUnit() {
      Unit best = null;
      int bestDist = Integer.MAX_VALUE;

      for(int index = 1; index < 11; ++index) {
         int distance;
         if (this.units[index].canAct() && (distance = this.units[index].xDistToEnemyBase()) < bestDist) {
            bestDist = distance;
            best = this.units[index];
         }
      }

      return best;
   }

   /**
    * Returns Integer.MAX_VALUE when no opponent outfield unit is active, so the offside tests then
    * depend on the ball alone.
    */
   private int minOpponentDistance() {
      int bestDist = Integer.MAX_VALUE;

      for(int index = 1; index < 11; ++index) {
         int distance;
         if (this.opponent.units[index].canAct() && (distance = this.opponent.units[index].xDistToOwnBase()) < bestDist) {
            bestDist = distance;
         }
      }

      return bestDist;
   }

   /**
    * Returns 0 when no opponent outfield unit is active, the same value as slot 0.
    */
   final int findLastDefenderIndex() {
      int bestDist = Integer.MAX_VALUE;
      int bestIndex = 0;

      for(int index = 1; index < 11; ++index) {
         int distance;
         if (this.opponent.units[index].canAct() && (distance = this.opponent.units[index].xDistToOwnBase()) < bestDist) {
            bestDist = distance;
            bestIndex = index;
         }
      }

      return bestIndex;
   }

   /**
    * For side 0 the keeper point is x 43136 - 6976 = 36160 and the penalty point 38720; side 1
    * gets 8256 and 5696.
    */
   private void placeAt(Vec2 point, int depth) {
      point.x = this.side == 1 ? depth + 1280 : 43136 - depth;
      point.y = 12000;
   }

   public final void placeGoalkeeper(Vec2 point) {
      this.placeAt(point, 6976);
   }

   public final void placePenaltySpot(Vec2 point) {
      this.placeAt(point, 4416);
   }

   /**
    * Splits the area into 3 columns and 9 rows; for example (1280, 1280) is column 0, row 0, which
    * counts for side 0 only.
    */
   public final boolean isInAttackingCorner(Vec2 point) {
      int column = (point.x - 1280) * 3 / 41856;
      int row = (point.y - 1280) * 9 / 21440;
      if (this.side == 0) {
         if (column == 0 && (row == 0 || row == 8)) {
            return true;
         }
      } else if (column == 2 && (row == 0 || row == 8)) {
         return true;
      }

      return false;
   }

   /**
    * y is tested inclusively and x strictly; side 1's box lies at low x and side 0's at high x.
    */
   public final boolean isInOwnBox(Vec2 point) {
      if (point.y >= 5952 && point.y <= 17984) {
         if (this.side == 1) {
            if (point.x > 1280 && point.x < 7232) {
               return true;
            }
         } else if (point.x > 37184 && point.x < 43136) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Same as isInOwnBox with a shorter x range: it ends at 6080 for side 1 and starts at 38336 for
    * side 0.
    */
   public final boolean isInOwnInnerBox(Vec2 point) {
      if (point.y >= 5952 && point.y <= 17984) {
         if (this.side == 1) {
            if (point.x > 1280 && point.x < 6080) {
               return true;
            }
         } else if (point.x > 38336 && point.x < 43136) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Judged from the opponent's fields: home bias and rating gap first, then the opponent's goal
    * count against expectedGoals, then the closing rule.
    */
   public final boolean shouldPress() {
      boolean press = false;
      int ratingGap = this.opponent.rating - this.rating;
      int bias = Utils.mapRange(ratingGap, -2000, 2000, -10, 10);
      if (this.opponent.isHomeTeam()) {
         bias += Utils.randomInRange(1, 5);
      }

      // bias counts only in this test; a different goal count below overrides it either way.
      if (this.opponent.isHomeTeam() && this.opponent.isManagedTeam() && bias > 0) {
         press = true;
      }

      // For example, an opponent with goalCount 1 and expectedGoals 2 presses; with equal counts a
      // roll above 7500 presses, and otherwise the earlier result stands.
      if (this.opponent.goalCount < this.opponent.expectedGoals) {
         press = true;
      } else if (this.opponent.goalCount > this.opponent.expectedGoals) {
         press = false;
      } else if (Utils.randomInRange(0, this.opponent.rating) > 7500) {
         press = true;
      }

      // Trailing the opponent on expectedGoals while being at most one goal behind forces
      // pressing whatever was decided above.
      if (this.opponent.expectedGoals > this.expectedGoals && this.opponent.goalCount <= this.goalCount + 1) {
         press = true;
      }

      return press;
   }
}
