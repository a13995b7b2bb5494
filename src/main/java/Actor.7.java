public final class Actor {
    public int[] data;
    public int type;
    public int slot;
    public int posX;
    public int posY;
    public static int cooldown2;
    public int velX;
    public int velY;
    public int targetX;
    public int targetY;
    public static int spawnY;
    public int originX;
    public int originY;
    public static int cursorX;
    public static int cursorY;
    public static int tick;
    public static short[] shortValues = new short[20];
    public static int crossIndex;
    public static int frameCount;
    public static int frame;
    public static String debugLabel;
    public static int airTime;
    public static int lastBeat;
    public static int mode;
    public int stepX;
    public int stepY;
    public int duration;
    public int animState;
    public int state;
    public int flags;
    public int currentLevel;
    public int nextLevel;
    public int bounceCount;
    public int direction;
    public int angle;
    public int lastVelY;
    public boolean active2;
    public boolean canCharge;
    public boolean landed;
    public boolean blocked;
    public int[] attributes;
    public static int lastId = -1;
    public static int bonusCount;
    public static int aggression;
    public static boolean ready;
    public static boolean done;
    public static int fade = 64;
    public static Actor player;
    public static int[] cursor = new int[2];
    public int baseSpeed;
    public int cellX;
    public int aimX;
    public int attackPower;
    public int aimY;
    public int cooldown;
    public int unitIndex;
    public int lastDamage;
    public int cooldownLeft;
    public int reach2;

    private void pickRandomTarget(int baseX, int baseY, int gapX, int gapY, int limitX, int limitY) {
        // nextInt() % n lies strictly between -n and n with the dividend's sign. The shift binds
        // after the minus, so n = (limitX - gapX) / 2, which must be at least 1. Positive offsets
        // are pushed past the gap so the pick lands on either side of it.
        int offsetX = GameScreen.random.nextInt() % (limitX - gapX >> 1);
        targetX = baseX + offsetX;
        if (offsetX > 0) {
            targetX += gapX;
        }
        int offsetY = GameScreen.random.nextInt() % (limitY - gapY >> 1);
        // The vertical pick is written to the static spawnY and is mirrored: a positive offset
        // moves it up and the gap is subtracted.
        spawnY = 24832 - baseY + offsetY;
        if (offsetY > 0) {
            spawnY -= gapY;
        }
    }

    private void chooseFrame() {
        int dirOffset = 0;
        // A blocked actor uses frames 16..23 instead of 8..15.
        if (blocked) {
            dirOffset = 8;
        }

        int baseFrame;
        switch (direction) {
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

        int frameIndex = baseFrame;
        GameScreen.playAnimation(attributes, frameIndex + dirOffset);
    }

    private void chooseDirection() {
        // The radius steps through 24, 32 and 40 as cooldown2 crosses 1600 and 2667. The frame
        // returned is radius plus an offset of 1..7.
        int radius = cooldown2 < 1600 ? 24 : (cooldown2 < 2667 ? 32 : 40);
        int dirFrame = addQuadrantBias(-player.velX, -player.velY, radius);
        GameScreen.playAnimation(attributes, dirFrame);

        // Each offset becomes the direction code that tryChase uses: 2 means smaller y, 8 larger
        // y, 4 smaller x, 6 larger x, and the corners combine these. Anything else falls back to
        // 8.
        switch (dirFrame - radius) {
            case 1:
                direction = 9;
                break;
            case 2:
                direction = 6;
                break;
            case 3:
                direction = 3;
                break;
            case 4:
                direction = 2;
                break;
            case 5:
                direction = 1;
                break;
            case 6:
                direction = 4;
                break;
            case 7:
                direction = 7;
                break;
            default:
                direction = 8;
                break;
        }
        // State 5 makes onCaptured skip re-framing this actor.
        state = 5;
    }

    private void tryChase(
            int animIndex,
            int directionMask,
            int directionCode,
            int dirVelX,
            int dirVelY
    ) {
        if (!blocked) {
            int targetX2;
            int targetY2;
            boolean canChase = false;

            // With both player flags 0x100 and 0x001 set, the chase follows the cursor instead of
            // the player.
            if ((player.flags & (0x100 | 0x001)) == (0x100 | 0x001)) {
                targetX2 = cursorX;
                targetY2 = cursorY;
            } else {
                targetX2 = player.posX;
                targetY2 = player.posY;
            }

            switch (directionCode) {
                case 1:
                    canChase = (targetX2 < posX && targetY2 < posY);
                    break;
                case 2:
                    canChase = (targetY2 < posY);
                    break;
                case 3:
                    canChase = (targetX2 > posX && targetY2 < posY);
                    break;
                case 4:
                    canChase = (targetX2 < posX);
                    break;
                case 6:
                    canChase = (targetX2 > posX);
                    break;
                case 7:
                    canChase = (targetX2 < posX && targetY2 > posY);
                    break;
                case 8:
                    canChase = (targetY2 > posY);
                    break;
                case 9:
                    canChase = (targetX2 > posX && targetY2 > posY);
                    break;
            }

            // Only chases when the target lies in the requested direction. Direction 5 or an
            // unknown code never chases and falls through to applyMove.
            if (canChase) {
                direction = directionCode;
                moveTo(targetX2, targetY2);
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
        // The animation restarts only on a change, so repeated calls do not rewind it.
        if (attributes[5] != animIndex) {
            GameScreen.playAnimation(attributes, animIndex);
        }

        direction = directionCode;
        velX = dirVelX;
        velY = dirVelY;

        boolean pressed = (GameScreen.keyState & directionMask) != 0;
        if (blocked && pressed && ((player.flags & 0x100) == 0 || isAirborne())) {
            GameScreen.moveCameraTo(0, 0, this, false);
        }
    }

    private void onCaptured(Actor other) {
        if (other.state != 5) {
            other.chooseFrame();
            other.flags = 0x10;
            other.state = 3;
        }

        // Release the slots held by this unit.
        for (int i = 0; i < 3; i++) {
            if (GameScreen.activeSlots[i] == slot) {
                GameScreen.activeSlots[i] = 0;
            }
        }

        // The count never goes below zero.
        if (bonusCount > 0) {
            bonusCount--;
        }

        GameScreen.recordDefeat(false);

        resetPosition();
    }

    private static int sampleField(int x, int y) {
        return (y < GameScreen.getHorizon())
                ? GameScreen.distanceToTopCurve(x, y)
                : GameScreen.distanceToRoadCurve(x, y);
    }

    private boolean isReachable() {
        int sample = sampleField(posX, posY);

        if (type == 0) {
            // Type 0 counts only when it is at or past the curve now and its previous position
            // (pos - vel) was inside, or it is not below the bottom curve. Other types need to be
            // within 512, four whole units, of the curve.
            boolean hitTop = (sample <= 0);
            boolean withinSafeZone = sampleField(posX - velX, posY - velY) > 0
                    || (GameScreen.distanceToBottomCurve(posX, posY) >= 0);

            return hitTop && withinSafeZone;
        }

        return (sample <= 512);
    }

    private boolean isNearTarget() {
        // The threshold is looser above the horizon: 3072 there, 1024 below it.
        int yThreshold = (posY > GameScreen.getHorizon()) ? 1024 : 3072;

        return (cooldown2 <= yThreshold) && isReachable();
    }

    // Projects the current position onto the boundary curve along the velocity (7-bit fixed point).
    private void followPath() {
        int[][] curve;
        int[][] curveCoeffs;

        if (posY < GameScreen.getHorizon()) {
            curve = GameScreen.stageRanges;
            curveCoeffs = GameScreen.pathTable;
        } else {
            curve = GameScreen.curveRoad;
            curveCoeffs = GameScreen.curveRoadCoeffs;
        }

        int segIndex = GameScreen.findCurveSegment(posX, posY, curve);
        int newX;
        int newY;

        int segCount = curve.length;
        int denom = 0;

        if (velX != 0) {
            // The ratio velY/velX in 7-bit fixed point, i.e. velY * 128 / velX; for velX = 128 and
            // velY = 64 it is 64. The long cast keeps velY << 14 from overflowing.
            denom = (int) (((long) velY << 14) / velX >> 7);
        }

        if (segIndex != 0 && segIndex != segCount) {
            int cx = curveCoeffs[segIndex - 1][0];
            int cy = curveCoeffs[segIndex - 1][1];

            // Intersects the line through the position with slope denom and the segment line y =
            // cx * x / 128 + cy. With velX == 0 the line is vertical, so x stays put.
            newX = (velX == 0)
                    ? posX
                    : (int) (((long) (cy - posY + (int) (((long) posX * denom) >> 7)) << 14)
                    / (denom - cx) >> 7);

            // The long cast keeps cx * newX from overflowing before the 7-bit shift.
            newY = (((int) (((long) cx * newX) >> 7)) + cy);
        } else {
            // Before the first or past the last segment, x is clamped to that end point of the
            // curve and y slides along the same velocity line.
            newX = curve[(segIndex == 0) ? 0 : (segCount - 1)][0];

            newY = posY - ((int) (((long) (posX - newX) * denom) >> 7));
        }

        posX = newX;
        posY = newY;
    }

    public final void selectUnitType(int type) {
        int unit;
        // Takes the first of the nine equipped slots whose type matches. With no match, every
        // field keeps its old value.
        for (int slot = 0; slot < 9; slot++) {
            // Unit stats hold 20 entries per team.
            unit = GameScreen.activeTeam * 20 + GameScreen.equipSlots[GameScreen.activeTeam][slot];

            if (GameScreen.autoPlay2 ? (type != GameScreen.unitStats[unit][10]) : (type != GameScreen.benchOrder[slot + 9]))
                continue;

            unitIndex = unit;
            aimX = 300 + (GameScreen.unitStats[unit][13] << 2);
            // 181 / 256 is about 1 / sqrt(2). For stat 10, aimX = 340 and aimY = 238.
            aimY = aimX * 181 >> 8;
            cooldown = 990 + (GameScreen.unitStats[unit][14] * 25);

            if (GameScreen.autoPlay2 && type >= 7) {
                cooldown >>= 1;
            }
            break;
        }
    }

    public final void initFromLevel() {
        if (GameScreen.gameMode == 5) {
            unitIndex = GameScreen.activeCard;
        } else {
            lastDamage = GameScreen.currentPlayer[GameScreen.anchorY];
            unitIndex = GameScreen.anchorY * 20 + GameScreen.equipSlots[GameScreen.anchorY][lastDamage];
        }

        setSpeedFromLevel(GameScreen.unitStats[unitIndex][13]);
        baseSpeed = GameScreen.unitStats[unitIndex][12] * 47;
        cellX = GameScreen.unitStats[unitIndex][11];
        cooldownLeft = GameScreen.unitStats[unitIndex][15];
        reach2 = GameScreen.unitStats[unitIndex][16];

        // A stat of 18..20 gives 20, 40 or 60. A stat of 15..17 gives 5, 10 or 15. Anything lower
        // gives 0.
        attackPower = GameScreen.unitStats[unitIndex][13] >= 18
                ? (3 - (20 - GameScreen.unitStats[unitIndex][13])) * 20
                : GameScreen.unitStats[unitIndex][13] >= 15
                ? (3 - (17 - GameScreen.unitStats[unitIndex][13])) * 5
                : 0;

        GameScreen.finished2 = false;
    }

    public final void setSpeedFromLevel(int speed) {
        // Only aimX is derived here.
        aimX = 300 + (speed << 2);
    }

    private void copyFrom(Actor other) {
        // Copies only the stat-derived fields. Position and animation are untouched.
        baseSpeed = other.baseSpeed;
        cellX = other.cellX;
        aimX = other.aimX;
        attackPower = other.attackPower;
        aimY = other.aimY;
        cooldown = other.cooldown;
        unitIndex = other.unitIndex;
        lastDamage = other.lastDamage;
        cooldownLeft = other.cooldownLeft;
        reach2 = other.reach2;
    }

    private void endTurn() {
        GameScreen.dirty2 = false;
        aggression = 0;
        GameScreen.cachedHeaderColor = 0;
        GameScreen.clearHighlight();

        // The old value is read before landed is forced true, so the bounce check below sees the
        // state before this turn.
        boolean wasLanded = this.landed;

        if (!GameScreen.autoPlay2) {
            fade = 64;
            GameScreen.clearSelections();

            this.landed = true;
            int side = getPocketIndex();
            if (side != 0 && side != 5) {
                bounceCount = 2;
            }

            if ((flags & 0x100) != 0) {
                GameScreen.setTurnState(false, type);
            }
        }

        GameScreen.renderer.attributes[13] = 1;
        player.setSize(4);

        if (!GameScreen.fadeOutDone) {
            if (GameScreen.autoPlay2 && (player.flags & 0x100) != 0) {
                GameScreen.moveCameraTo(0, 0, this, true);
            } else {
                GameScreen.activeActor = this;
            }
        }

        // Cleared only after the camera branch above has read it.
        player.flags &= ~0x100;
        int dest = getPocketIndex();

        // chooseHeading sets 0x1000, which skips the capture scan and the re-aim.
        if ((flags & 0x1000) == 0) {
            if (dest > 0 && dest < 4) {
                Actor unit;
                // Scans units 10..13 and stops at the first whose slot holds the pocket.
                // beginCursorMove can fire for units checked before that one.
                for (int nodeIdx = 10; nodeIdx < 14; nodeIdx++) {
                    if ((unit = GameScreen.units[nodeIdx]) != null) {
                        if (GameScreen.activeSlots[dest - 1] == unit.slot) {
                            unit.onCaptured(this);
                            break;
                        }

                        if (dest == unit.getPowerLevel()) {
                            GameScreen.beginCursorMove(2);
                        }
                    }
                }
            }

            if (wasLanded && bounceCount != 1) {
                bounceCount = 2;
            }

            chooseDirection();
        }

        lastId = -1;
        GameScreen.units[type].blocked = true;
        // The remainder is in -5..5, so angle ends in 0..5.
        angle = Math.abs(GameScreen.random.nextInt() % 6);

        if (!GameScreen.fadeOutDone) {
            GameScreen.stepCounter = 0;
        }

        player.canCharge = false;
        player.active2 = false;

        if ((player.flags & 0x01) != 0) {
            player.flags = 0x02;
            GameScreen.endRound();
        } else {
            player.flags = 0x04;
            player.posX = posX;
            player.posY = posY;
        }

        if (!isAirborne()) {
            // Only the first of units 4 and 6 with low flag bits set is reset.
            if ((GameScreen.units[0x4].flags & 0xf) != 0) {
                GameScreen.units[0x4].flags = 0x10;
                GameScreen.units[0x4].state = 3;
            } else if ((GameScreen.units[0x6].flags & 0xf) != 0) {
                GameScreen.units[0x6].flags = 0x10;
                GameScreen.units[0x6].state = 3;
            }
        }
    }

    public final void setStageLayout(int layout) {
        currentLevel = layout;
        // nextLevel is always layout + 1. Layouts other than 2 and 3 use the default spot.
        nextLevel = layout + 1;

        switch (layout) {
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
        // Bit-by-bit square root. q starts at 2^28, the highest even power of two in an int. Any
        // negative v returns 0. For v = 10 the result is 3.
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

    public final int distanceTo(int targetX2, int targetY2) {
        return isqrt(squaredDistance(posX, posY, targetX2, targetY2));
    }

    // Squared distance in whole units, with the vertical axis weighted by 3.
    private static int squaredDistance(int ax2, int ay2, int bx2, int by2) {
        // Shifting each coordinate before subtracting drops the 7-bit fraction. For a = (1280, 0)
        // and b = (0, 256): dx = 10, dy = -2 * 3 = -6, sum 136, so distanceTo gives 11.
        ax2 >>= 7;
        ay2 >>= 7;
        bx2 >>= 7;
        by2 >>= 7;
        int dx = (ax2 - bx2) * 1;
        int dy = (ay2 - by2) * 3;
        return dx * dx + dy * dy;
    }

    public final void setIdleFrame() {
        airTime = 0;
        GameScreen.playAnimation(attributes, 1);
    }

    public final void resetPosition() {
        // Saves the velocity into angle and lastVelY before entering state 8.
        angle = velX;
        lastVelY = velY;
        animState = 5;
        flags = 8192;
        state = 8;
    }

    public final void setHomeState() {
        targetX = 64768;
        targetY = 69888;

        if (GameScreen.autoPlay2) {
            targetX = 96512;
        }

        setStepVector(260);

        // Animation 0 is used when the actor starts left of the target, otherwise 2.
        int animState2 = (posX < targetX) ? 0 : 2;
        GameScreen.playAnimation(attributes, animState2);

        this.flags = 8192;
        this.state = 7;
        this.nextLevel = 0;
        this.angle = 0;
    }

    private void aimAtPlayer() {
        velX = 0;
        velY = 0;

        int dx = (player.posX - posX);
        int dy = (player.posY - posY);
        int frame = 48;

        if (dy > 0) {
            if (dx != 0) {
                // slope is |dy / dx| in 7-bit fixed point. Between 64 and 256 (a ratio of 1:2 to
                // 2:1) it picks the diagonal frame 49 or 50. For dx = dy = 100, slope = 128 and
                // the frame is 49. Steeper lines or dx == 0 keep frame 48. Shallower lines leave
                // bounceCount as it was.
                int slope = Math.abs((dy << 7) / dx);
                if (dx > 0) {
                    if (slope <= 256) {
                        if (slope > 64) {
                            frame = 49;
                            bounceCount = 3;
                        }
                    } else {
                        bounceCount = 3;
                    }
                } else {
                    if (slope <= 256) {
                        if (slope > 64) {
                            frame = 50;
                            bounceCount = 3;
                        }
                    } else {
                        bounceCount = 3;
                    }
                }
            } else {
                bounceCount = 3;
            }
        }

        // May also fire from a bounceCount of 3 left over from earlier.
        if (bounceCount == 3) {
            flags |= 0x4000;
            GameScreen.playAnimation(attributes, frame);
            GameScreen.rewindAnimation(attributes);
        }
    }

    private boolean matchNeighbour(int slot) {
        if (slot <= 0) {
            return false;
        }

        Actor neighbour = GameScreen.findNearestSprite(posX, posY);
        // Mirroring needs a neighbour on the same slot whose duration is between 1 and 9.
        boolean shouldMirror = neighbour != null
                && neighbour.nextLevel == slot
                && neighbour.duration < 10
                && neighbour.duration > 0;

        // Face against the nearest matching unit's motion, or drop back from the 24..31 frame range.
        if (shouldMirror) {
            int bias = addQuadrantBias(-neighbour.velX, -neighbour.velY, 24);

            if (attributes[5] != bias) {
                GameScreen.playAnimation(attributes, bias);
            }
        } else if (attributes[5] >= 24 && attributes[5] <= 31) {
            // Drops from the 24..31 range to the matching frame in 16..23.
            GameScreen.playAnimation(attributes, attributes[5] - 8);
        }

        return shouldMirror;
    }

    private void chooseHeading(int speed, int speedDiag) {
        flags &= ~0x400;
        flags &= ~0x80000;
        flags |= 0x1000;

        int frame;
        if (GameScreen.activeTeam == 0) {

            switch (direction) {
                case 1:
                    // Speeds are doubled, and diagonals use speedDiag.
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
                    delta[0] = posX - player.posX;
                    delta[1] = posY - player.posY;
                    // With no heading, the sign of the dot product with cursor picks left or
                    // right. velY is left unchanged.
                    if (dotProduct(cursor, delta) < 0) {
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
            // The other team keeps its velocity and only takes the frame from it.
            frame = addQuadrantBias(velX, velY, 51);
        }

        GameScreen.queueAnimation(attributes, frame, true);
        GameScreen.rewindAnimation(attributes);
        bounceCount = 3;
    }

    private boolean isThreatened(int key, int beat, int currentBeat) {
        // Needs the key pressed or held, a different beat, and either a frame below 59 or a repeat
        // of the last beat.
        return ((GameScreen.keyState | GameScreen.keysHeld) & key) != 0
                && currentBeat != beat
                && (attributes[5] < 59 || lastBeat == beat);
    }

    public final void placeAt(int x, int y, int side) {
        posX = x;
        this.posY = y;

        applyPlacement(side);
    }

    public final void resetPlacement() {
        applyPlacement(getSideIndex());
    }

    private void applyPlacement(int side) {
        // Side 0 and side 1 use mirrored x anchors.
        int pathX = side == 0 ? 97792 : 63488;
        int pathY = 68736;
        moveTo(side == 0 ? 96512 : 64768, 64768);
        setPathTarget(pathX, pathY);
    }

    public final void placeWithAltHorizon(int x, int y) {
        placeWithLayer(x, y, getSideIndex());
    }

    public final void placeWithLayer(int x, int y, int side) {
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
        // Types 1..9 take their side from activeTeam, all others from anchorY.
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
        // Returns null when frame lies past crossIndex - 2 but matches none of the three cases.
        debugLabel = frame > crossIndex - 2 && crossIndex != frameCount
                ? frame == crossIndex - 1 ? GameScreen.getString(12255304)
                : frame == frameCount + 1 ? GameScreen.getString(12255306)
                : frame >= frameCount + 2 ? GameScreen.getString(12255307) : null
                : GameScreen.getString(12255305);
    }
}
