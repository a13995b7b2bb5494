import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {

    public static Object[] assets; private static int[] scratchInts; private static Player musicPlayer; private static Player musicPlayer2; private static int currentSoundId = -1; public static int frameDelay = 40; public static int frameCount;
    public static int[][] levelTiles = new int[15][]; public static int columnCount;
    public static byte[] glyphMap; public static byte hitMask, dirtyFlag;
    public static int cursorX, gameSeason, bufferWidth;
    public static int cursorY, cachedY, ballCount3; public static int clipOffsetX, clipOffsetY; public static int[][] pathTable = computeCurveCoeffs(((GameScreen) null).ranges); public static int[][] awayLineup = computeCurveSlopes(((GameScreen) null).ranges);
    public static int blinkCounter, frameCounter;
    public static int gameState, phase; public static int[] cursor = new int[2];
    public static int[] angleTable = new int[390];
    public static Actor playerSprite, awayTeam, renderer;
    public static Sprite[] sprites = new Sprite[36]; public static byte difficulty, keyUp, bounce; public static int pendingSlot = -1;
    public static int tier;
    public static boolean summaryShown, paused, needsRedraw; public static int pendingAction = -1;
    public static Actor activeActor;
    public static int bonusCounter; public static boolean dirty;
    public static short[][] unitStats, playerStats; public static String[] labels, labelTable, textTable; public static byte[][] equipSlots; public static int activeTeam, currentGroupIndex, bonusA, bonusB; public static Sprite backLayer; public static int[] indexArrayA, indexArrayC; public static byte[] currentPlayer;
    public static int countdownTicks, aimMode, difficultyLevel = 1, countA, remainingLoops, revealStep, boardY;
    public static int countdown; public static boolean fadeOutDone = false, activeFlag; public static boolean canRedraw = true, allowInput = false; public static boolean needsRedraw2;
    public static int attackType, lineStartX, ballCount2; public static boolean changedFlag;
    public static int[] cursorPixels, leftBarValues, levelHits; public static int leftBarFrame, levelHitsFrame, cardWidth, busyCount;
    public static int[] animStates; public static int outCount, maxTurns; public static short[] scores; public static byte[] activeSlots; public static Actor activeSprite; public static int sceneTimer;
    public static int  cachedHeaderColor, headerOffset;
    public static int bossHealth; public static Sprite arrowSprite2; public static boolean isDialogOpen; public static int[] savedInputState = new int[5]; public static int canUnlockBits;
    public static boolean canUnlock; public static int boxX, keyState, lastKeyState, heldKeys, menuCursor, menuScroll, menuSize, gameSpeed = 8, activeTab = 0, activeRow = 0, activeSlot = 0, animPhase; public static int backgroundScroll; public static int scrollTarget, scrollStep; public static String statusText; public static int transitionTimer;
    public static byte[] bufA, awaySlots; public static int bestPlayerIndex, bonus2; public static Graphics graphics; public long lastFrameTime;
    public static int frameMillis; public static Actor[] units; public static Random random;


    private static void updateInPlay() {
        allowInput = !isDialogOpen;
        if (awayTeam.needsRedraw|| playerSprite.needsRedraw) {
            awayTeam.needsRedraw = false;
            awayTeam.dirtyFlag = false;
            playerSprite.needsRedraw = false;
            playerSprite.dirtyFlag = false;
        }
        // The 2000 ms grace is refilled on every frame while Actor.pendingCount is positive and
        // any of the first three activeSlots is set. It only starts running down once those clear.
        // Tier 5 never refills it and ends on renderer flags instead.
        countdown = tier != 5
                && Actor.pendingCount > 0
                && (activeSlots[0] != 0 || activeSlots[1] != 0 || activeSlots[2] != 0)
                ? 2000 : countdown - frameMillis;
        if ((tier == 5
                        && ((renderer.flags & 0x1) == 0 || (renderer.flags & 0x400) != 0)
                        && !needsRedraw2
                        && !isDialogOpen)
                || (tier != 5 && countdown <= 0)) {
            // A tie leads to state 38, because only a strictly higher scores[0] gives 37. Every
            // place here that picks between 37 and 38 uses this rule.
            if (tier == 5 || outCount <= 2) {
                startTransition();
            } else if (activeFlag) {
                updateCamera(88, 102);
                if (!needsRedraw2) {
                    setState(scores[0] > scores[1] ? 37 : 38);
                }
                canRedraw = true;
                return;
            } else {
                setState(10);
            }
            canRedraw = false;
            return;
        }
        // Sprites 1 to 6 appear on the tick equal to getPrimaryRating, and 7 to 9 on the tick
        // equal to getSecondaryRating. After that, -1 stops the counting. A rating the counter has
        // already passed never matches.
        if (tier != 5 && countdownTicks >= 0) {
            countdownTicks++;
            if (countdownTicks == Actor.getPrimaryRating()) {
                initSprites(1, 6);
            }
            if (countdownTicks == Actor.getSecondaryRating()) {
                initSprites(7, 9);
                countdownTicks = -1;
            }
        }
        blinkCounter++;
        updateCamera(88, 102);
        if (changedFlag && !summaryShown && (renderer.flags & 0x101) != 0) {
            graphics.setClip(0, 0, 176, 204);
            graphics.setColor(0xffffff);
            // Actor positions carry 7 fraction bits, so shifting by 7 gives pixels, e.g. 80640 >>
            // 7 = 630, before the camera offset is taken off.
            graphics.drawLine(
                    lineStartX - clipOffsetX, ballCount2 - clipOffsetY,
                    (Actor.cursorX >> 7) - clipOffsetX, (Actor.cursorY >> 7) - clipOffsetY);
        }
        if (summaryShown) {
            if ((keyState & 256) != 0) {
                applyToSprites(1, false);
                return;
            }
            if ((keyState & 1024) != 0) {
                applyToSprites(2, false);
                return;
            }
        } else {
            int selectedIndex;
            // With difficultyLevel 1 the last clause needs flag 256 clear while the second clause
            // needs it set. So selectCurrentSprite is reached only at other difficulty levels.
            if ((selectedIndex = findSelectedIndex()) == 0
                    && (renderer.flags & 256) != 0
                    && keyState != 0
                    && (difficultyLevel != 1
                            || (difficultyLevel == 1 && (renderer.flags & 256) == 0))) {
                selectCurrentSprite();
            }
            drawPointer(0);
        }
    }

    /**
     * Builds the two bar animations that animateStageIntro draws every frame, so it has to run
     * first.
     */
    private static void prepareEndSequence() {
        allowInput = false;
        if (gameState == 40) {
            int counter;
            if (tier == 5) {
                remainingLoops = 4;
                lockResource(212);
            } else {
                // Bit 1 of bonus2 with a home lead gives four loops and starts blinkCounter at 0.
                // Otherwise there are no loops and blinkCounter starts at 30, so state 41 passes
                // its 30 frame wait at once.
                if ((bonus2 & 1) != 0 && scores[0] > scores[1]) {
                    lockResource(216);
                    counter = 4;
                    blinkCounter = 0;
                } else {
                    lockResource(215);
                    counter = 0;
                    blinkCounter = 30;
                }
                remainingLoops = counter;
                lockResource(211);
            }
            lockResource(188);
        }
        leftBarValues = createAnimation(12, 17);
        int[] bar;
        int startY;
        int endY;
        if (gameState == 40) {
            bar = leftBarValues;
            startY = 88;
            endY = 107;
        } else {
            bar = leftBarValues;
            startY = 88;
            endY = 102;
        }
        setAnimPosition(bar, startY, endY);
        leftBarValues[7] = 8;
        leftBarValues[10] = 0;
        leftBarValues[6] = -1;
        levelHits = createAnimation(12, 17);
        setAnimPosition(levelHits, 44, 110);
        configureAnimation(levelHits, 0, false);
        // Taking abs after the remainder keeps the frame in 0 to 2 for every int.
        // Integer.MIN_VALUE % 3 is -2, while abs applied first would leave MIN_VALUE negative.
        leftBarFrame = Math.abs(random.nextInt() % 3);
        levelHitsFrame = Math.abs(random.nextInt() % 3);
        int nextState;
        // Only state 32 continues to 33; every other caller continues at 41.
        if (gameState == 32) {
            resetSprites(false);
            configureAnimation(awayTeam.attributes, 4, false);
            remainingLoops = 1;
            playAnimation(animStates, 3);
            attackType = 1;
            lockResource(191);
            nextState = 33;
        } else {
            leftBarValues[10] = 1;
            levelHits[10] = 1;
            nextState = 41;
        }
        gameState = nextState;
        clipOffsetX = 0;
        clipOffsetY = 0;
        revealStep = 0;
        needsRedraw = false;
        loadResources2();
    }

    private static void animateStageIntro() {
        allowInput = false;
        int startOffset = 0;
        blinkCounter++;
        // visibleHeight grows one pixel per frame up to 60, sliding the panel from y -60 to 0 and
        // widening the clip with it.
        int visibleHeight = Math.min(blinkCounter, 60);
        graphics.setClip(0, 0, 176, visibleHeight);
        drawPanelFrame(graphics, 0, -60 + visibleHeight);
        drawPanel(true, 204 + visibleHeight);
        if (gameState == 33) {
            drawMessage(visibleHeight);
            // cursorPixels slides in from the right 3 px per frame, e.g. x 116 at frame 20.
            setAnimPosition(cursorPixels, 176 - blinkCounter * 3, 113 + visibleHeight);
            updateAndDrawSprite(cursorPixels, graphics);
            awayTeam.attributes[3] = (short) (125 + visibleHeight);
            updateAndDrawSprite(awayTeam.attributes, graphics);
        }
        if (remainingLoops > 0) {
            sprites[17].frame = leftBarFrame;
            updateAndDrawSprite(leftBarValues, graphics);
            sprites[17].frame = levelHitsFrame;
            updateAndDrawSprite(levelHits, graphics);
            // remainingLoops drops only when the levelHits animation completes; the left bar just
            // rerolls its frame.
            if (isAnimationDone(levelHits)) {
                levelHitsFrame = Math.abs(random.nextInt() % 3);
                remainingLoops--;
            }
            if (isAnimationDone(leftBarValues)) {
                leftBarFrame = Math.abs(random.nextInt() % 3);
            }
        }
        if (gameState == 33) {
            if (blinkCounter <= 60 && (keyState & 0x10040) == 0) {
                drawHints(67108864, false);
            } else {
                releaseMenuSprites();
                attackType = 1;
                if (activeFlag) {
                    if (scores[0] > scores[1]) {
                        setState(37);
                    } else {
                        setState(38);
                    }
                } else if ((keyState & 0x10040) != 0) {
                    resetGameState();
                    startTransition();
                } else {
                    gameState = 23;
                }
            }
        } else if (gameState == 41) {
            if (blinkCounter > 30) {
                int winner = 0;
                // winner is 1 only with bit 2 of bonus2 set and a strictly higher scores[1]; a tie
                // keeps 0.
                if ((bonus2 & 2) != 0 && scores[1] > scores[0]) {
                    winner = 1;
                }
                Object[] images;
                int imageIndex;
                if (tier == 5) {
                    images = assets;
                    imageIndex = 212;
                } else {
                    images = assets;
                    imageIndex = 211;
                }
                Image image = (Image) images[imageIndex];
                drawFramedPanel(graphics, 18, 42, 140, 150, 0, true);
                Graphics target;
                Image image2;
                int imageX;
                int imageY;
                if (tier == 5) {
                    target = graphics;
                    image2 = image;
                    imageX = 88;
                    imageY = 85;
                } else {
                    target = graphics;
                    image2 = image;
                    imageX = 88;
                    imageY = 91;
                }
                target.drawImage(image2, imageX, imageY, 17);
                resetTextMetrics();
                if (winner == 1 && remainingLoops == 0 && blinkCounter > 120) {
                    drawTextAligned((getString(12320777)), 88, 51, 2, 1, false);
                } else {
                    if (tier == 5) {
                        drawTextAligned(
                                (getString(12320778) + getWinnerName() + (char) 33),
                                88, 50, 2, 1, false);
                    } else {
                        drawTextAligned(
                                (getString(12320776) + labelTable[winner]),
                                88, 51, 2, 1, false);
                    }
                }
                if (remainingLoops == 0 && blinkCounter > 120) {
                    revealStep++;
                    if (tier == 5) {
                        graphics.setClip(0, 0, 176, 204);
                    } else {
                        int clipX;
                        Graphics clipTarget;
                        int clipY;
                        int clipW;
                        int clipH;

                        if (revealStep > 10) {
                            clipX = 0;
                            clipY = 0;
                            clipTarget = graphics;
                            clipW = 176;
                            clipH = 204;
                        } else {
                            clipX = 0;
                            // The clip band opens around row 102, growing by 10 px up and 21 px in
                            // height per step. For example, step 5 gives y 52 and height 105.
                            // After step 10 the whole 176 by 204 screen is used.
                            clipY = 102 - 10 * revealStep;
                            clipTarget = graphics;
                            clipW = 176;
                            clipH = 21 * revealStep;
                        }
                        clipTarget.setClip(clipX, clipY, clipW, clipH);
                        drawEndScreen(winner == 0);
                    }
                    if (revealStep > 10) {
                        updateAndDrawSprite(indexArrayC, graphics);
                        String label;
                        int labelX;
                        int labelY;
                        if (tier != 5) {
                            label = getString(12255282);
                            labelX = 88;
                            labelY = 193;
                        } else {
                            label = getString(12255282);
                            labelX = 88;
                            labelY = 164;
                        }
                        drawText(label, labelX, labelY, 2, 1, graphics);
                        if (keyState != 0) {
                            unlockResource(212);
                            unlockResource(211);
                            unlockResource(188);
                            releaseMenuSprites();
                            rebuildLayout();
                        }
                    }
                }
            }
            // A key in mask 0x10040 sets blinkCounter to 120 and clears remainingLoops. The next
            // frame's increment then passes the 120 test and the reveal starts at once.
            if (blinkCounter < 120 || remainingLoops > 0) {
                graphics.setClip(0, 0, 176, 204);
                drawHints(67108864, false);
                if ((keyState & 0x10040) != 0) {
                    blinkCounter = 120;
                    remainingLoops = 0;
                }
            }
        }
        canRedraw = false;
    }

    /**
     * Both animations are removed and the fields nulled, so nothing may draw them after this call.
     */
    private static void releaseMenuSprites() {
        removeSprite(leftBarValues);
        leftBarValues = null;
        removeSprite(levelHits);
        levelHits = null;
        loadResources2();
    }

    private static void enterBossStage() {
        allowInput = false;
        if (!summaryShown && activeFlag) {
            setState(scores[0] > scores[1] ? 37 : 38);
            canRedraw = false;
            return;
        }
        // Start position in pixels is 66816 >> 7 = 522 and 52928 >> 7 = 413.
        activeSprite.posX = 66816;
        activeSprite.posY = 52928;
        activeSprite.role = 3;
        activeSprite.heading = 4;
        activeSprite.changeHeading();
        activeSprite.action = 4;
        moveCameraTo(0, 0, activeSprite, false);
        countdown = 2000;
        resetSprites(true);
        units[2].dirtyFlag = false;
        gameState = 24;
    }

    private static void updateCountdown() {
        allowInput = false;
        countdown -= frameMillis;
        // Ends on the same countdown field that updateInPlay uses, or early on a key in mask
        // 0x10040.
        if (countdown > 0 && (keyState & 0x10040) == 0) {
            updateCamera(88, 102);
            drawHints(67108864, false);
            return;
        }
        resetGameState();
        startTransition();
        unlockResource(191);
        loadResources2();
    }

    private static void resetGameState() {
        updateMainState2();
        clearActors();
    }

    // The first 1024 request only marks bit 0x1000 and is not shown.
    private static boolean tryUnlockItem(int itemIndex, int flagBit, int x, int y) {
        if (flagBit == 1024 && (canUnlockBits & 0x1000) <= 0) {
            canUnlockBits |= 0x1000;
            return false;
        }
        // The prompt shows only while the bit is still clear in canUnlockBits. Once
        // handleUnlockPrompt adds it, that flag is never prompted again.
        if (canUnlock && (canUnlockBits & flagBit) <= 0) {
            if (gameState == 18 || gameState == 21) {
                drawBox(0);
            }
            // Slots 0 to 4 hold the resource id, the flag, the position and the state to return
            // to. handleUnlockPrompt and resumeAfterUnlock read them back.
            savedInputState[0] = itemIndex;
            savedInputState[1] = flagBit;
            savedInputState[2] = x;
            savedInputState[3] = y;
            savedInputState[4] = gameState;
            if (flagBit == 1024) {
                playAnimation(playerSprite.attributes, 7);
                // Bit 0 of attribute 8 is cleared for the prompt. It is set again on confirm only
                // when cooldownLeft is 1.
                playerSprite.attributes[8] &= -2;
            } else if (flagBit == 512) {
                playAnimation(indexArrayA, 3);
            }
            setState(39);
            return true;
        }
        return false;
    }

    private static void resumeAfterUnlock() {
        allowInput = false;
        lockResource(savedInputState[0]);
        loadResources2();
        if (phase != 3) {
            setScreenMode(0);
        }
        needsRedraw = false;
        gameState = 12;
    }

    private static void handleUnlockPrompt() {
        if (!needsRedraw || savedInputState[1] == 1024 || savedInputState[1] == 512) {
            setHighlight(true);
            needsRedraw = true;
        }
        // Only keys in mask 0x400040 close the prompt. The flag is recorded before the state
        // switch, so tryUnlockItem refuses it afterwards.
        if ((keyState & 0x400040) != 0) {
            if (savedInputState[1] == 512) {
                resetMeters();
            } else if (savedInputState[1] == 1024) {
                playAnimation(playerSprite.attributes, 1);
                playerSprite.attributes[8] |= playerSprite.cooldownLeft == 1 ? 1 : 0;
            }
            canUnlockBits |= savedInputState[1];
            unlockResource(savedInputState[0]);
            loadResources2();
            needsRedraw = false;
            setState(savedInputState[4]);
        }
        canRedraw = false;
    }

    private static void moveToNextStage() {
        Actor candidate;
        // Column 25 of the outgoing unit is incremented before activeSprite switches to the
        // candidate.
        if ((candidate = findStrongestSprite()) != null && candidate.role == 3 && countRanksBelow(candidate) > 2) {
            unitStats[activeSprite.unitIndex][25]++;
            activeSprite = candidate;
        }
        resetState(true);
        resetSprites(true);
        moveCameraTo(0, 0, activeSprite, false);
        Actor.turnStarted = true;
        blinkCounter = 0;
        activeSprite.dirtyFlag = true;
        setState(11);
    }

    private static void updateIntroDelay() {
        updateCamera(88, 102);
        // When the first operand holds, blinkCounter is incremented even if activeFlag alone
        // decides the result. Counting begins only once blinkCounter is nonzero or activeSprite
        // has flag 4. It then ends after 10 frames with busyCount at or below zero.
        if ((blinkCounter != 0 || (activeSprite != null && (activeSprite.flags & 4) != 0))
                && (++blinkCounter >= 10 && busyCount <= 0 || activeFlag)) {
            checkFinish(false);
            if (activeFlag) {
                canRedraw = false;
                setState(scores[0] > scores[1] ? 37 : 38);
                return;
            }
            startTransition();
        }
    }

    private static void clearInputFlags() {
        allowInput = false;
        canRedraw = false;
    }

    private static void startNewGame() {
        allowInput = false;
        resetState(true);
        renderer.needsRedraw = false;
        renderer.dirtyFlag = false;
        // renderer is placed at pixel 630, 450 (80640 >> 7, 57600 >> 7).
        renderer.posX = 80640;
        renderer.posY = 57600;
        renderer.flags = 0;
        clearMoved();
        clearSelections();
        // Only units 1 to 9 are reset; index 0 is left as it is.
        for (int i = 1; i <= 9; ++i) {
            units[i].animState = 0;
            units[i].posX = 0;
            units[i].posY = 0;
        }
        // Team x positions mirror around 80640: 149760 + 11520 and 97792 + 63488 both equal
        // 161280.
        placeUnitAt(2, activeTeam == 0 ? 149760 : 11520, 14080);
        needsRedraw = false;
        canRedraw = true;
        fadeOutDone = true;
        blinkCounter = 0;
        summaryShown = true;
        pendingSlot = 54;
    }

    private static void runCutsceneScript() {
        allowInput = false;
        canRedraw = true;
        graphics.setClip(0, 0, 176, 204);
        updateCamera(88, 102);
        // Each case fires on exactly one frame number, so the script relies on blinkCounter rising
        // by one per call. At 310 the counter is set to 0 before the increment below and ends at
        // 1. The skip key sets it to 0 after the increment.
        switch (blinkCounter) {
            case 5:
                queueSprite(activeTeam == 0 ? 149760 : 11520, 51840);
                break;
            case 17:
                queueSprite(activeTeam == 0 ? 97792 : 63488, 68736);
                break;
            case 35:
                units[7].posX = 39040;
                units[7].posY = 25216;
                units[8].posX = 80512;
                units[8].posY = 19456;
                units[9].posX = 122496;
                units[9].posY = 25216;
                units[3].placeWithDefault(108288, 48256);
                break;
            case 40:
                units[4].placeWithDefault(80640, 39040);
                break;
            case 45:
                units[6].placeWithDefault(73728, 39936);
                break;
            case 50:
                units[5].placeWithDefault(52992, 48256);
                break;
            case 85:
                units[2].placeWithDefault(80640, 62080);
                break;
            case 90:
                units[1].placeWithDefault(80640, 47872);
                moveCameraTo(0, 0, units[1], true);
                break;
            case 200:
                focusOnLevel(2, 3);
                // Offsets 8064 and 8576 are 63 and 67 pixels in fixed point.
                queueSprite(units[7].posX + 8064, units[7].posY + 8576);
                break;
            case 220:
                focusOnLevel(5, 2);
                queueSprite(units[8].posX, units[8].posY + 8576);
                break;
            case 221:
                units[5].moveTo(55296, 45824);
                break;
            case 240:
                focusOnLevel(4, 1);
                queueSprite(units[9].posX - 8064, units[9].posY + 8576);
                break;
            case 241:
                units[4].moveTo(93696, 39936);
                break;
            case 260:
                focusOnLevel(3, 4);
                moveCameraTo(0, 0, units[1], true);
                break;
            case 261:
                units[3].moveTo(104448, 44544);
                break;
            case 280:
                focusOnLevel(2, 5);
                moveCameraTo(0, 0, units[1], true);
                break;
            case 310:
                setState(55);
                blinkCounter = 0;
                break;
        }
        blinkCounter++;
        if ((keyState & 0x410040) != 0) {
            setState(55);
            blinkCounter = 0;
        }
    }

    private static void showSummaryScreen() {
        allowInput = false;
        canRedraw = false;
        if (!needsRedraw) {
            graphics.setClip(0, 0, 176, 204);
            updateCamera(88, 102);
        }
        drawTitledPanel(graphics, 24, 37, 120, 130, 0,
                "^" + labelTable[currentGroupIndex] + " " + getString(12255285), 1, true);
        for (int i = 0; i < 9; ++i) {
            int row;
            // Only one wrap is applied, so rows stay in 0 to 8 only while currentPlayer for the
            // group is at most 8. For example, start 3 with i 7 gives 10, drawn as row 1. A
            // negative sum is clamped to 0, not wrapped.
            if ((row = currentPlayer[currentGroupIndex] + i) > 8) {
                row -= 9;
            } else if (row < 0) {
                row = 0;
            }
            // labels hold 20 entries per group, and equipSlots maps a row to its entry within the
            // group.
            int index = currentGroupIndex * 20 + equipSlots[currentGroupIndex][row];
            drawText((i + 1) + "- " + labels[index], 58, 59 + 11 * i, 2, 0, graphics);
        }
        graphics.setClip(0, 0, 176, 204);
        drawHints(67108864, false);
        // The summary leaves on a key in mask 0x410040, or by itself at frame 40.
        if ((keyState & 0x410040) != 0 || blinkCounter == 40) {
            setState(56);
        }
        blinkCounter++;
    }

    private static void restoreSavedGame() {
        allowInput = false;
        fadeOutDone = false;
        freeSprites();
        // State 5 follows only when activeTeam is not 0; team 0 goes to state 0.
        summaryShown = activeTeam != 0;
        for (int i = 1; i <= 9; ++i) {
            units[i].animState = 0;
            units[i].posX = 0;
            units[i].posY = 0;
        }
        setState(summaryShown ? 5 : 0);
    }

    private static void drawStageTitle() {
        if (blinkCounter >= 120) {
            drawStageLabels();
        }
        drawMapBackground();
        String line1 = "^" + labelTable[activeTeam];
        String line2 = "^" + getString(12255284);
        int width = Math.max(measureText(line1), measureText(line2)) + 12;
        // The shift binds looser than the minus, so this is (176 - width) / 2, e.g. x 38 for width
        // 100.
        drawFramedPanel(graphics, 176 - width >> 1, 175, width, 37, 0, true);
        drawText(line1, 88, 184, 2, 1, graphics);
        drawText(line2, 88, 194, 2, 1, graphics);
        graphics.setClip(0, 0, 176, 204);
        drawHints(67108864, false);
    }

    private static void drawStageLabels() {
        // This translate is undone below, since later drawing in the frame uses screen
        // coordinates.
        graphics.translate(-clipOffsetX, -clipOffsetY);
        for (int i = 1; i <= 9; ++i) {
            // Each label sits 33 px above its unit's pixel position.
            drawText(labels[units[i].unitIndex], units[i].posX >> 7, (units[i].posY >> 7) - 33, 2, 1, graphics);
        }
        graphics.translate(clipOffsetX, clipOffsetY);
    }

    private static void focusOnLevel(int unit, int target) {
        clearMoved();
        units[unit].focused = true;
        renderer.posX = units[unit].posX;
        renderer.posY = units[unit].posY;
        renderer.needsRedraw = true;
        renderer.dirtyFlag = true;
        Actor.player.dirtyFlag = true;
        units[unit].setTarget(target);
    }

    private static void drawMapBackground() {
        // 0x210 and 0x2dc are 528 and 732 pixels, so the two frames sit 204 px apart at row 508.
        backLayer.drawFrame(graphics, 0, 0x210 - clipOffsetX, 0x1fc - clipOffsetY, 0, 0, 0);
        backLayer.drawFrame(graphics, 1, 0x2dc - clipOffsetX, 0x1fc - clipOffsetY, 0, 0, 0);
    }

    private static void returnToTitle() {
        allowInput = false;
        // For tier 5, rebuildLayout runs both before and after the switch to state 58.
        if (tier == 5) {
            rebuildLayout();
        }
        canRedraw = false;
        needsRedraw = false;
        lockResource(191);
        loadResources2();
        statusText = getString(12255286);
        setState(58);
        blinkCounter = 0;
        if (tier == 5) {
            rebuildLayout();
        }
    }

    /**
     * Pages are 0 for the board, 1 and 2 for the two cards, and 10/11 and 20/21 for the bonusA and
     * bonusB tables. Key 0x8000 maps 10 and 20 back to 1 and 2, otherwise steps down and stays at
     * 0. Key 0x10040 steps up, jumps from 11 to 2, and leaves from 2 or 21 through rebuildLayout.
     * Key 0x1000 opens 10 from 1 and 20 from 2.
     */
    private static void updateOptionsMenu() {
        allowInput = false;
        canRedraw = false;
        if (!needsRedraw) {
            boolean homeWins = scores[bonusA] > scores[bonusB];
            int paintFlags;
            paintScreen(paintFlags = 0x10000 | (blinkCounter > 0 ? 1 : 0));
            Graphics g2;
            int teamIndex;

            switch (blinkCounter) {
                case 0 -> {
                    setPanelSize(30, 68);
                    drawBoardEntry(graphics, 17, 102, 142, bonusB, bonusA, !homeWins);
                    drawBoardEntry(graphics, 17, 146, 142, bonusA, bonusB, homeWins);
                }
                case 1 -> drawPlayerCard(graphics, bonusA, homeWins, 8, 54);
                case 2 -> drawPlayerCard(graphics, bonusB, !homeWins, 8, 54);
                case 10 -> drawAttributeTable(graphics, bonusA, 8, 54);
                case 11 -> {
                    g2 = graphics;
                    teamIndex = bonusA;
                    drawTotalsTable(g2, teamIndex, 8, 54);
                }
                case 20 -> drawAttributeTable(graphics, bonusB, 8, 54);
                case 21 -> {
                    g2 = graphics;
                    teamIndex = bonusB;
                    drawTotalsTable(g2, teamIndex, 8, 54);
                }
                default -> {}
            }
        }
        int previousQ = blinkCounter;
        int next;
        if ((keyState & 0x8000) != 0) {
            switch (blinkCounter) {
                case 0 -> {}
                case 10, 20 -> {
                    next = blinkCounter / 10;
                    blinkCounter = next;
                }
                default -> {
                    next = blinkCounter - 1;
                    blinkCounter = next;
                }
            }
        } else if ((keyState & 0x10040) != 0) {
            switch (blinkCounter) {
                case 2, 21 -> rebuildLayout();
                case 11 -> {
                    next = 2;
                    blinkCounter = next;
                }
                default -> {
                    next = blinkCounter + 1;
                    blinkCounter = next;
                }
            }
        } else if ((keyState & 0x1000) != 0) {
            switch (blinkCounter) {
                case 1, 2 -> {
                    next = blinkCounter * 10;
                    blinkCounter = next;
                }
                default -> {}
            }
        }
        // needsRedraw stays true while the page is unchanged, so the panel is painted only on the
        // frame after a page change.
        needsRedraw = previousQ == blinkCounter;
    }

    private static void drawBoardEntry(
            Graphics graphics,
            int x, int y, int width,
            int teamIndex, int otherIndex,
            boolean highlight) {
        String roleLabel = getString(highlight ? 12255287 : 12255289);
        // rank falls back to findResourceIndex, and -1 in bufA or awaySlots means no override. A
        // highlighted team without a bufA entry still takes its awaySlots entry.
        int rank = findResourceIndex(teamIndex, 1);
        byte[] table;
        if (highlight && bufA[teamIndex] != -1) {
            table = bufA;
            rank = table[teamIndex];
        } else if (awaySlots[teamIndex] != -1) {
            table = awaySlots;
            rank = table[teamIndex];
        }
        // labels use 20 entries per team with the rank at offset 11, and playerStats use 9 rows
        // per team.
        int labelIndex = teamIndex * 20 + 11 + rank;
        int statsIndex = teamIndex * 9 + rank;
        drawHeaderRow(graphics, x, y, width, teamIndex, labels[labelIndex], roleLabel, 4);
        short valueA = playerStats[statsIndex][23];
        short valueB = playerStats[statsIndex][20];
        int total = 0;
        // Columns 21 to 24 of all nine equipped units of the other team are summed into the third
        // tag.
        for (int slot = 0; slot < 9; ++slot) {
            int unit = otherIndex * 20 + equipSlots[otherIndex][slot];
            total += unitStats[unit][21] + unitStats[unit][22] + unitStats[unit][23] + unitStats[unit][24];
        }
        drawTag(graphics, x - 1, y + 13, 1, 12255292, Integer.toString(valueB));
        drawTag(graphics, x + 57, y + 13, 1, 12255293, Integer.toString(valueA));
        drawTag(graphics, x + 115, y + 13, 0, 12255294, Integer.toString(total));
    }

    // Tiles frame 1 in 60 pixel steps; a partial rest is drawn aligned to the right end.
    private static void drawBarSegments(
            Graphics graphics,
            int x,
            int y,
            int width) {
        int limit = x + width;
        for (; x + 60 <= limit; x += 60) {
            arrowSprite2.drawFrame(graphics, 1, x, y, 0, 0, 0);
        }
        // A rest narrower than 60 is covered by one frame ending at limit, overlapping the last
        // tile. For example, width 150 draws at x, x+60 and x+90. With width below 60 that frame
        // starts left of x.
        if (x < limit) {
            arrowSprite2.drawFrame(graphics, 1, limit - 60, y, 0, 0, 0);
        }
    }

    private static void drawSelectableItem(Graphics graphics, int x, int y, int width, int index) {
        arrowSprite2.frame = index;
        arrowSprite2.drawFrame(graphics, 0, x, y, 0, 0, 0);
        drawText(textTable[index], x + 12 + 1, y + 2, 2, 1, GameScreen.graphics);
        // The bar starts 26 px in and is 26 px shorter, so it still ends at x + width.
        drawBarSegments(graphics, x + 26, y + 11, width - 26);
    }
}
