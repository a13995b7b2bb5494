import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends GameBase implements Runnable {
    public static Object[] resourceTable;
    private static byte[] soundData;
    private static Player musicPlayer;
    private static Player effectPlayer;
    private static int musicState;
    public static int frameDelay = 40;
    public static int displayMode;
    public static byte selectedMode;
    public static int menuIndex;
    public static int menuCount;
    private static int soundVolume;
    public static Image backgroundImage;
    public static int scrollTop;
    public static int scrollLimit;
    public static int selectionIndex;
    public static int selectionCount;
    public static int clipOffsetX;
    public static int clipOffsetY;
    /**
     * The null cast only names the type. This works only while tableSource is static; otherwise
     * class initialisation throws NullPointerException.
     */
    public static int[][] layoutTable = buildTable(((GameScreen) null).tableSource);
    public static int blinkCounter;
    public static int menuOffset;
    public static int gameState;
    public static int[] pointPair = new int[2];
    public static int[] workBuffer = new int[390];
    public static Actor playerSprite;
    public static Actor awayTeam;
    public static Actor renderer;
    public static Actor[] extraActors;
    public static Sprite[] sprites = new Sprite[36];
    public static boolean soundEnabled;
    public static int tier;
    public static int lastAction;
    public static boolean summaryShown;
    public static boolean paused;
    public static boolean needsRedraw;
    public static boolean muteFlag;
    public static Actor activeActor;
    public static Actor currentTarget;
    public static int savedCameraX;
    public static int savedCameraY;
    public static int activeX;
    public static int activeY;
    public static boolean followActor;
    public static boolean dirty2;
    public static boolean clearFlag;
    public static short[][] unitStats;
    public static short[][] playerStats;
    public static String[] labels;
    public static String[] labelTable;
    public static byte[][] equipSlots;
    public static byte[][] rosterData;
    public static byte[][] dataBlocksB;
    public static byte[] ammo;
    public static int activeTeam;
    public static int anchorY;
    public static int bonusA;
    public static int bonusB;
    public static boolean inputEnabled = true;
    public static Sprite backLayer;
    public static int[] indexArrayC;
    public static int cellCount;
    public static int turnCount;
    public static int roundCount;
    public static int stageIndex;
    public static int counterP;
    public static int savedMenuState;
    public static int lastPitchResult = -1;
    public static int countdown;
    public static int[] flagsArray;
    public static boolean activeFlag;
    public static Sprite hud;
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static int cameraSteps;
    public static int cameraStepX;
    public static int cameraStepY;
    public static boolean needsRedraw2;
    public static int[] scoreArrayA;
    public static int[] scoreArrayB;
    public static int[] cursorPixels;
    public static int playCount;
    public static short[] scores;
    public static byte[] slotUnits;
    public static int cachedHeaderColor;
    public static int[] ballPath;
    public static int[] arrowImage;
    public static int[] markerSprite;
    public static int[] colBuffer;
    public static boolean isDialogOpen;
    public static int keyState;
    public static String[][] textTable;
    public static int backgroundIndex;
    public static byte[] benchOrder;
    public static int bonus2;
    public static int currentGroupIndex;
    public static int restartDelay;
    public static Graphics graphics;
    public static Actor[] units;
    public static boolean redrawBackground;
    public static byte nextState2;

    /**
     * Draws the results screen.
     */
    private static void drawResults() {
        // The tally phase runs below 90. From there on, the panel opens and waits for input.
        if (blinkCounter >= 90) {
            // From tier 3, bonus2 bit 1 applies when side 0 leads and bit 2 when side 1 leads.
            // Either one sends the round to state 40 instead of the results. Equal scores never
            // match.
            if (tier >= 3 && (((bonus2 & 1) != 0 && scores[0] > scores[1]) || ((bonus2 & 2) != 0 && scores[1] > scores[0]))) {
                resetRound(40);
                return;
            }

            // Open the panel from the centre outwards
            if (++counterP > 10) {
                graphics.setClip(0, 0, 0 + 176, 0 + 204);
            } else {
                graphics.setClip(0, 102 - 10 * counterP, 176, 21 * counterP);
            }

            drawEndScreen(gameState == 13);

            if (counterP > 10) {
                updateAndDrawSprite(indexArrayC, graphics);
            }

            // Handle input or auto-advance
            if ((blinkCounter > 230) || ((isAnimationDone(indexArrayC)) && (keyState != 0))) {
                setTextMetrics(-2, 3, 9);
                drawText(getString(12189696), 88, (65 + 128), 2, 1, graphics);

                // The first qualifying frame only shows the prompt and jumps to 232. The next
                // frame records stats and leaves for state 57, so stats are recorded once.
                if (blinkCounter <= 231) {
                    blinkCounter = 232;
                } else {
                    // Record the result for the winning and the losing side
                    if (tier != 5) {
                        // On equal scores side 1 counts as winner and side 0 as loser.
                        int winner = (scores[0] > scores[1]) ? 0 : 1;
                        int loser = (scores[0] > scores[1]) ? 1 : 0;
                        recordSlotStats(winner, loser);
                    }

                    setState(57);
                }
            } else {
                if (isAnimationDone(indexArrayC)) {
                    // The prompt is visible for 4 frames of every 8.
                    if ((blinkCounter & 7) < 4) {
                        drawText(getString(12255282), 88, (65 + 128), 2, 1, graphics);
                    }
                }
            }
        } else if (tier != 5) {
            drawText("FINAL SCORE", 88, 34, 2, 1, graphics);

            if (blinkCounter >= 30) {
                drawEntry(bonusB, 62);
            }

            if (blinkCounter >= 60) {
                drawEntry(bonusA, 133);
            }
        }
    }

    /**
     * Draws the end screen background and the best performer's line.
     */
    private static void drawEndScreen(boolean altBackground) {
        if (gameState == 25) {
            return;
        }

        Image image = (Image) resourceTable[(altBackground ? 216 : 215)];

        graphics.setColor(333660);
        graphics.fillRect(0, 0, 0 + 176, 0 + 204);
        graphics.drawImage(image, 88, 102, 3);

        if (tier == 5) {
            return;
        }

        image.getHeight();

        setTextMetrics(-2, 3, 10);

        int i = 0;
        int j;
        int best = 0;

        // The 40 unit rows score twice the sum of columns 20 to 25. Because comparisons are
        // strict, ties keep the earlier row, and if nothing scores above 0 row 0 is shown.
        for (j = 0; j < 40; j++) {
            int v = (unitStats[j][21] + unitStats[j][22] + unitStats[j][23] + unitStats[j][24] + unitStats[j][20] + unitStats[j][25]) << 1;

            if (v > best) {
                best = v;
                i = j;
            }
        }

        // The 18 player rows score column 20 plus twice column 23 minus twice column 21. A winner
        // here is stored as 40 + row.
        for (j = 0; j < 18; j++) {
            int v = playerStats[j][20] + (playerStats[j][23] << 1) - (playerStats[j][21] << 1);

            if (v > best) {
                best = v;
                i = 40 + j;
            }
        }

        String text = getString(12320769);

        if (i < 40) {
            // Units 0 to 19 belong to team 0 and units 20 to 39 to team 1.
            int t = i / 20;
            int w = 0;

            for (j = 21; j <= 24; j++) {
                w += unitStats[i][j];
            }

            text = new StringBuffer().append(text).append(labels[i]).append(", ").append(labelTable[t]).append("|").append(w).append("/").append(unitStats[i][19]).append(" ").append(unitStats[i][20]).append(getString(12320772)).append(" ").append(unitStats[i][24]).append(getString(12320770)).append(" ").append(unitStats[i][25]).append(getString(12320771)).append(" ").append(unitStats[i][28]).append(getString(12320773)).toString();
        } else {
            i -= 40;

            // Players come 9 per team, and the label index is 11 + 20 * team + row % 9. For
            // example, row 12 gives team 1 and label 34.
            int t = i / 9;
            int k = 11 + 20 * (i / 9) + i % 9;
            text = new StringBuffer().append(text).append(labels[k]).append(", ").append(labelTable[t]).append("|").append(playerStats[i][20]).append(" ").append(getString(12320774)).append(" ").append(playerStats[i][21]).append(" ").append(getString(12320772)).append(" ").append(playerStats[i][23]).append(" ").append(getString(12320775)).toString();
        }

        drawTextAligned(text, 88, (65 + 105), 2, 1, true);

        needsRedraw = true;
    }

    /**
     * Switches to the given state and restarts the state timer.
     */
    private static void resetRound(int state) {
        setState(state);
        blinkCounter = 0;
        needsRedraw = false;
    }

    /**
     * Updates the camera position, scrolls the view and draws it.
     * Positions are kept in 1/128 pixel units.
     */
    private static void updateCamera(int x, int y) {
        // Pixels are shifted into 1/128 units, e.g. 10 px becomes 1280.
        int scrollX = x << 7;
        int scrollY = y << 7;

        int targetX;
        int targetY;

        if (currentTarget != null) {
            // When the camera steps run out, tracking passes to currentTarget and the saved offset
            // is restored.
            if (cameraSteps == 0) {
                activeActor = currentTarget;
                cameraTargetX = savedCameraX;
                cameraTargetY = savedCameraY;
                currentTarget = null;
                targetX = activeActor.posX;
                targetY = activeActor.posY;
            } else if (!followActor) {
                targetX = activeX;
                targetY = activeY;
            } else {
                targetX = activeActor.posX;
                targetY = activeActor.posY;
            }
        } else if (summaryShown && activeActor == renderer) {
            // In the summary, y is pinned at 46080 unless the actor is more than 68 units above
            // that line (posY below 46012).
            targetX = activeActor.posX;
            targetY = 46080;

            if (46080 - activeActor.posY > 68) {
                targetY = activeActor.posY;
            }
        } else {
            targetX = activeActor.posX;
            targetY = activeActor.posY;
        }

        int viewX;
        int viewY;

        if (!summaryShown && gameState == 3) {
            if (cameraSteps-- > 0) {
                cameraTargetX -= cameraStepX;
                cameraTargetY -= cameraStepY;
            }

            viewX = targetX - cameraTargetX;
            viewY = targetY - cameraTargetY;

            if ((renderer.flags & 0x100) == 0) {
                // Until the bounded area has been entered, the region test uses the current view
                // origin instead of the actor target.
                if (!clearFlag) {
                    targetX = clipOffsetX << 7;
                    targetY = clipOffsetY << 7;
                }

                // Keep the view inside the bounded area while it is in range
                if (targetX >= 45312 && targetX + 176 <= 115968 && targetY >= 32640 && targetY + 204 <= 65280) {
                    clearFlag = true;

                    // The view is clamped so its full width stays inside: 176 px is 22528
                    // sub-units, so the largest left edge is 115968 - 22528 = 93440. Likewise 204
                    // px is 26112, giving the largest top of 65280 - 26112 = 39168.
                    if (viewX < 45312) {
                        viewX = 45312;
                    } else if (viewX + 22528 > 115968) {
                        viewX = 93440;
                    }

                    if (viewY < 32640) {
                        viewY = 32640;
                    } else if (viewY + 26112 > 65280) {
                        viewY = 39168;
                    }
                } else if (clearFlag) {
                    clearFlag = false;

                    if (currentTarget != null) {
                        activeActor = currentTarget;
                        cameraTargetX = savedCameraX;
                        cameraTargetY = savedCameraY;
                        currentTarget = null;
                        cameraSteps = 0;
                        viewX = activeActor.posX - cameraTargetX;
                        viewY = activeActor.posY - cameraTargetY;
                    }
                }
            }
        } else {
            // Smooth camera interpolation
            if (summaryShown && isDialogOpen && cameraSteps-- > 0) {
                // This uses the current clip origin plus one fixed step, so cameraStep is not
                // accumulated here.
                viewX = (clipOffsetX << 7) + cameraStepX;
                viewY = (clipOffsetY << 7) + cameraStepY;
            } else {
                if (((renderer.flags & 0x100) == 0) || isDialogOpen) {
                    if (cameraSteps-- > 0) {
                        cameraTargetX -= cameraStepX;
                        cameraTargetY -= cameraStepY;
                        scrollX = cameraTargetX;
                        scrollY = cameraTargetY;
                    }
                } else {
                    scrollX = cameraTargetX;
                    scrollY = cameraTargetY;
                }

                viewX = targetX - scrollX;
                viewY = targetY - scrollY;
            }
        }

        // Don't scroll while the tracked actor is heading into certain areas
        boolean blocked = false;

        if (!isDialogOpen && activeActor == renderer) {
            // This looks four frames ahead along the velocity. A zone result of 0 or 1 freezes
            // scrolling.
            int z = classifyPoint(renderer.posX + (renderer.velX << 2), renderer.posY + (renderer.velY << 2));

            if ((z == 1) || (z == 0)) {
                blocked = true;
            }
        }

        // Scrolling also goes ahead in the summary dialog outside tier 5, even when blocked.
        if (!blocked || ((isDialogOpen && summaryShown) && (tier != 5))) {
            clampScroll(viewX >> 7, viewY >> 7);
        }

        drawScrolledView(graphics, 0 + 176, 0 + 204);
    }

    /**
     * Reloads the current level state.
     */
    private static void reloadLevel() {
        prepareReload();

        markSprites(true, true);

        setActorsEnabled(true);
        needsRedraw2 = false;
        dirty2 = false;

        playAnimation(awayTeam.attributes, 1);
        resetActors();

        System.gc();
    }

    /**
     * Resets actors and round state.
     */
    private static void resetState(boolean clearSlots) {
        System.gc();

        awayTeam.canCharge = awayTeam.active2 = false;
        playerSprite.canCharge = playerSprite.active2 = false;

        renderer.setSize(4);

        lastPitchResult = -1;

        resetSprites(true);

        setActorsVisible(true);
        paused = false;
        blinkCounter = 0;
        needsRedraw = false;
        cachedHeaderColor = 0;
        clearFlag = false;
        countdown = Integer.MAX_VALUE;

        // cellCount is the panel x and is only ever 10 or 129. A panel already on the right stays
        // there.
        if (cellCount != 129) {
            cellCount = 10;
        }

        Actor.cooldownTicks = 0;

        if (clearSlots) {
            clearActiveSlots();
        }

        // In tier 5 the play field is reset only in states 3 and 11.
        if ((tier != 5) || ((gameState == 3) || (gameState == 11))) {
            resetPlayField();
        }

        lastAction = 0;
        restartDelay = 14;
    }

    /**
     * Draws an edge arrow pointing at the given unit when it is off screen.
     */
    private static void drawPointer(int index) {
        // muteFlag ends true only on frames where a pointer was drawn.
        muteFlag = false;

        if ((units[index] != null) && !units[index].isOnScreen()) {
            int h = 0;
            int v = 0;
            int w = 0;
            int u = 0;
            int x, y;
            int d = 4;

            // Unit 0 with flag bit 1 set points at the cursor position instead of the unit.
            if (((index == 0) && ((units[index].flags & 1) != 0))) {
                x = Actor.cursorX >> 7;
                y = Actor.cursorY >> 7;
            } else {
                x = units[index].posX >> 7;
                y = units[index].posY >> 7;
            }

            // Check screen bounds
            if ((x - clipOffsetX) > 171) {
                u = 1;
            } else if ((x - clipOffsetX) < 5) {
                v = 1;
            }

            if ((y - clipOffsetY) > 183) {
                w = 1;
            } else if ((y - clipOffsetY) < 5) {
                h = 1;
            }

            // Calculate position and direction
            if (h != 0) {
                y = 5;

                if (u != 0) {
                    x = (0 + 176) - sprites[6].frameWidth(3) - 5;
                    d = 3;
                } else if (v != 0) {
                    x = 5;
                    d = 7;
                } else {
                    x -= clipOffsetX + (sprites[6].frameWidth(0) >> 1);
                    d = 4;
                }
            } else if (w != 0) {
                if (u != 0) {
                    x = (0 + 176) - sprites[6].frameWidth(2) - 5;
                    d = 6;
                    // This keeps the arrow 16 px above the bottom edge: 204 - frame height - 5 - 5
                    // - 6.
                    y = ((((204) - sprites[6].frameHeight(2)) - 5) - 5) - 6;
                } else if (v != 0) {
                    x = 5;
                    d = 2;
                    y = ((((204) - sprites[6].frameHeight(2)) - 5) - 5) - 6;
                } else {
                    x -= clipOffsetX + (sprites[6].frameWidth(0) >> 1);
                    d = 0;
                    y = ((((204) - sprites[6].frameHeight(0)) - 5) - 5) - 6;
                }
            } else if (u != 0) {
                x = (0 + 176) - sprites[6].frameWidth(1) - 5;
                d = 5;
                y -= clipOffsetY + (sprites[6].frameHeight(1) >> 1);
            } else if (v != 0) {
                x = 5;
                d = 1;
                y -= clipOffsetY + (sprites[6].frameHeight(1) >> 1);
            }

            // Draw pointer
            sprites[6].draw(graphics, d & 3, x, y, d > 3 ? (d == 4 ? 2 : 1) : 0);
            muteFlag = true;
        }
    }

    /**
     * Draws Selector (shot/position indicator).
     */
    private static void drawSelector() {
        if ((gameState == 3) || (gameState == 11 || gameState == 4)) {
            boolean showDigits;

            // Switch the panel between its two horizontal positions
            if (activeActor.attributes[3] > 127) {
                if (cellCount == 10) {
                    if (activeActor.attributes[2] < 69) {
                        cellCount = 129;
                    }
                } else if (activeActor.attributes[2] > 119) {
                    cellCount = 10;
                }
            }

            graphics.setClip(0, 0, 0 + 176, 0 + 204);
            // The left half is drawn as is and the right half mirrors the same 25x50 region
            // (transform 2, anchor 20 = TOP|LEFT). The halves overlap by one pixel.
            graphics.drawImage((Image) resourceTable[25], cellCount - 5, 137, 20);
            graphics.drawRegion((Image) resourceTable[25], 0, 0, 25, 50, 2, cellCount - 5 + 25 - 1, 137, 20);

            // Draw teammate indicators
            for (int i = 10; i < 14; i++) {
                if ((units[i] != null) && units[i].active2 && ((units[i].flags & 8192) == 0)) {
                    graphics.setClip(0, 0, 0 + 176, 0 + 204);

                    // This mini-map scaling maps 32768 sub-units (256 px) to 23 px across and 70
                    // px down, measured from the origin 52992, 39040.
                    int x = cellCount + (((units[i].posX - 52992) * 23) >> 15);
                    int y = 142 + (((units[i].posY - 39040) * 70) >> 15);

                    // Draw direction arrow
                    int frame = 0;

                    // Level 1 gives frame 3 when the target level is also 1 and frame 1 otherwise.
                    // Level 2 gives frame 0 or 2. Level 3 gives frame 1 or 3.
                    switch (units[i].currentLevel) {
                        case 1: {
                            frame = (units[i].targetLevel == 1) ? 3 : 1;
                            break;
                        }
                        case 2: {
                            if (units[i].targetLevel != 2) {
                                frame = 2;
                            }
                            break;
                        }
                        case 3: {
                            frame = (units[i].targetLevel == 3) ? 1 : 3;
                            break;
                        }
                        default:
                            break;
                    }

                    setSpritePosition(arrowImage, x, y);
                    drawSprite(arrowImage, frame, false, graphics);

                    // Draw indicator based on the marker type
                    int j = -1;

                    // Marker 2 draws icon 0, marker 4 icon 1, any other nonzero marker icon 2, and
                    // zero draws nothing.
                    if (units[i].marker != 0) {
                        j = 2;

                        if (units[i].marker == 2) {
                            j = 0;
                        }
                        else if (units[i].marker == 4) {
                            j = 1;
                        }
                    }

                    if (j != -1) {
                        sprites[7].draw(graphics, j, x - 1, y - 2, 0);
                    }
                }
            }

            // Draw control symbols
            if (!summaryShown) {
                // Digits are hidden on frames 5 to 9 of every 10, but only while a selection
                // exists. Only the digit matching lastAction blinks.
                showDigits = (((blinkCounter % 10) >= 5) && (currentSelection() != null)) ? false : true;

                if ((lastAction != 3) || ((lastAction == 3) && showDigits)) {
                    // The digits sit like a keypad cross: 4 left, 2 top, 6 right, 8 bottom.
                    drawText("4", cellCount - 3, 20 + 137, 2, 0, graphics);
                }

                if ((lastAction != 2) || ((lastAction == 2) && showDigits)) {
                    drawText("2", cellCount + 16, 2 + 137, 2, 0, graphics);
                }

                if ((lastAction != 1) || ((lastAction == 1) && showDigits)) {
                    drawText("6", cellCount + 36, 20 + 137, 2, 0, graphics);
                }

                if ((lastAction != 4) || ((lastAction == 4) && showDigits)) {
                    drawText("8", cellCount + 16, 39 + 137, 2, 0, graphics);
                }
            }
        }
    }

    /**
     * Puts the idle units in the given index range into their starting animation.
     */
    private static void initSprites(int startIndex, int endIndex) {
        // endIndex is inclusive, and only units in state 0 are changed.
        for (int i = startIndex; i <= endIndex; i++) {
            if (units[i].state == 0) {
                units[i].flags = 16;
                units[i].state = 3;
                units[i].mode = 1;
                setSpritePosition(units[i].attributes, (units[i].posX >> 7) - clipOffsetX, (units[i].posY >> 7) - clipOffsetY);
                rewindAnimation(units[i].attributes);
                units[i].attributes[5] = 8;
                units[i].direction = 5;

                if (units[i].type == 2) {
                  units[i].attributes[5] = 12;
                  units[i].direction = 2;
                }
            }
        }
    }

    /**
     * Resets entity sprites to initial positions and states.
     */
    private static void resetSprites(boolean enabled) {
        int i;

        if (tier == 5) {
            return;
        }

        // Positions are given in half pixels shifted by 6, e.g. 1260 << 6 = 80640. They match the
        // spawn coordinates in load step 24.
        units[1].posX =  1260 <<  6;
        units[1].posY =   748 <<  6;
        units[2].posX =  1260 <<  6;
        units[2].posY =   970 <<  6;

        if ((gameState == 2) && (renderer.velY < 0)) {
            // 36 << 6 is 2304 sub-units, so unit 2 moves 18 px up.
            units[2].posY -= 36 << 6;
        }

        units[3].posX =          (1632 <<  6);
        units[3].posY =          ( 696 <<  6);
        units[4].posX =          (1464 <<  6);
        units[4].posY =          ( 624 <<  6);
        units[6].posX =          (1152 <<  6);
        units[6].posY =          ( 624 <<  6);
        units[5].posX =          ( 864 <<  6);
        units[5].posY =          ( 716 <<  6);
        units[7].posX =          ( 610 <<  6);
        units[7].posY =          ( 394 <<  6);
        units[8].posX =          (1258 <<  6);
        units[8].posY =          ( 304 <<  6);
        units[9].posX =          (1914 <<  6);
        units[9].posY =          ( 394 <<  6);

        // Only units 1 to 9 are reset, and all of them must exist.
        for (i = 1; i <= 9; i++) {
            units[i].canCharge = enabled;
            units[i].active2 = enabled;
            units[i].state = 0;
            units[i].flags = 16;
        }

        clearMoved();
    }

    /**
     * Runs one step of the level loading sequence and draws its progress bar.
     */
    private void processLoadStep() {
        // When resuming (nextState2 14), restoreState(false) runs once on the first call.
        if (blinkCounter == 0 && nextState2 == 14) {
            restoreState(false);
        }

        if (redrawBackground) {
            playEffect(11, true);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            redrawBackground = false;
        }

        if (!isLoadStepReady()) {
            return;
        }

        // drawBarGauge reads blinkCounter, so it is lowered by 20 for the call and restored. Step
        // n runs at blinkCounter 20 + n, and this method never advances it.
        int count = blinkCounter;
        blinkCounter -= 20;
        drawBarGauge(196, 29, 12189696, false);
        blinkCounter = count;
        count -= 20;
        System.gc();

        // Each case returns after its own work, so one call performs at most one step. Steps 26
        // and 27 do nothing.
        switch (count) {
            case 0:     Sprite.setViewport(0, 0);
                        beginLoading();
                        lockResource(187);
                        commitResource();
                        return;
            case 1:     if (nextState2 == 14) {
                            restoreState(true);
                        } else {
                            boolean w = (rosterData == null && dataBlocksB == null);
                            loadAllStages(w);
                        }

                        if (benchOrder == null) {
                            initSymbols();
                        }

                        // This needs at least 9 entries in both benchOrder and equipSlots[0].
                        System.arraycopy(benchOrder, 0, equipSlots[0], 0, 9);

                        if (nextState2 != 14) {
                            countTeamSlots();
                        }

                        hud = loadAnimation(31, 0, false);
                        return;
            case 2:     playerSprite = new Actor(14, 4480, 17792, 0, 0, false, false);
                        sprites[1] = loadAnimation(5, anchorY, true);
                        return;
            case 3:     sprites[1].play(anchorY, 0, -1, -1);
                        return;
            case 4:     return;
            case 5:     return;
            case 6:     sprites[1].release();
                        System.gc();
                        return;
            case 7:     updatePlayer();
                        return;
            case 8:     sprites[3] = loadAnimation(11, activeTeam, true);
                        return;
            case 9:     sprites[3].play(activeTeam, 0, -1, -1);
                        sprites[3].release();
                        return;
            case 10:    sprites[0] = loadAnimation(35, activeTeam, true);
                        return;
            case 11:    redrawSprite(activeTeam, playerStats[currentGroupIndex][16], 0);
                        return;
            case 12:    sprites[4] = loadAnimation(38, anchorY, true);
                        return;
            case 13:    sprites[4].play(anchorY, 0, -1, -1);
                        sprites[4].release();
                        return;
            case 14:    cursorPixels = createSoundSlot(-1, 16, false);
                        sprites[16] = loadAnimation(18, anchorY, true);
                        return;
            case 15:    sprites[16].play(anchorY, 0, -1, -1);
                        sprites[16].release();
                        return;
            case 16:    markerSprite = createSlot(7, 10);
                        sprites[10].play(0, 0, -1, -1);
                        sprites[10].release();
                        return;
            case 17:    ballPath = createSlot(10, 8);
                        sprites[8].play(0, 0, -1, -1);
                        sprites[8].release();
                        return;
            case 18:    flagsArray = createSlot(32, 9);
                        sprites[9].play(0, 0, -1, -1);
                        sprites[9].release();
                        return;
            case 19:    sprites[6] = loadAnimation(1, 0, true);
                        sprites[6].play(0, 0, -1, -1);
                        sprites[6].release();
                        return;
            case 20:    colBuffer = createSlot(17, 11);
                        sprites[11].play(0, 0, -1, -1);
                        sprites[11].release();
                        return;
            case 21:    lockResource(26);
                        commitResource();
                        backLayer = loadAnimation(9, 0, true);
                        backLayer.play(0, 0, -1, -1);
                        backLayer.release();
                        return;
            case 22:    lockResource(25);
                        commitResource();
                        return;
            case 23:    lockResource(193);
                        commitResource();
                        return;
            case 24:    new Actor(1, 80640, 47872, 0, 2560, false, false);
                        new Actor(2, 80640, 62080, 0, 2560, false, false);
                        new Actor(3, 104448, 44544, 0, 2560, false, false);
                        new Actor(4, 93696, 39936, 0, 2560, false, false);
                        new Actor(5, 55296, 45824, 0, 2560, false, false);
                        new Actor(6, 73728, 39936, 0, 2560, false, false);
                        new Actor(7, 39040, 25216, 0, 2560, false, false);
                        new Actor(8, 80512, 19456, 0, 2560, false, false);
                        new Actor(9, 122496, 25216, 0, 2560, false, false);
                        awayTeam = new Actor(15, 12288, 16000, 0, 0, false, false);
                        return;
            case 25:    scoreArrayA = newChannelState();
                        setSpriteIndex(scoreArrayA, 4);
                        scoreArrayB = newChannelState();
                        setSpriteIndex(scoreArrayB, 4);
                        return;
            case 28:    releaseResources();
                        return;
            case 29:    return;
            // When resuming, up to 3 slot actors are rebuilt. slotUnits[i] then changes from a
            // unit index (-1 for empty) to the actor's slot, or 0 for empty.
            case 30:    if (nextState2 == 14) {
                            int j;

                            for (int i = 0; i < 3; i++) {
                                if (slotUnits[i] != -1) {
                                    Actor actor = new Actor(10, 0, 0, 1 + i, 0, true, true);
                                    actor.unitIndex = slotUnits[i];
                                    actor.setSpeedFromLevel(unitStats[slotUnits[i]][13]);
                                    actor.flags = 4;
                                    actor.state = 3;
                                    j = actor.slot;
                                } else {
                                    j = 0;
                                }

                                slotUnits[i] = (byte) j;
                            }
                        } else {
                            // For a new game, team 0 uses player rows 0 to 8 and team 1 rows 9 to
                            // 17.
                            playerStats[0 + ammo[0]][26] = 1;
                            playerStats[9 + ammo[1]][26] = 1;
                        }

                        setState(53);
                        resetInputFlags();
                        activeFlag = false;
                        inputEnabled = true;
                        needsRedraw = false;
                        blinkCounter = 0;
                        // Setting nextState2 to 17 stops the resume branches from running again.
                        nextState2 = 17;
                        Sprite.reset();
                        Sprite.setViewport(0, 36);
                        break;
            default:    break;
        }
    }
}
