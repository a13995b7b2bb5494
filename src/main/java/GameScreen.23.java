import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable
{
	private static byte[] mediaData;
	private static Player player;
	public static int gameState;
	public static int[][] frameTables = new int[15][];
	public static int stateTimer;
	public static int menuIndex;
	public static int menuCount;
	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int viewHeight;
	public static int tickCount;
	public static int blinkCounter;
	public static int soundId;
	public static int volume;
	public static int timeLeft;
	public static int[] cursor = new int[2];
	public static Actor currentTeam;
	public static Actor selectedActor;
	public static Panel[] panels = new Panel[36];
	public static int pendingState = -1;
	public static boolean dirty;
	public static int pendingSound = -1;
	public static int loadStep;
	public static int loadTotal;
	public static short[][] teamRatings;
	public static String[] teamNames;
	public static String[] shortNames;
	public static byte[][] upcomingOffsets;
	public static int selectedIndex;
	public static Panel backgroundPanel;
	public static int resumeStep;
	public static boolean soundEnabled;
	public static boolean vibrationEnabled;
	public static int[][] animationFrames;
	public static Panel iconPanel;
	public static Panel fontPanel;
	public static int pauseTimer;
	public static int keyState;
	public static String statusText;
	public static byte[] layoutRows;
	public static short[] scrollTop;
	public static short[] cardLimits;
	public static int batterIndex;
	public static boolean ascending;
	public static byte attemptCount;
	public static byte awayScore;
	public static byte currentRound;
	public static byte activeCard;
	public static byte randomCardIndex;
	public static short ballSpeed;
	public static byte qualifiedCount;
	public static byte fuel;
	public static boolean roundOver;
	public static boolean finished;
	public static short[] cardBestScores;
	public static short[][] cardScores;
	public static byte[][] rankings;
	public static short[] hand;
	public static int[] handKeys;
	public static int[] barColors;
	public static Graphics graphics;
	public static Random rng;
	public static byte screenMode;

	private static void drawStatsTable(int x, int y, int width, int height)
	{
		String s = "";
		String s1 = "";
		String s2 = "";
		String s3 = "";
		String s4[] = new String[3];
		for (int i = 0; i < 3; i++)
			s4[i] = "";

		String s5 = null;
		resetTextMetrics();
		int[] is = new int[2];
		int[] is1 = new int[2];
		int[] is2 = new int[2];
		is1[0] = 0;
		is1[1] = 0;
		is2[0] = 0;
		is2[1] = 0;
		is[0] = 0;
		is[1] = 0;
		int i1 = (y + 11) + 0;
		for (int i = 0; i < 8; i++)
		{
			int j1 = hand[i];
			String s6 = "~";
			if (j1 == activeCard)
				drawBar(graphics, x, 1 + i1 + i * 11, width + 1);
			// Rows at or past qualifiedCount get a different prefix from the qualified rows.
			if (i >= qualifiedCount)
				s6 = ">";
			s += s6;
			s2 += s6;
			s1 += s6;
			s3 += s6;
			s += teamNames[j1];
			s += "|";
			s1 += shortNames[j1];
			s1 += "|";
			int l = 0;
			int i2 = 0;
			for (int k1 = 0; k1 < 3; k1++)
			{
				s4[k1] += s6;
				// Stages the card never reached show "-".
				if (k1 > getHandIndex(j1))
				{
					s4[k1] += "-|";
					continue;
				}
				i2 = 1;
				// Column 1 shows the hits from that stage alone, because the stored value also
				// includes stage 0.
				s4[k1] += k1 != 1 ? cardScores[k1][j1] : cardScores[k1][j1] - cardScores[k1 - 1][j1];
				s4[k1] += "|";
				l += k1 != 1 ? cardScores[k1][j1] : cardScores[k1][j1] - cardScores[k1 - 1][j1];
			}

			if (i2 != 0)
			{
				s2 += cardBestScores[j1];
				s2 += "|";
			} else
			{
				s2 += "-|";
			}
			// Remembers the rows with the highest best score, total and final score so they can be
			// highlighted after the final.
			if (roundOver)
			{
				if (cardBestScores[j1] > is2[1])
				{
					is2[0] = i;
					is2[1] = cardBestScores[j1];
				}
				if (l > is[1])
				{
					is[0] = i;
					is[1] = l;
				}
				if (i < 2 && cardScores[2][j1] > is1[1])
				{
					is1[0] = i;
					is1[1] = cardScores[2][rankings[0][i]];
				}
			}
			s3 += l;
			s3 += "|";
		}

		if (currentRound == 1)
		{
			s5 = getString(11993090) + teamNames[activeCard] + getString(11993091);
		} else if (getHandIndex(activeCard) >= currentRound - 1)
		{
			s5 = teamNames[activeCard] + getString(11993092);
			if (roundOver)
			{
				s5 = getWinnerName() + getString(11993093) + getLoserName();
			} else if (currentRound == 2)
			{
				s5 = s5 + getString(11993094);
			} else if (currentRound == 3)
			{
				s5 = s5 + getString(11993095);
			}
		} else
		{
			s5 = teamNames[activeCard] + getString(11993096);
		}
		drawText(getString(12255282), 88, 193, 2, 1, graphics);
		graphics.setColor(16777215);
		if (roundOver)
		{
			graphics.setColor(16776960);
			graphics.fillRect(x + 102 + 1, i1 + is1[0] * 11 + 1, 14, 10);
			graphics.setColor(16766835);
			graphics.fillRect(x + 117 + 1, i1 + is[0] * 11 + 1, 18, 10);
			graphics.fillRect(x + 136 + 1, i1 + is2[0] * 11 + 1, (x + width) - 136 - 8, 10);
			graphics.setColor(16777215);
			graphics.drawLine(x, i1 + 8 + 3, x + width, i1 + 8 + 3);
		} else if (currentRound == 2)
		{
			graphics.drawLine(x, i1 + 44, x + width, i1 + 44);
		} else if (currentRound == 3)
		{
			graphics.drawLine(x, i1 + 22, x + width, i1 + 22);
		}
		graphics.setColor(16777215);
		graphics.drawLine(x, i1, x + width, i1);
		drawText(s5, 88, (i1 + 88) + 4, 2, 1, graphics);
		graphics.drawLine(x, i1 + 88, x + width, i1 + 88);
		graphics.drawLine(x + 50, i1, x + 50, i1 + 88);
		graphics.drawLine(x + 72, i1, x + 72, i1 + 88);
		graphics.drawLine(x + 87, i1, x + 87, i1 + 88);
		graphics.drawLine(x + 102, i1, x + 102, i1 + 88);
		graphics.drawLine(x + 117, i1, x + 117, i1 + 88);
		graphics.drawLine(x + 136, i1, x + 136, i1 + 88);
		x += 5;
		i1 -= 9;
		drawText(getString(11993097), 21 + x, i1, 2, 1, graphics);
		drawText(getString(11993098), 56 + x, i1, 2, 1, graphics);
		drawText(getString(11993099), 75 + 1 + x, i1, 2, 1, graphics);
		drawText(getString(11993100), 90 + x, i1, 2, 1, graphics);
		drawText(getString(11993101), 104 + 1 + x, i1, 2, 1, graphics);
		drawText(getString(11993102), 122 + x, i1, 2, 1, graphics);
		drawText(getString(11993103), 144 + x, i1, 2, 1, graphics);
		i1 += 11;
		drawText(s, x, i1, 2, 0, graphics);
		drawTextAligned(s1, 56 + x, i1, 2, 1, false);
		drawTextAligned(s4[0], 75 + x, i1, 2, 1, false);
		drawTextAligned(s4[1], 90 + x, i1, 2, 1, false);
		drawTextAligned(s4[2], 104 + x, i1, 2, 1, false);
		drawTextAligned(s3, 122 + x, i1, 2, 1, false);
		drawTextAligned(s2, 144 + x, i1, 2, 1, false);
	}

	private static void initGameView()
	{
		resetSelection();
		lockResource(183);
		loadResources2();
		cardLimits[0] = 30;
		statusText = getString(11993104);
		screenMode = 85;
	}

	private static void updateMenu4()
	{

		if ((keyState & 786472) != 0)
		{
			scrollUp();
		} else if ((keyState & 3145856) != 0)
		{
			scrollDown(8);
		} else if ((keyState & 4259904) != 0)
		{
			playEffect(7, false);
			// list position 0 shows entry 18, the others skip over it
			int selected;
			if (cursor[0] == 0)
			{
				selected = 18;
			} else
			{
				selected = cursor[0] - 1;
				if (selected >= 18)
					selected++;
			}
			activeCard = (byte) selected;
			// The remainder is taken before Math.abs, so the result always lies in 0..29 even for
			// negative nextInt values.
			randomCardIndex = (byte) Math.abs(rng.nextInt() % 30);
			dealHand();
			blinkCounter = 0;
			setScreenMode(0);
			screenMode = 80;
			dirty = false;
		} else if ((keyState & 32768) != 0)
		{
			playEffect(8, false);
			unlockResource(183);
			releaseResources();
			unloadLevel(true);
			setStates(2, 1);
			dirty = false;
			return;
		}
		// Redraws only after a key has cleared dirty, or on first entry.
		if (!dirty)
		{
			paintScreen(65537);
			drawInfoBox(graphics, 28, 56, 120, 126, 0, "", 0, true);
			drawSplitBar(graphics, 33, ((56 + (layoutRows[0] * 10)) + 21 + 8) + 1, 110, 9);
			drawText("^" + getString(11993097), 56 - 3, 56 + 7, 2, 1, graphics);
			drawText("^" + getString(11993098), 97 - 3, 56 + 7, 2, 1, graphics);
			drawText("^" + getString(11993105), 131 - 3, 56 + 7, 2, 1, graphics);
			if (cursor[batterIndex] > 0)
				panels[7].drawClipped(graphics, 10, 84, 78, 8);
			if (cursor[batterIndex] < cardLimits[batterIndex] - 1)
				panels[7].drawClipped(graphics, 10, 84, 167, 4);
			String s = "";
			String s1 = "";
			for (int i = scrollTop[0]; i < scrollTop[0] + 8; i++)
			{
				int j;
				if (i == 0)
				{
					j = 18;
				} else
				{
					j = i - 1;
					if (j >= 18)
						j++;
				}
				s += teamNames[j];
				s1 += shortNames[j];
				s += "|";
				s1 += "|";
				drawCardBars(126, 86 + 10 * (i - scrollTop[0]) - 1, j);
			}

			setTextMetrics(-2, 3, 10);
			drawTextAligned(s, 33, 86, 2, 0, false);
			drawTextAligned(s1, 94, 86, 2, 1, false);
			dirty = true;
		}
	}

	private static void drawCardList(int x, int y, int width, boolean redrawOnly)
	{
		int i = 5;
		int j = i;
		// Row count: 5 in round 1, 3 in round 2, 2 in the final.
		if (currentRound == 3)
			j = 2;
		else if (currentRound == 2)
			j = 3;
		if (currentTeam.cooldownLeft != 1)
			x = 176 - x - width;
		int i1 = j * 11 + 30;
		if (redrawOnly)
		{
			clipAndRedraw(x, y, width + 5, i1 + 12);
			return;
		}
		resetTextMetrics();
		drawInfoBox(graphics, x, y, width, i1, 0, getString(11993106), 1, true);
		String s = "";
		String s1 = "";
		String s2 = "";
		boolean flag = false;
		for (int j1 = 0; j1 < hand.length; j1++)
		{
			// Shows the first j rows plus the active card's row. Row j-1 is held back when the
			// active card has not appeared yet, so the active card still fits in j rows.
			if (j1 < j || hand[j1] == activeCard)
			{
				if (hand[j1] == activeCard)
				{
					flag = true;
					s += "^";
					s1 += "^";
					s2 += "^";
				} else if (j1 == j - 1 && !flag)
				{
					continue;
				} else
				{
					s += "~";
					s1 += "~";
					s2 += "~";
				}
				s += j1 + 1;
				s += ".|";
				s1 += teamNames[hand[j1]];
				s1 += "|";
				s2 += cardScores[currentRound - 1][hand[j1]];
				s2 += "|";
			}
		}

		graphics.setClip(0, 0, 176, 204);
		y += 22;
		drawTextAligned(s, 5 + x, y, 2, 0, false);
		drawTextAligned(s1, 18 + x, y, 2, 0, false);
		drawTextAligned(s2, (x + width) - 8 - 2, y, 2, 1, false);
	}

	
	private static void drawCardBars(int x, int y, int index){
		// The bar count is |15 - rating|, so barColors needs at least that many entries.
		int i = Math.abs(15 - teamRatings[index][12]);
		x-=11;
		graphics.setClip(0, 0, 176, 204);
				for (int j = 0; j < i; j++)
	        {
	            graphics.setColor(0);
	            graphics.drawRect(x, y, 3, 8);
                   
	            graphics.setColor(barColors[j]);
                   
	            graphics.fillRect(1 + x, 1 + y, 3, 7);
	            x += 5;
	        }
	}

	public static void tickFrame()
	{
		showMenu(0);
		// The attempt is counted before the check, so the final attempt can end the round.
		attemptCount++;
		if (isRoundOver())
			clearSaveFlags(15, 15);
		else
			saveSettings2();
		finished = true;
	}

	private static void startRound(boolean resume)
	{
		statusText = null;
		paintScreen(0);
		dirty = true;
		// Called once per step. Step 0 resets the tournament, steps 1 to 5 load assets, and later
		// steps leave the loading state. The gauge shows the progress.
		if (blinkCounter == 0)
		{
			attemptCount = 0;
			currentRound = 1;
			activeCard = 0;
			awayScore = 10;
			ballSpeed = 0;
			qualifiedCount = 8;
			fuel = 0;
			roundOver = false;
			unloadLevel(true);
			cardScores = new short[3][30];
			cardBestScores = new short[30];
			// The ranking sizes 8, 4 and 2 match the number of cards in each stage.
			rankings = new byte[3][];
			rankings[0] = new byte[8];
			rankings[1] = new byte[4];
			rankings[2] = new byte[2];
			setCurrentStage(0);
		} else if (blinkCounter < 6)
		{
			loadStageAssets();
		} else
		{
			if (resume)
			{
				loadSettings();
				resumeStep = blinkCounter;
				setScreenMode(0);
				setStates(3, 80);
			} else
			{
				resumeStep = 0;
				setStates(3, 84);
			}
		}
		drawBarGauge(102, 6 + (resume ? 10 : 0), 12189696, false);
		blinkCounter++;
	}

	private static void releaseArrays()
	{
		cardScores = (short[][]) null;
		rankings = (byte[][]) null;
		cardBestScores = null;
	}

	private static void dealHand()
	{
		hand = identityShorts(30);
		shuffleShorts(hand, 30);
		short[] allCards = new short[30];
		System.arraycopy(hand, 0, allCards, 0, 30);
		hand = new short[8];
		System.arraycopy(allCards, 0, hand, 0, 8);
		boolean flag = false;
		for (int k4 = 0; k4 < 8; k4++)
		{
			if (hand[k4] != activeCard)
				continue;
			flag = true;
			break;
		}

		if (!flag)
			hand[Math.abs(rng.nextInt() % 8)] = (short) activeCard;

		handKeys = new int[8];
		for (int i = 0; i < 8; i++)
			handKeys[i] = teamRatings[hand[i]][12];

		ascending = true;
		sortIntsWithShorts(handKeys, hand);
		for (int i = 0; i < 8; i++)
		{
			upcomingOffsets[0][i] = (byte) hand[i];
			// The rating gap to the weakest card (hand[0] after the ascending sort) raises the
			// simulated scores of stronger cards.
			int j = teamRatings[hand[i]][12] - teamRatings[hand[0]][12];
			if (hand[i] != activeCard)
			{
				cardScores[0][hand[i]] = (short) ((j - 2) + Math.abs(rng.nextInt() % 10));
				// Stage 1 is stored as a running total, so the stage 0 score is added in.
				cardScores[1][hand[i]] = (short) (((j + 1) + Math.abs(rng.nextInt() % 10)) + cardScores[0][hand[i]]);
				cardScores[2][hand[i]] = (short) ((j + 3) + Math.abs(rng.nextInt() % 10));
				// A stage 0 score of zero or less is redrawn as 0 to 2. A zero gives the card no
				// best score.
				if (cardScores[0][hand[i]] <= 0)
					cardScores[0][hand[i]] = (short) Math.abs(rng.nextInt() % 3);
				if (cardScores[0][hand[i]] == 0)
					cardBestScores[upcomingOffsets[0][i]] = 0;
				else
				{
					if (cardScores[2][hand[i]] < 6)
						cardScores[2][hand[i]] = (short) (6 + Math.abs(rng.nextInt() % 3));
					cardBestScores[upcomingOffsets[0][i]] = randomStrength();
				}
			}
		}

		System.arraycopy(upcomingOffsets[0], 0, rankings[0], 0, 8);
		handKeys = null;
		computeFuel();
		saveSettings2();
	}

	public static void computeFuel()
	{
		fuel = (byte) Math.min(teamRatings[activeCard][12], teamRatings[activeCard][11]);
		// The product is cast to a byte, so a minimum rating above 42 wraps around to a negative
		// value.
		fuel = (byte) (fuel * 3);
	}

	public static void addFuel()
	{
		fuel += 5;
		// The cap keeps fuel at or below 80, so adding 5 never goes past the byte range.
		if (fuel > 80)
			fuel = 80;
	}

	private static boolean isRoundOver()
	{
		roundOver = false;
		// The round is decided only once the attempts equal awayScore. Below that it always
		// returns false.
		if (attemptCount == awayScore)
			if (currentRound == 3)
			{
				roundOver = true;
			} else
			{
				// buildHand overwrites hand and handKeys as a side effect. The top 4 cards go
				// through after round 1 and the top 2 after round 2.
				buildHand(currentRound);
				int i = currentRound != 1 ? 2 : 4;
				roundOver = true;
				for (int j = 0; j < i; j++)
					if (hand[j] == activeCard)
						roundOver = false;

			}
		return roundOver;
	}

	private static void recordHit()
	{
		cardScores[currentRound - 1][activeCard]++;
		// Example: a distance of 886 gives 886*128/443 = 256.
		ballSpeed = (short) ((selectedActor.distanceTo(0x13b00, 0xe100) << 7) / 443);
		if (ballSpeed > cardBestScores[activeCard])
			cardBestScores[activeCard] = ballSpeed;
	}

	private static int getHitCount()
	{
		return cardScores[currentRound - 1][activeCard];
	}

	private static short randomStrength()
	{
		return (short) (375 + Math.abs(rng.nextInt() % 129));
	}

	private static void mixHand(int count)
	{
		int i = count - 1;
		int j = currentRound;
		buildHand(currentRound);
		int k = 0;
		while (k < count)
		{
			upcomingOffsets[0][i] = (byte) hand[k];
			rankings[j][i] = (byte) hand[k];
			if (rankings[j][i] != activeCard && cardScores[j][hand[k]] != 0)
			{
				short strength = randomStrength();
				if (strength > cardBestScores[hand[k]])
					cardBestScores[hand[k]] = strength;
			}
			k++;
			i--;
		}

		byte[] merged = new byte[8];
		System.arraycopy(rankings[j], 0, merged, 0, count);
		int i1 = count;
		// Appends the cards that did not qualify after the qualifiers, keeping their previous
		// order, so rankings[0] always holds all 8 cards.
		for (int k1 = 0; k1 < 8; k1++)
		{
			boolean flag = false;
			for (int l1 = 0; l1 < count; l1++)
			{
				if (rankings[0][k1] != rankings[j][l1])
					continue;
				flag = true;
				break;
			}

			if (!flag)
				merged[i1++] = rankings[0][k1];
		}

		System.arraycopy(merged, 0, rankings[0], 0, 8);
		qualifiedCount = (byte) count;
	}

	private static void buildHand(int round)
	{
		round--;
		hand = identityShorts(8);
		for (int i = 0; i < 8; i++)
			hand[i] = (short) rankings[0][i];

		handKeys = new int[8];
		for (int j = 0; j < 8; j++)
		{
			int k = getHandIndex(hand[j]);
			// Sort key for the descending sort below, highest first: the deepest stage reached
			// (bit 29 up), that stage's score (bit 20 up), earlier stage scores (bit 10 up), and
			// the best score in the low bits. Best scores stay under 1024, so the fields do not
			// overlap. For example, stage 1 with 12 hits, 5 earlier hits and a best of 450 gives
			// (1<<29)+(12<<20)+(5<<10)+450.
			handKeys[j] = (k << 29) + (cardScores[k][hand[j]] << 20) + cardBestScores[hand[j]];
			for (int l = 0; l < round; l++)
				handKeys[j] += cardScores[l][hand[j]] << 10;

		}

		ascending = false;
		sortIntsWithShorts(handKeys, hand);
	}

	private static void upgradeDeck()
	{
		if (currentRound == 1)
		{
			mixHand(4);
			// The stage 1 score is a running total that carries over the stage 0 hits.
			// drawStatsTable subtracts stage 0 again to show the stage 1 hits alone.
			cardScores[1][activeCard] = cardScores[0][activeCard];
		} else if (currentRound == 2)
		{
			mixHand(2);
		} else
		{
			roundOver = true;
			buildHand(currentRound);
			rankings[0][0] = (byte) hand[0];
			rankings[0][1] = (byte) hand[1];
			qualifiedCount = 1;
			return;
		}
		computeFuel();
		attemptCount = 0;
		currentRound++;
		// A card already knocked out plays no further rounds, so this recursion plays the
		// remaining rounds through until the final stage is set.
		if ((currentRound == 2 || currentRound == 3) && getHandIndex(activeCard) < currentRound - 1)
			upgradeDeck();
	}

	private static int getHandIndex(int card)
	{
		int i;
		// Returns the deepest stage below currentRound whose ranking holds the card, or 0 if none
		// does. rankings[1] and [2] are only read once a round has reached them.
		for (i = currentRound - 1; i > 0; i--)
		{
			for (int j = 0; j < rankings[i].length; j++)
				if (card == rankings[i][j])
					return i;

		}

		return i;
	}

	private static boolean isTopCardMine()
	{
		if (handKeys[0] > handKeys[1])
		{
			if (rankings[0][0] == activeCard)
				return true;
		} else if (rankings[0][1] == activeCard)
			return true;
		return false;
	}

	private static String getWinnerName()
	{
		if (handKeys[0] > handKeys[1])
			return teamNames[rankings[0][0]];
		else
			return teamNames[rankings[0][1]];
	}

	private static String getLoserName()
	{
		if (handKeys[0] < handKeys[1])
			return teamNames[rankings[0][0]];
		else
			return teamNames[rankings[0][1]];
	}

}
