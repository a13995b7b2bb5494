import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends BaseCanvas implements Runnable {
    private static Player player;
    public static int tickCount;
    public static int selectedItem;
    public static int scrollOffset;
    private static int loadStep;
    public static int timer;
    public static int animFrame;
    public static int menuCount;
    public static int menuTop;
    public static int[][] workTable = copyTable(baseTable);
    public static int phase;
    public static int cursorX;
    public static int cursorY;
    public static int[] menuCursor = new int[2];
    public static Actor currentActor;
    public static int gameMode;
    public static boolean sidesSwapped;
    public static boolean menuDrawn;
    public static int pendingIndex = -1;
    public static short[][] batterStats;
    public static short[][] pitcherStats;
    public static short[] battingRates;
    public static byte[] teamColors = new byte[2];
    public static byte[][] battingOrder;
    public static byte[][] benchBatters;
    public static byte[][] benchPitchers;
    public static byte[] currentPitcher;
    public static int fieldingTeam;
    public static int battingTeam;
    public static int rightTeam;
    public static int leftTeam;
    public static int[] teamValues;
    public static byte[] batterIndex;
    public static byte[] teamIds = {18, 25};
    public static int matchday;
    public static int difficulty = 1;
    public static int tournamentRound;
    public static Sprite activeSprite;
    public static int scrollPos;
    public static short[][] pitcherProfiles;
    public static int wins;
    public static int losses;
    public static int outs;
    public static int halfInning;
    public static int inningCount;
    public static short[] runs;
    public static byte[] inningScores;
    public static byte[] equippedItems;
    public static int pressedKeys;
    public static String[] menuLabels;
    public static String statusText;
    public static int[] bases;
    public static int[] pitcherFatigue;
    public static int playerTeamId;
    public static int bgTimer;
    public static byte[] teamStrategy;
    public static byte[] teamMorale;
    public static byte[] teamBonus;
    public static byte[] teamPenalty;
    public static byte[] savedOrder;
    public static byte[] teamAcePitcher;
    public static short[] listSizes;
    public static int menuOffset;
    public static int listOffset;
    public static Graphics graphics;
    public static boolean saveDisabled;
    public static Actor[] actors;
    public static Random random;
    public static byte currentState;
    public static byte nextState;

    private static void enterMatchMenu() {
        loadData();
        if (savedOrder == null) {
            // New rosters are built only when neither bench list exists yet.
            setupLineups(benchBatters == null && benchPitchers == null);
            applyDefaultOrder();
        } else {
            // Only team 0's nine-spot order is restored.
            System.arraycopy(savedOrder, 0, battingOrder[0], 0, 9);
        }
        statusText = getText(12124185);
        menuLabels = new String[]{statusText, getText(12124182), getText(12189698)};
        menuDrawn = false;
        menuCursor[0] = 0;
        nextState = 73;
    }

    private static void updateMatchMenu() {
        if (!menuDrawn) {
            fillBackground(131073);
            drawPanel(graphics, 13, 62, 150, 71, 0, true);
            drawText(getText(12124184), 88, 71, 2, 1, graphics);
            drawText(getText(12189704), 88, 99, 2, 1, graphics);
            drawTeamIcon(leftTeam, 41, 93, 1);
            drawPlayerInfo(leftTeam * 9 + currentPitcher[leftTeam], 41, 104, true, false);
            drawTeamIcon(rightTeam, 132, 93, 1);
            drawPlayerInfo(rightTeam * 9 + currentPitcher[rightTeam], 132, 104, true, false);
            // Later drawing is limited to the 40-pixel strip at the bottom that holds the menu.
            graphics.setClip(0, 143, 176, 40);
        }
        drawFrame(13, 163, 150, 12, false, null);
        handleMenuInput(786472, 3146368);
        if ((pressedKeys & 0x8000) != 0) {
            menuDrawn = false;
            // menuDrawn is cleared so the panel is redrawn when this menu is entered again.
            nextState = 76;
            return;
        }
        if ((pressedKeys & 0x410040) != 0) {
            byte fromState;
            int toState;
            switch (menuCursor[0]) {
                case 0:
                    beginPlay();
                    phase = 0;
                    nextState = 13;
                    return;
                case 1:
                    fromState = currentState;
                    toState = 67;
                    break;
                case 2:
                    // Rosters are reset before the bench size is read from benchPitchers[0].
                    resetRosters();
                    statusText = getText(12189698);
                    listSizes[1] = (short) (byte) benchPitchers[0].length;
                    fromState = currentState;
                    toState = 74;
                    break;
                default:
                    return;
            }
            switchState(fromState, toState);
        }
    }

    // Simulates one half inning; returns true once the game is decided.
    private static boolean simulateHalfInning() {
        int battingOffset = battingTeam * 20;
        int pitcherBase = fieldingTeam * 9;
        int pitcherSlot = pitcherBase + currentPitcher[fieldingTeam];
        if (pitcherFatigue[fieldingTeam] == 0) {
            pitcherFatigue[fieldingTeam] = pitcherStats[pitcherSlot][4];
        }
        short runsAtEntry = pitcherStats[pitcherSlot][21];
        int inningSlot = currentInningSlot();
        inningScores[inningSlot] = (byte) runs[battingTeam];
        boolean walkOff = false;
        while (outs != 3) {
            int bonus = fatigueBonus(fieldingTeam);
            int batter = battingOffset + battingOrder[battingTeam][batterIndex[battingTeam]];
            // The bonus is a percentage of the batter's rate. With rate 300 and bonus 100 the
            // threshold is 600. A roll below it is a hit, so a higher pitcher fatigue helps the
            // batter.
            int hitThreshold = battingRates[batter] + bonus * battingRates[batter] / 100;
            int walkChance = (batterStats[batter][4] << 10) / (batterStats[batter][2] + batterStats[batter][4]);
            int strikeoutChance = (batterStats[batter][3] << 10) / batterStats[batter][2];
            int doubleChance = (batterStats[batter][8] << 10) / batterStats[batter][6];
            int tripleChance = (batterStats[batter][9] << 10) / batterStats[batter][6];
            int homeRunChance = (batterStats[batter][0] << 10) / batterStats[batter][6];
            int roll = Math.abs(random.nextInt() & 0x3ff);
            // steal attempt from first to second
            if (bases[0] != -1 && bases[1] == -1
                    && roll < batterStats[bases[0]][13] * batterStats[bases[0]][13] >> 3) {
                batterStats[bases[0]][28]++;
                bases[1] = bases[0];
                bases[0] = -1;
            }
            if (roll < walkChance) {
                pitcherStats[pitcherSlot][22]++;
                batterStats[batter][26]++;
                // The runner on third must score before the force moves below, otherwise bases[2]
                // would be overwritten.
                if (bases[0] != -1 && bases[1] != -1 && bases[2] != -1) {
                    scoreRunner(2, batter, pitcherSlot, battingTeam);
                }
                if (bases[0] != -1) {
                    if (bases[1] != -1) {
                        bases[2] = bases[1];
                    }
                    bases[1] = bases[0];
                }
                bases[0] = batter;
            } else {
                batterStats[batter][19]++;
                int hitRoll;
                if ((hitRoll = Math.abs(random.nextInt() & 0x3ff)) >= hitThreshold) {
                    // With fewer than two outs and a runner on third, there is a 25-in-128 chance
                    // that the runner scores on the out. In that case the batter is not charged
                    // with a strikeout.
                    if (outs < 2 && bases[2] != -1 && Math.abs(random.nextInt() & 0x7f) < 25) {
                        scoreRunner(2, batter, pitcherSlot, battingTeam);
                    } else {
                        int strikeRoll;
                        if ((strikeRoll = Math.abs(random.nextInt() & 0x3ff)) < strikeoutChance) {
                            pitcherStats[pitcherSlot][23]++;
                            batterStats[batter][27]++;
                        }
                    }
                    outs++;
                } else {
                    int outcomeRoll;
                    if ((outcomeRoll = Math.abs(random.nextInt() & 0x3ff)) < doubleChance) {
                        batterStats[batter][22]++;
                        if (bases[2] != -1) {
                            scoreRunner(2, batter, pitcherSlot, battingTeam);
                        }
                        if (bases[1] != -1) {
                            scoreRunner(1, batter, pitcherSlot, battingTeam);
                        }
                        if (bases[0] != -1) {
                            // On a double, a runner from first needs speed 17 to score; slower
                            // runners stop at third.
                            if (batterStats[bases[0]][13] >= 17) {
                                scoreRunner(0, batter, pitcherSlot, battingTeam);
                            } else {
                                bases[2] = bases[0];
                                bases[0] = -1;
                            }
                        }
                        bases[1] = batter;
                    } else if (outcomeRoll < doubleChance + homeRunChance) {
                        // The batter is not on a base, so his own run is counted here rather than
                        // through scoreRunner. The other runners then score through
                        // scoreAllRunners.
                        batterStats[batter][24]++;
                        batterStats[batter][25]++;
                        batterStats[batter][20]++;
                        if (runs[battingTeam] < 99) {
                            boolean wasLeading = runs[battingTeam] > runs[fieldingTeam];
                            runs[battingTeam]++;
                            if (!wasLeading) {
                                recordEvent(fieldingTeam, battingTeam);
                            }
                        }
                        pitcherStats[pitcherSlot][21]++;
                        scoreAllRunners(batter, pitcherSlot, battingTeam);
                    } else if (outcomeRoll < doubleChance + homeRunChance + tripleChance) {
                        batterStats[batter][23]++;
                        scoreAllRunners(batter, pitcherSlot, battingTeam);
                        bases[2] = batter;
                    } else {
                        batterStats[batter][21]++;
                        if (bases[2] != -1) {
                            scoreRunner(2, batter, pitcherSlot, battingTeam);
                        }
                        if (bases[1] != -1) {
                            // On a single, runners need speed 15 to take the extra base. First is
                            // not cleared, because the batter takes it below.
                            if (batterStats[bases[1]][13] >= 15) {
                                scoreRunner(1, batter, pitcherSlot, battingTeam);
                            } else {
                                bases[2] = bases[1];
                                bases[1] = -1;
                            }
                        }
                        if (bases[0] != -1) {
                            int target;
                            if (batterStats[bases[0]][13] >= 15) {
                                target = 2;
                            } else {
                                target = 1;
                            }
                            bases[target] = bases[0];
                        }
                        bases[0] = batter;
                    }
                }
            }
            // The lineup index wraps within 0..8.
            if (++batterIndex[battingTeam] > 8) {
                batterIndex[battingTeam] = 0;
            }
            int runsAllowed = pitcherStats[pitcherSlot][21] - runsAtEntry;
            // Each batter costs 1..6 stamina. The clamp keeps column 25 at 0 or above.
            pitcherStats[pitcherSlot][25] -= 1 + Math.abs(random.nextInt() % 6);
            if (pitcherStats[pitcherSlot][25] < 0) {
                pitcherStats[pitcherSlot][25] = 0;
            }
            // Column 6 of 40 gives a limit of 100. Below this, the fatigue starts to grow.
            int staminaLimit = pitcherStats[pitcherSlot][6] * 5 >> 1;
            if (pitcherStats[pitcherSlot][25] < staminaLimit) {
                int fatigue;
                if (pitcherStats[pitcherSlot][25] < 0) {
                    fatigue = pitcherStats[pitcherSlot][4] << 1;
                } else {
                    // The fatigue climbs from column 4 at the limit to about twice column 4 at
                    // zero stamina, in 1/128 steps. For example, with column 4 = 45, limit 100 and
                    // stamina 50: 5760 / 100 = 57, then 57 * 50 >> 7 = 22, giving fatigue 67. The
                    // division is only reached when stamina is below the limit, so a limit of 0
                    // never gets here.
                    fatigue = pitcherStats[pitcherSlot][4]
                            + ((pitcherStats[pitcherSlot][4] << 7) / staminaLimit
                                    * (staminaLimit - pitcherStats[pitcherSlot][25]) >> 7);
                }
                pitcherFatigue[fieldingTeam] = fatigue;
            }
            // relieve a tired or battered pitcher
            if (pitcherStats[pitcherSlot][25] <= staminaLimit / 5
                    || runsAllowed > 1 + Math.abs(random.nextInt() % 3)
                            && pitcherStats[pitcherSlot][25] <= staminaLimit * 3 / 5
                    || runsAllowed > 4) {
                if (benchPitchers != null && benchPitchers[fieldingTeam] != null) {
                    recordEvent(fieldingTeam, battingTeam);
                    int bestIndex = -1;
                    byte best = -1;
                    // The highest bench value is taken, not the first. Bench entries are rows in
                    // the team's block of 20 batter rows, and the pitcher slot is that row minus
                    // 11.
                    for (int i = 0; i < benchPitchers[fieldingTeam].length; i++) {
                        if (benchPitchers[fieldingTeam][i] > best) {
                            bestIndex = i;
                            best = benchPitchers[fieldingTeam][i];
                        }
                    }
                    currentPitcher[fieldingTeam] = (byte) (best - 11);
                    batterStats[fieldingTeam * 20 + best][18]++;
                    benchPitchers[fieldingTeam] = removeAt(benchPitchers, fieldingTeam, bestIndex);
                    pitcherSlot = pitcherBase + currentPitcher[fieldingTeam];
                    pitcherFatigue[fieldingTeam] = pitcherStats[pitcherSlot][4];
                }
                runsAtEntry = 0;
            }
            // In an even half-inning at or past the regulation count, the game ends as soon as the
            // batting side leads, without playing out the three outs.
            if (halfInning >= inningCount << 1 && (halfInning & 1) == 0
                    && runs[battingTeam] > runs[fieldingTeam]) {
                walkOff = true;
                break;
            }
        }
        outs = 0;
        clearBases();
        // This slot held the batting side's total at entry and now holds the runs of this half.
        // For example, 3 at entry and 5 now gives 2.
        inningScores[inningSlot] = (byte) (runs[battingTeam] - inningScores[inningSlot]);
        // This credits whoever is pitching at the end, which may be a reliever.
        pitcherStats[pitcherSlot][20]++;
        halfInning++;
        if (walkOff) {
            finishGame(battingTeam, fieldingTeam);
            return true;
        }
        if (battingTeam == 0) {
            battingTeam = 1;
            fieldingTeam = 0;
        } else {
            battingTeam = 0;
            fieldingTeam = 1;
        }
        // The sides have already been swapped here. An even index ends the game only if the side
        // about to bat already leads. An odd index ends it on any score that is not a tie.
        if (halfInning >= inningCount << 1) {
            if ((halfInning & 1) == 0) {
                if (runs[battingTeam] > runs[fieldingTeam]) {
                    finishGame(battingTeam, fieldingTeam);
                    return true;
                }
            } else if (runs[battingTeam] != runs[fieldingTeam]) {
                int winner;
                int loser;
                if (runs[battingTeam] > runs[fieldingTeam]) {
                    winner = battingTeam;
                    loser = fieldingTeam;
                } else {
                    winner = fieldingTeam;
                    loser = battingTeam;
                }
                finishGame(winner, loser);
                return true;
            }
        }
        return false;
    }

    private static int fatigueBonus(int team) {
        int bonus;
        // Fatigue 45 gives 0, 90 gives +100 and 18 gives -60, which is clamped to -40. A fresh
        // pitcher can at most cut the threshold by 40 percent.
        if ((bonus = pitcherFatigue[team] * 100 / 45 - 100) < -40) {
            bonus = -40;
        }
        return bonus;
    }

    private static void finishSimulatedGame() {
        int awaySlot = 9 + currentPitcher[1];
        // The division comes first. With inningCount 9, column 20 = 18 and column 21 = 4, the
        // result is 900 / 18 * 4 = 200.
        pitcherStats[awaySlot][19] = (short) (inningCount * 100 / pitcherStats[awaySlot][20] * pitcherStats[awaySlot][21]);
        int homeSlot = currentPitcher[0];
        pitcherStats[homeSlot][19] = (short) (inningCount * 100 / pitcherStats[homeSlot][20] * pitcherStats[homeSlot][21]);
        updateStandings();
        updateRecords();
        updateRatings();
        if (gameMode >= 3) {
            finishSeason();
            awardTitles();
        } else {
            advanceSchedule();
            updateTransfers();
            updateRankings();
        }
        // Both arrays are dropped after the game. startSimulatedGame must reallocate them before
        // any further simulation.
        bases = null;
        pitcherFatigue = null;
    }

    /**
     * The team must be the batting side, since the lead test compares against fieldingTeam. The
     * pitcher's runs are counted even when the score is capped at 99.
     */
    private static void scoreRunner(int base, int batter, int pitcherSlot, int team) {
        batterStats[batter][25]++;
        batterStats[bases[base]][20]++;
        bases[base] = -1;
        if (runs[team] < 99) {
            boolean wasLeading = runs[team] > runs[fieldingTeam];
            runs[team]++;
            if (!wasLeading) {
                // This fires when the run ties the game or puts the batting side ahead.
                recordEvent(fieldingTeam, team);
            }
        }
        pitcherStats[pitcherSlot][21]++;
    }

    private static void scoreAllRunners(int batter, int pitcherSlot, int team) {
        if (bases[0] != -1) {
            scoreRunner(0, batter, pitcherSlot, team);
        }
        if (bases[1] != -1) {
            scoreRunner(1, batter, pitcherSlot, team);
        }
        if (bases[2] != -1) {
            scoreRunner(2, batter, pitcherSlot, team);
        }
    }

    private static void startSimulatedGame() {
        System.gc();
        // These are allocated before resetGame, because clearBases walks bases.length.
        // pitcherFatigue starts at 0, so each team's first half initialises it from the pitcher's
        // column 4.
        bases = new int[3];
        pitcherFatigue = new int[2];
        setupLineups(true);
        resetGame();
        for (int team = 0; team < 2; team++) {
            if (teamIds[team] != playerTeamId) {
                // For teams other than the player's, the ninth spot gets the batter row of their
                // ace pitcher.
                battingOrder[team][8] = (byte) (11 + teamAcePitcher[teamIds[team]]);
            }
            // With a 5% chance, one of the first eight spots (index & 7) is replaced by row 8, 9
            // or 10.
            if (Math.abs(random.nextInt() % 100) < 5) {
                battingOrder[team][Math.abs(random.nextInt() & 7)] = (byte) (8 + Math.abs(random.nextInt() % 3));
            }
        }
        prepareMatch();
    }

    private static void resetGame() {
        clearBases();
        resetStats();
        resetMatchState();
        leftTeam = 0;
        rightTeam = 1;
        battingTeam = leftTeam;
        fieldingTeam = rightTeam;
        phase = 0;
    }

    /**
     * Batter columns 18..28 and pitcher columns 17..26 are the per-game figures. saveGame writes
     * exactly these ranges. pitcherProfiles needs at least as many rows as pitcherStats.
     */
    private static void resetStats() {
        for (int i = batterStats.length - 1; i >= 0; i--) {
            for (int j = 18; j < 29; j++) {
                batterStats[i][j] = 0;
            }
        }
        for (int i = pitcherStats.length - 1; i >= 0; i--) {
            for (int j = 17; j < 27; j++) {
                // slot 25 holds the remaining stamina
                pitcherStats[i][j] = j == 25 ? pitcherProfiles[i][8] : 0;
            }
        }
    }

    private static void clearBases() {
        for (int i = 0; i < bases.length; i++) {
            bases[i] = -1;
        }
    }

    /**
     * Slots are numbered from 1. A missing store or flag record reads as unused.
     */
    private static boolean hasSaveSlot(int slot) {
        if (saveDisabled) {
            return false;
        }
        byte[] flags = readSaveRecord(1);
        boolean used = false;
        if (flags != null && flags[slot - 1] != 0) {
            used = true;
        }
        return used;
    }

    private static boolean saveExists() {
        try {
            // The store is opened without creating it, so any exception means there is no save.
            RecordStore store = RecordStore.openRecordStore("GLBBSave", false);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * first and last are numbered from 1 and both are included.
     */
    private static void clearSaveSlots(int first, int last) {
        byte[] flags = readSaveRecord(1);
        for (int i = first; i <= last; i++) {
            flags[i - 1] = 0;
        }
        writeSaveRecord(1, flags, flags.length);
    }

    // Record 1 holds one "in use" flag per record.
    private static boolean writeSaveRecord(int recordId, byte[] data, int length) {
        if (saveDisabled) {
            return false;
        }
        byte[] flags = readSaveRecord(1);
        flags[recordId - 1] = 1;
        try {
            RecordStore store = RecordStore.openRecordStore("GLBBSave", false);
            store.setRecord(1, flags, 0, flags.length);
            store.setRecord(recordId, data, 0, length);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any failure, including a missing store, returns null.
     */
    private static byte[] readSaveRecord(int recordId) {
        byte[] data = null;
        try {
            RecordStore store = RecordStore.openRecordStore("GLBBSave", false);
            data = store.getRecord(recordId);
            store.closeRecordStore();
        } catch (Exception e) {}
        return data;
    }

    private static void saveGame() {
        // Mode 0 is never saved.
        if (gameMode == 0) {
            return;
        }
        saveProgress();
        byte[] data = new byte[1360];
        byte[] benchSizes = new byte[4];
        if (benchBatters != null) {
            if (benchBatters[0] != null) {
                benchSizes[0] = (byte) benchBatters[0].length;
            }
            if (benchBatters[1] != null) {
                benchSizes[1] = (byte) benchBatters[1].length;
            }
        }
        if (benchPitchers != null) {
            if (benchPitchers[0] != null) {
                benchSizes[2] = (byte) benchPitchers[0].length;
            }
            if (benchPitchers[1] != null) {
                benchSizes[3] = (byte) benchPitchers[1].length;
            }
        }
        data[0] = teamIds[0];
        data[1] = teamIds[1];
        data[2] = (byte) halfInning;
        data[3] = (byte) inningCount;
        data[4] = (byte) matchday;
        data[5] = (byte) losses;
        data[6] = (byte) wins;
        data[7] = (byte) outs;
        data[8] = batterIndex[0];
        data[9] = batterIndex[1];
        data[10] = (byte) (sidesSwapped ? 1 : 0);
        data[11] = (byte) battingTeam;
        data[12] = (byte) fieldingTeam;
        data[13] = (byte) rightTeam;
        data[14] = (byte) leftTeam;
        data[15] = teamColors[0];
        // Bytes 0..44 are single fields and the two nine-spot orders. Bytes 45..64 hold 20
        // half-inning scores, and the runs start at 65. Each writeShort returns the next offset.
        data[16] = teamColors[1];
        System.arraycopy(battingOrder[0], 0, data, 17, 9);
        System.arraycopy(battingOrder[1], 0, data, 26, 9);
        data[35] = currentPitcher[0];
        data[36] = currentPitcher[1];
        data[37] = teamStrategy[0];
        data[38] = teamStrategy[1];
        data[39] = teamMorale[0];
        data[40] = teamMorale[1];
        data[41] = teamBonus[0];
        data[42] = teamBonus[1];
        data[43] = teamPenalty[0];
        data[44] = teamPenalty[1];
        System.arraycopy(inningScores, 0, data, 45, 20);
        int offset = writeShort(data, writeShort(data, 65, runs[0]), runs[1]);
        for (int i = 0; i < batterStats.length; i++) {
            for (int j = 18; j < 29; j++) {
                offset = writeShort(data, offset, batterStats[i][j]);
            }
        }
        for (int i = 0; i < pitcherStats.length; i++) {
            for (int j = 17; j < 27; j++) {
                offset = writeShort(data, offset, pitcherStats[i][j]);
            }
        }
        refreshEquipped();
        for (int i = 0; i < 3; i++) {
            // An empty slot (0) is stored as -1, otherwise as the actor's type id.
            data[offset++] = equippedItems[i] == 0 ? -1 : (byte) actors[equippedItems[i]].typeId;
        }
        for (int i = 0; i < 4; i++) {
            // The order is bench batters for teams 0 and 1, then bench pitchers for teams 0 and 1.
            // Each list is a length byte followed by its entries.
            byte[][] bench = i < 2 ? benchBatters : benchPitchers;
            data[offset++] = benchSizes[i];
            if (benchSizes[i] > 0) {
                System.arraycopy(bench[i & 1], 0, data, offset, benchSizes[i]);
                offset += benchSizes[i];
            }
        }
        // These 18 bytes are written only when savedOrder exists.
        if (savedOrder != null) {
            System.arraycopy(savedOrder, 0, data, offset, 18);
            offset += 18;
        }
        data[offset++] = (byte) tournamentRound;
        data[offset] = (byte) difficulty;
        // Mode 1 saves to record 3, mode 4 to record 14, and every other mode to record 8.
        if (gameMode == 1) {
            writeSaveRecord(3, data, data.length);
        } else if (gameMode == 4) {
            writeSaveRecord(14, data, data.length);
        } else {
            writeSaveRecord(8, data, data.length);
        }
        System.gc();
    }
}
