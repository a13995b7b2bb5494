import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {
    private static Player player;
    private static Object mediaObject;
    public static int score;
    public static int highScore;
    public static byte difficulty;
    public static int keyCode;
    public static int lastKey;
    public static int menuIndex;
    public static int menuCount;
    public static int scrollPos;
    public static int loadStep;
    /**
     * A static field read through a null-typed expression never dereferences the reference, so
     * these initializers do not throw.
     */
    public static int[][] curveSlopes = slopeTable(((GameScreen) null).curveTable);
    public static int[][] zoneOffsets = offsetTable(((GameScreen) null).zoneTable);
    public static int[][] zoneSlopes = slopeTable(((GameScreen) null).zoneTable);
    public static int sceneTimer;
    public static int nextState;
    public static int prevState;
    public static int state;
    public static Actor hero;
    public static Actor batter;
    public static Actor ball;
    public static int turnCounter;
    public static Sprite[] sprites = new Sprite[36];
    public static byte pitchType;
    public static int gameMode;
    public static boolean isBattingHalf;
    public static boolean showSpeed;
    public static boolean dialogDrawn;
    public static int selectedIndex = -1;
    public static Actor fielder;
    public static Actor focusActor;
    public static int focusX;
    public static int focusY;
    public static boolean musicOn;
    public static boolean soundOn;
    public static short[][] teamData;
    public static short[][] playerStats;
    public static String[] playerNames;
    public static String[] teamNames;
    public static String[] teamShortNames;
    public static byte[] teamSelection = new byte[2];
    public static byte[][] lineups;
    public static byte[][] substitutes;
    public static byte[] currentBatter;
    public static int selectedTeam;
    public static int homeTeam;
    public static int battingTeam;
    public static int fieldingTeam;
    public static boolean showInfoPanel = true;
    public static byte[] lineupPosition;
    public static int loadProgress;
    public static int gradientFrom;
    public static int gradientTo;
    public static boolean replayMode;
    public static int[] hitTable;
    public static boolean gameOver;
    public static int cameraX;
    public static int cameraY;
    public static int focusTimer;
    public static boolean forceCamera = false;
    public static boolean messageShown;
    public static int bannerType;
    public static int round;
    public static short[][] seasonStats;
    public static int[] bannerAnim;
    public static int bannerTimer;
    public static int ballCount;
    public static int strikeCount;
    public static int endState;
    public static int halfInning;
    public static int inningCount;
    public static short[] scores;
    public static Actor activeRunner;
    public static int[] messageAnim;
    public static int[] sideAnim;
    public static boolean resetPending;
    public static int dialogY;
    public static int keyState;
    private static int dialogChoice;
    public static String dialogTitle;
    public static byte[] fieldAssignments;
    public static int tickCount;
    public static Graphics graphics;
    public static Actor[] actors;
    public static Random random;

    public static void resetPlay() {
        System.gc();
        sceneTimer = 0;
        ball.active = false;
        ball.moving = false;
        ball.flags &= ~1;
        resetPending = true;
        int[] anim;
        int frame;
        if (isBattingHalf) {
            anim = sideAnim;
            frame = 0;
        } else {
            anim = sideAnim;
            frame = 1;
        }
        setAnimation(anim, frame);
        startAnimation(sideAnim);
        // Training mode (5) returns here, so it gets no speed cap, no sound and no camera reset.
        if (gameMode == 5) {
            resetTrainingPlay();
            updateTrainingPlay();
            return;
        }
        int displaySpeed;
        // cap the shown ball speed, with a small random spread
        if ((displaySpeed = (ball.speed << 7) / 443) > 540) {
            int capped = 540 + random.nextInt() % 10 + random.nextInt() % 10;
            ball.speed = capped * 443 >> 7;
        }
        if (homeTeam == battingTeam) {
            playSound(6, true);
        }
        resetCamera();
        resetFielders(true, controlledFielder());
        updateFielders();
        // In the batting half the camera jumps to a fixed point, and focus follows the active
        // runner for 16 ticks.
        if (isBattingHalf) {
            focusTimer = 16;
            focusActor = activeRunner;
            focusX = fielder.x;
            focusY = fielder.y;
            cameraX = 11264;
            cameraY = 13056;
        }
    }

    /**
     * Runner slots are 10..13. runnerCount never drops below zero here, and nothing changes when
     * the runner is not in a slot.
     */
    private static void removeActiveRunner() {
        if (activeRunner != null) {
            for (int slot = 10; slot < 14; slot++) {
                if (actors[slot] == activeRunner) {
                    if (Actor.runnerCount > 0) {
                        Actor.runnerCount--;
                    }
                    activeRunner = null;
                    actors[slot] = null;
                    return;
                }
            }
        }
    }

    private static void clearFieldersReady() {
        for (int slot = 1; slot <= 9; slot++) {
            actors[slot].ready = false;
        }
    }

    public static void resetFielders(boolean hold, int excluded) {
        for (int slot = 1; slot <= 9; slot++) {
            Actor actor;
            // Only fielders with a bit of 0x48e set are reset, and the excluded slot is skipped.
            // flags is overwritten with 16, not combined with it.
            if (excluded != slot && ((actor = actors[slot]).flags & 0x48e) != 0) {
                actor.state = 3;
                actor.flags = 16;
                if (hold) {
                    // The 0x8000 hold bit stays set until clearFielderHold removes it from all
                    // nine fielders.
                    actor.flags |= 0x8000;
                }
            }
        }
    }

    public static void clearFielderHold() {
        for (int slot = 1; slot <= 9; slot++) {
            actors[slot].flags &= ~0x8000;
        }
    }

    /**
     * This picks the runner in state 2 on the highest base, skipping 0x2000-flagged runners. On a
     * tie the lower slot wins because the comparison is strict. It returns null when no runner is
     * past base 0. Slot 0 is a safe "none" marker because runner slots start at 10.
     */
    private static Actor leadRunner() {
        int leadSlot = 0;
        int leadBase = 0;
        for (int slot = 10; slot < 14; slot++) {
            Actor actor;
            if ((actor = actors[slot]) != null && actor.active && (actor.flags & 0x2000) == 0 && actor.state == 2
                    && actor.base > leadBase) {
                leadBase = actor.base;
                leadSlot = slot;
            }
        }
        if (leadSlot == 0) {
            return null;
        }
        return actors[leadSlot];
    }

    /**
     * This returns the first match in slot order. Runners flagged 0x2000 never count as occupying
     * a base.
     */
    public static Actor runnerOnBase(int base, Actor ignored) {
        for (int slot = 10; slot < 14; slot++) {
            Actor runner;
            if ((runner = actors[slot]) != null && runner != ignored && runner.base == base
                    && (runner.flags & 0x2000) == 0) {
                return runner;
            }
        }
        return null;
    }

    /**
     * A runner is forced only if the runner on that base has flag bit 4 set.
     */
    public static boolean isRunnerForced(int base, Actor ignored) {
        Actor runner;
        if ((runner = runnerOnBase(base, ignored)) != null && (runner.flags & 4) != 0) {
            return true;
        }
        return false;
    }

    /**
     * This uses the same filter as leadRunner but returns the base, or 0 when there is none.
     */
    private static int leadRunnerBase() {
        int leadBase = 0;
        for (int slot = 10; slot < 14; slot++) {
            Actor actor;
            if ((actor = actors[slot]) != null && actor.active && actor.state == 2 && actor.base > leadBase
                    && (actor.flags & 0x2000) == 0) {
                leadBase = actor.base;
            }
        }
        return leadBase;
    }

    public static void placeInfielders(boolean includeCatcher) {
        actors[3].x = 108288;
        actors[3].y = 48256;
        actors[4].x = 80640;
        actors[4].y = 39040;
        actors[5].x = 52992;
        actors[5].y = 48256;
        actors[6].x = 73728;
        actors[6].y = 39936;
        // The catcher is repositioned only on request. The other four fielders are always moved.
        if (includeCatcher) {
            actors[2].x = 80640;
            actors[2].y = 57600;
        }
    }

    /**
     * This searches entries 9..17 of fieldAssignments and returns the matching index 0..8, or -1.
     */
    private static int fieldPositionOf(int value) {
        int position = -1;
        for (int index = 0; index < 9; index++) {
            if (fieldAssignments[index + 9] == value) {
                position = index;
                break;
            }
        }
        return position;
    }

    private static void advanceRunners() {
        for (int slot = 10; slot < 14; slot++) {
            Actor runner;
            // A runner on base 4 is never advanced.
            if ((runner = actors[slot]) != null && runner.base != 4 && (runner.flags & 0x2000) == 0) {
                runner.targetBase = runner.base + 1;
                runner.state = 1;
            }
        }
    }

    // removes an entry by moving the last one into its place
    private static byte[] removeEntry(byte[][] lists, int listIndex, int entry) {
        // Order is not kept, so [a,b,c] with entry 0 gives [c,b]. The source array is overwritten
        // in place before the copy, and the result is not stored back into lists. It returns null
        // when the list would become empty.
        byte[] source;
        int newLength;
        if ((newLength = (source = lists[listIndex]).length - 1) == 0) {
            return null;
        }
        byte[] result = new byte[newLength];
        source[entry] = source[newLength];
        System.arraycopy(source, 0, result, 0, result.length);
        return result;
    }

    private static Actor runnerWithId(int id) {
        for (int slot = 10; slot < 14; slot++) {
            Actor runner;
            if ((runner = actors[slot]) != null && (runner.flags & 0x2000) == 0 && runner.id == id) {
                return runner;
            }
        }
        return null;
    }

    private static boolean isSubstitutionAllowed(boolean runner) {
        if (gameMode == 5) {
            return false;
        }
        // This is false in training mode. A batter change also needs a 0-0 count and must not hit
        // column 10 == 1 of the team 0 batter while team 0 has no substitutes. A runner change
        // needs runnerCount > 0. Beyond that, one of these must hold: forceCamera is set, or a
        // runner request comes in state 34 outside replay, or state is 7 with batter.state != 2.
        if (!forceCamera && (replayMode || state != 34 || !runner) && (state != 7 || batter.state == 2)
                || (ballCount != 0 || strikeCount != 0
                        || teamData[lineups[0][lineupPosition[0]]][10] == 1 && substitutes[0] == null) && !runner
                || Actor.runnerCount <= 0 && runner) {
            return false;
        }
        return true;
    }

    private static boolean isPlayState() {
        if (state >= 16 && state <= 21) {
            return true;
        }
        return false;
    }

    private static void checkGameEnd(boolean midInning) {
        if (midInning) {
            // inningCount<<1 is the number of half-innings, so with 9 innings this test applies
            // from halfInning 17. In an odd half the game ends once the batting team leads, and in
            // an even half once the fielding team leads. Only gameOver is set on this path.
            if (halfInning + 1 < inningCount << 1 || ((halfInning & 1) != 0
                    ? scores[battingTeam] <= scores[fieldingTeam]
                    : scores[fieldingTeam] <= scores[battingTeam])) {
                return;
            }
        } else {
            // This ends the game only after regulation, at an even half, with the batting team
            // strictly ahead, and only once. finishGame runs here but not on the midInning path.
            if (gameOver || halfInning < inningCount << 1 || (halfInning & 1) != 0
                    || scores[battingTeam] <= scores[fieldingTeam]) {
                return;
            }
            finishGame(false);
            endState = 3;
            ball.active = false;
            ball.moving = false;
        }
        gameOver = true;
    }

    private static String ordinalSuffix(int number) {
        switch (ordinalSuffixIndex(number)) {
            case 3:
                return "ST";
            case 4:
                return "ND";
            case 5:
                return "RD";
            default:
                return "TH";
        }
    }

    private static int ordinalSuffixIndex(int number) {
        // 11..13 take "TH". Other numbers take the suffix of their last digit, for example 22 ->
        // "ND". Negative numbers give 6.
        if (number >= 11 && number <= 13) {
            return 6;
        }
        if (number % 10 > 0 && number % 10 < 4) {
            switch (number % 10) {
                case 1:
                    return 3;
                case 2:
                    return 4;
                default:
                    return 5;
            }
        }
        return 6;
    }

    private static void drawScoreBanner(int offset) {
        if (gameMode == 5) {
            return;
        }
        // The banner is drawn only while base 2 is empty. The clip is saved first and restored
        // afterward.
        if (runnerOnBase(2, null) == null) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setClip(55, 47 + offset, 66, 21);
            if (showSpeed || bannerType == 1 || bannerType == 2) {
                clearBannerArea(offset);
            }
            setTextStyle(-1, 1, 9);
            if (showSpeed) {
                drawString(new StringBuffer().append("^").append(Actor.lastSpeed).append(" ").append(text(12255278))
                        .toString(), 88, offset + 53, 2, 1, graphics);
            } else {
                switch (bannerType) {
                    case 1:
                        positionAnimation(bannerAnim, 88, 68 + offset);
                        sprites[2].style = 2;
                        drawAnimation(bannerAnim, graphics);
                        sprites[2].style = 0;
                        break;
                    case 2:
                        // The timer counts down from 50. Values 49..40 show "GO", 39..30 show the
                        // team name, 29..21 show "GO" again, and 20..0 show nothing. At -1 it
                        // restarts at 50.
                        if (--bannerTimer > 20) {
                            if (bannerTimer >= 30 && bannerTimer < 40) {
                                String prefix = "^";
                                StringBuffer buffer;
                                String[] names;
                                // Names longer than 14 characters use the short name instead.
                                if (teamNames[battingTeam].length() > 14) {
                                    buffer = new StringBuffer().append(prefix);
                                    names = teamShortNames;
                                } else {
                                    buffer = new StringBuffer().append(prefix);
                                    names = teamNames;
                                }
                                String label;
                                drawString(label = buffer.append(names[battingTeam]).toString(), 88, 53 + offset, 2, 1,
                                        graphics);
                                break;
                            }
                            drawString("^GO", 88, 53 + offset, 2, 1, graphics);
                            break;
                        }
                        if (bannerTimer < 0) {
                            bannerTimer = 50;
                        }
                        break;
                    default:
                        break;
                }
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        resetTextState();
    }

    public static void clearBannerArea(int offset) {
        if (runnerOnBase(2, null) == null) {
            redrawBackground(graphics, 55, 47 + offset, 66, 21, 0, offset);
        }
    }

    private static void pickBanner() {
        // roll is 0..99. The chances are 15% for animation 2 with sound 6, 15% for animation 0
        // with no sound, 15% for the timed banner, 15% for animation 4, 25% for animation 1, and
        // 15% for no banner at all.
        int roll = Math.abs(random.nextInt() % 100);
        showSpeed = false;
        bannerType = 0;
        int sound;
        if (roll < 15) {
            setAnimation(bannerAnim, 2);
            bannerType = 1;
            sound = 6;
        } else {
            if (roll < 30) {
                setAnimation(bannerAnim, 0);
                bannerType = 1;
                return;
            }
            if (roll < 45) {
                bannerTimer = 50;
                bannerType = 2;
                sound = 16;
            } else if (roll < 60) {
                setAnimation(bannerAnim, 4);
                bannerType = 1;
                sound = 16;
            } else {
                if (roll >= 85) {
                    return;
                }
                setAnimation(bannerAnim, 1);
                bannerType = 1;
                sound = 13;
            }
        }
        playSound(sound, false);
    }

    // two-tone fill: upper half dark, lower half light
    private static void fillSplitRect(int x, int y, int width, int height) {
        // The fill starts one pixel in from x,y. An odd height gives the extra row to the lower
        // half, so height 7 splits into 3 dark and 4 light.
        x++;
        y++;
        graphics.setColor(4553766);
        graphics.fillRect(x, y, width, height >> 1);
        graphics.setColor(6659142);
        graphics.fillRect(x, y + (height >> 1), width, (height >> 1) + (height & 1));
    }

    private static void drawArrow(int centerX, int centerY, int size, int direction, int outerColor, int innerColor,
            boolean clipToBand) {
        graphics.setClip(0, 0, 176, 204);
        int x1;
        int y1;
        int x2;
        int y2;
        int x3;
        int y3;
        // Direction 0 points up, 1 right, 2 down, and any other value left.
        switch (direction) {
            case 0:
                x1 = centerX - size;
                y1 = centerY;
                x2 = centerX;
                y2 = centerY - size;
                x3 = centerX + size;
                y3 = centerY;
                break;
            case 1:
                x1 = centerX;
                y1 = centerY - size;
                x2 = centerX + size;
                y2 = centerY;
                x3 = centerX;
                y3 = centerY + size;
                break;
            case 2:
                x1 = centerX + size;
                y1 = centerY;
                x2 = centerX;
                y2 = centerY + size;
                x3 = centerX - size;
                y3 = centerY;
                break;
            default:
                x1 = centerX;
                y1 = centerY + size;
                x2 = centerX - size;
                y2 = centerY;
                x3 = centerX;
                y3 = centerY - size;
                break;
        }
        int lastY = y3;
        Graphics target;
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        // The band is 2*size-1 wide across the arrow's base axis. It cuts off the outermost pixel
        // column or row at each end. The clip is left set on return.
        if (clipToBand) {
            switch (direction) {
                case 0:
                    target = graphics;
                    clipX = centerX - size + 1;
                    clipY = 0;
                    clipWidth = size * 2 - 1;
                    clipHeight = 204;
                    break;
                case 1:
                    target = graphics;
                    clipX = 0;
                    clipY = centerY - size + 1;
                    clipWidth = 176;
                    clipHeight = size * 2 - 1;
                    break;
                case 2:
                    target = graphics;
                    clipX = centerX - size + 1;
                    clipY = 0;
                    clipWidth = size * 2 - 1;
                    clipHeight = 204;
                    break;
                default:
                    target = graphics;
                    clipX = 0;
                    clipY = centerY - size + 1;
                    clipWidth = 176;
                    clipHeight = size * 2 - 1;
                    break;
            }
        } else {
            target = graphics;
            clipX = 0;
            clipY = 0;
            clipWidth = 176;
            clipHeight = 204;
        }
        target.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.setColor(outerColor);
        graphics.fillTriangle(x1, y1, x2, y2, x3, lastY);
        // shrink the triangle for the inner colour
        switch (direction) {
            case 0:
                x1 += 2;
                y1--;
                y2++;
                x3 -= 2;
                lastY--;
                break;
            case 1:
                x1++;
                y1 += 2;
                x2--;
                x3++;
                lastY -= 2;
                break;
            case 2:
                x1 -= 2;
                y1++;
                y2--;
                x3 += 2;
                lastY++;
                break;
            default:
                x1--;
                y1 -= 2;
                x2++;
                x3--;
                lastY += 2;
                break;
        }
        graphics.setColor(innerColor);
        graphics.fillTriangle(x1, y1, x2, y2, x3, lastY);
    }

    private static void drawShadowBox(int x, int y, int width, int height) {
        // Black is drawn offset by one pixel first, then white on top, so the white edge shows
        // over a shadow.
        graphics.setColor(0);
        graphics.drawRoundRect(x + 1, y + 1, width - 1, height - 1, 2, 2);
        graphics.setColor(16777215);
        graphics.drawRoundRect(x, y, width - 1, height - 1, 2, 2);
    }

    private static void showMessage(int messageId) {
        positionAnimation(messageAnim, 88, 102);
        loadAnimation(messageAnim, messageId, false);
        startAnimation(messageAnim);
        messageShown = true;
    }

    private static int showDialog(int titleId, int bodyId, int centerY, boolean unused, int mode) {
        return showDialogText(text(titleId), text(bodyId), centerY, mode);
    }

    /**
     * This returns 0 while no choice is made. On confirm it returns 1 for the second option and -1
     * for the first, and cancel (0x8000) returns -1. Mode 0 reads no keys. dialogChoice is not
     * reset here, so it carries over between dialogs.
     */
    private static int showDialogText(String title, String body, int centerY, int mode) {
        int choice = 0;
        if (mode != 0) {
            if ((keyState & 0x3c02a8) != 0) {
                if (++dialogChoice > 1) {
                    dialogChoice = 0;
                }
            } else {
                int result;
                if ((keyState & 0x410040) != 0) {
                    if (dialogChoice != 0) {
                        result = 1;
                    } else {
                        result = -1;
                    }
                    choice = result;
                } else if ((keyState & 0x8000) != 0) {
                    result = -1;
                    choice = result;
                }
            }
        }
        resetTextState();
        int width = Math.max(170, textWidth(title) + 6);
        // Shift binds looser than subtraction, so this is (176-width)/2. Width 170 gives 3, and a
        // title wider than 176 gives a negative left edge.
        int left = 176 - width >> 1;
        // The frame and body are drawn only on the first call. dialogDrawn must be cleared
        // elsewhere before a new dialog appears.
        if (!dialogDrawn) {
            String message;
            // Each line takes 11 pixels, plus two extra lines and 5 pixels. With 3 lines that is
            // 60, or 101 with the choice area.
            int height = 11 * (lineCount(message = new StringBuffer().append("~").append(body).toString()) + 2) + 5;
            if (mode != 0) {
                height += 41;
            } else {
                height += 10;
            }
            int top;
            // dialogY sits 31 pixels above the bottom. The two choices are drawn 11 pixels apart
            // from there.
            dialogY = (top = centerY - (height >> 1)) + height - 31;
            graphics.setClip(0, 0, 176, 204);
            if (mode == 1) {
                drawBackground(false, 204);
            } else if (mode == 2) {
                dialogTitle = null;
                drawTitleBar(0);
            }
            selectFont(16);
            drawWindow(graphics, left, top, width, height, 0, title, 1, !dialogDrawn);
            top += 6;
            graphics.setClip(0, 0, 176, 204);
            drawText(message, 88, top + 22 + 0, 2, 1, false);
            flushText();
            redrawBackground(graphics, 0, top - 10, 176, 204 - top, 0, 0);
        }
        // After the first draw, the choice area repaints only on frames where a key is held.
        if (mode != 0 && (!dialogDrawn || keyState != 0)) {
            if (!dialogDrawn) {
                drawSoftKeys(131073, true);
            }
            redrawBackground(graphics, left + 5, dialogY - 1, width - 10, 22, 0, 0);
            drawHighlight(graphics, left + 5, dialogY - 1 + dialogChoice * 11, width - 10);
            drawText(new StringBuffer().append(text(12517398)).append("|").append(text(12517397)).toString(), 88,
                    dialogY, 2, 1, false);
        }
        dialogDrawn = true;
        return choice;
    }

    private static void fillScreen(int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, 176, 204);
        graphics.fillRect(0, 0, 176, 204);
    }

    private static void drawBackground(boolean resetClip, int height) {
        if (resetClip) {
            graphics.setClip(0, 0, 176, 204);
        }
        drawField(0, height, resetClip);
    }

    private static void fillGradient(Graphics target, int x, int y, int width, int height, int topColor,
            int bottomColor, int steps) {
        // The full gradient is drawn only when gradientFrom and gradientTo match these colours.
        // Otherwise one flat fill at the midpoint colour is used. steps must be nonzero.
        if (gradientFrom == topColor && gradientTo == bottomColor) {
            // colour channels in 7-bit fixed point
            int red = (topColor & 0xff0000) >> 16 << 7;
            int green = (topColor & 0xff00) >> 8 << 7;
            int blue = (topColor & 0xff) << 7;
            int redStep = (((bottomColor & 0xff0000) >> 16 << 7) - red) / steps;
            int greenStep = (((bottomColor & 0xff00) >> 8 << 7) - green) / steps;
            int blueStep = (((bottomColor & 0xff) << 7) - blue) / steps;
            for (int step = 0; step < steps; step++) {
                int bandY = step * height / steps;
                // Adding 64 rounds the 7-bit fixed-point value to the nearest channel value.
                target.setColor((red + 64 >> 7 << 16) + (green + 64 >> 7 << 8) + (blue + 64 >> 7));
                // Bands are rounded up and overlap, so no row is left unpainted. For height 10 and
                // 4 steps, each band is 3 rows tall and starts at 0, 2, 5 and 7.
                target.fillRect(x, y + bandY, width, (height + steps) / steps);
                red += redStep;
                green += greenStep;
                blue += blueStep;
            }
        } else {
            // This is the per-channel average with rounding. Black with 0xff0000 gives red 128.
            target.setColor(
                    ((((bottomColor & 0xff0000) >> 16 << 7) + ((topColor & 0xff0000) >> 16 << 7)) / 2 + 64 >> 7 << 16)
                            + ((((bottomColor & 0xff00) >> 8 << 7) + ((topColor & 0xff00) >> 8 << 7)) / 2 + 64 >> 7 << 8)
                            + ((((bottomColor & 0xff) << 7) + ((topColor & 0xff) << 7)) / 2 + 64 >> 7));
            target.fillRect(x, y, width, height);
        }
    }

    private static void drawBatterName(int team, int x, int y, int anchor) {
        // Each team takes 20 name slots, and batter names start at offset 11.
        drawString(playerNames[team * 20 + 11 + currentBatter[team]], x, y, 2, anchor, graphics);
    }

    private static void drawPlayerStats(int playerIndex, int x, int y, boolean twoLines, boolean alternateStyle) {
        String average;
        short first;
        short[] row;
        int column;
        // Modes above 1 read seasonStats columns 0, 1 and 2. Otherwise columns 2, 3 and 4 of
        // playerStats are read. Handedness always comes from playerStats column 15.
        if (gameMode > 1) {
            average = formatAverage(seasonStats[playerIndex][2], true);
            first = seasonStats[playerIndex][0];
            row = seasonStats[playerIndex];
            column = 1;
        } else {
            average = formatAverage(playerStats[playerIndex][4], false);
            first = playerStats[playerIndex][2];
            row = playerStats[playerIndex];
            column = 3;
        }
        short second = row[column];
        String line = new StringBuffer().append("").append(first).append(" - ").append(second).toString();
        if (twoLines) {
            line = new StringBuffer().append(line).append("|").toString();
        }
        String withAverage = new StringBuffer().append(line).append(" ").append(average).append(" ")
                .append(text(12189729)).toString();
        StringBuffer buffer;
        String hand;
        if (playerStats[playerIndex][15] != 0) {
            buffer = new StringBuffer().append(withAverage);
            hand = " LH";
        } else {
            buffer = new StringBuffer().append(withAverage);
            hand = " RH";
        }
        String result = buffer.append(hand).toString();
        if (alternateStyle) {
            drawText(result, x, y, 2, 2, false);
            return;
        }
        drawText(result, x, y, 2, 1, false);
    }

    private static void drawPlayerCard(int offsetX, int top) {
        if (!showInfoPanel) {
            return;
        }
        // The 96-wide panel mirrors to the other side of the screen depending on hero.side.
        int left = hero.side == 0 ? 80 - offsetX : offsetX;
        int panelTop = top;
        drawPanel(graphics, left, panelTop, 96, 79, 0, true);
        drawTeamBadge(graphics, left + 5, panelTop + 7, selectedTeam,
                playerNames[selectedTeam * 20 + 11 + currentBatter[selectedTeam]], 4);
        drawBatterIcon(graphics, left + 5, panelTop + 21);
        byte batterIndex = currentBatter[selectedTeam];
        String average;
        short first;
        short[] row;
        int column;
        if (gameMode > 1) {
            average = formatAverage(seasonStats[batterIndex][2], true);
            first = seasonStats[batterIndex][0];
            row = seasonStats[batterIndex];
            column = 1;
        } else {
            average = formatAverage(playerStats[batterIndex][4], false);
            first = playerStats[batterIndex][2];
            row = playerStats[batterIndex];
            column = 3;
        }
        short second = row[column];
        drawLabeledValue(graphics, left + 5, panelTop + 46, 1, 12189705,
                new StringBuffer().append(first).append("-").append(second).toString());
        drawLabeledValue(graphics, left + 63, panelTop + 46, 0, 12189729, average);
    }

    private static void drawBackHint() {
        int x = hero.side == 0 ? 124 : 13;
        drawString(text(12189706), x + 19, 195, 2, 1, graphics);
        drawSoftKeyIcon(x, 190, 39, 4);
    }
}
