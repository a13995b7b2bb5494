import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {

private static Player player;
public static int timer;
public static int cursor2;
public static int frameCounter;
public static int tickCounter;
public static int scrollOffset;
public static int pageIndex;
public static int itemCount;
public static int stepCounter;
public static int resultCode;
public static int stateCounter;
public static int[] cursor = new int[2];
public static int lastSelection = -1;
public static int gameMode;
public static boolean needsRedraw;
public static int bestCount = -1;
public static short[] indexTable;
public static byte[] avatarIndices = new byte[2];
public static byte[] ammo;
public static boolean enabled = true;
public static int[] valueTable;
public static byte[] currentPlayer;
public static byte[] cursorPos = {18, 25};
public static int cellCount;
public static byte defaultTab = 0;
public static short[] deckOrder;
public static short[][] batterStats;
public static short[][] baseStats;
public static short[][] cardStats;
public static short[] menuOrder;
public static int maxTurns;
public static int keyState;
private static int menuSelection;
public static String[] menuLabels;
public static String[][] menuOptions;
public static String statusText;
// Selected entry of each option row
public static byte[] optionChoice;
public static byte[][] optionTable;
public static int[] rosterValues;
public static int[] backupRoster;
public static int userTeamId;
public static int ballCount;
public static int matchIndex;
public static byte bonusFlag;
public static int bonusCount;
public static byte[][][] levelData;
public static byte[][][][] boardData;
public static int animFrameCount;
public static int bestTime;
public static int bgTimer;
// Group of each team; compared with the selected option rows
private static byte[] CARD_TEAM;
public static boolean confirmOpen;
public static int bestPlayerIndex;
public static int batterSelection;
public static short[] scrollTop;
// Indexes of the board groups that are still to be played
public static byte[] openMatches;
public static boolean ascending;
public static Graphics graphics;
public static byte screenMode;

private static void drawPlayerInfo() {
    String rows[] = {"", "", ""};
    // Nine rows are read from scrollTop[0], so the level needs at least scrollTop[0]+9 rows.
    for (int row = scrollTop[0]; row < scrollTop[0] + 9; row++) {
        rows = appendPlayerLine(levelData[cursor[0]][row], rows);
    }

    fillPanel(graphics, 15, 68, 145, 115, 0, true);
    resetTextMetrics();
    // The side columns sit 4 pixels outside half the width of the middle column, so they frame it
    // on both sides.
    int offset = (measureText(rows[1]) >> 1) + 4;
    drawTextAligned(rows[1], 88, 76, 2, 1, false);
    drawTextAligned(rows[0], 88 - offset, 76, 2, 2, false);
    drawTextAligned(rows[2], 88 + offset, 76, 2, 0, false);
    drawScrollArrows(88, 68, 183, 0, 9, false, false);
}

private static void initMainMenu() {
    lockResource(184);
    loadResources2();
    statusText = getString(12714030);
    menuLabels = new String[3];
    menuLabels[0] = getString(12713992);
    menuLabels[1] = getString(12713993);
    menuLabels[2] = getString(12713994);

    cursor[0] = 0;
    needsRedraw = false;
    screenMode = 54;
}

private static void drawGridBox(int x, int y, int width, int height, int cells) {
    graphics.setColor(10040064);
    graphics.setClip(0, 0, 176, 204);
    graphics.drawRect(x, y, width, height);
    // The width is expected to divide evenly by cells. Only cells-1 inner lines are drawn because
    // the outer rectangle supplies the edges.
    int cellWidth = width / cells;
    int halfHeight = height >> 1;
    int offset = 0;
    for (int col = 1; col < cells; col++) {
        offset += cellWidth;
        graphics.drawLine(x + offset, y, x + offset, y + height);
    }
    graphics.drawLine(x, y + halfHeight, x + width, y + halfHeight);
}

private static void drawPlayerGrid() {
    if (!needsRedraw) {
        paintScreen(1);
        drawText(menuLabels[cursor[0]], 88, 52, 2, 1, graphics);
        drawArrowedText(menuLabels[cursor[0]], 88, 53, 4, -1, true, false, true, false);
        setTextMetrics(-2, 3, 12);
        int columnGap = 0;
        int rowGap = 0;
        int left = 25;
        int cells = 7;
        if (cursor[0] == 0) {
            columnGap = 87;
            rowGap = 60;
            left = 5;
            cells = 5;
        } else if (cursor[0] == 1) {
            columnGap = 88;
            rowGap = 60;
        }
        if (cursor[0] < 2) {
            drawText(new StringBuffer().append(getString(12058628)).append(" ").append(getString(12058630)).toString(), 88, 70, 2, 1, graphics);
            drawText((new StringBuffer()).append(getString(12058629)).append(" ").append(getString(12058630)).toString(), 88, 70 + rowGap, 2, 1, graphics);
        }
        if (cursor[0] == 2) {
            drawText(getString(12713994), 88, 70, 2, 1, graphics);
        }
        int group;
        int groupCount = boardData[cursor[0]].length;
        for (group = 0; group < groupCount; group++) {
            int dx = 0;
            int dy = (group & 1) * rowGap;
            // Mode 0 lays its groups out two per row. The other modes alternate groups between the
            // two row positions only.
            if (cursor[0] == 0) {
                dx = (group & 1) * columnGap;
                dy = (group >> 1) * rowGap;
            }
            // Width is cells*12, so each cell is 12 pixels wide and lines up with the 12-pixel
            // step of dx.
            drawGridBox(left + 20 + dx, 82 + dy, cells * 12, 24, cells);
            byte teamA = boardData[cursor[0]][group][0][0];
            byte teamB = boardData[cursor[0]][group][0][1];
            int nameX = dx;
            for (int match = 0; match < boardData[cursor[0]][group].length; match++) {
                // Matches that are unplayed, or played but still 0-0, leave their cell empty.
                if (boardData[cursor[0]][group][match][2] != 1 || boardData[cursor[0]][group][match][3] == 0 && boardData[cursor[0]][group][match][4] == 0) {
                    continue;
                }
                // Scores are always shown from the group's first team's side, so they are swapped
                // when the match lists the teams the other way round.
                if (teamA == boardData[cursor[0]][group][match][0]) {
                    drawTextAligned((new StringBuffer()).append(boardData[cursor[0]][group][match][3]).append("|").append(boardData[cursor[0]][group][match][4]).toString(),
                            left + 26 + dx, 84 + dy, 2, 1, false);
                } else {
                    drawTextAligned((new StringBuffer()).append(boardData[cursor[0]][group][match][4]).append("|").append(boardData[cursor[0]][group][match][3]).toString(),
                            left + 26 + dx, 84 + dy, 2, 1, false);
                }
                dx += 12;
            }

            String s = "";
            // A group whose first match pairs team 0 with team 0 is shown as "?|?".
            if (boardData[cursor[0]][group][0][0] == 0 && boardData[cursor[0]][group][0][1] == 0) {
                s = "?|?";
            } else {
                s = "";
                if (teamA == userTeamId) {
                    s = "^";
                }
                s = new StringBuffer().append(s).append(getString(5767198 + teamA)).append("|").toString();
                if (teamB == userTeamId) {
                    s = new StringBuffer().append(s).append("^").toString();
                }
                s = new StringBuffer().append(s).append(getString(5767198 + teamB)).toString();
            }
            drawTextAligned(s, left + 18 + nameX, 84 + dy, 2, 2, false);
        }

        resetTextMetrics();
        needsRedraw = true;
    }
    // While this screen is open, any key in this mask forces a full redraw.
    moveCursor(786472, 3146368);
    if ((keyState & 0x3c02a8) != 0) {
        needsRedraw = false;
    }
    if ((keyState & 0x8000) != 0) {
        unlockResource(184);
        playEffect(8, false);
        cursor[0] = 0;
        needsRedraw = false;
        screenMode = 24;
    }
}

private static String[] appendPlayerLine(byte[] match, String lines[]) {
    // The three columns grow by one line each. The "|" after each line acts as the line break, and
    // the leading "^" or "~" marks whether the user's team plays.
    byte teamA = match[0];
    byte teamB = match[1];
    if (teamA == userTeamId || teamB == userTeamId) {
        lines[0] = new StringBuffer().append(lines[0]).append("^").toString();
        lines[1] = new StringBuffer().append(lines[1]).append("^").toString();
        lines[2] = new StringBuffer().append(lines[2]).append("^").toString();
    } else {
        lines[0] = new StringBuffer().append(lines[0]).append("~").toString();
        lines[1] = new StringBuffer().append(lines[1]).append("~").toString();
        lines[2] = new StringBuffer().append(lines[2]).append("~").toString();
    }
    lines[0] = new StringBuffer().append(lines[0]).append(getString(5767198 + teamA)).toString();
    // Scores are added only when the played flag is exactly 1.
    if (match[2] == 1) {
        lines[0] = (new StringBuffer()).append(lines[0]).append(" (").append(match[3]).append(")").toString();
    }
    lines[1] = new StringBuffer().append(lines[1]).append(getString(12189704)).toString();
    lines[2] = new StringBuffer().append(lines[2]).append(getString(5767198 + teamB)).toString();
    if (match[2] == 1) {
        lines[2] = new StringBuffer().append(lines[2]).append(" (").append(match[4]).append(")").toString();
    }
    lines[0] = new StringBuffer().append(lines[0]).append("|").toString();
    lines[1] = new StringBuffer().append(lines[1]).append("|").toString();
    lines[2] = new StringBuffer().append(lines[2]).append("|").toString();
    return lines;
}

private static void initOptionsMenu2() {
    lockResource(184);
    loadResources2();
    statusText = getString(12714002);
    if (gameMode == 3) {
        statusText = (new StringBuffer()).append(getString(12714025)).append(" ").append(statusText).toString();
    }
    optionChoice = new byte[2];
    menuOptions = new String[2][];
    menuOptions[0] = new String[2];
    menuOptions[1] = new String[3];
    menuOptions[0][0] = new StringBuffer().append(getString(12058628)).append(" ").append(getString(12058630)).toString();
    menuOptions[0][1] = new StringBuffer().append(getString(12058629)).append(" ").append(getString(12058630)).toString();
    for (int key = 12058625; key < 12058628; key++) {
        menuOptions[1][key - 12058625] = new StringBuffer().append(getString(key)).append(" ").append(getString(12058624)).toString();
    }

    // The flag is raised only around this call and is lowered again straight after.
    ascending = true;
    prepareOrder(3);
    ascending = false;
    cursor[0] = 0;
    needsRedraw = false;
    screenMode = 40;
}

private static void updateOptionsInput() {
    if (!needsRedraw) {
        paintScreen(1);
        drawOptionsMenu();
        needsRedraw = true;
    }
    drawArrowedText(menuOptions[cursor[0]][optionChoice[cursor[0]]], 88, 59 + cursor[0] * 11, 4, -1, true, true, true, true);
    if ((keyState & 0x80020) != 0) {
        // Each key moves one step and returns, so only one input is handled per frame. Both the
        // choice and the row wrap around at the ends.
        if (--optionChoice[cursor[0]] < 0) {
            optionChoice[cursor[0]] = (byte) (menuOptions[cursor[0]].length - 1);
        }
        needsRedraw = false;
        return;
    }
    if ((keyState & 0x100080) != 0) {
        if (++optionChoice[cursor[0]] >= menuOptions[cursor[0]].length) {
            optionChoice[cursor[0]] = 0;
        }
        needsRedraw = false;
        return;
    }
    if ((keyState & 0x40008) != 0) {
        if (--cursor[0] < 0) {
            cursor[0] = menuOptions.length - 1;
        }
        needsRedraw = false;
        return;
    }
    if ((keyState & 0x200200) != 0) {
        if (++cursor[0] >= menuOptions.length) {
            cursor[0] = 0;
        }
        needsRedraw = false;
        return;
    }
    if ((keyState & 0x8000) != 0) {
        // The tables are released before the resource is unlocked and the resources are reloaded.
        optionChoice = null;
        menuOptions = (String[][]) null;
        optionTable = (byte[][]) null;
        cardStats = (short[][]) null;
        deckOrder = null;
        menuOrder = null;
        unlockResource(184);
        loadResources2();
        playEffect(8, false);
        cursor[0] = 0;
        needsRedraw = false;
        screenMode = 24;
    }
}

private static void drawOptionsMenu() {
    if (!needsRedraw) {
        switchScreen(16);
        fillPanel(graphics, 15, 50, 145, 38, 0, true);
        restorePreviousGraphics();
        drawFrame(graphics, 15, 50, 145, 38, 0, 0);
    }
    for (int row = 0; row < menuOptions.length; row++) {
        if (row == cursor[0]) {
            drawSplitBar(graphics, 20, 50 + row * 11 + 8, 135, 9);
        }
        drawText(menuOptions[row][optionChoice[row]], 88, 50 + row * 11 + 8, 2, 1, graphics);
    }

    String numberColumn = "";
    String nameColumn = "";
    String firstColumn = "";
    String secondColumn = "";
    String thirdColumn = "";
    String fourthColumn = "";
    int rowCount = 0;
    // deckOrder must hold at least 30 entries.
    for (int slot = 0; slot < 30; slot++) {
        // Row 0 has 2 entries and row 1 has 3, so choice0*3 + choice1 yields a group number from 0
        // to 5 that is compared with CARD_TEAM.
        if (optionChoice[0] * 3 + optionChoice[1] != CARD_TEAM[deckOrder[slot]]) {
            continue;
        }
        // The stored value counts halves in units of 128: the high part is the whole number and
        // any nonzero low 7 bits add ".5". For example, 387 = 3*128 + 3 shows as "3.5", and 0
        // shows as "-".
        fourthColumn = (cardStats[deckOrder[slot]][3] == 0 ? new StringBuffer().append(fourthColumn).append("-") : new StringBuffer().append(fourthColumn).append(cardStats[deckOrder[slot]][3] >> 7).append(".").append((cardStats[deckOrder[slot]][3] & 0x7f) != 0 ? 5 : 0)).toString();
        fourthColumn = new StringBuffer().append(fourthColumn).append("|").toString();
        nameColumn = deckOrder[slot] == userTeamId ? new StringBuffer().append(nameColumn).append("^").toString() : new StringBuffer().append(nameColumn).append("~").toString();
        numberColumn = new StringBuffer().append(numberColumn).append(++rowCount).append(".|").toString();
        nameColumn = new StringBuffer().append(nameColumn).append(getString(5767198 + deckOrder[slot])).append("|").toString();
        firstColumn = new StringBuffer().append(firstColumn).append(cardStats[deckOrder[slot]][0]).append("|").toString();
        secondColumn = new StringBuffer().append(secondColumn).append(cardStats[deckOrder[slot]][1]).append("|").toString();
        thirdColumn = new StringBuffer().append(thirdColumn).append(".").append(cardStats[deckOrder[slot]][2]).append("|").toString();
    }

    // The panel grows by 11 pixels for each listed row, plus 30 for the header and border.
    drawTitledPanel(graphics, 15, 91, 145, 11 * rowCount + 30, 0, " ", 0, true);
    graphics.setClip(0, 0, 176, 204);
    drawText(getString(12714042), 65, 98, 2, 1, graphics);
    drawText(getString(12714043), 84, 98, 2, 1, graphics);
    drawText(getString(12714044), 100, 98, 2, 0, graphics);
    drawText(getString(12714045), 136, 98, 2, 1, graphics);
    drawText(numberColumn, 21, 112, 2, 0, graphics);
    drawText(nameColumn, 35, 112, 2, 0, graphics);
    drawTextAligned(firstColumn, 65, 112, 2, 1, false);
    drawTextAligned(secondColumn, 84, 112, 2, 1, false);
    drawText(thirdColumn, 100, 112, 2, 0, graphics);
    drawTextAligned(fourthColumn, 136, 112, 2, 1, false);
}

private static void initChoiceMenu() {
    lockResource(194);
    lockResource(185);
    loadResources2();
    int firstKey = 12714004;
    if (gameMode == 3) {
        menuLabels = new String[4];
    } else {
        menuLabels = new String[2];
        if (gameMode == 4) {
            // This offset has to stay in step with the +2 shift in updateConfirmMenu.
            firstKey = 12714006;
        }
    }
    statusText = getString(12714003);
    for (int item = 0; item < menuLabels.length; item++) {
        menuLabels[item] = getString(firstKey + item);
    }
    cursor[0] = 0;
    needsRedraw = false;
    screenMode = 42;
}

private static void updateConfirmMenu() {
    paintScreen(65537);
    drawPopup(15, 102, 145, 12, false, null);
    moveCursor(786472, 3146368);
    if ((keyState & 0x410040) != 0) {
        playEffect(7, false);
        int choice = cursor[0];
        if (gameMode == 4) {
            // Mode 4 lists only the two labels that start at key 12714006, so its cursor values 0
            // and 1 are shifted onto cases 2 and 3.
            choice += 2;
        }
        switch (choice) {
            case 0:
                screenMode = 26;
                break;

            case 1:
                screenMode = 29;
                break;

            case 2:
                screenMode = 33;
                break;

            case 3:
                screenMode = 31;
                break;
        }
        needsRedraw = false;
        stepCounter = 1;
        return;
    }
    if ((keyState & 0x8000) != 0) {
        System.gc();
        playEffect(8, false);
        needsRedraw = false;
        cursor[0] = 0;
        screenMode = 24;
    }
}

private static void initRoster() {
    // In modes 3 and above, no board after index 2 is played, so the roster goes straight back to
    // screen 24.
    if (gameMode >= 3) {
        if (animFrameCount > 2) {
            needsRedraw = false;
            screenMode = 24;
            return;
        }
        buildRosterIndex();
    } else {
        // The other modes always play 15 matches per round.
        cellCount = 15;
    }
    matchIndex = 0;
    bestTime = 0;
    needsRedraw = false;
    GameState.playConfirmed = false;
    statusText = getString(12451890);
    screenMode = 44;
}

private static void drawRoster() {
    statusText = getString(12451890);
    paintScreen(0);
    drawLevelTitle(88, 55, ballCount + 1, false);
    String rows[] = {"", "", ""};
    int row = 0;
    // At most the last 7 finished matches are listed. For example, matchIndex 10 shows rows 3 to
    // 9.
    if (matchIndex > 7) {
        row = matchIndex - 7;
    }
    for (; row < matchIndex; row++) {
        if (gameMode >= 3) {
            rows = appendPlayerLine(boardData[animFrameCount][openMatches[row]][bgTimer], rows);
        } else {
            rows = appendPlayerLine(levelData[ballCount][row], rows);
        }
    }
    // The stripe count includes one extra line for the status message.
    drawRowStripes(15, 66, 145, 11, (cellCount < 7 ? cellCount : 7) + 1);
    int offset = (measureText(rows[1]) >> 1) + 4;
    drawTextAligned(rows[1], 88, 68, 2, 1, false);
    drawTextAligned(rows[0], 88 - offset, 68, 2, 2, false);
    drawTextAligned(rows[2], 88 + offset, 68, 2, 0, false);
    int messageKey = 12714023;
    // After the loop, row equals matchIndex. The message goes on the line under the last listed
    // row, and that line is never lower than the 8th.
    int messageY = 68 + Math.min(7, row) * 11;
    // This is reached only when every match of the round has been handled.
    if (row == cellCount) {
        messageKey = 12714021;
        drawText(getString(12714022), 88, messageY + 11 + 2, 2, 1, graphics);
    } else {
        drawHints(1, true);
    }
    drawText(getString(messageKey), 88, messageY, 2, 1, graphics);
    needsRedraw = true;
}

private static void updateRoster() {
    if ((keyState & 0x8000) != 0) {
        rosterValues = null;
        backupRoster = null;
    } else {
        if (!needsRedraw) {
            GameScreen.drawRoster();
            return;
        }
        if (matchIndex < cellCount) {
            if (gameMode >= 3) {
                bestTime = openMatches[matchIndex];
                currentPlayer = boardData[animFrameCount][openMatches[matchIndex]][bgTimer];
            } else {
                currentPlayer = levelData[ballCount][matchIndex];
            }
            cursorPos[0] = currentPlayer[0];
            cursorPos[1] = currentPlayer[1];
            // Matches of the user's team ask first, unless the player already confirmed
            if (GameState.playConfirmed || (cursorPos[0] != userTeamId && cursorPos[1] != userTeamId)) {
                GameState.playConfirmed = false;
                // A played flag of 0 means the match still has to be played. Any other value just
                // advances to the next match.
                if (currentPlayer[2] == 0) {
                    initBattle();
                    screenMode = 59;
                } else {
                    matchIndex++;
                }
            } else if (currentPlayer[2] != 1) {
                menuSelection = 0;
                screenMode = 58;
            } else {
                matchIndex++;
            }
            needsRedraw = false;
            return;
        }
        // Once every match is done, the screen waits for any key before finishing.
        if (matchIndex < cellCount || keyState == 0) {
            return;
        }
    }
    GameScreen.finishRoster();
}

private static void finishRoster() {
    unloadLevel(true);
    playEffect(7, false);
    // The config is saved only when advancing reports true.
    if (gameMode >= 3 ? GameScreen.advanceBoard() : advanceIfSolved()) {
        GameScreen.saveConfig();
    }
    needsRedraw = false;
    screenMode = 24;
}

private static void updateNameEntry() {
    paintScreen(0);
    confirmOpen = true;
    String s = currentPlayer[2] == 0 ? getString(12714012) : new StringBuffer().append(getString(12714012)).append(getString(12714013)).toString();
    int answer;
    // A positive answer accepts and a negative one skips this match. Zero means the dialog is
    // still open, so the screen stays as it is and asks again on the next frame.
    if ((answer = GameScreen.showDialogBox(getString(12713999), new StringBuffer().append(s).append("?").toString(), 116, 2)) > 0) {
        if (gameMode == 4) {
            clearSaveFlags(14, 14);
        } else {
            clearSaveFlags(8, 8);
        }
        // This makes updateRoster play the current match on its next pass instead of prompting
        // again.
        GameState.playConfirmed = true;
    } else if (answer < 0) {
        matchIndex++;
    } else {
        return;
    }
    needsRedraw = false;
    screenMode = 44;
}

private static void updateSaveDialog(boolean matchDone) {
    paintScreen(1);

    drawCommandBar(30, 96);
    if ((keyState & 0x8000) != 0) {
        rosterValues = null;
        backupRoster = null;
        finishRoster();
    } else if (matchDone) {
        // The finish runs over two frames. The first frame shows the message, and the next one
        // closes the battle and moves to the next match.
        if (stepCounter++ == 0) {
            drawText(getString(12189696), 88, 153, 2, 1, graphics);
        } else {
            finishBattle();
            matchIndex++;
            screenMode = 44;
        }
    } else if (playTurn()) {
        stepCounter = 0;
        screenMode = 60;
    }
    needsRedraw = false;
}

private static void buildRosterIndex() {
    cellCount = 0;
    for (byte group = 0; group < boardData[animFrameCount].length; group++) {
        if (GameScreen.isGroupComplete(boardData[animFrameCount][group])) {
            // In a finished group, the current match's played flag is forced to 1. Open groups are
            // collected in openMatches, which needs room for every group of the board.
            boardData[animFrameCount][group][bgTimer][2] = 1;
        } else {
            openMatches[cellCount++] = group;
        }
    }

}

private static void initExitPrompt() {
    needsRedraw = false;
    statusText = getString(12714031);
    screenMode = 46;
}

private static int countMatchingPlayers() {
    int rank = 0;
    prepareOrder(2);
    // Rank counts the teams of the user's group in deckOrder order, up to and including the user's
    // team. If the user's team is not among the 30 slots, it counts the whole group.
    for (int slot = 0; slot < 30; slot++) {
        if (CARD_TEAM[deckOrder[slot]] != CARD_TEAM[userTeamId]) {
            continue;
        }
        rank++;
        if (deckOrder[slot] == userTeamId) {
            break;
        }
    }

    return rank;
}

private static void updateResultScreen() {
    if (!needsRedraw) {
        paintScreen(0x10000);
        if (bonusFlag == 1) {
            drawText(getString(12714032), 88, 52, 2, 1, graphics);
            drawTextAligned(getString(12714037), 88, 129, 2, 1, false);
        } else {
            drawTextAligned(getString(12714033), 88, 52, 2, 1, false);
            drawText(getString(12714036), 88, 129, 2, 1, graphics);
        }

        int rank = countMatchingPlayers();
        drawTextAligned((new StringBuffer()).append(getString(12714034)).append(" ").append(rank).append(ordinalSuffix(rank)).append("|").append(getString(12714035)).toString(),
                88, 85, 2, 1, false);
        needsRedraw = true;
        return;
    }
    // The index is -1 only until the picks are made. After that it is at least 0, so the search
    // runs once, on the frame after the first draw.
    if (bestPlayerIndex == -1) {
        pickBestPlayers();
    }
    if ((keyState & 0x410040) != 0) {
        screenMode = 47;
    }
}

private static void pickBestPlayers() {
    resetLevelArrays(false);
    int bestScore = -9999;
    batterSelection = 0;
    for (int k = 0; k < 600; k++) {
        // Only entries whose first stat reaches half of bonusCount are considered.
        if (batterStats[k][0] < (bonusCount >> 1)) {
            continue;
        }
        // Ratio is in 1/128 units, and 45 is about 0.35. For example, 40 of 100 gives 5120/100 =
        // 51, which qualifies.
        int ratio = (batterStats[k][1] << 7) / batterStats[k][0];
        if (ratio < 45) {
            continue;
        }
        int score = indexTable[k] / 10 + (batterStats[k][6] << 2) + batterStats[k][7];
        if (score > bestScore) {
            bestScore = score;
            batterSelection = k;
        }
    }

    // Each maxTurns value needs a different multiple of unit. For example, bonusCount 58 gives
    // unit 2, so maxTurns 3 needs at least 28. For any other maxTurns nothing qualifies and the
    // index stays 0.
    int unit = bonusCount / 29;
    int bestValue = -9999;
    bestPlayerIndex = 0;
    for (int k = 0; k < 270; k++) {
        int played = baseStats[k][3];
        int value = 0;
        if ((maxTurns == 1 && played >= 9 * unit) || (maxTurns == 3 && played >= 14 * unit) || (maxTurns == 6 && played >= 18 * unit) || (maxTurns == 9 && played >= 26 * unit)) {
            if ((value = baseStats[k][3] + baseStats[k][6] + (baseStats[k][0] - baseStats[k][1]) * 15 - (baseStats[k][4] << 1)) > bestValue) {
                bestValue = value;
                bestPlayerIndex = k;
            }
        }
    }

    // The stat tables are dropped once the picks are made, so anything that reads them later needs
    // them loaded again.
    indexTable = null;
    batterStats = (short[][]) null;
    baseStats = (short[][]) null;
    System.gc();
}

private static void initStartScreen(boolean useAltScreen) {
    byte mode = 48;
    // The alternate screen uses mode 50 with resource 212, and the normal one uses mode 48 with
    // resource 213.
    if (useAltScreen) {
        mode = 50;
        lockResource(212);
    } else {
        lockResource(213);
    }
    screenMode = mode;
    // Resources 58 to 88 are locked before a single loadResources2 call.
    for (int res = 58; res < 88; res++) {
        lockResource(res);
    }

    lockResource(88);
    loadResources2();
    resetLevelArrays(false);
    statusText = getString(12714028);
    needsRedraw = false;
}

}
