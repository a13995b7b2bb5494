import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * All match state is held in static fields. Each update method below runs one frame of its
 * gameState and leaves it through setState or by assigning gameState directly.
 */
public final class GameScreen extends BaseCanvas implements Runnable {
    private static byte[] resourceBuffer;
    private static int[] scratchValues;
    private static Player musicPlayer;   // music player
    private static int musicId;
    private static Player musicPlayer2;
    private static int musicId2;
    public static int frameCount;
    public static int[][] frameTables = new int[15][];
    public static int lastKey;
    public static byte soundLevel;
    public static int tickCount;
    public static int loadStep;
    public static Image screenImage;
    public static int loadTotal;
    public static int cursorX;
    public static int viewMode;
    public static byte[] dataBuffer = new byte[2491];
    public static int cursorY;
    public static int textLine;
    public static int textCount;
    public static int approachStep;
    public static int[][] baseLayout = parseLayout(((GameScreen) null).baseLayoutData);
    public static int[][] mirroredBaseLayout = mirrorLayout(((GameScreen) null).baseLayoutData);
    public static int[][] standLayout = parseLayout(((GameScreen) null).standLayoutData);
    public static int stateTimer;  // frames spent in the current state
    public static int gameState;
    public static int playState;
    public static int[] menuCursor = new int[2];
    public static Actor batter;
    public static Actor pitcher;
    public static Actor ball;
    public static int scrollStep;
    public static Animation[] animations = new Animation[36];
    public static int hudMode;
    public static boolean soundEnabled;
    public static int gameMode;
    public static boolean onOffense;
    public static boolean catchPending;
    public static boolean screenDrawn;  // static parts of the screen are already drawn
    public static boolean replayActive;
    public static int selectedTeam = -1;
    public static Actor activePlayer;
    public static int tutorialStep;
    public static boolean vibrationEnabled;
    public static short[][] stadiumData;
    public static String[] teamNames;
    public static byte[][] lineupList;
    public static byte[][] rosterList;
    public static byte[] controllerByTeam;
    public static int battingTeam;
    public static int fieldingTeam;
    public static Animation auxAnimation;
    public static int playResult;
    public static int pitchDelay;
    public static int selectedRunner = -1;
    public static int hitType;
    public static int idleTimeout;
    public static boolean cutsceneActive;
    public static boolean throwPending;
    public static boolean inningStarted = false;
    public static int[] pitchInfo;
    public static int[][] tutorialData;
    public static boolean lastInning;
    public static boolean introDone;
    public static int playCounter;
    public static int menuScroll;
    public static int menuHeight;
    public static boolean continueUpdate = true;
    public static boolean inputLocked = false;
    public static boolean fieldView = false;
    public static boolean unlimitedMode;
    public static int pitchSpeed;
    public static int pitchType;
    public static int swingTiming;
    public static int swingPower;
    public static int hitAngle;
    public static int cheerTextId;
    public static int pauseOffset;
    public static int hitDistance;
    public static int foulCount;
    public static int scoringState;
    public static int homeRuns;
    public static int hits;
    public static int errors;
    public static int balls;
    public static int strikes;
    public static int outs;
    public static int inning;
    public static short[] runs;  // runs per team
    public static byte[] inningRuns;
    public static byte[] baseRunners;
    public static Actor marker;
    public static boolean victoryFlag;
    public static int keysPressed;
    public static int keysReleased;
    public static int keysHeld;
    private static int confirmChoice;
    public static boolean cheatsEnabled;
    public static String[] menuItems;
    public static String[][] textTable;
    public static String menuTitle;
    public static int scrollX;
    public static int scrollY;
    public static boolean confirmOpen;
    public static byte[] menuSelection;
    public static short[] listOffsets;
    public static short[] listBounds;
    public static int listTop;
    public static int listMode;
    public static int stadiumIndex;
    public static byte[] teamFlags;
    public static byte swingCount;
    public static byte swingLimit;
    public static byte derbyRound;
    public static byte derbyPlayer;
    public static short derbyScore;
    public static byte derbyTarget;
    public static byte derbyHits;
    public static boolean matchFinished;
    public static short[][] derbyStats;
    public static boolean paused;
    public static int menuTop;
    public static Graphics graphics;
    public static boolean restartLocked;
    public static Actor[] players;
    public static Random random;
    public static boolean fullRedraw;

    /**
     * Per-frame update while the computer pitches. Three outs end the half inning, and reaching
     * the swing limit ends a mode 5 round. Otherwise it waits out a delay and then starts the
     * pitch.
     */
    private static void updateCpuPitch() {
        stateTimer++;
        updateActors(false);
        // With unlimitedMode set, three outs change nothing here and no pitch logic runs this
        // frame.
        if (gameMode != 5 && outs == 3) {
            if (!unlimitedMode) {
                if (lastInning) {
                    outs = 0;
                    // A tie goes to state 38, since only a strict lead for team 0 leads to 37.
                    if (runs[0] > runs[1]) {
                        setState(37);
                    } else {
                        setState(38);
                    }
                } else {
                    setState(10);
                }
            }
        } else if (gameMode == 5 && !unlimitedMode && swingCount >= swingLimit) {
            setState(46);
        } else {
            if (stateTimer == 1) {
                batter.visible = true;
                // Chosen once per pitch, on the first frame. Math.abs of nextInt() % 16 lies in
                // 0..15, so outside mode 5 the delay is 15..30 frames.
                pitchDelay = gameMode == 5 ? 2 : 15 + Math.abs(random.nextInt() % 16);
            }
            boolean drawn;
            if (pitcher.state != 2) {
                // The pitch fires only when the batter's action slot is neither 0 nor 6. Mode 5
                // waits a fixed 10 frames unless unlimited. Other modes wait for pitchDelay, with
                // 150 frames as an outer bound.
                if (batter.status[5] != 0 && batter.status[5] != 6 && (gameMode == 5 && !unlimitedMode && stateTimer >= 10 || gameMode != 5 && (stateTimer > pitchDelay || stateTimer > 150))) {
                    // Starting a pitch clears the runner selection, the pending catch and throw,
                    // and the aim vector left from the previous play.
                    pitcher.state = 1;
                    selectedRunner = -1;
                    catchPending = false;
                    screenDrawn = false;
                    throwPending = false;
                    Actor.aimX = 0;
                    Actor.aimY = 0;
                    Actor.aimZ = 0;
                    resetPlay();
                } else {
                    // An action 3 that is already playing is left to finish before another idle
                    // action is picked.
                    if (pitcher.status[5] != 3 || isActionDone(pitcher.status)) {
                        int[] status;
                        int action;
                        // occasionally pick the alternative action
                        if (Math.abs(random.nextInt() % 100) < 5) {
                            status = pitcher.status;
                            action = 3;
                        } else {
                            status = pitcher.status;
                            action = 1;
                        }
                        startAction(status, action, false);
                    }
                    drawn = true;
                    screenDrawn = drawn;
                }
            } else {
                drawn = true;
                screenDrawn = drawn;
            }
        }
        // Every path ends with screenDrawn set, including the end-of-inning branches.
        screenDrawn = true;
    }

    /**
     * Short lead-in before the ball is put in play: 14 frames of actor updates, then the ball,
     * camera and marker are set up and the state moves to 2.
     */
    private static void updateBallReady() {
        if (viewMode == 0) {
            prepareField(true);
        }
        // Pre-increment, so the sound and the redraw of the top 176x58 strip happen on the first
        // frame only.
        if (++stateTimer == 1) {
            playSound(5, true);
            invalidate(0, 0, 176, 58);
        }
        if (stateTimer > 14) {
            // Restores the camera height saved on the first update below, undoing any change made
            // during the lead-in.
            ball.posX = Actor.startX;
            ball.posY = Actor.startY;
            Actor.cameraHeight = Actor.savedCameraHeight;
            setFieldView(false);
            clearInput();
            if (gameMode != 5) {
                // The marker sits at the same point the ball is aimed at.
                marker = new Actor(10, 80640, 57600, 0, 0, true, true);
            }
            ball.setType(4);
            ball.state = 9;
            ball.targetX = 80640;
            ball.targetY = 57600;
            Actor.cameraSpeed = 1920;
            ball.visible = true;
            ball.reset();
            ball.status[12] = 1;
            batter.status[12] = 1;
            resetCamera(false, false);
            showScoreboard(true);
            focusCamera(0, 0, ball, false);
            setState(2);
            continueUpdate = false;
            return;
        }
        screenDrawn = false;
        updateActors(true);
        // ball.state is set to 11 right after this test, so the camera height is saved once per
        // lead-in and later frames do not overwrite it.
        if (ball.state != 11) {
            showRadar(false);
            showScoreboard(false);
            Actor.savedCameraHeight = Actor.cameraHeight;
            ball.state = 11;
            ball.visible = true;
            ball.status[12] = 1;
            batter.status[12] = 1;
        }
    }

    /**
     * Runs the batter's walk-in until it finishes. After that, each frame hands control to the
     * side given by controllerByTeam, where -1 means that team has no controller.
     */
    private static void updateIntro() {
        cutsceneActive = false;
        fieldView = true;
        if (!introDone) {
            updateActors(true);
            stateTimer++;
            // Action 0 starts only on the frame on which approachStep is exactly -26.
            if (approachStep == -26) {
                startAction(batter.status, 0, false);
            }
            // The intro ends only once approachStep is no longer negative and the batter has
            // reached action 1.
            if (approachStep >= 0 && batter.status[5] == 1) {
                introDone = true;
                screenDrawn = false;
                stateTimer = 0;
                approachStep = 0;
                fadeScreen(0);
            }
            return;
        }
        updateOpponent(pitcher.status, 1);
        if (battingTeam == 1) {
            if (controllerByTeam[1] == -1) {
                checkGameOver();
                continueUpdate = false;
                return;
            }
        } else if (controllerByTeam[0] == -1) {
            listTop = -1;
            menuCursor[0] = -1;
            menuCursor[1] = 0;
            menuSelection[0] = -1;
            menuSelection[1] = 0;
            listOffsets[1] = 0;
            listBounds[0] = 1;
            listMode = 1;
            if (rosterList[0] != null) {
                // The length passes through a byte, so only rosters of up to 127 entries keep
                // their length.
                listBounds[1] = (short) (byte) rosterList[0].length;
            }
            menuTitle = getText(12189698);
            loadResource(191);
            loadPending();
            setState(28);
            continueUpdate = true;
            return;
        }
        updateActors(false);
        // The side panel is drawn only in gameState 16, and only once until screenDrawn is
        // cleared.
        if (!screenDrawn && gameState == 16) {
            drawBackground(3);
            drawPitchInfo(1, 115);
            flushGraphics();
            // The 96 pixel panel sits at x 79 or x 1, so it ends at 175 or 97 inside the 176 pixel
            // screen.
            int x = batter.side == 0 ? 79 : 1;
            drawRegion(graphics, x, 115, 96, 79, 0, 0);
        }
        screenDrawn = true;
        batter.visible = true;
    }

    private static void updateBatterTurn() {
        fieldView = true;
        // Post-increment, so this block runs only on the first frame of the turn.
        if (stateTimer++ == 0) {
            if (checkGameOver()) {
                stateTimer = 0;
                continueUpdate = false;
                return;
            }
            // Values 81..99 pass, so a random sound plays on about 19 in 100 turns.
            if (Math.abs(random.nextInt() % 100) > 80) {
                playRandomSound(12, 15, false);
            }
            idleTimeout = 3000;
            screenDrawn = false;
            batter.active = true;
            batter.visible = true;
        }
        updateActors(false);
        if (!screenDrawn) {
            drawBackground(4);
            drawBatInfo(1, 115, batter.side);
            flushGraphics();
            int x = batter.side == 0 ? 79 : 1;
            drawRegion(graphics, x, 115, 96, 54, 0, 0);
        }
        screenDrawn = true;
    }

    private static void enterOffenseList() {
        inputLocked = false;
        openMenu(27);
        continueUpdate = false;
    }

    private static void enterSubstitutionList() {
        inputLocked = false;
        openMenu(29);
        continueUpdate = false;
    }

    private static void enterDefenseList() {
        inputLocked = false;
        openMenu(28);
        continueUpdate = false;
    }

    /**
     * Counts and fielders are reset while the old sides are still set. The team swap comes last,
     * just before state 8.
     */
    private static void startNextInning() {
        inputLocked = false;
        System.gc();
        scoringState = 0;
        balls = 0;
        strikes = 0;
        outs = 0;
        inning++;
        replayActive = false;
        // In playState 3 the field is left as it is.
        if (playState != 3) {
            resetField(true);
            ball.visible = false;
        }
        clearRunners();
        resetFielders();
        // Fielders occupy players[1..9]; players[0] is not touched.
        for (int i = 1; i <= 9; i++) {
            players[i].animPhase = 0;
            players[i].stopMotion();
        }
        // teams change sides
        int team = battingTeam;
        battingTeam = fieldingTeam;
        fieldingTeam = team;
        activePlayer = players[1];
        screenDrawn = false;
        System.gc();
        ball.visible = false;
        inningStarted = true;
        setState(8);
    }

    /**
     * Shows the score between half innings and moves on after a timeout or a key press.
     */
    private static void updateInningSummary() {
        inputLocked = false;
        // Only the left 88 pixels are clipped for the crowd.
        graphics.setClip(0, 0, 88, 204);
        drawCrowd(88, 142);
        if (!screenDrawn) {
            graphics.setColor(6723392);
            graphics.fillRect(0, 0, 176, 40);
            drawScoreBanner(1);
        }
        // While scoringState is 0 the timer advances every frame. The screen leaves after 200
        // frames, or after 30 frames if a key in the 0x10040 mask is pressed.
        if (scoringState == 0 && (stateTimer++ > 200 || stateTimer > 30 && (keysPressed & 0x10040) != 0)) {
            screenDrawn = false;
            stateTimer = 0;
            inningRuns[currentInningIndex()] = 0;
            fadeScreen(0);
            showOverlay(true, 204);
            loadResource(189);
            loadPending();
            // stateTimer was zeroed just above, so a new cheer text is picked each time this block
            // runs.
            if (stateTimer == 0) {
                cheerTextId = -1;
            }
            if (cheerTextId == -1) {
                // Adds 0..6, choosing one of seven consecutive text ids after the base.
                cheerTextId = 12386305 + Math.abs(random.nextInt() % 7);
            }
            screenDrawn = false;
            showMessage(12386304, cheerTextId, 143, false, 0);
            unloadResource(189);
            loadPending();
            setState(15);
            continueUpdate = false;
            return;
        }
    }

    /**
     * Spreads the inning load over frames, one step per frame, so the progress bar is drawn
     * between steps. Counts with no case do nothing but advance the bar.
     */
    private static void loadInning() {
        inputLocked = false;
        inningStarted = false;
        if (fullRedraw) {
            graphics.setClip(0, 0, 176, 204);
            graphics.drawImage(screenImage, 0, 0, 20);
        }
        drawLoadingScreen(191, 29, 12189696, true);
        System.gc();
        // With steps up to 29, the bar value runs 0..2.
        drawProgress(stateTimer / 10);
        // one loading step per frame
        switch (++stateTimer) {
            case 2:
                // The old animations and players[10..13] are dropped before the following steps
                // load new ones.
                Animation.releaseRange(0, 0);
                for (int i = 10; i < 14; i++) {
                    players[i] = null;
                }
                animations[1] = null;
                animations[4] = null;
                animations[16] = null;
                animations[3] = null;
                animations[0] = null;
                break;
            case 4:
                animations[1] = loadAnimation(5, fieldingTeam, true);
                break;
            case 5:
                // A sequence is set only on the step after its animation was loaded.
                animations[1].setSequence(fieldingTeam + 0, 0, -1, -1);
                animations[1].applySequence();
                break;
            case 6:
                loadRunners();
                break;
            case 7:
                animations[3] = loadAnimation(11, battingTeam, true);
                break;
            case 8:
                animations[3].setSequence(battingTeam, 0, -1, -1);
                animations[3].applySequence();
                break;
            case 12:
                animations[0] = loadAnimation(35, battingTeam, true);
                break;
            case 13:
                loadUniform(battingTeam, stadiumData[stadiumIndex][16], 0);
                break;
            case 16:
                animations[4] = loadAnimation(38, fieldingTeam, true);
                break;
            case 17:
                animations[4].setSequence(fieldingTeam, 0, -1, -1);
                animations[4].applySequence();
                break;
            case 20:
                animations[16] = loadAnimation(18, fieldingTeam, true);
                break;
            case 21:
                animations[16].setSequence(fieldingTeam, 0, -1, -1);
                animations[16].applySequence();
                break;
            case 22:
                Actor.runnerCount = 0;
                resetBases();
                stateTimer = 22;
                // Flipped once per load; step 29 uses it to choose state 0 or 5.
                onOffense = !onOffense;
                screenDrawn = true;
                for (int i = 1; i <= 9; i++) {
                    players[i].initPosition(i);
                }
                teamFlags[battingTeam] = 0;
                setupLineup();
                break;
            case 23:
                if (gameMode == 0) {
                    // In gameMode 0 the timer jumps to 27, so the next two frames are 28 and 29
                    // and the drawing steps 24 and 25 are skipped.
                    stateTimer = 27;
                }
                break;
            case 24:
                drawBackground(1);
                flushGraphics();
                graphics.drawImage(screenImage, 0, 0, 20);
                break;
            case 25:
                drawString(getText(12255281), 88, 194, 2, 1, graphics);
                break;
            case 29:
                stateTimer = 0;
                screenDrawn = false;
                fadeScreen(0);
                resetMenu();
                // State 5 on offense, otherwise state 0.
                setState(!onOffense ? 0 : 5);
                initPitch();
                loadRunners();
                animations[8].frame = 0;
                animations[8].refresh();
                animations[9].frame = 0;
                animations[9].refresh();
                animations[11].frame = 0;
                animations[11].refresh();
                animations[10].frame = 0;
                animations[10].refresh();
                animations[6].frame = 0;
                animations[6].refresh();
                auxAnimation.frame = 0;
                auxAnimation.refresh();
                Animation.resetShared();
                Animation.releaseRange(0, 36);
                break;
            default:
                break;
        }
        continueUpdate = false;
    }

    /**
     * Builds the pause menu. itemCount must equal the number of items written below, and the item
     * order must match the cursor mapping in updatePauseMenu.
     */
    private static void initPauseMenu() {
        inputLocked = false;
        menuTop = 14;
        clearInput();
        loadResource(191);
        loadResource(192);
        loadPending();
        // Four items are always present: the first, the two fixed ones and the last.
        int itemCount = 4;
        if (onOffense) {
            if (hasSavedGame(false)) {
                itemCount++;
            }
            if (hasSavedGame(true)) {
                itemCount++;
            }
        } else if (canSave()) {
            itemCount++;
        }
        if (gameMode == 5) {
            itemCount++;
        }
        if (cheatsEnabled) {
            itemCount++;
        }
        menuItems = new String[itemCount];
        int next = 0;
        String[] firstItems = menuItems;
        next++;
        firstItems[0] = getText(12582917);
        if (gameMode == 5) {
            String[] modeItems = menuItems;
            next++;
            modeItems[1] = getText(11993088);
        }
        String[] saveItems;
        int saveIndex;
        int saveTextId;
        if (onOffense) {
            if (hasSavedGame(false)) {
                menuItems[next++] = getText(12582919);
            }
            if (hasSavedGame(true)) {
                saveItems = menuItems;
                saveIndex = next;
                next++;
                saveTextId = 12582920;
                saveItems[saveIndex] = getText(saveTextId);
            }
        } else if (canSave()) {
            saveItems = menuItems;
            saveIndex = next;
            next++;
            saveTextId = 12582924;
            saveItems[saveIndex] = getText(saveTextId);
        }
        menuItems[next++] = getText(12517376);
        menuItems[next++] = getText(12582921);
        String[] lastItems;
        int lastIndex;
        int lastTextId;
        if (!restartLocked && gameMode >= 1 && (playState >= 16 && playState <= 22 || playState == 7 || playState == 1) && !matchFinished) {
            lastItems = menuItems;
            lastIndex = next;
            lastTextId = 12582923;
        } else {
            lastItems = menuItems;
            lastIndex = next;
            lastTextId = 12582922;
        }
        // The last slot is written without advancing next, so the cheats entry below first
        // advances past it.
        lastItems[lastIndex] = getText(lastTextId);
        if (cheatsEnabled) {
            String[] cheatItems = menuItems;
            next++;
            cheatItems[next] = "CHEATS";
        }
        resetMenu();
        menuCursor[0] = 0;
        confirmOpen = false;
        screenDrawn = false;
        gameState = 26;
    }

    private static void updatePauseMenu() {
        inputLocked = false;
        if (!screenDrawn) {
            graphics.setClip(0, 0, 176, 204);
            if (viewMode == 6) {
                fadeScreen(0);
                drawField(false, false);
            } else {
                fadeScreen(0);
                drawField(false, false);
            }
        }
        if (!confirmOpen) {
            drawBox(15, 102, 145, 12, false, null);
            graphics.setClip(0, 0, 176, 204);
            drawMenu(131073, true);
            screenDrawn = true;
        }
        // map the cursor position to an option, skipping the items that are not shown
        int option;
        // Options are numbered 0, 2 (mode 5 only), 3 and 4 (the optional save entries), 5, 6, 7
        // and 8 (cheats); 1 is never produced. Example: on defense outside mode 5 with canSave
        // true, cursor 2 becomes 3, then 4, then 5.
        if ((option = menuCursor[0]) >= 1) {
            option++;
        }
        if (option >= 2 && gameMode != 5) {
            option++;
        }
        if (onOffense) {
            if (option >= 3 && !hasSavedGame(false)) {
                option++;
            }
            if (option >= 4 && !hasSavedGame(true)) {
                option++;
            }
        } else {
            if (option >= 3 && !canSave()) {
                option++;
            }
            // On defense only one save entry exists, so option 4 is always skipped.
            if (option >= 4) {
                option++;
            }
        }
        if (confirmOpen) {
            String titlePrefix = "^";
            String questionPrefix = getText(12582912);
            String title;
            StringBuffer question;
            int textId;
            if (option == 6) {
                title = new StringBuffer().append(titlePrefix).append(getText(12582913)).toString();
                question = new StringBuffer().append(questionPrefix);
                textId = 12582913;
            } else if (option == 2) {
                title = new StringBuffer().append(titlePrefix).append(getText(11993088)).toString();
                question = new StringBuffer().append(questionPrefix);
                textId = 11993089;
            } else {
                title = new StringBuffer().append(titlePrefix).append(getText(12517396)).toString();
                question = new StringBuffer().append(questionPrefix);
                textId = 12517396;
            }
            String questionText = question.append(getText(textId)).toString();
            String message = new StringBuffer().append(questionText).append("? ").toString();
            // The extra warning is added for every confirmed option except 2. It appears only when
            // a restart is allowed and the match is not finished.
            if (!restartLocked && gameMode >= 1 && option != 2 && !matchFinished) {
                String warning = new StringBuffer().append(message).append(getText(12582914)).toString();
                StringBuffer warningBuffer;
                int warningTextId;
                if (playState >= 16 && playState <= 22 || playState == 7 || playState == 1) {
                    warningBuffer = new StringBuffer().append(warning);
                    warningTextId = 12582916;
                } else {
                    warningBuffer = new StringBuffer().append(warning);
                    warningTextId = 12582915;
                }
                message = warningBuffer.append(getText(warningTextId)).toString();
            }
            int answer;
            if ((answer = showConfirm(title, message, 116, 2)) != 0) {
                if (answer == 1) {
                    // Option 2 restarts the mode 5 round. Its counters go back to their start
                    // values, and derbyStats is cleared for derbyPlayer only.
                    if (option == 2) {
                        resumeGame();
                        clearInput();
                        swingCount = 0;
                        derbyRound = 1;
                        derbyScore = 0;
                        derbyTarget = 8;
                        derbyHits = 0;
                        matchFinished = false;
                        unlimitedMode = false;
                        batter.status[5] = 1;
                        for (int row = 0; row < derbyStats.length; row++) {
                            derbyStats[row][derbyPlayer] = 0;
                        }
                        resetDerby();
                        selectPlayer(-1);
                        setState(45);
                    } else {
                        // Leaving mid-play: mode 5 ends the derby. Otherwise, if three outs were
                        // already made, sides are swapped first so that setupLineup works on the
                        // next half inning.
                        if ((playState >= 16 && playState <= 22 || playState == 7 || playState == 1) && !matchFinished) {
                            if (gameMode == 5) {
                                endDerby();
                            } else {
                                if ((playState == 7 || playState == 1) && outs == 3) {
                                    outs = 0;
                                    strikes = 0;
                                    balls = 0;
                                    onOffense = !onOffense;
                                    int team = battingTeam;
                                    battingTeam = fieldingTeam;
                                    fieldingTeam = team;
                                }
                                setupLineup();
                            }
                        }
                        pauseOffset = 0;
                        resumeGame();
                        clearInput();
                        // Option 6 leaves for the save menu; option 7 only unpauses.
                        if (option == 6) {
                            unloadResource(187);
                            setMenuMode(true);
                            openSaveMenu();
                            changeScreen(2, 1);
                        } else {
                            paused = false;
                        }
                    }
                }
                menuCursor[0] = 0;
                confirmOpen = false;
                screenDrawn = false;
            }
        } else {
            handleMenuKeys(786472, 3146368);
            if ((keysPressed & 0x410040) != 0) {
                switch (option) {
                    case 0:
                        resumeGame();
                        break;
                    case 2:
                    case 6:
                    case 7:
                        confirmChoice = 0;
                        confirmOpen = true;
                        screenDrawn = false;
                        break;
                    case 3:
                        // Lists are not opened in playState 8 or 15.
                        if (playState != 8 && playState != 15) {
                            prepareList();
                            if (onOffense) {
                                menuTitle = getText(12189699);
                                if (lineupList[0] != null) {
                                    listBounds[1] = (short) (byte) lineupList[0].length;
                                }
                                gameState = 27;
                                break;
                            }
                            menuTitle = getText(12189698);
                            if (rosterList[0] != null) {
                                listBounds[1] = (short) (byte) rosterList[0].length;
                            }
                            gameState = 28;
                        }
                        break;
                    case 4:
                        prepareList();
                        menuTitle = getText(12255252);
                        if (lineupList[0] != null) {
                            listBounds[1] = (short) (byte) lineupList[0].length;
                        }
                        gameState = 29;
                        break;
                    case 5:
                        gameState = 30;
                        break;
                    case 8:
                        gameState = 59;
                        break;
                    default:
                        break;
                }
            } else if ((keysPressed & 0x8000) != 0) {
                resumeGame();
            }
            if (cheatsEnabled) {
                if ((keysPressed & 4) != 0) {
                    if (victoryFlag) {
                        victoryFlag = false;
                    }
                    // Team 0 is put one run ahead before endGame(37), matching the rule in
                    // updateCpuPitch that 37 follows a team 0 lead.
                    runs[0] = (short) (runs[1] + 1);
                    endGame(37);
                } else if ((keysPressed & 0x10) != 0) {
                    runs[1] = (short) (runs[0] + 1);
                    endGame(38);
                } else if ((keysPressed & 0x400) != 0) {
                    strikes = 0;
                    balls = 0;
                } else if ((keysPressed & 0x1000) != 0 && runs[fieldingTeam] < 99) {
                    // updateLeader runs only when the fielding team was level or behind before the
                    // added run.
                    int wasAhead = runs[fieldingTeam] > runs[battingTeam] ? 1 : 0;
                    runs[fieldingTeam]++;
                    if (wasAhead == 0) {
                        updateLeader(battingTeam, fieldingTeam);
                    }
                    inningRuns[currentInningIndex()]++;
                }
            }
            // debug overlay
            if (((keysPressed | keysHeld) & 0x800) != 0) {
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(255);
                graphics.fillRect(0, 0, 176, 204);
                drawString(new StringBuffer().append("_ballPower: ").append(ball.power).toString(), 2, 2, 2, 0, graphics);
                drawString(new StringBuffer().append("VertAngle: ").append(Actor.verticalAngle).toString(), 2, 13, 2, 0, graphics);
                drawString(new StringBuffer().append("HorzAngle: ").append(Actor.horizontalAngle).toString(), 2, 24, 2, 0, graphics);
                drawString(new StringBuffer().append("runnerCnt: ").append(Actor.runnerCount).toString(), 2, 35, 2, 0, graphics);
                drawString(new StringBuffer().append("ball state: ").append(ball.state).append(" ").append(ball.subState).toString(), 2, 46,
                        2, 0, graphics);
                drawString(new StringBuffer().append("ball steps: ").append(ball.steps).toString(), 2, 57, 2, 0, graphics);
                drawString(new StringBuffer().append("_offense: ").append(onOffense).toString(), 2, 68, 2, 0, graphics);
                drawString(new StringBuffer().append("_inning: ").append(inning).toString(), 2, 79, 2, 0, graphics);
                drawString(new StringBuffer().append("_outCnt: ").append(outs).toString(), 2, 90, 2, 0, graphics);
                for (int runner = 0; runner < baseRunners.length; runner++) {
                    drawString(new StringBuffer().append("runner: ").append(runner).append(" ").append(baseRunners[runner]).toString(), 88,
                            2 + (9 + runner) * 11, 2, 0, graphics);
                }
                for (int n = 1; n <= 9; n++) {
                    drawString(new StringBuffer().append("").append(players[n].state).append(" ").append(players[n].subState).toString(), 88,
                            2 + (n - 1) * 11, 2, 0, graphics);
                }
            } else if ((keysPressed & 0x800) != 0 || (keysReleased & 0x800) != 0) {
                screenDrawn = false;
            }
        }
        continueUpdate = false;
    }

    private static void initOptions() {
        inputLocked = false;
        initOptionsScreen();
        gameState = 31;
    }

    private static void updateOptions() {
        inputLocked = false;
        updateOptionsScreen();
        continueUpdate = false;
    }

    private static void initCheats() {
        inputLocked = false;
        initCheatsScreen();
        gameState = 60;
    }

    private static void updateCheats() {
        inputLocked = false;
        updateCheatsScreen();
        continueUpdate = false;
    }

    /**
     * Tears down the match scene and loads the result screen: state 13 after 37, state 14
     * otherwise.
     */
    private static void endMatch() {
        inputLocked = false;
        inning++;
        resetField(true);
        ball.visible = false;
        clearRunners();
        resetFielders();
        int scrollTarget;
        // Shifts the target right by 7 and subtracts half the 176 pixel width to center it. For
        // example, 101632 >> 7 = 794, giving 706, and 59648 >> 7 = 466, giving 378.
        scrollCamera(((scrollTarget = gameState == 37 ? 101632 : 59648) >> 7) - 88, 364);
        setFieldActive(false);
        stateTimer = 0;
        animations[1] = null;
        animations[0] = null;
        // References are dropped before System.gc() so their memory can be reclaimed before the
        // result resources load.
        batter = null;
        pitcher = null;
        Animation.releaseRange(0, 0);
        animations[7].frame = -1;
        System.gc();
        loadResource(188);
        int nextState;
        if (gameState == 37) {
            setBattingSide(0);
            loadResource(216);
            nextState = 13;
        } else {
            setBattingSide(1);
            loadResource(215);
            nextState = 14;
        }
        gameState = nextState;
        loadPending();
        pitchDelay = 0;
    }

    private static void updateTutorialScreen() {
        inputLocked = false;
        clearScreen(graphics, 176, 204);
        stateTimer++;
        // In state 25 without tutorialData, the frame only clears the screen.
        if (gameState == 25 && tutorialData == null) {
            continueUpdate = false;
            return;
        }
        updateTutorial();
        drawTutorial();
        continueUpdate = false;
    }

    private static void finishPitch() {
        resetField(true);
        playResult = 0;
        if (batter.status[5] == 2) {
            playResult = 0;
        }
        // On offense with two outs, the inning end is checked before returning to state 3.
        if (onOffense && outs == 2) {
            checkInningEnd();
        }
        setState(3);
    }
}
