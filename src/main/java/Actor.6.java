import javax.microedition.lcdui.Graphics;

public final class Actor
{
    // positions, speeds and sizes are fixed point with 7 fractional bits
    private static final int FIXED_POINT_BIT_POS = 7;

    private static final int STATE_INIT_IMPACT_A     = 1;
    private static final int STATE_READY_A           = 2;
    private static final int STATE_MOVING_A          = 3;
    private static final int STATE_MOVING_B          = 4;
    private static final int STATE_IDLE              = 6;
    private static final int STATE_MOVING_TO_TARGET  = 7;
    private static final int STATE_IMPACT_A          = 8;

    private static final int FLAG_NOT_DEFINITIVE_POSITION = 1;
    private static final int FLAG_RECENTLY_HIT            = 4;
    private static final int FLAG_INVISIBLE               = 256;
    private static final int FLAG_THROWN                  = 512;
    private static final int FLAG_INVULNERABLE            = 0x1000;

    public int[] buffer;
    public static boolean debugOverlay = false;
    public int type;
    public int unitIndex;
    public int posX;
    public int posY;
    public static int elevation;
    public int velX;
    public int velY;
    public int targetX;
    public int targetY;
    public static int randomTargetY;
    public int value;
    public static int originX;
    public static int originY;
    public static int altitude;
    public static short[] history = new short[20];
    public static int stepCount;
    public static int boundLeft;
    public static int boundTop;
    public static int boundRight;
    public static int boundBottom;
    public static int phase;
    public int width;
    public int height;
    public int distance;
    public int duration;
    public int animState;
    public int state;
    public int flags;
    public int currentLevel;
    public int fieldN;
    public int bounceCount;
    public int angle;
    public int rank;
    public boolean canCharge;
    public boolean active;
    public boolean active2;
    public boolean landed;
    public boolean ready;
    public int[] attributes;
    public static int stageCounter = 0;
    public static int selectedSlot = -1;
    public static int pendingSlot;
    public static int idleTimer;
    public static byte[] slotBytes = new byte[5];
    public static int aggression;
    public static boolean _aim_centered;
    public static boolean paused;
    public static int fade = 64;
    public static Actor player;
    public static int lastBlockId = -1;
    public int skill;
    public int statsIndex;

    public final void waitForSlotFocus(int mode)
    {
        // Level 4 is the last level and flag 32 blocks re-arming. Either one leaves state
        // unchanged.
        if (currentLevel == 4
        || (flags & 32) != 0)
            return;

        // When fieldN is ahead of currentLevel with no power and mode is not 1, fieldN is pulled
        // back to currentLevel. Otherwise mode 2, or a rank below twice currentLevel, leaves the
        // actor untouched.
        if (mode == 1
        || (fieldN <= currentLevel
        || getPowerLevel() != 0))
        {
            if (mode == 2
            || rank < (currentLevel << 1))
                return;
            // bounceCount is kept only when the actor was already bound for the next level with
            // power.
            if (fieldN != currentLevel
            || getPowerLevel() == 0)
                bounceCount = 0;
            fieldN = currentLevel + 1;
        }
        else
            fieldN = currentLevel;
        state = STATE_INIT_IMPACT_A;
    }

    private void checkTrigger(int damage)
    {
        // damage is used as a key bit mask tested against Game.keyState, not as an amount.
        if ((Game.keyState & damage) != 0)
            waitForSlotFocus(0);
    }

    private void updateState()
    {
        if (Game.gameState == 3
        && !Game.isDialogOpen)
        {
            // 0x3000 is FLAG_INVULNERABLE plus bit 0x2000. Either bit skips the rank-based key
            // checks.
            if ((flags & 0x3000) == 0)
            {
                if (rank == 2)
                {
                    setRandomPosition(1, 3);
                    checkTrigger(262152);
                }
                else if (rank == 4)
                {
                    setRandomPosition(2, 3);
                    checkTrigger(524320);
                }
                else if (rank == 8)
                {
                    setRandomPosition(3, 3);
                    checkTrigger(2097664);
                }
                else
                    setRandomPosition(4, 3);
            }
            else
                setRandomPosition(5, 3);
        }
        else
            setRandomPosition(6, 3);

        switch (state)
        {
            case STATE_INIT_IMPACT_A:
                updateSlotConnector();
                state = STATE_READY_A;

                // 0x1008 is FLAG_INVULNERABLE plus bit 8. resetState sets flags to 8, so a reset
                // actor keeps its flags and only gains FLAG_NOT_DEFINITIVE_POSITION. Any other
                // actor has all its flags replaced.
                if ((flags & 0x1008) != 0)
                {
                    setRandomPosition(1, 4);
                    flags = flags | FLAG_NOT_DEFINITIVE_POSITION;
                }
                else
                {
                    setRandomPosition(2, 4);
                    flags = FLAG_NOT_DEFINITIVE_POSITION;
                }
            break;
            case STATE_READY_A:
            break;
            case STATE_MOVING_A:
                if (getPowerLevel() != 0)
                {
                    // The currentLevel < 4 test keeps the activeSlots index within 0..2, assuming
                    // currentLevel is at least 1.
                    if (currentLevel < 4
                    && Game.activeSlots[currentLevel - 1] == unitIndex
                    && (player.flags & FLAG_INVISIBLE) == 0)
                    {
                        setRandomPosition(3, 4);
                        Game.activeSlots[currentLevel - 1] = 0;
                    }
                    else
                    {
                        setRandomPosition(4, 4);
                    }

                    if (_aim_centered
                    && getPowerLevel() == 4)
                    {
                        setRandomPosition(1, 5);
                        Game.applyHit(this, false);
                    }
                    else
                    {
                        setRandomPosition(2, 5);
                    }
                }
                else
                {
                    setRandomPosition(5, 4);
                }

                // rank is recomputed after every arrival, so the rank checks in updateState and
                // waitForSlotFocus see the new level's value.
                bounceCount++;
                updateSprite();
                maximizeBallRank();
                return;
            case STATE_MOVING_B:
                setRandomPosition(6, 4);
                moveToGoal();
            return;
            case STATE_IDLE:
                setRandomPosition(8, 4);
                waitForNoTarget();
            return;
            case STATE_MOVING_TO_TARGET:
                setRandomPosition(7, 4);
                moveToExit();
            return;
            case STATE_IMPACT_A:
                setRandomPosition(9, 4);
                waitForSlotHit();
            return;
            default:
            return;
        }
        // Only the STATE_INIT_IMPACT_A and STATE_READY_A cases reach this point, so an actor in
        // those states moves in the same frame. Every other case returns from inside the switch.
        setRandomPosition(1, 5);
        moveTowardsTarget(false);
    }

    private void waitForSlotHit()
    {
        if ((flags & 0x2000) != 0
        && animState >= 0)
        {
            // The post-decrement compares the old value, so animState ends at -1 and the animState
            // >= 0 guard stops further slowing.
            if (animState-- == 0
            || (velX == 0
            && velY == 0))
            {
                stopSliding();
            }
            else
            {
                // Speed falls off linearly from angle and rank. With animState 4 and angle 500,
                // velX becomes 400.
                velX = angle * animState / 5;
                velY = rank * animState / 5;
            }
        }

        posX += velX;
        posY += velY;

        Game.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                        - Game.cameraX,
                        (posY >> FIXED_POINT_BIT_POS)
                        - (Game.cameraY));
    }

    public final void resetState()
    {
        state = STATE_INIT_IMPACT_A;
        active = true;
        bounceCount = 30;
        animState = 0;
        landed = true;
        flags = 8;
    }

    private void moveTowardsTarget(boolean aimCentered)
    {
        if (!Game.isDialogOpen)
        {
            setRandomPosition(1, 6);
            Game.countdownBeforeMsgOrSelect = 2000;
        }
        else
            setRandomPosition(2, 6);

        int vX;
        int vY;

        // Speed ramps up over the first 13 frames. With velX 1300, frame 1 moves 100 units, and
        // from frame 13 on the full 1300.
        if (++animState < 13)
        {
            setRandomPosition(1, 7);
            vX = velX * animState / 13;
            vY = velY * animState / 13;
        }
        else
        {
            setRandomPosition(2, 7);
            vX = velX;
            vY = velY;
        }

        // When stepAI returns false the actor does not advance and is re-armed through
        // waitForSlotFocus(0).
        boolean penetrating = stepAI();

        if (penetrating)
        {
            setRandomPosition(1, 8);
            posX += vX;
            posY += vY;

            // duration counts frames only while the actor is advancing. Arrival snaps the position
            // exactly to the target.
            if (--duration == 0
            && vX != 0
            && vY != 0)
            {
                velX = 0;
                velY = 0;

                state = STATE_MOVING_A;

                if (!aimCentered
                || (flags & 194) == 0)
                {
                    posX = targetX;
                    posY = targetY;
                    Game.needsRedraw = false;

                    // A caught actor leaves here before its flags, currentLevel or fieldN are
                    // updated.
                    if (!catchingPlayer())
                    {
                        setRandomPosition(1, 9);
                        return;
                    }

                    if ((flags & 0x18) != 0
                    && (player.flags & FLAG_INVISIBLE) == 0
                    && fieldN > currentLevel)
                    {
                        if (Game.gameState != 3)
                        {
                            setRandomPosition(2, 9);
                            Game.setScreenMode(0);
                        }
                        else
                            setRandomPosition(3, 9);
                        Game.unitStats[statsIndex][28]++;
                    }
                    else
                        setRandomPosition(4, 9);

                    if (aimCentered
                    && (flags & 0x200) != 0)
                    {
                        setRandomPosition(1, 10);
                        // This replaces every flag, including FLAG_INVULNERABLE and
                        // FLAG_INVISIBLE, with only these bits.
                        flags = FLAG_THROWN | FLAG_RECENTLY_HIT;
                    }
                    else
                    {
                        setRandomPosition(2, 10);
                        flags = FLAG_RECENTLY_HIT;
                    }

                    // fieldN then moves one level ahead (1→2→3→4, staying at 4). angle takes the
                    // old level's base rotation, 128 per level, which matches the rotations used
                    // in stepAI.
                    currentLevel = fieldN;

                    switch (fieldN)
                    {
                        case 1:
                        {
                            fieldN = 2;
                            angle = 128;
                        }
                        break;
                        case 2:
                        {
                            fieldN = 3;
                            angle = 256;
                        }
                        break;
                        case 3:
                        {
                            fieldN = 4;
                            angle = 384;
                        }
                        break;
                        case 4:
                            angle = 512;
                        break;
                    }

                    setRandomPosition(fieldN, 11);

                    if (aimCentered
                    && Game.autoPlay2)
                    {
                        setRandomPosition(1, 12);
                        landed = true;
                    }
                    else
                        setRandomPosition(1, 13);
                }
            }
            else if (duration > 0)
            {
                flags &= (~FLAG_RECENTLY_HIT);
                if (aimCentered
                && ((flags & 0x18) == 0
                || (flags & 0x800) != 0))
                {
                    setRandomPosition(5, 9);
                    seekBestPosition();
                }
                else
                    setRandomPosition(6, 9);
            }
            else
                setRandomPosition(7, 9);

            Game.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                    - Game.cameraX, (posY >> FIXED_POINT_BIT_POS)
                    - (Game.cameraY));
        }
        else
        {
            setRandomPosition(2, 8);
            waitForSlotFocus(0);
        }
    }

    private boolean catchingPlayer()
    {
        Actor s;
        int chance;

        if ((s = Game.findFocusedSprite()) != null
        && s.getPocketIndex() == fieldN)
        {
            // aggression is capped at 5. The roll is 0..4 because abs is taken after %5, so
            // aggression 0 never catches and 5 or more always catches unless FLAG_INVULNERABLE is
            // set. The roll is not uniform: 0 comes up about half as often as each other value.
            chance = Math.min(5, aggression);

            if ((flags & FLAG_INVULNERABLE) != 0
            || Math.abs(Game.random.nextInt() % 5) >= chance)
            {
                Game.beginCursorMove(2);
                lastBlockId = unitIndex;
            }
            else
            {
                // Returns false so the caller stops processing the arrival.
                caughtBy(s);
                return false;
            }
        }
        return true;
    }

    private void moveToExit()
    {
        posX += velX;
        posY += velY;
        Game.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                - Game.cameraX, (posY >> FIXED_POINT_BIT_POS)
                - (Game.cameraY));

        int exitX = Game.autoPlay2 ? 97792 : 63488;
        if (Game.autoPlay2) {}
        // This deactivates the actor once it passes the exit corner, with a 512 unit (4 pixel)
        // margin, on any frame. The actor is removed from the game only in the duration check
        // below.
        if (exitX <= posX + 512 && 68736 <= posY + 512)
        {
            active2 = false;
            active = false;
        }

        if (--duration == 0)
        {
            int goalX = 63488;
            int goalY = 68736;
            if (Game.autoPlay2)
            {
                goalX = 97792;
                goalY = 68736;
            }
            // Removal needs duration to run out while within ±512 units (±4 pixels) of the goal on
            // both axes.
            if (goalX <= posX + 512 && goalX >= posX - 512
            && goalY <= posY + 512 && goalY >= posY - 512)
            {
                // activeActor is cleared first so Game never keeps a reference to a removed actor.
                if (this == Game.activeActor)
                    Game.activeActor = null;
                Game.removeActor(this);
                active2 = false;
                active = false;
            }
        }
    }

    private void moveToGoal()
    {
        posX += velX;
        posY += velY;
        Game.countdownBeforeMsgOrSelect = 2000;

        // 80640/57600 is the same goal stepAI uses for level 4. Reaching it idles every other
        // actor in slots 10..13, but not Game.activeActor.
        if (posX > 80640 && posY > 57600)
        {
            duration = 0;
            for (int i = 10; i < 14; i++)
            {
                Actor other;
                if ((other = Game.actors[i]) != null && other != Game.activeActor)
                    other.state = STATE_IDLE;
            }
            state = STATE_IDLE;
        }

        Game.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                - Game.cameraX, (posY >> FIXED_POINT_BIT_POS)
                - (Game.cameraY));
    }

    private void waitForNoTarget()
    {
        int countdown;

        // Once the animation is done, only the active actor clears the countdown. The others leave
        // it as it is.
        if (Game.isAnimationDone(attributes))
        {
            if (this != Game.activeActor)
                return;
            countdown = 0;
        }
        else
        {
            posX += velX;
            posY += velY;
            countdown = 2000;
        }
        Game.countdownBeforeMsgOrSelect = countdown;
    }

    private void maximizeBallRank()
    {
        if (Game.countSlotNum(currentLevel, false) == 1)
        {
            // rank is always 2, 4 or 8 here (level 3 maps 6 to 8), the three values updateState
            // tests for.
            rank = currentLevel << 1;

            if (rank == 6)
            {
                rank = 8;
            }
        }
        else
        {
            // A level-1 actor keeps rank 2 even when the slot count is not 1.
            if (currentLevel == 1
            && rank == 2)
                return;
            rank = 0;
        }
    }

    public final void updateSprite()
    {
        if (currentLevel == 1)
            Game.playShipMode(attributes, 6);
        else if (currentLevel == 2)
            Game.playShipMode(attributes, 4);
        else if (currentLevel == 3)
            Game.playShipMode(attributes, 5);
        else
            return;
    }

    private boolean moveNPCToTarget(int goalX, int goalY, int goalRotation, int nextAnim)
    {
        distance = isqrt(((goalX - posX) * (goalX - posX))
                + ((goalY - posY) * (goalY - posY)));
        distance <<= FIXED_POINT_BIT_POS;

        int auxDistToShip = distance / 27648;

        angle = goalRotation + auxDistToShip;

        if (fieldN == currentLevel)
            auxDistToShip = 128 - auxDistToShip;

        if (Game.gameState == 3
        && auxDistToShip > 100
        && goalRotation != 0)
        {
            if (Game.isRankProtected(fieldN, this)
            && !(fieldN == 4 && currentLevel == 3))
            {
                // Returning false stalls the actor in a protected rank unless flag 0x20 was set
                // earlier by the branch below.
                if ((flags & 0x20) == 0)
                    return false;
            }
            else if (player.targetX == targetX
            && player.targetY == targetY)
            {
                // flag 0x20 marks the actor as allowed through. The animation is queued only if it
                // isn't already playing.
                flags |= 0x20;
                if (attributes[5] != nextAnim)
                    Game.queueAnimation(attributes, nextAnim, false);
            }
        }

        return true;
    }

    private boolean stepAI()
    {
        boolean aux;

        // Each level has a fixed goal and base rotation (0, 128, 256, 384). nextAnim depends on
        // whether fieldN is the following level.
        if (currentLevel == 4)
        {
            aux = moveNPCToTarget(80640, 57600, 0, -1);
        }
        else if (currentLevel == 1)
        {
            aux = moveNPCToTarget(108288, 48256, 128,
                    fieldN == 2 ? 11 : 8);
        }
        else if (currentLevel == 2)
        {
            aux = moveNPCToTarget(80640, 39040, 256,
                    fieldN == 3 ? 10 : 9);
        }
        else
        {
            aux = moveNPCToTarget(52992, 48256, 384,
                    fieldN == 4 ? 8 : 11);
        }

        return aux;
    }

    public final void render(Graphics g)
    {
        // Sets the clip to the full 176x204 drawing area, because other paths narrow it with
        // setClip calls.
        g.setClip(0, 0, 176, 204);

        switch (type)
        {
            case 0:
                if (Game.gameState != 3
                && !Game.fadeOutDone)
                {
                    if (posY > altitude)
                    {
                        g.setColor(0x00000000);
                        // The shadow is drawn at half the sprite height, as a flattened ellipse.
                        g.fillArc((posX - (width >> 1) >> FIXED_POINT_BIT_POS) - Game.cameraX,
                                (posY - (height >> 1) >> FIXED_POINT_BIT_POS) - Game.cameraY,
                                width >> FIXED_POINT_BIT_POS, height >> (FIXED_POINT_BIT_POS + 1), 0, 360);
                    }

                    Game.setSpritePosition(attributes,
                            (posX >> FIXED_POINT_BIT_POS)
                            - Game.cameraX,
                            (altitude >> FIXED_POINT_BIT_POS)
                            - Game.cameraY);
                    Game.insertSprite(attributes, 2);
                }
                else
                {
                    if (elevation > 0)
                    {
                        g.setColor(0x00000000);
                        g.fillArc((posX - (width >> 1) >> FIXED_POINT_BIT_POS) - Game.cameraX,
                                (posY - (height >> 1) >> FIXED_POINT_BIT_POS) - Game.cameraY, 4, 4, 0, 360);
                    }

                    int spriteY;

                    // Below an elevation of 64 units (half a pixel) the sprite is drawn at ground
                    // level.
                    if (elevation < 64)
                        spriteY = posY;
                    else
                        spriteY = posY - elevation;

                    Game.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS) - Game.cameraX,
                            (spriteY >> FIXED_POINT_BIT_POS) - Game.cameraY);
                    Game.insertSprite(attributes, 3);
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

                if (!Game.autoPlay2)
                {
                    if ((flags & 0x2000) != 0
                    && ((Game.keyState | Game.pressedKeys) & 0x3c02a8) != 0)
                    {
                        if (((attributes[5] >= 59) && (attributes[5] <= 74) && (attributes[6] == -1))
                        || ((attributes[6] >= 59) && (attributes[6] <= 74)))
                        {
                            // fade grows by 11 per frame while the key is held during animations
                            // 59..74.
                            fade += 11;

                            if (attributes[7] <= 5)
                                auxL = 1;
                        }
                    }
                    else
                    {
                        flags = flags & (~0x2000);
                    }
                }

                // During animations 59..66 the actor follows the sprite's frame offsets. On the
                // last tick of a frame (attributes[4] == attributes[9] - 1) the offset change to
                // the next frame, in pixels, is added in fixed point.
                if ((attributes[5] >= 59) && (attributes[5] <= 66) && (attributes[6] == -1))
                {
                    Sprite spr = Game.sprites[3];

                    int auxMpos = 0;
                    int auxMposY = 0;
                    int auxPlayerPos = 0;
                    int auxPlayerPosY = 0;

                    if ((!Game.isAnimationDone(attributes)) && (attributes[4] == (attributes[9] - 1)))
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
                    int auxP1X, auxP1Y;
                    auxP1X = ((posX >> FIXED_POINT_BIT_POS) - Game.cameraX) - 10 + 1;
                    auxP1Y = ((posY >> FIXED_POINT_BIT_POS) - Game.cameraY) - 30;

                    g.setColor(0x00000000);
                    g.fillRect(auxP1X, auxP1Y, 20, 2);

                    int auxP2X;

                    // The bar is full once fade reaches 128: (128 - 64) * 20 / 64 = 20 pixels.
                    auxP2X = ((fade - 64) * 20) / 64;

                    if (auxP2X >= 20)
                    {
                        g.setColor((255 << 16) + (0));
                        g.fillRect(auxP1X, auxP1Y, 20, 2);
                    }
                    else
                    {
                        int auxRC = 0;
                        int auxGC = 255;

                        int contadorX = auxP1X;

                        // Each 11-point step of fade draws a 4-pixel segment, shifting from green
                        // to red by 51. After 5 segments the colour is pure red.
                        for (int i = 64; i < fade - 1; i += 11)
                        {
                            g.setColor((auxRC << 16) + (auxGC << 8));
                            g.fillRect(contadorX, auxP1Y, 4, 2);

                            contadorX += 4;

                            auxRC += 51;
                            auxGC -= 51;
                        }
                    }

                    g.setColor(0x00000000);
                    g.drawRect(auxP1X - 1, auxP1Y - 1, 20, 3);
                }

                Game.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS) - Game.cameraX,
                        (posY >> FIXED_POINT_BIT_POS) - Game.cameraY);

                if (isOnScreen())
                {
                    if (Game.gameState == 8)
                    {
                        attributes[11] = 0;
                        Game.setClipRect(0, 80, 176, 124);
                    }
                    else
                        attributes[11] = 1;
                    Game.insertSprite(attributes, 2);
                }
                else
                {
                    // An off-screen invulnerable actor still advances its animation so it stays in
                    // step.
                    if ((flags & FLAG_INVULNERABLE) != 0)
                        Game.advanceAnimation(attributes);
                }
            }
            break;

            case 10:
                if (Game.gameState == 3
                || Game.gameState == 24
                || Game.gameState == 11
                || Game.gameState == 0
                || Game.gameState == 34
                || Game.gameState == 4)
                {
                    attributes[11] = 1;
                    Game.setSpritePosition(attributes,
                            (posX >> FIXED_POINT_BIT_POS)
                            - Game.cameraX,
                            (posY >> FIXED_POINT_BIT_POS)
                            - (Game.cameraY));
                    // When off screen the animation keeps advancing without being drawn.
                    if (isOnScreen())
                        Game.insertSprite(attributes, 2);
                    else
                        Game.advanceAnimation(attributes);
                }
            break;
            case 14:
                Game.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                        - Game.cameraX, (posY >> FIXED_POINT_BIT_POS)
                        - (Game.cameraY));
                Game.insertSprite(attributes, 3);
            break;
            case 15:
                Game.setSpritePosition(attributes, (posX >> FIXED_POINT_BIT_POS)
                        - Game.cameraX, (posY >> FIXED_POINT_BIT_POS)
                        - (Game.cameraY));
                Game.insertSprite(attributes, 1);
            break;
            default:
            break;
        }

        if (debugOverlay)
            Game.drawText(bitsToHex(buffer), (posX >> FIXED_POINT_BIT_POS) - Game.cameraX,
                    (posY >> FIXED_POINT_BIT_POS) - Game.cameraY, 2, 0, Game.graphics);
    }

    public final void initForStage()
    {
        switch (type)
        {
            case 0:
                stageCounter = 0;
                state = STATE_IMPACT_A;
                flags = 0;
                active2 = false;
                active = false;
                canCharge = false;

                // This is 91,129 in pixels. 16512 is also the first size boundary in updateScale.
                posX = 11648;
                posY = 16512;
                elevation = 0;
                altitude = 11392;
                velY = 0;

                Game.spawnX = 11264;
                Game.spawnY = 17152;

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

        // Positions further down the screen get larger sizes: below y 16512 size 2, then 4, 6 and
        // 8.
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
        // size is in pixels. width and height are stored in fixed point, so size 2 gives 256.
        width = size << FIXED_POINT_BIT_POS;
        height = width;

        int animation;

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

        // The ship mode is restarted only on a real change, so a repeated call does not restart
        // the animation.
        if (attributes[5] != animation)
            Game.playShipMode(attributes, animation);
    }

    public final void release()
    {
        Game.removeSprite(attributes);
        // attributes is null after this, so the actor must not be rendered or updated again.
        attributes = null;

        // Type 17 actors stay in Game's actor list.
        if (type != 17)
            Game.removeActor(this);
    }

    private void chooseTargetZone()
    {
        // Combinations not listed here leave targetX and randomTargetY unchanged.
        if (Game.difficulty == 0 && Game.aimMode == 0
        || Game.difficulty == 0 && Game.aimMode == 1
        || Game.difficulty == 1 && Game.aimMode == 1
        || Game.difficulty == 2 && Game.aimMode == 1
        || Game.difficulty == 1 && Game.aimMode == 0)
            pickTargetZone(25, 35, 15, 15);
        else if (Game.difficulty == 2 && Game.aimMode == 0
        || Game.difficulty == 3 && Game.aimMode == 1)
            pickTargetZone(25, 40, 20, 10);
        else if (Game.difficulty == 3 && Game.aimMode == 0)
            pickTargetZone(30, 40, 20, 5);
        else if (Game.difficulty == 0 && Game.aimMode == 2)
            pickTargetZone(5, 10, 15, 45);
        else if (Game.difficulty == 1 && Game.aimMode == 2)
            pickTargetZone(5, 10, 25, 35);
        else if (Game.difficulty == 2 && Game.aimMode == 2)
            pickTargetZone(10, 20, 35, 25);
        else if (Game.difficulty == 3 && Game.aimMode == 2)
            pickTargetZone(20, 30, 25, 20);
    }

    // the four chances are percentages for zones ordered from nearest to farthest
    private void pickTargetZone(int nearChance, int midChance, int farChance, int edgeChance)
    {
        // roll is 0..99 because abs is taken after %100.
        int roll = Math.abs(Game.random.nextInt() % 100);

        if (Game.assistMode != 0)
        {
            // Division comes before the shift: skill 188 gives 188 / 47 = 4, and 4 >> 1 = 2. That
            // moves 2 percentage points each from the near and mid zones to the far and edge
            // zones.
            int shift = Game.mainActor.skill / 47 >> 1;
            nearChance -= shift;
            midChance -= shift;
            farChance += shift;
            edgeChance += shift;
        }

        if (roll < nearChance)
        {
            // The nearest zone sets the static randomTargetY, not targetY.
            targetX = 10368 + Math.abs(Game.random.nextInt() % 1792);
            randomTargetY = 8832 + Math.abs(Game.random.nextInt() % 2304);
            return;
        }

        // Any roll above the four summed chances falls into the last range. With 25+35+15+15 = 90,
        // that is 10% of rolls.
        if (roll >= nearChance && roll < nearChance + midChance)
            setTargetRange(10368, 16000, 1792, 2304, 3328, 4608);
        else if (roll >= nearChance + midChance
        && roll < nearChance + midChance + farChance)
            setTargetRange(9600, 14848, 3328, 4608, 5248, 6656);
        else if (roll >= nearChance + midChance + farChance
        && roll < nearChance + midChance + farChance + edgeChance)
            setTargetRange(8640, 13824, 5248, 6656, 6656, 7936);
        else
            setTargetRange(7936, 13184, 6656, 7936, 8704, 9984);
    }
}
