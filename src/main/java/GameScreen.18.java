import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen extends BaseCanvas implements Runnable
{
	private static Player musicPlayer2;
	public static int level;
	public static int frameCount;
	public static int counterE;
	public static int counterG;
	public static int counterI;
	public static int counterN;
	public static int counterO;
	public static int stepCounter;
	public static int counterR;
	public static int counterS;
	public static int counterT;
	public static int[] cursor = new int[2];
	public static Sprite[] sprites = new Sprite[36];
	public static int cameraX = -1;
	public static int tier;
	public static boolean summaryShown;
	public static boolean needsRedraw;
	public static int timer = -1;
	public static short[][] unitStats;
	public static short[][] teamStats;
	public static short[] indexTable;
	public static byte[] avatarIndices = new byte[2];
	public static byte[][] equipSlots;
	public static byte[][] rosterData;
	public static byte[][] dataBlocksB;
	public static byte[] ammo;
	public static int activeTeam;
	public static int anchorY;
	public static int bonusA;
	public static int bonusB;
	public static byte[] currentPlayer;
	public static byte[] cursorPos = {18, 25};
	public static int aimMode;
	public static int difficultyLevel = 1;
	public static int counterV;
	public static Sprite activeSprite2;
	public static byte defaultTab = 0;
	public static short[] deckOrder;
	public static short[][] batterStats;
	public static short[][] baseStats;
	public static short[] menuOrder;
	public static int ballsOnBase;
	public static int ballsCount;
	public static int outCount;
	public static int levelLimit;
	public static int maxTurns;
	public static short[] scores;
	public static byte[] seedLabels;
	public static byte[] byteI;
	public static int counterAF2;
	public static boolean canUnlock;
	public static int keyState;
	public static boolean autoPlay;
	public static int userTeamId;
	public static int ballCount;
	public static int counterBA;
	public static byte[] activeSlots2;
	public static byte[] byteN;
	public static byte[] byteO;
	public static byte[] byteP;
	public static int counterBB;
	public static int counterBC;
	public static byte bonusFlag;
	public static byte[] matchSlots;
	public static int bonusCount;
	public static byte[][][] levelData;
	public static byte[][][][] boardData;
	public static int animFrameCount;
	public static int bestTime;
	public static int bgTimer;
	public static byte[] bufA;
	public static byte[] awaySlots;
	public static byte[] bufC;
	public static byte[] bufD;
	public static boolean confirmOpen;
	public static byte[] benchOrder;
	public static byte[] bufF;
	public static int bestPlayerIndex;
	public static int batterSelection;
	public static byte[] byteY;
	public static short[] scrollTop;
	public static short[] cardLimits;
	public static boolean ascending;
	public static byte byteR5;
	public static Graphics graphics;
	public static byte screenMode;

	/**
	 * The bytes must be read in exactly the order and widths that the full-state writer used. Slot
	 * 8 is the default, slot 3 is used for tier 1 and slot 14 for tier 4.
	 */
	private static void restoreState(boolean full) {
		byte[] r10 = null;

		int slot = 8;
		if (tier == 1) {
			slot = 3;
		} else if (tier == 4) {
			slot = 14;
		}

		if ((r10 = readSaveRecord(slot)) == null) {
			return;
		}

		int pos = 0;

		if (full) {
			cursorPos[0] = r10[pos++];
			cursorPos[1] = r10[pos++];
			loadAllStages(true);
			levelLimit    = r10[pos++];
			maxTurns      = r10[pos++];
			aimMode       = r10[pos++];
			ballsCount    = r10[pos++];
			ballsOnBase   = r10[pos++];
			outCount      = r10[pos++];
			currentPlayer[0] = r10[pos++];
			currentPlayer[1] = r10[pos++];
			summaryShown  = (r10[pos++] == 1);
			anchorY       = r10[pos++];
			activeTeam    = r10[pos++];
			bonusA        = r10[pos++];
			bonusB        = r10[pos++];
			avatarIndices[0]  = r10[pos++];
			avatarIndices[1]  = r10[pos++];
			System.arraycopy(r10, pos, equipSlots[0], 0, 9); pos += 9;
			System.arraycopy(r10, pos, equipSlots[1], 0, 9); pos += 9;
			ammo[0]       = r10[pos++];
			ammo[1]       = r10[pos++];
			bufA[0]       = r10[pos++];
			bufA[1]       = r10[pos++];
			awaySlots[0]  = r10[pos++];
			awaySlots[1]  = r10[pos++];
			bufC[0]       = r10[pos++];
			bufC[1]       = r10[pos++];
			bufD[0]       = r10[pos++];
			bufD[1]       = r10[pos++];
			System.arraycopy(r10, pos, seedLabels, 0, 20); pos += 20;
			// Shorts are little-endian, low byte first, so 0x34,0x12 gives 0x1234.
			scores[0] = (short)((r10[pos++] & 0xFF) + ((r10[pos++] & 0xFF) << 8));
			scores[1] = (short)((r10[pos++] & 0xFF) + ((r10[pos++] & 0xFF) << 8));
			int i = 0;
			// Each unitStats row carries columns 18 to 28 (11 shorts) and each teamStats row
			// carries columns 17 to 26 (10 shorts).
			for (i = 0; i < unitStats.length; i++) {
				for (int j = 18; j < 29; j++) {
					unitStats[i][j] = (short)((r10[pos++] & 0xFF) + ((r10[pos++] & 0xFF) << 8));
				}
			}
			for (i = 0; i < teamStats.length; i++) {
				for (int j = 17; j < 27; j++) {
					teamStats[i][j] = (short)((r10[pos++] & 0xFF) + ((r10[pos++] & 0xFF) << 8));
				}
			}
			for (i = 0; i < 3; i++) {
				byteI[i] = (byte)(r10[pos++]);
			}
			// Entries 0 and 1 fill rosterData[0] and [1], and entries 2 and 3 fill dataBlocksB[0]
			// and [1]. A count of 0, or a byte above 127 read as negative, leaves the entry null.
			for (i = 0; i < 4; i++) {
				byte cnt = (byte)(r10[pos++]);
				byte[][] arr = (i < 2 ? rosterData : dataBlocksB);
				if (cnt > 0) {
					arr[i & 1] = new byte[cnt];
					System.arraycopy(r10, pos, arr[i & 1], 0, cnt);
					pos += cnt;
				} else {
					arr[i & 1] = null;
				}
			}
			benchOrder = new byte[18];
			System.arraycopy(r10, pos, benchOrder, 0, 18); pos += 18;
			counterV = r10[pos++];
			applyTheme(counterV);
			difficultyLevel = r10[pos];
			defaultTab = r10[8];
	} else {
		// These fixed offsets match the full layout: 0 and 1 are cursorPos, 13 and 14 are bonusA
		// and bonusB, and 15 and 16 are avatarIndices.
		cursorPos[0] = r10[0];
		cursorPos[1] = r10[1];
		bonusA         = r10[13];
		bonusB         = r10[14];
		avatarIndices[0]   = r10[15];
		avatarIndices[1]   = r10[16];
	}

	System.gc();
}

	
	private static void saveSettings(){
		byte[] r8 = new byte [9];
		r8[0] = (byte)level;
		r8[1] = (byte)frameCount;
		// This stores 1 only when canUnlock is set and counterAF2 is 0 or less. Bytes 5 and 7 stay
		// 0.
		r8[2] = (byte)((canUnlock && (!(canUnlock) || counterAF2 <= 0))?1:0);
		r8[3] = (byte)difficultyLevel;
		r8[4] = (byte)((autoPlay)?1:0);
		
		r8[6] = byteR5;
		
		r8[8] = defaultTab;
		
		writeSaveRecord(2,r8,r8.length);
	}
	
	
	
	private static void saveProgress() {
		byte[] r7 = new byte[4960];

		if (tier == 4) {
			if (!isSlotSaved(13)) {
				// slot 13 contains no valid data
				writeSaveRecord(13, r7, r7.length);
			}
		} else {
			if (!isSlotSaved(10)) {
				// slot 10 contains no valid data
				writeSaveRecord(10, r7, r7.length);
			}
		}
		System.gc();
	}
	

	private static void saveHighScores() {
		if (isSlotSaved(5)) {
			return;
		}
		byte[] r5 = new byte[60];
		writeSaveRecord(5, r5, r5.length);
		System.gc();
	}
	
	
	private static void saveGameState(){
		byte[] r4 = new byte[205];
		copyLevelData(r4,true);
		
		if (tier == 4) {
			writeSaveRecord(12, r4, r4.length);
			readSaveRecord(12);
		} else {
			writeSaveRecord(7, r4, r4.length);
		}
		
		System.gc();
	}
	
	/**
	 * The write and read directions walk boardData[0..2] in the same order, 5 bytes per cell. The
	 * total must fit the 205-byte record, which is 41 cells.
	 */
	private static void copyLevelData(byte[] target, boolean write){
		int pos = 0;
		for(int i = 0; i < 3; i++){
			for(int j = 0; j < boardData[i].length; j++){
				for(int h = 0; h < boardData[i][j].length; h++){
					for(int k = 0; k < 5; k++){
						if(write){
							target[pos++] = boardData[i][j][h][k];
						}
						else{
							boardData[i][j][h][k] = target[pos++];
						}
					}
				}
			}
		}
		
		if(!write)
		{
			matchSlots = new byte[8];
			deckOrder = new short[8];
			short[] arr = new short[8];
			// i advances twice per pass, so the 8 values are columns 0 and 1 of the first cell of
			// boardData[0][0..3].
			for(int i = 0; i < 8; i++)
			{
				arr[i++] = (short)boardData[0][i>>1][0][0];
				arr[i] = (short)boardData[0][i>>1][0][1];
			}
			// sortWithKeys reads the static ascending flag, so it is set only around this call.
			ascending = true;
			sortWithKeys(arr);
			ascending = false;
			for(int i = 0; i < 8; i++)
			{
				matchSlots[i] = (byte)arr[i];
			}
			
			deckOrder = null;
			System.gc();
		}
	}
	
	/**
	 * The offsets here must match loadConfig. Values are truncated to a byte, and the two shorts
	 * at 11 and 13 are little-endian.
	 */
	private static void saveConfig(){
		byte[] r7 = new byte[50];
		r7[0] = (byte)bonusCount;
		r7[1] = (byte)aimMode;
		r7[2] = (byte)maxTurns;
		r7[3] = (byte)ballCount;
		r7[4] = (byte)counterBA;
		r7[5] = (byte)userTeamId;
		r7[6] = (byte)tier;
		r7[7] = (byte)animFrameCount;
		r7[8] = (byte)bestTime;
		r7[9] = (byte)bgTimer;
		r7[10] = bonusFlag;
		writeShortLE(r7, 11, bestPlayerIndex);
		writeShortLE(r7, 13, batterSelection);
		System.arraycopy(activeSlots2, 0, r7, 15, 5);
		System.arraycopy(bufF, 0, r7, 20, 30);
		
		if (tier == 4) {
			writeSaveRecord(11, r7, r7.length);
		} else {
			writeSaveRecord(6, r7, r7.length);
		}
		
		System.gc();
	}
	
	private static void loadConfig(){
		byte[] r21 = null;
		
		// The slot is chosen from tier before tier itself is overwritten by the record.
		int slot = 6;
		if (tier == 4) {
			slot = 11;
		}
		
		if (isSlotSaved(slot)) {
			r21 = readSaveRecord(slot);
			bonusCount      = r21[0];
			aimMode         = r21[1];
			maxTurns        = r21[2];
			ballCount       = r21[3];
			counterBA       = r21[4];
			userTeamId      = r21[5];
			tier            = r21[6];
			animFrameCount  = r21[7];
			bestTime        = r21[8];
			bgTimer         = r21[9];
			bonusFlag       = r21[10];
			// The high byte is not masked, so 0xFF,0xFF reads as -1.
			bestPlayerIndex = (r21[11] & 0xFF) + (((int) r21[12]) << 8);
			batterSelection = (r21[13] & 0xFF) + (((int) r21[14]) << 8);
			activeSlots2        = new byte[5];
			System.arraycopy(r21, 15, activeSlots2, 0, 5);
			bufF = new byte[30];
			System.arraycopy(r21, 20, bufF, 0, 30);
			System.gc();
		}
	}
	
	
	private static void saveLevelData(){
		// The record is always 4350 bytes. bonusCount*75 bytes are filled, which fits up to 58
		// entries, and the rest stays zero.
		byte[] cursorClone = new byte[870 * 5];
		int cloneIndex = 0;
		
		for (int i = 0; i < bonusCount; i++) {
			for (int j = 0; j < 15; j++) {
				for (int k = 0; k < 5; k++) {
					cursorClone[cloneIndex++] = levelData[i][j][k];
				}
			}
		}
		writeSaveRecord(4, cursorClone, cursorClone.length);
		System.gc();
	}
	
	private static void savePageStates(){
		for(int i = 0; i < 2; i++)
		{
			// The record is re-read on each pass so the second side adds onto what the first side
			// wrote.
			byte[] r5 = readSaveRecord(9);
			applyDeltas(i*20,i*9,cursorPos[i]*620,r5);
			writeSaveRecord(9, r5, r5.length);
		}
		System.gc();
	}
	
	/**
	 * Player j is the first unitStats row and p the first teamStats row for one side. Both are
	 * stored as little-endian shorts starting at offset, and the block grows by exactly 620 bytes.
	 */
	private static void applyDeltas(int j, int p, int offset, byte[] cursorClone) {
		
		for (int l1 = 0; l1 < 20; l1++) {
			for (int i = 18; i < 29; i++) {
				
				writeShortLE(cursorClone, offset, (cursorClone[offset] & 0xff) + ((cursorClone[offset + 1] & 0xff) << 8) + unitStats[l1 + j][i]);
				
				offset += 2;
			}
			// Only rows 11 to 19 carry teamStats, as teamStats rows p to p+8.
			if (l1 >= 11) {
				for (int i = 17; i < 27; i++) {
				
					// Column 19 is never accumulated, but its offset is still skipped so the later
					// columns stay aligned.
					if (i != 19) {
						// Column 25 replaces the stored value instead of adding to it.
						if (i == 25) {
							writeShortLE(cursorClone, offset, teamStats[l1 - 11 + p][i]);
						} else {
							
							writeShortLE(cursorClone, offset, (cursorClone[offset] & 0xff) + ((cursorClone[offset + 1] & 0xff) << 8) + teamStats[l1 - 11 + p][i]);
						}
					}
					
					
					offset += 2;
				}
				// After the loop, offset-12 is column 21 and offset-14 is column 20.
				int aux1 = (cursorClone[offset - 12] & 0xff) + ((cursorClone[offset - 12 + 1] & 0xff) << 8);
				int aux2 = (cursorClone[offset - 14] & 0xff) + ((cursorClone[offset - 14 + 1] & 0xff) << 8);
				// Column 19 is derived, for example maxTurns 9, col21 5, col20 20 gives 9*5*100/20
				// = 225. It is 0 when column 20 is 0.
				writeShortLE(cursorClone, offset - 16, aux2 == 0 ? 0 : (maxTurns * aux1 * 100) / aux2);
				
			}
		}
	}
	
	
	private static void saveSlots(){
		int K = 620;
		int slot = (tier == 4)?13:10;
		
		if (isSlotSaved(slot)) {
			byte[] r11 = readSaveRecord(slot);
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 8; j++) {
					// Each side's block is found by its position in matchSlots. A side not present
					// there is left unchanged.
					if (matchSlots[j] == cursorPos[i]) {
						applyDeltas(i * 20, i * 9, j * K, r11);
						break;
					}
				}
			}
			writeSaveRecord(slot, r11, r11.length);
			System.gc();
		}
	}
	
	
	private static void saveCounters(){
		if (isSlotSaved(5)) {
			byte[] arr = readSaveRecord(5);
			// Byte 2n counts wins and 2n+1 counts losses for entry n. A tie credits cursorPos[1]
			// with the win.
			if (scores[0] > scores[1]) {
				arr[cursorPos[0] * 2 + 0]++;
				arr[cursorPos[1] * 2 + 1]++;
			} else {
				arr[cursorPos[1] * 2 + 0]++;
				arr[cursorPos[0] * 2 + 1]++;
			}
			writeSaveRecord(5, arr, arr.length);
			System.gc();
		}
	}
	
	/**
	 * Each call runs one step, then advances stepCounter. Steps run 1 to 5 across frames, and
	 * other values only redraw.
	 */
	private static void advanceLoadStep(boolean isTeamSelection, boolean battingOnly){
		if(!needsRedraw)
		{
			paintScreen(0);
			needsRedraw = true;
		}
		
		drawBarGauge(178,5,12189696,false);
		
		switch(stepCounter++)
		{
			case 1:
				// These locks must match the unlocks done on the back key in handleInput.
				for(int i = 58; i < 88; i++)
				{
					lockResource(i);
				}
				lockResource(195);
			break;
			
			case 2:

				loadResources2();
				break;
			case 3:
				confirmOpen = isTeamSelection;
				if(confirmOpen)
				{
					byteP[0] = 6;
					byteN[0] = -1;
					counterBB = battingOnly?72:270;
					counterBC = 17;
				} else {
					byteP[0] = 8;
					byteN[0] = -1;
					counterBB = battingOnly?160:600;
					counterBC = 18;
				}
				// Ten rows are visible, so the scroll limit is the entry count minus 10. This
				// keeps deckOrder[i+scrollTop] within bounds in drawRanking.
				cardLimits[0] = (short)(counterBB-10);
				byteO[0] = byteN[0];
				break;
			case 4:
				deckOrder = identityShorts(counterBB);
				resetLevelArrays(battingOnly);
				break;
			case 5:
				byteY[0] = 0;
				scrollTop[0] = 0;
				needsRedraw = false;
				screenMode = (battingOnly?(byte)28:(byte)27);
				break;
		}
	}
	
	
	private static void handleInput(boolean battingOnly){
		if(!needsRedraw)
		{
			paintScreen(1);
			drawRanking(battingOnly);
			needsRedraw = true;
		}
		
		
		
        if ((keyState & 0x80020) != 0) {
            if (byteY[0] == 0) {
                // byteN moves between byteO and byteP, and byteY scrolls the visible column window
                // from 0 to 2.
                if (--byteN[0] < byteO[0]) {
                    byteN[0] = byteO[0];
                }
            } else {
				byteY[0]--;
			}
            needsRedraw = false;
            return;
        } else if ((keyState & 0x100080) != 0) {
			if(++byteN[0] > byteP[0])
			{
				if(++byteY[0] >=3)
				{
					byteY[0]=2;
				}
				byteN[0] = byteP[0];
			}
			
            needsRedraw = false;
            return;
			
        } else if ((keyState & 0x40008) != 0) {
			scrollTop[0]-=5;
			if(scrollTop[0] < 0)
			{
	        	scrollTop[0]=0;
			}
            needsRedraw = false;
            return;
			
        } else if ((keyState & 0x200200) != 0) {
			scrollTop[0]+=5;
			if(scrollTop[0] > cardLimits[0])
			{
				scrollTop[0]=cardLimits[0];
			}
            needsRedraw = false;
            return;
			
        } else if((keyState & 0x410040) != 0){
        	// A column sum of -1 means the default ordering rather than a sort column.
        	if(byteN[0]+byteY[0]==-1)
        	{
				if(confirmOpen)
				{
					fillViewFromCells(-1,counterBB,true);
				} else {
					fillViewFromUnits(-1,counterBB,true);
				}
		        
        	} else {
			int sel = counterBC+byteN[0]+byteY[0];
			// Only column 19 in the cell view sorts ascending.
			ascending = confirmOpen&&sel==19;
			if(confirmOpen)
			{
					fillViewFromCells(sel,counterBB,false);
			} else {
					fillViewFromUnits(sel,counterBB,false);
			}
        	}
			sortWithKeys(menuOrder);
			ascending = false;
	        scrollTop[0] = 0;
            needsRedraw = false;
            return;
		} else if((keyState & 0x8000) != 0){
			batterStats = null;
			baseStats = null;
			menuOrder = null;
			deckOrder = null;
			indexTable = null;
			batterStats = null;
			baseStats = null;
			for(int i = 58; i < 88; i++)
			{
				unlockResource(i);
			}
			unlockResource(195);
			loadResources2();
	        cursor[0] = 0;
            needsRedraw = false;
			setStates(3,42);
		}

	}
	
	private static void drawRanking(boolean battingOnly)
	{
		drawStripedBackground(2, 70, 172, 11, 10);
		drawScrollArrows(88, 53, 190, 0, 0, false, false);
		for(int i = 0; i <=3; i++)
		{
			graphics.drawLine(78+24*i,70,78+24*i,180);
		}
		
		if(byteY[0] != 2)
			sprites[7].draw(graphics, 10, 168, 50, 0);

        if(byteN[0] != byteO[0])
			sprites[7].draw(graphics, 10,106, 50, 1);
		
		drawText(getString(12779538), 39, 61, 2, 1, graphics);
		drawText(getString(12779539), 90, 61, 2, 1, graphics);
		drawText(getString(12714046), 141, 50, 2, 1, graphics);
		
		String s1 = "";
		String s2 = "";
		String s3 = "";
		int k = 20;
		int l2 = 0;
		
		if (confirmOpen) {
			k = 9;
			l2 = 11;
		}
		// k is the number of rows per side: 20 unit rows, or 9 cell rows starting at row 11 as l2
		// shows. Dividing by k gives the side and the remainder gives the row.
		for (int i = 0; i < 10; i++) {
			s1 = s1 + (i + scrollTop[0] + 1) + ".|";
			int l1 = (5767198) + (battingOnly?matchSlots[deckOrder[i+scrollTop[0]]/k]:deckOrder[i+scrollTop[0]]/k);
			s2 = s2 + getString(l2 + (deckOrder[i+scrollTop[0]] % k % 20) + ((l1 + (58 - 5767198)) << 16)) + "|";
			s3 = s3 + getString(l1) + "|";
		}
		drawText(s1, 3, 72, 2, 0, graphics);
		drawText(s2, 22, 72, 2, 0, graphics);
		drawText(s3, 81, 72, 2, 0, graphics);

		drawRows(105,61);
	}
}
