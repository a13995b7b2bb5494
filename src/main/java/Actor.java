/**
 * Game actor: per-actor and shared state, packed-nibble helpers, fixed-point
 * vector helpers, sine and cosine table lookup, and the behaviour state machine.
 */
public final class Actor
{
    /**
     * Trace nibbles: buffer[0] is the highest word index written and words 1–4 hold eight nibbles
     * each. It stays null until allocPacked runs.
     */
    public int[] buffer;

    public static boolean enabledFlag = false;

    public static int[] sineTable;

    public int type;

    public int variant;

    public int x;

    public int y;

    public static int elapsedTicks;

    public int velX;

    public int velY;

    public static int columnCount;

    public int targetX;

    public int targetY;

    public static int baseY;

    public int aux;

    public int dstY;

    public static int cursorX;

    public static int cursorY;

    public static int aimX2;

    public static int aimY2;

    public static int altitude;

    public static short[] pattern = new short[20];

    public static int encounterState;

    public static int lastId;

    public static int counter;

    public static int frameCount;

    public static String debugLabel;

    public static int airTime;

    public static int lastBlockId;

    public static int lastBeat;

    public static int level;

    public static int energy;

    public static int altA;

    public static int accelX;

    public static int accelY;

    public static int anchorAccel;

    public int width;

    public int height;

    public int distance;

    public int duration;

    public int animState;

    public int state;

    public int flags;

    public int currentLevel;

    public int targetCode;

    public int baseSpeed;

    public int slot;

    public int angle;

    public int reach2;

    public boolean active;

    public boolean active2;

    public boolean canCharge;

    public boolean landed;

    public boolean blocked;

    public int[] attributes;

    public static int phase = 0;

    public static int pendingId = -1;

    public static int bonusTotal;

    public static int bestScore;

    public static int reach;

    public static int angle2;

    public static int hitStreak;

    public static int comboLevel;

    public static int power;

    public static int bonus;

    public static int menuIndex;

    public static int limit;

    public static int selectedIndex;

    public static byte[] bitmaskBuffer = new byte[5];

    public static int aggression;

    public static int cooldownTicks;

    public static boolean aimed;

    public static boolean facingRight;

    public static int fade = 64;

    public static Actor player2;

    public static int[] cursor = new int[2];

    public static int focusIndex = -1;

    public int aimX;

    public int aimY;

    public int stepSize;

    public int lastDamage;

    public int bounceCount;

    public int speed;

    public int direction;

    public int cooldownLeft;

    public int attackPower;

    public int rank;

    // Stores a 4-bit value at nibble position 'bit'; buffer[0] holds the highest word in use.
    private void setPackedBit(int value, int bit) {
        // Positions 0–7 go to buffer[1], 8–15 to buffer[2], 16–23 to buffer[3] and 24–28 to
        // buffer[4]. Position 14 with value 6 gives buffer[2] |= 0x06000000.
        int index = 1 + bit / 8;
        int shift = bit % 8 * 4;
        if (bit > 28) {
            return;
        }
        // Values are ORed in, not stored, so a value must be 0–15 or it spills into the next
        // nibble. Writing the same position twice without a fresh buffer from allocPacked merges
        // the codes: 5 then 6 reads back as 7.
        buffer[index] |= value << shift;
        buffer[0] = Math.max(index, buffer[0]);
    }

    private void allocPacked() {
        buffer = new int[5];
    }

    private static String bitsToHex(int[] bits) {
        StringBuffer sb = new StringBuffer();
        // Words print highest first, each zero-padded to eight hex digits and joined by "|". The
        // buffer {2, 0, 0x06000000, ...} gives "06000000|00000000". When buffer[0] is 0 the loop
        // does not run.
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
        if (value < 0 || value == 0) {
            return 0;
        }
        // The first guess is (value + 1.0) / 2 in 7-bit units. It is at least 64 for any positive
        // value, so the first division cannot be by zero.
        int guess1 = (value + 128) >> 1;
        // Each step is g = (g + value / g) / 2. The quotient is taken as (value << 14) / g >> 7 in
        // long, which keeps the 7-bit fraction without int overflow. Example: value 512 (4.0) goes
        // 320, 262, 256 and then stays at 256 (2.0).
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
        // Masking with 511 wraps any angle into one turn, negatives included: -1 becomes 511.
        // Indexes reach 128 at the quadrant ends, so the table needs at least 129 entries.
        // Example: 300 falls in the third quarter and returns -sineTable[44].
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
        // Cosine is the sine shifted by a quarter turn of 128 steps. Index 0 reads sineTable[128],
        // and index 200 reads -sineTable[72].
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
        // Each entry takes four bytes, read by GameScreen.readInt. bytes.length must be a multiple
        // of four and at least 516 to give the 129 entries the lookups use.
        sineTable = new int[bytes.length / 4];
        for (int i = 0; i < bytes.length; i += 4) {
            sineTable[i >> 2] = GameScreen.readInt(bytes, i);
        }
    }

    private static int vectorMagnitude(int[] vec) {
        // An axis-aligned vector returns the exact absolute component and skips the rounding of
        // fixedSqrt.
        if (vec[0] == 0) {
            return Math.abs(vec[1]);
        } else if (vec[1] == 0) {
            return Math.abs(vec[0]);
        } else {
            // Squares are formed in long and shifted back to 7-bit fixed point. Their int sum must
            // stay under 2^31, so the raw squares together must stay under 2^38.
            return fixedSqrt((int) ((long) vec[0] * vec[0] >> 7) + (int) ((long) vec[1] * vec[1] >> 7));
        }
    }

    private static void vectorSubtract(int[] vec, int[] rhs) {
        vec[0] -= rhs[0];
        vec[1] -= rhs[1];
    }

    private static void normalizeVector(int[] vec) {
        int magnitude;
        // The result has length 128 (1.0), and a zero vector stays zero instead of dividing by
        // zero. Example: (384, 512) is (3.0, 4.0) with magnitude 640 (5.0), and it becomes (76,
        // 102).
        if ((magnitude = vectorMagnitude(vec)) != 0) {
            vec[0] = (int) (((long) vec[0] << 14) / magnitude >> 7);
            vec[1] = (int) (((long) vec[1] << 14) / magnitude >> 7);
        } else {
            vec[0] = 0;
            vec[1] = 0;
        }
    }

    private static int dotProduct(int[] vec, int[] rhs) {
        // Each product is shifted back by 7 separately, so both terms are truncated before they
        // are summed.
        return (int) ((long) vec[0] * rhs[0] >> 7) + (int) ((long) vec[1] * rhs[1] >> 7);
    }

    private static void scaleVector(int scale, int[] vec) {
        // scale is in 7-bit fixed point, so 128 leaves the vector unchanged and 64 halves it. The
        // arithmetic shift rounds toward negative infinity: -3 scaled by 64 gives -2.
        vec[0] = (int) ((long) vec[0] * scale >> 7);
        vec[1] = (int) ((long) vec[1] * scale >> 7);
    }

    private void runStateMachine(int index) {
        // Every branch leaves a trace in buffer. Nibble 14 names the state branch and nibbles
        // 15–18 the path taken inside it, so buffer must be allocated before this runs. The codes
        // do not match the state numbers: state 0 writes 6, 6 writes 5, 2 writes 1, 3 writes 2, 4
        // writes 3 and 5 writes 4.
        switch (state) {
            case 0:
                setPackedBit(6, 14);
                if (GameScreen.gameState == 13 || GameScreen.gameState == 14) {
                    // In game states 13 and 14, id 48 is the one queued below from ids under 8.
                    // When it finishes, the actor turns toward units[1].
                    if (attributes[5] == 48) {
                        if (GameScreen.isAnimationDone(attributes)) {
                            setPackedBit(1, 15);
                            GameScreen.playAnimation(attributes, addQuadrantBias(GameScreen.units[1].x - x, GameScreen.units[1].y - y, 8));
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
                    setPackedBit(5, 15);
                    // Type 2 or game state 34 queues 12 instead of 8.
                    if (type != 2 && GameScreen.gameState != 34) {
                        GameScreen.queueAnimation(attributes, 8, false);
                        break;
                    } else {
                        GameScreen.queueAnimation(attributes, 12, false);
                        break;
                    }
                }
                break;
            case 6:
                setPackedBit(5, 14);
                if (!GameScreen.isDialogOpen) {
                    if ((player2.flags & 1) == 0) {
                        setPackedBit(1, 15);
                        moveTo(player2.x, player2.y);
                        flags = 128;
                        break;
                    } else if (attributes[5] == 48) {
                        // Wait for the animation to complete
                        if (GameScreen.isAnimationDone(attributes)) {
                            setPackedBit(5, 15);
                            chooseFrame();
                        } else {
                            setPackedBit(6, 15);
                        }
                    } else {
                        int d;
                        // Acts only within a squared distance of 28800 (about 169.7) and only once
                        // elapsedTicks passes 2560.
                        if ((d = (player2.x - x) * (player2.x - x) + (player2.y - y) * (player2.y - y)) < 28800 && elapsedTicks > 2560) {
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
            case 2:
                setPackedBit(1, 14);
                // 1152 is bits 128 and 1024. Either one together with blocked ends the move at
                // once, before the duration countdown below.
                if (((flags & 1152) != 0) && blocked) {
                    state = 3;
                    setPackedBit(1, 15);
                    flags = 16;
                    break;
                } else if (((player2.flags & 1) != 0) || (flags & 128) == 0) {
                    if (blocked && (flags & 256) != 0) {
                        if (GameScreen.findSlotByCode(targetCode) > 0) {
                            Actor unit;
                            if ((unit = GameScreen.findUnitByRank(targetCode, null)) == null) {
                                distance = isqrt((targetX - x) * (targetX - x) + (targetY - y) * (targetY - y));
                                // speed must be nonzero here. A route is replanned only when more
                                // than distance / speed + 5 ticks remain.
                                if (duration > distance / speed + 5) {
                                    setPackedBit(4, 15);
                                    planRoute(targetX, targetY);
                                } else {
                                    setPackedBit(5, 15);
                                }
                            } else if ((unit.velX > 0 && velX > 0) || (unit.velX < 0 && velX < 0)) {
                                if (unit.duration < 16 + angle && index != unit.targetCode) {
                                    setPackedBit(6, 15);
                                    planRoute(targetX, targetY);
                                } else {
                                    int spawnCode;
                                    if ((spawnCode = GameScreen.maxRank()) > unit.currentLevel + 1) {
                                        setPackedBit(7, 15);
                                        setTarget(spawnCode);
                                    } else {
                                        setPackedBit(8, 15);
                                    }
                                }
                            } else if ((flags & 262144) != 0) {
                                setPackedBit(9, 15);
                                setTarget(targetCode);
                            } else {
                                setPackedBit(10, 15);
                            }
                        } else {
                            setPackedBit(11, 15);
                        }
                    } else {
                        setPackedBit(12, 15);
                    }
                } else if (type != 1 || (player2.flags & 512) != 0 || GameScreen.playerSprite.attributes[5] == 2 || !checkHeroBehind()) {
                    setPackedBit(3, 15);
                    // The follow point is offset from player2 by 1066 in y.
                    moveTo(player2.x, player2.y + 1066);
                    flags = 128;
                } else {
                    setPackedBit(2, 15);
                    pickMoveAction();
                }
                // Post-decrement: the arrival branch runs on the tick after the last move and
                // leaves duration at -1, so a duration of 3 gives three move ticks first.
                if (duration-- <= 0) {
                    // Bit 1048576 (2^20) sends the actor to aux, dstY instead of ending the move.
                    if ((flags & 1048576) != 0) {
                        setPackedBit(5, 17);
                        moveTo(aux, dstY);
                    } else {
                        setPackedBit(6, 17);
                        if (GameScreen.gameState == 8) {
                            setPackedBit(1, 18);
                            canCharge = false;
                            active2 = false;
                        } else if ((flags & 4096) != 0 && GameScreen.isAnimationDone(attributes) == false) {
                            setPackedBit(2, 18);
                        } else {
                            chooseFrame();
                            if ((flags & 128) != 0 && blocked == false) {
                                if ((player2.flags & 1) == 0) {
                                    setPackedBit(3, 18);
                                    GameScreen.clearHighlight();
                                    moveTo(player2.x, player2.y);
                                    flags = 128;
                                } else if (type == 2 || checkHeroBehind() == false) {
                                    GameScreen.playAnimation(attributes,
                                            addQuadrantBias(player2.x - x,
                                                    player2.y - y, 40));
                                    GameScreen.setTurnState(true, -1);
                                    if (GameScreen.autoPlay2) {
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
                            } else if ((flags & 1024) == 0 || blocked) {
                                if ((flags & 131072) != 0) {
                                    setPackedBit(9, 18);
                                    slot = 0;
                                    chooseFrame();
                                    state = 0;
                                } else if ((flags & 14) != 0) {
                                    setPackedBit(10, 18);
                                    approachNearest();
                                } else {
                                    setPackedBit(11, 18);
                                    flags = 16;
                                    state = 3;
                                }
                            } else if ((flags & 524288) != 0) {
                                setPackedBit(7, 18);
                                chooseHeading(0, 0);
                                setStepVector(stepSize << 1);
                            } else {
                                setPackedBit(8, 18);
                                moveTo(player2.x, player2.y);
                                flags = 128;
                            }
                        }
                    }
                } else {
                    int shiftX;
                    int shiftY;
                    // Ease in over the first 13 steps
                    if (++animState < 13) {
                        shiftX = velX * animState / 13;
                        shiftY = velY * animState / 13;
                    } else {
                        shiftX = velX;
                        shiftY = velY;
                    }
                    x += shiftX;
                    y += shiftY;
                    // While blocked, player2 is carried by the same shift.
                    if (blocked) {
                        setPackedBit(1, 16);
                        player2.x += shiftX;
                        player2.y += shiftY;
                    } else {
                        setPackedBit(2, 16);
                    }

                    // The step stands when fadeOutDone is set or isReachable() returns false.
                    // Otherwise it is taken back, duration is zeroed and the target is pinned to
                    // the current position; every path from here leaves state 2.
                    if (GameScreen.fadeOutDone || !isReachable()) {
                        setPackedBit(4, 17);
                    } else {
                        // Undo the step and stop here
                        duration = 0;
                        x -= shiftX;
                        y -= shiftY;
                        targetX = x;
                        targetY = y;
                        if (blocked) {
                            setPackedBit(1, 17);
                            player2.x -= velX;
                            player2.y -= velY;
                        } else {
                            if (player2.velX == 0 && player2.velY == 0) {
                                setPackedBit(2, 17);
                                endTurn();
                                state = 3;
                                flags = 16;
                                // Game state 34 overrides the state 3 just set and restarts in
                                // state 0 with animation 12. The break skips the state 6
                                // assignment and the flags 1024 check below.
                                if (GameScreen.gameState == 34) {
                                    state = 0;
                                    GameScreen.playAnimation(attributes, 12);
                                    slot = 2;
                                    landed = false;
                                }
                                break;
                            } else {
                                setPackedBit(3, 17);
                            }
                        }
                        chooseFrame();
                        state = 6;
                        flags = 2048;
                    }

                    // After a rollback flags is 2048 here, so this test fails and trace 3 is
                    // written.
                    if ((flags & 1024) != 0 && blocked == false) {
                        if (player2.y < targetY) {
                            setPackedBit(1, 18);
                            GameScreen.clearHighlight();
                            moveTo(player2.x, player2.y);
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
                    setPackedBit(2, 14);
                    boolean unitTargeted = false;
                    // An unblocked actor faces or checks player2 and then runs its per-type
                    // reaction. A blocked actor without autoPlay2 stops here with landed set and
                    // skips the animState reset.
                    if (!blocked) {
                        if (!GameScreen.fadeOutDone) {
                            if (attributes[5] >= 40 && attributes[5] <= 47) {
                                setPackedBit(3, 15);
                                checkHeroBehind();
                            } else {
                                // Check if need to turn to face player
                                int targetAngle = addQuadrantBias(player2.x - x, player2.y - y, 8);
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
                    } else if (GameScreen.autoPlay2) {
                        setPackedBit(6, 15);
                        unitTargeted = matchNeighbour(index);
                    } else {
                        setPackedBit(5, 15);
                        chooseFrame();
                        landed = true;
                        return;
                    }
                    animState = 0;
                    // With autoPlay2, a blocked actor with a matched neighbour ends the tick. Any
                    // other blocked actor hands control to decideAction(true).
                    if (GameScreen.autoPlay2 && blocked && unitTargeted) {
                        setPackedBit(2, 16);
                        break;
                    } else {
                        setPackedBit(1, 16);
                        if (blocked) {
                            setPackedBit(1, 17);
                            decideAction(true);
                            return;
                        } else {
                            setPackedBit(2, 17);
                            // Bit 32768 suppresses the per-type reaction.
                            if ((flags & 32768) == 0) {
                                switch (type) {
                                    // default is listed first but still runs only for types
                                    // without a case.
                                    default:
                                        break;
                                    case 3:
                                        reactTo(1, 85, 256);
                                        break;
                                    case 5:
                                        reactTo(3, -256, -85);
                                        break;
                                    case 4:
                                        reactToAlert(facingRight, 0, 85);
                                        break;
                                    case 6:
                                        reactToAlert(!facingRight, -85, 0);
                                        break;
                                    case 9:
                                        tryRetreat(28, 256);
                                        break;
                                    case 7:
                                        tryRetreat(-256, -28);
                                        break;
                                    case 8:
                                        tryRetreat(-42, 42);
                                        break;
                                    case 1:
                                        if ((GameScreen.units[3].flags & 16) != 0) {
                                            break;
                                        }
                                        if ((GameScreen.units[3].flags & 1152) != 0) {
                                            moveTo(108288, 48256);
                                            break;
                                        }
                                        if ((player2.flags & 256) != 0 && player2.distance < 250) {
                                            moveTo(cursorX, cursorY);
                                            flags = 128;
                                            if (duration > player2.duration) {
                                                flee();
                                            }
                                            break;
                                        }
                                        break;
                                    case 2:
                                        // player2.flags must have both bits 1 and 256 (257). A
                                        // hitStreak of 128 or more commits to the cursor whatever
                                        // the score. From 64 to 127 it also needs player2.distance
                                        // under 90, a zero count from countSprites(3, false) and a
                                        // score below player2.duration.
                                        if ((player2.flags & 257) == 257 && (hitStreak >= 128 || (hitStreak >= 64 && player2.distance < 90 && GameScreen.countSprites(3, false) == 0))) {
                                            int score = stepAI() + estimateArrival(cursorX >> 7, cursorY >> 7);
                                            if (hitStreak >= 128 || score < player2.duration) {
                                                GameScreen.setTurnState(true, type);
                                                GameScreen.clearHud(false);
                                                moveTo(cursorX, cursorY);
                                                flags = 128;
                                                break;
                                            }
                                        }
                                        if (getPocketIndex() != 4) {
                                            moveTo(80640, 57600);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
                break;
            case 4:
                setPackedBit(3, 14);
                if (GameScreen.isAnimationDone(attributes)) {
                    if (isAirborne()) {
                        setPackedBit(1, 15);
                        state = 3;
                        flags = 16;
                    } else {
                        setPackedBit(2, 15);
                        pickMoveAction();
                    }
                } else if (player2.canCharge) {
                    if (attributes[7] == 6) {
                        setPackedBit(5, 15);
                        // -8193 is ~8192, so only bit 8192 is cleared.
                        flags &= -8193;
                    } else {
                        setPackedBit(6, 15);
                    }
                } else {
                    int hitDirection = 0;
                    // Ids 59–66 expect attributes[7] of 4, ids 67–74 expect 2, and any other id
                    // expects 0.
                    if (attributes[5] >= 59 && attributes[5] <= 66) {
                        hitDirection = 4;
                    } else if (attributes[5] >= 67 && attributes[5] <= 74) {
                        hitDirection = 2;
                    }

                    if (attributes[7] == hitDirection) {
                        setPackedBit(3, 15);
                        // On a match player2 snaps to this actor and canCharge is set, so later
                        // ticks take the canCharge branch until the animation is done.
                        player2.x = x;
                        player2.y = y;
                        player2.canCharge = true;
                    } else {
                        setPackedBit(4, 15);
                    }
                }
                break;
            case 5:
                setPackedBit(4, 14);
                if (GameScreen.findFocusedSprite() != null && GameScreen.isAnimationDone(attributes)) {
                    setPackedBit(1, 15);

                    chooseFrame();
                    state = 3;
                } else if (!GameScreen.autoPlay2) {
                    if (attributes[5] >= 48 && attributes[5] <= 50) {
                        if (GameScreen.isAnimationDone(attributes)) {
                            setPackedBit(4, 15);
                            GameScreen.playAnimation(attributes,
                                    addQuadrantBias(player2.x - x,
                                            player2.y - y, 40));
                        } else {
                            setPackedBit(5, 15);
                        }
                    } else if ((GameScreen.keyState & 64) != 0) {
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
}
