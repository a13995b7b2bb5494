import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable
{
	private static int[] auxTable;
	private static Player musicPlayer;
	private static Player effectPlayer;
	public static int gameMode;
	private static boolean audioSuspended = false;
	public static int menuSelection;
	public static byte difficulty;
	public static int frameCount;
	public static int tickCount;
	public static int idleTimer;
	public static int menuIndex;
	public static int cameraX;
	public static int cameraY;
	public static int[][] tileMap = buildTileMap(tileData);
	public static int stateFrame;
	public static int savedStateFrame;
	public static int state;
	public static int previousState;
	public static int[] cursorPosition = new int[2];
	public static Actor primaryActor;
	public static Actor secondaryActor;
	public static Actor ball;
	public static Sprite[] sprites = new Sprite[36];
	public static byte halfInning;
	public static int pendingState = -1;
	public static int matchMinutes;
	public static boolean practiceMode;
	public static boolean transitionActive;
	public static boolean bonusEarned;
	public static int wipeType = -1;
	public static boolean introShown;
	public static boolean vibrationEnabled;
	public static short[][] unitStats;
	public static short[][] playerStats;
	public static String[] labels;
	public static byte[][] equipSlots;
	public static byte[] baseSelections;
	public static int opponentTeam;
	public static int playerTeam;
	public static int inningCount;
	public static boolean needsRefresh = true;
	public static byte[] selectedBatter;
	public static int inningLimit;
	public static int markerX;
	public static int markerY;
	public static int markerColor = -1;
	public static int homeRuns;
	public static int awayRuns;
	public static int homeHits;
	public static int awayHits;
	public static int homeErrors;
	public static int awayErrors;
	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int scrollTargetX = 0;
	public static int scrollTargetY = 0;
	public static boolean cutsceneActive = false;
	public static int menuCursor;
	public static Sprite teamLogo;
	public static int pitchType;
	public static int pitchSpeed;
	public static int swingTiming;
	public static int swingPower;
	public static boolean drawOverlay = true;
	public static boolean pauseAllowed = false;
	public static boolean transitionRequested = false;
	public static boolean bannerVisible;
	public static int[] primaryAnimation;
	public static int[] secondaryAnimation;
	public static int aimX;
	public static int aimY;
	public static int aimTargetX;
	public static int aimTargetY;
	public static int ballSpeed;
	public static int ballHeight;
	public static int ballSpin;
	public static int ballDrift;
	public static int cutsceneType;
	public static short[][] baseStats;
	public static int busyCount;
	public static int ballCount;
	public static int strikeCount;
	public static int outCount;
	public static int runnerCount;
	public static int hitCount;
	public static int comboCount;
	public static int bestCombo;
	public static int totalScore;
	public static Actor lastHitActor;
	public static int queuedState;
	public static int menuScroll;
	public static int menuTop;
	public static Sprite badgeRenderer;
	public static int[] bannerAnimation;
	public static boolean overlayShown;
	public static int inputDelay;
	public static int pressedKeys;
	public static int heldKeys;
	public static int releasedKeys;
	public static int repeatKeys;
	public static int lastKeys;
	public static int keyRepeatTimer;
	public static boolean resetCounters = false;
	public static int pageSize = 8;
	public static int pageOffset = 0;
	public static int pageCursor = 0;
	public static boolean debugEnabled;
	public static int textScroll;
	public static int textLength;
	public static int textIndex;
	public static int textTimer;
	public static int dialogX;
	public static int dialogY;
	public static int dialogWidth;
	public static int dialogHeight;
	public static int dialogLines;
	public static int dialogPage;
	public static int dialogTimer;
	public static int dialogResult;
	public static byte[] bufA;
	public static byte[] awaySquad3;
	public static byte[] activeSelections;
	public static byte homeRunCount;
	public static byte homeRunTarget;
	public static short hitDistance;
	public static int bonusPoints;
	public static Graphics graphics;
	public static Actor[] actors;
	public static Random random;

	private static void drawLabeledRow(Graphics g, int x, int y, int width, int index, String label, String value, int badge)
	{
		drawSelectableItem(g, x, y, width, index);
		drawText(label, x + 26, y + 1, 2, 0, graphics);
		drawText(value, x + 130, y + 1, 2, 2, graphics);
		if (badge == 5 || badge == 4)
		{
			badgeRenderer.drawSpriteFrame(g, badge, x + 131, y + 0, 0, 0, 0);
		}
	}

	/**
	 * Each slot owns nine consecutive playerStats rows starting at slot * 9. This returns the 0..8
	 * offset of the first row whose column 26 equals role, or -1 if there is none.
	 */
	private static int findSlotIndex(int slot, int role)
	{
		int player = -1;
		int slotStart = slot * 9;

		for (int i = 0; i < 9; i++)
		{
			if (playerStats[slotStart + i][26] == role)
			{
				player = i;
				break;
			}
		}
		return player;
	}

	private static void drawPlayerCard(Graphics g, int slot, boolean isReserve, int x, int y)
	{
		drawSelectableItem(g, x, y, 161, slot);

		int selectedPosition = findSlotIndex(slot, 1);

		// A reserve card with no bufA entry still falls back to awaySquad3. The position used must
		// be 0..8, because it indexes the slot's nine rows and the name at labels[slot * 20 + 11 +
		// position].
		if (isReserve && bufA[slot] != -1)
		{
			selectedPosition = bufA[slot];
		}
		else if (awaySquad3[slot] != -1)
		{
			selectedPosition = awaySquad3[slot];
		}

		String string = getString(isReserve ? 12255288 : 12255290);
		String string2 = "";

		if (matchMinutes >= 2)
		{
			int first = baseStats[slot * 9 + selectedPosition][0] + (isReserve ? 1 : 0);
			short second = baseStats[slot * 9 + selectedPosition][1];
			// Reserve cards add 1 to the first number and others add 1 to the second. Stats 3 and
			// 2 show " (4-2)" for a reserve and " (3-3)" otherwise.
			string2 = new StringBuffer().append(" (").append(first).append("-").append(second + (isReserve ? 0 : 1)).append(")").toString();
		}

		int rowY = y + 18;
		drawText(new StringBuffer().append(string).append(":").toString(), x + 24, rowY, 2, 2, graphics);
		drawText(new StringBuffer().append(labels[slot * 20 + 11 + selectedPosition]).append(string2).toString(), x + 26, rowY, 2, 0, graphics);

		int benchPosition = 1;
		short roleIndex = playerStats[slot * 9 + selectedPosition][26];
		int benchSlot;

		// Roles 1 and then 2 are checked, and the loop stops at the first role with no row, so
		// role 2 is never shown when role 1 is missing. The role the selected row already holds is
		// skipped, as are rows whose column 24 is not above 0.
		while (benchPosition <= 2 && (benchSlot = findSlotIndex(slot, benchPosition)) != -1)
		{
			if (benchPosition != roleIndex && playerStats[slot * 9 + benchSlot][24] > 0)
			{
				String record = "";
				if (matchMinutes >= 2)
				{
					int count = baseStats[slot * 9 + benchSlot][7] + 1;
					record = new StringBuffer().append(" (").append(count).append(")").toString();
				}
				rowY += 11;
				drawText(
						new StringBuffer().append(getString(12255291)).append(":").toString(),
						x + 24, rowY, 2, 2, graphics);

				drawText(
						new StringBuffer().append(labels[slot * 20 + 11 + benchSlot]).append(
								record).toString(), x + 26, rowY, 2, 0, graphics);
			}
			benchPosition++;
		}

		int firstColumnY = y + 45;
		int secondColumnY = y + 72;
		int firstCount = 0;
		int secondCount = 0;

		// Each team's labels and unitStats form a block of 20 entries starting at slot * 20, and
		// equipSlots values index into that block. At most two units are listed per column.
		for (int i = 0; i < 9; i++)
		{
			int unit = slot * 20 + equipSlots[slot][i];
			short firstStat = unitStats[unit][24];
			short secondStat = unitStats[unit][28];

			if (firstStat > 0 && firstCount < 2)
			{
				firstCount++;
				drawText(
						new StringBuffer().append(labels[unit]).append(" (").append(firstStat).append(" ").append(
						getString(12189716)).append(")").toString(),
						x + 45, firstColumnY, 2, 0, graphics);

				firstColumnY += 11;
			}

			if (secondStat > 0 && secondCount < 2)
			{
				secondCount++;
				drawText(
						new StringBuffer().append(labels[unit]).append(" (").append(secondStat).append(" ").append(
						getString(12189718)).append(")").toString(),
						x + 66, secondColumnY, 2, 0, graphics);

				secondColumnY += 11;
			}
		}

		// A heading is drawn only when its column listed at least one unit, at that column's
		// starting y.
		if (firstCount > 0)
		{
			drawText(
					new StringBuffer().append(getString(12255247)).append(":").toString(),
					x + 43, y + 45, 2, 2, graphics);
		}

		if (secondCount > 0)
		{
			drawText(
					new StringBuffer().append(getString(12255248)).append(":").toString(),
					x + 64, y + 72, 2, 2, graphics);
		}

		drawText(getString(12255295), x + 80, y + 124, 2, 1, graphics);
	}

	private static void drawAttributeTable(Graphics g, int slot, int x, int y)
	{
		drawSelectableItem(g, x, y, 161, slot);

		//Draw table headings
		badgeRenderer.drawSpriteFrame(
				g, 4, x + 27, y + 0, 0, 0, 0);

		drawText(getString(12255296), x + 83, y + 0, 2, 1, graphics);
		drawText(getString(12255297), x + 101, y + 0, 2, 1, graphics);
		drawText(getString(12255298), x + 119, y + 0, 2, 1, graphics);
		drawText(getString(12255299), x + 137, y + 0, 2, 1, graphics);
		y += 16;

		for (int i = 0; i < 9; i++)
		{
			int labelIndex = slot * 20 + 11 + i;
			int statIndex = slot * 9 + i;
			short value;
			// Only rows with a positive first column are listed
			if ((value = playerStats[statIndex][20]) > 0)
			{
				drawText(labels[labelIndex],
						x - 1, y, 2, 0, graphics);

				drawText(Integer.toString(value),
						x + 83, y, 2, 1, graphics);

				drawText(Integer.toString(playerStats[statIndex][21]),
						x + 101, y, 2, 1, graphics);

				drawText(Integer.toString(playerStats[statIndex][22]),
						x + 119, y, 2, 1, graphics);

				drawText(Integer.toString(playerStats[statIndex][23]),
						x + 137, y, 2, 1, graphics);

				y += 12;
			}
		}
	}

	private static void drawTotalsTable(Graphics g, int slot, int x, int y)
	{
		drawSelectableItem(g, x, y, 161, slot);

		badgeRenderer.drawSpriteFrame(
				g, 5, x + 27, y + 0, 0, 0, 0);

		drawText(getString(12255300), x + 65,
				y + 0, 2, 1, graphics);
		drawText(getString(12255297), x + 81,
				y + 0, 2, 1, graphics);
		drawText(getString(12255301), x + 101,
				y + 0, 2, 1, graphics);
		drawText(getString(12255302), x + 119,
				y + 0, 2, 1, graphics);
		drawText(getString(12255298), x + 137,
				y + 0, 2, 1, graphics);
		drawText(getString(12255299), x + 155,
				y + 0, 2, 1, graphics);

		y += 15;
		int firstColumnTotal = 0;
		int secondColumnTotal = 0;
		int thirdColumnTotal = 0;
		int fourthColumnTotal = 0;
		int fifthColumnTotal = 0;
		int sixthColumnTotal = 0;

		for (int i = 0; i < 9; i++)
		{
			int unit = slot * 20 + equipSlots[slot][i];

			drawText(labels[unit], x - 1,
					y, 2, 0, graphics);

			firstColumnTotal += unitStats[unit][19];
			drawText(Integer.toString(
					unitStats[unit][19]), x + 65, y, 2, 1, graphics);

			secondColumnTotal += unitStats[unit][20];
			drawText(Integer.toString(
					unitStats[unit][20]), x + 81, y, 2, 1, graphics);

			// The third column is the sum of stat columns 21 to 24.
			int combined = unitStats[unit][21] +
					unitStats[unit][22] +
					unitStats[unit][23] +
					unitStats[unit][24];
			thirdColumnTotal += combined;
			drawText(Integer.toString(combined),
					x + 101, y, 2, 1, graphics);

			fourthColumnTotal += unitStats[unit][25];
			drawText(Integer.toString(
					unitStats[unit][25]), x + 119, y, 2, 1, graphics);

			fifthColumnTotal += unitStats[unit][26];
			drawText(Integer.toString(
					unitStats[unit][26]), x + 137, y, 2, 1, graphics);

			sixthColumnTotal += unitStats[unit][27];
			drawText(Integer.toString(
					unitStats[unit][27]), x + 155, y, 2, 1, graphics);
			y += 11;
		}

		// This is the last row's y plus 13, which is 2 px below where the next row would start.
		int totalsY = y - 11 + 13;
		drawDivider(g, x, totalsY, 161);

		// Team totals row
		totalsY += 5;
		drawText(getString(12255303), x + 2,
				totalsY, 2, 0, graphics);

		drawText(Integer.toString(firstColumnTotal), x + 65, totalsY, 2, 1, graphics);
		drawText(Integer.toString(secondColumnTotal), x + 81, totalsY, 2, 1, graphics);
		drawText(Integer.toString(thirdColumnTotal), x + 101, totalsY, 2, 1, graphics);
		drawText(Integer.toString(fourthColumnTotal), x + 119, totalsY, 2, 1, graphics);
		drawText(Integer.toString(fifthColumnTotal), x + 137, totalsY, 2, 1, graphics);
		drawText(Integer.toString(sixthColumnTotal), x + 155, totalsY, 2, 1, graphics);
	}

	private static void startCutscene(int type)
	{
		pauseAllowed = false;
		cutsceneType = type;
		toggleFieldLayer(true);
		togglePlayerLayer(true);
		toggleHudLayer(true);
		resetCamera();
		drawOverlay = true;
		cutsceneActive = true;
		int startX = 0;
		int startY = 0;
		// Actor 1 is hidden by default, and cases 0, 4 and 5 keep that value.
		int hiddenActor = 1;

		switch (type)
		{
			case 0:
			case 4:
				startX = 80640;
				startY = 57600;
				break;
			case 1:
				startX = 108288;
				startY = 48256;
				hiddenActor = 1;
				break;
			case 2:
				startX = 80640;
				startY = 39040;
				hiddenActor = 2;
				break;
			case 3:
				startX = 52992;
				startY = 48256;
				hiddenActor = 3;
				break;
			case 5:
				// Type 5 also hides actors[1] directly, and actors 7 and 8 stay visible further
				// down.
				actors[1].visible = false;
				startX = 80640;
				startY = 47872;
				break;
			default:
				break;
		}

		actors[7].placeAt(startX, startY, playerTeam);
		actors[8].placeNear(startX, startY, playerTeam);

		if (type != 5)
		{
			// The actors are shown through their animations instead
			actors[7].visible = false;
			actors[8].visible = false;
			if (playerTeam == 0)
			{
				setAnimation(primaryAnimation, 3, true);
				setAnimation(secondaryAnimation, 0, true);
			}
			else
			{
				setAnimation(primaryAnimation, 1, true);
				setAnimation(secondaryAnimation, 2, true);
			}
		}
		else
		{
			actors[7].visible = true;
			actors[8].visible = true;
		}

		actors[7].enabled = true;
		actors[8].enabled = true;
		attachCamera(0, 0, actors[7], false);

		Actor actor;
		if ((actor = findActor(hiddenActor, null)) != null)
		{
			actor.visible = false;
		}

		stateFrame = 0;
		setState(34);
	}

	private static void runCutscene()
	{
		pauseAllowed = false;
		stateFrame++;
		// This clips to the full 176x204 screen, and centerView gets its centre (88, 102).
		graphics.setClip(0, 0, 176, 204);
		centerView(88, 102);

		if (cutsceneType != 5)
		{
			// Actor positions are fixed point with 7 fraction bits
			setAnimationPosition(primaryAnimation, (actors[7].x >> 7) - cameraX, (actors[7].y >> 7) - cameraY);
			drawAnimation(primaryAnimation, graphics);
			setAnimationPosition(secondaryAnimation, (actors[8].x >> 7) - cameraX, (actors[8].y >> 7) - cameraY);
			// 512 is 4 px in fixed point. The second animation is drawn only while that point is
			// above y 68736, which is 537 px.
			int bottom = actors[8].y + 512;
			if (bottom < 68736)
			{
				drawAnimation(secondaryAnimation, graphics);
			}
		}

		drawFieldLayers();
		int finished = 0;

		// The cutscene ends when actors[7].flags is exactly 16, or on any key press.
		if (actors[7].flags == 16)
		{
			setAnimation(primaryAnimation, 20, false);
			finished = 1;
		}

		if (pressedKeys != 0 || finished != 0)
		{
			drawFieldLayers();
			// Entries marked -1 stay -1; the others are reset to their baseSelections value.
			if (activeSelections[0] != -1)
			{
				activeSelections[0] = baseSelections[0];
			}
			if (activeSelections[1] != -1)
			{
				activeSelections[1] = baseSelections[1];
			}
			stateFrame = 0;
			if (cutsceneType == 4 || cutsceneType == 5)
			{
				needsRefresh = true;
			}
			cutsceneActive = false;
			startWipe();
		}
	}

	private static void drawCutsceneCaption()
	{
		drawBackground();
		drawWindow(graphics, 26, 10, 123, 66, 0, false);
		StringBuffer buffer;
		String[] names;
		int teamOffset;
		byte[] lineup;
		int lineupSlot;

		// Type 5 names the opponent player found by findLineupSlot(1); the other types name the
		// player team's current batter.
		if (cutsceneType == 5)
		{
			buffer = new StringBuffer().append(getString(12255249));
			names = labels;
			teamOffset = opponentTeam * 20;
			lineup = equipSlots[opponentTeam];
			lineupSlot = findLineupSlot(1);
		}
		else
		{
			int captionId = cutsceneType == 0 ? 12255251 : 12255250;
			buffer = new StringBuffer().append(getString(captionId));
			names = labels;
			teamOffset = playerTeam * 20;
			lineup = equipSlots[playerTeam];
			lineupSlot = selectedBatter[playerTeam];
		}

		String caption = buffer.append(names[teamOffset + lineup[lineupSlot]]).toString();
		teamLogo.variant = cutsceneType == 5 ? opponentTeam : playerTeam;
		teamLogo.drawSpriteFrame(graphics, 1, 32, 18, 0, 0, 0);
		drawTextLine(caption, 76, 18, 2, 0, false);
		drawText(getString(12255282), 88, 56, 2, 1, graphics);
	}

	private static void startWipe()
	{
		// nextInt() % 2 is -1, 0 or 1, so the absolute value gives wipe 0 or 1.
		wipeType = Math.abs(random.nextInt() % 2);
		stateFrame = 1;
		transitionActive = true;
		toggleHudLayer(false);
		togglePlayerLayer(false);
		actors[1].visible = false;
		actors[2].visible = false;
		ball.enabled = false;
		ball.visible = false;
		drawOverlay = false;
		transitionRequested = true;
		bannerVisible = false;
		setState(62);
	}

	private static void runWipeOut()
	{
		pauseAllowed = false;
		drawWipeClosing();

		// startWipe leaves stateFrame at 1, so the closing wipe draws eight frames, the last with
		// stateFrame 8. The screen is then filled black and stateFrame goes back to 0 for the
		// opening wipe.
		if (stateFrame++ >= 8 || !transitionActive)
		{
			stateFrame = 0;
			setState(63);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 204);
		}
	}

	private static void runWipeIn()
	{
		pauseAllowed = false;

		// On the first frame after the closing wipe (stateFrame 0 to 1), the field is reset and
		// both actors are drawn and presented once. They are then hidden, so the wipe reveals that
		// still frame.
		if (++stateFrame == 1)
		{
			transitionActive = false;
			resetField();
			toggleScoreLayer(true);
			toggleActorLayer(true);
			playSoundEffect(5);
			graphics.setClip(0, 0, 176, 204);
			playAnimation(secondaryActor.animation, 1, 0, 0, false);
			playAnimation(primaryActor.animation, 1, 0, 0, false);
			secondaryActor.draw(graphics);
			primaryActor.draw(graphics);
			drawForeground(graphics);
			presentFrame();
			secondaryActor.visible = false;
			primaryActor.visible = false;
			actors[1].visible = true;
			actors[2].visible = true;
			transitionActive = true;
		}

		drawWipeOpening();

		// When matchMinutes is 5, the next state depends on whether homeRunCount has reached
		// homeRunTarget. Otherwise practice mode goes to state 5 and a match goes to state 0.
		if (stateFrame >= 8)
		{
			stateFrame = 0;
			int nextState;
			if (matchMinutes == 5)
			{
				if (matchMinutes == 5)
				{
					if (homeRunCount >= homeRunTarget)
					{
						primaryActor.resetPose();
						nextState = 46;
					}
					else
					{
						finishRound(-1);
						nextState = 61;
					}
					setState(nextState);
				}
			}
			else
			{
				nextState = practiceMode ? 5 : 0;
				setState(nextState);
			}
		}

		// When matchMinutes is 5, actors 1 and 2 are made visible on every frame of the opening
		// wipe.
		if (matchMinutes == 5)
		{
			actors[1].visible = true;
			actors[2].visible = true;
		}
	}

	private static void drawWipeOpening()
	{
		graphics.setClip(0, 0, 176, 204);
		graphics.setColor(0);

		if (wipeType == 0)
		{
			// Two black triangles shrinking towards opposite corners
			redrawBackground(graphics, 0, 0, 176, 204, 0, 0);
			// At frame 8 the edges reach 176 - 184 = -8, so both triangles have collapsed.
			graphics.fillTriangle(0, 0, 176 - stateFrame * 23, 0, 0, 204 - stateFrame * 23);
			graphics.fillTriangle(176, 204, stateFrame * 23, 204, 176, stateFrame * 23);
			return;
		}

		if (wipeType == 1)
		{
			// Reveal one vertical strip per frame
			redrawBackground(graphics, (stateFrame - 1) * 23, 0, 23, 204, 0, 0);
		}
	}

	private static void drawWipeClosing()
	{
		graphics.setClip(0, 0, 176, 204);
		graphics.setColor(0);

		if (wipeType == 0)
		{
			// At frame 8 the edges reach 8*23 = 184 and 8*26 = 208, past the 176x204 screen, so
			// the two triangles cover the whole screen when the wipe ends.
			graphics.fillTriangle(176, 0, 176 - stateFrame * 23, 0, 176, stateFrame * 26);
			graphics.fillTriangle(0, 204, 0, 204 - stateFrame * 26, stateFrame * 23, 204);
		}
		else if (wipeType == 1)
		{
			// The black panel slides in from the left 23 px a frame: at frame 1 it starts at x
			// -161 and covers 0..15, and at frame 8 it starts at 0 and covers the whole 176 px
			// width.
			graphics.fillRect((stateFrame - 8) * 23, 0, 176, 204);
		}

		transitionActive = true;
	}

	public static void setState(int newState)
	{
		// Only one earlier state is kept: if this is called twice in one frame, previousState
		// loses the first state.
		previousState = state;
		state = newState;
	}

	private void updateFrame()
	{
		// The debug key jumps to state 10 from any state except 8 and 15, and returns before
		// anything is drawn this frame.
		if (debugEnabled && (pressedKeys & 0x2000) != 0 && state != 8 && state != 15)
		{
			setState(10);
			return;
		}

		graphics.setClip(0, 0, 176, 204);
		drawOverlay = true;
		pauseAllowed = true;

		// Entry handlers fall through into the state they lead into
		switch (state)
		{
			case 0:
				runState0();
				break;
			case 1:
				runState1();
				break;
			case 2:
				enterState2();
			case 3:
				runState3();
				break;
			case 5:
				runState0();
				break;
			case 6:
				runState6();
				break;
			case 7:
				runState7();
				break;
			case 10:
				enterState10();
			case 8:
				runState8();
				break;
			case 9:
				runState9();
				break;
			case 36:
				enterState36();
			case 11:
				runState11();
				break;
			case 39:
				enterState39();
			case 12:
				runState12();
				break;
			case 37:
			case 38:
				enterState37();
			case 13:
			case 14:
				runState13();
				break;
			case 15:
				runState15();
				break;
			case 16:
				runState16();
				break;
			case 17:
				runState17();
				break;
			case 18:
				runState18();
				break;
			case 19:
				runState19();
				break;
			case 21:
				runState21();
				break;
			case 22:
				runState22();
				break;
			case 23:
				enterState23();
			case 24:
				runState24();
				break;
			case 25:
				enterState25();
			case 26:
				runState26();
				break;
			case 27:
				runState27();
				break;
			case 28:
				runState28();
				break;
			case 29:
				runState29();
				break;
			case 30:
				enterState30();
			case 31:
				runState31();
				break;
			case 32:
			case 40:
				enterState32();
			case 33:
			case 41:
				runState33();
				break;
			case 34:
				runCutscene();
				break;
			case 35:
				// startCutscene itself moves to state 34, so this case runs only once per
				// cutscene.
				startCutscene(cutsceneType);
				break;
			// State 46 runs both entry handlers, enterState46 and then enterState42, before
			// runState43.
			case 46:
				enterState46();
			case 42:
				enterState42();
			case 43:
				runState43();
				break;
			case 44:
				runState44();
				break;
			case 45:
				runState45();
				break;
			case 48:
				runState48();
				break;
			case 52:
				runState52();
				break;
			case 53:
				runState53();
				break;
			case 54:
				runState54();
				break;
			case 55:
				runState55();
				break;
			case 56:
				runState56();
				break;
			case 57:
				runState57();
				break;
			case 58:
				runState58();
				break;
			case 59:
				enterState59();
			case 60:
				runState60();
				break;
			case 61:
				runState61();
				break;
			default:
				break;
		}

		if (drawOverlay)
		{
			drawOverlay = false;
			drawScoreboard();
			drawCountDisplay();

			if (markerColor != -1)
			{
				graphics.setColor(markerColor);
				graphics.setClip(0, 0, 176, 204);
				// Subtraction binds before the shift, so this is (markerX - 512) >> 7. 512 is 4 px
				// in 7-bit fixed point, which centres the 8 px circle on the marker.
				graphics.fillArc(markerX - 512 >> 7, markerY - 512 >> 7, 8, 8, 0, 360);
			}

			drawNotifications();
			drawSoftKeys();

			// A queued state takes effect only when busyCount is 0. queuedState is left as it is,
			// so it is applied again on every later frame while it stays positive.
			if (queuedState > 0 && busyCount == 0)
			{
				setState(queuedState);
			}

			if (bannerVisible)
			{
				if (bannerAnimation[7] == 2 && bannerAnimation[4] == 0)
				{
					int banner;
					if (bannerAnimation[5] == 2)
					{
						banner = 0;
						showBanner(banner, true);
					}
					else if (bannerAnimation[5] == 1)
					{
						banner = 1;
						showBanner(banner, true);
					}
					else if (bannerAnimation[5] == 0)
					{
						banner = matchMinutes == 5 ? 3 : 2;
						showBanner(banner, true);
					}
				}
				drawAnimation(bannerAnimation, graphics);
				if (isAnimationFinished(bannerAnimation))
				{
					bannerVisible = false;
				}
			}

			if (state == 3 && !practiceMode && !overlayShown)
			{
				updateBattingInput(false);
			}

			switch (state)
			{
				case 3:
					if (practiceMode)
					{
						if (lastHitActor != null && lastHitActor.kind == 1 && !overlayShown)
						{
							// In practice mode only this check runs.
							unlockAchievement(198, 128, 12976128, 12976138);
						}
						break;
					}
					if (countRunners() > 0)
					{
						if (findActiveRunner() != null)
						{
							// The second unlock is tried only if the first returns false.
							if (!unlockAchievement(203, 2048, 13303808, 13303819))
							{
								unlockAchievement(201, 16, 13172736, 13172749);
							}
							break;
						}
						unlockAchievement(202, 4, 13238272, 13238280);
						break;
					}
					if (bonusEarned)
					{
						unlockAchievement(200, 8, 13107200, 13107207);
					}
					break;
				case 6:
					if (Actor.specialCount > 0)
					{
						unlockAchievement(199, 64, 13041664, 13041671);
					}
					break;
				case 7:
					if (matchMinutes != 5)
					{
						if (stateFrame == 1)
						{
							unlockAchievement(196, 32, 12845056, 12845067);
							break;
						}
						if (stateFrame == 2)
						{
							unlockAchievement(197, 1024, 12910592, 12910603);
						}
					}
					break;
				case 18:
					if (Actor.specialCount > 0)
					{
						unlockAchievement(207, 2, 13565952, 13565959);
						break;
					}
					unlockAchievement(204, 1, 13369344, 13369347);
					break;
				case 21:
					if (stateFrame > 1)
					{
						updateStreak();
					}
					unlockAchievement(205, 256, 13434880, 13434883);
					break;
				case 48:
					unlockAchievement(206, 512, 13500416, 13500426);
					break;
				default:
					break;
			}

			if (matchMinutes == 5 && state == 3)
			{
				if ((ball.flags & 1) != 0)
				{
					// The distance is measured from (80640, 57600), the start point of cutscenes 0
					// and 4, and scaled by 128/443: a distance of 886 shows as 256. The short cast
					// wraps any result above 32767.
					hitDistance = (short) ((ball.distanceTo(80640, 57600) << 7) / 443);
				}
				drawHudText(new StringBuffer().append("").append(hitDistance).append(getString(11993111)).toString(), 88, 174, 2);
			}
		}

		// This is applied last, so a pending state overrides the queued state and any state a
		// handler set this frame.
		if (pendingState != -1)
		{
			setState(pendingState);
			pendingState = -1;
		}

		// Handlers that clear pauseAllowed, such as the cutscene and the wipes, skip input
		// processing for the whole frame.
		if (pauseAllowed)
		{
			processInput();
			if ((pressedKeys & 0x10000) != 0)
			{
				// stateFrame is saved so the interrupted state can resume its frame count after
				// state 25.
				savedStateFrame = stateFrame;
				setState(25);
			}
		}

		if (debugEnabled && resetCounters)
		{
			comboCount = 0;
			homeRunCount = 0;
		}
	}
}
