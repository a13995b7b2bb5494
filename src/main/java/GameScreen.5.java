import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {
    public static Object[] resourceTable;
    private static Player primaryPlayer;
    private static int primaryTrack;
    private static Player secondaryPlayer;
    private static int secondaryTrack;
    private static Object pendingMedia;
    public static int canvasMode;
    private static boolean mediaReady = false;
    public static int[][] frameTables = new int[15][];
    public static int elapsedTicks;
    public static byte inputMode;
    public static byte soundMode;
    public static int menuIndex;
    public static Image backgroundImage;
    public static int viewHeight;
    public static int viewWidth;
    public static Graphics backGraphics;
    public static int scrollX;
    public static int scrollY;
    public static int cameraX;
    public static int cameraY;
    public static int[][] curveTable = readTable(GameScreen.curveTableData);
    public static int[][] pathTable = readTable(GameScreen.pathTableData);
    public static int[][] animTable = readPackedTable(GameScreen.animTableData);
    public static int stepCounter;
    public static int frameCounter;
    public static int gameState;
    public static int nextState;
    public static int[] teamSlots = new int[2];
    public static int[] tileBuffer = new int[390];
    public static Actor playerSprite;
    public static Actor awayTeam;
    public static Actor renderer;
    public static Actor[] actorPool;
    public static int actorCount;
    public static Sprite[] sprites = new Sprite[36];
    public static int animTimer;
    public static byte difficulty;
    public static byte damageTaken;
    public static byte turnPhase;
    public static int pendingState = -1;
    public static boolean isPaused;
    public static int statusCode;
    public static boolean summaryShown;
    public static boolean paused;
    public static boolean needsRedraw;
    public static boolean hintShown;
    public static boolean inputLocked;
    public static Actor activeActor;
    public static int resultCode;
    public static String[] labelTable;
    public static int handLength;
    public static int bonusA;
    public static int bonusB;
    public static int[] stateArray;
    public static int[] historyArray;
    public static byte[] cursorPos = {18, 25};
    public static int countdownTicks;
    public static int roundNumber;
    public static int streak;
    public static int stepLimit;
    public static int selectX;
    public static int selectY;
    public static int lastPitchResult = -1;
    public static int boardX;
    public static int boardY;
    public static int introIndex;
    public static int boardStartX;
    public static int boardStartY;
    public static int countdown;
    public static int scoreA = 0;
    public static int scoreB = 0;
    public static int bonusPoints = 0;
    public static int penaltyPoints = 0;
    public static boolean pitchPending;
    public static int roundTimer;
    public static int[][] laneTable;
    public static boolean activeFlag;
    public static boolean firstRun;
    public static Sprite hud;
    public static int hudX;
    public static int hudY;
    public static int cameraDelay;
    public static boolean canRedraw = true;
    public static boolean allowInput = false;
    public static boolean menuActive = false;
    public static boolean needsRedraw2;
    /**
     * Index 0 is null so region numbers 1 to 4 from getRegion index this array directly. Each
     * entry is world x, world y and the sprite frame to draw.
     */
    public static final int[][] screenPoints = {null, {864, 384, 0},
            {660, 300, 2}, {396, 384, 1}, {642, 460, 0}};
    public static int bracketRound;
    public static int bracketSize;
    public static int menuScroll;
    public static int cameraOffset;
    public static int outCount;
    public static short[] scores;
    public static Actor activeSprite;
    public static int[] ballPath;
    public static int cursorRegion;
    public static int bossHealth;
    public static boolean cursorHidden;
    public static int keyState;
    public static int keyState2;
    public static byte[] laneOpen;
    public static int cellIndex2;
    public static byte handCount;
    public static byte activeCard;
    public static boolean includeLast;
    public static int roundScore;
    public static Graphics graphics;
    public static Actor[] units;
    public static boolean needsReset;

    public static void startGame() {
        if (summaryShown) {
            int unitRank;
            // Skips the summary start when 10 steps or fewer remain or no unit is ready. In that
            // case setState(3) is not reached.
            if (stepLimit - stepCounter <= 10 || (unitRank = maxReadyRank()) == 0) {
                return;
            }
            resetState(false);
            units[1].blocked = true;
            renderer.posX = units[1].posX;
            renderer.posY = units[1].posY;
            initSprites(1, 9);
            countdownTicks = -1;
            setUnitBounds(true);
            units[1].setTarget(unitRank);
            activeActor = renderer;
        } else {
            // Without one of the three start keys nothing changes, so this is polled until a key
            // arrives.
            if ((keyState & 6144 | keyState & 1) == 0) {
                return;
            }
            resetState(false);
            setUnitBounds(true);
            initSprites(1, 9);
            countdownTicks = -1;
            clearMoved();
            units[1].blocked = true;
            renderer.posX = units[1].posX;
            renderer.posY = units[1].posY;
            renderer.canCharge = true;
            Actor.fade = 120;
            // Each key aims unit 1 at the spawn point that createActor uses for the same rank. For
            // example, 108288,48256 is the rank 1 spawn and goes with setTarget(1).
            if ((keyState & 2048) != 0) {
                units[1].directionTo(108288, 48256);
                units[1].setTarget(1);
                units[1].attributes[7] = 4;
            } else if ((keyState & 1) != 0) {
                units[1].directionTo(80640, 39040);
                units[1].setTarget(2);
            } else {
                units[1].directionTo(80640, 57600);
                units[1].setTarget(3);
            }

            // Units 10 to 13 that have bit 8 or bit 16 set get bit 2048 as well.
            for (int i = 10; i < 14; ++i) {
                if (units[i] != null && (units[i].flags & 24) != 0) {
                    units[i].flags |= 2048;
                }
            }

            setAnimState(units[1].attributes, units[1].attributes[6], 2, 0, false);
            queueAnimation(units[1].attributes, -1, false);
            cameraOffset = 0;
            moveCameraTo(0, 0, renderer, false);
            cameraDelay = 0;
            updateCamera(88, 102);
        }
        setState(3);
    }

    /**
     * Ranks 1 to 3 are laid out on the stage again and a rank 4 unit is removed. Missing ranks are
     * skipped.
     */
    private static void refreshSlots() {
        Actor unit0 = findUnitByRank(1, null);
        if (unit0 != null) {
            unit0.setStageLayout(1);
        }

        Actor unit1 = findUnitByRank(2, null);
        if (unit1 != null) {
            unit1.setStageLayout(2);
        }

        Actor unit2 = findUnitByRank(3, null);
        if (unit2 != null) {
            unit2.setStageLayout(3);
        }

        Actor unit3 = findUnitByRank(4, null);
        if (unit3 != null) {
            removeActor(4);
        }
    }

    /**
     * A unit is created only when no unit of that rank exists, so repeated calls never duplicate a
     * rank. Any other slotType does nothing.
     */
    private static void createActor(int slotType) {
        Actor newActor;
        if (slotType == 1 && findUnitByRank(1, null) == null) {
            newActor = new Actor(10, 108288, 48256, 0, 0, true, true);
            newActor.currentLevel = 1;
            newActor.nextLevel = 2;
            newActor.state = 3;
            newActor.flags = 4;
            newActor.aimX = 372;
            newActor.attackPower = 0;
            newActor.unitIndex = 11;
            newActor.speed = 2;
            newActor.angle = 128;
            newActor.updateSprite();
        } else if (slotType == 2 && findUnitByRank(2, null) == null) {
            newActor = new Actor(10, 80640, 39040, 0, 0, true, true);
            newActor.currentLevel = 2;
            newActor.nextLevel = 3;
            newActor.state = 3;
            newActor.flags = 4;
            newActor.aimX = 376;
            newActor.attackPower = 0;
            newActor.unitIndex = 2;
            newActor.speed = 4;
            newActor.angle = 256;
            newActor.updateSprite();
        } else if (slotType == 3 && findUnitByRank(3, null) == null) {
            newActor = new Actor(10, 52992, 48256, 0, 0, true, true);
            newActor.currentLevel = 3;
            newActor.nextLevel = 4;
            newActor.state = 3;
            newActor.flags = 4;
            newActor.aimX = 376;
            newActor.attackPower = 0;
            newActor.unitIndex = 1;
            newActor.angle = 384;
            newActor.speed = 8;
            newActor.updateSprite();
        }
    }

    private static void removeActor(int unit) {
        Actor targetUnit = findUnitByRank(unit, null);
        if (targetUnit != null) {
            // The activeSprite reference is cleared before destruction so it never points at a
            // destroyed actor.
            if (targetUnit == activeSprite) {
                activeSprite = null;
            }

            destroyActor(targetUnit);
        }
    }

    public static void resetBoard() {
        playerSprite.attributes[12] = 2;
        renderer.attributes[12] = 2;
        renderer.canCharge = false;
        fillScreen(16777215);
        stepCounter = 0;
        setState(9);
    }

    private static boolean drawIntro() {
        if (needsReset) {
            graphics.drawImage(backgroundImage, 0, 0, 20);
            ++stepCounter;
            return true;
        } else if (stepCounter >= 19 || needsReset) {
            ++stepCounter;
            return true;
        } else {

            // The composed intro screen is drawn once, on the first step. Steps 1 to 18 only blit
            // it and overlay the moving parts.
            if (stepCounter == 0) {
                playEffect(11, true);
                String maxTries = getString(12517415 + introIndex);
                unloadLevel(false);
                releaseScreen();
                loadPalette();
                lockResource(24);
                loadResources2();
                sprites[23] = loadAnimation(0, 0, false);
                sprites[25] = loadAnimation(181, 0, false);
                hud = loadAnimation(31, 0, false);
                switchScreen(13);
                graphics.setClip(0, 0, 176, 204);
                resetTextMetrics();
                fillGradientRect(graphics, 0, 0, 176, 37, 10855076, 12697280, 37);
                fillGradientRect(graphics, 0, 150, 176, 36, 11118248, 14342105, 37);
                fillGradientRect(graphics, 0, 186, 176, 38, 11578799, 7499633, 37);
                sprites[23].draw(graphics, 1, 88, 37, 0, 0, 0);
                sprites[23].draw(graphics, 1, 88, 145, 0, 0, 0);
                graphics.drawImage((Image) resourceTable[24], 0, 40, 20);
                sprites[23].draw(graphics, 0, 0, 187, 0, 0, 0);
                graphics.setColor(0);
                graphics.fillRect(89, 117, 90, 70);
                graphics.setColor(13152384);
                graphics.fillRect(90, 118, 88, 68);
                drawInsetBox(graphics, 91, 119, 86, 66);
                drawTextAligned(maxTries, 92, 120, 2, 0, false);
                sprites[25].draw(graphics, 0, 88, 1, 0, 0, 0);
                restorePreviousGraphics();
            }

            if (stepCounter < 19) {
                graphics.drawImage(backgroundImage, 0, 0, 20);
            }

            if (stepCounter == 18) {
                switchScreen(12);
            }

            int v;
            if (stepCounter >= 5) {
                // At step 5 v is 0 and at step 10 or later it is capped at 135. So one HUD frame
                // slides from x 156 to 21 and the other from -20 to 115.
                v = Math.min(stepCounter - 5, 5) * 27;
                hud.frameIndex = bonusB;
                hud.draw(graphics, 1, 176 - v - 20, 62, 0, 0, 0);
                hud.frameIndex = bonusA;
                hud.draw(graphics, 1, v - 20, 62, 0, 0, 0);
            }

            if (stepCounter >= 11) {
                // At step 11 v is 35 and from step 13 it stays at 105. The two mirrored sprites
                // meet from x -70 to 0 and from 141 to 71.
                v = Math.min(stepCounter - 10, 3) * 35;
                sprites[25].mirrored = true;
                sprites[25].drawTransformed(graphics, 1, v - 105, 40, 2);
                sprites[25].drawTransformed(graphics, 1, 176 - v, 100, 1);
                sprites[25].mirrored = false;
            }

            if (stepCounter >= 14) {
                // Labels are loaded once and reused on later steps. The resource is locked only
                // for the time it takes to read the two strings.
                if (labelTable == null) {
                    lockResource(88);
                    loadResources2();
                    labelTable = new String[2];
                    labelTable[bonusB] = getString(5767168 + cursorPos[bonusB]);
                    labelTable[bonusA] = getString(5767168 + cursorPos[bonusA]);
                    unlockResource(88);
                }

                drawText("^" + labelTable[bonusB], 43, 44, 2, 1, graphics);
                drawText("^" + labelTable[bonusA], 137, 104, 2, 1, graphics);
                sprites[25].draw(graphics, 1, 88, 83, 0, 0, 0);
            }

            ++stepCounter;
            // On the last step the intro resources are released and the sprite slots are cleared
            // before returning false one final time.
            if (stepCounter == 19) {
                restorePreviousGraphics();
                graphics.drawImage(backgroundImage, 0, 0, 20);
                unlockResource(24);
                sprites[23] = null;
                sprites[25] = null;
                loadResources2();
            }

            return false;
        }
    }

    private static void drawCursor() {
        if (!cursorHidden && bossHealth != 0) {
            drawGrid(15, 15);
            setSpritePosition(ballPath, 49, 53);
            updateAndDrawSprite(ballPath, graphics);
        }

        for (int i = 1; i <= 4; ++i) {
            int x = screenPoints[i][0] - cameraX;
            int y = screenPoints[i][1] - cameraY;
            int f = screenPoints[i][2];
            if (isRegionVisible(i)) {
                if (cursorRegion != i) {
                    sprites[8].draw(graphics, f, x, y, 0, 0, 0);
                } else {
                    setSpritePosition(ballPath, x, y);
                    updateAndDrawSprite(ballPath, graphics);
                }
            }
        }

    }

    private static void resetBallState() {
        cursorRegion = 1;
        bossHealth = 0;
        cursorHidden = true;
        queueAnimation(ballPath, 0, true);
    }

    public static void beginCursorMove(int direction) {
        resetBallState();
        cursorRegion = getRegion();
        bossHealth = direction;
        int seq = 0;
        int animIdx;

        // When the region's point is off screen, cursorHidden is cleared so drawCursor draws the
        // ball over the grid instead of at the point.
        if (!isRegionVisible(cursorRegion)) {
            if (direction == 1) {
                seq = 6;
            } else if (direction == 2) {
                seq = 14;
            }

            cursorHidden = false;
        } else {
            animIdx = 0;
            if (cursorRegion == 1 && direction == 1) {
                seq = 2;
            } else if (cursorRegion == 1 && direction == 2) {
                seq = 10;
            } else if (cursorRegion == 2 && direction == 1) {
                seq = 6;
            } else if (cursorRegion == 2 && direction == 2) {
                seq = 14;
            } else if (cursorRegion == 3 && direction == 1) {
                seq = 8;
                animIdx = 1;
            } else if (cursorRegion == 3 && direction == 2) {
                seq = 16;
                animIdx = 1;
            } else if (cursorRegion == 4 && direction == 1) {
                seq = 2;
            } else if (cursorRegion == 4 && direction == 2) {
                seq = 10;
            }

            int posX = screenPoints[cursorRegion][0] - cameraX;
            // Picks the alternate sequence (seq + 1) when the point is near a screen edge. Regions
            // 1, 2 and 4 switch at on-screen x of 151 or more; region 3 keeps its alternate only
            // while x is 13 or less.
            if ((animIdx == 0 || posX > 13) && (animIdx != 0 || posX < 151)) {
                animIdx = 0;
            } else {
                animIdx = 1;
            }

            if (animIdx == 1) {
                ++seq;
            }
        }

        playEffect(direction == 1 ? 3 : 4, true);
        queueAnimation(ballPath, seq, false);
    }

    private static int getRegion() {
        // Positions are fixed point with 7 fractional bits, so posX >> 7 is in pixels. Left of 528
        // is region 3, right of 762 is region 1, and the middle band splits on y 380 into region 2
        // above and region 4 below.
        return renderer.posX >> 7 < 528 ? 3 : (renderer.posX >> 7 > 762 ? 1 : (renderer.posY >> 7 < 380 ? 2 : 4));
    }

    private static boolean isRegionVisible(int i) {
        int x = screenPoints[i][0];
        int y = screenPoints[i][1];
        // The point counts as visible if any part of a box 16 px to each side, 31 px above and 3
        // px below it overlaps the 176x204 view.
        return x + 16 >= cameraX && x - 16 <= cameraX + 176 && y + 3 >= cameraY && y - 31 <= cameraY + 204;
    }

    private static void drawGrid(int tileIdx, int basePal) {
        graphics.setClip(0, 0, 176, 204);
        int palette = basePal;
        drawFrame(graphics, tileIdx, basePal, 48, 48);

        // The grid is 4 by 4 tiles. x advances 12 per column and the palette advances 12 per row.
        for (int row = 0; row < 4; ++row) {
            int worldX = tileIdx;

            for (int col = 0; col < 4; ++col) {
                drawTileAt(54 + col, 22 + row, graphics, worldX, palette);
                worldX += 12;
            }

            palette += 12;
        }

        // The clip is restored to the full 176x204 view for later drawing.
        graphics.setClip(0, 0, 176, 204);
    }

    private static void prepareRestart() {
        allowInput = false;
        upgradeDeck();
        stopAll();
        gameState = 42;
    }

    private static void resumeLevel() {
        allowInput = false;
        awayTeam.active2 = true;
        awayTeam.canCharge = false;
        queueAnimation(awayTeam.attributes, 1, false);
        playerSprite.active2 = true;
        playerSprite.canCharge = false;
        playerSprite.setIdleFrame();
        // The hand leaves out the last card unless includeLast is set.
        buildHand(includeLast ? handCount : handCount - 1);
        needsRedraw = false;
        setState(43);
    }

    private static void updateOutcome() {
        allowInput = false;
        // needsRedraw guards the panel so it is drawn only on the first frame of this state. Any
        // key then leaves the state.
        if (!needsRedraw) {
            drawPanel(true, 204);
            drawText(getString(12451852), 88, 192, 2, 1, graphics);
            drawMenuBox(graphics, 3, 30, 170, 144, 0, getString(11993112), 1, !needsRedraw);
            drawStatsTable(8, 51, 159, 114);
            hideActors();
            playerSprite.active2 = false;
            awayTeam.active2 = false;
            needsRedraw = true;
        }

        if (keyState != 0) {
            // With the last card excluded and the top card at or past the last playable index, the
            // stage is reset instead of continuing play.
            if (!includeLast && getHandIndex(activeCard) >= handCount - 1) {
                resetStage(-1);
                setState(45);
                canRedraw = false;
            } else {
                setScreenMode(0);
                int nextState;
                if (isTopCardMine()) {
                    loadPathLayer(0);
                    nextState = 40;
                } else {
                    lockResource(215);
                    loadPathLayer(1);
                    stepCounter = 90;
                    nextState = 44;
                }

                setState(nextState);
            }

        }
    }

    private static void updateDialog() {
        allowInput = false;
        drawResults();
    }

    private static void updatePause() {
        allowInput = false;
        drawHud(false);
    }

    private static void updateSelection() {
        boolean isSelection = false;
        // Only the first matching direction is handled. findLaneIndex returning 8 means there is
        // no lane in that direction, and a lane whose laneOpen entry is zero cannot be selected.
        if ((keyState & 262152) != 0) {
            int e;
            if ((e = findLaneIndex(1, cellIndex2)) != 8 && laneOpen[e] != 0) {
                renderer.state = e;
                if (renderer.state >= 0 && renderer.state <= 8) {
                    isSelection = true;
                }
            }
        } else if ((keyState & 524320) != 0) {
            int e;
            if ((e = findLaneIndex(2, cellIndex2)) != 8 && laneOpen[e] != 0) {
                renderer.state = e;
                if (renderer.state >= 0 && renderer.state <= 8) {
                    isSelection = true;
                }
            }
        } else if ((keyState & 1048704) != 0) {
            int e;
            if ((e = findLaneIndex(3, cellIndex2)) != 8 && laneOpen[e] != 0) {
                renderer.state = e;
                if (renderer.state >= 0 && renderer.state <= 8) {
                    isSelection = true;
                }
            }
        } else if ((keyState & 2097664) != 0) {
            int e;
            if ((e = findLaneIndex(4, cellIndex2)) != 8 && laneOpen[e] != 0) {
                renderer.state = e;
                if (renderer.state >= 0 && renderer.state <= 8) {
                    isSelection = true;
                }
            }
        }

        drawHud(false);
        if (!needsRedraw) {
            isPaused = false;
        }

        needsRedraw = true;
        if (isSelection) {
            stepCounter = 0;
            setState(19);
        }

    }

    private static void drawPointer() {
        if (stepCounter <= 5) {
            if (renderer.state == findLaneIndex(1, cellIndex2)) {
                graphics.setClip(22 + ((playerSprite.cooldownLeft == 0 ? 121 : 10) - 6), 124, 13, 9);
            } else if (renderer.state == findLaneIndex(2, cellIndex2)) {
                graphics.setClip((playerSprite.cooldownLeft == 0 ? 121 : 10) - 2 - 6 - 2, 150, 9, 13);
            } else if (renderer.state == findLaneIndex(3, cellIndex2)) {
                graphics.setClip(46 + (playerSprite.cooldownLeft == 0 ? 121 : 10), 150, 9, 13);
            } else if (renderer.state == findLaneIndex(4, cellIndex2)) {
                graphics.setClip(22 + ((playerSprite.cooldownLeft == 0 ? 121 : 10) - 6), 180, 13, 9);
            }

            drawPanel(false, 204);
        }

        drawHud(false);
        if (!needsRedraw) {
            isPaused = false;
        }

        needsRedraw = true;
    }

    private static void updateBoardCursor() {
        int left = playerSprite.cooldownLeft == 0 ? 4544 : 7104;
        int right = playerSprite.cooldownLeft == 0 ? 15424 : 17984;
        // (boardX - 512) >> 7 is evaluated as subtraction first. With boardX 12800 it gives 96,
        // the pixel column of the area to repaint.
        drawBufferRegion(graphics, boardX - 512 >> 7, boardY - 512 >> 7, 8, 8, 0, 0);
        drawBufferRegion(graphics, boardX - 512 >> 7, 190, 8, 8, 0, 0);
        drawHud(false);
        if (!needsRedraw) {
            isPaused = false;
        }

        needsRedraw = true;
        ++stepCounter;
        // Held keys (keyState2) also move the cursor, so it keeps moving while a direction is
        // held. Confirm further down reacts to keyState only.
        if (((keyState | keyState2) & 262152) != 0) {
            boardY -= 320;
        } else if (((keyState | keyState2) & 524320) != 0) {
            boardX -= 320;
        } else if (((keyState | keyState2) & 1048704) != 0) {
            boardX += 320;
        } else if (((keyState | keyState2) & 2097664) != 0) {
            boardY += 320;
        } else if (((keyState | keyState2) & 4) != 0) {
            // Diagonal steps use 226 on each axis, so the distance covered is about 320 (sqrt(2 *
            // 226^2) is roughly 319.6), the same as a straight step.
            boardY -= 226;
            boardX -= 226;
        } else if (((keyState | keyState2) & 16) != 0) {
            boardY -= 226;
            boardX += 226;
        } else if (((keyState | keyState2) & 256) != 0) {
            boardY += 226;
            boardX -= 226;
        } else if (((keyState | keyState2) & 1024) != 0) {
            boardY += 226;
            boardX += 226;
        }

        // The x range depends on cooldownLeft: 4544..15424 when it is zero, otherwise 7104..17984.
        // That is pixels 35..120 or 55..140.
        if (boardX < left) {
            boardX = left;
        } else if (boardX > right) {
            boardX = right;
        }

        // The y range is fixed at pixels 100..182.
        if (boardY < 12800) {
            boardY = 12800;
        } else if (boardY > 23296) {
            boardY = 23296;
        }

        // Confirming copies the cursor into the renderer target and resets the round counters. The
        // state change is deferred through pendingState instead of calling setState.
        if ((keyState & 4194368) != 0) {
            renderer.setSize(2);
            renderer.targetX = boardX;
            renderer.targetY = boardY;
            playerSprite.canCharge = true;
            stepCounter = 0;
            needsRedraw = false;
            paused = false;
            lastPitchResult = -1;
            animTimer = 0;
            difficulty = 0;
            damageTaken = 0;
            initSpriteState(stateArray);
            initSpriteState(historyArray);
            resetRound();
            roundScore += 5;
            pendingState = 48;
        }

    }

    private static void drawTitle() {
        drawBufferRegion(graphics, 54, 45, 55, 56, 0, 0);
        drawBufferRegion(graphics, 50, 150, 76, 9, 0, 0);
        drawHud(false);
        needsRedraw = true;
    }

    private static void updateResult() {
        ++stepCounter;
        if (stepCounter <= 14) {
            drawBufferRegion(graphics, 54, 45, 55, 56, 0, 0);
        }

        drawHud(false);
        // Three outs end the half. needsRedraw2 holds the transition, and on a tie in scores state
        // 38 is chosen.
        if (outCount == 3) {
            if (!needsRedraw2) {
                if (activeFlag) {
                    outCount = 0;
                    if (scores[0] > scores[1]) {
                        setState(37);
                    } else {
                        setState(38);
                    }
                } else {
                    setState(10);
                }
            }
        } else if (stepCounter == 9) {
            awayTeam.state = 1;
        }

        needsRedraw = true;
    }

    private static void updatePlay() {
        drawHud(false);
        needsRedraw = true;
        if (statusCode != 5) {
            // Status repeats on a 10-step cycle: phase 5 clears it and phase 0 shows a streak
            // level. A streak above 5 shows 1, 4 or 5 shows 4, and anything lower shows 2.
            int phase = stepCounter++ % 10;
            if (phase == 5) {
                drawStatus(0);
            } else if (phase == 0) {
                drawStatus(streak > 5 ? 1 : (streak > 3 ? 4 : 2));
            }
        }

        if (awayTeam.blocked) {
            playAnimation(awayTeam.attributes, 1);
            paused = false;
            pitchPending = false;
            lastPitchResult = -1;
            if (inputLocked) {
                countdown = 3000;
                stepCounter = 0;
                inputLocked = false;
                playerSprite.setIdleFrame();
                nextTurn();
                updatePlayer();
                setupScreen(0);
            } else if (playerSprite.attributes[5] != 6 || playerSprite.attributes[5] == 6 && isAnimationDone(playerSprite.attributes)) {
                if (summaryShown) {
                    pendingState = 6;
                } else {
                    setState(18);
                }

                needsRedraw = false;
            }

            // The shared target is cleared once awayTeam is blocked, whichever branch ran.
            Actor.targetActor = null;
        }

    }

    private static void setupLevel() {
        resetScene();
        setPanelsVisible(true);
        awayTeam.active2 = true;
        playerSprite.active2 = true;
        refreshSlots();
        needsRedraw2 = false;
        resetSprites(false);
        renderer.initForStage();
        units[15].blocked = true;
        countdown = 3000;
        stepCounter = 0;
        setState(16);
        // Cell and player refresh are skipped on the first run, and drawHud is told the same.
        if (!firstRun) {
            updateCell();
            updatePlayer();
        }

        playAnimation(awayTeam.attributes, 1);
        drawHud(!firstRun);
    }

    private static void updateMenu() {
        menuActive = true;
        drawHud(false);
        // bracketRound is 0 only before the first scan. The scan sets bit i for each rank 1 to 3
        // that exists, and if no bit is set the menu is skipped.
        if (bracketRound == 0) {
            for (int i = 1; i <= 3; ++i) {
                if (findUnitByRank(i, null) != null) {
                    bracketRound |= 1 << i;
                }
            }

            bracketSize = 0;
            if (bracketRound == 0) {
                setState(61);
                return;
            }
        }

        drawScrollItem(3, 126, 58, 68, 2, false);
        if ((keyState & 2048) != 0) {
            // The XOR is masked by bracketRound, so only ranks found in the scan can be toggled.
            // Pressing the same key again deselects.
            bracketSize ^= 2 & bracketRound;
        }

        if ((keyState & 1) != 0) {
            bracketSize ^= 4 & bracketRound;
        }

        if ((keyState & 4096) != 0) {
            bracketSize ^= 8 & bracketRound;
        }

        ++stepCounter;
        // The menu closes after 40 steps or on confirm, whichever comes first.
        if (stepCounter == 40 || (keyState & 4194368) != 0) {
            stepCounter = 0;
            setState(61);
        }

        needsRedraw = true;
    }

    private static void clearMenu() {
        // Bits 1 to 3 of bracketSize map to ranks 1 to 3. Both masks are cleared afterwards so the
        // next updateMenu scans again.
        for (int i = 1; i <= 3; ++i) {
            if ((bracketSize & 1 << i) != 0) {
                findUnitByRank(i, null).resetToSpawn();
            }
        }

        bracketSize = 0;
        bracketRound = 0;
    }

    private static void updateWait() {
        menuActive = true;
        drawHud(false);
        ++stepCounter;
        if (stepCounter == 40 || (keyState & 4194368) != 0) {
            stepCounter = 0;
            setState(7);
        }

        needsRedraw = true;
    }


}
