import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {
    public static int activeState;
    public static Object[] resourceTable;
    private static Player musicPlayer;
    private static Player effectPlayer;
    private static Object mediaData;
    public static int frameInterval = 40;
    public static int frameTicks;
    public static int[] channelVolumes = new int[4];
    public static int[][] levelTiles = new int[15][];
    public static int columnCount;
    public static byte[] glyphMap;
    public static byte fadeLevel;
    public static byte hitMask;
    public static byte dirtyFlag;
    public static int cursorX;
    public static int coins;
    private static int barState;
    public static Graphics offscreenGraphics;
    public static Image backgroundImage;
    public static int bufferWidth;
    public static int bufferHeight;
    public static int screenMode;
    public static Graphics backGraphics;
    public static byte[] fieldTileData = new byte[2491];
    public static int cachedX;
    public static int cachedY;
    public static int cameraX;
    public static int cameraY;
    public static int[][] stageRanges = {
        {1536, 29696},
        {53760, 12288},
        {107520, 12288},
        {159744, 29696}
    };
    /**
     * Static fields initialise in textual order, so each point table must stay above the tables
     * computed from it, or the computation sees null. Consecutive points need different x, or the
     * slope division throws at class load.
     */
    public static int[][] pathTable = computeCurveCoeffs(stageRanges);
    public static int[][] awayLineup = computeCurveSlopes(stageRanges);
    public static int[][] altTable = {
        {1536, 26624},
        {53760, 9216},
        {107520, 9216},
        {159744, 26624}
    };
    public static int[][] curveBottomCoeffs = computeCurveCoeffs(altTable);
    public static int[][] curveRoad = {
        {1536, 43008},
        {79872, 69120},
        {81408, 69120},
        {159744, 43008}
    };
    public static int[][] curveRoadCoeffs = computeCurveCoeffs(curveRoad);
    public static int[][] animTable = computeCurveSlopes(curveRoad);
    public static int[][] bossRanges = {
        {1536, 31232},
        {80640, 57600},
        {159744, 31232}
    };
    public static int[][] curveHorizonCoeffs = computeCurveCoeffs(bossRanges);
    public static int stepCounter;
    public static int cursor2;
    public static int gameState;
    public static int timer;
    public static Actor awayTeam;
    public static Actor renderer;
    public static int cameraX2;
    public static int cameraY2;
    public static Sprite[] sprites = new Sprite[36];
    public static boolean isPaused;
    public static boolean autoPlay2;
    public static boolean needsRedraw;
    public static Sprite bannerSprite;
    public static Sprite cursorSprite;
    public static Sprite frontLayer;
    public static int aimMode;
    public static int frameStyle;
    public static Sprite arrowSprite;
    public static int[] animStates;
    public static String statusText;
    public static Graphics graphics;

    private static void initLevel() {
        lockResource(208);
        loadResources2();
        Sprite.setPalette(1, 0);
        animStates = createAnimState(13, 2, true);
        sprites[2].looping = 1;
        sprites[2].reset();
        Sprite.setPalette(1, 15);
        sprites[2].setRegion(0, 0, 55, -1);
        sprites[2].setRegion(2, 57, -1, -1);
        // The glyph table is taken from resourceTable while entry 208 is locked, between the two
        // loads. Text metrics are reset last.
        glyphMap = (byte[]) resourceTable[208];
        unlockResource(208);
        loadResources2();
        resetTextMetrics();
    }

    // Returns the next '|'-separated line of s, or null when none is left
    private static String nextToken(String s) {
        // cursorX and coins hold the scan position between calls. Set cursorX to 0 before the
        // first call. coins == -1 marks that the final segment has been returned.
        if (cursorX == 0) coins = 0;
        if (coins == -1) return null;
        byte[] v0 = s.getBytes();
        int v1 = coins;
        boolean v2 = false;
        while (true) {
            cursorX = v1;
            if (cursorX >= v0.length) break;
            if (v0[cursorX] == '|') {
                v2 = true;
                break;
            }
            v1 = cursorX + 1;
        }
        if (v2) {
            if (cursorX - coins != 0) {
                s = s.substring(coins, cursorX);
                coins = cursorX + 1;
                return s;
            } else {
                // Two '|' in a row, or a leading '|', yield an empty line. A trailing '|' makes
                // the last call return "" before null.
                s = "";
                coins = ++cursorX;
                return s;
            }
        } else {
            s = s.substring(coins, v0.length);
            coins = -1;
        }
        return s;
    }

    private static int countTokens(String s) {
        int v0 = 1;
        int v1;
        for (v1 = s.length() - 1; v1 >= 0; --v1) {
            if (s.charAt(v1) == '|') {
                ++v0;
            }
        }
        return v0;
    }

    private static int drawTextAligned(String text, int x, int y, int selectedIndex, int highlightIndex, boolean vcentered) {
        if (text == "") {
            return y;
        }
        cursorX = 0;
        int y1 = y;
        if (vcentered) {
            // Moves y up by half the block height: 3 lines at line spacing 11 give 33 >> 1 = 16.
            // The top y is returned, not the y after the last line.
            y1 = y - (countTokens(text) * dirtyFlag >> 1);
        }
        y = y1;
        String line;
        while ((line = nextToken(text)) != null) {
            drawText(line, x, y, selectedIndex, highlightIndex, graphics);
            // The font in effect at the end of one line carries on to the next.
            if (barState != selectedIndex) {
                selectedIndex = barState;
            }
            y += dirtyFlag;
        }
        return y1;
    }

    // Control bytes in text switch font and colour ('|' starts a new line); anchor 1 centres, 2 right-aligns
    public static void drawText(String text, int x, int y, int fontIndex, int anchor, Graphics graphics) {
        if (text == "") {
            return;
        }
        int x1 = 0;
        int lineOffset = 0;
        byte[] v1 = text.getBytes();
        // barState is set before measureText, because measuring starts from the current font.
        barState = fontIndex;
        if (anchor == 1) {
            // (width + 1) >> 1 rounds the half-width up. measureText returns the widest line, so
            // multi-line text aligns as one block.
            x = x - ((measureText(text) + 1) >> 1);
        } else if (anchor == 2) {
            x -= measureText(text);
        }
        for (int idx = 0; idx < v1.length; ++idx) {
            switch (v1[idx]) {
                case 124: {
                    x1 = 0;
                    lineOffset += dirtyFlag;
                    continue;
                }
                case 126: {
                    barState = 2;
                    sprites[2].textMode = 0;
                    continue;
                }
                case 62: {
                    barState = 2;
                    sprites[2].textMode = 1;
                    continue;
                }
                case 94: {
                    barState = 2;
                    sprites[2].textMode = 2;
                    continue;
                }
                case 92: {
                    barState = 2;
                    sprites[2].textMode = 3;
                    continue;
                }
                case 123: {
                    barState = 19;
                    sprites[19].textMode = 0;
                    continue;
                }
                case 125: {
                    barState = 19;
                    sprites[19].textMode = 1;
                    continue;
                }
            }
            // Only bytes 32 and up have a glyph entry; lower or non-ASCII bytes index outside
            // glyphMap. Glyph 99 has no image and advances by hitMask alone.
            byte glyph = glyphMap[v1[idx] - 32];
            int advance;
            int spacing;
            if (glyph != 99) {
                sprites[barState].draw(graphics, glyph, x1 + x, y + lineOffset, 0);
                // The advance is the glyph width plus fadeLevel, which may be negative (-2 by
                // default) so that glyphs overlap.
                advance = x1 + (sprites[barState].glyphWidths[glyph << 1] & 0xFF);
                spacing = fadeLevel;
            } else {
                advance = x1;
                spacing = hitMask;
            }
            x1 = advance + spacing;
        }
        sprites[2].textMode = 0;
    }

    // Width of the widest line of s
    private static int measureText(String s) {
        byte[] v0 = s.getBytes();
        int v1 = 0;
        int v2 = barState;
        int v4 = 0;
        for (int v3 = 0; v3 < v0.length; ++v3) {
            switch (v0[v3]) {
                case 62:
                case 92:
                case 94:
                case 126: {
                    v2 = 2;
                    continue;
                }
                case 123:
                case 125: {
                    v2 = 19;
                    continue;
                }
                case 124: {
                    if (v4 > v1) {
                        v1 = v4;
                    }
                    v4 = 0;
                    continue;
                }
            }
            byte glyph = glyphMap[v0[v3] - 32];
            if (glyph != 99) {
                v4 += sprites[v2].glyphWidths[glyph << 1] & 0xFF;
                // No fadeLevel is added after the final byte of the whole string, so the width
                // covers the ink only. A line ending in '|' still counts it.
                if (v3 >= v0.length - 1) {
                    continue;
                }
                v4 += fadeLevel;
            } else {
                v4 += hitMask;
            }
        }
        if (v4 > v1) {
            v1 = v4;
        }
        return v1;
    }

    private static void setTextMetrics(int width, int spacing, int lineSpacing) {
        fadeLevel = (byte) width;
        hitMask = (byte) spacing;
        dirtyFlag = (byte) lineSpacing;
    }

    private static void resetTextMetrics() {
        // Defaults: fadeLevel -2 between glyphs, 3 for a glyphless character, 11 between lines.
        setTextMetrics(-2, 3, 11);
    }

    private static void setSmallTextMetrics() {
        setTextMetrics(0, 4, 12);
    }

    public static void setScreenMode(int i) {
        screenMode = i;
        needsRedraw = false;
    }

    private static void restorePreviousGraphics() {
        graphics = backGraphics;
        backGraphics = null;
    }

    private static void clearBuffer(int color) {
        // The clip is reset first because earlier cell redraws leave a narrower clip on the shared
        // buffer graphics.
        offscreenGraphics.setClip(0, 0, bufferWidth, bufferHeight);
        offscreenGraphics.setColor(color);
        offscreenGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
    }

    private static void switchScreen(int id) {
        setScreenMode(id);
        // Saves the current target and redirects drawing to the off-screen buffer. Pair each call
        // with restorePreviousGraphics; a second switch would save the buffer's own graphics.
        backGraphics = graphics;
        graphics = offscreenGraphics;
    }

    private static void clipAndRedraw(int width, int height, int cellWidth, int cellHeight) {
        offscreenGraphics.setClip(width, height, cellWidth, cellHeight);
        drawBackground(false);
    }

    private static void drawBufferRegion(Graphics target, int dx, int dy, int dw, int dh, int sx, int sy) {
        target.setClip(dx, dy, dw, dh);
        graphics.drawImage(backgroundImage, sx, sy, 20);
    }

    private static void drawBackground(boolean clip) {
        // Modes 1 to 4 mark the buffer as holding this background. Any other mode is replaced with
        // 1.
        if (screenMode != 1 && screenMode != 2 && screenMode != 3 && screenMode != 4) {
            setScreenMode(1);
        }
        // Without clip, the caller's clip stays in force, which lets clipAndRedraw repaint a
        // single cell.
        if (clip) {
            offscreenGraphics.setClip(0, 0, 176, 204);
        }
        drawBackdrop(offscreenGraphics, 0, -60);
        bannerSprite.draw(offscreenGraphics, 1, 0, 32, 0, 0, 0);
        cursorSprite.draw(offscreenGraphics, 0, 0, 0, 0, 0, 0);
        if (frameStyle == 2) {
            if (frontLayer == null) {
                frontLayer = loadAnimation(57, 0, false);
            }
            frontLayer.draw(offscreenGraphics, 0, 38, 0, 0, 0, 0);
            frontLayer.draw(offscreenGraphics, 1, 176 - 38, 0, 0, 0, 0);
            frontLayer.draw(offscreenGraphics, 2, 0, 45, 0, 0, 0);
            frontLayer.draw(offscreenGraphics, 3, 176, 45, 0, 0, 0);
        }
    }

    private static void drawFrame(int x, int y, boolean withBorder) {
        if (screenMode != 1 && screenMode != 2 && screenMode != 4 && screenMode != 3) {
            drawBackground(withBorder);
        }
        // Redraws the buffer only when it holds another screen. Anchor 20 is top-left, so the
        // image top sits 204 px above y.
        graphics.drawImage(backgroundImage, x, y - 204, 20);
    }

    private static void drawTitleScreen() {
        int v0_1;
        int v1;
        int v0 = 8;
        if (statusText == null) {
            v1 = 1;
            v0_1 = v0;
        } else {
            v1 = 0;
            v0_1 = 9;
        }
        // The buffer is rebuilt only when the mode changes between 8 (no status text) and 9. Later
        // calls just copy it.
        if (screenMode != v0_1) {
            if (arrowSprite == null) {
                arrowSprite = loadAnimation(33, 0, false);
            }
            clearBuffer(0);
            setScreenMode(v0_1);
            fillGradientRect(offscreenGraphics, 0, 0, 176, 204, 14935525, 9343894, 102 * 2);
            arrowSprite.draw(offscreenGraphics, v1, 0, -5, 0, 0, 0);
        }
        graphics.drawImage(backgroundImage, 0, 0 * 51, 20);
    }

    // Animation state slots: 0 depth, 1 sprite, 2-3 position, 4 tick, 5 animation, 6 queued animation,
    // 7 frame, 8 draw flags, 9 frame duration, 10 loop, 11 no clip, 12 active, 13 speed factor
    private static void initSpriteState(int[] state) {
        int v0;
        for (v0 = 0; v0 < state.length; ++v0) {
            if (v0 != 1) {
                state[v0] = 0;
            }
        }
        // Slot 6 is left at 0, not -1, so the first advanceAnimation switches to animation 0 and
        // restarts it. Slot 1, the sprite index, is kept.
        state[9] = 1;
        state[0xD] = 1;
        state[10] = 1;
        state[11] = 1;
        state[12] = 1;
    }

    public static void setSpriteIndex(int[] state, int value) {
        state[1] = value;
    }

    public static void advanceAnimation(int[] state) {
        if (state[12] == 1) {
            ++state[4];
            Sprite v0 = sprites[state[1]];
            if (state[6] == -1) {
                // A queued animation (slot 6 not -1) replaces the current one on this tick without
                // advancing it. Slot 9 is recomputed from the frame delay times the speed factor
                // on every active tick.
                if (state[4] >= state[9]) {
                    ++state[7];
                    if (state[7] >= v0.getFrameCount(state[5])) {
                        int v2;
                        if (state[10] == 0) {
                            // A non-looping animation holds its last frame with the tick at
                            // duration - 1, so isAnimationDone stays true on later ticks.
                            state[4] = (byte) (state[9] - 1);
                            v2 = state[7] - 1;
                        } else {
                            state[4] = 0;
                            v2 = 0;
                        }
                        state[7] = v2;
                    } else {
                        state[4] = 0;
                    }
                }
            } else {
                state[5] = state[6];
                state[7] = 0;
                state[4] = 0;
                state[6] = -1;
            }
            state[9] = v0.getFrameDelay(state[5], state[7]) * state[13];
        }
    }

    public static void queueAnimation(int[] state, int value, boolean flag) {
        state[6] = value;
        state[10] = flag ? 1 : 0;
    }

    /**
     * Applies at once but leaves slot 6 alone, so a pending queued animation still overrides this
     * on the next advance.
     */
    public static void setAnimState(int[] state, int animation, int frame, int elapsed, boolean looped) {
        state[5] = animation;
        state[7] = frame;
        state[4] = elapsed;
        state[10] = looped ? 1 : 0;
    }

    public static void playAnimation(int[] state, int animation) {
        queueAnimation(state, animation, true);
    }

    public static void setSpritePosition(int[] state, int x, int y) {
        state[2] = x;
        state[3] = y;
    }

    public static boolean isAnimationDone(int[] state) {
        return state[7] == sprites[state[1]].getFrameCount(state[5]) - 1 && state[4] == state[9] - 1;
    }

    public static void rewindAnimation(int[] state) {
        state[7] = 0;
        state[4] = state[9];
    }

    private static void drawSprite(int[] state, int variant, boolean flip, Graphics graphics) {
        Sprite v0 = sprites[state[1]];
        // Slot 11 == 0 clips to the rectangle last given to setClipRect. Otherwise the current
        // clip stays.
        if (state[11] == 0) {
            graphics.setClip(channelVolumes[0], channelVolumes[1], channelVolumes[2], channelVolumes[3]);
        }
        if (flip) {
            v0.draw(graphics, state[5], variant, state[2], state[3], state[8], 0, 0);
        } else {
            v0.draw(graphics, variant, state[2], state[3], state[8], 0, 0);
        }
    }

    private static void updateAndDrawSprite(int[] state, Graphics graphics) {
        advanceAnimation(state);
        drawSprite(state, state[7], true, graphics);
    }

    // Inserts the state into the draw list, kept sorted by depth
    public static void insertSprite(int[] state, int depth) {
        if (state == null) {
            return;
        }
        state[0] = depth;
        int idx;
        for (idx = columnCount; idx > 0; --idx) {
            // Insertion sort by depth. Using >= places a new state after existing ones of equal
            // depth. levelTiles has 15 slots, so a sixteenth insert without clearing columnCount
            // throws.
            if (depth >= levelTiles[idx - 1][0]) {
                break;
            }
            levelTiles[idx] = levelTiles[idx - 1];
        }
        levelTiles[idx] = state;
        ++columnCount;
    }

    public static void setClipRect(int x, int y, int w, int h) {
        channelVolumes[0] = x;
        channelVolumes[1] = y;
        channelVolumes[2] = w;
        channelVolumes[3] = h;
    }

    public static void removeSprite(int[] state) {
        if (state != null) {
            sprites[state[1]] = null;
        }
    }

    // With a null graphics only the animations advance
    private static void renderSprites(Graphics graphics) {
        for (int i = 0; i < columnCount; ++i) {
            int[] state = levelTiles[i];
            // Drawing never advances animations, so a frame must run one pass with null graphics
            // to animate.
            if (graphics == null) {
                advanceAnimation(state);
            } else {
                if (state[1] == 0 || state[1] == 1) {
                    if (gameState != 48 && gameState != 1) {
                        drawMarker();
                    }
                }
                drawSprite(state, state[7], true, graphics);
                if (state[1] == 0
                    && gameState != 16
                    && gameState != 17
                    && gameState != 62
                    && gameState != 63
                    && (gameState != 1
                    || gameState == 1 && (stepCounter >= 14 || stepCounter == 0 && timer == 12 * 4))) {
                    graphics.setClip(0, 0, 176, 204);
                    if (gameState != 1 && gameState != 48
                        || gameState == 1 && (stepCounter >= 6 || stepCounter == 0 && timer == 12 * 4)) {
                        // Positions are in 7-bit fixed point; 23424 to 26240 is 183 to 205 px.
                        if (gameState != 22 && renderer.posY >= 23424 && renderer.posY <= 26240 && renderer.isOnCourse()) {
                            graphics.setColor(16711680);
                        } else if (autoPlay2 && gameState != 22 && awayTeam.state == 2 && Actor.frame >= Actor.crossIndex - 1 && Actor.frame <= Actor.frameCount - 1) {
                            if (aimMode != 0 && aimMode != 1) {
                                graphics.setColor(16777215);
                            } else {
                                graphics.setColor(65280);
                            }
                        } else {
                            graphics.setColor(16777215);
                        }
                        ++Actor.frame;
                        graphics.drawRoundRect(67, 108 - cameraY, 40, 51, 6, 6);
                    }
                }
            }
        }
    }

    // Fixed-point square root (7 fractional bits) by Newton's method
    private static int fixedSqrt(int value) {
        if (value >= 0 && value != 0) {
            int root = value + 128 >> 1;
            for (int step = 0; step < 8; step++) {
                // A Newton step on 7-bit fixed point: (root + value/root) / 2. For value 512
                // (4.0): 320, 262, 256 (2.0). Zero and negatives return 0.
                root = root + (int) (((long) value << 14) / root >> 7) >> 1;
            }
            return root;
        }
        return 0;
    }

    private static int vectorLength(int[] vector) {
        if (vector[0] == 0) {
            return Math.abs(vector[1]);
        }
        if (vector[1] == 0) {
            return Math.abs(vector[0]);
        }
        // The axis-aligned cases skip the square root and its rounding. The squares are shifted by
        // 7 to stay in 7-bit fixed point.
        return fixedSqrt((int) ((long) vector[0] * vector[0] >> 7) + (int) ((long) vector[1] * vector[1] >> 7));
    }

    private static void normalize(int[] vector) {
        int length = vectorLength(vector);
        if (length != 0) {
            // The result has length 128 (1.0): (384, 512) becomes (76, 102). A zero vector stays
            // zero.
            vector[0] = (int) (((long) vector[0] << 14) / length >> 7);
            vector[1] = (int) (((long) vector[1] << 14) / length >> 7);
        } else {
            vector[0] = 0;
            vector[1] = 0;
        }
    }

    private static void loadTerrain() {
        InputStream v0 = GloftBB07.midlet.getClass().getResourceAsStream("/terrain.mda");
        DataInputStream v1 = new DataInputStream(v0);

        try {
            // The stream must hold at least fieldTileData.length bytes. On an IOException the rest
            // of the array keeps its previous contents.
            v1.readFully(fieldTileData);
            v1.close();
        } catch (IOException e) {
        }
    }

    private static void clampScroll(int scrollX, int scrollY) {
        cameraX = scrollX;
        cameraY = scrollY;
        int v0 = cameraX + 88 << 7;
        int v1 = cameraY + 153 << 7;
        // Only below the horizon and on the negative side of the road curve is cameraY pulled so
        // the view point (88, 153 px, shifted to 7-bit fixed point) sits on the curve. Past the
        // last road point the loop ends with no change.
        if (v1 > getHorizon() && roadOffset(v0, v1) < 0) {
            int i = 0;
            while (i < curveRoadCoeffs.length) {
                if (v0 >= curveRoad[i + 1][0]) {
                    i++;
                    continue;
                }
                cameraY = (curveRoadCoeffs[i][0] * v0 >> 7) + curveRoadCoeffs[i][1] >> 7;
                cameraY -= 153;
                break;
            }
        }
        // Clamping runs after the curve correction, so the screen limits always win.
        cameraX = Math.max(cameraX, 0);
        cameraY = Math.max(cameraY, 0);
        cameraX = Math.min(cameraX, 1084);
        cameraY = Math.min(cameraY, 360);
    }

    // Slope and intercept of each segment between consecutive points
    private static int[][] computeCurveCoeffs(int[][] points) {
        int[][] coeffs = new int[points.length - 1][2];
        for (int i = 0; i < coeffs.length; i++) {
            long dx = (long) (points[i][0] - points[i + 1][0]) << 7;
            long dy = (long) (points[i][1] - points[i + 1][1]) << 7;
            // Slope dy/dx with 12 fraction bits, rounded to 5 bits and shifted to 7. For the first
            // stageRanges segment: 17408*4096/-52224 = -1365, rounded to -1376, stored as -43
            // (about -0.336 against the true -1/3).
            long slope = (dy << 12) / dx;
            long intercept = (points[i][1] << 12) - points[i][0] * slope;
            coeffs[i][0] = (int) (roundToBits(slope, 5) >> 5);
            // The intercept keeps 12 extra bits until rounding, then is stored in the points' own
            // 7-bit fixed-point units with its low 5 bits cleared.
            coeffs[i][1] = (int) (roundToBits(intercept, 17) >> 12);
        }
        return coeffs;
    }

    // Unit normal of each segment between consecutive points
    private static int[][] computeCurveSlopes(int[][] points) {
        int[][] normals = new int[points.length - 1][2];
        for (int i = 0; i < normals.length; i++) {
            long dx = (long) (points[i][0] - points[i + 1][0]) << 7;
            long dy = (long) (points[i][1] - points[i + 1][1]) << 7;
            int centerX = 80640;
            int centerY = 36096;
            if (dy == 0L) {
                normals[i][0] = 0;
                // A horizontal segment gets a vertical normal, positive when the segment lies at a
                // smaller y than centerY.
                normals[i][1] = points[i][1] < centerY ? 128 : -128;
            } else if (dx == 0L) {
                normals[i][0] = points[i][0] < centerX ? 128 : -128;
                normals[i][1] = 0;
            } else {
                // The perpendicular has slope -dx/dy. Its x component is set to ±128 pointing
                // towards centerX, and the vector is then scaled to length 128.
                long slope = -(dx << 12) / dy;
                long rounded = roundToBits(slope, 5) >> 5;
                normals[i][0] = points[i][0] < centerX ? 128 : -128;
                normals[i][1] = normals[i][0] * (int) rounded >> 7;
                normalize(normals[i]);
            }
        }
        return normals;
    }

    private static long roundToBits(long value, int bits) {
        // The arithmetic shift floors, so halves round towards positive infinity even for
        // negatives: roundToBits(-1365, 5) gives -1376.
        return value + (1 << bits - 1) >> bits << bits;
    }

    private static int distanceToCurve(int x, int y, int[][] points, int[][] coeffs, boolean inverted) {
        int sign = inverted ? -1 : 1;
        int segment = findSegment(x, y, points);
        int length = points.length;
        // The ends return a horizontal distance in x, but interior segments return a vertical
        // distance y - curve(x). inverted flips only the end cases, so a caller that negates the
        // result keeps the end signs and flips the interior.
        if (segment == 0) {
            return -(points[0][0] - x) * sign;
        }
        if (segment == length) {
            return (points[length - 1][0] - x) * sign;
        }
        return y - (x * coeffs[segment - 1][0] >> 7) - coeffs[segment - 1][1];
    }

    public static int stageOffset(int x, int y) {
        return distanceToCurve(x, y, stageRanges, pathTable, false);
    }

    public static int altOffset(int x, int y) {
        return distanceToCurve(x, y, altTable, curveBottomCoeffs, false);
    }

    public static int roadOffset(int x, int y) {
        return -distanceToCurve(x, y, curveRoad, curveRoadCoeffs, true);
    }

    private static int horizonOffset(int x, int y) {
        // Picks between the two horizon segments by the middle point's x. No range check is made.
        if (x < bossRanges[1][0]) {
            return -(y - (x * curveHorizonCoeffs[0][0] >> 7) - curveHorizonCoeffs[0][1]);
        }
        return -(y - (x * curveHorizonCoeffs[1][0] >> 7) - curveHorizonCoeffs[1][1]);
    }

    // Index of the segment containing x; 0 or length when outside the ends within the vertical range
    public static int findSegment(int x, int y, int[][] points) {
        int horizon = getHorizon();
        int firstY = points[0][1];
        boolean inRange = y >= Math.min(horizon, firstY) && y <= Math.max(horizon, firstY);
        int length = points.length;
        if (inRange) {
            if (x < points[0][0]) {
                return 0;
            }
            if (x > points[length - 1][0]) {
                return length;
            }
        }
        int segment;
        // Outside the vertical range, an x before the first point still gives 0, but an x past the
        // last point stops at length - 1, the last segment. With stageRanges, x = 60000 gives 2,
        // which uses the coefficients of the segment between points 1 and 2.
        for (segment = 0; segment < length - 1 && x >= points[segment][0]; segment++) {}
        return segment;
    }

    public static int[] segmentNormal(int x, int y) {
        int[] normal = new int[2];
        int[][] slopes;
        int[][] points;
        if (y <= getHorizon()) {
            slopes = awayLineup;
            points = stageRanges;
        } else {
            slopes = animTable;
            points = curveRoad;
        }
        int segment = findSegment(x, y, points);
        int length = points.length;
        if (segment != 0 && segment != length) {
            normal[0] = slopes[segment - 1][0];
            normal[1] = slopes[segment - 1][1];
            return normal;
        }
        normal[0] = segment == 0 ? 128 : -128;
        normal[1] = 0;
        return normal;
    }

    public static int getHorizon() {
        return bossRanges[0][1];
    }

    public static int zoneAt(int x, int y) {
        if (horizonOffset(x, y) >= 0) {
            if (stageOffset(x, y) >= 0) {
                return 127;
            }
            if (altOffset(x, y) <= 0) {
                return 0;
            }
            return 3;
        }
        int offset = roadOffset(x, y);
        if (offset >= 0) {
            return 2;
        }
        // 512 is 4 px in 7-bit fixed point. A point less than 4 px past the road curve is zone 4,
        // and further past it is zone 1.
        if (offset < -512) {
            return 1;
        }
        return 4;
    }

    // Creates the off-screen buffer, rounded up to whole 12-pixel cells plus one cell
    private static void createBuffer(int width, int height) {
        // Rounds each side up to a multiple of 12 and adds one cell: 176 x 204 becomes 192 x 216.
        bufferWidth = (width % 12 != 0 ? (width / 12 + 1) * 12 : width) + 12;
        bufferHeight = (height % 12 != 0 ? (height / 12 + 1) * 12 : height) + 12;
        bufferWidth += 0;
        bufferHeight += 0;
        backgroundImage = Image.createImage(bufferWidth, bufferHeight);
        offscreenGraphics = backgroundImage.getGraphics();
        cachedX = -1;
        cachedY = -1;
    }
}
