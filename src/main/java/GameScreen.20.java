import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen
extends BaseCanvas
implements Runnable {
    private static Player musicPlayer2;
    public static int frameCount;
    public static int stepCount;
    public static int coins;
    public static Image backgroundImage;
    public static int screenMode;
    public static int moveCount;
    public static int animTimer;
    public static int turnCounter;
    public static int gameState;
    public static int[] cursor = new int[2];
    public static int cameraX;
    public static int cameraY;
    public static Sprite[] sprites = new Sprite[36];
    public static int drawCounter;
    public static int pendingSlot = -1;
    public static int gameMode;
    public static boolean summaryShown;
    public static boolean needsRedraw;
    public static int selectedSlot = -1;
    public static int bufferHeight;
    public static int bonus;
    public static boolean dirtyFlag;
    public static short[][] unitStats;
    public static short[][] playerStats;
    public static String[] labels;
    public static byte[] avatarIndices = new byte[2];
    public static byte[] dataBytes;
    public static byte[][] equipSlots;
    public static byte[][] rosterData;
    public static byte[][] dataBlocksB;
    public static byte[] ammo;
    public static int firstSide;
    public static int secondSide;
    public static int sideIndex;
    public static int otherSide;
    public static Sprite activeSprite;
    public static byte[] currentPlayer;
    public static byte[] cursorPos = {18, 25};
    public static int cellCount;
    public static Sprite activeSprite2;
    public static short[][] baseStats;
    public static int keyState;
    public static String[] menuLabels;
    public static String statusText;
    public static int playerTeam;
    public static int ballCount;
    public static int stepCounter;
    public static byte[] activeSlots2;
    public static byte bonusFlag;
    public static byte extraFlag;
    public static int bonusCount;
    public static byte[][][] rosterData3;
    public static byte[][][][] boardData;
    public static int animFrameCount;
    public static int bestTime;
    public static int bgTimer;
    public static byte[] benchOrder;
    public static byte[] cursorRow;
    public static short[] scrollTop;
    public static short[] cardLimits;
    public static int bonus2;
    public static int selectedIndex;
    public static int batterIndex;
    public static byte[] groupOrder;
    public static int cellIndex2;
    public static Graphics graphics;
    public static byte nextState;
    public static byte nextState2;

    /**
     * Scans all 15 pairings of round ballCount. Any entry with flag [2] == 1 that has playerTeam
     * on either side counts, so at most one match is needed.
     */
    private static boolean hasPair() {
        for (int i2 = 0; i2 < 15; ++i2) {
            if (rosterData3[ballCount][i2][2] == 1 && (rosterData3[ballCount][i2][0] == playerTeam || rosterData3[ballCount][i2][1] == playerTeam)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the highlighted menu row to the next state. The row index is shifted by mode-dependent
     * offsets first, so the same row can lead to different states depending on mode and flags.
     */
    private static void handleAccept() {
        int n2;
        GameScreen.paintScreen(65537);
        GameScreen.drawPopup(15, 117, 145, 12, false, null);
        GameScreen.moveCursor(786472, 3146368);
        if ((keyState & 0x410040) != 0) {
            GameScreen.playEffect(7, false);
            if (gameMode == 2) {
                int n3 = cursor[0];
                if (GameScreen.hasPair()) {
                    ++n3;
                }
                // bonus2 is only recomputed when animFrameCount == 2, because && short-circuits;
                // otherwise it keeps its previous value. The extra step applies only from row 1
                // onward and only with bonusFlag == 1.
                if (animFrameCount == 2 && (bonus2 = GameScreen.computeSideBonus(boardData[2][0])) > 0 && n3 >= 1 && bonusFlag == 1) {
                    ++n3;
                }
                // Shifted rows beyond 5 leave nextState2 unchanged.
                switch (n3) {
                    case 0: {
                        n2 = 35;
                        break;
                    }
                    case 1: {
                        n2 = 43;
                        break;
                    }
                    case 2: {
                        n2 = 65;
                        break;
                    }
                    case 3: {
                        n2 = 37;
                        break;
                    }
                    case 4: {
                        n2 = 39;
                        break;
                    }
                    case 5: {
                        n2 = 41;
                        break;
                    }
                    default: {
                        return;
                    }
                }
                nextState2 = (byte)n2;
            } else {
                int n4 = cursor[0];
                if (gameMode >= 3) {
                    // Offsets for gameMode >= 3. Past stage 2, three rows are skipped. With
                    // bonusFlag == 0, row 0 becomes 1 and rows from 1 up gain 2 (1 -> 3). With any
                    // other bonusFlag, rows gain 1 only when extraFlag == 1.
                    if (animFrameCount > 2) {
                        n4 += 3;
                    } else if (bonusFlag == 0 ? ++n4 >= 2 : extraFlag == 1) {
                        ++n4;
                    }
                }
                if (animFrameCount == 2 && (bonus2 = GameScreen.computeSideBonus(boardData[2][0])) > 0 && n4 >= 1 && bonusFlag == 1) {
                    ++n4;
                }
                // Shifted rows beyond 8 fall through and leave nextState2 unchanged.
                switch (n4) {
                    case 0: {
                        nextState2 = 35;
                        return;
                    }
                    case 1: {
                        nextState2 = 43;
                        return;
                    }
                    case 2: {
                        nextState2 = 65;
                        return;
                    }
                    case 3: {
                        nextState2 = 51;
                        return;
                    }
                    case 4: {
                        nextState2 = 53;
                        return;
                    }
                    case 5: {
                        nextState2 = 41;
                        return;
                    }
                    case 6: {
                        nextState2 = 47;
                        return;
                    }
                    case 7: {
                        nextState2 = 39;
                        return;
                    }
                    case 8: {
                        nextState2 = 37;
                        return;
                    }
                }
            }
        } else if ((keyState & 0x8000) != 0) {
            GameScreen.playEffect(8, false);
            GameScreen.resetGameData(true);
            GameScreen.setStates(2, 1);
        }
    }

    /**
     * Finds playerTeam's opponent for the current round and decides which side each team takes.
     */
    private static void initRound() {
        int n2 = 0;
        statusText = GameScreen.getString(12714024);
        cursorPos[0] = (byte)playerTeam;
        if (gameMode == 2) {
            // When playerTeam is in column 0, the opponent comes from column 1 and sideIndex is 1;
            // when it is in column 1, the reverse. If no pairing matches, n2 ends at 15 and
            // cursorPos[1] keeps its old value.
            for (; n2 < 15; ++n2) {
                if (rosterData3[ballCount][n2][0] == playerTeam) {
                    cursorPos[1] = rosterData3[ballCount][n2][1];
                    summaryShown = true;
                    sideIndex = 1;
                    break;
                }
                if (rosterData3[ballCount][n2][1] != playerTeam) continue;
                cursorPos[1] = rosterData3[ballCount][n2][0];
                summaryShown = false;
                sideIndex = 0;
                break;
            }
        } else {
            GameScreen.buildRosterIndex();
            bonus2 = 0;
            if (animFrameCount == 2) {
                bonus2 = GameScreen.computeSideBonus(boardData[2][0]);
            }
            for (; n2 < cellCount; ++n2) {
                if (boardData[animFrameCount][groupOrder[n2]][bgTimer][0] == playerTeam) {
                    cursorPos[1] = boardData[animFrameCount][groupOrder[n2]][bgTimer][1];
                    summaryShown = true;
                    sideIndex = 1;
                    break;
                }
                if (boardData[animFrameCount][groupOrder[n2]][bgTimer][1] != playerTeam) continue;
                cursorPos[1] = boardData[animFrameCount][groupOrder[n2]][bgTimer][0];
                summaryShown = false;
                sideIndex = 0;
                break;
            }
            // Uses the loop index as left by the search, so this relies on a matching group being
            // found before cellCount.
            bestTime = groupOrder[n2];
        }
        GameScreen.avatarIndices[0] = GameScreen.dataBytes[playerTeam];
        GameScreen.avatarIndices[1] = GameScreen.dataBytes[cursorPos[1]];
        // Only the entry at index sideIndex is offset by one; the other keeps its raw dataBytes
        // value.
        GameScreen.avatarIndices[sideIndex == 0 ? 0 : 1] = (byte)(GameScreen.avatarIndices[sideIndex == 0 ? 0 : 1] + 1);
        stepCounter = n2;
        otherSide = sideIndex == 1 ? 0 : 1;
        firstSide = sideIndex;
        secondSide = otherSide;
        needsRedraw = false;
        GameScreen.resetGameData(false);
        turnCounter = 0;
        GameScreen.setPendingSlot(-1);
        // Yields 14 when gameMode is 2 or 3 and slot 8 is saved, or when gameMode is 4 and slot 14
        // is saved. Every other case yields 13.
        nextState2 = (gameMode != 2 && gameMode != 3 || !GameScreen.isSlotSaved(8)) && (gameMode != 4 || !GameScreen.isSlotSaved(14)) ? (byte)13 : (byte)14;
    }

    /**
     * Returns a 0..3 bit set. Bit 0 is set when the column holding playerTeam in blob[0] (column 1
     * if blob[0][1] matches, else column 0) counts exactly 3. Bit 1 is set for the other column. A
     * count above 3 sets neither bit.
     */
    private static int computeSideBonus(byte[][] blob) {
        int n2 = 0;
        if (blob[0][1] == playerTeam) {
            if (GameScreen.countWonMatchups(blob, 1) == 3) {
                n2 = 1;
            }
            if (GameScreen.countWonMatchups(blob, 0) == 3) {
                n2 |= 2;
            }
        } else {
            if (GameScreen.countWonMatchups(blob, 0) == 3) {
                n2 = 1;
            }
            if (GameScreen.countWonMatchups(blob, 1) == 3) {
                n2 |= 2;
            }
        }
        return n2;
    }

    private static void initMenu2() {
        GameScreen.lockResource(194);
        GameScreen.lockResource(185);
        GameScreen.loadResources2();
        menuLabels = new String[2];
        statusText = GameScreen.getString(12714008);
        for (int i2 = 0; i2 < menuLabels.length; ++i2) {
            // Menu labels use consecutive string ids starting at 12714009.
            menuLabels[i2] = GameScreen.getString(12714009 + i2);
        }
        cursor[0] = 0;
        needsRedraw = false;
        nextState2 = 66;
    }

    private static void handleBack() {
        int n2;
        GameScreen.paintScreen(65537);
        GameScreen.drawPopup(15, 102, 145, 12, false, null);
        GameScreen.moveCursor(786472, 3146368);
        if ((keyState & 0x410040) != 0) {
            GameScreen.playEffect(7, false);
            cursorPos[0] = (byte)playerTeam;
            // Row 0 leads to state 67; every other row leads to 69. Keys other than accept and
            // back leave nextState2 untouched.
            n2 = cursor[0] == 0 ? 67 : 69;
        } else if ((keyState & 0x8000) != 0) {
            System.gc();
            GameScreen.playEffect(8, false);
            needsRedraw = false;
            cursor[0] = 0;
            n2 = 24;
        } else {
            return;
        }
        nextState2 = (byte)n2;
    }

    private static void initBoard(boolean bl2) {
        GameScreen.lockResource(194);
        GameScreen.lockResource(185);
        GameScreen.lockResource(88);
        GameScreen.loadResources2();
        // Stages get the true flag only when neither rosterData nor dataBlocksB is loaded yet.
        GameScreen.loadAllStages(rosterData == null && dataBlocksB == null);
        if (benchOrder == null) {
            GameScreen.initSymbols();
        }
        statusText = GameScreen.getString(12714008);
        GameScreen.resetSelection();
        nextState2 = bl2 ? (byte)70 : 68;
        // Sets the row counts of the two columns. Rotation has 5 active slots and 4 spare ones,
        // matching freeSlots(). Lineup has 9 bench entries and 3 roster entries.
        if (bl2) {
            cardLimits[0] = 5;
            cardLimits[1] = 4;
        } else {
            cardLimits[0] = 9;
            cardLimits[1] = 3;
        }
    }

    private static void updateBoard(boolean bl2) {
        int n2;
        boolean bl3;
        if (!needsRedraw) {
            GameScreen.paintScreen(131073);
            byte[] byArray = bl2 ? GameScreen.freeSlots() : null;
            int n3 = bl2 ? GameScreen.drawPlayerList(7, 49, 80, activeSlots2, "ROTATION", true) : GameScreen.drawPlayerList(7, 50, 80, benchOrder, "LINEUP", false);
            if (bl2) {
                n2 = GameScreen.drawSwapPanel(89, 49, 80, byArray, 11);
                bl3 = true;
            } else {
                n2 = GameScreen.drawSwapPanel(89, 50, 80, rosterData[0], 0);
                bl3 = false;
            }
            // One of n3/n2 is -1, because only the focused column returns an index. max()
            // therefore picks the item under the focused cursor.
            GameScreen.drawUnitInfo(bl2 ? 17 : 18, bl2 ? 100 : 107, bl2 ? 142 : 140, Math.max(n3, n2), bl3);
            GameScreen.drawTitle(181);
            needsRedraw = true;
        }
        GameScreen.handleScrollInput(bl2);
        if ((keyState & 0x410040) != 0) {
            byte[] byArray = null;
            // freeSlots() returns a new array, so writes to it below are not kept. The free list
            // is rebuilt from activeSlots2 on every call.
            if (bl2) {
                byArray = GameScreen.freeSlots();
            }
            if (batterIndex == 1) {
                int n4;
                if (bl2) {
                    byte by3 = byArray[cursor[1]];
                    byArray[cursor[1]] = activeSlots2[selectedIndex];
                    activeSlots2[selectedIndex] = by3;
                    if ((n4 = GameScreen.findWeightIndex(1)) >= 0) {
                        // The spare unit brought into rotation is stored with the label offset 11,
                        // in both equipSlots[0] and benchOrder.
                        GameScreen.equipSlots[0][n4] = (byte)(11 + by3);
                        benchOrder[n4] = GameScreen.equipSlots[0][n4];
                    }
                } else {
                    boolean bl4;
                    // The value at benchOrder[i + 9] follows the swap. It becomes 1 when the
                    // outgoing unit has stat[10] == 0 and either unit has stat[10] == 1. It
                    // becomes 0 when the outgoing unit's stat[10] is not 0 and either unit has
                    // stat[10] == 1. Otherwise it is unchanged.
                    boolean bl5 = false;
                    bl4 = false;
                    if (unitStats[benchOrder[selectedIndex]][10] == 1) {
                        bl5 = true;
                    } else if (unitStats[benchOrder[selectedIndex]][10] == 0) {
                        bl4 = true;
                    }
                    byte by4 = rosterData[0][cursor[1]];
                    if (unitStats[by4][10] == 1) {
                        bl5 = true;
                    }
                    rosterData[0][cursor[1]] = benchOrder[selectedIndex];
                    benchOrder[selectedIndex] = by4;
                    if (bl4) {
                        if (bl5) {
                            benchOrder[selectedIndex + 9] = 1;
                        }
                    } else if (bl5) {
                        benchOrder[selectedIndex + 9] = 0;
                    }
                }
                scrollTop[1] = 0;
                cursorRow[1] = 0;
                cursor[1] = 0;
                cursor[0] = selectedIndex;
                // Keeps the swapped row inside the two-row window. For example, with 9 rows and
                // selectedIndex 8, scrollTop becomes 7 and the row on screen becomes 1.
                if (selectedIndex < scrollTop[0] || selectedIndex >= scrollTop[0] + Math.min(cardLimits[0], 2)) {
                    scrollTop[0] = (short)Math.min(selectedIndex, cardLimits[0] - 2);
                }
                cursorRow[0] = (byte)(cursor[0] - scrollTop[0]);
                selectedIndex = -1;
                batterIndex = 0;
            } else if (selectedIndex != -1) {
                byte by5;
                if (bl2) {
                    by5 = activeSlots2[selectedIndex];
                    activeSlots2[selectedIndex] = activeSlots2[cursor[0]];
                    activeSlots2[cursor[0]] = by5;
                } else {
                    by5 = benchOrder[selectedIndex];
                    benchOrder[selectedIndex] = benchOrder[cursor[0]];
                    benchOrder[cursor[0]] = by5;
                    // In lineup mode the entry 9 places further on travels with its unit, so the
                    // two halves of benchOrder stay paired.
                    by5 = benchOrder[selectedIndex + 9];
                    benchOrder[selectedIndex + 9] = benchOrder[cursor[0] + 9];
                    benchOrder[cursor[0] + 9] = by5;
                }
                selectedIndex = -1;
            } else {
                selectedIndex = cursor[0];
            }
            needsRedraw = false;
        } else if (gameMode >= 2 && (keyState & 0x8000) != 0) {
            System.gc();
            GameScreen.playEffect(8, false);
            GameScreen.saveConfig();
            needsRedraw = false;
            cursor[0] = 0;
            nextState2 = 65;
        } else if ((keyState & 0x8000) != 0) {
            GameScreen.playEffect(8, false);
            GameScreen.unlockResource(194);
            GameScreen.setStates(nextState, 72);
        }
    }

    // Collects the values 0..8 that are not among the first five rotation slots.
    private static byte[] freeSlots() {
        byte[] byArray = new byte[4];
        int n2 = 0;
        for (int i2 = 0; i2 < 9; ++i2) {
            int n3;
            for (n3 = 0; n3 < 5 && activeSlots2[n3] != i2; ++n3) {
            }
            if (n3 < 5) continue;
            byArray[n2++] = (byte)i2;
        }
        return byArray;
    }

    /**
     * cursorRow is the row inside the visible window and scrollTop is the first visible item. The
     * window scrolls only when the row leaves the top and the cursor is not already at item 0.
     */
    private static void scrollUp() {
        if (--cursorRow[batterIndex] < 0) {
            if (cursor[batterIndex] > 0) {
                --scrollTop[batterIndex];
            }
            cursorRow[batterIndex] = 0;
        }
        if (--cursor[batterIndex] < 0) {
            cursor[batterIndex] = 0;
        }
        needsRedraw = false;
    }

    /**
     * The window height is the row limit capped by n2. For example, with 9 rows and a window of 2,
     * scrollTop stops at 7 and the cursor stops at 8.
     */
    private static void scrollDown(int n2) {
        int n3 = Math.min(cardLimits[batterIndex], n2);
        if (++cursorRow[batterIndex] >= n3) {
            if (scrollTop[batterIndex] < cardLimits[batterIndex] - n3) {
                ++scrollTop[batterIndex];
            }
            --cursorRow[batterIndex];
        }
        if (++cursor[batterIndex] >= cardLimits[batterIndex]) {
            --cursor[batterIndex];
        }
        needsRedraw = false;
    }

    private static void handleScrollInput(boolean bl2) {
        if ((keyState & 0x40008) != 0) {
            GameScreen.scrollUp();
            return;
        }
        if ((keyState & 0x200200) != 0) {
            GameScreen.scrollDown(2);
            return;
        }
        // Focus moves between columns only while a left-hand item is selected. In lineup mode it
        // stays put when the selected unit has stat[10] == 1.
        if ((keyState & 0x1800A0) != 0 && selectedIndex != -1) {
            boolean bl3 = true;
            if (!bl2) {
                byte by2 = benchOrder[selectedIndex];
                if (unitStats[by2][10] == 1) {
                    bl3 = false;
                }
            }
            if (bl3) {
                batterIndex = batterIndex == 0 ? 1 : 0;
                needsRedraw = false;
            }
        }
    }

    /**
     * Lists at most two items starting at scrollTop[0], joined with '|'. Rows are numbered from 1.
     * Returns the label index under the cursor only while the left column has focus, and -1
     * otherwise. The array must hold scrollTop[0] + 2 items when it is longer than two.
     */
    private static int drawPlayerList(int n2, int n3, int n4, byte[] byArray, String string, boolean bl2) {
        String string2 = "";
        String string3 = "";
        String string4 = "";
        int n5 = -1;
        int n6 = 1;
        if (byArray != null) {
            n6 = byArray.length;
            if (n6 > 2) {
                n6 = 2;
            }
            for (int i2 = scrollTop[0]; i2 < scrollTop[0] + n6; ++i2) {
                string4 = new StringBuffer().append(string4).append(i2 + 1).append(".|").toString();
                if (bl2) {
                    // In state 28 with ammo[0] == -1, names are left out and only the row numbers
                    // are drawn.
                    if (gameState != 28 || GameScreen.ammo[0] != -1) {
                        String string6 = labels[11 + byArray[i2]];
                        string2 = new StringBuffer().append(string2).append(string6).toString();
                        string3 = new StringBuffer().append(string3).append("P|").toString();
                        if (cursor[0] == i2) {
                            n5 = 11 + byArray[i2];
                        }
                    }
                } else {
                    // The right-hand text shows one of three things. State 27 repeats
                    // currentPlayer's rank on every row. State 29 shows the card price. Otherwise
                    // it shows the rank stored 9 places after the item.
                    if (gameState == 27) {
                        string3 = new StringBuffer().append(string3).append(GameScreen.getRankText(benchOrder[currentPlayer[0] + 9])).toString();
                    } else if (gameState == 29) {
                        string3 = new StringBuffer().append(string3).append("(").append(GameScreen.getPlayerCard(byArray[i2]).price).append("B)").toString();
                    } else {
                        string3 = new StringBuffer().append(string3).append(GameScreen.getRankText(byArray[i2 + 9])).toString();
                    }
                    string3 = new StringBuffer().append(string3).append("|").toString();
                    string2 = new StringBuffer().append(string2).append(labels[byArray[i2]]).toString();
                    if (cursor[0] == i2) {
                        n5 = byArray[i2];
                    }
                }
                string2 = new StringBuffer().append(string2).append("|").toString();
            }
        } else {
            string2 = GameScreen.getString(12189700);
        }
        // The height always allows at least two rows: 10 * 2 + 30 = 50, even for an empty list.
        int n8 = 10 * Math.max(n6, 2) + 30;
        GameScreen.drawTitledPanel(graphics, n2, n3, n4, n8, 0, string, 1, true);
        if (batterIndex == 0) {
            GameScreen.drawSplitBar(graphics, n2 + 5, n3 + 10 * cursorRow[0] + 21, n4 - 10, 9);
        }
        // The selection highlight is drawn only while the selected item lies in the visible
        // window.
        if (selectedIndex >= 0 && selectedIndex - scrollTop[0] >= 0 && selectedIndex - scrollTop[0] < n6) {
            int n9 = selectedIndex - scrollTop[0];
            graphics.setColor(15777792);
            graphics.fillRect(n2 + 5, n3 + 10 * n9 + 21 - 1, n4 - 10, 10 + 1);
        }
        GameScreen.setTextMetrics(-2, 3, 10);
        if (gameState == 29) {
            GameScreen.drawText(string2, n2 + 5, n3 + 21, 2, 0, graphics);
        } else {
            GameScreen.drawText(string4, 13, n3 + 21, 2, 0, graphics);
            GameScreen.drawText(string2, 22, n3 + 21, 2, 0, graphics);
        }
        GameScreen.drawText(string3, n2 + n4 - 5 - 3, n3 + 21, 2, 2, graphics);
        GameScreen.drawScrollArrows(n2 + (n4 >> 1) - 1, n3, n3 + n8, 0, 2, false, false);
        return batterIndex == 0 ? n5 : -1;
    }

    private static int drawSwapPanel(int n2, int n3, int n4, byte[] byArray, int n5) {
        String string = GameScreen.getString(12189701);
        int n6 = 1;
        int n7 = -1;
        if (byArray != null) {
            string = "";
            n6 = byArray.length;
            if (n6 > 2) {
                n6 = 2;
            }
            for (int i2 = scrollTop[1]; i2 < scrollTop[1] + n6; ++i2) {
                String string2 = string;
                StringBuffer stringBuffer = new StringBuffer().append(string2).append(labels[n5 + byArray[i2]]).append("|");
                string = stringBuffer.toString();
            }
        }
        n6 = Math.max(n6, 2);
        int n8 = 10 * n6 + 30;
        GameScreen.drawTitledPanel(graphics, n2, n3, n4, n8, 0, GameScreen.getString(12189702), 1, true);
        // An empty right column, or focus on the left, forces batterIndex back to 0, so focus
        // cannot stay on an empty column.
        if (byArray != null && batterIndex == 1) {
            n7 = n5 + byArray[cursor[1]];
            GameScreen.drawSplitBar(graphics, n2 + 5, n3 + 10 * cursorRow[1] + 21, n4 - 10, 9);
        } else {
            batterIndex = 0;
        }
        GameScreen.drawText(string, n2 + 5 + 1, n3 + 21, 2, 0, graphics);
        GameScreen.drawScrollArrows(n2 + (n4 >> 1) - 1, n3, n3 + n8, 1, 2, false, false);
        return n7;
    }

    private static void drawUnitInfo(int n2, int n3, int n4, int n5, boolean bl2) {
        int n6;
        int n7;
        int n8;
        if (bl2) {
            int n9 = 0;
            graphics.setClip(n2, n3, n4, 80);
            GameScreen.drawTitledPanel(graphics, n2, n3, n4, 80, 0, labels[n5], 0, false);
            // Rotation labels are offset by 11, so this turns the label index back into a unit
            // index.
            n5 -= 11;
            if (gameState == 28 && GameScreen.ammo[0] == n5) {
                n6 = playerStats[cellIndex2][25];
            } else {
                // The current value comes from slot 25 of cellIndex2 for the unit in ammo[0]
                // during state 28. Below gameMode 2 it is the full value 5 * stat[6]; otherwise it
                // is baseStats[8]. The bar value is 2/5 of it, e.g. 50 -> 20.
                n6 = gameMode <= 1 ? 5 * playerStats[n5][6] : baseStats[n5][8];
            }
            n8 = n6;
            n7 = n6 * 2 / 5;
            GameScreen.drawUnitIcon(n5, n2 + n4 - 5, n3 + 7, false, true);
            n3 += 21;
            for (int i2 = 0; i2 < 5; ++i2) {
                if (i2 == 0) {
                    GameScreen.drawText(GameScreen.getString(12189706), n2 + 6, n3, 2, 0, graphics);
                    GameScreen.drawProgressBar(n2 + 55, n3, 41, 8, n7);
                    String string = new StringBuffer().append("").append(n8).toString();
                    string = new StringBuffer().append(string).append(" / ").append(5 * playerStats[n5][6]).toString();
                    GameScreen.drawText(string, n2 + 99, n3, 2, 0, graphics);
                } else if ((n9 = GameScreen.findLaneIndex(i2, n5)) != 8) {
                    GameScreen.drawText(GameScreen.getString(12189707 + n9), n2 + 6, n3, 2, 0, graphics);
                    n6 = playerStats[n5][7 + n9];
                    // Bars use twice the stat and the text shows five times it, e.g. stat 7 -> bar
                    // 14 and "35".
                    GameScreen.drawProgressBar(n2 + 55, n3, 41, 8, n6 << 1);
                    n6 = playerStats[n5][7 + n9];
                    String string = new StringBuffer().append("").append(n6 * 5).toString();
                    GameScreen.drawText(string, n2 + 99, n3, 2, 0, graphics);
                }
                n3 += 10;
            }
        } else {
            String string = new StringBuffer().append(labels[n5]).append("  -  ").toString();
            StringBuffer stringBuffer = new StringBuffer().append(string);
            // The title suffix depends only on whether unitStats[n5][15] is 0.
            String string2 = unitStats[n5][15] == 0 ? GameScreen.getString(12517408) : GameScreen.getString(12517407);
            string = stringBuffer.append(string2).toString();
            int n11 = 0;
            graphics.setClip(n2, n3, n4, 70);
            GameScreen.drawTitledPanel(graphics, n2, n3, n4, 70, 0, string, 0, false);
            GameScreen.drawText(GameScreen.getString(12517409), n2 + 99, n3 + 7, 2, 0, graphics);
            n3 += 21;
            for (int i3 = 0; i3 < 4; ++i3) {
                GameScreen.drawText(GameScreen.getString(12517403 + i3), n2 + 8, n3, 2, 0, graphics);
                GameScreen.drawProgressBar(n2 + 55, n3, 41, 8, unitStats[n5][11 + i3] << 1);
                n8 = unitStats[n5][11 + i3];
                string2 = new StringBuffer().append("").append(n8 * 5).toString();
                GameScreen.drawText(string2, n2 + 99, n3, 2, 0, graphics);
                n3 += 10;
            }
        }
    }

    private static void drawScrollArrows(int n2, int n3, int n4, int n5, int n6, boolean bl2, boolean bl3) {
        // Clears any panel clip so the arrows can sit on the panel edges; the clip is reset again
        // afterwards.
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0xFFFFFF);
        if (bl2 || scrollTop[n5] > 0) {
            if (bl3) {
                graphics.setClip(n2 - 4, n3 - 1, 10, 8);
                // With bl3, the background under the arrow is repainted first so an old arrow
                // frame is wiped. Anchor 20 is TOP | LEFT.
                graphics.drawImage(backgroundImage, 0, 0, 20);
            }
            sprites[7].drawFrame(graphics, 10, n2 - 4, n3, 8);
        }
        // The down arrow shows while rows remain below a window of n6 items.
        if (bl2 || scrollTop[n5] < cardLimits[n5] - n6) {
            if (bl3) {
                graphics.setClip(n2 - 4, n4 - 7, 10, 8);
                graphics.drawImage(backgroundImage, 0, 0, 20);
            }
            sprites[7].drawFrame(graphics, 10, n2 - 4, n4 - 6, 4);
        }
        graphics.setClip(0, 0, 176, 204);
    }

    private static void drawTitle(int n2) {
        String string;
        if (batterIndex == 0) {
            // The second prompt appears only in board states 68/70 while an item is selected.
            int n3 = nextState2 != 68 && nextState2 != 70 || selectedIndex < 0 ? 12517392 : 12517393;
            string = GameScreen.getString(n3);
        } else {
            string = GameScreen.getString(12517394);
        }
        GameScreen.drawText(string, 88, n2, 2, 1, graphics);
    }

    private static void initCursorPage() {
        statusText = GameScreen.getString(12713986);
        scrollTop[0] = 0;
        // The cursor starts on the current round unless ballCount has reached bonusCount.
        cursor[0] = ballCount >= bonusCount ? 0 : ballCount;
        cardLimits[0] = 15;
        needsRedraw = false;
        nextState2 = 38;
    }

    private static void handleMenuInput() {
        if (!needsRedraw) {
            GameScreen.paintScreen(1);
            GameScreen.drawPlayerInfo();
            needsRedraw = true;
        }
        // cursor[0] is zero-based; the label shows it one-based.
        GameScreen.drawLabel(88, 55, cursor[0] + 1, true);
        if ((keyState & 0x80020) != 0) {
            // Left and right wrap around the bonusCount entries. scrollTop resets only when the
            // move does not wrap.
            if (--cursor[0] < 0) {
                cursor[0] = bonusCount - 1;
            } else {
                scrollTop[0] = 0;
            }
            needsRedraw = false;
        } else if ((keyState & 0x100080) != 0) {
            if (++cursor[0] >= bonusCount) {
                cursor[0] = 0;
            } else {
                scrollTop[0] = 0;
            }
            needsRedraw = false;
        } else if ((keyState & 0x200200) != 0) {
            // Vertical scrolling is clamped to 0..6.
            if (++scrollTop[0] > 6) {
                --scrollTop[0];
            }
            needsRedraw = false;
        } else if ((keyState & 0x40008) != 0) {
            if (--scrollTop[0] < 0) {
                scrollTop[0] = 0;
            }
            needsRedraw = false;
        } else if ((keyState & 0x8000) != 0) {
            GameScreen.playEffect(8, false);
            System.gc();
            needsRedraw = false;
            cursor[0] = 0;
            nextState2 = 24;
        }
    }

    private static void drawLabel(int n2, int n3, int n4, boolean bl2) {
        String string = GameScreen.formatInningLabel(n4);
        if (bl2) {
            // The arrows are drawn one pixel lower, before the label text itself.
            GameScreen.drawArrowedText(string, n2, n3 + 1, 4, -1, true, true, true, false);
        }
        GameScreen.drawText(string, n2, n3, 2, 1, graphics);
    }
}
