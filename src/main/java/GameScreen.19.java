import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen
  extends BaseCanvas
  implements Runnable
{
  private static Player player;
  public static int frameCount;
  public static int[][] frameData = new int[15][];
  public static int posX;
  public static int posY;
  public static int width;
  public static int height;
  public static int scrollOffset;
  public static int[][] anchorPoints = { { 1536, 29696 }, { 53760, 12288 }, { 107520, 12288 }, { 159744, 29696 } };
  public static int stepCounter;
  public static int scrollPos;
  public static int[] cursor = new int[2];
  public static boolean loaded;
  public static int gameMode;
  public static boolean needsRedraw;
  public static int selectedIndex = -1;
  public static int nextState;
  public static short[][] unitStats;
  public static short[][] playerStats;
  public static String[] textLines;
  public static int bonusA;
  public static int bonusB;
  public static int[] offsets;
  public static byte[] cursorPos = { 18, 25 };
  public static int cellCount;
  public static int aimMode;
  public static int difficultyLevel = 1;
  public static Sprite activeSprite2;
  public static Sprite backSprite;
  public static Sprite arrowSprite;
  public static byte loadStep = 0;
  public static short[] deckOrder;
  public static short[][] batterStats;
  public static short[][] baseStats;
  public static short[][] cardStats;
  public static short[] menuOrder;
  public static int maxTurns;
  public static short[] scores;
  public static byte[] seedLabels;
  public static int keyState;
  public static String[] menuLabels;
  public static String[][] menuOptions;
  public static String statusText;
  public static byte[] menuSelection;
  public static int playerTeam;
  public static int ballCount;
  public static int matchIndex;
  public static byte[] activeSlots2;
  public static byte[] columnStart;
  public static int columnBase;
  public static byte bonusFlag;
  public static byte matchPlayed;
  public static byte[] levelOrder;
  public static int bonusCount;
  public static byte[][][] levelData;
  public static byte[][][][] boardData;
  public static int animFrameCount;
  public static int bestTime;
  public static int bgTimer;
  private static final byte[] CARD_TEAM;
  public static boolean confirmOpen;
  public static byte[] symbols;
  public static byte[] teamSlots;
  public static int bestPlayerIndex;
  public static int batterSelection;
  public static byte[] columnOffset;
  public static short[] scrollTop;
  public static int bonus2;
  public static int bonus1;
  public static byte[] rosterIndex;
  public static Graphics graphics;
  public static Random random;
  public static byte screenMode;
  
  // Draws three stat columns, each with a header and ten rows from the deck
  private static void drawRows(int paramInt1, int paramInt2)
  {
    int i3 = columnStart[0];
    for (int i4 = 0; i4 < 3; i4++)
    {
      int i5 = columnBase + i3;
      // the highlighted column gets a marker prefix
      String s1 = i3 == columnStart[0] + columnOffset[0] ? "^" : "";
      int i6;
      if (confirmOpen)
      {
        switch (i5)
        {
        case 17:
          i6 = 12779520;
          break;
        case 18:
          i6 = 12779521;
          break;
        case 19:
          i6 = 12779522;
          break;
        case 20:
          i6 = 12779523;
          break;
        case 21:
          i6 = 12779524;
          break;
        case 22:
          i6 = 12779525;
          break;
        case 23:
          i6 = 12779526;
          break;
        case 24:
          i6 = 12779536;
          break;
        case 25:
          i6 = 12779537;
          break;
        default:
          i6 = 12779527;
          break;
        }
      }
      else
      {
        switch (i5)
        {
        case 18:
          i6 = 12779527;
          break;
        case 19:
          i6 = 12779528;
          break;
        case 20:
          i6 = 12779524;
          break;
        case 21:
          i6 = 12779529;
          break;
        case 22:
          i6 = 12779530;
          break;
        case 23:
          i6 = 12779531;
          break;
        case 24:
          i6 = 12779532;
          break;
        case 25:
          i6 = 12779533;
          break;
        case 26:
          i6 = 12779525;
          break;
        case 27:
          i6 = 12779526;
          break;
        case 28:
          i6 = 12779534;
          break;
        default:
          i6 = 12779535;
          break;
        }
      }
      String s1Label = s1 + getString(i6);
      drawText(s1Label, paramInt1 + i4 * 24 + 12 - 2, paramInt2, 2, 1, graphics);
      String s2 = "";
      for (int i7 = 0; i7 < 10; i7++)
      {
        String s3;
        if (i3 == -1)
        {
          if (!confirmOpen)
          {
            // Rows run from scrollTop[0] to scrollTop[0] + 9, so deckOrder must hold at least that
            // many entries.
            s3 = s2 + formatScore(deckOrder[(i7 + scrollTop[0])]);
          }
          else
          {
            // For the identity column in confirm mode, a card maps to a row as 20 * (card / 9) +
            // 11 + card % 9. Card 10 maps to 20 + 11 + 1 = 32.
            int i9 = 20 * (deckOrder[(i7 + scrollTop[0])] / 9);
            int i10 = 11 + deckOrder[(i7 + scrollTop[0])] % 9;
            s3 = s2 + batterStats[(i9 + i10)][0];
          }
        }
        else if (confirmOpen)
        {
          // Only header column 19 is shown in decimal form.
          if (i5 == 19) {
            s3 = s2 + formatDecimal(baseStats[deckOrder[(i7 + scrollTop[0])]][i3], true);
          } else {
            s3 = s2 + baseStats[deckOrder[(i7 + scrollTop[0])]][i3];
          }
        }
        else
        {
          s3 = s2 + batterStats[deckOrder[(i7 + scrollTop[0])]][i3];
        }
        s2 = s3 + "|";
      }
      drawText(s2, paramInt1 + i4 * 24, paramInt2 + 11, 2, 0, graphics);
      i3++;
    }
  }
  
  private static boolean advanceIfSolved()
  {
    for (int i1 = 0; i1 < 15; i1++)
    {
      // The round advances only once all 15 pairings have field 2 set to 1 by recordCell.
      if (levelData[ballCount][i1][2] != 1) {
        return false;
      }
    }
    ballCount++;
    return true;
  }
  
  private static boolean advanceBoard()
  {
    // bgTimer is the game index shared by all groups. The whole stage moves to the next game only
    // when every group has played it.
    for (int i2 = 0; i2 < boardData[animFrameCount].length; i2++)
    {
      if (boardData[animFrameCount][i2][bgTimer][2] != 1) {
        return false;
      }
    }
    ballCount++;
    bgTimer++;
    if (allGroupsComplete())
    {
      bgTimer = 0;
      int i2 = 3;
      if (animFrameCount > 0) {
        i2 = 4;
      }
      byte[] bs1 = new byte[2];
      // seed the next stage from each pair of finished groups
      for (int i3 = 0; i3 < boardData[animFrameCount].length; i3 += 2)
      {
        for (int i4 = 0; i4 < 2; i4++) {
          // A group has 5 games in stage 0 and 7 later, so a side needs 3 or 4 wins. Otherwise
          // side 1 of the group's first game advances.
          if (countWonMatchups(boardData[animFrameCount][(i3 + i4)], 0) >= i2) {
            bs1[i4] = boardData[animFrameCount][(i3 + i4)][0][0];
          } else {
            bs1[i4] = boardData[animFrameCount][(i3 + i4)][0][1];
          }
        }
        int i1 = i3 >> 1;
        for (int i4 = 0; i4 < boardData[(1 + animFrameCount)][i1].length; i4++) {
          // Games 2 to 4 swap the two sides, so home and away alternate within a best-of-seven
          // group.
          if ((i4 >= 2) && (i4 <= 4))
          {
            boardData[(1 + animFrameCount)][i1][i4][0] = bs1[1];
            boardData[(1 + animFrameCount)][i1][i4][1] = bs1[0];
          }
          else
          {
            boardData[(1 + animFrameCount)][i1][i4][0] = bs1[0];
            boardData[(1 + animFrameCount)][i1][i4][1] = bs1[1];
          }
        }
      }
      animFrameCount++;
      saveGameState();
    }
    return true;
  }
  
  private static boolean isGroupComplete(byte[][] paramArrayOfByte)
  {
    boolean bool = true;
    int i1 = 3;
    if (animFrameCount > 0) {
      i1 = 4;
    }
    if ((countWonMatchups(paramArrayOfByte, 0) != i1) && (countWonMatchups(paramArrayOfByte, 1) != i1)) {
      bool = false;
    }
    return bool;
  }
  
  private static boolean allGroupsComplete()
  {
    for (int i1 = 0; i1 < boardData[animFrameCount].length; i1++)
    {
      if (!isGroupComplete(boardData[animFrameCount][i1])) {
        return false;
      }
    }
    // The final stage is stage 2. Finishing it bumps animFrameCount to 3 and returns false, so
    // advanceBoard never seeds boardData[3], which allocateBoards never creates. Code elsewhere
    // treats animFrameCount > 2 as the tournament being over.
    if (animFrameCount == 2)
    {
      animFrameCount++;
      return false;
    }
    return true;
  }
  
  private static void recordCell()
  {
    if (gameMode >= 3)
    {
      // The data is loaded on first use, so this can run before the menu has loaded it.
      if (boardData == null) {
        loadBoardData();
      }
      boardData[animFrameCount][bestTime][bgTimer][3] = ((byte)scores[bonusB]);
      boardData[animFrameCount][bestTime][bgTimer][4] = ((byte)scores[bonusA]);
      boardData[animFrameCount][bestTime][bgTimer][2] = 1;
    }
    else
    {
      if (levelData == null) {
        loadMapData();
      }
      levelData[ballCount][matchIndex][3] = ((byte)scores[bonusB]);
      levelData[ballCount][matchIndex][4] = ((byte)scores[bonusA]);
      levelData[ballCount][matchIndex][2] = 1;
    }
  }
  
  private static void initMenu()
  {
    lockResource(185);
    lockResource(194);
    loadResources2();
    
    // Set menu label based on game mode
    int menuCount = 4;
    int labelIndex;
    if (gameMode == 4) {
      menuCount = 3;
      labelIndex = 12714041;
    } else {
      labelIndex = 12713985;
    }
    statusText = getString(labelIndex);
    
    // Initialize menu structures
    menuLabels = new String[menuCount];
    menuOptions = new String[menuCount][];
    menuSelection = new byte[menuCount];
    
    loadStringTable(0, 12451885, 12451886, 12451889);
    menuSelection[0] = ((byte)aimMode);
    
    loadStringTable(1, 12451882, 12451883, 12451884);
    menuSelection[1] = ((byte)difficultyLevel);
    
    loadStringTable(2, 12124168, 12124169, 12124172);
    setDefaultLevel(2);
    
    if (gameMode != 4)
    {
      loadStringTable(3, 12713989, 12713990, 12713991);
      // A 58-round season preselects option 1, the entry that updateMenu2 parses back into
      // bonusCount.
      if (bonusCount == 58) {
        menuSelection[3] = 1;
      }
    }
    
    // Reset cursor
    cursor[0] = 0;
    
    stepCounter = 0;
    needsRedraw = false;
    screenMode = 19;
  }
  
  private static void updateMenu2()
  {
    paintScreen(65537);
    drawPopup(15, 102, 145, 12, true, null);
    handleInput();
    if ((keyState & 0x410040) != 0)
    {
      playEffect(7, false);

      // Apply the chosen options
      if (gameMode != 4) {
        // The option text must be a plain integer, because it becomes the number of rounds.
        bonusCount = Integer.parseInt(menuOptions[3][menuSelection[3]]);
      }
      aimMode = menuSelection[0];
      difficultyLevel = menuSelection[1];
      // Only the first character is parsed, so the turn count must be a single digit.
      maxTurns = Integer.parseInt(menuOptions[2][menuSelection[2]].substring(0, 1));
      
      needsRedraw = false;
      screenMode = 20;
      return;
    }
    // This key discards the chosen options and resets the game data.
    if ((keyState & 0x8000) != 0)
    {
      playEffect(8, false);
      resetGameData(true);
      setStates(2, 1);
    }
  }
  
  private static void startNewGame3()
  {
    loadResources();
    screenMode = 21;
  }
  
  private static void resumeTask()
  {
    paintOptions();
  }
  
  private static void showResult()
  {
    stepCounter = -2;
    screenMode = 23;
  }
  
  private static void shuffleBytes(byte[] paramArrayOfByte, int paramInt)
  {
    for (int i1 = 0; i1 < paramInt; i1++)
    {
      // The remainder has magnitude at most i1, so after abs the index lies in 0..i1. Only the
      // first paramInt elements are permuted.
      int i2 = Math.abs(random.nextInt() % (i1 + 1));
      byte i3 = paramArrayOfByte[i1];
      paramArrayOfByte[i1] = paramArrayOfByte[i2];
      paramArrayOfByte[i2] = i3;
    }
  }
  
  private static void shuffleShorts(short[] paramArrayOfShort, int paramInt)
  {
    for (int i1 = 0; i1 < paramInt; i1++)
    {
      int i2 = Math.abs(random.nextInt() % (i1 + 1));
      short i3 = paramArrayOfShort[i1];
      paramArrayOfShort[i1] = paramArrayOfShort[i2];
      paramArrayOfShort[i2] = i3;
    }
  }
  
  private static void updateLoading()
  {
    graphics.setClip(0, 0, 176, 204);
    paintScreen(0);
    needsRedraw = true;
    unlockResource(4);
    activeSprite2 = null;
    unlockResource(3);
    backSprite = null;
    loadResources2();
    Sprite.setPosition(0, 0);
    drawBarGauge(102, 35, 12124187, false);
    System.gc();
    if (stepCounter == -1)
    {
      activeSlots2 = new byte[] { 0, 1, 2, 3, 4 };
      teamSlots = new byte[30];
      // This is 30 entries of 620 bytes, matching the stride in loadLevelTiles.
      seedLabels = new byte[18600];
      for (int i = 0; i < 30; i++) {
        lockResource(89 + i);
      }
      loadResources2();
    }
    else if (stepCounter >= 0)
    {
      if (stepCounter < 30)
      {
        loadLevelTiles(seedLabels, stepCounter, stepCounter);
      }
      else if (stepCounter == 30)
      {
        writeSaveRecord(9, seedLabels, seedLabels.length);
      }
      else
      {
        switch (stepCounter)
        {
        case 31:
          for (int i1 = 0; i1 < 30; i1++) {
            unlockResource(89 + i1);
          }
          loadResources2();
          break;
        case 32:
          saveHighScores();
          break;
        case 33:
          // Every round holds 15 pairings of 5 bytes. Both 29 and 58 rounds are written by the
          // loop below.
          levelData = new byte[bonusCount][15][5];
          byte[] bs = new byte[30];
          byte[] bs1 = new byte[15];
          for (byte i3 = 0; i3 < 30; i3 = (byte)(i3 + 1)) {
            bs[i3] = i3;
          }
          for (byte i3 = 0; i3 < 15; i3 = (byte)(i3 + 1)) {
            bs1[i3] = i3;
          }
          int rounds = 1;
          if (bonusCount == 58) {
            rounds = 2;
          }
          // circle-method round robin: 29 rounds of 15 pairings among 30 entries
          for (int i1 = 0; i1 < rounds; i1++)
          {
            shuffleBytes(bs, 30);
            shuffleBytes(bs1, 15);
            for (int i2 = 0; i2 < 29; i2++)
            {
              for (int i3 = 0; i3 < 15; i3++)
              {
                // Entry bs[0] stays fixed while the other 29 rotate, so over 29 rounds every pair
                // meets once. For round i2=0, slot 1 pairs bs[1] with bs[28], and slot 0 pairs
                // bs[0] with bs[29].
                levelData[(i1 * 29 + i2)][bs1[i3]][0] = bs[(i3 == 0 ? 0 : (i2 + i3 - 1) % 29 + 1)];
                levelData[(i1 * 29 + i2)][bs1[i3]][1] = bs[((28 - i3 + i2) % 29 + 1)];
              }
            }
          }
          break;
        case 34:
          resetCounters();
          bonusFlag = 0;
          bestPlayerIndex = -1;
          batterSelection = -1;
          saveConfig();
          break;
        case 35:
          saveLevelData();
          seedLabels = null;
          System.gc();
          screenMode = 24;
          break;
        default:
          break;
        }
      }
    }
    // Each call performs one step, so the gauge redraws between steps. Step -1 locks the 30
    // resources, steps 0 to 29 fill one entry each, and 35 hands off to screen 24.
    stepCounter += 1;
  }
  
  private static void loadLevelTiles(byte[] paramArrayOfByte, int level, int paramInt2)
  {
    drawScrolledView(false, paramInt2, 0, false);
    int i1 = 0;
    // Entry 1 starts at 620 + 242. Its nine values are written every 42 bytes, at 900, 942 and
    // onward up to 1236.
    int i2 = level * 620 + 242;
    for (int i5 = 0; i5 < 9; i5++)
    {
      i2 += 38;
      writeShortLE(paramArrayOfByte, i2, playerStats[i1++][6] * 5);
      i2 += 4;
    }
  }
  
  private static void initSymbols()
  {
    symbols = new byte[18];
    byte i4 = 0;
    while (i4 < 9)
    {
      symbols[i4] = i4;
      symbols[(i4 + 9)] = ((byte)unitStats[i4][10]);
      i4 = (byte)(i4 + 1);
    }
    // Slot 8 always starts at 11 and slot 17 at 1, which replaces the values copied from
    // unitStats.
    symbols[8] = 11;
    symbols[17] = 1;
    if (gameMode >= 2) {
      symbols[8] += activeSlots2[teamSlots[playerTeam]];
    }
  }
  
  private static void buildBoard()
  {
    saveProgress();
    if (gameMode == 4)
    {
      deckOrder = identityShorts(30);
      shuffleShorts(deckOrder, 30);
    }
    else
    {
      prepareOrder(2);
    }
    byte[][] arrayOfByte = { { -1, -1, -1, -1 }, { -1, -1, -1, -1 } };
    byte[] arrayOfByte2 = { -1, -1, -1, -1, -1, -1 };
    
    int i1 = 0;
    int i2 = 0;
    int i3 = 0;
    // The first card seen from each team fills slots 0 to 2 of its side, where teams below 3 use
    // side 0. The first repeat from a team on that side fills slot 3. Clamping at 2 keeps a fourth
    // first card from indexing past the row.
    while (i3 < 30)
    {
      if (arrayOfByte2[CARD_TEAM[deckOrder[i3]]] == -1)
      {
        arrayOfByte2[CARD_TEAM[deckOrder[i3]]] = ((byte)deckOrder[i3]);
        if (CARD_TEAM[deckOrder[i3]] < 3)
        {
          if (arrayOfByte[0][i1] == -1)
          {
            arrayOfByte[0][i1] = ((byte)deckOrder[i3]);
            if (++i1 > 2) {
              i1 = 2;
            }
          }
        }
        else if (arrayOfByte[1][i2] == -1)
        {
          arrayOfByte[1][i2] = ((byte)deckOrder[i3]);
          if (++i2 > 2) {
            i2 = 2;
          }
        }
      }
      else if (CARD_TEAM[deckOrder[i3]] < 3)
      {
        if (arrayOfByte[0][3] == -1) {
          arrayOfByte[0][3] = ((byte)deckOrder[i3]);
        }
      }
      else if (arrayOfByte[1][3] == -1) {
        arrayOfByte[1][3] = ((byte)deckOrder[i3]);
      }
      i3++;
    }
    if (gameMode == 4) {
      if (CARD_TEAM[playerTeam] < 3) {
        ensureTargetPresent(arrayOfByte[0]);
      } else {
        ensureTargetPresent(arrayOfByte[1]);
      }
    }
    allocateBoards();
    
    for (i3 = 0; i3 < boardData[0].length; i3++)
    {
      // Group i3 uses side i3>>1 and pairs slot 0 with slot 3 or slot 1 with slot 2. For example,
      // group 2 is side 1, slot 0 against slot 3.
      byte i5 = arrayOfByte[(i3 >> 1)][(i3 & 0x1)];
      byte i6 = arrayOfByte[(i3 >> 1)][(3 - (i3 & 0x1))];
      if ((i5 == playerTeam) || (i6 == playerTeam)) {
        bonusFlag = 1;
      }
      for (int i4 = 0; i4 < boardData[0][i3].length; i4++)
      {
        // Games 0, 1 and 4 put i6 first and games 2 and 3 put i5 first.
        if ((i4 < 2) || (i4 == 4))
        {
          boardData[0][i3][i4][0] = i6;
          boardData[0][i3][i4][1] = i5;
        }
        else
        {
          boardData[0][i3][i4][0] = i5;
          boardData[0][i3][i4][1] = i6;
        }
      }
    }
    saveGameState();
    loadBoardData();
    // The board is dropped after saving unless screen 75 still needs it.
    if (screenMode != 75) {
      boardData = null;
    }
    cardStats = null;
    deckOrder = null;
    menuOrder = null;
    System.gc();
  }
  
  private static void ensureTargetPresent(byte[] paramArrayOfByte)
  {
    boolean bool = false;
    for (int i1 = 0; i1 < paramArrayOfByte.length; i1++)
    {
      if (paramArrayOfByte[i1] == playerTeam)
      {
        bool = true;
        break;
      }
    }
    if (!bool)
    {
      // Masking with 3 gives a slot from 0 to 3. The player's entry overwrites whatever was in
      // that slot.
      int i2 = Math.abs(random.nextInt() & 0x3);
      paramArrayOfByte[i2] = ((byte)playerTeam);
    }
  }
  
  private static void allocateBoards()
  {
    // Indexing is [stage][group][game][field]. Stage 0 has 4 groups of 5 games, and stages 1 and 2
    // have 2 and 1 groups of 7. Fields 0 and 1 are the sides, 2 is the played flag set by
    // recordCell, and 3 and 4 hold the scores.
    boardData = new byte[3][][][];
    boardData[0] = new byte[4][5][5];
    boardData[1] = new byte[2][7][5];
    boardData[2] = new byte[1][7][5];
  }
  
  private static void buildMenu()
  {
    lockResource(194);
    lockResource(185);
    if (arrowSprite == null) {
      arrowSprite = loadAnimation(33, 0, false);
    }
    lockResource(190);
    lockResource(191);
    lockResource(88);
    loadResources2();
    loadConfig();
    cursorPos[1] = 0;
    if (gameMode != 4)
    {
      statusText = getString(12713996);
      loadMapData();
    }
    else
    {
      statusText = getString(12714040);
    }
    int i1 = 0;
    // The season is over when the round count reaches the configured total. Each menuLabels size
    // below must equal the number of entries written after it.
    if (ballCount >= bonusCount)
    {
      int i2 = 0;
      int i3 = gameMode == 4 ? 6 : 9;
      matchPlayed = 0;
      if (gameMode >= 3)
      {
        bonusFlag = 0;
        loadBoardData();
        if (animFrameCount <= 2)
        {
          buildRosterIndex();
          int i4 = 0;
          while (i4 < cellCount)
          {
            if ((boardData[animFrameCount][rosterIndex[i4]][0][0] != playerTeam) && (boardData[animFrameCount][rosterIndex[i4]][0][1] != playerTeam))
            {
              i4++;
            }
            else
            {
              if (boardData[animFrameCount][rosterIndex[i4]][bgTimer][2] == 1) {
                matchPlayed = 1;
              }
              bonusFlag = 1;
              break;
            }
          }
        }
      }
      // Once the tournament is over, no leading entries remain, only the 3 or 6 fixed trailing
      // ones.
      if (animFrameCount > 2)
      {
        menuLabels = new String[i3 - 3];
      }
      else if (bonusFlag == 0)
      {
        menuLabels = new String[i3 - 2];
        menuLabels[(i2++)] = getString(12713999);
      }
      else
      {
        int i4 = 0;
        int i5 = 3;
        // If the player's game is already played, two leading entries remain, offset by one
        // string.
        if ((gameMode >= 3) && (matchPlayed == 1))
        {
          menuLabels = new String[i3 - 1];
          i4 = 1;
          i5 = 2;
        }
        else
        {
          if (animFrameCount == 2)
          {
            // When the final has a side bonus, one leading entry is dropped, and the loop below
            // skips entry 1 to match.
            bonus2 = computeSideBonus(boardData[2][0]);
            if (bonus2 > 0) {
              i3--;
            }
          }
          menuLabels = new String[i3];
          int i6 = 8;
          if (gameMode == 4) {
            i6 = 14;
          }
          if (isSlotSaved(i6))
          {
            menuLabels[(i2++)] = getString(12713997);
            i1 = 1;
          }
        }
        for (; i1 < i5; i1++)
        {
          if (animFrameCount == 2)
          {
            bonus2 = computeSideBonus(boardData[2][0]);
            if ((i5 == 3) && (bonus2 > 0) && (i1 == 1)) {
              continue;
            }
          }
          menuLabels[(i2++)] = getString(12713998 + i1 + i4);
        }
      }
      menuLabels[(i2++)] = (getString(12714026) + " " + getString(12714027));
      menuLabels[(i2++)] = getString(12714030);
      menuLabels[(i2++)] = getString(12714003);
      if (gameMode != 4)
      {
        menuLabels[(i2++)] = getString(12714028);
        menuLabels[(i2++)] = (getString(12714025) + " " + getString(12714002));
        menuLabels[i2] = getString(12714029);
        // Outside mode 3 the finished season builds the tournament and jumps straight to screen
        // 61, which skips the cursor reset.
        if (gameMode != 3)
        {
          buildBoard();
          boardData = null;
          System.gc();
          needsRedraw = false;
          stepCounter = -2;
          screenMode = 61;
          return;
        }
        loadBoardData();
      }
    }
    else
    {
      int i2 = 0;
      // The pair case shifts every string by one and never offers the saved-slot entry.
      if (hasPair())
      {
        menuLabels = new String[5];
        i2 = 1;
      }
      else
      {
        menuLabels = new String[6];
        if (isSlotSaved(8))
        {
          menuLabels[0] = getString(12713997);
          i1 = 1;
        }
      }
      for (; i1 < menuLabels.length; i1++) {
        menuLabels[i1] = getString(12713998 + i1 + i2);
      }
    }
    if ((gameMode >= 3) && (boardData == null)) {
      loadBoardData();
    }
    cursor[0] = 0;
    needsRedraw = false;
    setScreenMode(0);
    screenMode = 25;
  }
  
  private static void updateProgress()
  {
    graphics.setClip(0, 0, 176, 204);
    paintScreen(0);
    needsRedraw = true;
    drawBarGauge(102, 8, 12124187, false);
    System.gc();
    if (stepCounter >= 0)
    {
      if (stepCounter != 0)
      {
        if (stepCounter == 8)
        {
          writeSaveRecord(10, seedLabels, seedLabels.length);
          // The counter is advanced here because this path returns before the shared increment.
          stepCounter += 1;
          return;
        }
        if (stepCounter == 9)
        {
          seedLabels = null;
          for (int i1 = 0; i1 < 8; i1++) {
            unlockResource(89 + levelOrder[i1]);
          }
          loadResources2();
          screenMode = 45;
          return;
        }
      }
      else
      {
        // Step 0 reads the record and then falls through to fill entry 0, while steps 1 to 7 only
        // fill entries.
        seedLabels = readSaveRecord(10);
      }
      loadLevelTiles(seedLabels, stepCounter, levelOrder[stepCounter]);
    }
    else if (stepCounter == -1)
    {
      for (int i1 = 0; i1 < 8; i1++) {
        lockResource(89 + levelOrder[i1]);
      }
      loadResources2();
    }
    stepCounter += 1;
  }
}
