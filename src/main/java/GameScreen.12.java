import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {
    public static Object[] resourceTable;
    private static Player player;

    public static int frameCount;

    public static int drawCounter;

    public static int coins;
    private static int busyTimer;

    public static Graphics offscreenGraphics;

    public static int originX;
    public static int originY;
    public static int cameraX;
    public static int cameraY;
    public static int[][] buttonRects = {{1536, 29696}, {53760, 12288}, {107520, 12288}, {159744, 29696}};
    public static int stepCounter;
    public static int cursor2;
    public static int timer;
    public static Actor playerSprite;
    public static Actor focusActor;
    public static int cameraY2;
    public static Sprite[] sprites = new Sprite[36];
    public static int animTimer;
    public static int pendingAction3 = -1;
    public static int gameMode;
    public static boolean summaryShown;
    public static boolean needsRedraw;
    public static Actor targetActor;
    public static short[][] unitStats;
    public static short[][] playerStats;
    public static String[] labels;
    public static String[] textTable;
    public static byte[] avatarIndices = new byte[2];
    public static byte[][] equipSlots;
    public static int anchorY;
    public static int rightIndex;
    public static int leftIndex;
    public static boolean running = true;
    public static int[] indexArrayA;
    public static byte[] currentPlayer;
    public static byte[] cursorPos = {18, 25};
    public static int counterV;
    public static int counterW;
    public static int bonus;
    public static int[] flagsArray;
    public static byte themeRolled = 0;
    public static int counterAP;
    public static int counterAQ;
    public static short[][] batterStats;
    public static int capacity;
    public static int maxTurns;
    public static short[] scores;
    public static byte[] byteH;
    public static int[] savedInputState = new int[5];
    private static int bufferedKey;
    public static int counterAY2;
    public static int currentGroupIndex;
    public static Graphics graphics;
    public static Random random;
    public static byte screenType;

    private static void drawTeamPanel(int side, int rowOffset, boolean showTrail) {
        resetTextMetrics();
        int trailRow = -1;
        int trailOffset = 0;

        // Anchor 20 is TOP | LEFT.
        graphics.drawImage((Image) resourceTable[26], side, rowOffset, 20);
        if (showTrail) {
            trailRow = focusActor.state;
            // Gives a bounce of 0,1,2,1,0 for stepCounter 0 through 4, used to nudge the
            // highlighted arrow.
            trailOffset = stepCounter > 2 ? 2 - (stepCounter - 2) : stepCounter;
        }

        // findLaneIndex returns 8 when that direction has nothing, and then no arrow or label is
        // drawn.
        int index = findLaneIndex(1, currentGroupIndex);
        if (index != 8) {
            // The panel is anchored at x 121 when cooldownLeft is 0, otherwise at x 10.
            drawTriangleArrow((playerSprite.cooldownLeft == 0 ? 121 : 10) + 22, 132 - (trailRow == index ? trailOffset : 0), 6, 0, 0,
                    trailRow == index ? 16755268 : 16777215, true);
            drawText((trailRow == index ? "^" : "") + getString(12255254 + index), (playerSprite.cooldownLeft == 0 ? 121 : 10) + 22 + 1, 136, 2, 1, graphics);
        }

        index = findLaneIndex(2, currentGroupIndex);
        if (index != 8) {
            drawTriangleArrow((playerSprite.cooldownLeft == 0 ? 121 : 10) - 2 - (trailRow == index ? trailOffset : 0), 156, 6, 3, 0,
                    trailRow == index ? 16755268 : 16777215, true);
            drawTextAligned((trailRow == index ? "^" : "") + getString(12255254 + index), (playerSprite.cooldownLeft == 0 ? 121 : 10) + 2, 157, 2, 0, true);
        }

        index = findLaneIndex(3, currentGroupIndex);
        if (index != 8) {
            drawTriangleArrow((playerSprite.cooldownLeft == 0 ? 121 : 10) + 45 + 1 + (trailRow == index ? trailOffset : 0), 156, 6, 1, 0,
                    trailRow == index ? 16755268 : 16777215, true);
            drawTextAligned((trailRow == index ? "^" : "") + getString(12255254 + index), (playerSprite.cooldownLeft == 0 ? 121 : 10) + 45 - 2, 157, 2, 2, true);
        }

        index = findLaneIndex(4, currentGroupIndex);
        if (index != 8) {
            drawTriangleArrow((playerSprite.cooldownLeft == 0 ? 121 : 10) + 22, 180 + (trailRow == index ? trailOffset : 0), 6, 2, 0,
                    trailRow == index ? 16755268 : 16777215, true);
            drawText((trailRow == index ? "^" : "") + getString(12255254 + index), (playerSprite.cooldownLeft == 0 ? 121 : 10) + 22 + 1, 168, 2, 1, graphics);
        }
    }

    private static void drawStatBar(int x, int y, int width, int height) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0x0);
        graphics.fillRect(x, y, width, height);

        // Filled length is stat 25 out of five times stat 6, over the inner width. For example,
        // width 50 with stats 30 and 10 gives 30*48/50 = 28 pixels. Stat 6 must be nonzero.
        int remaining = playerStats[currentGroupIndex][25] * (width - 2) / (playerStats[currentGroupIndex][6] * 5);
        int[] palette = {0xED1455, 0xFDAA59, 0xE4E542, 0x17CF59, 0xFF0000, 0x00FF00, 0x0000FF};
        // Each band covers a third of the bar, so 28 pixels with width 50 draws 16 columns from
        // the first palette pair, then 12 from the second.
        int segment = (width - 1) / 3;

        int paletteIndex = 0;
        // Each band starts at the next palette pair, continuing where the previous band ended.
        while (remaining > 0) {
            int from = palette[paletteIndex];
            int to = palette[paletteIndex + 1];
            paletteIndex++;

            int drawn = fillColorBands(x + 1, y + 1, height - 2, remaining, segment, from, to);
            remaining -= drawn;
            x += drawn;
        }
    }

    /**
     * Fills up to segment one-pixel columns, fading from one colour toward the other.
     */
    private static int fillColorBands(int x, int y, int height, int remaining, int segment, int from, int to) {
        int count = Math.min(remaining, segment);

        int r1 = (from & 0xFF0000) >> 16;
        int g1 = (from & 0xFF00) >> 8;
        int b1 = from & 0xFF;

        int r2 = (to & 0xFF0000) >> 16;
        int g2 = (to & 0xFF00) >> 8;
        int b2 = to & 0xFF;

        // The per-column step is truncated toward zero, so a band may stop short of the target
        // colour. segment must be nonzero, so the bar width must be at least 4.
        int dr = (r2 - r1) / segment;
        int dg = (g2 - g1) / segment;
        int db = (b2 - b1) / segment;

        for (int i = 0; i < count; i++) {
            graphics.setColor(r1 << 16 | g1 << 8 | b1);
            graphics.fillRect(x + i, y, 1, height);

            r1 += dr;
            g1 += dg;
            b1 += db;

            // Clamp each channel to 0–255 so a stepped channel never spills into its neighbour
            // when repacked.
            if (r1 < 0) {
                r1 = 0;
            }
            if (g1 < 0) {
                g1 = 0;
            }
            if (b1 < 0) {
                b1 = 0;
            }

            if (r1 > 255) {
                r1 = 255;
            }
            if (g1 > 255) {
                g1 = 255;
            }
            if (b1 > 255) {
                b1 = 255;
            }
        }

        // Returns how many columns were filled (at most segment) so the caller can advance x and
        // shrink what is left.
        return count;
    }

    private static void drawTeamCard(int side, int y, int index) {
        if (!running) {
            return;
        }

        // Both bounds are constants here: offset is always 25 and x is always 0, so the card is
        // always 54 pixels tall.
        int offset = Math.min(5 * Math.max(90, 0), 25);
        int x = Math.max(-904, 0);
        int cardX = index == 0 ? 80 - side + x : side - x;
        int cardY = y + 0;
        int height = 29;

        if (x == 0) {
            height += offset;
        }

        drawSlot(graphics, cardX, cardY, 96, height, 0, true);

        int actorIndex = playerSprite.unitIndex;
        drawPlayerRow(graphics, cardX + 5, cardY + 14 - 7, anchorY, "" + (playerSprite.lastDamage + 1) + "-" + labels[playerSprite.unitIndex], 5);

        String name;
        short attack;
        int defense;
        if (gameMode >= 2) {
            name = formatScore(actorIndex);
            attack = batterStats[actorIndex][6];
            defense = batterStats[actorIndex][7];
        } else {
            name = formatScore(actorIndex);
            attack = unitStats[actorIndex][0];
            defense = unitStats[actorIndex][1] & 0xFF;
        }

        graphics.setClip(cardX + 0, cardY + 21 - 1, 96, offset);
        drawLabelValue(graphics, cardX + 5, cardY + 21, 0, 12189715, name);
        drawLabelValue(graphics, cardX + 34, cardY + 21, 0, 12189716, Integer.toString(attack));
        drawLabelValue(graphics, cardX + 63, cardY + 21, 0, 12189717, Integer.toString(defense));
    }

    private static void drawComingUp(int change) {
        graphics.setClip(88 - 33, 68 - 21, 66, 21);
        drawBox(0);

        int slot = currentPlayer[anchorY] + change;

        // Slots 0–8 wrap forward past the end, e.g. 8 + 1 becomes 0. Going below 0 stops at 0
        // rather than wrapping.
        if (slot > 8) {
            slot -= 9;
        } else if (slot < 0) {
            slot = 0;
        }

        // labels holds 20 entries per side, so side 1 starts at index 20.
        int playerIndex = anchorY * 20 + equipSlots[anchorY][slot];
        drawTextAligned("^COMING UP|~" + labels[playerIndex], 88, 68 - 11, 2, 1, true);
    }

    private static void drawBracket(int x, int y) {
        graphics.setColor(0xFFFFFF);
        busyTimer = 2;

        // half is (capacity - 2) / 2, e.g. capacity 7 gives column 2 as the current one.
        int half = capacity - 1 - 1 >> 1;
        int i = Math.min(half, 9);
        int unit = i + 1;
        int total = 0;
        int width = 0;

        // fit as many columns as the 120 pixel wide bracket holds, counting back from the current one
        while (unit > 0) {
            width = Math.max(2 + Math.max(measureText("" + byteH[(unit - 1) * 2]), measureText("" + byteH[((unit - 1) * 2) + 1])) + 1, 12);
            if (width + total <= 160 - 40) {
                total += width;
                unit--;
            } else {
                break;
            }
        }

        // Every column from 0 fitted, so leftover width is spread as extra empty 12-pixel columns.
        // Unless maxTurns is 9, they are capped so no column past maxTurns - 1 appears.
        if (unit == 0) {
            int extra = (160 - 40 - total) / 12;
            if (maxTurns != 9) {
                extra = Math.min(extra, Math.max(0, maxTurns - half - 1));
            }
            i += extra;
            total += extra * 12;

            if (maxTurns == 9 && half < 9) {
                i--;
                total -= 12;
            }
        }

        // Centres the columns inside the 120-pixel area.
        x += (160 - 40 - total >> 1) - 0;
        final int left = x;
        int teamPos = unit;
        // From here unit indexes byteH, which holds two entries per column: row one at 2*col, row
        // two at 2*col+1.
        unit <<= 1;

        for (; teamPos <= i; teamPos++) {
            width = Math.max(2 + Math.max(measureText("" + byteH[teamPos << 1]), measureText("" + byteH[(teamPos << 1) + 1])) + 1, 12);
            // The current column shows its number with a leading "^". Other columns are numbered
            // only below 10.
            String en1 = teamPos == Math.min(half, 9) ? "^" + (half + 1) : teamPos < 9 ? "~" + (teamPos + 1) : "";
            drawText(en1, x + 1 + (width - 1 >> 1), y - 9 - 1, 2, 1, graphics);
            if ((unit < capacity - 1) && (unit < byteH.length)) {
                drawText(byteH[unit] + "", x + 1 + (width - 1 >> 1), y + 2, 2, 1, graphics);
                // Earlier columns always show their second row. The last column shows it only when
                // capacity is odd.
                if (((teamPos < i) && (unit + 1 < capacity - 1))
                        || ((teamPos == i) && (capacity % 2 == 1))) {
                    drawText(byteH[unit + 1] + "", x + 1 + (width - 1 >> 1), y + 12 + 2, 2, 1, graphics);
                }
            }

            graphics.setClip(0, 0, 176, 204);
            graphics.drawRect(x + 0, y + 0, width, 24);
            x += width;
            unit += 2;
        }

        graphics.drawLine(left, y + 12 + 0, left + total, y + 12 + 0);

        final String awayName = textTable[leftIndex];
        final String homeName = textTable[rightIndex];
        String awayFmt = awayName;
        String homeFmt = homeName;
        if (screenType == 59 || screenType == 60) {
            if (cursorPos[leftIndex] == counterAY2) {
                awayFmt = "^" + awayName;
            } else if (cursorPos[rightIndex] == counterAY2) {
                homeFmt = "^" + homeName;
            }
        } else if (leftIndex == 0) {
            awayFmt = "^" + awayName;
        } else {
            homeFmt = "^" + homeName;
        }
        drawText(awayFmt, left - 2, y + 0 + 2, 2, 2, graphics);
        drawText(homeFmt, left - 2, y + 12 + 2, 2, 2, graphics);

        drawText("T", left + total + 10, y - 9 - 1, 2, 1, graphics);
        drawText(scores[leftIndex] + "", left + total + 10, y + 2, 2, 1, graphics);
        drawText(scores[rightIndex] + "", left + total + 10, y + 12 + 2, 2, 1, graphics);
    }

    private static void drawRoundSummary(int y) {
        graphics.setClip(0, 0, 176, 204);

        if (y == 0) {
            // Round is (capacity + 1) / 2, and the parity of capacity picks the first or second
            // string: capacity 5 gives round 3 with the odd-case string.
            int round = capacity + 1 >> 1;
            final String fmt = "^" + ((capacity & 1) == 0 ? getString(12255238) : getString(12255239)) + " " + getString(12255240) + " " + round + ordinalSuffix(round) + " " + getString(12189703);
            drawLabeledSlot(graphics, 0, 0, 176, 80, 0, fmt, 1, true);
        } else {
            drawLabeledSlot(graphics, 0, 0 - 3, 176, 78 + 11, 0, getString(12255242), 1, true);
            drawBracket(0 + 30, 0 + 40);
        }

        needsRedraw = true;
    }

    private static void drawTeamBadge(Graphics graphics, int x, int y, int cellw, int lines, int tableIndex) {
        graphics.setClip(0, 0, 176, 204);
        final Actor actor = findUnitByRank(tableIndex, null);

        if (actor != null) {
            final int value = 12;
            int rowY = y;
            drawFrame(graphics, x, y, value * 3, value * 3);

            // 3x3 tiles of the badge
            for (int row = 0; row < 3; row++, rowY += value) {
                int colX = x;
                for (int col = 0; col < 3; col++, colX += value) {
                    drawTile(cellw + col, lines + row, graphics, colX, rowY);
                }
            }

            graphics.setClip(0, 0, 176, 204);
            resetTextMetrics();

            if (!summaryShown) {
                String en = getString(12255263);
                String msg = tableIndex == 1 ? en + " ^#" : (tableIndex == 2 ? en + " ^0" : en + " ^*");
                drawText(msg, x + value * 3 / 2, y + value * 3 - 9, 2, 1, graphics);
            }
        }
    }

    private static void drawAvatarSprite(int rank, int avatarX0, int avatarY0, int poseX, int poseY, int x, int y) {
        final Actor unit;

        if ((unit = findUnitByRank(rank, null)) == null) {
            return;
        }

        drawBufferRegion(graphics, x - 2, y - 2, 40, 40, 0, 0);
        {
            final int directionX = unit.posX - (avatarX0 - poseX);
            final int directionY = unit.posY - (avatarY0 - poseY);

            // Clears attribute 11 before positioning and drawing.
            unit.attributes[11] = 0;
            setClipRect(x - cameraX + 1, y - cameraY, 36, 35);

            if (unit.state == 3) {
                unit.updateSprite();
            }

            // Positions are fixed-point with 7 fractional bits. Shifting right by 7 gives whole
            // pixels.
            setSpritePosition(unit.attributes, (directionX >> 7), (directionY >> 7));
            updateAndDrawSprite(unit.attributes, graphics);
        }
    }

    private static void drawBannerSet() {
        drawTeamBadge(offscreenGraphics, 64 + 64, 10 + 9, 34 + 17 * 2, 24 + 5, 1);
        drawTeamBadge(offscreenGraphics, 72, 10 + 9, 17 * 3, 24, 2);
        drawTeamBadge(offscreenGraphics, 16, 10 + 9, 17 * 2, 24 + 6, 3);
    }

    private static void drawAvatarSet() {
        drawAvatarSprite(1, 0x1A700, 0xBC80, 0x4E80, 0x1780, 64 + 64, 10 + 9);
        drawAvatarSprite(2, 0x13B00, 0x9880, 0x2D80, 0x1100, 64 + 8, 10 + 9);
        drawAvatarSprite(3, 0xCF00, 0xBC80, 0x0C80, 0x1100, 64 - 8 * 6, 10 + 9);
    }

    private static void drawPlayerMenu(boolean isMatchMenu) {
        final int x = 88 + 0;
        int y = 51;
        int extra = 0;
        int index = 0;

        if (isMatchMenu) {
            if (timer == 3) {
                drawStage(graphics, 176, 204);
            } else {
                drawHud(false);
            }
            y += 51;
            extra = 19;
            index = savedInputState[0];
        } else {
            y += 59;
            // Menus without a match are looked up as resource 196 plus the buffered key.
            index = 196 + bufferedKey;
        }

        final String[] rows = (String[]) resourceTable[index];
        int height = 24 + extra;

        for (int i = 1; i < rows.length; i++) {
            // The title row adds nothing here. Empty rows take 8 pixels and text rows 11.
            height += (rows[i].length() == 0 ? 8 : 11);
        }

        final int boxTop = y;
        // Centres the text block on y, e.g. height 57 moves the top up by 20.
        final int boxY = boxTop - (height - 16 >> 1);
        drawSlot(graphics, x, boxTop, 170, height, 3, true);

        resetTextMetrics();
        drawText(rows[0], x, boxY, 2, 1, graphics);

        y = boxY + 8;
        for (int i = 1; i < rows.length; i++) {
            drawText(rows[i], x, y, 2, 1, graphics);
            y += rows[i].length() == 0 ? 8 : 11;
        }

        if (isMatchMenu) {
            drawText(getString(12255280), x + 2, 102 + (height >> 1) - 11 - 9, 2, 1, graphics);
        }

        drawPanelContent(boxY, index);
    }

    private static void drawPanelContent(int top, int index) {
        if (index == 202) {
            setSpritePosition(flagsArray, (88 + 0), top + 20 + 29);
            // Alternates the frame every two calls: 0,0,1,1,…
            drawSprite(flagsArray, (stepCounter++ & 3) < 2 ? 0 : 1, false, graphics);
        } else if (index == 200) {
            sprites[6].paintAt(graphics, 0, 80, top + 2 + 13, 0);
        } else if (index == 206) {
            setSpritePosition(indexArrayA, (88 + 0) - 17, top + 20 + 29);
            updateAndDrawSprite(indexArrayA, graphics);

            if (indexArrayA[7] == 0) {
                drawText(getString(12189733), 88, top + 20 - 1, 2, 1, graphics);
            } else if (indexArrayA[7] <= 9) {
                drawText(getString(12189734), 88, top + 20 - 1, 2, 1, graphics);
                drawText(getString(12189730), 88, top + 87 + 9, 2, 1, graphics);
                drawText(getString(12189731), 88, top + 87 + 9 + 11, 2, 1, graphics);
            } else if (indexArrayA[7] <= 14) {
                drawText(getString(12189735), 88, top + 20 - 1, 2, 1, graphics);
                drawText(getString(12189730), 88, top + 87 + 9, 2, 1, graphics);
                drawText(getString(12189732), 88, top + 87 + 9 + 11, 2, 1, graphics);
            }
        } else if (index == 197) {
            int[] circle = playerSprite.attributes;
            // Clears bit 0 of attribute 8 before drawing.
            circle[8] &= 1 ^ 0xFFFFFFFF;

            setSpritePosition(circle, 42, top + 64);
            graphics.setClip(8, top, 160, 204);
            updateAndDrawSprite(circle, graphics);

            if (circle[7] == 0) {
                drawTextAligned(getString(12189736), 114, top + 44 + 20 - 20, 2, 1, false);
            } else if (circle[7] < 22) {
                drawTextAligned(getString(12189737), 114, top + 44 + 20 - 20, 2, 1, false);
            } else {
                drawTextAligned(getString(12189738), 114, top + 44 + 20 - 20, 2, 1, false);
            }
        } else if (index == 201) {
            graphics.setClip(0, 0, 176, 204);
            final Image pad = ((Image) resourceTable[25]);
            graphics.drawImage(pad, 88 - 25, top + 12, 20);
            // mirrored copy of the pad image for the right half
            graphics.drawRegion(pad, 0, 0, 25, 50, 2,
                    88, top + 12, 20);

            drawText("^2", 76, top + 12 + 0, 2, 1, graphics);
            drawText("^8", 100, top + 12 + 40, 2, 1, graphics);
            drawText("^4", 88 - 27, top + 12 + 20, 2 | 0, 2, graphics);
            drawText("^6", 88 + 27, top + 12 + 20, 2, 0, graphics);
        }
    }

    private static void applyTheme(int mode) {
        if (mode == 3 && themeRolled == 1) {
            // After the first roll this yields -1 to 2. -1 falls through to the time-of-day
            // default.
            mode = -1 + Math.abs(random.nextInt() % (5 - 1));
        } else if (mode == 3) {
            themeRolled = 1;
            mode = 0;
        }

        counterV = mode;
        switch (counterV) {
            case 0:
                counterW = 0x3366FF;
                bonus = 0xBBEEFF;
                break;

            case 1:
                counterW = 0x476D8D;
                bonus = 0xFFC861;
                break;

            case 2:
                counterW = 0x222244;
                bonus = 0x225599;
                break;

            default:
                // pick the theme from the local time of day
                final Calendar calendar;
                // Calendar.HOUR runs 0–11, so AM_PM is needed to tell the time of day apart.
                final int hour = (calendar = Calendar.getInstance()).get(Calendar.HOUR);
                final int hourOfDay = calendar.get(Calendar.AM_PM);

                // 6–9 AM or PM selects theme 1. 10–11 AM or 0–5 PM selects theme 0. The rest, 0–5
                // AM and 10–11 PM, selects theme 2.
                if (((hourOfDay == Calendar.AM) && (hour >= 6) && (hour <= 9))
                        || ((hourOfDay == Calendar.PM) && (hour >= 6) && (hour <= 9))) {
                    // The recursive calls pass 0 to 2, which never reach this default again.
                    applyTheme(1);
                } else if (((hourOfDay == Calendar.AM) && (hour > 9))
                        || ((hourOfDay == Calendar.PM) && (hour < 6))) {
                    applyTheme(0);
                } else {
                    applyTheme(2);
                }
                break;
        }
    }

    private static void drawSkyBackground(Graphics graphics, int x, int y) {
        graphics.setColor(counterW);
        graphics.fillRect(x, y, 176, 60);
        fillGradientRect(graphics, x, y + 60, 176, 90, counterW, bonus, 90);

        if (counterV == 2) {
            // fixed seed so the stars stay in place between frames
            final Random random = new Random(-559038737L);

            // Runs 19 times with three stars each, giving 57 stars in the top 150 pixels.
            for (int i = 0x12; i >= 0; --i) {
                graphics.setColor(0xFFFFFF);
                // Math.abs of the remainder keeps the value between 0 and 175, because nextInt may
                // be negative.
                graphics.fillRect(Math.abs(random.nextInt() % 176), y + Math.abs(random.nextInt() % 150), 1, 1);
                graphics.setColor(12632256);
                graphics.fillRect(Math.abs(random.nextInt() % 176), y + Math.abs(random.nextInt() % 150), 1, 1);
                graphics.setColor(8421504);
                graphics.fillRect(Math.abs(random.nextInt() % 176), y + Math.abs(random.nextInt() % 150), 1, 1);
            }
        }
    }

    private static void drawSlot(Graphics g, int anchorX, int anchorY, int width, int height, int anchor, boolean restoreClip) {
        drawSlotBox(g, anchorX, anchorY, width, height, anchor, null, 0, restoreClip);
    }

    private static void drawLabeledSlot(Graphics g, int anchorX, int anchorY, int width, int height, int anchor, String label, int labelAlign, boolean restoreClip) {
        drawSlotBox(g, anchorX, anchorY, width, height, anchor, label, labelAlign, restoreClip);
    }

    private static void drawSpriteSlot(Graphics g, int anchorX, int anchorY, int width, int height, int anchor, Sprite sprite, int frame) {
        // The anchor is resolved here first, so drawSlotBox is passed anchor 0 and does not shift
        // the box again.
        anchorX = alignHorizontal(anchorX, width, anchor);
        anchorY = alignHorizontalAlt(anchorY, height, anchor);

        g.setClip(0, 0, 176, 204);
        drawSlotBox(g, anchorX, anchorY, width, height, 0, null, 0, false);
        g.setClip(0, 0, 176, 204);
        sprite.paintFrame(g, frame, anchorX, anchorY, 0, 0, 0);
    }

    private static void drawSlotBox(Graphics g, int anchorX, int anchorY, int width, int height, int anchor, String label, int labelAlign, boolean restoreClip) {
        anchorX = alignHorizontal(anchorX, width, anchor);
        anchorY = alignHorizontalAlt(anchorY, height, anchor);

        if (restoreClip) {
            g.setClip(anchorX, anchorY, width, height);
        }

        if (label == null) {
            drawBorderBox(g, anchorX + 1, anchorY + (21 - 17), width - 2, height - (32 - 21));
        } else {
            drawBorderBox(g, anchorX + 1, anchorY + 14 + 4, width - 2, height - 25);
            drawTextBar(g, anchorX + 1, anchorY + (21 - 17), width - 2, label, labelAlign);
        }
    }

    private static void drawBorderBox(Graphics g, int anchorX, int anchorY, int width, int height) {
        g.setColor(0xC8B080);
        g.drawRect(anchorX - 1, anchorY - 1, width + 1, height + 1);
        drawClippedBox(g, anchorX, anchorY, width, height);
    }

    private static void drawClippedBox(Graphics g, int x, int y, int width, int height) {
        // The caller's clip is saved and restored so the gradient's own clip does not leak out.
        saveClip(g);
        g.setClip(x, y, width, height);
        fillGradientRect(g, x, y, width, height, 0xF8F0D0, 0xB8A070, 16);
        restoreClip(g);
    }

}
