import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {

    private static void drawLabel(Graphics g, int x, int y, int w, String text, int align)
    {
        g.setColor(66577);
        g.drawRect(x - 1, y - 1, w + 1, 15);
        g.setColor(13152384);
        g.fillRect(x, y, w, 14);
        if(text != null)
        {
            switch(align)
            {
            case 1: // '\001'
                drawText(text, x + (w >> 1) + 1, y + 3, 2, 1, graphics);
                break;

            case 2: // '\002'
                drawText(text, (x + w) - 4, y + 3, 2, 2, graphics);
                break;

            default:
                drawText(text, x + 4, y + 3, 2, 0, graphics);
                break;
            }
        }
    }

    private static void drawFrame(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(66577);
        g.fillRect(x - 2, y - 2, w + 4, h + 4);
        g.setColor(6312000);
        g.fillRect(x - 1, y - 1, w + 2, h + 2);
    }

    private static void drawBar(Graphics g, int x, int y, int w)
    {
        drawSplitBar(g, x, y, w, 10);
    }

    private static void drawSplitBar(Graphics g, int x, int y, int w, int h)
    {
        saveClip(g);
        // Centres the 10-pixel-high sprite inside h. With h = 10, as drawBar passes, the offset is
        // 0.
        int offset = h - 10 >> 1;
        // The left half is clipped to floor(w/2) + 1 pixels and the right half starts at x +
        // ceil(w/2). For w = 31 that is 16 + 15 pixels. Frame 1 is anchored at the right edge, x +
        // w.
        g.clipRect(x, y + offset, (w >> 1) + 1, 10);
        barSprite.paint(g, 0, x, y + offset, 0, 0, 0);
        // The clip is restored between the halves because clipRect only narrows the current clip.
        restoreClip(g);
        g.clipRect(x + (w + 1 >> 1), y + offset, w >> 1, 10);
        barSprite.paint(g, 1, x + w, y + offset, 0, 0, 0);
        restoreClip(g);
    }

    private static void drawPanel(Graphics g, int x, int y, int w, int h, boolean flag, int fill)
    {
        saveClip(g);
        // A fill of -1 copies the area from the buffer instead of painting a solid colour.
        if(fill != -1)
        {
            g.setColor(fill);
            g.fillRect(x, y, w, h);
        } else
        {
            drawBufferRegion(g, x, y, w, h, 0, 0);
        }
        if(flag)
        {
            g.clipRect(x, y, w, h);
            barSprite.paint(g, 4, x, y + (h - 10 >> 1), 0, 0, 0);
        }
        restoreClip(g);
    }

    private static int alignHorizontal(int x, int w, int align)
    {
        // Bit 1 centres, rounding half up (w = 7 gives x - 4), and bit 8 right-aligns. If both
        // bits are set, centring wins.
        if((align & 1) != 0)
            return x - (w + 1 >> 1);
        if((align & 8) != 0)
            return x - w;
        else
            return x;
    }

    /**
     * Same as alignHorizontal, but it tests bits 2 and 32.
     */
    private static int alignHorizontalAlt(int x, int w, int align)
    {
        if((align & 2) != 0)
            return x - (w + 1 >> 1);
        if((align & 32) != 0)
            return x - w;
        else
            return x;
    }

    private static void drawPlayerRow(Graphics g, int x, int y, int slot, String text, int team)
    {
        // arrow2 is shared, so its frame must be set before every paint.
        arrow2.frame = slot;
        arrow2.paint(g, 0, x, y, 0, 0, 0);
        drawText(textTable[slot], x + 12 + 1, y + 2, 2, 1, graphics);
        arrow2.paint(g, 1, x + 25 + 1, y + 11, 0, 0, 0);
        drawText(text, x + 25 + 1, y + 1, 2, 0, graphics);
        if(team == 5 || team == 4)
            tagSprite.paint(g, team, x + 74, y, 0, 0, 0);
    }

    private static void drawTag(Graphics g, int x, int y, int type, int labelIndex, String extra)
    {
        int width;
        if(type == 1)
        {
            tagSprite.paint(g, 1, x, y, 0, 0, 0);
            width = 57;
        } else
        if(type == 2)
        {
            tagSprite.paint(g, 2, x, y, 0, 0, 0);
            width = 86;
        } else
        {
            tagSprite.paint(g, 0, x, y, 0, 0, 0);
            width = 28;
        }
        // -1 means no label. Text is centred on the tag's width, which depends on the type.
        if(labelIndex != -1)
            drawText(getString(labelIndex), x + (width >> 1), y + 2, 2, 1, graphics);
        if(extra != null)
            drawText(extra, x + (width >> 1), y + 12, 2, 1, graphics);
    }

    private static void drawHeader(Graphics g, int x, int y)
    {
        drawTag(g, x, y, 2, 12189706, null);
        drawTrack(x + 7, y + 12, 72, 9);
    }

    /**
     * Everything in the top strip is clipped to the 14-pixel band at the top of the 176-pixel-wide
     * screen; drawRankBar widens the clip again before drawing its arrow.
     */
    private static void drawTopBar(Graphics g)
    {
        g.setClip(0, 0, 176, 14);
        drawInfoCell(g, 1, 1, bonusB);
        drawInfoCell(g, 38, 1, bonusA);
        drawRankBar(g, 76, 1);
    }

    private static void drawInfoCell(Graphics g, int x, int y, int labelIndex)
    {
        // labelIndex indexes both textTable and scores, so it must be in range for both.
        drawPairCell(g, x, y, labelIndex, textTable[labelIndex], "" + scores[labelIndex]);
    }

    private static void drawPairCell(Graphics g, int x, int y, int slot, String right, String left)
    {
        arrow2.frame = slot;
        arrow2.paint(g, 0, x, y, 0, 0, 0);
        tagSprite.paint(g, 3, x + 23, y, 0, 0, 0);
        // The argument named right is drawn at x + 13 and the one named left at x + 30.
        drawText(right, x + 13, y + 2, 2, 1, graphics);
        drawText(left, x + 30, y + 2, 2, 1, graphics);
    }

    private static void drawStatus(int kind)
    {
        // The status area is restored from the buffer first. Kinds other than 1, 2 and 4 leave it
        // blank.
        drawBufferRegion(graphics, 115, 1, 60, 13, 0, 0);
        String left = null;
        int x = 0;
        if(kind == 4)
        {
            left = "^" + ballsOnBase;
            x = 170;
        } else
        if(kind == 1)
        {
            left = "^" + outCount + " " + getString(12255246);
            // The "S" is appended only for two or more.
            if(outCount >= 2)
                left += "S";
            x = 150;
        } else
        if(kind == 2)
        {
            left = "^" + ballsCount;
            x = 158;
        }
        if(left != null)
            drawText(left, x, 3, 2, kind != 1 ? 1 : 2, graphics);
    }

    private static void drawRankBar(Graphics g, int x, int y)
    {
        frameSprite.paint(g, 0, x, y, 0, 0, 0);
        drawText("-", x + 88, y + 2, 2, 1, graphics);
        drawText("" + ballsCount, x + 82, y + 2, 2, 1, graphics);
        drawText("" + ballsOnBase, x + 94, y + 2, 2, 1, graphics);
        String right = outCount + " " + getString(12255246);
        if(outCount >= 2)
            right += "S";
        drawText(right, x + 99 - 25, y + 2, 2, 2, graphics);
        String left;
        // Two capacity values share one number: 1 and 2 give 1, 3 and 4 give 2. Only 1, 2 and 3
        // get "st", "nd" and "rd". Every other value, 0 included, gets "th".
        switch(capacity + 1 >> 1)
        {
        default:
            left = (capacity + 1 >> 1) + "th";
            break;

        case 1: // '\001'
            left = (capacity + 1 >> 1) + "st";
            break;

        case 2: // '\002'
            left = (capacity + 1 >> 1) + "nd";
            break;

        case 3: // '\003'
            left = (capacity + 1 >> 1) + "rd";
            break;
        }
        drawText(left, x + 12, y + 2, 2, 0, graphics);
        graphics.setClip(0, 0, 176, 204);
        // Odd capacity draws the arrow lower, at y + 8 with direction 0. Even capacity draws it at
        // y + 4 with direction 2.
        drawTriangleArrow(x + 6, y + ((capacity & 1) != 0 ? 8 : 4), 4, (capacity & 1) != 0 ? 0 : 2, 0, 0xffffff, true);
    }

    private static void drawStatsRow(Graphics g)
    {
        drawPairCell(g, 28, 1, 0, getString(11993109), "" + getHitCount());
        drawPairCell(g, 65, 1, 0, getString(11993110), "" + secondaryStat);
        drawCounterBox(g, 102, 1);
    }

    private static void drawCounterBox(Graphics g, int x, int y)
    {
        frameSprite.paint(g, 1, x, y, 0, 0, 0);
        drawText(getString(11993108), x + 3, y + 2, 2, 0, graphics);
        drawText("" + counterValue, x + 45 - 4, y + 2, 2, 2, graphics);
    }

    private static void clipToHeader(Graphics g)
    {
        g.setClip(0, 0, 176, 13);
    }

    private static void drawCenteredText(String s, int x, int y, int align)
    {
        // States 62 and 63 draw nothing.
        if(gameState == 62 || gameState == 63)
            return;
        int textWidth = measureText(s);
        // The box is 15 pixels wider than the text and centred on x. For text 40 wide, w = 55 and
        // the box starts at x - 28.
        int w = 15 + textWidth;
        graphics.setClip(0, 0, 176, 204);
        fillTextBox(x - (w + 1 >> 1), y, w - 1, 14);
        drawRoundFrame(x - (w + 1 >> 1), y, w, 15);
        // Shifting x by half the text width puts the text centred on x whichever alignment is
        // used.
        if(align == 2)
            x += textWidth >> 1;
        else
        if(align == 0)
            x -= textWidth >> 1;
        drawText(s, x, y + 3, 2, align, graphics);
    }

    private static void drawScrollItem(int x, int y, int w, int h, int type, boolean flag)
    {
        // The panel is mirrored horizontally. For x = 10 and w = 60 it moves to 106.
        if(playerSprite.cooldownLeft == 0)
            x = 176 - x - w;
        // With flag set, only the area plus a 3-pixel side and 8-pixel bottom margin is redrawn,
        // and no panel is drawn.
        if(flag)
        {
            clipAndRedraw(x - 3, y, w + 6, h + 8);
            setScreenMode(1);
            return;
        }
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0xffffff);
        if(gameMode == 5)
            h -= 11;
        resetTextMetrics();
        switch(type)
        {
        case 0: // '\0'
            drawFramedPanel(graphics, x, y, w, h, 0, true);
            x += 13;
            int softkeyLabel;
            int softKey;
            if(gameMode == 5)
            {
                softkeyLabel = 12255266;
                softKey = 12255267;
            } else
            {
                softkeyLabel = 12255264;
                softKey = 12255265;
            }
            drawTextAligned(getString(softkeyLabel), x + 2, y + 6 + 2, 2, 2, false);
            drawText(getString(softKey), x + 1 + 2, y + 6 + 2, 2, 0, graphics);
            break;

        case 1: // '\001'
            String title = getString(12189707 + renderer.state);
            drawTitledPanel(graphics, x, y, w, h, 0, title, 1, true);
            String msg = getString(12255268);
            drawTextAligned(msg, x + (w + 1 >> 1), y + 20 + 2, 2, 1, false);
            break;

        case 2: // '\002'
            String errorTitle = getString(12255269);
            drawTitledPanel(graphics, x, y, w, h, 0, errorTitle, 1, true);
            y += 24;
            for(int i = 1; i <= 3; i++)
            {
                // Only bits 1 to 3 are tested; bit 0 is ignored. Each shown line moves y down 12
                // pixels.
                if((shownItemMask & 1 << i) != 0)
                {
                    String item = getString(12255269 + i);
                    boolean set = (checkedItemMask & 1 << i) != 0;
                    // A checked item is prefixed with '^', an unchecked one with '~'.
                    int mark = set ? 94 : 126;
                    drawText("" + (char)mark + item, x + (w + 1 >> 1), y, 2, 1, graphics);
                    y += 12;
                }
            }

            break;
        }
    }

    private static String getRankText(int index)
    {
        // Indexes 1 to 9 map to consecutive string keys. Any other index, 0 and negatives
        // included, gets the key after index 9.
        switch(index)
        {
        case 1: // '\001'
            return getString(12189719);

        case 2: // '\002'
            return getString(12189720);

        case 3: // '\003'
            return getString(12189721);

        case 4: // '\004'
            return getString(12189722);

        case 5: // '\005'
            return getString(12189723);

        case 6: // '\006'
            return getString(12189724);

        case 7: // '\007'
            return getString(12189725);

        case 8: // '\b'
            return getString(12189726);

        case 9: // '\t'
            return getString(12189727);
        }
        return getString(12189728);
    }

    private static void drawFooter(boolean fullRefresh)
    {
        resetTextMetrics();
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0xffffff);
        graphics.drawLine(0, 190, 176, 190);
        graphics.setColor(7143424);
        graphics.drawLine(0, 191, 176, 191);
        // A full refresh paints a plain bar and returns without touching footerImage or its cache.
        if(fullRefresh)
        {
            graphics.setColor(6312000);
            graphics.fillRect(0, 192, 176, 12);
            return;
        }
        if(footerImage == null)
            cachedHeaderColor = 0;
        // cachedHeaderColor holds a string key, not a colour. The footer image is rebuilt only
        // while it is 0 or less. When summaryShown is true it stays 0, so the image is cleared on
        // every call and no text is drawn.
        if(cachedHeaderColor <= 0)
        {
            Graphics ig = footerImage.getGraphics();
            ig.setColor(6312000);
            ig.fillRect(0, 0, 176, 12);
            Actor player = findFocusedSprite();
            if(!summaryShown)
            {
                if(player != null)
                    cachedHeaderColor = player.bounceCount != 2 ? 12648448 : 12648449;
                else
                    cachedHeaderColor = 12648450;
            }
            if(cachedHeaderColor != 0)
                drawText(getString(cachedHeaderColor), 83, 1, 0, 1, ig);
        }
        // Anchor 20 is TOP | LEFT.
        graphics.drawImage(footerImage, 0, 192, 20);
    }

    private static void drawEntry(int y, int j)
    {
        // Parameter y is the entry index and j is the screen row.
        drawText("^" + scores[y], 146, j, 2, 1, graphics);
        drawText("^" + labelTable[y], 88, j, 2, 1, graphics);
        graphics.setClip(0, 0, 176, 204);
        hud.frame = y;
        hud.paint(graphics, 1, 4, j - 7, 0, 0, 0);
    }

    private static void drawMarker()
    {
        if(gameMode == 5)
            return;
        boolean flag = true;
        int markerAction;
        int markerX;
        int markerY;
        if(summaryShown)
        {
            // cooldownLeft chooses the side here, the same flag that mirrors drawScrollItem.
            markerX = playerSprite.cooldownLeft != 1 ? 32 : 130;
            markerY = 69;
            markerAction = 0;
        } else
        {
            markerX = markerVariant != 0 ? 79 : 84;
            markerY = 68;
            markerAction = 4;
            // Outside the summary, the marker is drawn only while awayTeam.blocked is set.
            flag = awayTeam.blocked;
        }
        if(flag)
            sprites[6].paintFrame(graphics, markerAction, markerX, markerY - cameraY, 0);
    }

    private static void drawBoard()
    {
        // Playing the animation only when attribute 5 is not 3 keeps it from restarting every
        // frame.
        if(renderer.attributes[5] != 3)
            playAnimation(renderer.attributes, 3);
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 204);
        // Board coordinates carry 7 fractional bits. For example, boardX = 11264 is pixel 88.
        graphics.fillArc((boardX >> 7) - 4, 190, 8, 4, 0, 360);
        setSpritePosition(renderer.attributes, boardX >> 7, boardY >> 7);
        updateAndDrawSprite(renderer.attributes, graphics);
    }

    private static void drawCorner()
    {
        graphics.setClip(0, 0, 176, 204);
        // Aligns the frame's bottom-right corner with the last pixel of the 176 by 204 screen.
        sprites[7].paintFrame(graphics, 7, 175 - sprites[7].getWidth(7), 203 - sprites[7].getHeight(7), 0);
    }

    private static void resetInputFlags()
    {
        keyState = 0;
        keysReleased = 0;
        keysHeld = 0;
        pendingHeld = 0;
        pendingPressed = 0;
        pendingReleased = 0;
    }

    /**
     * Only states 1 (pressed) and 0 (released) change anything. Presses and releases build up in
     * the pending masks until commitInputFlags runs.
     */
    private static void setInputFlag(int bit, int state)
    {
        if(state == 1)
        {
            pendingPressed |= bit;
            pendingHeld |= bit;
        } else
        if(state == 0)
        {
            pendingReleased |= bit;
            pendingHeld &= ~bit;
        }
    }

    /**
     * Pressed and released hold for one committed frame and are then cleared. pendingHeld is kept,
     * so a key stays held until its release is seen.
     */
    private static void commitInputFlags()
    {
        keyState = pendingPressed;
        keysReleased = pendingReleased;
        keysHeld = pendingHeld;
        pendingPressed = 0;
        pendingReleased = 0;
    }

    /**
     * Maps both the positive and negative form of each code to one bit. The digit and '*' / '#'
     * cases use the MIDP key codes, which are their ASCII values. Digit n from 1 up gives 1 << (n
     * + 1) and '0' gives 1, so bit value 2 is never returned. Any unlisted code gives 0.
     */
    private static int keyToMask(int keyCode)
    {
        switch(keyCode)
        {
        case -21: // '\uFFEB'
        case 21: // '\025'
            return 0x8000;

        case -22: // '\uFFEA'
        case 22: // '\026'
            return 0x10000;

        case -5: // '\uFFFB'
        case 5: // '\005'
            return 0x100000;

        case -6: // '\uFFFA'
        case 6: // '\006'
            return 0x200000;

        case -2: // '\uFFFE'
        case 2: // '\002'
            return 0x80000;

        case -1: // '\uFFFF'
        case 1: // '\001'
            return 0x40000;

        case -20: // '\uFFEC'
        case 8: // '\b'
        case 20: // '\024'
            return 0x400000;

        case 42: // '*'
            return 4096;

        case 35: // '#'
            return 2048;

        case 50: // '2'
            return 8;

        case 52: // '4'
            return 32;

        case 54: // '6'
            return 128;

        case 56: // '8'
            return 512;

        case 48: // '0'
            return 1;

        case 49: // '1'
            return 4;

        case 51: // '3'
            return 16;

        case 53: // '5'
            return 64;

        case 55: // '7'
            return 256;

        case 57: // '9'
            return 1024;
        }
        return 0;
    }

    private static void drawBarGauge(int y, int limit, int textKey, boolean flag)
    {
        if(stepCounter > limit)
            return;
        int px = 38;
        int py = y;
        int width = 100;
        int height = 5;
        int i = stepCounter < 0 ? 0 : stepCounter;
        graphics.setClip(0, 0, 176, 204);
        if(flag)
        {
            graphics.setColor(0);
            graphics.fillRect(px, py, width, height);
        }
        graphics.setColor(8690844);
        graphics.drawRect(px, py, width, height);
        setTextMetrics(-2, 3, 9);
        drawText(getString(textKey), 88, y - 9, 2, 1, graphics);
        // Half-width of the bar, growing on both sides of x = 88. For example, step 5 of limit 10
        // gives 49 * 5 / 10 = 24 pixels per side.
        int barW = 49 * i / limit;
        py += 2;
        graphics.setColor(16760179);
        graphics.drawLine(88, py, 88 - barW, py);
        graphics.drawLine(88, py, 88 + barW, py);
        py++;
        graphics.setColor(16739121);
        graphics.drawLine(88, py, 88 - barW, py);
        graphics.drawLine(88, py, 88 + barW, py);
    }

    private static void runStep()
    {
        if(!needsRedraw)
        {
            switchScreen(15);
            graphics.setClip(0, 0, 176, 204);
            backdropSprite.paint(graphics, 1, 0, 0, 0, 0, 0);
            logoSprite.paint(graphics, 0, 88, 116, 0, 0, 0);
            restorePreviousGraphics();
            graphics.drawImage(backgroundImage, 0, 0, 20);
            needsRedraw = true;
        }
        if(stepCounter < 10)
        {
            drawBarGauge(191, 10, 12189696, false);
            System.gc();
        }
        // The switch sees the value from before the increment, so each call runs one loading step.
        // Steps 0 to 9 run once each, and every later call falls to default.
        switch(stepCounter++)
        {
default:
            setTextMetrics(-1, 3, 11);
            drawBlinkText(getString(12451853), 88, 102, false);
            resetTextMetrics();
            // 0x400000 is the mask for codes -20, 8 and 20, and 0x40 is digit '5'. Either key
            // leaves the step loop and sets stepCounter back to 0.
            if((keyState & 0x400040) != 0)
            {
                setScreenMode(0);
                stepCounter = 0;
                attackTimer = countdown = 0;
                menuMode = 1;
                backdropSprite.play(1, 0, -1, -1);
                backdropSprite.frame = 1;
                backdropSprite.setSequence(0, 0, -1, true);
                backdropSprite.restart();
            }
            break;

        case 2: // '\002'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 0: // '\0'
            break;

        case 1: // '\001'
            loadTerrain();
            lockResource(180);
            loadResources2();
            // The resource must be locked and loadResources2 run before its slot in resourceTable
            // is read.
            dataBytes = (byte[])resourceTable[180];
            break;

        case 3: // '\003'
            arrow = loadAnimation(33, 0, false);
            break;

        case 8: // '\b'
            loadAssetsA();
            break;

        case 9: // '\t'
            countdown = 3000;
            // Clearing needsRedraw makes the next call paint the backdrop again before the prompt
            // is shown.
            needsRedraw = false;
            attackTimer = 0;
            break;
        }
    }

    private static void releaseScreen()
    {
        menuLabels = null;
        arrow = null;
        // Releases what initGame locked (190, 191) and the sprites showMenu loaded. loadResources2
        // then applies the unlocks.
        unlockResource(190);
        unlockResource(191);
        sprites[19] = null;
        unlockResource(4);
        backdropSprite = null;
        unlockResource(3);
        logoSprite = null;
        loadResources2();
    }

    private static void loadAssetsA()
    {
        lockResource(47);
        lockResource(49);
        loadResources2();
    }

    private static void initGame()
    {
        lockResource(190);
        lockResource(191);
        lockResource(185);
        loadResources2();
        // Loaded only when missing; releaseScreen nulls this slot.
        if(sprites[19] == null)
            sprites[19] = loadAnimation(14, 0, true);
        int textKey = 12451841;
        menuLabels = new String[9];
        // Nine keys, 12451841 through 12451849 inclusive, fill menuLabels in order.
        for(int i = textKey; i <= 12451849; i++)
            menuLabels[i - textKey] = getString(i);

        rosterData = dataBlocksB = null;
        benchOrder = null;
        cursorPos[0] = -1;
        cursorPos[1] = -1;
        aimMode = 0;
        maxTurns = 3;
        bonusA = 1;
        cellCount = -1;
        countA = 0;
        bonusCount = 29;
        cursor[0] = savedCursor[0];
        cardLimits[0] = (short)menuLabels.length;
        scrollTop[0] = savedCursor[1];
        menuOffsets[0] = savedCursor[2];
        // Without allowContinue, the last of the nine entries is left out of the card.
        if(!allowContinue)
            cardLimits[0]--;
        needsRedraw = false;
        menuMode = 2;
        needsRedraw = false;
    }

    private static void showMenu(int maxVisible, Sprite icon, int textKey)
    {
        // Already on screen 7, the menu is rebuilt only when forced.
        if(screenMode == 7 && !forceMenuRedraw)
            return;
        if(forceMenuRedraw)
        {
            if(menuMode == 2)
                playEffect(10, true);
            forceMenuRedraw = false;
        }
        switchScreen(7);
        graphics.setClip(0, 0, 176, 204);
        // The sprites are updated with a zero viewport and painted with a vertical offset of 4.
        Sprite.setViewport(0, 0);
        sprites[7].mode = -1;
        backdropSprite = loadAnimation(4, 0, true);
        backdropSprite.frame = 1;
        logoSprite = loadAnimation(3, 0, true);
        backdropSprite.mode = 0;
        backdropSprite.update();
        logoSprite.mode = 0;
        logoSprite.update();
        Sprite.setViewport(0, 4);
        backdropSprite.paint(graphics, 1, 0, 0, 0, 0, 0);
        logoSprite.paint(graphics, 0, 88, 0, 0, 0, 0);
        int softKeyLabel = menuMode == 2 ? 131072 : 131073;
        drawHints(softKeyLabel, true);
        if(icon != null)
            drawSpriteMenu(graphics, 88, 150, 140, 14 * maxVisible + 16 + (menuLabels.length > maxVisible ? 17 : 0), 3, icon, textKey);
        else
            drawFramedPanel(graphics, 88, 150, 140, 14 * maxVisible + 16 + (menuLabels.length > maxVisible ? 17 : 0), 3, false);
        // Drawing went to the switched buffer. The previous target is restored before the buffer
        // image is copied on.
        restorePreviousGraphics();
        graphics.drawImage(backgroundImage, 0, 0, 20);
    }

    public static Object[] resourceTable;
    private static Player musicPlayer;
    private static Player musicPlayer2;
    public static int frameCount;
    public static int[][] levelTiles = new int[15][];
    public static int drawCounter;
    public static byte hitMask;
    public static int cursorX;
    public static int coins;
    public static Image backgroundImage;
    public static int bufferWidth;
    public static int screenMode;
    public static int cachedX;
    public static int cachedY;
    public static int cameraY;
    /**
     * Both tables are unpacked once, during class initialisation.
     */
    public static int[][] pathTable = unpackTable(pathSource);
    public static int[][] curveBottomCoeffs = unpackTable(curveSource);
    public static int[][] bossRanges = {
        {1536, 31232}, {80640, 57600}, {159744, 31232}
    };
    public static int stepCounter;
    public static int cursor2;
    public static int gameState;
    public static int timer;
    public static int[] cursor = new int[2];
    public static Actor playerSprite;
    public static Actor awayTeam;
    public static Actor renderer;
    public static int lastChoice;
    public static Sprite[] sprites = new Sprite[36];
    public static boolean isPaused;
    public static int gameMode;
    public static boolean summaryShown;
    public static boolean needsRedraw;
    public static String[] labelTable;
    public static String[] textTable;
    public static byte[] dataBytes;
    public static byte[][] rosterData;
    public static byte[][] dataBlocksB;
    public static int bonusA;
    public static int bonusB;
    public static Sprite barSprite;
    public static byte[] cursorPos = {
        18, 25
    };
    public static int cellCount;
    public static int countdownTicks;
    public static int aimMode;
    public static int countA;
    public static int boardX;
    public static int boardY;
    public static int countdown;
    public static Sprite backdropSprite;
    public static Sprite logoSprite;
    public static Sprite arrow;
    public static Sprite hud;
    public static int shownItemMask;
    public static int checkedItemMask;
    public static int cardWidth;
    public static int attackTimer;
    public static int ballsOnBase;
    public static int ballsCount;
    public static int outCount;
    public static int capacity;
    public static int maxTurns;
    public static short[] scores;
    public static Image footerImage;
    public static int cachedHeaderColor;
    public static Sprite arrow2;
    public static Sprite tagSprite;
    public static Sprite frameSprite;
    public static int keyState;
    public static int keysReleased;
    public static int keysHeld;
    public static int pendingHeld;
    public static int pendingPressed;
    public static int pendingReleased;
    public static byte savedCursor[] = new byte[4];
    public static boolean allowContinue;
    public static String menuLabels[];
    public static int bonusCount;
    public static byte benchOrder[];
    public static byte menuOffsets[];
    public static short scrollTop[];
    public static short cardLimits[];
    public static int markerVariant;
    public static byte secondaryStat;
    public static byte counterValue;
    public static Graphics graphics;
    public static boolean forceMenuRedraw;
    public static byte menuMode;
}
