import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {
	private static int soundTimer;
	private static Player player;
	private static int playerLoopCount;
	private static int currentSoundId = -1;
	public static int frameCount;
	public static int drawCounter;
	public static byte hitMask;
	public static byte dirtyFlag;
	private static int aiDelay;
	public static Graphics backGraphics;
	public static int ballCount2;
	public static int ballCount3;
	public static int cameraX;
	public static int cameraY;
	public static int[][] buttonRects = new int[][]{
			{1536, 29696}, {53760, 12288}, {107520, 12288}, {159744, 29696}
	};
	public static int[][] pathTable = computePath(buttonRects);
	public static int[][] awayLineup = computeReverse(buttonRects);
	public static int[][] altTable = new int[][]{
			{1536, 26624}, {53760, 9216}, {107520, 9216}, {159744, 26624}
	};
	public static int stepCounter;
	public static int cursor2;
	public static int gameState;
	public static int timer;
	public static int[] cursor = new int[2];
	public static Actor playerSprite;
	public static Actor awayTeam;
	public static Actor renderer;
	public static Sprite[] sprites = new Sprite[36];
	public static byte difficulty;
	public static int gameMode;
	public static boolean paused;
	public static boolean needsRedraw;
	public static boolean inputLocked;
	public static Actor activeActor;
	public static Actor currentTarget;
	public static boolean dirty;
	public static short[][] unitStats;
	public static short[][] playerStats;
	public static String[] labels;
	public static short[] indexTable;
	public static String[] textTable;
	public static byte[][] equipSlots;
	public static byte[] ammo;
	public static int activeTeam;
	public static int anchorY;
	public static int bonusA;
	public static int bonusB;
	public static boolean running = true;
	public static byte[] currentPlayer;
	public static int countdownTicks;
	public static int aimMode;
	public static int messageIndex;
	public static int rankIndex;
	public static int activeSpriteId;
	public static Sprite activeSprite2;
	public static Sprite arrowSprite;
	public static boolean needsRedraw2;
	public static int frameTick;
	public static short[] deckOrder;
	public static short[][] batterStats;
	public static short[][] baseStats;
	public static short[][] cardStats;
	public static short[] menuOrder;
	public static String pendingText;
	public static int textTimer;
	public static int battingAverage;
	public static int textY;
	public static boolean textWrap;
	public static int ballsOnBase;
	public static int ballsCount;
	public static int outCount;
	public static int capacity;
	public static short[] scores;
	public static byte[] inningRuns;
	public static byte[] baseRunners;
	public static byte[] activeSlots;
	public static Actor activeSprite;
	public static int cachedHeaderColor;
	private static int bufferedKey;
	public static String[][] menuOptions;
	public static byte[][][] levelData;
	public static byte[][][][] boardData;
	private static final byte[] CARD_TEAM;
	public static int batterIndex;
	private static long[] crcTable;
	public static int cellIndex2;
	public static int batterSide;
	public static byte[] teamRatingFlags;
	public static short ballSpeed;
	public static int bonusTimer;
	public long lastFrameTime;
	public static int menuDelay;
	public static Actor[] units;
	public static byte screenMode;

	private static void loadCardTable() {
		if (isSlotSaved(5)) {
			int i, j, k;
			byte[] bArr = readSaveRecord(5);
			cardStats = new short[30][4];
			k = 0;
			// Record 5 holds two signed bytes per card for 30 cards. The & 255 masks read them as
			// 0 to 255 only for the ratio.
			for (i = 0; i < 30; i++) {
				for (j = 0; j < 2; j++) {
					cardStats[i][j] = (short) bArr[k++];
				}
				// share of the first value in the sum of both, in thousandths
				if ((cardStats[i][0] & 255) + (cardStats[i][1] & 255) == 0) {
					cardStats[i][2] = 0;
				} else {
					cardStats[i][2] = (short)(
						1000 * (cardStats[i][0] & 255) / ((cardStats[i][0] & 255) + (cardStats[i][1] & 255))
					);
				}
			}
			System.gc();
			{
				final byte[] members = new byte[6];
				int nCards;
				short ss, maxK, bestOfs, lastOfs;
				byte b;
				boolean canJoin;
				// There are six groups, chosen through CARD_TEAM. members holds six cards, so a
				// group with more cards would overflow it.
				for (k = 0; k < 6; k++) {
					maxK = bestOfs = lastOfs = 0;
					nCards = 0;
					canJoin = false;
					for (b = 0; b < 30; b++) {
						if (CARD_TEAM[b] == k) {
							members[nCards++] = b;
							if (cardStats[b][0] > 0) {
								canJoin = true;
							}
							// == binds before & and & before ||, so this reads as a higher ratio,
							// or an equal ratio with a larger first value.
							if (cardStats[b][2] > maxK || cardStats[b][2] == maxK & cardStats[b][0] > bestOfs) {
								maxK = cardStats[b][2];
								bestOfs = cardStats[b][0];
								lastOfs = cardStats[b][1];
							}
						}
					}
					// If no card in the group has a positive first value, the leader becomes the
					// card with the smallest second value. The start of 9999 only works while
					// stored values stay below it.
					if (!canJoin) {
						for (ss = 9999, j = 0; j < nCards; j++) {
							if (cardStats[members[j]][1] < ss) {
								ss = cardStats[members[j]][1];
								bestOfs = cardStats[members[j]][0];
								lastOfs = cardStats[members[j]][1];
							}
						}
					}
					// distance of each card from the group's leading card, scaled by 64
					for (j = 0; j < nCards; j++) {
						// The shift applies to the whole sum, since + binds tighter than <<. With
						// a leader at 10 and 5 and a card at 7 and 8, (10 - 7 + 8 - 5) << 6 gives
						// 6 * 64 = 384, and the leader itself gets 0.
						cardStats[members[j]][3] = (short)((bestOfs - cardStats[members[j]][0] + (cardStats[members[j]][1] - lastOfs) << 6));
					}
				}
			}
		}
	}
	
	private static void resetLevelArrays(boolean teams) {
		System.gc();
		// 600 rows are 30 blocks of 20, and 270 rows are 30 blocks of 9, matching
		// loadSpriteFrames.
		indexTable = new short[600];
		batterStats = new short[600][11];
		baseStats = new short[270][10];
		if (teams) {
			if (gameMode == 4) {
				loadSpriteFrames(13, 0, 8, 0, 0, -1);
			} else {
				loadSpriteFrames(10, 0, 8, 0, 0, -1);
			}
		} else {
			loadSpriteFrames(9, 0, 30, 0, 0, -1);
		}
	}
	
	/**
	 * Copies blocks f to t-1 of record n, starting at block off of the record, into rows from posY
	 * on. It returns the next free row, posY + 20 * (t - f). It returns -1 when the record reads
	 * as null, and returns posY unchanged when the slot is not saved.
	 */
	private static int loadSpriteFrames(int n, int f, int t, int posY, int off, int p) {
		int i, j, k, l, y, pY;
		if (isSlotSaved(n)) {
			byte[] bArr = readSaveRecord(n);
			if (bArr == null) {
				return -1;
			}
			// 620 bytes per block: 20 rows of 11 values, the last 9 rows followed by 10 more
			for (i = f, k = off; i < t; i++, k++, posY += 20) {
				for (l = k * 620, j = 0; j < 20; j++) {
					for (y = posY + j, pY = 0; pY < 11; pY++) {
						// Each value is a little-endian 16-bit pair.
						batterStats[y][pY] = (short)((bArr[l] & 255) + ((bArr[l+1] & 255) << 8));
						l += 2;
					}
					// The sum of columns 3 to 6 in thousandths of column 1, or 0 when column 1 is
					// zero. For example, 30 over 100 gives 300, which formatScore shows as ".300".
					indexTable[posY + j] = (short)(batterStats[y][1] == 0 ? 0 : (batterStats[y][3] + batterStats[y][4] + batterStats[y][5] + batterStats[y][6]) * 1000 / batterStats[y][1]);
					if (j >= 11) {
						// Maps the 11th to 19th row of each 20-row block to a packed 9-row block.
						// Row 33 maps to 1 * 9 + 13 - 11 = 11. This needs posY to start at a
						// multiple of 20, as in the calls here.
						int biY = y / 20 * 9 + y % 20 - 11;
						for (pY = 0; pY < 10; pY++) {
							baseStats[biY][pY] = (short)((bArr[l] & 255) + ((bArr[l+1] & 255) << 8));
							// For p >= 0, value 8 of each packed row is also copied into column 25
							// of that team's player rows.
							if (p >= 0) {
								if (pY == 8) {
									playerStats[p*9 + j-11][25] = baseStats[biY][pY];
								}
							}
							l += 2;
						}
					}
				}
			}
			System.gc();
		}
		return posY;
	}
	
	private static short[] identityShorts(int count) {
		short[] res = new short[count];
		short i;
		for (i = 0; i < count; i++) {
			res[i] = i;
		}
		return res;
	}
	
	private static void prepareOrder(int keyIndex) {
		loadCardTable();
		deckOrder = identityShorts(30);
		fillViewColumn(keyIndex);
		sortWithKeys(menuOrder);
	}
	
	private static void fillViewColumn(int col) {
		menuOrder = new short[30];
		for (int i = 0; i < 30; i++) {
			menuOrder[i] = cardStats[deckOrder[i]][col];
		}
	}
	
	private static void fillViewFromCells(int col, int n, boolean base) {
		int i, r, c;
		menuOrder = new short[n];
		if (base) {
			for (i = 0; i < n; i++) {
				// Maps a packed index back to its full row. Index 11 gives row 20 + 11 + 2 = 33.
				r = deckOrder[i] / 9 * 20;
				c = 11 + (deckOrder[i]) % 9;
				menuOrder[i] = batterStats[r + c][0];
			}
		} else {
			// View columns 17 and up address baseStats columns 0 and up.
			col -= 17;
			for (i = 0; i < n; i++) {
				menuOrder[i] = baseStats[deckOrder[i]][col];
			}
		}
	}
	
	private static void fillViewFromUnits(int col, int n, boolean primary) {
		int i;
		menuOrder = new short[n];
		if (primary) {
			for (i = 0; i < n; i++) {
				menuOrder[i] = indexTable[deckOrder[i]];
			}
		} else {
			// View columns 18 and up address batterStats columns 0 and up.
			col -= 18;
			for (i = 0; i < n; i++) {
				menuOrder[i] = batterStats[deckOrder[i]][col];
			}
		}
	}

	private static void countTeamSlots() {
		int t, b;
		for (t = 0; t < 2; t++) {
			for (b = 0; b < 9; b++) {
				// equipSlots entries index rows inside each team's 20-row block. Column 18 counts
				// how often a row is picked.
				unitStats[t*20 + equipSlots[t][b]][18]++;
			}
		}
	}
	
	private static void decayMapStats() {
		int i;
		for (i = 0; i < playerStats.length; i++) {
			// Adds 25 per call, capped at five times column 6.
			playerStats[i][25] += 25;
			if (playerStats[i][25] > playerStats[i][6]*5) {
				playerStats[i][25] = (short)(playerStats[i][6]*5);
			}
		}
	}
	
	/**
	 * Turns a thousandths value into ".xyz". 45 gives ".045", 7 gives ".007", and 1000 gives
	 * "1.00".
	 */
	private static String formatScore(int n) {
		String s, ds = "";
		if (indexTable[n] == 1000) {
			return "1.00";
		}
		s = ds + indexTable[n];
		if (s.length() == 2) {
			s = ".0" + s;
		} else if (s.length() == 1) {
			s = ".00" + s;
		} else {
			s = "." + s;
		}
		return s;
	}
	
	/**
	 * With l, n is in hundredths, so 345 gives "3.45" and 7 gives "0.07". Without l, n is in
	 * tenths padded to two digits, so 37 gives "3.70".
	 */
	private static String formatDecimal(int n, boolean l) {
		int len = l ? 100 : 10;
		String s1 = "" + (n / len) + ".";
		String s2 = "" + (n % len);
		if (len == 10) {
			s2 = s2 + "0";
		} else if (s2.length() == 1) {
			s2 = "0" + s2;
		}
		// In screen modes 27 and 28, a two-digit whole part keeps only one decimal. 1234 with l
		// gives "12.3".
		if ((screenMode == 27 || screenMode == 28) && s1.length() == 3) {
			s2 = s2.substring(0, 1);
		}
		return s1 + s2;
	}
	
	private static void setPendingText(String txt, int x, int y, int duration_t, boolean f) {
		pendingText = txt;
		battingAverage = x;
		textY = y;
		textTimer = duration_t;
		textWrap = f;
	}
	
	private static void tickPendingText() {
		resetTextMetrics();
		if (textTimer != 0) {
			// With textWrap the text blinks, shown for 5 ticks out of every 10.
			if (!textWrap  ||  textWrap && textTimer % 10 < 5) {
				drawCenteredText(pendingText, battingAverage, textY, 1);
			}
			textTimer--;
		}
	}

	private static void handleMiss(Actor a) {
		// The fourth miss ends the turn. openMenu calls nextTurn, which clears both counters.
		if (++ballsCount > 3) {
			unitStats[playerSprite.unitIndex][26]++;
			playerStats[cellIndex2][22]++;
			openMenu();
			if (a == null  ||  a.getChainLevel() > 0) {
				setState(36);
			}
		} else {
			showMenu(2);
			messageIndex = ballsCount;
		}
		needsRedraw = false;
		stepCounter = 0;
	}

	private static void handleRoundFail() {
		stepCounter = 0;
		if (++ballsOnBase > 2) {
			ballsOnBase = 0;
			ballsCount = 0;
			showMenu(0);
			needsRedraw = false;
			inputLocked = true;
			recordDefeat(true);
			// recordDefeat has already raised outCount and resets it at three, so this picks
			// message 6 or 7.
			if (outCount < 3) {
				messageIndex = 5 + outCount;
			}
		} else {
			needsRedraw = false;
			messageIndex = 3 + ballsOnBase;
			showMenu(1);
		}
	}

	public static void recordDefeat(boolean f) {
		outCount++;
		if (f) {
			unitStats[playerSprite.unitIndex][19]++;
			unitStats[playerSprite.unitIndex][27]++;
			playerStats[cellIndex2][23]++;
		} else {
			beginCursorMove(1);
		}
		// The third out clears all three slots and unlocks input before checkFinish runs.
		if (outCount == 3) {
			activeSlots[2] = activeSlots[1] = activeSlots[0] = 0;
			inputLocked = false;
			ballsCount = ballsOnBase = 0;
			checkFinish(true);
		}
		stepCounter = 0;
	}
	
	public static void openMenu() {
		activeSprite = new Actor(10, 80640, 57600, 0, 0, true, true);
		for (int i = 10; i < 14; i++) {
			Actor a = units[i];
			if (a != null && a.getChainLevel() > 0) {
				a.state = 1;
				a.flags = 4097;
			}
		}
		nextTurn();
	}

	private static void updateCell() {
		cellIndex2 = (activeTeam * 9) + ammo[activeTeam];
		if (teamRatingFlags[activeTeam] == 0 && ammo[activeTeam] != -1) {
			computeTeamRatings();
		}
		if (batterSide == 0) {
			awayTeam.attributes[8] &= ~1;
			awayTeam.posX = 12288;
		} else {
			awayTeam.attributes[8] |= 1;
			awayTeam.posX = 10496;
		}
		setSpritePosition(awayTeam.attributes, (awayTeam.posX >> 7) - cameraX, (awayTeam.posY >> 7) - cameraY);
	}

	public static void nextTurn() {
		ballsOnBase = ballsCount = 0;
		running = true;
		// currentPlayer cycles through 0 to 8.
		if (++currentPlayer[anchorY] > 8) {
			currentPlayer[anchorY] = 0;
		}
		Actor.index = 0;
	}

	private static void updatePlayer() {
		playerSprite.initFromLevel();
		if (playerSprite.cooldownLeft == 1) {
			playerSprite.attributes[8] |= 1;
			playerSprite.posX = 18176;
		} else {
			playerSprite.attributes[8] &= ~1;
			playerSprite.posX = 4480;
		}
		setSpritePosition(playerSprite.attributes, playerSprite.posX >> 7, 139);
		playerSprite.setIdleFrame();
		if (playerSprite.reach2 > 0) {
			playerSprite.reach2 = 0;
		}
		// reach2 is clamped to at most 0 before it offsets the frame.
		sprites[1].frameIndex = anchorY + playerSprite.reach2;
		activeSpriteId = anchorY + playerSprite.reach2;
	}

	public static void applyHit(Actor a, boolean f) {
		if (!f  &&  gameState != 11) {
			if (!Actor.aimed) {
				return;
			}
			for (int i = 2; i >= 0; i--) {
				if (activeSlots[i] == a.slot) {
					return;
				}
			}
			int i, c = 0;
			for (i = 10; i < 14; i++) {
				Actor a2 = units[i];
				if (a2 != null  &&  a2 != a  &&  (a2.flags & 8192) == 0  &&  a2.getChainLevel() != 0) {
					c++;
				}
			}
			// No credit when the other counted units plus the outs already reach three: one with
			// two outs, two with one out, or three with none.
			if ((c >= 1  &&  outCount == 2) || (c >= 2  &&  outCount == 1) || (c == 3  &&  outCount == 0)) {
				return;
			}
			unitStats[playerSprite.unitIndex][25]++;
		}
		if (bonusA == anchorY) {
			playEffect(6, true);
		}
		unitStats[a.unitIndex][20]++;
		playerStats[cellIndex2][21]++;
		// Scores stop at 99.
		if (scores[anchorY] < 99) {
			// The lead is read before the increment, so resolveSlotPair runs only when anchorY was
			// not ahead before this run.
			boolean f2 = scores[anchorY] > scores[activeTeam];
			scores[anchorY]++;
			if (!f2) {
				resolveSlotPair(activeTeam, anchorY);
			}
			inningRuns[currentHistoryIndex()]++;
		}
		if (!f) {
			if (Actor.runnerCount > 0) {
				Actor.runnerCount--;
			}
			a.setHomeState();
		}
		if (!f) {
			setPendingText(textTable[bonusB] + "  " + "^" + scores[bonusB] + " " + "~" + "- " + textTable[bonusA] + "  " + "^" + scores[bonusA], 88, 102, 30, false);
		}
		checkFinish(false);
	}
	
	public static int currentHistoryIndex() {
		// Within the array the index is capacity - 1. Past it, the index alternates between the
		// last two entries by parity. With length 18, capacity 19 gives 16, 20 gives 17 and 21
		// gives 16.
		return (capacity <= inningRuns.length) ? capacity - 1 : inningRuns.length - 2 + ((capacity - 1) & 1);
	}
	
	public static void endRound() {
		Actor.aimed = true;
		nextTurn();
		recordDefeat(false);
		activeSprite.resetPosition();
		activeSprite = null;
		Actor.runnerCount--;
		if (outCount < 3) {
			for (int i = 0; i < 3; i++) {
				// Each slot has its own finished angle: 128, 256 and 384.
				if (baseRunners[i] != 0  &&  (i == 0 && units[baseRunners[i]].angle != 128  ||  i == 1 && units[baseRunners[i]].angle != 256  ||  i == 2 && units[baseRunners[i]].angle != 384)) {
					activeSlots[i] = baseRunners[i];
				}
			}
		}
	}
	
	public static Actor findNearestSprite(int x, int y) {
		int i, d, c = Integer.MAX_VALUE;
		Actor a = null;
		for (i = 10; i < 14; i++) {
			Actor b = units[i];
			// This compares squared distances in whole units, after >> 7 drops the fraction bits.
			// Strict < keeps the first of equal candidates, and the result is null when no unit
			// qualifies.
			if (b != null && (b.flags & 8192) == 0 && (d = ((x >> 7) - (b.posX >> 7)) * ((x >> 7) - (b.posX >> 7)) + ((y >> 7) - (b.posY >> 7)) * ((y >> 7) - (b.posY >> 7))) < c) {
				c = d;
				a = b;
			}
		}
		return a;
	}
	
	public static Actor findNearestInRange(int x, int y, int s, int e) {
		int i, d, mi = i = s, c = Integer.MAX_VALUE;
		for (; i <= e; i++) {
			Actor a = units[i];
			// The range s to e is inclusive, and every entry must be non-null.
			if ((d = ((x >> 7) - (a.posX >> 7)) * ((x >> 7) - (a.posX >> 7)) + ((y >> 7) - (a.posY >> 7)) * ((y >> 7) - (a.posY >> 7))) < c) {
				c = d;
				mi = i;
			}
		}
		return units[mi];
	}

	public static void clearSelections() {
		if (gameMode == 5) {
			return;
		}
		for (int i = 1; i <= 9; i++) {
			units[i].landed = false;
		}
	}
	
	private static void markSprites(boolean mark, boolean f) {
		for (int i = 10; i < 14; i++) {
			Actor a = units[i];
			if (a != null && (a.flags & 8192) == 0) {
				if (mark) {
					if (f) {
						a.state = 3;
					}
					a.landed = true;
				} else if (a.state == 3) {
					a.landed = false;
				}
			}
		}
	}

	public static int findSelectedIndex() {
		for (int i = 1; i <= 9; i++) {
			if (units[i].landed) {
				return i;
			}
		}
		return 0;
	}	

	private static void applyToSprites(int n, boolean f) {
		for (int i = 10; i < 14; i++) {
			Actor a = units[i];
			if (a != null && a.rank > 0 && (a.flags & 8192) == 0) {
				if (f) {
					if (a.getPowerLevel() > 0) {
						a.tryRankUp(n);
					}
				} else {
					a.tryRankUp(n);
					a.landed = true;
				}
			}
		}
	}

	private static void selectCurrentSprite() {
		cachedHeaderColor = 0;
		Actor a = renderer;
		int x, y;
		if ((a.flags & 1) != 0) {
			x = Actor.cursorX;
			y = Actor.cursorY;
		} else {
			x = a.posX;
			y = a.posY;
		}
		a = findNearestInRange(x, y, 1, 9);
		if ((renderer.flags & 256) == 0) {
			activeActor = a;
		}
		clearSelections();
		a.landed = true;
		a.bounceCount = 1;
	}

	public static int countSprites(int n, boolean f) {
		int i, c = 0;
		for (i = 10; i < 14; i++) {
			Actor a = units[i];
			if (a != null && (a.flags & 8192) == 0 && (f && a.getPowerLevel() == n || (!f && a.currentLevel == n))) {
				c++;
			}
		}
		return c;
	}

	public static Actor findRankedSprite() {
		int i, c = 0;
		Actor d, a = null;
		for (i = 10; i < 14; i++) {
			d = units[i];
			if (d != null && (d.flags & 8196) == 0 && d.targetLevel > c) {
				c = d.currentLevel;
				a = d;
			}
		}
		return a;
	}

	public static Actor findFocusedSprite() {
		int i;
		for (i = 1; i <= 9; i++) {
			if (units[i].blocked) {
				return units[i];
			}
		}
		return null;
	}

	public static int maxRank() {
		int i, c, c2 = 1;
		for (i = 10; i < 14; i++) {
			Actor a = units[i];
			// The result runs from 1 to 4: the low two bits of currentLevel plus one, at least 1.
			if (a != null  &&  (a.flags & 8192) == 0  &&  (c = (a.currentLevel&3)+1) > c2  &&  (findRankedSprite() == null  ||  (a.flags & 4) == 0)) {
				c2 = c;
			}
		}
		return c2;
	}

	public static int findSlotByCode(int n) {
		int i;
		if (n > 0) {
			for (i = 1; i <= 9; i++) {
				if (units[i].getPocketIndex() == n) {
					return i;
				}
			}
		}
		return 0;
	}

	public static boolean hasActiveSprite(int n) {
		int i;
		for (i = 1; i <= 9; i++) {
			if ((units[i].flags & 256) != 0  &&  units[i].targetLevel == n) {
				return true;
			}
		}
		return false;
	}

	public static Actor findStrongestSprite() {
		int i, c = 0;
		Actor a, b = null;
		for (i = 10; i < 14; i++) {
			a = units[i];
			if (a != null  &&  a.angle > c  &&  (a.flags & 8192) == 0) {
				c = a.angle;
				b = a;
			}
		}
		return b;
	}

	private static void clearActiveSlots() {
		Actor a;
		for (int i = 2; i >= 0; i--) {
			activeSlots[i] = baseRunners[i] = 0;
		}
		for (int i = 10; i < 14; i++) {
			a = units[i];
			if (a != null && a.currentLevel < 4) {
				// Levels 1 to 3 fill baseRunners entries 0 to 2.
				baseRunners[a.currentLevel - 1] = (byte) a.slot;
			}
		}
	}

	private static void assignActiveSlots() {
		Actor a;
		for (int i = 0; i < 3; i++) {
			a = units[baseRunners[i]];
			if (baseRunners[i] != 0  &&  a != null) {
				a.setStageLayout(i + 1);
				a.flags = 4;
				a.updateSprite();
			}
		}
		releaseSelected();
	}

	public static int countRanksBelow(Actor a) {
		int i, c = 0;
		Actor b;
		for (i = 10; i < 14; i++) {
			b = units[i];
			// This counts units ranked strictly lower, plus other units tied with a, so a itself
			// is never counted.
			if (b != null && (b.flags & 8192) == 0 && (b.angle < a.angle || b != a && b.angle == a.angle)) {
				c++;
			}
		}
		return c;
	}

	public static void finishTurn(boolean f) {
		if (gameMode == 5) {
			tickFrame();
		} else if (ballsOnBase < 2  ||  playerSprite.attributes[5] == 2) {
			ballsOnBase++;
		}
		setActorsEnabled(false);
		assignActiveSlots();
		renderer.flags |= 1024;
		if (f) {
			renderer.canCharge = renderer.active2 = false;
		}
		if (gameMode != 5) {
			for (int i = 1; i <= 9; i++) {
				units[i].state = 0;
			}
		}
		if (ballsOnBase > 2) {
			nextTurn();
			recordDefeat(false);
		} else if (gameMode != 5) {
			if (!needsRedraw2) {
				unitStats[playerSprite.unitIndex][19]--;
			}
			showMenu(3);
		}
	}
	
}
