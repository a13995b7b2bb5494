import javax.microedition.lcdui.Display;

public final class Actor {
    public static short[] crackFlags = new short[20];
    public int[] buffer;

    public int actorType;
    public int subType;
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int targetX;
    public int targetY;
    public int animFrame;
    public int distance;
    public int ticks;
    public int state;
    public int stateFlags;
    public int currentLevel;
    public int fieldN;
    public int bounceCount;
    public int padDirection;
    public int power;
    public boolean canCharge;
    public boolean landed;
    public int[] attributes;
    public int baseSpeed;
    public int cellX;
    public int cellY;
    public int unitIndex;
    public int side;

    public static int cooldown2;
    public static int anchorVel;
    public static int roundCount;
    public static int cursorX;
    public static int cursorY;
    public static int aimX2;
    public static int aimY2;
    public static int altitude;
    public static int spinCount;
    public static int cooldownLeft;
    public static int shotVelX;
    public static int shotVelY;
    public static int shotVelZ;
    public static int lastId = -1;
    public static int angle2;
    public static int direction;
    public static int aimPenalty;
    public static int angleBonus;
    public static int cameraOffsetX;
    public static byte[] keyBuffer = new byte[5];
    public static int cameraOffsetY;
    public static boolean aimed;
    public static boolean facingRight;
    public static Actor player;
    public static int[] cursor = new int[2];

    /**
     * Picks angle2, direction and power for this shot, runs a trial flight from a fixed spot,
     * stores the results for replay, aims the camera, then sets velX/velY. Every choice is drawn
     * from GameScreen.random, so the order of nextInt calls decides the outcome.
     */
    private void chooseShot(boolean isOpening, int shotType) {
        // Column 19 goes up once per call, whatever shot is chosen.
        GameScreen.playerStats[GameScreen.shooter.unitIndex][19]++;
        GameScreen.shooter.canCharge = false;
        stateFlags = 257;

        aimed = false;
        if (!GameScreen.autoPlay2)
            for (int i3 = 10; i3 < 14; i3++) {
                // -25 is ~24, so this clears bits 8 and 16 on units 10..13 and leaves the other
                // bits.
                if (GameScreen.units[i3] != null) GameScreen.units[i3].stateFlags &= -25;
            }

        // Math.abs of (nextInt % 100) gives 0..99, since the remainder keeps the sign of nextInt.
        int rnd = Math.abs(GameScreen.random.nextInt() % 100);
        int minPower = 1300;
        int powerRange2 = GameScreen.shooter.baseSpeed;
        int maxPower = minPower + powerRange2;

        if (isOpening) {
            minPower = 325;
            maxPower = 625;
            // Unlike the other branches there is no Math.abs here, so direction falls in -6..6 and
            // angle2 in -127..127.
            direction = GameScreen.random.nextInt() % 7;
            angle2 = GameScreen.random.nextInt() % 128;
        } else if (GameScreen.gameMode == 5) {
            switch (shotType) {
            default:
                break;
            case 1:
                // Ranges are 14..126 for case 1, -56..28 for case 2 and -126..-14 for case 3. Any
                // other shotType keeps the previous angle2.
                angle2 = 14 + Math.abs(GameScreen.random.nextInt() % 113);
                break;

            case 2:
                angle2 = -56 + Math.abs(GameScreen.random.nextInt() % 85);
                break;

            case 3:
                angle2 = -14 - Math.abs(GameScreen.random.nextInt() % 113);
                break;
            }
        } else {
            int temp = 10;
            if (GameScreen.shooter.side == GameScreen.counterBN) temp = -10;

            // ll is the score that picks a band below. For example, rnd 50, cellX 4, aimPenalty 0
            // and temp 10 give 50 - 21 + 12 + 10 = 51.
            int ll = rnd - 21 + GameScreen.shooter.cellX * 3 - aimPenalty + temp;
            if (GameScreen.aimMode == 0) {
                if (GameScreen.autoPlay2)
                    ll += 15;
                else
                    ll -= 10;
            } else if (GameScreen.aimMode == 2) {
                if (GameScreen.autoPlay2)
                    ll -= 5;
                else
                    ll += 5;
            } else if (GameScreen.aimMode == 3) {
                if (GameScreen.autoPlay2)
                    ll -= 10;
                else
                    ll += 10;
            }
            switch (GameScreen.maxTurns) {
            case 1:
                ll += 20;
                break;

            case 3:
                ll += 15;
                break;

            case 6:
                ll += 10;
                break;
            }
            byte theirSide = classifyRegion(posX, altitude);
            int basePar = 100 - 6;
            int bite = 0;
            if (GameScreen.shooter.padDirection == 4) {
                basePar -= 10;
                // Regions 3, 6 and 9 force ll to 0, which sends the shot into the lowest band (ll
                // < 20).
                if (theirSide != 3 && theirSide != 6 && theirSide != 9)
                    bite = GameScreen.shooter.side == 0 ? 1 : 2;
                else
                    ll = 0;
            } else if (GameScreen.shooter.padDirection == 6) {
                basePar -= 10;
                if (theirSide != 1 && theirSide != 4 && theirSide != 7)
                    bite = GameScreen.shooter.side == 0 ? 2 : 1;
                else
                    ll = 0;
            }
            // basePar is 94, or 84 for pad directions 4 and 6. Rolls at or above it take the
            // fallback branch.
            if (rnd < basePar) {
                int t = Math.abs(GameScreen.random.nextInt() % 3);
                if (bite == 1 || (bite == 0 && t == 0)) {
                    angle2 = -28 - Math.abs(GameScreen.random.nextInt() % 85);
                    maxPower -= 20;
                } else if (bite == 2 || (bite == 0 && t == 1)) {
                    angle2 = 28 + Math.abs(GameScreen.random.nextInt() % 85);
                    maxPower -= 30;
                } else {
                    angle2 = -14 + Math.abs(GameScreen.random.nextInt() % 113);
                    maxPower += 70;
                }
                if (GameScreen.shooter.padDirection == 5 || GameScreen.shooter.padDirection == 4 || GameScreen.shooter.padDirection == 6) {
                    if (ll < 20) {
                        t = Math.abs(GameScreen.random.nextInt() % 3);
                        if (t > 1) {
                            direction = 99 + Math.abs(GameScreen.random.nextInt() % 21);
                            maxPower = 1500;
                        } else if (t > 0) {
                            direction = -7 - Math.abs(GameScreen.random.nextInt() % 14);
                            minPower = 1450;
                            maxPower = 1500;
                        } else {
                            direction = 21 + Math.abs(GameScreen.random.nextInt() % 14);
                            minPower = 1000;
                            maxPower -= 700;
                        }
                    } else if (ll < 25) {
                        direction = 56 + Math.abs(GameScreen.random.nextInt() % 14);
                        maxPower -= 550;
                    } else if (ll < 30) {
                        direction = 28 + Math.abs(GameScreen.random.nextInt() % 14);
                        minPower = 1300;
                        maxPower = 1500;
                    } else if (ll < 35) {
                        direction = 28 + Math.abs(GameScreen.random.nextInt() % 21);
                        maxPower = 1250;
                    } else if (ll < 55) {
                        minPower = 1525;
                        maxPower += 300;
                        direction = -42 - Math.abs(GameScreen.random.nextInt() % 14);
                    } else if (ll < 63) {
                        minPower = 1580;
                        // With baseSpeed 470 this gives (470 << 3) / 47 = 80, so maxPower is 1710.
                        maxPower = 1630 + (GameScreen.shooter.baseSpeed << 3) / 47;
                        direction = 71 + Math.abs(GameScreen.random.nextInt() % 28);
                    } else if (ll < 90) {
                        minPower = 2025;
                        maxPower += 900;
                        int spread = Math.abs(GameScreen.random.nextInt());
                        direction = -14 - spread % 21;
                        // sideways stance: the parity of the roll picks a narrow or a wide angle
                        if (GameScreen.shooter.padDirection == 4) {
                            if ((spread & 1) == 0)
                                angle2 = -14 - Math.abs(GameScreen.random.nextInt() % 7);
                            else
                                angle2 = -71 + Math.abs(GameScreen.random.nextInt() % 35);
                        } else if (GameScreen.shooter.padDirection == 6) {
                            if ((spread & 1) == 0)
                                angle2 = 14 + Math.abs(GameScreen.random.nextInt() % 7);
                            else
                                angle2 = 71 + Math.abs(GameScreen.random.nextInt() % 35);
                        }
                    } else if (ll < 110) {
                        minPower = 1600;
                        maxPower += 500;
                        direction = 14 + Math.abs(GameScreen.random.nextInt() % 28);
                    } else {
                        minPower = 1620;
                        maxPower = 1680 + (GameScreen.shooter.baseSpeed << 3) / 47;
                        direction = 71 + Math.abs(GameScreen.random.nextInt() % 14);
                    }
                } else {

                    switch (GameScreen.shooter.padDirection) {
                    case 2:
                        if (theirSide > 6) {
                            direction = -7 - Math.abs(GameScreen.random.nextInt() % 14);
                            minPower = 1450;
                            break;
                        }
                        if (ll < 20) {
                            direction = 99 + Math.abs(GameScreen.random.nextInt() % 21);
                        } else if (ll < 40) {
                            direction = 56 + Math.abs(GameScreen.random.nextInt() % 14);
                            maxPower -= 550;
                        } else if (ll < 65) {
                            maxPower -= 150;

                            direction = 71 + Math.abs(GameScreen.random.nextInt() % 28);
                        } else {
                            direction = 71 + Math.abs(GameScreen.random.nextInt() % 14);
                            minPower = 1690;
                            maxPower = 1725 + (GameScreen.shooter.baseSpeed << 3) / 47;
                        }
                        break;

                    case 8:

                        if (theirSide < 4) {
                            direction = 99 + Math.abs(GameScreen.random.nextInt() % 28);
                            maxPower -= 500;
                            break;
                        }
                        if (ll < 20) {
                            direction = -7 - Math.abs(GameScreen.random.nextInt() % 14);
                            minPower = 1450;
                            maxPower = 1500;
                        } else if (ll < 60) {
                            minPower = 1525;
                            maxPower += 300;
                            direction = -42 - Math.abs(GameScreen.random.nextInt() % 14);
                        } else {
                            minPower = 2025;
                            maxPower += 900;
                            direction = -14 - Math.abs(GameScreen.random.nextInt()) % 21;
                        }
                        break;

                    }
                }
            } else {
                direction = Math.abs(GameScreen.random.nextInt() % 85);

                if (shotType == 3) angle2 = -113 - Math.abs(GameScreen.random.nextInt() % 35);
                else if (shotType == 2) {
                    // Here direction is 128..155, and the check on direction >= 128 further down
                    // mirrors velX.
                    direction = 128 + Math.abs(GameScreen.random.nextInt() % 28);
                    angle2 = -92 + Math.abs(GameScreen.random.nextInt() % 56);
                } else angle2 = 99 + Math.abs(GameScreen.random.nextInt() % 35);
            }
        }
        if (angle2 > 30 || angle2 < -30) {
            minPower += 80;
        } else {
            if (angle2 > 43 || angle2 < -43) {
                minPower += 150;
            } else {
                if (angle2 > 71 || angle2 < -71) {
                    minPower += 150;
                } else {
                    minPower += 200;
                }
            }
        }
        GameScreen.resetBoard();

        power = minPower;

        // The guard keeps the modulo off zero. When maxPower > minPower, power ends in
        // minPower..maxPower-1.
        if (maxPower != minPower) power += Math.abs(GameScreen.random.nextInt() % (maxPower - minPower));

        // angleBonus is in 1/128 steps. For example, 16 adds 12.5%, so power 1600 becomes 1800.
        power += ((power * angleBonus) >> 7);

        if (GameScreen.autoPlay2 && cooldownLeft >= 15) {
            if (GameScreen.aimMode == 0) {
                // Adds 15/128, about 11.7%. The later branches add 12, 8 and 6 over 128.
                power += (power * 15) >> 7;
            } else if (GameScreen.aimMode == 1) {
                power += (power * 12) >> 7;
            } else if (GameScreen.aimMode == 2) {
                power += (power * 8) >> 7;
            } else power += (power * 6) >> 7;
        }

        boolean arrowShot = false;
        if (GameScreen.gameMode == 5) {
            if (cooldownLeft >= 15) GameScreen.byteQ5 += 10;
            if (Math.abs(GameScreen.random.nextInt() % 100) < GameScreen.byteQ5) {
                GameScreen.addFuel();
                arrowShot = true;
                rnd = 35 + Math.abs(GameScreen.random.nextInt() % 28);
                direction = rnd;
                if (direction > 45)
                    powerRange2 -= 200;
                else
                    powerRange2 += 50;
            } else {
                GameScreen.computeFuel();
                direction = Math.abs(GameScreen.random.nextInt() % 128);
            }
            // This replaces the power built above, so angleBonus and the auto-play boosts do not
            // apply in mode 5. powerRange2 >> 1 must be nonzero here, or the modulo throws.
            power = minPower + Math.abs(GameScreen.random.nextInt() % (powerRange2 >> 1));
        }

        // Replays the previous shot, whose values the three assignments below always store.
        if (GameScreen.flagY) {
            power = GameScreen.activeTab;
            direction = GameScreen.counterAP2;
            angle2 = GameScreen.activeSlot;
        }
        GameScreen.activeTab = power;
        GameScreen.counterAP2 = direction;
        GameScreen.activeSlot = angle2;
        int backupX = posX;
        int backupY = posY;
        int backupDamping = cooldown2;
        // trial flight from a fixed spot to find where the shot ends up
        posX = 80640;
        posY = 57600;
        cooldown2 = 1920;
        int finalPower = applyPower(power);
        simulatePath();

        if (GameScreen.gameMode == 5) {
            int tile = GameScreen.classifyPoint(targetX, targetY);
            if (tile == 127 && arrowShot) {
                if (direction < 10) direction = 10 + GameScreen.random.nextInt() % 30;
                // Raises power in steps of 100 and re-simulates until the landing point is below
                // -3000 from the bottom curve.
                while (GameScreen.distanceToBottomCurve(aimX2, aimY2) >= -3000) {
                    power += 100;
                    applyPower(power);
                    simulatePath();
                }
                // nextInt % 100 lies in -99..99, so the final extra is -49..149.
                power += 50 + (GameScreen.random.nextInt() % 100);
                finalPower = applyPower(power);
                simulatePath();
            } else if (tile == 0 && !arrowShot) {
                while (GameScreen.distanceToTopCurve(aimX2, aimY2) <= 512) {
                    power -= 50;
                    applyPower(power);
                    simulatePath();
                }
                // Removes 1..99 more, because nextInt % 50 lies in -49..49.
                power -= 50 + (GameScreen.random.nextInt() % 50);
                finalPower = applyPower(power);
                simulatePath();
            }
        }
        posX = backupX;
        posY = backupY;
        cooldown2 = backupDamping;

        // The trial velocity rotated by 90 degrees. After normalising it, findNearestTarget uses a
        // dot product with it as distance from the shot line.
        cursor[0] = velY;
        cursor[1] = -velX;
        normalizeVector(cursor);

        GameScreen.activeActor = this;
        facingRight = angle2 > 0;
        // Angles within ±32 and beyond ±96 pick the camera and ball positions. Auto-play always
        // uses ball x 20992.
        if (angle2 < 32 && angle2 > -32) {
            GameScreen.cameraTargetX = 11264;
            GameScreen.ballX = 20992;
        } else if (angle2 > 0) {
            if (angle2 < 96) {
                GameScreen.cameraTargetX = 4480;
                GameScreen.ballX = 20992;
            } else {
                GameScreen.cameraTargetX = 4480;
                GameScreen.ballX = 13056;
            }
        } else {
            if (angle2 > -96) {
                GameScreen.cameraTargetX = 18048;
                GameScreen.ballX = 20992;
            } else {
                GameScreen.cameraTargetX = 18048;
                GameScreen.ballX = 13056;
            }
        }
        if (GameScreen.autoPlay2) GameScreen.ballX = 20992;
        lastId = -1;

        // Saves the trial velocities before velX/velY are rebuilt from the chosen angle and
        // finalPower.
        shotVelX = velX;
        shotVelY = velY;
        shotVelZ = anchorVel;

        int chosenPower = finalPower;
        int chosenAngle = angle2;

        // The tables are scaled so that >> 16 turns product into velocity.
        velX = (sinFromTable(chosenAngle) * chosenPower) >> 16;
        velY = -((cosFromTable(chosenAngle) * chosenPower) >> 16);

        // Mirrors the same way as applyPower, so the real shot matches its trial.
        if (direction >= 128) velX = -velX;

        // Vibration happens only in auto-play, with byteR5 set and power above 1800.
        if (GameScreen.byteR5 != 0 && GameScreen.autoPlay2 && power > 1800) vibrate2();
    }


    public static void vibrate2() {
        Display.getDisplay(GloftBB07.midlet).vibrate(300);
    }

    /**
     * Splits pow by direction into a ground part (returned, and spread along angle2 into
     * velX/velY) and a vertical part in anchorVel.
     */
    private int applyPower(int pow) {
        int ret = pow;
        ret = (cosFromTable(direction) * ret) >> 16;

        velX = (sinFromTable(angle2) * ret) >> 16;
        velX = (velX << 7) / 128;

        velY = -((cosFromTable(angle2) * ret) >> 16);
        velY = (velY << 7) / 128;

        anchorVel = (sinFromTable(direction) * pow) >> 16;

        if (direction >= 128) velX = -velX;
        return ret;
    }

    /**
     * The screen is 176 by 204. Actors with a nonzero type get a 30 margin on every side.
     */
    public final boolean isOnScreen() {
        int buffer = 0;
        if (actorType != 0) buffer = 30;
        return attributes[2] >= -buffer && attributes[2] <= 176 + buffer &&
               attributes[3] >= -buffer && attributes[3] <= 204 + buffer;
    }

    /**
     * Steps the flight with gravity 50 per tick on anchorVel, using cooldown2 as height. The loop
     * always ends once height goes below 0, or earlier near the target outside mode 5. All motion
     * state is restored afterwards; only targetX/Y, aimX2/Y2, cursorX/Y, ticks and distance keep
     * results.
     */
    private void simulatePath() {
        int backupX = velX;
        int backupY = velY;
        int backupDamping = anchorVel;
        int backupPosX = posX;
        int backupPosY = posY;
        int backupCooldown2 = cooldown2;
        GameScreen.counterAK = posX >> 7;
        GameScreen.ballCount2 = posY >> 7;
        int pathBlocked = 0;
        ticks = 0;

        while (true) {
            ticks++;
            anchorVel -= 50;

            posX += velX;
            posY += velY;
            cooldown2 += anchorVel;

            if (GameScreen.gameMode != 5 && isNearTarget()) {
                followPath();
                aimX2 = posX;
                aimY2 = posY;
                break;
            }
            if (cooldown2 < 0) {
                aimX2 = posX;
                aimY2 = posY;
                break;
            } else
            // first tick of the descent at or below height 2133
            if (anchorVel < 0 && cooldown2 <= 2133 && pathBlocked == 0) {
                pathBlocked = ticks;
                cursorX = posX;
                cursorY = posY;
            }
        }
        // If the flight never reached that height while descending, the stop point is used
        // instead.
        if (pathBlocked == 0) {
            cursorX = aimX2;
            cursorY = aimY2;
        }
        targetX = posX;
        targetY = posY;

        velX = backupX;
        velY = backupY;
        anchorVel = backupDamping;
        posX = backupPosX;
        posY = backupPosY;
        cooldown2 = backupCooldown2;

        // Measured after the restore, so the distance is from the start point, in whole units.
        int xb = (targetX >> 7) - (posX >> 7);
        int yb = (targetY >> 7) - (posY >> 7);
        distance = isqrt(xb * xb + yb * yb);
    }

    public static int getPrimaryRating() {
        // Auto-play uses entries 0..7 and the other side uses 8..15, two per aimMode. For example,
        // aimMode 2 without auto-play reads 12 (primary) and 13 (secondary).
        return GameScreen.tempoTable[(GameScreen.autoPlay2 == true ? 0 : 8) + (GameScreen.aimMode << 1)];
    }


    public static int getSecondaryRating() {
        return GameScreen.tempoTable[(GameScreen.autoPlay2 == true ? 0 : 8) + (GameScreen.aimMode << 1) + 1];
    }

    private int getRating() {
        if (actorType <= 6) return getPrimaryRating();
        else
            return getSecondaryRating();
    }

    /**
     * Does nothing in auto-play.
     */
    public final void aimAtTarget() {
        if (!GameScreen.autoPlay2) {
            Actor activeUnit;


            GameScreen.actionIndex = 0;
            GameScreen.clearSelections();
            GameScreen.flagsArray[13] = 5;

            activeUnit = findNearestTarget(1, 6);

            if (activeUnit.canReachTarget()) {
                GameScreen.actionIndex = activeUnit.actorType;
            } else if (aimX2 <= GameScreen.getHorizon() || (aimX2 >= 0 && aimX2 < 1260 && aimY2 < 564 && GameScreen.classifyPoint(aimX2, aimX2) != 1)) {
                // distance << 7 > 24795 means distance is 194 or more whole units.
                activeUnit = distance << 7 > 24795 ? GameScreen.nearestUnitTo(cursorX, cursorY, 7, 9) : findNearestTarget(7, 9);
                GameScreen.moveCameraTo(cursorX - activeUnit.posX, cursorY - activeUnit.posY, activeUnit, false);
            } else {
                activeUnit = this;
                GameScreen.activeActor = this;
                GameScreen.dirty2 = true;
            }
            // Only difficulty 0 marks the chosen unit as landed.
            if (activeUnit.actorType != 0)
                if (GameScreen.difficultyLevel == 0) {
                    activeUnit.landed = true;
                    activeUnit.bounceCount = 1;
                }
        }

    }

    /**
     * Near (distance up to 381) counts as reachable unless direction > 28 at exactly 381.
     * Otherwise flee() runs and state changes before the answer is known.
     */
    private boolean canReachTarget() {
        if (direction > 28 && player.distance >= 381) return false;

        else if (player.distance <= 381)
            return true;
        else {
            flee();
            state = 0;
            stateFlags = 16;

            int arrivalTicks = 5;

            if (player.velY != 0) {
                // For example, targetY 51200 with velY 100 gives 5 + 64 = 69 ticks, which must be
                // at least the trial's ticks.
                int yDist = 57600 - targetY;
                arrivalTicks += Math.abs(yDist / player.velY);
            }

            if (arrivalTicks < ticks)
                return false;
            else return true;
        }

    }

    /**
     * Picks the unit closest to the shot line by |dot(cursor, offset)|. Index 2 is skipped, and
     * every other unit in from..to must be non-null.
     */
    private static Actor findNearestTarget(int from, int to) {
        int minDist = 0x7fffffff;
        int squareDist = 0;
        Actor activeUnit = null;
        int[] a2 = new int[2];
        for (int xx1 = from; xx1 <= to; xx1++) {
            if (xx1 != 2) {
                Actor u = GameScreen.units[xx1];
                a2[0] = u.posX - player.posX;
                a2[1] = u.posY - player.posY;

                if ((squareDist = Math.abs(dotProduct(cursor, a2))) < minDist) {
                    minDist = squareDist;
                    activeUnit = u;
                }
            }
        }
        return activeUnit;
    }

    /**
     * Speed is scaled per type in 1/128 steps: 75 is about 0.59, 110 about 0.86 and 132 about
     * 1.03.
     */
    private void setStepVector(int speed) {
        long dist2 = speed;
        switch (actorType) {
        default:
            break;

        case 0:
            dist2 = (speed * 128) >> 7;
            break;

        case 1:
        case 2:
            dist2 = (speed * 128) >> 7;
            break;

        case 4:
        case 6:
            dist2 = (speed * 75) >> 7;
            break;

        case 3:
        case 5:
            dist2 = (speed * 110) >> 7;
            break;

        case 7:
        case 8:
        case 9:
            dist2 = (speed * 128) >> 7;
            break;

        case 10:
        case 11:
        case 12:
        case 13:
            dist2 = (speed * 132) >> 7;
            break;
        }
        int xb = (targetX >> 7) - (posX >> 7);
        int yb = (targetY >> 7) - (posY >> 7);
        // x counts half and y about 1.17. For example, a gap of 100 by 40 becomes 50 by 46, so the
        // distance is 67.
        xb = (xb * 64) >> 7;
        yb = (yb * 150) >> 7;
        distance = isqrt(xb * xb + yb * yb);

        if (distance == 0) {
            velX = 0;
            velY = 0;
            ticks = 0;
        } else {
            distance = (distance << 7);
            // A 16.16 fraction of the full offset per tick. The scaled speed must be nonzero
            // whenever distance is nonzero.
            ticks = (int) ((dist2 << 16) / distance);
            velX = (ticks * (targetX - posX)) >> 16;
            velY = (ticks * (targetY - posY)) >> 16;
            ticks = (int) (distance / dist2);

            distance = distance >> 7;
        }
    }

    private static int calcDistanceScale(int distance) {
        // distance must be 1..73309, so that y stays nonzero. For example, 100 gives y = 733 and a
        // result of 8320*58/733 = 658.
        long y = 387072000L / (distance * 5280);
        return (int) (8320 * (GameScreen.aimMode >= 2 ? 53 : 58) / y);
    }

    /**
     * Boxes reach 768 (6 units) around each centre, so centres up to 1536 apart on both axes
     * overlap. Index 0 or below never does.
     */
    private boolean overlapsBox(int index) {
        if (index > 0) {
            int[] rectA = new int[4];
            int[] rectB = new int[4];
            rectA[0] = posX - 768; // x1
            rectA[1] = posY - 768; // y1
            rectA[2] = posX + 768; // x2
            rectA[3] = posY + 768; // y2

            rectB[0] = GameScreen.units[index].posX - 768; // x1
            rectB[1] = GameScreen.units[index].posY - 768; // y1
            rectB[2] = GameScreen.units[index].posX + 768; // x2
            rectB[3] = GameScreen.units[index].posY + 768; // y2
            if ((rectA[0] <= rectB[2]) && (rectA[2] >= rectB[0]) &&
                (rectA[1] <= rectB[3]) && (rectA[3] >= rectB[1])) {
                return true;
            }
        }
        return false;
    }

    public final int getChainLevel() {
        if (currentLevel == 4 && fieldN == 1) return 1;
        else if (currentLevel == 1 && GameScreen.countRanksBelow(this) > 0) return 2;
        else if (currentLevel == 2 && GameScreen.countRanksBelow(this) > 1) return 3;
        else if (currentLevel == 3 && GameScreen.countRanksBelow(this) > 2) return 4;
        return 0;

    }

    /**
     * Each pocket is an open box 1024 wide (8 units). The boxes do not overlap, so the order of
     * the tests does not matter.
     */
    public final int getPocketIndex() {
        if (posX < 108800 && posX > 107776 &&
            posY < 48768 && posY > 47744) return 1;
        if (posX < 81152 && posX > 80128 &&
            posY < 39552 && posY > 38528) return 2;
        if (posX < 53504 && posX > 52480 &&
            posY < 48768 && posY > 47744) return 3;
        if (posX < 81152 && posX > 80128 &&
            posY < 58112 && posY > 57088) return 4;

        if (posX < 81152 && posX > 80128 &&
            posY < 48384 && posY > 47360) return 5;

        return 0;
    }

    /**
     * Only the exact values 128, 256, 384 and 512 give a level. Anything else gives 0.
     */
    public final int getPowerLevel() {
        if (power == 128) return 1;
        if (power == 256) return 2;
        if (power == 384) return 3;
        if (power == 512) return 4;
        return 0;
    }
}
