import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {
    public static Object[] assets;
    private static Player musicPlayer2;
    public static int frameCount;
    public static int drawCounter;
    public static int coins;
    public static Image backgroundImage;
    public static int bufferWidth;
    public static int moveCount;
    public static int ballCount3;
    public static int cameraX;
    public static int stepCounter;
    public static int cursor2;
    public static int gameState;
    public static int timer;
    public static int[] cursor;
    public static boolean isPaused;
    public static boolean needsRedraw;
    public static short[][] playerStats;
    public static byte[][] dataBlocksB;
    public static Sprite frontLayer;
    public static Sprite iconSprite;
    public static Sprite buttonSprite;
    public static Sprite activeSprite2;
    public static Sprite backSprite;
    public static int ballsOnBase;
    public static int ballsCount;
    public static int outCount;
    public static short[] scores;
    public static int keyState;
    public static boolean flagY = false;
    public static boolean flagZ = false;
    public static boolean flagA2 = false;
    public static boolean altControls = false;
    public static int gameSpeed = 8;
    public static int activeTab = 0;
    public static int counterAP2 = 0;
    public static int activeSlot = 0;
    public static int animPhase;
    public static boolean cheatsEnabled;
    public static final String[] nameList;
    public static final short[] idList;
    public static final int[] codeList;
    public static final String[] codeNames;
    public static final String[] nameListB;
    public static final String[] modeNames;
    public static final int[] indexList;
    public static Sprite itemN;
    public static Sprite iconSpriteSheet;
    public static int backgroundScroll;
    public static int counterAT2;
    public static int counterAU2;
    public static int blinkTimer;
    public static String[] hostNames;
    public static String currentUrl;
    public static boolean autoPlay;
    public static boolean allowContinue;
    public static boolean canSelectUp;
    public static boolean exitPending;
    public static String[] menuLabels;
    public static String[][] menuOptions;
    public static String statusText;
    public static byte[] byteL;
    public static byte[][] byteTableD;
    public static int counterAX2;
    public static byte[] byteY;
    public static short[] scrollTop;
    public static short[] cardLimits;
    public static byte byteK;
    public static byte byteM7;
    public static byte activeCard;
    public static short[][] cardScores;
    public static Graphics graphics;
    public static byte screenMode;
    /**
     * Edits the setting row under cursor[0]. byteTableD[row][0] selects the setting, and
     * byteTableD[row][1] indexes its value in byteL or its label row in menuOptions.
     */
    private static void runScriptOp() {
        if (!needsRedraw) {
            drawHud( false);
            drawHints(1, true);
        }
        drawPopup(15, 102, 145, 12, true, statusText);
        needsRedraw = true;
        handleInput();
        // This key discards the menu data and returns to gameState 25 without applying the current
        // row.
        if ((keyState & 32768) != 0) {
            menuLabels = null;
            menuOptions = (String[][])null;
            byteL = null;
            byteTableD = (byte[][])null;
            cursor[0] = 0;
            gameState = 25;
            return;
        }
        int n4;
        // n4 is the step for numeric rows: ±1 from these two masks. Rows of type 9–11 also take
        // ±10 and ±100 from four other bits. With none of these keys n4 is 0, and numeric rows
        // just rewrite their label.
        if ((keyState & 1048704) != 0) {
            n4 = 1;
        }
        else if ((keyState & 524320) != 0) {
            n4 = -1;
        }
        else {
            if ((byteTableD[cursor[0]][0] == 9 | byteTableD[cursor[0]][0] == 10 | byteTableD[cursor[0]][0] == 11)) {
                n4 = 0;
                if ((keyState & 16) != 0) {
                    n4 = 10;
                }
                else if ((keyState & 4) != 0) {
                    n4 = -10;
                }
                else if ((keyState & 1024) != 0) {
                    n4 = 100;
                }
                else if ((keyState & 256) != 0) {
                    n4 = -100;
                }
            }
            else {
                n4 = 0;
            }
        }
        switch (byteTableD[cursor[0]][0]) {
            case 0: {
                // Types 0–2 create actor 1–3 when the row's byteL value is 1, and remove it
                // otherwise.
                if (byteL[byteTableD[cursor[0]][1]] == 1) {
                    createActor(1);
                    return;
                }
                removeActor(1);
                return;
            }
            case 1: {
                if (byteL[byteTableD[cursor[0]][1]] == 1) {
                    createActor(2);
                    return;
                }
                removeActor(2);
                return;
            }
            case 2: {
                if (byteL[byteTableD[cursor[0]][1]] == 1) {
                    createActor(3);
                    return;
                }
                removeActor(3);
                return;
            }
            case 3: {
                outCount = byteL[byteTableD[cursor[0]][1]];
                break;
            }
            case 4: {
                ballsOnBase = byteL[byteTableD[cursor[0]][1]];
                break;
            }
            case 5: {
                ballsCount = byteL[byteTableD[cursor[0]][1]];
                break;
            }
            case 6: {
                if (scores[0] < 99) {
                    scores[0] += n4;
                }
                menuOptions[byteTableD[cursor[0]][1]][0] = new StringBuffer().append("").append(scores[0]).toString();
                break;
            }
            case 7: {
                if (scores[1] < 99) {
                    scores[1] += n4;
                }
                menuOptions[byteTableD[cursor[0]][1]][0] = new StringBuffer().append("").append(scores[1]).toString();
                break;
            }
            case 8: {
                flagY = (byteL[byteTableD[cursor[0]][1]] == 1);
                break;
            }
            // Types 9–11 clamp to 0–20000, -180–180 and -255–255 respectively. With steps of 100,
            // type 9 reaches 20000 after 200 presses.
            case 9: {
                activeTab += n4;
                if (activeTab < 0) {
                    activeTab = 0;
                }
                else if (activeTab > 20000) {
                    activeTab = 20000;
                }
                menuOptions[byteTableD[cursor[0]][1]][0] = new StringBuffer().append("").append(activeTab).toString();
                break;
            }
            case 10: {
                counterAP2 += n4;
                if (counterAP2 < -180) {
                    counterAP2 = -180;
                }
                else if (counterAP2 > 180) {
                    counterAP2 = 180;
                }
                menuOptions[byteTableD[cursor[0]][1]][0] = new StringBuffer().append("").append(counterAP2).toString();
                break;
            }
            case 11: {
                activeSlot += n4;
                if (activeSlot < -255) {
                    activeSlot = -255;
                }
                else if (activeSlot > 255) {
                    activeSlot = 255;
                }
                menuOptions[byteTableD[cursor[0]][1]][0] = new StringBuffer().append("").append(activeSlot).toString();
                break;
            }
            case 12: {
                flagZ = (byteL[byteTableD[cursor[0]][1]] == 1);
                break;
            }
            case 13: {
                gameSpeed = byteL[byteTableD[cursor[0]][1]];
                // altControls is on whenever the speed differs from 8, the default in its
                // declaration.
                altControls = (gameSpeed != 8);
                break;
            }
            case 14: {
                flagA2 = (byteL[byteTableD[cursor[0]][1]] == 1);
                break;
            }
            case 30: {
                // The step is added in byte arithmetic and then clamped to 0–9.
                byteK += (byte)n4;
                if (byteK < 0) {
                    byteK = 0;
                }
                else if (byteK > 9) {
                    byteK = 9;
                }
                menuOptions[byteTableD[cursor[0]][1]][0] = new StringBuffer().append("").append(byteK).toString();
                break;
            }
            case 31: {
                // byteM7 must be at least 1, since row byteM7 - 1 is used. The score is clamped to
                // 0–100.
                cardScores[byteM7 - 1][activeCard] += n4;
                if (cardScores[byteM7 - 1][activeCard] < 0) {
                    cardScores[byteM7 - 1][activeCard] = 0;
                }
                else if (cardScores[byteM7 - 1][activeCard] > 100) {
                    cardScores[byteM7 - 1][activeCard] = 100;
                }
                menuOptions[byteTableD[cursor[0]][1]][0] = new StringBuffer().append("").append(cardScores[byteM7 - 1][activeCard]).toString();
                break;
            }
        }
    }
    private static void resetState() {
        menuLabels = new String[2];
        menuLabels[0] = getString(12451851);
        menuLabels[1] = getString(12451850);
        cursor[0] = 0;
        scrollTop[0] = 0;
        byteY[0] = 0;
        cardLimits[0] = 2;
        showMenu(2, (Sprite)null, 0);
        needsRedraw = false;
        // Each of these modes advances to the next number; any other screenMode is left unchanged.
        if (screenMode == 9) {
            screenMode = 10;
        }
        else if (screenMode == 62) {
            screenMode = 63;
        }
        else if (screenMode == 55) {
            screenMode = 56;
        }
        else if (screenMode == 7) {
            screenMode = 8;
        }
        // Anchor 20 is TOP | LEFT, so the image covers the screen from the origin.
        graphics.drawImage(backgroundImage, 0, 0, 20);
    }
    private static void drawBlinkText(final String text, final int n, final int n2, final boolean b) {
        // Only calls passing true advance the shared stepCounter, so several blink texts in one
        // frame can keep one phase.
        if (b) {
            ++stepCounter;
        }
        final int measureText = measureText(text);
        // The cleared box is centred on n, one pixel wider than the text on the left, and 9 pixels
        // high.
        drawBufferRegion(graphics, n - (measureText >> 1) - 1, n2, measureText + 1, 9, 0, 0);
        // The text is visible for 8 of every 16 counts.
        if ((stepCounter & 0xF) < 8) {
            drawText(text, n, n2, 2, 1, graphics);
        }
    }
    // Tracks a four-key sequence; completing it twice in a row toggles cheats.
    private static void advanceAnimPhase() {
        // Frames with no key held leave the phase unchanged, so pauses between presses do not
        // break the sequence. Any unexpected key resets it to 0.
        if (keyState != 0) {
            int animPhase2;
            if ((animPhase == 0 || animPhase == 4) && (keyState & 0x4) != 0x0) {
                animPhase2 = animPhase + 1;
            }
            else if ((animPhase == 1 || animPhase == 5) && (keyState & 0x400) != 0x0) {
                animPhase2 = animPhase + 1;
            }
            else if ((animPhase == 2 || animPhase == 6) && (keyState & 0x100) != 0x0) {
                animPhase2 = animPhase + 1;
            }
            else if ((animPhase == 3 || animPhase == 7) && (keyState & 0x10) != 0x0) {
                // Completing phase 3 only advances to 4. Completing phase 7 toggles cheatsEnabled
                // and leaves the phase at 8, which matches no step. The next key press therefore
                // resets it to 0, even if that key starts the sequence.
                final int animPhase3 = animPhase++;
                if (animPhase3 == 7) {
                    if (cheatsEnabled = !cheatsEnabled) {
                        playEffect(7, true);
                    }
                    else {
                        playEffect(8, true);
                    }
                }
                return;
            }
            else {
                animPhase2 = 0;
            }
            animPhase = animPhase2;
        }
    }
    private static void initMenu3() {
        backgroundScroll = 6;
        // findNextSlot moves backgroundScroll, and findAvailableSlot then searches forward from
        // wherever it stopped.
        canSelectUp = findNextSlot();
        allowContinue = findAvailableSlot(1);
    }
    private static void updateTransition() {
        // Loading is spread over frames, one step per call. Step 1 frees the old sprites and
        // builds the link table, 2 locks and loads resources 22 and 23, 3 and 4 create the
        // sprites, 5–7 only redraw, and 8 releases the locks, resets the counter and switches to
        // screenMode 6.
        switch (++stepCounter) {
            case 3: {
                itemN = loadAnimation(23, 0, false);
                itemN.setRect(0, 0, -1, -1);
                itemN.prepare();
                break;
            }
            case 4: {
                iconSpriteSheet = loadAnimation(22, 0, false);
                break;
            }
            case 1: {
                unlockResource(4);
                activeSprite2 = null;
                unlockResource(3);
                backSprite = null;
                loadResources2();
                Sprite.setOrigin(0, 0);
                backgroundScroll = -1;
                switchScreen(14);
                drawGradientBackground();
                restorePreviousGraphics();
                buildUrlTable();
                break;
            }
            case 2: {
                lockResource(22);
                lockResource(23);
                loadResources2();
                break;
            }
            case 8: {
                counterAU2 = 0;
                blinkTimer = 0;
                backgroundScroll = 6;
                counterAT2 = 1;
                // autoPlay is set, and the settings saved, only the first time this sequence runs.
                if (!autoPlay) {
                    autoPlay = true;
                    saveSettings();
                }
                unlockResource(22);
                unlockResource(23);
                loadResources2();
                stepCounter = 0;
                screenMode = 6;
                break;
            }
        }
        if (!needsRedraw) {
            graphics.setClip(0, 0, 176, 204);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            needsRedraw = true;
        }
        drawBarGauge(191, 7, 12189696, false);
    }
    private static void updateMenu3() {
        if (exitPending) {
            graphics.setClip(0, 0, 176, 204);
            drawGradientBackground();
            setSmallTextMetrics();
            drawTextAligned("~YOU NEED TO EXIT|THIS GAME FIRST.|CONTINUE?", 88, 102, 19, 1, true);
            itemN.drawFrame(graphics, 7, 8, 196, 0, 0, 0);
            itemN.drawFrame(graphics, 6, 168, 196, 0, 0, 0);
            // The link is opened and the MIDlet destroyed. If either call throws, the prompt stays
            // up.
            if ((keyState & 0x410040) != 0x0) {
                try {
                    GloftBB07.instance.platformRequest(currentUrl);
                    GloftBB07.instance.destroyApp(true);
                    return;
                }
                catch (Exception ex) {
                    return;
                }
            }
            if ((keyState & 32768) != 0x0) {
                exitPending = false;
                needsRedraw = false;
            }
            return;
        }
        ++blinkTimer;
        blinkTimer %= 32;
        // A page change requested by a key is stored in counterAT2 and applied on the next frame,
        // before that frame reads keys. It then forces a full repaint.
        if (counterAT2 != 0) {
            findAvailableSlot(counterAT2);
            counterAT2 = 0;
            drawMenuScreen();
            needsRedraw = false;
        }
        if ((keyState & 0x410040) != 0x0 && currentUrl != null) {
            exitPending = true;
        }
        else if ((keyState & 0x1800A0) != 0x0) {
            counterAT2 = (((keyState & 0x80020) != 0x0) ? -1 : 1);
        }
        if (backgroundScroll == 3 || backgroundScroll == 4) {
            if ((keyState & 0x240208) != 0x0) {
                findAvailableItem(((keyState & 0x40008) != 0x0) ? -1 : 1);
                needsRedraw = false;
            }
        }
        else if (blinkTimer % 16 == 0 && currentUrl != null) {
            needsRedraw = false;
        }
        // When no full repaint is due, only the two arrow areas at the screen edges are restored
        // from backgroundImage, and the arrows are then redrawn over them.
        if (needsRedraw) {
            graphics.setClip(-1, 89, 21, 27);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.setClip(156, 89, 21, 27);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.setClip(0, 0, 176, 204);
        }
        else {
            graphics.setClip(0, 0, 176, 204);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            if (backgroundScroll <= 2) {
                if (blinkTimer >= 16 && currentUrl != null) {
                    graphics.setColor(16711680);
                    graphics.fillRect(37, 90, 103, 25);
                    drawTextAligned(getString(12451854), 88, 103, 2, 1, true);
                }
            }
            else if (backgroundScroll == 3 || backgroundScroll == 4) {
                // The highlight moves down 25 pixels for each enabled item before counterAU2. This
                // matches the 25-pixel spacing of the list in drawMenuScreen, where disabled items
                // take no row.
                int n = 77;
                for (int i = 0; i < counterAU2; ++i) {
                    if (!isSlotDisabled(backgroundScroll, i)) {
                        n += 25;
                    }
                }
                graphics.setColor(16646144);
                graphics.drawRect(21, n, 134, 26);
                graphics.drawRect(22, n + 1, 132, 24);
            }
            else {
                final int n2 = 0;
                if (blinkTimer >= 16 && currentUrl != null) {
                    graphics.setColor(16711680);
                    graphics.fillRect(23, 160, 130, 13);
                    resetTextMetrics();
                    drawTextAligned(getString(12451855), 88, 162, 2, 1, false);
                }
            }
            needsRedraw = true;
        }
        if (canSelectUp) {
            // stepCounter / 2 % 4 gives 0, 1, 2, 3, folded to 0, 1, 2, 1. The arrows therefore bob
            // by 0, 2, 4, 2 pixels, holding each position for two frames.
            int n3 = ++stepCounter / 2 % 4;
            if (n3 > 2) {
                n3 = 4 - n3;
            }
            itemN.drawFrame(graphics, ((keyState & 0x80020) != 0x0) ? 10 : 1, 10 + n3 * 2, 102, 0, 0, 0);
            itemN.drawFrame(graphics, ((keyState & 0x100080) != 0x0) ? 11 : 2, 166 - n3 * 2, 102, 0, 0, 0);
        }
        if (currentUrl != null) {
            itemN.drawFrame(graphics, 6, 168, 196, 0, 0, 0);
        }
        // Leaving the screen unlocks every category image and drops the link data. With hostNames
        // null, getUrl reads the application properties again.
        if ((keyState & 0x8000) != 0x0) {
            for (int j = 0; j < GameScreen.idList.length; ++j) {
                unlockResource(GameScreen.idList[j]);
            }
            loadResources2();
            itemN = null;
            iconSpriteSheet = null;
            hostNames = null;
            currentUrl = null;
            setStates(2, 1);
        }
    }
    // True when at least two link slots are available.
    private static boolean findNextSlot() {
        final int backgroundScroll = GameScreen.backgroundScroll;
        boolean b = false;
        int n = 0;
        do {
            // (x + 8) % 7 steps forward by one with wraparound. Every other category is visited
            // once and the starting one last. Categories 3 and 4 count if any of their four items
            // is usable. On return, backgroundScroll, counterAU2 and possibly currentUrl stay
            // wherever the scan stopped.
            GameScreen.backgroundScroll = (GameScreen.backgroundScroll + 8) % 7;
            counterAU2 = 0;
            if (!isSlotDisabled(GameScreen.backgroundScroll, counterAU2) && GameScreen.backgroundScroll != 3
                    && GameScreen.backgroundScroll != 4 && ++n >= 2) {
                b = true;
                break;
            }
            if ((GameScreen.backgroundScroll == 3 || GameScreen.backgroundScroll == 4) && findAvailableItem(1)
                    && ++n >= 2) {
                b = true;
                break;
            }
        } while (GameScreen.backgroundScroll != backgroundScroll);
        blinkTimer = 0;
        return b;
    }
    private static boolean findAvailableSlot(final int n) {
        final int backgroundScroll = GameScreen.backgroundScroll;
        boolean b;
        while (true) {
            // Adding n + 7 keeps the sum non-negative for n = -1, so category 0 steps back to 6
            // rather than to -1. The starting category is tested last. If nothing is usable, the
            // scan ends on it and returns false.
            GameScreen.backgroundScroll = (GameScreen.backgroundScroll + (n + 7)) % 7;
            counterAU2 = 0;
            if (!isSlotDisabled(GameScreen.backgroundScroll, counterAU2)) {
                currentUrl = getUrl(GameScreen.backgroundScroll, counterAU2);
                b = true;
                break;
            }
            // Item 0 of categories 3 and 4 was tested just above; findAvailableItem then tries
            // items 1, 2, 3 and 0.
            if (GameScreen.backgroundScroll == 3 || GameScreen.backgroundScroll == 4) {
                if (findAvailableItem(1)) {
                    b = true;
                    break;
                }
            }
            if (GameScreen.backgroundScroll == backgroundScroll) {
                b = false;
                break;
            }
        }
        final boolean b2 = b;
        blinkTimer = 0;
        return b2;
    }
    private static boolean findAvailableItem(final int n) {
        final int counterAU2 = GameScreen.counterAU2;
        boolean b;
        while (true) {
            // This wraps around items 0–3 in the same way as findAvailableSlot. The starting item
            // is tested last, and currentUrl is set only on success.
            GameScreen.counterAU2 += n + 4;
            GameScreen.counterAU2 %= 4;
            if (!isSlotDisabled(GameScreen.backgroundScroll, GameScreen.counterAU2)) {
                currentUrl = getUrl(GameScreen.backgroundScroll, GameScreen.counterAU2);
                b = true;
                break;
            }
            if (GameScreen.counterAU2 == counterAU2) {
                b = false;
                break;
            }
        }
        return b;
    }
    private static void drawGradientBackground() {
        int n;
        int n2;
        if (backgroundScroll == 5) {
            n = 5405;
            n2 = 31625;
        }
        else {
            n = 0;
            n2 = 250;
        }
        final int n3 = n2;
        int n4 = (n >> 8 & 0xFF) << 8;
        int n5 = (n & 0xFF) << 8;
        // Green and blue are interpolated in 8.8 fixed point over 102 steps, and red stays zero.
        // With the default endpoints, blue rises by 64000 / 102 = 627 per row and reaches 63954 >>
        // 8 = 249 at row 102.
        final int n6 = (((n3 >> 8 & 0xFF) << 8) - n4) / 102;
        final int n7 = (((n3 & 0xFF) << 8) - n5) / 102;
        for (int i = 0; i <= 102; ++i) {
            graphics.setColor((0 | (n4 & 0xFF00) | (n5 >> 8 & 0xFF)));
            graphics.drawLine(0, i, 176, i);
            // Rows 0–102 and 204–102 get the same colour, so the gradient runs from both edges to
            // the middle, where row 102 is drawn twice.
            graphics.drawLine(0, 204 - i, 176, 204 - i);
            n4 += n6;
            n5 += n7;
        }
    }
    private static void drawMenuScreen() {
        switchScreen(14);
        drawGradientBackground();
        if (backgroundScroll <= 2) {
            final int n = backgroundScroll - 0;
            // Only the shown category's image stays locked; the others are released before
            // loadResources2. Anchor 3 centres the image.
            lockResource(GameScreen.idList[n]);
            for (int i = 0; i < GameScreen.idList.length; ++i) {
                if (i != n) {
                    unlockResource(GameScreen.idList[i]);
                }
            }
            loadResources2();
            graphics.drawImage((Image)GameScreen.assets[GameScreen.idList[n]], 88, 87, 3);
            final String string = getString(GameScreen.codeList[n]);
            resetTextMetrics();
            drawTextAligned(string, 88, 184, 2, 1, true);
        }
        else {
            if (backgroundScroll == 3 || backgroundScroll == 4) {
                final boolean b = backgroundScroll == 3;
                itemN.drawFrame(graphics, 9, 88, 0, 0, 0, 0);
                final int n2 = b ? 12451865 : 12451870;
                setSmallTextMetrics();
                drawTextAligned(getString(n2), 88, 43, 19, 1, false);
                // n3 indexes indexList: 0–3 for category 3 and 4–7 for category 4. It advances
                // past disabled items too, so each icon stays tied to its item index.
                int n3 = b ? 0 : 4;
                int n4 = 83;
                int n5 = 90;
                for (int j = 0; j < 4; ++j) {
                    if (!isSlotDisabled(backgroundScroll, j)) {
                        iconSpriteSheet.drawModule(graphics, GameScreen.indexList[n3], 29, n4, 0);
                        final String string2 = getString((b ? 12451866 : 12451871) + j);
                        resetTextMetrics();
                        drawTextAligned(string2, 52, n5 + 1, 2, 0, true);
                        n4 += 25;
                        n5 += 25;
                    }
                    ++n3;
                }
            }
            else {
                final boolean b2 = backgroundScroll == 5;
                itemN.drawFrame(graphics, b2 ? 8 : 0, 88, 0, 0, 0, 0);
                String s;
                if (b2) {
                    s = getString(12451861);
                }
                else {
                    s = getString(12451859);
                    setSmallTextMetrics();
                    drawTextAligned(getString(12451860), 88, 54, 19, 1, true);
                }
                setSmallTextMetrics();
                drawTextAligned(s, 88, 90, 19, 1, false);
            }
        }
        itemN.drawFrame(graphics, 7, 8, 196, 0, 0, 0);
        restorePreviousGraphics();
    }
    /**
     * Thirteen entries in category order: categories 0–2 at 0–2, category 3 at 3–6, category 4 at
     * 7–10, category 5 at 11 and category 6 at 12. getCachedUrl depends on this layout.
     */
    private static void buildUrlTable() {
        hostNames = new String[13];
        int n = 0;
        for (int i = 0; i < 7; ++i) {
            if (i == 3 || i == 4) {
                for (int j = 0; j < 4; ++j) {
                    hostNames[n] = readUrlProperty(i, j);
                    ++n;
                }
            }
            else {
                hostNames[n] = readUrlProperty(i, 0);
                ++n;
            }
        }
    }
    /**
     * Maps a category and item to an index in the table built by buildUrlTable. Categories 3 and 4
     * each take four entries, so each later category shifts by three for every four-item category
     * before it. Example: category 4, item 2 gives 4 + 3 + 2 = 9; category 6 gives 6 + 3 + 3 = 12.
     */
    private static String getCachedUrl(int n, final int n2) {
        int n3 = n;
        if (n > 3) {
            n3 += 3;
        }
        if (n > 4) {
            n3 += 3;
        }
        if (n == 3 || n == 4) {
            n3 += n2;
        }
        n = n3;
        return hostNames[n];
    }
    // Reads a link from the application properties; an empty value or "no" means none.
    private static String readUrlProperty(final int n, final int n2) {
        String s = null;
        if (n <= 2) {
            s = new StringBuffer().append("URL-").append(GameScreen.nameList[n]).toString();
        }
        else if (n == 3) {
            s = "URL-WH";
            // Only items 0–2 get a suffix; item 3 reads the bare "URL-WH" key.
            if (n2 < 3) {
                s = new StringBuffer().append(s).append('-').append(codeNames[n2]).toString();
            }
        }
        else if (n == 4) {
            s = "URL-BS";
            if (n2 < 3) {
                s = new StringBuffer().append(s).append('-').append(nameListB[n2]).toString();
            }
        }
        else {
            s = new StringBuffer().append("URL-").append(GameScreen.modeNames[n - 5]).toString();
        }
        final String appProperty = GloftBB07.instance.getAppProperty(s);
        String s2;
        // A missing property also comes back as null, the same as an empty value or "no". The "no"
        // test ignores case.
        if (appProperty != null && (appProperty.length() == 0 || appProperty.toLowerCase().equals("no"))) {
            s2 = null;
        }
        else {
            s2 = appProperty;
        }
        return s2;
    }
    private static String getUrl(final int n, final int n2) {
        String url = null;
        if (hostNames == null) {
            url = readUrlProperty(n, n2);
        }
        else {
            url = getCachedUrl(n, n2);
        }
        return url;
    }
    /**
     * For categories 3, 4 and 5 a missing link disables the slot. For 0–2 and 6 only a "del" value
     * does, so a missing link still counts as available. The "del" test ignores case.
     */
    private static boolean isSlotDisabled(final int n, final int n2) {
        final String url = getUrl(n, n2);
        boolean b2;
        if (n > 2 && n != 6) {
            boolean b = false;
            if (url == null) {
                b = true;
            }
            else if (url.toLowerCase().equals("del")) {
                b = true;
            }
            b2 = b;
        }
        else {
            boolean b = false;
            if (url != null && url.toLowerCase().equals("del")) {
                b = true;
            }
            b2 = b;
        }
        return b2;
    }
    private static void loadStringTable(final int n, final int n2, final int n3, final int n4) {
        menuLabels[n] = getString(n2);
        menuOptions[n] = new String[n4 - n3 + 1];
        int n5 = 0;
        // The range n3 to n4 is inclusive, so row n holds n4 - n3 + 1 options.
        for (int i = n3; i <= n4; ++i) {
            menuOptions[n][n5] = getString(i);
            if (n2 == 12124168) {
                menuOptions[n][n5] = new StringBuffer().append(menuOptions[n][n5]).append(" ").append((i == 12124170) ? getString(12189703) : getString(12124161)).toString();
            }
            ++n5;
        }
    }
    /**
     * The n2 mask moves forward and is checked first, so holding both keys moves forward. Both
     * directions wrap, and counterAX2 keeps the previous row.
     */
    private static void moveCursor(final int n, final int n2) {
        if ((keyState & n2) != 0x0) {
            counterAX2 = cursor[0];
            cursor[0]++;
            if (cursor[0] >= menuLabels.length) {
                cursor[0] = 0;
            }
        }
        else if ((keyState & n) != 0x0) {
            counterAX2 = cursor[0];
            cursor[0]--;
            if (cursor[0] < 0) {
                cursor[0] = menuLabels.length - 1;
            }
        }
    }

    static {
        GameScreen.cursor = new int[2];
        // nameList, idList and codeList are parallel arrays indexed by categories 0–2: property
        // name, image resource and caption string.
        nameList = new String[] { "RBPF", "GANG", "MHMP" };
        idList = new short[] { 21, 19, 20 };
        codeList = new int[] { 12451862, 12451863, 12451864 };
        codeNames = new String[] { "DOFE", "TO07", "ASP3" };
    }
}
