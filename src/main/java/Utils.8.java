import java.io.DataInputStream;
import javax.microedition.lcdui.CommandListener;

// Main game canvas: ball physics, pitch-zone checks, match flow and the goal log.
public final class Utils extends BaseCanvas implements Runnable, CommandListener
{
	private boolean active;
	public static boolean soundEnabled;
	public static boolean vibrationEnabled;
	private static boolean loaded = false;
	public static Utils instance;
	private int screenMode;
	private Sprite[] sprites;
	private Sprite currentSprite;
	private Menu currentMenu;
	private String[] menuLabels;
	private static Sprite sharedSprite;
	private static int[] lookupTable;
	private static Menu mainMenu;
	private static Menu pauseMenu;
	private static Menu optionsMenu;
	private static Menu teamMenu;
	private static Menu resultMenu;
	private static String[] texts;
	private static DataInputStream dataStream;
	private static byte[][] imageData;
	private static byte[] buffer;
	private static byte[][] chunkData;
	private static int[] chunkOffsets;
	private static byte[] readBuffer;
	private static byte[] tileData;
	private static final int[][] pairTables = new int[2][];
	private static final short[] shortTable = new short[24];
	public static int loadProgress;
	private static final int[] slotValues = new int[15];
	private static Sprite overlaySprite;
	private static byte[] mapData;
	private static byte[] mapFlags;
	private static int[] rgbBuffer;
	public static int pStarField;
	public static boolean finished;
	private static int playDelay;
	private static boolean holding;
	public static int foulCount;
	public static int elapsedTime;
	private static int countDelta;
	public static int state;
	public static Unit scorer;
	public static Vec2 ballTarget;
	private static int baseTick;
	private static int countdown;
	private static int actionCode;
	private static int actionTarget;
	private static Object actionData;
	private static int actionDecision;
	public static int activePtr;
	static Unit selectedUnit;
	private static boolean frozen2;
	public static int holdTicks;
	private static int endWait;
	public static Vec2 ballPos;
	public static Vec2 ballPrevPos;
	public static Vec2 ballVelocity;
	public static int ballHeight;
	public static int ballVerticalSpeed;
	public static boolean physicsPaused;
	private static Vec2[] crossPoint;
	private static Vec2[] pMomentum;
	public static Vec2[] kickDirs;
	public static Vec2[] pGroundHumps;
	private static Vec2[] kickPos;
	public static Game homeGame;
	public static Game awayGame;
	public static boolean ballLive;
	public static int controlled;
	private static int pSprite;
	private static int pMatchMode;
	public static int[] kickTimers;
	public static String eventLogHomeTemp;
	public static String eventLogAwayTemp;
	private static int eventLog;
	private static Game[] importExport;
	private static int[] matchData;
	private static String[] pControl;
	private static int pHumpProbe;


	public static Vec2 computeTargetPoint( int carryDist )
	{
		// Friction per tick: lighter while the ball is in the air
		int carryDir = ( ballHeight > 0 ) ? -1 : -8;

		Vec2 proj = new Vec2( ballVelocity.x, ballVelocity.y );
		int projLen = proj.length();

		// Clamp to the ticks left before friction stops the ball
		int half = -( projLen << 6 ) / carryDir;
		if ( carryDist > half )
			carryDist = half;

		int offX = multiplyFixed( ballVelocity.x, carryDist );
		int offY = multiplyFixed( ballVelocity.y, carryDist );

		// Position after the given ticks: p + v*t + a*t*t/2
		int scale = multiplyFixed( multiplyFixed( carryDist, carryDist ), carryDir ) / 2;
		Vec2 offset = ballVelocity.copy();
		offset.multiply( scale );

		Vec2 target = new Vec2( ballPos.x, ballPos.y );
		target.x += offX;
		target.y += offY;
		target.add( offset );
		return target;
	}

	public static void resetBallState()
	{
		ballVelocity.stop();
		ballHeight = 0;
		ballVerticalSpeed = 0;
	}

	public static void moveBallTo( Vec2 pos )
	{
		setBallPosition( pos.x, pos.y );
	}

	public static void setBallPosition( int x, int y )
	{
		ballPos.set( x, y );
		ballPrevPos.set( x, y );
		// The previous position moves too, so the goal-line segment test never treats a placement
		// as a crossing.
		resetBallState();
		ballTarget.set( x, y );
		resetPosition();
	}

	public static Vec2 getTeamName( int idx )
	{
		return pGroundHumps[idx];
	}

	public static Vec2 getMinBound( int idx )
	{
		return crossPoint[idx];
	}

	public static Vec2 getEndPointAt( int idx )
	{
		return pMomentum[idx];
	}

	public static Vec2 offsetMinBound( int idx, int px )
	{
		Vec2 pt = new Vec2( crossPoint[idx] );
		pt.y += multiplyFixed( px, 64 );
		return pt;
	}

	public static Vec2 offsetEndPoint( int idx, int px )
	{
		Vec2 pt = new Vec2( pMomentum[idx] );
		pt.y -= multiplyFixed( px, 64 );
		return pt;
	}

	public static Vec2 getKickPoint( int idx )
	{
		return kickDirs[idx];
	}

	static Vec2 getGridPoint( int idx )
	{
		return kickPos[idx];
	}

	static boolean isInCell( int idx, Vec2 fp )
	{		
		final int zoneW = 81;
		final int zoneH = 67;
		int gW          = 8;
		int gH          = 5;
		// Cells run 8 per row and start at 20 px, with 81 px columns. Example: idx 9 is column 1,
		// row 1, at (101, 87). The x test leaves a 10 px margin on each side.
		int x           = idx % gW;
		int y           = idx / gW;
		int xFP         = 20 + x * zoneW;
		int yFP         = 20 + y * zoneH;
		int xSize       = 10;
		int ySize       = 8;
		if ( ( fp.x >> 6 ) > ( xFP + xSize ) && ( fp.x >> 6 ) < ( xFP + zoneW - xSize ) && ( fp.y >> 6 ) > ( yFP + ySize ) && ( fp.y >> 6 ) < ( ( yFP + ( zoneH * gH ) ) - ySize ) )
		{
			return true;
		}
		return false;
	}

	static int getMaxPos()
	{
		return 21440;
	}

	static void setState( int newState, Game pRiver )
	{
		state = newState;
		ballLive = true;
		switch ( state )
		{
			case 1:
				ballVelocity.stop();
				break;
			// State 4 keeps the ball dead for a 35-tick wait.
			case 4:
				pMatchMode = 35;
				ballLive = false;
				ballVelocity.stop();
				break;
			// pRiver is read only in state 5, so other states may pass null.
			case 5:
				handleAction( 4, pRiver.side, null );
				break;
		}
	}

	public static boolean tickMatch()
	{
		if ( hasPendingAction() )
		{
			// Countdown before the pending action fires
			if ( ++countdown == 12 )
			{
				if ( activePtr == 5 )
				{
					activePtr = 0;
					selectedUnit.sendOrder( 14, 0, null );
				}

				if ( activePtr == 3 )
				{
					dispatchAction( 8, actionTarget, actionData );
				}
				else if ( actionDecision == 1 )
				{
					dispatchAction( 97, actionTarget, actionData );
				}
				else if ( actionDecision == 2 )
				{
					dispatchAction( 98, actionTarget, actionData );
				}
				else
				{
					dispatchAction( actionCode, actionTarget, actionData );
				}
				initFade( 240, 320, 0, 18, false );
				if ( actionCode == 9 )
				{
					return true;
				}
			}
			else if ( countdown < 12 )
			{
				stepFade();
			}
			else if ( countdown < 30 )
			{
				stepFade();
			}
			else
			{
				clearImage();
				countdown = -1;
				holding = false;
			}
		}
		// While holding, no team update, physics or event check runs this tick.
		if ( holding )
		{
			return false;
		}
		switch ( state )
		{
			case 4:
				// Decide whether the shootout is over once the wait runs out
				if ( --pMatchMode <= 0 )
				{
					switch ( pStarField )
					{
						case 2:
							if ( pSprite == 1 && awayGame.offsetA != homeGame.offsetA && ( awayGame.offsetA + awayGame.offsetB ) > 5 )
							{
								return true;
							}
							// While both sides have at most 5 in total, this ends early when one
							// side's offsetA exceeds 5 minus the other's offsetB. For example,
							// away offsetA 3 against home offsetB 3 gives 3 > 2.
							if ( ( awayGame.offsetA + awayGame.offsetB ) <= 5 && ( homeGame.offsetA + homeGame.offsetB ) <= 5 )
							{
								if ( awayGame.offsetA > ( 5 - homeGame.offsetB ) )
								{
									return true;
								}
								else if ( homeGame.offsetA > ( 5 - awayGame.offsetB ) )
								{
									return true;
								}
								
							}
							startTurn( 1 - pSprite );
							setState( 0, null );
							break;
						case 3:
							// Once either side reaches 5, the first difference in offsetA decides.
							if ( ( homeGame.offsetA + homeGame.offsetB ) >= 5 || ( awayGame.offsetA + awayGame.offsetB ) >= 5 )
							{
								if ( homeGame.offsetA != awayGame.offsetA )
								{
									return true;
								}
							}
							break;
						default:
							startTurn( 1 - pSprite );
							setState( 0, null );
							break;
					}
				}
				homeGame.refreshUnits();
				awayGame.refreshUnits();
				break;
			default:
				homeGame.update();
				awayGame.update();
				break;
		}

		if ( !physicsPaused )
		{
			ballPrevPos.copyFrom( ballPos );
			{
				// Gravity and bounce
				if ( ballHeight > 0 || ballVerticalSpeed > 0 )
				{
					ballVerticalSpeed -= 12;
					ballHeight += ballVerticalSpeed;
					if ( ballHeight <= 0 )
					{
						// The ball bounces only if it lands falling faster than 24. Slower
						// landings settle at rest. Each landing also scales the ground velocity by
						// pHumpProbe.
						if ( ballVerticalSpeed < -24 )
						{
							ballHeight = -multiplyFixed( ballHeight, 16 );
							ballVerticalSpeed = -multiplyFixed( ballVerticalSpeed, 16 );
						}
						else
						{
							ballHeight = 0;
							ballVerticalSpeed = 0;
						}
						ballVelocity.multiply( pHumpProbe );
					}
				}

				// Apply friction and move the ball
				int mag = ballVelocity.magnitude();
				if ( mag > 0 )
				{
					Vec2 scaledBall = ballVelocity.copy();
					scaledBall.scale( ballHeight > 0 ? -1 : -8 );
					ballVelocity.add( scaledBall );
					ballPos.add( ballVelocity );
					if ( ( homeGame.state == 11 ) || ( awayGame.state == 11 ) )
					{						
						int steer = computeSteer();
						// A steer inside ±99 nudges the x speed, e.g. 50 gives -8. Otherwise the
						// move is undone and the ball stopped.
						if ( steer < 100 && steer > -100 )
							ballVelocity.x += ( steer * -16 ) / 100;
						else
						{
							ballPos.subtract( ballVelocity );
							computeSteer();
							ballVelocity.set( 0, 0 );
						}

						// In this state the ball's y stays between the posts of goal 0.
						if ( ballPos.y < crossPoint[0].y )
						{
							ballPos.y = crossPoint[0].y;
						}
						else if ( ballPos.y > pMomentum[0].y )
						{
							ballPos.y = pMomentum[0].y;
						}
					}

					// Hard limits of the playing area, outside the pitch lines. Reaching one stops
					// the ball.
					if ( ballPos.y < 0 )
					{
						ballPos.y = 0;
						ballVelocity.stop();
					}
					else if ( ballPos.y > 24000 )
					{
						ballPos.y = 24000;
						ballVelocity.stop();
					}
					if ( ballPos.x < 0 )
					{
						ballPos.x = 0;
						ballVelocity.stop();
					}
					else if ( ballPos.x > 44416 )
					{
						ballPos.x = 44416;
						ballVelocity.stop();
					}
				}
			}
		}

		homeGame.tickLock();
		awayGame.tickLock();
		homeGame.tryIntercept();
		awayGame.tryIntercept();

		int matchEvent = 0;
		if ( ballLive )
		{
			// Goal detection via line-segment intersection
			Vec2 segmentFrom = ballPrevPos;
			Vec2 segmentTo = ballPos;
			int crossSide = 0;
			// Only a ball no higher than 600 can cross a goal line. Goal 0's line is tested first
			// and gives 1, goal 1 gives -1.
			if ( ballHeight <= 600 )
			{
				Vec2 intersection = Vec2.intersect( crossPoint[0], pMomentum[0], segmentFrom, segmentTo );
				if ( intersection != null )
				{
					crossSide = 1;
				}
				else
				{
					intersection = Vec2.intersect( crossPoint[1], pMomentum[1], segmentFrom, segmentTo );
					if ( intersection != null )
					{
						crossSide = -1;
					}
				}
			}
			matchEvent = crossSide;
			if ( crossSide != 0 )
			{
				String scorerName = "GS";
				scorer = ( awayGame.target != null ) ? awayGame.target : homeGame.target;
				if ( awayGame.state == 22 || awayGame.state == 20 )
				{
					scorerName = "PS";
					if ( scorer == null )
					{
						scorer = awayGame.units[awayGame.unitAt( 0 )];
					}
				}
				else if ( homeGame.state == 22 || homeGame.state == 20 )
				{
					scorerName = "PS";
					if ( scorer == null )
					{
						scorer = homeGame.units[homeGame.unitAt( 0 )];
					}
				}
				// Crossing the line of the scorer's own side is logged as an own goal for the
				// other side.
				if ( crossSide == 1 && scorer.game.side == 0 )
				{
					appendEvent( 1, scorer, "OG" );
				}
				else if ( crossSide == -1 && scorer.game.side == 1 )
				{
					appendEvent( 0, scorer, "OG" );
				}
				else
				{
					logEvent( scorer, scorerName );
				}
			}
			else
			{
				// Boundary detection (return code classifies the restart type)
				int ballZoneX = 0;
				// Crossing a touchline (y 1280 or 22720) gives ±3, signed by which team has a
				// target.
				if ( ballPrevPos.y >= 1280 && ballPos.y < 1280 )
				{
					ballZoneX = 1;
				}
				else if ( ballPrevPos.y < 22720 && ballPos.y >= 22720 )
				{
					ballZoneX = 1;
				}
				if ( ballZoneX != 0 )
				{
					if ( awayGame.target != null )
					{
						matchEvent = -3;
					}
					else
					{
						matchEvent = 3;
					}
				}
				else if ( ballPos.x < 1280 )
				{
					if ( awayGame.target != null )
					{
						matchEvent = 2;
					}
					else
					{
						matchEvent = -4;
					}
				}
				else if ( ballPos.x > 43136 )
				{
					if ( homeGame.target != null )
					{
						matchEvent = -2;
					}
					else
					{
						matchEvent = 4;
					}
				}
			}
		}

		// Act on event code
		switch ( matchEvent )
		{
			case 4:
			case -4:
				if ( matchEvent == -4 )
				{
					recordKick( homeGame, 0 );
				}
				else
				{
					recordKick( awayGame, 0 );
				}
				break;
			case -1:
			case 1:
				setAnimMode( ( matchEvent == -1 ? !isSpecialMode() : isSpecialMode() ) ? 1 : 2 );
				break;
		}

		// In modes 2 and 3 events are only tallied, and no restart follows.
		switch ( pStarField )
		{
			case 3:
			case 2:
			{
				switch ( matchEvent )
				{
					case -2:
					case 2:
					case -4:
					case 4:
						recordHit( false );
						break;
					case -1:
					case 1:
						recordHit( true );
						break;
				}
				return false;
			}
		}

		// Resolve event - move players, redirect play
		switch ( matchEvent )
		{
			case -4:
				addTime( 3 );
				awayGame.command( 24, awayGame.side, null );
				homeGame.command( 24, awayGame.side, null );
				state = 0;
				break;
			case 4:
				addTime( 3 );
				awayGame.command( 24, homeGame.side, null );
				homeGame.command( 24, homeGame.side, null );
				state = 0;
				break;
			case -3:
				handleAction( 3, homeGame.side, null );
				break;
			case 3:
				handleAction( 3, awayGame.side, null );
				break;
			case 1:
				ballLive = false;
				awayGame.roundCount++;
				setControlled( homeGame );
				recordKick( awayGame, 2 );
				awayGame.command( 11, 0, null );
				homeGame.command( 12, 0, null );
				addTime( 10 );
				break;
			case -1:
				ballLive = false;
				homeGame.roundCount++;
				setControlled( awayGame );
				recordKick( homeGame, 2 );
				homeGame.command( 11, 0, null );
				awayGame.command( 12, 0, null );
				break;
			case -2:
				handleAction( 2, ballPos.y < 12000 ? 2 : 3, null );
				break;
			case 2:
				handleAction( 2, ballPos.y < 12000 ? 0 : 1, null );
				break;
		}

		// foulCount counts live, unheld ticks and serves as the match clock checked below.
		if ( ballLive && holdTicks == 0 )
		{
			++foulCount;
			if ( awayGame.target != null )
			{
				recordKick( awayGame, 12 );
			}
			if ( homeGame.target != null )
			{
				recordKick( homeGame, 12 );
			}
		}

		// Drop the oldest entry of the event log after a while
		if ( ++elapsedTime > ( baseTick + 30 ) && eventLog > 0 )
		{
			--eventLog;
			for ( int i = 0; i < eventLog; ++i )
			{
				importExport[i] = importExport[i + 1];
				matchData[i] = matchData[i + 1];
				pControl[i] = pControl[i + 1];
			}
			pControl[eventLog] = null;
			processQueue();
		}

		if ( pStarField == 2 )
		{
			return false;
		}
		else if ( state == 6 )
		{
			if ( finished && frozen2 )
			{
				return true;
			}
			// Action 9 fires once, 70 ticks after the end whistle. The match returns true only
			// when finished and frozen2 are both set.
			if ( ++endWait == 70 )
			{
				handleAction( 9, 0, null );
			}
			return false;
		}

		// End of the match once the clock passes the playing time
		if ( foulCount > ( playDelay + countDelta ) )
		{
			ballLive = false;
			enqueueLayer( 520, null, null );
			state = 6;
			endWait = 0;
			awayGame.resetPositions();
			homeGame.resetPositions();
		}
		return false;
	}

	public static void restartCountdown()
	{
		countdown = 12;
		holding = true;
	}

	public static Vec2 makeKickPoint( int variant )
	{
		Vec2 r = new Vec2();
		switch ( variant )
		{
			// The four pitch corners, with variants 0..3. Any other value returns the default
			// Vec2.
			case 0:
				r.set( 1280, 1280 );
				break;
			case 1:
				r.set( 1280, 22720 );
				break;
			case 2:
				r.set( 43136, 1280 );
				break;
			case 3:
				r.set( 43136, 22720 );
				break;
		}
		return r;
	}

	static void resetLineups()
	{
		awayGame.resetUnits();
		homeGame.resetUnits();
	}

	/**
	 * Pitch lines in fixed point (value >> 6 is pixels), so 1280 is 20 px and 43136 is 674 px.
	 */
	public static boolean isInPitch( Vec2 pos )
	{
		if ( pos.x < 1280 || pos.x > 43136 || pos.y < 1280 || pos.y > 22720 )
		{
			return false;
		}
		return true;
	}

	// Returns -1 or 1 when the position is past a goal line between its posts, else 0
	static int sideOfBall( Vec2 pos )
	{
		// Only positions strictly between the posts count.
		if ( pos.x < 1280 )
		{
			if ( pos.y > crossPoint[1].y && pos.y < pMomentum[1].y )
			{
				return -1;
			}
		}
		else if ( pos.x > 43136 )
		{
			if ( pos.y > crossPoint[0].y && pos.y < pMomentum[0].y )
			{
				return 1;
			}
		}
		return 0;
	}

	static boolean isInRightArea( Vec2 pos )
	{
		// A box 2176 units deep inside each goal line, with y between 9184 and 14816 exclusive.
		if ( pos.y > 9184 && pos.y < 14816 )
		{
			if ( pos.x > 40960 )
			{
				return true;
			}
		}
		return false;
	}

	static boolean isInLeftArea( Vec2 pos )
	{
		if ( pos.y > 9184 && pos.y < 14816 )
		{
			if ( pos.x < 3456 )
			{
				return true;
			}
		}
		return false;
	}

	public static void setControlled( Game game )
	{
		if ( game == homeGame )
		{
			controlled = 2;
		}
		else if ( game == awayGame )
		{
			controlled = 1;
		}
		else
		{
			controlled = 0;
		}
	}

	/**
	 * This matches by side, not by identity, so it assumes home is side 0 and away is side 1.
	 */
	public static boolean isControlled( Game game )
	{
		if ( controlled == 2 )
		{
			if ( game.side == 0 )
			{
				return true;
			}
			return false;
		}
		else if ( controlled == 1 )
		{
			if ( game.side == 1 )
			{
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	public static void logEvent( Unit play, String header )
	{
		int side = 0;
		if ( play.game.side == 1 )
		{
			side = 1;
		}
		appendEvent( side, play, header );
	}

	// Adds a goal entry (type, scorer and match minute) to one side's log
	private static void appendEvent( int side, Unit play, String header )
	{
		int[] clockParams;
		String text = header + " ";
		text += ( play == null ) ? "Own Goal" : play.profile.name;
		text += " ";
		// This compares references, so only the "PS" literal skips the minute. Penalty entries
		// carry no match time.
		if ( header != "PS" )
		{
			// Append time and extra time
			clockParams = instance.clock.getTimes( elapsedTime, true );

			text += ( "" + clockParams[0] ) + "'";
			if ( clockParams[2] != 0 )
			{
				text += ( "+" + clockParams[2] ) + "'";
			}
		}

		// In special mode the sides swap before the entry is written.
		if ( isSpecialMode() )
		{
			side = 1 - side;
		}

		// Each goal writes its text to one list and an empty field to the other, so the home and
		// away lists stay aligned entry for entry.
		if ( side == 1 )
		{
			eventLogAwayTemp += ",";
			eventLogHomeTemp += text;
			eventLogHomeTemp += ",";
		}
		else
		{
			eventLogHomeTemp += ",";
			eventLogAwayTemp += text;
			eventLogAwayTemp += ",";
		}
	}

	public static void recordKick( Game pPlinth, int k )
	{
		int kfrt;
		if ( pPlinth.side == 1 )
		{
			kfrt = k | ( isSpecialMode() ? 0 : 1 );
		}
		else
		{
			kfrt = k | ( isSpecialMode() ? 1 : 0 );
		}

		// k is 0, 2 or 12, so its low bit is free. OR-ing in the side bit gives one counter per
		// team, and special mode flips that bit.
		kickTimers[kfrt]++;
	}

	public static int getZoneIndex()
	{
		// Column from the x position
		int xZone = ( ballPos.x - 1280 ) >> 6;
		xZone /= 173;
		if ( xZone < 0 )
		{
			xZone = 0;
		}
		else if ( xZone > 3 )
		{
			xZone = 3;
		}
		xZone = 3 - xZone;
		// Row from the y position
		int yZone = ( ballPos.y - 1280 ) >> 6;
		yZone /= 125;
		if ( yZone < 0 )
		{
			yZone = 0;
		}
		else if ( yZone > 2 )
		{
			yZone = 2;
		}
			
		// Index 0..11. With row 1 the example above gives 2*3 + 1 = 7.
		return ( xZone * 3 ) + yZone;
	}
}
