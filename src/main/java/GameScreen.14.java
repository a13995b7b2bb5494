import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseCanvas implements Runnable {
    private static int[] workBuffer;
    private static Player musicPlayer;
    private static Player soundPlayer;
    private static Object soundSource;
    public static int level;
    public static int frameCount;
    public static int[][] slotTables = new int[15][];
    public static int baseX;
    public static int baseY;
    public static int tickTimer;
    public static Image backgroundImage;
    public static int hudFlags;
    public static int soundIndex;
    public static int buttonRects[][] = scaleTable(buttonCoords);
    public static int altTable[][] = {
        {
            1536, 26624
        }, {
            53760, 9216
        }, {
            107520, 9216
        }, {
            159744, 26624
        }
    };
    /**
     * Static initializers run in textual order, so altTable must stay declared above this line;
     * moved below it, scaleTable would receive null.
     */
    public static int pathTable[][] = scaleTable(altTable);
    public static int stepCounter;
    public static int rowOffset;
    public static int gameState;
    public static int cursor[] = new int[2];
    public static Actor playerSprite;
    public static Sprite sprites[] = new Sprite[36];
    public static int pendingAction = -1;
    public static boolean holdInput;
    public static int tier;
    public static boolean needsRedraw;
    public static int queuedAction = -1;
    public static Sprite buttonSprite;
    public static int[] rankData;
    public static int[] history;
    public static int cellCount;
    public static int[] trophyData;
    public static Sprite menuSprite;
    public static Sprite backSprite;
    public static Sprite arrowSprite;
    public static int ballsOnBase;
    public static int ballsCount;
    public static int outCount;
    public static short teamScores[];
    public static int unlockTimer;
    public static boolean canUnlock;
    public static int keyState;
    public static int pendingInput;
    public static byte[] savedCursor = new byte[4];
    private static int bufferedKey;
    public static boolean hardcodeHit = false;
    public static boolean unlimitedOuts = false;
    public static boolean pitchCenter = false;
    public static int gameSpeed = 8;
    public static int activeTab = 0;
    public static int verticalAngle = 0;
    public static int activeSlot = 0;
    public static boolean autoPlay;
    public static boolean allowContinue;
    public static String menuLabels[];
    public static String menuOptions[][];
    public static String statusText;
    public static byte optionValues[];
    public static byte optionTable[][];
    public static byte[] cursorRow;
    public static short[] scrollTop;
    public static short[] cardLimits;
    public static byte outsLimit;
    public static byte scoreTeam;
    public static byte activeCard;
    public static short[][] cardScores;
    public static byte vibrationMode;
    public static boolean confirmReturn;
    public static Graphics graphics;
    public static boolean continueEnabled;
    public static byte nextState;
    public static byte nextState2;

    private void drawItemList(int i)
    {
        stepCounter++;
        int j;
        Sprite k;
        if(nextState2 == 2)
        {
            j = 4;
            k = buttonSprite;
        } else
        {
            j = 2;
            k = null;
        }
        showMenu(j, k, 0);
        if(menuLabels.length > i)
        {
            // l cycles 0,0,1,1,2,2,1,1 over eight frames, so the two scroll arrows step in and out
            // by up to two pixels.
            int l = stepCounter % 4 >> 1;
            if((stepCounter / 4 & 1) != 0)
                l = 2 - l;
            byte byte0 = 88;
            int j1 = i * 14;
            int i2 = 16;
            j1 += i2;
            // With four rows j1 is 72, which puts the arrows at 113 + l and 185 - l around y 150.
            int k2 = 150 - (j1 >> 1) - 1 + l;
            int l2 = 150 + (j1 >> 1) - 1 - l;
            drawScrollArrows(byte0, k2, l2, 0, i, true, true);
        }
        // Read before key handling, so the marker below uses this frame's starting scroll offset.
        int j2 = scrollTop[0];
        // Repaints the background under the marker column so a blinking or moved marker leaves no
        // trace; the clip then goes back to the full 176x204 screen.
        graphics.setClip(153, 103, 30, 22 + 14 * i);
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.setClip(0, 0, 176, 204);
        if(pendingInput != 0 || !needsRedraw)
        {
            redrawMenu();
            advanceAnimPhase();
            if(needsRedraw)
                if((keyState & 0xc0028) != 0)
                {
                    // cursor[0] always equals scrollTop[0] + cursorRow[0]: the row moves first,
                    // and the list scrolls only when the row would leave the window of i visible
                    // rows.
                    cursorRow[0]--;
                    if(cursorRow[0] < 0)
                    {
                        if(cursor[0] > 0)
                            scrollTop[0]--;
                        cursorRow[0] = 0;
                    }
                    cursor[0]--;
                    if(cursor[0] < 0)
                    {
                        // wrap around to the last entry
                        cursor[0] = cardLimits[0] - 1;
                        // Wrapping to the end shows the last i entries with the cursor on the
                        // bottom row; with 9 entries and i of 4 that gives scrollTop 5, row 3 and
                        // cursor 8.
                        cursorRow[0] = (byte)(i - 1);
                        scrollTop[0] = (short)Math.max(0, cardLimits[0] - i);
                    }
                    needsRedraw = false;
                } else
                if((keyState & 0x300280) != 0)
                {
                    cursorRow[0]++;
                    if(cursorRow[0] >= i)
                    {
                        if(scrollTop[0] < cardLimits[0] - i)
                            scrollTop[0]++;
                        cursorRow[0]--;
                    }
                    cursor[0]++;
                    if(cursor[0] >= cardLimits[0])
                    {
                        // Wrapping past the end resets all three values together so the invariant
                        // also holds at the top.
                        cursor[0] = 0;
                        scrollTop[0] = 0;
                        cursorRow[0] = 0;
                    }
                    needsRedraw = false;
                } else
                if((keyState & 0x410040) != 0)
                {
                    playEffect(7, false);
                    setScreenMode(0);
                    // States 8, 56, 63 and 10 are two-entry prompts: entry 0 starts the flow, and
                    // entry 1 moves to the confirmation state drawn by handleConfirmDialog.
                    if(nextState2 == 8 || nextState2 == 56 || nextState2 == 63 || nextState2 == 10)
                    {
                        bufferedKey = 0;
                        switch(cursor[0])
                        {
                        case 0: // '\0'
                            if(nextState2 == 10)
                            {
                                stepCounter = 0;
                                setStates(3, 14);
                                break;
                            }
                            if(nextState2 == 63)
                            {
                                stepCounter = 0;
                                setScreenMode(0);
                                setStates(3, 83);
                                break;
                            }
                            setStates(3, 24);
                            break;

                        case 1: // '\001'
                            needsRedraw = false;
                            bufferedKey = 0;
                            // 10, 63, 8 and 56 lead to 17, 14, 15 and 57; handleConfirmDialog
                            // relies on exactly these four values.
                            if(nextState2 == 10)
                                nextState2 = 17;
                            else
                            if(nextState2 == 63)
                                nextState2 = 14;
                            else
                            if(nextState2 == 8)
                                nextState2 = 15;
                            else
                            if(nextState2 == 56)
                                nextState2 = 57;
                            break;
                        }
                    } else
                    {
                        // This copy survives only on the early return below; otherwise the cursor
                        // is zeroed and saved again.
                        savedCursor[0] = (byte)cursor[0];
                        savedCursor[1] = (byte)scrollTop[0];
                        savedCursor[2] = cursorRow[0];
                        // i1 indexes menuLabels, not the visible row, so it can run one past
                        // cursor[0].
                        int i1 = 0 + cursor[0];
                        // entry 3 is hidden while continuing is not allowed
                        if(!allowContinue)
                            if(i1 >= 3)
                                i1++;
                        statusText = menuLabels[i1];
                        // For the first three entries a notice is shown in state 64 instead, and
                        // the cursor stays where it was.
                        if(continueEnabled && i1 >= 0 && i1 <= 2)
                        {
                            needsRedraw = false;
                            nextState2 = 64;
                            return;
                        }
                        cursor[0] = 0;
                        scrollTop[0] = 0;
                        cursorRow[0] = 0;
                        savedCursor[0] = (byte)cursor[0];
                        savedCursor[1] = (byte)scrollTop[0];
                        savedCursor[2] = cursorRow[0];
                        switch(i1)
                        {
                        case 0: // '\0'
                            tier = 1;
                            // With a save in the slot the player first gets a choice state;
                            // without one the flow starts directly, the same way it does after a
                            // confirmed erase.
                            if(isSlotSaved(3))
                                nextState2 = 9;
                            else
                                setStates(3, 8);
                            break;

                        case 1: // '\001'
                            tier = 2;
                            if(isSlotSaved(5))
                                nextState2 = 7;
                            else
                                setStates(3, 18);
                            break;

                        case 2: // '\002'
                            tier = 4;
                            if(isSlotSaved(11))
                                nextState2 = 55;
                            else
                                setStates(3, 18);
                            break;

                        case 3: // '\003'
                            stepCounter = 0;
                            nextState2 = 5;
                            break;

                        case 4: // '\004'
                            tier = 5;
                            if(isSlotSaved(15))
                                nextState2 = 62;
                            else
                            {
                                stepCounter = 0;
                                setScreenMode(0);
                                setStates(3, 82);
                            }
                            break;

                        case 5: // '\005'
                            tier = 6;
                            nextState2 = 3;
                            break;

                        case 6: // '\006'
                            tier = 7;
                            stepCounter = 0;
                            setStates(2, 20);
                            break;

                        case 7: // '\007'
                            tier = 8;
                            setStates(2, 18);
                            break;

                        case 8: // '\b'
                            tier = 9;
                            bufferedKey = 0;
                            needsRedraw = false;
                            nextState2 = 71;
                            break;
                        }
                    }
                } else
                if((keyState & 0x8000) != 0 && (nextState2 == 8 || nextState2 == 56 || nextState2 == 63 || nextState2 == 10))
                {
                    playEffect(8, false);
                    needsRedraw = false;
                    nextState2 = 1;
                    setScreenMode(0);
                }
        }
        // blinking marker next to the highlighted entry
        if(cellCount >= 0 && cellCount - j2 < i && (stepCounter & 7) < 4)
        {
            int k1 = 103 + 22;
            // Rows are 14 pixels apart, starting at y 125.
            k1 += (cellCount - j2) * 14;
            graphics.setClip(0, 0, 176, 204);
            if(arrowSprite == null)
                arrowSprite = loadAnimation(33, 0, false);
            arrowSprite.drawFrame(graphics, 3, 153, k1, 0);
        }
    }

    private static void handleExitPrompt()
    {
        int i = showDialogBox(getString(12517396), (new StringBuffer()).append(getString(12517390)).append(getString(12517396)).append("?").toString(), 116, 2);
        // -1 returns to state 1 and 1 clears confirmReturn; other results change neither.
        if(i == -1)
            nextState2 = 1;
        else
        if(i == 1)
            confirmReturn = false;
    }

    private static void handleConfirmDialog()
    {
        if(nextState2 == 64)
        {
            // State 64 is a notice only; any key dismisses it back to state 1.
            showDialogBox(getString(12451875), getString(12451881), 116, 0);
            if(keyState != 0)
                nextState2 = 1;
            return;
        }
        int i = -1;
        int j = -1;
        switch(nextState2)
        {
        case 17: // '\021'
            i = 12451876;
            j = 12451841;
            break;

        case 15: // '\017'
            i = 12451876;
            j = 12451842;
            break;

        case 14: // '\016'
            i = 12451876;
            j = 12451845;
            break;

        case 57: // '9'
            i = 12451877;
            j = 12451843;
            break;
        }
        int k = showDialogBox(getString(12451875), (new StringBuffer()).append(getString(i)).append(getString(j)).append(getString(12451878)).toString(), 116, 2);
        // A result of 0 changes nothing; 1 confirms and any other value declines.
        if(k != 0)
            if(k == 1)
            {
                // Confirming clears the save flags of the chosen slot group and starts the same
                // flow the main menu starts when no save exists: 15 clears 4 to 8, 57 clears 11 to
                // 14, 14 clears 15, and 17 clears 3.
                if(nextState2 == 15)
                {
                    clearSaveFlags(4, 8);
                    setStates(3, 18);
                } else
                if(nextState2 == 57)
                {
                    clearSaveFlags(11, 14);
                    setStates(3, 18);
                } else
                if(nextState2 == 14)
                {
                    clearSaveFlags(15, 15);
                    stepCounter = 0;
                    setScreenMode(0);
                    setStates(3, 82);
                } else
                {
                    clearSaveFlags(3, 3);
                    setStates(3, 8);
                }
            } else
            {
                // Declining sends 15, 57 and 14 to states 7, 55 and 62; every other state, 17
                // included, goes to 9.
                nextState2 = nextState2 != 15 ? nextState2 != 57 ? nextState2 != 14 ? (byte)9 : (byte)62 : (byte)55 : (byte)7;
            }
    }

    private static void drawOptionMenu()
    {
        setSmallTextMetrics();
        // At most four rows are shown, centred on y 150; four rows give (56 + 1) >> 1 = 28 and a
        // top of 122.
        int i = 150 - (14 * Math.min(4, menuLabels.length) + 1 >> 1);
        int j = i - 1;
        drawBufferRegion(graphics, 23, j + 3, 130, 14 * Math.min(4, menuLabels.length) - 3, 0, 0);
        cellCount = -1;
        int k = j;
        int l = scrollTop[0];
        // i1 counts visible rows and is compared with cursor[0]; l is the label index and can run
        // ahead of i1.
        for(int i1 = scrollTop[0]; i1 < scrollTop[0] + Math.min(4, menuLabels.length);)
        {
            if(i1 == cursor[0])
                drawBar(graphics, 23, k + 3, 130);
            // Without allowContinue, label 3 is skipped both when it falls inside the window and
            // when the window starts past it.
            if(!allowContinue && i1 == 3 || !allowContinue && scrollTop[0] > 3 && i1 == scrollTop[0])
                l++;
            // cellCount stays -1 unless the label-3 entry is drawn, allowContinue is set and
            // autoPlay is off; drawItemList blinks its marker on that row.
            if(allowContinue && l == 3)
            {
                if(!autoPlay)
                    cellCount = i1;
                sprites[19].paletteIndex = 1;
            } else
            {
                sprites[19].paletteIndex = 0;
            }
            drawText(menuLabels[l], 88, k + 3, 19, 1, graphics);
            sprites[19].paletteIndex = 0;
            i1++;
            l++;
            k += 14;
        }

        resetTextMetrics();
    }

    private void redrawMenu()
    {
        drawOptionMenu();
        needsRedraw = true;
    }

    private static void startNewGame2()
    {
        lockResource(182);
        loadResources2();
        resetTextMetrics();
        // bufferedKey doubles as the string id of the current info page; 11927552 to 11927567 are
        // its 16 pages.
        bufferedKey = 11927552;
        needsRedraw = false;
        stepCounter = 0;
        statusText = null;
        nextState2 = 19;
    }

    private static void returnToMenu()
    {
        unlockResource(182);
        loadResources2();
        stepCounter = 4;
        setStates(2, 1);
    }

    private void updateVersionInfo()
    {
        stepCounter++;
        // Pages advance after 150 ticks or on a forward key, and stop at the last page rather than
        // wrapping.
        if(stepCounter > 150 || (keyState & 0x5000c0) != 0)
        {
            bufferedKey++;
            if(bufferedKey > 11927567)
                bufferedKey = 11927567;
            stepCounter = 0;
            needsRedraw = false;
        } else
        if((keyState & 0x80020) != 0)
        {
            bufferedKey--;
            if(bufferedKey < 11927552)
                bufferedKey = 11927552;
            stepCounter = 0;
            needsRedraw = false;
        } else
        if((keyState & 0x10000) != 0)
        {
            returnToMenu();
            return;
        }
        if(!needsRedraw)
        {
            paintScreen(0x80000);
            drawPageNumber(bufferedKey - 11927552 + 1, 1, 16);
            String s = getString(bufferedKey);
            // Only the first page gets the MIDlet-Version application property appended.
            if(bufferedKey == 11927552)
                s = (new StringBuffer()).append(s).append(((MIDlet)GloftBB07.instance).getAppProperty("MIDlet-Version")).toString();
            byte byte0 = 88;
            int k = 116;
            int i = 150;
            // Box height is 16 plus 11 pixels per token of the page text; three tokens give 49.
            int j = 16 + 11 * countTokens(getString(bufferedKey));
            drawInfoBox(graphics, byte0, k, i, j, 3, true);
            drawTextAligned(s, 88, 116, 2, 1, true);
            needsRedraw = true;
        }
    }

    private static void stepLoading()
    {
        statusText = null;
        paintScreen(0);
        needsRedraw = true;
        // one loading step per call
        switch(stepCounter++)
        {
        case 0: // '\0'
            unlockResource(4);
            menuSprite = null;
            unlockResource(3);
            backSprite = null;
            loadResources2();
            Sprite.setOrigin(0, 0);
            break;

        case 1: // '\001'
            // Locks resources 196 to 207 and 25; unloadResources releases the same set, so both
            // lists must change together.
            for(int i = 0; i < 12; i++)
                lockResource(196 + i);

            lockResource(25);
            loadResources2();
            break;

        case 2: // '\002'
            initSpriteState(rankData);
            initSpriteState(history);
            playAnimation(rankData, 3);
            break;

        case 3: // '\003'
            trophyData = createSlot(32, 9);
            sprites[6] = loadAnimation(1, 0, true);
            break;

        case 4: // '\004'
            loadPalette();
            break;

        case 5: // '\005'
            playerSprite = new Actor(14, 4480, 17792, 0, 0, false, false);
            sprites[1] = loadAnimation(5, 0, false);
            playAnimation(playerSprite.attributes, 7);
            break;

        case 6: // '\006'
            resetTextMetrics();
            bufferedKey = 0;
            needsRedraw = false;
            nextState2 = 21;
            Sprite.resetFrames();
            Sprite.setOrigin(0, 36);
            break;
        }
        drawLoadingBar(102, 6, 12189696, false);
    }

    private static void unloadResources()
    {
        sprites[6] = null;
        removeSprite(trophyData);
        trophyData = null;
        // Mirrors the locks taken in step 1 of stepLoading.
        for(int i = 0; i < 12; i++)
            unlockResource(196 + i);

        unlockResource(25);
        sprites[1] = null;
        playerSprite = null;
        loadResources2();
        stepCounter = 4;
        setStates(2, 1);
    }

    private void updateSelection2()
    {
        int i = bufferedKey;
        if((keyState & 0x5000c0) != 0)
        {
            bufferedKey++;
            // Here bufferedKey is a page index from 0 to 11, clamped at both ends rather than
            // wrapping.
            if(bufferedKey >= 12)
                bufferedKey = 11;
            needsRedraw = false;
        } else
        if((keyState & 0x80020) != 0)
        {
            bufferedKey--;
            if(bufferedKey < 0)
                bufferedKey = 0;
            needsRedraw = false;
        } else
        if((keyState & 0x10000) != 0)
        {
            unloadResources();
            return;
        }
        // Animations restart only when the page actually changed.
        if(bufferedKey != i)
        {
            playAnimation(playerSprite.attributes, 7);
            playAnimation(rankData, 3);
        }
        if(!needsRedraw)
        {
            paintScreen(0x80000);
            drawPageNumber(bufferedKey + 1, 1, 12);
        }
        // Pages 1, 6 and 10 are refreshed every frame; the others only when a redraw is due.
        if(!needsRedraw || bufferedKey == 1 || bufferedKey == 6 || bufferedKey == 10)
            refreshMenu(false);
        needsRedraw = true;
    }

    private static void drawPageNumber(int i, int j, int k)
    {
        // The back arrow is hidden on the first page and the forward arrow on the last.
        if(i != j)
            sprites[7].drawFrame(graphics, 10, 5, 15, 1);
        if(i != k)
            sprites[7].drawFrame(graphics, 10, 41, 15, 0);
        drawText((new StringBuffer()).append(i).append("/").append(k).toString(), 26, 15, 2, 1, graphics);
    }

    private static void initOptionsMenu()
    {
        statusText = null;
        menuLabels = new String[4];
        menuOptions = new String[4][];
        optionValues = new byte[4];
        menuLabels[0] = getString(12517386);
        menuOptions[0] = (new String[] {
            getString(12517398), getString(12517397)
        });
        optionValues[0] = (byte)(canUnlock ? 1 : 0);
        menuLabels[1] = (new StringBuffer()).append(getString(12517387)).append(" ").append(getString(12517400)).toString();
        // Eleven entries, 0 to 100 in steps of ten; the stored index is the value divided by ten,
        // so 45 shows as 40.
        menuOptions[1] = new String[11];
        for(int i = 0; i < menuOptions[1].length; i++)
            menuOptions[1][i] = (new StringBuffer()).append("").append(i * 10).toString();

        optionValues[1] = (byte)(level / 10);
        menuLabels[2] = (new StringBuffer()).append(getString(12517388)).append(" ").append(getString(12517400)).toString();
        // Both volume rows share one label array.
        menuOptions[2] = menuOptions[1];
        optionValues[2] = (byte)(frameCount / 10);
        menuLabels[3] = getString(12517410);
        menuOptions[3] = (new String[] {
            getString(12517401), getString(12517402)
        });
        optionValues[3] = vibrationMode;
        needsRedraw = false;
        cursor[0] = 0;
        stepCounter = 0;
        if(nextState2 == 3)
            nextState2 = 4;
    }

    private static void updateOptionsScreen()
    {
        if(!needsRedraw)
        {
            if(nextState == 2)
                paintScreen(1);
            else
            {
                drawHud(false);
                drawHints(1, true);
            }
        }
        drawPopup(25, 102, 125, 12, true, nextState != 2 ? statusText : null);
        needsRedraw = true;
        handleInput();
        if((keyState & 0x1800a0) != 0)
        {
            if(cursor[0] == 1)
            {
                // The chosen label is parsed back to a number, so index 7 sets 70.
                setSfxVolume(Integer.parseInt(menuOptions[1][optionValues[1]]));
                playEffect(3, true);
            }
            if(cursor[0] == 2)
            {
                setMusicVolume(Integer.parseInt(menuOptions[2][optionValues[2]]));
                // With frameCount at 0, sound stops instead of playing a preview.
                if(frameCount == 0)
                    stopAll();
                else
                    playEffect(13, true);
            }
            if(cursor[0] == 3)
            {
                vibrationMode = optionValues[3];
                if(vibrationMode != 0)
                {
                    Actor.vibrate();
                    return;
                }
            }
        } else
        if((keyState & 0x8000) != 0)
        {
            boolean enabled;
            if(optionValues[0] == 0)
            {
                enabled = false;
            } else
            {
                // restart the timer only when the option is switched on
                if(!canUnlock)
                    unlockTimer = 0;
                enabled = true;
            }
            canUnlock = enabled;
            // Settings are saved before the menu arrays are dropped; nothing after this point may
            // read them.
            saveSettings();
            menuLabels = null;
            menuOptions = null;
            optionValues = null;
            optionTable = null;
            // Entered from state 2, the screen returns there; otherwise the game resumes at
            // gameState 25.
            if(nextState == 2)
            {
                playEffect(8, false);
                setStates(2, 1);
                return;
            }
            cursor[0] = 0;
            gameState = 25;
        }
    }

    private static void initCheatMenu()
    {
        // Tier 5 gets its own 3 entries plus the 4 shared ones; every other tier gets 11 plus 4.
        int i = tier != 5 ? 15 : 7;
        statusText = "CHEAT MENU";
        menuLabels = new String[i];
        menuOptions = new String[i][];
        optionValues = new byte[i];
        // Column 0 holds the cheat id the entry controls and column 1 its row in this menu.
        optionTable = new byte[i][2];
        byte byte0;
        if(tier == 5)
        {
            menuLabels[0] = "Unlimited Outs";
            menuOptions[0] = (new String[] {
                getString(12517398), getString(12517397)
            });
            optionValues[0] = (byte)(unlimitedOuts ? 1 : 0);
            optionTable[0][0] = 12;
            optionTable[0][1] = 0;
            menuLabels[1] = "Outs";
            menuOptions[1] = (new String[] {
                (new StringBuffer()).append("").append(outsLimit).toString()
            });
            optionValues[1] = 0;
            optionTable[1][0] = 30;
            optionTable[1][1] = 1;
            menuLabels[2] = "HomeRuns";
            // cardScores is indexed by scoreTeam - 1, so scoreTeam must be at least 1.
            menuOptions[2] = (new String[] {
                (new StringBuffer()).append("").append(cardScores[scoreTeam - 1][activeCard]).toString()
            });
            optionValues[2] = 0;
            optionTable[2][0] = 31;
            optionTable[2][1] = 2;
            byte0 = 3;
        } else
        {
            byte0 = 0;
            menuLabels[byte0] = "Runner on first";
            menuOptions[byte0] = (new String[] {
                getString(12517398), getString(12517397)
            });
            optionValues[byte0] = (byte)(showMenuCheck(1, null) == null ? 0 : 1);
            optionTable[byte0][0] = 0;
            optionTable[byte0][1] = 0;
            byte0++;
            menuLabels[byte0] = "Runner on second";
            menuOptions[byte0] = (new String[] {
                getString(12517398), getString(12517397)
            });
            optionValues[byte0] = (byte)(showMenuCheck(2, null) == null ? 0 : 1);
            optionTable[byte0][0] = 1;
            optionTable[byte0][1] = 1;
            byte0++;
            menuLabels[byte0] = "Runner on third";
            menuOptions[byte0] = (new String[] {
                getString(12517398), getString(12517397)
            });
            optionValues[byte0] = (byte)(showMenuCheck(3, null) == null ? 0 : 1);
            optionTable[byte0][0] = 2;
            optionTable[byte0][1] = 2;
            byte0++;
            menuLabels[byte0] = "Unlimited Outs";
            menuOptions[byte0] = (new String[] {
                getString(12517398), getString(12517397)
            });
            optionValues[byte0] = (byte)(unlimitedOuts ? 1 : 0);
            optionTable[byte0][0] = 12;
            optionTable[byte0][1] = 3;
            byte0++;
            menuLabels[byte0] = "Outs";
            menuOptions[byte0] = (new String[] {
                "0", "1", "2"
            });
            // Current counts are clamped to the last option so the index stays inside each list.
            optionValues[byte0] = (byte)Math.min(outCount, 2);
            optionTable[byte0][0] = 3;
            optionTable[byte0][1] = 4;
            byte0++;
            menuLabels[byte0] = "Strikes";
            menuOptions[byte0] = (new String[] {
                "0", "1", "2"
            });
            optionValues[byte0] = (byte)Math.min(ballsOnBase, 2);
            optionTable[byte0][0] = 4;
            optionTable[byte0][1] = 5;
            byte0++;
            menuLabels[byte0] = "Balls";
            menuOptions[byte0] = (new String[] {
                "0", "1", "2", "3"
            });
            optionValues[byte0] = (byte)Math.min(ballsCount, 3);
            optionTable[byte0][0] = 5;
            optionTable[byte0][1] = 6;
            byte0++;
            menuLabels[byte0] = "Player Score";
            menuOptions[byte0] = (new String[] {
                (new StringBuffer()).append("").append(teamScores[0]).toString()
            });
            optionValues[byte0] = 0;
            optionTable[byte0][0] = 6;
            optionTable[byte0][1] = 7;
            byte0++;
            menuLabels[byte0] = "CPU Score";
            menuOptions[byte0] = (new String[] {
                (new StringBuffer()).append("").append(teamScores[1]).toString()
            });
            optionValues[byte0] = 0;
            optionTable[byte0][0] = 7;
            optionTable[byte0][1] = 8;
            byte0++;
            menuLabels[byte0] = "Next Pitch";
            menuOptions[byte0] = (new String[] {
                "FastBall", "Slider", "CurveBall", "ChangeUp", "SuperFB", "ScrewBall", "Knuckle", "Splitter", "Random"
            });
            // gameSpeed is used directly as an index into the nine pitch names, so it must stay
            // within 0 to 8.
            optionValues[byte0] = (byte)gameSpeed;
            optionTable[byte0][0] = 13;
            optionTable[byte0][1] = 9;
            byte0++;
            menuLabels[byte0] = "Pitch Center";
            menuOptions[byte0] = (new String[] {
                getString(12517398), getString(12517397)
            });
            optionValues[byte0] = (byte)(pitchCenter ? 1 : 0);
            optionTable[byte0][0] = 14;
            optionTable[byte0][1] = 10;
            byte0++;
        }
        // entries shared by both cheat menus
        menuLabels[byte0] = "Hardcode Hit";
        menuOptions[byte0] = (new String[] {
            getString(12517398), getString(12517397)
        });
        optionValues[byte0] = (byte)(hardcodeHit ? 1 : 0);
        optionTable[byte0][0] = 8;
        optionTable[byte0][1] = byte0;
        byte0++;
        menuLabels[byte0] = "Ball Power";
        menuOptions[byte0] = (new String[] {
            (new StringBuffer()).append("").append(activeTab).toString()
        });
        optionValues[byte0] = 0;
        optionTable[byte0][0] = 9;
        optionTable[byte0][1] = byte0;
        byte0++;
        menuLabels[byte0] = "Vertical Angle";
        menuOptions[byte0] = (new String[] {
            (new StringBuffer()).append("").append(verticalAngle).toString()
        });
        optionValues[byte0] = 0;
        optionTable[byte0][0] = 10;
        optionTable[byte0][1] = byte0;
        byte0++;
        menuLabels[byte0] = "Horizontal Angle";
        menuOptions[byte0] = (new String[] {
            (new StringBuffer()).append("").append(activeSlot).toString()
        });
        optionValues[byte0] = 0;
        optionTable[byte0][0] = 11;
        // The last entry does not advance byte0, which ends on the final row, 6 or 14.
        optionTable[byte0][1] = byte0;
        needsRedraw = false;
        cursor[0] = 0;
        stepCounter = 0;
    }
}
