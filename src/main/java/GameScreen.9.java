import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {
    public static Object[] resourceTable;
    private static Player mainPlayer;
    private static int mainPlayerId;
    private static Player secondPlayer;
    private static int secondPlayerId;
    private static Object mediaSource;
    public static int tickCount;
    public static int[][] animationTables = new int[15][];
    public static int menuIndex;
    public static int menuTop;
    public static int menuCount;
    public static int screenMode;
    public static byte[] saveBuffer = new byte[2491];
    public static int loadProgress;
    public static int cameraX;
    public static int cameraY;
    public static int stepCounter;
    public static int frameCounter;
    public static int gameState;
    public static int timer;
    public static int[] cursor = new int[2];
    public static int[] angleTable = new int[390];
    public static Actor playerSprite;
    public static Actor awayTeam;
    public static Actor[] actorSprites;
    public static int currentActorIndex;
    public static int ballCount;
    public static Sprite[] sprites = new Sprite[36];
    public static int scrollPosition;
    public static byte difficulty;
    public static byte damageTaken;
    public static byte keyUp;
    public static byte bounce;
    public static boolean isPaused;
    public static int gameMode;
    public static boolean summaryShown;
    public static boolean dirty;
    public static boolean redraw;
    public static Actor cameraTarget;
    public static Actor pendingTarget;
    public static int pendingOffsetX;
    public static int pendingOffsetY;
    public static int activeX;
    public static int activeY;
    public static boolean cameraFollow;
    public static boolean pendingRefresh;
    public static short[][] unitStats;
    public static short[][] playerStats;
    public static String[] labels;
    public static short[] indexTable;
    public static String[] labelTable;
    public static String[] textTable;
    public static byte[][] equipSlots;
    public static byte[][] rosterData;
    public static byte[][] dataBlocksB;
    public static byte[] ammo;
    public static int activeTeamIndex;
    public static int anchorY;
    public static int firstTeam;
    public static int secondTeam;
    public static boolean visible = true;
    public static Sprite frontLayer;
    public static Sprite backLayer;
    public static int[] indexArrayA;
    public static int[] history;
    public static byte[] currentPlayer;
    public static int levelNumber;
    public static int stageNumber = 1;
    public static int selectedIndex = -1;
    public static int countdown;
    public static int clipX = 0;
    public static int clipY = 0;
    public static int clipWidth = 0;
    public static int clipHeight = 0;
    public static boolean bonusActive;
    public static int[] flagsArray;
    public static int activeSlot;
    public static int[][] layoutRects;
    public static boolean paused;
    public static boolean firstRun;
    public static Sprite overlaySprite;
    public static Sprite hud;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static int cameraSteps;
    public static int velocityX;
    public static int velocityY;
    public static boolean isDialogOpen;
    public static int[] cursorPixels;
    public static int[] leftBarValues;
    public static int[] levelHits;
    public static int actionCount;
    public static int outCount;
    public static int ballsOnBase;
    public static int ballsCount;
    public static int roundCount;
    public static int maxTurns;
    public static short[] scores;
    public static byte[] eventBuffer;
    public static byte[] slotStates;
    public static byte[] activeSlots;
    public static Actor activeActor;
    public static int extraCount;
    public static int[] ballPath;
    public static int bossHealth;
    public static int[] pathData;
    public static int[] colBuffer;
    public static boolean needsRefresh;
    public static int keyState;
    public static int dialogTimer = 0;
    public static int dialogState;
    public static String[] menuLabels;
    public static String[][] menuOptions;
    public static String statusText;
    public static int transitionStep;
    public static int transitionSpeed;
    public static int transitionTarget;
    public static int bonusCount;
    public static byte[][][] levelData;
    public static int panelX;
    public static int panelY;
    public static int panelHeight;
    public static byte[] fieldTileData;
    public static byte[] fieldMarkData;
    public static byte[] fieldFlagData;
    public static byte[] fieldMoveData;
    public static int scrollX;
    public static int scrollY;
    public static int scrollMax;
    public static int scrollStep;
    public static boolean ascending;
    public static int currentGroupIndex;
    public static byte[] teamFlags;
    public static byte chanceCount;
    public static int bonusPoints;
    public static Graphics graphics;
    public static int elapsedTime;
    public static Actor[] units;

    private void updateScreen()
    {
        switch (gameState) {
        case 1:
            if (stepCounter < 14 && awayTeam.blocked)
            {
                updateMeters();
                resetMeters();
                return;
            }
            break;
        case 3:
            if (bossHealth == 1)
            {
                drawCenteredText('^' + getString(12255234), 88, 173, 1);
                return;
            }
            if (bossHealth == 2)
            {
                drawCenteredText('^' + getString(12255235), 88, 173, 1);
                return;
            }
            break;
        case 7:
            if (screenMode == 2)
            {
                if (gameMode == 5) {
                    drawCardList(3, 20, 75, false);
                }
                drawScrollItem(3, 113, 58, 81, 0, true);
                redraw = false;
                return;
            }
            break;
        case 8:
        case 55:
            drawMapBackground();
            drawHints(67108864, false);
            return;
        case 11:
            if (activeActor != null && (activeActor.flags & 0x2004) == 0 && activeActor.angle < 64)
            {
                String str;
                if (ascending)
                {
                    str = '^' + getString(12255237);
                }
                else
                {
                    str = '^' + getString(12255236);
                }
                String str2 = '^' + str;
                drawCenteredText(str2, 88, 102, 1);
                return;
            }
            break;
        case 16:
            if (firstRun)
            {
                if (redraw && visible)
                {
                    drawBufferRegion(graphics, playerSprite.cooldownLeft == 0 ? 79 : 1, 115, 96, 79, 0, 0);
                }
                // countdown falls by the elapsed frame time. Any other key, or the timer running
                // out, ends the wait.
                countdown = countdown - elapsedTime;
                // keep waiting while the timer runs and no key (or only the ignored one) is down
                if (visible && countdown > 0 && (keyState == 0 || (keyState & 0x10000) != 0))
                {
                    break;
                }
                // This re-arms the countdown that state 17 then counts down.
                countdown = 3000;
                stepCounter = 0;
                redraw = false;
                setScreenMode(0);
                setState(17);
                return;
            }
            break;
        case 17:
            if (redraw && visible)
            {
                drawBufferRegion(graphics, playerSprite.cooldownLeft == 0 ? 79 : 1, 115, 96, 54, 0, 0);
            }
            countdown = countdown - elapsedTime;
            // Input is only honoured once stepCounter has passed 2.
            if (stepCounter > 2)
            {
                awayTeam.canCharge = true;
                awayTeam.state = 4;
                if (visible && countdown > 0 && (keyState == 0 || (keyState & 0x10000) != 0))
                {
                    break;
                }
                stepCounter = 0;
                redraw = false;
                chooseRandomEvent();
                setScreenMode(0);
                visible = false;
                // Sessions with summaryShown go to state 6 instead of 18.
                if (summaryShown)
                {
                    setState(6);
                    return;
                }
                setState(18);
                return;
            }
            break;
        case 18:
            if (!isPaused)
            {
                initPanel();
                drawSidePanel(playerSprite.cooldownLeft == 0 ? 121 : 10, 134, false);
                isPaused = true;
                return;
            }
            break;
        case 19:
            if (!isPaused)
            {
                drawSidePanel(playerSprite.cooldownLeft == 0 ? 121 : 10, 134, false);
                isPaused = true;
            }
            else
            {
                drawSidePanel(playerSprite.cooldownLeft == 0 ? 121 : 10, 134, true);
            }
            // Post-increment means the exit happens on the sixth call after stepCounter is reset
            // to 0.
            if (stepCounter++ > 4)
            {
                awayTeam.state = 4;
                awayTeam.isActive = true;
                playerSprite.isActive = true;
                stepCounter = 0;
                redraw = false;
                isPaused = false;
                setState(21);
                return;
            }
            break;
        case 21:
            if (!isPaused)
            {
                drawScrollItem(0, 126, 51, 63, 1, false);
                tickPendingText();
                isPaused = true;
                return;
            }
            break;
        case 22:
            if (Actor.debugLabel != null)
            {
                drawText(Actor.debugLabel, 88, 171, 2, 1, graphics);
                return;
            }
            break;
        case 24:
            if ((activeActor != null) && (activeActor.zone == 4) && (activeActor.posX > 80640))
            {
                // The second team's name and score come first.
                String str = textTable[secondTeam] + "  ^" + scores[secondTeam] + " ~- " + textTable[firstTeam] + "  ^" + scores[firstTeam];
                drawCenteredText(str, 88, 136, 1);
                return;
            }
            break;
        case 34:
            drawTeamTitle();
            drawMapBackground();
            return;
        case 45:
        {
            resetTextMetrics();
            String leftLine, rightLine;
            if (chanceCount < 3)
            {
                leftLine = getString(11993108) + " " + chanceCount;
                String secondLine = getString(11993113);
                if (chanceCount == 1)
                {
                    // With one chance left the number 4 is shown, otherwise 2.
                    secondLine = secondLine + 4;
                }
                else
                {
                    secondLine = secondLine + 2;
                }
                rightLine = secondLine + getString(11993114);
            }
            else
            {
                leftLine = getString(11993107);
                rightLine = getString(11993115);
            }
            String msg = rightLine + "||" + getString(12255282);
            // Each line takes 11 pixels, plus 30 for the frame, centred in the 204-pixel height.
            // For example, countTokens of 2 gives 63, and the offset is (204-63)>>1 = 70.
            int height = (countTokens(msg) + 1) * 11 + 30;
            int offset = (204 - height) >> 1;
            drawDialogBox(graphics, 28, offset, 160-40, height, 0, leftLine, 1, true);
            // The full 176x204 clip is set again before drawing the message text.
            graphics.setClip(0, 0, 176, 204);
            drawTextAligned(msg, 88, offset + 21 + 11, 2, 1, false);
            if (keyState != 0) {
                setState(61);
                return;
            }
            break;
        }
        case 48:
            if ((keyState & 0x400040) != 0)
            {
                (scrollPosition == 0 ? indexArrayA : history)[7]--;
                redraw = false;
            }
            updateMeters();
            if ((keyState & 0x400040) != 0)
            {
                int todo = history[5] == 1 ? 6 : 10;
                if (scrollPosition == 0)
                {
                    if (indexArrayA[7] == 17)
                    {
                        difficulty = (byte) (difficulty | 2);
                    }
                    // Each 2 steps away from 17 lose one point. For example, 17 gives 5 and 21
                    // gives 3. The result goes negative from 12 steps away.
                    bounce = (byte) (5 - (Math.abs(indexArrayA[7] - 17) >> 1));
                    damageTaken += bounce;
                    indexArrayA[12] = 2;
                    scrollPosition = history[7] >= todo - 6 ? 1 : 2;
                }
                else
                {
                    int dist = Math.abs(history[7] - todo);
                    if (dist == 0)
                    {
                        if ((difficulty & 2) != 0)
                        {
                            damageTaken += 5;
                        }
                        keyUp = 5;
                        difficulty = (byte) (difficulty | 1);
                    }
                    else
                    {
                        if (dist == 1)
                        {
                            difficulty = (byte) (difficulty | 4);
                        }
                        // Penalty doubles with distance and is capped at 3 steps: dist 1 gives -2,
                        // dist 2 gives -4, and 3 or more gives -8.
                        keyUp = (byte) -(1 << Math.min(dist, 3));
                    }
                    history[12] = 2;
                    bonusPoints = 14;
                    stepCounter = 0;
                    setState(1);
                }
            }
            // This is skipped once setState(1) has run this frame, so a finished phase is not
            // scored twice.
            if (gameState != 1 && isAnimationDone(history))
            {
                if (scrollPosition != 2)
                {
                    int tmp = history[5] == 1 ? 2 : 1;
                    queueAnimation(history, tmp, false);
                    if (scrollPosition == 1)
                    {
                        scrollPosition = 2;
                    }
                }
                else
                {
                    keyUp = -8;
                    damageTaken -= 10;
                    bonusPoints -= 5;
                    stepCounter = 0;
                    setState(1);
                }
            }
            resetMeters();
            return;
        case 54:
            drawStageTitle();
            return;
        case 61:
            if (gameMode == 5) {
                drawCardList(3, 20, 75, false);
            }

            // The screen is switched and drawn once. Later frames with screenMode 2 fall through.
            if (screenMode != 2)
            {
                switchScreen(2);
                drawScrollItem(3, 113, 58, gameMode == 5 ? 39 : 81, 0, false);
                restorePreviousGraphics();
                return;
            }
            break;
        case 62:
            finishWipeOut();
            return;
        case 63:
            updateIntroWipe();
            break;
        default:
            break;
        }
    }

    /**
     * This blacks out the 24-pixel bars at the top and bottom of the 176x204 screen. The clip is
     * left on the 156-row band between them (24 + 156 + 24 = 204), so later drawing cannot touch
     * the bars.
     */
    private static void clearHud() {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 24);
        graphics.fillRect(0, 180, 176, 24);
        graphics.setClip(0, 24, 176, 156);
    }

    private static void resetGame()
    {
        menuLabels = null;
        statusText = null;
        menuOptions = (String[][]) null;
        cursor[0] = 0;
        redraw = false;
        setScreenMode(0);
        releaseResource(191);
        releaseResource(192);
        sprites[24] = null;
        refreshResources();

        // timer holds the state to return to. Returning to 48 grants 5 bonus points.
        if (timer == 48)
        {
            bonusPoints += 5;
        }
        // The step counter is restored from frameCounter before the state is re-entered.
        stepCounter = frameCounter;
        setState(timer);
    }

    private static void initSession()
    {
        activeSlot = -1;
        activeTeamIndex = firstTeam;
        anchorY = secondTeam;
        // secondTeam of 0 turns on the summaryShown paths, such as tryAutoMove and state 17.
        summaryShown = anchorY == 0;
        paused = false;
        firstRun = false;
        // Each field array has two entries, one per index 0 and 1, and starts at -1.
        fieldTileData = new byte[]{-1, -1};
        fieldMarkData = new byte[]{-1, -1};
        fieldFlagData = new byte[]{-1, -1};
        fieldMoveData = new byte[]{-1, -1};
        currentPlayer = new byte[2];
        scores = new short[2];
        eventBuffer = new byte[20];
        activeActor = null;
        ballsCount = 0;
        ballsOnBase = 0;
        outCount = 0;
        // Rounds count from 1, while the ball and out counters count from 0.
        roundCount = 1;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        cameraSteps = 0;
        velocityX = 0;
        velocityY = 0;
        pendingRefresh = false;
        dirty = false;
        ascending = false;
        needsRefresh = false;
        bonusActive = false;
        teamFlags = new byte[2];
        extraCount = 0;
        Actor.pointGain = 0;
        slotStates = new byte[3];
        activeSlots = new byte[3];
        actionCount = 0;
    }

    private static void unloadLevel(boolean clearLevelData)
    {
        releaseEffects();
        // Slot 0 of units is never released here. Only slots 1 to 15 are cleared.
        for (int i = 1; i < 16; i++)
        {
            if (units[i] != null)
            {
                removeSprite(units[i].attributes);
                units[i] = null;
            }
        }
        awayTeam = null;
        playerSprite = null;
        sprites[4] = null;
        if (layoutRects != null)
        {
            for (int i = 0; i < layoutRects.length; i++)
            {
                removeSprite(layoutRects[i]);
            }
            layoutRects = (int[][]) null;
        }
        removeSprite(cursorPixels);
        removeSprite(leftBarValues);
        removeSprite(levelHits);
        cursorPixels = null;
        leftBarValues = null;
        levelHits = null;
        removeSprite(pathData);
        pathData = null;
        isDialogOpen = false;
        removeSprite(ballPath);
        ballPath = null;
        removeSprite(flagsArray);
        flagsArray = null;
        removeSprite(colBuffer);
        colBuffer = null;
        cameraTarget = null;
        unitStats = (short[][]) null;
        playerStats = (short[][]) null;
        labels = null;
        indexTable = null;
        labelTable = null;
        textTable = null;
        // With false, equipSlots, ammo, rosterData and dataBlocksB survive the unload.
        if (clearLevelData)
        {
            equipSlots = (byte[][]) null;
            ammo = null;
            rosterData = (byte[][]) null;
            dataBlocksB = (byte[][]) null;
        }
        hud = null;
        frontLayer = null;
        gameState = 0;
        selectedIndex = -1;
        releaseResource(25);
        releaseResource(26);
        backLayer = null;
        releaseResource(183);
        sprites[6] = null;
        releaseResource(193);
        // sprites[2] is kept and reconfigured instead of released.
        sprites[2].configure(1, 0, -1, false);
        sprites[2].configure(2, 0, 55, false);
        // This runs after all releases, so the freed resources are processed together.
        refreshResources();
    }

    public static void moveCameraTo(int x, int y, Actor target, boolean animate)
    {
        int targetX;
        int offsetY;
        cameraFollow = animate;
        // pick the camera offset from the direction of (x, y)
        if (x == 0 && y == 0)
        {
            // A zero direction never animates a follow, even when animate is true, and uses the
            // centred offset pair.
            cameraFollow = false;
            targetX = 11264;
            offsetY = 13056;
        }
        else if (x == 0)
        {
            if (y > 0)
            {
                targetX = 11264;
                offsetY = 5120;
            }
            else
            {
                targetX = 11264;
                offsetY = 20992;
            }
        }
        else if (y == 0)
        {
            targetX = x > 0 ? 4480 : 18048;
            offsetY = 13056;
        }
        else
        {
            // x is nonzero on this path, so the division is safe. abs_tan is |y/x| scaled by 128.
            // Above 256 means steeper than 2:1 and picks the vertical offset; 64 to 256 picks the
            // diagonal; below 64 picks the horizontal. For example, x=10, y=3 gives 384/10 = 38,
            // which is horizontal.
            int abs_tan = Math.abs((y << 7) / x);
            if (y > 0)
            {
                if (x > 0)
                {
                    if (abs_tan > 256)
                    {
                        targetX = 11264;
                        offsetY = 5120;
                    }
                    else if (abs_tan > 64)
                    {
                        targetX = 4480;
                        offsetY = 5120;
                    }
                    else
                    {
                        targetX = 4480;
                        offsetY = 13056;
                    }
                }
                else if (abs_tan > 256)
                {
                    targetX = 11264;
                    offsetY = 5120;
                }
                else if (abs_tan > 64)
                {
                    targetX = 18048;
                    offsetY = 5120;
                }
                else
                {
                    targetX = 18048;
                    offsetY = 13056;
                }
            }
            else if (x > 0)
            {
                if (abs_tan > 256)
                {
                    targetX = 11264;
                    offsetY = 20992;
                }
                else if (abs_tan > 64)
                {
                    targetX = 4480;
                    offsetY = 20992;
                }
                else
                {
                    targetX = 4480;
                    offsetY = 13056;
                }
            }
            else if (abs_tan > 256)
            {
                targetX = 11264;
                offsetY = 20992;
            }
            else if (abs_tan > 64)
            {
                targetX = 18048;
                offsetY = 20992;
            }
            else
            {
                targetX = 18048;
                offsetY = 13056;
            }
        }
        int finalY = offsetY;
        // This is cleared first so that a snap or an out-of-range move leaves no stale animation
        // queued.
        pendingTarget = null;
        if (animate)
        {
            // When animate is true, target must be non-null.
            int dx = target.posX - targetX;
            int dy = target.posY - finalY;
            cameraSteps = 8;
            // Positions are fixed point with 7 fraction bits, hence cameraX << 7. The remaining
            // distance is split evenly over 8 steps, and the integer division drops any remainder.
            velocityX = (dx - (cameraX << 7)) / cameraSteps;
            velocityY = (dy - (cameraY << 7)) / cameraSteps;
            // A total move under 512 (4 pixels at this scale) on both axes is not animated.
            // cameraSteps is zeroed and the camera snaps to the target below.
            if (Math.abs(cameraSteps * velocityX) >= 512 || Math.abs(cameraSteps * velocityY) >= 512)
            {
                if (cameraFollow)
                {
                    cameraTarget = target;
                    activeX = cameraTarget.posX;
                    activeY = cameraTarget.posY;
                }
                else
                {
                    activeX = cameraX << 7;
                    activeY = cameraY << 7;
                    cameraOffsetX = 0;
                    cameraOffsetY = 0;
                }
                pendingTarget = target;
                pendingOffsetX = targetX;
                pendingOffsetY = finalY;
                return;
            }
            cameraSteps = 0;
        }
        cameraOffsetX = targetX;
        cameraOffsetY = finalY;
        cameraTarget = target;
    }

    /**
     * count must be at least 1, because actorSprites[0] becomes the camera target.
     */
    private static void initSprites(int count, int x, int y)
    {
        actorSprites = new Actor[count];
        for (int i = 0; i < count; i++)
        {
            actorSprites[i] = new Actor(17, x, y, 0, 0, false, false);
        }
        currentActorIndex = 0;
        ballCount = 1;
        // ballCount is the next ring slot to use. With one sprite it wraps to 0 at once.
        if (count == 1)
        {
            ballCount = 0;
        }
        cameraTarget = actorSprites[currentActorIndex];
        moveCameraTo(0, 0, actorSprites[currentActorIndex], false);
    }

    /**
     * This reuses actorSprites as a ring. With 3 sprites, successive calls use slots 1, 2, 0, 1
     * and so on, and the camera animates to each one.
     */
    private static void queueSprite(int x, int y)
    {
        currentActorIndex = ballCount;
        actorSprites[currentActorIndex].posX = x;
        actorSprites[currentActorIndex].posY = y;
        moveCameraTo(0, 0, actorSprites[currentActorIndex], true);
        ballCount = currentActorIndex + 1;
        if (ballCount >= actorSprites.length) {
            ballCount = 0;
        }
    }

    private static void freeSprites()
    {
        // This does nothing when the sprites were never created or were already freed. Every
        // element must be non-null.
        if (actorSprites == null)
        {
            return;
        }
        for (int i = 0; i < actorSprites.length; i++)
        {
            actorSprites[i].release();
        }
        actorSprites = null;
    }

    private static boolean tryAutoMove()
    {
        boolean moved = false;

        if (summaryShown)
        {
            int idx = 9 + ammo[1];
            // When ammo[1] is -1, idx is 8. The ratio is stat 25 scaled by 128 over five times
            // stat 6. For example, 190 * 128 / (10 * 5) = 486, which is not below 38.
            if ((ammo[1] == -1 || playerStats[idx][21] > 5 ||
                (playerStats[idx][25] << 7) / (playerStats[idx][6] * 5) < 38)
                && dataBlocksB != null && dataBlocksB[1] != null)
            {
                byte candidateIndex = -1;
                byte maxChance = -1;
                for (byte i = 0; i < dataBlocksB[1].length; i++)
                {
                    // The strict > keeps the first slot holding the largest value.
                    if (dataBlocksB[activeTeamIndex][i] > maxChance)
                    {
                        candidateIndex = i;
                        maxChance = dataBlocksB[activeTeamIndex][i];
                    }
                }
                if (ammo[1] != -1)
                {
                    resolveSlotPair(activeTeamIndex, anchorY);
                }
                equipSlots[1][findWeightIndex(1)] = (byte) maxChance;
                // ammo[1] stores the chosen value minus 11, and it is used again below as an
                // offset from row 9.
                byte newAmmo = (byte) (maxChance - 11);
                byte oldAmmo = ammo[1];
                ammo[1] = newAmmo;
                // The counter in column 26 carries over from the previous row to the new one.
                playerStats[9 + newAmmo][26] = (short) (playerStats[9 + oldAmmo][26] + 1);
                unitStats[20 + maxChance][18]++;
                teamFlags[1] = 0;

                updateCell();
                redrawSpriteIfChanged(activeTeamIndex,
                        playerStats[currentGroupIndex][16], 0);
                dataBlocksB[1] = popPathStep(dataBlocksB, 1, candidateIndex);
                units[1].selectUnitType(1);
                setupScreen(5);
                moved = true;
            }
        }
        else if (unitStats[equipSlots[1][currentPlayer[1]]][10] == 1 && ammo[1] != -1)
        {
            // This works out to playerStats[...][6] * 2. For example, 7 gives 70 / 5 = 14.
            int avgDist = (playerStats[ammo[1]][6] * 5 << 1) / 5;
            // Shifts bind looser than subtraction, so this reads roundCount >= (maxTurns - 1) * 2.
            // With maxTurns 9 the limit is 16. && binds tighter than ||, so the null checks apply
            // to both alternatives.
            if ((roundCount >= maxTurns - 1 << 1 || roundCount >= 14 &&
                    (Math.abs(scores[0] - scores[1]) <= 4 ||
                        playerStats[ammo[1]][25] < avgDist))
                && rosterData != null && rosterData[1] != null && dataBlocksB[1] != null)
            {
                int maxValue = 0;
                int maxIndex = 0;
                for (int j = 0; j < rosterData[1].length; j++)
                {
                    // + binds tighter than >>, so this is the mean of stats 12 and 11, rounded
                    // down.
                    int rate = unitStats[rosterData[1][j]][12] +
                                      unitStats[rosterData[1][j]][11] >> 1;
                    // The strict > keeps the first of equal rates. If no rate is positive, index 0
                    // is used.
                    if (rate > maxValue)
                    {
                        maxValue = rate;
                        maxIndex = j;
                    }
                }
                equipSlots[1][currentPlayer[1]] = rosterData[1][maxIndex];
                unitStats[equipSlots[1][currentPlayer[1]]][10] = 1;
                unitStats[equipSlots[1][currentPlayer[1]]][18]++;
                countMatchingPlayers();
                rosterData[1] = popPathStep(rosterData, 1, maxIndex);
                resolveSlotPair(activeTeamIndex, anchorY);
                ammo[1] = -1;
                setupScreen(4);
                moved = true;
            }
        }
        // Either branch taking a move restarts the step counter and the 3000 countdown.
        if (moved)
        {
            stepCounter = 0;
            countdown = 3000;
        }
        return moved;
    }

    private static Sprite loadAnimation(int id, int extra, boolean flag)
    {
        Sprite spr = new Sprite();
        // The resource is loaded, parsed into the sprite, and released again. The sprite keeps
        // only what load reads from the bytes.
        loadResource(id);
        refreshResources();
        spr.load((byte[]) resourceTable[id], 0);
        spr.backGraphics = flag;
        releaseResource(id);
        // These ids get the angle-table transform.
        if (id == 5 || id == 38 || id == 31 ||
             id == 29 || id == 39 || id == 18 ||
             id == 35 || id == 11)
        {
            spr.transformMode = 6;
            spr.transformParam = 65;
            spr.transformTable = angleTable;
        }
        spr.variant = extra;
        // These ids start from frame 0.
        if (id == 5 || id == 38 || id == 18 ||
             id == 35 || id == 11 || id == 7 ||
             id == 17 || id == 18 || id == 1 ||
             id == 9 || id == 32 || id == 10)
        {
            spr.frame = 0;
            spr.reset();
        }
        refreshResources();
        return spr;
    }

    /**
     * There is only one saved clip. A second saveClip before restoreClip overwrites the first.
     */
    private static void saveClip(Graphics g)
    {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    private static void restoreClip(Graphics g)
    {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void updateSpriteStats()
    {
        short[] stats = unitStats[activeActor.unitIndex];
        // statsAlias refers to the same array, so both updates land on unitStats of the active
        // actor's unitIndex.
        short[] statsAlias = stats;
        stats[25] += Actor.pointGain;
        statsAlias[24]++;
        // Only units slots 10 to 13 take the hit.
        for (int i = 10; i < 14; i++)
        {
            if (units[i] != null)
            {
                applyHit(units[i], true);
            }
        }
    }

    private static void loadStage()
    {
        // gameMode 4 reads record 12; every other mode reads 7.
        byte[] data = readSaveRecord(gameMode == 4 ? 12 : 7);
        // The boards are allocated before copyLevelData fills them.
        allocateBoards();
        copyLevelData(data, false);
        System.gc();
    }

    private static void loadMapData()
    {
        // Without a saved slot 4, levelData is left as it was.
        if (isSlotSaved(4))
        {
            byte[] data = readSaveRecord(4);
            int idx = 0;
            // The record must hold bonusCount * 15 * 5 bytes, read in k, i, j order. For example,
            // bonusCount 2 needs 150 bytes.
            levelData = new byte[bonusCount][15][5];
            for (int k = 0; k < bonusCount; k++)
            {
                for (int i = 0; i < 15; i++)
                {
                    for (int j = 0; j < 5; j++)
                    {
                        levelData[k][i][j] = data[idx++];
                    }
                }
            }
            System.gc();
        }
    }
}
