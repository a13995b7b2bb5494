/**
 * Per-actor state for one object on the pitch. The static fields are shared by every Actor, and
 * kind 0 keeps the ball's height, vertical speed and flight counters in them.
 */
public final class Actor
{
	public int[] params;
	public int kind;
	public int id;
	public int posX;
	public int posY;
	public static int ballHeight;
	public int velX;
	public int velY;
	public static int ballVelZ;
	public int targetX;
	public int targetY;
	public static int targetHeight;
	public int reserved;
	public static int aimX;
	public static int aimY;
	public static int refX;
	public static int refY;
	public static int screenY;
	public static short[] curvePattern = new short[20];
	public static int curveIndex;
	public static int tick;
	public static String message;
	public static int step;
	public static int passDirection;
	public static int counter;
	public static int accel;
	public static int driftZ;
	public static int driftX;
	public static int driftY;
	public static int stepDelta;
	public int frameIndex;
	public int range;
	public int timer;
	public int penalty;
	public int state;
	public int flags;
	public int role;
	public int number;
	public int controlMode;
	public int kickDirection;
	public int auxValue;
	public int lane;
	public boolean slowed;
	public boolean active;
	public boolean ready;
	public boolean selected;
	public boolean userControlled;
	public int[] sprite;
	public static int encounterState = 0;
	public static int lastId = -1;
	public static int bonusU;
	public static int bestScore;
	public static int hitStreak;
	public static int comboLevel;
	public static int power;
	public static int menuIndex;
	public static int limit;
	public static byte[] bitmaskBuffer = new byte[5];
	public static int aggression;
	public static int cooldownTicks;
	public static boolean aimed;
	public static boolean facingRight;
	public static int fade = 64;
	public static Actor player;
	public static int lastBlockId = -1;
	public int aimSkill;
	public int calmSkill;
	public int runSpeed;
	public int diagonalSpeed;
	public int kickPower;
	public int facing;

	/**
	 * Runs one tick for this actor by its kind: 0, 1–9, 10, 14 and 15 have behaviour, and any
	 * other kind does nothing.
	 */
	public final void update()
	{
		beginUpdate();

		switch (kind)
		{
			case 0:
			{
				trace(5, 0);

				switch (state)
				{
					case 0:
						trace(5, 1);
						switch (flags)
						{
							case 1:
								trace(2, 2);
								launch(70);
								break;

							case 2:
								trace(3, 2);
								stepBall();
								break;

							default:
								break;
						}
						break;

					case 1:
						trace(3, 1);
						switch (flags)
						{
							case 1:
								trace(2, 2);
								launch(65);
								comboLevel = timer >> 1;
								// comboLevel is half of timer, so timer must be at least 2 or the
								// second division is by zero. A negative power counts as 0, giving
								// no bend. Example: power 10 and timer 20 give comboLevel 10 and
								// stepDelta (10 * 3 << 7) / 20 / 10 = 3840 / 20 / 10 = 19.
								stepDelta = (Math.max(power, 0) * 3 << 7) / timer / comboLevel;
								velX = 0;

								// The loop runs comboLevel + 1 times, so velX starts at 11 * 19 =
								// 209 in that example. Exactly one of stepDelta and velX is
								// negated below, so they always have opposite signs. Each flight
								// step then pulls velX through zero after comboLevel + 1 steps and
								// out the other way, a bend whose side depends on attackSide.
								for (int count = comboLevel; count >= 0; count--)
									velX += stepDelta;

								if (Game.attackSide == 1)
								{
									stepDelta = -stepDelta;
									break;
								}

								velX = -velX;
								break;

							case 2:
								trace(3, 2);
								velX += stepDelta;
								stepBall();
								break;

							default:
								break;
						}
						break;

					case 2:
						trace(4, 1);
						switch (flags)
						{
							case 1:
								trace(2, 2);
								launch(65);
								comboLevel = timer >> 1;
								stepDelta = (Math.max(power, 0) * 3 << 7) / timer / comboLevel;
								ballVelZ = 0;

								// This is the state 1 scheme applied to height. ballVelZ starts
								// high and drops by stepDelta each step.
								for (int count = comboLevel; count >= 0; count--)
									ballVelZ += stepDelta;

								stepDelta = -stepDelta;
								break;

							case 2:
								trace(3, 2);
								ballVelZ += stepDelta;
								stepBall();
								break;

							default:
								break;
						}
						break;

					case 3:
						trace(2, 1);
						switch (flags)
						{
							case 1:
								trace(2, 2);
								launch(66);
								comboLevel = timer >> 1;
								break;

							case 2:
								trace(3, 2);

								// halfway through the flight every speed is halved once
								if (!slowed && comboLevel-- == 0)
								{
									// Because of the post-decrement, this fires on the step where
									// comboLevel was already 0. slowed is cleared only by the
									// reset past tile row 204, so the halving happens once per
									// shot.
									slowed = true;
									driftX >>= 1;
									driftY >>= 1;
									driftZ >>= 1;
									velY >>= 1;
									ballVelZ >>= 1;
									velX >>= 1;
									bestScore >>= 1;
								}

								stepBall();
								break;

							default:
								break;
						}
						break;

					case 4:
						trace(9, 1);
						switch (flags)
						{
							case 1:
								trace(2, 2);
								launch(78);
								break;

							case 2:
								trace(3, 2);
								stepBall();
								break;

							default:
								break;
						}
						break;

					case 5:
						trace(8, 1);
						switch (flags)
						{
							case 1:
								trace(2, 2);
								launch(65);
								comboLevel = timer >> 1;
								stepDelta = (Math.max(power, 0) * 3 << 7) / timer / comboLevel;
								velX = 0;

								for (int count = comboLevel; count >= 0; count--)
									velX += stepDelta;

								// This mirrors state 1, so the same attackSide bends the ball to
								// the other side.
								if (Game.attackSide == 0)
								{
									stepDelta = -stepDelta;
									break;
								}

								velX = -velX;
								break;

							case 2:
								trace(3, 2);
								velX += stepDelta;
								stepBall();
								break;

							default:
								break;
						}
						break;

					case 6:
						trace(6, 1);
						switch (flags)
						{
							case 1:
								trace(2, 2);
								launch(65);
								comboLevel = timer >> 1;
								// The factor is 4 here, not 3. ballVelZ takes only a quarter of
								// stepDelta per step, while velX takes the full stepDelta on
								// pattern steps.
								stepDelta = (Math.max(power, 0) * 4 << 7) / timer / comboLevel;
								ballVelZ = 0;

								for (int count = comboLevel; count >= 0; count--)
									ballVelZ += stepDelta >> 2;

								stepDelta = -stepDelta;
								curveIndex = 0;
								break;

							case 2:
								trace(3, 2);

								// every other step the sideways speed follows the curve pattern
								if (comboLevel-- % 2 == 0)
								{
									// comboLevel keeps counting below zero, and in Java -2 % 2 is
									// 0, so the every-other-step rule still holds. curveIndex
									// grows once per pattern step and curvePattern has 20 entries,
									// so a flight may take at most 20 pattern steps. Entries other
									// than 0 and 1 leave velX as it is.
									switch (curvePattern[curveIndex])
									{
										case 0:
											velX -= stepDelta;
											break;

										case 1:
											velX += stepDelta;
											break;

										default:
											break;
									}

									curveIndex++;
								}

								ballVelZ += stepDelta >> 2;
								stepBall();
								break;

							default:
								break;
						}
						break;

					case 7:
						trace(7, 1);
						switch (flags)
						{
							case 1:
								trace(2, 2);
								launch(65);
								comboLevel = timer >> 1;
								stepDelta = (Math.max(power, 0) * 3 << 7) / timer / comboLevel;
								stepDelta = -stepDelta;
								break;

							case 2:
								trace(3, 2);

								// While comboLevel is above zero, ballVelZ stays flat. After that
								// it falls by |stepDelta| (negative since line 315) every step.
								if (comboLevel-- <= 0)
									ballVelZ += stepDelta;

								stepBall();
								break;

							default:
								break;
						}
						break;

					case 10:
					{
						trace(11, 1);

						if ((flags & 0x40) != 0)
						{
							targetX = 80640;
							targetY = 57600;
						}
						else if ((flags & 8) != 0)
						{
							targetX = 108288;
							targetY = 48256;
						}
						else if ((flags & 0x10) != 0)
						{
							targetX = 80640;
							targetY = 39040;
						}
						else if ((flags & 0x20) != 0)
						{
							targetX = 52992;
							targetY = 48256;
						}
						else if ((flags & 0x800) != 0)
						{
							targetX = 80640;
							targetY = 47872;
						}

						active = true;
						state = 9;

						if (fade < 128 && !Game.penaltyMode)
							setDuration(Game.actors[lastId].kickPower * fade >> 7);
						else
							setDuration(Game.actors[lastId].kickPower);

						ballHeight = 2560;

						int lift = Game.actors[lastId].isUserTeam() ? -38 : -50;
						// The rise grows with the duration set just above. Example: timer 40 and
						// lift -38 give |-1520 >> 1| = 760. Kicks by actors outside the user team
						// use -50 and rise faster.
						ballVelZ = Math.abs(timer * lift >> 1);

						if (fade < 128 && !Game.penaltyMode)
							ballVelZ = ballVelZ * fade >> 7;
					}
					// falls through into the flight update

					case 9:
					{
						trace(4, 2);
						boolean ballLanded = false;

						if ((flags & 0x400) == 0 && bonusU > 0)
						{
							trace(1, 3);

							if (Game.gameMode != 5)
								Game.hintTimer = 2000;
						}
						else
						{
							trace(2, 3);
						}

						if (!Game.replaying && !Game.penaltyMode && (flags & 0x100) != 0 && (Game.userKind() < 7 || Game.userActor.kind < 7)
							&& (Game.chaserIndex == 0 || Game.actors[Game.chaserIndex].posY > posY))
						{
							Actor receiver;

							if ((flags & 1) != 0)
							{
								if ((receiver = Game.nearestActor(aimX, aimY, 1, 9)) == Game.userActor)
								{
									trace(3, 4);
								}
								else
								{
									int receiverDist = (aimX - receiver.posX) * (aimX - receiver.posX) + (aimY - receiver.posY) * (aimY - receiver.posY);
									int userDist = (aimX - Game.userActor.posX) * (aimX - Game.userActor.posX) + (aimY - Game.userActor.posY) * (aimY - Game.userActor.posY);

									if (userDist - receiverDist >= 10)
									{
										trace(2, 4);
									}
									else
									{
										trace(1, 4);
										receiver = Game.userActor;
									}
								}
							}
							else
							{
								trace(4, 4);
								receiver = Game.nearestActor(posX, posY, 1, 9);
							}

							if (receiver.isUserTeam() && receiver != Game.userActor && Game.areaAt(refX, refY) != 0)
							{
								Game.clearSelection();
								Game.chaserIndex = 0;

								if (Game.switchMode == 0)
								{
									trace(1, 5);
									receiver.selected = true;
								}
								else
								{
									trace(2, 5);
								}

								Game.selectActor(0, 0, receiver, false);
							}
							else
							{
								trace(3, 5);
							}
						}
						else
						{
							trace(5, 4);
						}

						if (ballHeight > 0)
						{
							if (Game.gameMode != 5)
							{
								if ((flags & 1) != 0 && !Game.penaltyMode)
								{
									trace(1, 6);
									sprite[13] = Math.min(5, timer >> 4);
								}
								else
								{
									trace(2, 6);
								}
							}

							if (ballHeight > 13056)
								setBallScale(8);
							else if (ballHeight > 6528)
								setBallScale(6);
							else
								setBallScale(4);

							// Gravity takes 50 off the vertical speed each step.
							ballVelZ -= 50;
							ballHeight += ballVelZ;
						}
						else
						{
							// 0x101 == 257 needs bits 0x100 and 0x001 both set; either one alone
							// skips the landing rules. Bit 1 is cleared after the first ground
							// contact, so only that contact is judged.
							if ((flags & 0x101) == 257)
							{
								Game.markedIds[0] = 0;
								Game.markedIds[1] = 0;
								Game.markedIds[2] = 0;

								int area;

								if ((area = Game.areaAt(posX, posY)) == 1)
								{
									trace(4, 6);
									Game.restartPlay(true);
									return;
								}

								if (area != 2 && area != 4)
								{
									if (area == 0)
									{
										trace(6, 6);
										Game.ballOut();
										return;
									}

									if (Game.gameMode == 5)
									{
										trace(7, 6);
										Game.endAttempt();
									}
									else
									{
										trace(8, 6);
										ballLanded = true;
									}

									aimed = true;
								}
								else
								{
									trace(5, 6);
									Game.restartPlay(false);
								}
							}
							else
							{
								trace(9, 6);
							}

							// bounce off the ground and lose speed
							ballVelZ = -(ballVelZ * 37 >> 7);

							if (ballVelZ > 200)
								ballVelZ = 200;

							ballHeight += ballVelZ;

							int prevVelX = velX;
							int prevVelY = velY;

							// Ground friction keeps 70/128 of each speed. The arithmetic shift
							// floors, so a small negative value can stay the same (-1 * 70 >> 7 is
							// -1). The nudges below move any unchanged non-zero speed one unit
							// toward zero.
							velX = velX * 70 >> 7;
							velY = velY * 70 >> 7;

							if (prevVelX == velX && velX != 0)
							{
								if (velX < 0)
									velX++;
								else
									velX--;
							}

							if (prevVelY == velY && velY != 0)
							{
								if (velY < 0)
									velY++;
								else
									velY--;
							}

							// Speeds under 5 stop outright, so the ball comes to rest.
							if (Math.abs(velX) < 5)
								velX = 0;

							if (Math.abs(velY) < 5)
								velY = 0;

							if (velX == 0 && velY == 0)
							{
								trace(1, 7);
								Game.setAnimation(sprite, 4);
							}
							else
							{
								int speed;

								// The sum is halved, since + binds tighter than >>.
								if ((speed = Math.abs(velX) + Math.abs(velY) >> 1) <= 50)
								{
									trace(2, 7);
									sprite[13] = 3;
								}
								else if (speed <= 200)
								{
									trace(3, 7);
									sprite[13] = 2;
								}
								else
								{
									trace(4, 7);
								}
							}

							flags &= ~1;
						}

						if (ballHeight < 0)
							ballHeight = 0;

						posY += velY;
						posX += velX;

						// Positions are in 1/128 of a tile, and the bounds below are in tiles.
						int tileX = posX >> 7;
						int tileY = posY >> 7;

						if ((flags & 0x101) == 257)
						{
							// Past a side edge, the goal line (also in tiles) splits the result:
							// above it the ball is out, below it play restarts.
							if (tileY <= 0 || tileX <= 0 && tileY <= Game.goalLineY() >> 7 || tileX >= 1260 && tileY <= Game.goalLineY() >> 7)
							{
								trace(1, 8);
								Game.ballOut();
								return;
							}

							if (tileY >= 564 || tileX <= 0 && tileY > Game.goalLineY() >> 7 || tileX >= 1260 && tileY > Game.goalLineY() >> 7)
							{
								trace(2, 8);
								Game.restartPlay(true);
								return;
							}
						}

						trace(3, 8);

						if (Game.gameMode != 5)
						{
							// The kicker is skipped by comparing lastId with kind. Only the first
							// actor in index order that gets the ball is notified: the break ends
							// the scan even when the near-the-kicker test suppresses the call.
							for (int index = 1; index <= 9; index++)
							{
								Actor other = Game.actors[index];

								if (lastId != other.kind)
								{
									int maxHeight = 3200;
									int reach = 1152;
									int frame;

									// Frames 51–58 double the side reach, and frames 48–50 allow a
									// higher ball instead.
									if ((frame = other.sprite[5]) >= 51 && frame <= 58)
										reach = 2304;
									else if (frame >= 48 && frame <= 50)
										maxHeight = 7040;

									if (ballHeight <= maxHeight && (index != 1 || player.flags != 16 && player.flags != 64)
										&& (index != 6 || player.flags != 16 || other.assignedSlot() == 2))
									{
										if (posX >= other.posX - reach && posX <= other.posX + reach && posY <= other.posY + 1024
											&& posY >= other.posY - 2176)
										{
											if (lastId > 0)
											{
												int kickDx = tileX - (Game.actors[lastId].posX >> 7);
												int kickDy = tileY - (Game.actors[lastId].posY >> 7);

												// Touches count only once the ball is more than
												// about range/2 tiles from its kicker. range * range
												// >> 2 is that distance squared, so no square root
												// is needed.
												if (kickDx * kickDx + kickDy * kickDy > range * range >> 2)
													other.onBallNear();

												break;
											}

											other.onBallNear();
											break;
										}

										int dx = other.posX - posX;
										int dy = other.posY - posY;

										// Only near, low balls are checked. The sign test below
										// catches a fast ball that jumped across the actor's box
										// in one step, which the box test misses.
										if (Math.abs(dx) < 3072 && Math.abs(dy) < 3072 && ballHeight < 3200)
										{
											int prevDx = other.posX - (posX - velX);
											int prevDy = other.posY - (posY - velY);

											// the ball passed the actor during this step: check its distance to the flight line
											if (dx > 0 && prevDx < 0 || dx < 0 && prevDx > 0 || dy > 0 && prevDy < 0
												|| dy < 0 && prevDy > 0)
											{
												// The ball's path is the line a·x + b·y + c = 0 with
												// a = -velY and b = velX, and the ball's own
												// position gives 0. The actor's distance from that
												// line is |a·px + b·py + c| / sqrt(a² + b²). With no
												// velocity there is no line, so the plain
												// ball-to-actor distance is used instead. Closer
												// than 1152 counts as a touch, the same width as the
												// narrow reach box.
												long lineA = -velY;
												long lineB = velX;
												long lineC = -(posY * velX - posX * velY);
												long pointX = other.posX;
												long pointY = other.posY;
												long distance;

												if ((distance = lineA == 0L && lineB == 0L
													? isqrt((int)((pointX - posX) * (pointX - posX)
													+ (pointY - posY) * (pointY - posY)))
													: Math.abs(lineA * pointX + lineB * pointY + lineC)
													/ isqrt((int)(lineA * lineA + lineB * lineB))) < 1152L)
												{
													other.onBallNear();
												}
											}
										}
									}
								}
							}
						}

						if (collides())
						{
							if (posY > Game.goalLineY() && (flags & 0x101) == 257)
							{
								trace(2, 8);
								Game.restartPlay(true);
								ballLanded = false;
							}
							else if ((flags & 0x101) == 257)
							{
								if (Game.gameMode == 5)
								{
									trace(1, 9);
									Game.endAttempt();
								}
								else
								{
									trace(2, 9);
									ballLanded = true;
								}
							}
							else
							{
								trace(3, 9);
							}

							aimed = true;
							flags &= ~1;

							// reflect the velocity on the surface normal
							int[] velocity = { velX, velY };
							int[] normal = Game.surfaceNormal(posX, posY);

							// The ball is moved back out of the surface first. The new velocity v
							// - 2(v·n)n mirrors it about the surface, and >> 2 then keeps a
							// quarter of it.
							undoMove();
							scaleVector(dot(velocity, normal) << 1, normal);
							subtractVector(velocity, normal);

							velX = velocity[0] >> 2;
							velY = velocity[1] >> 2;
						}
						else
						{
							trace(7, 9);
						}

						if (ballLanded)
							Game.onBallLanded();

						// timer is compared before the decrement, so the flight lasts until timer
						// drops below -10, unless the ball is already low and slow. A lastId of -1
						// means no kicker.
						if (timer-- < -10 || ballHeight < 128 && Math.abs(velY) < 384 && Math.abs(velX) < 384)
						{
							lastId = -1;
							timer = -1;

							if ((flags & 0xf8) != 0)
							{
								Actor nearest;

								(nearest = Game.nearestActor(player.posX, player.posY, 1, 9)).placeAt(player.posX, player.posY);
								nearest.flags = 128;
								flags = 512;
							}
						}

						return;
					}

					case 11:
						trace(10, 1);
						// Speed is scaled by depth: full at tile row 194, zero at row 120, and
						// half at row 157 (74 * 37 / 74 = 37). Multiplying before dividing keeps
						// the fraction.
						posX += velX * ((posY >> 7) - 120) / 74;
						posY += velY * ((posY >> 7) - 120) / 74;
						ballVelZ -= 50;
						ballHeight += ballVelZ;

						if (ballHeight <= 0)
						{
							// The bounce keeps a quarter of the vertical speed.
							ballVelZ = -(ballVelZ >> 2);
							ballHeight += ballVelZ;
						}

						screenY = posY - ballHeight;
						updateSprite();
						return;

					case 12:
						trace(1, 1);
						comboLevel = 10;

						if (Game.attackSide == 1)
							targetX = 12288;
						else
							targetX = 10624;

						targetY = 16512;
						targetHeight = 6144;
						posX = 11648;
						posY = 26112;
						ballHeight = 8960;
						screenY = posY - ballHeight;
						setDuration(700);
						// The vertical step is constant, taking the height from 8960 toward 6144
						// over timer steps. The division truncates toward zero.
						ballVelZ = (targetHeight - ballHeight) / timer;
						state = 13;
					// falls through into the entry flight

					case 13:
						trace(1, 2);

						// This waits nine updates. The call that brings comboLevel to 0 plays the
						// animation once; later calls go negative and skip it.
						if (--comboLevel > 0)
							return;

						if (comboLevel == 0)
							Game.playAnimation(Game.referee.sprite, 2, false);

						if (!Game.shotTaken && Game.goalkeeper.sprite[5] == 0 && Game.gameMode == 5)
							Game.endAttempt();

						posY += velY;

						// posY starts at 26112, and the entry ends once it falls below targetY
						// 16512.
						if (posY < targetY)
						{
							Game.actors[15].userControlled = true;
							Game.referee.state = 4;
							Game.clock = 0;
							finishEntry();
							return;
						}

						posX += velX;
						ballHeight += ballVelZ;
						screenY = posY - ballHeight;
						updateSprite();
						active = true;
						return;

					default:
						break;
				}

				int tileX = posX >> 7;
				int tileY = posY >> 7;
				Actor keeper = Game.goalkeeper;

				if (isShotOnGoal() || encounterState == 1)
				{
					if (keeper.sprite[5] == 2 && tileY >= 190 && tileY <= 198)
					{
						resolveShot(true, 0);
						return;
					}

					if (keeper.sprite[5] == 0)
					{
						if (Game.penaltyMode)
						{
							boolean frame2Hit = keeper.sprite[7] == 2 && tileY >= 194 && tileY <= 205;
							boolean frame3Hit = keeper.sprite[7] == 3 && tileY >= 189 && tileY <= 199;
							boolean frame4Hit = keeper.sprite[7] == 4 && tileY >= 183 && tileY <= 194;

							if (step > 3)
							{
								boolean skilled = keeper.calmSkill > 15 && keeper.aimSkill > 15;
								byte zone = zoneAt(posX, screenY);
								int side = 2;

								if (zone != 1 && zone != 4 && zone != 7)
								{
									if (zone == 3 || zone == 6 || zone == 9)
										side = keeper.facing == 0 ? 3 : 1;
								}
								else
								{
									side = keeper.facing != 0 ? 3 : 1;
								}

								// Side 1 saves need a skilled keeper, and sides 2 and 3 do not. A
								// keeper without both skills above 15 also saves any frame-3 hit.
								if (skilled && side == 1 && (frame2Hit || frame3Hit) || side == 2 && (frame4Hit || frame2Hit)
									|| side == 3 && (frame4Hit || frame3Hit) || !skilled && frame3Hit)
								{
									resolveShot(false, keeper.sprite[7] - 1);
									return;
								}
							}
							else if (frame4Hit || frame3Hit || frame2Hit)
							{
								resolveShot(false, keeper.sprite[7] - 1);
								return;
							}
						}
						else if (keeper.sprite[7] == 3 && Math.abs(Game.random.nextInt() % 100) < limit)
						{
							// This gives a value in 1..3.
							resolveShot(false, 1 + Math.abs(Game.random.nextInt() % 3));
							return;
						}
					}
				}

				// encounterState 0 gates this, so the landing point is recorded once per shot. The
				// reset past row 204 sets it back to 0.
				if (posY >= 24832 && encounterState == 0)
				{
					if (keeper.sprite[5] == 1 && (keeper.facing == 1 && posX > 16704 || keeper.facing == 0 && posX < 5824) && screenY > 11776)
					{
						Game.pauseMatch();
						Game.resetBall();
						Game.outcomeShown = true;
						Game.showMessage(36);
						return;
					}

					Game.landX = posX;
					Game.landY = screenY;
					encounterState = tileX <= 108 && tileX >= 67 && screenY >> 7 <= 160 && screenY >> 7 >= 108 ? 1 : 2;
				}

				if (tileY > 204)
				{
					// A result of 0 changes nothing, and the check runs again on the next update.
					if (Game.checkRestart() == 0)
						return;

					encounterState = 0;
					flags = 0;
					state = 12;
					player.active = false;
					slowed = false;
					sprite[13] = 1;
				}

				break;
			}

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			{
				trace(4, 0);

				if (Game.matchPhase == 3)
				{
					trace(1, 1);
					stop();
					return;
				}

				trace(2, 1);
				int slot = assignedSlot();

				if (userControlled)
				{
					if ((flags & 0x1000) == 0)
					{
						trace(3, 3);

						// Only indices 10..13 are checked. lastBlockId excludes one actor for a
						// single pass and is cleared after the loop.
						for (int index = 10; index < 14; index++)
						{
							Actor other;

							if ((other = Game.actors[index]) != null && (other.flags & 0x3000) == 0 && other.active && lastBlockId != other.id)
							{
								if (slot > 0 && other.markedSlot() == slot)
								{
									trace(1, 4 + (index - 10) * 2);
									other.engage(this);
									continue;
								}

								// Only slots 1..3 index markedIds; other slots skip this rule.
								if (slot < 4 && slot > 0 && Game.markedIds[slot - 1] == other.id)
								{
									trace(2, 4 + (index - 10) * 2);
									other.engage(this);
									continue;
								}

								if (!canReach(index))
								{
									trace(7, 4 + (index - 10) * 2);
								}
								else
								{
									boolean engaged = false;

									if (slot != 0 && Game.countMarkers(slot, true) > 1)
									{
										trace(3, 4 + (index - 10) * 2);
										engaged = true;
										other.engage(this);
									}
									else if (slot != 0 && (other.flags & 0x20) != 0)
									{
										trace(6, 4 + (index - 10) * 2);
									}
									else if (other.actionState() == 0 || other.actionState() == 4)
									{
										trace(4, 4 + (index - 10) * 2);
										engaged = true;
										other.engage(this);
									}
									else
									{
										trace(5, 4 + (index - 10) * 2);
									}

									if (!engaged)
									{
										int markIndex;

										// markIndex ends at 3 when no entry matches, which the
										// trace below records.
										for (markIndex = 0; markIndex < 3; markIndex++)
										{
											if (Game.markedIds[markIndex] == other.id)
											{
												other.engage(this);
												break;
											}
										}

										trace(markIndex + 1, 4 + (index - 10) * 2 + 1);
									}
									else
									{
										trace(5, 4 + (index - 10) * 2 + 1);
									}
								}
							}
							else
							{
								trace(6, 4 + (index - 10) * 2 + 1);
							}
						}

						lastBlockId = -1;

						if (slot > 0)
						{
							trace(1, 12);
							aggression++;
						}
						else
						{
							trace(2, 12);
						}
					}
					else if (Game.isAnimationDone(sprite))
					{
						trace(1, 3);
						stop();
					}
					else
					{
						trace(2, 3);
					}
				}
				else
				{
					trace(4, 3);
				}

				if (Game.penaltyMode)
				{
					trace(1, 13);
					think(slot);
					return;
				}

				if (!selected)
				{
					trace(2, 13);
					think(slot);
					return;
				}

				if (userControlled)
				{
					trace(3, 13);
					Game.passTarget = findPassTarget(false);
				}
				else
				{
					trace(4, 13);
				}

				if ((player.flags & 0x101) == 257)
				{
					if (Math.abs(posX - aimX) < 2560 && Math.abs(posY - aimY) < 2560)
					{
						if ((flags & 0x1000) == 0)
						{
							Game.showIndicator(true, -1);
							placeAt(aimX, aimY);
							flags = 128;

							// Setting penalty to 13 means the 6-tick cost is charged only while
							// penalty is 0.
							if (penalty == 0)
							{
								trace(1, 22);
								timer -= 6;
								penalty = 13;
							}
							else
							{
								trace(2, 22);
							}

							Game.selectActor(0, 0, this, true);
							selected = false;
							return;
						}

						trace(3, 22);
					}
					else
					{
						trace(4, 22);
					}
				}
				else
				{
					trace(5, 22);
				}

				// cooldownTicks is static, so every actor of kinds 1..9 that reaches this line
				// lowers it, by up to nine per frame.
				cooldownTicks--;

				switch (state)
				{
					case 5:
					{
						// Setting done to false lets the change from state 5 to 2 fall through and
						// run the default handling in this same update.
						boolean done = true;

						if (sprite[5] >= 24 && sprite[5] <= 47)
						{
							if (Game.isAnimationDone(sprite))
							{
								trace(1, 23);
								stop();
								controlMode = 2;
								state = 2;
							}
							else if (sprite[4] >= 1 && ((Game.keysPressed | Game.keysHeld) & 0x3c02a8) != 0)
							{
								if (controlMode != 1)
								{
									controlMode = 2;
									state = 2;
									done = false;
								}
								else
								{
									trace(2, 23);
								}
							}
							else
							{
								trace(3, 23);
							}
						}
						else
						{
							trace(4, 23);
						}

						if (done)
							break;
					}
					// falls through into the default handling

					default:
					{
						if (sprite[5] < 59 && (Game.keysPressed & 0x400040) != 0)
						{
							if (userControlled)
							{
								Game.holdTicks = 0;

								if (controlMode == 1)
								{
									trace(1, 24);
									controlMode = 2;
								}
								else
								{
									trace(2, 24);
									controlMode = 1;
								}
							}
							else
							{
								flags &= ~0xf;

								if ((flags & 0x5000) == 0 && isNearBall())
								{
									if (ballHeight >= 3200 && Math.abs(lateralOffset()) < 1920)
									{
										trace(3, 24);
										shoot();
									}
									else if (cooldownTicks <= 0)
									{
										trace(4, 24);
										slide(runSpeed, diagonalSpeed);
									}
									else
									{
										trace(5, 24);
									}
								}
								else
								{
									trace(6, 24);
								}
							}
						}

						switch (controlMode)
						{
							case 1:
								trace(4, 25);

								if (((Game.keysPressed | Game.keysHeld) & 0x200200) != 0)
									walk(0, 2097152, 8, 0, runSpeed);
								else if (((Game.keysPressed | Game.keysHeld) & 0x40008) != 0)
									walk(4, 262144, 2, 0, -runSpeed);
								else if (((Game.keysPressed | Game.keysHeld) & 0x80020) != 0)
									walk(6, 524288, 4, -runSpeed, 0);
								else if (((Game.keysPressed | Game.keysHeld) & 0x100080) != 0)
									walk(2, 1048576, 6, runSpeed, 0);
								else if (((Game.keysPressed | Game.keysHeld) & 4) != 0)
									walk(5, 4, 1, -diagonalSpeed, -diagonalSpeed);
								else if (((Game.keysPressed | Game.keysHeld) & 0x10) != 0)
									walk(3, 16, 3, diagonalSpeed, -diagonalSpeed);
								else if (((Game.keysPressed | Game.keysHeld) & 0x100) != 0)
									walk(7, 256, 7, -diagonalSpeed, diagonalSpeed);
								else if (((Game.keysPressed | Game.keysHeld) & 0x400) != 0)
									walkCorner(1, 1024, 9, diagonalSpeed, diagonalSpeed);
								else
								{
									velX = 0;
									velY = 0;
									stop();
								}

								// The actor moves and is moved back if blocked. When it is user
								// controlled, player moves and is moved back with it, so the two
								// stay together.
								posX += velX;
								posY += velY;

								if (userControlled)
								{
									trace(1, 26);
									player.posX += velX;
									player.posY += velY;
								}
								else
								{
									trace(2, 26);
								}

								if (isBlocked())
								{
									posX -= velX;
									posY -= velY;

									if (userControlled)
									{
										trace(1, 27);
										player.posX -= velX;
										player.posY -= velY;
									}
									else
									{
										trace(2, 27);
									}

									break;
								}

								trace(3, 27);
								Game.setSpritePosition(sprite, (posX >> 7) - Game.scrollX, (posY >> 7) - Game.scrollY);
								break;

							case 2:
								if (userControlled)
								{
									// Evaluation stops at the first pass that succeeds, so
									// directions are tried in the order 2, 1, 3, 4.
									if (tryPass(262152, 2, slot) || tryPass(1048704, 1, slot) || tryPass(524320, 3, slot)
										|| tryPass(2097664, 4, slot))
									{
										flags |= 0x2000;

										if (sprite[5] < 59)
										{
											if (((Game.keysPressed | Game.keysHeld) & 0x100080) != 0)
											{
												trace(5, 25);
												passDirection = 1;
												kickToward(posX, posY, 108288, 48256);
												break;
											}

											if (((Game.keysPressed | Game.keysHeld) & 0x80020) != 0)
											{
												trace(6, 25);
												passDirection = 3;
												kickToward(posX, posY, 52992, 48256);
												break;
											}

											if (((Game.keysPressed | Game.keysHeld) & 0x40008) != 0)
											{
												trace(7, 25);
												passDirection = 2;
												kickToward(posX, posY, 80640, 39040);
												break;
											}

											trace(8, 25);
											passDirection = 4;
											kickToward(posX, posY, 80640, 57600);
											break;
										}

										trace(9, 25);
										releaseBall(passDirection);
										break;
									}

									if (sprite[5] >= 59)
									{
										if (sprite[5] >= 59 && sprite[5] <= 66 && sprite[7] <= 1)
										{
											trace(11, 25);
											Game.setAnimationFrame(sprite, sprite[5] + 8, sprite[7], sprite[4], false);
										}
										else
										{
											trace(12, 25);
										}

										releaseBall(passDirection);
										break;
									}

									trace(13, 25);
								}
								else
								{
									trace(14, 25);
								}

								break;

							case 3:
								if ((flags & 0x5000) != 0 && Game.isAnimationDone(sprite))
								{
									// This blocks the next slide for 30 ticks, counted down by the
									// shared decrement above.
									cooldownTicks = 30;

									if (userControlled)
									{
										trace(1, 25);
										controlMode = 2;
									}
									else
									{
										trace(2, 25);
										controlMode = 1;
									}

									flags &= ~0x5000;
									stop();
									break;
								}

								trace(3, 25);
								posX += velX;
								posY += velY;

								if (userControlled)
								{
									trace(1, 26);
									player.posX += velX;
									player.posY += velY;
								}
								else
								{
									trace(2, 26);
								}

								if ((flags & 0x1000) != 0)
								{
									if (isBlocked())
									{
										posX -= velX;
										posY -= velY;

										if (userControlled)
										{
											trace(1, 27);
											player.posX -= velX;
											player.posY -= velY;
										}
										else
										{
											trace(2, 27);
										}

										break;
									}

									trace(3, 27);
									Game.setSpritePosition(sprite, (posX >> 7) - Game.scrollX, (posY >> 7) - Game.scrollY);
									break;
								}

								trace(4, 27);
								break;

							default:
								break;
						}

						break;
					}
				}

				if (userControlled && sprite[5] >= 8 && sprite[5] <= 23)
				{
					trace(1, 28);
					handleSkill(slot);
					return;
				}

				trace(2, 28);
				return;
			}

			case 10:
				trace(3, 0);

				if (Game.matchPhase < 3)
				{
					if (Game.penaltyMode)
					{
						if ((Game.keysPressed & 8) != 0 && lane == 2 || (Game.keysPressed & 0x20) != 0 && lane == 4 || (Game.keysPressed & 0x200) != 0 && lane == 8)
						{
							trace(1, 1);
							selected = true;
						}
						else
						{
							trace(2, 1);
						}

						if (selected)
						{
							trace(1, 2);
							guardControlled();
							return;
						}

						trace(2, 2);
						guardAuto();
						return;
					}

					trace(3, 1);
					guardAuto();
					return;
				}

				trace(4, 1);
				Game.updateKeeper(this);
				return;

			case 14:
			{
				trace(2, 0);

				if (Game.referee.state == 2 && (sprite[5] == 0 || sprite[5] == 2))
					Game.whistleOn = true;

				if (Game.isAnimationDone(sprite))
				{
					if (sprite[5] == 0)
					{
						trace(1, 1);
						Game.playAnimation(sprite, 6, false);
					}
					else if (sprite[5] != 3 && sprite[5] != 6)
					{
						if (player.state == 13)
						{
							if (sprite[5] == 2)
							{
								trace(4, 1);
								Game.playAnimation(sprite, 3, false);
							}
							else
							{
								trace(5, 1);
								resumeKickoff();
							}
						}
						else
						{
							trace(6, 1);
						}
					}
					else
					{
						resumeKickoff();

						if (Game.stage == 7)
						{
							trace(2, 1);
							Game.clock = Game.clockLimit - 5;
						}
						else
						{
							trace(3, 1);
						}
					}
				}
				else
				{
					trace(7, 1);
				}

				if (Game.penaltyMode && (Game.stage == 7 || Game.replayPending && Game.replayReady))
				{
					if ((Game.keysPressed & 0x7c02e8) != 0 && sprite[5] == 1)
					{
						trace(1, 2);

						if (!Game.replayPending)
						{
							resetPose();
							Game.playAnimation(sprite, 0, false);

							if ((Game.keysPressed & 0x400040) != 0)
							{
								trace(1, 3);
								kickDirection = 5;
							}
							else if ((Game.keysPressed & 0x40008) != 0)
							{
								trace(2, 3);
								kickDirection = 2;
							}
							else if ((Game.keysPressed & 0x80020) != 0)
							{
								trace(3, 3);
								kickDirection = 4;
							}
							else if ((Game.keysPressed & 0x100080) != 0)
							{
								trace(4, 3);
								kickDirection = 6;
							}
							else
							{
								trace(5, 3);
								kickDirection = 8;
							}
						}
						else
						{
							trace(6, 3);
						}

						step = 1;
						return;
					}

					if (!player.active && step == 1 && player.state != 12 && player.state != 13)
					{
						trace(2, 2);
						step++;

						if (((Game.keysPressed | Game.keysHeld) & 0x7c02e8) != 0)
						{
							trace(1, 3);
							Game.playAnimation(sprite, 4, false);
							return;
						}

						trace(2, 3);
						return;
					}

					if (sprite[5] != 4 && sprite[5] != 5)
					{
						if (Game.gameMode != 5 && ((Game.keysPressed | Game.keysHeld) & 4) != 0 && sprite[5] == 1 && !Game.replayPending)
						{
							trace(4, 2);
							Game.playAnimation(sprite, 2, false);
							kickDirection = 0;
							return;
						}

						if (Game.gameMode != 5 && ((Game.keysPressed | Game.keysHeld) & 4) == 0 && sprite[5] == 2)
						{
							trace(5, 2);
							Game.playAnimation(sprite, 3, false);
							return;
						}

						break;
					}

					trace(3, 2);

					if ((Game.keysPressed & 0x7c02e8) == 0 && (Game.keysReleased & 0x7c02e8) == 0)
					{
						if (sprite[5] == 4)
						{
							if (Game.isAnimationDone(sprite))
							{
								trace(3, 3);
								step = 15;
								Game.setAnimation(sprite, 5);
								Game.whistleOn = false;
								message = null;
							}
							else
							{
								trace(4, 3);
							}
						}
						else
						{
							trace(5, 3);
						}
					}
					else if (!Game.replayPending)
					{
						trace(1, 3);
						resetPose();
						Game.setAnimationFrame(sprite, 0, 0, 0, false);
					}
					else
					{
						trace(2, 3);
						Game.setAnimationFrame(sprite, 1, 0, 0, false);
					}

					step++;
					return;
				}

				if (!Game.penaltyMode)
				{
					trace(2, 2);

					if (Game.stage == 1 && player.state != 13 && player.state != 12)
					{
						// This fires when player is within four updates of velY of row 24832.
						if (player.posY > 24832 - (player.velY << 2))
						{
							ready = false;

							// menuIndex acts as a percent chance. ready has already been cleared,
							// and a miss returns so the roll repeats on later updates.
							if (Math.abs(Game.random.nextInt() % 100) >= menuIndex)
							{
								trace(1, 3);
								return;
							}

							if (Game.attempts < 2 && (Game.scores[1] < 2 && Math.abs(Game.random.nextInt() % 100) < 10
								|| Game.matchPhase < 2 && calmSkill < 10 && bonusU == 1 && Game.currentShooter().role == 1))
							{
								trace(2, 3);
								Game.playAnimation(sprite, 2, false);
							}
							else
							{
								trace(3, 3);
								Game.playAnimation(sprite, 0, false);
							}

							Game.whistleOn = true;
							return;
						}

						trace(4, 3);
						return;
					}

					trace(5, 3);
					return;
				}

				trace(3, 2);
				return;
			}

			case 15:
				trace(1, 0);

				switch (state)
				{
					case 1:
						trace(3, 1);
						Game.playAnimation(sprite, 0, false);
						Game.replayPending = false;
						Game.resetRound(0);
						state = 2;
						break;

					case 2:
						break;

					case 4:
						if (Game.stage != 11 && bonusU > 0)
						{
							trace(1, 1);
							Game.nextRound();
							return;
						}

						trace(2, 1);
						return;

					default:
						trace(5, 1);
						return;
				}

				trace(1, 2);

				if (sprite[5] == 0)
				{
					if (sprite[7] == 5)
					{
						if (Game.penaltyMode)
						{
							int abs = Math.abs(Game.random.nextInt() % 100);

							if (Game.aiLevel == 0)
							{
								// This reduces to gameMode != 5 and abs >= 50. In mode 5, and in
								// half of the other cases, the dive state is 0.
								if (Game.gameMode != 5 && (Game.gameMode == 5 || abs >= 50))
								{
									// If shotHistory 1..3 are all equal, the state is random in
									// 1..3. Otherwise abs 50–74 picks diveChoices[0], 75–89 picks
									// [1], and 90–99 picks [2].
									if (Game.shotHistory[2] == Game.shotHistory[3] && Game.shotHistory[2] == Game.shotHistory[1])
									{
										trace(2, 3);
										player.state = 1 + Math.abs(Game.random.nextInt() % 3);
									}
									else if (abs < 75)
									{
										trace(3, 3);
										player.state = Game.diveChoices[0];
									}
									else if (abs < 90)
									{
										trace(4, 3);
										player.state = Game.diveChoices[1];
									}
									else
									{
										trace(5, 3);
										player.state = Game.diveChoices[2];
									}
								}
								else
								{
									trace(1, 3);
									player.state = 0;
								}
							}
							else if (abs < Game.diveOdds[0])
							{
								// diveOdds hold percentages for states 0, 1 and 2, summed as they
								// go; whatever is left over goes to state 3.
								trace(6, 3);
								player.state = 0;
							}
							else if (abs < Game.diveOdds[0] + Game.diveOdds[1])
							{
								trace(7, 3);
								player.state = 1;
							}
							else if (abs < Game.diveOdds[0] + Game.diveOdds[1] + Game.diveOdds[2])
							{
								trace(8, 3);
								player.state = 2;
							}
							else
							{
								trace(9, 3);
								player.state = 3;
							}
						}
						else
						{
							trace(10, 3);
						}

						// A forced dive overrides any choice made above.
						if (Game.penaltyMode && Game.forcedDive)
							player.state = Game.forcedDiveDirection;

						player.flags = 1;
						player.ready = true;
						player.active = false;
						return;
					}

					if (sprite[7] == 8)
					{
						trace(11, 3);
						Game.actors[kind].userControlled = false;
						player.active = true;
						return;
					}

					trace(12, 3);
					return;
				}

				trace(13, 3);
				return;

			default:
				break;
		}
	}
}
