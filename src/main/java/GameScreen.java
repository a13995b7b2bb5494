import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends BaseCanvas implements Runnable {

    public static final int[] tempoTable = {6, 8, 5, 7, 4, 6, 2, 4, 5, 6, 6, 8, 8, 10, 10, 12};
    public static int initState;

    public static Object[] assets;

    private static byte[] scratchBytes;
    private static int[] scratchInts;

    private static Player musicPlayer;
    private static int frameCounter;
    private static Player musicPlayer2;
    private static int pendingAction2;
    private static Object cachedData;
    private static int currentSoundId = -1;

    /**
     * Besides its name, this is the first asset slot that loadSoundTable fills. It equals the
     * total entry count of packs 0..35, so the 17 sounds land in slots 40..56, which are the
     * values mapSoundId returns.
     */
    public static int frameDelay = 40;
    public static int level;

    public static int frameCount;

    private static boolean initialized = false;

    public static int[] channelVolumes = new int[4];
    public static int[][] levelTiles = new int[15][];

    public static int drawCounter;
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
    public static int moveCount;
    public static int ballCount3;
    public static int cameraX;
    public static int cameraY;


    public static int[][] stageRanges = {{1536, 29696}, {53760, 12288}, {107520, 12288}, {159744, 29696}};
    public static int[][] pathTable = computeCurveCoeffs(stageRanges);
    public static int[][] awayLineup = computeCurveSlopes(stageRanges);

    public static int[][] altTable = {{1536, 26624}, {53760, 9216}, {107520, 9216}, {159744, 26624}};
    public static int[][] curveBottomCoeffs = computeCurveCoeffs(altTable);

    public static int[][] curveRoad = {{1536, 43008}, {79872, 69120}, {81408, 69120}, {159744, 43008}};
    public static int[][] curveRoadCoeffs = computeCurveCoeffs(curveRoad);
    public static int[][] animTable = computeCurveSlopes(curveRoad);

    public static int[][] bossRanges = {{1536, 31232}, {80640, 57600}, {159744, 31232}};
    public static int[][] curveHorizonCoeffs = computeCurveCoeffs(bossRanges);


    public static Sprite currentPalette;

    public static int blinkCounter;
    public static int cursor2;
    public static int gameState;
    public static int phase;
    public static int[] cursor = new int[2];
    public static int[] angleTable = new int[26 * 15];
    public static Actor currentTeam;
    public static Actor awayTeam;
    public static Actor selectedActor;
    public static Actor[] actorSprites;
    public static int cameraX2;
    public static int lastChoice;
    public static Sprite[] sprites = new Sprite[13 * 2 + 10];
    public static int scrollPosition;
    public static byte difficulty;
    public static byte damageTaken;
    public static byte keyUp;
    public static byte bounce;
    public static int pendingSlot = -1;
    public static boolean isPaused;
    public static int tier;
    public static int lastAction;
    public static boolean summaryShown;
    public static boolean paused;
    public static boolean needsRedraw;
    public static boolean muteFlag;
    public static boolean inputLocked;
    public static int pendingAction = -1;
    public static Actor focusedActor;
    public static Actor currentTarget;
    public static int bonusCounter;
    public static int cellIndex;
    public static int activeX;
    public static int activeY;
    public static boolean dirty;
    public static boolean dirty2;
    public static boolean clearFlag;
    public static short[][] unitStats;
    public static short[][] playerStats;
    public static String[] labels;
    public static short[] indexTable;
    public static String[] labelTable;
    public static String[] textTable;
    public static byte[] avatarIndices = new byte[2];
    public static byte[] dataBytes;
    public static byte[][] equipSlots;
    public static byte[][] rosterData;
    public static byte[][] dataBlocksB;
    public static byte[] ammo;
    public static int activeTeam;
    public static int anchorY;
    public static int bonusA;
    public static int bonusB;
    public static boolean running = true;
    public static Sprite bannerSprite;
    public static Sprite cursorSprite;
    public static Sprite frontLayer;
    public static Sprite backLayer;
    public static Sprite iconSprite;
    public static Sprite buttonSprite;
    public static int[] indexArrayA;
    public static int[] history;
    public static int[] indexArrayC;
    public static byte[] slotCounts;
    public static byte[] cursorPos = {18, 25};
    public static int cellCount;
    public static int countdownTicks;
    public static int aimMode;
    public static int difficultyLevel = 1;
    public static int countA;
    public static int roundCount;
    public static int turnCount;
    public static int stepCount;
    public static int waitTicks;
    public static int lastPitchResult = -1;
    public static int boardX;
    public static int boardY;
    public static int menuIndex;
    public static int menuTop;
    public static int bonus;
    public static int countdown;
    public static int animFrame = 0;
    public static int clipY = 0;
    public static int clipWidth = 0;
    public static int clipHeight = 0;
    public static boolean bonusActive;
    public static boolean finished2;
    public static boolean fadeOutDone = false;
    public static int[] flagsArray;
    public static int activeSpriteId;
    public static int[][] layoutRects;
    public static boolean activeFlag;
    public static boolean firstRun;
    public static Sprite activeSprite2;
    public static Sprite backSprite;
    public static Sprite arrowSprite;
    public static Sprite hud;
    public static int cameraTargetX;
    public static int ballX;
    public static int cameraSteps;
    public static int ballY;
    public static int ballZ;
    public static boolean canRedraw = true;
    public static boolean allowInput = false;
    public static boolean ended = false;

    public static boolean needsRedraw2;
    public static int[] scoreArrayA;
    public static int[] scoreArrayB;
    public static int attackType;
    public static int attackCounter;
    public static int ballCount2;
    public static byte defaultTab = 0;
    public static boolean changedFlag;
    public static int[] cursorPixels;
    public static int[] leftBarValues;
    public static int[] levelHits;
    public static int hitCount;
    public static int missCount;
    public static int foulCount;
    public static final int[][] screenPoints = {null,
            {864, 384, 0},
            {660, 300, 2},
            {396, 384, 1},
            {642, 460, 0}};
    public static int pointIndex;
    public static int pointTimer;
    public static int cardWidth;
    public static short[] deckOrder;
    public static short[][] batterStats;
    public static short[][] baseStats;
    public static short[][] cardStats;
    public static short[] menuOrder;
    public static String pendingText;
    public static int statIndex;
    public static int battingAverage;
    public static int statTimer;
    public static boolean textWrap;
    public static int[] animStates;
    public static int attackTimer;
    public static int ballsOnBase;
    public static int ballsCount;
    public static int outCount;
    public static int capacity;
    public static int maxTurns;
    public static short[] scores;
    public static byte[] slotFlags;
    public static byte[] slotTypes;
    public static byte[] activeSlots;
    public static Actor activeSprite;
    public static int actorTimer;
    public static Image cachedImage;
    public static int cachedHeaderColor;
    public static int[] ballPath;
    public static int pathIndex;
    public static int bossHealth;
    public static boolean cursorHidden;
    public static int[] arrowImage;
    public static Sprite arrowSprite2;
    public static Sprite badgeRenderer;
    public static Sprite frameSprite;
    public static int[] dataA;
    public static int[] colBuffer;
    public static boolean isDialogOpen;
    public static int[] savedInputState = new int[5];


    public static int inputTimer;
    public static boolean canUnlock;
    public static int boxX;
    public static int keyState;
    public static int boxY;
    public static int boxWidth;
    public static int boxHeight;
    public static int textX;
    public static int textY;


    public static byte[] savedCursor = new byte[4];

    private static int bufferedKey;

    public static boolean hintShown = false;
    public static boolean tutorialShown = false;
    public static boolean demoMode = false;
    public static boolean altControls = false;

    public static int gameSpeed = 8;
    public static int activeTab = 0;
    public static int activeRow = 0;
    public static int activeSlot = 0;
    public static int animPhase;
    public static boolean autoPlay;



    public static final String[] nameList = {"RBPF", "GANG", "MHMP"};
    public static final short[] idList = {21, 19, 20};
    public static final int[] codeList = {12451862, 12451863, 12451864};
    public static final String[] codeNames = {"DOFE", "TO07", "ASP3"};
    public static final String[] nameListB = {"MDPL", "MMN", "RG07"};
    public static final String[] categoryNames = {"SPORTS", "OPERATOR"};

    public static final int[] indexList = {0, 4, 5, 7, 1, 2, 3, 7};

    public static Sprite itemN;
    public static Sprite iconSpriteSheet;
    public static int backgroundScroll;
    public static int scrollSpeed;
    public static int scrollLimit;
    public static int blinkTimer;


    public static String[] hostNames;
    public static String currentUrl;
    public static boolean allowContinue;


    public static boolean canSelectUp;
    public static boolean exitPending;
    public static boolean pendingConfirm;

    public static String[] menuLabels;
    public static String[][] menuOptions;
    public static String statusText;

    public static byte[] menuFlags;

    public static byte[][] menuTables;
    public static byte[][] menuStates;
    public static int actionIndex;
    public static int actionTimer;

    public static int[] rosterValues;
    public static int[] backupRoster;
    public static int rosterIndex;


    public static int ballCount;
    public static int ballLimit;


    public static byte[] activeSlots2;
    public static byte[] homeValues = new byte[2];
    public static byte[] awayValues = new byte[2];
    public static byte[] teamValues = new byte[2];

    public static int slotIndex;
    public static int slotTimer;
    public static byte bonusFlag;
    public static byte bonusType;
    public static byte[] bonusSlots;
    public static int bonusCount;
    public static byte[][][] levelData;
    public static byte[][][][] boardData;
    public static int animFrameCount;
    public static int bestTime;
    public static int bgTimer;
    private static final byte[] CARD_TEAM = {5, 2, 0, 3, 3, 0, 1, 4, 1, 4, 2, 4, 0, 1, 4, 2, 1, 4, 3, 5, 0, 1, 2, 2, 5, 1, 3, 5, 3, 0};


    public static byte[] bufA;

    public static byte[] awaySlots;
    public static byte[] bufC;

    public static byte[] bufD;
    public static byte[] pairBuffer = new byte[2];
    public static boolean confirmOpen;
    public static byte[] benchOrder;
    public static byte[] bufF;

    public static int bestPlayerIndex;
    public static int batterSelection;

    public static byte[] scrollIndex = new byte[2];
    public static short[] scrollTop = new short[2];
    public static short[] cardLimits = new short[2];

    public static int bonus2;

    public static int batterOffset;
    public static int batterIndex;
    public static byte[] sortOrder = new byte[4];
    public static boolean ascending;
    private static long[] crcTable;

    public static byte[] codeBuffer = new byte[8];

    public static byte[] codeDigits = new byte[3];

    public static byte[] codeInput = new byte[8];

    public static int cellIndex2;

    public static int cellTimer;
    public static byte[] cardFlags;
    public static byte homeScore;
    public static byte awayScore;
    public static byte cardIndex;

    public static byte activeCard;
    public static byte cardState;
    public static short ballSpeed;
    public static byte ballType;
    public static byte ballState;

    public static boolean cardSelected;
    public static boolean finished;

    public static short[] cardBestScores;
    public static short[][] cardScores;
    public static byte[][] cardTables;
    public static short[] hand;
    public static int[] handKeys;

    public static final int[] barColors = {0xFF800040, 0xFFFF2000, 0xFFFF4000, 0xFFFF8000, 0xFFFFFF00};

    public static byte barIndex;

    public static boolean confirmReturn = true;

    public static boolean returnPending;
    public static boolean exitConfirmed;
    public static int lineSpacing = 14;

    public static Graphics graphics;
    public volatile boolean painting;

    public long lastFrameTime;
    public long lastTickTime;


    public static int frameTicks;

    public static boolean continueEnabled;
    public static Actor[] actorPool;
    public static Random random;
    public static boolean restartPending;
    public static boolean resumePending;
    public static byte selectedIndex;
    public static byte selectedPage;

    /**
     * Returns the string at uid's low 16 bits, taken from the String[] in the asset slot given by
     * its high 16 bits. For example, 0x00030005 gives assets[3][5]. Before init, or for an
     * unloaded slot or an out-of-range index, it returns a new empty string instead of null.
     */
    public static String getString(int uid) {
        String str = new String();
        // The unsigned shift keeps the slot number non-negative for every uid, so the "fix < 0"
        // test never fires.
        int fix = uid >>> 16;
        int index = uid & 0xffff;
        if (initState == 0 || fix < 0 || fix >= assets.length || assets[fix] == null || index < 0 || index >= ((String[]) assets[fix]).length) {
            return str;
        }
        return ((String[]) assets[fix])[index];
    }

    /**
     * Maps a global asset index to the pack that holds it by subtracting each pack's entry count
     * in turn. With packs 0..18 holding one entry each and pack 19 holding three, index 20 leaves
     * 1 after nineteen subtractions, then goes negative at pack 19. This only terminates inside
     * the table because the counts for packs 0..46 add up to 217, the size of assets and
     * scratchBytes.
     */
    private static int findResourceIndex(int index) {
        if (initState == 0) {
            return -7;
        }
        if (index >= scratchBytes.length) {
            return -9;
        }
        int i = -1;
        while (true) {
            i++;
            index -= scratchInts[i];
            if (index < 0) {
                return i;
            }
        }
    }

    /**
     * Reads a big-endian number stored in 7-bit groups, where a set high bit means another byte
     * follows. For example, 0x81 0x00 reads as 128. If the stream ends mid-number, the bits read
     * so far are returned. A null stream gives -9.
     */
    private static int readVarInt(DataInputStream ds) {
        if (ds == null) {
            return -9;
        }
        int a = 0;
        try {
            byte b;
            do {
                b = ds.readByte();
                a = (a << 7) | (b & 0x7f);
            } while (b < 0);
        } catch (Exception ex) {
        }
        return a;
    }

    /**
     * initState 0 means nothing is set up. 1 means idle, 2 means locks or unlocks are waiting, 3
     * means unloading and 4 means loading. Calling this a second time returns -5 and leaves the
     * tables alone.
     */
    private static int init() {
        if (initState != 0) {
            return -5;
        }
        initState = 1;
        assets = new Object[217];
        scratchBytes = new byte[217];
        // entries 0..46: resources per pack; 47..93: pending loads; 94..140: pending unloads
        scratchInts = new int[141];



        // Each count below must match the number of entries stored in resource file "/<pack>".
        // Their sum must stay 217, or findResourceIndex and loadResources2 lose their alignment.
        scratchInts[0] = 1;



        scratchInts[1] = 1;



        scratchInts[2] = 1;



        scratchInts[3] = 1;



        scratchInts[4] = 1;



        scratchInts[5] = 1;



        scratchInts[6] = 1;



        scratchInts[7] = 1;



        scratchInts[8] = 1;



        scratchInts[9] = 1;



        scratchInts[10] = 1;



        scratchInts[11] = 1;



        scratchInts[12] = 1;



        scratchInts[13] = 1;



        scratchInts[14] = 1;



        scratchInts[15] = 1;



        scratchInts[16] = 1;



        scratchInts[17] = 1;



        scratchInts[18] = 1;



        scratchInts[19] = 3;



        scratchInts[20] = 1;



        scratchInts[21] = 1;



        scratchInts[22] = 3;



        scratchInts[23] = 1;



        scratchInts[24] = 1;



        scratchInts[25] = 1;



        scratchInts[26] = 1;



        scratchInts[27] = 1;



        scratchInts[28] = 1;



        scratchInts[29] = 1;



        scratchInts[30] = 1;



        scratchInts[31] = 1;



        scratchInts[32] = 1;



        scratchInts[33] = 1;



        scratchInts[34] = 1;



        scratchInts[35] = 1;



        // Pack 36 holds the 17 sound entries that loadSoundTable reads into slots 40..56.
        scratchInts[36] = 17;



        scratchInts[37] = 1;



        scratchInts[38] = 62;



        scratchInts[39] = 61;



        scratchInts[40] = 1;



        scratchInts[41] = 27;



        scratchInts[42] = 1;



        scratchInts[43] = 1;



        scratchInts[44] = 3;



        scratchInts[45] = 1;



        scratchInts[46] = 2;
        return 0;
    }

    /**
     * Requests asset index and returns -2 if it is already requested. scratchBytes bit 1 means
     * requested and bit 2 means loaded.
     */
    private static int lockResource(int index) {
        if (initState == 0) {
            return -7;
        }
        if (index >= scratchBytes.length) {
            return -9;
        }
        if ((scratchBytes[index] & 1) != 0) {
            return -2;
        }
        scratchBytes[index] |= 1;
        int i = findResourceIndex(index);
        // If the asset is already loaded, this request cancels an unload that an earlier unlock
        // queued. Otherwise it queues a load for its pack.
        if ((scratchBytes[index] & 2) == 0) {
            scratchInts[47 + i]++;
        } else {
            scratchInts[94 + i]--;
        }
        // A change made during loading (state 3 or 4) does not move the state back to 2.
        if (initState == 1) {
            initState = 2;
        }
        return 0;
    }

    /**
     * Mirror of lockResource. Returns -3 if the asset was not requested.
     */
    private static int unlockResource(int index) {
        if (initState == 0) {
            return -7;
        }
        if (index >= scratchBytes.length) {
            return -9;
        }
        if ((scratchBytes[index] & 1) == 0) {
            return -3;
        }
        scratchBytes[index] &= ~1;
        int i = findResourceIndex(index);
        // If the asset is loaded, this queues an unload. If not, it cancels the load that was
        // still pending.
        if ((scratchBytes[index] & 2) != 0) {
            scratchInts[94 + i]++;
        } else {
            scratchInts[47 + i]--;
        }
        if (initState == 1) {
            initState = 2;
        }
        return 0;
    }

    /**
     * Type 3 is a string table: a count, then for each string a length and its bytes, decoded with
     * the platform default charset. The size argument is ignored here. Type 4 is an image, and any
     * other type is kept as raw bytes. On an IOException the slot keeps its previous value.
     */
    private static void readResource(DataInputStream ds, int index, int type, int size) {
        try {
            switch (type) {
                case 3: {
                    String[] strings = new String[readVarInt(ds)];
                    for (int i = 0; i < strings.length; i++) {
                        byte[] data = new byte[readVarInt(ds)];
                        ds.readFully(data);
                        strings[i] = new String(data);
                    }
                    assets[index] = strings;
                    return;
                }
                case 4: {
                    byte[] data = new byte[size];
                    ds.readFully(data);
                    assets[index] = Image.createImage(data, 0, size);
                    break;
                }
                default: {
                    byte[] data = new byte[size];
                    ds.readFully(data);
                    assets[index] = data;
                    return;
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Applies the queued unloads and loads. Returns -1 when nothing is queued and -4 while a
     * previous run is still active.
     */
    private static int loadResources2() {
        if (initState == 0) {
            return -7;
        }
        if (initState == 1) {
            return -1;
        }
        if (initState != 2) {
            return -4;
        }
        int index = 0;
        // Unload pass. Only entries that are loaded and no longer requested are dropped. Adding
        // the unvisited remainder s2 keeps index at the start of the next pack.
        initState = 3;
        for (int i = 0; i < 47; i++) {
            int s2 = scratchInts[i];
            while (scratchInts[i + 47 * 2] > 0) {
                if ((scratchBytes[index] & (1 | 2)) == 2) {
                    assets[index] = null;
                    scratchBytes[index] &= ~2;
                    scratchInts[i + 47 * 2]--;
                }
                index++;
                s2--;
            }
            index += s2;
        }
        // The collection runs between the two passes, so freed assets are reclaimed before new
        // ones are allocated.
        System.gc();
        int index2 = 0;
        initState = 4;
        for (int i = 0; i < 47; i++) {
            int t = scratchInts[i];
            if (scratchInts[i + 47] > 0) {
                try {
                    // A pack file is opened only when it has pending loads. Reading stops as soon
                    // as the pack's last requested entry is done.
                    DataInputStream ds = new DataInputStream((new Object()).getClass().getResourceAsStream(new StringBuffer().append("/").append(String.valueOf(i)).toString()));
                    while (scratchInts[i + 47] > 0) {
                        int size = readVarInt(ds);
                        // Each entry's size counts its one type byte, which is why one is
                        // subtracted before the payload is read. The skip path passes over the
                        // whole size, including that byte.
                        if ((scratchBytes[index2] & (1 | 2)) == 1) {
                            size--;
                            readResource(ds, index2, ds.readUnsignedByte(), size);
                            scratchBytes[index2] |= 2 | 4;
                            scratchInts[i + 47]--;
                            System.gc();
                            // Yielding after each decoded asset gives other threads a turn during
                            // long loads.
                            Thread.yield();
                        } else {
                            ds.skip(size);
                        }
                        index2++;
                        t--;
                    }
                    ds.close();
                    System.gc();
                } catch (Exception e) {
                }
            }
            // Adding the unread entries, or the whole pack when it was not opened, keeps index2
            // aligned after an early stop or an exception.
            index2 += t;
        }
        initState = 1;
        return 0;
    }

    /**
     * Maps effect ids 0..16 to asset slots 40..56. Any other id gives -1. The array access in
     * loadSound then throws, and its catch turns that into false.
     */
    private static int mapSoundId(int id) {
        int soundId = -1;
        switch (id) {
            case 0:
                soundId = 51;
                break;
            case 1:
                soundId = 55;
                break;
            case 2:
                soundId = 56;
                break;
            case 3:
                soundId = 53;
                break;
            case 4:
                soundId = 54;
                break;
            case 5:
                soundId = 52;
                break;
            case 6:
                soundId = 48;
                break;
            case 7:
                soundId = 49;
                break;
            case 8:
                soundId = 47;
                break;
            case 9:
                soundId = 50;
                break;
            case 10:
                soundId = 46;
                break;
            case 11:
                soundId = 40;
                break;
            case 12:
                soundId = 41;
                break;
            case 13:
                soundId = 42;
                break;
            case 14:
                soundId = 43;
                break;
            case 15:
                soundId = 44;
                break;
            case 16:
                soundId = 45;
                break;
        }
        return soundId;
    }

    private static Object createPlayer(byte[] data, int index) throws IOException, MediaException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        // Ids 6 and up are played as MIDI, and lower ids as WAV.
        Player player = Manager.createPlayer(inputStream, index >= 6 ? "audio/midi" : "audio/x-wav");
        inputStream.close();
        return player;
    }

    private static boolean isSoundPlaying(int index) {
        boolean isMidi = false;
        if (index >= 6 || index == -1) {
            // 400 is Player.STARTED. An index of -1 asks whether either player is running,
            // whatever it plays.
            isMidi = musicPlayer2 != null && musicPlayer2.getState() == 400;
            if (isMidi && index != -1) {
                isMidi = pendingAction2 == index;
            }
        }
        boolean isWav = false;
        if (index < 6 || index == -1) {
            isWav = musicPlayer != null && musicPlayer.getState() == 400;
            if (isWav && index != -1) {
                isWav = frameCounter == index;
            }
        }
        return isWav || isMidi;
    }

    private static void startPlayer(Object obj, int index) throws MediaException {
        Player player = (Player) obj;
        // Any player other than the one being started is closed, so at most one Player is kept
        // open at a time.
        if (musicPlayer2 != null && musicPlayer2 != player) {
            musicPlayer2.close();
            musicPlayer2 = null;
            pendingAction2 = -1;
        }
        if (musicPlayer != null && musicPlayer != player) {
            musicPlayer.close();
            musicPlayer = null;
            frameCounter = -1;
        }
        if (index >= 6) {
            musicPlayer2 = player;
            pendingAction2 = index;
        } else {
            musicPlayer = player;
            frameCounter = index;
        }
        player.realize();
        player.prefetch();
    }

    private static void setPlayerVolume(Object obj, int index) throws MediaException {
        Player player = (Player) obj;
        VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
        // The volume split is at id 10, not at the MIDI split at 6. For example, id 7 plays as
        // MIDI but uses the effect volume in level. The volume is set before start so playback
        // begins at that level.
        volumeControl.setLevel(index >= 10 ? frameCount : level);
        player.stop();
        player.start();
    }

    private static void stopPlayers() throws MediaException {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        if (musicPlayer2 != null) {
            musicPlayer2.stop();
        }
    }

    private static void loadSoundTable() {
        int soundCount = scratchInts[36];
        // This reads pack 36 directly into slots 40..56 without touching scratchBytes, so the lock
        // bookkeeping does not record these sounds as loaded.
        DataInputStream dis = new DataInputStream((new Object()).getClass().getResourceAsStream(new StringBuffer().append("/").append(String.valueOf(36)).toString()));
        try {
            for (int i = 0; i < soundCount; ++i) {
                int size = readVarInt(dis);
                // The type byte is skipped, and the pre-decrement removes it from the payload
                // size.
                dis.readUnsignedByte();
                byte[] data = new byte[--size];
                dis.readFully(data);
                assets[frameDelay + i] = data;
            }
            dis.close();
            System.gc();
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    private static boolean loadSound(int index) {
        boolean loaded = false;
        try {
            int soundId = mapSoundId(index);
            byte[] data = (byte[]) assets[soundId];
            if (data != null) {
                cachedData = createPlayer(data, index);
                currentSoundId = index;
                initialized = false;
                loaded = true;
            }
        } catch (Exception ignored) {
        }
        return loaded;
    }

    private static void setSfxVolume(int volume) {
        level = volume;
    }

    private static void setMusicVolume(int volume) {
        frameCount = volume;
    }

    /**
     * The cached player is reused only when it holds this id and has already been started.
     * loadSound clears initialized so that a new player goes through startPlayer.
     */
    private static boolean playSound(int index) {
        boolean success = false;
        if (currentSoundId == index && initialized) {
            success = true;
        } else {
            try {
                if (currentSoundId != index) {
                    loadSound(index);
                }
                startPlayer(cachedData, index);
                initialized = true;
                success = true;
            } catch (Exception ignored) {
            }
        }
        return success;
    }

    private static void playEffect(int id, boolean flag) {
        boolean enabled = id >= 10 ? frameCount > 0 : level > 0;
        if (!GloftBB07.soundSuppressed && enabled) {
            // Effect 9 is never restarted while it is still playing.
            if (id == 9 && isSoundPlaying(9)) {
                return;
            }
            if (isSoundPlaying(-1)) {
                // While something is playing, a new effect interrupts it only when flag is set and
                // the same id is not already the one playing.
                if (!flag || isSoundPlaying(id)) {
                    return;
                }
                stopAll();
            }
            try {
                playSound(id);
                setPlayerVolume(cachedData, id);
            } catch (Exception ignored) {
            }
        }
    }

    private static void playRandomEffect(int min, int max, boolean flag) {
        // The remainder keeps the value within ±(max-min), so abs yields 0..max-min. For example,
        // min 11 and max 16 give 11..16.
        int random = min + Math.abs(GameScreen.random.nextInt() % (max - min + 1));
        playEffect(random, flag);
    }

    private static void stopAll() {
        try {
            stopPlayers();
        } catch (Exception ignored) {
        }
    }

    /**
     * Big-endian read of four bytes. For example, {0,0,1,2} gives 258.
     */
    public static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) + ((data[offset + 1] & 0xff) << 16) + ((data[offset + 2] & 0xff) << 8)
                + ((data[offset + 3] & 0xff) << 0);
    }

    private static int[] buildEntry(int spriteId, int slot, boolean loadSprite) {
        int[] entry = newEntry();
        if (loadSprite) {
            sprites[slot] = loadSprite(spriteId, 0, true);
        }
        // Slot 1 of an entry holds the sprites[] slot it refers to.
        entry[1] = slot;
        return entry;
    }

    public static int[] createEntry(int spriteId, int slot) {
        return buildEntry(spriteId, slot, true);
    }

    public static int[] newEntry() {
        int[] entry = new int[14];
        resetEntry(entry);
        return entry;
    }

}
