/**
 * {@code Actor} holds the state of one moving entity: its flight simulation,
 * the scoring of a shot's landing area and the aiming at a target.
 */
public final class Actor {

	public int[] values;

	/** Kind of actor; values 7 to 9 are airborne kinds. */
	public int type;

	/** Current position. */
	public int posX;
	public int posY;

	/** Height component subtracted from {@link #posY} to get {@link #altitude}. */
	public static int cooldown2;

	/** Current velocity. */
	public int velX;
	public int velY;

	/** Velocity of {@link #cooldown2}. */
	public static int anchorVel;

	/** Target position. */
	public int targetX;
	public int targetY;

	public static int baseY;

	/** {@code posY - cooldown2}, updated in {@link #advance()}. */
	public static int altitude;

	/** Random sideways pattern used while simulating state 6. */
	public static short[] pattern = new short[20];

	/** Step of the first simulated position above 23424, minus 5. */
	public static int crossIndex;

	/** Last simulated step at or below 26240, minus 3. */
	public static int frameCount;

	public static int frame;

	public static int lastBeat;

	public static int energy;

	public static int airTime;

	public static int cellVal;

	/** Per-step acceleration of {@link #velX}, {@link #velY} and {@link #anchorVel}. */
	public static int accelX;
	public static int accelY;
	public static int anchorAccel;

	/** Extra per-step acceleration applied by the current state. */
	public static int bodyE;

	public int width;
	public int height;
	public int distance;

	/** Number of steps the flight takes. */
	public int duration;

	public int animState;

	public int state;

	/** State flags (bitmask). */
	public int flags;

	public int currentLevel;
	public int fieldN;
	public int bounceCount;
	public boolean active;
	public boolean canCharge;
	public boolean landed;

	/** Animation data; index 5 holds the current animation. */
	public int[] attributes;

	public static int lastId = -1;

	/** Amount added to {@link #width} each step. */
	public static int bestScore;

	public static int reach;

	public static int comboLevel;

	public static int power;

	public static int bonus;

	public static int menuIndex;

	/** Evaluation score of the current move. */
	public static int limit;

	/** Index of the next entry in {@link #bitmaskBuffer}. */
	public static int index;

	/**
	 * History of recorded moves. Each entry holds the landing cell in the low
	 * four bits, 0x10 for the front zones and {@code state - 1} from bit 5.
	 */
	public static byte[] bitmaskBuffer = new byte[5];

	public static int fade = 64;

	/** The player actor. */
	public static Actor player;

	public static int[] cursor = new int[2];

	public int rating;
	public int aimX;


	/**
	 * Returns {@code true} if this actor's type lies between 7 and 9 inclusive.
	 */
	private boolean isAirborne () {

		if (this.type >= 7 && this.type <= 9) {
			return true;
		}
		return false;
	}


	/**
	 * Tests whether the point ({@code x}, {@code y}) lies inside the axis-aligned
	 * rectangle defined by {@code (left, top, width, height)}.
	 */
	private static boolean isInside (int x, int y, int left, int top, int w, int h) {

		if (y < top || y > top + h || x < left || x > left + w) {
			return false;
		}
		return true;
	}


	/**
	 * Returns {@code true} if {@link #posX} and the current altitude lie in the
	 * third scoring zone used by {@link #recordMove()}.
	 */
	public final boolean isOnCourse () {

		return isInside(this.posX, Actor.altitude, 8640, 13824, 5248, 6656);
	}


	/**
	 * Resets the position and sets up the flight for the given distance value.
	 *
	 * <p>Outside mode 5 the power is adjusted by state, fatigue and aim mode,
	 * and without auto-play a weak shot gets a random offset on its target.</p>
	 */
	private void resetTrack (int y) {

		if (this.state == 6) {
			for (int i = 0; i < 20; ++i) {
				Actor.pattern[i] = (short) Math.abs(JGame.random.nextInt() % 3);
			}
		}

		if (!JGame.autoPlay2) {
			// Uses the targetY left from the previous shot, so this must run before targetY is
			// reset to 24832 below.
			Actor.baseY = 24832 - this.targetY;
		} else if (JGame.presetTarget) {
			this.targetX = 11264;
			Actor.baseY = 7680;
		} else if (JGame.gameMode == 5) {
			this.targetX = 11264;
			Actor.baseY = 7680;
		} else {
			this.chooseSpawnParams();
		}

		int scale = Actor.calcDistanceScale(y);

		this.posX = 11648;
		this.posY = 16512;

		// Must be set before anchorVel is derived from it below.
		Actor.cooldown2 = 5120;
		this.targetY = 24832;

		if (JGame.gameMode != 5) {
			Actor.power = JGame.statePower[this.state];
			if (JGame.autoPlay2 && JGame.altControls) {
				Actor.power = 20;
			}
			int fatigue = JGame.computeFatigueLevel(this.state);
			if (fatigue <= 96) {
				// For example a fatigue of 84 costs 3 + 2 = 5 power.
				Actor.power -= 3 + (96 - fatigue) / 6;
			} else if (fatigue <= 115) {
				--Actor.power;
			}
			if (JGame.autoPlay2) {
				JGame.keyUp = 0;
				// Java's % keeps the sign, so bounce lies in -8 to 2.
				JGame.bounce = (byte) (JGame.random.nextInt() % 6 - 3);
			}
			if (JGame.aimMode == 0) {
				Actor.power = JGame.autoPlay2 ? Actor.power - 1 : Actor.power + 1;
			} else if (JGame.aimMode == 2) {
				Actor.power = JGame.autoPlay2 ? Actor.power + 1 : Actor.power - 1;
			} else if (JGame.aimMode == 3) {
				Actor.power = JGame.autoPlay2 ? Actor.power + 2 : Actor.power - 1;
			}

			//Range mod
			Actor.reach = y + Actor.power + JGame.bounce + (JGame.random.nextInt() % 4 - 1);

			// reach includes a random term in -4 to 2.
			scale = Actor.calcDistanceScale(Actor.reach);

			if ((JGame.difficulty & 2) != 0) {
				// Scales by 141/128, about 10 percent more; 1280 becomes 1410.
				scale = scale * 141 >> 7;
			}

			if (!JGame.autoPlay2 && Actor.power + JGame.keyUp < 20) {

				int dx = 20 - (Actor.power + JGame.keyUp);
				int step = (JGame.difficulty & 4) != 0 ? 180 : 270;
				// dx is positive here. Each offset is dx to 2dx - 1 times step; for example power
				// plus keyUp of 15 gives 5 to 9 times 270, so 1350 to 2430.
				int offsetX = (dx + Math.abs(JGame.random.nextInt() % dx)) * step;
				int offsetY = (dx + Math.abs(JGame.random.nextInt() % dx)) * step;

				if (Math.abs(JGame.random.nextInt() & 1) == 0) {
					offsetX = -offsetX;
				}

				if (Math.abs(JGame.random.nextInt() & 1) == 0) {
					offsetY = -offsetY;
				}

				this.targetX += offsetX;
				Actor.baseY += offsetY;

				// Caps baseY at 17280, so its distance from 24832 stays at least 7552.
				if (24832 - Actor.baseY < 7552) {
					Actor.baseY = 17280;
				}
			}
		}

		this.setStepVector(scale);

		// Acceleration is 14/8 of the velocity spread over the flight, then the velocity is cut to
		// 1/8. For example velX 800 and duration 20 give accelX (800 + 600) / 20 = 70 and velX
		// 100. duration must be nonzero here.
		Actor.accelX = (this.velX + (this.velX * 6 >> 3)) / this.duration;
		Actor.accelY = (this.velY + (this.velY * 6 >> 3)) / this.duration;

		this.velX >>= 3;
		this.velY >>= 3;

		Actor.anchorVel = (Actor.baseY - Actor.cooldown2) / this.duration;

		// Lift uses the same split as velX: 14/8 spread as acceleration, 1/8 kept as velocity.
		Actor.anchorAccel = (Actor.anchorVel + (Actor.anchorVel * 6 >> 3)) / this.duration;

		Actor.anchorVel >>= 3;

		// width grows by this each step, so it gains about 768 over the flight; duration 20 gives
		// 38 per step, 760 in all.
		Actor.bestScore = 768 / this.duration;

		this.flags = 2;

		// Both calls read the velocities and accelerations set above, so they must come after
		// them.
		if (!JGame.autoPlay2) {
			this.recordMove();
		}

		this.predictPath();

		Actor.frame = 0;
	}


	/**
	 * Simulates the vertical flight from the current position until it passes
	 * 27648 and stores the step thresholds in {@link #frameCount} and
	 * {@link #crossIndex}.
	 *
	 * @return number of simulated steps
	 */
	private int predictPath () {

		int velY = this.velY;
		int posY = this.posY;
		int accelY = Actor.accelY;
		int steps = 0;
		int half = this.duration >> 1;

		Actor.frameCount = -1;
		Actor.crossIndex = -1;

		// Runs at least once, and ends only if the vertical motion carries posY past 27648.
		do {
			if (posY <= 26240) {
				Actor.frameCount = steps;
			}
			if (posY > 23424 && Actor.crossIndex == -1) {
				Actor.crossIndex = steps;
			}
			// state 3 halves the speed at mid-flight
			if (half-- == 0 && this.state == 3) {
				// Fires once, after duration >> 1 steps, since half counts down from there.
				accelY >>= 1;
				velY >>= 1;
			}
			velY += accelY;
			posY += velY;
			++steps;
		} while (posY <= 27648);

		// A threshold that was never met stays at -1 and ends as -4 or -6.
		Actor.frameCount -= 3;
		Actor.crossIndex -= 5;

		return steps;
	}


	/**
	 * Simulates the whole shot, records where it lands in {@link #bitmaskBuffer}
	 * and computes {@link #menuIndex}, {@link #limit} and {@link #bonus} from
	 * the landing zone and the recent history.
	 */
	private void recordMove () {

		//Initialize
		int velX = this.velX;
		int velY = this.velY;
		int anchorVel = Actor.anchorVel;
		int posX = this.posX;
		int posY = this.posY;
		int lift = Actor.cooldown2;
		int accelX = Actor.accelX;
		int accelY = Actor.accelY;
		int anchorAccel = Actor.anchorAccel;
		int windowDelta = this.duration;
		short j = 0;
		Actor.comboLevel = this.duration >> 1;

		//Compute
		if (this.state != 2 && this.state != 1) {
			if (this.state == 7) {
				// comboLevel is duration >> 1, so duration must be at least 2 or this divides by
				// zero. For example power 10 and duration 20 give 3840 / 20 / 10 = 19.
				Actor.bodyE = (Math.max(Actor.power, 0) * 3 << 7) / this.duration / Actor.comboLevel;
				Actor.bodyE = -Actor.bodyE;
			} else if (this.state == 5) {
				Actor.bodyE = (Math.max(Actor.power, 0) * 3 << 7) / this.duration / Actor.comboLevel;
				velX = 0;
				// Runs comboLevel + 1 times, so velX becomes bodyE * (comboLevel + 1), replacing
				// the copied velocity. bodyE then gets the opposite sign, so each step takes some
				// of it back.
				for (int i = Actor.comboLevel; i >= 0; --i) {
					velX += Actor.bodyE;
				}
				if (JGame.shotSide != 0) {
					velX = -velX;
				} else {
					Actor.bodyE = -Actor.bodyE;
				}
			} else if (this.state == 6) {
				Actor.bodyE = (Math.max(Actor.power, 0) * 4 << 7) / this.duration / Actor.comboLevel;
				anchorVel = 0;
				for (int i = Actor.comboLevel; i >= 0; --i) {
					anchorVel += Actor.bodyE >> 2;
				}
				Actor.bodyE = -Actor.bodyE;
			}
		} else {
			Actor.bodyE = (Math.max(Actor.power, 0) * 3 << 7) / this.duration / Actor.comboLevel;
			int tmp = 0;
			for (int i = Actor.comboLevel; i >= 0; --i) {
				tmp += Actor.bodyE;
			}
			if (this.state == 2) {
				anchorVel = tmp;
				Actor.bodyE = -Actor.bodyE;
			} else if (JGame.shotSide != 1) {
				velX = -tmp;
			} else {
				velX = tmp;
				Actor.bodyE = -Actor.bodyE;
			}
		}

		//Animate
		int landY;

		do {
			if (this.state == 3) {
				// Halves vertical and lift speed once, when windowDelta has counted down to
				// duration >> 1.
				if (windowDelta-- == Actor.comboLevel) {
					velY >>= 1;
					anchorVel >>= 1;
				}
			} else if (this.state == 1) {
				velX += Actor.bodyE;
			} else if (this.state == 2) {
				anchorVel += Actor.bodyE;
			} else if (this.state == 7) {

				// The counter runs down here, so the extra lift only starts in the second half of
				// the flight. comboLevel is left changed after this method.
				if (Actor.comboLevel-- <= 0) {
					anchorVel += Actor.bodyE;
				}
			} else if (this.state == 5) {
				velX += Actor.bodyE;
			} else if (this.state == 6) {

				// The test uses the value before the decrement, so a pattern entry is read every
				// other step, also once the counter is negative. Entry 2 leaves velX unchanged.
				if (Actor.comboLevel-- % 2 == 0) {
					switch (Actor.pattern[j]) {
					case 0:
						velX -= Actor.bodyE;
						break;
					case 1:
						velX += Actor.bodyE;
						break;
					default:
						break;
					}

					++j;
				}
				anchorVel += Actor.bodyE >> 2;
			}

			velX += accelX;
			posX += velX;
			velY += accelY;
			posY += velY;
			anchorVel += anchorAccel;
			lift += anchorVel;
			landY = posY - lift;
		} while (posY < 24832);

		//Evaluate
		Actor.bonus = 0;
		Actor.bitmaskBuffer[Actor.index] = 0;
		String action_on_event;
		// Each zone box contains the one before it, so they must be tested innermost first; the
		// first match wins. Only the first three set 0x10.
		if (Actor.isInside(posX, landY, 10368, 16000, 1792, 2304)) {
			Actor.menuIndex = 90;
			Actor.bitmaskBuffer[Actor.index] = 16;
			action_on_event = "front";
		} else if (Actor.isInside(posX, landY, 9600, 14848, 3328, 4608)) {
			Actor.menuIndex = 80;
			Actor.bitmaskBuffer[Actor.index] = 16;
			action_on_event = "midFront";
		} else if (Actor.isInside(posX, landY, 8640, 13824, 5248, 6656)) {
			Actor.menuIndex = JGame.aimMode == 0 ? 70 : (JGame.aimMode == 1 ? 75 : (JGame.aimMode == 2 ? 70 : 75));
			Actor.bitmaskBuffer[Actor.index] = 16;
			action_on_event = "midBack";
		} else if (Actor.isInside(posX, landY, 7936, 13184, 6656, 7936)) {
			Actor.menuIndex = JGame.aimMode == 0 ? 40 : (JGame.aimMode == 1 ? 33 : (JGame.aimMode == 2 ? 30 : 25));
			action_on_event = "back";
		} else if (Actor.isInside(posX, landY, 6912, 12160, 8704, 9984)) {
			Actor.menuIndex = 10;
			action_on_event = "farBack";
		} else {
			Actor.menuIndex = 0;
			action_on_event = "edges";
		}
		if (JGame.ballsCount == 3 && JGame.ballsOnBase == 0) {
			// Can push menuIndex below zero, for example 0 - 50 = -50 for an edge landing.
			Actor.menuIndex -= 50;
		}
		// state - 1 goes into bits 5 and up. The comparisons below mask with 0x60, so only bits 5
		// and 6 count, and states four apart compare equal.
		Actor.bitmaskBuffer[Actor.index] |= (this.state - 1 << 5);
		Actor.bitmaskBuffer[Actor.index] |= this.classifyRegion(posX, landY);
		// Runs only when the same cell was hit as last time, never for the first entry.
		if (Actor.index > 0 && (Actor.bitmaskBuffer[(Actor.index - 1)] & 0xF) == (Actor.bitmaskBuffer[Actor.index] & 0xF)) {
			if ((Actor.bitmaskBuffer[(Actor.index - 1)] & 0x10) != 0 && (Actor.bitmaskBuffer[Actor.index] & 0x10) == 0) {
				Actor.menuIndex += 20;
			} else if (Actor.index > 1 && (Actor.bitmaskBuffer[(Actor.index - 2)] & 0x10) != 0 && (Actor.bitmaskBuffer[(Actor.index - 1)] & 0x10) != 0) {
				Actor.menuIndex = 100;
			} else if (Actor.index > 1 && (Actor.bitmaskBuffer[(Actor.index - 2)] & 0x10) == 0 && (Actor.bitmaskBuffer[(Actor.index - 1)] & 0x10) == 0) {
				Actor.menuIndex = 0;
			} else if ((Actor.bitmaskBuffer[Actor.index] & 0x10) != 0) {
				Actor.menuIndex += 10;
			} else {
				Actor.menuIndex -= 10;
			}
		}
		// Starts from the rating of JGame.playerSprite, not of this actor.
		Actor.limit = JGame.playerSprite.rating * 5;
		if ((Actor.bitmaskBuffer[Actor.index] & 0xF) == 5) {
			Actor.limit += 20;
		}
		int tmp;
		if (Actor.index > 0) {
			if ((Actor.bitmaskBuffer[Actor.index] & 0x60) != (Actor.bitmaskBuffer[(Actor.index - 1)] & 0x60)) {
				Actor.limit += (JGame.aimMode == 0 ? -15 : (JGame.aimMode == 1 ? -12 : JGame.aimMode == 2 ? -10 : -7));
			} else if (Actor.index > 1 && (Actor.bitmaskBuffer[Actor.index] & 0x60) != (Actor.bitmaskBuffer[(Actor.index - 2)] & 0x60)) {
				Actor.limit += 40;
			} else {
				Actor.limit += (JGame.aimMode == 0 ? 10 : (JGame.aimMode == 1 ? 15 : JGame.aimMode == 2 ? 20 : 25));
			}
			tmp = Actor.bitmaskBuffer[Actor.index] & 0xF;
			if (tmp != 5) {
				tmp = Actor.bitmaskBuffer[(Actor.index - 1)] & 0xF;
				// Cells 1 to 3 and 7 to 9 are the two outer rows, so this is a jump from one outer
				// row to the other. A cell of 0 counts as 1 to 3 here.
				if ((Actor.bitmaskBuffer[Actor.index] & 0xF) <= 3 && tmp >= 7 || (Actor.bitmaskBuffer[Actor.index] & 0xF) >= 7 && tmp <= 3) {
					Actor.limit -= 10;
				} else if (((Actor.bitmaskBuffer[Actor.index] & 0xF) != 1 && (Actor.bitmaskBuffer[Actor.index] & 0xF) != 4 && (Actor.bitmaskBuffer[Actor.index] & 0xF) != 7 || tmp != 3 && tmp != 6 && tmp != 9) && ((Actor.bitmaskBuffer[Actor.index] & 0xF) != 3 && (Actor.bitmaskBuffer[Actor.index] & 0xF) != 6 && (Actor.bitmaskBuffer[Actor.index] & 0xF) != 9 || tmp != 1 && tmp != 4 && tmp != 7)) {
					if ((Actor.bitmaskBuffer[Actor.index] & 0xF) <= 3 && tmp <= 3 || (Actor.bitmaskBuffer[Actor.index] & 0xF) >= 7 && tmp >= 7) {
						Actor.limit += 20;
					} else if ((Actor.bitmaskBuffer[Actor.index] & 0xF) == 1 || (Actor.bitmaskBuffer[Actor.index] & 0xF) == 4 || (Actor.bitmaskBuffer[Actor.index] & 0xF) == 7) {
						if (tmp == 1 || tmp == 4 || tmp == 7) {
							Actor.limit += JGame.aimMode == 0 ? 10 : (JGame.aimMode == 1 ? 15 : JGame.aimMode == 2 ? 20 : 25);
						}
					} else if (((Actor.bitmaskBuffer[Actor.index] & 0xF) == 3 || (Actor.bitmaskBuffer[Actor.index] & 0xF) == 6 || (Actor.bitmaskBuffer[Actor.index] & 0xF) == 9) && (tmp == 3 || tmp == 6 || tmp == 9)) {
						Actor.limit += JGame.aimMode == 0 ? 10 : (JGame.aimMode == 1 ? 15 : JGame.aimMode == 2 ? 20 : 25);
					}
				} else {
					Actor.limit -= 10;
				}
			}
		}
		// Rewards a state pattern that alternates, such as A B A B, over the last four entries.
		if (Actor.index > 2 && (Actor.bitmaskBuffer[Actor.index] & 0x60) == (Actor.bitmaskBuffer[(Actor.index - 2)] & 0x60) && (Actor.bitmaskBuffer[(Actor.index - 1)] & 0x60) == (Actor.bitmaskBuffer[(Actor.index - 3)] & 0x60)) {
			if (JGame.aimMode == 0) {
				Actor.limit += 20;
				Actor.bonus = 9;
			} else if (JGame.aimMode == 1) {
				Actor.limit += 30;
				Actor.bonus = 13;
			} else if (JGame.aimMode == 2) {
				Actor.limit += 35;
				Actor.bonus = 17;
			} else {
				Actor.limit += 35;
				Actor.bonus = 19;
			}
		}
		Actor.limit += (JGame.aimMode == 0 ? -15 : (JGame.aimMode == 1 ? -10 : (JGame.aimMode == 2 ? 5 : 10)));
		Actor.limit -= JGame.damageTaken;
		// String literals are interned, so == matches here because action_on_event is only ever
		// assigned one of the literals above.
		if (action_on_event == "midBack") {
			Actor.limit -= 10;
			// Front zones end at 15 or more; "back" has no lower bound and can go negative.
			if (Actor.limit < 15) {
				Actor.limit = 15;
			}
		} else if (action_on_event == "back") {
			Actor.limit -= 80;
		} else if (action_on_event == "farBack" || action_on_event == "edges") {
			Actor.limit = 0;
		} else if (Actor.limit < 15) {
			Actor.limit = 15;
		}

		//Finalize
		++Actor.index;
		// Keeps index at 4 or less. When the buffer fills, index stays on the last slot and the
		// history moves down, so the next move overwrites that slot, whose old value was copied
		// one place down.
		if (Actor.index == Actor.bitmaskBuffer.length) {
			--Actor.index;
			Actor.shiftHistory();
		}
	}


	/**
	 * Shifts every entry in {@link #bitmaskBuffer} one position toward the start,
	 * making room at the end of the buffer. Called when the buffer is full.
	 */
	private static void shiftHistory () {

		for (int i = 1; i < Actor.bitmaskBuffer.length; ++i) {
			Actor.bitmaskBuffer[(i - 1)] = Actor.bitmaskBuffer[i];
		}
	}


	/**
	 * Returns which of the nine court cells (1 to 9) contains {@code (x, y)},
	 * or 0 for none.
	 */
	private byte classifyRegion (int x, int y) {

		// The cells form a 3 by 3 grid. isInside includes the edges, so a point on a shared border
		// goes to the lower-numbered cell. Cell 5 is the same box as the "front" zone.
		if (Actor.isInside(x, y, 7936, 13184, 2432, 2816)) {
			return 1;
		}
		if (Actor.isInside(x, y, 10368, 13184, 1792, 2816)) {
			return 2;
		}
		if (Actor.isInside(x, y, 12160, 13184, 2432, 2816)) {
			return 3;
		}
		if (Actor.isInside(x, y, 7936, 16000, 2432, 2304)) {
			return 4;
		}
		if (Actor.isInside(x, y, 10368, 16000, 1792, 2304)) {
			return 5;
		}
		if (Actor.isInside(x, y, 12160, 16000, 2432, 2304)) {
			return 6;
		}
		if (Actor.isInside(x, y, 7936, 18304, 2432, 2816)) {
			return 7;
		}
		if (Actor.isInside(x, y, 10368, 18304, 1792, 2816)) {
			return 8;
		}
		if (Actor.isInside(x, y, 12160, 18304, 2432, 2816)) {
			return 9;
		}
		return 0;
	}

	/**
	 * Increments {@link #width} by {@link #bestScore} and switches the animation
	 * to 1, 2 or 3 as it grows past 640 and 768, up to 1024.
	 */
	private void updateFrame () {

		this.width = this.width + Actor.bestScore;

		this.height = this.width;

		// An animation is only played when it differs from attributes[5], so repeated steps don't
		// restart it. Above 1024 it is left as it is.
		if (this.width <= 640) {
			if (this.attributes[5] == 1) {
				return;
			}
			JGame.playAnimation(this.attributes, 1);
		} else if (this.width <= 768) {
			if (this.attributes[5] == 2) {
				return;
			}
			JGame.playAnimation(this.attributes, 2);
		} else {
			if (this.width > 1024 || this.attributes[5] == 3) {
				return;
			}
			JGame.playAnimation(this.attributes, 3);
		}
	}


	/**
	 * Advances the flight by one step and recomputes {@link #altitude}.
	 */
	private void advance () {

		this.updateFrame();

		this.velX += Actor.accelX;
		this.posX += this.velX;

		this.velY += Actor.accelY;
		this.posY += this.velY;

		Actor.anchorVel += Actor.anchorAccel;
		Actor.cooldown2 += Actor.anchorVel;

		Actor.altitude = this.posY - Actor.cooldown2;
	}

	/**
	 * Adds to {@code bias} one of eight direction steps (0 to 7) for the
	 * vector ({@code dx}, {@code dy}).
	 */
	private static int addQuadrantBias (int dx, int dy, int bias) {

		// A zero vector leaves bias unchanged.
		if (dx == 0) {
			if (dy < 0) {
				bias += 4;
			}
		} else if (dy == 0) {
			if (dx > 0) {
				bias += 2;
			} else {
				bias += 6;
			}
		} else {
			// slope is |dy / dx| scaled by 128: above 256 means |dy| is more than twice |dx|, and
			// above 64 means more than half of it.
			final int slope = Math.abs((dy << 7) / dx);

			if (dy > 0) {
				if (dx > 0) {
					if (slope > 256) {
						bias += 0;
					} else if (slope > 64) {
						++bias;
					} else {
						bias += 2;
					}
				} else {
					if (slope > 256) {
						bias += 0;
					} else if (slope > 64) {
						bias += 7;
					} else {
						bias += 6;
					}
				}
			} else {
				if (dx > 0) {
					if (slope > 256) {
						bias += 4;
					} else if (slope > 64) {
						bias += 3;
					} else {
						bias += 2;
					}
				} else {
					if (slope > 256) {
						bias += 4;
					} else if (slope > 64) {
						bias += 5;
					} else {
						bias += 6;
					}
				}
			}
		}

		return bias;
	}


	/**
	 * Turns this actor toward ({@code x}, {@code y}) from its position and
	 * returns the matching sprite index.
	 */
	public final int directionTo (int x, int y) {

		return this.aimAtTarget(this.posX, this.posY, x, y);
	}

	private int aimAtTarget (int sx, int sy, final int tx, final int ty) {

		// Base 59 gives aims 59 to 66. 63 has no case and gets the default sprite 32.
		int aim = addQuadrantBias(tx - sx, ty - sy, 59);

		int sprite = 0;

		switch (aim) {
		case 59:
			sprite = 36;
			break;
		case 60:
			sprite = 37;
			break;
		case 61:
			sprite = 38;
			break;
		case 62:
			sprite = 39;
			break;
		case 64:
			sprite = 33;
			break;
		case 65:
			sprite = 34;
			break;
		case 66:
			sprite = 35;
			break;
		default:
			sprite = 32;
		}

		// Raised after the sprite was chosen, so only the animation index changes.
		if (this.getPocketIndex() > 0) {
			aim += 8;
		}

		// When the aim is unchanged the running animation is rewound instead of queued again.
		if (this.attributes[5] != aim) {
			JGame.queueAnimation(this.attributes, aim, false);
		} else {
			JGame.rewindAnimation(this.attributes);
		}

		return sprite;
	}

	private void finishMove () {

		this.state = 4;
		this.flags |= 0x200;
		Actor.lastId = this.type;
		JGame.units[this.type].blocked = false;
		this.landed = false;

		if (JGame.cameraSteps > 0) {
			JGame.currentTarget = Actor.player;
			JGame.bonusCounter = 11264;
			JGame.cellIndex = 13056;
		} else {
			JGame.moveCameraTo(0, 0, Actor.player, false);
		}

		Actor.player.state = 10;
	}


	/**
	 * Aims at the target of the given action index.
	 *
	 * <p>In auto-play this does nothing while the unit of the previous rank has
	 * any of the flags 0x3000 set. Without auto-play and without a slot for the
	 * action, a target that is close enough is taken directly.</p>
	 */
	public final void setTarget (int actionIndex) {

		boolean direct = false;

		if (JGame.autoPlay2) {

			Actor previous;

			// Rank 1 wraps to 4 as its previous rank.
			final int prevRank = actionIndex > 1 ? actionIndex - 1 : 4;

			if ((previous = JGame.findUnitByRank(prevRank, null)) != null && (previous.flags & 0x3000) != 0) {
				return;
			}

		}

		if (this.getPocketIndex() == actionIndex) {
			Actor.fade = 64;
			return;
		}

		Actor opponent = Actor.player;

		final int targetPocket = Actor.player.flags;

		int px; // targetX
		int py; // targetY
		int flag; // flag to be set for opponent

		switch (actionIndex) {
		case 1:
			px = 108288;
			py = 48256;
			flag = 8;
			break;
		case 2:
			px = 80640;
			py = 39040;
			flag = 16;
			break;
		case 3:
			px = 52992;
			py = 48256;
			flag = 32;
			break;
		case 5:
			px = 80640;
			py = 47872;
			flag = 2048;
			break;
		default:
			px = 80640;
			py = 57600;
			flag = 64;
			break;
		}

		// opponent is the player itself; the direct path below restores its flags from
		// targetPocket.
		opponent.flags = flag;

		if (!JGame.autoPlay2 && JGame.findSlotByCode(actionIndex) == 0) {
			JGame.lastAction = 0;

			// distance in units of 128
			int dx = (px >> 7) - (this.posX >> 7);

			int dy = (py >> 7) - (this.posY >> 7);

			// Closer than 100 units means under 12800 in raw coordinates. Type 3 aiming at action
			// 1 is always direct.
			if (this.type == 3 && actionIndex == 1 || dx * dx + dy * dy < 10000) {
				direct = true;
			}

			if (direct) {
				Actor.player.flags = targetPocket;
				JGame.setTurnState(false, -1);
				this.animState = 0;
				this.setStance(actionIndex, false);
				this.duration -= 6;
				this.animState = 13;
				this.landed = false;
				return;
			}
		}

		int pocketDirection = 0;

		if (JGame.autoPlay2) {

			pocketDirection = this.aimAtTarget(this.posX, this.posY, px, py);
		}

		this.finishMove();

		if (JGame.autoPlay2) {

			final int slot;
			if ((slot = JGame.findSlotByCode(actionIndex)) != 0) {
				JGame.playAnimation(JGame.units[slot].attributes, pocketDirection);
				JGame.units[slot].state = 5;
			}
		}
	}

	private void sendHome (final int rank) {

		final int direction = this.planRoute(JGame.units[rank].posX, JGame.units[rank].posY);
		JGame.playAnimation(JGame.units[rank].attributes, direction);
		JGame.units[rank].state = 5;
	}


	private int planRoute (int x, int y) {

		Actor.player.targetX = x;
		Actor.player.targetY = y;
		// Overwrites the player's target and flags before aiming; finishMove then sets the
		// player's state to 10.
		Actor.player.flags = 128;

		final int direction = this.aimAtTarget(this.posX, this.posY, Actor.player.targetX, Actor.player.targetY);

		this.finishMove();

		return direction;
	}


	public final void changeHeading () {

		int direction = 0;

		if (this.fieldN == 1) {
			this.targetX = 108288;
			this.targetY = 48256;

			direction = currentLevel == 4 ? 1 : 0;

		} else if (this.fieldN == 2) {
			this.targetX = 80640;
			this.targetY = 39040;

			direction = this.fieldN > currentLevel ? 3 : 1;

		} else if (this.fieldN == 3) {
			this.targetX = 52992;
			this.targetY = 48256;

			direction = this.fieldN > currentLevel ? 2 : 3;

		} else {
			this.targetX = 80640;
			this.targetY = 57600;
		}

		if (this.attributes[5] != direction) {
			JGame.playAnimation(this.attributes, direction);
		} else {
			JGame.playAnimation(this.attributes, -1);
		}

		this.setStepVector(this.aimX);

		if (JGame.autoPlay2 && this.bounceCount < 30) {
			this.animState = 13;
			return;
		}

		this.duration += 6;

	}
}
