import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {
    public static int initState;
    public static Object[] resourceTable;
    private static byte[] scratchBytes;
    private static int[] scratchInts;
    private static int frameCounter;
    private static Player musicPlayer2;
    private static int pendingAction2;
    public static int frameCount;
    public static int[][] levelTiles = new int[15][];
    public static int columnCount;
    public static byte dirtyFlag;
    public static int cursorX;
    public static int coins;
    public static Graphics offscreenGraphics;
    public static Image backgroundImage;
    public static int bufferWidth;
    public static int bufferHeight;
    public static int screenMode;
    /**
     * Holds 47 rows of 53 tile bytes (47 * 53 = 2491). Only the left 53 columns are stored, and
     * tileIndex mirrors the rest.
     */
    public static byte[] fieldTileData = new byte[2491];
    public static int cachedX;
    public static int cachedY;
    public static int moveCount;
    public static int ballCount3;
    public static int cameraX;
    public static int cameraY;
    public static int[][] pathTable = computeCurveCoeffs(curveData);
    public static Sprite currentPalette;
    public static int stepCounter;
    public static int gameState;
    public static int timer;
    public static int[] cursor = new int[2];
    /**
     * Six blocks of 65 entries. loadPalette fills blocks 0 and 1 from resources and copies them
     * into blocks 2 to 5.
     */
    public static int[] angleTable = new int[390];
    public static Actor playerSprite;
    public static Actor awayTeam;
    public static Sprite[] sprites = new Sprite[36];
    public static int animTimer;
    public static int pendingAction3 = -1;
    public static boolean isPaused;
    public static int gameMode;
    public static boolean needsRedraw;
    public static int pendingAction = -1;
    public static int bonusCounter;
    public static int cellIndex;
    public static int activeX;
    public static boolean dirty2;
    public static short[][] unitStats;
    public static short[][] playerStats;
    public static byte[] avatarIndices = new byte[2];
    public static byte[][] equipSlots;
    public static byte[][] rosterData;
    public static byte[][] itemBlocks;
    public static byte[] ammo;
    public static int activeTeam;
    public static int anchorY;
    public static int[] pathData;
    public static byte[] currentPlayer;
    public static int countdownTicks;
    public static int aimMode;
    public static boolean bonusActive;
    public static int activeSpriteId;
    public static int[][] layoutRects;
    public static boolean firstRun;
    public static boolean canRedraw = true;
    public static int attackType;
    public static byte defaultTab = 0;
    public static int cardWidth;
    public static int resetCounter;
    public static short[] scores;
    public static Actor activeSprite;
    public static boolean isDialogOpen;
    public static int keyState;
    private static int bufferedKey;
    public static String statusText;
    public static int bestTime;
    public static boolean confirmOpen;
    public static byte[] benchOrder;
    public static byte[] listOffsets;
    public static short[] scrollTop;
    public static short[] cardLimits;
    public static int pickedIndex;
    public static int batterIndex;
    public static boolean ascending;
    public static int cellIndex2;
    public static int awaySide;
    public static byte[] refreshFlags;
    public static Graphics graphics;
    public static Actor[] units;
    public static byte nextState;
    public static byte nextState2;

    /**
     * Keeps a wrapping offscreen tile buffer in step with the camera, then copies the visible w x
     * h window to g.
     */
    private static void drawScrolledView(Graphics g, int w, int h) {
        if (screenMode != 6) {
            setScreenMode(6);
            clearBuffer(-16776961);
            cachedX = -1;
            cachedY = -1;
        }

        // Snaps the camera to the 12-pixel tile grid; for example, cameraX 30 gives mapLeft 24.
        // mapRight is the last tile column that fits in the buffer.
        int mapLeft = cameraX / 12 * 12;
        int mapTop = cameraY / 12 * 12;
        int mapRight = mapLeft + (bufferWidth - 0) - 12;
        int mapBottom = mapTop + (bufferHeight - 0) - 12;

        // The field is 105 columns by 47 rows of 12 pixels, which is 1260 x 564. Stepping back one
        // tile keeps the drawn range inside it.
        if (mapRight >= 1260) {
            mapLeft -= 12;
            mapRight -= 12;
        }
        if (mapBottom >= 564) {
            mapTop -= 12;
            mapBottom -= 12;
        }

        // A full redraw happens when there is no cache yet or the camera jumped further than the
        // buffer holds. Otherwise only the newly exposed strips are drawn.
        if (cachedX < 0 || Math.abs(mapLeft - cachedX) > bufferWidth - 0
                || Math.abs(mapTop - cachedY) > bufferHeight - 0) {
            drawTileRegion(mapLeft, mapTop, mapRight, mapBottom);
            cachedX = mapLeft;
            cachedY = mapTop;
            moveCount = mapRight;
            ballCount3 = mapBottom;
        } else {
            if (cachedX != mapLeft) {
                // Moving right draws from just past the old right edge to the new one. Moving left
                // draws from the new left edge up to the tile before the old one.
                int colStart = (cachedX < mapLeft) ? moveCount + 12 : mapLeft;
                int colEnd = (cachedX < mapLeft) ? mapRight : cachedX - 12;
                drawTileRegion(colStart, mapTop, colEnd, mapBottom);
                cachedX = mapLeft;
                moveCount = mapRight;
            }
            // Columns are updated first, so this row strip uses the new mapLeft..mapRight and also
            // covers the corner both strips share.
            if (cachedY != mapTop) {
                int rowStart = (cachedY < mapTop) ? ballCount3 + 12 : mapTop;
                int rowEnd = (cachedY < mapTop) ? mapBottom : cachedY - 12;
                drawTileRegion(mapLeft, rowStart, mapRight, rowEnd);
                cachedY = mapTop;
                ballCount3 = mapBottom;
            }
        }

        // the buffer wraps around, so the visible area is copied in up to four pieces
        int srcX = cameraX % (bufferWidth - 0);
        int srcY = cameraY % (bufferHeight - 0);
        // Example with bufferWidth 192, cameraX 180 and w 176: srcX is 180 and bufRight is 356 %
        // 192 = 164. Because bufRight is not past srcX, the view is split into 12 pixels from x
        // 180 and 164 pixels from x 0.
        int bufRight = (cameraX + w) % (bufferWidth - 0);
        int bufBottom = (cameraY + h) % (bufferHeight - 0);

        if (bufRight > srcX) {
            if (bufBottom > srcY) {
                drawTileClipped(g, srcX, srcY, w, h, 0, 0);
            } else {
                drawTileClipped(g, srcX, srcY, w, h - bufBottom, 0, 0);
                drawTileClipped(g, srcX, 0, w, bufBottom, 0, h - bufBottom);
            }
        } else if (bufBottom > srcY) {
            drawTileClipped(g, srcX, srcY, w - bufRight, h, 0, 0);
            drawTileClipped(g, 0, srcY, bufRight, h, w - bufRight, 0);
        } else {
            drawTileClipped(g, srcX, srcY, w - bufRight, h - bufBottom, 0, 0);
            drawTileClipped(g, srcX, 0, w - bufRight, bufBottom, 0, h - bufBottom);
            drawTileClipped(g, 0, srcY, bufRight, h - bufBottom, w - bufRight, 0);
            drawTileClipped(g, 0, 0, bufRight, bufBottom, w - bufRight, h - bufBottom);
        }

        // drawTileClipped leaves the clip narrowed, so the shared graphics clip is put back to the
        // full 176 x 204 area.
        graphics.setClip(0, 0, 176, 204);
    }

    /**
     * Draws the whole buffer image offset so that (srcX, srcY) lands on (destX, destY). The clip
     * limits the result to the w x h target.
     */
    private static void drawTileClipped(Graphics g, int srcX, int srcY, int w, int h, int destX, int destY) {
        g.setClip(destX, destY, w, h);
        // In state 8, only rows 80 to 203 of the screen may be drawn.
        if (gameState == 8) {
            g.clipRect(0, 80, 176, 124);
        }
        // 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(backgroundImage, destX - srcX, destY - srcY, 20);
    }

    /**
     * The bounds are map pixels, inclusive, in 12-pixel steps. Buffer positions wrap back to 0 at
     * the buffer width and height.
     */
    private static void drawTileRegion(int colStart, int rowStart, int colEnd, int rowEnd) {
        int y = rowStart % (bufferHeight - 0);
        int x0 = colStart % (bufferWidth - 0);
        int rowIndex = rowStart / 12;
        for (int rowY = rowStart; rowY <= rowEnd; rowY += 12) {
            int x = x0;
            int colIndex = colStart / 12;
            for (int colX = colStart; colX <= colEnd; colX += 12) {
                drawTileAt(colIndex, rowIndex, offscreenGraphics, x, y);
                colIndex++;
                x += 12;
                if (x >= bufferWidth - 0) {
                    x = 0;
                }
            }
            rowIndex++;
            y += 12;
            if (y >= bufferHeight - 0) {
                y = 0;
            }
        }
    }

    private static void drawTileAt(int colIndex, int rowIndex, Graphics g, int x, int y) {
        int tileIndex = tileIndex(rowIndex, colIndex);
        int tileValue = fieldTileData[tileIndex] & 0xFF;
        // Columns from 53 on read mirrored data through tileIndex and are drawn with 0 instead of
        // 1 as the last argument.
        if (colIndex < 53) {
            currentPalette.drawFrame(g, tileValue, x, y, 1);
        } else {
            currentPalette.drawFrame(g, tileValue, x, y, 0);
        }
    }

    private static void initScene() {
        Sprite.setLoadParams(2, 0);
        currentPalette = loadAnimation(210, 0, false);
        currentPalette.mode = 2;
        currentPalette.load();
        Sprite.setLoadParams(2, 4 * 15);
        // Frames 0 to 59 each go through drawFrame once with no Graphics while frameData still
        // exists. frameData is released afterwards.
        for (int k = 0; k < 60; k++) {
            currentPalette.drawFrame((Graphics) null, k, 0, 0, 0);
        }
        currentPalette.frameData = null;
    }

    private static int tileIndex(int i, int i2) {
        // the right half of the field mirrors the left half
        if (i2 >= 53) {
            // Maps column c >= 53 to 104 - c. For example, 53 gives 51, 54 gives 50 and 104 gives
            // 0. Column 52 is the only one not repeated.
            i2 = 53 - (i2 - 51);
        }
        return i * 53 + i2;
    }

    private static void loadPalette() {
        int[] colors = new int[2];
        colors[0] = 120 + avatarIndices[0];
        colors[1] = 120 + avatarIndices[1];
        int i = 0;
        int offset = 0;
        // Both resources are locked before the single loadResources2 call so that they load
        // together. Each is unlocked once its block has been copied.
        lockResource(colors[0]);
        lockResource(colors[1]);
        loadResources2();
        for (i = 0; i < 2; i++, offset += 65) {
            byte[] res = (byte[]) resourceTable[colors[i]];
            // Reads one int per 4 bytes, so each resource can hold at most 65 ints (260 bytes).
            for (int j = 0; j < res.length; j += 4) {
                angleTable[offset + j / 4] = readInt(res, j);
            }
            unlockResource(colors[i]);
        }

        // Blocks 2 and 4 become copies of block 0, and blocks 3 and 5 copies of block 1.
        System.arraycopy(angleTable, 0, angleTable, 130, 65);
        System.arraycopy(angleTable, 0, angleTable, 260, 65);
        System.arraycopy(angleTable, 65, angleTable, 195, 65);
        System.arraycopy(angleTable, 65, angleTable, 325, 65);
        // Entries 34 to 38 of blocks 2 and 3 receive the first five fixed values, and those of
        // blocks 4 and 5 the last five. This is the same offset redrawSprite patches.
        angleTable[164] = -10932204;
        angleTable[165] = -7187416;
        angleTable[166] = -7376821;
        angleTable[167] = -10141923;
        angleTable[168] = -11982575;
        angleTable[294] = -732488;
        angleTable[295] = -2449530;
        angleTable[296] = -7378338;
        angleTable[297] = -9811385;
        angleTable[298] = -11784406;
        angleTable[229] = -10932204;
        angleTable[230] = -7187416;
        angleTable[231] = -7376821;
        angleTable[232] = -10141923;
        angleTable[233] = -11982575;
        angleTable[359] = -732488;
        angleTable[360] = -2449530;
        angleTable[361] = -7378338;
        angleTable[362] = -9811385;
        angleTable[363] = -11784406;
    }

    /**
     * tribe must be 0 or 1. It selects a 65-entry block of angleTable and a five-value group of
     * newColors.
     */
    private static void redrawSprite(int tribe, int unit, int location) {
        if (!needsSpriteRedraw(tribe, unit, location)) {
            return;
        }

        short damage = unitStats[unit][16];
        int dataOffset = tribe * 65;
        int[] savedColors = null;
        // While the unit's stat 16 is positive, entries 34 to 38 of the tribe's block are swapped
        // for fixed values during render only.
        if (damage > 0) {
            savedColors = new int[65];
            int[] newColors = {
                    -10932204,
                    -7187416,
                    -7376821,
                    -10141923,
                    -11982575,
                    -732488,
                    -2449530,
                    -7378338,
                    -9811385,
                    -11784406};
            int newColorOffset = tribe * 5;

            System.arraycopy(angleTable, dataOffset, savedColors, 0, 65);
            System.arraycopy(newColors, newColorOffset, angleTable, dataOffset + 3 + 31, 5);
        }

        sprites[location].render(tribe, 0, -1, -1);

        if (damage > 0) {
            // The full block is restored after render and before finish, so later draws see the
            // loaded values again.
            System.arraycopy(savedColors, 0, angleTable, dataOffset, 65);
        }
        sprites[location].finish();
    }

    private static void redrawSpriteIfChanged(int tribe, int unit, int location) {
        if (!needsSpriteRedraw(tribe, unit, location)) {
            return;
        }
        redrawSprite(tribe, unit, location);
        // gc runs only after an actual redraw.
        System.gc();
    }

    private static boolean needsSpriteRedraw(int tribe, int unit, int location) {
        // Only locations 1 and 18 are skipped, and only when activeSpriteId equals tribe plus the
        // unit's stat 16. Every other location always redraws.
        if (location == 1 || location == 18) {
            if (activeSpriteId == tribe + unitStats[unit][16]) {
                return false;
            }
        }
        return true;
    }

    private static int drawHud(boolean flag) {
        return drawHudLayered(flag, !flag);
    }

    /**
     * Returns the height of the header panel that slides in above the HUD. Later drawing is
     * shifted down by that height.
     */
    private static int drawHudLayered(boolean flag, boolean refreshPrevious) {
        int panelHeight = 0;
        if (flag) {
            if (Actor.slideOffset > 51 * 256) {
                // Example: slideOffset 15360 gives (120 - 102 + 51) / 5 = 13, so cameraY is -13.
                panelHeight += (Actor.slideOffset >> 7) - 102 + 51;
                panelHeight /= 5;
                cameraY = -panelHeight;
            } else if (firstRun) {
                // On the first run, the view jumps 4 pixels on steps 0, 2 and 4, which gives a
                // short shake.
                if (stepCounter < 6 && ((stepCounter & 0x1) == 0)) {
                    cameraY = -4;
                    panelHeight += 4;
                } else {
                    cameraY = 0;
                    panelHeight = 0;
                }
            } else {
                // The panel shrinks 2 pixels per step and reaches 0 at step 30.
                panelHeight += 60 - stepCounter * 2;
                cameraY = -panelHeight;
            }
            // A negative height from the formulas above is clamped to no panel.
            if (cameraY > 0) {
                cameraY = 0;
                panelHeight = 0;
            }
            if (panelHeight > 0) {
                graphics.setClip(0, 0, 176, panelHeight);
                // Drawn 60 pixels above the panel edge and clipped, so the header slides down as
                // panelHeight grows.
                drawHeaderStrip(graphics, 0, panelHeight - 60);
            }
        }

        if (!(screenMode == 1 || screenMode == 2 || screenMode == 3 || screenMode == 4)) {
            drawBackground(true);
            if (refreshPrevious) {
                refreshBackdrop();
            }
        }

        if (!(flag || needsRedraw)) {
            switchScreen(screenMode);
            drawTopBar(graphics);
            if (gameMode == 5) {
                drawStatsRow(graphics);
            } else {
                drawRankBar(graphics);
            }
            restorePreviousGraphics();
        }
        if (!needsRedraw) {
            drawPanel(true, 204 + panelHeight);
        } else if (gameState == 1 || gameState == 7 || gameState == 22) {
            drawBufferRegion(graphics, 0, 59, 176, 85 + 60, 0, panelHeight);
        } else {
            if (playerSprite.active2) {
                int x = playerSprite.cooldownLeft == 0 ? 0 : 85;
                drawBufferRegion(graphics, x, 59, 91, 85 + 60, 0, panelHeight);
            }

            if (awayTeam.active2) {
                int x = awaySide == 0 ? 56 : 75;
                drawBufferRegion(graphics, x, 67, 45, 58, 0, panelHeight);
            }

        }
        // State 22 always shows the message, whatever the other conditions.
        if ((awayTeam != null && canRedraw && awayTeam.state != 2 && gameState != 48 && gameState != 1) || gameState == 22) {
            drawMessage(panelHeight);
        }

        if (!(flag || gameState == 9 || timer == 9 || gameState == 33 || timer == 33)) {
            drawOverlay();
        }
        return panelHeight;
    }

    private static void resetScene() {
        System.gc();
        needsRedraw = false;
        setScreenMode(0);
        attackType = 0;
        // The >> 7 drops the 7 low bits of the actor position before it is applied.
        setSpritePosition(awayTeam.attributes, awayTeam.posX >> 7, awayTeam.posY >> 7);
        cameraY = cameraX = 0;
        playAnimation(playerSprite.attributes, 1);
    }

    private static void setPanelsVisible(boolean visible) {
        awayTeam.active2 = visible;
        awayTeam.canCharge = visible;
        // The state is set to 4 whether the panels are shown or hidden.
        awayTeam.state = 4;
        playerSprite.active2 = visible;
        playerSprite.canCharge = visible;
    }

    private static void reloadGame() {
        reloadLevel();
        // Only ally slots 10 to 13 whose flag bit 8192 is set are cleared.
        for (int i2 = 10; i2 < 14; i2++) {
            if (units[i2] != null && (units[i2].flags & 8192) != 0) {
                units[i2] = null;
            }
        }
        resetSprites(false);
        setActorsVisible(false);

        resetScene();
        updatePlayer();
        playAnimation(awayTeam.attributes, 1);

        ascending = false;
        activeSprite = null;
        isDialogOpen = false;
        resetCounter = 0;
    }

    private static void resetSelection() {
        needsRedraw = false;
        pickedIndex = -1;
        cursor[0] = cursor[1] = 0;
        listOffsets[0] = listOffsets[1] = 0;
        scrollTop[0] = scrollTop[1] = 0;
        cardLimits[0] = 1;
        batterIndex = 0;
    }

    /**
     * i selects the menu: 27 equips from rosterData, 28 and -1 change ammo from itemBlocks, and
     * any other value swaps an ally unit. In mode -1 the selection is not committed and the chosen
     * item's slot gets the old ammo.
     */
    private static void handleItemMenu(int i) {
        int isNew;
        int frameBottom = 181;
        if (!needsRedraw) {
            if (i != -1) {
                drawHud(false);
                if (!confirmOpen) {
                    drawTextBox(graphics, 2, 16, 172, 175, 0, statusText, 1, true);
                    frameBottom = 173;
                }
                drawHints(131073, true);
            } else {
                paintScreen(131073);
            }

            if (!confirmOpen) {
                boolean ally;
                int x1;
                int top;
                int x2 = 142;
                int width;
                byte[] selected = null;
                if (i == 27) {
                    width = Math.max(drawPlayerList(7, 38, 80, new byte[]{equipSlots[0][currentPlayer[0]]},
                            getString(12517412), false), drawSwapPanel(89, 38, 80,
                            rosterData[0], 0));
                    x1 = 17;
                    top = 99;
                    ally = false;
                } else if (i == 28 || i == -1) {
                    selected = new byte[]{ammo[0]};
                    if (i == -1) {
                        width = Math.max(drawPlayerList(7, 49, 80, selected, "", true),
                                drawSwapPanel(89, 49, 80, itemBlocks[0], 0));
                        x1 = 17;
                        top = 101;
                    } else {
                        width = Math.max(drawPlayerList(7, 38, 80, selected, getString(12517411), true),
                                drawSwapPanel(89, 38, 80, itemBlocks[0], 0));
                        x1 = 17;
                        top = 92;
                    }
                    ally = true;
                } else {
                    if (Actor.allyCount > 0) {
                        short count = 0;
                        selected = new byte[Actor.allyCount];
                        for (int slot = 10; slot < 14; slot++) {
                            if (units[slot] != null) {
                                selected[count] = (byte) units[slot].unitIndex;
                                count++;
                            }
                        }
                        cardLimits[0] = count;
                    }
                    width = Math.max(
                            drawPlayerList(7, 38, 80, selected, getString(12517413), false),
                            drawSwapPanel(89, 38, 80, rosterData[0], 0)
                    );
                    x1 = 18;
                    top = 99;
                    ally = false;
                }
                drawUnitInfo(x1, top, x2, width, ally);
                drawMenuFrame(frameBottom);
                needsRedraw = true;
            }
        }

        if (confirmOpen) {
            int res;
            // A result of 0 means the dialog is still open. 1 accepts, and any other nonzero value
            // declines.
            if ((res = showDialogBox(getString(12517389), getString(12517390) + getString(12517391), 116, i == -1 ? 2 : 1)) != 0) {
                if (res == 1) {
                    if (i == 27) {
                        // The entry at currentPlayer[0] + 9 is read before updatePlayer() and
                        // written back after it.
                        if ((isNew = benchOrder[currentPlayer[0] + 9]) == 1) {
                            resolveSlotPair(activeTeam, anchorY);
                            ammo[0] = -1;
                        }

                        // The roster entry is read before popPathStep removes it from
                        // rosterData[0].
                        equipSlots[0][currentPlayer[0]] = rosterData[0][cursor[1]];
                        benchOrder[currentPlayer[0]] = rosterData[0][cursor[1]];
                        updatePlayer();
                        benchOrder[currentPlayer[0] + 9] = (byte) isNew;
                        ++unitStats[equipSlots[0][currentPlayer[0]]][18];
                        rosterData[0] = popPathStep(rosterData, 0,
                                cursor[1]);

                        // The list may become null after popPathStep, so the limit is updated only
                        // while entries remain.
                        if (rosterData[0] != null) {
                            cardLimits[1] = (short) (byte) rosterData[0].length;
                        }

                        timer = 35;
                        res = 4;
                    } else if (i == 28 || i == -1) {
                        if ((isNew = findWeightIndex(1)) >= 0) {
                            equipSlots[0][isNew] = itemBlocks[0][cursor[1]];
                            benchOrder[isNew] = itemBlocks[0][cursor[1]];
                        }

                        if (i != -1) {
                            resolveSlotPair(activeTeam, anchorY);
                            ++unitStats[itemBlocks[0][cursor[1]]][18];
                        }

                        // With no current ammo, the index with the highest stat 26 among the first
                        // nine is taken. Ties keep the first one.
                        if ((isNew = ammo[0]) == -1) {
                            short temp = -1;
                            for (int i2 = 0; i2 < 9; ++i2) {
                                if (temp < playerStats[i2][26]) {
                                    temp = playerStats[i2][26];
                                    isNew = i2;
                                }
                            }
                        }
                        // Item ids start at 11, so subtracting 11 gives the ammo type. The id is
                        // read before the item is removed below.
                        short newType = ammo[0] = (byte) (itemBlocks[0][cursor[1]] - 11);
                        if (i != -1) {
                            refreshFlags[0] = 0;
                            updateCell();
                            redrawSpriteIfChanged(activeTeam,
                                    playerStats[cellIndex2][16], 0);
                            itemBlocks[0] = popPathStep(itemBlocks, 0, cursor[1]);
                            if (itemBlocks[0] != null) {
                                cardLimits[1] = (short) (byte) itemBlocks[0].length;
                            }

                            units[1].selectUnitType(1);
                            // The new type gets one more than the previous type's stat 26, so it
                            // becomes the highest.
                            playerStats[0 + newType][26] = (short) (playerStats[0
                                    + isNew][26] + 1);
                        } else {
                            // In mode -1 the chosen slot receives the previous ammo's item id
                            // instead of being removed.
                            itemBlocks[0][cursor[1]] = (byte) (11 + isNew);
                        }

                        timer = 35;
                        res = 5;
                    } else {
                        // find the cursor[0]-th occupied unit slot
                        int found = 0;
                        int slot;
                        for (slot = 10; slot < 14; slot++) {
                            if (units[slot] != null) {
                                if (found == cursor[0]) {
                                    break;
                                }
                                found++;
                            }
                        }
                        // Gives a slot number from 1 to 4. It is stored in cardWidth as the
                        // result, like 4 for equip and 5 for ammo.
                        int slotNumber = slot - 10 + 1;

                        int canSwap = 1;
                        // A unit with index 11 or more can only be swapped while an item list
                        // exists.
                        if (units[slot].unitIndex >= 11) {
                            if (itemBlocks == null || itemBlocks[0] == null) {
                                canSwap = 0;
                            } else {
                                resolveSlotPair(activeTeam, anchorY);
                                ammo[0] = -1;
                            }
                        }

                        if (canSwap != 0) {
                            equipSlots[0][units[slot].lastDamage] = rosterData[0][cursor[1]];
                            benchOrder[currentPlayer[0]] = rosterData[0][cursor[1]];
                            units[slot].unitIndex = rosterData[0][cursor[1]];
                            units[slot].setSpeedFromLevel(unitStats[units[slot].unitIndex][13]);
                            ++unitStats[units[slot].unitIndex][18];
                            rosterData[0] = popPathStep(rosterData, 0,
                                    cursor[1]);
                            if (rosterData[0] != null) {
                                cardLimits[1] = (short) (byte) rosterData[0].length;
                            }
                        }

                        bonusActive = true;
                        timer = 35;
                        res = slotNumber;
                    }

                    cardWidth = res;
                    if (i != -1) {
                        commitSelection();
                    }
                } else {
                    // Declining in tab 28 with no ammo closes the dialog and keeps the current
                    // selection.
                    if (i == 28 && ammo[0] == -1) {
                        confirmOpen = false;
                        needsRedraw = false;
                        return;
                    }
                }

                batterIndex = 0;
                cursor[0] = 0;
                // The -1 values mark that no entry is chosen in the right-hand list.
                cursor[1] = -1;
                listOffsets[0] = 0;
                listOffsets[1] = -1;
                scrollTop[1] = 0;
                pickedIndex = -1;
                confirmOpen = false;
                needsRedraw = false;
                return;
            }
        } else {
            byte[][] list;
            setTurnState(false);

            // The first confirm press moves into the right-hand list. A press with an item already
            // picked clears the pick, and a press inside the right list opens the confirm dialog.
            if ((keyState & 0x410040) != 0) {
                list = (i == 28 || i == -1) ? itemBlocks : rosterData;
                if (list[0] != null) {
                    if (batterIndex == 1) {
                        bufferedKey = 0;
                        confirmOpen = true;
                    } else {
                        if (pickedIndex == -1) {
                            batterIndex = 1;
                            cursor[1] = 0;
                            listOffsets[1] = 0;
                            isNew = cursor[0];
                        } else {
                            isNew = -1;
                        }
                        pickedIndex = isNew;
                    }
                    // Clearing needsRedraw forces the menu to repaint on the next call.
                    needsRedraw = false;
                    return;
                }
            } else {
                if ((keyState & 0x8000) != 0) {
                    if (i == -1) {
                        setStates(nextState, 72);
                    } else {
                        cursor[0] = 0;
                        needsRedraw = false;
                        gameState = 25;
                    }
                }
            }
        }
    }

    private static void clearLayers() {
        boolean flag;
        int flagsA;
        int flagsB;
        if (gameMode == 5) {
            stopAll();
            clearSaveFlags(15, 15);
            setStates(2, 1);
        } else {
            if (gameMode >= 2) {
                if (gameState == 41) {
                    int n, n3;
                    // A tie counts side 1 as the winner.
                    if (scores[0] > scores[1]) {
                        n = 0;
                        n3 = 1;
                    } else {
                        n = 1;
                        n3 = 0;
                    }
                    recordSlotStats(n, n3);
                }

                decayMapStats();
                advanceAnimationFrames();
                saveConfig();
                recordCell();
                benchOrder = null;
                if (gameMode >= 3) {
                    flagsB = flagsA = (gameMode == 4 ? 14 : 8);
                    clearSaveFlags(flagsA, flagsB);
                    saveGameState();
                    saveSlots();
                    flag = advanceBoard();
                } else {
                    flagsA = 8;
                    flagsB = 8;
                    clearSaveFlags(flagsA, flagsB);
                    saveLevelData();
                    savePageStates();
                    saveCounters();
                    flag = advanceIfSolved();
                }

                final boolean b = flag;
                stopAll();
                // saveConfig runs again only when the board advanced.
                if (b) {
                    saveConfig();
                    nextState2 = 24;
                } else {
                    buildMenu();
                    nextState2 = 43;
                }
            } else {
                if (gameMode == 1) {
                    clearSaveFlags(3, 3);
                }
                stopAll();
                setStates(2, 1);
            }
        }

        // This resource is released on every branch above.
        unlockResource(67 + 120);
        loadResources2();
    }

    private static void stopAll() {
        pathData = null;
        sprites[13] = null;
        layoutRects = (int[][]) null;
        disposeScene();
        unlockResource(216);
        unlockResource(215);
        unlockResource(188);
        resetMenus(true);
        clearCaches();
    }

    private static void loadPathLayer(int i) {
        pathData = loadResourceArray(94 + 120, 13);
        // sprites[13] must be set; stopAll sets it to null.
        sprites[13].render(0, 0, -1, -1);
        sprites[13].finish();
        setSpritePosition(pathData, 72 + 16, 15 + 4);
        queueAnimation(pathData, i, false);
    }
}
