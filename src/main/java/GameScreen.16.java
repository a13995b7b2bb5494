import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable {
   public static Object[] resourceTable;
   private static Player player;
   public static int timer;
   public static int[][] gridCells = new int[15][];
   public static int moveCount;
   public static byte outcome;
   public static int hudTick;
   public static Image backgroundImage;
   public static int moveCountRanged;
   public static int screenMode;
   public static int dragRow;
   public static int stepCounter;
   public static int dragCol;
   public static int gameState;
   public static int counterBX;
   public static int[] cursor = new int[2];
   public static int counterBY;
   public static Sprite[] sprites = new Sprite[36];
   public static int lastArrowRow = -1;
   public static boolean allowInput;
   public static int gameMode;
   public static boolean needsRedraw;
   public static int lastArrowCol = -1;
   public static int prevAimX;
   public static byte[] byteCharData = new byte[2];
   public static byte[] byteI;
   public static int avaA;
   public static int avaB;
   public static Sprite stateSprite;
   public static byte[] cursorPos = {18, 25};
   public static int alignMode;
   public static int bonusCheck = 1;
   public static int countA;
   public static int[][] hudRects;
   public static Sprite arrowSprite;
   public static Sprite characterSprite;
   public static boolean softKeyFlag = false;
   public static int maxTurns;
   public static int keyState;
   public static String[] menuLabels;
   public static String[][] menuOptions;
   public static String headerLabel;
   public static byte[] byteTableD;
   public static byte[][] byteTableG;
   public static byte[][] byteTableE;
   public static int frameCount;
   public static int counterAX2;
   public static int catalogIndex;
   public static byte[] selectionCache;
   public static Graphics g;
   public static byte nextState2;

   /**
    * Left/right steps the option of the row under the cursor, wrapping at both ends. Setting
    * counterAX2 to -1 makes the next popup paint redraw the current row.
    */
   private static void handleInput() {
      if ((keyState & 524320) != 0) {
         counterAX2 = -1;
         // Stepping below 0 wraps to the last option.
         if (--byteTableD[cursor[0]] < 0) {
            byteTableD[cursor[0]] = (byte)(menuOptions[cursor[0]].length - 1);
         }
      } else if ((keyState & 1048704) != 0) {
         counterAX2 = -1;
         // Stepping past the last option wraps to 0.
         if (++byteTableD[cursor[0]] >= menuOptions[cursor[0]].length) {
            byteTableD[cursor[0]] = 0;
         }
      } else if ((keyState & 1300) != 0 && gameState == 60) {
         counterAX2 = -1;
      }

      // the second option follows the first one while the first row is edited
      if (counterAX2 == -1 && cursor[0] == 0 && gameState != 60) {
         // Option 0 or 1 in the first row sets the second row to 1; any higher option sets it to
         // 0. This only applies when the first row has exactly four options.
         byte linked = (byte)(byteTableD[0] <= 1 ? 1 : 0);
         if (byteTableD[1] != linked && menuOptions[0].length == 4) {
            byteTableD[1] = linked;
            // The linked row changed too, so a single-row repaint is not enough and the whole
            // popup is repainted.
            needsRedraw = false;
         }
      }

      moveCursor(262152, 2097664);
   }

   /**
    * Paints the option popup centred vertically on y. Once needsRedraw is true, later calls
    * repaint only the row that changed. For example, 5 rows of 12 give total 5 * 12 + 16 = 76 and
    * top 102 - 38 = 64.
    */
   private static void drawPopupTwo(int x, int y, int w, int rowH, boolean paintAll, String text) {
      int total = menuLabels.length * rowH + 16;
      // partial is 0 only when the row painted last time is still the cursor row and is valid. In
      // that case only the arrowed option is drawn again.
      int partial = counterAX2 == cursor[0] && counterAX2 != -1 ? 0 : 1;
      int top = y - (total >> 1);
      int colax;
      // X offset of the option column, which depends on the state that opened the popup.
      switch(nextState2) {
      case 4:
         colax = 86;
         break;
      case 9:
      case 19:
         colax = 76;
         break;
      default:
         colax = 87;
      }

      int colw = colax;
      if (needsRedraw && partial == 0) {
         if (paintAll && text != null) {
            top += 11;
         } else {
            top += 4;
         }
      } else {
         String lblRow = "";
         String optionRow = "";

         for(int i = 0; i < menuLabels.length; ++i) {
            // During a partial repaint, only the previous and current cursor rows get text. Every
            // row still appends its separator, so entry i always follows i separators.
            if (!needsRedraw || counterAX2 == i || cursor[0] == i) {
               if (paintAll) {
                  optionRow = optionRow + menuOptions[i][byteTableD[i]];
               }

               lblRow = lblRow + menuLabels[i];
            }

            optionRow = optionRow + "|";
            lblRow = lblRow + "|";
         }

         if (text != null) {
            total += 14;
            top -= 7;
         }

         setMetrics(-2, 3, rowH);
         int t = top;
         if (text != null) {
            top += rowH + 3;
         }

         top += 4;
         if (needsRedraw && partial != 0) {
            // Clips to the one row being refreshed: the previous cursor row, or the cursor row
            // when counterAX2 is -1.
            int rowY = top + (counterAX2 == -1 ? cursor[0] : counterAX2) * rowH + 1;
            g.setClip(0, rowY, 176, rowH + 2);
            drawBufferRegion(g, x, rowY, w, rowH + 2, 0, 0);
         } else {
            switchScreen(16);
            g.setClip(0, t, 176, total);
            if (gameState == 26) {
               drawSelectableItem(g, x, t, w, total, 0, stateSprite, 1);
            } else {
               drawBlinkText(g, x, t, w, total, 0, text, 1, !needsRedraw);
            }

            restorePreviousGraphics();
            if (gameState == 26) {
               drawBufferRegion(g, 0, 0, 176, 204, 0, 0);
            } else {
               drawBufferRegion(g, x, t, w, total, 0, 0);
            }
         }

         g.setClip(0, 0, 176, 204);
         drawBar(g, x + 5, top + cursor[0] * rowH + 4 - 1, w - 10);
         if (paintAll) {
            drawText(lblRow, x + 7, top + 4, 2, 0, g);
            drawText(optionRow, x + 7 + colw, top + 4, 2, 0, g);
         } else {
            drawTextAligned(lblRow, 88, top + 4, 2, 1, false);
         }

         // Records the painted row so the next call can skip the repaint.
         counterAX2 = cursor[0];
         needsRedraw = true;
      }

      if (paintAll) {
         drawArrowedText(menuOptions[cursor[0]][byteTableD[cursor[0]]], x + 7 + colw, top + 1 + 4 + cursor[0] * rowH, 4, -1, true, true, false, true);
      }

   }

   private static void loadOptions() {
      if (!needsRedraw) {
         paintScreen(65537);
      }

      // Draws first and then reads keys, so a change shows on the following frame.
      drawPopupTwo(15, 102, 145, 12, true, (String)null);
      handleInput();
      if ((keyState & 4259904) != 0) {
         playEffect(7, false);
         alignMode = byteTableD[0];
         bonusCheck = byteTableD[1];
         // Only the first character of the option text is parsed as the turn count. A non-digit
         // there throws NumberFormatException.
         maxTurns = Integer.parseInt(menuOptions[2][byteTableD[2]].substring(0, 1));
         countA = byteTableD[4];
         avaA = byteTableD[3];
         // avaB takes the other side: 0 when avaA is 1, otherwise 1.
         avaB = avaA == 1 ? 0 : 1;
         // Options above 3 are passed as -1.
         refreshView(byteTableD[4] <= 3 ? byteTableD[4] : -1);
         nextState2 = 10;
      } else if ((keyState & 32768) != 0) {
         playEffect(8, false);
         releaseResources();
         setStates(2, 1);
      }

   }

   private static void paintOptions() {
      if (!needsRedraw) {
         // Screen 10 is used for one slot and screen 11 for two. The static layout is rebuilt only
         // when the screen mode changes.
         int screen = byteTableD.length == 1 ? 10 : 11;
         if (screenMode != screen) {
            switchScreen(screen);
            paintScreen(65537);

            for(int i = 0; i < byteTableD.length; ++i) {
               setMetrics(-2, 3, 11);
               int lx = 44;
               if (i > 0) {
                  lx += 88;
                  // The centre label is drawn only when a second slot exists.
                  drawText(getString(12189704), 88, 49, 2, 1, g);
               }

               drawText(menuLabels[i], lx, 49, 2, 1, g);
            }

            int byH = 172;
            if (byteTableD.length == 1) {
               byH = 110;
            }

            drawBoardEntry(g, 2, 119, byH, 71, 20, true);
            int px = 2;

            for(int i = 0; i < byteTableD.length; ++i) {
               drawBoardEntry(g, px, 58, 84, 59, 20, true);
               px += 88;
            }

            restorePreviousGraphics();
         }

         g.drawImage(backgroundImage, 0, 0, 20);

         for(int i = 0; i < byteTableD.length; ++i) {
            int px = 10;
            if (i > 0) {
               px = 111;
            }

            // The left slot shows the number before its bar, and the right slot mirrors this with
            // the bar first.
            paintValueBars(px, 127, i, i == 0);
         }

         setMetrics(-2, 3, 11);
         drawTextAligned(getString(12124183) + "|" + getString(12517403) + "|" + getString(12124186) + "|" + getString(12517404) + "|" + getString(12189697) + "|", 88, 128, 2, 1, false);
         needsRedraw = true;
      }

      int px = 2;

      for(int i = 0; i < byteTableD.length; ++i) {
         drawCardFrame(g, px + 1, 62, 82, 48);
         g.setClip(0, 0, 176, 204);
         characterSprite.hitMask = i;
         characterSprite.drawAt(g, 1, px + 22, 65, 0, 0, 0);
         drawText(menuOptions[0][byteTableD[i]], 44 + i * 88, 99, 2, 1, g);
         px += 88;
      }

      drawArrowedText(menuOptions[0][byteTableD[cursor[0]]], 44 + cursor[0] * 88, 100, 4, 10486273, false, true, true, false);
      boolean next = (keyState & 3146368) != 0;
      boolean prev = (keyState & 786472) != 0;
      if (!next && !prev) {
         if ((keyState & 4259904) != 0) {
            playEffect(7, false);
            saveOptions();
            if (nextState2 == 21) {
               setScreenMode(0);
               catalogIndex = cursorPos[0];
               if (gameMode == 4) {
                  stepCounter = -2;
                  nextState2 = 75;
               } else {
                  nextState2 = 22;
               }
            } else if (cursor[0] != 0) {
               gameMode = 1;
               nextState2 = 76;
               needsRedraw = false;
            } else {
               cursor[0] = 1;
            }
         } else if ((keyState & 32768) != 0) {
            playEffect(8, false);
            // Back from slot 0 saves and leaves; back from slot 1 returns to slot 0.
            if (cursor[0] == 0) {
               saveOptions();
               nextState2 = (byte)(nextState2 == 21 ? 18 : 8);
               setScreenMode(0);
               needsRedraw = false;
            } else {
               cursor[0] = 0;
            }
         }
      } else {
         if (next) {
            if (++byteTableD[cursor[0]] >= menuOptions[0].length) {
               byteTableD[cursor[0]] = 0;
            }
         } else if (--byteTableD[cursor[0]] < 0) {
            byteTableD[cursor[0]] = (byte)(menuOptions[0].length - 1);
         }

         byte previous = byteCharData[cursor[0]];
         // The chosen entry maps through byteI, and the avaA side is raised by one. This matches
         // what loadResources sets up.
         byteCharData[cursor[0]] = byteI[byteTableD[cursor[0]]];
         if (avaA == cursor[0]) {
            ++byteCharData[cursor[0]];
         }

         // The sprite frame is reset only if the value actually changed and the old value was not
         // the other slot's value.
         if (previous != byteCharData[cursor[0]] && previous != byteCharData[cursor[0] == 0 ? 1 : 0]) {
            sprites[14].setFrame(cursor[0], 0, -1, true);
         }

         refreshView();
         needsRedraw = false;
      }

   }

   private static void saveOptions() {
      // A new first choice invalidates selectionCache.
      if (cursorPos[0] != byteTableD[0]) {
         selectionCache = null;
         cursorPos[0] = byteTableD[0];
      }

      // State 21 keeps the stored second choice untouched.
      if (nextState2 != 21) {
         cursorPos[1] = byteTableD[1];
      }

   }

   private static void paintPreviewSelect() {
      if (!needsRedraw) {
         switchScreen(byteTableD.length == 1 ? 10 : 11);
         paintScreen(65537);
         drawText(getString(12189704), 88, 49, 2, 1, g);
         int offset = 0;

         for(int side = 0; side < 2; ++side) {
            int ty = 59;

            // 7 x 6 tiles of 12 px fill the 84 x 72 frame drawn around each side.
            for(int row = 0; row < 6; ++row) {
               int tx = 2 + offset;

               for(int col = 0; col < 7; ++col) {
                  drawTile(43 + col, 14 + row, g, tx, ty);
                  tx += 12;
               }

               ty += 12;
            }

            g.setClip(2 + offset, 58, 84, 72);
            drawText(menuOptions[0][byteTableD[side]], offset + 44, 119, 2, 1, g);
            g.setColor(13158600);
            g.setClip(0, 0, 176, 204);
            g.drawRect(2 + offset, 58, 84, 72);
            offset += 88;
         }

         restorePreviousGraphics();
         needsRedraw = true;
      }

      g.drawImage(backgroundImage, 0, 0, 20);
      int offset = 0;

      for(int i = 0; i < 2; ++i) {
         drawText(menuLabels[i], 44 + i * 88, 49, 2, 1, g);
         drawText(getString((byteCharData[i] & 1) == 0 ? 12124167 : 12124166), 44 + i * 88, 137, 2, 1, g);
      }

      for(int i = 0; i < 2; ++i) {
         g.setClip(2 + offset, 58, 84, 72);
         sprites[14].hitMask = i;
         drawAnimation(hudRects[i], g);
         offset += 88;
      }

      drawArrowedText(getString(12124180), 88, 158, 4, -1, true, true, true, false);
      drawText(getString(12124180), 88, 157, 2, 1, g);
      boolean changed = false;
      // the lowest bit of each entry picks its variant; both entries are switched together
      if ((keyState & 524320) != 0) {
         changed = true;
         int parity = byteCharData[0] & 1;
         if (parity == (byteCharData[1] & 1)) {
            if (parity == 0) {
               ++byteCharData[1];
            } else {
               --byteCharData[0];
               --byteCharData[1];
            }
         } else if (parity == 0) {
            ++byteCharData[0];
            --byteCharData[1];
         } else {
            ++byteCharData[1];
         }
      } else if ((keyState & 1048704) != 0) {
         changed = true;
         int parity = byteCharData[0] & 1;
         if (parity == (byteCharData[1] & 1)) {
            if (parity == 0) {
               ++byteCharData[0];
               ++byteCharData[1];
            } else {
               --byteCharData[1];
            }
         } else if (parity == 0) {
            --byteCharData[1];
         } else {
            --byteCharData[0];
            ++byteCharData[1];
         }
      } else if ((keyState & 4259904) != 0) {
         playEffect(7, false);
         gameMode = 1;
         stepCounter = 0;
         cursor[0] = 0;
         needsRedraw = false;
         setScreenMode(0);
         nextState2 = 72;
      } else if ((keyState & 32768) != 0) {
         needsRedraw = false;
         nextState2 = 11;
      }

      if (changed) {
         sprites[14].setFrame(0, 0, -1, true);
         sprites[14].setFrame(1, 0, -1, true);
         refreshView();
      }

   }

   /**
    * Draws one bar per stat of the slot's entry; there are 5 for every entry. The fill is value /
    * 5 * 2, so 50 fills 20 px of the 41 px bar.
    */
   private static void paintValueBars(int x, int y, int slot, boolean valueFirst) {
      for(int i = 0; i < byteTableE[cursor[0]].length; ++i) {
         if (valueFirst) {
            drawText("" + byteTableE[byteTableD[slot]][i], x, y, 2, 0, g);
            drawValueBar(x + 12, y, 41, 8, byteTableE[byteTableD[slot]][i] / 5 << 1);
         } else {
            drawValueBar(x, y, 41, 8, byteTableE[byteTableD[slot]][i] / 5 << 1);
            drawText("" + byteTableE[byteTableD[slot]][i], x + 41 + 2, y, 2, 0, g);
         }

         y += 11;
      }

   }

   private static void drawValueBar(int x, int y, int w, int h, int fill) {
      g.setClip(0, 0, 176, 204);
      g.setColor(16777215);
      g.drawRect(x, y, w, h);
      // Shrinking h keeps the background and fill inside the 1 px border.
      --h;
      g.setColor(11053224);
      g.fillRect(x + 1, y + 1, w - 1, h);
      drawBarFill(x, y, fill, h);
   }

   private static void drawStripedTable(int x, int y, int w, int rowH, int rows) {
      setMetrics(-2, 3, rowH);
      g.setClip(0, 0, 176, 204);
      g.setColor(16777215);
      g.drawRect(x, y, w, rows * rowH + 1);

      for(int i = 0; i < rows; ++i) {
         // Even rows use the first colour and odd rows the second, giving alternating stripes.
         int color = (i & 1) == 0 ? 6312000 : 10362624;
         g.setColor(color);
         g.fillRect(x + 1, y + 1 + rowH * i, w - 1, rowH);
      }

   }

   private static void drawArrowedText(String text, int x, int y, int padding, int color, boolean framed, boolean always, boolean centered, boolean highlight) {
      int width = textWidth(text);
      // arrows swing back and forth with the step counter
      int bounce = (stepCounter & 7) >> 1;
      // bounce runs 0,0,1,1,2,2,3,3 over steps 0-7, then 4,4,3,3,2,2,1,1 over steps 8-15, so one
      // swing lasts 16 calls.
      if ((stepCounter >> 3 & 1) != 0) {
         bounce = 4 - bounce;
      }

      int half = padding >> 1;
      if (centered) {
         x -= width >> 1;
      }

      int left = x - half;
      --y;
      // The arrow frames are drawn only when framed and either always is set or a colour is given.
      if (framed && (always || color != -1)) {
         drawArrowFrame(g, left - 6 - 6, y, 13, 9, highlight, color);
         drawArrowFrame(g, left + width + (half << 1) - 1, y, 12, 9, highlight, color);
      }

      g.setClip(0, 0, 176, 204);
      int arrowX = left - (bounce - 1);
      sprites[7].drawFrame(g, 10, arrowX - 6 - 1, y, 1);
      sprites[7].drawFrame(g, 10, arrowX + (width + (half << 1) + (bounce << 1) - 1), y, 0);
      // Every call advances the shared animation step, so each extra call per frame speeds up the
      // swing.
      ++stepCounter;
   }

   /**
    * Paints the static frame only when a full repaint is pending; otherwise this method does
    * nothing.
    */
   private static void paintScreen(int softKeys) {
      if (!needsRedraw) {
         drawBackground();
         drawTitleBar();
         g.setClip(0, 0, 176, 204);
         if (stateSprite != null) {
            int frame;
            switch(gameMode) {
            case 1:
               frame = 2;
               break;
            case 2:
               frame = 5;
               break;
            case 3:
            case 4:
               frame = 3;
               break;
            case 5:
               frame = 6;
               break;
            case 6:
               frame = 4;
               break;
            case 7:
               frame = 7;
               break;
            case 8:
               frame = 8;
               break;
            default:
               // Modes without a frame draw no state sprite.
               frame = -1;
            }

            if (frame != -1) {
               stateSprite.drawAt(g, frame, 112, 8, 0, 0, 0);
            }
         }

         if (headerLabel != null) {
            drawText(headerLabel, 113, 33, 2, 1, g);
         }

         if (softKeys != -1) {
            drawSoftKeys(softKeys, true);
         }
      }

   }

   /**
    * Bits 1-8 pick the left label and bits 65536 upward pick the right one. In each group the
    * lowest set bit wins.
    */
   private static void drawSoftKeys(int keys, boolean clearBar) {
      String left = "";
      loadResource(191);
      if ((keys & 1) != 0) {
         left = getString(12517380);
      } else if ((keys & 2) != 0) {
         left = getString(12517398);
      } else if ((keys & 4) != 0) {
         left = getString(12517378);
      } else if ((keys & 8) != 0) {
         left = getString(12517399);
      }

      String right = "";
      if ((keys & 65536) != 0) {
         right = getString(12517379);
      } else if ((keys & 131072) != 0) {
         right = getString(12517381);
      } else if ((keys & 262144) != 0) {
         right = getString(12517397);
      } else if ((keys & 524288) != 0) {
         right = getString(12517399);
      } else if ((keys & 67108864) != 0) {
         loadResource(191);
         right = getString(12189739);
      }

      if (clearBar) {
         g.setClip(0, 0, 176, 204);
         g.setColor(6312000);
         g.fillRect(0, 193, 176, 11);
         g.setColor(66577);
         g.fillRect(0, 191, 176, 2);
         g.setColor(16777215);
         g.drawLine(0, 190, 176, 190);
      }

      drawText(left, 2, 194, 2, 0, g);
      drawText(right, 174, 194, 2, 2, g);
      if (right != "") {
         softKeyFlag = false;
      }

   }

   private static void loadResources() {
      loadResource(88);
      loadResource(119);
      loadResources2();
      int pos = 0;
      // Resource 119 holds 30 entries of 5 bytes, read in order, so it needs at least 150 bytes.
      byteTableE = new byte[30][5];
      byte[] src = (byte[])resourceTable[119];
      headerLabel = getString(12124179);
      // State 20 selects a single slot; any other state selects two.
      byteTableD = new byte[nextState2 == 20 ? 1 : 2];
      menuLabels = new String[]{"^" + getString(12124164), "^" + getString(12124165)};
      menuOptions = new String[1][30];

      for(byte i = 0; i < 30; ++i) {
         menuOptions[0][i] = getString(5767168 + i);

         for(int optIdx = 0; optIdx < 5; ++optIdx) {
            byteTableE[i][optIdx] = src[pos++];
         }
      }

      // -1 in cursorPos means no stored choice, and the defaults 18 and 25 are used.
      byteTableD[0] = cursorPos[0] == -1 ? 18 : cursorPos[0];
      characterSprite = loadAnimation(31, 0, false);
      byteCharData[0] = byteI[byteTableD[0]];
      if (gameMode <= 1) {
         byteTableD[1] = cursorPos[1] == -1 ? 25 : cursorPos[1];
         byteCharData[1] = byteI[byteTableD[1]];
         // The avaA side gets byteI's value plus one, as paintOptions does.
         ++byteCharData[avaA == 0 ? 0 : 1];
      }

      hudRects = new int[2][];
      hudRects[0] = loadSpriteFrames(39, 14, true);
      hudRects[1] = loadSpriteFrames(39, 14, false);
      setSpritePosition(hudRects[0], 44, 115);
      setSpritePosition(hudRects[1], 132, 115);
      queueAnimation(hudRects[0], 0, true);
      queueAnimation(hudRects[1], 1, true);
      frameCount = 0;
      cursor[0] = 0;
      needsRedraw = false;
      refreshView();
      nextState2 = 11;
      paintScreen(0);
   }

   private static void initOptions() {
      menuLabels = new String[5];
      menuOptions = new String[5][];
      byteTableD = new byte[5];
      headerLabel = getString(12124162);
      loadStringTable(0, 12451885, 12451886, 12451889);
      byteTableD[0] = (byte)alignMode;
      loadStringTable(1, 12451882, 12451883, 12451884);
      byteTableD[1] = (byte)bonusCheck;
      loadStringTable(2, 12124168, 12124169, 12124172);
      // Maps maxTurns 1, 3 and 6 to options 1, 2 and 3. Any other value leaves row 2 at option 0.
      setDefaultLevel(2);
      loadStringTable(3, 12124163, 12124164, 12124165);
      byteTableD[3] = (byte)avaA;
      loadStringTable(4, 12124173, 12124174, 12124178);
      byteTableD[4] = (byte)countA;
      needsRedraw = false;
      cursor[0] = 0;
      nextState2 = 9;
   }

   private static void releaseResources() {
      menuLabels = null;
      menuOptions = (String[][])null;
      byteTableD = null;
      headerLabel = null;
      byteTableG = (byte[][])null;
      if (hudRects != null) {
         removeSprite(hudRects[0]);
         removeSprite(hudRects[1]);
         hudRects = (int[][])null;
      }

      byteTableE = (byte[][])null;
      freeResource(119);
      arrowSprite = null;
      freeResource(88);
      freeResource(185);
      // Called after the frees, as in loadResources.
      loadResources2();
   }

   private static void setDefaultLevel(int row) {
      if (maxTurns == 1) {
         byteTableD[row] = 1;
      } else if (maxTurns == 3) {
         byteTableD[row] = 2;
      } else if (maxTurns == 6) {
         byteTableD[row] = 3;
      }

   }
}
