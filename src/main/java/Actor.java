import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * {@code Actor} holds the state of one moving object on the pitch: its flight simulation,
 * the scoring of a shot's landing area and the aiming at a target. The static fields are shared
 * by every Actor, and kind 0 keeps the ball's height, vertical speed and flight counters in them.
 * The class also holds the packed-nibble helpers, fixed-point vector helpers, sine and cosine
 * table lookup, and the behaviour state machine.
 */
public final class Actor
{
    // positions, speeds and sizes are fixed point with 7 fractional bits
    private static final int FIXED_POINT_BIT_POS = 7;

    /**
     * Runner (kind 10) states that think() and updateState() switch on; fielders and the ball keep
     * plain numbers in the same state field, with meanings of their own.
     */
    private static final int STATE_START_RUN   = 1;
    private static final int STATE_RUNNING     = 2;
    private static final int STATE_ON_BASE     = 3;
    private static final int STATE_TROTTING    = 4;
    private static final int STATE_TROT_DONE   = 6;
    private static final int STATE_WALKING_OFF = 7;
    private static final int STATE_STOPPING    = 8;

    /**
     * Bits named for runner logic. FLAG_UNFIELDED is also tested on the ball's flags, and much of
     * the code writes the same bits as bare literals, so search for both forms before changing
     * one.
     */
    private static final int FLAG_NOT_DEFINITIVE_POSITION = 1;
    private static final int FLAG_ON_BASE                 = 4;
    private static final int FLAG_UNFIELDED               = 256;
    private static final int FLAG_THROWN                  = 512;
    private static final int FLAG_INVULNERABLE            = 0x1000;

    /**
     * Trace words filled by setPackedBit: buffer[0] holds the highest word index written so far
     * and buffer[1..4] hold eight 4-bit codes each. update() replaces the array at the start of
     * every tick.
     */
    public int[] buffer;

    /**
     * When true, render() draws each actor's trace as hex text at its screen position.
     */
    public static boolean debugOverlay = false;

    /**
     * Quarter-wave table filled by loadSineTable. The lookups read indices 0..128, so it must hold
     * at least 129 entries, and callers shift products right by 16, so entries are used as 16-bit
     * fractions.
     */
    public static int[] sineTable;

	/** Kind of actor; values 7 to 9 are the outfielders (isOutfielder). */
    public int type;

    /**
     * Pool index of this actor. It equals type, except that a runner takes the first free index
     * from 10 to 13; tagUpRunners and safeRunnerSlot store these slot numbers.
     */
    public int slot;

	/** Current position. */
    public int posX;

    /**
     * Fixed point like posX. In the field view home plate sits at y 57600 and second base at
     * 39040, so a smaller y is farther from home; pitches run in their own range, from the release
     * row 16512 to the plate row 24832.
     */
    public int posY;

	/** Height component subtracted from {@link #posY} to get {@link #altitude}. */
    public static int ballHeight;

	/** Current velocity. */
    public int velX;

    public int velY;

	/** Velocity of {@link #ballHeight}. */
    public static int ballVelZ;

	/** Target position. */
    public int targetX;

    /**
     * For a pitch, startPitch first reads this to derive targetHeight and then overwrites it with
     * the plate row 24832, so the order of those two steps matters.
     */
    public int targetY;

    /**
     * Height the pitch should reach at the plate. startPitch turns the gap to ballHeight into
     * ballVelZ, and pickTargetZone or pickRandomTarget may choose it.
     */
    public static int targetHeight;

    /**
     * Waypoint used with flag 0x100000: when a state-2 move ends with that flag, the actor moves
     * on to pathX/pathY instead of stopping. moveTo rewrites flags, so the waypoint is used for
     * one hop only.
     */
    public int pathX;

    public int pathY;

    /**
     * Catch spot of the current batted ball: where the trial flight first descends through height
     * 2133, or its end point when it never does. Fielders run here for fly balls.
     */
    public static int catchX;

    public static int catchY;

    /**
     * Point where the trial flight in simulatePath ended, on the ground or at a wall.
     */
    public static int landingX;

    public static int landingY;

	/** {@code posY - ballHeight}, updated in {@link #advance()}. */
    public static int altitude;

	/** Random sideways pattern used while simulating state 6. */
    public static short[] curvePattern = new short[20];

    /**
     * Index of the next curvePattern entry for a state-6 pitch; reset to 0 when that pitch is set
     * up and raised once per pattern step.
     */
    public static int curveIndex;

	/** Step of the first simulated position above 23424, minus 5. */
    public static int swingWindowStart;

	/** Last simulated step at or below 26240, minus 3. */
    public static int swingWindowEnd;

    /**
     * Reset to 0 when a pitch is set up; updateStatusMessage compares it with swingWindowStart and
     * swingWindowEnd.
     */
    public static int pitchFrame;

    /**
     * Message picked by updateStatusMessage; cleared when the batter's follow-through animation 5
     * starts.
     */
    public static String statusMessage;

    /**
     * Batter swing counter. A swing sets it to 1, later ticks raise it, the follow-through sets 15
     * and setIdleFrame sets 0; chooseShot adds power at 15 or more and the contact test in update
     * changes once it exceeds 3.
     */
    public static int step;

    public static int lastBlockId;

    /**
     * Base (1 to 4) picked by the last directional throw key, reused when the throw is released
     * after the windup animation starts.
     */
    public static int throwBase;

    /**
     * Launch spot of the trial flight, written by chooseShot as home plate.
     */
    public static int startX;

    public static int startY;

    public static int savedBallVelZ;

	/** Per-step acceleration of {@link #velX}, {@link #velY} and {@link #ballVelZ}. */
    public static int accelX;

    public static int accelY;

    public static int accelZ;
	/** Extra per-step acceleration applied by the current state. */
	public static int stepDelta;

    /**
     * Ball drawing size in fixed point: setSize writes size << 7 and updateBallSize grows it by
     * sizeGrowth each step. Other kinds keep the constructor's startCode here.
     */
    public int width;

    /**
     * Kept equal to width by setSize and updateBallSize; render draws the ball's shadow at half
     * this height.
     */
    public int height;

    /**
     * Meaning depends on the last writer: setStepVector leaves the perspective-weighted path
     * length in whole units, simulatePath the ground length of the trial flight, and
     * measureProgress a fixed-point distance shifted left by 7 more.
     */
    public int distance;

	/** Number of steps the flight takes. */
    public int duration;

    /**
     * Ease-in counter: moves are scaled by rampStep/13 until it reaches 13, so setting it to 13
     * skips the ease-in. slowToStop reuses it as a countdown from 5.
     */
    public int rampStep;

    /**
     * Per-kind state: for the ball it is the pitch type (0..7) or a flight phase (9..13); for
     * fielders it is the runStateMachine case (0, 2..6); for runners it holds the STATE_
     * constants.
     */
    public int state;

	/** State flags (bitmask). */
    public int flags;

    /**
     * Base the runner last stood on: 1 to 3, or 4 for home. tagUpRunners is indexed with
     * currentBase - 1, so that only works for 1 to 3.
     */
    public int currentBase;

    /**
     * Base the runner is heading for; equal to currentBase means going back. For fielders
     * coverBase stores the base being covered here.
     */
    public int targetBase;

    /**
     * Fielders: 1 moves with the pad, 2 aims and throws with the pad, 3 is a dive or jump in
     * progress. Runners use it as a counter raised on every arrival, set to 0 by orders, and
     * compared with 30 in changeHeading.
     */
    public int controlMode;

    /**
     * Keypad-style direction 1..9 with 5 or 8 as neutral; chooseFrame maps it to a standing frame
     * and chooseHeading to a dive velocity, and the batter kind stores its aim here.
     */
    public int padDirection;

    /**
     * Shared by several meanings: shot power in chooseShot, a runner's base rotation (128, 256,
     * 384, 512) plus its progress read by getOccupiedBase, the saved velX in stopAndLeave, and a
     * random 0..5 after pickUpBall.
     */
    public int angle;

    /**
     * Runner key rank 2, 4 or 8, matched against the keys tested in update and updateState;
     * stopAndLeave reuses it for the saved velY.
     */
    public int rank;

    /**
     * Set once a state-3 pitch has halved its speeds, so the halving happens once per pitch;
     * cleared past row 204 and in resetToMound.
     */
    public boolean slowed;

    public boolean drawEnabled;

    public boolean updateEnabled;

    /**
     * For fielders, true means update() takes player input instead of running the AI. For runners,
     * true means updateState handles the keys. Cleared when a throw is released.
     */
    public boolean userSelected;

    /**
     * pickUpBall and releaseThrow write this on actorPool[type], which is this actor for fielders
     * because their slot equals their type.
     */
    public boolean holdsBall;

	/** Animation data; index 5 holds the current animation. */
    public int[] attributes;

    /**
     * 0 until the pitch first passes row 24832, then 1 if it crossed inside the strike box and 2
     * otherwise. Reset past row 204 and in resetToMound.
     */
    public static int strikeZoneResult = 0;

    /**
     * Type of the fielder that threw the ball, or -1 when nobody did. The catch scan skips this
     * type and the throw launch reads its throwSpeed.
     */
    public static int throwerId = -1;

    /**
     * Runners created minus runners put out; several choices treat 0 as bases empty.
     */
    public static int runnerCount;

	/** Amount added to {@link #width} each step. */
    public static int sizeGrowth;

    /**
     * Distance value after power, bonus and a random term, passed to calcDistanceScale to get the
     * pitch speed.
     */
    public static int pitchSpeed;

    /**
     * Horizontal shot angle in table steps (512 per turn, so 64 is 45 degrees); positive values
     * also set facingRight.
     */
    public static int sprayAngle;

    /**
     * Vertical launch angle in table steps; 128 (straight up) or more is past vertical, so the
     * horizontal direction is mirrored.
     */
    public static int verticalAngle;

    /**
     * Pitch mid-flight countdown, half of duration when a pitch starts; chooseShot also subtracts
     * it from bandScore.
     */
    public static int stepCountdown;

    /**
     * Pitch break strength from pitchWeights, adjusted for fatigue and skill. chooseShot also adds
     * angle * power >> 7 to the shot power.
     */
    public static int power;

    /**
     * Extra value that evaluatePitch sets when pitch types alternate A-B-A-B.
     */
    public static int bonus;

    /**
     * Percent chance the computer batter swings, set by evaluatePitch and rolled each tick near
     * the plate.
     */
    public static int swingChance;

	/** Evaluation score of the current move. */
    public static int contactChance;

	/** Index of the next entry in {@link #pitchHistory}. */
    public static int pitchHistoryIndex;

	/**
	 * History of recorded moves. Each entry holds the landing cell in the low
	 * four bits, 0x10 for the front zones and {@code state - 1} from bit 5.
	 */
    public static byte[] pitchHistory = new byte[5];

    /**
     * Ticks a ball-holding fielder has spent on a base; survivesTag turns it, capped at 5, into
     * the out chance. Reset on every pick-up.
     */
    public static int baseHoldTicks;

    /**
     * Decremented on every player-controlled fielder tick; a dive needs it at 0 or below, and
     * finishing a dive or jump sets it to 30.
     */
    public static int cooldownTicks;

    /**
     * Set when a batted ball lands fair or hits the wall; a runner reaching home then scores
     * through applyHit in updateState.
     */
    public static boolean aimed;

    /**
     * True when the last shot went to a positive sprayAngle; picks fielder 4 (true) or 6 as the
     * relay target.
     */
    public static boolean facingRight;

    /**
     * Throw strength: 64 is the baseline and render adds 11 per frame while the throw key is held.
     * Below 128 (with summaryShown false) it scales the throw's speed and lift by throwPower/128.
     */
    public static int throwPower = 64;

	/** The ballActor actor. */
    public static Actor ballActor;

    /**
     * Unit vector (length 128) perpendicular to the batted ball's ground direction, built as
     * (velY, -velX). Its dot product with an offset from the ball gives the signed distance from
     * the flight line.
     */
    public static int[] shotNormal = new int[2];

    /**
     * Slot of a runner just called safe by survivesTag. The next tag scan skips that runner once
     * and then resets this to -1.
     */
    public static int safeRunnerSlot = -1;

    /**
     * Batter power: unitStats[..][12] times 47.
     */
    public int hitPower;

    public int rating;

    /**
     * Fixed-point distance per tick: 300 plus 4 per speed stat point.
     */
    public int runSpeed;

    public int stealChance;

    public int diagonalSpeed;

    /**
     * Fixed-point throw speed: 990 plus 25 per throwing stat point, halved for outfielders when
     * summaryShown is set.
     */
    public int throwSpeed;

    /**
     * Row of GameScreen.unitStats for this actor's player, computed as team * 20 + lineup entry.
     */
    public int unitIndex;

    public int battingSlot;

    /**
     * Batting side from unitStats[..][15]; compared with pitcherHand and used to swap the inner
     * and outer columns in the contact test.
     */
    public int side;

    public int colorVariant;

    // Stores a 4-bit value at nibble position 'bit'; buffer[0] holds the highest word in use.
    private void setPackedBit(int value, int bit) {
        // Eight codes per word. Example: position 14 lands in buffer[2] at shift 24.
        int index = 1 + bit / 8;
        int shift = bit % 8 * 4;
        // Positions above 28 are dropped; position 28 itself lands in buffer[4] at shift 16.
        if (bit > 28) {
            return;
        }
        // Codes are ORed in, so writing one position twice in a tick merges the bits, and a value
        // above 15 would spill into the next nibble.
        buffer[index] |= value << shift;
        buffer[0] = Math.max(index, buffer[0]);
    }

    /**
     * A fresh zeroed array gives each update an empty trace.
     */
    private void allocPacked() {
        buffer = new int[5];
    }

    private static String bitsToHex(int[] bits) {
        StringBuffer sb = new StringBuffer();
        // Words are printed from buffer[0] down to 1, each padded to eight hex digits and joined
        // with "|", so the highest word comes first; an empty trace prints an empty string.
        for (int k = bits[0]; k >= 1; k--) {
            String hex = Integer.toHexString(bits[k]);
            if (sb.length() > 0) sb.append("|");
            for (int pad = 0; pad < 8 - hex.length(); pad++) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    // Square root in 7-bit fixed point by eight Newton iterations.
    private static int fixedSqrt(int value) {
        int result;
        // Zero and negative input return 0, which also keeps the divisions below away from a zero
        // guess.
        if (value < 0 || value == 0) {
            return 0;
        }
        // The first guess is the mean of value and 1.0. Each later line is one Newton step, (g +
        // value/g) / 2, where the value/g term stays in 7-bit fixed point through the << 14 and >>
        // 7 pair.
        int guess1 = (value + 128) >> 1;
        // Example: value 512 (4.0) gives a first guess of 320, then (320 + 204) >> 1 = 262, and
        // further steps settle at 256 (2.0).
        int guess2 = (guess1 + (int) (((long) value << 14) / guess1 >> 7)) >> 1;
        int guess3 = (guess2 + (int) (((long) value << 14) / guess2 >> 7)) >> 1;
        int guess4 = (guess3 + (int) (((long) value << 14) / guess3 >> 7)) >> 1;
        int guess5 = (guess4 + (int) (((long) value << 14) / guess4 >> 7)) >> 1;
        int guess6 = (guess5 + (int) (((long) value << 14) / guess5 >> 7)) >> 1;
        int guess7 = (guess6 + (int) (((long) value << 14) / guess6 >> 7)) >> 1;
        int guess8 = (guess7 + (int) (((long) value << 14) / guess7 >> 7)) >> 1;
        result = (guess8 + (int) (((long) value << 14) / guess8 >> 7)) >> 1;
        return result;
    }

    // The table holds one quarter wave; 512 steps make a full turn.
    private static int sinFromTable(int angle) {
        int index;
        // The angle is wrapped with & 511, so negative angles work too: -1 becomes 511 and returns
        // -sineTable[1]. The four branches mirror the quarter wave into the other quadrants; 200
        // reads sineTable[56].
        if ((index = angle & 511) < 128) {
            return sineTable[index];
        } else if (index < 256) {
            return sineTable[256 - index];
        } else if (index < 384) {
            return -sineTable[index - 256];
        } else {
            return -sineTable[512 - index];
        }
    }

    private static int cosFromTable(int angle) {
        int index;
        // Cosine reads the same table shifted by a quarter turn: angle 0 returns sineTable[128],
        // the peak, and angle 128 returns sineTable[0].
        if ((index = angle & 511) < 128) {
            return sineTable[128 - index];
        } else if (index < 256) {
            return -sineTable[index - 128];
        } else if (index < 384) {
            return -sineTable[384 - index];
        } else {
            return sineTable[index - 384];
        }
    }

    public static void loadSineTable(byte[] bytes) {
        // One int per four bytes, read with GameScreen.readInt.
        sineTable = new int[bytes.length / 4];
        for (int i = 0; i < bytes.length; i += 4) {
            sineTable[i >> 2] = GameScreen.readInt(bytes, i);
        }
    }

    private static int vectorMagnitude(int[] vec) {
        // An axis-aligned vector skips the square root and its rounding.
        if (vec[0] == 0) {
            return Math.abs(vec[1]);
        } else if (vec[1] == 0) {
            return Math.abs(vec[0]);
        } else {
            // Squares are taken in 64-bit and shifted back to fixed point before the root.
            // Example: (384, 512), that is (3, 4), gives 1152 + 2048 = 3200 (25.0), and the root
            // returns 640 (5.0).
            return fixedSqrt((int) ((long) vec[0] * vec[0] >> 7) + (int) ((long) vec[1] * vec[1] >> 7));
        }
    }

    private static void vectorSubtract(int[] vec, int[] rhs) {
        vec[0] -= rhs[0];
        vec[1] -= rhs[1];
    }

    private static void normalizeVector(int[] vec) {
        int magnitude;
        // Scales the vector to length 128 (1.0); a zero vector stays zero. Example: (384, 512)
        // becomes (76, 102).
        if ((magnitude = vectorMagnitude(vec)) != 0) {
            vec[0] = (int) (((long) vec[0] << 14) / magnitude >> 7);
            vec[1] = (int) (((long) vec[1] << 14) / magnitude >> 7);
        } else {
            vec[0] = 0;
            vec[1] = 0;
        }
    }

    private static int dotProduct(int[] vec, int[] rhs) {
        // Fixed-point dot product; the 64-bit products keep large positions from overflowing
        // before the shift.
        return (int) ((long) vec[0] * rhs[0] >> 7) + (int) ((long) vec[1] * rhs[1] >> 7);
    }

    private static void scaleVector(int scale, int[] vec) {
        // scale is fixed point, so 128 leaves the vector unchanged and 256 doubles it.
        vec[0] = (int) ((long) vec[0] * scale >> 7);
        vec[1] = (int) ((long) vec[1] * scale >> 7);
    }

    /**
     * AI for fielders (kinds 1 to 9), run from update() when summaryShown is set or the fielder is
     * not player controlled. standingBase is the getBaseAt() result taken at the start of that
     * update, before any movement. The state field selects the behaviour: 0 standing idle, 2
     * moving to a target, 3 ready, 4 throwing, 5 waiting for a throw, 6 waiting after a blocked
     * move.
     */
    private void runStateMachine(int standingBase) {
        switch (state) {
            case 0:
                // State 0: standing idle. Trace position 14 records the state and 15 the branch.
                setPackedBit(6, 14);
                if (GameScreen.gameState == 13 || GameScreen.gameState == 14) {
                    // In game states 13 and 14, id 48 is the one queued below from ids under 8.
                    // When it finishes, the actor turns toward actorPool[1].
                    if (attributes[5] == 48) {
                        if (GameScreen.isAnimationDone(attributes)) {
                            setPackedBit(1, 15);
                            GameScreen.playAnimation(attributes, addOctant(GameScreen.actorPool[1].posX - posX, GameScreen.actorPool[1].posY - posY, 8));
                        } else {
                            setPackedBit(2, 15);
                        }
                    } else if (attributes[5] < 8) {
                        setPackedBit(3, 15);
                        GameScreen.queueAnimation(attributes, 48, false);
                    } else {
                        setPackedBit(4, 15);
                    }
                } else if (attributes[5] == 8) {
                    setPackedBit(6, 15);
                } else {
                    // Any other animation is replaced by the standing animation 8, or by 12 for
                    // type 2 and in game state 34.
                    setPackedBit(5, 15);
                    if (type != 2 && GameScreen.gameState != 34) {
                        GameScreen.queueAnimation(attributes, 8, false);
                        break;
                    } else {
                        GameScreen.queueAnimation(attributes, 12, false);
                        break;
                    }
                }
                break;
            // State 6: waiting after a move was stopped at the boundary, and nothing is done while
            // a dialog is open.
            case 6:
                setPackedBit(5, 14);
                if (!GameScreen.isDialogOpen) {
                    // Once the ball has touched the ground (its flag 1 clear) the fielder runs to
                    // it as a ball chase (flags 128).
                    if ((ballActor.flags & 1) == 0) {
                        setPackedBit(1, 15);
                        moveTo(ballActor.posX, ballActor.posY);
                        flags = 128;
                        break;
                    } else if (attributes[5] == 48) {
                        // Wait for the animation to complete
                        if (GameScreen.isAnimationDone(attributes)) {
                            // chooseFrame only changes the animation, so the fielder stays in
                            // state 6 with its idle frame.
                            setPackedBit(5, 15);
                            chooseFrame();
                        } else {
                            setPackedBit(6, 15);
                        }
                    } else {
                        int d;
                        // Acts only within a squared distance of 28800 (about 169.7) and only once
                        // ballHeight passes 2560.
                        if ((d = (ballActor.posX - posX) * (ballActor.posX - posX) + (ballActor.posY - posY) * (ballActor.posY - posY)) < 28800 && ballHeight > 2560) {
                            setPackedBit(3, 15);
                            GameScreen.queueAnimation(attributes, 48, false);
                        } else {
                            setPackedBit(4, 15);
                        }
                    }
                } else {
                    setPackedBit(7, 15);
                }
                break;
            // State 2: moving toward targetX/targetY for duration ticks. flags gives the reason:
            // 64 plain move, 128 ball chase, 256 covering targetBase, 1024 intercept, 2/4/8
            // cutoff.
            case 2:
                setPackedBit(1, 14);
                // 1152 is bits 128 and 1024. Either one together with holdsBall ends the move at
                // once, before the duration countdown below.
                if (((flags & 1152) != 0) && holdsBall) {
                    state = 3;
                    setPackedBit(1, 15);
                    flags = 16;
                    break;
                } else if (((ballActor.flags & 1) != 0) || (flags & 128) == 0) {
                    // A fielder holding the ball while covering a base may throw again from here;
                    // findSlotByCode returns a nonzero pool index when a fielder is assigned to
                    // that base.
                    if (holdsBall && (flags & 256) != 0) {
                        if (GameScreen.findSlotByCode(targetBase) > 0) {
                            Actor unit;
                            // runnerOnBase finds the runner bound for targetBase; with none, the
                            // fielder throws to its own target only when running there would take
                            // more than the throw time plus 5 ticks.
                            if ((unit = GameScreen.runnerOnBase(targetBase, null)) == null) {
                                // Squares of fixed-point offsets, so distance comes out in fixed
                                // point and distance / throwSpeed is a tick count. Example: 12800
                                // at throwSpeed 1240 gives 10 ticks, so the throw needs duration
                                // above 15.
                                distance = isqrt((targetX - posX) * (targetX - posX) + (targetY - posY) * (targetY - posY));
                                // throwSpeed must be nonzero here. A route is replanned only when
                                // more than distance / throwSpeed + 5 ticks remain.
                                if (duration > distance / throwSpeed + 5) {
                                    setPackedBit(4, 15);
                                    throwTo(targetX, targetY);
                                } else {
                                    setPackedBit(5, 15);
                                }
                            } else if ((unit.velX > 0 && velX > 0) || (unit.velX < 0 && velX < 0)) {
                                // A runner moving the same horizontal way as this fielder: throw
                                // to its own target when the runner is under 16 + angle ticks from
                                // arriving (angle holds 0..5 from pickUpBall) and not bound for
                                // the base this fielder stands on. Otherwise throw to the base
                                // maxRank() reports, if that is past the runner's next base.
                                if (unit.duration < 16 + angle && standingBase != unit.targetBase) {
                                    setPackedBit(6, 15);
                                    throwTo(targetX, targetY);
                                } else {
                                    int spawnCode;
                                    if ((spawnCode = GameScreen.maxRank()) > unit.currentBase + 1) {
                                        setPackedBit(7, 15);
                                        throwToBase(spawnCode);
                                    } else {
                                        setPackedBit(8, 15);
                                    }
                                }
                            } else if ((flags & 262144) != 0) {
                                // Bit 0x40000 is the urgent mark added by coverBase(base, true).
                                setPackedBit(9, 15);
                                throwToBase(targetBase);
                            } else {
                                setPackedBit(10, 15);
                            }
                        } else {
                            setPackedBit(11, 15);
                        }
                    } else {
                        setPackedBit(12, 15);
                    }
                } else if (type != 1 || (ballActor.flags & 512) != 0 || GameScreen.currentTeam.attributes[5] == 2 || !checkBallPassed()) {
                    // This branch is a ball chase with the ball on the ground; the fielder keeps
                    // re-aiming at the ball each tick, so the move never runs out while the ball
                    // rolls.
                    setPackedBit(3, 15);
                    // The follow point is offset from ballActor by 1066 in y.
                    moveTo(ballActor.posX, ballActor.posY + 1066);
                    flags = 128;
                } else {
                    setPackedBit(2, 15);
                    returnToPosition();
                }
                // duration is tested before the decrement, so a move set up with duration N ends
                // on the tick after N steps, and a waiting move keeps going more negative.
                if (duration-- <= 0) {
                    // Bit 1048576 (2^20) sends the actor to pathX, pathY instead of ending the
                    // move.
                    if ((flags & 1048576) != 0) {
                        setPackedBit(5, 17);
                        moveTo(pathX, pathY);
                    } else {
                        setPackedBit(6, 17);
                        // In game state 8 a fielder that finishes a move is hidden and stops
                        // updating.
                        if (GameScreen.gameState == 8) {
                            setPackedBit(1, 18);
                            updateEnabled = false;
                            drawEnabled = false;
                        } else if ((flags & 4096) != 0 && GameScreen.isAnimationDone(attributes) == false) {
                            setPackedBit(2, 18);
                        } else {
                            // Arrival: pick the standing frame, then act on why the move was made.
                            chooseFrame();
                            // A ball chase that ended without the ball runs again at a ball
                            // already on the ground. When the ball is still in the air, type 2 or
                            // a fielder the ball has not passed faces it with animation 40 +
                            // direction and waits in state 5.
                            if ((flags & 128) != 0 && holdsBall == false) {
                                if ((ballActor.flags & 1) == 0) {
                                    setPackedBit(3, 18);
                                    GameScreen.clearFielderHold();
                                    moveTo(ballActor.posX, ballActor.posY);
                                    flags = 128;
                                } else if (type == 2 || checkBallPassed() == false) {
                                    GameScreen.playAnimation(attributes,
                                            addOctant(ballActor.posX - posX,
                                                    ballActor.posY - posY, 40));
                                    GameScreen.resetFielders(true, -1);
                                    if (GameScreen.summaryShown) {
                                        setPackedBit(5, 18);
                                    } else {
                                        setPackedBit(4, 18);
                                        GameScreen.moveCameraTo(0, 0, this, true);
                                    }
                                    state = 5;
                                    flags = 16;
                                } else {
                                    setPackedBit(6, 18);
                                }
                            } else if ((flags & 1024) == 0 || holdsBall) {
                                // A base cover, a plain move or a cutoff that ended, or an
                                // intercept that ended holding the ball. Bit 131072 puts the
                                // fielder in idle state 0 facing neutral, cutoff bits (2, 4, 8)
                                // pick the relay point again with moveToCutoff, and anything else
                                // stands ready in state 3.
                                if ((flags & 131072) != 0) {
                                    setPackedBit(9, 18);
                                    padDirection = 0;
                                    chooseFrame();
                                    state = 0;
                                } else if ((flags & 14) != 0) {
                                    setPackedBit(10, 18);
                                    moveToCutoff();
                                } else {
                                    setPackedBit(11, 18);
                                    flags = 16;
                                    state = 3;
                                }
                            } else if ((flags & 524288) != 0) {
                                // An intercept marked 0x80000 by interceptBall. chooseHeading only
                                // sets the dive animation and flags (speed 0); setStepVector then
                                // points the velocity back at the target at twice run speed.
                                setPackedBit(7, 18);
                                chooseHeading(0, 0);
                                setStepVector(runSpeed << 1);
                            } else {
                                // Any other intercept that ended without the ball becomes a ball
                                // chase.
                                setPackedBit(8, 18);
                                moveTo(ballActor.posX, ballActor.posY);
                                flags = 128;
                            }
                        }
                    }
                } else {
                    // Example of the ease-in: rampStep 4 with velX 260 moves 260 * 4 / 13 = 80
                    // this tick.
                    int shiftX;
                    int shiftY;
                    // Ease in over the first 13 steps
                    if (++rampStep < 13) {
                        shiftX = velX * rampStep / 13;
                        shiftY = velY * rampStep / 13;
                    } else {
                        shiftX = velX;
                        shiftY = velY;
                    }
                    posX += shiftX;
                    posY += shiftY;
                    // While holdsBall is set, ballActor is carried by the same shift.
                    if (holdsBall) {
                        setPackedBit(1, 16);
                        ballActor.posX += shiftX;
                        ballActor.posY += shiftY;
                    } else {
                        setPackedBit(2, 16);
                    }

                    // The step stands when fadeOutDone is set or isAtBoundary() returns false.
                    // Otherwise it is taken back, duration is zeroed and the target is pinned to
                    // the current position; every path from here leaves state 2.
                    if (GameScreen.fadeOutDone || !isAtBoundary()) {
                        setPackedBit(4, 17);
                    } else {
                        // Undo the step and stop here
                        duration = 0;
                        // The position and target are pinned so a later move starts from here.
                        posX -= shiftX;
                        posY -= shiftY;
                        targetX = posX;
                        targetY = posY;
                        if (holdsBall) {
                            setPackedBit(1, 17);
                            ballActor.posX -= shiftX;
                            ballActor.posY -= shiftY;
                        } else {
                            // Blocked while the ball has stopped: pick it up and stand ready in
                            // state 3; in game state 34 it stands idle in state 0 with animation
                            // 12 and gives up player control.
                            if (ballActor.velX == 0 && ballActor.velY == 0) {
                                setPackedBit(2, 17);
                                pickUpBall();
                                state = 3;
                                flags = 16;
                                if (GameScreen.gameState == 34) {
                                    state = 0;
                                    GameScreen.playAnimation(attributes, 12);
                                    padDirection = 2;
                                    userSelected = false;
                                }
                                break;
                            } else {
                                setPackedBit(3, 17);
                            }
                        }
                        // Blocked otherwise: wait in state 6. Because flags is now 2048, the
                        // intercept check below does nothing.
                        chooseFrame();
                        state = 6;
                        flags = 2048;
                    }

                    // An intercepting fielder without the ball that sees the ball pass its
                    // target's y (smaller y means farther out) gives up the intercept and chases
                    // the ball.
                    if ((flags & 1024) != 0 && holdsBall == false) {
                        if (ballActor.posY < targetY) {
                            setPackedBit(1, 18);
                            GameScreen.clearFielderHold();
                            moveTo(ballActor.posX, ballActor.posY);
                            flags = 128;
                        } else {
                            setPackedBit(2, 18);
                        }
                    } else {
                        setPackedBit(3, 18);
                    }
                }
                break;
            case 3:
                {
                    // State 3: standing ready.
                    setPackedBit(2, 14);
                    // Set from faceArrivingRunner when a runner is about to reach this fielder's
                    // base.
                    boolean runnerArriving = false;
                    // An unblocked actor faces or checks ballActor and then runs its per-type
                    // reaction. An actor holding the ball without summaryShown stops here with userSelected set and
                    // skips the rampStep reset.
                    if (!holdsBall) {
                        if (!GameScreen.fadeOutDone) {
                            if (attributes[5] >= 40 && attributes[5] <= 47) {
                                // Animations 40..47 are the poses set while waiting for a fly, so
                                // the fielder keeps that pose and only checkBallPassed runs.
                                setPackedBit(3, 15);
                                checkBallPassed();
                            } else {
                                // Check if need to turn to face ballActor
                                int targetAngle = addOctant(ballActor.posX - posX, ballActor.posY - posY, 8);
                                if (attributes[5] != targetAngle) {
                                    setPackedBit(1, 15);
                                    GameScreen.playAnimation(attributes, targetAngle);
                                } else {
                                    setPackedBit(2, 15);
                                }
                            }
                        } else {
                            setPackedBit(4, 15);
                        }
                    } else if (GameScreen.summaryShown) {
                        setPackedBit(6, 15);
                        runnerArriving = faceArrivingRunner(standingBase);
                    } else {
                        setPackedBit(5, 15);
                        chooseFrame();
                        userSelected = true;
                        return;
                    }
                    // Reset so the next move eases in again.
                    rampStep = 0;
                    // With summaryShown, an actor holding the ball with a matched neighbour ends the tick.
                    // Any other actor holding the ball hands control to decideThrow(true).
                    if (GameScreen.summaryShown && holdsBall && runnerArriving) {
                        setPackedBit(2, 16);
                        break;
                    } else {
                        setPackedBit(1, 16);
                        if (holdsBall) {
                            setPackedBit(1, 17);
                            decideThrow(true);
                            return;
                        } else {
                            setPackedBit(2, 17);
                            // Bit 32768 suppresses the per-type reaction for this fielder.
                            if ((flags & 32768) == 0) {
                                switch (type) {
                                    default:
                                        break;
                                    // Type 3 takes high balls in the band 85..256 within 330 units
                                    // and otherwise covers first; type 5 mirrors that for third
                                    // with -256..-85.
                                    case 3:
                                        fieldOrCoverBase(1, 85, 256);
                                        break;
                                    case 5:
                                        fieldOrCoverBase(3, -256, -85);
                                        break;
                                    // Types 4 and 6 act only when the ball went to their side
                                    // (facingRight, mirrored for 6), and use the inclusive bands
                                    // 0..85 and -85..0.
                                    case 4:
                                        fieldOrRelay(facingRight, 0, 85);
                                        break;
                                    case 6:
                                        fieldOrRelay(!facingRight, -85, 0);
                                        break;
                                    // Outfield zones overlap from 28 to 42 on each side, so the
                                    // centre fielder and a corner fielder can both react to the
                                    // same ball.
                                    case 9:
                                        chaseInZone(28, 256);
                                        break;
                                    case 7:
                                        chaseInZone(-256, -28);
                                        break;
                                    case 8:
                                        chaseInZone(-42, 42);
                                        break;
                                    case 1:
                                        // Type 1 waits while actorPool[3] stands ready (flag 16),
                                        // heads for first base's point while actorPool[3] chases
                                        // or intercepts (1152), and otherwise takes close fly
                                        // balls.
                                        if ((GameScreen.actorPool[3].flags & 16) != 0) {
                                            break;
                                        }
                                        if ((GameScreen.actorPool[3].flags & 1152) != 0) {
                                            moveTo(108288, 48256);
                                            break;
                                        }
                                        // A fly ball (0x100) within 250 units: go to the catch
                                        // spot, and switch to intercepting its line when the run
                                        // is longer than the flight.
                                        if ((ballActor.flags & 256) != 0 && ballActor.distance < 250) {
                                            moveTo(catchX, catchY);
                                            flags = 128;
                                            if (duration > ballActor.duration) {
                                                interceptBall();
                                            }
                                            break;
                                        }
                                        break;
                                    case 2:
                                        // ballActor.flags must have both bits 1 and 256 (257). A
                                        // verticalAngle of 128 or more commits to the cursor
                                        // whatever the score. From 64 to 127 it also needs
                                        // ballActor.distance under 90, a zero count from
                                        // countSprites(3, false) and a score below ballActor.duration.
                                        if ((ballActor.flags & 257) == 257 && (verticalAngle >= 128 || (verticalAngle >= 64 && ballActor.distance < 90 && GameScreen.countSprites(3, false) == 0))) {
                                            // score is the reaction delay plus the ticks needed to
                                            // reach the catch spot, compared with the flight's
                                            // duration in ticks.
                                            int score = getReactionDelay() + estimateArrival(catchX >> 7, catchY >> 7);
                                            if (verticalAngle >= 128 || score < ballActor.duration) {
                                                // Committing releases the other fielders and places
                                                // the infielders before this fielder runs to the
                                                // catch spot.
                                                GameScreen.resetFielders(true, type);
                                                GameScreen.placeInfielders(false);
                                                moveTo(catchX, catchY);
                                                flags = 128;
                                                break;
                                            }
                                        }
                                        // Otherwise type 2 goes back to the home point unless it
                                        // is already standing on it.
                                        if (getBaseAt() != 4) {
                                            moveTo(80640, 57600);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
                break;
            // State 4: throwing. The ball is held in the fielder's hand until the release frame
            // and flies from there.
            case 4:
                setPackedBit(3, 14);
                if (GameScreen.isAnimationDone(attributes)) {
                    // After the throw animation, outfielders stand ready while infielders go back
                    // to their position.
                    if (isOutfielder()) {
                        setPackedBit(1, 15);
                        state = 3;
                        flags = 16;
                    } else {
                        setPackedBit(2, 15);
                        returnToPosition();
                    }
                } else if (ballActor.updateEnabled) {
                    // -8193 is ~0x2000, so frame 6 clears the windup bit that render uses to grow
                    // throwPower.
                    if (attributes[7] == 6) {
                        setPackedBit(5, 15);
                        flags &= -8193;
                    } else {
                        setPackedBit(6, 15);
                    }
                } else {
                    int hitDirection = 0;
                    // The release frame depends on the animation: 4 for 59..66, 2 for 67..74 (the
                    // variants used on a base), 0 otherwise.
                    if (attributes[5] >= 59 && attributes[5] <= 66) {
                        hitDirection = 4;
                    } else if (attributes[5] >= 67 && attributes[5] <= 74) {
                        hitDirection = 2;
                    }

                    if (attributes[7] == hitDirection) {
                        setPackedBit(3, 15);
                        // On a match ballActor snaps to this actor and updateEnabled is set, so later
                        // ticks take the updateEnabled branch until the animation is done.
                        ballActor.posX = posX;
                        ballActor.posY = posY;
                        ballActor.updateEnabled = true;
                    } else {
                        setPackedBit(4, 15);
                    }
                }
                break;
            // State 5: waiting for a throw or a fly to arrive.
            case 5:
                setPackedBit(4, 14);
                // Once a focused sprite exists and the catch pose has finished, the fielder stands
                // ready again.
                if (GameScreen.findFocusedSprite() != null && GameScreen.isAnimationDone(attributes)) {
                    setPackedBit(1, 15);

                    chooseFrame();
                    state = 3;
                } else if (!GameScreen.summaryShown) {
                    // Jump poses 48..50 face the ball again each time they finish, using the 40 +
                    // direction pose.
                    if (attributes[5] >= 48 && attributes[5] <= 50) {
                        if (GameScreen.isAnimationDone(attributes)) {
                            setPackedBit(4, 15);
                            GameScreen.playAnimation(attributes,
                                    addOctant(ballActor.posX - posX,
                                            ballActor.posY - posY, 40));
                        } else {
                            setPackedBit(5, 15);
                        }
                    } else if ((GameScreen.keyState & 64) != 0) {
                        // Key bit 64 triggers a jump at the ball.
                        setPackedBit(2, 15);
                        aimAtPlayer();
                    } else {
                        setPackedBit(3, 15);
                    }
                } else {
                    setPackedBit(6, 15);
                }
        }
    }

    /**
     * Returns the base number (1 to 3) of the farthest base a runner must go back to after a
     * caught fly (tagUpRunners) when one is found, `farthest` when there is none and `yes` is
     * false, and 0 otherwise. Each `setPackedBit(n, k)`
     * records which branch decided, so the branch order is part of the recorded result.
     */
    private int decideThrow(boolean yes)
    {
        // update() calls decideThrow(false) for the player's fielder and runStateMachine calls
        // decideThrow(true); the second argument is -1 for the automatic call and this fielder's
        // type for the player call.
        GameScreen.resetFielders(false, yes ? -1 : type);

        if ( runnerCount > 0 )
        {
            // go thru the bases runners must go back to, farthest first
            for (int base = 2; base >= 0; base--)
            {
                if ( GameScreen.tagUpRunners[base] == 0 ) continue;
                // Automatic play throws toward the tag-up base: outfielders relay to the middle
                // infielder on the ball's side (4 when facingRight, else 6), infielders throw to a
                // covered base or run to cover it themselves with the urgent mark.
                if (yes)
                {
                    if ( isOutfielder() )
                    {
                        if ( facingRight )
                        {
                            setPackedBit(1, 18);
                            throwToFielder(4);
                        }
                        else
                        {
                            setPackedBit(2, 18);
                            throwToFielder(6);
                        }
                    }
                    else if ( GameScreen.findSlotByCode(base + 1) > 0 )
                    {
                        setPackedBit(3, 18);
                        throwToBase(base + 1);
                    }
                    else
                    {
                        setPackedBit(4, 18);
                        coverBase(base + 1, true);
                    }
                }
                else
                {
                    // Player play only reports the base; update stores the result in
                    // GameScreen.lastAction.
                    setPackedBit(5, 18);
                }

                return base + 1;
            }

            // With no tag-up mark, the base maxRank() reports is treated as the farthest target.
            int farthest = GameScreen.maxRank();

            if ( !yes )
            {
                setPackedBit(1, 19);
                return farthest;
            }

            boolean moveFarther = false;

            // Not standing on that base, so the play is chosen by role.
            if ( getBaseAt() != farthest )
            {
                setPackedBit(2, 19);

                if ( isOutfielder() )
                {
                    if ( facingRight )
                    {
                        setPackedBit(1, 20);
                        throwToFielder(4);
                    }
                    else
                    {
                        setPackedBit(2, 20);
                        throwToFielder(6);
                    }
                }
                else if ( type == 3 && GameScreen.runnerOnBase(4, null) != null )
                {
                    setPackedBit(3, 20);
                    coverBase(1, false);
                }
                else if ( GameScreen.outCount == 2 )
                {
                    // find the runner with the lowest travel value and the base he heads for
                    int best = Integer.MAX_VALUE;
                    int nextBase = 0;
                    for (int index = 10; index < 14; index++)
                    {
                        Actor runner;
                        if ( (runner = GameScreen.actorPool[index]) != null && (runner.flags & 0x2000) == 0
                                && runner.getForcedBase() > 0 && runner.distance < best )
                        {
                            // A runner at home heads for first; any other runner heads for the
                            // next base.
                            nextBase = runner.currentBase == 4 ? 1 : runner.currentBase + 1;
                            best = runner.distance;
                        }
                    }
                    // No forced runner was found, so the assist goes to the farthest base instead.
                    if ( best == Integer.MAX_VALUE )
                    {
                        if ( GameScreen.findSlotByCode(farthest) > 0 )
                        {
                            setPackedBit(4, 20);
                            moveFarther = tryAssist(farthest, false);
                        }
                        else
                        {
                            setPackedBit(5, 20);
                        }
                    }
                    else if ( GameScreen.findSlotByCode(nextBase) > 0 )
                    {
                        setPackedBit(6, 20);
                        moveFarther = tryAssist(nextBase, false);
                    }
                    else
                    {
                        setPackedBit(7, 20);
                    }
                }
                else if ( type == 4 )
                {
                    Actor atFirst;
                    // Type 4 tries for the force at second when a runner forced off first exists
                    // and at least one is out: throw when second is covered, otherwise cover it.
                    if ( (atFirst = GameScreen.runnerOnBase(1, null)) != null && GameScreen.outCount > 0 && atFirst.getForcedBase() != 0 )
                    {
                        if ( GameScreen.findSlotByCode(2) > 0 )
                        {
                            setPackedBit(8, 20);
                            throwToBase(2);
                        }
                        else
                        {
                            setPackedBit(9, 20);
                            coverBase(2, true);
                        }
                    }
                    else if ( GameScreen.findSlotByCode(farthest) > 0 )
                    {
                        setPackedBit(10, 20);
                        moveFarther = tryAssist(farthest, false);
                    }
                    else
                    {
                        setPackedBit(11, 20);
                    }
                }
                else if ( farthest == 1 && type != 3 )
                {
                    setPackedBit(12, 20);
                    throwToBase(1);
                }
                else if ( GameScreen.findSlotByCode(farthest) > 0 || type == 1 )
                {
                    // Type 1 tries the assist even when nobody covers that base.
                    setPackedBit(13, 20);
                    moveFarther = tryAssist(farthest, false);
                }
                else if ( GameScreen.findRankedSprite() != null )
                {
                    setPackedBit(14, 20);
                    coverBase(farthest, false);
                }
                else
                {
                    setPackedBit(15, 20);
                }
            }
            else
            {
                setPackedBit(3, 19);
                Actor previous;
                // Already on the farthest base: look at the runner on the base before it. Its
                // angle & 0x7f is the progress measureProgress stores, so 96 or more while still
                // running, or standing on a base (flag 4), asks for a throw farther along;
                // otherwise this fielder covers the base behind.
                if ( (previous = GameScreen.runnerOnBase(farthest - 1, null)) != null )
                {
                    if ( previous.targetBase != previous.currentBase && (previous.angle & 0x7f) >= 96
                            || (previous.flags & 4) != 0 )
                    {
                        setPackedBit(2, 20);
                        moveFarther = true;
                    }
                    else
                    {
                        setPackedBit(1, 20);
                        coverBase(farthest - 1, false);
                    }
                }
                else
                {
                    setPackedBit(3, 20);
                }
            }

            if ( moveFarther )
            {
                int base;
                // Search bases 3 down to 1 for one where countSprites reports more than one and a
                // fielder covers it, and throw there. When none qualifies base ends at 0, so the
                // trace records nothing.
                for (base = 3; base >= 1; base--)
                {
                    if ( GameScreen.countSprites(base, true) > 1 && GameScreen.findSlotByCode(base) > 0 )
                    {
                        throwToBase(base);
                        break;
                    }
                }
                setPackedBit(base, 21);
            }
            else
            {
                setPackedBit(4, 21);
            }
        }
        else
        {
            setPackedBit(6, 18);
        }

        return 0;
    }

    /**
     * `flags` is set after `moveTo` on purpose, because `moveTo` writes its own `flags`.
     */
    private void moveToCursor()
    {
        // Called when the ball is still in the air; the intercept below takes over when this run
        // would arrive after the ball.
        moveTo(catchX, catchY);
        flags = 128;

        if ( duration > ballActor.duration )
            interceptBall();
    }

    /**
     * The angle bounds are exclusive, and nothing happens unless ballActor has flag 0x100.
     */
    private void chaseInZone(int low, int high)
    {
        // With the ball still in the air (flag 1) the fielder heads for the catch spot; after it
        // has touched the ground the fielder moves to the nearest point on its ground line.
        if ( (ballActor.flags & 0x100) != 0 && sprayAngle > low && sprayAngle < high )
        {
            if ( (ballActor.flags & 1) != 0 )
            {
                moveToCursor();
                return;
            }
            interceptBall();
        }
    }

    private void fieldOrCoverBase(int base, int low, int high)
    {
        // Nothing is decided while bonusActive is set.
        if ( GameScreen.bonusActive ) return;

        // A high ball in the exclusive band within 330 units is fielded; otherwise the fielder
        // covers base unless it already stands on it.
        if ( (ballActor.flags & 0x100) != 0 && sprayAngle > low && sprayAngle < high && ballActor.distance < 330 )
        {
            moveToCursor();
            return;
        }
        if ( getBaseAt() != base )
        {
            coverBase(base, false);
        }
    }

    /**
     * If ballActor has flag 0x100 and the strategy did not fail, this falls through to
     * `returnToPosition`. Without flag 0x100, an actor already at level 2 stays put.
     */
    private void fieldOrRelay(boolean ballOnOwnSide, int low, int high)
    {
        // Nothing is decided while bonusActive is set.
        if ( GameScreen.bonusActive ) return;

        if ( (ballActor.flags & 0x100) != 0 )
        {
            // Ball on this fielder's side: beyond 400 units the fielder takes the relay point,
            // inside the inclusive angle band it goes for the ball, and either way it returns; a
            // ball on the other side falls through to returnToPosition.
            if ( ballOnOwnSide )
            {
                if ( ballActor.distance > 400 )
                {
                    moveToCutoff();
                    return;
                }
                if ( sprayAngle >= low && sprayAngle <= high )
                {
                    moveToCursor();
                }
                return;
            }
        }
        else if ( getBaseAt() == 2 )
        {
            return;
        }
        returnToPosition();
    }

    private void returnToPosition()
    {
        // Each type has a home spot: type 1 the point 80640,47872 (getBaseAt's area 5), type 2
        // home plate, 3 first, 5 third, 7 to 9 fixed outfield spots.
        switch ( type )
        {
        case 1:
            moveTo(80640, 47872);
            break;
        case 2:
            coverBase(4, false);
            break;
        case 3:
            coverBase(1, false);
            break;
        case 4:
        case 6:
            // Middle infielders cover second when no fielder is assigned there and no active
            // sprite is on it, otherwise stand at their side spot; a fielder already on second
            // just stands ready without moving.
            if ( getBaseAt() != 2 )
            {
                if ( GameScreen.findSlotByCode(2) == 0 && !GameScreen.hasActiveSprite(2) )
                {
                    coverBase(2, false);
                    break;
                }

                if ( type == 4 )
                {
                    moveTo(93696, 39936);
                }
                else
                {
                    moveTo(73728, 39936);
                }
            }
            else
            {
                flags = 16;
                state = 3;
            }
            break;
        case 5:
            coverBase(3, false);
            break;
        case 7:
            moveTo(39040, 25216);
            break;
        case 8:
            moveTo(80512, 19456);
            break;
        case 9:
            moveTo(122496, 25216);
            break;
        default:
            break;
        }
    }

    private void moveToCutoff()
    {
        Actor selected;
        // findStrongestSprite's angle is read as a runner's base rotation plus progress: below 192
        // the relay point is toward second, below 288 toward third, otherwise toward home.
        if ( (selected = GameScreen.findStrongestSprite()) != null )
        {
            // The three targets match the second, third and home positions used in `coverBase`,
            // and the flag passed is 2, 4 or 8 respectively.
            if ( selected.angle < 192 )
                moveToMidpoint(2, 80640, 39040);
            else if ( selected.angle < 288 )
                moveToMidpoint(4, 52992, 48256);
            else
                moveToMidpoint(8, 80640, 57600);
        }
    }

    /**
     * Halves the sum, which rounds toward negative infinity. For example, catchX 100000 with
     * baseX 80640 gives (180640) >> 1 = 90320.
     */
    private void moveToMidpoint(int newFlags, int baseX, int baseY)
    {
        // head for the midpoint between the base and the cursor or ballActor
        if ( (ballActor.flags & 1) != 0 )
        {
            // With the ball in the air the midpoint is taken toward the catch spot; otherwise
            // toward where the ball is now.
            moveTo((catchX + baseX) >> 1, (catchY + baseY) >> 1);
        }
        else
        {
            moveTo((ballActor.posX + baseX) >> 1, (ballActor.posY + baseY) >> 1);
        }

        // Set after moveTo so the cutoff bit survives; when the move ends, state 2 sees flags & 14
        // and calls moveToCutoff again.
        flags = newFlags;
    }

    private int distanceToBallLine()
    {
        // |dot(shotNormal, offset)| is the fielder's distance from the line through the ball along
        // its flight, in fixed point.
        int[] pos = new int[2];
        pos[0] = posX - ballActor.posX;
        pos[1] = posY - ballActor.posY;
        return Math.abs(dotProduct(shotNormal, pos));
    }

    private void interceptBall()
    {
        int[] pos = new int[2];
        pos[0] = posX - ballActor.posX;
        pos[1] = posY - ballActor.posY;
        // Projection of the offset from ballActor onto `shotNormal`.
        int along = dotProduct(shotNormal, pos);

        // Subtracting the normal component leaves the foot of the perpendicular on the ball's
        // line. Example: shotNormal (128, 0) and offset (2560, 640) give along 2560, so the target
        // is 2560 to the left, straight across from the ball's line.
        int[] step = new int[2];
        step[0] = shotNormal[0];
        step[1] = shotNormal[1];
        scaleVector(along, step);
        int fleeX = posX - step[0];
        int fleeY = posY - step[1];
        moveTo(fleeX, fleeY);
        // Set after moveTo, replacing its state and flags; when moveTo found the fielder already
        // there, duration is 0 and the move ends on the next tick.
        state = 2;
        flags = 1024;

        // Runs only when `ballActor.velY` is nonzero, which keeps the division below from dividing by
        // zero. 57600 is the home-plate y used by `coverBase`.
        if ( ballActor.velY != 0 && ballHeight <= 1536
                && GameScreen.currentTeam.attributes[5] == 0
                && type != 1 )
        {
            // arrival is the fielder's reaction delay plus its run ticks; ballArrival is how many
            // ticks the ball needs at its current velY to cover the y gap from home to the
            // intercept point.
            int arrival = getReactionDelay() + duration;
            int ballArrival = Math.abs((57600 - fleeY) / ballActor.velY);

            // When this actor would arrive at most 10 ticks after ballActor, it gains 10 ticks and
            // is marked with 0x80000.
            if ( arrival > ballArrival && arrival - ballArrival <= 10 )
            {
                duration -= 10;
                flags |= 0x80000;
            }
        }
    }

    public final void coverBase(int base, boolean urgent)
    {
        // base positions: 1 = first, 2 = second, 3 = third, anything else = home
        switch ( base )
        {
        case 1: moveTo(108288, 48256); break;
        case 2: moveTo(80640, 39040); break;
        case 3: moveTo(52992, 48256); break;
        default: moveTo(80640, 57600); break;
        }
        // Assigned after `moveTo` so `targetBase` and `flags` are not overwritten by it. `urgent`
        // adds bit 0x40000 on top of 256.
        targetBase = base;
        flags = 256;
        if ( urgent ) flags |= 0x40000;
    }

    public final void moveTo(int towardX, int towardY)
    {
        // already there
        if ( towardX <= posX + 512 && towardX >= posX - 512 && towardY <= posY + 512 && towardY >= posY - 512 )
        {
            duration = 0;
            flags = 16;
            state = 3;
            return;
        }

        // `rampStep` is reset only when the actor had no aim vector.
        if ( velX == 0 && velY == 0 )
        {
            rampStep = 0;
        }

        targetX = towardX;
        targetY = towardY;

        // Sets velX, velY and duration (ticks) toward the new target from runSpeed.
        setStepVector(runSpeed);
        // The run animation is the direction index 0..7 of the new velocity.
        int nextAnimId = addOctant(velX, velY, 0);
        // Passes -1 when the wanted animation id already equals `attributes[5]`.
        if ( attributes[5] != nextAnimId )
        {
            GameScreen.playAnimation(attributes, nextAnimId);
        }
        else
        {
            GameScreen.playAnimation(attributes, -1);
        }

        if ( rampStep == 0 )
        {
            // Easing over the first 12 steps loses 78/13 = 6 steps of distance, so a fresh start
            // gets exactly 6 extra ticks.
            duration += 6;
        }

        state = 2;
        // Callers usually overwrite flags after this call to record why they moved.
        flags = 64;
    }

    private void setPathTarget(int x, int y)
    {
        pathX = x;
        pathY = y;
        // Bit 0x100000 makes state 2 move on to pathX/pathY when the current move ends.
        flags |= 0x100000;
    }

    /**
     * Returns true only when ballActor has a smaller y than this actor; in that case a new move has
     * been issued.
     */
    private boolean checkBallPassed()
    {
        if ( ballActor.posY < posY )
        {
            // Passing also drops any fielder hold before the new move.
            GameScreen.clearFielderHold();

            if ( isOutfielder() )
            {
                moveTo(ballActor.posX, ballActor.posY);
                flags = 128;
            }
            else returnToPosition();
            return true;
        }
        return false;
    }

    private void reconsiderRun()
    {
        // Only a runner between bases heading forward is reconsidered: skipped when marked 0x20 by
        // measureProgress, going back or standing (currentBase == targetBase), at home, or exactly
        // on a base rotation.
        if ( (flags & 0x20) != 0 || currentBase == targetBase
                || currentBase >= 4
                || getOccupiedBase() != 0 ) return;

        // `(ballActor.flags & 0x101) == 257` requires both bit 0x100 and bit 1. `(flags & 0xc2)
        // == 0` means none of bits 2, 64 or 128 is set.
        if ( (ballActor.flags & 0x101) == 257
                && (flags & 0xc2) == 0
                && GameScreen.outCount < 2 )
        {
            // The nearest fielder's arrival at the catch spot plus this runner's reaction delay is
            // compared with the flight time; a catchable fly turns the runner back with flags 513
            // (FLAG_THROWN and 1).
            Actor nearest = GameScreen.findNearestInRange(catchX, catchY, 1, 9);
            if ( getReactionDelay() + nearest.estimateArrival(catchX >> 7, catchY >> 7) < ballActor.duration )
            {
                targetBase = currentBase;
                state = STATE_START_RUN;
                flags = 513;
            }
            // A fly ball with fewer than two outs is decided here alone, caught or not.
            return;
        }

        // Forced runners never turn back.
        if ( getForcedBase() != 0 )
        {
            return;
        }

        // Indexing with `currentBase - 1` relies on `currentBase` being 1 to 3 at this point.
        if ( GameScreen.tagUpRunners[currentBase - 1] == slot )
        {
            // targetBase = currentBase sends the runner back to the base it left.
            targetBase = currentBase;
            state = STATE_START_RUN;
            flags = 1;
        }
        else
        {
            // a teammate waits on the next base
            for (int index = 10; index < 14; index++)
            {
                Actor someone;
                if ( (someone = GameScreen.actorPool[index]) != null
                        && someone != this && (someone.flags & 0x2000) == 0
                        && (someone.currentBase != 4 || someone.targetBase != 4)
                        && someone.currentBase == currentBase + 1
                        && someone.currentBase == someone.targetBase )
                {
                    targetBase = currentBase;
                    state = STATE_START_RUN;
                    flags = 1;
                    return;
                }
            }

            int baseFlag;
            // The ball's destination flag for targetBase, as throwToBase writes them: 8 first, 16
            // second, 32 third, anything else 64 (home).
            switch ( targetBase )
            {
            case 1: baseFlag = 8; break;
            case 2: baseFlag = 16; break;
            case 3: baseFlag = 32; break;
            default: baseFlag = 64; break;
            }

            // `nextInt() & 3` is already 0 to 3, so the ball's time gets up to 3 ticks of jitter
            // before comparing.
            if ( !ballActor.updateEnabled || ballActor.state != 9 || (ballActor.flags & baseFlag) == 0
                    || ballActor.duration + Math.abs(GameScreen.random.nextInt() & 3) >= duration )
            {
                return;
            }

            if ( currentBase == targetBase )
            {
                targetBase = targetBase + 1;
            }
            else targetBase = currentBase;
            state = STATE_START_RUN;

            // Keeps only the steal bits 8 and 16 along with flag 1.
            flags = 1 | (flags & 0x18);
        }
    }

    private int estimateArrival(int col, int row)
    {
        // ticks needed to reach the given cell at the current speed
        return (isqrt((col - (posX >> 7)) * (col - (posX >> 7)) + (row - (posY >> 7)) * (row - (posY >> 7))) << 7) / runSpeed;
    }

    private void considerSteal(int chance)
    {
        // Only when the next base is empty: a chance-percent roll marks the runner, 20% of marks
        // with 16 (go after a random delay) and the rest with 8 (go on the pitch).
        if ( GameScreen.runnerOnBase(currentBase + 1, null) == null
                && Math.abs(GameScreen.random.nextInt() % 100) < chance )
        {
            if ( Math.abs(GameScreen.random.nextInt() % 100) < 20 )
                flags |= 16;
            else
                flags |= 8;
        }
    }

    private void think()
    {
        // AI for runners, run from update() when the runner is not player controlled.
        switch ( state )
        {
        case STATE_START_RUN:
            // Starting a run: changeHeading sets the target, velocity and duration, and the flag
            // tiers below shorten duration.
            rampStep = 0;
            changeHeading();
            // Duration cuts by tier from the fly-ball estimate: bit 2 keeps 43/128, 0x80 keeps
            // 51/128, 0x40 keeps 77/128. Example: duration 100 with bit 2 becomes 33.
            if ( (flags & 2) != 0 )
            {
                setPackedBit(1, 3);
                duration = duration * 43 >> 7;
            }
            else if ( (flags & 0x80) != 0 )
            {
                setPackedBit(2, 3);
                duration = duration * 51 >> 7;
            }
            else if ( (flags & 0x40) != 0 )
            {
                setPackedBit(3, 3);
                duration = duration * 77 >> 7;
            }
            else if ( !GameScreen.summaryShown )
            {
                // A steal start (flag 8) gets 6 ticks off and no ease-in.
                if ( (flags & 8) != 0 )
                {
                    setPackedBit(4, 3);
                    duration -= 6;
                    rampStep = 13;
                }
                else
                {
                    setPackedBit(5, 3);
                }
            }

            // `break` leads to `moveTowardsTarget` below; every other case except 2 returns first.
            state = STATE_RUNNING;
            break;

        case STATE_RUNNING:
            break;

        case STATE_ON_BASE:
            setPackedBit(6, 3);
            // The base pose is refreshed every tick while on base.
            updateSprite();

            // Outside game states 3 and 11 the runner only decides whether to leave the base with
            // the pitch.
            if ( GameScreen.gameState != 3 && GameScreen.gameState != 11 )
            {
                if ( getOccupiedBase() == 4 )
                {
                    GameScreen.applyHit(this, false);
                    return;
                }

                // Steals are rolled only on the tick where blinkCounter equals 2 in game state 21
                // or 48: second base at stealChance - 20, first at stealChance. A full count with
                // two outs instead marks forced runners with flag 8.
                if ( GameScreen.blinkCounter == 2 && (GameScreen.gameState == 21 || GameScreen.gameState == 48) )
                {
                    // full count with two outs: everybody runs
                    if ( GameScreen.ballsCount == 3 && GameScreen.strikeCount == 2 && GameScreen.outCount == 2 )
                    {
                        if ( getForcedBase() > 0 )
                        {
                            flags |= 8;
                        }
                        return;
                    }
                    if ( currentBase == 2 )
                    {
                        considerSteal(stealChance - 20);
                        return;
                    }
                    if ( currentBase == 1 )
                    {
                        considerSteal(stealChance);
                    }
                    return;
                }

                // Flag 8 runners go once GameScreen.awayTeam is in state 2 with attributes[7] at 0
                // or more.
                if ( (flags & 8) != 0 )
                {
                    if ( GameScreen.awayTeam.state == 2 && GameScreen.awayTeam.attributes[7] >= 0 )
                    {
                        drawEnabled = true;
                        state = STATE_START_RUN;
                        flags |= 1;
                    }
                    return;
                }

                // Flag 16 runners go after a random wait: blinkCounter must pass 10 plus 0..20.
                if ( (flags & 0x10) != 0 && (GameScreen.gameState == 21 || GameScreen.gameState == 1)
                        && GameScreen.blinkCounter > 10 + Math.abs(GameScreen.random.nextInt() % 21) )
                {
                    state = STATE_START_RUN;
                    flags |= 1;
                }
                return;
            }

            // Clears this runner's go-back mark (tagUpRunners) once he stands on a base (a power
            // level), unless the ball is still in the air (flag 0x100).
            if ( currentBase < 4 && GameScreen.tagUpRunners[currentBase - 1] == slot
                    && (ballActor.flags & 0x100) == 0 && getOccupiedBase() != 0 )
            {
                GameScreen.tagUpRunners[currentBase - 1] = 0;
            }

            // A runner standing at home scores at once.
            if ( getOccupiedBase() == 4 )
            {
                GameScreen.applyHit(this, false);
                return;
            }

            if ( GameScreen.gameState == 3 )
            {
                // A runner already marked by a tier (2, 0x40 or 0x80) waits for the outcome: ball
                // flag 2 (set by pickUpBall for a catch in the air) sends it back, a ball that has
                // touched the ground sends it on with controlMode 0, and with two outs and a ball
                // still untouched it runs unless it is the focused runner sharing its base.
                if ( (flags & 0xc2) != 0 )
                {
                    if ( (ballActor.flags & 2) != 0 )
                    {
                        targetBase = currentBase;
                        flags = 1;
                        state = STATE_START_RUN;
                        return;
                    }
                    if ( (ballActor.flags & 1) == 0 )
                    {
                        controlMode = 0;
                        flags = 1;
                        state = STATE_START_RUN;
                        return;
                    }
                    if ( (ballActor.flags & 0x100) != 0 && GameScreen.outCount == 2
                            && (GameScreen.focusedActor != this || GameScreen.countSprites(currentBase, false) == 1) )
                    {
                        flags = 1;
                        state = STATE_START_RUN;
                    }
                    return;
                }

                if ( GameScreen.outCount < 2 && (ballActor.flags & 0x101) == 257 )
                {
                    // Bit 0x400 makes this estimate run only once per play; the flags &= ~0x600
                    // further down clears it again.
                    if ( (flags & 0x400) == 0 && (flags & 0x200) == 0
                            && GameScreen.countSprites(currentBase, false) == 1 )
                    {
                        Actor nearest = GameScreen.findNearestInRange(catchX, catchY, 1, 9);
                        // Example: arrival 48 against a flight of 40 ticks gives margin 8, so
                        // flags becomes 2 and the run keeps only 43/128 of its duration.
                        int arrival = getReactionDelay() + 5 + nearest.estimateArrival(landingX >> 7, landingY >> 7);
                        flags |= 0x400;
                        if ( arrival > ballActor.duration )
                        {
                            state = STATE_START_RUN;
                            flags = 1;

                            if ( !GameScreen.summaryShown )
                            {
                                // The margin tiers map to the bits that think() case 1 uses to cut
                                // `duration`: under 10 gives bit 2, under 20 gives 0x80, under 30
                                // gives 0x40.
                                int margin = arrival - ballActor.duration;
                                if ( margin < 10 )
                                {
                                    flags = 2;
                                    return;
                                }
                                if ( margin < 20 )
                                {
                                    flags = 128;
                                    return;
                                }
                                if ( margin < 30 )
                                {
                                    flags = 64;
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }

                // Clears 0x400 and 0x200 once the ball is no longer a catchable fly with fewer
                // than two outs.
                flags &= ~0x600;

                if ( getForcedBase() <= 0 && ((ballActor.flags & 0x100) == 0 || GameScreen.outCount != 2) )
                {
                    // After a catch (ball flag 2) a runner may tag up and go when the ball is more
                    // than 600 units from the target base's point (360000 is 600 squared, in whole
                    // units).
                    if ( (ballActor.flags & 2) != 0 )
                    {
                        int baseX;
                        int baseY;
                        switch ( targetBase )
                        {
                        case 2:
                            baseX = 80640;
                            baseY = 39040;
                            break;
                        case 3:
                            baseX = 52992;
                            baseY = 48256;
                            break;
                        default:
                            baseX = 80640;
                            baseY = 57600;
                            break;
                        }
                        int dx = (baseX - ballActor.posX) >> 7;
                        int dy = (baseY - ballActor.posY) >> 7;
                        if ( dx * dx + dy * dy > 360000 )
                        {
                            state = STATE_START_RUN;
                            flags = 1;
                        }
                        return;
                    }

                    // A ground ball with no destination bits (0xf8 clear) lets the runner go when
                    // the nearest fielder is more than 30 units from the ball and the runner is
                    // alone on its base.
                    if ( (ballActor.flags & 0xf8) == 0 )
                    {
                        Actor nearest = GameScreen.findNearestInRange(ballActor.posX, ballActor.posY, 1, 9);
                        int dx = (nearest.posX >> 7) - (ballActor.posX >> 7);
                        int dy = (nearest.posY >> 7) - (ballActor.posY >> 7);
                        if ( dx * dx + dy * dy > 900 && GameScreen.countSprites(currentBase, false) == 1 )
                        {
                            state = STATE_START_RUN;
                            flags = 1;
                        }
                    }
                    return;
                }

                // Forced runners, or any runner with two outs and an untouched ball, go unless
                // this is the focused runner sharing its base.
                if ( GameScreen.focusedActor == this && GameScreen.countSprites(currentBase, false) != 1 )
                {
                    return;
                }
                flags = 1;
                state = STATE_START_RUN;
            }
            return;

        case STATE_TROTTING:
            setPackedBit(7, 3);
            trotHome();
            return;

        case STATE_TROT_DONE:
            setPackedBit(9, 3);
            waitForAnimation();
            return;

        case STATE_WALKING_OFF:
            setPackedBit(8, 3);
            moveToExit();
            return;

        case STATE_STOPPING:
            setPackedBit(10, 3);
            slowToStop();
            return;

        default:
            return;
        }

        // Only the start and running states reach here, so a run that just started moves in the
        // same tick.
        setPackedBit(1, 4);
        moveTowardsTarget(true);
    }

    /**
     * Returns `lock` unchanged when a selected role is followed, or when a ranked sprite's
     * `targetBase` becomes the target. It returns true when no ranked sprite qualifies.
     */
    private boolean tryAssist(int withRole, boolean lock)
    {
        Actor someone;
        int base;
        // First choice: throw to withRole when the strongest runner is neither stopping nor on
        // base (0x2004 is 0x2000 | FLAG_ON_BASE) and this fielder is not standing on the base that
        // runner occupies.
        if ( (someone = GameScreen.findStrongestSprite()) != null
                && (someone.flags & 0x2004) == 0
                && ((base = getBaseAt()) == 0 || base != someone.getOccupiedBase()) )
        {
            throwToBase(withRole);
            return lock;
        }

        Actor ranked;
        // Second choice: a runner more than 60/128 of the way along its path draws a throw to its
        // target base; otherwise no throw is made and true is returned. Every caller passes false,
        // so the result means no throw was made.
        if ( (ranked = GameScreen.findRankedSprite()) != null
                && (ranked.angle & 0x7f) > 60 )
        {
            throwToBase(ranked.targetBase);
        }
        else
        {
            lock = true;
        }

        return lock;
    }

    public Actor(int type, int startX, int startY, int startCode, int extraCode,
            boolean updateEnabled, boolean drawEnabled) {
        this.type = type;
        // slot starts equal to type; only runners change it below.
        slot = type;
        this.updateEnabled = updateEnabled;
        this.drawEnabled = drawEnabled;
        posX = startX;
        this.posY = startY;
        this.width = startCode;
        this.height = extraCode;
        switch (this.type)
        {
        // The ball's sprite entry comes from createEntry(2, 5) rather than newEntry, and its
        // position is set in whole units without the camera offset.
        case 0:
            attributes = GameScreen.createEntry(2, 5);
            System.gc();

            GameScreen.setSpritePosition(attributes, startX >> 7, startY >> 7);
            GameScreen.playAnimation(attributes, 1);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            // Fielders start ready (flag 16) in pad move mode 1; tier 5 does not load their stats.
            flags = 16;
            if (GameScreen.tier != 5) loadFielderStats(this.type);
            controlMode = 1;
            attributes = GameScreen.newEntry();

            GameScreen.setSpriteIndex(attributes, 3);
            // Screen position in whole units minus the camera.
            GameScreen.setSpritePosition(attributes, (startX >> 7) - GameScreen.cameraX, (startY >> 7) - GameScreen.cameraY);
            GameScreen.queueAnimation(attributes, 8, false);
            break;

        case 10:
            // take the first free runner slot
            for (int index = 10; index < 14; index++)
            {
                if (GameScreen.actorPool[index] == null)
                {
                    slot = index;
                    break;
                }
            }

            runnerCount++;
            // startCode is the starting base; 0 means the batter-runner, standing at home and
            // bound for first.
            if (startCode != 0) placeOnBase(startCode);
            else
            {
                currentBase = 4;
                targetBase = 1;
            }
            userSelected = true;
            state = STATE_START_RUN;
            flags = 1;
            // The runner inherits the batter's stats from GameScreen.currentTeam.
            copyFrom(GameScreen.currentTeam);

            attributes = GameScreen.newEntry();

            GameScreen.setSpriteIndex(attributes, 4);
            GameScreen.setSpritePosition(attributes, (posX >> 7) - GameScreen.cameraX, (this.posY >> 7) - GameScreen.cameraY);
            GameScreen.playAnimation(attributes, 1);
            attributes[13] = 2;
            break;

        case 14:
            attributes = GameScreen.newEntry();
            GameScreen.setSpriteIndex(attributes, 1);
            GameScreen.setSpritePosition(attributes, startX >> 7, startY >> 7);
            setIdleFrame();
            break;

        case 15:
            attributes = GameScreen.newEntry();
            GameScreen.setSpriteIndex(attributes, 0);
            GameScreen.setSpritePosition(attributes, startX >> 7, startY >> 7);
            GameScreen.queueAnimation(attributes, 1, false);
            // Kind 15 starts in state 4, where update waits for a runner before starting the game.
            state = 4;
            break;

        default:
            break;
        }

        // Type 17 is never registered with `GameScreen`.
        if (this.type != 17)
            GameScreen.addActor(this);

        // `curvePattern` is static, so every new actor clears it for all actors.
        for (int i = 0; i < 20; i++) curvePattern[i] = 0;
    }

	public final void update()
	{
		// Fresh trace each tick; position 0 records the kind and the rest the path taken.
		allocPacked();

		switch (type)
		{
			case 0:
			{
				setPackedBit(5, 0);

				// Pitches use state as the pitch type and flags as the phase: flags 1 sets the
				// flight up (startPitch leaves flags at 2) and flags 2 advances it one step. The
				// argument to startPitch feeds calcDistanceScale, so a larger value gives a faster
				// pitch.
				switch (state)
				{
					case 0:
						setPackedBit(5, 1);
						switch (flags)
						{
							case 1:
								setPackedBit(2, 2);
								// State 0: straight pitch at distance value 70.
								startPitch(70);
								break;

							case 2:
								setPackedBit(3, 2);
								advance();
								break;

							default:
								break;
						}
						break;

					case 1:
						setPackedBit(3, 1);
						switch (flags)
						{
							case 1:
								setPackedBit(2, 2);
								startPitch(65);
								stepCountdown = duration >> 1;
								// stepCountdown is half of timer, so timer must be at least 2 or the
								// second division is by zero. A negative power counts as 0, giving
								// no bend. Example: power 10 and timer 20 give stepCountdown 10 and
								// stepDelta (10 * 3 << 7) / 20 / 10 = 3840 / 20 / 10 = 19.
								stepDelta = (Math.max(power, 0) * 3 << 7) / duration / stepCountdown;
								// State 1: sideways break.
								velX = 0;

								// The loop runs stepCountdown + 1 times, so velX starts at 11 * 19 =
								// 209 in that example. Exactly one of stepDelta and velX is
								// negated below, so they always have opposite signs. Each flight
								// step then pulls velX through zero after stepCountdown + 1 steps and
								// out the other way, a bend whose side depends on pitcherHand.
								for (int count = stepCountdown; count >= 0; count--)
									velX += stepDelta;

								if (GameScreen.pitcherHand == 1)
								{
									stepDelta = -stepDelta;
									break;
								}

								velX = -velX;
								break;

							case 2:
								setPackedBit(3, 2);
								velX += stepDelta;
								advance();
								break;

							default:
								break;
						}
						break;

					// State 2: vertical break. ballVelZ starts at stepDelta * (stepCountdown + 1)
					// and stepDelta is negated, so each flight step takes height speed away.
					case 2:
						setPackedBit(4, 1);
						switch (flags)
						{
							case 1:
								setPackedBit(2, 2);
								startPitch(65);
								stepCountdown = duration >> 1;
								stepDelta = (Math.max(power, 0) * 3 << 7) / duration / stepCountdown;
								ballVelZ = 0;

								for (int count = stepCountdown; count >= 0; count--)
									ballVelZ += stepDelta;

								stepDelta = -stepDelta;
								break;

							case 2:
								setPackedBit(3, 2);
								ballVelZ += stepDelta;
								advance();
								break;

							default:
								break;
						}
						break;

					case 3:
						setPackedBit(2, 1);
						switch (flags)
						{
							case 1:
								setPackedBit(2, 2);
								// State 3: change of pace, slowed once at mid-flight.
								startPitch(66);
								stepCountdown = duration >> 1;
								break;

							case 2:
								setPackedBit(3, 2);

								// halfway through the flight every speed is halved once
								if (!slowed && stepCountdown-- == 0)
								{
									// Because of the post-decrement, this fires on the step where
									// stepCountdown was already 0. slowed is cleared only by the
									// reset past tile row 204, so the halving happens once per
									// shot.
									slowed = true;
									accelY >>= 1;
									accelZ >>= 1;
									accelX >>= 1;
									velY >>= 1;
									ballVelZ >>= 1;
									velX >>= 1;
									sizeGrowth >>= 1;
								}

								advance();
								break;

							default:
								break;
						}
						break;

					case 4:
						setPackedBit(9, 1);
						switch (flags)
						{
							case 1:
								setPackedBit(2, 2);
								// State 4: straight pitch at distance value 78, the fastest of
								// these setups.
								startPitch(78);
								break;

							case 2:
								setPackedBit(3, 2);
								advance();
								break;

							default:
								break;
						}
						break;

					// State 5: sideways break mirrored from state 1.
					case 5:
						setPackedBit(8, 1);
						switch (flags)
						{
							case 1:
								setPackedBit(2, 2);
								startPitch(65);
								stepCountdown = duration >> 1;
								stepDelta = (Math.max(power, 0) * 3 << 7) / duration / stepCountdown;
								velX = 0;

								for (int count = stepCountdown; count >= 0; count--)
									velX += stepDelta;

								// This mirrors state 1, so the same pitcherHand bends the ball to
								// the other side.
								if (GameScreen.pitcherHand == 0)
								{
									stepDelta = -stepDelta;
									break;
								}

								velX = -velX;
								break;

							case 2:
								setPackedBit(3, 2);
								velX += stepDelta;
								advance();
								break;

							default:
								break;
						}
						break;

					case 6:
						setPackedBit(6, 1);
						switch (flags)
						{
							case 1:
								setPackedBit(2, 2);
								startPitch(65);
								stepCountdown = duration >> 1;
								// State 6 uses factor 4 instead of 3 and feeds only a quarter of
								// stepDelta into ballVelZ each step; startPitch filled
								// curvePattern with 0, 1 or 2 for this pitch.
								stepDelta = (Math.max(power, 0) * 4 << 7) / duration / stepCountdown;
								ballVelZ = 0;

								for (int count = stepCountdown; count >= 0; count--)
									ballVelZ += stepDelta >> 2;

								stepDelta = -stepDelta;
								curveIndex = 0;
								break;

							case 2:
								setPackedBit(3, 2);

								// every other step the sideways speed follows the curve pattern
								if (stepCountdown-- % 2 == 0)
								{
									// stepCountdown keeps counting below zero, and in Java -2 % 2 is
									// 0, so the every-other-step rule still holds. curveIndex
									// grows once per pattern step and curvePattern has 20 entries,
									// so a flight may take at most 20 pattern steps. Entries other
									// than 0 and 1 leave velX as it is.
									switch (curvePattern[curveIndex])
									{
										case 0:
											velX -= stepDelta;
											break;

										case 1:
											velX += stepDelta;
											break;

										default:
											break;
									}

									curveIndex++;
								}

								ballVelZ += stepDelta >> 2;
								advance();
								break;

							default:
								break;
						}
						break;

					case 7:
						setPackedBit(7, 1);
						switch (flags)
						{
							case 1:
								setPackedBit(2, 2);
								// State 7: drop. stepDelta is made negative so the second half
								// pulls ballVelZ down.
								startPitch(65);
								stepCountdown = duration >> 1;
								stepDelta = (Math.max(power, 0) * 3 << 7) / duration / stepCountdown;
								stepDelta = -stepDelta;
								break;

							case 2:
								setPackedBit(3, 2);

								// While stepCountdown is above zero, ballVelZ stays flat. After that
								// it falls by |stepDelta| (negated in case 1) every step.
								if (stepCountdown-- <= 0)
									ballVelZ += stepDelta;

								advance();
								break;

							default:
								break;
						}
						break;

					case 10:
					{
						// Throw launch: destination flags set by throwToBase pick the target point
						// (0x40 home, 8 first, 0x10 second, 0x20 third, 0x800 the 80640,47872
						// spot). Flags 128 from throwTo match none of them and keep the target
						// throwTo wrote.
						setPackedBit(11, 1);

						if ((flags & 0x40) != 0)
						{
							targetX = 80640;
							targetY = 57600;
						}
						else if ((flags & 8) != 0)
						{
							targetX = 108288;
							targetY = 48256;
						}
						else if ((flags & 0x10) != 0)
						{
							targetX = 80640;
							targetY = 39040;
						}
						else if ((flags & 0x20) != 0)
						{
							targetX = 52992;
							targetY = 48256;
						}
						else if ((flags & 0x800) != 0)
						{
							targetX = 80640;
							targetY = 47872;
						}

						drawEnabled = true;
						state = 9;

						// With summaryShown false, a throw below full power scales speed and lift
						// by throwPower/128; the baseline 64 halves both.
						if (throwPower < 128 && !GameScreen.summaryShown)
							setStepVector(GameScreen.actorPool[throwerId].throwSpeed * throwPower >> 7);
						else
							setStepVector(GameScreen.actorPool[throwerId].throwSpeed);

						// Throws leave the hand at height 2560.
						ballHeight = 2560;

						int lift = GameScreen.actorPool[throwerId].isOutfielder() ? -38 : -50;
						// With gravity 50 per tick, an initial lift of 25 * duration climbs for
						// duration / 2 ticks, so an infielder's throw comes back to release height
						// about when it reaches the target. Example: duration 30 gives 750.
						// Outfielders' -38 makes a flatter arc.
						ballVelZ = Math.abs(duration * lift >> 1);

						if (throwPower < 128 && !GameScreen.summaryShown)
							ballVelZ = ballVelZ * throwPower >> 7;
					}
					// falls through into the flight update

					case 9:
					{
						setPackedBit(4, 2);
						boolean ballLanded = false;

						// While the ball lacks 0x400 and runners are on, the game countdown is
						// held at 2000 (not in tier 5).
						if ((flags & 0x400) == 0 && runnerCount > 0)
						{
							setPackedBit(1, 3);

							if (GameScreen.tier != 5)
								GameScreen.countdown = 2000;
						}
						else
						{
							setPackedBit(2, 3);
						}

						// Hands player control to a better-placed fielder for an untouched batted
						// ball, with summaryShown false, no pointer drawn, and no earlier reach
						// fielder still below the ball.
						if (!GameScreen.pointerDrawn && !GameScreen.summaryShown && (flags & 0x100) != 0 && (GameScreen.findSelectedIndex() < 7 || GameScreen.focusedActor.type < 7)
							&& (GameScreen.reachType == 0 || GameScreen.actorPool[GameScreen.reachType].posY > posY))
						{
							Actor receiver;

							// In the air the candidate is the fielder nearest the catch spot; on
							// the ground it is the fielder nearest the ball.
							if ((flags & 1) != 0)
							{
								if ((receiver = GameScreen.findNearestInRange(catchX, catchY, 1, 9)) == GameScreen.focusedActor)
								{
									setPackedBit(3, 4);
								}
								else
								{
									int receiverDist = (catchX - receiver.posX) * (catchX - receiver.posX) + (catchY - receiver.posY) * (catchY - receiver.posY);
									int userDist = (catchX - GameScreen.focusedActor.posX) * (catchX - GameScreen.focusedActor.posX) + (catchY - GameScreen.focusedActor.posY) * (catchY - GameScreen.focusedActor.posY);

									// The gap is compared on squared fixed-point distances, so a
									// difference of 10 is a tiny margin; within it the focused
									// fielder is kept.
									if (userDist - receiverDist >= 10)
									{
										setPackedBit(2, 4);
									}
									else
									{
										setPackedBit(1, 4);
										receiver = GameScreen.focusedActor;
									}
								}
							}
							else
							{
								setPackedBit(4, 4);
								receiver = GameScreen.findNearestInRange(posX, posY, 1, 9);
							}

							// Only an outfielder other than the focused one, with a landing zone
							// other than 0, takes over; difficulty 0 also makes it player
							// controlled.
							if (receiver.isOutfielder() && receiver != GameScreen.focusedActor && GameScreen.zoneAt(landingX, landingY) != 0)
							{
								GameScreen.clearSelections();
								GameScreen.reachType = 0;

								if (GameScreen.difficultyLevel == 0)
								{
									setPackedBit(1, 5);
									receiver.userSelected = true;
								}
								else
								{
									setPackedBit(2, 5);
								}

								GameScreen.moveCameraTo(0, 0, receiver, false);
							}
							else
							{
								setPackedBit(3, 5);
							}
						}
						else
						{
							setPackedBit(5, 4);
						}

						// Airborne. Outside tier 5, a ball in the air with summaryShown false sets
						// attributes[13] to min(5, duration >> 4), for example 3 at duration 50.
						if (ballHeight > 0)
						{
							if (GameScreen.tier != 5)
							{
								if ((flags & 1) != 0 && !GameScreen.summaryShown)
								{
									setPackedBit(1, 6);
									attributes[13] = Math.min(5, duration >> 4);
								}
								else
								{
									setPackedBit(2, 6);
								}
							}

							// Sprite size by height: above 13056 size 8, above 6528 size 6,
							// otherwise 4.
							if (ballHeight > 13056)
								setSize(8);
							else if (ballHeight > 6528)
								setSize(6);
							else
								setSize(4);

							// Gravity is 50 per tick in all flights of this kind.
							ballVelZ -= 50;
							ballHeight += ballVelZ;
						}
						else
						{
							// First ground contact of a batted ball (0x101): tag-up marks are
							// cleared and zoneAt decides. Zone 1 calls finishTurn(true), zone 0
							// records a home run, zones 2 and 4 call finishTurn(false), and any
							// other zone is in play (ballLanded, or a counted attempt in tier 5).
							if ((flags & 0x101) == 257)
							{
								GameScreen.tagUpRunners[0] = 0;
								GameScreen.tagUpRunners[1] = 0;
								GameScreen.tagUpRunners[2] = 0;

								int area;

								if ((area = GameScreen.zoneAt(posX, posY)) == 1)
								{
									setPackedBit(4, 6);
									GameScreen.finishTurn(true);
									return;
								}

								if (area != 2 && area != 4)
								{
									if (area == 0)
									{
										setPackedBit(6, 6);
										GameScreen.recordHomeRun();
										return;
									}

									if (GameScreen.tier == 5)
									{
										setPackedBit(7, 6);
										GameScreen.countDerbyAttempt();
									}
									else
									{
										setPackedBit(8, 6);
										ballLanded = true;
									}

									aimed = true;
								}
								else
								{
									setPackedBit(5, 6);
									GameScreen.finishTurn(false);
								}
							}
							else
							{
								setPackedBit(9, 6);
							}

							// bounce off the ground and lose speed
							ballVelZ = -(ballVelZ * 37 >> 7);

							// The bounce keeps 37/128 of the vertical speed with its sign flipped,
							// capped at 200. Example: landing at -600 rebounds at 174.
							if (ballVelZ > 200)
								ballVelZ = 200;

							ballHeight += ballVelZ;

							int prevVelX = velX;
							int prevVelY = velY;

							// Ground friction keeps 70/128 of horizontal speed. When rounding
							// leaves a value unchanged it is nudged one step toward zero, for
							// example -1 stays -1 and is nudged to 0, and any speed under 5 stops.
							velX = velX * 70 >> 7;
							velY = velY * 70 >> 7;

							if (prevVelX == velX && velX != 0)
							{
								if (velX < 0)
									velX++;
								else
									velX--;
							}

							if (prevVelY == velY && velY != 0)
							{
								if (velY < 0)
									velY++;
								else
									velY--;
							}

							if (Math.abs(velX) < 5)
								velX = 0;

							if (Math.abs(velY) < 5)
								velY = 0;

							// A stopped ball shows animation 4; rolling balls set attributes[13]
							// to 3 up to average speed 50 and to 2 up to 200.
							if (velX == 0 && velY == 0)
							{
								setPackedBit(1, 7);
								GameScreen.playAnimation(attributes, 4);
							}
							else
							{
								int speed;

								if ((speed = Math.abs(velX) + Math.abs(velY) >> 1) <= 50)
								{
									setPackedBit(2, 7);
									attributes[13] = 3;
								}
								else if (speed <= 200)
								{
									setPackedBit(3, 7);
									attributes[13] = 2;
								}
								else
								{
									setPackedBit(4, 7);
								}
							}

							// Clearing flag 1 records that the ball has touched the ground; many
							// fielder and runner checks test this bit.
							flags &= ~1;
						}

						// Height never goes below ground between steps.
						if (ballHeight < 0)
							ballHeight = 0;

						posY += velY;
						posX += velX;

						int pixelX = posX >> 7;
						int pixelY = posY >> 7;

						// Boundary tests in whole units for a batted ball still in the air: past
						// the top edge, or beyond x 0 or 1260 above the foul line end, is a home
						// run.
						if ((flags & 0x101) == 257)
						{
							if (pixelY <= 0 || pixelX <= 0 && pixelY <= GameScreen.foulLineEndY() >> 7 || pixelX >= 1260 && pixelY <= GameScreen.foulLineEndY() >> 7)
							{
								setPackedBit(1, 8);
								GameScreen.recordHomeRun();
								return;
							}

							// Past row 564, or beyond the sides below the foul line end, ends the
							// turn.
							if (pixelY >= 564 || pixelX <= 0 && pixelY > GameScreen.foulLineEndY() >> 7 || pixelX >= 1260 && pixelY > GameScreen.foulLineEndY() >> 7)
							{
								setPackedBit(2, 8);
								GameScreen.finishTurn(true);
								return;
							}
						}

						setPackedBit(3, 8);

						if (GameScreen.tier != 5)
						{
							// The kicker is skipped by comparing throwerId with kind. Only the first
							// actor in index order that gets the ball is notified: the break ends
							// the scan even when the near-the-kicker test suppresses the call.
							for (int index = 1; index <= 9; index++)
							{
								Actor other = GameScreen.actorPool[index];

								// The scan skips the fielder that threw the ball.
								if (throwerId != other.type)
								{
									int maxHeight = 3200;
									int reach = 1152;
									int frame;

									// Dive frames 51..58 widen the catch reach to 2304 on each
									// side; jump frames 48..50 raise the catch height to 7040.
									if ((frame = other.attributes[5]) >= 51 && frame <= 58)
										reach = 2304;
									else if (frame >= 48 && frame <= 50)
										maxHeight = 7040;

									// Fielder 1 ignores throws bound for second or home (ball
									// flags 16 or 64), and fielder 6 takes throws to second only
									// while standing on second.
									if (ballHeight <= maxHeight && (index != 1 || ballActor.flags != 16 && ballActor.flags != 64)
										&& (index != 6 || ballActor.flags != 16 || other.getBaseAt() == 2))
									{
										// Catch box: 1152 either side in x, from 2176 in front to
										// 1024 behind the fielder in y.
										if (posX >= other.posX - reach && posX <= other.posX + reach && posY <= other.posY + 1024
											&& posY >= other.posY - 2176)
										{
											if (throwerId > 0)
											{
												int throwDx = pixelX - (GameScreen.actorPool[throwerId].posX >> 7);
												int throwDy = pixelY - (GameScreen.actorPool[throwerId].posY >> 7);

												// A thrown ball is caught only after covering more
												// than half the throw: the squared whole-unit offset
												// from the thrower must exceed distance squared over
												// 4. The break ends the scan either way.
												if (throwDx * throwDx + throwDy * throwDy > distance * distance >> 2)
													other.pickUpBall();

												break;
											}

											other.pickUpBall();
											break;
										}

										int dx = other.posX - posX;
										int dy = other.posY - posY;

										// A fast ball can skip past the catch box in one step, so
										// a ball within 3072 and below 3200 that crossed the
										// fielder's x or y during this step is tested by its
										// perpendicular distance to the step's line.
										if (Math.abs(dx) < 3072 && Math.abs(dy) < 3072 && ballHeight < 3200)
										{
											int prevDx = other.posX - (posX - velX);
											int prevDy = other.posY - (posY - velY);

											// the ball passed the actor during this step: check its distance to the flight line
											if (dx > 0 && prevDx < 0 || dx < 0 && prevDx > 0 || dy > 0 && prevDy < 0
												|| dy < 0 && prevDy > 0)
											{
												// Line a*x + b*y + c = 0 through the ball along its
												// velocity; the distance is |a*px + b*py + c| /
												// sqrt(a*a + b*b), or the plain distance when the
												// velocity is zero, and under 1152 counts as a
												// catch.
												long lineA = -velY;
												long lineB = velX;
												long lineC = -(posY * velX - posX * velY);
												long pointX = other.posX;
												long pointY = other.posY;
												long lineDistance;

												if ((lineDistance = lineA == 0L && lineB == 0L
													? isqrt((int)((pointX - posX) * (pointX - posX)
													+ (pointY - posY) * (pointY - posY)))
													: Math.abs(lineA * pointX + lineB * pointY + lineC)
													/ isqrt((int)(lineA * lineA + lineB * lineB))) < 1152L)
												{
													other.pickUpBall();
												}
											}
										}
									}
								}
							}
						}

						if (hitsBoundary())
						{
							// Wall contact: below the foul line end a batted ball ends the turn; a
							// batted ball above it stays in play (or counts an attempt in tier 5).
							if (posY > GameScreen.foulLineEndY() && (flags & 0x101) == 257)
							{
								setPackedBit(2, 8);
								GameScreen.finishTurn(true);
								ballLanded = false;
							}
							else if ((flags & 0x101) == 257)
							{
								if (GameScreen.tier == 5)
								{
									setPackedBit(1, 9);
									GameScreen.countDerbyAttempt();
								}
								else
								{
									setPackedBit(2, 9);
									ballLanded = true;
								}
							}
							else
							{
								setPackedBit(3, 9);
							}

							aimed = true;
							flags &= ~1;

							// reflect the velocity on the surface normal
							int[] velocity = { velX, velY };
							// Reflection v - 2(v.n)n, then a quarter of the speed is kept;
							// followPath first moves the ball onto the wall. Example: v (0, -512)
							// with n (0, 128) reflects to (0, 512) and ends as (0, 128).
							int[] normal = GameScreen.wallNormal(posX, posY);

							followPath();
							scaleVector(dotProduct(velocity, normal) << 1, normal);
							vectorSubtract(velocity, normal);

							velX = velocity[0] >> 2;
							velY = velocity[1] >> 2;
						}
						else
						{
							setPackedBit(7, 9);
						}

						// Runners advance only on the tick a fair batted ball lands or hits the
						// wall.
						if (ballLanded)
							GameScreen.advanceRunners();

						// timer is compared before the decrement, so the flight lasts until timer
						// drops below -10, unless the ball is already low and slow. A throwerId of -1
						// means no kicker.
						if (duration-- < -10 || ballHeight < 128 && Math.abs(velY) < 384 && Math.abs(velX) < 384)
						{
							// The flight is over.
							throwerId = -1;
							duration = -1;

							// A ball thrown to a base (0xf8 bits) that ends without a catch sends
							// the nearest fielder to pick it up, and the ball's flags become 512.
							if ((flags & 0xf8) != 0)
							{
								Actor nearest;

								(nearest = GameScreen.findNearestInRange(ballActor.posX, ballActor.posY, 1, 9)).moveTo(ballActor.posX, ballActor.posY);
								nearest.flags = 128;
								flags = 512;
							}
						}

						return;
					}

					case 11:
						setPackedBit(10, 1);
						// Each step is scaled by (row - 120) / 74, so a ball at row 194 moves one
						// full velocity and slows as it nears row 120.
						posX += velX * ((posY >> 7) - 120) / 74;
						posY += velY * ((posY >> 7) - 120) / 74;
						ballVelZ -= 50;
						ballHeight += ballVelZ;

						// Hitting the ground reverses ballVelZ and keeps a quarter of it.
						if (ballHeight <= 0)
						{
							ballVelZ = -(ballVelZ >> 2);
							ballHeight += ballVelZ;
						}

						altitude = posY - ballHeight;
						updateScale();
						return;

					case 12:
						setPackedBit(1, 1);
						// Return flight from the plate to kind 15; the countdown holds it back
						// before it moves.
						stepCountdown = 10;

						// The end x depends on pitcherHand.
						if (GameScreen.pitcherHand == 1)
							targetX = 12288;
						else
							targetX = 10624;

						targetY = 16512;
						targetHeight = 6144;
						posX = 11648;
						posY = 26112;
						ballHeight = 8960;
						altitude = posY - ballHeight;
						// setStepVector sets the velocities and duration for speed 700; ballVelZ
						// then spreads the height change over that duration.
						setStepVector(700);
						ballVelZ = (targetHeight - ballHeight) / duration;
						state = 13;
					// falls through into the entry flight

					case 13:
						setPackedBit(1, 2);

						// This waits nine updates. The call that brings stepCountdown to 0 plays the
						// animation once; later calls go negative and skip it.
						if (--stepCountdown > 0)
							return;

						if (stepCountdown == 0)
							GameScreen.queueAnimation(GameScreen.awayTeam.attributes, 2, false);

						if (!GameScreen.attemptCounted && GameScreen.currentTeam.attributes[5] == 0 && GameScreen.tier == 5)
							GameScreen.countDerbyAttempt();

						// Moves up the screen (decreasing y) toward targetY.
						posY += velY;

						if (posY < targetY)
						{
							// Arrival hands the ball to actorPool[15], sets awayTeam to state 4
							// and resets the ball to its release spot.
							GameScreen.actorPool[15].holdsBall = true;
							GameScreen.awayTeam.state = 4;
							GameScreen.blinkCounter = 0;
							resetToMound();
							return;
						}

						posX += velX;
						ballHeight += ballVelZ;
						altitude = posY - ballHeight;
						updateScale();
						drawEnabled = true;
						return;

					default:
						break;
				}

				// Reached after every pitch step (states 0..7): contact test, landing record and
				// end-of-pitch reset.
				int tileX = posX >> 7;
				int tileY = posY >> 7;
				Actor batter = GameScreen.currentTeam;

				// The batter only matters while the ball is in the strike box, or once it was
				// recorded as crossing inside it.
				if (isInStrikeZone() || strikeZoneResult == 1)
				{
					// Batter animation 2 meets the ball in rows 190..198 and gives a weak shot
					// (chooseShot with isOpening).
					if (batter.attributes[5] == 2 && tileY >= 190 && tileY <= 198)
					{
						chooseShot(true, 0);
						return;
					}

					// Batter animation 0 is the swing. With summaryShown set, the frame shown must
					// match the ball's row: frame 2 rows 194..205, frame 3 rows 189..199, frame 4
					// rows 183..194.
					if (batter.attributes[5] == 0)
					{
						if (GameScreen.summaryShown)
						{
							boolean frame2Hit = batter.attributes[7] == 2 && tileY >= 194 && tileY <= 205;
							boolean frame3Hit = batter.attributes[7] == 3 && tileY >= 189 && tileY <= 199;
							boolean frame4Hit = batter.attributes[7] == 4 && tileY >= 183 && tileY <= 194;

							if (step > 3)
							{
								boolean skilled = batter.rating > 15 && batter.hitPower > 15;
								byte zone = classifyRegion(posX, altitude);
								// side is 2 for the middle column; the inner and outer columns map
								// to 1 or 3 depending on the batter's side, so they swap for side
								// 0 and side 1.
								int side = 2;

								if (zone != 1 && zone != 4 && zone != 7)
								{
									if (zone == 3 || zone == 6 || zone == 9)
										side = batter.side == 0 ? 3 : 1;
								}
								else
								{
									side = batter.side != 0 ? 3 : 1;
								}

								// Side 1 contact needs a skilled batter, and sides 2 and 3 do not. A
								// batter without both skills above 15 also hits on any frame-3 swing.
								if (skilled && side == 1 && (frame2Hit || frame3Hit) || side == 2 && (frame4Hit || frame2Hit)
									|| side == 3 && (frame4Hit || frame3Hit) || !skilled && frame3Hit)
								{
									// shotType is the frame minus 1, so 1 to 3.
									chooseShot(false, batter.attributes[7] - 1);
									return;
								}
							}
							else if (frame4Hit || frame3Hit || frame2Hit)
							{
								chooseShot(false, batter.attributes[7] - 1);
								return;
							}
						}
						else if (batter.attributes[7] == 3 && Math.abs(GameScreen.random.nextInt() % 100) < contactChance)
						{
							// The computer batter swings on frame 3 with contactChance percent and
							// picks a random shotType from 1 to 3.
							chooseShot(false, 1 + Math.abs(GameScreen.random.nextInt() % 3));
							return;
						}
					}
				}

				// strikeZoneResult 0 gates this, so the landing point is recorded once per shot. The
				// reset past row 204 sets it back to 0.
				if (posY >= 24832 && strikeZoneResult == 0)
				{
					// Batter animation 1 with the ball far to the batter's side (beyond 16704 for
					// side 1, below 5824 for side 0) and above 11776 opens menu state 36, resets
					// the ball and shows message 36.
					if (batter.attributes[5] == 1 && (batter.side == 1 && posX > 16704 || batter.side == 0 && posX < 5824) && altitude > 11776)
					{
						GameScreen.openMenu();
						GameScreen.setState(36);
						GameScreen.resetBall();
						GameScreen.outcomeShown = true;
						GameScreen.showMessage(36);
						return;
					}

					GameScreen.landX = posX;
					GameScreen.landY = altitude;
					// Strike box: columns 67..108 and height rows 108..160, both in whole units.
					strikeZoneResult = tileX <= 108 && tileX >= 67 && altitude >> 7 <= 160 && altitude >> 7 >= 108 ? 1 : 2;
				}

				if (tileY > 204)
				{
					// When checkRestart returns 0 the ball waits here and is checked again next
					// tick.
					if (GameScreen.checkRestart() == 0)
						return;

					strikeZoneResult = 0;
					flags = 0;
					// State 12 sends the ball back to kind 15; the next pitch starts from there.
					state = 12;
					ballActor.drawEnabled = false;
					slowed = false;
					attributes[13] = 1;
				}

				break;
			}

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			{
				setPackedBit(4, 0);

				// After three outs fielders only keep their standing frame.
				if (GameScreen.outCount == 3)
				{
					setPackedBit(1, 1);
					chooseFrame();
					return;
				}

				setPackedBit(2, 1);
				// Taken before any movement this tick; the tag and force checks and the AI use
				// this value.
				int standingBase = getBaseAt();

				if (holdsBall)
				{
					// Holding the ball without diving (0x1000): check every runner in slots 10..13
					// for a force, tag-up or tag out.
					if ((flags & 0x1000) == 0)
					{
						setPackedBit(3, 3);

						for (int index = 10; index < 14; index++)
						{
							Actor other;

							// Only visible runners that are neither stopping nor diving (0x3000)
							// and not just called safe are checked.
							if ((other = GameScreen.actorPool[index]) != null && (other.flags & 0x3000) == 0 && other.drawEnabled && safeRunnerSlot != other.slot)
							{
								// Force out: this fielder stands on the base the runner is forced
								// to.
								if (standingBase > 0 && other.getForcedBase() == standingBase)
								{
									setPackedBit(1, 4 + (index - 10) * 2);
									other.putOut(this);
									continue;
								}

								// Only slots 1..3 index tagUpRunners; other slots skip this rule.
								if (standingBase < 4 && standingBase > 0 && GameScreen.tagUpRunners[standingBase - 1] == other.slot)
								{
									setPackedBit(2, 4 + (index - 10) * 2);
									other.putOut(this);
									continue;
								}

								// A runner whose 1536-wide box does not touch this fielder's box
								// cannot be tagged.
								if (!overlapsBox(index))
								{
									setPackedBit(7, 4 + (index - 10) * 2);
								}
								else
								{
									boolean engaged = false;

									// Touching: out when more than one runner is on this base,
									// safe when this fielder is on a base and the runner is marked
									// 0x20, out when the runner is between bases or at home,
									// otherwise safe.
									if (standingBase != 0 && GameScreen.countSprites(standingBase, true) > 1)
									{
										setPackedBit(3, 4 + (index - 10) * 2);
										engaged = true;
										other.putOut(this);
									}
									else if (standingBase != 0 && (other.flags & 0x20) != 0)
									{
										setPackedBit(6, 4 + (index - 10) * 2);
									}
									else if (other.getOccupiedBase() == 0 || other.getOccupiedBase() == 4)
									{
										setPackedBit(4, 4 + (index - 10) * 2);
										engaged = true;
										other.putOut(this);
									}
									else
									{
										setPackedBit(5, 4 + (index - 10) * 2);
									}

									if (!engaged)
									{
										int markIndex;

										// A runner that owes a tag-up is out anyway; markIndex
										// records which mark matched, 3 when none, so the trace
										// gets 1 to 4.
										for (markIndex = 0; markIndex < 3; markIndex++)
										{
											if (GameScreen.tagUpRunners[markIndex] == other.slot)
											{
												other.putOut(this);
												break;
											}
										}

										setPackedBit(markIndex + 1, 4 + (index - 10) * 2 + 1);
									}
									else
									{
										setPackedBit(5, 4 + (index - 10) * 2 + 1);
									}
								}
							}
							else
							{
								setPackedBit(6, 4 + (index - 10) * 2 + 1);
							}
						}

						// The safe call protects a runner for one scan only.
						safeRunnerSlot = -1;

						if (standingBase > 0)
						{
							setPackedBit(1, 12);
							// Time on the base raises the out chance that survivesTag uses.
							baseHoldTicks++;
						}
						else
						{
							setPackedBit(2, 12);
						}
					}
					else if (GameScreen.isAnimationDone(attributes))
					{
						// A dive or jump that ends holding the ball returns to a standing frame.
						setPackedBit(1, 3);
						chooseFrame();
					}
					else
					{
						setPackedBit(2, 3);
					}
				}
				else
				{
					setPackedBit(4, 3);
				}

				// With summaryShown, or when not player controlled, the fielder runs the AI; the
				// player's fielder continues below.
				if (GameScreen.summaryShown)
				{
					setPackedBit(1, 13);
					runStateMachine(standingBase);
					return;
				}

				if (!userSelected)
				{
					setPackedBit(2, 13);
					runStateMachine(standingBase);
					return;
				}

				if (holdsBall)
				{
					setPackedBit(3, 13);
					// The player's fielder only reports the suggested base; no throw is made here.
					GameScreen.lastAction = decideThrow(false);
				}
				else
				{
					setPackedBit(4, 13);
				}

				if ((ballActor.flags & 0x101) == 257)
				{
					// A player fielder within 2560 on both axes of a catchable fly's spot is put
					// on autopilot to it, with a head start as for a steal (6 ticks off, no
					// ease-in), the camera on it and player control released.
					if (Math.abs(posX - catchX) < 2560 && Math.abs(posY - catchY) < 2560)
					{
						if ((flags & 0x1000) == 0)
						{
							GameScreen.resetFielders(true, -1);
							moveTo(catchX, catchY);
							flags = 128;

							if (rampStep == 0)
							{
								setPackedBit(1, 22);
								duration -= 6;
								rampStep = 13;
							}
							else
							{
								setPackedBit(2, 22);
							}

							GameScreen.moveCameraTo(0, 0, this, true);
							userSelected = false;
							return;
						}

						setPackedBit(3, 22);
					}
					else
					{
						setPackedBit(4, 22);
					}
				}
				else
				{
					setPackedBit(5, 22);
				}

				cooldownTicks--;

				// Player control: state 5 handles the catch poses first and may fall into the
				// default handling.
				switch (state)
				{
					case 5:
					{
						boolean done = true;

						// During catch poses 24..47: when the pose ends the fielder enters throw
						// mode; a movement key after the first frame (attributes[4] >= 1) switches
						// early unless in move mode 1, and that early switch falls through to the
						// default handling.
						if (attributes[5] >= 24 && attributes[5] <= 47)
						{
							if (GameScreen.isAnimationDone(attributes))
							{
								setPackedBit(1, 23);
								chooseFrame();
								controlMode = 2;
								state = 2;
							}
							else if (attributes[4] >= 1 && ((GameScreen.keyState | GameScreen.heldKeys) & 0x3c02a8) != 0)
							{
								if (controlMode != 1)
								{
									controlMode = 2;
									state = 2;
									done = false;
								}
								else
								{
									setPackedBit(2, 23);
								}
							}
							else
							{
								setPackedBit(3, 23);
							}
						}
						else
						{
							setPackedBit(4, 23);
						}

						if (done)
							break;
					}
					// falls through into the default handling

					default:
					{
						// Action keys (0x400040) below frame 59: with the ball they toggle between
						// move mode 1 and throw mode 2; without it they clear the cutoff bits and,
						// near a loose ball, jump when the ball is high (3200 or more) and close
						// to its line, or dive once the cooldown has run out.
						if (attributes[5] < 59 && (GameScreen.keyState & 0x400040) != 0)
						{
							if (holdsBall)
							{
								GameScreen.cachedHeaderColor = 0;

								if (controlMode == 1)
								{
									setPackedBit(1, 24);
									controlMode = 2;
								}
								else
								{
									setPackedBit(2, 24);
									controlMode = 1;
								}
							}
							else
							{
								flags &= ~0xf;

								if ((flags & 0x5000) == 0 && isNearBall())
								{
									if (ballHeight >= 3200 && Math.abs(distanceToBallLine()) < 1920)
									{
										setPackedBit(3, 24);
										aimAtPlayer();
									}
									else if (cooldownTicks <= 0)
									{
										setPackedBit(4, 24);
										chooseHeading(runSpeed, diagonalSpeed);
									}
									else
									{
										setPackedBit(5, 24);
									}
								}
								else
								{
									setPackedBit(6, 24);
								}
							}
						}

						switch (controlMode)
						{
							// Move mode: each key group first tries to run straight at the ball if
							// it lies that way (tryChase), otherwise walks in that direction;
							// down-right goes straight to applyMove.
							case 1:
								setPackedBit(4, 25);

								if (((GameScreen.keyState | GameScreen.heldKeys) & 0x200200) != 0)
									tryChase(0, 2097152, 8, 0, runSpeed);
								else if (((GameScreen.keyState | GameScreen.heldKeys) & 0x40008) != 0)
									tryChase(4, 262144, 2, 0, -runSpeed);
								else if (((GameScreen.keyState | GameScreen.heldKeys) & 0x80020) != 0)
									tryChase(6, 524288, 4, -runSpeed, 0);
								else if (((GameScreen.keyState | GameScreen.heldKeys) & 0x100080) != 0)
									tryChase(2, 1048576, 6, runSpeed, 0);
								else if (((GameScreen.keyState | GameScreen.heldKeys) & 4) != 0)
									tryChase(5, 4, 1, -diagonalSpeed, -diagonalSpeed);
								else if (((GameScreen.keyState | GameScreen.heldKeys) & 0x10) != 0)
									tryChase(3, 16, 3, diagonalSpeed, -diagonalSpeed);
								else if (((GameScreen.keyState | GameScreen.heldKeys) & 0x100) != 0)
									tryChase(7, 256, 7, -diagonalSpeed, diagonalSpeed);
								else if (((GameScreen.keyState | GameScreen.heldKeys) & 0x400) != 0)
									applyMove(1, 1024, 9, diagonalSpeed, diagonalSpeed);
								else
								{
									// No key: stand still and show the standing frame.
									velX = 0;
									velY = 0;
									chooseFrame();
								}

								// The actor moves and is moved back if blocked. When it is user
								// controlled, ballActor moves and is moved back with it, so the two
								// stay together.
								posX += velX;
								posY += velY;

								if (holdsBall)
								{
									setPackedBit(1, 26);
									ballActor.posX += velX;
									ballActor.posY += velY;
								}
								else
								{
									setPackedBit(2, 26);
								}

								// A blocked step is undone; otherwise the sprite is moved to the
								// new spot.
								if (isAtBoundary())
								{
									posX -= velX;
									posY -= velY;

									if (holdsBall)
									{
										setPackedBit(1, 27);
										ballActor.posX -= velX;
										ballActor.posY -= velY;
									}
									else
									{
										setPackedBit(2, 27);
									}

									break;
								}

								setPackedBit(3, 27);
								GameScreen.setSpritePosition(attributes, (posX >> 7) - GameScreen.cameraX, (posY >> 7) - GameScreen.cameraY);
								break;

							case 2:
								if (holdsBall)
								{
									// Throw mode: a throw key for a base other than the one stood
									// on starts the windup (0x2000) and aims; the aiming tests
									// below allow a repeat press only for the same base once the
									// throw animation has started.
									if (isThrowKeyDown(262152, 2, standingBase) || isThrowKeyDown(1048704, 1, standingBase) || isThrowKeyDown(524320, 3, standingBase)
										|| isThrowKeyDown(2097664, 4, standingBase))
									{
										flags |= 0x2000;

										// Below frame 59 the fielder is still aiming, so the
										// direction held picks the base: right first, left third,
										// up second, otherwise home.
										if (attributes[5] < 59)
										{
											if (((GameScreen.keyState | GameScreen.heldKeys) & 0x100080) != 0)
											{
												setPackedBit(5, 25);
												throwBase = 1;
												aimAtTarget(posX, posY, 108288, 48256);
												break;
											}

											if (((GameScreen.keyState | GameScreen.heldKeys) & 0x80020) != 0)
											{
												setPackedBit(6, 25);
												throwBase = 3;
												aimAtTarget(posX, posY, 52992, 48256);
												break;
											}

											if (((GameScreen.keyState | GameScreen.heldKeys) & 0x40008) != 0)
											{
												setPackedBit(7, 25);
												throwBase = 2;
												aimAtTarget(posX, posY, 80640, 39040);
												break;
											}

											setPackedBit(8, 25);
											throwBase = 4;
											aimAtTarget(posX, posY, 80640, 57600);
											break;
										}

										// The throw animation is already running: release toward
										// the chosen base.
										setPackedBit(9, 25);
										throwToBase(throwBase);
										break;
									}

									// Key released during the windup: poses 59..66 on frames 0..1
									// switch to the +8 variant, then the throw goes to throwBase.
									if (attributes[5] >= 59)
									{
										if (attributes[5] >= 59 && attributes[5] <= 66 && attributes[7] <= 1)
										{
											setPackedBit(11, 25);
											GameScreen.setAnimState(attributes, attributes[5] + 8, attributes[7], attributes[4], false);
										}
										else
										{
											setPackedBit(12, 25);
										}

										throwToBase(throwBase);
										break;
									}

									setPackedBit(13, 25);
								}
								else
								{
									setPackedBit(14, 25);
								}

								break;

							case 3:
								// Dive or jump in progress (0x1000 dive, 0x4000 jump). When the
								// animation ends: 30 ticks of cooldown, back to throw or move
								// mode, both bits cleared.
								if ((flags & 0x5000) != 0 && GameScreen.isAnimationDone(attributes))
								{
									cooldownTicks = 30;

									if (holdsBall)
									{
										setPackedBit(1, 25);
										controlMode = 2;
									}
									else
									{
										setPackedBit(2, 25);
										controlMode = 1;
									}

									flags &= ~0x5000;
									chooseFrame();
									break;
								}

								setPackedBit(3, 25);
								posX += velX;
								posY += velY;

								if (holdsBall)
								{
									setPackedBit(1, 26);
									ballActor.posX += velX;
									ballActor.posY += velY;
								}
								else
								{
									setPackedBit(2, 26);
								}

								// Only dives are checked against the wall; a jump has zero
								// velocity from aimAtPlayer.
								if ((flags & 0x1000) != 0)
								{
									if (isAtBoundary())
									{
										posX -= velX;
										posY -= velY;

										if (holdsBall)
										{
											setPackedBit(1, 27);
											ballActor.posX -= velX;
											ballActor.posY -= velY;
										}
										else
										{
											setPackedBit(2, 27);
										}

										break;
									}

									setPackedBit(3, 27);
									GameScreen.setSpritePosition(attributes, (posX >> 7) - GameScreen.cameraX, (posY >> 7) - GameScreen.cameraY);
									break;
								}

								setPackedBit(4, 27);
								break;

							default:
								break;
						}

						break;
					}
				}

				// A fielder holding the ball in a standing frame 8..23 turns toward runners
				// arriving at its base every tick.
				if (holdsBall && attributes[5] >= 8 && attributes[5] <= 23)
				{
					setPackedBit(1, 28);
					faceArrivingRunner(standingBase);
					return;
				}

				setPackedBit(2, 28);
				return;
			}

			case 10:
				setPackedBit(3, 0);

				// After three outs the runner only walks off through updateRunnerExit.
				if (GameScreen.outCount < 3)
				{
					if (GameScreen.summaryShown)
					{
						// With summaryShown, a runner becomes player controlled when its rank
						// matches the key group: 8 with rank 2, 0x20 with rank 4, 0x200 with rank
						// 8.
						if ((GameScreen.keyState & 8) != 0 && rank == 2 || (GameScreen.keyState & 0x20) != 0 && rank == 4 || (GameScreen.keyState & 0x200) != 0 && rank == 8)
						{
							setPackedBit(1, 1);
							userSelected = true;
						}
						else
						{
							setPackedBit(2, 1);
						}

						if (userSelected)
						{
							setPackedBit(1, 2);
							updateState();
							return;
						}

						setPackedBit(2, 2);
						think();
						return;
					}

					setPackedBit(3, 1);
					think();
					return;
				}

				setPackedBit(4, 1);
				GameScreen.updateRunnerExit(this);
				return;

			case 14:
			{
				setPackedBit(2, 0);

				// batterSwung is set while awayTeam is in state 2 and the batter shows animation 0
				// or 2.
				if (GameScreen.awayTeam.state == 2 && (attributes[5] == 0 || attributes[5] == 2))
					GameScreen.batterSwung = true;

				// Animation chain when an animation ends: 0 goes to 6; 2 goes to 3 once the ball
				// is in state 13; other animations except 3 and 6 return to idle in state 13; 3
				// and 6 return to idle at once, and in game state 7 blinkCounter is set to
				// stepCount - 5.
				if (GameScreen.isAnimationDone(attributes))
				{
					if (attributes[5] == 0)
					{
						setPackedBit(1, 1);
						GameScreen.queueAnimation(attributes, 6, false);
					}
					else if (attributes[5] != 3 && attributes[5] != 6)
					{
						if (ballActor.state == 13)
						{
							if (attributes[5] == 2)
							{
								setPackedBit(4, 1);
								GameScreen.queueAnimation(attributes, 3, false);
							}
							else
							{
								setPackedBit(5, 1);
								setIdleFrame();
							}
						}
						else
						{
							setPackedBit(6, 1);
						}
					}
					else
					{
						setIdleFrame();

						if (GameScreen.gameState == 7)
						{
							setPackedBit(2, 1);
							GameScreen.blinkCounter = GameScreen.stepCount - 5;
						}
						else
						{
							setPackedBit(3, 1);
						}
					}
				}
				else
				{
					setPackedBit(7, 1);
				}

				// Player batting, in game state 7 or while a replay is pending and ready.
				if (GameScreen.summaryShown && (GameScreen.gameState == 7 || GameScreen.replayPending && GameScreen.replayReady))
				{
					// Any batting key while idle (animation 1) starts a swing unless a replay is
					// pending; the key held picks padDirection: action 5, up 2, left 4, right 6,
					// otherwise 8. step becomes 1.
					if ((GameScreen.keyState & 0x7c02e8) != 0 && attributes[5] == 1)
					{
						setPackedBit(1, 2);

						if (!GameScreen.replayPending)
						{
							updateStatusMessage();
							GameScreen.queueAnimation(attributes, 0, false);

							if ((GameScreen.keyState & 0x400040) != 0)
							{
								setPackedBit(1, 3);
								padDirection = 5;
							}
							else if ((GameScreen.keyState & 0x40008) != 0)
							{
								setPackedBit(2, 3);
								padDirection = 2;
							}
							else if ((GameScreen.keyState & 0x80020) != 0)
							{
								setPackedBit(3, 3);
								padDirection = 4;
							}
							else if ((GameScreen.keyState & 0x100080) != 0)
							{
								setPackedBit(4, 3);
								padDirection = 6;
							}
							else
							{
								setPackedBit(5, 3);
								padDirection = 8;
							}
						}
						else
						{
							setPackedBit(6, 3);
						}

						step = 1;
						return;
					}

					// The first tick after the ball is hidden with step 1 raises step; a key still
					// held then queues animation 4.
					if (!ballActor.drawEnabled && step == 1 && ballActor.state != 12 && ballActor.state != 13)
					{
						setPackedBit(2, 2);
						step++;

						if (((GameScreen.keyState | GameScreen.heldKeys) & 0x7c02e8) != 0)
						{
							setPackedBit(1, 3);
							GameScreen.queueAnimation(attributes, 4, false);
							return;
						}

						setPackedBit(2, 3);
						return;
					}

					if (attributes[5] != 4 && attributes[5] != 5)
					{
						// Outside tier 5, key 4 held while idle starts animation 2 and its release
						// plays 3.
						if (GameScreen.tier != 5 && ((GameScreen.keyState | GameScreen.heldKeys) & 4) != 0 && attributes[5] == 1 && !GameScreen.replayPending)
						{
							setPackedBit(4, 2);
							GameScreen.queueAnimation(attributes, 2, false);
							padDirection = 0;
							return;
						}

						if (GameScreen.tier != 5 && ((GameScreen.keyState | GameScreen.heldKeys) & 4) == 0 && attributes[5] == 2)
						{
							setPackedBit(5, 2);
							GameScreen.queueAnimation(attributes, 3, false);
							return;
						}

						break;
					}

					setPackedBit(3, 2);

					// Animations 4 and 5 with no key pressed or released: once 4 finishes, 5 plays
					// and step becomes 15, which turns on the power boost in chooseShot.
					if ((GameScreen.keyState & 0x7c02e8) == 0 && (GameScreen.releasedKeys & 0x7c02e8) == 0)
					{
						if (attributes[5] == 4)
						{
							if (GameScreen.isAnimationDone(attributes))
							{
								setPackedBit(3, 3);
								step = 15;
								GameScreen.playAnimation(attributes, 5);
								GameScreen.batterSwung = false;
								statusMessage = null;
							}
							else
							{
								setPackedBit(4, 3);
							}
						}
						else
						{
							setPackedBit(5, 3);
						}
					}
					else if (!GameScreen.replayPending)
					{
						setPackedBit(1, 3);
						updateStatusMessage();
						GameScreen.setAnimState(attributes, 0, 0, 0, false);
					}
					else
					{
						setPackedBit(2, 3);
						GameScreen.setAnimState(attributes, 1, 0, 0, false);
					}

					// step grows on every tick of this branch.
					step++;
					return;
				}

				if (!GameScreen.summaryShown)
				{
					setPackedBit(2, 2);

					// Computer batting in game state 1 while the ball is in a pitch state.
					if (GameScreen.gameState == 1 && ballActor.state != 13 && ballActor.state != 12)
					{
						// This fires when ballActor is within four updates of velY of row 24832.
						if (ballActor.posY > 24832 - (ballActor.velY << 2))
						{
							// updateEnabled is cleared before the roll, so the batter stops
							// updating after its first attempt.
							updateEnabled = false;

							// swingChance acts as a percent chance. ready has already been cleared,
							// and a miss returns so the roll repeats on later updates.
							if (Math.abs(GameScreen.random.nextInt() % 100) >= swingChance)
							{
								setPackedBit(1, 3);
								return;
							}

							// With fewer than two strikes the computer picks animation 2 instead
							// of a swing on a 10% roll when scores[1] is under 2, or with under
							// two outs, rating under 10 and a single runner whose strongest sprite
							// is on first.
							if (GameScreen.strikeCount < 2 && (GameScreen.scores[1] < 2 && Math.abs(GameScreen.random.nextInt() % 100) < 10
								|| GameScreen.outCount < 2 && rating < 10 && runnerCount == 1 && GameScreen.findStrongestSprite().currentBase == 1))
							{
								setPackedBit(2, 3);
								GameScreen.queueAnimation(attributes, 2, false);
							}
							else
							{
								setPackedBit(3, 3);
								GameScreen.queueAnimation(attributes, 0, false);
							}

							GameScreen.batterSwung = true;
							return;
						}

						setPackedBit(4, 3);
						return;
					}

					setPackedBit(5, 3);
					return;
				}

				setPackedBit(3, 2);
				return;
			}

			case 15:
				setPackedBit(1, 0);

				// Pitcher kind: state 1 starts the windup, state 2 watches its frames, state 4
				// waits to start the game.
				switch (state)
				{
					case 1:
						setPackedBit(3, 1);
						// A new pitch clears the replay, the swing flag and the banner area.
						GameScreen.queueAnimation(attributes, 0, false);
						GameScreen.replayPending = false;
						// A new pitch: the batter has not gone for it yet (checkRestart reads it).
						GameScreen.batterSwung = false;
						GameScreen.clearBannerArea(0);
						state = 2;
						break;

					case 2:
						break;

					case 4:
						// The game starts once a runner exists, except in game state 11.
						if (GameScreen.gameState != 11 && runnerCount > 0)
						{
							setPackedBit(1, 1);
							GameScreen.startGame();
							return;
						}

						setPackedBit(2, 1);
						return;

					default:
						setPackedBit(5, 1);
						return;
				}

				setPackedBit(1, 2);

				if (attributes[5] == 0)
				{
					// On the windup, frame 5 picks the pitch type and launches the ball; frame 8
					// shows the ball again.
					if (attributes[7] == 5)
					{
						if (GameScreen.summaryShown)
						{
							// abs is a 0..99 roll.
							int abs = Math.abs(GameScreen.random.nextInt() % 100);

							if (GameScreen.skillLevel == 0)
							{
								// This reduces to tier != 5 and abs >= 50. In mode 5, and in
								// half of the other cases, the dive state is 0.
								if (GameScreen.tier != 5 && (GameScreen.tier == 5 || abs >= 50))
								{
									// If pitchWeights 1..3 are all equal, the state is random in
									// 1..3. Otherwise abs 50–74 picks pitchRanking[0], 75–89 picks
									// [1], and 90–99 picks [2].
									if (GameScreen.pitchWeights[2] == GameScreen.pitchWeights[3] && GameScreen.pitchWeights[2] == GameScreen.pitchWeights[1])
									{
										setPackedBit(2, 3);
										ballActor.state = 1 + Math.abs(GameScreen.random.nextInt() % 3);
									}
									else if (abs < 75)
									{
										setPackedBit(3, 3);
										ballActor.state = GameScreen.pitchRanking[0];
									}
									else if (abs < 90)
									{
										setPackedBit(4, 3);
										ballActor.state = GameScreen.pitchRanking[1];
									}
									else
									{
										setPackedBit(5, 3);
										ballActor.state = GameScreen.pitchRanking[2];
									}
								}
								else
								{
									setPackedBit(1, 3);
									ballActor.state = 0;
								}
							}
							else if (abs < GameScreen.pitchPercents[0])
							{
								// pitchPercents hold percentages for states 0, 1 and 2, summed as
								// they go; whatever is left over goes to state 3.
								setPackedBit(6, 3);
								ballActor.state = 0;
							}
							else if (abs < GameScreen.pitchPercents[0] + GameScreen.pitchPercents[1])
							{
								setPackedBit(7, 3);
								ballActor.state = 1;
							}
							else if (abs < GameScreen.pitchPercents[0] + GameScreen.pitchPercents[1] + GameScreen.pitchPercents[2])
							{
								setPackedBit(8, 3);
								ballActor.state = 2;
							}
							else
							{
								setPackedBit(9, 3);
								ballActor.state = 3;
							}
						}
						else
						{
							setPackedBit(10, 3);
						}

						// pitchForced overrides whatever was chosen with nextPitchType.
						if (GameScreen.summaryShown && GameScreen.pitchForced)
							ballActor.state = GameScreen.nextPitchType;

						// flags 1 makes the ball's next update set the pitch up; it stays hidden
						// until frame 8.
						ballActor.flags = 1;
						ballActor.updateEnabled = true;
						ballActor.drawEnabled = false;
						return;
					}

					if (attributes[7] == 8)
					{
						setPackedBit(11, 3);
						// holdsBall is cleared on actorPool[type], which is this pitcher, as the
						// ball becomes visible.
						GameScreen.actorPool[type].holdsBall = false;
						ballActor.drawEnabled = true;
						return;
					}

					setPackedBit(12, 3);
					return;
				}

				setPackedBit(13, 3);
				return;

			default:
				break;
		}
	}

    /**
     * Picks sprayAngle, direction and power for this shot, runs a trial flight from a fixed spot,
     * stores the results for replay, aims the camera, then sets velX/velY. Every choice is drawn
     * from GameScreen.random, so the order of nextInt calls decides the outcome.
     */
    private void chooseShot(boolean isOpening, int shotType) {
        // unitStats[..][19] counts each contact for the batter.
        GameScreen.unitStats[GameScreen.currentTeam.unitIndex][19]++;
        GameScreen.currentTeam.updateEnabled = false;
        // Ball flags 257: in the air (1) and an untouched batted ball (0x100).
        flags = 257;

        aimed = false;
        if (!GameScreen.summaryShown)
            for (int i = 10; i < 14; i++) {
                // -25 is ~0x18, so every runner's steal bits 8 and 16 are cleared.
                if (GameScreen.actorPool[i] != null) GameScreen.actorPool[i].flags &= -25;
            }

        int rnd = Math.abs(GameScreen.random.nextInt() % 100);
        // Power range starts at 1300 to 1300 + hitPower; the branches below shift both ends.
        int minPower = 1300;
        int powerRange = GameScreen.currentTeam.hitPower;
        int maxPower = minPower + powerRange;

        if (isOpening) {
            // The weak shot uses a fixed 325..625 power range.
            minPower = 325;
            maxPower = 625;
            // Unlike the other branches there is no Math.abs here, so direction falls in -6..6 and
            // sprayAngle in -127..127.
            verticalAngle = GameScreen.random.nextInt() % 7;
            sprayAngle = GameScreen.random.nextInt() % 128;
        } else if (GameScreen.tier == 5) {
            switch (shotType) {
            default:
                break;
            case 1:
                // Ranges are 14..126 for case 1, -56..28 for case 2 and -126..-14 for case 3. Any
                // other shotType keeps the previous sprayAngle.
                sprayAngle = 14 + Math.abs(GameScreen.random.nextInt() % 113);
                break;

            case 2:
                sprayAngle = -56 + Math.abs(GameScreen.random.nextInt() % 85);
                break;

            case 3:
                sprayAngle = -14 - Math.abs(GameScreen.random.nextInt() % 113);
                break;
            }
        } else {
            int temp = 10;
            // temp is +10 when the batter's side differs from pitcherHand and -10 when they match.
            if (GameScreen.currentTeam.side == GameScreen.pitcherHand) temp = -10;

            // bandScore is the score that picks a band below. For example, rnd 50, rating 4, stepCountdown 0
            // and temp 10 give 50 - 21 + 12 + 10 = 51.
            int bandScore = rnd - 21 + GameScreen.currentTeam.rating * 3 - stepCountdown + temp;
            if (GameScreen.skillLevel == 0) {
                // Skill level nudges bandScore in opposite directions for the two sides of
                // summaryShown.
                if (GameScreen.summaryShown)
                    bandScore += 15;
                else
                    bandScore -= 10;
            } else if (GameScreen.skillLevel == 2) {
                if (GameScreen.summaryShown)
                    bandScore -= 5;
                else
                    bandScore += 5;
            } else if (GameScreen.skillLevel == 3) {
                if (GameScreen.summaryShown)
                    bandScore -= 10;
                else
                    bandScore += 10;
            }
            // Shorter games raise bandScore: +20 for one inning, +15 for three, +10 for six.
            switch (GameScreen.inningsPerGame) {
            case 1:
                bandScore += 20;
                break;

            case 3:
                bandScore += 15;
                break;

            case 6:
                bandScore += 10;
                break;
            }
            // The pitch's landing cell (1..9, 0 for none) steers the aimed outcomes below.
            byte theirSide = classifyRegion(posX, altitude);
            int basePar = 100 - 6;
            int bite = 0;
            // Aiming left (4) or right (6) lowers basePar by 10 and forces the spray to the aimed
            // side; a pitch on the far column makes bandScore 0 instead, which selects the lowest
            // band.
            if (GameScreen.currentTeam.padDirection == 4) {
                basePar -= 10;
                // Regions 3, 6 and 9 force bandScore to 0, which sends the shot into the lowest band (bandScore
                // < 20).
                if (theirSide != 3 && theirSide != 6 && theirSide != 9)
                    bite = GameScreen.currentTeam.side == 0 ? 1 : 2;
                else
                    bandScore = 0;
            } else if (GameScreen.currentTeam.padDirection == 6) {
                basePar -= 10;
                if (theirSide != 1 && theirSide != 4 && theirSide != 7)
                    bite = GameScreen.currentTeam.side == 0 ? 2 : 1;
                else
                    bandScore = 0;
            }
            // rnd below basePar (94, or 84 when aiming) gives a shot in play; otherwise the else
            // branch at the end sends it 99 or more steps from centre, past the ±64 lines.
            if (rnd < basePar) {
                int t = Math.abs(GameScreen.random.nextInt() % 3);
                // Spray side: bite 1 or a roll of 0 goes left (-28..-112, power -20), bite 2 or 1
                // goes right (28..112, power -30), otherwise the middle (-14..98, power +70).
                if (bite == 1 || (bite == 0 && t == 0)) {
                    sprayAngle = -28 - Math.abs(GameScreen.random.nextInt() % 85);
                    maxPower -= 20;
                } else if (bite == 2 || (bite == 0 && t == 1)) {
                    sprayAngle = 28 + Math.abs(GameScreen.random.nextInt() % 85);
                    maxPower -= 30;
                } else {
                    sprayAngle = -14 + Math.abs(GameScreen.random.nextInt() % 113);
                    maxPower += 70;
                }
                // Aim keys 5, 4 and 6 use the bandScore table; 2 and 8 use their own tables below.
                if (GameScreen.currentTeam.padDirection == 5 || GameScreen.currentTeam.padDirection == 4 || GameScreen.currentTeam.padDirection == 6) {
                    // Bands by bandScore: under 20 a random steep, flat or mid launch, under 25 a
                    // high 56..69, under 30 a 28..41 with power 1300..1500, under 35 28..48, under
                    // 55 a downward -42..-55, under 63 a high 71..98, under 90 a hard downward
                    // shot, under 110 a 14..41 lift, otherwise a high 71..84 with extra power.
                    if (bandScore < 20) {
                        t = Math.abs(GameScreen.random.nextInt() % 3);
                        if (t > 1) {
                            verticalAngle = 99 + Math.abs(GameScreen.random.nextInt() % 21);
                            maxPower = 1500;
                        } else if (t > 0) {
                            verticalAngle = -7 - Math.abs(GameScreen.random.nextInt() % 14);
                            minPower = 1450;
                            maxPower = 1500;
                        } else {
                            verticalAngle = 21 + Math.abs(GameScreen.random.nextInt() % 14);
                            minPower = 1000;
                            maxPower -= 700;
                        }
                    } else if (bandScore < 25) {
                        verticalAngle = 56 + Math.abs(GameScreen.random.nextInt() % 14);
                        maxPower -= 550;
                    } else if (bandScore < 30) {
                        verticalAngle = 28 + Math.abs(GameScreen.random.nextInt() % 14);
                        minPower = 1300;
                        maxPower = 1500;
                    } else if (bandScore < 35) {
                        verticalAngle = 28 + Math.abs(GameScreen.random.nextInt() % 21);
                        maxPower = 1250;
                    } else if (bandScore < 55) {
                        minPower = 1525;
                        maxPower += 300;
                        verticalAngle = -42 - Math.abs(GameScreen.random.nextInt() % 14);
                    } else if (bandScore < 63) {
                        minPower = 1580;
                        // With hitPower 470 this gives (470 << 3) / 47 = 80, so maxPower is 1710.
                        maxPower = 1630 + (GameScreen.currentTeam.hitPower << 3) / 47;
                        verticalAngle = 71 + Math.abs(GameScreen.random.nextInt() % 28);
                    } else if (bandScore < 90) {
                        minPower = 2025;
                        maxPower += 900;
                        int spread = Math.abs(GameScreen.random.nextInt());
                        verticalAngle = -14 - spread % 21;
                        // sideways stance: the parity of the roll picks a narrow or a wide angle
                        if (GameScreen.currentTeam.padDirection == 4) {
                            if ((spread & 1) == 0)
                                sprayAngle = -14 - Math.abs(GameScreen.random.nextInt() % 7);
                            else
                                sprayAngle = -71 + Math.abs(GameScreen.random.nextInt() % 35);
                        } else if (GameScreen.currentTeam.padDirection == 6) {
                            if ((spread & 1) == 0)
                                sprayAngle = 14 + Math.abs(GameScreen.random.nextInt() % 7);
                            else
                                sprayAngle = 71 + Math.abs(GameScreen.random.nextInt() % 35);
                        }
                    } else if (bandScore < 110) {
                        minPower = 1600;
                        maxPower += 500;
                        verticalAngle = 14 + Math.abs(GameScreen.random.nextInt() % 28);
                    } else {
                        minPower = 1620;
                        maxPower = 1680 + (GameScreen.currentTeam.hitPower << 3) / 47;
                        verticalAngle = 71 + Math.abs(GameScreen.random.nextInt() % 14);
                    }
                } else {

                    // Aim 2 (up) and 8 (down) react to the pitch row: 2 turns a low pitch (cells
                    // 7..9) into a downward shot and 8 turns a high pitch (cells 1..3) into a
                    // steep weak one.
                    switch (GameScreen.currentTeam.padDirection) {
                    case 2:
                        if (theirSide > 6) {
                            verticalAngle = -7 - Math.abs(GameScreen.random.nextInt() % 14);
                            minPower = 1450;
                            break;
                        }
                        if (bandScore < 20) {
                            verticalAngle = 99 + Math.abs(GameScreen.random.nextInt() % 21);
                        } else if (bandScore < 40) {
                            verticalAngle = 56 + Math.abs(GameScreen.random.nextInt() % 14);
                            maxPower -= 550;
                        } else if (bandScore < 65) {
                            maxPower -= 150;

                            verticalAngle = 71 + Math.abs(GameScreen.random.nextInt() % 28);
                        } else {
                            verticalAngle = 71 + Math.abs(GameScreen.random.nextInt() % 14);
                            minPower = 1690;
                            maxPower = 1725 + (GameScreen.currentTeam.hitPower << 3) / 47;
                        }
                        break;

                    case 8:

                        if (theirSide < 4) {
                            verticalAngle = 99 + Math.abs(GameScreen.random.nextInt() % 28);
                            maxPower -= 500;
                            break;
                        }
                        if (bandScore < 20) {
                            verticalAngle = -7 - Math.abs(GameScreen.random.nextInt() % 14);
                            minPower = 1450;
                            maxPower = 1500;
                        } else if (bandScore < 60) {
                            minPower = 1525;
                            maxPower += 300;
                            verticalAngle = -42 - Math.abs(GameScreen.random.nextInt() % 14);
                        } else {
                            minPower = 2025;
                            maxPower += 900;
                            verticalAngle = -14 - Math.abs(GameScreen.random.nextInt()) % 21;
                        }
                        break;

                    }
                }
            } else {
                // Wide spray: shotType 3 goes -113..-147, shotType 2 a steep 128..155 with spray
                // -92..-37, otherwise 99..133.
                verticalAngle = Math.abs(GameScreen.random.nextInt() % 85);

                if (shotType == 3) sprayAngle = -113 - Math.abs(GameScreen.random.nextInt() % 35);
                else if (shotType == 2) {
                    verticalAngle = 128 + Math.abs(GameScreen.random.nextInt() % 28);
                    sprayAngle = -92 + Math.abs(GameScreen.random.nextInt() % 56);
                } else sprayAngle = 99 + Math.abs(GameScreen.random.nextInt() % 35);
            }
        }
        // Shots more than 30 steps off centre get 80 more minimum power, all others 200 more.
        if (sprayAngle > 30 || sprayAngle < -30) {
            minPower += 80;
        } else {
            if (sprayAngle > 43 || sprayAngle < -43) {
                minPower += 150;
            } else {
                if (sprayAngle > 71 || sprayAngle < -71) {
                    minPower += 150;
                } else {
                    minPower += 200;
                }
            }
        }
        GameScreen.resetBoard();

        // From here angle holds the shot power.
        angle = minPower;

        // Example: minPower 1500 and maxPower 1700 add 0..199.
        if (maxPower != minPower) angle += Math.abs(GameScreen.random.nextInt() % (maxPower - minPower));

        // power is in 1/128 steps. For example, 16 adds 12.5%, so power 1600 becomes 1800.
        angle += ((angle * power) >> 7);

        // With summaryShown and a follow-through swing (step 15 or more), power rises by 15, 12, 8
        // or 6 parts in 128 as skillLevel goes from 0 to 3.
        if (GameScreen.summaryShown && step >= 15) {
            if (GameScreen.skillLevel == 0) {
                angle += (angle * 15) >> 7;
            } else if (GameScreen.skillLevel == 1) {
                angle += (angle * 12) >> 7;
            } else if (GameScreen.skillLevel == 2) {
                angle += (angle * 8) >> 7;
            } else angle += (angle * 6) >> 7;
        }

        boolean arrowShot = false;
        if (GameScreen.tier == 5) {
            if (step >= 15) GameScreen.hotStreakChance += 10;
            if (Math.abs(GameScreen.random.nextInt() % 100) < GameScreen.hotStreakChance) {
                GameScreen.raiseStreakChance();
                arrowShot = true;
                rnd = 35 + Math.abs(GameScreen.random.nextInt() % 28);
                verticalAngle = rnd;
                if (verticalAngle > 45)
                    powerRange -= 200;
                else
                    powerRange += 50;
            } else {
                GameScreen.resetStreakChance();
                verticalAngle = Math.abs(GameScreen.random.nextInt() % 128);
            }
            // This replaces the power built above, so power and the auto-play boosts do not
            // apply in mode 5. powerRange >> 1 must be nonzero here, or the modulo throws.
            angle = minPower + Math.abs(GameScreen.random.nextInt() % (powerRange >> 1));
        }

        // hardcodeHit replays the stored power and angles; the values used are always stored back
        // for the next replay.
        if (GameScreen.hardcodeHit) {
            angle = GameScreen.hardcodedPower;
            verticalAngle = GameScreen.hardcodedVerticalAngle;
            sprayAngle = GameScreen.hardcodedHorizontalAngle;
        }
        GameScreen.hardcodedPower = angle;
        GameScreen.hardcodedVerticalAngle = verticalAngle;
        GameScreen.hardcodedHorizontalAngle = sprayAngle;
        // The trial flight runs from home plate at height 1920; the real position and height are
        // put back afterwards.
        int backupX = posX;
        int backupY = posY;
        int backupHeight = ballHeight;
        // trial flight from a fixed spot to find where the shot ends up
        posX = startX = 80640;
        posY = startY = 57600;
        ballHeight = 1920;
        // applyPower sets the launch velocities and returns the ground part of the power.
        int finalPower = applyPower(angle);
        simulatePath();

        // In tier 5, a zone-127 shot on a hot streak gets 100 more power per try until the landing
        // point is at least 3000 past the stands, plus 50..149; a zone-0 shot without a streak
        // loses 50 per try until it lands more than 512 inside the wall, minus 50..99 more.
        if (GameScreen.tier == 5) {
            int zone = GameScreen.zoneAt(targetX, targetY);
            if (zone == 127 && arrowShot) {
                if (verticalAngle < 10) verticalAngle = 10 + Math.abs(GameScreen.random.nextInt() % 30);
                while (GameScreen.standsOffset(landingX, landingY) >= -3000) {
                    angle += 100;
                    applyPower(angle);
                    simulatePath();
                }
                angle += 50 + (GameScreen.random.nextInt() % 100);
                finalPower = applyPower(angle);
                simulatePath();
            } else if (zone == 0 && !arrowShot) {
                while (GameScreen.outfieldWallOffset(landingX, landingY) <= 512) {
                    angle -= 50;
                    applyPower(angle);
                    simulatePath();
                }
                angle -= 50 + (GameScreen.random.nextInt() % 50);
                finalPower = applyPower(angle);
                simulatePath();
            }
        }
        posX = backupX;
        posY = backupY;
        ballHeight = backupHeight;

        // velX and velY are still the launch velocities here, because simulatePath restores them,
        // so shotNormal is perpendicular to the launch direction.
        shotNormal[0] = velY;
        shotNormal[1] = -velX;
        normalizeVector(shotNormal);

        GameScreen.focusedActor = this;
        facingRight = sprayAngle > 0;
        // Camera offset by spray: centre within ±32, left or right field beyond, deeper for angles
        // past ±96; summaryShown always uses the middle height.
        if (sprayAngle < 32 && sprayAngle > -32) {
            GameScreen.cameraOffsetX = 11264;
            GameScreen.cameraOffsetY = 20992;
        } else if (sprayAngle > 0) {
            if (sprayAngle < 96) {
                GameScreen.cameraOffsetX = 4480;
                GameScreen.cameraOffsetY = 20992;
            } else {
                GameScreen.cameraOffsetX = 4480;
                GameScreen.cameraOffsetY = 13056;
            }
        } else {
            if (sprayAngle > -96) {
                GameScreen.cameraOffsetX = 18048;
                GameScreen.cameraOffsetY = 20992;
            } else {
                GameScreen.cameraOffsetX = 18048;
                GameScreen.cameraOffsetY = 13056;
            }
        }
        if (GameScreen.summaryShown) GameScreen.cameraOffsetY = 20992;
        throwerId = -1;

        // accelX, accelY and accelZ keep the launch velocities; the ground velocity is then
        // rebuilt from finalPower along sprayAngle.
        accelX = velX;
        accelY = velY;
        accelZ = ballVelZ;

        int chosenPower = finalPower;
        int chosenAngle = sprayAngle;

        velX = (sinFromTable(chosenAngle) * chosenPower) >> 16;
        velY = -((cosFromTable(chosenAngle) * chosenPower) >> 16);

        if (verticalAngle >= 128) velX = -velX;

        // Vibration happens only in auto-play, with vibrationOn set and power above 1800.
        if (GameScreen.vibrationOn != 0 && GameScreen.summaryShown && angle > 1800) vibrateBriefly();
    }


    public static void vibrateBriefly() {
        // Vibrates the device display for 300 ms.
        Display.getDisplay(GloftBB07.instance).vibrate(300);
    }

    /**
     * Splits pow by direction into a ground part (returned, and spread along sprayAngle into
     * velX/velY) and a vertical part in ballVelZ.
     */
    private int applyPower(int pow) {
        // The cosine of the vertical angle gives the ground part and the sine the vertical part;
        // both products are shifted right by 16 to undo the table's scale.
        int ret = (cosFromTable(verticalAngle) * pow) >> 16;

        velX = (sinFromTable(sprayAngle) * ret) >> 16;
        velX = (velX << 7) / 128;

        velY = -((cosFromTable(sprayAngle) * ret) >> 16);
        velY = (velY << 7) / 128;

        ballVelZ = (sinFromTable(verticalAngle) * pow) >> 16;

        if (verticalAngle >= 128) velX = -velX;
        return ret;
    }

    public final boolean isOnScreen() {
        int buffer = 0;
        // attributes[2] and [3] are compared with the 176 by 204 area that render clips to; actors
        // other than the ball get a 30-pixel margin.
        if (type != 0) buffer = 30;
        return attributes[2] >= -buffer && attributes[2] <= 176 + buffer &&
               attributes[3] >= -buffer && attributes[3] <= 204 + buffer;
    }

    /**
     * Steps the flight with gravity 50 per tick on ballVelZ, using ballHeight as height. The loop
     * always ends once height goes below 0, or earlier near the target outside mode 5. All motion
     * state is restored afterwards; only targetX/Y, GameScreen.pathStartX/Y, catchX/Y, ticks and
     * distance keep results.
     */
    private void simulatePath() {
        int backupX = velX;
        int backupY = velY;
        int backupVelZ = ballVelZ;
        int backupPosX = posX;
        int backupPosY = posY;
        int backupHeight = ballHeight;
        // pathStartX and pathStartY are the launch point in whole units.
        GameScreen.pathStartX = posX >> 7;
        GameScreen.pathStartY = posY >> 7;
        int pathBlocked = 0;
        // duration counts the ticks of the trial flight.
        duration = 0;

        while (true) {
            duration++;
            ballVelZ -= 50;

            posX += velX;
            posY += velY;
            ballHeight += ballVelZ;

            // Outside tier 5 a wall contact ends the trial, and followPath moves the end point
            // onto the wall.
            if (GameScreen.tier != 5 && hitsBoundary()) {
                followPath();
                landingX = posX;
                landingY = posY;
                break;
            }
            if (ballHeight < 0) {
                landingX = posX;
                landingY = posY;
                break;
            } else
            // first tick of the descent at or below height 2133
            if (ballVelZ < 0 && ballHeight <= 2133 && pathBlocked == 0) {
                // pathBlocked keeps the tick of the first descent below 2133, and the catch spot
                // is taken there.
                pathBlocked = duration;
                catchX = posX;
                catchY = posY;
            }
        }
        // A flight that never descends through 2133 (for example a flat grounder) uses its end
        // point as the catch spot.
        if (pathBlocked == 0) {
            catchX = landingX;
            catchY = landingY;
        }
        targetX = posX;
        targetY = posY;

        velX = backupX;
        velY = backupY;
        ballVelZ = backupVelZ;
        posX = backupPosX;
        posY = backupPosY;
        ballHeight = backupHeight;

        // distance is the ground length from launch to end in whole units.
        int xb = (targetX >> 7) - (posX >> 7);
        int yb = (targetY >> 7) - (posY >> 7);
        distance = isqrt(xb * xb + yb * yb);
    }

    public static int getInfieldDelay() {
        // Auto-play uses entries 0..7 and the other side uses 8..15, two per skillLevel. For example,
        // skillLevel 2 without auto-play reads 12 (primary) and 13 (secondary).
        return GameScreen.tempoTable[(GameScreen.summaryShown == true ? 0 : 8) + (GameScreen.skillLevel << 1)];
    }


    public static int getOutfieldDelay() {
        // The odd entry after the infield one for the same skill level and side.
        return GameScreen.tempoTable[(GameScreen.summaryShown == true ? 0 : 8) + (GameScreen.skillLevel << 1) + 1];
    }

    private int getReactionDelay() {
        // Types up to 6 use the infield delay; outfielders use the outfield one.
        if (type <= 6) return getInfieldDelay();
        else
            return getOutfieldDelay();
    }

    public final void aimAtTarget() {
        if (!GameScreen.summaryShown) {
            Actor activeUnit;


            // Only with summaryShown false: chooses which fielder the player gets after contact.
            GameScreen.reachType = 0;
            GameScreen.clearSelections();
            GameScreen.flagsArray[13] = 5;

            // First candidate: the infielder 1..6 (skipping 2) closest to the shot line.
            activeUnit = findNearestTarget(1, 6);

            if (activeUnit.canReachTarget()) {
                GameScreen.reachType = activeUnit.type;
            } else if (landingX <= GameScreen.foulLineEndY() || (landingX >= 0 && landingX < 1260 && landingY < 564 && GameScreen.zoneAt(landingX, landingY) != 1)) {
                // For a ball in play that no infielder can reach: a deep shot (distance over 193
                // units) takes the outfielder nearest the catch spot, otherwise the one nearest
                // the shot line, and the camera pans to the catch spot.
                activeUnit = distance << 7 > 24795 ? GameScreen.findNearestInRange(catchX, catchY, 7, 9) : findNearestTarget(7, 9);
                GameScreen.moveCameraTo(catchX - activeUnit.posX, catchY - activeUnit.posY, activeUnit, false);
            } else {
                // No fielder is chosen, so the camera follows the ball itself.
                activeUnit = this;
                GameScreen.focusedActor = this;
                GameScreen.dirty2 = true;
            }
            // Only difficulty 0 marks the chosen unit as userSelected.
            if (activeUnit.type != 0)
                if (GameScreen.difficultyLevel == 0) {
                    activeUnit.userSelected = true;
                    activeUnit.controlMode = 1;
                }
        }

    }

    private boolean canReachTarget() {
        // A high shot (verticalAngle over 28) of 381 units or more is out of reach; any other shot
        // of up to 381 is reachable.
        if (verticalAngle > 28 && ballActor.distance >= 381) return false;

        else if (ballActor.distance <= 381)
            return true;
        else {
            // Otherwise the fielder starts the intercept run and then stands in state 0; it counts
            // as reachable when its run takes no longer than the ball's time to that y plus 5
            // ticks.
            interceptBall();
            state = 0;
            flags = 16;

            int arrivalTicks = 5;

            if (ballActor.velY != 0) {
                int yDist = 57600 - targetY;
                arrivalTicks += Math.abs(yDist / ballActor.velY);
            }

            if (arrivalTicks < duration)
                return false;
            else return true;
        }

    }

    /**
     * Picks the unit closest to the shot line by |dot(shotNormal, offset)|. Index 2 is skipped, and
     * every other unit in from..to must be non-null.
     */
    private static Actor findNearestTarget(int from, int to) {
        // Assumes every index in from..to other than 2 holds an actor.
        int minDist = 0x7fffffff;
        int squareDist = 0;
        Actor activeUnit = null;
        int[] pos = new int[2];
        for (int i = from; i <= to; i++) {
            if (i != 2) {
                Actor u = GameScreen.actorPool[i];
                pos[0] = u.posX - ballActor.posX;
                pos[1] = u.posY - ballActor.posY;

                if ((squareDist = Math.abs(dotProduct(shotNormal, pos))) < minDist) {
                    minDist = squareDist;
                    activeUnit = u;
                }
            }
        }
        return activeUnit;
    }

    private void setStepVector(int speed) {
        long scaledSpeed = speed;
        // Per-type speed factors in 1/128: 75 for types 4 and 6, 110 for 3 and 5, 132 for runners,
        // 128 (unchanged) for the rest.
        switch (type) {
        default:
            break;

        case 0:
            scaledSpeed = (speed * 128) >> 7;
            break;

        case 1:
        case 2:
            scaledSpeed = (speed * 128) >> 7;
            break;

        case 4:
        case 6:
            scaledSpeed = (speed * 75) >> 7;
            break;

        case 3:
        case 5:
            scaledSpeed = (speed * 110) >> 7;
            break;

        case 7:
        case 8:
        case 9:
            scaledSpeed = (speed * 128) >> 7;
            break;

        case 10:
        case 11:
        case 12:
        case 13:
            scaledSpeed = (speed * 132) >> 7;
            break;
        }
        int xb = (targetX >> 7) - (posX >> 7);
        int yb = (targetY >> 7) - (posY >> 7);
        // Perspective weighting: x counts half and y 150/128, so the same speed covers more screen
        // across than up or down.
        xb = (xb * 64) >> 7;
        yb = (yb * 150) >> 7;
        distance = isqrt(xb * xb + yb * yb);

        if (distance == 0) {
            velX = 0;
            velY = 0;
            duration = 0;
        } else {
            // Example: runSpeed 340 for a runner is 350 after scaling; a target 100 units up
            // weighs -118, so distance 118 becomes 15104, velY = -297 and duration = 43 ticks, and
            // 43 * 297 is about the 12800 to cover.
            distance = (distance << 7);
            duration = (int) ((scaledSpeed << 16) / distance);
            velX = (duration * (targetX - posX)) >> 16;
            velY = (duration * (targetY - posY)) >> 16;
            duration = (int) (distance / scaledSpeed);

            distance = distance >> 7;
        }
    }

    private static int calcDistanceScale(int distance) {
        // Example: distance value 65 gives 387072000 / 343200 = 1127 and a scale of 482560 / 1127
        // = 428; 70 gives 460 and 78 gives 513. skillLevel 2 or higher uses 53 instead of 58,
        // about 9% slower.
        long y = 387072000L / (distance * 5280);
        return (int) (8320 * (GameScreen.skillLevel >= 2 ? 53 : 58) / y);
    }

    private boolean overlapsBox(int index) {
        // Index 0 never overlaps. Two 1536-square boxes overlap when their centres are within 1536
        // on both axes.
        if (index > 0) {
            int[] rectA = new int[4];
            int[] rectB = new int[4];
            rectA[0] = posX - 768; // x1
            rectA[1] = posY - 768; // y1
            rectA[2] = posX + 768; // x2
            rectA[3] = posY + 768; // y2

            rectB[0] = GameScreen.actorPool[index].posX - 768; // x1
            rectB[1] = GameScreen.actorPool[index].posY - 768; // y1
            rectB[2] = GameScreen.actorPool[index].posX + 768; // x2
            rectB[3] = GameScreen.actorPool[index].posY + 768; // y2
            if ((rectA[0] <= rectB[2]) && (rectA[2] >= rectB[0]) &&
                (rectA[1] <= rectB[3]) && (rectA[3] >= rectB[1])) {
                return true;
            }
        }
        return false;
    }

    public final int getForcedBase() {
        // The batter-runner at home bound for first is forced to 1; a runner on 1, 2 or 3 is
        // forced to the next base when countRanksBelow reports at least 1, 2 or 3.
        if (currentBase == 4 && targetBase == 1) return 1;
        else if (currentBase == 1 && GameScreen.countRanksBelow(this) > 0) return 2;
        else if (currentBase == 2 && GameScreen.countRanksBelow(this) > 1) return 3;
        else if (currentBase == 3 && GameScreen.countRanksBelow(this) > 2) return 4;
        return 0;

    }

    public final int getBaseAt() {
        // Boxes of 1024 (8 units) around first, second, third, home, and area 5 at 80640,47872;
        // the edges are exclusive.
        if (posX < 108800 && posX > 107776 &&
            posY < 48768 && posY > 47744) return 1;
        if (posX < 81152 && posX > 80128 &&
            posY < 39552 && posY > 38528) return 2;
        if (posX < 53504 && posX > 52480 &&
            posY < 48768 && posY > 47744) return 3;
        if (posX < 81152 && posX > 80128 &&
            posY < 58112 && posY > 57088) return 4;

        if (posX < 81152 && posX > 80128 &&
            posY < 48384 && posY > 47360) return 5;

        return 0;
    }

    public final int getOccupiedBase() {
        // A runner counts as on a base only when angle equals a full base rotation; any progress
        // along a path gives 0.
        if (angle == 128) return 1;
        if (angle == 256) return 2;
        if (angle == 384) return 3;
        if (angle == 512) return 4;
        return 0;
    }


	/**
	 * Returns {@code true} if this actor's type lies between 7 and 9 inclusive.
	 */
	private boolean isOutfielder () {

		if (this.type >= 7 && this.type <= 9) {
			return true;
		}
		return false;
	}


	/**
	 * Tests whether the point ({@code x}, {@code y}) lies inside the axis-aligned
	 * rectangle defined by {@code (left, top, width, height)}.
	 */
	private static boolean isInside (int x, int y, int left, int top, int w, int h) {

		// Edges are inclusive on all four sides.
		if (y < top || y > top + h || x < left || x > left + w) {
			return false;
		}
		return true;
	}


	/**
	 * Returns {@code true} if {@link #posX} and the current altitude lie in the
	 * strike zone, the third of the zones that {@link #evaluatePitch()} scores.
	 */
	public final boolean isInStrikeZone () {

		// Same box as the "midBack" zone in evaluatePitch, tested against the current altitude.
		return isInside(this.posX, Actor.altitude, 8640, 13824, 5248, 6656);
	}


	/**
	 * Resets the position and sets up the flight for the given distance value.
	 *
	 * <p>Outside mode 5 the power is adjusted by state, fatigue and aim mode,
	 * and without auto-play a weak shot gets a random offset on its target.</p>
	 */
	private void startPitch (int y) {

		// Only a state-6 pitch needs a new curve; each entry is 0, 1 or 2.
		if (this.state == 6) {
			for (int i = 0; i < 20; ++i) {
				Actor.curvePattern[i] = (short) Math.abs(GameScreen.random.nextInt() % 3);
			}
		}

		// With summaryShown false, targetHeight comes from targetY mirrored about the plate row
		// 24832; pitchCenter or tier 5 aim at the centre; otherwise chooseTargetZone may pick a
		// zone.
		if (!GameScreen.summaryShown) {
			Actor.targetHeight = 24832 - this.targetY;
		} else if (GameScreen.pitchCenter) {
			this.targetX = 11264;
			Actor.targetHeight = 7680;
		} else if (GameScreen.tier == 5) {
			this.targetX = 11264;
			Actor.targetHeight = 7680;
		} else {
			this.chooseTargetZone();
		}

		int scale = Actor.calcDistanceScale(y);

		// Fixed release point; targetY is set to the plate row only after targetHeight has been
		// read from it.
		this.posX = 11648;
		this.posY = 16512;

		Actor.ballHeight = 5120;
		this.targetY = 24832;

		if (GameScreen.tier != 5) {
			// power starts at the pitch type's weight; pitchForced with summaryShown sets 20.
			Actor.power = GameScreen.pitchWeights[this.state];
			if (GameScreen.summaryShown && GameScreen.pitchForced) {
				Actor.power = 20;
			}
			int fatigue = GameScreen.computeFatigueLevel(this.state);
			if (fatigue <= 96) {
				// Fatigue 96 or less costs 3 + (96 - fatigue) / 6, for example 8 at fatigue 66; up
				// to 115 costs 1.
				Actor.power -= 3 + (96 - fatigue) / 6;
			} else if (fatigue <= 115) {
				--Actor.power;
			}
			if (GameScreen.summaryShown) {
				GameScreen.accuracyBonus = 0;
				// powerBonus is -8..2 with summaryShown set; otherwise it keeps its current value.
				GameScreen.powerBonus = (byte) (GameScreen.random.nextInt() % 6 - 3);
			}
			if (GameScreen.skillLevel == 0) {
				Actor.power = GameScreen.summaryShown ? Actor.power - 1 : Actor.power + 1;
			} else if (GameScreen.skillLevel == 2) {
				Actor.power = GameScreen.summaryShown ? Actor.power + 1 : Actor.power - 1;
			} else if (GameScreen.skillLevel == 3) {
				Actor.power = GameScreen.summaryShown ? Actor.power + 2 : Actor.power - 1;
			}

			//Range mod
			Actor.pitchSpeed = y + Actor.power + GameScreen.powerBonus + (GameScreen.random.nextInt() % 4 - 1);

			// pitchSpeed includes a random term in -4 to 2.
			scale = Actor.calcDistanceScale(Actor.pitchSpeed);

			// meterFlags bit 2 speeds the pitch up by 141/128, about 10%.
			if ((GameScreen.meterFlags & 2) != 0) {
				scale = scale * 141 >> 7;
			}

			if (!GameScreen.summaryShown && Actor.power + GameScreen.accuracyBonus < 20) {

				int dx = 20 - (Actor.power + GameScreen.accuracyBonus);
				int step = (GameScreen.meterFlags & 4) != 0 ? 180 : 270;
				// dx is positive here. Each offset is dx to 2dx - 1 times step; for example power
				// plus accuracyBonus of 15 gives 5 to 9 times 270, so 1350 to 2430.
				int offsetX = (dx + Math.abs(GameScreen.random.nextInt() % dx)) * step;
				int offsetY = (dx + Math.abs(GameScreen.random.nextInt() % dx)) * step;

				if (Math.abs(GameScreen.random.nextInt() & 1) == 0) {
					offsetX = -offsetX;
				}

				if (Math.abs(GameScreen.random.nextInt() & 1) == 0) {
					offsetY = -offsetY;
				}

				this.targetX += offsetX;
				Actor.targetHeight += offsetY;

				// targetHeight is capped at 17280, since 24832 - 17280 = 7552.
				if (24832 - Actor.targetHeight < 7552) {
					Actor.targetHeight = 17280;
				}
			}
		}

		this.setStepVector(scale);

		// The pitch starts at 1/8 of the straight-line velocity and gains 1.75 times that velocity
		// over duration steps, so it speeds up yet still covers the same distance in duration
		// steps.
		Actor.accelX = (this.velX + (this.velX * 6 >> 3)) / this.duration;
		Actor.accelY = (this.velY + (this.velY * 6 >> 3)) / this.duration;

		this.velX >>= 3;
		this.velY >>= 3;

		// The vertical part is set up the same way, from the height gap to targetHeight.
		Actor.ballVelZ = (Actor.targetHeight - Actor.ballHeight) / this.duration;

		Actor.accelZ = (Actor.ballVelZ + (Actor.ballVelZ * 6 >> 3)) / this.duration;

		Actor.ballVelZ >>= 3;

		// The ball grows by 768 (6 units) in width over the flight.
		Actor.sizeGrowth = 768 / this.duration;

		// flags 2 makes the next update advance the flight.
		this.flags = 2;

		if (!GameScreen.summaryShown) {
			// evaluatePitch runs only when summaryShown is false, where the computer batter rolls
			// swingChance.
			this.evaluatePitch();
		}

		this.predictPath();

		Actor.pitchFrame = 0;
	}


	/**
	 * Simulates the vertical flight from the current position until it passes
	 * 27648 and stores the step thresholds in {@link #swingWindowEnd} and
	 * {@link #swingWindowStart}.
	 *
	 * @return number of simulated steps
	 */
	private int predictPath () {

		// Only y is simulated, so sideways and vertical breaks do not affect the window.
		int velY = this.velY;
		int posY = this.posY;
		int accelY = Actor.accelY;
		int steps = 0;
		int half = this.duration >> 1;

		Actor.swingWindowEnd = -1;
		Actor.swingWindowStart = -1;

		do {
			if (posY <= 26240) {
				Actor.swingWindowEnd = steps;
			}
			if (posY > 23424 && Actor.swingWindowStart == -1) {
				Actor.swingWindowStart = steps;
			}
			// state 3 halves the speed at mid-flight
			if (half-- == 0 && this.state == 3) {
				accelY >>= 1;
				velY >>= 1;
			}
			velY += accelY;
			posY += velY;
			++steps;
		} while (posY <= 27648);

		// Both bounds are moved earlier, by 3 and 5 steps.
		Actor.swingWindowEnd -= 3;
		Actor.swingWindowStart -= 5;

		return steps;
	}


	/**
	 * Simulates the whole shot, records where it lands in {@link #pitchHistory}
	 * and computes {@link #swingChance}, {@link #contactChance} and {@link #bonus} from
	 * the landing zone and the recent history.
	 */
	private void evaluatePitch () {

		//Initialize
		int velX = this.velX;
		// All motion values are local copies, so the real ball is not moved by this simulation.
		int velY = this.velY;
		int anchorVel = Actor.ballVelZ;
		int posX = this.posX;
		int posY = this.posY;
		int lift = Actor.ballHeight;
		int accelX = Actor.accelX;
		int accelY = Actor.accelY;
		int anchorAccel = Actor.accelZ;
		int windowDelta = this.duration;
		short j = 0;
		// Static, and left changed by the state-7 and state-6 loops below; update recomputes it
		// after startPitch for the break pitches.
		Actor.stepCountdown = this.duration >> 1;

		//Compute
		if (this.state != 2 && this.state != 1) {
			// Rebuilds the same break setup that update() uses for each state, so the simulated
			// path matches the real flight.
			if (this.state == 7) {
				// stepCountdown is duration >> 1, so duration must be at least 2 or this divides by
				// zero. For example power 10 and duration 20 give 3840 / 20 / 10 = 19.
				Actor.stepDelta = (Math.max(Actor.power, 0) * 3 << 7) / this.duration / Actor.stepCountdown;
				Actor.stepDelta = -Actor.stepDelta;
			} else if (this.state == 5) {
				Actor.stepDelta = (Math.max(Actor.power, 0) * 3 << 7) / this.duration / Actor.stepCountdown;
				velX = 0;
				// Runs stepCountdown + 1 times, so velX becomes stepDelta * (stepCountdown + 1),
				// replacing the copied velocity. stepDelta then gets the opposite sign, so each step
				// takes some of it back.
				for (int i = Actor.stepCountdown; i >= 0; --i) {
					velX += Actor.stepDelta;
				}
				if (GameScreen.pitcherHand != 0) {
					velX = -velX;
				} else {
					Actor.stepDelta = -Actor.stepDelta;
				}
			} else if (this.state == 6) {
				Actor.stepDelta = (Math.max(Actor.power, 0) * 4 << 7) / this.duration / Actor.stepCountdown;
				anchorVel = 0;
				for (int i = Actor.stepCountdown; i >= 0; --i) {
					anchorVel += Actor.stepDelta >> 2;
				}
				Actor.stepDelta = -Actor.stepDelta;
			}
		} else {
			// States 1 and 2 share the setup: state 2 puts the build-up in the vertical speed,
			// state 1 in velX with a sign set by pitcherHand.
			Actor.stepDelta = (Math.max(Actor.power, 0) * 3 << 7) / this.duration / Actor.stepCountdown;
			int tmp = 0;
			for (int i = Actor.stepCountdown; i >= 0; --i) {
				tmp += Actor.stepDelta;
			}
			if (this.state == 2) {
				anchorVel = tmp;
				Actor.stepDelta = -Actor.stepDelta;
			} else if (GameScreen.pitcherHand != 1) {
				velX = -tmp;
			} else {
				velX = tmp;
				Actor.stepDelta = -Actor.stepDelta;
			}
		}

		//Animate
		int landY;

		// The step order matches advance(): break, then acceleration into velocity, then position.
		// The loop stops at the plate row 24832, and landY is the height where the pitch crosses
		// it.
		do {
			if (this.state == 3) {
				// State 3 halves y and vertical speed on the step where the countdown copy reaches
				// stepCountdown, half way through.
				if (windowDelta-- == Actor.stepCountdown) {
					velY >>= 1;
					anchorVel >>= 1;
				}
			} else if (this.state == 1) {
				velX += Actor.stepDelta;
			} else if (this.state == 2) {
				anchorVel += Actor.stepDelta;
			} else if (this.state == 7) {

				// The counter runs down here, so the extra lift only starts in the second half of
				// the flight. stepCountdown is left changed after this method.
				if (Actor.stepCountdown-- <= 0) {
					anchorVel += Actor.stepDelta;
				}
			} else if (this.state == 5) {
				velX += Actor.stepDelta;
			} else if (this.state == 6) {

				if (Actor.stepCountdown-- % 2 == 0) {
					switch (Actor.curvePattern[j]) {
					case 0:
						velX -= Actor.stepDelta;
						break;
					case 1:
						velX += Actor.stepDelta;
						break;
					default:
						break;
					}

					++j;
				}
				anchorVel += Actor.stepDelta >> 2;
			}

			velX += accelX;
			posX += velX;
			velY += accelY;
			posY += velY;
			anchorVel += anchorAccel;
			lift += anchorVel;
			landY = posY - lift;
		} while (posY < 24832);

		//Evaluate
		Actor.bonus = 0;
		Actor.pitchHistory[Actor.pitchHistoryIndex] = 0;
		String action_on_event;
		// Nested boxes from the centre out: front (cell 5), midFront, midBack (the strike zone),
		// back and farBack, with swing chances falling from 90 to 10 and 0 outside.
		if (Actor.isInside(posX, landY, 10368, 16000, 1792, 2304)) {
			Actor.swingChance = 90;
			Actor.pitchHistory[Actor.pitchHistoryIndex] = 16;
			action_on_event = "front";
		} else if (Actor.isInside(posX, landY, 9600, 14848, 3328, 4608)) {
			Actor.swingChance = 80;
			Actor.pitchHistory[Actor.pitchHistoryIndex] = 16;
			action_on_event = "midFront";
		} else if (Actor.isInside(posX, landY, 8640, 13824, 5248, 6656)) {
			Actor.swingChance = GameScreen.skillLevel == 0 ? 70 : (GameScreen.skillLevel == 1 ? 75 : (GameScreen.skillLevel == 2 ? 70 : 75));
			Actor.pitchHistory[Actor.pitchHistoryIndex] = 16;
			action_on_event = "midBack";
		} else if (Actor.isInside(posX, landY, 7936, 13184, 6656, 7936)) {
			Actor.swingChance = GameScreen.skillLevel == 0 ? 40 : (GameScreen.skillLevel == 1 ? 33 : (GameScreen.skillLevel == 2 ? 30 : 25));
			action_on_event = "back";
		} else if (Actor.isInside(posX, landY, 6912, 12160, 8704, 9984)) {
			Actor.swingChance = 10;
			action_on_event = "farBack";
		} else {
			Actor.swingChance = 0;
			action_on_event = "edges";
		}
		// A three-ball, no-strike count lowers the swing chance by 50.
		if (GameScreen.ballsCount == 3 && GameScreen.strikeCount == 0) {
			// Can push swingChance below zero, for example 0 - 50 = -50 for an edge landing.
			Actor.swingChance -= 50;
		}
		// Bits 5 and up hold state - 1, so state 3 adds 64; the 0x60 mask below compares pitch
		// types.
		Actor.pitchHistory[Actor.pitchHistoryIndex] |= (this.state - 1 << 5);
		Actor.pitchHistory[Actor.pitchHistoryIndex] |= this.classifyRegion(posX, landY);
		// Same landing cell as the previous entry: leaving the 0x10 zones after being in them adds
		// 20, two earlier entries in the zones set 100, two outside set 0, otherwise ±10 depending
		// on whether this one is in the zones.
		if (Actor.pitchHistoryIndex > 0 && (Actor.pitchHistory[(Actor.pitchHistoryIndex - 1)] & 0xF) == (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF)) {
			if ((Actor.pitchHistory[(Actor.pitchHistoryIndex - 1)] & 0x10) != 0 && (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0x10) == 0) {
				Actor.swingChance += 20;
			} else if (Actor.pitchHistoryIndex > 1 && (Actor.pitchHistory[(Actor.pitchHistoryIndex - 2)] & 0x10) != 0 && (Actor.pitchHistory[(Actor.pitchHistoryIndex - 1)] & 0x10) != 0) {
				Actor.swingChance = 100;
			} else if (Actor.pitchHistoryIndex > 1 && (Actor.pitchHistory[(Actor.pitchHistoryIndex - 2)] & 0x10) == 0 && (Actor.pitchHistory[(Actor.pitchHistoryIndex - 1)] & 0x10) == 0) {
				Actor.swingChance = 0;
			} else if ((Actor.pitchHistory[Actor.pitchHistoryIndex] & 0x10) != 0) {
				Actor.swingChance += 10;
			} else {
				Actor.swingChance -= 10;
			}
		}
		// Starts from the rating of GameScreen.currentTeam, not of this actor.
		Actor.contactChance = GameScreen.currentTeam.rating * 5;
		// Landing in cell 5, the centre, adds 20.
		if ((Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) == 5) {
			Actor.contactChance += 20;
		}
		int tmp;
		if (Actor.pitchHistoryIndex > 0) {
			// Pitch type different from the last: 15, 12, 10 or 7 less by skill; same as the last
			// but different from the one before: +40; same as both: +10 to +25 by skill.
			if ((Actor.pitchHistory[Actor.pitchHistoryIndex] & 0x60) != (Actor.pitchHistory[(Actor.pitchHistoryIndex - 1)] & 0x60)) {
				Actor.contactChance += (GameScreen.skillLevel == 0 ? -15 : (GameScreen.skillLevel == 1 ? -12 : GameScreen.skillLevel == 2 ? -10 : -7));
			} else if (Actor.pitchHistoryIndex > 1 && (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0x60) != (Actor.pitchHistory[(Actor.pitchHistoryIndex - 2)] & 0x60)) {
				Actor.contactChance += 40;
			} else {
				Actor.contactChance += (GameScreen.skillLevel == 0 ? 10 : (GameScreen.skillLevel == 1 ? 15 : GameScreen.skillLevel == 2 ? 20 : 25));
			}
			// Cell versus the previous cell: opposite rows (1..3 against 7..9) or opposite columns
			// (1/4/7 against 3/6/9) cost 10; the same row band adds 20, and the same outer column
			// adds 10 to 25 by skill.
			tmp = Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF;
			if (tmp != 5) {
				tmp = Actor.pitchHistory[(Actor.pitchHistoryIndex - 1)] & 0xF;
				if ((Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) <= 3 && tmp >= 7 || (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) >= 7 && tmp <= 3) {
					Actor.contactChance -= 10;
				} else if (((Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) != 1 && (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) != 4 && (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) != 7 || tmp != 3 && tmp != 6 && tmp != 9) && ((Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) != 3 && (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) != 6 && (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) != 9 || tmp != 1 && tmp != 4 && tmp != 7)) {
					if ((Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) <= 3 && tmp <= 3 || (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) >= 7 && tmp >= 7) {
						Actor.contactChance += 20;
					} else if ((Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) == 1 || (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) == 4 || (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) == 7) {
						if (tmp == 1 || tmp == 4 || tmp == 7) {
							Actor.contactChance += GameScreen.skillLevel == 0 ? 10 : (GameScreen.skillLevel == 1 ? 15 : GameScreen.skillLevel == 2 ? 20 : 25);
						}
					} else if (((Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) == 3 || (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) == 6 || (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0xF) == 9) && (tmp == 3 || tmp == 6 || tmp == 9)) {
						Actor.contactChance += GameScreen.skillLevel == 0 ? 10 : (GameScreen.skillLevel == 1 ? 15 : GameScreen.skillLevel == 2 ? 20 : 25);
					}
				} else {
					Actor.contactChance -= 10;
				}
			}
		}
		// Types alternating A-B-A-B over the last four entries add 20 to 35 and set bonus.
		if (Actor.pitchHistoryIndex > 2 && (Actor.pitchHistory[Actor.pitchHistoryIndex] & 0x60) == (Actor.pitchHistory[(Actor.pitchHistoryIndex - 2)] & 0x60) && (Actor.pitchHistory[(Actor.pitchHistoryIndex - 1)] & 0x60) == (Actor.pitchHistory[(Actor.pitchHistoryIndex - 3)] & 0x60)) {
			if (GameScreen.skillLevel == 0) {
				Actor.contactChance += 20;
				Actor.bonus = 9;
			} else if (GameScreen.skillLevel == 1) {
				Actor.contactChance += 30;
				Actor.bonus = 13;
			} else if (GameScreen.skillLevel == 2) {
				Actor.contactChance += 35;
				Actor.bonus = 17;
			} else {
				Actor.contactChance += 35;
				Actor.bonus = 19;
			}
		}
		Actor.contactChance += (GameScreen.skillLevel == 0 ? -15 : (GameScreen.skillLevel == 1 ? -10 : (GameScreen.skillLevel == 2 ? 5 : 10)));
		// meterScore lowers the chance further.
		Actor.contactChance -= GameScreen.meterScore;
		// The identity test works because action_on_event always holds one of the literals
		// assigned above. Back zones lose 80, farBack and edges drop to 0, and the other zones
		// have a floor of 15.
		if (action_on_event == "midBack") {
			Actor.contactChance -= 10;
			if (Actor.contactChance < 15) {
				Actor.contactChance = 15;
			}
		} else if (action_on_event == "back") {
			Actor.contactChance -= 80;
		} else if (action_on_event == "farBack" || action_on_event == "edges") {
			Actor.contactChance = 0;
		} else if (Actor.contactChance < 15) {
			Actor.contactChance = 15;
		}

		//Finalize
		++Actor.pitchHistoryIndex;
		// When the five entries are full, the index stays at 4 and the entries shift left, so slot
		// 4 is written next time.
		if (Actor.pitchHistoryIndex == Actor.pitchHistory.length) {
			--Actor.pitchHistoryIndex;
			Actor.shiftHistory();
		}
	}


	/**
	 * Shifts every entry in {@link #pitchHistory} one position toward the start,
	 * making room at the end of the buffer. Called when the buffer is full.
	 */
	private static void shiftHistory () {

		// The last entry keeps its old value until the next pitch overwrites it.
		for (int i = 1; i < Actor.pitchHistory.length; ++i) {
			Actor.pitchHistory[(i - 1)] = Actor.pitchHistory[i];
		}
	}


	/**
	 * Returns which of the nine court cells (1 to 9) contains {@code (x, y)},
	 * or 0 for none.
	 */
	private byte classifyRegion (int x, int y) {

		// A 3 by 3 grid: columns start at x 7936 (width 2432), 10368 (1792) and 12160 (2432); rows
		// at y 13184 (2816), 16000 (2304) and 18304 (2816). Cells are tested in order, so a shared
		// edge goes to the lower number, and cell 5 is the same box as evaluatePitch's front zone.
		if (Actor.isInside(x, y, 7936, 13184, 2432, 2816)) {
			return 1;
		}
		if (Actor.isInside(x, y, 10368, 13184, 1792, 2816)) {
			return 2;
		}
		if (Actor.isInside(x, y, 12160, 13184, 2432, 2816)) {
			return 3;
		}
		if (Actor.isInside(x, y, 7936, 16000, 2432, 2304)) {
			return 4;
		}
		if (Actor.isInside(x, y, 10368, 16000, 1792, 2304)) {
			return 5;
		}
		if (Actor.isInside(x, y, 12160, 16000, 2432, 2304)) {
			return 6;
		}
		if (Actor.isInside(x, y, 7936, 18304, 2432, 2816)) {
			return 7;
		}
		if (Actor.isInside(x, y, 10368, 18304, 1792, 2816)) {
			return 8;
		}
		if (Actor.isInside(x, y, 12160, 18304, 2432, 2816)) {
			return 9;
		}
		return 0;
	}

	/**
	 * Increments {@link #width} by {@link #sizeGrowth} and switches the animation
	 * to 1, 2 or 3 as it grows past 640 and 768, up to 1024.
	 */
	private void updateBallSize () {

		this.width = this.width + Actor.sizeGrowth;

		// height always follows width.
		this.height = this.width;

		if (this.width <= 640) {
			if (this.attributes[5] == 1) {
				return;
			}
			GameScreen.playAnimation(this.attributes, 1);
		} else if (this.width <= 768) {
			if (this.attributes[5] == 2) {
				return;
			}
			GameScreen.playAnimation(this.attributes, 2);
		} else {
			// Past 1024 the animation is left as it is.
			if (this.width > 1024 || this.attributes[5] == 3) {
				return;
			}
			GameScreen.playAnimation(this.attributes, 3);
		}
	}


	/**
	 * Advances the flight by one step and recomputes {@link #altitude}.
	 */
	private void advance () {

		// Same step order as evaluatePitch: size, then acceleration into velocity before moving,
		// so the real flight follows the prediction.
		this.updateBallSize();

		this.velX += Actor.accelX;
		this.posX += this.velX;

		this.velY += Actor.accelY;
		this.posY += this.velY;

		Actor.ballVelZ += Actor.accelZ;
		Actor.ballHeight += Actor.ballVelZ;

		Actor.altitude = this.posY - Actor.ballHeight;
	}

	/**
	 * Adds to {@code bias} one of eight direction steps (0 to 7) for the
	 * vector ({@code dx}, {@code dy}).
	 */
	private static int addOctant (int dx, int dy, int bias) {

		// Direction steps: 0 down (positive y), 2 right, 4 up, 6 left, odd values diagonal. A zero
		// vector returns bias unchanged.
		if (dx == 0) {
			if (dy < 0) {
				bias += 4;
			}
		} else if (dy == 0) {
			if (dx > 0) {
				bias += 2;
			} else {
				bias += 6;
			}
		} else {
			// slope is |dy / dx| in 1/128; above 256 (steeper than 2:1) counts as vertical, below
			// 64 (flatter than 1:2) as horizontal. Example: dx 100, dy 100 gives slope 128, so
			// down-right adds 1.
			final int slope = Math.abs((dy << 7) / dx);

			if (dy > 0) {
				if (dx > 0) {
					if (slope > 256) {
						bias += 0;
					} else if (slope > 64) {
						++bias;
					} else {
						bias += 2;
					}
				} else {
					if (slope > 256) {
						bias += 0;
					} else if (slope > 64) {
						bias += 7;
					} else {
						bias += 6;
					}
				}
			} else {
				if (dx > 0) {
					if (slope > 256) {
						bias += 4;
					} else if (slope > 64) {
						bias += 3;
					} else {
						bias += 2;
					}
				} else {
					if (slope > 256) {
						bias += 4;
					} else if (slope > 64) {
						bias += 5;
					} else {
						bias += 6;
					}
				}
			}
		}

		return bias;
	}


	/**
	 * Turns this actor toward ({@code x}, {@code y}) from its position and
	 * returns the matching sprite index.
	 */
	public final int directionTo (int x, int y) {

		return this.aimAtTarget(this.posX, this.posY, x, y);
	}

	private int aimAtTarget (int sx, int sy, final int tx, final int ty) {

		// Base 59 makes aim a throw animation 59..66.
		int aim = addOctant(tx - sx, ty - sy, 59);

		int sprite = 0;

		// The returned sprite is the opposite direction, 32 + (d + 4) % 8, so the receiver's catch
		// pose faces the thrower; direction 4 (up) falls to the default 32.
		switch (aim) {
		case 59:
			sprite = 36;
			break;
		case 60:
			sprite = 37;
			break;
		case 61:
			sprite = 38;
			break;
		case 62:
			sprite = 39;
			break;
		case 64:
			sprite = 33;
			break;
		case 65:
			sprite = 34;
			break;
		case 66:
			sprite = 35;
			break;
		default:
			sprite = 32;
		}

		// Standing on a base uses the variants 67..74.
		if (this.getBaseAt() > 0) {
			aim += 8;
		}

		// The same animation is rewound instead of queued again.
		if (this.attributes[5] != aim) {
			GameScreen.queueAnimation(this.attributes, aim, false);
		} else {
			GameScreen.rewindAnimation(this.attributes);
		}

		return sprite;
	}

	private void releaseThrow () {

		// State 4 plays the throw in runStateMachine and holds the ball until the release frame.
		this.state = 4;
		this.flags |= 0x200;
		Actor.throwerId = this.type;
		// holdsBall is cleared on actorPool[type], which is this fielder.
		GameScreen.actorPool[this.type].holdsBall = false;
		this.userSelected = false;

		// While the camera is still moving, the switch to the ball is queued through the pending
		// fields instead of moved at once.
		if (GameScreen.cameraSteps > 0) {
			GameScreen.currentTarget = Actor.ballActor;
			GameScreen.pendingOffsetX = 11264;
			GameScreen.pendingOffsetY = 13056;
		} else {
			GameScreen.moveCameraTo(0, 0, Actor.ballActor, false);
		}

		// State 10 makes the ball's next update launch the throw.
		Actor.ballActor.state = 10;
	}


	/**
	 * Aims at the target of the given action index.
	 *
	 * <p>In auto-play this does nothing while the unit of the previous rank has
	 * any of the flags 0x3000 set. Without auto-play and without a slot for the
	 * action, a target that is close enough is taken directly.</p>
	 */
	public final void throwToBase (int base) {

		// Set when the fielder walks the ball to the base instead of throwing it.
		boolean direct = false;

		if (GameScreen.summaryShown) {

			Actor previous;

			// A runner bound for base comes from the base before it; for first that is home (4).
			final int prevBase = base > 1 ? base - 1 : 4;

			if ((previous = GameScreen.runnerOnBase(prevBase, null)) != null && (previous.flags & 0x3000) != 0) {
				return;
			}

		}

		// Already on that base: no throw, and throwPower goes back to 64.
		if (this.getBaseAt() == base) {
			Actor.throwPower = 64;
			return;
		}

		final int savedBallFlags = Actor.ballActor.flags;

		int px; // targetX
		int py; // targetY
		int flag; // flag to be set for the ball

		switch (base) {
		case 1:
			px = 108288;
			py = 48256;
			flag = 8;
			break;
		case 2:
			px = 80640;
			py = 39040;
			flag = 16;
			break;
		case 3:
			px = 52992;
			py = 48256;
			flag = 32;
			break;
		case 5:
			px = 80640;
			py = 47872;
			flag = 2048;
			break;
		default:
			px = 80640;
			py = 57600;
			flag = 64;
			break;
		}

		// The direct path below restores the ball's flags from savedBallFlags.
		Actor.ballActor.flags = flag;

		// Player control with no fielder covering the base: when close (under 100 units, since
		// 10000 is 100 squared in whole units) or when type 3 throws to first, the fielder walks
		// there with a head start instead of throwing.
		if (!GameScreen.summaryShown && GameScreen.findSlotByCode(base) == 0) {
			GameScreen.lastAction = 0;

			// distance in units of 128
			int dx = (px >> 7) - (this.posX >> 7);

			int dy = (py >> 7) - (this.posY >> 7);

			if (this.type == 3 && base == 1 || dx * dx + dy * dy < 10000) {
				direct = true;
			}

			if (direct) {
				Actor.ballActor.flags = savedBallFlags;
				GameScreen.resetFielders(false, -1);
				this.rampStep = 0;
				this.coverBase(base, false);
				this.duration -= 6;
				this.rampStep = 13;
				this.userSelected = false;
				return;
			}
		}

		int throwDirection = 0;

		if (GameScreen.summaryShown) {

			// Only with summaryShown is the throw pose chosen here; under player control the pad
			// code already aimed.
			throwDirection = this.aimAtTarget(this.posX, this.posY, px, py);
		}

		this.releaseThrow();

		if (GameScreen.summaryShown) {

			final int slot;
			// The covering fielder turns to the matching catch pose and waits in state 5.
			if ((slot = GameScreen.findSlotByCode(base)) != 0) {
				GameScreen.playAnimation(GameScreen.actorPool[slot].attributes, throwDirection);
				GameScreen.actorPool[slot].state = 5;
			}
		}
	}

	private void throwToFielder (final int fielder) {

		// The receiver takes the catch pose facing the thrower and waits in state 5.
		final int direction = this.throwTo(GameScreen.actorPool[fielder].posX, GameScreen.actorPool[fielder].posY);
		GameScreen.playAnimation(GameScreen.actorPool[fielder].attributes, direction);
		GameScreen.actorPool[fielder].state = 5;
	}


	private int throwTo (int x, int y) {

		Actor.ballActor.targetX = x;
		Actor.ballActor.targetY = y;
		// Overwrites the ball's target and flags before aiming; releaseThrow then sets the
		// the ball's state to 10.
		Actor.ballActor.flags = 128;

		final int direction = this.aimAtTarget(this.posX, this.posY, Actor.ballActor.targetX, Actor.ballActor.targetY);

		this.releaseThrow();

		return direction;
	}


	public final void changeHeading () {

		int direction = 0;

		// Each target base has a fixed point and a run animation that depends on whether the
		// runner goes forward or back; home (4) or any other value uses the home point with
		// animation 0.
		if (this.targetBase == 1) {
			this.targetX = 108288;
			this.targetY = 48256;

			direction = currentBase == 4 ? 1 : 0;

		} else if (this.targetBase == 2) {
			this.targetX = 80640;
			this.targetY = 39040;

			direction = this.targetBase > currentBase ? 3 : 1;

		} else if (this.targetBase == 3) {
			this.targetX = 52992;
			this.targetY = 48256;

			direction = this.targetBase > currentBase ? 2 : 3;

		} else {
			this.targetX = 80640;
			this.targetY = 57600;
		}

		if (this.attributes[5] != direction) {
			GameScreen.playAnimation(this.attributes, direction);
		} else {
			GameScreen.playAnimation(this.attributes, -1);
		}

		this.setStepVector(this.runSpeed);

		// With summaryShown and controlMode under 30 there is no ease-in; otherwise 6 ticks make
		// up for it, as in moveTo. resetState sets 30 to get the ease-in.
		if (GameScreen.summaryShown && this.controlMode < 30) {
			this.rampStep = 13;
			return;
		}

		this.duration += 6;

	}

    public final void orderRunner(int mode)
    {
        // Runners at home or marked 0x20 ignore orders.
        if (currentBase == 4
        || (flags & 32) != 0)
            return;

        // When targetBase is ahead of currentBase with no power and mode is not 1, targetBase is
        // pulled back to currentBase. Otherwise mode 2, or a rank below twice currentBase, leaves the
        // actor untouched.
        if (mode == 1
        || (targetBase <= currentBase
        || getOccupiedBase() != 0))
        {
            if (mode == 2
            || rank < (currentBase << 1))
                return;
            // controlMode is kept only when the actor was already bound for the next level with
            // power.
            if (targetBase != currentBase
            || getOccupiedBase() == 0)
                controlMode = 0;
            targetBase = currentBase + 1;
        }
        else
            targetBase = currentBase;
        state = STATE_START_RUN;
    }

    private void checkTrigger(int keyMask)
    {
        // keyMask is used as a key bit mask tested against GameScreen.keyState, not as an amount.
        if ((GameScreen.keyState & keyMask) != 0)
            orderRunner(0);
    }

    private void updateState()
    {
        if (GameScreen.gameState == 3
        && !GameScreen.isDialogOpen)
        {
            // The rank key masks are the same as the throw keys for second (262152), third
            // (524320) and home (2097664).
            if ((flags & 0x3000) == 0)
            {
                if (rank == 2)
                {
                    setPackedBit(1, 3);
                    checkTrigger(262152);
                }
                else if (rank == 4)
                {
                    setPackedBit(2, 3);
                    checkTrigger(524320);
                }
                else if (rank == 8)
                {
                    setPackedBit(3, 3);
                    checkTrigger(2097664);
                }
                else
                    setPackedBit(4, 3);
            }
            else
                setPackedBit(5, 3);
        }
        else
            setPackedBit(6, 3);

        switch (state)
        {
            case STATE_START_RUN:
                changeHeading();
                state = STATE_RUNNING;

                // 0x1008 covers the steal bit 8 and 0x1000; with either set the other bits are
                // kept, otherwise flags becomes 1.
                if ((flags & 0x1008) != 0)
                {
                    setPackedBit(1, 4);
                    flags = flags | FLAG_NOT_DEFINITIVE_POSITION;
                }
                else
                {
                    setPackedBit(2, 4);
                    flags = FLAG_NOT_DEFINITIVE_POSITION;
                }
            break;
            case STATE_RUNNING:
            break;
            case STATE_ON_BASE:
                // On a base: clear this runner's tag-up mark unless the ball is still an untouched
                // batted ball, and score through applyHit when aimed is set and this is home.
                if (getOccupiedBase() != 0)
                {
                    // The currentBase < 4 test keeps the tagUpRunners index within 0..2, assuming
                    // currentBase is at least 1.
                    if (currentBase < 4
                    && GameScreen.tagUpRunners[currentBase - 1] == slot
                    && (ballActor.flags & FLAG_UNFIELDED) == 0)
                    {
                        setPackedBit(3, 4);
                        GameScreen.tagUpRunners[currentBase - 1] = 0;
                    }
                    else
                    {
                        setPackedBit(4, 4);
                    }

                    if (aimed
                    && getOccupiedBase() == 4)
                    {
                        setPackedBit(1, 5);
                        GameScreen.applyHit(this, false);
                    }
                    else
                    {
                        setPackedBit(2, 5);
                    }
                }
                else
                {
                    setPackedBit(5, 4);
                }

                // rank is recomputed after every arrival, so the rank checks in updateState and
                // orderRunner see the new level's value.
                controlMode++;
                updateSprite();
                // Also refreshes the key rank after arrival.
                updateRunnerKey();
                return;
            case STATE_TROTTING:
                setPackedBit(6, 4);
                trotHome();
            return;
            case STATE_TROT_DONE:
                setPackedBit(8, 4);
                waitForAnimation();
            return;
            case STATE_WALKING_OFF:
                setPackedBit(7, 4);
                moveToExit();
            return;
            case STATE_STOPPING:
                setPackedBit(9, 4);
                slowToStop();
            return;
            default:
            return;
        }
        // Only the STATE_START_RUN and STATE_RUNNING cases reach this point, so an actor in
        // those states moves in the same frame. Every other case returns from inside the switch.
        setPackedBit(1, 5);
        moveTowardsTarget(false);
    }

    private void slowToStop()
    {
        if ((flags & 0x2000) != 0
        && rampStep >= 0)
        {
            // The post-decrement compares the old value, so rampStep ends at -1 and the rampStep
            // >= 0 guard stops further slowing.
            if (rampStep-- == 0
            || (velX == 0
            && velY == 0))
            {
                headToDugout();
            }
            else
            {
                // Speed falls off linearly from angle and rank. With rampStep 4 and angle 500,
                // velX becomes 400.
                velX = angle * rampStep / 5;
                velY = rank * rampStep / 5;
            }
        }

        // velX and velY still move the runner on every tick after the slowdown, until headToDugout
        // sets a new walk.
        posX += velX;
        posY += velY;

        GameScreen.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                        - GameScreen.cameraX,
                        (posY >> FIXED_POINT_BIT_POS)
                        - (GameScreen.cameraY));
    }

    public final void resetState()
    {
        // Restarts a runner: drawn, ease-in on (controlMode 30) and flag 8 for the steal head
        // start.
        state = STATE_START_RUN;
        drawEnabled = true;
        controlMode = 30;
        rampStep = 0;
        userSelected = true;
        flags = 8;
    }

    private void moveTowardsTarget(boolean aiControlled)
    {
        if (!GameScreen.isDialogOpen)
        {
            setPackedBit(1, 6);
            // The game countdown is held at 2000 while a runner moves and no dialog is open.
            GameScreen.countdown = 2000;
        }
        else
            setPackedBit(2, 6);

        int vX;
        int vY;

        if (++rampStep < 13)
        {
            setPackedBit(1, 7);
            vX = velX * rampStep / 13;
            vY = velY * rampStep / 13;
        }
        else
        {
            setPackedBit(2, 7);
            vX = velX;
            vY = velY;
        }

        // When updateRunProgress returns false the actor does not advance and is re-armed through
        // orderRunner(0).
        boolean canAdvance = updateRunProgress();

        if (canAdvance)
        {
            setPackedBit(1, 8);
            posX += vX;
            posY += vY;

            // Arrival is detected when duration reaches exactly 0 on a step with both components
            // nonzero; the runner is then snapped to the target.
            if (--duration == 0
            && vX != 0
            && vY != 0)
            {
                velX = 0;
                velY = 0;

                state = STATE_ON_BASE;

                if (!aiControlled
                || (flags & 194) == 0)
                {
                    posX = targetX;
                    posY = targetY;
                    GameScreen.needsRedraw = false;

                    // A caught actor leaves here before its flags, currentBase or targetBase are
                    // updated.
                    if (!survivesTag())
                    {
                        setPackedBit(1, 9);
                        return;
                    }

                    // A steal (0x18) that arrives ahead, with the ball no longer an untouched
                    // batted ball, increments unitStats[unitIndex][28], and outside game state 3
                    // the screen mode becomes 0.
                    if ((flags & 0x18) != 0
                    && (ballActor.flags & FLAG_UNFIELDED) == 0
                    && targetBase > currentBase)
                    {
                        if (GameScreen.gameState != 3)
                        {
                            setPackedBit(2, 9);
                            GameScreen.setScreenMode(0);
                        }
                        else
                            setPackedBit(3, 9);
                        GameScreen.unitStats[unitIndex][28]++;
                    }
                    else
                        setPackedBit(4, 9);

                    // A thrown-out check mark (FLAG_THROWN) is kept only for AI runners.
                    if (aiControlled
                    && (flags & FLAG_THROWN) != 0)
                    {
                        setPackedBit(1, 10);
                        // This replaces every flag, including FLAG_INVULNERABLE and
                        // FLAG_UNFIELDED, with only these bits.
                        flags = FLAG_THROWN | FLAG_ON_BASE;
                    }
                    else
                    {
                        setPackedBit(2, 10);
                        flags = FLAG_ON_BASE;
                    }

                    // targetBase then moves one level ahead (1→2→3→4, staying at 4). angle takes the
                    // old level's base rotation, 128 per level, which matches the rotations used
                    // in updateRunProgress.
                    currentBase = targetBase;

                    switch (targetBase)
                    {
                        case 1:
                        {
                            targetBase = 2;
                            angle = 128;
                        }
                        break;
                        case 2:
                        {
                            targetBase = 3;
                            angle = 256;
                        }
                        break;
                        case 3:
                        {
                            targetBase = 4;
                            angle = 384;
                        }
                        break;
                        case 4:
                            angle = 512;
                        break;
                    }

                    setPackedBit(targetBase, 11);

                    // An AI runner with summaryShown becomes player controlled again on arrival.
                    if (aiControlled
                    && GameScreen.summaryShown)
                    {
                        setPackedBit(1, 12);
                        userSelected = true;
                    }
                    else
                        setPackedBit(1, 13);
                }
            }
            else if (duration > 0)
            {
                // Leaving a base clears FLAG_ON_BASE; AI runners without steal bits, or with
                // 0x800, reconsider the run every tick.
                flags &= (~FLAG_ON_BASE);
                if (aiControlled
                && ((flags & 0x18) == 0
                || (flags & 0x800) != 0))
                {
                    setPackedBit(5, 9);
                    reconsiderRun();
                }
                else
                    setPackedBit(6, 9);
            }
            else
                setPackedBit(7, 9);

            GameScreen.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                    - GameScreen.cameraX, (posY >> FIXED_POINT_BIT_POS)
                    - (GameScreen.cameraY));
        }
        else
        {
            setPackedBit(2, 8);
            // Not allowed to advance, so the runner is ordered on with orderRunner(0).
            orderRunner(0);
        }
    }

    private boolean survivesTag()
    {
        Actor s;
        int chance;

        // Only a runner arriving at the base where the focused fielder stands can be caught.
        if ((s = GameScreen.findFocusedSprite()) != null
        && s.getBaseAt() == targetBase)
        {
            // baseHoldTicks is capped at 5. The roll is 0..4 because abs is taken after %5, so
            // baseHoldTicks 0 never catches and 5 or more always catches unless FLAG_INVULNERABLE is
            // set. The roll is not uniform: 0 comes up about half as often as each other value.
            chance = Math.min(5, baseHoldTicks);

            if ((flags & FLAG_INVULNERABLE) != 0
            || Math.abs(GameScreen.random.nextInt() % 5) >= chance)
            {
                GameScreen.startUmpireCall(2);
                // startUmpireCall(2) is the safe call, and safeRunnerSlot keeps this runner out of
                // the next tag scan.
                safeRunnerSlot = slot;
            }
            else
            {
                putOut(s);
                return false;
            }
        }
        return true;
    }

    final void moveToExit()
    {
        posX += velX;
        posY += velY;
        GameScreen.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                - GameScreen.cameraX, (posY >> FIXED_POINT_BIT_POS)
                - (GameScreen.cameraY));

        // The exit point depends on summaryShown: 97792 or 63488 in x, always 68736 in y.
        int exitX = GameScreen.summaryShown ? 97792 : 63488;
        if (GameScreen.summaryShown) {}
        // The runner is hidden once it is at most 512 short of the exit on both axes.
        if (exitX <= posX + 512 && 68736 <= posY + 512)
        {
            updateEnabled = false;
            drawEnabled = false;
        }

        // When the walk time runs out at the exit point the runner is destroyed.
        if (--duration == 0)
        {
            int goalX = 63488;
            int goalY = 68736;
            if (GameScreen.summaryShown)
            {
                goalX = 97792;
                goalY = 68736;
            }
            if (goalX <= posX + 512 && goalX >= posX - 512
            && goalY <= posY + 512 && goalY >= posY - 512)
            {
                // focusedActor is cleared first so GameScreen never keeps a reference to a removed
                // actor.
                if (this == GameScreen.focusedActor)
                    GameScreen.focusedActor = null;
                GameScreen.destroyActor(this);
                updateEnabled = false;
                drawEnabled = false;
            }
        }
    }

    private void trotHome()
    {
        posX += velX;
        posY += velY;
        GameScreen.countdown = 2000;

        // 80640/57600 is the same goal updateRunProgress uses for level 4. Reaching it idles every other
        // actor in slots 10..13, but not GameScreen.focusedActor.
        if (posX > 80640 && posY > 57600)
        {
            duration = 0;
            for (int i = 10; i < 14; i++)
            {
                Actor other;
                if ((other = GameScreen.actorPool[i]) != null && other != GameScreen.focusedActor)
                    other.state = STATE_TROT_DONE;
            }
            state = STATE_TROT_DONE;
        }

        GameScreen.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                - GameScreen.cameraX, (posY >> FIXED_POINT_BIT_POS)
                - (GameScreen.cameraY));
    }

    private void waitForAnimation()
    {
        int countdown;

        // While the animation plays the runner keeps drifting and the countdown stays at 2000;
        // after it ends only the focused actor sets the countdown to 0.
        if (GameScreen.isAnimationDone(attributes))
        {
            if (this != GameScreen.focusedActor)
                return;
            countdown = 0;
        }
        else
        {
            posX += velX;
            posY += velY;
            countdown = 2000;
        }
        GameScreen.countdown = countdown;
    }

    private void updateRunnerKey()
    {
        // Alone on its base the runner gets rank 2, 4 or 8 (third base's 6 becomes 8); sharing a
        // base clears it, except that a rank-2 runner on first keeps it.
        if (GameScreen.countSprites(currentBase, false) == 1)
        {
            rank = currentBase << 1;

            if (rank == 6)
            {
                rank = 8;
            }
        }
        else
        {
            if (currentBase == 1
            && rank == 2)
                return;
            rank = 0;
        }
    }

    public final void updateSprite()
    {
        // Base poses: animation 6 on first, 4 on second, 5 on third; home and other values change
        // nothing.
        if (currentBase == 1)
            GameScreen.playAnimation(attributes, 6);
        else if (currentBase == 2)
            GameScreen.playAnimation(attributes, 4);
        else if (currentBase == 3)
            GameScreen.playAnimation(attributes, 5);
        else
            return;
    }

    private boolean measureProgress(int goalX, int goalY, int goalRotation, int nextAnim)
    {
        // The distance is measured from the goal point, which is the base the runner left (see
        // updateRunProgress).
        distance = isqrt(((goalX - posX) * (goalX - posX))
                + ((goalY - posY) * (goalY - posY)));
        distance <<= FIXED_POINT_BIT_POS;

        // 27648 per progress step: a runner 27648 (216 units) from its base has progress 128.
        // Going back (targetBase == currentBase) counts progress as 128 - progress.
        int progress = distance / 27648;

        angle = goalRotation + progress;

        if (targetBase == currentBase)
            progress = 128 - progress;

        // In game state 3, past progress 100 on a path from a base: forced runners not yet marked
        // 0x20 stop (false makes moveTowardsTarget call orderRunner instead of stepping), and a
        // runner whose target matches the ball's target is marked 0x20 and takes animation
        // nextAnim.
        if (GameScreen.gameState == 3
        && progress > 100
        && goalRotation != 0)
        {
            if (GameScreen.isRunnerForced(targetBase, this)
            && !(targetBase == 4 && currentBase == 3))
            {
                if ((flags & 0x20) == 0)
                    return false;
            }
            else if (ballActor.targetX == targetX
            && ballActor.targetY == targetY)
            {
                flags |= 0x20;
                if (attributes[5] != nextAnim)
                    GameScreen.queueAnimation(attributes, nextAnim, false);
            }
        }

        return true;
    }

    private boolean updateRunProgress()
    {
        boolean aux;

        // Each level has a fixed goal and base rotation (0, 128, 256, 384). nextAnim depends on
        // whether targetBase is the following level.
        if (currentBase == 4)
        {
            // Each level has its own goal and base rotation; nextAnim depends on whether the
            // runner is heading for the following base.
            aux = measureProgress(80640, 57600, 0, -1);
        }
        else if (currentBase == 1)
        {
            aux = measureProgress(108288, 48256, 128,
                    targetBase == 2 ? 11 : 8);
        }
        else if (currentBase == 2)
        {
            aux = measureProgress(80640, 39040, 256,
                    targetBase == 3 ? 10 : 9);
        }
        else
        {
            aux = measureProgress(52992, 48256, 384,
                    targetBase == 4 ? 8 : 11);
        }

        return aux;
    }

    public final void render(Graphics g)
    {
        // Everything is drawn in the 176 by 204 screen area.
        g.setClip(0, 0, 176, 204);

        switch (type)
        {
            case 0:
                // Outside game state 3 (and before the fade finishes) the ball is drawn with a
                // shadow ellipse at posY and the sprite raised to altitude.
                if (GameScreen.gameState != 3
                && !GameScreen.fadeOutDone)
                {
                    if (posY > altitude)
                    {
                        g.setColor(0x00000000);
                        g.fillArc((posX - (width >> 1) >> FIXED_POINT_BIT_POS) - GameScreen.cameraX,
                                (posY - (height >> 1) >> FIXED_POINT_BIT_POS) - GameScreen.cameraY,
                                width >> FIXED_POINT_BIT_POS, height >> (FIXED_POINT_BIT_POS + 1), 0, 360);
                    }

                    GameScreen.setSpritePosition(attributes,
                            (posX >> FIXED_POINT_BIT_POS)
                            - GameScreen.cameraX,
                            (altitude >> FIXED_POINT_BIT_POS)
                            - GameScreen.cameraY);
                    GameScreen.insertSprite(attributes, 2);
                }
                else
                {
                    // Otherwise a 4-pixel shadow is drawn while the ball is in the air, and the
                    // sprite is lifted by ballHeight unless it is under 64.
                    if (ballHeight > 0)
                    {
                        g.setColor(0x00000000);
                        g.fillArc((posX - (width >> 1) >> FIXED_POINT_BIT_POS) - GameScreen.cameraX,
                                (posY - (height >> 1) >> FIXED_POINT_BIT_POS) - GameScreen.cameraY, 4, 4, 0, 360);
                    }

                    int spriteY;

                    if (ballHeight < 64)
                        spriteY = posY;
                    else
                        spriteY = posY - ballHeight;

                    GameScreen.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS) - GameScreen.cameraX,
                            (spriteY >> FIXED_POINT_BIT_POS) - GameScreen.cameraY);
                    GameScreen.insertSprite(attributes, 3);
                }
            break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            {
                int auxL = 0;

                if (!GameScreen.summaryShown)
                {
                    // With summaryShown false, the throw key held during the windup (0x2000)
                    // charges throwPower while a throw animation 59..74 plays or is queued; the
                    // bar is shown only up to frame 5. Releasing the key clears the windup bit.
                    if ((flags & 0x2000) != 0
                    && ((GameScreen.keyState | GameScreen.heldKeys) & 0x3c02a8) != 0)
                    {
                        if (((attributes[5] >= 59) && (attributes[5] <= 74) && (attributes[6] == -1))
                        || ((attributes[6] >= 59) && (attributes[6] <= 74)))
                        {
                            // throwPower grows by 11 per frame while the key is held during animations
                            // 59..74.
                            throwPower += 11;

                            if (attributes[7] <= 5)
                                auxL = 1;
                        }
                    }
                    else
                    {
                        flags = flags & (~0x2000);
                    }
                }

                // During throw poses 59..66 the actor moves with the animation: on the last tick
                // of a frame, the difference between this frame's offset and the next frame's
                // offset is added to the position.
                if ((attributes[5] >= 59) && (attributes[5] <= 66) && (attributes[6] == -1))
                {
                    Sprite spr = GameScreen.sprites[3];

                    int auxMpos = 0;
                    int auxMposY = 0;
                    int auxPlayerPos = 0;
                    int auxPlayerPosY = 0;

                    if ((!GameScreen.isAnimationDone(attributes)) && (attributes[4] == (attributes[9] - 1)))
                    {
                        auxPlayerPos = spr.getFrameOffsetX(attributes[5], attributes[7]);
                        auxPlayerPosY = spr.getFrameOffsetY(attributes[5], attributes[7]);

                        auxMpos = spr.getFrameOffsetX(attributes[5], attributes[7] + 1);
                        auxMposY = spr.getFrameOffsetY(attributes[5], attributes[7] + 1);
                    }

                    posX = posX + ((auxMpos - auxPlayerPos) << FIXED_POINT_BIT_POS);
                    posY = posY + ((auxMposY - auxPlayerPosY) << FIXED_POINT_BIT_POS);
                }

                if (auxL != 0)
                {
                    int barX, barY;
                    barX = ((posX >> FIXED_POINT_BIT_POS) - GameScreen.cameraX) - 10 + 1;
                    barY = ((posY >> FIXED_POINT_BIT_POS) - GameScreen.cameraY) - 30;

                    g.setColor(0x00000000);
                    g.fillRect(barX, barY, 20, 2);

                    int fillWidth;

                    // The bar is full once throwPower reaches 128: (128 - 64) * 20 / 64 = 20 pixels.
                    fillWidth = ((throwPower - 64) * 20) / 64;

                    if (fillWidth >= 20)
                    {
                        g.setColor((255 << 16) + (0));
                        g.fillRect(barX, barY, 20, 2);
                    }
                    else
                    {
                        int auxRC = 0;
                        int auxGC = 255;

                        int contadorX = barX;

                        // Each 11-point step of throwPower draws a 4-pixel segment, shifting from green
                        // to red by 51. After 5 segments the colour is pure red.
                        for (int i = 64; i < throwPower - 1; i += 11)
                        {
                            g.setColor((auxRC << 16) + (auxGC << 8));
                            g.fillRect(contadorX, barY, 4, 2);

                            contadorX += 4;

                            auxRC += 51;
                            auxGC -= 51;
                        }
                    }

                    g.setColor(0x00000000);
                    g.drawRect(barX - 1, barY - 1, 20, 3);
                }

                GameScreen.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS) - GameScreen.cameraX,
                        (posY >> FIXED_POINT_BIT_POS) - GameScreen.cameraY);

                if (isOnScreen())
                {
                    // Game state 8 draws fielders in layer 0 clipped to the lower part of the
                    // screen; otherwise layer 1.
                    if (GameScreen.gameState == 8)
                    {
                        attributes[11] = 0;
                        GameScreen.setClipRect(0, 80, 176, 124);
                    }
                    else
                        attributes[11] = 1;
                    GameScreen.insertSprite(attributes, 2);
                }
                else
                {
                    // Off-screen actors with 0x1000 still advance their animation so it can
                    // finish.
                    if ((flags & FLAG_INVULNERABLE) != 0)
                        GameScreen.advanceAnimation(attributes);
                }
            }
            break;

            case 10:
                // Runners are drawn only in the listed game states.
                if (GameScreen.gameState == 3
                || GameScreen.gameState == 24
                || GameScreen.gameState == 11
                || GameScreen.gameState == 0
                || GameScreen.gameState == 34
                || GameScreen.gameState == 4)
                {
                    attributes[11] = 1;
                    GameScreen.setSpritePosition(attributes,
                            (posX >> FIXED_POINT_BIT_POS)
                            - GameScreen.cameraX,
                            (posY >> FIXED_POINT_BIT_POS)
                            - (GameScreen.cameraY));
                    if (isOnScreen())
                        GameScreen.insertSprite(attributes, 2);
                    else
                        GameScreen.advanceAnimation(attributes);
                }
            break;
            case 14:
                GameScreen.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                        - GameScreen.cameraX, (posY >> FIXED_POINT_BIT_POS)
                        - (GameScreen.cameraY));
                GameScreen.insertSprite(attributes, 3);
            break;
            case 15:
                GameScreen.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                        - GameScreen.cameraX, (posY >> FIXED_POINT_BIT_POS)
                        - (GameScreen.cameraY));
                GameScreen.insertSprite(attributes, 1);
            break;
            default:
            break;
        }

        // The trace is drawn at the actor's screen position.
        if (debugOverlay)
            GameScreen.drawText(bitsToHex(buffer), (posX >> FIXED_POINT_BIT_POS) - GameScreen.cameraX,
                    (posY >> FIXED_POINT_BIT_POS) - GameScreen.cameraY, 2, 0, GameScreen.graphics);
    }

    public final void resetToMound()
    {
        switch (type)
        {
            // Only the ball is reset: back to the release point, hidden, not updating.
            case 0:
                strikeZoneResult = 0;
                // STATE_STOPPING is 8 here, a value with no pitch case, until the pitcher sets the
                // next pitch type with flags 1.
                state = STATE_STOPPING;
                flags = 0;
                updateEnabled = false;
                drawEnabled = false;
                slowed = false;

                posX = 11648;
                posY = 16512;
                ballHeight = 0;
                altitude = 11392;
                velY = 0;

                GameScreen.boardX = 11264;
                GameScreen.boardY = 17152;

                setSize(2);
                attributes[13] = 1;
            break;

            default:
            break;
        }
    }

    private void updateScale()
    {
        int size;

        // Sprite size by row in the return flight: 2 near the mound, then 4, 6 and 8 toward the
        // plate.
        if (posY < 16512)
            size = 2;
        else if (posY < 21504)
            size = 4;
        else if (posY < 23808)
            size = 6;
        else
            size = 8;

        setSize(size);
    }

    public final void setSize(int size)
    {
        // Size in whole units becomes fixed-point width, so size 4 is 512.
        width = size << FIXED_POINT_BIT_POS;
        height = width;

        int animation;

        // Size 2 maps to animation 0, 6 to 2, 8 to 3 and anything else to 1.
        switch (size)
        {
            case 2:
                animation = 0;
            break;
            case 6:
                animation = 2;
            break;
            case 8:
                animation = 3;
            break;
            default:
                animation = 1;
            break;
        }

        if (attributes[5] != animation)
            GameScreen.playAnimation(attributes, animation);
    }

    public final void release()
    {
        GameScreen.removeSprite(attributes);
        // The sprite entry is removed and the reference dropped.
        attributes = null;

        // Type 17 actors stay in GameScreen's actor list.
        if (type != 17)
            GameScreen.destroyActor(this);
    }

    private void chooseTargetZone()
    {
        // Combinations not listed here leave targetX and targetHeight unchanged.
        if (GameScreen.skillLevel == 0 && GameScreen.strikeCount == 0
        || GameScreen.skillLevel == 0 && GameScreen.strikeCount == 1
        || GameScreen.skillLevel == 1 && GameScreen.strikeCount == 1
        || GameScreen.skillLevel == 2 && GameScreen.strikeCount == 1
        || GameScreen.skillLevel == 1 && GameScreen.strikeCount == 0)
            pickTargetZone(25, 35, 15, 15);
        else if (GameScreen.skillLevel == 2 && GameScreen.strikeCount == 0
        || GameScreen.skillLevel == 3 && GameScreen.strikeCount == 1)
            pickTargetZone(25, 40, 20, 10);
        else if (GameScreen.skillLevel == 3 && GameScreen.strikeCount == 0)
            pickTargetZone(30, 40, 20, 5);
        else if (GameScreen.skillLevel == 0 && GameScreen.strikeCount == 2)
            pickTargetZone(5, 10, 15, 45);
        else if (GameScreen.skillLevel == 1 && GameScreen.strikeCount == 2)
            pickTargetZone(5, 10, 25, 35);
        else if (GameScreen.skillLevel == 2 && GameScreen.strikeCount == 2)
            pickTargetZone(10, 20, 35, 25);
        else if (GameScreen.skillLevel == 3 && GameScreen.strikeCount == 2)
            pickTargetZone(20, 30, 25, 20);
    }

    // the four chances are percentages for zones ordered from nearest to farthest
    private void pickTargetZone(int nearChance, int midChance, int farChance, int edgeChance)
    {
        // The four chances must add to at most 100; whatever is left goes to the outermost ring.
        int roll = Math.abs(GameScreen.random.nextInt() % 100);

        if (GameScreen.assistMode != 0)
        {
            // assistMode shifts chance from the inner zones to the outer ones by hitPower / 47 /
            // 2, half the power stat, for example 5 for stat 10.
            int shift = GameScreen.currentTeam.hitPower / 47 >> 1;
            nearChance -= shift;
            midChance -= shift;
            farChance += shift;
            edgeChance += shift;
        }

        if (roll < nearChance)
        {
            // The nearest zone sets the static targetHeight, not targetY.
            targetX = 10368 + Math.abs(GameScreen.random.nextInt() % 1792);
            targetHeight = 8832 + Math.abs(GameScreen.random.nextInt() % 2304);
            return;
        }

        // Example with 25, 35, 15, 15: rolls 0..24 near, 25..59 mid, 60..74 far, 75..89 edge,
        // 90..99 the outermost ring.
        if (roll >= nearChance && roll < nearChance + midChance)
            pickRandomTarget(10368, 16000, 1792, 2304, 3328, 4608);
        else if (roll >= nearChance + midChance
        && roll < nearChance + midChance + farChance)
            pickRandomTarget(9600, 14848, 3328, 4608, 5248, 6656);
        else if (roll >= nearChance + midChance + farChance
        && roll < nearChance + midChance + farChance + edgeChance)
            pickRandomTarget(8640, 13824, 5248, 6656, 6656, 7936);
        else
            pickRandomTarget(7936, 13184, 6656, 7936, 8704, 9984);
    }

    private void pickRandomTarget(int baseX, int baseY, int gapX, int gapY, int limitX, int limitY) {
        // Picks inside the ring between an inner box of gap size and an outer box of limit size:
        // the offset is within ±(limit - gap) / 2, and a positive offset jumps past the inner
        // width. Example: limitX 3328 and gapX 1792 give ±767, and offset 500 puts targetX at
        // baseX + 2292.
        int offsetX = GameScreen.random.nextInt() % (limitX - gapX >> 1);
        targetX = baseX + offsetX;
        if (offsetX > 0) {
            targetX += gapX;
        }
        int offsetY = GameScreen.random.nextInt() % (limitY - gapY >> 1);
        // The vertical pick is written to the static targetHeight and is mirrored: a positive
        // offset moves it up and the gap is subtracted.
        targetHeight = 24832 - baseY - offsetY;
        if (offsetY > 0) {
            targetHeight -= gapY;
        }
    }

    final void chooseFrame() {
        int dirOffset = 0;
        // An actor holding the ball uses frames 16..23 instead of 8..15.
        if (holdsBall) {
            dirOffset = 8;
        }

        int baseFrame;
        // padDirection maps to standing frames 8..15; 5, 8 and any other value use 8.
        switch (padDirection) {
            case 1:
                baseFrame = 13;
                break;
            case 2:
                baseFrame = 12;
                break;
            case 3:
                baseFrame = 11;
                break;
            case 4:
                baseFrame = 14;
                break;
            case 6:
                baseFrame = 10;
                break;
            case 7:
                baseFrame = 15;
                break;
            case 9:
                baseFrame = 9;
                break;
            case 5:
            case 8:
            default:
                baseFrame = 8;
                break;
        }

        GameScreen.playAnimation(attributes, baseFrame + dirOffset);
    }

    private void chooseDirection() {
        // The radius steps through 24, 32 and 40 as ballHeight crosses 1600 and 2667. The frame
        // returned is radius plus an offset of 1..7.
        int radius = ballHeight < 1600 ? 24 : (ballHeight < 2667 ? 32 : 40);
        // The frame faces against the ball's motion, so the fielder looks toward where the ball
        // came from.
        int dirFrame = addOctant(-ballActor.velX, -ballActor.velY, radius);
        GameScreen.playAnimation(attributes, dirFrame);

        // The direction index is turned back into a keypad code: 1 right-down becomes 9, 2 right
        // 6, 3 up-right 3, 4 up 2, 5 up-left 1, 6 left 4, 7 down-left 7, and 0 (down) becomes 8.
        switch (dirFrame - radius) {
            case 1:
                padDirection = 9;
                break;
            case 2:
                padDirection = 6;
                break;
            case 3:
                padDirection = 3;
                break;
            case 4:
                padDirection = 2;
                break;
            case 5:
                padDirection = 1;
                break;
            case 6:
                padDirection = 4;
                break;
            case 7:
                padDirection = 7;
                break;
            default:
                padDirection = 8;
                break;
        }
        // State 5 makes putOut skip re-framing this actor.
        state = 5;
    }

    private void tryChase(
            int animIndex,
            int directionMask,
            int directionCode,
            int dirVelX,
            int dirVelY
    ) {
        // A fielder holding the ball only walks.
        if (!holdsBall) {
            int chaseX;
            int chaseY;
            boolean canChase = false;

            // With both ballActor flags 0x100 and 0x001 set, the chase follows the cursor instead of
            // the ball.
            if ((ballActor.flags & (0x100 | 0x001)) == (0x100 | 0x001)) {
                chaseX = catchX;
                chaseY = catchY;
            } else {
                chaseX = ballActor.posX;
                chaseY = ballActor.posY;
            }

            // directionCode is a keypad number; the chase starts only when the target lies
            // strictly in that direction from the fielder.
            switch (directionCode) {
                case 1:
                    canChase = (chaseX < posX && chaseY < posY);
                    break;
                case 2:
                    canChase = (chaseY < posY);
                    break;
                case 3:
                    canChase = (chaseX > posX && chaseY < posY);
                    break;
                case 4:
                    canChase = (chaseX < posX);
                    break;
                case 6:
                    canChase = (chaseX > posX);
                    break;
                case 7:
                    canChase = (chaseX < posX && chaseY > posY);
                    break;
                case 8:
                    canChase = (chaseY > posY);
                    break;
                case 9:
                    canChase = (chaseX > posX && chaseY > posY);
                    break;
            }

            if (canChase) {
                padDirection = directionCode;
                // padDirection is set before moveTo so the standing frame on arrival faces the
                // same way.
                moveTo(chaseX, chaseY);
                return;
            }
        }

        applyMove(animIndex, directionMask, directionCode, dirVelX, dirVelY);
    }

    private void applyMove(
            int animIndex,
            int directionMask,
            int directionCode,
            int dirVelX,
            int dirVelY
    ) {
        // The walk animation is restarted only when it changes.
        if (attributes[5] != animIndex) {
            GameScreen.playAnimation(attributes, animIndex);
        }

        padDirection = directionCode;
        velX = dirVelX;
        velY = dirVelY;

        // The camera follows when the key is newly pressed (keyState, not just held) while holding
        // the ball, unless the ball is still an untouched batted ball and this is an infielder.
        boolean pressed = (GameScreen.keyState & directionMask) != 0;
        if (holdsBall && pressed && ((ballActor.flags & 0x100) == 0 || isOutfielder())) {
            GameScreen.moveCameraTo(0, 0, this, false);
        }
    }

    private void putOut(Actor other) {
        // The receiver is the runner being put out and other is the fielder who made the out; a
        // fielder in state 5 keeps its catch pose, otherwise it stands ready.
        if (other.state != 5) {
            other.chooseFrame();
            other.flags = 0x10;
            other.state = 3;
        }

        // Release the slots held by this unit.
        for (int i = 0; i < 3; i++) {
            if (GameScreen.tagUpRunners[i] == slot) {
                GameScreen.tagUpRunners[i] = 0;
            }
        }

        // runnerCount never goes below 0.
        if (runnerCount > 0) {
            runnerCount--;
        }

        GameScreen.recordDefeat(false);

        // The runner then slows to a stop and walks off.
        stopAndLeave();
    }

    private static int boundaryDistance(int x, int y) {
        // Above the foul line end (smaller y) the distance is to the outfield wall, below it to
        // the foul wall; 0 or less means at or past it.
        return (y < GameScreen.foulLineEndY())
                ? GameScreen.outfieldWallOffset(x, y)
                : GameScreen.foulWallOffset(x, y);
    }

    private boolean isAtBoundary() {
        int sample = boundaryDistance(posX, posY);

        // The ball counts as hitting the wall only on the step it crosses, when the previous
        // position was still inside, or when it is inside the stands' range.
        if (type == 0) {
            boolean hitTop = (sample <= 0);
            boolean withinSafeZone = boundaryDistance(posX - velX, posY - velY) > 0
                    || (GameScreen.standsOffset(posX, posY) >= 0);

            return hitTop && withinSafeZone;
        }

        // Other actors stop 512 short of the wall.
        return (sample <= 512);
    }

    private boolean hitsBoundary() {
        // A ball must be low enough to hit: 1024 below the foul line end, 3072 above it.
        int yThreshold = (posY > GameScreen.foulLineEndY()) ? 1024 : 3072;

        return (ballHeight <= yThreshold) && isAtBoundary();
    }

    // Projects the current position onto the boundary curve along the velocity (7-bit fixed point).
    private void followPath() {
        int[][] curve;
        int[][] curveCoeffs;

        if (posY < GameScreen.foulLineEndY()) {
            curve = GameScreen.outfieldWallPoints;
            curveCoeffs = GameScreen.outfieldWallCoeffs;
        } else {
            curve = GameScreen.foulWallPoints;
            curveCoeffs = GameScreen.foulWallCoeffs;
        }

        int segIndex = GameScreen.findSegment(posX, posY, curve);
        int newX;
        int newY;

        int segCount = curve.length;
        int denom = 0;

        // denom is the slope velY / velX in 1/128; a vertical velocity keeps x and moves y only.
        if (velX != 0) {
            denom = (int) (((long) velY << 14) / velX >> 7);
        }

        if (segIndex != 0 && segIndex != segCount) {
            int cx = curveCoeffs[segIndex - 1][0];
            int cy = curveCoeffs[segIndex - 1][1];

            // Intersection of the motion line with the segment line y = cx * x + cy: x = (cy -
            // posY + posX * slope) / (slope - cx), in fixed point.
            newX = (velX == 0)
                    ? posX
                    : (int) (((long) (cy - posY + (int) (((long) posX * denom) >> 7)) << 14)
                    / (denom - cx) >> 7);

            newY = (((int) (((long) cx * newX) >> 7)) + cy);
        } else {
            // Past either end of the curve, x is clamped to that end point and y follows the
            // motion line.
            newX = curve[(segIndex == 0) ? 0 : (segCount - 1)][0];

            newY = posY - ((int) (((long) (posX - newX) * denom) >> 7));
        }

        posX = newX;
        posY = newY;
    }

    public final void loadFielderStats(int type) {
        int unit;
        for (int slot = 0; slot < 9; slot++) {
            // Finds the lineup slot whose position matches type: unitStats[..][10] with
            // summaryShown, otherwise userLineup[slot + 9]. With no match the stats are left as
            // they were.
            unit = GameScreen.activeTeam * 20 + GameScreen.lineups[GameScreen.activeTeam][slot];

            if (GameScreen.summaryShown ? (type != GameScreen.unitStats[unit][10]) : (type != GameScreen.userLineup[slot + 9]))
                continue;

            unitIndex = unit;
            runSpeed = 300 + (GameScreen.unitStats[unit][13] << 2);
            // 181 / 256 is about 1 / sqrt(2). For stat 10, runSpeed = 340 and diagonalSpeed = 238.
            diagonalSpeed = runSpeed * 181 >> 8;
            // Example: throwing stat 10 gives 990 + 250 = 1240.
            throwSpeed = 990 + (GameScreen.unitStats[unit][14] * 25);

            if (GameScreen.summaryShown && type >= 7) {
                throwSpeed >>= 1;
            }
            break;
        }
    }

    public final void loadBatterStats() {
        // Tier 5 uses the chosen slugger; otherwise the current batting slot of team anchorY.
        if (GameScreen.tier == 5) {
            unitIndex = GameScreen.userSlugger;
        } else {
            battingSlot = GameScreen.battingSlots[GameScreen.anchorY];
            unitIndex = GameScreen.anchorY * 20 + GameScreen.lineups[GameScreen.anchorY][battingSlot];
        }

        setRunSpeed(GameScreen.unitStats[unitIndex][13]);
        hitPower = GameScreen.unitStats[unitIndex][12] * 47;
        rating = GameScreen.unitStats[unitIndex][11];
        side = GameScreen.unitStats[unitIndex][15];
        colorVariant = GameScreen.unitStats[unitIndex][16];

        // Speed 18 to 20 gives (stat - 17) * 20, that is 20 to 60; 15 to 17 gives (stat - 14) * 5,
        // that is 5 to 15; below 15 there are no steals.
        stealChance = GameScreen.unitStats[unitIndex][13] >= 18
                ? (3 - (20 - GameScreen.unitStats[unitIndex][13])) * 20
                : GameScreen.unitStats[unitIndex][13] >= 15
                ? (3 - (17 - GameScreen.unitStats[unitIndex][13])) * 5
                : 0;

        GameScreen.finished2 = false;
    }

    public final void setRunSpeed(int speedStat) {
        // Only runSpeed is derived here.
        runSpeed = 300 + (speedStat << 2);
    }

    private void copyFrom(Actor other) {
        // The runner takes over every stat of the batter it was created from.
        hitPower = other.hitPower;
        rating = other.rating;
        runSpeed = other.runSpeed;
        stealChance = other.stealChance;
        diagonalSpeed = other.diagonalSpeed;
        throwSpeed = other.throwSpeed;
        unitIndex = other.unitIndex;
        battingSlot = other.battingSlot;
        side = other.side;
        colorVariant = other.colorVariant;
    }

    private void pickUpBall() {
        // A pick-up restarts the base-hold count and drops any other fielder hold.
        GameScreen.dirty2 = false;
        baseHoldTicks = 0;
        GameScreen.cachedHeaderColor = 0;
        GameScreen.clearFielderHold();

        // The old value is read before userSelected is forced true, so the bounce check below sees the
        // state before this turn.
        boolean wasLanded = this.userSelected;

        // With summaryShown false the throw power is reset, the selection moves to this fielder,
        // and a fielder on a real base (not area 5) starts in throw mode.
        if (!GameScreen.summaryShown) {
            throwPower = 64;
            GameScreen.clearSelections();

            this.userSelected = true;
            int side = getBaseAt();
            if (side != 0 && side != 5) {
                controlMode = 2;
            }

            if ((flags & 0x100) != 0) {
                GameScreen.resetFielders(false, type);
            }
        }

        GameScreen.selectedActor.attributes[13] = 1;
        // The ball is drawn at size 4 while held.
        ballActor.setSize(4);

        if (!GameScreen.fadeOutDone) {
            if (GameScreen.summaryShown && (ballActor.flags & 0x100) != 0) {
                GameScreen.moveCameraTo(0, 0, this, true);
            } else {
                GameScreen.focusedActor = this;
            }
        }

        // Once fielded, the ball is no longer an untouched batted ball.
        ballActor.flags &= ~0x100;
        int dest = getBaseAt();

        if ((flags & 0x1000) == 0) {
            // On bases 1 to 3, the first runner that owes a tag-up there is out; runners standing
            // on that base before it get a safe call.
            if (dest > 0 && dest < 4) {
                Actor unit;
                // Scans units 10..13 and stops at the first whose slot holds the pocket.
                // startUmpireCall can fire for units checked before that one.
                for (int nodeIdx = 10; nodeIdx < 14; nodeIdx++) {
                    if ((unit = GameScreen.actorPool[nodeIdx]) != null) {
                        if (GameScreen.tagUpRunners[dest - 1] == unit.slot) {
                            unit.putOut(this);
                            break;
                        }

                        if (dest == unit.getOccupiedBase()) {
                            GameScreen.startUmpireCall(2);
                        }
                    }
                }
            }

            if (wasLanded && controlMode != 1) {
                controlMode = 2;
            }

            // chooseDirection also puts the fielder in state 5, the catch pose.
            chooseDirection();
        }

        throwerId = -1;
        GameScreen.actorPool[type].holdsBall = true;
        // angle becomes a random 0..5, used later as extra margin in the state-2 re-throw test.
        angle = Math.abs(GameScreen.random.nextInt() % 6);

        if (!GameScreen.fadeOutDone) {
            GameScreen.blinkCounter = 0;
        }

        ballActor.updateEnabled = false;
        ballActor.drawEnabled = false;

        // A catch in the air (ball flag 1 still set) makes ball flags 2 and ends the round through
        // endRound; a fielded ground ball makes flags 4 and sits at the fielder.
        if ((ballActor.flags & 0x01) != 0) {
            ballActor.flags = 0x02;
            GameScreen.endRound();
        } else {
            ballActor.flags = 0x04;
            ballActor.posX = posX;
            ballActor.posY = posY;
        }

        // An infielder's pick-up brings fielder 4, or else 6, back from a cutoff run to stand
        // ready.
        if (!isOutfielder()) {
            if ((GameScreen.actorPool[0x4].flags & 0xf) != 0) {
                GameScreen.actorPool[0x4].flags = 0x10;
                GameScreen.actorPool[0x4].state = 3;
            } else if ((GameScreen.actorPool[0x6].flags & 0xf) != 0) {
                GameScreen.actorPool[0x6].flags = 0x10;
                GameScreen.actorPool[0x6].state = 3;
            }
        }
    }

    public final void placeOnBase(int base) {
        currentBase = base;
        // targetBase is always base + 1. Layouts other than 2 and 3 use the default spot.
        targetBase = base + 1;

        switch (base) {
            case 2:
                posX = 80640;
                posY = 39040;
                angle = 256;
                break;
            case 3:
                posX = 52992;
                posY = 48256;
                angle = 384;
                break;
            default:
                posX = 108288;
                posY = 48256;
                angle = 128;
                break;
        }
    }

    // Integer square root.
    public static int isqrt(int v) {
        // Bit-by-bit square root: q starts at 4^14 and r ends as floor(sqrt(v)), for example 7 for
        // 50; negative input returns 0.
        int q = 0x10000000;
        int r = 0;
        while (q != 0) {
            int t = r + q;
            r >>= 1;
            if (t <= v) {
                v -= t;
                r += q;
            }
            q >>= 2;
        }
        return r;
    }

    public final int distanceTo(int x, int y) {
        // Uses the weighted squared distance below, so vertical gaps count three times.
        return isqrt(squaredDistance(posX, posY, x, y));
    }

    // Squared distance in whole units, with the vertical axis weighted by 3.
    private static int squaredDistance(int ax, int ay, int bx, int by) {
        // Converts to whole units first; the vertical gap is tripled before squaring.
        ax >>= 7;
        ay >>= 7;
        bx >>= 7;
        by >>= 7;
        int dx = (ax - bx) * 1;
        int dy = (ay - by) * 3;
        return dx * dx + dy * dy;
    }

    public final void setIdleFrame() {
        // Also resets the swing counter.
        step = 0;
        GameScreen.playAnimation(attributes, 1);
    }

    public final void stopAndLeave() {
        // Saves the velocity into angle and rank before entering state 8.
        angle = velX;
        rank = velY;
        rampStep = 5;
        flags = 8192;
        state = STATE_STOPPING;
    }

    public final void headToDugout() {
        // Dugout target; summaryShown moves it to the other side.
        targetX = 64768;
        targetY = 69888;

        if (GameScreen.summaryShown) {
            targetX = 96512;
        }

        // Walks at speed 260, scaled by type in setStepVector.
        setStepVector(260);

        // Walk animation 0 when the target is to the right, 2 otherwise.
        int walkAnim = (posX < targetX) ? 0 : 2;
        GameScreen.playAnimation(attributes, walkAnim);

        this.flags = 8192;
        this.state = STATE_WALKING_OFF;
        // Clearing targetBase and angle takes the runner off the base paths for all base checks.
        this.targetBase = 0;
        this.angle = 0;
    }

    private void aimAtPlayer() {
        velX = 0;
        velY = 0;

        int dx = (ballActor.posX - posX);
        int dy = (ballActor.posY - posY);
        int frame = 48;

        // Only a ball below the fielder on screen (dy > 0) starts a jump; a ball above leaves
        // controlMode unchanged.
        if (dy > 0) {
            if (dx != 0) {
                // slope is |dy / dx| in 7-bit fixed point. Between 64 and 256 (a ratio of 1:2 to
                // 2:1) it picks the diagonal frame 49 or 50. For dx = dy = 100, slope = 128 and
                // the frame is 49. Steeper lines or dx == 0 keep frame 48. Shallower lines leave
                // controlMode as it was.
                int slope = Math.abs((dy << 7) / dx);
                if (dx > 0) {
                    if (slope <= 256) {
                        if (slope > 64) {
                            frame = 49;
                            controlMode = 3;
                        }
                    } else {
                        controlMode = 3;
                    }
                } else {
                    if (slope <= 256) {
                        if (slope > 64) {
                            frame = 50;
                            controlMode = 3;
                        }
                    } else {
                        controlMode = 3;
                    }
                }
            } else {
                controlMode = 3;
            }
        }

        // May also fire from a controlMode of 3 left over from earlier.
        if (controlMode == 3) {
            flags |= 0x4000;
            GameScreen.playAnimation(attributes, frame);
            GameScreen.rewindAnimation(attributes);
        }
    }

    private boolean faceArrivingRunner(int base) {
        // Base 0 (not on a base) never mirrors.
        if (base <= 0) {
            return false;
        }

        // The result tells runStateMachine that a runner is arriving, which ends that fielder's
        // tick.
        Actor neighbour = GameScreen.findNearestSprite(posX, posY);
        // Mirroring needs a neighbour on the same base whose duration is between 1 and 9.
        boolean shouldMirror = neighbour != null
                && neighbour.targetBase == base
                && neighbour.duration < 10
                && neighbour.duration > 0;

        // Face against the nearest matching unit's motion, or drop back from the 24..31 frame range.
        if (shouldMirror) {
            int bias = addOctant(-neighbour.velX, -neighbour.velY, 24);

            if (attributes[5] != bias) {
                GameScreen.playAnimation(attributes, bias);
            }
        } else if (attributes[5] >= 24 && attributes[5] <= 31) {
            GameScreen.playAnimation(attributes, attributes[5] - 8);
        }

        return shouldMirror;
    }

    private void chooseHeading(int speed, int speedDiag) {
        // Starting a dive clears the intercept (0x400) and early-arrival (0x80000) marks and sets
        // the dive bit 0x1000.
        flags &= ~0x400;
        flags &= ~0x80000;
        flags |= 0x1000;

        int frame;
        // With activeTeam 0 the dive follows padDirection at twice the speed; otherwise the frame
        // follows the current velocity, which is kept.
        if (GameScreen.activeTeam == 0) {

            switch (padDirection) {
                case 1:
                    velX = (-speedDiag << 1);
                    velY = (-speedDiag << 1);
                    frame = 56;
                    break;
                case 2:
                    velX = 0;
                    velY = (-speed << 1);
                    frame = 55;
                    break;
                case 3:
                    velX = (speedDiag << 1);
                    velY = (-speedDiag << 1);
                    frame = 54;
                    break;
                case 4:
                    velX = (-speed << 1);
                    velY = 0;
                    frame = 57;
                    break;
                case 6:
                    velX = (speed << 1);
                    velY = 0;
                    frame = 53;
                    break;
                case 7:
                    velX = (-speedDiag << 1);
                    velY = (speedDiag << 1);
                    frame = 58;
                    break;
                case 8:
                    velX = 0;
                    velY = (speed << 1);
                    frame = 51;
                    break;
                case 9:
                    velX = (speedDiag << 1);
                    velY = (speedDiag << 1);
                    frame = 52;
                    break;
                default: {
                    int[] delta = new int[2];
                    delta[0] = posX - ballActor.posX;
                    delta[1] = posY - ballActor.posY;
                    // With no heading, the sign of the dot product with shotNormal picks left or
                    // right. velY is left unchanged.
                    if (dotProduct(shotNormal, delta) < 0) {
                        frame = 57;
                        velX = (-speed << 1);
                    } else {
                        frame = 53;
                        velX = (speed << 1);
                    }
                    break;
                }
            }
        } else {
            frame = addOctant(velX, velY, 51);
        }

        // The dive animation is queued and rewound so it plays from the start, and controlMode 3
        // moves the fielder in update().
        GameScreen.queueAnimation(attributes, frame, true);
        GameScreen.rewindAnimation(attributes);
        controlMode = 3;
    }

    private boolean isThrowKeyDown(int key, int base, int standingBase) {
        // Needs the key pressed or held, a different base, and either a frame below 59 or a repeat
        // of the last base.
        return ((GameScreen.keyState | GameScreen.heldKeys) & key) != 0
                && standingBase != base
                && (attributes[5] < 59 || throwBase == base);
    }

    public final void placeAt(int x, int y, int side) {
        posX = x;
        this.posY = y;

        // The actor starts at x,y, walks to the entry point and then continues to the exit point
        // at y 68736.
        applyPlacement(side);
    }

    public final void resetPlacement() {
        // Uses the side given by getSideIndex.
        applyPlacement(getSideIndex());
    }

    private void applyPlacement(int side) {
        int pathX = side == 0 ? 97792 : 63488;
        int pathY = 68736;
        // The entry point x depends on side: 96512 for side 0, 64768 otherwise.
        moveTo(side == 0 ? 96512 : 64768, 64768);
        setPathTarget(pathX, pathY);
    }

    public final void placeWithAltHorizon(int x, int y) {
        placeWithLayer(x, y, getSideIndex());
    }

    public final void placeWithLayer(int x, int y, int side) {
        // The actor starts at the exit point for its side, walks to the entry point and then
        // continues to x,y.
        int x0 = side == 0 ? 97792 : 63488;
        int y0 = 68736;
        int x2 = side == 0 ? 96512 : 64768;
        int y2 = 64768;

        posX = x0;
        posY = y0;

        moveTo(x2, y2);
        setPathTarget(x, y);
    }

    private int getSideIndex() {
        // Fielders take their side from activeTeam, all other kinds from anchorY.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return (GameScreen.activeTeam == 0 ? 0 : 1);
            default:
                return (GameScreen.anchorY == 0 ? 0 : 1);
        }
    }

    private static void updateStatusMessage() {
        // Returns null when pitchFrame lies past swingWindowStart - 2 but matches none of the three cases.
        statusMessage = pitchFrame > swingWindowStart - 2 && swingWindowStart != swingWindowEnd
                ? pitchFrame == swingWindowStart - 1 ? GameScreen.getString(12255304)
                : pitchFrame == swingWindowEnd + 1 ? GameScreen.getString(12255306)
                : pitchFrame >= swingWindowEnd + 2 ? GameScreen.getString(12255307) : null
                : GameScreen.getString(12255305);
    }

    // Whether the selected fielder may jump or dive for the ball (see update, default branch): the
    // ball is loose, that is no fielder 1..9 holds it, and it is inside the 3072 box around the
    // fielder that the catch test in update uses for near balls, no higher than the 7040 that a
    // jump catch (frames 48..50) still reaches.
    private boolean isNearBall() {
        if (ballActor == null || Math.abs(ballActor.posX - posX) >= 3072 || Math.abs(ballActor.posY - posY) >= 3072
                || ballHeight > 7040) {
            return false;
        }
        // Any fielder 1..9 already holding the ball rules out a jump or dive.
        for (int i = 1; i <= 9; i++) {
            Actor fielder = GameScreen.actorPool[i];
            if (fielder != null && fielder.holdsBall) {
                return false;
            }
        }
        return true;
    }
}
