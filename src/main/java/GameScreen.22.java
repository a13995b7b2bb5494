import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {

    public static Object[] assets;

    private static int[] workTable;

    private static Player player;

    private static int currentSound;

    public static int gameMode;

    public static int gameSubMode;

    public static int menuIndex;

    public static int menuOffset;

    public static int selectedItem;

    public static int[][] basePositions = {{1536, 29696}, {53760, 12288}, {107520, 12288}, {159744, 29696}};

    public static int blinkCounter;

    public static int phase;

    public static int[] pairValues = new int[2];

    public static Actor fielderActor;
    public static Actor pitcherActor;

    public static Sprite[] panels = new Sprite[36];
    public static int pendingSlot = -1;
    public static boolean statusFlag;
    public static int tier;
    public static boolean sessionActive;
    public static boolean dirty;
    public static int lastChoice = -1;
    public static short[][] teamStats;
    public static String[] teamNames;
    public static short[] indexTable;
    public static String[] labelTable;
    public static byte[] pairBuffer = new byte[2];
    public static byte[] dataBytes;
    public static byte[][] rosterBytes;
    public static byte[] lineupSlots;
    public static int battingTeam;
    public static int outs;
    public static int inning;
    public static int strikes;
    public static Sprite backLayer;
    public static byte[] teamIds = {18, 25};
    public static int pitchMode;
    public static int loadBase;
    public static Sprite overlaySprite;
    public static Sprite backSprite;
    public static short[] deckOrder;
    public static short[][] stageStats;
    public static short[][] baseStats;
    public static int stageLimit;
    public static short[] teamScores;
    public static byte[] seedLabels;
    public static int[] dataA;
    public static int[] colBuffer;
    public static int keyState;
    public static String statusText;
    public static int userTeamId;
    public static int seasonWins;
    public static int seasonLosses;
    public static byte[] pitcherRotation;
    public static byte seasonPhase;
    public static byte[] teamResourceIds;
    public static int seasonDay;
    public static byte[][][] levelData;
    public static byte[][][][] boardData;
    public static int frameCounter;
    public static int bestTime;
    public static int bgTimer;
    // Lineup slots credited with the win and the loss, per team
    public static byte[] winSlots;
    public static byte[] lossSlots;
    public static byte[] prevWinSlots;
    public static byte[] prevLossSlots;
    public static byte[] startSlots;
    public static byte[] lineupFlags;
    public static byte[] animFrames;
    public static int topPitcher;
    public static int topBatter;
    public static int gameCount;
    public static boolean ascending;
    private static long[] crcTable;
    public static byte[] pitchWeights;
    public static byte[] pitchRanking;
    public static byte[] pitchPercents;
    public static int currentPlayer;
    public static int playerRating;
    public static byte[] sideFlags;
    public static byte homeIndex;
    public static byte awayIndex;
    public static boolean finished;
    public static Graphics canvasGraphics;
    public static Actor[] units;
    public static byte screenMode;

    private static void updateSelectionScreen(boolean batter) {
        if (!dirty) {
            paintScreen((tier == 3) ? 65537 : 65536);
            canvasGraphics.setClip(0, 0, 176, 204);
            if (batter) {
                canvasGraphics.drawImage((Image) assets[212], 88, 110, 3);
                drawText(new StringBuffer().append("^").append(getString(12714039)).toString(), 88, 52, 2, 1, canvasGraphics);
                if (topBatter != -1) {
                    // Batters are indexed 20 per team, so the quotient is the team and the
                    // remainder the roster slot.
                    int team = topBatter / 20;
                    drawTextAligned(new StringBuffer().append(getString(topBatter % 20 + (team + 58 << 16))).append(", ").append(getString(5767168 + team)).append("|").append(formatScore(topBatter)).append(" ").append(stageStats[topBatter][6]).append(" HR ").append(stageStats[topBatter][7]).append(" RBI").toString(), 88, 162, 2, 1, false);
                }

            } else {
                canvasGraphics.drawImage((Image) assets[213], 88, 102, 3);
                drawText(new StringBuffer().append("^").append(getString(12714038)).toString(), 88, 52, 2, 1, canvasGraphics);
                if (topPitcher != -1) {
                    // Pitchers are numbered 9 per team and sit at roster slots 11..19. For
                    // example, topPitcher 12 maps to team 1 and playerIndex 20 + 11 + 3 = 34.
                    int playerIndex = 20 * (topPitcher / 9) + 11 + topPitcher % 9;
                    int team = playerIndex / 20;
                    drawTextAligned(new StringBuffer().append(getString(playerIndex % 20 + (team + 58 << 16))).append(", ").append(getString(5767168 + team)).append("|").append(baseStats[topPitcher][0]).append("-").append(baseStats[topPitcher][1]).append(" ").append(formatDecimal(baseStats[topPitcher][2], true)).append(" ERA|").append(baseStats[topPitcher][3]).append(" IP ").append(baseStats[topPitcher][6]).append(" K").toString(), 88, 142, 2, 1, false);
                }
            }
            dirty = true;
        }
        byte nextMode;
        // On tier 3, leaving for mode 24 releases the screen assets. Going to 47 or 49 keeps them
        // loaded.
        if (tier == 3) {
            if ((!batter && (keyState & 0x8000) != 0) || (batter && (keyState & 0x410040) != 0)) {
                releaseScreenAssets();
                nextMode = 24;
            } else if (batter && (keyState & 0x8000) != 0) {
                playEffect(8, false);
                nextMode = 47;
            } else {
                if (batter || (keyState & 0x410040) == 0) {
                    return;
                }
                playEffect(7, false);
                nextMode = 49;
            }

        } else {
            if ((keyState & 0x410040) == 0) {
                return;
            }
            releaseScreenAssets();
            // The first pass over the batter screen promotes to tier 3 and saves that before
            // leaving.
            if (batter) {
                tier = 3;
                saveConfig();
                nextMode = 24;
            } else {
                nextMode = 49;
            }
        }
        screenMode = nextMode;
    }

    /**
     * Unlocks resources 58..88 and 212, 213 and drops the stat tables. Any screen reading
     * stageStats or baseStats afterwards needs them rebuilt first.
     */
    private static void releaseScreenAssets() {
        playEffect(7, false);
        int i = 58;
        while (i < 88) {
            unlockResource(i);
            i++;
        }
        unlockResource(88);
        indexTable = null;
        stageStats = baseStats = null;
        unlockResource(212);
        unlockResource(213);
        processLoadStep();
    }

    /**
     * Image 211 is needed only when the final is shown, that is, with frameCounter above 2.
     */
    private static void openBracketScreen() {
        if (frameCounter > 2) {
            lockResource(211);
            processLoadStep();
        }
        dirty = false;
        byte b = 52;
        screenMode = b;
    }

    private static void drawTitleMenu() {
        if (!dirty) {
            paintScreen(1);
            drawTickedFrame(10, 55, 30, 18, 8);
            drawRosterList();
            dirty = true;
        }

        // Resource 211 is unlocked on leaving, whether or not it was locked.
        if ((keyState & 0x8000) != 0) {
            unlockResource(211);
            processLoadStep();
            playEffect(8, false);
            byte b = 24;
            screenMode = b;
        }
    }

    private static void drawRosterList() {
        String str;
        String str2;
        int i = 44;
        int i2 = 18;
        for (int i3 = 0; i3 <= 3; i3++) {
            // The offset grows cumulatively, so rounds start at y 44, 53, 71 and 98.
            i += i3 * 9;
            int i4 = 10 + i3 * 30 + ((i3 > 0) ? 2 : 0);
            if (i3 == 3) {
                // The final is drawn only when frameCounter is exactly 3, while earlier rounds
                // show once frameCounter reaches them. Image 211 is locked by openBracketScreen
                // only in that case.
                if (i3 == frameCounter) {
                    str2 = "";
                    // The final's winner is the first team if it has 4 wins, otherwise the second.
                    byte b = boardData[2][0][0][(countWonMatchups(boardData[2][0], 0) == 4) ? 0 : 1];
                    if (b == userTeamId) {
                        str2 = "^";
                    }

                    drawText(new StringBuffer().append(str2).append(getString(5767198 + b)).toString(), i4, i + 9, 2, 0, canvasGraphics);
                    canvasGraphics.setClip(0, 0, 176, 204);
                    canvasGraphics.drawImage((Image) assets[211], 172, i + 9 + 11, 10);
                }

            } else {
                // Row spacing doubles each round (18, 36, 72), so each row lines up between the
                // two rows it comes from.
                setTextMetrics(-2, 3, i2);
                i2 += i2;
                for (int i5 = 0; i5 < boardData[i3].length; i5++) {
                    if (i3 <= frameCounter) {
                        str = "";
                        String str3 = "";
                        if (boardData[i3][i5][0][0] == userTeamId) {
                            str3 = "^";
                        }

                        String str4 = new StringBuffer().append(str).append(getString(5767198 + boardData[i3][i5][0][0])).append("|").toString();
                        String str5 = new StringBuffer().append(str3).append(countWonMatchups(boardData[i3][i5], 0)).append("|").toString();
                        str5 = new StringBuffer().append(str5).append((boardData[i3][i5][0][1] == userTeamId) ? "^" : "~").toString();

                        str4 = new StringBuffer().append(str4).append(getString(5767198 + boardData[i3][i5][0][1])).toString();
                        str5 = new StringBuffer().append(str5).append(countWonMatchups(boardData[i3][i5], 1)).toString();
                        drawText(str4, i4, i + i2 * i5, 2, 0, canvasGraphics);
                        drawTextAligned(str5, i4 + 30 - 2, i + i2 * i5, 2, 2, false);
                    }
                }

            }

        }

        restoreTextMetrics();
    }

    /**
     * Draws a bracket: `ticks` horizontal lines `h` apart, a vertical joining each pair at the
     * right end, then recurses one column right with half the ticks, offset by h/2 at double
     * spacing. With ticks 8 and h 18 the calls go 8→4→2→1→0; the call with 0 only sets clip and
     * colour and stops.
     */
    private static void drawTickedFrame(int x, int y0, int w, int h, int ticks) {
        canvasGraphics.setClip(0, 0, 176, 204);
        canvasGraphics.setColor(10040064);
        if (ticks == 0) {
            return;
        }
        for (int ti = 0; ti < ticks; ti++) {
            canvasGraphics.drawLine(x, y0 + ti * h, x + w, y0 + ti * h);
        }
        int nd = ticks >> 1;
        for (int k = 0; k < nd; k++) {
            canvasGraphics.drawLine(x + w, y0 + (k << 1) * h, x + w, y0 + ((k << 1) + 1) * h);
        }

        drawTickedFrame(x + w, y0 + (h >> 1), w, h + h, nd);
    }

    /**
     * Counts games won by team series[0][which]. It scans rows in order and stops at the first row
     * whose column 2 is not 1. Columns 3 and 4 are the scores of the teams in columns 0 and 1, and
     * a tied game counts for neither.
     */
    private static int countWonMatchups(byte[][] series, int which) {
        int i = 0;
        byte id = series[0][which];
        for (int i2 = 0; i2 < series.length && series[i2][2] == 1; i2++) {
            if (series[i2][0] == id ? series[i2][3] > series[i2][4]
                    : series[i2][1] == id && series[i2][4] > series[i2][3]) {
                i++;
            }
        }

        return i;
    }

    /**
     * Splits a running day count into six ranges of 31, 30, 31, 31 and 30 days, with the rest in
     * the last range. For example, 40 gives the second label followed by 9.
     */
    private static String formatInningLabel(int value) {
        String str = "";
        str = value < 32 ? new StringBuffer().append(str).append(getString(12714014)).append(value).toString()
                : value < 62 ? new StringBuffer().append(str).append(getString(12714015)).append(value - 31).toString()
                : value < 93 ? new StringBuffer().append(str).append(getString(12714016)).append(value - 61).toString()
                : value < 124 ? new StringBuffer().append(str).append(getString(12714017)).append(value - 92).toString()
                : value < 154 ? new StringBuffer().append(str).append(getString(12714018)).append(value - 123).toString()
                : new StringBuffer().append(str).append(getString(12714019)).append(value - 153).toString();

        return new StringBuffer().append(str).append(getString(12714020)).toString();
    }

    /**
     * Passing true also drops the per-season arrays. Resources 58..87 and 194 are unlocked in both
     * cases.
     */
    private static void resetGameData(boolean mode) {
        if (mode) {
            animFrames = null;
            lineupFlags = null;
            pitcherRotation = null;
            teamResourceIds = null;
        }
        levelData = null;
        boardData = null;
        unlockResource(194);
        for (int i = 0; i < 30; i++) {
            unlockResource(58 + i);
        }
        releaseResources();
        unloadLevel(true);
    }

    /**
     * Cycles the frame of the two teams in teamIds through 0..4.
     */
    private static void advanceAnimationFrames() {
        int i = 0;
        for (; i < 2; i++) {
            animFrames[teamIds[i]]++;
            if (animFrames[teamIds[i]] > 4) {
                animFrames[teamIds[i]] = 0;
            }
        }

    }

    /**
     * Credits the lead for lineup slots `a` and `b`. A side's credited slots stay put while it
     * keeps leading and are reassigned when the lead changes hands. A tie clears all four entries.
     */
    private static void resolveSlotPair(int a, int b) {
        if (teamScores[a] > teamScores[b]) {
            if (winSlots[a] == -1 || winSlots[a] != prevWinSlots[a]) {
                winSlots[a] = lineupSlots[a];
                lossSlots[a] = -1;
                winSlots[b] = -1;
                lossSlots[b] = lineupSlots[b];
            }

        } else if (teamScores[a] < teamScores[b]) {
            if (lossSlots[a] == -1 || lossSlots[a] != prevLossSlots[a]) {
                winSlots[a] = -1;
                lossSlots[a] = lineupSlots[a];
                winSlots[b] = lineupSlots[b];
                lossSlots[b] = -1;
            }

        } else {
            winSlots[a] = -1;
            winSlots[b] = -1;
            lossSlots[a] = -1;
            lossSlots[b] = -1;
        }

        // Only indices 0 and 1 are copied, so callers are expected to pass the two team indices 0
        // and 1.
        for (int i = 0; i < 2; i++) {
            prevLossSlots[i] = lossSlots[i];
            prevWinSlots[i] = winSlots[i];
        }
    }

    /**
     * `a` is taken as the winning side and `b` as the losing one. Rows of teamStats are team * 9 +
     * slot. Column 17 counts wins and column 18 losses. Column 24 goes to the starter when the win
     * goes to another slot. With no credited slot the current lineup slot is used, and slot -1 is
     * skipped.
     */
    private static void recordSlotStats(int a, int b) {
        if (winSlots[a] == -1) {
            if (lineupSlots[a] != -1) {
                teamStats[a * 9 + lineupSlots[a]][17]++;
            }

        } else {
            teamStats[a * 9 + winSlots[a]][17]++;
            if (startSlots[a] != winSlots[a]) {
                teamStats[a * 9 + startSlots[a]][24]++;
            }

        }

        if (lossSlots[b] == -1) {
            if (lineupSlots[b] == -1) {
                return;
            }
            teamStats[b * 9 + lineupSlots[b]][18]++;
        } else {
            teamStats[b * 9 + lossSlots[b]][18]++;
        }

    }

    /**
     * One loading step per call, selected by blinkCounter, which is advanced at the end.
     * seedLabels must be allocated in step 2 before steps 4..11 fill it, written in step 12, and
     * released only in step 14.
     */
    private static void runLoadStep() {
        canvasGraphics.setClip(0, 0, 176, 204);
        paintScreen(0);
        dirty = true;
        unlockResource(4);
        overlaySprite = null;
        unlockResource(3);
        backSprite = null;
        processLoadStep();
        Sprite.setViewOffset(0, 0);
        drawBarGauge(102, 14, 12124187, false);
        System.gc();
        switch (blinkCounter) {
            case 0:
                pitcherRotation = new byte[]{0, 1, 2, 3, 4};
                animFrames = new byte[30];
                break;
            case 1:
                resetCounters();
                seasonDay = 0;
                seasonPhase = 1;
                saveConfig();
                break;
            case 2:
                buildBoard();
                loadStage();
                seedLabels = new byte[4960];
                break;
            case 3: {
                int i = 0;
                for (; i < 8; i++) {
                    // These same eight resources are unlocked in step 14, so the two loops must
                    // stay in step.
                    lockResource(89 + teamResourceIds[i]);
                }
                processLoadStep();
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                // Steps 4..11 each load one of the eight team entries, index 0..7.
                int idx = blinkCounter - 4;
                loadLevelTiles(seedLabels, idx, teamResourceIds[idx]);
                break;
            }
            case 12:
                writeSaveRecord(13, seedLabels, seedLabels.length);
                break;
            case 13:
                saveConfig();
                break;
            case 14: {
                seedLabels = null;
                int i = 0;
                for (; i < 8; i++) {
                    unlockResource(89 + teamResourceIds[i]);
                }
                processLoadStep();
                byte b = 24;
                screenMode = b;
                break;
            }
        }
        blinkCounter++;
    }

    private static void resetCounters() {
        seasonWins = 0;
        seasonLosses = 0;
        frameCounter = 0;
        bgTimer = 0;
        bestTime = 0;
    }

    /**
     * Insertion sort that moves deckOrder entries along with values, so deckOrder must be at least
     * as long as values. Equal elements keep their order because the loop stops on a difference of
     * zero. `ascending` picks the direction. Shorts are widened to int before subtracting, so the
     * difference cannot overflow.
     */
    private static void sortWithKeys(short[] values) {
        // An already ordered array returns without touching deckOrder.
        if (isSortedShorts(values)) {
            return;
        }

        int i = 1;
        for (; i < values.length; i++) {
            short current = values[i];
            short key = deckOrder[i];
            int j = i;
            for (; j > 0; j--) {
                short a = (ascending) ? current : values[j - 1];
                short b = (ascending) ? values[j - 1] : current;
                if (a - b >= 0) {
                    break;
                }
                values[j] = values[j - 1];
                deckOrder[j] = deckOrder[j - 1];
            }
            values[j] = current;
            deckOrder[j] = key;
        }

    }

    private static void sortIntsWithShorts(int[] values, short[] keys) {
        if (isSortedInts(values)) {
            return;
        }

        int i = 1;
        for (; i < values.length; i++) {
            int current = values[i];
            short key = keys[i];
            int j = i;
            for (; j > 0; j--) {
                int a = (ascending) ? current : values[j - 1];
                int b = (ascending) ? values[j - 1] : current;
                if (a - b >= 0) {
                    break;
                }
                values[j] = values[j - 1];
                keys[j] = keys[j - 1];
            }
            values[j] = current;
            keys[j] = key;
        }

    }

    /**
     * Uses the same comparison as the sort, so a true result means the sort would move nothing.
     */
    private static boolean isSortedShorts(short[] values) {
        int i = 1;
        for (; i < values.length; i++) {
            short a = (ascending) ? values[i] : values[i - 1];
            short b = (ascending) ? values[i - 1] : values[i];
            if (a - b < 0) {
                return false;
            }
        }

        return true;
    }

    private static boolean isSortedInts(int[] values) {
        int i = 1;
        for (; i < values.length; i++) {
            int a = (ascending) ? values[i] : values[i - 1];
            int b = (ascending) ? values[i - 1] : values[i];
            if (a - b < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the low byte first and returns the next free position. For example, 0x1234 at pos 0
     * stores 0x34, 0x12 and returns 2.
     */
    private static int writeShortLE(byte[] buffer, int pos, int value) {
        buffer[pos++] = (byte) (value & 0xFF);
        buffer[pos++] = (byte) (value >> 8 & 0xFF);
        return pos;
    }

    // Lookup table for the reflected CRC-32 polynomial
    private static void buildCrcTable() {
        if (crcTable != null) {
            return;
        }

        crcTable = new long[256];
        int n = 0;
        do {
            if (n >= 256) {
                break;
            }
            long c = n;
            int k = 0;
            for (; k < 8; k++) {
                c = (c & 1L) != 0L ? 0xedb88320L ^ c >> 1 : c >> 1;
            }

            crcTable[n] = c & -1L;
            n++;
        } while (true);
    }

    private static void computeTeamRatings() {
        pitcherActor.angle = 0;
        playerRating = teamStats[currentPlayer][15];

        teamStats[currentPlayer][20]++;
        pitchWeights[0] = (byte) teamStats[currentPlayer][7];
        pitchWeights[1] = (byte) teamStats[currentPlayer][8];
        pitchWeights[2] = (byte) teamStats[currentPlayer][9];
        pitchWeights[3] = (byte) teamStats[currentPlayer][10];
        pitchWeights[4] = (byte) teamStats[currentPlayer][11];
        pitchWeights[5] = (byte) teamStats[currentPlayer][12];
        pitchWeights[6] = (byte) teamStats[currentPlayer][13];
        pitchWeights[7] = (byte) teamStats[currentPlayer][14];

        // The eight weights come from columns 7..14, truncated to byte. A zero total makes the
        // divisions below throw.
        int total = pitchWeights[0] + pitchWeights[1] + pitchWeights[2] + pitchWeights[3] + pitchWeights[4] + pitchWeights[5] + pitchWeights[6] + pitchWeights[7];

        // Integer division rounds each share down, so the eight percentages may sum to less than
        // 100. For example, weights 1,1,1 and five zeros give 33 each.
        pitchPercents[0] = (byte) (pitchWeights[0] * 100 / total);
        pitchPercents[1] = (byte) (pitchWeights[1] * 100 / total);
        pitchPercents[2] = (byte) (pitchWeights[2] * 100 / total);
        pitchPercents[3] = (byte) (pitchWeights[3] * 100 / total);
        pitchPercents[4] = (byte) (pitchWeights[4] * 100 / total);
        pitchPercents[5] = (byte) (pitchWeights[5] * 100 / total);
        pitchPercents[6] = (byte) (pitchWeights[6] * 100 / total);
        pitchPercents[7] = (byte) (pitchWeights[7] * 100 / total);
        rankTopBatters();
        sideFlags[battingTeam] = 1;
    }

    /**
     * Ranks only weight indices 1..3 into pitchRanking[0..2], highest first. On equal weights the
     * lower index wins because the comparisons use >=.
     */
    private static void rankTopBatters() {
        int first;
        int second;
        if (pitchWeights[1] >= pitchWeights[2] && pitchWeights[1] >= pitchWeights[3]) {
            pitchRanking[0] = 1;
            first = 2;
            second = 3;
        } else if (pitchWeights[2] >= pitchWeights[1] && pitchWeights[2] >= pitchWeights[3]) {
            pitchRanking[0] = 2;
            first = 1;
            second = 3;
        } else {
            pitchRanking[0] = 3;
            first = 1;
            second = 2;
        }

        pickHigherIndex(first, second);
    }

    private static void pickHigherIndex(int a, int b) {
        if (pitchWeights[a] >= pitchWeights[b]) {
            pitchRanking[1] = (byte) a;
            pitchRanking[2] = (byte) b;
        } else {
            pitchRanking[1] = (byte) b;
            pitchRanking[2] = (byte) a;
        }

    }

    /**
     * Wears down stamina in column 25 and returns it scaled so that column 6 * 5 maps to 128. For
     * example, 40 left with column 6 at 10 gives 40*128/50 = 102. A zero in column 6 throws
     * ArithmeticException.
     */
    public static int computeFatigueLevel(int moraleState) {
        if (stageLimit == 6 || stageLimit == 9) {
            // In these stage limits pitcherActor.angle serves as a call counter, so stamina drops
            // only on every second qualifying call. computeTeamRatings resets that counter to 0.
            if (battingTeam == 0 || (battingTeam == 1 && (pitchMode == 3 || pitchMode == 2))) {
                pitcherActor.angle++;
                if ((pitcherActor.angle & 1) == 0) {
                    teamStats[currentPlayer][25]--;
                }

            }

        } else {
            teamStats[currentPlayer][25]--;
            if (moraleState == 4) {
                teamStats[currentPlayer][25]--;
            }

        }

        // Clamped so a double decrement can never leave a negative value.
        if (teamStats[currentPlayer][25] < 0) {
            teamStats[currentPlayer][25] = 0;
        }

        return (teamStats[currentPlayer][25] << 7) / (teamStats[currentPlayer][6] * 5);
    }

    /**
     * Same stepping scheme as runLoadStep, counted from loadBase. Step 4 has no case and only
     * advances the gauge. The pitcher actor and its panel are created in step 6, before step 7
     * sets their animation.
     */
    private static void runInitStep() {
        System.gc();
        switch (blinkCounter - loadBase) {
            case 0:
                unlockResource(4);
                overlaySprite = null;
                unlockResource(3);
                backSprite = null;
                processLoadStep();
                Sprite.setViewOffset(0, 0);
                statusText = null;
                dirty = false;
                paintScreen(0);
                break;
            case 1:
                initSession();
                dataA = createSlot(7, 10);
                colBuffer = createSlot(17, 11);
                strikes = 0;
                outs = 0;
                inning = 1;
                battingTeam = 1;
                sessionActive = true;
                finished = false;
                break;
            case 2:
                pairBuffer[0] = dataBytes[homeIndex];
                pairBuffer[1] = dataBytes[awayIndex];
                loadPalette();
                break;
            case 3:
                fielderActor = new Actor(14, 4480, 17792, 0, 0, false, false);
                panels[1] = loadAnimation(5, 0, true);
                panels[1].frameIndex = 0;
                break;
            case 5:
                units[1] = new Actor(1, 80640, 47872, 0, 2560, false, true);
                panels[3] = loadAnimation(11, 1, true);
                break;
            case 6:
                pitcherActor = new Actor(15, 12288, 16000, 0, 0, false, false);
                panels[0] = loadAnimation(35, 1, true);
                break;
            case 7:
                panels[0].setAnimation(1, 0, -1, -1);
                panels[0].update();
                break;
            case 8:
                updatePlayer();
                break;
            case 9:
                units[2] = new Actor(2, 80640, 57600, 0, 2560, false, true);
                break;
            case 10:
                lockResource(187);
                lockResource(183);
                processLoadStep();
                resetStage(-1);
                setState(45);

                byte b = 81;
                screenMode = b;
                Sprite.resetAll();
                Sprite.setViewOffset(0, 36);
                break;
        }
        drawBarGauge(102, 10 + loadBase, 12189696, false);
        blinkCounter++;
    }

}
