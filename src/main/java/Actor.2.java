public final class Actor {
    public int[] data;
    public int type;
    public int slot;
    public int x;
    public int y;
    public static int ballHeight;
    public int aimX;
    public int aimY;
    public static int animFrame;
    public int targetX;
    public int targetY;
    public static int cameraMode;
    public int pathX;
    public int pathY;
    public static int cursorX;
    public static int cursorY;
    public static int landingX;
    public static int landingY;
    public static int callCount;
    public static short[] audioFlags = new short[20];
    public static int ballSteps;
    public static int ballT;
    public static String className;
    public static int blinkDiv;
    public static int blinkPhase;
    public static int chaosTimer;
    public static int frameDigits;
    public static int wipeBudget;
    public int startCode;
    public int extraCode;
    public int travel;
    public int shortPlay;
    public int AnimClusterId;
    public int state;
    public int moveState;
    public int currentLevel;
    public int fieldN;
    public int readyFlag;
    public int angle;
    public boolean activeBonus;
    public boolean canCharge;
    public boolean refreshing;
    public int[] attrs;
    public static int runnerCount;
    public static int angle2;
    public static boolean facingLeft;
    public static Actor hero;
    public static int[] direction = new int[2];
    public int speed;
    public int attackPower;

    /**
     * Returns the base number (1 to 3) of the farthest occupied base when one is found, `farthest`
     * when no base is occupied and `yes` is false, and 0 otherwise. Each `setPackedBit(n, k)`
     * records which branch decided, so the branch order is part of the recorded result.
     */
    private int decideEliminationMove(boolean yes)
    {
        Screen.confirmRun(false, yes ? -1 : type);

        if ( runnerCount > 0 )
        {
            // go thru occupied bases, farthest first
            for (int base = 2; base >= 0; base--)
            {
                if ( Screen.baseRunners[base] == 0 ) continue;
                if (yes)
                {
                    if ( isBall() )
                    {
                        if ( facingLeft )
                        {
                            setPackedBit(1, 18);
                            enterState(4);
                        }
                        else
                        {
                            setPackedBit(2, 18);
                            enterState(6);
                        }
                    }
                    else if ( Screen.distToActivePair(base + 1) > 0 )
                    {
                        setPackedBit(3, 18);
                        setTarget(base + 1);
                    }
                    else
                    {
                        setPackedBit(4, 18);
                        setStance(base + 1, true);
                    }
                }
                else
                {
                    setPackedBit(5, 18);
                }

                return base + 1;
            }

            int farthest = Screen.farthest();

            if ( !yes )
            {
                setPackedBit(1, 19);
                return farthest;
            }

            boolean moveFarther = false;

            if ( getLevel() != farthest )
            {
                setPackedBit(2, 19);

                if ( isBall() )
                {
                    if ( facingLeft )
                    {
                        setPackedBit(1, 20);
                        enterState(4);
                    }
                    else
                    {
                        setPackedBit(2, 20);
                        enterState(6);
                    }
                }
                else if ( type == 3 && Screen.unitAtBase(4, null) != null )
                {
                    setPackedBit(3, 20);
                    setStance(1, false);
                }
                else if ( Screen.outs == 2 )
                {
                    // find the runner with the lowest travel value and the base he heads for
                    int best = Integer.MAX_VALUE;
                    int nextBase = 0;
                    for (int index = 10; index < 14; index++)
                    {
                        Actor runner;
                        if ( (runner = Screen.units[index]) != null && (runner.moveState & 0x2000) == 0
                                && runner.getChainLevel() > 0 && runner.travel < best )
                        {
                            nextBase = runner.currentLevel == 4 ? 1 : runner.currentLevel + 1;
                            best = runner.travel;
                        }
                    }
                    // No eligible runner was found, so the farthest base is used instead.
                    if ( best == Integer.MAX_VALUE )
                    {
                        if ( Screen.distToActivePair(farthest) > 0 )
                        {
                            setPackedBit(4, 20);
                            moveFarther = tryAssist(farthest, false);
                        }
                        else
                        {
                            setPackedBit(5, 20);
                        }
                    }
                    else if ( Screen.distToActivePair(nextBase) > 0 )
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
                    if ( (atFirst = Screen.unitAtBase(1, null)) != null && Screen.outs > 0 && atFirst.getChainLevel() != 0 )
                    {
                        if ( Screen.distToActivePair(2) > 0 )
                        {
                            setPackedBit(8, 20);
                            setTarget(2);
                        }
                        else
                        {
                            setPackedBit(9, 20);
                            setStance(2, true);
                        }
                    }
                    else if ( Screen.distToActivePair(farthest) > 0 )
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
                    setTarget(1);
                }
                else if ( Screen.distToActivePair(farthest) > 0 || type == 1 )
                {
                    setPackedBit(13, 20);
                    moveFarther = tryAssist(farthest, false);
                }
                else if ( Screen.findRankedSprite() != null )
                {
                    setPackedBit(14, 20);
                    setStance(farthest, false);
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
                if ( (previous = Screen.unitAtBase(farthest - 1, null)) != null )
                {
                    // `&&` binds tighter than `||`, so flag 4 alone is enough to move farther.
                    if ( previous.fieldN != previous.currentLevel && (previous.angle & 0x7f) >= 96
                            || (previous.moveState & 4) != 0 )
                    {
                        setPackedBit(2, 20);
                        moveFarther = true;
                    }
                    else
                    {
                        setPackedBit(1, 20);
                        setStance(farthest - 1, false);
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
                // If no base qualifies, the loop ends with `base` at 0, and 0 is what gets
                // recorded. Value 4 in the same field means no move was tried.
                for (base = 3; base >= 1; base--)
                {
                    if ( Screen.countLive(base, true) > 1 && Screen.distToActivePair(base) > 0 )
                    {
                        setTarget(base);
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
     * `moveState` is set after `moveTo` on purpose, because `moveTo` writes its own `moveState`.
     */
    private void moveToCursor()
    {
        moveTo(cursorX, cursorY);
        moveState = 128;

        if ( shortPlay > hero.shortPlay )
            flee();
    }

    /**
     * The angle bounds are exclusive, and nothing happens unless the hero has flag 0x100.
     */
    private void tryRetreat(int low, int high)
    {
        if ( (hero.moveState & 0x100) != 0 && angle2 > low && angle2 < high )
        {
            if ( (hero.moveState & 1) != 0 )
            {
                moveToCursor();
                return;
            }
            flee();
        }
    }

    /**
     * Does nothing during a replay.
     */
    private void reactTo(int base, int low, int high)
    {
        if ( Screen.replayMode ) return;

        if ( (hero.moveState & 0x100) != 0 && angle2 > low && angle2 < high && hero.travel < 330 )
        {
            moveToCursor();
            return;
        }
        if ( getLevel() != base )
        {
            setStance(base, false);
        }
    }

    /**
     * If the hero has flag 0x100 and the strategy did not fail, this falls through to
     * `pickMoveAction`. Without flag 0x100, an actor already at level 2 stays put.
     */
    private void reactToAlert(boolean strategyFailed, int low, int high)
    {
        if ( Screen.replayMode ) return;

        if ( (hero.moveState & 0x100) != 0 )
        {
            if ( strategyFailed )
            {
                if ( hero.travel > 400 )
                {
                    approachNearest();
                    return;
                }
                if ( angle2 >= low && angle2 <= high )
                {
                    moveToCursor();
                }
                return;
            }
        }
        else if ( getLevel() == 2 )
        {
            return;
        }
        pickMoveAction();
    }

    private void pickMoveAction()
    {
        // Positions carry 7 fractional bits; for example 80640 >> 7 = 630 and 47872 >> 7 = 374 in
        // sprite units.
        switch ( type )
        {
        case 1:
            moveTo(80640, 47872);
            break;
        case 2:
            setStance(4, false);
            break;
        case 3:
            setStance(1, false);
            break;
        case 4:
        case 6:
            if ( getLevel() != 2 )
            {
                if ( Screen.distToActivePair(2) == 0 && !Screen.hasSprite(2) )
                {
                    setStance(2, false);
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
                // Already at level 2, so the same arrived values as `moveTo` are set without
                // moving.
                moveState = 16;
                state = 3;
            }
            break;
        case 5:
            setStance(3, false);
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

    private void approachNearest()
    {
        Actor selected;
        if ( (selected = Screen.findSelectedRole()) != null )
        {
            // The three targets match the second, third and home positions used in `setStance`,
            // and the flag passed is 2, 4 or 8 respectively.
            if ( selected.angle < 192 )
                retreatTo(2, 80640, 39040);
            else if ( selected.angle < 288 )
                retreatTo(4, 52992, 48256);
            else
                retreatTo(8, 80640, 57600);
        }
    }

    /**
     * Halves the sum, which rounds toward negative infinity. For example, cursorX 100000 with
     * baseX 80640 gives (180640) >> 1 = 90320.
     */
    private void retreatTo(int flags, int baseX, int baseY)
    {
        // head for the midpoint between the base and the cursor or the hero
        if ( (hero.moveState & 1) != 0 )
        {
            moveTo((cursorX + baseX) >> 1, (cursorY + baseY) >> 1);
        }
        else
        {
            moveTo((hero.x + baseX) >> 1, (hero.y + baseY) >> 1);
        }

        // Written after `moveTo` so the caller's flags replace the ones `moveTo` set.
        moveState = flags;
    }

    private int distanceFromHero()
    {
        int[] pos = new int[2];
        pos[0] = x - hero.x;
        pos[1] = y - hero.y;
        return Math.abs(dotProduct(direction, pos));
    }

    private void flee()
    {
        int[] pos = new int[2];
        pos[0] = x - hero.x;
        pos[1] = y - hero.y;
        // Projection of the offset from the hero onto `direction`.
        int along = dotProduct(direction, pos);

        int[] step = new int[2];
        step[0] = direction[0];
        step[1] = direction[1];
        scaleVector(along, step);
        int fleeX = x - step[0];
        int fleeY = y - step[1];
        moveTo(fleeX, fleeY);
        state = 2;
        moveState = 1024;

        // Runs only when `hero.aimY` is nonzero, which keeps the division below from dividing by
        // zero. 57600 is the home-plate y used by `setStance`.
        if ( hero.aimY != 0 && ballHeight <= 1536
                && Screen.currentTeam.attrs[5] == 0
                && type != 1 )
        {
            int arrival = getRating() + shortPlay;
            int heroArrival = Math.abs((57600 - fleeY) / hero.aimY);

            // When this actor would arrive at most 10 ticks after the hero, it gains 10 ticks and
            // is marked with 0x80000.
            if ( arrival > heroArrival && arrival - heroArrival <= 10 )
            {
                shortPlay -= 10;
                moveState |= 0x80000;
            }
        }
    }

    public final void setStance(int base, boolean urgent)
    {
        // base positions: 1 = first, 2 = second, 3 = third, anything else = home
        switch ( base )
        {
        case 1: moveTo(108288, 48256); break;
        case 2: moveTo(80640, 39040); break;
        case 3: moveTo(52992, 48256); break;
        default: moveTo(80640, 57600); break;
        }
        // Assigned after `moveTo` so `fieldN` and `moveState` are not overwritten by it. `urgent`
        // adds bit 0x40000 on top of 256.
        fieldN = base;
        moveState = 256;
        if ( urgent ) moveState |= 0x40000;
    }

    public final void moveTo(int towardX, int towardY)
    {
        // already there
        if ( towardX <= x + 512 && towardX >= x - 512 && towardY <= y + 512 && towardY >= y - 512 )
        {
            shortPlay = 0;
            moveState = 16;
            state = 3;
            return;
        }

        // `AnimClusterId` is reset only when the actor had no aim vector.
        if ( aimX == 0 && aimY == 0 )
        {
            AnimClusterId = 0;
        }

        targetX = towardX;
        targetY = towardY;

        setStepVector(speed);
        int nextAnimId = addQuadrantBias(aimX, aimY, 0);
        // Passes -1 when the wanted animation id already equals `attrs[5]`.
        if ( attrs[5] != nextAnimId )
        {
            Screen.playAnimation(attrs, nextAnimId);
        }
        else
        {
            Screen.playAnimation(attrs, -1);
        }

        // Adds 6 ticks only when no animation cluster is active.
        if ( AnimClusterId == 0 )
        {
            shortPlay += 6;
        }

        state = 2;
        moveState = 64;
    }

    private void setPathTarget(int x, int y)
    {
        pathX = x;
        pathY = y;
        moveState |= 0x100000;
    }

    /**
     * Returns true only when the hero has a smaller y than this actor; in that case a new move has
     * been issued.
     */
    private boolean checkHeroBehind()
    {
        if ( hero.y < y )
        {
            Screen.clearHighlight();

            if ( isBall() )
            {
                moveTo(hero.x, hero.y);
                moveState = 128;
            }
            else pickMoveAction();
            return true;
        }
        return false;
    }

    private void seekTarget()
    {
        // Skips actors flagged 0x20, those already at their target level, those at level 4 or
        // beyond, and those with a nonzero power level.
        if ( (moveState & 0x20) != 0 || currentLevel == fieldN
                || currentLevel >= 4
                || getPowerLevel() != 0 ) return;

        // `(hero.moveState & 0x101) == 257` requires both bit 0x100 and bit 1. `(moveState & 0xc2)
        // == 0` means none of bits 2, 64 or 128 is set.
        if ( (hero.moveState & 0x101) == 257
                && (moveState & 0xc2) == 0
                && Screen.outs < 2 )
        {
            Actor nearest = Screen.nearestBase(cursorX, cursorY, 1, 9);
            if ( getRating() + nearest.estimateArrival(cursorX >> 7, cursorY >> 7) < hero.shortPlay )
            {
                fieldN = currentLevel;
                state = 1;
                moveState = 513;
            }
            return;
        }

        if ( getChainLevel() != 0 )
        {
            return;
        }

        // Indexing with `currentLevel - 1` relies on `currentLevel` being 1 to 3 at this point.
        if ( Screen.baseRunners[currentLevel - 1] == slot )
        {
            fieldN = currentLevel;
            state = 1;
            moveState = 1;
        }
        else
        {
            // a teammate waits on the next base
            for (int index = 10; index < 14; index++)
            {
                Actor someone;
                if ( (someone = Screen.units[index]) != null
                        && someone != this && (someone.moveState & 0x2000) == 0
                        && (someone.currentLevel != 4 || someone.fieldN != 4)
                        && someone.currentLevel == currentLevel + 1
                        && someone.currentLevel == someone.fieldN )
                {
                    fieldN = currentLevel;
                    state = 1;
                    moveState = 1;
                    return;
                }
            }

            int baseFlag;
            switch ( fieldN )
            {
            case 1: baseFlag = 8; break;
            case 2: baseFlag = 16; break;
            case 3: baseFlag = 32; break;
            default: baseFlag = 64; break;
            }

            // `nextInt() & 3` is already 0 to 3, so the hero's time gets up to 3 ticks of jitter
            // before comparing.
            if ( !hero.canCharge || hero.state != 9 || (hero.moveState & baseFlag) == 0
                    || hero.shortPlay + Math.abs(Screen.random.nextInt() & 3) >= shortPlay )
            {
                return;
            }

            if ( currentLevel == fieldN )
            {
                fieldN = fieldN + 1;
            }
            else fieldN = currentLevel;
            state = 1;

            // Keeps bits 8 and 16 from the old state while restarting the run.
            moveState = 1 | (moveState & 0x18);
        }
    }

    /**
     * Works in sprite units and scales back up before dividing. For example, offsets of 3 and 4
     * give isqrt(25) = 5, so 640 / speed, which is 5 ticks at speed 128. `speed` must be nonzero.
     */
    private int estimateArrival(int col, int row)
    {
        // ticks needed to reach the given cell at the current speed
        return (isqrt((col - (x >> 7)) * (col - (x >> 7)) + (row - (y >> 7)) * (row - (y >> 7))) << 7) / speed;
    }

    /**
     * `chance` is a percentage: 0 or less never triggers, and 100 always does. Of the dodges that
     * trigger, 20% set bit 16 and the rest set bit 8.
     */
    private void considerDodge(int chance)
    {
        if ( Screen.unitAtBase(currentLevel + 1, null) == null
                && Math.abs(Screen.random.nextInt() % 100) < chance )
        {
            if ( Math.abs(Screen.random.nextInt() % 100) < 20 )
                moveState |= 16;
            else
                moveState |= 8;
        }
    }

    private void think()
    {
        switch ( state )
        {
        case 1:
            AnimClusterId = 0;
            beginRun();
            // Bit priority is 2, then 0x80, then 0x40. For example, 100 ticks become 33 (×43/128),
            // 39 (×51/128) or 60 (×77/128).
            if ( (moveState & 2) != 0 )
            {
                setPackedBit(1, 3);
                shortPlay = shortPlay * 43 >> 7;
            }
            else if ( (moveState & 0x80) != 0 )
            {
                setPackedBit(2, 3);
                shortPlay = shortPlay * 51 >> 7;
            }
            else if ( (moveState & 0x40) != 0 )
            {
                setPackedBit(3, 3);
                shortPlay = shortPlay * 77 >> 7;
            }
            else if ( !Screen.autoPlay2 )
            {
                if ( (moveState & 8) != 0 )
                {
                    setPackedBit(4, 3);
                    shortPlay -= 6;
                    AnimClusterId = 13;
                }
                else
                {
                    setPackedBit(5, 3);
                }
            }

            // `break` leads to `updateMoving` below; every other case except 2 returns first.
            state = 2;
            break;

        case 2:
            break;

        case 3:
            setPackedBit(6, 3);
            updateSprite();

            if ( Screen.gameState != 3 && Screen.gameState != 11 )
            {
                if ( getPowerLevel() == 4 )
                {
                    Screen.applyHit(this, false);
                    return;
                }

                if ( Screen.stateTicks == 2 && (Screen.gameState == 21 || Screen.gameState == 48) )
                {
                    // full count with two outs: everybody runs
                    if ( Screen.balls == 3 && Screen.strikes == 2 && Screen.outs == 2 )
                    {
                        if ( getChainLevel() > 0 )
                        {
                            moveState |= 8;
                        }
                        return;
                    }
                    if ( currentLevel == 2 )
                    {
                        considerDodge(attackPower - 20);
                        return;
                    }
                    if ( currentLevel == 1 )
                    {
                        considerDodge(attackPower);
                    }
                    return;
                }

                if ( (moveState & 8) != 0 )
                {
                    if ( Screen.activeUnit.state == 2 && Screen.activeUnit.attrs[7] >= 0 )
                    {
                        activeBonus = true;
                        state = 1;
                        moveState |= 1;
                    }
                    return;
                }

                if ( (moveState & 0x10) != 0 && (Screen.gameState == 21 || Screen.gameState == 1)
                        && Screen.stateTicks > 10 + Math.abs(Screen.random.nextInt() % 21) )
                {
                    state = 1;
                    moveState |= 1;
                }
                return;
            }

            // Clears this actor's claim on its base once it has a power level, unless the hero has
            // flag 0x100.
            if ( currentLevel < 4 && Screen.baseRunners[currentLevel - 1] == slot
                    && (hero.moveState & 0x100) == 0 && getPowerLevel() != 0 )
            {
                Screen.baseRunners[currentLevel - 1] = 0;
            }

            if ( getPowerLevel() == 4 )
            {
                Screen.applyHit(this, false);
                return;
            }

            if ( Screen.gameState == 3 )
            {
                if ( (moveState & 0xc2) != 0 )
                {
                    if ( (hero.moveState & 2) != 0 )
                    {
                        fieldN = currentLevel;
                        moveState = 1;
                        state = 1;
                        return;
                    }
                    if ( (hero.moveState & 1) == 0 )
                    {
                        readyFlag = 0;
                        moveState = 1;
                        state = 1;
                        return;
                    }
                    if ( (hero.moveState & 0x100) != 0 && Screen.outs == 2
                            && (Screen.trackedUnit != this || Screen.countLive(currentLevel, false) == 1) )
                    {
                        moveState = 1;
                        state = 1;
                    }
                    return;
                }

                if ( Screen.outs < 2 && (hero.moveState & 0x101) == 257 )
                {
                    // Bit 0x400 makes this estimate run only once per play; line 796 clears it
                    // again.
                    if ( (moveState & 0x400) == 0 && (moveState & 0x200) == 0
                            && Screen.countLive(currentLevel, false) == 1 )
                    {
                        Actor nearest = Screen.nearestBase(cursorX, cursorY, 1, 9);
                        int arrival = getRating() + 5 + nearest.estimateArrival(landingX >> 7, landingY >> 7);
                        moveState |= 0x400;
                        if ( arrival > hero.shortPlay )
                        {
                            state = 1;
                            moveState = 1;

                            if ( !Screen.autoPlay2 )
                            {
                                // The margin tiers map to the bits that think() case 1 uses to cut
                                // `shortPlay`: under 10 gives bit 2, under 20 gives 0x80, under 30
                                // gives 0x40.
                                int margin = arrival - hero.shortPlay;
                                if ( margin < 10 )
                                {
                                    moveState = 2;
                                    return;
                                }
                                if ( margin < 20 )
                                {
                                    moveState = 128;
                                    return;
                                }
                                if ( margin < 30 )
                                {
                                    moveState = 64;
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }

                moveState &= ~0x600;

                if ( getChainLevel() <= 0 && ((hero.moveState & 0x100) == 0 || Screen.outs != 2) )
                {
                    if ( (hero.moveState & 2) != 0 )
                    {
                        int baseX;
                        int baseY;
                        switch ( fieldN )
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
                        // Distances are in sprite units, so 360000 means more than 600 units away.
                        int dx = (baseX - hero.x) >> 7;
                        int dy = (baseY - hero.y) >> 7;
                        if ( dx * dx + dy * dy > 360000 )
                        {
                            state = 1;
                            moveState = 1;
                        }
                        return;
                    }

                    if ( (hero.moveState & 0xf8) == 0 )
                    {
                        Actor nearest = Screen.nearestBase(hero.x, hero.y, 1, 9);
                        int dx = (nearest.x >> 7) - (hero.x >> 7);
                        int dy = (nearest.y >> 7) - (hero.y >> 7);
                        // 900 means more than 30 sprite units from the nearest base.
                        if ( dx * dx + dy * dy > 900 && Screen.countLive(currentLevel, false) == 1 )
                        {
                            state = 1;
                            moveState = 1;
                        }
                    }
                    return;
                }

                if ( Screen.trackedUnit == this && Screen.countLive(currentLevel, false) != 1 )
                {
                    return;
                }
                moveState = 1;
                state = 1;
            }
            return;

        case 4:
            setPackedBit(7, 3);
            animateApproach();
            return;

        case 6:
            setPackedBit(9, 3);
            animateIdle();
            return;

        case 7:
            setPackedBit(8, 3);
            animateReturn();
            return;

        case 8:
            setPackedBit(10, 3);
            animateFall();
            return;

        default:
            return;
        }

        setPackedBit(1, 4);
        updateMoving(true);
    }

    /**
     * Returns `lock` unchanged when a selected role is followed, or when a ranked sprite's
     * `fieldN` becomes the target. It returns true when no ranked sprite qualifies.
     */
    private boolean tryAssist(int withRole, boolean lock)
    {
        Actor someone;
        int level;
        if ( (someone = Screen.findSelectedRole()) != null
                && (someone.moveState & 0x2004) == 0
                && ((level = getLevel()) == 0 || level != someone.getPowerLevel()) )
        {
            setTarget(withRole);
            return lock;
        }

        Actor ranked;
        if ( (ranked = Screen.findRankedSprite()) != null
                && (ranked.angle & 0x7f) > 60 )
        {
            setTarget(ranked.fieldN);
        }
        else
        {
            lock = true;
        }

        return lock;
    }

    public Actor(int type, int startX, int startY, int startCode, int extraCode,
            boolean canCharge, boolean activeBonus) {
        this.type = type;
        // `slot` defaults to `type`. If all runner slots 10 to 13 are taken, a type 10 actor keeps
        // slot 10.
        slot = type;
        this.canCharge = canCharge;
        this.activeBonus = activeBonus;
        x = startX;
        this.y = startY;
        this.startCode = startCode;
        this.extraCode = extraCode;
        switch (this.type)
        {
        case 0:
            attrs = Screen.createSlot(2, 5);
            System.gc();

            Screen.setSpritePosition(attrs, startX >> 7, startY >> 7);
            Screen.playAnimation(attrs, 1);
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
            moveState = 16;
            if (Screen.gameMode != 5) selectUnitType(this.type);
            readyFlag = 1;
            attrs = Screen.newChannelState();

            Screen.setSpriteIndex(attrs, 3);
            // Types 1 to 10 are placed relative to the camera; types 0, 14 and 15 use raw sprite
            // units.
            Screen.setSpritePosition(attrs, (startX >> 7) - Screen.cameraX, (startY >> 7) - Screen.cameraY);
            Screen.queueAnimation(attrs, 8, false);
            break;

        case 10:
            // take the first free runner slot
            for (int index = 10; index < 14; index++)
            {
                if (Screen.units[index] == null)
                {
                    slot = index;
                    break;
                }
            }

            runnerCount++;
            if (startCode != 0) setStageLayout(startCode);
            else
            {
                // A runner with no stage code starts at level 4 and heads for base 1.
                currentLevel = 4;
                fieldN = 1;
            }
            refreshing = true;
            state = 1;
            moveState = 1;
            copyFrom(Screen.currentTeam);

            attrs = Screen.newChannelState();

            Screen.setSpriteIndex(attrs, 4);
            Screen.setSpritePosition(attrs, (x >> 7) - Screen.cameraX, (this.y >> 7) - Screen.cameraY);
            Screen.playAnimation(attrs, 1);
            attrs[13] = 2;
            break;

        case 14:
            attrs = Screen.newChannelState();
            Screen.setSpriteIndex(attrs, 1);
            Screen.setSpritePosition(attrs, startX >> 7, startY >> 7);
            setIdleFrame();
            break;

        case 15:
            attrs = Screen.newChannelState();
            Screen.setSpriteIndex(attrs, 0);
            Screen.setSpritePosition(attrs, startX >> 7, startY >> 7);
            Screen.queueAnimation(attrs, 1, false);
            state = 4;
            break;

        default:
            break;
        }

        // Type 17 is never registered with `Screen`.
        if (this.type != 17)
            Screen.addActor(this);

        // `audioFlags` is static, so every new actor clears it for all actors.
        for (int i = 0; i < 20; i++) audioFlags[i] = 0;
    }
}
